/*
 * Shows or sets the DDNS on/off state through the OEM web-setting IPMI command. With no
 * parameters, runCommand reads the DDNS state byte and prints Enable or Disable. With "enable" or
 * "disable" it stops if checkIfSystemLockdown reports true or the NTP setting byte is zero.
 * Otherwise it reads back the TSIG flag, DNS server address and host name and writes them together
 * with the new state in one setDDNS call. preValidate checks only the spelling of the first
 * parameter, and runCommand relies on that check having passed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.util.StringTokenizer;

public class IPMIOEMDDNSStateCommand extends IPMIX10OEMWebSettingAbstractCommand
{
    @Override
    public boolean preValidate()
    {
        // A null parameter array means query mode; otherwise only parameters[0] is checked,
        // case-insensitively, and any extra parameters are ignored.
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
        
        // When checkIfSWProductKeyNotActivated returns true, the command returns here without
        // setting statusCode itself.
        if(checkIfSWProductKeyNotActivated())
        {            
            return;
        }
        
        IPMIOEMWebSettingCommand cmd = new IPMIOEMWebSettingCommand( this.ipmiCMMOEMCommand.getIPMIInterface() );

        if (parameters == null)
        {
            byte[] bval = cmd.getDDNS(DDNSState); 
            // Any nonzero first byte counts as enabled, not just 1.
            MOut.getForCommand(this).println(bval[0] == 0x00 ? "Disable" : "Enable");
        }
        else
        {    
            if(this.checkIfSystemLockdown())
            {            
                return;
            }
            
            // A zero first byte of the NTP setting blocks the write, and statusCode is still left
            // at 0 rather than marked as a failure.
            byte[] bval = cmd.getNTPDateTime(NTPSetting); 
            if (bval[0] == 0x00)
            {
                MOut.getForCommand(this).println("You should synchronize system time with NTP first.");
                statusCode = 0;
                return;
            }
            
            // The current TSIG state, DNS server address and host name are read back so that
            // writing the DDNS state keeps them unchanged.
            bval = cmd.getDDNS(TSIGState); 
            // The server address comes back as dotted-decimal text and is turned into a String
            // with the platform default charset.
            String ip = new String( cmd.getDDNS(DNSServerIP) );
            byte[] name = cmd.getDDNS(HostName);
            
            // TSIG state, the server's four octets, the host name and a zero byte
            byte[] data = new byte[name.length + 6]; 
            data[0] = bval[0];
            StringTokenizer st = new StringTokenizer(ip, ".");
            for (int i = 1; i <= 4; i++)
            {
                // Each octet is parsed as an int and then narrowed, so 192 is stored as byte 0xC0;
                // fewer than four dot-separated tokens make nextToken throw
                // NoSuchElementException.
                data[i] = (byte)Integer.parseInt(st.nextToken());
            }
            // The host name starts at offset 5, and the last byte stays zero from allocation; for
            // example, a 6-byte name gives 12 bytes of data, with the name in bytes 5 to 10 and a
            // zero in byte 11.
            System.arraycopy(name, 0x00, data, 5, name.length);
            
            // The new DDNS state goes in the first argument (1 for enable, 0 for disable),
            // separate from the record that keeps the other fields unchanged.
            cmd.setDDNS(parameters[0].equalsIgnoreCase("enable") ? (byte)1 : (byte)0,  data);
            
            MOut.getForCommand(this).println("Done");         
        }            
 
        statusCode = 0;
    }
       
    
    /**
     * These selectors pick which DDNS field getDDNS returns.
     */
    public static final byte DDNSState = 0;
    public static final byte TSIGState = 1;
    public static final byte DNSServerIP = 2;
    public static final byte HostName = 3;
    
    private static final byte NTPSetting = 0;
   

}
