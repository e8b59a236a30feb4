/*
 * Sends IPMI requests through the inherited ipmiInterface to maintain the SDR repository (info,
 * reserve, read, add, delete, clear) and to query sensors, fans and PWM duty cycles. The *Command
 * methods only fill an IPMIMessage and return the reply, or null when sending fails. The wrapper
 * methods check that reply and its completion code, then either report through MessageCenter and
 * return null, false or 0xFF, or throw IPMIException or IOException. Repository walks chain
 * records: the first two data bytes of each reply become the record ID of the next read, and each
 * read carries a reservation ID. Full and compact records are read in two steps, header then body,
 * and parsed into SDRRecord objects; getCurrentSDR retries a whole walk with growing delays.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.lang.L;
import com.velvera.ipmi.loc.TagLocSDR;
import com.velvera.ipmi.text.IPMISensorDisplay;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Declares no fields; every method works from the reply that the inherited ipmiInterface returns
 * for the message it builds.
 */
public class IPMISDRCommand extends IPMICommand
{
   public IPMISDRCommand( IPMIInterface anIpmiInterface )
   {
      super( anIpmiInterface );
   }

   public IPMIMessage getSDRRepositoryInfoCommand()
   {
      IPMIMessage msg = new IPMIMessage();
      // The request carries no data bytes, only the two command bytes.
      msg.setCommandAndData( (byte)0x28, (byte)0x20, new byte[] {} );
      return ipmiInterface.send( msg );
   }

   public IPMIMessage deleteSDRCommand( byte[] ReservationID , byte[] RecordID )
   {
      IPMIMessage msg = new IPMIMessage();
      // Request data is reservation ID in bytes 0-1 and record ID in bytes 2-3; only the first two
      // bytes of each array are copied, so a shorter array throws ArrayIndexOutOfBoundsException.
      byte[] data = new byte[4];
      System.arraycopy( ReservationID, 0, data, 0, 2 );
      System.arraycopy( RecordID, 0, data, 2, 2 );
      msg.setCommandAndData( (byte)0x28, (byte)0x26, data );
      return ipmiInterface.send( msg );
   }

   public IPMIMessage clearSDRCommand( byte[] aReservationID , byte anAction )
   {
      IPMIMessage msg = new IPMIMessage();
      // Layout is reservation ID, the ASCII letters C, L, R, then the action byte; clearSDR sends
      // 0xAA first and 0x00 for its polls.
      byte[] data = new byte[6];
      System.arraycopy( aReservationID, 0, data, 0, 2 );
      data[2] = 'C';
      data[3] = 'L';
      data[4] = 'R';
      data[5] = anAction;
      msg.setCommandAndData( (byte)0x28, (byte)0x27, data );
      return ipmiInterface.send( msg );
   }

   public IPMIMessage addSDRCommand( byte[] RecordData )
   {
      IPMIMessage msg = new IPMIMessage();
      // RecordData is passed unchanged as the request data, so the caller must supply the complete
      // record bytes; no reservation ID is added.
      msg.setCommandAndData( (byte)0x28, (byte)0x24, RecordData );
      return ipmiInterface.send( msg );
   }

   public IPMIMessage ReserveSDR()
   {
      IPMIMessage msg = new IPMIMessage();
      msg.setCommandAndData( (byte)0x28, (byte)0x22, new byte[] {} );
      return ipmiInterface.send( msg );
   }

   public IPMIMessage getSDRCommand( byte[] ReservationID, byte[] RecordID,
                                     byte Offset, byte Length )
   {
      IPMIMessage msg = new IPMIMessage();
      // Layout is reservation ID, record ID, read offset, byte count; the walkers expect the reply
      // to hold the next record ID in bytes 0-1 and the requested record bytes from index 2.
      byte[] data = new byte[6];
      System.arraycopy( ReservationID, 0, data, 0, 2 );
      System.arraycopy( RecordID, 0, data, 2, 2 );
      data[4] = Offset;
      data[5] = Length;
      msg.setCommandAndData( (byte)0x28, (byte)0x23, data );
      return ipmiInterface.send( msg );
   }

   public IPMIMessage getSensorReadingCommand( byte SensorNumber )
   {
      IPMIMessage msg = new IPMIMessage();
      // Uses 0x10 as first byte rather than the 0x28 of the repository commands, with the sensor
      // number as the only data byte; getSensorReading, getDiscreteOffset, isAvailable and
      // getFullSensorValue all share this request.
      msg.setCommandAndData( (byte)0x10,
                             (byte)0x2D,
                             new byte[]
                             {
                                SensorNumber
                             }
                           );
      return ipmiInterface.send( msg );
   }

