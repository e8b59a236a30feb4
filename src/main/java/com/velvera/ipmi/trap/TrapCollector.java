package com.velvera.ipmi.trap;

import com.velvera.ipmi.trap.traps.BaseTrap;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the traps the receiver has decoded, SNMPv1 and SNMPv3 apart, in arrival order.
 */
public class TrapCollector {

	private final List<BaseTrap> snmpV1Traps = new ArrayList<BaseTrap>();
	private final List<BaseTrap> snmpV3Traps = new ArrayList<BaseTrap>();

	/**
	 * Stores a trap with the address it came from and its number (1 for the first received).
	 */
	public synchronized void put(DatagramPacket packet, BaseTrap trap) {
		if (packet.getAddress() != null)
			trap.setTrapSourceIP(packet.getAddress().getHostAddress());
		trap.setNum(getTotalTraps() + 1);
		if (trap.getTrapType() == BaseTrap.TRAP_SNMP_V1)
			snmpV1Traps.add(trap);
		else if (trap.getTrapType() == BaseTrap.TRAP_SNMP_V3)
			snmpV3Traps.add(trap);
	}

	public synchronized List<BaseTrap> getSNMPv1Traps() {
		return new ArrayList<BaseTrap>(snmpV1Traps);
	}

	public synchronized List<BaseTrap> getSNMPv3Traps() {
		return new ArrayList<BaseTrap>(snmpV3Traps);
	}

	public synchronized int getTrapV1Count() {
		return snmpV1Traps.size();
	}

	public synchronized int getTrapV3Count() {
		return snmpV3Traps.size();
	}

	public synchronized int getTotalTraps() {
		return snmpV1Traps.size() + snmpV3Traps.size();
	}

	public synchronized void clear() {
		snmpV1Traps.clear();
		snmpV3Traps.clear();
	}
}
