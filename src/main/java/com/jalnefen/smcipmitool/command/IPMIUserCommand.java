/*
 * Reads and changes a BMC's IPMI user accounts by driving one IPMIMessagingCommand, which each
 * method first binds to the interface held by the inherited mIpmiCMMOEMCommand. getUserList walks
 * user IDs up to the BMC's reported maximum and builds one IPMITypeUser per ID, hiding
 * administrator names when the logged-in user is an operator. The privilege-aware addUser,
 * editUser and deleteUser delegate to UserAccountHelper and turn its numeric status into a logged
 * message and a boolean. The three-argument addUser and clearUser issue the individual set calls
 * themselves in a fixed order, stopping at the first one that fails.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeUser;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.UserAccountHelper;

import java.util.ArrayList;

public class IPMIUserCommand  extends IPMICommand {
    private static final String PREFIX = "[IPMIUserCommand]";

    /**
     * Built with a null interface, so every request needs a prior setIPMIInterface call; the
     * methods here rebind before use rather than relying on an earlier call.
     */
    private IPMIMessagingCommand    mIpmiMessagingCommand = new IPMIMessagingCommand(null);
    private UserAccountHelper       mUserAccountHelper = new UserAccountHelper();

    /**
     * Only getUserList touches this list. Each call starts a fresh list and appends to it.
     */
    private ArrayList<IPMITypeUser>  mIpmiTypeUsers;

    public IPMIUserCommand(Context context, String ip, String port, String userName, String password, boolean rakp) {
        super(context, ip, port, userName, password, rakp);
        mIpmiTypeUsers = new ArrayList<>();
    }

    /**
     * Returns a new list each call, so a list handed out earlier is not changed by later calls.
     */
    public ArrayList<IPMITypeUser> getUserList() {
        IPMILog.LogD(PREFIX, "[getUserList]");
        mIpmiTypeUsers = new ArrayList<>();

        // numUsers is an inclusive upper bound. If it is below 2, the loop does not run and the
        // list stays empty.
        int numUsers = getMaxNumUser();
        // Holds the raw privilege code of the user being read in the current iteration; it is both
        // compared against 4 and passed to getPriviledgeString.
        int privilegeIndex;
        mIpmiMessagingCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());

        // getLoginUserPrivilege does not bind the interface itself, so it must run after the
        // binding on the line above.
        int loginUserPrivilege = getLoginUserPrivilege();

        // IDs start at 2, so ID 1 is never listed; with numUsers 10 the loop reads IDs 2 through
        // 10 and returns nine entries.
        for (int i = 2; i <= numUsers; i++) {
            IPMITypeUser ipmiTypeUser = new IPMITypeUser();
            // The loop counter is narrowed to a byte for every request, so the same ID is used for
            // name, privilege and enabled state.
            String userName = mIpmiMessagingCommand.getUserNameByID((byte) i);
            privilegeIndex = mIpmiMessagingCommand.getUserPrivilegeByID((byte) i);
            if (userName == null || userName.length() == 0) {
                ipmiTypeUser.setUserName("");
            }
            else {
                // For example, a logged-in operator (3) reading an administrator slot (4) gets an
                // empty name, although the privilege string below still shows the administrator
                // label.
                if (loginUserPrivilege == 3 /*Operator*/ && privilegeIndex == 4 /*Administrator*/) {
                    ipmiTypeUser.setUserName("");
                }
                else {
                    ipmiTypeUser.setUserName(userName);
                }
                //END check login user is operator and want to show administrator's name
            }

            // Codes outside 1 to 4 and 0x0F become an empty string.
            ipmiTypeUser.setPrivilege(getPriviledgeString(privilegeIndex));
            ipmiTypeUser.setUserEnabled(mIpmiMessagingCommand.isEnableUser((byte) i));
            ipmiTypeUser.setUserId((byte) i);

            // The login name and privilege are the same for every entry; getLoginPrivilege issues
            // a fresh lookup on each iteration.
            ipmiTypeUser.setLoginName(getLoginUser());
            ipmiTypeUser.setLoginPrivilege(getLoginPrivilege());

            mIpmiTypeUsers.add(ipmiTypeUser);
        }

        return mIpmiTypeUsers;
    }

    /**
     * Reports the BMC's user slot count, which getUserList uses as its inclusive upper ID.
     */
    public int getMaxNumUser() {
        mIpmiMessagingCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        int numUsers = mIpmiMessagingCommand.getNumberOfAvailableUser();
        
        return numUsers;
    }

    /**
     * Counts the users the BMC currently reports as enabled, which can be lower than the slot
     * count from getMaxNumUser.
     */
    public int getNumOfEnabledUser(){
        mIpmiMessagingCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        int numUsers = mIpmiMessagingCommand.getCountOfCurrentEnabledUser();

        return numUsers;
    }

    /**
     * Maps an IPMI privilege code to a localized label from mContext; for example, 0x03 gives the
     * operator string and 0x05 falls to default and gives "".
     */
    public String getPriviledgeString(int index) {
        String priviledgeStr;

        switch (index) {
            case 0x01: // Callback user privilege
                priviledgeStr = mContext.getString(R.string.privilege_callback);
                break;
            case 0x02: // User user privilege
                priviledgeStr = mContext.getString(R.string.privilege_user);
                break;
            case 0x03: // Operator user privilege
                priviledgeStr = mContext.getString(R.string.privilege_operator);
                break;
            case 0x04: // Administrator user privilege
                priviledgeStr = mContext.getString(R.string.privilege_admin);
                break;
            case 0x0F: // No access
                priviledgeStr = mContext.getString(R.string.privilege_no_access);
                break;
            default:
                priviledgeStr = "";
                break;
        }

        return priviledgeStr;
    }

    /**
     * Returns true only when UserAccountHelper reports status 0; every other code logs a warning
     * and returns false.
     */
    public boolean addUser(byte userId, String username, String password, int priviledge){
        boolean ret = true;
        int status;

        mIpmiMessagingCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        // The helper performs the whole add sequence, so a partial failure can leave some of the
        // user's fields already written; the status only names the step that failed.
        status = mUserAccountHelper.addUser(mIpmiMessagingCommand, userId, username, password, priviledge);
        // Status codes returned by UserAccountHelper.addUser
        switch (status) {
            case 0:
                IPMILog.LogW(PREFIX, "Done");
                ret = true;
                break;
            case 5:
                // Building this message issues another request to read the slot count.
                IPMILog.LogW(PREFIX, "User ID should be 1-"+mUserAccountHelper.getNumberOfAvailableUser(mIpmiMessagingCommand));
                ret = false;
                break;
            case 6:
                IPMILog.LogW(PREFIX, "User ID " + userId + " is already used");
                ret = false;
                break;
            case 11:
                IPMILog.LogW(PREFIX, "Invalid username");
                ret = false;
                break;
            case 12:
                IPMILog.LogW(PREFIX, "This user name has been used, please change to another one.");
                ret = false;
                break;
            case 4:
                IPMILog.LogW(PREFIX, "Invalid password. \n"+
                        "Password require 8 to 19 characters includes at least 3 of character classes from 'a-z','A-Z','0-9' or Special characters.");
                ret = false;
                break;
            case 10:
                IPMILog.LogW(PREFIX, "Set user password failed");
                ret = false;
                break;
            case 8:
                IPMILog.LogW(PREFIX, "Set enable user failed");
                ret = false;
                break;
            case 9:
                IPMILog.LogW(PREFIX, "Set user privilege failed");
                ret = false;
                break;
            default:
                IPMILog.LogW(PREFIX, "Unknown error");
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * Only statuses 0, 11 and 9 have their own messages; any other code, including ones addUser
     * knows, logs "Unknown error".
     */
    public boolean editUser(byte userId, String username, String password, int priviledge){
        boolean ret = true;
        int status;

        mIpmiMessagingCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        status = mUserAccountHelper.modifyUser(mIpmiMessagingCommand, userId, username, password, priviledge);
        // Status codes returned by UserAccountHelper.modifyUser
        switch (status) {
            case 0:
                ret = true;
                IPMILog.LogW(PREFIX, "Done");
                break;
            case 11:
                IPMILog.LogW(PREFIX, "Set username failed");
                ret = false;
                break;
            case 9:
                IPMILog.LogW(PREFIX, "Set privilege failed");
                ret = false;
                break;
            default:
                IPMILog.LogW(PREFIX, "Unknown error");
                ret = false;
                break;
        }
		
        return ret;
    }

    /**
     * Detects the BMC family from its GUID and passes that flag to UserAccountHelper.deleteUser,
     * which receives it as its last argument.
     */
    public boolean deleteUser(byte userId){
        boolean ret = true;
        int status;

        mIpmiMessagingCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());

        byte[] guid = mIpmiMessagingCommand.getSystemGUID();
        boolean isAMISIMBL = false;
        // Any of the three AMI GUID checks sets the flag passed to the helper.
        if(IPMIMessagingCommand.isAMIGUID(guid)||
            IPMIMessagingCommand.isAMISIMBLGUID(guid)||
            IPMIMessagingCommand.isAMIX9GUID(guid)) {
            isAMISIMBL = true;
        }

        status = mUserAccountHelper.deleteUser(mIpmiMessagingCommand, userId, isAMISIMBL);
        // Status codes returned by UserAccountHelper.deleteUser
        switch (status) {
            case 0:
                ret = true;
                IPMILog.LogW(PREFIX, "Done");
                break;
            case 17:
                IPMILog.LogW(PREFIX, "user id should be 1-"+mUserAccountHelper.getNumberOfAvailableUser(mIpmiMessagingCommand));
                ret = false;
                break;
            case 16:
                IPMILog.LogW(PREFIX, "clear user name failed");
                ret = false;
                break;
            case 15:
                IPMILog.LogW(PREFIX, "clear user password failed");
                ret = false;
                break;
            case 14:
                IPMILog.LogW(PREFIX, "clear user privilege failed");
                ret = false;
                break;
            case 13:
                IPMILog.LogW(PREFIX, "disable user failed");
                ret = false;
                break;
            default:
                IPMILog.LogW(PREFIX, "Unknown error");
                ret = false;
                break;
        }

        return ret;
    }

	/**
	 * Writes name, password, enable, privilege and the "plus" enable in that order; the else-if
	 * chain stops at the first false and logs that step, so earlier steps stay applied.
	 */
	public boolean addUser(byte userId, String username, String password){
        // 0x4 is the administrator code in getPriviledgeString, so every user added this way gets
        // that level.
        int privilege = 0x4;
        boolean ret = true;

        mIpmiMessagingCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		if(!mIpmiMessagingCommand.setUserNameByID(userId, username)){
			IPMILog.LogW(PREFIX, "Set user name failed");
            ret = false;
		}
		else if(!mIpmiMessagingCommand.setUserPasswordByID(userId, password)){
			IPMILog.LogW(PREFIX, "Set user password failed");
            ret = false;
		}
		else if(!mIpmiMessagingCommand.setEnableUserByID(userId)){
			IPMILog.LogW(PREFIX, "Set enable user failed");
            ret = false;
		}
        else if(!mIpmiMessagingCommand.setUserPrivilegeByID(userId, (byte) privilege)){
            IPMILog.LogW(PREFIX, "Set user privilege failed");
            ret = false;
        }
        else if(!mIpmiMessagingCommand.setEnableUserPlusByID(userId, (byte) privilege)){
            IPMILog.LogW(PREFIX, "Set enable user(+) failed");
            ret = false;
        }

		return ret;
	}

	/**
	 * Sets no-access privilege, disables, blanks the password and applies the "plus" disable, then
	 * clears the name; like addUser it stops at the first failing step.
	 */
	public boolean clearUser(byte userId){
    	boolean ret = true;
        // 0x0F is the code getPriviledgeString labels as no access.
        int privilege = 0xF;

        mIpmiMessagingCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		if(!mIpmiMessagingCommand.setUserPrivilegeByID(userId, (byte) privilege)){
			IPMILog.LogW(PREFIX, "clear user privilege failed");
            ret = false;
		}
		else if(!mIpmiMessagingCommand.setDisableUserByID(userId)){
			IPMILog.LogW(PREFIX, "disable user failed");
            ret = false;
		}
		else if(!mIpmiMessagingCommand.setUserPasswordByID(userId, "")){
			IPMILog.LogW(PREFIX, "Set user password failed");
            ret = false;
		}
        else if(!mIpmiMessagingCommand.setDisableUserPlusByID(userId, (byte) privilege)){
            IPMILog.LogW(PREFIX, "disable user(+) failed");
            ret = false;
        }
		else{
			// Unlike deleteUser, the GUID here is fetched by IP and port from mConfig rather than
			// through the bound messaging command, and a null result counts as failure.
			byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(mConfig.getIp(), mConfig.getPort());
            if (guid == null) {
                IPMILog.LogW(PREFIX, "guid null, clear user name failed");
                ret = false;
            } else if (IPMIMessagingCommand.isAMIGUID(guid)||
                    IPMIMessagingCommand.isAMISIMBLGUID(guid)||
                    IPMIMessagingCommand.isAMIX9GUID(guid)){
				// On AMI-family GUIDs the name is cleared by filling it with 0xFF; other BMCs get
				// an empty name instead.
				if(!mIpmiMessagingCommand.clearUserNameByFill0XFF(userId)){
					IPMILog.LogW(PREFIX, "clear user name failed");
                    ret = false;
				}
			} else {
				if(!mIpmiMessagingCommand.setUserNameByID(userId, "")){
					IPMILog.LogW(PREFIX, "clear user name failed");
                    ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * Looks up the ID matching the configured login name, then reads that ID's privilege code; it
	 * assumes the interface is already bound.
	 */
	public int getLoginUserPrivilege() {
        int loginUserID = mIpmiMessagingCommand.getUserIDByName(mConfig.getUserName());
        int userPrivilege = mIpmiMessagingCommand.getUserPrivilegeByID((byte)loginUserID);
        return userPrivilege;
}

	public String getLoginUser(){
		return mConfig.getUserName();
	}

	/**
	 * Combines getLoginUserPrivilege and getPriviledgeString, so an unmapped code yields "".
	 */
	public String getLoginPrivilege(){
		int priv = getLoginUserPrivilege();
		return getPriviledgeString(priv);
	}
}
