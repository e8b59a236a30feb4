/*
 * Switches the host list to the found group, prints done, and copies the login details of the
 * first connectable host into this command's config; with none connectable the config is
 * unchanged.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;

public class MgFoundCommand extends SuperBladeCommand {
	@Override
	public void runCommand() throws Exception {
		HostCenter.getInstance().switchToFound();
		MOut.G(this).println("done");
		for (int i = 0; i < HostCenter.getInstance().size();i++) {
			IPMIInterfaceConfig hostConfig = HostCenter.getInstance().getHost(i);
			if (ChangeHostCommand.checkIfConnectable(hostConfig)) {
				this.config.setIp(hostConfig.getIp());
				this.config.setUserName(hostConfig.getUserName());
				this.config.setPassword(hostConfig.getPassword());
				break;
			}
		}
	}
}
