/*
 * Reads or writes the subnet mask of the BMC on one blade, picked by the blade index in
 * preParameters entry 1. preValidate range-checks that index. runCommand then needs a master CMM,
 * a successful blade query, a present blade and an installed BMC before it acts. With exactly one
 * argument, that argument is checked as an address and written; otherwise the current mask is read
 * and printed. Both helpers send an IPMILanCommand through an IPMB wrapper whose channel is the
 * blade index, and switch off the CMM command's normal-function mode around the one call.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class BladeBMCNetmaskSettingCommand extends SuperBladeCommand{
			
	public BladeBMCNetmaskSettingCommand()
	{
		super();
		// Master checking is requested here; runCommand refuses to act and sets status 150 when
		// isMaster is false.
		super.setMasterCheckingRequired(true);
		
	}
	
	@Override
	public boolean preValidate() {
		boolean ret = true;
		
		int maxBladeNum = getBladeMaxSize();
		
		// The index is 1-based and capped by getBladeMaxSize. A non-numeric entry makes
		// Byte.parseByte throw NumberFormatException, which is not caught here.
		byte bladeIdx = Byte.parseByte((String)preParameters.get(1));
		if ((bladeIdx < 1) || (bladeIdx > maxBladeNum)) {
			MOut.getForCommand(this).println("blade Index out of range");
			return false;
		}
			
		return ret;
	}
	
	@Override
	public void runCommand() throws Exception {
		
		if (!isMaster) {
			printSlaveCMMUnavailableMessage();
			this.statusCode = 150;
			return;
		}	
		BladeSystemEntity bladeSystemEntity = new BladeSystemEntity(this.config);
		bladeSystemEntity.setEnableAllQuery(false);
		bladeSystemEntity.setIsQueryBladeEntity(true);
		bladeSystemEntity.getData();
		if (!bladeSystemEntity.isLoginSuccessful) {
			MOut.getForCommand(this).println("Login error!");
			this.statusCode = 146;
			return;
		}	
		
		// Blade numbers start at 1 while the array starts at 0, so blade 3 is read from
		// getBlades()[2] on the next line.
		byte bladeIdx = Byte.parseByte((String)preParameters.get(1));
		//for get present status
		BladeEntity blade = bladeSystemEntity.getBlades()[bladeIdx - 1];
		
		if (blade.getPresent() == 0) {
			MOut.getForCommand(this).println("Blade " + bladeIdx + " is not presented");
			this.statusCode = 151;
			return;
		}								
		// The pin flag decides whether a BMC is present; when it is false, the command prints "BMC
		// Not Installed" with status 149.
		if (blade.isSimCardDetectPin() == true) {
			
			// Any argument count other than one, including two or more, takes the read path
			// instead of reporting a usage error.
			if ((parameters ==null) || !(parameters.length==1)) {
				// Only the read path is gated on IPMB support; the write path below does not check
				// it.
				if (!bladeSystemEntity.isIsSupportIPMB())
				{
					MOut.getForCommand(this).println("BMC installed, but cannot get Netmask");
					this.statusCode = 149;
					return;
				}
				showSIMBLNetmask();
				this.statusCode = 0;
				return;
				
			} else {
				
				String netmask = parameters[0];
								
				if (!IPMILanCommand.isIPAddress(netmask)) {
					MOut.getForCommand(this).println("Netmask format error!");
					this.statusCode = 147;
					return;
				}
				
				boolean successed = writeSIMBLNetmask(netmask);
				if (successed) {
					MOut.getForCommand(this).println("Done");
					this.statusCode = 0;
				} else {
					MOut.getForCommand(this).println("Failed");
					this.statusCode = 149;
				}
				
			}
		
		} else {
			MOut.getForCommand(this).println("BMC Not Installed");
			this.statusCode = 149;
		}
		
		
		
	}
	
	public void showSIMBLNetmask() throws IPMIException {
		IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
		ipmiLanCommand.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
		IPMB subIpmb = new IPMB(ipmiLanCommand.getIPMIInterface());
		subIpmb.setIpmbType(1);
		ipmiLanCommand.setIPMIInterface(subIpmb);
		subIpmb.setChannel(Byte.parseByte((String)preParameters.get(1)));		
		
		// When sessionController is null, nothing is printed, yet runCommand still sets statusCode
		// 0.
		if (sessionController != null){												
			// Normal-function mode is off only for this one query and is switched back on after it
			// returns.
			this.ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(false);
			String SLMSVRNetmask = ipmiLanCommand.getSubnetMaskEx();						
			this.ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(true);
			// A null result prints "BMC Installed" instead of a mask.
			if (SLMSVRNetmask != null) {
				MOut.getForCommand(this).println(SLMSVRNetmask);
			} else {
				MOut.getForCommand(this).println("BMC Installed");
			}	
		}
	}
	
	public boolean writeSIMBLNetmask(String netMask) throws IPMIException {
		IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
		// The IPMB wraps the CMM interface directly, and its channel is the blade index, so the
		// write is routed to that blade.
		IPMB subIpmb = new IPMB(this.ipmiCMMOEMCommand.getIPMIInterface());
		subIpmb.setIpmbType(1);
		ipmiLanCommand.setIPMIInterface(subIpmb);
		subIpmb.setChannel(Byte.parseByte((String)preParameters.get(1)));
		this.ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(false);
		// runCommand turns true into "Done" with status 0 and false into "Failed" with status 149.
		boolean succ = ipmiLanCommand.setSubnetMaskEx(netMask);
		this.ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(true);
		
		return succ;
	}
	
	
	
	
	
}
