/*
 * Decodes an SMBIOS baseboard (module) structure into readable text. The TypeStruct constructor
 * takes the raw bytes first. The field initializers then read each fixed field with getTypeLength
 * in declaration order, and the constructor body reverses the chassis handle and sets
 * strFieldCount. Name-like fields hold a one-byte index into the inherited strField array, while
 * the other getters decode flags, board type and handles. toFormatedString joins these into a
 * two-column table whose extra rows appear only when debug is set.
 */
package com.velvera.ipmi.smbios;

import com.velvera.ipmi.ByteUtility;

import java.util.BitSet;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class BaseboardInfo extends TypeStruct {

    /**
     * Java runs these initializers after super(dataByte) returns and in the order written, so this
     * line order is the order of the getTypeLength calls; moving a line changes which call fills
     * which field.
     */
    byte[] manufacturer = getTypeLength(BYTE);
    byte[] product = getTypeLength(BYTE);
    byte[] version = getTypeLength(BYTE);
    byte[] serialNumber = getTypeLength(BYTE);
    byte[] assetTag = getTypeLength(BYTE);
    byte[] featureFlags = getTypeLength(BYTE);
    byte[] locationInChassis = getTypeLength(BYTE);
    byte[] chassisHandle = getTypeLength(WORD);
    byte[] boardType = getTypeLength(BYTE);
    byte[] containedObjectHandlesNumber = getTypeLength(BYTE);
    /**
     * The 15 subtracted is the 4-byte header plus the 11 fixed bytes read above, leaving only the
     * handle list; for example a length of 0x13 leaves 4 bytes, which is two handles.
     */
    byte[] containedObjectHandles = getTypeLength(length - 15);

    public BaseboardInfo(byte[] dataByte) {
        super(dataByte);
        // Reverses the low-byte-first handle in place so getChassisHandle prints the high byte
        // first; bytes 0x03 0x00 become 0003. The constructor body runs after the initializers, so
        // chassisHandle is already filled here.
        ArrayUtils.reverse(chassisHandle);
        strFieldCount = 8;
    }

    /**
     * Returns the raw byte, which is an index into strField rather than text; the public getters
     * and toFormatedString look it up and print N/A when that slot is null.
     */
    int getManufacturer() {
        return manufacturer[0];
    }

    int getProduct() {
        return product[0];
    }

    int getVersion() {
        return version[0];
    }

    int getSerialNumber() {
        return serialNumber[0];
    }

    int getAssetTag() {
        return assetTag[0];
    }

    /**
     * Bits 0 to 4 each add one line. When none of them is set, the raw byte is shown instead, so
     * 0x09 gives the hosting board and replaceable lines while 0x20 gives Reserved with the byte
     * in hex.
     */
    String getFeatureFlags() {
        StringBuilder sb = new StringBuilder();
        // Wrapping the single byte in an array makes BitSet bit 0 the byte's lowest bit.
        byte[] bArray = {featureFlags[0]};
        BitSet bitSet = BitSet.valueOf(bArray);
        if (bitSet.get(0)) {
            sb.append(" The board is a hosting board \n");
        }
        if (bitSet.get(1)) {
            sb.append(" Requires daughter board / auxiliary card \n");
        }
        if (bitSet.get(2)) {
            sb.append(" The board is removable \n");
        }
        if (bitSet.get(3)) {
            sb.append(" The board is replaceable \n");
        }
        if (bitSet.get(4)) {
            sb.append(" The board is hot swappable \n");
        }
        int setBits = 0;
        for (int i = 0; i <= 4; i++) {
            if (bitSet.get(i)) {
                setBits += 1;
            }
        }

        if (setBits == 0) {
            return ("Reserved (0x" + ByteUtility.byteToHex(featureFlags[0]) + ")");
        }
        return sb.toString();
    }

    int getLocationInChassis() {
        return locationInChassis[0];
    }

    String getChassisHandle() {
        return ByteUtility.bytesToHexNoSpace(chassisHandle);
    }

    /**
     * Codes outside 0x01 to 0x0D, such as 0x00, return null, which the table prints as the text
     * null.
     */
    String getBoardType() {
        switch (boardType[0]) {
            case 0x01:
                return "Unknown";
            case 0x02:
                return "Other";
            case 0x03:
                return "Server Blade";
            case 0x04:
                return "Connectivity Switch";
            case 0x05:
                return "System Management Module";
            case 0x06:
                return "Processor Module";
            case 0x07:
                return "I/O Module";
            case 0x08:
                return "Memory Module";
            case 0x09:
                return "Daughter board";
            case 0x0A:
                return "Motherboard";
            case 0x0B:
                return "Processor/Memory Module";
            case 0x0C:
                return "Processor/IO Module";
            case 0x0D:
                return "Interconnect board";
            default:
                return null;
        }
    }

    int getContainedObjectHandlesNumber() {
        return containedObjectHandlesNumber[0];
    }

    /**
     * Each handle is a low-byte-first WORD and is shown as hex, high byte first. An empty array
     * gives "", which toFormatedString shows as "(None)".
     */
    String getContainedObjectHandles() {
        StringBuilder sb = new StringBuilder();
        // Stepping by two with i + 1 below the length skips a trailing odd byte; bytes 0x05 0x00
        // 0x10 0x01 give 0x0005 0x0110.
        for (int i = 0; i + 1 < containedObjectHandles.length; i += 2) {
            sb.append("0x").append(ByteUtility.byteToHex(containedObjectHandles[i + 1]))
                    .append(ByteUtility.byteToHex(containedObjectHandles[i])).append(' ');
        }
        return sb.toString().trim();
    }

    public String getBaseboardManufacturer() {
        return strField[getManufacturer()] != null ? strField[getManufacturer()] : "N/A";
    }

    public String getBaseboardProduct() {
        return strField[getProduct()] != null ? strField[getProduct()] : "N/A";
    }

    public String getBaseboardVersion() {
        return strField[getVersion()] != null ? strField[getVersion()] : "N/A";
    }

    /**
     * Rows for length, handle, location, chassis handle, contained handles and feature flags
     * appear only with debug; manufacturer, product, version, serial number, asset tag and board
     * type always appear.
     */
    @Override
    public String toFormatedString() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-30s | %30s \n", "Type", (type & 0xFF) + " (0x" + getType() + ")"));
        sb.append(String.format(" %-30s | %30s \n", "Structure", "Baseboard/Module Information"));
        if (debug) {
            sb.append(String.format(" %-30s | %30s \n", "Length", (length & 0xFF) + " (0x" + getLength() + ")"));
            sb.append(String.format(" %-30s | %30s \n", "Handle", "0x" + getHandle()));
        }
        sb.append(String.format(" %-30s | %30s \n", "Manufacturer", strField[getManufacturer()] != null ? strField[getManufacturer()] : "N/A"));
        sb.append(String.format(" %-30s | %30s \n", "Product", strField[getProduct()] != null ? strField[getProduct()] : "N/A"));
        sb.append(String.format(" %-30s | %30s \n", "Version", strField[getVersion()] != null ? strField[getVersion()] : "N/A"));
        sb.append(String.format(" %-30s | %30s \n", "Serial Number", strField[getSerialNumber()] != null ? strField[getSerialNumber()] : "N/A"));
        sb.append(String.format(" %-30s | %30s \n", "AssetTag", strField[getAssetTag()] != null ? strField[getAssetTag()] : "N/A"));
        if (debug) {
            // Location In Chassis is also treated as a string index and is looked up the same way
            // as the name fields.
            sb.append(String.format(" %-30s | %30s \n", "Location In Chassis", strField[getLocationInChassis()] != null ? strField[getLocationInChassis()] : "N/A"));
            sb.append(String.format(" %-30s | %30s \n", "Chassis Handle", "0x" + getChassisHandle()));
        }
        sb.append(String.format(" %-30s | %30s \n", "Board Type", getBoardType()));
        if (debug) {
            sb.append(String.format(" %-30s | %30s \n", "Contained Obj Handles Number", getContainedObjectHandlesNumber()));
            sb.append(String.format(" %-30s | %30s \n", "Contained Obj Handles", StringUtils.isNotBlank(getContainedObjectHandles()) ? getContainedObjectHandles() : "(None)"));
            sb.append(String.format("---------------------------------------------------------------- \n"));
            sb.append(String.format(" Feature Flags: \n"));
            sb.append(String.format("---------------------------------------------------------------- \n"));
            sb.append(String.format(getFeatureFlags()));
            sb.append(String.format("\n"));
        }
        return sb.toString();
    }

}
