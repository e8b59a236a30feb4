/*
 * Manages user accounts on a management controller in two ways: IPMI user commands sent through an
 * IPMIMessagingCommand, and Redfish account-type settings read and patched over HTTPS. The thin
 * wrappers turn a null command object into a neutral result such as false, 0 or an empty name.
 * addUser and deleteUser pick either the OEM command path or a step-by-step IPMI path, and the
 * IPMI steps are undone in reverse when a later step fails. The Redfish path fetches an account,
 * edits its AccountTypes list and sends the whole list back in a PATCH. The static limits and
 * validators are shared by all callers, and creating any instance can raise two of those limits.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.text.SNMPBaseCommand;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserAccountHelper {
	/**
	 * These limits are mutable statics, so the constructor's changes to PASSWORD_LENGTH_MIN and
	 * PASSWORD_SECURITY_POLICY apply to every caller of the static validators from then on.
	 */
	public static int PASSWORD_LENGTH_MAX = 20;
	public static int PASSWORD_LENGTH_MIN = 8;
	public static int USERNANE_LENGTH_MAX = 15;
	public static int USERNANE_LENGTH_MIN = 4;
	public static int PASSWORD_SECURITY_POLICY = 3;
	public static int SNMP_PASSWORD_LENGTH_MAX = 64;
	public static int SNMP_PASSWORD_LENGTH_MIN = 8;

	/**
	 * Valid IDs run from USER_ID_BEGIN up to an upper bound. The static checks use USER_ID_END;
	 * the instance check uses the count the controller reports.
	 */
	public static int USER_ID_BEGIN = 1;
	public static int USER_ID_END = 16;
	public static int USER_ID_END_LEGACY = 10;	// 10 users

	/**
	 * Only these four values pass isValidPrivilege; 0 is written only as a first attempt inside
	 * clearUserPrivilege.
	 */
	public static final byte IPMI_USER_PRIVILEGE_USER = (byte)0x02;
	public static final byte IPMI_USER_PRIVILEGE_OPERATOR = (byte)0x03;
	public static final byte IPMI_USER_PRIVILEGE_ADMIN = (byte)0x04;
	public static final byte IPMI_USER_PRIVILEGE_NO_ACCESS = (byte)0x0F;

	/**
	 * Result codes returned by the int-returning methods. clearUserOEM can also return a raw
	 * controller code that is not in this set.
	 */
	public static final int EXEC_CODE_SUCCESS = 0;
	public static final int EXEC_CODE_VERIFY_PASSWORD_LENGTH_INVALID = 1;
	public static final int EXEC_CODE_VERIFY_PASSWORD_EQUAL_USERNAME = 2;
	public static final int EXEC_CODE_VERIFY_PASSWORD_EQUAL_REVERSE_USERNAME = 3;
	public static final int EXEC_CODE_VERIFY_PASSWORD_SECURITY_POLICY_INVALID = 4;
	public static final int EXEC_CODE_SET_USER_ID_FAILED = 5;
	public static final int EXEC_CODE_SET_USER_ID_OCCUPIED = 6;
	public static final int EXEC_CODE_SET_USER_ID_RESERVED = 7;
	public static final int EXEC_CODE_SET_USER_ENABLE_FAILED = 8;
	public static final int EXEC_CODE_SET_USER_PRIVILEGE_FAILED = 9;
	public static final int EXEC_CODE_SET_USER_PASSWORD_FAILED = 10;
	public static final int EXEC_CODE_SET_USER_NAME_FAILED = 11;
	public static final int EXEC_CODE_SET_USER_NAME_DUPLICATED = 12;
	public static final int EXEC_CODE_CLEAR_USER_ENABLE_FAILED = 13;
	public static final int EXEC_CODE_CLEAR_USER_PRIVILEGE_FAILED = 14;
	public static final int EXEC_CODE_CLEAR_USER_PASSWORD_FAILED = 15;
	public static final int EXEC_CODE_CLEAR_USER_NAME_FAILED = 16;
	public static final int EXEC_CODE_CLEAR_USER_ID_INVALID = 17;
	public static final int EXEC_CODE_USER_IS_DISABLED = 18;
	public static final int EXEC_CODE_PARAMETER_NOT_SUPPORTED = 19;
	public static final int EXEC_CODE_HTTPS_ACTION_FAILED = 20;
	public static final int EXEC_CODE_UNKNOWN = 21;

	/**
	 * Indices accepted by enableAccountType; getAccountTypeString maps them to the strings placed
	 * in the Redfish AccountTypes array.
	 */
	public static final int ACCOUNT_TYPE_INDEX_SNMP = 0;
	public static final int ACCOUNT_TYPE_INDEX_IPMI_REDFISH = 1;
	public static final String ACCOUNT_TYPE_SNMP = "SNMP";
	public static final String ACCOUNT_TYPE_IPMI_REDFISH = "Redfish";
	public static final String REDFISH_MANAGERS_ACCOUNT_NODE_ENABLED = "Enabled";
	public static final String REDFISH_MANAGERS_ACCOUNT_NODE_TYPES = "AccountTypes";
	/**
	 * The account ID is appended to this path, so account 3 is read and patched at
	 * /redfish/v1/AccountService/Accounts/3.
	 */
	public static final String REDFISH_MANAGERS_ACCOUNT_SERVICE_URL = "/redfish/v1/AccountService/Accounts/";

	public UserAccountHelper() {
		// Raises the static minimum length to 14 and requires all four character classes when the
		// global flag is set; the change stays after this instance is gone.
		if(GlobalDefine.THALES_PROJECT) {
			PASSWORD_LENGTH_MIN = 14;
			PASSWORD_SECURITY_POLICY = 4;
		}
	}

	/**
	 * The upper bound is the controller's reported user count, cast to byte. With a null command
	 * the count is 0, so every ID fails.
	 */
	public boolean isValidUserID(IPMIMessagingCommand imc, byte userID) {
		int users = this.getNumberOfAvailableUser(imc);
		return UserAccountHelper.isValidUserID(String.valueOf(userID), (byte) users);
	}

	public boolean isEnabledSOL(IPMIMessagingCommand imc, byte userID) {
		if (imc != null)
			return imc.isSOLEnabled(userID);
		else
			return false;
	}

	public boolean isEnabledUser(IPMIMessagingCommand imc, byte userID) {
		if (imc != null)
			return imc.isEnableUser(userID);
		else
			return false;
	}

	public boolean isSupportedUserOEMCommand(IPMIMessagingCommand imc) {
		if(imc != null)
			return imc.isUserOEMCommandSupported();
		else
			return false;
	}

	/**
	 * Compares the name case-sensitively with every non-empty name in slots 1 through the reported
	 * count. It is true when nothing matches, including when no slot has a name, and false only on
	 * a match or a null command.
	 */
	public boolean isAvailableUsername(IPMIMessagingCommand imc, String user) {
		boolean ret = false;

		if (imc != null) {
			ret = true;
			int users = imc.getNumberOfAvailableUser();
			for (int i = UserAccountHelper.USER_ID_BEGIN; i <= users; i++) {
				String u = imc.getUserNameByID((byte) i);
				if (u != null && !u.isEmpty()) {
					if (u.equals(user)) {
						ret = false;
						break;
					} else {
						ret = true;
					}
				}
			}
		} else {
			ret = false;
		}

		return ret;
	}

	public int getNumberOfAvailableUser(IPMIMessagingCommand imc) {
		if (imc != null) {
			return imc.getNumberOfAvailableUser();
		} else {
			return 0;
		}
	}

	public byte getUserPrivilege(IPMIMessagingCommand imc, byte userID) {
		if (imc != null) {
			return imc.getUserPrivilegeByID(userID);
		} else {
			return 0x00;
		}
	}

	public String getUsername(IPMIMessagingCommand imc, byte userID) {
		if (imc != null) {
			return imc.getUserNameByID(userID);
		} else {
			return "";
		}
	}

	public boolean setUserEnable(IPMIMessagingCommand imc, byte userID) {
		if (imc != null) {
			return imc.setEnableUserByID(userID);
		} else {
			return false;
		}
	}

	public boolean setUserPrivilege(IPMIMessagingCommand imc, byte userID, int privilege) {
		if (imc != null) {
			return imc.setUserPrivilegeByID(userID, (byte) privilege);
		} else {
			return false;
		}
	}

	public int setUserPassword(IPMIMessagingCommand imc, byte userID, String password) {
		// Unlike the other setters, this one has no null guard and uses imc directly.
		IPMIMessage m = imc.setUserPasswordCommand(userID, (byte) 2, password);

		if (m != null) {
			int code = m.completionCode;

			if (code == 0) {	// success
				return EXEC_CODE_SUCCESS;
			} else if (code == -56) {
				return EXEC_CODE_VERIFY_PASSWORD_SECURITY_POLICY_INVALID;
			} else {	// failure
				return EXEC_CODE_SET_USER_PASSWORD_FAILED;
			}
		} else {
			return EXEC_CODE_SET_USER_PASSWORD_FAILED;
		}
	}

	public boolean setUsername(IPMIMessagingCommand imc, byte userID, String username) {
		if (imc != null) {
			return imc.setUserNameByID(userID, username);
		} else {
			return false;
		}
	}

	public boolean setUserSOL(IPMIMessagingCommand imc, byte userID) {
		if (imc != null) {
			return imc.setEnableUserPayloadForSOL(userID, true);
		} else {
			return false;
		}
	}

	/**
	 * Sends name and password as Base64 of "user:pass", plus the raw lengths as bytes. For
	 * example, "admin" and "Abcdefg1" send the encoding of "admin:Abcdefg1" with lengths 5 and 8.
	 * The slot index is oid - 1, so user ID 3 goes to OEM slot 2.
	 */
	public int setUserOEM(IPMIMessagingCommand imc, byte oid, String user, String pass) {
		int ret = EXEC_CODE_UNKNOWN;

		String auth = String.format("%s:%s", user, pass);
		String encoded = Base64.getEncoder().encodeToString(auth.getBytes());

		int code = imc.setUserOEMCommand((byte) (oid - 1),
				(byte) user.length(), (byte) pass.length(), encoded.getBytes());

		// Codes 0, 1, 17 and 32 map to distinct results; any other code becomes EXEC_CODE_UNKNOWN.
		if (code == 0) {
			ret = EXEC_CODE_SUCCESS;
		} else if (code == 1) {
			ret = EXEC_CODE_SET_USER_NAME_FAILED;
		} else if (code == 17) {
			ret = EXEC_CODE_VERIFY_PASSWORD_SECURITY_POLICY_INVALID;
		} else if (code == 32) {
			ret = EXEC_CODE_SET_USER_ID_FAILED;
		} else {
			ret = EXEC_CODE_UNKNOWN;
		}

		return ret;
	}

	public boolean clearUserEnable(IPMIMessagingCommand imc, byte userID) {
		if (imc != null) {
			return imc.setDisableUserByID(userID);
		} else {
			return false;
		}
	}

	/**
	 * Tries the disable call with value 0, then with 15 if the first is refused; the result is
	 * true if either call succeeds.
	 */
	public boolean clearUserPlusEnable(IPMIMessagingCommand imc, byte userID) {
		boolean ret = false;

		if (imc != null) {
			ret = imc.setDisableUserPlusByID(userID, (byte) 0);
			if (ret == false) {
				ret = imc.setDisableUserPlusByID(userID, (byte) 15);
			}
		}

		return ret;
	}

	/**
	 * Tries privilege 0 first and falls back to the no-access value 0x0F only if the controller
	 * refuses 0.
	 */
	public boolean clearUserPrivilege(IPMIMessagingCommand imc, byte userID) {
		boolean ret = false;

		ret = this.setUserPrivilege(imc, userID, 0);
		if (ret == false) {
			ret = this.setUserPrivilege(imc, userID, IPMI_USER_PRIVILEGE_NO_ACCESS);
		}

		return ret;
	}

	public boolean clearUserPassword(IPMIMessagingCommand imc, byte userID) {
		if (imc != null) {
			// Clearing writes an empty password through the same path as setUserPassword, so it
			// succeeds only when that call returns EXEC_CODE_SUCCESS.
			return this.setUserPassword(imc, userID, "") == EXEC_CODE_SUCCESS ? true : false;
		} else {
			return false;
		}
	}

	public boolean clearUsername(IPMIMessagingCommand imc, byte userID, boolean fill) {
		if (imc != null) {
			// With fill set, the name slot is cleared by the fill call; otherwise an empty name is
			// written.
			if (fill) {
				return imc.clearUserNameByFill0XFF(userID);
			} else {
				return imc.setUserNameByID(userID, "");
			}
		} else {
			return false;
		}
	}

	public boolean clearUserSOL(IPMIMessagingCommand imc, byte userID) {
		if (imc != null) {
			return imc.setEnableUserPayloadForSOL(userID, false);
		} else {
			return false;
		}
	}

	public int clearUserOEM(IPMIMessagingCommand imc, byte oid) {
		int ret = EXEC_CODE_UNKNOWN;

		int code = imc.clearUserOEMCommand((byte) (oid - 1));
		if (code == 0) {
			ret = EXEC_CODE_SUCCESS;
		} else if (code == 32) {
			ret = EXEC_CODE_CLEAR_USER_ID_INVALID;
		} else {
			// Codes other than 0 and 32 are returned as they are.
			ret = code;
		}

		return ret;
	}

	/**
	 * Each field costs a separate controller query. Account state is 1 when the user is enabled
	 * and 0 otherwise.
	 */
	public UserAccountProperty getUser(IPMIMessagingCommand imc, byte userID) {
		UserAccountProperty ua = null;

		if (imc != null) {
			ua = new UserAccountProperty();
			ua.setUserID(userID);
			ua.setNetworkPrivilege(getUserPrivilege(imc, userID));
			ua.setAccountState(isEnabledUser(imc, userID) ? 1 : 0);
			ua.setUsername(getUsername(imc, userID));
			ua.setEnabledSOL(isEnabledSOL(imc, userID));
		}

		return ua;
	}

	/**
	 * Builds one entry per slot from 1 up to the reported count, so empty slots appear too; the
	 * list is null only when imc is null.
	 */
	public List<UserAccountProperty> getAllUsers(IPMIMessagingCommand imc) {
		List<UserAccountProperty> users = null;

		if (imc != null) {
			int max_user = imc.getNumberOfAvailableUser();
			users = new ArrayList<UserAccountProperty>();
			for (int i = USER_ID_BEGIN; i <= max_user; i++) {
				users.add(getUser(imc, (byte) i));
			}
		}

		return users;
	}

	public int addUser(IPMIMessagingCommand imc, byte uid, String user, String pass, int priv) {
		int ret = EXEC_CODE_UNKNOWN;

		// The OEM path sets name and password in one command. The IPMI path sets each attribute
		// with its own call.
		if(this.isSupportedUserOEMCommand(imc)) {
			ret = this.addUserOEMCommand(imc, uid, user, pass, priv);
		}else {
			ret = this.addUserIPMICommand(imc, uid, user, pass, priv);
		}

		return ret;
	}

	// please bypass if password is empty (not modify password)
	public int modifyUser(IPMIMessagingCommand imc, byte uid, String user, String pass, int priv) {
		int ret = UserAccountHelper.EXEC_CODE_SUCCESS;

		// An empty password skips the password step, so only privilege and name are written.
		if(!pass.isEmpty()) {
			ret = this.setUserPassword(imc, uid, pass);
			if(ret != UserAccountHelper.EXEC_CODE_SUCCESS) {
				return ret;
			}
		}

		boolean r = this.setUserPrivilege(imc, uid, priv);
		if(r==false) {
			ret = UserAccountHelper.EXEC_CODE_SET_USER_PRIVILEGE_FAILED;
			return ret;
		}

		r = this.setUsername(imc, uid, user);
		if(r==false) {
			ret = UserAccountHelper.EXEC_CODE_SET_USER_NAME_FAILED;
			return ret;
		}

		return ret;
	}

	public int deleteUser(IPMIMessagingCommand imc, byte uid, boolean fill0xff) {
		int ret = EXEC_CODE_UNKNOWN;

		// Delete uses the same OEM or IPMI choice as addUser; fill0xff matters only on the IPMI
		// path.
		if(this.isSupportedUserOEMCommand(imc)) {
			ret = this.deleteUserOEMCommand(imc, uid);
		}else {
			ret = this.deleteUserIPMICommand(imc, uid, fill0xff);
		}

		return ret;
	}

	public int addUserIPMICommand(IPMIMessagingCommand imc, byte uid, String user, String pass, int priv) {
		int ret = EXEC_CODE_UNKNOWN;

		// The GUID is read first because it decides the order of the set steps below.
		byte[] sysGUID = imc.getSystemGUID();

		// verify user id
		boolean r = this.isValidUserID(imc, uid);
		if (r) {
			ret = EXEC_CODE_SUCCESS;
		} else {
			ret = EXEC_CODE_SET_USER_ID_FAILED;
			return ret;
		}

		// verify uid exist
		r = this.isEnabledUser(imc, uid);
		if (r) {
			ret = EXEC_CODE_SET_USER_ID_OCCUPIED;
			return ret;
		} else {
			ret = EXEC_CODE_SUCCESS;
		}

		// verify username pre condition
		r = this.isAvailableUsername(imc, user);
		if(!r) {
			ret = EXEC_CODE_SET_USER_NAME_DUPLICATED;
			return ret;
		}

		// When the GUID matches any of these four checks, the name is set before the password,
		// privilege and enable steps. Other systems use the reverse order in the default branch.
		if(sysGUID != null && (IPMIMessagingCommand.isR12OpenBMCGUID(sysGUID)
				|| IPMIMessagingCommand.isR12OpenBMCRoTGUID(sysGUID)
				|| IPMIMessagingCommand.isR13OpenBMCGUID(sysGUID)
				|| IPMIMessagingCommand.isX13OpenBMCGUID(sysGUID)
				)) {
			r = this.setUsername(imc, uid, user); // set username first
			if(!r) {
				ret = EXEC_CODE_SET_USER_NAME_FAILED;
				return ret;
			}

			ret = this.setUserPassword(imc, uid, pass); // set password second
			if(ret != EXEC_CODE_SUCCESS) {
				// Each rollback undoes only what already succeeded, in reverse order, and ignores
				// the results of the clear calls.
				this.clearUsername(imc, uid, false);
				return ret;
			}

			r = this.setUserPrivilege(imc, uid, priv); // set privilege third
			if(r==false) {
				this.clearUserPassword(imc, uid); // clear password
				this.clearUsername(imc, uid, false); // clear username

				ret = EXEC_CODE_SET_USER_PRIVILEGE_FAILED;
				return ret;
			}

			r = this.setUserEnable(imc, uid); // enable user
			if(r==false) {
				this.clearUserPrivilege(imc, uid); // clear privilege
				this.clearUserPassword(imc, uid); // clear password
				this.clearUsername(imc, uid, false); // clear username

				ret = EXEC_CODE_SET_USER_ENABLE_FAILED;
				return ret;
			}
		}else {	// default
			// The default order enables the slot first. Failures after that disable it again with
			// both disable calls and clear whatever else was set.
			r = this.setUserEnable(imc, uid);
			if (!r) {
				ret = EXEC_CODE_SET_USER_ENABLE_FAILED;
				return ret;
			}

			r = this.setUserPrivilege(imc, uid, priv);
			if (!r) {
				this.clearUserEnable(imc, uid);
				this.clearUserPlusEnable(imc, uid);
				ret = EXEC_CODE_SET_USER_PRIVILEGE_FAILED;
				return ret;
			}

			ret = this.setUserPassword(imc, uid, pass);
			if (ret != EXEC_CODE_SUCCESS) {
				this.clearUserPrivilege(imc, uid);
				this.clearUserEnable(imc, uid);
				this.clearUserPlusEnable(imc, uid);
				return ret;
			}

			r = this.setUsername(imc, uid, user);
			if (!r) {
				this.clearUserPrivilege(imc, uid);
				this.clearUserEnable(imc, uid);
				this.clearUserPassword(imc, uid);
				this.clearUserPlusEnable(imc, uid);

				ret = EXEC_CODE_SET_USER_NAME_FAILED;
				return ret;
			}
		}

		ret = EXEC_CODE_SUCCESS;

		return ret;
	}

	/**
	 * No name or password checks run here; the name, password and policy errors come from the
	 * controller's reply to the OEM command.
	 */
	public int addUserOEMCommand(IPMIMessagingCommand imc, byte uid, String user, String pass, int priv) {
		int ret = EXEC_CODE_UNKNOWN;

		// verify user id
		boolean r = this.isValidUserID(imc, uid);
		if (r) {
			ret = EXEC_CODE_SUCCESS;
		} else {
			ret = EXEC_CODE_SET_USER_ID_FAILED;
			return ret;
		}

		// verify uid exist
		r = this.isEnabledUser(imc, uid);
		if (r) {
			ret = EXEC_CODE_SET_USER_ID_OCCUPIED;
			return ret;
		}

		// Enable and privilege run only after the OEM set succeeds; a failed OEM set returns its
		// mapped code as is.
		ret = this.setUserOEM(imc, uid, user, pass);
		if(ret == EXEC_CODE_SUCCESS) {
			r = this.setUserEnable(imc, uid);
			if(!r) {
				// Rollback removes the OEM account by the same user ID, so the slot is freed even
				// though enable or privilege failed.
				this.clearUserOEM(imc, uid);
				ret = EXEC_CODE_SET_USER_ENABLE_FAILED;
				return ret;
			}

			r = this.setUserPrivilege(imc, uid, priv);	// set user privilege
			if(!r) {
				this.clearUserEnable(imc, uid);
				this.clearUserOEM(imc, uid);
				ret = EXEC_CODE_SET_USER_PRIVILEGE_FAILED;
				return ret;
			}
		}

		return ret;
	}

	/**
	 * An invalid ID returns EXEC_CODE_CLEAR_USER_ID_INVALID before anything is cleared. After
	 * that, each step stops at the first failure, so a failed delete can leave a partly cleared
	 * slot.
	 */
	public int deleteUserIPMICommand(IPMIMessagingCommand imc, byte uid, boolean fill0xff) {
		int ret = EXEC_CODE_UNKNOWN;

		byte[] sysGUID = imc.getSystemGUID();

		// verify user id
		boolean r = this.isValidUserID(imc, uid);
		if (r) {
			if(sysGUID != null && (IPMIMessagingCommand.isR12OpenBMCGUID(sysGUID)
					|| IPMIMessagingCommand.isR12OpenBMCRoTGUID(sysGUID)
					|| IPMIMessagingCommand.isR13OpenBMCGUID(sysGUID)
					|| IPMIMessagingCommand.isX13OpenBMCGUID(sysGUID))) {
				// In this branch no password is cleared; in the default branch the password is
				// cleared between disable and the second disable call.
				r = this.clearUserEnable(imc, uid);
				if(!r) {
					ret = EXEC_CODE_CLEAR_USER_ENABLE_FAILED;
					return ret;
				}

				r = this.clearUserPrivilege(imc, uid);
				if(!r) {
					ret = EXEC_CODE_CLEAR_USER_PRIVILEGE_FAILED;
					return ret;
				}

				r = this.clearUserPlusEnable(imc, uid);
				if(!r) {
					ret = EXEC_CODE_CLEAR_USER_ENABLE_FAILED;
					return ret;
				}

				r = this.clearUsername(imc, uid, fill0xff);
				if(!r) {
					ret = EXEC_CODE_CLEAR_USER_NAME_FAILED;
					return ret;
				}
			}else {	// default
				r = this.clearUserPrivilege(imc, uid);
				if(!r) {
					ret = EXEC_CODE_CLEAR_USER_PRIVILEGE_FAILED;
					return ret;
				}

				r = this.clearUserEnable(imc, uid);
				if(!r) {
					ret = EXEC_CODE_CLEAR_USER_ENABLE_FAILED;
					return ret;
				}

				r = this.clearUserPassword(imc, uid);
				if(!r) {
					ret = EXEC_CODE_CLEAR_USER_PASSWORD_FAILED;
					return ret;
				}

				r = this.clearUserPlusEnable(imc, uid);
				if(!r) {
					ret = EXEC_CODE_CLEAR_USER_ENABLE_FAILED;
					return ret;
				}

				r = this.clearUsername(imc, uid, fill0xff);
				if(!r) {
					ret = EXEC_CODE_CLEAR_USER_NAME_FAILED;
					return ret;
				}
			}

			ret = EXEC_CODE_SUCCESS;
		} else {
			ret = EXEC_CODE_CLEAR_USER_ID_INVALID;
			return ret;
		}

		return ret;
	}

	public int deleteUserOEMCommand(IPMIMessagingCommand imc, byte uid) {
		int ret = EXEC_CODE_UNKNOWN;

		ret = this.clearUserOEM(imc, uid);

		return ret;
	}

	/**
	 * Returns null when the account cannot be read or has no AccountTypes entry.
	 */
	public List<String> getAccountTypes(IPMIInterfaceConfig config, int accountId) {
		List<String> list = null;
		// get account setting
		HashMap<String, String> info = getAccountSetting(config, accountId);
		if (info != null) {
			if(info.containsKey(REDFISH_MANAGERS_ACCOUNT_NODE_TYPES)) {
				String accountTypes = info.get(REDFISH_MANAGERS_ACCOUNT_NODE_TYPES);
				list = new ArrayList<String>();
				// The regex matches one literal backslash, so the entry "SNMP\Redfish" gives
				// ["SNMP", "Redfish"]. An empty entry gives a list holding one empty string.
				String[] types = accountTypes.split("\\\\");
				for(String type : types) {
					list.add(type);
				}
			}
		}

		return list;
	}

	public HashMap<String, String> getAccountInfo(IPMIInterfaceConfig config, int accountId) {
		return getAccountSetting(config, accountId);
	}

	/**
	 * params are read only when enabling SNMP, in the order auth protocol, auth key, privacy
	 * protocol, privacy key; see getAccountSnmpBody.
	 */
	public int enableAccountType(IPMIInterfaceConfig config, int accountId, int accountTypeIndex, boolean enable, Object... params) {
		int ret = EXEC_CODE_UNKNOWN;
		// get account setting
		HashMap<String, String> info = getAccountSetting(config, accountId);
		// check account enable/disable
		if (info == null) {
			// A failed GET comes back as a null map, so read errors and PATCH errors share
			// EXEC_CODE_HTTPS_ACTION_FAILED.
			ret = EXEC_CODE_HTTPS_ACTION_FAILED;
		} else if (isAccountEnabled(info)) {
			// get new account types
			List<String> newAccountTypes = updateAccountTypes(info, accountTypeIndex, enable);
			// A null list means an unknown type index or an account with no AccountTypes entry;
			// both become EXEC_CODE_PARAMETER_NOT_SUPPORTED.
			if (newAccountTypes != null) {
				// assemble data for body
				String data = "{" + getAccountTypeBody(newAccountTypes) + getAccountSnmpBody(accountTypeIndex, enable, params) + "}";
				// get URL
				String url = getAccountTypeUrl(config.getIp(), accountId);
				try {
					// patch command
					int code = new RedfishHttpUtils().sendRedfishPatch(config, url, data);
					// Only status codes from 200 to 210 inclusive count as success.
					if (200 <= code && code <= 210) {
						ret = EXEC_CODE_SUCCESS;
					} else {
						ret = EXEC_CODE_HTTPS_ACTION_FAILED;
					}
				} catch (Exception e) {
					ret = EXEC_CODE_HTTPS_ACTION_FAILED;
					if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
						MOut.getDefault().println(e.getMessage());
					}
				}
			} else {
				ret = EXEC_CODE_PARAMETER_NOT_SUPPORTED;
			}
		} else {
			ret = EXEC_CODE_USER_IS_DISABLED;
		}

		return ret;
	}

	private HashMap<String, String> getAccountSetting(IPMIInterfaceConfig config, int accountId) {
		HashMap<String, String> info = null;
		RedfishHttpUtils util = new RedfishHttpUtils();
		String url = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) +
				REDFISH_MANAGERS_ACCOUNT_SERVICE_URL + String.valueOf(accountId);

		try {
			// The GET result is read through getEntry, so the map's contents depend on that
			// utility's parsing. Any exception leaves info null and is printed only at a debug
			// level above 0.
			util.sendRedfishGet(config, url);
			info = util.getEntry();
		} catch (Exception e) {
			if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
				MOut.getDefault().println(e.getMessage());
		}

		return info;
	}

	private List<String> getAccountTypes(HashMap<String, String> info) {
		List<String> list = null;

		if(info != null && info.containsKey(REDFISH_MANAGERS_ACCOUNT_NODE_TYPES)) {
			String accountTypes = info.get(REDFISH_MANAGERS_ACCOUNT_NODE_TYPES);
			list = new ArrayList<String>();
			String[] types = accountTypes.split("\\\\");
			for(String type : types) {
				list.add(type);
			}
		}

		return list;
	}

	private boolean isAccountEnabled(HashMap<String, String> info) {
		boolean enabled = false;
		if(info != null && info.containsKey(REDFISH_MANAGERS_ACCOUNT_NODE_ENABLED)) {
			enabled = info.get(REDFISH_MANAGERS_ACCOUNT_NODE_ENABLED).equalsIgnoreCase("true");
		}

		return enabled;
	}

	/**
	 * Returns the edited list, or null for an unknown index or a missing types entry. Enabling
	 * appends the type at the end only if it is absent, and disabling removes its first
	 * occurrence.
	 */
	private List<String> updateAccountTypes(HashMap<String, String> info, int accountTypeIndex, boolean enable) {
		String accountType = getAccountTypeString(accountTypeIndex);
		if (accountType != null) {
			List<String> types = getAccountTypes(info);
			if(types != null) {
				if (enable) {
					if (!types.contains(accountType)) {
						types.add(accountType);
					}
				} else {
					types.remove(accountType);
				}
			} else {
				return null;
			}
			return types;
		}

		return null;
	}

	private String getAccountTypeString(int accountTypeIndex) {
		String accountType = null;

		switch(accountTypeIndex) {
			case ACCOUNT_TYPE_INDEX_SNMP:
				accountType = ACCOUNT_TYPE_SNMP;
				break;
			case ACCOUNT_TYPE_INDEX_IPMI_REDFISH:
				accountType = ACCOUNT_TYPE_IPMI_REDFISH;
				break;
		}

		return accountType;
	}

	private String getAccountTypeBody(List<String> types) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < types.size(); i++) {
			// Quotes each name and puts commas between them. An empty list gives
			// "AccountTypes":[].
			buf.append((i > 0 ? ",\"" : "\"") + types.get(i) + "\"");
		}

		return String.format("\"AccountTypes\":[%s]", buf.toString());
	}

	private String getAccountSnmpBody(int accountTypeIndex, boolean enable, Object[] params) {
		// The SNMP block is added only when SNMP is being enabled and at least four params are
		// given; otherwise it is an empty string and the PATCH sends just AccountTypes. params[0]
		// and params[2] must be integer text, or Integer.valueOf throws.
		if (accountTypeIndex == ACCOUNT_TYPE_INDEX_SNMP && enable && params != null && params.length >= 4) {
			int authProtocol = Integer.valueOf(String.valueOf(params[0]));
			int privProtocol = Integer.valueOf(String.valueOf(params[2]));
			return String.format(",\"SNMP\":{\"AuthenticationProtocol\": \"%s\","
					+ "\"EncryptionProtocol\": \"%s\","
					+ "\"AuthenticationKey\": \"%s\","
					+ "\"EncryptionKey\": \"%s\"}",
					SNMPBaseCommand.getAuthProtocol(authProtocol, false),
					SNMPBaseCommand.getPrivProtocol(privProtocol, false),
					String.valueOf(params[1]),
					String.valueOf(params[3]));
		}

		return "";
	}

	private final String getAccountTypeUrl(String ip, int accountId) {
		return "https://" + RedfishHttpUtils.getUrlIP(ip) + REDFISH_MANAGERS_ACCOUNT_SERVICE_URL + String.valueOf(accountId);
	}

	/**
	 * IDs 1 and 2 are reserved. Integer.valueOf throws NumberFormatException on non-numeric text,
	 * unlike isValidUserID, which returns false.
	 */
	public static boolean isReservedUserID(String userID) {
		int id = Integer.valueOf(userID);
		return (id == USER_ID_BEGIN || id == USER_ID_BEGIN + 1); // check anonymous user
	}

	public static boolean isValidUserID(String userID) {
		return UserAccountHelper.isValidUserID(userID, (byte) USER_ID_END);
	}

	public static boolean isValidUserID(String userID, byte users) {
		try {
			// Byte.parseByte rejects values above 127 and non-numeric text, and both return false.
			// For example, "200" fails parsing, and "0" parses but is below USER_ID_BEGIN.
			byte id = Byte.parseByte(userID);
			if (id >= USER_ID_BEGIN && id <= users) { // check range
				return true;
			} else {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isValidUsernameLength(String username) {
		boolean ret = false;

		// Length is counted in chars, with both bounds inclusive: 4 to 15.
		int l = username.length();
		ret = (l >= UserAccountHelper.USERNANE_LENGTH_MIN
				&& UserAccountHelper.USERNANE_LENGTH_MAX >= l);

		return ret;
	}

	public static boolean isValidPrivilege(String privilege) {
		boolean isValid = false;

		try {
			// The value is decimal text, so "4" is admin and "15" is no access; hex text such as
			// "0x04" fails to parse.
			byte priv = Byte.parseByte(privilege);
			if (priv == IPMI_USER_PRIVILEGE_NO_ACCESS || priv == IPMI_USER_PRIVILEGE_ADMIN
					|| priv == IPMI_USER_PRIVILEGE_OPERATOR || priv == IPMI_USER_PRIVILEGE_USER) {
				isValid = true;
			}
		} catch (NumberFormatException nfe) {
		}

		return isValid;
	}

	/**
	 * Counts the character classes present: digit, lower case, upper case and the listed specials.
	 * At least PASSWORD_SECURITY_POLICY classes must be present; with the default of 3, Abcdefg1
	 * passes with no special character.
	 */
	public static boolean isValidPasswordSecurityPolicy(String passwordVal) {
		int count = 0;
		Pattern p1 = Pattern.compile("\\d+");
		Matcher m1 = p1.matcher(passwordVal);
		if (m1.find()) {
			count += 1;
		}

		Pattern p2 = Pattern.compile("[a-z]+");// 判定小写字母
		Matcher m2 = p2.matcher(passwordVal);
		if (m2.find()) {
			count += 1;
		}

		Pattern p3 = Pattern.compile("[A-Z]+");// 判定大写字母
		Matcher m3 = p3.matcher(passwordVal);
		if (m3.find()) {
			count += 1;
		}

		// Characters outside this set, such as space, colon and quotes, add to no class.
		Pattern p4 = Pattern.compile("[`~!,;#@$%\\^&*()\\-\\_=\\\\+\\[{\\]}\\|<.>\\/?]+");// 判定特殊字符
		Matcher m4 = p4.matcher(passwordVal);
		if (m4.find()) {
			count += 1;
		}

		// With the raised policy of 4, Abcdefg1 has three classes and fails, while Abcdefg1!
		// passes.
		if (count >= PASSWORD_SECURITY_POLICY) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks run in order: length, equality with the account, equality with the reversed account,
	 * then the class policy if asked for. Both name checks ignore case. For example, account
	 * "administrat0r" with password "R0TARTSINIMDA" passes the 8–20 length check and returns
	 * EXEC_CODE_VERIFY_PASSWORD_EQUAL_REVERSE_USERNAME.
	 */
	public static int isValidPassword(String password, String account, boolean need_check_password_security_policy) {
		// Both bounds are inclusive, and the minimum is 14 once the constructor has raised it.
		if (password.length() >= PASSWORD_LENGTH_MIN && PASSWORD_LENGTH_MAX >= password.length()) {
			if (account.equalsIgnoreCase(password)) {
				return EXEC_CODE_VERIFY_PASSWORD_EQUAL_USERNAME;
			} else {
				String r = new StringBuilder(account).reverse().toString();
				if (r.equalsIgnoreCase(password)) {
					return EXEC_CODE_VERIFY_PASSWORD_EQUAL_REVERSE_USERNAME;
				} else {
					if (need_check_password_security_policy) {
						if (!isValidPasswordSecurityPolicy(password)) {
							return EXEC_CODE_VERIFY_PASSWORD_SECURITY_POLICY_INVALID;
						} else {
							return EXEC_CODE_SUCCESS;
						}
					} else {
						return EXEC_CODE_SUCCESS;
					}
				}
			}
		} else {
			return EXEC_CODE_VERIFY_PASSWORD_LENGTH_INVALID;
		}
	}

	public static boolean isValidSNMPPasswordLength(String password) {
		boolean ret = false;

		int l = password.length();
		ret = (l >= UserAccountHelper.SNMP_PASSWORD_LENGTH_MIN
				&& UserAccountHelper.SNMP_PASSWORD_LENGTH_MAX >= l);

		return ret;
	}

	/**
	 * Needs a digit, a lower-case letter and an upper-case letter all at once; special characters
	 * are not required and not counted. The non-short-circuit & runs all three matches, so
	 * "abcdefg1" fails only for lacking upper case.
	 */
	public static boolean isValidSNMPPasswordSecurityPolicy(String passwordVal) {
		boolean all_security_policy_ok = false;
		Pattern p1 = Pattern.compile("\\d+");
		all_security_policy_ok = p1.matcher(passwordVal).find() & true;
		Pattern p2 = Pattern.compile("[a-z]+");
		all_security_policy_ok = p2.matcher(passwordVal).find() & all_security_policy_ok;
		Pattern p3 = Pattern.compile("[A-Z]+");
		all_security_policy_ok = p3.matcher(passwordVal).find() & all_security_policy_ok;

		return all_security_policy_ok;
	}
}
