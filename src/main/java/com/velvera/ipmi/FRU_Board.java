/*
 * Serializes a board information area into bytes. toRaw sums the field sizes and pads the total to
 * a multiple of 8. It then writes the fixed header, the date bytes, each byte field behind its own
 * type/length byte, the 0xC1 end marker, zero padding and a final checksum byte. Every call
 * recomputes and overwrites the type/length fields and checkSum, so values assigned to them
 * beforehand are ignored. testData loads sample custom info and a file ID for trying the encoding.
 */
package com.velvera.ipmi;

public class FRU_Board {

    public byte formatVersion = 0x01;
    public byte length;
    public byte languageCode = (byte) 0x0;
    public byte[] mfgDateTime = new byte[3];

    public byte boardManufacturerLength;
    public byte[] boardManufacturer = new byte[0];

    public byte boardProductNameLength;
    public byte[] boardProductName = new byte[0];

    public byte boardSerialNumberLength;
    public byte[] boardSerialNumber = new byte[0];

    public byte boardPartNumberLength;
    public byte[] boardPartNumber = new byte[0];

    public byte boardFruFileIDLength;
    public byte[] boardFruFileID = new byte[0];

    public byte customBoardInfoLength;
    public byte[] customBoardInfo = new byte[0];
    public byte endOfInfoField = (byte) 0xC1;

    public byte checkSum;

    public byte[] toRaw() {
        int offset = 0;
        checkSum = 0;

        // The header is 3 bytes: version, length and language. The mfgDateTime bytes follow, then
        // one type/length byte for each of the five fixed fields.
        int size = 3 + mfgDateTime.length + 1 + boardManufacturer.length + 1 + boardProductName.length + 1
            + boardSerialNumber.length + 1 + boardPartNumber.length + 1 + boardFruFileID.length;

        // Custom info gets its own type/length byte only when it is non-empty, so an empty array
        // adds nothing here and is also skipped when writing below.
        size += customBoardInfo.length > 0 ? 1 + customBoardInfo.length : customBoardInfo.length;

        //add 2 to include endOfInfoField and checksum
        size += 2;

        // This pads to the next multiple of 8. For example, after testData there are 21 header and
        // field bytes plus 10 for custom info plus 2, making 33. align is then 7 and size is 40.
        int align = 8 - size % 8;
        align = (align == 8) ? 0 : align;
        size += align;

        byte[] raw = new byte[size];

        raw[offset++] = formatVersion;
        // This is the area length counted in 8-byte units, so 40 gives 5. The value survives the
        // byte cast only while size stays at 2040 or below.
        raw[offset++] = (byte) (size / 8);
        raw[offset++] = languageCode;

        System.arraycopy(mfgDateTime, 0, raw, offset, mfgDateTime.length);
        offset += mfgDateTime.length;

        // The byte is 0xC0 plus the field length, with the count in the low six bits. It reads as
        // intended only for fields of 0 to 63 bytes.
        boardManufacturerLength = (byte) (boardManufacturer.length + 0xC0);
        raw[offset++] = (byte) boardManufacturerLength;
        System.arraycopy(boardManufacturer, 0, raw, offset, boardManufacturer.length);
        offset += boardManufacturer.length;

        boardProductNameLength = (byte) (boardProductName.length + 0xC0);
        raw[offset++] = (byte) boardProductNameLength;
        System.arraycopy(boardProductName, 0, raw, offset, boardProductName.length);
        offset += boardProductName.length;

        boardSerialNumberLength = (byte) (boardSerialNumber.length + 0xC0);
        raw[offset++] = (byte) boardSerialNumberLength;
        System.arraycopy(boardSerialNumber, 0, raw, offset, boardSerialNumber.length);
        offset += boardSerialNumber.length;

        boardPartNumberLength = (byte) (boardPartNumber.length + 0xC0);
        raw[offset++] = (byte) (boardPartNumberLength);
        System.arraycopy(boardPartNumber, 0, raw, offset, boardPartNumber.length);
        offset += boardPartNumber.length;

        boardFruFileIDLength = (byte) (boardFruFileID.length + 0xC0);
        raw[offset++] = (byte) boardFruFileIDLength;
        System.arraycopy(boardFruFileID, 0, raw, offset, boardFruFileID.length);
        offset += boardFruFileID.length;

        // This is computed even for empty custom info, but it is written only inside the branch.
        customBoardInfoLength = (byte) (customBoardInfo.length + 0xC0);
        if (customBoardInfo.length > 0) {
            raw[offset++] = customBoardInfoLength;
            System.arraycopy(customBoardInfo, 0, raw, offset, customBoardInfo.length);
            offset += customBoardInfo.length;
        }

        raw[offset++] = endOfInfoField;

        for (int i = 0; i < align; i++) {
            raw[offset++] = 0;
        }

        // Byte addition wraps modulo 256. Every byte except the last slot is summed.
        for (int i = 0; i < size - 1; i++) {
            checkSum += raw[i];
        }
        // The stored value is 256 minus the sum, so the whole area adds to 0 modulo 256. For
        // example, a sum of 0x37 gives 0xC9.
        raw[size - 1] = checkSum = (byte) ((0xFF - checkSum) + 1);

        return raw;
    }

    public void testData() {
        customBoardInfo = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09};
        boardFruFileID = "B_FRUID123".getBytes();
    }
}
