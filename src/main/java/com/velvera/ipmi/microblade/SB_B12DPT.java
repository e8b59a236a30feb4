/*
 * Decodes a fixed-layout byte block into 55 twelve-byte Sensor records and renders them as a
 * pipe-separated text table of board temperatures, pump readings, supply voltages, power draw and
 * watchdog state. fromRaw first passes the whole array to the superclass. It then cuts consecutive
 * 12-byte windows starting at offset 0 and hands each to a fresh Sensor, so record k covers bytes
 * 12k to 12k+11. toFormatedString reads only the fields that fromRaw fills, so it gives meaningful
 * output only after fromRaw has run. For each row it chooses between an N/A line and a formatted
 * line whose helpers and units depend on the sensor kind, and getSensorDisplayNumber reports how
 * many records the layout holds.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

/**
 * The only state declared here is the set of public Sensor fields. Callers read them directly
 * after fromRaw, and each call to fromRaw replaces every one of them with a new object.
 */
public class SB_B12DPT extends AbstractSBEntity {

	
	/**
	 * Each field starts as an empty Sensor, so toFormatedString does not dereference null if it is
	 * called before fromRaw. The trailing number is the record index, and fromRaw reads that
	 * record at byte offset index × 12; for example, inletTemp (index 5) starts at byte 60 and
	 * ends at byte 71.
	 */
	public Sensor cpu1Temp = new Sensor() ; //0
    public Sensor cpu2Temp = new Sensor() ; //1
    public Sensor pchTemp = new Sensor(); //2
    public Sensor systemTemp= new Sensor() ; //3
    public Sensor peripheralTemp = new Sensor(); //4
    public Sensor inletTemp = new Sensor(); //5
    /**
     * The four VRM-input and VRM-IO temperatures for the two CPUs occupy indices 6 to 9, that is
     * bytes 72 through 119 of the block.
     */
    public Sensor cpu1vrmINTemp = new Sensor() ; //6
    public Sensor cpu1vrmIOTemp = new Sensor() ; //7
    public Sensor cpu2vrmINTemp = new Sensor() ; //8
    public Sensor cpu2vrmIOTemp = new Sensor() ; //9
    /**
     * The four memory-VRM temperatures (indices 10 to 13) are printed under the shorter labels
     * P1_VRMABCD, P1_VRMEFGH, P2_VRMABCD and P2_VRMEFGH so that each label fits the 15-character
     * label column.
     */
    public Sensor p1dimmABCDvrmTemp = new Sensor() ; //10
    public Sensor p1dimmEFGHvrmTemp = new Sensor() ; //11
    public Sensor p2dimmABCDvrmTemp = new Sensor() ; //12
    public Sensor p2dimmEFGHvrmTemp = new Sensor() ; //13
    /**
     * Indices 14 to 21 hold eight more temperature records over bytes 168 through 263; the table
     * labels them with A~D and E~H ranges.
     */
    public Sensor p1dimmADTemp = new Sensor() ; //14
    public Sensor p1dimmEHTemp = new Sensor() ; //15
    public Sensor p2dimmADTemp = new Sensor() ; //16
    public Sensor p2dimmEHTemp = new Sensor() ; //17
    public Sensor p1dcpmADTemp = new Sensor() ; //18
    public Sensor p1dcpmEHTemp = new Sensor() ; //19
    public Sensor p2dcpmADTemp = new Sensor() ; //20
    public Sensor p2dcpmEHTemp = new Sensor() ; //21
    public Sensor AOM_SASTemp = new Sensor(); //22
    public Sensor hddTemp = new Sensor() ; //23
    public Sensor u2ssdTemp = new Sensor() ; //24
    public Sensor m2ssd1Temp = new Sensor() ; //25
    public Sensor gpu1Temp = new Sensor() ; //26
    public Sensor AOC_M2SSD1Temp = new Sensor() ; //27
    public Sensor AOC_nic1Temp = new Sensor() ; //28    
    public Sensor nicTemp = new Sensor() ; //29
    public Sensor hotswapTemp = new Sensor() ; //30
    public Sensor PWRConnectorTemp = new Sensor() ; //31
    /**
     * Index 32 covers bytes 384 to 395 and closes the temperature range. The voltage records begin
     * immediately after it, at byte 396.
     */
    public Sensor reserved4 = new Sensor() ; //32
    
    /**
     * Voltage records start here at index 33 (byte 396 = 33 × 12). They are printed with
     * getStatusString(false), and both their limits use plain getHumanReading with a V suffix
     * rather than the signed °C formatting used for the temperatures.
     */
    public Sensor v12SB = new Sensor() ; //33
    public Sensor v5 = new Sensor() ; //34
    public Sensor v3P3 = new Sensor() ; //35
    /**
     * In the table this record shows only presence. Its numeric value never reaches the output,
     * and its status is reduced to Normal unless the status text mentions Lower.
     */
    public Sensor vBAT = new Sensor(); //36
    public Sensor v5SB = new Sensor() ; //37
    public Sensor v3P3SB = new Sensor() ; //38
    public Sensor p1v8 = new Sensor() ; //39
    public Sensor pvnn = new Sensor() ; //40
    public Sensor p1v05 = new Sensor() ; //41
    public Sensor v2p5BMC = new Sensor() ; //42    
    public Sensor v1p8BMC = new Sensor() ; //43
    public Sensor v1p2BMC = new Sensor() ; //44
    public Sensor v1BMC = new Sensor() ; //45
    public Sensor v1P2LAN = new Sensor() ; //46
    public Sensor v1P8LAN = new Sensor() ; //47    
    public Sensor vCore = new Sensor() ; //48
    /**
     * The power record is printed in watts with a fixed Normal status and N/A in place of its
     * limits.
     */
    public Sensor pwr = new Sensor() ; //49
    /**
     * The watchdog record's raw reading is handed to getWatchDogStatus to produce text, rather
     * than being scaled as a number.
     */
    public Sensor watchdog = new Sensor() ; //50

