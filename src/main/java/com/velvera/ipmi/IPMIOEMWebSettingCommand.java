/*
 * Sends vendor-specific IPMI requests (net function 0xC0, commands 0x68 and 0x71) that read and
 * write network, directory, mail, time, DNS, IP-control, KCS and virtual-media settings on the
 * target. Low-level *Command methods each build a byte frame and return the raw reply from the
 * inherited ipmiInterface.send without checking it. In most 0x68 frames, byte 0 picks the settings
 * group and byte 1 is 0x00 to read or 0x01 to write. Wrapper methods call one builder and handle a
 * null reply or non-zero completion code in one of two ways: they throw an exception built by
 * ccode2Exception, or they post text to MessageCenter and return null or false. Static helpers
 * build a fixed time-zone table and parse NTP replies, and main runs a mount-and-status sequence.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Declares no instance fields. Every instance method reaches the target through the ipmiInterface
 * it inherits from IPMICommand, so nothing can be sent until that interface is usable.
 */
public class IPMIOEMWebSettingCommand extends IPMICommand {

	/**
	 * Selectors that setVMParameterCommand writes into byte 1 of the 0x0D frame.
	 * mountISOImageForTextMode uses the same values 0 to 3 as literals for host, path, user name
	 * and password.
	 */
	public static byte VM_PARAM_HOST = 0x0, VM_PARAM_PATH = 0x1, VM_PARAM_USERNAME = 0x2, VM_PARAM_PASSWORD = 0x3;
	/**
	 * getNewNTPTimeUpdateMode returns byte 0 of a 4-byte NTP reply, which callers can compare with
	 * these values. isNewNTPTimeUpdateWithNTP compares it with TIME_UPDATE_MODE_NTP.
	 */
	public static final byte TIME_UPDATE_MODE_LOCAL = 0x0;
	public static final byte TIME_UPDATE_MODE_NTP = 0x1;
	public static final byte TIME_UPDATE_MODE_BLADE = 0x3;

	/**
	 * getDNSMode can return these values. setDNSMode sends 0 only for DNS_AUTO_MODE, so any other
	 * newMode, such as 5, is sent as 1.
	 */
	public static final int DNS_AUTO_MODE = 0x0;
	public static final int DNS_MANUAL_MODE = 0x1;

	/**
	 * Address-family selectors. getDNSMode and setDNSMode map DNS_IPV4 to their own selector bytes
	 * and treat every other value as IPv6. getIPAddressBytes returns null for any value other than
	 * these two.
	 */
	public static final int DNS_IPV4 = 0x0;
	public static final int DNS_IPV6 = 0x1;

	/**
	 * Reply lengths that isAutoDSTSupport accepts: 4 bytes reports true, 7 bytes reports false,
	 * and any other length is an error. The deprecated parsers need at least
	 * LENGTH_RESPONSE_NTP_NEW bytes.
	 */
	public static final int LENGTH_RESPONSE_NTP_NEW = 4;
	public static final int LENGTH_RESPONSE_NTP_LEGACY = 7;

	/**
	 * The interface goes to IPMICommand, and every send below goes through it. main passes null
	 * here and then gives the object to SessionControllerFactory before sending anything.
	 */
	public IPMIOEMWebSettingCommand(IPMIInterface intf) {
		super(intf);
	}

	/**
	 * Read frame for group 0x01: {0x01, 0x00, type} on command 0x68. The reply comes back
	 * unchecked and may be null. getNTPDateTime adds the null and completion-code checks.
	 */
	public IPMIMessage getNTPDateTimeCommand(byte type) throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[3];
		data[0] = 0x01;// command
		data[1] = (byte) 0x00;
		data[2] = type;

		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Write frame: byte 1 is 0x01 and the caller's payload follows from byte 3, so a 3-byte
	 * payload gives a 6-byte frame. A null payload throws NullPointerException at data1.length
	 * before anything is sent.
	 */
	public IPMIMessage setNTPDateTimeCommand(byte type, byte data1[])
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[data1.length + 3];
		data[0] = 0x01;// command
		data[1] = 0x01;
		data[2] = type;
		System.arraycopy(data1, 0, data, 3, data1.length);

		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Read frame for group 0x02, built the same way as the NTP read. getADServer wraps it in the
	 * message-and-null failure style.
	 */
	public IPMIMessage getActiveDirectoryCommand(byte type)
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[3];
		data[0] = 0x02;// command
		data[1] = (byte) 0x00;
		data[2] = type;
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Same group-0x02 read header with the role group index added as byte 3, giving a 4-byte
	 * frame. getADRoleGroup is the wrapper.
	 */
	public IPMIMessage getActiveDirectoryRoleGroupCommand(byte type,
			byte roleGroupId) throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[4];
		data[0] = 0x02;// command
		data[1] = (byte) 0x00;
		data[2] = type;
		data[3] = roleGroupId;
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Group-0x02 write: {0x02, 0x01, type, payload...}. setActiveDirectory reports the outcome as
	 * a boolean.
	 */
	public IPMIMessage setActiveDirectoryCommand(byte type, byte data1[])
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[data1.length + 3];
		data[0] = 0x02;// command
		data[1] = 0x01;
		data[2] = type;
		System.arraycopy(data1, 0, data, 3, data1.length);
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Read frame for group 0x04. getDDNS wraps it and throws on any failure.
	 */
	public IPMIMessage getDDNSCommand(byte type) throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[3];
		data[0] = 0x04;// command
		data[1] = (byte) 0x00;
		data[2] = type;

		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Group-0x04 write with the payload from byte 3. setDDNS throws on a null reply or a non-zero
	 * code.
	 */
	public IPMIMessage setDDNSCommand(byte type, byte data1[])
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[data1.length + 3];
		data[0] = 0x04;// command
		data[1] = 0x01;
		data[2] = type;
		System.arraycopy(data1, 0, data, 3, data1.length);
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Read frame for group 0x05. getRadius returns null and posts a message on a non-zero code.
	 */
	public IPMIMessage getRADIUSCommand(byte type) throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[3];
		data[0] = 0x05;// command
		data[1] = (byte) 0x00;
		data[2] = type;

		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Group-0x05 write. setRadius turns both a null reply and a non-zero code into a false return.
	 */
	public IPMIMessage setRADIUSCommand(byte type, byte data1[])
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[data1.length + 3];
		data[0] = 0x05;// command
		data[1] = 0x01;
		data[2] = type;
		System.arraycopy(data1, 0, data, 3, data1.length);
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Read frame for group 0x06. getSMTP wraps it in the throwing style.
	 */
	public IPMIMessage getSMTPCommand(byte type) throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[3];
		data[0] = 0x06;// command
		data[1] = (byte) 0x00;
		data[2] = type;

		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Group-0x06 write with the payload from byte 3.
	 */
	public IPMIMessage setSMTPCommand(byte type, byte data1[])
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[data1.length + 3];
		data[0] = 0x06;// command
		data[1] = 0x01;
		data[2] = type;
		System.arraycopy(data1, 0, data, 3, data1.length);
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Read frame for group 0x08. getLdap wraps it in the message-and-null style.
	 */
	public IPMIMessage getLDAPCommand(byte type) throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[3];
		data[0] = 0x08;// command
		data[1] = (byte) 0x00;
		data[2] = type;
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Group-0x08 write. setLdap reports the result as a boolean.
	 */
	public IPMIMessage setLDAPCommand(byte type, byte data1[])
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[data1.length + 3];
		data[0] = 0x08;// command
		data[1] = 0x01;
		data[2] = type;
		System.arraycopy(data1, 0, data, 3, data1.length);
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	// IPV6

