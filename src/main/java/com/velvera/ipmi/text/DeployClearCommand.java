/*
 * Clears every deploy task held by the shared DeployManager, or reports that none exist.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.text.deploy.DeployManager;

public class DeployClearCommand extends SuperBladeCommand {
    public DeployClearCommand() {}
        
    @Override
    public void runCommand() throws Exception {        
        // An empty registry returns before clear is called, so clear only runs when at least one
        // target is registered.
        if (DeployManager.getInstance().getDeployTargets().size() == 0) {
            MOut.getForCommand(this).println("No Task running");
            return;
        }
        // A failure inside clear is printed and rethrown, so "Done" is not reported.
        try {
            DeployManager.getInstance().clear();            
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        MOut.getForCommand(this).println("Done");
    }

}
