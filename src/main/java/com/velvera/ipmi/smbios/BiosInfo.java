/*
 * Decodes an SMBIOS BIOS information structure into readable text. After the TypeStruct
 * constructor takes the raw bytes, the field initializers read each fixed field with getTypeLength
 * in declaration order. The characteristics extension is sized from the structure length so that
 * the four release bytes after it line up. Vendor, version and release date are one-byte indexes
 * into the inherited strField array, while ROM size, characteristic bits and revisions are
 * computed from the raw bytes. toFormatedString builds a two-column table and adds address,
 * revisions and characteristic lists only when debug is set.
 */
package com.velvera.ipmi.smbios;

import com.velvera.ipmi.ByteUtility;

import java.util.BitSet;

public class BiosInfo extends TypeStruct {

    /**
     * Initializers run after super(dataByte) in declaration order, so these lines set the order of
     * the getTypeLength calls and must stay in field order.
     */
    byte[] vendor = getTypeLength(BYTE);
    byte[] biosVersion = getTypeLength(BYTE);
    byte[] startAddress = getTypeLength(WORD);
    byte[] releaseDate = getTypeLength(BYTE);
    byte[] romSize = getTypeLength(BYTE);
    byte[] characteristics = getTypeLength(QWORD);
    /**
     * The extension fills the gap between the 18 leading bytes and the 4 release bytes, and holds
     * at most 2 bytes. The 18 bytes are the 4-byte header through the 8-byte characteristics. A
     * length of 0x18 or more gives 2 extension bytes, and 0x16 gives none.
     */
    byte[] characterExtension = getTypeLength(Math.min(length - 22, 2));  //(x)h - 0x16
    byte[] majorRelease = getTypeLength(BYTE);
    byte[] minorRelease = getTypeLength(BYTE);
    byte[] firmwareMajorRelease = getTypeLength(BYTE);
    byte[] firmwareMinorRelease = getTypeLength(BYTE);

    public BiosInfo(byte[] dataByte) {
        super(dataByte);
        strFieldCount = 5;
    }

    /**
     * Returns the raw byte as an index into strField; callers print N/A when that slot is null.
     */
    int getVendor() {
        return vendor[0];
    }

    int getVersion() {
        return biosVersion[0];
    }

    /**
     * Swaps the two stored bytes so the high byte prints first; 0x00 0xE0 becomes E000, which the
     * table shows as 0xE000.
     */
    String getStartAddress() {
        return ByteUtility.bytesToHexNoSpace(new byte[]{startAddress[1], startAddress[0]});
    }

    int getReleaseDate() {
        return releaseDate[0];
    }

    /**
     * The byte holds the size in 64 KB blocks minus one. Masking with 0xFF keeps it unsigned, so
     * 0x0F gives 16 * 64 = 1024 and 0xFF gives 256 * 64 = 16384 rather than 0.
     */
    int getROMSize() {
        return ((romSize[0] & 0xFF) + 1) * 64;
    }

