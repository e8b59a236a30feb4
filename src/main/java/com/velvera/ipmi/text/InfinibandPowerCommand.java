/*
 * Switches InfiniBand module 1 or 2 on or off, or resets it, through the CMM OEM command.
 * preValidate reads the index from the second pre-parameter and maps the first parameter, ignoring
 * case, to subCommand. runCommand then requires this CMM to be master and the module to be present
 * before it sends the request. Status codes are 150 for a non-master CMM, 151 for an absent
 * module, 149 for a failed request and 0 for success.
 */
package com.velvera.ipmi.text;

public class InfinibandPowerCommand extends SuperBladeCommand {

    public static final int ON = 0;
    public static final int OFF = 1;
    public static final int RESET = 2;

    /**
     * Stays -1 until preValidate accepts a word. With -1 the switch in runCommand matches no case
     * and statusCode is left unchanged.
     */
    private int subCommand = -1;

    public InfinibandPowerCommand() {
        super.setMasterCheckingRequired(true);
    }

    @Override
    public String[] getSubCommandsForTabCompletion()
    {
        String[] cmds = new String[3];
        cmds[0] = "on";
        cmds[1] = "off";
        cmds[2] = "reset";
        return cmds;
    }

    @Override
    public boolean preValidate() {
        // Byte.parseByte throws NumberFormatException for non-numeric text. A numeric index such
        // as 0 or 3 is rejected by the range check below.
        byte index = Byte.parseByte((String) preParameters.get(1));
        if ((index < 1) || (index > 2)) {
            MOut.getForCommand(this).println("Infiniband Index out of range");
            return false;
        } else
            if (parameters != null) {
                if (parameters[0].equalsIgnoreCase("on")) {
                    subCommand = ON;
                } else
                    if (parameters[0].equalsIgnoreCase("off")) {
                    subCommand = OFF;
                } else
                        if (parameters[0].equalsIgnoreCase("reset")) {
                    subCommand = RESET;
                } else {
                            MOut.getForCommand(this).println("Available command: on,off,reset");
                    return false;
                }
            } else {
                        // A missing parameter array gets the same usage message as an unknown
                        // word.
                        MOut.getForCommand(this).println("Available command: on,off,reset");
                return false;
            }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if (!isMaster) {
            printSlaveCMMUnavailableMessage();
            statusCode = 150;
            return;
        }
        byte index = Byte.parseByte((String) preParameters.get(1));
        if (!isIBPresent(index)) {
            MOut.getForCommand(this).println("Infiniband " + index + " is not present");
            statusCode = 151;
            return;
        }
        switch (subCommand) {
            case ON:
                // On and off share enableInfinibandPower and differ only in the last byte: 1 turns
                // power on and 0 turns it off.
                if (ipmiCMMOEMCommand.enableInfinibandPower(index, (byte) 1)) {
                    MOut.getForCommand(this).println("Done");
                    statusCode = 0;
                } else {
                    MOut.getForCommand(this).println("Failed");
                    statusCode = 149;
                }
                break;
            case OFF:
                if (ipmiCMMOEMCommand.enableInfinibandPower(index, (byte) 0)) {
                    MOut.getForCommand(this).println("Done");
                    statusCode = 0;
                } else {
                    MOut.getForCommand(this).println("Failed");
                    statusCode = 149;
                }
                break;
            case RESET:
                if (ipmiCMMOEMCommand.resetInfiniband(index)) {
                    MOut.getForCommand(this).println("Done");
                    statusCode = 0;
                } else {
                    MOut.getForCommand(this).println("Failed");
                    statusCode = 149;
                }
                break;
        }
    }
}
