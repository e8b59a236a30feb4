/*
 * Reads and writes a midplane FRU storage area through one raw command (0xC0/0x70), sent over the
 * ipmiInterface inherited from IPMICommand. getMidFRUCommand and writeMidFRUCommand build the
 * request bytes. Every other method calls one of them with a fixed two-byte offset and a length,
 * then turns a null response or a nonzero completion code into a MessageCenter message. The
 * system-info getters read single fields of the 92-byte block laid out by MidplaneSystemInfo,
 * starting at offset 0. The chassis methods work on 384 bytes starting at offset {0x01,0x00}, in
 * 128-byte chunks.
 */
package com.velvera.ipmi;

public class MidplaneFRUCommand extends IPMICommand{

    public MidplaneFRUCommand(IPMIInterface interf) {
        super(interf);
    }

    /**
     * Builds a read request: the fixed byte 0x90, operation byte 0x4, the two offset bytes copied
     * in the order given, then the byte count. It returns the raw response, which may be null, and
     * offset must hold at least two bytes.
     */
    public IPMIMessage getMidFRUCommand(byte[] offset, byte count){

        IPMIMessage paramMsg = new IPMIMessage();
        byte[] data = new byte[5];
        data[0] = (byte)0x90;
        data[1] = 0x4;
        System.arraycopy(offset, 0, data, 2, 2);
        data[4] = count;

        paramMsg.setCommandAndData((byte)0xC0, (byte)0x70, data);

        return ipmiInterface.send(paramMsg);
    }


    /**
     * Write counterpart of getMidFRUCommand: the same header but with operation byte 0x5, followed
     * by the payload, so the request is data.length + 4 bytes long; for example, 8 payload bytes
     * give a 12-byte request.
     */
    public IPMIMessage writeMidFRUCommand(byte[] offset, byte[] data){
        IPMIMessage rspMessage;
        IPMIMessage reqMessage = new IPMIMessage();
        byte[] sendData = new byte[data.length+4];
        sendData[0] = (byte)0x90;
        sendData[1] = 0x5;
        System.arraycopy(offset, 0, sendData, 2, 2);
        System.arraycopy(data, 0, sendData, 4, data.length);
        reqMessage.setCommandAndData((byte)0xC0, (byte)0x70, sendData);

        rspMessage = ipmiInterface.send(reqMessage);

        return rspMessage;
    }

