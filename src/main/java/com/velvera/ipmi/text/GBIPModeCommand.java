/*
 * Shows or sets whether a gigabit switch uses a static IP or DHCP, for the switch index at
 * preParameters position 1. preValidate parses and range-checks that index and the optional mode.
 * runCommand then requires isMaster and a present switch before reading the mode, or before
 * writing it and committing.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class GBIPModeCommand extends SuperBladeCommand
{
    private byte	gbIndex	= 0;
    /**
     * 0 means no parameter and only shows the mode; 1 and 2 are the values showIPMode prints as
     * Static IP and DHCP.
     */
    private byte	ipMode = 0;
    
    public GBIPModeCommand()
    {
    	super.setMasterCheckingRequired(true);
    }

    @Override
    public boolean preValidate()
    {
    	// A non-numeric index or mode makes Byte.parseByte throw NumberFormatException instead of
    	// returning false.
    	gbIndex= (byte)Byte.parseByte((String) this.preParameters.get(1));
    	if(gbIndex<1 || gbIndex>4)
    	{
    		MOut.G(this).println("Gigabit switch Index out of range");
    		return false;
    	}
    	
    	ipMode = 0;
    	if(this.parameters!=null)
    	{
    		ipMode = (byte)Byte.parseByte(this.parameters[0]);
        	if(ipMode<1 || ipMode>2)
        	{
        		MOut.G(this).println("Parameter invalid");
        		return false;
        	}
    	}
    	return true;
    }  
    
    @Override
	public void runCommand() throws Exception 
    {
		if(!isMaster)
		{
			printSlaveCMMUnavailableMessage();
			this.statusCode = 150;
			return;
		}
		
        if(!isGigabitPresent(gbIndex))
        {
            MOut.G(this).println("Gigabit Switch "+gbIndex +" is not presented");
            this.statusCode = 151;
            return;
        }
		
		if(ipMode==0) // No parameter
		{
			showIPMode();
			return;
		}
		
		// If ipMode is not 0, try to set gigabit switch ip mode
		try
		{
			boolean setStatus = ipmiCMMOEMCommand.setGBIPMode(gbIndex, ipMode);
			boolean commitStatus = ipmiCMMOEMCommand.setGBCommit(gbIndex);
			// Both calls have already run, so the non-short-circuit & only combines their results.
			// Both must be true for Done, and an IPMIException from either gives 149.
			if(setStatus & commitStatus)
			{
				MOut.G(this).println("Done");
				this.statusCode = 0;
			}
			else
			{
				MOut.G(this).println("Failed");
				this.statusCode = 149;
			}
		}
		catch (IPMIException e)
		{
			MOut.G(this).println("Set GB IP Mode failed");
			this.statusCode = 149;
		}
	}

	

    private void showIPMode()
    {
        try
        {
            byte mode =  ipmiCMMOEMCommand.getGBIPMode(gbIndex);
            switch(mode)
            {
                case 1: MOut.G(this).println("Static IP"); break;
                case 2: MOut.G(this).println("DHCP"); break;
                default: MOut.G(this).println("Unknown IP Mode"); break;
            }
            this.statusCode = 0;
        }
        catch (IPMIException e)
        {
            MOut.G(this).println(e.getMessage());
            this.statusCode = 149;
        }
    }
}
