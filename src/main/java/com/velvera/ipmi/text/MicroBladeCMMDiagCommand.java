/*
 * Diagnoses one CMM, or each CMM listed one IP per line in a file. For each target it opens a
 * session, reads the system GUID and chassis power state, and fetches the SDR repository. On a
 * first visit the SDR reader runs the scenario. For a cached IP, each sensor is read here, the
 * system-status reading is picked out and CMMDiagScenario is run. The summary prints passTest
 * against the number of targets attempted.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMICMMDiagCommand;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMISDRCommandForCMMDiag;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.cmmdiag.CMMDiagScenario;
import com.velvera.ipmi.microblade.cmmdiag.Discrete;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.stream.Collectors;

public class MicroBladeCMMDiagCommand extends MicroBladeCommand
{
	String   formatTemplate = "  %-6s | %-24s | %12s | %9s | %10s |\n";
	String   formatTemplateThreshold = "  %-6s | %6s | %8s | %-24s | %12s | %8s | %8s | %9s | %9s |\n";
	public static int passTest;	
	/**
	 * SDRs cached per IP for the life of this instance, so a repeated target skips fetching.
	 */
	HashMap<String, ArrayList<SDRRecord> > ipToSDRs = new HashMap<String, ArrayList<SDRRecord> >();
	/**
	 * The session getIPMIInterface opened last; runCommand closes it after that CMM's diagnosis.
	 */
	ISessionController controller = null;

	public MicroBladeCMMDiagCommand(){

    }
	/**
	 * File mode applies only when the single argument names an existing path; any other argument
	 * list, including none, diagnoses the configured IP.
	 */
	public boolean preValidateFile(String[] ss)
    {
    	if(ss != null && ss.length == 1) 
    	{
    		File f = new File(ss[0]);
    		return f.exists();
    	}	
    	return false;
    }
	
	@Override
	public void runCommand() throws Exception {
		int count = 0 ;
		boolean isFromFile = preValidateFile(parameters);
		
		if(isFromFile){
			ArrayList<String> ips = new ArrayList<String>();
			String filename = parameters[0];
			// Each line is trimmed and written into config as the IP, so diagForOneCMM and its
			// messages use that line's address, and config keeps the last one afterwards.
			try(BufferedReader reader = Files.newBufferedReader(Paths.get(filename)))
			{
				Iterator<String> iter = reader.lines().collect(Collectors.toList()).iterator();
				while(iter.hasNext())
				{
					String ip = iter.next();
			        try{
						config.setIp(ip.trim());
						IPMIInterface ipmi = getIPMIInterface(config);
        				// count++ is evaluated only after getIPMIInterface returns, so a line
        				// whose session setup throws is left out of the summary total.
        				diagForOneCMM(ipmi, passTest, count++);
					}catch(Exception e){
			            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0){
			                e.printStackTrace();
			        	}
					}finally{
						// The session is closed and the field cleared after each line, so the next
						// getIPMIInterface starts from no controller.
						if (controller != null)
							controller.closeSession();
						controller = null;
					}
			}

			}
			catch (IOException ex)
			{
				MOut.getForCommand(this).println("Can't access file " + filename);
			}

		}else{
			IPMIInterface ipmi = getIPMIInterface(config);
			try{
				diagForOneCMM(ipmi, passTest, count++);
			}finally{
				if (controller != null)
					controller.closeSession();
				controller = null;
			}
		}
		// E.g. a file of three lines whose sessions all open prints "Diagnosing Pass:
		// <passTest>/3"; passTest is static, so all instances share it.
		MOut.getForCommand(this).println("Diagnosing Pass: " + passTest + "/" + count);
	}

	void diagForOneCMM(IPMIInterface ipmi, int passTest, int deviceNum) throws IPMIException, IOException
	{
    	IPMISDRCommandForCMMDiag sdr = new IPMISDRCommandForCMMDiag(ipmi);
	    byte[] guid = null;
	    IPMISensorDisplayForCMMDiag csd = new IPMISensorDisplayForCMMDiag(ipmi);
	    
	    // A failure to read the GUID is reported and this CMM is skipped without changing
	    // statusCode.
	    try{
            guid = new IPMIMessagingCommand(sdr.getIPMIInterface()).getSystemGUID();
        }catch(Exception e){
            MOut.getForCommand(this).println("Can't connect to " + this.config.getIp());
            return;
        }
    	
	    // Power state is read once per CMM and passed to both the SDR reader and each sensor
	    // reading.
	    boolean inService = new IPMIChassisCommand(ipmi).isPowerOn();
    	ArrayList<SDRRecord> sdrs = null;
    	ArrayList<String> output= new ArrayList<String>();
    	
    	MOut.getForCommand(this).print("Diagnosing " + this.config.getIp() + "...");
    	// On the first visit for an IP the SDRs are fetched and cached, and getSDRbyLine runs the
    	// diagnosis scenario itself. A later visit for the same IP within this instance reads the
    	// cached SDRs and runs the readings and the scenario here.
    	if (ipToSDRs.get(config.getIp()) == null)
    	{
    		SDRInfo sdrInfo = sdr.getSDRRepositoryInfoModal();
            if(sdrInfo == null){
            	MOut.getForCommand(this).println("Get SDR Repository error");
                statusCode = 149; // CON_ERROR;
                return;
            }else{
            	try{
					// An IPMIException is reported and nothing is cached, so the next visit for
					// that IP fetches again.
					sdrs = sdr.getSDRbyLine(sdrInfo.getRecordCount(), false, inService, guid, this.config);
				}catch(IPMIException e){
					MOut.getForCommand(this).println("Get SDR failed:" + e.getMessage());
					statusCode = 149; // CON_ERROR;
					return;
					
				}catch(Exception e){
					MOut.getForCommand(this).println("Get SDR failed:" + e.getMessage());
					statusCode = 149; // CON_ERROR;
					return;
				}
    			ipToSDRs.put(config.getIp(), sdrs);
    		}	
    	}
    	else
    	{
    		sdrs = ipToSDRs.get(config.getIp());
    		
    		Discrete status = null;
    		for(SDRRecord s : sdrs)
    		{
    			Object reading = null;
    			try{
    				// A sensor that throws IPMIException is skipped so the rest are still read.
    				// Only a Discrete reading flagged as system status is kept, and the last such
    				// reading wins.
    				reading = csd.print(s, false, inService, guid, output);
    				if(reading != null && reading instanceof Discrete)
    				{
    					Discrete rd = (Discrete)reading;
    					if(rd.isSystemStatus())
    						status = rd;
    				}
    			}catch(IPMIException e){
    				
    			}
    			
    		}
    		CMMDiagScenario diagScenario = new CMMDiagScenario();
    		
    		// Without a system-status reading, 0xff is passed as the status byte.
    		byte systemStatus = (status == null) ? (byte)0xff : status.getReading();
    		
    		// This uses the session interface of the CMM being diagnosed, the ipmi argument.
    		diagScenario.run(new IPMICMMDiagCommand(ipmi), systemStatus, output, config);
    	}
		// Reached on both the first-visit and cached paths; the early returns above leave 149 or
		// the earlier status.
		statusCode = 0;  
		
		
	}
	
 	/**
 	 * Opens a session with an automatic privilege check and keeps its controller in the field for
 	 * runCommand to close. Returns null when the command ends up with no interface.
 	 */
 	public IPMIInterface getIPMIInterface(IPMIInterfaceConfig config) throws Exception{
        IPMIGlobalCommand cmd = new IPMIGlobalCommand(null);

        controller = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(config, cmd);
        if (cmd.getIPMIInterface() != null) {
            return cmd.getIPMIInterface();
        }else{
            return null;
        }

    }
}