   public IPMIMessage getSensorThresholdCommand( byte SensorNumber )
   {
      IPMIMessage msg = new IPMIMessage();
      msg.setCommandAndData( (byte)0x10, (byte)0x27, new byte[] {SensorNumber} );
      return ipmiInterface.send( msg );
   }

   public IPMIMessage getDutyCycleCommand( byte fanID )
   {
      IPMIMessage msg = new IPMIMessage();
      // A fixed 0x88 byte precedes the fan ID in the request data.
      msg.setCommandAndData( (byte)0xC0, (byte)0x70, new byte[] { (byte)0x88, fanID } );
      return( ipmiInterface.send( msg ) );
   }

   public IPMIMessage getPWMDutyCycleCommand()
   {
      IPMIMessage msg = new IPMIMessage();
      byte[] bArray = new byte[1];
      bArray[0] = 0x03;
      msg.setCommandAndData( (byte)0xC0, (byte)0x45, bArray );
      return( ipmiInterface.send( msg ) );
   }

   public byte[] getDutyCycle( Byte aFanID ) throws IPMIException
   {
      IPMIMessage msg = getDutyCycleCommand( aFanID );
      if ( msg == null ) throw new IPMIException( "Can't execute get Duty Cycle command" );
      if ( msg.completionCode != 0 ) throw new IPMIException( msg, GlobalDefine.getCompletionCodeString(msg.completionCode ) );
      // Returns the first two reply bytes; a reply with fewer than two data bytes throws
      // ArrayIndexOutOfBoundsException.
      return( new byte[] { msg.data[0], msg.data[1] } );
   }

   public byte[] getPWMDutyCycle() throws IPMIException
   {
      IPMIMessage msg = getPWMDutyCycleCommand();
      if ( msg == null ) throw new IPMIException( "Can't execute get PWM Duty Cycle command" );
      if ( msg.completionCode != 0 ) throw new IPMIException( msg, GlobalDefine.getCompletionCodeString(msg.completionCode ) );

      // The reply is read as 3-byte groups and the third byte of each is kept; with 7 data bytes
      // count is 2 and bytes 2 and 5 are returned, the trailing partial group ignored.
      int count = ( msg.data.length / 3 );
      byte[] retStr = new byte[count];
      for(int i = 0; i < count; i++){
          retStr[i] = msg.data[i * 3 + 2];
      }
        
        return retStr;

   }

   public SDRInfo getSDRRepositoryInfoModal()
   {
      // The reservation ID is not necessary when only
      // getting SDR Repository Info
      IPMIMessage msg = getSDRRepositoryInfoCommand();

      if ( msg != null )
      {
         if ( msg.completionCode == 0 )
            return( SDRInfo.fromRaw( msg.data ) );
         else
         {
            // Only 0x81 gets a dedicated message; every other code goes through the lookup, and
            // every failure path ends with null.
            if ( msg.completionCode == (byte)0x81 )
               MessageCenter.getInstance().put( this, "cannot execute command, SEL erase in progress" );
            else
               MessageCenter.getInstance().put( this, GlobalDefine.getCompletionCodeString(msg.completionCode) );
         }
       }
      else
         MessageCenter.getInstance().put( this, "Can't execute get SDR repository info" );

      return( null );
   }

   public byte[] getSDRReservationID()
   {
      // The whole reply data is returned as the reservation ID; the request builders copy only its
      // first two bytes.
      IPMIMessage msg = ReserveSDR();
      if ( msg != null )
      {
         if ( msg.completionCode == 0 )
            return( msg.data );
         else
         {
            MessageCenter.getInstance().put( this, GlobalDefine.getCompletionCodeString(msg.completionCode) );
            return( null );
         }
      }
      else
      {
         MessageCenter.getInstance().put( this, "Can't execute Get Reserve SDR ID" );
         return( null );
      }
   }

