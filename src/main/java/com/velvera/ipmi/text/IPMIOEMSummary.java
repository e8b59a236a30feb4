/*
 * Prints a one-screen summary of a managed board. It reads the system GUID first and stops with
 * status 153 when that GUID is not accepted for the summary. It then prints the BMC addresses and
 * MAC, firmware revision and build time, BIOS version and date, CPLD version, SCP version and the
 * system LAN MAC addresses. The GUID decides which fields are skipped and which reader supplies
 * the CPLD version. Most reads are wrapped so that a failing query only drops its own line, but
 * the IPv4, BMC MAC, device-info and CPLD reads are not caught and end the command with an
 * exception. Three helpers turn raw IPv6 reply bytes into text.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.LinkedList;
import java.util.Map;

public class IPMIOEMSummary extends SuperBladeCommand
{
	@Override
    public void runCommand() throws Exception 
	{
		// One interface serves every command object; the OEM, LAN and PMBus commands are built
		// with null and get it attached below, before they send anything.
		IPMIInterface intf = ipmiCMMOEMCommand.getIPMIInterface();
		IPMIOEMCommand command = new IPMIOEMCommand(null);
        IPMILanCommand cmd = new IPMILanCommand(null);
        // The GUID is read once and reused for every device-family check that follows.
        byte[] guid = new IPMIMessagingCommand(intf).getSystemGUID();
        if(!IPMIMessagingCommand.isSupportedIPMISummary(guid)) {
            MOut.getForCommand(this).println("Not supported device for this command");
            statusCode = 153;
            return;
        }
        command.setIPMIInterface(intf);
    	IPMIGlobalCommand globalCmd = new IPMIGlobalCommand(intf);
    	cmd.setIPMIInterface(intf);
		IPMII2CPMBusCommand pmbusCmd = new IPMII2CPMBusCommand(null);  
		pmbusCmd.setIPMIInterface(intf);
		// The protocol value selects which addresses are printed: 0 shows IPv4 only, 1 shows IPv6
		// only and 2 shows both; if the query throws it stays 0, so only IPv4 is shown.
		byte protocol = 0;

		try
		{
			protocol = cmd.getIPProtocol();
		}catch(Exception e){
			
		}

		// tmp, tmpReviberCode and readCheck are shared by all the text reads below; readCheck
		// holds the first character, so a reply starting with NUL counts as absent.
		String tmpReviberCode = "";
		byte[] tmp = null;
		char readCheck = 0;
		DeviceInfo info = globalCmd.getDevice();
		MOut.getForCommand(this).println("Summary");
		MOut.getForCommand(this).println("-------------------------------------------");
	
        if (protocol == 0 || protocol == 2)
            MOut.getForCommand(this).println("IPv4                   : " + cmd.getIP());

		MOut.getForCommand(this).println("BMC MAC Address        : " + cmd.getMAC());

		
		// Without auxiliary info the major part prints in decimal and the minor in hex, for
		// example 1 and 0x73 give 01.73.
		if(info.usingAuxiliaryFWVesion == false){
			MOut.getForCommand(this).println("Firmware Revision      : " + String.format("%02d", info.firmwareRevision1) + "." + ByteUtility.byteToHex(info.firmwareRevision2));
		}else{  // the version must convert to Hex code 
			// With auxiliary info, auxiliary byte 0 is appended as well, so aux[0] 0x05 gives
			// 01.73.05.
			StringBuilder builder = new StringBuilder();
			builder.append("Firmware Revision      : " );
			builder.append(String.format("%02d", info.firmwareRevision1));
			builder.append(".");
			builder.append(ByteUtility.byteToHex(info.firmwareRevision2));
            builder.append(".");
            builder.append(ByteUtility.byteToHex(info.auxiliaryFirmwareRevisionInfo[0]));
            
            // Only these four GUID families get a fourth part taken from auxiliary byte 2.
            if (IPMIMessagingCommand.isR12OpenBMCGUID(guid) || 
                   IPMIMessagingCommand.isR12OpenBMCRoTGUID(guid) ||
		           IPMIMessagingCommand.isR13OpenBMCGUID(guid) ||
		           IPMIMessagingCommand.isX13OpenBMCGUID(guid))
            {
                builder.append(".");
                builder.append(ByteUtility.byteToHex(info.auxiliaryFirmwareRevisionInfo[2]));
            }
            MOut.getForCommand(this).println(builder.toString());
		}

        try
        {
			// An empty reply makes toCharArray()[0] throw; the catch below absorbs it, so the
			// build-time line is simply left out. The BIOS reads behave the same way.
			tmp = command.getFirmwareBuild();
			if(tmp != null)
			{
				tmpReviberCode = new String(tmp);
				readCheck = tmpReviberCode.toCharArray()[0];
			}
			if( tmp == null || readCheck == 0 )
	        {
				tmp = null;
	        }

			if(tmp != null && readCheck != 0)
			{
				MOut.getForCommand(this).println("Firmware Build Time    : " + ByteUtility.transferDateFormat(tmpReviberCode));
			}
        }catch(Exception e)
        {
        	tmp = null;
        	readCheck = 0;
        }

        // BIOS lines are skipped for these three GUID families. The version and date reads share
        // one try, so a failure in the version read also skips the date.
        if(!IPMIMessagingCommand.isP8DTUGUID(guid) && !IPMIMessagingCommand.isPOWER9GUID(guid)
        		&& !IPMIMessagingCommand.isHGIMEZZGUID(guid))
        {
        	try
        	{
				tmp = command.getBiosVer();
				if(tmp != null)
				{
					tmpReviberCode = new String(tmp);
					readCheck = tmpReviberCode.toCharArray()[0];
				}
				
				if( tmp == null || readCheck == 0 )
		        {
					tmp = null;
		        }

				if(tmp != null && readCheck != 0)
				{
					// Only the BIOS version is trimmed; the date strings go to the date-format
					// helpers as read.
					tmpReviberCode = tmpReviberCode.trim();
					MOut.getForCommand(this).println("BIOS Version           : " + tmpReviberCode );
				}
				
				tmp = command.getBiosDate();
				if(tmp != null)
				{
					tmpReviberCode = new String(tmp);
					readCheck = tmpReviberCode.toCharArray()[0];
				}

				if( tmp == null || readCheck == 0 )
		        {
					tmp = null;
		        }

				if(tmp != null && readCheck != 0)
				{
					MOut.getForCommand(this).println("BIOS Build Time        : " + ByteUtility.transferDateFormatFromBiosFormat(tmpReviberCode));
				}
				
        	}catch(Exception e)
        	{
        	}
        }

		// The GUID family picks the CPLD reader: the first group uses the 2500 PMBus reader, and a
		// larger group uses the OEM RoT reader. Two families use the Tatlow reader, HGI mezzanine
		// boards use the carrier-board reader, and any other GUID uses the generic PMBus reader.
		// The checks run in order, so a GUID matching several groups takes the first.
		String versionInfo;
        if(IPMIMessagingCommand.isAST2500GUID(guid) ||
        		IPMIMessagingCommand.isAST2500HW1GUID(guid) ||
        		IPMIMessagingCommand.is8USuperBladeGUID(guid)||
        		IPMIMessagingCommand.isH11GUID(guid) ||
        		IPMIMessagingCommand.isH12GUID(guid) ||
        		IPMIMessagingCommand.isNuvotonGUID(guid) ||
        		IPMIMessagingCommand.isX12GUID(guid) ||
        		IPMIMessagingCommand.isJBOF2500GUID(guid) ||
        		IPMIMessagingCommand.isJBOD2500GUID(guid) ||
				IPMIMessagingCommand.isB3ST1GUID(guid))
        		versionInfo = pmbusCmd.getPLLDversion2500();
        else if(IPMIMessagingCommand.isX11RotGUID(guid) ||
        		IPMIMessagingCommand.isH12RoTGUID(guid) ||
        		IPMIMessagingCommand.isX12RoTGUID(guid) ||
        		IPMIMessagingCommand.isX12RoTHW1GUID(guid) ||
        		IPMIMessagingCommand.isX12RoTHW2GUID(guid)||
				IPMIMessagingCommand.isAST2600GUID(guid)||
				IPMIMessagingCommand.isAST2600HW1GUID(guid)||
				IPMIMessagingCommand.isB12RoTHW1GUID(guid) ||
				IPMIMessagingCommand.isB12AST2600GUID(guid) ||
				IPMIMessagingCommand.isX12DGOGUID(guid) ||
				IPMIMessagingCommand.isH12SSFFGUID(guid) ||
				IPMIMessagingCommand.isH12SSFRGUID(guid) ||
        	    IPMIMessagingCommand.isB12AST2600MAC1GUID(guid) ||
        		IPMIMessagingCommand.isAST2600HW1ROT20GUID(guid) ||
				IPMIMessagingCommand.isX12DSCGUID(guid) ||
				IPMIMessagingCommand.isH12SSGGUID(guid) ||
				IPMIMessagingCommand.isX12DGQGUID(guid) ||
			    IPMIMessagingCommand.isH12DSGGUID(guid) ||
				IPMIMessagingCommand.isX13ROTGUID(guid) ||
				IPMIMessagingCommand.isX13ROTHW1GUID(guid) ||
				IPMIMessagingCommand.isX13ROTMAC1GUID(guid) ||
				IPMIMessagingCommand.isX13ROT8WAYSGUID(guid) ||
			    IPMIMessagingCommand.isX12SPTGUID(guid) ||
				IPMIMessagingCommand.isB13AST2600RoTGUID(guid) ||
				IPMIMessagingCommand.isB14AST2600RoT20GUID(guid) ||
				IPMIMessagingCommand.isH13ROTMAC12GUID(guid) ||
				IPMIMessagingCommand.isH13ROTMAC34GUID(guid) ||
				IPMIMessagingCommand.isR12OpenBMCGUID(guid) ||
	            IPMIMessagingCommand.isR12OpenBMCRoTGUID(guid) ||
			    IPMIMessagingCommand.isR13OpenBMCGUID(guid) ||
			    IPMIMessagingCommand.isX12DGUGUID(guid) ||
				IPMIMessagingCommand.isB3SD1GUID(guid) ||
				IPMIMessagingCommand.isB4SA1GUID(guid) ||
                IPMIMessagingCommand.isX13DeltaNextGUID(guid) ||
                IPMIMessagingCommand.isH13DeltaNextGUID(guid) ||
                IPMIMessagingCommand.isH13DeltaNextHW1GUID(guid) ||
                IPMIMessagingCommand.isH13AST2600HW1Rot20GUID(guid) ||
                IPMIMessagingCommand.isH14AST2600ROT20HW2GUID(guid) ||
                IPMIMessagingCommand.isX13AST2600ROT20LegoGUID(guid) ||
                IPMIMessagingCommand.isX13AST2600RoTSBBGUID(guid) ||
                IPMIMessagingCommand.isG1AST2600ROT20LegoGUID(guid) ||
                IPMIMessagingCommand.isX14AST2600ROT20HW1GUID(guid) ||
                IPMIMessagingCommand.isX14AST2600RoT20HW2GUID(guid) ||
                IPMIMessagingCommand.isX14AST2600RoT20GD3GUID(guid) ||
                IPMIMessagingCommand.isX14AST2600RoT20DCMHSGUID(guid) ||
                IPMIMessagingCommand.isX14AST2600RoT20MAC1GUID(guid)||
                IPMIMessagingCommand.isJBOF2600GUID(guid))
				versionInfo = command.getRotCPLDversion();
        else if(IPMIMessagingCommand.isX12AST2600NonRoT(guid)||
				IPMIMessagingCommand.isH13GUID(guid)
		)
				versionInfo = pmbusCmd.getTatlowCPLDVersion();
		else if(IPMIMessagingCommand.isHGIMEZZGUID(guid))
        {
        	versionInfo = pmbusCmd.getHGICarrierBoardCPLDVersion();
        }
        else
        	versionInfo = pmbusCmd.getCPLDversion();

		// A null version leaves the CPLD line out; exceptions from the readers are not caught and
		// leave runCommand.
		if(versionInfo != null) {
			MOut.getForCommand(this).println("CPLD Version           : " + versionInfo);
		}

		// SCP version is shown only for these three OpenBMC GUID families.
		if (IPMIMessagingCommand.isR12OpenBMCGUID(guid) || 
		        IPMIMessagingCommand.isR12OpenBMCRoTGUID(guid) ||
	            IPMIMessagingCommand.isR13OpenBMCGUID(guid))
		{
		    String scpVer = null;
		    try
		    {
		        // An IPMIException leaves scpVer null, which sends the lookup to Redfish; the
		        // stack trace is printed only when the debug level is above zero.
		        scpVer = command.getSCPVer();
		    }catch (IPMIException e) {
		        if(GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
                    e.printStackTrace();
                
            }

		    // Fall back to Redfish when the BMC does not report a usable SCP version
		    if(scpVer == null || scpVer.equals("0.00"))
            {
                RedfishHttpUtils redfishTool = new RedfishHttpUtils();
                String strUrl = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/Systems/1/";
                try
                {
                    int status = redfishTool.sendRedfishGet(config, strUrl);
                    // Any status from 200 to 210 counts as success. The first response entry whose
                    // key contains scpversion, in any letter case, is printed; if none matches,
                    // nothing is printed.
                    if((200 <= status) && (status <= 210))
                    {
                        for(Map.Entry<String, String> entry : redfishTool.getEntry().entrySet())
                        {
                            if(entry.getKey().toLowerCase().contains("scpversion"))
                            {
                                MOut.getForCommand(this).println("SCP Version            : " + entry.getValue());
                                break;
                            }
                        }
                    }else
                    {
                        if(GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
                            RedfishHttpUtils.printFailMessage(status, redfishTool.getRedfishResponse());
                    }
                }catch(Exception e) {
                    if(GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
                        e.printStackTrace();
                }
            }
            else
            {
                MOut.getForCommand(this).println("SCP Version            : " + scpVer.toLowerCase());
            }
        }
		LinkedList<String> ipv6Info;
		if(protocol == 2 || protocol == 1)
        {
        	try
        	{
        		// Each returned IPv6 address gets its own line; a failure drops all of them.
        		ipv6Info = command.getIPv6Address();
     			for(int i = 0; i < ipv6Info.size(); i++)
     			{
		            MOut.getForCommand(this).println("IPv6                   : " + ipv6Info.get(i));
     			}
        	}catch(Exception e)
        	{
        	}
        }
		
        // number counts the system LAN ports derived from one base MAC; a failed read counts as
        // zero and leads straight to the other-MAC section.
        byte number = 0;
        try
        {
        	number = command.getNumberOfMacBy3021();
        }catch(Exception e)
        {
        	number = 0;
        }
        if(number != 0x00)
        {
        	try
        	{
        		tmp = command.getSystemMACAddress();
    			if(tmp != null)
  				{
        			if (tmp.length > 5) {
  					MOut.getForCommand(this).println("System LAN1 MAC Address: " + ByteUtility.byteToHex(tmp[0]) + ":" + ByteUtility.byteToHex(tmp[1]) + ":" + 
    								  ByteUtility.byteToHex(tmp[2]) + ":" + ByteUtility.byteToHex(tmp[3]) + ":" + 
    								  ByteUtility.byteToHex(tmp[4]) + ":" + ByteUtility.byteToHex(tmp[5]));
  					}
    			}
    			
    			// For 2 to 4 ports, the extra MACs add to the last byte only: with tmp[5] 0x1A and
    			// number 3, LAN2 ends in 1B and LAN3 in 1C. The byte cast keeps the low 8 bits, so
    			// 0xFF plus 1 prints 00 and tmp[4] is unchanged.
    			if(number > 1 && number <= 4)
    			{
	    			if(tmp != null)
	  				{
	        				if (tmp.length > 5) {
	      					for(int i = 0; i < (number - 1); i++)
	    	        			{
	    					MOut.getForCommand(this).println("System LAN" + (i + 2) + " MAC Address: " + ByteUtility.byteToHex(tmp[0]) + ":" + ByteUtility.byteToHex(tmp[1]) + ":" + 
	    									  ByteUtility.byteToHex(tmp[2]) + ":" + ByteUtility.byteToHex(tmp[3]) + ":" + 
	    									  ByteUtility.byteToHex(tmp[4]) + ":" + ByteUtility.byteToHex((byte)(tmp[5]+i+1)));
	    	        			}
	      				}
	    			}
	    			// For 2 to 4 ports this returns with status 0 even if nothing was printed. The
	    			// other-MAC section therefore runs only for any other count or after an
	    			// exception above.
	    			statusCode = 0;
	    			return;
    			}
        	}catch(Exception e)
        	{
        	}
        }

         // Other MACs arrive as one array of six-byte blocks, with block i at offset i*6, and are
         // numbered after the base ports: with number 1 and otherNumber 2 they print as LAN2 and
         // LAN3.
         byte otherNumber = 0;
         try{
        	 otherNumber = command.getOtherSystemMacNumber();
        	 if(otherNumber > 0)
        		 tmp =command.getOtherSystemMacAddress();

        	 // When otherNumber is zero or less, tmp may still hold an earlier reply, but the loop
        	 // then runs zero times.
        	 if(tmp != null)
        	 {
		         for(int i = 0; i < otherNumber; i++){
		        	 // A block prints only if its last byte, i*6+5, lies inside the array, so a
		        	 // short reply prints just its complete blocks.
		        	 if(tmp.length > ((i*6)+5) ){
		        		 MOut.getForCommand(this).println("System LAN" +(number+1+i)+ " MAC Address: " + ByteUtility.byteToHex(tmp[i*6]) + ":" + ByteUtility.byteToHex(tmp[i*6+1]) + ":" + 
							  ByteUtility.byteToHex(tmp[i*6+2]) + ":" + ByteUtility.byteToHex(tmp[i*6+3]) + ":" + 
							  ByteUtility.byteToHex(tmp[i*6+4]) + ":" + ByteUtility.byteToHex(tmp[i*6+5]));
		        	 }
		         }
        	 }
         }
         catch(Exception e){
         }

         statusCode = 0;
    }


	/* 
	 * Byte0: Unused
	 * Byte1: Unused
	 * Byte2: Bit7 - IPv6 enable (1 is enable, 0 is disable)
	 *		  Bit6~0 - Prefix length
	 * Byte3~Byte18: IPv6 Address
	 */
	public String parseIPv6IP( byte[] value )
	{
		String strItem1 ;
		String strItem2 ;
		String strItem3 ;
		String strItem4 ;
		String strItem5 ;
		String strItem6 ;
		String strItem7 ;
		String strItem8 ;
		String strResult ;

		//Bit7
		if( ( (value[2] & 0x80) ^ 0x80 ) != 0 )	return "Disabled";

		// The check above XORs bit 7 with 1, so a nonzero result means the bit is clear: 0x40
		// returns Disabled, while 0xC0 goes on. Bytes 3 to 18 form eight four-digit hex groups
		// without zero compression, so value needs at least 19 bytes.
		strItem1 = ByteUtility.byteToHex(value[3]) + ByteUtility.byteToHex(value[4]) ;
		strItem2 = ByteUtility.byteToHex(value[5]) + ByteUtility.byteToHex(value[6]) ;
		strItem3 = ByteUtility.byteToHex(value[7]) + ByteUtility.byteToHex(value[8]) ;
		strItem4 = ByteUtility.byteToHex(value[9]) + ByteUtility.byteToHex(value[10]) ;
		strItem5 = ByteUtility.byteToHex(value[11]) + ByteUtility.byteToHex(value[12]) ;
		strItem6 = ByteUtility.byteToHex(value[13]) + ByteUtility.byteToHex(value[14]) ;
		strItem7 = ByteUtility.byteToHex(value[15]) + ByteUtility.byteToHex(value[16]) ;
		strItem8 = ByteUtility.byteToHex(value[17]) + ByteUtility.byteToHex(value[18]) ;

		strResult = strItem1 + ":" + strItem2 + ":" + strItem3 + ":" + strItem4 + ":" ;
		strResult = strResult + strItem5 + ":" + strItem6 + ":" + strItem7 + ":" + strItem8;

		return strResult ;
	}

	/**
	 * Byte 3~18	: IPv6 IP
	 * Byte 19		: Prefix Length
	 * Byte 20		: IPv6 Status (0 is enable, or is disable)
	 */
	public String parseIPv6Dynamic( byte[] value )
	{
		String strItem1 ;
		String strItem2 ;
		String strItem3 ;
		String strItem4 ;
		String strItem5 ;
		String strItem6 ;
		String strItem7 ;
		String strItem8 ;
		String strResult ;

		// Any nonzero byte 20 means disabled, so value needs at least 21 bytes; the address is
		// built as in parseIPv6IP.
		if( ( value[20] != 0 ) )	return "Disabled";

		strItem1 = ByteUtility.byteToHex(value[3]) + ByteUtility.byteToHex(value[4]) ;
		strItem2 = ByteUtility.byteToHex(value[5]) + ByteUtility.byteToHex(value[6]) ;
		strItem3 = ByteUtility.byteToHex(value[7]) + ByteUtility.byteToHex(value[8]) ;
		strItem4 = ByteUtility.byteToHex(value[9]) + ByteUtility.byteToHex(value[10]) ;
		strItem5 = ByteUtility.byteToHex(value[11]) + ByteUtility.byteToHex(value[12]) ;
		strItem6 = ByteUtility.byteToHex(value[13]) + ByteUtility.byteToHex(value[14]) ;
		strItem7 = ByteUtility.byteToHex(value[15]) + ByteUtility.byteToHex(value[16]) ;
		strItem8 = ByteUtility.byteToHex(value[17]) + ByteUtility.byteToHex(value[18]) ;

		strResult = strItem1 + ":" + strItem2 + ":" + strItem3 + ":" + strItem4 + ":" ;
		strResult = strResult + strItem5 + ":" + strItem6 + ":" + strItem7 + ":" + strItem8;

		return strResult ;

	}

	public int parsePrefix( byte[] value )
	{
		// Masking with 0xff reads byte 19 as unsigned: 0x80 gives 128 rather than -128, and 0x40
		// gives 64.
		return ((int)(value[19]))&0xff ;
	}
}
