/*
 * Runs a UEFI bootable-image job on a managed host. It attaches an ISO file or a local drive as
 * virtual media, sets the next boot device and power-cycles the host, then polls a diagnostic
 * status and reports the outcome. preValidate checks only the parameter count and the mode word.
 * runCommand starts the diagnostic and mounts through dev2iso or dev1Drv; once the mount succeeds,
 * every later exit goes through unmountMedia. bootDevice starts from the mode default and may be
 * replaced by an optional numeric third parameter.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.DiagnosticCommand;
import com.velvera.ipmi.GlobalDefine.BootDevice;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

import java.io.File;

import tw.com.aten.vstorage.VirtualStorage;
import tw.com.aten.vstorage.VirtualStorageManager;

public class UEFIStartCommand extends SuperBladeCommand {
	private BootDevice bootDevice = BootDevice.UEFI_USB_KEY;
	
    @Override
	public boolean preValidate() {
		// Two or three values are accepted; the ISO path and drive index are checked later by the
		// mount helpers.
		if (parameters == null || (parameters.length != 2 && parameters.length != 3)) {
			printUsage();
			return false;
		}
        if ((parameters[0].equalsIgnoreCase("iso")) || (parameters[0].equalsIgnoreCase("drv"))) {
        	return true;
        }else{
        	printUsage();
        	return false;
        }
	}

	@Override
	public void runCommand() throws Exception {
		// When the product key check reports not activated, the run stops before any chassis or
		// diagnostic command is built.
		if (checkIfSWProductKeyNotActivated())
			return;
		
		IPMIChassisCommand cmdChassis = new IPMIChassisCommand(
				ipmiCMMOEMCommand.getIPMIInterface());
		DiagnosticCommand diagCmd = new DiagnosticCommand(ipmiCMMOEMCommand.getIPMIInterface());
		DiagnosticCommand.Diagnostic cmdDiagnostic;

        // Nothing is mounted yet at this point, so the unsupported case just sets 153 and returns.
        if (!diagCmd.isDiagnosticSupported()) {
			MOut.getForCommand(this).println("this device does not support uefi start");
			statusCode = 153;
            return;
        }
        
        // This first read is replaced inside the polling loop before any of its fields are used.
        cmdDiagnostic = diagCmd.fromRaw(diagCmd.getDiagnosticRaw());
        diagCmd.beginDiagnostic();
        
        if(parameters[0].equalsIgnoreCase("iso")){
        	bootDevice = BootDevice.UEFI_USB_CDDVD;
        	// On a mount failure the run ends with status 0 and leaves boot settings and power
        	// untouched; the helpers print a reason except when no virtual storage is found.
        	if(!dev2iso(parameters[1])){
        		statusCode = 0;
        		return;
        	}
        }else if(parameters[0].equalsIgnoreCase("drv")){
        	bootDevice = BootDevice.UEFI_USB_KEY;
        	if(!dev1Drv(parameters[1])){
        		statusCode = 0;
        		return;
        	}
        }
        
        //Optional parameter to specify the boot device.
        if(parameters.length == 3){
        	if(parameters[2].equalsIgnoreCase("1")){
        		bootDevice = BootDevice.PXE;
        	}else if (parameters[2].equalsIgnoreCase("2")) {
        		bootDevice = BootDevice.HD_DEFAULT;
        	}else if (parameters[2].equalsIgnoreCase("3")) {
        		bootDevice = BootDevice.CD_DVD;
        	}else if (parameters[2].equalsIgnoreCase("4")) {
        		bootDevice = BootDevice.BIOS;
        	}else if (parameters[2].equalsIgnoreCase("5")) {
        		bootDevice = BootDevice.USB_KEY;
        	}else if (parameters[2].equalsIgnoreCase("6")) {
        		bootDevice = BootDevice.USB_HDD;
        	}else if (parameters[2].equalsIgnoreCase("7")) {
        		bootDevice = BootDevice.USB_FLOPPY;
        	}else if (parameters[2].equalsIgnoreCase("8")) {
        		bootDevice = BootDevice.USB_CD_DVD;
        	}else if (parameters[2].equalsIgnoreCase("9")) {
        		bootDevice = BootDevice.UEFI_HD;
        	}else if (parameters[2].equalsIgnoreCase("10")) {
        		bootDevice = BootDevice.UEFI_CD_DVD;
        	}else if (parameters[2].equalsIgnoreCase("11")) {
        		bootDevice = BootDevice.UEFI_USB_KEY;
        	}else if (parameters[2].equalsIgnoreCase("12")) {
        		bootDevice = BootDevice.UEFI_USB_HDD;
        	}else if (parameters[2].equalsIgnoreCase("13")) {
        		bootDevice = BootDevice.UEFI_USB_CDDVD;
        	}
        	
        }
        
        // A failed boot-device set is recorded but the run continues; the flag is checked again at
        // the end so the final status stays 149.
        boolean bootDeviceFailed = !cmdChassis.setBootDeviceOption(bootDevice);
        if(bootDeviceFailed) {
    		MOut.getForCommand(this).println("Set boot device failed");
    		statusCode = 149;
        }
        
        // From here on, each failure unmounts the media before returning, so the image or drive is
        // not left attached.
        if(!cmdChassis.keepBootFlagValidBit()) {
        	MOut.getForCommand(this).println("Can't keep boot flag valid bit");
        	statusCode = 149;
        	unmountMedia();
        	return;
        }
        MOut.getForCommand(this).println("Set boot device done");
        if(cmdChassis.powerDown()) {
        	MOut.getForCommand(this).println("Powering off system for uefi bootable image initialization");
        }else{
        	MOut.getForCommand(this).println("Power off System Failed");
        	statusCode = 149;
        	unmountMedia();
        	return;
        }
        
        // A fixed ten-second pause separates power-off from power-on, and another follows power-on
        // before polling starts.
        Thread.sleep(10000);
        
        if(cmdChassis.powerUp()) {
        	MOut.getForCommand(this).println("Starting power up System");
        }else{
        	MOut.getForCommand(this).println("Power up System Failed");
        	statusCode = 149;
        	unmountMedia();
        	return;
        }
        
        Thread.sleep(10000);
        
        String lastAction = "";
        
        // Poll the diagnostic state until it leaves the running state (0)
        do {
        	// Each pass reads fresh state, prints the action only when it differs from the last
        	// one (ignoring case), and waits ten seconds. There is no pass limit, so the loop ends
        	// only when currentCase becomes nonzero.
        	cmdDiagnostic = diagCmd.fromRaw(diagCmd.getDiagnosticRaw());        	
            if (!cmdDiagnostic.getAction().equalsIgnoreCase(lastAction)) {
            	lastAction = cmdDiagnostic.getAction();
            	System.out.println("Action: " + lastAction);
            }
            Thread.sleep(10000);
        } while (cmdDiagnostic.currentCase == 0);
        
        unmountMedia();
        
        // A value of -91 prints a hint to check the result through ikvm, 1 reports success, and
        // any other nonzero value reports failure.
        if (cmdDiagnostic.currentCase == -91) {
        	MOut.getForCommand(this).println("Please use ikvm to check to update result.");
        } else if (cmdDiagnostic.currentCase == 1) {
        	MOut.getForCommand(this).println("UEFI bootable image process success");
        } else {
        	MOut.getForCommand(this).println("UEFI bootable image process fail");
        }

		// The diagnostic outcome does not affect the status: it is 0 unless setting the boot
		// device failed.
		statusCode = bootDeviceFailed ? 149 : 0;
		return;
	}
	
	/**
	 * The index is parsed and validated only to print the drive name, since vs.dev1Unmount takes
	 * no index. A bad number prints the parse message and leaves statusCode unchanged.
	 */
	public void dev1Unmount(String index){
		VirtualStorage vs = VirtualStorageManager.getInstance().getVirtualStorage(config);
        if(vs == null) {
    		statusCode = 149;
        	return;
        }

        int driveIndex;

        try {
            driveIndex = Integer.parseInt(index);
        } catch ( NumberFormatException e ) {
        	MOut.getForCommand(this).println(e.getMessage());
        	return;
        }
        
        if(!vs.checkIsDev1IndexValid(driveIndex)){
        	MOut.getForCommand(this).print("Index invalid");
        	return;
        }
        
        MOut.getForCommand(this).println("unmount " + vs.getDev1Array()[driveIndex]);
        vs.dev1Unmount();      
        return;
	}
	
	public void dev2Unmount(String ISOPath){
		VirtualStorage vs = VirtualStorageManager.getInstance().getVirtualStorage(config);
        if(vs == null) {
    		statusCode = 149;
        	return;
        }
		
		File file = new File(ISOPath);
		// If the ISO path no longer exists on disk, the unmount is skipped without a message.
		if(!file.exists()){
			return;
		}
			
		MOut.getForCommand(this).println("unmount " + ISOPath);
		vs.dev2Unmount();
        return;
	}
	
	public boolean dev2iso(String ISOPath){
		VirtualStorage vs = VirtualStorageManager.getInstance().getVirtualStorage(config);
        if(vs == null){
    		statusCode = 149;
        	return false;
        }
        File file = new File(ISOPath);
        if(!file.exists()){
        	MOut.getForCommand(this).println(ISOPath + " does not exist");
        	return false;
        }

        // A nonzero mount index means device 2 is already in use, so nothing is mounted.
        if(vs.getDev2MountIndex()!=0){
        	MOut.getForCommand(this).print("Device 2 is mounted already");
        	return false;
        }
        
        MOut.getForCommand(this).println("Mounting ISO file: " + ISOPath);
        // True is returned once the mount call is made; its outcome is shown only through
        // vs.lastMessage().
        vs.dev2ISOMount(ISOPath);
        MOut.getForCommand(this).print(vs.lastMessage());
        
        return true;
	}
	
	public boolean dev1Drv(String index){
        
		VirtualStorage vs = VirtualStorageManager.getInstance().getVirtualStorage(config);
        if(vs == null) {
    		statusCode = 149;
        	return false;
        }

        int driveIndex;

        try {
            driveIndex = Integer.parseInt(index);
        } catch ( NumberFormatException e ) {
        	MOut.getForCommand(this).println(e.getMessage());
        	return false;
        }
        
        // Validating first means an out-of-range index is reported instead of being used to read
        // getDev1Array.
        if(!vs.checkIsDev1IndexValid(driveIndex)){
        	MOut.getForCommand(this).print("Index invalid");
        	return false;
        }
        
        if(vs.getDev1MountIndex()!=0){
        	MOut.getForCommand(this).print("Device 1 is mounted already");
        	return false;
        }
        
        MOut.getForCommand(this).println("Mounting " + vs.getDev1Array()[driveIndex]);
        
        vs.dev1Mount(driveIndex);
        MOut.getForCommand(this).print(vs.lastMessage());
        return true;
	}
	
	private void unmountMedia(){
		// Any mode other than iso goes to the drive path, relying on preValidate to allow only iso
		// and drv.
		if(parameters[0].equalsIgnoreCase("iso")){
			dev2Unmount(parameters[1]);
		}else{
			dev1Unmount(parameters[1]);
		}
	}
	
	public void printUsage(){
		MOut.getForCommand(this).println("uefi start iso <iso file>");
		MOut.getForCommand(this).println("uefi start drv <index> ");
	}
	
	@Deprecated
	public byte checkProductVer() throws Exception{
		IPMISDRCommand cmdSDR = new IPMISDRCommand(
				ipmiCMMOEMCommand.getIPMIInterface());
		SDRRecordC0h_NMOEMSDR nmSDR = cmdSDR.getNMSDR();
        if (nmSDR != null && nmSDR.isNMOEMSDR()) {
        	IPMINM20Command cmdIPMINM = null;
        	if (nmSDR.isIPMB()) {
        		IPMB ipmb = new IPMB(ipmiCMMOEMCommand.getIPMIInterface());
        		ipmb.setAddress((byte) nmSDR.getSlaveAddress());
        		ipmb.setChannel((byte) nmSDR.getChannel());
        		ipmb.setIpmbType((byte) 0);
        		cmdIPMINM = new IPMINM20Command(ipmb);
        	} else {
        		cmdIPMINM = new IPMINM20Command(ipmiCMMOEMCommand.getIPMIInterface());
        	}
        	
        	return cmdIPMINM.getDeviceID().raw[9];
        	
        	
        }else{
        	MOut.getForCommand(this).println("This device does not support Node Manager");
        	return -1;
        }
	}
	
	
}
