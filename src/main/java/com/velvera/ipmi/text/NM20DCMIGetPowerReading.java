/*
 * Reads DCMI power statistics in one of two modes chosen on the command line. preValidate parses
 * and checks the arguments into fields, and runNM20Command sends the request and prints the
 * formatted reading. Mode 2 also takes a rolling-average period code, which sets both the request
 * and the time label printed with the result.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.nm.dcmi.EnhancedPowerStatAttr;
import com.velvera.ipmi.nm.dcmi.GetPowerReading;

public class NM20DCMIGetPowerReading extends NM20AbstractCommand{
    private GetPowerReading command;
    private int mode;
    private byte period;
    
    private IPMIDCMICommand dcmi;

    
    @Override
    public boolean preValidate() {
        try{
            // No arguments prints usage and rejects the command.
            if(parameters==null||parameters.length==0){
                this.help();
                return false;
            }
            mode = Integer.parseInt(parameters[0]);
            // Mode 1 needs exactly one argument and mode 2 exactly two; any other mode or count
            // prints usage and is rejected.
            if(mode==1&&parameters.length==1){
                return true;
            }else if(mode==2&&parameters.length==2){
                // The period is parsed as hex: "1E" gives 30, and "FF" gives 255, which casts to
                // byte -1.
                period = (byte)Integer.parseInt(parameters[1], 16);
                return true;
            }
            this.help();
            return false;
        }catch(NumberFormatException e){
            MOut.getForCommand(this).println(e.getMessage());
            return false;
        }
    }


    
    @Override
    public void runNM20Command() throws Exception {
        try{
        this.dcmi = new IPMIDCMICommand(ipmiInterfaceForNM);
        this.command = new GetPowerReading(this.dcmi);
        // Mode 1 always sends period 0; the else branch serves mode 2, the only other mode
        // preValidate accepts.
        if(this.mode==1){
            IPMIDCMICommand.DCMIPowerReading power = this.command.execute((byte)mode, (byte)0);
            MOut.getForCommand(this).println(power.toFormatedString());
        }else{
            IPMIDCMICommand.DCMIPowerReading power = this.command.execute((byte)mode, period);
            // The time length and unit shown with the reading are both taken from the same period
            // code that was sent.
            MOut.getForCommand(this).println(power.toFormatedString(EnhancedPowerStatAttr.getTimeDuration(period), EnhancedPowerStatAttr.getTimeUnit(period)));
        }
        this.statusCode=0;
        }catch(Exception e){
            MOut.getForCommand(this).println(e.getMessage());
            this.statusCode=148;
        }
    }
    
    private void help(){
        MOut.getForCommand(this).println("powerReading <mode> [<period>]");
        MOut.getForCommand(this).println("mode:");
        MOut.getForCommand(this).println("\t 1 \u00a1V System Power Statistics");
        MOut.getForCommand(this).println("\t 2 \u00a1V Enhanced System Power Statistics");
        MOut.getForCommand(this).println("period (hex): Rolling average time period.");
        MOut.getForCommand(this).println("\t For mode=2, use \"nm20 dcmi cap\" to get supported value.");
    }
    
}
