/*
 * Base for CA certificate modes. The constructor keeps the mode number and fills CASource from the
 * subclass's CASource() hook. The class also derives the stunnel working folder and timestamps.
 */
package com.velvera.ipmi.stunnel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class CAModeInterface {

    
    public String[] CASource = null;
    int CAMode ;
    
    CAModeInterface(int mode) {
        CAMode = mode;
        // This dispatches to the subclass override before the subclass constructor body runs;
        // CASource is still null at this point, and CAModeTwo relies on that.
        setCASource(CASource());
    }
    
    abstract String[] CASource();
    
    public String[] getCASource() {
        return CASource;
    }
    
   
    public String getStunnelDir() {
        // If the flag is set, the folder name is fixed; otherwise the prefix plus the current
        // epoch milliseconds gives a new name on each call.
        if (StunnelUtility.isSingleStunnelInstance)
            return BaseStunnel.STUNNEL_Folder + File.separator;
        else
            return BaseStunnel.STUNNEL_Folder_ASCII + timeLongFormat()
                    + File.separator;
    }
    
    public String timeFormat() {
        // HH is the 24-hour field, which gives 14 digits.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        return formatter.format(date);
    }
    
    public String timeLongFormat() {
        Date date = new Date();
        return date.getTime() + "";
    }
    
    public int getCAMode() {
        return CAMode;
    }

    final void setCASource(String[] cASource) {
        CASource = cASource;
    }
    
    public static void main (String[] args) {
        CAModeOne os = new CAModeTwo(2);
        System.out.println(os.toString());
    }
    
    public String toString() {
        String result = "";
        // CASource is null for CAModeNone, and there an empty string is returned.
        if (CASource == null)
            return result;
        for (int x = 0; x < CASource.length ; x++) {
            result = result + CASource[x] + " ";
        }
        
        return result;
    }

    
}
