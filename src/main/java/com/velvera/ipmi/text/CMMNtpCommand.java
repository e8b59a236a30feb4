/*
 * Shows or sets the NTP servers and UTC offset of a CMM. With fewer than two arguments it prints
 * the current servers and usage. With two or more it validates the offset and then takes one of
 * three paths. A CMM matched by GUID gets per-server writes plus an offset patched into its
 * date/time record. Otherwise, when the LAN setting type is 0x2, only NTP mode and the offset are
 * set, and in every other case all servers and the zone go in one call.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class CMMNtpCommand extends SuperBladeCommand 
{
	@Override
	public boolean preValidate()
	{
		preParameters.remove(0);
		byte cmm_index = Byte.parseByte(preParameters.get(1));
		if (cmm_index >= 1 && cmm_index <= 2)
			return true;
		MOut.getForCommand(this).println("CMM Index out of range");
		return false;
	}
	@Override
	public void runCommand() throws Exception 
	{
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		boolean isCMMGUID = IPMIMessagingCommand.isMicroBladeCMMGUID(guid);
		boolean isCMMGUID_64MB = IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid);
		boolean isCMMGUID_AST2600 = IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid);

		boolean isCMM = false;
		if ((isCMMGUID) || (isCMMGUID_64MB) || (isCMMGUID_AST2600)) 
		{
			isCMM = true;
		}
		// Index is 1-based here and is turned into 0-based for isConnectToCMM.
		byte cmmIndex = Byte.parseByte(preParameters.get(1));
		
		if( (!isCMM) && (!isConnectToCMM(cmmIndex - 1)) ) 
		{
			MOut.getForCommand(this).println("This function is only available for the CMM connected");
			statusCode = 152;
			return;
		}
		if( parameters != null && parameters.length >= 2 ) 
		{
			byte zone = 0;
			try 
			{
				// The value is cast to byte before the range test, and parse errors such as "abc"
				// print the exception message with 147; print, not println, adds no newline.
				zone = (byte) Integer.parseInt(parameters[0]);
				if(zone < -11 || zone > 12) 
				{
					MOut.getForCommand(this).print("UTC Offset out of range (-11 to +12)");
					statusCode = 147;
					return;
				}
			} 
			catch (NumberFormatException e) 
			{
				MOut.getForCommand(this).print(e.getMessage());
				statusCode = 147;
				return;
			}
			// sec stays an empty string when no third argument is given, and
			// writeNTPServerForMicroBlade treats empty as skip.
			String pri = parameters[1], sec = "";
			if(parameters.length > 2) 
			{
				sec = parameters[2];
			}
			if(isCMM) 	
			{
				// The busy flag is cleared before any NTP write on the GUID-matched path only.
				ipmiCMMOEMCommand.clearBusyFlag();
				writeNTPServerForMicroBlade(pri, sec);
			}
			else 
			{
				// When the setting type is 0x2, the servers given are ignored and the status shows
				// whether NTP mode and the offset were set.
				if( !processNTPServerIfDHCPMode(zone) ) 
				{
					writeNTPServer(zone, pri, sec);
				}
				else if( statusCode != 149 )
				{
					statusCode = 0;
				}
			}
		} 
		else 
		{
			// Status is 0 here even when printNTPServerList only prints that the command is not
			// available.
			printNTPServerList();
			statusCode = 0;
		}
	}
	/**
	 * Returns false only when the LAN setting type is not 0x2. Otherwise it sets NTP mode and the
	 * UTC offset, reports, and returns true even if those calls failed or threw, in which case
	 * the status is set to 149.
	 */
	public boolean processNTPServerIfDHCPMode(byte zone) 
	{
		IPMILanCommand cmd = new IPMILanCommand(ipmiCMMOEMCommand.getIPMIInterface());
		int lanSettingType = cmd.getLanSettingType();
		if( lanSettingType != 0x2 ) 
		{
			return false;
		}
		MOut.getForCommand(this).println("The NTP Server configuration is obtained automatically. For proper");
		MOut.getForCommand(this).println("fucntion, please make sure that the BOOTP/DHCP server used by");
		MOut.getForCommand(this).println("this device provides correct time server information.");
		MOut.getForCommand(this).print("\nSet synchronize with NTP Server...");
		try 
		{
			// Both calls run before either result is checked, so the offset is still sent when
			// setting NTP mode returns false.
			boolean result1 = ipmiCMMOEMCommand.setNTPMode();
			boolean result2 = ipmiCMMOEMCommand.setUTCOffset(zone);
			if (result1 && result2) 
			{
				MOut.getForCommand(this).println("Done");
				statusCode = 0;
			} 
			else 
			{
				MOut.getForCommand(this).println("Failed");
				statusCode = 149;
			}
		} 
		catch (IPMIException ex) 
		{
			MOut.getForCommand(this).println(ex.toString());
			statusCode = 149;
		}
		return true;
	}
	public void writeNTPServer(byte zone, String pri, String sec) 
	{
		try 
		{
			// Only IPMIException is caught and becomes 149; other exceptions leave this method
			// uncaught.
			ipmiCMMOEMCommand.setAllNTPServer(zone, pri, sec);
		} 
		catch (IPMIException ex) 
		{
			MOut.getForCommand(this).println("Set NTP server failed");
			statusCode = 149;
			return;
		}
		MOut.getForCommand(this).println("Done");
		statusCode = 0;
	}
	public void writeNTPServerForMicroBlade(String pri, String sec)
	{
		if( pri != null ) 
		{
			try 
			{
				ipmiCMMOEMCommand.setNTPServerPrimary(pri);
			} 
			catch (IPMIException ex) 
			{
				MOut.getForCommand(this).println("Set Prmiary NTP (NTP1) failed");
				statusCode = 149;
				return;
			}
		}
		// An empty secondary server is skipped rather than written, so a call with two arguments
		// leaves NTP2 as it was.
		if ( sec != null && sec.length() != 0) 
		{
			try 
			{
				ipmiCMMOEMCommand.setNTPServerSecondary(sec);
			} 
			catch ( IPMIException ex ) 
			{
				MOut.getForCommand(this).println("Set Prmiary NTP (NTP2) failed");
				statusCode = 149;
				return;
			}
		}
		IPMIOEMWebSettingCommand cmd = new IPMIOEMWebSettingCommand(ipmiCMMOEMCommand.getIPMIInterface());
		byte[] oldData = new byte[0];
		try 
		{
			// The current record is fetched so that only bytes 0 to 5 change and the rest is
			// written back as read; it must hold at least six bytes or the arraycopy below throws.
			oldData = cmd.getNTPDateTime((byte)0);
		} 
		catch ( IPMIException ex) 
		{
			MOut.getForCommand(this).println("Get NTP Date and Time failed");
			statusCode = 149;
			return;
		}
		// The offset is taken again from the raw first argument, which runCommand has already
		// range-checked, and formatted as sign, two hour digits and "00".
		String param = parameters[0], hourStr;
		if(param.length() == 2 && (param.contains("+") || param.contains("-"))) 
		{
			// A signed single digit such as "-5" gains a leading zero and becomes "-0500".
			hourStr = param.substring(0, 1) + "0" + param.substring(1, param.length()) + "00";
		}
		else if( param.length() == 1) 
		{
			// An unsigned single digit such as "5" becomes "+0500".
			hourStr = "+0" + param + "00";
		}
		else if( param.startsWith("10") || param.startsWith("11") || param.startsWith("12")
				|| (param.length() == 2 && Character.isDigit(param.charAt(0)))) 
		{
			hourStr = "+" + param + "00";
		}
		else 
		{
			// An already signed two-digit value such as "-11" only gains the minutes and becomes
			// "-1100".
			hourStr = param + "00";
		}
		// The five characters go into bytes 1..5, and then byte 0 is set before the whole buffer
		// is written back.
		System.arraycopy(hourStr.getBytes(), 0, oldData, 1, 5);
		oldData[0] = (byte)1;
		try 
		{
			cmd.setNTPDateTime((byte)0, oldData);
		} 
		catch (IPMIException ex) 
		{
			MOut.getForCommand(this).println("Set NTP Date and Time failed");
			statusCode = 149;
			return;
		}
		MOut.getForCommand(this).println("Done");
		statusCode = 0;
	}
	public void printNTPServerList() 
	{
		try 
		{
			// Both servers are read before anything is printed, so a failure on either one prints
			// only the unavailable message.
			String pri = ipmiCMMOEMCommand.getNTPServerPrimary();
			String sec = ipmiCMMOEMCommand.getNTPServerSecondary();
			MOut.getForCommand(this).println("Primary NTP Server   :" + pri);
			MOut.getForCommand(this).println("Secondary NTP Server :" + sec);
			MOut.getForCommand(this).println("\nUsage: ntp <UTC Offset> <NTP1> [NTP2]\nUTC Offset: -11 to +12\nNTP1: domain name or IP of Primary NTP server\nNTP2: domain name or IP of Secondary NTP server");
		} 
		catch (IPMIException ex) 
		{
			MOut.getForCommand(this).println("Command is not available");
		}
	}
}
