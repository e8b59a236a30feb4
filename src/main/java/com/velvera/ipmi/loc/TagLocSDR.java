/*
 * Wraps a TagLoc in an SDR-style record header: record ID, version, type, length, a 3-byte
 * manufacturer ID, the tag identifier and a tag version. toRaw builds the header and appends the
 * 42-byte TagLoc record; fromSDRRaw and isTagLocSDR expect input with two extra leading bytes, so
 * every header offset they read is two past the one toRaw writes. The nested TagLoc does the
 * payload work in both directions.
 */
package com.velvera.ipmi.loc;

import com.velvera.ipmi.ByteUtility;

public class TagLocSDR {

    /**
     * Two raw bytes, copied as they are and not interpreted.
     */
    public  byte[] recordID = new byte[2];
    public  byte SDRVersion = 0x51;
    public  byte recordType = (byte) 0xC0;
    public  byte recordLength;
    public  byte[] manufacturerID = { 0x7C, 0x2A, 0x00 };
    public  byte tagLocID = TagLoc.TAGLOC_ID;
    public  byte tagLocVer = 0;

    public TagLoc tagLoc = new TagLoc();

    @Override
    public String toString(){

        String str = "";

        str += "recordID       = " + ByteUtility.bytesToHex(recordID)
                + "\n";
        str += "SDRVersion     = " + ByteUtility.byteToHex(SDRVersion)
                + "h\n";
        str += "recordType     = " + ByteUtility.byteToHex(recordType)
                + "h\n";
        str += "recordLength   = " + recordLength + "\n";
        str += "manufacturerID = " + ByteUtility.bytesToHex(manufacturerID)
                + "\n";
        str += "tagLocID       = " + ByteUtility.byteToHex(tagLocID)
                + "h\n";
        str += "tagLocVer      = " + ByteUtility.byteToHex(tagLocVer)
                + "h\n";

        str += tagLoc.toString();

        return str;
    }

    /**
     * Expects two leading bytes before the header, so record ID sits at 2-3 and the TagLoc payload
     * starts at offset 12.
     */
    public void fromSDRRaw(byte[] raw)
    {
        recordID[0] = raw[2];
        recordID[1] = raw[3];
        SDRVersion = raw[4];
        recordType = raw[5];
        recordLength = raw[6];

        manufacturerID[0] = raw[7];
        manufacturerID[1] = raw[8];
        manufacturerID[2] = raw[9];

        tagLocID = raw[10];
        tagLocVer = raw[11];

        // Everything after the 12-byte header is passed to TagLoc, which needs at least 42 bytes
        // to load fully.
        byte[] tagLocRaw = new byte[raw.length - 12];
        System.arraycopy(raw, 12, tagLocRaw, 0, tagLocRaw.length);
        tagLoc.fromRaw(tagLocRaw);
    }

    /**
     * Output has no leading extra bytes: a 10-byte header (0-9), then the TagLoc record from
     * offset 10, 52 bytes in all.
     */
    public byte[] toRaw()
    {
        byte[] result;
        byte[] tagLocRaw;
        tagLocRaw = tagLoc.toRaw();
        // 12 - 2 is the 10-byte header that this method writes.
        result = new byte[ 12 - 2 + tagLocRaw.length];

        // Counts the 3 manufacturer bytes, the tag ID, the tag version and the payload: 42 + 5
        // gives 47.
        recordLength = (byte) (tagLocRaw.length + 5);

        result[0] = recordID[0];
        result[1] = recordID[1];
        result[2] = SDRVersion;
        result[3] = recordType;
        result[4] = recordLength;
        result[5] = manufacturerID[0];
        result[6] = manufacturerID[1];
        result[7] = manufacturerID[2];
        result[8] = tagLocID;
        result[9] = tagLocVer;

        //copy the tagLocraw to result
        System.arraycopy(tagLocRaw, 0, result, 10, tagLocRaw.length);

        return result;
    }

    /**
     * Uses the same offsets as fromSDRRaw, so it expects the two leading bytes and needs at least
     * 11 bytes of input.
     */
    public static boolean isTagLocSDR( byte[] raw ) {
        boolean result = false;

        // Requires record type 0xC0 at 5, the default manufacturer ID at 7-9 and TAGLOC_ID at 10,
        // the values a fresh TagLocSDR writes.
        if ( (raw[ 5] == (byte)0xc0) && (raw[ 7] == (byte)0x7c) &&
                (raw[ 8] == (byte)0x2a) && (raw[ 9] == (byte)0x00) &&
                (raw[10] == TagLoc.TAGLOC_ID) ) {
            result = true;
        }

        return result;
    }
}
