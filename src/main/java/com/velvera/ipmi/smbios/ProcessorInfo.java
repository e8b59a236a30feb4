/*
 * Decodes one SMBIOS processor-information record from a raw table into readable values. Every
 * field is kept as a raw byte array, read in offset order. The field initializers read first,
 * because Java runs them right after super(table); the constructor body then reads the fields from
 * the cache handles onward. Getters turn those arrays into numbers, enumerated names, bit-flag
 * lists or indexes into the inherited strField string table. toFormatedString joins the getters
 * into a two-column report whose widths match toFormatedHeader, and adds length, handle, status
 * and characteristics only when debug is set.
 */
package com.velvera.ipmi.smbios;

import com.velvera.ipmi.ByteUtility;

import java.util.BitSet;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Each getTypeLength call takes a BYTE, WORD or DWORD width, and the calls run in the order of the
 * offsets noted beside the fields, so fields must not be reordered or inserted without keeping
 * that sequence.
 */
public class ProcessorInfo extends TypeStruct {

    /**
     * These initializers run in declaration order after super(table) returns and before any
     * statement of the constructor body, so they cover offsets 0x4 to 0x19 ahead of the cache
     * handles read in the constructor.
     */
    byte[] socketDesign     = getTypeLength(BYTE);     //0x4     STRING            Reference Handle 

    byte[] processorType    = getTypeLength(BYTE);     //0x5     enum ProcessorType
    byte[] processorFamily  = getTypeLength(BYTE);     //0x6     enum ProcessorFamily
    byte[] processorManufact= getTypeLength(BYTE);     //0x7     STRING            Reference Handle

    byte[] pidEax           = getTypeLength(DWORD);    //0x8     DWORD (8 bytes total EAX + EDX)
    byte[] pidEdx           = getTypeLength(DWORD);    //0xc

    byte[] processorVer     = getTypeLength(BYTE);     //0x10    STRING            Reference Handle
    byte[] voltage          = getTypeLength(BYTE);     //0x11    BYTE            
    byte[] externalClock    = getTypeLength(WORD);     //0x12    WORD            
    byte[] maxSpeed         = getTypeLength(WORD);     //0x14    WORD            
    byte[] currentSpeed     = getTypeLength(WORD);     //0x16    WORD            
    byte[] status           = getTypeLength(BYTE);     //0x18    BYTE            
    byte[] processorUpgrade = getTypeLength(BYTE);     //0x19    enum ProcessorUpgrade

    /**
     * Left unset here and filled by the constructor, which continues the sequence of getTypeLength
     * calls at offset 0x1a after the initializers above have run.
     */
    byte[] l1Cache;                                    //0x1a    WORD handler
    byte[] l2Cache;                                    //0x1c    WORD handler
    byte[] l3Cache;                                    //0x1e    WORD handler

    byte[] serialNumber;                               //0x20    STRING            Reference Handle
    byte[] assetTag;                                   //0x21    STRING            Reference Handle
    byte[] partNumber;                                 //0x22    STRING            Reference Handle

    byte[] coreCount;                                  //0x23    BYTE
    byte[] coreEnabled;                                //0x24    BYTE
    byte[] threadCount;                                //0x25    BYTE

    byte[] processorCharacter;                         //0x26    WORD

    byte[] processorFamily2;                           //0x28    WORD                enum ProcessorFamily2

    byte[] coreCount2;                                 //0x2a    WORD            
    byte[] coreEnabled2;                               //0x2c    WORD
    byte[] threadCount2;                               //0x2e    WORD

    /**
     * The constructor continues the reads the initializers started, from the three cache handles
     * through the thread count at 0x2e, in offset order.
     */
    public ProcessorInfo(byte[] table) {
        super(table);
        l1Cache          = getTypeLength(WORD);
        // ArrayUtils.reverse swaps the two bytes in place, so the high byte of the little-endian
        // WORD comes first; getL1Cache then prints the handle most-significant byte first, so
        // stored bytes 0x34 0x12 are meant to show as 0x1234.
        ArrayUtils.reverse(l1Cache);
        l2Cache          = getTypeLength(WORD);
        ArrayUtils.reverse(l2Cache);
        l3Cache          = getTypeLength(WORD);
        ArrayUtils.reverse(l3Cache);
        // The three string fields hold a one-byte string number, not text; the formatting code
        // uses it as an index into strField.
        serialNumber     = getTypeLength(BYTE);
        assetTag         = getTypeLength(BYTE);
        partNumber       = getTypeLength(BYTE);
        coreCount        = getTypeLength(BYTE);
        coreEnabled      = getTypeLength(BYTE);
        threadCount      = getTypeLength(BYTE);
        processorCharacter= getTypeLength(WORD);
        processorFamily2 = getTypeLength(WORD); 
        coreCount2       = getTypeLength(WORD);
        coreEnabled2     = getTypeLength(WORD);  
        threadCount2     = getTypeLength(WORD);
        // Set only after every field has been read.
        strFieldCount = 8;
    }
    
