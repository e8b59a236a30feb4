/*
 * Parses the fixed-position fields at the start of an SMBIOS entry point buffer and shows them as
 * a two-column table. The constructor copies every field out of dataByte in one pass, and the
 * getters turn them into hex text, version labels or numbers. remainBytes returns the bytes that
 * follow the entry point according to its own length byte. toFormatedHeader gives the column
 * heading printed before the rows from toFormatedString.
 */
package com.velvera.ipmi.smbios;

import com.velvera.ipmi.ByteUtility;

import java.util.Arrays;

public class EntryPoint {

    byte[] dataByte;
    byte[] anchorStr;
    byte checksum;
    byte length;
    byte majorVersion;
    byte minorVersion;
    byte docrev;
    byte revision;
    byte reserved;
    byte[] tableMaximum;
    byte[] tableAddress;

    /**
     * The indexed reads need at least 12 bytes. Arrays.copyOfRange fills with zeros where a range
     * runs past the end but throws if its start lies beyond the array, so the copy from 16 to 24
     * needs at least 16 bytes.
     */
    public EntryPoint(byte[] dataByte) {
        this.dataByte = dataByte;
        this.anchorStr = Arrays.copyOfRange(dataByte, 0, 5);
        this.checksum = dataByte[5];
        this.length = dataByte[6];
        this.majorVersion = dataByte[7];
        this.minorVersion = dataByte[8];
        this.docrev = dataByte[9];
        this.revision = dataByte[10];
        this.reserved = dataByte[11];
        this.tableMaximum = Arrays.copyOfRange(dataByte, 12, 16);
        this.tableAddress = Arrays.copyOfRange(dataByte, 16, 24);
    }

    String getAnchorStr() {
        return new String(anchorStr);
    }

    String getChecksum() {
        return ByteUtility.byteToHex(checksum);
    }

    String getLength() {
        return ByteUtility.byteToHex(length);
    }

    String getMajorVersion() {
        return ByteUtility.byteToHex(majorVersion);
    }

    String getMinorVersion() {
        return ByteUtility.byteToHex(minorVersion);
    }

    String getDocrev() {
        // Only 0x00 and 0x01 are mapped; any other value returns null, which the table prints as
        // null.
        switch (docrev) {
            case 0x00:
                return "10.22.0";
            case 0x01:
                return "2.7.1";
            default:
                return null;
        }
    }

    String getRevision() {
        // Only 0x01 has a label; every other value, including 0x00, shows as Reserved.
        switch (revision) {
            case 0x01:
                return "SMBIOS 3.0";
            default:
                return "Reserved";
        }
    }

    int getTableMaximum() {
        return ByteUtility.fourBytesToIntByLSBFirst(tableMaximum);
    }

    long getTableAddress() {
        return ByteUtility.eightBytesToLongByLSBFirst(tableAddress);
    }

    /**
     * Starts at the entry point's own length, so with a length of 0x18 the copy begins at offset
     * 24 and holds everything after the entry point.
     */
    public byte[] remainBytes() {
        return Arrays.copyOfRange(dataByte, length, dataByte.length);
    }

    public String toFormatedHeader() {
        StringBuffer sb = new StringBuffer();
        // Uses the same 30-character column widths as the rows so that the heading lines up with
        // them.
        sb.append(String.format(" %-30s | %30s \n", "Item", "Value"));
        sb.append(String.format(" %-30s | %30s \n", "-------------------------", "-------------------------"));
        return sb.toString();
    }

    public String toFormatedString() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-30s | %30s \n", "Structure", "Entry Point"));
        sb.append(String.format(" %-30s | %30s \n", "Anchor String", getAnchorStr()));
        sb.append(String.format(" %-30s | %30s \n", "Checksum", "0x" + getChecksum()));
        sb.append(String.format(" %-30s | %30s \n", "Length", (int) length + " (0x" + getLength() + ")"));
        sb.append(String.format(" %-30s | %30s \n", "SMBIOS Version", (Integer.parseInt(getMajorVersion())) + "." + (Integer.parseInt(getMinorVersion()))));
        sb.append(String.format(" %-30s | %30s \n", "Docrev", getDocrev()));
        sb.append(String.format(" %-30s | %30s \n", "Revision", getRevision()));
        sb.append(String.format(" %-30s | %30s \n", "Table Maximum", getTableMaximum()));
        sb.append(String.format(" %-30s | %30s \n", "Table Address", getTableAddress()));
        sb.append(String.format("\n"));

        return sb.toString();
    }
}
