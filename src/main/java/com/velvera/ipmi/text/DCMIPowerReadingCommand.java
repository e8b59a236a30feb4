/*
 * Prints the DCMI power reading and retries failed requests. statusCode ends as done, not
 * supported, or failed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIDCMICommand;

public class DCMIPowerReadingCommand extends SuperBladeCommand{

	public void runCommand() throws Exception {
        IPMIDCMICommand idc = new IPMIDCMICommand(null);
        idc.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        IPMIDCMICommand.DCMIPowerReading result = null;
    	int t = 0;
    	// t counts failed attempts, and up to five are allowed, each followed by a 1000 ms pause.
    	// A success or the 0xC1 completion-code message ends the loop at the break. t reaches 5
    	// only when every counted attempt has failed.
    	while (t < 5) {
    		try {
    			result = idc.getPowerStatus();
    			MOut.getForCommand(this).println(result.toFormatedString());   
    			statusCode = STATUS_DONE;  
    		} catch (Exception e) {
    			if(e.getMessage().equals(GlobalDefine.getCompletionCodeString((byte)0xC1))){
    				MOut.getForCommand(this).println("DCMI power reading is not supported.");
    				statusCode = STATUS_EXECUTE_NOT_SUPPORTED_DEVICE;    
    			} else {
    				// a completion code of 0 retries without counting the attempt
    				if(!e.getMessage().equals(GlobalDefine.getCompletionCodeString((byte)0))) {
    					t++;
    					Thread.sleep(1000);
    				}
    				continue;
    			}
    		}
    		break;
    	}
    	if(t == 5){
    		MOut.getForCommand(this).println("Get DCMI power reading failed.");
    		statusCode = STATUS_EXECUTE_FAILED;   
    	}
	}
}