    /**
     * Returns the raw string number, which callers use as an index into strField, where a null
     * entry is shown as "N/A".
     */
    int getSocketDesign() {
        return socketDesign[0];
    }
    
    /**
     * Maps the type byte to a name; values outside 1 to 6, including 0, fall to the default and
     * are shown with their hex value.
     */
    String getProcessorType() {

        switch (processorType[0])  {
            case 1:  return "Other";
            case 2:  return "Unknown";
            case 3:  return "Central Processor";
            case 4:  return "Math Processor";
            case 5:  return "DSP Processor";
            case 6:  return "Video Processor";
            default: return "Unknown (0x"+ByteUtility.byteToHex(processorType[0])+")";
        }
    }
    
    /**
     * Shared by the Processor Family row and by getProcessorFamily2 when the WORD family value
     * fits in one byte, so changes here show up in both places.
     */
    String getProcessorFamily(byte family) {

        switch (family) {
            case 0x01 : return "Other";
            case 0x02 : return "Unknown";
            case 0x03 : return "8086";
            case 0x04 : return "80286";
            case 0x05 : return "Intel386" + " processor";
            case 0x06 : return "Intel486" + " processor";
            case 0x07 : return "8087";
            case 0x08 : return "80287";
            case 0x09 : return "80387";
            case 0x0A : return "80487";
            case 0x0B : return "Intel Pentium" + " processor";
            case 0x0C : return "Pentium Pro" + " processor";
            case 0x0D : return "Pentium II" + " processor ";
            case 0x0E : return "Pentium processor with MMX" + " technology";
            case 0x0F : return "Intel Celeron" + " processor";
            case 0x10 : return "Pentium II Xeon processor";
            case 0x11 : return "Pentium III processor";
            case 0x12 : return "M1 Family";
            case 0x13 : return "M2 Family";
            case 0x14 : return "Intel Celeron M processor";
            case 0x15 : return "Intel Pentium 4 HT processor";
            case 0x18 : return "AMD Duron Processor Family";
            case 0x19 : return "K5 Family";
            case 0x1A : return "K6 Family";
            case 0x1B : return "K6-2";
            case 0x1C : return "K6-3";
            case 0x1D : return "AMD Athlon Processor Family";
            case 0x1E : return "AMD29000 Family";
            case 0x1F : return "K6-2+";
            case 0x20 : return "Power PC Family";
            case 0x21 : return "Power PC 601";
            case 0x22 : return "Power PC 603";
            case 0x23 : return "Power PC 603+";
            case 0x24 : return "Power PC 604";
            case 0x25 : return "Power PC 620";
            case 0x26 : return "Power PC x704";
            case 0x27 : return "Power PC 750";
            case 0x28 : return "Intel Core" + " Duo processor";
            // A switch on a byte only accepts constants in -128..127, so every value from 0x80
            // upward needs the (byte) cast; on values below 0x80, such as this one, the cast
            // changes nothing.
            case (byte)0x29 : return "Intel Core" + " Duo mobile processor";
            case (byte)0x2A : return "Intel Core" + " Solo mobile processor";
            case (byte)0x2B : return "Intel Atom" + " processor";
            case (byte)0x2C : return "Intel Core" + " M processor";
            case 0x30 : return "Alpha Family";
            case 0x31 : return "Alpha 21064";
            case 0x32 : return "Alpha 21066";
            case 0x33 : return "Alpha 21164";
            case 0x34 : return "Alpha 21164PC";
            case 0x35 : return "Alpha 21164a";
            case 0x36 : return "Alpha 21264";
            case 0x37 : return "Alpha 21364";
            case 0x38 : return "AMD Turion" + " II Ultra Dual-Core M Processor Family";
            case 0x39 : return "AMD Turion" + " II Dual-Core Mobile M Processor Family";
            case 0x3A : return "AMD Athlon" + " II Dual-Core M Processor Family";
            case 0x3B : return "AMD Opteron" + " 6100 Series Processor";
            case 0x3C : return "AMD Opteron" + " 4100 Series Processor";
            case 0x3D : return "AMD Opteron" + " 6200 Series Processor";
            case 0x3E : return "AMD Opteron" + " 4200 Series Processor";
            case 0x3F : return "AMD FX Series Processor";
            case 0x40 : return "MIPS Family";
            case 0x41 : return "MIPS R4000";
            case 0x42 : return "MIPS R4200";
            case 0x43 : return "MIPS R4400";
            case 0x44 : return "MIPS R4600";
            case 0x45 : return "MIPS R10000";
            case 0x46 : return "AMD C-Series Processor";
            case 0x47 : return "AMD E-Series Processor";
            case 0x48 : return "AMD A-Series Processor";
            case 0x49 : return "AMD G-Series Processor";
            case 0x4A : return "AMD Z-Series Processor";
            case 0x4B : return "AMD R-Series Processor";
            case 0x4C : return "AMD Opteron" + " 4300 Series Processor";
            case 0x4D : return "AMD Opteron" + " 6300 Series Processor"; 
            case 0x4E : return "AMD Opteron" + " 3300 Series Processor";
            case 0x4F : return "AMD FirePro Series Processor";
            case 0x50 : return "SPARC Family";
            case 0x51 : return "SuperSPARC";
            case 0x52 : return "microSPARC II";
            case 0x53 : return "microSPARC IIep";
            case 0x54 : return "UltraSPARC";
            case 0x55 : return "UltraSPARC II";
            case 0x56 : return "UltraSPARC Iii";
            case 0x57 : return "UltraSPARC III";
            case 0x58 : return "UltraSPARC IIIi";
            case 0x60 : return "68040 Family";
            case 0x61 : return "68xxx";
            case 0x62 : return "68000";
            case 0x63 : return "68010";
            case 0x64 : return "68020";
            case 0x65 : return "68030";
            case 0x66 : return "AMD Athlon" + "(TM)" + " X4 Quad-Core Processor Family";
            case 0x67 : return "AMD Opteron" + "(TM)" + " X1000 Series Processor";
            case 0x68 : return "AMD Opteron" + "(TM)" + " X2000 Series APU";
            case 0x70 : return "Hobbit Family";
            case 0x78 : return "Crusoe TM5000 Family";
            case 0x79 : return "Crusoe TM3000 Family";
            case 0x7A : return "Crusoe TM8000 Family";
            case (byte)0x80 : return "Weitek";
            case (byte)0x82 : return "Itanium" + " processor";
            case (byte)0x83 : return "AMD Athlon" + " 64 Processor Family";
            case (byte)0x84 : return "AMD Opteron" + " Processor Family";
            case (byte)0x85 : return "AMD Sempron" + " Processor Family";
            case (byte)0x86 : return "AMD Turion 64 Mobile" + " Technology";
            case (byte)0x87 : return "Dual-Core AMD Opteron" + " Processor Family";
            case (byte)0x88 : return "AMD Athlon 64 X2 Dual-Core" + " Processor Family";
            case (byte)0x89 : return "AMD Turion 64 X2 Mobile" + " Technology";
            case (byte)0x8A : return "Quad-Core AMD Opteron" + " Processor Family";
            case (byte)0x8B : return "Third-Generation AMD Opteron" + " Processor Family";
            case (byte)0x8C : return "AMD Phenom FX" + " Quad-Core Processor Family";
            case (byte)0x8D : return "AMD Phenom X4" + " Quad-Core Processor Family";
            case (byte)0x8E : return "AMD Phenom X2" + " Dual-Core Processor Family";
            case (byte)0x8F : return "AMD Athlon X2" + " Dual-Core Processor Family";
            case (byte)0x90 : return "PA-RISC Family";
            case (byte)0x91 : return "PA-RISC 8500";
            case (byte)0x92 : return "PA-RISC 8000";
            case (byte)0x93 : return "PA-RISC 7300LC";
            case (byte)0x94 : return "PA-RISC 7200";
            case (byte)0x95 : return "PA-RISC 7100LC";
            case (byte)0x96 : return "PA-RISC 7100";
            case (byte)0xA0 : return "V30" + " Family";
            case (byte)0xA1 : return "Quad-Core Intel Xeon" + " processor 3200 Series";
            case (byte)0xA2 : return "Dual-Core Intel Xeon" + " processor 3000 Series";
            case (byte)0xA3 : return "Quad-Core Intel Xeon" + " processor 5300 Series";
            case (byte)0xA4 : return "Dual-Core Intel Xeon" + " processor 5100 Series";
            case (byte)0xA5 : return "Dual-Core Intel Xeon" + " processor 5000 Series";
            case (byte)0xA6 : return "Dual-Core Intel Xeon" + " processor LV";
            case (byte)0xA7 : return "Dual-Core Intel Xeon" + " processor ULV";
            case (byte)0xA8 : return "Dual-Core Intel Xeon" + " processor 7100 Series";
            case (byte)0xA9 : return "Quad-Core Intel Xeon" + " processor 5400 Series";
            case (byte)0xAA : return "Quad-Core Intel Xeon" + " processor";
            case (byte)0xAB : return "Dual-Core Intel Xeon" + " processor 5200 Series";
            case (byte)0xAC : return "Dual-Core Intel Xeon" + " processor 7200 Series";
            case (byte)0xAD : return "Quad-Core Intel Xeon" + " processor 7300 Series";
            case (byte)0xAE : return "Quad-Core Intel Xeon" + " processor 7400 Series";
            case (byte)0xAF : return "Multi-Core Intel Xeon" + " processor 7400 Series";
            case (byte)0xB0 : return "Pentium III Xeon" + " processor";
            case (byte)0xB1 : return "Pentium III" + " with Intel SpeedStep Technology";
            case (byte)0xB2 : return "Pentium 4" +" Processor";
            case (byte)0xB3 : return "Intel Xeon" + " processor";
            case (byte)0xB4 : return "AS400 " + "Family";
            case (byte)0xB5 : return "Intel Xeon" + " processor MP";
            case (byte)0xB6 : return "AMD Athlon" + " XP Processor Family";
            case (byte)0xB7 : return "AMD Athlon" + " MP Processor Family";
            case (byte)0xB8 : return "Intel Itanium 2" + " processor";
            case (byte)0xB9 : return "Intel Pentium" + " M processor";
            case (byte)0xBA : return "Intel Celeron" + " D processor";
            case (byte)0xBB : return "Intel Pentium" + " D processor";
            case (byte)0xBC : return "Intel Pentium" + " Processor Extreme Edition";
            case (byte)0xBD : return "Intel Core" + " Solo Processor";
            case (byte)0xBE : return "Reserved";
            case (byte)0xBF : return "Intel Core" + " 2 Duo Processor";
            case (byte)0xC0 : return "Intel Core" + " 2 Solo processor";
            case (byte)0xC1 : return "Intel Core" + " 2 Extreme processor";
            case (byte)0xC2 : return "Intel Core" + " 2 Quad processor"; 
            case (byte)0xC3 : return "Intel Core" + " 2 Extreme mobile processor";
            case (byte)0xC4 : return "Intel Core" + " 2 Duo mobile processor";
            case (byte)0xC5 : return "Intel Core" + " 2 Solo mobile processor";
            case (byte)0xC6 : return "Intel Core" + " i7 processor";
            case (byte)0xC7 : return "Dual-Core Intel Celeron" + " processor";
            case (byte)0xC8 : return "IBM390 "+"Family";
            case (byte)0xC9 : return "G4";
            case (byte)0xCA : return "G5";
            case (byte)0xCB : return "ESA/390 "+"G6";
            case (byte)0xCC : return "z/Architecture" + " base";
            case (byte)0xCD : return "Intel Core" + " i5 processor";
            case (byte)0xCE : return "Intel Core" + " i3 processor";
            case (byte)0xD2 : return "VIA C7" + "-M Processor Family";
            case (byte)0xD3 : return "VIA C7" + "-D Processor Family";
            case (byte)0xD4 : return "VIA C7" + " Processor Family";
            case (byte)0xD5 : return "VIA Eden" + " Processor Family";
            case (byte)0xD6 : return "Multi-Core Intel Xeon" + " processor";
            case (byte)0xD7 : return "Dual-Core Intel Xeon" + " processor 3xxx Series";
            case (byte)0xD8 : return "Quad-Core Intel Xeon" + " processor 3xxx Series";
            case (byte)0xD9 : return "VIA Nano" + " Processor Family";
            case (byte)0xDA : return "Dual-Core Intel Xeon" + " processor 5xxx Series";
            case (byte)0xDB : return "Quad-Core Intel Xeon" + " processor 5xxx Series";
            case (byte)0xDD : return "Dual-Core Intel Xeon" + " processor 7xxx Series";
            case (byte)0xDE : return "Quad-Core Intel Xeon" + " processor 7xxx Serie";
            case (byte)0xDF : return "Multi-Core Intel Xeon" + " processor 7xxx Series";
            case (byte)0xE0 : return "Multi-Core Intel Xeon" + " processor 3400 Series";
            case (byte)0xE4 : return "AMD Opteron" + " 3000 Series Processor";
            case (byte)0xE5 : return "AMD Sempron" + " II Processor";
            case (byte)0xE6 : return "Embedded AMD Opteron" + " Quad-Core Processor Family";
            case (byte)0xE7 : return "AMD Phenom" + " Triple-Core Processor Family"; 
            case (byte)0xE8 : return "AMD Turion" + " Ultra Dual-Core Mobile Processor Family";
            case (byte)0xE9 : return "AMD Turion" + " Dual-Core Mobile Processor Family";
            case (byte)0xEA : return "AMD Athlon" + " Dual-Core Processor Family";
            case (byte)0xEB : return "AMD Sempron" + " SI Processor Family";
            case (byte)0xEC : return "AMD Phenom" + " II Processor Family";
            case (byte)0xED : return "AMD Athlon" + " II Processor Family";
            case (byte)0xEE : return "Six-Core AMD Opteron" + " Processor Family";
            case (byte)0xEF : return "AMD Sempron" + " M Processor Family";
            case (byte)0xFA : return "i860";
            case (byte)0xFB : return "i960";
            // This value means the real family sits in processorFamily2, which getProcessorFamily2
            // decodes separately.
            case (byte)0xFE : return "Indicator to obtain the processor family from the Processor Family 2 field";
            case (byte)0xFF : return "Reserved";
            // Gaps in the table, such as 0x16 or 0x59, land here and show their hex value instead
            // of a name.
            default: return "Unknown (0x"+ByteUtility.byteToHex(family)+")";
        }
    }
    
