/*
 * Reads PCIe cable data for a fixed slot and port through the CMM's IPMI interface, printing a
 * header first and optionally passing a debug flag.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.PCIeCableDataCommand;

public class PCIeCableIDCommand extends SuperBladeCommand {
	/**
	 * Slot 16 is encoded low byte first as {0x10, 0x00}.
	 */
	byte slotID[] = intTo2BytesLSB(16);

	byte portIndex = (byte)Integer.parseInt("04",16);

	boolean debug;

	@Override
	public boolean preValidate() {

		// Debug is on only when the first parameter is --debug, in any letter case.
		if(this.parameters != null && "--debug".equalsIgnoreCase(this.parameters[0])) {
			this.debug = true;
		} else {
			this.debug = false;
		}

		return true;

	}

	@Override
	public void runCommand() throws Exception {
		PCIeCableDataCommand pdcc = new PCIeCableDataCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
		MOut.getDefault().print(pdcc.toFormatedHeader());
		pdcc.getPCIeCableData(this.slotID, this.portIndex, this.debug);

		this.statusCode = 0;
	}

	public byte[] intTo2BytesLSB(int slotID) {

		byte[] result = new byte[2];
		// Low byte first: 0x1234 gives {0x34, 0x12}, and bits above 16 are dropped.
		result[0] = (byte) (slotID & 0xFF);
		result[1] = (byte) ((slotID >> 8) & 0xFF);
		return result;
	}

}
