/*
 * Writes a FRU image from a file back to the device: preValidate requires the first argument to
 * name an existing regular file, and runCommand reads the whole file, parses it with
 * FRUInfo.fromRaw and writes its fru data between unlockFRU and lockFRU calls. statusCode is 0 on
 * success and 0x95 on a failed read or write, and nothing is done during system lockdown.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class IPMIFRURestoreCommand extends SuperBladeCommand{
    @Override
    public boolean preValidate() {
        if(parameters == null) {
            MOut.G(this).println("Filename is needed");
            return false;
        }

        File file = new File(parameters[0]);

        if(!file.isFile()) {
            MOut.G(this).println("File("+parameters[0] +") not found");
            return false;
        }
        return true;
    }
    
    @Override
    public void runCommand() throws Exception
    {
        if(checkIfSystemLockdown()) return;
        
        byte[] data;
        boolean write;
        IPMIFRUCommand fruCmd = new IPMIFRUCommand(ipmiCMMOEMCommand.getIPMIInterface());
        File file = new File(parameters[0]);
        InputStream is = new FileInputStream(file);
        try {
        // The buffer is sized to the file length and filled by a single read call; a negative read
        // result counts as a failed restore.
        data = new byte[(int)file.length()];
        if(is.read(data) < 0) {
            write = false;
        }
        else{
            FRUInfo u = FRUInfo.fromRaw(data);
            // The finally block relocks the FRU even if writeFRU throws; parsing happens before
            // unlocking, so an exception from fromRaw skips both calls.
            fruCmd.unlockFRU();
            try {
                write = fruCmd.writeFRU(u.fru);
            } finally {
                fruCmd.lockFRU();
            }
        }
        } finally {
            is.close();
        }

        if(write) {
            MOut.G(this).println("Restore FRU raw data successfully");
            statusCode = 0;
        }
        else {
            MOut.G(this).println("Restore FRU raw data failed");
            statusCode = 0x95;
        }
    }
}
