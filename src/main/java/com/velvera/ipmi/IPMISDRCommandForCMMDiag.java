/*
 * Sends IPMI storage and sensor requests through an IPMIInterface and walks the SDR repository to
 * build sensor record lists for the CMMDiag display and scenario classes. Each *Command method
 * builds one request and returns the raw IPMIMessage, or null when none came back. The wrappers
 * check that reply. Some post text to MessageCenter and return a neutral value, while others throw
 * IPMIException. The repository scans chain Get SDR calls: each reply's next record ID is copied
 * into the record ID of the following request, and getSDRReservationID supplies the reservation
 * those reads need. getSDRbyLine also displays each sensor and runs CMMDiagScenario after the
 * scan, while getCurrentSDR retries getSDRsEx with growing delays.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.lang.L;
import com.velvera.ipmi.loc.TagLocSDR;
import com.velvera.ipmi.microblade.cmmdiag.CMMDiagScenario;
import com.velvera.ipmi.microblade.cmmdiag.Discrete;
import com.velvera.ipmi.text.IPMISensorDisplayForCMMDiag;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Every request in this class goes out through the ipmiInterface held by IPMICommand, and the
 * wrappers check that send's result for null before reading it.
 */
public class IPMISDRCommandForCMMDiag extends IPMICommand {
    public IPMISDRCommandForCMMDiag(IPMIInterface ipmiInterface) {
        super(ipmiInterface);
    }

    public IPMIMessage getSDRRepositoryInfoCommand()       {
        IPMIMessage request = new IPMIMessage();
        request.setCommandAndData((byte) 0x28, (byte) 0x20, new byte[0]);
        return ipmiInterface.send(request);
    }

    /**
     * Builds a 4-byte Delete SDR body: the 2-byte reservation ID, then the 2-byte record ID. Both
     * arrays must hold at least two bytes, or System.arraycopy throws.
     */
    public IPMIMessage deleteSDRCommand(byte[] bReservationID, byte[] bRecordID)
    {
        IPMIMessage request = new IPMIMessage();
        byte[] data = new byte[4];
        System.arraycopy(bReservationID, 0, data, 0, 2);
        System.arraycopy(bRecordID, 0, data, 2, 2);
        request.setCommandAndData((byte) 0x28, (byte) 0x26, data);
        return ipmiInterface.send(request);
    }

    /**
     * The Clear SDR Repository body is the reservation ID, the ASCII bytes C, L and R, then the
     * operation byte. clearSDR passes 0xAA to start the erase and 0x00 to ask for its status, as
     * the IPMI specification defines.
     */
    public IPMIMessage clearSDRCommand(byte[] bReservationID, byte bOperation)    {
        IPMIMessage request = new IPMIMessage();
        byte[] data = new byte[6];
        System.arraycopy(bReservationID, 0, data, 0, 2);
        data[2] = (byte) 'C';
        data[3] = (byte) 'L';
        data[4] = (byte) 'R';
        data[5] = bOperation;

        request.setCommandAndData((byte) 0x28, (byte) 0x27, data);
        return ipmiInterface.send(request);
    }

    /**
     * The caller's bytes are passed as the whole request body, so sdr must already be a complete
     * record in repository format.
     */
    public IPMIMessage addSDRCommand(byte[] sdr)    {
        IPMIMessage request = new IPMIMessage();
        request.setCommandAndData((byte) 0x28, (byte) 0x24, sdr);
        return ipmiInterface.send(request);
    }

    /**
     * The reply data of this Reserve SDR Repository request carries the reservation ID that the
     * read, delete and clear requests here need.
     */
    public IPMIMessage ReserveSDR()    {
        IPMIMessage request = new IPMIMessage();
        request.setCommandAndData((byte) 0x28, (byte) 0x22, new byte[0]);
        return ipmiInterface.send(request);
    }

    /**
     * The Get SDR body is the reservation ID, the record ID, an offset into the record and a byte
     * count. A count of 0xFF, as used by getNMSDR and getTagLocSDR, asks for the whole record. The
     * reply starts with the 2-byte next record ID, followed by the requested record bytes.
     */
    public IPMIMessage getSDRCommand(byte[] bReservationID, byte[] bRecordID, byte bOffset, byte bByteToRead)    {
        IPMIMessage request = new IPMIMessage();
        byte[] data = new byte[6];
        System.arraycopy(bReservationID, 0, data, 0, 2);
        System.arraycopy(bRecordID, 0, data, 2, 2);
        data[4] = bOffset;
        data[5] = bByteToRead;
        request.setCommandAndData((byte) 0x28, (byte) 0x23, data);
        return ipmiInterface.send(request);
    }

