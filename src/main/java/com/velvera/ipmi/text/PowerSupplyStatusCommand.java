/*
 * Prints the status of one power supply slot. preValidate accepts slot numbers 1 to 4 from
 * preParameters. On a master, runCommand builds a BladeSystemEntity from config, sets its query
 * flags and calls getData. It then reports a failed login (146), an absent supply (151), or prints
 * the supply's header and formatted row with status 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.PowerSupplyEntity;

public class PowerSupplyStatusCommand extends SuperBladeCommand {
    public PowerSupplyStatusCommand() {
        super();
        super.setMasterCheckingRequired(true);
    }

    @Override
    public boolean preValidate() {
        byte psIndex = Byte.parseByte(preParameters.get(1));
        if (psIndex >= 1 && psIndex <= 4) {
            return true;
        } else {
            MOut.getForCommand(this).println("Power Supply Index out of range");
            return false;
        }

    }

    @Override
    public void runCommand() throws Exception {
        if (isMaster) {
            BladeSystemEntity bs = new BladeSystemEntity(config);
            // Both flags are set before getData so that the fetch runs with them in place.
            bs.setEnableAllQuery(false);
            bs.setIsQueryPowerSupplyEntity(true);
            bs.getData();
            // isLoginSuccessful is read only after getData has filled it in.
            if (bs.isLoginSuccessful == false) {
                MOut.getForCommand(this).println("Login error!");
                statusCode = 146;
                return;
            }
            byte powerSupplySlotID = Byte.parseByte(preParameters.get(1));
            // Slot numbers start at 1 and the array starts at 0, so slot 3 reads element 2. The
            // 1-4 range checked in preValidate keeps the index inside 0-3.
            PowerSupplyEntity ps = bs.getPowerSupplies()[powerSupplySlotID - 1];
            // A present value of 0 marks an empty slot.
            if (ps.getPresent() == 0) {
                MOut.getForCommand(this).println("Power Supply " + powerSupplySlotID + " is not presented");
                statusCode = 151;
                return;
            }
            MOut.getForCommand(this).print(ps.toFormatedHeader());
            MOut.getForCommand(this).print(ps.toFormatedString());


            statusCode = 0;
        } else {
            printSlaveCMMUnavailableMessage();
            statusCode = 150;

        }

    }
}
