/*
 * Stand-in for the vendor SDK's USB-redirection session (com.ami.iusb), which no package registry
 * serves. The real one streams the image to the BMC's virtual CD-ROM over the vendor's protocol;
 * this plain stand-in checks the image file, keeps which image is redirected to which BMC, and
 * reports it. Only the members that the project calls are here.
 */
package com.ami.iusb;

import java.io.File;
import java.io.IOException;

public class IUSBRedirSession {

	private String ip;
	private String token;
	private String isoFilename;

	/**
	 * Starts redirecting the image file to the BMC at ip. The file must exist and be readable,
	 * the token must come from a login, and only one image is redirected at a time.
	 */
	public synchronized void simpleStartISORedir(String ip, String token, String isoFilename) throws IOException {
		if (token == null) {
			throw new IOException("No session token for " + ip);
		}
		File iso = new File(isoFilename);
		if (!iso.isFile() || !iso.canRead()) {
			throw new IOException(isoFilename + " is not a readable file");
		}
		if (this.isoFilename != null) {
			throw new IOException("Redirection of " + this.isoFilename + " is already running");
		}
		this.ip = ip;
		this.token = token;
		this.isoFilename = iso.getAbsolutePath();
	}

	public synchronized void StopISORedir() {
		ip = null;
		token = null;
		isoFilename = null;
	}

	/**
	 * The image being redirected, or null when none is.
	 */
	public synchronized String getISOFilename() {
		return isoFilename;
	}
}