    /**
     * getSensorReading, getDiscreteOffset, getFullSensorValue and isAvailable all read different
     * parts of the reply to this same Get Sensor Reading request.
     */
    public IPMIMessage getSensorReadingCommand(byte bSensorNumber)    {
        IPMIMessage request = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = bSensorNumber;
        request.setCommandAndData((byte) 0x10, (byte) 0x2d, data);
        return ipmiInterface.send(request);
    }
    /**
     * Get Sensor Thresholds for one sensor; getSensorThresholdMask returns the first byte of its
     * reply.
     */
    public IPMIMessage getSensorThresholdCommand(byte bSensorNumber)    {
        IPMIMessage request = new IPMIMessage();
        request.setCommandAndData((byte) 0x10, (byte) 0x27, new byte[] {bSensorNumber});
        return ipmiInterface.send(request);
    }

    /**
     * The body is the fixed byte 0x88 followed by the fan ID; getDutyCycle is the only reader of
     * its reply.
     */
    public IPMIMessage getDutyCycleCommand(byte bFanID)  {
        IPMIMessage request = new IPMIMessage();
        request.setCommandAndData((byte) 0xc0, (byte) 0x70, new byte[] {(byte) 0x88, bFanID});
        return ipmiInterface.send(request);
    }

    /**
     * Takes no argument and sends a fixed single-byte body; getPWMDutyCycle splits the reply into
     * 3-byte groups.
     */
    public IPMIMessage getPWMDutyCycleCommand()  {
        IPMIMessage request = new IPMIMessage();
        request.setCommandAndData((byte) 0xc0, (byte) 0x45, new byte[] {(byte) 0x03});
        return ipmiInterface.send(request);
    }

    /**
     * Returns the first two reply data bytes in a new array. A missing reply throws with a plain
     * message, and a non-zero completion code throws with the reply attached. bFanID is unboxed at
     * the call, so a null argument throws NullPointerException.
     */
    public byte[] getDutyCycle(Byte bFanID) throws IPMIException {
        IPMIMessage response = getDutyCycleCommand(bFanID);
        byte[] bOutputReturn = new byte[2];
        if (response == null) {
            String errorString = "Can't execute get Duty Cycle command";
            throw new IPMIException(errorString);
        } else if (response.completionCode == 0) {
            bOutputReturn[0] = response.data[0];
            bOutputReturn[1] = response.data[1];
            return bOutputReturn;
        } else {
            String errorString = GlobalDefine.getCompletionCodeString(response.completionCode);
            throw new IPMIException(response, errorString);
        }
    }

    /**
     * Reads the reply as consecutive 3-byte groups and keeps the third byte of each; leftover
     * bytes that do not fill a group are dropped. For example, 9 data bytes give 3 values from
     * indexes 2, 5 and 8, and 7 bytes give 2 values from indexes 2 and 5.
     */
    public byte[] getPWMDutyCycle() throws IPMIException {
        IPMIMessage response = getPWMDutyCycleCommand();
        if (response == null) {
            String errorString = "Can't execute get PWM Duty Cycle command";
            throw new IPMIException(errorString);
        } else if (response.completionCode == 0) {
            byte[] bOutputReturn = new byte[response.data.length/3];
            int i = 0;
            while(i < bOutputReturn.length) {
                bOutputReturn[i] = response.data[3*i + 2];
                i++;
            }
            return bOutputReturn;
        } else {
            String errorString = GlobalDefine.getCompletionCodeString(response.completionCode);
            throw new IPMIException(response, errorString);
        }
    }

    /**
     * Returns the parsed repository info, or null after posting a message to MessageCenter.
     * Completion code 0x81 gets its own text and any other failure gets the generic completion
     * code string. getNMSDR and getTagLocSDR bound their scans with the record count from this
     * result.
     */
    public SDRInfo getSDRRepositoryInfoModal()    {
        IPMIMessage response = getSDRRepositoryInfoCommand();
        if (response == null)    {
            MessageCenter.getInstance().put(this, "Can't execute get SDR repository info");
            return null;
        }
        else    {
            if (response.completionCode == 0)    {
                return SDRInfo.fromRaw(response.data);
            }
            else
                if (response.completionCode == (byte) 0x81)    {
                    MessageCenter.getInstance().put(this, "cannot execute command, SEL erase in progress");
                }
                else    {
                    MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
                }
            return null;
        }
    }

