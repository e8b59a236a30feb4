package com.velvera.ipmi;

/**
 * Runs one firmware flash on its own thread so that several hosts can be flashed at once.
 */
class FlashThread extends Thread {

    String ip;
    String id;
    String password;
    String firmware;

    public FlashThread(String ip, String id, String password, String firmware) {
        this.ip = ip;
        this.id = id;
        this.password = password;
        this.firmware = firmware;
    }

    @Override
    public void run() {
        System.out.println("Flashing firmware to " + ip + "...");
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(ip);
        config.setUserName(id);
        config.setPassword(password);
        config.setPrivilege((byte) 0x04);
        // The command is created with a null interface and handed to the factory together with the
        // config before flashFirmware runs. The factory's return value is not kept.
        IPMIRaritanOEMCommand ipmirari = new IPMIRaritanOEMCommand(null);
        SessionControllerFactory.createSessionController(config, ipmirari);
        try {
            ipmirari.flashFirmware(firmware);
            System.out.println("Flash frimware to " + ip + " Done");
        } catch (Exception e) {
            System.out.println("Flash frimware to " + ip + " Failed(" + e.getMessage() + ")");
        }
    }
}
