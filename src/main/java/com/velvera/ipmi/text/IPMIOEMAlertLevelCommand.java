/*
 * Reads or sets the minimum severity for one of 16 alert slots. The user's choice 1-5 maps to the
 * device codes 0x00, 0x02, 0x08, 0x10 and 0x20, which are written with sub-command 0x02. A read
 * takes byte 0 of the sub-command 0x00 reply, maps it back to text with levelString, then prints
 * the menu. Lockdown is checked only before a write.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMAlertLevelCommand extends IPMIX10OEMWebSettingAbstractCommand {
    @Override
    public boolean preValidate() {
        // The slot must be 1-16 and, when given, the level 1-5. A non-numeric argument or a null
        // array ends in the catch.
        try{
            if (this.parameters.length == 1){
                if (Integer.parseInt(this.parameters[0])<1 || Integer.parseInt(this.parameters[0])>16){
                    MOut.getForCommand(this).println("Out of range! (1 - 16)");
                    return false;
                }
            }else if (this.parameters.length == 2){
                if (Integer.parseInt(this.parameters[0])<1 || Integer.parseInt(this.parameters[0])>16){
                    MOut.getForCommand(this).println("Out of range! (1 - 16)");
                    return false;
                }
                // An out-of-range level also prints the menu, so the user sees the valid numbers.
                if (Integer.parseInt(this.parameters[1])<1 || Integer.parseInt(this.parameters[1])>5){
                    MOut.getForCommand(this).println("Parameter error!");
                    this.printLevel();
                    return false;
                }
            }else {
                MOut.getForCommand(this).println("Parameter error!");
                return false;
            }
        }catch (Exception e){
            MOut.getForCommand(this).println("Parameter error!");
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if (!this.isX10CFGSupported() || !isBeforeX12()){
            MOut.getForCommand(this).println("This device is not supported");
            statusCode=153;
            return;
        }



        if (this.checkIfSWProductKeyNotActivated()){
            return;
        }

        IPMIOEMWebSettingCommand kvmaCommand= new IPMIOEMWebSettingCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
        if (this.parameters.length==1){
            // Byte 0 of the reply is the level code; for example, 0x08 prints "Warning and Above".
            byte level=kvmaCommand.getAlert((byte) (Integer.parseInt(this.parameters[0])-1),(byte) 0x00)[0];
            MOut.getForCommand(this).println(this.levelString(level));
            this.printLevel();
        }else{
            if (this.checkIfSystemLockdown()){
                return;
            }
            byte[] bytes=new byte[1];
            // preValidate limits the choice to 1-5, so each accepted value reaches a case: choice
            // 3 sends 0x08 and choice 1 sends 0x00.
            switch (Integer.parseInt(this.parameters[1])) {
                case 1:
                    bytes[0] = 0x00;
                    break;
                case 2:
                    bytes[0] = 0x02;
                    break;
                case 3:
                    bytes[0] = 0x08;
                    break;
                case 4:
                    bytes[0] = 0x10;
                    break;
                case 5:
                    bytes[0] = 0x20;
                    break;
                default:
                    break;
            }

            kvmaCommand.setAlert((byte) (Integer.parseInt(this.parameters[0])-1),(byte) 0x02,bytes);
            MOut.getForCommand(this).println("Done");
        }
        statusCode=0;
    }

    /**
     * The menu numbers are the user-facing choices, not the codes sent to the device.
     */
    private void printLevel() {
        MOut.getForCommand(this).println("\nFor Alert Level:");
        MOut.getForCommand(this).println("Disable All              : 1");
        MOut.getForCommand(this).println("Information and Above    : 2");
        MOut.getForCommand(this).println("Warning and Above        : 3");
        MOut.getForCommand(this).println("Critical And Above       : 4");
        MOut.getForCommand(this).println("Non-recoverable and Above: 5");
    }


    /**
     * Inverse of the mapping in runCommand: any other code, such as 0x04, yields N/A.
     */
    private String levelString(byte level) {
        switch (level){
            case 0x00:
                return "Disable All";

            case 0x02:
                return "Information and Above";

            case 0x08:
                return "Warning and Above";

            case 0x10:
                return "Critical and Above";

            case 0x20:
                return "Non-recoverable and Above";

            default:
                break;
        }
        return "N/A";
    }
}
