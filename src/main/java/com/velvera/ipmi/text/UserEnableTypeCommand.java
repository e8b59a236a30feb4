/*
 * Enables or disables an account type for one user, and only type 0 is accepted. preValidate
 * parses the user id, type and status. When enabling, it also requires at least 11 arguments and
 * copies the values after -ap, -pp, -ak and -pk into fields. Any failure prints a reason followed
 * by the full usage text. runCommand rejects some devices by GUID, checks lockdown, then passes
 * the four option strings to UserAccountHelper.enableAccountType and maps the result to statusCode
 * 0 or 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.redfish.text.SNMPBaseCommand;

import java.util.Arrays;
import java.util.List;

public class UserEnableTypeCommand extends SuperBladeCommand {
	/**
	 * The parsed positional arguments, read by runCommand.
	 */
	private int userID;
	private int typeIndex;
	private boolean status;
	
	/**
	 * Option values copied from the arguments after each flag. They are only assigned when
	 * enabling, so a disable request passes whatever these fields hold, null on a new instance.
	 */
	private String authProtocoIndex;
	private String privProtocoIndex;
	private String authKey;
	private String privKey;
	
	@Override
	public boolean preValidate() {
		
		boolean runable = false;
		String[] parameters = super.getParameters();
		
		// Stays 0 for a null array, so the later checks can test one number for both cases.
		int parametersLength = 0;
		if( parameters != null && parameters.length >= 1) {
			parametersLength = parameters.length ;
		}

		// Each failed check does break l1, which leaves runable false so that usage is printed
		// once at the end.
		l1: if (parameters != null &&  parametersLength >= 3) {
			try {
				userID = Integer.valueOf(parameters[0]);
				
				/* user ids 0 and 1 are not accepted */
				if (userID < 2 || userID > 15) {
					MOut.getForCommand(this).println("user id is out of range");
					break l1;
				}
				
			} catch (NumberFormatException e) {
				MOut.getForCommand(this).println("Invalid parameter <user id>");
				break l1;
			}

			try {
				// get account type
				typeIndex = Integer.valueOf(parameters[1]);
				// Any type other than 0 is rejected.
				if (typeIndex != 0) {
					MOut.getForCommand(this).println("Not supported account type");
					break l1;
				}
			} catch (NumberFormatException e) {
				MOut.getForCommand(this).println("Invalid parameter <type>");
				break l1;
			}

			try {
				// get enable type
				int enable = Integer.valueOf(parameters[2]);
				// Status must be exactly 0 or 1. For example, 2 fails here, while non-numeric text
				// fails in the catch below.
				if (enable < 0 || 1 < enable) {
					MOut.getForCommand(this).println("Invalid parameter <status>");
					break l1;
				}
				
				status = (enable == 1);
			} catch (NumberFormatException e) {
				MOut.getForCommand(this).println("Invalid parameter <status>");
				break l1;
			}
			
			// check account type
			if (typeIndex == 0 && status) {
				// check parameters length
				if (parametersLength < 11) {
					MOut.getForCommand(this).println("Not enough parameters");
					break l1;
				}
				// check parameters
				if (this.isValidOptionSNMP(parameters)) {
					runable = true;
				}
			}
			else {
				// Reached when disabling, where no options are needed and three arguments are
				// enough.
				runable = true;
			}
		}
		else {
			// Reached only with fewer than three arguments, or none.
			if (parameters == null || parametersLength < 3) {
				MOut.getForCommand(this).println("Not enough parameters");	
			}
		}
		
		if (!runable) {
			this.usage();
		}
		return runable;
	}

	@Override
	public void runCommand() throws Exception {
		IPMIMessagingCommand osImp = new IPMIMessagingCommand(null);
		osImp.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
		
		byte[] systemGUID = osImp.getSystemGUID();		
		// The device is unsupported when isBeforeX12 holds and neither of the other two GUID tests
		// matches. This runs before the lockdown check, and 153 sets it apart from the 149
		// failures.
		if( (IPMIMessagingCommand.isBeforeX12(systemGUID) && !IPMIMessagingCommand.isB12RoTHW1GUID(systemGUID) && !IPMIMessagingCommand.isB3ST1GUID(systemGUID))){			
			MOut.getForCommand(this).println("This device is not supported ");
			this.statusCode = 153;
			return;
		}
		
		if (checkIfSystemLockdown())
			return;
		
		// The helper receives auth protocol, auth key, priv protocol and priv key in that order.
		// The protocol indexes are passed as raw strings and are not range-checked in this class.
		Object[] options = new Object[]{
				authProtocoIndex,
				authKey,
				privProtocoIndex,
				privKey,
				};
		
		UserAccountHelper helper = new UserAccountHelper();
		// The local status shadows the field, so this.status is the enable flag and status is the
		// helper's result.
		int status = helper.enableAccountType(
				super.getConfig(),
				userID,
				typeIndex,
				this.status,
				options);
		
		switch(status) {
		case 0:
			MOut.getForCommand(this).println("Done");
			this.statusCode = 0;
			break;
		// Result 18 reports a disabled user id, and every other non-zero result prints "Failed".
		case 18:
			MOut.getForCommand(this).println("User ID " + userID + " is disabled");
			this.statusCode = 149;
			break;
		default:
			MOut.getForCommand(this).println("Failed");
			this.statusCode = 149;
			break;
		}
	}
	
	private void usage() {
		
		// Uses the platform line separator between lines, and the whole block is printed with one
		// println.
		String newLine = System.getProperty("line.separator");

		StringBuilder sb = new StringBuilder();
		
		sb.append("Usage: user enableType <user id> <type> <status> [options]").append(newLine);
		sb.append("user id:").append(newLine);
		sb.append("  2 ~ 16 - enabled user id").append(newLine);
		sb.append("type:").append(newLine);
		sb.append("  0 - SNMP").append(newLine);
		sb.append("status:").append(newLine);
		sb.append("  0 - Disable").append(newLine);
		sb.append("  1 - Enable").append(newLine);
		
		sb.append("----------------------------------------------------------").append(newLine);
		sb.append("options:").append(newLine);
		
		sb.append(" * If enable SNMP type, following options are mandatory").append(newLine);
		sb.append(" * Key require 8 to 64 characters includes at least").append(newLine);
		sb.append("   3 of character classes from 'a-z', 'A-Z', '0-9'").append(newLine);
		sb.append(" * Example: user enableType 3 0 1 -ap 0 -pp 0 -ak P@ssw0rd -pk P@ssw0rd")
				.append(newLine);

		sb.append("-ap: authentication protocol").append(newLine);
		sb.append("  0 - " + SNMPBaseCommand.SNMP_AUTH_PROTOCOL_ABBR_MD5)
				.append(newLine);
		sb.append("  1 - " + SNMPBaseCommand.SNMP_AUTH_PROTOCOL_ABBR_SHA)
				.append(newLine);

		sb.append("-pp: private protocol").append(newLine);
		sb.append("  0 - " + SNMPBaseCommand.SNMP_PRIV_PROTOCOL_ABBR_DES)
				.append(newLine);
		sb.append("  1 - " + SNMPBaseCommand.SNMP_PRIV_PROTOCOL_ABBR_AES)
				.append(newLine);

		sb.append("-ak: authentication key").append(newLine);
		sb.append("-pk: private key");

		
		
		MOut.getForCommand(this).println(sb.toString());
	}
	
	/**
	 * Returns the argument that follows the first occurrence of option. It returns null when the
	 * option is absent or is the last argument; for example, [... "-ak"] at the end gives null.
	 */
	private String getOptionValue(List<String>params, String option) {
		String value = null;
		
		if (params.contains(option) && params.indexOf(option) != params.size() - 1) {
			value = params.get(params.indexOf(option) + 1);
		}
		
		return value;
	}
	
	private boolean isValidOptionSNMP(String[] parameters) {
		// A fixed-size list view of the argument array, used only for lookups.
		List<String> params = Arrays.asList(parameters);
		
		this.authProtocoIndex = getOptionValue(params, "-ap");
		this.privProtocoIndex = getOptionValue(params, "-pp");
		this.authKey = getOptionValue(params, "-ak");
		this.privKey = getOptionValue(params, "-pk");
		
		// If any one of the four options is missing, the whole set fails with a single message.
		if (this.authProtocoIndex == null || this.privProtocoIndex == null || this.authKey == null || this.privKey == null) {
			MOut.getForCommand(this).println("Invalid options");
			return false;
		}
		
		// Each key must pass both the helper's length check and its character-class check. The
		// message describes these as 8 to 64 characters with at least three classes.
		if (!UserAccountHelper.isValidSNMPPasswordLength(this.authKey) ||
			!UserAccountHelper.isValidSNMPPasswordSecurityPolicy(this.authKey)) {
			MOut.getForCommand(this).println("Authentication Key require 8 to 64 characters includes at least 3 of character classes from 'a-z', 'A-Z', '0-9'");
			return false;
		}
		
		if (!UserAccountHelper.isValidSNMPPasswordLength(this.privKey) ||
			!UserAccountHelper.isValidSNMPPasswordSecurityPolicy(this.privKey)) {
			MOut.getForCommand(this).println("Private Key require 8 to 64 characters includes at least 3 of character classes from 'a-z', 'A-Z', '0-9'");
			return false;
		}
		
		return true;
	}
}
