/*
 * Starts an ISO deploy task on every present blade that reports an IP. preValidate stores the ISO
 * path, and runCommand, on the master CMM only, queries the blade system, reads each blade's IP
 * through the CMM over IPMB, and registers one task per new IP with the shared DeployManager. Each
 * task runs on its own thread with the CMM login's user name and password, so the command returns
 * while deployment continues.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.text.deploy.DeployManager;
import com.velvera.ipmi.text.deploy.DeployTarget;

import java.io.File;

public class DeployAllCommand extends SuperBladeCommand {
    /**
     * Set by preValidate from parameters[0]; runCommand hands it to every task it starts.
     */
    String isoFilename = "";
    
    public DeployAllCommand() {
       super.setMasterCheckingRequired(true);
    }
    
    @Override
    public boolean preValidate() {
        if (parameters == null) {
            MOut.getForCommand(this).println("ISO filename needed");
            return false;
        }
        isoFilename = parameters[0];        
        File file = new File(isoFilename);
        if (!file.isFile()) {
            MOut.getForCommand(this).println("ISO filename is not exist");
            return false;
        }        
        return true;
    }
    

    @Override
    public void runCommand() throws Exception {
        // Master checking is enabled in the constructor; a non-master CMM gets status 0x96 and no
        // blade is queried.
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
        
        // A failed login ends the command with status 146 before any blade is visited.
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
            // Only blades with the SIM card detect pin set are asked for an IP; others produce no
            // output. Normal functions are switched off, with a 500 ms pause, just for the IP
            // query and switched back on right after it.
            if (blade.isSimCardDetectPin()) {
                ipmiCMMOEMCommand.setEnabledNormalFunction(false);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                bladeIP = getSIMBLIP(i);
                ipmiCMMOEMCommand.setEnabledNormalFunction(true);
                
                if (bladeIP != null) {
                    // Printed without a line end; the task outcome below completes the line.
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

                // Targets are keyed by IP, so a blade whose IP already has a task is reported and
                // skipped rather than started twice.
                if (!DeployManager.getInstance().getDeployTargets().containsKey(bladeIP)) {
                    try {
                        DeployTarget dt = DeployManager.getInstance().createDeployTarget(curCfg, "Blade " + (i+1) );
                        dt.getDeployTask().setIsoFilename(isoFilename);
                        new Thread(dt.deployTask).start();
                        MOut.getForCommand(this).println(", Task started.");
                    } catch(IPMIException e) {
                        MOut.getForCommand(this).println(", Unable to start Task (" + e.getMessage() + ")"); 
                    }
                }
                else {
                    MOut.getForCommand(this).println(", The deploy task of IP:" + bladeIP + " already running");                                        
                }
            }
        }
        
        // Enabled once more so the chassis command ends in the normal state whichever blades were
        // visited.
        ipmiCMMOEMCommand.setEnabledNormalFunction(true);
        if (DeployManager.getInstance().getDeployTargets().size() != 0) {
            MOut.getForCommand(this).println("Using \"deploy status\" command to check deploy status");        
        }
    }    
    
    /**
     * Reads a blade's IP by wrapping the CMM interface in an IPMB bridge of type 1 on channel
     * bladeIndex + 1, so blade index 0 uses channel 1. Returns null when there is no session
     * controller or the blade reports no IP.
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
    
}
