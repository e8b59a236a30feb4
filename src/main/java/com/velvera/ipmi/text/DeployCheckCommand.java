/*
 * Checks, for each present blade that reports an IP, whether the CMM login's user name and
 * password also log in to that blade. On the master CMM it queries the blade system, reads each IP
 * over an IPMB bridge, and opens and immediately closes a test session per blade, printing OK or
 * failed next to the IP. It reads no arguments and starts no tasks.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class DeployCheckCommand extends SuperBladeCommand {
    String isoFilename = "";
    
    public DeployCheckCommand() {
       super.setMasterCheckingRequired(true);
    }
    
    @Override
    public boolean preValidate() {
        // Always accepts, since no argument is read.
        return true;
    }
    

    @Override
    public void runCommand() throws Exception {
        // Same guards as deploy all: 0x96 for a non-master CMM, then 146 for a failed login.
        if (!isMaster) {
            printSlaveCMMUnavailableMessage();
            statusCode = 0x96;
            return;
        }
        MOut.getForCommand(this).println("Collecting information for all blades ...");
        
        BladeSystemEntity ent = new BladeSystemEntity(config);
        ent.setEnableAllQuery(false);
        ent.setIsQueryBladeEntity(true);
        ent.getData();
        
        if (!ent.isLoginSuccessful) {
            MOut.getForCommand(this).println("Login error!");
            statusCode = 146;
            return;
        }

        String userName = null;
        String password = null;
        String bladeIP = null;
        
        for (int i = 0; i < ent.getBlades().length; i++) {
            BladeEntity blade = ent.getBlades()[i];

            if (blade.getPresent() == 0) {
                continue;
            }
            
            bladeIP = null;            
            if (blade.isSimCardDetectPin()) {
                ipmiCMMOEMCommand.setEnabledNormalFunction(false);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                bladeIP = getSIMBLIP(i);
                ipmiCMMOEMCommand.setEnabledNormalFunction(true);
                
                // A blade with the detect pin but no IP gets a full line with NONE; one with an IP
                // is printed without a line end so the login result can follow.
                if (bladeIP == null) {
                    MOut.getForCommand(this).println("Blade " + (i + 1) + ", IP = NONE");                    
                }
                else {
                    MOut.getForCommand(this).print("Blade " + (i + 1) + ", IP =" + bladeIP);                    
                }

            }
            
            if (bladeIP != null) {
                userName = config.getUserName();
                password = config.getPassword();                
                IPMIInterfaceConfig curCfg = new IPMIInterfaceConfig();
                curCfg.setUserName(userName);
                curCfg.setPassword(password);                
                curCfg.setIp(bladeIP);
                
                // An IPMIException from checkLogin is not caught here, so it ends the whole loop
                // and the remaining blades are not checked.
                if (checkLogin(curCfg)) {
                    MOut.getForCommand(this).println(", Test login OK");
                }
                else {
                    MOut.getForCommand(this).println(", Test login failed");                        
                }
            }
        }
        
        ipmiCMMOEMCommand.setEnabledNormalFunction(true);        
    }    
    
    /**
     * Reads the blade IP through IPMB channel bladeIndex + 1 on the CMM interface; null when there
     * is no session controller or no IP.
     */
    public String getSIMBLIP(int bladeIndex) {
        IPMILanCommand ipmiLanCmd = new IPMILanCommand(null);        
        ipmiLanCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
                
        IPMB ipmbInterface = new IPMB(ipmiLanCmd.getIPMIInterface());
        ipmbInterface.setIpmbType(1);
        
        ipmiLanCmd.setIPMIInterface(ipmbInterface);
        ipmbInterface.setChannel((byte)(bladeIndex+1));
                
        if (sessionController != null) {
            String bladeIP = ipmiLanCmd.getIP();
            if (bladeIP != null) {
                return bladeIP;
            }
        }
        return null;
    }
    
    /**
     * Success needs both a session controller and an interface set on the messaging command. The
     * session is closed at once, so the check leaves no session open; the local sessionController
     * hides the inherited field.
     */
    public boolean checkLogin(IPMIInterfaceConfig config) throws IPMIException {
        IPMIMessagingCommand mtCmd = new IPMIMessagingCommand(null);
        ISessionController sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(config, mtCmd);
        boolean isLoginSuccessful = (sessionController != null) ? mtCmd.getIPMIInterface() != null : false;

        if (sessionController != null) {
            sessionController.closeSession();
        }
        
        return isLoginSuccessful;
    }    
    
}
