/*
 * Parses a VRM settings file with the same line filter and field extraction as the compare command
 * and prints each register address with its two data bytes, using no IPMI traffic. Each line is
 * trimmed at the first '/', and it is skipped when it is shorter than 21 characters or has '1' as
 * its second character.
 */
package com.velvera.ipmi.text;

import java.io.BufferedReader;
import java.io.FileReader;

import com.velvera.ipmi.ByteUtility;

public class VRMFileFormatCommand extends SuperBladeCommand {
	
    @Override
    public void runCommand() throws Exception {
		// With null parameters only a message is printed; otherwise parameters[0] is taken as the
		// file path.
		if (parameters == null) {
			MOut.getForCommand(this).println("Please specify the psf file path.");
		}
		else {
            FileReader file = new FileReader(parameters[0]);
            BufferedReader buf_file = new BufferedReader(file);
            try {
                
            while(buf_file.ready()) {
                
                String line = buf_file.readLine() ;
                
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
                
                if(line.length()<21||line.substring(1, 2).contains("1")) {
                	continue;                    
                }
                
                byte Address = get_Adress(line);
                byte [] data = get_data(line);
                
                // Output goes to System.out rather than MOut; the address is printed right after
                // the literal text "40", and the data bytes follow low byte first, as get_data
                // returns them.
                System.out.println("adress: 40" + ByteUtility.byteToHex(Address) +
                        " value: " + ByteUtility.byteToHex(data[0]) + " " +
                        ByteUtility.byteToHex(data[1]));
            }
            
            } finally {
                file.close();
            }
        }			
    }

    public byte get_Adress(String Adress){
        
        String add = Adress.substring(2, 4);
        
        int add_dec = Integer.parseInt(add, 16);
        
        return (byte)add_dec;
        
    }
    
        /**
         * Same decoding as the compare command: sixteen binary digits from characters 5 to 20,
         * returned as {low, high}.
         */
        public byte[] get_data(String value){

            String value1 = value.substring(5,21);
            byte value_H = (byte)Integer.parseInt(value1.substring(0, 8),2);
            byte value_L = (byte)Integer.parseInt(value1.substring(8, 16),2);

            byte[] Data = {value_L,value_H};

            
            return Data;

        }
}
