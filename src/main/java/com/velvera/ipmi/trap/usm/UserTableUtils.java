/*
 * Keeps a table of user credentials in a comma-separated text file and reads it back. The writers
 * build a header line starting with "#", then one record per user: number, name, authentication
 * protocol, encrypted password, privacy protocol and encrypted privacy password. The whole text
 * then replaces the file in one write. The reader skips "#" lines, ignores the number field and
 * decrypts both passwords, so a file written here reads back into UserTable objects. Each password
 * is AES-CBC encrypted with a key made from the user name and the protocol on the same record, so
 * changing either one makes the stored value decrypt to something else.
 */
package com.velvera.ipmi.trap.usm;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.algo.AES_CBC_128;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

public class UserTableUtils {
	/**
	 * Joined with "/", these titles form the header line; there are six of them, matching the
	 * field count the reader requires.
	 */
	public final static String[] FIELD_NAMES = {"No.", "Username", "Authetication Model", 
		"Password", "Privacy Protocol", "Privacy Password"};
	public final static String DEFAULT_FILE_NAME = "snmpUserTable.properties";
	/**
	 * The default file sits in the process working directory.
	 */
	public final static String DEFAULT_FILE_PATH = System.getProperty("user.dir") 
			+ System.getProperty("file.separator") 
			+ DEFAULT_FILE_NAME;
    public final static int USER_MAX_COUNT = 10;
	/**
	 * Length in bytes of both the AES key and the IV, and the block size that passwords are padded
	 * to.
	 */
	public final static int KEY_MAX_LENGTH = 16;
	private final static String PROPERTIES_FILE_HEADER = "#";
	private final static String PROPERTIES_FILE_SLASH = "/";
	private final static String PROPERTIES_FILE_COMMA = ",";
	private final static String PROPERTIES_LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * Returns an empty list when the path is null or the file is missing. An I/O failure is
	 * printed and rethrown unchecked. Lines are split on commas, so no field may contain one.
	 */
	public static List<UserTable> readPropertyFile(String propertiesPath) {
		List<UserTable> users = new ArrayList<UserTable>();
		BufferedReader reader = null;
		
		if(propertiesPath != null) {
			File f = new File(propertiesPath);
			if(f.exists()) {
				try {
					reader = new BufferedReader(new FileReader(f));
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						// The header written by generateFileHeader starts with "#", so it is
						// skipped here.
						if(line.startsWith("#")) continue;
						String[] params = line.split(",");
						// reading stops at the first line that is not a six-field record
						if(params == null || params.length != 6) break;
						// Field 0, the row number, is not kept; the list writer renumbers rows
						// from 1.
						String username = params[1];
						String authProtocol = params[2];
						String authPassword = params[3];
						String privProtocol = params[4];
						String privPassword = params[5];
						
						UserTable user = new UserTable();
						user.setName(username);
						user.setAuthProtocol(new AuthProtocol(authProtocol));
						// The auth password is keyed with the auth protocol and the privacy
						// password with the privacy protocol, matching how generetFilePayload
						// encrypted them.
						user.setAuthPassword(decryptPassword(authPassword, username, authProtocol));
						user.setPrivProtocol(new PrivProtocol(privProtocol));
						user.setPrivPassword(decryptPassword(privPassword, username, privProtocol));
						users.add(user);
					}
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				} finally {
					// A failure to close is swallowed so it cannot replace the result or the
					// exception already in flight.
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (IOException e) {}
				}
			}
		}
		return users;
	}
	
	/**
	 * Cells go through String.valueOf, so an empty cell is written as the text "null"; column 0 is
	 * written unchanged as the number.
	 */
	public static void writePropertyFile(TableModel model, String propertiesPath) {
		String text = generateFileInput(model);
		writeFile(text, propertiesPath);
	}
	
	public static void writePropertyFile(UserTable user, String propertiesPath) {
		// Adds one user by reading the whole file, appending to the end and rewriting everything,
		// which renumbers records 1 to n.
		List<UserTable> items = UserTableUtils.readPropertyFile(propertiesPath);
		items.add(user);
		String text = generateFileInput(items);
		writeFile(text, propertiesPath);
	}
	
	public static void writePropertyFile(List<UserTable> users, String propertiesPath) {
		String text = generateFileInput(users);
		writeFile(text, propertiesPath);
	}
	
	private static void writeFile(String text, String propertiesPath) {
		Path target = Paths.get(propertiesPath);
		byte[] bytes = text.getBytes();
        try {
            // Creates the file or truncates it, so earlier content is replaced; the text uses the
            // platform default charset.
            Files.write(target, bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
	}
	
	private static String generateFileInput(TableModel model) {
		StringBuffer sb = new StringBuffer();
		sb.append(generateFileHeader());
		for(int i=0; i<model.getRowCount(); i++) {
			generetFilePayload(sb, 
					String.valueOf(model.getValueAt(i, 0)),
					String.valueOf(model.getValueAt(i, 1)),
					String.valueOf(model.getValueAt(i, 2)),
					String.valueOf(model.getValueAt(i, 3)),
					String.valueOf(model.getValueAt(i, 4)),
					String.valueOf(model.getValueAt(i, 5)));
		}
		return sb.toString();
	}
	
	private static String generateFileInput(List<UserTable> users) {
		StringBuffer sb = new StringBuffer();
		sb.append(generateFileHeader());
		for(int i=0; i<users.size(); i++) {
			UserTable user = users.get(i);
			generetFilePayload(sb, 
					String.valueOf(i+1),
					user.getName(),
					user.getAuthProtocol().getProtocol(),
					user.getAuthPassword(),
					user.getPrivProtocol().getProtocol(),
					user.getPrivPassword());
		}
		return sb.toString();
	}
	
	private static String generateFileHeader() {
		StringBuffer sb = new StringBuffer();
		sb.append(PROPERTIES_FILE_HEADER);
		for(int i=0; i<FIELD_NAMES.length; i++) {
			sb.append(FIELD_NAMES[i]);
			// Puts a slash between titles but none after the last, giving
			// "#No./Username/.../Privacy Password".
			sb.append(i!=(FIELD_NAMES.length-1) ? PROPERTIES_FILE_SLASH : "");
		}
		sb.append(PROPERTIES_LINE_SEPARATOR);
		return sb.toString();
	}
	
	/**
	 * Appends one record line to sb, encrypting each password with the key of its own protocol.
	 */
	private static String generetFilePayload(StringBuffer sb, String no, String name, 
					String authProtocol, String authPassword,
					String privProtocol, String privPassword) {
		sb.append(no);
		sb.append(PROPERTIES_FILE_COMMA);
		sb.append(name);
		sb.append(PROPERTIES_FILE_COMMA);
		sb.append(authProtocol);
		sb.append(PROPERTIES_FILE_COMMA);
		sb.append(encryptPassword(authPassword, name, authProtocol));
		sb.append(PROPERTIES_FILE_COMMA);
		sb.append(privProtocol);
		sb.append(PROPERTIES_FILE_COMMA);
		sb.append(encryptPassword(privPassword, name, privProtocol));
		sb.append(PROPERTIES_LINE_SEPARATOR);
		return sb.toString();
	}
	
	private static String encryptPassword(String password, String user, String protocol) {
		AES_CBC_128 algo = new AES_CBC_128();
		String key = getConfuseKey(user, protocol);
		
		// The IV is the key string reversed and the key is its bytes; decryptPassword derives both
		// the same way.
		byte[] iv_key = new StringBuilder(key).reverse().toString().getBytes();
		byte algo_key[] = key.getBytes();
		
		// Zero-pads to the next multiple of 16 bytes and always adds at least one byte: 5 bytes
		// become 16, and 16 become 32.
		byte[] inbuff = new byte[password.getBytes().length+(KEY_MAX_LENGTH-password.getBytes().length%KEY_MAX_LENGTH)];
		System.arraycopy(password.getBytes(), 0, inbuff, 0, password.getBytes().length);
		
		byte[] encrypt_result = algo.encrypt(iv_key, algo_key, inbuff);
		return ByteUtility.bytesToHexNoSpace(encrypt_result);
	}
	
	private static String decryptPassword(String cypher, String user, String protocol) {
		AES_CBC_128 algo = new AES_CBC_128();
		String key = getConfuseKey(user, protocol);
		
		byte[] iv_key = new StringBuilder(key).reverse().toString().getBytes();
		byte algo_key[] = key.getBytes();
		// The stored value is the cipher bytes as hex text.
		byte cypherText[] = ByteUtility.toBinArray(cypher);
		
		byte[] decrypt_result = algo.decrypt(iv_key, algo_key, cypherText);
		// trim strips the trailing zero padding, along with any leading or trailing whitespace in
		// the password.
		return new String(decrypt_result).trim();
	}
	
	// user name followed by the protocol name repeated, cut to the key length
	private static String getConfuseKey(String user, String protocol) {
		StringBuffer sb = new StringBuffer();
		sb.append(user);
		do {sb.append(protocol);} 
		while(sb.length()<KEY_MAX_LENGTH);
		// For example, "admin" and "MD5" give "adminMD5MD5MD5MD"; a name of 16 or more characters
		// yields just its first 16 characters.
		return sb.substring(0, KEY_MAX_LENGTH);
	}

}
