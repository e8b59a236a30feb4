/*
 * Packs and unpacks a four-byte alert policy entry in which byte 1 holds policy number, enable
 * flag and policy, and byte 2 holds channel and destination, each as bit fields. toRaw and fromRaw
 * undo each other as long as each field fits its bits.
 */
package com.velvera.ipmi;

/*
 *  Alert Policy table
 */

public class AlertPolicyTable {
	private byte policyNumber;
	private byte entryNumber;
	private byte policy;
	private boolean isEnable;
	private byte channel;
	private byte destination;
	private byte alertStringKey;
	
	/**
	 * Byte 1 is policyNumber in bits 4-7, enable in bit 3 and policy in bits 0-2; byte 2 is
	 * channel in bits 4-7 and destination in bits 0-3. Nothing is masked here, so a policy above 7
	 * sets the enable bit and a destination above 15 sets channel bits. For example policyNumber
	 * 2, enabled, policy 3 gives 0x20 | 0x08 | 0x03 = 0x2B.
	 */
	public byte[] toRaw(){		//Get data
		byte[] raw=new byte[4];
		
		raw[0]=entryNumber;
		
		byte temp=(byte)(policyNumber<<4);
		if(isEnable)
			temp=(byte)(temp|(byte)0x08);
		
		temp=(byte)(temp|policy);      
		raw[1]=temp;
		
		temp=(byte)(channel<<4);
		temp=(byte)(temp|destination);
		raw[2]=temp;
		
		raw[3]=alertStringKey;
		
		return raw;
	}
	
	/**
	 * The & 0xff before shifting stops the sign bit from filling the high nibble, so 0xA3 gives
	 * policyNumber 10, not -6; 07 is an octal mask for the low three bits. Any length other than
	 * four returns false with the fields unchanged.
	 */
	public boolean fromRaw(byte[] raw){		//Set data
		if(raw.length!=4)
			return false;
		
		entryNumber=raw[0];
		policyNumber=(byte)((raw[1]&0xff)>>4);
		policy=(byte)(raw[1]&07);
		isEnable=((raw[1]&0x08)>0?true:false);
		channel=(byte)((raw[2]&0xff)>>4);
		destination=(byte)(raw[2]&0x0f);
		alertStringKey=raw[3];
		
		// Each successful parse also prints the raw bytes to standard output.
		System.out.println("Araw = "+ByteUtility.bytesToHex(raw));
		
		return true;
	}
	
	@Override
	public String toString(){
		return new StringBuffer("Alert Policy table")
		.append("\nentryNumber ="+entryNumber)
		.append("\npolicyNumber ="+policyNumber)
		.append("\npolicy ="+policy)
		.append("\nisEnable ="+isEnable)
		.append("\nchannel ="+channel)
		.append("\ndestination ="+destination)
		.append("\nalertStringKey ="+alertStringKey)		
		.append("\n")
		.toString();
	}

	public void setPolicyNumber(byte policyNumber) {
		this.policyNumber = policyNumber;
	}

	public void setPolicy(byte policy) {
		this.policy = policy;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public void setDestination(byte destination) {
		this.destination = destination;
	}

	public void setAlertStringKey(byte alertStringKey) {
		this.alertStringKey = alertStringKey;
	}

	public void setEntryNumber(byte entryNumber) {
		this.entryNumber = entryNumber;
	}

	public void setIsEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public byte getPolicy() {
		return policy;
	}

	public byte getDestination() {
		return destination;
	}

	public byte getAlertStringKey() {
		return alertStringKey;
	}

	public byte getEntryNumber() {
		return entryNumber;
	}

	public byte getChannel() {
		return channel;
	}

	public byte getPolicyNumber() {
		return policyNumber;
	}

	public boolean isIsEnable() {
		return isEnable;
	}
	
	
}
