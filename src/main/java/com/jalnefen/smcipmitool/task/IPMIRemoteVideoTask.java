/*
 * Drives the KVM video stream on a background thread. doTask primes mouse info, the update flag, a
 * full screen update and the cursor position, then calls the RFB protocol handler about every 16
 * ms until stop(). pause() and resume() skip handler calls without leaving the loop.
 */
package com.jalnefen.smcipmitool.task;

import android.content.Context;

import com.jalnefen.smcipmitool.kvm.IPMIKvmUpdateReq;
import com.jalnefen.smcipmitool.kvm.IPMIRFBProtocol;

public class IPMIRemoteVideoTask extends IPMIAbstractTask{
    private static final String PREFIX = "[IPMIRemoteVideo]";

    private IPMIRFBProtocol mIpmiRfbProtocol;
    private static IPMIKvmUpdateReq mUpdateReq = IPMIKvmUpdateReq.getInstance();

    private volatile boolean mbDecode;
    private boolean mbPause;

    private Object sLock = new Object();

    public IPMIRemoteVideoTask(IPMIRFBProtocol ipmiRfbProtocol, Context context, String ip) {
        super(context, ip);
        mIpmiRfbProtocol = ipmiRfbProtocol;
        mbPause = false;
        new Thread(this).start();
    }

    public void stop() {
        // This ends the loop only after the current handler call returns, and an exception from
        // the handler also ends it through run().
        mbDecode = false;
    }
    public void pause() {
        mbPause = true;
    }
    public void resume() {
        mbPause = false;
    }

    @Override
    public void doTask() throws Exception {
        mbDecode = true;
        mIpmiRfbProtocol.mIpmiRfbMouse.mouseUpdateInfo();
        mUpdateReq.setX10Flag(true);
        mIpmiRfbProtocol.mIpmiRfbScreen.screenUpdate(0);
        mIpmiRfbProtocol.mIpmiRfbScreen.getCursorPos();
        // keep getImage
        while (mbDecode) {
            synchronized(sLock){
                // While paused the sleep is skipped too, so the loop re-checks the flags without
                // waiting.
                if (!mbPause) {
                    runImage();
                    Thread.sleep(16);
                }
            }
        }
    }

    private void runImage() throws Exception {
        mIpmiRfbProtocol.protocolHandler();
    }
}
