/*
 * Shows or sets the DDNS TSIG flag through the OEM web-setting IPMI command. The DDNS state is
 * read first in both modes. A write rebuilds the same record the DDNS state command sends, with
 * the TSIG byte replaced by the requested value and the DNS server address and host name read back
 * unchanged. The saved DDNS state is passed back in the same setDDNS call, so changing TSIG does
 * not switch DDNS on or off. A write also stops when lockdown is reported or the NTP setting byte
 * is zero.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.util.StringTokenizer;

public class IPMIOEMDDNSTSIGCommand extends IPMIX10OEMWebSettingAbstractCommand
{
    @Override
    public boolean preValidate()
    {
        if (parameters != null)
        {
            if (!parameters[0].equalsIgnoreCase("enable") && !parameters[0].equalsIgnoreCase("disable"))
            {
                MOut.getForCommand(this).println("Parameter error!");
                return false;
            }              
        }      
        
        return true;
    }    
    
    @Override
    public void runCommand() throws Exception
    {
        
        if(!isX10CFGSupported())
        {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return;
        }
        
        if(checkIfSWProductKeyNotActivated())
        {            
            return;
        }
        
        IPMIOEMWebSettingCommand cmd = new IPMIOEMWebSettingCommand( this.ipmiCMMOEMCommand.getIPMIInterface() );
        // The DDNS state is fetched even in query mode, where it is not used. In set mode it
        // becomes setDDNS's first argument so the on/off state is preserved.
        byte[] ddnsState = cmd.getDDNS(DDNSState); 
        
        if (parameters == null)
        {
        	byte[] bval = cmd.getDDNS(TSIGState); 
            // Any nonzero TSIG byte prints as Enable.
            MOut.getForCommand(this).println(bval[0] == 0x00 ? "Disable" : "Enable");
        }
        else
        {    
            if(this.checkIfSystemLockdown())
            {            
                return;
            }
            
        	byte[] bval = cmd.getNTPDateTime(NTPSetting); 
            if (bval[0] == 0x00)
            {
                // As in the DDNS state command, a missing NTP setup stops the write, yet
                // statusCode is set to 0.
                MOut.getForCommand(this).println("You should synchronize system time with NTP first.");
                statusCode = 0;
                return;
            }
                        
            String ip = new String( cmd.getDDNS(DNSServerIP) );
                  
            bval = cmd.getDDNS(HostName); 
            // The layout is the TSIG byte, four address octets, the host name at offset 5 and one
            // trailing zero byte, so the length is name length plus 6.
            byte[] data = new byte[bval.length+6]; 
            data[0] = parameters[0].equalsIgnoreCase("enable") ? (byte)1 : (byte)0;

            StringTokenizer st = new StringTokenizer(ip, "."); 
            int i = 0;
            // Because i is incremented before use, the loop fills data[1] through data[4] and
            // leaves data[0] holding the TSIG flag.
            while (i < 4)
            {
                i++;
                data[i] = (byte)Integer.parseInt(st.nextToken());
            }
            
            System.arraycopy(bval, 0x00, data, 5, bval.length);
            
            cmd.setDDNS(ddnsState[0],  data);
            
            MOut.getForCommand(this).println("Done");         
        }            
 
        statusCode = 0;
    }
     
    
    public static final byte DDNSState = 0;
    public static final byte TSIGState = 1;
    public static final byte DNSServerIP = 2;
    public static final byte HostName = 3;
    
    private static final byte NTPSetting = 0;   

}
