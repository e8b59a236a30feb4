/*
 * Runs a health check over the current interface and prints one table row for each checked
 * component. preValidate turns the parameters into the checkAfterTime and checkPreInitTime fields,
 * and runCommand passes them to healthCheck. The time actually used and the pre-init flag are then
 * read back from the check object for the header lines. HealthProgress receives progress callbacks
 * during the check and prints them only when the debug level is above zero.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.HealthComponent;
import com.velvera.ipmi.HealthState;
import com.velvera.ipmi.IPMIHealthCheckCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HealthCheckCommand extends SuperBladeCommand{
	private Date checkAfterTime;
	private boolean checkPreInitTime;
	/**
	 * One formatter both parses the date and time parameters and formats the reported check time,
	 * so input and output share the same pattern.
	 */
	private SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	public boolean preValidate(){
		if(parameters != null){
			// Accepted forms are no parameters, -p alone, a date and a time as two parameters, or
			// three parameters with -p first or last; any other count or arrangement prints usage
			// and fails. With no parameters checkAfterTime stays null and checkPreInitTime stays
			// false.
			if (parameters.length == 1 && parameters[0].equals("-p")) {
				checkPreInitTime = true;
			} else if (parameters.length == 2) {
				try{
					// The date and time parameters are joined with one space before parsing, which
					// matches the single space in the pattern.
					checkAfterTime = simpleDateFormat.parse(parameters[0] + " " + parameters[1]);
				}catch(ParseException e){
					MOut.G(this).println("invalid date time format\n");
					MOut.G(this).println("Usage: health [-p] [<Date> <Time>]\n\n-p: check pre-init time\nDate format: yyyy/MM/dd\nTime format: hh:mm:ss\n");
					return false;
				}
			} else if (parameters.length == 3
					&& (parameters[0].equals("-p") || parameters[2].equals("-p"))) {
				try {
					// -p is tested first, so if both the first and third parameters are -p, the
					// second is joined with the literal -p and parsing fails.
					if (parameters[0].equals("-p")) {
						checkAfterTime = simpleDateFormat.parse(parameters[1]
								+ " " + parameters[2]);
					} else if (parameters[2].equals("-p")) {
						checkAfterTime = simpleDateFormat.parse(parameters[0]
								+ " " + parameters[1]);
					}
					checkPreInitTime = true;
				} catch (ParseException e) {
					MOut.G(this).println("invalid date time format\n");
					MOut.G(this).println("Usage: health [-p] [<Date> <Time>]\n\n-p: check pre-init time\nDate format: yyyy/MM/dd\nTime format: hh:mm:ss\n");
					return false;
				}
			} else {
				MOut.G(this).println("Usage: health [-p] [<Date> <Time>]\n\n-p: check pre-init time\nDate format: yyyy/MM/dd\nTime format: hh:mm:ss\n");
				return false;
			}
		}
		return true;
	}
	
	public void runCommand() throws Exception{
		IPMIHealthCheckCommand health = new IPMIHealthCheckCommand(null);
		health.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		health.setProgress(new HealthProgress());
		health.healthCheck(checkAfterTime, checkPreInitTime);
		MOut.G(this).println("Check after " + simpleDateFormat.format(health.getCheckTime()));
		MOut.G(this).println("Check Pre-Init Time: " + health.isCheckPreInitTime());
		MOut.G(this).println("");
		MOut.G(this).printf(" %-20s | %10s | %-40s \n", "Item", "State", "Message");
		MOut.G(this).printf(" %-20s | %10s | %-40s \n", "----", "-----", "-------");
		
		for (HealthComponent hc : health.getHealthServer().getHealthComponentList()) {
			String msg = hc.getMsg();
			// The message column is filled only when the state is 1 and the message is not null;
			// every other row leaves it blank.
			MOut.G(this).printf(" %-20s | %10s | %-40s \n",
					hc.getName(),
					HealthState.getStateString(hc.getState()),
					((hc.getState() == 1) && (msg != null) ? msg : ""));
		}
		statusCode = 0;
	}
	
	/**
	 * Each callback prints only when the debug level is above zero and otherwise does nothing.
	 */
	public class HealthProgress implements IPMIHealthCheckCommand.Progress {
		public void setValue(int value) {
			if(GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0){
				MOut.G().println(value + "%");
			}
		}

		public void message(String msg) {
			if(GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0){
				MOut.G().println(msg);
			}
		}

		public void left(long ms) {
			if(GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0){
				MOut.G().println("left " + ms + " ms");
			}
		}
	}
}
