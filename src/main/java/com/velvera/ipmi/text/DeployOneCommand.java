/*
 * Starts one ISO deploy task against the host this command is connected to. It checks the GUID
 * read from that IP against four recognised kinds, refuses an IP that already has a task in
 * DeployManager, then registers a target named Server with the ISO path from preValidate and runs
 * its task on a new thread.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.deploy.DeployManager;
import com.velvera.ipmi.text.deploy.DeployTarget;

import java.io.File;

public class DeployOneCommand extends SuperBladeCommand {
    String isoFilename = "";
    
    public DeployOneCommand() {
       super.setMasterCheckingRequired(true);
    }    
    
    @Override
    public boolean preValidate() {
        // Only a null parameter array is refused here; the first parameter must then name an
        // existing regular file.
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
        byte[] targetGuid = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
        // A GUID matching none of the four checks prints the slave CMM message and returns without
        // starting anything.
        if (!IPMIMessagingCommand.isAMIGUID(targetGuid) && !IPMIMessagingCommand.isAMISIMBLGUID(targetGuid) && !IPMIMessagingCommand.isPepperconGUID(targetGuid) && !IPMIMessagingCommand.isSIMBL(targetGuid)) {            
            printSlaveCMMUnavailableMessage();            
            return;
        }
        
        // Refuse a target that already has a deploy task
        if (DeployManager.getInstance().getDeployTargets().containsKey(config.getIp())) {
            MOut.getForCommand(this).println("The deploy task of IP:" + config.getIp() + " is already running");
            MOut.getForCommand(this).println("Try \"deploy status\" command to check status");
            MOut.getForCommand(this).println("Try \"deply clear\" command to clear task");            
            return;            
        }
        
        // Uses this command's own config, so the task logs in with the same IP, user name and
        // password as the current connection.
        DeployTarget dt = DeployManager.getInstance().createDeployTarget(config, "Server");
        dt.getDeployTask().setIsoFilename(isoFilename);
        // The thread is not joined; the command returns at once, and the task is followed and
        // removed later through the deploy status and clear commands.
        new Thread(dt.deployTask).start();
        MOut.getForCommand(this).println("Task started. Using \"deploy status\" command to check deploy status");        
        MOut.getForCommand(this).println("Please execute \"deploy clear\" after task finished");        
    }  
    
}
