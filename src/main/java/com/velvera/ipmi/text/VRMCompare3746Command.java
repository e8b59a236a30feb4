/*
 * Checks two files of VRM register settings against values read back over I2C on bus 1: the first
 * file against slave 0x48 and the second against slave 0x68. Sensor polling is switched off
 * through an IPMIHDDOEMCommand for the duration and switched back on in a finally block; both
 * helper commands share the interface of ipmiCMMOEMCommand. Each usable file line yields an
 * address through get_Adress and an expected two-byte value through get_data, which is compared
 * with checkVRMdata for that address, and the first mismatch stops the scan of that file. The two
 * verify flags are then reported as one combined result message.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIHDDOEMCommand;
import com.velvera.ipmi.IPMII2CPMBusCommand;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;

public class VRMCompare3746Command extends SuperBladeCommand {
	

    @Override
    public void runCommand() throws Exception {

        IPMIHDDOEMCommand hddCommand = new IPMIHDDOEMCommand(null);
        hddCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        IPMII2CPMBusCommand i2cCommand = new IPMII2CPMBusCommand(null);
        i2cCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		// Both file paths are required. This check runs after the helper commands are built but
		// before polling is turned off, so an early return leaves polling untouched.
		if (parameters == null || parameters.length < 2) {
			MOut.getForCommand(this).println("Please specify the psf file path.");
			return;
		}   
		
		// Polling is switched off and one second is allowed to pass before any I2C traffic.
		hddCommand.setSensorPollingFlag(false);
    	Thread.sleep(1000);

        boolean isImg1Verify = true;
        boolean isImg2Verify = true;
        try {
        
        String file1Name = parameters[0];
   	
        //verify file1
            i2cCommand.setBusID((byte) 0x1);
            i2cCommand.setSlaveAddr((byte) (0x48 & 0xff));
            
            MOut.getForCommand(this).println("Open file1 and compare to VRM adress......");
            
            FileReader file1 = new FileReader(file1Name);
            BufferedReader buf_file1 = new BufferedReader(file1);
            try {
            
            // The two-byte write {0x00, 0x20} goes to the selected slave before its registers are
            // read; the same write comes before the second file.
            i2cCommand.updateVRMdataCommand(new byte[]{(byte)0x00,(byte)0x20});
            while(buf_file1.ready()){
                String line = buf_file1.readLine() ;
                
                if (line == null) {
                    continue;
                }
                
                // filter the /* */ comments
                int idxComment = line.indexOf("/");
                // Lines that begin with '/' are skipped, and anything from the first '/' on is
                // cut, so trailing remarks never reach the parsers.
                if (idxComment == 0) {
                    continue;
                }
                
                if (idxComment > 0) {
                    line = line.substring(0,idxComment);
                }
                
                // After trimming, a line needs at least 21 characters for get_data's
                // substring(5,21); a '1' as its second character marks the line to be skipped.
                if(line.length()<21||line.substring(1, 2).contains("1")){
                	continue;                    
                }
                byte Address1 = get_Adress(line);
                byte [] data = i2cCommand.checkVRMdata(Address1);
                byte [] data1 = get_data(line);
                
                // Arrays.equals is also false when the lengths differ, for example a one-byte read
                // against the two bytes from get_data.
                if(!(Arrays.equals(data1, data)))
                {
                	isImg1Verify = false;
                	hddCommand.setSensorPollingFlag(true);
                    break;
                }
            }
            } finally {
            file1.close();
            }
            Thread.sleep(500);
            /* end of file1        */
            /* start to compare file2 */
            i2cCommand.setSlaveAddr((byte) (0x68 & 0xff)); 
            
            MOut.getForCommand(this).println("Open file2 and compare to VRM adress......");
            FileReader file2 = new FileReader(parameters[1]);
            BufferedReader buf_file2 = new BufferedReader(file2);
            try {
            
            i2cCommand.updateVRMdataCommand(new byte[]{(byte)0x00,(byte)0x20});
            
            while(buf_file2.ready()){
                String line = buf_file2.readLine() ;
                
                if (line == null) {
                    continue;
                }
                
                // filter the /* */ comments
                int idxComment = line.indexOf("/");
                if (idxComment == 0) {
                    continue;
                }
                
                if (idxComment > 0) {
                    line = line.substring(0,idxComment);
                }
                
                if(line.length()<21||line.substring(1, 2).contains("1")){
                	continue;                    
                }
                byte Address2 = get_Adress(line);
                byte [] data = i2cCommand.checkVRMdata(Address2);
                byte [] data2 = get_data(line);
                
                if(!(Arrays.equals(data2, data)))
                {
                	isImg2Verify = false;
                	hddCommand.setSensorPollingFlag(true);
                    break;
                }
            }
            } finally {
            file2.close();
            }
            Thread.sleep(500);
        } finally {
            // Polling is restored even when a file cannot be opened; the FileNotFoundException
            // then propagates and no result line is printed.
            hddCommand.setSensorPollingFlag(true);
        }
            
            // In the result code, an image 1 failure counts 16 (0x10) and an image 2 failure
            // counts 32 (0x20); both failing prints 48 (0x30), and neither failing prints 0.
            Thread.sleep(500);
            
            
            // display return code
            if (isImg1Verify == false && isImg2Verify == false) {
            	MOut.getForCommand(this).println("48=verify mismatch on both images (optional,hex code 0x30: 'or' of image 1 and image 2 failure)");
                return;
            }
            if (isImg1Verify == false && isImg2Verify == true) {
            	MOut.getForCommand(this).println("16=verify mismatch on image 1 (hex code 0x10)");
                return;
            }
            if (isImg1Verify == true && isImg2Verify == false) {
            	MOut.getForCommand(this).println("32=verify mismatch on image 2 (hex code 0x20)");
                return;
            }
            if (isImg1Verify == true && isImg2Verify == true) {
            	MOut.getForCommand(this).println("0=verify completed with no mismatches");
                return;
            }
            
            return;
            
    }    

    /**
     * Reads characters 2 and 3 as hex, so "a02A..." gives 0x2A; values above 0x7F wrap negative as
     * a byte, so "FF" gives -1. The caller has already checked the length.
     */
    public byte get_Adress(String Adress){
        
        String add = Adress.substring(2, 4);
        
        int add_dec = Integer.parseInt(add, 16);
        
        return (byte)add_dec;
        
    }
    
        /**
         * Characters 5 to 20 are sixteen binary digits, high byte first in the text but returned
         * low byte first: "0000000111111111" gives {(byte)0xFF, 0x01}. A non-binary character
         * throws NumberFormatException.
         */
        public byte[] get_data(String value){

            String value1 = value.substring(5,21);
            byte value_H = (byte)Integer.parseInt(value1.substring(0, 8),2);
            byte value_L = (byte)Integer.parseInt(value1.substring(8, 16),2);

            byte[] Data = {value_L,value_H};

            
            return Data;

        }
}
