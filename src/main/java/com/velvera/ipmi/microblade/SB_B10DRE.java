/*
 * Decodes a raw sensor buffer into 51 Sensor objects and renders them as a text table with one row
 * per sensor. fromRaw first hands the whole buffer to the parent, then walks this class's declared
 * fields by reflection and gives each Sensor its own 12-byte slice. toFormatedString reads those
 * same objects, pairing each with a display label and a one-letter type code that picks the row
 * layout. Rows reflect whatever the most recent fromRaw call stored, so decoding has to happen
 * before formatting.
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
 * Every field declared here must be a Sensor: fromRaw casts each declared field to Sensor, and a
 * field of any other type would throw a ClassCastException that is not caught there. Adding or
 * reordering fields also shifts which bytes each sensor reads.
 */
public class SB_B10DRE extends AbstractSBEntity {
    /**
     * Reads bytes 0–11 of the buffer; cpu2Temp then takes 12–23, and each later field moves on by
     * 12.
     */
    public Sensor cpu1Temp = new Sensor();
    public Sensor cpu2Temp = new Sensor();
    public Sensor pchTemp = new Sensor();
    public Sensor cpu1vrmTemp = new Sensor();
    public Sensor cpu2vrmTemp = new Sensor();
    public Sensor dimmABvrmTemp = new Sensor();
    public Sensor dimmCDvrmTemp = new Sensor();
    public Sensor dimmEFvrmTemp = new Sensor();
    public Sensor dimmGHvrmTemp = new Sensor();
    public Sensor system1Temp = new Sensor();
    public Sensor system2Temp = new Sensor();
    public Sensor inletTemp = new Sensor();
    public Sensor AOC_IBHTTemp = new Sensor();
    public Sensor dimmA1Temp = new Sensor();
    public Sensor dimmA2Temp = new Sensor();
    public Sensor dimmB1Temp = new Sensor();
    public Sensor dimmB2Temp = new Sensor();
    public Sensor dimmC1Temp = new Sensor();
    public Sensor dimmC2Temp = new Sensor();
    public Sensor dimmD1Temp = new Sensor();
    public Sensor dimmD2Temp = new Sensor();
    public Sensor dimmE1Temp = new Sensor();
    public Sensor dimmE2Temp = new Sensor();
    public Sensor dimmF1Temp = new Sensor();
    public Sensor dimmF2Temp = new Sensor();
    public Sensor dimmG1Temp = new Sensor();
    public Sensor dimmG2Temp = new Sensor();
    public Sensor dimmH1Temp = new Sensor();
    public Sensor dimmH2Temp = new Sensor();
    public Sensor v12 = new Sensor();
    public Sensor v5SB = new Sensor();
    public Sensor v3P3 = new Sensor();
    public Sensor vBAT = new Sensor();
    public Sensor vCCP0 = new Sensor();
    public Sensor vDDQAB = new Sensor();
    public Sensor vCCP1 = new Sensor();
    public Sensor vDDQCD = new Sensor();
    public Sensor v5 = new Sensor();
    public Sensor v3P3SB = new Sensor();
    public Sensor vDDQEF = new Sensor();
    public Sensor vDDQGH = new Sensor();
    public Sensor p1V5_PCH = new Sensor();
    public Sensor p1V2_AUX_BMC = new Sensor();
    public Sensor p1V05_PCH = new Sensor();
    public Sensor AOC_OPHTemp = new Sensor();
    public Sensor watchdog = new Sensor();
    public Sensor pwr = new Sensor();
    public Sensor AOM_B_4MTemp = new Sensor();
    public Sensor AOC_B25GTemp = new Sensor();
    public Sensor nvme1_SSDTemp = new Sensor();
    /**
     * As the 51st field this reads bytes 600–611, so a complete buffer is at least 612 bytes long.
     */
    public Sensor storageTemp = new Sensor();

