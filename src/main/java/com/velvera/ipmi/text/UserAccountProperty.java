/*
 * Holds one user account's settings as a mutable bean: numeric id, network privilege code, an SOL
 * flag, account state, name and password. The privilege is stored as a byte.
 * getNetworkPrivilegeByte returns the raw code, and getNetworkPrivilege turns it into a display
 * label through a private switch. The account counts as valid only after both setUsername and
 * setPassword have been called; the default name and empty password do not count.
 */
package com.velvera.ipmi.text;

public class UserAccountProperty {
	/**
	 * Privilege codes are 0 to 5 plus 0xF (15), and each has a matching label string below.
	 */
	public final static byte USER_PRIVILEGE_BYTE_RESERVED = 0;
	public final static byte USER_PRIVILEGE_BYTE_CALLBACK = 1;
	public final static byte USER_PRIVILEGE_BYTE_USER = 2;
	public final static byte USER_PRIVILEGE_BYTE_OPERATOR = 3;
	public final static byte USER_PRIVILEGE_BYTE_ADMINISTRATOR = 4;
	public final static byte USER_PRIVILEGE_BYTE_OEM_PROPRIETARY = 5;
	public final static byte USER_PRIVILEGE_BYTE_NO_ACCESS = 0xF;

	public final static String USER_PRIVILEGE_RESERVED = "Reserved";
	public final static String USER_PRIVILEGE_CALLBACK = "Callback";
	public final static String USER_PRIVILEGE_USER = "User";
	public final static String USER_PRIVILEGE_OPERATOR = "Operator";
	public final static String USER_PRIVILEGE_ADMINISTRATOR = "Administrator";
	public final static String USER_PRIVILEGE_OEM_PROPRIETARY = "OEM Proprietary";
	public final static String USER_PRIVILEGE_NO_ACCESS = "NO ACCESS";

	public static final String USER_NAME_ANONYMOUS = "Anonymous";
	public static final String USER_NAME_ADMIN = "ADMIN";

	/**
	 * State -1 means not yet set. setAccountState stores any int without checking it.
	 */
	public static final int USER_ACCOUNT_STATE_DISABLE = 0;
	public static final int USER_ACCOUNT_STATE_ENABLE = 1;
	public static final int USER_ACCOUNT_STATE_RESERVED = -1;

	/**
	 * Defaults are id 1, privilege Reserved (0), state -1, name Anonymous and an empty password.
	 */
	private byte userID = 1;
	private byte networkPrivilege = USER_PRIVILEGE_BYTE_RESERVED;
	private boolean isEnabledSOL = false;
	private boolean isUsernameValid = false;
	private boolean isPasswordValid = false;
	private int accountState = USER_ACCOUNT_STATE_RESERVED;

	private String username = USER_NAME_ANONYMOUS;
	private String password = "";

	public byte getUserIDByte() {
		return this.userID;
	}

	public String getUserID() {
		return String.valueOf(this.userID);
	}

	public byte getNetworkPrivilegeByte() {
		return this.networkPrivilege;
	}

	public String getNetworkPrivilege() {
		return getNetworkPrivilege(this.networkPrivilege);
	}

	public boolean isEnabledSOL() {
		return this.isEnabledSOL;
	}

	/**
	 * Becomes true once both setters have run, whatever values they were given, including null or
	 * empty strings.
	 */
	public boolean isUserAccountPropertyValid() {
		return (this.isUsernameValid && this.isPasswordValid);
	}

	public int getAccountState() {
		return this.accountState;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}

	public void setUserID(byte UserID) {

		this.userID = UserID;
	}

	public void setNetworkPrivilege(byte nWPrivilege) {

		this.networkPrivilege = nWPrivilege;
	}

	public void setEnabledSOL(boolean isEnabledSOL) {
		this.isEnabledSOL = isEnabledSOL;
	}

	public void setAccountState(int AccountState) {
		this.accountState = AccountState;
	}

	/**
	 * Any call, even with null, marks the name as valid.
	 */
	public void setUsername(String Username) {
		this.username = Username;
		this.isUsernameValid = true;
	}

	public void setPassword(String Password) {
		this.password = Password;
		this.isPasswordValid = true;
	}

	/**
	 * The switch literals repeat the USER_PRIVILEGE_* strings, so a label changed in one place
	 * must be changed in the other. Codes not listed, such as 6 or -1, fall through to "NO
	 * ACCESS", the same label as 0xF.
	 */
	private String getNetworkPrivilege(byte nWPrivilege) {

		switch (nWPrivilege) {
		case USER_PRIVILEGE_BYTE_RESERVED:
			return "Reserved";
		case USER_PRIVILEGE_BYTE_CALLBACK:
			return "Callback";
		case USER_PRIVILEGE_BYTE_USER:
			return "User";
		case USER_PRIVILEGE_BYTE_OPERATOR:
			return "Operator";
		case USER_PRIVILEGE_BYTE_ADMINISTRATOR:
			return "Administrator";
		case USER_PRIVILEGE_BYTE_OEM_PROPRIETARY:
			return "OEM Proprietary";
		case USER_PRIVILEGE_BYTE_NO_ACCESS:
			return "NO ACCESS";
		}
		return "NO ACCESS";
	}
}
