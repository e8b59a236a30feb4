/*
 * Asks the BMC for its DCMI capability information and prints it as readable text with status 0;
 * any exception prints its message and sets status 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.nm.dcmi.EnhancedPowerStatAttr;
import com.velvera.ipmi.nm.dcmi.GetDCMICapabilityInfo;

public class NM20DCMIGetCapabilityInfo extends NM20AbstractCommand{

    @Override
    public void runNM20Command() throws Exception {
        try{
        IPMIDCMICommand dcmi = new IPMIDCMICommand(ipmiInterfaceForNM);
        EnhancedPowerStatAttr attr = new GetDCMICapabilityInfo(dcmi).execute();
        MOut.getForCommand(this).println(attr.toReadableString());
        this.statusCode = 0;
        }catch(Exception e){
            MOut.getForCommand(this).println(e.getMessage());
            this.statusCode=148;
        }
    }
    
}
