/*
 * Adds an ACPI string and a chassis-status flag to the shared health fields; it has no record
 * type, so getRecordType returns null and setRecordType ignores its argument.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeAcpi extends IPMITypeHealth {
    private boolean bChassisStatus;
    private String acpi;

    public IPMITypeAcpi() {
    }

    public void setAcpi(String acpi) { this.acpi = acpi;    }
    public void setChassisStatus(boolean status) { bChassisStatus = status; }

    public String getAcpi() {
        return acpi;
    }
    public boolean getChassisStatus() {
        return bChassisStatus;
    }

    @Override
    public String getRecordType() { return null; }

    @Override
    public void setRecordType(String type) {}
}
