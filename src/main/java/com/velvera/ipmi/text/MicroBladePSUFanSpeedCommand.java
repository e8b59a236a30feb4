/*
 * Reads or sets the fan speed. The user sees levels 1-10, while the device uses 0-9. For example,
 * typing 3 sends setFanSpeed(2), and a device value of 2 prints as level 3. With more than one
 * argument it shows the current level and the allowed range, still ending with statusCode 0.
 */
package com.velvera.ipmi.text;

/**
 * Gets or sets the PSU fan speed level (1 ~ 10).
 *
 */
public class MicroBladePSUFanSpeedCommand extends MicroBladeCommand {
	int index;

	public boolean preValidate() {
		if(parameters != null && parameters.length == 1)
	    {
			try {
				index = Integer.parseInt(parameters[0]);
				// The range check happens before the shift to the device's 0-based scale. So the
				// device only ever receives 0-9.
				if( index <1 || index > 10)
				{
					MOut.getForCommand(this).println("Speed level is within 1 ~ 10");
					return false;
				}
			} catch (Exception e) {
				MOut.getForCommand(this).println("Speed level is within 1 ~ 10");
				return false;
			}
	    }
		return true;
	}

	public void runCommand() throws Exception 
	{
		if(getParameters() == null)
		{
			int speed = ipmiMicroBladeOEMCommand.getFanSpeed() + 1;
			MOut.getForCommand(this).println("Current Fan Speed Level: " + speed);
		}
		else if( getParameters().length == 1 )
		{
			ipmiMicroBladeOEMCommand.setFanSpeed(index-1);
			MOut.getForCommand(this).println("Done");
		}
		else
		{
			int speed = ipmiMicroBladeOEMCommand.getFanSpeed() + 1;
			MOut.getForCommand(this).println("Current Fan Speed Level: " + speed);
			MOut.getForCommand(this).print("Speed level is within 1 ~ 10");
		}
		statusCode = 0;
	}
}