    @Override
    public void fromRaw(byte[] data) {

        // The sensor slices below also start at offset 0 of this same buffer, not after any part
        // the parent uses.
        super.fromRaw(data);



        // getClass() returns the runtime class, so in a subclass this would list that subclass's
        // own fields instead of these.
        Field[] sensorFields = this.getClass().getDeclaredFields();

        int sensorOffset = 0;


        // each declared sensor field takes 12 bytes, in declaration order
        for (Field sensorField : sensorFields) {

            // Only IllegalAccessException is handled; the fields are public, so get succeeds. Even
            // when a field fails, the offset still advances, which keeps the later slices aligned.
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

        // LinkedHashMap keeps insertion order, so rows print in the order of the put calls below,
        // not in field order.
        Map<Sensor, String[]> sensorMap = new LinkedHashMap<Sensor, String[]>();

        // Each value is {label, type code}. T rows print degrees Celsius, with signed minimum and
        // maximum limits.
        sensorMap.put(cpu1Temp, new String[]{"CPU1 Temp", "T"});
        sensorMap.put(cpu2Temp, new String[]{"CPU2 Temp", "T"});
        sensorMap.put(system1Temp, new String[]{"System Temp", "T"});
        sensorMap.put(system2Temp, new String[]{"Peripheral Temp", "T"});
        sensorMap.put(inletTemp, new String[]{"Inlet Temp", "T"});
	sensorMap.put(AOC_IBHTTemp, new String[]{"AOC-IBH Temp", "T"});
	sensorMap.put(AOC_OPHTemp, new String[]{"AOC-OPH Temp", "T"});
	sensorMap.put(AOM_B_4MTemp, new String[]{"AOM-B-4M Temp", "T"});
	sensorMap.put(AOC_B25GTemp, new String[]{"AOC-B25G Temp", "T"});
	sensorMap.put(pchTemp, new String[]{"PCH Temp", "T"});
	sensorMap.put(cpu1vrmTemp, new String[]{"CPU1VRM Temp", "T"});
	sensorMap.put(cpu2vrmTemp, new String[]{"CPU2VRM Temp", "T"});
	sensorMap.put(dimmABvrmTemp, new String[]{"VDIMMABVRM Temp", "T"});
	sensorMap.put(dimmCDvrmTemp, new String[]{"VDIMMCDVRM Temp", "T"});
	sensorMap.put(dimmEFvrmTemp, new String[]{"VDIMMEFVRM Temp", "T"});
	sensorMap.put(dimmGHvrmTemp, new String[]{"VDIMMGHVRM Temp", "T"});
	sensorMap.put(dimmA1Temp, new String[]{"P1-DIMMA1 Temp", "T"});
	sensorMap.put(dimmA2Temp, new String[]{"P1-DIMMA2 Temp", "T"});
	sensorMap.put(dimmB1Temp, new String[]{"P1-DIMMB1 Temp", "T"});
	sensorMap.put(dimmB2Temp, new String[]{"P1-DIMMB2 Temp", "T"});
	sensorMap.put(dimmC1Temp, new String[]{"P1-DIMMC1 Temp", "T"});
	sensorMap.put(dimmC2Temp, new String[]{"P1-DIMMC2 Temp", "T"});
	sensorMap.put(dimmD1Temp, new String[]{"P1-DIMMD1 Temp", "T"});
	sensorMap.put(dimmD2Temp, new String[]{"P1-DIMMD2 Temp", "T"});
	sensorMap.put(dimmE1Temp, new String[]{"P2-DIMME1 Temp", "T"});
	sensorMap.put(dimmE2Temp, new String[]{"P2-DIMME2 Temp", "T"});
	sensorMap.put(dimmF1Temp, new String[]{"P2-DIMMF1 Temp", "T"});
	sensorMap.put(dimmF2Temp, new String[]{"P2-DIMMF2 Temp", "T"});
	sensorMap.put(dimmG1Temp, new String[]{"P2-DIMMG1 Temp", "T"});
	sensorMap.put(dimmG2Temp, new String[]{"P2-DIMMG2 Temp", "T"});
	sensorMap.put(dimmH1Temp, new String[]{"P2-DIMMH1 Temp", "T"});
	sensorMap.put(dimmH2Temp, new String[]{"P2-DIMMH2 Temp", "T"});


        // V rows print volts in the same reading, min and max columns as temperatures, but the
        // limits are unsigned.
        sensorMap.put(vCCP0, new String[]{"Vcpu1", "V"});
        sensorMap.put(vCCP1, new String[]{"Vcpu2", "V"});
        sensorMap.put(vDDQAB, new String[]{"VDIMMAB", "V"});
        sensorMap.put(vDDQCD, new String[]{"VDIMMCD", "V"});
	sensorMap.put(vDDQEF, new String[]{"VDIMMEF", "V"});
	sensorMap.put(vDDQGH, new String[]{"VDIMMGH", "V"});
	sensorMap.put(v12, new String[]{"12V", "V"});
	sensorMap.put(v5, new String[]{"5VCC", "V"});
	sensorMap.put(v3P3, new String[]{"3.3VCC", "V"});
	sensorMap.put(v5SB, new String[]{"5VSB", "V"});
	sensorMap.put(v3P3SB, new String[]{"3.3VSB", "V"});
	sensorMap.put(p1V2_AUX_BMC, new String[]{"1.2V BMC", "V"});
	sensorMap.put(p1V5_PCH, new String[]{"1.5V PCH", "V"});
	sensorMap.put(p1V05_PCH, new String[]{"1.05V PCH", "V"});

        // Each of the B, W and P codes has its own branch below, with fixed labels.
        sensorMap.put(vBAT, new String[]{"VBAT", "B"});
        sensorMap.put(watchdog, new String[]{"Watchdog", "W"});
        sensorMap.put(pwr, new String[]{"PW Consumption", "P"});

	sensorMap.put(nvme1_SSDTemp, new String[]{"NVMe1_SSD Temp", "T"});
	sensorMap.put(storageTemp, new String[]{"Storage Temp", "T"});

        Iterator<Entry<Sensor, String[]>> mapit = sensorMap.entrySet().iterator();

        while (mapit.hasNext()) {

            try {

                Entry<Sensor, String[]> nextEntry = mapit.next();

                Sensor me = nextEntry.getKey();

                String sensorName = nextEntry.getValue()[0];
                String sensorType = nextEntry.getValue()[1];
                // A zero reading is treated as absent. Every column except the label shows N/A,
                // whatever the type code, so a sensor reading 0 never reaches its type branch.
                if (me.reading == 0) {
                    sbf.append(String.format(formatTemplate, "N/A", sensorName, "N/A", "N/A", "N/A"));
                    continue;
                } else if ("T".equalsIgnoreCase(sensorType)) {
                    // Passing true to getStatusString selects the temperature form of the status.
                    // The columns are status, label, reading, lower limit and upper limit.
                    sbf.append(String.format(formatTemplate, me.getStatusString(true), sensorName, me.getHumanReading(me.reading) +  "°C", me.getHumanReadingWithSign(me.min) + "°C", me.getHumanReadingWithSign(me.max) + "°C"));
                } else if ("V".equalsIgnoreCase(sensorType)) {
                    sbf.append(String.format(formatTemplate, me.getStatusString(false), sensorName, me.getHumanReading(me.reading) + " V", me.getHumanReading(me.min) + " V", me.getHumanReading(me.max) + " V"));
                } else if ("B".equalsIgnoreCase(sensorType)) {
                    // This branch reads the vBAT field directly rather than me, which is the same
                    // object for this entry. The status column keeps the sensor's status only when
                    // it contains "Lower" and shows Normal otherwise; the upper-limit column is
                    // N/A.
                    sbf.append(String.format(formatTemplate, vBAT.getStatusString(false).contains("Lower") ? vBAT.getStatusString(false) : "Normal", "VBAT", vBAT.getHumanReading(vBAT.reading) + " V", vBAT.getHumanReading(vBAT.min)
                            + " V", "N/A"));
                } else if ("W".equalsIgnoreCase(sensorType)) {
                    // The status column is fixed at Normal. The reading column is the text
                    // getWatchDogStatus returns for the raw reading.
                    sbf.append(String.format(formatTemplate, "Normal", "Watchdog", getWatchDogStatus(watchdog.reading), "N/A", "N/A"));

                } else if ("P".equalsIgnoreCase(sensorType)) {
                    // Only the reading is shown, in watts, and both limit columns are N/A.
                    sbf.append(String.format(formatTemplate, "Normal", "PW Consumption", pwr.getHumanReading(pwr.reading) + " W", "N/A", "N/A"));
                } else {
                    // An unrecognised type code adds no row to the table.
                    MOut.G().println("Sensor Type Not Found.");
                }

            } catch (Exception e) {
                // The exception is printed and only this row is dropped; the loop carries on with
                // the next entry.
                e.printStackTrace();
            }
        }

        return sbf.toString();
    }

    @Override
    public int getSensorDisplayNumber() {
        // Matches the 51 declared Sensor fields and the 51 map entries.
        return 51;
    }

}
