package com.velvera.ipmi.microblade;

/**
 * Temperatures of a gigabit switch, the 16-byte block at offset 168 of a SwitchInfo record: board,
 * switch fabric, board front and board back, one byte each in degrees C (0 when the switch has no
 * such sensor).
 */
public class GB {

    public int boardTemp;
    public int swFabricTemp;
    public int boardFrontTemp;
    public int boardBackTemp;

    public void fromRaw(byte[] raw) {
        boardTemp = raw[0];
        swFabricTemp = raw[1];
        boardFrontTemp = raw[2];
        boardBackTemp = raw[3];
    }
}
