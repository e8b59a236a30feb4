/*
 * Shared base for burst power commands that act on several blades in one run. Subclasses fill
 * bladeIndexes and the operation code type in preValidate, and runCommand then chooses a path from
 * the chassis GUID. On MicroBlade chassis it sends one cmmBurst per node of each listed blade
 * without the master check and reports errors per blade. On other chassis it requires the master
 * module and sends all indexes in a single burstPowerControl request.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

import java.util.ArrayList;

public class BladeBurstAbstractCommand extends SuperBladeCommand {

	/**
	 * Target blades, filled by one of the index helpers and read as is by runCommand.
	 */
	byte[] bladeIndexes;
	/**
	 * Operation code set by the subclass and passed unchanged to cmmBurst or burstPowerControl.
	 */
	byte type;

	public BladeBurstAbstractCommand() {
		super.setMasterCheckingRequired(true);
	}

	/**
	 * Keeps each argument that parses as a byte within 1..maxSize and silently drops the rest;
	 * with maxSize 14, arguments "3", "x", "20", "300" yield [3], since "300" overflows a byte and
	 * is skipped. Returns false when nothing survives, leaving bladeIndexes untouched.
	 */
	public boolean getBladeIndexes() {
		int maxSize = getBladeMaxSize();

		ArrayList<Byte> tempArray = new ArrayList<Byte>();

		for (int i = 0; i < parameters.length; i++) {
			try {

				byte index = Byte.parseByte(parameters[i]);
				if (index <= 0 || index > maxSize) {
					continue;
				}

				tempArray.add(index);

			} catch (NumberFormatException e) {
				continue;
			}
		}
		if (tempArray.size() == 0) {
			return false;
		}

		bladeIndexes = new byte[tempArray.size()];

		for (int i = 0; i < tempArray.size(); i++) {
			bladeIndexes[i] = tempArray.get(i);
		}
		return true;

	}

	/**
	 * Same filtering, but each argument is mapped through NodeSensorInfo.getBladeIndex and only
	 * results of -1 are dropped; duplicates are kept in both helpers.
	 */
	public boolean getMicroBladeIndexes() {

		ArrayList<Byte> tempArray = new ArrayList<Byte>();

		for (int i = 0; i < parameters.length; i++) {

			byte index = (byte) NodeSensorInfo.getBladeIndex(parameters[i]);

			if (index == -1) {
				continue;
			}

			tempArray.add(index);

		}
		if (tempArray.size() == 0) {
			return false;
		}

		bladeIndexes = new byte[tempArray.size()];

		for (int i = 0; i < tempArray.size(); i++) {
			bladeIndexes[i] = tempArray.get(i);
		}
		return true;

	}

	/**
	 * Probes slots 0 through 27 and keeps those reported present, replacing bladeIndexes; an
	 * IPMIException from any probe propagates and leaves the field as it was.
	 */
	public void getAllPresentMicroBlade(IPMIMicroBladeOEMCommand command)
			throws IPMIException {

		ArrayList<Byte> tempArray = new ArrayList<Byte>();

		for (byte i = 0; i < 28; i++) {
			BladeRemoteInfo bladeInfo = command.getBladeRemoteInfo(i);
			if (bladeInfo.isPresent()) {
				tempArray.add(i);
			}

		}

		bladeIndexes = new byte[tempArray.size()];

		for (int i = 0; i < tempArray.size(); i++) {
			bladeIndexes[i] = tempArray.get(i);
		}

	}

	@Override
	public void runCommand() throws Exception {

		byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config
				.getIp());

		if (IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID)
				|| IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID)
				|| IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(systemGUID)) {
			IPMIMicroBladeOEMCommand microBladeCommand = new IPMIMicroBladeOEMCommand(
					null);
			microBladeCommand.setIPMIInterface(this.ipmiCMMOEMCommand
					.getIPMIInterface());

			// A single -1 entry is taken as a request to target every present blade.
			if (bladeIndexes.length == 1 && bladeIndexes[0] == -1) {
				this.getAllPresentMicroBlade(microBladeCommand);
			}

			boolean failed = false;
			for (int i = 0; i < bladeIndexes.length; i++) {
				try {
					BladeRemoteInfo info = microBladeCommand
							.getBladeRemoteInfo(bladeIndexes[i]);

					// Each node of the blade gets its own burst request; a failed node is printed
					// and the loop continues with the next node and blade.
					for (int j = 0; j < info.nodeCount; j++) {
						if (!microBladeCommand.cmmBurst(bladeIndexes[i],
								(byte) j, type)) {
							failed = true;
							MOut.getForCommand(this)
									.println(
											"Error happened when executing on blade "
													+ NodeSensorInfo
															.getBladeIndex(bladeIndexes[i]));
						}
					}

				} catch (IPMIException e) {
					// An exception while reading blade info or bursting skips the remaining nodes
					// of that blade but not later blades.
					failed = true;
					MOut.getForCommand(this).println(
							"Error happened when executing on blade "
									+ NodeSensorInfo
											.getBladeIndex(bladeIndexes[i]));
				}

			}

			// Any failure makes the whole run 149, and "Done" appears only when every blade
			// succeeded.
			if (failed) {
				statusCode = 149;
			} else {
				MOut.getForCommand(this).println("Done");
				statusCode = 0;
			}

			return;
		}

		if (!isMaster) {
			printSlaveCMMUnavailableMessage();
			statusCode = 150;
			return;
		}

		try {

			// A returned 0 means success and 1 is reported as insufficient power; any other value
			// is shown in hex through ByteUtility.byteToHex.
			byte ret = ipmiCMMOEMCommand.burstPowerControl(type, bladeIndexes);
			if (ret == 0) {
				MOut.getForCommand(this).println("Done");
				statusCode = 0;
			} else {
				if (ret == 1) {
					MOut.getForCommand(this).println("No enough power");
					statusCode = 149;
				} else {
					MOut.getForCommand(this).println(
							"Unknown error (" + ByteUtility.byteToHex(ret)
									+ "h)");
					statusCode = 149;
				}
			}

		} catch (IPMIException e) {
			// An IPMIException here is reported as an unsupported command with status 153.
			MOut.getForCommand(this).println("Not a supported command");
			statusCode = 153;
			return;
		}

	}

}
