/*
 * Reads and writes a BMC's LAN configuration parameters over IPMI, turning address text into byte
 * blocks and reply bytes back into text. Every parameter accessor goes through
 * getLanConfigurationParameterCommand or setLanConfigurationParameterCommand, each of which builds
 * a message and hands it to the inherited ipmiInterface; every one of them targets channel 0x01. A
 * null reply means the send failed, and a non-zero completion code means the device refused. Plain
 * methods report either case through MessageCenter and return null, false or 0, while the Ex
 * variants and several others throw IPMIException. The interface must be set before any command
 * runs, and static validators plus StandardIPv6Converter prepare address text before it is
 * encoded.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Inherits the ipmiInterface field from IPMICommand and uses it for every send; apart from that
 * interface and the static constants, an instance keeps no state, so one object can serve any
 * number of calls in a row.
 */
public class IPMILanCommand extends IPMICommand
{
	/**
	 * Public byte codes for the protocol choice. setIPProtocol and setIPv4IPv6Support take a raw
	 * byte and getIPProtocol returns one, and nothing in this class maps between those bytes and
	 * these names.
	 */
	public static final byte IPV4 = 0;
	public static final byte IPV6 = 1;
	public static final byte DUAL = 2;
	
	/**
	 * Codes of the kind getLanSettingType returns and setLanSettingType takes. getLanSettingType
	 * also returns 0 on any failure, which matches neither constant.
	 */
	public static final byte STATIC_IP = 1;
	public static final byte DHCP = 2;
	
	/**
	 * The interface may be null here, as the main methods show, but only if setIPMIInterface is
	 * called before any command method, since each send dereferences it.
	 */
	public IPMILanCommand(IPMIInterface ipmim)
	{
		super(ipmim);
	}
	
	/**
	 * Builds the write payload as channel, parameter, then the caller's bytes, sent with command
	 * bytes 0x30 and 0x01. Four address bytes, for example, become a six-byte payload. data must
	 * not be null, because its length is read first. The callers here treat a null reply as a
	 * failed send.
	 */
	public IPMIMessage setLanConfigurationParameterCommand(byte channel, byte parameter, byte[] data) {
		IPMIMessage message = new IPMIMessage();
		byte[] dat = new byte[data.length + 2];
		dat[0] = channel;
		dat[1] = parameter;
		// Offset 2 keeps the channel and parameter bytes at the front of the payload.
		System.arraycopy(data, 0, dat, 2, data.length);

		message.setCommandAndData((byte) 0x30, (byte) 0x01, dat);
		return ipmiInterface.send(message);
	}

