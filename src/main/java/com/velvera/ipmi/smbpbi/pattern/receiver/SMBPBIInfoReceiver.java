/*
 * Builds SMC and SMBPBI request payloads and sends them through an IPMI messaging command, turning
 * replies into strings. The public setters change two payload objects that this receiver owns, and
 * every request copies their current values into a 7-byte array (three SMC header bytes, then
 * opcode and three arguments). getData reads a reply in 4-byte chunks: argument2 is set to the
 * chunk number before each request, and reading stops at a short chunk or an error. Because
 * argument2 is overwritten this way, its value after detectDevices or getData is the last chunk
 * number sent, not the caller's value.
 */
package com.velvera.ipmi.smbpbi.pattern.receiver;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.smbpbi.StatusTable;
import com.velvera.ipmi.smbpbi.pattern.OnHandleStringEventListenser;
import com.velvera.ipmi.smbpbi.payload.PayloadSMBPBI;
import com.velvera.ipmi.smbpbi.payload.PayloadSMC;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class SMBPBIInfoReceiver {
    
    private boolean debugMode;
    private PayloadSMC payloadSMC;
    private PayloadSMBPBI payloadSMBPBI;
    private IPMIMessagingCommand messagingCommand;
    
    public SMBPBIInfoReceiver(IPMIMessagingCommand messagingCommand) {
        payloadSMC = new PayloadSMC();
        payloadSMBPBI = new PayloadSMBPBI();
        this.messagingCommand = messagingCommand;
    }
    
    /**
     * Scans from index 1, because index 0 is the status byte, for the first zero byte and returns
     * how many data bytes come before it; with no zero it returns 4. Example: {status, 'A', 'B',
     * 0, ...} gives i = 3, so 2 bytes.
     */
    private int getRealSize(byte[] infos) {
        for (int i = 1; i < infos.length; ++i) {
            if (infos[i] == '\0') {
                return i - 1;
            }
        }
        return 4;
    }
    
    /**
     * Returns true when the chunk loop should stop. A failed or null reply stops the loop without
     * writing to the buffer, and messages are printed only in debug mode.
     */
    private boolean resultHandler(ByteBuffer byteBuffer, byte[] infos) {
        if (infos != null && infos[0] == StatusTable.SMBPBI_SUCCESS) {
            int realSize = this.getRealSize(infos);
            byteBuffer.put(ByteBuffer.wrap(infos, 1, realSize));
            // A full chunk of 4 bytes means more data may follow; anything shorter marks the end
            // of the text.
            return realSize != 4;
        } else {
            if (this.debugMode) {
                if (infos == null) {
                    System.out.println("\n[Error]: getSMBPBIInfo return null\n");
                } else {
                    System.out.println("\n[Error]: getSMBPBIInfo - "
                                        + "\nStatusCode: " + infos[0]
                                        + "\nDescription: " + StatusTable.DESCRIPTIOPN.get(infos[0])
                                        + "\n");
                }
            }
            return true;
        }
    }
    
    /**
     * data must hold at least 7 bytes; the order here is the request layout sent to getSMBPBIInfo.
     */
    private void setPayload(byte[] data) {
        data[0] = this.payloadSMC.getData1();
        data[1] = this.payloadSMC.getData2();
        data[2] = this.payloadSMC.getData3();
        data[3] = this.payloadSMBPBI.getOPCode();
        data[4] = this.payloadSMBPBI.getArgument1();
        data[5] = this.payloadSMBPBI.getArgument2();
        data[6] = this.payloadSMBPBI.getArgument3();
    }
    
    private void getDataByteArray(ByteBuffer byteBuffer, int maxLen) {
        byte[] data = new byte[7];
        byte[] arr;
        // Sends ceil(maxLen / 4) requests at most; for example, maxLen 10 gives chunks 0, 1 and 2.
        for (int i = 0; 4 * i < maxLen; ++i) {
            this.setArgument2((byte) i);
            this.setPayload(data);
            arr = messagingCommand.getSMBPBIInfo(PayloadSMC.SMC_GET_INFO, data, true);
            if (this.resultHandler(byteBuffer, arr)) {
                break;
            }
        }
    }
    
    /**
     * Sends one request with argument2 set to 0 and reports whether the reply exists and starts
     * with the success status. Unlike getDataByteArray, it passes false as the last argument of
     * getSMBPBIInfo.
     */
    public boolean detectDevices() {
        byte[] data = new byte[7];
        byte[] arr;
        this.setArgument2((byte) 0x00);
        this.setPayload(data);
        arr = messagingCommand.getSMBPBIInfo(PayloadSMC.SMC_GET_INFO, data, false);
        return (arr != null && arr[0] == StatusTable.SMBPBI_SUCCESS)? true : false;
    }
    
    public boolean getLocSlot(Vector<String> results,
            byte headByte, OnHandleStringEventListenser listener) {
        // The request is the caller's head byte followed by the SMC index byte (data2).
        byte[] data = new byte[] {headByte, this.payloadSMC.getGPUIndex()};
        byte[] arr = messagingCommand.getSMBPBIInfo(PayloadSMC.SMC_GET_LOC_SLOT, data, true);
        if (arr != null) {
            // When the reply is not null, the listener's string is appended twice, and the method
            // returns true whether or not a reply came.
            results.add(listener.onResultPostHandleEvent(arr));
            results.add(listener.onResultPostHandleEvent(arr));
        }
        return true;
    }
    
    public boolean getData(Vector<String> results,
            int maxLen, OnHandleStringEventListenser listener) {
        // The buffer holds maxLen bytes, and the chunks read are copied into it.
        ByteBuffer byteBuffer = ByteBuffer.allocate(maxLen);
        this.getDataByteArray(byteBuffer, maxLen);
        if (listener == null) {
            // Without a listener, only the bytes written so far (up to position) are decoded as
            // UTF-8.
            results.add(new String(byteBuffer.array(), 0, byteBuffer.position(), StandardCharsets.UTF_8));
        } else {
            // With a listener, the whole backing array is passed, including any unfilled zero
            // bytes after the data.
            results.add(listener.onResultPostHandleEvent(byteBuffer.array()));
        }
        return true;
    }
    
    public void setDebugMode(boolean isDebugMode) {
        this.debugMode = isDebugMode;
    }
    
    public boolean setType(int type) {
        return this.payloadSMC.setType(type);
    }

    public boolean setGPUCore(int core) {
        return this.payloadSMC.setGPUCore(core);
    }

    public boolean setBaseBoardNumber(int number) {
        return this.payloadSMC.setBaseBoardNumber(number);
    }
    
    public boolean setIndexNumber(int index, int type) {
        return this.payloadSMC.setIndexNumber(index, type);
    }

    public boolean setOPCode(byte opcode) {
        return this.payloadSMBPBI.setOPCode(opcode);
    }
    
    public boolean setArgument1(byte argument1) {
        return this.payloadSMBPBI.setArgument1(argument1);
    }

    public boolean setArgument2(byte argument2) {
        return this.payloadSMBPBI.setArgument2(argument2);
    }

    public boolean setArgument3(byte argument3) {
        return this.payloadSMBPBI.setArgument3(argument3);
    }
    
}