    int getProcessorManufact() {
        return processorManufact[0];
    }
    
    /**
     * Builds the ID from the EAX half followed by the EDX half, so the bytes keep the order in
     * which they were read.
     */
    String getProcessorId() {
        String hexEax= ByteUtility.bytesToHex(pidEax);
        String hexEdx= ByteUtility.bytesToHex(pidEdx);
        // trim applies only to the EDX hex string, because the concatenation binds after the
        // method call.
        return hexEax+hexEdx.trim();
    }
    
    int getVersion() {
        return processorVer[0];
    }
    
    /**
     * BitSet.valueOf maps bit i of the single voltage byte to index i. The checks run in priority
     * order: an all-zero byte, then bit 7 for a current voltage, then reserved bits, then the list
     * of supported voltages.
     */
    String getVoltage() {
        StringBuilder voltages= new StringBuilder();
        BitSet supVolt= BitSet.valueOf(voltage);
        int exist= 0;
        //check if there any bit shows on or 1
        for (int i=0; i<=7; i++) {
            if (supVolt.get(i))
                exist = 1;
        }
        // Reached only when no bit from 0 to 7 is set, so only the value 0x00 is reported as
        // "None".
        if (exist ==0)
            return "None (0x"+ByteUtility.byteToHex(voltage[0])+")";
        
        // With bit 7 set, bits 0–6 hold the current voltage times ten.
        if (supVolt.get(7))
            return ((voltage[0] & 0x7F) / 10.0) + "V";
        
        // Reached only with bit 7 clear; if any of bits 3 to 6 is set, the whole byte is reported
        // as Unknown with its hex value instead of a partial list.
        for (int i=3; i<=6; i++) {
            if (supVolt.get(i))
                return "Unknown (0x"+ByteUtility.byteToHex(voltage[0])+")";
        }
        voltages.append("Supported: ");
        // Example: 0x03 gives "Supported: 5V 3.3V (legacy mode)".
        if (supVolt.get(0))
            voltages.append("5V ");
        if (supVolt.get(1))
            voltages.append("3.3V ");
        if (supVolt.get(2))
            voltages.append("2.9V ");
        if(!supVolt.get(7))
            voltages.append("(legacy mode)");
        
        return voltages.toString();
    }
    
