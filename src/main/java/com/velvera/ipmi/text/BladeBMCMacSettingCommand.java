/*
 * Shows or changes the MAC address of a blade's BMC through an IPMB bridge from the master CMM.
 * runCommand requires master status, a successful login, a present blade and a fitted BMC. It then
 * either validates and writes one MAC argument with writeSIMBLMac, or, with no argument and IPMB
 * support, prints the current MAC with showSIMBLMac. Each helper builds its own IPMILanCommand on
 * an IPMB wrapper of the CMM interface, set to the blade's channel. It turns normal function
 * commands off on ipmiCMMOEMCommand only for the bridged call and back on in a finally block.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

//Usage: command blade <blade_index>  [mac]
public class BladeBMCMacSettingCommand extends SuperBladeCommand{

    public BladeBMCMacSettingCommand(){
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
        // Blade indexes are one-based, so blade 1 is blades[0].
        BladeEntity presentBlade = blades[bladeID-1];

        if(presentBlade.getPresent() == 0)
        {
            MOut.getForCommand(this).println("Blade "+ bladeID + " is not presented");
            statusCode = 151;
            return ;
        }

        if(presentBlade.isSimCardDetectPin() == true)
        {
            // Any argument count other than one takes the read path, so extra arguments are
            // neither written nor reported as an error.
            if (parameters!=null && parameters.length == 1 ){
                String newMac = parameters[0];

                // check MAC format
                if(IPMILanCommand.isMacAddress(newMac) == false)
                {
                    MOut.getForCommand(this).println("MAC format error!");
                    statusCode = 147;
                    return;
                }

                if(writeSIMBLMac(newMac) == true)
                {
                    MOut.getForCommand(this).println("Done");
                    // The command returns right after this message and does not wait for the BMC
                    // to come back.
                    MOut.getForCommand(this).println("Please wait a monent while BMC is restarting");
                    statusCode = 0;
                } else {
                    MOut.getForCommand(this).println("Failed");
                    statusCode = 149;
                }

            } else {
                // Without IPMB support the MAC cannot be read, giving status 149 even though a BMC
                // is present.
                if(system.isIsSupportIPMB() == true)
                {
                    showSIMBLMac();
                    statusCode = 0;
                }
                else{
                    MOut.getForCommand(this).println("BMC installed, but cannot get MAC address");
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

    public void showSIMBLMac() throws IPMIException {

        IPMILanCommand IPMILanCmd;
        IPMILanCmd = new IPMILanCommand(null);

        // The CMM interface is attached first so the IPMB wrapper can be built from it; the
        // wrapper then takes its place.
        IPMILanCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        //Switch to pass through mode
        IPMB ipmb = new IPMB(IPMILanCmd.getIPMIInterface());

        ipmb.setIpmbType(1);

        IPMILanCmd.setIPMIInterface(ipmb);
        ipmb.setChannel(Byte.parseByte(preParameters.get(1))); //get blade id
        // When sessionController is null nothing is read or printed, and runCommand still sets
        // status 0.
        if (sessionController != null) {

            ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(false);
            String mac;
            // The finally block restores normal function commands even if getMACEx throws.
            try {
                mac = IPMILanCmd.getMACEx();
            } finally {
                ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(true);
            }

            if (mac != null) {
                MOut.getForCommand(this).println(mac);
            }else{
                // A null MAC is reported only as the presence of a BMC.
                MOut.getForCommand(this).println("BMC Installed");
            }
        }
    }

    /**
     * Returns the result of setMACEx, which runCommand maps to Done with status 0 or Failed with
     * status 149. Normal function commands are turned back on before the value or any exception
     * leaves.
     */
    public boolean writeSIMBLMac(String newMac) throws IPMIException {

        IPMILanCommand IPMILanCmd;
        IPMILanCmd = new IPMILanCommand(null);

        //Switch to pass through mode
        IPMB ipmb = new IPMB(ipmiCMMOEMCommand.getIPMIInterface());

        ipmb.setIpmbType(1);

        IPMILanCmd.setIPMIInterface(ipmb);
        ipmb.setChannel(Byte.parseByte(preParameters.get(1))); //get blade id

        ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(false);
        // only sending Mac
        boolean ret;
        try {
            ret = IPMILanCmd.setMACEx(newMac);
        } finally {
            ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(true);
        }

        return ret;
    }
}
