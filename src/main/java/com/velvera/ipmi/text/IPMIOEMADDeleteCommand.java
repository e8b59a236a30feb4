/*
 * Clears one of five Active Directory role groups on the BMC with a single OEM web-setting write.
 * preValidate must run first to parse the one-based group id from the only argument. runCommand
 * then runs the device, generation, product-key and lockdown checks and sends sub-command 0x06
 * with the zero-based index.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.nio.ByteBuffer;

public class IPMIOEMADDeleteCommand extends IPMIX10OEMWebSettingAbstractCommand {
    private byte groupID;

    @Override
    public boolean preValidate() {
        // Exactly one argument is allowed; a null array or any other count prints the short usage.
        if (parameters == null || parameters.length != 1) {
            MOut.G(this).println("delete <group id>");
            return false;
        } else {
            try {
                // Input outside the byte range, such as "200", throws NumberFormatException and
                // reports "should be number".
                groupID = Byte.parseByte(parameters[0]);
                if (groupID < 1 || groupID > 5) {
                    MOut.G(this).println(
                            "group id should be 1-5");
                    MOut.G(this).println("delete <group id>");
                    return false;
                }
            } catch (NumberFormatException e) {
                MOut.G(this).println(
                        "group id should be number");
                MOut.G(this).println("delete <group id>");
                return false;
            }
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if(!isX10CFGSupported()){
            MOut.G(this).println(
                    "This device is not supported");
            statusCode = 153;
            return;
        }

        if(!isBeforeX12()){
            MOut.G(this).println("AD command is not supported on this device, you may try redfish accountService ad command instead.");
            statusCode = 153;
            return;
        }

        if(checkIfSWProductKeyNotActivated()){
            return;
        }

        if(checkIfSystemLockdown()){
            return;
        }

        IPMIOEMWebSettingCommand OEMWebSettingCommand = new IPMIOEMWebSettingCommand(
                null);
        OEMWebSettingCommand.setIPMIInterface(ipmiCMMOEMCommand
                .getIPMIInterface());

        ByteBuffer bf = ByteBuffer.allocate(1);
        // Uses the same zero-based shift as the add command, so id 5 becomes 4. That single byte
        // is the whole payload.
        groupID = (byte) (groupID - 1);
        bf.put(groupID);
        byte command = 0x06;
        if (!OEMWebSettingCommand.setActiveDirectory(command, bf.array())) {
            MOut.G(this)
                    .println("Delete group failed");
            statusCode = 149;
            return;
        }

        MOut.G(this).println("Done");
        statusCode = 0;
    }
}
