/*
 * Downloads a file from the BMC to the path given as the first parameter, using the general file
 * download with type code 0x16. preValidate refuses a missing parameter, and the result of the
 * download sets status 0 or 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMIOEMCommand;

public class MELDownloadCommand extends SuperBladeCommand
{
 
    public MELDownloadCommand()
    {
    }
    
    @Override
    public boolean preValidate()
    {
        if ( this.parameters == null )
        {
            MOut.getForCommand(MELDownloadCommand.this).println("File name is needed");

            return false;
        }

        return true;
    }
    
    @Override    
    public void runCommand() throws Exception
    {                
        // The type code passed to generalFileDownload selects which BMC file is fetched.
        byte cmdType = 0x16; 
        String filePath = this.parameters[0];
        
        IPMIOEMCommand ipmiOEMCmd = new IPMIOEMCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
        IPMIBMCFileCommand ipmiBMC = new IPMIBMCFileCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
        if( ipmiBMC.generalFileDownload(cmdType, filePath) )
        {
            MOut.getForCommand(this).println("File download success");
            statusCode = 0;
        }
        else
        {
            MOut.getForCommand(this).println("File download fail");
            statusCode = 149;
        }       
    }

}
