/*
 * Updates an MCU that the BMC flashes from an uploaded file. update() gets a per-MCU-ID strategy
 * from MCUFactory and runs its file-format, prerequisite and node-shutdown checks; the last one is
 * skipped when setPassChecking(true) was called. It then uploads the file named by
 * mcuFirmwareName, polls an OEM status command to learn the MCU type, and polls an update
 * percentage until it reaches 100, fails or times out. The checks run on the mcuFirmware bytes, so
 * callers set both the bytes and the name. Every failure returns false; exceptions are printed and
 * also give false.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

public class IPMITwinProNXMCUUpdater extends IPMICommand {

	byte[] mcuFirmware;
	String mcuFirmwareName;
	boolean isPassChecking = false;
	MOut mout = MOut.G();
	IPMITwinProCommand ipmiTwinProComm;
	
	public IPMITwinProNXMCUUpdater(IPMIInterface iferm) {
		super(iferm);
		ipmiTwinProComm = new IPMITwinProCommand(iferm);
	}
	
	public void setMOut(MOut mout) {
		this.mout = mout;
	}

	@Override
	public void setIPMIInterface(IPMIInterface ipmii) {
		ipmiInterface = ipmii;
		ipmiTwinProComm.setIPMIInterface(ipmiInterface);
	}

	public void setMCUFirmwareName(String name) {
		this.mcuFirmwareName = name;
	}

	public void setMCUFirmware(byte[] data) {
		this.mcuFirmware = data;
	}

	public void setPassChecking(boolean flag) {
		this.isPassChecking = flag;
	}

	public boolean update(byte mcuID) {
		MCUUpdateInterface mcuUpdateInt = new MCUFactory().createInstanceByMCUID(mcuID);
		mcuUpdateInt.setIpmiTwinProComm(ipmiTwinProComm);
		mcuUpdateInt.setMCUFirmware(mcuFirmware);
		mcuUpdateInt.setMout(mout);
		
		try {
			if(!mcuUpdateInt.verifyFileFormat())
				return false;
			if(!mcuUpdateInt.validatePrerequisites())
				return false;
			// Short-circuits: when isPassChecking is true, isNodesShutdown() is never called.
			if(!(isPassChecking || mcuUpdateInt.isNodesShutdown()))
				return false;

			mout.println("================");
			mout.println(" Uploading file");
			mout.println("================");
			IPMICMMOEMCommand cmd = new IPMICMMOEMCommand(getIPMIInterface());
			IPMIBMCFileCommand cmm = new IPMIBMCFileCommand(cmd.getIPMIInterface());
			// The upload sends the named file, not the mcuFirmware bytes that were checked above.
			cmm.generalFileUpload((byte) 0xE, mcuFirmwareName, false);

			// Check MCU type
			IPMIMessage statusRsp = new IPMIMessage();
			mout.println();
			mout.println("===============");
			mout.println(" Updating file");
			mout.println("===============");
			// Up to ten status polls, 1 s apart. A nonzero completion code fails at once, one of
			// four known first bytes sets the MCU type, and an unknown value on the tenth poll
			// gives up without a final sleep.
			for (int i = 0; i < 10; i++) {
				statusRsp = measureMCUUpdateStatus();
				if (statusRsp.completionCode != 0) {
					mout.println("MCU update status: "+ByteUtility.byteToHex(statusRsp.completionCode));
					return false;
				} else if (statusRsp.data[0] == 0x20 || statusRsp.data[0] == 0x04 ||
						statusRsp.data[0] == 0x40 || statusRsp.data[0] == (byte) 0x80){
					//Configure MCUType
					mcuUpdateInt.setMcuType(MCUType.getMCUNameBytValue(statusRsp.data[0]));
					break;
				} else if (i == 9) {
					mout.println("Fail to update MCU.");
					return false;
			    } 
				Thread.sleep(1000);
			}
			
			int iPercent = 0;
			boolean iStarensignDisplayed = false;
			// Update
			mout.print("Progress:|");
			// timeOutSec grows only on successful polls, each followed by 500 ms, so 601 polls
			// (about 300 s) run before the timeout message.
			for (int timeOutSec = 0; timeOutSec <= 600; ) {
				IPMIMessage infoRsp = getMCUUpdatePercentage();
				if (infoRsp.completionCode == 0) {
					// Print ">" while update process.
					byte newPro = infoRsp.data[0];
					// One step per 3 percent, with the first step not printed, e.g. a first
					// reading of 30 moves iPercent to 10 but prints 9 markers.
					while (iPercent < newPro/3) {
						if(iStarensignDisplayed)
							mout.print(">");
						iPercent++;
						iStarensignDisplayed = true;
					}

					if (infoRsp.data[0] >= 100) {
						mout.println("| 100%");
						mout.println("Update complete.");
						mout.println(mcuUpdateInt.notifiyMessage(mcuUpdateInt.getMcuType()));
						return true;
					}

					timeOutSec++;
					Thread.sleep(500);
				} else { // Abort if MCU update fail.
					mout.println();
					byte code = infoRsp.completionCode;
					// Codes not listed print only the generic "Update fail." line.
					switch (code) {
						case (byte) 0xFF:
							mout.println("EC firmware does not exists.");
							break;
						case (byte) 0xFE:
							mout.println("The uploaded file is invalid.");
							break;
						case (byte) 0xFD:
							mout.println("Operation fail #9548. (Fail to switch MUX for EC2)");
							break;
						case (byte) 0xFC:
							mout.println("EC flash ID mismatch.");
							break;
						case (byte) 0xFB:
							mout.println("EC firmware update fail.");
							break;
					}
					mout.println("Update fail.");
					return false;
				}
			}
			mout.println("Timeout, update MCU failed.");
			return false;
		} catch (Exception ex) {
			// The stack trace is printed and the method falls through to false.
			ex.printStackTrace();
		}
		return false;
	}

	IPMIMessage measureMCUUpdateStatus() {
		byte netFn = (byte) 0xc0;
		byte cmd = (byte) 0x70;
		byte[] data = { 0x6b };
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(netFn, cmd, data);
		// Sent directly on the interface with no completion-code check here; update() checks it.
		return ipmiInterface.send(msg);
	}

	IPMIMessage getMCUUpdatePercentage() {
		byte netFn = (byte) 0xc0;
		byte cmd = (byte) 0x70;
		byte[] data = { (byte) 0x81, 0x00 };
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(netFn, cmd, data);
		return ipmiInterface.send(msg);
	}
}
