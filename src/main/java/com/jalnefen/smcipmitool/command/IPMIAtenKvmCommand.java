/*
 * Drives a remote KVM session to a BMC. openKvm chooses SSL settings and credentials from the
 * board's stunnel version and GUID, may wait for a background CGI login, and then initializes the
 * RFB protocol. startKvm performs the handshake and authentication, subscribes to screen updates,
 * and starts the video task and a 3-second keep-alive timer. The keep-alive counts connection
 * errors in mError and power-off readings in mNoSignal; at three it posts to a Handler that either
 * reconnects or reports no signal. Callers must call setCallbackObject and then openKvm before
 * startKvm, and kvmStop tears all of this down.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalnefen.smcipmitool.IPMIKvmActivity;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.kvm.IPMIRFBProtocol;
import com.velvera.ipmi.kvm.authentication.KVMSessionConnection;
import com.velvera.ipmi.kvm.authentication.KVMUser;
import com.jalnefen.smcipmitool.task.IPMIRemoteVideoTask;
import com.jalnefen.smcipmitool.type.IPMITypeKeyInfo;
import com.jalnefen.smcipmitool.type.IPMITypeMouseInfo;
import com.jalnefen.smcipmitool.type.IPMITypeScrInfo;
import com.jalnefen.smcipmitool.type.IPMITypeUpdateBlock;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMPortServiceCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.bouncycastle.util.encoders.Base64;

/**
 * Implements Observer so that the RFB screen object can push decoded update blocks through
 * update().
 */
public class IPMIAtenKvmCommand extends IPMICommand implements Observer
{
	private static final String PREFIX = "[IPMIAtenKvmCommand]";
	private static final String SHARE_PREF_FILE = "com.jalnefen.smcipmitool_preferences";
	private Timer mTimer = null;
	private TimerTask mAliveTask = null;

	private IPMIKvmActivity mObject;
	/**
	 * Callbacks for the viewer: decoded screen blocks, a final connection failure and a no-signal
	 * report.
	 */
	public interface KvmActions {
		void addDecodeBlocks(List<IPMITypeUpdateBlock> l);
		void connectionFail();	
		void noSignal();
	}
	
	/**
	 * Runs every 3 seconds on the Timer thread. It pings the protocol, starts an asynchronous
	 * power check, and treats a stopped video task as an immediate failure.
	 */
	private class keepAliveTask extends TimerTask {
        @Override
        public void run() {
            try {
                IPMILog.LogD(PREFIX, "[keepAliveTask]");
                mIpmiRfbProtocol.procAlive();
                runPowerStatus();
                if (!mIpmiRemoteVideoTask.isRunning()) {
                	// Setting the count straight to 3 makes the failure branch in finally fire on
                	// this same tick, without waiting for three exceptions.
                	mError = 3;
                }
            } catch (Exception e) {
                // mError is reset only after a successful reconnect, so any three failures in
                // total reach the failure path, not just three in a row.
                mError++;
            } finally {
                // Uses == so that a message is posted only on the tick where a count lands exactly
                // on 3. For example, counts 1, 2, 3 post once, and a fourth failure (4) posts
                // nothing. Connection failure takes precedence over no signal.
                if (mError == 3) {
                    IPMILog.LogW(PREFIX, "connection fail");
                    // Suppressed after closeKVM, so a closing session does not trigger a
                    // reconnect.
                    if (!bKvmClose) mErrorHandler.sendEmptyMessage(CONNECT_FAIL);
                } else if (mNoSignal == 3) {
                    IPMILog.LogW(PREFIX, "No signal");
                    if (!bKvmClose) mErrorHandler.sendEmptyMessage(NO_SIGNAL);
                }
            }
        }
    };

