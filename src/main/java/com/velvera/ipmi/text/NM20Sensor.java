/*
 * Reads sensors through a GetSensor helper that combines the NM command object with an SDR command
 * built on ipmiInterfaceForNM. Any exception is printed and sets status 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.nm.sensor.GetSensor;

public class NM20Sensor extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {
		
		try {
			IPMISDRCommand sdrCommand = new IPMISDRCommand(
					ipmiInterfaceForNM);
			GetSensor getSensor = new GetSensor(ipmiNM20Command, sdrCommand);
			getSensor.execute();
			statusCode = 0;
		} catch (Exception e) {
			MOut.G(this).print(e.getMessage());
			statusCode = 148;
		}
	}

}
