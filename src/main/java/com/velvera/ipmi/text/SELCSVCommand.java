/*
 * Exports the system event log to a CSV file named by the first parameter. preValidate must run
 * first: it sets the filename and the `--ipmi` flag. runCommand then picks one of two sources. The
 * IPMI path is taken when the GUID check passes (before X12 and `isHGIMEZZGUID` false) or `--ipmi`
 * was given; it reads SDR records, then SEL entries, and writes one row per entry, taking names
 * and readings from SDRRecord's static sensor-number maps. The other path fetches the Redfish log
 * entries and writes one row per entry with a different column set.
 */
package com.velvera.ipmi.text;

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

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SELCSVCommand extends SuperBladeCommand {
  String filename;
  private boolean isIPMI = false;
  
  public SELCSVCommand() {
  }
  
  /**
   * Returns false only when no parameters were given. `isIPMI` is cleared on each call, so a flag
   * from an earlier call does not carry over.
   */
  public boolean preValidate() {
    isIPMI = false;
    if (parameters == null) {
      MOut.getForCommand((Command)this).println("Please specify filename");
      return false;
    }

    // The loop runs only when there are at least two parameters. A lone `--ipmi` is therefore
    // taken as the filename and does not select the IPMI path.
    for(int i=0;parameters.length >1 && i< parameters.length;i++) {
      if (parameters[i].equals("--ipmi")) {
        isIPMI = true;
        break;
      }
    }
    
    filename = parameters[0];
    
    return true;
  }
  
  public void runCommand() throws Exception {
    byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(getConfig().getIp());
    if ( (IPMIMessagingCommand.isBeforeX12(guid) 
          && (!IPMIMessagingCommand.isHGIMEZZGUID(guid)))
        || isIPMI) {
      
      IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
      IPMISDRCommand sdrCommand = new IPMISDRCommand(null);
      IPMIOEMCommand oemCommand = new IPMIOEMCommand(null);
      
      ipmiSELCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
      sdrCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
      oemCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
      
      
      // A missing product ID becomes two zero bytes, so getEventType below always receives a
      // non-null array.
      byte[] productID = oemCommand.getProductID();
      if (productID == null) {
        productID = new byte[2];
      }
      
      MOut.getForCommand((Command)this).println("Getting SDR records ...");
      
      // The returned list is not kept. SDR records are read ahead of the SEL, before the lookups
      // into SDRRecord's static sensor-number maps further down.
      sdrCommand.getSDRsEx(sdrCommand.getSDRRepositoryInfoModal().getRecordCount());
      
      SELInfo selInfoModal = ipmiSELCommand.getSELInfoModal();
      
      MOut.getForCommand((Command)this).println("Getting SEL records ...");
      
      ArrayList<SELRecord> selRecords = ipmiSELCommand.getSELEntries(selInfoModal.getLogEntries());
      
      // When the SEL has no entries, no file is created or truncated; only "SEL empty" is printed.
      if(selRecords.size() != 0) {
        FileWriter fstream = new FileWriter(filename);
        BufferedWriter out = new BufferedWriter(fstream);         
        
        int ct = 0;
        try {
        for(SELRecord selRecord: selRecords) {
          ArrayList<String> charArray = new ArrayList<String>();
          
          ct ++;
          // Each row has these columns: a 1-based running count, the timestamp, the sensor type
          // text, the sensor name, and the quoted event description.
          out.write(""+ct);
          out.write("," + ByteUtility.fourByteToDateFormat2(selRecord.getTimeStamp()));
          out.write("," + GlobalDefine.getSensorType(selRecord.getSensorType() & 0xff, selRecord.getEventData1()));
          
          if(parameters != null && parameters.length >= 1) {
            if(parameters[0].equals("-v")) {
              System.out.println(selRecord.toString());
            }
          }
  
          // For sensor type values 193 to 197, the SDR name is replaced by the type text plus the
          // sensor number. The number is cast back to a signed byte, so 0x90 prints as -112.
          if((selRecord.getSensorType() & 0xff) >= 193 
              && (selRecord.getSensorType() & 0xff) <= 197) {
            out.write("," + GlobalDefine.getSensorType(selRecord.getSensorType() & 0xff, selRecord.getEventData1()) + " " + ((byte)(selRecord.getSensorNumber()& 0xff)));
          } else {
            // Map keys are the unsigned sensor number in decimal, so 0x30 is looked up as "48". An
            // unknown sensor still writes an empty column, which keeps every row at the same
            // column count.
            Object obja = SDRRecord.sensorNumberToSensorName.get(""+ (selRecord.getSensorNumber()& 0xff) );
            
            if(obja != null) {
              out.write("," + obja.toString());
            } else {
              out.write(",");
            }
          }
          
          
          String readingNThreshold = "";
          
          // Event type 0x01 is the IPMI threshold class. Event data 2 and 3 carry the raw reading
          // and threshold, which the matching SDR record converts to real values. Fan (0x04),
          // voltage (0x02) and temperature (0x01) get unit text; any other type, or a sensor with
          // no SDR, adds nothing.
          if(selRecord.getEventType() == (byte)0x01) {
            int reading = selRecord.getEventData1() & 0xff;
            SDRRecord sdrRecord = (SDRRecord) SDRRecord.sensorNumberToSDRRecord.get(""+ (selRecord.getSensorNumber()& 0xff) );
            
            if (sdrRecord != null) {
              double readingVal = sdrRecord.calSensorReading(selRecord.getEventData2() & 0xff);
              double thresholdVal = sdrRecord.calSensorReading(selRecord.getEventData3() & 0xff) ;
              
              if(selRecord.getSensorType() == 0x04) {
                // Fan speeds are truncated to whole RPM; voltage and temperature keep two
                // decimals.
                readingNThreshold = ", " + "Reading = " + ((int)readingVal) + " RPM" 
                     + ", Threshold = " + ((int)thresholdVal) + " RPM";
              } else if(selRecord.getSensorType() == 0x02) {
                readingNThreshold += ", " + "Reading = " + String.format("%3.2f", readingVal) + " V"
                    + ", Threshold = " +  String.format("%3.2f", thresholdVal) + " V";
              } else if(selRecord.getSensorType() == 0x01) {
                readingNThreshold += ", " + "Reading = " + String.format("%3.2f", readingVal) + " C"
                    + ", Threshold = " + String.format("%3.2f", thresholdVal) + " C";
              }
            }
          }
          
          // The direction bit and the event type are ORed into one byte for the lookup. The
          // description is wrapped in double quotes because it can contain commas.
          out.write(",\""+GlobalDefine.getEventType((byte)(selRecord.getEventDir() | selRecord.getEventType()), selRecord.getSensorType(), selRecord.getEventData1(), 
                                      selRecord.getEventData2(), selRecord.getEventData3(), productID, (byte)(selRecord.getSensorNumber()& 0xff)) + readingNThreshold +"\"");

          out.write("\n");
        }
        } finally {
        // The finally block closes the writer even when a write throws, so the file handle is
        // released before the exception leaves runCommand.
        out.close();
        fstream.close();
        }
        
        MOut.getForCommand((Command)this).println("file \"" + filename + "\" saved");
      } else {
        MOut.getForCommand((Command)this).println("SEL empty");
      }
    } //end of before X12
    else {
      // Redfish path: a single GET of the system log entries. Each entry comes back as a map of
      // string fields.
      RedfishHttpUtils rfhu = new RedfishHttpUtils();
    	String url = "https://" + RedfishHttpUtils.getUrlIP(super.getConfig().getIp()) + "/redfish/v1/Systems/1/LogServices/Log1/Entries/";
    	rfhu.sendRedfishGet(super.getConfig(), url);
    	List<HashMap<String, String>> eventList = rfhu.getEntryList();

      if(eventList.size() == 0) {
          MOut.getForCommand((Command)this).println("SEL empty"); 
      } else {
    	  FileWriter fstream = new FileWriter(filename);
          BufferedWriter out = new BufferedWriter(fstream);  

		  try {
		  // The columns here are Id, quoted Created time, Severity, sensor type, quoted Message,
		  // and EntryCode. This set differs from the IPMI export's columns.
		  for(int i=0;i<eventList.size();i++)
		  {
			
			String eventString="";
      String eventCode = (String)((HashMap)eventList.get(i)).get("EntryCode");
			eventString += (String)((HashMap)eventList.get(i)).get("Id");
      out.write(""+eventString);
			
			String timeString = (String)((HashMap)eventList.get(i)).get("Created");
			timeString = rfhu.convertDatetimeFormat(timeString);
			out.write(",\"" + timeString + "\"");
			
      String severity = (String)((HashMap)eventList.get(i)).get("Severity");
			out.write("," + severity);
			
			String sensorType = "";
			// SensorType wins whenever its key exists, otherwise OemSensorType is used. A missing
			// or null value is written as the text "null" by the string concatenation.
			if(((HashMap)eventList.get(i)).containsKey("SensorType")){
				sensorType = (String)((HashMap)eventList.get(i)).get("SensorType");
			}
			else
			{
				sensorType = (String)((HashMap)eventList.get(i)).get("OemSensorType");
			}
			out.write("," + sensorType);
			
			String message = (String)((HashMap)eventList.get(i)).get("Message");
			out.write(""+ ",\"" + message + "\"");
			out.write("," + eventCode);
			
			out.write("\n");
			
		  }
		  } finally {
		  out.close();
          fstream.close();
		  }
          MOut.getForCommand((Command)this).println("file \"" + filename + "\" saved");
        }
      }
    // Both paths set status 0 once they finish; exceptions from the IPMI, Redfish or file calls
    // leave this method before the assignment.
    statusCode = 0;
  }
}
