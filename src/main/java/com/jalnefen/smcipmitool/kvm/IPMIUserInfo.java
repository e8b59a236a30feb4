package com.jalnefen.smcipmitool.kvm;

/**
 * The user name and password of the KVM login.
 */
public class IPMIUserInfo {

	private String mUserName;
	private String mPassword;

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getPassword() {
		return mPassword;
	}
}
