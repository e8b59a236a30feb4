/*
 * Lists system event log entries on the console, optionally limited to a recent period given with
 * `-y`, `-m` or `-d`. preValidate fills the EventListCommand range and the `--ipmi` flag.
 * runCommand uses the same source choice as the CSV export: GUID check or `--ipmi` selects IPMI,
 * otherwise Redfish. The IPMI path reads SDR records, then SEL entries, and formats each one from
 * SDRRecord's static maps and GlobalDefine. The Redfish path fetches the log entries and formats
 * them from their string fields. Both paths apply the same date filter to a "yyyy-MM-dd HH:mm:ss"
 * style time.
 */
package com.velvera.ipmi.text;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.SELInfo;
import com.velvera.ipmi.SELRecord;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.text.EventListCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class SELListCommand extends SuperBladeCommand{
  boolean isIPMI = false; 
  /**
   * Holds the period filter; preValidate resets it and sets at most the offsets that were parsed.
   */
  EventListCommand eventListRange = new EventListCommand();

  public SELListCommand() {
  }
  
  /**
   * Returns false only when a value after `-y`, `-m` or `-d` is rejected. Unknown tokens are
   * ignored.
   */
  public boolean preValidate() {

    // Both the flag and the range are reset first, so options from an earlier call do not carry
    // into this one.
    isIPMI = false;
    eventListRange.reset();

    if (parameters != null) {
      for (int i = 0; i < parameters.length; i++) {
        if (parameters[i].equals("--ipmi")) {
          isIPMI = true;
        }

        else if (i != parameters.length - 1) {
          if (parameters[i].equals("-y")) {
            if (!eventListRange.setOffsetYear(parameters[i + 1])) {
              MOut.getForCommand((Command) this)
                  .println("Parameter behind -y should be a positive integer.");
              return false;
            }
          } else if (parameters[i].equals("-m")) {
            if (!eventListRange.setOffsetMonth(parameters[i + 1])) {
              MOut.getForCommand((Command) this)
                  .println("Parameter behind -m should be a positive integer.");
              return false;
            }
          } else if (parameters[i].equals("-d")) {
            if (!eventListRange.setOffsetDay(parameters[i + 1])) {
              MOut.getForCommand((Command) this)
                  .println("Parameter behind -d should be a positive integer.");
              return false;
            }
          }
        }
      }
    }
    
    return true;
  }
  
  public void runCommand() throws Exception {
    SELInfo selInfoModal = null;
    String dateName = "Created";
    byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(getConfig().getIp());

    boolean b_isBeforeX12 = IPMIMessagingCommand.isBeforeX12(guid);

    if ((b_isBeforeX12 && (!IPMIMessagingCommand.isHGIMEZZGUID(guid)))
        || (isIPMI)) {
      IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
      IPMISDRCommand sdrCommand = new IPMISDRCommand(null);
      IPMIOEMCommand oemCommand = new IPMIOEMCommand(null);

      ipmiSELCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
      sdrCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
      oemCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

      byte[] productID = oemCommand.getProductID();
      if (productID == null) {
        productID = new byte[2];
      }

      MOut.getForCommand((Command) this)
          .println("Getting SDR records ...");

      ArrayList<SDRRecord> sensors = sdrCommand
          .getSDRsEx(sdrCommand.getSDRRepositoryInfoModal().getRecordCount());

      // Set to false if any SDR name equals "CPU Temp", ignoring case. The flag is passed into
      // getEventType, which receives it in every call below.
      boolean notCpuTempSensor = true;
      for (int i = 0; i < sensors.size(); i++) {
        if (sensors.get(i).getSensorName().equalsIgnoreCase("CPU Temp")) {
          notCpuTempSensor = false;
        }
      }

      selInfoModal = ipmiSELCommand.getSELInfoModal();

      MOut.getForCommand((Command) this)
          .println("Getting SEL records ...");

      ArrayList<SELRecord> selRecords = ipmiSELCommand
          .getSELEntries(selInfoModal.getLogEntries());

      if (selRecords.size() != 0) {
        // `ct` counts every SEL record, filtered or not, so the printed Event number is the
        // record's position in the whole log. `shown` counts only printed records, for the
        // empty-range message.
        int ct = 0;
        // number of events that passed the date filter
        int shown = 0;

        for (SELRecord selRecord : selRecords) {
          ArrayList<String> charArray = new ArrayList<String>();

          ct++;
          String rowTextTime = "";
          // The formatted time is both printed and passed to the range check with "-" as the date
          // separator.
          rowTextTime = ByteUtility
              .fourByteToDateFormatSpecific(selRecord.getTimeStamp(), "yyyy-MM-dd HH:mm:ss");

          // A record prints when no filter is set, or when its date falls inside the requested
          // period.
          if (!eventListRange.isEventFilter() || !eventListRange.isDateOutOfRange(rowTextTime,"-")) {
            shown++;
            MOut.getForCommand((Command) this)
                .println("--------------------------------------------------------------------");
            MOut.getForCommand((Command) this).print("Event:" + ct);
            MOut.getForCommand((Command) this).print(" Time:" + rowTextTime);
            MOut.getForCommand((Command) this).println(" SensorType:"
                + GlobalDefine.getSensorType(selRecord.getSensorType() & 0xff,
                    selRecord.getEventData1()));

            if (parameters != null && parameters.length >= 1) {
              if (parameters[0].equals("-v")) {
                System.out.println(selRecord.toString());
              }
            }

            // Sensor type values 193 to 197 use the type text instead of the SDR name, unless the
            // event type is 0x70. The sensor number is appended only when event data 1 is 0xC0 to
            // 0xC3, cast to a signed byte.
            if ((selRecord.getSensorType() & 0xff) >= 193
                && (selRecord.getSensorType() & 0xff) <= 197
                && (selRecord.getEventType() & 0xff) != 0x70) {
              if (selRecord.getEventData1() == (byte) 0xc0
                  || selRecord.getEventData1() == (byte) 0xc1
                  || selRecord.getEventData1() == (byte) 0xc2
                  || selRecord.getEventData1() == (byte) 0xc3) {
                MOut.getForCommand((Command) this).print(
                    GlobalDefine.getSensorType(selRecord.getSensorType() & 0xff,
                        selRecord.getEventData1()) + " "
                        + ((byte) (selRecord.getSensorNumber() & 0xff)));
              } else {
                MOut.getForCommand((Command) this).print(
                    GlobalDefine.getSensorType(selRecord.getSensorType() & 0xff,
                        selRecord.getEventData1()));
              }
            } else {
              // Keys are the unsigned sensor number as decimal text. When no name is known,
              // nothing is printed before the message line.
              Object obja = SDRRecord.sensorNumberToSensorName
                  .get("" + (selRecord.getSensorNumber() & 0xff));

              if (obja != null) {
                MOut.getForCommand((Command) this).print(obja.toString());
              }
            }

            String readingNThreshold = "";

            // Threshold events (type 0x01) get the converted reading and threshold from event data
            // 2 and 3. Fan values are truncated to whole RPM; voltage and temperature show two
            // decimals. Other sensor types add nothing.
            if (selRecord.getEventType() == (byte) 0x01) {
              int reading = selRecord.getEventData1() & 0xff;
              SDRRecord sdrRecord = (SDRRecord) SDRRecord.sensorNumberToSDRRecord
                  .get("" + (selRecord.getSensorNumber() & 0xff));

              if (sdrRecord != null) {

                double readingVal = sdrRecord
                    .calSensorReading(selRecord.getEventData2() & 0xff);
                double thresholdVal = sdrRecord
                    .calSensorReading(selRecord.getEventData3() & 0xff);

                if (selRecord.getSensorType() == 0x04) {
                  // The leading newline puts the reading on its own line after the "Msg =" line.
                  readingNThreshold += "\n" + "Reading = "
                      + ((int) readingVal) + " RPM" + ", Threshold = "
                      + ((int) thresholdVal) + " RPM";
                } else if (selRecord.getSensorType() == 0x02) {
                  readingNThreshold += "\n" + "Reading = "
                      + String.format("%3.2f", readingVal) + " V"
                      + ", Threshold = "
                      + String.format("%3.2f", thresholdVal) + " V";
                } else if (selRecord.getSensorType() == 0x01) {
                  readingNThreshold += "\n" + "Reading = "
                      + String.format("%3.2f", readingVal) + " C"
                      + ", Threshold = "
                      + String.format("%3.2f", thresholdVal) + " C";
                }
              }
            }

            String rowText;

            // Unlike the CSV export, this call passes the unmasked sensor number and the CPU Temp
            // flag.
            rowText = GlobalDefine.getEventType(
                (byte) (selRecord.getEventDir() | selRecord.getEventType()),
                selRecord.getSensorType(), selRecord.getEventData1(),
                selRecord.getEventData2(), selRecord.getEventData3(),
                productID, selRecord.getSensorNumber(), notCpuTempSensor)
                + readingNThreshold;

            MOut.getForCommand((Command) this).println("| " + "Msg = " + rowText);

          }
        }
        // Printed only when a filter was set and no record fell inside it. With no filter, `shown`
        // equals the record count.
        if (eventListRange.isEventFilter() && shown == 0) {
          System.out.println(
              "There are no event in last " + eventListRange.getDateUnit());
        }

      } else {
        MOut.getForCommand((Command) this).println("SEL empty");
      }

      statusCode = 0;

    } else {
      // Redfish path: a single GET of the system log entries, each entry being a map of string
      // fields.
      RedfishHttpUtils rfhu = new RedfishHttpUtils();
      String url = "https://" + RedfishHttpUtils.getUrlIP(super.getConfig().getIp())
          + "/redfish/v1/Systems/1/LogServices/Log1/Entries/";
      rfhu.sendRedfishGet(super.getConfig(), url);
      List<HashMap<String, String>> eventList = rfhu.getEntryList();

      if (eventList.size() == 0) {
        MOut.getForCommand((Command) this).println("SEL empty");
      } else {
        StringBuilder eventBuffer = new StringBuilder();

        for (int i = 0; i < eventList.size(); i++) {
          // The Created time is converted first, so the filter sees the same text that is printed.
          String timeString = (String) ((HashMap) eventList.get(i)).get(dateName);
          timeString = rfhu.convertDatetimeFormat(timeString);

          if (!eventListRange.isEventFilter() || !eventListRange.isDateOutOfRange(timeString, "-")) {
            String sensorType = "";
            sensorType = (String) ((HashMap) eventList.get(i))
                .get("OemSensorType");
            // Here OemSensorType is preferred; SensorType is the fallback and an empty string the
            // last resort, so the column never shows "null". The CSV export uses the opposite
            // priority.
            if (sensorType == null || sensorType.isEmpty()) {
              sensorType = (String) Optional.ofNullable(((HashMap) eventList.get(i))
                  .get("SensorType")).orElse("");
            }

            // The buffer is cleared only when an event is printed. After the loop it still holds
            // the last printed event, and it is empty only if none printed, which is what the
            // check below relies on.
            eventBuffer.setLength(0);
            eventBuffer.append(
                "--------------------------------------------------------------------");
            eventBuffer.append("\n");

            eventBuffer.append("Event:");
            eventBuffer.append((String) ((HashMap) eventList.get(i)).get("Id"));
            eventBuffer.append(" Time:");
            eventBuffer.append(timeString);

            // to get "Severity"
            String severity = (String) ((HashMap) eventList.get(i)).get("Severity");
            eventBuffer.append(" Severity:");
            eventBuffer.append(severity);

            eventBuffer.append(" SensorType:");
            eventBuffer.append(sensorType);
            eventBuffer.append("\n");

            eventBuffer.append("| Msg = ");
            eventBuffer
                .append((String) ((HashMap) eventList.get(i)).get("Message"));

            // EntryCode follows the message after " - "; a missing code prints as "null".
            eventBuffer.append(" - " + (String) ((HashMap) eventList.get(i)).get("EntryCode"));
            System.out.println(eventBuffer.toString());

          }
        }
        if (eventListRange.isEventFilter() && eventBuffer.length() <= 0) {
          System.out.println("There are no event in last "+eventListRange.getDateUnit());
        }
      }
      statusCode = 0;
    }
  }
  
  public void printFailMessage(int responseCode, String response) {
    if (responseCode >= 400 && responseCode < 500) {
      ObjectMapper mapper = new ObjectMapper();
      try {
        JsonNode rootNode = mapper.readTree(response);
        JsonNode extendedInfo = rootNode.path("error").path("@Message.ExtendedInfo");
        
        if (extendedInfo.isArray()) {
          for (JsonNode info : extendedInfo) {
            JsonNode messageArgs = info.path("MessageArgs");
            if (messageArgs.isArray()) {
              for (JsonNode arg : messageArgs) {
                MOut.getForCommand((Command)this).println("Error: " + arg.asText());
              }
            }
          }
        }
      } catch (JsonProcessingException e) {
        e.printStackTrace();
      }
      
    } else {
      MOut.getForCommand((Command)this).println("...Failed upload file, completion code " + responseCode);
    }
  }

}