    /**
     * Decodes the two-byte clock with twoBytesToIntLSB; toFormatedString shows 0 as "Unknown" and
     * any other value with a "Mhz" suffix.
     */
    int getExternalClock() {
        return ByteUtility.twoBytesToIntLSB(externalClock);
    }
    
    /**
     * Decoded the same way as the external clock; getProcessorMaxSpeed reuses this value for its
     * GHz figure.
     */
    int getMaxSpeed() {
        return ByteUtility.twoBytesToIntLSB(maxSpeed);
    }
    
    int getCurrentSpeed() {
        return ByteUtility.twoBytesToIntLSB(currentSpeed);
    }
    
    /**
     * Bit 7 or any of bits 3 to 5 makes the whole status "Unknown" with its hex value. Otherwise
     * the result is two newline-ended lines: one for bit 6 (socket populated) and one for the CPU
     * state in bits 0 to 2.
     */
    String getStatus() {
        BitSet statusBits= BitSet.valueOf(status);
        // Holds bits 0, 1 and 2, the mask that isolates the three-bit CPU state.
        BitSet cpuBit= BitSet.valueOf(new byte[] {0x07});
        
        if (statusBits.get(7))
            return " Unknown (0x"+ByteUtility.byteToHex(status[0])+")";
        for (int i=3; i<=5; i++) {
            if (statusBits.get(i))
                return " Unknown (0x"+ByteUtility.byteToHex(status[0])+")";
        }
        StringBuilder s= new StringBuilder();
        // Bit 6 must be read before the and() below, because that call clears every bit outside 0
        // to 2 in statusBits.
        if (statusBits.get(6))
            s.append(" Populated \n");
        else
            s.append(" Unpopulated \n");
        
        // After the mask, status 0x41 leaves only bit 0, so bitsToInt yields 1 and the line reads
        // "CPU Enabled" after " Populated ".
        statusBits.and(cpuBit);
        // This local status shadows the status byte-array field for the rest of the method.
        int status= bitsToInt(statusBits);
        switch (status){
            case 0 :
                 s.append(" Unknown \n");
                 break;
            case 1:
                 s.append(" CPU Enabled \n");
                 break;
            case 2:
                 s.append(" CPU Disabled by User through BIOS Setup \n");
                 break;
            case 3: 
                 s.append(" CPU Disabled By BIOS (POST Error) \n");
                 break;
            case 4:   
                 s.append(" CPU is Idle, waiting to be enabled \n");
                 break;
            case 7:
                 s.append(" Status: Other \n");
                 break;
            // Masked values 5 and 6 have no case and end here.
            default:
                 s.append(" None \n");
        }
        
        return s.toString();
    }
    
