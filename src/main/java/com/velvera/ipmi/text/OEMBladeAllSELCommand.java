/*
 * Collects the SEL of every blade in the enclosure into one CSV text file, and runs only on the
 * master CMM. runCommand takes the blade count from byte 8 of the system GUID and asks each
 * blade's LAN IP over IPMB through the CMM's interface. It then opens a direct IPMI session to
 * each blade that answered, using the command's user name and password. getBladeSEL reads the SDR
 * repository and all SEL entries and formats one line per entry; saveSELtoFile writes the
 * accumulated text.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.SELRecord;
import com.velvera.ipmi.SessionControllerFactory;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class OEMBladeAllSELCommand extends SuperBladeCommand
{
	String filename;
	
	public OEMBladeAllSELCommand() {
		// Requests the master check; runCommand refuses with statusCode 150 when isMaster is
		// false.
		super.setMasterCheckingRequired(true);
	}

	@Override
	public boolean preValidate()
	{
		if(parameters==null)
		{
			MOut.getForCommand(this).println("Please specify filename");
			return false;
		}

		// The first argument is always taken as the output file name.
		this.filename=parameters[0];

		return true;
	}

	@Override
	public void runCommand() throws Exception
	{
		if(isMaster==false)
		{
			printSlaveCMMUnavailableMessage();
			statusCode = 150;
			return;
		}
		
		byte[] sguid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		int bladeCount = sguid[8];

		byte bladeId;

		String[] bladeIP = new String[bladeCount];

		MOut.getForCommand(this).println("Getting Blade IP ...");
		// Blades are numbered from 1. A blade whose IP lookup fails keeps a null entry and is
		// skipped below, and a 200 ms pause separates the IPMB requests.
		for(int i = 0; i < bladeCount; i++) {
			bladeId = (byte)(i+1);
			try {
				bladeIP[i] = showSIMBLIP(bladeId);
			} catch (Exception ex) {
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}

		StringBuffer outSB=new StringBuffer();
		for(int i = 0; i < bladeCount; i++) {
			if (bladeIP[i] != null) {
				
				bladeId = (byte)(i+1);
				// A failure on one blade is dropped so the remaining blades are still collected.
				try {
					outSB.append(getBladeSEL(bladeId, bladeIP[i], config.getUserName(), config.getPassword()));
				} catch (Exception e) {
				}
				// The file is rewritten with the whole buffer after each blade, since FileWriter
				// truncates, so it holds the text of every blade collected so far.
				saveSELtoFile(this.filename, outSB.toString());
			}
		}

		statusCode = 0;
	}

	public void saveSELtoFile(String filename, String sel) throws Exception {
		FileWriter fstream = new FileWriter(filename);
		BufferedWriter out = new BufferedWriter(fstream);
		
		try {
			out.write(sel);
		} finally {
			out.close();
			fstream.close();
		}
	}
	
	public String getBladeSEL(byte bladeId, String ip, String username, String password) throws Exception {
		StringBuffer outSB = new StringBuffer();
		
		// A separate config for the blade: its own IP with the caller's credentials and privilege
		// level 4.
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);
		config.setPrivilege((byte)4);

		IPMISELCommand sc = new IPMISELCommand(null);
		IPMISDRCommand sdr = new IPMISDRCommand(null);
		IPMIOEMCommand oemCmd = new IPMIOEMCommand(null);

		ISessionController sessionController=SessionControllerFactory.createSessionController(config, sc);

		if(sessionController==null)
		{
			throw new IPMIException("Cannot create session");
		}

		sdr.setIPMIInterface(sc.getIPMIInterface());
		oemCmd.setIPMIInterface(sc.getIPMIInterface());
		byte productID[] = null;
		try {
			productID = oemCmd.getProductID();
			// Without a product id, two zero bytes are passed to getEventType instead.
			if (productID == null) {
				productID = new byte[2];
			}
			MOut.getForCommand(this).println("Getting Blade "+bladeId+"("+ip+") SDR/SEL ...");
			// SDRs are read before the SEL entries; the name and threshold lookups below use
			// SDRRecord's static maps, keyed by the sensor number as a decimal string.
			sdr.getSDRs(sdr.getSDRRepositoryInfoModal().getRecordCount());
			ArrayList v = sc.getSELEntries(sc.getSELInfoModal().getLogEntries());

			if(v.size()!=0)
			{
				Iterator iterator = v.iterator();
				int i = 0;
				while(iterator.hasNext()) {
					SELRecord record = (SELRecord)iterator.next();
					ArrayList contents = new ArrayList();
					
					// Each line holds Blade n, the entry index from 1, the timestamp, the sensor
					// type, the sensor name, then the event text with any threshold part appended.
					outSB.append("Blade "+bladeId);
					i++;
					outSB.append(","+i);
					outSB.append(","+ByteUtility.fourByteToDateFormat2(record.getTimeStamp()));
					outSB.append(","+GlobalDefine.getSensorType(record.getSensorType()&0xff));
					
					if(parameters!=null&&parameters.length>=1&&parameters[0].equals("-v"))
					{
						System.out.println(record.toString());
					}
					// Sensor types 193 to 197 skip the SDR name lookup; the line shows the type
					// name followed by the sensor number as a signed byte, so 200 appears as -56.
					if((record.getSensorType()&0xff)>=193&&(record.getSensorType()&0xff)<=197)
					{
						outSB.append(","+GlobalDefine.getSensorType(record.getSensorType()&0xff)+" "+(byte)(record.getSensorNumber()&0xff));
					} else {

						Object sensorName=SDRRecord.sensorNumberToSensorName.get(""+(record.getSensorNumber()&0xff));
						if(sensorName!=null)
							outSB.append(","+sensorName.toString());
						else
							outSB.append(",");
					}
					
					String threshold="";
					// Threshold text is added only for event type 1 with a known SDR. Event data 2
					// and 3 are converted through the SDR as reading and threshold, so a voltage
					// of 12.1 prints as 12.10 V.
					if (record.getEventType() == 1 && SDRRecord.sensorNumberToSDRRecord.get(""+(record.getSensorNumber()&0xff)) != null) {
						record.getEventData1();
						SDRRecord sdrRecord=(SDRRecord)SDRRecord.sensorNumberToSDRRecord.get(""+(record.getSensorNumber()&0xff));
						double v2=sdrRecord.calSensorReading(record.getEventData2()&0xff);
						double v3=sdrRecord.calSensorReading(record.getEventData3()&0xff);
						if (record.getSensorType() == 0x04) {
							threshold=",Reading = "+(int)v2+" RPM (Threshold = "+(int)v3+" RPM)";
						} else if (record.getSensorType() == 0x02) {
							threshold=",Reading = "+String.format("%3.2f",v2)+" V (Threshold = "+String.format("%3.2f",v3)+" V)";
						} else if (record.getSensorType() == 0x01) {
							threshold=",Reading = "+String.format("%3.2f",v2)+" C (Threshold = "+String.format("%3.2f",v3)+" C)";
						}
					}
					// The event direction and event type are OR-ed into one byte before the event
					// description is looked up.
					outSB.append(","+GlobalDefine.getEventType((byte)(record.getEventDir() | record.getEventType()), record.getSensorType(), record.getEventData1(), record.getEventData2(), record.getEventData3(), productID)+threshold);
					outSB.append("\n");
				}
			}
		} catch (Exception e) {
			// Errors are printed and the lines gathered so far are still returned; the finally
			// block closes the session either way.
			e.printStackTrace();
		} finally {
			sessionController.closeSession();
		}


		return outSB.toString();
	}

	public String showSIMBLIP(byte bladeId) throws Exception {
		IPMILanCommand lanCommand=new IPMILanCommand(null);
		lanCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		IPMB ipmbDevice = new IPMB(lanCommand.getIPMIInterface());
		ipmbDevice.setIpmbType(1);
		lanCommand.setIPMIInterface(ipmbDevice);
		// The IPMB wrapper gets the blade number as its channel, and the LAN IP query is sent
		// through it.
		ipmbDevice.setChannel(bladeId);
		// Without a session, or when no IP comes back, an IPMIException is thrown and runCommand
		// leaves that blade out.
		if(sessionController!=null)
		{
			String ip=lanCommand.getIP();
			if(ip!=null)
			{
				return ip;
			}
		}
		
		throw new IPMIException("IPMB error");
	}
}
