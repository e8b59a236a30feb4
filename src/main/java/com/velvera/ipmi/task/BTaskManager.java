package com.velvera.ipmi.task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A process-wide singleton holding tasks keyed by ID and per-task variable sets.
 */
public class BTaskManager {
    private static BTaskManager instance = new BTaskManager();
    ExecutorService executor;
    SortedMap<String, BTask> tasks;
    SortedMap<String, BTaskVariable> vars;
    BTask bTaskIndex;

    /**
     * Compares IDs numerically so "10" sorts after "9". A non-numeric key throws
     * NumberFormatException on insert or lookup.
     */
    class IntegerComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return Integer.parseInt(s1) - Integer.parseInt(s2);
        }
    }

    private BTaskManager() {
        tasks = new TreeMap<String, BTask>(new IntegerComparator());
        vars = new TreeMap<String, BTaskVariable>();
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Affects only tasks submitted afterwards. A WAIT task counts as still running.
     */
    public void setThreadPoolSize(int numberOfThreads) throws Exception {
        if (isThereTaskStillRunning()) {
            throw new Exception("There are tasks still running ");
        }
        executor.shutdown();
        executor = Executors.newFixedThreadPool(numberOfThreads);
    }

    public static BTaskManager getInstance() {
        return instance;
    }

    public synchronized void execute(BTask t) {
        synchronized (tasks) {
            // The task is put in the map before it is submitted, so it can be found by ID as soon
            // as it starts.
            tasks.put(t.taskID, t);
            executor.execute(t);
        }
    }

    public BTask getBTask(String key) {
        synchronized (tasks) {
            return (BTask) tasks.get(key);
        }
    }

    public boolean removeBTask(String key) {
        synchronized (tasks) {
            if (tasks.containsKey(key)) {
                BTask t = tasks.get(key);
                t.clearMessageLinkForGC();
                tasks.remove(key);
                // Resets the loopNextMessage cursor, which may have pointed at the removed task.
                bTaskIndex = null;
                return true;
            } else {
                return false;
            }
        }
    }


    public ArrayList getAllBTask() {
        ArrayList allTask = new ArrayList();
        synchronized (tasks) {
            for (String s : tasks.keySet()) {
                allTask.add(tasks.get(s));
            }
        }
        return allTask;
    }

    public boolean isThereTaskStillRunning() {
        boolean result = false;
        synchronized (tasks) {
            for (BTask t : tasks.values()) {
                if (t.status != BTask.STATE_END) result = true;
            }
        }
        return result;
    }


    /**
     * Round-robin over tasks in ID order. With tasks 1, 2 and 3, successive calls show 1, 2, 3, 1.
     * The first call, or the first after a removal, starts at the lowest ID.
     */
    public String loopNextMessage() {
        synchronized (tasks) {
            BTask selectedBTask = null;
            if (tasks.size() == 0) return "No message";
            Iterator iterator = tasks.values().iterator();
            while (iterator.hasNext()) {
                BTask t = (BTask) iterator.next();
                if (bTaskIndex == null) {
                    bTaskIndex = t;
                    selectedBTask = t;
                    break;
                }
                if (bTaskIndex.equals(t)) {
                    if (iterator.hasNext()) {
                        t = (BTask) iterator.next();
                        bTaskIndex = t;
                        selectedBTask = t;
                    } else {
                        bTaskIndex = tasks.get(tasks.firstKey());
                        selectedBTask = bTaskIndex;
                    }
                }
            }
            if (selectedBTask == null) return "";
            else return selectedBTask.getMessageDisplay(true);
        }
    }


    public String getTaskStatusDisplay() {
        ArrayList taskList = BTaskManager.getInstance().getAllBTask();
        if (taskList.size() == 0) {
            return "Empty Task";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%6s | %-15s | %-15s | %-9s | %-7s | %4s | %-15s\n", "TaskID", "Start Time", "End Time", "Elapsed", "State", "Exit", "Command"));
        sb.append(String.format("%6s | %-15s | %-15s | %-9s | %-7s | %4s | %-15s\n", "------", "----------", "--------", "-------", "------", "----", "-------"));
        for (int i = 0; i < taskList.size(); i++) {
            BTask t = (BTask) taskList.get(i);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
            String startTime = "", endTime = "", elapsedTime = "";
            if (t.startTime != 0) startTime = sdf.format(new Date(t.startTime));
            if (t.endTime != 0) endTime = sdf.format(new Date(t.endTime));
            if (t.endTime != 0) elapsedTime = BTaskManager.printTimeString(t.endTime - t.startTime);
            else if (t.startTime != 0)
                elapsedTime = BTaskManager.printTimeString(Calendar.getInstance().getTime().getTime() - t.startTime);
            // The exit column stays blank until the task has ended.
            sb.append(String.format("%6s | %-15s | %-15s | %-9s | %-7s | %4s | %-15s\n", t.taskID, startTime, endTime, elapsedTime, t.getStateString(), t.status == BTask.STATE_END ? t.exitCode : "", t.getCommandString()));
        }
        return sb.toString();
    }

    /**
     * Days count as hours and milliseconds are truncated. For example, 90061000 ms (1 day, 1 hour,
     * 1 minute, 1 second) prints "25:01:01".
     */
    public static String printTimeString(long time) {
        long day = time / (3600 * 24 * 1000);
        long has = time % (3600 * 24 * 1000);
        long hr = day * 24 + has / (3600 * 1000);
        long hrs = has % (3600 * 1000);
        long min = hrs / (1000 * 60);
        long mse = hrs % (1000 * 60);
        long s = mse / 1000;
        return "" + (hr >= 10L ? hr : "0" + hr) + ":" + (min >= 10L ? min : "0" + min) + ":" + (s >= 10L ? s : "0" + s);
    }

    public void putBTaskVariable(String taskID, BTaskVariable bv) {
        // Writes into the caller's object. The stored set always has at least this one name.
        bv.put("$TASKID", taskID);
        vars.put(taskID, bv);
    }

    public BTaskVariable getBTaskVariable(String taskID) {
        return vars.get(taskID);
    }

    public static void main(String[] args) {
    }

}
