/*
 * Sends a DCMI activate-power-limit request carrying the activation value given to the
 * constructor. On success it prints "Done" with status 0; any exception prints its message without
 * a newline and sets status 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.nm.dcmi.ActivatePowerLimit;

public class NM20DCMIActivatePowerLimit extends NM20AbstractCommand{
    private int activation;

    public NM20DCMIActivatePowerLimit(int activation) {
        this.activation = activation;
    }

    
    @Override
    public void runNM20Command() throws Exception {
        try{
        IPMIDCMICommand dcmi = new IPMIDCMICommand(ipmiInterfaceForNM);
        new ActivatePowerLimit(dcmi, activation).execute();
        MOut.getForCommand(this).println("Done");
        this.statusCode = 0;
        }catch(Exception e){
            MOut.getForCommand(this).print(e.getMessage());
            this.statusCode=148;
        }
    }
    
}
