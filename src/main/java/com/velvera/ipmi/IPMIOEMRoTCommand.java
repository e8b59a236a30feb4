package com.velvera.ipmi;

public class IPMIOEMRoTCommand extends IPMICommand
{
    public IPMIOEMRoTCommand(IPMIInterface interfac)
    {
        super(interfac);
    }
    
	//Get PFR Status Command
    public IPMIMessage getPFRStatusCommand(byte statusType)
    {
        IPMIMessage msg = new IPMIMessage();
        byte cmd = (byte)0x68, netfn = (byte)0xC0; // network function
        byte[] data = new byte[2];
        data[0] = (byte)0x26;
        data[1] = statusType;
        
        msg.setCommandAndData( netfn, cmd, data);
        return ipmiInterface.send(msg);
    }
    
	//Set PFR Action Command
    public IPMIMessage setPFRActionCommand(byte actionType, byte actionType2)
    {
        IPMIMessage msg = new IPMIMessage();
        byte cmd = (byte)0x68, netfn = (byte)0xC0; // network function
        byte[] data = new byte[3];
        data[0] = (byte)0x27;
        data[1] = actionType;
        data[2] = actionType2;
        
        msg.setCommandAndData( netfn, cmd, data);
        return ipmiInterface.send(msg);
    }
    
	//Get Provision Status Cmd CMD=0x68
    private IPMIMessage getProvisionStatusCommand()
    {
        return runProvisionCommand ((byte)0x00);
    }
	
	//Set Provision Start Cmd CMD=0x68
    private IPMIMessage setProvisionStartCommand()
    {
        return runProvisionCommand ((byte)0x01);
    }
	
	//Get Provision State Cmd CMD=0x68
    private IPMIMessage getProvisionStateCommand()
    {
        return runProvisionCommand ((byte)0x02);
    }
	
	//Get CPLD Version Cmd CMD=0x68
    private IPMIMessage getCPLDVersionCommand()
    {
        return runProvisionCommand ((byte)0x03);
    }
	
	//Get CPLD Key Status Cmd CMD=0x68
    private IPMIMessage getCPLDKeySignedStatusCommand()
    {
        return runProvisionCommand ((byte)0x0a);
    }
	
	//Set BMC backup image copy to staging image Cmd CMD=0x68
    private IPMIMessage setBMCBackupCopyCommand()
    {
        return runFlashCommand ((byte)0x20, (byte)0x00);
    }
	
		//Set BMC Golden image copy to staging image Cmd CMD=0x68
    private IPMIMessage setBMCGoldenCopyCommand()
    {
        return runFlashCommand ((byte)0x20, (byte)0x01);
    }
	
    //Set BIOS backup image copy to staging image Cmd CMD=0x68
    private IPMIMessage setBIOSBackupCopyCommand()
    {
        return runFlashCommand ((byte)0x20, (byte)0x02);
    }
	
	//Set BIOS Golden image copy to staging image Cmd CMD=0x68
    private IPMIMessage setBIOSGoldenCopyCommand()
    {
        return runFlashCommand ((byte)0x20, (byte)0x03);
    }
	
	//Set BMC backup image erase Cmd CMD=0x68
    private IPMIMessage setBMCBackupEraseCommand()
    {
        return runFlashCommand ((byte)0x21, (byte)0x00);
    }
		
    //Set BIOS backup image erase Cmd CMD=0x68
    private IPMIMessage setBIOSBackupEraseCommand()
    {
        return runFlashCommand ((byte)0x21, (byte)0x02);
    }
	
    //Set BMC staging image erase Cmd CMD=0x68
    private IPMIMessage setBMCStagingEraseCommand()
    {
        return runFlashCommand ((byte)0x21, (byte)0x04);
    }
	
		//Set BIOS staging image erase Cmd CMD=0x68
    private IPMIMessage setBIOSStagingEraseCommand()
    {
        return runFlashCommand ((byte)0x21, (byte)0x05);
    }
	
    private IPMIMessage runProvisionCommand (byte command)
    {
        IPMIMessage msg = new IPMIMessage();
        byte cmd = (byte)0x68, netfn = (byte)0xC0; // network function
        byte[] data = new byte[2];
        data[0] = (byte)0x28;
        data[1] = command;
        
        msg.setCommandAndData( netfn, cmd, data);
        return ipmiInterface.send(msg);
    }
	
    private IPMIMessage runFlashCommand (byte command1, byte command2)
    {
        IPMIMessage msg = new IPMIMessage();
        byte cmd = (byte)0x68, netfn = (byte)0xC0; // network function
        byte[] data = new byte[3];
        data[0] = (byte)0x28;
        data[1] = command1;
		data[2] = command2;
        
        msg.setCommandAndData( netfn, cmd, data);
        return ipmiInterface.send(msg);
    }
	
	
    private IPMIMessage runBIOSForceUpdateCommandMethod1 (boolean force)
    {
        IPMIMessage msg = new IPMIMessage();
        byte cmd = (byte)0x70, netfn = (byte)0xC0; // network function
        byte[] data = new byte[0];
        
        msg.setCommandAndData( netfn, cmd, data);
        return ipmiInterface.send(msg);
    }

    private IPMIMessage runBIOSForceUpdateCommandMethod2 (boolean force)
    {
        IPMIMessage msg = new IPMIMessage();
        byte cmd = (byte)0xA0, netfn = (byte)0xC0; // network function
        byte[] data = new byte[0];
        
        msg.setCommandAndData( netfn, cmd, data);
        return ipmiInterface.send(msg);
    }

	//Run PFR action Cmd CMD=0x68
    public boolean setPFRAction (byte actionType, byte actionType2) throws IPMIException
    {
        IPMIMessage retMsg = setPFRActionCommand (actionType, actionType2);

        if (retMsg == null)
            throw new IPMIException( "Call getMultiNodeStatusCommand failed");

        if (retMsg.completionCode != 0)
            return false;

        return true;
    }

