/*
 * Holds one connection-info object and one user-info object, created with the repository and
 * returned by reference from the getters.
 */
package com.jalnefen.smcipmitool.kvm;

public class IPMIInfoRepository 
{
	private IPMIConnInfo connInfo = new IPMIConnInfo();
	private IPMIUserInfo userInfo = new IPMIUserInfo();

	public IPMIInfoRepository()
	{
	}

	public IPMIConnInfo getConnInfo() {
		return this.connInfo;
	}

	public IPMIUserInfo getUserInfo() {
		return this.userInfo;
	}
}
