/*
 * Command-line tool that opens an admin session, sends OEM commands over IPMB to address 0x88 on
 * channel 0, and either prints version information from an image file (-v) or runs a flash flow
 * (-f). It also acts as the progress listener for those commands, printing a dot for each new
 * progress value and printing each message. flashJob retries a failed flash, and every attempt
 * reconnects from scratch.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.text.SuperBladeTool;

public class MEFlash implements IPMIDCMOEMCommand.Progress {

    /**
     * Starts at -1 so that the first progress value, even 0, prints a dot.
     */
    int valueBak = -1;
    String ip;
    String username;
    String password;
    String imageFile;

    public MEFlash(String ip, String username, String password, String imageFile) {
        this.ip = ip;
        this.username = username;
        this.password = password;
        this.imageFile = imageFile;
    }

    public void ver() throws Exception {
        MessageCenter.getInstance().deleteObservers();

        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(ip);
        config.setUserName(username);
        config.setPassword(password);
        config.setPrivilege((byte) 4); //Admin

        // The command is created without an interface; its interface is read back only after the
        // session controller has been built with it, and is then wrapped in the IPMB.
        IPMIDCMOEMCommand oemCommand = new IPMIDCMOEMCommand(null);
        ISessionController sc = SessionControllerFactory.createSessionController(config, oemCommand);
        if (sc == null) {
            throw new Exception("Connection failure");
        }

        IPMB ipmb = new IPMB(oemCommand.getIPMIInterface());
        ipmb.setAddress((byte) 0x88);
        ipmb.setChannel((byte) 0x00);

        oemCommand.setIPMIInterface(ipmb);
        oemCommand.setProgress(this);

        // Headers are read from the image file before printVersion uses them.
        IPMIDCMOEMCommand.FirmwareFile ff = oemCommand.createFirmwareFile(imageFile);
        ff.getAllHeader();

        oemCommand.printVersion(ff);
    }

    /**
     * Follows the same connection steps as ver, then hands the image path to flashFlow; any
     * exception reaches the retry loop in flashJob.
     */
    public void flash() throws Exception {
        MessageCenter.getInstance().deleteObservers();

        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(ip);
        config.setUserName(username);
        config.setPassword(password);
        config.setPrivilege((byte) 4); //Admin
        IPMIDCMOEMCommand oemCommand = new IPMIDCMOEMCommand(null);
        ISessionController sc = SessionControllerFactory.createSessionController(config, oemCommand);
        if (sc == null) {
            throw new Exception("Connection failure");
        }

        IPMB ipmb = new IPMB(oemCommand.getIPMIInterface());
        ipmb.setAddress((byte) 0x88);
        ipmb.setChannel((byte) 0x00);
        oemCommand.setIPMIInterface(ipmb);
        oemCommand.setProgress(this);

        oemCommand.flashFlow(imageFile);
    }

    @Override
    public void setValue(int val) {
        // Repeated values print nothing, so the sequence 5, 5, 6 gives two dots; the value 99 also
        // ends the line.
        if (valueBak != val) {
            System.out.print(".");
            valueBak = val;

            if (val == 99) {
                System.out.println("");
            }
        }
    }

    @Override
    public void message(String msg) {
        System.out.println(msg);
    }

    /**
     * Remaining time is ignored.
     */
    @Override
    public void left(long sec) {
    }

    public static void usage() {

        System.out.println("MEFlash Utility 1.01 (Buil 090109) - " + SuperBladeTool.companyName);
        System.out.println("Usage: MEFlash <Option> <IP> <Username> <Password> <Imagefile> ");
        System.out.println("Option:  ");
        System.out.println("    -v: Show ME and Image version  ");
        System.out.println("    -f: flash  ");
        System.out.println("");
    }

    public static void main(String[] args) {
        // Exactly five arguments are required, and the IP is checked before any connection is
        // made; the option is matched ignoring case.
        if (args.length != 5) {
            usage();
            return;
        }
        
        String opt = args[0];
        String ip = args[1];
        String username = args[2];
        String password = args[3];
        String imagefile = args[4];

        if (!IPMILanCommand.isIPAddress(ip)) {
            System.out.println("IP Address invalid !");
            return;
        }

        MEFlash mf = new MEFlash(ip, username, password, imagefile);

        try {
            if (opt.equalsIgnoreCase("-f")) {
                flashJob(mf);
            } else if (opt.equalsIgnoreCase("-v")) {
                mf.ver();
            } else {
                System.out.println("Unsupported option");
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Each failure increments retry, and the exception is rethrown once retry exceeds 3, so flash
     * runs at most four times before the fourth failure propagates.
     */
    public static void flashJob(MEFlash mf) throws Exception {
        boolean success = false;
        int retry = 0;
        do {
            try {
                mf.flash();
                success = true;
            } catch (Exception ex) {
                retry++;
                System.out.println();
                System.out.println("Recovery and retry :" + retry);
                if (retry > 3) {
                    throw ex;
                }
            }
        } while (!success);
    }

}
