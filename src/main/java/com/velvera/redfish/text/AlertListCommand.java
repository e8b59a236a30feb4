/*
 * Prints event subscriptions, either every slot 1..16 or one chosen slot. Each slot is fetched
 * with a GET to EventService/Subscriptions/<n> through RedfishHttpUtils and the inherited
 * sessionLoginClient. For each 200 response, values from getEntry are looked up with the
 * ALERT_NODE_ keys and formatted into a block closed by a dashed line. Optional fields appear only
 * when present, and Context is labelled Message for SMTP. The first 404 ends the run with 153 and
 * any other failure with 149, leaving earlier blocks printed.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

import java.util.HashMap;

/**
 * Display all subscribed alert notification aka EventService
 */
public class AlertListCommand extends RedfishTokenCommand {
	public static final String URL_SUFFIX = "EventService/Subscriptions/";
	/**
	 * Bounds both the accepted argument and the slot loop.
	 */
	public static final int ALERT_PROFILES_LIMIT = 16;

	/**
	 * Nested values are addressed by slash-separated paths such as SNMP/EncryptionProtocol.
	 */
	public static final String ALERT_NODE_ID = "Id";
	public static final String ALERT_NODE_ENABLE = "Oem/Velvera/EnableSubscription";
	public static final String ALERT_NODE_PROTOCOL = "Protocol";
	public static final String ALERT_NODE_DESTINATION = "Destination";
	public static final String ALERT_NODE_EVENT_TYPES = "EventTypes";
	public static final String ALERT_NODE_SEVERITY = "Oem/Velvera/Severity";
	public static final String ALERT_NODE_USERNAME = "Oem/Velvera/UserName";
	public static final String ALERT_NODE_SMT_SUBJECT = "Oem/Velvera/SMTPSubject";
	public static final String ALERT_NODE_AUTH_PROTOCOL = "SNMP/AuthenticationProtocol";
	public static final String ALERT_NODE_ENCRYT_PROTOCOL = "SNMP/EncryptionProtocol";
	public static final String ALERT_NODE_CONTEXT = "Context";

	/**
	 * Codes returned by getProtocolType; only the SMTP code is compared.
	 */
	public static final int ALERT_PROTOCOL_SNMP_V1 = 0;
	public static final int ALERT_PROTOCOL_SNMP_V3 = 1;
	public static final int ALERT_PROTOCOL_SMTP = 2;
	public static final int ALERT_PROTOCOL_REDFISH = 3;
	public static final int ALERT_PROTOCOL_NOKNOWN = 4;

	/**
	 * 0 means list every slot; otherwise the single slot to show.
	 */
	private int displayIndex = 0;

	@Override
	public boolean preValidate() {
		if ( parameters == null ) {
			displayIndex = 0;
			return true;
		}

		// Example: "5" sets displayIndex 5 and returns true; "0" or "17" set displayIndex but
		// print usage and return false; two arguments print usage.
		if ( parameters.length == 1 ) {
			try {
				int num = Integer.parseInt( parameters[0] );
				displayIndex = num;

				if ( ( num > 0 ) && ( num <= ALERT_PROFILES_LIMIT ) )
					return true;
			} catch ( NumberFormatException e ) {
				// not a number: fall through to usage
			}
		}

		usage();
		return false;
	}

