/*
 * Mounts an ISO image from a network file share as virtual media through OEM web-setting IPMI
 * calls, then reports whether the mount took. runCommand runs the lockdown and product-key checks
 * first. validate then probes whether the device accepts the certificate parameter, which sets how
 * many arguments are allowed, and parses and checks them into the fields. runCommand then writes
 * the host, path, optional credentials and, when the probe succeeded, the certificate setting,
 * starts the mount and polls the device status once a second for up to twelve tries.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WSISOMount extends SuperBladeCommand {
	String hostIP;
	String path;
	String username;
	String password;
	/**
	 * Device number passed to mountISO. runCommand sets it to 2 or 0 from the system GUID check,
	 * and it also decides how many status bytes the poll inspects.
	 */
	byte deviceID;
	/**
	 * Set by validate when the certificate parameter probe succeeds. It widens the accepted
	 * argument count from 4 to 6 and makes runCommand write parameter 0x08.
	 */
	boolean isSSLSuppported = false;
	boolean isEnableSSL = false;
	boolean isSelfSigned = false;
	boolean isHttps = false;

	/**
	 * Resets every parsed field, then returns true only when the argument count fits the probed
	 * form and every check passes. Each failure prints its reason and returns false. It must run
	 * before runCommand reads the fields.
	 */
	boolean validate() {
		// Clearing these leaves an omitted username or password empty, which later skips its
		// validation and its parameter write.
		deviceID = 0x0;
		hostIP = "";
		path = "";
		username = "";
		password = "";
		MOut outWriter = MOut.getForCommand(this);

		try {
			IPMIOEMWebSettingCommand cmmoemwebsettingcommand = new IPMIOEMWebSettingCommand(null);
			cmmoemwebsettingcommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

			// Probe: a reply without an IPMIException means the device supports the certificate
			// options.
			cmmoemwebsettingcommand.checkVMParameter09((byte)0x09, "");
			isSSLSuppported = true;
		} catch (IPMIException e) {
			isSSLSuppported = false;

			// Completion code 0xD5 means the product key is not activated and ends validation. Any
			// other failure sets statusCode to 153, and validation goes on with the four-argument
			// form.
			if (e.getIPMIMessage() != null && e.getIPMIMessage().completionCode == (byte)0xD5) {
				outWriter.println("Please activate SFT-OOB-LIC node product key for this command");
				statusCode = 153;
				return false;
			} else {
				statusCode = 153;
			}
		}

		if (isSSLSuppported == true) {
			if (parameters == null || parameters.length < 2 || parameters.length > 6) {
				outWriter.println(
						"Usage: wsiso mount <IP> <path> [username] [password] [certificate] [self-signed]\n" +
								"IP: IP or domain name of share host\n" +
								"path: path to iso file\n" +
								"username: username of share host (optional)\n" +
								"password: password of share host (optional)\n" +
								"certificate: 0(Disable) or 1(Enable), verify the certificate on the server (optional)\n" +
								"self-signed: 0(Disable) or 1(Enable), accept the self-signed certificate (optional)\n" +
								" \n" +
								"Ex 1: mount linux.iso\n" +
								" wsiso mount 192.168.1.100 /iso/linux.iso\n" +
								"Ex 2: mount linux.iso with username and password\n" +
								" wsiso mount 192.168.1.100 /iso/linux.iso admin admin\n" +
								"Ex 3: mount linux.iso with certificate and self-signed\n" +
								" wsiso mount https://192.168.1.200 /iso/linux.iso 1 1\n" +
								"Ex 4: mount linux.iso with username, password, and certificate\n" +
								" wsiso mount https://192.168.1.200 /iso/linux.iso admin admin 1 0\n" +
								"\n" +
								"* Use one ISO file at a time. Make sure umount existing ISO before mount new ISO file\n" +
								"* This command is available for X9 and X10 platform with SFT-OOB-LIC node product key\n"
						);
				return false;
			}
		} else {
			if (parameters == null || parameters.length < 2 || parameters.length > 4) {
				outWriter.println(
						"Usage: wsiso mount <IP> <path> [username] [password]\n" +
								"IP: IP or domain name of share host\n" +
								"path: path to iso file\n" +
								"username: username of share host (optional)\n" +
								"password: password of share host (optional)\n" +
								" \n" +
								"Ex 1: mount linux.iso\n" +
								" wsiso mount 192.168.1.100 /iso/linux.iso\n" +
								"Ex 2: mount linux.iso with username and password\n" +
								" wsiso mount 192.168.1.100 /iso/linux.iso admin admin\n" +
								"\n" +
								"* Use one ISO file at a time. Make sure umount existing ISO before mount new ISO file\n" +
								"* This command is available for X9 and X10 platform with SFT-OOB-LIC node product key\n"
						);
				return false;
			}
		}

		hostIP = parameters[0];
		path = parameters[1];
		isEnableSSL = false;
		isSelfSigned = false;
		isHttps = false;

		// The third argument is the certificate flag if it is exactly 1, and otherwise the
		// username. So "h /iso/a.iso 1 1" enables the certificate and self-signed options with no
		// credentials, and a username of 1 cannot be given.
		if (parameters.length > 2) {
			if ("1".equalsIgnoreCase(parameters[2])) {
				isEnableSSL = true;
			} else {
				username = parameters[2];
			}
		}

		// The fourth argument is the self-signed flag if it is 1. Otherwise it becomes the
		// password only when the third argument was not the certificate flag, so in "h /iso/a.iso
		// 1 0" the 0 is dropped.
		if (parameters.length > 3) {
			if ("1".equalsIgnoreCase(parameters[3])) {
				isSelfSigned = true;
			} else if (isEnableSSL == false) {
				password = parameters[3];
			}
		}

		// In the six-argument form the fifth and sixth arguments are the certificate and
		// self-signed flags, and any value other than 1 leaves a flag unchanged. For example, "h
		// /p admin admin 1 0" gives certificate on and self-signed off.
		if (parameters.length > 4) {
			String enableSSL = parameters[4];

			if ("1".equalsIgnoreCase(enableSSL)) {
				isEnableSSL = true;
			}
		}

		if (parameters.length > 5) {
			String selfSigned = parameters[5];

			if ("1".equalsIgnoreCase(selfSigned)) {
				isSelfSigned = true;
			}
		}

		// Self-signed acceptance is allowed only together with certificate verification.
		if (isEnableSSL == false && isSelfSigned == true) {
			outWriter.println("Enabling self-signed certificates requires enabling the certificate.");
			return false;
		}

		if (validateHost(hostIP) == false) {
			outWriter.println("The special characters are not allowed ! ,; &\"<>\\=$#*!@~`%^");
			return false;
		}

		if (validateHTTPS(hostIP) == true) {
			isHttps = true;
		}

		if (isHttps == false && isEnableSSL == true) {
			outWriter.println("Enabling certificates only works with HTTPS file server.");
			return false;
		}

		if (validateImagePath(path) == false) {
			outWriter.println("The path does not meet the expected pattern. (It is not an iso file or contains \\:*?\"<>|)");
			return false;
		}

		// Empty credentials skip the check, since validateAccount needs at least one character.
		if (!"".equals(username) && validateAccount(username) == false) {
			outWriter.println("Username only accept a-z, A-Z, 0-9 and ^");
			return false;
		}

		if (!"".equals(password) && validateAccount(password) == false) {
			outWriter.println("Password only accept a-z, A-Z, 0-9 and ^");
			return false;
		}

		return true;
	}

	/**
	 * Performs the mount. Each failure prints a message and returns. A product-key code 0xD5 on
	 * the host write gives 153, and any other host-write failure is reported as an unsupported
	 * device, also 153. Failed path, credential or certificate writes give 149.
	 */
	@Override
	public void runCommand() throws Exception {
		if (checkIfSystemLockdown())
			return;

		if (checkIfSWProductKeyNotActivated())
			return;

		if (validate() == false) return;

		String msg = null;
		MOut outWriter = MOut.getForCommand(this);
		IPMIOEMWebSettingCommand cmmoemwebsettingcommand = new IPMIOEMWebSettingCommand(null);
		cmmoemwebsettingcommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		try {
			// Parameter 0x00 holds the host. This first write also acts as the support and license
			// check for the calls that follow.
			cmmoemwebsettingcommand.setVMParameter((byte)0x00, hostIP);
		} catch (IPMIException e) {
			if (e.getIPMIMessage() != null && e.getIPMIMessage().completionCode == (byte)0xD5) {
				outWriter.println("Please activate SFT-OOB-LIC node product key for this command");
				statusCode = 153;
				return;
			} else {
				outWriter.println("This device doesn't support WSISO commands");
				statusCode = 153;
				return;
			}
		}

		IPMIMessagingCommand ipmiMessagingCmm = new IPMIMessagingCommand(null);
		ipmiMessagingCmm.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		if (IPMIMessagingCommand.isATENGUID(ipmiMessagingCmm.getSystemGUID())) {
			deviceID = 0x2;
		} else {
			deviceID = 0x0;
		}

		try {
			cmmoemwebsettingcommand.setVMParameter((byte)0x01, path);
		} catch (IPMIException e) {
			statusCode = 149;
			outWriter.println("Set path failed");
			return;
		}

		// Username (0x02) and password (0x03) are written only when they were given.
		if (username != null && username.length() > 0) {
			try {
				cmmoemwebsettingcommand.setVMParameter((byte)0x02, username);
			} catch (IPMIException e) {
				statusCode = 149;
				outWriter.println("Set username failed");
				return;
			}
		}

		if (password != null && password.length() > 0) {
			try {
				cmmoemwebsettingcommand.setVMParameter((byte)0x03, password);
			} catch (IPMIException e) {
				statusCode = 149;
				outWriter.println("Set password failed");
				return;
			}
		}

		// Parameter 0x08 takes an enable byte and a self-signed byte: (1,1) verifies and accepts
		// self-signed certificates, (1,0) verifies only, and (0,0) turns verification off.
		if (isSSLSuppported == true) {
			if (isEnableSSL == true) {
				byte certificateVal = 0x0;

				if (isSelfSigned == true) {
					certificateVal = 0x1;
				}

				try {
					cmmoemwebsettingcommand.setVMParameter((byte)0x08, (byte)0x01, certificateVal);
				} catch (IPMIException e) {
					statusCode = 149;
					outWriter.println("Set ssl certificate failed");
					return;
				}
			} else {
				try {
					cmmoemwebsettingcommand.setVMParameter((byte)0x08, (byte)0x00, (byte)0x00);
				} catch (IPMIException e) {
					statusCode = 149;
					outWriter.println("Set ssl certificate failed");
					return;
				}
			}
		}

		try {
			cmmoemwebsettingcommand.mountISO(deviceID);
			outWriter.println("mounting ISO file ...");
			// mountData holds one status byte per device and is read fresh on each poll.
			byte mountData[] = null;
			boolean isMounted = false;

			// Poll the device status for up to 12 seconds
			for (int i = 0; i < 12; i++) {
				try {
					// An interrupt only cuts this wait short, and polling continues.
					Thread.sleep(1000);
				} catch (InterruptedException ignore) {
				}

				mountData = cmmoemwebsettingcommand.getVMDeviceStatus();

				// Status 0x04 marks a mounted ISO. deviceID 0 checks the first three bytes and
				// deviceID 2 the first two, and one 0x04 in those slots ends the poll early.
				if (deviceID == 0x00) {
					if (mountData[0] == (byte)0x04 || mountData[1] == (byte)0x04 || mountData[2] == (byte)0x04) {
						isMounted = true;
					}
				} else if (deviceID == 0x02) {
					if (mountData[0] == (byte)0x04 || mountData[1] == (byte)0x04) {
						isMounted = true;
					}
				}

				if (isMounted == true) {
					break;
				}
			}

			// After twelve polls without a 0x04, the share status explains the failure. Codes 1 to
			// 6 set statusCode to the same number, 0 prints "umounted" without changing
			// statusCode, and any other code or an IPMIException from this read leaves msg null.
			if (isMounted == false) {
				try {
					int smbReturnCode = cmmoemwebsettingcommand.getSMBStatus();

					switch (smbReturnCode) {
						case 0x00:
							msg = "umounted";
							break;
						case 0x01:
							msg = "in progress";
							statusCode = 1;
							break;
						case 0x02:
							msg = "success";
							statusCode = 2;
							break;
						case 0x03:
							msg = "connection failure";
							statusCode = 3;
							break;
						case 0x04:
							msg = "logon failure";
							statusCode = 4;
							break;
						case 0x05:
							msg = "iso not exist";
							statusCode = 5;
							break;
						case 0x06:
							msg = "vm internal error";
							statusCode = 6;
							break;
					}
				} catch (IPMIException e) {
				}
			}

			// A detected mount sets statusCode to 0. When msg is null, the generic failure text is
			// printed.
			if (isMounted == true) {
				statusCode = 0;
				outWriter.println("Mount ISO successfully");
			} else if (msg != null) {
				outWriter.println(msg);
			} else {
				outWriter.println("Mount ISO failed. Please check parameters");
			}
		} catch (IPMIException e) {
			// IPMI failures from the mount call or any status poll land here, with their
			// completion code as statusCode (149 when there was no reply).
			statusCode = e.getIPMIMessage() != null ? e.getIPMIMessage().completionCode : 149;
			outWriter.println("ISO mount failed, it may due to an ISO file already mounted.");
		}
	}

	public boolean validateHost(String input) {
		String reg1 = "^http(s?)\\:(\\/\\/|)[0-9a-zA-Z\\-\\.\\:]*";
		String reg2 = "[a-zA-Z0-9\\-\\.\\:]+";
		Pattern pattern = null;

		if (input.startsWith("http")) {
			pattern = Pattern.compile(reg1);
		} else {
			pattern = Pattern.compile(reg2);
		}

		Matcher matcher = pattern.matcher(input);

		boolean result = matcher.matches();

		return result;
	}

	public boolean validateHTTPS(String input) {
		String reg1 = "^https://[^:]+.*$";
		Pattern pattern = Pattern.compile(reg1);
		Matcher matcher = pattern.matcher(input);
		boolean result = matcher.matches();

		return result;
	}

	/**
	 * The path must start with / or \, use only letters, digits, @ ^ . - _ / and \, and end in
	 * .iso in any letter case. It is then rejected if two separators sit side by side. So
	 * "/iso/linux.iso" passes, while "//iso/linux.iso" and "/iso/linux.img" fail.
	 */
	public boolean validateImagePath(String input) {
		String reg1 = "^(\\/|\\\\)[a-zA-Z0-9@\\^\\.\\-\\_\\/\\\\]*\\.(i|I)(s|S)(o|O)";
		String reg2 = "[\\/\\\\]{2}";
		Pattern pattern1 = Pattern.compile(reg1);
		Pattern pattern2 = Pattern.compile(reg2);
		boolean result1 = pattern1.matcher(input).matches();

		if (result1 == false) {
			return false;
		}

		// Reject doubled path separators
		boolean result2 = pattern2.matcher(input).find();

		return !result2;
	}


	/**
	 * Requires one or more letters, digits or ^. matches() covers the whole string, so "admin"
	 * passes while "ad min" and "" fail.
	 */
	public boolean validateAccount(String input) {
		String reg1 = "[a-zA-Z0-9^]+";
		Pattern pattern = Pattern.compile(reg1);
		Matcher matcher = pattern.matcher(input);

		boolean result = matcher.matches();

		return result;
	}

	/**
	 * Same rule as validateAccount: one or more letters, digits or ^ across the whole string.
	 */
	public boolean validateCertificate(String input) {
		String reg1 = "[a-zA-Z0-9^]+";
		Pattern pattern = Pattern.compile(reg1);
		Matcher matcher = pattern.matcher(input);

		boolean result = matcher.matches();

		return result;
	}

}
