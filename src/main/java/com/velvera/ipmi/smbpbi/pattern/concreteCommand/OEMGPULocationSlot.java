/*
 * Fetches location and slot results through receiver.getLocSlot for component type 0, handing it a
 * listener that keeps state. The listener alternates between turning a byte into a location name
 * and returning a slot number, so it relies on being called in location-then-slot pairs.
 * getLocationStr maps numeric location codes to names. Unlike the other commands, execute sets no
 * type, opcode or argument before the call.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.OnHandleStringEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class OEMGPULocationSlot extends SMBPBIInfoCommand {
    /**
     * Passed as the second argument to getLocSlot, and always 0.
     */
    private final byte componentTypeGPU;
    private final byte DATA_TYPE_LOC;
    private final byte DATA_TYPE_SLOT;
    /**
     * The ENUM_ fields hold the same codes that getLocationStr switches on, e.g.
     * ENUM_RISER_STD_SLOT1 is 220. Codes 7, 9 and 13 to 219 have no field and fall to the default
     * branch.
     */
    private final int ENUM_ONBOARD;
    private final int ENUM_RISER_WIO_R;
    private final int ENUM_RISER_WIO_L;
    private final int ENUM_RISER_ULIO;
    private final int ENUM_RISER_AOM;
    private final int ENUM_RISER_GPU_R;
    private final int ENUM_RISER_GPU_L;
    private final int ENUM_RISER_SIOM;
    private final int ENUM_RISER_FFIO_SXB1;
    private final int ENUM_RISER_FFIO_SXB2;
    private final int ENUM_RISER_AOM_SXM2;
    private final int ENUM_RISER_STD_SLOT1;
    private final int ENUM_RISER_STD_SLOT2;
    private final int ENUM_RISER_STD_SLOT3;
    private final int ENUM_RISER_STD_SLOT4;
    private final int ENUM_RISER_STD_SLOT5;
    private final int ENUM_RISER_STD_SLOT6;
    private final int ENUM_RISER_STD_SLOT7;
    private final int ENUM_RISER_STD_SLOT8;
    private final int ENUM_RISER_STD_SLOT9;
    private final int ENUM_RISER_STD_SLOT10;
    private final int ENUM_RISER_STD_SLOT11;
    
    // 0: next result is the location, 1: next result is the slot
    private int runState;
    /**
     * The listener reads and flips runState, so the instance carries state across listener calls
     * and across execute calls.
     */
    private final OnHandleStringEventListenser listener;

    public OEMGPULocationSlot(SMBPBIInfoReceiver receiver) {
        this.componentTypeGPU = 0;
        this.DATA_TYPE_LOC = 0;
        this.DATA_TYPE_SLOT = 1;
        this.ENUM_ONBOARD = 0;
        this.ENUM_RISER_WIO_R = 1;
        this.ENUM_RISER_WIO_L = 2;
        this.ENUM_RISER_ULIO = 3;
        this.ENUM_RISER_AOM  = 4;
        this.ENUM_RISER_GPU_R  = 5;
        this.ENUM_RISER_GPU_L  = 6;
        this.ENUM_RISER_SIOM  = 8;
        this.ENUM_RISER_FFIO_SXB1  = 10;
        this.ENUM_RISER_FFIO_SXB2  = 11;
        this.ENUM_RISER_AOM_SXM2  = 12;
        this.ENUM_RISER_STD_SLOT1  = 220;
        this.ENUM_RISER_STD_SLOT2  = 221;
        this.ENUM_RISER_STD_SLOT3  = 222;
        this.ENUM_RISER_STD_SLOT4  = 223;
        this.ENUM_RISER_STD_SLOT5  = 224;
        this.ENUM_RISER_STD_SLOT6  = 225;
        this.ENUM_RISER_STD_SLOT7  = 226;
        this.ENUM_RISER_STD_SLOT8  = 227;
        this.ENUM_RISER_STD_SLOT9  = 228;
        this.ENUM_RISER_STD_SLOT10  = 229;
        this.ENUM_RISER_STD_SLOT11  = 230;
        
        // Starts at 0, so the first listener call yields a location.
        this.runState = 0;
        this.listener  = new OnHandleStringEventListenser() {
            @Override
            public String onResultPostHandleEvent(byte[] value) {
                // On a location call, value[0] is masked to 0..255, so byte 0xDC (-36 as a Java
                // byte) becomes 220, then "RISER_STD_SLOT1". runState then becomes 1.
                if (runState == 0) {
                    runState = 1;
                    return getLocationStr(value[0] & 0xFF);
                } else {
                    // On a slot call, value[1] is printed in decimal, so value needs at least two
                    // bytes; runState resets to 0. If the listener is called an odd number of
                    // times, the next execute starts with a slot call, because execute never
                    // resets runState.
                    runState = 0;
                    return "" + value[1];
                }
            }
        };

        this.receiver  = receiver;
    }

    @Override
    public boolean execute(Vector<String> result) {
        // The result vector and the listener both go to getLocSlot, and execute returns its
        // boolean unchanged.
        if (!this.receiver.getLocSlot(result, this.componentTypeGPU, this.listener))
            return false;
        else
            return true;
    }

    /**
     * Maps a location code to its name with a plain switch: 5 gives "RISER_GPU_R", and 220 to 230
     * give RISER_STD_SLOT1 to RISER_STD_SLOT11.
     */
    private String getLocationStr(int value) {
        switch (value) {
            case 0:
                return "ONBOARD";
            case 1:
                return "RISER_WIO_R";
            case 2:
                return "RISER_WIO_L";
            case 3:
                return "RISER_ULIO";
            case 4:
                return "RISER_AOM";
            case 5:
                return "RISER_GPU_R";
            case 6:
                return "RISER_GPU_L";
            case 8:
                return "RISER_SIOM";
            case 10:
                return "RISER_FFIO_SXB1";
            case 11:
                return "RISER_FFIO_SXB2";
            case 12:
                return "RISER_AOM_SXM2";
            case 220:
                return "RISER_STD_SLOT1";
            case 221:
                return "RISER_STD_SLOT2";
            case 222:
                return "RISER_STD_SLOT3";
            case 223:
                return "RISER_STD_SLOT4";
            case 224:
                return "RISER_STD_SLOT5";
            case 225:
                return "RISER_STD_SLOT6";
            case 226:
                return "RISER_STD_SLOT7";
            case 227:
                return "RISER_STD_SLOT8";
            case 228:
                return "RISER_STD_SLOT9";
            case 229:
                return "RISER_STD_SLOT10";
            case 230:
                return "RISER_STD_SLOT11";
            // Any code without a case keeps its number in the text, e.g. 7 gives "Unkown location:
            // [7]", so no code is lost.
            default:
                return "Unkown location: [" + value + "]";
        }
    }
}
