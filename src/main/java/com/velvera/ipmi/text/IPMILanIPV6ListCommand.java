/*
 * Lists IPv6 addresses, first the static slots with a 0-based ID, then the dynamic addresses. For
 * each slot it fetches a raw byte array from IPMILanCommand and decodes it with parseIP or
 * parseIPDynamic plus parsePrefix. The rows are then laid out with one shared template. Bytes 3 to
 * 18 hold the 16 address bytes, printed as eight groups of four hex digits, and byte 19 holds the
 * prefix. A static entry counts as disabled when bit 0x80 of byte 2 is clear, and a dynamic one
 * when byte 20 is nonzero.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMILanCommand;

public class IPMILanIPV6ListCommand extends SuperBladeCommand {

	/**
	 * The template gives a 5-wide right-aligned ID, a 50-wide address and a 6-wide prefix. It ends
	 * in a newline, so rows are printed with print rather than println.
	 */
	String formatTemplate = "%5s | %-50s | %-6s \n";

	@Override
	public void runCommand() throws Exception {

		IPMILanCommand command = new IPMILanCommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		if ( command.getIPProtocol() == 0 ) {
			MOut.getForCommand(this).println("Current protocol is IPv4 only");
			this.statusCode = 156;
			return;
		}

		int maxStatic  = command.getMaxStaticIPv6Number();
		int maxDynamic = command.getMaxDynamicIPv6Number();

		MOut.getForCommand(this).println("Maximum number of IPv6 static address: " + maxStatic);
		MOut.getForCommand(this).print( toFormatedHeader() );

		StringBuffer resultBuffer = new StringBuffer();

		for (byte i = 0; i < maxStatic; i++) {

			byte[] ip = command.getStaticIPv6Array( i );
			// The loop index itself is the ID column, so IDs start at 0.
			resultBuffer.append( String.format(formatTemplate, i, parseIP(ip), parsePrefix(ip) ) );

		}

		MOut.getForCommand(this).println( resultBuffer.toString() );

		MOut.getForCommand(this).println("");
		MOut.getForCommand(this).println("Maximum number of IPv6 dynamic address: " + maxDynamic);
		MOut.getForCommand(this).print( toFormatedHeaderDynamic() );

		resultBuffer = new StringBuffer();

		for (byte i = 0; i < maxDynamic; i++) {
			byte[] ip = command.getDynamicIPv6Array( i );
			// Dynamic rows that decode as "Disabled" are dropped. A null or short array decodes to
			// "" and still produces a row.
			if(!parseIPDynamic(ip).equals("Disabled"))
				resultBuffer.append( String.format(formatTemplate, "", parseIPDynamic(ip), parsePrefix(ip)) );
		}

		MOut.getForCommand(this).println( resultBuffer.toString() );

		this.statusCode = 0x0;

	}

	/**
	 * The static header has an "ID" column, unlike the dynamic header below, whose ID column is
	 * blank.
	 */
	public String toFormatedHeader() {
		StringBuffer sb = new StringBuffer();
		sb.append( String.format(formatTemplate, "ID", "IPv6 Address", "Prefix") );
		sb.append( String.format(formatTemplate, "---", "------------", "------") );

		return sb.toString();
	}

	public String toFormatedHeaderDynamic() {
		StringBuffer sb = new StringBuffer();
		sb.append( String.format(formatTemplate, "", "IPv6 Address", "Prefix") );
		sb.append( String.format(formatTemplate, "", "------------", "------") );

		return sb.toString();
	}

	public String parseIP( byte[] ip ) {

		String ipAddress = "";

		if( null == ip ) {
			return "";
		}

		// For example, ip[2] = 0x85 has 0x80 set and is decoded, while 0x05 returns "Disabled".
		// Enabled arrays of 3 to 18 bytes return "".
		if ( ip.length > 2 && (ip[2] & (byte)0x80) != (byte)0x80 ) {
			return "Disabled";
		} else if ( ip.length > 18 ) { //IP6 Address

			ipAddress = ByteUtility.byteToHex(ip[3]) + ByteUtility.byteToHex(ip[4]) + ":" +
					    ByteUtility.byteToHex(ip[5]) + ByteUtility.byteToHex(ip[6]) + ":" +
					    ByteUtility.byteToHex(ip[7]) + ByteUtility.byteToHex(ip[8]) + ":" +
					    ByteUtility.byteToHex(ip[9]) + ByteUtility.byteToHex(ip[10]) + ":" +
					    ByteUtility.byteToHex(ip[11]) + ByteUtility.byteToHex(ip[12]) + ":" +
					    ByteUtility.byteToHex(ip[13]) + ByteUtility.byteToHex(ip[14]) + ":" +
					    ByteUtility.byteToHex(ip[15]) + ByteUtility.byteToHex(ip[16]) + ":" +
					    ByteUtility.byteToHex(ip[17]) + ByteUtility.byteToHex(ip[18]);

		}

		return ipAddress;

	}

	public String parseIPDynamic( byte[] ip ) {

		String ipAddress = "";

		if( null == ip ) {
			return "";
		}

		// Only arrays longer than 20 bytes can be flagged as disabled. Shorter ones with at least
		// 19 bytes are decoded as addresses.
		if ( ip.length > 20 && ip[20] != 0x0 ) {
			return "Disabled";
		} else if ( ip.length > 18 ) { //IP6 Address

			ipAddress = ByteUtility.byteToHex(ip[3]) + ByteUtility.byteToHex(ip[4]) + ":" +
					    ByteUtility.byteToHex(ip[5]) + ByteUtility.byteToHex(ip[6]) + ":" +
					    ByteUtility.byteToHex(ip[7]) + ByteUtility.byteToHex(ip[8]) + ":" +
					    ByteUtility.byteToHex(ip[9]) + ByteUtility.byteToHex(ip[10]) + ":" +
					    ByteUtility.byteToHex(ip[11]) + ByteUtility.byteToHex(ip[12]) + ":" +
					    ByteUtility.byteToHex(ip[13]) + ByteUtility.byteToHex(ip[14]) + ":" +
					    ByteUtility.byteToHex(ip[15]) + ByteUtility.byteToHex(ip[16]) + ":" +
					    ByteUtility.byteToHex(ip[17]) + ByteUtility.byteToHex(ip[18]);

		}

		return ipAddress;

	}

	/**
	 * The prefix byte is masked to 0 to 255, so 0x40 gives 64 and 0xFF gives 255. Arrays of 19
	 * bytes or fewer give 0.
	 */
	public int parsePrefix( byte[] ip ) {

		if( null == ip || ip.length <= 19 )
			return 0;

		return ( ip[19] & 0xff );

	}

}
