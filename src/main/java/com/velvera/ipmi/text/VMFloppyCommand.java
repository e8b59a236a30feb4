/*
 * Uploads a floppy image file to virtual drive 1 or 2. preValidate stores the drive number and
 * file name. runCommand first checks virtual media support, then checks that checkNoVMAndWeb does
 * not flag the device, and only then passes both values to uploadFloppyImageForTextMode.
 * statusCode is 150 when media is unsupported, 153 when the device lacks virtual media, 149 on a
 * failed upload and 0 on success.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIRaritanOEMCommand;

public class VMFloppyCommand extends SuperBladeCommand {
    byte driveID;
    String filename = "";

    /**
     * Master checking is switched on and background mode for task runs is switched off for this
     * command.
     */
    public VMFloppyCommand() {
        this.setMasterCheckingRequired(true);
        this.isSupportBackgroundModeForTaskRunCommand = false;

    }

    @Override
    public boolean preValidate() {
        if ((parameters == null) || (parameters.length != 2)) {
            MOut.getForCommand(this).println("Usage: vm floppy <drive ID> <floppy_filename>\ndrive ID = <1|2>\nPlease make sure the drive is empty");
            return false;
        }

        try {
            // Only 1 and 2 are accepted; a non-numeric value or one outside the byte range takes
            // the catch branch instead.
            driveID = Byte.parseByte(parameters[0]);
            if ((driveID < 1) || (driveID > 2)) {
                MOut.getForCommand(this).println("Invalid drive number");
                MOut.getForCommand(this).println("Usage: vm floppy <drive ID> <floppy_filename>\ndrive ID = <1|2>\nPlease make sure the drive is empty");
                return false;
            }
        } catch (NumberFormatException numberFormatException) {
            MOut.getForCommand(this).println("drive ID should be number");
            MOut.getForCommand(this).println("Usage: vm floppy <drive ID> <floppy_filename>\ndrive ID = <1|2>\nPlease make sure the drive is empty");
            return false;
        }

        // The file name is stored as given; it is not checked here.
        filename = parameters[1];
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if (isVirutalMediaSupported() == false) {
            this.printSlaveCMMUnavailableMessage();
            statusCode = 150;
            return;
        }

        IPMIOEMCommand ipmiOemCmd = new IPMIOEMCommand(null);
        ipmiOemCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        // This check runs only after isVirutalMediaSupported has passed, so the two failures yield
        // the distinct codes 150 and 153.
        if (ipmiOemCmd.checkNoVMAndWeb()) {
            MOut.getForCommand(this).println("This device doesn't support virtual media");
            statusCode = 153;
            return;
        }

        IPMIRaritanOEMCommand ipmiRaritanCommand = new IPMIRaritanOEMCommand(null);
        ipmiRaritanCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        boolean isSuccess = ipmiRaritanCommand.uploadFloppyImageForTextMode(driveID, filename);

        if (isSuccess == true) {
            MOut.getForCommand(this).println("Done");
            statusCode = 0;
        } else {
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
        }
    }
}
