package com.velvera.ipmi.trap.parser;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.trap.AsnDecodingException;
import com.velvera.ipmi.trap.PETAcknowledge;
import com.velvera.ipmi.trap.traps.BaseTrap;
import com.velvera.ipmi.trap.traps.SNMPv1Trap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * Parser of SNMPv1Trap Trap
 *
 */
public class SNMPv1Parser extends BaseParser {
	
	/**
	 * The parse steps must run in this order; each starts at the offset the one before it returns.
	 * A decoding error is only printed: the trap comes back partly filled and still holds the raw
	 * buffer and length.
	 */
	@Override
	public BaseTrap decode(final byte[] byData, final int dwDataLength)
	{	
		SNMPv1Trap v1Trap = new SNMPv1Trap(); 
		int dwCurrent = 0;
		
		
		try
		{
			//	get message preamble
			dwCurrent = getMessagePreamble(v1Trap, byData, dwCurrent);
			
			//	get PDU header
			dwCurrent = getPDUHeader(v1Trap, byData,dwCurrent);
			
			//	get PDU body
			dwCurrent = getPDUBody(v1Trap, byData,dwCurrent, dwDataLength);
			
		}
		catch(AsnDecodingException asne)
		{
			asne.printStackTrace();
		}
		
		v1Trap.copyDataBuff(byData);
		v1Trap.setDataLength(dwDataLength);
		
		return v1Trap;
	}
	
	/**
	 * Decodes message preamble
	 * @param byData data to decode 
	 * @param dwOffset offset into data
	 * @return int 
	 * @throws AsnDecodingException Message with location and additional information 
	 */
	private int getMessagePreamble(SNMPv1Trap v1Trap, byte[] byData, int dwOffset) throws AsnDecodingException
	{
			Object objs[]; 
			int dwCurrent = dwOffset;
			
			//	get message length
			objs = berDecoder.parseHeader(byData, dwCurrent);
			dwCurrent = getMessageLength(v1Trap, objs);

			//	get message version
			objs = berDecoder.parseInteger32( byData, dwCurrent);
			dwCurrent = getMessageVersion(v1Trap, objs);

			//	get community
			objs = berDecoder.parseString( byData, dwCurrent);
			dwCurrent = getCommunity(v1Trap, objs);

			return dwCurrent;
	}

	/**
	 * Decodes PDU header
	 * @param byData data to decode 
	 * @param dwOffset offset into data
	 * @return int 
	 * @throws AsnDecodingException Message with location and additional information 
	 */
	private int getPDUHeader(SNMPv1Trap v1Trap, byte[] byData, int dwOffset) throws AsnDecodingException
	{
			Object objs[]; 
			int dwCurrent = dwOffset;

			//	get PDU type
			objs = berDecoder.parseHeader(byData, dwCurrent);
			dwCurrent = getPDUType(v1Trap, objs);

			//	get Enterprise MIB
			objs = berDecoder.parseObjectId(byData, dwCurrent);
			dwCurrent = getEnterpriseMIB(v1Trap, objs);

			//	get Agent IP Address
			objs = berDecoder.parseInteger32( byData, dwCurrent);
			dwCurrent = getAgentIP(v1Trap, objs);

			//	get Generic Trap Type
			objs = berDecoder.parseInteger32 (byData, dwCurrent);
			dwCurrent = getGTrapType(v1Trap, objs);

			//	get Specific Trap Type
			objs = berDecoder.parseInteger32( byData, dwCurrent);
			dwCurrent = getSTrapType(v1Trap, objs);

			//	get Time Stamp 
			objs = berDecoder.parseUInteger64( byData, dwCurrent);
			dwCurrent = getTimeStamp(v1Trap, objs);

			
			return dwCurrent;
		}


