/*
 * Builds and sends IPMI Storage requests (NetFn 0x28) for the system event log, and wraps them in
 * helpers that turn replies into results. The low-level *Command methods pack a fixed-length
 * request body, hand it to setCommandAndData with a command byte, and return what
 * ipmiInterface.send yields. Each helper checks for a null reply and then for completion code
 * 0x00. Any other outcome is posted to the MessageCenter singleton and becomes null, false or a
 * shortened list. Entry reads, clear and delete first ask getSELReservationID for a reservation,
 * and entry reads chain record IDs by feeding each reply's next ID into the following request.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.lang.L;
import com.velvera.ipmi.stunnel.StunnelUtility;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * SEL Commands.
 */
public class IPMISELCommand extends IPMICommand {

    /**
     * The static mains construct this with null and call setIPMIInterface only after login, before
     * any command is sent.
     */
    public IPMISELCommand(IPMIInterface i) {
        super(i);
    }

    public IPMIMessage getSELInfoCommand() {
        IPMIMessage req = new IPMIMessage();

        // Storage NetFn, Get SEL Info
        req.setCommandAndData((byte) 0x28, (byte) 0x40, new byte[0]);

        return ipmiInterface.send(req);
    }

    /**
     * Empty request; on success getSELReservationID returns the whole reply body, and the entry,
     * clear and delete requests copy its first two bytes.
     */
    public IPMIMessage ReserveSELCommand() {
        IPMIMessage req = new IPMIMessage();

        // Storage NetFn, Reserve SEL
        req.setCommandAndData((byte) 0x28, (byte) 0x42, new byte[0]);

        return ipmiInterface.send(req);
    }

    /**
     * Body layout is reservation ID in bytes 0-1, record ID in bytes 2-3, offset in byte 4 and a
     * fixed 0xFF in byte 5. Both arrays need at least two bytes or arraycopy throws
     * IndexOutOfBoundsException, and their byte order is kept as given.
     */
    public IPMIMessage getSELEntryCommand(byte[] reservationID, byte[] recordID, byte offset) {
        IPMIMessage req = new IPMIMessage();
        byte[] data = new byte[6];

        System.arraycopy(reservationID, 0, data, 0, 2);
        System.arraycopy(recordID, 0, data, 2, 2);
        data[4] = offset;
        data[5] = (byte) 0xFF;

        // Storage NetFn, Get SEL Entry
        req.setCommandAndData((byte) 0x28, (byte) 0x43, data);

        return ipmiInterface.send(req);
    }

    /**
     * Add SEL Entry Command.
     * @param recordData - Record ID bytes are ignored and assigned by the BMC.
     */
    public IPMIMessage addSELEntryCommand(byte[] recordData) {
        // Copies exactly the first 16 bytes of recordData: a shorter array throws
        // IndexOutOfBoundsException and anything past byte 15 is dropped.
        IPMIMessage req = new IPMIMessage();
        byte[] data = new byte[16];

        System.arraycopy(recordData, 0, data, 0, 16);

        // Storage NetFn, Add SEL Entry
        req.setCommandAndData((byte) 0x28, (byte) 0x44, data);

        return ipmiInterface.send(req);
    }

    /**
     * Body is the 2-byte reservation ID, the ASCII letters C, L, R, then commandData; clearSEL
     * passes 0xAA.
     */
    public IPMIMessage clearSELEntryCommand(byte[] reservationID, byte commandData) {
        IPMIMessage req = new IPMIMessage();
        byte[] data = new byte[6];

        System.arraycopy(reservationID, 0, data, 0, 2);
        data[2] = 'C';
        data[3] = 'L';
        data[4] = 'R';
        data[5] = commandData;

        // Storage NetFn, Clear SEL
        req.setCommandAndData((byte) 0x28, (byte) 0x47, data);

        return ipmiInterface.send(req);
    }
    /**
     * Four-byte body: the first two bytes of the reservation ID followed by the first two bytes of
     * the record ID.
     */
    public IPMIMessage deleteSELEntryCommand(byte[] reservationID, byte recordID[]) {
        IPMIMessage req = new IPMIMessage();
        byte[] data = new byte[4];

        System.arraycopy(reservationID, 0, data, 0, 2);
        System.arraycopy(recordID, 0, data, 2, 2);

        // Storage NetFn, Delete SEL Entry
        req.setCommandAndData((byte) 0x28, (byte) 0x46, data);

        return ipmiInterface.send(req);
    }

