/*
 * Decodes a raw IPMI FRU inventory image into an FRU object and renders it as labelled text.
 * fromRaw and fromFRU1Raw read the six-byte common header and treat each nonzero area offset as a
 * present area. For each one they set the matching exist flag and pass the byte array to that
 * area's parser. The parsers walk type/length-prefixed fields and store copies of their bytes in
 * the shared fru object. The readable-string methods read that same object back, decoding the
 * three board date bytes through getMfgDateTime, so a factory must run before any printer.
 */
package com.velvera.ipmi;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds one parsed image in fru; instances come from the static factories, which return null when
 * the header's format version byte is not 1.
 */
public class FRUInfo {

	/**
	 * Parse result shared by every method: the parsers fill its common, internal, chassis, board,
	 * product and multiRecord parts and the is*Exist flags, and all printers read from here.
	 */
	public FRU fru;

    /**
     * Starts with a fresh FRU that the factory methods then fill in place.
     */
    public FRUInfo() {
        fru = new FRU();
    }

    /**
     * Expects at least the six header bytes at index 0. Area offsets count 8-byte blocks, so a
     * board offset byte of 0x01 means the board area starts at index 8. The parsers read fixed
     * positions without bounds checks, so a truncated image ends in
     * ArrayIndexOutOfBoundsException.
     */
    public static FRUInfo fromRaw(byte[] frudata) {
    	FRUInfo meFru = new FRUInfo();
        // formatVersion keeps the byte's sign, while the offsets are masked with 0xFF so bytes
        // above 0x7F become offsets up to 255 rather than negative numbers.
        int formatVersion = frudata[0];
        int internalUseArea = frudata[1] & 0xFF;
        int chassisInfoArea = frudata[2] & 0xFF;
        int boardInfoArea = frudata[3] & 0xFF;
        int productInfoArea = frudata[4] & 0xFF;
        int multiRecordArea = frudata[5] & 0xFF;

        // fill the common header immediately
        meFru.fru.common.formatVersion = frudata[0];
        meFru.fru.common.internalUseArea = frudata[1];
        meFru.fru.common.chassisInfoArea = frudata[2];
        meFru.fru.common.boardInfoArea = frudata[3];
        meFru.fru.common.productInfoArea = frudata[4];
        meFru.fru.common.multiRecordArea = frudata[5];

        // The check runs after the header copy above; on a mismatch the partly filled object is
        // dropped and the caller gets null, so callers must test for it.
        if(formatVersion != 1){
            return null;
        }

        // Areas are parsed independently from their own header offsets, in header order; a zero
        // offset means the area is absent and its flag stays unset.
        if(internalUseArea!=0){// exists
            meFru.fru.isInternalExist = true;
            parseFRUInternalUse(meFru,internalUseArea,frudata);
        }

        if(chassisInfoArea!=0){// exists
            meFru.fru.isChassisExist = true;
            parseFRUChassisInfo(meFru,chassisInfoArea,frudata);
        }

        if(boardInfoArea!=0){// exists
            meFru.fru.isBoardExist = true;
            parseFRUBoardInfo(meFru,boardInfoArea,frudata);
        }

        if(productInfoArea!=0){// exists
            meFru.fru.isProductExist = true;
            parseFRUProductInfo(meFru,productInfoArea,frudata);
        }

        // The multi-record area is walked record by record until one carries the end-of-list flag
        // or a 0xFF length byte.
        if(multiRecordArea!=0){
            meFru.fru.isMultiRecordExist = true;
            parseMultiRecordInfo(meFru,multiRecordArea,frudata);
        }

        return meFru;
    }




