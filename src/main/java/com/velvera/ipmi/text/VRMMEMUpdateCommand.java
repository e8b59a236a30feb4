/*
 * Sends the same fixed sequence of seven two-byte writes to each of four slaves on bus 1, using
 * the slave addresses and labels of the memory check command. The pauses are part of the sequence:
 * 100 ms after each of the first four writes, 2 s after each write starting with 0x99, and 1 s
 * after the last. One slave therefore takes 5.4 s and the whole run about 21.6 s. No reply is
 * checked, and statusCode is set to 0 once the loop ends.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMII2CPMBusCommand;

public class VRMMEMUpdateCommand extends SuperBladeCommand {

    @Override
    public void runCommand() throws Exception {

        IPMII2CPMBusCommand i2cCommand = new IPMII2CPMBusCommand(null);
        i2cCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        i2cCommand.setBusID((byte) 0x1);
        
        MOut.getForCommand(this).println("Updating memory VRM:");
        
        for (int i = 0 ; i < 4; i ++)
        {

            int index = 0;
            int slaveaddr = 0;
            switch(i)
            {
                
                case 0:
                    slaveaddr = 0x54;
                    index = 0x36;
                break;

                case 1:
                    slaveaddr = 0x56;
                    index = 0x38;
                break;

                case 2:
                    slaveaddr = 0x60;
                    index = 0x3C;
                break;
                case 3:
                    slaveaddr = 0x62;
                    index = 0x3E;
                break;
            }   
            i2cCommand.setSlaveAddr((byte) (slaveaddr & 0xff));

            // The label prints in decimal, so 0x3C appears as "Updating address 60....".
            MOut.getForCommand(this).println("Updating address " + index + "....");
            
            // Each array is passed in the order written, first byte then second.
            i2cCommand.updateVRMdataCommand(new byte[]{(byte)0xC0,(byte)0x00});
            Thread.sleep(100);            
            i2cCommand.updateVRMdataCommand(new byte[]{(byte)0xC1,(byte)0x00});
            Thread.sleep(100);            
            i2cCommand.updateVRMdataCommand(new byte[]{(byte)0x28,(byte)0xD4});
            Thread.sleep(100);            
            i2cCommand.updateVRMdataCommand(new byte[]{(byte)0xC3,(byte)0x04});
            Thread.sleep(100);            
            i2cCommand.updateVRMdataCommand(new byte[]{(byte)0x99,(byte)0x01});
            Thread.sleep(2000);            
            i2cCommand.updateVRMdataCommand(new byte[]{(byte)0x99,(byte)0x20});
            Thread.sleep(2000);
            i2cCommand.updateVRMdataCommand(new byte[]{(byte)0xC3,(byte)0x00});
            Thread.sleep(1000);
            
        }
            MOut.getForCommand(this).println("DONE");
            statusCode = 0;
            return;
    }    
    }