	public IPMIMessage getIPV6Command(byte type) throws IPMIException {
		// Read frame for group 0x09: {0x09, 0x00, type}. The reply is returned as it is.
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[3];
		data[0] = 0x09;// command
		data[1] = (byte) 0x00;
		data[2] = type;

		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Group-0x09 write. The payload parameter is named data here, and the assembled frame is cmd,
	 * but the layout matches the other writers: payload from byte 3.
	 */
	public IPMIMessage setIPV6Command(byte type, byte data[])
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte cmd[] = new byte[data.length + 3];
		cmd[0] = 0x09;// command
		cmd[1] = 0x01;
		cmd[2] = type;
		System.arraycopy(data, 0, cmd, 3, data.length);
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, cmd);
		return ipmiInterface.send(message);
	}

	/**
	 * Three-byte DNS read {0x0A, 0x00, type}, used by getDNS(byte).
	 */
	public IPMIMessage getDNSServerCommand(byte type) throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[3];
		data[0] = 0x0A;// command
		data[1] = (byte) 0x00;
		data[2] = type;

		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Here byte 1 is the caller's first argument rather than a fixed 0x00, and byte 2 is the
	 * second. getDNS(byte, byte) passes 0x0 or 0x2 first and its own type second.
	 */
	public IPMIMessage getDNSServerCommand(byte type, byte id)
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[3];
		data[0] = 0x0A;// command
		data[1] = (byte) type;
		data[2] = (byte) id;

		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * DNS write with the header {0x0A, 0x01, type, id} and the address bytes from byte 4.
	 * setDNS(byte, String, byte) passes the family, the encoded address and the server number.
	 */
	public IPMIMessage setDNSServerCommand(byte type, byte data1[], byte id)
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[data1.length + 4];
		data[0] = 0x0A;// command
		data[1] = 0x01;
		data[2] = type;
		data[3] = id;
		System.arraycopy(data1, 0, data, 4, data1.length);
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Java tells this overload from the one above by where the byte[] parameter sits. Here bytes 1
	 * and 2 are the caller's values, byte 3 is 0x00, and the address follows. setDNS(String, byte,
	 * byte) passes register 0x1 or 0x3 as type and the IP version as id.
	 */
	public IPMIMessage setDNSServerCommand(byte data1[], byte type, byte id)
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[data1.length + 4];
		data[0] = 0x0A;// command
		data[1] = (byte) type;
		data[2] = (byte) id;
		data[3] = 0x00;
		System.arraycopy(data1, 0, data, 4, data1.length);
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Same header layout as the overload above, but byte 3 is 0x01 and no address follows.
	 * deleteDNS passes the register first and the IP version second.
	 */
	public IPMIMessage clearDNSServerCommand(byte type, byte id)
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[4];
		data[0] = 0x0A;// command
		data[1] = (byte) type;
		data[2] = (byte) id;
		data[3] = 0x01;
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Two-byte frame {0x0A, id}. getDNSMode passes 0x20 for IPv4 and 0x10 otherwise.
	 */
	public IPMIMessage getDNSModeCommand(byte id) {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[2];
		data[0] = 0x0A;// command
		data[1] = (byte) id;
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Three-byte frame {0x0A, id, mode}. setDNSMode passes 0x21 or 0x11 as id and 0 or 1 as mode.
	 */
	public IPMIMessage setDNSModeCommand(byte id, byte mode) {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[3];
		data[0] = 0x0A;// command
		data[1] = (byte) id;
		data[2] = (byte) mode;
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Read frame for group 0x0B with the entry index in byte 3: {0x0B, 0x00, type, id}.
	 */
	public IPMIMessage getAlertCommand(byte type, byte id) throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[4];
		data[0] = 0x0B;// command
		data[1] = (byte) 0x00;
		data[2] = type;
		data[3] = id;
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Group-0x0B write. The type and index take bytes 2 and 3, and the payload starts at byte 4.
	 */
	public IPMIMessage setAlertCommand(byte type, byte id, byte data1[])
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[data1.length + 4];
		data[0] = 0x0B;// command
		data[1] = 0x01;
		data[2] = type;
		data[3] = id;
		System.arraycopy(data1, 0, data, 4, data1.length);
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Get VM device status.
	 *
	 * @return the response message
	 * @throws IPMIException
	 */
	public IPMIMessage getVMDeviceStatusCommand() throws IPMIException {
		// The frame is the single group byte 0x0C, with no read/write byte and no type.
		IPMIMessage message = new IPMIMessage();
		byte[] data = { 0x0C };
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Get VM device status.
	 *
	 * @return byte[] : response data
	 * @throws IPMIException
	 */
	public byte[] getVMDeviceStatus() throws IPMIException {
		// Throwing style: a null reply raises IPMIException, and a non-zero completion code raises
		// whatever ccode2Exception builds. Only a reply with code 0 reaches the return. main
		// prints the result as hex.
		IPMIMessage retMsg = getVMDeviceStatusCommand();
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call getVMDeviceStatusCommand failed");
		}

		if (retMsg.completionCode != 0) {
			// If IPMI command error
			throw ccode2Exception(retMsg);
		}

		return retMsg.data;
	}

	/**
	 * Virtual-media frame {0x0D, type, payload...}, with no read/write byte, so the payload starts
	 * at byte 2. For example, type VM_PARAM_PATH with a 5-character path gives a 7-byte frame.
	 */
	public IPMIMessage setVMParameterCommand(byte type, byte data[])
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte cmd[] = new byte[data.length + 2];
		cmd[0] = 0x0D;// command
		cmd[1] = type;
		System.arraycopy(data, 0, cmd, 2, data.length);
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, cmd);
		return ipmiInterface.send(message);
	}

	public void setVMParameter(byte type, String parametr)
			throws IPMIException {
		// getBytes uses the platform default charset, so the bytes sent for non-ASCII host names
		// or paths depend on the JVM's default encoding.
		IPMIMessage retMsg = setVMParameterCommand(type, parametr.getBytes());
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call setVMParameterCommand failed");
		}

		if (retMsg.completionCode != 0) {
			// If IPMI command error
			throw ccode2Exception(retMsg);
		}
	}

	/**
	 * Sends the same frame as setVMParameter(byte, String). A reply with completion code 0 is
	 * accepted only if it carries exactly two data bytes.
	 */
	public void checkVMParameter09(byte type, String parametr)
			throws IPMIException {
		IPMIMessage retMsg = setVMParameterCommand(type, parametr.getBytes());
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call setVMParameterCommand failed");
		}

		// A success code with one or three data bytes still reaches ccode2Exception, so any reply
		// length other than two is treated as an error.
		if (retMsg.completionCode != 0 || retMsg.data.length != 2) {
			// If IPMI command error
			throw ccode2Exception(retMsg);
		}
	}

	/**
	 * Sends two raw bytes as the payload, giving the frame {0x0D, type, t1, t2}, with no string
	 * encoding involved.
	 */
	public void setVMParameter(byte type, byte t1, byte t2)
			throws IPMIException {
		IPMIMessage retMsg = setVMParameterCommand(type,
				new byte[] { t1, t2 });
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call setVMParameterCommand failed");
		}

		if (retMsg.completionCode != 0) {
			// If IPMI command error
			throw ccode2Exception(retMsg);
		}
	}

	/**
	 * Command 0x71 instead of 0x68. Byte 0 is 0x00 to read and byte 1 is the caller's type, and
	 * getIpCtrl always passes 0x00.
	 */
	public IPMIMessage getIPCtrlCommand(byte type) throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[2];
		data[0] = 0x00;// command
		data[1] = type;

		message.setCommandAndData((byte) 0xC0, (byte) 0x71, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Read frame {0x00, type, id} on command 0x71. getIpCtrlRule passes type 0x01 and the rule
	 * index.
	 */
	public IPMIMessage getIPCtrlRuleCommand(byte type, byte id)
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[3];
		data[0] = 0x00;// command
		data[1] = type;
		data[2] = id;

		message.setCommandAndData((byte) 0xC0, (byte) 0x71, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Write frame on command 0x71: byte 0 is 0x01, byte 1 is the caller's type, and the payload
	 * starts at byte 2.
	 */
	public IPMIMessage setIPCtrlCommand(byte t, byte data2[])
			throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[data2.length + 2];
		data[0] = 0x01;// command
		data[1] = t;
		System.arraycopy(data2, 0, data, 2, data2.length);
		message.setCommandAndData((byte) 0xC0, (byte) 0x71, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Two-byte frame {0x0E, number}. The host and path parameters are set first through
	 * setVMParameter, as mountISOImageForTextMode and main both do.
	 */
	public IPMIMessage mountISOCommand(byte number) throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[2];
		data[0] = 0x0E;// command
		data[1] = number;
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Single-byte frame 0x0F with no parameters.
	 */
	public IPMIMessage umountISOCommand() throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[1];
		data[0] = 0x0F;// command
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

	/**
	 * Single-byte frame 0x10, built the same way as umountISOCommand.
	 */
	public IPMIMessage umountFloppyCommand() throws IPMIException {
		IPMIMessage message = new IPMIMessage();
		byte data[] = new byte[1];
		data[0] = 0x10;// command
		message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
		return ipmiInterface.send(message);
	}

    /**
     * Single-byte frame 0x17. getSMBStatus returns the first byte of the reply data.
     */
    public IPMIMessage getSMBStatusCommand() throws IPMIException {
        IPMIMessage message = new IPMIMessage();
        byte data[] = new byte[1];
        data[0] = 0x17;// command
        message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
        return ipmiInterface.send(message);
    }

    /**
     * Fixed read frame {0x21, 0x01, 0x00}. setKCSStatusCommand sends the same first two bytes with
     * 0x01 in byte 2 and the value after it.
     */
    public IPMIMessage getKCSStatusCommand() throws IPMIException {
        IPMIMessage message = new IPMIMessage();
        byte data[] = { 0x21, 0x01, 0x00 };
        message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
        return ipmiInterface.send(message);
    }

    /**
     * Four-byte write frame {0x21, 0x01, 0x01, p}. setKCSControl passes 1 for true and 0 for
     * false.
     */
    public IPMIMessage setKCSStatusCommand(byte p) throws IPMIException {
        IPMIMessage message = new IPMIMessage();
        byte data[] = new byte[4];
        data[0] = 0x21;// command
        data[1] = 0x01;
        data[2] = 0x01;
        data[3] = p;

        message.setCommandAndData((byte) 0xC0, (byte) 0x68, data);
        return ipmiInterface.send(message);
    }

    //
    // Next functions for make easy to use
    //
    public boolean mountISOImageForTextMode(byte number, String host,
            String path, String uid, String pwd) throws IPMIException {

        // Parameters are sent in a fixed order: host, path, optional user name and password, then
        // the mount. Each failure is replaced by a new IPMIException with short text, so the
        // completion-code message from ccode2Exception does not reach the caller. Steps that ran
        // before a failure stay applied on the target. A null host or path throws
        // NullPointerException from getBytes, and the IPMIException catch does not intercept it.
        try {
            setVMParameter((byte) 0x0, host);
        } catch (IPMIException e) {
            throw new IPMIException("Set host IP failed");
        }

        try {
            setVMParameter((byte) 0x1, path);
        } catch (IPMIException e) {
            throw new IPMIException("Set path failed");
        }

        // A null or empty user name is not sent at all. The same rule applies to the password
        // below.
        if (uid != null && uid.length() > 0) {
            try {
                setVMParameter((byte) 0x2, uid);
            } catch (IPMIException e) {
                throw new IPMIException("Set username failed");
            }
        }

        if (pwd != null && pwd.length() > 0) {
            try {
                setVMParameter((byte) 0x3, pwd);
            } catch (IPMIException e) {
                throw new IPMIException("Set password failed");
            }
        }

        // The mount runs only after every parameter write succeeded. Every failure path throws, so
        // the method can only return true.
        try {
            mountISO(number);
        } catch (IPMIException e) {
            throw new IPMIException("mount ISO failed");
        }
        return true;
    }

	/**
	 * The argument named type is the number sent in byte 1 of the 0x0E frame. It fails the same
	 * way as getVMDeviceStatus.
	 */
	public void mountISO(byte type) throws IPMIException {
		IPMIMessage retMsg = mountISOCommand(type);
		if (retMsg == null)
			throw new IPMIException("Call mountISOCommand failed");

		if (retMsg.completionCode != 0)
			throw ccode2Exception(retMsg);
	}

	/**
	 * Throws IPMIException on a null reply, or the ccode2Exception result on a non-zero completion
	 * code.
	 */
	public void umountISO() throws IPMIException {
		IPMIMessage retMsg = umountISOCommand();
		if (retMsg == null)
			throw new IPMIException("Call umountISOCommand failed");

		if (retMsg.completionCode != 0)
			throw ccode2Exception(retMsg);
	}

	/**
	 * Same checks as umountISO, applied to the 0x10 frame.
	 */
	public void umountFloppy() throws IPMIException {
		IPMIMessage retMsg = umountFloppyCommand();
		if (retMsg == null)
			throw new IPMIException("Call umountFloppyCommand failed");

		if (retMsg.completionCode != 0)
			throw ccode2Exception(retMsg);
	}

	/**
	 * Mixed failure style: a null reply throws, but a non-zero completion code posts
	 * GlobalDefine's text for that code to MessageCenter, keyed by this object, and returns null.
	 * Callers must check for null rather than rely on an exception.
	 */
	public byte[] getADServer(byte type) throws IPMIException {
		IPMIMessage retMsg = getActiveDirectoryCommand(type);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call getADServer failed");
		}

		if (retMsg.completionCode == 0) {
			return retMsg.data;
		}

		MessageCenter.getInstance().put(
				this,
				GlobalDefine
						.getCompletionCodeString(retMsg.completionCode));

		return null;
	}

	/**
	 * Same handling as getADServer for the role-group read: a null reply throws, and a non-zero
	 * code posts a message and returns null.
	 */
	public byte[] getADRoleGroup(byte type, byte id) throws IPMIException {
		IPMIMessage retMsg = getActiveDirectoryRoleGroupCommand(type, id);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call getADServerRoleGroup failed");
		}

		if (retMsg.completionCode == 0) {
			return retMsg.data;
		}

		MessageCenter.getInstance().put(
				this,
				GlobalDefine
						.getCompletionCodeString(retMsg.completionCode));

		return null;
	}

	/**
	 * Neither failure throws. A null reply posts a fixed message and returns false, and a non-zero
	 * code posts the code's text and returns false. true means completion code 0.
	 */
	public boolean setActiveDirectory(byte type, byte[] b) throws IPMIException {
		IPMIMessage retMsg = setActiveDirectoryCommand(type, b);

		if (retMsg == null) {
			// If we not get signal
			MessageCenter.getInstance().put(this,
					"Can't execute Set Active Directory");
			return false;
		}

		if (retMsg.completionCode == 0) {
			return true;
		}

		MessageCenter.getInstance().put(
				this,
				GlobalDefine
						.getCompletionCodeString(retMsg.completionCode));
		return false;
	}

	/**
	 * A null reply throws. A non-zero code posts a message and returns null.
	 */
	public byte[] getLdap(byte v) throws IPMIException {
		IPMIMessage retMsg = getLDAPCommand(v);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call getLdap failed");
		}

		if (retMsg.completionCode == 0) {
			return retMsg.data;
		}

		MessageCenter.getInstance().put(
				this,
				GlobalDefine
						.getCompletionCodeString(retMsg.completionCode));

		return null;
	}

	/**
	 * Boolean style, like setActiveDirectory: both a null reply and a non-zero code post a message
	 * and return false.
	 */
	public boolean setLdap(byte type, byte[] data) throws IPMIException {
		IPMIMessage retMsg = setLDAPCommand(type, data);

		if (retMsg == null) {
			// If we not get signal
			MessageCenter.getInstance().put(this, "Can't execute Set LDAP");
			return false;
		}

		if (retMsg.completionCode == 0) {
			return true;
		}

		MessageCenter.getInstance().put(
				this,
				GlobalDefine
						.getCompletionCodeString(retMsg.completionCode));
		return false;
	}

	/**
	 * A null reply throws. A non-zero code posts a message and returns null.
	 */
	public byte[] getRadius(byte type) throws IPMIException {
		IPMIMessage retMsg = getRADIUSCommand(type);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call getRadius failed");
		}

		if (retMsg.completionCode == 0) {
			return retMsg.data;
		}

		MessageCenter.getInstance().put(
				this,
				GlobalDefine
						.getCompletionCodeString(retMsg.completionCode));

		return null;
	}

	/**
	 * Returns false after posting a message on a null reply or a non-zero code.
	 */
	public boolean setRadius(byte type, byte[] bb) throws IPMIException {
		IPMIMessage retMsg = setRADIUSCommand(type, bb);

		if (retMsg == null) {
			// If we not get signal
			MessageCenter.getInstance().put(this, "Can't execute Set Radius");
			return false;
		}

		if (retMsg.completionCode == 0) {
			return true;
		}

		MessageCenter.getInstance().put(
				this,
				GlobalDefine
						.getCompletionCodeString(retMsg.completionCode));
		return false;
	}

	/**
	 * Reads with the fixed type 0x00. A null reply throws, and a non-zero code posts a message and
	 * returns null.
	 */
	public byte[] getIpCtrl() throws IPMIException {
		IPMIMessage retMsg = getIPCtrlCommand((byte) 0x00);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call getIpCtrl failed");
		}

		if (retMsg.completionCode == 0) {
			return retMsg.data;
		}

		MessageCenter.getInstance().put(
				this,
				GlobalDefine
						.getCompletionCodeString(retMsg.completionCode));

		return null;
	}

	/**
	 * The caller's value becomes the rule index in byte 2, after the fixed type 0x01.
	 */
	public byte[] getIpCtrlRule(byte v) throws IPMIException {
		IPMIMessage retMsg = getIPCtrlRuleCommand((byte) 0x01, v);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call getIpCtrlRule failed");
		}

		if (retMsg.completionCode == 0) {
			return retMsg.data;
		}

		MessageCenter.getInstance().put(
				this,
				GlobalDefine
						.getCompletionCodeString(retMsg.completionCode));

		return null;
	}

	/**
	 * Boolean style: a message is posted and false returned on either kind of failure.
	 */
	public boolean setIpCtrl(byte type, byte[] data) throws IPMIException {
		IPMIMessage retMsg = setIPCtrlCommand(type, data);

		if (retMsg == null) {
			// If we not get signal
			MessageCenter.getInstance().put(this,
					"Can't execute Set IP control rule");
			return false;
		}

		if (retMsg.completionCode == 0) {
			return true;
		}

		MessageCenter.getInstance().put(
				this,
				GlobalDefine
						.getCompletionCodeString(retMsg.completionCode));
		return false;
	}

	/**
	 * Get NTP date/time settings.
	 *
	 * @param v
	 * @return byte[]
	 * @throws IPMIException
	 */
	public byte[] getNTPDateTime(byte v) throws IPMIException {
		// The returned array is the input for isAutoDSTSupport and setNewNTPSettings. Its length,
		// 4 or 7, decides which layout applies.
		IPMIMessage retMsg = getNTPDateTimeCommand(v);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call getNTPDateTimeCommand failed");
		}

		if (retMsg.completionCode != 0) {
			// If IPMI command error
			throw ccode2Exception(retMsg);
		}

		return retMsg.data;
	}

	/**
	 * Throwing style, with nothing returned on success. setNewNTPSettings calls it with type 0x0.
	 */
	public void setNTPDateTime(byte t, byte[] t1) throws IPMIException {
		IPMIMessage retMsg = setNTPDateTimeCommand(t, t1);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call setNTPDateTimeCommand failed");
		}

		if (retMsg.completionCode != 0) {
			// If IPMI command error
			throw ccode2Exception(retMsg);
		}
	}

	/**
	 * Throws on a null reply or a non-zero code. Otherwise it returns the reply data.
	 */
	public byte[] getDDNS(byte t) throws IPMIException {
		IPMIMessage retMsg = getDDNSCommand(t);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call getDDNSCommand failed");
		}

		if (retMsg.completionCode != 0) {
			// If IPMI command error
			throw ccode2Exception(retMsg);
		}

		return retMsg.data;
	}

	/**
	 * Throws on failure and returns nothing on success.
	 */
	public void setDDNS(byte t, byte[] t1) throws IPMIException {
		IPMIMessage retMsg = setDDNSCommand(t, t1);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call setDDNSCommand failed");
		}

		if (retMsg.completionCode != 0) {
			// If IPMI command error
			throw ccode2Exception(retMsg);
		}
	}

	/**
	 * Throwing style for the indexed alert read. The data is returned only with completion code 0.
	 */
	public byte[] getAlert(byte t, byte t1) throws IPMIException {
		IPMIMessage retMsg = getAlertCommand(t, t1);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call getAlertCommand failed");
		}

		if (retMsg.completionCode != 0) {
			// If IPMI command error
			throw ccode2Exception(retMsg);
		}

		return retMsg.data;
	}

	/**
	 * Unlike the other setters, it returns the reply data from the write.
	 */
	public byte[] setAlert(byte t, byte t1, byte[] t2) throws IPMIException {
		IPMIMessage retMsg = setAlertCommand(t, t1, t2);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call getAlertCommand failed");
		}

		if (retMsg.completionCode != 0) {
			// If IPMI command error
			throw ccode2Exception(retMsg);
		}

		return retMsg.data;
	}

	/**
	 * Throws on a null reply or a non-zero code.
	 */
	public byte[] getSMTP(byte t) throws IPMIException {
		IPMIMessage retMsg = getSMTPCommand(t);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call getSMTPCommand failed");
		}

		if (retMsg.completionCode != 0) {
			// If IPMI command error
			throw ccode2Exception(retMsg);
		}

		return retMsg.data;
	}

	/**
	 * Throws on failure and returns nothing on success.
	 */
	public void setSMTP(byte t, byte[] t1) throws IPMIException {
		IPMIMessage retMsg = setSMTPCommand(t, t1);
		if (retMsg == null) {
			// If we not get signal
			throw new IPMIException("Call setSMTPCommand failed");
		}

		if (retMsg.completionCode != 0) {
			// If IPMI command error
			throw ccode2Exception(retMsg);
		}
	}


    /**
     * Get SMB status
     *
     * @return byte
     * @throws IPMIException
     */
    public byte getSMBStatus() throws IPMIException {
        // Throwing style. A successful reply with an empty data array raises
        // ArrayIndexOutOfBoundsException at the return.
        IPMIMessage retMsg = getSMBStatusCommand();
        if (retMsg == null) {
            // If we not get signal
            throw new IPMIException("Call getSMBStatusCommand failed");
        }

        if (retMsg.completionCode != 0) {
            // If IPMI command error
            throw ccode2Exception(retMsg);
        }

        return retMsg.data[0];
    }

	/**
	 * Get DNS server.
	 *
	 * @param type
	 * @return the response data as a string
	 * @throws IPMIException
	 */
	public String getDNS(byte type) throws IPMIException {
		// The reply bytes are decoded with the platform default charset, with no trimming or
		// formatting.
		IPMIMessage retMsg = getDNSServerCommand(type);
		if (retMsg == null)
			throw new IPMIException("Call getDNSCommand failed");

		if (retMsg.completionCode != 0)
			throw ccode2Exception(retMsg);

        return new String(retMsg.data);
    }

	/**
	 * Get DNS server.
	 *
	 * @param type
	 * @param dnsServerNum 1 - first dns server, otherwise second dns server
	 * @return String: IP address, or null on failure
	 * @throws IPMIException
	 */
	public String getDNS(byte type, byte dnsServerNum) throws IPMIException {
		// Any dnsServerNum other than 1, including 0 or 2, selects 0x2. This selector goes into
		// byte 1, and the caller's type goes into byte 2.
		byte dnsType = dnsServerNum == 1 ? (byte) 0x0 : (byte) 0x2; // 0:1st ipv4 ;2:2nd ipv4

		IPMIMessage retMsg = getDNSServerCommand(dnsType, type);
		// Nothing here throws. A null reply returns null silently. A non-zero code builds an
		// exception only to post its message, then also returns null.
		if (retMsg != null) {
			if (retMsg.completionCode == 0) {
				byte[] re = retMsg.data;
				return new String(re);
			}
			MessageCenter.getInstance().put(this, ccode2Exception(retMsg).getMessage());
		}

		return null;
	}

	/**
	 * Set DNS server.
	 *
	 * @param type
	 *            <ul>
	 *            <li>1 - IPv6, ip is sent as characters
	 *            <li>otherwise - IPv4
	 *            </ul>
	 * @param ip
	 *            - ip string
	 * @param dnsServerNum
	 * @return
	 * @throws IPMIException
	 */
	public boolean setDNS(byte type, String ip, byte dnsServerNum)
			throws IPMIException {
		// In the IPv6 branch each character becomes one byte holding its low eight bits, so a
		// three-character text becomes three bytes such as 0x3A 0x3A 0x31, not a 16-byte address.
		// A null ip throws NullPointerException.
		byte tmp[];
		// IPV6
		if (type == DNS_IPV6) {
			int leg = ip.length();
			tmp = new byte[leg];
			for (int ie = 0; ie < leg; ie++) {
				tmp[ie] = (byte) (ip.charAt(ie) & 0xff);
			}
		} else {
			// StringTokenizer skips empty tokens, so text with a doubled dot yields only three
			// tokens and gets the format error. Tokens after the fourth are ignored. parseInt
			// throws NumberFormatException on non-digits, and the cast keeps the low eight bits,
			// so 200 becomes 0xC8.
			tmp = new byte[4];
			// ipv4
			StringTokenizer st = new StringTokenizer(ip, ".");
			for (int y = 0; y < 4; y++) {
				if (!st.hasMoreTokens()) {
					MessageCenter.getInstance().put(this, "IP format error!");
					return false;
				}
				tmp[y] = (byte) (Integer.parseInt(st.nextToken()));
			}
		}

		// The frame is {0x0A, 0x01, type, dnsServerNum, address...}. From here failures throw,
		// while a short address returns false.
		IPMIMessage retMsg = setDNSServerCommand(type, tmp, dnsServerNum);
		if (retMsg == null)
			throw new IPMIException("Call setDNSCommand failed");

		if (retMsg.completionCode != 0)
			throw ccode2Exception(retMsg);
		return true;
	}

	/**
	 * Set DNS server.
	 *
	 * </p>This method support IPv4 or IPv6
	 *
	 * @param ip
	 *            - ip string
	 * @param offset
	 *            <ul>
	 *            <li>0 - IPv4
	 *            <li>1 - IPv6
	 *            </ul>
	 * @param dnsServerNum
	 *            <ul>
	 *            <li>1 - first dns,
	 *            <li>otherwise - second dns.<br>
	 *            </ul>
	 * @return
	 * @throws IPMIException
	 */
	public boolean setDNS(String ip, byte offset, byte dnsServerNum) throws IPMIException {

		// 1 maps to register 0x1, and any other number, such as 2 or 0, maps to 0x3.
		byte dns_register;
		if (dnsServerNum == 1)
			dns_register = 0x1;
		else
			dns_register = 0x3;

		// The result is null for a null ip, a malformed address, or a version that is neither
		// DNS_IPV4 nor DNS_IPV6.
		byte[] ip_bytes = getIPAddressBytes(ip, offset);
		if (ip_bytes == null) {
			MessageCenter.getInstance().put(this, "Invalid IP address");
			return false;
		}

		// For a first IPv4 server the frame is {0x0A, 0x01, 0x00, 0x00, b0, b1, b2, b3}, where b0
		// to b3 are the four address bytes. An IPv6 server carries 16 address bytes and 0x01 in
		// byte 2.
		IPMIMessage retMsg = setDNSServerCommand(ip_bytes, dns_register, offset);

		// A null reply returns false without posting anything, while a non-zero code posts the
		// code's message first.
		if (retMsg == null) {
			return false;
		} else if (retMsg.completionCode != 0) {
			MessageCenter.getInstance().put(this, ccode2Exception(retMsg).getMessage());
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Delete DNS server.
	 *
	 * </p> This method support IPv4 or IPv6
	 *
	 * @param type
	 *            <ul>
	 *            <li>0 - IPv4
	 *            <li>1 - IPv6
	 *            </ul>
	 *
	 * @param dns_number
	 *            <ul>
	 *            <li>1 - first dns,
	 *            <li>otherwise - second dns.<br>
	 *            </ul>
	 * @return
	 * @throws IPMIException
	 */
	public boolean deleteDNS(byte type, byte dns_number) throws IPMIException {

		// Same mapping as setDNS: 1 gives register 0x1 and anything else gives 0x3.
		byte dns_register;
		if (dns_number == 1)
			dns_register = 0x1;
		else
			dns_register = 0x3;

		// The frame is {0x0A, register, type, 0x01}. Only the trailing 0x01 and the missing
		// address separate it from the setDNS(String, byte, byte) frame.
		IPMIMessage retMsg = clearDNSServerCommand(dns_register, type);

		if (retMsg == null) {
			return false;
		} else if (retMsg.completionCode != 0) {
			MessageCenter.getInstance().put(this, ccode2Exception(retMsg).getMessage());
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Get current DNS mode
	 *
	 * @param ipVersion
	 * <ul>
	 * <li>0 - IPv4
	 * <li>1 - IPv6
	 * </ul>
	 *
	 * @return int
	 *         <ul>
	 *         <li>0 - Auto
	 *         <li>1 - Manual
	 *         <li>-1 - Invalid parameter
	 *         </ul>
	 *
	 * @throws IPMIException
	 */
    public int getDNSMode(int ipVersion) throws IPMIException {

        // Starts at 0, but every path that returns assigns it first.
        int ret = 0;

		// Only DNS_IPV4 gives 0x20. Any other version, not just DNS_IPV6, gives 0x10.
		byte ip = ipVersion == DNS_IPV4 ? (byte) 0x20 : (byte) 0x10;

		IPMIMessage retMsg = getDNSModeCommand(ip);

        if (retMsg == null)
			throw new IPMIException("Call getDNSMode failed");

        // Completion code 0 returns data[0] as a signed value. Code 0xCC returns -1. Code 0 with
        // null data goes to the final branch and throws what ccode2Exception builds.
        if (retMsg.completionCode == 0 && retMsg.data != null)
            ret = retMsg.data[0];
        else if (retMsg.completionCode == (byte) 0xCC)
            ret = -1;
        else
            throw ccode2Exception(retMsg);

        return ret;
    }

	/**
	 * Set DNS mode
	 *
	 * @param ipVersion
	 * <ul>
	 * <li>0 - IPv4
	 * <li>1 - IPv6
	 * </ul>
	 *
	 * @param newMode
	 * <ul>
	 * <li>0 - Auto
	 * <li>1 - Manual
	 * </ul>
	 *
	 * @return int
	 *         <ul>
	 *         <li>0 - Set DNS mode success
	 *         <li>-1 - Set DNS mode failed
	 *         </ul>
	 *
	 * @throws IPMIException
	 */
    public int setDNSMode(int ipVersion, int newMode) throws IPMIException {
        // Becomes 0 on success or -1 on code 0xCC. Every other outcome throws.
        int ret = 0;
		// The IPv4 write selector is 0x21 and every other version uses 0x11, one above the read
		// selectors in getDNSMode.
		IPMIMessage retMsg = setDNSModeCommand(ipVersion == DNS_IPV4 ? (byte) 0x21 : (byte) 0x11,
				newMode == DNS_AUTO_MODE ? (byte) 0x0 : (byte) 0x1);

        if (retMsg == null)
            throw new IPMIException("Call setDNSMode failed");

		// Code 0xCC is reported as the return value -1. Every other non-zero code throws.
		if (retMsg.completionCode == 0)
			ret = 0;
		else if (retMsg.completionCode == (byte) 0xCC)
			ret = -1;
        else
            throw ccode2Exception(retMsg);

        return ret;
    }

    public void setKCSControl(boolean mode) throws IPMIException {
		// true sends 1 and false sends 0 as the last byte of {0x21, 0x01, 0x01, p}.
		IPMIMessage m = setKCSStatusCommand(mode ? (byte) 0x1 : (byte) 0x0);
		if (m == null)
			throw new IPMIException("Call setKCSCommand failed");

		if (m.completionCode != 0)
			throw ccode2Exception(m);
	}

	public byte getKCSControl() throws IPMIException {
		// Returns the first reply byte. An empty data array raises ArrayIndexOutOfBoundsException.
		IPMIMessage m = getKCSStatusCommand();
		if (m == null)
			throw new IPMIException("Call getKCSCommand failed");

		if (m.completionCode != 0)
			throw ccode2Exception(m);

		return m.data[0];
	}

	// v Auto-DST is supported only when response length is 4
	// x Auto-DST is unsupported for older platform whose response length is 7

	/**
	 * To check if response length is 4 (the only case auto-dst is supported)
	 *
	 * @param _data - response data
	 * @return
	 * <ul>
	 * <li>True - response length is 4
	 * <li>False - response length is 7
	 * </ul>
	 *
	 * @throws IPMIException if the response is null or has any other length
	 */
	public boolean isAutoDSTSupport(byte[] _data) throws IPMIException {
		// Only exact lengths count: 4 returns true and 7 returns false. Null or any other length,
		// such as 5, throws with the text naming the length.
		String errNTPResponse = null;

		// null case
		if (_data == null) {
			errNTPResponse = "NTP response is null";
		}
		// Support
		else if (_data.length == LENGTH_RESPONSE_NTP_NEW) {
			return true;
		}
		// Not support
		else if (_data.length == LENGTH_RESPONSE_NTP_LEGACY) {
			return false;
		}
		// Error
		else {
			errNTPResponse = "NTP response has invalid length: " + _data.length;
		}

		throw new IPMIException(errNTPResponse);
	}

	/**
	 * Reads byte 2 and returns true only when it equals 1. Any length of 4 or more passes, so a
	 * 7-byte reply is read the same way.
	 */
	@Deprecated
	public boolean isNewNTPDSTEnable(byte[] _data) throws IPMIException {
		String errTimeUpdateWithNTP = null;

		// null case
		if (_data == null) {
			errTimeUpdateWithNTP = "NTP response is null";
		}
		// new or support DST
		else if (_data.length >= LENGTH_RESPONSE_NTP_NEW) {
			byte rawTimeUpdate = _data[2];
			return rawTimeUpdate == 0x1;
		} else {
			errTimeUpdateWithNTP = "NTP response has invalid length: "
					+ _data.length;
		}

		throw new IPMIException(errTimeUpdateWithNTP);
	}

	/**
	 * Reads byte 3, giving true only for 1, under the same null and length rules as
	 * isNewNTPDSTEnable.
	 */
	@Deprecated
	public boolean isNewNTPAutoDSTEnable(byte[] _data) throws IPMIException {
		String errTimeUpdateWithNTP = null;

		// null case
		if (_data == null) {
			errTimeUpdateWithNTP = "NTP response is null";
		}
		// new or support DST
		else if (_data.length >= LENGTH_RESPONSE_NTP_NEW) {
			byte rawTimeUpdate = _data[3];
			return rawTimeUpdate == 0x1;
		} else {
			errTimeUpdateWithNTP = "NTP response has invalid length: "
					+ _data.length;
		}

		throw new IPMIException(errTimeUpdateWithNTP);
	}

	/**
	 * true only when getNewNTPTimeUpdateMode returns 1 (TIME_UPDATE_MODE_NTP). Null or short input
	 * throws from that method.
	 */
	@Deprecated
	public boolean isNewNTPTimeUpdateWithNTP(byte[] _data) throws IPMIException {
		return getNewNTPTimeUpdateMode(_data) == TIME_UPDATE_MODE_NTP;
	}

	/**
	 * Byte 0 is returned as a signed int, so 0x03 gives 3 (TIME_UPDATE_MODE_BLADE). A raw byte of
	 * 0x80 or more would come back negative.
	 */
	@Deprecated
	public int getNewNTPTimeUpdateMode(byte[] _data) throws IPMIException {
		String errTimeUpdateWithNTP = null;

		// null case
		if (_data == null) {
			errTimeUpdateWithNTP = "NTP response is null";
		}
		// new or support DST
		else if (_data.length >= LENGTH_RESPONSE_NTP_NEW) {
			return _data[0];
		} else {
			errTimeUpdateWithNTP = "NTP response has invalid length: "
					+ _data.length;
		}

		throw new IPMIException(errTimeUpdateWithNTP);
	}

	/**
	 * Byte 1 is read unsigned before the lookup. For example, 0x6D gives index 109, which maps to
	 * "(UTC+08:00) Taipei".
	 */
	@Deprecated
	public String getNewNTPTimeZone(byte[] _data) throws IPMIException {
		String msg = null;

		if (_data == null)
			msg = "NTP response is null";
		else if (_data.length < LENGTH_RESPONSE_NTP_NEW)
			msg = "NTP response has invalid length: " + _data.length;
		else
			return getNewNTPTimeZone(Byte.toUnsignedInt(_data[1]));

		throw new IPMIException(msg);
	}

	/**
	 * Indexes missing from the table, such as 0 or 140, return "Undefined index: " plus the number
	 * instead of throwing. The table is rebuilt on every call.
	 */
	@Deprecated
	public String getNewNTPTimeZone(int _tag) {
		List<String> _timeZoneValue = getNTPTimeZoneNameMap().get(_tag);
		// Joins the label and the name with a space. An entry with only one element would end in a
		// trailing space.
		return _timeZoneValue != null ? (_timeZoneValue.get(0) + " " + (_timeZoneValue.size() > 1 ? _timeZoneValue.get(1) : ""))
				: "Undefined index: " + _tag;
	}

	/**
	 * Copying into a TreeMap sorts the keys in ascending order, which the HashMap does not
	 * guarantee. The counter i starts at 1 and, because the keys run 1 to 139 without gaps, equals
	 * each key.
	 */
	public static String getNTPTimeZoneNameList(String format) {
		StringBuilder sb = new StringBuilder();
		Map<Integer, List<String>> sorted_map = new TreeMap<>();
		sorted_map.putAll(IPMIOEMWebSettingCommand.getNTPTimeZoneNameMap());

		int i = 1;
		for(Map.Entry<Integer, List<String>> e: sorted_map.entrySet()) {
			String _mainTimeZone = e.getValue().get(0);
			// Would be null only for an entry with fewer than two elements. Every table entry has
			// three.
			String _subTimeZone = e.getValue().size() > 1 ? e.getValue().get(1) : null;

			// The format receives the index, label and name in that order, for example "%d %s
			// %s%n". Without a format, each line is the index, label and name separated by spaces,
			// followed by the platform line separator.
			if (format != null) {
				sb.append(String.format(format, i, _mainTimeZone, _subTimeZone));
			}
			else {
				sb.append(i + " " + _mainTimeZone + " " + _subTimeZone + System.lineSeparator());
			}

			i++;
		}

		return sb.toString();
	}

	/**
	 * Get Time Zone Name list. Format Ex: (UTC-12:00) International Date Line
	 * West
	 *
	 * @return ArrayList<String>
	 *
	 * */
	public static ArrayList<String> getNTPTimeZoneNameArrayList() {
		// Looks up keys 1 to size with get(i), so it needs the keys to run from 1 without gaps. A
		// missing key would make get return null and throw NullPointerException. List position k
		// holds key k+1.
		ArrayList<String> s = new ArrayList<String>();
		Map<Integer, List<String>> _timeZoneNameMap = IPMIOEMWebSettingCommand.getNTPTimeZoneNameMap();

		for (int i = 1; i <= _timeZoneNameMap.size(); i++) {
			s.add(_timeZoneNameMap.get(i).get(0) + " " + _timeZoneNameMap.get(i).get(1));
		}

		return s;
	}

	/**
	 * parseBoolean returns true only for "true", ignoring case. Position k matches key k+1, as in
	 * getNTPTimeZoneNameArrayList, so position 2 (key 3) is true.
	 */
	public static ArrayList<Boolean> getNTPTimeZoneSupportAutoList() {
		ArrayList<Boolean> s = new ArrayList<>();
		Map<Integer, List<String>> _timeZoneNameMap = IPMIOEMWebSettingCommand.getNTPTimeZoneNameMap();

		for (int i = 1; i <= _timeZoneNameMap.size(); i++) {
			s.add(Boolean.parseBoolean(_timeZoneNameMap.get(i).get(2)));
		}

		return s;
	}

	/**
	 * Builds a new HashMap of 139 entries on each call, keyed 1 to 139. Each entry is a mutable
	 * list of three strings: the UTC offset label, the name, and a "true" or "false" flag that
	 * getNTPTimeZoneSupportAutoList reads. Changes a caller makes to the returned map do not
	 * affect later calls. The key is the index getNewNTPTimeZone reads from byte 1 of an NTP
	 * reply.
	 */
	public static Map<Integer, List<String>> getNTPTimeZoneNameMap(){

		Map<Integer, List<String>> _timeZoneNameMap = new HashMap<Integer, List<String>>();
		_timeZoneNameMap.put(1   , new ArrayList<String>(Arrays.asList("(UTC-12:00)", "International Date Line West"                             , "false")));
		_timeZoneNameMap.put(2   , new ArrayList<String>(Arrays.asList("(UTC-11:00)", "Coordinated Universal Time-11"                            , "false")));
		_timeZoneNameMap.put(3   , new ArrayList<String>(Arrays.asList("(UTC-10:00)", "Aleutian Islands"                                          , "true")));
		_timeZoneNameMap.put(4   , new ArrayList<String>(Arrays.asList("(UTC-10:00)", "Hawaii"                                                    , "false")));
		_timeZoneNameMap.put(5   , new ArrayList<String>(Arrays.asList("(UTC-09:30)", "Marquesas Islands"                                         , "false")));
		_timeZoneNameMap.put(6   , new ArrayList<String>(Arrays.asList("(UTC-09:00)", "Alaska"                                                    , "true")));
		_timeZoneNameMap.put(7   , new ArrayList<String>(Arrays.asList("(UTC-09:00)", "Coordinated Universal Time-09"                            , "false")));
		_timeZoneNameMap.put(8   , new ArrayList<String>(Arrays.asList("(UTC-08:00)", "Baja California"                                           , "true")));
		_timeZoneNameMap.put(9   , new ArrayList<String>(Arrays.asList("(UTC-08:00)", "Coordinated Universal Time-08"                            , "false")));
		_timeZoneNameMap.put(10  , new ArrayList<String>(Arrays.asList("(UTC-08:00)", "Pacific Time (US & Canada)"                              , "true")));
		_timeZoneNameMap.put(11  , new ArrayList<String>(Arrays.asList("(UTC-07:00)", "Arizona"                                                   , "false")));
		_timeZoneNameMap.put(12  , new ArrayList<String>(Arrays.asList("(UTC-07:00)", "Chihuahua, La Paz, Mazatlan"                               , "false")));
		_timeZoneNameMap.put(13  , new ArrayList<String>(Arrays.asList("(UTC-07:00)", "Mountain Time (US & Canada)"                               , "true")));
		_timeZoneNameMap.put(14  , new ArrayList<String>(Arrays.asList("(UTC-07:00)", "Yukon"                                                     , "false")));
		_timeZoneNameMap.put(15  , new ArrayList<String>(Arrays.asList("(UTC-06:00)", "Central America"                                           , "false")));
		_timeZoneNameMap.put(16  , new ArrayList<String>(Arrays.asList("(UTC-06:00)", "Central Time (US & Canada)"                                , "true")));
		_timeZoneNameMap.put(17  , new ArrayList<String>(Arrays.asList("(UTC-06:00)", "Easter Island"                                              , "true")));
		_timeZoneNameMap.put(18  , new ArrayList<String>(Arrays.asList("(UTC-06:00)", "Guadalajara, Mexico City, Monterrey"                       , "false")));
		_timeZoneNameMap.put(19  , new ArrayList<String>(Arrays.asList("(UTC-06:00)", "Saskatchewan"                                               , "false")));
		_timeZoneNameMap.put(20  , new ArrayList<String>(Arrays.asList("(UTC-05:00)", "Bogota, Lima, Quito, Rio Branco"                           , "false")));
		_timeZoneNameMap.put(21  , new ArrayList<String>(Arrays.asList("(UTC-05:00)", "Chetumal"                                                  , "false")));
		_timeZoneNameMap.put(22  , new ArrayList<String>(Arrays.asList("(UTC-05:00)", "Eastern Time (US & Canada)"                                , "true")));
		_timeZoneNameMap.put(23  , new ArrayList<String>(Arrays.asList("(UTC-05:00)", "Haiti"                                                     , "true")));
		_timeZoneNameMap.put(24  , new ArrayList<String>(Arrays.asList("(UTC-05:00)", "Havana"                                                    , "true")));
		_timeZoneNameMap.put(25  , new ArrayList<String>(Arrays.asList("(UTC-05:00)", "Indiana (East)"                                            , "true")));
		_timeZoneNameMap.put(26  , new ArrayList<String>(Arrays.asList("(UTC-05:00)", "Turks and Caicos"                                          , "true")));
		_timeZoneNameMap.put(27  , new ArrayList<String>(Arrays.asList("(UTC-04:00)", "Asuncion"                                                  , "true")));
		_timeZoneNameMap.put(28  , new ArrayList<String>(Arrays.asList("(UTC-04:00)", "Atlantic Time (Canada)"                                    , "true")));
		_timeZoneNameMap.put(29  , new ArrayList<String>(Arrays.asList("(UTC-04:00)", "Caracas"                                                   , "false")));
		_timeZoneNameMap.put(30  , new ArrayList<String>(Arrays.asList("(UTC-04:00)", "Cuiaba"                                                    , "false")));
		_timeZoneNameMap.put(31  , new ArrayList<String>(Arrays.asList("(UTC-04:00)", "Georgetown, La Paz, Manaus, San Juan"                       , "false")));
		_timeZoneNameMap.put(32  , new ArrayList<String>(Arrays.asList("(UTC-04:00)", "Santiago"                                                  , "true")));
		_timeZoneNameMap.put(33  , new ArrayList<String>(Arrays.asList("(UTC-03:30)", "Newfoundland"                                               , "true")));
		_timeZoneNameMap.put(34  , new ArrayList<String>(Arrays.asList("(UTC-03:00)", "Araguaina"                                                  , "false")));
		_timeZoneNameMap.put(35  , new ArrayList<String>(Arrays.asList("(UTC-03:00)", "Brasilia"                                                   , "false")));
		_timeZoneNameMap.put(36  , new ArrayList<String>(Arrays.asList("(UTC-03:00)", "Cayenne, Fortaleza"                                         , "false")));
		_timeZoneNameMap.put(37  , new ArrayList<String>(Arrays.asList("(UTC-03:00)", "City of Buenos Aires"                                       , "false")));
		_timeZoneNameMap.put(38  , new ArrayList<String>(Arrays.asList("(UTC-03:00)", "Greenland"                                                 , "false")));
		_timeZoneNameMap.put(39  , new ArrayList<String>(Arrays.asList("(UTC-03:00)", "Montevideo"                                                , "false")));
		_timeZoneNameMap.put(40  , new ArrayList<String>(Arrays.asList("(UTC-03:00)", "Punta Arenas"                                              , "false")));
		_timeZoneNameMap.put(41  , new ArrayList<String>(Arrays.asList("(UTC-03:00)", "Saint Pierre and Miquelon"                                 , "true")));
		_timeZoneNameMap.put(42  , new ArrayList<String>(Arrays.asList("(UTC-03:00)", "Salvador"                                                  , "false")));
		_timeZoneNameMap.put(43  , new ArrayList<String>(Arrays.asList("(UTC-02:00)", "Coordinated Universal Time-02"                            , "false")));
		_timeZoneNameMap.put(44  , new ArrayList<String>(Arrays.asList("(UTC-01:00)", "Azores"                                                    , "true")));
		_timeZoneNameMap.put(45  , new ArrayList<String>(Arrays.asList("(UTC-01:00)", "Cabo Verde Is."                                             , "false")));
		_timeZoneNameMap.put(46  , new ArrayList<String>(Arrays.asList("(UTC+00:00)", "Coordinated Universal Time"                                , "false")));
		_timeZoneNameMap.put(47  , new ArrayList<String>(Arrays.asList("(UTC+00:00)", "Dublin, Edinburgh, Lisbon, London"                          , "true")));
		_timeZoneNameMap.put(48  , new ArrayList<String>(Arrays.asList("(UTC+00:00)", "Monrovia, Reykjavik"                                        , "false")));
		_timeZoneNameMap.put(49  , new ArrayList<String>(Arrays.asList("(UTC+00:00)", "Sao Tome"                                                   , "false")));
		_timeZoneNameMap.put(50  , new ArrayList<String>(Arrays.asList("(UTC+01:00)", "Casablanca"                                                 , "true")));
		_timeZoneNameMap.put(51  , new ArrayList<String>(Arrays.asList("(UTC+01:00)", "Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"          , "true")));
		_timeZoneNameMap.put(52  , new ArrayList<String>(Arrays.asList("(UTC+01:00)", "Belgrade, Bratislava, Budapest, Ljubljana, Prague"          , "true")));
		_timeZoneNameMap.put(53  , new ArrayList<String>(Arrays.asList("(UTC+01:00)", "Brussels, Copenhagen, Madrid, Paris"                        , "true")));
		_timeZoneNameMap.put(54  , new ArrayList<String>(Arrays.asList("(UTC+01:00)", "Sarajevo, Skopje, Warsaw, Zagreb"                            , "true")));
		_timeZoneNameMap.put(55  , new ArrayList<String>(Arrays.asList("(UTC+01:00)", "West Central Africa"                                         , "false")));
		_timeZoneNameMap.put(56  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Amman"                                                      , "false")));
		_timeZoneNameMap.put(57  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Athens, Bucharest"                                          , "true")));
		_timeZoneNameMap.put(58  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Beirut"                                                     , "true")));
		_timeZoneNameMap.put(59  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Cairo"                                                      , "false")));
		_timeZoneNameMap.put(60  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Chisinau"                                                   , "true")));
		_timeZoneNameMap.put(61  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Damascus"                                                   , "false")));
		_timeZoneNameMap.put(62  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Gaza, Hebron"                                               , "true")));
		_timeZoneNameMap.put(63  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Harare, Pretoria"                                           , "false")));
		_timeZoneNameMap.put(64  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius"             , "true")));
		_timeZoneNameMap.put(65  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Jerusalem"                                                  , "true")));
		_timeZoneNameMap.put(66  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Juba"                                                       , "false")));
		_timeZoneNameMap.put(67  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Kaliningrad"                                                , "false")));
		_timeZoneNameMap.put(68  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Khartoum"                                                   , "false")));
		_timeZoneNameMap.put(69  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Tripoli"                                                    , "false")));
		_timeZoneNameMap.put(70  , new ArrayList<String>(Arrays.asList("(UTC+02:00)", "Windhoek"                                                   , "false")));
		_timeZoneNameMap.put(71  , new ArrayList<String>(Arrays.asList("(UTC+03:00)", "Baghdad"                                                    , "false")));
		_timeZoneNameMap.put(72  , new ArrayList<String>(Arrays.asList("(UTC+03:00)", "Istanbul"                                                   , "false")));
		_timeZoneNameMap.put(73  , new ArrayList<String>(Arrays.asList("(UTC+03:00)", "Kuwait, Riyadh"                                             , "false")));
		_timeZoneNameMap.put(74  , new ArrayList<String>(Arrays.asList("(UTC+03:00)", "Minsk"                                                      , "false")));
		_timeZoneNameMap.put(75  , new ArrayList<String>(Arrays.asList("(UTC+03:00)", "Moscow, St. Petersburg"                                     , "false")));
		_timeZoneNameMap.put(76  , new ArrayList<String>(Arrays.asList("(UTC+03:00)", "Nairobi"                                                    , "false")));
		_timeZoneNameMap.put(77  , new ArrayList<String>(Arrays.asList("(UTC+03:00)", "Volgograd"                                                  , "false")));
		_timeZoneNameMap.put(78  , new ArrayList<String>(Arrays.asList("(UTC+03:30)", "Tehran"                                                     , "false")));
		_timeZoneNameMap.put(79  , new ArrayList<String>(Arrays.asList("(UTC+04:00)", "Abu Dhabi, Muscat"                                          , "false")));
		_timeZoneNameMap.put(80  , new ArrayList<String>(Arrays.asList("(UTC+04:00)", "Astrakhan, Ulyanovsk"                                       , "false")));
		_timeZoneNameMap.put(81  , new ArrayList<String>(Arrays.asList("(UTC+04:00)", "Baku"                                                       , "false")));
		_timeZoneNameMap.put(82  , new ArrayList<String>(Arrays.asList("(UTC+04:00)", "Izhevsk, Samara"                                            , "false")));
		_timeZoneNameMap.put(83  , new ArrayList<String>(Arrays.asList("(UTC+04:00)", "Port Louis"                                                 , "false")));
		_timeZoneNameMap.put(84  , new ArrayList<String>(Arrays.asList("(UTC+04:00)", "Saratov"                                                    , "false")));
		_timeZoneNameMap.put(85  , new ArrayList<String>(Arrays.asList("(UTC+04:00)", "Tbilisi"                                                    , "false")));
		_timeZoneNameMap.put(86  , new ArrayList<String>(Arrays.asList("(UTC+04:00)", "Yerevan"                                                    , "false")));
		_timeZoneNameMap.put(87  , new ArrayList<String>(Arrays.asList("(UTC+04:30)", "Kabul"                                                      , "false")));
		_timeZoneNameMap.put(88  , new ArrayList<String>(Arrays.asList("(UTC+05:00)", "Ashgabat, Tashkent"                                         , "false")));
		_timeZoneNameMap.put(89  , new ArrayList<String>(Arrays.asList("(UTC+05:00)", "Ekaterinburg"                                               , "false")));
		_timeZoneNameMap.put(90  , new ArrayList<String>(Arrays.asList("(UTC+05:00)", "Islamabad, Karachi"                                         , "false")));
		_timeZoneNameMap.put(91  , new ArrayList<String>(Arrays.asList("(UTC+05:00)", "Qyzylorda"                                                  , "false")));
		_timeZoneNameMap.put(92  , new ArrayList<String>(Arrays.asList("(UTC+05:30)", "Chennai, Kolkata, Mumbai, New Delhi"                       , "false")));
		_timeZoneNameMap.put(93  , new ArrayList<String>(Arrays.asList("(UTC+05:30)", "Sri Jayawardenepura"                                        , "false")));
		_timeZoneNameMap.put(94  , new ArrayList<String>(Arrays.asList("(UTC+05:45)", "Kathmandu"                                                  , "false")));
		_timeZoneNameMap.put(95  , new ArrayList<String>(Arrays.asList("(UTC+06:00)", "Astana"                                                     , "false")));
		_timeZoneNameMap.put(96  , new ArrayList<String>(Arrays.asList("(UTC+06:00)", "Dhaka"                                                      , "false")));
		_timeZoneNameMap.put(97  , new ArrayList<String>(Arrays.asList("(UTC+06:00)", "Omsk"                                                       , "false")));
		_timeZoneNameMap.put(98  , new ArrayList<String>(Arrays.asList("(UTC+06:30)", "Yangon (Rangoon)"                                           , "false")));
		_timeZoneNameMap.put(99  , new ArrayList<String>(Arrays.asList("(UTC+07:00)", "Bangkok, Hanoi, Jakarta"                                   , "false")));
		_timeZoneNameMap.put(100 , new ArrayList<String>(Arrays.asList("(UTC+07:00)", "Barnaul, Gorno-Altaysk"                                    , "false")));
		_timeZoneNameMap.put(101 , new ArrayList<String>(Arrays.asList("(UTC+07:00)", "Hovd"                                                       , "false")));
		_timeZoneNameMap.put(102 , new ArrayList<String>(Arrays.asList("(UTC+07:00)", "Krasnoyarsk"                                                , "false")));
		_timeZoneNameMap.put(103 , new ArrayList<String>(Arrays.asList("(UTC+07:00)", "Novosibirsk"                                                , "false")));
		_timeZoneNameMap.put(104 , new ArrayList<String>(Arrays.asList("(UTC+07:00)", "Tomsk"                                                      , "false")));
		_timeZoneNameMap.put(105 , new ArrayList<String>(Arrays.asList("(UTC+08:00)", "Beijing, Chongqing, Hong Kong, Urumqi"                      , "false")));
		_timeZoneNameMap.put(106 , new ArrayList<String>(Arrays.asList("(UTC+08:00)", "Irkutsk"                                                    , "false")));
		_timeZoneNameMap.put(107 , new ArrayList<String>(Arrays.asList("(UTC+08:00)", "Kuala Lumpur, Singapore"                                   , "false")));
		_timeZoneNameMap.put(108 , new ArrayList<String>(Arrays.asList("(UTC+08:00)", "Perth"                                                      , "false")));
		_timeZoneNameMap.put(109 , new ArrayList<String>(Arrays.asList("(UTC+08:00)", "Taipei"                                                     , "false")));
		_timeZoneNameMap.put(110 , new ArrayList<String>(Arrays.asList("(UTC+08:00)", "Ulaanbaatar"                                                , "false")));
		_timeZoneNameMap.put(111 , new ArrayList<String>(Arrays.asList("(UTC+08:45)", "Eucla"                                                      , "false")));
		_timeZoneNameMap.put(112 , new ArrayList<String>(Arrays.asList("(UTC+09:00)", "Chita"                                                      , "false")));
		_timeZoneNameMap.put(113 , new ArrayList<String>(Arrays.asList("(UTC+09:00)", "Osaka, Sapporo, Tokyo"                                     , "false")));
		_timeZoneNameMap.put(114 , new ArrayList<String>(Arrays.asList("(UTC+09:00)", "Pyongyang"                                                  , "false")));
		_timeZoneNameMap.put(115 , new ArrayList<String>(Arrays.asList("(UTC+09:00)", "Seoul"                                                      , "false")));
		_timeZoneNameMap.put(116 , new ArrayList<String>(Arrays.asList("(UTC+09:00)", "Yakutsk"                                                    , "false")));
		_timeZoneNameMap.put(117 , new ArrayList<String>(Arrays.asList("(UTC+09:30)", "Adelaide"                                                   , "true")));
		_timeZoneNameMap.put(118 , new ArrayList<String>(Arrays.asList("(UTC+09:30)", "Darwin"                                                     , "false")));
		_timeZoneNameMap.put(119 , new ArrayList<String>(Arrays.asList("(UTC+10:00)", "Brisbane"                                                   , "false")));
		_timeZoneNameMap.put(120 , new ArrayList<String>(Arrays.asList("(UTC+10:00)", "Canberra, Melbourne, Sydney"                                , "true")));
		_timeZoneNameMap.put(121 , new ArrayList<String>(Arrays.asList("(UTC+10:00)", "Guam, Port Moresby"                                         , "false")));
		_timeZoneNameMap.put(122 , new ArrayList<String>(Arrays.asList("(UTC+10:00)", "Hobart"                                                     , "true")));
		_timeZoneNameMap.put(123 , new ArrayList<String>(Arrays.asList("(UTC+10:00)", "Vladivostok"                                                , "false")));
		_timeZoneNameMap.put(124 , new ArrayList<String>(Arrays.asList("(UTC+10:30)", "Lord Howe Island"                                           , "true")));
		_timeZoneNameMap.put(125 , new ArrayList<String>(Arrays.asList("(UTC+11:00)", "Bougainville Island"                                        , "false")));
		_timeZoneNameMap.put(126 , new ArrayList<String>(Arrays.asList("(UTC+11:00)", "Chokurdakh"                                                 , "false")));
		_timeZoneNameMap.put(127 , new ArrayList<String>(Arrays.asList("(UTC+11:00)", "Magadan"                                                    , "false")));
		_timeZoneNameMap.put(128 , new ArrayList<String>(Arrays.asList("(UTC+11:00)", "Norfolk Island"                                             , "true")));
		_timeZoneNameMap.put(129 , new ArrayList<String>(Arrays.asList("(UTC+11:00)", "Sakhalin"                                                   , "false")));
		_timeZoneNameMap.put(130 , new ArrayList<String>(Arrays.asList("(UTC+11:00)", "Solomon Is., New Caledonia"                                , "false")));
		_timeZoneNameMap.put(131 , new ArrayList<String>(Arrays.asList("(UTC+12:00)", "Anadyr, Petropavlovsk-Kamchatsky"                          , "false")));
		_timeZoneNameMap.put(132 , new ArrayList<String>(Arrays.asList("(UTC+12:00)", "Auckland, Wellington"                                       , "true")));
		_timeZoneNameMap.put(133 , new ArrayList<String>(Arrays.asList("(UTC+12:00)", "Coordinated Universal Time+12"                              , "false")));
		_timeZoneNameMap.put(134 , new ArrayList<String>(Arrays.asList("(UTC+12:00)", "Fiji"                                                       , "false")));
		_timeZoneNameMap.put(135 , new ArrayList<String>(Arrays.asList("(UTC+12:45)", "Chatham Islands"                                            , "true")));
		_timeZoneNameMap.put(136 , new ArrayList<String>(Arrays.asList("(UTC+13:00)", "Coordinated Universal Time+13"                              , "false")));
		_timeZoneNameMap.put(137 , new ArrayList<String>(Arrays.asList("(UTC+13:00)", "Nuku'alofa"                                                 , "false")));
		_timeZoneNameMap.put(138 , new ArrayList<String>(Arrays.asList("(UTC+13:00)", "Samoa"                                                      , "false")));
		_timeZoneNameMap.put(139 , new ArrayList<String>(Arrays.asList("(UTC+14:00)", "Kiritimati Island"                                          , "false")));

		return _timeZoneNameMap;
	}

	/**
	 * Get raw data of each Time Zone
	 *
	 * */
	public static ArrayList<String> getNTPTimeZoneList() {

		// A fixed list of 39 offsets written as sign plus HHMM, ascending from -1200 to +1400. It
		// has fewer entries than the 139-entry name table, so its positions do not line up with
		// that table's keys.
		ArrayList<String> s = new ArrayList<String>();
		s.add("-1200");
		s.add("-1100");
		s.add("-1000");
		s.add("-0930");
		s.add("-0900");
		s.add("-0800");
		s.add("-0700");
		s.add("-0600");
		s.add("-0500");
		s.add("-0430");
		s.add("-0400");
		s.add("-0330");
		s.add("-0300");
		s.add("-0230");
		s.add("-0200");
		s.add("-0100");
		s.add("+0000");
		s.add("+0100");
		s.add("+0200");
		s.add("+0300");
		s.add("+0330");
		s.add("+0400");
		s.add("+0430");
		s.add("+0500");
		s.add("+0530");
		s.add("+0545");
		s.add("+0600");
		s.add("+0630");
		s.add("+0700");
		s.add("+0800");
		s.add("+0900");
		s.add("+0930");
		s.add("+1000");
		s.add("+1030");
		s.add("+1100");
		s.add("+1130");
		s.add("+1200");
		s.add("+1300");
		s.add("+1400");

		return s;
	}

	/**
	 * Write back the current NTP settings, keeping the auto DST value.
	 */
	public void setNewNTPSettings(byte[] tempDataGet) throws IPMIException {
		// Passes false, so byte 3 of the input is written back unchanged.
		setNewNTPSettings(tempDataGet, false);
	}

	/**
	 * Write back the current NTP settings.
	 *
	 * @param tempDataGet current settings by getNTPDateTime(byte) API.
	 * @param autoDstOff turn auto dst off if autoDstOff is true, keep the current auto dst value if autoDstOff is false.
	 *
	 * @throws IPMIException
	 */
	public void setNewNTPSettings(byte[] tempDataGet, boolean autoDstOff) throws IPMIException {

		// Needs at least four bytes, because index 3 is read below. Null or a 3-byte array throws
		// before anything is sent.
		if (tempDataGet == null || tempDataGet.length < LENGTH_RESPONSE_NTP_NEW) {
			throw new IPMIException("Unable to set NTP time update mode.");
		}

		// Copies bytes 0 and 1, skips byte 2, and either copies byte 3 or writes 0. For example,
		// input {0x01, 0x6D, 0x00, 0x01} sends {0x01, 0x6D, 0x01}, or {0x01, 0x6D, 0x00} when
		// autoDstOff is true.
		byte[] arr = new byte[] {
				tempDataGet[0], tempDataGet[1], // time update mode and time zone
				autoDstOff ? (byte) 0 : tempDataGet[3]
		};
		// Type 0x0 gives the frame {0x01, 0x01, 0x00, mode, zone, dst}. Errors propagate from
		// setNTPDateTime.
		setNTPDateTime((byte) 0x0, arr);
	}

	private byte[] getIPAddressBytes(String ip, byte dns_version) {
		// Stays null for a null ip or an unknown version. Otherwise it becomes a 4-byte or 16-byte
		// array.
		byte ret_value[] = null;

		if (ip != null) {
			if (dns_version == DNS_IPV4) {
				ret_value = new byte[4];

				// split takes a regular expression, so the dot is escaped. split drops trailing
				// empty strings, so text ending in a dot after four parts is still accepted.
				String[] ip_value = ip.split("\\.");

				if (ip_value.length != 4) {
					return null;
				}

				for (int i = 0; i < 4; i++) {
					// byteValue keeps the low eight bits, so "192" is stored as 0xC0 (-64).
					// Non-numeric text throws NumberFormatException, which propagates out of
					// setDNS.
					ret_value[i] = Integer.valueOf(ip_value[i]).byteValue();
				}
			}
			else if (dns_version == DNS_IPV6) {
				ret_value = new byte[16];

				// Returns null when IPMILanCommand.StandardIPv6Converter returns null.
				String str = IPMILanCommand.StandardIPv6Converter(ip);
				if (str == null) {
					return null;
				}

				// With the colons removed, the loop reads 32 hex digits two at a time. The
				// converted text must therefore hold at least 32 digits: text starting "fe80"
				// gives bytes 0xFE and 0x80.
				str = str.replace(":", "");

				for (int i = 0; i < 16; i++) {
					ret_value[i] = (byte)Integer.parseInt(str.substring(i*2, i*2+2), 16);
				}
			}
		}

		return ret_value;
	}


	/**
	 * Runs a fixed sequence: open a session, set the virtual-media host and path, mount image 0,
	 * print the device status, wait, and close the session.
	 */
	public static void main(String args[]) {

		{
			IPMIInterfaceConfig c = new IPMIInterfaceConfig();
			c.setIp("203.0.113.1");
			c.setUserName(StunnelUtility.testADMIN());
			c.setPassword(StunnelUtility.testADMIN());
			c.setPrivilege((byte) 4);

			// The command starts with a null interface and is handed to the session factory. If no
			// controller comes back, the method returns before sending anything.
			IPMIOEMWebSettingCommand i = new IPMIOEMWebSettingCommand(null);
			ISessionController ic = null;
			ic = SessionControllerFactory.createSessionController(c, i);
			if (ic == null) {
				return;
			}

			try {
				// Sets a static debug level, which applies to everything in the JVM that reads it.
				GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL = 1;

				// Host and path are written before mountISO, in the same order
				// mountISOImageForTextMode uses.
				i.setVMParameter(VM_PARAM_HOST, "203.0.113.2");
				i.setVMParameter(VM_PARAM_PATH, "\\test_vm\\a.iso");
				i.mountISO((byte) 0x0);
				byte[] re = i.getVMDeviceStatus();
				System.out.println(ByteUtility.bytesToHex(re));
				System.out.println("Sleep");
				try {
					// Keeps the session open for 100000 ms (100 seconds) before closing. An
					// interruption ends the wait early and is otherwise ignored.
					Thread.sleep(100000L);
				} catch (InterruptedException e) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs after the try block whether or not an Exception was caught and printed.
			ic.closeSession();
		}
	}

    // * +-----------------------------------------------------------------------+ 
    // * | API                                                                   | 
    // * +-----------------------------------------------------------------------+ 
    private void API____________(){};

    // * +-----------------------------------------------------------------------+ 
    // * | CMD                                                                   | 
    // * +-----------------------------------------------------------------------+ 
    private void CMD____________(){};
}
