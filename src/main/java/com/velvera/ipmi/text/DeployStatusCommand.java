/*
 * Prints the status listing that DeployManager builds, or "No Task running" when it holds no
 * deploy targets.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.text.deploy.DeployManager;

public class DeployStatusCommand extends SuperBladeCommand {
    public DeployStatusCommand() {}

    @Override
    public void runCommand() throws Exception {
        // With an empty target list the command stops here and never asks for a status listing.
        if (DeployManager.getInstance().getDeployTargets().size() == 0) {
            MOut.getForCommand(this).println("No Task running");
            return;
        }
        MOut.getForCommand(this).println(DeployManager.getInstance().listStatus());
    }
}