    /**
     * Returns a socket or slot name for 0x01 to 0x30; any other value, 0 included, reaches the
     * return below.
     */
    String getProcessorUpgrade() {
        switch (processorUpgrade[0]) {
            case 0x01 : return "Other";
            case 0x02 : return "Unknown";
            case 0x03 : return "Daughter Board";
            case 0x04 : return "ZIF Socket";
            case 0x05 : return "Replaceable Piggy Back";
            case 0x06 : return "None";
            case 0x07 : return "LIF Socket";
            case 0x08 : return "Slot 1";
            case 0x09 : return "Slot 2";
            case 0x0A : return "370-pin socket";
            case 0x0B : return "Slot A";
            case 0x0C : return "Slot M";
            case 0x0D : return "Socket 423";
            case 0x0E : return "Socket A" + " (Socket 462)";
            case 0x0F : return "Socket 478";
            case 0x10 : return "Socket 754";
            case 0x11 : return "Socket 940";
            case 0x12 : return "Socket 939";
            case 0x13 : return "Socket mPGA604";
            case 0x14 : return "Socket LGA771";
            case 0x15 : return "Socket LGA775";
            case 0x16 : return "Socket S1";
            case 0x17 : return "Socket AM2";
            case 0x18 : return "Socket F (1207)";
            case 0x19 : return "Socket LGA1366";
            case 0x1A : return "Socket G34";
            case 0x1B : return "Socket AM3";
            case 0x1C : return "Socket C32";
            case 0x1D : return "Socket LGA1156";
            case 0x1E : return "Socket LGA1567";
            case 0x1F : return "Socket PGA988A";
            case 0x20 : return "Socket BGA1288";
            case 0x21 : return "Socket rPGA988B";
            case 0x22 : return "Socket BGA1023";
            case 0x23 : return "Socket BGA1224";
            case 0x24 : return "Socket LGA1155";
            case 0x25 : return "Socket LGA1356";
            case 0x26 : return "Socket LGA2011";
            case 0x27 : return "Socket FS1";
            case 0x28 : return "Socket FS2";
            case 0x29 : return "Socket FM1";
            case 0x2A : return "Socket FM2";
            case 0x2B : return "Socket LGA2011-3";
            case 0x2C : return "Socket LGA1356-3";
            case 0x2D : return "Socket LGA1150";
            case 0x2E : return "Socket BGA1168";
            case 0x2F : return "Socket BGA1234";
            case 0x30 : return "Socket BGA1364";
        }
        // The null reaches toFormatedString, where String.format renders a null %s argument as the
        // text "null".
        return null;
    }
    