   public boolean clearSDR()
   {
      byte[] ReservationID = getSDRReservationID();
      if ( ReservationID == null )
         return( false );

      // A zero completion code here only means the request was accepted, so the loop below polls
      // until the reply reports it finished.
      IPMIMessage msg = clearSDRCommand( ReservationID, (byte)0xAA );
      if ( msg != null )
      {
         if ( msg.completionCode == 0 )
         {
        	 // At most 20 polls one second apart, about 20 s in all; an interrupt is swallowed and
        	 // polling continues.
        	 for(int i = 0; i < 20; i++){
        		try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
        		
        		// A fresh reservation is fetched for every poll; failing to get one ends the clear
        		// with false.
        		byte[] pollReservationID = getSDRReservationID();
        		if(pollReservationID == null){
        			return false;
        		}
        		// Action 0x00 polls; a reply whose first data byte is 1 is taken as completion.
        		IPMIMessage resultMsg = clearSDRCommand(pollReservationID, (byte)0x00);
        		if(resultMsg == null){
        			return false;
        		}
        		
        		if(resultMsg.completionCode == 0){
        			if(resultMsg.data[0] == 1){
        				return true;
        			}
        		}else{
        			// Any nonzero completion code while polling stops the loop and falls through
        			// to false.
        			break;
        		}
        		
        	 }
        	 // Reached after 20 polls without completion or after a failed poll.
        	 return false;
         }
         else
         {
            MessageCenter.getInstance().put( this, GlobalDefine.getCompletionCodeString(msg.completionCode) );
            return( false );
         }
      }
      else
      {
         MessageCenter.getInstance().put( this, "Can't execute delete SDR" );
         return( false );
      }
   }

   public boolean addSDR( byte[] RecordData )
   {
      // Reports failure through MessageCenter and returns false, where addSDRRecord throws
      // IPMIException for the same outcomes.
      IPMIMessage msg = addSDRCommand( RecordData );

      if ( msg != null )
      {
         if ( msg.completionCode == 0 )
            return( true );
         else
         {
            MessageCenter.getInstance().put( this, GlobalDefine.getCompletionCodeString(msg.completionCode) );
            return( false );
         }
      }
      else
      {
         MessageCenter.getInstance().put( this, "Can't execute delete SDR" );
         return( false );
      }
   }

   public void addSDRRecord( byte[] aRecord ) throws IPMIException
   {
      IPMIMessage msg = addSDRCommand( aRecord );
      if ( msg == null ) throw new IPMIException( "Can't execute delete SDR" );
      if ( msg.completionCode != 0 ) throw new  IPMIException( msg, GlobalDefine.getCompletionCodeString(msg.completionCode) );
   }

   public void deleteSDRRecord( byte[] aRecordID ) throws IPMIException
   {
      // The reservation is taken right before the delete so the request carries a current ID.
      byte[] ReservationID = getSDRReservationID();
      if ( ReservationID == null ) throw new IPMIException( "Failed to get Reservation ID" );
      IPMIMessage msg = deleteSDRCommand( ReservationID, aRecordID );

      if ( msg == null ) throw new IPMIException( "Can't execute delete SDR" );
      if ( msg.completionCode != 0 ) throw new  IPMIException( msg, GlobalDefine.getCompletionCodeString(msg.completionCode) );
   }
   public boolean deleteSDR( int RecordID )
   {
      byte[] RecordID_byte = new byte[2];
      byte[] ReservationID;
      IPMIMessage msg;

      // ByteUtility packs RecordID into the two bytes the delete request carries.
      ByteUtility.intTo2Bytes( RecordID_byte, 0, RecordID );

      ReservationID = getSDRReservationID();
      if ( ReservationID == null )
         return( false );

      msg = deleteSDRCommand( ReservationID, RecordID_byte );
      if ( msg != null )
      {
         if ( msg.completionCode == 0 )
            return( true );
         else
         {
            MessageCenter.getInstance().put( this, GlobalDefine.getCompletionCodeString(msg.completionCode) );
            return( false );
         }
      }
      else
      {
         MessageCenter.getInstance().put( this, "Can't execute delete SDR" );
         return( false );
      }
   }

