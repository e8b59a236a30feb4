/*
 * Sends one raw IPMI request about once a second until a chosen reply byte shows completion or
 * failure, or until the round count runs out. The arguments give the raw request first. After it
 * come the reply offset to check, the value meaning done, the value meaning still in progress and
 * a 16-bit round count. Results are reported through printed text and statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIMessage;

public class OOBConfirmCommand extends SuperBladeCommand
{
	@Override
	public boolean preValidate() {
		if (parameters == null || parameters.length < 8 ) {
			MOut.getForCommand(this).println("<count of raw data> [raw data] <verification offset> <compare byte> <progress byte> <timeout LSB> <timeout MSB>");
			return false;
		}
		return true;
	}
	
	@Override
	public void runCommand() throws Exception {
		byte netfun = 0;
		byte cmd= 0;
		byte rdata[] = null;
		byte conf = 0;
		byte compare = 0;
		byte progress = 0;
		int timeout = 0;
		int tick = 0;
		int delaytime = 1000;

		try {
			netfun = (byte)Integer.parseInt(parameters[1], 16);
			cmd = (byte)Integer.parseInt(parameters[2], 16);
			
			// parameters[0] counts netfn, command and data bytes together, so there are len-2 data
			// bytes starting at parameters[3], and the five control values sit at len+1 to len+5.
			// For example, "04 3C 11 01 02 01 00 02 0A 00" sends two data bytes, checks reply byte
			// 1 for 00, treats 02 as progress and allows 10 rounds.
			int len = (byte)Integer.parseInt(parameters[0], 16);
			if (parameters.length < len + 6) {
				MOut.getForCommand(this).println("<count of raw data> [raw data] <verification offset> <compare byte> <progress byte> <timeout LSB> <timeout MSB>");
				statusCode = 147;
				return;
			}
			rdata = new byte[len-2];
			for (int i = 0; i < len-2; i++) {
				rdata[i] = (byte)Integer.parseInt(parameters[1+2+i], 16);
			}
			
			conf = (byte)Integer.parseInt(parameters[len+1], 16);
			compare = (byte)Integer.parseInt(parameters[len+2], 16);
			progress = (byte)Integer.parseInt(parameters[len+3], 16);
			timeout = Integer.parseInt(parameters[len+4], 16);
			timeout += (Integer.parseInt(parameters[len+5], 16) << 8);
		} catch (NumberFormatException ne) {
			
			MOut.getForCommand(this).println(ne.getMessage());
			statusCode = 147;
			return;
		}

		IPMIMessage message = new IPMIMessage();
		// The network function is shifted into the upper six bits with the low two bits zero, as
		// in the IPMI NetFn/LUN byte.
		message.setCommandAndData((byte)(netfun << 2), cmd, rdata);
		
		// timeout counts rounds, each about 1 s of sleep plus the request; a timeout of 0 reports
		// Time out at once with statusCode 145.
		while(tick < timeout) {
			IPMIMessage info = ipmiCMMOEMCommand.getIPMIInterface().send(message);
			
			if (info != null) {
				if (info.completionCode == 0)
				{

					if (info.data[conf] == compare)
					{
						MOut.getForCommand(this).println("\n"+"Success");
						this.statusCode = 0;
						return;
					}
					else if (info.data[conf] == progress) 
					{
						MOut.getForCommand(this).print(".");
					}
					else
					{
						MOut.getForCommand(this).println(ByteUtility.bytesToHex(info.data));
						MOut.getForCommand(this).println("\n"+"Failed");
						this.statusCode = 149;
						return;						
					}
				} else {
					MOut.getForCommand(this).println("Completion Code: "+ByteUtility.byteToHex(info.completionCode));
					this.statusCode = 149;
					return;
				}
			} else {
				MOut.getForCommand(this).println("\n"+"Network connect failed after retry connect\nCan't connect to "+config.getIp());
				this.statusCode = 145;
				return;
			}
			
			Thread.sleep(delaytime);
			tick ++;
		}
		
		MOut.getForCommand(this).println("\n"+"Time out");
		this.statusCode = 145;
		
		return;	
	}
}
