/*
 * Sends OEM requests over an IPMI interface to upload files to a management controller, download
 * them back, and query BIOS-update, configuration and power status. Each ...Command method builds
 * one request and sends it through the shared ipmiInterface: every request uses netFn 0xC0, and
 * all but the system-configuration request use command 0xA0 with a leading sub-operation byte.
 * Each wrapper then turns a null reply or a nonzero completion code into an exception and pulls
 * its result from the reply body. An upload runs reservation, start with size, 1024-byte chunks at
 * four-byte offsets, then apply. A download runs prepare (which returns the reservation ID),
 * polling until the size is returned, chunked reads into memory, writing the data out, then done.
 * The BIOS routines add capability probes around these sequences, and the BIOS upload can also
 * power-cycle the host and wait for the update to finish.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * BMC File command
 *
 */
public class IPMIBMCFileCommand extends IPMICommand {

    /**
     * Every progress bar, banner and status line in this class goes to this sink. It starts as
     * MOut.G() and can be replaced with setMOut before a transfer. The upload/download convenience
     * methods near the end build a fresh instance, which starts with its own MOut.G() and does not
     * see a sink replaced here.
     */
    MOut mout = MOut.G();

    public IPMIBMCFileCommand(IPMIInterface ipmiInterface) {
        super(ipmiInterface);
    }

    public void setMOut(MOut m) {
        mout = m;
    }

    /**
     * Prepare BMC file upload
     */
    public IPMIMessage getUploadResvIDCommand() {

        // The single data byte 0x01 selects the reservation step. It carries no reservation ID
        // because its reply supplies the ID that every later upload request sends.
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;
        data = new byte[1];
        data[0] = (byte) 0x01;
        msg.setCommandAndData(netFn, cmdId, data);
        // send returns the reply, which replaces the request in msg. A null return is what the
        // wrapper methods below treat as a failed call.
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Start file upload
     *
     * @param reservationID
     * @param fileSize
     */
    public IPMIMessage startFileUploadCommand(byte[] reservationID, byte[] fileSize) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;

        // The payload is 0x02, the reservation ID, then the size bytes. The size is copied to
        // fixed index 3, so the layout only lines up with a two-byte reservation ID. With the
        // four-byte size built by the upload routines, the payload is seven bytes long.
        data = new byte[reservationID.length + fileSize.length + 1];
        data[0] = (byte) 0x02;
        System.arraycopy(reservationID, 0, data, 1, reservationID.length);
        System.arraycopy(fileSize, 0, data, 3, fileSize.length);

        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * File upload
     *
     * @param reservationID
     * @param fileLocation
     * @param fileData
     */
    public IPMIMessage fileUploadCommand(byte[] reservationID, byte[] fileLocation, byte[] fileData) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;

        // Layout is 0x03, reservation ID at 1-2, four-byte location at 3-6, then chunk bytes from
        // index 7. A full 1024-byte chunk gives a 1031-byte payload and the final short chunk a
        // shorter one. The length sum and the fixed indexes agree only for a two-byte ID and a
        // four-byte location.
        data = new byte[reservationID.length + fileLocation.length + fileData.length + 1];
        data[0] = (byte) 0x03;
        System.arraycopy(reservationID, 0, data, 1, reservationID.length);
        System.arraycopy(fileLocation, 0, data, 3, fileLocation.length);
        System.arraycopy(fileData, 0, data, 7, fileData.length);

        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Apply file
     *
     * @param reservationID
     * @param fileSelector
     */
    public IPMIMessage applyFileCommand(byte[] reservationID, byte fileSelector) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;

        // The two extra bytes hold sub-operation 0x04 and the selector. With a two-byte
        // reservation ID the array is four bytes long and data[3] is its last slot, so the
        // selector follows the ID directly.
        data = new byte[reservationID.length + 2];
        data[0] = (byte) 0x04;
        System.arraycopy(reservationID, 0, data, 1, reservationID.length);
        data[3] = fileSelector;

        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Prepare BMC file download
     *
     * @param fileSelector
     */
    public IPMIMessage prepareFileDownloadCommand(byte fileSelector) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;

        // Only sub-operation 0x05 and the selector are sent. prepareFileDownload returns the whole
        // reply body, and the download routines pass it as the reservation ID in every later
        // download request.
        data = new byte[2];
        data[0] = (byte) 0x05;
        data[1] = fileSelector;

        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Prepare BMC file download done
     *
     * @param reservationID
     */
    public IPMIMessage prepareFileDownloadDoneCommand(byte[] reservationID) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;

        // Sub-operation 0x06 followed by the reservation ID. The download routines repeat this
        // request, with sleeps between, until the reply's first byte reports the file ready.
        data = new byte[1 + reservationID.length];
        data[0] = (byte) 0x06;
        System.arraycopy(reservationID, 0, data, 1, reservationID.length);

        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * BMC file download
     *
     * @param reservationID
     * @param offset
     * @param length
     */
    public IPMIMessage fileDownloadCommand(byte[] reservationID, byte[] offset, byte[] length) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;

        // Layout is 0x07, reservation ID at 1-2, four-byte offset at 3-6, then the requested
        // length from index 7. The download loops pass a two-byte length, so a two-byte ID gives a
        // nine-byte payload.
        data = new byte[1 + reservationID.length + offset.length + length.length];
        data[0] = 0x07;
        System.arraycopy(reservationID, 0, data, 1, reservationID.length);
        System.arraycopy(offset, 0, data, 3, offset.length);
        System.arraycopy(length, 0, data, 7, length.length);

        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * BMC file download done
     *
     * @param reservationID
     */
    public IPMIMessage fileDownloadDoneCommand(byte[] reservationID) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;

        // Sub-operation 0x08 with the reservation ID ends the download sequence. The download
        // routines send it only after every chunk has been received.
        data = new byte[1 + reservationID.length];
        data[0] = (byte) 0x08;
        System.arraycopy(reservationID, 0, data, 1, reservationID.length);

        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Get Bios Non-Volatile settings Update Status
     */
    public IPMIMessage getBIOSNVUpdateStatusCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;

        // One sub-operation byte, 0x0c. getBIOSNVUpdateStatus takes the status from the first
        // reply byte.
        data = new byte[1];
        data[0] = (byte) 0x0c;
        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Get system configuration
     */
    public IPMIMessage getSystemConfigurationCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        // This is the only request here that uses command 0x9B instead of 0xA0. It sends an empty
        // payload instead of a sub-operation byte.
        byte cmdId = (byte) 0x9B;

        data = new byte[0];
        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Get Bios Non-Volatile current settings status
     */
    public IPMIMessage getBIOSCurrentSettingStatusCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;

        // Sub-operation 0x10 alone. The status comes back as the first reply byte, which
        // getBIOSCurrentSettingStatus returns.
        data = new byte[1];
        data[0] = (byte) 0x10;
        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Get/Set Bios OOB Capability settings
     */
    public IPMIMessage getSetBIOSOOBCapabilityCommand(byte subFn, byte[] capabilityInformation) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;

        // The payload is always seven bytes: 0x11, subFn, then up to five capability bytes from
        // index 2. Bytes the caller does not supply stay zero. More than five capability bytes
        // make arraycopy throw IndexOutOfBoundsException before anything is sent.
        data = new byte[7];
        data[0] = (byte) 0x11;
        data[1] = subFn;
        System.arraycopy(capabilityInformation, 0, data, 2, capabilityInformation.length);
        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Get system power status
     */
    public IPMIMessage getPowerStatusCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;

        // Sub-operation 0x18. getPowerStatus reads the power state from the first reply byte.
        data = new byte[1];
        data[0] = (byte) 0x18;
        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Sends sub-operation 0x16 with no other data and returns the raw reply. getBIOSDATFileStatus
     * takes the first reply byte as the status.
     */
    public IPMIMessage getBIOSDATFileStatusCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = null;
        byte netFn = (byte) 0xC0;
        byte cmdId = (byte) 0xA0;

        data = new byte[1];
        data[0] = (byte) 0x16;
        msg.setCommandAndData(netFn, cmdId, data);
        msg = ipmiInterface.send(msg);
        return msg;
    }


