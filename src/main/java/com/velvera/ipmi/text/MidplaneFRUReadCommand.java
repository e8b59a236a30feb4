/*
 * Reads one field chosen on the command line, from the midplane FRU or from the system info
 * structure, and prints it. preValidate must run first: it stores the upper-cased field code that
 * runCommand later dispatches on, and it rejects unknown codes with the usage text. runCommand
 * reads only the source that holds the requested field. That is the system info structure for SGP
 * and ZON, and the chassis FRU for the other nine codes. It sets statusCode to 0 on a successful
 * read, or to 0x95 when that read returns null.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.MidplaneFRUCommand;
import com.velvera.ipmi.MidplaneSystemInfo;

public class MidplaneFRUReadCommand extends SuperBladeCommand {

    /**
     * Upper-cased field code set by preValidate. runCommand reads it without checking it again, so
     * runCommand must not run before a successful preValidate.
     */
    String field ;
    
    @Override
    public boolean preValidate() {
        // With no parameters, no field was given, so only the usage is shown and the command is
        // refused.
        if (this.parameters == null) {
            this.printUsage();
            return false;
        }

        // Upper-casing makes the code case-insensitive; for example, "ppm" is stored as "PPM".
        field = this.parameters[0].toUpperCase();
        // Eleven codes are accepted. Anything else prints an error and the usage and returns
        // false, so runCommand never sees an unknown code.
        if (!(field.equals("CT") || field.equals("CP") || field.equals("CS") || field.equals("SGP") || field.equals("PPM") || field.equals("ZON") || field.equals("PS") || field.equals("PAT") || field.equals("PM") || field.equals("PN")
                 || field.equals("PV"))) {
            MOut.getForCommand(this).println("Invalid field.");
            MOut.getForCommand(this).println("");
            this.printUsage();        
            return false;
        }
        
        return true;
    }
    
    @Override
    public void runCommand() throws Exception {
        
        MidplaneFRUCommand tool = new MidplaneFRUCommand(null);
        tool.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
        
         // SGP and ZON live in the system info structure rather than the FRU, so only that
         // structure is fetched for them.
         if (field.equals("SGP") || field.equals("ZON"))
        {
             MidplaneSystemInfo systemInfo = new MidplaneSystemInfo();
             byte[] buffer = tool.getSystemInfoStructure();
              // A null buffer means the structure could not be read, and the failure message and
              // status 0x95 replace any output.
              if (buffer != null) {
                  systemInfo.fromRaw(buffer);
                  if (field.equals("SGP"))
                      MOut.getForCommand(this).println( "SGPIO  = " + systemInfo.getSGPIOMode());
                  else if (field.equals("ZON")) 
                      MOut.getForCommand(this).println( "Zoning mode = " + systemInfo.getZoneConfig());
                
                
                  this.statusCode = 0;
            }
              else {
                  MOut.getForCommand(this).println("Get system info structure fail");
                  this.statusCode = 0x95;
  
            }

        }
        else
        {
            // Every other code is read from the chassis FRU, fetched once here.
            FRUInfo cFRU = tool.getChassisFRU();
            
            if (cFRU != null) {
                // Because preValidate limited the code, exactly one of these branches prints. With
                // cFRU present the status is 0 whichever branch runs.
                if (field.equals("PM")) 
                    MOut.getForCommand(this).println("Product Manufacturer (PM) = " + new String(cFRU.fru.product.productManufacturerName));
                else if (field.equals("PN")) 
                    MOut.getForCommand(this).println("Product Name (PN) = " + new String(cFRU.fru.product.productName));
                else if (field.equals("PPM")) 
                    MOut.getForCommand(this).println("Product Part/Model Number (PPM) = " + new String(cFRU.fru.product.productPartModelNumber));
                else if (field.equals("PV")) 
                    MOut.getForCommand(this).println("Product Version (PV) = " + new String(cFRU.fru.product.productVersion));
                else if (field.equals("PS")) 
                    MOut.getForCommand(this).println("Product Serial Number (PS) = " + new String(cFRU.fru.product.productSerialNumber));
                else if (field.equals("PAT")) 
                    MOut.getForCommand(this).println("Product Asset Tag (PAT) = " + new String(cFRU.fru.product.assetTag));
            
                else if (field.equals("CT")) 
                    MOut.getForCommand(this).println("Chassis Type (CT) = " + cFRU.fru.chassis.getChassisTypeDesc() + " (" + ByteUtility.byteToHex(cFRU.fru.chassis.chassisType) + "h)");
                else if (field.equals("CP")) 
                    MOut.getForCommand(this).println("Chassis Part Number (CP) = " + new String(cFRU.fru.chassis.partNumber));
                else if (field.equals("CS")) 
                    MOut.getForCommand(this).println("Chassis Serial Number (CS) = " + new String(cFRU.fru.chassis.serialNumber) );
                 
              
                this.statusCode = 0;
    
            }
            else {
                MOut.getForCommand(this).println("Get chassis FRU fail");
                this.statusCode = 0x95;
            }
        }
    }

    /**
     * Lists the command syntax and every code preValidate accepts. It is shown when parameters are
     * missing or the code is unknown.
     */
    public void printUsage() {
        MOut.getForCommand(this).println("Usage: midFRU read <field>");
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

    

}
