/*
 * Queries or toggles KCS over IPMI: with no arguments it reports the current state, and with a
 * single on/off argument it sets it. GlobalDefine.PAUSE_DEBUG is set true for the IPMI exchanges
 * and cleared again before each return shown.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMKCSCommand extends SuperBladeCommand{

	@Override
	public void runCommand() throws Exception {
		IPMIOEMWebSettingCommand ipmiOEMWebSetting = new IPMIOEMWebSettingCommand(ipmiCMMOEMCommand.getIPMIInterface());
		
		GlobalDefine.PAUSE_DEBUG = true;
		
		byte ret = 0;
		try{
			// The current state is read even when a set is requested; an IPMIException here ends
			// with status 148.
			ret =  ipmiOEMWebSetting.getKCSControl();
		}
		catch(IPMIException e) {
			GlobalDefine.PAUSE_DEBUG = false;
			MOut.G(this).println(e.getMessage());
			this.statusCode = 148;
			return;
		}
		

		if(parameters == null) {
			if(ret == 0x01) {
				MOut.G(this).println("KCS is activated");
				MOut.G(this).println("done");
			}else if(ret == 0x00) {
				MOut.G(this).println("KCS is In-activated");
				MOut.G(this).println("done");
			}
		}else if(parameters.length == 1) {
			
			// matches is a whole-string regex match, so after lowercasing only exactly on or off
			// is accepted; ON passes but onx does not.
			if(parameters[0].toLowerCase().matches("on")) {
				try{
					ipmiOEMWebSetting.setKCSControl(true);
				}
				catch(IPMIException e) {
					GlobalDefine.PAUSE_DEBUG = false;
					MOut.G(this).println(e.getMessage());
					this.statusCode = 148;
					return;
				}
			}else if(parameters[0].toLowerCase().matches("off")) {
				try{
					ipmiOEMWebSetting.setKCSControl(false);
				}
				catch(IPMIException e) {
					GlobalDefine.PAUSE_DEBUG = false;
					MOut.G(this).println(e.getMessage());
					this.statusCode = 148;
					return;
				}
			}else {
				GlobalDefine.PAUSE_DEBUG = false;
				MOut.G(this).println("parameter should be on or off");
				this.statusCode = 147;
				return;
			}
		}
		GlobalDefine.PAUSE_DEBUG = false;
		this.statusCode = 0;
	}
}
