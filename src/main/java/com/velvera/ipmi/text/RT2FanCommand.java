/*
 * Reads temperatures and fan PWM levels through an IPMIAMIOEMCommand built on ipmiCMMOEMCommand's
 * interface, then steers the fans by the gap between two readings. With no parameters it prints
 * the IP, RT1, RT2, the gap and the current levels. With a low and a high limit, and an optional
 * step, it raises the level when the gap reaches the high limit and lowers it when the gap is at
 * or below the low limit. The result, kept within 0-255, is written to PWM channels 0-3, and the
 * line then shows both the old and the new levels.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIAMIOEMCommand;

public class RT2FanCommand extends SuperBladeCommand {
    /**
     * This is the step added or taken away on each run, 10 by default. A third parameter
     * overwrites it through a byte cast, so 300 becomes 44, and the new value stays on this
     * instance.
     */
    byte levelStep = 10;

    public void printUsage() {
        MOut.getForCommand(this).println("Usage: rt2fan <low limit> <high limit>");
        statusCode = 147;

    }

    @Override
    public void runCommand() throws Exception {
        IPMIAMIOEMCommand amiOEMCommand=new IPMIAMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
        byte[] rt=amiOEMCommand.getAllTemperature();
        byte[] fanLevel=amiOEMCommand.getPWM();
        // Elements 2 and 3 of the reading are used as RT1 and RT2. For example, 40 and 52 give a
        // diff of 12.
        byte rt1=rt[2];
        byte rt2=rt[3];
        int diff=Math.abs(rt2-rt1);
        boolean fanLevelChanged=false;
        // Both readings happen before this check, so a call with one parameter still queries the
        // device before printing usage.
        if (parameters!=null && parameters.length<2){
            printUsage();
            return;
        }

        String s;
        if (parameters==null){
            s= String.format("IP:%-16s RT1:%-3s RT2:%-3s Diff:%-3s FanLevel:%-12s",config.getIp(),rt1,rt2,diff,ByteUtility.bytesToHex(fanLevel));
            MOut.getForCommand(this).println(s);
            return;
        }

        int l;
        int h;
        try{
            l=Integer.parseInt(parameters[0]);
            h=Integer.parseInt(parameters[1]);
        }catch(Exception e){
            MOut.getForCommand(this).println(e.getMessage());
            statusCode = 147;

            return;
        }
        if (parameters.length>2){
            try{
                int s1=Integer.parseInt(parameters[2]);
                levelStep=(byte)s1;
            }catch(Exception e){
                MOut.getForCommand(this).println(e.getMessage());
                statusCode = 147;

                return;
            }

        }
        byte b=fanLevel[0];
        // Only channel 0's level serves as the base, masked so that it reads as unsigned: byte -56
        // becomes 200.
        int fl=b & 0xFF;
        // For example, level 250 with step 10 gives 260, which is clamped to 255. It counts as a
        // change because the old level was 250.
        if (diff>=h){
            fl+=levelStep;
            if (fl>255){
                fl=255;
            }
            // no change when the level is already at its maximum
            if (fl==255 && (b & 0xFF )==255){
                fanLevelChanged=false;
            }else{
                fanLevelChanged=true;
            }

        }

        // When l is at least h, both branches can apply. The level is first raised and then
        // lowered, and this second block decides fanLevelChanged.
        if (diff<=l){
            fl-=levelStep;
            if (fl<=0){
                fl=0;
            }
            // no change when the level is already at its minimum
            if (fl==0 && (b & 0xFF )==0){
                fanLevelChanged=false;
            }else{
                fanLevelChanged=true;
            }

        }

        if (fanLevelChanged==true){
            b=(byte)fl;
            amiOEMCommand.setPWM((byte)0,b);
            amiOEMCommand.setPWM((byte)1,b);
            amiOEMCommand.setPWM((byte)2,b);
            amiOEMCommand.setPWM((byte)3,b);
        }
        // The swap only orders the printed pair so that RT1 is the lower one. diff was computed
        // earlier and does not change.
        if (rt1>rt2){
            byte t=rt1;
            rt1=rt2;
            rt2=t;
        }


        if (fanLevelChanged==true){
            byte[] newFanLevel=amiOEMCommand.getPWM();
            // FanLevel shows the levels read before the writes, and NewFanLevel shows them read
            // back afterwards.
            s= String.format("IP:%-16s RT1:%-3s RT2:%-3s Diff:%-3s FanLevel:%-12s",config.getIp(),rt1,rt2,diff,ByteUtility.bytesToHex(fanLevel));
            s+="NewFanLevel:"+ByteUtility.bytesToHex(newFanLevel);
        }else{
            s= String.format("IP:%-16s RT1:%-3s RT2:%-3s Diff:%-3s FanLevel:%-12s",config.getIp(),rt1,rt2,diff,ByteUtility.bytesToHex(fanLevel));
        }

        MOut.getForCommand(this).println(s);


    }

}
