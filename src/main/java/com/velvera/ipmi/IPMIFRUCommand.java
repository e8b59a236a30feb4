/*
 * Sends FRU inventory requests over an IPMI interface and builds whole-record reads and writes
 * from them. The low-level command methods pack a request into an IPMIMessage and return the reply
 * from ipmiInterface.send; callers treat a null reply as a failed exchange and a non-zero
 * completionCode as a device error. Reads first ask the device for its area size, then fetch the
 * area in 16-byte windows and either return the bytes or parse them into FRUInfo. Writes serialise
 * a FRU and send it in 8-byte chunks between an unlock and a lock request. The field-update
 * methods chain these steps: read and parse, change one field, write the whole record back,
 * reporting failures mainly through MessageCenter and to callers by null, 0 or false.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

/**
 * Inherits ipmiInterface and setIPMIInterface from IPMICommand; every request goes through that
 * interface, so it must be set before any method here is called, as main does once the session
 * starts.
 */
public class IPMIFRUCommand extends IPMICommand {
    public IPMIFRUCommand(IPMIInterface ipmiInterface) {
        super(ipmiInterface);
    }

    /**
     * The request data is the single FRU device id. On success getFRUSize reads the reply's data
     * as two little-endian size bytes followed by a byte that selects bytes or words.
     */
    public IPMIMessage getFRUInventoryAreaInfoCommand(byte fruDeviceId) {
        IPMIMessage message = new IPMIMessage();
        message.setCommandAndData((byte) 0x28, (byte) 0x10, new byte[] { fruDeviceId });

        return ipmiInterface.send(message);
    }

    /**
     * Builds the four-byte request [device id, offset low, offset high, count]. Only the first two
     * bytes of offset are copied, so it must hold at least two, low byte first as every caller
     * here builds it; the callers keep count at 16 or less.
     */
    public IPMIMessage readFRUDataCommand(byte fruDeviceId, byte[] offset, byte count) {
        IPMIMessage message = new IPMIMessage();
        byte[] data = new byte[4];

        data[0] = fruDeviceId;
        System.arraycopy(offset, 0, data, 1, 2);        
        data[3] = count;
        message.setCommandAndData((byte) 0x28, (byte) 0x11, data);

        return ipmiInterface.send(message);
    }

    /**
     * The request is the device id, the two offset bytes, then every byte of data, so its length
     * grows with data.length; the callers in this class pass at most 8 data bytes per call.
     */
    public IPMIMessage writeFRUDataCommand(byte fruDeviceId, byte[] offset, byte[] data) {
        IPMIMessage message = new IPMIMessage();
        byte[] content = new byte[data.length + 3];

        content[0] = fruDeviceId;
        System.arraycopy(offset, 0, content, 1, 2);        
        System.arraycopy(data, 0, content, 3, data.length);
        message.setCommandAndData((byte) 0x28, (byte) 0x12, content);

        return ipmiInterface.send(message);
    }

    /**
     * Lock and unlock send the same command pair and differ only in the single data byte, 1 here
     * and 0 in unlockFRUCommand; neither request carries a FRU device id, so the same pair serves
     * every device.
     */
    public IPMIMessage lockFRUCommand() {
        IPMIMessage message = new IPMIMessage();

        message.setCommandAndData((byte) 0xC0, (byte) 0x6, new byte[] { 0x1 });

        return ipmiInterface.send(message);
    }

    public IPMIMessage unlockFRUCommand() {
        IPMIMessage message = new IPMIMessage();

        message.setCommandAndData((byte) 0xC0, (byte) 0x6, new byte[] { 0x0 });

        return ipmiInterface.send(message);
    }

