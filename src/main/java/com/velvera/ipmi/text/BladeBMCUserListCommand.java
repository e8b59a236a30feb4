/*
 * Prints a table of the users defined on one blade's BMC. preValidate checks only the blade index.
 * runCommand needs a master CMM, a successful blade query, a present blade and an installed BMC.
 * It then queries the BMC over IPMB on the blade's channel: first the maximum and currently
 * enabled user counts, then the name, privilege and enabled flag of each user ID, one table row
 * per named user.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class BladeBMCUserListCommand extends SuperBladeCommand{
			
	
	
	public BladeBMCUserListCommand()
	{
		super();
		super.setMasterCheckingRequired(true);
		
	}
	@Override
	public boolean preValidate() {
		int maxBladeNum = getBladeMaxSize();
		
		
		// The index is 1-based and capped by getBladeMaxSize; a non-numeric entry throws
		// NumberFormatException.
		byte bladeIdx = Byte.parseByte((String)preParameters.get(1));
		if ((bladeIdx < 1) || (bladeIdx > maxBladeNum)) {
			MOut.getForCommand(this).println("blade Index out of range");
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
		if (blade.isSimCardDetectPin() == true) {
			
			IPMIMessagingCommand ipmiMsgCmd = new IPMIMessagingCommand(null);
			ipmiMsgCmd.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
			IPMB subIpmb = new IPMB(ipmiMsgCmd.getIPMIInterface());
			subIpmb.setIpmbType(1);
			ipmiMsgCmd.setIPMIInterface(subIpmb);
			subIpmb.setChannel(Byte.parseByte((String)preParameters.get(1)));
			

			// The maximum count sets the loop's upper bound below.
			int maxNumOfUser = ipmiMsgCmd.getNumberOfAvailableUser();
			int currentEnabledUserNum = ipmiMsgCmd.getCountOfCurrentEnabledUser();

			MOut.getForCommand(this).println("Maximum number of Users          : " + maxNumOfUser);	
			MOut.getForCommand(this).println("Count of currently enabled Users : " + currentEnabledUserNum);	

			// The same format string is used for the header, the rule line and each row, so the
			// columns line up.
			MOut.getForCommand(this).printf("%8s | %-14s | %-18s | %-12s \n", "User ID", "User Name", "Privilege Level", "Enable");	
			MOut.getForCommand(this).printf("%8s | %-14s | %-18s | %-12s \n", "-------", "-----------", "---------------", "------");									

			// The loop starts at ID 2 and includes maxNumOfUser; with a maximum of 10, IDs 2 to 10
			// are queried, nine in all. With a maximum below 2, only the headers print.
			for (int j = 2; j <= maxNumOfUser; j++) {
				byte userID = (byte) j;
				String userName = ipmiMsgCmd.getUserNameByID(userID);
				// users without a name are not listed
				if ((userName == null) || userName.length() ==0) {
					continue;
				}
				// Privilege and enabled state are queried only for users that have a name.
				byte privilege = ipmiMsgCmd.getUserPrivilegeByID(userID);
				boolean enableUser = ipmiMsgCmd.isEnableUser(userID);
				MOut.getForCommand(this).printf("%8s | %-14s | %-18s | %-12s \n", "" + j, userName,
						getPriviledgeString(privilege), (enableUser) ? "Yes" : "No");

			}			
			
			
			
			// Status 0 is set even when no user rows were printed.
			this.statusCode = 0;
		} else {
			MOut.getForCommand(this).println("BMC Not Installed");
			this.statusCode = 149;
		}
		
		
		
	}
	
	/**
	 * Maps 1 to 4 to level names; any other value, such as 0 or 15, returns an empty string, which
	 * leaves the column blank.
	 */
	private String getPriviledgeString(int privilege) {
		String ret = "";
		switch (privilege) {
		case 1:
			ret = "CallBack";
			break;
		case 2:
			ret = "User";
			break;
		case 3:
			ret = "Operator";
			break;
		case 4:
			ret = "Administrator";
			break;
		}
		return ret;
	}
	
	
	
}
