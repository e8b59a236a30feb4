/*
 * Command bound to one fixed attribute key. Without parameters it prints that attribute's value,
 * and with parameters it sets the attribute to the first one. The helper is built from the config
 * on the first run and reused afterwards. A null read or a failed write prints "Failed" with
 * status 149.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishCommand;

public class BIOSConfigurationGeneralCommand extends RedfishCommand {
    private BIOSConfigurationHelper helper = null;
    private String defulatKey = null;

    public BIOSConfigurationGeneralCommand(String defulatKey) {
        super();
        this.defulatKey = defulatKey;
    }

    @Override
    public void runCommand() throws Exception {
        if (helper == null)
            helper = new BIOSConfigurationHelper(super.getConfig());
        if (parameters == null) {
            String value = helper.getAttribute(defulatKey);
            if (value != null) {
                MOut.getForCommand(this).println(value);
                statusCode = 0;
            }
            else {
                MOut.getForCommand(this).println("Failed");
                statusCode = 149;
            }
        }else {
            if( helper.setAttribute(defulatKey, parameters[0]) )
                statusCode = 0;
            else {
                MOut.getForCommand(this).println("Failed");
                statusCode = 149;
            }
        }
    }
}
