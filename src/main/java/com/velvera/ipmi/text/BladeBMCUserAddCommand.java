/*
 * Creates or redefines a user on one blade's BMC. preValidate checks the blade index and then
 * needs exactly four arguments: user ID, name, password and privilege. It stores them in fields
 * that runCommand reads later, so runCommand depends on a preValidate that returned true.
 * runCommand needs a master CMM, a successful blade query, a present blade and an installed BMC.
 * It then sends an IPMIMessagingCommand over IPMB on the blade's channel and issues five writes in
 * order, stopping at the first failure with status 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class BladeBMCUserAddCommand extends SuperBladeCommand{
			
	
	/**
	 * Set only by preValidate from parameters[0] and parsed as a signed byte.
	 */
	byte userID;
	String username;
	String password;
	/**
	 * After preValidate accepts it, this holds 1 to 4, matching the levels listed in the usage
	 * text.
	 */
	byte privilege;
	
	public BladeBMCUserAddCommand()
	{
		super();
		// runCommand reads isMaster and stops with status 150 on a slave CMM.
		super.setMasterCheckingRequired(true);
		
	}
	
	@Override
	public boolean preValidate() {
		int maxBladeNum = getBladeMaxSize();		
		// The index is 1-based and capped by getBladeMaxSize; a non-numeric entry throws
		// NumberFormatException here, before any usage text is printed.
		byte bladeIdx = Byte.parseByte((String)preParameters.get(1));
		if ((bladeIdx < 1) || (bladeIdx > maxBladeNum)) {
			MOut.getForCommand(this).println("blade Index out of range");
			return false;
		}
		// Any count other than four prints usage, and then none of the fields are set.
		if ((parameters ==null) || !(parameters.length==4)) {
			MOut.getForCommand(this).println("Usage: user add <user id> <user name> <password> <privilege> \n" +
					"For privilege level:\n" +
					"Administrator level : 4\n" +
					"Operator level      : 3\n" +
					"User level          : 2\n" +
					"Callback            : 1");
			return false;
		}
		try {
			// Byte.parseByte only accepts -128 to 127, so an ID of "200" is reported as "should be
			// number" rather than as out of range.
			userID = Byte.parseByte(parameters[0]);			
		} catch (NumberFormatException nfe) {
			MOut.getForCommand(this).println("user id should be number");
			MOut.getForCommand(this).println("Usage: user add <user id> <user name> <password> <privilege> \n" +
					"For privilege level:\n" +
					"Administrator level : 4\n" +
					"Operator level      : 3\n" +
					"User level          : 2\n" +
					"Callback            : 1");
			return false;
		}
		username = parameters[1];
		// Exactly 20 characters passes and 21 is rejected; the password check below uses the same
		// limit.
		if (username.length() > 20) {
			MOut.getForCommand(this).println("username should less then 20 characters");
			MOut.getForCommand(this).println("Usage: user add <user id> <user name> <password> <privilege> \n" +
					"For privilege level:\n" +
					"Administrator level : 4\n" +
					"Operator level      : 3\n" +
					"User level          : 2\n" +
					"Callback            : 1");
			return false;
		}	
		password = parameters[2];
		if (password.length() > 20) {
			MOut.getForCommand(this).println("password should less then 20 characters");
			MOut.getForCommand(this).println("Usage: user add <user id> <user name> <password> <privilege> \n" +
					"For privilege level:\n" +
					"Administrator level : 4\n" +
					"Operator level      : 3\n" +
					"User level          : 2\n" +
					"Callback            : 1");
			return false;
		}	
		// Values such as 0 or 5 parse without error but are rejected by the range check that
		// follows.
		try {
			privilege = Byte.parseByte(parameters[3]);			
		} catch (NumberFormatException nfe) {
			MOut.getForCommand(this).println("privilege should be number");
			MOut.getForCommand(this).println("Usage: user add <user id> <user name> <password> <privilege> \n" +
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
		
		// Blade numbers start at 1, so blade 4 is read from getBlades()[3].
		byte bladeIdx = Byte.parseByte((String)preParameters.get(1));
		//for get present status
		BladeEntity blade = bladeSystemEntity.getBlades()[bladeIdx - 1];
		if (blade.getPresent() == 0) {
			MOut.getForCommand(this).println("Blade " + bladeIdx + " is not presented");
			this.statusCode = 151;
			return;
		}				
		// The pin flag is what marks a BMC as present; when it is false, the command prints "BMC
		// Not Installed" with status 149.
		if (blade.isSimCardDetectPin() == true) {
			
			IPMIMessagingCommand ipmiMsgCmd = new IPMIMessagingCommand(null);
			ipmiMsgCmd.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
			IPMB subIpmb = new IPMB(ipmiMsgCmd.getIPMIInterface());
			subIpmb.setIpmbType(1);
			ipmiMsgCmd.setIPMIInterface(subIpmb);
			// The channel number is the blade index, so a request for blade 5 goes out on IPMB
			// channel 5.
			subIpmb.setChannel(Byte.parseByte((String)preParameters.get(1)));
			

			
			// Nothing is rolled back. If a later step fails, the writes already made, such as this
			// name, stay on the BMC.
			boolean successed = ipmiMsgCmd.setUserNameByID(userID, username);
			if (!successed) {
				MOut.getForCommand(this).println("Set user name failed");
				this.statusCode = 149;
				return;
			}
			
			successed = ipmiMsgCmd.setUserPasswordByID(userID, password);			
			if (!successed) {
				MOut.getForCommand(this).println("Set user password failed");
				this.statusCode = 149;
				return;
			}
			// The user is enabled before the privilege is set, and enable-plus comes last.
			successed = ipmiMsgCmd.setEnableUserByID(userID);
			if (!successed) {
				MOut.getForCommand(this).println("Set enable user failed");
				this.statusCode = 149;
				return;
			}
			successed = ipmiMsgCmd.setUserPrivilegeByID(userID, privilege);
			if (!successed) {
				MOut.getForCommand(this).println("Set user privilege failed");
				this.statusCode = 149;
				return;
			}
			// The privilege is sent again with the enable-plus request, after the plain enable and
			// privilege writes have succeeded.
			successed = ipmiMsgCmd.setEnableUserPlusByID(userID, privilege);
			if (!successed) {
				MOut.getForCommand(this).println("Set enable user(+) failed");
				this.statusCode = 149;
				return;
			}
			// "Done" and status 0 are reached only after all five writes succeed.
			MOut.getForCommand(this).println("Done");
			this.statusCode = 0;
		} else {
			MOut.getForCommand(this).println("BMC Not Installed");
			this.statusCode = 149;
		}
		
		
		
	}
	
	
	
}
