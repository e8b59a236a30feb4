/*
 * Names the SMBPBI status byte values and maps each to a readable description, so a status byte
 * returned by a request can be turned into text with DESCRIPTIOPN.get.
 */
package com.velvera.ipmi.smbpbi;

import java.util.HashMap;
import java.util.Map;

public class StatusTable
{
	/**
	 * Codes run 0x00 to 0x0C, then jump to 0x1C to 0x1F. A byte between them, such as 0x10, has no
	 * constant, and DESCRIPTIOPN.get returns null for it.
	 */
	public static final Byte SMBPBI_NULL = 0x00;

	public static final Byte SMBPBI_ERR_REQUEST = 0x01;

	public static final Byte SMBPBI_ERR_OPCODE = 0x02;

	public static final Byte SMBPBI_ERR_ARG1 = 0x03;

	public static final Byte SMBPBI_ERR_ARG2 = 0x04;

	public static final Byte SMBPBI_DATA = 0x05;

	public static final Byte SMBPBI_MISC = 0x06;

	public static final Byte SMBPBI_I2C_ACCESS = 0x07;

	public static final Byte SMBPBI_NOT_SUPPORTED = 0x08;

	public static final Byte SMBPBI_NOT_AVAILABLE = 0x09;

	public static final Byte SMBPBI_BUSY = 0x0A;

	public static final Byte SMBPBI_AGAIN = 0x0B;

	public static final Byte SMBPBI_SESOR_DATA = 0x0C;

	public static final Byte SMBPBI_ACCEPTED = 0x1C;

	public static final Byte SMBPBI_INACTIVE = 0x1D;

	public static final Byte SMBPBI_READY = 0x1E;

	public static final Byte SMBPBI_SUCCESS = 0x1F;
  
	/**
	 * Keys are boxed Byte, so a lookup must pass a Byte or byte. get(0x1F) with an int literal
	 * boxes to Integer, which never equals a Byte, and returns null even though SMBPBI_SUCCESS is
	 * 0x1F.
	 */
	public static final Map<Byte, String> DESCRIPTIOPN = new HashMap<Byte, String>() 
    {
		// Needed because HashMap is Serializable and this anonymous subclass is a new serializable
		// class.
		private static final long serialVersionUID = 1L;

		{
            // The anonymous subclass's instance initializer fills the map once, when the class is
            // initialized; each of the 17 constants gets an entry.
            put(SMBPBI_NULL, "Invalid status. The SMBPBI Master should use this value when clearing the status prior to command-submission.");
            put(SMBPBI_ERR_REQUEST, "Indicates SMBUS error while receiving the request.");
            
            put(SMBPBI_ERR_OPCODE, "Request is using invalid opcode value.");
            
            put(SMBPBI_ERR_ARG1, "Request is using invalid arg1 value (for given opcode).");            
            put(SMBPBI_ERR_ARG2, "Request is using invalid arg2 value (for given opcode).");
            
            put(SMBPBI_DATA, "Invalid data are passed within current request (for given opcode).");
            put(SMBPBI_MISC, "Unknown/miscellaneous error has occurred. No further details are provided."); 
            
            put(SMBPBI_I2C_ACCESS, "Internal I2C error.");
            put(SMBPBI_NOT_SUPPORTED, "Requested parameter is not supported on given configuration.");
            put(SMBPBI_NOT_AVAILABLE, "The system is unable to handle the request at this time, but will be able to handle it later.");
            put(SMBPBI_BUSY, "A request is already in process.");
            put(SMBPBI_AGAIN, "Insufficient resources to process the request. Try again.");
            put(SMBPBI_SESOR_DATA, "The sensor was unable to complete the data transaction.");
            // This text holds a CR LF, so printing it gives two lines.
            put(SMBPBI_ACCEPTED, "Asynchronous request is accepted.\r\n" +
                                 "Poll request is still being processed.");
            put(SMBPBI_INACTIVE, "The GPU slave is inactive and client should not submit requests.");
            put(SMBPBI_READY, "The request has not been executed and needs to be resubmitted. " +
            		          "The GPU slave is active and ready to accept requests from the SMBPBI Master. " +
            		          "This status code is also indicating that there was a change in the Implementation Phase.");
            put(SMBPBI_SUCCESS, "Request was successfully processed and data register holds output value/result (if defined for given opcode).");
            
        }
    };    
}
