/*
 * Master-only command that prints power use per blade and per power supply. It fetches blades,
 * mainboard sensors and power supplies in a single BladeSystemEntity query and prints a blade
 * table, then a power supply table with a total. Unlike the helpers in SuperBladeCommand, this
 * entity is not given the session's command object.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.MB_B10DRG_SensorEntity;
import com.velvera.ipmi.blade.MB_B10DRI_SensorEntity;
import com.velvera.ipmi.blade.MB_B10DRT_SensorEntity;
import com.velvera.ipmi.blade.PowerSupplyEntity;

public class SuperBladePowerConsumptionCommand extends SuperBladeCommand {
	
	public SuperBladePowerConsumptionCommand() {
		super.setMasterCheckingRequired(true);
	}

	@Override
	public void runCommand() throws Exception {
		StringBuffer sb = new StringBuffer();

		if (isMaster == false) {
			printSlaveCMMUnavailableMessage();
			statusCode = 150;
			return;
		}

		BladeSystemEntity bladeSystemEntity = new BladeSystemEntity(config);
		bladeSystemEntity.setEnableAllQuery(false);
		bladeSystemEntity.setIsQueryBladeEntity(true);
		bladeSystemEntity.setIsQueryMBSensorEntity(true);
		bladeSystemEntity.setIsQueryPowerSupplyEntity(true);

		bladeSystemEntity.getData();
			
		// A failed login in the entity query ends the command with status 146.
		if (!bladeSystemEntity.isLoginSuccessful) {
			MOut.getForCommand(this).println("Login error!");
			statusCode = 146;
			return;
		}
		
		sb.append(String.format("  %-15s | %22s |\n", "Module", "Power Consumption (W)"));
		sb.append(String.format("  %-15s | %22s |\n", "------", "---------------------"));
		for (int i = 0; i < bladeSystemEntity.getBlades().length; i++) {
			BladeEntity blade = bladeSystemEntity.getBlades()[i];
			if (blade.getPresent() > 0) {
				// board model numbers select the sensor entity type
				if (blade.getMBModel() == 29
						|| blade.getMBModel() == 34
						|| blade.getMBModel() == 27
						|| blade.getMBModel() == 33) {
					MB_B10DRI_SensorEntity mb_sensorEntity = (MB_B10DRI_SensorEntity) bladeSystemEntity.getMbSensors()[i];
					sb.append(String.format("  %-15s | %22s |\n", "Blade " + blade.getModuleIndex(),mb_sensorEntity.getPwr()));
				} else if (blade.getMBModel() == 30
						|| blade.getMBModel() == 31
						|| blade.getMBModel() == 32) {
					MB_B10DRT_SensorEntity mb_sensorEntity = (MB_B10DRT_SensorEntity) bladeSystemEntity.getMbSensors()[i];
					sb.append(String.format("  %-15s | %22s |\n", "Blade " + blade.getModuleIndex(),mb_sensorEntity.getPwr()));
				} else if (blade.getMBModel() == 35
						|| blade.getMBModel() == 36
						|| blade.getMBModel() == 37) {
					MB_B10DRG_SensorEntity mb_sensorEntity = (MB_B10DRG_SensorEntity) bladeSystemEntity.getMbSensors()[i];
					sb.append(String.format("  %-15s | %22s |\n", "Blade " + blade.getModuleIndex(),mb_sensorEntity.getPwr()));
				} else {
					sb.append(String.format("  %-15s | %22s |\n", "Blade " + blade.getModuleIndex(),"No support"));
				}
			}
		}
	
		sb.append("\n");
		sb.append(String.format("  %-15s | %22s |\n", "Module", "Power Consumption (W)"));
		sb.append(String.format("  %-15s | %22s |\n", "------", "---------------------"));
		int totalPower = 0;
		for (int i = 0; i < bladeSystemEntity.getPowerSupplies().length; i++) {
			PowerSupplyEntity powerSupply = bladeSystemEntity.getPowerSupplies()[i];
			// Input power is AC volts times RMS current, truncated to an int; for example, 230.0 ×
			// 1.55 = 356.5 gives 356.
			int power = (int) (powerSupply.getAcInputVolt()
				* powerSupply.getAcRMSCurrentFormula());
			if (powerSupply.getPresent() > 0)
				sb.append(String.format("  %-15s | %22s |\n", "PS "
					+ powerSupply.getModuleIndex(), power));
			
			// Every entry's computed power is added to the total, while only supplies that report
			// present get a row.
			totalPower += power;
		}
		sb.append(String.format("  %-15s | %22s |\n", "", ""));
		sb.append(String.format("  %-15s | %22s |\n", "Total", totalPower));

		MOut.getForCommand(this).print(sb.toString());
		statusCode = 0;
	}
}
