package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

//Usage: command blade <blade_index>  [ip]
public class BladeBMCIPSettingCommand extends SuperBladeCommand{

    public BladeBMCIPSettingCommand(){
        super();
        //Need master for sending command
        super.setMasterCheckingRequired(true);
    }

    @Override
    public boolean preValidate() {

        int maxBladeSize = getBladeMaxSize();
        // A non-numeric index, or one above 127, makes Byte.parseByte throw before the range
        // check.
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
        // Blade indexes are one-based: blade 4 is blades[3].
        BladeEntity presentBlade = blades[bladeID-1];

        if(presentBlade.getPresent() == 0)
        {
            MOut.getForCommand(this).println("Blade "+ bladeID + " is not presented");
            statusCode = 151;
            return ;
        }

        if(presentBlade.isSimCardDetectPin() == true)
        {
            // Two or more arguments are not treated as an error; like no argument, they fall
            // through to the read path.
            if (parameters!=null && parameters.length == 1 ){
                String newIP = parameters[0];

                // check IP format
                if(IPMILanCommand.isIPAddress(newIP) == false)
                {
                    MOut.getForCommand(this).println("IP format error!");
                    statusCode = 147;
                    return;
                }

                // The zero address is refused with the same status 147 as a format error, before
                // anything is sent to the blade.
                if(newIP.equals("0.0.0.0"))
                {
                    MOut.getForCommand(this).println("IP cannot be 0.0.0.0!");
                    statusCode = 147;
                    return;
                }

                if(writeSIMBLIP(newIP) == true)
                {
                    MOut.getForCommand(this).println("Done");
                    statusCode = 0;
                } else {
                    MOut.getForCommand(this).println("Failed");
                    statusCode = 149;
                }

            } else {

                // Without IPMB support the address cannot be read, giving status 149 even though
                // the BMC is present.
                if(system.isIsSupportIPMB() == true)
                {
                    showSIMBLIP();
                    statusCode = 0;
                }
                else{
                    MOut.getForCommand(this).println("BMC installed, but cannot get IP");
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

    public void showSIMBLIP() throws IPMIException {

        IPMILanCommand IPMILanCmd;
        // The LAN command takes the CMM interface first only so the IPMB wrapper can be built from
        // it; the wrapper then replaces it.
        IPMILanCmd = new IPMILanCommand(null);

        IPMILanCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        //Switch to pass through mode
        IPMB ipmb = new IPMB(IPMILanCmd.getIPMIInterface());

        ipmb.setIpmbType(1);

        IPMILanCmd.setIPMIInterface(ipmb);
        ipmb.setChannel(Byte.parseByte(preParameters.get(1))); //get blade id
        // When sessionController is null nothing is read or printed, and runCommand still reports
        // status 0.
        if (sessionController != null) {

            ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(false);
            String ip;
            // The finally block turns normal function commands back on even if getIPEx throws.
            try {
                ip = IPMILanCmd.getIPEx();
            } finally {
                ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(true);
            }

            if (ip != null) {
                MOut.getForCommand(this).println(ip);
            }else{
                // A null address is reported only as the presence of a BMC.
                MOut.getForCommand(this).println("BMC Installed");
            }
        }
    }

    /**
     * Returns the result of setIPEx. runCommand maps true to Done with status 0 and false to
     * Failed with status 149. An IPMIException reaches the caller only after the finally block has
     * restored normal function commands.
     */
    public boolean writeSIMBLIP(String newIP) throws IPMIException {

        IPMILanCommand IPMILanCmd;
        IPMILanCmd = new IPMILanCommand(null);

        //Switch to pass through mode
        IPMB ipmb = new IPMB(ipmiCMMOEMCommand.getIPMIInterface());

        ipmb.setIpmbType(1);

        IPMILanCmd.setIPMIInterface(ipmb);
        ipmb.setChannel(Byte.parseByte(preParameters.get(1))); //get blade id

        ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(false);
        // only sending IP
        boolean ret;
        try {
            ret = IPMILanCmd.setIPEx(newIP);
        } finally {
            ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(true);
        }

        return ret;
    }

}
