/*
 * Reads FRU data for up to two baseboards over IPMI and prints chassis, board and product sections
 * for each that answers. The constructor wraps one receiver in fourteen query commands, a detect
 * command first, and registers them with an invoker in a fixed order. exec points the shared
 * receiver at index 1 and then index 2, and for each asks the invoker to send and then to display
 * through the listener. The listener prints only when content is non-empty and reads values by
 * position 0 to 12. Unlike the GPU sweep, no overall result is stored and no message is printed
 * when nothing answers.
 */
package com.velvera.ipmi.smbpbi;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.smbpbi.pattern.OnHandleDisplayEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2BaseboardManufacturer;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2BaseboardPartName;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2BaseboardProductName;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2BaseboardSerialName;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2BoardManufacturingDate;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2ChassisPartNumber;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2ChassisSerialNumber;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2ChassisType;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2ProductManufacturer;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2ProductName;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2ProductPartName;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2ProductSerialNumber;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.HGX2ProductVersion;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.OEMHGX2BoardDetect;
import com.velvera.ipmi.smbpbi.pattern.invoker.SMBPBIInfoInvoker;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class HGX2FruCommand {
	
	/**
	 * One receiver is shared by all fourteen commands, and exec changes its index before each
	 * send.
	 */
	private SMBPBIInfoReceiver receiver;
	/**
	 * Holds the commands in the order they are added and drives one send and one display per
	 * index.
	 */
	private SMBPBIInfoInvoker invoker;
	
	private SMBPBIInfoCommand oemHGX2BoardDetectCommand;
	private SMBPBIInfoCommand hgx2ChassisTypeCommand;
	private SMBPBIInfoCommand hgx2ChassisPartNumberCommand;
	private SMBPBIInfoCommand hgx2ChassisSerialNumberCommand;
	private SMBPBIInfoCommand hgx2BoardManufacturingDateCommand;
	private SMBPBIInfoCommand hgx2BaseboardManufacturerCommand;
	private SMBPBIInfoCommand hgx2BaseboardProductNameCommand;
	private SMBPBIInfoCommand hgx2BaseboardSerialNameCommand;
	private SMBPBIInfoCommand hgx2BaseboardPartNameCommand;
	private SMBPBIInfoCommand hgx2ProductManufacturerCommand;
	private SMBPBIInfoCommand hgx2ProductNameCommand;
	private SMBPBIInfoCommand hgx2ProductPartNameCommand;
	private SMBPBIInfoCommand hgx2ProductVersionCommand;
	private SMBPBIInfoCommand hgx2ProductSerialNumberCommand;
	
	/**
	 * Builds the FRU report from positions 0 to 12 of content, so values must arrive in the order
	 * the labels expect. A non-empty content with fewer than 13 entries makes Vector.get throw.
	 */
	private final OnHandleDisplayEventListenser listenser = new OnHandleDisplayEventListenser() {
		@Override
		public boolean onDisplayHandleEvent(Vector<String> content, Vector<Integer> summary) {
			// Remains false only for empty content.
			boolean execSuccess = false;
			if (content.size() > 0) {
				StringBuffer buffer = new StringBuffer();
				// start print
				buffer.append(String.format(" %-25s | %45s \n", "Item",  "Value"));
				buffer.append(String.format(" %-25s | %45s \n", "----",  "-----"));
				
				buffer.append("Chassis Info" + "\n");
				buffer.append(String.format(" %-25s | %45s \n", "Chassis Type:",        content.get(0)));
				// Set as soon as the first value is read, so any content that reaches this line is
				// reported as shown.
				execSuccess = true;
				
				buffer.append(String.format(" %-25s | %45s \n", "Chassis Part Number:",  content.get(1)));
				buffer.append(String.format(" %-25s | %45s \n", "Chassis Serial Number:",  content.get(2)));
				
				buffer.append("Board Info:" + "\n");
				// The language is fixed text, not a value read from content; the product section
				// does the same.
				buffer.append(String.format(" %-25s | %45s \n", "Language:",             "English"));
				buffer.append(String.format(" %-25s | %45s \n", "MfgDateTime:",          content.get(3)));
				buffer.append(String.format(" %-25s | %45s \n", "Board Manufacturer:",   content.get(4)));
				buffer.append(String.format(" %-25s | %45s \n", "Board Product Name:",   content.get(5)));
				buffer.append(String.format(" %-25s | %45s \n", "Board Serial Name:",    content.get(6)));
				buffer.append(String.format(" %-25s | %45s \n", "Board Part Name:",      content.get(7)));
				
				buffer.append("Product Info:" + "\n");
				buffer.append(String.format(" %-25s | %45s \n", "Language:",             "English"));
				buffer.append(String.format(" %-25s | %45s \n", "Manufacturer Name:",    content.get(8)));
				buffer.append(String.format(" %-25s | %45s \n", "Product Name:",         content.get(9)));
				buffer.append(String.format(" %-25s | %45s \n", "Product PartNum:",      content.get(10)));
				buffer.append(String.format(" %-25s | %45s \n", "Product Version:",      content.get(11)));
				buffer.append(String.format(" %-25s | %45s \n", "Product SerialNum:",    content.get(12)));
				// Printed with no value, since no position in content is used for it.
				buffer.append("AssetTag: " + "\n");
				
				System.out.println("");
				System.out.println(buffer.toString());
			}
			// False tells the caller nothing was printed for this index.
			return execSuccess;
		}
	};
	
	/**
	 * The detect command comes first, then the chassis, board and product queries, all on the same
	 * receiver.
	 */
	public HGX2FruCommand(IPMIMessagingCommand command) {
		receiver = new SMBPBIInfoReceiver(command);
		invoker = new SMBPBIInfoInvoker();
		
		oemHGX2BoardDetectCommand = new OEMHGX2BoardDetect(receiver);
		hgx2ChassisTypeCommand = new HGX2ChassisType(receiver);
		hgx2ChassisPartNumberCommand = new HGX2ChassisPartNumber(receiver);
		hgx2ChassisSerialNumberCommand = new HGX2ChassisSerialNumber(receiver);
		hgx2BoardManufacturingDateCommand = new HGX2BoardManufacturingDate(receiver);
		hgx2BaseboardManufacturerCommand  = new HGX2BaseboardManufacturer(receiver);
		hgx2BaseboardProductNameCommand   = new HGX2BaseboardProductName(receiver);
		hgx2BaseboardSerialNameCommand    = new HGX2BaseboardSerialName(receiver);
		hgx2BaseboardPartNameCommand      = new HGX2BaseboardPartName(receiver);
		hgx2ProductManufacturerCommand	   = new HGX2ProductManufacturer(receiver);
		hgx2ProductNameCommand			   = new HGX2ProductName(receiver);
		hgx2ProductPartNameCommand		   = new HGX2ProductPartName(receiver);
		hgx2ProductVersionCommand		   = new HGX2ProductVersion(receiver);
		hgx2ProductSerialNumberCommand	   = new HGX2ProductSerialNumber(receiver);
		
		// The invoker holds the commands in the order they are registered here, and that order
		// must match the positions the listener reads.
		invoker.addCommand(oemHGX2BoardDetectCommand);
		invoker.addCommand(hgx2ChassisTypeCommand);
		invoker.addCommand(hgx2ChassisPartNumberCommand);
		invoker.addCommand(hgx2ChassisSerialNumberCommand);
		invoker.addCommand(hgx2BoardManufacturingDateCommand);
		invoker.addCommand(hgx2BaseboardManufacturerCommand);
		invoker.addCommand(hgx2BaseboardProductNameCommand);
		invoker.addCommand(hgx2BaseboardSerialNameCommand);
		invoker.addCommand(hgx2BaseboardPartNameCommand);
		invoker.addCommand(hgx2ProductManufacturerCommand);
		invoker.addCommand(hgx2ProductNameCommand);
		invoker.addCommand(hgx2ProductPartNameCommand);
		invoker.addCommand(hgx2ProductVersionCommand);
		invoker.addCommand(hgx2ProductSerialNumberCommand);
	}

	public void exec() {
		// Holds only the index, and the listener in this class never reads it.
		Vector<Integer> summary = new Vector<Integer>();
		// Two indexes, so each exec prints at most two reports.
		for (int i = 1; i <= 2; i++) {
			summary.clear();
			summary.add(i);
			// The second argument is 1 here, where the GPU sweep passes 0. The index must be set
			// before sendCommand so the send targets this board.
			receiver.setIndexNumber(i, 1);
			invoker.sendCommand();
			// No display count is checked afterwards, so exec gives no sign of whether any board
			// answered.
			invoker.display(listenser, summary);
		}
	}
	
	/**
	 * Forwards to the shared receiver; it must be set before exec to cover both passes.
	 */
	public void setDebugMode(boolean enable) {
		receiver.setDebugMode(enable);
	}
}
