/*
 * Flashes X9 and B9 BMC firmware (.ima) through IPMIAMIYAFUCommand after a chain of checks, or
 * prints the version inside the file when -ver is given. runCommand tests, in order: the -ver
 * option, the AMI X9 GUID, whether the running BMC version is new enough to update, and whether
 * the file would be a downgrade. Any failing check sets statusCode 153 and stops. The running
 * version comes from IPMIGlobalCommand.getDevice and the file's version from checkFirmwareVersion.
 * isB9 and isX9 ask the BMC again through IPMIAMIOEMCommand each time they are called.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIAMIOEMCommand;
import com.velvera.ipmi.IPMIAMIYAFUCommand;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIMessagingCommand;

import java.io.File;
import java.util.StringTokenizer;

public class IPMIFlashX9Command extends SuperBladeCommand {
    
    /**
     * Non-null only when words follow the filename; runCommand searches it for -ver.
     */
    String options;


    
    public IPMIFlashX9Command() {
                
    }
    
    @Override
    public boolean preValidate() {
        // Reset on every validation so that an earlier -ver doesn't carry into a later run of the
        // same object.
        options = null;
        
        if (parameters == null) {
            MOut.getForCommand(this).println("firmware filename is needed");            
            return false;
        }
        if (!new File(parameters[0]).isFile()) {
            MOut.getForCommand(this).println("File(" + parameters[0] + ") not found");
            return false;
        }
        if (parameters.length > 1) {
            for (int i = 1; i < parameters.length; i++) {
            options += parameters[i] + " ";
            }
        }        
        return true;
    }
    
        
    public boolean checkIfSupportedDevice() {
        
        IPMIMessagingCommand imc = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
        
        byte[] guid = imc.getSystemGUID();
        
        if (IPMIMessagingCommand.isAMIX9GUID(guid)) {
            return true;
        }
            
        return false;
        
    }

    
    @Override
    public void runCommand() throws Exception {
        // Created before any check, but only the flash step at the end uses it.
        IPMIAMIYAFUCommand cmd = new IPMIAMIYAFUCommand(null);
        // -ver is handled before the device check, so printing a file's version works whatever
        // device is connected.
        if (options != null) {
            if (options.toLowerCase().indexOf("-ver") != -1) {
                showFirmwareVer(parameters[0]);
                return;
            }
        }
        if (!checkIfSupportedDevice()) {
            MOut.getForCommand(this).println("Not a supported device");
            MOut.getForCommand(this).println("This command is used for updating X9 and B9 BMC firmware (*.ima)");
            statusCode = 153;
            return;
        }
        
        // Reads the running firmware version from the BMC. The hint line that follows depends on
        // isB9 and isX9, and each of those sends another query.
        if (!checkVersionIfSupportUpdate()) {
            IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(ipmiCMMOEMCommand.getIPMIInterface());
            DeviceInfo deviceInfo = ipmiGlobalCommand.getDevice();
            // Get Firmware Version string
            String fwVersion = deviceInfo.to3rdVersionNumber();
            MOut.getForCommand(this).println("This BMC version is too old to firmware update (v" + fwVersion + ")");
            if (isB9())
                MOut.getForCommand(this).println("For B9 board, the version needs to be v1.13.04 or above");
            else if (isX9())
                MOut.getForCommand(this).println("For X9 board, the version needs to be v2.19.0 or above");
            statusCode = 153;
            return;
        }    
        
        // Judges the version stored inside the file, not the version the BMC is running.
        if (isDownGrade(parameters[0])) {
            if (isB9())
                MOut.getForCommand(this).println("For B9 board, cannot down grade to v1.13.03 or below");
            else if (isX9())
                MOut.getForCommand(this).println("For X9 board, cannot down grade to v2.19.0 or below");
            statusCode = 153;
            return;
        }
        
        MOut.getForCommand(this).println("**************************************************************");
        MOut.getForCommand(this).println("WARNING!");
        MOut.getForCommand(this).println("Firmware upgrade must not be interrupted once it is started.");
        
        MOut.getForCommand(this).println("Once you get error after Upgrading, please use local KCS tool");
        MOut.getForCommand(this).println("for recovery.(DOS:RKCSFlsh.exe, Linux:RLin32Flsh or ");
        MOut.getForCommand(this).println("Windows:RWin32Flsh.exe ) ");
        MOut.getForCommand(this).println("**************************************************************");
               
        cmd.setMOut(MOut.getForCommand(this));
        // The file, the fixed true flag and the connection's IP, user name and password go to
        // flash90, and its result decides status 0 or 149.
        boolean flag = cmd.flash90(this.parameters[0], true, config.getIp(), config.getUserName(), config.getPassword());
        
        if (flag) {
            statusCode = 0;
        } else {
            statusCode = 149;
        }
        
    }

    /**
     * A board that answers both isB9 and isX9 gets both tests, and either one reporting a lower
     * version counts as a downgrade.
     */
    public boolean isDownGrade(String fileName)
    {
        if(isB9())
        {
            if (checkIf1_13_03below(fileName))
                return true;
        }
        
        if(isX9())
        {
            if (checkIfV1_V2_V3_Below(fileName, 2, 19, 0))
                return true;
        }
        
            
        return false;
    }

    /**
     * Splits the file's version on dots into three bytes and returns true when it is below 1.13.4.
     * For example, 1.13.3 gives true, while 1.13.4 and 1.14.0 give false. If reading or parsing
     * fails, the parts not yet parsed stay 0. An unreadable file therefore leaves v1 at 0 and is
     * refused as a downgrade, and a two-part "1.13" leaves v3 at 0, which also gives true.
     */
    public boolean checkIf1_13_03below(String fileName)
    {
        byte v1 = 0;
        byte v2 = 0;
        byte v3 = 0;


        IPMIAMIYAFUCommand cmd = new IPMIAMIYAFUCommand(null);
        String ver;
        try {

            ver = cmd.checkFirmwareVersion(fileName);

            
            StringTokenizer st = new StringTokenizer(ver, ".");
            v1 = Byte.parseByte(st.nextToken());
            v2 = Byte.parseByte(st.nextToken());

            v3 = Byte.parseByte(st.nextToken());

        } catch (Exception e) {
        }

        if (v1 < 1)
            return true;
        else {
            if (v1 ==1) {
                if (v2 < 13)
                    return true;
                else if (v2 == 13) {
                    if (v3 < 4)
                        return true;                
                }
            }         
        }   
        
            
        return false;
        
    }
    
    /**
     * Walks the same comparison as checkIf1_13_03below, but against the given three numbers, and
     * only a strictly lower version returns true. With (2, 19, 0), a file at 2.18.9 returns true
     * and 2.19.0 returns false. A failed read leaves zeros in place, as above.
     */
    public boolean checkIfV1_V2_V3_Below(String fileName, int versionv1, int versionv2, int versionv3)
    {
        byte v1 = 0;
        byte v2 = 0;
        byte v3 = 0;


        IPMIAMIYAFUCommand cmd = new IPMIAMIYAFUCommand(null);
        String ver;
        try {

            ver = cmd.checkFirmwareVersion(fileName);

            

            StringTokenizer st = new StringTokenizer(ver, ".");
            v1 = Byte.parseByte(st.nextToken());
            v2 = Byte.parseByte(st.nextToken());

            v3 = Byte.parseByte(st.nextToken());

        } catch (Exception e) {
        }



        if (v1 < versionv1)
            return true;
        else {
            if (v1 == versionv1) {
                if (v2 < versionv2)
                    return true;
                else if (v2 == versionv2) {
                    if (v3 < versionv3)
                        return true;
                }
            }
        }
            
        return false;
        
    }


    
    
    /**
     * Either board test can veto the update. A board matching neither passes, which leaves the
     * GUID check as the only gate.
     */
    public boolean checkVersionIfSupportUpdate() {
        
        if (isB9()) {
            if (!checkB9VersionIfSupportUpdate())
                return false;
        }
        
        if (isX9()) {
            
            if (!checkX9VersionIfSupportUpdate(2, 0x19, 0))
                return false;
            
        }
        
        return true;
    }
    
    /**
     * If the query throws, the stack trace is printed and true is returned, so a failed query
     * leads the callers to apply the B9 rules.
     */
    public boolean isB9() {
        
        IPMIAMIOEMCommand amic = new IPMIAMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
        
        try {
            if (amic.isB9())
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Same shape as isB9: a thrown query prints its trace and returns true, so the X9 rules then
     * apply.
     */
    public boolean isX9() {
        
        IPMIAMIOEMCommand amic = new IPMIAMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
        
        try {
            if (amic.isX9())
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        
        return false;
    }
    
    /**
     * Compares the running major version, minor version and first auxiliary byte as signed bytes.
     * Major below 1 fails and 1.18 fails. 1.19 passes only when the auxiliary byte exceeds 3.
     * 1.20, or any major above 1, passes.
     */
    public boolean checkB9VersionIfSupportUpdate() {
        
        IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(ipmiCMMOEMCommand.getIPMIInterface());
            DeviceInfo deviceInfo = ipmiGlobalCommand.getDevice();
            
            byte mainVersionNumber, subVersionNumber, auxRevision;
            mainVersionNumber = deviceInfo.getFirmwareRevision1();
            subVersionNumber = deviceInfo.getFirmwareRevision2();
            auxRevision = deviceInfo.auxiliaryFirmwareRevisionInfo[0];
            
            if (mainVersionNumber < 1)
                return false;
            else if (mainVersionNumber == 1) {
                if (subVersionNumber < 19)
                    return false;
                else if (subVersionNumber == 19) {
                    if (auxRevision > 3)
                        return true;
                    else
                        return false;
                    
                }
                
            }
            
            
            return true;
    }
    
    /**
     * Passes when the running version is at or above major.minor.aux. With (2, 0x19, 0), 2.18.x
     * fails, while 2.19.0 and 3.0.0 pass. The comparison uses signed bytes.
     */
    public boolean checkX9VersionIfSupportUpdate(int major, int minor, int aux) {
        
        IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(ipmiCMMOEMCommand.getIPMIInterface());
            DeviceInfo deviceInfo = ipmiGlobalCommand.getDevice();
            
            byte mainVersionNumber, subVersionNumber, auxRevision;
            mainVersionNumber = deviceInfo.getFirmwareRevision1();
            subVersionNumber = deviceInfo.getFirmwareRevision2();
            auxRevision = deviceInfo.auxiliaryFirmwareRevisionInfo[0];
            
            if (mainVersionNumber < major)
                return false;
            else if (mainVersionNumber == major) {
                if (subVersionNumber < minor)
                    return false;
                else if (subVersionNumber == minor) {
                    if (auxRevision >= aux)
                        return true;
                    else
                        return false;
                    
                }
                
            }
            
            
            return true;
    }
    
    /**
     * Reads the version through a YAFU command built with null, without attaching this command's
     * IPMI interface. Status is 0 even when the read fails, in which case the exception's message
     * is printed.
     */
    public void showFirmwareVer(String firmwareFile)
    {
        IPMIAMIYAFUCommand ipmiAMIYafuCommand = new IPMIAMIYAFUCommand(null);
        
        try {

            
            String ver = ipmiAMIYafuCommand.checkFirmwareVersion(firmwareFile);
            
            
            MOut.getForCommand(this).println(ver);
                           
        } catch (Exception e) {
            MOut.getForCommand(this).println(e.getMessage());

        }

        statusCode = 0;
               
    }


    
}
