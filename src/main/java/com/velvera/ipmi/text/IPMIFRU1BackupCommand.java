/*
 * Writes the raw FRU1 bytes read over IPMI to a local file. preValidate demands exactly a filename
 * and a password equal to GlobalDefine.FRU1_EDIT_Password, and prints the usage line for any other
 * number of parameters.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIFRUCommand;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class IPMIFRU1BackupCommand extends SuperBladeCommand {

    @Override
    public boolean preValidate() {
        if (parameters == null) {
            MOut.G(this).println("Filename is needed");
            return false;
        }
        // Extra or missing parameters fall through to "Invalid field." and the usage line.
        if (parameters.length == 2) {

            if (!parameters[1].equals(GlobalDefine.FRU1_EDIT_Password)) {
                MOut.G(this).println("Invalid password.");
                return false;
            }

            return true;
        }
        MOut.G(this).println("Invalid field.");
        MOut.G(this).println("");
        usage();
        return false;
    }

    public void usage() {
        MOut.G(this).println("Usage: fru1backup <filename> <password>");
    }

    @Override
    public void runCommand() throws Exception {

        IPMIFRUCommand cmd = new IPMIFRUCommand(ipmiCMMOEMCommand.getIPMIInterface());
        byte[] data = cmd.getFRU1RawData();

        if (data != null) {
            // The file is opened only after data arrives, so a failed read leaves any existing
            // file untouched; FileOutputStream creates or truncates it.
            OutputStream out = new FileOutputStream(parameters[0]);
            try {
                out.write(data);
            } finally {
                out.close();
            }

            MOut.G(this).println("Backup FRU raw data successfully");
            statusCode = 0;
        } else {
            MOut.G(this).println("Backup FRU raw data failed");
            statusCode = 149;

        }
    }
}