	/**
	 * Decodes PDU body
	 * @param byData data to decode 
	 * @param dwOffset offset into data
	 * @return int 
	 * @throws AsnDecodingException Message with location and additional information 
	 */
	private int getPDUBody(SNMPv1Trap v1Trap, byte[] byData, int dwOffset, final int dwDataLength) throws AsnDecodingException
	{
			Object objs[]; 
			int dwCurrent = dwOffset;

			//	get length of all binds
			objs = berDecoder.parseHeader(byData, dwCurrent);
			dwCurrent = getLengthBind(v1Trap, objs);

			// Bounded by dwDataLength, not byData.length. Each getBind call returns the offset
			// after its value, which moves the loop forward.
			while(dwCurrent < dwDataLength)
			{
				//	get length of bind section
				objs = berDecoder.parseHeader(byData, dwCurrent);
				dwCurrent = getBindLength(v1Trap, objs);

				//	get bind
				dwCurrent = getBind(v1Trap, byData, dwCurrent);

			}
			
			return dwCurrent;
	}

		
	/**
	 * Gets the length of the message 
	 * @param objs Array of Objects to search for Message length 
	 * @return int offset following the message header 
	 */
	private int getMessageLength(SNMPv1Trap v1Trap, final Object objs[])
	{
			int i = ((Integer)objs[2]).intValue();
			String s = new String("Message Length: " + i);
			v1Trap.setMessageLength(Integer.parseInt("" + i));

			// In every parse result, objs[0] is the offset after the element and objs[2] is its
			// value.
			return ((Integer)objs[0]).intValue();
	}
	
	
	/**
	 * Gets the SNMP version number
	 * @param objs Array of Objects to search for SNMP number 
	 * @return int offset following the SNMP version 
	 */
	private int getMessageVersion(SNMPv1Trap v1Trap, final Object objs[])
	{
			int i = ((Integer)objs[2]).intValue();
			// The SNMP version field is zero-based, so 0 means v1.
			String s = new String("Message Version: v" + (i + 1));

			return ((Integer)objs[0]).intValue();
	}

	/**
	 * Gets the community from the message
	 * @param objs Array of objects to use to find the community string 
	 * @return int Byte location in message of community string 
	 */
	private int getCommunity(SNMPv1Trap v1Trap, final Object objs[])
	{
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			try
			{
				o.write((byte[])objs[2]);
			}
			catch(IOException ioex) { }
			String s = o.toString();
			String sTmp = new String("Community: " + s);
			v1Trap.setCommunity(s);

			return ((Integer)objs[0]).intValue();
	}

	/**
	 * Gets the PDU type from the message passed in
	 * @param objs Array of objects to use to find the PDU type 
	 * @return int byte location of the PDU type in the message
	 */
	private int getPDUType(SNMPv1Trap v1Trap, final Object objs[])
	{
			byte b = ((Byte)objs[1]).byteValue();

			int i = ((Integer)objs[2]).intValue();
			String s = new String("length: " + i);

			return ((Integer)objs[0]).intValue();
	}

	/**
	 * Gets the Enterprise MIB from the message
	 * @param objs Array of objects to use to get the Enterprise MIB 
	 * @return int byte location of Enterprise MIB string
	 */
	private int getEnterpriseMIB(SNMPv1Trap v1Trap, final Object objs[])
	{
			int oids[] = (int [])objs[2];
			int elen = oids.length;
			String s = "" + oids[0];
			for (int i=1; i<elen; i++)
				s += "." + oids[i];
			s = new String("Enterprise: " + s);
			
			v1Trap.setEnterprise(s.substring("Enterprise: ".length(), s.length()));

			return ((Integer)objs[0]).intValue();
	}

	
	/**
	 * Gets the Agent IP address
	 * @param objs Array of objects to use to get the Agent IP
	 * @return int offset following the Agent IP 
	 */
	private int getAgentIP(SNMPv1Trap v1Trap, final Object objs[])
	{
			int i = ((Integer)objs[2]).intValue();
			StringBuffer sb = new StringBuffer();
			sb.append((i >> 24) & 0xFF);
			sb.append('.');
			sb.append((i >> 16) & 0xFF);
			sb.append('.');
			sb.append((i >> 8) & 0xFF);
			sb.append('.');
			sb.append( i & 0xFF);
			v1Trap.setIp(sb.toString());
			String s = new String("Agent IP: " + sb);

			return ((Integer)objs[0]).intValue();
	}