    /**
     * The handle was byte-reversed in the constructor, so the hex reads most-significant byte
     * first; "FFFF" is treated as no cache, and any other value is shown as a 0x-prefixed handle.
     */
    String getL1Cache() {
        String l1 = ByteUtility.bytesToHexNoSpace(l1Cache);
        if ("FFFF".equals(l1)) {
            return "No L1 Cache or not provided";
        } 
        else {
            return "0x" + l1;
        }
    }
    
    String getL2Cache() {
        String l2 = ByteUtility.bytesToHexNoSpace(l2Cache);
        if ("FFFF".equals(l2)) {
            return "No L2 Cache or not provided";
        } 
        else {
            return "0x" + l2;
        }
    }
    
    String getL3Cache() {
        String l3 = ByteUtility.bytesToHexNoSpace(l3Cache);
        if ("FFFF".equals(l3)) {
            return "No L3 Cache or not provided";
        } 
        else {
            return "0x" + l3;
        }
    }
    
    /**
     * Like the other string fields, this is a string number that toFormatedString uses to look up
     * strField, with null shown as "N/A".
     */
    int getSerialNumber() {
        return (serialNumber[0]);
    }
    
    int getAssetTag() {
        return (assetTag[0]);
    }
    
    int getPartNumber() {
        return (partNumber[0]);
    }
    
    /**
     * The mask turns the signed byte into 0 to 255, so 0xFF gives 255 instead of -1;
     * toFormatedString shows 0 as "Unknown".
     */
    int getCoreCount() {
        return (coreCount[0] & 0xFF);
    }
    
    int getCoreEnabled() {
        return (coreEnabled[0] & 0xFF);
    }
    
    int getThreadCount() {
        return (threadCount[0] & 0xFF);
    }
    
