/*
 * Reads or sets the SEL clock over IPMI. With no parameter it prints the current SEL time. With
 * one, it refuses under lockdown (status 156) and accepts only 12 or 14 digits. It parses them
 * strictly as UTC with a 2005 to 2037 year limit (status 147 on failure). The seconds since 1970
 * are then sent as four bytes (status 0 on success, 149 when `setSELTime` fails).
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.SystemLockdownCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SELTimeCommand extends SuperBladeCommand {
  String dateTimeString = null;
  
  /**
   * 2^31 seconds after 1970 is reached in January 2038, so the upper limit keeps the value inside
   * a signed 32-bit range.
   */
  public static final int YEAR_LOWER_BOUND = 2005;
  public static final int YEAR_UPPER_BOUND = 2037;
  
  public SELTimeCommand() {
  }
  
  public boolean preValidate() {
    dateTimeString = null; 
    
    if (parameters != null && parameters[0] != null)
      dateTimeString = parameters[0];
    
    return true;
  }
  
  public void runCommand() throws Exception {
    SystemLockdownCommand systemLockdownCommand = new SystemLockdownCommand(null);
    systemLockdownCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    
    IPMISELCommand ipmiSelCommand = new IPMISELCommand(null);
    ipmiSelCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    
    // Reading the time needs no lockdown check; only setting it does.
    if (dateTimeString == null) {
      String timeString = ipmiSelCommand.getSELTimeWithFormat();
      MOut.getForCommand((Command)this).println(timeString);
      statusCode = 0;
    } else {
      if (systemLockdownCommand.isSystemLocked()) {
        MOut.getForCommand((Command)this).println("System is in lock down mode. This action is forbidden.");
        statusCode = 156;
        return;
      }
      
      // The length picks the pattern below: 12 digits means no seconds, 14 includes seconds.
      if (dateTimeString.length() != 12 && dateTimeString.length() != 14) {
        usage();
        statusCode = 147;
        return;
      }
      
      byte[] timeBytes = new byte[3];
      
      Date node = new Date();
      SimpleDateFormat formater = new SimpleDateFormat();
      // The digits are read as UTC, so the same input gives the same SEL value whatever the local
      // time zone.
      formater.setTimeZone(TimeZone.getTimeZone("GMT+0"));
      
      // Strict parsing rejects out-of-range fields instead of rolling them over. For example,
      // month 13 in "201013011200" throws ParseException and shows the invalid-range help.
      formater.setLenient(false);
      if (dateTimeString.length() == 12) {
        formater.applyPattern("yyyyMMddHHmm");
      }
      else if (dateTimeString.length() == 14) {
        formater.applyPattern("yyyyMMddHHmmss");
      }
      
      try {
        node = formater.parse(dateTimeString);
        int year = Integer.parseInt(dateTimeString.substring(0, 4));
        // The year is checked with a thrown ParseException so that out-of-range years share the
        // invalid-range message and status 147.
        if(year < YEAR_LOWER_BOUND || year > YEAR_UPPER_BOUND) {
           throw new ParseException("",0);
        }
      } catch (ParseException e) {
        invalidRange();
        
        statusCode = 147;
        return;
      }
      
      // Milliseconds become whole seconds. For example, "201007161200" is 2010-07-16 12:00 UTC,
      // which is 1279281600.
      long tmp_time = node.getTime() / 1000L;
      
      byte[] timeArr = new byte[4];
      ByteUtility.longTo4Bytes(timeArr, 0, tmp_time);
      System.arraycopy(timeArr, 0, timeBytes, 0, 3);
      
      // The four-byte array is what gets sent.
      if (ipmiSelCommand.setSELTime(timeArr)) {
        MOut.getForCommand((Command)this).println("Done");
        statusCode = 0;
      } else {
        MOut.getForCommand((Command)this).println("Set SEL Time failed");
        statusCode = 149;
      }
    }
  }
  
  public void usage() {
    MOut.getForCommand((Command)this).println("Date/Time format error.");
    MOut.getForCommand((Command)this).println("");
    MOut.getForCommand((Command)this).println("Format: YYYYMMDDhhmm    ex:201007161200   (2010/07/16 12:00)");
    MOut.getForCommand((Command)this).println("Format: YYYYMMDDhhmmss  ex:20100716120030 (2010/07/16 12:30)");
  }
  
  private void invalidRange() {
    MOut.getForCommand((Command)this).println("[Failed]: Date/Time is invalid.");
    MOut.getForCommand((Command)this).println("Year:  2005 - 2037");
    MOut.getForCommand((Command)this).println("Month: 1 - 12" );
    MOut.getForCommand((Command)this).println("Day:   1 - 31");
    MOut.getForCommand((Command)this).println("Hour:  0 - 23");
    MOut.getForCommand((Command)this).println("Min:   0 - 59");
    MOut.getForCommand((Command)this).println("sec:   0 - 59");
  }
  
  /**
   * Standalone entry point, not used by runCommand. It prints fixed byte values and formats them
   * with `%c`, which prints each value as the character with that code, and `%x`, which prints the
   * integer in hex.
   */
  public static void main(String[] args)
  {
    byte channel_number = 12;
    
    byte bank_high = 75;
    byte bank_low = 54;
    
    System.out.println("" + 63);
    System.out.println("" + channel_number);
    System.out.println("bank_high =" + bank_high);
    System.out.println("bank_low =" + bank_low);
    

    Object[] args2 = { Byte.valueOf(bank_high), Byte.valueOf(bank_low), Integer.valueOf(4) };
    
    String loc = String.format("@DIMM%c%c(CPU%x)", args2);
    System.out.println("loc =" + loc);
  }
}
