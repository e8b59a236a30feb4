package com.velvera.redfish.module;

/**
 * One entry of a directory service's RemoteRoleMapping: a remote group or user and the local
 * Redfish role it is given.
 */
public class RemoteRoleMapping {
	public static final String ROLE_ADMINISTRATOR = "Administrator";
	public static final String ROLE_OPERATOR = "Operator";
	public static final String ROLE_USER = "ReadOnly";

	private String group;
	private String user;
	private String role;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
