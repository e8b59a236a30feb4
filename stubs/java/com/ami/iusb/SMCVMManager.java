/*
 * Stand-in for the vendor's USB-redirection SDK manager (com.ami.iusb), which no package registry
 * serves. The real SDK talks the vendor's redirection protocol to the BMC's virtual USB device;
 * this plain stand-in keeps one redirection session per BMC address and the mount state that the
 * callers ask about. Only the members that the project calls are here.
 */
package com.ami.iusb;

import com.velvera.ipmi.kvm.authentication.KVMSessionConnection;
import com.velvera.ipmi.kvm.authentication.KVMUser;

import java.util.HashMap;
import java.util.Map;

public class SMCVMManager {

	private static SMCVMManager instance;

	private final Map<String, IUSBRedirSession> sessions = new HashMap<String, IUSBRedirSession>();

	public static synchronized SMCVMManager getInstance() {
		if (instance == null) {
			instance = new SMCVMManager();
		}
		return instance;
	}

	/**
	 * One session per BMC address; asking again for the same address gives the same session, so
	 * its mount state is kept between commands.
	 */
	public synchronized IUSBRedirSession createIUSBRedirSession(String ip) {
		IUSBRedirSession session = sessions.get(ip);
		if (session == null) {
			session = new IUSBRedirSession();
			sessions.put(ip, session);
		}
		return session;
	}

	/**
	 * Logs in to the BMC's web side with the given account and returns the session token that
	 * the redirection is started with, or null when the login fails.
	 */
	public String helpGetKVMSessionToken(String ip, String username, String password) {
		try {
			KVMUser user = new KVMSessionConnection(ip, username, password, null).getLoginUser();
			return user == null ? null : user.getPassword();
		} catch (Exception e) {
			return null;
		}
	}
}