    private IPMIRemoteVideoTask mIpmiRemoteVideoTask;
    static final private int CONNECT_FAIL = 0, NO_SIGNAL = 1, SWITCH_JAVA_PLUGIN_FAIL = 2;
    /**
     * A Handler built with the no-argument constructor binds to the creating thread's Looper, so
     * Toasts and activity callbacks run there rather than on the Timer or worker threads.
     */
    private final Handler mErrorHandler = new Handler() {
        public void handleMessage(Message msg) {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            // Clearing bCgiLogin on any message releases openKvm's polling loop, including when
            // the CGI thread posts a failure instead of supplying credentials.
            bCgiLogin = false;
            switch (msg.what) {
                case CONNECT_FAIL :
                    Toast.makeText(mContext, R.string.kvm_connect_retry, Toast.LENGTH_LONG).show();
                    reconnect();
                    break;
                case NO_SIGNAL :
                    mObject.noSignal();
                    break;
                case SWITCH_JAVA_PLUGIN_FAIL :
                    Toast.makeText(mContext, R.string.close_html5_kvm_connection, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private final IPMIRFBProtocol mIpmiRfbProtocol = new IPMIRFBProtocol(mContext);
    /**
     * Connection error count; 3 or more means failed (see getKvmStatus).
     */
    private int mError = 0;
    /**
     * Count of power-off or unreachable readings from runPowerStatus; it is reset to 0 when power
     * is seen on.
     */
    private int mNoSignal = 0;
    /**
     * Set by closeKVM; it suppresses error messages and stops reconnect retries.
     */
    private boolean bKvmClose = false;
	private boolean mbPause = false;

    /**
     * Constructor
     * @param serverName
     * @param userName
     * @param password
     * @param bUseSSL
     */
    public IPMIAtenKvmCommand(Context context, String serverName, String userName, String password, String serverToken, boolean bUseSSL) {
        super(context, serverName, userName, password, serverToken, bUseSSL);
    }

	public void setCallbackObject(IPMIKvmActivity object) {
		mObject = object;
		mIpmiRfbProtocol.setCallbackObject(object);
	}

    /**
     * Returns true after the protocol is initialized. On any exception it logs, drops a pending
     * CONNECT_FAIL while not closing, and returns false.
     */
    public boolean openKvm() {
        try {
            IPMIOEMPortServiceCommand ipmiOEMPortServiceCmd = new IPMIOEMPortServiceCommand(
                    mIpmiCMMOEMCommand.getIPMIInterface());
			IPMIMessagingCommand ipmiMessagingCmd = new IPMIMessagingCommand(mIpmiCMMOEMCommand.getIPMIInterface());
            int stunnelVersion = ipmiOEMPortServiceCmd.checkStunenelVer();
        	int SSL_TYPE = 0;
        	boolean bUseSSL = true;
        	// Version 0x05 starts the CGI login and clears the wait flag if starting it throws.
        	// Versions 0x0b, 0x0d and 0x0f start it with no such fallback. 0x07 and 0x09 select
        	// SSL_TYPE 1 with certificate files from the BMC, and any other value turns SSL off.
        	switch (stunnelVersion) {
        		case 0x05:
					try {
						bCgiLogin = true;
						getAuthFromBMCByCgi();
					} catch (Exception e) {
						bCgiLogin = false;
					}
					SSL_TYPE = 0;
					bUseSSL = true;
				break;
				case 0x07:
				case 0x09:
					SSL_TYPE = 1;
					bUseSSL = true;
				break;
				case 0x0b:
				case 0x0d:
				case 0x0f:
					bCgiLogin = true;
		            getAuthFromBMCByCgi();
					SSL_TYPE = 0;
					bUseSSL = true;
				break;
        		default:
					bUseSSL = false;
					SSL_TYPE = 0;
				break;
			}
			// The GUID check runs after the switch, so for these boards it overrides the
			// bUseSSL=false set by the default case.
			byte[] guid = ipmiMessagingCmd.getSystemGUID();
			// these boards always use SSL
			if (IPMIMessagingCommand.isP8DTUGUID(guid) || IPMIMessagingCommand.isPOWER9GUID(guid)) {
				bUseSSL = true;
			}
			if (SSL_TYPE == 1) {
				File folder = new File(mContext.getFilesDir(), "Velvera");
				if (!folder.exists()) {
					boolean isSuccessful = folder.mkdirs();
					if (!isSuccessful) {
						IPMILog.LogE(PREFIX, "Problem creating folder");
						throw (new Exception("Problem creating folder"));
					}
				}
				IPMIBMCFileCommand ipmiBMCFileCommand = new IPMIBMCFileCommand(mIpmiCMMOEMCommand.getIPMIInterface());
				// Each download writes one file into the app's private files folder; the byte
				// argument selects which file the BMC sends.
				ipmiBMCFileCommand.generalFileDownload((byte) 0x0e, folder.getAbsolutePath() + "/crtFile.crt");
				ipmiBMCFileCommand.generalFileDownload((byte) 0x11, folder.getAbsolutePath() + "/key.pem");
				ipmiBMCFileCommand.generalFileDownload((byte) 0x10, folder.getAbsolutePath() + "/caCrtFile.crt");
			}

			// wait until the CGI login thread has finished
			while (bCgiLogin) {
				Thread.sleep(1000L);
            }

			// A CA returned by the CGI login overrides the handshake mode to 2, whatever the
			// stunnel version chose.
			int IPMIHandShakingSSL = SSL_TYPE;
			if (!cgiCA.isEmpty()) {
				IPMIHandShakingSSL = 2;
			}
			if (IPMIHandShakingSSL == 2) {
				// Strips the PEM armor lines and newlines so only the Base64 body remains to
				// decode into certificate bytes.
				String cer = cgiCA.trim().replaceAll("-----BEGIN CERTIFICATE-----", "").replaceAll("-----END CERTIFICATE-----", "").replaceAll("\n", "");
				byte[] decode = Base64.decode(cer);
				File folder = new File(mContext.getFilesDir(), "Velvera");
				if (!folder.exists()) {
					boolean isSuccessful = folder.mkdirs();
					if (!isSuccessful) {
						IPMILog.LogE(PREFIX, "Problem creating folder");
						throw (new Exception("Problem creating folder"));
					}
				}
				Path file = Paths.get(folder.getAbsolutePath() + "/caCrtFile.crt");
				// caWritten lets a failure while setting permissions be logged and ignored, while
				// a failed write is rethrown to the outer catch.
				boolean caWritten = false;
				try (OutputStream out = Files.newOutputStream(file)) {
					out.write(decode);
					caWritten = true;
					Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
				} catch (IOException e) {
					IPMILog.LogW(PREFIX, "write CaCrtFile.crt failed: " + e);
					if (!caWritten) throw e;
				}
			}
            // The versions that start the CGI login connect with the CGI-supplied user and
            // password; for 0x05 these stay empty strings if that login failed. Other versions use
            // the configured account.
            if (stunnelVersion == 0x05 || stunnelVersion == 0x0b || stunnelVersion == 0x0d || stunnelVersion == 0x0f) {
                mIpmiRfbProtocol._init(mContext, mConfig.getIp(), mPort,
                        cgiUser, cgiPW, ipmiOEMPortServiceCmd.checkStunnelSupport(), bUseSSL, IPMIHandShakingSSL);
            } else {
                mIpmiRfbProtocol._init(mContext, mConfig.getIp(), mPort,
                        mConfig.getUserName(), mConfig.getPassword(), ipmiOEMPortServiceCmd.checkStunnelSupport(), bUseSSL, IPMIHandShakingSSL);
            }
            return true;
        } catch (Exception e) {
            IPMILog.LogW(PREFIX, e.toString());
            if (mErrorHandler != null && !bKvmClose) {
                if (mErrorHandler.hasMessages(CONNECT_FAIL)) mErrorHandler.removeMessages(CONNECT_FAIL);
            }
        }
        return false;
    }

    /**
     * Must follow a successful openKvm. It registers as an observer, creates the video task and
     * starts the timer only after both the handshake and authentication succeed.
     */
    public boolean startKvm() {
        if (!isATENKVMSupported()) {
            printUnavailableMessage();
            return false;
        }
        try {
            if (!mIpmiRfbProtocol.initHandShaking()) {
                IPMILog.LogD(PREFIX, "init fail");
                return false;
            }
            if (!mIpmiRfbProtocol.authentication()) {
                IPMILog.LogD(PREFIX, "authenticate fail");
                return false;
            }
            IPMILog.LogD(PREFIX, "Done");
            IPMILog.LogD(PREFIX, "Please wait for iKVM window");

            mIpmiRfbProtocol.addObserver(this);
            mIpmiRemoteVideoTask = new IPMIRemoteVideoTask(mIpmiRfbProtocol, mContext, mConfig.getIp());
            scheduleTask();
            // Quality is set to 1 first, then overwritten by the saved QualityPref value, which
            // reads as 0 when absent.
            setImageQuality(1);
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARE_PREF_FILE,
                    Context.MODE_PRIVATE);
            setImageQuality(sharedPreferences.getInt("QualityPref", 0));

        } catch (Exception e) {
            IPMILog.LogE(PREFIX, e.toString());
            return false;
        }

        return true;
    }

    /**
     * Close kvm connection
     */
    public void closeKVM() throws Exception {
        bKvmClose = true;
        mIpmiRfbProtocol.mIpmiRfbMouse.mouseReset();
        kvmStop();
    }

    public void printUnavailableMessage() {
        IPMILog.LogD(PREFIX, "This function is unavailable for this device.");
    }

    /**
     * Queries the GUID over the network using the configured IP and port; a null GUID counts as
     * unsupported.
     */
    private boolean isATENKVMSupported() {
        // some device types are not supported by the mobile kvm viewer
        byte guid[] = IPMIMessagingCommand.getSystemGUIDByIP(mConfig.getIp(), mConfig.getPort());
        return guid != null && !IPMIMessagingCommand.isOSAGUID(guid)
                && !IPMIMessagingCommand.isPepperconNoneKVMGUID(guid)
                && !IPMIMessagingCommand.isHGIMEZZGUID(guid);
    }


    @Override
    public void update(Observable o, Object arg) {
        if (o.equals(mIpmiRfbProtocol.mIpmiRfbScreen)) {
            mObject.addDecodeBlocks((List<IPMITypeUpdateBlock>) arg);
        }
    }

    /**
     * Reuses the existing timer and task if present, first running after 10 ms and then every 3000
     * ms. kvmStop nulls both, so the next start builds fresh ones, because a cancelled TimerTask
     * cannot be scheduled again.
     */
    private void scheduleTask() {
        if (mTimer == null) mTimer = new Timer();
        if (mAliveTask == null) mAliveTask = new keepAliveTask();
        mTimer.schedule(mAliveTask, (long) 10, (long) (3 * 1000));
    }


    /**
     * On a new thread, stops the current session and then makes up to 3 attempts of openKvm
     * followed by startKvm, 1 second apart. For example, two failures then a success leaves count
     * at 2 and resets mError to 0.
     */
    private void reconnect() {
        new Thread() {
            int count = 0;

            @Override
            public void run() {
				try {
					kvmStop();
				} catch (Exception e) {
					IPMILog.LogW(PREFIX, "stop before reconnect failed: " + e);
				}
				while (true) {
                    // Also ends the loop early once closeKVM has run.
                    if (count >= 3 || bKvmClose) break;
                    if (openKvm() && startKvm()) {
                        mError = 0;
                        break;
                    } else {
                        count++;
                        IPMILog.LogD(PREFIX, "retry " + count);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }

                }
                // Because mError is reset only on success, after three failed attempts, or an
                // early exit caused by closing, it still holds the value that started the
                // reconnect, and the activity is notified.
                if (mError >= 3) {
                    mObject.connectionFail();
                }
            }
        }.start();
    }
	
	public void restartKvm() {
		mbPause = false;
		// resume video task
		if (mIpmiRemoteVideoTask != null) {
			mIpmiRemoteVideoTask.resume();
		}	
	}
	
	public void pauseKvm() {
		mbPause = true;
		// pause video task
		if (mIpmiRemoteVideoTask != null) {
			mIpmiRemoteVideoTask.pause();
		}		
	}

    /**
     * Stop KVM connection
     *
     * @throws Exception
     */
    private void kvmStop() throws Exception {
        boolean destroyed = false;
        try {
            if (mIpmiRemoteVideoTask != null) {
                mIpmiRemoteVideoTask.stop();
            }
            // destroyed stays false if stop() or _destroy() throws, or if _destroy() returns
            // false; any of these triggers the single retry in finally.
            destroyed = mIpmiRfbProtocol != null && mIpmiRfbProtocol._destroy();
        } finally {
            // try once more if the protocol was not destroyed
            if (!destroyed) {
                try {
                    mIpmiRfbProtocol._destroy();
                } catch (Exception e) {
                    IPMILog.LogW(PREFIX, "destroy failed: " + e);
                }
            }
            // Cancels and nulls the task and timer so scheduleTask creates new ones on the next
            // start.
            if (mAliveTask != null) {
                mAliveTask.cancel();
                mAliveTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
            // Unregisters this class so no screen updates reach the activity after a stop;
            // startKvm adds it back.
            mIpmiRfbProtocol.deleteObservers();
            if (mErrorHandler != null) {
                // Drops queued error messages so a stale CONNECT_FAIL cannot start another
                // reconnect after teardown.
                if (mErrorHandler.hasMessages(CONNECT_FAIL)) mErrorHandler.removeMessages(CONNECT_FAIL);
                if (mErrorHandler.hasMessages(NO_SIGNAL)) mErrorHandler.removeMessages(NO_SIGNAL);
            }
        }
    }

    public void mouseAction(IPMITypeMouseInfo mouseInfo) throws Exception {
        mIpmiRfbProtocol.mIpmiRfbMouse.mouseAction(mouseInfo);
    }

    public void keyAction(IPMITypeKeyInfo keyInfo) throws Exception {
        mIpmiRfbProtocol.mIpmiRfbKeyboard.keyboardAction(keyInfo);
    }

	public boolean isPause() {
		return mbPause;
	}

    /**
     * Sends the given level, with the mode fixed at 422, to the screen component; the accepted
     * range of levels is decided by screenSetInfo.
     */
    public void setImageQuality(int quality) throws Exception {
        IPMITypeScrInfo scrInfo = new IPMITypeScrInfo();
        scrInfo.level = quality;
        scrInfo.mode = 422;
        mIpmiRfbProtocol.mIpmiRfbScreen.screenSetInfo(scrInfo);
    }

    /**
     * Sets the port used by the next openKvm; the default is 5900.
     */
    public void setKvmPort(int port) {
	    mPort = port;
    }
    
    private int mPort = Integer.parseInt("5900");

    /**
     * Passed to the session controller factory in runPowerStatus, which builds the session used to
     * read chassis status.
     */
    IPMIChassisCommand mIpmiChassisCommand = new IPMIChassisCommand(null);

    /**
     * Runs on its own thread on each keep-alive tick: opens a session, reads chassis status, and
     * closes the session. A failure to get a session counts as no signal. Bit 0 of the first data
     * byte is power state, so 0 increments mNoSignal and 1 resets it, while a non-zero completion
     * code leaves it unchanged.
     */
    private void runPowerStatus() {
        new Thread() {
            @Override
            public void run() {
                ISessionController sessionController;
                try {
                    sessionController = SessionControllerFactory
                            .createSessionControllerWithAutomaticllyCheckPrivilegeEx(mConfig, mIpmiChassisCommand);
                } catch (Exception e) {
                    IPMILog.LogD(PREFIX, "no session");
                    mNoSignal++;
                    return;
                }
                IPMIMessage message = mIpmiChassisCommand.getChassisStatusCommand();
                sessionController.closeSession();

                if (message != null && message.completionCode == 0) {
                    int chassisStatus = (message.data[0] & 0x01);
                    IPMILog.LogD(PREFIX, "chassisStatus " + chassisStatus);
                    if (chassisStatus == 0) mNoSignal++;
                    else mNoSignal = 0;
                }
            }

            ;
        }.start();
    }

    /**
     * True while fewer than three no-signal readings have accumulated since the last power-on
     * reading.
     */
    public boolean getPowerStatus() {
        return mNoSignal < 3;
    }

    /**
     * True while fewer than three connection errors have been counted since the last successful
     * reconnect.
     */
    public boolean getKvmStatus() {
        return mError < 3;
    }

    /**
     * Filled by the CGI login thread and empty until then; a non-empty cgiCA switches openKvm to
     * handshake mode 2.
     */
    private String cgiUser = "";
    private String cgiPW = "";
    private String cgiCA = "";
    /**
     * Volatile because it is written by the CGI thread and the Handler and polled by openKvm's
     * thread.
     */
    private volatile boolean bCgiLogin = false;

	/**
	 * Returns at once. The worker logs in with the configured account and board GUID and stores
	 * the returned user name, password and CA. A null user posts CONNECT_FAIL, and an exception
	 * posts SWITCH_JAVA_PLUGIN_FAIL; either way the Handler then clears bCgiLogin.
	 */
	private void getAuthFromBMCByCgi() {
        new Thread() {
            public void run() {
                try {
					byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(mConfig.getIp(), mConfig.getPort());
                    KVMSessionConnection kvmLogin = new KVMSessionConnection(mConfig.getIp(), mConfig.getUserName(), mConfig.getPassword(), guid);
                    KVMUser user = KVMSessionConnection.getLoginUser(kvmLogin);

                    if (user == null) {
                        IPMILog.LogW(PREFIX, "connection fail");
                        if (!bKvmClose) mErrorHandler.sendEmptyMessage(CONNECT_FAIL);
                        return;
                    }
                    cgiUser = user.getUsername();
                    cgiPW = user.getPassword();
					cgiCA = user.getCA();
					// Cleared last, after the three fields, so openKvm sees all of the values once
					// its wait loop ends.
					bCgiLogin = false;
                } catch (Exception e) {
                    mErrorHandler.sendEmptyMessage(SWITCH_JAVA_PLUGIN_FAIL);
                }
            }
        }.start();

    }
}
