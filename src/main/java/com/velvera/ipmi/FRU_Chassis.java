/*
 * Serializes a chassis information area. toRaw computes the padded size and writes version, length
 * in 8-byte units and chassisType. It follows with the part and serial numbers, each behind a
 * type/length byte, then custom info, the end marker, zero padding and a checksum that makes all
 * bytes sum to 0 modulo 256. The length and checksum fields are overwritten on each call.
 * getChassisTypeDesc maps chassisType to a text label from chassisTypeDesc.
 */
package com.velvera.ipmi;

public class FRU_Chassis {

    public byte formatVersion = 0x01;
    public byte length;
    public byte chassisType;
    public byte partNumberLength;
    public byte[] partNumber = new byte[0];
    public byte serialNumberLength;
    public byte[] serialNumber = new byte[0];
    public byte[] customChassisInfo = new byte[0];
    public byte endOfInfoField = (byte) 0xC1;
    public byte checkSum;
    /**
     * This holds 37 labels indexed by chassis type code, from 0 through 36.
     */
    public String[] chassisTypeDesc = {"Unspecified",
                                "Other",
                                "Unknown",
                                "Desktop",
                                "Low Profile Desktop",
                                "Pizza Box",
                                "Mini Tower",
                                "Tower",
                                "Portable",
                                "LapTop",
                                "Notebook",
                                "Hand Held",
                                "Docking Station",
                                "All in One",
                                "Sub Notebook",
                                "Space-saving",
                                "Lunch Box",
                                "Main Server Chassis",
                                "Expansion Chassis",
                                "SubChassis",
                                "Bus Expansion Chassis",
                                "Peripheral Chassis",
                                "RAID Chassis",
                                "Rack Mount Chassis",
                                "Sealed-case PC",
                                "Multi-system Chassis",
                                "CompactPCI",
                                "AdvancedTCA",
                                "Blade",
                                "Blade Enclosure",
                                "Tablet",
                                "Convertible",
                                "Detachable",
                                "IoT Gateway",
                                "Embedded PC",
                                "Mini PC",
                                "Stick PC"};

    /**
     * Only codes 1 to 36 index the table. Code 0 returns "undefined" rather than "Unspecified".
     * Because chassisType is a signed byte, values 0x80 and above are negative and also give
     * "undefined".
     */
    public String getChassisTypeDesc() {
        if (chassisType >= 1 && chassisType <= 36) {
            return chassisTypeDesc[(int) chassisType];
        }

        return "undefined";
    }

    public byte[] toRaw() {
        int offset = 0;
        checkSum = 0;

        // The header is 3 bytes plus one type/length byte for each of the two named fields. Custom
        // info is counted with no type/length byte of its own.
        int size = 3 + 1 + partNumber.length + 1 + serialNumber.length + customChassisInfo.length;

        //add 2 to include endOfInfoField and checksum
        size += 2;

        // This rounds up to a multiple of 8. With testData, 14 bytes plus 2 make 16, so align is 0
        // and no padding is written.
        int align = 8 - size % 8;
        align = (align == 8) ? 0 : align;
        size += align;

        byte[] raw = new byte[size];
        raw[offset++] = formatVersion;
        // This is the area length in 8-byte units, so 16 gives 2.
        raw[offset++] = (byte) (size / 8);
        raw[offset++] = (byte) chassisType;

        // The byte is 0xC0 plus the length, with the count in the low six bits. The form holds for
        // 0 to 63 bytes.
        partNumberLength = (byte) (partNumber.length + 0xC0);
        raw[offset++] = (byte) partNumberLength;
        System.arraycopy(partNumber, 0, raw, offset, partNumber.length);
        offset += partNumber.length;

        serialNumberLength = (byte) (serialNumber.length + 0xC0);
        raw[offset++] = (byte) serialNumberLength;
        System.arraycopy(serialNumber, 0, raw, offset, serialNumber.length);
        offset += serialNumber.length;

        // Custom info is copied verbatim with no type/length byte added, so any field structure
        // must already be inside the array.
        System.arraycopy(customChassisInfo, 0, raw, offset, customChassisInfo.length);
        offset += customChassisInfo.length;

        raw[offset++] = endOfInfoField;

        for (int i = 0; i < align; i++) {
            raw[offset++] = 0;
        }

        // All bytes before the last are summed, with wraparound modulo 256.
        for (int i = 0; i < size - 1; i++) {
            checkSum += raw[i];
        }

        // At this point offset equals size minus 1, the last slot. Storing 256 minus the sum makes
        // the area total 0 modulo 256.
        raw[offset] = checkSum = (byte) ((0xFF - checkSum) + 1);

        return raw;
    }

    public void testData() {
        customChassisInfo = new byte[]{0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A};
    }
}
