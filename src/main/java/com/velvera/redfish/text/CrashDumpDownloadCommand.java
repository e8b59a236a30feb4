/*
 * Downloads the host crash dump archive into a local file whose name must end in .tar.gz.
 * runCommand rejects systems whose GUID counts as pre-X12, then probes the DumpService resource,
 * where a 404 means unsupported with status 153. It then posts the download action and saves the
 * response to the named file. Responses 200 to 210 count as success, 404 means the dump has not
 * been generated yet, 403 means forbidden, and anything else prints the server's response, all
 * with status 149 on failure.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

public class CrashDumpDownloadCommand extends RedfishCommand {

	public static final String DUMPDOWNLOAD = "/redfish/v1/Oem/Velvera/DumpService/Dumps/HostCrashDump/Actions/SmcDump.Download";
	
	@Override
    public boolean preValidate()
    {		
		// Only the first parameter is used, as the destination file name.
		if(parameters == null) {
			
			MOut.getForCommand(this).println("File name is needed (.tar.gz)");			
    		return false;
    	}
		
		if(!parameters[0].endsWith(".tar.gz")){

			MOut.getForCommand(this).println("file format should be .tar.gz");
			return false;
		}
		return true;
    }

	@Override
	public void runCommand() throws Exception {		
		
		byte gGUID[] = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		if(IPMIMessagingCommand.isBeforeX12(gGUID)){
			MOut.getForCommand(this).println("This device is not supported");	
	        statusCode = 153;
		}else {			
			
			String ip = RedfishHttpUtils.getUrlIP(config.getIp());
			String dumpInfoUrl = "https://" + ip + "/" + DUMPDOWNLOAD;
		
			BasicAuthClient authClient = new BasicAuthClient(config);
			int rtnStatusCode = 0;			
			
			String chkUrl = "https://" + ip + "//redfish/v1/Oem/Velvera/DumpService/";
			// Only a 404 from this probe stops the command. Any other code goes on to the download
			// request.
			rtnStatusCode = authClient.send_https_get(chkUrl);

			if(rtnStatusCode == 404){
    			MOut.getForCommand(this).println("Not supported device");	
    	        statusCode = 153;
    	        return;
    		}
			
			// The POST response body is written to the file named by the first parameter.
			rtnStatusCode = authClient.send_http_post_download(dumpInfoUrl, parameters[0]);
						
			// Any status from 200 to 210 inclusive counts as a saved file.
			if(rtnStatusCode >= 200 && rtnStatusCode <= 210) {
				MOut.getForCommand(this).println("File had been saved");
		        statusCode = 0;
			}else if(rtnStatusCode == 404) {
				
				MOut.getForCommand(this).println("Crash dump file is not ready, please run redfish crashDump generate command first");
		        statusCode = 149;
		        
			}else if(rtnStatusCode == 403) {
				
				MOut.getForCommand(this).println("Action is forbidden. May due to insufficient privilege or lack of license.");
		        statusCode = 149;
			}else {				
				printFailMessage(rtnStatusCode, authClient.getResponseString());
			
				statusCode = 149;
			}
		}
		
	}	
	
}
