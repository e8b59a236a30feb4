/*
 * Turns a periodic status printout on or off. "on" starts a Timer that prints the automation
 * working-list status and a time stamp at once and then every interval seconds, and "off" cancels
 * it. Timer and interval live in fields, so later calls on the same object stop or replace the
 * schedule.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.task.mbtauto.MBTAutomation;

import java.util.Timer;
import java.util.TimerTask;

public class MBTMonitorCommand extends Command{
	Timer timer;
	TimerTask timerTask;
	
	int interval=10;
	
	@Override
	public void execute() throws Exception{
		//****** monitor on/off ******
		if(parameters==null || parameters.length==0){
			printUsage();
			return;
		}
				
		// An invalid or non-positive interval prints the error and returns before on/off is read.
		// A valid one is kept for later calls.
		if(parameters.length==2){
            try
            {
                int newInterval = Integer.parseInt(parameters[1]);
                if(newInterval<=0){
                    throw new NumberFormatException("interval must be a positive number of seconds");
                }
                interval = newInterval;
            }
            catch (Exception ex1)
            {
                MOut.getForCommand(this).println(ex1.getMessage());
                return;
            }
		}
		
		if(parameters[0].equalsIgnoreCase("on")){
		
			// Cancelling the earlier timer keeps a single schedule when "on" is given twice.
			if(timer!=null){
				timer.cancel();
			}
			timer = new Timer();
			timerTask = new TimerTask() {
				
				@Override
				public void run() {
					displayStatus();
					
				}
			};
						
			// Displays immediately, then every interval seconds.
			timer.scheduleAtFixedRate(timerTask, 0, interval*1000);
		}else if(parameters[0].equalsIgnoreCase("off")){
			if(timer!=null){
				timer.cancel();
			}
		}else{
			printUsage();
		}

        return;
	}
	
    private void printUsage()
    {
        MOut.getForCommand(this).println("Usage: monitor <on|off> [internal]");
        MOut.getForCommand(this).println("internal is in sec");
    }

    public void displayStatus(){
		
		MOut.getForCommand(this).println(MBTAutomation.getInstance().getWorkingListStatusDisplay());
		MOut.getForCommand(this).println(ByteUtility.getTimeString()+" updated");
	}
}
