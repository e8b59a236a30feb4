/*
 * Prints the system LAN MAC addresses. It first prints the base MAC and up to three MACs derived
 * from it, then any further ports reported as separate six-byte blocks, numbered after the base
 * ports. When both counts are zero it prints a notice with status 0. No read is wrapped here, so
 * any failing query ends the command with an exception.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIOEMCommand;

public class IPMIOEMSystemMACCommand extends SuperBladeCommand 
{
   
    @Override
    public void runCommand() throws Exception 
    {
		IPMIOEMCommand command = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
        byte number = command.getNumberOfMacBy3021();
		byte[] tmp = null;
		if(number != 0x00){
			tmp = command.getSystemMACAddress();
			if (tmp != null) {
				if (tmp.length > 5) {
					MOut.getForCommand(this).println("System LAN1 MAC Address: " + ByteUtility.byteToHex(tmp[0]) + ":" + ByteUtility.byteToHex(tmp[1]) + ":" + 
                              ByteUtility.byteToHex(tmp[2]) + ":" + ByteUtility.byteToHex(tmp[3]) + ":" + 
                              ByteUtility.byteToHex(tmp[4]) + ":" + ByteUtility.byteToHex(tmp[5]));
				}
			}
	
			// Extra ports add their index plus one to the last byte only, so tmp[5] 0x1A with
			// number 3 gives 1B and 1C. A count of 1 or above 4 prints only LAN1.
			if(number > 1 && number <= 4)
			{
				if(tmp != null) {
					if (tmp.length > 5) {
						for(int i = 0; i < (number - 1); i++) {
							MOut.getForCommand(this).println("System LAN" + (i + 2) + " MAC Address: " + ByteUtility.byteToHex(tmp[0]) + ":" + ByteUtility.byteToHex(tmp[1]) + ":" + 
                                      ByteUtility.byteToHex(tmp[2]) + ":" + ByteUtility.byteToHex(tmp[3]) + ":" + 
                                      ByteUtility.byteToHex(tmp[4]) + ":" + ByteUtility.byteToHex((byte)(tmp[5]+i+1)));
						}
					}
				}
			}
		}
		byte otherNumber = command.getOtherSystemMacNumber();

        if( otherNumber == 0 && number == 0 ){
			MOut.getForCommand(this).println("Can not detect System LAN");
			statusCode = 0;
            return;
        }
		
        // This section also runs after 2 to 4 base ports, with block i at offset i*6 named LAN
        // number+1+i.
        if(otherNumber > 0)
       		tmp =command.getOtherSystemMacAddress();
        
       	if(tmp != null)
        {
       		for(int i = 0; i < otherNumber; i++){
       			if(tmp.length > ((i*6)+5) ){
       				MOut.getForCommand(this).println("System LAN" +(number+1+i) + " MAC Address: " + ByteUtility.byteToHex(tmp[i*6]) + ":" + ByteUtility.byteToHex(tmp[i*6+1]) + ":" + 
       	                            ByteUtility.byteToHex(tmp[i*6+2]) + ":" + ByteUtility.byteToHex(tmp[i*6+3]) + ":" + 
       	                            ByteUtility.byteToHex(tmp[i*6+4]) + ":" + ByteUtility.byteToHex(tmp[i*6+5]));
       			}
       		}
       	}
        statusCode = 0;
    }
    
}