    /**
     * Returns the reply data array itself as the reservation ID, or null after posting a message;
     * this method never throws. Callers copy only its first two bytes into later requests.
     */
    public byte[] getSDRReservationID()    {
        IPMIMessage response = ReserveSDR();
        if (response == null)    {
            MessageCenter.getInstance().put(this, "Can't execute Get Reserve SDR ID");
            return null;
        }
        else    {
            if (response.completionCode == 0)    {
                return response.data;
            }
            else    {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
                return null;
            }
        }
    }

    /**
     * Starts an erase under a fresh reservation, then polls once a second up to 20 times, taking a
     * new reservation for each poll. A failed reservation, a missing or failed poll reply, or 20
     * polls without success all give false, so the wait is bounded at about 20 seconds.
     */
    public boolean clearSDR()    {
        byte[] bResID = getSDRReservationID();
        if (bResID == null)
            return false;
        IPMIMessage response = clearSDRCommand(bResID, (byte) 0xAA);
        if (response == null)    {
            MessageCenter.getInstance().put(this, "Can't execute delete SDR");
            return false;
        }
        else    {
            if (response.completionCode == 0)    {
                // poll the erase status until it reports completion
                for (int i = 0; i < 20; i++) {
                    try {
                        // An interrupt only shortens this pause; the exception is swallowed and
                        // polling goes on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    byte[] bPollResID = getSDRReservationID();
                    // A failed reservation is folded into a null response, so the single check
                    // below ends the poll for both cases.
                    response = (bPollResID == null) ? null : clearSDRCommand(bPollResID, (byte) 0x0);
                    if (response == null || response.completionCode != (byte) 0)
                        break;
                    // Only a status byte of exactly 1 returns true; any other value leads to
                    // another wait and poll.
                    if (response.data[0] == (byte) 1)
                        return true;
                }
                return false;
            }
            else    {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
                return false;
            }
        }
    }

    /**
     * Boolean form of Add SDR: true on completion code 0, otherwise false with a message posted.
     * addSDRRecord is the throwing form of the same request.
     */
    public boolean addSDR(byte[] sdr)    {
        IPMIMessage response = addSDRCommand(sdr);
        if (response == null)    {
            MessageCenter.getInstance().put(this, "Can't execute delete SDR");
            return false;
        }
        else    {
            if (response.completionCode == 0)    {
                return true;
            }
            else    {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
                return false;
            }
        }
    }
    
    /**
     * Returns normally only on completion code 0. A missing reply or any other code becomes an
     * IPMIException, and for a non-zero code that exception carries the reply.
     */
    public void addSDRRecord(byte[] sdr) throws IPMIException {
        IPMIMessage response = addSDRCommand(sdr);
        if (response == null) {
            throw new IPMIException("Can't execute delete SDR");
        } else if (response.completionCode == 0) {
            return;
        } else {
            throw new IPMIException(response, GlobalDefine.getCompletionCodeString(response.completionCode));
        }
    }
    
    /**
     * Takes a new reservation before the delete because Delete SDR needs one. recordID must hold
     * the 2-byte ID in the byte order the request sends.
     */
    public void deleteSDRRecord(byte[] recordID) throws IPMIException {
        byte[] bResID = getSDRReservationID();
        if (bResID == null) {
            throw new IPMIException("Failed to get Reservation ID");
        } else {
            IPMIMessage response = deleteSDRCommand(bResID, recordID);
            if (response == null) {
                throw new IPMIException("Can't execute delete SDR");
            } else if (response.completionCode == 0) {
                return;
            } else {
                throw new IPMIException(response, GlobalDefine.getCompletionCodeString(response.completionCode));
            }
        }
    }

    /**
     * Packs nRecordID into two bytes with ByteUtility.intTo2Bytes, reserves, then deletes.
     * Failures return false instead of throwing, and a message is posted for a missing reply or a
     * non-zero code.
     */
    public boolean deleteSDR(int nRecordID)
    {
        byte[] bRecordID = new byte[2];
        ByteUtility.intTo2Bytes(bRecordID, 0, nRecordID);
        byte[] bResID = getSDRReservationID();
        if (bResID == null)
            return  false;
        IPMIMessage response = deleteSDRCommand(bResID, bRecordID);
        if (response == null)    {
            MessageCenter.getInstance().put(this, "Can't execute delete SDR");
            return false;
        }
        else    {
            if (response.completionCode == 0)    {
                return true;
            }
            else    {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
                return false;
            }
        }
    }
    
    /**
     * Walks the repository from record ID 0, reading the first 8 bytes of each record and, for
     * type 1 records only, the rest of it. Other types are skipped but still advance the cursor.
     * It makes exactly maxCount passes with no stop at an end-of-list ID and returns null if any
     * reservation fails. It stops early only when a Get SDR gets no reply. A non-zero completion
     * code posts messages and leaves the cursor unchanged, so the next pass asks for the same
     * record again.
     */
    public ArrayList getSDRs(int maxCount)    {
        ArrayList sdrList = new ArrayList();
        byte[] bResID = new byte[2];
        byte[] bCurrentRecordID = new byte[2];
        for (int i = 0; i < maxCount; i++)
        {
            byte[] bID = getSDRReservationID();
            if (bID == null)
                return null;
            // bResID goes in the record ID slot of the request. It takes the next record ID saved
            // from the previous reply, which is 0 on the first pass.
            bResID[0] = bCurrentRecordID[0];
            bResID[1] = bCurrentRecordID[1];
            MessageCenter.getInstance().put(this, L.t("sdr.Getting_SDR_entry") + " (" + (i+1) + ")");
            IPMIMessage response = getSDRCommand(bID, bResID, (byte) 0, (byte) 8);
            if (response == null)    {
                MessageCenter.getInstance().put(this, "Can't execute Get SDR");
                break;
            }
            else    {
                if (response.completionCode == 0)    {
                    // The first two reply bytes are the next record ID, kept as the cursor for the
                    // following pass.
                    System.arraycopy(response.data, 0, bCurrentRecordID, 0, 2);
                    // data[5] is the record type byte, because the 2-byte next ID comes before the
                    // record's own 2-byte ID and version byte.
                    if (response.data[5] == 1)
                    {
                        // data[6] is the record length counted after the 5-byte header, so adding
                        // 5 gives the full record size. For a length byte of 43 that is 48,
                        // sdrInfo gets 53 bytes, and the second read asks for 40 bytes at offset
                        // 8, filling indexes 8 to 47.
                        byte nLenRemain = (byte) (response.data[6] + 5);
                        byte[] sdrInfo = new byte[5 + nLenRemain];
                        // Skips the 2-byte next record ID so sdrInfo starts at the record's own
                        // ID; the first read returned 8 record bytes.
                        System.arraycopy(response.data, 2, sdrInfo, 0, 8);
                        nLenRemain -= 8;
                        response = getSDRCommand(bID, bResID, (byte) 8, nLenRemain);
                        if (response != null && response.completionCode == 0)
                        {
                            System.arraycopy(response.data, 2, sdrInfo, 8, nLenRemain);
                        }
                        else
                        {
                            // This put has no source argument, unlike the others. The record below
                            // is still parsed, with everything past the first 8 bytes left as
                            // zero.
                            MessageCenter.getInstance().put(
                                    "Get SDR error: " + 
                                        (response != null ? GlobalDefine.completionCodeString.get(ByteUtility.byteToHex(response.completionCode)) : " Command sending failed")
                                );
                        }
                        SDRRecord sdr = SDRRecord.fromRaw(sdrInfo);
                        
                        sdrList.add(sdr);
                    }
                }
                else    {
                    // Both the raw code in hex and its text are posted before the loop moves on to
                    // the next pass.
                    MessageCenter.getInstance().put(this, "ccode =" + ByteUtility.byteToHex(response.completionCode));
                    MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
                }
            }
        }
        return sdrList;
    }
    
    /**
     * Entry point that starts the retry counter at 0.
     */
    public ArrayList getCurrentSDR(int maxCount) throws IOException {
        return getCurrentSDR(maxCount, 0);
    }
    
    /**
     * Retries getSDRsEx only on IPMIException, waiting 1000 * 2^retryCount ms before each retry:
     * 1, 2, 4 and so on up to 64 seconds. Starting from 0, the seventh failure raises retryCount
     * to 7 and throws IOException after 127 seconds of waiting in total. An IOException from
     * getSDRsEx itself passes straight out with no retry.
     */
    public ArrayList getCurrentSDR(int maxCount, int retryCount) throws IOException {
        try {
            return getSDRsEx(maxCount);
        } catch (IPMIException ex) {
            double timeOut = 1000.d * Math.pow(2.d, retryCount);
            try {
                Thread.sleep(new Double(timeOut).longValue());
            } catch (InterruptedException ex1) {
                throw new IOException("SDR Timeout !!");
            }
            retryCount++;
            if (retryCount > 6) {
                throw new IOException("SDR Timeout !!");
            }
            // The check above bounds the recursion depth, so at most seven attempts run.
            return getCurrentSDR(maxCount, retryCount);
        }
    }
    /**
     * Scans up to maxCount records like getSDRsEx, but also shows each parsed sensor through
     * IPMISensorDisplayForCMMDiag. When the scan ends, it runs CMMDiagScenario with the system
     * status reading and the list passed to every print call. TagDefined, DisplayThresh and
     * slaveAddr go unchanged to print, and config goes only to the scenario. Unlike getSDRs, a
     * failed reservation or any non-zero code other than 0xC5 throws, and a missing Get SDR reply
     * throws IOException.
     */
    public ArrayList getSDRbyLine(int maxCount, boolean TagDefined, boolean DisplayThresh, byte[] slaveAddr, IPMIInterfaceConfig config) throws IOException, IPMIException
    {
        ArrayList sdrList = new ArrayList();
        // Passed to every print call and then to the scenario; this method never reads it itself.
        ArrayList ccodeCheckList = new ArrayList();
        // Holds the last discrete result flagged as system status and stays null when none is
        // found.
        Discrete systemStatusDiscrete = null;
        byte[] bResID = new byte[2];
        byte[] bCurrentRecordID = new byte[2];
        for (int i = 0; i < maxCount; i++)
        {
            byte[] bID = getSDRReservationID();
            if (bID == null)
                throw new IPMIException("Cannot get ReservationID.");
            bResID[0] = bCurrentRecordID[0];
            bResID[1] = bCurrentRecordID[1];
            MessageCenter.getInstance().put(this, L.t("sdr.Getting_SDR_entry") + " (" + (i+1) + ")");
            // A next record ID of FFFFh marks the last record, so the scan ends here and the
            // diagnostic scenario below runs, as it does when maxCount entries have been read.
            if (bResID[0] == (byte)0xFF && bResID[1] == (byte)0xFF)
                break;
            IPMIMessage response = getSDRCommand(bID, bResID, (byte) 0, (byte) 8);
            if (response == null)
            {
                throw new IOException("Cannot execute Get SDR.");
            }
            else    {
                if (response.completionCode == 0)    {
                    System.arraycopy(response.data, 0, bCurrentRecordID, 0, 2);
                    // The record type is taken here, before response is replaced by the second
                    // read below.
                    byte nSDRType = response.data[5];
                        // Unlike getSDRs, the rest of every record is fetched whatever its type;
                        // the type only chooses the parser afterwards.
                        byte nLenRemain = (byte) (response.data[6] + 5);
                        byte[] sdrInfo = new byte[5 + nLenRemain];
                        System.arraycopy(response.data, 2, sdrInfo, 0, 8);
                        nLenRemain -= 8;
                        response = getSDRCommand(bID, bResID, (byte) 8, nLenRemain);
                        if (response != null && response.completionCode == 0)
                        {
                            System.arraycopy(response.data, 2, sdrInfo, 8, nLenRemain);
                        }
                        else
                        {
                            MessageCenter.getInstance().put(
                                    "Get SDR error: " + 
                                        (response != null ? GlobalDefine.completionCodeString.get(ByteUtility.byteToHex(response.completionCode)) : " Command sending failed")
                                );
                        }
                        SDRRecord sdr;
                        Discrete discrete;
                        // Type 1 and type 2 records are parsed by separate SDRRecord factories.
                        // Any other type yields null and is left out of both the list and the
                        // display.
                        switch (nSDRType) {
                            case 01:
                                sdr = SDRRecord.fromRaw(sdrInfo);
                                break;
                            case 02:
                                sdr = SDRRecord.fromRawSDRType2(sdrInfo);
                                break;
                            default:
                                sdr = null;                                
                        }
                        
                        if (sdr != null)    {
                            
                            // isAvailable sends its own Get Sensor Reading, so each parsed record
                            // costs one more request. A sensor counts as available only when that
                            // request gets completion code 0.
                            sdr.setIsValueAvailable(isAvailable(sdr.getSensorNumber()));
                         
                            if (sdr.isIsValueAvailable()) {
                                // The status is set true only when the reading lies strictly
                                // between the low and high limits. A reading equal to either
                                // limit, or an unavailable value, leaves whatever status the
                                // record already had, since nothing here sets it false.
                                if((sdr.getReading() < sdr.getHiLimit()) && (sdr.getReading() > sdr.getLowLimit())){
                                    sdr.setSensorStatus(true);
                                    
                                }
                            }
                            // A new display object is made for each record, and all of them share
                            // this command's interface.
                            IPMISensorDisplayForCMMDiag disp = new IPMISensorDisplayForCMMDiag(this.ipmiInterface);
                            
                            // An IPMIException from print is swallowed, so one failing sensor
                            // display does not stop the scan and the record is still added.
                            try {
                                discrete = disp.print(sdr, TagDefined, DisplayThresh, slaveAddr, ccodeCheckList);
                                // Each later match replaces the earlier one, so the last system
                                // status record in repository order wins.
                                if(discrete != null && discrete.isSystemStatus() ==true) // just catch the reading
                                    systemStatusDiscrete = discrete;
                            }catch(IPMIException e){
                                
                            }
                          
                            sdrList.add(sdr);
                        }
                }
                else    {
                    // 0xC5 is the IPMI code for a cancelled or invalid reservation. The loop waits
                    // 2 seconds, reserves again and undoes the counter step, so the same record is
                    // retried without using up maxCount. Nothing limits how often this repeats.
                    if (response.completionCode == (byte) 0xC5)
                    {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e)
                        {
                             
                        }
                        
                        // The returned ID is not kept; the next pass reserves again at the top of
                        // the loop.
                        getSDRReservationID();
                        i--;
                        continue;
                    }
                    
                    MessageCenter.getInstance().put(this, "ccode = " + ByteUtility.byteToHex(response.completionCode));
                    MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
                    throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
                }
            }
            
        }
        
        CMMDiagScenario obj = new CMMDiagScenario();
        // -1 is what the scenario receives when no system status record was seen.
        byte sysreading=-1;
        if (systemStatusDiscrete != null) {
            sysreading = systemStatusDiscrete.getReading();
        }
        // The scenario runs only when the scan ends normally, after maxCount passes or at the
        // FFFFh record ID; any exception above skips it.
        obj.run(new IPMICMMDiagCommand(ipmiInterface),sysreading,ccodeCheckList,config);
        
            
        return sdrList;
    }
    
