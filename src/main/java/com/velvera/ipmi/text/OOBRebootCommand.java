/*
 * Reboots the managed system out of band over IPMI and follows its power state until it is back
 * on, treating status 1 as on and 0 as off. When status reads 1 it first asks for a soft shutdown
 * and waits up to 300 seconds. If status is then still not 0 it forces power down, and finally it
 * powers up and polls until status leaves 0. Any IPMIException becomes a ShellStatusException with
 * code 145, while timeouts set statusCode 149 and throw.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;

public class OOBRebootCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		// Both helpers are built on the same IPMI interface object taken from the CMM command, so
		// status queries and power actions go through it alike.
		IPMIBMCFileCommand fileCmd = new IPMIBMCFileCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
		IPMIChassisCommand chassisCmd = new IPMIChassisCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
		MOut.getForCommand(this).println("");
		MOut.getForCommand(this).println("====================================");
		MOut.getForCommand(this).println("Reboot & check system power status");
		MOut.getForCommand(this).println("====================================");
		
		try{
			if(fileCmd.getPowerStatus()==1){
				int wait = 0;
				chassisCmd.softShutdown();
				MOut.getForCommand(this).println("Going to shutdown the system softly");
				MOut.getForCommand(this).println("Wait 300 seconds for soft shutdown. If the system does not respond, it will be forced to restart automatically.");
				while(wait != 300){
					// Pre-increment with && means status is polled only once more than 10 seconds
					// have passed, which gives the soft shutdown time to start.
					if (++wait > 10 && fileCmd.getPowerStatus() == 0) {
						break;
					}
					// At 60, 120, 180 and 240 seconds the soft shutdown request is sent again; at
					// 300 nothing is sent and the loop ends after this pass.
					if (wait % 60 == 0) {
						if (wait != 300) {
							MOut.getForCommand(this).println();
							MOut.getForCommand(this).println("Going to shutdown the system softly");
							chassisCmd.softShutdown();
						}
					}else{
						MOut.getForCommand(this).print(".");
					}
					Thread.sleep(1000);
				}
				
				MOut.getForCommand(this).println("");
				
			}
			// Status is re-read after the soft phase: 0 means the system is already off, and
			// anything else leads to a forced power-down.
			if(fileCmd.getPowerStatus()==0){
				chassisCmd.powerUp();
				MOut.getForCommand(this).println("Going to power up the system");
			}else{
				int wait = 0 ;
				MOut.getForCommand(this).println("\nGoing to force shutdown the system");
				chassisCmd.powerDown();
				Thread.sleep(2000);
				MOut.getForCommand(this).print("Detecting system power status");
				// After the 2-second pause this allows about 10 one-second polls before failing
				// with 149.
				while(fileCmd.getPowerStatus()==1){
					if(wait < 10){
						Thread.sleep(1000);
						wait++;
					}else{
						statusCode = 149;
						throw new Exception("Can not shut down this system");
					}
				}
				MOut.getForCommand(this).println("\nSystem power status: off");
				Thread.sleep(2000);
				MOut.getForCommand(this).print("\nGoing to power up the system");
				chassisCmd.powerUp();;
			}
			
			MOut.getForCommand(this).println("");
			MOut.getForCommand(this).print("Detecting system power status");
			int wait = 0 ;
			while ((fileCmd.getPowerStatus() == 0)) {
				// Post-increment compares the old value, so the exception comes on the 121st pass,
				// about 120 seconds in; powerUp is resent when the new value reaches 30, 60, 90
				// and 120.
				if (wait++ == 120) {
					statusCode = 149;
					throw new Exception("Can not turn on this system\nDetect system power status timeout");
				}else if (wait % 30 == 0){
					chassisCmd.powerUp();
				}
				MOut.getForCommand(this).print(".");
				Thread.sleep(1000);
			}
			MOut.getForCommand(this).println("");
			MOut.getForCommand(this).println("System power status: on");
		}catch(IPMIException e) {
			throw new ShellStatusException("\nNetwork connect failed after retry connect\nCan't connect to " + this.config.getIp(), 145);
		}
		
		statusCode = 0;
	}

}
