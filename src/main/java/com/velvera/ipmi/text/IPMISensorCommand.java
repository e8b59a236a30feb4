/*
 * Prints a sensor table for the current IP, either a short form with limits or, with --full, a
 * threshold form. When GlobalDefine.THERMAL_TEAM_SCRIPT is set, that form gains a Duty column and
 * PWM rows. The system GUID and chassis power state are read first and passed to both the fetch
 * and the print paths. On the first run for an IP, records come from the SDR repository and are
 * cached in ipToSDRs. Later runs for the same IP reprint the cached records through
 * IPMISensorDisplay.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IPMISensorCommand extends SuperBladeCommand {

	/**
	 * Set by preValidate: true only for --full.
	 */
	boolean showThreshold;
	String formatTemplate = "  %-6s | %-24s | %12s | %9s | %10s |\n";
	/**
	 * Column layout for --full. runCommand replaces it with a wider ten-column layout when the
	 * thermal script flag is set, and the field keeps that layout for later runs.
	 */
	String formatTemplateThreshold = "  %-6s | %6s | %8s | %-24s | %12s | %8s | %8s | %9s | %9s |\n";	
	
	/**
	 * Maps an IP string to its list of SDR records and lives as long as this command object.
	 */
	HashMap ipToSDRs = new HashMap();
	public boolean preValidate() {
		if(parameters==null) {
			showThreshold = false;
			return true;
		}
		// Only the first parameter is checked, so any further parameters are ignored.
		if(parameters[0].equals("--full")) {
			showThreshold = true;
			return true;
		}
		else {
			MOut.getForCommand(this).println("Parameter error!");
			return false;
		}
	}

	public void runCommand() throws Exception {
		ArrayList sdrs = null;
		IPMISDRCommand sdrc = new IPMISDRCommand(ipmiCMMOEMCommand.getIPMIInterface());
		IPMISensorDisplay isd = new IPMISensorDisplay(ipmiCMMOEMCommand.getIPMIInterface());
		IPMIChassisCommand chassisCommand = new IPMIChassisCommand(ipmiCMMOEMCommand.getIPMIInterface());
		IPMIMessagingCommand messagingCommand = new IPMIMessagingCommand(sdrc.getIPMIInterface());
		byte[] systemGUID = messagingCommand.getSystemGUID();
		byte[] pwmDutyCycle;
		boolean powerOn = chassisCommand.isPowerOn();

		boolean hasData = false;
		MOut.getForCommand(this).println("Getting SDR records ...");

		if(showThreshold) {
			if(GlobalDefine.THERMAL_TEAM_SCRIPT) {
				formatTemplateThreshold = "  %-6s | %6s | %8s | %8s | %-24s | %12s | %8s | %8s | %9s | %9s |\n";
				MOut.getForCommand(this).print(String.format(formatTemplateThreshold, "Status","ID", "Num(Hex)", "Duty" ,"Sensor","Reading"," Low NR "," Low CT "," High CT "," High NR "));
				MOut.getForCommand(this).print(String.format(formatTemplateThreshold, "------","--", "--------","----","---------","-------","--------","--------","---------","---------"));
			}
			else {
				MOut.getForCommand(this).print(String.format(formatTemplateThreshold, "Status","ID", "Num(Hex)", "Sensor","Reading"," Low NR "," Low CT "," High CT "," High NR "));
				MOut.getForCommand(this).print(String.format(formatTemplateThreshold, "------","--", "--------","---------","-------","--------","--------","---------","---------"));
			}
		}
		else {
			MOut.getForCommand(this).print(String.format(formatTemplate, "Status","(#)Sensor","Reading","Low Limit","High Limit"));	
			MOut.getForCommand(this).print(String.format(formatTemplate, "------","---------","-------","---------","----------"));			
		}

		// A missing entry and a cached null both lead to a fresh fetch.
		if(ipToSDRs.get(config.getIp())==null) {
			SDRInfo info = sdrc.getSDRRepositoryInfoModal();
			if(info==null) {
				MOut.getForCommand(this).println("Get SDR Repository error");
				statusCode = 149;
				return;
			}
			try {
				// The record count from the repository info bounds the fetch.
				sdrs = sdrc.getSDRbyLine(info.getRecordCount(),showThreshold, powerOn, systemGUID);
				hasData = true;
			}
			catch(IPMIException reserveError) {
				// On IPMIException a null list is cached and hasData stays false. Because get then
				// returns null again, the next run refetches instead of iterating.
				sdrs = null;	
			}
			catch(Exception e) {
				MOut.getForCommand(this).println("Get SDR failed:"+e.getMessage());	
				statusCode = 149;
				return;
			}
			ipToSDRs.put(config.getIp(), sdrs);
		}
		else {
			sdrs = (ArrayList)ipToSDRs.get(config.getIp());
			Iterator rIterator = sdrs.iterator();
			while(rIterator.hasNext()) {
				try {
					// hasData stays set once any record has printed.
					hasData |= isd.print((SDRRecord)rIterator.next(), showThreshold, powerOn, systemGUID);
				}
				catch(IPMIException e) {

				}
			}
			
		}

		// add PWM duty cycles when command is "sensor --full"
		if(GlobalDefine.THERMAL_TEAM_SCRIPT) {
			if(showThreshold && powerOn) {
				pwmDutyCycle = sdrc.getPWMDutyCycle();
				
				for(int i = 0 ; i < pwmDutyCycle.length ; i++) {
					// Each duty-cycle byte goes in the Duty column next to a label numbered from
					// 1, so index 0 prints as PWM 1. The status, ID and number columns are left
					// blank and the thresholds show N/A.
					MOut.getForCommand(this).print(String.format(formatTemplateThreshold, "","","", pwmDutyCycle[i], "PWM "+(i+1),"",	"N/A","N/A","N/A","N/A"));
				}
			}
		}
		// On a first run, hasData reflects only whether the fetch returned without an exception.
		if(!hasData) {
			MOut.getForCommand(this).println("no sensor data");
		}			
		// Status is 0 even when no sensor data was shown.
		statusCode = 0;
	}
}
