package com.velvera.ipmi.trap;

/**
 * The fields of a PET that the PET Acknowledge command sends back to the BMC.
 */
public class PETAcknowledge {
	public byte[] sequenceNumber = new byte[2];
	public byte[] timestamp = new byte[4];
	public byte eventSourceType;
	public byte sensorDevice;
	public byte sensorNumber;
	public byte[] eventData = new byte[3];
}
