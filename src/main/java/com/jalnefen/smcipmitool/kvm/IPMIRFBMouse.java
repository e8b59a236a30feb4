/*
 * Encodes pointer position, button masks and wheel steps as mouse messages on the protocol's
 * shared VNC stream. It also keeps the crypt and mode bytes the server reports. getMouseInfo fills
 * that state, and mouseSetPT and mouseReset send it back. mouseAction turns wheel motion into
 * button presses, and sendMouse writes each frame.
 */
package com.jalnefen.smcipmitool.kvm;

import android.content.Context;

import com.jalnefen.smcipmitool.type.IPMITypeMouseInfo;
import com.jalnefen.smcipmitool.type.IPMITypePTerInfo;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.Observable;

public class IPMIRFBMouse extends Observable {

    private static final String PREFIX = "[IPMIRFBMouse]";

    private IPMIRMProtocol mIpmiRMProtocol;
    private IPMITypePTerInfo mIpmiTypePTerInfo;

    public IPMIRFBMouse(Context context, IPMIRMProtocol protocol) {
        mIpmiRMProtocol = protocol;
        mIpmiTypePTerInfo = new IPMITypePTerInfo();
    }

    public boolean mouseUpdateInfo() throws Exception {
        IPMILog.LogD(PREFIX, "[mouseUpdateInfo]");

        // none update
        mIpmiTypePTerInfo.vaild = false;

        mIpmiRMProtocol.mIpmiVncStream.writeStreamStart();
        mIpmiRMProtocol.mIpmiVncStream.writeStream8('7');  // command
        mIpmiRMProtocol.mIpmiVncStream.flushStream();

        return (true);
    }

    public boolean getMouseInfo() throws Exception {
        IPMILog.LogD(PREFIX, "[getMouseInfo]");

        // The crypt byte is read before the mode byte; mouseSetPT later writes crypt back and
        // mouseReset writes mode back.
        mIpmiTypePTerInfo.crypt = mIpmiRMProtocol.mIpmiVncStream.readStream8();
        mIpmiTypePTerInfo.mode = mIpmiRMProtocol.mIpmiVncStream.readStream8();
        mIpmiTypePTerInfo.vaild = true;

        return true;
    }

    public boolean mouseAction(IPMITypeMouseInfo info) throws Exception {
        if (info.wheel == 0) {
            sendMouse(info);
        }
        else {
            // each wheel step is sent as a press and release of the wheel button bit
            int old_mask = info.mask;
            // The wheel is cut to 16 bits. A positive value picks bit 3 (8) and a negative one
            // picks bit 4 (16). For example, wheel -2 with mask 1 sends masks 17, 1, 17, 1.
            short wheel = (short) info.wheel;
            int times = (int) Math.abs(wheel);
            int mask = (wheel > 0) ? (1 << 3) : (1 << 4);
            for (int i = 0; i < times; i++) {
                info.mask = old_mask | mask;
                sendMouse(info);
                // Restoring the mask after each press leaves the caller's info object with its
                // original mask when the loop ends.
                info.mask = old_mask;
                sendMouse(info);
            }
        }
        return (true);
    }

    private boolean sendMouse(IPMITypeMouseInfo info) throws Exception {
        // none mouse crypt
        mIpmiRMProtocol.mIpmiVncStream.writeStreamStart();
        mIpmiRMProtocol.mIpmiVncStream.writeStream8('\5');  // command header

        // Forcing crypt to 0 means the unencrypted layout is always the one sent; it also replaces
        // the crypt byte that mouseSetPT writes.
        mIpmiTypePTerInfo.crypt = 0;

        if (mIpmiTypePTerInfo.crypt == 0) {
            // not encrypted
            mIpmiRMProtocol.mIpmiVncStream.writeStream8('\0');
            mIpmiRMProtocol.mIpmiVncStream.writeStream8((char)info.mask);
            // x and y are each cut to 16 bits, and eleven skipped bytes follow them.
            mIpmiRMProtocol.mIpmiVncStream.writeStream16((short)info.x);
            mIpmiRMProtocol.mIpmiVncStream.writeStream16((short)info.y);
            mIpmiRMProtocol.mIpmiVncStream.writeSkip(11);
        }
        mIpmiRMProtocol.mIpmiVncStream.flushStream();

        return (true);
    }

    public boolean mouseResync() throws Exception {
        mIpmiRMProtocol.mIpmiVncStream.writeStreamStart();
        mIpmiRMProtocol.mIpmiVncStream.writeStream8('\7');  // command header

        // resync value 0x780
        mIpmiRMProtocol.mIpmiVncStream.writeStream16((short) 0x780);

        mIpmiRMProtocol.mIpmiVncStream.flushStream();
        return (true);
    }

    public boolean mouseSetPT() throws Exception {
        mIpmiRMProtocol.mIpmiVncStream.writeStreamStart();
        // '\66' is octal, so the byte is 54 (0x36); the handler calls this right after
        // getMouseInfo, in answer to message 0x37.
        mIpmiRMProtocol.mIpmiVncStream.writeStream8('\66');  // command header
        mIpmiRMProtocol.mIpmiVncStream.writeStream8((char) mIpmiTypePTerInfo.crypt);
        mIpmiRMProtocol.mIpmiVncStream.writeStream8((char) 1);
        mIpmiRMProtocol.mIpmiVncStream.flushStream();

        return true;
    }
    public boolean mouseReset() throws Exception{
        mIpmiRMProtocol.mIpmiVncStream.writeStreamStart();
        // '\10' is octal, so the byte is 8.
        mIpmiRMProtocol.mIpmiVncStream.writeStream8('\10');  // command header
        mIpmiRMProtocol.mIpmiVncStream.writeStream8((char) mIpmiTypePTerInfo.mode);  // mouse mode

        mIpmiRMProtocol.mIpmiVncStream.flushStream();
        return true;
    }
}
