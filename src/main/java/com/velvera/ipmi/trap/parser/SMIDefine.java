/*
 * Holds SNMP object identifiers as string constants: single arcs, dotted prefixes and complete
 * OIDs. Every value is a literal, so the full OIDs are not built from the arcs; editing an arc
 * leaves the PREFIX_ and OIDS_ strings unchanged, and each must be kept in step by hand. Prefixes
 * end with a dot so an arc can be appended directly, while OIDS_ values carry no trailing dot.
 */
package com.velvera.ipmi.trap.parser;

/**
 * SMI define string. definition is similar to Java class path.
 */
public class SMIDefine
{
    // Definition of branch point
    public final static String ISO = "1";
    /**
     * _SNMP_V2 and _DOD share the value "6" but sit at different depths: _DOD follows ISO and
     * _ID_ORG in "1.3.6", while _SNMP_V2 follows _INTERNET in PREFIX_MIB "1.3.6.1.6.".
     */
    public final static String _SNMP_V2 = "6";
    public final static String _DOD = "6";
    public final static String _INTERNET = "1";
    public final static String _PRIVATE = "4";
    public final static String _ENTERPRISE = "1";
    public final static String _MGMT = "2";
    public final static String _SNMP_MODULES = "3";
    public final static String _ID_ORG = "3";
    public final static String _WIREDFORMGMT = "3183";
    public final static String _MIB_2 = "1";
    public final static String _SYSTEM = "1";
    public final static String _SYSUPTIME = "3";
    public final static String _SNMP_MIB_OBJECTS = "1";
    /**
     * PREFIX_ATEN is PREFIX_INTERNET followed by _PRIVATE, _ENTERPRISE and this arc: "1.3.6.1." +
     * "4.1." + "21317.".
     */
    public final static String _ATEN = "21317";
    public final static String _VELVERA = "10876";

    // Definition of branch point for IPMI01.
    public final static String _IPMI = "1";
    public final static String _HW1_SENSOR_NAME = "1";
    public final static String _HW1_SENSOR_NUMBER = "2";
    public final static String _HW1_RAW_DATA = "3";
    public final static String _HW1_SENSOR_TYPE = "4";
    public final static String _HW1_DESCRIPTION = "5";
    public final static String _HW1_PET = "1";
    public final static String _HW1_PET_EVTS = "1";

    // Definition of branch point for IPMI02.
    public final static String _SENSOR_TABLE = "3";
    /**
     * OIDS_ATEN_SENSOR_NUMBER matches PREFIX_ATEN + _IPMI "1" + _SENSOR_TABLE "3" + _SENSOR_ENTRY
     * "1" + _SENSOR_NUMBER "1".
     */
    public final static String _SENSOR_ENTRY = "1";
    public final static String _SENSOR_NUMBER = "1";

    // Definition of branch point for IPMI03.
    public final static String _SEL_TABLE = "18";
    public final static String _SEL_ENTRY = "1";
    /**
     * The Aten sensor name, type, description and raw data OIDs are PREFIX_ATEN + "1.18.1." plus a
     * column arc, e.g. _SEL_SENSOR_NAME "3" gives "...21317.1.18.1.3".
     */
    public final static String _SEL_EID = "1";
    public final static String _SEL_TIMESTAMP = "2";
    public final static String _SEL_SENSOR_NAME = "3";
    public final static String _SEL_SENSOR_TYPE = "4";
    public final static String _SEL_DESCRIPTION = "5";
    public final static String _SEL_RAW_DATA = "6";

    // Definition of SNMP Trap
    public final static String _SNMP_TRAP = "4";
    public final static String _SNMP_MIB = "1";
    public final static String _SNMP_TRAP_OID = "1";
    public final static String _LEAF = "0";

    // OID prefixes
    public final static String PREFIX_INTERNET = "1.3.6.1.";
    public final static String PREFIX_MIB = "1.3.6.1.6.3.1.";
    public final static String PREFIX_ATEN = "1.3.6.1.4.1.21317.";
    public final static String PREFIX_VELVERA = "1.3.6.1.4.1.10876.";
    public final static String PREFIX_WIREDFORMGMT = "1.3.6.1.4.1.3183.";

    // MIB 2
    public final static String OIDS_SYSTEMUP = "1.3.6.1.2.1.1.3.0";
    public final static String OIDS_SNMP_TRAP = "1.3.6.1.6.3.1.1.4.1.0";
    public final static String OIDS_WIREDFORMGMT = "1.3.6.1.4.1.3183.1.1";

    // Aten enterprise
    public final static String OIDS_ATEN_IPMI = "1.3.6.1.4.1.21317.1.0";
    public final static String OIDS_ATEN_SENSOR_NUMBER = "1.3.6.1.4.1.21317.1.3.1.1";
    public final static String OIDS_ATEN_SENSOR_NAME = "1.3.6.1.4.1.21317.1.18.1.3";
    public final static String OIDS_ATEN_SENSOR_TYPE = "1.3.6.1.4.1.21317.1.18.1.4";
    public final static String OIDS_ATEN_DESCRIPTION = "1.3.6.1.4.1.21317.1.18.1.5";
    public final static String OIDS_ATEN_RAW_DATA = "1.3.6.1.4.1.21317.1.18.1.6";

    // Aten enterprise, X11 boards
    public final static String OIDS_ATEN_X11_IPMI = "1.3.6.1.4.1.21317.1.30.2";
    /**
     * The X11 OIDs share "1.3.6.1.4.1.21317.1.30." and differ only in the last arc, which has no
     * named constant here; unlike OIDS_ATEN_IPMI they carry no trailing _LEAF "0".
     */
    public final static String OIDS_ATEN_X11_SENSOR_TYPE = "1.3.6.1.4.1.21317.1.30.3";
    public final static String OIDS_ATEN_X11_SENSOR_NUMBER = "1.3.6.1.4.1.21317.1.30.4";
    public final static String OIDS_ATEN_X11_RAW_DATA = "1.3.6.1.4.1.21317.1.30.5";
    public final static String OIDS_ATEN_X11_SENSOR_NAME = "1.3.6.1.4.1.21317.1.30.6";
    public final static String OIDS_ATEN_X11_DESCRIPTION = "1.3.6.1.4.1.21317.1.30.7";
    public final static String OIDS_ATEN_X11_UNDEFINED = "1.3.6.1.4.1.21317.1.30.8";
}
