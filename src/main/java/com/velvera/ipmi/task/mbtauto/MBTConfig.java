/*
 * Reads a properties-style configuration file and decides how the IPMI account list is built for
 * each target machine. load fills the public settings, parses the semicolon-separated default
 * accounts, and chooses between one fixed account list and per-machine passwords. In per-machine
 * mode, loadMappingTable must then fill the IP-to-MAC table, and the MAC-to-password table when
 * passwords come from a file, before setIPMIAccount is called. setIPMIAccount finds the MAC for an
 * IP, gets its password from the file table or an HTTP service, and rebuilds ipmiAccounts from it.
 */
package com.velvera.ipmi.task.mbtauto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.stream.Stream;

public class MBTConfig {
	public String ecoPath;
	public String macMappingFile;
	public String productKeyServer;
	public String productKeyUsername;
	public String productKeyPassword;
	public String productKeyId;
	private String pwdMappingFile;
	private String pwd3rdServer;
	
	/**
	 * ipmiDefaultAccounts holds the accounts parsed from the ipmiAccount setting, while
	 * ipmiAccounts is the working list that setIPMIAccount rebuilds for each machine.
	 */
	public ArrayList<IPMIAccount> ipmiDefaultAccounts = new ArrayList<IPMIAccount>();
	public ArrayList<IPMIAccount> ipmiAccounts = new ArrayList<IPMIAccount>();
	
	private final String PASSWORD_TOKEN_NAME = "DefPasswd";
	private final String PASSWORD_QUERY_URL = "https://passwords.example:33330/prnstd006/IpmiMacVerif.svc/IpmiMacInfo/TrgtMac=";
	private final String REQUEST_SUCCESS = "The request has been successfully processed.";
	private String pwdServerURL;
	/**
	 * isUniquePassword is set when a MAC file is configured; isUniquePasswordFromFile is set only
	 * when, in addition, no password server is given but a password file is.
	 */
	private boolean isUniquePassword = false;
	private boolean isUniquePasswordFromFile = false;
	private Map<String, String> macTableMap = new HashMap<String, String>();
	private Map<String, String> pwdTableMap = new HashMap<String, String>();
	
	public static final int MAPPING_TABLE_MAC = 0;
	
	public static final int MAPPING_TABLE_PWD = 1;
	
	public MBTConfig() {
	}
	
	/**
	 * Defaults are parsed after the password source is chosen, and the existence checks run last,
	 * so every field is assigned before a missing MAC file, password file or ecoPath directory
	 * throws. With macFile empty, ipmiAccounts becomes a copy of the defaults; with macFile set,
	 * it stays empty until setIPMIAccount runs.
	 */
	public void load(String path) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		String configText = "";
		String line;
		try {
			while( (line=reader.readLine())!=null ) {
				configText += line + "\n";
			}
		} finally {
			reader.close();
		}
		// Because every backslash was doubled, an escape such as \t in the file is read as a
		// backslash and a t, not a tab, and a trailing backslash no longer joins lines.
		Properties p = new Properties();
		// Backslashes in paths must survive Properties escaping
		StringReader sr = new StringReader(configText.replace("\\", "\\\\"));
		p.load(sr);
		sr.close();
		ecoPath = p.getProperty("ecoPath");
		macMappingFile = p.getProperty("macFile");
		productKeyServer = p.getProperty("productKeyServer");
		productKeyUsername = p.getProperty("productKeyUsername");
		productKeyPassword = p.getProperty("productKeyPassword");
		productKeyId = p.getProperty("productKeyId");
		pwdMappingFile = p.getProperty("uniquePasswordFile");
		pwd3rdServer = p.getProperty("uniquePasswordServer");
		String ipmiAccountCMD = p.getProperty("ipmiAccount");
		if (macMappingFile == null || macMappingFile.isEmpty()) {
			isUniquePassword = false;
			loadDefaultPassword(ipmiAccountCMD, true);
		} else {
			isUniquePassword = true;
			checkPasswordSource();
			loadDefaultPassword(ipmiAccountCMD, false);
		}
		