   public ArrayList getSDRs(int recordCount)
   {
      // Walks up to recordCount entries and keeps only records with type byte 0x01; returns null
      // if a reservation fails, and the list built so far if a send fails.
      ArrayList sdrarrayDataList = new ArrayList();
      byte[] ReservationID;
      byte[] recordIDLast = new byte[2];
      byte[] recordID = new byte[2];
      int sdreading = 0;

      while ( sdreading < recordCount )
      {
         // A new reservation is fetched on every iteration, before each record is read.
         ReservationID = getSDRReservationID();
         if ( ReservationID == null )
            return( null );

         // recordID is copied out because recordIDLast is overwritten by the reply below, while
         // the second read at 356 still needs the current ID.
         recordID[0] = recordIDLast[0];
         recordID[1] = recordIDLast[1];

         MessageCenter.getInstance().put( this, L.t("sdr.Getting_SDR_entry")+" ("+(sdreading + 1)+")" );

         IPMIMessage msg = getSDRCommand( ReservationID, recordID, (byte)0x00, (byte)0x08 );
         if ( msg != null )
         {
            if ( msg.completionCode == 0 )
            {
               // A valid reply needs 2 next-ID bytes plus 8 header bytes; a shorter one is counted
               // and skipped, and since recordIDLast is unchanged the next iteration reads the
               // same ID again.
               if ( msg.data.length < 10 )
               {
                  MessageCenter.getInstance().put( this, "Get SDR error: invalid record header" );
                  ++sdreading;
                  continue;
               }
               System.arraycopy( msg.data, 0, recordIDLast, 0, 2 );
            }
            else
            {
               MessageCenter.getInstance().put( this, "ccode ="+ByteUtility.byteToHex( msg.completionCode ) );
               MessageCenter.getInstance().put( this, GlobalDefine.getCompletionCodeString(msg.completionCode) );
               ++sdreading;       /* count failed entries too, otherwise the
                                     loop may never end */
               continue;
            }
         }
         else
         {
            MessageCenter.getInstance().put( this, "Can't execute Get SDR" );
            break;
         }

         // Type is taken from data[5] because record bytes start at index 2; other types are
         // skipped but still counted, and this loop has no end-of-chain check.
         if ( msg.data[5] == 0x01 )
         {
            // Example: length byte 43 gives sdrsize 48, a 53-byte buffer, and a second read of 40
            // bytes at offset 8.
            int sdrsize     = ( msg.data[6] & 0xFF ) /* record length */
                            + 5;               /* SDREntry header */
            // The buffer is 5 bytes longer than sdrsize, so its trailing bytes stay zero.
            byte[] sdrRecord  = new byte[sdrsize + 5];
            int sdroffset   = 0;
            int sdrnbytes   = 8;

            System.arraycopy( msg.data, 2, sdrRecord, 0, 8 );/* data begin from Record
                                                                    ID index 2, so use 2 */
            sdroffset += sdrnbytes;

            // Math.max keeps the count from going negative; the largest value, 255 + 5 - 8 = 252,
            // still fits the byte cast.
            sdrnbytes = Math.max( 0, sdrsize - 8 );
            msg = getSDRCommand( ReservationID, recordID, (byte)sdroffset, (byte)sdrnbytes );
            // If the second read fails the record is still parsed, with zeros after its first 8
            // bytes.
            if ( msg != null && msg.completionCode == 0 )
               System.arraycopy( msg.data, 2, sdrRecord, 8, getSDRCopyLength( msg.data, sdrnbytes ) );
            else
               MessageCenter.getInstance().put(  "Get SDR error: "+
                                                ( (msg != null) ? GlobalDefine.completionCodeString.get( ByteUtility.byteToHex( msg.completionCode ) ) : "Command sending failed" )
                                              );

            sdrarrayDataList.add( SDRRecord.fromRaw( sdrRecord ) );
         }

         sdreading ++;
      }

      return( sdrarrayDataList );
   }

   public ArrayList getCurrentSDR( int recordCount ) throws IOException
   {
      return( getCurrentSDR(recordCount, 0 ) );
   }

   public ArrayList getCurrentSDR( int recordCount, int recordCount_try ) throws IOException
   {
      try
      {
         return( getSDRsEx( recordCount ) );
      }
      catch (IPMIException e)
      {
         // Delay doubles per attempt: 1 s, 2 s, 4 s up to 64 s for recordCount_try 0 to 6.
         long waittime = ( new Double( Math.pow( 2, recordCount_try ) ) ).longValue() * 1000;

         try {Thread.sleep( waittime );}
         catch (InterruptedException e1)
         {
            throw( new IOException( "SDR Timeout !!" ) );
         }

         // The check follows the sleep, so the seventh failed attempt still waits 64 s before
         // throwing; the sleeps add up to 127 s, and IOException from getSDRsEx is never caught
         // here, so it is not retried.
         if ( (recordCount_try+1) > 6 )
            throw( new IOException( "SDR Timeout !!" ) );

         // Recursion depth is bounded by the check above to seven calls.
         return( getCurrentSDR( recordCount, recordCount_try + 1 ) );
      }
   }

   public ArrayList<String> getSDRBuffer( int recordCount, boolean isOutputHex, boolean isOutputDecimal, byte[] SensorGetSDR ) throws IOException, IPMIException
   {
      // With outputInList true the list holds the values IPMISensorDisplay.getSDR returns, which
      // this cast treats as strings.
      return( (ArrayList<String>)getSDRbyLine( recordCount, isOutputHex, isOutputDecimal, SensorGetSDR, true) );
   }