    String getCharacteristics() {
        // BitSet.valueOf reads the array low byte first, with bit 0 as the lowest bit of
        // characteristics[0], so bit 11 is bit 3 of characteristics[1]. Bits 0 to 2 and 32 to 63
        // are not decoded.
        BitSet bitSet = BitSet.valueOf(characteristics);
        StringBuffer sb = new StringBuffer();
        // Bit 3 returns at once and drops any other set bits. With none of bits 3 to 31 set, the
        // result is empty. For bytes 0x80 0x08 0 0, the lines are PCI and BIOS is Upgradeable.
        if (bitSet.get(3)) {
            return "Supported: None";
        }
        if (bitSet.get(4)) {
            sb.append(" ISA is supported \n");
        }
        if (bitSet.get(5)) {
            sb.append(" MCA is supported \n");
        }
        if (bitSet.get(6)) {
            sb.append(" EISA is supported \n");
        }
        if (bitSet.get(7)) {
            sb.append(" PCI is supported \n");
        }
        if (bitSet.get(8)) {
            sb.append(" PCMCIA is supported \n");
        }
        if (bitSet.get(9)) {
            sb.append(" PnP is supported \n");
        }
        if (bitSet.get(10)) {
            sb.append(" APM is supported \n");
        }
        if (bitSet.get(11)) {
            sb.append(" BIOS is Upgradeable \n");
        }
        if (bitSet.get(12)) {
            sb.append(" BIOS Shadowing is allowed \n");
        }
        if (bitSet.get(13)) {
            sb.append(" VL-VESA is supported \n");
        }
        if (bitSet.get(14)) {
            sb.append(" ESCD support is available \n");
        }
        if (bitSet.get(15)) {
            sb.append(" Boot from CD is supported \n");
        }
        if (bitSet.get(16)) {
            sb.append(" Selectable boot is supported \n");
        }
        if (bitSet.get(17)) {
            sb.append(" BIOS ROM is socketed \n");
        }
        if (bitSet.get(18)) {
            sb.append(" Boot from PCMCIA is supported \n");
        }
        if (bitSet.get(19)) {
            sb.append(" EDD specification is supported \n");
        }
        if (bitSet.get(20)) {
            sb.append(" (Int 13h) NEC 9800 1.2 MB is supported \n");
        }
        if (bitSet.get(21)) {
            sb.append(" (Int 13h) Toshiba 1.2 MB is supported \n");
        }
        if (bitSet.get(22)) {
            sb.append(" (Int 13h) 360 KB floppy is supported \n");
        }
        if (bitSet.get(23)) {
            sb.append(" (Int 13h) 1.2 MB floppy is supported \n");
        }
        if (bitSet.get(24)) {
            sb.append(" (Int 13h) 720 KB floppy is supported \n");
        }
        if (bitSet.get(25)) {
            sb.append(" (Int 13h) 2.88 MB floppy is supported \n");
        }
        if (bitSet.get(26)) {
            sb.append(" (Int 5h) Print screen Service is supported \n");
        }
        if (bitSet.get(27)) {
            sb.append(" (Int 9h) 8042 keyboard services are supported \n");
        }
        if (bitSet.get(28)) {
            sb.append(" (Int 14h) Serial services are supported \n");
        }
        if (bitSet.get(29)) {
            sb.append(" (Int 17h) Printer services are supported \n");
        }
        if (bitSet.get(30)) {
            sb.append(" (Int 10h) CGA/Mono Video Services are supported \n");
        }
        if (bitSet.get(31)) {
            sb.append(" NECPC-98 \n");
        }
        return sb.toString();
    }

    /**
     * Decodes the first two BIOS characteristics extension bytes, when present.
     */
    String getCharacterExtension() {
        // Each byte is decoded only if the extension holds it, so a structure of length 0x16 gives
        // an empty string and 0x17 gives only the first byte's lines. Bits 5 to 7 of the second
        // byte are not decoded.
        StringBuffer sb = new StringBuffer();
        //Byte 1
        if (characterExtension.length > 0) {
            BitSet bitSetByteOne = BitSet.valueOf(new byte[]{characterExtension[0]});
            if (bitSetByteOne.get(0)) {
                sb.append(" ACPI is supported \n");
            }
            if (bitSetByteOne.get(1)) {
                sb.append(" USB Legacy is supported \n");
            }
            if (bitSetByteOne.get(2)) {
                sb.append(" AGP is supported \n");
            }
            if (bitSetByteOne.get(3)) {
                sb.append(" I2O boot is supported \n");
            }
            if (bitSetByteOne.get(4)) {
                sb.append(" LS-120 SuperDisk boot is supported \n");
            }
            if (bitSetByteOne.get(5)) {
                sb.append(" ATAPI ZIP drive boot is supported \n");
            }
            if (bitSetByteOne.get(6)) {
                sb.append(" 1394 boot is supported \n");
            }
            if (bitSetByteOne.get(7)) {
                sb.append(" Smart battery is supported \n");
            }
        }

        //Byte 2
        if (characterExtension.length > 1) {
            BitSet bitSetByteTwo = BitSet.valueOf(new byte[]{characterExtension[1]});
            if (bitSetByteTwo.get(0)) {
                sb.append(" BIOS Boot Specification is supported \n");
            }
            if (bitSetByteTwo.get(1)) {
                sb.append(" Function key network service boot is supported \n");
            }
            if (bitSetByteTwo.get(2)) {
                sb.append(" Targeted content distribution Enabled \n");
            }
            if (bitSetByteTwo.get(3)) {
                sb.append(" UEFI Specification is supported \n");
            }
            if (bitSetByteTwo.get(4)) {
                sb.append(" SMBIOS table describes a virtual machine \n");
            }
        }
        return sb.toString();
    }

