/*
 * Builds a list of system event log items for one host, choosing between two sources. isBeforeX12
 * opens a short session and checks the system GUID; when it reports true, SEL records are read
 * over IPMI and each record's bytes are decoded into time, sensor, event and reading text, with
 * SDR data cached per IP in mIpToSDRs. Otherwise, log entries are fetched over Redfish and their
 * message strings are parsed into the same item fields. Both paths reverse the collected list
 * before returning it. The IPMI path returns null when the SDR repository cannot be read or the
 * SEL is empty.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeSel;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.SELRecord;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class IPMISelCommand extends IPMICommand {

    // ------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------
    private final static String TAG = "[IPMISelCommand]";                       /** Tag for Logcat */
    /**
     * Keyed by the host IP, so the SDR repository is read only on the first call for an IP without
     * supplied entries; later calls for that IP skip the read. The name and reading lookups below
     * use SDRRecord's static maps, not this map.
     */
    private final HashMap<String, ArrayList<?>> mIpToSDRs = new HashMap<>();    /** hash map key : ip address, hash map value : SDR value */

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    /**
     * Instantiates a new IPMISel command.
     *
     * @param iContext      the i context
     * @param iIPAddr       the IP address
     * @param iUserName     the user name
     * @param iPassWord     the pass word
     * @param iRAKPChoice   the RAKP choice
     * @param iUnset        the unset
     */
    public IPMISelCommand (Context iContext, String iIPAddr, String iUserName, String iPassWord, String iRAKPChoice, boolean iUnset) {
        super(iContext, iIPAddr, iUserName, iPassWord, iRAKPChoice, iUnset);
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public ArrayList<IPMITypeSel> getSelItems() throws Exception{

        // Reads the whole log with no date bounds, and iUnset is true, so records whose timestamp
        // is below the cut-off in the loop are kept.
        return getSelCommand(null, null, null, true);
    }

    public ArrayList<IPMITypeSel> getSelItems(List<?> iSelEntries, Date iFromDate, Date iToDate, boolean iUnset) throws Exception {
        // With no entries supplied this returns null rather than reading the device; the
        // no-argument overload is the one that fetches.
        if (iSelEntries != null) {
            return getSelCommand(iSelEntries, iFromDate, iToDate, iUnset);
        } else {
            return null;
        }
    }

    // ------------------------------------------------------------------------
    // Methods
    // ------------------------------------------------------------------------

    /**
     * Gets the sel command.
     *
     * @return the sel command
     * @throws Exception
     */
    private ArrayList<IPMITypeSel> getSelCommand(List<?> iSelEntries, Date iFromDate, Date iToDate, boolean iUnset) throws Exception {

        IPMILog.LogD(TAG, "[getSelItems]");

        ArrayList<IPMITypeSel> objIPMITypeSel = new ArrayList<>();

        // When no session can be opened, isBeforeX12 returns false, so the Redfish path is taken.
        if(isBeforeX12(super.mConfig)) {
            IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
            IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);
            IPMIOEMCommand ipmiOEMCommand = new IPMIOEMCommand(null);
            // All three helpers share the parent's IPMI interface, so their requests go over the
            // same connection.
            ipmiSELCommand.setIPMIInterface(super.mIpmiCMMOEMCommand.getIPMIInterface());
            ipmiSDRCommand.setIPMIInterface(super.mIpmiCMMOEMCommand.getIPMIInterface());
            ipmiOEMCommand.setIPMIInterface(super.mIpmiCMMOEMCommand.getIPMIInterface());
            byte[] productInfo;
            productInfo = ipmiOEMCommand.getProductID();
            // A missing product ID becomes a new two-byte array, so getEventType never receives
            // null.
            if (productInfo == null)
                productInfo = new byte[2];

            /* Get sensor data record. */
            IPMILog.LogD(TAG, "Getting SDR sensors ...");
            List<SELRecord> entries;
            if (iSelEntries == null) {
                // The SDRs are fetched only when this IP has no entry yet.
                if (mIpToSDRs.get(super.mConfig.getIp()) == null) {
                    SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
                    if (sdrInfo == null) {
                        IPMILog.LogW(TAG, "Get SDR Repository error");
                        // Returns null here, not an empty list, so callers must handle both.
                        return null;
                    }
                    ArrayList<?> sdrRecords = ipmiSDRCommand.getSDRsEx(sdrInfo.getRecordCount());
                    mIpToSDRs.put(super.mConfig.getIp(), sdrRecords);
                } else {
                    ArrayList<?> sdrRecords = mIpToSDRs.get(super.mConfig.getIp());
                }

                IPMILog.LogD(TAG, "Getting SEL records ...");
                // The SEL info supplies the entry count that tells getSELEntries how many records
                // to read.
                entries = ipmiSELCommand.getSELEntries(ipmiSELCommand.getSELInfoModal().getLogEntries());
            } else {
                // Unchecked cast: the caller must pass SELRecord elements, or the loop below
                // throws ClassCastException.
                entries = (List<SELRecord>) iSelEntries;
            }

            if (entries.isEmpty()) {
                IPMILog.LogW(TAG, "SEL empty");
                return null;
            }
            for (SELRecord record : entries) {
                /** check information (timestamp) - start */
                long timeUnix = ByteUtility.fourBytesToLongByLSBFirst(record.getTimeStamp());
                // Records with a timestamp below 536870912 are dropped unless iUnset is true; for
                // example, a stamp of 1000 with iUnset false is skipped.
                if (timeUnix < 536870912 && !iUnset)
                    continue;

                // Converts seconds to milliseconds, e.g. 1700000000 becomes 1700000000000.
                Date dateTime = new Date(timeUnix * 1000);
                if (iFromDate != null || iToDate != null) {
                    // Both bounds are exclusive: a record stamped exactly at iFromDate or iToDate
                    // is skipped.
                    if ((iFromDate != null && !dateTime.after(iFromDate)) || (iToDate != null && !dateTime.before(iToDate)))
                        continue;
                }
                /** check information (timestamp) - end */

                IPMITypeSel objSelItems = new IPMITypeSel();
                IPMILog.LogD(TAG, "------------------------------------------------------------------");

                objSelItems.setTimeStamp(ByteUtility.fourByteToDateFormat2(record.getTimeStamp()));
                objSelItems.setSensorType(GlobalDefine.getSensorType(record.getSensorType() & 0xff, record.getEventData1()));
                objSelItems.setRecordId(record.getRecordID());

                /** get information (sensor name) - start */
                if ((record.getSensorType() & 0xff) >= 0xC1 && (record.getSensorType() & 0xff) <= 0xC5) {
                    // These are event data 1 values 0xC0 to 0xC3 seen as signed bytes. For them
                    // the sensor number is appended as a signed byte, so sensor 0x85 shows as
                    // -123.
                    if (record.getEventData1() == -64 || record.getEventData1() == -63 || record.getEventData1() == -62 || record.getEventData1() == -61) {
                        objSelItems.setSensorName(GlobalDefine.getSensorType(record.getSensorType() & 0xff, record.getEventData1()) + " " + (byte) (record.getSensorNumber() & 0xff));
                    } else {
                        objSelItems.setSensorName(GlobalDefine.getSensorType(record.getSensorType() & 0xff, record.getEventData1()));
                    }
                } else {
                    // Other types look up the name by the sensor number in decimal, e.g. 0x30
                    // becomes the key "48". An unknown number shows as "#0x" plus its hex.
                    Object sensor = SDRRecord.sensorNumberToSensorName.get((record.getSensorNumber() & 0xff) + "");
                    if (sensor != null)
                        objSelItems.setSensorName(sensor.toString());
                    else
                        objSelItems.setSensorName("#0x" + ByteUtility.byteToHex(record.getSensorNumber()));
                }
                /** get information (sensor name) - end */

                /** get information (reading info) - start */
                String sensorReading = "";
                // Only threshold events get reading text. Event data 2 and 3 hold the raw reading
                // and threshold, converted through the matching SDR record. With no SDR record the
                // text stays empty.
                if (record.getEventType() == 0x01) { /** threshold event */
                    SDRRecord sdrRecord = (SDRRecord) SDRRecord.sensorNumberToSDRRecord.get((record.getSensorNumber() & 0xff) + "");
                    if (sdrRecord != null) {
                        double reading_d = sdrRecord.calSensorReading(record.getEventData2() & 0xff);
                        double threshold_d = sdrRecord.calSensorReading(record.getEventData3() & 0xff);
                        // Sensor types 0x04, 0x02 and 0x01 are formatted as fan speed, volts and
                        // degrees. The fan values are truncated to int, and any other type adds no
                        // reading text.
                        if (record.getSensorType() == 0x04) {
                            sensorReading = "\n" + mContext.getString(R.string.sel_reading) + " = " + (int)reading_d + " " + mContext.getString(R.string.common_fan_speed_unit) +
                                    ", " + mContext.getString(R.string.sel_threshold) + " = " + (int)threshold_d + " " + mContext.getString(R.string.common_fan_speed_unit);
                        } else if (record.getSensorType() == 0x02) {
                            // String.format uses the default locale, so the decimal separator can
                            // differ by device.
                            sensorReading = "\n" + mContext.getString(R.string.sel_reading) + " = " + String.format("%3.2f", reading_d) + " V" +
                                    ", " + mContext.getString(R.string.sel_threshold) + " = " + String.format("%3.2f", threshold_d) + " V";
                        } else if (record.getSensorType() == 0x01) {
                            sensorReading = "\n" + mContext.getString(R.string.sel_reading) + " = " + String.format("%3.2f", reading_d) + " C" +
                                    ", " + mContext.getString(R.string.sel_threshold) + " = " + String.format("%3.2f", threshold_d) + " C";
                        }
                    }
                }
                /** get information (reading info) - end */

                /** get information (event type) - start */
                String tempEventType = GlobalDefine.getEventType((byte) (record.getEventDir() | record.getEventType()), record.getSensorType(),
                        record.getEventData1(), record.getEventData2(), record.getEventData3(), productInfo, record.getSensorNumber());
                // getEventType gets the direction and type OR-ed into one byte. Its text is
                // reshaped: one or more colons, then non-digits up to "Event = ", collapse to ":
                // ". For example, "Foo:: Sensor Event = Bar" becomes "Foo: Bar", and each "| "
                // becomes a newline.
                if (tempEventType != null) {
                    tempEventType = tempEventType.replaceFirst(":+\\D*Event = ", ": ");
                    tempEventType = tempEventType.replace("| ", "\n");
                }
                // A null event text becomes empty before the reading text is appended.
                String strEventType = (tempEventType != null ? tempEventType : "") + sensorReading;
                objSelItems.setEventType(strEventType);
                /** get information (event type) - end */

                objSelItems.setEventDir(Boolean.toString(record.getEventDir() == 0));
                IPMILog.LogD(TAG, "Time = " + objSelItems.getTimeStamp() + ", Sensor Type = " + objSelItems.getSensorType() + ", Sensor Name = " + objSelItems.getSensorName() + ", Event Dir = " + objSelItems.getEventDir() + ", Event Type = " + objSelItems.getEventType() + ", Record Id = " + objSelItems.getRecordId());

                objSelItems.setIP(super.mConfig.getIp());
                objSelItems.setPort(Integer.toString(super.mConfig.getPort()));
                objSelItems.setRecordType("SEL");
                objIPMITypeSel.add(objSelItems);
            }
        } else {
            // Redfish path: entries come back as string maps of the entry fields.
            RedfishHttpUtils redfishHttpUtils = new RedfishHttpUtils();
            // The log path is fixed to system 1 and Log1 on the host IP.
            String redfishEvent1 = "https://" + super.mConfig.getIp() + "/redfish/v1/Systems/1/LogServices/Log1/Entries/";
            redfishHttpUtils.sendRedfishGet(super.mConfig, redfishEvent1, "");
            List<HashMap<String,String>> Event1_map = redfishHttpUtils.getEntryList();

            for (int i = 0; i < Event1_map.size(); i++) {
                IPMITypeSel objSelItems = new IPMITypeSel();
                // Each entry must have a Message, since Pattern.matcher throws
                // NullPointerException on null.
                String eventLog = Event1_map.get(i).get("Message");
                // The first bracketed text becomes the sensor name. For example, "[CPU1 Temp]
                // Upper Critical" gives sensor "CPU1 Temp" and event text "Upper Critical".
                Pattern mesPattern = Pattern.compile("\\[(.*?)\\]");
                Matcher matcher = mesPattern.matcher(eventLog);
                String sensorName = "";
                if (matcher.find()) sensorName = matcher.group(1);
                String tempSensorName = "";
                // Names containing "-0" or "IPMI-" move into the event text in brackets, and the
                // sensor name is left empty.
                if (StringUtils.containsIgnoreCase(sensorName, "-0")
                        || StringUtils.containsIgnoreCase(sensorName, "IPMI-") ) {
                    tempSensorName = "[" + sensorName + "] ";
                    sensorName = "";
                }
                if (StringUtils.contains(eventLog, "[")) {
                    // Keeps only the text between the first and second ']'. For "[A] b ] c", the
                    // event text is "b".
                    String[] temp = eventLog.split("]", -1);
                    if (temp.length > 1)
                        eventLog = temp[1].trim();
                }
                // StringUtils is null-safe, so a missing EntryCode counts as Assertion. Any code
                // containing "Deass", in any case, is a Deassertion.
                String event = StringUtils.containsIgnoreCase(Event1_map.get(i).get("EntryCode"), "Deass"
                ) ? "Deassertion" : "Assertion";
                objSelItems.setEventType(" " + tempSensorName + eventLog + " - " + event);
                // In this path the event direction holds the Severity string, unlike the "true" or
                // "false" set by the IPMI path.
                objSelItems.setEventDir(Event1_map.get(i).get("Severity"));
                // Uses SensorType when that key exists, otherwise OemSensorType. Either is
                // prefixed with three spaces.
                String sensor_type = "   " + (Event1_map.get(i).containsKey("SensorType") ?
                        Event1_map.get(i).get("SensorType") : Event1_map.get(i).get("OemSensorType"));
                objSelItems.setSensorType(sensor_type);
                // Dashes in the converted time become slashes.
                objSelItems.setTimeStamp(redfishHttpUtils.convertDatetimeFormat(Event1_map.get(i).get("Created")).replaceAll("-", "/"));
                objSelItems.setIP(super.mConfig.getIp());
                objSelItems.setPort(Integer.toString(super.mConfig.getPort()));
                objSelItems.setRecordType("SEL");
                // Parses the Id up to its first underscore, so "12_3" gives 12. A missing Id
                // throws NullPointerException, and a non-numeric prefix throws
                // NumberFormatException.
                objSelItems.setRecordId(Integer.parseInt(Objects.requireNonNull(Event1_map.get(i).get("Id")).replaceAll("_.*", "")));
                sensorName = sensorName == null ? "" : sensorName.trim();
                objSelItems.setSensorName(sensorName);
                objIPMITypeSel.add(objSelItems);

                IPMILog.LogD(TAG, "event type = " + tempSensorName + eventLog + " - " + event
                        + "\nevent dir = " + Event1_map.get(i).get("Severity")
                        + "\nsensor type = " + (Event1_map.get(i).containsKey("SensorType") ?
                        Event1_map.get(i).get("SensorType") : Event1_map.get(i).get("OemSensorType"))
                        + "\ntimestamp = " + redfishHttpUtils.
                        convertDatetimeFormat(Event1_map.get(i).get("Created")) +
                        "\nip = " + super.mConfig.getIp() +
                        "\nport = " + super.mConfig.getPort() +
                        "\nrecord type = " + "SEL" +
                        "\nrecord id = " + Event1_map.get(i).get("Id") +
                        "\nsensor name = " + sensorName + "\n"
                );
            }
        }

        // Reverses the retrieval order; no sorting by time or ID is done.
        Collections.reverse(objIPMITypeSel);
        return objIPMITypeSel;
    }

    /**
     * Opens its own session only to read the system GUID, separate from the parent's connection.
     */
    private boolean isBeforeX12(IPMIInterfaceConfig iRMMConfig) {
        IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
        ISessionController mainControl = SessionControllerFactory.createSessionControllerWithRetry(iRMMConfig, ipmiMessagingCommand);

        if (mainControl != null) {
            boolean isBeforeX12 = IPMIMessagingCommand.isBeforeX12(ipmiMessagingCommand.getSystemGUID());
            // The session is closed once the GUID has been read, before the result is returned.
            mainControl.closeSession();
            return isBeforeX12;
        }

        return false;
    }
}
