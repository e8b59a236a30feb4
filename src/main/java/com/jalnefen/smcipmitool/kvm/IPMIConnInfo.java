package com.jalnefen.smcipmitool.kvm;

/**
 * Address and port of the KVM connection.
 */
public class IPMIConnInfo {

	private String mIp;
	private int mPort;

	public void setIp(String ip) {
		mIp = ip;
	}

	public String getIp() {
		return mIp;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public int getPort() {
		return mPort;
	}
}
