package com.jalnefen.smcipmitool.kvm;

import android.content.Context;

import com.jalnefen.smcipmitool.IPMIKvmActivity;
import com.jalnefen.smcipmitool.type.IPMITypeMouseInfo;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.Observer;

public class IPMIRFBProtocol extends IPMIRMProtocol {
    private static final String PREFIX = "[IPMIRFBProtocol]";

    private static IPMIKvmUpdateReq mUpdateReq = IPMIKvmUpdateReq.getInstance();

    public IPMIRFBScreen mIpmiRfbScreen;
    public IPMIRFBPrivilege mIpmiRfbPrivilege;
    public IPMIRFBMouse mIpmiRfbMouse;
    public IPMIRFBKeyboard mIpmiRfbKeyboard;

    private boolean mbSyncMouse;

    public IPMIRFBProtocol(Context context) {
        super(context);
        mIpmiRfbScreen = new IPMIRFBScreen(context, this);
        mIpmiRfbPrivilege = new IPMIRFBPrivilege(context, this);
        mIpmiRfbMouse = new IPMIRFBMouse(context, this);
        mIpmiRfbKeyboard = new IPMIRFBKeyboard(context, this);
        mbSyncMouse = true;
    }

    // RFB initialization phase
    @Override
    public boolean initHandShaking() throws Exception {
        synchronized (this) {
            if (protocolVersion() == false)
                return false;
            if (securityType() == false)
                return false;
        }
        return true;
    }

    // protocol version
    private boolean protocolVersion() throws Exception {
        IPMILog.LogD(PREFIX, "[ProtocolVersion]");

        byte[] bb = new byte[12];
        // for reading
        mIpmiVncStream.readStream(bb, bb.length);

        // for writing
        mIpmiVncStream.writeStreamStart();
        mIpmiVncStream.writeStream(bb, bb.length);
        mIpmiVncStream.flushStream();
        return true;
    }

    // security type
    private boolean securityType() throws Exception {
        IPMILog.LogD(PREFIX, "[SecurityType]");

        int i, nr_stypes;
        char selected_type = 16;

        // num of security types
        nr_stypes = mIpmiVncStream.readStream8();
        for (i = 0; i < nr_stypes; i++) {
            // type of security types
            selected_type = mIpmiVncStream.readStream8();
        }

        // client selects the last security type offered
        mIpmiVncStream.writeStreamStart();
        mIpmiVncStream.writeStream8(selected_type);
        mIpmiVncStream.flushStream();
        return true;
    }

    // send <user name, password, authentication flag>
    @Override
    public boolean authentication() throws Exception {
        synchronized (this) {
            IPMILog.LogD(PREFIX, "[Authentication]");

            int name_len = 24;
            int passwd_len = 24;
            int authen_flag_len = 1;

            byte[] challenge = new byte[24];
            byte[] name = new byte[name_len];
            byte[] passwd = new byte[passwd_len];
            byte[] authen_flag = new byte[1];
            authen_flag[0] = 0x01;
            String userName;
            String password;

            userName = (String) mInfoRepository.getUserInfo().getUserName();
            password = (String) mInfoRepository.getUserInfo().getPassword();

            // [1st] read server challenge
            mIpmiVncStream.readStream(challenge, 24);

            // [2nd] write username and password
            for (int i = 0; i < Math.min(userName.length(), name_len); i++) {
                name[i] = (byte) userName.charAt(i);
            }
            for (int i = 0; i < Math.min(password.length(), passwd_len); i++) {
                passwd[i] = (byte) password.charAt(i);
            }

            // [3rd] client send name, passwd, authen_flag
            mIpmiVncStream.writeStreamStart();
            mIpmiVncStream.writeStream(name, name_len);
            mIpmiVncStream.writeStream(passwd, passwd_len);
            mIpmiVncStream.writeStream(authen_flag, authen_flag_len);
            mIpmiVncStream.flushStream();

            // [4th] authentication status
            int authentication_status = mIpmiVncStream.readStream32();
            if (authentication_status != 0) {
                mIpmiVncStream.readStream32();
                return false;
            }
            procClientInit();
            procServerInit();

            return true;
        }
    }

    // client send share flag
    private void procClientInit() throws Exception {
        IPMILog.LogD(PREFIX, "[ProcClientInit]");
        mIpmiVncStream.writeStreamStart();
        mIpmiVncStream.writeStream8('\0');
        mIpmiVncStream.flushStream();
    }