    /**
     *  Get SEL Time Command
     */
    public IPMIMessage getSELTimeCommand() {
        IPMIMessage req = new IPMIMessage();

        // Storage NetFn, Get SEL Time
        req.setCommandAndData((byte) 0x28, (byte) 0x48, new byte[0]);

        return ipmiInterface.send(req);
    }

    /**
     *  Set SEL Time Command
     */
    public IPMIMessage setSELTimeCommand(byte[] secondsFromEpoch) {
        // The first four bytes of secondsFromEpoch are sent unchanged, so the caller fixes their
        // byte order; setSELTimeByCalendar fills them with ByteUtility.intTo4Bytes.
        IPMIMessage req = new IPMIMessage();
        byte[] data = new byte[4];

        System.arraycopy(secondsFromEpoch, 0, data, 0, 4);

        // Storage NetFn, Set SEL Time
        req.setCommandAndData((byte) 0x28, (byte) 0x49, data);

        return ipmiInterface.send(req);
    }

    /**
     * Parses the reply with SELInfo.fromRaw only for completion code 0x00. Code 0x81 gets its own
     * message, other codes their looked-up text, and a null reply a generic message; all three
     * return null.
     */
    public SELInfo getSELInfoModal() {
        IPMIMessage res = getSELInfoCommand();

        if (res != null) {
            if (res.completionCode == 0x00) {
                return SELInfo.fromRaw(res.data);
            } else {
                if (res.completionCode == (byte) 0x81) {
                	MessageCenter.getInstance().put(this, "cannot execute command, SEL erase in progress");
                } else {
                	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                }
                return null;
            }
        }
        MessageCenter.getInstance().put(this, "Can't execute get sel info");
        return null;
    }

    /**
     * Starts at record ID 0x0000 and makes at most count requests, taking each next record ID from
     * the previous reply. The first failed or missing reply ends the loop and returns the entries
     * read so far, so a list shorter than count signals a failure. Example: count 3 asks for ID 0,
     * then for the IDs returned by the first and second replies.
     */
    public ArrayList getSELEntries(int count) {
        ArrayList selEntries = new ArrayList();

        byte[] selID = new byte[2];
        selID[0] = (byte) 0x00;
        selID[1] = (byte) 0x00;

        // If no reservation is granted, a zero-filled two-byte placeholder is sent instead and
        // reading still goes ahead.
        byte[] reservationID = getSELReservationID();
        if (reservationID == null) {
            reservationID = new byte[2];
            reservationID[0] = (byte) 0x00;
            reservationID[1] = (byte) 0x00;
        }

        for (int i = 0; i < count; i++) {
        	MessageCenter.getInstance().put(this, L.t("sel.Getting_SEL_entry") + " (" + (i + 1) + "/" + count + ")");
            IPMIMessage res = getSELEntryCommand(reservationID, selID, (byte) 0);
            if (res != null) {

                if (res.completionCode == 0x00) {
                    byte[] data = new byte[16];
                    // Reply bytes 0-1 hold the next record ID and bytes 2-17 the record itself; a
                    // reply shorter than 18 bytes throws here.
                    System.arraycopy(res.data, 2, data, 0, 16);
                    selEntries.add(SELRecord.fromRaw(data));
                    // Overwrites selID in place, so the next iteration requests the record the BMC
                    // named as next.
                    System.arraycopy(res.data, 0, selID, 0, 2);
                } else {
                	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                    break;
                }
            } else {
            	MessageCenter.getInstance().put(this, "Can't execute Get SEL entry");
                break;
            }
        }

        return selEntries;
    }

    /**
     * Starts at record ID lastIndex and then follows next IDs like getSELEntries. The loop runs i
     * from lastIndex - 1 to currentIndex - 1, making currentIndex - lastIndex + 1 requests.
     * Example: lastIndex 5, currentIndex 7 gives i = 4, 5, 6, shown as 1/3, 2/3, 3/3.
     */
    public ArrayList getSELEntriesByRange(int lastIndex, int currentIndex) {
        ArrayList selEntries = new ArrayList();
        byte[] selID = new byte[2];
        // Low byte first; only the low 16 bits of lastIndex are kept. Example: 300 (0x012C) gives
        // selID {0x2C, 0x01}.
        selID[0] = (byte) lastIndex;
        selID[1] = (byte) (lastIndex >> 8);

        byte[] reservationID = getSELReservationID();
        if (reservationID == null) {
            reservationID = new byte[2];
            reservationID[0] = (byte) 0x00;
            reservationID[1] = (byte) 0x00;
        }

        for (int i = lastIndex - 1; i < currentIndex; i++) {
        	MessageCenter.getInstance().put(this, L.t("sel.Getting_SEL_entry") + " (" + (i - lastIndex + 2) + "/" + (currentIndex - lastIndex + 1) + ")");
            IPMIMessage res = getSELEntryCommand(reservationID, selID, (byte) 0);
            if (res != null) {

                if (res.completionCode == 0x00) {
                    byte[] data = new byte[16];
                    System.arraycopy(res.data, 2, data, 0, 16);
                    selEntries.add(SELRecord.fromRaw(data));
                    System.arraycopy(res.data, 0, selID, 0, 2);
                } else {
                	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                    break;
                }
            } else {
            	MessageCenter.getInstance().put(this, "Can't execute Get SEL entry");
                break;
            }
        }

        return selEntries;
    }

