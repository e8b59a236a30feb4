/*
 * Prints a node manager summary as sections separated by blank lines: basic ME info, policies,
 * power budget, a DCMI line, CPU info and power usage. The two CUPS sections appear only when the
 * reported node manager version is above 2.0. An exception from any section stops the remaining
 * output, prints the exception message and sets statusCode 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.text.nm.summary.CPUInfo;
import com.velvera.ipmi.text.nm.summary.CUPSPolicyInfo;
import com.velvera.ipmi.text.nm.summary.CUPSUtilizationInfo;
import com.velvera.ipmi.text.nm.summary.DCMIInfo;
import com.velvera.ipmi.text.nm.summary.MEBasicInfo;
import com.velvera.ipmi.text.nm.summary.NMPolicyInfo;
import com.velvera.ipmi.text.nm.summary.PowerBudgetInfo;
import com.velvera.ipmi.text.nm.summary.PowerUsageInfo;

public class NMSummaryCommand extends NM20AbstractCommand {
	@Override
	public void runNM20Command() throws Exception {		
		try {
			MEBasicInfo meBasicInfo = new MEBasicInfo(ipmiNM20Command);
			// The version is read before any output so it can gate both CUPS sections; exactly 2.0
			// skips them.
			double version = meBasicInfo.getNmVersion();
			
			meBasicInfo.display(67);		
			System.out.println();
			new NMPolicyInfo( ipmiNM20Command ).display();		
			System.out.println();
			new PowerBudgetInfo( ipmiNM20Command ).display();		
			System.out.println();
			
			// The DCMI section uses its own command object on ipmiInterfaceForNM instead of
			// ipmiNM20Command.
			IPMIDCMICommand dcmiCommand = new IPMIDCMICommand(ipmiInterfaceForNM);
			new DCMIInfo(dcmiCommand).lineDisplay();
			
			if(version > 2.0) {
				System.out.println();
				new CUPSPolicyInfo( ipmiNM20Command ).display();
			}
	
			System.out.println();
			new CPUInfo( ipmiNM20Command ).display();
			
			System.out.println();
			new PowerUsageInfo( ipmiNM20Command ).display();
			
			if(version > 2.0) {
				System.out.println();
				new CUPSUtilizationInfo( ipmiNM20Command ).display();
			}
			
			statusCode = 0;
		}
		catch(Exception e) {
			MOut.getForCommand(this).println(e.getMessage() );	
			statusCode = 148;
		}
	}
}
