/*
 * Mounts an ISO image from a network share on virtual drive 1 or 2. preValidate takes four to six
 * parameters and stores them in fields: drive, host IP, share and image path, then an optional
 * user name and password. runCommand runs the same support checks as the other virtual media
 * commands before calling mountISOImageForTextMode with those fields. Status codes follow the same
 * scheme: 150, 153, 149 on a failed mount, and 0 on success.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIRaritanOEMCommand;

public class VMISOCommand extends SuperBladeCommand {

    byte driveID;
    String hostIP;
    String shareName;
    String imageName;
    /**
     * Left null when the optional arguments are omitted, and passed to the mount call that way.
     */
    String username;
    String password;

    public VMISOCommand() {
        this.setMasterCheckingRequired(true);
        this.isSupportBackgroundModeForTaskRunCommand = false;
    }

    @Override
    public boolean preValidate() {
        // Four arguments give no credentials, five give only a user name, and six give both.
        if ((parameters == null) || (parameters.length < 4) || (parameters.length > 6)) {
            MOut.getForCommand(this).println("Usage: vm iso <drive ID> <host IP> <share name> <path to image> [username] [password]\ndrive ID = <1|2>\nPlease make sure the drive is empty");
            return false;
        }

        try {
            driveID = Byte.parseByte(parameters[0]);
            if ((driveID < 1) || (driveID > 2)) {
                MOut.getForCommand(this).println("Invalid drive number");
                MOut.getForCommand(this).println("Usage: vm iso <drive ID> <host IP> <share name> <path to image> [username] [password]\ndrive ID = <1|2>\nPlease make sure the drive is empty");
                return false;
            }
        } catch (NumberFormatException numberFormatException) {
            MOut.getForCommand(this).println("drive ID should be number");
            MOut.getForCommand(this).println("Usage: vm iso <drive ID> <host IP> <share name> <path to image> [username] [password]\ndrive ID = <1|2>\nPlease make sure the drive is empty");
            return false;
        }

        hostIP = parameters[1];
        // The host is checked with IPMILanCommand.isIPAddress, and unlike the other checks this
        // failure prints no usage text.
        if (!IPMILanCommand.isIPAddress(hostIP)) {
            MOut.getForCommand(this).println("host IP is not valid");
            return false;
        }

        shareName = parameters[2];
        imageName = parameters[3];
        // Parameter positions are fixed, so a password cannot be given without a user name.
        if (parameters.length > 4) {
            username = parameters[4];
        }
        if (parameters.length > 5) {
            password = parameters[5];
        }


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
        if (ipmiOemCmd.checkNoVMAndWeb()) {
            MOut.getForCommand(this).println("This device doesn't support virtual media");
            statusCode = 153;
            return;
        }

        IPMIRaritanOEMCommand ipmiRaritanCommand = new IPMIRaritanOEMCommand(null);
        ipmiRaritanCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        // Drive, host, share and image are always set by this point, while username and password
        // may be null.
        boolean isSuccess = ipmiRaritanCommand.mountISOImageForTextMode(driveID, hostIP, shareName, imageName, username, password);

        if (isSuccess == true) {
            MOut.getForCommand(this).println("Done");
            statusCode = 0;
        } else {
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
        }

    }

}