	/**
	 * Gets the Generic Trap type from the message
	 * @param objs Array of objects to use to get the GTrap type
	 * @return int byte location of GTrap type in the message 
	 */
	private int getGTrapType(SNMPv1Trap v1Trap, final Object objs[])
	{
			int i = ((Integer)objs[2]).intValue();
			String s = new String("Generic Trap Type: " + i);

			return ((Integer)objs[0]).intValue();
	}
	
	/**
	 * Gets the Specific Trap type from the message 
	 * @param objs Array of objects to use to get the STrap type
	 * @return int byte location of STrap type
	 */
	private int getSTrapType(SNMPv1Trap v1Trap, final Object objs[])
	{
			int i = ((Integer)objs[2]).intValue();
			// Bit 7 gives the assertion type, and the same low byte is also stored whole as the
			// offset. 0x00010281 gives sensor type 0x01, event type 0x02, offset 0x81 and
			// assertion 1.
			if(( i & 0x80) == 0x80)
				v1Trap.setAssertionType(1);
			else
				v1Trap.setAssertionType(0);
				
			v1Trap.setEventSensorType((byte)(i >> 16));
			v1Trap.setEventType((byte)(i >> 8 ));
			v1Trap.setEventOffset((byte)i);
				
			String s = new String("Specific Trap Type: " + i );

			return ((Integer)objs[0]).intValue();
	}

	/**
	 * Gets the timestamp from the message
	 * @param objs Array of objects to use to find the timestamp
	 * @return int byte location of time stamp in message
	 */
	private int getTimeStamp(SNMPv1Trap v1Trap, final Object objs[])
	{
			long l = ((BigInteger)objs[2]).longValue();
			String s = new String("Timeticks : " + l);

			return ((Integer)objs[0]).intValue();
	}

	/**
	 * Gets the length of all the variable bindings
	 * @param objs Array of objects to search for the total binding length 
	 * @return int offset following the variable bindings header 
	 */
	private int getLengthBind(SNMPv1Trap v1Trap, final Object objs[])
	{
			int i = ((Integer)objs[2]).intValue();
			String s = new String("Total Length of Variable Binding: " + i);

			return ((Integer)objs[0]).intValue();
	}

	/**
	 * Gets length of a particular variable binding
	 * @param objs Array to search for bind length 
	 * @return int offset following this bind's header
	 */
	private int getBindLength(SNMPv1Trap v1Trap, final Object objs[])
	{
			int i = ((Integer)objs[2]).intValue();
			String s = new String("Length of Binding: " + i);

			return ((Integer)objs[0]).intValue();
	}
	
	/**
	 * Gets the bind from the message
	 * @param byData containing message to be decoded 
	 * @param dwOffset offset into data
	 * @return int byte location of Bind
	 * @throws AsnDecodingException Message 
	 */
	private int getBind(SNMPv1Trap v1Trap, final byte byData[], int dwOffset) throws AsnDecodingException
	{
			Object objs[];

			objs = berDecoder.parseObjectId( byData, dwOffset );
			int oids[] = (int [])objs[2];
			int elen = oids.length;
			String s = "" + oids[0];
			for (int i=1; i<elen; i++)
				s += "." + oids[i];
			s = new String("OID: " + s);
			v1Trap.setOid(s.substring("OID: ".length(), s.length()));

			dwOffset = ((Integer)objs[0]).intValue();
			 // s still carries the "OID: " prefix, so this constant must carry it too or no bind
			 // would ever match.
			 String petOID = "OID: 1.3.6.1.4.1.3183.1.1.1"; //PET Trap OID

			// The value is parsed as a string in both branches, so the returned offset is right
			// for either.
			objs = berDecoder.parseString( byData, dwOffset );

//			If the bind section is a PET trap, parse it in a different
//			way then other traps 
		   if(s.compareTo(petOID) == 0)
		   {
		       	parsePET(v1Trap, (byte[])objs[2]);
		   }
		   else
		   {
		 		ByteArrayOutputStream o = new ByteArrayOutputStream();
				try 
				{
					o.write((byte[])objs[2]);
				}		
				catch(IOException ioex) { }
				String sValue = o.toString();
				String sTmp = new String("Value: " + sValue);
				v1Trap.setDescription(sTmp);
		   }

		return ((Integer)objs[0]).intValue();
	}

