/*
 * Turns a stunnel version, or a list of requested functions, into StunnelParameters. Ports are
 * read from the BMC's OEM port service, with fixed defaults used when a query throws. Each port is
 * paired by index with a command name, and the CA mode is derived from the version. Both entry
 * points build through StunnelParameters.Builder and then set the user, CA mode and version on the
 * result. The user is fetched through KVMSessionConnection only for version 11 and above.
 */
package com.velvera.ipmi.stunnel;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMPortServiceCommand;
import com.velvera.ipmi.kvm.authentication.KVMSessionConnection;
import com.velvera.ipmi.kvm.authentication.KVMUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * @Comment Select stunnel parameters based on stunnel version and port method
 *
 */

public class StunnelParameterBuilder {

    /**
     * Default ports used when the OEM port query throws; KVM, SC and KO share 5900.
     */
    enum DefaultPort {

        KVM(5900),
        SC(5900),
        KO(5900),
        VM(623);

        private int value;

        private DefaultPort(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private static final Map<Integer,DefaultPort> portMap = new HashMap<Integer,DefaultPort>();

        static {
            // The map is filled in declaration order and keyed by port value, so the three 5900
            // entries overwrite each other. As a result, 5900 ends up mapped to KO, and 623 maps
            // to VM.
            for (DefaultPort mcu : DefaultPort.values()) {
                portMap.put(mcu.getValue(), mcu);
            }
        }

        public static DefaultPort getMCUNameBytValue(int value) {
            // Returns null for a value that is not in the map.
            return portMap.get(value);
        }
    }

    /**
     *
     * @param stunnelVer, bmcIP, oemPortCommand, guid
     * @return StunnelParameters
     * @throws Exception
     * @Comment Select stunnel parameters based on stunnel version
     */

    public static StunnelParameters run(int stunnelVer, String bmcIP, IPMIOEMPortServiceCommand oemPortCommand, byte[] guid) throws Exception {

        return run(stunnelVer, bmcIP, oemPortCommand, guid,null,null);
    }

    public static StunnelParameters run(int stunnelVer, String bmcIP, IPMIOEMPortServiceCommand oemPortCommand, byte[] guid,String username, String password) throws Exception {
        String KVM, VM;
        // Both ports are queried before the switch for every version, even for version 1, which
        // uses neither.
        KVM = getKVMPort(oemPortCommand);
        VM = getVMPort(oemPortCommand, guid);
        StunnelParameters builder;

        switch (stunnelVer) {
            case 1:
                // Version 1 uses the fixed port "3520" instead of the queried KVM port.
                builder = new StunnelParameters.Builder(bmcIP, "3520")
                        .command("iKVM")
                        .build();
                break;
            case 3:
                builder = new StunnelParameters.Builder(bmcIP, KVM)
                        .command("iKVM")
                        .build();
                break;
            case 5:
                builder = new StunnelParameters.Builder(bmcIP, KVM)
                        .command("iKVM")
                        .build();
                break;
            case 7:
                builder = new StunnelParameters.Builder(bmcIP, KVM)
                        .command("iKVM")
                        .build();
                break;
            case 9:
                // Versions 9, 11, 13 and 15 open two tunnels. The port and command lists are
                // paired by index, so the KVM port goes with "iKVM" and the VM port goes with
                // "VirtualMedia".
                builder = new StunnelParameters.Builder(bmcIP, Arrays.asList(KVM, VM))
                        .commands(Arrays.asList("iKVM", "VirtualMedia"))
                        .build();
                break;
            case 11:
                builder = new StunnelParameters.Builder(bmcIP, Arrays.asList(KVM, VM))
                        .commands(Arrays.asList("iKVM", "VirtualMedia"))
                        .build();
                break;
            case 13:
                builder = new StunnelParameters.Builder(bmcIP, Arrays.asList(KVM, VM))
                        .commands(Arrays.asList("iKVM", "VirtualMedia"))
                        .build();
                break;
            case 15:
                // Only version 15 also passes stunnelVer to the builder; setStunnelVer after the
                // switch sets the same number again for every version.
                builder = new StunnelParameters
                        .Builder(bmcIP,Arrays.asList(KVM,VM))
                        .commands(Arrays.asList("iKVM","VirtualMedia"))
                        .stunnelVer(stunnelVer)
                        .build();
                break;
            default:
                builder = new StunnelParameters.Builder(bmcIP, KVM)
                        .command("iKVM")
                        .build();
                break;
        }

        // The user lookup can throw and abort the whole call. Through the four-argument overload,
        // username and password reach it as null.
        if(stunnelVer >= 11){
            builder.setUser(getKVMUser( bmcIP,  username,  password, oemPortCommand, guid));
        }

        // For example, version 9 gives ports [KVM, VM], commands [iKVM, VirtualMedia], CA mode 2
        // and no user lookup.
        builder.setCAMode(getCAMode(stunnelVer));
        builder.setStunnelVer(stunnelVer);
        return builder;
    }

    /**
     *
     * @param stunnelVer, bmcIP, oemPortCommand, guid, functions
     * @return StunnelParameters
     * @throws Exception
     * @Comment Select stunnel parameters based on port method
     */

    public static StunnelParameters runByFunction(int stunnelVer, String bmcIP, IPMIOEMPortServiceCommand oemPortCommand, byte[] guid, String... functions) throws Exception {

        return runByFunction(stunnelVer, bmcIP, null, null,oemPortCommand, guid, functions);
    }

