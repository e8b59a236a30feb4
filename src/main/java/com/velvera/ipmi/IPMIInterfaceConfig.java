/*
 * Holds the settings for reaching one IPMI host: interface type, address, port, credentials,
 * timing, privilege, cipher suite and proxy. It also has three transient fields for the host's
 * firmware type, board name and location, which getTagLocInBackGround fills on its own thread.
 * Java serialization passes the user name and password through encode, which AES-encrypts them
 * with a key built from the ip text, and readObject reverses this with decode. So ip must be set
 * before writing and must not change before reading. compareTo sorts instances by the IP or by one
 * of the fetched fields, as chosen by the static sortType and isAscending.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.algo.AES_CBC_128;
import com.velvera.ipmi.loc.TagLocSDR;
import com.velvera.ipmi.text.StatusPrompt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Natural ordering depends on the static sortType and isAscending, which every instance shares, so
 * changing either changes the result of compareTo for all configs.
 */
public class IPMIInterfaceConfig implements Serializable, Comparable, Cloneable {
	public static final int RMCP = 0;
	public static final int RMCPPlus = 1;
	public static final int KCS = 2;
	public static final int SMIC = 3;
	
	private int type; // RMCP, RMCPPlus, KCS or SMIC
	private String ip;
	/**
	 * 623 is the standard RMCP port; the constructor may replace it with GlobalDefine.RMCPPort.
	 */
	private int port = 623;
	private String userName;
	private String password;
	private int timeout = 4;
	private int retry = 2;
	private byte privilege = PRIVILEGE_ADMINISTRATOR;
	private boolean smcRAKP = false;
	private byte cipherSuiteID = 3;  // RMCP+
	private ProxyConfig proxyConfig = null;
	/**
	 * Written by the background thread of getTagLocInBackGround and read by the compareTo helpers.
	 * Being volatile lets a sorting thread see those writes, and being transient keeps them out of
	 * serialization.
	 */
	public transient volatile TagLocSDR tagLocSDR = null;
	public transient volatile String fwType;
	public transient volatile String mbName;
	
