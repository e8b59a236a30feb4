/*
 * Turns key presses into keyboard messages on the protocol's shared VNC stream and reads the
 * keyboard settings the server reports. Each write is framed by writeStreamStart and flushStream.
 * keyboardAction is the public entry point, and it passes a scan code and an up/down flag to the
 * private encoder.
 */
package com.jalnefen.smcipmitool.kvm;

import android.content.Context;

import com.jalnefen.smcipmitool.type.IPMITypeKeyInfo;
import com.jalnefen.smcipmitool.type.IPMITypeKeyTypeInfo;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.Observable;

public class IPMIRFBKeyboard extends Observable {

    private static final String PREFIX = "[IPMIRFBKeyboard]";

    private IPMIRMProtocol mIpmiRMProtocol;
    private IPMITypeKeyTypeInfo mIpmiTypeInfo;

    public IPMIRFBKeyboard(Context context, IPMIRMProtocol protocol) {
        mIpmiRMProtocol = protocol;
        mIpmiTypeInfo = new IPMITypeKeyTypeInfo();
    }

    public boolean getKeyboardInfo() throws Exception {
        IPMILog.LogD(PREFIX, "[getKeyboardInfo]");

        // The crypt byte is read before the lang byte, and reading them in that order keeps the
        // stream aligned for the next message.
        mIpmiTypeInfo.crypt = mIpmiRMProtocol.mIpmiVncStream.readStream8();
        mIpmiTypeInfo.lang = mIpmiRMProtocol.mIpmiVncStream.readStream8();
        mIpmiTypeInfo.vaild = true;

        return true;
    }

    public boolean keyboardUpdateInfo() throws Exception {
        IPMILog.LogD(PREFIX, "[keyboardUpdateInfo]");

        // none update
        mIpmiTypeInfo.vaild = false;

        mIpmiRMProtocol.mIpmiVncStream.writeStreamStart();
        // '5' is the character, so the byte sent is 0x35, not 5.
        mIpmiRMProtocol.mIpmiVncStream.writeStream8('5');  // command
        mIpmiRMProtocol.mIpmiVncStream.flushStream();

        return (true);
    }

    private boolean sendkey(int scankey, int down) throws Exception {
        // none key code crypt
        mIpmiRMProtocol.mIpmiVncStream.writeStreamStart();
        mIpmiRMProtocol.mIpmiVncStream.writeStream8('\4');  // command header

        // This overwrites the crypt value from getKeyboardInfo with 0, so the unencrypted layout
        // below is always the one sent.
        mIpmiTypeInfo.crypt = 0;
        if (mIpmiTypeInfo.crypt == 0) {
            // not encrypted
            mIpmiRMProtocol.mIpmiVncStream.writeStream8('\0');
            mIpmiRMProtocol.mIpmiVncStream.writeStream8((char) down);
            // After the header comes a zero byte, the down flag, two skipped bytes, the 32-bit
            // scan code, then nine skipped bytes.
            mIpmiRMProtocol.mIpmiVncStream.writeSkip(2);
            mIpmiRMProtocol.mIpmiVncStream.writeStream32(scankey);
            mIpmiRMProtocol.mIpmiVncStream.writeSkip(9);
        }
        mIpmiRMProtocol.mIpmiVncStream.flushStream();

        return (true);
    }

    public boolean keyboardAction(IPMITypeKeyInfo info) throws Exception {
        sendkey(info.scankey, info.down);
        return (true);
    }
}
