/*
 * Reads the raw FRU image through IPMIFRUCommand.getFRURawData and saves it unchanged to the file
 * named by the first argument, setting statusCode to 0 on success or 0x95 when no data came back.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIFRUCommand;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class IPMIFRUBackupCommand extends SuperBladeCommand{
    
    @Override
    public boolean preValidate()
    {
        if(parameters == null) {
            MOut.G(this).println("Filename is needed");
            return false;
        }
        
        return true;
    }
    
    @Override
    public void runCommand() throws Exception
    {
        IPMIFRUCommand fruCmd = new IPMIFRUCommand(ipmiCMMOEMCommand.getIPMIInterface());

        byte[] fru = fruCmd.getFRURawData();

        if(fru != null) {
            // FileOutputStream creates the file or truncates an existing one; the finally block
            // closes it even if the write throws.
            OutputStream os = new FileOutputStream(parameters[0]);
            try {
                os.write(fru);
            } finally {
                os.close();
            }
            MOut.G(this).println("Backup FRU raw data successfully");
            statusCode = 0;
        }
        else {
            MOut.G(this).println("Backup FRU raw data failed");
            statusCode = 0x95;
        }
    }
}