    public static StunnelParameters runByFunction(int stunnelVer, String bmcIP,String username, String password, IPMIOEMPortServiceCommand oemPortCommand, byte[] guid, String... functions) throws Exception {

        // Null functions prints a message and returns null. An empty array instead yields
        // parameters with empty port and command lists.
        if (functions == null) {
            System.out.println("Unknow method");
            return null;
        }

        List<String> port = new ArrayList<String>();
        List<String> command = new ArrayList<String>();

        for (int x = 0; x < functions.length; x++) {
            // Names match in any case but are stored as given, so "SC" stays "SC" in the command
            // list.
            if ("iKVM".equalsIgnoreCase(functions[x])
                    || "ko".equalsIgnoreCase(functions[x])
                    || "sc".equalsIgnoreCase(functions[x])) {
                port.add(getKVMPort(oemPortCommand));
                command.add(functions[x]);
            } else if ("VirtualMedia".equalsIgnoreCase(functions[x])) {
                port.add(getVMPort(oemPortCommand, guid));
                command.add(functions[x]);
            } else {
                // Any other entry is taken as a raw port number. Each branch adds to both lists or
                // to neither, which keeps them the same length. For example, ("sc", "8080", "abc",
                // "-1") gives ports [KVM, "8080"] and commands ["sc", "Unknow"].
                try {
                    int portNumber = Integer.parseInt(functions[x]);
                    // Zero passes this check; only negative numbers are skipped.
                    if (portNumber < 0) {
                        System.out.println("Port should be a positve number");
                        continue;
                    }
                    port.add(functions[x]);
                    command.add("Unknow");
                } catch (Exception e) {
                    // Reached through the NumberFormatException from a non-numeric entry, which is
                    // then skipped.
                    System.out.println("Not defiend type or valid Port");
                }
            }
        }

        StunnelParameters builder = new StunnelParameters
                .Builder(bmcIP, port)
                .commands(command)
                .build();
        
        if(stunnelVer >= 11){
            builder.setUser(getKVMUser( bmcIP,  username,  password, oemPortCommand, guid));
        }
        builder.setCAMode(getCAMode(stunnelVer));
        builder.setStunnelVer(stunnelVer);
        return builder;
    }
    
    public static KVMUser getKVMUser( String bmcIP, String username, String password, IPMIOEMPortServiceCommand oemPortCommand, byte[] guid) throws Exception{
        String KVM_WebPort="";
        String Host_KVM_WebPort="";
        try {
            // The port read with selector 0 is passed as the KVM web port, with 5900 used if the
            // query throws.
            KVM_WebPort = String.valueOf(oemPortCommand.getPort((byte) 0));

        } catch (Exception e) {
            KVM_WebPort = DefaultPort.KVM.getValue() + "";
        }
        try {
            // The port read with selector 1 is passed as the host web port, with "443" used if the
            // query throws.
            Host_KVM_WebPort = String.valueOf(oemPortCommand.getPort((byte) 1));

        } catch (Exception e) {
            Host_KVM_WebPort = "443";
        }
        KVMSessionConnection kvmSession = new KVMSessionConnection(bmcIP, username, password,KVM_WebPort, Host_KVM_WebPort,guid);
        // The login user may be null and is returned as it is.
        KVMUser user = kvmSession.getLoginUser();

        if(user != null){

            return user;
        }
        else
            return null;
    }
    
    /**
     *
     * @param oemPortCommand
     * @return a port of KVM
     */
    private static String getKVMPort(IPMIOEMPortServiceCommand oemPortCommand) {
        String result = "5900";
        try {
            // Selector 2. The initial "5900" is replaced either by the query result or by the enum
            // default, which has the same value.
            result = String.valueOf(oemPortCommand.getPort((byte) 2));
        } catch (Exception e) {
            result = DefaultPort.KVM.getValue() + "";
        }
        return result;
    }

    /**
     *
     * @param oemPortCommand, guid
     * @return a port of VM
     */
    private static String getVMPort(IPMIOEMPortServiceCommand oemPortCommand, byte[] guid) {
        String result = "623";
        byte selectVMPort = (byte) 3;
        // Selector 18 replaces 3 when the GUID matches either of the IPMIMessagingCommand checks.
        if (IPMIMessagingCommand.isP8DTUGUID(guid) || IPMIMessagingCommand.isPOWER9GUID(guid)) {
            selectVMPort = (byte) 18;
        }
        try {
            result = String.valueOf(oemPortCommand.getPort(selectVMPort));
        } catch (Exception e) {
            result = DefaultPort.VM.getValue() + "";
        }
        return result;
    }

    /**
     *
     * @param stunnelVer
     * @return Default CAMode based on stunnel version
     */
    public static int getCAMode (int stunnelVer){
        // Versions 1 and 3 give 0; versions 5, 11 and 13 give 1; versions 7 and 9 give 2; version
        // 15 gives 3; any other version gives 1.
        int caMode = 1;

        switch (stunnelVer) {
            case 1:
                caMode = 0;
                break;
            case 3:
                caMode = 0;
                break;
            case 5:
                caMode = 1;
                break;
            case 7:
                caMode = 2;
                break;
            case 9:
                caMode = 2;
                break;
            case 11:
                caMode = 1;
                break;
            case 13:
                caMode = 1;
                break;
            case 15:
                caMode = 3;
                break;
            default:
                caMode = 1;
                break;
        }
        return caMode;
    }

    public static void main(String[] args) {
    }

    @Deprecated
    public static StunnelParameters run(int stunnelVer, String bmcIP, IPMIOEMPortServiceCommand oemPortCommand, byte[] guid, String username, String password, boolean unused) throws Exception {
        return null;
    }
}
