package com.velvera.ipmi.smbios;

/**
 * SMBIOS structures that the MDR region holds, with their structure type numbers: the DMTF
 * numbers for the standard ones, OEM numbers (C2h-C5h) for the NIC, storage, PCIe and speed
 * select structures. The name is the sub-command keyword.
 */
public enum SmbiosEnum {
    BIOS_INFO(0),
    SYSTEM_INFO(1),
    BASEBOARD_INFO(2),
    PROCESSOR_INFO(4),
    SYSTEM_SLOTS(9),
    MEMORY_DEVICE(17),
    NIC_INFO(0xC2),
    STORAGE_DEVICE(0xC3),
    PCIE_INFO(0xC4),
    SPEED_SELECT_CONFIG(0xC5);

    private final int type;

    SmbiosEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
