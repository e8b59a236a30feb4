/*
 * Fetches the Redfish service root and prints its RedfishVersion field, printing an empty line if
 * that field is absent. A 404 gives 153, other codes outside 200–210 print the failure and give
 * 149, and success gives 0.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

public class RedfishVersionCommand extends RedfishCommand {

	@Override
	public void runCommand() throws Exception {
       	String redfishVersion = "/redfish/v1/";
    	String versionUrl = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + redfishVersion;
        BasicAuthClient client = new BasicAuthClient(config);
        int httpCode = client.send_https_get(versionUrl);
        if(httpCode == 404){
        	MOut.G(this).println("404 not found");
        	statusCode = 153;
			return;
        }
        if(httpCode >= 200 && httpCode <=210) {
        	JsonNode RedfishVersion = new ObjectMapper().readTree(client.getResponseString()).path("RedfishVersion");
			MOut.G(this).println(RedfishVersion.asText());
    		statusCode = 0;
        } else {
    		printFailMessage(httpCode, client.getResponseString());
    		MOut.G(this).println("Failed");
			statusCode = 149;
		} 
	}

}
