package com.velvera.ipmi.trap.traps;

import com.velvera.ipmi.trap.PETAcknowledge;

/**
 * The format of SNMPv1 TRAP PDU is defined as:
 *	Trap-PDU ::=
 *    [4]
 *     IMPLICIT SEQUENCE {
 *          enterprise                (1)
 *          		OBJECT IDENTIFIER,
 *          agent-addr                (2)
 *          		NetworkAddress,
 *          generic-trap              (3)
 *          		INTEGER,
 *			specific-trap             (4)
 *			        INTEGER,
 *          time-stamp                (5)
 *          		TimeTicks,
 *			variable-bindings         (6)
 *			        VarBindList
 *		}
 * 
 * VarBindList ::=
 *    SEQUENCE OF
 *         VarBind
 *
 * VarBind ::=
 *    SEQUENCE {
 *        name
 *            ObjectName,
 *        value
 *            ANY DEFINED BY name  -- in fact the ASN.1 type corresponding
 *                                 -- to the object type identified by
 *                                 -- name.
 *    }
 * 
 */
public class SNMPv1Trap extends BaseTrap {
	private String community;
	private String enterprise;
	private String ip;
	private String description;
	private String oid;
	private String time;
	private boolean read;
	private int messageLength;
	private int dataLength;
	private String messageVersion;
	/**
	 * The empty default makes dumpFormatTrap print a blank sensor instead of "null".
	 */
	private String sensor = "";
	/**
	 * This field hides BaseTrap.num. getNum and setNum are overridden to use this copy, so the
	 * inherited field is left at its default.
	 */
	private int num;
	private byte[] dataBuff;
	private int assertionType;
	private byte eventSensorType;
	private byte eventType;
	private byte eventOffset;
	Object uiObject1;
	Object uiObject2;
	private PETAcknowledge petAck;

	/**
	 * Setting the type here is what lets TrapFactory.getSNMPv1Trap accept this object.
	 */
	public SNMPv1Trap() {
		this.trapType = TRAP_SNMP_V1;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public byte[] getDataBuff() {
		return dataBuff;
	}

	/**
	 * Keeps a private copy, so later changes to the caller's buffer do not reach this trap. A null
	 * buffer throws NullPointerException.
	 */
	public void copyDataBuff(byte[] bufferFrom) {
		this.dataBuff = new byte[bufferFrom.length];
		System.arraycopy(bufferFrom, 0, dataBuff, 0, bufferFrom.length);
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
		String direction;
		// An assertionType of 0 means Assertion and any other value means Deassertion. For
		// example, 1 puts "Event Dir : Deassertion \n" before the description.
		direction = "Event Dir : " + ((assertionType == 0) ? "Assertion" : "Deassertion") + " \n";
		return direction + description;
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
		return this.dataLength;
	}

	public void setDataLength(int data) {
		this.dataLength = data;
	}

	public String getSensor() {
		return sensor;
	}

	public void setSensor(String sensor) {
		this.sensor = sensor;
	}

	/**
	 * @return Returns the uiObject1.
	 */
	public Object getUiObject1() {
		return uiObject1;
	}

	/**
	 * @return Returns the uiObject2.
	 */
	public Object getUiObject2() {
		return uiObject2;
	}

	/**
	 * @param uiObject1
	 *            The uiObject1 to set.
	 */
	public void setUiObject1(Object uiObject1) {
		this.uiObject1 = uiObject1;
	}

	/**
	 * @param uiObject2
	 *            The uiObject2 to set.
	 */
	public void setUiObject2(Object uiObject2) {
		this.uiObject2 = uiObject2;
	}

	@Override
	public int getNum() {
		return num;
	}

	/**
	 * @return Returns the assertionType.
	 */
	public int getAssertionType() {
		return assertionType;
	}

	/**
	 * @return Returns the eventSensorType.
	 */
	public byte getEventSensorType() {
		return eventSensorType;
	}

	/**
	 * @return Returns the eventType.
	 */
	public byte getEventType() {
		return eventType;
	}

	public byte getEventOffset() {
		return eventOffset;
	}

	public PETAcknowledge getPETAck() {
		return this.petAck;
	}

	@Override
	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * @param assertionType
	 *            The assertionType to set.
	 */
	public void setAssertionType(int assertionType) {
		this.assertionType = assertionType;
	}

	/**
	 * @param eventSensorType
	 *            The eventSensorType to set.
	 */
	public void setEventSensorType(byte eventSensorType) {
		this.eventSensorType = eventSensorType;
	}

	/**
	 * @param eventType
	 *            The eventType to set.
	 */
	public void setEventType(byte eventType) {
		this.eventType = eventType;
	}

	public void setEventOffset(byte eventOffset) {
		this.eventOffset = eventOffset;
	}

	public void setPETAck(PETAcknowledge petAck) {
		this.petAck = petAck;
	}

	@Override
	public String dumpFormatTrap() {
		// Each field goes on its own line. The description part also carries the event-direction
		// line from getDescription.
		StringBuffer alertText = new StringBuffer();
		alertText.append("\nSender      = " + getIp());
		alertText.append("\nCommunity   = " + getCommunity());
		alertText.append("\nSensor      = " + getSensor());
		alertText.append("\nLocal Time Stamp = " + getTime());
		alertText.append("\nDescription : \n" + getDescription());

		return alertText.toString();
	}
}
