/*
 * Builds OEM IPMI requests for a microblade chassis, sends them, and turns the replies into plain
 * values, strings or parsed info objects. The low-level *Command methods each put one byte payload
 * into a new IPMIMessage and return whatever the inherited ipmiInterface sends back, which may be
 * null. The higher-level methods call one of those, then check for a null reply and a nonzero
 * completion code before reading the reply data. Most of them throw IPMIException on failure. The
 * switch LAN getters, the username, password and time helpers, and the node MAC, mask, gateway and
 * name helpers instead post a message to MessageCenter and return null or false. The getAll*
 * methods run the single-record readers over counts the caller supplies, and getNodeSensor can
 * chain a size query with several paged reads.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.CMM2CMMInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.NodeStaticInfo;
import com.velvera.ipmi.microblade.NodeStatusInfo;
import com.velvera.ipmi.microblade.PowerSupplyInfo;
import com.velvera.ipmi.microblade.RedundantCMMInfo;
import com.velvera.ipmi.microblade.SwitchInfo;
import com.velvera.ipmi.microblade.SystemMiscInfo;
import com.velvera.ipmi.stunnel.StunnelUtility;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Extends IPMICommand. It uses the inherited ipmiInterface to send requests and the inherited
 * ccode2Exception to turn a nonzero completion code into an exception; the class adds no fields
 * beyond constants.
 */
public class IPMIMicroBladeOEMCommand extends IPMICommand
{

	/**
	 * Device type codes, defined from 1 to 9 with 7 left out.
	 */
	public static final byte DEVICE_TYPE_BLADE_SERVER = (byte) 1;
	public static final byte DEVICE_TYPE_CMM = (byte) 2;			//chassis manage module
	public static final byte DEVICE_TYPE_PS = (byte) 3;	//power supply
	public static final byte DEVICE_TYPE_GB = (byte) 4; 			//gigabit pass
	public static final byte DEVICE_TYPE_IB = (byte) 5;				//IB pass
	public static final byte DEVICE_TYPE_BLADESENSOR = (byte) 6; 	//blade sensor
	public static final byte DEVICE_TYPE_10GPASS = (byte) 8; 		//10 gigabit pass
	public static final byte DEVICE_TYPE_BLADE = (byte) 9;

	/**
	 * The one device code this class sends, as the object selector of getBladeRemoteInfo's batch
	 * read.
	 */
	public static final byte DEVICE_TYPE_MICROBLADE = (byte) 0x26;			//microblade
	/**
	 * Object selectors that go in the second payload byte of the 0xF1, 0xF2 and 0xF3 reads. Each
	 * reader below passes one of them, so the same request shape fetches different records.
	 */
	public static final byte MICROBLADE_SYSTEM_MISC = 0x22;
	public static final byte MICROBLADE_PSU = 0x23;
	public static final byte MICROBLADE_SWITCH = 0x24;
	public static final byte MICROBLADE_NODE_STATUS = 0x29;
	public static final byte MICROBLADE_NODE_SENSOR = 0x2A;
	public static final byte MICROBLADE_CMM2CMM = 0x2B;
	public static final byte MICROBLADE_REDUNDANT_CMM = 0x2C;
	public static final byte MICROBLADE_FAN = 0x2E;
	public static final byte MICROBLADE_NODE_STATIC = 0x32;

	public static final int BACKPANEL_TYPE_L628 = 1;
	public static final int BACKPANEL_TYPE_E314 = 2;
	public static final int BACKPANEL_TYPE_E614 = 3;
	public static final int BACKPANEL_TYPE_C820 = 4;
	public static final int BACKPANEL_TYPE_E628 = 5;
	public static final int BACKPANEL_TYPE_J610 = 6;

	/**
	 * Burst power action values; the numbering skips 4.
	 */
	public static final int BURST_POWER_OFF = 0;
	public static final int BURST_POWER_ON = 1;
	public static final int BURST_POWER_CYCLE = 2;
	public static final int BURST_POWER_RESET = 3;
	public static final int BURST_POWER_SOFTSHUTDOWN = 5;

	/**
	 * Stores the interface that every request below is sent through. main passes null here and
	 * then hands the object to SessionControllerFactory.
	 */
	public IPMIMicroBladeOEMCommand(IPMIInterface ipmiInterface)
	{
		super(ipmiInterface);
	}

	/**
	 * Batch read with subcommand 0xF1. The payload is 0xF1, the object selector, the two
	 * start-index bytes and the two limit bytes, six bytes in all. Both arrays must hold at least
	 * two bytes, or building the payload throws ArrayIndexOutOfBoundsException. The raw reply is
	 * returned without checking its completion code.
	 */
	public IPMIMessage getSystemInfoByBatchCommand(byte getObject, byte[] startIndex, byte[] limit)
	{
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData((byte) 0xC0, (byte) 0x36, new byte[] {(byte) 0xF1, getObject, startIndex[0], startIndex[1], limit[0], limit[1]});
		return this.ipmiInterface.send(msg);
	}

	/**
	 * Single-record read with the same six-byte 0xF1 shape as getSystemInfoByBatchCommand. Here
	 * index takes the first start byte and subIndex the first limit byte, each followed by 0. The
	 * node, switch, power supply and fan readers below all go through this method.
	 */
	public IPMIMessage getMicroBladeCommand(byte getObject, byte index, byte subIndex)
	{
		IPMIMessage msg = new IPMIMessage();;
		msg.setCommandAndData((byte) 0xC0, (byte) 0x36, new byte[] {(byte) 0xF1, getObject, index, 0, subIndex, 0});
		return this.ipmiInterface.send(msg);
	}

	/**
	 * Paged read with subcommand 0xF2. The payload is the six-byte header of getMicroBladeCommand,
	 * then offset and limit, each packed into two bytes by ByteUtility.intTo2Bytes, ten bytes in
	 * all. getNodeSensor calls it with offsets 0, 960, 1920 and so on, so each offset must fit in
	 * two bytes.
	 */
	public IPMIMessage getMicroBladeCommandByOffset(byte getObject, byte index, byte subIndex, int offset, int limit)
	{
		byte[] o = new byte[2];
		byte[] l = new byte[2];
		ByteUtility.intTo2Bytes(o, 0, offset);
		ByteUtility.intTo2Bytes(l, 0, limit);

		IPMIMessage msg = new IPMIMessage();;
		msg.setCommandAndData((byte) 0xC0, (byte) 0x36, new byte[] {(byte) 0xF2, getObject, index, 0, subIndex, 0, o[0], o[1], l[0], l[1]});
		return this.ipmiInterface.send(msg);
	}

	/**
	 * Size query with subcommand 0xF3; otherwise it sends the same six bytes as
	 * getMicroBladeCommand. getNodeSensor reads the reply through
	 * ByteUtility.twoBytesToIntLSBSigned to learn how many bytes to page through.
	 */
	public IPMIMessage getMicroBladeSensorSizeCommand(byte getObject, byte index, byte subIndex)
	{
		IPMIMessage msg = new IPMIMessage();;
		msg.setCommandAndData((byte) 0xC0, (byte) 0x36, new byte[] {(byte) 0xF3, getObject, index, 0, subIndex, 0});
		return this.ipmiInterface.send(msg);
	}

	/**
	 * Zero-index 0xF1 read of the MICROBLADE_SYSTEM_MISC record. getCMM2CMMInfoCommand and
	 * getRedundantCMMInfoCommand below differ from it only in the selector byte.
	 */
	public IPMIMessage getSystemMiscInfoCommand()
	{
    	IPMIMessage m = new IPMIMessage();
    	m.setCommandAndData((byte)0xC0, (byte)0x36, new byte[] {(byte) 0xF1, MICROBLADE_SYSTEM_MISC, 0, 0, 0, 0});
    	return ipmiInterface.send(m);
	}

	public IPMIMessage getCMM2CMMInfoCommand()
	{
    	IPMIMessage m = new IPMIMessage();
    	m.setCommandAndData((byte)0xC0, (byte)0x36, new byte[] {(byte) 0xF1, MICROBLADE_CMM2CMM, 0, 0, 0, 0});
    	return ipmiInterface.send(m);
	}

