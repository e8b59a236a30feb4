/*
 * Reads and writes a diagnostic status through the inherited ipmiInterface, using the request pair
 * 0xC0/0xA0 with data that starts with 0x32 and a read-or-write byte. getDiagnosticStatusCommand
 * and setDiagnosticStatusCommand build and send the request. isDiagnosticSupported,
 * beginDiagnostic and getDiagnosticRaw check the reply's completion code. fromRaw turns the reply
 * data into the inner Diagnostic, which, being non-static, needs an enclosing DiagnosticCommand.
 */
package com.velvera.ipmi;

public class DiagnosticCommand extends IPMICommand
{
	public DiagnosticCommand(IPMIInterface ipmiInterface)
	{
		super(ipmiInterface);
	}

	public class Diagnostic
	{
		public Diagnostic()
		{
		}
		
		public byte revision;
		public byte totalCase;
		public byte currentCase;
		
		//  Collecting Detecting Diagnosting
		public byte action;
		
		// BackPlane Bios CPU Display Fan HDD IPMI Memory Network PCIe PSU RAID Sensor Serial IO
		public byte item;
		
		public byte[] name1;
		public byte[] name2;
		public byte progress;
		
		public byte[] time;
		
		public byte getRevision()
		{
			return revision;
		}
		
		public byte getTotalCase()
		{
			return totalCase;
		}
		
		public byte getCurrentCase()
		{
			return currentCase;
		}
		
		public String getAction()
		{
			String result = "";
			
			// Codes 1 to 3 map to names; any other code, 0 included, yields an empty string.
			switch ( action )
			{
				case 1:
					result = "Collecting";
					break;
				case 2:
					result = "Detecting";
					break;
				case 3:
					result = "Diagnosting";
					break;
			}
			
			return result;
		}
		
		public String getItem()
		{
			String result = "";
			
			// Codes 1 to 14 map to item names, and anything else gives an empty string.
			switch ( item )
			{
				case 1:
					result = "BackPlane";
					break;
				case 2:
					result = "Bios";
					break;
				case 3:
					result = "CPU";
					break;
				case 4:
					result = "Display";
					break;
				case 5:
					result = "Fan";
					break;
				case 6:
					result = "HDD";
					break;
				case 7:
					result = "IPMI";
					break;
				case 8:
					result = "Memory";
					break;
				case 9:
					result = "Network";
					break;
				case 10:
					result = "PCIe";
					break;
				case 11:
					result = "PSU";
					break;
				case 12:
					result = "RAID";
					break;
				case 13:
					result = "Sensor";
					break;
				case 14:
					result = "Serial IO";
					break;
			}
			
			return result;
		}
		
		public byte getProgress()
		{
			return progress;
		}
		
		public String getTime()
		{
			String result = "";
			
			// Joins the seven time bytes as signed decimals with no separator, so {1,2,3,4,5,6,7}
			// gives 1234567 and a byte of 0x80 adds -128; time must hold at least seven bytes.
			for ( int i=0; i<7; i++ ){ result += Byte.toString(time[i]); }
			return result;
		}
	}
	
	/**
	 * Expects at least 29 bytes: name1 from 5-11, byte 12 skipped, name2 from 13-19, byte 20
	 * skipped, progress at 21 and time at 22-28. A shorter array makes the copy or index read
	 * throw, which isDiagnosticSupported relies on.
	 */
	public Diagnostic fromRaw(byte[] raw)
	{
		Diagnostic diagnostic = new Diagnostic();
		
		diagnostic.revision = raw[0];
		diagnostic.totalCase = raw[1];
		diagnostic.currentCase = raw[2];
		diagnostic.action = raw[3];
		diagnostic.item = raw[4];
		diagnostic.name1 = new byte[7];
		diagnostic.name2 = new byte[7];
		diagnostic.time = new byte[7];
		
		System.arraycopy(raw, 5, diagnostic.name1, 0, 7);
		System.arraycopy(raw, 13, diagnostic.name2, 0, 7);
		diagnostic.progress = raw[21];
		System.arraycopy(raw, 22, diagnostic.time, 0, 7);
		
		return diagnostic;
	}
	
	public IPMIMessage getDiagnosticStatusCommand()
	{
		IPMIMessage message;
		
		message = new IPMIMessage();
		// second data byte 0x00 reads the status
		message.setCommandAndData((byte) 0xC0, (byte) 0xA0,
			new byte[] { 0x32, 0x00 });
		
		return ipmiInterface.send(message);
	}
	
	public IPMIMessage setDiagnosticStatusCommand(byte[] data)
	{
		IPMIMessage message;
		
		message = new IPMIMessage();
		// Two slots are reserved in front of the caller's bytes, so {0x00} becomes {0x32, 0x01,
		// 0x00}.
		byte[] sendData = new byte[data.length + 2];
		
		// second data byte 0x01 writes the status, followed by the given data
		sendData[0] = 0x32;
		sendData[1] = 0x01;
		System.arraycopy(data, 0, sendData, 2, data.length);
		
		message.setCommandAndData((byte) 0xC0, (byte) 0xA0,
			sendData);
		
		return ipmiInterface.send(message);
	}
	
	public boolean isDiagnosticSupported()
	{
		// Support means a reply with completion code 0 whose data is long enough for fromRaw; a
		// short reply counts as unsupported.
		IPMIMessage message = getDiagnosticStatusCommand();
		
		if ( (message == null) || (message.completionCode != 0x00) )
		{
			return false;
		}
		
		try
		{
			fromRaw(message.data);
		}
		catch ( Exception e )
		{
			return false;
		}
		
		return true;
	}
	
	public boolean beginDiagnostic()
	{
		// Writing a single 0x00 data byte starts the run, and success depends only on a zero
		// completion code.
		IPMIMessage message = setDiagnosticStatusCommand(new byte[] { 0x00 });

		if ( message == null )
		{
			return false;
		}
		
		if ( message.completionCode == 0x00 )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * 	Get the raw diagnostic status data.
	 * 	
	 * 	@return the data of the diagnostic status response
	 * 	@throws IPMIException if the command fails or returns a non-zero completion code
	 */
	public byte[] getDiagnosticRaw() throws IPMIException
	{
		IPMIMessage message = getDiagnosticStatusCommand();
		
		if ( message == null )
		{
			throw new IPMIException("Call getDiagnosticStatusCommand failed");
		}
		
		if ( message.completionCode != 0x00 )
		{
			throw new IPMIException(GlobalDefine.getCompletionCodeString(message.completionCode));
		}
		
		return message.data;
	}
}
