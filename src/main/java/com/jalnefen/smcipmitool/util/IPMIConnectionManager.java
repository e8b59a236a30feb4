/*
 * Process-wide single instance that holds IPMI sessions for one group of BMCs. setupConnections
 * resolves each unit's credentials, queues one session-creation task per unit, blocks until all
 * finish, then starts a keep-alive loop on its own handler thread. putIP, putInterface and
 * putConnection fill the IP list and maps that setupConnections creates, and the getters read
 * them. clearConnections queues a destroy task for each recorded IP, waits, then drops the list
 * and maps and stops the thread. Login status, count and the interrupt flag are plain fields that
 * callers set and read.
 */
package com.jalnefen.smcipmitool.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import com.jalnefen.smcipmitool.task.IPMICreateSessionsTask;
import com.jalnefen.smcipmitool.task.IPMIDestroySessionsTask;
import com.jalnefen.smcipmitool.task.IPMIPokeTask;
import com.jalnefen.smcipmitool.task.IPMITaskManager;
import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.ISessionController;

import java.util.ArrayList;
import java.util.HashMap;

public class IPMIConnectionManager {

    private static final String PREFIX = "[IPMIConnectionManager]";

    /**
     * Volatile because the poke loop reads it on the handler thread; stays false until every
     * create task has finished and goes false again in clearConnections.
     */
    public volatile boolean bAlive = false;

