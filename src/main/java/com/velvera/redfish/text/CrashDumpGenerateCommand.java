/*
 * Starts a host crash dump on the BMC over Redfish and draws a progress bar until the dump task
 * finishes. Several platform families are rejected by GUID with status 153. The DumpService
 * resource is probed, and on a 2xx reply its Actions must hold a CreateDump action with a text
 * target. After a second probe, the action is posted with DumpType "Host Dump". The response's
 * Location header leads to a resource whose Task field gives the task URL, which is polled once a
 * second until it completes or ends in a failure state.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import org.apache.http.Header;

public class CrashDumpGenerateCommand  extends RedfishCommand{
	
	public static final String DUMPGENERATE = "/redfish/v1/Oem/Velvera/DumpService/Actions/SmcDumpService.CreateDump";	
	
	@Override
	public void runCommand() throws Exception {
		
		byte gGUID[] = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		if(IPMIMessagingCommand.isBeforeX12(gGUID) || IPMIMessagingCommand.isH12RoTGUID(gGUID) || IPMIMessagingCommand.isH13GUID(gGUID) || IPMIMessagingCommand.isH13AST2600NonRoTGUID(gGUID)){
			MOut.getForCommand(this).println("This device is not supported");
	        statusCode = 153;
	        return;
		}
		
		String ip = RedfishHttpUtils.getUrlIP(config.getIp());
		String dumpInfoUrl = "https://" + ip + "/" + DUMPGENERATE;	

		
		BasicAuthClient authClient = new BasicAuthClient(config);
		int rtnStatusCode = 0;			
		
		String chkUrl = "https://" + ip + "//redfish/v1/Oem/Velvera/DumpService/";
		rtnStatusCode = authClient.send_https_get(chkUrl);

		if(rtnStatusCode == 404){
			MOut.getForCommand(this).println("404 not found");	
	        statusCode = 153;
	        return;
		}
		
		// Only a 2xx probe reply is inspected. Other codes besides 404 skip the capability check
		// and go on to the post.
		if(rtnStatusCode >= 200 && rtnStatusCode <= 210) {
			String res = authClient.getResponseString();
			JsonNode resJson = new ObjectMapper().readTree(res);
			
			JsonNode actionJson = resJson.path("Actions");
			if(actionJson == null) {
				MOut.getForCommand(this).println("This device is not supported");	
		        statusCode = 153;
		        return;
			}else {
				JsonNode tmpNode;
				try {
					
					tmpNode = actionJson.path("#SmcDumpService.CreateDump");
					if(tmpNode.isNull()) {
						MOut.getForCommand(this).println("This device is not supported");	
				        statusCode = 153;
				        return;
					}
					tmpNode = tmpNode.path("target");
					if(tmpNode.isNull()) {
						MOut.getForCommand(this).println("This device is not supported");	
				        statusCode = 153;
				        return;
					}
					
					// textValue is null unless the target is a JSON string, so a missing action or
					// target ends here with status 153.
					String tmp = tmpNode.textValue();
					if(tmp == null) {
						MOut.getForCommand(this).println("This device is not supported");	
				        statusCode = 153;
				        return;
					}					
				}catch (Exception e) {
					MOut.getForCommand(this).println("This device is not supported");	
			        statusCode = 153;
			        return;
				}
			}
		}
		
		rtnStatusCode = 0;

		chkUrl = "https://" + ip + "//redfish/v1/Oem/Velvera/DumpService/";
		rtnStatusCode = authClient.send_https_get(chkUrl);

		if(rtnStatusCode == 404){
			MOut.getForCommand(this).println("Not supported device");	
	        statusCode = 153;
	        return;
		}
		
		// On success the response headers, not the body, give the next URL to read.
		rtnStatusCode = authClient.send_https_post(dumpInfoUrl, "{\"DumpType\":\"Host Dump\"}");
					
		if(rtnStatusCode >= 200 && rtnStatusCode <= 210) {			
			Header[] headList = authClient.getResponseHeader();			
			// If no Location header is present, dumpInfoUrl keeps the CreateDump action URL and
			// that URL is read instead.
			for (Header header : headList) {				
				if(header.getName().trim().equalsIgnoreCase("Location")){	
					dumpInfoUrl = "https://" + ip + header.getValue().trim();
					break;
				}
			}
			
			authClient.send_https_get(dumpInfoUrl);
			ObjectMapper mapper = new ObjectMapper();			
			JsonNode root = mapper.readTree(authClient.getResponseString());
			
			JsonNode status = root.path("Task");			
			// The Task field is taken as a path and appended to the BMC address to form the task
			// URL that is polled.
			String locationUrl = "https://" + ip + status.asText();

			MOut.getForCommand(this).println("====================================");
			MOut.getForCommand(this).println("Generating file");
			MOut.getForCommand(this).println("====================================");
			
			int oldValue = 0;
			int curValue = 0;
			int badCount = 0;
			
			// Polls until PercentComplete reads exactly 100 or the task ends.
			while(curValue != 100) {
				try {
					authClient.send_https_get(locationUrl);					
					root = mapper.readTree(authClient.getResponseString());
					curValue = root.path("PercentComplete").asInt();					
					// A task that ended without the dump fails with its message; a completed one
					// counts as 100 even if its PercentComplete is missing or lower.
					String taskState = root.path("TaskState").asText();
					if(taskState.equalsIgnoreCase("Exception") || taskState.equalsIgnoreCase("Killed") || taskState.equalsIgnoreCase("Cancelled")) {
						MOut.getForCommand(this).println("");
						MOut.getForCommand(this).println("Failed: " + root.path("Messages").findPath("Message").asText(taskState));
						statusCode = 149;
						return;
					}
					if(taskState.equalsIgnoreCase("Completed")) {
						curValue = 100;
					}
					
					if(curValue > oldValue) {
						// Each ">" stands for two percent. A jump from 0 to 30 prints 15 marks and
						// one from 30 to 45 prints 7, since integer division drops the remainder.
						for(int i = 0 ; i < (curValue - oldValue) / 2 ; i++) {
							MOut.getForCommand(this).print(">");
						}
						oldValue = curValue;
					}					
										
					Thread.sleep(1000);
					// The failure counter is reset after each good poll, so only failures in a row
					// count toward the limit.
					badCount = 0;
				}catch (Exception e) {
					// fail at once if no progress was read yet, otherwise retry up to 5 times in a row
					if(curValue == 0) {
						throw e;
					}
					if(badCount == 5) {
						// Giving up here reports the failure instead of completion.
						throw e;
					}
					badCount++;
				}
			}
			
			MOut.getForCommand(this).println("100%");
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		}else {

			// A non-2xx reply to the CreateDump post prints the status code and response body, and
			// sets status 149.
			printFailMessage(rtnStatusCode, authClient.getResponseString());	
			statusCode = 149;
			
		}
			
	}
}
