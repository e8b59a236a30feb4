/*
 * Shows or sets which firmware image a gigabit switch boots from, for the switch index found at
 * preParameters position 1. preValidate parses and range-checks that index and the optional image
 * number. runCommand then requires isMaster and a present switch before reading the image, or
 * before writing it and committing.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class GBBootCommand extends SuperBladeCommand
{
    /**
     * 0 until preValidate runs, which accepts only 1 to 4.
     */
    private byte	gbIndex	= 0;
    /**
     * 0 means no parameter, so runCommand only shows the current image; otherwise it holds 1 or 2,
     * which is written.
     */
    private byte	bootImage = 0;
    
    public GBBootCommand()
    {
    	super.setMasterCheckingRequired(true);
    }

    @Override
    public boolean preValidate()
    {
    	// A non-numeric index or image makes Byte.parseByte throw NumberFormatException instead of
    	// returning false.
    	gbIndex= (byte)Byte.parseByte((String) this.preParameters.get(1));
    	if(gbIndex<1 || gbIndex>4)
    	{
    		MOut.G(this).println("Gigabit switch Index out of range");
    		return false;
    	}
    	bootImage = 0;
    	if(this.parameters!=null)
    	{
    		bootImage = (byte)Byte.parseByte(this.parameters[0]);
        	if(bootImage<1 || bootImage>2)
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
		
		if(bootImage==0) // No parameter
		{
			showBootImage();
			return;
		}
		
		try
		{
			// The commit is sent even when the set call returns false. Both must succeed for Done,
			// and an IPMIException from either gives 149.
			boolean setStatus = ipmiCMMOEMCommand.setGBBootUpImage(gbIndex, bootImage);
			boolean commitStatus = ipmiCMMOEMCommand.setGBCommit(gbIndex);
			if(setStatus && commitStatus)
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
			MOut.G(this).println("set GB boot failed");
			this.statusCode = 149;
		}
	}

	

    private void showBootImage()
    {
        try
        {
            byte image =  ipmiCMMOEMCommand.getGBBootUpImage(gbIndex);
            switch(image)
            {
                case 0x01: MOut.G(this).println("Main image"); break;
                case 0x02: MOut.G(this).println("fallback image"); break;
                default: MOut.G(this).println("Unknown"); break;
            }
            this.statusCode = 0;
        }
        catch (IPMIException e)
        {
            MOut.G(this).println("Get GB Boot Image failed");
            this.statusCode = 149;
        }
    }
}
