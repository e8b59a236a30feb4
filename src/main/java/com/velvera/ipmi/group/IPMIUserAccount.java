/*
 * Holds the ID, name, password and privilege for a new IPMI account.
 */
package com.velvera.ipmi.group;

class IPMIUserAccount {
	byte userId;

	String username;

	String password;

	byte userPrivilege;
}
