/*
 * Deletes one event subscription by index 1..16 with basic auth. preValidate requires exactly one
 * integer argument in range and sets 147 otherwise. runCommand checks device support through
 * AlertSetBaseCommand.isSupported and sends DELETE to EventService/Subscriptions/<index>. It maps
 * 200 to 0, 404 to 153 and any other code to 149.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

/**
 * Delete Alert Policy by Index ( 1 to 16)
 */
public class AlertDeleteCommand extends RedfishCommand {
	public static final String URI_SUFFIX = "EventService/Subscriptions/";

	@Override
	public boolean preValidate() {
		// check parameters
		// In this class we only have one required parameters: index
		if ( ( parameters == null ) || ( parameters.length != 1 ) ) {
			MOut.getForCommand(this).println("Wrong parameter.");
			statusCode = 147;
			return false;
		}

		try {
			// Examples: "0" or "17" print the range message; "x" fails parseInt.
			int index = Integer.parseInt( parameters[0] );
			if ( ( index < 1 ) || ( index > 16 ) ) {
				MOut.getForCommand(this).println("Index is out of range(1 to 16).");
				statusCode = 147;
				return false;
			}
		} catch ( NumberFormatException e ) {
			MOut.getForCommand(this).println("Index should be a integer in 1 to 16.");
			statusCode = 147;
			return false;
		}

		return true;
	}
	
	@Override
	public void runCommand() throws Exception {
		if ( ! AlertSetBaseCommand.isSupported( config ) ) {
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = 153;
			return;
		}
		
		// The argument is appended as typed, so "05" passes parseInt yet yields
		// .../Subscriptions/05.
		String uri = "https://" 
				+ RedfishHttpUtils.getUrlIP(config.getIp()) 
				+ "/redfish/v1/" 
				+ URI_SUFFIX 
				+ parameters[0];
		
		BasicAuthClient baClient = new BasicAuthClient( config );
		int code = baClient.send_https_delete( uri );

		// Only exactly 200 counts as success, so a 204 ends with 149.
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
