/*
 * Flashes LCMC firmware from a .jed file over I2C through IPMII2CPMBusCommand, at fixed bus 7 and
 * address 192. The order is fixed: time the IPMI link, convert the .jed fuse lines into the hex
 * text file temp.bin in the working directory, enter configuration mode and check the device ID,
 * then erase, write and verify. It finishes with programCFGDone, disableConfigurationModeAndBypass
 * and deviceRefresh. temp.bin is the only link between translateFileToHex and the write and
 * compare steps, so it must be produced first.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMII2CPMBusCommand;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TPLCMCUpdateCommand extends SuperBladeCommand{

    public TPLCMCUpdateCommand(){
    }

    @Override
    public boolean preValidate(){
        if(parameters == null) {
            MOut.getForCommand(this).println("LCMC FW filename (*.jed) is needed");

            return false;
        }else
            return true;

    }
    @Override
    public void runCommand() throws Exception {
        IPMII2CPMBusCommand ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(null);
        ipmiI2CPMBusCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        if(parameters == null) {
            MOut.getForCommand(this).println("Please specify the jed file path.");
        }
        else{
            //Check network bandwidth before update
            if(speedTest()>50){
                // Reached when speedTest averages over 50 ms per IPMI call; for example, 600 ms
                // for ten calls gives 60.
                MOut.getForCommand(this).println("Network connection between server and client are too slow, abort updating");
                // Aborting on a slow link reports a failure status.
                statusCode=148;
                return;
            }

            //Because the busID and slaveAddr of LCMC are fixed - 7 and 192,
            //it's unnecessary to ask the user to input.
            byte busID = 7;
            // -64 is the signed byte form of 192 (0xC0).
            byte slaveAddr=(byte)-64;
            ipmiI2CPMBusCommand.setBusID(busID);
            ipmiI2CPMBusCommand.setSlaveAddr(slaveAddr);

            String filePath = parameters[0];
            // A source that cannot be opened, or a temp.bin that cannot be created, ends here with
            // 148 before the device is touched.
            if(translateFileToHex(filePath) != true){
                statusCode = 148;
                return;
            }

            //test LCMC device
            ipmiI2CPMBusCommand.enableConfigurationMode();

            if(ipmiI2CPMBusCommand.checkLCMCDeviceID() != true){
                MOut.getForCommand(this).println("Not supported chipset");
                statusCode = 153;
                return;
            }

            // When CFGFlashWrite returns false, the whole erase runs again before the next write
            // attempt, up to three attempts in all. Three failed writes end the update with 148.
            int retry = 0;
            // ++retry runs only after a false write, so success on the first try leaves retry at 0
            // and the check below passes.
            do{
                // Erase
                ipmiI2CPMBusCommand.CFGFlashErase();
                Thread.sleep(2000);

                MOut.getForCommand(this).print("Erasing........");
                // Polls checkLCMCBusy back to back, with no pause, until it returns false.
                while(true){
                    if(ipmiI2CPMBusCommand.checkLCMCBusy())
                        continue;
                    else
                        break;
                }

                // Reset Flash address
                ipmiI2CPMBusCommand.resetCFGAddress();
                MOut.getForCommand(this).print("Done\n");

                // Program
                MOut.getForCommand(this).println("Writing data. It will take several minutes, please wait");
            } while(!ipmiI2CPMBusCommand.CFGFlashWrite("temp.bin") && ++retry < 3);
            if(retry >= 3){
                MOut.getForCommand(this).println("Writing failure");
                statusCode = 148;
                return;
            }
            MOut.getForCommand(this).println("Done");

            // Reset Flash address
            ipmiI2CPMBusCommand.resetCFGAddress();

            // Verify
            MOut.getForCommand(this).print("Verifying........");
            // A mismatch ends with 148 before programCFGDone, so the closing calls below run only
            // after a successful verify.
            if(ipmiI2CPMBusCommand.CFGFlashCompare("temp.bin") != true) {
                MOut.getForCommand(this).println("Verifying failure, value mismatch");
                statusCode = 148;
                return;
            }
            MOut.getForCommand(this).print("Done\n");

            ipmiI2CPMBusCommand.programCFGDone();

            ipmiI2CPMBusCommand.disableConfigurationModeAndBypass();

            ipmiI2CPMBusCommand.deviceRefresh();

            statusCode = 0; 
            MOut.getForCommand(this).print("Update Complete");
        }
    }

    /**
     * Converts the fuse map of a .jed file into temp.bin, writing 32 uppercase hex digits for each
     * 128-character line of 0s and 1s. Lines up to and including the first one containing L0000000
     * are not converted, lines of other lengths are dropped, and END CONFIG DATA stops reading.
     * Returns false only when the source cannot be opened or temp.bin cannot be created; a file
     * without the markers still returns true.
     */
    public boolean translateFileToHex(String filePath) throws IOException {

        FileReader originCh=null;
        BufferedReader originBR;
        FileWriter tempCh=null;
        String data;
        boolean isCompleteJed=false;
        try {
            originCh = new FileReader(filePath);
        } catch (FileNotFoundException e) {
            MOut.getForCommand(this).println("Open file fail.");
            return false;
        }
        originBR=new BufferedReader(originCh);
        try {
            tempCh = new FileWriter("temp.bin");
        } catch (IOException e1) {
            MOut.getForCommand(this).println("Can not create tempory Hex file");
            originBR.close();
            originCh.close();
            return false;
        }

        try {
        while(originBR.ready()){

            data = originBR.readLine();
            if(data == null) {
                continue;
            }
            else if(data.contains("L0000000")){
                isCompleteJed=true;
            }
            else if(data.contains("END CONFIG DATA")){
                tempCh.flush();
                tempCh.close();
                break;
            }
            else if(isCompleteJed == true){
                // Length of each line of Hex file is 128 bits
                if(data.length() == 128){
                    int index=0;
                    // Every 4-bit data represent a hex digit
                    while(index < 128){
                        // Each 4-character binary group becomes one hex digit: "1011" parses as
                        // 11, prints as "b" and is written as "B".
                        String hexStr = Integer.toString(Integer.parseInt(data.substring(index, index+4), 2),16);
                        index=index+4;
                        tempCh.write(hexStr.toUpperCase());
                    }
                    tempCh.write("\n");
                }
            }
            else{
                continue;
            }
        }
        } finally {
        originBR.close();
        originCh.close();
        tempCh.close();
        }
        return true;
    }

    /**
     * Runs ten getACPI calls and returns the mean in whole milliseconds, so 437 ms in total gives
     * 43. A null reply throws IPMIException at once.
     */
    public int speedTest() throws IPMIException{
        IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(ipmiCMMOEMCommand.getIPMIInterface());
        long start;
        start=System.currentTimeMillis();
        for(int i=0;i<10;i++){
            if(ipmiGlobalCommand.getACPI()==null){
                throw new IPMIException("test speed failed");
            }
        }
        return (int)((System.currentTimeMillis()-start)/10);
    }
}
