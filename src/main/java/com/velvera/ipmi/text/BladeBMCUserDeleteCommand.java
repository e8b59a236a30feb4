/*
 * Removes a user from one blade's BMC by clearing its password, privilege, enabled state and name.
 * preValidate checks the blade index and a single numeric user ID, which it stores in userID for
 * runCommand. runCommand needs a master CMM, a successful blade query, a present blade and an
 * installed BMC. It then sends the clearing steps over IPMB on the blade's channel and stops at
 * the first failure with status 149. The name is cleared last, by a method chosen from the BMC's
 * system GUID.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class BladeBMCUserDeleteCommand extends SuperBladeCommand{
			
	
	/**
	 * Filled only by preValidate; runCommand uses whatever value it left there.
	 */
	byte userID;

	
	public BladeBMCUserDeleteCommand()
	{
		super();
		super.setMasterCheckingRequired(true);
		
	}
	
	@Override
	public boolean preValidate() {
		int maxBladeNum = getBladeMaxSize();		
		byte bladeIdx = Byte.parseByte((String)preParameters.get(1));
		if ((bladeIdx < 1) || (bladeIdx > maxBladeNum)) {
			MOut.getForCommand(this).println("blade Index out of range");
			return false;
		}
		
		// The command takes exactly one argument; zero or two arguments print the usage line.
		if ((parameters ==null) || !(parameters.length==1)) {
			MOut.getForCommand(this).println("Usage: user delete <user id> \n");
			return false;
		}
		
		try {
			// The ID must fit a signed byte, so "300" gets the "user id should be number" message.
			userID = Byte.parseByte(parameters[0]);
		} catch (NumberFormatException nfe) {
			MOut.getForCommand(this).println("user id should be number");
			MOut.getForCommand(this).println("Usage: user delete <user id> \n");
			return false;
		}
		
		
		return true;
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
		
		// Blade numbers start at 1, so blade 2 is read from getBlades()[1].
		byte bladeIdx = Byte.parseByte((String)preParameters.get(1));
		//for get present status
		BladeEntity blade = bladeSystemEntity.getBlades()[bladeIdx - 1];
		if (blade.getPresent() == 0) {
			MOut.getForCommand(this).println("Blade " + bladeIdx + " is not presented");
			this.statusCode = 151;
			return;
		}				
		// A false pin flag is reported as "BMC Not Installed" with status 149.
		if (blade.isSimCardDetectPin() == true) {
			
			IPMIMessagingCommand ipmiMsgCmd = new IPMIMessagingCommand(null);
			ipmiMsgCmd.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
			IPMB subIpmb = new IPMB(ipmiMsgCmd.getIPMIInterface());
			subIpmb.setIpmbType(1);
			ipmiMsgCmd.setIPMIInterface(subIpmb);
			// The channel is the blade index, so every request below goes to that blade's BMC.
			subIpmb.setChannel(Byte.parseByte((String)preParameters.get(1)));
			
			
			// Steps already done are not undone if a later step fails; the password stays cleared
			// even if the name step fails.
			boolean successed = ipmiMsgCmd.setUserPasswordByID(userID, "");			
			if (!successed) {
				MOut.getForCommand(this).println("Set user password failed");
				this.statusCode = 149;
				return;
			}
			
			// The same 0x0F value goes to both the privilege write and the disable-plus request
			// below.
			successed = ipmiMsgCmd.setUserPrivilegeByID(userID, (byte)0x0F);
			if (!successed) {
				MOut.getForCommand(this).println("clear user privilege failed");
				this.statusCode = 149;
				return;
			}
			
			successed = ipmiMsgCmd.setDisableUserByID(userID);
			if (!successed) {
				MOut.getForCommand(this).println("disable user failed");
				this.statusCode = 149;
				return;
			}
			successed = ipmiMsgCmd.setDisableUserPlusByID(userID, (byte)0x0F);
			if (!successed) {
				MOut.getForCommand(this).println("disable user(+) failed");
				this.statusCode = 149;
				return;
			}
			
			// AMI-based BMCs clear the user name by filling it with 0xFF
			byte[] guidBuffer = ipmiMsgCmd.getSystemGUID();
			// If any of the three GUID checks matches, the fill method is used; otherwise an empty
			// name is written.
			if (IPMIMessagingCommand.isAMIGUID(guidBuffer ) || 
					IPMIMessagingCommand.isAMISIMBLGUID(guidBuffer ) || 
					IPMIMessagingCommand.isAMIX9GUID(guidBuffer )) {
				
				successed = ipmiMsgCmd.clearUserNameByFill0XFF(userID);			
				if (!successed) {
					MOut.getForCommand(this).println("clear user name failed");
					this.statusCode = 149;
					return;
				}				
				
			} else {
				
				successed = ipmiMsgCmd.setUserNameByID(userID, "");
				if (!successed) {
					MOut.getForCommand(this).println("clear user name failed");
					this.statusCode = 149;
					return;
				}								
			}
			
			
			// "Done" is printed only when all five clearing steps succeed.
			MOut.getForCommand(this).println("Done");
			this.statusCode = 0;
		} else {
			MOut.getForCommand(this).println("BMC Not Installed");
			this.statusCode = 149;
		}
		
		
		
	}
	
	
	
}
