/*
 * Decodes a fixed-size block of raw bytes into 26 Sensor records and renders them as a text table,
 * one formatted row per sensor. fromRaw must run first. It hands the whole buffer to the
 * superclass, then slices it into consecutive 12-byte records and builds a new Sensor from each,
 * replacing any earlier ones. toFormatedString then reads those fields in its own display order,
 * which differs from the byte order, and feeds five columns per row (status, label, reading, min,
 * max) into the inherited formatTemplate. getSensorDisplayNumber reports how many rows that method
 * produces.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

public class SB_B2SC1 extends AbstractSBEntity {
	/**
	 * Every Sensor field stays null until fromRaw assigns it. The declaration order below matches
	 * the byte order exactly: field n, counting from 0, is read from offset n * 12.
	 */
	public Sensor cpuTemp;
	public Sensor pchTemp;
    public Sensor cpu1vrmTemp;
    public Sensor systemTemp;
    public Sensor peripheralTemp;
    public Sensor inletTemp;
    public Sensor dimmA1Temp;
    public Sensor dimmA2Temp;
    public Sensor dimmB1Temp;
    public Sensor dimmB2Temp;
    public Sensor vCPU;
    public Sensor vDimm;
    public Sensor v5;
    public Sensor v3P3;
    public Sensor vBAT;
    public Sensor v12;
    public Sensor vCCSA;
    public Sensor vCCIO;
    public Sensor v5SB;
    public Sensor v3P3SB;
    public Sensor p1v8;
    public Sensor p1v05;
    /**
     * Unlike the other sensors, watchdog and pwr are rendered with a fixed Normal status rather
     * than their own status string.
     */
    public Sensor watchdog;
    public Sensor pwr;
    public Sensor m2Temp;
    public Sensor nvme1_SSDTemp;

	@Override
	public void fromRaw(byte[] raw) {
		// The superclass gets the whole buffer, not a slice, before any record is cut from it. The
		// first sensor slice also starts at offset 0 of that same array.
		super.fromRaw(raw);
		
        // each sensor record is 12 bytes, laid out back to back
        cpuTemp = new Sensor();
        // Record n starts at n * 12. For example, cpuTemp is record 0 at offset 0, and
        // nvme1_SSDTemp is record 25, spanning 300 to 311. A buffer of 312 bytes therefore covers
        // all 26 slices. Each call creates fresh Sensor objects, so a second fromRaw replaces
        // every field rather than updating it.
        cpuTemp.fromRaw(ByteUtility.getBytes(raw, 0, 12));
        pchTemp = new Sensor();
        pchTemp.fromRaw(ByteUtility.getBytes(raw, 12, 12));
        cpu1vrmTemp = new Sensor();
        cpu1vrmTemp.fromRaw(ByteUtility.getBytes(raw, 24, 12));
        systemTemp = new Sensor();
        systemTemp.fromRaw(ByteUtility.getBytes(raw, 36, 12));
        peripheralTemp = new Sensor();
        peripheralTemp.fromRaw(ByteUtility.getBytes(raw, 48, 12));
        inletTemp = new Sensor();
        inletTemp.fromRaw(ByteUtility.getBytes(raw, 60, 12));
        dimmA1Temp = new Sensor();
        dimmA1Temp.fromRaw(ByteUtility.getBytes(raw, 72, 12));
        dimmA2Temp = new Sensor();
        dimmA2Temp.fromRaw(ByteUtility.getBytes(raw, 84, 12));
        dimmB1Temp = new Sensor();
        dimmB1Temp.fromRaw(ByteUtility.getBytes(raw, 96, 12));
        dimmB2Temp = new Sensor();
        dimmB2Temp.fromRaw(ByteUtility.getBytes(raw, 108, 12));
        vCPU = new Sensor();
        // vCPU is record 10, so it starts at 10 * 12 = 120. The voltage-style records run from
        // here through p1v05 at 252, with vBAT among them at 168.
        vCPU.fromRaw(ByteUtility.getBytes(raw, 120, 12));
        vDimm = new Sensor();
        vDimm.fromRaw(ByteUtility.getBytes(raw, 132, 12));
        v5 = new Sensor();
        v5.fromRaw(ByteUtility.getBytes(raw, 144, 12));
        v3P3 = new Sensor();
        v3P3.fromRaw(ByteUtility.getBytes(raw, 156, 12));
        vBAT = new Sensor();
        vBAT.fromRaw(ByteUtility.getBytes(raw, 168, 12));
        v12 = new Sensor();
        v12.fromRaw(ByteUtility.getBytes(raw, 180, 12));
        vCCSA = new Sensor();
        vCCSA.fromRaw(ByteUtility.getBytes(raw, 192, 12));
        vCCIO = new Sensor();
        vCCIO.fromRaw(ByteUtility.getBytes(raw, 204, 12));
        v5SB = new Sensor();
        v5SB.fromRaw(ByteUtility.getBytes(raw, 216, 12));
        v3P3SB = new Sensor();
        v3P3SB.fromRaw(ByteUtility.getBytes(raw, 228, 12));
        p1v8 = new Sensor ();
        p1v8.fromRaw(ByteUtility.getBytes(raw, 240, 12));
        p1v05 = new Sensor ();
        p1v05.fromRaw(ByteUtility.getBytes(raw, 252, 12));
        watchdog = new Sensor();
        // watchdog (264) and pwr (276) sit between the voltage block and the last two temperature
        // records, m2Temp at 288 and nvme1_SSDTemp at 300.
        watchdog.fromRaw(ByteUtility.getBytes(raw, 264, 12));
        pwr = new Sensor();
        pwr.fromRaw(ByteUtility.getBytes(raw, 276, 12));
        m2Temp = new Sensor();
        m2Temp.fromRaw(ByteUtility.getBytes(raw, 288, 12));
        nvme1_SSDTemp = new Sensor();
        nvme1_SSDTemp.fromRaw(ByteUtility.getBytes(raw, 300, 12));
	}

	/**
	 * Returns a constant 26, which equals the number of Sensor fields and the number of rows
	 * toFormatedString appends. These three counts have to stay in step when a sensor is added or
	 * removed.
	 */
	@Override
	public int getSensorDisplayNumber() {
		return 26;
	}

    @Override
    public String toFormatedString() {
        // Fields are dereferenced without null checks, so calling this before fromRaw throws
        // NullPointerException on the first row.
        StringBuffer buf = new StringBuffer();
        // A raw reading of exactly 0 is treated as no data. The whole row becomes N/A, and none of
        // the Sensor's status or conversion methods are called. Temperature rows pass true to
        // getStatusString, convert the reading with getHumanReading and min and max with
        // getHumanReadingWithSign, and append a degree Celsius sign to all three.
        if(cpuTemp.reading==0){
            buf.append(String.format(formatTemplate,"N/A","CPU Temp","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,cpuTemp.getStatusString(true),"CPU Temp", 
                cpuTemp.getHumanReading(cpuTemp.reading)+"\u00B0C",
                cpuTemp.getHumanReadingWithSign(cpuTemp.min)+"\u00B0C",
                cpuTemp.getHumanReadingWithSign(cpuTemp.max)+"\u00B0C"));
        }
        // Rows follow display order, not byte order. For example, systemTemp (record 3) is printed
        // before pchTemp (record 1), and m2Temp (record 24) is printed before every voltage row.
        if(systemTemp.reading==0){
            buf.append(String.format(formatTemplate,"N/A","System Temp","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,systemTemp.getStatusString(true),"System Temp","" + 
                systemTemp.getHumanReading(systemTemp.reading)+"\u00B0C",
                systemTemp.getHumanReadingWithSign(systemTemp.min)+"\u00B0C",
                systemTemp.getHumanReadingWithSign(systemTemp.max)+"\u00B0C"));
        }
        if(peripheralTemp.reading==0){
            buf.append(String.format(formatTemplate,"N/A","Peripheral Temp","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,peripheralTemp.getStatusString(true),"Peripheral Temp",
                peripheralTemp.getHumanReading(peripheralTemp.reading)+"\u00B0C",
                peripheralTemp.getHumanReadingWithSign(peripheralTemp.min)+"\u00B0C",
                peripheralTemp.getHumanReadingWithSign(peripheralTemp.max)+"\u00B0C"));
        }
        if(pchTemp.reading==0){
            buf.append(String.format(formatTemplate,"N/A","PCH Temp","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,pchTemp.getStatusString(true),"PCH Temp",
                pchTemp.getHumanReading(pchTemp.reading)+"\u00B0C",
                pchTemp.getHumanReadingWithSign(pchTemp.min)+"\u00B0C",
                pchTemp.getHumanReadingWithSign(pchTemp.max)+"\u00B0C"));
        }
        // The label for cpu1vrmTemp is CPUVRM Temp; the labels are literal strings and are not
        // derived from field names.
        if(cpu1vrmTemp.reading==0){
            buf.append(String.format(formatTemplate,"N/A","CPUVRM Temp","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,cpu1vrmTemp.getStatusString(true),"CPUVRM Temp",
                cpu1vrmTemp.getHumanReading(cpu1vrmTemp.reading)+"\u00B0C",
                cpu1vrmTemp.getHumanReadingWithSign(cpu1vrmTemp.min)+"\u00B0C",
                cpu1vrmTemp.getHumanReadingWithSign(cpu1vrmTemp.max)+"\u00B0C"));
        }       
        if(inletTemp.reading==0){
            buf.append(String.format(formatTemplate,"N/A","Inlet Temp","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,inletTemp.getStatusString(true),"Inlet Temp",
                inletTemp.getHumanReading(inletTemp.reading)+"\u00B0C",
                inletTemp.getHumanReadingWithSign(inletTemp.min)+"\u00B0C",
                inletTemp.getHumanReadingWithSign(inletTemp.max)+"\u00B0C"));
        } 
        if(dimmA1Temp.reading==0){
            buf.append(String.format(formatTemplate,"N/A","DIMMA1 Temp","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,dimmA1Temp.getStatusString(true),"DIMMA1 Temp",
                dimmA1Temp.getHumanReading(dimmA1Temp.reading)+"\u00B0C",
                dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.min)+"\u00B0C",
                dimmA1Temp.getHumanReadingWithSign(dimmA1Temp.max)+"\u00B0C"));
        } 
        if(dimmA2Temp.reading==0){
            buf.append(String.format(formatTemplate,"N/A","DIMMA2 Temp","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,dimmA2Temp.getStatusString(true),"DIMMA2 Temp",
                dimmA2Temp.getHumanReading(dimmA2Temp.reading)+"\u00B0C",
                dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.min)+"\u00B0C",
                dimmA2Temp.getHumanReadingWithSign(dimmA2Temp.max)+"\u00B0C"));
        }
        if(dimmB1Temp.reading==0){
            buf.append(String.format(formatTemplate,"N/A","DIMMB1 Temp","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,dimmB1Temp.getStatusString(true),"DIMMB1 Temp",
                dimmB1Temp.getHumanReading(dimmB1Temp.reading)+"\u00B0C",
                dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.min)+"\u00B0C",
                dimmB1Temp.getHumanReadingWithSign(dimmB1Temp.max)+"\u00B0C"));
        }
        if(dimmB2Temp.reading==0){
            buf.append(String.format(formatTemplate,"N/A","DIMMB2 Temp","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,dimmB2Temp.getStatusString(true),"DIMMB2 Temp",
                dimmB2Temp.getHumanReading(dimmB2Temp.reading)+"\u00B0C",
                dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.min)+"\u00B0C",
                dimmB2Temp.getHumanReadingWithSign(dimmB2Temp.max)+"\u00B0C"));
        }
        if(m2Temp.reading==0){
            buf.append(String.format(formatTemplate,"N/A","M.2 Temp","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,m2Temp.getStatusString(true),"M.2 Temp",
                m2Temp.getHumanReading(m2Temp.reading)+"\u00B0C",
                m2Temp.getHumanReadingWithSign(m2Temp.min)+"\u00B0C",
                m2Temp.getHumanReadingWithSign(m2Temp.max)+"\u00B0C"));
        }
        // VBAT prints the literal word presence in the reading column instead of a converted
        // value, and N/A for min and max. Its status column shows getStatusString(false) only when
        // that text contains Lower. Any status string without it is displayed as Normal. On the
        // passing path getStatusString is called twice.
        if(vBAT.reading==0){
            buf.append(String.format(formatTemplate,"N/A","VBAT","N/A","N/A", "N/A"));
        } else {
            buf.append(String.format(formatTemplate,
                vBAT.getStatusString(false).contains("Lower")?vBAT.getStatusString(false):"Normal", "VBAT",
                "presence","N/A", "N/A"));
        }
        // Voltage rows pass false to getStatusString and convert reading, min and max all with
        // getHumanReading plus a volt suffix. Unlike the temperature rows, no sign-aware variant
        // is used for the thresholds.
        if(vCPU.reading==0){
            buf.append(String.format(formatTemplate,"N/A","Vcpu","N/A","N/A", "N/A"));
        } else {
            buf.append(String.format(formatTemplate,vCPU.getStatusString(false),"Vcpu", 
                vCPU.getHumanReading(vCPU.reading)+" V", 
                vCPU.getHumanReading(vCPU.min)+" V",
                vCPU.getHumanReading(vCPU.max)+" V"));
        }
        // The vDimm field is labelled VDimmABCD in the table, while only A1, A2, B1 and B2 DIMM
        // temperatures are read from the buffer.
        if(vDimm.reading==0){
            buf.append(String.format(formatTemplate,"N/A","VDimmABCD","N/A","N/A", "N/A"));
        } else {
            buf.append(String.format(formatTemplate,vDimm.getStatusString(false),"VDimmABCD",
            vDimm.getHumanReading(vDimm.reading)+" V", 
            vDimm.getHumanReading(vDimm.min) + " V",
            vDimm.getHumanReading(vDimm.max) + " V"));
        }
        if(v5.reading==0){
            buf.append(String.format(formatTemplate,"N/A","5V","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,v5.getStatusString(false),"5V",
            v5.getHumanReading(v5.reading)+" V", 
            v5.getHumanReading(v5.min)+" V",
            v5.getHumanReading(v5.max)+" V"));
        }
        // The display order interleaves the standby rails with the main ones: 5V, 5VSB, 3.3VCC,
        // 3.3VSB. In byte order, v5SB and v3P3SB come after vCCIO.
        if(v5SB.reading==0){
            buf.append(String.format(formatTemplate,"N/A","5VSB","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,v5SB.getStatusString(false),"5VSB",
                v5SB.getHumanReading(v5SB.reading)+" V", 
                v5SB.getHumanReading(v5SB.min) + " V",
                v5SB.getHumanReading(v5SB.max) + " V"));
        }
        if(v3P3.reading==0){
            buf.append(String.format(formatTemplate,"N/A","3.3VCC","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,v3P3.getStatusString(false),"3.3VCC",
                v3P3.getHumanReading(v3P3.reading)+" V", 
                v3P3.getHumanReading(v3P3.min) + " V",
                v3P3.getHumanReading(v3P3.max) + " V"));
        }
        if(v3P3SB.reading==0){
            buf.append(String.format(formatTemplate,"N/A","3.3VSB","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,v3P3SB.getStatusString(false),"3.3VSB",
                v3P3SB.getHumanReading(v3P3SB.reading)+" V",
                v3P3SB.getHumanReading(v3P3SB.min) + " V",
                v3P3SB.getHumanReading(v3P3SB.max) + " V"));
        }
        if(v12.reading==0){
            buf.append(String.format(formatTemplate,"N/A","12V","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,v12.getStatusString(false),"12V",
                v12.getHumanReading(v12.reading)+" V", 
                v12.getHumanReading(v12.min) + " V",
                v12.getHumanReading(v12.max) + " V"));
        }
        if(vCCSA.reading==0){
            buf.append(String.format(formatTemplate,"N/A","VCCSA","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,vCCSA.getStatusString(false),"VCCSA",
                vCCSA.getHumanReading(vCCSA.reading)+" V", 
                vCCSA.getHumanReading(vCCSA.min) + " V",
                vCCSA.getHumanReading(vCCSA.max) + " V"));
        }
        if(vCCIO.reading==0){
            buf.append(String.format(formatTemplate,"N/A","VCCIO","N/A","N/A", "N/A"));
        } else{
        buf.append(String.format(formatTemplate,vCCIO.getStatusString(false),"VCCIO",
                vCCIO.getHumanReading(vCCIO.reading)+" V",
                vCCIO.getHumanReading(vCCIO.min) + " V",
                vCCIO.getHumanReading(vCCIO.max) + " V"));
        }
        // p1v8 and p1v05 use the same voltage formatting; only the label text ties them to the
        // PCH.
        if(p1v8.reading==0){
            buf.append(String.format(formatTemplate,"N/A","1.8V PCH","N/A","N/A", "N/A"));
        } else{
        buf.append(String.format(formatTemplate,p1v8.getStatusString(false),"1.8V PCH",
                p1v8.getHumanReading(p1v8.reading)+" V",
                p1v8.getHumanReading(p1v8.min) + " V",
                p1v8.getHumanReading(p1v8.max) + " V"));
        }
        if(p1v05.reading==0){
            buf.append(String.format(formatTemplate,"N/A","1.05V PCH","N/A","N/A", "N/A"));
        } else{
        buf.append(String.format(formatTemplate,p1v05.getStatusString(false),"1.05V PCH",
                p1v05.getHumanReading(p1v05.reading)+" V",
                p1v05.getHumanReading(p1v05.min) + " V",
                p1v05.getHumanReading(p1v05.max) + " V"));
        }
        // The Watchdog status column is always Normal for a nonzero reading. The reading column
        // holds the text returned by getWatchDogStatus for the raw value, a method defined outside
        // this class, and min and max are N/A.
        if(watchdog.reading==0){
            buf.append(String.format(formatTemplate,"N/A","Watchdog","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate,"Normal","Watchdog",
                getWatchDogStatus(this.watchdog.reading),
                "N/A", 
                "N/A"));
        }
                
        // Power consumption likewise shows a fixed Normal status. It shows only the converted
        // reading with a watt suffix; min and max are never read for this sensor.
        if(pwr.reading==0){
            buf.append(String.format(formatTemplate,"N/A","PW Consumption","N/A","N/A", "N/A"));
        } else{
            buf.append(String.format(formatTemplate, "Normal","PW Consumption",
                pwr.getHumanReading(pwr.reading)+" W",
                "N/A",
                "N/A"));
        }
        // nvme1_SSDTemp is the last row, matching its last place in the byte layout. It uses the
        // same temperature formatting as the rows at the top, including getStatusString(true).
        if(nvme1_SSDTemp.reading==0){
            buf.append(String.format(formatTemplate,"N/A","NVMe1_SSDTemp","N/A","N/A", "N/A"));
        } else{
        buf.append(String.format(formatTemplate,nvme1_SSDTemp.getStatusString(true),"NVMe1_SSDTemp",
                nvme1_SSDTemp.getHumanReading(nvme1_SSDTemp.reading)+"\u00B0C",
                nvme1_SSDTemp.getHumanReadingWithSign(nvme1_SSDTemp.min)+"\u00B0C",
                nvme1_SSDTemp.getHumanReadingWithSign(nvme1_SSDTemp.max)+"\u00B0C"));
        }
        // All 26 rows are concatenated with no separator added here, so any line breaks between
        // rows come from formatTemplate itself.
        return buf.toString();
    }
}