    /**
     * The maps and the IP list are keyed by IP and are null before setupConnections and after
     * clearConnections.
     */
    private HashMap<String, IPMIInterface> mHashMap;
    private HashMap<String, ISessionController> mHashMapConnection;
    private ArrayList<String> mIPs;
    private Context mContext;
    private HandlerThread mThread;
    private Handler mThreadHandler;
    private boolean isInterruped = false;
    private int mCount = 0;
    private String mStrLogin = "";
    private boolean mbLogin = false;
    private final static IPMIConnectionManager mIpmiConnectManager;
    /**
     * Guards setupConnections only; the put methods lock on the instance itself, which is a
     * different monitor.
     */
    private final Object mSync = new Object();
    public String userName = "";
    public String password = "";
    /**
     * Stays -1 until a setup with at least one unit completes.
     */
    private int privilege = -1;
    private IPMIConnectionManager() {

    }
    /**
     * Returns at once unless at least one IP is recorded when it starts; otherwise it waits 30
     * seconds and then, every 30 seconds while bAlive holds, constructs an IPMIPokeTask for each
     * recorded IP. It stops when the list becomes null or the loop's sleep is interrupted.
     */
    private final Runnable runPoke = new Runnable() {
        @Override
        public void run() {
            if(mIPs != null && mIPs.size() > 0) {
                try {
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                while(bAlive) {
                    IPMILog.LogD(PREFIX, "[poke]");
                    try {
                        if(mIPs == null) {
                            break;
                        }
                        for (String ip : mIPs) {
                            IPMIPokeTask task = new IPMIPokeTask(mContext, ip);

                        }
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                }
            }
        }
    };

    public static IPMIConnectionManager getInstance() {
        return mIpmiConnectManager;
    }

    /**
     * Holds mSync for the whole call and sleeps in 500 ms steps until all create tasks finish, so
     * the calling thread blocks; each call starts from fresh maps, an empty IP list and reset
     * flags.
     */
    public void setupConnections(Context context, IPMITypeGroup group,ArrayList<IPMITypeBmcUnit> listBmcs) {
        synchronized (mSync) {
            mIPs = new ArrayList<>();
            mHashMap = new HashMap<>();
            mHashMapConnection = new HashMap<>();
            mContext = context;
            isInterruped = false;
            mbLogin = false;
            mStrLogin = "";

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            String sUserName = preference.getString("UserPref", "");
            String sPassword = preference.getString("PWPref", "");

            IPMITaskManager taskManager = new IPMITaskManager();
            mThread = new HandlerThread("ConnectionManager");
            mThread.start();

            mThreadHandler = new Handler(mThread.getLooper());

            IPMICreateSessionsTask task = null;
            for(IPMITypeBmcUnit item : listBmcs) {
                IPMIInterfaceConfig config = new IPMIInterfaceConfig();

                String username;
                String password;
                //decode
                if(item.getUser() != null && !item.getUser().isEmpty()) {
                    username = item.getUser();
					username = config.decode(item.getIP().trim(),username);
                }
                else {
                    if (group != null && group.getUser() != null && !group.getUser().isEmpty()) {
						username = config.decode("KEY_PLACEHOLDER_",group.getUser());
                    }
                    else {
						username = config.decode("KEY_PLACEHOLDER_",sUserName);
                    }
                }
                if (item.getPW() != null && !item.getPW().isEmpty()) {
                    password = item.getPW();
					password = config.decode(item.getIP().trim(),password);
                }
                else {
                    if (group != null && group.getPW() != null && !group.getPW().isEmpty()) {
						password = config.decode("KEY_PLACEHOLDER_",group.getPW());
                    }
                    else {
						password = config.decode("KEY_PLACEHOLDER_",sPassword);
                    }
                }
                config.setIp(item.getIP());
                // A port that is not a decimal number throws NumberFormatException out of this
                // method.
                config.setPort(Integer.parseInt(item.getPort()));
                config.setTimeout(15);
                config.setRetry(2);
                config.setUserName(username);
                config.setPassword(password);
                config.setSmcRAKP(item.isRAKP());

                task = new IPMICreateSessionsTask(context, config);
                taskManager.addTask(task);
            }

            // If this wait is interrupted, the manager is marked interrupted and torn down with
            // clearConnections.
            while (!taskManager.isFinish()) {
                bAlive = false;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isInterruped = true;
                    clearConnections();
                    return;
                }
            }

            bAlive = true;
            // Credentials and privilege are copied from the last unit's task only, so with several
            // units they reflect the last entry in listBmcs, and stay unchanged when the list is
            // empty.
            if(task != null) {
                userName = task.getConfig().getUserName();
                password = task.getConfig().getPassword();
                privilege = task.getConfig().getPrivilege();
            }

            //watchDog
            if(mThreadHandler != null) {
                mThreadHandler.post(runPoke);
            }
        }
    }

    /**
     * Not guarded by mSync; it waits in 1 second steps for the destroy tasks, and an interrupt
     * just ends the wait before teardown.
     */
    public void clearConnections() {
        IPMITaskManager taskManager = new IPMITaskManager();

        if(mIPs != null) {
            for (String s : mIPs) {
                IPMIDestroySessionsTask task = new IPMIDestroySessionsTask(mContext, s);
                taskManager.addTask(task);
            }
        }

        while (!taskManager.isFinish()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        // Cleared first so the poke loop ends at its next check.
        bAlive = false;
        if(mIPs != null) {
            mIPs.clear();
            mIPs = null;
        }

        if(mHashMap != null) {
            mHashMap.clear();
            mHashMap = null;
        }

        if(mHashMapConnection != null) {
            mHashMapConnection.clear();
            mHashMapConnection = null;
        }

        if(mThread != null) {
            mThread.quit();
            mThread = null;
        }

        if(mThreadHandler != null) {
            mThreadHandler.removeCallbacks(runPoke);
            mThreadHandler = null;
        }
        mbLogin = false;
    }

    /**
     * Throws NullPointerException when called before setupConnections or after clearConnections,
     * since the map is null then.
     */
    synchronized public void putInterface(String ip, IPMIInterface obj) {
        mHashMap.put(ip, obj);
    }

    synchronized public void putConnection(String ip, ISessionController obj) {
        mHashMapConnection.put(ip, obj);
    }

    synchronized public void putIP(String ip) {
        mIPs.add(ip);
    }

    /**
     * Returns null both for an unknown IP and when no connection set is active.
     */
    public IPMIInterface getInterface(String ip) {
        IPMIInterface ret = null;
        if(mHashMap != null) {
            ret = mHashMap.get(ip);
        }

        return ret;
    }

    public ISessionController getConnection(String ip) {
        ISessionController ret = null;
        if(mHashMapConnection != null) {
            ret = mHashMapConnection.get(ip);
        }

        return ret;
    }

    /**
     * Only sets a flag that callers poll; setupConnections resets it to false.
     */
    public void interrupt() {
        isInterruped = true;
    }

    public boolean isInterrupted() {
        return isInterruped;
    }

    public void setCount(int cu) {
        mCount = cu;
    }

    public int getCount() {
        return mCount;
    }

    public void setLoginStatus(boolean status) {
        mbLogin = status;
    }

    public boolean isLogin() {
        return mbLogin;
    }

    public void setLoginStatusString(String str) {
        mStrLogin = str;
    }

    public String getLoginStatusString() {
        return mStrLogin;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public int getPrivilege() {
        return privilege;
    }

    static {
        // Created during class initialization, so getInstance never returns null.
        mIpmiConnectManager = new IPMIConnectionManager();
    }
}
