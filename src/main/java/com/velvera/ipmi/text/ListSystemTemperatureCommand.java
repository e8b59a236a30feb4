/*
 * Builds and prints a temperature table for a master CMM, covering blade motherboard sensors,
 * power supplies, gigabit and 10G switches and InfiniBand modules. runCommand fills the shared
 * formatedString buffer in that order through the add helpers. Each helper first checks presence
 * or flag fields, then appends rows through addRaw using one column template. Readings are shown
 * in both Celsius and Fahrenheit; switch and InfiniBand rows are compared against a fixed limit of
 * 80 C.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.GigabitSwitchEntity;
import com.velvera.ipmi.blade.IBFDREntity;
import com.velvera.ipmi.blade.IBQDREntity;
import com.velvera.ipmi.blade.InfiniBandEntity;
import com.velvera.ipmi.blade.PowerSupplyEntity;
import com.velvera.ipmi.blade.TemperatureData;
import com.velvera.ipmi.blade.TenGSwitchEntity;

import java.util.ArrayList;

public class ListSystemTemperatureCommand extends SuperBladeCommand {

    /**
     * A new buffer is created on each run; addRaw requires it to have been created by runCommand.
     */
    StringBuffer formatedString;
    /**
     * Status is left-aligned in 6 characters, module in 12 and sensor in 20, while reading and
     * high limit are right-aligned in 10. Longer values widen their column rather than being cut.
     */
    String formatTemplate = "  %-6s | %-12s | %-20s | %10s | %10s |\n";

    public ListSystemTemperatureCommand() {
        super.setMasterCheckingRequired(true);
    }

    @Override
    public void runCommand() throws Exception {
        if (!isMaster) {
            printSlaveCMMUnavailableMessage();
            statusCode = 150;
            return;
        }
        BladeSystemEntity bladeSystemEntity = getBladeSystemEntity();
        // A null result ends the command with statusCode 149 and no table.
        if (bladeSystemEntity == null) {
            statusCode = 149;
            return;
        }
        formatedString = new StringBuffer();
        formatedString.append(String.format(formatTemplate, "Status", "Module", "Sensor", "Reading", "High Limit"));
        formatedString.append(String.format(formatTemplate, "------", "------", "------", "-------", "----------"));
        // The loop bound is the blade count, but entries come from getMbSensors, so the two arrays
        // must have at least the same length. Blades are labelled from 1.
        for (int i = 0; i < bladeSystemEntity.getBlades().length; i++) {
            AbstractMBSensorEntity entity = bladeSystemEntity.getMbSensors()[i];
            addBladeTemp(entity, i+1);
        }
        for (int i = 0; i < bladeSystemEntity.getPowerSupplies().length; i++) {
            PowerSupplyEntity entity = bladeSystemEntity.getPowerSupplies()[i];
            addPowerTemp(entity, i+1);
        }
        for (int i = 0; i < bladeSystemEntity.getGigabitSwitchs().length; i++) {
            GigabitSwitchEntity entity = bladeSystemEntity.getGigabitSwitchs()[i];
            addGBTemp(entity, i+1);
        }
        for (int i = 0; i < bladeSystemEntity.getTenGSwitches().length; i++) {
            TenGSwitchEntity entity = bladeSystemEntity.getTenGSwitches()[i];
            addTenGTemp(entity, i+1);
        }
        for (int i = 0; i < bladeSystemEntity.getInfiniBands().length; i++) {
            addIBTemp(bladeSystemEntity,i+1);
        }
        MOut.getForCommand(this).println(formatedString.toString());
        statusCode = 0;
    }

    /**
     * A flag of 0 skips the blade entirely; otherwise every TemperatureData entry becomes its own
     * row, with status and limit taken from the data as given.
     */
    private void addBladeTemp(AbstractMBSensorEntity entity, int num ) {
        if(entity.getFlag() == 0)
            return;
        ArrayList<TemperatureData> dataList = entity.getTemperatures();
        if(dataList != null){
            for(int index = 0; index < dataList.size(); index++){
                TemperatureData data = dataList.get(index);
                addRaw(data.getStatus(),("Blade " + (num)), data.getSensor(), data.getReading(), data.getHiLimit());
            }
        }
    }

    private void addPowerTemp(PowerSupplyEntity entity, int num ) {
        if(entity.getPresent() == 0)
            return;
        // Power rows compare against the supply's own limit, and a reading equal to the limit is
        // reported as Fail.
        addRaw(entity.getTemperature() < entity.getTemperatureHighLimit() ? "OK" : "Fail", "Power " + (num), "Temp.", showCandF(entity.getTemperature()),showCandF(entity.getTemperatureHighLimit()));
    }

    private void addGBTemp(GigabitSwitchEntity entity, int num ) {
        // Gigabit switches need presence and initialized equal to 1; a reading of 80 or more is
        // reported as Fail.
        if(entity.getPresent() > 0 && entity.getInitialized() == 1)
            addRaw(entity.getSwitchTemperature() < 80 ? "OK" : "Fail", "GBSW " + (num), "Switch", "" + showCandF(entity.getSwitchTemperature()), showCandF((byte)80));
    }

    /**
     * The label number is offset by 2, so the first 10G switch appears as 10G SW 3.
     */
    private void addTenGTemp(TenGSwitchEntity entity, int num ) {
        if(entity.getPresent() > 0 && entity.is10GSwitch())
            addRaw(entity.getSwitchTemperature() < 80 ? "OK" : "Fail", "10G SW " + (num+2), "Switch", "" + showCandF(entity.getSwitchTemperature()), showCandF((byte) 80));
    }

    private void addIBTemp(BladeSystemEntity bladeSystemEntity, int num) {
        InfiniBandEntity entity = bladeSystemEntity.getInfiniBands()[num-1];
        TenGSwitchEntity tenEntity = bladeSystemEntity.getTenGSwitches()[num-1];
        IBQDREntity qDREntity = bladeSystemEntity.getIBQDRs()[num-1];
        IBFDREntity fDREntity = bladeSystemEntity.getIBFDRs()[num-1];
        if(entity.getPresent() == 0)
            return;
        // Uses the same selection as the InfiniBand status view: a plain module row when the
        // fields describe an initialized standard module, otherwise a QDR or FDR switch row, or no
        // row if neither matches.
        if(!(entity.getPresent() > 0 && entity.getReserve3() == 0 && (entity.getFlag()&0xfe) == (byte)0 && tenEntity.is10GSwitch() == false && entity.getInitialized() == 1) ){
            if(qDREntity.getPresent() > 0 && (qDREntity.isIBQDR() || qDREntity.isIBQDRPassThru()))
                addRaw(qDREntity.getSwitchTemp()<80?"OK":"Fail", "IBQDR " + (num), "Temp.", showCandF(qDREntity.getSwitchTemp()), showCandF((byte)80));
            else if(fDREntity.getPresent() > 0 && fDREntity.isIBFDR())
                addRaw(fDREntity.getSwitchTempFormula()<80?"OK":"Fail", "IBFDR " + (num), "Temp.", showCandF((byte) fDREntity.getSwitchTempFormula()), showCandF((byte)80));
        }
        else
            addRaw(entity.getTemperature() < 80 ? "OK" : "Fail"  , "InfiniBand " + (num), "Temp.", showCandF(entity.getTemperature()), showCandF((byte)80));
    }

    /**
     * Appends one formatted row. Every argument is already text, so callers convert readings, for
     * example through showCandF, before calling.
     */
    protected void addRaw(
            String status,
            String moduleName,
            String sensorName,
            String reading,
            String highlimit) {
        formatedString.append(String.format(formatTemplate, status, moduleName, sensorName, reading, highlimit));
    }

    protected String showCandF(byte temp) {
        // -127 marks an unavailable reading
        if (temp == -127) {
            return "N/A";
        }
        // Fahrenheit is rounded, and values below 100 get one leading space. For example, 25 gives
        // 25*1.8+32 = 77 and prints 25C/ 77F, while 40 gives 104 and prints 40C/104F.
        long far = Math.round((temp * 1.8) + 32);
        return temp + "C/" + ((far < 100) ? " " : "") + far + "F";
    }

    public String getBar(byte c) {
        return null;
    }

}
