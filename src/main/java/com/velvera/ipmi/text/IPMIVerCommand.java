/*
 * Prints device firmware information from the BMC, using the three-part version format when the
 * system GUID matches the AMI X9 check or the device reports an auxiliary firmware version. For
 * CMM, Peppercon and SIMBL GUIDs it also reads two OEM firmware strings and prints them;
 * statusCode is set to 0 whenever the method returns normally.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIRaritanOEMCommand;

public class IPMIVerCommand extends SuperBladeCommand{

    @Override
    public void runCommand() throws Exception {
        IPMIGlobalCommand command = new IPMIGlobalCommand(ipmiCMMOEMCommand.getIPMIInterface());
        DeviceInfo info = command.getDevice();
        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if(info != null){
            if(IPMIMessagingCommand.isAMIX9GUID(guid)||info.usingAuxiliaryFWVesion)
                MOut.getForCommand(this).println(info.toReadableStringWith3rdVersionNumber());
            else
                MOut.getForCommand(this).println(info.toReadableString());
        }

        if(IPMIMessagingCommand.isCMMGUID(guid)
                ||IPMIMessagingCommand.isPepperconGUID(guid)
                ||IPMIMessagingCommand.isPepperconNoneKVMGUID(guid)
                ||IPMIMessagingCommand.isSIMBL(guid)){
            // The OEM command is built without an interface and receives the current one through
            // the setter before any query is made.
            IPMIRaritanOEMCommand oem = new IPMIRaritanOEMCommand(null);
            oem.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
            String oemver = oem.getFirmwareVersionFromIPMI(1);
            String oemtag = oem.getFirmwareVersionFromIPMI(2);
            MOut.getForCommand(this).println("OEM Version        = " + oemver);
            MOut.getForCommand(this).println("OEM Tag            = " + oemtag);
        }
        statusCode = 0;
    }
}