    /**
     * Same header handling and area order as fromRaw; the only difference is that the board area
     * goes through parseFRU1BoardInfo. Its output is meant for toReadableStringForFRU1, which
     * prints the first board custom field as the board version.
     */
    public static FRUInfo fromFRU1Raw(byte[] frudata) {
    	FRUInfo meFru = new FRUInfo();
        int formatVersion = frudata[0];
        int internalUseArea = frudata[1] & 0xFF;
        int chassisInfoArea = frudata[2] & 0xFF;
        int boardInfoArea = frudata[3] & 0xFF;
        int productInfoArea = frudata[4] & 0xFF;
        int multiRecordArea = frudata[5] & 0xFF;

        // fill the common header immediately
        meFru.fru.common.formatVersion = frudata[0];
        meFru.fru.common.internalUseArea = frudata[1];
        meFru.fru.common.chassisInfoArea = frudata[2];
        meFru.fru.common.boardInfoArea = frudata[3];
        meFru.fru.common.productInfoArea = frudata[4];
        meFru.fru.common.multiRecordArea = frudata[5];

        if(formatVersion != 1){
            return null;
        }

        if(internalUseArea!=0){// exists
            meFru.fru.isInternalExist = true;
            parseFRUInternalUse(meFru,internalUseArea,frudata);
        }

        if(chassisInfoArea!=0){// exists
            meFru.fru.isChassisExist = true;
            parseFRUChassisInfo(meFru,chassisInfoArea,frudata);
        }

        if(boardInfoArea!=0){// exists
            meFru.fru.isBoardExist = true;
            parseFRU1BoardInfo(meFru,boardInfoArea,frudata);
        }

        if(productInfoArea!=0){// exists
            meFru.fru.isProductExist = true;
            parseFRUProductInfo(meFru,productInfoArea,frudata);
        }

        if(multiRecordArea!=0){
            meFru.fru.isMultiRecordExist = true;
            parseMultiRecordInfo(meFru,multiRecordArea,frudata);
        }

        return meFru;

    }

    /**
     * Keeps byte 0 as the version and copies fixedInternalAreaSize - 1 bytes after it; no length
     * is read from the image, so the image must reach that far past the area start.
     */
    private static void parseFRUInternalUse(FRUInfo meFru, int offset, byte[] frudata){
        // Converts the block offset into a byte index; every parser repeats this step.
        offset = offset * 8;
        int fixedInternalAreaSize = FRU_Internal.fixedInternalAreaSize;
        meFru.fru.internal.formatVersion = frudata[offset];

        int dataSize = fixedInternalAreaSize - 1;
        byte[] temp = new byte[dataSize];
        System.arraycopy(frudata, offset + 1, temp, 0, dataSize);
        meFru.fru.internal.useData = temp;
    }

    private static void parseFRUChassisInfo(FRUInfo meFru, int offset, byte[] frudata){
        offset = offset * 8;

        meFru.fru.chassis.formatVersion = frudata[offset];
        meFru.fru.chassis.length = frudata[offset + 1];
        meFru.fru.chassis.chassisType = frudata[offset + 2];
        // Only the low six bits of a type/length byte give the byte count, hence the 0x3F mask and
        // lengths of 0 to 63; a byte of 0xC8 gives 0xC8 & 0x3F = 8 bytes.
        meFru.fru.chassis.partNumberLength = frudata[offset + 3];

        int increment = offset + 4;
        int dataLength = meFru.fru.chassis.partNumberLength & 0x3F;
        byte[] temp = new byte[dataLength];
        // In this area the part number bytes start right after their type/length byte at offset +
        // 4, and increment then moves past them to the serial number's type/length byte.
        System.arraycopy(frudata, increment, temp, 0, dataLength);
        String chassisPart = new String(temp);
        meFru.fru.chassis.partNumber = temp;
        
        increment = increment + dataLength;
        
        // The serial number type/length byte sits right after the part number data.
        meFru.fru.chassis.serialNumberLength = frudata[increment];

        increment = increment + 1;
        dataLength = meFru.fru.chassis.serialNumberLength & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment, temp, 0, dataLength);
        String chassisSerial = new String(temp);
        meFru.fru.chassis.serialNumber = temp;

