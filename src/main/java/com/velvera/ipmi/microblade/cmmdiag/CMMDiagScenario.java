/*
 * Diagnoses a blade enclosure over IPMI and gathers every finding into one fixed-width text table.
 * run is the entry point. When the health byte is unreadable it reports only the firmware.
 * Otherwise it checks enclosure and per-node throttling plus power-supply model and power state;
 * for non-zero health it also lists the LED state, CMM details and failed fan, switch and PSU
 * sensors; then it scans each blade node for errors and unfinished initialisation. Every finding
 * passes through print, which appends a row to the shared list and adds the header rows once, and
 * writeToFile saves that list to a timestamped log. Node checks open their own IPMI sessions
 * through getIPMIInterface, and helpers for downloading and zipping troubleshooting files sit
 * alongside.
 */
package com.velvera.ipmi.microblade.cmmdiag;

import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMICMMDiagCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.PowerSupplyInfo;
import com.velvera.ipmi.microblade.SwitchInfo;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.MicroBladeCMMDiagCommand;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.velvera.ipmi.ByteUtility;

import org.apache.commons.lang3.StringUtils;

public class CMMDiagScenario {

    /**
     * Header row layout: the location is left-aligned in 17 columns and the item in 30, and each
     * row ends with a newline.
     */
    static String formatHeaderTemplate = "  %-17s | %-30s  \n";
    /**
     * Data row layout with a third, unpadded reason column. writeToFile joins rows with no
     * separator, so this trailing newline is what puts each row on its own line in the log.
     */
    static String formatTemplate = "  %-17s | %-30s | %s  \n";
    /**
     * Created lazily by printHeader; the report rows themselves go into list, not into this
     * builder.
     */
    StringBuilder stringBuilder = null;
    /**
     * When false, rows are stored only in list and run's Unknow message is suppressed; when true,
     * print and printHeader also echo each row through MOut.
     */
    boolean isShowLog = false;
    /**
     * Report rows in output order: three header rows, then findings in the order the checks run.
     * diagBladeThrottle inserts one row at a fixed position, and writeToFile writes the whole
     * list.
     */
    List<String> list = new ArrayList<>();
    /**
     * Set by the first print call so the three header rows are added only once per instance.
     */
    boolean isHeaderShown = false;
    /**
     * Key under which diagBlade returns the nodes that reported errors or were still initialising.
     */
    String errorBladeIP = "errorBladeIPMap";
    /**
     * Key under which diagBlade returns the nodes whose download status read 1.
     */
    String allBladeIP = "allBladeIPMap";
    /**
     * Turns on extra System.out traces in the throttle and power-consumption checks.
     */
    boolean isDebug = false;

    /**
     * healthByte carries the enclosure health code, with (byte)-1 meaning the code could not be
     * read; failSensors holds the CMM sensor lines that checkFailSensor parses; ipmiConfig
     * supplies the IP used in messages and in the log file name.
     */
    public void run(IPMICMMDiagCommand cmmCommand, byte healthByte, ArrayList<String> failSensors, IPMIInterfaceConfig ipmiConfig) {
        // Stays empty for unrecognised health codes, so the println of LED near the end then
        // prints an empty line.
        String LED = "";
        // (byte)-1 is 0xFF. In this case only firmware is examined and the method returns without
        // any blade scan or log file.
        if (healthByte == (byte)-1) {
            String cmmFW = this.getCMMFW(cmmCommand, ipmiConfig);
            if ("".equals(cmmFW)) {
                MOut.G().println("Cannot read enclosure " + ipmiConfig.getIp() + " health status and firmware version");
            } else {
                // Only the first character is parsed as the major version. For example, "2.5"
                // gives 2, which is below 3, so the upgrade message is printed. A first character
                // that is not a digit throws NumberFormatException.
                int majorVerNum = Integer.parseInt(cmmFW.substring(0, 1));
                if (majorVerNum < 3) {
                    MOut.G().println("Current firmware version is " + cmmFW + ", please upgrade enclousure " + ipmiConfig.getIp() + "cmm firmware to support cmmdiag command");
                    return;
                }
                MOut.G().println("Cannot read enclosure " + ipmiConfig.getIp() + " health status for cmm firmawre version " + cmmFW + ", please check CMM SDR and try again");
            }
            return;
        }
        // The non-short-circuit | makes both checks run and print their rows even when the first
        // one already found throttling or a power fault.
        boolean isBladeThrottle = this.diagThrottle(cmmCommand) | this.diagPSUOff(cmmCommand);
        switch (healthByte) {
            // Health 0 counts as a pass only when no throttling or PSU fault was found. Otherwise
            // the run goes on with a descriptive LED text, so the blade scan and the log file
            // still happen.
            case 0: {
                if (isBladeThrottle) {
                    LED = "Normal but Blade Throttling";
                    break;
                }
                // This static counter is shared by every run. A passing enclosure returns here
                // before the blade scan, so it gets no log file.
                ++MicroBladeCMMDiagCommand.passTest;
                MOut.G().println("Pass");
                return;
            }
            case 1: {
                LED = "Warning";
                break;
            }
            case 2: {
                LED = "Critical";
                break;
            }
            case 4: {
                LED = "Flashing";
                break;
            }
            case 8: {
                LED = "Initializing";
                break;
            }
            default: {
                // An unknown code prints a message only when echoing is on; LED stays empty and
                // the run continues.
                if (!this.isShowLog) break;
                MOut.G().println("Unknow");
                break;
            }
        }
        // Health 0 with throttling skips the LED, CMM and sensor section but still goes on to the
        // blade scan.
        if (healthByte != 0) {
            this.cmmSensorReading(cmmCommand, LED, failSensors, ipmiConfig);
        }
        // Runs for every readable health code that was not a pass. Its returned maps are not used
        // here; only the rows it prints reach the report.
        this.diagBlade(cmmCommand, isBladeThrottle);
        MOut.G().println(LED);
        String name = ipmiConfig.getIp();
        String tableIndex = "_Diag_Result";
        String strDate = new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(new Date());
        // Gives a name such as "<ip>_yyyy-MM-dd-HHmmss_Diag_Result.log" in the working directory.
        // The stamp has one-second resolution, and FileWriter replaces any existing file of the
        // same name.
        String defaultPath = name + "_" + strDate + tableIndex;
        this.writeToFile(defaultPath + ".log");
    }