    /**
     * Returns the byte size of FRU device 0, or 0 when the request cannot be sent or the device
     * answers with a non-zero completion code; the readers and writers treat 0 as failure. Behaves
     * the same as getFRUSize(byte) called with 0.
     */
    public int getFRUSize() {

        IPMIMessage message = getFRUInventoryAreaInfoCommand((byte) 0);
        int size = 0;

        if (message != null) {
            if (message.completionCode == 0) {
                // Example: data[0]=0x00 and data[1]=0x02 give 0 + (2 << 8) = 512; masking with
                // 0xff keeps bytes above 0x7F from turning negative. If data[2] is 0x01, the 512
                // becomes 1024.
                size = (message.data[0] & 0xff) + ((message.data[1] & 0xff) << 8);
                if (message.data[2] == 0x01) // words instead of bytes
                {
                    size = 2 * size;
                }
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(message.completionCode));
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute GET FRU Inventory Area Info");
        }

        return size;
    }

    /**
     * Same decoding as getFRUSize() for the given device id; the readers and writers for device 1
     * and for a chosen device size their buffers with it.
     */
    public int getFRUSize(byte fruId) {
        IPMIMessage message = getFRUInventoryAreaInfoCommand(fruId);
        int size = 0;

        if (message != null) {
            if (message.completionCode == 0) {
                size = (message.data[0] & 0xff) + ((message.data[1] & 0xff) << 8);
                if (message.data[2] == 0x01) // words instead of bytes
                {
                    size = 2 * size;
                }
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(message.completionCode));
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute GET FRU Inventory Area Info");
        }

        return size;
    }

    /**
     * Number of payload bytes from a Read FRU Data reply that fit into a buffer of capacity bytes
     * starting at offset. The reply's data[0] is the count the device claims to have returned, and
     * the payload follows it. The count is therefore clamped both to what the reply actually holds
     * and to the room left in the buffer; a null or empty data array yields 0.
     */
    private static int segmentLength(IPMIMessage message, int offset, int capacity) {
        if (message.data == null || message.data.length == 0) {
            return 0;
        }
        int count = message.data[0] & 0xFF;
        count = Math.min(count, message.data.length - 1);
        // Example: data[0]=16 in a 17-byte reply, offset 48, capacity 56. min(16, 16) = 16, then
        // min(16, 56 - 48) = 8, so 8 bytes are copied. Math.max turns a negative result from an
        // offset past capacity into 0.
        count = Math.min(count, capacity - offset);
        return Math.max(count, 0);
    }

    /**
     * Reads FRU device 0 in full and parses it with FRUInfo.fromRaw. Returns null if the size is 0
     * or any segment read fails, and whatever was read up to that point is discarded.
     */
    public FRUInfo getFRUData() {
        FRUInfo fru = null;
        int size = getFRUSize();
        if (size > 0) {
            byte[] data = new byte[size];

            // Offsets step by 16 while each request asks for min(16, size - offset) bytes, so a
            // 40-byte area is read as 16 at 0, 16 at 16 and 8 at 32. If a reply holds fewer bytes
            // than asked, the rest of that window stays zero, because the loop still advances by
            // 16.
            for (int offset = 0; offset < size; offset += 16) {
                MessageCenter.getInstance().put(this, "Read FRU segment (" + offset + ")");

                // The offset is sent low byte first: offset 272 (0x110) goes out as 0x10, 0x01.
                // Only the low 16 bits of offset reach the device.
                IPMIMessage message = readFRUDataCommand((byte) 0x00,
                        new byte[] { (byte) (offset & 0xFF), (byte) ((offset & 0xFF00) >> 8) },
                        (byte) Math.min(0x10, size - offset));

                if (message != null) {
                    if (message.completionCode == 0) {
                        // The payload starts at message.data[1], after the count byte, so the copy
                        // out of the reply begins at index 1; segmentLength keeps the copy into
                        // data inside its bounds.
                        int count = segmentLength(message, offset, data.length);
                        byte[] segment = new byte[count];
                        System.arraycopy(message.data, 1, segment, 0, count);
                        System.arraycopy(segment, 0, data, offset, count);
                    } else {
                        MessageCenter.getInstance().put(this,
                                GlobalDefine.getCompletionCodeString(message.completionCode));
                        return fru;
                    }
                } else {
                    MessageCenter.getInstance().put(this, "Can't execute Read FRU Data");
                    return fru;
                }
            }
            // Device 0 is parsed with fromRaw; getFRUData(byte) parses with fromFRU1Raw instead,
            // and getFRUNData uses fromRaw again.
            fru = FRUInfo.fromRaw(data);
        }

        return fru;
    }

