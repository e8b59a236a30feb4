/*
 * Builds OEM IPMI requests that drive a host-side agent the code calls TAS and read NVMe SMART
 * data through it, sending each request through the inherited ipmiInterface. Every setter packs a
 * frame of header bytes, a caller key framed by 0x3b (';') bytes, an item code and an optional
 * argument, then passes it with selector 0xCF to setSystemInfoParametersCommand. Each setter
 * throws IPMIException when the response is null or its completion code is nonzero. Getters send
 * an empty or eight-byte request and read fields at fixed offsets, and the SMART ones retry once
 * after 500 ms on completion codes 0xc8 or 0xcc. The nested TASInfo and SmartInfo classes parse
 * the replies into printable tables, and getModifiedMacAsKey produces a key free of 0x00 and ';'
 * bytes.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;

public class IPMITASCommand extends IPMICommand {
	/**
	 * Stores the interface in the inherited field; main passes null here and attaches the real
	 * interface only after login succeeds, so no request can be sent until setIPMIInterface has
	 * run.
	 */
	public IPMITASCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * OEM specific command, don't call this function
	 * 
	 * @param selector
	 * @return
	 */
	public IPMIMessage getSystemInfoParametersCommand(byte selector) {
		// Wraps the selector in a four-byte request with a zero byte before it and two after, and
		// sends it as command 0x59 under 0x18. The response is returned without checks; callers in
		// this class test it for null themselves.
		IPMIMessage msg = new IPMIMessage();
		byte[] data = new byte[4];
		data[0] = (byte) 0x00;
		data[1] = selector;
		data[2] = (byte) 0x00;
		data[3] = (byte) 0x00;
		msg.setCommandAndData((byte) 0x18, (byte) 0x59, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getSystemInfoParametersCommand(byte[] data) {
		// Sends caller-built request bytes as they are, with the same 0x18/0x59 pair; the getters
		// here pass either an empty array or an eight-byte SMART request.
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData((byte) 0x18, (byte) 0x59, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * OEM specific command, don't call this function
	 * 
	 * @return
	 */
	public IPMIMessage setSystemInfoParametersCommand(byte selector, byte[] data) {
		IPMIMessage msg = new IPMIMessage();
		// Prepends the selector, so a 12-byte frame with selector 0xCF becomes a 13-byte payload
		// sent as command 0x58. A null data array throws NullPointerException at data.length.
		byte[] mydata = new byte[data.length + 1];
		mydata[0] = selector;
		System.arraycopy(data, 0, mydata, 1, data.length);
		msg.setCommandAndData((byte) 0x18, (byte) 0x58, mydata);
		return ipmiInterface.send(msg);
	}

	/**
	 * Pause TAS, set one key and 1 item at a time
	 * 
	 * @param key
	 * @return
	 * @throws IPMIException
	 */
	public boolean setTasPausebyKey(byte[] key) throws IPMIException {
		int i = 0;
		// Nine header bytes, then the key, then 0x3b, the item and one argument byte. The length
		// byte counts everything from index 7 on (0x31, 0x3b, key, 0x3b, item, argument), which is
		// key.length + 5: a six-byte key gives an 18-byte array with length 11. The cast keeps
		// only the low eight bits, so very long keys wrap.
		byte[] sendingbytes = new byte[9 + key.length + 3];
		sendingbytes[i++] = 0x10; // set selector
		sendingbytes[i++] = (byte) (key.length + 5); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = (byte) (key.length + 5); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x31;
		sendingbytes[i++] = 0x3b;
		// The key sits between two 0x3b bytes, matching the rule in getModifiedMacAsKey that keys
		// contain no ';'.
		System.arraycopy(key, 0, sendingbytes, i, key.length);
		i = i + key.length;
		sendingbytes[i++] = 0x3b;
		sendingbytes[i++] = 0x01; // set item
		sendingbytes[i++] = 0x01; // This is Pause command
		IPMIMessage msg_response = setSystemInfoParametersCommand((byte) 0xCF, sendingbytes);
		// A null response and a nonzero completion code both end in IPMIException, so the method
		// can only ever return true.
		if (msg_response == null)
			throw new IPMIException("TAS Pause failed");
		if (msg_response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
		else
			return true;
	}

	/**
	 * Resume TAS, set one key and 1 item at a time
	 * 
	 * @param key
	 * @return
	 * @throws IPMIException
	 */
	public boolean setTasResumebyKey(byte[] key) throws IPMIException {
		int i = 0;
		// Same frame as setTasPausebyKey; only the argument byte after item 0x01 differs, 0x02
		// here instead of 0x01.
		byte[] sendingbytes = new byte[9 + key.length + 3];
		sendingbytes[i++] = 0x10; // set selector
		sendingbytes[i++] = (byte) (key.length + 5); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = (byte) (key.length + 5); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x31;
		sendingbytes[i++] = 0x3b;
		System.arraycopy(key, 0, sendingbytes, i, key.length);
		i = i + key.length;
		sendingbytes[i++] = 0x3b;
		sendingbytes[i++] = 0x01; // set item
		sendingbytes[i++] = 0x02; // This is Resume command
		IPMIMessage msg_response = setSystemInfoParametersCommand((byte) 0xCF, sendingbytes);
		if (msg_response == null)
			throw new IPMIException("TAS Resume failed");
		if (msg_response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
		else
			return true;
	}

	/**
	 * Refresh TAS, set one key and 1 item at a time
	 * 
	 * @param key
	 * @return
	 * @throws IPMIException
	 */
	public boolean setTasRefreshbyKey(byte[] key) throws IPMIException {
		int i = 0;
		// No argument byte follows the item, so the length byte is key.length + 4: a six-byte key
		// gives a 17-byte array with length 10.
		byte[] sendingbytes = new byte[9 + key.length + 2];
		sendingbytes[i++] = 0x10; // set selector
		sendingbytes[i++] = (byte) (key.length + 4); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = (byte) (key.length + 4); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x31;
		sendingbytes[i++] = 0x3b;
		System.arraycopy(key, 0, sendingbytes, i, key.length);
		i = i + key.length;
		sendingbytes[i++] = 0x3b;
		sendingbytes[i++] = 0x05; // set item
		IPMIMessage msg_response = setSystemInfoParametersCommand((byte) 0xCF, sendingbytes);
		if (msg_response == null)
			throw new IPMIException("TAS Refresh failed");
		if (msg_response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
		else
			return true;
	}

	/**
	 * Clear TAS, set one key and 1 item at a time
	 * 
	 * @param key
	 * @return
	 * @throws IPMIException
	 */
	public boolean setTasClearbyKey(byte[] key) throws IPMIException {
		int i = 0;
		// Same layout as setTasRefreshbyKey; only the item code 0x03 differs.
		byte[] sendingbytes = new byte[9 + key.length + 2];
		sendingbytes[i++] = 0x10; // set selector
		sendingbytes[i++] = (byte) (key.length + 4); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = (byte) (key.length + 4); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x31;
		sendingbytes[i++] = 0x3b;
		System.arraycopy(key, 0, sendingbytes, i, key.length);
		i = i + key.length;
		sendingbytes[i++] = 0x3b;
		sendingbytes[i++] = 0x03; // set item
		IPMIMessage msg_response = setSystemInfoParametersCommand((byte) 0xCF, sendingbytes);
		if (msg_response == null)
			throw new IPMIException("TAS Clear failed");
		if (msg_response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
		else
			return true;
	}

	/**
	 * Set TAS refresh period
	 * 
	 * @param key
	 * @param period
	 * @return
	 * @throws IPMIException
	 */
	public boolean setTasPeriodbyKey(byte[] key, int period) throws IPMIException {
		int i = 0;
		// The period travels as the single argument byte after item 0x02, in the same 12-plus-key
		// frame as pause and resume.
		byte[] sendingbytes = new byte[9 + key.length + 3];
		sendingbytes[i++] = 0x10; // set selector
		sendingbytes[i++] = (byte) (key.length + 5); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = (byte) (key.length + 5); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x31;
		sendingbytes[i++] = 0x3b;
		System.arraycopy(key, 0, sendingbytes, i, key.length);
		i = i + key.length;
		sendingbytes[i++] = 0x3b;
		sendingbytes[i++] = 0x02; // set item
		// The cast keeps only the low eight bits: 300 is sent as 44, and 128 to 255 become
		// negative Java bytes with the same bit pattern.
		sendingbytes[i++] = (byte) period;
		IPMIMessage msg_response = setSystemInfoParametersCommand((byte) 0xCF, sendingbytes);
		if (msg_response == null)
			throw new IPMIException("TAS set period failed");
		if (msg_response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
		else
			return true;
	}

	/**
	 * Set execute command into TAS;
	 * 
	 * @param key
	 * @param command
	 * @return
	 * @throws IPMIException
	 */
	public boolean TasEXECbyKey(byte[] key, byte[] command) throws IPMIException {
		int i = 0;
		// The length byte must not exceed 0x7f (127). With a six-byte key the command may be at
		// most 117 bytes, since 117 + 6 + 4 = 127 passes and 118 fails.
		if (command.length + key.length + 4 > 0x7f)
			throw new IPMIException("Command length exceed limits");

		// Nine header bytes, key, 0x3b, item 0x04 and the command, with no trailing argument. The
		// length byte counts from index 7, giving command.length + key.length + 4.
		byte[] sendingbytes = new byte[9 + key.length + 2 + command.length];
		sendingbytes[i++] = 0x10; // set selector
		sendingbytes[i++] = (byte) (command.length + key.length + 4); // The total bytes
																			// that will
																			// be sent
																			// later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = (byte) (command.length + key.length + 4); // The total
																					// bytes
																					// that
																					// will
																					// be
																					// sent
																					// later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x31;
		sendingbytes[i++] = 0x3b;
		System.arraycopy(key, 0, sendingbytes, i, key.length);
		i = i + key.length;
		sendingbytes[i++] = 0x3b;
		sendingbytes[i++] = 0x04; // set item
		// i is not advanced after this copy because the command fills the array exactly to its
		// end.
		System.arraycopy(command, 0, sendingbytes, i, command.length);
		IPMIMessage msg_response = setSystemInfoParametersCommand((byte) 0xCF, sendingbytes);
		if (msg_response == null)
			throw new IPMIException("TAS execute command failed failed");
		if (msg_response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
		else
			return true;
	}

	public byte[] getTASInfoArray() throws IPMIException {
		// An empty request asks for the status record. On success, index 6 holds a length and the
		// record starts at index 7, which copyLengthPrefixedData extracts.
		IPMIMessage msg_response = getSystemInfoParametersCommand(new byte[] {});
		if (msg_response == null)
			throw new IPMIException("Get TAS Info failed");
		else {
			// Completion code 0xD4 gets its own firmware-support message. It is compared as a byte
			// after masking, so the match does not depend on sign extension. Any other nonzero
			// code is turned into text by GlobalDefine.getCompletionCodeString.
			if (msg_response.completionCode == 0) {
				return copyLengthPrefixedData(msg_response.data, 7);
			} else {
				// check Firmware compatible with TAS or not.
				if (((byte) (msg_response.completionCode & 0xFF)) == (byte) 0xD4)
					throw new IPMIException("Firmware does not support TAS command");
				throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
			}
		}
	}
	
	public byte[] getTASLastUpdateTime() throws IPMIException {
		IPMIMessage msg_response = getSystemInfoParametersCommand(new byte[] {});
		if (msg_response == null)
			throw new IPMIException("Get TAS Info failed");
		else {
			// A successful reply needs at least 11 bytes so that indices 7 to 10 exist; those four
			// bytes are what TASInfo.createLastUpdateTime converts. A successful but shorter reply
			// yields null rather than an exception.
			if (msg_response.completionCode == 0 && msg_response.data.length > 10) {
				byte[] bytes = new byte[4];
				System.arraycopy(msg_response.data, 7, bytes, 0, 4);
				return bytes;
			} else {
				if (msg_response.completionCode == 0)
					return null;
				// check Firmware compatible with TAS or not.
				if (((byte) (msg_response.completionCode & 0xFF)) == (byte) 0xD4)
					throw new IPMIException("Firmware does not support TAS command");
				throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
			}
		}
	}
	
	public int getNVMEDeviceCount() throws IPMIException {
		// Reads the count as two bytes at offset 7 through ByteUtility.twoBytesToIntLSB. Unlike
		// the TAS getters, this method has no special 0xD4 message.
		IPMIMessage msg_response = getSystemInfoParametersCommand(new byte[] {});
		if (msg_response == null)
			throw new IPMIException("Get SMART Info failed");
		if (msg_response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
		return ByteUtility.twoBytesToIntLSB(msg_response.data, 7);
	}

	public int getSmartTotalDataLength(int deviceNo) throws IPMIException {
		// Request layout is 0x10, 0xce, 0x00, the device number in bytes 3–4 via
		// ByteUtility.intTo2Bytes, a zero offset in bytes 5–6 and 0x20 in byte 7. The later
		// assignments leave bytes 3 and 4 untouched.
		byte[] data = new byte[8];
		ByteUtility.intTo2Bytes(data, 3, deviceNo);
		data[0] = 0x10;
		data[1] = (byte) 0xce;
		data[2] = 0x00;
		data[5] = 0x00;
		data[6] = 0x00;
		data[7] = 0x20;
		IPMIMessage msg_response = getSystemInfoParametersCommand(data);
		// On success, the total length is the two bytes at offset 2 of the reply.
		if (msg_response != null) {
			if (msg_response.completionCode == 0)
				return (int) ByteUtility.twoBytesToIntLSB(msg_response.data, 2);
			else if (msg_response.completionCode == (byte) 0xc8 || msg_response.completionCode == (byte) 0xcc) {
				// 0xc8 = can't response in Command,please try later
				// 0xcc = CPU can't response is doing other jobs
				try {
					// Busy codes 0xc8 and 0xcc get exactly one retry after a 500 ms pause. An
					// interrupt during the pause is only printed, the retry still runs, and the
					// thread's interrupt flag stays cleared.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// If the retry answers with a nonzero code, the branch falls through to the
				// generic exception at the end, without that code's text.
				IPMIMessage msg_response2 = getSystemInfoParametersCommand(data);
				if (msg_response2 == null) {
					throw new IPMIException("Get SMART Info failed, resMessage2 == null");
				} else {
					if (msg_response2.completionCode == 0)
						return (int) ByteUtility.twoBytesToIntLSB(msg_response2.data, 2);
				}
			} else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
			}
		}
		// Reached on a null first response and on a retry that did not succeed.
		throw new IPMIException("Get SMART Info failed");
	}

	public boolean isFlagAvailable() throws IPMIException {
		// Only the reply's length is examined: success with at most eight data bytes returns true,
		// and more than eight returns false.
		IPMIMessage msg_response = getSystemInfoParametersCommand(new byte[] {});
		if (msg_response == null)
			throw new IPMIException("Get TAS Info failed");
		else {
			if (msg_response.completionCode == 0) {
				if (msg_response.data.length > 8)
					return false;
				else
					return true;
			}

			else {
				// check Firmware compatible with TAS or not.
				if (((byte) (msg_response.completionCode & 0xFF)) == (byte) 0xD4)
					throw new IPMIException("Firmware does not support TAS command");
				throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
			}
		}
	}

	public String getNvmeDeviceName(int deviceNo) throws IPMIException {
		// Same request as getSmartTotalDataLength with a zero offset, so it reads the start of the
		// device's SMART text.
		byte[] data = new byte[8];
		ByteUtility.intTo2Bytes(data, 3, deviceNo);
		data[0] = 0x10;
		data[1] = (byte) 0xce;
		data[2] = 0x00;
		data[5] = 0x00;
		data[6] = 0x00;
		data[7] = 0x20;
		IPMIMessage msg_response = getSystemInfoParametersCommand(data);
		if (msg_response != null) {
			if (msg_response.completionCode == 0) {
				// The name is the text between the first ':' and the first ';' of the
				// length-prefixed record, so "Name:nvme0;Temp:40;" gives "nvme0". new String
				// decodes with the platform default charset.
				byte[] bytes = copyLengthPrefixedData(msg_response.data, 7);
				String samrtInfo = new String(bytes);
				String name = samrtInfo.substring(samrtInfo.indexOf(':') + 1, samrtInfo.indexOf(';'));
				return name;
			}

			else if (msg_response.completionCode == (byte) 0xc8 || msg_response.completionCode == (byte) 0xcc) {
				// 0xc8 = can't response in Command,please try later
				// 0xcc = CPU can't response is doing other jobs
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Same single retry as getSmartTotalDataLength, parsing the retried reply in the
				// same way.
				IPMIMessage msg_response2 = getSystemInfoParametersCommand(data);
				if (msg_response2 == null) {
					throw new IPMIException("Get SMART Info failed, resMessage2 == null");
				} else {
					if (msg_response2.completionCode == 0) {
						byte[] bytes = copyLengthPrefixedData(msg_response2.data, 7);
						String samrtInfo = new String(bytes);
						String name = samrtInfo.substring(samrtInfo.indexOf(':') + 1, samrtInfo.indexOf(';'));
						return name;
					}
				}
			} else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
			}
		}
		throw new IPMIException("Get SMART Info failed");
	}

	public void setNvmeRemovebyKey(byte[] mac, int deviceNo) throws IPMIException {
		int i = 0;
		// Same frame as the pause command, with item 0x06 and the device number as the argument
		// byte. The last write uses sendingbytes[i] without incrementing because it fills the
		// final slot.
		byte[] sendingbytes = new byte[9 + mac.length + 3];
		sendingbytes[i++] = 0x10; // set selector
		sendingbytes[i++] = (byte) (mac.length + 5); // The total bytes that will be
															// sent later

		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = (byte) (mac.length + 5); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x31;
		sendingbytes[i++] = 0x3b;
		System.arraycopy(mac, 0, sendingbytes, i, mac.length);
		i = i + mac.length;
		sendingbytes[i++] = 0x3b;
		sendingbytes[i++] = 0x06; // Remove
		// Only the low eight bits of deviceNo are sent, so device 256 goes out as 0.
		sendingbytes[i] = (byte) deviceNo; // device number
		IPMIMessage msg_response = setSystemInfoParametersCommand((byte) 0xCF, sendingbytes);
		if (msg_response == null)
			throw new IPMIException("Set NVME in band function failed");
		if (msg_response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));

	}

	public void setNvmeLocatebyKey(byte[] mac, int deviceNo) throws IPMIException {
		int i = 0;
		// Differs from setNvmeRemovebyKey only in item code 0x07.
		byte[] sendingbytes = new byte[9 + mac.length + 3];
		sendingbytes[i++] = 0x10; // set selector
		sendingbytes[i++] = (byte) (mac.length + 5); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = (byte) (mac.length + 5); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x31;
		sendingbytes[i++] = 0x3b;
		System.arraycopy(mac, 0, sendingbytes, i, mac.length);
		i = i + mac.length;
		sendingbytes[i++] = 0x3b;
		sendingbytes[i++] = 0x07; // Locate
		sendingbytes[i] = (byte) deviceNo; // device number

		IPMIMessage msg_response = setSystemInfoParametersCommand((byte) 0xCF, sendingbytes);
		if (msg_response == null)
			throw new IPMIException("Set NVME in band function failed");
		if (msg_response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
	}

	public void setNvmeStopLocatebyKey(byte[] mac, int deviceNo) throws IPMIException {
		int i = 0;
		// Differs from setNvmeRemovebyKey only in item code 0x08.
		byte[] sendingbytes = new byte[9 + mac.length + 3];
		sendingbytes[i++] = 0x10; // set selector
		sendingbytes[i++] = (byte) (mac.length + 5); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = (byte) (mac.length + 5); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x31;
		sendingbytes[i++] = 0x3b;
		System.arraycopy(mac, 0, sendingbytes, i, mac.length);
		i = i + mac.length;
		sendingbytes[i++] = 0x3b;
		sendingbytes[i++] = 0x08; // StopLocate
		sendingbytes[i] = (byte) deviceNo; // device number
		IPMIMessage msg_response = setSystemInfoParametersCommand((byte) 0xCF, sendingbytes);
		if (msg_response == null)
			throw new IPMIException("Set NVME in band function failed");
		if (msg_response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
	}

	public void rescanbyKey(byte[] key) throws IPMIException {
		int i = 0;
		// Argument-less frame like setTasRefreshbyKey, with item 0x09 and a length byte of
		// key.length + 4.
		byte[] sendingbytes = new byte[9 + key.length + 2];
		sendingbytes[i++] = 0x10; // set selector
		sendingbytes[i++] = (byte) (key.length + 4); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = (byte) (key.length + 4); // The total bytes that will be
															// sent later
		sendingbytes[i++] = 0x00;
		sendingbytes[i++] = 0x31;
		sendingbytes[i++] = 0x3b;
		System.arraycopy(key, 0, sendingbytes, i, key.length);
		i = i + key.length;
		sendingbytes[i++] = 0x3b;
		sendingbytes[i++] = 0x09; // set item
		IPMIMessage msg_response = setSystemInfoParametersCommand((byte) 0xCF, sendingbytes);
		if (msg_response == null)
			throw new IPMIException("Set NVME in band function failed");
		if (msg_response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
	}

	public byte[] getSmartRetunInfo(int deviceNo, int offset) throws IPMIException {
		// Unlike getSmartTotalDataLength and getNvmeDeviceName, bytes 5–6 carry the caller's
		// offset instead of zero.
		byte[] data = new byte[8];
		ByteUtility.intTo2Bytes(data, 3, deviceNo);
		ByteUtility.intTo2Bytes(data, 5, offset);
		data[0] = 0x10;
		data[1] = (byte) 0xce;
		data[2] = 0x00;
		data[7] = 0x20;
		IPMIMessage msg_response = getSystemInfoParametersCommand(data);
		if (msg_response != null) {
			// The whole raw reply is returned, header bytes included, so the caller must locate
			// the payload itself.
			if (msg_response.completionCode == 0)
				return msg_response.data;
			else if (msg_response.completionCode == (byte) 0xc8 || msg_response.completionCode == (byte) 0xcc) {
				// 0xc8 = can't response in Command,please try later
				// 0xcc = CPU can't response is doing other jobs
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				IPMIMessage msg_response2 = getSystemInfoParametersCommand(data);
				if (msg_response2 == null) {
					throw new IPMIException("Get SMART Info failed, resMessage2 == null");
				} else {
					if (msg_response2.completionCode == 0)
						return msg_response2.data;
				}
			} else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
			}
		}
		throw new IPMIException("Get SMART Info failed");
	}

	public byte[] getCommandResponse() throws IPMIException {
		// Reads the same status reply as getTASInfoArray but copies from index 8 rather than 7,
		// while still taking the length from index 6. An empty result is reported as null.
		IPMIMessage msg_response = getSystemInfoParametersCommand(new byte[] {});
		if (msg_response == null)
			throw new IPMIException("Get TAS Info failed");
		else {
			if (msg_response.completionCode == 0) {
				byte[] bytes = copyLengthPrefixedData(msg_response.data, 8);
				if (bytes.length == 0)
					return null;
				return bytes;
			} else {
				// check Firmware compatible with TAS or not.
				if (((byte) (msg_response.completionCode & 0xFF)) == (byte) 0xD4)
					throw new IPMIException("Firmware does not support TAS command");
				throw new IPMIException(GlobalDefine.getCompletionCodeString(msg_response.completionCode));
			}
		}
	}

	/**
	 * Requires at least seven bytes so that index 6 exists. The length is read unsigned (0–255)
	 * and checked against the array only when positive, and zero yields an empty array. Example: a
	 * 12-byte reply with data[6] = 5 and offset 7 returns bytes 7 to 11.
	 */
	private static byte[] copyLengthPrefixedData(byte[] data, int offset) throws IPMIException {
		if (data == null || data.length < 7)
			throw new IPMIException("Invalid response data length");
		int length = data[6] & 0xFF;
		if (length > 0 && offset + length > data.length)
			throw new IPMIException("Invalid response data length");
		byte[] bytes = new byte[length];
		System.arraycopy(data, offset, bytes, 0, length);
		return bytes;
	}

	public boolean checkTASAlive() throws IPMIException {
		// getTASInfoArray throws on transport or firmware errors. A record that does not parse, or
		// a status other than Running, returns false after printing a hint to standard output.
		TASInfo info = createTASInfo(getTASInfoArray());
		if (info.isnull) {
			System.out.println("Please make sure TAS exist and restart TAS.");
			return false;
		} else if (!info.status.equalsIgnoreCase("Running")) {
			System.out.println("TAS status is " + info.status);
			return false;
		}
		return true;
	}
	
	/**
	 * Holds one device's SMART values, all as strings except capacity. fromRawString fills them in
	 * a fixed positional order, and vpd is not set by fromRawString.
	 */
	public class SmartInfo implements Comparable<SmartInfo> {
		public long capacity;
		public String name;
		public String vendor;
		public String serialNumber;
		public String hostRead;
		public String hostWrite;
		public String criticalWarning;
		public String temperature;
		public String unsafeShutDowns;
		public String mediaErrors;
		public String errorEntries;

		public String spare;
		public String spareThreshold;
		public String percentageUsed;
		public String dataUnitsRead;
		public String dataUnitsWrite;
		public String controllerBusyTime;
		public String powerCycle;
		public String powerOnHours;
		public IPMINVMECommand.VPD vpd;

		/**
		 * Must equal the number of switch cases in fromRawString (0 to 18); it also decides when
		 * the trimming stops.
		 */
		public int numberOfItems = 19;

		public SmartInfo() {

		}

		public void fromRawString(String rawString) {
			// Each pass takes the value between the first ':' and the first ';', then drops
			// everything up to that ';'. For "N:a;W:0;..." pass 0 stores "a" and pass 1 sees
			// "W:0;...". The labels before ':' are ignored, so the item order must match the
			// cases. A missing ';' makes substring throw StringIndexOutOfBoundsException.
			for (int i = 0; i < numberOfItems; i++) {
				switch (i) {
				case 0:
					name = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 1:
					criticalWarning = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 2:
					temperature = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 3:
					spare = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 4:
					spareThreshold = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 5:
					percentageUsed = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 6:
					dataUnitsRead = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 7:
					dataUnitsWrite = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 8:
					hostRead = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 9:
					hostWrite = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 10:
					controllerBusyTime = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 11:
					powerCycle = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 12:
					powerOnHours = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 13:
					unsafeShutDowns = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 14:
					mediaErrors = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 15:
					errorEntries = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 16:
					vendor = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				case 17:
					try {
						// A capacity that is not a number becomes 0 rather than failing the whole
						// parse.
						capacity = Long.parseLong(rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';')));
					} catch (NumberFormatException e) {
						capacity = 0;
					}
					break;
				case 18:
					serialNumber = rawString.substring(rawString.indexOf(':') + 1, rawString.indexOf(';'));
					break;
				}
				// The last item skips trimming, so any text after the nineteenth ';' is left
				// unread.
				if (i == (numberOfItems - 1))
					break;
				rawString = rawString.substring(rawString.indexOf(';') + 1);
			}
		}

		public String toFormatedHeader() {
			StringBuffer buf = new StringBuffer();
			// The label column is 30 characters wide and left-aligned, and the value column is 25
			// characters wide and right-aligned, matching toFormatedString's rows.
			buf.append(String.format(" %-30s | %25s \n", "Item", "Value"));
			buf.append(String.format(" %-30s | %25s \n", "----", "-----"));
			return buf.toString();
		}

		public String toFormatedString() {
			StringBuffer buf = new StringBuffer();
			// Prints sixteen rows; vendor, capacity, serialNumber and vpd are held but not shown
			// here. Null fields print as "null".
			buf.append(String.format(" %-30s | %25s \n", "Device name", name));
			buf.append(String.format(" %-30s | %25s \n", "Critical warning", criticalWarning));
			buf.append(String.format(" %-30s | %25s \n", "IB Temp.", temperature));
			buf.append(String.format(" %-30s | %25s \n", "Available spare", spare));
			buf.append(String.format(" %-30s | %25s \n", "Available spare threshold", spareThreshold));
			buf.append(String.format(" %-30s | %25s \n", "Percentage used", percentageUsed));
			buf.append(String.format(" %-30s | %25s \n", "Data units read (512k bytes)", dataUnitsRead));
			buf.append(String.format(" %-30s | %25s \n", "Data units written (512k bytes)", dataUnitsWrite));
			buf.append(String.format(" %-30s | %25s \n", "Host read commands", hostRead));
			buf.append(String.format(" %-30s | %25s \n", "Host write commands", hostWrite));
			buf.append(String.format(" %-30s | %25s \n", "Controller busy time (minutes)", controllerBusyTime));
			buf.append(String.format(" %-30s | %25s \n", "Power cycles", powerCycle));
			buf.append(String.format(" %-30s | %25s \n", "Power on hours", powerOnHours));
			buf.append(String.format(" %-30s | %25s \n", "Unsafe shutdowns", unsafeShutDowns));
			buf.append(String.format(" %-30s | %25s \n", "Media errors", mediaErrors));
			buf.append(String.format(" %-30s | %25s \n", "Error log entries", errorEntries));
			return buf.toString();
		}

		@Override
		public int compareTo(SmartInfo other) {
			// Orders devices by the number at the end of their names. If the second-to-last
			// character is a digit, the last two characters are parsed, otherwise the last one, so
			// "nvme3" (3) sorts before "nvme12" (12). Names of two characters or fewer compare
			// equal to anything. The last character must be a digit, or Integer.parseInt throws
			// NumberFormatException.
			if (name.length() > 2 && other.name.length() > 2) {
				int mybit = 0, otherbit = 0;
				if (name.charAt(name.length() - 2) >= '0' && name.charAt(name.length() - 2) <= '9')
					mybit = Integer.parseInt(name.substring(name.length() - 2));
				else
					mybit = Integer.parseInt(name.substring(name.length() - 1));

				if (other.name.charAt(other.name.length() - 2) >= '0' && other.name.charAt(other.name.length() - 2) <= '9')
					otherbit = Integer.parseInt(other.name.substring(other.name.length() - 2));
				else
					otherbit = Integer.parseInt(other.name.substring(other.name.length() - 1));

				return mybit - otherbit;
			} else
				return 0;
		}
	}

	public SmartInfo createSmartStructure(String smart_raw_data) {
		// The result is only as complete as fromRawString's parse, which throws on malformed
		// input.
		SmartInfo smartInfo = new SmartInfo();
		smartInfo.fromRawString(smart_raw_data);
		return smartInfo;
	}

	/**
	 * Decoded TAS status record. fromRaw sets every field except lastUpdateTime, which only
	 * createLastUpdateTime fills, so toFormatedString shows null for it unless that call comes
	 * first.
	 */
	public class TASInfo {
		public String version;
		public String build;
		public String protocol_version;
		public String status;
		public String startTime;
		// "Unknown"
		// "Paused"
		// "Running"
		// "Stopped"
		public String lastUpdateTime;
		/**
		 * True when fromRaw finds fewer than four ';' delimiters; the other fields then stay null.
		 */
		public boolean isnull = false;

		public TASInfo() {

		}

		public void fromRaw(byte[] rawdata) {

			// Splits on ';' into at most four tokens (version, build, protocol version, status),
			// and any later ';' is ignored. The start time is taken as the four bytes before the
			// final byte, rawdata.length - 5 up to length - 1, so a 30-byte record gives bytes 25
			// to 28. The extra i++ after each ';' means the byte right after a delimiter is never
			// itself tested as one.
			LinkedList<byte[]> tokens = new LinkedList<byte[]>();
			int start = 0;
			for (int i = 0; i < rawdata.length; i++) {
				if (rawdata[i] == ';' && tokens.size() < 4) {
					tokens.add(Arrays.copyOfRange(rawdata, start, i));
					i++;
					start = i;
				}
			}
			if (tokens.size() == 4)
				tokens.add(Arrays.copyOfRange(rawdata, rawdata.length - 5, rawdata.length - 1));

			if (tokens.size() == 5) {
				version = new String(tokens.get(0));
				build = new String(tokens.get(1));
				protocol_version = new String(tokens.get(2));
				// Only the first byte of the status token counts: '0', '1' and '2' map to Paused,
				// Running and Stopped, and anything else maps to Unknown.
				switch (tokens.get(3)[0]) {
				case '0':
					status = "Paused";
					break;
				case '1':
					status = "Running";
					break;
				case '2':
					status = "Stopped";
					break;
				default:
					status = "Unknown";
				}
				// The four time bytes go through ByteUtility.fourByteToDateFormat2, the same
				// conversion createLastUpdateTime uses.
				startTime = ByteUtility.fourByteToDateFormat2(tokens.get(4));
			} else {
				isnull = true;
			}
		}

		public void createLastUpdateTime(byte[] rawData) {
			// Takes the four bytes from getTASLastUpdateTime. That method returns null on a short
			// successful reply, and the null is passed straight to the converter.
			lastUpdateTime = ByteUtility.fourByteToDateFormat2(rawData);
		}

		public String toFormatedHeader() {
			StringBuffer buf = new StringBuffer();
			buf.append(String.format(" %-30s | %25s \n", "Item", "Value"));
			buf.append(String.format(" %-30s | %25s \n", "----", "-----"));
			return buf.toString();
		}

		public String toFormatedString() {
			StringBuffer buf = new StringBuffer();
			// Six rows in field order; null fields print as "null".
			buf.append(String.format(" %-30s | %25s \n", "Version", version));
			buf.append(String.format(" %-30s | %25s \n", "Build data", build));
			buf.append(String.format(" %-30s | %25s \n", "Protocol version", protocol_version));
			buf.append(String.format(" %-30s | %25s \n", "Status", status));
			buf.append(String.format(" %-30s | %25s \n", "TAS start time", startTime));
			buf.append(String.format(" %-30s | %25s \n", "Last Update Time", lastUpdateTime));
			return buf.toString();
		}
	}

	public TASInfo createTASInfo(byte[] rawdata) {
		// Callers must check isnull before reading fields, as checkTASAlive does.
		TASInfo info = new TASInfo();
		info.fromRaw(rawdata);
		return info;
	}

	public static void main(String[] argv) throws IPMIException, IOException {
		// Test entry point: logs in through the session controller from IPMIVersion with privilege
		// 0x04 and credentials from StunnelUtility. It posts the outcome to MessageCenter and
		// attaches the interface to an instance without sending any TAS command.
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.2");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte) 0x04);
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		// Created with a null interface so that it exists before login; setIPMIInterface supplies
		// the real one only if startup returned non-null.
		IPMITASCommand instance = new IPMITASCommand(null);
		IPMINetworkInterface networkInterface = sessionController.startup(config);
		if (networkInterface != null) {
			MessageCenter.getInstance().put("RMCP Login successfully");
			instance.setIPMIInterface(networkInterface);

		} else
			MessageCenter.getInstance().put("Network error");
	}

	/**
	 * The function will return MAC address in byte array format
	 * 
	 * @return
	 */
	public static byte[] getModifiedMacAsKey() {
		// Address lookup falls back in three steps: the local host, then the first non-loopback
		// IPv4 address, then InetAddress.getByName with an empty name. If that last step fails, ip
		// is null.
		byte[] mac = null;
		InetAddress ip;
		try {
			ip = InetAddress.getLocalHost();
		} catch (Exception e) {
			try {
				ip = getFirstNonLoopbackAddress(true, false);
			} catch (Exception e1) {
				try {
					ip = InetAddress.getByName("");
				} catch (UnknownHostException e2) {
					e2.printStackTrace();
					ip = null;
				}
			}
		}

		try {
			NetworkInterface network;
			// On Windows the interface is found from the address; elsewhere it is looked up by the
			// name given here, and ip is ignored.
			if (isWindowsPlatform()) {
				network = NetworkInterface.getByInetAddress(ip);
			} else {
				network = NetworkInterface.getByName("");
			}
			// getHardwareAddress can return null for an interface without one, and any exception
			// leaves mac null, so the method may return null. With no interface, five random bytes
			// from 0 to 253 are used instead, giving a key that changes on each call.
			if (network != null)
				mac = network.getHardwareAddress();
			else {
				mac = new byte[5];
				for (int i = 0; i < 5; i++) {
					mac[i] = (byte) (Math.random() * 254);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (mac != null) {
			// 0x00 and ';' are not allowed in the key, bump them by one
			for (int i = 0; i < mac.length; i++) {
				// int a keeps the signed byte value, so only 0x00 and 0x3b match; they become 0x01
				// and 0x3c, and no other byte changes.
				int a = mac[i];
				if (a == 0 || a == ';') {
					a += 1;
					mac[i] = (byte) a;
				}
			}

		}
		return mac;
	}

	public static boolean isWindowsPlatform() {
		// A null os.name counts as non-Windows, and the prefix test is case-sensitive.
		String os = System.getProperty("os.name");
		if (os != null && os.startsWith("Windows"))
			return true;
		else
			return false;
	}

	/**
	 * Both of these methods have empty bodies, so calling either has no effect.
	 */
	public void API_______________________() {
	}

	public void CMD_______________________() {
	};

	public static boolean compareKeyFromResponse(byte[] key, byte[] respond) {
		// Scans to the first ';' in respond, so i ends up as the count of bytes before it. If
		// respond has no ';', i becomes 0 and only an empty key can match. Example: key {1,2,3}
		// matches respond {1,2,3,';',9} but not {1,2,3,4,';'}, where i is 4.
		int i = 0;
		while (i < respond.length) {
			if (respond[i] == ';')
				break;
			else
				i++;
		}
		if (i >= respond.length)
			i = 0;
		if (i != key.length)
			return false;
		else {
			for (int j = 0; j < key.length; j++) {
				if (key[j] != respond[j]) {
					return false;
				}
			}
		}
		return true;
	}

	public static InetAddress getFirstNonLoopbackAddress(boolean preferIpv4, boolean preferIPv6) throws Exception {
		// Walks every interface and address in enumeration order and returns the first
		// non-loopback address the flags allow. preferIpv4 skips IPv6 addresses and preferIPv6
		// skips IPv4 ones. With both false the first address of either family wins; with both true
		// every address is skipped.
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress addr = enumIpAddr.nextElement();
				if (!addr.isLoopbackAddress()) {
					if (addr instanceof Inet4Address) {
						if (preferIPv6) {
							continue;
						}
						return addr;
					}
					if (addr instanceof Inet6Address) {
						if (preferIpv4) {
							continue;
						}
						return addr;
					}
				}
			}
		}
		// When nothing qualifies, falls back to InetAddress.getByName with an empty name, the same
		// last resort getModifiedMacAsKey uses.
		return InetAddress.getByName("");
	}
}
