/*
 * Prints FRU data for each present power supply and fan. Presence is queried per slot through the
 * session opened by MicroBladeCommand, and each present unit's FRU device is then read.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.microblade.PowerSupplyInfo;

import com.velvera.ipmi.ByteUtility;

public class MicroBladeFRUPSUCommand extends MicroBladeCommand {
    @Override
    public void runCommand() throws Exception {
        IPMIFRUCommand c = new IPMIFRUCommand(ipmiMicroBladeOEMCommand.getIPMIInterface());
        for(int i = 0x00; i < 0x08; i++) {
            if( ipmiMicroBladeOEMCommand.getPowerSupply((byte)i, (byte)1).isPresent() )
            {
                // Power supply slots 0-7 map to FRU device IDs 0x07-0x0E; e.g. slot 2 reads ID
                // 0x09.
                byte p = (byte)(i + 0x0007);
                MOut.getForCommand(this).println( "PowerSupply " + PowerSupplyInfo.getIndex( i ) );

                FRUInfo info = c.getFRUNData(p);
                
                MOut.getForCommand(this).println( "FRU Device ID: " + "0x" + ByteUtility.byteToHex( p ) );
                // When a present unit returns no FRU data, only its name and device ID are
                // printed.
                if (info != null)
                    MOut.getForCommand(this).print (info.toReadableStringForMidPlane());
                MOut.getForCommand(this).println();
            }
        }
        
        for(int i = 0x00; i < 0x03; i++) {
            if( ipmiMicroBladeOEMCommand.getFan((byte)i, (byte)1).isPresent() )
            {
                // Fan slots 0-2 map to FRU device IDs 0x0F-0x11; e.g. fan 1 reads ID 0x10.
                byte p = (byte)(i + 0x000f);

                MOut.getForCommand(this).println( "Fan " + PowerSupplyInfo.getFanIndex( i ) );

                FRUInfo info = c.getFRUNData(p);

                MOut.getForCommand(this).println( "FRU Device ID: 0x" + ByteUtility.byteToHex(p) );
                if (info != null)
                    MOut.getForCommand(this).print (info.toReadableStringForMidPlane());
                MOut.getForCommand(this).println();
            }
        }
        statusCode = 0; //SUCCESS;
    }
}
