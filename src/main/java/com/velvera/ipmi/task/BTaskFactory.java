package com.velvera.ipmi.task;

import com.velvera.ipmi.task.mbtauto.MBTConfig;
import com.velvera.ipmi.task.mbtauto.MBTTaskFlow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The create methods are synchronized on the class, so calls through them never draw the same
 * counter value.
 */
public class BTaskFactory {
    static int keyCount = 0;

    public synchronized static BTask createBTask(String ip, String id, String pw, String[] cmdString) {
        String taskID = generateTaskID();
        BTask aTask = new BTask(ip, id, pw, cmdString);
        aTask.taskID = taskID;
        return aTask;
    }

    public synchronized static BTaskFlow createBTaskFlow(String ip, String id, String pw, String[][] cmdStringArray) {
        String taskID = generateTaskID();
        BTaskFlow aTaskFlow = new BTaskFlow(ip, id, pw, cmdStringArray);
        aTaskFlow.taskID = taskID;
        return aTaskFlow;
    }

    public synchronized static MBTTaskFlow createMBTTaskFlow(String ip, String id, String pw, String[][] cmdStringArray) {
        String taskID = generateTaskID();
        MBTTaskFlow aTaskFlow = new MBTTaskFlow(ip, id, pw, cmdStringArray);
        aTaskFlow.taskID = taskID;
        return aTaskFlow;
    }

    public synchronized static MBTTaskFlow createMBTTaskFlow(String ip, String[][] cmdStringArray, ArrayList<MBTConfig.IPMIAccount> ipmiAccounts) {
        String taskID = generateTaskID();
        MBTTaskFlow aTaskFlow = new MBTTaskFlow(ip, cmdStringArray, ipmiAccounts);
        aTaskFlow.taskID = taskID;
        return aTaskFlow;
    }


    /**
     * Returns the counter after incrementing, so IDs run "1", "2", and so on. BTaskManager orders
     * tasks by parsing these as integers.
     */
    public static String generateTaskID() {
        String taskID = "";

        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        taskID = sdf.format(new Date(date.getTime())) + keyCount++;
        taskID = "" + keyCount;
        return taskID;
    }
}
