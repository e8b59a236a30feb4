/*
 * Base class for text-shell commands. The caller injects the interface config, the parsed
 * parameters, the pre-parameters and the originating Parser through setters, then calls execute().
 * Afterwards, getStatusCode() and getStatusMessage() report the outcome. Subclasses set statusCode
 * to one of the STATUS_ constants. It starts as STATUS_UNDEFINED, so a command that never sets it
 * can be told apart from STATUS_DONE.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;

import java.util.ArrayList;

public abstract class Command {
	/**
	 * Only STATUS_DONE is zero; every other code here is nonzero, so any nonzero status means the
	 * command did not finish normally.
	 */
	public static final int STATUS_UNDEFINED = 0x90;
	public static final int STATUS_DONE = 0;

	public static final int STATUS_CONNECT_FAILED = 0x91;
	public static final int STATUS_LOGIN_FAILED = 0x92;
	public static final int STATUS_EXECUTE_PARAMETER_VALIDATE_FAILED = 0x93;
	public static final int STATUS_EXECUTE_EXCEPTION_OCCURRED = 0x94;
	public static final int STATUS_EXECUTE_FAILED = 0x95;
	public static final int STATUS_EXECUTE_ON_SLAVE_CMM_OR_UNAVAILABLE = 0x96;
	
	public static final int STATUS_EXECUTE_MODULE_NOT_PRESENT = 0x97;
	
	public static final int STATUS_EXECUTE_ONLY_FOR_CMM_CONNECTED = 0x98;
	public static final int STATUS_EXECUTE_NOT_SUPPORTED_DEVICE = 0x99;
	public static final int STATUS_EXECUTE_NOT_SUPPORTED_IN_BACKGROUND = 0x9a;
	public static final int STATUS_EXECUTE_KEY_EXPIRED = 0x9b;
	
	public static final int STATUS_COMMAND_NOT_FOUND = 0xb4;
	public static final int STATUS_COMMAND_IP_FORMAT_ERROR = 0xb5;
	public static final int STATUS_COMMAND_PARAMETER_LENGTH_INVALID = 0xb6;
	
	public static final int STATUS_RESULT_NOT_ENOUGH_POWER = 0xd7;
	
	public static final int STATUS_EXECUTE_NOT_SUPPORTED_STATE = 0x9c;
	/**
	 * The setters store the references they are given without copying them, so later changes made
	 * by the caller are visible to the command.
	 */
	protected IPMIInterfaceConfig config;
	protected String[] parameters;
	protected ArrayList<String> preParameters;
	protected Parser originalParser;
	protected int statusCode = STATUS_UNDEFINED;
	protected String statusMessage = "";
    /**
     * Public and true by default, so code outside the class can clear it for a command.
     */
    public boolean isSupportBackgroundModeForTaskRunCommand = true;
	public abstract void execute()  throws Exception;

	
	/**
	 * preParameters is emptied in place, so a list shared with the caller is emptied too. The
	 * parameter array is dropped.
	 */
	public void clearParameter(){
		if(preParameters!=null){
			preParameters.clear();
		}
		parameters = null;
	}
	
	public void setConfig(IPMIInterfaceConfig config) {
		this.config = config;
	}

	public void setParameters(String[] parameters) {
		this.parameters = parameters;
	}

	public void setPreParameters(ArrayList parameters) {
		this.preParameters = parameters;
	}

	public void setOriginalParser(Parser originalParser) {
		this.originalParser = originalParser;
	}

	public IPMIInterfaceConfig getConfig() {
		return config;
	}

	public String[] getParameters() {
		return parameters;
	}

	public ArrayList getPreParameters() {
		return preParameters;
	}

	public Parser getOriginalParser() {
		return originalParser;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
	
	/**
	 * Returns null by default; a subclass overrides it to supply completion words.
	 */
	public String[] getSubCommandsForTabCompletion(){
		return null;
	}
}
