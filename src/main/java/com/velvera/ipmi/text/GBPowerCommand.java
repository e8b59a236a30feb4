/*
 * Powers a gigabit switch on or off, or resets it, for the switch index at preParameters position
 * 1. preValidate checks the index and maps the first parameter to ON, OFF or RESET in subCommand.
 * runCommand parses the index again, requires isMaster and a present switch, then sends the
 * matching OEM call.
 */
package com.velvera.ipmi.text;

public class GBPowerCommand extends SuperBladeCommand
{
    /**
     * Internal codes for subCommand only; the power call itself gets 1 for on and 0 for off.
     */
    public static final int	ON	= 0;
    public static final int	OFF	= 1;
    public static final int	RESET	= 2;
    /**
     * Stays -1 until preValidate accepts a word. If runCommand runs with -1, no case matches and
     * statusCode is left unchanged.
     */
    private int	subCommand	= -1;
    
    public GBPowerCommand()
    {
    	super.setMasterCheckingRequired(true);
    }
	
    @Override
	public String[] getSubCommandsForTabCompletion() 
	{
		return new String[]{"on","off","reset"};
	}

	@Override
    public boolean preValidate()
    {
    	// The index is checked here but not stored, so runCommand parses it again.
    	byte gbIndex = (byte)Byte.parseByte((String) this.preParameters.get(1));
    	if(gbIndex<1 || gbIndex>4)
    	{
    		MOut.G(this).println("Gigabit switch Index out of range");
    		return false;
    	}
    	// Only the first parameter is matched, ignoring case. A missing or unknown word prints the
    	// available commands and fails validation.
    	if(this.parameters!=null)
    	{
    		if(this.parameters[0].equalsIgnoreCase("on"))
    		{
    			subCommand = ON;
    			return true;
    		}
    		if(this.parameters[0].equalsIgnoreCase("off"))
    		{
    			subCommand = OFF;
    			return true;
    		}
    		if(this.parameters[0].equalsIgnoreCase("reset"))
    		{
    			subCommand = RESET;
    			return true;
    		}
    	}
    	MOut.G(this).println("Available command: on,off,reset");
		return false;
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
		
		byte gbIndex = (byte)Byte.parseByte((String) this.preParameters.get(1));
		if (!isGigabitPresent(gbIndex))
        {
            MOut.G(this).println("Gigabit Switch " + gbIndex + " is not presented");
            this.statusCode = 151;
            return;
        }
	
		boolean cmdResult = false;
		// Each case prints Done with status 0 when the call returns true, and Failed with 149
		// otherwise.
		switch(subCommand)
		{
			case ON : 
                        cmdResult = ipmiCMMOEMCommand.enableGigabitSwitchPower(gbIndex,(byte)1);
                        if(cmdResult)
                        {
                            MOut.G(this).println("Done");
                            this.statusCode = 0;
                        }
                        else
                        {
                            MOut.G(this).println("Failed");
                            this.statusCode = 149;
                        }  
                        
                        break;
			case OFF : 
                        cmdResult = ipmiCMMOEMCommand.enableGigabitSwitchPower(gbIndex,(byte)0);
                        if(cmdResult)
                        {
                            MOut.G(this).println("Done");
                            this.statusCode = 0;
                        }
                        else
                        {
                            MOut.G(this).println("Failed");
                            this.statusCode = 149;
                        }
                        break;
			case RESET :
						cmdResult = ipmiCMMOEMCommand.resetGigabitSwitch(gbIndex);
						if(cmdResult)
						{
							MOut.G(this).println("Done");
							this.statusCode = 0;
						}
						else
						{
							MOut.G(this).println("Failed");
							this.statusCode = 149;
						}
                        break;
		}
	}
}