 /* IPMI API ********************************************************************************* */
    /**
     * Get upload reservation ID
     *
     * @return reservation ID
     * @throws Exception
     */
    public byte[] getUploadResvID() throws Exception {
        // The whole reply body becomes the reservation ID, passed unchanged to startFileUpload,
        // fileUpload and applyFile. A null reply and a nonzero completion code are the two failure
        // paths. The second goes through ccode2Exception so the caller gets an exception built
        // from the reply.
        IPMIMessage msg = getUploadResvIDCommand();
        if (msg == null) {
            throw new IPMIException(msg, "Call getUploadResvIDCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        }
        byte[] r = msg.data;
        return r;
    }

    /**
     * Start file upload
     *
     * @param resvID
     * @param fileSize
     * @throws Exception
     */
    public void startFileUpload(byte[] resvID, byte[] fileSize)
            throws Exception {

        // fileSize is passed through as given; the upload routines build it as four bytes with
        // ByteUtility.intTo4Bytes. Nothing is returned, so success means only that a reply came
        // back with completion code zero.
        IPMIMessage msg = startFileUploadCommand(resvID, fileSize);
        if (msg == null) {
            throw new IPMIException(msg, "Call startFileUploadCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        }
    }

    /**
     * File upload
     *
     * @param resvID
     * @param fileLocation
     * @param fileData
     * @throws Exception
     */
    public void fileUpload(byte[] resvID, byte[] fileLocation, byte[] fileData) throws Exception {

        // One call moves one chunk. The caller keeps track of the location and trims the last
        // chunk to its real length before calling.
        IPMIMessage msg = fileUploadCommand(resvID, fileLocation, fileData);
        if (msg == null) {
            throw new IPMIException(msg, "Call fileUploadCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        }
    }

    /**
     * Apply File
     *
     * @param resvID
     * @param fileSelector
     * @throws Exception
     */
    public void applyFile(byte[] resvID, byte fileSelector) throws Exception {
        // Sent once after the last chunk. Only after this step succeeds do the upload routines
        // report success.
        IPMIMessage msg = applyFileCommand(resvID, fileSelector);
        if (msg == null) {
            throw new IPMIException(msg, "Call applyFileCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        }
    }

    /**
     * Prepare BMC file download
     *
     * @param fileSelector
     * @return reservation ID
     * @throws Exception
     */
    public byte[] prepareFileDownload(byte fileSelector) throws Exception {
        // There is no separate reservation request on the download side: the reply body to the
        // prepare request is itself the reservation ID. It is returned without a length check.
        IPMIMessage msg = prepareFileDownloadCommand(fileSelector);
        if (msg == null) {
            throw new IPMIException(msg, "Call prepareFileDownloadCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        }
        byte[] r = msg.data;
        return r;
    }

    /**
     * Prepare BMC file download done
     *
     * @param resvID
     * @return the 4-byte file size once the file is ready, otherwise null
     * @throws Exception
     */
    public byte[] prepareFileDownloadDone(byte[] resvID) throws Exception {
        byte[] r = null;
        IPMIMessage msg = prepareFileDownloadDoneCommand(resvID);
        if (msg == null) {
            throw new IPMIException(msg, "Call prepareFileDownloadDoneCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        }

        // A missing or empty body is an error, not a "not ready" answer. Only the first byte
        // decides whether callers should poll again.
        if (msg.data == null || msg.data.length < 1) {
            throw new IPMIException(msg, "Call prepareFileDownloadDoneCommand failed");
        }
        // First byte 0 means ready and must be followed by four size bytes at 1-4. Any other first
        // byte returns null, which the download loops treat as "wait and ask again". For example,
        // the reply 00 00 10 00 00 returns {00, 10, 00, 00}.
        if (msg.data[0] == 0) {
            if (msg.data.length < 5) {
                throw new IPMIException(msg, "Call prepareFileDownloadDoneCommand failed");
            }
            r = new byte[4];
            System.arraycopy(msg.data, 1, r, 0, 4);
        } else {
            r = null;
        }

        return r;
    }

    /**
     * File download
     *
     * @param resvID
     * @param location
     * @param length
     * @return if r != null, r = file data
     * @throws IPMIException
     */
    public byte[] fileDownload(byte[] resvID, byte[] location, byte[] length) throws IPMIException {
        byte[] r = null;
        IPMIMessage msg = fileDownloadCommand(resvID, location, length);
        if (msg == null) {
            throw new IPMIException(msg, "Call fileDownloadCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        }
        // The reply body is returned without any length check. The download loops reject an empty
        // body, or one longer than the bytes still expected, themselves.
        r = msg.data;

        return r;
    }

    /**
     * File download done
     *
     * @param resvID
     * @throws Exception
     */
    public void fileDownloadDone(byte[] resvID) throws Exception {
        IPMIMessage msg = fileDownloadDoneCommand(resvID);
        if (msg == null) {
            throw new IPMIException(msg, "Call fileDownloadDoneCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        }
    }

    /**
     * Get Bios Non-Volatile settings Update Status
     *
     * @return status , 0 = Update success, 1 = Update failure, 2= Updating
     * @throws Exception
     */
    public byte getBIOSNVUpdateStatus() throws Exception {
        // The 0xff start value is never returned: both failure branches throw, and success
        // overwrites it with the first reply byte. An empty reply body makes data[0] throw
        // ArrayIndexOutOfBoundsException. The transfer routines also call this only as a support
        // probe and ignore the value.
        byte result = (byte) 0xff;
        IPMIMessage msg = getBIOSNVUpdateStatusCommand();
        if (msg == null) {
            throw new IPMIException(msg, "Call getBIOSNVUpdateStatusCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        } else {
            result = msg.data[0];
        }

        return result;
    }

    /**
     * Get system configuration
     *
     * @return configuration byte, bit 0x10 set if BIOS supports OOB features
     * @throws Exception
     */
    public byte getSystemConfiguration() throws Exception {
        // Callers test bit 0x10 of the returned byte; this method does no bit checks itself. As
        // with the other status getters, an empty reply body makes data[0] throw.
        byte result = (byte) 0xff;
        IPMIMessage msg = getSystemConfigurationCommand();
        if (msg == null) {
            throw new IPMIException(msg, "Call getSystemConfigurationCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        } else {
            result = msg.data[0];
        }

        return result;
    }

    /**
     * Get Bios Non-Volatile current settings status
     *
     * @return status , 0 = Not Available, 1 = Available, 2= Invalid
     * @throws Exception
     */
    public byte getBIOSCurrentSettingStatus() throws Exception {
        // Returns the first reply byte as is. biosConfigurationDownload stops only on 0, so any
        // other value lets the download go on.
        byte result = (byte) 0xff;
        IPMIMessage msg = getBIOSCurrentSettingStatusCommand();
        if (msg == null) {
            throw new IPMIException(msg, "Call getBIOSCurrentSettingStatusCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        } else {
            result = msg.data[0];
        }

        return result;
    }

    /**
     * Get/Set Bios OOB Capability settings
     *
     * @return option , the result of support BIOS settings 0 = Not support, 1 = support
     * @throws Exception
     */
    public byte[] getSetBIOSOOBCapability(byte subFn, byte[] capabilityInformation)
            throws Exception {

        IPMIMessage msg = getSetBIOSOOBCapabilityCommand(subFn, capabilityInformation);
        // A null reply and a nonzero completion code are folded into one IPMIException built here,
        // instead of going through ccode2Exception as the other wrappers do. The reply body is
        // returned whole; biosConfigurationDownload reads bit 0 of its first byte.
        if (msg == null || msg.completionCode != 0) {
            throw new IPMIException(msg, "Call getSetBIOSOOBCapabilityCommand failed");
        }
        byte[] r = msg.data;
        return r;
    }

    /**
     * Get system power status
     *
     * @return power status , 0 = system power off, 1 = system power on
     * @throws Exception
     */
    public byte getPowerStatus() throws Exception {
        // biosConfigurationUpload compares this result with 1 for on and 0 for off in its shutdown
        // and power-up loops. Any other value counts as neither in those comparisons.
        byte result = (byte) 0xff;
        IPMIMessage msg = getPowerStatusCommand();
        if (msg == null) {
            throw new IPMIException(msg, "Call getPowerStatusCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        } else {
            result = msg.data[0];
        }

        return result;
    }

    /**
     * Same pattern as the other status getters: it throws on a null reply or a nonzero completion
     * code, and otherwise returns the first reply byte.
     */
    public byte getBIOSDATFileStatus() throws Exception {
        byte result = (byte) 0xff;
        IPMIMessage msg = getBIOSDATFileStatusCommand();
        if (msg == null) {
            throw new IPMIException(msg, "Call getBIOSDATFileStatusCommand failed");
        }
        if (msg.completionCode != 0) {
            throw ccode2Exception(msg);
        } else {
            result = msg.data[0];
        }

        return result;
    }

    /**
     * General file upload
     *
     * @param fileSelector
     * @param path
     * @throws Exception
     */
    public boolean generalFileUpload(byte fileSelector, String path) throws Exception {

        // Delegates with console output on, so the section banners, reservation ID and file size
        // are printed along with the progress bar.
        return generalFileUpload(fileSelector, path, true);
    }

    /**
     * General file upload
     *
     * @param fileSelector
     * @param path
     * @param isConsole
     * @throws Exception
     */
    public boolean generalFileUpload(byte fileSelector, String path, boolean isConsole)
            throws Exception {

        // ipmi data variable
        byte[] resvIDRev = null; // byte[4]
        byte[] fileSizeIn = new byte[4];
        byte[] fileLocationIn = null;
        byte[] fileDataIn = null; // 1024
        boolean apply = false;

        // file IO variables
        File file = new File(path);
        // The file is opened before the reservation request, so each early exit below closes it
        // itself before returning or throwing. A missing path throws here, before any request is
        // sent.
        RandomAccessFile raFile = new RandomAccessFile(file, "r");

        // printing variables
        int mod = 0; // for print flag

        long sTime = System.currentTimeMillis();
        if (isConsole) {
            mout.println("====================================");
            mout.println("Prepare reservation ID");
            mout.println("====================================");
        }
        try {
            // get IPMI reservation ID
            resvIDRev = getUploadResvID();
            if (isConsole) {
                mout.println("Reservation ID: " + ByteUtility.bytesToHex(resvIDRev));
            }
        } catch (IPMIException e) {
            raFile.close();
            // For selectors 0x01 and 0x05 a failed reservation prints "Not a supported command"
            // and ends the upload with false instead of an exception. Any other selector throws an
            // Exception carrying the completion code text from ccText.
            if (fileSelector == 0x01 || fileSelector == 0x05) {
                mout.println("Not a supported command");
                return false;
            }
            throw new Exception("Prepare reservation ID failed(" + ccText(e) + ")");
        }
        if (isConsole) {
            mout.println();
        }

        if (isConsole) {
            mout.println("====================================");
            mout.println("Start file upload");
            mout.println("====================================");
        }
        // The length is cast to int for the size field sent in the start request. The same
        // file.length() call drives the progress percentage in the loop.
        long fSize = file.length();
        ByteUtility.intTo4Bytes(fileSizeIn, 0, (int) fSize);
        try {
            startFileUpload(resvIDRev, fileSizeIn);
            if (isConsole) {
                mout.println("File Size: " + fSize + " bytes");
            }
        } catch (IPMIException e) {
            raFile.close();
            throw new Exception("Start file upload failed(" + ccText(e) + ")");
        }
        if (isConsole) {
            mout.println();
        }

        if (isConsole) {
            mout.println("====================================");
            mout.println("Uploading file");
            mout.println("====================================");
        }
        mout.print("Progress:|");
        fileDataIn = new byte[1024];
        // Reads 1024-byte chunks until read returns -1, and sends each chunk with its starting
        // byte position. For example, a 2500-byte file goes out as 1024 bytes at 0, 1024 at 1024,
        // then 452 at 2048.
        for (int size = 0, offset = 0; (size = raFile.read(fileDataIn, 0, fileDataIn.length)) != -1;) {
            fileLocationIn = new byte[4];
            ByteUtility.intTo4Bytes(fileLocationIn, 0, offset);
            // A short read is copied into an array of exactly size bytes so that the request
            // length matches the bytes read. The shortened array then becomes the read buffer for
            // any later read.
            if (size != 1024) {
                byte[] value = new byte[size];
                System.arraycopy(fileDataIn, 0, value, 0, size);
                fileDataIn = value;
            }
            try {
                fileUpload(resvIDRev, fileLocationIn, fileDataIn);
            } catch (IPMIException e) {
                raFile.close();
                throw new Exception("File upload error. Location = " + offset + "("
                        + ccText(e) + ")");
            }
            offset += size;
            // The length is read again for every chunk, and the bar is skipped when it is zero, so
            // the percentage never divides by zero.
            fSize = file.length();
            if (fSize != 0) {
                // A '>' is printed only when the whole percentage rises to an even value, so at
                // most 50 marks appear. With a 4096-byte file, p goes 25, 50, 75, 100, and only 50
                // and 100 print.
                int p = (int) (offset * 100 / fSize);
                if (p > mod) {
                    if (p % 2 == 0) {
                        mout.print(">");
                    }
                    mod = p;
                }
            }
        }
        // The progress header, bar and closing "| 100%" are printed whether or not isConsole is
        // set; only the banners depend on it.
        mout.println("| 100%");

        if (isConsole) {
            mout.println("====================================");
            mout.println("Apply file");
            mout.println("====================================");
        }
        try {
            // apply becomes true only after the apply request succeeds. Every earlier failure
            // throws or returns false, so a true return means the whole sequence completed.
            applyFile(resvIDRev, fileSelector);
            apply = true;
            printTimeString("Upload Time", (System.currentTimeMillis() - sTime));
            mout.println("Upload successfully");
        } catch (IPMIException e) {
            raFile.close();
            throw new Exception("File upload done error(" + ccText(e) + ")");
        }
        raFile.close();

        return apply;
    }

    /**
     * General file upload
     *
     * @param fileSelector
     * @param bData
     * @param isConsole
     * @throws Exception
     */
    public boolean generalFileUpload(byte fileSelector, byte[] bData, boolean isConsole)
            throws Exception {

        // ipmi data variable
        byte[] resvIDRev = null; // byte[4]
        byte[] fileSizeIn = new byte[4];
        byte[] fileLocationIn = null;
        byte[] fileDataIn = null; // 1024
        boolean apply = false;

        // Works like the file-based upload but slices this array instead of reading a file, so no
        // failure path has anything to close.
        int dataLength = bData.length;

        // printing variables
        int mod = 0; // for print flag

        long sTime = System.currentTimeMillis();
        if (isConsole) {
            mout.println("====================================");
            mout.println("Prepare reservation ID");
            mout.println("====================================");
        }
        try {
            // get IPMI reservation ID
            resvIDRev = getUploadResvID();
            if (isConsole) {
                mout.println("Reservation ID: " + ByteUtility.bytesToHex(resvIDRev));
            }
        } catch (IPMIException e) {
            if (fileSelector == 0x01 || fileSelector == 0x05) {
                mout.println("Not a supported command");
                return false;
            }
            throw new Exception("Prepare reservation ID failed(" + ccText(e) + ")");
        }

        if (isConsole) {
            mout.println();
        }
        if (isConsole) {
            mout.println("====================================");
            mout.println("Start file upload");
            mout.println("====================================");
        }
        // An empty array gives size 0. The chunk loop below is then skipped, leaving only the
        // start and apply requests.
        long fSize = dataLength;
        ByteUtility.intTo4Bytes(fileSizeIn, 0, (int) fSize);
        try {
            startFileUpload(resvIDRev, fileSizeIn);
            if (isConsole) {
                mout.println("File Size: " + fSize + " bytes");
            }
        } catch (IPMIException e) {
            throw new Exception("Start file upload failed(" + ccText(e) + ")");
        }
        if (isConsole) {
            mout.println();
        }
        if (isConsole) {
            mout.println("====================================");
            mout.println("Uploading file");
            mout.println("====================================");
        }
        mout.print("Progress:|");

        for (int size = 0, offset = 0; offset < bData.length;) {
            fileLocationIn = new byte[4];
            ByteUtility.intTo4Bytes(fileLocationIn, 0, offset);
            // Each chunk is at most 1024 bytes and the last is whatever remains. For 2500 bytes
            // that is 1024 at 0, 1024 at 1024, then 452 at 2048.
            int left = bData.length - offset;
            if (left < 1024) {
                size = bData.length - offset;
            } else {
                size = 1024;
            }
            fileDataIn = Arrays.copyOfRange(bData, offset, offset + size);
            // This call is not inside a try, so a failing chunk throws the IPMIException itself.
            // The file-based variant instead wraps it in an Exception naming the location.
            fileUpload(resvIDRev, fileLocationIn, fileDataIn);
            offset += size;
            // No zero guard is needed: the loop body runs only while offset is below bData.length,
            // so the divisor is positive.
            int p = (offset * 100 / bData.length);
            if (p > mod) {
                if (p % 2 == 0) {
                    mout.print(">");
                }
                mod = p;
            }
        }
        mout.println("| 100%");
        if (isConsole) {
            mout.println("====================================");
            mout.println("Apply file");
            mout.println("====================================");
        }
        try {
            applyFile(resvIDRev, fileSelector);
            apply = true;
            printTimeString("Upload Time", (System.currentTimeMillis() - sTime));
            mout.println("Upload successfully");
        } catch (IPMIException e) {
            throw new Exception("File upload done error(" + ccText(e) + ")");
        }
        return apply;
    }

    /**
     * General file download
     *
     * @param fileSelector
     * @param path
     * @throws Exception
     */
    public boolean generalFileDownload(byte fileSelector, String path) throws Exception {

        // Delegates with console output on and silent off.
        return generalFileDownload(fileSelector, path, true);
    }

    /**
     * General file download
     *
     * @param fileSelector
     * @param path
     * @param isConsole
     * @throws Exception
     */
    public boolean generalFileDownload(byte fileSelector, String path, boolean isConsole)
            throws Exception {

        // Defaults silent to false. That suppresses the progress bar, timing and success lines,
        // which are printed only when silent is true.
        return generalFileDownload(fileSelector, path, isConsole, false);
    }

    /**
     * General file download
     *
     * @param fileSelector
     * @param path
     * @param isConsole
     * @param silent
     * @throws Exception
     */
    public boolean generalFileDownload(byte fileSelector, String path, boolean isConsole, boolean silent)
            throws Exception {

        // ipmi data variable
        byte[] resvIDRev = null; // byte[4]
        // Ends up holding the complete downloaded content, which is written to path in one call.
        byte[] fileSizeOut = null;

        byte[] fileLocationIn = null;
        // Holds the four size bytes from prepareFileDownloadDone. It stays null while the
        // controller reports the file not ready.
        byte[] maxChunkOut = null; // byte[4]
        byte[] fileDataIn = null;

        // file IO variables
        OutputStream output;
        int dataLength = 0;

        // printing variables
        int mod = 0; // for print flag
        long sTime = System.currentTimeMillis();

        if (isConsole) {
            mout.println("====================================");
            mout.println("Prepare reservation ID");
            mout.println("====================================");
        }

        try {
            // get data if IPMI reservation ID ok
            resvIDRev = prepareFileDownload(fileSelector);
            if (isConsole) {
                mout.println("Reservation ID: " + ByteUtility.bytesToHex(resvIDRev));
            }
        } catch (IPMIException e) {
            // When preparation fails, selectors 0x01 and 0x05 end with false. The "Not a supported
            // command" line appears only when silent is true, and every other selector throws.
            if (fileSelector == 0x01 || fileSelector == 0x05) {
                if (silent) {
                    mout.println("Not a supported command");
                }
                return false;
            }
            throw new Exception("Prepare reservation ID failed(" + ccText(e) + ")");
        }
        if (isConsole) {
            mout.println();
        }

        if (isConsole) {
            mout.println("====================================");
            mout.println("Prepare download file");
            mout.println("====================================");
        }

        // Counts retries of the readiness poll. After the first request, up to 60 more are sent
        // 500 ms apart, about 30 seconds, with a dot on every fourth retry when isConsole is set.
        int i = 0;
        try {
            // wait until the file is ready; the result is the file size
            maxChunkOut = prepareFileDownloadDone(resvIDRev);
            for (; maxChunkOut == null;) {
                // 60 times
                if (i++ == 60) {
                    break;
                }
                // 500ms
                Thread.sleep(500);
                if (i > 0 && i % 4 == 0 && isConsole) {
                    mout.print(".");
                }
                maxChunkOut = prepareFileDownloadDone(resvIDRev);
            }

            // A timeout is handled like a reservation failure: false for selectors 0x01 and 0x05,
            // an Exception for the rest. A plain Exception thrown inside this try is not an
            // IPMIException, so it leaves the method with its own message.
            if (maxChunkOut == null) {
                if (fileSelector == 0x01 || fileSelector == 0x05) {
                    if (silent) {
                        mout.println("Not a supported command");
                    }
                    return false;
                }
                throw new Exception("Prepare download file timeout");
            }
            if (isConsole) {
                mout.println();
                mout.println("Max Chunk Size = " + ByteUtility.bytesToHex(maxChunkOut));
            }
        } catch (IPMIException e) {
            throw new Exception("Prepare download file failed(" + ccText(e) + ")");
        }
        if (isConsole) {
            mout.println();
        }

        if (isConsole) {
            mout.println("====================================");
            mout.println("Download file");
            mout.println("====================================");
        }

        // The four size bytes are read least significant first: 00 10 00 00 gives 0x1000, which is
        // 4096 bytes. A set top bit in the last byte makes the int negative, and the next check
        // rejects it.
        dataLength = ((maxChunkOut[0] & 0xFF) + ((maxChunkOut[1] & 0xFF) << 8)
                + ((maxChunkOut[2] & 0xFF) << 16) + ((maxChunkOut[3] & 0xFF) << 24));
        if (dataLength < 0) {
            throw new Exception("Invalid file size: " + dataLength);
        }
        // Chunks collect in memory, and path is opened only after every chunk has arrived. A
        // failure mid-transfer therefore neither creates nor truncates the output file.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        if (isConsole) {
            mout.println("File Size: " + dataLength + " bytes");
        }
        if (silent) {
            mout.print("Downloading progress:|");
        }
        // Download File
        for (int offset = 0; offset < dataLength;) {
            // File location
            fileLocationIn = new byte[4];
            ByteUtility.intTo4Bytes(fileLocationIn, 0, offset);

            // File length
            fileDataIn = new byte[2];
            // Each request asks for the smaller of left and 1024, encoded as a two-byte length.
            // For a 2500-byte file the requests ask for 1024, 1024, then 452.
            int left = dataLength - offset;
            if (left < 1024) {
                ByteUtility.intTo2Bytes(fileDataIn, 0, left);
            } else {
                ByteUtility.intTo2Bytes(fileDataIn, 0, 1024);
            }
            byte[] data = null;
            try {
                // Return data
                data = fileDownload(resvIDRev, fileLocationIn, fileDataIn);
            } catch (IPMIException e) {
                throw new Exception("Download file failed(" + ccText(e) + ")");
            }

            // Save data
            if (data == null || data.length == 0 || data.length > left) {
                throw new Exception("Download file failed(invalid data length)");
            }
            buffer.write(data, 0, data.length);
            offset += data.length;

            // Printing progress bar
            int p = (int) ((long) offset * 100 / dataLength);
            if (p > mod) {
                if (p % 2 == 0 && silent) {
                    mout.print(">");
                }
                mod = p;
            }
        }
        if (silent) {
            mout.println("| 100%");
        }
        // write File
        fileSizeOut = buffer.toByteArray();
        // The output file is opened only now and is closed in finally even if the write throws. An
        // existing file at path is replaced.
        output = new FileOutputStream(path);
        try {
            output.write(fileSizeOut);
        } finally {
            output.close();
        }
        if (silent) {
            mout.println();
        }

        if (isConsole) {
            mout.println("====================================");
            mout.println("Download file done");
            mout.println("====================================");
        }
        // End download file
        boolean apply = false;
        try {
            // The done request is sent only after the file is written, so if writing fails it is
            // never sent. apply is set just before any printing, so a successful done request
            // always returns true.
            fileDownloadDone(resvIDRev);
            apply = true;
            if (silent) {
                printTimeString("Download Time", System.currentTimeMillis() - sTime);
            }
            if (silent) {
                mout.println("Download successfully");
            }
        } catch (IPMIException e) {
            throw new Exception("File download done error(" + ccText(e) + ")");
        }
        if (silent) {
            mout.println();
        }
        return apply;
    }

    /**
     * General file download
     *
     * @param fileSelector
     * @param isConsole
     * @param silent
     * @throws Exception
     */
    public byte[] generalFileDownloadbyArray(byte fileSelector, boolean isConsole, boolean silent)
            throws Exception {

        // ipmi data variable
        byte[] resvIDRev = null; // byte[4]
        byte[] fileSizeOut = null;
        byte[] fileLocationIn = null;
        byte[] maxChunkOut = null; // byte[4]
        byte[] fileDataIn = null;

        int dataLength = 0;

        // printing variables
        int mod = 0; // for print flag
        long sTime = System.currentTimeMillis();

        if (isConsole) {
            mout.println("====================================");
            mout.println("Prepare reservation ID");
            mout.println("====================================");
        }
        try {
            // get data if IPMI reservation ID ok
            resvIDRev = prepareFileDownload(fileSelector);
            if (isConsole) {
                mout.println("Reservation ID: " + ByteUtility.bytesToHex(resvIDRev));
            }
        } catch (IPMIException e) {

            // When preparation fails, selectors 0x01 and 0x05 raise an IPMIException carrying only
            // a text message. There is no false return here because the method returns the
            // downloaded bytes.
            if (fileSelector == 0x01 || fileSelector == 0x05) {
                throw new IPMIException("Not a supported command");
            }
            throw new Exception("Prepare reservation ID failed(" + ccText(e) + ")");
        }
        if (isConsole) {
            mout.println();
        }
        if (isConsole) {
            mout.println("====================================");
            mout.println("Prepare download file");
            mout.println("====================================");
        }
        // The wait is shorter than in the file variant: up to 30 retries 250 ms apart, about 7.5
        // seconds after the first request.
        int i = 0;
        try {
            // wait until the file is ready; the result is the file size
            maxChunkOut = prepareFileDownloadDone(resvIDRev);

            for (; maxChunkOut == null;) {
                // 30 times
                if (i++ == 30) {
                    break;
                }
                // 250ms
                Thread.sleep(250);

                if (i > 0 && i % 4 == 0 && isConsole) {
                    mout.print(".");
                }
                maxChunkOut = prepareFileDownloadDone(resvIDRev);
            }
            if (maxChunkOut == null) {
                if (fileSelector == 0x01 || fileSelector == 0x05) {
                    throw new IPMIException("Not a supported command");
                }
                throw new Exception("Prepare download file timeout");
            }
            if (isConsole) {
                mout.println();
                mout.println("Max Chunk Size = " + ByteUtility.bytesToHex(maxChunkOut));
            }
        } catch (IPMIException e) {
            // An IPMIException with no reply attached is rethrown as is, keeping its type and
            // message for the caller. One with a reply is wrapped in an Exception carrying its
            // completion code text.
            if (e.getIPMIMessage() == null) {
                throw e;
            }
            throw new Exception("Prepare download file failed(" + ccText(e) + ")");
        }
        if (isConsole) {
            mout.println();
        }
        if (isConsole) {
            mout.println("====================================");
            mout.println("Download file");
            mout.println("====================================");
        }

        dataLength = ((maxChunkOut[0] & 0xFF) + ((maxChunkOut[1] & 0xFF) << 8)
                + ((maxChunkOut[2] & 0xFF) << 16) + ((maxChunkOut[3] & 0xFF) << 24));
        if (dataLength < 0) {
            throw new Exception("Invalid file size: " + dataLength);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        if (isConsole) {
            mout.println("File Size: " + dataLength + " bytes");
        }

        if (silent) {
            mout.print("Downloading progress:|");
        }

        for (int offset = 0; offset < dataLength;) {
            // File location
            fileLocationIn = new byte[4];
            ByteUtility.intTo4Bytes(fileLocationIn, 0, offset);

            // File length
            fileDataIn = new byte[2];
            int left = dataLength - offset;
            if (left < 1024) {
                ByteUtility.intTo2Bytes(fileDataIn, 0, left);
            } else {
                ByteUtility.intTo2Bytes(fileDataIn, 0, 1024);
            }
            byte[] data = null;
            try {
                data = fileDownload(resvIDRev, fileLocationIn, fileDataIn);
            } catch (IPMIException e) {
                throw new Exception("Download file failed(" + ccText(e) + ")");
            }
            // Same length rule as the file variant: empty or oversized replies stop the download,
            // and shorter ones move offset by their real length.
            if (data == null || data.length == 0 || data.length > left) {
                throw new Exception("Download file failed(invalid data length)");
            }
            buffer.write(data, 0, data.length);
            offset += data.length;

            int p = (int) ((long) offset * 100 / dataLength);
            if (p > mod) {
                if (p % 2 == 0 && silent) {
                    mout.print(">");
                }
                mod = p;
            }
        }
        if (silent) {
            mout.println("| 100%");
        }
        if (isConsole) {
            mout.println("====================================");
            mout.println("Download file done");
            mout.println("====================================");
        }
        try {
            fileDownloadDone(resvIDRev);
            if (silent) {
                printTimeString("Download Time", System.currentTimeMillis() - sTime);
            }
            if (silent) {
                mout.println("Download successfully");
            }
        } catch (IPMIException e) {
            throw new Exception("File download done error(" + ccText(e) + ")");
        }
        if (silent) {
            mout.println();
        }
        // The bytes are handed back only after the done request, so a failing done request throws
        // and the downloaded data is lost to the caller.
        fileSizeOut = buffer.toByteArray();
        return fileSizeOut;
    }

    /**
     * BMC File upload
     *
     * @param path
     * @throws Exception
     */
    public boolean fileUpload(String path) throws Exception {

        // printing variables
        int p = 0;
        int mod = 0; // for print flag

        // file IO variables
        File file = new File(path);

        // ipmi data variable
        byte fileSelectorIn = 0x01;
        byte[] resvIDRev = null; // byte[4]
        byte[] fileSizeIn = new byte[4];
        byte[] fileLocationIn = null;
        byte[] fileDataIn = null; // 1024

        // sTime feeds Total Elapse Time. That time covers everything from the support probe to the
        // apply step, while Upload Time below covers only the chunk loop.
        long sTime = System.currentTimeMillis();

        mout.println("");
        mout.println("====================================");
        mout.println("Verify support for OOB feature");
        mout.println("====================================");
        // getBIOSNVUpdateStatus is called only as a probe. Its value is ignored, and any
        // IPMIException is reported as the controller lacking OOB support.
        try {
            getBIOSNVUpdateStatus();
            mout.println("BMC supports OOB features");
        } catch (IPMIException e) {
            throw new Exception("BMC does not support OOB feature");
        }
        mout.println("");
        mout.println("====================================");
        mout.println("Get reservation ID");
        mout.println("====================================");
        try {
            // get IPMI reservation ID
            resvIDRev = getUploadResvID();
        } catch (IPMIException e) {
            throw new Exception("Get reservation ID error(" + ccText(e) + ")");
        }
        mout.println("Reservation ID = " + ByteUtility.bytesToHex(resvIDRev));
        mout.println("");
        mout.println("====================================");
        mout.println("Start IPMI configuration file upload");
        mout.println("====================================");
        long fSize = file.length();
        // The size sent in the start request comes from the file length before the file is opened
        // for reading.
        ByteUtility.intTo4Bytes(fileSizeIn, 0, (int) fSize);
        try {
            startFileUpload(resvIDRev, fileSizeIn);
        } catch (IPMIException e) {
            throw new Exception("Start file upload error(" + ccText(e) + ")");
        }
        mout.println("File Size: " + fSize + " bytes");
        mout.println("");
        mout.println("====================================");
        mout.println("Uploading IPMI configuration file");
        mout.println("====================================");
        mout.print("Progress:|");
        long sBiosFileTime = System.currentTimeMillis();
        // The file is opened after the start request, so the failure paths before this point have
        // nothing to close.
        RandomAccessFile raFile = new RandomAccessFile(file, "r");
        fileDataIn = new byte[1024];
        for (int size = 0, offset = 0; (size = raFile.read(fileDataIn, 0, fileDataIn.length)) != -1;) {
            fileLocationIn = new byte[4];
            ByteUtility.intTo4Bytes(fileLocationIn, 0, offset);
            if (size != 1024) {
                byte[] value = new byte[size];
                System.arraycopy(fileDataIn, 0, value, 0, size);
                fileDataIn = value;
            }

            try {
                fileUpload(resvIDRev, fileLocationIn, fileDataIn);
            } catch (IPMIException e) {
                raFile.close();
                throw new Exception("File upload error. Location = " + offset + "("
                        + ccText(e) + ")");
            }
            offset += size;
            // The length is read again on every chunk, with a zero guard before the division. The
            // percentage and '>' marks follow the same even-step rule as generalFileUpload.
            fSize = file.length();
            if (fSize != 0) {
                p = (int) (offset * 100 / fSize);
                if (p > mod) {
                    if (p % 2 == 0) {
                        mout.print(">");
                    }
                    mod = p;
                }
            }
        }
        mout.println("| 100%");
        printTimeString("Upload Time", System.currentTimeMillis() - sBiosFileTime);

        mout.println("");
        mout.println("====================================");
        mout.println("Apply file");
        mout.println("====================================");
        try {
            // This routine always uploads with selector 0x01. Unlike generalFileUpload, it has no
            // false return for an unsupported selector; any failure here throws.
            applyFile(resvIDRev, fileSelectorIn);
        } catch (IPMIException e) {
            raFile.close();
            throw new Exception("Apply IPMI configuration file error("
                    + ccText(e) + ")");
        }
        mout.println("Done");
        printTimeString("Total Elapse Time", System.currentTimeMillis() - sTime);

        raFile.close();
        return true;
    }

    /**
     * BMC File download
     *
     * @param path
     * @throws Exception
     */
    public boolean fileDownload(String path) throws Exception {

        // ipmi data variable
        byte fileSelectorOut = 0x01;
        byte[] resvIDRev = null; // byte[4]
        byte[] fileSizeOut = null;

        byte[] fileLocationIn = null;
        byte[] maxChunkOut = null; // byte[4]
        byte[] fileDataIn = null;

        // file IO variables
        OutputStream output;
        int dataLength = 0;

        // printing variables
        int p = 0;
        int mod = 0; // for print flag

        long sTime = System.currentTimeMillis();

        mout.println("");
        mout.println("====================================");
        mout.println("Verify support for OOB feature");
        mout.println("====================================");
        try {
            // The same probe as the upload: the status value is ignored, and only an IPMIException
            // stops the download.
            getBIOSNVUpdateStatus();
            mout.println("BMC supports OOB features");
        } catch (IPMIException e) {
            throw new Exception("BMC does not support OOB feature");
        }
        mout.println("");
        mout.println("=========================================");
        mout.println("Prepare IPMI configuration file download");
        mout.println("=========================================");
        try {
            // get data if IPMI reservation ID ok
            resvIDRev = prepareFileDownload(fileSelectorOut);
        } catch (IPMIException e) {
            throw new Exception("Get prepare file download error("
                    + ccText(e) + ")");
        }
        mout.println("Reservation ID = " + ByteUtility.bytesToHex(resvIDRev));
        mout.println("");
        mout.println("=========================================");
        mout.println("Prepare IPMI configure file download done");
        mout.println("=========================================");
        int i = 0;
        try {
            // wait until the file is ready; the result is the file size
            maxChunkOut = prepareFileDownloadDone(resvIDRev);
            // Up to 30 retries one second apart, about 30 seconds after the first request, with a
            // dot printed on every retry.
            for (; maxChunkOut == null;) {
                // 30 times
                if (i++ == 30) {
                    break;
                }
                // 1000ms
                Thread.sleep(1000);

                mout.print(".");

                maxChunkOut = prepareFileDownloadDone(resvIDRev);
            }
            if (maxChunkOut == null) {
                throw new Exception("File prepare timeout");
            }
            mout.println("");
            mout.println("Max Chunk Size = " + ByteUtility.bytesToHex(maxChunkOut));
        } catch (IPMIException e) {
            throw new Exception("Get prepare file download done error("
                    + ccText(e) + ")");
        }
        mout.println("");
        mout.println("=========================================");
        mout.println("IPMI configure file download");
        mout.println("=========================================");
        mout.print("Progress:|");
        long sBiosFileTime = System.currentTimeMillis();
        // Decoded least significant byte first, as in generalFileDownload. A negative result is
        // rejected before any chunk is requested.
        dataLength = ((maxChunkOut[0] & 0xFF) + ((maxChunkOut[1] & 0xFF) << 8)
                + ((maxChunkOut[2] & 0xFF) << 16) + ((maxChunkOut[3] & 0xFF) << 24));
        mout.println("File Size: " + dataLength + " bytes");
        if (dataLength < 0) {
            throw new Exception("Invalid file size: " + dataLength);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Download File
        for (int length1 = 0; length1 < dataLength;) {
            // File location
            fileLocationIn = new byte[4];
            ByteUtility.intTo4Bytes(fileLocationIn, 0, length1);

            // File length
            fileDataIn = new byte[2];
            int left = dataLength - length1;
            if (left < 1024) {
                ByteUtility.intTo2Bytes(fileDataIn, 0, left);
            } else {
                ByteUtility.intTo2Bytes(fileDataIn, 0, 1024);
            }
            byte[] data = null;
            try {
                // Return data
                data = fileDownload(resvIDRev, fileLocationIn, fileDataIn);
            } catch (IPMIException e) {
                throw new Exception("File download error("
                        + ccText(e) + ")");
            }

            // Save data
            if (data == null || data.length == 0 || data.length > left) {
                throw new Exception("File download error(invalid data length)");
            }
            buffer.write(data, 0, data.length);
            length1 += data.length;

            // Printing progress bar
            p = (int) ((long) length1 * 100 / dataLength);
            if (p > mod) {
                if (p % 2 == 0) {
                    mout.print(">");
                }
                mod = p;
            }
        }
        mout.println("| 100%");
        fileSizeOut = buffer.toByteArray();
        // path is opened only after every chunk is buffered, so a failed transfer leaves any
        // existing file at path untouched.
        output = new FileOutputStream(path);
        try {
            output.write(fileSizeOut);
        } finally {
            output.close();
        }
        printTimeString("Download Time", System.currentTimeMillis() - sBiosFileTime);
        mout.println("");
        mout.println("=========================================");
        mout.println("IPMI configuration file download done");
        mout.println("=========================================");
        // End download file
        try {
            // The done request comes after the file is written. If writing throws, the done
            // request is never sent.
            fileDownloadDone(resvIDRev);
        } catch (IPMIException e) {
            throw new Exception("File download done error("
                    + ccText(e) + ")");
        }
        mout.println("Done");
        printTimeString("Total Elapse Time", System.currentTimeMillis() - sTime);

        return true;
    }

    /**
     * BIOS configuration file upload
     *
     * @param path
     * @param ops
     * @throws Exception
     */
    public boolean biosConfigurationUpload(String path, int ops) throws Exception {

        // printing variables
        int p = 0;
        int mod = 0; // for print flag

        // file IO variables
        File file = new File(path);

        // ipmi data variable
        byte fileSelectorIn = 0x02;
        byte[] resvIDRev = null; // byte[4]
        byte[] fileSizeIn = new byte[4];
        byte[] fileLocationIn = null;
        byte[] fileDataIn = null; // 1024

        long sTime = System.currentTimeMillis();

        // Bit 0 of ops requests the reboot and confirmation sequence after saving; the other bits
        // are ignored. For example, ops = 3 reboots, while ops = 2 stops after the apply step.
        boolean rebooting = (ops & 1) == 1 ? true : false;

        mout.println("");
        mout.println("====================================");
        mout.println("Verify support for OOB feature");
        mout.println("====================================");
        try {
            //get BIOS Status
            byte status = getSystemConfiguration();

            // Bit 0x10 of the configuration byte must be set. The plain Exception thrown otherwise
            // is not an IPMIException, so it passes out of this try with its own message.
            if ((status & 0x10) == 0x10) {
                mout.println("BIOS supports OOB features");
            } else {
                throw new Exception("BIOS does not support OOB feature");
            }
        } catch (IPMIException e) {
            throw new Exception("Confirm BIOS OOB support error("
                    + ccText(e) + ")");
        }
        try {
            //get BMC Status
            getBIOSNVUpdateStatus();
            mout.println("BMC supports OOB features");
        } catch (IPMIException e) {
            throw new Exception("BMC does not support OOB feature");
        }
        mout.println("");
        mout.println("====================================");
        mout.println("Get reservation ID");
        mout.println("====================================");
        try {
            // get IPMI reservation ID
            resvIDRev = getUploadResvID();
        } catch (IPMIException e) {
            throw new Exception("Get reservation ID error(" + ccText(e) + ")");
        }
        mout.println("Reservation ID = " + ByteUtility.bytesToHex(resvIDRev));
        mout.println("");
        mout.println("====================================");
        mout.println("Start uploading BIOS configuration file");
        mout.println("====================================");
        long fSize = file.length();
        ByteUtility.intTo4Bytes(fileSizeIn, 0, (int) fSize);
        try {
            startFileUpload(resvIDRev, fileSizeIn);
        } catch (IPMIException e) {
            throw new Exception("Start file upload error(" + ccText(e) + ")");
        }
        mout.println("File Size: " + fSize + " bytes");
        mout.println("");
        mout.println("====================================");
        mout.println("Uploading BIOS configuration file");
        mout.println("====================================");
        mout.print("Progress:|");
        long sBiosFileTime = System.currentTimeMillis();
        RandomAccessFile raFile = new RandomAccessFile(file, "r");
        fileDataIn = new byte[1024];
        for (int size = 0, offset = 0; (size = raFile.read(fileDataIn, 0, fileDataIn.length)) != -1;) {
            fileLocationIn = new byte[4];
            ByteUtility.intTo4Bytes(fileLocationIn, 0, offset);

            if (size != 1024) {
                byte[] value = new byte[size];
                System.arraycopy(fileDataIn, 0, value, 0, size);
                fileDataIn = value;
            }
            try {
                fileUpload(resvIDRev, fileLocationIn, fileDataIn);
            } catch (IPMIException e) {
                raFile.close();
                throw new Exception("File upload error. Location = "
                        + offset + "(" + ccText(e) + ")");
            }
            offset += size;
            fSize = file.length();
            if (fSize != 0) {
                p = (int) (offset * 100 / fSize);
                if (p > mod) {
                    if (p % 2 == 0) {
                        mout.print(">");
                    }
                    mod = p;
                }
            }
        }
        mout.println("| 100%");
        printTimeString("Upload Time", System.currentTimeMillis() - sBiosFileTime);

        // Closed before the apply step, so the apply failure path below has nothing to close.
        raFile.close();

        mout.println("");
        mout.println("====================================");
        mout.println("Save BIOS configuration");
        mout.println("====================================");
        try {
            applyFile(resvIDRev, fileSelectorIn);
        } catch (IPMIException e) {
            throw new Exception("Apply BIOS configuration file error("
                    + ccText(e) + ")");
        }
        mout.println("Success");

        // Without the reboot bit the method returns right after the apply step. It does not poll
        // getBIOSNVUpdateStatus to see the update finish.
        if (!rebooting) {
            return true;
        }

        mout.println("");
        mout.println("====================================");
        mout.println("Reboot & check system power status");
        mout.println("====================================");
        // The chassis helper sends the shutdown and power requests on this object's interface.
        // getPowerStatus calls from here on sit outside any try, so their IPMIExceptions reach the
        // caller unwrapped.
        IPMIChassisCommand chassisCmd = new IPMIChassisCommand(ipmiInterface);
        IPMIGlobalCommand globalCmd = new IPMIGlobalCommand(ipmiInterface);

        // power status: 1 = on, 0 = off
        if (getPowerStatus() == 1) {
            // Shut down the system softly
            chassisCmd.softShutdown();
            mout.println("Going to shutdown the system softly");
            int count = 0;
            mout.println("Wait 300 seconds for soft shutdown. If the system does not respond, it will be forced to restart automatically.");
            // count runs from 1 to 300 with a one-second sleep each pass, about five minutes.
            // Power is checked only from count 11, so an off reading ends the wait no earlier than
            // ten seconds in. The soft shutdown is resent at 60, 120, 180 and 240, and a dot marks
            // each other second.
            for (; count++ != 300;) {
                if (count > 10 && getPowerStatus() == 0) {
                    break;
                }
                if (count % 60 == 0) {
                    if (count != 300) {
                        mout.println();
                        mout.println("Going to shutdown the system softly");
                        chassisCmd.softShutdown();
                    }
                } else {
                    mout.print(".");
                }

                // Get system status timeout: 300s
                Thread.sleep(1000);
            }
            mout.println("");
        }

        // Power off after the wait, or already off at the start, leads straight to power-up. Power
        // still on means the soft shutdown did not take effect, so a hard power down comes first.
        if (getPowerStatus() == 0) {
            chassisCmd.powerUp();
            mout.println("Going to power up the system");
        } else // System power is on, reset has not taken effect
        {
            // Power off the system
            mout.println("\nGoing to force shutdown the system");
            chassisCmd.powerDown();

            Thread.sleep(2000);

            mout.print("Detecting system power status");
            int i = 0;
            // After the two-second pause, power is polled once a second. If it still reads on
            // after ten one-second waits, the method throws.
            for (; getPowerStatus() == 1;) {
                if (i >= 10) {
                    throw new Exception("Can not shut down this system");
                }
                Thread.sleep(1000);
                i++;
            }
            mout.println("\nSystem power status: off");

            // Power on the system
            Thread.sleep(2000);
            mout.print("\nGoing to power up the system");
            chassisCmd.powerUp();
        }
        mout.println("");
        mout.print("Detecting system power status");
        int i = 0;
        // Waits for power on. powerUp is resent every 30 polls (30, 60, 90 and 120), and a poll
        // that still reads off after 120 one-second waits throws, about two minutes in all.
        for (; getPowerStatus() == 0;) {
            // Get system status timeout: 120s
            if (i++ == 120) {
                throw new Exception("Can not turn on this system\nDetect system power status timeout");
            }
            // Retry after 30s
            if (i % 30 == 0) {
                chassisCmd.powerUp();
            }
            mout.print(".");
            Thread.sleep(1000);
        }
        mout.println("");
        mout.println("System power status: on");

        mout.println("");
        mout.println("====================================");
        mout.println("Confirming BIOS configuration had been applied");
        mout.println("====================================");
        i = 0;
        try {
            byte status;
            // Polls while the status is 0x02, for up to 180 one-second waits. Status 0 prints Done
            // and 1 throws. Any other value leaves the switch with nothing printed, and the method
            // still returns true.
            for (;;) {
                status = getBIOSNVUpdateStatus();
                if (status != 0x02) {
                    break;
                }
                if (i++ == 180) {
                    throw new Exception("Confirm BIOS configuration applied timeout");
                }
                Thread.sleep(1000);
                mout.print(".");
            }
            mout.println("");
            switch (status) {
                case 0:
                    mout.println("Done");
                    break;
                case 1:
                    throw new Exception("Update BIOS configuration failure");
            }
        } catch (IPMIException e) {
            throw new Exception("Confirm BIOS configuration applied error("
                    + ccText(e) + ")");
        }
        printTimeString("Total Elapse Time", System.currentTimeMillis() - sTime);

        return true;
    }

    /**
     * BIOS download configuration file
     *
     * @param path
     * @throws Exception
     */
    public boolean biosConfigurationDownload(String path) throws Exception {

        // ipmi data variable
        byte fileSelectorOut = 0x02;
        byte[] resvIDRev = null; // byte[4]
        byte[] fileSizeOut = null;

        byte[] fileLocationIn = null;
        byte[] maxChunkOut = null; // byte[4]
        byte[] fileDataIn = null;

        // file IO variables
        OutputStream output;
        int dataLength = 0;

        // printing variables
        int p = 0;
        int mod = 0; // for print flag

        long sTime = System.currentTimeMillis();

        mout.println("");
        mout.println("====================================");
        mout.println("Verify support for OOB feature");
        mout.println("====================================");
        try {
            //get BIOS Status
            byte status = getSystemConfiguration();
            // Same bit 0x10 test as the upload. The plain Exception for a missing bit passes out
            // of this try unwrapped.
            if ((status & 0x10) == 0x10) {
                mout.println("BIOS supports OOB features");
            } else {
                throw new Exception("BIOS does not support OOB feature");
            }
        } catch (IPMIException e) {
            throw new Exception("Confirm BIOS OOB support error("
                    + ccText(e) + ")");
        }
        try {
            getBIOSNVUpdateStatus();
            mout.println("BMC supports OOB features");
        } catch (IPMIException e) {
            throw new Exception("BMC does not support OOB feature");
        }
        try {
            //Init value fn = 0x00, data = 1 if support BIOS settings
            byte[] bdata = {0x01, 0x00, 0x00, 0x00, 0x00};
            // Sends sub-function 0 with first capability byte 1. Bit 0 of the first reply byte
            // must be set for the download to go on, and an empty reply makes info[0] throw.
            byte[] info = getSetBIOSOOBCapability((byte) 0x00, bdata);
            if ((info[0] & 0x01) == 0x01) {
                mout.println("Support get BIOS settings.");
            } else {
                throw new Exception("Not support get BIOS settings.");
            }
        } catch (IPMIException e) {
            throw new Exception("Get BIOS OOB capability feature error("
                    + ccText(e) + ")");
        }
        try {
            byte status = getBIOSCurrentSettingStatus();
            // Only status 0 stops the download. Any nonzero status, including values other than 1,
            // lets it continue.
            if (status == 0) {
                throw new Exception("BIOS NV update status is not available, you must reboot your system");
            }
        } catch (IPMIException e) {
            throw new Exception("Confirm BIOS current setting status error("
                    + ccText(e) + ")");
        }
        mout.println("BIOS NV update status is available");
        mout.println("");

        mout.println("=========================================");
        mout.println("Prepare BIOS configuration file download");
        mout.println("=========================================");
        try {
            // get data if IPMI reservation ID ok
            resvIDRev = prepareFileDownload(fileSelectorOut);
        } catch (IPMIException e) {
            throw new Exception("Get prepare file download error("
                    + ccText(e) + ")");
        }
        mout.println("Reservation ID = " + ByteUtility.bytesToHex(resvIDRev));
        mout.println("");
        mout.println("=========================================");
        mout.println("Prepare BIOS configure file download done");
        mout.println("=========================================");
        int i = 0;
        try {
            maxChunkOut = prepareFileDownloadDone(resvIDRev);
            // Up to 30 retries one second apart after the first request, with a dot on each retry,
            // before the timeout Exception.
            for (; maxChunkOut == null;) {
                if (i++ == 30) {
                    break;
                }
                Thread.sleep(1000);
                mout.print(".");
                maxChunkOut = prepareFileDownloadDone(resvIDRev);
            }
            if (maxChunkOut == null) {
                throw new Exception("File prepare timeout");
            }
            mout.println("");
            mout.println("Max Chunk Size = " + ByteUtility.bytesToHex(maxChunkOut));
        } catch (IPMIException e) {
            throw new Exception("Get prepare file download done error("
                    + ccText(e) + ")");
        }

        mout.println("");
        mout.println("=========================================");
        mout.println("BIOS configure file download");
        mout.println("=========================================");
        mout.print("Progress:|");
        long sBiosFileTime = System.currentTimeMillis();
        dataLength = ((maxChunkOut[0] & 0xFF) + ((maxChunkOut[1] & 0xFF) << 8)
                + ((maxChunkOut[2] & 0xFF) << 16) + ((maxChunkOut[3] & 0xFF) << 24));
        mout.println("File Size: " + dataLength + " bytes");
        if (dataLength < 0) {
            throw new Exception("Invalid file size: " + dataLength);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Download File
        for (int length = 0; length < dataLength;) {
            fileLocationIn = new byte[4];
            ByteUtility.intTo4Bytes(fileLocationIn, 0, length);

            fileDataIn = new byte[2];
            int left = dataLength - length;
            if (left < 1024) {
                ByteUtility.intTo2Bytes(fileDataIn, 0, left);
            } else {
                ByteUtility.intTo2Bytes(fileDataIn, 0, 1024);
            }
            byte[] data = null;
            try {
                // Return data
                data = fileDownload(resvIDRev, fileLocationIn, fileDataIn);
            } catch (IPMIException e) {
                throw new Exception("File download error("
                        + ccText(e) + ")");
            }

            // Save data
            if (data == null || data.length == 0 || data.length > left) {
                throw new Exception("File download error(invalid data length)");
            }
            buffer.write(data, 0, data.length);
            length += data.length;

            p = (int) ((long) length * 100 / dataLength);
            if (p > mod) {
                if (p % 2 == 0) {
                    mout.print(">");
                }
                mod = p;
            }
        }
        mout.println("| 100%");
        fileSizeOut = buffer.toByteArray();
        // The output file is opened only after every chunk is buffered, and closed in finally even
        // if the write throws.
        output = new FileOutputStream(path);
        try {
            output.write(fileSizeOut);
        } finally {
            output.close();
        }
        printTimeString("Download Time", System.currentTimeMillis() - sBiosFileTime);

        mout.println("");
        mout.println("=========================================");
        mout.println("BIOS configuration file download done");
        mout.println("=========================================");
        // End download file
        try {
            fileDownloadDone(resvIDRev);
        } catch (IPMIException e) {
            throw new Exception("File download done error("
                    + ccText(e) + ")");
        }
        mout.println("Done");
        printTimeString("Total Elapse Time", System.currentTimeMillis() - sTime);

        return true;
    }

    public boolean uploadIPMIConfiguration(String path) throws Exception {
        // A fresh instance is built for the call, so it prints through its own default MOut.G()
        // and not through any sink set with setMOut on this object. Any exception is printed as a
        // stack trace and turned into false.
        IPMIBMCFileCommand fileCmd = new IPMIBMCFileCommand(ipmiInterface);
        try {
            fileCmd.fileUpload(path);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean downloadIPMIConfiguration(String path) throws Exception {
        // Same pattern as uploadIPMIConfiguration, for the selector 0x01 download. False means any
        // exception, including a timeout or a failed file write.
        IPMIBMCFileCommand fileCmd = new IPMIBMCFileCommand(ipmiInterface);
        try {
            fileCmd.fileDownload(path);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean uploadBIOSConfiguration(String path, int ops) throws Exception {
        // Runs the BIOS upload on a fresh instance with the given ops, so the reboot bit is passed
        // through. Any failure, including one during the power cycle, becomes false after its
        // stack trace is printed.
        IPMIBMCFileCommand fileCmd = new IPMIBMCFileCommand(ipmiInterface);
        try {
            fileCmd.biosConfigurationUpload(path, ops);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean downloadBIOSConfiguration(String path) throws Exception {
        // Runs the BIOS download on a fresh instance. Every capability and status check failure
        // ends up as false with a printed stack trace.
        IPMIBMCFileCommand fileCmd = new IPMIBMCFileCommand(ipmiInterface);
        try {
            fileCmd.biosConfigurationDownload(path);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void printTimeString(String message, long millisecond) {
        // A zero duration prints nothing at all, not even the message label.
        if (millisecond == 0) {
            return;
        }

        int oneDay = 24 * 60 * 60 * 1000;
        // Days and hours are shown only when nonzero; leftover milliseconds are dropped. For
        // example, 3,725,000 ms (1 h 2 min 5 s) prints "1 hr(s) 2 min 5 sec(s)", and 999 ms prints
        // "0 min 0 sec(s)".
        long day = millisecond / oneDay;
        long hour = (millisecond % oneDay) / (60 * 60 * 1000);
        long minute = (millisecond % oneDay % (60 * 60 * 1000)) / (60 * 1000);
        long second = ((millisecond % oneDay % (60 * 60 * 1000)) % (60 * 1000)) / 1000;

        mout.println(message + ": " + (day > 0 ? day + " day(s) " : "") + (day > 0 || hour > 0 ? hour + " hr(s) " : "")
                + minute + " min " + second + " sec(s)");
    }

    public static void main(String[] args) throws Exception {

        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        // Privilege 4 is set on the config before the session controller is chosen from it and
        // started.
        config.setPrivilege((byte) 4);
        ISessionController controller = IPMIVersion.getSessionController(config);

        // The command object starts with no interface and gets the network interface only when
        // startup returns one. Nothing in main sends a request through it.
        IPMIBMCFileCommand fileCmd = new IPMIBMCFileCommand(null);

        IPMINetworkInterface ipmi = controller.startup(config);
        if (ipmi != null) {
            MessageCenter.getInstance().put("RMCP Login successfully");

            fileCmd.setIPMIInterface(ipmi);
        } else {
            MessageCenter.getInstance().put("Network error");
        }
    }

    private void API_________() {
    }

    private void BMC_FILE_CONFIRM_API_________() {
    }

    private void BMC_FILE_DOWNLOAD_API_________() {
    }

    private void BMC_FILE_DOWNLOAD_CMD_________() {
    }

    private void BMC_FILE_UPLOAD_API_________() {
    }

    private void BMC_FILE_UPLOAD_CMD_________() {
    }

    /**
     * Builds the text placed in the thrown Exception messages. An exception with no reply attached
     * gives its own message; otherwise the result is the reply's completion code, formatted by
     * ByteUtility.byteToHex, with an h suffix.
     */
    private static String ccText(IPMIException e) {
        if (e.getIPMIMessage() == null) {
            return e.getMessage();
        }
        return ByteUtility.byteToHex(e.getIPMIMessage().completionCode) + "h";
    }

}