        increment = increment + dataLength;

        // custom fields run until the 0xC1 end-of-fields marker
        int pos = increment;
        int size = 0;
        // Counts bytes from the first custom field up to, but not including, the 0xC1 marker,
        // which is neither counted nor copied. Without a marker the loop stops when pos reaches
        // the last index and leaves that byte out: with a 10-byte image and increment 7, size ends
        // at 2 and only indexes 7 and 8 are copied.
        for( pos = increment ; frudata[pos] != (byte)0xC1 ; ){
        	pos++;
            size++;
            if(frudata.length==pos+1) {
            	// Only the chassis scan writes this message to standard output when it reaches
            	// that stop point.
            	System.out.println("equal data size; break");
            	break; // stop at the last byte of the data
            }
        }// end of for

        byte[] customChassisInfo = null;

        // A 0xC1 directly after the serial number gives size 0 and leaves customChassisInfo unset;
        // otherwise the whole span, type/length bytes included, is stored.
        if(size > 0){
            customChassisInfo = new byte[size];
            System.arraycopy(frudata, increment, customChassisInfo, 0, size);
            meFru.fru.chassis.customChassisInfo = customChassisInfo;
        }
    }

    // Parse Board Info
    private static void parseFRUBoardInfo(FRUInfo meFru, int offset, byte[] frudata){
        // Board layout read below: version, length, language code and three manufacturing date
        // bytes, then five type/length-prefixed fields in order manufacturer, product name, serial
        // number, part number and FRU file ID.
        offset = offset * 8;
        
        int languageCode = 0;
        languageCode = frudata[offset + 2];
        
        byte mfgType1 = frudata[offset + 3];
        byte mfgType2 = frudata[offset + 4];
        byte mfgType3 = frudata[offset + 5];
        String stringTemp = "" + mfgType1 + mfgType2 + mfgType3;

        meFru.fru.board.formatVersion = frudata[offset];
        meFru.fru.board.length = frudata[offset + 1];
        meFru.fru.board.languageCode = frudata[offset + 2];
        // The three date bytes are kept raw; getMfgDateTime turns them into a date only when
        // printing.
        meFru.fru.board.mfgDateTime[0] = frudata[offset + 3];
        meFru.fru.board.mfgDateTime[1] = frudata[offset + 4];
        meFru.fru.board.mfgDateTime[2] = frudata[offset + 5];

        // Unlike the chassis parser, increment here points at each field's type/length byte and
        // data is copied from increment + 1. Adding dataLength and then 1 lands on the next
        // type/length byte: with increment at 30 holding 0xC5, bytes 31 to 35 are copied and the
        // next length byte is read at 36.
        int increment = offset + 6;

        int dataLength = frudata[increment] & 0x3F;
        byte[] temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);
        String boardMfg = new String(temp);
        meFru.fru.board.boardManufacturer = temp;
        
        increment = increment + dataLength;
        
        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);
        String boardProductName = new String(temp);
        meFru.fru.board.boardProductName = temp;

        increment = increment + dataLength;
        
        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);
        String boardSerialNumber = new String(temp);
        meFru.fru.board.boardSerialNumber = temp;

        increment = increment + dataLength;
        
        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);
        String boardPartNumber = new String(temp);
        meFru.fru.board.boardPartNumber = temp;

        increment = increment + dataLength;

        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);
        String boardFRUFileID = new String(temp);
        meFru.fru.board.boardFruFileID = temp;

        // After the FRU file ID, increment sits on the first custom field's type/length byte or on
        // the 0xC1 marker.
        increment = increment + dataLength + 1;

        // custom fields run until the 0xC1 end-of-fields marker
        int pos = increment;
        int size = 0;
        // The scan only decides whether any custom data exists and records the first custom
        // type/length byte in customBoardInfoLength; it stops at 0xC1 or one byte before the array
        // end.
        for( pos = increment ; frudata[pos] != (byte)0xC1 ; ){
        	if(size==0) {
        		meFru.fru.board.customBoardInfoLength = frudata[pos]; 
        	}
        	pos++;
            size++;
            if(frudata.length==pos+1) break; // stop at the last byte of the data
        }// end of for
        
        byte[] customBoardInfo = null;
        
        // Unlike the chassis and product parsers, only the first custom field is stored, without
        // its type/length byte: a first byte of 0xC3 yields the three bytes that follow it.
        if(size > 0) {
	        int customBoardSize = frudata[increment] & 0x3F;
	        customBoardInfo = new byte[customBoardSize];
	        System.arraycopy(frudata, increment + 1, customBoardInfo, 0, customBoardSize);
	        meFru.fru.board.customBoardInfo = customBoardInfo;
        }
    }

    /**
     * Repeats parseFRUBoardInfo step for step, with the same layout and the same handling of the
     * first custom field; fromFRU1Raw uses it for the board area.
     */
    private static void parseFRU1BoardInfo(FRUInfo meFru, int offset, byte[] frudata){
        offset = offset * 8;

        int languageCode = 0;
        languageCode = frudata[offset + 2];

        byte mfgType1 = frudata[offset + 3];
        byte mfgType2 = frudata[offset + 4];
        byte mfgType3 = frudata[offset + 5];
        String stringTemp = "" + mfgType1 + mfgType2 + mfgType3;

        meFru.fru.board.formatVersion = frudata[offset];
        meFru.fru.board.length = frudata[offset + 1];
        meFru.fru.board.languageCode = frudata[offset + 2];
        meFru.fru.board.mfgDateTime[0] = frudata[offset + 3];
        meFru.fru.board.mfgDateTime[1] = frudata[offset + 4];
        meFru.fru.board.mfgDateTime[2] = frudata[offset + 5];

        int increment = offset + 6;

        int dataLength = frudata[increment] & 0x3F;
        byte[] temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);
        String boardMfg = new String(temp);
        meFru.fru.board.boardManufacturer = temp;

        increment = increment + dataLength;

        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);
        String boardProductName = new String(temp);
        meFru.fru.board.boardProductName = temp;

        increment = increment + dataLength;

        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);
        String boardSerialNumber = new String(temp);
        meFru.fru.board.boardSerialNumber = temp;

        increment = increment + dataLength;

        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);
        String boardPartNumber = new String(temp);
        meFru.fru.board.boardPartNumber = temp;

        increment = increment + dataLength;

        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);
        String boardFRUFileID = new String(temp);
        meFru.fru.board.boardFruFileID = temp;

        increment = increment + dataLength + 1;

        // custom fields run until the 0xC1 end-of-fields marker
        int pos = increment;
        int size = 0;
        for( pos = increment ; frudata[pos] != (byte)0xC1 ; ){
            if(size==0) {
                meFru.fru.board.customBoardInfoLength = frudata[pos];
            }
            pos++;
            size++;
            if(frudata.length==pos+1) break; // stop at the last byte of the data
        }// end of for

        byte[] customBoardInfo = null;

        if(size > 0) {
            int customBoardSize = frudata[increment] & 0x3F;
            customBoardInfo = new byte[customBoardSize];
            System.arraycopy(frudata, increment + 1, customBoardInfo, 0, customBoardSize);
            meFru.fru.board.customBoardInfo = customBoardInfo;
        }
    }

    /**
     * Product layout read below: version, length and language code, then seven
     * type/length-prefixed fields in order manufacturer, name, part/model number, version, serial
     * number, asset tag and FRU file ID. Each field is skipped with dataLength + 1, as in the
     * board parser.
     */
    private static void parseFRUProductInfo(FRUInfo meFru, int offset, byte[] frudata){
        offset = offset * 8;

        int languageCode = 0;
        languageCode = frudata[offset + 2];
        
        meFru.fru.product.formatVersion = frudata[offset];
        meFru.fru.product.length = frudata[offset + 1];
        meFru.fru.product.languageCode = frudata[offset + 2];

        int increment = offset + 3;

        int dataLength = frudata[increment] & 0x3F;
        byte[] temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);

                String productMfr = new String(temp);
        meFru.fru.product.productManufacturerName = temp;

        increment = increment + dataLength;

        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);

        String productName = new String(temp);
        meFru.fru.product.productName = temp;

        increment = increment + dataLength;

        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);

        String partModelNumber = new String(temp);
        meFru.fru.product.productPartModelNumber = temp;

        increment = increment + dataLength;

        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);

        String productVersion = new String(temp);
        meFru.fru.product.productVersion = temp;

        increment = increment + dataLength;

        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);

        String productSerialNumber = new String(temp);
        meFru.fru.product.productSerialNumber = temp;

        increment = increment + dataLength;

        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);

        String assetTag = new String(temp);
        meFru.fru.product.assetTag = temp;

        increment = increment + dataLength;

        increment = increment + 1;
        dataLength = frudata[increment] & 0x3F;
        temp = new byte[dataLength];
        System.arraycopy(frudata, increment + 1, temp, 0, dataLength);

        String fruFileID = new String(temp);
        meFru.fru.product.fruFileID = temp;

        // Moves past the FRU file ID data to the first custom field or the 0xC1 marker.
        increment = increment + dataLength + 1;

        // custom fields run until the 0xC1 end-of-fields marker
        int pos = increment;
        int size = 0;
        // Same scan as the chassis area: counts bytes up to the 0xC1 marker or until one byte
        // before the array end.
        for( pos = increment ; frudata[pos] != (byte)0xC1 ; ){
            pos++;
            size++;
            if(frudata.length==pos+1) break; // stop at the last byte of the data
        }// end of for

        byte[] customProductInfo = null;

        // The stored span keeps every custom field with its type/length byte;
        // toReadableStringForFRU1 drops byte 0, the first field's type/length byte, when printing.
        if(size > 0){
            customProductInfo = new byte[size];
            System.arraycopy(frudata, increment, customProductInfo, 0, size);
            meFru.fru.product.customProductInfo = customProductInfo;
        }
    }

    /**
     * Each record is a five-byte header (type ID, flag, length, record checksum, header checksum)
     * followed by length data bytes. Records are read back to back from the area start and
     * appended to multiRecord.multiRecordData in image order, with the checksums stored as read.
     */
    private static void parseMultiRecordInfo(FRUInfo meFru, int offset, byte[] frudata){
        offset = offset * 8;

        // The loop runs while isEOF is true; it becomes false once a record's flag marks the end
        // of the list.
        boolean isEOF = true;

        while(isEOF){

            FRU_MultiRecordData multiRecordData = new FRU_MultiRecordData();

            multiRecordData.recordTypeID = frudata[offset];
            multiRecordData.flag = frudata[offset + 1];
            multiRecordData.recordLength = frudata[offset + 2];
            multiRecordData.recordChecksum = frudata[offset + 3];
            multiRecordData.headerChecksum = frudata[offset + 4];

            // Offset moves past the header before the length check, so a record whose length byte
            // is 0xFF ends the walk without being added.
            offset = offset + 5;
            if(multiRecordData.recordLength==(byte)0xFF) break;
            // Because 0xFF is handled above, the mask gives 0 to 254 here; a length byte of 0x0C
            // copies 12 bytes and moves offset 12 further.
            int recordLength = multiRecordData.recordLength & 0xFF;

            byte[] recordData = new byte[recordLength];
            // Multi Record record data
            System.arraycopy(frudata, offset, recordData, 0, recordLength);

            offset = offset + recordLength;

            multiRecordData.data = recordData;

            // bit 7 of the flag marks the last record in the list
            if((byte)(multiRecordData.flag & 0x80) == (byte)0x80 ){
                isEOF = false;
            }

            // A record flagged as last is still added here, and the loop ends on the next isEOF
            // check; a flag of 0x82 gives 0x82 & 0x80 = 0x80 and marks the record as last.
            meFru.fru.multiRecord.multiRecordData.add(multiRecordData);

        }
    }

    /**
     * Delegates to toReadableString, so only areas whose exist flag was set appear.
     */
    @Override
    public String toString() {
        return toReadableString();
    }

    /**
     * Builds the text section by section. An area prints only when its exist flag is set. Custom
     * chassis, board and product data print as hex only when non-null and non-empty, and
     * multi-record output comes from the multiRecord object's own toString.
     */
    public String toReadableString(){
        StringBuffer buffer = new StringBuffer();

        if(fru.isInternalExist){
            buffer.append("Internal Use Area         = " + ByteUtility.bytesToHex(fru.internal.useData) + "\n");
        }
        if(fru.isChassisExist){
            // Shows the chassis type description followed by the raw type byte in hex with an h
            // suffix.
            buffer.append("Chassis Type (CT)              = " + fru.chassis.getChassisTypeDesc() + " (" + ByteUtility.byteToHex(fru.chassis.chassisType)+"h)\n");
            buffer.append("Chassis Part Number (CP)       = " + (new String(fru.chassis.partNumber)) + "\n");
            buffer.append("Chassis Serial Number (CS)     = " + (new String(fru.chassis.serialNumber)) + "\n");
            if(fru.chassis.customChassisInfo!=null&&fru.chassis.customChassisInfo.length!=0){
                buffer.append("Chassis custom Info            = " + ByteUtility.bytesToHex(fru.chassis.customChassisInfo) + "\n");
            }
        }

        if(fru.isBoardExist){
            // The date line goes through getMfgDateTime; the other board fields are decoded with
            // the platform default charset through new String(byte[]).
            buffer.append("Board mfg. Date/Time (BDT)     = " + (new String(FRUInfo.getMfgDateTime(fru.board.mfgDateTime))) + "\n");
            buffer.append("Board Manufacturer Name (BM)   = " + (new String(fru.board.boardManufacturer)) + "\n");
            buffer.append("Board Product Name (BPN)       = " + (new String(fru.board.boardProductName)) + "\n");
            buffer.append("Board Serial Number (BS)       = " + (new String(fru.board.boardSerialNumber)) + "\n");
            buffer.append("Board Part Number (BP)         = " + (new String(fru.board.boardPartNumber)) + "\n");
            buffer.append("Board FRU File ID              = " + (new String(fru.board.boardFruFileID)) + "\n");
            if(fru.board.customBoardInfo!=null&&fru.board.customBoardInfo.length!=0){
                buffer.append("Board custom Info              = " + ByteUtility.bytesToHex(fru.board.customBoardInfo) + "\n");
            }
        }

        if(fru.isProductExist){
            buffer.append("Product Manufacturer Name (PM) = " + ( new String(fru.product.productManufacturerName)) + "\n");
            buffer.append("Product Name (PN)              = " + ( new String(fru.product.productName)) + "\n");
            buffer.append("Product PartModel Number (PPM) = " + ( new String(fru.product.productPartModelNumber)) + "\n");
            buffer.append("Product Version (PV)           = " + ( new String(fru.product.productVersion) ) + "\n");
            buffer.append("Product Serial Number (PS)     = " + ( new String(fru.product.productSerialNumber) ) + "\n");
            buffer.append("Product Asset Tag (PAT)        = " + ( new String(fru.product.assetTag)) + "\n");
            buffer.append("Product FRU File ID            = " + ( new String(fru.product.fruFileID)) + "\n");
            if(fru.product.customProductInfo!=null&&fru.product.customProductInfo.length!=0){
                buffer.append("Product custom Info            = " + ByteUtility.bytesToHex(fru.product.customProductInfo) + "\n");
            }
        }

        if(fru.isMultiRecordExist){
            buffer.append(fru.multiRecord.toString());
        }

        return buffer.toString();
    }

    /**
     * Only the internal, chassis and multi-record sections are gated on their flags. Board and
     * product lines are always written from whatever fru.board and fru.product hold.
     */
    public String toReadableStringForFRU1(){
        StringBuffer buffer = new StringBuffer();

        if(fru.isInternalExist){
            buffer.append("Internal Use Area         = " + ByteUtility.bytesToHex(fru.internal.useData) + "\n");
        }
        if(fru.isChassisExist){
            buffer.append("Chassis Type (CT)              = " + fru.chassis.getChassisTypeDesc() + " (" + ByteUtility.byteToHex(fru.chassis.chassisType)+"h)\n");
            buffer.append("Chassis Part Number (CP)       = " + (new String(fru.chassis.partNumber)) + "\n");
            buffer.append("Chassis Serial Number (CS)     = " + (new String(fru.chassis.serialNumber)) + "\n");
            if(fru.chassis.customChassisInfo!=null&&fru.chassis.customChassisInfo.length!=0){
                buffer.append("Chassis custom Info            = " + ByteUtility.bytesToHex(fru.chassis.customChassisInfo) + "\n");
            }
        }

            buffer.append("Board mfg. Date/Time (BDT)     = " + (new String(FRUInfo.getMfgDateTime(fru.board.mfgDateTime))) + "\n");
            buffer.append("Board Manufacturer Name (BM)   = " + (new String(fru.board.boardManufacturer)) + "\n");
            buffer.append("Board Product Name (BPN)       = " + (new String(fru.board.boardProductName)) + "\n");
            buffer.append("Board Serial Number (BS)       = " + (new String(fru.board.boardSerialNumber)) + "\n");
            buffer.append("Board Part Number (BP)         = " + (new String(fru.board.boardPartNumber)) + "\n");
            buffer.append("Board FRU File ID              = " + (new String(fru.board.boardFruFileID)) + "\n");

            // Prints the first board custom field, which parseFRU1BoardInfo stores without its
            // type/length byte, as text under the board version label.
            buffer.append("Board Version (BV)             = " + (new String(fru.board.customBoardInfo)) + "\n");

            buffer.append("Product Manufacturer Name (PM) = " + ( new String(fru.product.productManufacturerName)) + "\n");
            buffer.append("Product Name (PN)              = " + ( new String(fru.product.productName)) + "\n");
            buffer.append("Product PartModel Number (PPM) = " + ( new String(fru.product.productPartModelNumber)) + "\n");
            buffer.append("Product Version (PV)           = " + ( new String(fru.product.productVersion) ) + "\n");
            buffer.append("Product Serial Number (PS)     = " + ( new String(fru.product.productSerialNumber) ) + "\n");
            buffer.append("Product Asset Tag (PAT)        = " + ( new String(fru.product.assetTag)) + "\n");
            buffer.append("Product FRU File ID            = " + ( new String(fru.product.fruFileID)) + "\n");
            if(fru.product.customProductInfo!=null&&fru.product.customProductInfo.length!=0){
                // Skips byte 0 of the stored product custom span, the first custom field's
                // type/length byte, and prints the remaining bytes as hex.
                buffer.append("Product custom Info            = " + ByteUtility.bytesToHex(Arrays.copyOfRange(fru.product.customProductInfo,1,fru.product.customProductInfo.length)) + "\n");
            }

        if(fru.isMultiRecordExist){
            buffer.append(fru.multiRecord.toString());
        }

        return buffer.toString();
    }

    /**
     * Fixed layout of a board section and then a product section under dashed headers. No exist
     * flags are checked, and the FRU file IDs and all custom data are left out.
     */
    public String toReadableStringForMidPlane() {
        StringBuffer stringBuilder = new StringBuffer();
        String productInfo = "\nProduct Info: \n---------------------------\n";
        String boardInfo = "Board Info: \n---------------------------\n";


        stringBuilder.append(boardInfo);
        byte languageCode = fru.board.languageCode;

        stringBuilder.append("Language                  = ".concat("English").concat("\n"));

        stringBuilder.append("Board mfg. Date/Time      = " + (new String( FRUInfo.getMfgDateTime(fru.board.mfgDateTime) ))   + "\n");
        stringBuilder.append("Board Manufacturer Name   = " + (new String(fru.board.boardManufacturer)) + "\n");
        stringBuilder.append("Board Product Name        = " + (new String(fru.board.boardProductName)) + "\n");
        stringBuilder.append("Board Serial Number       = " + (new String(fru.board.boardSerialNumber)) + "\n");
        stringBuilder.append("Board Part Number         = " + (new String(fru.board.boardPartNumber)) + "\n");

        stringBuilder.append(productInfo);
        stringBuilder.append("Product Manufacturer Name = " + ( new String(fru.product.productManufacturerName)) + "\n");
        stringBuilder.append("Product Name              = " + ( new String(fru.product.productName)) + "\n");
        stringBuilder.append("Product PartModel Number  = " + ( new String(fru.product.productPartModelNumber)) + "\n");
        stringBuilder.append("Product Version           = " + ( new String(fru.product.productVersion) ) + "\n");
        stringBuilder.append("Product Serial Number     = " + ( new String(fru.product.productSerialNumber) ) + "\n");
        stringBuilder.append("Product Asset Tag         = " + ( new String(fru.product.assetTag)) + "\n");

        return stringBuilder.toString();
    }

    /**
     * Formats the manufacturing date/time, given as little-endian minutes since 1996-01-01 00:00,
     * followed by its raw bytes in hex.
     * @param timeSpan the three raw date/time bytes
     * @return the formatted date/time
     */
    private static String getMfgDateTime(byte[] timeSpan) {
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        
        // Calendar.getInstance uses the default time zone, so the 1996 base is local midnight and
        // the result is formatted in that zone. set leaves the current millisecond field in place,
        // but adding whole minutes keeps the seconds at 00 in the output.
        Calendar cal = Calendar.getInstance();
        cal.set(1996, 0 ,1, 0, 0, 0);
        
        long mfgStamp = 0;
        
        // Byte 2 is the most significant: bytes 0x3C 0x00 0x00 give 60 minutes and print
        // 1996/01/01 01:00:00. The 0xff masks keep bytes above 0x7F from sign-extending, and the
        // largest sum, 0xFFFFFF, fits in an int before widening.
        mfgStamp = (timeSpan[2] & 0xff)<<0x10;
        mfgStamp += (timeSpan[1] & 0xff)<<0x8;
        mfgStamp += timeSpan[0] & 0xff;
        
        long dateTime = 0;
        
        // Minutes become milliseconds in long arithmetic; the largest count, 16,777,215 minutes,
        // is 1,006,632,900,000 ms.
        dateTime = mfgStamp * 60 * 1000;
        
        cal.setTimeInMillis(cal.getTimeInMillis()+dateTime);
        Date ds = cal.getTime();
        String stmp = sdf.format(ds);
        // The raw bytes follow in stored order, byte 0 first, each in hex.
        String sRet = stmp + " (" + ByteUtility.byteToHex( timeSpan[0] ) + " " + ByteUtility.byteToHex( timeSpan[1] ) + " " + ByteUtility.byteToHex( timeSpan[2] ) + ")";
        return sRet;
    }


    /**
     * Prints the date for the largest three-byte count, 16,777,215 minutes, which is about 11,650
     * days or close to 32 years after the base.
     */
    public static void main(String[] args) {

        byte[] timeSpan = {(byte)0xFF,(byte)0xFF,(byte)0xff};
        String s = FRUInfo.getMfgDateTime(timeSpan);
        System.out.println("s ="+s);
        
    }

}
