/*
 * Base for commands that talk to the Redfish service. execute runs an optional pre-check, logs in
 * by building a SessionLoginClient, hands control to the subclass's runCommand, and then tries to
 * close the Redfish session. Subclasses send their requests through the shared sessionLoginClient
 * and report results through the inherited statusCode. checkIfSystemLockdown is a separate
 * IPMI-based check a subclass can call before acting. printFailMessage turns a failed Redfish
 * reply into console lines.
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

public abstract class RedfishTokenCommand extends Command {

    /**
     * Subclass hook run after login; any exception it throws becomes a connection message and
     * status 145 instead of leaving execute.
     */
    abstract public void runCommand() throws Exception;

    /**
     * Created anew on each execute call and null before it, so runCommand is the earliest point a
     * subclass can use it.
     */
    protected SessionLoginClient sessionLoginClient;

    @Override
    public void execute() throws Exception {

        // preValidate returns true unless a subclass overrides it; on false no login or other
        // network traffic happens.
        if (!preValidate()) {
            statusCode = 147;
            return;
        }

        // The constructor already posts the login, and a failed login is only printed, so
        // runCommand still runs with whatever token was obtained.
        sessionLoginClient = new SessionLoginClient(config);

        try {
            runCommand();
        } catch (Exception e) {
            MOut.getForCommand(this).println("Cannot connect to " + RedfishHttpUtils.getUrlIP(config.getIp()));
            statusCode = 145;
        } finally {
            // Runs on both success and failure; it returns at once when no session id was parsed,
            // and an exception thrown here propagates out of execute.
            sessionLoginClient.closeSession();

        }

    }

    /**
     * Holds the IPMI controller opened by checkIfSystemLockdown, which closes it before returning,
     * so it cannot be reused afterwards.
     */
    protected ISessionController sessionController = null;

    public boolean checkIfSystemLockdown() {
        SystemLockdownCommand systemLockdownCommand = new SystemLockdownCommand(null);
        try {
            // The lockdown command is passed in while the session is created; if creation fails
            // the method reports "not locked" and leaves statusCode unchanged.
            sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(
                    config, systemLockdownCommand);
        } catch (IPMIException ex) {
            return false;
        }
        if (systemLockdownCommand.isSystemLocked()) {
            MOut.getForCommand(this).println("System is in lock down mode. This action is forbidden.");
            sessionController.closeSession();
            statusCode = 156;
            return true;
        } else {
            sessionController.closeSession();
        }

        return false;
    }

    public void printFailMessage(int statusCode, String ResponseJSONbody) {
        if ((statusCode >= 400) && (statusCode < 500)) {
            try {
                ObjectMapper objMapper = new ObjectMapper();
                String Message = ResponseJSONbody;
                JsonNode rootNode = objMapper.readTree(Message);
                // path() yields a missing node instead of null, so absent "error" or
                // "@Message.ExtendedInfo" falls back to the completion-code line.
                JsonNode messageInfoArray = rootNode.path("error").path("@Message.ExtendedInfo");
                if (messageInfoArray.isArray() && messageInfoArray.size() > 0) {
                    for (final JsonNode messageInfo : messageInfoArray) {
                        JsonNode messageArgsNode = messageInfo.path("MessageArgs");
                        // Print the error message
                        JsonNode errorMessageNode = messageInfo.findPath("Message");
                        MOut.getForCommand(this).println("Error: " + errorMessageNode.asText());
                        // Print the error message arguments
                        if (messageArgsNode.isArray()) {
                            for (final JsonNode messageArgNode : messageArgsNode) {
                                MOut.getForCommand(this).println("Error Argument: " + messageArgNode.asText());
                            }
                        }
                    }
                } else {
                    MOut.getForCommand(this).println("...Failed upload file, completion code " + statusCode);
                }
            } catch (Exception e) {
                MOut.getForCommand(this).println("...Failed upload file, completion code " + statusCode);
            }
        } else {
            MOut.getForCommand(this).println("...Failed upload file, completion code " + statusCode);
        }
    }

    /**
     * Accepts everything by default; subclasses override it to reject bad input before any
     * connection is made.
     */
    public boolean preValidate() {
        return true;
    }

}