	@Override
	public void runCommand() throws Exception {
		if ( ! AlertSetBaseCommand.isSupported( config ) ) {
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = 153;
			return;
		}

		// Example: displayIndex 0 gives slots 1..16; displayIndex 5 gives 5..5.
		int startIndex = displayIndex;
		int endIndex = displayIndex;

		startIndex = startIndex > 0 ? startIndex : 1;
		endIndex = endIndex > 0 ? endIndex : ALERT_PROFILES_LIMIT;
		StringBuilder subInformation = new StringBuilder();

		String uri = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/" + URL_SUFFIX;

		// One client is reused for every slot; getEntry and getRedfishResponse read its latest
		// reply.
		RedfishHttpUtils redfishClient = new RedfishHttpUtils();

		// start to display
		MOut.getDefault().println("--------------------------------------------------------------------------------");
		// Each slot is a separate GET, and because a 404 returns at once, a full listing stops at
		// the first missing subscription.
		for ( int i = startIndex; i <= endIndex; i++ ) {
			int code = redfishClient.sendRedfishGet( sessionLoginClient, uri + i  );
			
			if ( code  == 200 ) {
				HashMap<String, String> values = redfishClient.getEntry();
				// Clears the buffer so each block holds only the current slot.
				subInformation.setLength( 0 );
				
				// The Id is parsed with Integer.valueOf, so a missing or non-numeric Id throws out
				// of runCommand.
				subInformation.append(String.format("%2d. %-25s : %-30s \n", Integer.valueOf(values.get(ALERT_NODE_ID)), "Enable", values.get(ALERT_NODE_ENABLE)));
				subInformation.append(String.format("    %-25s : %-30s \n", "Protocol", values.get(ALERT_NODE_PROTOCOL)));
				subInformation.append(String.format("    %-25s : %-30s \n", "Destination", values.get(ALERT_NODE_DESTINATION)));
				if ( values.get( ALERT_NODE_EVENT_TYPES ) != null )	subInformation.append(String.format("    %-25s : %-30s \n", AlertListCommand.ALERT_NODE_EVENT_TYPES , values.get(ALERT_NODE_EVENT_TYPES )));
				if ( values.get( ALERT_NODE_SEVERITY ) != null )	subInformation.append( String.format("    %-25s : %-30s \n", "Severity" , values.get(ALERT_NODE_SEVERITY )) );
				if ( values.get( ALERT_NODE_USERNAME ) != null )	subInformation.append( String.format("    %-25s : %-30s \n", "User Name" , values.get(ALERT_NODE_USERNAME )) );
				if ( values.get( ALERT_NODE_AUTH_PROTOCOL ) != null )	subInformation.append( String.format("    %-25s : %-30s \n", "Authentication Protocol" , values.get(ALERT_NODE_AUTH_PROTOCOL )) );
				if ( values.get( ALERT_NODE_ENCRYT_PROTOCOL ) != null )	subInformation.append( String.format("    %-25s : %-30s \n", "Encryption Protocol" , values.get(ALERT_NODE_ENCRYT_PROTOCOL )) );
				if ( values.get( ALERT_NODE_SMT_SUBJECT ) != null )	subInformation.append( String.format("    %-25s : %-30s \n", "Subject" , values.get(ALERT_NODE_SMT_SUBJECT )) );
				// The label depends on the protocol: SMTP shows "Message", every other protocol
				// "Context".
				if ( values.get( ALERT_NODE_CONTEXT ) != null )	subInformation.append( String.format("    %-25s : %-30s \n", ( ( getProtocolType( values.get( ALERT_NODE_PROTOCOL ) ) == ALERT_PROTOCOL_SMTP ) ? "Message" : "Context" ), values.get(ALERT_NODE_CONTEXT )) );
				subInformation.append("--------------------------------------------------------------------------------\n");

				// Blocks and the dashed header go to MOut.getDefault(), while errors go to the
				// command's own output.
				MOut.getDefault().print(subInformation.toString());
			} else if ( code == 404 ) {
				MOut.getForCommand( this ).println( "404 not found");
				statusCode = 153;
				return;
			} else {
				printFailMessage( code, redfishClient.getRedfishResponse() );
				MOut.getForCommand( this ).println( "Failed" );
				statusCode = 149;
				return;
			}

		}

		statusCode = 0;
	} // runCommand

	/**
	 * Case-insensitive match, e.g. "smtp" gives 2; any other text gives 4.
	 */
	private int getProtocolType( String type ){ 
		if ( type.equalsIgnoreCase("SNMPv1") )
			return ALERT_PROTOCOL_SNMP_V1;
		else if ( type.equalsIgnoreCase("SNMPv3") )
			return ALERT_PROTOCOL_SNMP_V3;
		else if ( type.equalsIgnoreCase("SMTP") )
			return ALERT_PROTOCOL_SMTP;
		else if ( type.equalsIgnoreCase("Redfish") )
			return ALERT_PROTOCOL_REDFISH;

		return ALERT_PROTOCOL_NOKNOWN;
	}

	private void usage() {
		MOut.getForCommand(this).println("Usage: redfish eventService alert list [number]");
	}

}
