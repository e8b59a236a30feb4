/*
 * Shows or sets the RADIUS client settings through the OEM web-setting command. preValidate parses
 * the four arguments (authentication flag, port, server address, secret) into fields. runCommand
 * checks model support and the product key, then calls a show handler that acts only without
 * arguments and a set handler that acts only with them. Setting is refused while Active Directory
 * or LDAP is enabled. Otherwise it writes selector 0 (flag, port, IPv4), then selector 2 for IPv6
 * or FQDN text, then selector 1 for the secret, stopping at the first failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPMIOEMRadiusCommand extends IPMIX10OEMWebSettingAbstractCommand{
	/**
	 * Printed after every argument error and after the settings table.
	 */
	private String usage = "Usage: ipmi oem x10cfg radius [<authentication> <port> <ip address> <secret>]" +
								"\nFor authentication:\nOn  : 1\nOff : 0"+
								"\n* The port number should be 1-65535";

	/**
	 * These fields are filled only by preValidate, and the set handler reads them, so preValidate
	 * must have succeeded with four arguments.
	 */
	private byte authentication;
	private byte[] port;
	private byte[] secret;
	/**
	 * Codes returned by checkAddressFormat and kept in ipFormat to choose the write layout.
	 */
	private final byte INVALID_IP_FORMAT = 0;
	private final byte VALID_IPv4_FORMAT = 1;
	private final byte VALID_IPv6_FORMAT = 2;
	private final byte VALID_FQDN_FORMAT = 3;
	/**
	 * Placeholder IPv4 sent in the selector 0 record when the server is given as IPv6 or FQDN.
	 */
	private final byte[] DEFAULT_IPv4 = new byte[] {0x00,0x00,0x00,0x00};
	private byte ipFormat;
	private byte[] ip;
	@Override
	public boolean preValidate() {
		byte authenticationTemp = 0x00;
		int portTemp = 0;
		if(parameters == null)
			return true;
		if(parameters.length!=4){
			MOut.getForCommand(this).println(usage);
			return false;
		}
		try{
			// Byte.parseByte accepts -128..127, so the 0..1 range is checked separately; "2"
			// parses but is rejected below.
			authenticationTemp = Byte.parseByte(parameters[0]);
			this.authentication = authenticationTemp;
		}catch(NumberFormatException e){
			MOut.getForCommand(this).println("authentication should be number");
			MOut.getForCommand(this).println(usage);
			return false;
		}
		if(authenticationTemp < 0 || authenticationTemp > 1){
			MOut.getForCommand(this).println("authentication should be 0 or 1");
			MOut.getForCommand(this).println(usage);
			return false;
		}
		try{
			
			portTemp = Integer.parseInt(parameters[1]);
		}catch(NumberFormatException e){
			MOut.getForCommand(this).println("port should be number");
			MOut.getForCommand(this).println(usage);
			return false;
		}
		if(portTemp < 1 || portTemp > 65535){
			MOut.getForCommand(this).println("port should be 1-65535");
			MOut.getForCommand(this).println(usage);
			return false;
		}
		
		this.port = new byte[2];
		// The port is packed into two bytes by intTo2Bytes; the show path decodes the stored pair
		// with twoBytesToIntLSB, low byte first.
		ByteUtility.intTo2Bytes(this.port, 0, portTemp);
		
    	ipFormat = checkAddressFormat(parameters[2]);
        if (ipFormat == INVALID_IP_FORMAT) {
        	MOut.getForCommand(this).println("Address format:");
            MOut.getForCommand(this).println("IPv4 should be ###.###.###.###");
            MOut.getForCommand(this).println("IPv6 should be ###:###:###:###:###:###:###:###");
            MOut.getForCommand(this).println("FQDN should be ######.####.#####.###");
            MOut.getForCommand(this).println(usage);
            return false;
        } else if (ipFormat == VALID_IPv4_FORMAT) {
        	// IPv4 goes through ipToBytes, while IPv6 and FQDN keep the raw text bytes.
        	this.ip = ByteUtility.ipToBytes(parameters[2]);	
        	
        }else {
        	this.ip = parameters[2].getBytes();	
        }
        
		secret = parameters[3].getBytes();
		// Length is counted in bytes of the default charset; 255 bytes pass and 256 fail.
		if(secret.length > 255){
			MOut.getForCommand(this).println("Secret should less then 255 characters");
			MOut.getForCommand(this).println(usage);
			return false;
		}

		return true;
	}

	@Override
	public void runCommand() throws Exception {
		if(!isX10CFGSupported()){
			MOut.getForCommand(this).println("This device is not supported ");
			statusCode = IPMIExitCode.NotSupportedModel;
			return;
		}
		
		if (checkIfSWProductKeyNotActivated())
			return;
		
		IPMIOEMWebSettingCommand ipmiOEMWebSettingCommand = new IPMIOEMWebSettingCommand(null);
	    ipmiOEMWebSettingCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
	    // Both handlers are called every time, and each returns at once when the parameters do not
	    // fit its mode, so only one acts.
	    handleGetRadiusCommand(ipmiOEMWebSettingCommand);
	    handleSetRadiusCommand(ipmiOEMWebSettingCommand);
	}

	private void handleGetRadiusCommand(IPMIOEMWebSettingCommand ipmiOEMWebSettingCommand) throws Exception {
		if(parameters==null){
			// Selector 0 holds flag, port and IPv4, and the selector 1 reply is the one printed as
			// the secret.
			byte[] radiusSetting = ipmiOEMWebSettingCommand.getRadius((byte) 0);
			byte[] ldapSetting = ipmiOEMWebSettingCommand.getRadius((byte) 1);
			
			if (radiusSetting == null) {
				MOut.getForCommand(this).println("Get Radius fail");
				statusCode = IPMIExitCode.CommandExecuteFailed;
				return;
			}
			String strIP = getIPAddress(radiusSetting, ipmiOEMWebSettingCommand);
			MOut.getForCommand(this).printf(" %-50s | %20s \n", "Item", "Value");
			MOut.getForCommand(this).printf(" %-50s | %20s \n", "----", "-----");
			
			// Byte 0 is the flag and bytes 1..2 are the port read low byte first; for example 0x14
			// 0x07 shows 1812.
			MOut.getForCommand(this).printf(" %-50s | %20s \n", "RADIUS Authentication", radiusSetting[0] == 0x01 ? "On" : "Off");
			MOut.getForCommand(this).printf(" %-50s | %20s \n", "Port", ByteUtility.twoBytesToIntLSB(ByteUtility.getBytes(radiusSetting, 1, 2)));
			MOut.getForCommand(this).printf(" %-50s | %20s \n", "IP Address", strIP);
			// trim() also strips leading and trailing zero bytes, since it removes every char at
			// or below a space.
			MOut.getForCommand(this).printf(" %-50s | %20s \n", "Secret", ldapSetting == null ? "" : new String(ldapSetting).trim());
			statusCode = IPMIExitCode.NoError;
			MOut.getForCommand(this).println("\n" + usage);
		}
	}

	private void handleSetRadiusCommand(IPMIOEMWebSettingCommand ipmiOEMWebSettingCommand) throws Exception {
		if(parameters==null)
			return;

		if (checkIfSystemLockdown()) return;

		// Active Directory and LDAP are both checked before anything is written, so a refused
		// request changes nothing on the device.
		byte[] adSetting = ipmiOEMWebSettingCommand.getADServer((byte) 0);
		
		if(adSetting==null) {
			MOut.getForCommand(this).println("getADServer failed");
			statusCode = IPMIExitCode.CommandExecuteFailed;
			return;
		}
		
		if(adSetting[0] == 0x01) {
			MOut.getForCommand(this).println("Active Directory has been enabled, please disable Active Directory before enabling Radius");
			statusCode = IPMIExitCode.CommandExecuteFailed;
			return;
		}
		
		byte[] ldapSetting = ipmiOEMWebSettingCommand.getLdap((byte) 0);
		
		if(ldapSetting==null) {
			MOut.getForCommand(this).println("getLdap failed");
			statusCode = IPMIExitCode.CommandExecuteFailed;
			return;
		}
		
		if(ldapSetting[0] == 0x01) {
			MOut.getForCommand(this).println("LDAP has been enabled, please disable LDAP before enabling Radius");
			statusCode = IPMIExitCode.CommandExecuteFailed;
			return;
		}

		if (ipFormat == VALID_IPv4_FORMAT) {
			// The record is 1 + 2 + address bytes: flag, port, then the IPv4 bytes from ipToBytes.
			ByteBuffer authPortIp = ByteBuffer.allocate(1+port.length+ip.length);
			authPortIp.put(this.authentication);
			authPortIp.put(this.port);
			authPortIp.put(this.ip);
			if (ipmiOEMWebSettingCommand.setRadius((byte) 0, authPortIp.array()) == false) {
				MOut.getForCommand(this).println("Set RADIUS IPv4 auth, port and ip parameter failed");
				statusCode = IPMIExitCode.CommandExecuteFailed;
				return;
			}
		}
		// For IPv6 or FQDN, selector 0 gets a zero IPv4, and getIPAddress treats those zero bytes
		// as the cue to read the text from selector 2.
		if (ipFormat == VALID_IPv6_FORMAT || ipFormat == VALID_FQDN_FORMAT) {
			ByteBuffer authPort = ByteBuffer.allocate(1+port.length+DEFAULT_IPv4.length);
			authPort.put(this.authentication);
			authPort.put(this.port);
			authPort.put(DEFAULT_IPv4);// IPv4 is not used
			if (ipmiOEMWebSettingCommand.setRadius((byte) 0, authPort.array()) == false) {
				MOut.getForCommand(this).println("Set RADIUS IPv6 auth and port parameter failed");
				statusCode = IPMIExitCode.CommandExecuteFailed;
				return;
			}
			ByteBuffer ipAry = ByteBuffer.allocate(this.ip.length+1);
			ipAry.put(this.ip);
			ipAry.put((byte)0);// It should have 0 to cut the string correctly
			if (ipmiOEMWebSettingCommand.setRadius((byte) 2, ipAry.array()) == false) {
				MOut.getForCommand(this).println("Set RADIUS IPv6 or FQDN parameter failed");
				statusCode = IPMIExitCode.CommandExecuteFailed;
				return;
			}
		}
		
		// The secret is written last, and a failed earlier write returns before reaching it.
		ByteBuffer secretBuffer = ByteBuffer.allocate(this.secret.length+1);
		secretBuffer.put(this.secret);
		secretBuffer.put((byte)0);// It should have 0 to cut the string correctly			
		if (ipmiOEMWebSettingCommand.setRadius((byte) 1, secretBuffer.array()) == false) {
			MOut.getForCommand(this).println("Set secret failed");
			statusCode = IPMIExitCode.CommandExecuteFailed;
			return;
		}
		MOut.getForCommand(this).println("Done");
		statusCode = IPMIExitCode.NoError;
	}
	
   private String getIPAddress(byte[] radiusSetting, IPMIOEMWebSettingCommand ipmiOEMWebSettingCommand) throws IPMIException {
        String strIP = null;
        if (radiusSetting != null && radiusSetting.length > 6 && (radiusSetting[3] | radiusSetting[4] | radiusSetting[5] | radiusSetting[6]) != 0) {
            strIP = ""+(radiusSetting[3] & 0xff)+"."+(radiusSetting[4] & 0xff)+"."+(radiusSetting[5] & 0xff)+"."+(radiusSetting[6] & 0xff);
        } else {
            StringBuffer ipv6 = new StringBuffer();
            byte[] ipv6_byte = ipmiOEMWebSettingCommand.getRadius((byte) 2);
            if(ipv6_byte == null) {
            	// If selector 2 gives no reply, the address is shown as 0.0.0.0.
            	return "0.0.0.0";
            }
            // Each byte is cast straight to a char, so any zero bytes in the reply stay in the
            // returned string.
            for (byte _char : ipv6_byte) {
                ipv6.append(Character.toString((char) _char));
            }
            strIP = ipv6.toString();
        }
        return strIP;
    }

    private byte checkAddressFormat(String addressInput) {
        Pattern ipv4Pattern = Pattern.compile("^(([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])$");// IPv4
        Pattern ipv6Pattern1 = Pattern.compile("^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$");// IPv6 1
        // Matches compressed forms containing "::", such as "fe80::1".
        Pattern ipv6Pattern2 = Pattern.compile("^((?:[0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4})*)?)::((?:([0-9a-fA-F]{1,4}:)*[0-9a-fA-F]{1,4})?)$");// IPv6 2
        Pattern ipv6Pattern3 = Pattern.compile("^(::(?:[0-9a-fA-F]{1,4})(?::[0-9a-fA-F]{1,4}){5})|((?:[0-9a-fA-F]{1,4})(?::[0-9a-fA-F]{1,4}){5}::)$");// IPv6 3
        // FQDN labels allow only letters and digits, so a name with a hyphen, such as "ntp-1.lan",
        // ends up invalid.
        Pattern fqdnPattern = Pattern.compile("^([0-9a-zA-Z]{1,63}\\.)*[0-9a-zA-Z]{1,63}$");// FQDN
        Matcher matcher;
        matcher = ipv4Pattern.matcher(addressInput);
        if (matcher.matches()) {
            return VALID_IPv4_FORMAT;
        } else {
            matcher = ipv6Pattern1.matcher(addressInput);
            if (matcher.matches()) {
                return VALID_IPv6_FORMAT;
            } else {
                matcher = ipv6Pattern2.matcher(addressInput);
                if (matcher.matches()) {
                    return VALID_IPv6_FORMAT;
                } else {
                    matcher = ipv6Pattern3.matcher(addressInput);
                    if (matcher.matches()) {
                        return VALID_IPv6_FORMAT;
                    } else {
                        matcher = fqdnPattern.matcher(addressInput);
                        if (matcher.matches() && addressInput.length() <= 255) {
                            return VALID_FQDN_FORMAT;
                        } else {
                            return INVALID_IP_FORMAT;
                        }
                    }
                }
            }
        }
    }

	public static void main(String[] args) {

	}

}
