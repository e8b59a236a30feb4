/*
 * Flashes BMC or SCP firmware through RedfishFlashARM, but only on devices whose system GUID
 * matches one of four OpenBMC predicates. preValidate requires an existing file as the first
 * parameter and reads an optional --scp flag. runCommand stops on lockdown or an unsupported GUID.
 * Otherwise it prints a warning, closes the IPMI session, starts a timer and flashes, printing the
 * elapsed time only on success.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.redfish.RedfishFlashARM;

import java.io.File;
import java.time.Duration;
import java.time.Instant;

public class IPMIFlashARMCommand extends SuperBladeCommand {
    /**
     * Chosen in preValidate and turned into the upload target number in runCommand.
     */
    private boolean isUpdateSCP;
    /**
     * Set by timeCounterStart(true) and read by timeCounterStart(false).
     */
    private Instant timestampBegin;

    @Override
    public boolean preValidate() {
        // Reset on every validation so an earlier --scp does not carry over.
        isUpdateSCP = false; //default: flash BMC

        if(this.parameters==null) {
            MOut.getForCommand(this).println("Firmware filename is needed");
            MOut.getForCommand(this).println("");
            MOut.getForCommand(this).println("Usage: ipmi flasharm <filename> [--scp]");
            return false;
        }

        String filename = this.parameters[0];
        File f = new File(filename);
        // isFile rejects directories as well as missing paths.
        if(!f.isFile()){
            MOut.getForCommand(this).println("File("+filename+") not found");
            return false;
        }

        // The flag is matched only as the second parameter, exactly and case-sensitively; any
        // other second word flashes the BMC.
        if(parameters.length > 1 && parameters[1].equals("--scp")) {
            isUpdateSCP = true; //flash SCP
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if (checkIfSystemLockdown()) {
            return;
        }
        if (!isDeviceSupported()) {
            MOut.getForCommand(this).println("Not a supported device");
            this.statusCode = 153;
            return;
        }

        printPrecautions();
        // The flash below uses RedfishFlashARM with this.config, not the IPMI interface, and the
        // IPMI session is closed before it starts.
        super.closeSessionIfExist();
        super.ignoreSessionClose(true);
        timeCounterStart(true);

        RedfishFlashARM flashARM = new RedfishFlashARM();
        int uploadTarget = 0; // default flash BMC
        if (isUpdateSCP) {
            uploadTarget = 2; // flash SCP
        }
        // parameters[0] is the file path that preValidate confirmed exists.
        boolean ret = flashARM.flash(this.config, this.parameters[0], uploadTarget);
        if (ret) {
            // The elapsed time is printed only after a successful flash; a failure leaves the
            // timer running and only sets statusCode.
            timeCounterStart(false);
            this.statusCode = 0;
        } else {
            this.statusCode = 149;
        }
    }

    /**
     * Reads the system GUID over IPMI and accepts it if any of the four OpenBMC GUID checks
     * matches.
     */
    private boolean isDeviceSupported() {
        IPMIInterface lan = ipmiCMMOEMCommand.getIPMIInterface();
        IPMIMessagingCommand imc = new IPMIMessagingCommand(lan);
        byte[] guid = imc.getSystemGUID();
        return IPMIMessagingCommand.isR12OpenBMCGUID(guid) ||
                IPMIMessagingCommand.isR12OpenBMCRoTGUID(guid) ||
                IPMIMessagingCommand.isR13OpenBMCGUID(guid) ||
                IPMIMessagingCommand.isX13OpenBMCGUID(guid);
    }

    private void printPrecautions() {
        MOut.getForCommand(this).println(
                "**************************************************************\n" +
                        "WARNING!\n" +
                        "Firmware upgrade must not be interrupted once it is started.\n" +
                        "Once you get error after Upgrading, please use local KCS tool\n" +
                        "for recovery.\n" +
                        "**************************************************************");
    }

    /**
     * Passing false needs an earlier call with true; otherwise timestampBegin is null and
     * Duration.between throws.
     */
    private void timeCounterStart(boolean toStart) {
        if (toStart) {
            timestampBegin = Instant.now();
        } else {
            Instant timestampEnd = Instant.now();
            long timeElapsed = Duration.between(timestampBegin, timestampEnd).toMillis();
            // Milliseconds are truncated to whole seconds and shown as minutes plus the remainder.
            // For example, 125,000 ms gives "2 min 5 sec(s)", and 45,000 ms gives "45 sec(s)".
            long sec = timeElapsed / 1000;
            MOut.getForCommand(this).println("Total Elapsed Time: " +
                    (sec >= 60 ? (sec / 60) + " min " : "") +
                    (sec % 60) + " sec(s)");
        }
    }

}