    /**
     * Returns newline-ended lines, one per capability flag, which toFormatedString feeds straight
     * into the debug section.
     */
    String getProcessorCharacter() {
        StringBuilder s= new StringBuilder();
        
        // processorCharacter is a WORD, but the checks below look only at indexes 0 to 7, so any
        // bit in the second byte is ignored.
        BitSet procBits= BitSet.valueOf(processorCharacter);
        
        int exist= 0;
        //check if there any bit shows on or 1
        for (int i=0; i<=7; i++) {
            if (procBits.get(i))
                exist = 1;
        }
        
        // A low byte of zero and a set bit 1 both give " Unknown \n". When only bit 0 is set, no
        // branch below adds anything and the result is empty.
        if (exist == 0)
            return " Unknown \n";
        else if (procBits.get(1))
            return " Unknown \n";
         
        // For example, low byte 0x0C sets bits 2 and 3 and gives the lines " 64-bit Capable " and
        // " Multi-Core ".
        if (procBits.get(2))
            s.append(" 64-bit Capable \n");
        if (procBits.get(3))
            s.append(" Multi-Core \n");
        if (procBits.get(4))
            s.append(" Hardware Thread \n");
        if (procBits.get(5))
            s.append(" Execute Protection \n");
        if (procBits.get(6))
            s.append(" Enhanced Virtualization \n");
        if (procBits.get(7))
            s.append(" Power/Performance Control \n");
           
        return s.toString();
    }
    
    /**
     * A zero second byte means the value fits in one byte, so it reuses the one-byte table in
     * getProcessorFamily; otherwise the full WORD is matched against its own table.
     */
    String getProcessorFamily2() {
    	String fam2= "";
        if (processorFamily2[1] == 0)
        	fam2= getProcessorFamily(processorFamily2[0]);
        else {
	        // twoBytesToIntLSB treats index 0 as the low byte, so the bytes 0x18 0x01 combine to
	        // 0x0118 and give "ARM".
	        switch (ByteUtility.twoBytesToIntLSB(processorFamily2)) {
	          case 0x0104 : fam2= "SH-3"; break;
	          case 0x0105 : fam2= "SH-4"; break;
	          case 0x0118 : fam2= "ARM"; break;
	          case 0x0119 : fam2= "StrongARM"; break;
	          case 0x012C : fam2= "6x86"; break;
	          case 0x012D : fam2= "MediaGX"; break;
	          case 0x012E : fam2= "MII"; break;
	          case 0x0140 : fam2= "WinChip"; break;
	          case 0x015E : fam2= "DSP"; break;
	          case 0x01F4 : fam2= "Video Processor"; break;
	          // Unlisted two-byte values show in decimal, so 0x0200 appears as "Reserved (512)".
	          default: fam2= "Reserved (" + ByteUtility.twoBytesToIntLSB(processorFamily2) + ")";
	                    break;
	        }
        }
        return fam2;
    }
    
    /**
     * Reads the WORD core count; toFormatedString shows 0 as "Unknown" and any other value in
     * decimal followed by its intTo4Hex form.
     */
    int getCoreCount2() {
        return (ByteUtility.twoBytesToIntLSB(coreCount2));
    }
    
    int getCoreEnabled2() {
        return (ByteUtility.twoBytesToIntLSB(coreEnabled2));
    }
    
    int getThreadCount2() {
        return (ByteUtility.twoBytesToIntLSB(threadCount2));
    }