    /**
     * The four pump records close the layout at indices 51 to 54, over bytes 612 to 659. The two
     * temperatures use °C formatting, and the two RPM records go through calSensorReading on
     * byte-masked values.
     */
    public Sensor pump1Temp = new Sensor() ; //51
    public Sensor pump2Temp = new Sensor() ; //52
    public Sensor pump1RPM = new Sensor() ; //53
    public Sensor pump2RPM = new Sensor() ; //54

    @Override
    public void fromRaw(byte[] data) {
        // The superclass parses the same full array first, so any header state it keeps is set
        // from these bytes before the sensors below are rebuilt. The slices here also start at
        // offset 0, so the two parsers read overlapping bytes.
        super.fromRaw(data);
        
        // A new Sensor is created before parsing, so nothing from a previous call survives in this
        // field. Record k is read with getBytes(data, 12k, 12); here k = 0 covers bytes 0 through
        // 11.
        cpu1Temp = new Sensor();
        cpu1Temp.fromRaw(ByteUtility.getBytes(data, 0, 12));
        
        cpu2Temp = new Sensor();
        // The offsets are written out as literals rather than computed. Each one must equal the
        // previous one plus 12, so a change in record size or an inserted record means editing
        // every later offset by hand.
        cpu2Temp.fromRaw(ByteUtility.getBytes(data, 12, 12));

        pchTemp = new Sensor();
        pchTemp.fromRaw(ByteUtility.getBytes(data, 24, 12));

        systemTemp = new Sensor() ; 
        systemTemp.fromRaw(ByteUtility.getBytes(data, 36, 12));

        peripheralTemp = new Sensor();
        peripheralTemp.fromRaw(ByteUtility.getBytes(data, 48, 12)); 

        inletTemp = new Sensor();
        inletTemp.fromRaw(ByteUtility.getBytes(data, 60, 12));

        cpu1vrmINTemp = new Sensor() ;
        // Record 6 starts at 72 = 6 × 12. The same index-times-12 rule can be used to check any
        // offset below against the index comment on its field.
        cpu1vrmINTemp.fromRaw(ByteUtility.getBytes(data, 72, 12));

        cpu1vrmIOTemp = new Sensor() ;
        cpu1vrmIOTemp.fromRaw(ByteUtility.getBytes(data, 84, 12));

        cpu2vrmINTemp = new Sensor() ;
        cpu2vrmINTemp.fromRaw(ByteUtility.getBytes(data, 96, 12));

        cpu2vrmIOTemp = new Sensor() ;
        cpu2vrmIOTemp.fromRaw(ByteUtility.getBytes(data, 108, 12));

        p1dimmABCDvrmTemp = new Sensor();
        p1dimmABCDvrmTemp.fromRaw(ByteUtility.getBytes(data, 120, 12));

        p1dimmEFGHvrmTemp = new Sensor();
        p1dimmEFGHvrmTemp.fromRaw(ByteUtility.getBytes(data, 132, 12));       

        p2dimmABCDvrmTemp = new Sensor();
        p2dimmABCDvrmTemp.fromRaw(ByteUtility.getBytes(data, 144, 12));

        p2dimmEFGHvrmTemp = new Sensor() ;
        p2dimmEFGHvrmTemp.fromRaw(ByteUtility.getBytes(data, 156, 12));

        p1dimmADTemp = new Sensor();
        // The DIMM temperature group begins at byte 168 (index 14). The four records that follow
        // step through 180, 192 and 204 before the next group begins at 216.
        p1dimmADTemp.fromRaw(ByteUtility.getBytes(data, 168, 12));

        p1dimmEHTemp = new Sensor();
        p1dimmEHTemp.fromRaw(ByteUtility.getBytes(data, 180, 12));

        p2dimmADTemp = new Sensor();
        p2dimmADTemp.fromRaw(ByteUtility.getBytes(data, 192, 12));
        
        p2dimmEHTemp = new Sensor();
        p2dimmEHTemp.fromRaw(ByteUtility.getBytes(data, 204, 12));

        p1dcpmADTemp = new Sensor() ;
        p1dcpmADTemp.fromRaw(ByteUtility.getBytes(data, 216, 12));

        p1dcpmEHTemp = new Sensor() ;
        p1dcpmEHTemp.fromRaw(ByteUtility.getBytes(data, 228, 12));
        
        p2dcpmADTemp = new Sensor() ;
        p2dcpmADTemp.fromRaw(ByteUtility.getBytes(data, 240, 12));
        
        p2dcpmEHTemp = new Sensor() ;
        p2dcpmEHTemp.fromRaw(ByteUtility.getBytes(data, 252, 12));
        
        AOM_SASTemp = new Sensor() ; 
        // Index 22 reads bytes 264 to 275. The storage, add-on card and GPU temperatures that
        // follow keep the 12-byte stride up to byte 383.
        AOM_SASTemp.fromRaw(ByteUtility.getBytes(data, 264, 12));
        
        hddTemp = new Sensor() ;
        hddTemp.fromRaw(ByteUtility.getBytes(data, 276, 12));
        
        u2ssdTemp = new Sensor() ;
        u2ssdTemp.fromRaw(ByteUtility.getBytes(data, 288, 12));
        
        m2ssd1Temp = new Sensor() ;
        m2ssd1Temp.fromRaw(ByteUtility.getBytes(data, 300, 12));

        gpu1Temp = new Sensor() ;
        gpu1Temp.fromRaw(ByteUtility.getBytes(data, 312, 12));

        AOC_M2SSD1Temp = new Sensor() ;
        AOC_M2SSD1Temp.fromRaw(ByteUtility.getBytes(data, 324, 12));

        AOC_nic1Temp = new Sensor() ;
        AOC_nic1Temp.fromRaw(ByteUtility.getBytes(data, 336, 12));

        nicTemp = new Sensor() ;
        nicTemp.fromRaw(ByteUtility.getBytes(data, 348, 12));

        hotswapTemp = new Sensor() ;
        hotswapTemp.fromRaw(ByteUtility.getBytes(data, 360, 12));

        PWRConnectorTemp = new Sensor() ;
        PWRConnectorTemp.fromRaw(ByteUtility.getBytes(data, 372, 12));

        reserved4 = new Sensor() ;
        // This slice ends at byte 395. The first voltage slice therefore starts at 396, with no
        // gap between the temperature and voltage groups.
        reserved4.fromRaw(ByteUtility.getBytes(data, 384, 12));
        
        v12SB = new Sensor() ;
        // The voltage group is decoded in index order, from 33 to 48. The table later prints these
        // records in a different order, so a record's position here says nothing about where its
        // row appears.
        v12SB.fromRaw(ByteUtility.getBytes(data, 396, 12));
        
        v5 = new Sensor() ;
        v5.fromRaw(ByteUtility.getBytes(data, 408, 12));
        
        v3P3 = new Sensor() ;
        v3P3.fromRaw(ByteUtility.getBytes(data, 420, 12));
        
        vBAT = new Sensor();
        vBAT.fromRaw(ByteUtility.getBytes(data, 432, 12));

        v5SB = new Sensor() ;
        v5SB.fromRaw(ByteUtility.getBytes(data, 444, 12));
        
        v3P3SB = new Sensor() ;
        v3P3SB.fromRaw(ByteUtility.getBytes(data, 456, 12));
                
        p1v8 = new Sensor() ;
        p1v8.fromRaw(ByteUtility.getBytes(data, 468, 12));
        
        pvnn = new Sensor() ;
        pvnn.fromRaw(ByteUtility.getBytes(data, 480, 12));
        
        p1v05 = new Sensor() ;
        p1v05.fromRaw(ByteUtility.getBytes(data, 492, 12));
        
        v2p5BMC = new Sensor() ;
        v2p5BMC.fromRaw(ByteUtility.getBytes(data, 504, 12));
        
        v1p8BMC = new Sensor() ;
        v1p8BMC.fromRaw(ByteUtility.getBytes(data, 516, 12));
        
        v1p2BMC = new Sensor() ;
        v1p2BMC.fromRaw(ByteUtility.getBytes(data, 528, 12));
        
        v1BMC = new Sensor() ;
        v1BMC.fromRaw(ByteUtility.getBytes(data, 540, 12));
        
        v1P2LAN = new Sensor() ;
        v1P2LAN.fromRaw(ByteUtility.getBytes(data, 552, 12));

        v1P8LAN = new Sensor() ;
        v1P8LAN.fromRaw(ByteUtility.getBytes(data, 564, 12));

        vCore = new Sensor() ;
        vCore.fromRaw(ByteUtility.getBytes(data, 576, 12));
        
        pwr = new Sensor() ;
        // The power record sits at index 49 (byte 588), and the watchdog follows at 600. Both are
        // decoded like any other Sensor even though the table formats them differently.
        pwr.fromRaw(ByteUtility.getBytes(data, 588, 12));
        
        watchdog = new Sensor() ;
        watchdog.fromRaw(ByteUtility.getBytes(data, 600, 12));

        pump1Temp = new Sensor() ; 
        // The pump temperatures begin at byte 612 (index 51).
        pump1Temp.fromRaw(ByteUtility.getBytes(data, 612, 12));

        pump2Temp = new Sensor() ; 
        pump2Temp.fromRaw(ByteUtility.getBytes(data, 624, 12));

        pump1RPM = new Sensor() ; 
        pump1RPM.fromRaw(ByteUtility.getBytes(data, 636, 12));

        pump2RPM = new Sensor() ; 
        // This is the last slice, at byte 648, and it reads up to byte 659. The array therefore
        // has to reach at least 660 bytes for every slice to come from real data.
        pump2RPM.fromRaw(ByteUtility.getBytes(data, 648, 12));

    }
    
