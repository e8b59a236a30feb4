/*
 * Sets the password of one user on a blade's BMC. preValidate checks the blade index, then needs
 * exactly a user ID and a password. It rejects IDs that are not numbers and passwords longer than
 * 20 characters. runCommand needs a master CMM, a successful blade query, a present blade and an
 * installed BMC, then sends one password write over IPMB on the blade's channel.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class BladeBMCUserPasswordCommand extends SuperBladeCommand{			
	
	byte userID;
	
	/**
	 * Set only by preValidate, at most 20 characters long, and sent unchanged by runCommand.
	 */
	String password;
	
	
	public BladeBMCUserPasswordCommand()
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
		// The count must be exactly two, so a password containing spaces that arrives split into
		// several arguments prints the usage line.
		if ((parameters ==null) || !(parameters.length==2)) {
			MOut.getForCommand(this).println("Usage: user setpwd <user id> <password>");
			return false;
		}
		
		try {
			// The ID must fit a signed byte; "130" is reported as not a number.
			userID = Byte.parseByte(parameters[0]);			
		} catch (NumberFormatException nfe) {
			MOut.getForCommand(this).println("user id should be number");
			MOut.getForCommand(this).println("Usage: user setpwd <user id> <password>");
			return false;
		}

		password = parameters[1];
		// Exactly 20 characters passes and 21 fails. An empty password is not rejected here.
		if (password.length() > 20) {
			MOut.getForCommand(this).println("password should less then 20 characters");
			MOut.getForCommand(this).println("Usage: user setpwd <user id> <password>");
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
			// The channel is the blade index, so the write goes to that blade's BMC.
			subIpmb.setChannel(Byte.parseByte((String)preParameters.get(1)));
			

			
			
			// A false result prints the failure message with status 149; true prints "Done" with
			// status 0.
			boolean successed = ipmiMsgCmd.setUserPasswordByID(userID, password);
			if (!successed) {
				MOut.getForCommand(this).println("Set user password failed");
				this.statusCode = 149;
				return;
			}
			
			MOut.getForCommand(this).println("Done");
			this.statusCode = 0;
		} else {
			MOut.getForCommand(this).println("BMC Not Installed");
			this.statusCode = 149;
		}
		
		
		
	}
	
		
	
}
