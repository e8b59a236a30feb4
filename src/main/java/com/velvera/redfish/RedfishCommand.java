/*
 * Base class for Redfish commands. execute runs an optional pre-check, then the subclass's
 * runCommand, maps failures to numeric status codes and closes any session left in
 * sessionController. Subclasses call statusCodeHandler to run a callback only on a success reply,
 * and checkIfSystemLockdown to refuse work while the system reports lockdown.
 */
package com.velvera.redfish;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.SystemLockdownCommand;
import com.velvera.ipmi.text.Command;
import com.velvera.ipmi.text.MOut;

public abstract class RedfishCommand extends Command {
	protected ISessionController sessionController = null;

	public interface HTTP_CALLBACK {
		public void action() throws Exception;
	}

	public RedfishCommand() {

	}

	public abstract void runCommand() throws Exception;

	@Override
	public void execute() throws Exception {
		// A false preValidate skips runCommand entirely and reports status 147; the default always
		// passes.
		if (!preValidate()) {
			statusCode = 147;
			return;
		}
		try {
			runCommand();
		} catch (Exception e) {
			MOut.G(this).println(
					"Cannot connect to " + RedfishHttpUtils.getUrlIP(config.getIp()));
			statusCode = 145;
		}

		if (null != sessionController) {
			sessionController.closeSession();
		}
	}

	public void printFailMessage(int ccode, String rx) {
		if (404 == ccode) {
			MOut.G(this).println(
					"404...Failed to execute command. Index or action not found.");
		} else if ((400 <= ccode) && (ccode < 500)) {
			ObjectMapper objM = new ObjectMapper();
			try {
				JsonNode root = objM.readTree(rx);
				// Redfish error bodies list details under error/@Message.ExtendedInfo; path()
				// yields a missing node rather than null, so a body without it falls through to
				// the generic message.
				JsonNode extMessages = root.path("error").path("@Message.ExtendedInfo");
				if (extMessages.isArray() && extMessages.size() > 0) {
					for (JsonNode extMsg : extMessages) {
						JsonNode args = extMsg.path("MessageArgs");
						JsonNode msg = extMsg.findPath("Message");
						MOut.G(this).println(
								"Error: " + msg.asText());
						if (args.isArray()) {
							for (JsonNode arg : args) {
								MOut.G(this)
										.println("Error  Argument: " + arg.asText());
							}
						}
					}
				} else {
					MOut.G(this).println(
							"...Failed to execute command, completion code " + ccode);
				}

			} catch (Exception e) {
				MOut.G(this).println(
						"...Failed to execute command, completion code "
								+ ccode);
			}
		} else {
			MOut.G(this).println(
					"...Failed to execute command, completion code " + ccode);
		}
	}

	public boolean checkIfSystemLockdown() {
		SystemLockdownCommand cmd = new SystemLockdownCommand(null);
		try {
			sessionController = SessionControllerFactory
					.createSessionControllerWithAutomaticllyCheckPrivilegeEx(config, cmd);
		} catch (IPMIException e) {
			return false;
		}

		// When locked, status 156 is set and true tells the caller to stop; an IPMIException while
		// opening the session counts as not locked.
		if (cmd.isSystemLocked()) {
			MOut.G(this).println(
					"System is in lock down mode. This action is forbidden.");
			sessionController.closeSession();
			statusCode = 156;
			return true;
		}

		sessionController.closeSession();
		return false;
	}

	public int statusCodeHandler(HTTP_CALLBACK action, int statusCode, String rx) throws Exception {
		// Only codes 200 through 210 run the callback and return 0; anything else prints the
		// failure and returns 149.
		if (statusCode >= 200 && statusCode <= 210) {
			action.action();
			return 0;
		} else {
			printFailMessage(statusCode, rx);
		}
		MOut.G(this).println("Failed");
		return 149;
	}

	public boolean preValidate() {
		return true;
	}
}
