/*
 * Asks IPMIVersion which protocol the host's config reaches and turns the returned code into a
 * Result. Codes 0, 1 and 2 each give success with a version label, and 121 gives failure with
 * "unknown".
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIVersion;

/**
 * check the available versions of IPMI version
 *
 */
public class CommandForCheckRMCPVersion extends Command {

    @Override
    public String toString() {
        return "Check IPMI Version";
    }

    @Override
    public Result execute(Host host) {
        int result = IPMIVersion.checkIPMIVersion(host.config);
        Result ret = new Result(this, host);
        // Any other code matches no case, so booleanResult and description keep whatever the
        // Result constructor gave them.
        switch (result) {
            case 121:
                ret.booleanResult = false;
                ret.description = "unknown";
                break;
            case 0:
                ret.booleanResult = true;
                ret.description = "1.5 RMCP";
                break;
            case 1:
                ret.booleanResult = true;
                ret.description = "2.0 RMCP";
                break;
            case 2:
                ret.booleanResult = true;
                ret.description = "2.0 RMCP+";
                break;
        }

        return ret;
    }
}