   public ArrayList getSDRbyLine( int recordCount, boolean isOutputHex, boolean isOutputDecimal, byte[] SensorGetSDR ) throws IOException, IPMIException
   {
      // With outputInList false each record is printed and the list holds the SDRRecord objects.
      return( (ArrayList)getSDRbyLine( recordCount, isOutputHex, isOutputDecimal, SensorGetSDR, false) );
   }

   // Reads full and compact sensor records and marks each one whose value
   // can be read with the IPMI command Get Sensor Reading.
   public ArrayList getSDRsEx( int recordCount ) throws IOException, IPMIException
   {
      // Unlike getSDRs this walk stops at the end marker, parses types 0x01 and 0x02, and throws
      // instead of skipping bad entries.
      ArrayList sdrarrayDataList = new ArrayList();
      SDRRecord sdrRC;
      byte[] ReservationID = null, recordIDL;
      IPMIMessage msg;

      byte[] recordID;
      recordID = new byte [2];
      recordIDL = new byte[2];
      for( int sdreading = 0; sdreading < recordCount; sdreading++ ) {
         // A reservation is fetched on every iteration, so one taken after a 0xC5 retry is also
         // current.
         ReservationID = getSDRReservationID();
         if( ReservationID == null ) {
            throw( new IPMIException( "Cannot get ReservationID" ) );
         }
         recordID[0] = recordIDL[0];
         recordID[1] = recordIDL[1];

         MessageCenter.getInstance().put( this, L.t("sdr.Getting_SDR_entry")+" ("+(sdreading + 1)+")" );

         // A next record ID of 0xFF 0xFF ends the walk early with what has been collected.
         if( recordID[0] == (byte)0xFF && recordID[1] == (byte)0xFF )
            return( sdrarrayDataList );

         msg = getSDRCommand( ReservationID, recordID, (byte)0x00, (byte)0x08 );

         if( msg != null ) {
            if( msg.completionCode == 0 ) {
               // Needs 2 next-ID bytes and the 8-byte header; anything shorter throws.
               if( msg.data.length < 10 )
                  throw( new IPMIException( "Invalid SDR record header" ) );
               System.arraycopy( msg.data, 0, recordIDL, 0, 2 );

               // Reply index 5 and 6 are record bytes 3 and 4, because record bytes start at index
               // 2.
               byte sdrType     = msg.data[5];
               int sdrsize      = ( msg.data[6] & 0xFF ) /* record length */ + 5;
               byte[] sdrRecord  = new byte[sdrsize + 5];
               int sdroffset   = 0;
               int sdrnbytes   = 8;
               System.arraycopy( msg.data, 2, sdrRecord, 0, 8 );/* data begin from Record ID index 2, so use 2 */
               sdroffset += sdrnbytes;

               sdrnbytes = Math.max( 0, sdrsize - 8 );
               msg = getSDRCommand( ReservationID, recordID, (byte)sdroffset, (byte)sdrnbytes );
               // A failed body read is only reported; the record is still parsed with zeros after
               // byte 8.
               if( msg == null || msg.completionCode != 0 )
                  MessageCenter.getInstance().put( "Get SDR error: "+
                                                 ( (msg != null) ? GlobalDefine.completionCodeString.get( ByteUtility.byteToHex( msg.completionCode ) ) : " Command sending failed" )
                                                 );
               else
                  System.arraycopy( msg.data, 2, sdrRecord, sdroffset, getSDRCopyLength( msg.data, sdrnbytes ) );

               sdrRC = null;
               // Types 0x01 and 0x02 go through different factories; other types leave sdrRC null.
               switch( sdrType ) {
                  case 0x01: {
                        sdrRC = SDRRecord.fromRaw( sdrRecord );
                        break;
                     }
                  case 0x02: {
                        sdrRC = SDRRecord.fromRawSDRType2( sdrRecord );
                        break;
                     }
                  default: {
                        break;
                     }
               }
               // records of other SDR types are skipped
               if( sdrRC != null ) {
                  // Availability costs one extra Get Sensor Reading request per record.
                  sdrRC.setIsValueAvailable( isAvailable( sdrRC.getSensorNumber() ) );
                  // Status is set true only when the reading lies strictly between the limits; a
                  // reading equal to a limit leaves it unchanged.
                  if( sdrRC.isIsValueAvailable() &&
                        sdrRC.getReading() < sdrRC.getHiLimit() &&
                        sdrRC.getReading() > sdrRC.getLowLimit() ) {
                     sdrRC.setSensorStatus( true );
                  }
                  sdrarrayDataList.add( sdrRC );
               }
            }
            else if( msg.completionCode == (byte)0xC5 ) {
               try {
                  Thread.sleep( 2000 );
               }
               catch( InterruptedException e ) {}
               getSDRReservationID();
               --sdreading;
            }
            else {
               MessageCenter.getInstance().put( this, "ccode ="+ByteUtility.byteToHex( msg.completionCode ) );
               MessageCenter.getInstance().put( this, GlobalDefine.getCompletionCodeString(msg.completionCode) );
               // Any other code throws IPMIException, which getCurrentSDR catches to retry the
               // whole walk.
               throw( new IPMIException( GlobalDefine.getCompletionCodeString(msg.completionCode) ) );
            }
         }
         else
         {
            // A null reply throws IOException, which getCurrentSDR does not retry.
            throw( new IOException( "Can't execute Get SDR" ) );
         }
      }

      return( sdrarrayDataList );
   }

