package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

/**
 * Makes the update checks for the MCU that the loader status byte names (A6h-A8h, B1h, B2h,
 * C0h); they share one set of checks.
 */
public class MCUFactory {

	public MCUUpdateInterface createInstanceByMCUID(byte mcuID) {
		return new NXMCUUpdate(mcuID);
	}

	static class NXMCUUpdate implements MCUUpdateInterface {
		final byte mcuID;
		IPMITwinProCommand ipmiTwinProComm;
		byte[] mcuFirmware;
		MOut mout = MOut.G();
		String mcuType;

		NXMCUUpdate(byte mcuID) {
			this.mcuID = mcuID;
		}

		public void setIpmiTwinProComm(IPMITwinProCommand ipmiTwinProComm) {
			this.ipmiTwinProComm = ipmiTwinProComm;
		}

		public void setMCUFirmware(byte[] mcuFirmware) {
			this.mcuFirmware = mcuFirmware;
		}

		public void setMout(MOut mout) {
			this.mout = mout;
		}

		public boolean verifyFileFormat() {
			if (mcuFirmware == null || mcuFirmware.length == 0) {
				mout.println("The MCU firmware file is empty.");
				return false;
			}
			return true;
		}

		/** The node must answer the TwinPro commands. */
		public boolean validatePrerequisites() throws Exception {
			if (!ipmiTwinProComm.isSupportTwinProCommand()) {
				mout.println("This system does not support the MCU update (loader status " + ByteUtility.byteToHex(mcuID) + ").");
				return false;
			}
			return true;
		}

		/** Every node of the chassis must be powered off. */
		public boolean isNodesShutdown() throws Exception {
			if (ipmiTwinProComm.getNodePSOn() != 0) {
				mout.println("Updating procedure requires all nodes power off");
				return false;
			}
			return true;
		}

		public void setMcuType(String mcuType) {
			this.mcuType = mcuType;
		}

		public String getMcuType() {
			return mcuType;
		}

		public String notifiyMessage(String mcuType) {
			return (mcuType == null ? "MCU" : mcuType) + " firmware updated. Please AC power cycle the system to run the new firmware.";
		}
	}
}
