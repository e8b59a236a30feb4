package com.velvera.ipmi;

/**
 * Base of the command classes: holds the interface (RMCP, RMCP+, KCS, IPMB ...) that requests
 * are sent through.
 */
public class IPMICommand {

	protected IPMIInterface ipmiInterface;

	public IPMICommand(IPMIInterface ipmiInterface) {
		this.ipmiInterface = ipmiInterface;
	}

	public IPMIInterface getIPMIInterface() {
		return this.ipmiInterface;
	}

	public void setIPMIInterface(IPMIInterface ipmiInterface) {
		this.ipmiInterface = ipmiInterface;
	}

	/**
	 * The message is the completion code's text followed by its hex value and "h" in parentheses.
	 */
	public IPMIException ccode2Exception(IPMIMessage responseMsg) {
		String completionCodeStr = GlobalDefine.getCompletionCodeString(responseMsg.completionCode);
		return new IPMIException(responseMsg, completionCodeStr + "(" + ByteUtility.byteToHex(responseMsg.completionCode) + "h)");
	}

	public String toFormatedHeader() {
		return "";
	}

	public String toFormatedString() {
		return "";
	}
}
