/*
 * Downloads a BMC file of type 5 with generalFileDownload to the file name given as the first
 * parameter. preValidate must run first because it is the only place filename is set. statusCode
 * is 0 when the download reports success and 149 otherwise.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;

public class IPMIOEMGetCfgCommand extends SuperBladeCommand
{    
    @Override
    public boolean preValidate()
    {
        if (this.parameters == null)
        {
            MOut.getForCommand(this).println("Please specify filename\n");
            return false;
        }
        
        // Only the first parameter is used; any others are ignored.
        this.filename = parameters[0];
        
        return true;
    }
     
    @Override
    public void runCommand() throws Exception
    {
        IPMIBMCFileCommand file_cmd = new IPMIBMCFileCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
        boolean ret = file_cmd.generalFileDownload((byte) 5, this.filename, false);
        
        statusCode = ret ? 0 : 149;
    }    
    
    String filename;    
}
