/*
 * Base for CMM commands that run inside one session. execute checks that the target is a
 * MicroBlade CMM and runs preValidate. It then opens a session through ipmiMicroBladeOEMCommand,
 * calls the subclass's runCommand and closes the session. Subclasses reach the session through
 * that field, and can close and reopen it with closeSessionIfExist and createSession.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

public abstract class MicroBladeCommand extends Command {

    protected IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = null;
    ISessionController sessionController = null;
    boolean isSessionClosed = false;
    
    @Override
    public void execute() throws Exception {
        // On an early return before runCommand this flag is left true. Once runCommand has run,
        // whether it returns or throws, it ends false.
        GlobalDefine.PAUSE_DEBUG = true;
        
        //		Validation
        if (!validateForCMM())
        {
            statusCode = 153; // CMM_COMMAND
            return;
        }

        if (!preValidate())
        {
            statusCode = 147; //INVALID_COMMAND_LINE
            return;
        }

        ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);

        try {
        	sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx( this.config, ipmiMicroBladeOEMCommand);
        } catch ( IPMIException e ) { 
            MOut.getForCommand(this).println(e.getMessage());
            String error = e.getMessage();
            if(error.indexOf("connect") != -1){
                statusCode = 145; //CANT_CONNECT
            }else if(error.indexOf("login") != -1){
                statusCode = 146; //LOGIN_FAIL
            }
            return;
        }
        try {
        	GlobalDefine.PAUSE_DEBUG = false;          
            runCommand();
            GlobalDefine.PAUSE_DEBUG = true;
        } catch (Exception e) {
            if(GlobalDefine.DEBUG_TRACE ){
                MOut.getForCommand(this).println("Exception:");
                e.printStackTrace();
            }else{
                MOut.getForCommand(this).println("Exception:" + e.getMessage());
            }
            // When isSessionClosed is true, the session is not closed again, here or after a
            // normal return.
            if (!isSessionClosed) {
                sessionController.closeSession();
            }
            // Set after runCommand throws, so it overrides any status runCommand had already set.
            statusCode = 148; //INTERNAL_ERROR
            return;
        }

        if (!isSessionClosed) {
            sessionController.closeSession();
        }
        
        GlobalDefine.PAUSE_DEBUG = false;
    }

    public boolean validateForCMM() {
        // Validation
        byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
        if (!IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID) &&
        	!IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID) &&
        	!IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(systemGUID)) {
            MOut.getForCommand(this).println("This command only supports MicroCMM devices.");
            return false;
        }
        return true;
    }

    public void closeSessionIfExist() {
        if (sessionController != null) {
            sessionController.closeSession();
        }
    }

    /**
     * Same session setup and error-to-status mapping as execute, for reopening a session. On
     * failure, sessionController keeps its previous value.
     */
    public void createSession() {
    	try {
    		sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx( this.config, ipmiMicroBladeOEMCommand);
    	} catch ( IPMIException e ) {
            MOut.getForCommand(this).println(e.getMessage());
            String error = e.getMessage();
            if(error.indexOf("connect") != -1){
                statusCode = 145; //CANT_CONNECT
            }else if(error.indexOf("login") != -1){
                statusCode = 146; //LOGIN_FAIL
            }
            return;
        }
    }

    abstract public void runCommand() throws Exception;
    /**
     * The default accepts any arguments; a false result makes execute stop with status 147 before
     * any session is opened.
     */
    public boolean preValidate() {
        return true;
    }

}
