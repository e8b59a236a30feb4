package com.velvera.ipmi.group;

/**
 * One SNMP trap destination slot of a host: the slot index (1 to 3), the destination IP and MAC.
 */
public class SnmpDestination {
    public int index;
    public String ip;
    public String mac;
}
