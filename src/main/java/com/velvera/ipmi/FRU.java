/*
 * Assembles one byte image from a common header and five optional areas, where each boolean flag
 * decides whether its area is counted, given an offset and copied. Both serializers work in the
 * same order: first they compute the padded total size, then they write offsets in 8-byte units
 * into the shared common object, then they serialize that header and copy the present areas in the
 * fixed order internal, chassis, board, product, multi-record. An absent area gets offset 0.
 * toFRU1Raw runs the same steps as toRaw and returns the same bytes for the same state.
 */
package com.velvera.ipmi;

public class FRU {
    // Area existence flags
    public boolean isInternalExist;
    public boolean isChassisExist;
    public boolean isBoardExist;
    public boolean isProductExist;
    public boolean isMultiRecordExist;

    public FRU_Common common = new FRU_Common();
    public FRU_Internal internal = new FRU_Internal();
    public FRU_Chassis chassis = new FRU_Chassis();
    public FRU_Board board = new FRU_Board();
    public FRU_Product product = new FRU_Product();
    public FRU_MultiRecord multiRecord = new FRU_MultiRecord();

    public byte[] toRaw() {
        byte[] raw = null;
        // All five areas are serialized even when their flag is false; only the flags decide which
        // results are used.
        byte[] internalTmp = internal.toRaw();
        byte[] chassisTmp = chassis.toRaw();
        byte[] boardTmp = board.toRaw();
        byte[] productTmp = product.toRaw();
        byte[] multiRecordTmp = multiRecord.toRaw();
        
        int offset = 0;
        int len = 0;

        // Total length: 8-byte common header plus the present areas, padded to a multiple of 8
        len =
            8 +
            (isInternalExist ? internalTmp.length : 0) +
            (isChassisExist ? chassisTmp.length : 0) +
            (isBoardExist ? boardTmp.length : 0) +
            (isProductExist ? productTmp.length : 0) +
            (isMultiRecordExist ? multiRecordTmp.length : 0);
        // Rounds up to the next multiple of 8. For example, 8 + 13 = 21 leaves remainder 5, so 3
        // bytes are added for a total of 24. The padding bytes stay 0 because new Java arrays are
        // zero-filled.
        offset = len % 8;
        if (0 != offset)
            len += (8 - offset);
        raw = new byte[len];

        // Area offsets in the common header are in multiples of 8 bytes
        byte offset2 = 0x01;
        // offset2 starts at 1 because the first area begins right after the 8-byte header. Each
        // present area advances it by length/8: a 16-byte chassis and a 24-byte board with no
        // internal area give chassisInfoArea 1, boardInfoArea 3, and a following product area 6.
        // Integer division drops any remainder, so these offsets match the copy positions below
        // only when each area length is a multiple of 8.
        if (isInternalExist) {
            common.internalUseArea = 0x01;
            offset2 += (byte) (internalTmp.length / 8);
        } else {
            common.internalUseArea = 0x00;
        }

        if (isChassisExist) {
            common.chassisInfoArea = offset2;
            offset2 += (byte) (chassisTmp.length / 8);
        } else {
            common.chassisInfoArea = 0x00;
        }

        if (isBoardExist) {
            common.boardInfoArea = offset2;
            offset2 += (byte) (boardTmp.length / 8);
        } else {
            common.boardInfoArea = 0x00;
        }

        if (isProductExist) {
            common.productInfoArea = offset2;
            offset2 += (byte) (productTmp.length / 8);
        } else {
            common.productInfoArea = 0x00;
        }

        // The multi-record area comes last, so offset2 is not advanced after it.
        if (isMultiRecordExist) {
            common.multiRecordArea = offset2;
        } else {
            common.multiRecordArea = 0x00;
        }

        offset = 0;
        // common.toRaw must run only after all five offsets are assigned. Those assignments mutate
        // the shared common field, so they remain in it after this method returns.
        byte[] commonTmp = common.toRaw();
        System.arraycopy(commonTmp, 0, raw, offset, commonTmp.length);
        offset += commonTmp.length;

        // The copy order must match the offset order above, or the header would point at the wrong
        // area.
        if (isInternalExist) {
            System.arraycopy(internalTmp, 0, raw, offset, internalTmp.length);
            offset += internalTmp.length;
        }
        if (isChassisExist) {
            System.arraycopy(chassisTmp, 0, raw, offset, chassisTmp.length);
            offset += chassisTmp.length;
        }
        if (isBoardExist) {
            System.arraycopy(boardTmp, 0, raw, offset, boardTmp.length);
            offset += boardTmp.length;
        }
        if (isProductExist) {
            System.arraycopy(productTmp, 0, raw, offset, productTmp.length);
            offset += productTmp.length;
        }
        if (isMultiRecordExist) {
            System.arraycopy(multiRecordTmp, 0, raw, offset, multiRecordTmp.length);
            offset += multiRecordTmp.length;
        }
        return raw;
    }

