/*
 * Holds the data of one received trap: sender address, community, OID, timestamp, sensor name, raw
 * data and the decoded event fields such as direction, sensor type, event type and offset. Setters
 * fill the fields and getters read them back, with no checks on the values. getDescription puts a
 * direction header before the stored description, and toString joins sender, community, sensor,
 * time and that description into one multi-line summary. The two Object fields let display code
 * attach its own objects to a trap.
 */
package com.velvera.ipmi.trap;

public class Trap {
	private String ip;
	private String community;
	private String oid;
	private String description;
	private String time;
	private boolean read;
	private String enterprise;
	private int dataLength;
	
	/**
	 * Set only through copyDataBuff, so it never aliases the caller's array, but getDataBuff hands
	 * out this array itself.
	 */
	private byte[] dataBuff;
	private int messageLength;
	private String messageVersion;
	
	private int num;
	
	//Type of event
	private int assertionType;//0x00=Assertion event / otherwise De-assertion
	
	//Sensor specific offset
	private byte eventOffset;
	
	//Event Sensor Type
	private byte eventSensorType;
	
	//Event Type Code
	private byte eventType;
	
	//Alert Acknowledgement
	private PETAcknowledge petAck;
	//Object Instance to retrieve data at UI
	Object uiObject1, uiObject2;
	/**
	 * Starts empty rather than null, unlike the other text fields, which print as "null" in
	 * toString when unset.
	 */
	private String sensor="";

	public byte[] getDataBuff() {
		return dataBuff;
	}
	
	/**
	 * Allocates an array of the source's length and copies every byte, so later changes to srcBuf
	 * do not show here; an empty source gives an empty copy, and a null one throws
	 * NullPointerException.
	 */
	public void copyDataBuff(byte[] srcBuf) {
		dataBuff = new byte[srcBuf.length];
		System.arraycopy(srcBuf, 0, dataBuff, 0, srcBuf.length);
	}

	public String getCommunity() {
		return community;
	}
	
	public void setCommunity(String community) {
		this.community = community;
	}
	
	public String getEnterprise() {
		return enterprise;
	}
	
	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}
	
	public String getIp() {
		return ip;
	}
	
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public String getDescription() {

		// Only 0 counts as assertion: assertionType 0 gives "Event Dir : Assertion" and 1 gives
		// "Event Dir : De-assertion", each followed by a newline; a null description is appended
		// as "null".
		return ((assertionType == 0?"Event Dir : Assertion\n" : "Event Dir : De-assertion\n") + description);
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getOid() {
		return oid;
	}
	
	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public boolean isRead() {
		return read;
	}
	
	public void setRead(boolean read) {
		this.read = read;
	}
	
	public int getMessageLength() {
		return messageLength;
	}
	
	public void setMessageLength(int messageLength) {
		this.messageLength = messageLength;
	}
	
	public String getMessageVersion() {
		return messageVersion;
	}
	
	public void setMessageVersion(String messageVersion) {
		this.messageVersion = messageVersion;
	}
	
	public int getDataLength() {
		return dataLength;
	}
	
	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}
	
	/**
	 * Each entry starts with a newline, so the text begins with a blank line; the description
	 * comes last, including its direction header.
	 */
	public String toString() {
		StringBuffer result=new StringBuffer();
		result
		.append("\nSender      = "+getIp())
		.append("\nCommunity   = "+getCommunity())
		.append("\nSensor      = "+getSensor())
		.append("\nLocal Time Stamp = "+getTime())
		.append("\nDescription : \n"+getDescription());
		
		return result.toString();
	}
	
	public String getSensor() {
		return sensor;
	}

	public void setSensor(String sensor) {
		this.sensor = sensor;
	}

	public Object getUiObject1() {
		return uiObject1;
	}
	
	public Object getUiObject2() {
		return uiObject2;
	}
	
	public void setUiObject1(Object object) {
		uiObject1 = object;
	}
	
	public void setUiObject2(Object object) {
		uiObject2 = object;
	}

	public int getNum() {
		return num;
	}

	public int getAssertionType() {
		return assertionType;
	}

	public byte getEventSensorType() {
		return eventSensorType;
	}

	public byte getEventType() {
		return eventType;
	}

	public byte getEventOffset() {
		return eventOffset;
	}
	
	public PETAcknowledge getPETAck() {
		return petAck;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Only the value 0 makes getDescription report an assertion.
	 */
	public void setAssertionType(int assertionType) {
		this.assertionType = assertionType;
	}

	public void setEventSensorType(byte eventSensorType) {
		this.eventSensorType = eventSensorType;
	}

	public void setEventType(byte eventType) {
		this.eventType = eventType;
	}

	public void setEventOffset(byte eventOffset) {
		this.eventOffset = eventOffset;
	}
	
	public void setPETAck(PETAcknowledge ack) {
		petAck = ack;
	}

}