    /**
     * Each row pads the label left-aligned to 30 characters and right-aligns the value in 42,
     * matching the header from toFormatedHeader.
     */
    @Override
    public String toFormatedString() {
    	StringBuffer sb = new StringBuffer();
    	// type & 0xFF shows the type as unsigned decimal next to its hex form from getType.
    	sb.append(String.format(" %-30s | %42s \n", "Type", (type & 0xFF) + " (0x" + getType() + ")"));
    	sb.append(String.format(" %-30s | %42s \n", "Structure", "Processor Information"));
		// Length and handle appear only in debug output, as do the status and characteristics
		// blocks at the end.
		if (debug) {
	    	sb.append(String.format(" %-30s | %42s \n", "Length", (length & 0xFF) + " (0x" + getLength() + ")"));
	    	sb.append(String.format(" %-30s | %42s \n", "Handle", "0x" + getHandle()));
		}
    	// A null strField entry for the string number is shown as "N/A" instead of "null".
    	sb.append(String.format(" %-30s | %42s \n","Socket Design", strField[getSocketDesign()] != null ? strField[getSocketDesign()] : "N/A"));
        sb.append(String.format(" %-30s | %42s \n","Processor Type", getProcessorType()));
        sb.append(String.format(" %-30s | %42s \n","Processor Family", getProcessorFamily(processorFamily[0])));
        sb.append(String.format(" %-30s | %42s \n","Processor Manufacturer", strField[getProcessorManufact()] != null ? strField[getProcessorManufact()] : "N/A"));
    	sb.append(String.format(" %-30s | %42s \n","Processor Id", getProcessorId()));
        sb.append(String.format(" %-30s | %42s \n","Processor Version", strField[getVersion()] != null ? strField[getVersion()] : "N/A"));
        sb.append(String.format(" %-30s | %42s \n","Voltage", getVoltage()));
    	// Clock and speed values of 0 are shown as "Unknown"; any other value is shown as MHz.
    	sb.append(String.format(" %-30s | %42s \n","External Clock", (getExternalClock() != 0 ? getExternalClock()+" Mhz" : "Unknown")));
    	sb.append(String.format(" %-30s | %42s \n","Max Speed", (getMaxSpeed() != 0 ?  getMaxSpeed()+" Mhz" : "Unknown")));
    	sb.append(String.format(" %-30s | %42s \n","Current Speed",(getCurrentSpeed() != 0 ? getCurrentSpeed()+" Mhz" : "Unknown")));
    	sb.append(String.format(" %-30s | %42s \n","Processor Upgrade", getProcessorUpgrade()));
        sb.append(String.format(" %-30s | %42s \n","L1 Cache Handle", getL1Cache()));
        sb.append(String.format(" %-30s | %42s \n","L2 Cache Handle", getL2Cache()));
        sb.append(String.format(" %-30s | %42s \n","L3 Cache Handle", getL3Cache()));
        sb.append(String.format(" %-30s | %42s \n","Serial Number", strField[getSerialNumber()] != null ? strField[getSerialNumber()] : "N/A"));
        sb.append(String.format(" %-30s | %42s \n","Asset Tag", strField[getAssetTag()] != null ? strField[getAssetTag()] : "N/A"));
        sb.append(String.format(" %-30s | %42s \n","Part Number", strField[getPartNumber()] != null ? strField[getPartNumber()] : "N/A"));
        // The conditional mixes an int and a String, so the argument is passed as an Object, and
        // %42s prints either one.
        sb.append(String.format(" %-30s | %42s \n","Core Count", getCoreCount() != 0 ? getCoreCount() : "Unknown"));
        sb.append(String.format(" %-30s | %42s \n","Core Enabled", getCoreEnabled() !=0 ? getCoreEnabled() : "Unknown"));
        sb.append(String.format(" %-30s | %42s \n","Thread Count", getThreadCount() !=0 ? getThreadCount() : "Unknown"));
        sb.append(String.format(" %-30s | %42s \n","Processor Family 2", getProcessorFamily2()));
        // Nonzero counts show in decimal with intTo4Hex alongside, so 40 is meant to print as "40
        // (0x0028)".
        sb.append(String.format(" %-30s | %42s \n","Core Count 2", getCoreCount2() !=0 ? getCoreCount2() + " (0x" + intTo4Hex(getCoreCount2()) + ")" : "Unknown"));
        sb.append(String.format(" %-30s | %42s \n","Core Enabled 2", getCoreEnabled2() !=0 ? getCoreEnabled2() + " (0x" + intTo4Hex(getCoreEnabled2()) + ")" : "Unknown"));
        sb.append(String.format(" %-30s | %42s \n","Thread Count 2", getThreadCount2() !=0 ? getThreadCount2() + " (0x" + intTo4Hex(getThreadCount2()) + ")" : "Unknown"));
        // Status and characteristics are multi-line blocks, so they are set apart with dashed
        // separators after the two-column rows.
        if (debug) {
	        sb.append(String.format("-------------------------------------------------------------------------- \n"));
	        sb.append(String.format(" Status: \n"));
	        sb.append(String.format("-------------------------------------------------------------------------- \n"));
	        // The result of getStatus is used as the format string itself; its fixed texts contain
	        // no % signs, and "\n" passes through unchanged.
	        sb.append(String.format(getStatus()));
	        sb.append(String.format("-------------------------------------------------------------------------- \n"));
	        sb.append(String.format(" Processor Characteristics: \n"));
	        sb.append(String.format("-------------------------------------------------------------------------- \n"));
	        sb.append(String.format(getProcessorCharacter()));
	        sb.append(String.format("\n"));
		}
    	return sb.toString();
    }

    /**
     * Builds only the column titles and a dashed rule, using the same 30 and 42 widths as the rows
     * from toFormatedString.
     */
    @Override
    public String toFormatedHeader() {
        StringBuffer sb = new StringBuffer();
        
        sb.append(String.format("\n"));
        sb.append(String.format(" %-30s | %42s \n", "Item", "Value"));
        sb.append(String.format(" %-30s | %42s \n", "-------------------------", "----------------------------------------"));
        
        return sb.toString();
    }

    /**
     * Public form of the socket-design lookup, with the same "N/A" fallback for a null strField
     * entry as the report uses.
     */
    public String getProcessorSocketDesign() {
        return (strField[getSocketDesign()] != null ? strField[getSocketDesign()] : "N/A");
    }

    public String getProcessorVersion() {
        return (strField[getVersion()] != null ? strField[getVersion()] : "N/A");
    }

    /**
     * Gives the same unsigned 0 to 255 value as getCoreCount.
     */
    public int getProcessorCoreCount() {
        return coreCount[0] & 0xFF;
    }

    /**
     * Turns the MHz value from getMaxSpeed into GHz, so 3600 gives 3.6f; a speed of 0 gives 0.0f.
     */
    public float getProcessorMaxSpeed() {
        return getMaxSpeed() / 1000.0f;
    }
}
