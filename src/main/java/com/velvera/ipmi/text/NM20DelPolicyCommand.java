/*
 * Deletes a Node Manager policy by reading it and then writing it back with an all-zero policy
 * configuration byte. Every other field of the setting is copied from the policy just read. A
 * missing argument prints usage with status 0, a non-numeric ID gives status 147, and a failed
 * read or write gives status 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINM20Command;

public class NM20DelPolicyCommand extends NM20AbstractCommand {

    @Override
    public void runNM20Command() throws Exception {

        // Fewer than two arguments is treated as a usage request, not an error, so the status is
        // 0.
        if (parameters == null || parameters.length < 2) {
            MOut.getForCommand(this).println("delPolicy <domain ID> <policy ID>");
            MOut.getForCommand(this).println("Domain ID:");
            MOut.getForCommand(this).println("0 \u00a1V Entire platform");
            MOut.getForCommand(this).println("1 \u00a1V CPU subsystem");
            MOut.getForCommand(this).println("2 \u00a1V Memory subsystem");
            MOut.getForCommand(this).println("4 \u00a1V High Power I/O subsystem");
            statusCode = 0;
            return;
        }
        byte domainID;
        byte policyID;
        try {
            // parseInt then cast keeps only the low byte, so "260" becomes 4 and "-1" becomes
            // 0xFF; no range check is made.
            domainID = (byte) Integer.parseInt(this.parameters[0]);
        } catch (NumberFormatException e) {
            MOut.getForCommand(this).print(e.getMessage());
            statusCode = 147;
            return;
        }
        try {
            policyID = (byte) Integer.parseInt(this.parameters[1]);
        } catch (NumberFormatException e) {
            MOut.getForCommand(this).print(e.getMessage());
            statusCode = 147;
            return;
        }

        IPMINM20Command.NodeManagerPolicy nmp;
        try {
            // The policy must be readable first, because its fields fill in the setting; if the
            // read fails, nothing is written.
            nmp = ipmiNM20Command.getNodeManagerPolicy(domainID, policyID);
        } catch (Exception e) {
            MOut.getForCommand(this).print(e.getMessage());
            statusCode = 148;
            return;
        }

        // re-apply the current policy with an empty config to delete it
        IPMINM20Command.NodeManagerPolicySetting setting = ipmiNM20Command.createNodeManagerPolicySetting();
        setting.domainID = domainID;
        setting.policyID = policyID;
        // Only policyConfig differs from the stored policy; the exception actions, limits and
        // reporting period are resent unchanged.
        setting.policyConfig = (byte) 0x00;
        setting.PolicyException = nmp.policyException;
        setting.powerLimit = nmp.powerLimit;
        setting.correctionTimeLimit = nmp.correctionTimeLimit;
        setting.policyTriggerLimit = nmp.policyTriggerLimit;
        setting.statisticsReportingPeriod = nmp.statisticsReportingPeriod;

        try {
            ipmiNM20Command.setNodeManagerPolicy(setting);
        } catch (Exception e) {
            MOut.getForCommand(this).print(e.getMessage());
            this.statusCode = 148;
            return;

        }
        MOut.getForCommand(this).println("Done");
        statusCode = 0;
    }

}
