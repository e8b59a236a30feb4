/*
 * Prints the midplane chassis FRU contents, with the SGPIO and zoning settings from the separate
 * system info structure, as one labelled list. runCommand builds a MidplaneFRUCommand on the CMM
 * command's IPMI interface and decodes the system info structure. It then reads the chassis FRU,
 * and prints only when that FRU read returns an object. A successful read sets statusCode to 0,
 * and a missing FRU sets 0x95.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.MidplaneFRUCommand;
import com.velvera.ipmi.MidplaneSystemInfo;

public class MidplaneFRUListCommand extends SuperBladeCommand {

    @Override
    public void runCommand() throws Exception {

        MidplaneFRUCommand tool = new MidplaneFRUCommand(null);
        // The tool is created with null and then given the live interface, and every read below
        // goes through that interface.
        tool.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
        
        MidplaneSystemInfo systemInfo = new MidplaneSystemInfo();
        // The system info is decoded before the FRU read so that its SGPIO and zoning values can
        // be printed in the middle of the FRU lines.
        systemInfo.fromRaw(tool.getSystemInfoStructure());
        
     
        FRUInfo cFRU = tool.getChassisFRU();
        if (cFRU != null) {
            MOut.getForCommand(this).println("");
           
            // Each FRU field is a byte array, turned into text with the platform default charset.
            MOut.getForCommand(this).println("Product Manufacturer (PM) = " + new String(cFRU.fru.product.productManufacturerName));
            MOut.getForCommand(this).println("Product Name (PN) = " + new String(cFRU.fru.product.productName));
            MOut.getForCommand(this).println("Product Part/Model Number (PPM) = " + new String(cFRU.fru.product.productPartModelNumber));
            MOut.getForCommand(this).println("Product Version (PV) = " + new String(cFRU.fru.product.productVersion));
            MOut.getForCommand(this).println("Product Serial Number (PS) = " + new String(cFRU.fru.product.productSerialNumber));
            MOut.getForCommand(this).println("Product Asset Tag (PAT) = " + new String(cFRU.fru.product.assetTag));
    
            MOut.getForCommand(this).println( "SGPIO  = " + systemInfo.getSGPIOMode());
            MOut.getForCommand(this).println( "Zoning mode = " + systemInfo.getZoneConfig());
            
            // Shows the decoded chassis type name, followed by the raw type byte from
            // ByteUtility.byteToHex with an h suffix.
            MOut.getForCommand(this).println("Chassis Type (CT) = " + cFRU.fru.chassis.getChassisTypeDesc() + " (" + ByteUtility.byteToHex(cFRU.fru.chassis.chassisType) + "h)");
            MOut.getForCommand(this).println("Chassis Part Number (CP) = " + new String(cFRU.fru.chassis.partNumber));
            MOut.getForCommand(this).println("Chassis Serial Number (CS) = " + new String(cFRU.fru.chassis.serialNumber));
         
      
            this.statusCode = 0;

        }
        else {
            MOut.getForCommand(this).println("Get chassis FRU fail");
            // The same 0x95 status marks a failed device read or write across these midplane
            // commands.
            this.statusCode = 0x95;
        }
        
        
        
    }


    
}
