/*
 * Reads register 0x28 from four I2C slaves on bus 1 and prints the first byte each one returns.
 * The slave addresses and the labels printed with them are fixed in the switch, and every read is
 * followed by a one-second pause. statusCode is set to 0 after the loop.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMII2CPMBusCommand;

import com.velvera.ipmi.ByteUtility;

public class VRMMEMCheckCommand extends SuperBladeCommand {

    @Override
    public void runCommand() throws Exception {

        IPMII2CPMBusCommand i2cCommand = new IPMII2CPMBusCommand(null);
        i2cCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        i2cCommand.setBusID((byte) 0x1);
        for (int i = 0 ; i < 4; i ++)
        {

            int index = 0;
            int slaveaddr = 0;
            // Each pass picks one slave and a label. The label prints in decimal, so 0x36 shows as
            // "Address 54", and 0x38, 0x3C and 0x3E show as 56, 60 and 62.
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

            byte [] data = i2cCommand.checkVRMdata((byte)0x28);
            
            Thread.sleep(1000);
            // Only data[0] is shown, and this line writes through MOut.getDefault rather than the
            // command's own output.
            MOut.getDefault().println("Address " + index + "  value:" + ByteUtility.byteToHex(data[0]));
            
        }
            statusCode = 0;
            return;
    }    
    }
