/*
 * Changes the privilege level of an existing user on one blade's BMC. preValidate checks the blade
 * index and then needs exactly two arguments, a user ID and a privilege. It parses both as bytes
 * into fields that runCommand reads and limits the privilege to 1 through 4. runCommand needs a
 * master CMM, a successful blade query, a present blade and an installed BMC. It then sends a
 * privilege write followed by an enable-plus request with the same level over IPMB on the blade's
 * channel.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class BladeBMCUserLevelCommand extends SuperBladeCommand{			
	
	/**
	 * Both fields are set only by preValidate, and runCommand trusts the values left there.
	 */
	byte userID;
	byte privilege;
	
	public BladeBMCUserLevelCommand()
	{
		super();
		// runCommand checks isMaster and stops with status 150 when it is false.
		super.setMasterCheckingRequired(true);
		
	}
	@Override
	public boolean preValidate() {
		int maxBladeNum = getBladeMaxSize();		
		// The index is 1-based and capped by getBladeMaxSize; a non-numeric entry throws
		// NumberFormatException, which is not caught.
		byte bladeIdx = Byte.parseByte((String)preParameters.get(1));
		if ((bladeIdx < 1) || (bladeIdx > maxBladeNum)) {
			MOut.getForCommand(this).println("blade Index out of range");
			return false;
		}
		// The count must be exactly two; for example, "user level 3" prints usage.
		if ((parameters ==null) || !(parameters.length==2)) {
			MOut.getForCommand(this).println("Usage: user level <user id> <privilege> \n" +
					"For privilege level:\n" +
					"Administrator level : 4\n" +
					"Operator level      : 3\n" +
					"User level          : 2\n" +
					"Callback            : 1");
			return false;
		}
		
		try {
			// A value outside -128 to 127, such as "128", fails to parse and gets the "should be
			// number" message.
			userID = Byte.parseByte(parameters[0]);			
		} catch (NumberFormatException nfe) {
			MOut.getForCommand(this).println("user id should be number");
			MOut.getForCommand(this).println("Usage: user level <user id> <privilege> \n" +
					"For privilege level:\n" +
					"Administrator level : 4\n" +
					"Operator level      : 3\n" +
					"User level          : 2\n" +
					"Callback            : 1");
			return false;
		}


		// The privilege is parsed first; values such as 0 or 5 parse but are rejected by the range
		// check that follows.
		try {
			privilege = Byte.parseByte(parameters[1]);			
		} catch (NumberFormatException nfe) {
			MOut.getForCommand(this).println("privilege should be number");
			MOut.getForCommand(this).println("Usage: user level <user id> <privilege> \n" +
					"For privilege level:\n" +
					"Administrator level : 4\n" +
					"Operator level      : 3\n" +
					"User level          : 2\n" +
					"Callback            : 1");
			return false;
		}
		// check privilege level
		if ((privilege < 1) || (privilege > 4)) {
			MOut.getForCommand(this).println("Privilege level error");
			MOut.getForCommand(this).println("Administrator level : 4");
			MOut.getForCommand(this).println("operator level      : 3");
			MOut.getForCommand(this).println("user level          : 2");
			MOut.getForCommand(this).println("callback            : 1");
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
		
		// Blade numbers start at 1, so blade 6 is read from getBlades()[5].
		byte bladeIdx = Byte.parseByte((String)preParameters.get(1));
		//for get present status
		BladeEntity blade = bladeSystemEntity.getBlades()[bladeIdx - 1];
		if (blade.getPresent() == 0) {
			MOut.getForCommand(this).println("Blade " + bladeIdx + " is not presented");
			this.statusCode = 151;
			return;
		}				
		// A false pin flag means no BMC, which is reported with status 149.
		if (blade.isSimCardDetectPin() == true) {
			
			IPMIMessagingCommand ipmiMsgCmd = new IPMIMessagingCommand(null);
			ipmiMsgCmd.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
			IPMB subIpmb = new IPMB(ipmiMsgCmd.getIPMIInterface());
			subIpmb.setIpmbType(1);
			ipmiMsgCmd.setIPMIInterface(subIpmb);
			// The channel is the blade index, so the requests reach only that blade.
			subIpmb.setChannel(Byte.parseByte((String)preParameters.get(1)));
				
			// The privilege is written first; if that fails, enable-plus is never sent.
			boolean successed = ipmiMsgCmd.setUserPrivilegeByID(userID, privilege);
			if (!successed) {
				MOut.getForCommand(this).println("Set user privilege failed");
				this.statusCode = 149;
				return;
			}
			// Enable-plus reuses the same privilege value. If it fails, the privilege written
			// above stays in effect.
			successed = ipmiMsgCmd.setEnableUserPlusByID(userID, privilege);
			if (!successed) {
				MOut.getForCommand(this).println("Set enable user(+) failed");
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