	/**
	 * The read payload is always four bytes: channel, parameter, set selector and block selector.
	 * Scalar getters pass 0 for both selectors, while the destination and IPv6 table getters put
	 * an entry index in the set selector. Reads differ from writes only in the second command
	 * byte, 0x02 instead of 0x01.
	 */
	public IPMIMessage getLanConfigurationParameterCommand(byte channel, byte parameter, byte setSelector, byte blockSelector) {
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte) 0x30, (byte) 0x02, new byte[] {channel, parameter, setSelector, blockSelector});
		return ipmiInterface.send(message);
	}

	/**
	 * Sends command byte 0x04 with a fixed first byte 0x01 and a second byte of 1 when clear is
	 * true, 0 otherwise. The raw reply is returned without its completion code being checked.
	 */
	public IPMIMessage getIP_UDP_RMCP_StatisticsCommand(boolean clear) {
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte) 0x30, (byte) 0x04,
				new byte[] {0x01, (clear ? (byte) 0x01 : (byte) 0x00)});
		return ipmiInterface.send(message);
	}

	/**
	 * Reads parameter 0x03 and formats reply bytes 1 to 4 as a dotted quad; reply byte 0 is not
	 * part of the address. A failed send or a non-zero completion code posts a message and leaves
	 * the result null.
	 */
	public String getIP() {
		String IP = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x03, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				// Masking with 0xFF turns each signed byte into 0..255, so a reply byte 0xC0
				// prints as 192 rather than -64.
				IP = (retVal.data[1] & 0xFF) + "." + (retVal.data[2] & 0xFF) + "." + (retVal.data[3] & 0xFF) + "."
						+ (retVal.data[4] & 0xFF);
			} else {
				MessageCenter.getInstance().put(this,
						GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
		}
		return IP;
	}
	
	/**
	 * Same read and formatting as getIP, but each failure throws IPMIException, so a value that is
	 * returned is never null.
	 */
	public String getIPEx() throws IPMIException {
		String IP = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x03, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				IP = (retVal.data[1] & 0xFF) + "." + (retVal.data[2] & 0xFF) + "." + (retVal.data[3] & 0xFF) + "."
						+ (retVal.data[4] & 0xFF);
			} else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
			} 
		} else {
			throw new IPMIException("call getLanConfigurationParameterCommand failed");
		}
		return IP;
	}

	/**
	 * Validates the text, packs it into four bytes and writes parameter 0x03, the slot getIP
	 * reads. Returns true only for completion code 0. Null input, a bad format, a failed send and
	 * a device error each post a message and return false.
	 */
	public boolean setIP(String IP) {
		byte[] IPBytes = new byte[4];
		if (IP != null)
		{
			// The null check must come first, because isIPAddress passes its argument straight to
			// Pattern.matcher, which cannot take null.
			if(!isIPAddress(IP))
			{
				MessageCenter.getInstance().put(this, "IP format error!");
				return false;
			}
			
			StringTokenizer st = new StringTokenizer(IP, ".");
			boolean IPSuccess = true;
			// isIPAddress has already proved there are four numeric tokens in 0..255, so this loop
			// fills all four bytes.
			for (int i = 0; i < 4; i++) {
				if (st.hasMoreTokens()) {
					// The narrowing cast keeps the low eight bits, so a token of 200 becomes byte
					// -56, which is 0xC8 on the wire.
					IPBytes[i] = (byte) Integer.parseInt(st.nextToken());
				} else {
					MessageCenter.getInstance().put(this, "IP format error!");
					IPSuccess = false;
					break;
				}
			}

			if (!IPSuccess) {
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "IP is null!");
			return false;
		}

		IPMIMessage retVal = setLanConfigurationParameterCommand((byte) 0x01, (byte) 0x03, IPBytes);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				return true;
			}
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			return false;
		}
		MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
		return false;
	}
	
	/**
	 * Throwing variant of setIP. Format errors, failed sends and non-zero completion codes raise
	 * IPMIException, while a null IP is still posted to MessageCenter and answered with false.
	 */
	public boolean setIPEx(String IP) throws IPMIException {
		byte[] IPBytes = new byte[4];
		if (IP != null)
		{
			if(!isIPAddress(IP))
			{
				throw new IPMIException("IP format error!");
			}
			
			StringTokenizer st = new StringTokenizer(IP, ".");
			for (int i = 0; i < 4; i++) {
				if (st.hasMoreTokens()) {
					IPBytes[i] = (byte) Integer.parseInt(st.nextToken());
				} else {
					throw new IPMIException("IP format error!"); 
				}
			}
		} else {
			MessageCenter.getInstance().put(this, "IP is null!");
			return false;
		}

		IPMIMessage retVal = setLanConfigurationParameterCommand((byte) 0x01, (byte) 0x03, IPBytes);
		if (retVal != null) {
			if (retVal.completionCode != 0x00) {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
			} 
		} else {
			throw new IPMIException("call getLanConfigurationParameterCommand failed");
		}
		
		return true;
	}
	
	/**
	 * Reads parameter 0x05 and passes reply bytes 1 to 6 through ByteUtility.byteToHex, joining
	 * them with colons, the separator that isMacAddress and setMAC expect. Returns null after
	 * posting a message when the read fails.
	 */
	public String getMAC() {
		String MAC = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x05, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				MAC = ByteUtility.byteToHex(retVal.data[1]) + ":" + ByteUtility.byteToHex(retVal.data[2]) + ":"
						+ ByteUtility.byteToHex(retVal.data[3]) + ":" + ByteUtility.byteToHex(retVal.data[4]) + ":"
						+ ByteUtility.byteToHex(retVal.data[5]) + ":" + ByteUtility.byteToHex(retVal.data[6]);
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
		}
		return MAC;
	}
	
	/**
	 * Same read as getMAC, but a failed send or a non-zero completion code throws instead of
	 * returning null.
	 */
	public String getMACEx() throws IPMIException {
		String MAC = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x05, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				MAC = ByteUtility.byteToHex(retVal.data[1]) + ":" + ByteUtility.byteToHex(retVal.data[2]) + ":"
						+ ByteUtility.byteToHex(retVal.data[3]) + ":" + ByteUtility.byteToHex(retVal.data[4]) + ":"
						+ ByteUtility.byteToHex(retVal.data[5]) + ":" + ByteUtility.byteToHex(retVal.data[6]);
			} else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			throw new IPMIException("call getLanConfigurationParameterCommand failed");
		}
		return MAC;
	}
	
	/**
	 * Same six reply bytes as getMACEx, concatenated with no separator between them.
	 */
	public String getMAC2Ex() throws IPMIException {
		String MAC = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x05, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				MAC = ByteUtility.byteToHex(retVal.data[1]) + ByteUtility.byteToHex(retVal.data[2]) + ByteUtility.byteToHex(retVal.data[3]) 
						+ ByteUtility.byteToHex(retVal.data[4]) + ByteUtility.byteToHex(retVal.data[5]) + ByteUtility.byteToHex(retVal.data[6]);
			} else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			throw new IPMIException("call getLanConfigurationParameterCommand failed");
		}
		return MAC;
	}
	
	/**
	 * Validates with isMacAddress, parses six colon-separated hex pairs and writes them to
	 * parameter 0x05. Errors are handled as in setIP: a message is posted and false is returned.
	 */
	public boolean setMAC(String MAC) {
		byte[] MACBytes = new byte[6];

		if (MAC != null)
		{
			if(!isMacAddress(MAC)) {
				MessageCenter.getInstance().put(this, "MAC format error!");
				return false;
			}
			
			StringTokenizer st = new StringTokenizer(MAC, ":");
			boolean MACSuccess = true;
			for (int i = 0; i < 6; i++) {
				if (st.hasMoreTokens()) {
					// Each token is parsed in base 16, so "0A" gives 10. The regex limits tokens
					// to two hex digits, so the value already fits in one byte and the mask leaves
					// it unchanged.
					MACBytes[i] = (byte) (Integer.parseInt(st.nextToken(), 16) & 0xff);
				} else {
					MessageCenter.getInstance().put(this, "MAC format error!");
					MACSuccess = false;
					break;
				}
			}

			if (!MACSuccess) {
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "MAC is null!");
			return false;
		}

		IPMIMessage retVal = setLanConfigurationParameterCommand((byte) 0x01, (byte) 0x05, MACBytes);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				return true;
			}
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			return false;
		}
		MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
		return false;
	}
	
	/**
	 * Throwing variant of setMAC. Format and device errors raise IPMIException, while a null MAC
	 * posts a message and returns false.
	 */
	public boolean setMACEx(String MAC) throws IPMIException {
		byte[] MACBytes = new byte[6];

		if (MAC != null)
		{
			if(!isMacAddress(MAC)) {
				throw new IPMIException("MAC format error!");
			}
			
			StringTokenizer st = new StringTokenizer(MAC, ":");
			for (int i = 0; i < 6; i++) {
				if (st.hasMoreTokens()) {
					MACBytes[i] = (byte) (Integer.parseInt(st.nextToken(), 16) & 0xff);
				} else {
					throw new IPMIException("MAC format error!");
				}
			}

		} else {
			MessageCenter.getInstance().put(this, "MAC is null!");
			return false;
		}

		IPMIMessage retVal = setLanConfigurationParameterCommand((byte) 0x01, (byte) 0x05, MACBytes);
		if (retVal != null) {
			if (retVal.completionCode != 0x00) {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		}
		else {
			throw new IPMIException("call setLanConfigurationParameterCommand failed");
		}
		return true;
	}

	/**
	 * Reads parameter 0x06 and formats reply bytes 1 to 4 exactly as getIP does. Returns null with
	 * a message on failure.
	 */
	public String getSubnetMask() {
		String subnetMask = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x06, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				subnetMask = (retVal.data[1] & 0xFF) + "." + (retVal.data[2] & 0xFF) + "." + (retVal.data[3] & 0xFF)
						+ "." + (retVal.data[4] & 0xFF);
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
		}
		return subnetMask;
	}
		
	/**
	 * Same read as getSubnetMask, but failures throw IPMIException.
	 */
	public String getSubnetMaskEx() throws IPMIException {
		String subnetMask = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x06, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				subnetMask = (retVal.data[1] & 0xFF) + "." + (retVal.data[2] & 0xFF) + "." + (retVal.data[3] & 0xFF)
						+ "." + (retVal.data[4] & 0xFF);
			} else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			throw new IPMIException("call getLanConfigurationParameterCommand failed");
		}
		return subnetMask;
	}
	
	/**
	 * The mask text passes through the same isIPAddress rule as addresses, so any four groups in
	 * 0..255 are accepted. The resulting bytes are written to parameter 0x06.
	 */
	public boolean setSubnetMask(String subnetMask) {
		byte[] subnetMaskBytes = new byte[4];
		if (subnetMask != null) {
			if(!isIPAddress(subnetMask))
			{
				MessageCenter.getInstance().put(this, "Subnet Mask format error!");
				return false;
			}
			
			StringTokenizer st = new StringTokenizer(subnetMask, ".");
			boolean MASKSuccess = true;
			for (int i = 0; i < 4; i++) {
				if (st.hasMoreTokens()) {
					subnetMaskBytes[i] = (byte) Integer.parseInt(st.nextToken());
				} else {
					MessageCenter.getInstance().put(this, "MASK format error!");
					MASKSuccess = false;
					break;
				}
			}

			if (!MASKSuccess) {
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Subnet Mask is null!");
			return false;
		}

		IPMIMessage retVal = setLanConfigurationParameterCommand((byte) 0x01, (byte) 0x06, subnetMaskBytes);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				return true;
			}
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			return false;
		}
		MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
		return false;
	}
	
	/**
	 * Throwing variant of setSubnetMask. Only null input is reported through MessageCenter with a
	 * false result.
	 */
	public boolean setSubnetMaskEx(String subnetMask) throws IPMIException {
		byte[] subnetMaskBytes = new byte[4];
		if (subnetMask != null) {
			if(!isIPAddress(subnetMask))
			{
				throw new IPMIException("Subnet Mask format error!");
			}
			
			StringTokenizer st = new StringTokenizer(subnetMask, ".");
			for (int i = 0; i < 4; i++) {
				if (st.hasMoreTokens()) {
					subnetMaskBytes[i] = (byte) Integer.parseInt(st.nextToken());
				} else {
					throw new IPMIException("Subnet Mask format error!");
				}
			}

		} else {
			MessageCenter.getInstance().put(this, "Subnet Mask is null!");
			return false;
		}

		IPMIMessage retVal = setLanConfigurationParameterCommand((byte) 0x01, (byte) 0x06, subnetMaskBytes);
		if (retVal != null) {
			if (retVal.completionCode != 0x00) {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
			} 
		} else {
			throw new IPMIException("call getLanConfigurationParameterCommand failed");
		}
		return true;
	}

	/**
	 * Reads parameter 0x0C and formats reply bytes 1 to 4 as a dotted quad. Returns null with a
	 * message on failure.
	 */
	public String getGatewayIP() {
		String gatewayIP = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x0C, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				gatewayIP = (retVal.data[1] & 0xFF) + "." + (retVal.data[2] & 0xFF) + "." + (retVal.data[3] & 0xFF)
						+ "." + (retVal.data[4] & 0xFF);
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
		}
		return gatewayIP;
	}
	
	/**
	 * Same read as getGatewayIP, but failures throw IPMIException.
	 */
	public String getGatewayIPEx() throws IPMIException {
		String gatewayIP = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x0C, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				gatewayIP = (retVal.data[1] & 0xFF) + "." + (retVal.data[2] & 0xFF) + "." + (retVal.data[3] & 0xFF)
						+ "." + (retVal.data[4] & 0xFF);
			} else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			throw new IPMIException("call getLanConfigurationParameterCommand failed");
		}
		return gatewayIP;
	}
	
	/**
	 * Validates and packs the gateway address like setIP does, then writes it to parameter 0x0C,
	 * the slot getGatewayIP reads.
	 */
	public boolean setGatewayIP(String gatewayIP) {
		byte[] gatewayIPBytes = new byte[4];
		if (gatewayIP != null) {
			if(!isIPAddress(gatewayIP))
			{
				MessageCenter.getInstance().put(this, "Gateway IP format error!");
				return false;
			}
			StringTokenizer st = new StringTokenizer(gatewayIP, ".");
			boolean IPSuccess = true;
			for (int i = 0; i < 4; i++) {
				if (st.hasMoreTokens()) {
					gatewayIPBytes[i] = (byte) Integer.parseInt(st.nextToken());
				} else {
					MessageCenter.getInstance().put(this, "gatewayIP format error!");
					IPSuccess = false;
					break;
				}
			}

			if (!IPSuccess) {
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Gateway IP is null!");
			return false;
		}

		IPMIMessage retVal = setLanConfigurationParameterCommand((byte) 0x01, (byte) 0x0C, gatewayIPBytes);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				return true;
			}
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			return false;
		}
		MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
		return false;
	}
	
	/**
	 * Throwing variant of setGatewayIP. A null argument still returns false after posting a
	 * message.
	 */
	public boolean setGatewayIPEx(String gatewayIP) throws IPMIException {
		byte[] gatewayIPBytes = new byte[4];
		if (gatewayIP != null) {
			if(!isIPAddress(gatewayIP))
			{
				throw new IPMIException("Gateway IP format error!");
			}
			StringTokenizer st = new StringTokenizer(gatewayIP, ".");
			for (int i = 0; i < 4; i++) {
				if (st.hasMoreTokens()) {
					gatewayIPBytes[i] = (byte) Integer.parseInt(st.nextToken());
				} else {
					throw new IPMIException("Gateway IP format error!");
				}
			}

		} else {
			MessageCenter.getInstance().put(this, "Gateway IP is null!");
			return false;
		}

		IPMIMessage retVal = setLanConfigurationParameterCommand((byte) 0x01, (byte) 0x0C, gatewayIPBytes);
		if (retVal != null) {
			if (retVal.completionCode != 0x00) {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
			} 
		} else {
			throw new IPMIException("call setLanConfigurationParameterCommand failed");
		}
		return true;
	}

	/**
	 * Reads parameter 0x0D and joins reply bytes 1 to 6 in hex with colons, the same format getMAC
	 * produces.
	 */
	public String getGatewayMAC() {
		String gatewayMAC = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x0D, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				gatewayMAC = ByteUtility.byteToHex(retVal.data[1]) + ":" + ByteUtility.byteToHex(retVal.data[2]) + ":"
						+ ByteUtility.byteToHex(retVal.data[3]) + ":" + ByteUtility.byteToHex(retVal.data[4]) + ":"
						+ ByteUtility.byteToHex(retVal.data[5]) + ":" + ByteUtility.byteToHex(retVal.data[6]);
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
		}
		return gatewayMAC;
	}
	
	/**
	 * Parses the colon-separated hex pairs like setMAC and writes the six bytes to parameter 0x0D,
	 * which getGatewayMAC reads back.
	 */
	public boolean setGatewayMAC(String gatewayMAC) {
		byte[] gatewayMACBytes = new byte[6];

		if (gatewayMAC != null) {
			if(!isMacAddress(gatewayMAC)) {
				MessageCenter.getInstance().put(this, "setGateway MAC format error!");
				return false;
			}
			StringTokenizer st = new StringTokenizer(gatewayMAC, ":");
			boolean MACSuccess = true;
			for (int i = 0; i < 6; i++) {
				if (st.hasMoreTokens()) {
					gatewayMACBytes[i] = (byte) (Integer.parseInt(st.nextToken(), 16) & 0xff);
				} else {
					MessageCenter.getInstance().put(this, "gateway MAC format error!");
					MACSuccess = false;
					break;
				}
			}

			if (!MACSuccess) {
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "setGateway MAC is null!");
			return false;
		}
		IPMIMessage retVal = setLanConfigurationParameterCommand((byte) 0x01, (byte) 0x0D, gatewayMACBytes);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				return true;
			}
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			return false;
		}
		MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
		return false;
	}

	/**
	 * Reads parameter 0x10 and takes the 18 bytes after reply byte 0, decoding them with the
	 * platform default charset. The reply must hold at least 19 bytes or arraycopy throws.
	 */
	public String getCommunityString() {
		String communityString = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x10, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				byte[] array = new byte[18];
				System.arraycopy(retVal.data, 1, array, 0, 18);
				// trim() removes the zero padding because NUL sorts below the space character. For
				// example, "abc" stored as three bytes plus fifteen zeros comes back as "abc".
				communityString = new String(array).trim();
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
		}
		return communityString;
	}

	/**
	 * Length is measured in encoded bytes, not characters. Eighteen single-byte characters pass,
	 * while a shorter string containing multi-byte characters can fail the check.
	 */
	public boolean setCommunityString(String communityString) {
		if (communityString == null) {
			MessageCenter.getInstance().put(this, "Can't set null Community");
			return false;
		}
		if (communityString.getBytes().length > 18) {
			MessageCenter.getInstance().put(this, "Community String is too long!");
			return false;
		}
		byte[] communityStringBytes = new byte[18];
		// The string is encoded with the platform default charset and zero-padded to 18 bytes. An
		// encoding longer than 18 bytes is rejected above.
		System.arraycopy(communityString.getBytes(), 0, communityStringBytes, 0, communityString.getBytes().length);

		// The full 18-byte block is sent whatever the string length, so the bytes after the text
		// are always zero.
		IPMIMessage retVal = setLanConfigurationParameterCommand((byte) 0x01, (byte) 0x10, communityStringBytes);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				return true;
			}
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			return false;
		}
		MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
		return false;
	}

	/**
	 * Reads parameter 0x11 and returns reply byte 1 widened as a signed byte. 0 is returned both
	 * on failure and when the device reports zero, so callers cannot tell the two apart.
	 */
	public int getNumberOfDestination() {
		int numberOfDestination = 0;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x11, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				numberOfDestination = retVal.data[1];
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
		}
		return numberOfDestination;
	}

	/**
	 * Reads parameter 0x12 for the entry chosen by destinationSelector and returns a new four-byte
	 * array copied from reply bytes 1 to 4. Returns null on failure.
	 */
	public byte[] getDestinationType(byte destinationSelector) {
		byte[] destinationType = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x12, destinationSelector, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				destinationType = new byte[4];
				System.arraycopy(retVal.data, 1, destinationType, 0, 4);
			} else {
				MessageCenter.getInstance().put(this,
						GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
		}
		return destinationType;
	}

	/**
	 * Reads parameter 0x13 for one destination entry. The address sits at reply bytes 4 to 7, one
	 * place after where setDesitnationIPandMAC writes it (3 to 6), because the reply carries an
	 * extra leading byte.
	 */
	public String getDestinationIP(byte destinationSelector) {
		String destinationIP = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x13, destinationSelector, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				destinationIP = (retVal.data[4] & 0xFF) + "." + (retVal.data[5] & 0xFF) + "." + (retVal.data[6] & 0xFF) + "."
						+ (retVal.data[7] & 0xFF);
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
		}
		return destinationIP;
	}
	/**
	 * Issues its own read of parameter 0x13, so calling it after getDestinationIP costs a second
	 * round trip. The MAC comes from reply bytes 8 to 13, which are the setter's bytes 7 to 12
	 * shifted by one.
	 */
	public String getDestinationMAC(byte destinationSelector) {
		String destinationMAC = null;
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x13, destinationSelector, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				destinationMAC = ByteUtility.byteToHex(retVal.data[8]) + ":" + ByteUtility.byteToHex(retVal.data[9]) + ":"
						+ ByteUtility.byteToHex(retVal.data[10]) + ":" + ByteUtility.byteToHex(retVal.data[11]) + ":"
						+ ByteUtility.byteToHex(retVal.data[12]) + ":" + ByteUtility.byteToHex(retVal.data[13]);
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
		}
		return destinationMAC;
	}
	
	/**
	 * matches() requires the whole string to be six colon-separated pairs of hex digits, in either
	 * case. Hyphen separators or single-digit groups fail. The pattern is compiled on each call,
	 * and the argument must not be null.
	 */
	public static boolean isMacAddress(String address)
	{
		Pattern pa = Pattern.compile("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}");
		Matcher ma = pa.matcher(address);
		
		return ma.matches();
	}
	
	/**
	 * Accepts exactly twelve hex digits with no separators; a string of eleven or thirteen digits
	 * fails.
	 */
	public static boolean isMacAddressNoColon(String address)
	{
		Pattern pa = Pattern.compile("[0-9a-fA-F]{2}[0-9a-fA-F]{2}[0-9a-fA-F]{2}[0-9a-fA-F]{2}[0-9a-fA-F]{2}[0-9a-fA-F]{2}");
		Matcher ma = pa.matcher(address);
		
		return ma.matches();
	}
	
	/**
	 * Two stages decide the result. The regex requires four dot-separated groups of one to three
	 * ASCII digits, which rejects signs and letters such as "-1" or "1aa". Each group is then
	 * parsed and must lie in 0..255, which rejects values like 256 or 600. Leading zeros pass, so
	 * "010" counts as 10.
	 */
	public static boolean isIPAddress(String IP)
	{
		Pattern		pa = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
		Matcher ma = pa.matcher(IP);
		if(ma.matches())
		{
			boolean		IPAddressGoodFormat = true;
			StringTokenizer st = new StringTokenizer(IP, ".");
			String token;
			int tempint;
			while(st.hasMoreTokens())
			{
				token = st.nextToken();
									
				// parseInt cannot fail here, because the regex allows only one to three digits.
				// The loop keeps running after a bad group, but the flag stays false once it has
				// been cleared.
				tempint = Integer.parseInt(token);
				if((tempint < 0) || (tempint > 255))
				{
					IPAddressGoodFormat = false;
				}
			}
			
			return IPAddressGoodFormat;
		}
		
		return false;
	}
	
	/**
	 * Accepts one or more labels, each followed by a dot, then a final run of 2 to 24 letters. A
	 * label starts and ends with a letter or digit, may hold hyphens inside, and is at most 63
	 * characters long. The ^ and $ anchors make find() act as a whole-string match, so a name
	 * without a dot fails.
	 */
	public static boolean isValidateDomain(String domain) {
		Pattern p = Pattern.compile("^([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,24}$");
		Matcher m = p.matcher(domain);
		if (m.find()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Accepts only the uncompressed form: exactly eight groups of exactly four hex digits. Text
	 * with "::" or shorter groups fails, so such input has to go through StandardIPv6Converter
	 * first.
	 */
	public static boolean isStandardIPv6Address(String IP)
	{
		Pattern		pa = Pattern.compile("^([0-9a-fA-F]{4}:){7}[0-9a-fA-F]{4}$");
		Matcher ma = pa.matcher(IP);
		if(ma.matches())
		{			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Writes one destination entry of parameter 0x13 as a 13-byte block: selector, two zero bytes,
	 * four address bytes and six MAC bytes. Both strings are validated before anything is sent,
	 * and each failure posts a message and returns false.
	 */
	public boolean setDesitnationIPandMAC(byte destinationSelector, String IP, String MAC)
	{		
		if ((IP == null) || (MAC == null))
		{
			MessageCenter.getInstance().put(this, "Can't set LAN configuration with null ip or mac");
			return false;
		}
		
		byte[] data = new byte[13];
		byte[] ipBytes = new byte[4];
		StringTokenizer st;
		
		// Like setIP and setMAC, IP and MAC are passed through isIPAddress and isMacAddress first.
		if (!isIPAddress(IP))
		{
			MessageCenter.getInstance().put(this, "IP format error!");
			return false;
		}
		if (!isMacAddress(MAC))
		{
			MessageCenter.getInstance().put(this, "MAC format error!");
			return false;
		}
		// Parses the address the same way setIP does; the earlier isIPAddress check guarantees
		// four tokens.
		st = new StringTokenizer(IP, ".");
		boolean ipSuccess = true;
		for(int i = 0; i < 4; i++)
		{
			if(st.hasMoreTokens())
			{
				ipBytes[i] = (byte)Integer.parseInt(st.nextToken());
			}
			else
			{
				MessageCenter.getInstance().put(this, "IP format error!");
				ipSuccess = false;
				break;
			}
		}
		
		if(ipSuccess == false)
		{
			return false;
		}
		
		byte[] macBytes = new byte[6];
		
		// A fresh tokenizer is needed because the first one was consumed by the address and split
		// on a different delimiter.
		st = new StringTokenizer(MAC, ":");
		boolean macSuccess = true;
		for(int i = 0; i < 6; i++)
		{
			if(st.hasMoreTokens())
			{				
				macBytes[i] = (byte)(Integer.parseInt(st.nextToken(), 16) & 0xFF);
			}
			else
			{
				MessageCenter.getInstance().put(this, "MAC format error!");
				macSuccess = false;
				break;
			}
		}
		
		if(macSuccess == false)
		{
			return false;
		}
			
		// Only the selector, address and MAC come from the arguments; bytes 1 and 2 are sent as
		// zero.
		data[0] = destinationSelector;
		data[1] = 0x00;
		data[2] = 0x00;					
		System.arraycopy(ipBytes, 0, data, 3, 4);			
		System.arraycopy(macBytes, 0, data, 7, 6);
		
		IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)0x13, data);
		if(retVal != null)
		{
			if(retVal.completionCode == 0x00)
			{
				return true;
			}
			else
			{
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
				return false;
			}
		}
		else
		{
			MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
		}
		
		return false;
	}
	
	
	/**
	 * Writes a four-byte block to parameter 0x12 with type as the first byte, followed by three
	 * zero bytes.
	 */
	public boolean setDefaultPEFDestinationType(byte type)
	{
		byte[] data = new byte[4];
		
		data[0] = type;
		data[1] = 0;
		data[2] = 0;
		data[3] = 0;
		
		IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)0x12, data);
		if(retVal != null)
		{
			if(retVal.completionCode == 0x00)
			{
				return true;
			}
			else
			{
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
				return false;
			}
		}
		else
		{
			MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
		}
		
		return false;
	}

	/**
	 * Writes parameter 0x12 for one destination. Enabling sends 0x80, 0x03, 0x03 after the
	 * selector, and disabling sends three zeros. getDestinationType reads this parameter back as
	 * four bytes.
	 */
	public boolean setPEFSendingAlertTrap(byte destinationSelector, boolean enable)
	{
		byte[] data = new byte[4];
		
		data[0] = destinationSelector;
		if(enable)
		{
			data[1] = (byte)0x80;
			data[2] = (byte)0x03;
			data[3] = (byte)0x03;
		}
		else
		{
			data[1] = (byte)0x00;
			data[2] = (byte)0x00;
			data[3] = (byte)0x00;
		}
		
		IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)0x12, data);
		if(retVal != null)
		{
			if(retVal.completionCode == 0x00)
			{
				return true;
			}
			else
			{
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
				return false;
			}
		}
		else
		{
			MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
		}
		
		return false;
	}
	
	/**
	 * Reads parameter 0x04 and returns reply byte 1. Any failure returns 0 without posting a
	 * message.
	 */
	public byte getLanSettingType()
	{
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x04, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				return retVal.data[1];
			} 
		} 
		
		return 0;
	}

	
	/**
	 * Writes one byte to parameter 0x04 and returns true only for completion code 0. Failures post
	 * no message.
	 */
	public boolean setLanSettingType(byte settingType)
	{
		byte[] data = new byte[1];
		
		data[0] = settingType;
		
		IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)0x04, data);
		if(retVal != null)
		{
			if(retVal.completionCode == 0x00)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Reads parameter 0x0A and returns reply byte 1, or 0 on any failure without a message.
	 */
	public byte getBMCGeneratedARP()
	{
		IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x0A, (byte) 0x00, (byte) 0x00);
		if (retVal != null) {
			if (retVal.completionCode == 0x00) {
				return retVal.data[1];
			} 
		}
		
		return 0;
	}
	
	/**
	 * Read-modify-write on parameter 0x0A that changes only bit 0. For example, a current value of
	 * 0x02 becomes 0x03 when enabling, and 0x03 becomes 0x02 when disabling.
	 */
	public boolean setBMCGeneratedARP(boolean enable)
	{
		byte[] data = new byte[1];
		
		// If this read fails it yields 0, so every other bit is written back as zero.
		data[0] = getBMCGeneratedARP();
		if(enable)
		{
			data[0] |= 0x01;
		}
		else
		{
			// Masking with 0xFE clears bit 0 and keeps bits 1 to 7 as they were read.
			data[0] &= (byte)0xFE;
		}
		
		IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)0x0A, data);
		if(retVal != null)
		{
			if(retVal.completionCode == 0x00)
			{
				return true;
			}
		}
		
		return false;
	}
    
    /**
     * Reads parameter 0x14 and tests bit 7 of reply byte 2. Reply bytes 0x64, 0x81 mean enabled,
     * and 0x64, 0x01 mean disabled. Failures throw instead of defaulting.
     */
    public boolean isVLANEnabled() throws IPMIException {
        boolean		enabled = true;
        
        IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x14, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
                byte tagLow = retVal.data[1];
                byte tagHigh = (byte)(retVal.data[2] & (byte)0x80);
                if(tagHigh != (byte)0x80)
                {
                    enabled = false;
                }
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            throw new IPMIException("call getLanConfigurationParameterCommand failed");
        }
        
        return enabled;
    }
    
    /**
     * Builds a 12-bit tag from reply byte 1 and the low four bits of reply byte 2. Bytes 0x64,
     * 0x81 give 0x64 + (0x1 << 8) = 356; the enable bit is masked out.
     */
    public int getVLANTag() throws IPMIException {
        int		tag = 0;
        
        IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x14, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
                byte tagLow = retVal.data[1];
                byte tagHigh = (byte)(retVal.data[2] & (byte)0x0F);
                
                tag = (tagLow & 0xFF) + ((tagHigh & 0x0F) << 8);
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            throw new IPMIException("call getLanConfigurationParameterCommand failed");
        }
        
        return tag;
    }
    
    /**
     * Writes parameter 0x14 as two bytes: the low eight bits of the tag, then its high four bits,
     * with bit 7 added when enable is true. A non-zero completion code returns false, while a
     * failed send throws.
     */
    public boolean setVLANEnabled(boolean enable, int tag) throws IPMIException
    {
        // Keeping the tag within 0..4095 holds it to 12 bits, so the high byte never sets bit 7
        // itself and cannot be mistaken for the enable flag.
        if(tag > 4095 || tag < 0)
        {
            throw new IPMIException("VLAN Tag invalid");
        }
        
        byte[] data = new byte[2];
        
        // Tag 356 gives 0x64 here and 0x01 in the next byte, which becomes 0x81 once enabled.
        data[0] = (byte)tag;
        data[1] = (byte)(tag >> 8);
        
        if(enable)
        {
            data[1] |= 0x80;
        }
        
        IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)0x14, data);
        if(retVal != null)
        {
            if(retVal.completionCode != 0x00)
            {
                return false;
            }
        }
        else
        {                        
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
        
        return true;
    }
    
    /**
     * Reads parameter 0x32 and returns reply byte 1 unchanged. Failures throw IPMIException.
     */
    public byte IPv6SupportedStatus() throws IPMIException
    {
    	byte status = 0;
    	
    	IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x32, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
                status = retVal.data[1];
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            throw new IPMIException("call getLanConfigurationParameterCommand failed");
        }
    	
    	return status;
    }
    
    /**
     * Writes one byte to parameter 0x33, the same parameter setIPProtocol writes and getIPProtocol
     * reads. Returns true or throws.
     */
    public boolean setIPv4IPv6Support(byte type) throws IPMIException
    {
    	byte[] data = new byte[1];
    	
    	data[0] = type;
    	
    	IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)0x33, data);
        if(retVal != null) {
            if(retVal.completionCode != 0x00) {
            	throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {                        
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
    	
    	return true;
    }
    
    /**
     * Reads parameter 0x37 and returns reply byte 1 widened as a signed byte.
     * getMaxDynamicIPv6Number reads byte 2 of the same parameter with a separate request.
     */
    public int getMaxStaticIPv6Number() throws IPMIException
    {
    	int maxNumber = 0;
    	
    	IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x37, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
                maxNumber = retVal.data[1];
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
    	
    	return maxNumber;
    }
    
    /**
     * Same request as getMaxStaticIPv6Number, but returns reply byte 2.
     */
    public int getMaxDynamicIPv6Number() throws IPMIException
    {
    	int maxNumber = 0;
    	
    	IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x37, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
                maxNumber = retVal.data[2];
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
    	
    	return maxNumber;
    }
    
    /**
     * Writes entry index of parameter 0x38 as a 19-byte block: index, 0x80, sixteen address bytes,
     * then the prefix. Returns true only for completion code 0; other outcomes post a message and
     * return false.
     */
    public boolean addIPv6Address(byte index, String ipAddress, byte prefix)
    {
    	byte[] data = new byte[19];
    	
    	// Stripping colons and hex-decoding only yields 16 bytes for the full 32-digit form, such
    	// as StandardIPv6Converter produces. Fewer decoded bytes leave the remaining address bytes
    	// zero, and more than 16 make arraycopy throw. ipAddress must not be null.
    	byte[] ipBytes = ByteUtility.hexToBytes(ipAddress.replaceAll(":", ""));
    	
    	data[0] = index;
    	// removeIPv6Address writes the same entry with 0x00 in this position.
    	data[1] = (byte)0x80;
    	System.arraycopy(ipBytes, 0, data, 2, ipBytes.length);
    	data[18] = prefix;

    	IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)0x38, data);
		if(retVal != null)
		{
			if(retVal.completionCode == 0x00)
			{
				return true;
			}
			else
			{
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		}
		else
		{
			MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
		}
    	
    	return false;
    }
    
    /**
     * Reads the current entry first, so that the address and prefix can be written back unchanged
     * with the second byte set to 0x00. Returns false if that read fails, or if the write fails.
     */
    public boolean removeIPv6Address(byte index)
    {
    	byte[] data = new byte[19];

    	byte[] staticData = getStaticIPv6Array(index);
    	if (staticData == null)
    	{
    		return false;
    	}
    	
    	data[0] = index;
    	data[1] = (byte)0x00;
    	// Copies 17 bytes, the sixteen address bytes plus the prefix, from reply index 3 into
    	// request index 2; the one-byte shift is the reply's extra leading byte. The reply must
    	// hold at least 20 bytes or arraycopy throws.
    	System.arraycopy(staticData, 3, data, 2, 17);

    	IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)0x38, data);
		if(retVal != null)
		{
			if(retVal.completionCode == 0x00)
			{
				return true;
			}
			else
			{
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		}
		else
		{
			MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
		}
    	
    	return false;
    }

    /**
     * Reads entry index of parameter 0x38 and returns retVal.data as is, leading byte included, so
     * request offset n matches offset n + 1 here. Returns null with a message on failure.
     */
    public byte[] getStaticIPv6Array(byte index) {
        byte[] retData = null;

        IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x38, index, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
                retData = retVal.data;
            } else {
                MessageCenter.getInstance().put(this,
                        GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
        }

        return retData;
    }

    /**
     * Same shape as getStaticIPv6Array, but reads parameter 0x3B.
     */
    public byte[] getDynamicIPv6Array(byte index) {
        byte[] retData = null;

        IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x3B, index, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
                retData = retVal.data;
            } else {
                MessageCenter.getInstance().put(this,
                        GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
        }

        return retData;
    }
    
    /**
     * Requires the uncompressed eight-group form, converts each group to two bytes, and writes the
     * result to entry 0 of parameter 0x38 with 0x80 and the prefix, in the block layout
     * addIPv6Address uses.
     */
    public boolean setStaticIPv6IP(String ip, byte prefix)
    {
        byte[] data = new byte[19];
        byte[] staticIP = new byte[16];
        
        StringTokenizer st;
        
        if(!isStandardIPv6Address(ip))
        {
            MessageCenter.getInstance().put(this, "IP format error!");
            return false;
        }
        
        st = new StringTokenizer(ip, ":");
        // i runs 0, 2, …, 14, so eight groups fill all sixteen bytes. The regex guarantees eight
        // tokens of four hex digits; for example, a group "fe80" is decoded by
        // ByteUtility.hexToBytes and copied into staticIP[i] and staticIP[i + 1].
        for(int i = 0; i < 15; i += 2)
        {
            if(st.hasMoreTokens())
            {
            	byte[] tempBytes = ByteUtility.hexToBytes(st.nextToken());
                System.arraycopy(tempBytes, 0, staticIP, i, 2);
            }
            else
            {
                MessageCenter.getInstance().put(this, "IP format error!");
                return false;
            }
        }
        
    	// The entry index is always 0 here; addIPv6Address writes any other index.
    	data[0] = 0;
    	data[1] = (byte)0x80;
    	System.arraycopy(staticIP, 0, data, 2, 16);
    	data[18] = prefix;

    	IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)0x38, data);
		if(retVal != null)
		{
			if(retVal.completionCode == 0x00)
			{
				return true;
			}
			else
			{
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(retVal.completionCode));
			}
		}
		else
		{
			MessageCenter.getInstance().put(this, "Can't execute set LAN configuration");
		}
    	
    	return false;
    }
    
    
    
    /**
     * Reads parameter 0x40 and reports bit 0 of reply byte 1. setRouteStatus(true) writes 0x03,
     * which reads back as enabled, and setRouteStatus(false) writes 0x02, which has bit 0 clear.
     */
    public boolean isRouteStaticEnabled() throws IPMIException
    {
    	boolean enabled = false;
    	
    	IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x40, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
                byte temp = retVal.data[1];
                
                if((temp & (byte)0x01) == (byte) 0x01)
                {
                	enabled = true;
                }
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
    	
    	return enabled;
    }
    
    /**
     * Reads parameter 0x41 and groups reply bytes 1 to 16 in pairs, each pair converted with
     * byteToHex and followed by a colon except the last. The result is eight groups. Returns null
     * with a message on failure.
     */
    public String getStaticRouterIP1()
    {
    	String retString = null;
    	
    	IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x41, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
            	retString = 
            		ByteUtility.byteToHex(retVal.data[1]) +
            		ByteUtility.byteToHex(retVal.data[2]) + ":" +
            		ByteUtility.byteToHex(retVal.data[3]) +
            		ByteUtility.byteToHex(retVal.data[4]) + ":" +
            		ByteUtility.byteToHex(retVal.data[5]) +
            		ByteUtility.byteToHex(retVal.data[6]) + ":" +
            		ByteUtility.byteToHex(retVal.data[7]) +
            		ByteUtility.byteToHex(retVal.data[8]) + ":" +
            		ByteUtility.byteToHex(retVal.data[9]) +
            		ByteUtility.byteToHex(retVal.data[10]) + ":" +
            		ByteUtility.byteToHex(retVal.data[11]) +
            		ByteUtility.byteToHex(retVal.data[12]) + ":" +
            		ByteUtility.byteToHex(retVal.data[13]) +
            		ByteUtility.byteToHex(retVal.data[14]) + ":" +
            		ByteUtility.byteToHex(retVal.data[15]) +
            		ByteUtility.byteToHex(retVal.data[16]);
            } else {
                MessageCenter.getInstance().put(this,
                		GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
        }
    	
    	return retString;
    }
    
    /**
     * Same formatting as getStaticRouterIP1, but reads parameter 0x45, the slot
     * setStaticRouterAddress writes when index is 2.
     */
    public String getStaticRouterIP2()
    {
    	String retString = null;
    	
    	IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x45, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
            	retString = 
            		ByteUtility.byteToHex(retVal.data[1]) +
            		ByteUtility.byteToHex(retVal.data[2]) + ":" +
            		ByteUtility.byteToHex(retVal.data[3]) +
            		ByteUtility.byteToHex(retVal.data[4]) + ":" +
            		ByteUtility.byteToHex(retVal.data[5]) +
            		ByteUtility.byteToHex(retVal.data[6]) + ":" +
            		ByteUtility.byteToHex(retVal.data[7]) +
            		ByteUtility.byteToHex(retVal.data[8]) + ":" +
            		ByteUtility.byteToHex(retVal.data[9]) +
            		ByteUtility.byteToHex(retVal.data[10]) + ":" +
            		ByteUtility.byteToHex(retVal.data[11]) +
            		ByteUtility.byteToHex(retVal.data[12]) + ":" +
            		ByteUtility.byteToHex(retVal.data[13]) +
            		ByteUtility.byteToHex(retVal.data[14]) + ":" +
            		ByteUtility.byteToHex(retVal.data[15]) +
            		ByteUtility.byteToHex(retVal.data[16]);
            } else {
                MessageCenter.getInstance().put(this,
                		GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
        }
    	
    	return retString;
    }
    
    
    /**
     * Reads parameter 0x43. Masking with 0xff keeps the result in 0..255, so a reply byte 0x80
     * gives 128, not -128.
     */
    public int getStaticRouterPrefixLength1() throws IPMIException
    {
    	int prefixLength = 0;
    	
    	IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x43, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
            	prefixLength = retVal.data[1] & 0xff;
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
    	
    	return prefixLength;
    }
                
	/**
	 * Same as getStaticRouterPrefixLength1, but reads parameter 0x47, the slot
	 * setStaticRouterPrefixLength writes when index is 2.
	 */
	public int getStaticRouterPrefixLength2() throws IPMIException
    {
    	int prefixLength = 0;
    	
    	IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x47, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
            	prefixLength = retVal.data[1] & 0xff;
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
    	
    	return prefixLength;
    }    
	
	
	/**
	 * Reads parameter 0x44 and formats its sixteen bytes as eight colon-separated groups, like
	 * getStaticRouterIP1.
	 */
	public String getStaticRouterPrefixValue1()
    {
    	String retString = null;
    	
    	IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x44, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
            	retString = 
            		ByteUtility.byteToHex(retVal.data[1]) +
            		ByteUtility.byteToHex(retVal.data[2]) + ":" +
            		ByteUtility.byteToHex(retVal.data[3]) +
            		ByteUtility.byteToHex(retVal.data[4]) + ":" +
            		ByteUtility.byteToHex(retVal.data[5]) +
            		ByteUtility.byteToHex(retVal.data[6]) + ":" +
            		ByteUtility.byteToHex(retVal.data[7]) +
            		ByteUtility.byteToHex(retVal.data[8]) + ":" +
            		ByteUtility.byteToHex(retVal.data[9]) +
            		ByteUtility.byteToHex(retVal.data[10]) + ":" +
            		ByteUtility.byteToHex(retVal.data[11]) +
            		ByteUtility.byteToHex(retVal.data[12]) + ":" +
            		ByteUtility.byteToHex(retVal.data[13]) +
            		ByteUtility.byteToHex(retVal.data[14]) + ":" +
            		ByteUtility.byteToHex(retVal.data[15]) +
            		ByteUtility.byteToHex(retVal.data[16]);
            } else {
                MessageCenter.getInstance().put(this,
                		GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
        }
    	
    	return retString;
    }
	
	/**
	 * Same as getStaticRouterPrefixValue1, but reads parameter 0x48.
	 */
	public String getStaticRouterPrefixValue2()
    {
    	String retString = null;
    	
    	IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x48, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
            	retString = 
            		ByteUtility.byteToHex(retVal.data[1]) +
            		ByteUtility.byteToHex(retVal.data[2]) + ":" +
            		ByteUtility.byteToHex(retVal.data[3]) +
            		ByteUtility.byteToHex(retVal.data[4]) + ":" +
            		ByteUtility.byteToHex(retVal.data[5]) +
            		ByteUtility.byteToHex(retVal.data[6]) + ":" +
            		ByteUtility.byteToHex(retVal.data[7]) +
            		ByteUtility.byteToHex(retVal.data[8]) + ":" +
            		ByteUtility.byteToHex(retVal.data[9]) +
            		ByteUtility.byteToHex(retVal.data[10]) + ":" +
            		ByteUtility.byteToHex(retVal.data[11]) +
            		ByteUtility.byteToHex(retVal.data[12]) + ":" +
            		ByteUtility.byteToHex(retVal.data[13]) +
            		ByteUtility.byteToHex(retVal.data[14]) + ":" +
            		ByteUtility.byteToHex(retVal.data[15]) +
            		ByteUtility.byteToHex(retVal.data[16]);
            } else {
                MessageCenter.getInstance().put(this,
                		GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute get LAN configuration");
        }
    	
    	return retString;
    }
	
	/**
	 * Maps true to 0x03 and false to 0x02. Both values share bit 1 and differ only in bit 0, the
	 * bit isRouteStaticEnabled tests.
	 */
	public void setRouteStatus(boolean enable) throws IPMIException
	{
		setRouteStatus(enable ? (byte) 0x03 : (byte) 0x02);
	}
	
	/**
	 * Writes the single status byte to parameter 0x40. Completes normally only for completion code
	 * 0 and throws otherwise.
	 */
	public void setRouteStatus(byte status) throws IPMIException
	{
		IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)0x40, new byte[] {status});
        if(retVal != null) {
            if(retVal.completionCode != 0x00) {
            	throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {                        
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
	}
	
	/**
	 * Index 2 selects parameter 0x47, and any other index selects 0x43. Only the low eight bits of
	 * length are sent, so 64 goes as 0x40 and 256 wraps to 0.
	 */
	public void setStaticRouterPrefixLength(int index, int length) throws IPMIException
	{
		byte[] data = new byte[1];
		int parameter = (index == 2) ? 0x47 : 0x43;
		
		data[0] = (byte) (length & 0xff);

		IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)parameter, data);
        if(retVal != null) {
            if(retVal.completionCode != 0x00) {
            	throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {                        
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
	}
            
	/**
	 * Index 2 selects parameter 0x48 and any other index selects 0x44. Colons are stripped and the
	 * hex decoded, and the bytes are sent at whatever length decoding gives, so the full form from
	 * StandardIPv6Converter yields sixteen bytes.
	 */
	public void setStaticRouterPrefixValue(int index, String value) throws IPMIException
	{
		int parameter = (index == 2) ? 0x48 : 0x44;
				
		if(value == null)
		{
			throw new IPMIException("prefix cannot be null");
		}

		IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)parameter, ByteUtility.hexToBytes(value.replaceAll(":", "")));
        if(retVal != null) {
            if(retVal.completionCode != 0x00) {
            	throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {                        
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
	}
	
	/**
	 * Index 2 selects parameter 0x45 and any other index selects 0x41, the slots
	 * getStaticRouterIP2 and getStaticRouterIP1 read. The value is encoded the same way as in
	 * setStaticRouterPrefixValue.
	 */
	public void setStaticRouterAddress(int index, String value) throws IPMIException
	{
		int parameter = (index == 2) ? 0x45 : 0x41;
		
		if(value == null)
		{
			throw new IPMIException("address cannot be null");
		}

		IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)parameter, ByteUtility.hexToBytes(value.replaceAll(":", "")));
        if(retVal != null) {
            if(retVal.completionCode != 0x00) {
            	throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {                        
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
	}
	
	/**
	 * Writes to the same parameter 0x33 as setIPv4IPv6Support; this one returns nothing and
	 * signals failure only by throwing.
	 */
	public void setIPProtocol(byte ipProtocol) throws IPMIException
    {
    	byte[] data = new byte[1];
    	
    	data[0] = ipProtocol;
    	
    	IPMIMessage retVal = setLanConfigurationParameterCommand((byte)0x01, (byte)0x33, data);
        if(retVal != null) {
            if(retVal.completionCode != 0x00) {
            	throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {                        
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
    }
	
	/**
	 * Reads parameter 0x33 and returns reply byte 1 unchanged. Failures throw IPMIException.
	 */
	public byte getIPProtocol() throws IPMIException
    {
    	byte ipProtocol = 0;
    	
    	IPMIMessage retVal = getLanConfigurationParameterCommand((byte) 0x01, (byte) 0x33, (byte) 0x00, (byte) 0x00);
        if (retVal != null) {
            if (retVal.completionCode == 0x00) {
                ipProtocol = retVal.data[1];
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(retVal.completionCode));
            }
        } else {
            throw new IPMIException("call setLanConfigurationParameterCommand failed");
        }
    	
    	return ipProtocol;
    }
	
	/**
	 * Expands compressed IPv6 text into eight four-digit groups joined by colons. It counts the
	 * groups before "::", pads each present group, inserts "0000" groups at the gap, and pads at
	 * the end if groups are still missing. Null input returns an empty string.
	 */
	public static String StandardIPv6Converter(String ipv6Address) {
        
        String rc = "";
        if (ipv6Address == null ) return rc;

        int space = ipv6Address.indexOf("::");

        int spaceNum = 0;
        if (space != -1) {
            // the address contains a "::" gap
            spaceNum = ipv6Address.substring(0, space)
                    .split(":").length;

            // After the replacement, split returns only the groups that are present. A leading gap
            // leaves an empty first element, which the padding step turns into "0000".
            ipv6Address = ipv6Address.replace("::", ":");
        }

        String[] arr = ipv6Address.toString().split(":");
        // pad each group to four hex digits
        for (int i = 0; i < arr.length; i ++) {
            StringBuilder block = new StringBuilder("");
            // Left-pads each group to four digits, so "2" becomes "0002" and "" becomes "0000".
            for (int j = 0; j < 4 - arr[i].length(); j ++) {
                block.append("0");
            }

            arr[i] = block.append(arr[i]).toString();
        }

        // fill the gap with 0000 groups
        LinkedList<String> ary = new LinkedList<String>();
        for (int i = 0; i < arr.length; i ++) {

            // For "1::2", arr is ["0001", "0002"] and spaceNum is 1, so six "0000" groups are
            // added before "0002". Without "::", spaceNum is 0 and 8 - arr.length zeros go in
            // front, which is none for a full address.
            if (i == spaceNum) {
                // insert the missing groups here
                for (int j = 0; j < 8 - arr.length; j++) {
                    ary.add("0000");
                }
            }
            ary.add(arr[i]);
        }

        // Covers a trailing gap. For "1::", split drops the trailing empty element, so arr holds
        // only "0001", i never reaches spaceNum 1, and seven "0000" groups are appended here.
        if (ary.size() < 8) {

            for (int i = ary.size(); i < 8; i ++) {
                ary.add("0000");
            }
        }

        StringBuilder ipv6 = new StringBuilder("");
        for (int i = 0; i < ary.size(); i++) {
            ipv6.append(ary.get(i));
            ipv6.append(":");
        }

        // Removes the colon added after the last group.
        ipv6.replace(ipv6.length() - 1, ipv6.length(), "");

        rc = ipv6.toString();

        return rc;

    }
	
	/**
	 * Repeats login, a community-string read and logout forever, pausing 100 ms between rounds. An
	 * interruption during the sleep is ignored, so the loop keeps running.
	 */
	public static void main_old(String[] args)
	{
	    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
	    config.setIp("203.0.113.155");
        config.setUserName(StunnelUtility.testADMIN());
        config.setPassword(StunnelUtility.testADMIN());
        config.setPrivilege((byte) 4);
        ISessionController sc = IPMIVersion.getSessionController(config);
        
        // Built with a null interface; setIPMIInterface supplies the session's interface after
        // each successful startup and before any read.
        IPMILanCommand ipmilan = new IPMILanCommand(null);
        
        String tempString;
        int tempint = 0;
        
        IPMINetworkInterface intf = null;
        
        while(true)
        {
        	intf = sc.startup(config);
            if(intf != null)
            {
            	LogUtil.printLog("(" + tempint++ + ") Login:OK");
                ipmilan.setIPMIInterface(intf);
                tempString = ipmilan.getCommunityString();
                System.out.println(tempString);
                  
                if(sc.closeSession())
                {
            		LogUtil.printLog("Logout:OK");
            	}
            	else
            	{
            		LogUtil.printLog("Logout:Fail");
            	}
            }
            else
            {
                LogUtil.printLog("Login:Fail");                    
            }
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {}
        }	    
	}
	
	/**
	 * Opens one session with the credentials from StunnelUtility, prints each scalar LAN setting,
	 * walks destination selectors, prints VLAN state, and then closes the session.
	 */
	public static void main___(String[] args)
	{
	    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
	    config.setIp("203.0.113.158");
        config.setUserName(StunnelUtility.testADMIN());
        config.setPassword(StunnelUtility.testADMIN());
        config.setPrivilege((byte) 4);
        ISessionController sc = IPMIVersion.getSessionController(config);
        
        IPMILanCommand ipmilan = new IPMILanCommand(null);
        IPMINetworkInterface ipmini = sc.startup(config);        
        if(ipmini != null)
        {
            MessageCenter.getInstance().put("RMCP Login successfully");
            ipmilan.setIPMIInterface(ipmini);
            
            String ip = ipmilan.getIP();
            if(ip != null)
            {
                MessageCenter.getInstance().put("IP = " + ip);
            }
            
            String mac = ipmilan.getMAC();
            if(mac != null)
            {
                MessageCenter.getInstance().put("MAC = " + mac);
            }
            
            String subnetMask = ipmilan.getSubnetMask();
            if(subnetMask != null)
            {
                MessageCenter.getInstance().put("Subnet Mask = " + subnetMask);
            }
            
            String gatewayIP = ipmilan.getGatewayIP();
            if(gatewayIP != null)
            {
                MessageCenter.getInstance().put("Getway IP = " + gatewayIP);
            }
            
            String gatewayMAC = ipmilan.getGatewayMAC();
            if(gatewayMAC != null)
            {
                MessageCenter.getInstance().put("Getway MAC = " + gatewayMAC);
            }
            
            String communityString = ipmilan.getCommunityString();
            if(communityString != null)
            {
                MessageCenter.getInstance().put("Community String = " + communityString);
            }
            
            int numberOfDestination = ipmilan.getNumberOfDestination();
            MessageCenter.getInstance().put("Number of Destination = " + numberOfDestination);
            
            String destinationIP;
            String destinationMAC;
            
            // Queries five selectors beyond the reported count. Reads the device rejects return
            // null after posting a message, and those nulls are printed.
            for(int i = 0; i < numberOfDestination + 5; i++)
            {
                byte destinationSelector = (byte)i;            
                destinationIP = ipmilan.getDestinationIP(destinationSelector);
                destinationMAC = ipmilan.getDestinationMAC(destinationSelector);            
                if(ip != null)
                {
                    System.out.println(i + ": Destination IP address : " + destinationIP + ", MAC : " + destinationMAC);
                }
            }
            
            System.out.println(ipmilan.getLanSettingType());            
            
            // VLAN reads throw on failure, so they sit in their own try block; an exception skips
            // the rest of it but still lets closeSession run.
            try
            {
                System.out.println(ipmilan.isVLANEnabled());
                System.out.println(ipmilan.getVLANTag());
            }
            catch(IPMIException e)
            {}
            
            sc.closeSession();
        }
        else
        {
            MessageCenter.getInstance().put("Network error");
        }        
	}
	
    /**
     * Prints isIPAddress results for sample strings with no device contact. Groups with a minus
     * sign or four or more digits fail the regex, groups 256 to 999 fail the range check, and the
     * others pass. It then prints three JVM system properties.
     */
    public static void main(String[] args)
	{   
    	System.out.println("2.168.1.1:" + isIPAddress("2.168.1.1"));
        System.out.println("2.168.-1.1:" + isIPAddress("2.168.-1.1"));
        System.out.println("2.168.256.1:" + isIPAddress("2.168.256.1"));
        System.out.println("2.168.1aa.1:" + isIPAddress("2.168.1aa.1"));
        System.out.println("444.168.1.1:" + isIPAddress("444.168.1.1"));        
        System.out.println("2.168.112.1:" + isIPAddress("2.168.112.1"));
        System.out.println("2.168.1.-23:" + isIPAddress("2.168.1.-23"));
        System.out.println("2.168.1.600:" + isIPAddress("2.168.1.600"));
        System.out.println("2.168.1555.1:" + isIPAddress("2.168.1555.1"));
        System.out.println("2.1685.1.1:" + isIPAddress("2.1685.1.1"));
        
        System.out.println("255.168.1.1:" + isIPAddress("255.168.1.1"));
        System.out.println("2.168.112.1:" + isIPAddress("2.168.112.1"));
        System.out.println("2.168.1221.1:" + isIPAddress("2.168.1221.1"));
        System.out.println("2.168.121.1:" + isIPAddress("2.168.121.1"));
        System.out.println("2.168.1.12222:" + isIPAddress("2.168.1.12222"));
        
        String osName = System.getProperty("os.name");         
        System.out.println("\nName of the OS: " + osName);
        
        String osVersion = System.getProperty("os.version");         
        System.out.println("Version of the OS: " + osVersion);

        String osArch  = System.getProperty("os.arch");         
        System.out.println("Architecture of the OS: " + osArch);        
	}
    
    /**
     * Opens one session and repeats the full set of scalar reads 10000 times over it, closing the
     * session only after the loop.
     */
    public static void main_(String[] args)
	{
	    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
	    config.setIp("203.0.113.16");
        config.setUserName(StunnelUtility.testADMIN());
        config.setPassword(StunnelUtility.testADMIN());
        config.setPrivilege((byte) 4);
	    ISessionController sc = IPMIVersion.getSessionController(config);
        
        IPMILanCommand ipmilan = new IPMILanCommand(null);
        IPMINetworkInterface ipmini = sc.startup(config);        
        if(ipmini != null)
        {
            MessageCenter.getInstance().put("RMCP Login successfully");
            ipmilan.setIPMIInterface(ipmini);
            
            for(int i = 0; i < 10000; i++)
            {
            	System.out.println("i =" + i);
            	
	            String ip = ipmilan.getIP();
	            if(ip != null)
	            {
	                MessageCenter.getInstance().put("IP = " + ip);
	            }
	            
	            String mac = ipmilan.getMAC();
	            if(mac != null)
	            {
	                MessageCenter.getInstance().put("MAC = " + mac);
	            }
	            
	            String subnetMask = ipmilan.getSubnetMask();
	            if(subnetMask != null)
	            {
	                MessageCenter.getInstance().put("Subnet Mask = " + subnetMask);
	            }
	            
	            String gatewayIP = ipmilan.getGatewayIP();
	            if(gatewayIP != null)
	            {
	                MessageCenter.getInstance().put("Getway IP = " + gatewayIP);
	            }
	            
	            String gatewayMAC = ipmilan.getGatewayMAC();
	            if(gatewayMAC != null)
	            {
	                MessageCenter.getInstance().put("Getway MAC = " + gatewayMAC);
	            }
	            
	            String communityString = ipmilan.getCommunityString();
	            if(communityString != null)
	            {
	                MessageCenter.getInstance().put("Community String = " + communityString);
	            }
	            
	            int numberOfDestination = ipmilan.getNumberOfDestination();
	            MessageCenter.getInstance().put("Number of Destination = " + numberOfDestination);            
            }
                        
            sc.closeSession();
        }
        else
        {
            MessageCenter.getInstance().put("Network error");
        }        
	}
}