    /**
     * Same segmented read as getFRUData() but from the given device, with the result parsed by
     * FRUInfo.fromFRU1Raw; fru1Write reads device 1 through this method.
     */
    public FRUInfo getFRUData(byte fruId) {
        FRUInfo fru = null;
        int size = getFRUSize(fruId);
        byte[] segment;

        if (size > 0) {
            byte[] data = new byte[size];

            for (int offset = 0; offset < size; offset += 16) {
                MessageCenter.getInstance().put(this, "Read FRU segment (" + offset + ")");

                IPMIMessage message = readFRUDataCommand(fruId,
                        new byte[] { (byte) (offset & 0xFF), (byte) ((offset & 0xFF00) >> 8) },
                        (byte) Math.min(0x10, size - offset));

                if (message != null) {
                    if (message.completionCode == 0) {
                        int count = segmentLength(message, offset, data.length);
                        segment = new byte[count];
                        System.arraycopy(message.data, 1, segment, 0, count);
                        System.arraycopy(segment, 0, data, offset, count);
                    } else {
                        MessageCenter.getInstance().put(this,
                                GlobalDefine.getCompletionCodeString(message.completionCode));
                        return fru;
                    }
                } else {
                    MessageCenter.getInstance().put(this, "Can't execute Read FRU Data");
                    return fru;
                }
            }
            fru = FRUInfo.fromFRU1Raw(data);
        }

        return fru;
    }

    /**
     * Same as getFRUData(byte) except that the bytes are parsed with FRUInfo.fromRaw; frunWrite
     * reads its chosen device through this method.
     */
    public FRUInfo getFRUNData(byte fruId) {
        FRUInfo fru = null;
        int size = getFRUSize(fruId);
        byte[] segment;

        if (size > 0) {
            byte[] data = new byte[size];
            for (int offset = 0; offset < size; offset += 16) {
                MessageCenter.getInstance().put(this, "Read FRU segment (" + offset + ")");

                IPMIMessage message = readFRUDataCommand(fruId,
                        new byte[] { (byte) (offset & 0xFF), (byte) ((offset & 0xFF00) >> 8) },
                        (byte) Math.min(0x10, size - offset));

                if (message != null) {
                    if (message.completionCode == 0) {
                        int count = segmentLength(message, offset, data.length);
                        segment = new byte[count];
                        System.arraycopy(message.data, 1, segment, 0, count);
                        System.arraycopy(segment, 0, data, offset, count);
                    } else {
                        MessageCenter.getInstance().put(this,
                                GlobalDefine.getCompletionCodeString(message.completionCode));
                        return fru;
                    }
                } else {
                    MessageCenter.getInstance().put(this, "Can't execute Read FRU Data");
                    return fru;
                }
            }
            fru = FRUInfo.fromRaw(data);
        }

        return fru;
    }

    /**
     * Returns the unparsed bytes of FRU device 0, or null when the size is 0 or any segment
     * request fails. It never returns a buffer cut short by a failed request.
     */
    public byte[] getFRURawData() {
        int size = getFRUSize();
        byte[] segment;

        byte[] data;
        if (size > 0) {
            data = new byte[size];

            for (int offset = 0; offset < size; offset += 16) {
                MessageCenter.getInstance().put(this, "Read FRU segment (" + offset + ")");

                IPMIMessage message = readFRUDataCommand((byte) 0x00,
                        new byte[] { (byte) (offset & 0xFF), (byte) ((offset & 0xFF00) >> 8) },
                        (byte) Math.min(0x10, size - offset));

                if (message != null) {
                    if (message.completionCode == 0) {
                        int count = segmentLength(message, offset, data.length);
                        segment = new byte[count];
                        System.arraycopy(message.data, 1, segment, 0, count);
                        System.arraycopy(segment, 0, data, offset, count);
                    } else {
                        MessageCenter.getInstance().put(this,
                                GlobalDefine.getCompletionCodeString(message.completionCode));
                        return null;
                    }
                } else {
                    MessageCenter.getInstance().put(this, "Can't execute Read FRU Data");
                    return null;
                }
            }
        } else {
            return null;
        }
        return data;
    }

