/*
 * Holds one drive's health counters and identity as text, filled by setters and read by getters.
 * Every counter is a String, from critical warning and temperature through power-on hours, media
 * errors and error entries, so no arithmetic or range check happens here and values come back
 * exactly as stored. Slot is also text here, unlike the int slot in IPMITypeNvmeInfo. The located
 * and grouped-by-CPU flags and the CPU number are plain fields that stay false and 0 until set.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeNvmeSmart {

    private String  name;
    private String  slot;
    private boolean bLocated;
	private boolean bGroupedByCPU;
	/**
	 * CPU number written by setCPUGroup and read by getCPUGroup. 0 is both the default and a
	 * possible set value, so on its own it does not show whether setCPUGroup was called.
	 */
	private int cpu;

    private String  criticalWarning;
    /**
     * The field is temperature, but its accessors are setTemp and getTemp.
     */
    private String  temperature;
    private String  spare;
    private String  spareThreshold;
    private String  percentageUsed;
    /**
     * Data-unit and host counts are stored as given, so any scaling of units must happen where
     * they are set or shown.
     */
    private String  dataUnitsRead;
    private String  dataUnitsWrite;
    private String  hostRead;
    private String  hostWrite;
    private String  controllerBusyTime;
    private String  powerCycle;
    /**
     * Power-on hours, unsafe shutdowns and media errors keep whatever text the setter received,
     * including null if the setter was never called.
     */
    private String  powerOnHours;
    private String  unsafeShutDowns;
    private String  mediaErrors;
    private String  errorEntries;
	private String  serialNumber;
    private String  vendor;
    private String  capacity;

    public void setName(String name) {
        this.name = name;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public void setLocated(boolean located) {
        bLocated = located;
    }
	
	public void setGroupedByCPU(boolean grouped) {
        bGroupedByCPU = grouped;
    }

    public void setCriticalWarning(String criticalWarning) {
        this.criticalWarning = criticalWarning;
    }

    public void setTemp(String temperature) {
        this.temperature = temperature;
    }

    public void setSpare(String spare) {
        this.spare = spare;
    }

    public void setSpareThreshold(String spareThreshold) {
        this.spareThreshold = spareThreshold;
    }

    public void setPercentageUsed(String percentageUsed) {
        this.percentageUsed = percentageUsed;
    }

    public void setDataUnitsRead(String dataUnitsRead) {
        this.dataUnitsRead = dataUnitsRead;
    }

    public void setDataUnitsWrite(String dataUnitsWrite) {
        this.dataUnitsWrite = dataUnitsWrite;
    }

    public void setHostRead(String hostRead) {
        this.hostRead = hostRead;
    }

    public void setHostWrite(String hostWrite) {
        this.hostWrite = hostWrite;
    }

    public void setControllerBusyTime(String controllerBusyTime) {
        this.controllerBusyTime = controllerBusyTime;
    }

    public void setPowerCycle(String powerCycle) {
        this.powerCycle = powerCycle;
    }

    public void setPowerOnHours(String powerOnHours) {
        this.powerOnHours = powerOnHours;
    }

    public void setUnsafeShutDowns(String unsafeShutDowns) {
        this.unsafeShutDowns = unsafeShutDowns;
    }

    public void setMediaErrors(String mediaErrors) {
        this.mediaErrors = mediaErrors;
    }

    public void setErrorEntries(String errorEntries) {
        this.errorEntries = errorEntries;
    }

	/**
	 * The parameter is the capitalised Vendor; it still assigns the vendor field.
	 */
	public void setVendor(String Vendor) {
		this.vendor = Vendor;
	}

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
	
	public void setCPUGroup(int cpu){
		this.cpu = cpu;
	}

    public String getName() {
        return this.name;
    }

    public String getCriticalWarning() {
        return this.criticalWarning;
    }

    public String getTemp() {
        return this.temperature;
    }

    public String getSpare() {
        return this.spare;
    }

    public String getSpareThreshold() {
        return this.spareThreshold;
    }

    public String getPercentageUsed() {
        return this.percentageUsed;
    }

    public String getDataUnitsRead() {
        return this.dataUnitsRead;
    }

    public String getDataUnitsWrite() {
        return this.dataUnitsWrite;
    }

    public String getHostRead() {
        return this.hostRead;
    }

    public String getHostWrite() {
        return this.hostWrite;
    }

    public String getControllerBusyTime() {
        return this.controllerBusyTime;
    }

    public String getPowerCycle() {
        return this.powerCycle;
    }

    public String getPowerOnHours() {
        return this.powerOnHours;
    }

    public String getUnsafeShutDowns() {
        return this.unsafeShutDowns;
    }

    public String getMediaErrors() {
        return this.mediaErrors;
    }

    public String getErrorEntries() {
        return this.errorEntries;
    }

    public String getVendor() {
        return this.vendor;
    }

    public String getCapacity() {
        return this.capacity;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public String getSlot() {
        return this.slot;
    }

    public boolean getLocated() {
        return this.bLocated;
    }

    /**
     * Uses an is prefix while bLocated uses getLocated; both just return the stored boolean.
     */
    public boolean isGroupedByCPU() {
        return bGroupedByCPU;
    }
	public int getCPUGroup(){
		return this.cpu;
	}
}
