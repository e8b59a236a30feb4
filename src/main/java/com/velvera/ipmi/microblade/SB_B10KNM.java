/*
 * Decodes a raw sensor buffer into 42 Sensor objects and renders most of them as a text table.
 * fromRaw passes the whole buffer to the parent, then walks this class's declared fields by
 * reflection and gives each Sensor a 12-byte slice in turn. toFormatedString pairs sensors with
 * labels and type codes in a fixed order and formats one row per entry from the values fromRaw
 * last stored. Decoding has to happen before formatting for the rows to be current.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.text.MOut;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Every declared field must be a Sensor, because fromRaw casts each one and does not catch a
 * ClassCastException. The field order sets the byte offsets.
 */
public class SB_B10KNM extends AbstractSBEntity {
    /**
     * Reads bytes 0–11; pchTemp takes 12–23, and each later field moves on by 12.
     */
    public Sensor cpu1Temp = new Sensor();
    public Sensor pchTemp = new Sensor();
    public Sensor cpu1vrm1Temp = new Sensor();
    public Sensor cpu1vrm2Temp = new Sensor();
    public Sensor dimmABCvrmTemp = new Sensor();
    public Sensor dimmDEFvrmTemp = new Sensor();
    public Sensor system1Temp = new Sensor();
    public Sensor system2Temp = new Sensor();
    public Sensor inletTemp = new Sensor();
    public Sensor AOC_IBHTTemp = new Sensor();
    public Sensor vCCPTemp = new Sensor();
    public Sensor vCCUTemp = new Sensor();
    public Sensor vCC_CLRTemp = new Sensor();
    public Sensor vCC_MLBTemp = new Sensor();
    public Sensor p1DimmA1Temp = new Sensor();
    public Sensor p1DimmB1Temp = new Sensor();
    public Sensor p1DimmC1Temp = new Sensor();
    public Sensor p1DimmD1Temp = new Sensor();
    public Sensor p1DimmE1Temp = new Sensor();
    public Sensor p1DimmF1Temp = new Sensor();
    public Sensor v12SB = new Sensor();
    public Sensor v5SB = new Sensor();
    public Sensor v3P3 = new Sensor();
    public Sensor vBAT = new Sensor();
    public Sensor vCpu_core = new Sensor();
    public Sensor vCCU = new Sensor();
    public Sensor vCCCLR = new Sensor();
    public Sensor vDIMMABC = new Sensor();
    public Sensor vDIMMDEF = new Sensor();
    public Sensor v3P3SB = new Sensor();
    public Sensor vCCMLB = new Sensor();
    public Sensor vCCPIO = new Sensor();
    public Sensor p1V05_PCH = new Sensor();
    public Sensor vCCP0123 = new Sensor();
    public Sensor p1V5_PCH = new Sensor();
    public Sensor vCCP4567 = new Sensor();
    public Sensor AOC_OPHTemp = new Sensor();
    public Sensor watchdog = new Sensor();
    public Sensor pwr = new Sensor();
    public Sensor AOM_B_4MTemp = new Sensor();
    public Sensor AOC_B25GTemp = new Sensor();
    /**
     * As the 42nd field this reads bytes 492–503, so a complete buffer is at least 504 bytes.
     */
    public Sensor nvme1_SSDTemp = new Sensor();

