package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

/**
 * Shows or sets whether DDNS is enabled. With no parameters it reads the state. With one "enable"
 * or "disable" parameter it writes the state.
 */
public class IPMIOEMDDNSStateCommand extends IPMIX10OEMWebSettingAbstractCommand
{
    @Override
    public boolean preValidate()
    {
        if (parameters != null)
        {
            // Only the first parameter is checked, ignoring case. Any further parameters are
            // ignored.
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
        
        // Status 153 means the device is unsupported. The same code is used by the other commands
        // here.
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

        if (parameters == null)
        {
            byte[] bval = cmd.getDDNS(DDNSState); 
            MOut.getForCommand(this).println(bval[0] == 0x00 ? "Disable" : "Enable");
        }
        else
        {    
            if(this.checkIfSystemLockdown())
            {            
                return;
            }
            
            // Writing is refused until NTP time sync is on. The refusal still leaves status 0.
            byte[] bval = cmd.getNTPDateTime(NTPSetting); 
            if (bval[0] == 0x00)
            {
                MOut.getForCommand(this).println("You should synchronize system time with NTP first.");
                statusCode = 0;
                return;
            }
            
            // The current TSIG state is read back so that writing the DDNS state keeps it
            // unchanged.
            bval = cmd.getDDNS(TSIGState); 
            
            // TSIG state, 127.0.0.1 and "localhost"
            byte[] data = new byte[15]; 
            data[0] = bval[0];
            data[1] = 127;
            data[2] = 0;
            data[3] = 0;
            data[4] = 1;
            // The 9 ASCII bytes of "localhost" fill bytes 5-13. Byte 14 stays 0, so 1 + 4 + 9 + 1
            // = 15 bytes.
            byte[] name = new String("localhost").getBytes();
            System.arraycopy(name, 0x00, data, 5, 9);
            
            // The first argument is the DDNS state: 1 for enable, 0 for disable.
            cmd.setDDNS(parameters[0].equalsIgnoreCase("enable") ? (byte)1 : (byte)0,  data);
            
            MOut.getForCommand(this).println("Done");         
        }            
 
        statusCode = 0;
    }
       
    
    /**
     * Selectors passed to getDDNS and setDDNS.
     */
    public static final byte DDNSState = 0;
    public static final byte TSIGState = 1;
    public static final byte HostName = 3;
    
    private static final byte NTPSetting = 0;
   

}
