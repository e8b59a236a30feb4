/*
 * Scans IPv4 addresses for IPMI devices, either an explicit start-to-end range checked against a
 * netmask or hosts 1–254 of each local interface's subnet. Each address becomes a
 * FindDeviceRunnable run on the thread pool that execute creates. findIPMIDevice(ArrayList,
 * boolean) submits the tasks, polls until they finish or ten minutes pass, then stops the pool.
 * Only tasks that marked doneGet are added to the HostCenter found-host buffer, saved to
 * found.ser, and put in the static foundDevice map that FoundCommand reads.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.MessageCenter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FindCommand extends Command
{
    /**
     * A full /16 of 65536 addresses passes; one address more makes allAddress throw.
     */
    private static final int	FIND_DEVICE_LIMITATION	= 65536;
    /**
     * Up to 2048 addresses are probed at once, and the remaining tasks wait in the pool's queue.
     */
    private static final int	THREAD_POOL_SIZE	= 2048;
    /**
     * Shared by all instances and by FoundCommand. It keeps insertion order, and a later scan that
     * finds the same IP replaces its type instead of adding a row.
     */
    public static HashMap<String, String>	foundDevice	= new LinkedHashMap<String, String>();
    /**
     * Set by execute and shut down and nulled at the end of each scan, so the scanning methods
     * work only after execute has created it.
     */
    private ThreadPoolExecutor	excutor;

    @Override
    public void execute()
    {
        // Initial thread pool
        excutor = null;
        excutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        // find command + range
        if (parameters != null)
        {
            // Start IP, end IP and netmask must be the first three parameters. An empty array
            // takes the error branch, while a null array means a local scan.
            if (parameters.length >= 3)
            {
                String startIP = parameters[0];
                String endIP = parameters[1];
                String netMask = parameters[2];

                // -g may appear anywhere, even among the first three parameters, and adds the GUID
                // column to the printed results.
                boolean hasg = false;
                for (String p : parameters)
                {
                    hasg = p.equals("-g");
                    if (hasg)
                        break;
                }
                // Set before scanning so that a range error inside findIPMIDevice can replace it
                // with 147.
                this.statusCode = 0;
                findIPMIDevice(startIP, endIP, netMask, hasg);
                return;
            }
            else
            {
                MOut.G(this).println("parameter error!");
                this.statusCode = 147;
                return;
            }
        }
        // find command
        this.findLocalIPMIDevice();
        this.statusCode = 0;
    }

    /**
     * Any exception from allAddress, whether a format, segment, lookup or limit error, is printed
     * and ends the command with 147 before any task is made.
     */
    public void findIPMIDevice(String startIP, String endIP, String netMask, boolean hasg)
    {
        try
        {
            ArrayList<String> scanList = allAddress(startIP, endIP, netMask);
            findIPMIDevice(getAllPossibleIPMIDevice(scanList), hasg);
        }
        catch (Exception e)
        {
            MOut.G(this).println(e.getMessage());
            this.statusCode = 147;
            return;
        }
    }

    /**
     * Scan ip devices by subnet, for example : 192.168.1.0/24
     */
    public void findLocalIPMIDevice()
    {
        findIPMIDevice(getAllPossibleIPMIDevice(findLocalIPs()), false);
    }

    /**
     * IP device scanner
     * 
     * @param ipList
     *            Possible IP device list which ready to scanning
     */
    public void findIPMIDevice(ArrayList<FindDeviceRunnable> ipList, boolean hasg)
    {
        MOut.G(this).println("Finding IPMI Devices ...");
        long beginTime = System.currentTimeMillis();
        // Loop adding task to thread pool
        boolean found = false;
        int foundNumber = 0;
        // Queuing pauses 1 ms per task, so queuing alone takes at least about one second per
        // thousand addresses. Interrupts during the pause are ignored.
        for (int i = 0; i < ipList.size(); i++)
        {
            excutor.submit(ipList.get(i)); // create task
            try
            {
                Thread.sleep(1); // sleep for 1 ms
            }
            catch (InterruptedException e)
            {
            }
            ;
        }
        // Polls every 3 s and stops once the completed count reaches the task count or 600 s have
        // passed since beginTime.
        while (true)
        {
            try
            {
                Thread.sleep(3 * 1000); // sleep for 3 sec
            }
            catch (InterruptedException e)
            {
            }
            ;

            if (excutor.getCompletedTaskCount() >= ipList.size())
            {
                break;
            }
            if (System.currentTimeMillis() - beginTime > 600 * 1000)
            {
                break;
            }
        }
        // Stops new work, waits 800 ms, then interrupts whatever is left. A task that never
        // finished keeps doneGet false and is not reported.
        excutor.shutdown(); // close the pool
        try
        {
            if (!excutor.awaitTermination(800, TimeUnit.MILLISECONDS))
            {
                excutor.shutdownNow();
            }
        }
        catch (InterruptedException e)
        {
            excutor.shutdownNow();
        }
        excutor = null;
        // Results are read in list order, so output follows address order, not the order in which
        // tasks finished. Found hosts take this command's user name and password.
        for (int i = 0; i < ipList.size(); i++)
        {
            if (ipList.get(i).doneGet)
            {
                IPMIInterfaceConfig ipmiConfig = new IPMIInterfaceConfig();
                ipmiConfig.setIp(ipList.get(i).ip);
                ipmiConfig.setUserName(config.getUserName());
                ipmiConfig.setPassword(config.getPassword());
                HostCenter.getInstance().getFoundHostBuffer().addHost(ipmiConfig);
                foundNumber++;
                MOut.G(this).println(ipList.get(i).toString(hasg));
                foundDevice.put(ipList.get(i).ip, ipList.get(i).type);
                found = true;
            }
        }

        if (!found)
        {
            MOut.G(this).println("No IPMI Device found!");
        }
        else
        {
            try
            {
                // Written only when something was found. A save failure is ignored and the count
                // is still printed.
                HostCenter.getInstance().getFoundHostBuffer().setFilename("found.ser");
                HostCenter.getInstance().getFoundHostBuffer().save();
            }
            catch (IOException e)
            {
                // do nothing now
            }
            // show spend time
            long endTime = System.currentTimeMillis();
            // Integer division truncates, so 7.9 s prints as 7 sec.
            System.out.println("Elapsed time: " + (endTime - beginTime) / 1000 + " sec");
            MOut.G(this).println(
                    foundNumber + " IPMI device(s) found. Use \"found\" to list found devices");
        }
    }

    /**
     * Wrap every IP into a device finder task
     * 
     * @return finder task list
     */
    public ArrayList<FindDeviceRunnable> getAllPossibleIPMIDevice(ArrayList<String> ipList)
    {
        ArrayList<FindDeviceRunnable> possibleIPList = new ArrayList<FindDeviceRunnable>();
        // Finding all possible IPMI Devices
        for (int i = 0; i < ipList.size(); i++)
        {
            // The values 3 and 2 become the task's timeout and retry for both its config and the
            // GUID query.
            possibleIPList.add(new FindDeviceRunnable(ipList.get(i), 3, 2));
        }
        return possibleIPList;
    }

    /**
     * Scan local IPs
     * 
     * @return all addresses of the local subnets
     */
    public ArrayList<String> findLocalIPs()
    {
        ArrayList<String> targetList = new ArrayList<String>();
        /** Get all local addresses */
        InetAddress[] local = null;
        // A failure to read the interfaces is swallowed and local stays null, which yields an
        // empty list and therefore an empty scan.
        try
        {
            local = this.getAllLocalUsingNetworkInterface();
        }
        catch (UnknownHostException e)
        {
        }
        /** Add local IPs */
        for (int i = 0; local != null && i < local.length; i++)
        {
            // Two local addresses in the same /24 each add the same 254 targets, so the list can
            // hold duplicates.
            String localip = local[i].getHostAddress();
            targetList.addAll(this.allAddress(localip));
        }
        return targetList;
    }

    /**
     * Collects every address of every interface in enumeration order, with no filtering. A
     * SocketException is rethrown as UnknownHostException.
     */
    private InetAddress[] getAllLocalUsingNetworkInterface() throws UnknownHostException
    {
        ArrayList<InetAddress> list = new ArrayList<InetAddress>();
        Enumeration<NetworkInterface> enumer = null;
        try
        {
            enumer = NetworkInterface.getNetworkInterfaces();
        }
        catch (SocketException e)
        {
            throw new UnknownHostException("127.0.0.1");
        }
        while (enumer.hasMoreElements())
        {
            Enumeration<InetAddress> iaEnum = enumer.nextElement().getInetAddresses();
            while (iaEnum.hasMoreElements())
            {
                InetAddress ia = iaEnum.nextElement();
                list.add(ia);
            }
        }

        InetAddress[] iaArray = new InetAddress[list.size()];
        for (int i = 0; i < iaArray.length; i++)
        {
            iaArray[i] = list.get(i);
        }
        return iaArray;
    }

    /**
     * Return list ranges from 1 to 254, for example: input 10.11.12.13,output [10.11.12.1 10.11.12.2
     * 10.11.12.3 ...]
     */
    public ArrayList<String> allAddress(String address)
    {
        ArrayList<String> allAddress = new ArrayList<String>();
        if (IPMILanCommand.isIPAddress(address) && !address.equals("127.0.0.1"))
        {
            String header = address.substring(0, address.lastIndexOf("."));
            for (int i = 1; i < 255; i++)
            {
                allAddress.add(header + "." + i);
            }
        }
        return allAddress;
    }

    /**
     * Return list ranges from startIP to endIP, for example:input startIP = 10.11.12.13,endIP = 10.11.12.16 
     * output this list [10.11.12.13,10.11.12.14,10.11.12.15,10.11.12.16]
     * @throws Exception 
     */
    public ArrayList<String> allAddress(String startIP, String endIP, String netMask) throws Exception
    {
        if (!IPMILanCommand.isIPAddress(startIP))
        {
            throw new Exception("Start IP format error!");
        }
        if (!IPMILanCommand.isIPAddress(endIP))
        {
            throw new Exception("End IP format error!");
        }
        if (!IPMILanCommand.isIPAddress(netMask))
        {
            throw new Exception("NetMask format error!");
        }
        ArrayList<String> allIP = new ArrayList<String>();
        InetAddress start = InetAddress.getByName(startIP);
        InetAddress end = InetAddress.getByName(endIP);
        InetAddress mask = InetAddress.getByName(netMask);
        if ((start.hashCode() & mask.hashCode()) != (end.hashCode() & mask.hashCode()))
        {
            throw new Exception("Start IP and End IP must locate within same network segment");
        }
        // A start above the end gives an empty list.
        for (int i = start.hashCode(); i <= end.hashCode(); i++)
        {
            allIP.add(intToIP(i));
            if (i == end.hashCode())
            {
                break;
            }
        }
        if (allIP.size() > FIND_DEVICE_LIMITATION)
        {
            throw new Exception("Device count is out of limitation(" + FIND_DEVICE_LIMITATION + ")");
        }
        return allIP;
    }

    /**
     * Translate int to ipV4 formatter string
     */
    public String intToIP(int number)
    {
        // The byte cast plus & 0xff gives each octet as 0–255; for example, 0x0A0B0C0D gives
        // 10.11.12.13.
        String intString = new String();
        intString += ((byte) (number >> 24)) & 0xff;
        intString += "." + (((byte) (number >> 16)) & 0xff);
        intString += "." + (((byte) (number >> 8)) & 0xff);
        intString += "." + (((byte) number) & 0xff);
        return intString;
    }

    /**
     * For unit test
     */
    public static void main(String[] args)
    {
        MessageCenter.getInstance().deleteObservers();
        FindCommand find = new FindCommand();
        try
        {
            InetAddress test = InetAddress.getByName("203.0.113.101");
            MOut.G().println(find.intToIP(test.hashCode() + 1));
        }
        catch (UnknownHostException e)
        {
        }
        try
        {
            ArrayList<String> noRangeIP = find.allAddress("203.0.113.1", "203.0.113.24","255.255.255.0");
            for (int i = 0; i < noRangeIP.size(); i++)
            {
                System.out.println(noRangeIP.get(i));
            }
        }
        catch (Exception e)
        {
            MOut.G().println(e.getMessage());
        }
    }

    /**
     * Real IPMI device finder
     */
    class FindDeviceRunnable implements Runnable
    {
        public String ip;
        int timeout;
        int retry;
        public String type;
        public String guid;
        IPMIInterfaceConfig	config;
        /**
         * Set only after a GUID is read. It is read once the pool stops, to choose which addresses
         * to report.
         */
        boolean doneGet = false;

        public FindDeviceRunnable(String ip, int timeout, int retry)
        {
            this.ip = ip;
            this.timeout = timeout;
            this.retry = retry;
            config = new IPMIInterfaceConfig();
            config.setIp(ip);
            config.setTimeout(timeout);
            config.setRetry(retry);
        }

        @Override
        public void run()
        {
            
            // The RMCP port (623 unless rmcp_port sets another) is tried for 3 s. Port 22 is a
            // fallback, tried for 1.5 s.
            if(this.isReachable(this.config.getIp(),this.config.getPort(),3000))
            {
                byte[] guidBytes = null;
                try
                {
                    guidBytes = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp(), this.timeout,
                            this.retry);
                }
                catch (Exception e)
                {

                }
                // If the query throws or returns null, doneGet stays false, so a host that accepts
                // TCP but gives no GUID is not reported.
                if (guidBytes != null)
                {
                    // Decoded with the platform default charset, then cut just after the first
                    // "MS" if one is present; otherwise the whole string is kept.
                    String fullStr = new String(guidBytes);
                    guid = fullStr.substring(0, fullStr.contains("MS") ? fullStr.indexOf("MS") + 2
                            : fullStr.length());
                    type = IPMIMessagingCommand.getFWTypeByGUID(guidBytes);
                    doneGet = true;
                }
            }
        }
        
        /**
         * Tries openPort within timeOutMillis, then port 22 within 1.5 s whatever openPort was,
         * and either success counts.
         */
        private boolean isReachable(String addr, int openPort, int timeOutMillis) 
        {
            // Any Open port on other machine
            // openPort =  22 - ssh, 80 or 443 - webserver, 25 - mailserver etc.
            try (Socket soc = new Socket()) 
            {
                soc.connect(new InetSocketAddress(addr, openPort), timeOutMillis);
                soc.close();
                return true;
            } 
            catch (IOException ex) 
            {
                
            }
            try (Socket soc = new Socket()) 
            {
                soc.connect(new InetSocketAddress(addr, 22), 1500);
                soc.close();
                return true;
            } 
            catch (IOException ex) 
            {
                
            }
            return false;
        }   
        public String toString(boolean hasg)
        {
            // With -g the columns are IP, GUID and type; otherwise IP and type, each
            // left-justified to its width.
            String formatter =  hasg?"  %-20s \t %-10s \t %-20s":"  %-20s \t %-20s";
            return hasg?String.format(formatter, ip, guid, type) : String.format(formatter, ip, type); 
        }
    }
}