	public IPMIInterfaceConfig() {
		
		// The project defaults are applied first and any GlobalDefine value other than -1 is
		// applied after them, so a global setting wins. For example, with OOB_PROJECT set and
		// GlobalDefine.timeout of 10, the result is timeout 10 and retry 5.
		if ( GlobalDefine.OOB_PROJECT ) {
			timeout = 8;
			retry = 5;
		}
		if ( GlobalDefine.timeout != -1 ) timeout = GlobalDefine.timeout;
		if ( GlobalDefine.retryCount != -1 ) retry = GlobalDefine.retryCount;
		if ( GlobalDefine.RMCPPort != -1 ) port = GlobalDefine.RMCPPort;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public void setRetry(int retry) {
		this.retry = retry;
	}
	public void setPrivilege(byte privilege) {
		this.privilege = privilege;
	}
	public void setCipherSuiteID(byte cipherSuiteID) {
		this.cipherSuiteID = cipherSuiteID;
	}
	public void setProxyConfig(ProxyConfig proxyConfig) {
		this.proxyConfig = proxyConfig;
	}
	
	public int getType() {
		return type;
	}
	public String getIp() {
		return ip;
	}
	public int getPort() {
		return port;
	}
	public String getUserName() {
		return userName;
	}
	public String getPassword() {
		return password;
	}
	public int getTimeout() {
		return timeout;
	}
	public int getRetry() {
		return retry;
	}
	public byte getPrivilege() {
		return privilege;
	}
	public byte getCipherSuiteID() {
		return cipherSuiteID;
	}
	public ProxyConfig getProxyConfig() {
		return proxyConfig;
	}
	public boolean isSmcRAKP() {
		return smcRAKP;
	}
	public void setSmcRAKP(boolean smcRAKP) {
		this.smcRAKP = smcRAKP;
	}
	/**
	 * The encoded forms replace the plain user name and password only while defaultWriteObject
	 * runs, and are then decoded back so the live object keeps plain text. ip is written unchanged
	 * because readObject needs it as the key.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		
		userName = encode(ip, userName);
		password = encode(ip, password);
		
		out.defaultWriteObject();
		
		userName = decode(ip, userName);
		password = decode(ip, password);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {

		// ip must be restored here before the decode calls use it as the key, so these steps
		// cannot be reordered.
		in.defaultReadObject();

		userName = decode(ip, userName);
		password = decode(ip, password);
	}
	
	/*-------------------OEMStart-----------------*/
	// OEM BMC key (Kg), 20 bytes
	byte[] KG = new byte[20];
	
	/**
	 * Returns the internal 20-byte array itself, so writing into it changes this config. The field
	 * is not transient, so it is serialized too.
	 */
	public byte[] getOEMKG() {
		return KG;
	}
	/*-------------------OEMEnd-----------------*/
	
	/*-------------------AESStart-----------------*/
	private transient static AES_CBC_128 aes = new AES_CBC_128();
	/**
	 * The same fixed 16-byte IV is used by encode and decode, so they must keep matching or stored
	 * credentials cannot be read back.
	 */
	private static byte[] iv = {0x8, 0x2, 0x2, 0x6, 0x3, 0x9, 0x9, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };
	
	/**
	 * Builds the same 16-byte key as encode from the first 16 bytes of oldPass. It then drops
	 * everything up to and including the first comma, parses the rest as hex and decrypts it. If
	 * the hex cannot be parsed, or decrypt returns null, the input comes back unchanged.
	 */
	public String decode(String oldPass, String pass) {
		
		// aes.decrypt
		if ( pass == null )
			return null;
		if ( oldPass == null ) oldPass = "";
		
		byte[] key = new byte[16];
		int len = oldPass.getBytes().length;
		System.arraycopy(oldPass.getBytes(), 0, key, 0, len <16?len:16);

		// With no comma, indexOf gives -1 and the whole string is parsed; for "x,0A1B" only "0A1B"
		// is parsed.
		String passNew = pass.substring(pass.indexOf(",")+1, pass.length());
		byte[] passbyteEnc = null;
		try {
			passbyteEnc = ByteUtility.toBinArray(passNew);
		} catch (Exception e1) {
			e1.printStackTrace();
			return pass;
		}
		byte[] dpass = aes.decrypt(iv, key, passbyteEnc);
		if (dpass == null) {
			return pass;
		}
		// trim removes the padding bytes that encode appended, which are below the space
		// character, along with any leading or trailing spaces of the value itself.
		return new String(dpass).trim();
		
	}
	
	/**
	 * The plaintext is zero-filled up to the next multiple of 16 bytes and always gains at least
	 * one byte, so 5 bytes become 16 and 16 bytes become 32. The ciphertext is returned as hex
	 * with no separators and no comma prefix.
	 */
	public String encode(String oldPass, String pass) {
		// aes.encrypt
		if ( pass == null ) return null;
		if ( oldPass == null ) oldPass = "";
		byte[] key = new byte[16];
		int len = oldPass.getBytes().length;
		System.arraycopy(oldPass.getBytes(), 0, key, 0, len >16?16:len);
		int nlen = pass.getBytes().length;
		byte[] passbyte = new byte[nlen+(16-nlen%16)];
		System.arraycopy(pass.getBytes(), 0, passbyte, 0, pass.getBytes().length);
		byte[]passEnc = aes.encrypt(iv,key, passbyte);
		
		return ByteUtility.bytesToHexNoSpace(passEnc);
	}
	/*-------------------AESEnd-----------------*/
	
	public void getTagLocInBackGround() {
		// Works on a fresh config that carries only ip, the credentials and administrator
		// privilege, so ic1's other settings come from the constructor defaults rather than from
		// this instance. On any early return mbName and tagLocSDR are left as they were.
		new Thread() {
			public void run() {
				IPMIInterfaceConfig ic1 = new IPMIInterfaceConfig();
				ic1.setIp(ip);
				ic1.setUserName(userName);
				ic1.setPassword(password);
				ic1.setPrivilege(PRIVILEGE_ADMINISTRATOR);
				
				try {
					fwType = StatusPrompt.getFWType(ic1);
				} catch (Exception e) {
					return;
				}
				
				// type
				if ( fwType.equals("UNKNOWN") )
					fwType = "";
				
				// wait while another access to this host is in progress
				for (int i = 0; i < 5; i++) {
					if ( HostSyncAccess.getInsatnce().isHostAccessingNow(ip) ) {
						if (i == 4) {
							return;
						}
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {}
					} else {
						break;
					}
				}
				
				
				IPMIOEMLocCommand ioemlc = new IPMIOEMLocCommand(null);
				IPMIOEMCommand ioemc = new IPMIOEMCommand(null);
				
				ISessionController sc = null;
				try {
					// The session is opened through ioemlc, and its interface is then handed to
					// ioemc for the board-model read.
					sc = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(ic1, ioemlc);
				} catch (Exception e) {
					return;
				}
				if (sc == null) {
					return;
				}
				
				// mb name & tagloc
				int cnt = 0;
				// Tries both reads up to six times, sleeping 5 s after each IPMIException. Once
				// cnt reaches 5, the loop breaks even though the last try failed. mbName is
				// written before getTagLocSDR runs, so a failure there can leave a new mbName
				// beside an old tagLocSDR.
				while ( true ) {
					try {
						ioemc.setIPMIInterface(ioemlc.getIPMIInterface() );
						mbName = ioemc.getBoardModel();
						TagLocSDR tl = ioemlc.getTagLocSDR();
						tagLocSDR = tl;
					} catch (IPMIException e1) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {}
						if(cnt!=5) {
							cnt++;
							continue;
						}
					}
					break;
				}
				// Reached after success and after the final failed retry alike, so the session is
				// closed and the host released on both paths.
				sc.closeSession();
				HostSyncAccess.getInsatnce().release(ip);
			}
		}.start();
	}
	