	//Get PFR status Cmd CMD=0x68
    public String getPFRStatus(byte pfrStatusType) throws IPMIException
    {
        IPMIMessage retMsg = getPFRStatusCommand (pfrStatusType);

        if (retMsg == null)
            throw new IPMIException ( "Call getMultiNodeStatusCommand failed");

        if (retMsg.completionCode != 0)
            throw new IPMIException ( "Call getMultiNodeStatusCommand failed");

        String status;
        
        switch (retMsg.data[0])
        {
            case (byte)0x00:
                status = "Unknown";
                break;
            case (byte)0x10:
                status = "Offline with normal image";
                break;
            case (byte)0x11:
                status = "Offline with recovery image";
                break;
            case (byte)0x20:
                status = "Boot up with normal image";
                break;
            case (byte)0x21:
                status = "Boot up with recovery image";
                break;
            case (byte)0x30:
                status = "Image verification failed";
                break;
            case (byte)0x41:
                status = "Recovering with recovery image";
                break;
            case (byte)0x50:
                status = "Boot successfully with normal image";
                break;
            case (byte)0x51:
                status = "Boot successfully with recovery image";
                break;
            case (byte)0x60:
                status = "Normal flashing";
                break;
            case (byte)0x61:
                status = "Manual flashing with recovery image";
                break;
            default:
                status = "Unkown status";
                break;
        }
        return status;
    }

	//Get Provision Status Cmd CMD=0x68
    public int getProvisionStatus ()
    {
        IPMIMessage retMsg = getProvisionStatusCommand ();

        if (retMsg == null || retMsg.completionCode != 0)
            return -1;

        return retMsg.data[0];
    }

	//Get Provision State Cmd CMD=0x68
    public int getProvisionState()
    {
        IPMIMessage retMsg = getProvisionStateCommand ();

        if (retMsg == null)
            return -1;

        if (retMsg.completionCode != 0)
            return retMsg.completionCode;

        return retMsg.data[0];
    }

	//Run Provision Start Cmd CMD=0x68
    public boolean setProvisionStart()
    {
        IPMIMessage retMsg = setProvisionStartCommand ();
		
        if (retMsg == null || retMsg.completionCode != 0)
            return false;

        return true;
    }

	//Get CPLD Version Cmd CMD=0x68
    public byte[] getCPLDVersion()
    {
        IPMIMessage retMsg = getCPLDVersionCommand ();

        if (retMsg == null || retMsg.completionCode != 0)
            return null;

        return retMsg.data;
    }

    public boolean setBIOSForceUpdate(boolean force)
    {
        IPMIMessage retMsg = runBIOSForceUpdateCommandMethod1 (force);
        if (retMsg == null || retMsg.completionCode != 0)
        	retMsg = runBIOSForceUpdateCommandMethod2 (force);
        
        if (retMsg == null || retMsg.completionCode != 0)
            return false;

        return true;
    }
	
	//Get CPLD key status Cmd CMD=0x68
    public int getCPLDKeyStatus()
    {
        IPMIMessage retMsg = getCPLDKeySignedStatusCommand ();

        if (retMsg == null)
            return -1;

        if (retMsg.completionCode != 0)
            return retMsg.completionCode;

        return retMsg.data[0];
    }
	
	//Run Recovery BMC image Cmd CMD=0x68
    public boolean copyBMCBackupImage()
    {
        IPMIMessage retMsg = setBMCBackupCopyCommand();

        if (retMsg == null || retMsg.completionCode != 0)
            return false;

        return true;
    }
	
	//Run Recovery BMC Golden image Cmd CMD=0x68
    public boolean copyBMCGoldenImage()
    {
        IPMIMessage retMsg = setBMCGoldenCopyCommand();

        if (retMsg == null || retMsg.completionCode != 0)
            return false;

        return true;
    }
	
	//Run Recovery BIOS image Cmd CMD=0x68
    public boolean copyBIOSBackupImage()
    {
        IPMIMessage retMsg = setBIOSBackupCopyCommand();

        if (retMsg == null || retMsg.completionCode != 0)
            return false;

        return true;
    }

		//Run Recovery BIOS Golden image Cmd CMD=0x68
    public boolean copyBIOSGoldenImage()
    {
        IPMIMessage retMsg = setBIOSGoldenCopyCommand();

        if (retMsg == null || retMsg.completionCode != 0)
            return false;

        return true;
    }
	
	//Run Erase BMC backup image command CMD=0x68
    public boolean eraseBMCBackupImage()
    {
        IPMIMessage retMsg = setBMCBackupEraseCommand();

        if (retMsg == null || retMsg.completionCode != 0)
            return false;

        return true;
    }

		//Run Erase BIOS backup image command CMD=0x68
    public boolean eraseBIOSBackupImage()
    {
        IPMIMessage retMsg = setBIOSBackupEraseCommand();

        if (retMsg == null || retMsg.completionCode != 0)
            return false;

        return true;
    }

		//Run Erase BMC staging image command CMD=0x68
    public boolean eraseBMCStagingImage()
    {
        IPMIMessage retMsg = setBMCStagingEraseCommand();

        if (retMsg == null || retMsg.completionCode != 0)
            return false;

        return true;
    }

		//Run Erase BIOS staging image command CMD=0x68
    public boolean eraseBIOSStagingImage()
    {
        IPMIMessage retMsg = setBIOSStagingEraseCommand();

        if (retMsg == null || retMsg.completionCode != 0)
            return false;

        return true;
    }
	
    // Intentionally empty.
    public void API()
    {
    }
}
