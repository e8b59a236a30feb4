/*
 * Validates one FRU field code and its value, encodes the value, writes it through IPMIFRUCommand,
 * then reads the FRU back and prints it. preValidate must run first, because runCommand reads the
 * upper-cased code that preValidate stores in field. The value is encoded in one of three ways. CT
 * becomes a single hex byte. BDT becomes three bytes counting minutes from a fixed reference time.
 * Every other field becomes the remaining parameters joined with spaces. A failed parse, an
 * over-long value or a failed write sets a non-zero statusCode and skips the read-back.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IPMIFRUWriteCommand extends SuperBladeCommand {
    /**
     * Upper-cased field code set by preValidate; it is compared with equals in both methods, so
     * the user's input is case-insensitive.
     */
    String field;
    /**
     * Declared but never assigned here; runCommand reads the values straight from parameters.
     */
    String[] values;

    @Override
    public boolean preValidate() {
        // Without parameters there is no field code to check, so only the usage text is shown.
        if (parameters == null) {
            usage();
            return false;
        }

        // Any later parameters are the value and are handled per field below.
        field = parameters[0].toUpperCase();
        // The accepted codes are exactly the fourteen that usage() lists; anything else is
        // rejected before any further check.
        if (!field.equals("CT") && !field.equals("CP") && !field.equals("CS")
                && !field.equals("BDT") && !field.equals("BM") && !field.equals("BPN")
                && !field.equals("BS") && !field.equals("BP") && !field.equals("PM")
                && !field.equals("PN") && !field.equals("PPM") && !field.equals("PV")
                && !field.equals("PS") && !field.equals("PAT")) {
            MOut.getForCommand(this).println("Invalid field.");
            MOut.getForCommand(this).println("");
            usage();
            return false;
        }

        // CT needs exactly one value, a hex chassis type; a missing value or extra words fail the
        // same way as a bad number.
        if (field.equals("CT")) {
            if (parameters.length == 2) {
                // The -1 start value stands in for a parse failure, so non-hex input falls into
                // the range check below and is rejected.
                short value = -1;
                try {
                    value = Short.parseShort(parameters[1], 16);
                } catch (NumberFormatException e) {
                }
                // Accepts 0x00 through 0x24 and also 0x27, read as hex. For example "1C" gives 28
                // and passes, "25" gives 0x25 and fails, and "27" gives 0x27 and passes.
                if ((value < 0 || value > 0x24) && value != 0x27) {
                    MOut.getForCommand(this).println("Invalid chassis type.");
                    MOut.getForCommand(this).println("");
                    chassTypeUsage();
                    return false;
                }
            } else {
                MOut.getForCommand(this).println("Invalid chassis type.");
                MOut.getForCommand(this).println("");
                chassTypeUsage();
                return false;
            }
        }

        // Date/Time format: YYYYMMDDhhmm (ex:201007161200 => 2010/07/16 12:00)
        if (field.equals("BDT")) {
            // Only the count and length are checked here; whether the 12 characters form a real
            // date is found out when runCommand parses them.
            if (parameters.length != 2 || parameters[1].length() != 12) {
                MOut.getForCommand(this).println("Date/Time format error.");
                MOut.getForCommand(this).println("");
                MOut.getForCommand(this).println("Format: YYYYMMDDhhmm  ex:201007161200 (2010/07/16 12:00)");
                return false;
            }
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if(checkIfSystemLockdown()) {
            return;
        }

        // The FRU command talks over the same IPMI interface as the base command's OEM command
        // object.
        IPMIFRUCommand fruCmd = new IPMIFRUCommand(ipmiCMMOEMCommand.getIPMIInterface());
        boolean write;

        if (field.equals("CT")) {
            // Radix 16 matches preValidate, and every accepted value (at most 0x27) fits in a
            // signed byte, so the parse cannot overflow.
            write = fruCmd.fruWrite(field, new byte[]{Byte.parseByte(parameters[1], 16)});
        } else if (field.equals("BDT")) {
            byte[] data = new byte[3];
            // The BDT value is stored as minutes elapsed since this reference time, so both ends
            // are parsed with the same pattern and time zone.
            String strCur = "199601010000";

            Date dateCur = new Date();
            Date date = new Date();
            // SimpleDateFormat is lenient by default, so out-of-range parts such as month 13 roll
            // into the next year instead of raising ParseException.
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyyMMddHHmm");
            try {
                dateCur = sdf.parse(strCur);
                // If either parse fails, the stack trace and the format are printed and nothing
                // is written.
                date = sdf.parse(parameters[1]);
            } catch (ParseException e) {
                e.printStackTrace();
                MOut.getForCommand(this).println("Date/Time format error.");
                MOut.getForCommand(this).println("");
                MOut.getForCommand(this).println("Format: YYYYMMDDhhmm  ex:201007161200 (2010/07/16 12:00)");
                this.statusCode = 149;
                return;
            }
            // Milliseconds are divided down to whole minutes. For example, a value exactly one day
            // after the reference gives 86,400,000 / 60,000 = 1440.
            long lMinutes = (date.getTime() - dateCur.getTime()) / (60 * 1000);
            byte[] b = new byte[4];
            ByteUtility.longTo4Bytes(b, 0, lMinutes);
            // Only the first three of the four bytes that ByteUtility.longTo4Bytes fills are kept,
            // so the field is written as three bytes.
            System.arraycopy(b, 0, data, 0, 3);

            write = fruCmd.fruWrite(field, data);
        } else {
            // With no words after the field code, the empty string is written.
            String strData = "";
            if (parameters.length > 1) {
                // Joins parameters[1..] with single spaces. For example, {"PN","X","Y"} gives "X
                // Y".
                for (int i=1; i<parameters.length; i++) {
                    if (i == 1) {
                        strData = parameters[i];
                    } else {
                        strData += " " + parameters[i];
                    }
                }
            }

            // Max data length is 63
            if(strData.getBytes().length > 63) {
                // The 63 limit counts bytes in the platform default charset, so multi-byte
                // characters use up the limit faster than their character count.
                MOut.getForCommand(this).println("Data exeed the maximum acceptable length.");
                this.statusCode = 149;
                return;
            }

            // The same default-charset bytes that were length-checked are what get written.
            write = fruCmd.fruWrite(field, strData.getBytes());
        }

        if (!write) {
            MOut.getForCommand(this).println("Write FRU data failed");
            this.statusCode = 149;
            return;
        }

        // After a successful write, the FRU data is read again and printed, so the output shows
        // the stored contents.
        FRUInfo fruInfo = fruCmd.getFRUData();
        MOut.getForCommand(this).print(fruInfo.toReadableString());
        this.statusCode = 0;
    }

    /**
     * Lists the same field codes that preValidate accepts, grouped by FRU area.
     */
    public void usage() {
        MOut.getForCommand(this).println("Usage: ipmi fruw <field> <value>");
        MOut.getForCommand(this).println("Available Fields for FRU:");
        MOut.getForCommand(this).println("  Chassis Info Fields:");
        MOut.getForCommand(this).println("    CT  :Chassis Type");
        MOut.getForCommand(this).println("    CP  :Chassis Part number");
        MOut.getForCommand(this).println("    CS  :Chassis Serial number");
        MOut.getForCommand(this).println("  Board Info Fields:");
        MOut.getForCommand(this).println("    BDT :Board Mfg. Date/Time (YYYYMMDDhhmm)");
        MOut.getForCommand(this).println("    BM  :Board Manufacturer");
        MOut.getForCommand(this).println("    BPN :Board Product Name");
        MOut.getForCommand(this).println("    BS  :Board Serial Name");
        MOut.getForCommand(this).println("    BP  :Board Part Number");
        MOut.getForCommand(this).println("  Product Info Fields:");
        MOut.getForCommand(this).println("    PM  :Product Manufacturer");
        MOut.getForCommand(this).println("    PN  :Product Name");
        MOut.getForCommand(this).println("    PPM :Product Part/Model Number");
        MOut.getForCommand(this).println("    PV  :Product Version");
        MOut.getForCommand(this).println("    PS  :Product Serial Number");
        MOut.getForCommand(this).println("    PAT :Asset Tag");
    }

    /**
     * Printed after an invalid chassis type, listing the hex codes that CT takes.
     */
    public void chassTypeUsage() {
        MOut.getForCommand(this).println("  01h = Other");
        MOut.getForCommand(this).println("  02h = Unknown");
        MOut.getForCommand(this).println("  03h = Desktop");
        MOut.getForCommand(this).println("  04h = Low Profile Desktop");
        MOut.getForCommand(this).println("  05h = Pizza Box");
        MOut.getForCommand(this).println("  06h = Mini Tower");
        MOut.getForCommand(this).println("  07h = Tower");
        MOut.getForCommand(this).println("  08h = Portable");
        MOut.getForCommand(this).println("  09h = LapTop");
        MOut.getForCommand(this).println("  0Ah = Notebook");
        MOut.getForCommand(this).println("  0Bh = Hand Held");
        MOut.getForCommand(this).println("  0Ch = Docking Station");
        MOut.getForCommand(this).println("  0Dh = All in One");
        MOut.getForCommand(this).println("  0Eh = Sub Notebook");
        MOut.getForCommand(this).println("  0Fh = Space-saving");
        MOut.getForCommand(this).println("  10h = Lunch Box");
        MOut.getForCommand(this).println("  11h = Main Server Chassis");
        MOut.getForCommand(this).println("  12h = Expansion Chassis");
        MOut.getForCommand(this).println("  13h = SubChassis");
        MOut.getForCommand(this).println("  14h = Bus Expansion Chassis");
        MOut.getForCommand(this).println("  15h = Peripheral Chassis");
        MOut.getForCommand(this).println("  16h = RAID Chassis");
        MOut.getForCommand(this).println("  17h = Rack Mount Chassis");
        MOut.getForCommand(this).println("  18h = Sealed-case PC");
        MOut.getForCommand(this).println("  19h = Multi-system chassis");
        MOut.getForCommand(this).println("  1Ah = Compact PCI");
        MOut.getForCommand(this).println("  1Bh = Advanced TCA");
        MOut.getForCommand(this).println("  1Ch = Blade");
        MOut.getForCommand(this).println("  1Dh = Blade Enclosure");
        MOut.getForCommand(this).println("  1Eh = Tablet");
        MOut.getForCommand(this).println("  1Fh = Convertible");
        MOut.getForCommand(this).println("  20h = Detachable");
        MOut.getForCommand(this).println("  21h = IoT Gateway");
        MOut.getForCommand(this).println("  22h = Embedded PC");
        MOut.getForCommand(this).println("  23h = Mini PC");
        MOut.getForCommand(this).println("  24h = Stick PC");
    }
}