    /**
     * Reads 0x5C = 92 bytes from offset 0, which is the whole block that
     * MidplaneSystemInfo.fromRaw parses; returns null on failure.
     */
    public byte[] getSystemInfoStructure(){
        IPMIMessage msg = getMidFRUCommand(new byte[]{0x00,0x00},(byte)0x5C);
        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
            return null;
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
            return null;
        }else{
            return msg.data;
        }
    }

    /**
     * On failure the message is posted first, then throw null raises a NullPointerException, so
     * callers must catch it rather than test a return value.
     */
    public byte getSystemSignatureCode(){
        IPMIMessage msg = getMidFRUCommand(new byte[]{0x00,0x00},(byte)0x01);
        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
            throw null;
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
            throw null;
        }else{
            return msg.data[0];
        }
    }

    public String getSystemModelNumber(){
        // Offset 0x05 with count 0x15 = 21 matches the model field at bytes 5..25 of the
        // system-info block. The bytes, including any zero padding, are decoded with the platform
        // default charset; the method returns an empty string on failure.
        IPMIMessage msg = getMidFRUCommand(new byte[]{0x00,0x05},(byte)0x15);
        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
            return "";
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
            return "";
        }else{
            return new String(msg.data);
        }
    }

    public String getSystemSerialNumber(){
        // Serial field: offset 0x1A = 26 with count 0x20 = 32 covers bytes 26..57.
        IPMIMessage msg = getMidFRUCommand(new byte[]{0x00,0x1A},(byte)0x20);
        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
            return "";
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
            return "";
        }else{
            return new String(msg.data);
        }
    }

    public byte getSGPIOMode(){
        // Byte 0x3A = 58 holds the SGPIO byte and, in getZoneConfig, byte 0x3B = 59 holds the zone
        // byte; on failure both throw NullPointerException, as getSystemSignatureCode does.
        IPMIMessage msg = getMidFRUCommand(new byte[]{0x00,0x3A},(byte)0x01);
        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
            throw null;
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
            throw null;
        }else{
            return msg.data[0];
        }
    }

    public byte getZoneConfig(){
        IPMIMessage msg = getMidFRUCommand(new byte[]{0x00,0x3B},(byte)0x01);
        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
            throw null;
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
            throw null;
        }else{
            return msg.data[0];
        }
    }

    public byte[] getReservedByte(){
        // Reserved area: 0x1f = 31 bytes from offset 0x3C = 60, that is, bytes 60..90.
        IPMIMessage msg = getMidFRUCommand(new byte[]{0x00,0x3C},(byte)0x1f);
        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
            return null;
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
            return null;
        }else{
            return msg.data;
        }
    }

    public byte getSystemChecksum(){
        // Reads the last byte of the block, 0x5B = 91, which MidplaneSystemInfo.toRaw sets so that
        // all 92 bytes sum to zero.
        IPMIMessage msg = getMidFRUCommand(new byte[]{0x00,0x5B},(byte)0x01);
        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
            throw null;
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
            throw null;
        }else{
            return msg.data[0];
        }
    }

    /**
     * Writes data from offset 0 in one request, with no chunking, so the caller supplies the full
     * block, such as the output of MidplaneSystemInfo.toRaw. Returns true only on completion code
     * 0.
     */
    public boolean writeSystemInfo(byte[] data){
        IPMIMessage msg = writeMidFRUCommand(new byte[]{0x00,0x00}, data);
        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }else{
            return true;
        }

        return false;
    }

    /*
     *	System function
     * */
    private void CMD____________(){};

    /**
     * Reads three 128-byte (0x80) chunks at offsets {0x01,0x00}, {0x01,0x80} and {0x02,0x00} into
     * one 384-byte buffer, at positions 0, 128 and 256. It returns null at the first failed read,
     * so FRUInfo.fromRaw only sees data when all three reads succeed.
     */
    public FRUInfo getChassisFRU(){
        byte[] offset = new byte[]{0x01, 0x00};

        byte[] rawData = new byte[384];
        IPMIMessage msg = getMidFRUCommand(offset, (byte)0x80);
        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
            return null;
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
            return null;
        }else{
            System.arraycopy(msg.data, 0, rawData, 0, msg.data.length);
        }

        offset[0] = 0x01;
        offset[1] = (byte)0x80;

        msg = getMidFRUCommand(offset, (byte)0x80);
        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
            return null;
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
            return null;
        }
        System.arraycopy(msg.data, 0, rawData, 128, msg.data.length);

        offset[0] = 0x02;
        offset[1] = 0x00;

        msg = getMidFRUCommand(offset, (byte)0x80);
        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
            return null;
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
            return null;
        }
        System.arraycopy(msg.data, 0, rawData, 256, msg.data.length);

        return FRUInfo.fromRaw(rawData);
    }

    /**
     * Overwrites the 384-byte chassis area with zeros in 128-byte chunks at positions 0, 128 and
     * 256; only the third chunk is flagged as last. Returns true only after that last chunk
     * succeeds. Any failed write stops the loop and returns false, leaving the earlier chunks
     * already zeroed.
     */
    public boolean cleanChassisInfo(){
        int len = 384;
        int offset = 0;
        byte[] offbyte = new byte[]{0x01, 0x00};

        while (offset < len) {
            // the final chunk holds at most 128 bytes
            boolean lastChunk = len - offset <= 128;
            int count = lastChunk ? len - offset : 128;

            byte[] input = new byte[count];

            // The device address is the chunk position plus 256; for example, the second chunk
            // goes to 128 + 256 = 384. The two bytes from ByteUtility are swapped before use, and
            // offbyte is rebuilt on each pass.
            ByteUtility.intTo2Bytes(offbyte, 0, offset+256);
            byte temp = offbyte[1];
            offbyte[1] = offbyte[0];
            offbyte[0] = temp;

            IPMIMessage msg = writeMidFRUCommand(offbyte, input);
            // A null response posts a message only on the last chunk; on earlier chunks the loop
            // breaks without a message, and the method still returns false.
            if(msg == null){
                if(lastChunk){
                    MessageCenter.getInstance().put(this, "Can't execute command");
                }
                break;
            }else if(msg.completionCode != 0){
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
                break;
            }else{
                if(lastChunk){
                    return true;
                }
                offset += count;
            }
        }

        return false;
    }


    /**
     * The same chunked write as cleanChassisInfo, but with caller data: 300 input bytes go out as
     * 128, 128 and 44 bytes at device addresses 256, 384 and 512. An empty array skips the loop
     * and returns false.
     */
    public boolean writeChassisInfo(byte[] input){
        int offset = 0;
        byte[] offbyte = new byte[]{0x01, 0x00};

        while (offset < input.length) {
            // the final chunk holds at most 128 bytes
            boolean lastChunk = input.length - offset <= 128;
            int cout = lastChunk ? input.length - offset : 128;
            byte[] data = new byte[cout];

            System.arraycopy(input, offset, data, 0, cout);

            ByteUtility.intTo2Bytes(offbyte, 0, offset+256);
            byte temp = offbyte[1];
            offbyte[1] = offbyte[0];
            offbyte[0] = temp;

            IPMIMessage msg = writeMidFRUCommand(offbyte, data);
            if(msg == null){
                if(lastChunk){
                    MessageCenter.getInstance().put(this, "Can't execute command");
                }
                break;
            }else if(msg.completionCode != 0){
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
                break;
            }else{
                if(lastChunk){
                    return true;
                }

                offset += cout;
            }
        }

        return false;
    }

    /**
     * Writes a single 8-byte record at {0x01,0x00}: byte 0 is 1, byte 7 is (byte)0xfff, which
     * keeps only the low 8 bits (0xFF), and bytes 1..6 stay zero. Unlike cleanChassisInfo, it
     * leaves the rest of the 384-byte area untouched.
     */
    public boolean clearChassisInfo(){
        byte[] off = new byte[]{0x01, 0x00};
        byte[] data = new byte[8];

        data[0] = 0x01;
        data[7] = (byte)0xfff;

        IPMIMessage msg = writeMidFRUCommand(off, data);

        if(msg == null){
            MessageCenter.getInstance().put(this, "Can't execute command");
        }else if(msg.completionCode != 0){
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }else{
            return true;
        }

        return false;
    }
}
