/*
 * Runs a BIOS firmware update on a server through its management controller over IPMI. Thin
 * builders pack raw payloads for a family of commands: prepare, info, start, chunk upload, flash,
 * progress, finalize and cancel. Checked wrappers turn a missing reply or a non-zero completion
 * code into exceptions, and flashBIOS and flashBIOSNew chain those wrappers. Both workflows read
 * the board ID, date, version and ME version from the local image and compare them with the
 * controller, reserve an upload, send the file by byte offset, start flashing, poll progress up to
 * 100 and finalize, cancelling the reservation on most errors. flashBIOSNew can split the upload
 * across parallel sessions through MultiSessionTaskManager and UploadingTask, and can power-cycle
 * the host afterwards.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPMIX9BIOSOEMCommand extends IPMICommand { 
	/**
	 * Default scan window size, in bytes, that the one- and two-argument checkBIOSImage overloads
	 * pass on; the workflows' own chunkSize parameters shadow it.
	 */
	int chunkSize = 8192;
	/**
	 * Receives all progress and status text; setMOut replaces it.
	 */
	MOut mout = MOut.G(); 
	/**
	 * When set and flashBIOSNew runs with checkBoardID false, this text is printed as the MB Type
	 * in place of the model decoded from the image.
	 */
	public String replacedModelName = null;
	
	public IPMIX9BIOSOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/*
	 * MOut 
	 */
	public void setMOut(MOut mout) {
		this.mout = mout;
	}
	
	/*
	 * 
	 *  X9 BIOS Update 	IPMI CMD 	
	 *
	 */	
	private void X9_BIOS_UPDATE_CMD____________() {}

	/**
	 * Sends command 0x60 carrying a copy of the given bytes; getBIOSInfo passes the image size as
	 * four bytes. The socket timeout is raised to 30 s for this one exchange and then restored,
	 * and the static retryTempFlag is true only while the send runs.
	 */
	public IPMIMessage getBIOSInfoCommand(byte[] chunkSize) {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunkSize = new byte[chunkSize.length];
		System.arraycopy(chunkSize, 0, realChunkSize, 0, chunkSize.length);
		msg.setCommandAndData((byte) 0xC0, (byte) 0x60, realChunkSize);
		
		double timeout = ((RMCPPlus) ipmiInterface).getUDPSocketTimeout();
		((RMCPPlus) ipmiInterface).setUDPSocketTimeout(30.0);
		retryTempFlag = true; 
		IPMIMessage rmsg = ipmiInterface.send(msg);
		retryTempFlag = false;
		((RMCPPlus) ipmiInterface).setUDPSocketTimeout(timeout);
		return rmsg;
	}

	/**
	 * Command 0x61 carrying the four-byte image size built by startBIOSUpgrade; the reply holds
	 * the reservation used by every later step.
	 */
	public IPMIMessage startBIOSUpgradeCommand(byte[] imageSize) {
		IPMIMessage msg = new IPMIMessage();
		byte[] realImageSize = new byte[imageSize.length];
		System.arraycopy(imageSize, 0, realImageSize, 0, imageSize.length);
		msg.setCommandAndData((byte) 0xC0, (byte) 0x61, realImageSize);
		return ipmiInterface.send(msg);
	}
	
	/**
	 * The payload is the reservation ID, then the location, then the chunk, with no padding. With
	 * a 2-byte ID and a 4-byte location, an 8192-byte chunk gives 8198 data bytes. sendNoSync is
	 * used here, and uploadBIOS retries when it returns null.
	 */
	public IPMIMessage uploadBIOSCommand(byte[] reservationID, byte[] location, byte[] chunk) {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[reservationID.length + location.length + chunk.length];
		System.arraycopy(reservationID, 0, realChunk, 0, reservationID.length);
		System.arraycopy(location, 0, realChunk, reservationID.length, location.length);
		System.arraycopy(chunk, 0, realChunk, reservationID.length + location.length, chunk.length);
		msg.setCommandAndData((byte) 0xC0, (byte) 0x62, realChunk);
		return ((RMCPPlus) ipmiInterface).sendNoSync(msg);
	}
	
	/**
	 * Copies only the first two ID bytes and the first four option bytes into a buffer sized to
	 * both arrays together. The callers pass exactly 2 and 4 bytes, which gives a six-byte
	 * payload; shorter arrays throw ArrayIndexOutOfBoundsException.
	 */
	public IPMIMessage flashBIOSCommand(byte[] reservationID, byte[] options) {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[reservationID.length + options.length];
		realChunk[0] = reservationID[0];
		realChunk[1] = reservationID[1];
		realChunk[2] = options[0];
		realChunk[3] = options[1];
		realChunk[4] = options[2];
		realChunk[5] = options[3];
		msg.setCommandAndData((byte) 0xC0, (byte) 0x63, realChunk);
		return ipmiInterface.send(msg);
	}
	
	/**
	 * Only the first two bytes of the ID are sent. checkIfSupportBIOSUpdate also calls this as a
	 * probe with an all-zero ID.
	 */
	public IPMIMessage cancelBIOSUpgradeCommand(byte[] reservationID) {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[] {reservationID[0], reservationID[1]};
		msg.setCommandAndData((byte) 0xC0, (byte) 0x64, realChunk);
		return ipmiInterface.send(msg);
	}	
	
	public IPMIMessage finalizeBIOSUpgradeCommand(byte[] reservationID) {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[] {reservationID[0], reservationID[1]};
		msg.setCommandAndData((byte) 0xC0, (byte) 0x65, realChunk);
		return ipmiInterface.send(msg);
	}
	
	/**
	 * The socket timeout is cut to 7 s for this exchange and then restored, because the workflows
	 * call this once a second while polling.
	 */
	public IPMIMessage getBIOSUpdateProgressCommand(byte[] reservationID) {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[] {reservationID[0], reservationID[1]};
		msg.setCommandAndData((byte) 0xC0, (byte) 0x66, realChunk);
		double timeout = ((RMCPPlus) ipmiInterface).getUDPSocketTimeout();
		((RMCPPlus) ipmiInterface).setUDPSocketTimeout(7);
		IPMIMessage rmsg = ipmiInterface.send(msg);
		((RMCPPlus) ipmiInterface).setUDPSocketTimeout(timeout);
		return rmsg;
	}
	
	/**
	 * Starts the prepare step that flashBIOS and flashBIOSNew run when the host is powered on;
	 * biosUpdatePrepareDoneCommand then reports when it is finished.
	 */
	public IPMIMessage biosUpdatePrepareCommand() {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[] {};
		msg.setCommandAndData((byte) 0xC0, (byte) 0x67, realChunk);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage biosUpdatePrepareDoneCommand() {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[] {};
		msg.setCommandAndData((byte) 0xC0, (byte) 0x68, realChunk);
		return ipmiInterface.send(msg);
	}	

	/**
	 * Exactly 12 key bytes are copied. A longer key is cut to its first 12 bytes, and a shorter
	 * one makes System.arraycopy throw before anything is sent.
	 */
	public IPMIMessage biosSetProductKeyCommand(byte[] key) {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[12];
		System.arraycopy(key, 0, realChunk, 0, 12);		
		msg.setCommandAndData((byte) 0xC0, (byte) 0x69, realChunk);
		return ipmiInterface.send(msg);
	}	
	
	/**
	 * Sends the same command byte, 0xA0, with no data as
	 * getBIOSVersionForAMIX9AndSystemIsOnCommand. ifMultiSessionUploadSupported reads one bit of
	 * the reply, while the other wrapper decodes a 10-byte version and date.
	 */
	public IPMIMessage getBIOSOOBCapabilityCommand() {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[] {};
		msg.setCommandAndData((byte) 0xC0, (byte) 0xA0, realChunk);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage checkProductKey() {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[] {};
		msg.setCommandAndData((byte) 0xC0, (byte) 0x6a, realChunk);
		return ipmiInterface.send(msg);
	}

	/**
	 * Uses the same command byte as cancelBIOSUpgradeCommand but with an empty payload;
	 * checkIfOOBProductActivated judges only the completion code.
	 */
	public IPMIMessage checkOOBProductKey() {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[] {};
		msg.setCommandAndData((byte) 0xC0, (byte) 0x64, realChunk);
		return ipmiInterface.send(msg);
	}
	public IPMIMessage getBIOSVersionForAMIX9AndSystemIsOnCommand() {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[] {};
		msg.setCommandAndData((byte) 0xC0, (byte) 0xA0, realChunk);
		return ipmiInterface.send(msg);
	}

	/**
	 * Command 0x70 with no data; flashBIOSNew sends it after finalizing when checkMEReset is set
	 * and option bit 0x2 is on.
	 */
	public IPMIMessage pchResetCommand() {
		IPMIMessage msg = new IPMIMessage();
		byte[] realChunk = new byte[] {};
		msg.setCommandAndData((byte) 0xC0, (byte) 0x70, realChunk);
		return ipmiInterface.send(msg);
	}

	/*
	 * 
	 *  X9 BIOS Update  API
	 * 
	 */	
	private void X9_BIOS_UPDATE_API____________() {}

	/**
	 * The size is turned into four bytes by ByteUtility.intTo4Bytes. A null reply becomes an
	 * IPMITimeoutException naming the controller IP, and a non-zero completion code goes through
	 * ccode2Exception. On success the reply data is kept as raw text in a new BIOSInfo for
	 * toStringFromBMC.
	 */
	public BIOSInfo getBIOSInfo(int imageSize) throws Exception {
		byte[] intTo4Bytes = new byte[4];
		ByteUtility.intTo4Bytes(intTo4Bytes, 0, imageSize);
		IPMIMessage rmsg = getBIOSInfoCommand(intTo4Bytes);
		if(rmsg == null) {
			StringBuffer errorStr = new StringBuffer();
			errorStr.append("\nNetwork connect failed after retry connect");
			errorStr.append("\nCan't connect to " + ((RMCPPlus) ipmiInterface).config.getIp());
			throw new IPMITimeoutException(errorStr.toString());
		} else if (rmsg.completionCode != 0) {
			throw ccode2Exception(rmsg);
		}
		BIOSInfo biosInfo = new BIOSInfo();
		try {
			biosInfo.fromRawToGetBIOSInfo(rmsg.data);
		} catch (Exception e) {
			mout.println("Value =" + new String(rmsg.data));
			throw new IPMIException(rmsg, "BIOS info parsing error");			
		}
		return biosInfo;
	}
	
	/**
	 * Reply bytes 0-1 become the reservation ID and bytes 2-5 the maximum chunk size, so a
	 * successful reply needs at least six data bytes. Completion code 0xC1 gets its own message;
	 * other non-zero codes go through ccode2Exception.
	 */
	public Reservation startBIOSUpgrade(int imageSize) throws IPMIException {
		byte[] intTo4Bytes = new byte[4];
		ByteUtility.intTo4Bytes(intTo4Bytes, 0, imageSize);
		IPMIMessage rmsg = startBIOSUpgradeCommand(intTo4Bytes);
		if(rmsg == null) {
			// The exception carries a null message object. The workflows test getIPMIMessage() for
			// null so that they print the text instead of a completion code.
			throw new IPMIException(rmsg, "Call startBIOSUpgradeCommand failed");			
		} else if(rmsg.completionCode == 0) {
			Reservation reservation = new Reservation();
			System.arraycopy(rmsg.data, 0, reservation.id, 0, 2);
			System.arraycopy(rmsg.data, 2, reservation.maxChunkSize, 0, 4);
			return reservation;
		} else if(rmsg.completionCode == (byte)0xC1) {
			throw new IPMIException("This system require power down before updating BIOS");
		} else {
			throw ccode2Exception(rmsg);
		}
	}
		
	/**
	 * Resends the same chunk after each null reply with a one-second pause. Because retryCnt is
	 * post-incremented, the throw happens on the 11th null reply, after 11 sends and about 11 s of
	 * waiting. A reply with a non-zero code throws at once, with no retry.
	 */
	public void uploadBIOS(byte[] reservationID, byte[] location, byte[] chunk) throws Exception {
		int retryCnt = 0;
		while(true) {
			IPMIMessage rmsg = uploadBIOSCommand(reservationID, location, chunk);
			if (rmsg != null) {
				if (rmsg.completionCode != 0) {
					mout.println("completion code = " + ByteUtility.byteToHex(rmsg.completionCode));
					throw ccode2Exception(rmsg);
				}
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			if (retryCnt++ >= 10) {
				StringBuffer errorStr = new StringBuffer();
				errorStr.append("\nNetwork connect failed after retry connect");
				errorStr.append("\nCan't connect to " + ((RMCPPlus) ipmiInterface).config.getIp());
				throw new IPMITimeoutException(errorStr.toString());
			}
		}
	}
	
	/**
	 * The int options are packed into four bytes. Success returns normally; codes 0x80, 0x82 and
	 * 0x84 get fixed messages, 0x81 yields an IPMIException with an empty message, and other codes
	 * go through ccode2Exception.
	 */
	public void flashBIOS(byte[] reservationID, int options) throws Exception {
		byte[] intTo4Bytes = new byte[4];
		ByteUtility.intTo4Bytes(intTo4Bytes, 0, options);
		IPMIMessage rmsg = flashBIOSCommand(reservationID, intTo4Bytes);
		if(rmsg == null) {
			throw new IPMIException(rmsg, "Call flashBIOSCommand failed");						
		} else if(rmsg.completionCode == 0x00) {
			
		} else {
			String errorStr = "";
			switch (rmsg.completionCode) {
			case (byte)0x80: errorStr = "upload incomplete"; break;
			case (byte)0x81: errorStr = ""; break;
			case (byte)0x82: errorStr = "firmware invalid"; break;
			case (byte)0x84: errorStr = "upgrade failed"; break;
			default: throw ccode2Exception(rmsg);
			}
			throw new IPMIException(errorStr);
		}
	}	
	
	/**
	 * Exceptions propagate from here. A caller that cancels inside a catch block therefore raises
	 * this exception in place of its own unless it guards the call, as the progress loop in
	 * flashBIOSNew does.
	 */
	public void cancelBIOSUpgrade(byte[] reservationID) throws Exception {
		IPMIMessage rmsg = cancelBIOSUpgradeCommand(reservationID);
		if(rmsg == null) {
			StringBuffer errorStr = new StringBuffer();
			errorStr.append("\nNetwork connect failed after retry connect");
			errorStr.append("\nCan't connect to " + ((RMCPPlus) ipmiInterface).config.getIp());
			throw new IPMITimeoutException(errorStr.toString());
		} else if (rmsg.completionCode != 0) {
			mout.println(ByteUtility.byteToHex(rmsg.completionCode));
			throw ccode2Exception(rmsg);
		}
	}
	
	/**
	 * Probes with an all-zero reservation ID. Completion codes 0x00, 0xC5 and 0xD5 count as
	 * support; any other code, or no reply, counts as no support.
	 */
	public boolean checkIfSupportBIOSUpdate() throws IPMIException {
		byte[] reservationID = new byte[] {0,0};
		IPMIMessage rmsg = cancelBIOSUpgradeCommand(reservationID);
		if(rmsg == null) {
			return false;			
		} else if((rmsg.completionCode == 0x00) || (rmsg.completionCode == (byte)0xC5) || (rmsg.completionCode == (byte)0xD5)) {
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * The loop ends on the first non-null reply or once retryCnt reaches 5, so at most six
	 * requests go out. It returns false only when the reply succeeds and its first data byte is 1
	 * or 4; no reply and error codes both count as not activated.
	 */
	public boolean checkIfProductNotActivated() throws IPMIException {
		int retryCnt = 0;
		IPMIMessage rmsg; 
		while(true) {
			rmsg = checkProductKey();
			if(retryCnt == 5 ) {
				break;
			}
			if(rmsg == null ) {
				retryCnt ++;
			} else {
				break;
			}
		}
		if(rmsg == null) {
			return true;			
		} else if(rmsg.completionCode == 0x00) {
			return rmsg.data[0] != 1 && rmsg.data[0] != 4;
		} else {
			return true;
		}
	}
	
	/**
	 * Uses the same six-attempt loop as checkIfProductNotActivated. No reply, or completion code
	 * 0xC1 or 0xD5, gives false; every other code, including other errors, gives true.
	 */
	public boolean checkIfOOBProductActivated() throws IPMIException {
		int retryCnt = 0;
		IPMIMessage rmsg;
		while(true) {
			rmsg = checkOOBProductKey();
			if(retryCnt == 5 ) {
				break;
			}
			if(rmsg == null ) {
				retryCnt ++;
			} else {
				break;
			}
		}
		if(rmsg == null) {
			return false;
		} else if (rmsg.completionCode == (byte) 0xC1 || rmsg.completionCode == (byte) 0xD5) {
			return false;
		} else {
			return true;
		}
	}

	public void finalizeBIOSUpgrade(byte[] reservationID) throws Exception {
		IPMIMessage rmsg = finalizeBIOSUpgradeCommand(reservationID);
		if(rmsg == null) {
			throw new IPMIException(rmsg, "Call finalizeBIOSUpgradeCommand failed");									
		} else if(rmsg.completionCode == 0x00) {
		} else {
			throw ccode2Exception(rmsg);
		}
	}	
	
	/**
	 * On success, the first data byte is the progress value that the workflows poll until it reads
	 * 100. Completion code 0x80 carries a detail code in data[0], which is mapped to a message;
	 * detail codes without a case, and all other completion codes, go through ccode2Exception.
	 */
	public byte getBIOSUpdateProgress(byte[] reservationID) throws Exception {
		IPMIMessage rmsg = getBIOSUpdateProgressCommand(reservationID);		
		if(rmsg == null) {
			StringBuffer errorStr = new StringBuffer();
			errorStr.append("\nNetwork connect failed after retry connect");
			errorStr.append("\nCan't connect to " + ((RMCPPlus) ipmiInterface).config.getIp());
			throw new IPMITimeoutException(rmsg, errorStr.toString());
		} else if(rmsg.completionCode == 0x00) {
			return rmsg.data[0];
		} else if (rmsg.completionCode == (byte)0x80) {
			switch (rmsg.data[0]) {
			case 1: throw new IPMIException("BIOS upload failed"); 
			case 2: throw new IPMIException("BIOS FV header not found"); 
			case 3: throw new IPMIException("BIOS FIS not found");
			case 4: throw new IPMIException("This update package is not compatible with your system configuration");
			case 5: throw new IPMIException("This update package is not compatible with your system configuration");
			case 6: throw new IPMIException("BIOS size is abnormal");
			case 7: throw new IPMIException("BIOS update failed");
			case 11: throw new IPMIException("Update BIOS timeout");
			case 12: throw new IPMIException("BIOS length mismatch");
			case 13: throw new IPMIException("BIOS boundary not found");
			case 14: throw new IPMIException("Failed to enter ME recovery mode");
			case 15: throw new IPMIException("Failed to enter ME operational mode");
			case 16: throw new IPMIException("Update package verification failed");
			case 17: throw new IPMIException("The BIOS image cannot support the currently installed CPU");
			case 18: throw new IPMIException("OFID comparsion failed");
			case 19: throw new IPMIException("Failed to parse BIOS layout");
			default: throw ccode2Exception(rmsg);
			}
		} else {
			throw ccode2Exception(rmsg);
		}
	}
	
	/**
	 * Only completion code 0 returns normally. Code 0xFF prints the busy notice and then falls
	 * through to the final throw, and other codes go through ccode2Exception. flashBIOSNew catches
	 * the IPMIException and returns false.
	 */
	public void biosUpdatePrepare() throws Exception {
		IPMIMessage rmsg = biosUpdatePrepareCommand();		
		if(rmsg == null) {
			throw new IPMIException(rmsg, "Call BIOSUpdatePrepare failed");									
		} else {
			// completionCode is a signed byte, so 0xFF arrives as -1; masking with 0xff gives 255,
			// which can be compared with 0xFF.
			int cc = rmsg.completionCode & 0xff;
			if (rmsg.completionCode == 0x00) {
				return;
			} else if (cc == 0xFF) {
				mout.println("\nPlease wait a few minutes, other user is updating.");
			} else {
				throw ccode2Exception(rmsg);
			}
		}
		throw new IPMIException(rmsg, "Call BIOSUpdatePrepare failed");
	}	
	
	/**
	 * Returns true only when the first reply byte is 1; the workflows call this once a second
	 * until it does.
	 */
	public boolean biosUpdatePrepareDone() throws Exception {
		IPMIMessage rmsg = biosUpdatePrepareDoneCommand();
		if(rmsg == null) {
			throw new IPMIException(rmsg, "Call BIOSUpdatePrepare failed");									
		} else {
			if (rmsg.completionCode == 0x00) {
				return (rmsg.data[0] == 1);
			} else {
				throw ccode2Exception(rmsg);
			}
		}
	}	

	/**
	 * Data byte 0 maps to true and 1 to false. Any other value falls through to the final
	 * IPMIException.
	 */
	public boolean biosSetProductKey(byte[] key) throws Exception {
		IPMIMessage rmsg = biosSetProductKeyCommand(key);		
		if(rmsg == null) {
			throw new IPMIException(rmsg, "Call BIOSUpdatePrepare failed");									
		} else {
			if (rmsg.completionCode == 0x00) {
				if(rmsg.data[0] == 0)
					return true;
				else if(rmsg.data[0] == 1)
					return false;
			} else {
				throw ccode2Exception(rmsg);
			}
		}
		throw new IPMIException(rmsg, "Call BIOSUpdatePrepare failed");									
	}	

	/**
	 * Tests bit 0x04 of the first capability byte: 0x05 gives true and 0x03 gives false.
	 */
	public boolean ifMultiSessionUploadSupported() throws Exception {
		IPMIMessage rmsg = getBIOSOOBCapabilityCommand();
		if(rmsg == null) {
			throw new IPMIException(rmsg, "Call getBIOSOOBCapabilityCommand failed");									
		} else if(rmsg.completionCode == 0x00) {
			if((rmsg.data[0] & 0x04) == 0x04)
				return true;
			else
				return false;		
		} else {
			throw ccode2Exception(rmsg);
		}
	}	

	/**
	 * Only a 10-byte reply is decoded: the hex text of data[3] then data[2], then month data[5]
	 * and day data[4] zero-padded below 10, then year (data[7]<<8)+data[6]. For example, 2, 12,
	 * 0xDE, 0x07 gives "02/12/2014", a form that compareDateForBIOSImageAndBIOSRom can match.
	 * Other lengths reach the final throw.
	 */
	public String getBIOSVersionForAMIX9AndSystemIsOn() throws Exception {
		IPMIMessage rmsg = getBIOSVersionForAMIX9AndSystemIsOnCommand();
		if (rmsg == null) {
			throw new IPMIException(rmsg, "Call getBIOSOOBCapabilityCommand failed");
		} else
			if (rmsg.completionCode == 0x00) {
				if (rmsg.data.length == 10) {
					StringBuilder sb = new StringBuilder();
					sb.append(ByteUtility.byteToHex(rmsg.data[3]));
					sb.append(ByteUtility.byteToHex(rmsg.data[2]));
					sb.append(" BIOS Date: ");
					sb.append(rmsg.data[5] >= 10 ? rmsg.data[5] : "0" + rmsg.data[5]);
					sb.append("/");
					sb.append(rmsg.data[4] >= 10 ? rmsg.data[4] : "0" + rmsg.data[4]);
					sb.append("/");
					sb.append((rmsg.data[7] << 8) + (rmsg.data[6] & 0xff));
					return sb.toString();
				}
			} else {
				throw ccode2Exception(rmsg);
			}
		throw new IPMIException(rmsg, "Call getBIOSOOBCapabilityCommand failed");
	}

	/**
	 * A null reply raises an IPMITimeoutException with no message, unlike the other wrappers.
	 */
	public void pchReset() throws Exception {
		IPMIMessage rmsg = pchResetCommand();
		if(rmsg == null) {
			throw new IPMITimeoutException();
		} else if (rmsg.completionCode == 0x00) {
		} else {
			throw ccode2Exception(rmsg);
		}	
	}	

	/**
	 * Single-session update that throws on any failure rather than returning false. If the host is
	 * on and the GUID test passes, it runs the prepare step first. It then checks the image
	 * against the board ID, shows the controller's ROM info, uploads in chunkSize pieces, flashes
	 * with options, polls progress and finalizes, returning true only after finalize succeeds.
	 */
	public boolean flashBIOS(int chunkSize, int options, String filename) throws Exception {
		File file = new File(filename);
		long time = System.currentTimeMillis();
		long totalTime = time;
		IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(getIPMIInterface());
		IPMIOEMCommand ipmiOemCommand = new IPMIOEMCommand(getIPMIInterface());
		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(getIPMIInterface());
		IPMIBMCFileCommand ipmiBMCFileCommand = new IPMIBMCFileCommand(getIPMIInterface());

		byte[] guid = ipmiMessagingCommand.getSystemGUID();
		// biosUpdatePrepareDone is polled once a second; the throw comes when retryCnt reaches 30,
		// so there are up to 31 polls and about 30 s of waiting.
		if (ipmiBMCFileCommand.getPowerStatus() == 1 && IPMIMessagingCommand.isAMIX9GUID(guid)) {
			mout.print("System is On. Preparing BIOS update procedure ...");
			biosUpdatePrepare();
			int retryCnt = 0;
			while(true) {
				if (biosUpdatePrepareDone()) {
					break;
				}	
				if (retryCnt == 30) {
					throw new Exception("BIOS prepare timeout ");
				}					
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {}
				
				mout.print(".");
				retryCnt++;
			}
			mout.println("Done");
		} 

		//File check
		mout.println("===============");
		mout.println("BIOS Image info");
		mout.println("===============");
		//Check BIOS File Info
		BIOSInfo biosInfoFromBIOSImage = checkBIOSImage(filename);
		if(biosInfoFromBIOSImage == null) {
			throw new Exception("BIOS File invalid");
		} else {
			mout.println(biosInfoFromBIOSImage.toStringFromBIOSImage());
		}	
		// The first two product ID bytes must match the board ID decoded from the image, so a
		// mismatch aborts before any reservation is made.
		byte[] idFromBoard = ipmiOemCommand.getProductID();
		if(idFromBoard[0] != biosInfoFromBIOSImage.boardID[0] || idFromBoard[1] != biosInfoFromBIOSImage.boardID[1]) {
			throw new Exception("BIOS File invalid (Board ID mismatch. (" + ByteUtility.bytesToHex(biosInfoFromBIOSImage.boardID) + ")(" + ByteUtility.bytesToHex(idFromBoard) + "))");
		}
		
		
		//Check BIOS InFO form BMC
		mout.println("");
		mout.println("=============");
		mout.println("BIOS ROM info");
		mout.println("=============");
		long time2 = System.currentTimeMillis();
		// An IPMIException is reported with its completion code. Any other exception is dropped,
		// and the update goes on without ROM info.
		try {
			BIOSInfo biosInfoFromBMC = getBIOSInfo((int) biosInfoFromBIOSImage.fileSize);
			mout.println(biosInfoFromBMC.toStringFromBMC());
		} catch (IPMIException e) {
			throw new Exception("Get BIOS Info failed (" + ByteUtility.byteToHex(e.getIPMIMessage().completionCode) + ")");
		} catch (Exception e) {
		}

		long time3 = System.currentTimeMillis();	
		//Start Update
		Reservation reservation;
		int idx = 0;
		int totalRead = 0;
		byte[] buf;	
		try {
			reservation = startBIOSUpgrade((int) file.length());
			buf = new byte[chunkSize];
		} catch (IPMIException e) {
			throw new Exception("Start BIOS upgrade error(" + (e.getIPMIMessage() == null ? e.getMessage() : ByteUtility.byteToHex(e.getIPMIMessage().completionCode)) + ")");
		}
		
		mout.println("");
		mout.println("====================");
		mout.println("Uploading BIOS image");
		mout.println("====================");
		mout.print("Progress:|");
		long time4 = System.currentTimeMillis();
	
		RandomAccessFile  randomAccessFile = new RandomAccessFile(file, "r");
		
		int percentToPrint = 0;		
		// Each read fills up to buf.length bytes, and the location sent is the count of bytes
		// already uploaded: with an 8192-byte chunk the offsets are 0, 8192, 16384 and so on. A
		// short read shrinks buf to the bytes read, and later reads keep that smaller length.
		while((idx = randomAccessFile.read(buf, 0, buf.length)) != -1) {
			byte[] intTo4BytesLocation = new byte[4];
			ByteUtility.intTo4Bytes(intTo4BytesLocation, 0, totalRead);
			if(idx != chunkSize) {
				byte[] tempBuf = new byte[idx];
				System.arraycopy(buf, 0, tempBuf, 0, idx);
				buf = tempBuf;
			}			
			// Timeouts propagate without a cancel, while other IPMI errors cancel the reservation
			// first and report the failing location.
			try {
				uploadBIOS(reservation.id, intTo4BytesLocation, buf);
			} catch (IPMITimeoutException e) {
				throw e;
			} catch (IPMIException e) {
				cancelBIOSUpgrade(reservation.id);
				throw new Exception("Upload firmware error. location = " + totalRead + "(" + ByteUtility.byteToHex(e.getIPMIMessage().completionCode) + ")");
			}
			totalRead += idx;
			long l = file.length();
			int ac = 0;
			// The percentage is bytes sent times 100 over the file size: 1 MiB of a 4 MiB file
			// gives 25. A '>' is printed only when the new percentage is even, so a jump from 23
			// to 25 prints nothing.
			if(l != 0) {
				// long arithmetic so images above 21 MB do not overflow
				ac = (int) (totalRead * 100L /l);
			}
			if(ac > percentToPrint) {
	  			percentToPrint = ac;
	  			if(ac % 2 == 0) {
	  				mout.print(">");
	  			}
			}			
		}

		mout.println("| 100%");
		printTimeString("Upload Time", System.currentTimeMillis() - time4);
		randomAccessFile.close();	
		
		mout.println("");	
		mout.println("=============");
		mout.println("Updating BIOS");
		mout.println("=============");		
		mout.print("Progress:|");
		
		long time5 = System.currentTimeMillis();
		try {
			// Flashing starts only after the whole file has been uploaded; a failure cancels the
			// reservation and rethrows the message alone.
			flashBIOS(reservation.id, options);
		} catch (Exception e) {
			cancelBIOSUpgrade(reservation.id);
			throw new Exception(e.getMessage());
		}
		byte updateProgress = 0;		
		byte updateProgressLast = 0;
		// Polls once a second until progress is exactly 100. For each poll, one '>' is printed for
		// every even value from the previous reading up to, but not including, the new one: 0 to 5
		// prints for 0, 2 and 4, then 5 to 10 prints for 6 and 8.
		while (updateProgress != 100) {
			try {
				updateProgress = getBIOSUpdateProgress(reservation.id);
			} catch (IPMITimeoutException e) {
				throw e;
			} catch (Exception e) {
				cancelBIOSUpgrade(reservation.id);
				throw new Exception(e.getMessage());
			}
			if (updateProgress > updateProgressLast) {
				for (int i = 0; i < updateProgress - updateProgressLast; i++) {
					if ((updateProgressLast + i) % 2 == 0)
						mout.print(">"); // print ">" when 0,2,4....100
				}
				updateProgressLast = updateProgress;
			}
			Thread.sleep(1 * 1000);
		}
		mout.println("| 100%");
		printTimeString("Update Time", System.currentTimeMillis() - time5);
		
		long time6 = System.currentTimeMillis();		
		try {
			// Finalize closes the update. A failure here still cancels the reservation before
			// rethrowing.
			finalizeBIOSUpgrade(reservation.id);	
		} catch (Exception e) {
			cancelBIOSUpgrade(reservation.id);
			throw new Exception(e.getMessage());
		}
		mout.println("Done");
		printTimeString("Total Elapse Time", System.currentTimeMillis() - totalTime);

		return true;
	}
	
	/**
	 * Returns true for three product ID pairs and false when getProductID returns null.
	 * flashBIOSNew uses the result to choose the board ID offset, 7 or 8, in checkBIOSImage.
	 */
	public boolean isX9Q() {
		IPMIOEMCommand ipmiOemCommand = new IPMIOEMCommand(getIPMIInterface());
		//get product ID first		
		boolean isX9Qorg = false;
		byte[] idFromBoard = ipmiOemCommand.getProductID();
		if(idFromBoard != null) {
			isX9Qorg = (idFromBoard[0] == 0x07 && idFromBoard[1] == 0x07) 
					|| (idFromBoard[0] == 0x0f && idFromBoard[1] == 0x07) 
					|| (idFromBoard[0] == 0x67 && idFromBoard[1] == 0x06);
		}
		return isX9Qorg;
	}

	/**
	 * Extended update. Most refusals print a message and return false instead of throwing, and an
	 * update skipped because the dates match returns true. The flags choose board ID, date and ME
	 * checks, ME recovery handling, a PCH reset and a host power cycle; sessionCount above 1
	 * uploads in parallel, and waitseconds adds a final delay.
	 */
	public boolean flashBIOSNew(int chunkSize, int options, String filename, int sessionCount, boolean allowpowerout, boolean checkMERecovery, boolean checkMEReset, boolean checkBoardID, boolean checkBIOSDate, int waitseconds) throws Exception {
		File file = new File(filename);
		long time = System.currentTimeMillis();
		long totalTime = time;
		IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(getIPMIInterface());
		IPMIOEMCommand ipmiOemCommand = new IPMIOEMCommand(getIPMIInterface());
		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(getIPMIInterface());
		IPMIBMCFileCommand ipmiBMCFileCommand = new IPMIBMCFileCommand(getIPMIInterface());

		byte[] guid = ipmiMessagingCommand.getSystemGUID();

		// The NM20 command goes through an IPMB bridge to address 0x2C on channel 0 and is used
		// only to read the running ME firmware revision.
		IPMB ipmb = new IPMB(getIPMIInterface());
		ipmb.setAddress((byte) 0x2C);
		ipmb.setChannel((byte) 0);
		ipmb.setIpmbType(0);
        IPMINM20Command ipmiNM20Command = new IPMINM20Command(ipmb);

		// Same prepare sequence as flashBIOS, but with up to 121 polls, and a failed prepare
		// returns false instead of throwing.
		if (ipmiBMCFileCommand.getPowerStatus() == 1 && IPMIMessagingCommand.isAMIX9GUID(guid)) {
			mout.print("System is On. Preparing BIOS update procedure ...");
			try {
				biosUpdatePrepare();	
			} catch (IPMIException e) {
				return false;
			}
			int retryCnt = 0;
			while(true) {
				if (biosUpdatePrepareDone()) {
					break;
				}	
				if (retryCnt == 120) {
					throw new Exception("BIOS prepare timeout ");
				}					
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {}
				
				mout.print(".");
				retryCnt++;
			}
			mout.println("Done");
		} 

		int motherBoardFWOFIDVersion = -1;
		int biosImageOFIDversion = -1;

		try {
		// The board value is the two bytes at offset 8 of downloaded file 0x15, decoded by
		// ByteUtility.twoBytesToIntLSB; any exception leaves it at -1.
		byte[] fruR = ipmiBMCFileCommand.generalFileDownloadbyArray((byte) 0x15, false, false); // if this fails, the OFID comparison is skipped
		byte[] fru = new byte[2];
		System.arraycopy(fruR, 8, fru, 0, 2);
		motherBoardFWOFIDVersion =   ByteUtility.twoBytesToIntLSB(fru);
		}catch (Exception e) {
		}

		
		// checkBIOSImageOFID returns -1 when the image has no OFID marker. A board reporting a
		// positive value is greater than -1, so such an image is refused; exceptions from the scan
		// propagate out of this method.
		biosImageOFIDversion = checkBIOSImageOFID(filename);
		
		if (motherBoardFWOFIDVersion > 0) {	
			if ( motherBoardFWOFIDVersion > biosImageOFIDversion) {
				mout.println("OFID comparsion failed");
				return false;
			}
		}
			
		//File check
		mout.println("===============");
		mout.println("BIOS Image info");
		mout.println("===============");
		//Check BIOS File Info
		BIOSInfo biosInfoFromBIOSImage = null;
		// A second pass with 10240-byte windows runs only when the first finds nothing; the
		// different size moves the window boundaries, so a marker split across two 8192-byte
		// windows can fall inside one. An exception in the first pass returns false.
		try {
			biosInfoFromBIOSImage = checkBIOSImage(filename, isX9Q(), 8192);
		} catch (Exception e) {
			mout.println("BIOS File invalid");
			return false;
		}

		if (biosInfoFromBIOSImage == null) {
			try {
				biosInfoFromBIOSImage = checkBIOSImage(filename, isX9Q(), 10 * 1024);
			} catch (Exception e) {
				mout.println("BIOS File invalid");
			}
		}
		
		if (biosInfoFromBIOSImage != null) {
			if(!checkBoardID && replacedModelName != null)
				mout.println(biosInfoFromBIOSImage.toStringFromBIOSImage(replacedModelName));			
			else 
				mout.println(biosInfoFromBIOSImage.toStringFromBIOSImage());
			
			// A board ID mismatch throws instead of returning false, unlike the other checks in
			// this method.
			if(checkBoardID) {			
				byte[] idFromBoard = ipmiOemCommand.getProductID();
				if(idFromBoard[0] != biosInfoFromBIOSImage.boardID[0] || idFromBoard[1] != biosInfoFromBIOSImage.boardID[1]) {
					String imageBoardID = ByteUtility.bytesToHex(biosInfoFromBIOSImage.boardID);
					String devBoardID  = ByteUtility.bytesToHex(idFromBoard);
					throw new IPMIException("BIOS File invalid (Board ID mismatch. ("+imageBoardID+")("+devBoardID+"))");
				}
			}

			// refuse rolling the ME firmware back to an older SPS version
			if(!checkMEReset && (options & 0x2) == 0x2) {
				try {
					// A model byte containing every bit of 0x55 also contains every bit of 0x50
					// (0x55 & 0x50 == 0x50), so isCDLake implies isSkyLake. An IPMIException from
					// getCPUID skips the whole rollback check.
					byte[] cpuIDs = ipmiOemCommand.getCPUID();
					if ((cpuIDs[3] & 0x5) == 0x5 && (cpuIDs[2] & 0x6) == 0x6) {
						byte model = cpuIDs[1];
						boolean isSkyLake = (model & 0x50) == 0x50;	 			
						boolean isCDLake = (model & 0x55) == 0x55;	 	
						
						if (isSkyLake) {
							if (isCDLake) {
								DeviceInfo deviceInfo = null;
								try {
									deviceInfo = ipmiNM20Command.getDeviceID();
									// The running revision is the low 7 bits of revision 1 and the
									// high nibble of revision 2. An image whose ME version is 4.0
									// is refused when the running major is 4 and the minor is at
									// least 1.
									Byte fwRrevision1 = (byte) (deviceInfo.getFirmwareRevision1() & 0x7F);
									Byte fwRevision2 = (byte) ((deviceInfo.getFirmwareRevision2() & 0xF0) >> 4);
			
									if ( fwRrevision1 == 4 && fwRevision2 >= 1) {
										if (biosInfoFromBIOSImage.MEMajorVersion == 4 && biosInfoFromBIOSImage.MEMinorVersion == 0) {
											mout.println("Current SPS version can not be rolled back");
											return false;
										}
									}
								} catch (Exception e) {
									mout.println("Current ME version can not be retrieved. Ignore and proceed update.");
								}
							} else {				
								DeviceInfo deviceInfo = null;
			
								try {
									deviceInfo = ipmiNM20Command.getDeviceID();
									Byte fwRrevision1 = (byte) (deviceInfo.getFirmwareRevision1() & 0x7F);
									Byte fwRevision2 = (byte) ((deviceInfo.getFirmwareRevision2() & 0xF0) >> 4);
									Byte fwRevision2b = (byte) ((deviceInfo.getFirmwareRevision2() & 0x0F));
									// Three nibbles are read as decimal digits: the high and low
									// nibbles of aux[1] and the high nibble of aux[2]. For
									// example, aux[1]=0x29 and aux[2]=0x50 give 2*100+9*10+5 =
									// 295.
									int auxiliaryFWRevisionInfob = (byte) ((deviceInfo.getAuxiliaryFirmwareRevisionInfo()[1] & 0xFF) >> 4) * 100 + (byte) (deviceInfo.getAuxiliaryFirmwareRevisionInfo()[1] & 0x0F) * 10 + (byte) ((deviceInfo.getAuxiliaryFirmwareRevisionInfo()[2] & 0xFF) >> 4);
									// The image is refused when the running version is 4 with
									// minor at least 1, or minor 0 with the low nibble above 4, or
									// with the low nibble equal to 4 and aux above 294. It must
									// also have ME 4.0 with either aux1 4 and aux2 at most 294, or
									// aux1 below 4. Running 4.0.4 with aux 295 against an image at
									// 4.0, aux1 4 and aux2 294 is refused.
									if ( fwRrevision1 == 4 && (fwRevision2 >= 1 || (fwRevision2 == 0 && (fwRevision2b >4 || (fwRevision2b==4 && auxiliaryFWRevisionInfob > 294))))) {
						                            if ( (biosInfoFromBIOSImage.MEMajorVersion == 4 && biosInfoFromBIOSImage.MEMinorVersion == 0) && (biosInfoFromBIOSImage.MEAuxiliaryVersion1 == 4 && biosInfoFromBIOSImage.MEAuxiliaryVersion2 <= 294 ||  biosInfoFromBIOSImage.MEAuxiliaryVersion1 < 4)) {
									mout.println("Current SPS version can not be rolled back");
									return false;
						                            }
									}
								} catch (Exception e) {
										// Failing to read the running ME version lets the update
										// continue.
										mout.println("Current ME version can not be retrieved. Ignore and proceed update.");
								}	
								
							}
						}
					}
				} catch (IPMIException e) {
				}
			}

			// ME recovery retry is switched off here; the block after finalize switches it back
			// on. Errors from either call are ignored.
			if(checkMERecovery) {
			try {
				boolean reenableMERecovery =false;
				ipmiOemCommand.setMERecoveryRetry(reenableMERecovery);
			} catch (IPMIException e) {
			}
			}

			//Check BIOS InFO form BMC
			if(!checkMERecovery) {
				if(IPMIMessagingCommand.isBeforeX12(guid)) {
				mout.println("");
				mout.println("=============");
				mout.println("BIOS ROM info");
				mout.println("=============");
				long time2 = System.currentTimeMillis();
				BIOSInfo biosInfoFromBMC = null;
				try {
					biosInfoFromBMC = getBIOSInfo((int) biosInfoFromBIOSImage.fileSize);
					mout.println(biosInfoFromBMC.toStringFromBMC());
				} catch (IPMITimeoutException e) {
					throw e;
				} catch (IPMIException e) {
					mout.println("Please wait a few minutes, other user is updating.");
					return false;
				} catch (Exception e) {
					throw new Exception(e.getMessage());
				}
	
				// Compares only the dates. The update is skipped, with a true result, only when
				// checkBIOSDate is also set.
				boolean isSameVersion = compareDateForBIOSImageAndBIOSRom(biosInfoFromBIOSImage, biosInfoFromBMC);
				
				if(checkBIOSDate && isSameVersion) {
					mout.println("\nThe BIOS version is equal to BIOS file. Ignore update");
					return true;	
				}
				}
			}

			//Start Update
			Reservation reservation;
			int idx = 0;
			int totalRead = 0;
			byte[] buf;	
			try {
				// A failed reservation prints the message, plus the completion code when there is
				// one, and returns false.
				reservation = startBIOSUpgrade((int) file.length());
				buf = new byte[chunkSize];
			} catch (IPMIException e) {
				mout.println(e.getMessage() + (e.getIPMIMessage() == null ? "" : ByteUtility.byteToHex(e.getIPMIMessage().completionCode)));
				return false;
			}
			
			mout.println("");
			mout.println("====================");
			mout.println("Uploading BIOS image");
			mout.println("====================");
			// This single-session path matches flashBIOS, except that any IPMIException cancels
			// the reservation and closes the file before rethrowing.
			if (sessionCount <= 1) {
				mout.print("Progress:|");
				long time4 = System.currentTimeMillis();
				RandomAccessFile  randomAccessFile = new RandomAccessFile(file, "r");
				
				int percentToPrint = 0;		
				while((idx = randomAccessFile.read(buf, 0, buf.length)) != -1) {
					byte[] intTo4BytesLocation = new byte[4];
					ByteUtility.intTo4Bytes(intTo4BytesLocation, 0, totalRead);
					if(idx != chunkSize) {
						byte[] tempBuf = new byte[idx];
						System.arraycopy(buf, 0, tempBuf, 0, idx);
						buf = tempBuf;
					}			
					try {
						uploadBIOS(reservation.id, intTo4BytesLocation, buf);
					} catch (IPMIException e) {
						cancelBIOSUpgrade(reservation.id);
						randomAccessFile.close();
						throw new Exception("Upload firmware error. location = " + totalRead + "(" + ByteUtility.byteToHex(e.getIPMIMessage().completionCode) + ")");
					}
					totalRead += idx;
					long l = file.length();
					int ac = 0;
					if(l != 0) {
						// long arithmetic so images above 21 MB do not overflow
						ac = (int) (totalRead * 100L /l);
					}
					if(ac > percentToPrint) {
			  			percentToPrint = ac;
			  			if(ac % 2 == 0) {
			  				mout.print(">");
			  			}
					}			
				}
		
				mout.println("| 100%");
				printTimeString("Upload Time", System.currentTimeMillis() - time4);
				randomAccessFile.close();			
			}  else {
				// Only 2, 4, 8, 16 and 32 select more sessions; any other count above 1, such as
				// 3, falls back to SESSION_1. The parallel path always uses 1024-byte chunks,
				// whatever chunkSize is.
				MultiSessionSize size = MultiSessionSize.SESSION_1;
				if (sessionCount== 2) 
					size = MultiSessionSize.SESSION_2;
				else if (sessionCount == 4)
					size = MultiSessionSize.SESSION_4;
				else if (sessionCount == 8)
					size = MultiSessionSize.SESSION_8;
				else if (sessionCount == 16)
					size = MultiSessionSize.SESSION_16;
				else if (sessionCount == 32)
					size = MultiSessionSize.SESSION_32;
				IPMIInterfaceConfig config = ((RMCPPlus) ipmiInterface).config;
				MultiSessionTaskManager multiSessionTaskManager = new MultiSessionTaskManager(size, filename, 1024, reservation.id, config);
				multiSessionTaskManager.multiSessionUpload();
			}

				mout.println("");	
				mout.println("=============");
				mout.println("Updating BIOS");
				mout.println("=============");		
				mout.print("Progress:|");
				
				long time5 = System.currentTimeMillis();
				try {
					flashBIOS(reservation.id, options);
				} catch (Exception e) {
					cancelBIOSUpgrade(reservation.id);
					throw new Exception(e.getMessage());
				}
				byte updateProgress = 0;		
				byte updateProgressLast = 0;
				// As in flashBIOS, but a failing cancel is swallowed so that the progress error's
				// message is the one rethrown.
				while (updateProgress != 100) {
					try {
						updateProgress = getBIOSUpdateProgress(reservation.id);
					} catch (IPMITimeoutException e) {
						throw e;
					} catch (Exception e) {
						try {
							cancelBIOSUpgrade(reservation.id);
						} catch (Exception e2) {
						}
						throw new Exception(e.getMessage());						
					}
					if (updateProgress > updateProgressLast) {
						for (int i = 0; i < updateProgress - updateProgressLast; i++) {
							if ((updateProgressLast + i) % 2 == 0)
								mout.print(">"); // print ">" when 0,2,4....100
						}
					updateProgressLast = updateProgress;
					}
					Thread.sleep(1 * 1000);
				}
				mout.println("| 100%");
				printTimeString("Update Time", System.currentTimeMillis() - time5);
				
				long time6 = System.currentTimeMillis();		
				try {
					finalizeBIOSUpgrade(reservation.id);	
				} catch (Exception e) {
					cancelBIOSUpgrade(reservation.id);
					throw new Exception(e.getMessage());
				}
				printTimeString("Total Elapse Time", System.currentTimeMillis() - totalTime);
				
				if(checkMERecovery) {
				try {
					boolean reenableMERecovery =true;
					ipmiOemCommand.setMERecoveryRetry(reenableMERecovery);
					} catch (IPMIException e) {
					}
				}
				// The PCH reset runs only when option bit 0x2 is set, the same bit that turns on
				// the rollback check when checkMEReset is off.
				if(checkMEReset && (options & 0x2) == 0x2 ) {
				try {
					pchReset();
					} catch (Exception e) {
					}
				}
				// When the host is on, a soft shutdown is sent and power is checked once a second.
				// The soft shutdown is resent when cycle reaches a multiple of 60, except at 300.
				// Power-off can end the wait only once cycle exceeds 10, and after 300 sleeps the
				// loop gives up.
				if(allowpowerout) {
				mout.println("");
				mout.println("====================================");
				mout.println("Reboot & check system power status"); 
				mout.println("====================================");
				IPMIChassisCommand chassisCmd = new IPMIChassisCommand(ipmiInterface);
				int cycle = 0;
				if(ipmiBMCFileCommand.getPowerStatus() == 1) {						
					chassisCmd.softShutdown();
					mout.println("Going to shutdown the system softly");
					mout.println("Wait 300 seconds for soft shutdown. If the system does not respond, it will be forced to restart automatically.");
						
					while(true) {
						// cycle++ compares the old value with 300, while the power test sees the
						// new value, so the loop breaks on its 301st pass, after 300 sleeps.
						if(cycle++ == 300 || cycle > 10 && ipmiBMCFileCommand.getPowerStatus() == 0) {
							break;
						}
						if(cycle % 60 == 0) {
							if(cycle != 300) {
								mout.println();
								mout.println("Going to shutdown the system softly");
								chassisCmd.softShutdown();
							}
						} else {
							mout.print(".");
						}			
						Thread.sleep(1000);
					}
					mout.println("");
				}
					
				// A host that is still on is forced off. After a 2 s pause, power is checked up to
				// 10 more times a second apart, and the 11th check that still reads on throws.
				if(ipmiBMCFileCommand.getPowerStatus() == 0) {						
					chassisCmd.powerUp();	
					mout.println("Going to power up the system");
				} else {	
					mout.println("\nGoing to force shutdown the system");
					chassisCmd.powerDown();	
					Thread.sleep(2000);
					mout.print("Detecting system power status");
					cycle = 0;
					while (ipmiBMCFileCommand.getPowerStatus() == 1) {	
						if(cycle++ < 10) {
							Thread.sleep(1000);
						} else {	
							throw new Exception("Can not shut down this system");
						}
					}
					mout.println("\nSystem power status: off");
					Thread.sleep(2000);
					mout.print("\nGoing to power up the system");
					chassisCmd.powerUp();	
				}
	
				mout.println("");
				mout.print("Detecting system power status");
				cycle = 0;
				// Waits up to 120 s for power-on and resends power up when cycle reaches 30, 60,
				// 90 and 120; the 121st check that still reads off throws.
				while (ipmiBMCFileCommand.getPowerStatus() == 0) {
					if (cycle++ < 120) {
						if (cycle % 30 == 0) {
							chassisCmd.powerUp();	
						}
						mout.print(".");
						Thread.sleep(1000);
					} else {	
						throw new Exception("Can not turn on this system" + "\nDetect system power status timeout");
					}
				}
				mout.println("");
				mout.println("System power status: on");
				}

				if(waitseconds != 0) {
					mout.println("Wait " + (waitseconds) + " sec(s)");
					try {
						Thread.sleep((waitseconds) * 1000);
					} catch (InterruptedException e) {}	
				}
		mout.println("Done");
		return true;
		 
		} else {
			mout.println("BIOS File invalid");
			return false;
		}
	
	}

	/**
	 * Splits milliseconds into days, hours, minutes and seconds, dropping the leftover
	 * milliseconds. 3,725,000 prints "1 hr(s) 2 min 5 sec(s)". Zero prints nothing, while 999
	 * prints "0 min 0 sec(s)". Days appear only when non-zero, and hours when days or hours are
	 * non-zero.
	 */
	public void printTimeString(String title, long milliseconds) {
		if(milliseconds == 0) {
			return;
		}
		long day = milliseconds / (24 * 60 * 60 * 1000);
		long hr = (milliseconds % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
		long min = ((milliseconds % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
		long sec = (((milliseconds % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
		
		mout.println(title + ": " + (day > 0 ? day + " day(s) " : "") + (day > 0 || hr > 0 ? hr + " hr(s) " : "") + min + " min " + sec + " sec(s)");
	}

	/**
	 * Scans 8192-byte windows from the start of the file and throws if any read returns fewer than
	 * 8192 bytes. A file whose length is not a multiple of 8192 therefore fails unless the marker
	 * turns up first. The date is the 10 characters that begin 10 past the start of "BIOS Date".
	 */
	public BIOSInfo checkBIOSImageOLD(String filename) throws Exception {
		File file = new File(filename);
		RandomAccessFile  randomAccessFile = new RandomAccessFile(file, "r");
		int idx = 0;
		while(idx < file.length()) {
			byte[] buf = new byte[8192];
			randomAccessFile.seek(idx);
			int byteReadNum = randomAccessFile.read(buf);
			if(byteReadNum != 8192) {
				//not enough byte to read
				throw new Exception("File read error");
			}
			String str = new String(buf);
			int locationVelveRa = str.indexOf("Velvera");
			if(locationVelveRa != -1) {
				String date = "";
				String locLanString = "";
				String ver = "";
				if((str.indexOf("BIOS Date")) != -1) {
					date = str.substring(str.indexOf("BIOS Date") + 10, str.indexOf("BIOS Date") + 20);
					locLanString = str.substring(locationVelveRa + 11, str.indexOf("BIOS Date"));
				}

				if(str.indexOf("") != -1) {
					ver = str.substring(str.indexOf("") + 4, str.indexOf("") + 8);
				}
				
				BIOSInfo biosInfo = new BIOSInfo();
				biosInfo.ver = ver;
				biosInfo.date = date;
				biosInfo.model = locLanString;
				biosInfo.fileSize = file.length();
				randomAccessFile.close();
				return biosInfo;
			}
			idx += 8192;
		}		
		randomAccessFile.close();
		return null;
	}	

	public BIOSInfo checkBIOSImage(String filename) throws Exception {
		return checkBIOSImage(filename, false, chunkSize);
	}
	
	public BIOSInfo checkBIOSImage(String filename, boolean isX9Q) throws Exception {
		return checkBIOSImage(filename, isX9Q, chunkSize);
	}	
	
	/**
	 * Two passes over one open file. The first goes forward through the first half in Size
	 * windows, looking for "$FPT" and reading four 16-bit values at +24, +26, +28 and +30 as the
	 * ME version; if it finds nothing, these stay 0. The second goes backward from the end to find
	 * the board record, fill the rest of the BIOSInfo and return it, or returns null when no
	 * window matches.
	 */
	public BIOSInfo checkBIOSImage(String filename, boolean isX9Q, int Size) throws Exception {
		int offset = isX9Q ? 7 : 8;
		
		File file = new File(filename);
		RandomAccessFile  randomAccessFile = new RandomAccessFile(file, "r");
		BIOSInfo biosInfo = new BIOSInfo();
		int idx = 0;
		while(idx < file.length() / 2) {
			byte[] buf = new byte[Size];
			randomAccessFile.seek(idx);
			int byteReadNum = randomAccessFile.read(buf);
			if(byteReadNum <= 0) {
				break;
			}
			// ISO-8859-1 maps each byte to exactly one char, so the string indices found here are
			// also valid offsets into buf.
			String str = new String(buf, "ISO-8859-1");
			int ME_LOCATION= str.indexOf("$FPT");
			if(ME_LOCATION != -1) {
				byte[] bbb = new byte[2];
				
				System.arraycopy(buf, ME_LOCATION+24, bbb, 0, 2);
				biosInfo.MEMajorVersion = ByteUtility.twoBytesToIntLSB(bbb);
				System.arraycopy(buf, ME_LOCATION+26, bbb, 0, 2);
				biosInfo.MEMinorVersion = ByteUtility.twoBytesToIntLSB(bbb);

				System.arraycopy(buf, ME_LOCATION+28, bbb, 0, 2);
				biosInfo.MEAuxiliaryVersion1 = ByteUtility.twoBytesToIntLSB(bbb);
				System.arraycopy(buf, ME_LOCATION+ 30, bbb, 0, 2);
				biosInfo.MEAuxiliaryVersion2  = ByteUtility.twoBytesToIntLSB(bbb);
				break;
			}
			idx += Size; 
		}

		// The backward scan starts with the last full window. A file shorter than Size gives a
		// negative start, so nothing is scanned and null is returned. The window at offset 0 is
		// never read, because the loop needs idx > 0.
		idx = (int) file.length() - Size ;	
		
		while(idx > 0) {
			byte[] buf = new byte[Size];
			randomAccessFile.seek(idx);
			int byteReadNum = randomAccessFile.read(buf);
			if(byteReadNum != Size) {
				//not enough byte to read
				throw new Exception("File read error");
			}

			
			String str = new String(buf, "ISO-8859-1");
			int locLanString = str.indexOf("");
			if(locLanString != -1) {
				// Fields reach up to 47 bytes past the found position. When they cross the window
				// end, the next window is read and appended; the earlier read left the file
				// pointer at idx+Size, so that read gets the following bytes.
				if(locLanString + 45 >= Size) {
					byte[] buf2 = new byte[Size];
					byteReadNum = randomAccessFile.read(buf2);
					if(byteReadNum <= 0) {
						throw new Exception("chunk2 read error");
					}					
					byte[] mergeBufer = new byte[Size * 2];					
					System.arraycopy(buf, 0, mergeBufer, 0, Size);
					System.arraycopy(buf2, 0, mergeBufer, Size, Size);
					buf = mergeBufer;
					str = new String(buf, "ISO-8859-1");
				}		
				String boardHex = str.substring(locLanString + offset, locLanString + offset + 4);
				String boardStr = "";
				byte[] boardByte = new byte[] {0,0};
				// If hexToBytes throws, boardID stays {0,0}. If only the model lookup throws, the
				// swapped bytes are kept and the model is empty.
				try {
					boardByte = ByteUtility.hexToBytes(boardHex);
					byte b = boardByte[0];
					boardByte[0] = boardByte[1];
					boardByte[1] = b;
					
					new IPMIOEMCommand(null);
					boardStr = IPMIOEMCommand.getBoardModel(boardByte);
				} catch (Exception e) {
					boardStr = "";
				}	
				
				byte[] yearByte = new byte[2];
				yearByte[0] = buf[locLanString + 44];
				yearByte[1] = buf[locLanString + 45];
				byte month = buf[locLanString + 46];
				byte date = buf[locLanString + 47];
				
				byte[] VersionNumByte = new byte[3];
				VersionNumByte[0] = buf[locLanString + 38];
				VersionNumByte[1] = buf[locLanString + 39];
				VersionNumByte[2] = buf[locLanString + 40];
				
				byte[] VersionStrByte = new byte[2];
				VersionStrByte[0] = buf[locLanString + 41];
				VersionStrByte[1] = buf[locLanString + 42];
				
				// The date is month/day/year with the year stored low byte first: 0xDE, 0x07, 2,
				// 12 gives "02/12/2014".
				biosInfo.date = (month < 10 ? "0" + month : month) + "/" + (date < 10 ? "0" + date : date) + "/" + (((yearByte[1] & 0xff) << 8) + (yearByte[0] & 0xff));
				biosInfo.model = boardStr;
				biosInfo.fileSize = file.length();
				biosInfo.boardID = boardByte;
				int verNumInt = 0;
				try {
					// The three version digits are trimmed and parsed, so "012" and "ab" become
					// "12.ab". A value of zero, or one that cannot be parsed, leaves ver null, and
					// toStringFromBIOSImage then omits the version line.
					verNumInt = Integer.parseInt(new String(VersionNumByte).trim());
				} catch (Exception e) {
				}
				if (verNumInt != 0) {
					biosInfo.ver = verNumInt + "." + new String(VersionStrByte);
				}

				randomAccessFile.close();
				return biosInfo;
			}
			idx -= Size;
				
		}		
		randomAccessFile.close();
		return null;
	}
	
	/**
	 * 1536 falls in group 1 and prints "1.5 KB"; 8,388,608 falls in group 2 and prints "8 MB".
	 * Zero and negative sizes give "0".
	 */
	public static String readableFileSize(long size) {
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}	
	
	private void main____________________________() {}

	public static void main(String[] args) {
		main_FileReadTest(); 
	}

	/**
	 * Averages ten getACPI round trips into milliseconds per request; a null reply aborts with an
	 * IPMIException.
	 */
	public int speedTest() throws IPMIException {
		IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(getIPMIInterface());
		long time = System.currentTimeMillis();
		for (int i = 0; i < 10; i++) {
			if (ipmiGlobalCommand.getACPI() == null) {
				throw new IPMIException("test speed failed");
			}
		}
		return (int) ((System.currentTimeMillis() - time) / 10);
	}
	
	/**
	 * MultiSessionTaskManager calls this every polling second, so the main session keeps sending
	 * traffic while the worker sessions upload.
	 */
	private void dummyCommandForKeepMainThreadSession() {
		IPMIMessagingCommand ipmiCmd = new IPMIMessagingCommand(getIPMIInterface());
		ipmiCmd.getSystemGUID();
	}
	
	/**
	 * Inner class, so an enclosing instance is needed to create one. checkBIOSImage fills date,
	 * model, size, board ID, version and the ME fields, while getBIOSInfo fills only raw.
	 */
	public class BIOSInfo {
		public String date;
		public String model;
		public long fileSize;
		public String ver; //only for BIOS image
		public byte[] raw;

		public int MEMajorVersion;
		public int MEMinorVersion;
		public int MEAuxiliaryVersion1;
		public int MEAuxiliaryVersion2;
		
		public byte[] boardID;
		
		/**
		 * The version line is added only when ver is non-empty, with a newline before and after
		 * it.
		 */
		public String toStringFromBIOSImage() {
			String s = "";
			s += "Date     = " + this.date + "\n";
			s += "MB Type  = " + this.model + "\n";	
			s += "Size     = " + readableFileSize(this.fileSize);
			if (ver != null && ver.length() > 0) {
				s += "\nVersion  = " + ver + "\n";	
			}
			return s;
		}
		
		/**
		 * Substitutes newMBtype for the model unless it is null or empty, and never prints the
		 * version.
		 */
		public String toStringFromBIOSImage(String newMBtype) {
			String s = "";
			s += "Date     = " + this.date + "\n";
			s += "MB Type  = " + ((newMBtype == null || newMBtype.length() == 0) ? this.model : newMBtype )+ "\n";	
			s += "Size     = " + readableFileSize(this.fileSize);
			return s;
		}	
		
		/**
		 * Rewrites zero bytes in raw to spaces in place before decoding, so that padding does not
		 * split the text searched by compareDateForBIOSImageAndBIOSRom.
		 */
		public String toStringFromBMC() {
			if (raw != null) {
				for (int i=0;i<raw.length;i++) {
					if (raw[i] == 0) {
						raw[i] = 0x20;
					}
				}				
				return new String(raw);
			} else {
				return "";
			}
		}	
		
		/**
		 * Keeps the reply array itself as raw; getBIOSInfo ignores the returned flag.
		 */
		public boolean fromRawToGetBIOSInfo(byte[] data) {
			boolean success = false;
			String s = new String(data);
			raw = data;
			return success;
		}
	}

	/**
	 * Filled from the startBIOSUpgrade reply. toString decodes maxChunkSize least-significant byte
	 * first.
	 */
	private class Reservation {
		byte[] id = new byte[2];
		byte[] maxChunkSize = new byte[4];
		
		public Reservation() {}

		@Override
		public String toString() {
			String s = "";
			s += "Reservation ID = " + ByteUtility.bytesToHex(id) + "\n";
			s += "Max Chunk Size = " + ByteUtility.fourBytesToIntByLSBFirst(maxChunkSize) + "\n";
			return s;
		}
	}
	/**
	 * Static, so every instance shares it, including the command objects that the upload tasks
	 * create for their own sessions.
	 */
	public static boolean retryTempFlag = false;	
	
	/**
	 * Runs compareDateForBIOSImageAndBIOSRom on hand-built values and prints the result; no
	 * controller is needed, since the comparison only parses strings.
	 */
	public static void main_testCompareDate() {
		IPMIX9BIOSOEMCommand ipmiX9BIOSOEMCommand = new IPMIX9BIOSOEMCommand(null);

		BIOSInfo imageInfo = ipmiX9BIOSOEMCommand.new BIOSInfo();
		BIOSInfo bromInfo = ipmiX9BIOSOEMCommand.new BIOSInfo();
		
		imageInfo.date = "";
		bromInfo.raw = "0821  BIOS Date: 2/12/2014 Rev 0.0e".getBytes();
		System.out.println("imageInfo.date =" + imageInfo.date);
		System.out.println("romInfo.raw  =" + new String(bromInfo.raw));
		boolean isSameVersion = compareDateForBIOSImageAndBIOSRom(imageInfo, bromInfo);
	
		System.out.println("result =" + isSameVersion);
		
	}
	
	/**
	 * Arguments are IP, chunk size and file name, followed by option words. It logs in through the
	 * session controller chosen for the config, then runs flashBIOS; a chunk size that is not an
	 * integer throws NumberFormatException before login.
	 */
	private static void main_UploadTest(String[] args) {
		int argLen = args.length;
		String optionStr = "";
		if (argLen < 3) {
			System.out.println("Usage: java -jar BIOSUpdateTest.jar <IP> <ChunkSize> <BIOS Filename> [Options...]");
			System.out.println("Options: ");
			System.out.println("         -n: NVRAM overwrite");
			System.out.println("");
			System.out.println("Example 1: skip NVRAM overwrite");
			System.out.println("java -jar BIOSUpdateTest.jar 192.168.10.92 200 8M.rom");
			System.out.println("Example 2: NVRAM overwrite");
			System.out.println("java -jar BIOSUpdateTest.jar 192.168.10.92 200 8M.rom -n");
			return;
		}

		int options = 0;
		String ip = args[0];
		int chunkSize = Integer.parseInt(args[1]);
		String filename = args[2];
		if (args.length > 3) { 
			for (int i=3;i<args.length;i++) {
				optionStr += args[i] + " ";
			}
		}
		
		com.velvera.ipmi.MessageCenter.getInstance().deleteObservers();

		IPMIInterfaceConfig ipmiInterfaceConfig = new IPMIInterfaceConfig();	
		ipmiInterfaceConfig.setIp(ip);
		ipmiInterfaceConfig.setUserName("xxx");
		ipmiInterfaceConfig.setPassword("xxx");
		ipmiInterfaceConfig.setPrivilege((byte) 4);
		
		ISessionController sessionController = IPMIVersion.getSessionController(ipmiInterfaceConfig);
		IPMIX9BIOSOEMCommand ipmiX9BIOSOEMCommand =  new IPMIX9BIOSOEMCommand(null);
		
		// The command object was built with a null interface, so it gets the session's interface
		// here before any command is sent.
		IPMINetworkInterface ipmiInterface = sessionController.startup(ipmiInterfaceConfig);
		if (ipmiInterface != null) {
			com.velvera.ipmi.MessageCenter.getInstance().put("RMCP Login successfully");
		} else {
			com.velvera.ipmi.MessageCenter.getInstance().put("Network error");
			return;
		}
		ipmiX9BIOSOEMCommand.setIPMIInterface(ipmiInterface);
	
		try {

			if(optionStr.indexOf("") == -1) {
				System.out.println("Option: Skip NVRAM overwrite");
				options |= 0x1;
			}
			
			ipmiX9BIOSOEMCommand.flashBIOS(chunkSize, options, filename);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static void main_FileReadTest() {
		IPMIX9BIOSOEMCommand ipmiX9BIOSOEMCommand = new IPMIX9BIOSOEMCommand(null);
		
		try {
			long time1 = System.currentTimeMillis();
			BIOSInfo checkBIOSImage = ipmiX9BIOSOEMCommand.checkBIOSImage("");
			System.out.println(checkBIOSImage.toStringFromBIOSImage());
			System.out.println(checkBIOSImage.MEMajorVersion);
			System.out.println(checkBIOSImage.MEMinorVersion);
			System.out.println(checkBIOSImage.MEAuxiliaryVersion1);
			System.out.println(checkBIOSImage.MEAuxiliaryVersion2);					
			long time2 = System.currentTimeMillis();
			System.out.println("Execution time was " + ((time2-time1)) + "");	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/*
	 * 
	 *  X9 BIOS Update  CLASS
	 * 
	 */
	private void CLASS_X9_BIOS_UPDATE_ENTITY____________() {}
	
	/**
	 * Uploads one contiguous slice of the file over its own session. run stores any exception in
	 * error and sets isDone in finally, so the monitoring loop ends even when the task fails.
	 * totalRead is volatile so that the monitor thread sees progress.
	 */
	class UploadingTask implements Runnable {
		public byte[] offset; 
		public long startOffset;
		public long sizeToUpload;
		public byte[] reservationID;
		public String filename;
		public int chunkSize;
		public volatile boolean isDone; 
		public Exception error;
		IPMIX9BIOSOEMCommand ipmiX9BIOSOEMCommand;
		public boolean isLogin;
		public IPMIInterfaceConfig ipmiInterfaceConfig;	
		ISessionController sessionController;
		
		File firmware;
		public volatile int totalRead = 0;
		
		UploadingTask(String filename, long startOffset, long sizeToUpload, int chunkSize, byte[] reservationID, IPMIInterfaceConfig ipmiInterfaceConfig) { 
			this.filename = filename;
			this.startOffset = startOffset;
			this.sizeToUpload = sizeToUpload;
			this.chunkSize = chunkSize;
			this.reservationID = reservationID;
			this.ipmiInterfaceConfig = ipmiInterfaceConfig;
			firmware = new File(filename);
		}
		
		/**
		 * Creates a fresh command object for this task and opens its session through
		 * SessionControllerFactory; success means only that a non-null controller came back. This
		 * must run before the thread starts, because doUploadingTask uses both fields.
		 */
		public boolean loginBMC() {
			ipmiX9BIOSOEMCommand =  new IPMIX9BIOSOEMCommand(null); 
			sessionController = SessionControllerFactory.createSessionController(ipmiInterfaceConfig, ipmiX9BIOSOEMCommand);
				
			boolean ifLogin = false;
			if(sessionController != null) {			
				ifLogin = true;
			} else {
				ifLogin = false;
			}
			
			return ifLogin;
		}
		
		@Override
		public void run() {
			try {
				doUploadingTask();
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			} finally {
				isDone = true;
			}
		}
		
		private void doUploadingTask() throws IOException, FileNotFoundException,
				IPMIException, Exception {
			int idx;
			
			byte[] buf = new byte[chunkSize];
			isDone = false;
			long time3 = System.currentTimeMillis();	
			RandomAccessFile  randomAccessFile = new RandomAccessFile(firmware, "r");
			randomAccessFile.seek(startOffset);
			// Each read asks for the smaller of chunkSize and the bytes left in the slice. A
			// 10,000-byte slice with 1024-byte chunks is sent as nine full chunks, 9216 bytes, and
			// then 784.
			while((idx = randomAccessFile.read(buf, 0, (int) Math.min(chunkSize, sizeToUpload - totalRead))) > 0) {
				try {
					byte[] intTo4BytesLocation2 = new byte[4];
					// The location is absolute in the file, startOffset plus this slice's
					// progress, cast to int.
					ByteUtility.intTo4Bytes(intTo4BytesLocation2, 0, (int) (startOffset + totalRead));
				ipmiX9BIOSOEMCommand.uploadBIOS(reservationID, intTo4BytesLocation2, Arrays.copyOf(buf, idx));				
				} catch (IPMIException e) {
					// Cancels over this task's own session before reporting the absolute failing
					// location.
					ipmiX9BIOSOEMCommand.cancelBIOSUpgrade(reservationID);					
					throw new Exception("Upload firmware error. location = " + (startOffset + totalRead) + "(" + ByteUtility.byteToHex(e.getIPMIMessage().completionCode) + ")");
				}
			
				
				// totalRead grows only after the controller has accepted the chunk, so the shared
				// progress counts only uploaded bytes.
				if((totalRead += idx) == sizeToUpload)
					break;
			}		
			randomAccessFile.close();		
			isDone = true;
			sessionController.closeSession();
		}
	}

	/**
	 * Splits the file into one slice per session. All logins happen before any thread starts, then
	 * the calling thread polls the tasks once a second for progress and completion.
	 */
	class MultiSessionTaskManager {
		MultiSessionSize sessionSizeEnum;
		String filename;
		int chunkSize;
		byte[] reservationID;
		
		int sessionSize = 0;
		IPMIInterfaceConfig ipmiInterfaceConfig;	
		ArrayList<UploadingTask> uploadingTasks = new ArrayList<UploadingTask>();
		long fileSize = 0;
		long sizeToUpload = 0;
		
		MultiSessionTaskManager(MultiSessionSize sessionSize, String filename, int chunkSize , byte[] reservationID, IPMIInterfaceConfig ipmiInterfaceConfig) {
			this.sessionSizeEnum = sessionSize;
			this.filename = filename;
			this.chunkSize = chunkSize;
			this.reservationID = reservationID;
			this.ipmiInterfaceConfig = ipmiInterfaceConfig;
		}
		
		public void multiSessionUpload() throws Exception {
			File firmware = new File(filename);
			this.fileSize = firmware.length();	
			switch (sessionSizeEnum) {
			case SESSION_1: sessionSize = 1; break;
			case SESSION_2: sessionSize = 2; break;
			case SESSION_4: sessionSize = 4; break;
			case SESSION_8: sessionSize = 8; break;
			case SESSION_16: sessionSize = 16; break;
			case SESSION_32: sessionSize = 32; break;
			default:
			}
			// Each slice gets fileSize / n bytes, and the last also takes the remainder. With
			// 10,000,003 bytes and 4 sessions, slices start at 0, 2.5M, 5M and 7.5M, and the last
			// one is 2,500,003 bytes.
			this.sizeToUpload = fileSize / sessionSize;
			for (int i=0;i<sessionSize;i++) {				
				UploadingTask uploadingUploadingTask = new UploadingTask(filename, sizeToUpload * i, i == sessionSize - 1 ? fileSize - sizeToUpload * i : sizeToUpload, chunkSize, reservationID, ipmiInterfaceConfig);				
				// the upload fails when the controller refuses this task its own session
				if(!uploadingUploadingTask.loginBMC()) {
					// This cancel belongs to the enclosing command object and therefore goes over
					// the main session; no thread has started yet, so nothing has been sent.
					cancelBIOSUpgrade(reservationID);
					throw new Exception("Upload firmware error. Login for upload session " + (i + 1) + " failed");
				}
				uploadingTasks.add(uploadingUploadingTask);
			}
			for (int i=0;i<sessionSize;i++) {
				UploadingTask uploadingUploadingTask = uploadingTasks.get(i);
				Thread t = new Thread(uploadingUploadingTask);
				t.start();
			}

			long uploadingStartTime = System.currentTimeMillis();
		
			//progress bar
			mout.print("Progress:|");
			int percentToPrint = 0;	
			
			boolean isSessionDone = false;

			// Each pass sums the tasks' totalRead for the same even-percentage progress bar as the
			// single-session path, and ends once every task reports isDone.
			do {				
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {}			
				
				isSessionDone = true;
				int sumSizeRead = 0;
				for (int i=0;i<sessionSize;i++) {	
					UploadingTask uploadingUploadingTask = uploadingTasks.get(i);
					if(!uploadingUploadingTask.isDone) {
						isSessionDone = false;					
					}										
					sumSizeRead += uploadingUploadingTask.totalRead;
				}
				
				long l = fileSize;						
				int ac = 0;
				if(l != 0) {
					// long arithmetic so images above 21 MB do not overflow
					ac = (int) (sumSizeRead * 100L /l);
				}
				if(ac > percentToPrint) {
		  			percentToPrint = ac;
		  			if(ac % 2 == 0) {
		  				mout.print(">");
		  			}
				}										
				dummyCommandForKeepMainThreadSession();
			} while (!isSessionDone);
			// Only after all tasks stop is the first stored error, in task order, rethrown; the
			// failing task has already cancelled the reservation itself.
			for (UploadingTask uploadingUploadingTask : uploadingTasks) {
				if(uploadingUploadingTask.error != null) throw uploadingUploadingTask.error;
			}
			mout.println("| 100%");
			printTimeString("Upload Time", System.currentTimeMillis() - uploadingStartTime);
		}		
	}	
	
	
	public enum MultiSessionSize {
		SESSION_1, SESSION_2, SESSION_4, SESSION_8, SESSION_16, SESSION_32
	}
	
	/**
	 * Scans 8192-byte windows from the start for "OFID" and decodes the two bytes 8 past it,
	 * returning -1 when no window contains it. A short read throws, so a file whose length is not
	 * a multiple of 8192 fails when the scan reaches its tail without a match.
	 */
	public int checkBIOSImageOFID(String filename) throws Exception {
		File file = new File(filename);
		RandomAccessFile  randomAccessFile = new RandomAccessFile(file, "r");
		int idx = 0;
		byte[] bbb = new byte[2];
		boolean foundOfID = false;
		while(idx < file.length()) {
			byte[] buf = new byte[8192];
			randomAccessFile.seek(idx);
			int byteReadNum = randomAccessFile.read(buf);
			if(byteReadNum != 8192) {
				//not enough byte to read
				throw new Exception("File read error");
			}
			String str = new String(buf, "ISO-8859-1");
			int locationOFID = str.indexOf("OFID");
			if(locationOFID != -1) {

				System.arraycopy(buf, locationOFID + 8, bbb, 0, 2);
				foundOfID = true;
				break;
			}
			idx += 8192;
		}		
		randomAccessFile.close();
		if (!foundOfID) {
			return -1;
		} else {

			return ByteUtility.twoBytesToIntLSB(bbb);
		}
	}

	private void API____________() {}

	public BIOSInfo checkBIOSInfofromBMC() throws Exception{
		BIOSInfo romInfo = null;
		return romInfo;
	}

	/**
	 * Takes the first d/d/yyyy match in the controller's text and parses it and the image date
	 * with the same pattern, so equal strings give equal values. "2/12/2014" and "02/12/2014" also
	 * parse equal. It returns true only when the image date parses to a non-zero value equal to
	 * the controller's; no match, a parse error or a difference gives false.
	 */
	public static boolean compareDateForBIOSImageAndBIOSRom(BIOSInfo biosInfoFromBIOSImage, BIOSInfo biosInfoFromBMC) {
       final String regex = "\\d{1,2}/\\d{1,2}/\\d{4}";
       
       final Pattern pattern = Pattern.compile(regex);
       final Matcher matcher = pattern.matcher(biosInfoFromBMC.toStringFromBMC());
       
		String dateFromBMC = "";
		String biosDate = "";

       if (matcher.find()) {
           dateFromBMC = matcher.group();
           biosDate = biosInfoFromBIOSImage.date;
           try {
               long dateLongOfBIOSImage = helpDateStringToLong(biosDate);
               long dateLongOfBIOSFromBMC = helpDateStringToLong(dateFromBMC);
               if (dateLongOfBIOSImage != 0 && dateLongOfBIOSImage == dateLongOfBIOSFromBMC) {
            	   return true;
               }
           } catch (ParseException e) {

           }
       }
       return false;	
	}

	public static long helpDateStringToLong(String dateStringIN) throws ParseException {
		// SimpleDateFormat instances are not thread-safe, so a new one per call avoids sharing.
		// The default leniency rolls out-of-range fields over instead of failing, so "02/13/2014"
		// parses to a date in the next year.
		SimpleDateFormat dateFormat = new SimpleDateFormat("d/MM/yyyy");
		return dateFormat.parse(dateStringIN).getTime();
	}
}
