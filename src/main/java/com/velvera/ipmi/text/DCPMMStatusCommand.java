/*
 * Lists every DIMM marked in the present bitmap, with its firmware version, as a two-column table.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.DCPMMCommand;

import java.util.LinkedList;

public class DCPMMStatusCommand extends SuperBladeCommand {

	public DCPMMStatusCommand() {
	}

	public void runCommand() throws Exception {

		DCPMMCommand dc = new DCPMMCommand(ipmiCMMOEMCommand.getIPMIInterface());


		LinkedList allDIMMS = new LinkedList();
		byte[] dcmiPresentBitmap = dc.getDCMMPresentBitmap();

		if (dcmiPresentBitmap == null) {
			MOut.getForCommand(this).println(
					"Can't execute GetDCPMM Bitmap Command");
			statusCode = STATUS_EXECUTE_FAILED;
			return;
		}
		// The bitmap must hold at least 8 bytes. The byte index is the first DIMM coordinate and
		// the bit index is the second. A byte 0 value of 0x05 has bits 0 and 2 set, which adds
		// DIMM(0, 0) and DIMM(0, 2).
		int slotCount = 8 ;
		for (int slot = 0; slot < slotCount; slot++) {
			for (int i = 0; i < 8; i++) {

				int b = (dcmiPresentBitmap[slot] & (1 << i)) ;
				if (b == (1 << i)) {
					allDIMMS.add(dc.new DIMM(slot, i));
				}
			}
		}

		StringBuffer sb = new StringBuffer();

		sb.append(String.format(" %-30s | %30s \n", "DIMM Locate",
				"Firmware version"));
		sb.append(String.format(" %-30s | %30s \n", "---------------",
		"-------------------------"));
		for (int i = 0; i < allDIMMS.size(); i++) {

			// The DIMM's cpu, channel and slot are narrowed to bytes for the firmware query. A
			// null version leaves the second column blank.
			String version = dc.getDimmFWVersion((byte)((DCPMMCommand.DIMM)allDIMMS.get(i)).getCpu(),  (byte)((DCPMMCommand.DIMM)allDIMMS.get(i)).getChannel(), (byte)((DCPMMCommand.DIMM)allDIMMS.get(i)).getSlot());				
							
			if (version != null)
			{
				((DCPMMCommand.DIMM)allDIMMS.get(i)).setVersion(version);
									
				sb.append(String.format(" %-30s | %30s \n", ((DCPMMCommand.DIMM)allDIMMS.get(i)).getName(), ((DCPMMCommand.DIMM)allDIMMS.get(i)).getVersion()));
			} else {
				sb.append(String.format(" %-30s | %30s \n", ((DCPMMCommand.DIMM)allDIMMS.get(i)).getName(), ""));
			}
		}
		MOut.getForCommand(this).println(sb.toString());
		

		statusCode = STATUS_DONE;
	}



}
