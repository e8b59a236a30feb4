/*
 * Queries two HGX2 baseboards over IPMI and prints a table of firmware and hardware identifiers
 * for each. The constructor builds 42 query commands on one shared receiver and registers them
 * with an invoker in a fixed order. There are six single queries plus four groups of nine
 * per-retimer queries. For boards 1 and 2, exec sets the receiver's index, has the invoker send
 * every command and hands the collected values to the listener. The listener reads those values
 * back by position in that same order.
 */
package com.velvera.ipmi.smbpbi;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.smbpbi.pattern.OnHandleDisplayEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2BaseboardID;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2BaseboardRevision;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2FPGAImageVersion;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2FPGALoadIndex;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2PCIeRetimerEEPROMVersion;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2PCIeRetimerSourceVersion;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2PCIeRetimerSystemIdentifier;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2PCIeRetimerVendorDeviceIDs;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2PEX8725EEPROMVersion;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.OEMHGX2BoardDetect;
import com.velvera.ipmi.smbpbi.pattern.invoker.SMBPBIInfoInvoker;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HGX2InfoCommand {

	private SMBPBIInfoReceiver receiver;

	private SMBPBIInfoInvoker invoker;

	private SMBPBIInfoCommand oemHGX2BoardDetectCommand;

	private SMBPBIInfoCommand hgx2FPGAImageVersionCommand;

	private SMBPBIInfoCommand hgx2FPGALoadIndexCommand;

	private SMBPBIInfoCommand hgx2PEX8725EEPROMVersionCommand;

	private SMBPBIInfoCommand hgx2BaseboardRevisionCommand;

	private SMBPBIInfoCommand hgx2BaseboardIDCommand;

	private List<SMBPBIInfoCommand> hgx2PCIeRetimerEEPROMVersionList;

	private List<SMBPBIInfoCommand> hgx2PCIeRetimerVendorDeviceIDList;

	private List<SMBPBIInfoCommand> hgx2PCIeRetimerSystemIdentifierList;

	private List<SMBPBIInfoCommand> hgx2PCIeRetimerSourceVersionList;

	/**
	 * Sets both how many commands each retimer list gets and how many rows each retimer section
	 * prints, so builder and table stay in step. Retimer indexes run 0 to 8 in the commands and
	 * print as 1 to 9.
	 */
	private final int SUB_COMMAND_COUNT = 9;

	private final OnHandleDisplayEventListenser listenser = new OnHandleDisplayEventListenser() {

		@Override
		public boolean onDisplayHandleEvent(Vector<String> values, Vector<Integer> indexList) {

			// Only emptiness is checked: a non-empty vector must hold at least 41 entries (5
			// single values plus 4 groups of 9), otherwise Vector.get throws
			// ArrayIndexOutOfBoundsException.
			if (values.size() > 0) {

				int index = 0;
				StringBuffer sb = new StringBuffer();

				sb.append(String.format(" %-40s | %15s \n", "Item", "Value"));
				sb.append(String.format(" %-40s | %15s \n", "----", "-----"));

				// Position 0 is read as the FPGA image version, so the layout starts at the second
				// registered command and the board detect command has no row. Positions 0 to 4
				// follow registration order.
				sb.append(String.format(" %-40s | %15s \n", "FPGA Image Version:", values.get(index++)));
				sb.append(String.format(" %-40s | %15s \n", "FPGA Load Index:", values.get(index++)));
				sb.append(String.format(" %-40s | %15s \n", "PEX8725 EEPROM Version:", values.get(index++)));

				sb.append(String.format(" %-40s | %15s \n", "Baseboard Revision:", values.get(index++)));
				sb.append(String.format(" %-40s | %15s \n", "Baseboard ID:", values.get(index++)));

				sb.append(String.format(" %-40s | %15s \n", "PCIe Retimer EEPROM Versions", ""));

				for (int i = 0; i < SUB_COMMAND_COUNT; i++) {
					sb.append(String.format(" %-40s | %15s \n", "  PCIe Retimer #" + (i + 1) + " EEPROM Version:",
							values.get(index++)));
				}

				sb.append(String.format(" %-40s | %15s \n", "PCIe Retimer VendorIDs", ""));

				// Vendor and device IDs share the same entries; index only advances with the device IDs
				for (int i = 0; i < SUB_COMMAND_COUNT; i++) {
					// With index at 14, row i reads position 14 + i and keeps chars 0-3. The next
					// loop rereads 14 to 22 for chars 4-7 and leaves index at 23. Each entry needs
					// at least 8 characters or substring throws StringIndexOutOfBoundsException.
					sb.append(String.format(" %-40s | %15s \n", "  PCIe Retimer #" + (i + 1) + ": ",
							values.get(index + i).substring(0, 4)));
				}

				sb.append(String.format(" %-40s | %15s \n", "PCIe Retimer DeviceIDs", ""));

				for (int i = 0; i < SUB_COMMAND_COUNT; i++) {
					sb.append(String.format(" %-40s | %15s \n", "  PCIe Retimer #" + (i + 1) + ": ",
							values.get(index++).substring(4, 8)));
				}

				sb.append(String.format(" %-40s | %15s \n", "PCIe Retimer System Identifiers", ""));

				// Positions 23 to 31, then source versions at 32 to 40, so a full table consumes
				// 41 values.
				for (int i = 0; i < SUB_COMMAND_COUNT; i++) {
					sb.append(String.format(" %-40s | %15s \n", "  PCIe Retimer #" + (i + 1) + " System Identifier:",
							values.get(index++)));

				}

				sb.append(String.format(" %-40s | %15s \n", "PCIe Retimer Source Versions", ""));

				for (int i = 0; i < SUB_COMMAND_COUNT; i++) {
					sb.append(String.format(" %-40s | %15s \n", "  PCIe Retimer #" + (i + 1) + " Source Version:",
							values.get(index++)));
				}

				System.out.println("");
				System.out.println("HGX2_Baseboard #" + indexList.get(0));
				System.out.println(sb.toString());

				// Returns true only when a table was printed; an empty vector prints nothing and
				// returns false.
				return true;
			}

			return false;
		}
	};

	public HGX2InfoCommand(IPMIMessagingCommand ipmiMessagingCommand) {

		// All 42 commands are built on this one receiver, so state set on it later, such as the
		// index in exec, is seen by every command.
		this.receiver = new SMBPBIInfoReceiver(ipmiMessagingCommand);

		this.invoker = new SMBPBIInfoInvoker();

		this.oemHGX2BoardDetectCommand = new OEMHGX2BoardDetect(receiver);
		this.hgx2FPGAImageVersionCommand = new HGX2FPGAImageVersion(receiver);
		this.hgx2FPGALoadIndexCommand = new HGX2FPGALoadIndex(receiver);
		this.hgx2PEX8725EEPROMVersionCommand = new HGX2PEX8725EEPROMVersion(this.receiver);
		this.hgx2BaseboardRevisionCommand = new HGX2BaseboardRevision(receiver);
		this.hgx2BaseboardIDCommand = new HGX2BaseboardID(receiver);

		this.hgx2PCIeRetimerEEPROMVersionList = new ArrayList<SMBPBIInfoCommand>();
		this.hgx2PCIeRetimerVendorDeviceIDList = new ArrayList<SMBPBIInfoCommand>();
		this.hgx2PCIeRetimerSystemIdentifierList = new ArrayList<SMBPBIInfoCommand>();
		this.hgx2PCIeRetimerSourceVersionList = new ArrayList<SMBPBIInfoCommand>();

		for (int i = 0; i < SUB_COMMAND_COUNT; i++) {
			// The loop counter cast to byte is passed to each of the four retimer commands, so
			// element k of every list carries index k.
			SMBPBIInfoCommand hgx2PCIeRetimerEEPROMVersion = new HGX2PCIeRetimerEEPROMVersion(receiver, (byte) i);

			SMBPBIInfoCommand hgx2PCIeRetimerVendorDeviceID = new HGX2PCIeRetimerVendorDeviceIDs(receiver, (byte) i);

			SMBPBIInfoCommand hgx2PCIeRetimerSystemIdentifier = new HGX2PCIeRetimerSystemIdentifier(receiver, (byte) i);

			SMBPBIInfoCommand hgx2PCIeRetimerSourceVersion = new HGX2PCIeRetimerSourceVersion(receiver, (byte) i);

			this.hgx2PCIeRetimerEEPROMVersionList.add(hgx2PCIeRetimerEEPROMVersion);
			this.hgx2PCIeRetimerVendorDeviceIDList.add(hgx2PCIeRetimerVendorDeviceID);
			this.hgx2PCIeRetimerSystemIdentifierList.add(hgx2PCIeRetimerSystemIdentifier);
			this.hgx2PCIeRetimerSourceVersionList.add(hgx2PCIeRetimerSourceVersion);
		}

		// Registration order fixes the positions the listener reads; reordering these calls or the
		// addCommands lines shifts every later row.
		this.invoker.addCommand(this.oemHGX2BoardDetectCommand);
		this.invoker.addCommand(this.hgx2FPGAImageVersionCommand);
		this.invoker.addCommand(this.hgx2FPGALoadIndexCommand);
		this.invoker.addCommand(this.hgx2PEX8725EEPROMVersionCommand);

		this.invoker.addCommand(this.hgx2BaseboardRevisionCommand);
		this.invoker.addCommand(this.hgx2BaseboardIDCommand);

		this.invoker.addCommands(this.hgx2PCIeRetimerEEPROMVersionList);
		this.invoker.addCommands(this.hgx2PCIeRetimerVendorDeviceIDList);
		this.invoker.addCommands(this.hgx2PCIeRetimerSystemIdentifierList);
		this.invoker.addCommands(this.hgx2PCIeRetimerSourceVersionList);
	}

	public void exec() {

		Vector<Integer> indexList = new Vector<Integer>();

		for (int i = 1; i <= 2; i++) {

			// Cleared each pass so the listener's get(0) sees only the current board number.
			indexList.clear();
			indexList.add(i);

			// Must come before sendCommand so the commands sent in this pass see board i's number
			// on the shared receiver.
			this.receiver.setIndexNumber(i, 1);
			this.invoker.sendCommand();
			this.invoker.display(listenser, indexList);
		}
	}

	public void setDebugMode(boolean isDebug) {
		// Debug mode lives on the shared receiver, so setting it before exec covers every command.
		this.receiver.setDebugMode(isDebug);
	}
}
