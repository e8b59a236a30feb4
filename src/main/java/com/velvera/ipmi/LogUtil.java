/*
 * Appends timestamped messages to log.txt or a given file and can echo them to standard output,
 * under two static flags. The writing methods share the static outs writer and are synchronized on
 * the class, so concurrent calls write one message at a time. Each call opens the file in append
 * mode and closes it again.
 */
package com.velvera.ipmi;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class LogUtil {
    /**
     * Reassigned on every write, so no writer stays open between calls after a successful close.
     */
    private static FileWriter outs;
    /**
     * Both flags start false, so writeLog does nothing until a caller sets one.
     */
    public static boolean displayLog = false;
    public static boolean writeLog = false;

    /**
     * Writes to log.txt in the working directory regardless of displayLog and writeLog; an
     * IOException prints a notice instead of propagating.
     */
    public synchronized static void testLog(String msg) {
        String dir = System.getProperty("user.dir");
        dir = dir + File.separator + "log.txt";
        try {
            outs = new FileWriter(dir, true);
            try {
                outs.write("[" + getSystemDateTime() + "]" + msg + "\n");
            } finally {
                outs.close();
            }
        } catch (IOException e) {
            System.out.println("--- error to write log[" + dir + "]! ---");
        }
    }

    public synchronized static void writeLog(String msg) {
        String dir = System.getProperty("user.dir");
        dir = dir + File.separator + "log.txt";
        writeLog(dir, msg);
    }

    public synchronized static void printLog(String msg) {
        System.out.println("[" + getSystemDateTime() + "]" + msg);
    }

    /**
     * The echo and the file write are independent: either flag, both or neither may act.
     */
    public synchronized static void writeLog(String filename, String msg) {
        if (displayLog) {
            System.out.println("[" + getSystemDateTime() + "]" + msg);
        }

        if (writeLog) {
            try {
                outs = new FileWriter(filename, true);
                try {
                    outs.write("[" + getSystemDateTime() + "]" + msg + "\n");
                } finally {
                    outs.close();
                }
            } catch (IOException e) {
                System.out.println("--- error to write log[" + filename + "]! ---");
            }
        }
    }

    /**
     * The pattern uses hyphens and underscores, so the result has no colons or slashes.
     */
    public static String getDateTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss");

        return f.format(c.getTime());
    }

    /**
     * Produces year/month/day hour:minute:second.millis, with two-digit padding on every field
     * and three-digit padding on milliseconds, so 3 seconds and 7 ms end in 03.007.
     */
    public static String getSystemDateTime() {
        GregorianCalendar cd1 = new GregorianCalendar();/* 取得系统时间 */

        String dateTime = "";
        int s_yy = cd1.get(Calendar.YEAR);
        dateTime += s_yy + "/";// 年
        int s_mon = cd1.get(Calendar.MONTH) + 1;
        if (s_mon < 10) {
            dateTime += "0";
        }
        dateTime += s_mon + "/";// 月
        int s_dd = cd1.get(Calendar.DATE);
        if (s_dd < 10) {
            dateTime += "0";
        }
        dateTime += s_dd + " ";// 日

        int s_hh = cd1.get(Calendar.HOUR_OF_DAY);
        if (s_hh < 10) {
            dateTime += "0";
        }
        dateTime += s_hh + ":";// 时
        int s_min = cd1.get(Calendar.MINUTE);
        if (s_min < 10) {
            dateTime += "0";
        }
        dateTime += s_min + ":";// 分
        int s_ss = cd1.get(Calendar.SECOND);
        if (s_ss < 10) {
            dateTime += "0";
        }
        dateTime += s_ss + ".";// 秒
        int s_ms = cd1.get(Calendar.MILLISECOND);
        if (s_ms < 100) {
            dateTime += "0";
        }
        if (s_ms < 10) {
            dateTime += "0";
        }
        dateTime += s_ms;// 毫秒
        return dateTime;
    }

    /**
     * Prints the default zone's raw offset in ms, then the zone and DST offsets in whole hours;
     * integer division truncates, so a 5:30 offset prints 5.
     */
    public static void main(String[] args) {
        System.out.println("abc=" + TimeZone.getDefault().getRawOffset());
        Calendar calendar = Calendar.getInstance();
        System.out.println("ZONE_OFFSET: " + (Calendar.getInstance().get(Calendar.ZONE_OFFSET)) / (60 * 60 * 1000));
        System.out.println("DST_OFFSET: " + (calendar.get(Calendar.DST_OFFSET)) / (60 * 60 * 1000));
    }

    public boolean isDisplayLog() {
        return displayLog;
    }

    /**
     * An instance method that sets the static flag, so it changes logging for every caller.
     */
    public void setDisplayLog(boolean displayLog) {
        LogUtil.displayLog = displayLog;
    }

}
