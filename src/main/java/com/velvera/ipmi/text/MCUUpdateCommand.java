/*
 * Flashes MCU firmware from a file. runCommand makes the same Twin Pro support checks as
 * MCUIDCommand, then reads an MCU status byte. For some status and platform pairs it needs the
 * system powered off and first tries a Redfish multi-node flash; if that flash returns false or
 * throws, control falls through to the IPMI updaters. The NX updater handles a listed set of
 * status values and takes an optional force flag, and the older updater handles the rest. Success
 * gives status 0 and failure gives 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMITwinProCommand;
import com.velvera.ipmi.IPMITwinProMCUUpdater;
import com.velvera.ipmi.IPMITwinProNXMCUUpdater;
import com.velvera.redfish.RedfishFlash;
import com.velvera.redfish.RedfishHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.HashMap;

public class MCUUpdateCommand extends SuperBladeCommand
{
    @Override
    public boolean preValidate()
    {    
        // Only a null array is rejected; runCommand reads parameters[0] as the firmware file name.
        if( this.parameters == null )
        {
            MOut.getForCommand(MCUUpdateCommand.this).println("MCU filename is needed");
            MOut.getForCommand(MCUUpdateCommand.this).println("Usage: tp mcuUpdate <filename>");
            
            return false;
        }

        return true;
    }
    
    @Override    
    public void runCommand() throws Exception
    {
        IPMITwinProCommand ipmiTwinPro = new IPMITwinProCommand(null);
        ipmiTwinPro.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
        
        /* Check support Twin Pro Command */
        try {
            if (!ipmiTwinPro.isSupportTwinProCommand()){
                this.statusCode = 153;
                MOut.getForCommand(this).println("Not supported device");
                return;
            }
        } catch (Exception e) {
            this.statusCode = 153;
            MOut.getForCommand(this).println("Cannot get MCU Info");
            return;
        }
        
        if(ipmiTwinPro.getConfigID() == 12){
            this.statusCode = 153;
            MOut.getForCommand(this).println("Not supported device");
            return;
        }

        boolean updateStatus = false;
        
        byte[] loaderInfo = ipmiTwinPro.sendTwinPro80hCommand((byte)0x01, new byte[] {(byte)0xFD});
        // The first response byte decides both the Redfish attempt and which updater runs below.
        byte mcuStatus = loaderInfo[0];
        
        // Redfish is tried for 0xB3 on any platform, or for 0xA6 when isBeforeX12 is false; for
        // example, 0xA6 on a system isBeforeX12 reports true for skips Redfish and goes to the NX
        // updater.
        if ((!IPMIMessagingCommand.isBeforeX12(IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp())) 
                && mcuStatus == (byte)0xA6) || mcuStatus == (byte)0xB3){
            /* Check Power */
            IPMIChassisCommand ipmiChassic = new IPMIChassisCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
            // A powered-on system stops with 149 before any flash is tried.
            if (ipmiChassic.isPowerOn()){
                MOut.getForCommand(this).println("Updating procedure requires system power off");
                this.statusCode = 149;
                return;
            }
            
            // Any exception from the Redfish path is dropped, and a false result also falls
            // through, so the same file is then flashed over IPMI.
            try
            {
                if (this.redfishMultiNodeUpdate())
                {
                    this.ignoreSessionClose(true);
                    this.statusCode = 0;
                    return;
                }
            }
            catch (Exception e) {}
        }
        
        MOut.getForCommand(MCUUpdateCommand.this).println("*****************************************************");
        MOut.getForCommand(MCUUpdateCommand.this).println(" WARNING!");
        MOut.getForCommand(MCUUpdateCommand.this).println(" The whole Twin system will be shutdown after update");
        MOut.getForCommand(MCUUpdateCommand.this).println("*****************************************************");
        MOut.getForCommand(MCUUpdateCommand.this).println();
        
        // The whole file is read into memory; only the NX updater is given these bytes.
        byte[] mcuFW = this.readToByteArray(this.parameters[0]);
        
        if (mcuStatus == (byte)0xA8 || mcuStatus == (byte)0xA7 || mcuStatus == (byte)0xA6 || mcuStatus == (byte)0xB1 || mcuStatus == (byte)0xC0 || mcuStatus == (byte)0xB2)
        {
            IPMITwinProNXMCUUpdater mcuUpdater = new IPMITwinProNXMCUUpdater(ipmiCMMOEMCommand.getIPMIInterface());
            mcuUpdater.setMOut(MOut.getForCommand(this));
            mcuUpdater.setMCUFirmwareName(this.parameters[0]);
            mcuUpdater.setMCUFirmware(mcuFW);
            
            // The force flag is read only as a second parameter, matched as a case-insensitive
            // substring, so "-FORCE_UPDATE" also sets it; it is ignored when there are three or
            // more parameters.
            if (this.parameters.length == 2)
            {
                if (this.parameters[this.parameters.length-1].toLowerCase().contains("-force_update"))
                {
                    mcuUpdater.setPassChecking(true);
                }
            }
            
            updateStatus = mcuUpdater.update(mcuStatus);
        }
        else{
            // This updater receives only the file name, not the bytes read above.
            IPMITwinProMCUUpdater mcuUpdater = new IPMITwinProMCUUpdater(ipmiCMMOEMCommand.getIPMIInterface());
            mcuUpdater.setMOut(MOut.getForCommand(this));
            mcuUpdater.setMCUFirmwareName(this.parameters[0]);
            updateStatus = mcuUpdater.update();
        }
        
        if (updateStatus) this.statusCode = 0;
        else this.statusCode = 149;
    }
    
    
    /**
     * The buffer is sized from File.length(). A missing file becomes FileNotFoundException. Other
     * I/O errors are printed and rethrown.
     */
    private byte[] readToByteArray(String fileName) throws Exception
    {
        byte[] content = new byte[0];
        File file = null;
        InputStream inputStream = null;
        
        try
        {
            file = new File(fileName);
            // The buffer size comes from the int cast of the file length, and a single read call
            // fills it; only a -1 result is reported, and the array is returned either way.
            content = new byte[(int) file.length()];
            inputStream = new FileInputStream(file);
            if(inputStream.read(content) < 0)
            {
                MOut.getForCommand(this).println(" File read fail.");
            }
            inputStream.close();
        }
        catch (FileNotFoundException e)
        {
            throw new FileNotFoundException(" File is not exist.");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
      
        return content;
    }
    
    /**
     * Picks the firmware inventory member, prints its version, flashes the file with immediate
     * apply, waits for the BMC to answer pings again and prints the new version. It returns false
     * only when the flash itself fails; exceptions go to the caller.
     */
    public boolean redfishMultiNodeUpdate() throws Exception{
        String redfishURL = "https://" + RedfishHttpUtils.getUrlIP(this.config.getIp()) + "/redfish/v1/UpdateService/FirmwareInventory";
        RedfishHttpUtils rhd = new RedfishHttpUtils();
        rhd.sendRedfishGet(this.config, redfishURL);
        HashMap info = rhd.getEntry();
        String membersString = "/LCMC_Multinode";
        // The target is matched by substring on the Members value's string form: LCMC_Multinode is
        // the default, and LCMC_Backplane is used only when Multinode is absent and Backplane is
        // present.
        if((info.get("Members").toString().contains("LCMC_Multinode") == false) 
                && (info.get("Members").toString().contains("LCMC_Backplane") == true)){
                membersString = "/LCMC_Backplane";
        }
        redfishURL = "https://" + RedfishHttpUtils.getUrlIP(this.config.getIp()) + "/redfish/v1/UpdateService/FirmwareInventory"
                  + membersString;
        rhd.sendRedfishGet(this.config, redfishURL);
        info = rhd.getEntry();
        MOut.getForCommand(this).println("**************************************************************");
        MOut.getForCommand(this).println("WARNING!");
        MOut.getForCommand(this).println("CPLD/LCMC upgrade must not be interrupted once it is started.");
        MOut.getForCommand(this).println("All nodes will perform BMC reset after update.");
        MOut.getForCommand(this).println("**************************************************************");
        // The request body targets the chosen member with immediate apply.
        String flashTarget = "{\"Targets\":[\"/redfish/v1/UpdateService/FirmwareInventory" + membersString + "\"],\r\n" + 
                                    "\"@Redfish.OperationApplyTime\":\"Immediate\"\r\n" + 
                                    "}";
        MOut.getForCommand(this).println("Existing LCMC_Multinode version: "+((String) info.get("Version")).toUpperCase());
        MOut.getForCommand(this).println("");
        RedfishFlash rf = new RedfishFlash();
        rf.setMOut(MOut.getForCommand(this));
        if(rf.flashBIOS(this.config, this.parameters[0], flashTarget )){
            try {
                // A fixed 60 s wait comes before the first reachability probe.
                Thread.sleep(1000* 60);
            } catch (InterruptedException e1) {}
            // Each failed pass takes a probe of up to 3 s plus a 1 s sleep, so 250 passes span
            // about 250 to 1000 s.
            int count = 250;
            while(true)
            {
                if(count > 0)
                {
                    InetAddress inet = null;
                    inet = InetAddress.getByName(this.config.getIp());
                    boolean delResult = inet.isReachable(3000);
                    // Two successful probes 10 s apart are needed to stop waiting; a failed second
                    // probe or an exception falls through to the decrement.
                    if(delResult)
                    {
                        try {
                            Thread.sleep(10*1000);
                            delResult = inet.isReachable(3000);
                            if(delResult)
                            {
                                break;
                            }
                        } catch (Exception ie) {
                            }
                    }
                }
                else
                {
                    break;
                }
                count -- ;
                try {
                    Thread.sleep(1*1000);
                } catch (InterruptedException e) { }
            }
            
            // count is 0 only when the retry budget ran out; the version is still queried
            // afterwards.
            if(count == 0){
                MOut.getForCommand(this).println("BMC IP is unavailable currently. Please check after 2 minutes later");
            }
            // redfishURL now holds the member URL, so this re-reads the flashed member's version.
            rhd.sendRedfishGet(this.config, redfishURL);
            HashMap newLcmcInfo = rhd.getEntry();
            MOut.getForCommand(this).println("");
            MOut.getForCommand(this).println("Current LCMC_Multinode version: "+((String) newLcmcInfo.get("Version")).toUpperCase());
        } else {
            return false;
        }
        return true;
    }
    
}
