/*
 * Restores FRU1 from a file such as one written by the backup command. preValidate requires
 * exactly a filename and password, the password must match GlobalDefine.FRU1_EDIT_Password, and
 * the file must exist. runCommand reads the whole file, parses it with FRUInfo.fromRaw, and writes
 * info.fru between unlockFRU and lockFRU.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIFRUCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class IPMIFRU1RestoreCommand extends SuperBladeCommand {

    @Override
    public boolean preValidate() {
        if (parameters == null) {
            MOut.G(this).println("Filename is needed");
            return false;
        }

        if (parameters.length == 2) {
            File file = new File(parameters[0]);
            // isFile() also rejects directories and paths that do not exist.
            if (!file.isFile()) {
                MOut.G(this).println("File(" + parameters[0] + ") not found");
                return false;
            }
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
        MOut.G(this).println("Usage: fru1restore <filename> <password>");
    }

    @Override
    public void runCommand() throws Exception {
        IPMIFRUCommand cmd = new IPMIFRUCommand(ipmiCMMOEMCommand.getIPMIInterface());


        File file = new File(parameters[0]);
        InputStream in = new FileInputStream(file);
        boolean ret;
        try {
            // The buffer is sized from the file length cast to int.
            byte[] data = new byte[(int) file.length()];
            // Only a return of -1 counts as a read failure here; the stream is still closed by the
            // outer finally.
            if (in.read(data) < 0) {
                MOut.G(this).println("Read file data failed");
                statusCode = 149;
                return;
            }
            FRUInfo info = FRUInfo.fromRaw(data);
            // The FRU is unlocked just for the write, and the inner finally locks it again even if
            // writeFRU1 throws.
            cmd.unlockFRU();
            try {
                ret = cmd.writeFRU1(info.fru);
            } finally {
                cmd.lockFRU();
            }
        } finally {
            in.close();
        }

        // Reached only after both finally blocks have run, so the stream is closed and the FRU is
        // locked again.
        if (ret) {
            MOut.G(this).println("Restore FRU raw data successfully");
            statusCode = 0;
        } else {
            MOut.G(this).println("Restore FRU raw data failed");
            statusCode = 149;

        }

    }
}
