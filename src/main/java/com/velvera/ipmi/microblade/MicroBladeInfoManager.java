package com.velvera.ipmi.microblade;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.SessionControllerFactory;

/**
 * Shared holder of the blade remote information of one MicroCMM: where each node's BMC is and how
 * to log in to it. Callers set the CMM address and credentials, then getData reads all 28 blade
 * slots over one session.
 */
public class MicroBladeInfoManager {

    public static final int BLADE_COUNT = 28;

    private static MicroBladeInfoManager instance;

    public BladeRemoteInfo[] bladeRemoteInfos = new BladeRemoteInfo[0];

    private String ip;
    private String username;
    private String password;

    public static synchronized MicroBladeInfoManager getInstance() {
        if (instance == null) {
            instance = new MicroBladeInfoManager();
        }
        return instance;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Logs in to the CMM and reads every blade slot. When login or a read fails, the slots read
     * before stay as they were and the failure goes to the MessageCenter.
     */
    public void getData() {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(ip);
        config.setUserName(username);
        config.setPassword(password);

        IPMIMicroBladeOEMCommand command = new IPMIMicroBladeOEMCommand(null);
        ISessionController sessionController = SessionControllerFactory.createSessionController(config, command);
        if (sessionController == null) {
            return;
        }
        try {
            bladeRemoteInfos = command.getAllBladeRemoteInfo(BLADE_COUNT);
            for (int i = 0; i < bladeRemoteInfos.length; i++) {
                bladeRemoteInfos[i].setIndex(i + 1);
            }
        } catch (IPMIException e) {
            MessageCenter.getInstance().put(e.getMessage());
        } finally {
            sessionController.closeSession();
        }
    }

    /**
     * bladeIndex is 0-based, 0..27 for A1..B14.
     */
    public BladeRemoteInfo getBladeRemoteInfo(int bladeIndex) {
        return bladeRemoteInfos[bladeIndex];
    }
}