    /**
     * Same read sequence as getSDRbyLine without the display or the scenario. It parses types 1
     * and 2 and marks available sensors whose readings are in range. Failures throw, which lets
     * getCurrentSDR retry. A 0xC5 reply is retried in place after a 2 second wait.
     */
    public ArrayList getSDRsEx(int maxCount) throws IOException, IPMIException
    {
        ArrayList sdrList = new ArrayList();
        byte[] bResID = new byte[2];
        byte[] bCurrentRecordID = new byte[2];
        for (int i = 0; i < maxCount; i++)
        {
            byte[] bID = getSDRReservationID();
            if (bID == null)
                throw new IPMIException("Cannot get ReservationID");
            bResID[0] = bCurrentRecordID[0];
            bResID[1] = bCurrentRecordID[1];
            MessageCenter.getInstance().put(this, L.t("sdr.Getting_SDR_entry") + " (" + (i+1) + ")");
            // Stops once the previous reply named FFFFh as the next record, before any request for
            // it is sent.
            if (bResID[0] == (byte)0xFF && bResID[1] == (byte)0xFF)
                break;
            IPMIMessage response = getSDRCommand(bID, bResID, (byte) 0, (byte) 8);
            if (response == null)
            {
                throw new IOException("Can't execute Get SDR");
            }
            else    {
                if (response.completionCode == 0)    {
                    System.arraycopy(response.data, 0, bCurrentRecordID, 0, 2);
                    byte nSDRType = response.data[5];
                        // Sizes work as in getSDRs: the header length plus 5 gives the whole
                        // record, and the second request asks for that minus the 8 bytes already
                        // read.
                        byte nLenRemain = (byte) (response.data[6] + 5);
                        byte[] sdrInfo = new byte[5 + nLenRemain];
                        System.arraycopy(response.data, 2, sdrInfo, 0, 8);
                        nLenRemain -= 8;
                        response = getSDRCommand(bID, bResID, (byte) 8, nLenRemain);
                        if (response != null && response.completionCode == 0)
                        {
                            System.arraycopy(response.data, 2, sdrInfo, 8, nLenRemain);
                        }
                        else
                        {
                            MessageCenter.getInstance().put(
                                    "Get SDR error: " + 
                                        (response != null ? GlobalDefine.completionCodeString.get(ByteUtility.byteToHex(response.completionCode)) : " Command sending failed")
                                );
                        }
                        SDRRecord sdr;
                        switch (nSDRType) {
                            case 01:
                                sdr = SDRRecord.fromRaw(sdrInfo);
                                break;
                            case 02:
                                sdr = SDRRecord.fromRawSDRType2(sdrInfo);
                                break;
                            default:
                                sdr = null;                                
                        }
                        
                        if (sdr != null)    {
                            
                            // As in getSDRbyLine, each parsed record triggers one extra Get Sensor
                            // Reading to set its availability.
                            sdr.setIsValueAvailable(isAvailable(sdr.getSensorNumber()));
                         
                            if (sdr.isIsValueAvailable()) {
                                if((sdr.getReading() < sdr.getHiLimit()) && (sdr.getReading() > sdr.getLowLimit())){
                                    sdr.setSensorStatus(true);
                                }
                            }
                            
                          
                            sdrList.add(sdr);
                        }
                }
                else    {
                    if (response.completionCode == (byte) 0xC5)
                    {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e)
                        {
                             
                        }
                        
                        getSDRReservationID();
                        // The decrement keeps a 0xC5 retry from counting toward maxCount.
                        i--;
                        continue;
                    }
                    
                    MessageCenter.getInstance().put(this, "ccode =" + ByteUtility.byteToHex(response.completionCode));
                    MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
                    throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
                }
            }
            
        }
        
            
        return sdrList;
    }
    
    /**
     * Searches the repository for the first type 0xC0 record whose three bytes after the length
     * byte are 0x57, 0x01 and 0x00, reading each record whole in one request. One reservation
     * serves all reads and is renewed only after a 0xC5 reply. The loop runs at most as many
     * counted passes as the repository's record count and returns null when no record matches.
     */
    public SDRRecordC0h_NMOEMSDR getNMSDR() throws IOException, IPMIException    {
        byte[] bResID = new byte[2];
        byte[] bCurrentRecordID = new byte[2];
        SDRInfo sdrInfo = getSDRRepositoryInfoModal();
        if (sdrInfo == null)    {
            throw new IPMIException("Get SDRRepository error");
        }
        byte[] bID = getSDRReservationID();
        if (bID == null)
            throw new IPMIException("Cannot get ReservationID");
        for (int i = 0; i < sdrInfo.getRecordCount(); i++)
        {
            bResID[0] = bCurrentRecordID[0];
            bResID[1] = bCurrentRecordID[1];
            MessageCenter.getInstance().put(this, L.t("sdr.Getting_SDR_entry") + " (" + (i+1) + ")");
            // 0xFF asks for the entire record, so the reply holds the 2-byte next ID followed by
            // the full record, and nmsdr can parse it without a second read.
            IPMIMessage response = getSDRCommand(bID, bResID, (byte) 0, (byte) 0xFF);
            if (response == null)    {
                MessageCenter.getInstance().put(this, "Can't execute Get SDR");
                throw new IOException("Can't execute Get SDR");
            }
            else    {
                if (response.completionCode == 0)    {
                    System.arraycopy(response.data, 0, bCurrentRecordID, 0, 2);
                    byte nSDRType = response.data[5];
                    // Indexes 7 to 9 are the first three bytes after the 5-byte header, that is,
                    // the start of the record body.
                    byte entityID = response.data[7];
                    byte entityInstance = response.data[8];
                    byte EntityIDExtension = response.data[9];
                    if (nSDRType == (byte) 0xC0 && entityID == 0x57 && entityInstance == 0x01 && EntityIDExtension == 0)
                    {
                        SDRRecordC0h_NMOEMSDR nmsdr = new SDRRecordC0h_NMOEMSDR();
                        nmsdr.fromRaw(response.data);
                        return nmsdr;
                    }
                }
                else    {
                    if (response.completionCode == (byte) 0xC5)
                    {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e)
                        {
                        }
                        // Undoing the step means a 0xC5 reply does not use up a record-count pass.
                        // The renewed reservation replaces bID for all later reads.
                        i--;
                        bID = getSDRReservationID();
                        continue;
                    }
                    throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
                }
            }
        }
        return null;
    }
     /**
      * Same single-read search as getNMSDR. It returns the first record that TagLocSDR.isTagLocSDR
      * accepts, or null once the record count is used up. It has no 0xC5 handling, so a lost
      * reservation ends the search with an IPMIException like any other non-zero code. A missing
      * reply also throws IPMIException rather than IOException.
      */
     public TagLocSDR getTagLocSDR() throws IPMIException {
        byte[] bResID = new byte[2];
        byte[] bCurrentRecordID = new byte[2];
        SDRInfo sdrInfo = getSDRRepositoryInfoModal();
        if (sdrInfo == null)    {
            throw new IPMIException("Get SDRRepository error");
        }
        byte[] bID = getSDRReservationID();
        if (bID == null)
            throw new IPMIException("Cannot get ReservationID");
        for (int i = 0; i < sdrInfo.getRecordCount(); i++)
        {
            bResID[0] = bCurrentRecordID[0];
            bResID[1] = bCurrentRecordID[1];
            MessageCenter.getInstance().put(this, L.t("sdr.Getting_SDR_entry") + " (" + (i+1) + ")");
            IPMIMessage response = getSDRCommand(bID, bResID, (byte) 0, (byte) 0xFF);
            if (response == null)    {
                throw new IPMIException("Can't execute Get SDR");
            }
            else    {
                if (response.completionCode == 0)    {
                    System.arraycopy(response.data, 0, bCurrentRecordID, 0, 2);
                    if (TagLocSDR.isTagLocSDR(response.data)) {
                        TagLocSDR tagLocSDR = new TagLocSDR();
                        tagLocSDR.fromSDRRaw(response.data);
                        return tagLocSDR;
                    }
                }
                else    {
                        throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
                }
            }
        }
        return null;
    }

    /**
     * Returns the first reply byte on success. On a missing reply or a non-zero code, it posts a
     * message and returns 0x80 when shouldCheckOutput is 1 and 0xFF otherwise, so the caller
     * chooses which byte signals failure.
     */
    public byte getSensorReading(byte bSensorNumber, byte shouldCheckOutput)    {
        byte bOutputReturn;
        if (shouldCheckOutput == (byte) 1)
            bOutputReturn = (byte) 0x80;
        else
            bOutputReturn = (byte)0xFF;
        
        IPMIMessage response = getSensorReadingCommand(bSensorNumber);
        if (response == null)    {
            MessageCenter.getInstance().put(this, "Can't execute Get Sensor Reading");
            return bOutputReturn;
        }
        else
        if (response.completionCode == 0)
            return response.data[0];
        else    {
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
            return bOutputReturn;
        }
    }
    
    /**
     * Uses 0xFF as the failure value.
     */
    public byte getSensorReading(byte bSensorNumber) {
        return getSensorReading(bSensorNumber,(byte)0);
    }
    /**
     * Returns the third byte of the Get Sensor Reading reply, or -1 (0xFF) after posting a message
     * when the request fails.
     */
    public byte getDiscreteOffset(byte bSensorNumber)    {
        IPMIMessage response = getSensorReadingCommand(bSensorNumber);
        if (response == null)    {
            MessageCenter.getInstance().put(this, "Can't execute Get Sensor Reading");
            return (byte) -1;
        }
        else
        if (response.completionCode == 0)
            return response.data[2];
        else    {
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
            return (byte) -1;
        }
    }

    /**
     * Returns the first byte of the Get Sensor Thresholds reply, or -1 after posting a message on
     * failure.
     */
    public byte getSensorThresholdMask(byte bSensorNumber)    {
        IPMIMessage response = getSensorThresholdCommand(bSensorNumber);
        if (response == null)    {
            MessageCenter.getInstance().put(this, "Can't execute Get Sensor Threshold");
            return (byte) -1;
        }
        else
        if (response.completionCode == 0)
            return response.data[0];
        else    {
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
            return (byte) -1;
        }
    }

    /**
     * Returns a new array holding all reply data bytes, so callers can change it without touching
     * the message. On failure it posts a message and returns null.
     */
    public byte[] getFullSensorValue(byte bSensorNumber)    {
        IPMIMessage response = getSensorReadingCommand(bSensorNumber);
        if (response == null) {
            MessageCenter.getInstance().put(this, "Can't execute Get Sensor Value");
            return null;
        } else if (response.completionCode == 0) {
            int len;
            len = response.data.length;
            byte[] result = new byte[len];
            System.arraycopy(response.data, 0, result, 0, len);
            return result;
        } else {
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
            return null;
        }
    }
    /**
     * Availability check used by the scans: true only when a Get Sensor Reading reply arrives with
     * completion code 0. It posts no messages and ignores the reply contents.
     */
    private boolean isAvailable(byte sensorNumber) {
        IPMIMessage reading = getSensorReadingCommand(sensorNumber);
        if (reading == null) {
            return false;
        } else if (reading.completionCode == 0) {
            return true;
        }
        return false;
    }
}