    /**
     * On code 0x00 the reply body is returned as is, without copying or length checks. Otherwise a
     * message is posted and null returned, which clearSEL and deleteSEL treat as a reason to stop.
     */
    public byte[] getSELReservationID() {
        IPMIMessage res = ReserveSELCommand();
        if (res != null) {
            if (res.completionCode == 0x00) {
                return res.data;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return null;
            }
        }
        MessageCenter.getInstance().put(this, "Can't execute Get Reserve SEL ID");
        return null;
    }

    /**
     * Formats the four reply bytes with ByteUtility.fourByteToDateFormat2; null on any failure.
     */
    public String getSELTimeWithFormat() {
        IPMIMessage res = getSELTimeCommand();
        if (res != null) {

            if (res.completionCode == 0x00) {
                return ByteUtility.fourByteToDateFormat2(res.data);
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return null;
            }

        }
        MessageCenter.getInstance().put(this, "Can't execute Get SEL Time");
        return null;
    }

    /**
     * Same as getSELTimeWithFormat but with the caller's format string passed to
     * fourByteToDateFormatSpecific.
     */
    public String getSELTimeWithSpecificFormat(String format) {
        IPMIMessage res = getSELTimeCommand();
        if (res != null) {
            if (res.completionCode == 0x00) {
                return ByteUtility.fourByteToDateFormatSpecific(res.data, format);
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return null;
            }
        }
        MessageCenter.getInstance().put(this, "Can't execute Get SEL Time");
        return null;
    }

