/*
 * Holds the three SMC header bytes. data1 packs type in bit 0, GPU core in bits 4-5 and base board
 * in bits 6-7, and data2 holds the device index (1 by default). The setters for data1 only OR bits
 * in and never clear them, so a value set earlier cannot be lowered on the same object.
 */
package com.velvera.ipmi.smbpbi.payload;

import java.nio.ByteBuffer;

public class PayloadSMC {

    public static final byte SMC_GET_INFO = (byte) 0xc1;
    public static final byte SMC_GET_LOC_SLOT = (byte) 0xc2;
    
    public static final int PAYLOAD_SIZE = 3;

    public static final int TYPE_GPU = 0;
    public static final int TYPE_FPGA = 1;
    public static final int TYPE_COUNT = 2;
    public static final int BASE_BOARD_TOP = 1;
    public static final int BASE_BOARD_BOTTOM = 2;
    public static final int BASE_BOARD_COUNT = 3;
    public static final int BEGIN_CORE = 0;
    public static final int CORE_INDEX_COUNT = 4;
    public static final int BEGIN_INDEX = 1;
    public static final int GPU_INDEX_COUNT = 16;
    public static final int FPGA_INDEX_COUNT = 2;

    private byte data1;
    private byte data2;
    private byte data3;
    
    public PayloadSMC() {
        this.data1 = 0x00;
        this.data2 = 0x01;
        this.data3 = 0x00;
    }
    
    public PayloadSMC(byte data1, byte data2, byte data3) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
    }
    
    public int getGPUCore() {
        // The shift is done on a signed value, but the 0x3 mask keeps only bits 4-5, so sign
        // extension does not matter.
        return (this.data1 >> 4) & 0x00000003; 
    }
    
    public byte getGPUIndex() {
        return this.data2;
    }
    
    public byte getData1() {
        return this.data1;
    }
    
    public byte getData2() {
        return this.data2;
    }
    
    public byte getData3() {
        return this.data3;
    }
    
    public boolean setType(int type) {
        if (type >= TYPE_GPU && type < TYPE_COUNT) {
            // OR-ing means setType(1) then setType(0) still leaves bit 0 set.
            this.data1 |= type;
        } else {
            return false;
        }
        return true;
    }

    public boolean setGPUCore(int core) {
        if (core >= BEGIN_CORE && core < CORE_INDEX_COUNT) {
            // Repeated calls merge bits: core 1 then core 2 sets both bits 4 and 5, so getGPUCore
            // returns 3.
            this.data1 |= (core << 4);
        } else {
            return false;
        }
        return true;
    }

    public boolean setBaseBoardNumber(int boardNumber) {
        // Top (1) sets 0x40 and bottom (2) sets 0x80; 0 (TYPE_GPU) is also accepted but adds no
        // bits.
        if (boardNumber == BASE_BOARD_TOP || boardNumber == BASE_BOARD_BOTTOM  || boardNumber == TYPE_GPU) {
            this.data1 |= (boardNumber << 6);
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * Valid index ranges are 1..16 for GPU and 1..2 for FPGA; any other type is rejected.
     */
    public boolean setIndexNumber(int index, int type) {
        if ((type == TYPE_GPU && index > 0 && index <= GPU_INDEX_COUNT)
            || (type == TYPE_FPGA && index > 0 && index <= FPGA_INDEX_COUNT)) {
            this.data2 = (byte) index;
        } else {
            return false;
        }
        return true;
    }
    
    public boolean setReadCount(int count) {
        // The count is cut to its low byte with no range check; for example, 300 is stored as 44.
        this.data3 = (byte) count;
        return true;
    }
    
    public ByteBuffer getHeaderByteBuffer() {
        return ByteBuffer.wrap(new byte[] {this.data1, this.data2, this.data3});
    }
  
}
