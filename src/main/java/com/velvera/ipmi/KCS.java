/*
 * Wraps a native KCS library as an IPMIInterface. initialize loads the library. send passes a
 * request's netFnLun, cmd and data to the native executeCommand, and when the returned code is
 * zero it fetches the response bytes with the native getResult. drop runs a command the same way
 * but keeps nothing, and receive always returns null. main drives the command helper classes over
 * this channel to print device, ACPI, LAN, FRU, sensor and SEL information.
 */
package com.velvera.ipmi;

import java.util.ArrayList;
import java.util.Calendar;

public class KCS implements IPMIInterface 
{

	/**
	 * These native entry points resolve only after initialize has loaded the library, so calling
	 * any of them first fails with an UnsatisfiedLinkError.
	 */
	public native byte executeAsyncCommand(int netFnLun, int cmd, byte inputData[]);
	
	public native byte executeCommand(int netFnLun, int cmd, byte inputData[]);
	
	public native byte[] getResult();
	
	public native int getResultLength();
	
	/**
	 * The config argument is never read; loading the library is the only work, and it must come
	 * before send or drop.
	 */
	public void initialize(IPMIInterfaceConfig IPMIConfig) 
	{		
		System.loadLibrary("KCSNativeMethod");		
	}

	@Override
	public IPMIMessage receive() 
	{
		return null;
	}

	public IPMIMessage send(IIPMIMessage msg) 
	{	
		IPMIMessage inputMsg = (IPMIMessage)msg;
		// The returned byte is used as the completion code, and the response bytes come from a
		// separate getResult call made only on success.
		byte retCode = this.executeCommand(inputMsg.netFnLun, inputMsg.cmd, inputMsg.data);		
		
		IPMIMessage retMsg = new IPMIMessage();		
		
		// On a non-zero code, data keeps whatever new IPMIMessage gave it, so callers must check
		// completionCode before reading data.
		if (retCode == 0)
		{			
			retMsg.data = this.getResult();			
		}
		retMsg.completionCode = retCode;
		return retMsg;
	}

	public static void main(String[] args) 
	{			
		byte[] result ;		
		
		KCS kcs = new KCS();
		// Null is accepted because initialize does not read its config.
		kcs.initialize(null);
		
		IPMIGlobalCommand globalCmd;
		globalCmd = new IPMIGlobalCommand(kcs);		
		
		DeviceInfo deviceInfo = globalCmd.getDevice();		
		// Exits with status 1 when the device query yields nothing, before any other command is
		// tried.
		if (deviceInfo == null)
			System.exit(1);
		
		ACPIInfo acpiInfo = globalCmd.getACPI();
						
		MessageCenter.getInstance().put(deviceInfo.toString());
		MessageCenter.getInstance().put(acpiInfo.getDeviceStateInfo());
		MessageCenter.getInstance().put(acpiInfo.getSystemStateInfo());
											
		IPMILanCommand ipmiLan = new IPMILanCommand(kcs);
		
		String ip = ipmiLan.getIP();
		if (ip != null)
			MessageCenter.getInstance().put("IP = " + ip);
			  
		String mac = ipmiLan.getMAC();
		if (mac != null)
			MessageCenter.getInstance().put("MAC = " + mac);
		
		String subnetMask = ipmiLan.getSubnetMask();
		if (subnetMask != null)
			MessageCenter.getInstance().put("Subnet Mask = " + subnetMask);
		
		String gatewayIP = ipmiLan.getGatewayIP();
		if (gatewayIP != null)
			MessageCenter.getInstance().put("Getway IP = " + gatewayIP);
		

		String gatewayMac = ipmiLan.getGatewayMAC();
		if (gatewayMac != null)
			MessageCenter.getInstance().put("Getway MAC = " + gatewayMac);
		
		String communityString = ipmiLan.getCommunityString();
		if (communityString != null)
			MessageCenter.getInstance().put("Community String = " + communityString);
		
		int num = ipmiLan.getNumberOfDestination();
		MessageCenter.getInstance().put("Number of Destination = " + num);
		
		// Each destination is queried by its zero-based index. A null IP skips the line, but a
		// null MAC is printed as is.
		for (int i=0; i<num; i++)
		{
			String destinationIP = ipmiLan.getDestinationIP((byte)i);
			String destinationMac = ipmiLan.getDestinationMAC((byte)i);
			if (destinationIP != null)
				MessageCenter.getInstance().put("Destination IP address : "+destinationIP+", MAC : " +destinationMac);
		}
		
		IPMIFRUCommand ipmiFru = new IPMIFRUCommand(kcs);
		
		int fruSize = ipmiFru.getFRUSize(); 
		System.out.println("FRU size =" + fruSize);
		
		FRUInfo fruInfo = ipmiFru.getFRUData();
		System.out.println(fruInfo.toString());
		
		IPMISDRCommand ipmiSDR = new IPMISDRCommand(kcs);
		SDRInfo sdrInfoMoal = ipmiSDR.getSDRRepositoryInfoModal();
		MessageCenter.getInstance().put(sdrInfoMoal.toString());
		
		int recordCount = sdrInfoMoal.getRecordCount();
		ArrayList<SDRRecord> sdrRecords = ipmiSDR.getSDRs(recordCount);
		for (SDRRecord record : sdrRecords)
		{
			// Sensor types 5 and 8 are printed as a hex dump of the full sensor value. Every other
			// type has its raw reading converted to a scaled value with limits.
			if (record.getSensorType() == 5 || record.getSensorType() == 8)
			{
				result = ipmiSDR.getFullSensorValue(record.getSensorNumber());
				System.out.println(record.getSensorName()+",\tstatus = " + ByteUtility.bytesToHex(result));
				System.out.println(record.toSensorString());
			}
			else
			{
				byte val = ipmiSDR.getSensorReading(record.getSensorNumber());
				// The reading arrives as a signed byte, so it is masked to 0–255 first; a raw byte
				// of -56 becomes 200 before calSensorReading.
				String value = record.doubleToString(record.calSensorReading(val & 0xFF));
				String hi = record.doubleToString(record.getHiLimit());
				String low = record.doubleToString(record.getLowLimit());
				System.out.println(record.getSensorName()+",\tvalue ="+value+"("+record.getUnit()+")" + 
						",\t Low = "+low + ",\t Hi = "+hi + ",\t rawValue = " + val);					
			}
		}
		
		for (Object key : SDRRecord.sensorNumberToSensorName.keySet())
		{
			Object val = SDRRecord.sensorNumberToSensorName.get(key);
			System.out.println(key+ " = " + val);
		}
		
		IPMISELCommand selCmd = new IPMISELCommand(kcs);
		
		ipmiSDR.getSDRs(ipmiSDR.getSDRRepositoryInfoModal().getRecordCount());
		
		SELInfo selInfo = selCmd.getSELInfoModal();
		if (selInfo != null)
			MessageCenter.getInstance().put(selInfo.toString());
		
		// Sets the SEL clock from the local current time, then reads it back below so the outcome
		// is visible.
		if (selCmd.setSELTimeByCalendar(Calendar.getInstance()))
		{
			System.out.println("set sel time ok");
		}
		else
		{
			System.out.println("set sel time failed");
		}

		String selTime = selCmd.getSELTimeWithFormat();
		MessageCenter.getInstance().put("SEL Time ="+selTime);
	}
	
	@Override
	public void drop(IIPMIMessage msg)
	{
		// The completion code and any result are discarded.
		IPMIMessage inputMsg = (IPMIMessage)msg;
		this.executeCommand(inputMsg.netFnLun, inputMsg.cmd, inputMsg.data);		
	}
}
