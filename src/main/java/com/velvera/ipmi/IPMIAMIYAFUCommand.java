/*
 * Drives a firmware update of a BMC over IPMI. Each flash, memory and boot-configuration request
 * is a 12-byte YafuHeader followed by a payload checked with CRC32, and every request passes 0xC8
 * plus its command code to setCommandAndData before going out through the inherited ipmiInterface.
 * The xxxCommand methods only build and send. Their same-named wrappers reject a null reply, a
 * nonzero completion code or a failure flagged by YafuStatus, then strip the header and decode the
 * body. The flash flows enter flash mode, stage the image in device memory, have the device
 * erase-copy and verify it, leave flash mode and reset, reporting to Progress or mout.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;
import com.velvera.ipmi.text.MOut;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * IPMIAMIYAFUCommand
 * This class implement AMI YAFU command and write to device.
 */
public class IPMIAMIYAFUCommand extends IPMICommand {

	public static String YAFU_FLASH_VERSION ="V2.0";

	/**
	 * Console printer used whenever progress is null. setMOut replaces it, and every dot, '>' mark
	 * and status line printed without a listener goes through it.
	 */
	MOut mout = MOut.G();
	/**
	 * When set, each flashFlow method uses this image instead of opening the filename it is given,
	 * so a caller can parse and check a file once before flashing.
	 */
	FirmwareFile preLoadFirmwareFile;
	/**
	 * Shared decoder for the failure flag and error code that most wrappers check in a reply
	 * before decoding its body.
	 */
	YafuStatus yafuStatus = new YafuStatus();

	/**
	 * Optional listener. When null, messages and progress go to mout as text lines, dots or '>'
	 * marks instead.
	 */
	Progress progress;
	public void setMOut(MOut mout) { this.mout = mout;}