	/*--Commons Comparator Function Start--*/
	public enum SORT_TYPE {
		ORG, // 0
		IP, // 1
		BOARD, // 2
		LOC, // 3
		DC, // 4
		ROOM, // 5
		ROW, // 6
		RACK, // 7
		NUM, // 8
		TYPE, // 9
		BMC // 10
	};
	
	public static SORT_TYPE sortType = SORT_TYPE.IP;
	public static boolean isAscending = true;
	
	@Override
	public int compareTo(Object o) {
		int res = 0;
		
		if ( sortType == SORT_TYPE.ORG ) {
			res = compareToOrg(o);
		} else if ( sortType == SORT_TYPE.IP ) {
			res = compareToIP(o);
		} else if ( sortType == SORT_TYPE.BOARD ) {
			res = compareToBoard(o);
		} else if ( sortType == SORT_TYPE.LOC ) {
			res = compareToLoc(o);
		} else if ( sortType == SORT_TYPE.DC ) {
			res = compareToDC(o);
		} else if ( sortType == SORT_TYPE.ROOM ) {
			res = compareToRoom(o);
		} else if ( sortType == SORT_TYPE.ROW ) {
			res = compareToRow(o);
		} else if ( sortType == SORT_TYPE.RACK ) {
			res = compareToRack(o);
		} else if ( sortType == SORT_TYPE.NUM ) {
			res = compareToNum(o);
		} else if ( sortType == SORT_TYPE.TYPE ) {
			res = compareToType(o);
		} else if ( sortType == SORT_TYPE.BMC ) {
			res = compareToBMC(o);
		}
		
		// Descending order flips the sign and flattens it to -1 or 1. Ascending order passes
		// helper results through unchanged, so compareToBoard and compareToBMC may return other
		// magnitudes.
		if ( isAscending == false ) {
			if ( res > 0 ) {
				res = -1;
			} else if ( res < 0 ) {
				res = 1;
			}
		}
		
		return res;
	}
	
	public int compareToIP(Object o) {
		IPMIInterfaceConfig ic = (IPMIInterfaceConfig) o;
		
		byte[] a1 = ByteUtility.ipToBytes(ip);
		byte[] a2 = ByteUtility.ipToBytes( ic.getIp() );
		
		for (int i = 0; i < a1.length; i++) {
			byte b1 = a1[i];
			byte b2 = a2[i];
			if ( (b1 & 0xff) == (b2 & 0xff) )
				continue;
			
			if ( (b1 & 0xff) > (b2 & 0xff) ) {
				return 1;
			} else {
				return -1;
			}
		}
		return 0;
	}
	
	public int compareToBoard(Object o) {
		IPMIInterfaceConfig ic = (IPMIInterfaceConfig) o;
		
		// A missing value sorts before any present one, and two missing values are equal. The
		// location, type and BMC helpers use the same rule.
		if ( mbName == null ) return ic.mbName == null ? 0 : -1;
		if ( ic.mbName == null ) return 1;
		return mbName.compareTo( ic.mbName );
	}
	
	public int compareToLoc(Object o) {
		int res;
		
		// Orders by data center, then room, row and rack, and finally by major and minor number,
		// stopping at the first difference.
		res = compareToDC(o);
		if ( res != 0 ) return res;
		res = compareToRoom(o);
		if ( res != 0 ) return res;
		res = compareToRow(o);
		if ( res != 0 ) return res;
		res = compareToRack(o);
		if ( res != 0 ) return res;
		res = compareToNum(o);
		if ( res != 0 ) return res;
		
		return res;
	}
	
	public int compareToDC(Object o) {
		IPMIInterfaceConfig ic = (IPMIInterfaceConfig) o;
		
		if ( tagLocSDR == null ) return ic.tagLocSDR == null ? 0 : -1;
		if ( ic.tagLocSDR == null ) return 1;
		
		if ( tagLocSDR.tagLoc.dataCenter == ic.tagLocSDR.tagLoc.dataCenter )
			return 0;
		
		if ( tagLocSDR.tagLoc.dataCenter > ic.tagLocSDR.tagLoc.dataCenter )
			return 1;
		else
			return -1;
	}
	
