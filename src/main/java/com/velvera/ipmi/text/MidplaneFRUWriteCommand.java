/*
 * Changes one midplane FRU or system info field chosen on the command line and writes the result
 * back to the device. preValidate parses and range-checks the value into valueByte or valueString
 * according to the field code, and it must succeed before runCommand runs. runCommand always reads
 * the current chassis FRU first and edits the chosen field in that object. For PPM, PS, SGP, ZON
 * and PAT it also reads, edits and rewrites the system info structure before rewriting the FRU,
 * while the other codes rewrite only the FRU. Output is "Done" with status 0, or a failure message
 * with status 0x95.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.MidplaneFRUCommand;
import com.velvera.ipmi.MidplaneSystemInfo;

public class MidplaneFRUWriteCommand extends SuperBladeCommand {

    /**
     * Upper-cased field code taken from the first parameter and read later by runCommand.
     */
    String field;
    /**
     * Numeric value for SGP (0 or 1) and ZON (0 to 3).
     */
    byte valueByte;
    /**
     * Text for the product string fields, built from every parameter after the field code and
     * joined by single spaces.
     */
    String valueString;
    
    @Override
    public boolean preValidate() {
        if (this.parameters == null) {
            this.printUsage();
            return false;
        }

        // Both values are reset here so that a value from an earlier validation cannot carry into
        // this one.
        valueByte = 0;
        valueString ="";
        field = this.parameters[0].toUpperCase();
        if (!(field.equals("CT") || field.equals("CP") || field.equals("CS") || field.equals("SGP") || field.equals("PPM") || field.equals("ZON") || field.equals("PS") || field.equals("PAT") || field.equals("PM") || field.equals("PN")
                 || field.equals("PV"))) {
            MOut.getForCommand(this).println("Invalid field.");
            MOut.getForCommand(this).println("");
            this.printUsage();        
            return false;
        }
        
        // SGP takes a decimal byte. A non-number, or any value other than 0 or 1, shows the SGPIO
        // help and fails.
        if (field.contentEquals("SGP"))
        {
            byte xx = 0;
            try {
                // Byte.parseByte accepts -128 to 127, so "300" fails parsing here, while "5"
                // parses and is then rejected by the range check below.
                xx = Byte.parseByte(this.parameters[1]);
                valueByte = xx;
            } catch (NumberFormatException nfe) {
               this.SGPIOUsage();
                return false;
            }

            if (xx != 0 && xx != 1) {
                this.SGPIOUsage();
                return false;
            }
            
        }
        else if (field.contentEquals("ZON"))
        {
            byte xx = 0;
            try {
                xx = Byte.parseByte(this.parameters[1]);
                valueByte = xx;
            } catch (NumberFormatException nfe) {
               this.ZoneUsage();
                return false;
            }

            // Zoning accepts 0 to 3 inclusive; for example, "4" parses but is rejected here.
            if (xx >3 || xx < 0) {
                this.ZoneUsage();
                return false;
            }
        }
        else if (field.contentEquals("PPM") || field.contentEquals("PS") ||  field.contentEquals("PM") || field.contentEquals("PN")|| field.contentEquals("PV") || field.contentEquals("PAT") )
        {
            // Multi-word values are rebuilt with single spaces: parameters PN, Big, Box give
            // valueString "Big Box". With no value at all, the method returns false without
            // printing anything.
            if (this.parameters.length > 1) {
                for (int i = 1; i < this.parameters.length; i++) {
                    if ( i ==1)
                        valueString = this.parameters[i];
                    else
                        valueString = valueString + " " + this.parameters[i];
                }

           
                // The joined text may be at most 32 characters, so 33 or more prints an error and
                // fails.
                if (valueString.length() > 32) {
                    MOut.getForCommand(this).println("Maximum length exceeded");
                    return false;
                }
                
            } else
                return false;
    
        }
        else if(field.equals("CT")) {

            // A chassis type needs exactly one value, read as hexadecimal. An unparsable value
            // leaves cv at -1, so the range test below fails.
            if (this.parameters.length == 2) {
                short cv = -1;
                try {
                    cv = Short.parseShort(this.parameters[1], 16);
                } catch (NumberFormatException e) {
                }

                // Accepted codes are 00h to 24h plus 27h. For example, "1c" parses to 0x1C (28)
                // and passes, while "25" gives 0x25 and is rejected.
                if ((cv >= 0 && cv <= 0x24) || (cv == 0x27))
                    return true;
            }
            MOut.getForCommand(this).println("Invalid chassis type.");
            MOut.getForCommand(this).println("");
            this.chassTypeUsage();
            return false;
        }
        
       

      
        
        
        
        // CP and CS reach this point with no check on their value.
        return true;
    }
    
    @Override
    public void runCommand() throws Exception {

        MidplaneFRUCommand tool = new MidplaneFRUCommand(null);
        tool.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
        
        // The FRU is read before any change because the whole FRU image is rebuilt from this
        // object and written back. If the read fails, nothing is written.
        FRUInfo cFRU = tool.getChassisFRU();
        if (cFRU != null) {
            // These five codes also have a copy in the system info structure, so both stores are
            // updated.
            if (field.equals("PPM") || field.equals("PS") || field.equals("SGP") || field.equals("ZON") || field.equals("PAT") ) {
            
                MidplaneSystemInfo systemInfo = new MidplaneSystemInfo();
                byte[] buffer = tool.getSystemInfoStructure();
                if (buffer == null) {
                    MOut.getForCommand(this).println("Get system info structure fail");
                    this.statusCode = 0x95;
                    return;
    
                }
                systemInfo.fromRaw(buffer);

                if (field.equals("PPM")) 
                {
                    // The system info model number gets the joined text cut to 21 characters; for
                    // example, a 25-character value keeps its first 21. The FRU field gets only
                    // the first word, parameters[1].
                    systemInfo.setSystemModelNumber((valueString.length()> 21) ? valueString.substring(0,21) : valueString);
                    cFRU.fru.product.productPartModelNumber =   this.parameters[1].getBytes();
                    // Marks the product area as present on the FRU object before it is serialised.
                    cFRU.fru.isProductExist = true; 
                }
                else if (field.equals("PS")) 
                {
                    systemInfo.setSystemSerialNumber(valueString);
                    cFRU.fru.product.productSerialNumber = this.parameters[1].getBytes();
                    cFRU.fru.isProductExist = true; 
                }
                else if (field.equals("SGP")) 
                    systemInfo.setSGPIOMode(valueByte);
                else if (field.equals("ZON")) 
                    systemInfo.setZoneConfig(valueByte);
                else if (field.equals("PAT")) 
                {
                    // The asset tag goes into the system info reserved bytes as the first word cut
                    // to 31 characters, while the FRU gets the whole first word.
                    systemInfo.setReservedByte(((parameters[1].length()> 31) ? parameters[1].substring(0,31) : parameters[1]).getBytes());
                    cFRU.fru.product.assetTag = this.parameters[1].getBytes();
                    cFRU.fru.isProductExist = true; 
                }
                
                // Because of the &&, the FRU is written only when the system info write succeeds.
                // If the first write fails, the second never runs and "Failed" is printed. For SGP
                // and ZON the FRU is rewritten unchanged.
                if (tool.writeSystemInfo(systemInfo.toRaw()) && tool.writeChassisInfo(cFRU.fru.toRaw())){
                    MOut.getForCommand(this).println("Done");
                    this.statusCode = 0;
                }
                else {
                    MOut.getForCommand(this).println("Failed");
                    this.statusCode = 0x95;
                }
                
            }
            else {
                
                if (field.equals("CT")) {
                    // The value is parsed again as hex from the text preValidate already checked,
                    // and every accepted value up to 27h fits in a signed byte.
                    cFRU.fru.chassis.chassisType = (byte) Byte.parseByte(this.parameters[1], 16);
                    cFRU.fru.isChassisExist = true; 
                }
                else if (field.contentEquals("CP")) {
                    // CP, CS, PM, PN and PV store only the first word, parameters[1], as bytes in
                    // the default charset; any later words are not stored.
                    cFRU.fru.chassis.partNumber = this.parameters[1].getBytes();
                    cFRU.fru.isChassisExist = true; 
                }
                else if (field.contentEquals("CS")) { 
                    cFRU.fru.chassis.serialNumber = this.parameters[1].getBytes();
                    cFRU.fru.isChassisExist = true; 
                }
                else if (field.contentEquals("PM")) { 
                    cFRU.fru.product.productManufacturerName = this.parameters[1].getBytes();
                    cFRU.fru.isProductExist = true; 
                }
                else if (field.contentEquals("PN")) {
                    cFRU.fru.product.productName = this.parameters[1].getBytes();
                    cFRU.fru.isProductExist = true; 
                }
                else if (field.contentEquals("PV")) { 
                    cFRU.fru.product.productVersion = this.parameters[1].getBytes();
                    cFRU.fru.isProductExist = true; 
                }

                
                // Only the FRU image is written for these codes.
                if (tool.writeChassisInfo(cFRU.fru.toRaw())) {
                    MOut.getForCommand(this).println("Done");
                    this.statusCode = 0;
                } else {
                    MOut.getForCommand(this).println("Failed");
                    this.statusCode = 0x95;

                }

                

            }
        }
        else {
            // Without the current FRU, nothing on the device is changed.
            MOut.getForCommand(this).println("Get chassis FRU fail");
            this.statusCode = 0x95;
        }
    }

    
  
    /**
     * Converts pairs of hex digits to bytes; for example, "1A2B" gives {0x1A, 0x2B}. The length is
     * halved with integer division, so a trailing odd digit is ignored, as in "1A2" giving {0x1A}.
     */
    public byte[] hexStringToByte(String hex) {
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (charToByte(achar[pos]) << 4 | charToByte(achar[pos + 1]));
        }
        return result;
    }

    /**
     * Maps a digit to its position in "0123456789ABCDEF", so 'C' becomes 12. Only uppercase digits
     * are found.
     */
    private byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Shows the syntax and field list when parameters are missing or the code is unknown.
     */
    public void printUsage() {
        MOut.getForCommand(this).println("Usage: midFRU write <field> <value>");
        MOut.getForCommand(this).println("");
        MOut.getForCommand(this).println("Available Fields for FRU:");
     
        MOut.getForCommand(this).println("  Chassis Info Fields:");
        MOut.getForCommand(this).println("    CT  :Chassis Type");
        MOut.getForCommand(this).println("    CP  :Chassis Part number");
        MOut.getForCommand(this).println("    CS  :Chassis Serial number");
      
        MOut.getForCommand(this).println("  Product Info Fields:");
        MOut.getForCommand(this).println("    PM  :Product Manufacturer ");
        MOut.getForCommand(this).println("    PN  :Product Name ");
        MOut.getForCommand(this).println("    PPM :Product Part/Model Number");
        MOut.getForCommand(this).println("    PV  :Product Version ");
        MOut.getForCommand(this).println("    PS  :Product Serial Number");
        MOut.getForCommand(this).println("    PAT :Asset Tag");
      
        MOut.getForCommand(this).println("    SGP :SGPIO");
        MOut.getForCommand(this).println("    ZON :Zoning mode");

    }

    /**
     * Printed after a rejected chassis type, to list the type codes with their names.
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

    /**
     * Printed when the SGP value is not a number or is not 0 or 1.
     */
    public void SGPIOUsage() {
        MOut.getForCommand(this).println("SGPIO mode");
        MOut.getForCommand(this).println("0: Disabled     1:Enabled");
    }

    /**
     * Printed when the ZON value is not a number or is outside 0 to 3.
     */
    public void ZoneUsage() {
        MOut.getForCommand(this).println("Zoning mode must be 0~3");
    }

}