    /**
     * Same as getFRURawData but for device id 1, with the buffer sized by getFRUSize((byte) 1).
     */
    public byte[] getFRU1RawData() {
        int size = getFRUSize((byte) 1);
        byte[] segment;

        byte[] data;
        if (size > 0) {
            data = new byte[size];

            for (int offset = 0; offset < size; offset += 16) {
                MessageCenter.getInstance().put(this, "Read FRU segment (" + offset + ")");

                IPMIMessage message = readFRUDataCommand((byte) 1,
                        new byte[] { (byte) (offset & 0xFF), (byte) ((offset & 0xFF00) >> 8) },
                        (byte) Math.min(0x10, size - offset));

                if (message != null) {
                    if (message.completionCode == 0) {
                        int count = segmentLength(message, offset, data.length);
                        segment = new byte[count];
                        System.arraycopy(message.data, 1, segment, 0, count);
                        System.arraycopy(segment, 0, data, offset, count);
                    } else {
                        MessageCenter.getInstance().put(this,
                                GlobalDefine.getCompletionCodeString(message.completionCode));
                        return null;
                    }
                } else {
                    MessageCenter.getInstance().put(this, "Can't execute Read FRU Data");
                    return null;
                }
            }
        } else {
            return null;
        }
        return data;
    }

    /**
     * Same as getFRURawData for a caller-chosen device id.
     */
    public byte[] getFRUNRawData(byte fruId) {
        int size = getFRUSize(fruId);

        byte[] segment;

        byte[] data;
        if (size > 0) {
            data = new byte[size];

            for (int offset = 0; offset < size; offset += 16) {
                MessageCenter.getInstance().put(this, "Read FRU segment (" + offset + ")");

                IPMIMessage message = readFRUDataCommand(fruId,
                        new byte[] { (byte) (offset & 0xFF), (byte) ((offset & 0xFF00) >> 8) },
                        (byte) Math.min(0x10, size - offset));

                if (message != null) {
                    if (message.completionCode == 0) {
                        int count = segmentLength(message, offset, data.length);
                        segment = new byte[count];
                        System.arraycopy(message.data, 1, segment, 0, count);
                        System.arraycopy(segment, 0, data, offset, count);
                    } else {
                        MessageCenter.getInstance().put(this,
                                GlobalDefine.getCompletionCodeString(message.completionCode));
                        return null;
                    }
                } else {
                    MessageCenter.getInstance().put(this, "Can't execute Read FRU Data");
                    return null;
                }
            }
        } else {
            return null;
        }
        return data;
    }

