/*
 * Reads the MCU ID through a Twin Pro OEM command and prints it as hex. Devices that fail the Twin
 * Pro support check, or whose config ID is 12, get status 153 and no read.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMITwinProCommand;

public class MCUIDCommand extends SuperBladeCommand
{    
    @Override
    public void runCommand() throws Exception
    {
        IPMITwinProCommand ipmiTwinPro = new IPMITwinProCommand(null);
        ipmiTwinPro.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
        
        /* Check support Twin Pro Command */
        try {
            // An unsupported result and an exception from the check both give status 153, with
            // different messages.
            if (!ipmiTwinPro.isSupportTwinProCommand()){
                this.statusCode = 153;
                MOut.getForCommand(this).println("Not supported device");
                return;
            }
        } catch (Exception e) {
            this.statusCode = 153;
            MOut.getForCommand(this).println("Cannot get MCU Info");
            return;
        }
        
        if(ipmiTwinPro.getConfigID() == 12){
            this.statusCode = 153;
            MOut.getForCommand(this).println("Not supported device");
            return;
        }
        
        // The same 0x01/0xFD request MCUUpdateCommand sends; there the first response byte selects
        // the update path.
        byte[] data = ipmiTwinPro.sendTwinPro80hCommand((byte)0x01, new byte[] {(byte)0xFD});
        
        // The whole response is printed as one trimmed hex string.
        String mcuID = ByteUtility.bytesToHex(data).trim();
        MOut.getForCommand(this).println("MCU ID : " + mcuID);
    }

}
