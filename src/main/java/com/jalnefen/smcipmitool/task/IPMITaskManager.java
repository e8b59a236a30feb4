/*
 * Holds tasks in insertion order and reports progress over them: isFinish says whether no task is
 * running, and isRunning counts the running ones. getTasks returns the live list, so callers share
 * it and can change it.
 */
package com.jalnefen.smcipmitool.task;

import com.jalnefen.smcipmitool.util.IPMIConnectionManager;

import java.util.ArrayList;
import java.util.List;

public class IPMITaskManager {
    private final List<IPMIAbstractTask> mIpmiAbstractTasks = new ArrayList<IPMIAbstractTask>();
    public void addTask(IPMIAbstractTask task) {
        mIpmiAbstractTasks.add(task);
    }
    
    public List<IPMIAbstractTask> getTasks() {
        return mIpmiAbstractTasks;
    }
    
    public boolean isFinish() {
        final int count = mIpmiAbstractTasks.size();
        // The loop also stops once the shared connection manager reports an interrupt, so an
        // interrupted session reads as finished even while tasks still run.
        for(int i = 0; i < count && !IPMIConnectionManager.getInstance().isInterrupted(); ++i) {
            if(mIpmiAbstractTasks.get(i).isRunning())
                return false;
        }
        
        return true;
    }

    public int isRunning(){
        int running = 0;
        final int count = mIpmiAbstractTasks.size();
        for(int i = 0; i < count; ++i) {
            if(mIpmiAbstractTasks.get(i).isRunning()){
                running++;
            }
        }
        return running;
    }

}
