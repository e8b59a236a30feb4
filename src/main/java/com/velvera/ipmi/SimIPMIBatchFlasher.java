/*
 * Command-line tool that flashes one firmware file onto every host listed, one per line, in a text
 * file, using the same user name and password for each host. main_seq logs into each host in turn
 * at privilege 4, runs flashFirmware through an IPMIRaritanOEMCommand and prints a Done or Failed
 * table at the end. main instead hands each line to its own FlashThread and returns without
 * waiting or summarizing. Both require exactly four arguments and exit with status 1 on bad usage
 * or a file read error.
 */
package com.velvera.ipmi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SimIPMIBatchFlasher
{

    public SimIPMIBatchFlasher()
    {
    }

    public static void main_seq(String args[])
    {
        ArrayList ipList = new ArrayList();
        ArrayList resultList = new ArrayList();
        if(args.length != 4)
        {
            System.out.println("SIM IPMI Batch flash tool (Build:070328) 2007 Acme Hardware Ltd.");
            System.out.println("Usage:");
            System.out.println("SimIPMIBatchFlasher FILENAME USERNAME PASSWORD FIRMWARE");
            System.out.println("  FILENAME: A devices list File");
            System.out.println("  USERNAME: username");
            System.out.println("  PASSWORD: password");
            System.out.println("  FIRMWARE: A SIM IPMI firmware (*.bin)");
            System.exit(1);
        }
        boolean error = false;
        String file = args[0];
        String username = args[1];
        String password = args[2];
        String firmware = args[3];
        MessageCenter.getInstance().deleteObservers();
        System.out.println("SIM IPMI Batch flash tool v1.0(Build:070328) 2007 Acme Hardware Ltd.");
        BufferedReader in = null;
        try
        {
            FileInputStream input = new FileInputStream(file);
            InputStreamReader inputReader = new InputStreamReader(input);
            in = new BufferedReader(inputReader);
            for(String ip = null; (ip = in.readLine()) != null;)
            {
                // Every line, blank ones included, is treated as a host. Each completed iteration
                // adds one entry to ipList and one to resultList, so index i pairs a host with its
                // outcome in the summary.
                ipList.add(ip);
                System.out.println((new StringBuilder("=== Flash frimware to ")).append(ip).append("").toString());
                IPMIInterfaceConfig ipmiInterfaceConfig = new IPMIInterfaceConfig();
                ipmiInterfaceConfig.setIp(ip);
                ipmiInterfaceConfig.setUserName(username);
                ipmiInterfaceConfig.setPassword(password);
                ipmiInterfaceConfig.setPrivilege((byte)4);
                IPMIRaritanOEMCommand command = new IPMIRaritanOEMCommand(null);
                // The returned controller is ignored. If login fails, the command has no
                // interface, and that failure surfaces only through flashFirmware.
                SessionControllerFactory.createSessionController(ipmiInterfaceConfig, command);
                try
                {
                    command.flashFirmware(firmware);
                    resultList.add("Done");
                }
                catch(Exception e)
                {
                    resultList.add("Failed");
                    System.out.println((new StringBuilder("Flash failed. ")).append(e.getMessage()).toString());
                }
            }

            in.close();
            inputReader.close();
            input.close();
        }
        catch(FileNotFoundException e)
        {
            System.out.println("Read file error!");
            error = true;
        }
        catch(IOException e)
        {
            System.out.println("IO error!");
            error = true;
        }
        if(in != null)
            try
            {
                in.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        // A read error exits with status 1 before the summary, so results already gathered for
        // earlier hosts are not printed.
        if(error)
            System.exit(1);
        System.out.println("=== Result:");
        for(int i = 0; i < ipList.size(); i++)
            System.out.println((new StringBuilder()).append(ipList.get(i)).append(" ....... ").append(resultList.get(i)).toString());

    }

    public static void main(String args[])
    {
        if(args.length != 4)
        {
            System.out.println("SIM IPMI Batch flash tool (Build:070411 Thread Version) 2007 Acme Hardware Ltd.");
            System.out.println("Usage:");
            System.out.println("SimIPMIBatchFlasher FILENAME USERNAME PASSWORD FIRMWARE");
            System.out.println("  FILENAME: A devices list File");
            System.out.println("  USERNAME: username");
            System.out.println("  PASSWORD: password");
            System.out.println("  FIRMWARE: A SIM IPMI firmware (*.bin)");
            System.exit(1);
        }
        boolean error = false;
        String file = args[0];
        String username = args[1];
        String password = args[2];
        String firmware = args[3];
        MessageCenter.getInstance().deleteObservers();
        System.out.println("SIM IPMI Batch flash tool v1.0(Build:070328) 2007 Acme Hardware Ltd.");
        System.out.println("Read devices list ...");
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String ip = null;
            // Each line starts a FlashThread at once, so all hosts are flashed concurrently; main
            // does not join the threads and prints no result table.
            for(; (ip = in.readLine()) != null; (new FlashThread(ip, username, password, firmware)).start());
        }
        catch(FileNotFoundException e)
        {
            System.out.println("Read file error!");
            error = true;
        }
        catch(IOException e)
        {
            System.out.println("IO error!");
            error = true;
        }
        if(in != null)
            try
            {
                in.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        // If reading fails partway through, System.exit stops the JVM, which ends any FlashThreads
        // already started for earlier lines.
        if(error)
            System.exit(1);
    }
}