    /**
     * Writes a FRU record to device 0. The record is serialised, padded with zeros to the device's
     * reported size, and then written in 8-byte chunks between unlockFRU and lockFRU. Returns
     * false without writing if the record is longer than that size; this includes the case where
     * getFRUSize failed and returned 0 for a non-empty record.
     */
    public boolean writeFRU(FRU fru) {
        byte[] data = fru.toRaw();
        int size = getFRUSize();
        // Example: a 20-byte record on a 32-byte device becomes 32 bytes with the last 12 zero, so
        // bytes past the record's end on the device are overwritten with zeros.
        byte[] tmp = new byte[size];

        if (data.length > size) {
            System.out.println("Data exeed the maximum acceptable length.");
            return false;
        } else {
            System.arraycopy(data, 0, tmp, 0, data.length);
        }

        data = tmp;

        // Unlocking must succeed before any write is sent; if it fails, nothing is written.
        if (!unlockFRU()) {
            MessageCenter.getInstance().put(this, "Could not unlock FRU data");
            return false;
        }

        byte[] offset = new byte[2];
        byte[] message_data = new byte[8];
        // i advances by 8 at the end of the body. A 36-byte buffer is written at offsets 0, 8, 16,
        // 24 and 32, and the last request carries 4 bytes.
        for (int i = 0; i < data.length;) {

            IPMIMessage message;
            offset[0] = (byte) (i & 0xFF);
            offset[1] = (byte) ((i & 0xFF00) >> 8);
            if (i + 8 <= data.length) {
                System.arraycopy(data, i, message_data, 0, 8);
            } else {
                // Only the final short chunk gets its own right-sized array. Full chunks reuse
                // message_data, which writeFRUDataCommand copies into a fresh request, so the
                // reuse does not alter requests already sent.
                message_data = new byte[data.length - i];
                System.arraycopy(data, i, message_data, 0, data.length - i);
            }
            message = writeFRUDataCommand((byte) 0, offset, message_data);
            // Rebuilds the int offset from the two sent bytes only for the progress message, so
            // the message shows the offset as the device receives it.
            int offint = ((0xff & offset[1]) << 8) + (0xff & offset[0]);
            MessageCenter.getInstance().put(this, "Writing FRU data Offset : " + offint);
            // A failed chunk returns immediately without calling lockFRU, and the chunks written
            // before it stay written.
            if (message == null || message.completionCode != 0) {
                MessageCenter.getInstance().put(this, "Failed to Write FRU data");
                return false;
            }
            i = i + 8;
        }

        if (!lockFRU()) {
            MessageCenter.getInstance().put(this, "Could not lock FRU data");
            return false;
        }

        return true;
    }

    /**
     * Same write sequence as writeFRU, for device 1: size check and zero padding against
     * getFRUSize((byte) 1), unlock, 8-byte chunks, lock. It sends the same unlock and lock
     * requests as the device 0 path.
     */
    public boolean writeFRU1(FRU fru) {
        byte[] data = fru.toRaw();
        int size = getFRUSize((byte) 1);
        byte[] tmp = new byte[size];
        if (data.length > size) {
            System.out.println("Data exeed the maximum acceptable length.");
            return false;
        }
        System.arraycopy(data, 0, tmp, 0, data.length);
        data = tmp;

        if (!unlockFRU()) {
            MessageCenter.getInstance().put(this, "Could not unlock FRU data");
            return false;
        }

        byte[] offset = new byte[2];
        byte[] trunk = new byte[8];
        for (int i = 0; i < data.length; i = i + 8) {
            IPMIMessage message;

            offset[0] = (byte) (i & 0xFF);
            offset[1] = (byte) ((i & 0xFF00) >> 8);
            // Allocates a fresh array of min(8, remaining) bytes on every pass, so a 36-byte
            // buffer ends with a 4-byte chunk; the initial 8-byte allocation is replaced on the
            // first pass.
            trunk = new byte[Math.min(8, data.length - i)];
            System.arraycopy(data, i, trunk, 0, trunk.length);
            message = writeFRUDataCommand((byte) 1, offset, trunk);
            int offint = ((0xff & offset[1]) << 8) + (0xff & offset[0]);
            MessageCenter.getInstance().put(this, "Writing FRU data Offset : " + offint);

            if (message == null || message.completionCode != 0) {
                MessageCenter.getInstance().put(this, "Failed to Write FRU data");
                return false;
            }
        }

        if (!lockFRU()) {
            MessageCenter.getInstance().put(this, "Could not lock FRU data");
            return false;
        }

        return true;
    }

