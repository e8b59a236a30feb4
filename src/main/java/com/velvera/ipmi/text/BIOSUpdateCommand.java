/*
 * Runs an out-of-band BIOS flash against a BMC. It first screens the target by system GUID, board
 * model bytes and a downloaded config file, refusing unsupported or locked-down systems. For
 * eligible older boards it checks BIOS support and product-key activation unless an OEM bypass
 * applies, then parses the command-line options into flash flags, reboot, wait, session-count and
 * cross-update settings. It may power the host off for some GUID families, chooses how many upload
 * sessions to use from the BMC's free sessions, upload speed and multi-session support, and passes
 * everything to flashBIOSNew, reporting the outcome only through statusCode and printed messages.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMITimeoutException;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;
import com.velvera.ipmi.RMCPPlusSessionController;
import com.velvera.ipmi.SessionInfo;
import com.velvera.ipmi.lic.License;

import java.io.File;
import java.util.Arrays;

public class BIOSUpdateCommand extends BIOSAbstractCommand {
    @Override
    public boolean preValidate() {
        // Only a missing parameter list is rejected here; whether parameters[0] names a real file
        // is checked later in runCommand, after the device checks.
        if(parameters == null){
            MOut.getForCommand(this).println("BIOS filename is needed");
            this.usage();
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        IPMIMessagingCommand msgCmd = new IPMIMessagingCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
       

        // The GUID drives every later branch; the GUID families in this first list are refused
        // outright with status 153.
        byte[] guid = msgCmd.getSystemGUID();
        if (IPMIMessagingCommand.isH11GUID(guid) || IPMIMessagingCommand.isP8DTUGUID(guid) || IPMIMessagingCommand.isPOWER9GUID(guid) 
        		|| IPMIMessagingCommand.isH12GUID(guid) || IPMIMessagingCommand.isH12RoTGUID(guid) || IPMIMessagingCommand.isH13ROTMAC12GUID(guid) 
        		|| IPMIMessagingCommand.isH13ROTMAC34GUID(guid) || IPMIMessagingCommand.isH12SSFFGUID(guid) || IPMIMessagingCommand.isH12SSFRGUID(guid)
        		|| IPMIMessagingCommand.isH12SSGGUID(guid) || IPMIMessagingCommand.isH12DSGGUID(guid) || IPMIMessagingCommand.isB12RoTHW1GUID(guid) || IPMIMessagingCommand.isM12GUID(guid)
        		|| IPMIMessagingCommand.isH13GUID(guid) || IPMIMessagingCommand.isHGIMEZZGUID(guid) ||IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid) 
        		|| IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid)) {
            MOut.getForCommand(this).println("This device is not supported");
            this.statusCode = 153;
            return;
        }
        
        // Only pre-X12 GUIDs outside the listed RoT and B-series families continue; all others get
        // the deprecation message at the end and status 153.
        if(IPMIMessagingCommand.isBeforeX12(guid) && !IPMIMessagingCommand.isB12RoTHW1GUID(guid) && !IPMIMessagingCommand.isB13AST2600RoTGUID(guid)
        		&& !IPMIMessagingCommand.isB14AST2600RoT20GUID(guid) && ! IPMIMessagingCommand.isB3ST1GUID(guid) && ! IPMIMessagingCommand.isB4SA1GUID(guid)) {
        	{
                IPMIBMCFileCommand cmd = new IPMIBMCFileCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
                try {
                    // Downloads file type 10 as a byte array and refuses the update when byte 1 is
                    // at least 2 and bit 0x20 of byte 20 is set, or byte 1 is at least 8 and bit
                    // 0x08 of byte 21 is set. Any exception here, including an array too short to
                    // index, is swallowed and the update continues.
                    byte[] configdata = cmd.generalFileDownloadbyArray((byte) 10, false, false);
                    if((configdata[1]>=2 && (configdata[20]&0x20) == 0x20)
                    		|| (configdata[1]>=8 && (configdata[21]&0x8) == 0x8)){
                    	MOut.getForCommand(this).println("This device does not support OOB BIOS update");
                        this.statusCode = 153;
                        return;
                    }
                }catch(Exception e){
                }
            }
        	
        	IPMIOEMCommand ipmiOEMCmd = new IPMIOEMCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
            // The two model bytes are reversed in place before being compared with the two-byte
            // IDs below.
            byte []  boardID = ipmiOEMCmd.getBoardModelByte();
            boardID   = swap(boardID, 0, 1);
            byte [] new_boardID1= new byte []{0x06 ,0x67} ;
            byte [] new_boardID2= new byte []{0x09 ,0x07} ;
            byte [] new_boardID3= new byte []{0x08 ,(byte)0x88} ;
            byte [] new_boardID4= new byte []{0x08 ,(byte)0x91} ;
            byte [] new_boardID5 = new byte []{0x1B ,0x41} ;
            byte [] new_boardID6 = new byte []{0x1B ,0x6C} ;
            if (Arrays.equals(boardID, new byte []{0x08 ,(byte)0x95}) || Arrays.equals(boardID, new_boardID2) || 
        		   Arrays.equals(boardID, new_boardID3) || Arrays.equals(boardID, new_boardID4) || Arrays.equals(boardID, new_boardID5)
        		   || Arrays.equals(boardID, new_boardID6) || Arrays.equals(boardID, new_boardID1)) {
        	   	// Boards 0895, 0907, 0888, 0891, 1B41, 1B6C and 0667 do not support OOB BIOS update.
        	    MOut.getForCommand(this).println("This device does not support OOB BIOS update");
                this.statusCode = 153;
                return;
           }
            
     
            // Any other board: stop if the system is locked down.
            if(checkIfSystemLockdown()) {
                return;
            }
        	// The bypass lookup runs only when the global flag is on; otherwise the flag stays
        	// false and the support and key checks below are enforced.
        	boolean isTwitterProject = false;
        	if (GlobalDefine.OOB_PROJECT_TWITTER_BYPASS) {
                isTwitterProject = License.confirmIsTwitterOEMProject(this.config);
            }
           
            // The cast requires the current controller to be an RMCP+ one, otherwise a
            // ClassCastException is thrown. The free session count is possible minus currently
            // active; for example, 10 possible with 3 active gives 7.
            SessionInfo pSession = msgCmd.getCurrentlySessionInfo(((RMCPPlusSessionController)this.sessionController).getRMCPPlus().
                    getRmcpPlusSession().getSessionID());
            int maxSession = pSession.getNumberOfPossibleActiveSessions() - pSession.getNumberOfCurrentlyActiveSession();        
            
            // isBeforeX12 already holds inside this branch, so these checks run whenever the
            // bypass was not confirmed; a key that is not activated ends with status 155 and no
            // message printed here.
            if (IPMIMessagingCommand.isBeforeX12(guid) == true) {
                // Evaluated before the bypass test, so the key status is queried even when the
                // bypass applies.
                boolean isProductKeyActived = !checkIfSWProductKeyNotActivated();
                if (isTwitterProject != true) {
                    if(checkIfSupportBIOSUpdate() == false) {
                        MOut.getForCommand(this).println("This device doesn't support BIOS commands");
                        MOut.getForCommand(this).println("BIOS commands support X9,X10 series montherboards");
                        this.statusCode = 153;
                        return;
                    }
                     
                    if(isProductKeyActived != true){
                        this.statusCode = 155;
                        return;
                    }
                }   
            }
           
            int paCount = parameters.length;
            String option = "";
            int flags;
            boolean reboot;
            boolean keepNVRAM = true;
            boolean debug = false;
            int maxSession2 = 1;
            String crsupd = null;
            boolean NoCrossUpdate = true;
            int w = 0;
            boolean force_update = false;
            boolean pch = false;
            boolean checkEqualVersion = false;
            // Options are matched as lowercased substrings of all parameters after the file name,
            // joined with spaces, so case and order do not matter. For example, "-N -R" gives
            // option "-N -R ", flags 0 from -N, then 0|8 = 8 from -R; with no options the else
            // branch sets flags 1 and no reboot.
            if(paCount > 1) {
                for (int i = 1; i < this.parameters.length; i++) {
                    option += this.parameters[i] + " ";
                    // Only a parameter of exactly two characters counts here, so longer options
                    // beginning with "-f", such as "-forcereboot", do not set force_update.
                    if(this.parameters[i].toLowerCase().indexOf("-f")!=-1 && this.parameters[i].length()==2) {
                        force_update = true;
                        continue;
                    }
                }
               
                if(option.toLowerCase().indexOf("-forcereboot")!=-1)
                {
                    MOut.getForCommand(this).println("Option: Reboot");
                    reboot = true;
                }else{
                    reboot = false;
                }
               
                if(option.toLowerCase().indexOf("-n")!=-1)
                {
                    MOut.getForCommand(this).println("Option: NVRAM overwrite");
                    keepNVRAM = false;
                }
               
                // Flash flags: 0x1 keep NVRAM, 0x2 ME region, 0x8 preserve SMBIOS
                flags = keepNVRAM ? 1 : 0;
               
                if(option.toLowerCase().indexOf("-mer")!=-1)
                {
                    MOut.getForCommand(this).println("Option: ME region");
                    flags |= 2;
                }
               
                if(option.toLowerCase().indexOf("-r")!=-1)
                {
                    MOut.getForCommand(this).println("Option: SMBIOS preserve");
                    flags |= 8;
                }
               
               
                if(option.toLowerCase().indexOf("-pch")!=-1)
                {
                    pch = true;
                }
               
                if(option.toLowerCase().indexOf("-checkequalversion")!=-1){
                	checkEqualVersion = true;
                }
               
                // These checks run in order and a later match overrides an earlier one, so "-w1
                // -w3" leaves w at 180.
                if(option.toLowerCase().indexOf("-w1")!=-1)
                {
                    w = 60;
                }
               
                if(option.toLowerCase().indexOf("-w2")!=-1)
                {
                    w = 120;
                }
               
                if(option.toLowerCase().indexOf("-w3")!=-1)
                {
                    w = 180;
                }
               
                if(option.toLowerCase().indexOf("-w4")!=-1)
                {
                    w = 240;
                }
               
                // The last matching option from -s2 to -s32 wins, 1 stays the default, and "-s1"
                // is applied after session selection below.
                if(option.toLowerCase().indexOf("-s2")!=-1)
                {
                    maxSession2 = 2;
                }
               
                if(option.toLowerCase().indexOf("-s4")!=-1)
                {
                    maxSession2 = 4;
                }
               
                if(option.toLowerCase().indexOf("-s8")!=-1)
                {
                    maxSession2 = 8;
                }
               
                if(option.toLowerCase().indexOf("-s16")!=-1)
                {
                    maxSession2 = 16;
                }
               
                if(option.toLowerCase().indexOf("-s32")!=-1)
                {
                    maxSession2 = 32;
                }
               
                if(option.toLowerCase().indexOf("-d")!=-1)
                {
                    debug = true;
                }
                
                if(option.toLowerCase().indexOf("-crossupdate")!=-1)
                {                    
                    // Takes everything after the 12-character keyword up to the end of the joined
                    // option string, trimmed, so any options written after "-crossupdate" become
                    // part of the model name.
                    crsupd = option.substring(option.toLowerCase().indexOf("-crossupdate") + 12, option.length()).trim();
                    NoCrossUpdate = false;
                }


            }else{
                flags = 1;
                reboot = false;
           
            }
            IPMIChassisCommand chs = new IPMIChassisCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
            // Read once; this value alone decides whether the shutdown path below is entered.
            boolean isPowerON = chs.isPowerOn();
           
            if((IPMIMessagingCommand.isAST2600GUID(guid) || IPMIMessagingCommand.isX12RoTGUID(guid) || IPMIMessagingCommand.isX12RoTHW1GUID(guid) ||
                    IPMIMessagingCommand.isH12RoTGUID(guid) || IPMIMessagingCommand.isAST2600HW1GUID(guid) || IPMIMessagingCommand.isB12RoTHW1GUID(guid)
                    || IPMIMessagingCommand.isM12GUID (guid) || IPMIMessagingCommand.isB12AST2600GUID(guid) || IPMIMessagingCommand.isB12AST2600MAC1GUID(guid)
                    || IPMIMessagingCommand.isAST2600HW1ROT20GUID(guid) || IPMIMessagingCommand.isX12DSCGUID(guid) || IPMIMessagingCommand.isX12DGQGUID(guid)
                    || IPMIMessagingCommand.isX12SPTGUID(guid) || IPMIMessagingCommand.isB13AST2600RoTGUID(guid) || IPMIMessagingCommand.isB14AST2600RoT20GUID(guid)
                    || IPMIMessagingCommand.isH13ROTMAC12GUID(guid) || IPMIMessagingCommand.isH13ROTMAC34GUID(guid))&& isPowerON) 
            {
                // Without -forcereboot a powered-on host of these families stops with 149; with it
                // the host is powered down and polled.
                if(reboot==false) {
                    MOut.getForCommand(this).println("Update BIOS image requires system power off");
                    this.statusCode = 149;
                    return;
                }else {
                    MOut.getForCommand(this).println("Update BIOS image requires system power off");
                    MOut.getForCommand(this).println("\nGoing to force shutdown the system");
                    chs.powerDown();
                    Thread.sleep(2000);
                    MOut.getForCommand(this).println("Detecting system power status");
                    int triedcount = 0;
             
                    int maxTry=10;
                    // Polls once a second; after 10 sleeps with power still on, the next check
                    // gives up with 149, about 12 seconds in total counting the initial 2-second
                    // pause.
                    while(chs.isPowerOn()) {
                        if (triedcount < maxTry) {
                            Thread.sleep(1000);
                        } else {
                            MOut.getForCommand(this).println("Can not shut down this system");
                            this.statusCode = 149;
                            return;
                        }
                        triedcount += 1;
                    }
                    MOut.getForCommand(this).println("\nSystem power status: off");
                    Thread.sleep(2000);
                }
            }
           
            String filename = this.parameters[0];
            File file = new File(filename);
            // This check comes after any forced shutdown, so the host is already off if the file
            // turns out to be missing.
            if( file.isFile() == false)
            {
                MOut.getForCommand(this).println("File is not found");
                this.usage();
                this.statusCode = 147;
                return;
            }
            try {
                //startup flasher.
                ipmiX9BIOSOEMCommand = new IPMIX9BIOSOEMCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
                boolean isMultiSession = false;
               
                try {
                    // If the query throws, multi-session upload stays treated as unsupported.
                    isMultiSession = ipmiX9BIOSOEMCommand.ifMultiSessionUploadSupported();
                }catch(Exception e) {
                }

                // A speed-test result over 50 (shown as ms in the debug output) marks the link as
                // slow enough to use several sessions.
                int performance = ipmiX9BIOSOEMCommand.speedTest();
                boolean MISCVAL = performance > 50;
               
                int usedSession=0;
               
                // Without an -s option, several sessions are used only when the link is slow and
                // multi-session upload is supported, capped at 8; for example, 7 free sessions
                // give 4, 3 give 2, and 2 or fewer stay at 1. An explicit request above the free
                // count falls back to 1, and without multi-session support 1 is used regardless.
                if (maxSession2 == 1) {
                    if (MISCVAL && isMultiSession) {
                        if (maxSession > 32 || maxSession > 16)    usedSession = 8;
                        else if(maxSession > 8) usedSession = 8;
                        else if(maxSession > 4) usedSession = 4;
                        else if(maxSession > 2) usedSession = 2;
                        else usedSession = maxSession2;
                    }
                    else {
                        usedSession = maxSession2;
                    }
                }else {
                    if (maxSession2 > maxSession) 
                        maxSession2 = 1;
                   
                    if(isMultiSession == false) 
                        usedSession = 1;
                    else {
                        usedSession = maxSession2;
                    }
                }
               
                // match "-s1" as a whole option so that "-s16" does not trigger it
                if((" " + option.toLowerCase()).indexOf(" -s1 ")!=-1)
                {
                    usedSession = 1;
                }
                if (debug) {
                    MOut.getForCommand(this).println("Multi Session Upload Enabled ? " + isMultiSession);
                    MOut.getForCommand(this).println("Speed             = " + performance + "ms");
                    MOut.getForCommand(this).println("Available Session = " + maxSession);
                     
                    MOut.getForCommand(this).println("Use Session       = " + usedSession + " session(s)");
                }
                //Start BIOS flash post working      
                ipmiX9BIOSOEMCommand.setMOut(MOut.getForCommand(this));
                    // Without -crossupdate, crsupd stays null and null is passed as the
                    // replacement model name.
                    ipmiX9BIOSOEMCommand.replacedModelName = crsupd;		//Change model for BIOS update
                // The boolean result alone picks status 0 or 149; exceptions are mapped below to
                // 145 for timeouts, 82 for other IPMI errors and 148 for anything else.
                if (ipmiX9BIOSOEMCommand.flashBIOSNew(1024, flags, filename, usedSession, reboot,force_update,pch,NoCrossUpdate,checkEqualVersion,w)) {
                    this.statusCode = 0;
                } else {
                    this.statusCode = 149;
                }
             
            } catch(IPMITimeoutException ex) {
                MOut.getForCommand(this).println(ex.getMessage());
                this.statusCode = 145;
            } catch(IPMIException ex) {
                MOut.getForCommand(this).println(ex.getMessage());
                this.statusCode = 82;
            } catch(Exception ex) {
                MOut.getForCommand(this).println(ex.getMessage());
                this.statusCode = 148;
            }
        }else{
            MOut.getForCommand(this).println("The command is deprecated on this device. Please use 'bios rfupdate' command instead.");
            this.statusCode = 153;
            return;
        }

    }
   
    /**
     * Swaps the two elements in place and returns the same array, so the caller's array is changed
     * as well.
     */
    public static final <T> byte[] swap(byte [] a, int i, int j){
        byte t = a[i];
        a[i] = a[j];
        a[j] = t;
        return a;
    }
   
    public void usage() {
        MOut.getForCommand(this).println("Usage: bios update <filename> [options...]");
        MOut.getForCommand(this).println("Options: ");
        MOut.getForCommand(this).println("           -N: Program NVRAM");
        MOut.getForCommand(this).println("           -R: Preserve SMBIOS");
        MOut.getForCommand(this).println("         -MER: Program ME Firmware ME Region");
        MOut.getForCommand(this).println(" -FORCEREBOOT: Force to reboot after BIOS update");
        MOut.getForCommand(this).println("");
        MOut.getForCommand(this).println("Example:");
        MOut.getForCommand(this).println("bios update X10.bin -N -R -MER");
        MOut.getForCommand(this).println("");
        MOut.getForCommand(this).println("* This function needs to activate Node product key");
       

    }
}
