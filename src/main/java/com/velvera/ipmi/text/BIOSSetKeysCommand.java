/*
 * Reads a semicolon-separated key file line by line. For each well-formed "MAC;IP;key" line it
 * opens an IPMI session to that IP, confirms that the BMC reports the same MAC, and activates the
 * key through LicenseManager. Every non-empty line leaves an entry in a log named after the input
 * file with ".act" appended, so the log follows the input order. runCommand reads parameters[0]
 * without checking it, so it relies on preValidate having passed, and the current user name and
 * password are reused for every target BMC.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class BIOSSetKeysCommand extends BIOSAbstractCommand {
    public void usage() {
        MOut.getForCommand(this).println("This command is used to activate Node product key via a file");
        MOut.getForCommand(this).println("It is used for Node product keys activation on multiple BMCs");
    }
 
    @Override
    public boolean preValidate() {
    	// Only parameters[0] is validated as an existing file; runCommand reads no other
    	// parameter.
    	if (parameters == null) {
    		MOut.getForCommand(this).println("Node product key file is required");
            MOut.getForCommand(this).println("");
            this.usage();
            this.statusCode = 149;
            return false;
        }
    	if (new File(parameters[0]).isFile() == false) {
            MOut.getForCommand(this).println("Cannot find file : " + parameters[0]);
            this.statusCode = 149;
            return false;
        }
        return true;
    }
   
    @Override
    public void runCommand() throws Exception {
        if(checkIfSystemLockdown())return;
     
        String fileName = this.parameters[0];
        BufferedReader readFile = new BufferedReader(new FileReader(fileName));
        String data;
        boolean isActive = false;
        // An empty line is skipped without logging, while a "#" line is copied unchanged to the
        // log.
        while ((data = readFile.readLine()) != null) {
            if (data.length() == 0) continue;
            else if(data.startsWith("#")){
                writeLog(fileName + ".act", data);
                continue;
            } else {
                String mac;
                String ip;
                String key;
                try{
                	// Only the first three ";" tokens are read, so trailing fields are ignored.
                	// Fewer than three tokens throws NoSuchElementException, caught below, and the
                	// raw line is logged instead of processed. A key passes if it matches either
                	// the regular or the HSM format.
                	StringTokenizer toker = new StringTokenizer(data, ";");
                	mac = toker.nextToken();
                	ip = toker.nextToken();
                	key = toker.nextToken();
                	if(IPMILanCommand.isMacAddressNoColon(mac)==false 
                			|| IPMILanCommand.isIPAddress(ip)==false 
                			|| (ByteUtility.validateKeyFormat(key)==false && ByteUtility.validateHSMKeyFormat(key)==false)){
                		writeLog(fileName + ".act", data);
                		continue;
                	}
                }catch(NoSuchElementException e){
            		writeLog(fileName + ".act", data);
            		continue;
                }
                
                MOut.getForCommand(this).print("Activating Node product key at " + ip + "... ");
                int activateResult = activateProductKey(ip,mac,key);
                String strTemp;
                // Maps the code from activateProductKey to the text that is printed and logged;
                // for example, 2 gives "Error: MAC does not match", and the 99 returned for
                // unexpected exceptions falls through to "Error: unknown".
                switch (activateResult) {
                    case 0:
                        strTemp = "Done";
                        break;
                    case 1:
                        strTemp = "Error: Cannot connect to IP";
                        break;
                    case 2:
                        strTemp = "Error: MAC does not match";
                        break;
                    case 3:
                    	strTemp = "Error: Node product Key invalid";
                        break;
                    default:
                        strTemp = "Error: unknown";
                        break;
                }
                MOut.getForCommand(this).println(strTemp);
                // This status reflects only the latest line and is set to 0 again after the loop
                // in both branches, so per-key outcomes are visible only in the .act log.
                if(strTemp.equals("Done")){
                	statusCode = 0;
                }else{
                	statusCode = 149;
                }
                writeLog(fileName + ".act", mac + ";" + ip + ";" + strTemp);
                isActive = true;
            }
        }
        readFile.close();
        // True once at least one line reached activation, whatever its outcome.
        if(isActive) {
            System.out.println("file " + fileName + ".act is created");  
            System.out.println("Please check this file for the result of Node product keys activation");
            statusCode = 0;
        }
        else{
        	System.out.println("None of valid data to process Node product key");
        	statusCode = 0;
        }
    }
   
    /**
     * Returns 0 on success, 1 when no session can be created, 2 when the MAC read from the BMC
     * differs (ignoring case) from the file, 3 when the key is rejected or activation throws
     * IPMIException, and 99 on any other exception. Every path after session creation closes the
     * session before returning.
     */
    public int activateProductKey(String ip,String mac,String nodeKey){
        IPMIInterfaceConfig config_setting = new IPMIInterfaceConfig();
        config_setting.setIp(ip);
        config_setting.setUserName(config.getUserName());
        config_setting.setPassword(config.getPassword());
        config_setting.setPrivilege((byte) 4);

        IPMIX9BIOSOEMCommand pCommand = new IPMIX9BIOSOEMCommand(null);
        IPMILanCommand lCommand = new IPMILanCommand(null);
       
        ISessionController pSession = SessionControllerFactory.createSessionController(config_setting, pCommand);
        if (pSession == null)    return 1;
       
        // The LAN command is wired to pCommand's interface after the session is created on it, so
        // both commands use the same session.
        lCommand.setIPMIInterface(pCommand.getIPMIInterface());
       
        try {
            String macs1 = lCommand.getMAC2Ex();
            if (mac.equalsIgnoreCase(macs1) == false) {
                pSession.closeSession();
                return 2;
            }
            LicenseManager m_lcs = new LicenseManager(pCommand.getIPMIInterface(), config_setting);
            try {
                if(m_lcs.activateLicense(nodeKey) == false) {
                    pSession.closeSession();
                    return 3;
                }
            }catch (IPMIException ipmi){
				ipmi.printStackTrace();
                pSession.closeSession();
                return 3;
			}
            pSession.closeSession();
            return 0;
        } catch (Exception e) {
            pSession.closeSession();
            return 99;
        }
    }
   
    /**
     * Opens the file in append mode for each message and closes it again, so output from earlier
     * runs stays in the file; an IOException is reported on stdout and the message is dropped.
     */
    public void writeLog(String fileName,String Message){
        try{
            FileWriter outFile = new FileWriter(fileName,true);
            outFile.write(Message + "\n");
            outFile.close();
        }catch(IOException ex){
            System.out.println("--- error to write log[" + fileName +"]! ---");
        }
    }
}
