/*
 * Sets or reports the fan speed mode through IPMIOEMCommand. preValidate turns a digit 0–7 into a
 * mode byte. With no parameter, fanMode stays -1, which makes runCommand a query. runCommand reads
 * the current mode (a failure ends the run as unsupported) and tries to read a capability bitmask.
 * It then either sets the requested mode or prints the current mode and a list of modes. fanMode,
 * currentFanMode and fanModeCapability are shared between preValidate, runCommand and
 * printLANType.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMCommand;

public class IPMIFanModeCommand extends SuperBladeCommand {
    /**
     * Each mode value is both the digit the user types and the bit position used in the capability
     * mask.
     */
    public static final byte STANDARD = 0x00;
    public static final byte FULL = 0x01;
    public static final byte OPTIMAL = 0x02;
    public static final byte PUE2_OPTIMAL = 0x03;
    public static final byte HEAVYIO = 0x04;
    public static final byte PUE3_OPTIMAL = 0x05;
    public static final byte LIQUID_COOLING = 0x06;
    public static final byte SMART_SPEED = 0x07;

    /**
     * -1 means no mode was requested, which selects the print path in runCommand.
     */
    public byte fanMode = (byte) -1;
    public byte currentFanMode;
    /**
     * -1 means the capability query failed or was not made; as a byte it is 0xFF.
     */
    public byte fanModeCapability = (byte) -1;


    @Override
    public boolean preValidate() {
        // Both values are reset on each validation, so a call without parameters goes to query
        // mode instead of keeping an earlier request.
        fanMode = (byte) -1;

        fanModeCapability = (byte) -1;

        if (this.parameters != null) {
            // Only parameters[0] is read, and extra words are ignored; for digit strings,
            // equalsIgnoreCase behaves like equals.
            if (parameters[0].equalsIgnoreCase("0")) {
                fanMode = STANDARD;
            } else if (parameters[0].equalsIgnoreCase("1")) {
                fanMode = FULL;
            } else if (parameters[0].equalsIgnoreCase("2")) {
                fanMode = OPTIMAL;
            } else if (parameters[0].equalsIgnoreCase("3")) {
                fanMode = PUE2_OPTIMAL;
            } else if (parameters[0].equalsIgnoreCase("4")) {
                fanMode = HEAVYIO;
            } else if (parameters[0].equalsIgnoreCase("5")) {
                fanMode = PUE3_OPTIMAL;
            } else if (parameters[0].equalsIgnoreCase("6")) {
                fanMode = LIQUID_COOLING;
            } else if (parameters[0].equalsIgnoreCase("7")) {
                fanMode = SMART_SPEED;
            } else {
                MOut.getForCommand(this).println("Invalid mode");
                return false;
            }
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception {
        // The lockdown check applies only when a mode is being set; the query path only calls get
        // methods.
        if (fanMode >= 0) {
            if(checkIfSystemLockdown()) {
                return;
            }
        }

        IPMIOEMCommand cmd = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());

        try {
            // Reading the current mode doubles as the support test: if it throws, the device is
            // reported unsupported and nothing is set or printed.
            currentFanMode = cmd.getFANSpeedMode();
        } catch (Exception e) {
            MOut.getForCommand(this).println("Not a supported device");
            this.statusCode = 153;
            return;
        }

        // fan mode capability is optional; a failed query keeps the default
        try {
            // The exception is swallowed on purpose, so fanModeCapability keeps -1 and
            // printLANType falls back to its other header.
            fanModeCapability = cmd.getFANSpeedModeCapability();
        } catch (Exception e) {
        }

        // Each case sets its mode and reports failure with its own message; -1 reaches default and
        // prints the current mode instead.
        switch (fanMode) {
            case STANDARD:
                try {
                    cmd.setFANSpeedMode(STANDARD);
                    MOut.getForCommand(this).println("done");
                } catch (Exception e) {
                    MOut.getForCommand(this).println("This system cannot accept Standard mode");
                }
                break;
            case FULL:
                try {
                    cmd.setFANSpeedMode(FULL);
                    MOut.getForCommand(this).println("done");
                } catch (Exception e) {
                    MOut.getForCommand(this).println("This system cannot accept Full mode");
                }
                break;
            case OPTIMAL:
                try {
                    cmd.setFANSpeedMode(OPTIMAL);
                    MOut.getForCommand(this).println("done");
                } catch (Exception e) {
                    MOut.getForCommand(this).println("This system cannot accept Optimal mode");
                }
                break;
            case PUE2_OPTIMAL:
                try {
                    cmd.setFANSpeedMode(PUE2_OPTIMAL);
                    MOut.getForCommand(this).println("done");
                } catch (Exception e) {
                    MOut.getForCommand(this).println("This system cannot accept PUE2 Optimal mode");
                }
                break;
            case HEAVYIO:
                try {
                    cmd.setFANSpeedMode(HEAVYIO);
                    MOut.getForCommand(this).println("done");
                } catch (Exception e) {
                    MOut.getForCommand(this).println("This system cannot accept Heavy IO mode");
                }
                break;
            case PUE3_OPTIMAL:
                try {
                    cmd.setFANSpeedMode(PUE3_OPTIMAL);
                    MOut.getForCommand(this).println("done");
                } catch (Exception e) {
                    MOut.getForCommand(this).println("This system cannot accept PUE3 Optimal mode");
                }
                break;
            case LIQUID_COOLING:
                try {
                    cmd.setFANSpeedMode(LIQUID_COOLING);
                    MOut.getForCommand(this).println("done");
                } catch (Exception e) {
                    MOut.getForCommand(this).println("This system cannot accept Liquid cooling mode");
                }
                break;
            case SMART_SPEED:
                try {
                    cmd.setFANSpeedMode(SMART_SPEED);
                    MOut.getForCommand(this).println("done");
                } catch (Exception e) {
                    MOut.getForCommand(this).println("This system cannot accept smart speed mode");
                }
                break;
            default:
                this.printLANType(currentFanMode);
                break;
        }

        // Reached after either branch; statusCode is 0 here even when a set call threw, because
        // those exceptions are caught inside the switch.
        this.statusCode = 0;
    }

    /**
     * Prints the name of the given mode (values outside 0–7 print no name line), then lists modes
     * from the capability bitmask.
     */
    private void printLANType(byte type) {
        switch (type) {
            case STANDARD:
                MOut.getForCommand(this).println("Current Fan Speed Mode is [ Standard Speed ]");
                break;
            case FULL:
                MOut.getForCommand(this).println("Current Fan Speed Mode is [ Full Speed ]");
                break;
            case OPTIMAL:
                MOut.getForCommand(this).println("Current Fan Speed Mode is [ Optimal Speed ]");
                break;
            case PUE2_OPTIMAL:
                MOut.getForCommand(this).println("Current Fan Speed Mode is [ PUE2 Optimal Speed ]");
                break;
            case HEAVYIO:
                MOut.getForCommand(this).println("Current Fan Speed Mode is [ Heavy IO Speed ]");
                break;
            case PUE3_OPTIMAL:
                MOut.getForCommand(this).println("Current Fan Speed Mode is [ PUE3 Optimal Speed ]");
                break;
            case LIQUID_COOLING:
                MOut.getForCommand(this).println("Current Fan Speed Mode is [ Liquid Cooling ]");
                break;
            case SMART_SPEED:
                MOut.getForCommand(this).println("Current Fan Speed Mode is [ Smart Speed ]");
                break;
        }

        // The header only tells whether the capability query succeeded; the list below uses the
        // same bit tests either way.
        if (fanModeCapability != -1) {
            MOut.getForCommand(this).println("\nSupported Fan modes:");
        } else {
            MOut.getForCommand(this).println("\nFan Modes:");
        }
        // Bit n set means mode n is listed. For example, 0x05 lists Standard and Optimal. When the
        // query failed, -1 is 0xFF, so all eight modes are listed.
        if ((byte) (fanModeCapability & 0x01) == 0x01) {
            MOut.getForCommand(this).println("0: Standard Speed");
        }
        if ((byte) (fanModeCapability & 0x02) == 0x02) {
            MOut.getForCommand(this).println("1: Full Speed");
        }
        if ((byte) (fanModeCapability & 0x04) == 0x04) {
            MOut.getForCommand(this).println("2: Optimal Speed");
        }
        if ((byte) (fanModeCapability & 0x08) == 0x08) {
            MOut.getForCommand(this).println("3: PUE2 Optimal Speed");
        }
        if ((byte) (fanModeCapability & 0x10) == 0x10) {
            MOut.getForCommand(this).println("4: Heavy IO Speed");
        }
        if ((byte) (fanModeCapability & 0x20) == 0x20) {
            MOut.getForCommand(this).println("5: PUE3 Optimal Speed");
        }
        if ((byte) (fanModeCapability & 0x40) == 0x40) {
            MOut.getForCommand(this).println("6: Liquid Cooling");
        }
        // The mask result is cast back to byte, so bit 7 gives -128; the right side must also be
        // cast to byte, because the int 0x80 is 128 and would never match.
        if ((byte) (fanModeCapability & 0x80) == (byte) 0x80) {
            MOut.getForCommand(this).println("7: Smart Speed");
        }
    }
}
