/*
 * Posts a fixed test-event request to the EventService SubmitTestEvent action with basic auth
 * after the shared support check. It maps 200 to 0, 404 to 153 and any other code to 149. It does
 * not override preValidate, so no arguments are checked here.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

/**
 * Send test alert
 */

public class AlertSendTestCommand extends RedfishCommand {
	public static final String ACTION_SUFFIX_URI = "EventService/Actions/EventService.SubmitTestEvent"; 
	/**
	 * Fixed JSON body, sent as is on every run.
	 */
	public static final String REQUEST_BODY = "{\"MessageId\":\"SMC.v1.0.TestAlert\"}";
	
	@Override
	public void runCommand() throws Exception {
		if ( ! AlertSetBaseCommand.isSupported( config ) ) {
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = 153;
			return;
		}
		
		String uri = "https://" 
				+ RedfishHttpUtils.getUrlIP(config.getIp()) 
				+ "/redfish/v1/" 
				+ ACTION_SUFFIX_URI;
		
		BasicAuthClient baClient = new BasicAuthClient( config );
		int code = baClient.send_https_post( uri, REQUEST_BODY );

		// Only exactly 200 counts as success; any other 2xx ends with 149.
		if ( code == 200 ) {
			//operation success
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		} else if ( code == 404 ) {
			MOut.getForCommand( this ).println( "404 not found");
			statusCode = 153;
		} else {
			MOut.getForCommand( this ).println( "Failed, error code:[" + code + "]" );
			statusCode = 149;
		}
	}

}