   public SDRRecordC0h_NMOEMSDR getNMSDR() throws IOException, IPMIException
   {
      byte[] ReservationID = null, recordIDL, recordID;
      IPMIMessage msg;

      recordID = new byte [2];
      recordIDL = new byte[2];
      // The repository info supplies the record count that bounds the walk.
      SDRInfo info = getSDRRepositoryInfoModal();

      if( info == null )
         throw( new IPMIException( "Get SDRRepository error" ) );

      // One reservation is reused for all reads and replaced only after a 0xC5 reply.
      ReservationID = getSDRReservationID();
      if( ReservationID == null ) {
         throw( new IPMIException( "Cannot get ReservationID" ) );
      }
      for( int sdreading = 0; sdreading < info.getRecordCount(); sdreading++ ) {
         recordID[0] = recordIDL[0];
         recordID[1] = recordIDL[1];

         MessageCenter.getInstance().put( this, L.t("sdr.Getting_SDR_entry")+" ("+(sdreading + 1)+")" );

         // Each record is read in one request of up to 0xFF bytes instead of the two-step read
         // used elsewhere.
         msg = getSDRCommand( ReservationID, recordID, (byte)0x00, (byte)0xFF );

         if( msg != null ) {
            if( msg.completionCode == 0 ) {
               if( msg.data.length < 10 )
                  throw( new IPMIException( "Invalid SDR record header" ) );
               System.arraycopy( msg.data, 0, recordIDL, 0, 2 );

               byte sdrType     = msg.data[5];
               byte oemIANA1 = msg.data[7];
               byte oemIANA2 = msg.data[8];
               byte oemIANA3 = msg.data[9];

               // Matches type 0xC0 with the three bytes named oemIANA1 to oemIANA3 equal to 0x57,
               // 0x01, 0x00.
               if( sdrType == (byte)0xC0 && oemIANA1 == 0x57 && oemIANA2 == 0x01 && oemIANA3 == 0x00 ) {
                  SDRRecordC0h_NMOEMSDR NMSDR = new SDRRecordC0h_NMOEMSDR();
                  // fromRaw receives the whole reply, including the two next-ID bytes.
                  NMSDR.fromRaw( msg.data );
                  return( NMSDR );
               }
            }
            else if( msg.completionCode == (byte)0xC5 ) {
               try {
                  Thread.sleep( 2000 );
               }
               catch( InterruptedException e ) {}
               ReservationID = getSDRReservationID();
               --sdreading;
            }
            else {
               throw( new IPMIException( GlobalDefine.getCompletionCodeString(msg.completionCode) ) );
            }
         }
         else {
            MessageCenter.getInstance().put( this, "Can't execute Get SDR" );
            throw( new IOException( "Can't execute Get SDR" ) );
         }
      }

      // Null means the walk found no matching record within the reported count.
      return( null );
   }
   
   public TagLocSDR getTagLocSDR() throws IPMIException
   {   
      byte[] ReservationID = null, recordIDL, recordID;
      IPMIMessage msg;

      recordID = new byte [2];
      recordIDL = new byte[2];
      SDRInfo info = getSDRRepositoryInfoModal();

      if( info == null )
         throw( new IPMIException( "Get SDRRepository error" ) );

      // A single reservation is used for the whole walk; unlike getNMSDR there is no 0xC5 retry.
      ReservationID = getSDRReservationID();
      if( ReservationID == null ) {         
         throw( new IPMIException( "Cannot get ReservationID" ) );
      }
      for( int sdreading = 0; sdreading < info.getRecordCount(); sdreading++ ) {
         recordID[0] = recordIDL[0];
         recordID[1] = recordIDL[1];

         MessageCenter.getInstance().put( this, L.t("sdr.Getting_SDR_entry")+" ("+(sdreading + 1)+")" );

         msg = getSDRCommand( ReservationID, recordID, (byte)0x00, (byte)0xFF );
         if (msg == null)
            throw( new IPMIException( "Can't execute Get SDR" ) );         
         
         // Any nonzero completion code aborts the walk with IPMIException.
         if (msg.completionCode != 0) {
            throw( new IPMIException( GlobalDefine.getCompletionCodeString(msg.completionCode) ) );
         }
     
         System.arraycopy( msg.data, 0, recordIDL, 0, 2 );
         
         // TagLocSDR decides from the raw reply, next-ID bytes included, whether the record
         // matches.
         if (TagLocSDR.isTagLocSDR(msg.data)) {
            TagLocSDR sdr = new TagLocSDR();
            sdr.fromSDRRaw(msg.data);
            return(sdr);
         }
      }

      // Null means no matching record within the reported count.
      return( null );
   }

