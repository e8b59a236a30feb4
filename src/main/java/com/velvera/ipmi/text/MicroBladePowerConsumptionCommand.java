/*
 * Prints a table of the current power draw of each present power supply in slots 0-7, followed by
 * a Total row that sums them.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.PowerSupplyInfo;

public class MicroBladePowerConsumptionCommand extends MicroBladeCommand {

    @Override
    public void runCommand() throws Exception {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(String.format("  %-15s | %22s |\n", "Module", "Power Consumption (W)"));
        stringBuffer.append(String.format("  %-15s | %22s |\n", "------", "---------------------"));
        int totalConsumption = 0;
        // Queries eight supply slots. The second argument, 1, is passed unchanged on every call.
        for (int powerSupplyIndex = 0; powerSupplyIndex < 8; powerSupplyIndex++) {
            PowerSupplyInfo powerSupplyInfo = ipmiMicroBladeOEMCommand.getPowerSupply(
                    (byte) powerSupplyIndex, (byte) 1);
            int curConsumption = 0;
            if (powerSupplyInfo.isPresent()) {
                curConsumption = powerSupplyInfo.getCurPowerConsumption();
                stringBuffer.append(String.format(
                        "  %-15s | %22s |\n",
                        "PS " + PowerSupplyInfo.getIndex(powerSupplyIndex),
                        curConsumption));
            }
            // An absent supply adds 0 and gets no row, so two present supplies at 450 and 460 W
            // give a Total of 910.
            totalConsumption += curConsumption;
        }
        stringBuffer.append(String.format("  %-15s | %22s |\n", "", ""));
        stringBuffer.append(String.format("  %-15s | %22s |\n", "Total", totalConsumption));
        MOut.G(this).print(stringBuffer.toString());
        statusCode = 0;
    }

}
