/*
 * Probes GPU slots over IPMI and prints one table of identity and power data for each slot and
 * core that answers. The constructor binds one receiver to the given messaging command, wraps that
 * receiver in thirteen query commands and registers them with an invoker in a fixed order. exec
 * walks indexes 1 to 16 and cores 0 to 3. Before each pass it points the shared receiver at that
 * pair, then asks the invoker to send and to display through the listener. The invoker's display
 * count after the sweep sets the stored result, so getExecResult only means something once exec
 * has run.
 */
package com.velvera.ipmi.smbpbi;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.smbpbi.pattern.OnHandleDisplayEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.GPUBoardPartNumber;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.GPUBuildDate;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.GPUFirmwareVersion;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.GPUGPUGUID;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.GPUGPUPartNumber;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.GPUGetPower;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.GPUInfoROMVersion;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.GPUMarketingName;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.GPUMemoryPartNumber;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.GPUMemoryVendor;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.GPUSerialNumber;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.OEMGPUCardDetect;
import com.velvera.ipmi.smbpbi.pattern.concreteCommand.OEMGPULocationSlot;
import com.velvera.ipmi.smbpbi.pattern.invoker.SMBPBIInfoInvoker;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class GPUInfoCommand {

	/**
	 * Every query command built in the constructor is handed this one receiver, and exec resets
	 * its core and index before each send, so each send works against the target set last.
	 */
	private SMBPBIInfoReceiver receiver;
	/**
	 * Holds the commands in the order they are added and is asked to send and display once per
	 * index and core pair.
	 */
	private SMBPBIInfoInvoker invoker;
	
	private SMBPBIInfoCommand oemGPUCardDetectCommand;
	private SMBPBIInfoCommand oemGPULocationSlotCommand;
	private SMBPBIInfoCommand gpuGetPowerCommand;
	private SMBPBIInfoCommand gpuBoardPartNumberCommand;
	private SMBPBIInfoCommand gpuSerialNumberCommand;
	private SMBPBIInfoCommand gpuMarketingNameCommand;
	private SMBPBIInfoCommand gpuGPUPartNumberCommand;
	private SMBPBIInfoCommand gpuMemoryVendorCommand;
	private SMBPBIInfoCommand gpuMemoryPartNumberCommand;
	private SMBPBIInfoCommand gpuBuildDateCommand;
	private SMBPBIInfoCommand gpuFirmwareVerionCommand;
	private SMBPBIInfoCommand gpuGPUGUIDCommand;
	private SMBPBIInfoCommand gpuInfoROMVersionCommand;
	
	/**
	 * Starts false and stays false until an exec ends with a nonzero display count.
	 */
	private boolean execResult;
	
	/**
	 * Turns one probe's values into a two-column table. Labels are tied to positions 0 to 12 of
	 * content, not to commands, so values must arrive in the order the labels expect. A non-empty
	 * content with fewer than 13 entries makes Vector.get throw.
	 */
	private final OnHandleDisplayEventListenser listenser = new OnHandleDisplayEventListenser() {
		@Override
		public boolean onDisplayHandleEvent(Vector<String> content, Vector<Integer> summary) {
			if (content.size() > 0) {
				StringBuffer buffer = new StringBuffer();
				// Each label is left-aligned in 25 columns and each value right-aligned in 45, so
				// "Slot:" gets 20 trailing spaces; longer text is not cut and pushes the column
				// out.
				buffer.append(String.format(" %-25s | %45s \n", "Item", "Value"));
				buffer.append(String.format(" %-25s | %45s \n", "----", "-----"));
				buffer.append(String.format(" %-25s | %45s \n", "Location:",            content.get(0)));
				buffer.append(String.format(" %-25s | %45s \n", "Slot:",                content.get(1)));
				buffer.append(String.format(" %-25s | %45s \n", "Power(mW):",           content.get(2)));
				buffer.append(String.format(" %-25s | %45s \n", "Board part number:",   content.get(3)));
				buffer.append(String.format(" %-25s | %45s \n", "Serial number:",       content.get(4)));
				buffer.append(String.format(" %-25s | %45s \n", "Marketing name:",      content.get(5)));
				buffer.append(String.format(" %-25s | %45s \n", "GPU part number:",     content.get(6)));
				buffer.append(String.format(" %-25s | %45s \n", "Memory vendor:",       content.get(7)));
				buffer.append(String.format(" %-25s | %45s \n", "Memory part number:",  content.get(8)));
				buffer.append(String.format(" %-25s | %45s \n", "Build date:",          content.get(9)));
				buffer.append(String.format(" %-25s | %45s \n", "Firmware version:",    content.get(10)));
				buffer.append(String.format(" %-25s | %45s \n", "GPU GUID:",            content.get(11)));
				buffer.append(String.format(" %-25s | %45s \n", "InfoROM version:",     content.get(12)));
				System.out.println("");
				// summary is the pair exec filled in, index then core, so index 3 and core 1
				// prints "GPU 3 Core 1".
				System.out.println("GPU " + String.valueOf(summary.get(0)) + " Core " + String.valueOf(summary.get(1)));
				System.out.println(buffer.toString());
				// True tells the caller a table was printed, and false means empty content for
				// this index and core.
				return true;
			}else
				return false;
		}
	};
	
	/**
	 * All thirteen commands share the receiver built here.
	 */
	public GPUInfoCommand(IPMIMessagingCommand command) {
		receiver = new SMBPBIInfoReceiver(command);
		invoker = new SMBPBIInfoInvoker();
		
		oemGPUCardDetectCommand = new OEMGPUCardDetect(receiver);
		oemGPULocationSlotCommand = new OEMGPULocationSlot(receiver);
		gpuGetPowerCommand = new GPUGetPower(receiver);
		gpuBoardPartNumberCommand = new GPUBoardPartNumber(receiver);
		gpuSerialNumberCommand = new GPUSerialNumber(receiver);
		gpuMarketingNameCommand = new GPUMarketingName(receiver);
		gpuGPUPartNumberCommand = new GPUGPUPartNumber(receiver);
		gpuMemoryVendorCommand = new GPUMemoryVendor(receiver);
		gpuMemoryPartNumberCommand = new GPUMemoryPartNumber(receiver);
		gpuBuildDateCommand = new GPUBuildDate(receiver);
		gpuFirmwareVerionCommand = new GPUFirmwareVersion(receiver);
		gpuGPUGUIDCommand = new GPUGPUGUID(receiver);
		gpuInfoROMVersionCommand = new GPUInfoROMVersion(receiver);
		
		// The invoker holds the commands in the order they are registered here, and that order
		// must stay in step with the positions the listener reads.
		invoker.addCommand(oemGPUCardDetectCommand);
		invoker.addCommand(oemGPULocationSlotCommand);
		invoker.addCommand(gpuGetPowerCommand);
		invoker.addCommand(gpuBoardPartNumberCommand);
        invoker.addCommand(gpuSerialNumberCommand);
        invoker.addCommand(gpuMarketingNameCommand);
        invoker.addCommand(gpuGPUPartNumberCommand);
        invoker.addCommand(gpuMemoryVendorCommand);
        invoker.addCommand(gpuMemoryPartNumberCommand);
        invoker.addCommand(gpuBuildDateCommand);
        invoker.addCommand(gpuFirmwareVerionCommand);
        invoker.addCommand(gpuGPUGUIDCommand);
        invoker.addCommand(gpuInfoROMVersionCommand);
	}
	
	public void exec() {
		// One vector serves every pass and is cleared first, so the listener sees only the current
		// index and core.
		Vector<Integer> summary = new Vector<Integer>();
		// 16 indexes times 4 cores gives 64 passes per exec, each a send followed by a display.
		for (int i = 1; i <= 16; i++) {
			for (int c = 0; c < 4; c++) {
				summary.clear();
				summary.add(i);summary.add(c);
				// Core and index are set before sendCommand so the send targets this pair.
				receiver.setGPUCore(c);
				receiver.setIndexNumber(i, 0);
				invoker.sendCommand();
				invoker.display(listenser, summary);
			}
		}
		// The failure message is printed once for the whole sweep rather than per pass.
		if (invoker.getDisplayCount() == 0) {
			System.out.println("No GPU card with SMBus Post-Box Interface (SMBPBI) detected");
			execResult = false;
		} else {
			execResult = true;
		}
	}
	
	/**
	 * Forwards to the shared receiver; it must be set before exec to cover the sweep.
	 */
	public void setDebugMode(boolean enable) {
		receiver.setDebugMode(enable);
	}
	
	/**
	 * Holds the outcome of the most recent exec, and is false if exec was never called.
	 */
	public boolean getExecResult() {
		return execResult;
	}
}
