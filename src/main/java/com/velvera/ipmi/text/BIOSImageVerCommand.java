/*
 * Checks a BIOS image file, prints what it reports, and compares its board ID with the product ID
 * read from the board. preValidate only requires a file name. runCommand checks that the path is a
 * regular file, parses it with checkBIOSImage using the board's isX9Q answer, and prints the image
 * details. A board ID mismatch is only a warning, and the command still ends with status 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;

import java.io.File;

public class BIOSImageVerCommand extends BIOSAbstractCommand {

    @Override
    public boolean preValidate() {
        if (parameters == null) {
            MOut.getForCommand(this).println("BIOS filename is needed");
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {

        String biosFileName = parameters[0];
        ipmiX9BIOSOEMCommand = new IPMIX9BIOSOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
        IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());

        // A path that is not a regular file returns without changing statusCode.
        if (!(new File(biosFileName).isFile())) {
            MOut.getForCommand(this).println("BIOS filename is not exist");
            return;
        }
        
        /** parse bios image**/
        try {
            
            // The board's isX9Q answer is passed in, so parsing needs the live connection and not
            // just the file.
            biosFileInfo = ipmiX9BIOSOEMCommand.checkBIOSImage(biosFileName,ipmiX9BIOSOEMCommand.isX9Q());

            if (biosFileInfo != null) {               
                MOut.getForCommand(this).println(biosFileInfo.toStringFromBIOSImage());
                byte [] productID = ipmiOEMCommand.getProductID();
                
                // Only the first two bytes are compared, so productID needs at least two bytes.
                // The warning goes to System.out rather than the command's MOut stream.
                if(productID[0]!= biosFileInfo.boardID[0] ||
                        productID[1]!= biosFileInfo.boardID[1]){
                     System.out.println("Board ID mismatch (" + 
                                ByteUtility.bytesToHex(biosFileInfo.boardID) + ")(" +
                                ByteUtility.bytesToHex(productID) + ")");
                }
                
            } else {
                // A null parse result counts as an invalid file with status 147, while an
                // exception from parsing or from the product ID query gives status 148.
                MOut.getForCommand(this).println(biosFileName + " is not a valid BIOS file");
                statusCode = 147;
                return;
            }
        } catch (Exception e) {
            MOut.getForCommand(this).println(e.getMessage());
            statusCode = 148;
            return;
        }

        statusCode = 0;
    }
}
