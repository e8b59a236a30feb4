/*
 * Scans an IPv4 range for management controllers and appends the MAC and IP of each one that
 * supports BIOS update to a file. execute checks the parameter count and clears OOB_PROJECT for
 * the run, restoring it afterward. collectMACForX9BIOSUpdate expands the range, starts one
 * FindDevice thread per address to probe its system GUID, and waits a fixed time. For each thread
 * that got an answer, it logs in and reads the MAC. Addresses where no session could be opened are
 * listed at the end with the credentials that were tried.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

public class BIOSGetMACsCommand extends Command
{
    /**
     * These are filled from parameters in execute. username and password stay null when only 4
     * parameters are given, and the config credentials are used instead.
     */
    String startIP;
    String endIP;
    String netMask;
    String filename;
    String username;
    String password;

    public void usage()
    {
        MOut.getForCommand(this).println("This command is used to collect MAC addresses in a IP range");
        MOut.getForCommand(this).println("A file will be generated for node product key activation");
    }

    @Override
    public void execute() throws Exception
    {
        // Exactly 4 or 6 parameters are accepted: start IP, end IP, mask and file, plus an
        // optional user and password pair.
        if (parameters != null && (parameters.length == 4 | parameters.length == 6))
        {
            startIP = parameters[0];
            endIP = parameters[1];
            netMask = parameters[2];
            filename = parameters[3];
            username = (parameters.length == 6) ? parameters[4] : null;
            password = (parameters.length == 6) ? parameters[5] : null;

            // The global flag is saved and cleared for the scan, then put back on both the failure
            // path and the normal path, so later commands see the old value.
            boolean old_oob_project = GlobalDefine.OOB_PROJECT;
            GlobalDefine.OOB_PROJECT = false;

            try
            {
                collectMACForX9BIOSUpdate(startIP, endIP, netMask, filename);
            }
            catch (Exception e)
            {
                statusCode = 147;
                MOut.getForCommand(this).println(e.getMessage());
                GlobalDefine.OOB_PROJECT = old_oob_project;
                return;
            }

            GlobalDefine.OOB_PROJECT = old_oob_project;
            statusCode = 0;
        }
        else
        {
            MOut.getForCommand(this).println("parameter error!");
            MOut.getForCommand(this).println("");
            usage();
            statusCode = 147;
        }
    }

    public void collectMACForX9BIOSUpdate(String startIP, String endIP, String netMask, String filename) throws Exception
    {
        // A malformed range throws here, before any probe thread starts.
        ArrayList<String> addresses = allAddress(startIP, endIP, netMask);
        ArrayList<FindDevice> findDevices = getAllPossibleIPMIDevice(addresses);
        findIPMIDevice(findDevices);
    }

    public void findIPMIDevice(ArrayList<FindDevice> findDevices)
    {
        MOut.getForCommand(this).println("Finding BIOS update available Devices ...");
        // Threads are started 10 ms apart rather than all at once, and interruptions of these
        // sleeps are ignored.
        for (int i = 0; i < findDevices.size(); i++)
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException ex)
            {

            }
            findDevices.get(i).start();
        }
        if (findDevices.size() != 0)
        {
            try
            {
                // The method waits a fixed 18 seconds instead of joining the threads, so only
                // probes that finished by then have doneGet set.
                Thread.sleep(18000);
            }
            catch (InterruptedException ex)
            {

            }
        }

        FileWriter fw;
        try
        {
            // Append mode keeps any existing lines in the file and adds the new ones after them.
            fw = new FileWriter(filename, true);
        }
        catch (IOException ex)
        {
            MOut.getForCommand(this).println("Create file error");
            return;
        }

        // Credentials given for this run replace the config ones only when they are present.
        String inputUsername = username == null ? config.getUserName() : username;
        String inputPassword = password == null ? config.getPassword() : password;
        ArrayList<String> cannotLogInDevice = new ArrayList<String>();
        int deviceCounter = 0;
        for (int i = 0; i < findDevices.size(); i++)
        {
            if (findDevices.get(i).doneGet)
            {
                IPMIInterfaceConfig interfaceConfig = new IPMIInterfaceConfig();
                interfaceConfig.setIp(findDevices.get(i).ip);
                interfaceConfig.setUserName(inputUsername);
                interfaceConfig.setPassword(inputPassword);

                // getMACAddress returns "CANNOT_LOGIN" when no session opens, null when the device
                // lacks BIOS update support or the query failed, and otherwise the MAC.
                String MAC = getMACAddress(interfaceConfig);
                if (MAC != null)
                {
                    if (MAC.equals("CANNOT_LOGIN"))
                    {
                        cannotLogInDevice.add(findDevices.get(i).ip);
                    }
                    else
                    {
                        try
                        {
                            // Each line is "MAC;IP" plus a newline. A write failure closes the
                            // file and throws a RuntimeException, which execute catches and
                            // reports with status 147.
                            fw.write(MAC + ";" + findDevices.get(i).ip + "\n");
                            MOut.getForCommand(this).println(MAC + " ; " + findDevices.get(i).toString());
                            deviceCounter++;
                        }
                        catch (IOException ex)
                        {
                            try
                            {
                                fw.close();
                            }
                            catch (IOException closeEx)
                            {
                            }
                            throw new RuntimeException("error write to file", ex);
                        }
                    }
                }
            }
        }

        if (deviceCounter == 0)
        {
            MOut.getForCommand(this).println("No Device found!");
        }
        else
        {
            MOut.getForCommand(this).println(deviceCounter + " device(s) found. " + filename + " was created");
        }

        for (int i = 0; i < cannotLogInDevice.size(); i++)
        {
            // Lists each address where no session could be opened, together with the user name and
            // password that were tried.
            MOut.getForCommand(this).println(cannotLogInDevice.get(i) + " cannot login by " + inputUsername + "/" + inputPassword);
        }

        try
        {
            fw.close();
        }
        catch (IOException ex)
        {
            MOut.getForCommand(this).println("Error to close file");
        }
    }

    public ArrayList<FindDevice> getAllPossibleIPMIDevice(ArrayList<String> addresses)
    {
        ArrayList<FindDevice> devices = new ArrayList<FindDevice>();
        for (int i = 0; i < addresses.size(); i++)
        {
            // Each probe uses timeout 8 and retry 2 instead of the 5 and 1 of the single-argument
            // constructor.
            devices.add(new FindDevice(addresses.get(i), 8, 2));
        }
        return devices;
    }

    public ArrayList<String> allAddress(String startIP, String endIP, String netMask) throws Exception
    {
        // The format checks run first so that each input gets its own error message before any
        // name is resolved.
        if (!IPMILanCommand.isIPAddress(startIP))
        {
            throw new Exception("Start IP format error!");
        }
        else if (!IPMILanCommand.isIPAddress(endIP))
        {
            throw new Exception("End IP format error!");
        }
        else if (!IPMILanCommand.isIPAddress(netMask))
        {
            throw new Exception("NetMask format error!");
        }

        ArrayList<String> addresses = new ArrayList<String>();
        InetAddress ips;
        InetAddress ipe;
        InetAddress netmask;
        try
        {
            ips = InetAddress.getByName(startIP);
        }
        catch (Exception ex)
        {
            throw new Exception("Start IP invalid!");
        }
        try
        {
            ipe = InetAddress.getByName(endIP);
        }
        catch (Exception ex)
        {
            throw new Exception("End IP invalid!");
        }
        try
        {
            netmask = InetAddress.getByName(netMask);
        }
        catch (Exception ex)
        {
            throw new Exception("NetMask invalid!");
        }
        if ((ips.hashCode() & netmask.hashCode()) != (ipe.hashCode() & netmask.hashCode()))
        {
            throw new Exception("Start IP and End IP must locate within same network segment");
        }

        // an IPv4 InetAddress hashes to its address as an int
        for (int i = ips.hashCode(); i <= ipe.hashCode(); i++)
        {
            addresses.add(intToIP(i));
            if (i == ipe.hashCode())
            {
                break;
            }
        }
        return addresses;
    }

    public String intToIP(int i)
    {
        String ip = new String();

        ip = ip + ((byte) (i >> 24) & 0xff);
        ip += "." + ((byte) (i >> 16) & 0xff);
        ip += "." + ((byte) (i >> 8) & 0xff);
        ip += "." + ((byte) i & 0xff);
        return ip;
    }

    public String getMACAddress(IPMIInterfaceConfig interfaceConfig)
    {
        boolean x9bios = false;
        interfaceConfig.setPrivilege((byte) 4);
        IPMILanCommand ipmiCMMOEMCommand = new IPMILanCommand(null);
        // A null controller counts as a failed login and is reported back as the "CANNOT_LOGIN"
        // marker.
        ISessionController sessionController = SessionControllerFactory.createSessionController(interfaceConfig, ipmiCMMOEMCommand);
        if (sessionController == null)
        {
            return "CANNOT_LOGIN";
        }

        IPMIX9BIOSOEMCommand ipmiX9BIOSOEMCommand = new IPMIX9BIOSOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());

        String MAC = null;
        // If reading the MAC throws, the support check is skipped and x9bios stays false, so the
        // result is null. The catch does not rethrow, so the session is closed on both paths.
        try{
            MAC = ipmiCMMOEMCommand.getMAC2Ex();
            x9bios = ipmiX9BIOSOEMCommand.checkIfSupportBIOSUpdate();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        sessionController.closeSession();
        return x9bios?MAC:null;
    }

    /**
     * Probe thread for one address: run asks for the system GUID and, if one comes back, records
     * the firmware type and sets doneGet. The scanning thread reads doneGet after its fixed sleep.
     */
    class FindDevice extends Thread
    {

        public String ip;
        public String type;
        boolean doneGet = false;
        IPMIInterfaceConfig config;
        int timeout;
        int retry;

        public FindDevice(String ip, int timeout, int retry)
        {
            this.ip = ip;
            this.timeout = timeout;
            this.retry = retry;
            config = new IPMIInterfaceConfig();
            config.setIp(ip);
            config.setTimeout(timeout);
            config.setRetry(retry);
        }

        public FindDevice(String ip)
        {
            this(ip, 5, 1);
        }

        @Override
        public void run()
        {
            byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ip, timeout, retry);
            if (guid != null)
            {
                type = IPMIMessagingCommand.getFWTypeByGUID(guid);
                doneGet = true;
            }
        }

        @Override
        public String toString()
        {
            // Pads the IP and the type to 20 characters each for the console listing.
            return String.format("  %-20s \t %-20s", ip, type);
        }
    }
}