   public byte getSensorReading( byte sdrSensorNUMBER, byte rc )
   {
      // The fallback is 0x80 when rc is 1 and 0xFF otherwise, returned on every failure path.
      byte value = (rc==1) ? (byte)0x80 : (byte)0xFF;
      IPMIMessage msg = getSensorReadingCommand( sdrSensorNUMBER );
      if( msg != null ) {
         if( msg.completionCode == 0 )
            return( msg.data[0] );
         else {
            MessageCenter.getInstance().put( this, GlobalDefine.getCompletionCodeString(msg.completionCode) );
            return( value );
         }
      }
      else {
         MessageCenter.getInstance().put( this, "Can't execute Get Sensor Reading" );
         return( value );
      }
   }

   public byte getSensorReading( byte sdrSensorNUMBER )
   {
      return( getSensorReading( sdrSensorNUMBER, (byte)0 ) );
   }

   public byte getDiscreteOffset( byte sdrSensorNUMBER )
   {
      IPMIMessage msg = getSensorReadingCommand( sdrSensorNUMBER );
      if( msg != null ) {
         if( msg.completionCode == 0 )
            return( msg.data[2] );
         else {
            MessageCenter.getInstance().put( this, GlobalDefine.getCompletionCodeString(msg.completionCode) );
            return( (byte)0xFF );
         }
      }
      else {
         MessageCenter.getInstance().put( this, "Can't execute Get Sensor Reading" );
         return( (byte)0xFF );
      }
   }

   public byte getSensorThresholdMask( byte sdrSensorNUMBER )
   {
      IPMIMessage msg = getSensorThresholdCommand( sdrSensorNUMBER );
      if( msg != null ) {
         if( msg.completionCode == 0 ) {
            // Returns the first byte of the threshold reply; 0xFF marks failure.
            return( msg.data[0] );
         }
         else {
            MessageCenter.getInstance().put( this, GlobalDefine.getCompletionCodeString(msg.completionCode) );
            return( (byte)0xFF );
         }
      }
      else {
         MessageCenter.getInstance().put( this, "Can't execute Get Sensor Threshold" );
         return( (byte)0xFF );
      }
   }

   private boolean isAvailable( byte sensorNumber )
   {
      IPMIMessage msg = getSensorReadingCommand( sensorNumber );

      // True only for a reply with completion code 0; the reply data itself is not examined.
      return( msg != null && msg.completionCode == 0 );
   }

   private static int getSDRCopyLength( byte[] aData, int aLength )
   {
      // Clamps the copy to what the reply holds past its 2 next-ID bytes; with a 30-byte reply and
      // 40 requested it copies 28, and with fewer than 2 bytes it copies 0.
      return( Math.max( 0, Math.min( aLength, aData.length - 2 ) ) );
   }

   public byte[] getFullSensorValue( byte sensorNumber )
   {
      byte[] b = null;
      IPMIMessage msg = getSensorReadingCommand( sensorNumber );
      if( msg != null ) {
         if( msg.completionCode == 0 ) {
            // The full reply data is copied into a new array, returned; failures give null.
            b = new byte[msg.data.length];
            System.arraycopy( msg.data, 0, b, 0, b.length );
            return( b );
         }
         else {
            MessageCenter.getInstance().put( this, GlobalDefine.getCompletionCodeString(msg.completionCode) );
            return( null );
         }
      }
      else {
         MessageCenter.getInstance().put( this, "Can't execute Get Sensor Value" );
         return( null );
      }
   }

