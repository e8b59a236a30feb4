/*
 * Checks a start IP, an end IP and an ini file path, then initialises and starts the shared
 * MBTAutomation singleton unless it is already running. Every failure path prints a message and
 * returns without setting a status.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.task.mbtauto.MBTAutomation;

public class MBTStartCommand extends Command
{
    @Override
    public void execute() throws Exception
    {
        // Exactly three parameters are required, in the order start IP, end IP, ini file.
        if ( this.parameters == null || this.parameters.length != 3 )
        {
            MOut.getForCommand(this).println("<SIP> <EIP> <MBT iniFile> are required");
            return;
        }
        String sip = this.parameters[0];
        String eip = this.parameters[1];
        String iniFile = this.parameters[2]; // ini file
        if ( IPMILanCommand.isIPAddress(sip)==false)
        {
            MOut.getForCommand(this).println("Start IP invalid");
            return;
        }
        if ( IPMILanCommand.isIPAddress(eip)==false)
        {
            MOut.getForCommand(this).println("End IP invalid");
            return;
        }
        // The singleton's started flag stops a second run; if go() leaves it false, nothing is
        // printed.
        if ( MBTAutomation.getInstance().isStarted() == false )
        {
            MBTAutomation.getInstance().init(sip,eip,iniFile);
            MBTAutomation.getInstance().go();
            if ( MBTAutomation.getInstance().isStarted() )
                MOut.getForCommand(this).println("MBT process started");
        }
        else
        {
            MOut.getForCommand(this).println("MBT process is started already !");
        }
    }
}