	/**
	 * Reads a PET payload: fixed fields at known offsets first, then the first 0x80-marked field
	 * after index 46 for sensor and description. Null or fewer than 34 bytes returns without
	 * touching the trap, since index 33 is the highest fixed byte read.
	 */
	private void parsePET(SNMPv1Trap v1Trap, byte[] byPETPackage)
	{
		String sValue = "";

	    ByteArrayOutputStream o = new ByteArrayOutputStream();

		PETAcknowledge petAck = new PETAcknowledge();    			
	  
		if (byPETPackage == null || byPETPackage.length < 34)
		{
			return;
		}
	  
        //	parse PET Ack
	    System.arraycopy(byPETPackage, 16, petAck.sequenceNumber, 0, 2);
        System.arraycopy(byPETPackage, 18, petAck.timestamp, 0, 4);
        // The two- and four-byte fields are stored reversed; reverse returns new arrays, so these
        // assignments replace the copies made above.
        petAck.sequenceNumber = reverse(petAck.sequenceNumber);
        petAck.timestamp = reverse(petAck.timestamp);
        petAck.eventSourceType = (byte) byPETPackage[25];
        petAck.sensorDevice = (byte) byPETPackage[27];
        petAck.sensorNumber = (byte) byPETPackage[28];
        System.arraycopy(byPETPackage, 31, petAck.eventData, 0, 3);
	      	 
        v1Trap.setPETAck(petAck);       

        byte[] byTime = new byte[4];
        // Takes the unreversed bytes 18..21 again, so lTime does not come from petAck.timestamp.
        System.arraycopy(byPETPackage, 18, byTime, 0, 4);   
	    long lTime = ByteUtility.fourBytesToLong(byTime);
        // The zone offset is 0, so the formatted text is UTC whatever the ID says.
        SimpleTimeZone pdt   = new SimpleTimeZone(0, "PST");    	    	    	
           
        	
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss EEE");
    	    	
        Calendar gc = Calendar.getInstance();
        gc.setTimeInMillis((long)0);
        // Counts seconds from the epoch plus 28 years. With a UTC default zone, lTime = 60 gives
        // 1998/01/01 00:01:00. The int cast wraps counts above 2^31-1 to negative.
        gc.add(Calendar.YEAR, 28);
        gc.add(Calendar.SECOND, (int)(lTime));
        Date date = gc.getTime();
            
        formatter.setTimeZone(pdt);
        v1Trap.setTime( formatter.format(date));


        //Set the event description
        String sEventDes = "";      	        		
		// Only the first 0x80 byte from index 46 on is used; the break below ends the scan. Its
		// next three bytes are length, an unused byte and the type.
		for (int i=46; i<byPETPackage.length; i++)
		{
			if ((byPETPackage[i]&0x0FF) == 128)
			{
				if (i + 3 >= byPETPackage.length)
				{
					break;
				}
				byte[] byEventData = new byte[3];
				System.arraycopy(byPETPackage, 31, byEventData, 0, 3);
				byte byOffset, sensorNumber, fstype;
				byOffset = (byte) (byEventData[0] & 0x0F);
				int fslen, x;
				sensorNumber = (byte) byPETPackage[28];
		        fslen  = (int) (byPETPackage[i+1] & 0x3F);
		        // Low six bits give the field length, clamped to the bytes after the four-byte
		        // header so the copies stay in bounds. At i = 46 with 0x45 and 60 bytes: min(5, 60
		        // - 50) = 5.
		        fslen  = Math.min(fslen, byPETPackage.length - (i + 4));
		        x      = (int) byPETPackage[i+2];
		        fstype = byPETPackage[i+3];
		        byte[] lpField = new byte[fslen];

       	        // -36 is the signed sensor type byte taken in getSTrapType. It selects the ME
       	        // lookups, and the field text is then ignored.
       	        if (v1Trap.getEventSensorType() == -36)
                {
       	        	sEventDes = GlobalDefine.LookupMEEventType(sensorNumber, v1Trap.getEventType(), v1Trap.getEventOffset(), byEventData[0], byEventData[1], byEventData[2]);
       	        	v1Trap.setSensor(GlobalDefine.LookupMESensor(sensorNumber));
        		}
       	        else
       	        {
       	        	if ((fstype == 1) || (fstype == 2) || (fstype == 3) || (fstype == 4))
       		    	{
                    	byOffset = (byte) (byEventData[0] & 0x0F);
       		    		sEventDes = GlobalDefine.LookupEventType((byte)1, byOffset);
       		    		System.arraycopy(byPETPackage, i+4, lpField,0, fslen);
       		    		v1Trap.setSensor(new String(lpField));
       		    	}
       	        	else
       	        	{
       			    	sEventDes = GlobalDefine.LookupSensorType(fstype, byEventData[0], byEventData[1], byEventData[2]);
       			    	System.arraycopy(byPETPackage, i+4, lpField,0, fslen);
       			    	v1Trap.setSensor(new String(lpField));	
       	        	}
       	        }

		        // With no field text, the name comes from the type table or the SDR map. The map
		        // key is the unsigned decimal sensor number, e.g. byte -1 gives "255". If no name
		        // is found, the sensor stays as set above.
		        if(fslen == 0)
		        {
		        	int ix = fstype & 0x0FF;
		        	if( ix >= 0x0C1 && ix <= 0x0C5 && v1Trap.getEventType() != 0x70 )
	    		    	{
		        		v1Trap.setSensor(GlobalDefine.getSensorType( ix, byEventData[0]));
	    		    	}
	    		    	else
	    		    	{
	    		    		Object oName = (Object)SDRRecord.sensorNumberToSensorName.get("" + (sensorNumber&0x0FF));
	    		    		if ( oName != null )
	    		    		{
	    		    			v1Trap.setSensor((String)oName);
	    		    		}
	    		    	}	      
		        }

		        v1Trap.setDescription(sEventDes);

				break;	
			}
		}

		//	Build a dump of the package: printable runs in quotes, other bytes as hex in brackets
	    int placeholder = 0;
	    boolean bMeetNull = false;
	    for (int i=0; i < byPETPackage.length; i++)
	    {
	    	if (( byPETPackage[i] >= 0x20 ) && ( byPETPackage[i] <= 0x7E ) )
	    	{
	    		if (placeholder == 0)
	        	{
	    			if ((bMeetNull))
	    			{
	    				sValue += "]";
	    				bMeetNull = false;
	    			}
	    			sValue += "\"";
	    			placeholder = 1;    			
	        	}

	    		o.write(byPETPackage, i, 1);
	    		String s = o.toString();
	    		sValue = sValue + s;
	    	}
	    	else
	    	{
	    		if (!bMeetNull)
	        	{
	    			if (placeholder == 1)
	    			{
	    				sValue += "\"";
	    				placeholder = 0;
	    			}
	    			sValue += "[";
	    			bMeetNull = true;
	    			    			
	        	}
	    		sValue += "x" + new String(Integer.toHexString(byteToInt(byPETPackage[i])).toUpperCase());
	    	}
	    }      
	      
	    if (bMeetNull)
	    {
	    	sValue += "]";
	    }
				
	    if (placeholder == 1)
	    	sValue += "\"";
	}
	  
    /**
     * Returns a new array in reverse order and leaves raw as it is. An empty array gives an empty
     * array.
     */
    private byte[] reverse(byte[] raw)
    {
        int dataSize = raw.length;
        byte[] swap = new byte[dataSize];
        for (int i=0; i<dataSize; i++)
            swap[i] = raw[dataSize-i-1];
        return swap;
    }
  
    private int byteToInt(byte byData)
    {
        // Maps -128..-1 to 128..255, e.g. -1 gives 255.
        int dwData = (int)byData;
        if (dwData<0) 
            dwData = dwData + 256;
        return dwData;
    }
    
	    

}
