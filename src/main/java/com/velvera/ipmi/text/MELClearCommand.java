/*
 * Clears the event log through an IPMI OEM command. An optional first parameter of 1 selects
 * clearing with a log entry, which is refused on systems isBeforeX12 reports true for. A
 * successful clear prints "Done" with status 0, and a failure prints the MessageCenter message
 * with status 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.MessageCenter;

public class MELClearCommand extends SuperBladeCommand
{     
    @Override
    public void runCommand() throws Exception
    { 
    	// A lockdown check result ends the command here without setting a status in this method.
    	if ( checkIfSystemLockdown() )
            return;
        boolean result = false;
        boolean clearWithLog = false;
        
        if ( parameters != null )
        {
            // Only the first parameter is parsed; a non-numeric value makes parseInt throw out of
            // runCommand, and any value other than 1 gives a plain clear.
            int param = Integer.parseInt(parameters[0]);
            if ( param == 1 ) //clear MEL with Log
            {
                clearWithLog = true;
                
                if ( IPMIMessagingCommand.isBeforeX12(IPMIMessagingCommand.getSystemGUIDByIP(config.getIp())) )
                {
                    MOut.getForCommand(this).println("Only parameter 0 is supported on this device.");
                    statusCode = 149;
                    return;
                }
                
            }
        }
        
        IPMIOEMCommand ipmiOEMCmd = new IPMIOEMCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
        if(clearWithLog)
            result = ipmiOEMCmd.clearSyslogWithLog();
        else
            result = ipmiOEMCmd.clearSyslog();
        
        if(result){
            MOut.getForCommand(this).println("Done");
            statusCode = 0;
        }
        else{
            // The failure text comes from the shared MessageCenter singleton, not from this
            // command.
            MOut.getForCommand(MELClearCommand.this).println(MessageCenter.getInstance().getMessage());
            statusCode = 149;
        }
    }

}
