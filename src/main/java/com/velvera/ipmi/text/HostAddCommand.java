/*
 * Adds a host from the parameters name, IP, optional username and optional password, after
 * checking the IP format and that the name is not already in use. Each rejection sets statusCode
 * 147, and success sets 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;

public class HostAddCommand extends Command{
	
	public void execute() throws Exception{
		if(getParameters() == null || getParameters().length <2){
			MOut.G(this).println("hostname and IP are required");
			statusCode = 147;
			return;
		}

		String hostName = getParameters()[0];
		String hostIp = getParameters()[1];
		// A username can be given without a password; the password is read only when a fourth
		// parameter is present.
		String username = getParameters().length>=3?getParameters()[2]:null;
		String password = getParameters().length>=4?getParameters()[3]:null;
		if(!IPMILanCommand.isIPAddress(hostIp)){
			MOut.G(this).println("IP format error !");
			statusCode = 147;
			return;
		}
		if(HostManager.getInstance().findHost(hostName) != null) {
			MOut.G(this).println("Host name duplicated !");
			statusCode = 147;
			return;
		}
		// hostType is left at its default of 0, which equals Host.HOST, so the entry is stored as
		// a single host.
		Host host = new Host();
		host.setName(hostName);
		host.setIp(hostIp);
		if(username != null)
			host.setUsername(username);
		if(password != null)
			host.setPassword(password);
		
		HostManager.getInstance().addHost(host);
		MOut.G(this).println("Done");
		statusCode = 0;
	}
}
