/*
 * Deletes one SDR record chosen by a decimal ID. It checks for exactly one argument, stops under
 * system lockdown, obtains a reservation ID, and then sends the delete with it.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMISDRCommand;

public class IPMIDeleteSDRCommand extends SuperBladeCommand {

    @Override
    public void runCommand() throws Exception {
        // The interface is attached after construction rather than passed to the constructor.
        IPMISDRCommand cmd = new IPMISDRCommand(null);
        cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        if (parameters == null || parameters.length != 1) {
            MOut.G(this).println("<SDR recordID> parameters required.");
            MOut.G(this).println("Command \"ipmi sensor\" shows recordID");
            statusCode = 147;
            return;
        }

        // checkIfSystemLockdown decides the outcome here; this method returns without touching
        // statusCode.
        if (checkIfSystemLockdown()) {
            return;
        }

        int recordID = 0;
        try {
            // Base 10 only, so "16" gives 16 and "0x10" is rejected with 147.
            recordID = Integer.parseInt(parameters[0], 10);
        } catch (NumberFormatException e) {
            MOut.G(this).println(e.getMessage());
            statusCode = 147;
            return;
        }

        byte[] rID = new byte[2];
        ByteUtility.intTo2Bytes(rID, 0, recordID);

        // The delete is sent only with a reservation ID; without one the command stops with 149.
        byte[] rsvID = cmd.getSDRReservationID();
        if (rsvID == null) {
            MOut.G(this).println("Get reservation ID error");
            statusCode = 149;
            return;
        }

        // A null response and a nonzero completion code both end in "Failed" with 149; a nonzero
        // code's text is printed first.
        IPMIMessage message = cmd.deleteSDRCommand(rsvID, rID);
        if (message != null) {
            if (message.completionCode == 0) {
                MOut.G(this).println("Done");
                statusCode = 0;
                return;
            } else {
                MOut.G(this).println(GlobalDefine.getCompletionCodeString(message.completionCode));
            }
        }
        MOut.G(this).println("Failed");
        statusCode = 149;
    }
}
