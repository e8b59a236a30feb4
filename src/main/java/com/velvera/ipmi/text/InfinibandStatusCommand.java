/*
 * Prints the status table for InfiniBand bay 1 or 2 on a master CMM. It loads only the InfiniBand
 * data through BladeSystemEntity, then picks one of three views for the bay. The plain InfiniBand
 * view is used when the entity's fields describe an initialized standard module; otherwise a QDR
 * or FDR switch view is used when that entity is present. Each view prints a header and a row,
 * plus a second header and row when the entity's showModelName is set.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.IBFDREntity;
import com.velvera.ipmi.blade.IBQDREntity;
import com.velvera.ipmi.blade.InfiniBandEntity;
import com.velvera.ipmi.blade.TenGSwitchEntity;

public class InfinibandStatusCommand extends SuperBladeCommand{

    public InfinibandStatusCommand(){
        super.setMasterCheckingRequired(true);
    }

    @Override
    public boolean preValidate() {
        byte index = Byte.parseByte((String) preParameters.get(1));
        if (index < 1 || index > 2) {
            MOut.getForCommand(this).println("Infiniband Index out of range");
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if (!isMaster) {
            printSlaveCMMUnavailableMessage();
            statusCode = 150;
            return;
        }
        BladeSystemEntity bladeSystemEntity = new BladeSystemEntity(config);
        // getData must run after these query flags are set and before any array below is read.
        bladeSystemEntity.setEnableAllQuery(false);
        bladeSystemEntity.setIsQueryInfiniBandEntity(true);
        bladeSystemEntity.getData();
        if (!bladeSystemEntity.isLoginSuccessful) {
            MOut.getForCommand(this).println("Login error!");
            statusCode = 146;
            return;
        }
        byte index = Byte.parseByte((String) preParameters.get(1));
        // Bay numbers are 1-based, so bay 2 reads element 1 of each of the four arrays.
        InfiniBandEntity entity = bladeSystemEntity.getInfiniBands()[index-1];
        TenGSwitchEntity tenEntity = bladeSystemEntity.getTenGSwitches()[index-1];
        IBQDREntity qDREntity = bladeSystemEntity.getIBQDRs()[index-1];
        IBFDREntity fDREntity = bladeSystemEntity.getIBFDRs()[index-1];
        if (entity.getPresent() == 0) {
            MOut.getForCommand(this).println("InfiniBand " + index + " is not presented");
            statusCode = 151;
            return;
        }
        // The plain view needs all of these: presence, reserve3 of 0, every flag bit except bit 0
        // clear, no 10G switch in the bay, and initialized equal to 1. For example, a flag of 0x01
        // still qualifies while 0x02 does not.
        if(!(entity.getPresent() > 0 && entity.getReserve3() == 0 && (entity.getFlag()&0xfe) == (byte)0 && tenEntity.is10GSwitch() == false && entity.getInitialized() == 1) ){
            // If neither the QDR nor the FDR test matches, nothing is printed and statusCode still
            // ends at 0.
            if(qDREntity.getPresent() > 0 && (qDREntity.isIBQDR() || qDREntity.isIBQDRPassThru())){
                MOut.getForCommand(this).print(qDREntity.toFormatedHeader());
                MOut.getForCommand(this).print(qDREntity.toFormatedString());
                if(qDREntity.showModelName) {
                    MOut.getForCommand(this).print(qDREntity.toFormatedHeaderLine2());
                    MOut.getForCommand(this).print(qDREntity.toFormatedStringLine2());
                }
            }
            else if(fDREntity.getPresent() > 0 && fDREntity.isIBFDR()){
                MOut.getForCommand(this).print(fDREntity.toFormatedHeader());
                MOut.getForCommand(this).print(fDREntity.toFormatedString());
                if(fDREntity.showModelName) {
                    MOut.getForCommand(this).print(fDREntity.toFormatedHeaderLine2());
                    MOut.getForCommand(this).print(fDREntity.toFormatedStringLine2());
                }
            }
        }
        else{
            MOut.getForCommand(this).print(entity.toFormatedHeader());
            MOut.getForCommand(this).print(entity.toFormatedString());
            if(entity.showModelName) {
                MOut.getForCommand(this).print(entity.toFormatedHeaderLine2());
                MOut.getForCommand(this).print(entity.toFormatedStringLine2());
            }
        }
        statusCode = 0;
    }
}