    // server init data format
    private void procServerInit() throws Exception {
        IPMILog.LogD(PREFIX, "[ProcServerInit]");

        // server init data format
        int remoteW = 0;
        int remoteH = 0;
        char remoteDepth = 0;
        char remoteBig_endian_flag = 0;
        char remoteTrue_color_flag = 0;
        int remoteRed_max = 0;
        int remoteGreen_max = 0;
        int remoteBlue_max = 0;
        char remoteRed_shift = 0;
        char remoteGreen_shift = 0;
        char remoteBlue_shift = 0;
        int remoteNameLen = 0;
        byte[] remoteName = new byte[50];
        char[] viewerCfg = new char[4];

        remoteW = mIpmiVncStream.readStream16();
        remoteH = mIpmiVncStream.readStream16();

        // bits per pixel
        mIpmiVncStream.readStream8();
        remoteDepth = mIpmiVncStream.readStream8();
        remoteBig_endian_flag = mIpmiVncStream.readStream8();
        remoteTrue_color_flag = mIpmiVncStream.readStream8();

        remoteRed_max = mIpmiVncStream.readStream16();  // 2 bytes
        remoteGreen_max = mIpmiVncStream.readStream16();  // 2 bytes
        remoteBlue_max = mIpmiVncStream.readStream16();  // 2 bytes
        remoteRed_shift = mIpmiVncStream.readStream8();  // 1 bytes
        remoteGreen_shift = mIpmiVncStream.readStream8();  // 1 bytes
        remoteBlue_shift = mIpmiVncStream.readStream8();  // 1 bytes

        mIpmiVncStream.readSkip(3);  // 3 bytes
        // name length
        remoteNameLen = mIpmiVncStream.readStream32();
        int nameReadLen = Math.min(Math.max(remoteNameLen, 0), remoteName.length);
        mIpmiVncStream.readStream(remoteName, nameReadLen);  // name of app
        if (remoteNameLen > nameReadLen) {
            mIpmiVncStream.readSkip(remoteNameLen - nameReadLen);
        }

        mIpmiVncStream.readSkip(4);
        mIpmiVncStream.readStream32();
        viewerCfg[0] = mIpmiVncStream.readStream8();
        viewerCfg[1] = mIpmiVncStream.readStream8();
        viewerCfg[2] = mIpmiVncStream.readStream8();
        viewerCfg[3] = mIpmiVncStream.readStream8();

        mIpmiRfbPrivilege.setViewerConfig(viewerCfg);
    }

    @Override
    public void protocolHandler() throws Exception {
        IPMILog.LogD(PREFIX, "[ProtocolHandler]");

        int msg = mIpmiVncStream.readStream8();
        IPMILog.LogD(PREFIX, "msg = " + msg);
        switch (msg) {
            case 0:
                mIpmiRfbScreen.screenDecode();
                if (mUpdateReq.getFlag()) {
                    mIpmiRfbScreen.screenUpdate(0);
                    mUpdateReq.setFlag(false);
                }
                else {
                    mIpmiRfbScreen.screenUpdate(1);

                    // resync the mouse once, after the first screen update
                    if (mbSyncMouse == true) {
                        mIpmiRfbMouse.mouseResync();
                        IPMITypeMouseInfo info = new IPMITypeMouseInfo();
                        info.x = 0;
                        info.y = 0;
                        info.wheel = 0;
                        info.mask = 0;
                        mIpmiRfbMouse.mouseAction(info);

                        mbSyncMouse = false;
                    }
                }
                break;

            case 4:
                mIpmiRfbScreen.screenCursorPosProc();
                break;

            case 0x16:
                mIpmiVncStream.readStream8();
                break;

            case 0x37:
                mIpmiRfbMouse.getMouseInfo();
                mIpmiRfbMouse.mouseSetPT();
                break;

            case 0x39:
                mIpmiRfbPrivilege.getPrivilegeInfo();
                break;

            default:
                break;
        }
    }

    public void procAlive() throws Exception {
        mIpmiVncStream.writeStreamStart();
        mIpmiVncStream.writeStream8('\u0016');
        mIpmiVncStream.writeStream8('\u0001');
        mIpmiVncStream.flushStream();
    }

    // Observer pattern
    public void addObserver(Observer o) {
        mIpmiRfbScreen.addObserver(o);
        mIpmiRfbPrivilege.addObserver(o);
        mIpmiRfbMouse.addObserver(o);
    }

    public void deleteObservers() {
        mIpmiRfbScreen.deleteObservers();
        mIpmiRfbPrivilege.deleteObservers();
        mIpmiRfbMouse.deleteObservers();
    }

    public void setCallbackObject(IPMIKvmActivity object) {
        mIpmiRfbScreen.setCallbackObject(object);
        mIpmiRfbPrivilege.setCallbackObject(object);
    }
}
