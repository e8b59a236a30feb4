/*
 * Loads the controller's VPD, reads it as 16 pages of 16 bytes into one 256-byte block and prints
 * it parsed under a header; status 149 if the load fails.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.MarvellRaidCommand;

public class MarvellVPDInfoCommand extends SuperBladeCommand {
	@Override
	public void runCommand() throws Exception {
		MarvellRaidCommand raidCommand = new MarvellRaidCommand(null);
		MarvellRaidCommand.VPD vpd;
		raidCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		byte[] vpdFormated = new byte[256];
		int statusCode = raidCommand.LoadSPIFlash((byte)1, (byte)0);
		if (statusCode == 0) {
			// Page i fills bytes i*16 to i*16+15, e.g. page 3 fills 48 to 63; each page read must
			// return at least 16 bytes.
			for(byte i = 0; i < 16; i++){
				byte pageNum = i;
				byte[] pageData = raidCommand.readVPDbyPage((byte)1, (byte)0, pageNum);
				System.arraycopy(pageData, 0, vpdFormated, i*16, 16);
			}
			// Every 0xff byte becomes 0 before the block is parsed.
			for(int i=0; i < vpdFormated.length; i++){
				if (vpdFormated[i] == (byte)0xff){
					vpdFormated[i]=0;
				}
			}
			vpd = raidCommand.getVPD(vpdFormated);
			MOut.G(this).print(vpd.toFormatedHeader());
			MOut.G(this).println(vpd.toFormatedString());
			this.statusCode = 0;
		} else {
			MOut.G(this).print("Marvell Raid Command execute failed");
			this.statusCode = 149;
		}
	}
}
