/*
 * Shows or sets the gateway IP of a blade's BMC through an IPMB pass-through from the CMM.
 * runCommand applies the same checks as the other blade BMC commands: master CMM, successful
 * login, blade present, BMC fitted. One argument is format-checked and written by
 * writeSIMBLGateway. With no argument, showSIMBLGateway prints the current gateway, but only when
 * the system reports IPMB support. Both helpers build a fresh IPMILanCommand over an IPMB wrapper
 * of the CMM interface, and turn normal function commands off on ipmiCMMOEMCommand for the bridged
 * call.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

//Usage: command blade <blade_index>  [gateway]
public class BladeBMCGatewaySettingCommand extends SuperBladeCommand{

    public BladeBMCGatewaySettingCommand(){
        super();
        //Need master for sending command
        super.setMasterCheckingRequired(true);
    }

    @Override
    public boolean preValidate() {

        int maxBladeSize = getBladeMaxSize();
        // A non-numeric index, or one above 127, makes Byte.parseByte throw instead of printing
        // the range message.
        byte bladeID = Byte.parseByte(preParameters.get(1));
        // blade index between 1 and the max blade size
        if( bladeID >= 1 && bladeID <= maxBladeSize){
            return true;
        }
        MOut.getForCommand(this).println("blade Index out of range");

        return false;
    }

    @Override
    public void runCommand() throws Exception {
        if(isMaster == false)
        {
            printSlaveCMMUnavailableMessage();
            statusCode = 150;
            return ;
        }

        BladeSystemEntity system = new BladeSystemEntity(config);

        system.setEnableAllQuery(false);
        system.setIsQueryBladeEntity(true);

        system.getData();
        if(system.isLoginSuccessful == false) {
            MOut.getForCommand(this).println("Login error!");
            statusCode = 146;
            return ;
        }

        byte bladeID = Byte.parseByte(preParameters.get(1));
        BladeEntity[] blades = system.getBlades();
        // The index is one-based, so blade 1 is blades[0].
        BladeEntity presentBlade = blades[bladeID-1];

        if(presentBlade.getPresent() == 0)
        {
            MOut.getForCommand(this).println("Blade "+ bladeID + " is not presented");
            statusCode = 151;
            return ;
        }

        if(presentBlade.isSimCardDetectPin() == true)
        {
            // Any argument count other than one, including two or more, takes the read path
            // instead of being rejected.
            if (parameters!=null && parameters.length == 1 ){
                String gatewayIP = parameters[0];

                // check IP format
                if(IPMILanCommand.isIPAddress(gatewayIP) == false)
                {
                    MOut.getForCommand(this).println("IP format error!");
                    statusCode = 147;
                    return;
                }

                if(writeSIMBLGateway(gatewayIP) == true)
                {
                    MOut.getForCommand(this).println("Done");
                    statusCode = 0;
                } else {
                    MOut.getForCommand(this).println("Failed");
                    statusCode = 149;
                }

            } else {
                // Without IPMB support the gateway cannot be read, so the status is 149 even
                // though a BMC is present.
                if(system.isIsSupportIPMB() == true)
                {
                    showSIMBLGateway();
                    statusCode = 0;
                }
                else{
                    MOut.getForCommand(this).println("BMC installed, but cannot get Gateway IP");
                    statusCode = 149;
                }

            }
        }
        else
        {
            MOut.getForCommand(this).println("BMC Not Installed");
            statusCode = 149;
            return;
        }
    }

    public void showSIMBLGateway() throws IPMIException {

        IPMILanCommand IPMILanCmd;
        // The command starts with no interface. It is attached first to the CMM interface, so the
        // IPMB wrapper can be built from it, and the wrapper then replaces it.
        IPMILanCmd = new IPMILanCommand(null);

        IPMILanCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        //Switch to pass through mode
        IPMB ipmb = new IPMB(IPMILanCmd.getIPMIInterface());

        ipmb.setIpmbType(1);

        IPMILanCmd.setIPMIInterface(ipmb);
        ipmb.setChannel(Byte.parseByte(preParameters.get(1))); //get blade id
        // With no session controller nothing is read or printed, yet runCommand still sets status
        // 0.
        if (sessionController != null) {

            // Normal function commands are off only around getGatewayIPEx and are switched back on
            // right after it returns.
            ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(false);
            String ip = IPMILanCmd.getGatewayIPEx();

            ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(true);

            if (ip != null) {
                MOut.getForCommand(this).println(ip);
            }else{
                // A null read is still reported as an installed BMC, in place of an address.
                MOut.getForCommand(this).println("BMC Installed");
            }
        }
    }

    /**
     * Returns the result of setGatewayIPEx. runCommand turns true into Done with status 0 and
     * false into Failed with status 149.
     */
    public boolean writeSIMBLGateway(String gatewayIP) throws IPMIException {

        IPMILanCommand IPMILanCmd;
        IPMILanCmd = new IPMILanCommand(null);

        //Switch to pass through mode
        IPMB ipmb = new IPMB(ipmiCMMOEMCommand.getIPMIInterface());

        ipmb.setIpmbType(1);

        IPMILanCmd.setIPMIInterface(ipmb);
        ipmb.setChannel(Byte.parseByte(preParameters.get(1))); //get blade id

        ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(false);
        // only set Gateway IP
        boolean ret = IPMILanCmd.setGatewayIPEx(gatewayIP);

        ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(true);

        return ret;
    }
}
