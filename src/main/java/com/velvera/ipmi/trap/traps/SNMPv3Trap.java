/*
 * Holds one SNMPv3 trap as parsed from the wire. It keeps the security parameters (engine ID,
 * boots, time, user name, authentication and privacy parameters), a copy of the whole message with
 * offsets into it, and the decoded SEL text and variable bindings. PrivDES and PrivAES128 read the
 * boots, time, privacy parameters, whole message and encrypted PDU offset and length to decrypt
 * the scoped PDU in place. flushTrap resets only the decoded output, so the same object can be
 * refilled.
 */
package com.velvera.ipmi.trap.traps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SNMPv3Trap extends BaseTrap {
	/**
	 * Fixed size of the authentication parameters buffer allocated in the constructor.
	 */
	static final int AUTHENTICATION_PARAMETERS_LENGH = 12;
	/**
	 * Fixed size of the privacy parameters buffer; the decryptors use these 8 bytes as the salt
	 * for the IV.
	 */
	static final int PRIVACY_PARAMETERS_LENGH = 8;
	
	private byte[] msgAuthoritativeEngineID;
	private byte[] msgAuthenticationParameters;
	private byte[] msgPrivacyParameters;
	private byte[] msgUserName;
	private byte[] msgWholeMsg;
	private long msgAuthoritativeEngineBoots;
	private long msgAuthoritativeEngineTime;
	private int msgVersion;
	private int wholeMsgLength;
	private int variableBindingsLength;
	/**
	 * Together with encryptedPDUOffset, this locates the ciphertext inside msgWholeMsg. PrivDES
	 * rejects lengths that are not a positive multiple of 8.
	 */
	private int encryptedPDULength;
	private int encryptedPDUOffset;
	private int msgAuthenticationParametersOffset;
	private String seluserName;
	private String selSensorName;
	private String selSensorType;
	private String contextEngineID;
	private String contextName;
	private String selDescription;
	private String selRawData;
	private String selGUID;
	private List<VariableBindings> variableBindingsList;

	public SNMPv3Trap() {
		trapType = TRAP_SNMP_V3;
		// Both parameter buffers are allocated only here. Their setters copy into them without
		// replacing them, so input longer than 12 or 8 bytes throws IndexOutOfBoundsException, and
		// shorter input leaves the trailing bytes unchanged.
		msgAuthenticationParameters = new byte[AUTHENTICATION_PARAMETERS_LENGH];
		msgPrivacyParameters = new byte[PRIVACY_PARAMETERS_LENGH];
		variableBindingsList = new ArrayList<VariableBindings>();
	}

	@Override
	public String dumpFormatTrap() {
		StringBuffer alertText = new StringBuffer();
		alertText.append("\nSenderIP    : " + trapSourceIP);
		alertText.append("\nSensorType  : " + selSensorType);
		alertText.append("\nSensorName  : " + selSensorName);
		alertText.append("\nraw data    : " + selRawData);
		alertText.append("\nDescription : " + selDescription);

		return alertText.toString();
	}

	/**
	 * Clears the SEL sensor, raw data and description strings and the bindings list. The security
	 * fields, raw message, user name, GUID and context fields keep their values.
	 */
	@Override
	public void flushTrap() {

		selSensorType = null;
		selSensorName = null;
		selRawData = null;
		selDescription = null;
		variableBindingsList.clear();
		return;

	}

	public byte[] getMsgAuthoritativeEngineID() {
		return msgAuthoritativeEngineID;
	}

	public byte[] getMsgAuthenticationParameters() {
		return msgAuthenticationParameters;
	}

	/**
	 * Returns the internal 8-byte array itself rather than a copy, so a caller's writes change
	 * this trap.
	 */
	public byte[] getMsgPrivacyParameters() {
		return msgPrivacyParameters;
	}

	public byte[] getMsgUserName() {
		return msgUserName;
	}

	public byte[] getMsgWholeMsg() {
		return msgWholeMsg;
	}

	public long getMsgAuthoritativeEngineBoots() {
		return msgAuthoritativeEngineBoots;
	}

	public long getMsgAuthoritativeEngineTime() {
		return msgAuthoritativeEngineTime;
	}

	public int getWholeMsgLength() {
		return wholeMsgLength;
	}

	public int getVariableBindingsLength() {
		return variableBindingsLength;
	}

	public int getEncryptedPDUOffset() {
		return encryptedPDUOffset;
	}

	public int getEncryptedPDULength() {
		return encryptedPDULength;
	}

	public int getMsgAuthenticationParametersOffset() {
		return msgAuthenticationParametersOffset;
	}

	public int getMsgVersion() {
		return msgVersion;
	}

	public String getContextEngineID() {
		return contextEngineID;
	}

	public String getContextName() {
		return contextName;
	}
	
	public String getSelUserName() {
		return seluserName;
	}
	
	public String getSelSensorName() {
		return selSensorName;
	}

	public String getSelSensorType() {
		return selSensorType;
	}

	public String getSelDescription() {
		return selDescription;
	}

	public String getSelRawData() {
		return selRawData;
	}

	public String getSelGUID() {
		return selGUID;
	}

	/**
	 * Returns the live list, so flushTrap also empties any reference a caller still holds.
	 */
	public List<VariableBindings> getVariableBindingsList() {
		return variableBindingsList;
	}

	/**
	 * Stores a fresh copy, so later changes to the caller's array do not reach this trap.
	 */
	public void setMsgAuthoritativeEngineID(byte[] msgAuthoritativeEngineID) {
		this.msgAuthoritativeEngineID = new byte[msgAuthoritativeEngineID.length];
		System.arraycopy(msgAuthoritativeEngineID, 0, this.msgAuthoritativeEngineID, 0, msgAuthoritativeEngineID.length);
	}

	public void setMsgAuthenticationParameters(byte[] msgAuthenticationParameters) {
		System.arraycopy(msgAuthenticationParameters, 0, this.msgAuthenticationParameters, 0, msgAuthenticationParameters.length);
	}

	/**
	 * Writes a single byte, so index must be 0 to 11.
	 */
	public void setMsgAuthenticationParameters(byte msgAuthenticationParameter, int index) {
		this.msgAuthenticationParameters[index] = msgAuthenticationParameter;
	}

	public void setMsgPrivacyParameters(byte[] msgPrivacyParameters) {
		System.arraycopy(msgPrivacyParameters, 0, this.msgPrivacyParameters, 0, msgPrivacyParameters.length);
	}

	public void setMsgUserName(byte[] msgUserName) {
		this.msgUserName = Arrays.copyOf(msgUserName, msgUserName.length);
	}

	/**
	 * Copies the first length bytes. A length beyond the source pads with zeros, and a negative
	 * length throws NegativeArraySizeException.
	 */
	public void setMsgWholeMsg(byte[] msgWholeMsg, int length) {
		this.msgWholeMsg = Arrays.copyOf(msgWholeMsg, length);
	}

	/**
	 * Writes into the existing copy, so the array overload must have been called first; before
	 * that msgWholeMsg is null.
	 */
	public void setMsgWholeMsg(byte msgWholeMsg, int index) {
		this.msgWholeMsg[index] = msgWholeMsg;
	}

	/**
	 * Kept as a long, but the decryptors take only the low 32 bits, big-endian, into IV bytes 0 to
	 * 3.
	 */
	public void setMsgAuthoritativeEngineBoots(long msgAuthoritativeEngineBoots) {
		this.msgAuthoritativeEngineBoots = msgAuthoritativeEngineBoots;
	}

	public void setMsgAuthoritativeEngineTime(long msgAuthoritativeEngineTime) {
		this.msgAuthoritativeEngineTime = msgAuthoritativeEngineTime;
	}

	public void setWholeMsgLength(int wholeMsgLength) {
		this.wholeMsgLength = wholeMsgLength;
	}

	public void setVariableBindingsLength(int variableBindingsLength) {
		this.variableBindingsLength = variableBindingsLength;
	}

	public void setEncryptedPDUOffset(int encryptedPDUOffset) {
		this.encryptedPDUOffset = encryptedPDUOffset;
	}

	public void setEncryptedPDULength(int encryptedPDULength) {
		this.encryptedPDULength = encryptedPDULength;
	}

	public void setMsgAuthenticationParametersOffset(int msgAuthenticationParametersOffset) {
		this.msgAuthenticationParametersOffset = msgAuthenticationParametersOffset;
	}

	public void setMsgVersion(int msgVersion) {
		this.msgVersion = msgVersion;
	}

	public void setContextEngineID(String contextEngineID) {
		this.contextEngineID = contextEngineID;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	public void setSelUserName(String seluserName) {
		this.seluserName = seluserName;
	}
	
	public void setSelSensorName(String selSensorName) {
		this.selSensorName = selSensorName;
	}

	public void setSelSensorType(String selSensorType) {
		this.selSensorType = selSensorType;
	}

	public void setSelDescription(String selDescription) {
		this.selDescription = selDescription;
	}

	public void setSelRawData(String selRawData) {
		this.selRawData = selRawData;
	}

	public void setSelGUID(String selGUID) {
		this.selGUID = selGUID;
	}

	/**
	 * Appends one binding rather than replacing the list.
	 */
	public void setVariableBindingsList(VariableBindings varBind) {
		this.variableBindingsList.add(varBind);
	}

}