    /**
     * Walks eight supply positions as two buses of four. For each position it compares the
     * run-time model name with the (PPM) field of the supply's FRU and flags a PSU status of 0 or
     * 3 as powered off. It returns true if any mismatch or power-off row was printed.
     */
    private boolean diagPSUOff(IPMICMMDiagCommand enclosureCmd) {
        IPMIMicroBladeOEMCommand enclosureOemCmd = new IPMIMicroBladeOEMCommand(enclosureCmd.getIPMIInterface());
        // busId[i] and psuId[k] are used as a pair in getPSUStatus, so position j is addressed by
        // its bus and its slot on that bus.
        byte[] busId = new byte[]{11, 12};
        byte[] psuId = new byte[]{112, 114, 116, 118};
        boolean isPPMError = false;
        for (int i = 0; i < 2; ++i) {
            for (int k = 0; k < 4; ++k) {
                String modelName = "";
                String modelNumber = "";
                String serial = "";
                PowerSupplyInfo pInfo;
                // j runs 0..7: bus 0 covers 0..3 and bus 1 covers 4..7. The same j selects the
                // supply for getPowerSupply and, plus 7, its FRU id.
                int j = i * 4 + k;
                byte index = (byte)j;
                try {
                    pInfo = enclosureOemCmd.getPowerSupply(index, (byte)1);
                    // an absent supply is still checked against its FRU and power status below
                    if (pInfo.isPresent()) {
                        BufferedReader oReader = new BufferedReader(new StringReader(pInfo.toFormatedString()));
                        String str;
                        while ((str = oReader.readLine()) != null) {
                            // The serial is the second '|' column of the last line that mentions
                            // Power Supply; it stays empty when there is no such line.
                            if (str.indexOf("Power Supply") <= -1 || str.split("\\|").length <= 1) continue;
                            serial = str.split("\\|")[1].trim();
                        }
                        modelName = pInfo.getModelName().trim();
                        oReader.close();
                    }
                }
                catch (IPMIException ex) {
                    // A failed supply query stops the whole walk and returns whatever was flagged
                    // so far, so later positions are not checked.
                    MOut.G().println("Get PSU info fail");
                    return isPPMError;
                }
                catch (IOException e) {
                    if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                        e.printStackTrace();
                    }
                    return isPPMError;
                }
                FRUInfo iFruInfo = null;
                IPMIFRUCommand fruCmd = new IPMIFRUCommand(enclosureCmd.getIPMIInterface());
                // FRU ids therefore run 7..14, the same numbering psuType gives locations A1..B4.
                byte id = (byte)(j + 7);
                try {
                    iFruInfo = fruCmd.getFRUData(id);
                }
                catch (Exception e) {
                    // On failure iFruInfo stays null and modelNumber stays empty for the
                    // comparison below.
                    MOut.G().print("Can't get FRU data");
                }
                if (iFruInfo != null) {
                    BufferedReader sReader = new BufferedReader(new StringReader(iFruInfo.toReadableStringForFRU1()));
                    try {
                        String str;
                        while ((str = sReader.readLine()) != null) {
                            // The last (PPM) line that contains an '=' supplies the FRU model
                            // number.
                            if (str.indexOf("(PPM)") <= -1 || str.split("=").length <= 1) continue;
                            modelNumber = str.split("=")[1].trim();
                        }
                    }
                    catch (IOException e) {
                        // a read error ends the FRU scan
                    }
                    try {
                        sReader.close();
                    }
                    catch (IOException e) {
                        if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                            e.printStackTrace();
                        }
                        return isPPMError;
                    }
                }
                // The comparison ignores case. An absent supply with no FRU value compares "" with
                // "" and counts as consistent. A present supply whose FRU could not be read counts
                // as a mismatch.
                boolean isModelNameSame = modelName.equalsIgnoreCase(modelNumber);
                if (!isModelNameSame) {
                    this.print(serial, "Model Name Inconsistent", "run-time model name " + modelName + ", fru reading is " + modelNumber);
                    isPPMError = true;
                }
                try {
                    byte pw = enclosureCmd.getPSUStatus(busId[i], psuId[k]);
                    // Both 0 and 3 count as powered off. After a mismatch row, which already
                    // carries the serial as its location, the power row uses a blank location so
                    // it reads as part of the same group.
                    if (pw == 0 || pw == 3) {
                        if (isModelNameSame) {
                            this.print(serial, "Power Status", "Power Off");
                        } else {
                            this.print("", "Power Status", "Power Off");
                        }
                        isPPMError = true;
                    }
                }
                catch (Exception pw) {
                }
            }
        }
        return isPPMError;
    }

    /**
     * Packs each listed file into timeDirectory.zip under its base name, then deletes the
     * originals. A null or empty list does nothing.
     */
    private void zipFiles(List<String> downloadfiles, String timeDirectory) {
        if (downloadfiles != null && downloadfiles.size() > 0) {
            try {
                int i;
                String name = timeDirectory + ".zip";
                FileOutputStream out = new FileOutputStream(name);
                ZipOutputStream zout = new ZipOutputStream(out);
                for (String fileName : downloadfiles) {
                    File input = new File(fileName);
                    FileInputStream inputStream = new FileInputStream(input);
                    zout.putNextEntry(new ZipEntry(input.getName()));
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1 at end of file.
                    while ((i = inputStream.read(buffer)) >= 0) {
                        zout.write(buffer, 0, i);
                    }
                    inputStream.close();
                    inputStream = null;
                }
                zout.close();
                zout = null;
                out.close();
                out = null;
                // Deletion follows the closing of the archive, so an IOException while zipping
                // leaves every source file in place.
                for (String fileName : downloadfiles) {
                    File file = new File(fileName);
                    file.delete();
                    file = null;
                }
                MOut.G().println("Zip all trouble shooting files into: " + name);
            }
            catch (IOException e) {
                // Two inputs with the same base name make putNextEntry throw ZipException, a
                // subclass of IOException, which ends here with the archive incomplete.
                if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For each node in errorMap, opens a session and, when its download status reads 1, downloads
     * a category 19 file named after the node label and IP. It returns the names of the files it
     * downloaded.
     */
    private List<String> preCheckDownload(IPMICMMDiagCommand cmmCommand, Map<IPMIInterfaceConfig, String> errorMap) {
        ArrayList<String> downloadfiles = new ArrayList<String>();
        try {
            for (Map.Entry<IPMIInterfaceConfig, String> entry : errorMap.entrySet()) {
                IPMIInterface ipmiInterface = this.getIPMIInterface(entry.getKey());
                IPMICMMDiagCommand iPMICMMDiagCommand = new IPMICMMDiagCommand(ipmiInterface);
                byte downloadCommand = iPMICMMDiagCommand.getDownloadStatus();
                if (downloadCommand != (byte)1) continue;
                IPMIBMCFileCommand bmcCommand = new IPMIBMCFileCommand(ipmiInterface);
                // Spaces become underscores. For example, the label "Blade A1 Node 1" with host h
                // gives "Pre_download_Blade_A1_Node_1_h.log".
                String fileName = "Pre_download_" + entry.getValue() + "_" + entry.getKey().getIp() + ".log";
                fileName = fileName.replaceAll(" ", "_");
                // Parses to the byte value 19, which is passed as the file category to
                // generalFileDownload.
                byte category = Byte.parseByte("19");
                if (!bmcCommand.generalFileDownload(category, fileName, false, false)) {
                    MOut.G().println("Download fail from " + entry.getKey().getIp() + " " + entry.getValue());
                    // A failed download is reported and skipped, so its name is left out of the
                    // result.
                    continue;
                }
                downloadfiles.add(fileName);
            }
        }
        catch (Exception ex) {
            // Any exception, from a session, a status query or a download, discards the whole
            // list.
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                ex.printStackTrace();
            }
            // Callers get null rather than the files already downloaded, even though those files
            // may be on disk.
            downloadfiles = null;
        }
        return downloadfiles;
    }

    /**
     * For each entry, asks the CMM to generate a troubleshooting file, then downloads it from that
     * entry's own host when generation returns 0. It returns the downloaded names, or null on any
     * exception.
     */
    private List<String> generateFileDownload(String cmmName, IPMICMMDiagCommand cmmCommand, Map<IPMIInterfaceConfig, String> map) {
        ArrayList<String> downloadfiles = new ArrayList<String>();
        String bladeIP = "";
        try {
            for (Map.Entry<IPMIInterfaceConfig, String> entry : map.entrySet()) {
                bladeIP = entry.getValue();
                // The same cmmCommand is used for every entry. Only the download uses a connection
                // opened from the entry's own config.
                byte generate = cmmCommand.generateTroubleShooting((byte)2);
                if (generate == 0) {
                    IPMIInterface cmm_iPMIInterface = this.getIPMIInterface(entry.getKey());
                    IPMIBMCFileCommand bmcCommand = new IPMIBMCFileCommand(cmm_iPMIInterface);
                    String fileName = "Cur_download_" + entry.getValue() + "_" + entry.getKey().getIp() + ".log";
                    fileName = fileName.replaceAll(" ", "_");
                    byte category = Byte.parseByte("19");
                    if (!bmcCommand.generalFileDownload(category, fileName, false, false)) {
                        MOut.G().println("Trouble shooting file is not ready for " + entry.getKey().getIp() + " " + entry.getValue());
                        continue;
                    }
                    downloadfiles.add(fileName);
                    continue;
                }
                // -64 is the byte 0xC0 named in the message below; it is reported as a generation
                // already in progress, and the entry is skipped.
                if (generate == -64) {
                    MOut.G().println("Blade is generating now, Cannot Re-generate trouble shooting for CMM " + cmmName + " " + entry.getValue());
                    MOut.G().println("Please check blade web directly");
                    continue;
                }
                MOut.G().println("Generate result is not 00 or C0 for CMM " + cmmName + " " + entry.getValue());
                MOut.G().println("Please check blade web directly");
            }
            // The list is returned only when the loop completes. Every exception path ends in the
            // null return below.
            return downloadfiles;
        }
        catch (NumberFormatException ex) {
        }
        catch (IPMIException e) {
            // bladeIP still holds the label of the entry being processed when the failure
            // happened.
            MOut.G().println("Cannot Generate trouble shooting for CMM " + cmmName + " " + bladeIP);
        }
        catch (Exception ex) {
        }
        return null;
    }

    /**
     * Scans 28 blade indexes by 4 nodes. Each initialised node of a present blade has its download
     * status recorded, and its CPU temperatures are checked when throttling was found. For nodes
     * whose sensor error is non-zero it prints versions, serials and abnormal sensor rows. After
     * the loop, diagBladeInitial adds nodes that are still initialising.
     */
    private Map<String, Map<IPMIInterfaceConfig, String>> diagBlade(IPMICMMDiagCommand enclosureCmd, boolean isThrottle) {
        IPMIMicroBladeOEMCommand enclosureOemCmd = new IPMIMicroBladeOEMCommand(enclosureCmd.getIPMIInterface());
        // Indexed [blade][node]. Only scanned nodes get an entry; the array is passed on to
        // diagBladeInitial.
        NodeSensorInfo[][] nodeSensorInfos = new NodeSensorInfo[28][4];
        Map<IPMIInterfaceConfig, String> errorMap = new HashMap<IPMIInterfaceConfig, String>();
        Map<IPMIInterfaceConfig, String> allMap = new HashMap<IPMIInterfaceConfig, String>();
        Map<String, Map<IPMIInterfaceConfig, String>> map = new HashMap<String, Map<IPMIInterfaceConfig, String>>();
        try {
            for (int j = 0; j < 28; ++j) {
                byte index = (byte)j;
                BladeRemoteInfo bInfo = enclosureOemCmd.getBladeRemoteInfo(index);
                for (int i = 0; i < 4; ++i) {
                    byte index2 = (byte)i;
                    // getNodeStatus is evaluated before the presence test, so the node status is
                    // queried even for absent blades.
                    if (!enclosureOemCmd.getNodeStatus(index, index2).initialized() || !bInfo.isPresent()) continue;
                    NodeSensorInfo nodeSensorInfo = enclosureOemCmd.getNodeSensor(index, index2);
                    // The reader is opened before the error test and is closed on both paths
                    // below.
                    BufferedReader reader = new BufferedReader(new StringReader(nodeSensorInfo.sBEntity.toFormatedString()));
                    nodeSensorInfos[j][i] = nodeSensorInfo;
                    // Row label built from getBladeIndex(j), which yields a side letter followed
                    // by a number, as the parsing below relies on.
                    String line = "Blade " + NodeSensorInfo.getBladeIndex(j) + " Node " + (i + 1);
                    IPMIInterfaceConfig conf = new IPMIInterfaceConfig();
                    conf.setIp(nodeSensorInfo.getBMCIP());
                    conf.setUserName(nodeSensorInfo.getDecryptedUsername());
                    conf.setPassword(nodeSensorInfo.getDecryptedPassword());
                    // A node is added to allMap only when a session opens and its download status
                    // reads 1. Failures are printed only at debug level.
                    try {
                        IPMIInterface node_iPMIInterface = this.getIPMIInterface(conf);
                        IPMICMMDiagCommand iPMICMMDiagCommand = new IPMICMMDiagCommand(node_iPMIInterface);
                        byte downloadCommand = iPMICMMDiagCommand.getDownloadStatus();
                        if (downloadCommand == (byte)1) {
                            allMap.put(conf, line);
                        }
                    }
                    catch (Exception ex) {
                        if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                            ex.printStackTrace();
                        }
                    }
                    byte slotId = 0;
                    byte nodeId = 0;
                    boolean isCPUHighCT = false;
                    String bladeIndex = NodeSensorInfo.getBladeIndex(j);
                    String bladeSide = bladeIndex.substring(0, 1);
                    String bladeNumber = NodeSensorInfo.getBladeIndex(j).substring(1);
                    // slot ids are 0xA1.. for side A and 0xB1.. for side B
                    if (bladeSide.equalsIgnoreCase("a")) {
                        // Hex formatting and reparsing return the same number, so slotId is the
                        // number minus 96. For example, "1" gives -95, the byte 0xA1, and "10"
                        // gives "a", then 10, then -86, the byte 0xAA. Side b subtracts 80, so "1"
                        // gives 0xB1. Any other side leaves slotId 0.
                        slotId = (byte)(Byte.parseByte(Integer.toHexString(Integer.parseInt(bladeNumber)), 16) - 96);
                    } else if (bladeSide.equalsIgnoreCase("b")) {
                        slotId = (byte)(Byte.parseByte(Integer.toHexString(Integer.parseInt(bladeNumber)), 16) - 80);
                    }
                    nodeId = (byte)i;
                    // Only when run found throttling does this open a second session to the node
                    // and read its CPU temperatures.
                    if (isThrottle) {
                        IPMIInterfaceConfig conf2 = new IPMIInterfaceConfig();
                        conf2.setIp(nodeSensorInfo.getBMCIP());
                        conf2.setUserName(nodeSensorInfo.getDecryptedUsername());
                        conf2.setPassword(nodeSensorInfo.getDecryptedPassword());
                        try {
                            IPMIInterface nodeIPMIInterface = this.getIPMIInterface(conf2);
                            IPMICMMDiagCommand command = new IPMICMMDiagCommand(nodeIPMIInterface);
                            CMMDiagCpuTemp[] cpuArray = command.isCPUsHighCT();
                            for (int k = 0; k < cpuArray.length; ++k) {
                                if (!cpuArray[k].isHighCT) continue;
                                // The first hot CPU row carries the node label. Later hot CPUs,
                                // and the System Health row below, use a blank location.
                                if (!isCPUHighCT) {
                                    isCPUHighCT = true;
                                    this.print(line, "CPU" + (k + 1) + "Thermal", "CPU Temperature is " + cpuArray[k].getTemperature());
                                    continue;
                                }
                                this.print("", "CPU" + (k + 1) + "Thermal", "CPU Temperature is " + cpuArray[k].getTemperature());
                            }
                        }
                        catch (Exception ex) {
                            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                                MOut.G().println(ex.getMessage());
                            }
                        }
                    }
                    // A node with error() equal to 0 gets no rows other than CPU temperature and
                    // is not added to errorMap.
                    if (nodeSensorInfo.error() == 0) {
                        try {
                            reader.close();
                        }
                        catch (IOException iE) {}
                        continue;
                    }
                    IPMIInterfaceConfig conf3 = new IPMIInterfaceConfig();
                    conf3.setIp(nodeSensorInfo.getBMCIP());
                    conf3.setUserName(nodeSensorInfo.getDecryptedUsername());
                    conf3.setPassword(nodeSensorInfo.getDecryptedPassword());
                    // errorMap labels use underscores, unlike the spaced labels stored in allMap.
                    errorMap.put(conf3, "Blade_" + NodeSensorInfo.getBladeIndex(j) + "_Node_" + (i + 1));
                    if (!isCPUHighCT) {
                        this.print(line, "System Health", "Error");
                    } else {
                        this.print("", "System Health", "Error");
                    }
                    this.print("", "BMC Version", nodeSensorInfo.getBMCVer());
                    this.print("", "BIOS Version", nodeSensorInfo.getBIOSVer());
                    this.print("", "BMC Model", nodeSensorInfo.getModelName());
                    // This call and the node and sensor queries above sit outside the inner try
                    // blocks. An IPMIException from them ends the whole scan at the outer catch.
                    byte[] cpldVer = enclosureCmd.getBladeCPLDVersion(slotId, nodeId);
                    String cpldVersion = "";
                    // Needs at least four bytes; bytes 3, 2 and 1 are shown in that order,
                    // separated by dots. A shorter reply prints an empty version.
                    if (cpldVer.length > 3) {
                        cpldVersion = ByteUtility.byteToHex(cpldVer[3]) + "." + ByteUtility.byteToHex(cpldVer[2]) + "." + ByteUtility.byteToHex(cpldVer[1]);
                    }
                    this.print("", "CPLD Version", cpldVersion);
                    FRUInfo iFruInfo = null;
                    try {
                        IPMIInterface nodeIPMIInterface = this.getIPMIInterface(conf3);
                        IPMIFRUCommand command = new IPMIFRUCommand(nodeIPMIInterface);
                        iFruInfo = command.getFRUData();
                    }
                    catch (Exception e) {
                        MOut.G().println("Get FRU data fail");
                    }
                    if (iFruInfo != null) {
                        this.getSerialFromFRU(iFruInfo);
                    }
                    try {
                        String str2 = "";
                        while ((str2 = reader.readLine()) != null) {
                            String strC = "";
                            String strD = "";
                            // Skips rows that contain Normal or N/A or that have no '|'. For
                            // example, "7 | Temp | 95 | Critical" prints item "Temp" with reason
                            // "95 | Critical", everything after the second '|'.
                            if (str2.indexOf("Normal") > -1 || str2.indexOf("N/A") > -1 || str2.split("\\|").length <= 1) continue;
                            strC = str2.split("\\|")[1].trim();
                            int separatorIndex = StringUtils.ordinalIndexOf(str2, "|", 2);
                            strD = str2.substring(separatorIndex + 1).trim();
                            this.print("", strC, strD);
                        }
                    }
                    catch (IOException e) {
                        if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                            e.printStackTrace();
                        }
                    }
                    finally {
                        // Closes the reader however the read loop above ended.
                        try {
                            reader.close();
                        }
                        catch (IOException iE) {}
                    }
                }
            }
            this.diagBladeInitial(enclosureCmd, nodeSensorInfos, errorMap, allMap);
        }
        catch (IPMIException iE) {
            // A failure here skips diagBladeInitial; the rows and map entries gathered before it
            // are kept.
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                iE.printStackTrace();
            }
        }
        // Both keys are always present, with empty maps if the first query failed.
        map.put(this.errorBladeIP, errorMap);
        map.put(this.allBladeIP, allMap);
        return map;
    }

    /**
     * For each slot that reports nodes present, reads each node's initialisation state. It reports
     * nodes still initialising with the IP the CMM has cached for them, adds them to errorMap, and
     * then tries to read their firmware revision and serials.
     */
    private void diagBladeInitial(IPMICMMDiagCommand cmmCommand, NodeSensorInfo[][] nodeSensorInfos, Map<IPMIInterfaceConfig, String> errorMap, Map<IPMIInterfaceConfig, String> allMap) {
        // Walked by index i, with slot[i] labelled getBladeIndex(i). Its order must therefore
        // match the blade index order used in diagBlade.
        byte[] slot = new byte[]{-95, -94, -93, -92, -91, -90, -89, -88, -87, -86, -85, -84, -83, -82, -79, -78, -77, -76, -75, -74, -73, -72, -71, -70, -69, -68, -67, -66};
        byte[] indexID = new byte[]{0, 1, 2, 3};
        // Declared outside the loop, so a slot whose reply has only one byte reuses the node count
        // left by an earlier slot.
        int totalNodes = 4;
        for (int i = 0; i < slot.length; ++i) {
            byte[] nodesPresent;
            try {
                nodesPresent = cmmCommand.checkNodesPresent(slot[i], (byte)1);
                // A null reply, or a first byte other than 1, means no nodes are present, so the
                // slot is skipped.
                if (nodesPresent == null || nodesPresent[0] != (byte)1) continue;
                if (nodesPresent.length >= 2) {
                    // The low three bits give a count of 0..7. Counts above 4 make indexID[j]
                    // throw, and the per-node catch absorbs that.
                    totalNodes = nodesPresent[1] & 7;
                }
            }
            catch (Exception ex) {
                if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                    ex.printStackTrace();
                }
                continue;
            }
            for (int j = 0; j < totalNodes; ++j) {
                try {
                    NodeStatus itemInitial = cmmCommand.checkBladeInitial(slot[i], indexID[j]);
                    // Builds an eight-character bit string, most significant bit first. For
                    // example, 0x02 gives "00000010", where character 6 is bit 1.
                    String binary = String.format("%8s", Integer.toBinaryString(itemInitial.getFirst() & 0xFF)).replace(' ', '0');
                    // Nodes with bit 1 set get no report.
                    if ("1".equalsIgnoreCase(binary.substring(6, 7))) continue;
                    String line = "Blade " + NodeSensorInfo.getBladeIndex(i) + " Node " + (j + 1);
                    // A flag of 0 also means the node gets no report.
                    if (itemInitial.getFlag() == 0) continue;
                    byte[] nodeIp;
                    String ip = "";
                    String res = "";
                    try {
                        nodeIp = cmmCommand.getSpecialCaseOfNodeIP(slot[i], (byte)1);
                        String ip1 = String.valueOf(nodeIp[j * 256 + 8] & 255);
                        String ip2 = String.valueOf(nodeIp[j * 256 + 9] & 255);
                        String subMask1 = String.valueOf(nodeIp[j * 256 + 10] & 255);
                        String subMask2 = String.valueOf(nodeIp[j * 256 + 11] & 255);
                        ip = ip1 + "." + ip2 + "." + subMask1 + "." + subMask2;
                    }
                    catch (Exception e) {
                        MOut.G().println("Parse Node IP from cmm fail");
                        if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                            e.printStackTrace();
                        }
                        ip = "0.0.0.0";
                    }
                    // With no usable address, the node is reported as initialising and no
                    // connection is attempted.
                    if ("0.0.0.0".equalsIgnoreCase(ip)) {
                        this.print(line, "System Health", "Initializing");
                        this.print("", "", "CMM cannot get blade ip");
                        continue;
                    }
                    this.print(line, "System Health", "Initializing");
                    this.print("", "", "CMM cached Blade ip is " + ip);
                    try {
                        IPMIInterfaceConfig node_ipConfig = new IPMIInterfaceConfig();
                        node_ipConfig.setIp(ip);
                        // No sensor record is read here, so fixed default credentials are used
                        // instead of ones taken from the node.
                        node_ipConfig.setUserName("ADMIN");
                        node_ipConfig.setPassword("ADMIN");
                        // The node goes into errorMap before the connection attempt, so it is
                        // recorded even when it cannot be reached.
                        errorMap.put(node_ipConfig, "Blade_" + NodeSensorInfo.getBladeIndex(i) + "_Node_" + (j + 1));
                        IPMIInterface node_iPMIInterface = this.getIPMIInterface(node_ipConfig);
                        res = this.getCMMFW(new IPMICMMDiagCommand(node_iPMIInterface), node_ipConfig);
                        // getCMMFW returns "" rather than null when device info is missing, so
                        // this row is then printed with an empty revision.
                        if (res != null) {
                            this.print("", "Blade Firmware Revision", res);
                        }
                        IPMIFRUCommand command = new IPMIFRUCommand(node_iPMIInterface);
                        FRUInfo iFruInfo = command.getFRUData();
                        if (iFruInfo != null) {
                            this.getSerialFromFRU(iFruInfo);
                        }
                    }
                    catch (Exception e) {}
                }
                catch (Exception exception) {
                    if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL <= 0) continue;
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks backplane BBP throttling, then whether the CMM has enough power, and then per-node
     * throttling. It returns true if any of the three reported throttling.
     */
    boolean diagThrottle(IPMICMMDiagCommand cmmCommand) {
        boolean isCMMThrottle = false;
        boolean isBBPThrottle = false;
        String tempBBPFW = "";
        try {
            byte[] bbpFW = cmmCommand.getBBPFW();
            // Only replies of two or four bytes are formatted and followed by the throttle query;
            // any other length skips both.
            if (bbpFW.length == 4 || bbpFW.length == 2) {
                // Two bytes give byteToHex(b0) + "." + byteToHex(b1). Four bytes give the same
                // string with "A" appended when b2 is 1.
                tempBBPFW = bbpFW.length == 2 ? tempBBPFW + ByteUtility.byteToHex(bbpFW[0]) + "." + ByteUtility.byteToHex(bbpFW[1]) : (bbpFW[2] == 1 ? tempBBPFW + ByteUtility.byteToHex(bbpFW[0]) + "." + ByteUtility.byteToHex(bbpFW[1]) + "A" : tempBBPFW + ByteUtility.byteToHex(bbpFW[0]) + "." + ByteUtility.byteToHex(bbpFW[1]));
                if (cmmCommand.isBBPThrottle()) {
                    this.print("Enclosure BBP", "Status", "BBP Throttle");
                    this.print("", "BBP Version", tempBBPFW);
                    isBBPThrottle = true;
                }
            }
        }
        catch (IPMIException ipmiEx) {
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                MOut.G().println("Get BBP version/Throttle fail");
            }
        }
        // Runs regardless of the BBP result. Its failure message is always printed, unlike the
        // debug-only BBP one.
        try {
            boolean isCMMRemainPower = cmmCommand.isCMMRemainPower();
            if (!isCMMRemainPower) {
                this.print("Enclosure Power", "Status", "CMM doesn't have enough Power");
                isCMMThrottle = true;
            }
        }
        catch (IPMIException ipmiEx1) {
            MOut.G().println("Get CMM remain power fail");
        }
        // diagBladeThrottle runs last, after the rows above, and | evaluates all three results
        // without short-circuiting.
        return this.diagBladeThrottle(cmmCommand) | isBBPThrottle | isCMMThrottle;
    }

    /**
     * Prints the enclosure's total power first. Then, for each present blade and initialised node,
     * it reads throttle bits, CPLD version, capping policy, RegID and GPIO or CPLD registers, and
     * prints one row per throttle source found. It returns true if any node throttles or the
     * CMM-detected throttle bit is set.
     */
    boolean diagBladeThrottle(IPMICMMDiagCommand enclosureCmd) {
        boolean isBladeThrottle = false;
        // This row is always printed, so the header rows and this row occupy the list before the
        // per-node rows.
        this.print("Enclosure", "Total Power Consumption", this.getTotalPowerComsumption(enclosureCmd) + "W");
        IPMIMicroBladeOEMCommand enclosureOemCmd = new IPMIMicroBladeOEMCommand(enclosureCmd.getIPMIInterface());
        NodeSensorInfo[][] nodeSensorInfos = new NodeSensorInfo[28][4];
        Map<IPMIInterfaceConfig, String> errorMap = new HashMap<>();
        Map<IPMIInterfaceConfig, String> allMap = new HashMap<>();
        Map<String, Map<IPMIInterfaceConfig, String>> map = new HashMap<String, Map<IPMIInterfaceConfig, String>>();
        int bladeCount = 0;
        try {
            for (int j = 0; j < 28; ++j) {
                byte index = (byte)j;
                // Absent blades are skipped before counting, so bladeCount counts present blades
                // only.
                if (!enclosureOemCmd.getBladeRemoteInfo(index).isPresent()) continue;
                ++bladeCount;
                for (int i = 0; i < 4; ++i) {
                    byte index2 = (byte)i;
                    if (!enclosureOemCmd.getNodeStatus(index, index2).initialized()) continue;
                    NodeSensorInfo nodeSensorInfo = enclosureOemCmd.getNodeSensor(index, index2);
                    nodeSensorInfos[j][i] = nodeSensorInfo;
                    String line = "Blade " + NodeSensorInfo.getBladeIndex(j) + " Node " + (i + 1);
                    if (this.isDebug) {
                        System.out.println("===========================");
                        System.out.println(line);
                    }
                    // Any exception from this node's queries ends only this node's checks, and the
                    // scan moves on to the next node.
                    try {
                        String bladeIndex = NodeSensorInfo.getBladeIndex(j);
                        String bladeSide = bladeIndex.substring(0, 1);
                        String bladeNumber = NodeSensorInfo.getBladeIndex(j).substring(1);
                        // slot ids are 0xA1.. for side A and 0xB1.. for side B
                        byte slotId = 0;
                        if (bladeSide.equalsIgnoreCase("a")) {
                            slotId = (byte)(Byte.parseByte(Integer.toHexString(Integer.parseInt(bladeNumber)), 16) - 96);
                        } else if (bladeSide.equalsIgnoreCase("b")) {
                            slotId = (byte)(Byte.parseByte(Integer.toHexString(Integer.parseInt(bladeNumber)), 16) - 80);
                        }
                        byte nodeId = (byte)i;
                        byte bladeThrottle = enclosureCmd.getBladeThrottle(slotId, nodeId);
                        // Bit 6 (0x40) marks throttling detected by the CMM and bit 5 (0x20) a
                        // power lock; both are tested after the register checks. For RegIDs 67 and
                        // 68 the low two bits also serve as alert bits.
                        byte throttleBit = (byte)(bladeThrottle & 0x40);
                        byte throttleLockBit = (byte)(bladeThrottle & 0x20);
                        byte[] cpldVer = enclosureCmd.getBladeCPLDVersion(slotId, nodeId);
                        String cpldVersion = "";
                        if (cpldVer.length > 3) {
                            cpldVersion = ByteUtility.byteToHex(cpldVer[3]) + "." + ByteUtility.byteToHex(cpldVer[2]) + "." + ByteUtility.byteToHex(cpldVer[1]);
                        }
                        String bmcVer = nodeSensorInfo.getBMCVer();
                        nodeSensorInfo.getBMCIP();
                        String modelName = nodeSensorInfo.getModelName();
                        String biosVer = nodeSensorInfo.getBIOSVer();
                        nodeSensorInfo.getBIOSDate();
                        nodeSensorInfo.getPowerStatus();
                        int curPower = nodeSensorInfo.getCurPower();
                        // A reading of 0 W gets no row.
                        if (curPower != 0) {
                            this.print(line, "Run-time Power Consumption", curPower + "W");
                        }
                        byte powerCapping;
                        try {
                            powerCapping = enclosureCmd.getPowerCapping(slotId, nodeId);
                        }
                        catch (Exception e) {
                            MOut.G().println("Get power capping fail");
                            // A failed read becomes 0, which falls to the default case and means
                            // no policy.
                            powerCapping = 0;
                        }
                        String cappingPolicy;
                        // The codes map to policies as listed; any other value means no policy
                        // row.
                        switch (powerCapping) {
                            case -64: {
                                cappingPolicy = "CMM Read Only Model";
                                break;
                            }
                            case -123: {
                                cappingPolicy = "CMM set as 50% Model";
                                break;
                            }
                            case -122: {
                                cappingPolicy = "CMM set as 60% Model";
                                break;
                            }
                            case -121: {
                                cappingPolicy = "CMM set as 70% Model";
                                break;
                            }
                            case -120: {
                                cappingPolicy = "CMM set as 80% Model";
                                break;
                            }
                            case -119: {
                                cappingPolicy = "CMM set as 90% Model";
                                break;
                            }
                            default: {
                                cappingPolicy = "";
                            }
                        }
                        if (!"".equalsIgnoreCase(cappingPolicy)) {
                            // A policy is shown only when the node's power status is 1; otherwise
                            // it is dropped.
                            if (nodeSensorInfo.getPowerStatus() == 1) {
                                try {
                                    byte[] powerCappingValue = enclosureCmd.getPowerCappingValue(slotId, (byte)(nodeId + 1));
                                    // Only a 16-byte reply adds Max Pwr. The hex strings of bytes
                                    // 2 and 3 are joined and parsed in base 16, so byte 2 forms
                                    // the high part. Without that reply the read-only mode is
                                    // dropped while percentage modes keep their label, and a read
                                    // failure drops the policy entirely.
                                    if (powerCappingValue.length == 16) {
                                        cappingPolicy = cappingPolicy + " Max Pwr " + Integer.parseInt(ByteUtility.byteToHex(powerCappingValue[2]) + ByteUtility.byteToHex(powerCappingValue[3]), 16) + "W";
                                    } else if ("CMM Read Only Model".equals(cappingPolicy)) {
                                        cappingPolicy = "";
                                    }
                                }
                                catch (Exception e) {
                                    cappingPolicy = "";
                                }
                            } else {
                                cappingPolicy = "";
                            }
                        }
                        if (!"".equals(cappingPolicy)) {
                            this.print("", "Power Capping Policy", cappingPolicy);
                        }
                        byte nodeNumber = (byte)(nodeId + 1);
                        // Records whether getBMCRegID threw, so that a missing ID, stored as 0, is
                        // reported differently from an ID that decoded to an unknown value.
                        boolean isRegIDMissing = true;
                        byte bmcRegID;
                        try {
                            bmcRegID = enclosureCmd.getBMCRegID(slotId, nodeNumber);
                            isRegIDMissing = false;
                        }
                        catch (Exception e) {
                            bmcRegID = 0;
                        }
                        if (this.isDebug) {
                            System.out.println(modelName + " " + ByteUtility.byteToHex(bmcRegID));
                        }
                        boolean isNodeThrottle = false;
                        // B2SS1 boards read GPIO 4 using the 0-based nodeId; a value of 0 is
                        // reported as throttling CPU1.
                        if (modelName.contains("B2SS1")) {
                            if (enclosureCmd.getGPIOState(slotId, nodeId, (byte)4) == 0) {
                                this.print("", "BMC Throttling", "BMC pull GPIO to throttle CPU1");
                                isNodeThrottle = true;
                            }
                        } else {
                            // B11DPE boards read GPIO 3 using the 1-based nodeNumber. The RegID
                            // decoding below also runs for them.
                            if (modelName.contains("B11DPE") && enclosureCmd.getGPIOState(slotId, nodeNumber, (byte)3) == 0) {
                                this.print("", "BMC Throttling", "BMC PWRFAIL_FANFAIL GPIO throttle CPU");
                                isNodeThrottle = true;
                            }
                            // RegIDs 67 and 68 share one decoding and 66 has another. Unknown IDs
                            // only dump raw registers, and a missing ID is just reported.
                            if (bmcRegID == 68 || bmcRegID == 67) {
                                byte cpldGPO0 = enclosureCmd.getCPLDGPO(slotId, nodeNumber, (byte)0);
                                byte cpu1ThrottleBit = (byte)(cpldGPO0 & 0x40);
                                // Masking with 0x80 and casting gives -128 when the bit is set;
                                // the & 0xFF in the test below turns that into 128.
                                byte cpu2ThrottleBit = (byte)(cpldGPO0 & 0x80);
                                // For these IDs the alert bits come from the blade throttle byte.
                                // A value of 1 counts as throttling, while 2 only reports the
                                // PWRFAIL LED state.
                                byte alertBits = (byte)(bladeThrottle & 3);
                                if (cpu1ThrottleBit == 64) {
                                    this.print("", "BMC Throttling", "BMC set CPU1 Throttle");
                                    isNodeThrottle = true;
                                }
                                if ((cpu2ThrottleBit & 0xFF) == 128) {
                                    this.print("", "BMC Throttling", "BMC set CPU2 Throttle");
                                    isNodeThrottle = true;
                                }
                                if (alertBits == 1) {
                                    this.print("", "BMC Throttling", "PS_PMBUS_ALERT assert CPU Throttle");
                                    isNodeThrottle = true;
                                } else if (alertBits == 2) {
                                    this.print("", "PWRFAIL_LED", "blinks and HDD fail");
                                }
                                byte cpldGPO1 = enclosureCmd.getCPLDGPO(slotId, nodeNumber, (byte)1);
                                // Bit 5 of offset 1 is tested as active low: 0 means BBP
                                // throttling is active.
                                byte bbpThrottleBit = (byte)(cpldGPO1 & 0x20);
                                if (this.isDebug) {
                                    System.out.println("CPLOGPO1 " + ByteUtility.byteToHex(cpldGPO1));
                                    System.out.println("CPLOGPO1Bit5 " + ByteUtility.byteToHex(bbpThrottleBit));
                                }
                                if (bbpThrottleBit == 0) {
                                    this.print("", "BMC Throttling", "BMC detect BBP throttle active");
                                    isNodeThrottle = true;
                                }
                                byte cpldGPO2 = enclosureCmd.getCPLDGPO(slotId, nodeNumber, (byte)2);
                                // Offset 2 holds paired per-CPU bits: 0x40/0x80 VR_HOT, 0x10/0x20
                                // thermal trip, 0x04/0x08 MEM_EVENT and 0x01/0x02 VR_PIN_ALT. Each
                                // set bit prints one row and marks the node throttled.
                                if ((byte)(cpldGPO2 & 0x40) == 64) {
                                    this.print("", "BMC Throttling", "CPU1 VR_HOT / PROC_HOT asserted");
                                    isNodeThrottle = true;
                                }
                                if (((byte)(cpldGPO2 & 0x80) & 0xFF) == 128) {
                                    this.print("", "BMC Throttling", "CPU2 VR_HOT / PROC_HOT asserted");
                                    isNodeThrottle = true;
                                }
                                if ((byte)(cpldGPO2 & 0x10) == 16) {
                                    this.print("", "BMC Throttling", "CPU1 Thermal Trip asserted");
                                    isNodeThrottle = true;
                                }
                                if ((byte)(cpldGPO2 & 0x20) == 32) {
                                    this.print("", "BMC Throttling", "CPU2 Thermal Trip asserted");
                                    isNodeThrottle = true;
                                }
                                if ((byte)(cpldGPO2 & 4) == 4) {
                                    this.print("", "BMC Throttling", "CPU1 MEM_EVENT asserted");
                                    isNodeThrottle = true;
                                }
                                if ((byte)(cpldGPO2 & 8) == 8) {
                                    this.print("", "BMC Throttling", "CPU2 MEM_EVENT asserted");
                                    isNodeThrottle = true;
                                }
                                if ((byte)(cpldGPO2 & 1) == 1) {
                                    this.print("", "BMC Throttling", "CPU1 VR_PIN_ALT asserted");
                                    isNodeThrottle = true;
                                }
                                if ((byte)(cpldGPO2 & 2) == 2) {
                                    this.print("", "BMC Throttling", "CPU2 VR_PIN_ALT asserted");
                                    isNodeThrottle = true;
                                }
                            } else if (bmcRegID == 66) {
                                byte cpldGPO0 = enclosureCmd.getCPLDGPO(slotId, nodeNumber, (byte)0);
                                if ((byte)(cpldGPO0 & 0x40) == 64) {
                                    this.print("", "BMC Throttling", "BMC set CPU1 Throttle");
                                    isNodeThrottle = true;
                                }
                                if (((byte)(cpldGPO0 & 0x80) & 0xFF) == 128) {
                                    this.print("", "BMC Throttling", "BMC set CPU2 Throttle");
                                    isNodeThrottle = true;
                                }
                                // RegID 66 takes its alert bits from offset 0 instead, and here
                                // code 2 also counts as throttling.
                                byte alertBits = (byte)(cpldGPO0 & 3);
                                if (alertBits == 1) {
                                    this.print("", "BMC Throttling", "PS_PMBUS_ALERT assert CPU Throttle");
                                    isNodeThrottle = true;
                                } else if (alertBits == 2) {
                                    this.print("", "PWRFAIL_LED", "Blinks and HDD fail");
                                    isNodeThrottle = true;
                                }
                                byte cpldGPO2 = enclosureCmd.getCPLDGPO(slotId, nodeNumber, (byte)2);
                                if ((byte)(cpldGPO2 & 0x40) == 64) {
                                    this.print("", "BMC Throttling", "CPU1 VR_HOT / PROC_HOT asserted");
                                    isNodeThrottle = true;
                                }
                                if (((byte)(cpldGPO2 & 0x80) & 0xFF) == 128) {
                                    this.print("", "BMC Throttling", "CPU2 VR_HOT / PROC_HOT asserted");
                                    isNodeThrottle = true;
                                }
                                if ((byte)(cpldGPO2 & 0x10) == 16) {
                                    this.print("", "BMC Throttling", "CPU1 Thermal Trip asserted");
                                    isNodeThrottle = true;
                                }
                                if ((byte)(cpldGPO2 & 0x20) == 32) {
                                    this.print("", "BMC Throttling", "CPU2 Thermal Trip asserted");
                                    isNodeThrottle = true;
                                }
                                if ((byte)(cpldGPO2 & 4) == 4) {
                                    this.print("", "BMC Throttling", "CPU1 MEM_EVENT asserted");
                                    isNodeThrottle = true;
                                }
                                if ((byte)(cpldGPO2 & 8) == 8) {
                                    this.print("", "BMC Throttling", "CPU2 MEM_EVENT asserted");
                                    isNodeThrottle = true;
                                }
                                if ((byte)(cpldGPO2 & 1) == 1) {
                                    this.print("", "BMC Throttling", "CPU1 VR_PIN_ALT asserted");
                                    isNodeThrottle = true;
                                }
                                if ((byte)(cpldGPO2 & 2) == 2) {
                                    this.print("", "BMC Throttling", "CPU2 VR_PIN_ALT asserted");
                                    isNodeThrottle = true;
                                }
                            } else if (isRegIDMissing) {
                                // Reached when getBMCRegID threw, so no register decoding is
                                // attempted.
                                this.print("", "Reading CPLD", "CMM fail to read RegID from " + modelName);
                            } else {
                                // For a RegID with no decoding, the raw CPLD offsets 00h to 02h
                                // are printed as hex.
                                this.print("", "Reading CPLD", modelName + " cannot decode BMCRegID " + ByteUtility.byteToHex(bmcRegID));
                                this.print("", "Reading CPLD offset 00h", ByteUtility.byteToHex(enclosureCmd.getCPLDGPO(slotId, nodeNumber, (byte)0)));
                                this.print("", "Reading CPLD offset 01h", ByteUtility.byteToHex(enclosureCmd.getCPLDGPO(slotId, nodeNumber, (byte)1)));
                                this.print("", "Reading CPLD offset 02h", ByteUtility.byteToHex(enclosureCmd.getCPLDGPO(slotId, nodeNumber, (byte)2)));
                            }
                        }
                        if (isNodeThrottle) {
                            isBladeThrottle = true;
                        }
                        if (this.isDebug) {
                            System.out.println("isBladeThrottle " + isNodeThrottle);
                            System.out.println("throttleBit " + ByteUtility.byteToHex(throttleBit));
                            System.out.println("throttleLockBit " + ByteUtility.byteToHex(throttleLockBit));
                        }
                        // A node with no throttle cause and neither CMM bit gets nothing more. The
                        // lock bit alone prints a power-status row without setting
                        // isBladeThrottle, and when both bits are set only the throttling row
                        // appears.
                        if (!isNodeThrottle && throttleBit != 64 && throttleLockBit != 32) continue;
                        if (throttleBit == 64) {
                            this.print("", "BMC Throttling", "CMM detect BMC throttling");
                            isBladeThrottle = true;
                        } else if (throttleLockBit == 32) {
                            this.print("", "BMC Power Status", "BMC can't power on cause power not enough");
                        }
                        // Version and model rows appear only for nodes that throttle or are
                        // power-locked.
                        this.print("", "BMC Version", bmcVer);
                        this.print("", "BIOS Version", biosVer);
                        this.print("", "CPLD Version", cpldVersion);
                        this.print("", "BMC Model", modelName);
                        IPMIInterfaceConfig conf = new IPMIInterfaceConfig();
                        conf.setIp(nodeSensorInfo.getBMCIP());
                        conf.setUserName(nodeSensorInfo.getDecryptedUsername());
                        conf.setPassword(nodeSensorInfo.getDecryptedPassword());
                        // Stays null if the session cannot be opened. The FRU read below is still
                        // attempted, and any exception it throws is caught.
                        IPMIInterface node_iPMIInterface = null;
                        try {
                            node_iPMIInterface = this.getIPMIInterface(conf);
                        }
                        catch (Exception e) {
                            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                                e.printStackTrace();
                            }
                        }
                        FRUInfo iFruInfo = null;
                        IPMICMMDiagCommand command = new IPMICMMDiagCommand(node_iPMIInterface);
                        IPMIFRUCommand fruCommand = new IPMIFRUCommand(command.getIPMIInterface());
                        try {
                            iFruInfo = fruCommand.getFRUData();
                        }
                        catch (Exception e) {
                            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                                MOut.G().println("Get FRU fail");
                            }
                        }
                        if (iFruInfo != null) {
                            if (this.isDebug) {
                                System.out.println("diagBladeThrottle ");
                            }
                            this.getSerialFromFRU(iFruInfo);
                        }
                    }
                    catch (Exception e) {
                        if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (IPMIException iE) {
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                iE.printStackTrace();
            }
        }
        // Inserted at index 4. That lands directly after Total Power Consumption only when that
        // row came straight after the three header rows; BBP or CMM power rows printed earlier
        // push it elsewhere. The list always has at least four rows by now.
        list.add(4, String.format(formatTemplate, "", "Total Blade Number", bladeCount));
        return isBladeThrottle;
    }

    /**
     * Prints Blade Product Serial and Blade Board Serial rows from the FRU text. The last (PS) or
     * (BS) line containing '=' wins, and a serial that is missing gets no row.
     */
    void getSerialFromFRU(FRUInfo iFruInfo, String... argvs) {
        BufferedReader fruReader = new BufferedReader(new StringReader(iFruInfo.toReadableStringForFRU1()));
        try {
            String str = "";
            String productSerial = "";
            String boardSerial = "";
            while ((str = fruReader.readLine()) != null) {
                if (str.indexOf("(PS)") > -1 && str.split("=").length > 1) {
                    productSerial = str.split("=")[1].trim();
                }
                if (str.indexOf("(BS)") <= -1 || str.split("=").length <= 1) continue;
                boardSerial = str.split("=")[1].trim();
            }
            // True when at least one of the two serials is non-empty.
            if (!("".equals(productSerial) && "".equals(boardSerial))) {
                if (!"".equals(productSerial)) {
                    this.print("", "Blade Product Serial", productSerial);
                }
                if (!"".equals(boardSerial)) {
                    this.print("", "Blade Board Serial", boardSerial);
                }
            }
        }
        catch (IOException e) {
            MOut.G().println("Get serial number fail");
        }
        finally {
            try {
                fruReader.close();
            }
            catch (IOException fruReader2) {
                // empty catch block
            }
        }
    }

    /**
     * Sums the current consumption of supply indexes 0..7, with absent supplies counting 0 W. The
     * result is in watts and is printed with a W suffix.
     */
    int getTotalPowerComsumption(IPMICMMDiagCommand enclosureCmd) {
        IPMIMicroBladeOEMCommand enclosureOemCmd = new IPMIMicroBladeOEMCommand(enclosureCmd.getIPMIInterface());
        int allPower = 0;
        for (int i = 0; i < 8; ++i) {
            byte index = (byte)i;
            try {
                int curPower;
                PowerSupplyInfo pInfo = enclosureOemCmd.getPowerSupply(index, (byte)1);
                if (pInfo.isPresent()) {
                    curPower = pInfo.getCurPowerConsumption();
                    if (this.isDebug) {
                        System.out.println(curPower);
                    }
                } else {
                    curPower = 0;
                }
                allPower += curPower;
            }
            catch (IPMIException e) {
                MOut.G().println("Get power supply fail");
                // The first failed query stops summing, so the partial total is returned, and the
                // message is printed at most once.
                break;
            }
        }
        return allPower;
    }

    /**
     * Returns "" when getDevice yields null. It also serves blade BMCs, whose IP is looked up the
     * same way for the GUID check.
     */
    String getCMMFW(IPMICMMDiagCommand command, IPMIInterfaceConfig ip) {
        IPMIGlobalCommand globalCommand = new IPMIGlobalCommand(command.getIPMIInterface());
        String cmmFW = "";
        DeviceInfo device = globalCommand.getDevice();
        byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(ip.getIp());
        if (device != null) {
            // Uses the three-part revision when the GUID matches the AMI X9 check or the device
            // reports an auxiliary version; otherwise it uses the plain revision.
            if (IPMIMessagingCommand.isAMIX9GUID(systemGUID) || device.usingAuxiliaryFWVesion) {
                cmmFW = device.showFirmwareRevisionWith3rdVersionNumber();
            } else {
                cmmFW = device.showFirmwareRevision();
            }
        }
        return cmmFW;
    }

    /**
     * The parameter list shadows the field list, so inside this method list means the CMM sensor
     * lines, not the report rows. It prints the LED state, CMM firmware and CMM model from FRU 1,
     * then the failed-sensor rows.
     */
    void cmmSensorReading(IPMICMMDiagCommand enclosureCmd, String LED, ArrayList<String> list, IPMIInterfaceConfig ipmiConfig) {
        this.print("Enclosure LED", "Status", LED);
        String cmmFW = this.getCMMFW(enclosureCmd, ipmiConfig);
        this.print("", "CMM Firmware Revision", cmmFW);
        IPMIFRUCommand fruCommand = new IPMIFRUCommand(enclosureCmd.getIPMIInterface());
        FRUInfo iFruInfo = null;
        try {
            iFruInfo = fruCommand.getFRUData((byte)1);
        }
        catch (Exception e) {
            MOut.G().println("Get FRU1 fail");
        }
        // An unreadable FRU 1 still prints a CMM Model Name row, with an empty value.
        if (iFruInfo == null) {
            this.print("", "CMM Model Name", "");
        } else {
            BufferedReader fruReader = new BufferedReader(new StringReader(iFruInfo.toReadableStringForFRU1()));
            try {
                String str = "";
                String productName = "";
                String productVersion = "";
                while ((str = fruReader.readLine()) != null) {
                    if (str.indexOf("(PPM)") > -1 && str.split("=").length > 1) {
                        productName = str.split("=")[1].trim();
                    }
                    if (str.indexOf("(PV)") <= -1 || str.split("=").length <= 1) continue;
                    productVersion = str.split("=")[1].trim();
                }
                // For example, (PPM) "X" and (PV) "2" give "X v2"; missing fields leave just " v".
                this.print("", "CMM Model Name", productName + " v" + productVersion);
            }
            catch (IOException e) {
                if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                    e.printStackTrace();
                }
            }
            finally {
                try {
                    fruReader.close();
                }
                catch (IOException fruReader2) {}
            }
        }
        this.checkFailSensor(list, enclosureCmd);
    }

    /**
     * Each line is split on '|'. Column 2 holds the sensor name after a ")" prefix and column 3
     * its status. Each line is checked independently as a fan, a switch and a PSU.
     */
    void checkFailSensor(ArrayList<String> list, IPMICMMDiagCommand enclosureCmd) {
        IPMIMicroBladeOEMCommand enclosureOemCmd = new IPMIMicroBladeOEMCommand(enclosureCmd.getIPMIInterface());
        IPMIFRUCommand fruCommand = new IPMIFRUCommand(enclosureCmd.getIPMIInterface());
        for (String line : list) {
            // Fan rows need FAN and either Fail or N/A. For example, "3 | (1Ah) FAN A1 | N/A | x"
            // gives location "FAN A1" and status "N/A".
            if (line.indexOf("FAN") > -1 && (line.indexOf("Fail") > -1 || line.indexOf("N/A") > -1)) {
                String strA = line.split("\\|")[1];
                String strB = strA.substring(strA.indexOf(")") + 1).trim();
                String strC = "";
                String strD = "";
                int separatorIndex = StringUtils.ordinalIndexOf(line, "|", 2);
                strC = line.substring(separatorIndex + 1);
                // Needs another '|' after the status; without one, lastIndexOf returns -1 and
                // substring throws.
                strD = strC.substring(1, strC.lastIndexOf("|")).trim();
                this.print(strB, "Status", strD);
            }
            if (this.validateSwitch(line)) {
                String[] _list = line.split("\\|");
                String strA = _list[1];
                String strB = strA.substring(strA.indexOf(")") + 1).trim();
                // "(30h) SwhA1Status" gives "A1", the text between Swh and Status.
                strB = strB.substring(strB.indexOf("Swh") + 3, strB.indexOf("Status"));
                // A status that is not numeric throws NumberFormatException out of the method. 0
                // and 1 are taken as healthy and get no switch rows.
                int swStatus = Integer.parseInt(_list[2].trim());
                if (swStatus != 0 && swStatus != 1) {
                    this.getSwitchInfo(fruCommand, enclosureOemCmd, strB);
                }
            }
            // PSU lines are handled only when they also contain Fail.
            if (!(this.validatePSU(line) && line.indexOf("Fail") > -1)) continue;
            String[] _list = line.split("\\|");
            String strA = _list[1];
            String strB = strA.substring(strA.indexOf(")") + 1).trim();
            // "PSUB2Status" gives "B2", which psuType maps to FRU id 12.
            strB = strB.substring(strB.indexOf("PSU") + 3, strB.indexOf("Status"));
            String PSU_Status = _list[2].trim();
            this.getPSUInfo(fruCommand, enclosureOemCmd, strB);
            // The status row comes after the supply's detail rows.
            this.print("", "Status", PSU_Status);
        }
    }

    /**
     * Prints the firmware and electrical readings of one supply location, then its FRU model name.
     */
    void getPSUInfo(IPMIFRUCommand fruCommand, IPMIMicroBladeOEMCommand enclosureOemCmd, String psuLocation) {
        byte index = (byte)PowerSupplyInfo.getIndex(psuLocation);
        String fruStr = "";
        try {
            PowerSupplyInfo pInfo = enclosureOemCmd.getPowerSupply(index, (byte)1);
            // An absent supply returns before the FRU lookup, so it gets no model row.
            if (!pInfo.isPresent()) {
                MOut.G().println("Power Supply " + psuLocation + " is not presented");
                return;
            }
            BufferedReader oReader = new BufferedReader(new StringReader(pInfo.toFormatedString()));
            String str = "";
            String fwVer = "";
            // Fields missing from the formatted text print as N/A; the firmware version defaults
            // to empty.
            String acVol = "N/A";
            String maxWatt = "N/A";
            String acCur = "N/A";
            String dcCur = "N/A";
            String powerLoad = "N/A";
            fruStr = "";
            try {
                while ((str = oReader.readLine()) != null) {
                    if (str.indexOf("FW Version") > -1 && str.split("\\|").length > 1) {
                        fwVer = str.split("\\|")[1].trim();
                    }
                    if (str.indexOf("Model Name") > -1 && str.split("\\|").length > 1) {
                        fruStr = str.split("\\|")[1].trim();
                    }
                    if (str.indexOf("AC Input Voltage") > -1 && str.split("\\|").length > 1) {
                        acVol = str.split("\\|")[1].trim();
                    }
                    if (str.indexOf("Max Watt") > -1 && str.split("\\|").length > 1) {
                        maxWatt = str.split("\\|")[1].trim();
                    }
                    if (str.indexOf("AC Input Current") > -1 && str.split("\\|").length > 1) {
                        acCur = str.split("\\|")[1].trim();
                    }
                    if (str.indexOf("DC Output Current") > -1 && str.split("\\|").length > 1) {
                        dcCur = str.split("\\|")[1].trim();
                    }
                    if (str.indexOf("Current Power Usage") <= -1 || str.split("\\|").length <= 1) continue;
                    powerLoad = str.split("\\|")[1].trim();
                }
                // Detail rows appear only when the run-time model name is known and does not
                // contain DF. The location label sits on the firmware row, so otherwise the model
                // row below has a blank location.
                if (!"".equals(fruStr) && !this.isPSUModleNameContainDF(fruStr)) {
                    this.print("Power Supply " + psuLocation, "Power Supply Firmware Revision", fwVer);
                    this.print("", "AC Input Voltage", acVol);
                    this.print("", "Max Watt", maxWatt);
                    this.print("", "AC Input Current", acCur);
                    this.print("", "DC Output Current", dcCur);
                    this.print("", "Current Power Usage", powerLoad);
                }
                oReader.close();
                oReader = null;
            }
            catch (IOException e) {
                if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                    e.printStackTrace();
                }
            }
        }
        catch (IPMIException e) {
            // After a failed query fruStr stays empty, and the FRU lookup below still runs.
            MOut.G().println("Get PSU info fail");
        }
        int type2 = this.psuType(psuLocation);
        // An unknown location maps to FRU id 0.
        FRUInfo iFruInfo = fruCommand.getFRUData((byte)type2);
        if (iFruInfo == null) {
            MOut.G().println("FRU" + type2 + " is empty");
        } else {
            BufferedReader fruReader = new BufferedReader(new StringReader(iFruInfo.toReadableStringForFRU1()));
            try {
                String productName = "";
                String str = "";
                String productVersion = "";
                while ((str = fruReader.readLine()) != null) {
                    if (str.indexOf("(PPM)") > -1 && str.split("=").length > 1) {
                        productName = str.split("=")[1].trim();
                    }
                    if (str.indexOf("(PV)") <= -1 || str.split("=").length <= 1) continue;
                    productVersion = str.split("=")[1].trim();
                }
                fruReader.close();
                fruReader = null;
                // With no (PPM) value, the run-time model name is used instead, and it may be
                // empty.
                if ("".equals(productName)) {
                    this.print("", "Product Model Name", fruStr);
                    return;
                }
                this.print("", "Product Model Name", productName + " v" + productVersion);
            }
            catch (IOException e) {
                if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Prints a switch's firmware revision from its run-time data, then its model name and version
     * from the FRU id given by switchType.
     */
    void getSwitchInfo(IPMIFRUCommand fruCommand, IPMIMicroBladeOEMCommand enclosureOemCmd, String switchLocation) {
        SwitchInfo sInfo;
        int index = SwitchInfo.getIndex(switchLocation);
        try {
            sInfo = enclosureOemCmd.getSwitch((byte)index, (byte)1);
            if (!sInfo.isPresent()) {
                MOut.G().println("Switch " + switchLocation + " is not presented");
                return;
            }
            BufferedReader oReader = new BufferedReader(new StringReader(sInfo.toFormatedString()));
            String str = "";
            String fwVer = "";
            try {
                while ((str = oReader.readLine()) != null) {
                    if (str.indexOf("FW version") <= -1 || str.split("\\|").length <= 1) continue;
                    fwVer = str.split("\\|")[1].trim();
                }
                // Printed even when no FW version line exists, in which case fwVer is empty.
                this.print("Switch " + switchLocation, "Switch Firmware Revision", fwVer);
            }
            catch (IOException e) {
                if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                    e.printStackTrace();
                }
            }
            finally {
                try {
                    oReader.close();
                    oReader = null;
                }
                catch (IOException oReader2) {}
            }
        }
        catch (IPMIException e) {
            MOut.G().println("Get Switch info fail");
        }
        sInfo = null;
        // A1, A2, B1 and B2 map to FRU ids 3..6; anything else gives 0.
        int type2 = this.switchType(switchLocation);
        FRUInfo iFruInfo = null;
        try {
            iFruInfo = fruCommand.getFRUData((byte)type2);
        }
        catch (Exception e) {
            MOut.G().println("Get FRU switchtype fail");
        }
        if (iFruInfo == null) {
            MOut.G().println("FRU" + type2 + " is empty");
        } else {
            BufferedReader fruReader = new BufferedReader(new StringReader(iFruInfo.toReadableStringForFRU1()));
            String str = "";
            String modelName = "";
            String propertyVersion = "";
            try {
                while ((str = fruReader.readLine()) != null) {
                    if (str.indexOf("(PPM)") > -1 && str.split("=").length > 1) {
                        modelName = str.split("=")[1].trim();
                    }
                    if (str.indexOf("(PV)") <= -1 || str.split("=").length <= 1) continue;
                    propertyVersion = str.split("=")[1].trim();
                }
                // Model and version are joined with a space; missing fields leave blanks.
                this.print("", "Switch Model Name", modelName + " " + propertyVersion);
            }
            catch (IOException iOException) {
                // empty catch block
            }
            finally {
                try {
                    fruReader.close();
                    fruReader = null;
                }
                catch (IOException fruReader2) {}
            }
        }
    }

    /**
     * Line breaks are removed first because '.' does not match them and matches() must cover the
     * whole line. "x SwhA1Status y" matches, while "Swh A1 Status" does not.
     */
    boolean validateSwitch(String checkLine) {
        checkLine = checkLine.replace("\n", "").replace("\r", "");
        Pattern p = Pattern.compile(".*Swh[A-Z][0-9]Status.*");
        Matcher m = p.matcher(checkLine);
        return m.matches();
    }

    /**
     * Requires exactly one uppercase letter and one digit directly between PSU and Status, such as
     * PSUB2Status.
     */
    boolean validatePSU(String checkLine) {
        checkLine = checkLine.replace("\n", "").replace("\r", "");
        Pattern p = Pattern.compile(".*PSU[A-Z][0-9]Status.*");
        Matcher m = p.matcher(checkLine);
        return m.matches();
    }

    /**
     * Same result as a case-sensitive contains("DF") on the text with CR and LF removed.
     */
    boolean isPSUModleNameContainDF(String str) {
        str = str.replace("\n", "").replace("\r", "");
        Pattern p = Pattern.compile(".*DF.*");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Maps A1..A4 to 7..10 and B1..B4 to 11..14, matching the FRU ids j + 7 in diagPSUOff. Other
     * strings, including lower case, give 0.
     */
    int psuType(String type) {
        int type2 = 0;
        switch (type) {
            case "A1": {
                type2 = 7;
                break;
            }
            case "A2": {
                type2 = 8;
                break;
            }
            case "A3": {
                type2 = 9;
                break;
            }
            case "A4": {
                type2 = 10;
                break;
            }
            case "B1": {
                type2 = 11;
                break;
            }
            case "B2": {
                type2 = 12;
                break;
            }
            case "B3": {
                type2 = 13;
                break;
            }
            case "B4": {
                type2 = 14;
            }
        }
        return type2;
    }

    /**
     * Maps A1 and A2 to 3 and 4, B1 and B2 to 5 and 6; anything else gives 0.
     */
    int switchType(String type) {
        int type2 = 0;
        switch (type) {
            case "A1": {
                type2 = 3;
                break;
            }
            case "A2": {
                type2 = 4;
                break;
            }
            case "B1": {
                type2 = 5;
                break;
            }
            case "B2": {
                type2 = 6;
            }
        }
        return type2;
    }

    /**
     * On the first call, adds three header rows through printHeader; every call then adds one data
     * row. A blank location makes the row read as a continuation of the previous location.
     */
    void print(String location, String item, String reason) {
        if (!this.isHeaderShown) {
            // Stored in list in the three-column format with an empty reason, while the console
            // echo uses the two-column header format.
            this.printHeader("-----------------", " -------------------------------------------------------------------- ", "");
            this.printHeader("    Location     ", "                            Failure Reason                            ", "");
            this.printHeader("-----------------", " -------------------------------------------------------------------- ", "");
            this.isHeaderShown = true;
        }
        // This list order is what writeToFile writes, so rows appear in the order the checks call
        // print.
        this.list.add(String.format(formatTemplate, location, item, reason));
        if (this.isShowLog) {
            MOut.G().print(String.format(formatTemplate, location, item, reason));
        }
    }

    void printHeader(String location, String item, String reason) {
        if (this.stringBuilder == null) {
            this.stringBuilder = new StringBuilder();
        }
        this.list.add(String.format(formatTemplate, location, item, reason));
        if (this.isShowLog) {
            MOut.G().print(String.format(formatHeaderTemplate, location, item, reason));
        }
    }

    /**
     * Writes every row of list to defaultPath and then prints the path, even when the write
     * failed.
     */
    void writeToFile(String defaultPath) {
        File writeReportName = new File(defaultPath);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(writeReportName));
            // Rows are joined with no separator, since each one already ends with a newline.
            writer.write(this.list.stream().map(String::toString).collect(Collectors.joining("")));
        }
        catch (IOException ex) {
            MOut.G().println("Write to file fail");
        }
        finally {
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (IOException writer2) {
                    // empty catch block
                }
            }
        }
        // Printed unconditionally, after the writer has been closed.
        MOut.G().println("Analysis Result filepath: " + defaultPath);
    }

    /**
     * Lets the session factory work on a probe command that starts with a null interface, then
     * returns whatever interface the probe holds, or null. Callers must handle null, and
     * exceptions from the factory propagate to them.
     */
    public IPMIInterface getIPMIInterface(IPMIInterfaceConfig ipmiInterfaceConfig) throws Exception {
        IPMIGlobalCommand checkCMDCom = new IPMIGlobalCommand(null);
        SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(ipmiInterfaceConfig, checkCMDCom);
        if (checkCMDCom.getIPMIInterface() != null) {
            return checkCMDCom.getIPMIInterface();
        }
        return null;
    }
}
