/*
 * Serializes a product information area. toRaw sizes and pads the area to a multiple of 8 and
 * writes version, length in 8-byte units and language. It follows with seven byte fields, each
 * behind a 0xC0-plus-length type/length byte, then custom info, the 0xC1 end marker, zero padding
 * and a checksum byte. The type/length fields and checkSum are rewritten on every call, and
 * testData fills sample custom info and a file ID.
 */
package com.velvera.ipmi;

public class FRU_Product {

    public byte formatVersion = 0x01;
    public byte length;
    public byte languageCode = 0x0;

    public byte productManufacturerNameLength;
    public byte[] productManufacturerName = new byte[0];

    public byte productNameLength;
    public byte[] productName = new byte[0];

    public byte productPartModelNumberLength;
    public byte[] productPartModelNumber = new byte[0];

    public byte productVersionLength;
    public byte[] productVersion = new byte[0];

    public byte productSerialNumberLength;
    public byte[] productSerialNumber = new byte[0];

    public byte assetTagLength;
    public byte[] assetTag = new byte[0];

    public byte fruFileIDLength;
    public byte[] fruFileID = new byte[0];

    public byte[] customProductInfo = new byte[0];
    public byte endOfInfoField = (byte) 0xC1;

    public byte checkSum;

    public byte[] toRaw() {
        int offset = 0;
        checkSum = 0;

        // The header is 3 bytes plus one type/length byte for each of the seven named fields.
        // Custom info adds only its own bytes.
        int size = 3 + 1 + productManufacturerName.length + 1 + productName.length + 1 + productPartModelNumber.length
            + 1 + productVersion.length + 1 + productSerialNumber.length + 1 + assetTag.length + 1 + fruFileID.length
            + customProductInfo.length;

        //add 2 to include endOfInfoField and checksum
        size += 2;

        // This pads to a multiple of 8. With testData, 3 + 7 + 10 + 9 is 29, plus 2 makes 31, so
        // align is 1 and size is 32.
        int align = 8 - size % 8;
        align = (align == 8) ? 0 : align;
        size += align;

        byte[] raw = new byte[size];

        raw[offset++] = formatVersion;
        // This is the length in 8-byte units, so 32 gives 4.
        raw[offset++] = (byte) (size / 8);
        raw[offset++] = languageCode;

        // The length sits in the low six bits on top of 0xC0, so the encoding holds for 0 to 63
        // bytes.
        productManufacturerNameLength = (byte) (productManufacturerName.length + 0xC0);
        raw[offset++] = productManufacturerNameLength;
        System.arraycopy(productManufacturerName, 0, raw, offset, productManufacturerName.length);
        offset += productManufacturerName.length;

        productNameLength = (byte) (productName.length + 0xC0);
        raw[offset++] = productNameLength;
        System.arraycopy(productName, 0, raw, offset, productName.length);
        offset += productName.length;

        productPartModelNumberLength = (byte) (productPartModelNumber.length + 0xC0);
        raw[offset++] = (byte) productPartModelNumberLength;
        System.arraycopy(productPartModelNumber, 0, raw, offset, productPartModelNumber.length);
        offset += productPartModelNumber.length;

        productVersionLength = (byte) (productVersion.length + 0xC0);
        raw[offset++] = (byte) productVersionLength;
        System.arraycopy(productVersion, 0, raw, offset, productVersion.length);
        offset += productVersion.length;

        productSerialNumberLength = (byte) (productSerialNumber.length + 0xC0);
        raw[offset++] = (byte) productSerialNumberLength;
        System.arraycopy(productSerialNumber, 0, raw, offset, productSerialNumber.length);
        offset += productSerialNumber.length;

        assetTagLength = (byte) (assetTag.length + 0xC0);
        raw[offset++] = (byte) assetTagLength;
        System.arraycopy(assetTag, 0, raw, offset, assetTag.length);
        offset += assetTag.length;

        fruFileIDLength = (byte) (fruFileID.length + 0xC0);
        raw[offset++] = (byte) fruFileIDLength;
        System.arraycopy(fruFileID, 0, raw, offset, fruFileID.length);
        offset += fruFileID.length;

        // Custom info goes in verbatim with no type/length byte added, unlike the named fields
        // above.
        System.arraycopy(customProductInfo, 0, raw, offset, customProductInfo.length);
        offset += customProductInfo.length;

        raw[offset++] = endOfInfoField;

        for (int i = 0; i < align; i++) {
            raw[offset++] = 0;
        }

        // Every byte but the last is summed as a byte, so the total wraps modulo 256.
        for (int i = 0; i < size - 1; i++) {
            checkSum += raw[i];
        }
        // Here offset is size minus 1. Storing 256 minus the sum makes the full area total 0
        // modulo 256.
        raw[offset] = checkSum = (byte) ((0xFF - checkSum) + 1);

        return raw;
    }

    public void testData() {
        customProductInfo = new byte[]{0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B};
        fruFileID = "P_FRUID123".getBytes();
    }
}
