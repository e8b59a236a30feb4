/*
 * Validates and performs a write of one field on the FRU device whose number is the first
 * argument, with arguments number, field, value words, password. preValidate checks the count,
 * field code, trailing password and the CT or BDT value shape, storing the upper-cased code in
 * field for runCommand. runCommand confirms the device returns data, encodes the value by field
 * type, passes it to IPMIFRUCommand.frunWrite, then reads the device back and prints it.
 * statusCode is 0 on success, on an empty device or a non-numeric number, and 0x95 when encoding
 * or writing fails.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIFRUCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IPMIFRUNWriteCommand extends SuperBladeCommand {
    
    /**
     * Upper-cased field code set by preValidate; runCommand reads it, so preValidate must run
     * first.
     */
    String field;
    String[] values;

    @Override
    public boolean preValidate() {
        // Four arguments are the minimum: number, field, at least one value word and the password.
        if (parameters == null || parameters.length < 4) {
            usage();
            return false;
        }

        // The field code is the second argument because the device number comes first.
        field = parameters[1].toUpperCase();
        if (field.equals("CT") || field.equals("CP") || field.equals("CS")
                || field.equals("BDT") || field.equals("BM")
                || field.equals("BPN") || field.equals("BS")
                || field.equals("BP") || field.equals("PM")
                || field.equals("PN") || field.equals("PPM")
                || field.equals("PV") || field.equals("PS")
                || field.equals("PAT")) {
            // ok
        } else {
            MOut.G(this).println("Invalid field.");
            MOut.G(this).println("");
            usage();
            return false;
        }

        // The password must be the last argument and is compared against the same constant the FRU
        // 1 write command uses.
        if (!(parameters[parameters.length - 1].equals(GlobalDefine.FRU1_EDIT_Password))) {
            MOut.G(this).println("Invalid password.");
            return false;
        } else {
            if (field.equals("CT")) {
                // CT takes exactly one value word, checked with the chassis-type rule shared with
                // IPMIFRU1WriteCommand.
                if (parameters.length != 4
                        || !IPMIFRU1WriteCommand.isValidChassisType(parameters[2])) {
                    MOut.G(this).println("Invalid chassis type.");
                    MOut.G(this).println("");
                    chassTypeUsage();
                    return false;
                }
            } else if (field.equals("BDT")) {
                // Only the length of 12 is enforced here; the digits are parsed in runCommand.
                if (parameters.length != 4 || parameters[2].length() != 12) {
                    MOut.G(this).println(
                            "Date/Time format error.");
                    MOut.G(this).println("");
                    MOut.G(this).println(
                            "Format: YYYYMMDDhhmm  ex:201007161200 (2010/07/16 12:00)");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        // As in fruw, nothing is read or written while the system is in lockdown.
        if (checkIfSystemLockdown()) {
            return;
        }

        int number;
        try {
            // The device number is parsed here rather than in preValidate, so a non-numeric number
            // shows usage and leaves statusCode at 0.
            number = Integer.parseInt(parameters[0]);
        }
        catch(NumberFormatException e) {
            usage();
            statusCode = 0;
            return;
        }
	
        IPMIFRUCommand fruCmd = new IPMIFRUCommand(ipmiCMMOEMCommand.getIPMIInterface());
        // The byte cast keeps the low eight bits for reading, while frunWrite receives the int
        // number unchanged.
        byte fruN = (byte) number;
        boolean write;

        // A device that reads back as null is reported as empty and nothing is written.
        if (fruCmd.getFRUNData(fruN) == null) {
            MOut.G(this).print("FRU " + number + " is empty");
            statusCode = 0;
            return;
        }

        if (field.equals("CT")) {
            byte[] data = new byte[1];
            // preValidate limited the hex value to 0..0x20 or 0x27, so it fits in a byte.
            data[0] = Byte.parseByte(parameters[2], 16);

            write = fruCmd.frunWrite(number, field, data);

        } else if (field.equals("BDT")) {
            byte[] temp = new byte[3];
            Date date = new Date();
            Date today = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyyMMddHHmm");
            try {
                date = sdf.parse("199601010000");
                today = sdf.parse(parameters[2]);
            } catch (ParseException ex) {
                ex.printStackTrace();
                MOut.G(this).print("Date/Time format error.");
                statusCode = 0x95;
                return;
            }
            // Minutes since 1996-01-01 00:00 in the default time zone; e.g. 199601010100 is
            // 3,600,000 ms after the base, so x = 60.
            long x = (today.getTime() - date.getTime()) / 60000;

            byte[] four = new byte[4];
            ByteUtility.longTo4Bytes(four, 0, x);
            // The first three of the four bytes from ByteUtility.longTo4Bytes are sent as the date
            // value.
            System.arraycopy(four, 0, temp, 0, 3);
            write = fruCmd.frunWrite(number, field, temp);
        } else {
            String data = "";
            if (parameters.length >= 4) {
                // Joins arguments from index 2 up to the one before the password with single
                // spaces; "3 PN Rack Unit <password>" gives "Rack Unit".
                for (int i = 2; i < parameters.length - 1; i++) {
                    data = (i == 2) ? parameters[i] : data + " "
                            + parameters[i];
                }
            }
            // The limit counts bytes of the encoded joined string. Nothing is written when it is
            // exceeded.
            if (data.getBytes().length > 63) {
                MOut.G(this).print(
                        "Data exeed the maximum acceptable length.");
                statusCode = 0x95;
                return;
            }
            // Encodes again with the platform default charset, the same encoding the length check
            // above measured.
            write = fruCmd.frunWrite(number, field, data.getBytes());
        }

        if (!write) {
            MOut.G(this).println("Write FRU data failed");
            statusCode = 0x95;
            return;
        }

	// Re-reads the device with the same byte id so the printout reflects its contents after the
	// write.
	FRUInfo fruInfo = fruCmd.getFRUNData(fruN);
        MOut.G(this).print(fruInfo.toReadableString());

        statusCode = 0;
    }
    
    /**
     * Prints the argument form and the field codes that preValidate accepts.
     */
    public void usage() {
        MOut.G(this).println(
                "Usage: fruidw <number> <field> <value> <password>");
        MOut.G(this).println("Available Fields for FRU:");
        MOut.G(this).println("  Chassis Info Fields:");
        MOut.G(this).println("    CT  :Chassis Type");
        MOut.G(this).println("    CP  :Chassis Part number");
        MOut.G(this).println("    CS  :Chassis Serial number");
        MOut.G(this).println("  Board Info Fields:");
        MOut.G(this).println(
                "    BDT :Board Mfg. Date/Time (YYYYMMDDhhmm)");
        MOut.G(this).println("    BM  :Board Manufacturer");
        MOut.G(this).println("    BPN :Board Product Name");
        MOut.G(this).println("    BS  :Board Serial Name");
        MOut.G(this).println("    BP  :Board Part Number");
        MOut.G(this).println("  Product Info Fields:");
        MOut.G(this).println("    PM  :Product Manufacturer");
        MOut.G(this).println("    PN  :Product Name");
        MOut.G(this).println("    PPM :Product Part/Model Number");
        MOut.G(this).println("    PV  :Product Version");
        MOut.G(this).println("    PS  :Product Serial Number");
        MOut.G(this).println("    PAT :Asset Tag");
    }

    public void chassTypeUsage() {
        MOut.G(this).println("  01h = Other");
        MOut.G(this).println("  02h = Unknown");
        MOut.G(this).println("  03h = Desktop");
        MOut.G(this).println("  04h = Low Profile Desktop");
        MOut.G(this).println("  05h = Pizza Box");
        MOut.G(this).println("  06h = Mini Tower");
        MOut.G(this).println("  07h = Tower");
        MOut.G(this).println("  08h = Portable");
        MOut.G(this).println("  09h = LapTop");
        MOut.G(this).println("  0Ah = Notebook");
        MOut.G(this).println("  0Bh = Hand Held");
        MOut.G(this).println("  0Ch = Docking Station");
        MOut.G(this).println("  0Dh = All in One");
        MOut.G(this).println("  0Eh = Sub Notebook");
        MOut.G(this).println("  0Fh = Space-saving");
        MOut.G(this).println("  10h = Lunch Box");
        MOut.G(this).println("  11h = Main Server Chassis");
        MOut.G(this).println("  12h = Expansion Chassis");
        MOut.G(this).println("  13h = SubChassis");
        MOut.G(this).println("  14h = Bus Expansion Chassis");
        MOut.G(this).println("  15h = Peripheral Chassis");
        MOut.G(this).println("  16h = RAID Chassis");
        MOut.G(this).println("  17h = Rack Mount Chassis");
        MOut.G(this).println("  18h = Sealed-case PC");
        MOut.G(this).println("  19h = Multi-system chassis");
        MOut.G(this).println("  1Ah = Compact PCI");
        MOut.G(this).println("  1Bh = Advanced TCA");
        MOut.G(this).println("  1Ch = Blade");
        MOut.G(this).println("  1Dh = Blade Enclosure");
        MOut.G(this).println("  1Eh = Tablet");
        MOut.G(this).println("  1Fh = Convertible");
        MOut.G(this).println("  20h = Detachable");
    }
}
