/*
 * Prints hardware configuration for one blade. preValidate detects a MicroBlade chassis from the
 * GUID, records it in isMicroBlade and checks the index in the matching format. runCommand then
 * either prints node 0's sensor data in 7U configuration format, without the master check, or on
 * other chassis checks master, login and presence and prints the blade's hardware info from the
 * management module.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class BladeConfigCommand extends SuperBladeCommand {

	/**
	 * Set only in preValidate, so runCommand depends on preValidate having run to choose the
	 * MicroBlade path.
	 */
	boolean isMicroBlade = false;

	public BladeConfigCommand() {
		super.setMasterCheckingRequired(true);
	}

	@Override
	public boolean preValidate() {
		byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config
				.getIp());

		if (IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID)
				|| IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID)
				|| IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(systemGUID)) {
			this.isMicroBlade = true;
			this.getBladeMaxSize();
			// MicroBlade indexes are strings mapped by NodeSensorInfo.getBladeIndex; a negative
			// result means the string names no blade.
			if (NodeSensorInfo.getBladeIndex(preParameters.get(1)) < 0) {
				MOut.getForCommand(this).println("blade Index out of range");
				return false;
			}
			return true;
		}

		int maxSize = getBladeMaxSize();

		byte index = Byte.parseByte((String) preParameters.get(1));

		if (index < 1 || index > maxSize) {
			MOut.getForCommand(this).println("blade Index out of range");
			return false;
		}

		return true;
	}

	@Override
	public void runCommand() throws Exception {

		if (this.isMicroBlade) {
			IPMIMicroBladeOEMCommand microBladeCommand = new IPMIMicroBladeOEMCommand(
					null);
			microBladeCommand.setIPMIInterface(this.ipmiCMMOEMCommand
					.getIPMIInterface());

			String fullIndex = (String) preParameters.get(1);
			byte index = (byte) NodeSensorInfo.getBladeIndex(fullIndex);

			BladeRemoteInfo info = microBladeCommand.getBladeRemoteInfo(index);

			// Both node 0's initialized status and the blade's presence are required; failing
			// either gives status 151.
			if (!microBladeCommand.getNodeStatus(index, (byte) 0).initialized()
					|| !info.isPresent()) {
				MOut.getForCommand(this).println(
						"Blade " + fullIndex + " is not presented");
				statusCode = 151;
				return;
			}

			NodeSensorInfo sensorInfo = microBladeCommand.getNodeSensor(index,
					(byte) 0);

			// print adds no line break of its own, unlike the println used on the standard path.
			MOut.getForCommand(this).print(sensorInfo.to7UConfigFormatString());
			statusCode = 0;
			return;
		}

		if (!isMaster) {
			printSlaveCMMUnavailableMessage();
			statusCode = 150;
			return;
		}

		BladeSystemEntity entity = new BladeSystemEntity(config);
		entity.setEnableAllQuery(false);
		entity.setIsQueryBladeEntity(true);
		entity.setIsQueryMBSensorEntity(true);
		entity.getData();
		if (!entity.isLoginSuccessful) {
			MOut.getForCommand(this).println("Login error!");
			statusCode = 146;
			return;
		}

		// Standard chassis use a plain 1-based number, so blade 1 maps to getBlades()[0].
		byte index = Byte.parseByte((String) preParameters.get(1));

		BladeEntity blade = entity.getBlades()[index - 1];

		if (blade.getPresent() == 0) {
			MOut.getForCommand(this).println("Blade " + index
					+ " is not presented");
			statusCode = 151;
			return;

		}

		IPMICMMOEMCommand.BladeHWInfo hwInfo = ipmiCMMOEMCommand
				.getBladeHWInfo(index);

		MOut.getForCommand(this).println(hwInfo.toFormatString());
		statusCode = 0;
	}
}