	public int compareToRoom(Object o) {
		IPMIInterfaceConfig ic = (IPMIInterfaceConfig) o;
		
		if ( tagLocSDR == null ) return ic.tagLocSDR == null ? 0 : -1;
		if ( ic.tagLocSDR == null ) return 1;
		
		if ( tagLocSDR.tagLoc.room == ic.tagLocSDR.tagLoc.room )
			return 0;
		
		if ( tagLocSDR.tagLoc.room > ic.tagLocSDR.tagLoc.room )
			return 1;
		else
			return -1;
	}
	
	public int compareToRow(Object o) {
		IPMIInterfaceConfig ic = (IPMIInterfaceConfig) o;
		
		if ( tagLocSDR == null ) return ic.tagLocSDR == null ? 0 : -1;
		if ( ic.tagLocSDR == null ) return 1;
		
		if ( tagLocSDR.tagLoc.row == ic.tagLocSDR.tagLoc.row )
			return 0;
		
		if ( tagLocSDR.tagLoc.row > ic.tagLocSDR.tagLoc.row )
			return 1;
		else
			return -1;
	}
	
	public int compareToRack(Object o) {
		IPMIInterfaceConfig ic = (IPMIInterfaceConfig) o;
		
		if ( tagLocSDR == null ) return ic.tagLocSDR == null ? 0 : -1;
		if ( ic.tagLocSDR == null ) return 1;
		
		if ( tagLocSDR.tagLoc.rack == ic.tagLocSDR.tagLoc.rack )
			return 0;
		
		if ( tagLocSDR.tagLoc.rack > ic.tagLocSDR.tagLoc.rack )
			return 1;
		else
			return -1;
	}
	
	public int compareToNum(Object o) {
		IPMIInterfaceConfig ic = (IPMIInterfaceConfig) o;
		
		if ( tagLocSDR == null ) return ic.tagLocSDR == null ? 0 : -1;
		if ( ic.tagLocSDR == null ) return 1;
		
		// Major number decides first and minor number only breaks ties, so major 2, minor 9 sorts
		// before major 3, minor 0.
		if ( tagLocSDR.tagLoc.majorNumber == ic.tagLocSDR.tagLoc.majorNumber &&
				tagLocSDR.tagLoc.minorNumber == ic.tagLocSDR.tagLoc.minorNumber )
			return 0;
		
		if ( tagLocSDR.tagLoc.majorNumber > ic.tagLocSDR.tagLoc.majorNumber )
			return 1;
		else if ( tagLocSDR.tagLoc.majorNumber < ic.tagLocSDR.tagLoc.majorNumber )
			return -1;
		else
			if ( tagLocSDR.tagLoc.minorNumber > ic.tagLocSDR.tagLoc.minorNumber )
				return 1;
			else if ( tagLocSDR.tagLoc.minorNumber < ic.tagLocSDR.tagLoc.minorNumber )
				return -1;
		
		return 0;
	}
	
	public int compareToType(Object o) {
		IPMIInterfaceConfig ic = (IPMIInterfaceConfig) o;
		
		if ( tagLocSDR == null ) return ic.tagLocSDR == null ? 0 : -1;
		if ( ic.tagLocSDR == null ) return 1;
		
		if ( tagLocSDR.tagLoc.mbType == ic.tagLocSDR.tagLoc.mbType )
			return 0;
		
		if ( tagLocSDR.tagLoc.mbType > ic.tagLocSDR.tagLoc.mbType )
			return 1;
		else
			return -1;
	}
	
	public int compareToBMC(Object o) {
		IPMIInterfaceConfig ic = (IPMIInterfaceConfig) o;
		
		if ( fwType == null ) return ic.fwType == null ? 0 : -1;
		if ( ic.fwType == null ) return 1;
		return fwType.compareTo( ic.fwType );
	}
	
	/*--Commons Comparator Function End--*/
	
	
	public Object clone() {
		// Object.clone makes a shallow copy, so the copy shares KG, proxyConfig and tagLocSDR with
		// this config. The catch branch returns this itself rather than a copy.
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			o = this;
		}
		return o;
	}
	
	/*-------------------CMDStart-----------------*/
	public static final byte PRIVILEGE_CALLBACK		= 0x01;
	/**
	 * These privilege codes fill privilege; administrator is the default, and it is the level the
	 * background lookup always requests.
	 */
	public static final byte PRIVILEGE_USER			= 0x02;
	public static final byte PRIVILEGE_OPERATOR		= 0x03;
	public static final byte PRIVILEGE_ADMINISTRATOR	= 0x04;
	public static final byte PRIVILEGE_OEM			= 0x05;
	/*-------------------CMDEnd-----------------*/
	public int compareToOrg(Object o) {
		// Always returns 0, so sorting by ORG makes every pair equal, and a stable sort keeps the
		// current order.
		return 0;
	}
}
