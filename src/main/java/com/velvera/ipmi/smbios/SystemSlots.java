/*
 * Decodes one SMBIOS System Slots structure into labelled text. The byte fields are read by the
 * inherited getTypeLength while the instance initializers run, right after the TypeStruct
 * constructor returns, so their declaration order is the byte layout of the formatted area. The
 * decoding helpers turn those raw arrays into names, numbers or hex strings, and toFormatedString
 * assembles them into a two-column table. The slot designation comes from the string table, so
 * stringFieldParser must run before getSlotDesign or toFormatedString, and setDebug also relies on
 * state that parser sets.
 */
package com.velvera.ipmi.smbios;

import com.velvera.ipmi.ByteUtility;

import java.util.BitSet;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SystemSlots extends TypeStruct {

	/**
	 * The first field starts at offset 4, just past the header, and each following initializer
	 * takes the next bytes: slotId is bytes 9..10, segmentGroupNo bytes 13..14 and deviceFuncNo
	 * byte 16.
	 */
	byte[] slotDesign = this.getTypeLength(BYTE);
	byte[] slotType = this.getTypeLength(BYTE);
	byte[] dataBusWidth = this.getTypeLength(BYTE);
	byte[] currentUsage = this.getTypeLength(BYTE);
	byte[] slotLength = this.getTypeLength(BYTE);
	byte[] slotId = this.getTypeLength(WORD);
	byte[] character1 = this.getTypeLength(BYTE);
	byte[] character2 = this.getTypeLength(BYTE);
	byte[] segmentGroupNo = this.getTypeLength(WORD);
	byte[] busNo = this.getTypeLength(BYTE);
	byte[] deviceFuncNo = this.getTypeLength(BYTE);

	public SystemSlots(byte[] typeStruct) {
		super(typeStruct);
		// This runs after the field initializers above have read their bytes. It sizes the string
		// table that stringFieldParser builds.
		strFieldCount = 3;
	}

	int SlotDesign() {
		// The signed byte is used directly as an index into strField. A value of 0 selects
		// strField[0], which the parser never fills, so toFormatedString shows N/A for it.
		return (int) slotDesign[0];
	}

	String SlotType() {
		String result = "";
		switch (slotType[0]) {
			case 0x01:
				result = "Other";
				break;
			case 0x02:
				result = "Unknown";
				break;
			case 0x03:
				result = "ISA";
				break;
			case 0x04:
				result = "MCA";
				break;
			case 0x05:
				result = "EISA";
				break;
			case 0x06:
				result = "PCI";
				break;
			case 0x07:
				result = "PC Card (PCMCIA)";
				break;
			case 0x08:
				result = "VL-VESA";
				break;
			case 0x09:
				result = "Proprietary";
				break;
			case 0x0A:
				result = "Processor Card Slot";
				break;
			case 0x0B:
				result = "Proprietary Memory Card Slot";
				break;
			case 0x0C:
				result = "I/O Riser Card Slot";
				break;
			case 0x0D:
				result = "NuBus";
				break;
			case 0x0E:
				result = "PCI ¡V 66MHz Capable";
				break;
			case 0x0F:
				result = "AGP";
				break;
			case 0x10:
				result = "AGP 2X";
				break;
			case 0x11:
				result = "AGP 4X";
				break;
			case 0x12:
				result = "PCI-X";
				break;
			case 0x13:
				result = "AGP 8X";
				break;
			// M.2
			case 0x14:
				result = "M.2 Socket 1-DP (Mechanical Key A)";
				break;
			case 0x15:
				result = "M.2 Socket 1-SD (Mechanical Key E)";
				break;
			case 0x16:
				result = "M.2 Socket 2 (Mechanical Key B)";
				break;
			case 0x17:
				result = "M.2 Socket 3 (Mechanical Key M)";
				break;
			// MXM
			case 0x18:
				result = "MXM Type I";
				break;
			case 0x19:
				result = "MXM Type II";
				break;
			case 0x1A:
				result = "MXM Type III (standard connector)";
				break;
			case 0x1B:
				result = "MXM Type III (HE connector)";
				break;
			case 0x1C:
				result = "MXM Type IV";
				break;
			case 0x1D:
				result = "MXM 3.0 Type A";
				break;
			case 0x1E:
				result = "MXM 3.0 Type B";
				break;

			case 0x1F:
				result = "PCI Express Gen 2 SFF-8639";
				break;
			case 0x20:
				result = "PCI Express Gen 3 SFF-8639";
				break;

			// Codes 0xA0 and above are cast to byte because the switch is on a signed byte, and
			// its labels must lie in -128..127.
			case (byte) 0xA0:
				result = "PC-98/C20";
				break;
			case (byte) 0xA1:
				result = "PC-98/C24";
				break;
			case (byte) 0xA2:
				result = "PC-98/E";
				break;
			case (byte) 0xA3:
				result = "PC-98/Local Bus";
				break;
			case (byte) 0xA4:
				result = "PC-98/Card";
				break;
			case (byte) 0xA5:
				result = "PCI Express";
				break;
			case (byte) 0xA6:
				result = "PCI Express x1";
				break;
			case (byte) 0xA7:
				result = "PCI Express x2";
				break;
			case (byte) 0xA8:
				result = "PCI Express x4";
				break;
			case (byte) 0xA9:
				result = "PCI Express x8";
				break;
			case (byte) 0xAA:
				result = "PCI Express x16";
				break;
			case (byte) 0xAB:
				result = "PCI Express Gen 2";
				break;
			case (byte) 0xAC:
				result = "PCI Express Gen 2 x1";
				break;
			case (byte) 0xAD:
				result = "PCI Express Gen 2 x2";
				break;
			case (byte) 0xAE:
				result = "PCI Express Gen 2 x4";
				break;
			case (byte) 0xAF:
				result = "PCI Express Gen 2 x8";
				break;
			case (byte) 0xB0:
				result = "PCI Express Gen 2 x16";
				break;
			case (byte) 0xB1:
				result = "PCI Express Gen 3";
				break;
			case (byte) 0xB2:
				result = "PCI Express Gen 3 x1";
				break;
			case (byte) 0xB3:
				result = "PCI Express Gen 3 x2";
				break;
			case (byte) 0xB4:
				result = "PCI Express Gen 3 x4";
				break;
			case (byte) 0xB5:
				result = "PCI Express Gen 3 x8";
				break;
			case (byte) 0xB6:
				result = "PCI Express Gen 3 x16";
				break;

			default:
				// An unlisted code keeps its hex value in the text, so it can be told apart from
				// code 0x02, which is also labelled Unknown.
				result = ("Unknown (0x" + ByteUtility.byteToHex(slotType[0]) + ")");
				break;
		}

		return result;
	}

	String DataBusWidth() {
		String result = "";
		switch (dataBusWidth[0]) {
			case 0x01:
				result = "Other";
				break;
			case 0x02:
				result = "Unknown";
				break;
			case 0x03:
				result = "8 bit";
				break;
			case 0x04:
				result = "16 bit";
				break;
			case 0x05:
				result = "32 bit";
				break;
			case 0x06:
				result = "64 bit";
				break;
			case 0x07:
				result = "128 bit";
				break;
			case 0x08:
				result = "1x or x1";
				break;
			case 0x09:
				result = "2x or x2";
				break;
			case 0x0A:
				result = "4x or x4";
				break;
			case 0x0B:
				result = "8x or x8";
				break;
			case 0x0C:
				result = "12x or x12";
				break;
			case 0x0D:
				result = "16x or x16";
				break;
			case 0x0E:
				result = "32x or x32";
				break;
			default:
				result = ("Unknown (0x" + ByteUtility.byteToHex(dataBusWidth[0]) + ")");
				break;
		}
		return result;
	}

	String CurrentUsage() {
		String result = "";
		switch (currentUsage[0]) {
			case 0x01:
				result = "Other";
				break;
			case 0x02:
				result = "Unknown";
				break;
			case 0x03:
				result = "Available";
				break;
			case 0x04:
				result = "In use";
				break;
			default:
				result = ("Unknown (0x" + ByteUtility.byteToHex(currentUsage[0]) + ")");
				break;
		}
		return result;
	}	
	
	String SlotLength() {
		String result = "";
		switch (slotLength[0]) {
			case 0x01:
				result = "Other";
				break;
			case 0x02:
				result = "Unknown";
				break;
			case 0x03:
				result = "Short Length";
				break;
			case 0x04:
				result = "Long Length";
				break;
			case 0x05:
				result = "2.5\" drive form factor";
				break;
			case 0x06:
				result = "3.5\" drive form factor";
				break;
			default:
				result = ("Unknown (0x" + ByteUtility.byteToHex(slotLength[0]) + ")");
				break;
		}
		return result;
	}

	int SlotId() {
		return ByteUtility.twoBytesToIntLSB(slotId);
	}
	
	String Character1() {
		// BitSet.valueOf makes bit 0 the lowest bit of the byte. For 0x06, bits 1 and 2 are set,
		// so both voltage lines are appended. Every line begins with a space and ends with a
		// newline, and a byte with no bits set gives an empty string.
		BitSet ch1 = BitSet.valueOf(character1);
		StringBuffer sb = new StringBuffer();
		if (ch1.get(0)) {
			sb.append(" Characteristics unknown \n");
		}
		if (ch1.get(1)) {
			sb.append(" Provides 5.0 volts \n");
		}
		if (ch1.get(2)) {
			sb.append(" Provides 3.3 volts \n");
		}
		if (ch1.get(3)) {
			sb.append(" Slot¡¦s opening is shared with another slot \n");
		}
		if (ch1.get(4)) {
			sb.append(" PC Card slot supports PC Card-16 \n");
		}
		if (ch1.get(5)) {
			sb.append(" PC Card slot supports CardBus \n");
		}
		if (ch1.get(6)) {
			sb.append(" PC Card slot supports Zoom Video \n");
		}
		if (ch1.get(7)) {
			sb.append(" PC Card slot supports Modem Ring Resume \n");
		}
		return sb.toString();
	}

	String Character2() {
		// Only bits 0 to 2 are checked; any higher bits of this byte are ignored.
		BitSet ch2 = BitSet.valueOf(character2);
		StringBuffer sb = new StringBuffer();
		if (ch2.get(0)) {
			sb.append(" PCI slot supports PME# signal \n");
		}
		if (ch2.get(1)) {
			sb.append(" Slot supports hot-plug devices \n");
		}
		if (ch2.get(2)) {
			sb.append(" PCI slot supports SMBus signal \n");
		}
		return sb.toString();
	}

	String SegmentGroupNo() {
		// The word is stored low byte first, so print the high byte first.
		byte[] word = segmentGroupNo.clone();
		ArrayUtils.reverse(word);
		return ByteUtility.bytesToHexNoSpace(word);
	}

	String BusNo() {
		return ByteUtility.byteToHex(busNo[0]);
	}

	String DeviceNo() {
		// The upper five bits hold the device number. Masking with 0xFF before the shift stops
		// sign extension, so 0xF9 gives 0x1F rather than 0xFF, and 0x0A gives 1.
		return ByteUtility.byteToHex((byte) ((deviceFuncNo[0] & 0xFF) >> 3));
	}
	
	String FunctionNo() {
		// The lower three bits hold the function number, so 0x0A gives 2.
		return ByteUtility.byteToHex((byte) (deviceFuncNo[0] & 0x7));
	}
	

	public String getSlotDesign() {
		return strField[SlotDesign()];
	}
	
	public String getSlotType() {
		return SlotType();
	}
	
	public String getCurrentUsage() {
		return CurrentUsage();
	}	
	
	public String getSlotLength() {
		return SlotLength();
	}

	@Override
	public String toFormatedString() {
		StringBuffer buf = new StringBuffer();
		// Type and length are printed as unsigned decimal, followed by their hex form.
		buf.append(String.format(" %-30s | %30s \n", "Type", (0xFF & type) + " (0x" + this.getType() + ")"));
		buf.append(String.format(" %-30s | %30s \n", "Structure", "System Slots"));
		// Length and handle appear only in debug mode, as do the slot characteristics at the end.
		if (debug) {
			buf.append(String.format(" %-30s | %30s \n", "Length", (0xFF & length) + " (0x" + this.getLength() + ")"));
			buf.append(String.format(" %-30s | %30s \n", "Handle", "0x" + this.getHandle()));
		}
		// A designation index with no stored string, such as 0, prints N/A instead of null.
		Object[] param = { "Slot Designation", (strField[SlotDesign()] != null) ? strField[SlotDesign()] : "N/A" };
		buf.append(String.format(" %-30s | %30s \n", param));
		buf.append(String.format(" %-30s | %30s \n", "Slot Type", SlotType()));
		buf.append(String.format(" %-30s | %30s \n", "Data Bus Width", DataBusWidth()));
		buf.append(String.format(" %-30s | %30s \n", "Current Usage", CurrentUsage()));
		buf.append(String.format(" %-30s | %30s \n", "Slot Length", SlotLength()));
		buf.append(String.format(" %-30s | %30s \n", "Slot ID", SlotId()));
		// Each hex helper is called twice: once to test for a blank result and once to produce the
		// printed text.
		buf.append(String.format(" %-30s | %30s \n", "Segment Group Number",
				StringUtils.isNotBlank(SegmentGroupNo()) ? "0x" + SegmentGroupNo() : "N/A"));
		buf.append(String.format(" %-30s | %30s \n", "Bus Number",
				StringUtils.isNotBlank(BusNo()) ? "0x" + BusNo() : "N/A"));
		buf.append(String.format(" %-30s | %30s \n", "Device Number",
				StringUtils.isNotBlank(DeviceNo()) ? "0x" + DeviceNo() : "N/A"));
		buf.append(String.format(" %-30s | %30s \n", "Function Number",
				StringUtils.isNotBlank(FunctionNo()) ? "0x" + FunctionNo() : "N/A"));
		if (debug) {
			buf.append(String.format("---------------------------------------------------------------- \n"));
			buf.append(String.format(" Slot Characteristics: \n"));
			buf.append(String.format("---------------------------------------------------------------- \n"));
			// Character1 and Character2 each end their own lines with newlines, so their texts
			// join directly.
			buf.append(String.format(Character1() + Character2()));
			buf.append(String.format("\n"));
		}
		return buf.toString();
	}
}
