/*
 * Gets or sets the DCMI power limit depending on whether arguments were given. preValidate picks
 * the action and parses the four set values. runNM20Command then either writes and activates the
 * limit before reading it back, or only reads and prints it. An IPMIException with completion code
 * 0x80 prints a "not set" message with status 0; any other IPMIException is rethrown to the
 * caller.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.nm.dcmi.ActivatePowerLimit;
import com.velvera.ipmi.nm.dcmi.GetPowerLimit;
import com.velvera.ipmi.nm.dcmi.PowerLimit;
import com.velvera.ipmi.nm.dcmi.SetPowerLimit;

public class NM20DCMIPowerLimit extends NM20AbstractCommand{
    private int action;
    private int limit;
    private int cTime;
    private int period;

    /**
     * Decided in preValidate and read in runNM20Command to pick set or get.
     */
    private int cmdAction; // 1 = set
                           // 0 = get

    @Override
    public boolean preValidate() {

        // No arguments means a plain read and needs no further checks.
        if(this.parameters==null||this.parameters.length==0){
            this.cmdAction=0;
            return true;
        }else{
            this.cmdAction=1;
            return this.perValidateForSet();
        }

    }

    private boolean perValidateForSet() {
        // A set needs exactly four arguments; any other count prints usage.
        if(this.parameters==null||this.parameters.length!=4){
            this.help();
            return false;
        }
        try{
            this.action = Integer.parseInt(this.parameters[0]);
            this.limit = Integer.parseInt(this.parameters[1]);
            this.cTime = Integer.parseInt(this.parameters[2]);
            this.period = Integer.parseInt(this.parameters[3]);
            // The arguments are parsed as decimal, so the 0x11 action must be typed as 17; only 0,
            // 1 and 17 pass.
            if(this.action!=0x00&&this.action!=0x01&&this.action!=0x11){
                this.help();
                return false;
            }
            // Negative limit, correction time or period are rejected, but no upper bound is
            // checked here.
            if(this.limit<0||this.cTime<0||this.period<0){
                this.help();
                return false;
            }
            return true;
        }catch(NumberFormatException e){
            MOut.getForCommand(this).println(e.getMessage());
            return false;
        }
    }

    @Override
    public void runNM20Command() throws Exception {
        try{
        IPMIDCMICommand dcmi = new IPMIDCMICommand(this.ipmiInterfaceForNM);
        if(this.cmdAction==1){
            this.set(dcmi);
        }else{
            this.get(dcmi);
        }
        this.statusCode=0;
        }catch(IPMIException e){
            // The 0xFF mask keeps only the low eight bits, so a sign-extended code still matches
            // 0x80.
            if((e.getIPMIMessage().completionCode&0x000000FF)==0x80){
                MOut.getForCommand(this).print("Power limit is diabled or not set.");
                this.statusCode=0;
            }else{
                // The rethrow leaves the method instead of falling to the generic catch below, so
                // no status is set here.
                throw e;
            }
        }catch(Exception e){
            MOut.getForCommand(this).print(e.getMessage());
            this.statusCode=148;
        }
    }


    /**
     * The order is write, activate with 1, print "Done", then read back; a failure at any step
     * skips the remaining steps.
     */
    private void set(IPMIDCMICommand dcmi) throws IPMIException {
        PowerLimit powerLimit = new PowerLimit(this.action, this.limit, this.cTime, this.period);
        new SetPowerLimit(dcmi, powerLimit).execute();
        new ActivatePowerLimit(dcmi, 1).execute();
        MOut.getForCommand(this).println("Done");
        this.get(dcmi);
    }

    private void get(IPMIDCMICommand dcmi) throws IPMIException{
        PowerLimit limit = (new GetPowerLimit(dcmi)).execute();
        MOut.getForCommand(this).println(limit.toReadableString());
    }

    private void help() {
        MOut.getForCommand(this).println("powerLimit <action> <limit> <cTime> <period>");
        MOut.getForCommand(this).println("action: Exception actions");
        MOut.getForCommand(this).println("\t 0(0x00) \u00a1V No action");
        MOut.getForCommand(this).println("\t 1(0x01) \u00a1V Hard Power Off system and log event to SEL");
        MOut.getForCommand(this).println("\t17(0x11) \u00a1V Log event to SEL");
        MOut.getForCommand(this).println("limit : Power limit in watts");
        MOut.getForCommand(this).println("cTime : Correction time limit in milliseconds");
        MOut.getForCommand(this).println("period: Management application statistics sampling period in seconds.");
    }

}
