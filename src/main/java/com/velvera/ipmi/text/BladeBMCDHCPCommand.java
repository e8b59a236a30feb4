/*
 * Reads or sets whether a blade's BMC gets its LAN address by DHCP or uses a static IP, by
 * bridging an IPMI LAN command to that blade. preValidate checks the blade index in preParameters
 * against the maximum blade count. runCommand then requires a master CMM, a successful login, a
 * present blade and a fitted BMC, and only then opens the pass-through channel. With one argument
 * it writes the setting and reads it back; with none it only reads and prints it. Each early exit
 * leaves its own statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

//Usage: command blade <blade_index>  [enable|disable]
public class BladeBMCDHCPCommand extends SuperBladeCommand {

    public BladeBMCDHCPCommand(){
        super();
        //Need master for sending command
        super.setMasterCheckingRequired(true);

    }


    @Override
    public boolean preValidate() {

        int maxBladeSize = getBladeMaxSize();
        // Byte.parseByte throws NumberFormatException for a non-numeric index or one above 127, so
        // such input never reaches the range check below.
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
        if (isMaster == false) {
            printSlaveCMMUnavailableMessage();
            statusCode = 150;
            return;
        }

        BladeSystemEntity system = new BladeSystemEntity(config);

        system.setEnableAllQuery(false);
        system.setIsQueryBladeEntity(true);

        system.getData();
        if(system.isLoginSuccessful == false) {
            MOut.getForCommand(this).println("Login error!");
            statusCode = 146;
            return;
        }
        byte bladeID = Byte.parseByte(preParameters.get(1));
        BladeEntity[] blades = system.getBlades();
        // Blade indexes are one-based: blade 3 is blades[2].
        BladeEntity presentBlade = blades[bladeID-1];

        if (presentBlade.getPresent() == 0) {
            MOut.getForCommand(this).println("Blade " + bladeID + " is not presented");
            statusCode = 151;
            return;
        }

        if (presentBlade.isSimCardDetectPin() == false) {
            MOut.getForCommand(this).println("BMC Not Installed");
            statusCode = 149;
            return;
        }

        //Switch to pass through mode
        IPMB ipmb = new IPMB(ipmiCMMOEMCommand.getIPMIInterface());
        ipmb.setIpmbType(1);
        IPMILanCommand IPMILanCmd;
        IPMILanCmd = new IPMILanCommand(ipmb);
        // The channel is set to the same blade index that was validated above, so the bridged LAN
        // command is aimed at that blade.
        ipmb.setChannel(Byte.parseByte(preParameters.get(1))); //get blade id

        if (parameters!= null && parameters.length == 1 ) { //set
            String p0 = parameters[0];

            boolean ret = false;
            if (p0.equalsIgnoreCase("enable")) {
                // These values match printDHCPStatus, which reports 2 as DHCP and 1 as static IP.
                ret = IPMILanCmd.setLanSettingType((byte) 2);
            } else if (p0.equalsIgnoreCase("disable")) {
                ret = IPMILanCmd.setLanSettingType((byte) 1);
            } else {
                MOut.getForCommand(this).println("Parameter error!");
                statusCode = 147;
                return;
            }

            if(ret == true)
            {
                MOut.getForCommand(this).println("Done");
                // After a successful write the setting is read back from the BMC, so the printed
                // state is what the blade reports, not just the argument that was given.
                printDHCPStatus(IPMILanCmd);
                statusCode = 0;
            }else{
                MOut.getForCommand(this).println("Failed");
                statusCode = 149;
            }

        } else { //get
            printDHCPStatus(IPMILanCmd);
            statusCode = 0;
        }
    }

    private void printDHCPStatus(IPMILanCommand IPMILanCmd) {
        byte dhcp = IPMILanCmd.getLanSettingType();
        // Any value other than 1 or 2 prints the unknown message and still leaves status 0 in
        // runCommand.
        switch (dhcp) {
            case 1:
                MOut.getForCommand(this).println("static IP enabled");
                break;
            case 2:
                MOut.getForCommand(this).println("DHCP enabled");
                break;
            default:
                MOut.getForCommand(this).println("unknown LAN setting");
                break;
        }
    }

}
