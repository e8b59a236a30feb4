/*
 * Command-line entry point that reads connection details and one command, checks them, and runs
 * the command against an IPMIInterfaceConfig. Details come either positionally (IP, username,
 * password, then command words) or in file mode from -filemode, -i and -c, with the credentials
 * loaded from a properties file. Before parsing, settings from the tool's properties file in the
 * working directory set the global debug, OEM RAKP and cipher suite values. The parsed Command
 * then gets the config and the parser and runs. The constructor must run before usage or ver,
 * because it fills softwareInfo, and the value execute returns becomes the exit status.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ConfigAccessor;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.MessageCenter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class SuperBladeTool {
	public static String version = "2.28.0";
	public static String buildNo = "240419";
	public static String companyName = "Example Systems Co.";
	public static String softwareName = "SMCIPMITool";
	/**
	 * Stays null until an instance is built, so usage and ver print null if they are called before
	 * the constructor has run.
	 */
	public static String softwareInfo;
	public static final boolean DEBUG = false;

	/**
	 * Builds the banner as name plus version suffix plus trailer; the build flags are checked in
	 * order and only the first true one applies. The last branch also rewrites the static
	 * softwareName, which changes the properties file name that setMiscOption, setSMCRAKP and
	 * setCipherSuite read later.
	 */
	public SuperBladeTool() {
		String internal = "";
		String compuware = "";
		String appName = "SMC IPMI Tool";
		// Default suffix, built from the static fields in the form " V<version>(Build <buildNo>)".
		internal = " V" + version + "(Build " + buildNo + ")";
		compuware = " - " + companyName;

		if (GlobalDefine.INTERNAL_VERSION) {
			internal = " V" + version + "(Build " + buildNo + "_Production)";
		}
		else if (GlobalDefine.SCC_CHECKING_TOOL) {
			appName = "SCC Checking Tool";
			internal = " V" + "1.0.1" + "(Build " + buildNo + ")";
		}
		else if (GlobalDefine.COMPUWARE_PROJECT) {
			softwareName = "CPWIPMITool";
			companyName = "Sample Hardware Co.";
			appName = "CPW IPMI Tool";
			compuware = System.lineSeparator() + "Copyright (C) 2004-2024 Sample" + System.lineSeparator() + "Hardware Co. All rights reserved.";
		}
		
		softwareInfo = appName + internal + compuware;
	}

	public static void main(String[] args) {
		// Clears the illegal-access logger before anything else, so the reflective access in
		// addDir is not reported; any failure inside is swallowed.
		disableAccessWarnings();
		SuperBladeTool cmd = new SuperBladeTool();
		System.exit(cmd.execute(args));
	}

	public int execute(String[] args) {
		setMiscOption();
		try {
			// Adds the working directory to the native library search path; a failure is only
			// printed and the run goes on.
			addDir(".");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Parser parser;

		parser = new Parser();

		String username = null;
		String password = null;
		String ip = null;
		String[] smtCommand = null;
		String sCommand = null;
		boolean isFileMode = false;

		// -filemode may appear anywhere in args and is matched case-insensitively; the next
		// argument names the credentials file, and a trailing -filemode with no file name prints
		// usage and returns 182.
		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if ("-filemode".equalsIgnoreCase(args[i])) {
					if (i == args.length - 1) {
						this.standardCLIUsage();
						return 182;
					}
					String filename = args[i + 1];
					if(filename != null) {
						File file = new File(filename.trim());
						if (!file.exists()) {
							MOut.getDefault().println("File not found !");
							return 182;
						}
						// In file mode the credentials come only from this file.
						UserInfo info = setSecret(file);
						username = info.getUsername();
						password = info.getPassword();
					}
					isFileMode = true;
				}
			}
		}

		if (isFileMode) {
			ip = "";
			// Stops at length - 1 so that args[i + 1] is always in range; a later -i or -c
			// overrides an earlier one. The command string is split on whitespace, so "ipmi power
			// status" becomes three words.
			for (int i = 0; i < args.length - 1; i++) {
				if ("-i".equals(args[i].trim())) {
					ip = args[i + 1].trim();
				}
				else if ("-c".equals(args[i].trim())) {
					sCommand = args[i + 1].trim();
					smtCommand = sCommand.split("\\s+");
				}
			}
			if ("".equals(ip)) {
				MOut.getDefault().println("IP not found");
				this.standardCLIUsage();
				return 182;
			}
			// Catches a flag taken as the IP value; for example "-i -c ..." leaves ip as "-c".
			if ("-c".equals(ip) || "-f".equals(ip)) {
				MOut.getDefault().println("Please fill IP");
				this.standardCLIUsage();
				return 182;
			}
			if (username == null || password == null || "".equals(username) || "".equals(password)) {
				MOut.getDefault().println("Please use -f < file> to set up username/password");
				this.standardCLIUsage();
				return 182;
			}
			if (sCommand == null || "".equals(sCommand)) {
				MOut.getDefault().println("Command can't be empty");
				this.standardCLIUsage();
				return 182;
			}
			if ("-i".equals(sCommand) || "-f".equals(sCommand)) {
				MOut.getDefault().println("Command can't be empty");
				this.standardCLIUsage();
				return 182;
			}
		}
		else {
			// Positional mode needs at least the IP, username and password; everything after the
			// third argument becomes the command words, which may be an empty array.
			if (args.length < 3) {
				this.usage();
				return 182;
			}

			ip = args[0];
			username = args[1];
			password = args[2];

			smtCommand = new String[args.length - 3];
			System.arraycopy(args, 3, smtCommand, 0, smtCommand.length);
		}

		// A dotted IPv4 shape is kept as it is, then IPv6 is tried; anything else is resolved as a
		// host name to its address, and a failed lookup returns 181.
		if (!validateIP(ip)) {
			if (!validateIPv6(ip)) {
				try {
					ip = InetAddress.getByName(ip).getHostAddress();
				}
				catch (UnknownHostException e) {
					MOut.getDefault().println("IP or Domain name error !");
					return 181;
				}
			}
		}

		// Lengths are checked only after the host is resolved, so a bad host name reports 181
		// before an over-long username is noticed.
		if (username.length() > UserAccountHelper.USERNANE_LENGTH_MAX) {
			MOut.getDefault().println("Username cannot more than " + UserAccountHelper.USERNANE_LENGTH_MAX + " characters");
			return 182;
		}
		if (password.length() > UserAccountHelper.PASSWORD_LENGTH_MAX) {
			MOut.getDefault().println("Password cannot more than " + UserAccountHelper.PASSWORD_LENGTH_MAX + " characters");
			return 182;
		}

		Command command;
		// Removes every observer registered on the MessageCenter singleton before the new config
		// and command are set up.
		MessageCenter.getInstance().deleteObservers();
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();

		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);
		// setSMCRAKP may change the global OEM RAKP flag from a per-IP file, and setCipherSuite
		// changes the config only when the property parses as an integer.
		this.setSMCRAKP(ip, config); // OEM RAKP
		setCipherSuite(config);

		try {
			// An incomplete command counts as success and returns 0, while a null result returns
			// 180.
			command = parser.parse(parser.argumentRoot, smtCommand);
		}
		catch (CommandIncompleteException e1) {
			return 0;
		}

		if (command == null) {
			return 180;
		}

		command.setConfig(config);
		command.setOriginalParser(parser);
		try {
			// Exceptions from the command are only printed, so the returned value is whatever
			// status the command had set by that point.
			command.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return command.getStatusCode();
	}

	public static void usage() {
		MOut.getDefault().println("");
		MOut.getDefault().println(softwareInfo);
		MOut.getDefault().println("Usage:");
		MOut.getDefault().println("      " + softwareName + " <IP> <username> <password> [commands ... ]");
	}

	public static void ver() {
		MOut.getDefault().println(softwareInfo);
	}

	public static boolean validateIP(String ip) {
		Pattern pattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
		if (pattern.matcher(ip).matches())
			return true;
		else
			return false;
	}

	/**
	 * Accepts at most one "::" and rejects a single leading or trailing colon. It then checks up
	 * to eight pieces, each an empty gap, a hex group of up to four digits, or a dotted IPv4 tail
	 * that counts as two groups. Without "::" the groups must add up to eight.
	 */
	public static boolean validateIPv6(String ipv6) {
		boolean doubleColon = false;
		boolean ret = true;
		int colonAt = ipv6.indexOf("::");
		if(colonAt > -1) {
			doubleColon = true;
		}
		if(doubleColon && (ipv6.indexOf("::") != ipv6.lastIndexOf("::"))) {
			return false;
		}
		if((ipv6.startsWith(":") && !ipv6.startsWith("::")) ||
			(ipv6.endsWith(":") && !ipv6.endsWith("::"))) {
			return false;
		}
		// split drops trailing empty strings, so "1::" gives ["1"] and an empty piece is added
		// back. "::1" gives ["", "", "1"], and one leading empty string is removed so the gap
		// counts once.
		Object[] hexPiece = ipv6.split(":");
		if(doubleColon) {
			List<String> list = new ArrayList<String>(Arrays.asList((String[])hexPiece));			
			if(ipv6.endsWith("::")) {
				list.add("");
			}			
			else if(ipv6.startsWith("::")) {
				if(!list.isEmpty()) {
					list.remove(0);
				}				
			}
			hexPiece = list.toArray();
		}
		if(hexPiece.length > 8) {
			return false;
		}
		int count = 0;
		int emptyCount = 0;
		for(int i=0; i< hexPiece.length; i++) {
			String oneHex = (String)hexPiece[i];
			// An empty piece stands for the "::" gap; a second empty piece in a row is rejected,
			// and each valid group resets the counter.
			if(oneHex.length() == 0) {
				emptyCount++;
				if(emptyCount > 1) {
					return false;
				}
			}
			else if(oneHex.indexOf(".") > -1) {
				if(!ipv6.endsWith(oneHex)) {
					ret = false;
					break;
				}
				else if((i<=hexPiece.length -1) && (i <= 6)) {
					if(validateIP(oneHex)) {
						count += 2;
						emptyCount = 0;
						continue;
					}
					else {
						ret = false;
						break;
					}
				}
				else {
					ret = false;
					break;
				}
			}
			else if (oneHex.length() > 4) {
				ret = false;
				break;
			}
			else {
				try {
					// Integer.valueOf accepts a sign, so "-1" parses to -1 and is rejected by the
					// range check; non-hex text throws and fails.
					int value = Integer.valueOf(oneHex, 16);
					if((value < 0) || (value > 0xffff)) {
						ret = false;
						break;
					}
					emptyCount = 0;
				}
				catch (NumberFormatException ex) {
					ret = false;
					break;
				}
			}
			count++;
		}
		// For example, "1:2:3:4:5:6:7" has seven groups and no "::", so it fails.
		if((count < 8) && !doubleColon) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Uses reflection to append a directory to ClassLoader's private static usr_paths array by
	 * replacing it with a copy one entry longer. An equal existing entry leaves the array
	 * unchanged, and reflection failures are rethrown as IOException.
	 */
	public static void addDir(String s) throws IOException {
		try {
			Field field = ClassLoader.class.getDeclaredField("usr_paths");
			field.setAccessible(true);
			String[] paths = (String[]) field.get(null);
			for (int i = 0; i < paths.length; i++) {
				if (s.equals(paths[i])) {
					return;
				}
			}
			String[] tmp = new String[paths.length + 1];
			System.arraycopy(paths, 0, tmp, 0, paths.length);
			tmp[paths.length] = s;
			field.set(null, tmp);
		}
		catch (IllegalAccessException e) {
			throw new IOException("Failed to get permissions to set library path");
		}
		catch (NoSuchFieldException e) {
			throw new IOException("Failed to get field handle to set library path");
		}
	}

	/**
	 * A missing or non-numeric debug_level throws NumberFormatException from parseInt and leaves
	 * the level at 0; debug_trace and oem_rakp can only switch their flags on here.
	 */
	public static void setMiscOption() {
		ConfigAccessor config = new ConfigAccessor(".", softwareName + ".properties");
		int dl = 0;
		try {
			dl = Integer.parseInt(config.getProperty("debug_level"));
		}
		catch (NumberFormatException ex) {
		}
		GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL = dl;

		if ("on".equals(config.getProperty("debug_trace")))
			GlobalDefine.DEBUG_TRACE = true;

		if ("on".equals(config.getProperty("oem_rakp")))
			GlobalDefine.OEM_RAKP_FLAG = true;
	}

	// OEM RAKP
	public static void setSMCRAKP(String ip, IPMIInterfaceConfig config) {
		// When oem_rakp is "on", the flag already set by setMiscOption stays. Otherwise
		// smcrakp.properties is looked up with the IP as the key, and the flag is set only when
		// that value is "on", else cleared.
		ConfigAccessor config1 = new ConfigAccessor(".", softwareName + ".properties");
		String isOEMSetup = config1.getProperty("oem_rakp");

		// OEM RAKP force setting in config file
		if ("on".equals(isOEMSetup)) {
			return;
		}
		else {
			ConfigAccessor config2 = new ConfigAccessor(".", "smcrakp.properties");
			String oemIP = config2.getProperty(ip);

			if ("on".equals(oemIP)) {
				GlobalDefine.OEM_RAKP_FLAG = true;
			}
			else {
				GlobalDefine.OEM_RAKP_FLAG = false;
			}
		}
	}

	public static void setCipherSuite(IPMIInterfaceConfig config) {
		ConfigAccessor configAccessor = new ConfigAccessor(".", softwareName + ".properties");
		try {
			// A missing or non-numeric cipher_suite throws and leaves the config unchanged; values
			// above 127 wrap in the byte cast, so 200 becomes -56 with the same low eight bits.
			int cypher = Integer.parseInt(configAccessor.getProperty("cipher_suite"));
			config.setCipherSuiteID((byte) cypher);
		}
		catch (NumberFormatException ex) {
		}
	}

	public static UserInfo setSecret(File file) {
		// Loads the file as properties from its own directory; the absolute path makes sure a bare
		// file name still has a parent. If reading throws, a message is printed and null is
		// returned.
		ConfigAccessor config = new ConfigAccessor(file.getAbsoluteFile().getParent(), file.getName());
		String username ;
		String password ;
		try {
			username = config.getProperty("username");
			password = config.getProperty("password");
			UserInfo info = new UserInfo();
			info.setUsername(username);
			info.setPassword(password);
			return info;
		}catch(Exception e) {
			MOut.getDefault().println("Username or password not found in "+ file.getName());
			return null;
		}
		
	}

	public static void disableAccessWarnings() {
		try {
			// Uses sun.misc.Unsafe to write null into the static logger field of the JDK's
			// IllegalAccessLogger; on runtimes without these classes or members the exception is
			// ignored and nothing changes.
			Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
			Field field = unsafeClass.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			Object unsafe = field.get(null);
			Method putObjectVolatile = unsafeClass.getDeclaredMethod("putObjectVolatile", Object.class, long.class,
					Object.class);
			Method staticFieldOffset = unsafeClass.getDeclaredMethod("staticFieldOffset", Field.class);
			Class<?> loggerClass = Class.forName("jdk.internal.module.IllegalAccessLogger");
			Field loggerField = loggerClass.getDeclaredField("logger");
			Long offset = (Long) staticFieldOffset.invoke(unsafe, loggerField);
			putObjectVolatile.invoke(unsafe, loggerClass, offset, null);
		}
		catch (Exception ignored) {
		}
	}

	/**
	 * Prints the file-mode help; the sample file shows the username= and password= keys that
	 * setSecret reads.
	 */
	public void standardCLIUsage() {
		MOut.getDefault().println("Usage:");

		MOut.getDefault().println(softwareName + " -filemode < file> -i <ip> -f  -c <\"commands ...\">");

		MOut.getDefault().println(String.format("%-20s %-8s", " -c <command>", "Operation command, ex: -c \"ipmi power status\""));

		MOut.getDefault().println(String.format("%-20s %-8s", " -i <ip>", "BMC IP"));

		MOut.getDefault().println(String.format("%-20s %-8s", " -filemode < file>", "Read username and password from file"));

		MOut.getDefault().println(String.format("%-20s %-8s", "", "ex: file.txt"));

		MOut.getDefault().println(String.format("%-20s %-8s", "", "--------------"));

		MOut.getDefault().println(String.format("%-20s %-8s", "", "username=ADMIN"));

		MOut.getDefault().println(String.format("%-20s %-8s", "", "password=ADMIN"));
	}

}
