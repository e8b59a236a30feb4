/*
 * Launches the iKVM client for the configured BMC, either directly or through a locally started
 * stunnel tunnel. runCommand classifies the system GUID, refuses any GUID that isATENKVMSupported
 * rejects, then queries an OEM port value. A positive value selects the tunnel path, where
 * StunnelParameterBuilder, StunnelUtility and the eight-argument startKVM run in that order; zero
 * or a failed query selects the five-argument startKVM with a plain port. Both startKVM overloads
 * write the login data to a temp file before spawning the client and set statusCode themselves.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMPortServiceCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.stunnel.StunnelParameterBuilder;
import com.velvera.ipmi.stunnel.StunnelParameters;
import com.velvera.ipmi.stunnel.StunnelUtility;

import dyorgio.runtime.out.process.RunnableSerializable;
import dyorgio.runtime.run.as.root.RootExecutor;
import dyorgio.runtime.run.as.root.UserCanceledException;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import tw.com.aten.bean.InfoRepository;
import tw.com.aten.vstorage.VirtualStorage;

public class ATENKVMCommand extends SuperBladeCommand {

    /**
     * Set by a leading -skipElevate parameter; when true, the Windows launch in the tunnel
     * startKVM uses startViewer instead of RootExecutor.
     */
    boolean isSkipElevate = false;

    public ATENKVMCommand() {

        isSupportBackgroundModeForTaskRunCommand = false;
    }

    @Override
    public void runCommand() throws Exception {

        // When checkIfSystemLockdown reports true the command returns without setting statusCode
        // here.
        if (checkIfSystemLockdown()) {
            return;
        }

        // Only the first parameter is examined, trimmed and compared ignoring case, so "
        // -SKIPELEVATE" also matches.
        if (null != parameters && parameters.length > 0 && "-skipElevate".equalsIgnoreCase(parameters[0].trim()))
            isSkipElevate = true;

        String ip = config.getIp();

        byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());

        // vmType stays 0 unless the GUID matches this list; it is passed to the client as its vm
        // type argument and written to the temp file. All GUIDs here except the ATEN, MicroBlade
        // node and ATEN SuperBlade checks are also in isATENKVMSupported's refusal list, so only
        // those three can reach a launch with vmType 2.
        int vmType = 0;
        if (IPMIMessagingCommand.isATENGUID(systemGUID)
                || IPMIMessagingCommand.isMicroBladeNodeGUID(systemGUID)
                || IPMIMessagingCommand.isATENSuperBladeGUID(systemGUID)
                || IPMIMessagingCommand.isCMMGUID(systemGUID)
                || IPMIMessagingCommand.isSIMBL(systemGUID)
                || IPMIMessagingCommand.isPepperconGUID(systemGUID)
                || IPMIMessagingCommand.isPepperconNoneKVMGUID(systemGUID)
                || IPMIMessagingCommand.isOSAGUID(systemGUID)
                || IPMIMessagingCommand.isAMIGUID(systemGUID)
                || IPMIMessagingCommand.isAMISIMBLGUID(systemGUID)
                || IPMIMessagingCommand.isAMIX9GUID(systemGUID)
                || IPMIMessagingCommand.isAMIAspeedGUID(systemGUID)
                || IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID)
                || IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID)
                || IPMIMessagingCommand.isCB3GUID(systemGUID)
                || IPMIMessagingCommand.isRenesasATENGUID(systemGUID)
                ) {
            vmType = 2;
        }


        if (!isATENKVMSupported()) {
            printUnavailableMessage();
            statusCode = 156;
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            MOut.getForCommand(this).println("No graphic environment here !");
            statusCode = 149;
            return;
        }

        // Built with null and given ipmiCMMOEMCommand's IPMI interface, so its port queries travel
        // over the same interface.
        IPMIOEMPortServiceCommand ipmiPortCommand = new IPMIOEMPortServiceCommand(null);
        ipmiPortCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        int interfaceType = 0;
        // Any exception from this query leaves interfaceType at 0, which sends control to the
        // plain-port branch instead of aborting.
        try {
            interfaceType = ipmiPortCommand.getPort((byte) 15);
        } catch (Exception e) {
            //do nothing
        }

        if (interfaceType > 0) {
            IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
            ipmiSELCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

            // The BMC's SEL time is checked against the certificate time for this interface type
            // before any tunnel parameters are built; an exception from either call leaves
            // runCommand.
            String STime = ipmiSELCommand.getSELTimeWithFormat();
            StunnelUtility.validateSELwithCertifcateTime(STime, interfaceType);

            // Interface type 13 is run as stunnel version 11, and any other positive value is used
            // unchanged. For example, 13 gives 11 and later selects iKVM_ssl.jar, while 5 stays 5
            // and takes the validation path below.
            int stunnelVersion = (interfaceType == 13) ? 11 : interfaceType;

            StunnelParameters stunnelData = null;

            MOut.getForCommand(this).println("This device support stunnel.");

            try {
                stunnelData = StunnelParameterBuilder.run(stunnelVersion, ip, ipmiPortCommand, systemGUID,
                        config.getUserName(), config.getPassword());

                // A null parameter set ends the command with status 149 without printing a reason.
                if (stunnelData == null) {
                    statusCode = 149;
                    return;
                }

                // if stunnel user be connected, stop launch stunnel.
                if (stunnelData.getUser() != null) {
                    boolean isConnected = stunnelData.getUser().isKVMSessionConnected();
                    if (isConnected) {
                        // Status 149 with no message, unlike the exception path below, which
                        // prints the exception text.
                        statusCode = 149;
                        return;
                    }
                }
            } catch (Exception e) {
                MOut.getForCommand(this).println(e.getMessage());
                statusCode = 149;
                return;
            }

            try {
                String cmc_id = config.getUserName();
                String cmc_password = config.getPassword();

                // Version 5 starts the tunnel first and then validates the user against the tunnel
                // address and the first tunnel port, with 623 as the second port. On a negative
                // result the tunnel is stopped and the parameters are rebuilt and started as
                // version 11. As a result, stunnelVersion and stunnelData can both change before
                // startKVM runs.
                if (stunnelVersion == 5) {
                    StunnelUtility.configAndStartStunnel(stunnelData, ipmiCMMOEMCommand.getIPMIInterface(), stunnelData.getCAMode());
                    // fall back to stunnel version 11 when the user cannot be validated
                    boolean isValidateUserInSupportedList = VirtualStorage.loadLibraryAndValidateUser(stunnelVersion,
                            InfoRepository.createInfoRepository(stunnelData.getStunnelIP(), config.getUserName(), config.getPassword(), stunnelData.getSturnnlPortList().get(0), 623));
                    if (!isValidateUserInSupportedList) {
                        StunnelUtility.stopStunnel(stunnelData.getStunnelFolder());
                        stunnelVersion = 11;
                        stunnelData = StunnelParameterBuilder.run(stunnelVersion, ip, ipmiPortCommand, systemGUID, cmc_id, cmc_password);
                        StunnelUtility.configAndStartStunnel(stunnelData, ipmiCMMOEMCommand.getIPMIInterface(), stunnelData.getCAMode());
                    }
                } else {
                    StunnelUtility.configAndStartStunnel(stunnelData, ipmiCMMOEMCommand.getIPMIInterface(), stunnelData.getCAMode());
                }
            } catch (Exception e) {
                // Any exception while configuring, validating or rebuilding the tunnel ends the
                // command with status 149.
                MOut.getForCommand(this).println("Config stunnel or start stunnel fail ");
                statusCode = 149;
                return;
            }
            try {
                String cmcId = config.getUserName();
                String cmcPassword = config.getPassword();
                // A tunnel user supplied by the builder replaces the configured credentials for
                // the client login.
                if (stunnelData.getUser() != null) {
                    cmcId = stunnelData.getUser().getUsername();
                    cmcPassword = stunnelData.getUser().getPassword();
                }
                startKVM(vmType, stunnelData.getSturnnlPortList(), stunnelData.getStunnelIP(), cmcId, cmcPassword,
                        stunnelData.getBMCIP(), stunnelData.getStunnelFolder(), stunnelVersion);

            } catch (Exception e) {
                // startKVM reports its own handled failures through statusCode; this catch covers
                // exceptions escaping it, such as an empty port list reaching port.get(0).
                e.printStackTrace();
                statusCode = 149;
                return;
            }

        } else {
            // Without a tunnel the client connects straight to the configured address. The port
            // defaults to 5900 and is replaced by getPort((byte) 2) when that call returns without
            // an IPMIException.
            String port = "5900";
            try {
                port = String.valueOf(ipmiPortCommand.getPort((byte) 2));
            } catch (IPMIException e) {
            }
            startKVM(vmType, port, config.getIp(), config.getUserName(), config.getPassword());
        }
    }

    public void printUnavailableMessage() {

        MOut.getForCommand(this).println("This function is unavailable for this device.");
    }

    /**
     * Inverted check: a null GUID and every listed GUID return false, and any other GUID returns
     * true.
     */
    public boolean isATENKVMSupported() {
        byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if (systemGUID == null) {
            return false;
        }
        if (IPMIMessagingCommand.isCMMGUID(systemGUID)
                || IPMIMessagingCommand.isSIMBL(systemGUID)
                || IPMIMessagingCommand.isPepperconGUID(systemGUID)
                || IPMIMessagingCommand.isPepperconNoneKVMGUID(systemGUID)
                || IPMIMessagingCommand.isOSAGUID(systemGUID)
                || IPMIMessagingCommand.isAMIGUID(systemGUID)
                || IPMIMessagingCommand.isAMISIMBLGUID(systemGUID)
                || IPMIMessagingCommand.isAMIX9GUID(systemGUID)
                || IPMIMessagingCommand.isAMIAspeedGUID(systemGUID)
                || IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID)
                || IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID)
                || IPMIMessagingCommand.isCB3GUID(systemGUID)
                || IPMIMessagingCommand.isRenesasATENGUID(systemGUID)
                ) {
            return false;
        }
        return true;
    }

    /**
     * Plain-port launch: writes the login file, builds the client command line and spawns it. It
     * sets statusCode to 149 when the write or the spawn fails and to 0 on success.
     */
    public void startKVM(int vm, String port, String cmcip, String cmcid, String cmcPassword) {

        String[] iKVMCommand = null;
        String vm_type = String.valueOf(vm);

        MOut.getForCommand(this).print("Starting iKVM Process...");

        File jre = new File("jre");

        /**
         * The login data is put in a temporary file for iKVM.
         *
         * Format:
         * ID: [ID]
         * Password: [Password]
         * Port: [Port]
         * Vm: [Vm]
         */
        try {
            // The file name is the temp directory followed by the target address and .temp, so a
            // later launch to the same address overwrites it.
            String tempFileName = StunnelUtility.getTmpDir();
            tempFileName += cmcip + ".temp";
            FileWriter writer = new FileWriter(tempFileName);
            writer.write("ID: " + cmcid + "\n");
            writer.write("Password: " + cmcPassword + "\n");
            writer.write("Port: " + port + "\n");
            writer.write("Vm: " + vm_type + "\n");
            writer.close();
        } catch (IOException e) {
            MOut.getForCommand(this).println(" Failed " + e);
            statusCode = 149;
            return;
        }


        // On Windows the credentials, port, 623 and vm type are also passed on the command line.
        // On other systems the client gets only the address, two zeros and --FR, so the
        // credentials reach it only through the temp file.
        if (jre.isDirectory()) {
            if (System.getProperty("os.name").indexOf("Windows") >= 0) {
                iKVMCommand = new String[] {".\\jre\\bin\\java", "-Djava.library.path=.", "-jar", "iKVM.jar", cmcip, cmcid, cmcPassword, "null",
                        port, "623", vm_type, "0"};
            } else {
                iKVMCommand = new String[] {"./jre/bin/java", "-Djava.library.path=.", "-jar", "iKVM.jar", cmcip, "0", "0", "--FR"};
            }
        } else {
            /* Use the java available in the system */
            if (System.getProperty("os.name").indexOf("Windows") >= 0) {
                iKVMCommand = new String[] {"java", "-Djava.library.path=.", "-jar", "iKVM.jar", cmcip, cmcid, cmcPassword, "null",
                        port, "623", vm_type, "0"};
            } else {
                iKVMCommand = new String[] {"java", "-Djava.library.path=.", "-jar", "iKVM.jar", cmcip, "0", "0", "--FR"};
            }
        }

        try {
            startViewer(iKVMCommand);
        } catch (IOException e) {
            MOut.getForCommand(this).println(" Failed " + e);
            statusCode = 149;
            return;
        }

        MOut.getForCommand(this).println("Done");
        MOut.getForCommand(this).println("Please wait for iKVM window");
        statusCode = 0;
    }

    /**
     * Tunnel launch: picks the jar by version, writes the login file named after the BMC address
     * and spawns the client with the tunnel address plus --BMCIP and --stunnelFolder- options, and
     * --stunnelVer- on Windows. Both early returns before the spawn, for a missing jar and for a
     * failed write, stop the tunnel in stunnelFolder.
     */
    public void startKVM(int vm, List<Integer> port, String stunnelIp, String cmcid, String cmcPassword, String bmcIp,
                         String stunnelFolder, int stunnelVersion) {

        String jarName = "iKVM.jar";
        // Versions 9 and above use iKVM_ssl.jar; version 11 selects it and version 5 does not.
        if (stunnelVersion >= 9) {
            jarName = "iKVM_ssl.jar";
        }

        if (!(new File(jarName).exists())) {
            MOut.getForCommand(this).println("Cannot find " + jarName);
            StunnelUtility.stopStunnel(stunnelFolder);
            statusCode = 149;
            return;
        }
        MOut.getForCommand(this).print("Starting iKVM Process...");

        String[] iKVMCommand = null;
        String vm_type = String.valueOf(vm);

        File jre = new File("jre");
        // With more than one tunnel port, the second becomes the vm port; with a single port, 623
        // is used. port.get(0) is the client's main port in the file and in the Windows arguments.
        int vm_port = 623;
        if (port.size() > 1) {
            vm_port = port.get(1);
        }

        /**
         * The login data is put in a temporary file for iKVM.
         *
         * Format:
         * ID: [ID]
         * Password: [Password]
         * Port: [Port]
         * Vm: [Vm]
         * Vm_port: [Vm_port]
         * Version: [Version]
         */
        try {
            String tempFileName = StunnelUtility.getTmpDir();
            tempFileName += bmcIp + ".temp";
            FileWriter writer = new FileWriter(tempFileName);
            writer.write("ID: " + cmcid + "\n");
            writer.write("Password: " + cmcPassword + "\n");
            writer.write("Port: " + String.valueOf(port.get(0)) + "\n");
            writer.write("Vm: " + vm_type + "\n");
            writer.write("Vm_port: " + vm_port + "\n");
            writer.write("Version: " + stunnelVersion + "\n");
            writer.close();
        } catch (IOException e) {
            MOut.getForCommand(this).println(" Failed " + e);
            StunnelUtility.stopStunnel(stunnelFolder);
            statusCode = 149;
            return;
        }

        if (jre.isDirectory()) {
            if (System.getProperty("os.name").indexOf("Windows") >= 0) {
                iKVMCommand = new String[] {".\\jre\\bin\\java", "-Djava.library.path=.", "-jar", jarName, stunnelIp,
                        cmcid, cmcPassword, "null",
                        String.valueOf(port.get(0)), String.valueOf(vm_port), vm_type, "0", "--BMCIP" + bmcIp,
                        "--stunnelFolder-" + stunnelFolder, "--stunnelVer-" + stunnelVersion};
            } else {
                iKVMCommand = new String[] {"./jre/bin/java", "-Djava.library.path=.", "-jar", jarName, stunnelIp, "0", "0",
                       "--FR", "--BMCIP" + bmcIp, "--stunnelFolder-" + stunnelFolder};
            }
        } else {
            /* Use the java available in the system */
            if (System.getProperty("os.name").indexOf("Windows") >= 0) {
                iKVMCommand = new String[] {"java", "-Djava.library.path=.", "-jar", jarName, stunnelIp, cmcid, cmcPassword, "null",
                        String.valueOf(port.get(0)), String.valueOf(vm_port), vm_type, "0", "--BMCIP" + bmcIp,
                        "--stunnelFolder-" + stunnelFolder, "--stunnelVer-" + stunnelVersion};
            } else {
                iKVMCommand = new String[] {"java", "-Djava.library.path=.", "-jar", jarName, stunnelIp, "0", "0", "--FR",
                        "--BMCIP" + bmcIp, "--stunnelFolder-" + stunnelFolder};
            }
        }

        try {
            // On Windows, unless -skipElevate was given, RootExecutor runs the command and raises
            // an elevation prompt. The lambda is cast to an intersection with Serializable so it
            // can be passed to the elevated process, and it captures the array through the
            // effectively final local command.
            if (System.getProperty("os.name").indexOf("Windows") >= 0 && !isSkipElevate)
            {
                String[] command = iKVMCommand;
                RootExecutor executor = new RootExecutor(new String[0]);
                //without any jvm arguments.
                executor.run((RunnableSerializable & Serializable) () -> {
                    try {
                        Runtime.getRuntime().exec(command);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                });
            }
            else
            {
                startViewer(iKVMCommand);
            }
        } catch (UserCanceledException e) {
            // A declined elevation prompt arrives as UserCanceledException and ends the command
            // with status 149.
            MOut.getForCommand(this).println("Please accept the UAC of java or run as administrator to launch " + SuperBladeTool.softwareName + ".");
            statusCode = 149;
            return;
        } catch (Exception e) {
            statusCode = 149;
            MOut.getForCommand(this).println(e.getMessage());
            return;
        }

        MOut.getForCommand(this).println("Done");
        MOut.getForCommand(this).println("Please wait for iKVM window");
        statusCode = 0;
    }
}
