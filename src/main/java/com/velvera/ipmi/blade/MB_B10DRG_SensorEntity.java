/*
 * Decodes one fixed-size motherboard sensor record for a blade node into fields, then judges the
 * readings against limits to build three outputs: a list of failure entries, a text table and a
 * list of temperature rows. fromRaw must run first, since every other method reads the fields it
 * fills. This class adds two GPU readings to the parent's layout, and their limits are taken from
 * the record itself. Each check method returns 0 for pass, 1 for fail and 2 for not available, and
 * the three outputs call the same checks, so a sensor's status comes from one place.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.ArrayList;

/**
 * Adds GPU1 and GPU2 temperature sensors to the inherited motherboard sensor set and overrides
 * decoding, reporting and formatting to cover them; the check methods, limit getters and most
 * reading fields come from the parent.
 */
public class MB_B10DRG_SensorEntity extends MB_B10DRI_SensorEntity
{

    /**
     * Signed readings from record bytes 41 and 42; the GPU checks take -127 in either to mean the
     * sensor has no reading.
     */
    protected byte gpu1Temp, gpu2Temp;
    /**
     * Per-GPU high limits sent in the record at bytes 45 and 46 rather than fixed in code; a limit
     * of 0 makes the matching check report not available.
     */
    protected byte gpu1TempLimit, gpu2TempLimit;

    /**
     * Labels for the GPU rows in the failure report, the text table and the temperature list, so
     * all three name these sensors alike.
     */
    public static final String    GPU1               = "GPU1 Temp";
    public static final String    GPU2               = "GPU2 Temp";
	/**
	 * Display label for the sensor read from byte 23, set once by the constructor and used in all
	 * three outputs.
	 */
	String IBtempName;

    /**
     * Selector values for the constructor argument; any other value falls back to the same label
     * as IBF.
     */
    public static final int         IBF                 = 0;
    public static final int         TP                 = 1;
	
    /**
     * Only sets the IB sensor label; all reading fields keep their defaults until fromRaw
     * succeeds.
     */
    public MB_B10DRG_SensorEntity(int ib)
    {
		// Example: an argument of TP labels the sensor 10G Temp, while 0, 5 or -1 all give IB
		// Temp.
		switch (ib)
		{
			case IBF:
				IBtempName = "IB Temp";
				break;
			case TP:
				IBtempName = "10G Temp";
				break;
			default:
				IBtempName = "IB Temp";
				break;
		}
    }

    /**
     * Fills the fields from a record by fixed byte offsets. When the length differs from the blade
     * system's expected size it returns false and leaves every field untouched, so callers must
     * test the result before reading values.
     */
    @Override
    public boolean fromRaw(byte[] raw)
    {
        if(raw.length != BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE)
            return false;

        // Bytes 0 to 21 map one to one onto counters, voltages and temperatures in record order;
        // the flag at byte 1 later gates the failure report.
        pollCount         = raw[0];
        flag              = raw[1];
        vccp0             = raw[2];
        vccp1             = raw[3];
        vDIMMABVoltage    = raw[4];
        vDIMMCDVoltage    = raw[5];
        vDIMMEFVoltage    = raw[6];
        vDIMMGHVoltage    = raw[7];
        p1v05             = raw[8];
        p1v5              = raw[9];
        p1v2              = raw[10];
        p3v3              = raw[11];
        p3v3sb            = raw[12];
        p5v               = raw[13];
        p5vsb             = raw[14];
        p12v              = raw[15];
        batteryVoltage    = raw[16];
        remoteCPU1Temp    = raw[17];
        remoteCPU2Temp    = raw[18];
        systemTemp        = raw[19];
        system2Temp       = raw[20];
        pchTemp           = raw[21];
        // Byte 22 is not read here, so the IB temperature comes from byte 23.
        ibTemp            = raw[23];
        cpu1vrmT          = raw[24];
        cpu2vrmT          = raw[25];
        dimABTemp         = raw[26];
        // Bytes 27 to 29 are skipped, so the DIMM group temperatures jump from offset 26 to 30.
        dimCDTemp         = raw[30];
        dimEFTemp         = raw[31];
        dimGHTemp         = raw[32];
        dimmA1Temp        = raw[33];
        dimmB1Temp        = raw[34];
        dimmC1Temp        = raw[35];
        dimmD1Temp        = raw[36];
        dimmE1Temp        = raw[37];
        dimmF1Temp        = raw[38];
        dimmG1Temp        = raw[39];
        dimmH1Temp        = raw[40];
        // The GPU readings and then the CPU and GPU limits fill bytes 41 to 46, so the limits used
        // by those checks arrive in the same record as the readings.
        gpu1Temp          = raw[41];
        gpu2Temp          = raw[42];
        cpu1TempLimit     = raw[43];
        cpu2TempLimit     = raw[44];
        gpu1TempLimit     = raw[45];
        gpu2TempLimit     = raw[46];
        // Power is the only two-byte field: bytes 47 and 48 are copied into a scratch array and
        // combined by ByteUtility into one int, so the status bytes that follow start at 49.
        byte[] shift = new byte[2];
        System.arraycopy(raw, 47, shift, 0, 2);
        pwr               = ByteUtility.twoBytesToInt(shift);
        systemHealth      = raw[49];
        hdd0Status        = raw[50];
        hdd1Status        = raw[51];
        hdd2Status        = raw[52];
        hdd3Status        = raw[53];
        watchdog          = raw[54];

        // Stores a reference to the caller's array, not a copy, and only after every field is set,
        // so raw is assigned only for a record that passed the length test.
        this.raw = raw;
        return true;

    }