   private ArrayList getSDRbyLine( int recordCount, boolean isOutputHex, boolean isOutputDecimal, byte[] SensorGetSDR, boolean outputInList ) throws IOException, IPMIException
   {
      ArrayList sdrarrayDataList = new ArrayList();
      // This initial array is replaced by the reservation fetched in the loop.
      byte[] ReservationID = new byte [2];
      byte[] recordIDLast  = new byte [2];

      for (int sdreading = 0; sdreading < recordCount; sdreading++)
      {
         ReservationID = getSDRReservationID();
         if (ReservationID == null) {
            throw new IPMIException("Cannot get ReservationID.");
         }
         // A new array per iteration keeps the ID used by the second read apart from recordIDLast,
         // which the reply overwrites.
         byte [] recordID = new byte[2];
         recordID[0] = recordIDLast[0];
         recordID[1] = recordIDLast[1];

         MessageCenter.getInstance().put(this, L.t("sdr.Getting_SDR_entry") + " ("+(sdreading+1)+")");
         // The end marker leaves the loop, and the list built so far is returned.
         if ((recordID[0] == (byte)0xFF) && (recordID[1]== (byte)0xFF))
            break;

         IPMIMessage msg = getSDRCommand(ReservationID,recordID,(byte)0x00,(byte)0x08);

         if (msg != null)
         {
            if (msg.completionCode == 0)
            {
               if (msg.data.length < 10)
                  throw new IPMIException("Invalid SDR record header.");
               System.arraycopy(msg.data,0,recordIDLast,0,2);
               byte sdrType = msg.data[5];
               int sdrsize = (msg.data[6] & 0xFF) /* record length */ + 5;
               byte[] sdrRecord  = new byte[sdrsize + 5];
               int sdroffset = 0;
               int sdrnbytes = 8;
               System.arraycopy(msg.data, 2, sdrRecord, 0, 8); /* data begin from Record ID index 2, so use 2 */
               sdroffset += sdrnbytes;

               sdrnbytes = Math.max(0, sdrsize - 8);
               msg = getSDRCommand(ReservationID, recordID, (byte)sdroffset, (byte)sdrnbytes);
               if (msg == null || msg.completionCode != 0)
                  MessageCenter.getInstance().put("Get SDR error: " +
                                                  ((msg != null) ? GlobalDefine.completionCodeString.get(ByteUtility.byteToHex(msg.completionCode)) : " Command sending failed")
                                                  );
               else
                  System.arraycopy(msg.data, 2, sdrRecord, sdroffset, getSDRCopyLength(msg.data, sdrnbytes));

               SDRRecord sdrRC = null;
               switch (sdrType)
               {
                  case 0x01: {
                        sdrRC = SDRRecord.fromRaw( sdrRecord );
                        break;
                     }
                  case 0x02: {
                        sdrRC = SDRRecord.fromRawSDRType2( sdrRecord );
                        break;
                     }
                  default: {
                        break;
                     }
               }

               // records of other SDR types are skipped
               if (sdrRC != null) {
                  sdrRC.setIsValueAvailable( isAvailable( sdrRC.getSensorNumber() ) );
                  if( sdrRC.isIsValueAvailable() &&
                        sdrRC.getReading() < sdrRC.getHiLimit() &&
                        sdrRC.getReading() > sdrRC.getLowLimit() ) {
                     sdrRC.setSensorStatus( true );
                  }

                  // A new display object is created for each record, bound to the same
                  // ipmiInterface.
                  IPMISensorDisplay sensorDisplay = new IPMISensorDisplay( ipmiInterface );
                  try {
                     if( !outputInList )
                        sensorDisplay.print( sdrRC, isOutputHex, isOutputDecimal, SensorGetSDR );
                     else
                        sdrarrayDataList.add( sensorDisplay.getSDR( sdrRC, isOutputHex, isOutputDecimal, SensorGetSDR ) );
                  }
                  catch (IPMIException ipmie) {}

                  // In list mode the display output was already added, so the record object is
                  // added only when printing.
                  if( !outputInList )
                     sdrarrayDataList.add( sdrRC );
               }
            }
            else if( msg.completionCode == (byte)0xC5 ) {
               try {
                  Thread.sleep( 2000 );
               }
               catch( InterruptedException e ) {}
               // After the 2 s wait a new reservation is fetched and the counter stepped back, so
               // the loop increment retries the same record.
               ReservationID = getSDRReservationID();
               --sdreading;
            }
            else {
               MessageCenter.getInstance().put(this, "ccode = " + ByteUtility.byteToHex(msg.completionCode));
               MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
               // Other codes are reported and then thrown as IPMIException.
               throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
            }
         }
         else
         {
            throw new IOException("Cannot execute Get SDR.");
         }
      }
      return( sdrarrayDataList );
   }
}
