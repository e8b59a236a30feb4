/*
 * Loads a host list from the file named by the first argument, then points this command's config
 * at the first connectable host in it.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;

import java.io.IOException;

public class MgLoadCommand extends SuperBladeCommand {
	@Override
	public void runCommand() throws Exception {
		String filename;
		// No filename gives status 147; an IOException while loading gives 149 and skips the host
		// search.
		if (parameters != null && parameters.length >= 1) {
			filename = parameters[0];
		}else {
			MOut.G(this).print("Filename required");
			this.statusCode = 147;
			return;
		}
		try {
			HostCenter.getInstance().load(filename);
			MOut.G(this).print("\""+filename+"\" file loaded");
		} catch (IOException e) {
			MOut.G(this).print("load \""+filename+"\" file failed");
			this.statusCode = 149;
			return;
		}
		for (int i = 0; i < HostCenter.getInstance().size();i++) {
			IPMIInterfaceConfig hostConfig = HostCenter.getInstance().getHost(i);
			if (ChangeHostCommand.checkIfConnectable(hostConfig)) {
				this.config.setIp(hostConfig.getIp());
				this.config.setUserName(hostConfig.getUserName());
				this.config.setPassword(hostConfig.getPassword());
				break;
			}
		}
		// Status is 0 even when no loaded host is connectable.
		this.statusCode = 0;
	}
}
