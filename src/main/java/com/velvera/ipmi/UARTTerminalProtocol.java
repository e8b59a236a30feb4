package com.velvera.ipmi;

public class UARTTerminalProtocol {
	
	/*
	 * Converts an IPMI request into the terminal text form
	 * "[<byte 1> 00 <byte 5> <data bytes>]\r\n", where the data bytes are
	 * taken from index 6 up to, but not including, the last byte.
	 */
	public static String toTerminalCommand(byte [] ipmiRequest) { 
		
		String s;
		
		byte [] suffix = null;
		
		if( (ipmiRequest.length - 7) > 0) {
			suffix = new byte [ ipmiRequest.length - 7 ];
			for(int i = 0; i < ( ipmiRequest.length - 7 ); i++) {
				suffix[i] = ipmiRequest[i + 6];
			}
		}
		String params = null;
		
		if(suffix != null) {
			params = ByteUtility.bytesToHex(suffix);	
		}
		
		s = "[" +	ByteUtility.byteToHex(ipmiRequest[1]) + " 00 " + 
					ByteUtility.byteToHex(ipmiRequest[5]) + 
					(params != null? " " + params : "") +
			"]\r\n" ;
		return s;		
	}

	/*
	 * Parses the last "[...]" group of the terminal text back into an IPMI
	 * command; returns null if no group is found or it has fewer than 4 bytes.
	 */
	public static byte [] fromTerminalCommand(String terminalCommand) {
		
		int i = terminalCommand.lastIndexOf("[");
		int j = terminalCommand.lastIndexOf("]");
		
		byte [] b;
		if(i == -1 || j == -1) {
			return null;
		}

		b = ByteUtility.hexToBytesWithSpace(terminalCommand.substring( i + 1, j) );
		
		if(b.length < 4) { 
			return null;
		}
		
		byte [] ipmiCommand = new byte[ 4 + b.length ];
		ipmiCommand [0] = 0;
		ipmiCommand [1] = b[0];
		ipmiCommand [2] = 0;
		ipmiCommand [3] = 0;
		ipmiCommand [4] = 0;
		ipmiCommand [5] = b[2];
		ipmiCommand [6] = b[3];
		System.arraycopy(b, 4, ipmiCommand, 7, (b.length - 4) );
		return ipmiCommand;
	}
	
	public static void main (String[] args) {
		String s = toTerminalCommand(new byte [] {0x20, 0x18, (byte) 0xc8, 0x41, 0x00, 0x01, (byte) 0xd1, (byte) 0xd2, (byte) 0xbe} );
		System.out.println("s =" + s);
		
        byte [] output = UARTTerminalProtocol.fromTerminalCommand("[18 18 18]\n\r[1c 00 22 00 01 02 03 04 05 06 07 08]\n\r");
        System.out.println( ByteUtility.bytesToHex(output) );
	}
}
