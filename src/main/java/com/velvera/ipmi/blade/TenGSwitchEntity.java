package com.velvera.ipmi.blade;

import java.util.Observable;

/**
 * Status of a 10G switch module sitting in an InfiniBand slot. It is decoded from the same slot
 * record as InfiniBandEntity, TenGPassThruEntity, IBQDREntity and IBFDREntity (22 bytes, or 48
 * with the model name), and shown like a gigabit switch.
 */
public class TenGSwitchEntity extends Observable
{
    /**
     * Value of the type byte (offset 16) for a 10G switch: 0 is the InfiniBand family and 1 a 10G
     * pass-through.
     */
    public static final byte TYPE_10G_SWITCH = 0x02;

    private boolean powerOn;
    private byte present;
    private byte p3v3;
    private byte p1v25;
    private byte switchTemperature;
    private byte boardTemperature;
    private byte i2cError;
    private byte initialized;
    private byte type;
    private byte[] modelName = new byte[0];

    private int moduleIndex;

    public boolean showModelName = false;

    public boolean fromRaw(byte[] raw)
    {
        // Only the two slot record sizes are accepted; any other length leaves every field as it
        // was.
        if (raw.length != BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE &&
                raw.length != BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE2)
        {
            return false;
        }

        showModelName = (raw.length == BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE2);
        try
        {
            // Power is bit 0x20 of byte 0, as for the other modules of this slot.
            powerOn = (raw[0] & 0x20) == 0x20;
            present = raw[2];
            p3v3 = raw[3];
            p1v25 = raw[4];
            switchTemperature = raw[5];
            boardTemperature = raw[6];
            i2cError = raw[9];
            initialized = raw[12];
            type = raw[16];

            // The model name occupies bytes 22 through 42 of the long record.
            modelName = new byte[21];
            if (showModelName)
            {
                System.arraycopy(raw, 22, modelName, 0, 21);
            }
        }
        catch (ArrayIndexOutOfBoundsException aioobe)
        {
            return false;
        }
        return true;
    }

    public boolean is10GSwitch()
    {
        return type == TYPE_10G_SWITCH;
    }

    public double p3v3Formula()
    {
        // Unsigned byte times 8 mV, then doubled: 0xCE (206) gives 3.296 V.
        return (((p3v3 & 0xFF) * 0.008) * 2);
    }

    public double p1v25Formula()
    {
        // Unsigned byte times 8 mV: 0x9C (156) gives 1.248 V.
        return ((p1v25 & 0xFF) * 0.008);
    }

    public void setModuleIndex(int moduleIndex)
    {
        this.moduleIndex = moduleIndex;
    }

    public byte getPresent()
    {
        return present;
    }

    public byte getSwitchTemperature()
    {
        return switchTemperature;
    }

    public byte getBoardTemperature()
    {
        return boardTemperature;
    }

    public byte getI2cError()
    {
        return i2cError;
    }

    public String getModelName()
    {
        return new String(modelName).trim();
    }

    public String toFormatedHeader()
    {
        final StringBuffer result = new StringBuffer();
        final String norm = " %-7s | %-5s | %8s | %8s | %6s | %6s\n";

        result.append(String.format(norm, "10GSW", "Power", "Switch", "Board", "3.3V", "1.25V"));
        result.append(String.format(norm, "-----", "-----", "------", "-----", "----", "-----"));
        return result.toString();
    }

    public String toFormatedHeaderLine2()
    {
        if (!showModelName)
        {
            return "";
        }
        final StringBuffer result = new StringBuffer();
        final String norm = " %-7s | %-25s\n";

        result.append(String.format(norm, "", "Model Name"));
        result.append(String.format(norm, "-----", "-------------------------"));
        return result.toString();
    }

    public String toFormatedString()
    {
        // Absent modules, and any initialized value other than 1, produce no row.
        if (getPresent() == 0 || initialized != 1)
        {
            return "";
        }
        final String norm = " %-7s | %-5s | %8s | %8s | %6s | %6s\n";

        // Readings are shown only while the module is powered.
        return String.format(norm, "10GSW " + (moduleIndex + 2),
            powerOn ? "On" : "Off",
            powerOn ? showCandF(switchTemperature) : "",
            powerOn ? showCandF(boardTemperature) : "",
            powerOn ? d2StrV(p3v3Formula()) : "",
            powerOn ? d2StrV(p1v25Formula()) : "");
    }

    public String toFormatedStringLine2()
    {
        if (getPresent() == 0 || initialized != 1 || !showModelName)
        {
            return "";
        }
        // Like the other modules, this row has no trailing newline.
        return String.format(" %-7s | %-25s", "10GSW " + (moduleIndex + 2), getModelName());
    }

    protected String showCandF(final byte tempAsByte)
    {
        if (tempAsByte == (byte) 0x81)
        {
            return "N/A";
        }
        long lF = Math.round((tempAsByte * 1.8) + 32);
        return "" + tempAsByte + "C/" + (lF < 100 ? " " : "") + lF + "F";
    }

    protected String d2StrV(double val)
    {
        return ((int) (val * 100.0)) / 100.0 + "V";
    }
}
