/*
 * Reads or sets the port of the service chosen at construction. preValidate parses a single
 * argument into a port from 1 to 65535 and rejects two or more arguments. runCommand prints the
 * current port when there is no argument; otherwise, after the lockdown check, it writes the
 * parsed port.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMPortServiceCommand;

public class IPMIOEMSetPortServiceCommand extends SuperBladeCommand {

    public byte service;
    public int port;

    public IPMIOEMSetPortServiceCommand(int service){
        // The service number is narrowed to a byte, so 200 is stored as -56 with the same low
        // eight bits.
        this.service = (byte)service;
    }

    @Override
    public boolean preValidate() {

        if (parameters != null && parameters.length == 1) {
            try {
                port = Integer.parseInt(parameters[0]);

                if (port < 1 || port > 65535) {
                    MOut.getForCommand(this).println("port out of range");
                    return false;
                }

            } catch (NumberFormatException e) {
                MOut.getForCommand(this).println("port should be a number");
                return false;
            }

        } else if (parameters != null && parameters.length > 1) {
            MOut.getForCommand(this).println("Invalid parameter");
            return false;
        }

        return true;

    }

    @Override
    public void runCommand() throws Exception {
        IPMIOEMPortServiceCommand command = new IPMIOEMPortServiceCommand(null);
        command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        if (parameters == null) {
            int current = command.getPort(service);
            MOut.getForCommand(this).println("current port: " + current);
            statusCode = 0;
        } else if (parameters.length == 1) {
            if (checkIfSystemLockdown())
                return;

            // When setPort returns false, nothing is printed and statusCode is left as it was.
            boolean result = command.setPort(service, port);
            if (result) {
                MOut.getForCommand(this).println("Set port service done");
                statusCode = 0;

            }
        }

    }
}