	/**
	 * The interface may be null, as in flash and flash90, which then hand the object to
	 * SessionControllerFactory.createSessionController before any request is sent.
	 */
	public IPMIAMIYAFUCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	//---------------------------------------------------------
	//
	//	API
	//
	//---------------------------------------------------------
	//--------------------
	// Yafu Command
	//--------------------
	public IPMIMessage getFlashInfoCommand() {
		// Requests without a payload send only the 12-byte header. datalen stays zero and the
		// checksum bytes stay zero, because no CRC is computed for an empty body.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		// The command code goes into the header's yafuCmd and is also passed as the second
		// setCommandAndData argument.
		header.yafuCmd[0] =0x01; // getFlashInfo
		// toRaw copies the header fields as they stand at this moment, so a header change after
		// this call would not reach the message.
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x01, header.toRaw());
		// Returns whatever send returns, which may be null. The getFlashInfo wrapper treats null
		// as a failed call.
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage getFirmwareInfoCommand() {
		// Same header-only request as getFlashInfoCommand, with code 0x02 in both places.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x02; // getFirmwareInfo
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x02, header.toRaw());
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage getFMHInfoCommand() {
		// Header-only request. The reply carries a variable number of 64-byte module headers,
		// which getFMHInfo decodes.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x03; // getFMHInfo
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x03, header.toRaw());
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage getStatusCommand() {
		// Header-only request. The reply body is decoded as a 73-byte Status.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x04; // getStatus
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x04, header.toRaw());
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage activateFlashModeCommand(byte[] data) {
		// Builds a header-plus-payload request and sends it with a widened socket timeout. It
		// resends while the device stays silent or answers with completion code 0x13.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x10; // activeFlashMode
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data.length);
		// calCRC32 resets the checksum before hashing, so crc32CheckSum covers exactly the payload
		// bytes and none of the header.
		header.calCRC32(data);
		// datalen and the checksum have to be set before this call, because toRaw copies their
		// current values into a new array.
		byte[] head = header.toRaw();
		byte[] rawData = new byte[head.length + data.length];
		System.arraycopy(head, 0, rawData, 0, head.length);
		// Copies two payload bytes. activateFlashMode always passes the two-byte array {0, flag},
		// so the whole payload is filled.
		System.arraycopy(data, 0, rawData, head.length, 2);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x10, rawData);

		// Retry up to 12 times, 10 sec apart, while there is no answer or completion code 0x13
		IPMIX9BIOSOEMCommand.retryTempFlag = true;
		// The cast requires ipmiInterface to be an RMCPPlus, or a ClassCastException is thrown.
		// The old timeout is saved so that it can be put back after the retries.
		double oldTimeOut = ((RMCPPlus)(this.ipmiInterface)).getUDPSocketTimeout();
		((RMCPPlus)(this.ipmiInterface)).setUDPSocketTimeout((double)50);

		IPMIMessage ipmiMessageRet = null;
		// Counts failed tries. Each one costs a 10-second sleep, so a device that never answers
		// holds this call for 12 sends and about two minutes of sleeping, plus the socket waits.
		int retry = 0;
		do {
			ipmiMessageRet = this.ipmiInterface.send(ipmiMessage);
			// Any reply other than code 0x13 ends the loop, including error codes. Those codes are
			// printed and returned for activateFlashMode to reject.
			if (ipmiMessageRet!=null && ipmiMessageRet.completionCode != 0x13) {
				if( (int) ipmiMessageRet.completionCode !=0 ) {
					mout.println("Completion code = "+(int)ipmiMessageRet.completionCode);
				}
				break;
			}
			try {
				// Each dot marks one retry. mout is used here even when a Progress listener is
				// set.
				mout.print(".");
				retry++;
				Thread.sleep(10*1000);
			} catch(InterruptedException ex) {
				ex.printStackTrace();
			}
		} while (retry < 12);
		// Ends the line of dots only if at least one dot was printed.
		if (retry>0) {
			mout.println("");
		}
		// The flag and the timeout are restored on both loop exits, after a usable reply or after
		// the twelfth try.
		IPMIX9BIOSOEMCommand.retryTempFlag = false;
		((RMCPPlus)(this.ipmiInterface)).setUDPSocketTimeout(oldTimeOut);
		// Null here means none of the 12 sends got a reply. activateFlashMode turns that into an
		// IPMIException.
		return ipmiMessageRet;
	}

	public IPMIMessage allocateMemoryCommand(byte[] data) {
		// The payload is the 4-byte size built by allocateMemory. The copy length is fixed at 4,
		// so data must hold at least four bytes.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x20; // allocateMemoryCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data.length);
		header.calCRC32(data);
		byte[] head = header.toRaw();
		byte[] rawData = new byte[head.length + data.length];
		System.arraycopy(head, 0, rawData, 0, head.length);
		System.arraycopy(data, 0, rawData, head.length, 4);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x20, rawData);
		return this.ipmiInterface.send(ipmiMessage);

	}

	public IPMIMessage freeMemoryCommand(byte[] data) {
		// Same layout as allocateMemoryCommand. The four payload bytes are the device address that
		// freeMemory received from allocateMemory.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x21; // freeMemoryCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data.length);
		header.calCRC32(data);
		byte[] rawData = new byte[header.toRaw().length + data.length];
		byte[] head = header.toRaw();
		System.arraycopy(head, 0, rawData, 0, head.length);
		System.arraycopy(data, 0, rawData, head.length, 4);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x21, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage readFlashCommand(byte[] data1,byte data2,byte[] data3) {
		// The payload is offset (4 bytes), memory type (1) and size (2), seven bytes as built by
		// readFlash. The checksum is fed the three parts in the same order they are copied.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x22; // readFlashCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data1.length + 1 + data3.length);
		// resetCRC32 starts the checksum empty. Each updateCRC32 then extends it and rewrites
		// crc32CheckSum, so after the third call the field holds the CRC of the three parts
		// concatenated.
		header.resetCRC32();
		header.updateCRC32(data1);
		header.updateCRC32(data2);
		header.updateCRC32(data3);
		byte[] rawData = new byte[header.toRaw().length + data1.length + 1 + data3.length];
		byte[] head = header.toRaw();
		int index = 0;
		System.arraycopy(head, 0, rawData, index, head.length);
		index+=head.length;
		System.arraycopy(data1, 0, rawData, index, data1.length);
		index+=data1.length;
		// The single type byte sits between the two arrays. index advances by one to step past it.
		rawData[index] = data2;
		index+=1;
		System.arraycopy(data3, 0, rawData, index, data3.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x22, rawData);

		// Longer socket timeout while reading flash
		IPMIX9BIOSOEMCommand.retryTempFlag = true;
		// As in activateFlashModeCommand, the retry flag and socket timeout are widened for this
		// one send and restored afterwards. There is no resend loop here.
		double oldTimeOut = ((RMCPPlus)(this.ipmiInterface)).getUDPSocketTimeout();
		((RMCPPlus)(this.ipmiInterface)).setUDPSocketTimeout((double)50);
		IPMIMessage ipmiMessageRet = this.ipmiInterface.send(ipmiMessage);
		IPMIX9BIOSOEMCommand.retryTempFlag = false;
		((RMCPPlus)(this.ipmiInterface)).setUDPSocketTimeout(oldTimeOut);
		return ipmiMessageRet;
	}

	public IPMIMessage writeFlashCommand(byte[] data1,byte data2,byte[] data3) {
		// Same three-part layout and incremental checksum as readFlashCommand. data3 carries the
		// bytes to write rather than a size, and the socket timeout is left alone.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x23; // writeFlashCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data1.length + 1 + data3.length);
		header.resetCRC32();
		header.updateCRC32(data1);
		header.updateCRC32(data2);
		header.updateCRC32(data3);
		byte[] rawData = new byte[header.toRaw().length + data1.length + 1 + data3.length];
		byte[] head = header.toRaw();
		int index = 0;
		System.arraycopy(head, 0, rawData, index, head.length);
		index+=head.length;
		System.arraycopy(data1, 0, rawData, index, data1.length);
		index+=data1.length;
		rawData[index] = data2;
		index+=1;
		System.arraycopy(data3, 0, rawData, index, data3.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x23, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage eraseFlashCommand(byte[] data) {
		// The payload is sent as given, with a checksum over all of it. eraseFlash does not
		// interpret it.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x24; // eraseFlashCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data.length);
		header.calCRC32(data);
		byte[] rawData = new byte[header.toRaw().length + data.length];
		byte[] head = header.toRaw();
		System.arraycopy(head, 0, rawData, 0, head.length);
		System.arraycopy(data, 0, rawData, head.length, data.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x24, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage protectFlashCommand(byte[] data1,byte data2) {
		// The payload is data1 followed by the single byte data2, and datalen counts data1.length
		// + 1.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x25; // protectFlashCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data1.length+1);
		header.resetCRC32();
		header.updateCRC32(data1);
		header.updateCRC32(data2);
		// rawData reserves exactly five payload bytes, so data1 is expected to be four bytes long.
		// A longer array overruns the copy and throws.
		byte[] rawData = new byte[header.toRaw().length + 5];
		byte[] head = header.toRaw();
		int index = 0;
		System.arraycopy(head, 0, rawData, index, head.length);
		index+=head.length;
		System.arraycopy(data1, 0, rawData, index, data1.length);
		index+=data1.length;
		rawData[index] = data2;
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x25, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage eraseCopyFlashCommand(byte[] data1,byte[] data2,byte[] data3) {
		// The payload is three four-byte values from eraseCopyFlash: device memory address, flash
		// destination offset and size. The flash workers pass addr, the file offset and the block
		// length.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x26; // eraseCopyFlashCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data1.length + data2.length + data3.length);
		// No resetCRC32 is needed first, because this header is new and its CRC32 has not been fed
		// yet.
		header.updateCRC32(data1);
		header.updateCRC32(data2);
		header.updateCRC32(data3);
		byte[] rawData = new byte[header.toRaw().length + data1.length + data2.length + data3.length];
		byte[] head = header.toRaw();
		int index = 0;
		System.arraycopy(head, 0, rawData, index, head.length);
		index+=head.length;
		System.arraycopy(data1, 0, rawData, index, data1.length);
		index+=data1.length;
		System.arraycopy(data2, 0, rawData, index, data2.length);
		index+=data2.length;
		System.arraycopy(data3, 0, rawData, index, data3.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x26, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage getECFStatusCommand() {
		// Header-only request. The header carries 0x04 while the message command is 0x28, so the
		// header is byte-for-byte that of getStatusCommand.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x04; // ECFStatus
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x28, header.toRaw());
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage getVerifyStatusCommand() {
		// Header-only request. Like getECFStatusCommand, the header carries 0x04 while the message
		// command is 0x29.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x04; // VerifyStatus
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x29, header.toRaw());
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage verifyFlashCommand(byte[] data1,byte[] data2,byte[] data3) {
		// Three four-byte values from verifyFlash: device memory address, flash offset and size,
		// checksummed in order.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x27; // VerifyFlashCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data1.length + data2.length + data3.length);
		header.resetCRC32();
		header.updateCRC32(data1);
		header.updateCRC32(data2);
		header.updateCRC32(data3);
		byte[] rawData = new byte[header.toRaw().length + data1.length + data2.length + data3.length];
		byte[] head = header.toRaw();
		int index = 0;
		System.arraycopy(head, 0, rawData, index, head.length);
		index+=head.length;
		System.arraycopy(data1, 0, rawData, index, data1.length);
		index+=data1.length;
		System.arraycopy(data2, 0, rawData, index, data2.length);
		index+=data2.length;
		System.arraycopy(data3, 0, rawData, index, data3.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x27, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage readMemoryCommand(byte[] data1,byte data2,byte[] data3) {
		// The payload is a 4-byte memory address, a type byte and the caller's data3. The length
		// of data3 is not fixed here.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x30; // readMemoryCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data1.length + 1 + data3.length);
		header.resetCRC32();
		header.updateCRC32(data1);
		header.updateCRC32(data2);
		header.updateCRC32(data3);
		byte[] rawData = new byte[header.toRaw().length + data1.length + 1 + data3.length];
		byte[] head = header.toRaw();
		int index = 0;
		System.arraycopy(head, 0, rawData, index, head.length);
		index+=head.length;
		System.arraycopy(data1, 0, rawData, index, data1.length);
		index+=data1.length;
		rawData[index] = data2;
		index+=1;
		System.arraycopy(data3, 0, rawData, index, data3.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x30, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage writeMemoryCommand(byte[] data1,byte data2,byte[] data3) {
		// The payload is the 4-byte target address, the type byte (8 in every upload loop) and the
		// data slice. datalen grows with the slice: a 512-byte slice gives 517 and a 1024-byte
		// slice gives 1029.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x31; // writeMemoryCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data1.length + 1 + data3.length);
		header.resetCRC32();
		header.updateCRC32(data1);
		header.updateCRC32(data2);
		header.updateCRC32(data3);
		byte[] rawData = new byte[header.toRaw().length + data1.length + 1 + data3.length];
		byte[] head = header.toRaw();
		int index = 0;
		System.arraycopy(head, 0, rawData, index, head.length);
		index+=head.length;
		System.arraycopy(data1, 0, rawData, index, data1.length);
		index+=data1.length;
		rawData[index] = data2;
		index+=1;
		System.arraycopy(data3, 0, rawData, index, data3.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x31, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage copyMemoryCommand(byte[] data1,byte[] data2,byte[] data3) {
		// Three caller-built arrays are sent back to back. Their lengths are neither checked nor
		// fixed here.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x32; // copyMemoryCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data1.length + data2.length + data3.length);
		header.resetCRC32();
		header.updateCRC32(data1);
		header.updateCRC32(data2);
		header.updateCRC32(data3);
		byte[] rawData = new byte[header.toRaw().length + data1.length + data2.length + data3.length];
		byte[] head = header.toRaw();
		int index = 0;
		System.arraycopy(head, 0, rawData, index, head.length);
		index+=head.length;
		System.arraycopy(data1, 0, rawData, index, data1.length);
		index+=data1.length;
		System.arraycopy(data2, 0, rawData, index, data2.length);
		index+=data2.length;
		System.arraycopy(data3, 0, rawData, index, data3.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x32, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage compareMemoryCommand(byte[] data1,byte[] data2,byte[] data3) {
		// Same three-array layout as copyMemoryCommand, under command code 0x33.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x33; // compareMemoryCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data1.length + data2.length + data3.length);
		header.resetCRC32();
		header.updateCRC32(data1);
		header.updateCRC32(data2);
		header.updateCRC32(data3);
		byte[] rawData = new byte[header.toRaw().length + data1.length + data2.length + data3.length];
		byte[] head = header.toRaw();
		int index = 0;
		System.arraycopy(head, 0, rawData, index, head.length);
		index+=head.length;
		System.arraycopy(data1, 0, rawData, index, data1.length);
		index+=data1.length;
		System.arraycopy(data2, 0, rawData, index, data2.length);
		index+=data2.length;
		System.arraycopy(data3, 0, rawData, index, data3.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x33, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage clearMemoryCommand(byte[] data1,byte[] data2) {
		// Two caller-built arrays follow the header, checksummed in the order they are copied.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x34; // clearMemoryCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data1.length + data2.length);
		header.resetCRC32();
		header.updateCRC32(data1);
		header.updateCRC32(data2);
		byte[] rawData = new byte[header.toRaw().length + data1.length + data2.length];
		byte[] head = header.toRaw();
		int index = 0;
		System.arraycopy(head, 0, rawData, index, head.length);
		index+=head.length;
		System.arraycopy(data1, 0, rawData, index, data1.length);
		index+=data1.length;
		System.arraycopy(data2, 0, rawData, index, data2.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x34, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage getBootConfigCommand(byte[] data) {
		// Sends a variable name padded with zeros to 65 bytes. A name longer than 65 bytes makes
		// this first arraycopy throw.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x40; // getBootConfigCommand
		// ----- constract reaw payload ----
		// pad 65 byte
		byte[] data64 = new byte[65];
		System.arraycopy(data, 0, data64, 0, data.length);

		ByteUtility.intTo2Bytes(header.datalen, 0, 65);
		// The checksum is taken over the padded copy. Copying the short name into the zero-filled
		// rawData below yields those same 65 bytes, so payload and checksum agree.
		header.calCRC32(data64);
		byte[] rawData = new byte[header.toRaw().length + 65];
		byte[] head = header.toRaw();
		System.arraycopy(head, 0, rawData, 0, head.length);
		System.arraycopy(data, 0, rawData, head.length, data.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x40, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage setBootConfigCommand(byte[] data1, byte[] data2) {
		// The payload is the name padded to 65 bytes, followed by the raw value bytes. The same
		// 65-byte limit on data1 applies here.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x41; // setBootConfigCommand

		// pad 65 bytes
		byte[] data1P64 = new byte[65];
		System.arraycopy(data1, 0, data1P64, 0, data1.length);
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, 65 + data2.length);
		header.resetCRC32();
		header.updateCRC32(data1P64);
		header.updateCRC32(data2);
		byte[] rawData = new byte[header.toRaw().length + 65 + data2.length];
		byte[] head = header.toRaw();
		int index = 0;
		System.arraycopy(head, 0, rawData, index, head.length);
		index+=head.length;
		System.arraycopy(data1P64, 0, rawData, index, data1P64.length);
		index+=data1P64.length;
		System.arraycopy(data2, 0, rawData, index, data2.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x41, rawData);
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage getBootVarsCommand() {
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x42; // getBootVarsCommand
		// Header-only request. The reply lists the boot variable names that backupBootConfig
		// splits and reads one by one.
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x42, header.toRaw());
		return this.ipmiInterface.send(ipmiMessage);
	}

	public IPMIMessage deactivateFlashCommand() {
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x50; // deactivateFlashCommand
		// Header-only request. Every flow sends it after its flashing and verifying, just before
		// the reset.
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x50, header.toRaw());
		return this.ipmiInterface.send(ipmiMessage);
	}

	public void resetDeviceCommand(byte[] data) {
		// Sent with drop rather than send, so the method neither waits for a reply nor returns
		// one.
		IPMIMessage ipmiMessage = new IPMIMessage();
		YafuHeader header = new YafuHeader();
		header.yafuCmd[0] =0x51; // resetDeviceCommand
		// ----- constract reaw payload ----
		ByteUtility.intTo2Bytes(header.datalen, 0, data.length);
		header.calCRC32(data);
		byte[] rawData = new byte[header.toRaw().length + data.length];
		byte[] head = header.toRaw();
		System.arraycopy(head, 0, rawData, 0, head.length);
		System.arraycopy(data, 0, rawData, head.length, data.length);
		ipmiMessage.setCommandAndData((byte)0xC8, (byte)0x51, rawData);
		this.ipmiInterface.drop(ipmiMessage);
	}

	//--------------------
	// Yafu Command API
	//--------------------
	public FlashInfo getFlashInfo() throws Exception {
		// Each wrapper follows the same steps: reject a null reply or a nonzero completion code,
		// ask YafuStatus whether the reply flags a failure, then skip the 12-byte header and
		// decode the rest.
		IPMIMessage ipmiMessage = getFlashInfoCommand();
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call getFlashInfoCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		FlashInfo ret = new FlashInfo();
		int dataIndex = 0;
		// header.raw is 12 bytes, so the FlashInfo body starts at offset 12 and its 20 bytes end
		// at 32. A shorter reply makes arraycopy throw.
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		System.arraycopy(ipmiMessage.data, dataIndex , ret.raw, 0, ret.raw.length);
		header.fromRaw(header.raw);
		// formRaw spreads the 20 raw bytes over the typed fields in declaration order.
		ret.formRaw(ret.raw);
		return ret;
	}

	public FirmwareInfo getFirmwareInfo() throws Exception {
		IPMIMessage ipmiMessage = getFirmwareInfoCommand();
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call getFirmwareInfoCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		FirmwareInfo ret = new FirmwareInfo();
		int dataIndex = 0;
		// FirmwareInfo occupies 28 bytes after the header, offsets 12 to 39 of the reply.
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		System.arraycopy(ipmiMessage.data, dataIndex , ret.raw, 0, ret.raw.length);
		header.fromRaw(header.raw);
		ret.formRaw(ret.raw);
		return ret;
	}

	public FMHInfo[] getFMHInfo() throws Exception {
		IPMIMessage ipmiMessage = getFMHInfoCommand();
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call getFMHInfoCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		byte[] reserved = new byte[2];
		byte[] moduleEntries = new byte[2];
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		System.arraycopy(ipmiMessage.data, dataIndex , reserved, 0, reserved.length);
		dataIndex += reserved.length;
		System.arraycopy(ipmiMessage.data, dataIndex , moduleEntries, 0, moduleEntries.length);
		dataIndex += moduleEntries.length;
		// Reply layout: header (12 bytes), 2 reserved bytes, a 2-byte LSB-first module count, then
		// one 64-byte header per module. A count of 03 00 gives three entries at offsets 16, 80
		// and 144, and a count of zero returns an empty array.
		int moduleNumber = ByteUtility.twoBytesToIntLSB(moduleEntries);
		FMHInfo[] ret = new FMHInfo[moduleNumber];
		for(int i=0; i<moduleNumber; i++) {
			// A fresh array per entry keeps each FMHInfo's raw reference separate, since fromRaw
			// stores the array it is given.
			byte[] FMHInfoRaw = new byte[64];
			System.arraycopy(ipmiMessage.data, dataIndex , FMHInfoRaw, 0, FMHInfoRaw.length);
			dataIndex += FMHInfoRaw.length;
			ret[i] = new FMHInfo();
			ret[i].fromRaw(FMHInfoRaw);
		}
		return ret;
	}

	public Status getStatus() throws Exception {
		IPMIMessage ipmiMessage = getStatusCommand();
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call getStatusCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		Status ret = new Status();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		// Status is 73 bytes long: four 2-byte fields, then a 65-byte message, starting at reply
		// offset 12.
		System.arraycopy(ipmiMessage.data, dataIndex , ret.raw, 0, ret.raw.length);
		header.fromRaw(header.raw);
		ret.formRaw(ret.raw);
		return ret;
	}

	public byte activateFlashMode() throws Exception {
		// Delegates with flag 0. The returned byte is the delay that the flows turn into a sleep.
		return activateFlashMode((byte)0x00);
	}

	public byte activateFlashMode(byte flag) throws Exception {
		// Default flag is 0
		IPMIMessage ipmiMessage = activateFlashModeCommand(new byte[]{(byte)0,flag});
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call activateFlashModeCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		header.fromRaw(header.raw);
		dataIndex += header.raw.length;
		// The first body byte is returned as the delay. flashFlow sleeps delay*500 ms, flashFlow90
		// delay*5000 ms and backupFirmware delay*1000 ms, each followed by another 5 s.
		return ipmiMessage.data[dataIndex];
	}

	public int allocateMemory(int size) throws Exception {
		byte[] sizeBytes = new byte[4];
		ByteUtility.intTo4Bytes(sizeBytes, 0, size);
		IPMIMessage ipmiMessage = allocateMemoryCommand(sizeBytes);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call allocateMemory failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		byte[] resultRaw = new byte[4];
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		header.fromRaw(header.raw);
		System.arraycopy(ipmiMessage.data, dataIndex , resultRaw, 0, 4);
		// The reply body is the allocated device address, least significant byte first: 00 00 10
		// 00 decodes to 0x00100000. The workers pass it as addr to writeMemory, eraseCopyFlash,
		// verifyFlash and freeMemory.
		return ByteUtility.fourBytesToIntByLSBFirst(resultRaw);
	}

	public byte freeMemory(int address) throws Exception {
		byte[] addressBytes = new byte[4];
		ByteUtility.intTo4Bytes(addressBytes, 0, address);
		IPMIMessage ipmiMessage = freeMemoryCommand(addressBytes);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call freeMemoryCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		// Returns the first body byte. The flash workers treat anything but 0 as a failed free and
		// throw.
		return ipmiMessage.data[dataIndex];
	}

	public byte[] readFlash(int sourceOffset, byte memoryType, int size) throws Exception {
		byte[] sourceOffsetBytes = new byte[4];
		ByteUtility.intTo4Bytes(sourceOffsetBytes, 0, sourceOffset);
		byte[] sizeBytes = new byte[2];
		ByteUtility.intTo2Bytes(sizeBytes, 0, size);
		IPMIMessage ipmiMessage = readFlashCommand(sourceOffsetBytes, memoryType, sizeBytes);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call readFlashCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		header.fromRaw(header.raw);
		dataIndex += header.raw.length;
		// Everything after the header is returned, so the length follows the reply rather than
		// size: a 780-byte reply yields 768 bytes.
		byte[] ret = new byte[ipmiMessage.data.length - header.raw.length];
		System.arraycopy(ipmiMessage.data, dataIndex , ret, 0, ret.length);
		return ret;
	}

	public int writeFlash(byte[] data1, byte memoryType , byte[] data2) throws Exception {
		IPMIMessage ipmiMessage = writeFlashCommand(data1, memoryType, data2);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call writeFlashCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		byte[] resultsize = new byte[2];
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		System.arraycopy(ipmiMessage.data, dataIndex , resultsize, 0 ,resultsize.length);
		// The body's first two bytes are decoded with twoBytesToInt as the count written.
		return ByteUtility.twoBytesToInt(resultsize);
	}

	public byte eraseFlash(byte[] data) throws Exception {
		IPMIMessage ipmiMessage = eraseFlashCommand(data);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call eraseFlashCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		return ipmiMessage.data[dataIndex];
	}

	public byte protectFlash(byte[] data1, byte data2) throws Exception {
		IPMIMessage ipmiMessage = protectFlashCommand(data1, data2);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call protectFlashCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		return ipmiMessage.data[dataIndex];
	}

	public int eraseCopyFlash(int sourceOffset,int destinationOffset,int size) throws Exception {
		byte[] sourceOffsetBytes = new byte[4];
		ByteUtility.intTo4Bytes(sourceOffsetBytes, 0, sourceOffset);
		byte[] destinationOffsetBytes = new byte[4];
		ByteUtility.intTo4Bytes(destinationOffsetBytes, 0, destinationOffset);
		byte[] sizeBytes = new byte[4];
		ByteUtility.intTo4Bytes(sizeBytes, 0, size);
		IPMIMessage ipmiMessage = eraseCopyFlashCommand(sourceOffsetBytes, destinationOffsetBytes, sizeBytes);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call eraseCopyFlashCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		byte[] lengthRaw = new byte[4];
		System.arraycopy(ipmiMessage.data, dataIndex , lengthRaw, 0, 4);
		// The device echoes the length it erase-copied, four bytes LSB first. flashWorker compares
		// it with sendIn and flashWorker90Section with sizeToFlash.
		return ByteUtility.fourBytesToIntByLSBFirst(lengthRaw);
	}

	public ECFStatus getECFStatus() throws Exception {
		IPMIMessage ipmiMessage = getECFStatusCommand();
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call getECFStatusCommand failed");
		}
		// Unlike most wrappers, this one makes no isFail check: any reply with completion code 0
		// is decoded. The pollers read progress[0] as a percent.
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		ECFStatus ret = new ECFStatus();
		// status comes from body bytes 0-3 (reply offsets 12-15) and progress from body bytes 4-5
		// (offsets 16-17).
		System.arraycopy(ipmiMessage.data, dataIndex , ret.status, 0, 4);
		System.arraycopy(ipmiMessage.data, dataIndex+4 , ret.progress, 0, 2);
		return ret;
	}

	public VerifyStatus getVerifyStatus() throws Exception {
		IPMIMessage ipmiMessage = getVerifyStatusCommand();
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call getVerifyStatusCommand failed");
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		VerifyStatus ret = new VerifyStatus();
		// Reply offsets: status from 12 (two bytes copied into the four-byte field), offset from
		// 16 and progress from 20, so the reply needs at least 22 bytes.
		System.arraycopy(ipmiMessage.data, dataIndex , ret.status, 0, 2);
		System.arraycopy(ipmiMessage.data, dataIndex+4 , ret.offset, 0, 4);
		System.arraycopy(ipmiMessage.data, dataIndex+4+4 , ret.progress, 0, 2);
		return ret;
	}

	public byte[] verifyFlash(int data1,int data2,int data3) throws Exception {
		byte[] data1Bytes = new byte[4];
		ByteUtility.intTo4Bytes(data1Bytes, 0, data1);
		byte[] data2Bytes = new byte[4];
		ByteUtility.intTo4Bytes(data2Bytes, 0, data2);
		byte[] data3Bytes = new byte[4];
		ByteUtility.intTo4Bytes(data3Bytes, 0, data3);
		IPMIMessage ipmiMessage = verifyFlashCommand(data1Bytes, data2Bytes, data3Bytes);
		// Completion code 0x17 is accepted alongside 0. Any other nonzero code, or a null reply,
		// throws.
		if( ipmiMessage==null || (ipmiMessage.completionCode !=0 && (int)ipmiMessage.completionCode!=0x17)) {
			throw new IPMIException("Call verifyFlashCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		byte[] ret = new byte[4];
		// Returns the first four body bytes raw. Every flow in this class discards this value and
		// relies on the exceptions to detect a failed verify.
		System.arraycopy(ipmiMessage.data, dataIndex , ret, 0, 4);
		return ret ;
	}

	public byte[] readMemory(int data1,byte data2,byte[] data3) throws Exception {
		byte[] data1Bytes = new byte[4];
		ByteUtility.intTo4Bytes(data1Bytes, 0, data1);
		IPMIMessage ipmiMessage = readMemoryCommand(data1Bytes, data2, data3);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call readMemoryCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		// Like readFlash, returns every byte after the header, so the caller sees as much as the
		// device sent.
		byte[] ret = new byte[ipmiMessage.data.length - header.raw.length];
		System.arraycopy(ipmiMessage.data, dataIndex , ret, 0, ret.length);
		return ret ;
	}

	public int writeMemory(int data1,byte data2,byte[] data3) throws Exception {
		byte[] data1Bytes = new byte[4];
		ByteUtility.intTo4Bytes(data1Bytes, 0, data1);
		IPMIMessage ipmiMessage = writeMemoryCommand(data1Bytes, data2, data3);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call writeMemoryCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		// Two body bytes decoded with twoBytesToInt. The upload loops ignore this count and react
		// only to an exception.
		byte[] ret = new byte[2];
		System.arraycopy(ipmiMessage.data, dataIndex , ret, 0, ret.length);
		return ByteUtility.twoBytesToInt(ret);
	}

	public int copyMemory(byte[] data1,byte[] data2,byte[] data3) throws Exception {
		IPMIMessage ipmiMessage = copyMemoryCommand(data1, data2, data3);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call copyMemoryCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		byte[] lengthRaw = new byte[4];
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		System.arraycopy(ipmiMessage.data, dataIndex , lengthRaw, 0, 4);
		return ByteUtility.fourBytesToIntByLSBFirst(lengthRaw);
	}

	public byte[] compareMemory(byte[] data1,byte[] data2,byte[] data3) throws Exception {
		IPMIMessage ipmiMessage = compareMemoryCommand(data1, data2, data3);
		if( ipmiMessage==null || (ipmiMessage.completionCode !=0)) {
			throw new IPMIException("Call compareMemoryCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		byte[] ret = new byte[4];
		System.arraycopy(ipmiMessage.data, dataIndex , ret, 0, 4);
		return ret ;
	}

	public int clearMemory(byte[] data1,byte[] data2) throws Exception {
		IPMIMessage ipmiMessage = clearMemoryCommand(data1,data2);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call clearMemoryCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		byte[] lengthRaw = new byte[4];
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		System.arraycopy(ipmiMessage.data, dataIndex , lengthRaw, 0, 4);
		return ByteUtility.fourBytesToIntByLSBFirst(lengthRaw);
	}

	public StatusResult getBootConfig(byte[] name) throws Exception {
		IPMIMessage ipmiMessage = getBootConfigCommand(name);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call getBootConfig failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		// Body layout: one status byte, then the value bytes up to the end of the reply. A reply
		// that ends after the status byte gives a zero-length result.
		byte status = ipmiMessage.data[dataIndex];
		dataIndex += 1;
		byte[] result = new byte[ipmiMessage.data.length - dataIndex];
		System.arraycopy(ipmiMessage.data, dataIndex , result, 0, result.length);
		StatusResult ret = new StatusResult();
		ret.status = status;
		ret.result = result;
		return ret;
	}

	public byte setBootConfig(byte[] data1,byte[] data2) throws Exception {
		IPMIMessage ipmiMessage = setBootConfigCommand(data1,data2);
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call setBootConfig failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		return ipmiMessage.data[dataIndex];
	}

	public StatusResult getBootVars() throws Exception {
		IPMIMessage ipmiMessage = getBootVarsCommand();
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call getBootVarsCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		// Same layout as getBootConfig. Here result holds the variable names separated by NUL
		// bytes, which backupBootConfig splits.
		byte status = ipmiMessage.data[dataIndex];
		dataIndex += 1;
		byte[] result = new byte[ipmiMessage.data.length - dataIndex];
		System.arraycopy(ipmiMessage.data, dataIndex , result, 0, result.length);
		StatusResult ret = new StatusResult();
		ret.status = status;
		ret.result = result;
		return ret;
	}

	public byte deactivateFlash() throws Exception {
		IPMIMessage ipmiMessage = deactivateFlashCommand();
		if( ipmiMessage==null || ipmiMessage.completionCode !=0 ) {
			throw new IPMIException("Call deactivateFlashCommand failed");
		}
		// check return result
		byte resultCode = this.yafuStatus.isFail(ipmiMessage.data);
		if( resultCode !=0 ) {
			throw new IPMIException(this.yafuStatus.getErrorMessage(resultCode));
		}
		YafuHeader header = new YafuHeader();
		int dataIndex = 0;
		System.arraycopy(ipmiMessage.data, dataIndex , header.raw, 0, header.raw.length);
		dataIndex += header.raw.length;
		// Returns the first body byte after the header. The flows ignore it and rely on the
		// exceptions above.
		return ipmiMessage.data[dataIndex];
	}

	public void dropResetDevice(int delay) throws Exception {
		byte[] data = new byte[2];
		// The delay goes out as two bytes. The flows pass 5 and main_test passes 1.
		ByteUtility.intTo2Bytes(data, 0, delay);
		resetDeviceCommand(data);
	}

	//---------------------------------------------------------
	//
	//	Firmware File Function
	//
	//---------------------------------------------------------
	public FirmwareFile getFirmwareFile(String filename) {
		return new FirmwareFile(filename);
	}

	//---------------------------------------------------------
	//
	//	Setter / Getter
	//
	//---------------------------------------------------------
	public void setProgress(Progress progress) {
		this.progress = progress;
	}

	public void setPreLoadFirmwareFile(FirmwareFile file) {
		this.preLoadFirmwareFile = file;
	}

	public Progress getProgress() { return this.progress; }

	public FirmwareFile getPreLoadFirmwareFile() { return this.preLoadFirmwareFile; }


	//---------------------------------------------------------
	//
	//	Flash Flow
	//
	//---------------------------------------------------------
	public SortedMap<String,byte[]> backupBootConfig() throws Exception {
		// TreeMap keeps the names sorted, so restoreBootConfig writes them back in alphabetical
		// order. A name listed twice keeps only its last value.
		SortedMap<String,byte[]> sortMap = new TreeMap<String, byte[]>();
		StatusResult result = getBootVars();
		// turn NUL separators into spaces so the names can be tokenized
		for(int i=0; i<result.result.length; i++) {
			if(result.result[i] == 0) {
				result.result[i] = (byte)0x20;
			}
		}
		// With names "alpha\0beta\0" the buffer becomes "alpha beta " and yields the tokens alpha
		// and beta. Runs of separators produce no empty tokens.
		StringTokenizer st = new StringTokenizer(new String(result.result)," ");
		while (st.hasMoreTokens()) {
		    String key = st.nextToken();
		    // Sends one getBootConfig request per name, so backup time grows with the number of
		    // variables. A failing read throws and abandons the whole backup.
		    byte[] value = this.getBootConfig(key.getBytes()).result;
		    sortMap.put(key, value);
		}
		return sortMap;
	}

	public void restoreBootConfig(SortedMap<String,byte[]> sortMap) throws Exception {
	    // Keys are replayed in the map's order. The first setBootConfig failure throws and leaves
	    // the later keys unwritten.
	    Iterator key = sortMap.keySet().iterator();
	    while(key.hasNext()) {
	    	String keyString = (String)key.next();
	    	byte[] value = (byte[]) sortMap.get(keyString);
	    	setBootConfig(keyString.getBytes(), value);
	    }
	}

	public boolean flashFlow_ATEN2AMI(String filename) throws Exception {
		// Flashes the whole image with no module skipping, then leaves flash mode and resets with
		// a delay value of 5.
		sendMessage("Reading Firmware file ...");
		FirmwareFile file;
		if( this.preLoadFirmwareFile !=null ) {
			file = this.preLoadFirmwareFile;
		} else {
			file = new FirmwareFile(filename);
		}
		sendMessage("Enter to Flash Mode");
		// The first sleep scales with the delay the device returns, 500 ms per unit, then a fixed
		// 5 s follows: a delay of 4 waits 2 s plus 5 s. Interrupts during either wait are
		// swallowed.
		byte delay = this.activateFlashMode();
		try {
			Thread.sleep(delay*500);
		} catch(InterruptedException e) {
		}
		try {
			Thread.sleep(5*1000);
		} catch(InterruptedException e) {
		}
		// The worker does all writing and verifying. An exception from it skips deactivation and
		// reset and propagates to the caller.
		flashWorker_ATEN2AMI(file);
		sendMessage("Deactivate flash Mode");
		this.deactivateFlash();
		sendMessage("Resetting the firmware After 5 second");
		// dropResetDevice does not wait for a reply, so the method reports success right after
		// sending it.
		this.dropResetDevice(5);
		sendMessage("Finished. (BMC needs 1 minute to restart)");
		return true;
	}

	public boolean flashFlow(String filename, boolean preserveBootParams, boolean preserveConfig, boolean backupConfig) throws Exception {
		// Overload that sends a flag of 1 when entering flash mode.
		return flashFlow(filename,preserveBootParams,preserveConfig,backupConfig,(byte)1);
	}

	public boolean flashFlow(String filename, boolean preserveBootParams, boolean preserveConfig, boolean backupConfig, byte delayTime) throws Exception {
		sendMessage("Reading Firmware file ...");
		FirmwareFile file;
		if( this.preLoadFirmwareFile !=null ) {
			file = this.preLoadFirmwareFile;
		} else {
			file = new FirmwareFile(filename);
		}
		// check file signature $MODULE$
		sendMessage("Getting Boot FMHInfo ...");
		// The image must contain a module named boot, or it is rejected before any request reaches
		// the device. This call also parses the whole file in 8192-byte blocks.
		FMHInfo bootFMH = file.getBootFMH();
		if( bootFMH == null ) {
			throw new Exception("Invalid file");
		}
		sendMessage("Getting Config FMHInfo ...");
		// A missing params module is accepted only when preserveConfig is true, because
		// flashWorker dereferences configFMH only when preserveConfig is false.
		FMHInfo configFMH = file.getConfigFMH();
		if( configFMH == null && !preserveConfig ) {
			throw new Exception("Invalid file");
		}
		sendMessage("Enter to Flash Mode");
		// delayTime is the flag sent to the device, and the byte it answers is the delay. The wait
		// is the same 500 ms per unit plus 5 s as in flashFlow_ATEN2AMI.
		byte delay = this.activateFlashMode(delayTime);
		try {
			Thread.sleep(delay*500);
		} catch(InterruptedException e) {
		}
		try {
			Thread.sleep(5*1000);
		} catch(InterruptedException e) {
		}

		SortedMap<String,byte[]> sortMap = null;

		// The boot variables are read after entering flash mode and written back after the worker
		// finishes, while the device is still in flash mode.
		if( backupConfig) {
			sendMessage("Backup boot config");
			sortMap = this.backupBootConfig();
		}

		flashWorker(file, preserveBootParams, preserveConfig);

		if( backupConfig ){
			sendMessage("Restore boot config");
			this.restoreBootConfig(sortMap);
		}

		sendMessage("Deactivate flash Mode");
		this.deactivateFlash();
		sendMessage("Resetting the firmware After 5 second");
		this.dropResetDevice(5);
		sendMessage("Finished. (BMC takes 1 minute to restart)");
		return true;
	}

	private void flashWorker(FirmwareFile file, boolean preserveBootParams, boolean preserveConfig) throws Exception {
		// Five slots for the durations of the first five blocks, filled from index 4 down to 0 as
		// countDown falls.
		long[] elapseTimeList = new long[5];
		// Stays 0 until the boot region has been skipped once, then 1, so later blocks past that
		// region are written normally.
		int targetToSkipStart = 0;
		// Same one-time flag for the params region.
		int targetToSkipEnd = 0;
		FMHInfo bootFMH = file.getBootFMH();
		FMHInfo configFMH = file.getConfigFMH();
		// Only flashEraseBlkSize from this reply is used. It sets the size of every allocate,
		// erase-copy and verify round below.
		FlashInfo flashInfo = this.getFlashInfo();
		this.getFirmwareInfo();
		this.getStatus();
		// The file is opened once and closed in the finally block, including when a request
		// throws.
		RandomAccessFile in = new RandomAccessFile(file.firmware,"r");
		try {
		int flashEraseBlkSize = ByteUtility.fourBytesToIntByLSBFirst(flashInfo.flashEraseBlkSize);

		// the first 5 blocks are timed, their average estimates the time left
		int countDown = 5;
		long averageElapseTime = 0;

		int total = 0;
		int sendIn = 0;
		// Each pass handles one erase block at file offset total: allocate device memory, upload
		// the block in 512-byte writes, erase-copy it into flash at the same offset, verify and
		// free.
		while(total < file.fileSize()) {
			Calendar before = Calendar.getInstance();
			// With preserveBootParams false, the first block that starts at or reaches past the
			// boot module's fmhLocation is not written, and total jumps by allocatedSize instead.
			// With a 0x10000 block and boot at 0 with 0x40000 allocated, writing starts at
			// 0x40000.
			if( !preserveBootParams && (total==ByteUtility.fourBytesToIntByLSBFirst(bootFMH.fmhLocation) || total+flashEraseBlkSize > ByteUtility.fourBytesToIntByLSBFirst(bootFMH.fmhLocation))) {
				if( targetToSkipStart==0 ) {
					total+= ByteUtility.fourBytesToIntByLSBFirst(bootFMH.allocatedSize);
					targetToSkipStart=1;
					continue;
				 }
			}
			// Same one-time jump for the params module when preserveConfig is false. configFMH is
			// only dereferenced in that case, so it may be null when preserveConfig is true.
			if( !preserveConfig && (total==ByteUtility.fourBytesToIntByLSBFirst(configFMH.fmhLocation) || total+flashEraseBlkSize > ByteUtility.fourBytesToIntByLSBFirst(configFMH.fmhLocation))) {
				if( targetToSkipEnd ==0 ) {
					total+= ByteUtility.fourBytesToIntByLSBFirst(configFMH.allocatedSize);
					targetToSkipEnd=1;
					continue;
				}
			}
			// The last block is trimmed to the bytes left. A file of 0x25000 with total at 0x20000
			// and 0x10000 blocks sends 0x5000.
			sendIn = flashEraseBlkSize;
			if( total+sendIn > file.fileSize()) {
				sendIn = (int)(file.fileSize()-total);
			}
			// Device memory for one block. The returned address is where the slices go, and what
			// erase-copy, verify and free take.
			int addr = this.allocateMemory(sendIn);
			int startIndex = total; // should be start from current "total" size
			int insertIndex = addr;
			while(startIndex < total+sendIn) {
				int fileEndIndex = startIndex+sendIn;
				int sliceSize = 512;
				if( startIndex+sliceSize > fileEndIndex ) {
					sliceSize = fileEndIndex - startIndex;
				}
				byte[] data = new byte[sliceSize];
				// Seeking to startIndex before each read keeps the file position and the device
				// address advancing together.
				in.seek(startIndex);
				int byteReaded = in.read(data);
				if(byteReaded <= 0) {
					mout.println("RandomAccessFile got error, read count = "+byteReaded);
				}
				// Each slice gets up to four tries. Only IPMIException is retried, and the fourth
				// failure is rethrown.
				int retryCount = 0;
				boolean success = false;
				do {
					try {
						this.writeMemory(insertIndex, (byte)8, data);
						success = true;
					} catch (IPMIException e) {
						retryCount ++;
						if( retryCount > 3 ) {
							throw e;
						}
					}
				}while(success != true);
				startIndex+=sliceSize;
				insertIndex+=sliceSize;
			}
			// The device copies sendIn bytes from addr into flash at offset total and echoes the
			// length. A mismatch aborts the flash.
			int writedSize = this.eraseCopyFlash(addr, total, sendIn);
			if( writedSize != sendIn ) {
				throw new Exception("Error in EraaseAndFlash");
			}
			// verifyFlash throws on a failed check, so reaching the next line means this block
			// passed.
			this.verifyFlash(addr, total, sendIn);
			int freeMemResult = this.freeMemory(addr);
			if( freeMemResult !=0 ) {
				throw new Exception("Error in freeMemory");
			}
			total += sendIn;

			Calendar after = Calendar.getInstance();
			// countDown falls from 5 to 0 over the first five blocks, each storing its duration.
			// At 0 the average is taken, and from the sixth block on the else branch uses it.
			if( --countDown >=0 ) {
				long duration = after.getTime().getTime() - before.getTime().getTime();
				elapseTimeList[countDown] = duration;
				if( countDown == 0 ) {
					for(int i=0;i<5;i++) {
						averageElapseTime +=elapseTimeList[i];
					}
					averageElapseTime = averageElapseTime/5;
				}
			} else {
				// Remaining whole blocks times the average: 655,360 bytes left at 65,536 per block
				// and a 2,000 ms average gives 20,000 ms. The integer division drops a partial
				// last block.
				long estimateTimLeft = ((file.fileSize()-total)/sendIn)*averageElapseTime;
				if( progress!=null) progress.left(estimateTimLeft);
			}

			if( progress!=null) {
				long endSize = file.fileSize();
				if( endSize !=0 ) {
					// Percent of file offset reached, which counts skipped regions as done:
					// 131,072 of 524,288 gives 25.
					long percent = (total*100)/endSize;
					progress.setValue((int)percent);
					progress.message(percent+"% ( "+separatedNumber(total)+" bytes / "+separatedNumber(file.fileSize())+" bytes )");
				}
			} else {
				// Without a listener, one dot per block. The line is ended once at most 512 bytes
				// remain.
				mout.print(".");
				if( total+512>= file.fileSize()) {
					mout.println("");
				}
			}
		}
		// Reports zero time left after the last block.
		if( progress!=null) progress.left(0);
		} finally {
			in.close();
		}
	}

	private void flashWorker_ATEN2AMI(FirmwareFile file) throws Exception {
		// Runs the same block loop as flashWorker without the boot and params skips, so every byte
		// of the file is written. getBootFMH and getConfigFMH still run, which parses the image
		// and throws if any 8192-byte block reads short.
		long[] elapseTimeList = new long[5];
		file.getBootFMH();
		file.getConfigFMH();
		FlashInfo flashInfo = this.getFlashInfo();
		this.getFirmwareInfo();
		this.getStatus();
		RandomAccessFile in = new RandomAccessFile(file.firmware,"r");
		try {
		int flashEraseBlkSize = ByteUtility.fourBytesToIntByLSBFirst(flashInfo.flashEraseBlkSize);

		// the first 5 blocks are timed, their average estimates the time left
		int countDown = 5;
		long averageElapseTime = 0;

		int total = 0;
		int sendIn = 0;
		while(total < file.fileSize()) {
			Calendar before = Calendar.getInstance();

			sendIn = flashEraseBlkSize;
			if( total+sendIn > file.fileSize()) {
				sendIn = (int)(file.fileSize()-total);
			}
			// Allocation, slicing, retries, erase-copy, verify and free follow flashWorker step
			// for step.
			int addr = this.allocateMemory(sendIn);
			int startIndex = total; // should be start from current "total" size
			int insertIndex = addr;
			while(startIndex < total+sendIn) {
				int fileEndIndex = startIndex+sendIn;
				int sliceSize = 512;
				if( startIndex+sliceSize > fileEndIndex ) {
					sliceSize = fileEndIndex - startIndex;
				}
				byte[] data = new byte[sliceSize];
				in.seek(startIndex);
				int byteReaded = in.read(data);
				if(byteReaded <= 0) {
					mout.println("RandomAccessFile got error, read count = "+byteReaded);
				}
				int retryCount = 0;
				boolean success = false;
				do {
					try {
						this.writeMemory(insertIndex, (byte)8, data);
						success = true;
					} catch (IPMIException e) {
						retryCount ++;
						if( retryCount > 3 ) {
							throw e;
						}
					}
				}while(success != true);
				startIndex+=sliceSize;
				insertIndex+=sliceSize;
			}
			int writedSize = this.eraseCopyFlash(addr, total, sendIn);
			if( writedSize != sendIn ) {
				throw new Exception("Error in EraaseAndFlash");
			}
			this.verifyFlash(addr, total, sendIn);
			int freeMemResult = this.freeMemory(addr);
			if( freeMemResult !=0 ) {
				throw new Exception("Error in freeMemory");
			}

			total += sendIn;

			Calendar after = Calendar.getInstance();
			if( --countDown >=0 ) {
				long duration = after.getTime().getTime() - before.getTime().getTime();
				elapseTimeList[countDown] = duration;
				if( countDown == 0 ) {
					for(int i=0;i<5;i++) {
						averageElapseTime +=elapseTimeList[i];
					}
					averageElapseTime = averageElapseTime/5;
				}
			} else {
				// Same estimate as flashWorker with the factors swapped. The division of remaining
				// bytes by sendIn still happens first.
				long estimateTimLeft = averageElapseTime*((file.fileSize()-total)/sendIn);
				if( progress!=null) progress.left(estimateTimLeft);
			}

			if( progress!=null) {
				long endSize = file.fileSize();
				if( endSize !=0 ) {
					long percent = (total*100)/endSize;
					progress.setValue((int)percent);
					progress.message(percent+"% ( "+separatedNumber(total)+" bytes / "+separatedNumber(file.fileSize())+" bytes )");
				}
			} else {
				mout.print(".");
				if( total+512>= file.fileSize()) {
					mout.println("");
				}
			}
		}
		if( progress!=null) progress.left(0);
		} finally {
			in.close();
		}
	}

	private void flashWorker90(FirmwareFile file) throws Exception {
		// Uploads the whole image into one device allocation, then erase-copies it to flash offset
		// 0 in a single request and polls until done, then verifies and polls again before freeing
		// the memory.
		Calendar.getInstance();
		Status status = this.getStatus();
		RandomAccessFile in = new RandomAccessFile(file.firmware,"r");
		FlashInfo flashInfo = this.getFlashInfo();
		int flashEraseBlkSize = ByteUtility.fourBytesToIntByLSBFirst(flashInfo.flashEraseBlkSize);

		int maxSize = (int)file.fileSize();
		// One allocation sized to the whole file. maxSize is the file length cast to int.
		int addr = this.allocateMemory(maxSize);
		if( this.progress == null) {
			mout.print("Uploading ");
		}

		// Slices start at 1024 bytes. After a failed write, later slices drop to 128.
		int sectionSize = 1024;
		int insertIndex = addr;
		int total = 0;

		int lastPercent = 0;

		while(total < maxSize) {
			int sliceSize = sectionSize;
			if( total+sectionSize > maxSize) {
				sliceSize = maxSize-total;
			}
			byte[] data = new byte[sliceSize];
			in.seek(total);
			int byteReaded = in.read(data);
			if(byteReaded <= 0) {
				mout.println("RandomAccessFile got error, read count = "+byteReaded);
			}
			int retryCount = 0;
			boolean success = false;
			do {
				try {
					this.writeMemory(insertIndex, (byte)8, data);
					success = true;
				} catch (IPMIException e) {
					retryCount++;
					mout.println("writeMemory got error #"+retryCount+",reduce chunkSize =128");
					if( retryCount > 3 ) {
						throw e;
					}
					// The retry resends the same data array. The smaller size only applies from
					// the next slice onwards.
					sectionSize = 128;
				}
			}while(success != true);
			total += sliceSize;
			insertIndex += sliceSize;
			long endSize = file.fileSize();
			long currentSize = total;
			int percent;
			if( endSize !=0 ) {
				percent = (int)(currentSize*100/endSize);
			} else {
				percent = 0;
			}
			if( progress !=null ) {
				progress.setValue((int)percent);
				progress.message("Uploading "+percent+"% ( "+separatedNumber(total)+" bytes / "+separatedNumber(file.fileSize())+" bytes )");
			}  else {
				// print progress
				if( percent > lastPercent ) {
					// Prints a '>' for each even percent crossed. For last 3 and new 8, i runs
					// over 3 to 7 and prints at 4 and 6, one mark per two percent.
					for(int i=0; i <(percent-lastPercent); i++) {
						if( (i+lastPercent) %2 ==0 ) {
							mout.print(">");
						}
					}
					lastPercent = percent;
				}
			}
		}
		sendMessage("100% ");
		if( this.progress == null) {
			mout.print("Upgrading ");
		}

		// The device copies the full upload to flash offset 0 and must echo maxSize.
		int writedSize = this.eraseCopyFlash(addr, 0, maxSize);
		if( writedSize != maxSize ) {
			throw new IPMIException("Error in EraseAndFlash");
		}

		int retryTry = 0;
		int lastECFPercent = 0;
		boolean success = false;

		// Polls every 2 s until progress[0] reads 100. A failing status read is retried at once
		// without sleeping, and the tenth failure throws.
		do {
			ECFStatus ecfStatus = null;
			try {
				ecfStatus = getECFStatus();
			} catch (Exception ex) {
				retryTry ++;
				if(retryTry == 10) {
					throw new IPMIException("ECFStatusException error (retry Count = 10)");
				}
				continue;
			}
			if( (int)ecfStatus.progress[0] == 100 ) {
				success = true;
			} else {
				try {
					Thread.sleep(2*1000);
				} catch(InterruptedException e) {
				}
			}
			if( this.progress !=null ) {
				progress.setValue((int)ecfStatus.progress[0]);
				progress.message("Upgrading "+(int)ecfStatus.progress[0]+"%");
			}  else {
				// print progress
				if( (int)ecfStatus.progress[0] > lastECFPercent ) {
					for(int i=0; i <((int)ecfStatus.progress[0]-lastECFPercent); i++) {
						if( (i+lastECFPercent) %2 ==0 ) {
							mout.print(">");
						}
					}
					lastECFPercent = (int)ecfStatus.progress[0];
				}
			}
		} while(success==false);

		sendMessage("100% ");
		if( this.progress==null ) {
			mout.print("Verifying ");
		}


		// verify
		this.verifyFlash(addr, 0, maxSize);
		// Polls the verify progress every 2 s until it reads 100. Unlike the erase loop, a failing
		// status read here is not caught and ends the flash.
		VerifyStatus verifyStatus = null;
		int lastVerifyPercent = 0;
		success = false;
		do{
			verifyStatus = this.getVerifyStatus();
			if( (int)verifyStatus.progress[0] == 100) {
				success = true;
			} else {
				try {
					Thread.sleep(2*1000);
				} catch(InterruptedException e) {
				}
			}
			if( this.progress!=null ) {
				progress.setValue((int)verifyStatus.progress[0]);
				progress.message("Verifying "+(int)verifyStatus.progress[0]+"%");
			} else {
				// print progress
				if( (int)verifyStatus.progress[0] > lastVerifyPercent ) {
					for(int i=0; i <((int)verifyStatus.progress[0]-lastVerifyPercent); i++) {
						if( (i+lastVerifyPercent) %2 ==0 ) {
							mout.print(">");
						}
					}
					lastVerifyPercent = (int)verifyStatus.progress[0];
				}
			}

		}while(success==false);
		sendMessage("100% ");
		int freeMemResult = this.freeMemory(addr);
		if( freeMemResult !=0 ) {
			throw new IPMIException("Error in freeMemory");
		}
		in.close();
	}

	private void flashWorker90PreserveConfig(FirmwareFile file) throws Exception {
		// Uploads the whole image to device memory with a shrinking chunk size, then erase-copies
		// and verifies the parts before and after the conf module. The conf module's flash range
		// is never passed to eraseCopyFlash.
		Calendar.getInstance();
		Status status = this.getStatus();
		RandomAccessFile in = new RandomAccessFile(file.firmware,"r");
		try {
		FlashInfo flashInfo = this.getFlashInfo();
		int flashEraseBlkSize = ByteUtility.fourBytesToIntByLSBFirst(flashInfo.flashEraseBlkSize);

		int maxSize = (int)file.fileSize();
		// The conf module's bytes are uploaded too. Only the flash steps leave them out.
		int addr = this.allocateMemory(maxSize);


		if( this.progress == null) {
			mout.print("Uploading ");
		}
		// The chunk size halves on each consecutive failed write: 1024, 512, 256, 128. A fourth
		// failure in a row reaches 64, below the 128 floor, and rethrows.
		int chunkFirstSize = 1024;
		int sectionSize = chunkFirstSize;
		int insertIndex = addr;
		int total = 0;

		int lastPercent = 0;

		// write all bin image to target
		while(true) {
			int reduceTryCount = 0;
			while(total < maxSize) {
				int sliceSize = sectionSize;
				if( total+sectionSize > maxSize) {
					sliceSize = maxSize-total;
				}
				byte[] data = new byte[sliceSize];
				in.seek(total);
				int byteReaded = in.read(data);
				if(byteReaded <= 0) {
					mout.println("RandomAccessFile got error, read count = "+byteReaded);
				}
				try {
					this.writeMemory(insertIndex, (byte)8, data);
				} catch (IPMIException e) {
					// halve the chunk size and retry the same offset
					reduceTryCount++;
					sectionSize /= 2;
					mout.println("writeMemory got error #"+reduceTryCount+",reduce chunkSize ="+(sectionSize));
					mout.print("Uploading ");
					if( reduceTryCount > 7 || sectionSize < 128 ) {
						throw e;
					}
					// Resetting lastPercent reprints the '>' marks from 0 after the fresh
					// "Uploading " label.
					lastPercent = 0;
					continue;
				}
				total += sliceSize;
				insertIndex += sliceSize;
				long endSize = file.fileSize();
				long currentSize = total;
				int percent;
				if( endSize !=0 ) {
					percent = (int)(currentSize*100/endSize);
				} else {
					percent = 0;
				}
				if( progress !=null ) {
					progress.setValue((int)percent);
					progress.message("Uploading "+percent+"% ( "+separatedNumber(total)+" bytes / "+separatedNumber(file.fileSize())+" bytes )");
				}  else {
					// print progress
					if( percent > lastPercent ) {
						for(int i=0; i <(percent-lastPercent); i++) {
							if( (i+lastPercent) %2 ==0 ) {
								mout.print(">");
							}
						}
						lastPercent = percent;
					}
				}
				// the error count starts again after each successful write
				reduceTryCount = 0;
			}
			break;
		}
		sendMessage("100% ");
		// The conf module's fmhLocation and allocatedSize mark the hole, [fmhLocation, fmhLocation
		// + allocatedSize), in flash. A missing conf module throws only after the full upload.
		FMHInfo configFMH = file.getFMHbyName("conf");
		if(configFMH ==null) {
			throw new IPMIException("Error in getFMHbyName");
		}
		int flashConfigOffset = ByteUtility.fourBytesToIntByLSBFirst(configFMH.fmhLocation);
		int sizeConfig = ByteUtility.fourBytesToIntByLSBFirst(configFMH.allocatedSize);
		// Example with a 16 MiB image and conf at 0x400000 sized 0x100000: the first call flashes
		// 0x400000 bytes from addr to offset 0, and the second flashes 0xB00000 bytes from
		// addr+0x500000 to offset 0x500000.
		this.flashWorker90Section(" Before conf",addr, 0, flashConfigOffset, maxSize, 0,true);
		this.flashWorker90Section("",addr+flashConfigOffset+sizeConfig, flashConfigOffset+sizeConfig, maxSize-flashConfigOffset-sizeConfig, maxSize,flashConfigOffset,true);
		// Both ranges are erase-copied before either is verified. The verify calls reuse the same
		// address, offset and size triples.
		this.flashWorker90SectionVerify(" Before conf",addr, 0, flashConfigOffset, maxSize, 0,false);
		this.flashWorker90SectionVerify("",addr+flashConfigOffset+sizeConfig, flashConfigOffset+sizeConfig, maxSize-flashConfigOffset-sizeConfig, maxSize,flashConfigOffset,true);
		int freeMemResult = this.freeMemory(addr);
		if( freeMemResult !=0 ) {
			throw new IPMIException("Error in freeMemory");
		}

		} finally {
			in.close();
		}
	}


	private void flashWorker90Section(String prefix, int addr,int flashAddr,int sizeToFlash, int totalSizeToFlash, int flashedSize,boolean showSuccessFlag) throws Exception {
		// Erase-copies one range and polls until the device reports 100. The range's progress is
		// mapped onto the whole image, so consecutive calls draw one continuous bar.
		if(totalSizeToFlash == 0) {
			throw new IPMIException("Error in divid 0 (totalSizeToFlash = 0)");
		}
		// Starting point for the '>' marks, as a percent of the whole image: flashedSize 0x400000
		// of 0x1000000 gives 25.
		int lastPercent = (flashedSize*100)/totalSizeToFlash;
		// Only the call that starts at flashedSize 0 prints the "Upgrading " label.
		if( flashedSize == 0 && progress==null ) {
			mout.print("Upgrading ");
		}

		int writedSize = this.eraseCopyFlash(addr, flashAddr, sizeToFlash);
		if( writedSize != sizeToFlash ) {
			throw new IPMIException("Error in EraseAndFlash");
		}
		int retryTry = 0;
		boolean success = false;
		int percent = 0;
		// Status reads that throw are retried after a 2 s pause. The tenth failure ends the flash.
		do {
			ECFStatus ecfStatus = null;
			try {
				ecfStatus = getECFStatus();
			} catch (Exception ex) {
				retryTry ++;
				if(retryTry == 10) {
					throw new IPMIException("ECFStatusException error (retry Count = 10)");
				}
				try {
					Thread.sleep(2*1000);
				} catch(InterruptedException e) {
				}
				continue;
			}
			if( (int)ecfStatus.progress[0] == 100 ) {
				success = true;
			} else {
				try {
					Thread.sleep(2*1000);
				} catch(InterruptedException e) {
				}
			}
			// Overall percent = range progress × range share + range start share. For the second
			// range in the example above, progress 50 gives 50×0.6875 + 31.25 = 65.6, truncated to
			// 65. Progress 100 gives exactly 100.
			percent = (int)(((double)ecfStatus.progress[0])*(sizeToFlash/(double)totalSizeToFlash)+flashAddr/(double)totalSizeToFlash*100.0);
			if( this.progress !=null ) {
				progress.setValue(percent);
				progress.message("Upgrading "+percent+"%");
			}  else {
				// print percent with step 2
				if( percent > lastPercent ) {
					// One '>' per two whole percent gained, from halved values: going from 25 to
					// 31 prints 15 − 12 = 3 marks.
					for(int i=0; i <(percent/2-lastPercent/2); i++) {
						mout.print(">");
					}
					lastPercent = percent;
				}
			}
		} while(success==false);
		// percent reaches 100 only when this range ends at totalSizeToFlash, so only that call
		// prints the final marker.
		if( percent == 100 ) {
			sendMessage("100% ");
		}
	}

	private void flashWorker90SectionVerify(String prefix, int addr,int flashAddr,int sizeToFlash, int totalSizeToFlash, int flashedSize,boolean showSuccessFlag) throws Exception {
		// Applies the same progress mapping as flashWorker90Section to the verify status. Success
		// needs both progress[0] equal to 100 and status[0] equal to 22.
		if(totalSizeToFlash == 0) {
			throw new IPMIException("totalSizeToVerify error (divid totalSizeToVerify = 0)");
		}
		int lastPercent = (flashedSize*100)/totalSizeToFlash;
		if( flashedSize == 0 && progress==null ) {
			mout.print("Verifying ");
		}
		this.verifyFlash(addr, flashAddr, sizeToFlash);
		VerifyStatus verifyStatus = null;
		int retryVerify = 0;
		boolean success = false;
		int percent = 0;
		do{
			try {
				verifyStatus = this.getVerifyStatus();
			} catch(Exception e) {
				// Failed status reads get a 2 s pause, with ten tries in all. The tenth failure
				// throws.
				retryVerify ++;
				if(retryVerify==10) {
					throw new IPMIException("VerifyStatusException error (retry Count = 10)");
				}
				try {
					Thread.sleep(2*1000);
				} catch(InterruptedException ie) {
				}
				continue;
			}

			if( (int)verifyStatus.progress[0] == 100 && (int)verifyStatus.status[0] == 22) {
				success = true;
			} else {
				try {
					Thread.sleep(2*1000);
				} catch(InterruptedException e) {
				}
			}
			percent = (int)(((double)verifyStatus.progress[0])*(sizeToFlash/(double)totalSizeToFlash)+flashAddr/(double)totalSizeToFlash*100.0);
			if( this.progress !=null ) {
				progress.setValue(percent);
				progress.message("Verifying "+percent+"%");
			}  else {
				// print percent with step 2
				if( percent > lastPercent ) {
					for(int i=0; i <(percent/2-lastPercent/2); i++) {
						mout.print(">");
					}
					lastPercent = percent;
				}
			}

		}while(success==false);
		if( percent == 100 ) {
			sendMessage("100% ");
		}
	}

	private String separatedNumber(long number) {
		  // Puts a comma every three digits: 12323421 becomes "12,323,421". The grouping separator
		  // is set explicitly, so the default locale does not change it.
		  DecimalFormatSymbols dfs =  new DecimalFormatSymbols();
		  dfs.setGroupingSeparator('\u002c');
		  DecimalFormat formatter = new DecimalFormat("###,###,###,###" , dfs);
		  formatter.setGroupingSize(3);
		  return formatter.format(number);
	}

	public boolean flashFlow90(String filename, boolean preserveConfig) throws Exception {
		// Checks that both the image and the device carry a module named rainier, enters flash
		// mode, optionally saves the boot variables around flashWorker90PreserveConfig and
		// restores them afterwards, then leaves flash mode and resets.
		FirmwareFile file;
		if( this.preLoadFirmwareFile !=null ) {
			file = this.preLoadFirmwareFile;
		} else {
			file = new FirmwareFile(filename);
		}

		if( this.progress!=null) {
			sendMessage("Check file...");
		} else {
			mout.print("Check firmware file...");
		}
		FMHInfo rainierFMH = file.getRainerFMH();
		if( rainierFMH == null ) {
			throw new IPMIException("Invalid file (X9,B9 Renesas BMC *.ima requried)");
		}
		if( this.progress ==null ) {
			String firmwareVersionString = file.getFirmwareVersionString();
			if( firmwareVersionString == null) {
				// Without a FW_VERSION= tag, the version is built from the module's two version
				// bytes as signed ints: 1 and 15 give "1.15".
				firmwareVersionString = (int)rainierFMH.moduleVersion[0]+"."+(int)rainierFMH.moduleVersion[1];
			}
			mout.println(" Done (ver:"+firmwareVersionString+")");
		}

		if( this.progress!=null ) {
			sendMessage("Check BMC status...");
		} else {
			mout.print("Check BMC status...");
		}
		this.getFlashInfo();
		FirmwareInfo firmwareInfo = this.getFirmwareInfo();
		// The device's own module list must include rainier. Otherwise the flash stops before
		// flash mode is entered.
		FMHInfo[] fmhInfoList = this.getFMHInfo();

		// check fmh signature from taget
		boolean rainier = false;
		for(int i=0; i<fmhInfoList.length; i++) {
			if("rainier".equals((new String(fmhInfoList[i].moduleName).trim()))) {
				rainier = true;
			}
		}

		if( !rainier ) {
			throw new IPMIException("Firmware type mismatch");
		}
		if( this.progress==null ) mout.println(" Done (ver:"+firmwareInfo.getVersionString()+")");

		sendMessage("Enter to Flash Mode");
		byte delay = this.activateFlashMode();
		// Waits 5000 ms per delay unit, then another 5 s: a delay of 2 waits 15 s in all.
		try {
			Thread.sleep(delay*5000);
		} catch(InterruptedException e) {
		}
		try {
			Thread.sleep(5*1000);
		} catch(InterruptedException e) {
		}

		SortedMap<String,byte[]> sortMap = null;
		// The boot variables are saved here only when preserveConfig is true.
		// flashWorker90PreserveConfig, called below either way, skips the conf module's flash
		// range regardless of this flag.
		if( preserveConfig) {
			sortMap = this.backupBootConfig();
		}

		// flash everything except the "conf" module
 		flashWorker90PreserveConfig(file);

		if( preserveConfig){
			this.restoreBootConfig(sortMap);
		}

		this.deactivateFlash();
		sendMessage("Resetting BMC");
		this.dropResetDevice(5);
		sendMessage("Success");
		return true;
	}
	//---------------------------------------------------------
	//
	//	Facade Function
	//
	//---------------------------------------------------------
	public String checkFirmwareVersion(String filename) throws Exception {
		// Reads only the local file, and no request goes to the device. isFile rejects directories
		// and nonexistent paths before parsing.
		File fwFile = new File(filename);
		if( !fwFile.isFile() ) {
			throw new IPMIException("File not found");
		}
		FirmwareFile file = new FirmwareFile(filename);
		FMHInfo rainierFMH = file.getRainerFMH();
		if( rainierFMH == null ) {
			throw new IPMIException("Invalid file");
		}
		String firmwareVersionString = file.getFirmwareVersionString();
		if( firmwareVersionString == null) {
			// The fallback joins the first version byte as an int and the second passed through
			// ByteUtility.bcdToInt.
			firmwareVersionString = (int)rainierFMH.moduleVersion[0]+"."+ByteUtility.bcdToInt(rainierFMH.moduleVersion[1]);
		}
		return firmwareVersionString;
	}

	public void flash(String filename, boolean preserveBootParams, boolean preserveConfig, boolean backupConfig,
			String ip, String username, String password) throws Exception {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);
		// Privilege 4 is the IPMI administrator level.
		config.setPrivilege((byte)4);

		// A fresh command object is flashed rather than this one, so setProgress, setMOut and
		// setPreLoadFirmwareFile on this instance have no effect on it.
		IPMIAMIYAFUCommand yafuCmd = new IPMIAMIYAFUCommand(null);
		// A null session result returns quietly, with no exception and no flash.
		if( SessionControllerFactory.createSessionController(config,yafuCmd)==null) return ;
		try {
			yafuCmd.flashFlow(filename,preserveBootParams, preserveConfig, backupConfig);
		} catch(Exception e) {
			// Errors are printed and thrown on, so callers of flash see a failed flash.
			e.printStackTrace();
			throw e;
		}
	}

	public boolean flash90(String filename, boolean preserveConfig, String ip, String username, String password) throws Exception {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);
		config.setPrivilege((byte)4);
		// Timeout 15 and 10 retries are set for this facade only. flash leaves those settings at
		// the config's defaults.
		config.setTimeout(15);
		config.setRetry(10);

		IPMIAMIYAFUCommand yafuCmd = new IPMIAMIYAFUCommand(null);
		// Returns false both when no session is created and when any step throws. The error is
		// printed rather than rethrown.
		if( SessionControllerFactory.createSessionController(config,yafuCmd)==null) return false;
		try {
			long startTime = System.currentTimeMillis();
			yafuCmd.flashFlow90(filename,preserveConfig);
			// The elapsed time is printed through printTimeString only after a successful flash.
			printTimeString("Total Elapse Time", (System.currentTimeMillis()-startTime));
		} catch(Exception e) {
			e.printStackTrace();
			mout.println(e.getMessage());
			return false;
		}
		return true;
	}

	public void backupFirmware(String filename) throws Exception {
		// Enters flash mode, then reads flash from offset 0 up to flashSize in 768-byte requests,
		// printing each returned byte as a signed decimal.
		mout.println("Getting Current fimrware structure ...");
		FlashInfo flashInfo = this.getFlashInfo();
		mout.println("flashInfo ="+flashInfo.toString());
		mout.println("finished");
		mout.println("Enter to Flash Mode");
		sendMessage("Enter to Flash Mode");
		byte delay = this.activateFlashMode();
		try {
			// Waits 1000 ms per delay unit, then 5 s. The second sleep is outside a try, so an
			// interrupt there propagates to the caller.
			Thread.sleep(delay*1000);
		} catch(InterruptedException e) {
		}
		Thread.sleep(5*1000);
		int flashAddress = ByteUtility.fourBytesToIntByLSBFirst(flashInfo.flashAddress);
		int flashSize = ByteUtility.fourBytesToIntByLSBFirst(flashInfo.flashSize);
		int max = 768;
		// A flashSize of 0x1000000 takes 21,846 reads: 16,777,216 / 768, rounded up.
		for(int i=0; i<flashSize; i+=max) {
			mout.println("start to read flash");

			byte[] flashReturn = this.readFlash(i, (byte)8, max);
			mout.print("raw = ");
			for(byte b: flashReturn) {
				mout.print(" "+(int)b);
			}
			mout.println("");
		}
	}

	//---------------------------------------------------------
	//
	//	public Class
	//
	//---------------------------------------------------------
	public FirmwareFile createFirmwareFile(String filename) {
		return new FirmwareFile(filename);
	}

	/**
	 * Sends a status line to the listener when one is set, otherwise prints it on its own line
	 * through mout.
	 */
	private void sendMessage(String message) {
		if( this.progress!=null) {
			progress.message(message);
		} else {
			mout.println(message);
		}
	}

	public void printTimeString(String mark, long time) {
		// Zero prints nothing, and sub-second remainders are dropped. When days are nonzero, hours
		// are shown even at 0: 86,401,000 ms prints "1 day(s) 0 hr(s) 0 min 1 sec(s)".
		if( time ==0 ) return;
		// Days and hours are printed only when nonzero. 3,725,000 ms prints "1 hr(s) 2 min 5
		// sec(s)".
		long dd=time / (24*60*60*1000);
		long hh=(time%(24*60*60*1000))/(60*60*1000);
		long mm=(time%(60*60*1000))/(60*1000);
		long ss=(time%(60*1000))/(1000);
		mout.println(mark+": "+(dd>0?dd+" day(s) ":"")+(dd>0||hh>0?hh+" hr(s) ":"")+mm+" min "+ss+" sec(s)");
	}

	//---------------------------------------------------------
	//
	//	Inner Class
	//
	//---------------------------------------------------------
	public class YafuStatus {
		/**
		 * Error names keyed by the hex text of the code byte as ByteUtility.byteToHex renders it,
		 * so 0x10 must render as "10" to match. A byte with no entry yields "Udefined".
		 */
		Hashtable messages;
		public String getErrorMessage(byte b) {
			String aByte = ByteUtility.byteToHex(b);
			String message = (String)messages.get(aByte);
			return (message==null) ? "Udefined" : message;
		}

		public YafuStatus() {
			messages = new Hashtable();
			messages.put("00","YAFU_CC_NORMAL");
			messages.put("CC","YAFU_CC_INVALID_DATLEN");
			messages.put("02","YAFU_CC_ALLOC_ERR");
			messages.put("03","YAFU_CC_DEV_OPEN_ERR");
			messages.put("04","YAFU_CC_SEEK_ERR");
			messages.put("05","YAFU_CC_READ_ERR");
			messages.put("06","YAFU_CC_WRITE_ERR");
			messages.put("07","YAFU_CC_MEM_ERASE_ERR");
			messages.put("08","YAFU_CC_IN_DEACTIVATE");
			messages.put("09","YAFU_OFFSET_NOT_IN_REASE_BOUNDARY");
			messages.put("10","YAFU_SIZE_NOT_IN_REASE_BOUNDARY");
			messages.put("11","YAFU_FLASH_ERASE_FAILURE");
			messages.put("12","YAFU_INVALID_CHECKSUM");
		}

		// byte 3 = 0xFF marks a failure, the error code is then in byte 11
		public byte isFail(byte[] rawData) {
			if( rawData[3] != (byte)0xff ) {
				return 0;
			} else {
				// Offsets 3 and 11 are the last seqnum byte and the last checksum byte of the
				// 12-byte header layout, so the check looks only at the start of the reply.
				return rawData[11];
			}
		}
	}

	// Flash module header
	public class FMHInfo {

		/**
		 * The 64-byte array last passed to fromRaw, kept as given.
		 */
		public byte[] raw;

		public byte[] fmhSignature = new byte[8];  // $MODULE$
		public byte[] fmhVersion = new byte[2];
		public byte[] fmhSize = new byte[2];		// Size of FMH, Lowest significant byte first
		public byte[] allocatedSize = new byte[4];
		public byte[] fmhLocation = new byte[4];
		public byte[] fmhReserved = new byte[3];
		public byte headerChecksum;				 // CheckSum
		public byte[] moduleName = new byte[8];
		public byte[] moduleVersion = new byte[2];
		public byte[] moduleType = new byte[2];
		public byte[] moduleLocation = new byte[4];
		public byte[] moduleSize = new byte[4];
		public byte[] moduelFlags = new byte[2];
		public byte[] moduleLoadAddress = new byte[4];
		public byte[] moduleChecksum = new byte[4];
		public byte[] moduleReserved = new byte[8];
		public byte[] endSignature = new byte[2];

		/**
		 * Module type names keyed by the hex text of moduleType[0]. toString shows null for a type
		 * with no entry.
		 */
		private Hashtable moduleTypes;

		public FMHInfo() {
			// moduleTypes is an instance field, so it is always null here and each FMHInfo builds
			// its own table.
			if( moduleTypes == null ) {
				moduleTypes = new Hashtable();
				moduleTypes.put("00","Unknown");
				moduleTypes.put("01","Boot Loader");
				moduleTypes.put("02","Firmware");
				moduleTypes.put("03","OS Kernel");
				moduleTypes.put("04","FPGA Microcode");
				moduleTypes.put("05","ELF Executable");
				moduleTypes.put("06","Linux Image (UImage)");
				moduleTypes.put("07","Cramfs Initrd");
				moduleTypes.put("08","Linux Kernel");
				moduleTypes.put("09","Linux Root FileSystem");
				moduleTypes.put("10","JFFS File System");
				moduleTypes.put("11","JFFS2 File System");
				moduleTypes.put("20","Configuration (JFFS)");
				moduleTypes.put("21","Configuration(JFFS2)");
				moduleTypes.put("30","Configuration (>= 1.4)");
				moduleTypes.put("40","Web Pages");
				moduleTypes.put("50","PDK");
			}
		}

		public void fromRaw(byte[] data) {
			// Reads the fields in declaration order, 64 bytes in all, with endSignature at offsets
			// 62-63. data must hold at least 64 bytes.
			int index = 0;
			System.arraycopy(data, index, this.fmhSignature, 0, this.fmhSignature.length);
			index+=this.fmhSignature.length;
			System.arraycopy(data, index, this.fmhVersion, 0, this.fmhVersion.length);
			index+=this.fmhVersion.length;
			System.arraycopy(data, index, this.fmhSize, 0, this.fmhSize.length);
			index+=this.fmhSize.length;
			System.arraycopy(data, index, this.allocatedSize, 0, this.allocatedSize.length);
			index+=this.allocatedSize.length;
			System.arraycopy(data, index, this.fmhLocation, 0, this.fmhLocation.length);
			index+=this.fmhLocation.length;
			System.arraycopy(data, index, this.fmhReserved, 0, this.fmhReserved.length);
			index+=this.fmhReserved.length;
			this.headerChecksum=data[index];
			index+=1;
			System.arraycopy(data, index, this.moduleName, 0, this.moduleName.length);
			index+=this.moduleName.length;
			System.arraycopy(data, index, this.moduleVersion, 0, this.moduleVersion.length);
			index+=this.moduleVersion.length;
			System.arraycopy(data, index, this.moduleType, 0, this.moduleType.length);
			index+=this.moduleType.length;
			System.arraycopy(data, index, this.moduleLocation, 0, this.moduleLocation.length);
			index+=this.moduleLocation.length;
			System.arraycopy(data, index, this.moduleSize, 0, this.moduleSize.length);
			index+=this.moduleSize.length;
			System.arraycopy(data, index, this.moduelFlags, 0, this.moduelFlags.length);
			index+=this.moduelFlags.length;
			System.arraycopy(data, index, this.moduleLoadAddress, 0, this.moduleLoadAddress.length);
			index+=this.moduleLoadAddress.length;
			System.arraycopy(data, index, this.moduleChecksum, 0, this.moduleChecksum.length);
			index+=this.moduleChecksum.length;
			System.arraycopy(data, index, this.moduleReserved, 0, this.moduleReserved.length);
			index+=this.moduleReserved.length;
			System.arraycopy(data, index, this.endSignature, 0, this.endSignature.length);
			index+=this.endSignature.length;

			this.raw = data;
		}

		public String toString() {
			String buffer = "";

			buffer+="fmhSignature = "+ByteUtility.bytesToHex(this.fmhSignature)+"("+new String(this.fmhSignature)+"}"+ "\n";
			buffer+="fmhVersion = "+ByteUtility.bytesToHex(this.fmhVersion)+"\n";
			// Size and location fields are shown both as hex and decoded least significant byte
			// first.
			buffer+="fmhSize = "+ByteUtility.bytesToHex(this.fmhSize)+"("+ByteUtility.twoBytesToIntLSB(this.fmhSize)+")\n";
			buffer+="allocatedSize = "+ByteUtility.bytesToHex(this.allocatedSize)+"("+ByteUtility.fourBytesToIntByLSBFirst(this.allocatedSize)+")"+"\n";
			buffer+="fmhLocation = "+ByteUtility.bytesToHex(this.fmhLocation)+"("+ByteUtility.fourBytesToIntByLSBFirst(this.fmhLocation)+")" +"\n";
			buffer+="fmhReserved = "+ByteUtility.bytesToHex(this.fmhReserved)+"\n";
			buffer+="headerChecksum = "+ByteUtility.byteToHex(this.headerChecksum)+"\n";
			buffer+="moduleName = "+ByteUtility.bytesToHex(this.moduleName)+"("+new String(this.moduleName)+")"+"\n";
			buffer+="moduleVersion = "+ByteUtility.bytesToHex(this.moduleVersion)+"\n";
			buffer+="moduleType = "+ByteUtility.bytesToHex(this.moduleType)+"("+(String)moduleTypes.get(ByteUtility.byteToHex(this.moduleType[0]))+")"+"\n";
			buffer+="moduleLocation = "+ByteUtility.bytesToHex(this.moduleLocation)+"\n";
			buffer+="moduleSize = "+ByteUtility.bytesToHex(this.moduleSize)+"("+ByteUtility.fourBytesToIntByLSBFirst(this.moduleSize)+")" +"\n";
			buffer+="moduelFlags = "+ByteUtility.bytesToHex(this.moduelFlags)+"\n";
			buffer+="moduleLoadAddress = "+ByteUtility.bytesToHex(this.moduleLoadAddress)+"\n";
			buffer+="moduleChecksum = "+ByteUtility.bytesToHex(this.moduleChecksum)+""+"\n";
			buffer+="moduleReserved = "+ByteUtility.bytesToHex(this.moduleReserved)+"\n";
			buffer+="endSignature = "+ByteUtility.bytesToHex(this.endSignature)+"\n";

			return buffer;
		}
	}

	public class FirmwareFile {
		/**
		 * The image on disk. fileSize and the workers' RandomAccessFile both read through this
		 * handle.
		 */
		File firmware;
		String filename;
		/**
		 * Set by getFMHInfos when a FW_VERSION= tag is found, and null otherwise.
		 * getFirmwareVersionString returns it as is.
		 */
		String firmwareVersionString;
		/**
		 * Cached module list, null until the first lookup. After that, getBootFMH and the other
		 * finders reuse it without rereading the file.
		 */
		ArrayList<FMHInfo> fmhInfos;
		public FirmwareFile(String filename) {
			this.filename = filename;
			this.firmware = new File(this.filename);
		}

		public FirmwareFile() {}

		public long fileSize() {
			// File.length returns 0 for a path that does not exist.
			return firmware.length();
		}

		public String getFirmwareVersionString() { return firmwareVersionString; }

		// scan the image in 8192 byte blocks for module headers and the FW_VERSION= tag
		public ArrayList<FMHInfo> getFMHInfos() throws Exception {
			ArrayList<FMHInfo> fmhInfos = new ArrayList();
			RandomAccessFile in = new RandomAccessFile(firmware,"r");
			// The file is read in whole 8192-byte blocks, and a last block shorter than that
			// throws. The length must therefore be a multiple of 8192; 16 MiB is 2048 blocks.
			for(int i=0; i<firmware.length(); i+= 8192) {
				byte[] temp = new byte[8192];
				in.seek((long)i);
				int byteReaded = in.read(temp);
				if(byteReaded != 8192) {
					in.close();
					throw new Exception("Invalid file (X9,B9 Renesas BMC *.ima requried)");
				}
				// ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets in
				// temp.
				String block = new String(temp, "8859_1");
				// indexOf finds only the first signature in a block, so two headers within one
				// 8192-byte block yield a single entry.
				int moduleIndex = block.indexOf("$MODULE$");
				if(moduleIndex != -1) {
					byte[] fmhRaw = new byte[64];
					System.arraycopy(temp,moduleIndex,fmhRaw,0,fmhRaw.length);
					FMHInfo fmhInfo = new FMHInfo();
					fmhInfo.fromRaw(fmhRaw);
					fmhInfos.add(fmhInfo);
				}
				int versionIndex = block.indexOf("FW_VERSION=");
				if(versionIndex != -1) {
					byte[] version = new byte[7];
					// 11 is the length of "FW_VERSION=", so the copy starts at the value.
					versionIndex += 11;
					System.arraycopy(temp,versionIndex,version,0,7);
					// keep only 6 characters when the 7th is not a digit
					if(version[6] < '0' || version[6] > '9') {
						version = new byte[6];
						System.arraycopy(temp,versionIndex,version,0,6);
					}
					// A later tag in the file overwrites an earlier one. "1.15.10" keeps seven
					// characters, while "1.15.0x" is cut to "1.15.0".
					this.firmwareVersionString = new String(version);
				}
			}
			// Each call replaces the cached list, and the finders then use the new one.
			this.fmhInfos=fmhInfos;
			in.close();
			return fmhInfos;
		}
		/**
		 * Earlier scan: checks for the signature only at 64-byte-aligned offsets and parses that
		 * 64-byte slot whole.
		 */
		public ArrayList<FMHInfo> getFMHInfos_old() throws Exception {
			ArrayList<FMHInfo> fmhInfos = new ArrayList();
			RandomAccessFile in = new RandomAccessFile(firmware,"r");
			for(int i=0; i<firmware.length(); i+= 64) {
				byte[] temp = new byte[64];
				in.seek((long)i);
				int byteReaded = in.read(temp);
				if(byteReaded != 64) {
					throw new Exception("File read error");
				}
				byte[] fmhSig = new byte[8];

				System.arraycopy(temp,0,fmhSig,0,fmhSig.length);

				if("$MODULE$".equals(new String(fmhSig))) {
					FMHInfo fmhInfo = new FMHInfo();
					fmhInfo.fromRaw(temp);
					fmhInfos.add(fmhInfo);
				}
			}
			this.fmhInfos=fmhInfos;
			in.close();
			return fmhInfos;
		}

		/**
		 * Loads the module list on first use, then returns the first module whose name, trimmed of
		 * spaces and NULs, equals "boot". Returns null when none matches.
		 */
		public FMHInfo getBootFMH() throws Exception {
			if( this.fmhInfos == null ) {
				this.getFMHInfos();
			}
			for(int i=0; i<this.fmhInfos.size(); i++) {
				if("boot".equals((new String(this.fmhInfos.get(i).moduleName).trim()))) {
					return this.fmhInfos.get(i);
				}
			}
			return null;
		}

		/**
		 * Same search for "params". flashFlow and flashWorker treat that module as the config
		 * region.
		 */
		public FMHInfo getConfigFMH() throws Exception {
			if( this.fmhInfos == null ) {
				this.getFMHInfos();
			}
			for(int i=0; i<this.fmhInfos.size(); i++) {
				if("params".equals((new String(this.fmhInfos.get(i).moduleName).trim()))) {
					return this.fmhInfos.get(i);
				}
			}
			return null;
		}

		/**
		 * Exact, case-sensitive match on the trimmed name. A null name throws
		 * NullPointerException.
		 */
		public FMHInfo getFMHbyName(String name) throws Exception {
			if( this.fmhInfos == null ) {
				this.getFMHInfos();
			}
			for(int i=0; i<this.fmhInfos.size(); i++) {
				if(name.equals((new String(this.fmhInfos.get(i).moduleName).trim()))) {
					return this.fmhInfos.get(i);
				}
			}
			return null;
		}

		public FMHInfo getHermonFMH() throws Exception {
			if( this.fmhInfos == null ) {
				this.getFMHInfos();
			}
			for(int i=0; i<this.fmhInfos.size(); i++) {
				if("hermon".equals((new String(this.fmhInfos.get(i).moduleName).trim()))) {
					return this.fmhInfos.get(i);
				}
			}
			return null;
		}

		/**
		 * Same search for "rainier". flashFlow90 and checkFirmwareVersion reject an image without
		 * it.
		 */
		public FMHInfo getRainerFMH() throws Exception {
			if( this.fmhInfos == null ) {
				this.getFMHInfos();
			}
			for(int i=0; i<this.fmhInfos.size(); i++) {
				if("rainier".equals((new String(this.fmhInfos.get(i).moduleName).trim()))) {
					return this.fmhInfos.get(i);
				}
			}
			return null;
		}
	}

	public class Status {
		/**
		 * 73-byte buffer sized in the constructor. getStatus fills it from the reply before
		 * calling formRaw.
		 */
		public byte[] raw;

		public byte[] lastStatusCode = new byte[2];
		public byte[] yafuState = new byte[2];
		public byte[] mode = new byte[2];
		public byte[] reserved = new byte[2];
		public byte[] message = new byte[65];

		public void formRaw(byte[] data) {
			// Offsets: lastStatusCode 0, yafuState 2, mode 4, reserved 6, and message from 8 to
			// 72.
			int index = 0;
			System.arraycopy(data, index, this.lastStatusCode, 0, this.lastStatusCode.length);
			index += this.lastStatusCode.length;
			System.arraycopy(data, index, this.yafuState, 0, this.yafuState.length);
			index += this.yafuState.length;
			System.arraycopy(data, index, this.mode, 0, this.mode.length);
			index += this.mode.length;
			System.arraycopy(data, index, this.reserved, 0, this.reserved.length);
			index += this.reserved.length;
			System.arraycopy(data, index, this.message, 0, this.message.length);
		}

		public String toString() {
			String buffer = "";
			buffer+="lastStatusCode = "+ByteUtility.bytesToHex(this.lastStatusCode)+"\n";
			buffer+="yafuState = "+ByteUtility.bytesToHex(this.yafuState)+"\n";
			buffer+="mode = "+ByteUtility.bytesToHex(this.mode)+"\n";
			buffer+="reserved = "+ByteUtility.bytesToHex(this.reserved)+"\n";
			buffer+="message = "+ByteUtility.bytesToHex(this.message)+"("+new String(this.message)+")"+"\n";
			buffer+="raw = "+ByteUtility.bytesToHex(this.raw)+"\n";
			return buffer;
		}

		public Status() {
			raw = new byte[this.lastStatusCode.length+this.yafuState.length+this.mode.length+this.reserved.length+this.message.length];
		}
	}

	public class FirmwareInfo {
		public byte firmwareMajorVersion;
		public byte firmwareMinorVersion;
		public byte[] firmwareAuxVersion = new byte[2];
		public byte[] firmwareBuildNumber = new byte[4];
		public byte[] reserved = new byte[4];
		public byte[] firmwareName = new byte[8];
		public byte[] firmwareSize = new byte[4];
		public byte[] productID = new byte[4];

	    public byte[] raw;

	    public FirmwareInfo() {
	    	// The 2 accounts for the single-byte major and minor versions: 2 + 2 + 4 + 4 + 8 + 4 +
	    	// 4 = 28 bytes.
	    	raw = new byte[this.firmwareAuxVersion.length+2+ this.firmwareBuildNumber.length
				+this.reserved.length+this.firmwareName.length
				+this.firmwareSize.length+this.productID.length];
	    }

		public String toString() {
			String buffer = "";
			buffer+="firmwareMajorVersion = "+ByteUtility.byteToHex(this.firmwareMajorVersion)+"\n";
			buffer+="firmwareMinorVersion = "+ByteUtility.byteToHex(this.firmwareMinorVersion)+"\n";
			buffer+="firmwareAuxVersion = "+ByteUtility.bytesToHex(this.firmwareAuxVersion)+"\n";
			buffer+="firmwareBuildNumber = "+ByteUtility.bytesToHex(this.firmwareBuildNumber)+"\n";
			buffer+="reserved = "+ByteUtility.bytesToHex(this.reserved)+"\n";
			buffer+="firmwareName = "+ByteUtility.bytesToHex(this.firmwareName)+"("+new String(this.firmwareName)+")"+"\n";
			buffer+="firmwareSize = "+ByteUtility.bytesToHex(this.firmwareSize)+"\n";
			buffer+="productID = "+ByteUtility.bytesToHex(this.productID)+"\n";
			buffer+="raw = "+ByteUtility.bytesToHex(this.raw)+"\n";

			return buffer;
		}

		public void formRaw(byte[] raw) {
			// conv to member
			int index = 0;

	    	// index++ reads a byte and then advances, so major is raw[0], minor is raw[1], and
	    	// firmwareAuxVersion starts at 2.
	    	this.firmwareMajorVersion = raw[index++];
	    	this.firmwareMinorVersion = raw[index++];
			System.arraycopy(raw, index, this.firmwareAuxVersion, 0, this.firmwareAuxVersion.length);
			index+=this.firmwareAuxVersion.length;
			System.arraycopy(raw, index, this.firmwareBuildNumber, 0, this.firmwareBuildNumber.length);
			index+=this.firmwareBuildNumber.length;
			System.arraycopy(raw, index, this.reserved, 0, this.reserved.length);
			index+=this.reserved.length;
			System.arraycopy(raw, index, this.firmwareName, 0, this.firmwareName.length);
			index+=this.firmwareName.length;
			System.arraycopy(raw, index, this.firmwareSize, 0, this.firmwareSize.length);
			index+=this.firmwareSize.length;
			System.arraycopy(raw, index, this.productID, 0, this.productID.length);
			index+=this.productID.length;

		}

		public String getVersionString() {
			// Bytes print as signed ints: major 1, minor 15 and aux 0 give "1.15.0". A byte above
			// 0x7F prints negative.
			return (int)this.firmwareMajorVersion+"."+(int)this.firmwareMinorVersion+"."+(int)this.firmwareAuxVersion[0];
		}
	}

	public class FlashInfo {
		public byte[] flashSize = new byte[4]; // Lowest significant byte first
		public byte[] flashAddress = new byte[4]; // Lowest significant byte first
		public byte[] flashEraseBlkSize = new byte[4]; // Lowest significant byte first
		public byte[] flashProductID = new byte[2];

		public byte flashWidth;
		public byte FMHCompliance;

		public byte[] reserved = new byte[2];
		public byte[] noEraseBlks = new byte[2];

	    public byte[] raw;

	    public FlashInfo() {
	    	// The 2 covers flashWidth and FMHCompliance: 4 + 4 + 4 + 2 + 2 + 2 + 2 = 20 bytes.
	    	raw = new byte[flashSize.length+flashAddress.length+flashEraseBlkSize.length+flashProductID.length + 2 + reserved.length + noEraseBlks.length];
	    }

		public String toString() {
			String buffer = "";
			buffer+="flashSize = "+ByteUtility.bytesToHex(this.flashSize)+"\n";
			buffer+="flashAddress = "+ByteUtility.bytesToHex(this.flashAddress)+"\n";
			buffer+="flashEraseBlkSize = "+ByteUtility.bytesToHex(this.flashEraseBlkSize)+"\n";
			buffer+="flashProductID = "+ByteUtility.bytesToHex(this.flashProductID)+"\n";
			buffer+="flashWidth = "+ByteUtility.byteToHex(this.flashWidth)+"\n";
			buffer+="FMHCompliance = "+ByteUtility.byteToHex(this.FMHCompliance)+"\n";
			buffer+="reserved = "+ByteUtility.bytesToHex(this.reserved)+"\n";
			buffer+="noEraseBlks = "+ByteUtility.bytesToHex(this.noEraseBlks)+"\n";
			buffer+="raw = "+ByteUtility.bytesToHex(this.raw)+"\n";

			return buffer;
		}

		public void formRaw(byte[] raw) {
			// conv to member
			int index = 0;
			System.arraycopy(raw, index, this.flashSize, 0, this.flashSize.length);
			index+=this.flashSize.length;
			System.arraycopy(raw, index, this.flashAddress, 0, this.flashAddress.length);
			index+=this.flashAddress.length;
			System.arraycopy(raw, index, this.flashEraseBlkSize, 0, this.flashEraseBlkSize.length);
			index+=this.flashEraseBlkSize.length;
			System.arraycopy(raw, index, this.flashProductID, 0, this.flashProductID.length);
			index+=this.flashProductID.length;
		    // flashWidth is at offset 14 and FMHCompliance at 15, followed by reserved at 16 and
		    // noEraseBlks at 18.
		    this.flashWidth = raw[index++];
		    this.FMHCompliance = raw[index++];
			System.arraycopy(raw, index, this.reserved, 0, this.reserved.length);
			index+=this.reserved.length;
			System.arraycopy(raw, index, this.noEraseBlks, 0, this.noEraseBlks.length);
		}
	}

	public class YafuHeader {
		/**
		 * Fixed sequence bytes sent in every request header. fromRaw overwrites them with those of
		 * a reply.
		 */
		public byte[] seqnum = new byte[]{0,0,0,2};
		/**
		 * The command methods set only yafuCmd[0]. The second byte stays 0.
		 */
		public byte[] yafuCmd = new byte[2];
		public byte[] datalen = new byte[2];
		public byte[] crc32CheckSum = new byte[4];

		/**
		 * Receive buffer for callers of fromRaw. toRaw builds a new array instead of using it.
		 */
		public byte[] raw;
		public YafuHeader() {
			raw = new byte[seqnum.length + yafuCmd.length + datalen.length + crc32CheckSum.length];
		}

		public String toString() {
			String buffer = "";
			buffer+="seqnum = "+ByteUtility.bytesToHex(this.seqnum)+"\n";
			buffer+="yafuCmd = "+ByteUtility.bytesToHex(this.yafuCmd)+"\n";
			buffer+="datalen = "+ByteUtility.bytesToHex(this.datalen)+"\n";
			buffer+="crc32CheckSum = "+ByteUtility.bytesToHex(this.crc32CheckSum)+"\n";
			buffer+="raw = "+ByteUtility.bytesToHex(this.raw)+"\n";
			return buffer;
		}
		/**
		 * One CRC32 per header, shared by calCRC32 and updateCRC32. Its state carries across
		 * update calls until a reset.
		 */
		CRC32 crc32 = new CRC32();

		public void fromRaw(byte[] raw) {
			int index = 0;
			System.arraycopy(raw, index, this.seqnum, 0, this.seqnum.length);
			index+=this.seqnum.length;
			System.arraycopy(raw, index, this.yafuCmd, 0, this.yafuCmd.length);
			index+=this.yafuCmd.length;
			System.arraycopy(raw, index, this.datalen, 0, this.datalen.length);
			index+=this.datalen.length;
			System.arraycopy(raw, index, this.crc32CheckSum, 0, this.crc32CheckSum.length);

			return;
		}

		public byte[] toRaw() {
			// Layout: seqnum at 0-3, yafuCmd at 4-5, datalen at 6-7 and crc32CheckSum at 8-11.
			byte[] ret = new byte[seqnum.length + yafuCmd.length + datalen.length + crc32CheckSum.length];
			int index = 0;
			//---------------------------raw layout----------------------------------------
			System.arraycopy(this.seqnum, 0, ret, index, this.seqnum.length);
			index+=this.seqnum.length;
			System.arraycopy(this.yafuCmd, 0, ret, index, this.yafuCmd.length);
			index+=this.yafuCmd.length;
			System.arraycopy(this.datalen, 0, ret, index, this.datalen.length);
			index+=this.datalen.length;
			System.arraycopy(this.crc32CheckSum, 0, ret, index, this.crc32CheckSum.length);
			return ret;
		}

		public void calCRC32(byte[] data) {
			this.calCRC32(data, 0,data.length);
		}

		public void calCRC32(byte[] data, int start, int len) {
	        // Resetting first makes the call replace any running checksum rather than extend it.
	        // The 32-bit value is then stored through ByteUtility.longTo4Bytes.
	        crc32.reset();
	        crc32.update(data, start, len);
	        long checksum = crc32.getValue();
	        ByteUtility.longTo4Bytes(this.crc32CheckSum, 0, checksum);
		}

		public void updateCRC32(byte b) {
			// Feeds one byte and refreshes crc32CheckSum, so the field is current after every
			// update and the order of calls sets the result.
			crc32.update(b);
	        long checksum = crc32.getValue();
	        ByteUtility.longTo4Bytes(this.crc32CheckSum, 0, checksum);
		}

		public void updateCRC32(byte[] b) {
			crc32.update(b);
	        long checksum = crc32.getValue();
	        ByteUtility.longTo4Bytes(this.crc32CheckSum, 0, checksum);
		}

		public void resetCRC32() {
	        crc32.reset();
		}

		public int size() {
			// Always 12.
			return seqnum.length + yafuCmd.length + datalen.length + crc32CheckSum.length;
		}
	}

	public class ECFStatus {
		/**
		 * Filled by getECFStatus. The pollers read only progress[0], as a percent.
		 */
		public byte[] status = new byte[4];
		public byte[] progress = new byte[2];
	}

	public class VerifyStatus {
		/**
		 * The pollers read progress[0] as a percent, and flashWorker90SectionVerify also reads
		 * status[0].
		 */
		public byte[] status = new byte[4];
		public byte[] offset = new byte[4];
		public byte[] progress = new byte[2];
	}

	public class StatusResult {
		/**
		 * status is the first body byte after the header, and result holds the rest of the reply.
		 */
		public byte status;
		public byte[] result;
	}


	//---------------------------------------------------------
	//
	//	public Class
	//
	//---------------------------------------------------------
	public interface Progress {
		/**
		 * setValue receives a percent, message a status line, and left an estimate of the
		 * remaining milliseconds, with 0 sent once the block loop ends.
		 */
		public void setValue(int value);
		public void message(String message);
		public void left(long mseconds);
	}

	//---------------------------------------------------------
	//
	//	main
	//
	//---------------------------------------------------------
	public static void main(String[] args) {
		// Only the firmware-file check runs. The other main_ methods are not called from here.
		main_checkFirmware(args);
	}

	public static void main_checkFirmware(String[] args) {
		// Parses a local image and prints each module header, then the rainier module and the
		// FW_VERSION value. No device is contacted.
		IPMIAMIYAFUCommand cmd = new IPMIAMIYAFUCommand(null);
		FirmwareFile file = cmd.getFirmwareFile("c:\\B9_020800.ima");
		try {
			ArrayList<FMHInfo> fmhInfoList = file.getFMHInfos();
			System.out.println("list size ="+fmhInfoList.size());
			for(int i=0; i<fmhInfoList.size(); i++) {
				FMHInfo fmhInfo = fmhInfoList.get(i);
				System.out.println(fmhInfo.toString());
			}
			FMHInfo rainerFMH = file.getRainerFMH();
			if(rainerFMH !=null) {
				System.out.println(rainerFMH.toString());
				System.out.println("ver = "+file.firmwareVersionString);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void main_(String args[]) {
		// Checksums four zero bytes, the byte 8 and four zero bytes, in the same order
		// readMemoryCommand feeds updateCRC32.
		CRC32 crc32 = new CRC32();
		crc32.reset();
		crc32.update(new byte[]{(byte)0,(byte)0,(byte)0,(byte)0});
		crc32.update((byte)8);
		crc32.update(new byte[]{(byte)0,(byte)0,(byte)0,(byte)0});

		long checksum = crc32.getValue();
		ByteUtility.longTo4Bytes(new byte[4], 0, checksum);
	}

	public static void main_test(String[] args) {
		// Logs in, prints flash, firmware and module info, enters flash mode, allocates 33,554,432
		// bytes of device memory, backs up and restores the boot variables, leaves flash mode and
		// resets.
		MessageCenter mc = MessageCenter.getInstance();
		mc.deleteObservers();

		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.80");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte)4);
		config.setTimeout(15);

		ISessionController sc = IPMIVersion.getSessionController(config);
		IPMIAMIYAFUCommand yafuCmd = new IPMIAMIYAFUCommand(null);
		IPMINetworkInterface nif = sc.startup(config);
		if( nif !=null ) {
			mc.put("RMCP Login successfully");
			// The interface is set directly here rather than through SessionControllerFactory.
			yafuCmd.setIPMIInterface(nif);

			try {
				// get Flash information
				System.out.println("getFlashInfo()");
				FlashInfo flashInfo = yafuCmd.getFlashInfo();
				System.out.println(flashInfo.toString());

				// get Firmware information
				System.out.println("getFirmwareInfo()");
				FirmwareInfo firmwareInfo = yafuCmd.getFirmwareInfo();
				System.out.println(firmwareInfo.toString());

				// get Fmh information
				System.out.println("getFMHInfo()");
				FMHInfo[] fmhInfoList = yafuCmd.getFMHInfo();
				for(int i=0; i<fmhInfoList.length; i++) {
					System.out.println("i = "+i);
					System.out.println(fmhInfoList[i].toString());
				}

				// activeFlashMode
				System.out.println("activeFlashMode()");
				byte delay = yafuCmd.activateFlashMode();
				System.out.println("activate delay = "+(int)delay);
				try {
					Thread.sleep(delay*1000);
				} catch(InterruptedException e) {
				}

				// allocate memory
				System.out.println("allocatememory()");
				int addr = yafuCmd.allocateMemory(33554432);
				System.out.println("alloc addr = "+addr);

				// Backup boot config
				System.out.println("backupBootConfig()");
				SortedMap<String,byte[]> bootMap = yafuCmd.backupBootConfig();

				System.out.println("Start restore boot config, Time:"+LogUtil.getSystemDateTime());
				for(Object key:bootMap.keySet()) {
					byte[] value = bootMap.get(key);
					System.out.println(key.toString()+" = "+ new String(value) + " ,  " + ByteUtility.bytesToHex(value));
				}

				System.out.println("restoreBootConfig()");
				yafuCmd.restoreBootConfig(bootMap);
				System.out.println("Finish restore boot config, Time:"+LogUtil.getSystemDateTime());

				// deactive flash mode
				System.out.println("deactivateFlash");
				yafuCmd.deactivateFlash();

				// reset
				System.out.println("reset");
				yafuCmd.dropResetDevice(1);

			} catch(Exception e) {
				e.printStackTrace();
			}
			// closeSession runs whether or not the steps threw, since the exceptions are caught
			// above.
			sc.closeSession();
			System.out.println("end of test");
		} else {
			mc.put("Network error");
		}
	}

	public static void main_test_firmwareInfo(String[] args) {
		// Read-only variant: prints the same three info replies without entering flash mode.
		MessageCenter mc = MessageCenter.getInstance();
		mc.deleteObservers();

		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.2");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte)4);
		config.setTimeout(15);

		ISessionController sc = IPMIVersion.getSessionController(config);
		IPMIAMIYAFUCommand yafuCmd = new IPMIAMIYAFUCommand(null);
		IPMINetworkInterface nif = sc.startup(config);
		if( nif !=null ) {
			mc.put("RMCP Login successfully");
			yafuCmd.setIPMIInterface(nif);

			try {
				// get Flash information
				System.out.println("getFlashInfo()");
				FlashInfo flashInfo = yafuCmd.getFlashInfo();
				System.out.println(flashInfo.toString());

				// get Firmware information
				System.out.println("getFirmwareInfo()");
				FirmwareInfo firmwareInfo = yafuCmd.getFirmwareInfo();
				System.out.println(firmwareInfo.toString());

				// get Fmh information
				System.out.println("getFMHInfo()");
				FMHInfo[] fmhInfoList = yafuCmd.getFMHInfo();
				for(int i=0; i<fmhInfoList.length; i++) {
					System.out.println("i = "+i);
					System.out.println(fmhInfoList[i].toString());
				}

			} catch(Exception e) {
				e.printStackTrace();
			}
			sc.closeSession();
			System.out.println("end of test");
		} else {
			mc.put("Network error");
		}
	}


	public static void main_flashATEN2AMI(String[] args) {
		// Runs flashFlow_ATEN2AMI against one device, then waits 20 s after finishing.
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.157");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte)4);

		IPMIAMIYAFUCommand yafuCmd = new IPMIAMIYAFUCommand(null);
		if( SessionControllerFactory.createSessionController(config, yafuCmd)==null) return ;
		try {
			System.out.println("Start Time = "+LogUtil.getSystemDateTime());
			yafuCmd.flashFlow_ATEN2AMI("c:\\Aten_129_12312009.bin");
			System.out.println("End Time ="+LogUtil.getSystemDateTime());

			try {
				Thread.sleep(20*1000);
			} catch(InterruptedException e) {

			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void main_flashTest(String[] args) {
		// With preserveBootParams and preserveConfig false, flashWorker skips the boot and params
		// modules' regions, and no boot variables are backed up.
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.163");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte)4);

		IPMIAMIYAFUCommand yafuCmd = new IPMIAMIYAFUCommand(null);
		if( SessionControllerFactory.createSessionController(config, yafuCmd)==null) return ;
		try {
			System.out.println("Start Time = "+LogUtil.getSystemDateTime());
			yafuCmd.flashFlow("d:\\fw\\ami\\X7DCT-L_091.ima", false, false, false);
			System.out.println("End Time ="+LogUtil.getSystemDateTime());

			try {
				Thread.sleep(20*1000);
			} catch(InterruptedException e) {

			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	//---------------------------------------------------------
	//
	//	main
	//
	//---------------------------------------------------------
	public static void main_flashTest90Facade(String[] args) {
		// Goes through the flash90 facade with preserveConfig true. The facade opens its own
		// session.
		String username = StunnelUtility.testADMIN();
		String password = StunnelUtility.testADMIN();

		MessageCenter mc = MessageCenter.getInstance();
		mc.deleteObservers();

		IPMIAMIYAFUCommand yCmd = new IPMIAMIYAFUCommand(null);
		try {
			yCmd.flash90("D:\\BMC\\2013\\oob\\source\\IPMI\\AMI_X9\\official\\SMM_X9_1.15.0.ima", true, "203.0.113.4", username, password);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	//---------------------------------------------------------
	//
	//	main
	//
	//---------------------------------------------------------
	public static void main_flashTest90(String[] args) {
		// Opens the session directly, then runs flashFlow90 with preserveConfig true and waits 20
		// s.
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.2");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte)4);
		config.setTimeout(15);

		IPMIAMIYAFUCommand yCmd = new IPMIAMIYAFUCommand(null);

		if( SessionControllerFactory.createSessionController(config, yCmd)==null) return ;
		try {
			System.out.println("Start Time = "+LogUtil.getSystemDateTime());
			yCmd.flashFlow90("D:\\BMC\\2013\\oob\\source\\IPMI\\AMI_X9\\SMM_X9_2_19_4.ima", true);
			System.out.println("End Time ="+LogUtil.getSystemDateTime());

			try {
				Thread.sleep(20*1000);
			} catch(InterruptedException e) {

			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void main_backupFirmware(String[] args) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		// Arguments are IP, user name, password and output filename, in that order. Fewer than
		// four throws ArrayIndexOutOfBoundsException.
		config.setIp(args[0]);
		config.setUserName(args[1]);
		config.setPassword(args[2]);
		config.setPrivilege((byte)4);
		config.setTimeout(15);

		IPMIAMIYAFUCommand yafuCmd = new IPMIAMIYAFUCommand(null);
		if( SessionControllerFactory.createSessionController(config, yafuCmd)==null) {
			System.out.print("IP="+config.getIp());
			System.out.print("; UserName="+config.getUserName());
			System.out.println("; Passwd="+config.getPassword());
			System.out.println(MessageCenter.getInstance().getMessage());
			return ;
		}
		try {
			System.out.println("Start Time = "+LogUtil.getSystemDateTime());
			yafuCmd.backupFirmware(args[3]);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	public static void main________(String[] args) {
	 	// Shows the formatting used by separatedNumber: 12323421 prints "12,323,421".
	 	DecimalFormatSymbols dfs =  new DecimalFormatSymbols();
	 	dfs.setGroupingSeparator('\u002c');
		DecimalFormat df = new DecimalFormat("###,###,###,###" , dfs);
		df.setGroupingSize(3);
		String x = df.format(12323421L);
		System.out.println(x);
	}
}