		// Check the password file is exist or not
		if (isUniquePassword) {
			if (!checkFileExists(macMappingFile)) {
				throw new Exception(macMappingFile + " is not exist !");
			}
		}
		if (isUniquePasswordFromFile) {
			if (!checkFileExists(pwdMappingFile)) {
				throw new Exception(pwdMappingFile + " is not exist !");
			}
		}
		if (!new File(ecoPath).isDirectory()) {
			throw new Exception(ecoPath + " is not exist !");
		}
	}
	
	public boolean applyUniquePassword() {
		return isUniquePassword;
	}
	
	/**
	 * Returns false and leaves ipmiAccounts unchanged when the IP has no MAC entry, the service
	 * reply lacks the success text, the password is empty, or an IOException occurs, for example a
	 * non-200 reply from queryXML.
	 */
	public boolean setIPMIAccount(String ip) {
		// Query the MAC from the table by IP
		String mac = null;
		try {
			mac = macTableMap.get(ip);
			if (mac == null) {
				System.out.println("[WARNING]: Cannot find the MAC which IP is " + ip);
				return false;
			}
			// Query the corresponding password 
			String pwd = null;
			// Query the password from a file
			if (isUniquePasswordFromFile) {
				// The scan compares case-insensitively, so a MAC written as AA:BB in the password
				// file matches aa:bb from the IP table.
				for (String key : pwdTableMap.keySet()) {
					if (mac.equalsIgnoreCase(key)) {
						pwd = pwdTableMap.get(key);
						break;
					}
				}
			// Query the password from web service
			} else {
				String xml = queryXML(mac);
				if (xml == null || !xml.contains(REQUEST_SUCCESS)) {
					System.out.println("[ERROR]: The XML is invalid. XML: " + xml + ", MAC: " + mac);
					return false;
				}
				pwd = getTokenValue(xml, PASSWORD_TOKEN_NAME);
			}
			if (pwd == null || pwd.isEmpty()) {
				System.out.println("[ERROR]: The password is invalid. Password: " + pwd + ", MAC: " + mac);
				System.out.println("IP: " + ip);
				// Only the MAC keys of the password table are printed, with the values masked.
				if (pwdTableMap != null && pwdTableMap.size() >0) {
					pwdTableMap.forEach((k,v)->{
						System.out.println(k + ",********");
					});
				}
				else if (pwdTableMap == null) {
					System.out.println("pwdTableMap == null");
				}
				else {
					System.out.println("pwdTableMap size: " + pwdTableMap.size());
				}
				return false;
			}
			setIPMIPassword(pwd);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Must run after load, because the flags set there decide which tables are read; returns false
	 * when a configured file is missing or unreadable, and a table may already have been cleared
	 * by then.
	 */
	public boolean loadMappingTable() {
		try {
			if (isUniquePassword) {
				loadMappingTable(MAPPING_TABLE_MAC);
			}
			if (isUniquePasswordFromFile) {
				loadMappingTable(MAPPING_TABLE_PWD);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Each ';'-separated entry is split at its first '/', so "ADMIN/pass;root/a/b" gives ADMIN
	 * with pass and root with a/b, and both parts are trimmed.
	 */
	private void loadDefaultPassword(String passwords, boolean setDefaultPassword) {
		StringTokenizer st = new StringTokenizer(passwords, ";");
		while (st.hasMoreTokens()) {
			String account = st.nextToken();
			String username = account.substring(0, account.indexOf("/"));
			String password = account.substring(account.indexOf("/")+1, account.length());
			IPMIAccount ipmiAccount = new IPMIAccount(username.trim(), password.trim());
			ipmiDefaultAccounts.add(ipmiAccount);
		}
		if (setDefaultPassword) {
			ipmiAccounts.addAll(ipmiDefaultAccounts);
		}
	}
	
	/**
	 * MAPPING_TABLE_MAC: lines of "IP=<ip>,mac=<mac>", stored as IP : MAC
	 * MAPPING_TABLE_PWD: lines of "mac=<mac>,PWD=<pwd>", stored as MAC : Pwd
	 * @throws IOException 
	 */
	private void loadMappingTable(int type) throws IOException {
		final String path;
		final String keyPrefix;
		final String valuePrefix;
		final Map<String, String> tableMap;

		if (type == MAPPING_TABLE_MAC) {
			path = macMappingFile;
			tableMap = macTableMap;
			keyPrefix = "IP=";
			valuePrefix = "mac=";
		} else if (type == MAPPING_TABLE_PWD) {
			path = pwdMappingFile;
			tableMap = pwdTableMap;
			keyPrefix = "mac=";
			valuePrefix = "PWD=";
		} else {
			throw new IOException("[ERROR]: Not related mapping table: " + type + "\n");
		}
			
		// Check config path
		if (path == null) {
			throw new IOException("[ERROR]: Not config the path of file.\n");
		}
		File file = new File(path);
		if (!file.exists()) {
			throw new IOException("[ERROR]: The following file does not exist.\n" + path  + "\n");
		}
		// Clear all of data
		tableMap.clear();
		try (Stream<String> lines = Files.lines(Paths.get(path))) {
			lines.forEach(line -> {
				String[] table = line.split(",");
				if (table.length > 1) {
					String key = table[0].substring(keyPrefix.length());
					String value = table[1].substring(valuePrefix.length()).trim();
					tableMap.put(key, value);
				}
			});
		}
	}
	
	/**
	 * A configured password server takes precedence over a password file, and with neither set the
	 * built-in query URL is used; pwdServerURL stays unset when the file is chosen.
	 */
	private void checkPasswordSource() {
		isUniquePasswordFromFile = false;
		if (pwd3rdServer != null && !pwd3rdServer.isEmpty()) {
			pwdServerURL = pwd3rdServer;
		} else if (pwdMappingFile != null && !pwdMappingFile.isEmpty()) {
			isUniquePasswordFromFile = true;
		} else {
			pwdServerURL = PASSWORD_QUERY_URL;
		}
	}
	
	/**
	 * The MAC is appended directly to the service URL. Reply lines are joined without separators,
	 * and any status other than 200 throws an IOException.
	 */
	private String queryXML(String id) throws IOException {
		URL obj = new URL(pwdServerURL+id);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		con.setRequestMethod("GET");
		con.setRequestProperty("User-Agent", "Mozilla/5.0");
		int responseCode = con.getResponseCode();
		if (responseCode != 200) {
			throw new IOException("[ERROR]: Connection failed, response code: " + responseCode  + "\n");
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		try {
			String inputLine;
			StringBuilder response = new StringBuilder();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			return response.toString();
		} finally {
			in.close();
		}
	}
	
	/**
	 * Returns the text between the last start tag and the last end tag. For
	 * "<DefPasswd>abc</DefPasswd>", i = 0 + 11 = 11 and j = 14, giving "abc". With no start tag,
	 * lastIndexOf gives -1, so i = 10; that is below the tag length of 11, so the method returns
	 * null, as it also does when the end tag comes before i.
	 */
	private String getTokenValue(String inputString, String tokenName) {
		String start_tag = "<" + tokenName + ">";
		String end_tag = "</" + tokenName + ">";
		int i = inputString.lastIndexOf(start_tag) + start_tag.length();
		int j = inputString.lastIndexOf(end_tag);
		if (i < start_tag.length() || j < i) {
			return null;
		}
		return inputString.substring(i, j);
	}
	
	private boolean checkFileExists(String path) {
		if (new File(path).exists())
			return true;
		return false;
	}
	
	/**
	 * The machine's password is placed first under the default user name, followed by the
	 * configured default accounts.
	 */
	private void setIPMIPassword(String password) {
		ipmiAccounts.clear();
		ipmiAccounts.add(new IPMIAccount(IPMIAccount.DEFAULT_USERNAME, password));
		ipmiAccounts.addAll(ipmiDefaultAccounts);
	}
	
	/**
	 * Prints the working accounts, not the defaults, so in per-machine mode the list shows empty
	 * before setIPMIAccount runs.
	 */
	public String toString() {
		String text = "";
		text += "ecoPath             = " + ecoPath + "\n";
		text += "macFile             = " + macMappingFile + "\n";
		text += "productKeyServer    = " + productKeyServer + "\n";
		text += "productKeyUsername  = " + productKeyUsername + "\n";
		text += "productKeyPassword  = " + productKeyPassword + "\n";
		text += "ipmiAccount         = " + ipmiAccounts.toString() + "\n";
		return text;
	}
	
	public static void main(String[] args) throws Exception {
		String path = "c:\\mbt.ini";
		MBTConfig c = new MBTConfig();
		c.load(path);
		System.out.println(c.toString());
	}
	
	/**
	 * An inner non-static class, so each instance needs an enclosing MBTConfig; toString gives
	 * "user/password " with a trailing space.
	 */
	public class IPMIAccount {
		static final String DEFAULT_USERNAME = "ADMIN";
		String username;
		String password;
		public IPMIAccount(String username, String password) {
			this.username = username;
			this.password = password;
		}
		public String toString() {
			return username + "/" + password + " ";
		}
		public String getUsername() {
			return username;
		}
		public String getPassword() {
			return password;
		}
	}
}
