/*
 * Validates and performs a write of one field of FRU segment 1 from arguments of the form field,
 * value words, password, then reads the segment back and prints it. preValidate checks the
 * argument count, the field code, the trailing password and, for CT and BDT, the shape of the
 * value, and stores the upper-cased code in field, so it must run before runCommand. runCommand
 * encodes the value by field type (one hex byte, a three-byte minute count, or joined text) and
 * hands it to IPMIFRUCommand.fru1Write. statusCode ends at 0 on success and 0x95 on an encoding,
 * write or read-back failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIFRUCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IPMIFRU1WriteCommand extends SuperBladeCommand{

    /**
     * Upper-cased field code set by preValidate and used by runCommand to pick the encoding; it
     * stays null until preValidate has run.
     */
    String field;
    String[] values;
    
    @Override
    public boolean preValidate()
    {        
        if(parameters==null){
            usage();
            return false;
        }
            
        // Three arguments (field, value, password) are the normal minimum, but exactly two also
        // pass when the second is the password; e.g. "CP <password>" gets through here and later
        // writes an empty string to CP.
        if(parameters.length<3 && (!(parameters.length==2 && parameters[1].equals(GlobalDefine.FRU1_EDIT_Password))))
        {
            MOut.G(this).println("Invalid field.");
            MOut.G(this).println("");
            usage();
            return false;
        }
        
        // Upper-casing makes the field code case-insensitive, so "bm" and "BM" both match.
        field = parameters[0].toUpperCase();
        if(field.equals("CT")|| field.equals("CP")|| field.equals("CS") || field.equals("BDT") || field.equals("BM") || 
                field.equals("BPN") || field.equals("BS") || field.equals("BP") || field.equals("BV") || 
                field.equals("PM") || field.equals("PN") || field.equals("PPM") || field.equals("PV") || field.equals("PS") || 
                field.equals("PAT"))
        {
            //ok
        }
        else
        {
            MOut.G(this).println("Invalid field.");
            MOut.G(this).println("");
            usage();
            return false;            
        }
        
        // The password is always the last argument, so every argument between the field and it
        // belongs to the value.
        if(!(parameters[parameters.length-1].equals(GlobalDefine.FRU1_EDIT_Password)))
        {
            MOut.G(this).println("Invalid password.");
            return false;
        }
        else
        {
            //check data
            if(field.equals("CT"))
            {
                // CT takes exactly one value word, which must pass isValidChassisType.
                if(parameters.length!=3 || !isValidChassisType(parameters[1]))
                {
                    MOut.G(this).println("Invalid chassis type.");
                    MOut.G(this).println("");
                    chassTypeUsage();
                    return false;
                }
            }
            else  if(field.equals("BDT"))
            {
                // Only the length is checked here: "20100716120" (11 characters) is rejected,
                // while parsing of the digits is left to runCommand.
                if(parameters.length!=3 || parameters[1].length()!=12)
                {
                    MOut.G(this).println("Date/Time format error.");
                    MOut.G(this).println("");
                    MOut.G(this).println("Format: YYYYMMDDhhmm  ex:201007161200 (2010/07/16 12:00)");
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Parses the value as hexadecimal and accepts 0x00 through 0x20 or 0x27; e.g. "1C" gives 28
     * and passes, "21" gives 33 and fails. Non-hex text or a number outside the short range
     * returns false through the caught exception, and "-1" parses but fails the range test.
     * IPMIFRUNWriteCommand uses the same check.
     */
    static boolean isValidChassisType(String value)
    {
        try {
            short type = Short.parseShort(value, 16);
            return (type>=0 && type<=0x20) || type==0x27;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    @Override
    public void runCommand() throws Exception
    {
        // As in fruw, nothing is read or written while the system is in lockdown.
        if(checkIfSystemLockdown()) {
            return;
        }

        IPMIFRUCommand fruCmd = new IPMIFRUCommand(ipmiCMMOEMCommand.getIPMIInterface());
        boolean write;
        
        if(field.equals("CT"))
        {
            byte[] data = new byte[1];
            // preValidate has already limited the value to 0..0x20 or 0x27, so this hex parse fits
            // in a byte; "17" becomes 0x17.
            data[0] = Byte.parseByte(parameters[1], 16);
            
            write = fruCmd.fru1Write(field, data);
        
        }
        else if(field.equals("BDT"))
        {
            byte[] temp = new byte[3];
            Date date = new Date();
            Date today = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat();
            // Both dates go through the same formatter and default time zone, so their difference
            // counts time from 1996-01-01 00:00.
            sdf.applyPattern("yyyyMMddHHmm");
            try {
                date = sdf.parse("199601010000");
                today = sdf.parse(parameters[1]);
            } catch (ParseException ex) {
                MOut.G(this).print("Date/Time format error.");
                statusCode = 0x95;
                return;
            }
            // Dividing milliseconds by 60000 gives whole minutes; e.g. 199601020000 is 86,400,000
            // ms after the base, so x = 1440. A date before 1996 yields a negative count.
            long x = (today.getTime()-date.getTime())/60000L;
            
            byte[] four = new byte[4];
            ByteUtility.longTo4Bytes(four, 0, x);
            // Only the first three of the four bytes produced by ByteUtility.longTo4Bytes are sent
            // as the date value.
            System.arraycopy(four, 0, temp, 0, 3);
            write = fruCmd.fru1Write(field, temp);
        }
        else
        {
            String data = "";
            if(parameters.length>=3)
            {
                // Joins the words between the field and the password with single spaces; for "BM
                // Blue Box <password>" data becomes "Blue Box". With only two arguments the loop
                // is skipped and data stays empty.
                for(int i=1;i<parameters.length-1;i++)
                {
                    data = (i==1) ? 
                                parameters[i] 
                            :
                                data + " " + parameters[i];
                }
            }
            // The limit counts bytes of the encoded joined string and is checked before anything is
            // written.
            byte[] dataBytes = data.getBytes();
            // getBytes uses the platform default charset, so a non-ASCII character can take more
            // than one byte and fewer than 63 characters can still exceed the limit.
            if(dataBytes.length>63)
            {
                MOut.G(this).print("Data exeed the maximum acceptable length.");
                statusCode = 0x95;
                return;
            }
            write = fruCmd.fru1Write(field, dataBytes);
        }
        // A false return from fru1Write ends the command with 0x95 and skips the read-back.
        if(!write)
        {
            MOut.G(this).println("Write FRU data failed");
            statusCode = 0x95;
            return;
        }
        // Re-reads segment 1 so the printout shows what the device holds after the write; a null
        // result sets 0x95 even though the write itself reported success.
        FRUInfo fruInfo = fruCmd.getFRUData((byte)1);
        if (fruInfo!=null)
        {
            MOut.G(this).print(fruInfo.toReadableStringForFRU1());
        }
        else
        {
            MOut.G(this).print("Read FRU segment fail");
            statusCode = 0x95;
            return;
        }
        
        statusCode = 0;
    }
    
    /**
     * Prints the argument form and the field codes that preValidate accepts.
     */
    public void usage()
    {
        MOut.G(this).println("Usage: fru1w <field> <value> <password>");
        MOut.G(this).println("Available Fields for FRU:");
        MOut.G(this).println("  Chassis Info Fields:");
        MOut.G(this).println("    CT  :Chassis Type");
        MOut.G(this).println("    CP  :Chassis Part number");
        MOut.G(this).println("    CS  :Chassis Serial number");
        MOut.G(this).println("  Board Info Fields:");
        MOut.G(this).println("    BDT :Board Mfg. Date/Time (YYYYMMDDhhmm)");
        MOut.G(this).println("    BM  :Board Manufacturer");
        MOut.G(this).println("    BPN :Board Product Name");
        MOut.G(this).println("    BS  :Board Serial Name");
        MOut.G(this).println("    BP  :Board Part Number");
        MOut.G(this).println("    BV  :Board Version");
        MOut.G(this).println("  Product Info Fields:");
        MOut.G(this).println("    PM  :Product Manufacturer");
        MOut.G(this).println("    PN  :Product Name");
        MOut.G(this).println("    PPM :Product Part/Model Number");
        MOut.G(this).println("    PV  :Product Version");
        MOut.G(this).println("    PS  :Product Serial Number");
        MOut.G(this).println("    PAT :Asset Tag");
    }
    
    /**
     * Printed after an invalid CT value to list the named chassis type codes.
     */
    public void chassTypeUsage()
    {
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
