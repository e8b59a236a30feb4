/*
 * Prints a status table for one blade. preValidate classifies the chassis by CMM GUID. MicroBlade
 * chassis take a label such as "B3" with no range check here, and other chassis need a number in
 * 1..getBladeMaxSize(). runCommand reads node 0's sensor info on MicroBlade and prints it in the
 * 7U status layout. Otherwise it checks for the master CMM, loads blade and miscellaneous
 * entities, and prints the blade's formatted header and row.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class BladeStatusCommand extends SuperBladeCommand {
	/**
	 * Set by preValidate and read by runCommand on the same instance.
	 */
	boolean isMicroBlade = false;

	public BladeStatusCommand() {
		super();
		super.setMasterCheckingRequired(true);
	}

	public boolean preValidate() {
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(this.config
				.getIp());
		if (IPMIMessagingCommand
				.isMicroBladeCMMGUID(guid)
				|| IPMIMessagingCommand
						.isMicroBladeCMM64MBGUID(guid) || IPMIMessagingCommand
				.isMicroBladeCMMAST2600GUID(guid)) {
			isMicroBlade = true;
			// The returned size is not used on this path.
			getBladeMaxSize();
			return true;
		}

		int maxBladeSize = getBladeMaxSize();

		byte bladeIndex = Byte.parseByte(preParameters.get(1));

		if (bladeIndex < 1 || bladeIndex > maxBladeSize) {
			MOut.getForCommand(this).println("blade Index out of range");
			return false;
		}
		return true;
	}

	public void runCommand() throws Exception {
		if (isMicroBlade) {
			IPMIMicroBladeOEMCommand microBladeOemCommand = new IPMIMicroBladeOEMCommand(
					null);
			microBladeOemCommand.setIPMIInterface(this.ipmiCMMOEMCommand
					.getIPMIInterface());
			String bladeId = preParameters.get(1);
			byte bladeIndex = (byte) NodeSensorInfo.getBladeIndex(bladeId);
			BladeRemoteInfo bladeRemoteInfo = microBladeOemCommand
					.getBladeRemoteInfo(bladeIndex);
			// The same presence test as the power command: node 0 must be initialized and the
			// blade's remote info must say present; otherwise the command stops with status 151.
			if (microBladeOemCommand
					.getNodeStatus(bladeIndex, (byte) 0)
					.initialized()
					&& bladeRemoteInfo.isPresent()) {
				NodeSensorInfo nodeSensor = microBladeOemCommand
						.getNodeSensor(bladeIndex, (byte) 0);

				// The header and the row are printed with print rather than println, so their own
				// text supplies the line breaks.
				MOut.getForCommand(this).print(
						nodeSensor.to7UStatusFormatedHeader());
				MOut.getForCommand(this).print(
						nodeSensor.to7UStatusFormatedString());
				super.statusCode = 0;
				return;
			} else {
				MOut.getForCommand(this).println(
						"Blade " + bladeId + " is not presented");
				super.statusCode = 151;
				return;
			}
		}

		if (!isMaster) {
			printSlaveCMMUnavailableMessage();
			super.statusCode = 150;
			return;
		}
		BladeSystemEntity bse = new BladeSystemEntity(config);
		bse.setEnableAllQuery(false);
		bse.setIsQueryBladeEntity(true);
		// This query asks for the blade-misc entity rather than the motherboard sensors that the
		// sensor command loads.
		bse.setIsQueryBladeMiscEntity(true);
		bse.getData();
		if (!bse.isLoginSuccessful) {
			MOut.getForCommand(this).println("Login error!");
			super.statusCode = 146;
			return;
		}
		byte bladeIndex = Byte.parseByte(preParameters.get(1));

		BladeEntity blades[] = bse.getBlades();
		// The 1-based blade number becomes a 0-based array index.
		BladeEntity blade = blades[bladeIndex - 1];

		if (blade.getPresent() == 0) {
			MOut.getForCommand(this).println(
					"Blade " + bladeIndex + " is not presented");
			super.statusCode = 151;
			return;
		}

		MOut.getForCommand(this).print(blade.toFormatedHeader());
		MOut.getForCommand(this).print(blade.toFormatedString());
		super.statusCode = 0;
	}

}