    /**
     * Returns true only for completion code 0x00; a non-zero code or a null reply posts a message
     * and returns false.
     */
    public boolean setSELTimeByCalendar(Calendar c) {
        Calendar localTime = Calendar.getInstance();
        // ZONE_OFFSET and DST_OFFSET of the default zone are added, taken from a fresh Calendar
        // rather than from c. Example with a total offset of 28,800,000 ms: a time of
        // 1,000,000,000,000 ms gives (1,000,000,000,000 + 28,800,000) / 1000 = 1,000,028,800 s.
        long seconds = (c.getTime().getTime() + localTime.get(Calendar.ZONE_OFFSET)
                + localTime.get(Calendar.DST_OFFSET)) / 1000;
        byte[] secondsFromEpoch = new byte[4];
        // The int cast keeps only the low 32 bits of seconds; the byte layout is whatever
        // intTo4Bytes writes.
        ByteUtility.intTo4Bytes(secondsFromEpoch, 0, (int) (seconds));
        IPMIMessage res = setSELTimeCommand(secondsFromEpoch);

        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return false;
            }
        }
        MessageCenter.getInstance().put(this, "Can't execute Set SEL Time");

        return false;
    }

    /**
     * Sends the caller's bytes unchanged, with no time-zone adjustment, unlike
     * setSELTimeByCalendar.
     */
    public boolean setSELTime(byte[] secondsFromEpoch) {
        IPMIMessage res = setSELTimeCommand(secondsFromEpoch);

        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));

                return false;
            }

        }
        MessageCenter.getInstance().put(this, "Can't execute Set SEL Time");
        return false;
    }

    /**
     * Returns false without sending anything if no reservation is granted; otherwise sends the
     * clear request with 0xAA as its last byte.
     */
    public boolean clearSEL() {
        byte[] reservationID = getSELReservationID();
        if (reservationID == null) {
            return false;
        }
        IPMIMessage res = clearSELEntryCommand(reservationID, (byte) 0xAA);
        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return false;
            }
        }
        MessageCenter.getInstance().put(this, "Can't execute Clear SEL entry");
        return false;
    }

    /**
     * A reservation is fetched first, even though only delete uses it; a null one returns false
     * before any delete is sent.
     */
    public boolean deleteSEL(int index) {
        byte[] reservationID = getSELReservationID();
        byte[] recordID = new byte[2];
        if (reservationID == null) {
            return false;
        }
        // Record ID is packed low byte first and bits above 16 are dropped. Example: 258 (0x0102)
        // gives {0x02, 0x01}.
        recordID[0] = (byte) (index);
        recordID[1] = (byte) (index >> 8);
        IPMIMessage res = deleteSELEntryCommand(reservationID, recordID);
        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return false;
            }
        }
        MessageCenter.getInstance().put(this, "Can't execute Delete SEL entry");
        return false;
    }
    
    /**
     *  Add SEL entry.
     *  
     *  @param recordData - Record ID bytes are ignored and assigned by the BMC.
     */    
    public boolean addSEL(byte[] recordData) {
        // Codes 0x80 and 0x81 get fixed messages and other non-zero codes their looked-up text;
        // each of these returns false.
        IPMIMessage res = addSELEntryCommand(recordData);
        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else if (res.completionCode == (byte)0x80) {
            	MessageCenter.getInstance().put(this, "operation not supported for this Record Type");
            } else if (res.completionCode == (byte)0x81) {
            	MessageCenter.getInstance().put(this, "cannot execute command, SEL erase in progress");
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
            }
            return false;
        }
        MessageCenter.getInstance().put(this, "Can't execute Add SEL Time");
        return false;
        
    }

    /**
     * Logs in with privilege byte 0x04 and a user name and password from
     * StunnelUtility.testADMIN(). It reads the SDR repository, adds one hand-built 16-byte record,
     * then prints the log entry count from getSELInfoModal.
     */
    public static void main_addsel(String[] args) {
        IPMIInterfaceConfig raConfig = new IPMIInterfaceConfig();
        raConfig.setIp("203.0.113.1");
        raConfig.setUserName(StunnelUtility.testADMIN());
        raConfig.setPassword(StunnelUtility.testADMIN());
        raConfig.setPrivilege((byte) 0x04);

        ISessionController session = IPMIVersion.getSessionController(raConfig);

        // Created with no interface; each is bound to the session's interface only after startup
        // succeeds.
        IPMISELCommand selCommand = new IPMISELCommand(null);
        IPMISDRCommand sdrCommand = new IPMISDRCommand(null);

        // A null interface means the login failed; nothing is sent and only "Network error" is
        // posted.
        IPMINetworkInterface ni = session.startup(raConfig);
        if (ni != null) {
            MessageCenter.getInstance().put("RMCP Login successfully");
            selCommand.setIPMIInterface(ni);
            sdrCommand.setIPMIInterface(ni);

            //first get sdr's then get sel's
            SDRInfo sDRRepositoryInfo = sdrCommand.getSDRRepositoryInfoModal();
            int totalRecordIDs = sDRRepositoryInfo.getRecordCount();
            sdrCommand.getSDRs(totalRecordIDs);
            // Bytes 0-1 are sent as given, but per addSEL's doc the BMC assigns the record ID
            // itself.
            byte[] data = new byte[16];
            //record id, ignored by the BMC
            data [0] = 0x03;
            data [1] = 0x00;
            data [2] = 0x02;//record type
            //timestamp
            data [3] = 0x11;
            data [4] = (byte)0xac;
            data [5] = (byte)0xcb;
            data [6] = 0x43;
            //generator id 20 00
            data [7] = 0x20;
            data [8] = 0x00;
            //Message format revision
            data [9] = 0x04;
            //Sensor Type
            data [10] = 0x04;
            //Sensor Number
            data [11] = 0x0c;
            //event dir / event type
            data [12] = 0x01;
            //event data bytes
            data [13] = 0x54;
            data [14] = 0x00;
            data [15] = 0x12;

            if (selCommand.addSEL(data)) {
                System.out.println("Add SEL ok");
            } else {
                System.out.println("add SEL failed");
            }

            SELInfo selInfo = selCommand.getSELInfoModal();
            if (selInfo != null) {
                System.out.println("log entrys after add = "+selInfo.getLogEntries());
            }
            session.closeSession();
        } else {
            MessageCenter.getInstance().put("Network error");
        }
    }

    /**
     * Same login and SDR read as main_addsel, then only posts the SEL info summary text.
     */
    public static void main(String[] args) {
        IPMIInterfaceConfig raConfig = new IPMIInterfaceConfig();
        raConfig.setIp("203.0.113.2");
        raConfig.setUserName(StunnelUtility.testADMIN());
        raConfig.setPassword(StunnelUtility.testADMIN());
        raConfig.setPrivilege((byte) 0x04);

        ISessionController session = IPMIVersion.getSessionController(raConfig);

        IPMISELCommand selCommand = new IPMISELCommand(null);
        IPMISDRCommand sdrCommand = new IPMISDRCommand(null);

        IPMINetworkInterface ni = session.startup(raConfig);
        if (ni != null) {
            MessageCenter.getInstance().put("RMCP Login successfully");
            selCommand.setIPMIInterface(ni);
            sdrCommand.setIPMIInterface(ni);

            //first get sdr's then get sel's
            SDRInfo sDRRepositoryInfo = sdrCommand.getSDRRepositoryInfoModal();
            int totalRecordIDs = sDRRepositoryInfo.getRecordCount();
            sdrCommand.getSDRs(totalRecordIDs);


            SELInfo selInfo = selCommand.getSELInfoModal();

            if (selInfo != null) {
            	MessageCenter.getInstance().put(selInfo.toString());
            }
            session.closeSession();
        } else {
            MessageCenter.getInstance().put("Network error");
        }
    }

    /**
     * Removes every MessageCenter observer first, then runs getSELTest 100,000 times; each run
     * opens and closes its own session.
     */
    public static void main_set_test(String[] args) {
        MessageCenter.getInstance().deleteObservers();
        for (int i = 0; i < 100000; i++) {
            System.out.println("i =" + i);
            getSELTest();
            if (i % 1000 == 0) {
            }
        }
    }

    /**
     * Reads as many entries as SELInfo.getLogEntries reports and posts one tab-separated line per
     * record: timestamp, sensor type text, sensor name and event text.
     */
    public static void getSELTest() {
        IPMIInterfaceConfig raConfig = new IPMIInterfaceConfig();
        raConfig.setIp("203.0.113.3");
        raConfig.setUserName(StunnelUtility.testADMIN());
        raConfig.setPassword(StunnelUtility.testADMIN());
        raConfig.setPrivilege((byte) 0x04);

        ISessionController session = IPMIVersion.getSessionController(raConfig);

        IPMISELCommand selCommand = new IPMISELCommand(null);
        IPMISDRCommand sdrCommand = new IPMISDRCommand(null);

        IPMINetworkInterface ni = session.startup(raConfig);
        if (ni != null) {
            MessageCenter.getInstance().put("RMCP Login successfully");
            selCommand.setIPMIInterface(ni);
            sdrCommand.setIPMIInterface(ni);

            //first get sdr's then get sel's
            SDRInfo sDRRepositoryInfo = sdrCommand.getSDRRepositoryInfoModal();
            int totalRecordIDs = sDRRepositoryInfo.getRecordCount();
            sdrCommand.getSDRs(totalRecordIDs);


            SELInfo selInfo = selCommand.getSELInfoModal();

            if (selInfo != null) {
            	MessageCenter.getInstance().put(selInfo.toString());
                ArrayList selEntries = selCommand.getSELEntries(selInfo.getLogEntries());
                // An empty list means the very first entry read failed, because getSELEntries
                // keeps any entries read before a failure.
                if (selEntries.size() == 0) {
                    MessageCenter.getInstance().put("get sel entry failed");
                } else
                {
                    for (int i = 0; i < selEntries.size(); i++) {
                        SELRecord r = (SELRecord) selEntries.get(i);
                        // The & 0xFF turns signed bytes into 0-255, so the name key is the
                        // unsigned decimal string; byte 0x0C gives "12". Event direction and type
                        // are OR-ed into one byte for getEventType.
                        String log = ByteUtility.fourByteToDateFormat2(r.getTimeStamp())
                                     + "\t" + GlobalDefine.getSensorType(r.getSensorType() & 0xFF, r.getEventData1())
                                     + "\t"
                                     + SDRRecord
                                     .sensorNumberToSensorName
                                     .get("" + (r.getSensorNumber() & 0xFF))
                                     + "\t"
                                     + GlobalDefine
                                     .getEventType((byte) (r.getEventDir() |
                                                                  r.getEventType()),
                                                              r.getSensorType(),
                                                              r.getEventData1(),
                                                              r.getEventData2(),
                                                              r.getEventData3());
                        MessageCenter.getInstance().put(log);
                        
                    }
                }
            }
            session.closeSession();
        } else {
            MessageCenter.getInstance().put("Network error");
        }
    }
}
