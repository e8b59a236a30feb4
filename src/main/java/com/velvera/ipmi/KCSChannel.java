/*
 * Implements IPMIInterface over a JNA-bound native KCS API. loadIPMIDriver and initialize prepare
 * the native side. send and drop then pass each request to the native executeCommand, together
 * with caller-owned buffers for the response, its length and an error text. send copies the
 * returned bytes into a fresh IPMIMessage, or the error buffer when the call fails, and records
 * the return value as the completion code. isIPMIReady probes the link with a getDevice request
 * through IPMIGlobalCommand, and main runs the same LAN, FRU, SDR and SEL sequence as KCS.main.
 */
package com.velvera.ipmi;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.Calendar;

/**
 *  Used to implement KCS interface by JNA. 
 *  At first, call the loadIPMIDriver() method to load IPMI driver
 *  at runtime environment. And then call the initialize() method to initial
 *  IPMI interface. 
 */
public class KCSChannel implements IPMIInterface 
{		
	/**
	 * Used to load the IPMI driver
	 */
    public boolean loadIPMIDriver() throws Exception
    {    	    	    	
    	return NativeKcsAPI.loadIPMIDriver();
    }
    
	/**
	 * Init the IPMI interface 
	 */
	public void initialize(IPMIInterfaceConfig IPMIConfig) 
	{
		// Observers on the shared MessageCenter are removed before the native interface is set up,
		// so each initialize starts with no listeners.
		MessageCenter.getInstance().deleteObservers();
		NativeKcsAPI.Wraper.INSTANCE.initIPMIInterface();
	}
	
	/**
	 * Check if IPMI is ready
	 */
	public boolean isIPMIReady()
	{
		IPMIGlobalCommand globalCmd;
		// Readiness is judged by a real round trip over this channel: any non-null DeviceInfo
		// counts as ready, and a null one as not ready.
		globalCmd = new IPMIGlobalCommand(this);
		DeviceInfo deviceInfo = globalCmd.getDevice();
		if (deviceInfo != null)
			return true;
		else 
			return false;
	}

	@Override
	public IPMIMessage receive() 
	{
		return null;
	}

	/**
	 * Send IPMI command to BMC
	 */
	public IPMIMessage send(IIPMIMessage msg) 
	{		
		IPMIMessage inputMsg = (IPMIMessage)msg;		
		// Fixed 1024-byte buffers receive the response and the error text, while len receives the
		// response length written by the native call.
		byte[] byteArrayBuf = new byte[1024];
		byte[] err = new byte[1024];
		IntByReference len = new IntByReference();
		
		// The low two bits, which are the LUN in the IPMI netFn/LUN byte, are shifted out so only
		// the network function is passed; for example 0x18 becomes 0x06.
		int netFnLun = inputMsg.netFnLun >> 2;
		
		// data must be non-null because its length is read here.
		byte retCode = (byte)NativeKcsAPI.Wraper.INSTANCE.executeCommand(netFnLun, inputMsg.cmd, inputMsg.data.length, inputMsg.data, len, byteArrayBuf, err);

		IPMIMessage retMsg = new IPMIMessage();		
		
		if (retCode == 0) 
		{
			// Only the first len bytes are meaningful, so they are copied into an exactly sized
			// array; a length of 0 gives an empty data array.
			byte[] result = new byte[len.getValue()];
			System.arraycopy(byteArrayBuf, 0, result, 0, len.getValue());
			retMsg.data = result;
		}
		else 
		{
			String e = Native.toString(err);
			byte[] byteArray = new byte[1024];
			// The whole 1024-byte buffer is copied, including the zero bytes after the message
			// text, so callers see a fixed-length array.
			System.arraycopy(err, 0, byteArray, 0, 1024);
			// 把err中的错误信息转为字节数组后，存在retMsg中
			retMsg.data = byteArray;
		}
		
		// Masking and casting back keeps the same low byte, so completionCode is the native return
		// truncated to a byte; for example 0x1C1 becomes 0xC1.
		retMsg.completionCode = (byte)(retCode & 0xFF);
		
		return retMsg;
	}

	@Override
	public void drop(IIPMIMessage msg)
	{
		byte[] byteArrayBuf = new byte[1024];
		IPMIMessage inputMsg = (IPMIMessage)msg;
		byte[] err = new byte[1024];
		IntByReference len = new IntByReference();
		
		// Derives netFn the same way as send; neither the return value nor the buffers are read
		// afterwards.
		int netFnLun = inputMsg.netFnLun >> 2;
		
		NativeKcsAPI.Wraper.INSTANCE.executeCommand(netFnLun, inputMsg.cmd, inputMsg.data.length, inputMsg.data, len, err, byteArrayBuf);
	}
	
	public static void main(String[] args) 
	{		
		byte[] result ;	
		
		KCSChannel kcs = new KCSChannel();				
		
		try
		{
			// Exits with status 1 if loading the driver throws.
			kcs.loadIPMIDriver();
		}
		catch (Exception e)
		{
			System.exit(1);
		}
		
		// Called only after loadIPMIDriver succeeded, matching the order the class requires.
		kcs.initialize(null);
									
		IPMIGlobalCommand globalCmd;
		globalCmd = new IPMIGlobalCommand(kcs);		
		
		DeviceInfo deviceInfo = globalCmd.getDevice();		
		// Exits with status 1 when the device query returns null, before any other command runs.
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
		
		for (int i=0; i<num; i++)
		{
			// Each destination is queried by its zero-based index. A null IP skips the line, but a
			// null MAC is printed as is.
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
			// Sensor types 5 and 8 are shown as a hex dump of the full sensor value. All others go
			// through calSensorReading with their limits.
			if (record.getSensorType() == 5 || record.getSensorType() == 8)
			{
				result = ipmiSDR.getFullSensorValue(record.getSensorNumber());
				System.out.println(record.getSensorName()+",\tstatus = " + ByteUtility.bytesToHex(result));
				System.out.println(record.toSensorString());
			}
			else
			{
				byte val = ipmiSDR.getSensorReading(record.getSensorNumber());
				// The signed reading byte is masked to 0–255 first; a raw -56 becomes 200 before
				// scaling.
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
		
		// Writes the local current time to the SEL clock, then reads it back below so the outcome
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
}
