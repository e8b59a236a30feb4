/*
 * Clears one of 16 alert slots. The user gives slot 1-16, and after device, license and lockdown
 * checks the device is sent the slot minus one with sub-command 0x01 and an empty payload.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMAlertDeleteCommand extends IPMIX10OEMWebSettingAbstractCommand {
    @Override
    public boolean preValidate() {
        // A null array or an argument count other than one is rejected. parseInt failures land in
        // the catch and print the same message.
        try {
            if (this.parameters==null
                    || this.parameters.length!=1
                    ||Integer.parseInt(this.parameters[0])<1
                    ||Integer.parseInt(this.parameters[0])>16
            ){
                MOut.getForCommand(this).println("Parameter error!");
                return false;
            }else {
                return true;
            }
        } catch (NumberFormatException e) {
            MOut.getForCommand(this).println("Parameter error!");
            return false;
        }
    }

    @Override
    public void runCommand() throws Exception {
        if (!this.isX10CFGSupported() || !isBeforeX12()){
            MOut.getForCommand(this).println("This device is not supported");
            statusCode=153;
            return;
        }

        // A license or lockdown refusal returns here without setting statusCode.
        if (this.checkIfSWProductKeyNotActivated()){
            return;
        }

        if (this.checkIfSystemLockdown()){
            return;
        }

        IPMIOEMWebSettingCommand command= new IPMIOEMWebSettingCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
        // User slot 16 becomes device index 15, and sub-command 0x01 carries no data.
        command.setAlert((byte) (Integer.parseInt(this.parameters[0])-1),(byte) 0x01,new byte[0]);
        MOut.getForCommand(this).println("Done");
        statusCode=0;
    }
}
