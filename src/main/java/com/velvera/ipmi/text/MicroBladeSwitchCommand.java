/*
 * Prints switch module details. With no parameter it covers all four switch slots, and with one
 * label only that switch. preValidate turns the label into sIndex, which runCommand then reads.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.SwitchInfo;

public class MicroBladeSwitchCommand extends MicroBladeCommand {

    /**
     * Starts at -1 and holds a valid index only after preValidate has parsed a single accepted
     * label.
     */
    byte sIndex;

    public MicroBladeSwitchCommand() {
        sIndex = -1;
    }

    @Override
    public boolean preValidate() {
        // Only exactly one parameter is parsed. With two or more, preValidate returns true and
        // runCommand answers with 147.
        if ((parameters != null) && (parameters.length == 1)) {
            sIndex = (byte) SwitchInfo.getIndex(this.getParameters()[0]);
            // SwitchInfo.getIndex returns a negative value for a label it does not accept.
            if (sIndex < 0) {
                MOut.G(this).println("The switch index must be A1-A2 or B1-B2");
                return false;
            }
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if (getParameters() == null) {
            for (int i = 0; i < 4; i++) {
                // Four switch slots are queried, and the second argument, 1, is passed unchanged
                // on each call.
                SwitchInfo switchInfo = ipmiMicroBladeOEMCommand.getSwitch((byte) i, (byte) 1);
                if (switchInfo.isPresent()) {
                    MOut.G(this).print(switchInfo.toFormatedHeader());
                    MOut.G(this).println(switchInfo.toFormatedString());
                } else {
                    // In the full scan an absent switch only prints a message, and the status
                    // still ends at 0.
                    MOut.G(this).println(
                            "Switch " + SwitchInfo.getIndex(i) + " is not presented");
                }

            }
        } else if (getParameters().length == 1) {
            SwitchInfo switchInfo = ipmiMicroBladeOEMCommand.getSwitch(sIndex, (byte) 1);
            // For a single requested switch, absence is an error and sets status 151. The message
            // shows the label as typed.
            if (!switchInfo.isPresent()) {
                MOut.G(this).println("Switch " + parameters[0] + " is not presented");
                statusCode = 151;
                return;
            }

            MOut.G(this).print(switchInfo.toFormatedHeader());
            MOut.G(this).println(switchInfo.toFormatedString());
        } else {
            MOut.G(this).println("[switch index] is required");
            statusCode = 147;
            return;
        }
        statusCode = 0;
    }

}
