/*
 * Reads six version strings from the RAID controller over the command's IPMI interface and prints
 * them as a two-column table under a header, then sets status 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.MarvellRaidCommand;

public class MarvellComponentVersionCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		// The RAID command shares the IPMI interface of ipmiCMMOEMCommand instead of opening its
		// own.
		MarvellRaidCommand raidCommand = new MarvellRaidCommand(null);
		raidCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		// The six calls differ only in the second byte, 0x00 to 0x05; each result fills the row
		// labeled beside it below.
		String raid         = raidCommand.getControllerVersion((byte)0x00, (byte)0x00);
		String loader       = raidCommand.getControllerVersion((byte)0x00, (byte)0x01);
		String firmware     = raidCommand.getControllerVersion((byte)0x00, (byte)0x02);
		String legacy_bios  = raidCommand.getControllerVersion((byte)0x00, (byte)0x03);
		String uefi_ahci    = raidCommand.getControllerVersion((byte)0x00, (byte)0x04);
		String i2c_protocol = raidCommand.getControllerVersion((byte)0x00, (byte)0x05);

		StringBuffer sb = new StringBuffer();
		// Each row pads the label to 25 characters and right-aligns the value in 20, the same
		// widths as toFormatedHeader, so the columns line up.
		sb   .append(String.format(" %-25s | %20s \n", "ROM Version ", raid))
		     .append(String.format(" %-25s | %20s \n", "LOADER Version ", loader))
		     .append(String.format(" %-25s | %20s \n", "FIRMWARE Version ", firmware))
		     .append(String.format(" %-25s | %20s \n", "Legacy BIOS Version ", legacy_bios))
		     .append(String.format(" %-25s | %20s \n", "UEFI AHCI Driver Version ", uefi_ahci))
		     .append(String.format(" %-25s | %20s \n", "I2C Protocol Version ", i2c_protocol));
		// Both prints go to the MOut registered for this command's Parser, or the default one.
		MOut.G(this).print(this.toFormatedHeader());
		MOut.G(this).print(sb.toString());
		this.statusCode = 0;
	}

	public String toFormatedHeader() {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format(" %-25s | %20s \n", "Item", "Version"))
		  .append(String.format(" %-25s | %20s \n", "----", "-----"));
		return sb.toString();
	}

}