    /**
     * Repeats toRaw step for step, including its writes to common, so a change to one must be
     * mirrored in the other to keep their outputs equal.
     */
    public byte[] toFRU1Raw() {
        byte[] raw = null;
        byte[] internalTmp = internal.toRaw();
        byte[] chassisTmp = chassis.toRaw();
        byte[] boardTmp = board.toRaw();
        byte[] productTmp = product.toRaw();
        byte[] multiRecordTmp = multiRecord.toRaw();
        
        int offset = 0;
        int len = 0;

        //..First Need to calculate the total length of FRU1
        len =
            8 +
            (isInternalExist ? internalTmp.length : 0) +
            (isChassisExist ? chassisTmp.length : 0) +
            (isBoardExist ? boardTmp.length : 0) +
            (isProductExist ? productTmp.length : 0) +
            (isMultiRecordExist ? multiRecordTmp.length : 0);
        
        offset = len % 8;
        if (0 != offset)
            len += (8 - offset);
        raw = new byte[len];

        //..Configure Common Header Area Offset           
        byte offset2 = 0x01;
        if (isInternalExist) {
            //...If Internal Exist, set the internal area offset=1
            common.internalUseArea = 0x01;
            offset2 += (byte) (internalTmp.length / 8);
        } else {
            common.internalUseArea = 0x00;
        }

        if (isChassisExist) {
            common.chassisInfoArea = offset2;
            offset2 += (byte) (chassisTmp.length / 8);
        } else {
            common.chassisInfoArea = 0x00;
        }

        if (isBoardExist) {
            common.boardInfoArea = offset2;
            offset2 += (byte) (boardTmp.length / 8);
        } else {
            common.boardInfoArea = 0x00;
        }

        if (isProductExist) {
            common.productInfoArea = offset2;
            offset2 += (byte) (productTmp.length / 8);
        } else {
            common.productInfoArea = 0x00;
        }

        if (isMultiRecordExist) {
            common.multiRecordArea = offset2;
        } else {
            common.multiRecordArea = 0x00;
        }

        //..Construct the FRU1 by concatenating the common header and the present areas
        offset = 0;
        byte[] commonTmp = common.toRaw();
        System.arraycopy(commonTmp, 0, raw, offset, commonTmp.length);
        offset += commonTmp.length;

        if (isInternalExist) {
            System.arraycopy(internalTmp, 0, raw, offset, internalTmp.length);
            offset += internalTmp.length;
        }
        if (isChassisExist) {
            System.arraycopy(chassisTmp, 0, raw, offset, chassisTmp.length);
            offset += chassisTmp.length;
        }
        if (isBoardExist) {
            System.arraycopy(boardTmp, 0, raw, offset, boardTmp.length);
            offset += boardTmp.length;
        }
        if (isProductExist) {
            System.arraycopy(productTmp, 0, raw, offset, productTmp.length);
            offset += productTmp.length;
        }
        if (isMultiRecordExist) {
            System.arraycopy(multiRecordTmp, 0, raw, offset, multiRecordTmp.length);
            offset += multiRecordTmp.length;
        }
        return raw;
    }
}