	public IPMIMessage getRedundantCMMInfoCommand()
	{
    	IPMIMessage m = new IPMIMessage();
    	m.setCommandAndData((byte)0xC0, (byte)0x36, new byte[] {(byte) 0xF1, MICROBLADE_REDUNDANT_CMM, 0, 0, 0, 0});
    	return ipmiInterface.send(m);
	}

	/**
	 * Sends the 0xC0, 0x31 pair with no data bytes. getALLPowerPresent renders the reply bytes
	 * through ByteUtility.bytesToBin.
	 */
	public IPMIMessage getPowerSupplyPresentCommand()
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x31, new byte[] {});
		return ipmiInterface.send(m);
	}

	/**
	 * Same header bytes and empty payload; getALLPowerStatus renders the reply the same way.
	 */
	public IPMIMessage getPowerSupplyStatusCommand()
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x31, new byte[] {});
		return ipmiInterface.send(m);
	}

	/**
	 * The payload is subcommand 0x05, the supply index and the status byte. setPowerStatus passes
	 * 1 for true and 0 for false.
	 */
	public IPMIMessage setPowerSupplyStatusCommand(byte index, byte status)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x31, new byte[] {0x05, index, status});
		return ipmiInterface.send(m);
	}

	/**
	 * Empty payload; getFanSpeed returns the first reply byte.
	 */
	public IPMIMessage getFanSpeedCommand()
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x31, new byte[] {});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x08 followed by the speed byte.
	 */
	public IPMIMessage setFanSpeedCommand(byte speed)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x31, new byte[] {0x08, speed});
		return ipmiInterface.send(m);
	}

	/**
	 * Empty payload; getFanMode returns the first reply byte.
	 */
	public IPMIMessage getFanModeCommand()
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x31, new byte[] {});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x0A followed by the mode byte. setFanMode sends 0 for true and 1 for false.
	 */
	public IPMIMessage setFanModeCommand(byte status)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x31, new byte[] {0x0A, status});
		return ipmiInterface.send(m);
	}

	/**
	 * Switch requests use the 0xC0, 0x33 pair and start with a subcommand byte and the switch
	 * index. This one sends subcommand 0x01 and nothing more.
	 */
	public IPMIMessage setSwitchPowerResetCommand(byte switchIndex)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x33, new byte[] {0x01, switchIndex});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x02 and the switch index, then the status byte as given.
	 */
	public IPMIMessage setSwitchPowerStatusCommand(byte switchIndex, byte status)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x33, new byte[] {0x02, switchIndex, status});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x16 with the switch index; setSwitchPowerGracefulReboot wraps it.
	 */
	public IPMIMessage setSwitchPowerGracefulRebootCommand(byte switchIndex)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x33, new byte[] {0x16, switchIndex});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x23 with the switch index; setSwitchPowerGracefulPowerDown wraps it.
	 */
	public IPMIMessage setSwitchPowerGracefulPowerDownCommand(byte switchIndex)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x33, new byte[] {0x23, switchIndex});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x1B; getSwitchPowerStatus returns the first reply byte.
	 */
	public IPMIMessage getSwitchPowerStatusCommand(byte switchIndex)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x33, new byte[] {0x1B, switchIndex});
		return ipmiInterface.send(m);
	}

	/**
	 * Always builds a six-byte payload: subCommand, switchIndex, then config copied from position
	 * 2. config may hold at most four bytes, or System.arraycopy throws an
	 * IndexOutOfBoundsException; fewer bytes leave the rest zero. setSwitchIP, setSwitchMask and
	 * setSwitchGateway pass four address bytes with subcommands 0x05, 0x06 and 0x07.
	 */
	public IPMIMessage setSwitchLanCommand(byte subCommand, byte switchIndex, byte[] config)
	{
		IPMIMessage m = new IPMIMessage();
		byte[] b = new byte[6];
		b[0] = subCommand;
		b[1] = switchIndex;
		System.arraycopy(config, 0, b, 2, config.length);

		m.setCommandAndData((byte)0xC0, (byte)0x33, b);
		return ipmiInterface.send(m);
	}

	/**
	 * Two-byte read. getSwitchIP, getSwitchMask and getSwitchGateway use subcommands 0x0B, 0x0C
	 * and 0x0D and take the address from reply bytes 1 to 4.
	 */
	public IPMIMessage getSwitchLanCommand(byte subCommand, byte switchIndex)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x33, new byte[] {subCommand, switchIndex});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x13, switch index, then the status byte that setSwitchDHCPStatus narrows from
	 * its int.
	 */
	public IPMIMessage setSwitchDHCPCommand(byte switchIndex, byte status)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x33, new byte[] {0x13, switchIndex, status});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x17; getSwitchDHCPStatus inspects reply byte 1.
	 */
	public IPMIMessage getSwitchDHCPCommand(byte switchIndex)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x33, new byte[] {0x17, switchIndex});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x0E; getSwitchUsername expects a length byte followed by that many characters.
	 */
	public IPMIMessage getSwitchUsernameCommand(byte switchIndex)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x33, new byte[] {0x0E, switchIndex});
		return ipmiInterface.send(m);
	}

	public IPMIMessage setSwitchUsernameCommand(byte switchIndex, String username)
	{
		IPMIMessage m = new IPMIMessage();
		// The payload is 0x08, the switch index, a length byte, then the username bytes in the
		// platform default charset. For example, "admin" gives 0x08, the index, 5 and five
		// character bytes. The buffer and the copy are sized by username.length(), the char count,
		// so only that many encoded bytes are sent. A null username throws NullPointerException
		// before anything is sent.
		byte[] b = new byte[3 + username.length()];
		b[0] = 0x08;
		b[1] = switchIndex;
		b[2] = (byte)username.length();
		System.arraycopy(username.getBytes(), 0, b, 3, username.length());
		m.setCommandAndData((byte)0xC0, (byte)0x33, b);
		return ipmiInterface.send(m);
	}

	public IPMIMessage setSwitchPasswordCommand(byte switchIndex, String password)
	{
		IPMIMessage m = new IPMIMessage();
		// Same layout as setSwitchUsernameCommand, with subcommand 0x09 and the password in place
		// of the username.
		byte[] b = new byte[3 + password.length()];
		b[0] = 0x09;
		b[1] = switchIndex;
		b[2] = (byte)password.length();
		System.arraycopy(password.getBytes(), 0, b, 3, password.length());
		m.setCommandAndData((byte)0xC0, (byte)0x33, b);
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x10; getSwitchTime formats reply bytes 1 to 8.
	 */
	public IPMIMessage getSwitchTimeCommand(byte switchIndex)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x33, new byte[] {0x10, switchIndex});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x1A, switch index, then the UID status byte.
	 */
	public IPMIMessage setSwitchUIDCommand(byte switchIndex, byte status)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x33, new byte[] {0x1A, switchIndex, status});
		return ipmiInterface.send(m);
	}

	/**
	 * Node and backplane requests use the 0xC0, 0x30 pair. This one sends no data, and
	 * getBackPlaneBladeNumber returns the first reply byte.
	 */
	public IPMIMessage getBackPlaneInfoCommand()
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x30, new byte[] {});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x02 with blade and node index. This is a different request from
	 * getNodeStatus(byte, byte), which goes through the 0xF1 record read.
	 */
	public IPMIMessage getNodeStatusCommand(byte bladeIndex, byte nodeIndex)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x30, new byte[] {0x02, bladeIndex, nodeIndex});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x03, then blade, node and status. cmmBurstCommand sends the same leading byte,
	 * with type and id in the blade and node slots.
	 */
	public IPMIMessage setNodeStatusCommand(byte bladeIndex, byte nodeIndex, byte status)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x30, new byte[] {0x03, bladeIndex, nodeIndex, status});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x1D, blade, node and a selector byte. The helpers below pass 0x03
	 * (getNodeLanIP), 0x04 (getNodeLanDHCP), 0x05 (getNodeLanMAC), 0x06 (getNodeLanSubnetMask) and
	 * 0x0C (getNodeLanGateway).
	 */
	public IPMIMessage getNodeLANConfigureCommand(byte bladeIndex, byte nodeIndex, byte subCmd)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x30, new byte[] {0x1D, bladeIndex, nodeIndex, subCmd});
		return ipmiInterface.send(m);
	}

	public IPMIMessage setNodeLANConfigureCommand(byte bladeIndex, byte nodeIndex, byte subCmd, byte[] config)
	{
		IPMIMessage m = new IPMIMessage();
		// Subcommand 0x1C, blade, node and selector, with config appended from position 4, so the
		// payload is 4 + config.length bytes. A one-byte config, as setNodeLanDHCP sends, gives
		// five bytes; a four-byte address gives eight.
		byte[] b = new byte[4 + config.length];
		b[0] = 0x1C;
		b[1] = bladeIndex;
		b[2] = nodeIndex;
		b[3] = subCmd;
		System.arraycopy(config, 0, b, 4, config.length);

		m.setCommandAndData((byte)0xC0, (byte)0x30, b);
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x18; getNodeName decodes the whole reply as text.
	 */
	public IPMIMessage getNodeNameCommand(byte bladeIndex, byte nodeIndex)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x30, new byte[] {0x18, bladeIndex, nodeIndex});
		return ipmiInterface.send(m);
	}

	public IPMIMessage setNodeNameCommand(byte bladeIndex, byte nodeIndex, byte[] name)
	{
		IPMIMessage m = new IPMIMessage();
		// Subcommand 0x17, blade, node, then the name bytes with no length byte, so the request is
		// 3 + name.length bytes long.
		byte[] b = new byte[3 + name.length];
		b[0] = 0x17;
		b[1] = bladeIndex;
		b[2] = nodeIndex;
		System.arraycopy(name, 0, b, 3, name.length);
		m.setCommandAndData((byte)0xC0, (byte)0x30, b);
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x0E read of the UID LED byte for one node.
	 */
	public IPMIMessage getNodeUIDLEDCommand(byte bladeIndex, byte nodeIndex)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x30, new byte[] {0x0E, bladeIndex, nodeIndex});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x0D write of the UID LED status for one node.
	 */
	public IPMIMessage setNodeUIDLEDCommand(byte bladeIndex, byte nodeIndex, byte status)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x30, new byte[] {0x0D, bladeIndex, nodeIndex, status});
		return ipmiInterface.send(m);
	}

	public IPMIMessage sendNodeIPMBCommand(byte channel, byte address, byte command, byte netfn, byte[] data)
	{
		IPMIMessage m = new IPMIMessage();
		// Subcommand 0xF7 under the 0xC0, 0x70 pair. Channel, address, command and netfn fill
		// bytes 1 to 4, in that order, and data follows from byte 5. An empty data array gives a
		// five-byte payload; a null one throws NullPointerException.
		byte[] b = new byte[5 + data.length];
		b[0] = (byte) 0xF7;
		b[1] = channel;
		b[2] = address;
		b[3] = command;
		b[4] = netfn;
		System.arraycopy(data, 0, b, 5, data.length);
		m.setCommandAndData((byte)0xC0, (byte)0x70, b);
		return ipmiInterface.send(m);
	}

	public IPMIMessage cmmBurstCommand(byte type, byte id, byte command)
	{
		IPMIMessage m = new IPMIMessage();
		// The payload is 0x03, type, id and command under the 0xC0, 0x30 pair. The BURST_POWER_*
		// values fit the command byte's int range once cast.
		m.setCommandAndData((byte)0xC0, (byte)0x30, new byte[] {0x03, type, id, command});
		return ipmiInterface.send(m);
	}

	/**
	 * Empty read under the 0xC0, 0x73 pair; getOverHeatShutdownStatus returns the first reply
	 * byte.
	 */
	public IPMIMessage getOverHeatShutdownCommand()
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x73, new byte[] {});
		return ipmiInterface.send(m);
	}

	/**
	 * Subcommand 0x01 plus the enable byte, under the same 0xC0, 0x73 pair.
	 */
	public IPMIMessage setOverHeatShutdownCommand(byte enable)
	{
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte)0xC0, (byte)0x73, new byte[] {0x01, enable});
		return ipmiInterface.send(m);
	}

	/**
	 * Reads one blade record with a batch read starting at index with limit 1, using
	 * DEVICE_TYPE_MICROBLADE as the object selector. index is widened to int before packing, so a
	 * byte cast from a value above 127 is passed as a negative number.
	 */
	public BladeRemoteInfo getBladeRemoteInfo(byte index) throws IPMIException
	{
		byte[] a = new byte[2];
		byte[] l = new byte[2];
		ByteUtility.intTo2Bytes(a, 0, index);
		ByteUtility.intTo2Bytes(l, 0, 1);

		IPMIMessage m = getSystemInfoByBatchCommand(DEVICE_TYPE_MICROBLADE, a, l);

		// Null means the interface produced no reply. A nonzero completion code becomes an
		// exception through ccode2Exception, so a returned object always comes from a reply with
		// completion code zero.
		if (m == null)
		{
			throw new IPMIException("Call getSystemInfoByBatchCommand(GetBladeRemoteInfo) failed");
		} else if (m.completionCode != (byte) 0x00)
		{
			throw ccode2Exception(m);
		}
		else
		{
			BladeRemoteInfo r = new BladeRemoteInfo();
			// The whole reply data goes to BladeRemoteInfo.fromRaw for parsing.
			r.fromRaw(m.data);

			return r;
		}
	}

	/**
	 * Calls getBladeRemoteInfo for indexes 0 to count - 1 in order, one request each. The first
	 * failure propagates and the partly filled array is dropped. count 0 returns an empty array; a
	 * negative count throws NegativeArraySizeException.
	 */
	public BladeRemoteInfo[] getAllBladeRemoteInfo(int count) throws IPMIException
	{
		BladeRemoteInfo[] array = new BladeRemoteInfo[count];

		for(int b = 0; b < count; b++)
		{
			BladeRemoteInfo bri = getBladeRemoteInfo((byte)b);
			array[b] = bri;
		}

		return array;
	}

	/**
	 * Reads one node's sensor record. The first 0xF1 reply supplies the board id. For board ids
	 * 2447 and 2455, that reply is set aside and the full record is fetched by a size query and
	 * paged 0xF2 reads; for any other id, the first reply is parsed directly.
	 */
	public NodeSensorInfo getNodeSensor(byte index, byte subIndex) throws IPMIException
	{
		IPMIMessage m = getMicroBladeCommand(MICROBLADE_NODE_SENSOR, index, subIndex);

		if (m == null)
		{
			throw new IPMIException("Call getMicroBladeCommand(getNodeSensor) failed");
		} else if (m.completionCode != (byte) 0x00)
		{
			throw ccode2Exception(m);
		}
		else
		{
			NodeSensorInfo nsi = new NodeSensorInfo();
			// Blade index, node index, board id and entity type are set before fromRaw parses the
			// data.
			nsi.setBladeIndex(index);
			nsi.setIndex(subIndex);
			// The board id is taken from reply bytes 4 and 5 by ByteUtility.getBytes, and
			// getBoardId gives the number compared below.
			nsi.boardId = ByteUtility.getBytes(m.data, 4, 2);
			nsi.setSBEntityType(nsi.getBoardId());
			if (nsi.getBoardId() == 2447 || nsi.getBoardId() == 2455) {
				// these boards: read the full sensor data in chunks of at most 960 bytes
				IPMIMessage sizeMessage = getMicroBladeSensorSizeCommand(MICROBLADE_NODE_SENSOR, index, subIndex);
				// Without a size there is nothing to page through, so a null reply or null data
				// ends the call with an exception.
				if (sizeMessage == null || sizeMessage.data == null)
				{
					throw new IPMIException("Call getMicroBladeSensorSizeCommand(getNodeSensor) failed");
				}
				int size = ByteUtility.twoBytesToIntLSBSigned(sizeMessage.data);
				// A negative size is rejected. Size 0 skips the loop and passes an empty array to
				// fromRaw.
				if (size < 0)
				{
					throw new IPMIException("Invalid sensor data size: " + size);
				}

				byte[] responseData = new byte[size];
				int offset = 0;
				// Pages through the record in steps of at most 960 bytes, asking for exactly what
				// remains on the last step. With size 2000, the reads are offset 0 length 960,
				// offset 960 length 960, then offset 1920 length 80; offset then equals size and
				// the loop stops.
				while (offset < size) {
					final int processPatchSize = 960;
					int readSize = size - offset;
					if (readSize < processPatchSize) {
						IPMIMessage responseForPatch = getMicroBladeCommandByOffset(MICROBLADE_NODE_SENSOR, index, subIndex, offset, readSize);
						if (responseForPatch == null || responseForPatch.data == null)
						{
							throw new IPMIException("Call getMicroBladeCommandByOffset(getNodeSensor) failed");
						}
						// The copy takes the smaller of the bytes received and the bytes asked
						// for, so a short reply leaves zeros in its part of the buffer rather than
						// writing past it.
						System.arraycopy(responseForPatch.data, 0, responseData, offset, Math.min(responseForPatch.data.length, readSize));
						offset += readSize;
					} else {
						IPMIMessage responseForPatch = getMicroBladeCommandByOffset(MICROBLADE_NODE_SENSOR, index, subIndex, offset, processPatchSize);
						if (responseForPatch == null || responseForPatch.data == null)
						{
							throw new IPMIException("Call getMicroBladeCommandByOffset(getNodeSensor) failed");
						}
						System.arraycopy(responseForPatch.data, 0, responseData, offset, Math.min(responseForPatch.data.length, processPatchSize));
						// offset advances by the requested length rather than by the bytes
						// received, so each page starts on the next multiple of 960.
						offset += processPatchSize;
					}
				}
				nsi.fromRaw(responseData);
			} else {
				nsi.fromRaw(m.data);
			}

			return nsi;
		}
	}

	/**
	 * Reads four nodes per blade, blade by blade, storing each at blade * 4 + node. With blades 3
	 * the array has 12 slots, and blade 1 node 2 lands at index 6. For the two paged board ids,
	 * one node can cost several requests.
	 */
	public NodeSensorInfo[] getAllNodeSensor(int blades) throws IPMIException
	{
		NodeSensorInfo[] array = new NodeSensorInfo[4 * blades];

		int i = 0;

		for(int b = 0; b < blades; b++)
		{
			for(int n = 0; n < 4; n++)
			{
				NodeSensorInfo nsi = getNodeSensor((byte)b, (byte)n);
				array[i++] = nsi;
			}
		}

		return array;
	}

	/**
	 * Status record through the 0xF1 read with MICROBLADE_NODE_STATUS; only the node index is
	 * stored on the result. This method overloads getNodeStatus(int, int): byte arguments select
	 * this method, and int arguments select the 0x30 request that returns one byte.
	 */
	public NodeStatusInfo getNodeStatus(byte index, byte subIndex) throws IPMIException
	{
		IPMIMessage m = getMicroBladeCommand(MICROBLADE_NODE_STATUS, index, subIndex);

		if (m == null)
		{
			throw new IPMIException("Call getMicroBladeCommand(getNodeStatus) failed");
		} else if (m.completionCode != (byte) 0x00)
		{
			throw ccode2Exception(m);
		}
		else
		{
			NodeStatusInfo nsi = new NodeStatusInfo();
			nsi.setIndex(subIndex);
			nsi.fromRaw(m.data);

			return nsi;
		}
	}

	/**
	 * Same blade-then-node order and slot formula as getAllNodeSensor, with one request per node.
	 */
	public NodeStatusInfo[] getAllNodeStatus(int blades) throws IPMIException
	{
		NodeStatusInfo[] array = new NodeStatusInfo[4 * blades];

		int i = 0;

		for(int b = 0; b < blades; b++)
		{
			for(int n = 0; n < 4; n++)
			{
				NodeStatusInfo nsi = getNodeStatus((byte)b, (byte)n);
				array[i++] = nsi;
			}
		}

		return array;
	}

	/**
	 * The switch index, not subIndex, is stored on the result. An empty reply skips fromRaw and
	 * yields a SwitchInfo with only that index set.
	 */
	public SwitchInfo getSwitch(byte index, byte subIndex) throws IPMIException
	{
		IPMIMessage m = getMicroBladeCommand(MICROBLADE_SWITCH, index, subIndex);

		if (m == null)
		{
			throw new IPMIException("Call getMicroBladeCommand(getSwitch) failed");
		} else if (m.completionCode != (byte) 0x00)
		{
			throw ccode2Exception(m);
		}
		else
		{
			SwitchInfo nsi = new SwitchInfo();
			nsi.setIndex(index);

			if(m.data.length > 0)
				nsi.fromRaw(m.data);

			return nsi;
		}
	}

	/**
	 * Reads switches 0 to switches - 1, each with subIndex 1.
	 */
	public SwitchInfo[] getAllSwitch(int switches) throws IPMIException
	{
		SwitchInfo[] array = new SwitchInfo[switches];

		for(int b = 0; b < switches; b++)
		{
			SwitchInfo nsi = getSwitch((byte)b, (byte)1);
			array[b] = nsi;
		}

		return array;
	}

	/**
	 * Same pattern as getSwitch: the index is stored, and fromRaw is skipped on an empty reply.
	 */
	public PowerSupplyInfo getPowerSupply(byte index, byte subIndex) throws IPMIException
	{
		IPMIMessage m = getMicroBladeCommand(MICROBLADE_PSU, index, subIndex);

		if (m == null)
		{
			throw new IPMIException("Call getMicroBladeCommand(getPowerSupply) failed");
		} else if (m.completionCode != (byte) 0x00)
		{
			throw ccode2Exception(m);
		}
		else
		{
			PowerSupplyInfo nsi = new PowerSupplyInfo();
			nsi.setIndex(index);

			if(m.data.length > 0)
				nsi.fromRaw(m.data);

			return nsi;
		}
	}

	/**
	 * Reads supplies 0 to powers - 1, each with subIndex 1.
	 */
	public PowerSupplyInfo[] getAllPowerSupply(int powers) throws IPMIException
	{
		PowerSupplyInfo[] array = new PowerSupplyInfo[powers];

		for(int b = 0; b < powers; b++)
		{
			PowerSupplyInfo nsi = getPowerSupply((byte)b, (byte)1);
			array[b] = nsi;
		}

		return array;
	}

	/**
	 * Uses MICROBLADE_FAN as the selector and parses the reply into a PowerSupplyInfo, with the
	 * same empty-reply handling as getPowerSupply.
	 */
	public PowerSupplyInfo getFan(byte index, byte subIndex) throws IPMIException
	{
		IPMIMessage m = getMicroBladeCommand(MICROBLADE_FAN, index, subIndex);

		if (m == null)
		{
			throw new IPMIException("Call getMicroBladeCommand(getPowerSupply) failed");
		} else if (m.completionCode != (byte) 0x00)
		{
			throw ccode2Exception(m);
		}
		else
		{
			PowerSupplyInfo nsi = new PowerSupplyInfo();
			nsi.setIndex(index);

			if(m.data.length > 0)
				nsi.fromRaw(m.data);

			return nsi;
		}
	}

	/**
	 * Reads fans 0 to powers - 1, each with subIndex 1.
	 */
	public PowerSupplyInfo[] getAllFan(int powers) throws IPMIException
	{
		PowerSupplyInfo[] array = new PowerSupplyInfo[powers];

		for(int b = 0; b < powers; b++)
		{
			PowerSupplyInfo nsi = getFan((byte)b, (byte)1);
			array[b] = nsi;
		}

		return array;
	}

	/**
	 * Zero-index record read. fromRaw runs only when the reply carries data, so an empty reply
	 * gives a SystemMiscInfo that has not been filled in.
	 */
	public SystemMiscInfo getSystemMisc() throws IPMIException
	{
		IPMIMessage m = getSystemMiscInfoCommand();

		if (m == null)
		{
			throw new IPMIException("Call getSystemMiscInfoCommand(getSystemMisc) failed");
		} else if (m.completionCode != (byte) 0x00)
		{
			throw ccode2Exception(m);
		}
		else
		{
			SystemMiscInfo smi = new SystemMiscInfo();

			if(m.data.length > 0)
				smi.fromRaw(m.data);

			return smi;
		}
	}

	/**
	 * Same handling as getSystemMisc, for the CMM2CMM record.
	 */
	public CMM2CMMInfo getCMM2CMMInfo() throws IPMIException
	{
		IPMIMessage m = getCMM2CMMInfoCommand();

		if (m == null)
		{
			throw new IPMIException("Call getSystemMiscInfoCommand(getCMM2CMMInfo) failed");
		} else if (m.completionCode != (byte) 0x00)
		{
			throw ccode2Exception(m);
		}
		else
		{
			CMM2CMMInfo cci = new CMM2CMMInfo();

			if(m.data.length > 0)
				cci.fromRaw(m.data);

			return cci;
		}
	}

	/**
	 * Unlike the switch and supply readers, this calls fromRaw even on an empty reply, and only
	 * subIndex is stored.
	 */
	public NodeStaticInfo getNodeStaticInfo(byte index, byte subIndex) throws IPMIException
	{
		IPMIMessage m = getMicroBladeCommand(MICROBLADE_NODE_STATIC, index, subIndex);

		if (m == null)
		{
			throw new IPMIException("Call getMicroBladeCommand(getPowerSupply) failed");
		} else if (m.completionCode != (byte) 0x00)
		{
			throw ccode2Exception(m);
		}
		else
		{
			NodeStaticInfo nsi = new NodeStaticInfo();
			nsi.setIndex(subIndex);
			nsi.fromRaw(m.data);

			return nsi;
		}
	}

	/**
	 * Same slot formula as getAllNodeSensor: blade * 4 + node.
	 */
	public NodeStaticInfo[] getAllNodeStatic(int blades) throws IPMIException
	{
		NodeStaticInfo[] array = new NodeStaticInfo[4 * blades];

		int i = 0;

		for(int b = 0; b < blades; b++)
		{
			for(int n = 0; n < 4; n++)
			{
				NodeStaticInfo nsi = getNodeStaticInfo((byte)b, (byte)n);
				array[i++] = nsi;
			}
		}

		return array;
	}

	/**
	 * Same handling as getSystemMisc, with the MICROBLADE_REDUNDANT_CMM selector.
	 */
	public RedundantCMMInfo getRedundantCMMInfo() throws IPMIException
	{
		IPMIMessage m = getRedundantCMMInfoCommand();

		if (m == null)
		{
			throw new IPMIException("Call getSystemMiscInfoCommand(getRedundantCMMInfo) failed");
		} else if (m.completionCode != (byte) 0x00)
		{
			throw ccode2Exception(m);
		}
		else
		{
			RedundantCMMInfo rci = new RedundantCMMInfo();

			if(m.data.length > 0)
				rci.fromRaw(m.data);

			return rci;
		}
	}

	/**
	 * On success, returns the reply bytes as rendered by ByteUtility.bytesToBin. A null reply or a
	 * nonzero completion code throws.
	 */
	public String getALLPowerPresent() throws IPMIException
	{
		IPMIMessage m = getPowerSupplyPresentCommand();

		if (m == null)
		{
			throw new IPMIException("Call getPowerSupplyStatusCommand failed");
		}
		else if(m.completionCode != 0)
			throw ccode2Exception(m);
		else
			return ByteUtility.bytesToBin(m.data);
	}

	/**
	 * Same handling as getALLPowerPresent, applied to the reply of getPowerSupplyStatusCommand.
	 */
	public String getALLPowerStatus() throws IPMIException
	{
		IPMIMessage m = getPowerSupplyStatusCommand();

		if (m == null)
		{
			throw new IPMIException("Call getPowerSupplyStatusCommand failed");
		}
		else if(m.completionCode != 0)
			throw ccode2Exception(m);
		else
			return ByteUtility.bytesToBin(m.data);
	}

	public void setPowerStatus(int index, boolean onoff) throws IPMIException
	{
		// index is narrowed to a byte, and the boolean is sent as 1 or 0. The method returns
		// normally only when the completion code is zero.
		IPMIMessage m = setPowerSupplyStatusCommand((byte)index, (byte)(onoff ? 1 : 0));

		if (m == null)
		{
			throw new IPMIException("Call getPowerSupplyStatusCommand failed");
		}
		else if(m.completionCode != 0)
			throw ccode2Exception(m);
	}

	/**
	 * Returns reply byte 0 unchanged; an empty reply makes this throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte getFanMode() throws IPMIException
	{
		IPMIMessage m = getFanModeCommand();

		if (m == null)
		{
			throw new IPMIException("Call getPowerSupplyFanModeCommand failed");
		}
		else if(m.completionCode != 0)
			throw ccode2Exception(m);
		else
			return m.data[0];
	}

	public void setFanMode(boolean onoff) throws IPMIException
	{
		// true is sent as 0 and false as 1, the reverse of the mapping in setPowerStatus.
		IPMIMessage m = setFanModeCommand((byte)(onoff ? 0 : 1));

		if (m == null)
		{
			throw new IPMIException("Call setPowerSupplyFanModeCommand failed");
		}
		else if(m.completionCode != 0)
			throw ccode2Exception(m);
	}

	/**
	 * Returns reply byte 0 unchanged, so values above 127 come back negative.
	 */
	public byte getFanSpeed() throws IPMIException
	{
		IPMIMessage m = getFanSpeedCommand();

		if (m == null)
		{
			throw new IPMIException("Call getPowerSupplyFanModeCommand failed");
		}
		else if(m.completionCode != 0)
			throw ccode2Exception(m);
		else
			return m.data[0];
	}

	public void setFanSpeed(int speed) throws IPMIException
	{
		// speed is narrowed to a byte, so only the low eight bits are sent: 300 becomes 44.
		IPMIMessage m = setFanSpeedCommand((byte)speed);

		if (m == null)
		{
			throw new IPMIException("Call setPowerSupplyFanModeCommand failed");
		}
		else if(m.completionCode != 0)
			throw ccode2Exception(m);
	}

	/**
	 * Returns true or throws, never false. The three switch power methods that follow behave the
	 * same way.
	 */
	public boolean setSwitchPowerReset(int index) throws IPMIException {
		IPMIMessage message = setSwitchPowerResetCommand((byte) index);

		if (message == null) {
			throw new IPMIException("Call setSwitchPowerResetCommandfailed");
		} else if (message.completionCode != 0) {
			throw ccode2Exception(message);
		}

		return true;
	}

	public boolean setSwitchPowerStatus(int index, byte status) throws IPMIException {
		IPMIMessage message = setSwitchPowerStatusCommand((byte) index, status);

		if (message == null) {
			throw new IPMIException("Call setSwitchPowerStatusCommand failed");
		} else if (message.completionCode != 0) {
			throw ccode2Exception(message);
		}

		return true;
	}

	public boolean setSwitchPowerGracefulReboot(int index) throws IPMIException {
		IPMIMessage message = setSwitchPowerGracefulRebootCommand((byte) index);

		if (message == null) {
			throw new IPMIException("Call setSwitchPowerGracefulReboot");
		} else if (message.completionCode != 0) {
			throw ccode2Exception(message);
		}

		return true;
	}

	public boolean setSwitchPowerGracefulPowerDown(int index) throws IPMIException {
		IPMIMessage message = setSwitchPowerGracefulPowerDownCommand((byte) index);

		if (message == null) {
			throw new IPMIException("Call setSwitchPowerGracefulPowerDown");
		} else if (message.completionCode != 0) {
			throw ccode2Exception(message);
		}

		return true;
	}

	/**
	 * Checks the text with IPMILanCommand.isIPAddress, then splits it on dots and parses four
	 * parts as decimal. Each part is narrowed to a byte, so 200 is stored as -56 with the same
	 * bits. Format problems go to MessageCenter and return false, while a null reply or nonzero
	 * completion code throws. The four bytes exactly fill the free space in setSwitchLanCommand's
	 * six-byte payload.
	 */
	public boolean setSwitchIP(int index, String ip) throws IPMIException {
		byte idx = (byte) index;
		byte[] tmp = new byte[4];

		if( !IPMILanCommand.isIPAddress(ip) )
		{
			MessageCenter.getInstance().put(this, "IP format error!");
			return false;
		}

		// Tokens after the fourth are ignored; fewer than four end the method with false.
		StringTokenizer st = new StringTokenizer(ip, ".");
		for(int i=0; i < 4; i++)
		{
			if( st.hasMoreTokens() )
				tmp[i] = (byte) Integer.parseInt(st.nextToken());
			else
			{
				MessageCenter.getInstance().put(this, "IP format error!");
				return false;
			}
		}

		IPMIMessage m = setSwitchLanCommand((byte) 0x05, idx, tmp);
		if (m == null) {
			throw new IPMIException("Call setSwitchLanCommand failed");
		} else if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		return true;
	}

	/**
	 * Same parsing and failure handling as setSwitchIP, sent with subcommand 0x06.
	 */
	public boolean setSwitchMask(int index, String mask) throws IPMIException {
		byte idx = (byte) index;
		byte[] tmp = new byte[4];

		if( !IPMILanCommand.isIPAddress(mask) )
		{
			MessageCenter.getInstance().put(this, "IP format error!");
			return false;
		}

		StringTokenizer st = new StringTokenizer(mask, ".");
		for(int i=0; i < 4; i++)
		{
			if( st.hasMoreTokens() )
				tmp[i] = (byte) Integer.parseInt(st.nextToken());
			else
			{
				MessageCenter.getInstance().put(this, "IP format error!");
				return false;
			}
		}

		IPMIMessage m = setSwitchLanCommand((byte) 0x06, idx, tmp);
		if (m == null) {
			throw new IPMIException("Call setSwitchLanCommand failed");
		} else if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		return true;
	}

	/**
	 * Same parsing and failure handling as setSwitchIP, sent with subcommand 0x07.
	 */
	public boolean setSwitchGateway(int index, String gateway) throws IPMIException {
		byte idx = (byte) index;
		byte[] tmp = new byte[4];

		if( !IPMILanCommand.isIPAddress(gateway) )
		{
			MessageCenter.getInstance().put(this, "IP format error!");
			return false;
		}

		StringTokenizer st = new StringTokenizer(gateway, ".");
		for(int i=0; i < 4; i++)
		{
			if( st.hasMoreTokens() )
				tmp[i] = (byte) Integer.parseInt(st.nextToken());
			else
			{
				MessageCenter.getInstance().put(this, "IP format error!");
				return false;
			}
		}

		IPMIMessage m = setSwitchLanCommand((byte) 0x07, idx, tmp);
		if (m == null) {
			throw new IPMIException("Call setSwitchLanCommand failed");
		} else if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		return true;
	}

	/**
	 * Reply byte 0 is skipped. Bytes 1 to 4 are masked with 0xFF, so a byte -56 prints as 200.
	 * Failures are reported to MessageCenter, with completion codes turned into text by
	 * GlobalDefine, and return null instead of throwing.
	 */
	public String getSwitchIP(int index) {
		byte idx = (byte) index;

		IPMIMessage m = getSwitchLanCommand((byte) 0x0B, idx);
		if (m != null) {
			if (m.completionCode == 0) {
				return (((int) m.data[1]) & 0xFF) + "." + (((int) m.data[2]) & 0xFF) + "." + (((int) m.data[3]) & 0xFF) + "." + (((int) m.data[4]) & 0xFF);
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get Microblade LAN configuration");
			return null;
		}
	}

	/**
	 * Subcommand 0x0C, with the same formatting and failure handling as getSwitchIP.
	 */
	public String getSwitchMask(int index) {
		byte idx = (byte) index;

		IPMIMessage m = getSwitchLanCommand((byte) 0x0C, idx);
		if (m != null) {
			if (m.completionCode == 0) {

				return (((int) m.data[1]) & 0xFF) + "." + (((int) m.data[2]) & 0xFF) + "." + (((int) m.data[3]) & 0xFF) + "." + (((int) m.data[4]) & 0xFF);
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get Microblade LAN configuration");
			return null;
		}
	}

	/**
	 * Subcommand 0x0D, with the same formatting and failure handling as getSwitchIP.
	 */
	public String getSwitchGateway(int index) {
		byte idx = (byte) index;

		IPMIMessage m = getSwitchLanCommand((byte) 0x0D, idx);
		if (m != null) {
			if (m.completionCode == 0) {
				return (((int) m.data[1]) & 0xFF) + "." + (((int) m.data[2]) & 0xFF) + "." + (((int) m.data[3]) & 0xFF) + "." + (((int) m.data[4]) & 0xFF);
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get Microblade LAN configuration");
			return null;
		}
	}

	/**
	 * Returns reply byte 0 unmasked, so values above 127 come back negative.
	 */
	public byte getSwitchPowerStatus(int index) throws IPMIException {
		IPMIMessage m = getSwitchPowerStatusCommand((byte) index);

		if (m == null) {
			throw new IPMIException("Call getSwitchPowerStatusCommand failed");
		}

		if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		return m.data[0];
	}

	/**
	 * A nonzero completion code throws its own exception. On success, byte 1 equal to 1 gives
	 * "Static IP" and 2 gives an empty string. Any other value falls through to the final
	 * IPMIException, as a null reply does.
	 */
	public String getSwitchDHCPStatus(int index) throws IPMIException {


		IPMIMessage m = getSwitchDHCPCommand((byte) index);

		if (m != null) {
			if(m.completionCode != 0)
				throw ccode2Exception(m);

			if (m.data[1] == 1) {
				return "Static IP";
			} else if (m.data[1] == 2) {
				return "";
			}
		}

		throw new IPMIException("Call getSwitchPowerStatusCommand failed");
	}

	public boolean setSwitchDHCPStatus(int index, int value) throws IPMIException {
		// value is narrowed to a byte and sent as is; the method returns true or throws.
		IPMIMessage message = setSwitchDHCPCommand((byte) index, (byte) value);

		if (message == null) {
			throw new IPMIException("Call getSwitchPowerStatusCommand failed");
		} else if( message.completionCode != 0){
			throw ccode2Exception(message);
		}

		return true;
	}

	public String getSwitchUsername(int index) {
		IPMIMessage m;

		// Byte 0 is a length and the name follows, so data 3, 'a', 'b', 'c' gives "abc". The
		// length is read signed, so only lengths from 0 to 127 that fit inside the reply can be
		// copied. trim drops whitespace and control bytes at either end.
		if ((m = getSwitchUsernameCommand((byte) index)) != null) {
			if (m.completionCode == 0) {
				int l = m.data[0];
				byte[] tmp = new byte[l];
				System.arraycopy(m.data, 1, tmp, 0, l);
				return new String(tmp).trim();
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute Get Switch Username");
			return null;
		}
	}

	/**
	 * Reports success as well as failure to MessageCenter, and never throws for a failed reply.
	 */
	public boolean setSwitchUsername(int index, String newUsername) {
		IPMIMessage m;

		if ((m = setSwitchUsernameCommand((byte) index, newUsername)) != null) {
			if (m.completionCode == 0) {
				MessageCenter.getInstance().put(this, "Set user name successful");
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute Set switch user name");
			return false;
		}
	}

	/**
	 * Same handling as setSwitchUsername, going through setSwitchPasswordCommand.
	 */
	public boolean setSwitchPassword(int index, String newPassword) {
		IPMIMessage m;

		if ((m = setSwitchPasswordCommand((byte) index, newPassword)) != null) {
			if (m.completionCode == 0) {
				MessageCenter.getInstance().put(this, "Set user password successful");
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute Set switch password");
			return false;
		}
	}

	/**
	 * Builds the text from reply bytes 8, 7, 6 and 5, then 3, 2 and 1; byte 4 is not used. Only
	 * byte 7 and the minute and second bytes get a leading zero below 10, and all bytes are read
	 * signed. With bytes 1 to 8 set to 7, 6, 5, any, 4, 3, 2, 1, the result is "102-3-4 5:06:07".
	 */
	public String getSwitchTime(int index) {
		String time;
		IPMIMessage m = getSwitchTimeCommand((byte) index);
		if (m != null) {
			if (m.completionCode == 0) {
				byte uint_min = m.data[2];
				byte uint_sec = m.data[1];
				String min, sec;
				min = (uint_min < 10) ? "0" + Integer.toString(uint_min) : Integer.toString(uint_min);
				sec = (uint_sec < 10) ? "0" + Integer.toString(uint_sec) : Integer.toString(uint_sec);

				time = Integer.toString(m.data[8]);
				time += ((m.data[7] < 10) ? "0" + Integer.toString(m.data[7]) : Integer.toString(m.data[7])) + "-" + Integer.toString(m.data[6]) + "-"
						+ Integer.toString(m.data[5]);
				time += " " + Integer.toString(m.data[3]) + ":" + min + ":" + sec;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute Get Switch Time");
			return null;
		}
		return time;
	}

	/**
	 * value is narrowed to a byte; the method returns true or throws.
	 */
	public boolean setSwitchUID(int index, int value) throws IPMIException {
		IPMIMessage message = setSwitchUIDCommand((byte) index, (byte) value);

		if (message == null) {
			throw new IPMIException("Call getSwitchPowerStatusCommand failed");
		} else if (message.completionCode != 0) {
			throw ccode2Exception(message);
		}

		return true;
	}

	/**
	 * Raw 0x30 status read that returns reply byte 0 unmasked.
	 */
	public byte getNodeStatus(int index, int subIndex) throws IPMIException {
		IPMIMessage m = getNodeStatusCommand((byte) index, (byte) subIndex);

		if (m == null) {
			throw new IPMIException("Call getNodeStatusCommand failed");
		}

		if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		return m.data[0];
	}

	public void setNodeStatus(int index, int subIndex, int status) throws IPMIException {
		// All three ints are narrowed to bytes; the method returns normally only on completion
		// code zero.
		IPMIMessage message = setNodeStatusCommand((byte) index, (byte) subIndex, (byte) status);

		if (message == null) {
			throw new IPMIException("Call setNodeStatusCommand failed");
		} else if (message.completionCode != 0) {
			throw ccode2Exception(message);
		}
	}

	/**
	 * Unlike getSwitchIP, the address starts at reply byte 0, with each byte masked to 0 to 255.
	 */
	public String getNodeLanIP(int bladeIndex, int nodeindex) throws IPMIException {
		IPMIMessage m = getNodeLANConfigureCommand((byte) bladeIndex, (byte) nodeindex, (byte) 0x03);

		if (m == null) {
			throw new IPMIException("Call getNodeLANConfigureCommand failed");
		} else if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		return (((int) m.data[0]) & 0xFF) + "." + (((int) m.data[1]) & 0xFF) + "." + (((int) m.data[2]) & 0xFF) + "." + (((int) m.data[3]) & 0xFF);
	}

	/**
	 * Same dotted-decimal parsing as setSwitchIP, sent through setNodeLANConfigureCommand with
	 * selector 0x03 and a four-byte config. Format errors return false, while reply failures
	 * throw.
	 */
	public boolean setNodeLanIP(int bladeIndex, int nodeIndex, String ip) throws IPMIException {
		byte bIdx = (byte) bladeIndex;
		byte nIdx = (byte) nodeIndex;
		byte[] tmp = new byte[4];

		if( !IPMILanCommand.isIPAddress(ip) )
		{
			MessageCenter.getInstance().put(this, "IP format error!");
			return false;
		}

		StringTokenizer st = new StringTokenizer(ip, ".");
		for(int i=0; i < 4; i++)
		{
			if( st.hasMoreTokens() )
				tmp[i] = (byte) Integer.parseInt(st.nextToken());
			else
			{
				MessageCenter.getInstance().put(this, "IP format error!");
				return false;
			}
		}

		IPMIMessage m = setNodeLANConfigureCommand(bIdx, nIdx, (byte) 0x03, tmp);
		if (m == null) {
			throw new IPMIException("Call setNodeLANConfigureCommand failed");
		} else if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		return true;
	}

	/**
	 * Byte 0 equal to 1 gives "Static IP", 2 gives an empty string, and any other value gives "IP
	 * Mode Undefined".
	 */
	public String getNodeLanDHCP(int bladeIndex, int nodeindex) throws IPMIException {
		IPMIMessage m = getNodeLANConfigureCommand((byte) bladeIndex, (byte) nodeindex, (byte) 0x04);

		if (m == null) {
			throw new IPMIException("Call getNodeLANConfigureCommand failed");
		} else if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		if (m.data[0] == 1) {
			return "Static IP";
		} else if (m.data[0] == 2) {
			return "";
		} else {
			return "IP Mode Undefined";
		}
	}

	/**
	 * value becomes the single config byte, giving a five-byte payload with selector 0x04.
	 */
	public boolean setNodeLanDHCP(int bladeIndex, int nodeIndex, int value) throws IPMIException {
		IPMIMessage m = setNodeLANConfigureCommand((byte) bladeIndex, (byte) nodeIndex, (byte) 0x04, new byte[] { (byte) value });

		if (m == null) {
			throw new IPMIException("Call setNodeLANConfigureCommand failed");
		} else if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		return true;
	}

	/**
	 * Formats reply bytes 0 to 5 with ByteUtility.byteToHex, joined by colons. Failures give null
	 * and a MessageCenter note.
	 */
	public String getNodeLanMAC(int bladeIndex, int nodeIndex) {
		byte bIdx = (byte) bladeIndex;
		byte nIdx = (byte) nodeIndex;

		IPMIMessage m = getNodeLANConfigureCommand(bIdx, nIdx, (byte) 0x05);
		if (m != null) {
			if (m.completionCode == 0) {
				String mac = ByteUtility.byteToHex((byte) m.data[0]) + ":" + ByteUtility.byteToHex((byte) m.data[1]) + ":" + ByteUtility.byteToHex((byte) m.data[2]) + ":"
						+ ByteUtility.byteToHex((byte) m.data[3]) + ":" + ByteUtility.byteToHex((byte) m.data[4]) + ":" + ByteUtility.byteToHex((byte) m.data[5]);

				return mac;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get node LAN configuration");
			return null;
		}
	}

	/**
	 * Once IPMILanCommand.isMacAddress accepts the text, splits it on colons and parses six parts
	 * as hex, keeping the low eight bits; "0A" becomes 10, and "FF" becomes 255, stored as byte
	 * -1. Every failure, including a rejected reply, returns false with a MessageCenter note
	 * rather than throwing.
	 */
	public boolean setNodeLanMAC(int bladeIndex, int nodeIndex, String newNodeLanMAC) {
		byte bIdx = (byte) bladeIndex;
		byte nIdx = (byte) nodeIndex;
		byte[] tmp = new byte[6];
		int tempMAC;

		if( !IPMILanCommand.isMacAddress(newNodeLanMAC) )
		{
			MessageCenter.getInstance().put(this, "MAC format error!");
			return false;
		}

		StringTokenizer st = new StringTokenizer(newNodeLanMAC, ":");
		for(int i=0; i < 6; i++)
		{
			if( st.hasMoreTokens() ) {
				tempMAC = Integer.parseInt(st.nextToken(), 16);
				tmp[i] = (byte) (tempMAC & 0xFF);
			}
			else
			{
				MessageCenter.getInstance().put(this, "MAC format error!");
				return false;
			}
		}

		IPMIMessage m = setNodeLANConfigureCommand(bIdx, nIdx, (byte) 0x05, tmp);

		if (m != null) {
			if (m.completionCode == 0) {
				return true;
			}
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
			return false;
		} else {
			MessageCenter.getInstance().put(this, "Can't execute set node LAN configuration");
			return false;
		}
	}

	/**
	 * Selector 0x06, with the address taken from reply bytes 0 to 3.
	 */
	public String getNodeLanSubnetMask(int bladeIndex, int nodeIndex) {
		byte bIdx = (byte) bladeIndex;
		byte nIdx = (byte) nodeIndex;

		IPMIMessage m = getNodeLANConfigureCommand(bIdx, nIdx, (byte) 0x06);
		if (m != null) {
			if (m.completionCode == 0) {
				return (((int) m.data[0]) & 0xFF) + "." + (((int) m.data[1]) & 0xFF) + "." + (((int) m.data[2]) & 0xFF) + "." + (((int) m.data[3]) & 0xFF);
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get node LAN configuration");
			return null;
		}
	}

	/**
	 * Same parsing as setNodeLanIP with selector 0x06. Unlike setNodeLanIP, reply failures are
	 * reported to MessageCenter and return false instead of throwing.
	 */
	public boolean setNodeLanSubnetMask(int bladeIndex, int nodeIndex, String newNodeLanSubnetMask) {
		byte bIdx = (byte) bladeIndex;
		byte nIdx = (byte) nodeIndex;
		byte[] tmp = new byte[4];

		if( !IPMILanCommand.isIPAddress(newNodeLanSubnetMask) )
		{
			MessageCenter.getInstance().put(this, "Subnet Mask format error!");
			return false;
		}

		StringTokenizer st = new StringTokenizer(newNodeLanSubnetMask, ".");
		for(int i=0; i < 4; i++)
		{
			if( st.hasMoreTokens() )
				tmp[i] = (byte) Integer.parseInt(st.nextToken());
			else
			{
				MessageCenter.getInstance().put(this, "MASK format error!");
				return false;
			}
		}

		IPMIMessage m = setNodeLANConfigureCommand(bIdx, nIdx, (byte) 0x06, tmp);

		if (m != null) {
			if (m.completionCode == 0) {
				return true;
			}
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
			return false;
		} else {
			MessageCenter.getInstance().put(this, "Can't execute set node LAN configuration");
			return false;
		}
	}

	/**
	 * Selector 0x0C, with the same layout and handling as getNodeLanSubnetMask.
	 */
	public String getNodeLanGateway(int bladeIndex, int nodeIndex) {
		byte bIdx = (byte) bladeIndex;
		byte nIdx = (byte) nodeIndex;

		IPMIMessage m = getNodeLANConfigureCommand(bIdx, nIdx, (byte) 0x0C);
		if (m != null) {
			if (m.completionCode == 0) {
				return (((int) m.data[0]) & 0xFF) + "." + (((int) m.data[1]) & 0xFF) + "." + (((int) m.data[2]) & 0xFF) + "." + (((int) m.data[3]) & 0xFF);
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get node LAN configuration");
			return null;
		}
	}

	/**
	 * Same as setNodeLanSubnetMask, with selector 0x0C.
	 */
	public boolean setNodeLanGateway(int bladeIndex, int nodeIndex, String newNodeLanGateway) {
		byte bIdx = (byte) bladeIndex;
		byte nIdx = (byte) nodeIndex;
		byte[] tmp = new byte[4];

		if( !IPMILanCommand.isIPAddress(newNodeLanGateway) )
		{
			MessageCenter.getInstance().put(this, "Gateway IP format error!");
			return false;
		}

		StringTokenizer st = new StringTokenizer(newNodeLanGateway, ".");
		for(int i=0; i < 4; i++)
		{
			if( st.hasMoreTokens() )
				tmp[i] = (byte) Integer.parseInt(st.nextToken());
			else
			{
				MessageCenter.getInstance().put(this, "gatewayIP format error!");
				return false;
			}
		}

		IPMIMessage m = setNodeLANConfigureCommand(bIdx, nIdx, (byte) 0x0C, tmp);

		if (m != null) {
			if (m.completionCode == 0) {
				return true;
			}
			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
			return false;
		} else {
			MessageCenter.getInstance().put(this, "Can't execute set node LAN configuration");
			return false;
		}
	}

	/**
	 * Decodes the whole reply with the platform default charset and trims it, so padding bytes at
	 * either end disappear.
	 */
	public String getNodeName(int index, int subIndex) {
		IPMIMessage m = getNodeNameCommand((byte) index, (byte) subIndex);
		if (m != null) {
			if (m.completionCode == 0) {
				return new String(m.data).trim();
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute Get Node Name");
			return null;
		}
	}

	public boolean setNodeName(int index, int subIndex, String newNodeName) {
		// Encodes the name with the platform default charset; a null name throws
		// NullPointerException before any request is sent.
		IPMIMessage m = setNodeNameCommand((byte) index, (byte) subIndex, newNodeName.getBytes());
		if (m != null) {
			if (m.completionCode == 0) {
				MessageCenter.getInstance().put(this, "Set node name successful");
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute Set node name");
			return false;
		}
	}

	/**
	 * status is sent unchanged; the method returns true or throws.
	 */
	public boolean setNodeUIDLED(int index, int subIndex, byte status) throws IPMIException {
		IPMIMessage m = setNodeUIDLEDCommand((byte) index, (byte) subIndex, status);

		if (m == null) {
			throw new IPMIException("Call setNodeUIDLEDCommand failed");
		} else if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		return true;
	}

	/**
	 * Returns reply byte 0 unchanged.
	 */
	public byte getNodeUIDLED(int index, int subIndex) throws IPMIException {
		IPMIMessage m = getNodeUIDLEDCommand((byte) index, (byte) subIndex);

		if (m == null) {
			throw new IPMIException("Call getNodeUIDLEDCommand failed");
		} else if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		return m.data[0];
	}

	/**
	 * Returns reply byte 0 widened to int with sign extension, so values of 0x80 and above come
	 * back negative.
	 */
	public int getBackPlaneBladeNumber() throws IPMIException {
		IPMIMessage m = getBackPlaneInfoCommand();

		if (m == null) {
			throw new IPMIException("Call getNodeUIDLEDCommand failed");
		} else if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		return m.data[0];
	}

	/**
	 * Returns the raw reply data on success, without interpreting it.
	 */
	public byte[] sendNodeIPMB(byte channel, byte address, byte command, byte netfn, byte[] data) throws IPMIException
	{
		IPMIMessage m = sendNodeIPMBCommand(channel,address,command,netfn,data);

		if (m == null) {
			throw new IPMIException("Call sendNodeIPMBCommand failed");
		} else if (m.completionCode != 0) {
			throw ccode2Exception(m);
		}

		return m.data;
	}

	/**
	 * Only a null reply throws. A nonzero completion code gives false, and the code itself is not
	 * kept.
	 */
	public boolean cmmBurst(byte type, byte id, byte command) throws IPMIException
	{
		IPMIMessage m = cmmBurstCommand(type, id, command);

		if (m == null)
			throw new IPMIException("Call cmmBurstCommandfailed");
		else
			return	m.completionCode == 0 ? true : false;
	}

	/**
	 * Returns reply byte 0 on success; a null reply or a nonzero completion code throws.
	 */
	public byte getOverHeatShutdownStatus() throws IPMIException
	{
		IPMIMessage m = getOverHeatShutdownCommand();

		if (m == null)
			throw new IPMIException("Call cmmGetOverheatShutdownCommandfailed");
		else if (m.completionCode != 0)
			throw ccode2Exception(m);
		else
			return	m.data[0];
	}

	/**
	 * Same handling as cmmBurst: a null reply throws, and a nonzero completion code gives false.
	 */
	public boolean setOverHeatShutdownStatus(byte enable) throws IPMIException
	{
		IPMIMessage m = setOverHeatShutdownCommand(enable);

		if (m == null)
			throw new IPMIException("Call cmmGetOverheatShutdownCommandfailed");
		else
			return	m.completionCode == 0 ? true : false;
	}

	/**
	 * Interactive check. It builds an interface config with privilege byte 4, creates the command
	 * with a null interface and lets SessionControllerFactory open a session around it. After a
	 * key press it reads and prints the name of blade 0x19, node 0, then closes the session.
	 */
	public static void main(String[] args) throws IPMIException
	{
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.2");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte) 4);

		IPMIMicroBladeOEMCommand command = new IPMIMicroBladeOEMCommand(null);
		ISessionController sessionController = SessionControllerFactory.createSessionController(config, command);

		// Without a session controller nothing is sent, so the method just returns.
		if(sessionController == null)
			return;

		try
		{
		    System.out.println("1 - Get data");
		    System.out.println("2 - Spend time");
			// Blocks until a byte arrives on standard input. The value read is discarded, so any
			// key leads to the same read.
			System.in.read();
		    String name = command.getNodeName(0x19, 0);
		    System.out.println(name);
		}
		catch (IOException e1)
		{
			// An IOException from the key read is printed, and execution continues to
			// closeSession.
			e1.printStackTrace();
		}

		sessionController.closeSession();
	}
}