    /**
     * Writes to a caller-chosen device without querying its size or padding, so the record's own
     * length decides how many bytes are sent. fruid is cast to a byte for each request.
     */
    public boolean writeFRUN(FRU fru, int fruid) {
        byte[] data = fru.toRaw();

        IPMIMessage message;

        if (!unlockFRU()) {
            MessageCenter.getInstance().put(this, "Could not unlock FRU data");
            return false;
        }
        byte[] offset = new byte[2];
        byte[] trunk = new byte[8];

        for (int i = 0; i < data.length; i = i + 8) {

            offset[0] = (byte) (i & 0xFF);
            offset[1] = (byte) ((i & 0xFF00) >> 8);
            // Exactly 8 bytes are copied on each pass, so data.length must be a multiple of 8.
            // Otherwise the last arraycopy throws IndexOutOfBoundsException after the device has
            // been unlocked and the earlier chunks written.
            System.arraycopy(data, i, trunk, 0, 8);
            message = writeFRUDataCommand((byte) fruid, offset, trunk);
            int offint = ((0xff & offset[1]) << 8) + (0xff & offset[0]);
            MessageCenter.getInstance().put(this, "Writing FRU data Offset : " + offint);
            if (message == null || message.completionCode != 0) {
                MessageCenter.getInstance().put(this, "Failed to Write FRU data");
                return false;
            }
        }

        if (!lockFRU()) {
            MessageCenter.getInstance().put(this, "Could not lock FRU data");
            return false;
        }

        return true;
    }

    /**
     * True only when the lock request is answered with completion code 0. A null reply or a
     * non-zero code is reported to MessageCenter and gives false.
     */
    public boolean lockFRU() {
        IPMIMessage message;

        message = lockFRUCommand();

        if (message != null) {
            if (message.completionCode == 0) {
                return true;
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(message.completionCode));
                return false;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute lock FRU Command");
            return false;
        }
    }