    /**
     * If either byte is 0xFF, the revision is reported as unavailable and both bytes are shown in
     * hex, as in Not Support (0xFFFF). Otherwise the two bytes print as decimals joined by a dot,
     * so 0x05 0x11 gives 5.17.
     */
    String getBIOSRevision() {
        String majorHex = ByteUtility.byteToHex(majorRelease[0]);
        String minorHex = ByteUtility.byteToHex(minorRelease[0]);
        if ("FF".equalsIgnoreCase(majorHex) || "FF".equalsIgnoreCase(minorHex)) //0xFF
        {
            return "Not Support (0x" + majorHex + minorHex + ")";
        }
        int major = (int) majorRelease[0];
        int minor = (int) minorRelease[0];
        return major + "." + minor;
    }

    /**
     * Applies the same 0xFF rule as getBIOSRevision, tested on masked values, but the text leaves
     * out the raw bytes.
     */
    String getFirmwareRevision() {
        if ((firmwareMajorRelease[0] & 0xFF) == 0xFF || (firmwareMinorRelease[0] & 0xFF) == 0xFF) //0xFF
        {
            return "Not Support";
        }
        int firmwareMajor = (int) firmwareMajorRelease[0];
        int firmwareMinor = (int) firmwareMinorRelease[0];
        return firmwareMajor + "." + firmwareMinor;
    }

    /**
     * Returns a label and value pair, with N/A when the string index finds nothing.
     */
    public String[] getBIOSVersion() {
        return new String[]{"Version", strField[getVersion()] != null ? strField[getVersion()] : "N/A"};
    }

    public String[] getBiosReleaseDate() {
        return new String[]{"Release Date", strField[getReleaseDate()] != null ? strField[getReleaseDate()] : "N/A"};
    }

    @Override
    public String toFormatedString() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-30s | %30s \n", "Type", (type & 0xFF) + " (0x" + getType() + ")"));
        sb.append(String.format(" %-30s | %30s \n", "Structure", "BIOS Information"));
        if (debug) {
            sb.append(String.format(" %-30s | %30s \n", "Length", (length & 0xFF) + " (0x" + getLength() + ")"));
            sb.append(String.format(" %-30s | %30s \n", "Handle", "0x" + getHandle()));
        }
        sb.append(String.format(" %-30s | %30s \n", "Vendor", strField[getVendor()] != null ? strField[getVendor()] : "N/A"));
        sb.append(String.format(" %-30s | %30s \n", "BIOS Version", strField[getVersion()] != null ? strField[getVersion()] : "N/A"));
        if (debug) {
            sb.append(String.format(" %-30s | %30s \n", "Start Address", "0x" + getStartAddress()));
        }
        sb.append(String.format(" %-30s | %30s \n", "Release Date", strField[getReleaseDate()] != null ? strField[getReleaseDate()] : "N/A"));
        sb.append(String.format(" %-30s | %30s \n", "ROM Size", getROMSize() + " KB"));
        if (debug) {
            sb.append(String.format(" %-30s | %30s \n", "BIOS Revision", getBIOSRevision()));
            sb.append(String.format(" %-30s | %30s \n", "Firmware Revision", getFirmwareRevision()));
            sb.append(String.format("---------------------------------------------------------------- \n"));
            sb.append(String.format(" Characteristics: \n"));
            sb.append(String.format("---------------------------------------------------------------- \n"));
            // The decoded text is passed to String.format as the format string itself, and each
            // list already ends its lines with a newline.
            sb.append(String.format(getCharacteristics()));
            sb.append(String.format("---------------------------------------------------------------- \n"));
            sb.append(String.format(" Characteristics Extension: \n"));
            sb.append(String.format("---------------------------------------------------------------- \n"));
            sb.append(String.format(getCharacterExtension()));
            sb.append(String.format("\n"));
        }

        return sb.toString();
    }
}