    @Override
    public String toFormatedString(){
        // All rows are appended to one StringBuffer, and every row uses the same five-column
        // layout: status (15 characters), label (15), reading (12), low limit (7) and high limit
        // (7). Columns are left-justified, separated by pipes and end in a newline. The widths pad
        // but never truncate, so a longer value pushes the rest of that row to the right.
        StringBuffer buff = new StringBuffer();

        // A raw reading of exactly 0 is treated as no data. The row keeps its label and shows N/A
        // in the other four columns, which means a sensor that genuinely measures 0 also prints as
        // N/A.
        if (cpu1Temp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "CPU1 Temp", "N/A", "N/A", "N/A"));
        } else {
            // Temperature rows pass true to getStatusString. The current value goes through
            // getHumanReading, while min and max go through getHumanReadingWithSign, and each of
            // the three is followed by °C.
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    cpu1Temp.getStatusString(true), "CPU1 Temp", cpu1Temp.getHumanReading(cpu1Temp.reading) + "°C", 
                    cpu1Temp.getHumanReadingWithSign(cpu1Temp.min) + "°C", cpu1Temp.getHumanReadingWithSign(cpu1Temp.max) + "°C"));
        }

        if (cpu2Temp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "CPU2 Temp", "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                        cpu2Temp.getStatusString(true), "CPU2 Temp", cpu2Temp.getHumanReading(cpu2Temp.reading) + "°C", 
                      cpu2Temp.getHumanReadingWithSign(cpu2Temp.min) + "°C", cpu2Temp.getHumanReadingWithSign(cpu2Temp.max) + "°C"));
        }

        // The zero check looks only at the reading. If min and max are nonzero while the reading
        // is 0, they are hidden as well.
        if (pchTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "PCH Temp", "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                      pchTemp.getStatusString(true), "PCH Temp", pchTemp.getHumanReading(pchTemp.reading) + "°C", 
                      pchTemp.getHumanReadingWithSign(pchTemp.min) + "°C", pchTemp.getHumanReadingWithSign(pchTemp.max) + "°C"));
        }
        
        if (systemTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "System Temp", "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                      systemTemp.getStatusString(true), "System Temp", systemTemp.getHumanReading(systemTemp.reading) + "°C", 
                      systemTemp.getHumanReadingWithSign(systemTemp.min) + "°C", systemTemp.getHumanReadingWithSign(systemTemp.max) + "°C"));
        }

        if (peripheralTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "Peripheral Temp", "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                            peripheralTemp.getStatusString(true), "Peripheral Temp", 
                            peripheralTemp.getHumanReading(peripheralTemp.reading) + "°C", peripheralTemp.getHumanReadingWithSign(peripheralTemp.min) + "°C", peripheralTemp.getHumanReadingWithSign(peripheralTemp.max) + "°C"));
        }

        if (inletTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "Inlet Temp", "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                            inletTemp.getStatusString(true), "Inlet Temp", 
                            inletTemp.getHumanReading(inletTemp.reading) + "°C", inletTemp.getHumanReadingWithSign(inletTemp.min) + "°C", inletTemp.getHumanReadingWithSign(inletTemp.max) + "°C"));
        }

        // Labels such as CPU1_VRMIN Temp are exactly 15 characters, the full width of the label
        // column, so any longer label would shift every following column in that row.
        if (cpu1vrmINTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "CPU1_VRMIN Temp", "N/A", "N/A", "N/A" ));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                     cpu1vrmINTemp.getStatusString(true), "CPU1_VRMIN Temp", 
                     cpu1vrmINTemp.getHumanReading(cpu1vrmINTemp.reading) + "°C", cpu1vrmINTemp.getHumanReadingWithSign(cpu1vrmINTemp.min) + "°C", cpu1vrmINTemp.getHumanReadingWithSign(cpu1vrmINTemp.max) + "°C"));
        }

        if (cpu1vrmIOTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                     "N/A", "CPU1_VRMIO Temp", "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    cpu1vrmIOTemp.getStatusString(true), "CPU1_VRMIO Temp", 
                    cpu1vrmIOTemp.getHumanReading(cpu1vrmIOTemp.reading) + "°C", cpu1vrmIOTemp.getHumanReadingWithSign(cpu1vrmIOTemp.min) + "°C", cpu1vrmIOTemp.getHumanReadingWithSign(cpu1vrmIOTemp.max) + "°C"));
        }
        
        if (cpu2vrmINTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "CPU2_VRMIN Temp", "N/A", "N/A", "N/A" ));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                     cpu2vrmINTemp.getStatusString(true), "CPU2_VRMIN Temp", 
                     cpu2vrmINTemp.getHumanReading(cpu2vrmINTemp.reading) + "°C", cpu2vrmINTemp.getHumanReadingWithSign(cpu2vrmINTemp.min) + "°C", cpu2vrmINTemp.getHumanReadingWithSign(cpu2vrmINTemp.max) + "°C"));
        }
        
        if (cpu2vrmIOTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "CPU2_VRMIO Temp", "N/A", "N/A", "N/A" ));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n",
                     cpu2vrmIOTemp.getStatusString(true), "CPU2_VRMIO Temp", 
                     cpu2vrmIOTemp.getHumanReading(cpu2vrmIOTemp.reading) + "°C", cpu2vrmIOTemp.getHumanReadingWithSign(cpu2vrmIOTemp.min) + "°C", cpu2vrmIOTemp.getHumanReadingWithSign(cpu2vrmIOTemp.max) + "°C"));
        }
        
        // The memory-VRM labels drop the DIMM wording used in the field names so that they stay
        // within 15 characters.
        if (p1dimmABCDvrmTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "P1_VRMABCD Temp", "N/A", "N/A", "N/A" ));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                     p1dimmABCDvrmTemp.getStatusString(true), "P1_VRMABCD Temp", 
                     p1dimmABCDvrmTemp.getHumanReading(p1dimmABCDvrmTemp.reading) + "°C", p1dimmABCDvrmTemp.getHumanReadingWithSign(p1dimmABCDvrmTemp.min) + "°C", p1dimmABCDvrmTemp.getHumanReadingWithSign(p1dimmABCDvrmTemp.max) + "°C"));
        }
        
        if (p1dimmEFGHvrmTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "P1_VRMEFGH Temp", "N/A", "N/A", "N/A" ));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                     p1dimmEFGHvrmTemp.getStatusString(true), "P1_VRMEFGH Temp", 
                     p1dimmEFGHvrmTemp.getHumanReading(p1dimmEFGHvrmTemp.reading) + "°C", p1dimmEFGHvrmTemp.getHumanReadingWithSign(p1dimmEFGHvrmTemp.min) + "°C", p1dimmEFGHvrmTemp.getHumanReadingWithSign(p1dimmEFGHvrmTemp.max) + "°C"));
        }
        
        if (p2dimmABCDvrmTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "P2_VRMABCD Temp", "N/A", "N/A", "N/A" ));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                     p2dimmABCDvrmTemp.getStatusString(true), "P2_VRMABCD Temp", 
                     p2dimmABCDvrmTemp.getHumanReading(p2dimmABCDvrmTemp.reading) + "°C", p2dimmABCDvrmTemp.getHumanReadingWithSign(p2dimmABCDvrmTemp.min) + "°C", p2dimmABCDvrmTemp.getHumanReadingWithSign(p2dimmABCDvrmTemp.max) + "°C"));
        }
        
        if (p2dimmEFGHvrmTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "P2_VRMEFGH Temp", "N/A", "N/A", "N/A" ));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                     p2dimmEFGHvrmTemp.getStatusString(true), "P2_VRMEFGH Temp", 
                     p2dimmEFGHvrmTemp.getHumanReading(p2dimmEFGHvrmTemp.reading) + "°C", p2dimmEFGHvrmTemp.getHumanReadingWithSign(p2dimmEFGHvrmTemp.min) + "°C", p2dimmEFGHvrmTemp.getHumanReadingWithSign(p2dimmEFGHvrmTemp.max) + "°C"));
        }
        
        // A~D and E~H in these labels mark channel ranges in the printed text. The four DIMM rows
        // and the four DCPM rows that follow share this pattern.
        if (p1dimmADTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "P1_DIMMA~D Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    p1dimmADTemp.getStatusString(true), "P1_DIMMA~D Temp", 
                    p1dimmADTemp.getHumanReading(p1dimmADTemp.reading) + "°C", p1dimmADTemp.getHumanReadingWithSign(p1dimmADTemp.min) + "°C", p1dimmADTemp.getHumanReadingWithSign(p1dimmADTemp.max) + "°C"));
        }
        
        if (p1dimmEHTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "P1_DIMME~H Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    p1dimmEHTemp.getStatusString(true), "P1_DIMME~H Temp", 
                    p1dimmEHTemp.getHumanReading(p1dimmEHTemp.reading) + "°C", p1dimmEHTemp.getHumanReadingWithSign(p1dimmEHTemp.min) + "°C", p1dimmEHTemp.getHumanReadingWithSign(p1dimmEHTemp.max) + "°C"));
        }
        
        if (p2dimmADTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "P2_DIMMA~D Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    p2dimmADTemp.getStatusString(true), "P2_DIMMA~D Temp", 
                    p2dimmADTemp.getHumanReading(p2dimmADTemp.reading) + "°C", p2dimmADTemp.getHumanReadingWithSign(p2dimmADTemp.min) + "°C", p2dimmADTemp.getHumanReadingWithSign(p2dimmADTemp.max) + "°C"));
        }
        
        if (p2dimmEHTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "P2_DIMME~H Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    p2dimmEHTemp.getStatusString(true), "P2_DIMME~H Temp", 
                    p2dimmEHTemp.getHumanReading(p2dimmEHTemp.reading) + "°C", p2dimmEHTemp.getHumanReadingWithSign(p2dimmEHTemp.min) + "°C", p2dimmEHTemp.getHumanReadingWithSign(p2dimmEHTemp.max) + "°C"));
        }
        
        if (p1dcpmADTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "P1_DCPMA~D Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    p1dcpmADTemp.getStatusString(true), "P1_DCPMA~D Temp", 
                    p1dcpmADTemp.getHumanReading(p1dcpmADTemp.reading) + "°C", p1dcpmADTemp.getHumanReadingWithSign(p1dcpmADTemp.min) + "°C", p1dcpmADTemp.getHumanReadingWithSign(p1dcpmADTemp.max) + "°C"));
        }
        
        if (p1dcpmEHTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "P1_DCPME~H Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    p1dcpmEHTemp.getStatusString(true), "P1_DCPME~H Temp", 
                    p1dcpmEHTemp.getHumanReading(p1dcpmEHTemp.reading) + "°C", p1dcpmEHTemp.getHumanReadingWithSign(p1dcpmEHTemp.min) + "°C", p1dcpmEHTemp.getHumanReadingWithSign(p1dcpmEHTemp.max) + "°C"));
        }
        
        if (p2dcpmADTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "P2_DCPMA~D Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    p2dcpmADTemp.getStatusString(true), "P2_DCPMA~D Temp", 
                    p2dcpmADTemp.getHumanReading(p2dcpmADTemp.reading) + "°C", p2dcpmADTemp.getHumanReadingWithSign(p2dcpmADTemp.min) + "°C", p2dcpmADTemp.getHumanReadingWithSign(p2dcpmADTemp.max) + "°C"));
        }
        
        if (p2dcpmEHTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "P2_DCPME~H Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    p2dcpmEHTemp.getStatusString(true), "P2_DCPME~H Temp", 
                    p2dcpmEHTemp.getHumanReading(p2dcpmEHTemp.reading) + "°C", p2dcpmEHTemp.getHumanReadingWithSign(p2dcpmEHTemp.min) + "°C", p2dcpmEHTemp.getHumanReadingWithSign(p2dcpmEHTemp.max) + "°C"));
        }
        
        // The AOM-SAS row keeps the °C temperature formatting even though it sits among the
        // storage and add-on rows.
        if (AOM_SASTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "AOM-SAS Temp", "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    AOM_SASTemp.getStatusString(true), "AOM-SAS Temp", 
                    AOM_SASTemp.getHumanReading(AOM_SASTemp.reading) + "°C", AOM_SASTemp.getHumanReadingWithSign(AOM_SASTemp.min) + "°C", AOM_SASTemp.getHumanReadingWithSign(AOM_SASTemp.max) + "°C"));
        }
        
        if (hddTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "HDD Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    hddTemp.getStatusString(true), "HDD Temp", 
                    hddTemp.getHumanReading(hddTemp.reading) + "°C", hddTemp.getHumanReadingWithSign(hddTemp.min) + "°C", hddTemp.getHumanReadingWithSign(hddTemp.max) + "°C"));
        }
        
        // Rows are not printed in byte-layout order. AOC-NIC1 (index 28) comes before AOC-M2SSD1
        // (index 27), and the U2 and M2 SSD rows (indices 24 and 25) follow the NIC row (index
        // 29).
        if (AOC_nic1Temp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "AOC-NIC1 Temp", "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    AOC_nic1Temp.getStatusString(true), "AOC-NIC1 Temp", 
                    AOC_nic1Temp.getHumanReading(AOC_nic1Temp.reading) + "°C", AOC_nic1Temp.getHumanReadingWithSign(AOC_nic1Temp.min) + "°C", AOC_nic1Temp.getHumanReadingWithSign(AOC_nic1Temp.max) + "°C"));
        }
        
        if (AOC_M2SSD1Temp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "AOC-M2SSD1 Temp", "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    AOC_M2SSD1Temp.getStatusString(true), "AOC-M2SSD1 Temp", 
                    AOC_M2SSD1Temp.getHumanReading(AOC_M2SSD1Temp.reading) + "°C", AOC_M2SSD1Temp.getHumanReadingWithSign(AOC_M2SSD1Temp.min) + "°C", AOC_M2SSD1Temp.getHumanReadingWithSign(AOC_M2SSD1Temp.max) + "°C"));
        }
        
        if (nicTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "NIC Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    nicTemp.getStatusString(true), "NIC Temp", 
                    nicTemp.getHumanReading(nicTemp.reading) + "°C", nicTemp.getHumanReadingWithSign(nicTemp.min) + "°C", nicTemp.getHumanReadingWithSign(nicTemp.max) + "°C"));
        }
        
        if (u2ssdTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "U2_SSD Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    u2ssdTemp.getStatusString(true), "U2_SSD Temp", 
                    u2ssdTemp.getHumanReading(u2ssdTemp.reading) + "°C", u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.min) + "°C", u2ssdTemp.getHumanReadingWithSign(u2ssdTemp.max) + "°C"));
        }
        
        if (m2ssd1Temp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "M2_SSD1 Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    m2ssd1Temp.getStatusString(true), "M2_SSD1 Temp", 
                    m2ssd1Temp.getHumanReading(m2ssd1Temp.reading) + "°C", m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.min) + "°C", m2ssd1Temp.getHumanReadingWithSign(m2ssd1Temp.max) + "°C"));
        }
        
        // The hotswap and power-connector rows end the board temperature section. The pump rows
        // come next, before any voltage row.
        if (hotswapTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "Hotswap Temp",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    hotswapTemp.getStatusString(true), "Hotswap Temp", 
                    hotswapTemp.getHumanReading(hotswapTemp.reading) + "°C", hotswapTemp.getHumanReadingWithSign(hotswapTemp.min) + "°C", hotswapTemp.getHumanReadingWithSign(hotswapTemp.max) + "°C"));
        }
        
        if (PWRConnectorTemp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "PWConn Temp", "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    PWRConnectorTemp.getStatusString(true), "PWConn Temp", 
                    PWRConnectorTemp.getHumanReading(PWRConnectorTemp.reading) + "°C", PWRConnectorTemp.getHumanReadingWithSign(PWRConnectorTemp.min) + "°C", PWRConnectorTemp.getHumanReadingWithSign(PWRConnectorTemp.max) + "°C"));
        }
        
        // Pump temperatures use the same °C helpers as the board temperatures above them.
        if (pump1Temp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "Pump1 Temp", "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    pump1Temp.getStatusString(true), "Pump1 Temp", 
                    pump1Temp.getHumanReading(pump1Temp.reading) + "°C", pump1Temp.getHumanReadingWithSign(pump1Temp.min) + "°C", pump1Temp.getHumanReadingWithSign(pump1Temp.max) + "°C"));
        }

        if (pump2Temp.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "Pump2 Temp", "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    pump2Temp.getStatusString(true), "Pump2 Temp", 
                    pump2Temp.getHumanReading(pump2Temp.reading) + "°C", pump2Temp.getHumanReadingWithSign(pump2Temp.min) + "°C", pump2Temp.getHumanReadingWithSign(pump2Temp.max) + "°C"));
        }

        // RPM rows do not use getHumanReading and have no unit suffix. Each raw value is masked
        // with 0xFF before calSensorReading, which keeps only its low eight bits; a value held as
        // the sign-extended byte -56, for example, is passed as 200.
        if (pump1RPM.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "Pump1 RPM", "N/A", "N/A", "N/A"));
        } else {
            // The reading, min and max all go through the same mask and the same conversion, so
            // the three RPM columns share one scale.
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    pump1RPM.getStatusString(true), "Pump1 RPM", 
                    pump1RPM.calSensorReading(pump1RPM.reading & 0xFF) , pump1RPM.calSensorReading(pump1RPM.min & 0xFF) , pump1RPM.calSensorReading(pump1RPM.max & 0xFF) ));
        }

        if (pump2RPM.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "Pump2 RPM", "N/A", "N/A", "N/A"));
        } else {
            // The pump-2 RPM row repeats the masked calSensorReading pattern for its record at
            // index 54.
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    pump2RPM.getStatusString(true), "Pump2 RPM", 
                    pump2RPM.calSensorReading(pump2RPM.reading & 0xFF) , pump2RPM.calSensorReading(pump2RPM.min & 0xFF) , pump2RPM.calSensorReading(pump2RPM.max & 0xFF) ));
        }
        
        // Voltage rows pass false to getStatusString and use getHumanReading for the reading and
        // both limits, appending a space and V. Unlike the temperature rows, they use no signed
        // variant.
        if (v12SB.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "12VSB",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    v12SB.getStatusString(false), "12VSB", 
                    v12SB.getHumanReading(v12SB.reading) + " V", v12SB.getHumanReading(v12SB.min) + " V", v12SB.getHumanReading(v12SB.max) + " V"));
        }
        
        if (v5.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "5VCC",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    v5.getStatusString(false), "5VCC", 
                    v5.getHumanReading(v5.reading) + " V", v5.getHumanReading(v5.min) + " V", v5.getHumanReading(v5.max) + " V"));
        }
        
        if (v3P3.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "3.3VCC",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    v3P3.getStatusString(false), "3.3VCC", 
                    v3P3.getHumanReading(v3P3.reading) + " V", v3P3.getHumanReading(v3P3.min) + " V", v3P3.getHumanReading(v3P3.max) + " V"));
        }
        
        // The zero test here still uses VBAT's raw reading, even though that value is never shown
        // in the row.
        if (vBAT.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "VBAT",  "N/A", "N/A", "N/A"));
        } else {
            // The status column shows VBAT's own status text only when that text contains Lower,
            // and otherwise shows Normal. The reading column is the literal word presence, and
            // both limits are N/A.
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    vBAT.getStatusString(false).contains("Lower") ? vBAT.getStatusString(false) : "Normal", "VBAT", "presence" , "N/A", "N/A"));
        }
        
        // The remaining voltage rows follow their own display order (the LAN rails, the 1.8V BMC
        // rail, VCore, 2.5V BMC, the standby rails, the other BMC rails, then the PCH rails)
        // rather than the index order of the fields.
        if (v1P2LAN.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "1.2V_LAN",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    v1P2LAN.getStatusString(false), "1.2V_LAN", 
                    v1P2LAN.getHumanReading(v1P2LAN.reading) + " V", v1P2LAN.getHumanReading(v1P2LAN.min) + " V", v1P2LAN.getHumanReading(v1P2LAN.max) + " V"));
        }

        if (v1P8LAN.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "1.8V_LAN",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    v1P8LAN.getStatusString(false), "1.8V_LAN", 
                    v1P8LAN.getHumanReading(v1P8LAN.reading) + " V", v1P8LAN.getHumanReading(v1P8LAN.min) + " V", v1P8LAN.getHumanReading(v1P8LAN.max) + " V"));
        }
        
        if (v1p8BMC.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "1.8V BMC",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    v1p8BMC.getStatusString(false), "1.8V BMC", 
                    v1p8BMC.getHumanReading(v1p8BMC.reading) + " V", v1p8BMC.getHumanReading(v1p8BMC.min) + " V", v1p8BMC.getHumanReading(v1p8BMC.max) + " V"));
        }
        
        if (vCore.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "VCore",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    vCore.getStatusString(false), "VCore", 
                    vCore.getHumanReading(vCore.reading) + " V", vCore.getHumanReading(vCore.min) + " V", vCore.getHumanReading(vCore.max) + " V"));
        }
        
        if (v2p5BMC.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "2.5V BMC",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    v2p5BMC.getStatusString(false), "2.5V BMC", 
                    v2p5BMC.getHumanReading(v2p5BMC.reading) + " V", v2p5BMC.getHumanReading(v2p5BMC.min) + " V", v2p5BMC.getHumanReading(v2p5BMC.max) + " V"));
        }
        
        // The standby rails are printed after the 2.5V BMC row, although they sit before it in the
        // byte layout (indices 37 and 38).
        if (v5SB.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "5VSB",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    v5SB.getStatusString(false), "5VSB", 
                    v5SB.getHumanReading(v5SB.reading) + " V", v5SB.getHumanReading(v5SB.min) + " V", v5SB.getHumanReading(v5SB.max) + " V"));
        }
        
        if (v3P3SB.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "3.3VSB",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    v3P3SB.getStatusString(false), "3.3VSB", 
                    v3P3SB.getHumanReading(v3P3SB.reading) + " V", v3P3SB.getHumanReading(v3P3SB.min) + " V", v3P3SB.getHumanReading(v3P3SB.max) + " V")); 
        }
        
        if (v1p2BMC.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "1.2V BMC",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    v1p2BMC.getStatusString(false), "1.2V BMC", 
                    v1p2BMC.getHumanReading(v1p2BMC.reading) + " V", v1p2BMC.getHumanReading(v1p2BMC.min) + " V", v1p2BMC.getHumanReading(v1p2BMC.max) + " V"));
        }
        
        if (v1BMC.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "1.0V BMC",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    v1BMC.getStatusString(false), "1.0V BMC", 
                    v1BMC.getHumanReading(v1BMC.reading) + " V", v1BMC.getHumanReading(v1BMC.min) + " V", v1BMC.getHumanReading(v1BMC.max) + " V"));
        }
        
        // The p1v8, pvnn and p1v05 records are shown as the three PCH rails, labeled 1.8V PCH, VNN
        // PCH and 1.05V PCH.
        if (p1v8.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "1.8V PCH",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                     p1v8.getStatusString(false), "1.8V PCH", 
                     p1v8.getHumanReading(p1v8.reading) + " V", p1v8.getHumanReading(p1v8.min) + " V", p1v8.getHumanReading(p1v8.max) + " V"));
        }
        
        if (pvnn.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "VNN PCH",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    pvnn.getStatusString(false), "VNN PCH", 
                    pvnn.getHumanReading(pvnn.reading) + " V", pvnn.getHumanReading(pvnn.min) + " V", pvnn.getHumanReading(pvnn.max) + " V"));
        }
        
        if (p1v05.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "1.05V PCH",  "N/A", "N/A", "N/A"));
        } else {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    p1v05.getStatusString(false), "1.05V PCH", 
                    p1v05.getHumanReading(p1v05.reading) + " V", p1v05.getHumanReading(p1v05.min) + " V", p1v05.getHumanReading(p1v05.max) + " V"));
        }
        
        if (pwr.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "N/A", "PW Consumption",  "N/A", "N/A", "N/A"));
        } else {
            // The power row has a hard-coded Normal status and does not consult getStatusString.
            // Its reading goes through getHumanReading with a W suffix, and its limit columns are
            // always N/A.
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                    "Normal", "PW Consumption", 
                    pwr.getHumanReading(pwr.reading) + " W", "N/A", "N/A"));
        }

        if (watchdog.reading == 0) {
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                "N/A", "Watchdog", "N/A", "N/A", "N/A"));
        } else {
            // The watchdog row also hard-codes Normal as its status. The text in its reading
            // column comes from getWatchDogStatus, a helper not defined in this class, which is
            // given the unscaled reading.
            buff.append(String.format(" %-15s | %-15s | %-12s | %-7s | %-7s \n", 
                             "Normal" , "Watchdog", 
                             getWatchDogStatus((watchdog.reading)), "N/A", "N/A"));
        }

        // Every branch above appends exactly one row, so the result holds one line per printed
        // sensor and is never empty, even when all readings are 0.
        return buff.toString();
    }
    
    @Override
    public int getSensorDisplayNumber() {
        // This count equals the number of Sensor records that fromRaw decodes, indices 0 through
        // 54.
        return 55;
    }
}