    /**
     * Mirror of lockFRU for the unlock request; writeFRU, writeFRU1 and writeFRUN each need it to
     * succeed before they write.
     */
    public boolean unlockFRU() {
        IPMIMessage message;

        message = unlockFRUCommand();

        if (message != null) {
            if (message.completionCode == 0) {
                return true;
            } else {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(message.completionCode));
                return false;
            }
        } else {
            MessageCenter.getInstance().put(this, "Can't execute unlock FRU Command");
            return false;
        }
    }

    /**
     * Updates one field of FRU device 0 and writes the whole record back. fieldid is matched
     * exactly against the codes below, and an unknown code changes nothing but the record is still
     * rewritten. The new array is stored by reference, and each branch also sets the matching
     * isChassisExist, isBoardExist or isProductExist flag.
     */
    public boolean fruWrite(String fieldid, byte[] data) {
        FRUInfo fruinfo;

        fruinfo = getFRUData();
        if (fruinfo == null) {
            return false;
        }

        if (fieldid.equals("CT")) {
            // CT takes only data[0], so data must hold at least one byte for it; every other code
            // takes the whole array.
            fruinfo.fru.chassis.chassisType = data[0];
            fruinfo.fru.isChassisExist = true;
        } else if (fieldid.equals("CP")) {
            fruinfo.fru.chassis.partNumber = data;
            fruinfo.fru.isChassisExist = true;
        } else if (fieldid.equals("CS")) {
            fruinfo.fru.chassis.serialNumber = data;
            fruinfo.fru.isChassisExist = true;
        } else if (fieldid.equals("BDT")) {
            fruinfo.fru.board.mfgDateTime = data;
            fruinfo.fru.isBoardExist = true;
        } else if (fieldid.equals("BM")) {
            fruinfo.fru.board.boardManufacturer = data;
            fruinfo.fru.isBoardExist = true;
        } else if (fieldid.equals("BPN")) {
            fruinfo.fru.board.boardProductName = data;
            fruinfo.fru.isBoardExist = true;
        } else if (fieldid.equals("BS")) {
            fruinfo.fru.board.boardSerialNumber = data;
            fruinfo.fru.isBoardExist = true;
        } else if (fieldid.equals("BP")) {
            fruinfo.fru.board.boardPartNumber = data;
            fruinfo.fru.isBoardExist = true;
        } else if (fieldid.equals("PM")) {
            fruinfo.fru.product.productManufacturerName = data;
            fruinfo.fru.isProductExist = true;
        } else if (fieldid.equals("PN")) {
            fruinfo.fru.product.productName = data;
            fruinfo.fru.isProductExist = true;
        } else if (fieldid.equals("PPM")) {
            fruinfo.fru.product.productPartModelNumber = data;
            fruinfo.fru.isProductExist = true;
        } else if (fieldid.equals("PV")) {
            fruinfo.fru.product.productVersion = data;
            fruinfo.fru.isProductExist = true;
        } else if (fieldid.equals("PS")) {
            fruinfo.fru.product.productSerialNumber = data;
            fruinfo.fru.isProductExist = true;
        } else if (fieldid.equals("PAT")) {
            fruinfo.fru.product.assetTag = data;
            fruinfo.fru.isProductExist = true;
        }

        // The results of the outer unlockFRU and lockFRU are ignored. writeFRU performs its own
        // unlock and lock, so the device sees unlock, unlock, the writes, lock, lock, and the
        // return value reflects writeFRU alone.
        unlockFRU();

        boolean write = writeFRU(fruinfo.fru);

        lockFRU();

        return write;
    }

    /**
     * Same as fruWrite but for device 1, read through getFRUData(byte) and written with writeFRU1.
     * It also accepts BV, which replaces customBoardInfo with data as given.
     */
    public boolean fru1Write(String fieldid, byte[] data) {
        FRUInfo fruinfo;

        fruinfo = getFRUData((byte) 1);
        if (fruinfo == null) {
            return false;
        }

        if (fieldid.equals("CT")) {
            fruinfo.fru.chassis.chassisType = data[0];
            fruinfo.fru.isChassisExist = true;
        } else if (fieldid.equals("CP")) {
            fruinfo.fru.chassis.partNumber = data;
            fruinfo.fru.isChassisExist = true;
        } else if (fieldid.equals("CS")) {
            fruinfo.fru.chassis.serialNumber = data;
            fruinfo.fru.isChassisExist = true;
        } else if (fieldid.equals("BDT")) {
            fruinfo.fru.board.mfgDateTime = data;
            fruinfo.fru.isBoardExist = true;
        } else if (fieldid.equals("BM")) {
            fruinfo.fru.board.boardManufacturer = data;
            fruinfo.fru.isBoardExist = true;
        } else if (fieldid.equals("BPN")) {
            fruinfo.fru.board.boardProductName = data;
            fruinfo.fru.isBoardExist = true;
        } else if (fieldid.equals("BS")) {
            fruinfo.fru.board.boardSerialNumber = data;
            fruinfo.fru.isBoardExist = true;
        } else if (fieldid.equals("BP")) {
            fruinfo.fru.board.boardPartNumber = data;
            fruinfo.fru.isBoardExist = true;
        } else if (fieldid.equals("BV")) {
            fruinfo.fru.board.customBoardInfo = data;
            fruinfo.fru.isBoardExist = true;
        } else if (fieldid.equals("PM")) {
            fruinfo.fru.product.productManufacturerName = data;
            fruinfo.fru.isProductExist = true;
        } else if (fieldid.equals("PN")) {
            fruinfo.fru.product.productName = data;
            fruinfo.fru.isProductExist = true;
        } else if (fieldid.equals("PPM")) {
            fruinfo.fru.product.productPartModelNumber = data;
            fruinfo.fru.isProductExist = true;
        } else if (fieldid.equals("PV")) {
            fruinfo.fru.product.productVersion = data;
            fruinfo.fru.isProductExist = true;
        } else if (fieldid.equals("PS")) {
            fruinfo.fru.product.productSerialNumber = data;
            fruinfo.fru.isProductExist = true;
        } else if (fieldid.equals("PAT")) {
            fruinfo.fru.product.assetTag = data;
            fruinfo.fru.isProductExist = true;
        }

        unlockFRU();

        boolean write = writeFRU1(fruinfo.fru);

        lockFRU();

        return write;
    }

    /**
     * Same field update for a chosen device, read through getFRUNData and written with writeFRUN,
     * which sends the record unpadded. Here only the chassis codes set a presence flag; board and
     * product codes change the field and leave the flags as they were read.
     */
    public boolean frunWrite(int fruid, String fieldid, byte[] data) {
        FRUInfo fruinfo;

        fruinfo = getFRUNData((byte) fruid);
        if (fruinfo == null) {
            return false;
        }

        if (fieldid.equals("CT")) {
            fruinfo.fru.chassis.chassisType = data[0];
            fruinfo.fru.isChassisExist = true;
        } else if (fieldid.equals("CP")) {
            fruinfo.fru.chassis.partNumber = data;
            fruinfo.fru.isChassisExist = true;
        } else if (fieldid.equals("CS")) {
            fruinfo.fru.chassis.serialNumber = data;
            fruinfo.fru.isChassisExist = true;
        } else if (fieldid.equals("BDT")) {
            fruinfo.fru.board.mfgDateTime = data;
        } else if (fieldid.equals("BM")) {
            fruinfo.fru.board.boardManufacturer = data;
        } else if (fieldid.equals("BPN")) {
            fruinfo.fru.board.boardProductName = data;
        } else if (fieldid.equals("BS")) {
            fruinfo.fru.board.boardSerialNumber = data;
        } else if (fieldid.equals("BP")) {
            fruinfo.fru.board.boardPartNumber = data;
        } else if (fieldid.equals("BV")) {
            // Example: BV with 3 bytes stores 4 bytes, the first being 0xC0 + 3 = 0xC3. With 64 or
            // more bytes the sum reaches 0x100 or above, and the cast keeps only its low 8 bits.
            byte[] customData = new byte[data.length + 1];
            // leading type/length byte: 0xC0 plus the number of data bytes
            customData[0] = (byte) (0xC0 + data.length);
            System.arraycopy(data, 0, customData, 1, data.length);
            fruinfo.fru.board.customBoardInfo = customData;
        } else if (fieldid.equals("PM")) {
            fruinfo.fru.product.productManufacturerName = data;
        } else if (fieldid.equals("PN")) {
            fruinfo.fru.product.productName = data;
        } else if (fieldid.equals("PPM")) {
            fruinfo.fru.product.productPartModelNumber = data;
        } else if (fieldid.equals("PV")) {
            fruinfo.fru.product.productVersion = data;
        } else if (fieldid.equals("PS")) {
            fruinfo.fru.product.productSerialNumber = data;
        } else if (fieldid.equals("PAT")) {
            fruinfo.fru.product.assetTag = data;
        }

        // As in fruWrite, these outer calls wrap a write method that unlocks and locks on its own,
        // and their results are not checked.
        unlockFRU();

        boolean write = writeFRUN(fruinfo.fru, fruid);

        lockFRU();

        return write;
    }

    /**
     * Reads and prints FRU device 0 over a network session. The command object is created with a
     * null interface and becomes usable only after setIPMIInterface, so no FRU method may be
     * called before the session starts.
     */
    public static void main(String[] args) {
        IPMIInterfaceConfig config;
        IPMIFRUCommand command;

        // Set IPMI interface configuration
        config = new IPMIInterfaceConfig();

        config.setIp("203.0.113.2"); // Set IP address
        config.setUserName(StunnelUtility.testADMIN()); // Set User name
        config.setPassword(StunnelUtility.testADMIN()); // Set Password
        config.setPrivilege((byte) 4); // Set privilege level

        // Create session controller
        ISessionController controller = IPMIVersion.getSessionController(config);

        command = new IPMIFRUCommand(null);

        // Startup session
        IPMINetworkInterface ipmiInterface = controller.startup(config);
        // A null interface from startup means the session could not be established, and no FRU
        // request is sent.
        if (ipmiInterface != null) {
            MessageCenter.getInstance().put("RMCP Login successfully");
            // Set interface to command
            command.setIPMIInterface(ipmiInterface);

            // The result of this size query is not used; getFRUData issues its own query.
            command.getFRUSize();

            FRUInfo fruinfo = command.getFRUData();
            if (fruinfo != null) {

                System.out.println(fruinfo.toReadableString());
            }

            // The session is closed whether or not the FRU data could be read and parsed.
            controller.closeSession();
        } else {
            MessageCenter.getInstance().put("Network error");
        }
    }
}
