/*
 * Lists health (HEL) or maintenance (MEL) event log entries from a BMC. It can show an index
 * range, the last N events, or only events newer than an age given in years, months or days.
 * preValidate parses the arguments into index and offset fields that runCommand and the output
 * methods read later, so preValidate must run first. runCommand chooses its data source from the
 * system GUID: maintenance logs on pre-X12 boards go through an IPMI session and MELListCommand,
 * and other boards get a Redfish GET on a URL picked per board family. Fetched entries are
 * narrowed to a range by RedfishHttpUtils, then printed one block per event.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.text.MELListCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;

public class EventListCommand extends RedfishCommand {
    /**
     * Values for eventType; any value other than EVENT_LOG_HEALTH is treated as the maintenance
     * log by the URL builders and getEventType.
     */
    public static final int EVENT_LOG_HEALTH = 0;
    public static final int EVENT_LOG_MAINTENANCE = 1;
    /**
     * Every URL builder uses this suffix for the maintenance log; only the health-log suffix
     * differs per board family.
     */
    public static final String MEL_URI_SUFFIX = "/redfish/v1/Managers/1/LogServices/Log1/Entries/";
    public static final String HEL_URI_SUFFIX = "/redfish/v1/Systems/1/LogServices/Log1/Entries/";
    public static final String HEL_OPENBMC_SUFFIX = "/redfish/v1/Systems/system/LogServices/EventLog/Entries/";
    public static final String HEL_R12_SUFFIX = "/redfish/v1/Systems/1/LogServices/EventLog/Entries/";
    /**
     * Keys read from each entry map when printing; outputMaintenanceEvents uses these MEL names
     * for both log types.
     */
    public static final String MEL_NODE_ID = "Id";
    public static final String MEL_NODE_DATETIME = "Created";
    public static final String MEL_NODE_INTERFACE = "Oem/Velvera/Interface";
    public static final String MEL_NODE_USER = "Oem/Velvera/User";
    public static final String MEL_NODE_MESSAGE_X11 = "Description";
    public static final String MEL_NODE_MESSAGE_X12 = "Message";
    public static final String MEL_NODE_SOURCE = "Oem/Velvera/Source";
    public static final String MEL_NODE_SEVERITY = "Severity";

    public static final String HEL_NODE_ID = "Id";
    public static final String HEL_NODE_DATETIME = "Created";
    public static final String HEL_NODE_ENTRY_CODE = "EntryCode";
    public static final String HEL_NODE_SEVERITY = "Severity";
    public static final String HEL_NODE_SENSOR_TYPE = "SensorType";
    public static final String HEL_NODE_SENSOR_TYPE_OEM = "OemSensorType";
    public static final String HEL_NODE_MESSAGE = "Message";

    /**
     * Holds the entry list and response of the last GET and the revised left/right indexes, so
     * outputEvents must follow the GET on the same instance.
     */
    private RedfishHttpUtils utils = new RedfishHttpUtils();
    /**
     * Requested index range; -1 means unset. Both are filled only when two positional numbers are
     * given.
     */
    private int beginIndex;
    private int endIndex;
    private int eventType;

    /**
     * Age filter offsets; only positive values enable filtering, and reset sets them to -1.
     */
    private int offsetYear;
    private int offsetMonth;
    private int offsetDay;

    /**
     * Count of most recent events to show from a single positional number; -1 means unset.
     */
    private int lastEvents;

    public EventListCommand() {
    }

    public EventListCommand(int eventType) {
        this.eventType = eventType;
    }

    @Override
    public boolean preValidate() {
        // Clears values from an earlier run so unset options go back to -1.
        reset();

        if (parameters != null) {
            for (int i = 0; i < parameters.length; ++i) {
                // A flag consumes the next token only when one follows; a trailing "-y" falls
                // through to the positional checks below.
                if (i != parameters.length - 1 && parameters[i].equals("-y")) {
                    i++;
                    if (!setOffsetYear(parameters[i])) {
                        MOut.getForCommand(this).println("Parameter behind -y should be a positive integer.");
                        return false;
                    }
                } else if (i != parameters.length - 1 && parameters[i].equals("-m")) {
                    i++;
                    if (!setOffsetMonth(parameters[i])) {
                        MOut.getForCommand(this).println("Parameter behind -m should be a positive integer.");
                        return false;
                    }
                } else if (i != parameters.length - 1 && parameters[i].equals("-d")) {
                    i++;
                    if (!setOffsetDay(parameters[i])) {
                        MOut.getForCommand(this).println("Parameter behind -d should be a positive integer.");
                        return false;
                    }
                } else if (i == 0) {
                    try {
                        lastEvents = Integer.valueOf(parameters[i]);
                        beginIndex = -1;
                        endIndex = -1;
                    } catch (NumberFormatException e) {
                        MOut.getForCommand(this).println("Parameter format is invalid.");
                        statusCode = 147;
                        return false;
                    }
                } else if (i == 1) {
                    try {
                        lastEvents = -1;
                        beginIndex = Integer.valueOf(parameters[i - 1]);
                        endIndex = Integer.valueOf(parameters[i]);
                    } catch (NumberFormatException e) {
                        MOut.getForCommand(this).println("Parameter format is invalid.");
                        statusCode = 147;
                        return false;
                    }
                }

                // Checked after every token; with both indexes at -1 it passes, while "20 5" fails
                // with status 147.
                if (endIndex < beginIndex) {
                    MOut.getForCommand(this).println("Parameter range is invalid.");
                    statusCode = 147;
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception {
        // The GUID decides which protocol and URL serve the log.
        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        // Only the maintenance log on boards before X12 is read over IPMI; every other case uses
        // Redfish.
        if (eventType == EVENT_LOG_MAINTENANCE && IPMIMessagingCommand.isBeforeX12(guid)) {
            MELListCommand melListCommand = new MELListCommand(null);
            ISessionController sessionController = SessionControllerFactory.createSessionControllerWithRetry(config, melListCommand, 10);
            if (sessionController == null) {
                MOut.getForCommand(this).println("Session create failed");
                statusCode = 149;
                return;
            }
            // With an age filter the command itself is passed so its offsets go along; otherwise
            // the index range and last-N count are passed.
            if (isEventFilter())
                statusCode = melListCommand.runCommand(this);
            else
                statusCode = melListCommand.runCommand(beginIndex, endIndex, lastEvents);
            sessionController.closeSession();
        } else if (IPMIMessagingCommand.isR12OpenBMCGUID(guid) ||
                IPMIMessagingCommand.isR12OpenBMCRoTGUID(guid)||
                IPMIMessagingCommand.isR13OpenBMCGUID(guid)) {
            // R12 and R13 OpenBMC boards use the R12 URL. Status mapping here and in the branches
            // below: 200 gives 0, 404 means the log is unsupported (153), and anything else gives
            // 149.
            int  iHttpResponse = utils.sendRedfishGet(super.getConfig(), getRedfishR12URL(this.eventType));
            if (iHttpResponse == 200) {
                outputEvents(utils.getEntryList());
                statusCode = 0;
            } else if (iHttpResponse == 404) {
                MOut.getForCommand(this).println(getEventType() + " is not supported on this device");
                statusCode = 153;
            } else {
                printFailMessage(iHttpResponse, utils.getRedfishResponse());
                MOut.getForCommand(this).println("Failed");
                statusCode = 149;
            }
        } else if (IPMIMessagingCommand.isX13OpenBMCGUID(guid)) {
            // X13 OpenBMC boards use the OpenBMC health-log path.
            int  iHttpResponse = utils.sendRedfishGet(super.getConfig(), getRedfishOpenBMC(this.eventType));
            if (iHttpResponse == 200) {
                outputEvents(utils.getEntryList());
                statusCode = 0;
            } else if (iHttpResponse == 404) {
                MOut.getForCommand(this).println(getEventType() + " is not supported on this device");
                statusCode = 153;
            } else {
                printFailMessage(iHttpResponse, utils.getRedfishResponse());
                MOut.getForCommand(this).println("Failed");
                statusCode = 149;
            }
        } else {
            // All remaining boards use the default Managers/Systems "1" paths.
            int  iHttpResponse = utils.sendRedfishGet(super.getConfig(), getRedfishURL(this.eventType));
            if (iHttpResponse == 200) {
                outputEvents(utils.getEntryList());
                statusCode = 0;
            } else if (iHttpResponse == 404) {
                MOut.getForCommand(this).println(getEventType() + " is not supported on this device");
                statusCode = 153;
            } else {
                printFailMessage(iHttpResponse, utils.getRedfishResponse());
                MOut.getForCommand(this).println("Failed");
                statusCode = 149;
            }
        }
    }

    public String getRedfishURL(int eventType) {
        String strEventType = eventType == EVENT_LOG_HEALTH ? HEL_URI_SUFFIX : MEL_URI_SUFFIX;

        return "https://" + RedfishHttpUtils.getUrlIP(super.getConfig().getIp()) + strEventType;
    }

    public String getRedfishOpenBMC(int eventType) {
        String strEventType = eventType == EVENT_LOG_HEALTH ? HEL_OPENBMC_SUFFIX : MEL_URI_SUFFIX;

        return "https://" + RedfishHttpUtils.getUrlIP(super.getConfig().getIp()) + strEventType;
    }

    public String getRedfishR12URL(int eventType) {
        String strEventType = eventType == EVENT_LOG_HEALTH ? HEL_R12_SUFFIX : MEL_URI_SUFFIX;

        return "https://" + RedfishHttpUtils.getUrlIP(super.getConfig().getIp()) + strEventType;
    }


    /**
     * utils converts the requested range or last-N count into left and right indexes; the local
     * variables shadow the fields, and the right index is exclusive in the print loop.
     */
    private void outputEvents(List<HashMap<String, String>> entryList) {
        utils.reviseIndex(beginIndex, endIndex, lastEvents);
        int endIndex = utils.getRightIndex();
        int beginIndex = utils.getLeftIndex();

        // An empty list is reported before the range check, so it gets the "empty" message rather
        // than "No events in the range".
        if (entryList.size() == 0) {
            System.out.println(getEventType() + " empty");
        } else if (endIndex == beginIndex) {
            System.out.println("No events in the range");
        } else {
            outputMaintenanceEvents(entryList, beginIndex, endIndex);
        }
    }

    /**
     * Prints entries from beginIndex up to but not including endIndex, skipping those outside the
     * age filter when one is set.
     */
    private void outputMaintenanceEvents(List<HashMap<String, String>> entryList, int beginIndex, int endIndex) {
        StringBuilder sb = new StringBuilder();

        String strDateTime;
        boolean isEventFilter = isEventFilter();
        for (int i = beginIndex; i < endIndex; i++) {
            strDateTime = utils.convertDatetimeFormat(entryList.get(i).get(MEL_NODE_DATETIME));
            // Skipped entries never reach setLength, so sb keeps the last printed block.
            if (isEventFilter && isDateOutOfRange(strDateTime, "-"))
                continue;

            // Cleared per printed event, so sb is non-empty after the loop only if at least one
            // event was printed.
            sb.setLength(0);
            sb.append("--------------------------------------------------------------------");
            sb.append("\n");
            sb.append("Event:").append(entryList.get(i).get(MEL_NODE_ID));
            sb.append(" Time:").append(strDateTime);
            sb.append(" Severity:").append(entryList.get(i).get(MEL_NODE_SEVERITY));
            sb.append(" Interface:").append(entryList.get(i).get(MEL_NODE_INTERFACE));
            sb.append(" User:").append(entryList.get(i).get(MEL_NODE_USER));
            sb.append("\n");
            sb.append("Source:").append(entryList.get(i).get(MEL_NODE_SOURCE));
            // Prefers the X12 "Message" text and falls back to the X11 "Description".
            sb.append(" Desc:").append(entryList.get(i).get(MEL_NODE_MESSAGE_X12) != null ? entryList.get(i).get(MEL_NODE_MESSAGE_X12):entryList.get(i).get(MEL_NODE_MESSAGE_X11));

            System.out.println(sb.toString());
        }

        // No output under an active filter means nothing matched; the unit comes from getDateUnit.
        if (isEventFilter && sb.length() <= 0)
            System.out.println("There are no event in last " + getDateUnit());
    }

    private String getEventType() {
        return (eventType == EVENT_LOG_HEALTH) ? "HEL" : "MEL";
    }

    /**
     * Compares only the date part of an event time with today, using the given separator in a
     * yyyy-MM-dd style pattern.
     */
    public boolean isDateOutOfRange(String strInputDay, String separator) {
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy" + separator + "MM" + separator + "dd");
        // Today is formatted and then parsed again so both sides are plain dates without a time of
        // day.
        String strToday = dtf.format(LocalDateTime.now());

        // remove the time information from the start date time format
        String strDate = strInputDay;
        // Drops everything after the first space, such as "2020-01-02 10:00:00" becoming
        // "2020-01-02".
        if (strInputDay.contains(" "))
            strDate = strInputDay.split(" ")[0];

        LocalDate ldDateExpire;
        LocalDate ldDateNow;
        // An unparsable date counts as out of range, so such entries are hidden while filtering.
        try {
            ldDateExpire = LocalDate.parse(strDate, dtf);
            ldDateNow = LocalDate.parse(strToday, dtf);
        } catch (RuntimeException e) {
            return true;
        }

        // the event is out of range when it is at least as old as every given offset
        return ldDateExpire != null && ldDateNow != null && (offsetYear <= 0 || ChronoUnit.YEARS.between(ldDateExpire, ldDateNow) >= offsetYear)
                && (offsetMonth <= 0 || ChronoUnit.MONTHS.between(ldDateExpire, ldDateNow) >= offsetMonth)
                && (offsetDay <= 0 || ChronoUnit.DAYS.between(ldDateExpire, ldDateNow) >= offsetDay);
    }

    /**
     * Names the largest set unit for the "no event" message: offsetMonth 1 gives "1 month" and
     * offsetDay 3 gives "3 days".
     */
    public String getDateUnit() {
        if (offsetYear > 0)
            return offsetYear + " year" + (offsetYear <= 1 ? "" : "s");
        if (offsetMonth > 0)
            return offsetMonth + " month" + (offsetMonth <= 1 ? "" : "s");

        return offsetDay + " day" + (offsetDay <= 1 ? "" : "s");
    }

    /**
     * Sets every option back to -1 so each run starts with no range, no last-N count and no
     * filter.
     */
    public void reset() {
        beginIndex = -1;
        endIndex = -1;

        lastEvents = -1;

        offsetYear = -1;
        offsetMonth = -1;
        offsetDay = -1;
    }

    /**
     * Only positive offsets turn the age filter on.
     */
    public boolean isEventFilter() {
        return offsetYear > 0 || offsetMonth > 0 || offsetDay > 0;
    }

    /**
     * Returns true only for a positive number. A parsed zero or negative value is still stored but
     * leaves the filter off, and a non-number leaves the value from reset.
     */
    public boolean setOffsetYear(String year) {
        try {
            offsetYear = Integer.valueOf(year);
            if (offsetYear > 0)
                return true;
        } catch (NumberFormatException e) {
        }
        return false;
    }

    public boolean setOffsetMonth(String month) {
        try {
            offsetMonth = Integer.valueOf(month);
            if (offsetMonth > 0)
                return true;
        } catch (NumberFormatException e) {
        }
        return false;
    }

    public boolean setOffsetDay(String day) {
        try {
            offsetDay = Integer.valueOf(day);
            if (offsetDay > 0)
                return true;
        } catch (NumberFormatException e) {
        }
        return false;
    }
}
