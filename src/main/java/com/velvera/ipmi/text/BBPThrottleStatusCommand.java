/*
 * Reads or sets a BBP throttle status through the I2C PMBus helper. preValidate accepts a type of
 * 0 or 1 and an optional status of 0 to 2, and prints usage for anything else. runCommand then
 * either reads the status for that type and maps the returned byte to a text, or maps the status
 * index to its byte and writes it. A success sets status 0, while an unknown read value or a
 * failed write sets 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.MessageCenter;

public class BBPThrottleStatusCommand extends SuperBladeCommand{

    /**
     * These three bytes are shared by the read switch in runCommand and by convertEnumToByte on
     * the write path, so changing one changes both directions.
     */
    private static final byte BBP_STATUS_NO_THROTTLE_AND_CHARGE = (byte)(-86);  /* 0xAA */
    private static final byte BBP_STATUS_THROTTLE_AND_DISCHARGE = 0x55;
    private static final byte BBP_STATUS_NO_THROTTLE_AND_DISCHARGE_TO_EMPTY = 0x66;

    @Override
    public boolean preValidate() {
        // A type outside 0..1 or a status outside 0..2 falls through the empty branches to
        // "Invalid parameter". convertStringToInt returns -1 for text it cannot parse, which also
        // lands there.
        if (this.getParameters() != null) {
            int type = convertStringToInt(this.getParameters()[0]);
            if (type < 0 || 1 < type) {
            } else {
                if (this.getParameters().length > 1) {
                    int status = convertStringToInt(this.getParameters()[1]);
                    if (status < 0 || 2 < status) {
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
            MOut.getForCommand(this).println("Invalid parameter");
        } else {
            MOut.getForCommand(this).println("Insufficient parameter");
        }
        MOut.getForCommand(this).println(usage());
        return false;
    }

    @Override
    public void runCommand() throws Exception {
        IPMII2CPMBusCommand i2cpm = new IPMII2CPMBusCommand(this.ipmiCMMOEMCommand.getIPMIInterface());

        // preValidate has already limited the type to 0 or 1, so it fits in a byte.
        byte type = convertStringToByte(this.getParameters()[0]);
        if (this.getParameters().length == 1) {
            byte status = i2cpm.getBBPThrottleStatus(type);
            // Any byte other than the three known values prints the current MessageCenter message
            // and sets status 149.
            switch (status) {
                case BBP_STATUS_NO_THROTTLE_AND_CHARGE:
                    MOut.getForCommand(this).println("inactive");
                    this.statusCode = 0;
                    break;
                case BBP_STATUS_THROTTLE_AND_DISCHARGE:
                    MOut.getForCommand(this).println("active");
                    this.statusCode = 0;
                    break;
                case BBP_STATUS_NO_THROTTLE_AND_DISCHARGE_TO_EMPTY:
                    MOut.getForCommand(this).println("inactive and discharge battery to 0%");
                    this.statusCode = 0;
                    break;
                default:
                    MOut.getForCommand(this).println(MessageCenter.getInstance().getMessage());
                    this.statusCode = 149;
                    break;
            }
        } else {
            // A status index of 1, for example, becomes 0x55 through convertEnumToByte before it
            // is written. The helper's boolean result alone decides between Done and Failed.
            if (i2cpm.setBBPThrottleStatus(type, convertEnumToByte(convertStringToByte(this.getParameters()[1]))) == true) {
                MOut.getForCommand(this).println("Done");
                this.statusCode = 0;
            } else {
                MOut.getForCommand(this).println("Failed");
                this.statusCode = 149;
            }
        }

    }

    /**
     * parseUnsignedInt rejects a leading minus sign, so "-1" returns -1 through the catch, the
     * same as text that is not a number. Callers treat any negative result as invalid.
     */
    private int convertStringToInt(String str) {
        int value = -1;
        try {
            value = Integer.parseUnsignedInt(str);
        } catch (NumberFormatException e) {
            ;
        }
        return value;
    }
    
    /**
     * Returns 0 when the text is not a decimal value from -128 to 127.
     */
    private byte convertStringToByte(String str) {
        byte value = 0;
        try {
            value = Byte.parseByte(str);
        } catch (NumberFormatException e) {
            ;
        }
        return value;
    }

    /**
     * Maps index 0, 1 and 2 to the three status bytes, and any other index to 0. The Byte argument
     * is unboxed for the switch.
     */
    private byte convertEnumToByte(Byte action) {
        byte value = 0;
        switch(action) {
            case 0:
                value = BBP_STATUS_NO_THROTTLE_AND_CHARGE;
                break;
            case 1:
                value = BBP_STATUS_THROTTLE_AND_DISCHARGE;
                break;
            case 2:
                value = BBP_STATUS_NO_THROTTLE_AND_DISCHARGE_TO_EMPTY;
                break;
            default:
                break;
        }
        return value;
    }


    /**
     * Puts the platform line separator between entries so each one prints on its own line.
     */
    private String usage() {
        String usage = "Usage: bbp throttling <type> [status]";
        usage += System.lineSeparator();
        usage += "type:";
        usage += System.lineSeparator();
        usage += "  0: CMM-3";
        usage += System.lineSeparator();
        usage += "  1: CMM-6";
        usage += System.lineSeparator();
        usage += "status:";
        usage += System.lineSeparator();
        usage += "  0: inactive";
        usage += System.lineSeparator();
        usage += "  1: active";
        return usage;
    }

}
