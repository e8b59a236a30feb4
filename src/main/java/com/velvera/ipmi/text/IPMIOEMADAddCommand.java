/*
 * Writes one of five Active Directory role groups on the BMC through three OEM web-setting writes.
 * preValidate must run first: it parses the four arguments into the fields and rejects bad input,
 * printing the usage text. runCommand then runs the device, generation, product-key and lockdown
 * checks. It sends privilege, name and domain as separate setActiveDirectory calls, each keyed by
 * the zero-based group index. A failure stops the sequence, and earlier writes already sent stay
 * on the device.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.nio.ByteBuffer;

public class IPMIOEMADAddCommand extends IPMIX10OEMWebSettingAbstractCommand {
    /**
     * One-based group number 1-5 after preValidate. runCommand turns it into the zero-based index
     * in place, so a second runCommand without a new preValidate would shift it again.
     */
    private byte groupID;
    private String groupName;
    private String groupDomain;
    private byte privilege;

    @Override
    public boolean preValidate() {
        // Exactly four arguments are required: id, name, domain and privilege. A null array or any
        // other count prints the usage and fails.
        if (parameters == null || parameters.length != 4) {
            MOut.G(this).println("Usage: ipmi oem x10cfg ad add <id> <group name> <group domain> <network privilege> \n\nFor network privilege level:\nAdministrator level : 4\nOperator level      : 3\nUser level          : 2\nNo access           : 15");
            return false;
        } else {
            try {
                // Byte.parseByte throws NumberFormatException for non-digits and also for numbers
                // outside -128..127, such as "300". Both reach the "should be number" message, not
                // the range check.
                groupID = Byte.parseByte(parameters[0]);
                if (groupID < 1 || groupID > 5) {
                    MOut.G(this).println(
                            "group id should be 1-5");
                    MOut.G(this).println("Usage: ipmi oem x10cfg ad add <id> <group name> <group domain> <network privilege> \n\nFor network privilege level:\nAdministrator level : 4\nOperator level      : 3\nUser level          : 2\nNo access           : 15");
                    return false;
                }
            } catch (NumberFormatException e) {
                MOut.G(this).println(
                        "group id should be number");
                MOut.G(this).println("Usage: ipmi oem x10cfg ad add <id> <group name> <group domain> <network privilege> \n\nFor network privilege level:\nAdministrator level : 4\nOperator level      : 3\nUser level          : 2\nNo access           : 15");
                return false;
            }
            groupName = parameters[1];
            // Length counts Java chars, not encoded bytes: 63 chars pass and 64 fail.
            if (groupName.length() > 63) {
                MOut.G(this).println(
                        "group name should less then 63 characters");
                MOut.G(this).println("Usage: ipmi oem x10cfg ad add <id> <group name> <group domain> <network privilege> \n\nFor network privilege level:\nAdministrator level : 4\nOperator level      : 3\nUser level          : 2\nNo access           : 15");
                return false;
            }
            groupDomain = parameters[2];
            if (groupDomain.length() > 63) {
                MOut.G(this).println(
                        "group domain should less then 63 characters");
                MOut.G(this).println("Usage: ipmi oem x10cfg ad add <id> <group name> <group domain> <network privilege> \n\nFor network privilege level:\nAdministrator level : 4\nOperator level      : 3\nUser level          : 2\nNo access           : 15");
                return false;
            }
            try {
                privilege = Byte.parseByte(parameters[3]);
                // Only 2, 3, 4 and 15 pass. Code 1, which the list command labels Callback, and
                // codes 5-14 fail.
                if ((privilege > 1 && privilege < 5) || privilege == 15) {
                } else {
                    MOut.G(this).println(
                            "Network Privilege level error");
                    MOut.G(this).println("Administrator level : 4");
                    MOut.G(this).println("operator level      : 3");
                    MOut.G(this).println("user level          : 2");
                    MOut.G(this).println("No access           : 15");
                    return false;
                }
            } catch (NumberFormatException e) {
                MOut.G(this).println(
                        "network privilege should be number");
                MOut.G(this).println("Usage: ipmi oem x10cfg ad add <id> <group name> <group domain> <network privilege> \n\nFor network privilege level:\nAdministrator level : 4\nOperator level      : 3\nUser level          : 2\nNo access           : 15");
                return false;
            }
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        // The first failing check sets statusCode and returns before any write reaches the device.
        if(!isX10CFGSupported()){
            MOut.G(this).println(
                    "This device is not supported ");
            statusCode = 153;
            return;
        }

        if(!isBeforeX12()){
            MOut.G(this).println("AD command is not supported on this device, you may try redfish accountService ad command instead.");
            statusCode = 153;
            return;
        }

        if(checkIfSWProductKeyNotActivated()){
            statusCode = 149;
            return;
        }

        if(checkIfSystemLockdown()){
            statusCode = 149;
            return;
        }

        // The fresh web-setting command takes this command's IPMI interface, so all three writes
        // use that same interface.
        IPMIOEMWebSettingCommand OEMWebSettingCommand =
                new IPMIOEMWebSettingCommand(null);
        OEMWebSettingCommand.setIPMIInterface(ipmiCMMOEMCommand
                .getIPMIInterface());
        byte command;
        ByteBuffer bf;

        // The payload for sub-command 0x03 is [index, privilege]; group 3 as Administrator gives
        // {2, 4}.
        bf = ByteBuffer.allocate(2);
        // Shifts to the zero-based index; id 3 becomes 2. The list command reads indexes 0-4 and
        // prints them as 1-5.
        groupID = (byte) (groupID - 1);
        bf.put(groupID);
        bf.put(privilege);
        command = 0x03;
        if (!OEMWebSettingCommand.setActiveDirectory(command, bf.array())) {
            MOut.G(this)
                    .println("Set network privilege failed");
            statusCode = 149;
            return;
        }

        // size by encoded bytes: id + name + terminator
        byte[] groupNameBytes = groupName.getBytes();
        // getBytes uses the platform default charset. Name "ops" for group 3 gives
        // {2,'o','p','s',0}.
        bf = ByteBuffer.allocate(groupNameBytes.length + 2);
        bf.put(groupID);
        bf.put(groupNameBytes);
        byte end = 0;
        bf.put(end);
        command = 0x04;
        if (!OEMWebSettingCommand.setActiveDirectory(command, bf.array())) {
            MOut.G(this)
                    .println("Set group name failed");
            statusCode = 149;
            return;
        }

        // The domain uses the same index, text and zero-terminator layout as the name, sent under
        // sub-command 0x05.
        byte[] groupDomainBytes = groupDomain.getBytes();
        bf = ByteBuffer.allocate(groupDomainBytes.length + 2);
        bf.put(groupID);
        bf.put(groupDomainBytes);
        bf.put(end);
        command = 0x05;
        if (!OEMWebSettingCommand.setActiveDirectory(command, bf.array())) {
            MOut.G(this).println(
                    "Set group domain failed");
            statusCode = 149;
            return;
        }

        MOut.G(this).println("Done");
        statusCode = 0;
    }
}