    /**
     * Builds one failure entry for each sensor whose check returns exactly 1; sensors that pass
     * (0) or are not available (2) add nothing, and entries appear in the fixed order of the tests
     * below.
     */
    @Override
    public ArrayList generateFailureReport(BladeEntity blade_entity, int node_id)
    {
        ArrayList      failures      = new ArrayList();

        // Unless the flag byte from the record equals 1, no sensor is judged and an empty list
        // comes back; for example, with flag 0 even a GPU reading above its limit is not reported.
        if(getFlag() != 1)
            return failures;

        if(checkRemoteCPU1Temp() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "CPU1 Temp"));
        if(checkRemoteCPU2Temp() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "CPU2 Temp"));
        if(checkGPU1Temp() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, GPU1));
        if(checkGPU2Temp() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, GPU2));
        if(checkSystemTemp() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "System"));
        if(checkSystemTemp2() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "Peripheral"));
        if(checkCpu1CoreVoltage() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "VCPU1"));
        if(checkCpu2CoreVoltage() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "VCPU2"));
        if(checkVDIMMABVoltage() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "VDIMMAB"));
        if(checkVDIMMCDVoltage() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "VDIMMCD"));
        if(checkVDIMMEFVoltage() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "VDIMMEF"));
        if(checkVDIMMGHVoltage() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "VDIMMGH"));
        if(checkp1v05() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "1.05V PCH"));
        if(checkp1v5() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "1.5V PCH"));
        if(checkp1v2() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "1.2V BMC"));
        if(checkV3p3() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "3.3VCC"));
        if(checkV3p3sb() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "3.3VSB"));
        if(checkV5() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "5VCC"));
         if(checkV5sb() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "5VSB"));
        if(checkV12() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "12V"));
        if(checkBatteryVoltage() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "VBAT"));
        if(checkPCHTemp() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "PCH"));
        // Uses the label chosen in the constructor, so the same sensor is reported as IB Temp or
        // 10G Temp depending on how the object was built.
        if(checkIBTemp() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, IBtempName));
        if(checkCPU1VRMTemp() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "CPU1 VRM"));
        if(checkCPU2VRMTemp() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "CPU2 VRM"));
        // The four DIMM group sensors go through checkDIMMXXTemp and the eight single DIMM sensors
        // below go through checkDIMMTemp, each given its raw reading as the argument.
        if(checkDIMMXXTemp(dimABTemp)==1  )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "DIMMAB VRM"));
        if(checkDIMMXXTemp(dimCDTemp)==1  )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "DIMMCD VRM"));
        if(checkDIMMXXTemp(dimEFTemp)==1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "DIMMEF VRM"));
        if(checkDIMMXXTemp(dimGHTemp)==1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "DIMMGH VRM"));
        if(checkDIMMTemp(dimmA1Temp)==1)
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "DIMM_A1"));
        if(checkDIMMTemp(dimmB1Temp)==1)
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "DIMM_B1"));
        if(checkDIMMTemp(dimmC1Temp)==1)
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "DIMM_C1"));
        if(checkDIMMTemp(dimmD1Temp)==1)
            failures.add(generateBladeSensorFailure(blade_entity, node_id,"DIMM_D1"));
        if(checkDIMMTemp(dimmE1Temp)==1)
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "DIMM_E1"));
        if(checkDIMMTemp(dimmF1Temp)==1)
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "DIMM_F1"));
        if(checkDIMMTemp(dimmG1Temp)==1)
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "DIMM_G1"));
        if(checkDIMMTemp(dimmH1Temp)==1)
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "DIMM_H1"));
        // The power test uses this class's checkPower, which treats a reading of 0 as not
        // available.
        if(checkPower() == 1 )
            failures.add(generateBladeSensorFailure(blade_entity, node_id, "Power Consumption"));



        return failures;
    }

    /**
     * Rebuilds the table from scratch on each call by replacing formatedString, so repeated calls
     * do not append to the last result. Each row is passed to addRaw with its status code, label,
     * reading, low limit and high limit.
     */
    @Override
    public String toFormatedString()
    {
        formatedString = new StringBuffer();

        // The header row and the dashed row use the same template as the data rows so the columns
        // line up.
        formatedString.append(String.format(formatTemplate, "Status", "Sensor", "Reading", "Low Limit", "High Limit"));

        formatedString.append(String.format(formatTemplate, "------", "------", "-------", "---------", "----------"));

        // Temperature rows show N/A as the low limit because only a high limit is compared. CPU
        // and GPU limits come from the record; the others come from getter methods.
        addRaw(checkRemoteCPU1Temp(), "CPU1 Temp", 
				showCandF(getRemoteCPU1Temp()), "N/A", String.valueOf(showCandF(cpu1TempLimit)));
        addRaw(checkRemoteCPU2Temp(), "CPU2 Temp", 
				showCandF(getRemoteCPU2Temp()), "N/A", String.valueOf(showCandF(cpu2TempLimit)));
        addRaw(checkGPU1Temp(), GPU1, 
				showCandF(getGpu1Temp()), "N/A", String.valueOf(showCandF(gpu1TempLimit)));
        addRaw(checkGPU2Temp(), GPU2, 
				showCandF(getGpu2Temp()), "N/A", String.valueOf(showCandF(gpu2TempLimit)));
        addRaw(checkSystemTemp(), "System", 
				showCandF(systemTemp), "N/A", String.valueOf(showCandF(getSystemHighTempLimit())));
        addRaw(checkSystemTemp2(), "Peripheral", 
				showCandF(system2Temp), "N/A", String.valueOf(showCandF(getSystemHighTempLimit())));
        addRaw(checkCPU1VRMTemp(), "CPU1 VRM", 
				showCandF(cpu1vrmT), "N/A", String.valueOf(showCandF(getCPUVRMTempHighLimit())));
        addRaw(checkCPU2VRMTemp(), "CPU2 VRM", 
				showCandF(cpu2vrmT), "N/A", String.valueOf(showCandF(getCPUVRMTempHighLimit())));
        addRaw(checkDIMMXXTemp(dimABTemp), "DIMMAB VRM", 
				showCandF(dimABTemp), "N/A", String.valueOf(showCandF(getDIMXXVRMHighTemp())));
        addRaw(checkDIMMXXTemp(dimCDTemp), "DIMMCD VRM", 
				showCandF(dimCDTemp), "N/A", String.valueOf(showCandF(getDIMXXVRMHighTemp())));
        addRaw(checkDIMMXXTemp(dimEFTemp), "DIMMEF VRM", 
				showCandF(dimEFTemp), "N/A", String.valueOf(showCandF(getDIMXXVRMHighTemp())));
        addRaw(checkDIMMXXTemp(dimGHTemp), "DIMMGH VRM", 
				showCandF(dimGHTemp), "N/A", String.valueOf(showCandF(getDIMXXVRMHighTemp())));
        addRaw(checkPCHTemp(), "PCH", 
				showCandF(pchTemp), "N/A", String.valueOf(showCandF(getControllerHighTempLimit())));
        addRaw(checkIBTemp(), IBtempName, 
				showCandF(ibTemp), "N/A", String.valueOf(showCandF(getControllerHighTempLimit())));
        // The single DIMM rows show a fixed 85 as the high limit, passed through showCandF like
        // the readings.
        addRaw(checkDIMMTemp(dimmA1Temp), "DIMM_A1", 
				showCandF(dimmA1Temp), "N/A", String.valueOf(showCandF((byte) 85)));
        addRaw(checkDIMMTemp(dimmB1Temp), "DIMM_B1", 
				showCandF(dimmB1Temp), "N/A", String.valueOf(showCandF((byte) 85)));
        addRaw(checkDIMMTemp(dimmC1Temp), "DIMM_C1", 
				showCandF(dimmC1Temp), "N/A", String.valueOf(showCandF((byte) 85)));
        addRaw(checkDIMMTemp(dimmD1Temp), "DIMM_D1", 
				showCandF(dimmD1Temp), "N/A", String.valueOf(showCandF((byte) 85)));
        addRaw(checkDIMMTemp(dimmE1Temp), "DIMM_E1", 
				showCandF(dimmE1Temp), "N/A", String.valueOf(showCandF((byte) 85)));
        addRaw(checkDIMMTemp(dimmF1Temp), "DIMM_F1", 
				showCandF(dimmF1Temp), "N/A", String.valueOf(showCandF((byte) 85)));
        addRaw(checkDIMMTemp(dimmG1Temp), "DIMM_G1", 
				showCandF(dimmG1Temp), "N/A", String.valueOf(showCandF((byte) 85)));
        addRaw(checkDIMMTemp(dimmH1Temp), "DIMM_H1", 
				showCandF(dimmH1Temp), "N/A", String.valueOf(showCandF((byte) 85)));
        // Voltage rows show the formula-converted reading and both limits through d2StrV, because
        // these checks compare against a low and a high bound.
        addRaw(checkCpu1CoreVoltage(), "VCPU1", d2StrV(getCpu1CoreVoltageFormula()), d2StrV(getVccpLowLimit()),
                d2StrV(getVccpHighLimit()));
        addRaw(checkCpu2CoreVoltage(), "VCPU2", d2StrV(getCpu2CoreVoltageFormula()), d2StrV(getVccpLowLimit()),
                d2StrV(getVccpHighLimit()));
        addRaw(checkVDIMMABVoltage(), "VDIMMAB", d2StrV(getVDIMMABVoltageFormula()), d2StrV(getVDIMMLowLimit()),
                d2StrV(getVDIMMHighLimit()));
        addRaw(checkVDIMMCDVoltage(), "VDIMMCD", d2StrV(getVDIMMCDVoltageFormula()), d2StrV(getVDIMMLowLimit()),
                d2StrV(getVDIMMHighLimit()));
        addRaw(checkVDIMMEFVoltage(), "VDIMMEF", d2StrV(getVDIMMEFVoltageFormula()), d2StrV(getVDIMMLowLimit()),
                d2StrV(getVDIMMHighLimit()));
        addRaw(checkVDIMMGHVoltage(), "VDIMMGH", d2StrV(getVDIMMGHVoltageFormula()), d2StrV(getVDIMMLowLimit()),
                d2StrV(getVDIMMHighLimit()));
        addRaw(checkp1v05(), "1.05V PCH", d2StrV(getP1V05Formula()), d2StrV(getP1V05LowLimit()),
                d2StrV(getP1V05HighLimit()));
        addRaw(checkp1v5(), "1.5V PCH", d2StrV(getP1V5Formula()), d2StrV(getP1V5LowLimit()),
                d2StrV(getP1V5HighLimit()));
        addRaw(checkp1v2(), "1.2V BMC", d2StrV(getP1V2Formula()), d2StrV(getP1V2LowLimit()),
                d2StrV(getP1V2HighLimit()));
        addRaw(checkV3p3(), "3.3VCC", d2StrV(getV3p3Formula()), d2StrV(getP3V3LowLimit()),
                d2StrV(getP3V3HighLimit()));
        addRaw(checkV3p3sb(), "3.3VSB", d2StrV(getV3p3sbFormula()), d2StrV(getP3V3LowLimit()),
                d2StrV(getP3V3HighLimit()));
        addRaw(checkV5(), "5VCC", d2StrV(getV5Formula()), d2StrV(getV5LowLimit()),
                d2StrV(getV5HighLimit()));
        addRaw(checkV5sb(), "5VSB", d2StrV(getV5sbFormula()), d2StrV(getV5LowLimit()),
                d2StrV(getV5HighLimit()));
        addRaw(checkV12(), "12V", d2StrV(getV12Formula()), d2StrV(getV12LowLimit()),
                d2StrV(getV12HighLimit()));
        addRaw(checkBatteryVoltage(), "VBAT", d2StrV(getBatteryVoltageFormula()), d2StrV(getBatteryVoltageLowLimit()),
                d2StrV(getBatteryVoltageHighLimit()));
        // Power is shown as the plain integer from bytes 47 and 48, with a printed low limit of 0.
        addRaw(checkPower(), "Power Consumption", Integer.toString(pwr), "0", "" + getPowerHighLimit());
        // The watchdog row is always given status 2, the not available code, so it is never marked
        // pass or fail; only its text comes from getWatchDogStatus.
        addRaw(2, "Watchdog", getWatchDogStatus(), "N/A", "N/A");

        return formatedString.toString();
    }

    /**
     * Returns the table's temperature rows as TemperatureData objects plus an LSI row, with PCH,
     * the IB sensor and LSI placed before the VRM rows; each call builds a new list.
     */
    @Override
    public ArrayList<TemperatureData> getTemperatures()
    {
        ArrayList<TemperatureData> Temps = new ArrayList<TemperatureData>();

        Temps.add(createTemperatureData(
                            checkRemoteCPU1Temp(), "CPU1 Temp", showCandF(getRemoteCPU1Temp()), "N/A", String.valueOf(showCandF(cpu1TempLimit) )));
        Temps.add(createTemperatureData(
                            checkRemoteCPU2Temp(), "CPU2 Temp", showCandF(getRemoteCPU2Temp()), "N/A", String.valueOf(showCandF(cpu2TempLimit) )));
        Temps.add(createTemperatureData(
                            checkGPU1Temp(), GPU1, showCandF(getGpu1Temp()), "N/A", String.valueOf(showCandF(gpu1TempLimit) )));
        Temps.add(createTemperatureData(
                            checkGPU2Temp(), GPU2, showCandF(getGpu2Temp()), "N/A", String.valueOf(showCandF(gpu2TempLimit) )));
        // The System and Peripheral rows show staticSystemTempHighLimit as their high limit, while
        // their status comes from the same checks the table uses.
        Temps.add(createTemperatureData(
                            checkSystemTemp(), "System", showCandF(getSystemTemp()), "N/A", String.valueOf(showCandF(staticSystemTempHighLimit))));
        Temps.add(createTemperatureData(
                            checkSystemTemp2(), "Peripheral", showCandF(system2Temp), "N/A", String.valueOf(showCandF(staticSystemTempHighLimit))));
        Temps.add(createTemperatureData(
                            checkPCHTemp(), "PCH", showCandF(pchTemp), "N/A", String.valueOf(showCandF(getControllerHighTempLimit()) )));
        Temps.add(createTemperatureData(
							checkIBTemp(), IBtempName, showCandF(ibTemp), "N/A", String.valueOf(showCandF(getControllerHighTempLimit() ))));
		// The LSI row appears only in this list; neither the failure report nor the table includes
		// it.
		Temps.add(createTemperatureData(
							checkLSITemp(), "LSI Temp", showCandF(lsiTemp), "N/A", String.valueOf(showCandF(getLSITempLimit()) )));
        Temps.add(createTemperatureData(
                            checkCPU1VRMTemp(), "CPU1 VRM", showCandF(cpu1vrmT), "N/A", String.valueOf(showCandF(getCPUVRMTempHighLimit()))));
        Temps.add(createTemperatureData(
                            checkCPU2VRMTemp(), "CPU2 VRM", showCandF(cpu2vrmT), "N/A", String.valueOf(showCandF(getCPUVRMTempHighLimit()))));
        Temps.add(createTemperatureData(
                            checkDIMMXXTemp(dimABTemp), "DIMMAB VRM", showCandF(dimABTemp), "N/A", String.valueOf(showCandF(getDIMXXVRMHighTemp()))));
        Temps.add(createTemperatureData(
                            checkDIMMXXTemp(dimCDTemp), "DIMMCD VRM", showCandF(dimCDTemp), "N/A", String.valueOf(showCandF(getDIMXXVRMHighTemp()))));
        Temps.add(createTemperatureData(
                            checkDIMMXXTemp(dimEFTemp), "DIMMEF VRM", showCandF(dimEFTemp), "N/A", String.valueOf(showCandF(getDIMXXVRMHighTemp()))));
        Temps.add(createTemperatureData(
                            checkDIMMXXTemp(dimGHTemp), "DIMMGH VRM", showCandF(dimGHTemp), "N/A", String.valueOf(showCandF(getDIMXXVRMHighTemp()))));
        Temps.add(createTemperatureData(
                            checkDIMMTemp(dimmA1Temp), "DIMM_A1", showCandF(dimmA1Temp), "N/A", String.valueOf(showCandF((byte) 85))));
        Temps.add(createTemperatureData(
                            checkDIMMTemp(dimmB1Temp),  "DIMM_B1", showCandF(dimmB1Temp), "N/A", String.valueOf(showCandF((byte) 85))));
        Temps.add(createTemperatureData(
                            checkDIMMTemp(dimmC1Temp), "DIMM_C1", showCandF(dimmC1Temp), "N/A", String.valueOf(showCandF((byte) 85))));
        Temps.add(createTemperatureData(
                            checkDIMMTemp(dimmD1Temp), "DIMM_D1", showCandF(dimmD1Temp), "N/A", String.valueOf(showCandF((byte) 85))));
        Temps.add(createTemperatureData(
                            checkDIMMTemp(dimmE1Temp), "DIMM_E1", showCandF(dimmE1Temp), "N/A", String.valueOf(showCandF((byte) 85))));
        Temps.add(createTemperatureData(
                            checkDIMMTemp(dimmF1Temp), "DIMM_F1", showCandF(dimmF1Temp), "N/A", String.valueOf(showCandF((byte) 85))));
        Temps.add(createTemperatureData(
                            checkDIMMTemp(dimmG1Temp), "DIMM_G1", showCandF(dimmG1Temp), "N/A", String.valueOf(showCandF((byte) 85))));
        Temps.add(createTemperatureData(
                            checkDIMMTemp(dimmH1Temp), "DIMM_H1", showCandF(dimmH1Temp), "N/A", String.valueOf(showCandF((byte) 85))));

        return Temps;
    }

    /**
     * The reading getters return the signed bytes exactly as decoded, with no unit conversion;
     * callers here pass them to showCandF for display.
     */
    public byte getGpu1Temp()
    {
        return gpu1Temp;
    }

    public byte getGpu2Temp()
    {
        return gpu2Temp;
    }

    /**
     * The limit getters return the per-GPU limits decoded from the record, which stay 0 until
     * fromRaw has run.
     */
    public byte getGpu1TempLimit()
    {
        return gpu1TempLimit;
    }

    public byte getGpu2TempLimit()
    {
        return gpu2TempLimit;
    }

    // 2: not available, 0: pass, 1: fail
    public int checkGPU1Temp()
    {

        // The not-available tests come before the limit compare, so a reading of -127 or a limit
        // of 0 returns 2. Otherwise a reading equal to the limit fails: with limit 85, a reading
        // of 84 gives 0 and 85 gives 1.
        if(getGpu1Temp()== -127)
            return 2;
        if( gpu1TempLimit== 0)
            return 2;
        return getGpu1Temp()<gpu1TempLimit?0:1;
    }

    /**
     * Applies the same rules as the GPU1 check to the second GPU's reading and limit.
     */
    public int checkGPU2Temp()
    {
        if(getGpu2Temp()== -127)
            return 2;
        if(gpu2TempLimit== 0)
            return 2;
        return getGpu2Temp()<gpu2TempLimit?0:1;
    }

    /**
     * Overrides the parent's power test: a reading of 0 returns 2, otherwise the reading must stay
     * below getPowerHighLimit. With a limit of 300, a reading of 299 passes and 300 fails.
     */
    @Override
    public int checkPower()
    {
        if( pwr == 0)
            return 2;
        return pwr<getPowerHighLimit()? 0:1;
    }
	
	/**
	 * Exposes the label chosen in the constructor so other code can name this sensor the same way
	 * the outputs here do.
	 */
	public String getIBtempName()
	{
		return IBtempName;
	}
}
