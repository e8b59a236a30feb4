package com.velvera.ipmi.task;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Maps placeholder names to values. replaceVariable matches the names as plain substrings of
 * command arguments.
 */
public class BTaskVariable {
    public static final String VAR_MBT_IP_ADDRESS = "$IP_ADDRESS";
    public static final String VAR_MBT_MAC_ADDRESS = "$MAC_ADDRESS";
    public static final String VAR_MBT_TASK_ID = "$TASK_ID";
    public static final String VAR_MBT_BMC_VER_1 = "$BMC_VER_1";
    public static final String VAR_MBT_BMC_VER_2 = "$BMC_VER_2";
    public static final String VAR_MBT_BIOS_VER_1 = "$BIOS_VER_1";
    public static final String VAR_MBT_BIOS_VER_2 = "$BIOS_VER_2";
    public static final String VAR_MBT_BMC_FILE_NAME = "$BMC_FILE_NAME";
    public static final String VAR_MBT_BIOS_FILE_NAME = "$BIOS_FILE_NAME";
    public static final String VAR_MBT_CPLD_FILE_NAME = "$CPLD_FILE_NAME";
    public static final String VAR_MBT_BMC_FLASH_CMD = "$BMC_FLASH_CMD";
    public static final String VAR_MBT_BIOS_FLASH_CMD = "$BIOS_FLASH_CMD";
    public static final String VAR_MBT_BOARD_ID = "$BOARD_ID";
    public static final String VAR_MBT_ECO_NUMBER = "$BMC_ECO_NUMBER";
    public static final String VAR_MBT_ECO_NOTE = "$BMC_ECO_NOTE";
    public static final String VAR_MBT_USERNAME = "$BMC_USERNAME";
    public static final String VAR_MBT_PASSWORD = "$BMC_PASSWORD";
    public static final String VAR_MBT_PRODUCT_KEY = "$PRODUCT_KEY";

    SortedMap<String, String> variableMapping;

    public BTaskVariable() {
        variableMapping = new TreeMap<String, String>();
    }

    public void put(String key, String value) {
        variableMapping.put(key, value);
    }

    public String get(String key) {
        return variableMapping.get(key);
    }

    /**
     * Keys come back in ascending order, so "$AAA" comes before "$AAA_CC". replaceVariable
     * substitutes in this order.
     */
    public String[] getNames() {
        String[] names = new String[variableMapping.keySet().size()];
        return variableMapping.keySet().toArray(names);
    }

    public static void main(String[] args) {
        BTaskVariable vars = new BTaskVariable();
        vars.put("a", "valuea");
        vars.put("b", "valueb");
        vars.put("c", "valuec");
        vars.put("d", "valued");
        vars.put("e", "valuee");

        // Prints a through e in key order, whatever the insertion order.
        String[] names = vars.getNames();

        for (int i = 0; i < names.length; i++) {
            System.out.println(names[i] + "," + vars.get(names[i]));
        }
    }
}
