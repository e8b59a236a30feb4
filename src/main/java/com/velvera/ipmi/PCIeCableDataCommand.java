/*
 * Queries a management controller for PCIe cable data with an OEM IPMI command and prints one
 * table row for each slot and port that returns data. getPCIeCableData walks every slot ID below
 * the two-byte slot count and every port index below the port count. For each pair it builds a
 * seven-byte request, sends it through the inherited IPMI interface and parses the reply into a
 * fresh instance, whose fields feed the formatting methods. Calling toFormatedHeader before the
 * walk prints the matching column titles. When found is still zero after the walk, a single None
 * row is printed.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;
import com.velvera.ipmi.text.MOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class PCIeCableDataCommand extends IPMICommand{
    /**
     * Completion code copied from the reply; in the switch below, only 0x00 fills length and
     * cableMemory.
     */
    byte completionCode; 
    
    //Data
    byte length;
    byte[] cableMemory;
    
    //Status
    boolean isLength=false;
    /**
     * These flags record whether parsing set the matching field, so the formatters print N/A
     * instead of an unset value.
     */
    boolean isCableMemory=false;
    
    /**
     * Fixed request fields: intelRSDSpec leads the request, and memPageSelect, offset and
     * lengthData follow the slot ID and port index.
     */
    final byte intelRSDSpec = 0x04;
    final byte memPageSelect = 0;
    final byte offset = (byte) 0xC4;
    final byte lengthData = 0x10;
    
    /**
     * Incremented once per printed row and not cleared when getPCIeCableData starts.
     */
    int found;
    int count;
    
    /**
     * The decimal part is signed, so a length byte of 0xFF prints as -1 before its hex form.
     */
    public String getLength(){
        return String.valueOf(length)+" (0x"+ByteUtility.byteToHex(length)+")";
    }
    
    public String getCableMemory(){
        return ByteUtility.bytesToHex(cableMemory);
    }
    
    /**
     * Decodes with the platform default charset; a null cableMemory throws, which the formatters
     * avoid by checking isCableMemory first.
     */
    public String getCableMemoryString(){
        return new String(cableMemory);
    }
    


    
    public PCIeCableDataCommand(IPMIInterface ipmii) {
        super(ipmii);
    }
    
    /**
     * Sends one request per slot and port pair, so 15 slots and 4 ports make 60 sends. Each reply
     * is parsed into a new PCIeCableDataCommand, so no parsed data carries over from one pair to
     * the next; a null reply leaves length at 0 and prints nothing.
     */
    public void getPCIeCableData(byte [] slotTotalCount, byte portTotalCount , boolean isRawData ){
        for(int slotID= 0; slotID<ByteUtility.twoBytesToInt(slotTotalCount) ; slotID++){
            // portIndex is a boxed Byte that is compared and incremented through unboxing; a port
            // count of zero or a negative byte skips every port.
            for(Byte portIndex= 0;portIndex<portTotalCount;portIndex++){
                IPMIMessage msg = new IPMIMessage();
                
                List<Byte> requestData = new ArrayList<Byte>();
                
                requestData.add(intelRSDSpec);
                // The slot ID goes out low byte first, so slot 3 adds 0x03, 0x00.
                byte[] slotIDs = intTo2BytesLSB(slotID);
                Byte[] slotIDByte = ArrayUtils.toObject(slotIDs);
                requestData.addAll(new ArrayList<Byte>(Arrays.asList(slotIDByte)));
                requestData.add(portIndex);
                requestData.add(memPageSelect);
                requestData.add(offset);
                requestData.add(lengthData);
                
                // The request is now intelRSDSpec, slot LSB, slot MSB, port, page, offset and
                // length: seven bytes.
                byte [] data = (byte[]) ArrayUtils.toPrimitive(requestData.toArray(new Byte[]{}));  
                // OEM net function 0xB0, command 0x37: get PCIe cable data
                msg.setCommandAndData((byte) 0xB0, (byte) 0x37,data); 
                IPMIMessage r=getIPMIInterface().send(msg);
                PCIeCableDataCommand cableData =new PCIeCableDataCommand(getIPMIInterface());
                if(r!=null){
                    cableData.completionCode =r.completionCode;
                    // Known error codes only print a message; length stays 0 for them, so the
                    // check after the switch skips the row.
                    switch (cableData.completionCode) {
                    //exception
                    case (byte) 0x80:
                        MOut.G().print("PCIe Slot ID specified is invalid (0x80)");
                        break;
                    case (byte) 0x81:
                        MOut.G().print("Cable port index specified is invalid (0x81)");                            
                        break;
                    case (byte) 0x82:
                        MOut.G().print("No Cable present for the specified Cable Port Index (0x82)");                            
                        break;
                    case (byte) 0xC2:
                        MOut.G().print("No Cabled PCIe ports available in the platform (0xC2)");    
                        break;
                    case (byte) 0xC7:
                        MOut.G().print("Invalid Length (0xC7)");
                        break;
                    case (byte) 0xD4:
                        MOut.G().print("Insufficient privilege level (0xD4)");
                        break;
                    case 0x00:
                        try{
                            // Length comes from data byte 2; a reply that is too short throws, and
                            // the empty catch leaves isLength false.
                            cableData.length = r.data[2];
                            cableData.isLength=true;
                        }catch(Exception e){
                        }
                        
                        try{
                            // Memory runs from index 2 up to, but not including, the final byte,
                            // so a three-byte reply gives an empty array.
                            cableData.cableMemory = Arrays.copyOfRange(r.data, 2, r.data.length-1);
                            cableData.isCableMemory=true;
                        }catch(Exception e){
                        }                            
                        break;
                    default:                        
                        break;
                    }
                }   
                // Rows print only for a positive length; a length byte of 0x80 or above is
                // negative as a Java byte and is skipped too.
                if(cableData.length>0){
                    String result = cableData.toFormatedString(slotID, portIndex, isRawData);
                    MOut.G().print(result);
                    found++;
                }
            }                 
        }
        // Because found is not cleared on entry, a reused instance prints the None row only if no
        // earlier call printed anything.
        if(found==0){
            StringBuffer sb = new StringBuffer();
            sb.append(String.format(" %-18s | %1s \n", "None", "None"));
            MOut.G().print(sb.toString());
        }
    }
    
    /**
     * Splits the low 16 bits little-endian: 300 (0x012C) gives {0x2C, 0x01}, and any bits above 16
     * are dropped.
     */
    public static byte[] intTo2BytesLSB(int value) {
        byte[] b = new byte[2];
        b[0] = (byte) (value & 0xFF);// LSB
        b[1] = (byte) ((value >> 8) & 0xFF);// MSB

        return b;
    }

    public String toFormatedHeader() {
        StringBuffer sb = new StringBuffer();
        // Every row uses this layout: the label left-justified in 18 columns, then a bar and the
        // value.
        String headerTitleFormat = " %-18s | %1s \n";
        String headerContentFormat = " %-18s | %1s \n";
        sb.append(String.format(headerTitleFormat, "Item", "Value"));
        sb.append(String.format(headerContentFormat, "----", "-----"));
        return sb.toString();
    }

    
    
    /**
     * Builds the same rows as toFormatedString, but with fixed labels instead of the slot and
     * port.
     */
    public String toFormatedFString(boolean verbose) {
        StringBuffer sb = new StringBuffer();
        String format = " %-18s | %1s \n";
        String notAvailable = "N/A";
        if(verbose){
            sb.append(String.format(format, "Length",(isLength) ? getLength() : notAvailable));
            sb.append(String.format(format, "Cable raw data",(isCableMemory) ? getCableMemory() : notAvailable));
        }
        sb.append(String.format(format, "Cable memory data",(isCableMemory) ? getCableMemoryString() : notAvailable));
        return sb.toString();
    }
    
    /**
     * The slot is cast to byte for its label, so slot 256 shows the same as slot 0. Verbose output
     * adds the length row and the raw hex row before the decoded text row.
     */
    public String toFormatedString(int slotID, byte portIndex, boolean verbose) {
        StringBuffer sb = new StringBuffer();
        String format = " %-18s | %1s \n";
        String notAvailable = "N/A";
        if(verbose){
            sb.append(String.format(format, "Length",(isLength) ? getLength() : notAvailable));
            sb.append(String.format(format, "SlotID:"+ByteUtility.byteToHex((byte)slotID)+" PortIndex:"+ByteUtility.byteToHex(portIndex),(isCableMemory) ? getCableMemory() : notAvailable));
        }
        sb.append(String.format(format, "SlotID:"+ByteUtility.byteToHex((byte)slotID)+" PortIndex:"+ByteUtility.byteToHex(portIndex),(isCableMemory) ? getCableMemoryString() : notAvailable));
        return sb.toString();
    }

    
    /**
     * Manual run: opens a session at privilege 4 to a fixed address, prints the header, then walks
     * 15 slots by 4 ports without raw output.
     */
    public static void main(String args[]){
        String ip = "203.0.113.31";
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(ip);
        
        config.setUserName(StunnelUtility.testADMIN());
        config.setPassword(StunnelUtility.testADMIN());
        config.setPrivilege((byte) 4);
        IPMINetworkInterface nwInterface = IPMIVersion.getSessionController(config).startup(config);
        PCIeCableDataCommand cableData=new PCIeCableDataCommand(nwInterface);
        
        byte[] slotTotalCount = intTo2BytesLSB(15);
        MOut.G().print(cableData.toFormatedHeader());
        cableData.getPCIeCableData(slotTotalCount,(byte) 4, false);
    }

}