    @Override
    public void fromRaw(byte[] data) {

        // The sensor slices below also begin at offset 0 of the same buffer.
        super.fromRaw(data);



        // getClass() gives the runtime class, so a subclass would have its own fields listed here
        // instead.
        Field[] sensorFields = this.getClass().getDeclaredFields();

        int sensorOffset = 0;


        // each declared sensor field takes 12 bytes, in declaration order
        for (Field sensorField : sensorFields) {

            // A failed field is printed and skipped, but the offset below still advances, so later
            // sensors keep their slices.
            try {
                ((Sensor)sensorField.get(this)).fromRaw(ByteUtility.getBytes(data, sensorOffset, 12));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            sensorOffset += 12;
        }

    }

    @Override
    public String toFormatedString() {

        StringBuffer sbf = new StringBuffer();

        // Insertion order sets the row order. Only 40 entries are added: cpu1vrm2Temp and vCCPTemp
        // get no row.
        Map<Sensor, String[]> sensorMap = new LinkedHashMap<Sensor, String[]>();

        // Each value is {label, type code}; T rows print degrees Celsius with signed limits.
        sensorMap.put(cpu1Temp, new String[]{"CPU Temp", "T"});
        sensorMap.put(pchTemp, new String[]{"PCH Temp", "T"});
        sensorMap.put(cpu1vrm1Temp, new String[]{"CPUVRM Temp", "T"});
        sensorMap.put(vCCUTemp, new String[]{"VCCU Temp", "T"});
        sensorMap.put(vCC_CLRTemp, new String[]{"VCC CLR Temp", "T"});
        sensorMap.put(vCC_MLBTemp, new String[]{"VCC MLB Temp", "T"});
        sensorMap.put(dimmABCvrmTemp, new String[]{"DIMMABCVRM Temp", "T"});
        sensorMap.put(dimmDEFvrmTemp, new String[]{"DIMMDEFVRM Temp", "T"});
        sensorMap.put(system1Temp, new String[]{"System Temp", "T"});
        sensorMap.put(system2Temp, new String[]{"Peripheral Temp", "T"});
        sensorMap.put(inletTemp, new String[]{"Inlet Temp", "T"});
        sensorMap.put(AOC_B25GTemp, new String[]{"AOC-B25G Temp", "T"});
        sensorMap.put(AOC_IBHTTemp, new String[]{"AOC-IBH Temp", "T"});
        sensorMap.put(AOC_OPHTemp, new String[]{"AOC-OPH Temp", "T"});
	sensorMap.put(AOM_B_4MTemp, new String[]{"AOM-B-4M Temp", "T"});
        sensorMap.put(p1DimmA1Temp, new String[]{"P1-DIMMA1 Temp", "T"});
	sensorMap.put(p1DimmB1Temp, new String[]{"P1-DIMMB1 Temp", "T"});
	sensorMap.put(p1DimmC1Temp, new String[]{"P1-DIMMC1 Temp", "T"});
	sensorMap.put(p1DimmD1Temp, new String[]{"P1-DIMMD1 Temp", "T"});
	sensorMap.put(p1DimmE1Temp, new String[]{"P1-DIMME1 Temp", "T"});
	sensorMap.put(p1DimmF1Temp, new String[]{"P1-DIMMF1 Temp", "T"});

	// V rows print volts, with unsigned min and max.
	sensorMap.put(v12SB, new String[]{"12VSB", "V"});
	sensorMap.put(v5SB, new String[]{"5VSB", "V"});
	sensorMap.put(v3P3SB, new String[]{"3.3VSB", "V"});
	sensorMap.put(v3P3, new String[]{"3.3VCC", "V"});
        // VBAT sits among the voltages in row order but takes the B branch.
        sensorMap.put(vBAT, new String[]{"VBAT", "B"});
        sensorMap.put(vCpu_core, new String[]{"Vcpu_core", "V"});
        sensorMap.put(vCCU, new String[]{"VCCU", "V"});
	sensorMap.put(vCCCLR, new String[]{"VCCCLR", "V"});
	sensorMap.put(vCCPIO, new String[]{"VCCPIO", "V"});
	sensorMap.put(vDIMMABC, new String[]{"VDIMMABC", "V"});
	sensorMap.put(vDIMMDEF, new String[]{"VDIMMDEF", "V"});
	sensorMap.put(vCCMLB, new String[]{"VCCMLB", "V"});
	sensorMap.put(vCCP0123, new String[]{"VCCP0123", "V"});
	sensorMap.put(vCCP4567, new String[]{"VCCP4567", "V"});
        sensorMap.put(p1V05_PCH, new String[]{"1.05V PCH", "V"});
        sensorMap.put(p1V5_PCH, new String[]{"1.5V PCH", "V"});
        sensorMap.put(watchdog, new String[]{"Watchdog", "W"});
        sensorMap.put(pwr, new String[]{"PW Consumption", "P"});
	sensorMap.put(nvme1_SSDTemp, new String[]{"NVMe1_SSD Temp", "T"});



        Iterator<Entry<Sensor, String[]>> mapit = sensorMap.entrySet().iterator();

        while (mapit.hasNext()) {

            try {

                Entry<Sensor, String[]> nextEntry = mapit.next();

                Sensor me = nextEntry.getKey();

                String sensorName = nextEntry.getValue()[0];
                String sensorType = nextEntry.getValue()[1];

                // A zero reading makes every column except the label N/A and skips the type
                // branches.
                if (me.reading == 0) {
                    sbf.append(String.format(formatTemplate, "N/A", sensorName, "N/A", "N/A", "N/A"));
                    continue;
                } else if ("T".equalsIgnoreCase(sensorType)) {
                    sbf.append(String.format(formatTemplate, me.getStatusString(true), sensorName, me.getHumanReading(me.reading) +  "°C", me.getHumanReadingWithSign(me.min) + "°C", me.getHumanReadingWithSign(me.max) + "°C"));
                } else if ("V".equalsIgnoreCase(sensorType)) {
                    sbf.append(String.format(formatTemplate, me.getStatusString(false), sensorName, me.getHumanReading(me.reading) + " V", me.getHumanReading(me.min) + " V", me.getHumanReading(me.max) + " V"));
                } else if ("B".equalsIgnoreCase(sensorType)) {
                    // Unlike the voltage rows, the reading column holds the fixed word "presence"
                    // rather than a value. The status column keeps the status only when it
                    // contains "Lower", otherwise Normal.
                    sbf.append(String.format(formatTemplate, vBAT.getStatusString(false).contains("Lower") ? vBAT.getStatusString(false) : "Normal", "VBAT", "presence", "N/A", "N/A"));
                } else if ("W".equalsIgnoreCase(sensorType)) {
                    // The status is fixed at Normal; the reading column comes from
                    // getWatchDogStatus applied to the raw reading.
                    sbf.append(String.format(formatTemplate, "Normal", "Watchdog", getWatchDogStatus(watchdog.reading), "N/A", "N/A"));

                } else if ("P".equalsIgnoreCase(sensorType)) {
                    // Shows only the reading, in watts.
                    sbf.append(String.format(formatTemplate, "Normal", "PW Consumption", pwr.getHumanReading(pwr.reading) + " W", "N/A", "N/A"));
                } else {
                    MOut.G().println("Sensor Type Not Found.");
                }

            } catch (Exception e) {
                // Only the failing row is lost; the loop continues with the next entry.
                e.printStackTrace();
            }
        }

        return sbf.toString();
    }

    @Override
    public int getSensorDisplayNumber() {
        // Equals the 42 declared fields, two more than the 40 rows the table produces.
        return 42;
    }

}
