/*
 * Decodes a fixed-size status record for a gigabit switch module into typed fields and renders it
 * as rows of a text table. fromRaw checks the array length against two sizes from
 * BladeSystemEntity, unpacks bit flags and one byte per reading, and keeps the array. The longer
 * size also carries a 21-byte model name and switches on a second header and row. toFormatedHeader
 * and toFormatedString share one column layout, and toFormatedHeaderLine2 and
 * toFormatedStringLine2 share another. The row methods read whatever state fromRaw or the setters
 * last left.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.Observable;

public class GigabitSwitchEntity extends Observable
{
    /**
     * Matched against flag in toFormatedString to pick the type label and in isGBInitialized to
     * pick the init rule; 0x00 and 0x08 both show as "GB Switch".
     */
    public static final byte GB_SWITCH = 0x00;
    public static final byte GB_PASSTHRU = 0x01;
    public static final byte GB_L3_SWITCH = 0x02;
    public static final byte GB_20X_PASSTHRU = 0x04;
    public static final byte GB_SWITCH_3_AND_4 = 0x08;

    private boolean reset;
    private boolean powerOn;
    private boolean error;
    private boolean initOK;
    private byte present;        // 0 if no module present
    private byte p2v5;
    private byte p1v25;
    private byte switchTemperature;
    private byte boardTemperature;
    private byte i2cError;        // i2c error
    private byte busNumber;        // i2c bus number
    private byte channel;        // i2c channel number
    private byte initialized;
    private byte pollCount;
    /**
     * The array last passed to fromRaw or setRaw, printed in hex by toString.
     */
    private byte[] raw;

    private int moduleIndex; // index of module

    private byte selReportError;
    private byte flag;
    private byte reserve3;
    private byte reserve4;
    private byte reserve5;
    private byte reserve6;
    private byte reserve7;
    private byte reserve8;

    /**
     * Stays null until fromRaw gets past its length check; after that it is a 21-byte array that
     * stays all zero for the shorter record size.
     */
    private byte[] modelName;
    /**
     * Set by fromRaw, true only for the longer record size; it gates both second-line methods.
     */
    public boolean showModelName = false;
    
    /**
     * Masks to an unsigned byte, scales by 0.008, then doubles; e.g. 0x9C = 156 gives 156 * 0.008
     * * 2 = 2.496, and 0xC8 counts as 200, not -56.
     */
    public double p2v5Formula()
    {
        return (((p2v5 & 0xFF) * 0.008) * 2);
    }

    /**
     * Same scale as p2v5Formula without the doubling, so 0x9C gives 1.248.
     */
    public double p1v25Formula()
    {
        return ((p1v25 & 0xFF) * 0.008);
    }

    /**
     * Debug dump, one field per line: voltage and temperature bytes as hex, the other bytes as
     * signed decimals; moduleIndex and modelName are not included.
     */
    public String toString()
    {
        return new StringBuffer().append("\nreset =" + reset)
               .append("\npowerOn =" + powerOn)
               .append("\nerror =" + error)
               .append("\ninitOK =" + initOK)
               .append("\npresent =" + present)
               .append("\np2v5 =" + ByteUtility.byteToHex(p2v5))
               .append("\np1v25 =" + ByteUtility.byteToHex(p1v25))
               .append("\nswitchTemperature =" + ByteUtility.byteToHex(switchTemperature))
               .append("\nboardTemperature =" + ByteUtility.byteToHex(boardTemperature))
               .append("\ni2cError =" + i2cError)
               .append("\nbusNumber =" + busNumber)
               .append("\nchannel =" + channel)
               .append("\ninitialized =" + initialized)
               .append("\npollCount =" + pollCount)
               .append("\nselReportError =" + selReportError)
               .append("\nflag =" + flag)
               .append("\nreserve3 =" + reserve3)
               .append("\nreserve4 =" + reserve4)
               .append("\nreserve5 =" + reserve5)
               .append("\nreserve6 =" + reserve6)
               .append("\nreserve7 =" + reserve7)
               .append("\nreserve8 =" + reserve8)
               .append("\nRAW =" + ByteUtility.bytesToHex(raw)).toString();
    }

    public boolean fromRaw(byte[] raw)
    {
        // A length matching neither size returns false before any field is touched.
        if (raw.length != BladeSystemEntity.GIGABIT_SWITCH_MODULE_DATA_SIZE && 
                raw.length != BladeSystemEntity.GIGABIT_SWITCH_MODULE_DATA_SIZE2
                )
        {
            return false;
        }
        
        showModelName = (raw.length == BladeSystemEntity.GIGABIT_SWITCH_MODULE_DATA_SIZE2);
        try
        {
            // Bit 0 is reset and bit 1 is power; e.g. raw[0] = 0x43 gives reset and powerOn true,
            // bit 5 clear so error true, bit 6 set so initOK false.
            reset = (raw[0] & 0x01) == 0x01;
            powerOn = (raw[0] & 0x02) == 0x02;
            // error and initOK are reported as cleared bits
            error = (raw[0] & 0x20) != 0x20;
            initOK = (raw[0] & 0x40) != 0x40;
            present = raw[1];
            p2v5 = raw[2];
            p1v25 = raw[3];
            switchTemperature = raw[4];
            boardTemperature = raw[5];
            i2cError = raw[6];        // i2c error
            busNumber = raw[7];        // i2c bus number
            channel = raw[8];        // i2c channel number
            initialized = raw[9];
            pollCount = raw[10];
            
            selReportError = raw[11];
            flag= raw[12];
            reserve3 = raw[13];
            reserve4 = raw[14];
            reserve5 = raw[15];
            reserve6 = raw[16];
            reserve7 = raw[17];
            reserve8 = raw[18];
        
            // A fresh array is made on each accepted call, so a short record after a long one
            // leaves the name blank.
            modelName = new byte[21];
            if (showModelName){
                for(int i=0;i<21;i++){
                    // Name bytes follow the 19 status bytes at offsets 19 to 39; a shorter array
                    // lands in the catch and returns false, with the fields already assigned
                    // keeping their new values.
                    modelName[i]=raw[i+19];
                }
            }
            
            // Keeps the caller's array itself, so later writes to it show in getRaw and toString.
            this.raw = raw;
           
        }
        catch (ArrayIndexOutOfBoundsException aioobe)
        {
            return false;
        }
        return true;
    }

    public void setReset(boolean reset)
    {
        this.reset = reset;
    }

    public void setPowerOn(boolean powerOn)
    {
        this.powerOn = powerOn;
    }

    public void setError(boolean error)
    {
        this.error = error;
    }

    public void setInitOK(boolean initOK)
    {
        this.initOK = initOK;
    }

    public void setPresent(byte present)
    {
        this.present = present;
    }

    public void setP2v5(byte p2v5)
    {
        this.p2v5 = p2v5;
    }

    public void setP1v25(byte p1v25)
    {
        this.p1v25 = p1v25;
    }

    public void setSwitchTemperature(byte switchTemperature)
    {
        this.switchTemperature = switchTemperature;
    }

    public void setBoardTemperature(byte boardTemperature)
    {
        this.boardTemperature = boardTemperature;
    }

    public void setI2cError(byte i2cError)
    {
        this.i2cError = i2cError;
    }

    public void setBusNumber(byte busNumber)
    {
        this.busNumber = busNumber;
    }

    public void setChannel(byte channel)
    {
        this.channel = channel;
    }

    public void setInitialized(byte initialized)
    {
        this.initialized = initialized;
    }

    public void setPollCount(byte pollCount)
    {
        this.pollCount = pollCount;
    }

    public void setRaw(byte[] raw)
    {
        this.raw = raw;
    }
    public void setSELReportError(byte selReportError)
    {
        this.selReportError = selReportError;
    }
    public void setFlag(byte flag)
    {
        this.flag = flag;
    }
    public void setReserve3(byte reserve3)
    {
        this.reserve3 = reserve3;
    }
    public void setReserve4(byte reserve4)
    {
        this.reserve4 = reserve4;
    }
    public void setReserve5(byte reserve5)
    {
        this.reserve5 = reserve5;
    }
    public void setReserve6(byte reserve6)
    {
        this.reserve6 = reserve6;
    }
    public void setReserve7(byte reserve7)
    {
        this.reserve7 = reserve7;
    }
    public void setReserve8(byte reserve8)
    {
        this.reserve8 = reserve8;
    }
    public void setModuleIndex(int moduleIndex)
    {
        this.moduleIndex = moduleIndex;
    }

    public boolean isReset()
    {
        return reset;
    }

    public boolean isPowerOn()
    {
        return powerOn;
    }
    /**
     * The power bit alone is not enough: both voltage bytes must also be nonzero; toFormatedString
     * uses this for every power-dependent column.
     */
    public boolean isPowerOnCheckedByVoltage()
    {
        return isPowerOn() && getP1v25() !=0 && getP2v5() !=0;
    }
    public boolean isError()
    {
        return error;
    }

    public boolean isInitOK()
    {
        return initOK;
    }

    public byte getPresent()
    {
        return present;
    }

    public byte getP2v5()
    {
        return p2v5;
    }

    public byte getP1v25()
    {
        return p1v25;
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

    public byte getBusNumber()
    {
        return busNumber;
    }

    public byte getChannel()
    {
        return channel;
    }

    public byte getInitialized()
    {
        return initialized;
    }

    public byte getPollCount()
    {
        return pollCount;
    }

    public byte[] getRaw()
    {
        return raw;
    }
    
    public byte getSELReportError()
    {
        return selReportError;
    }
    public byte getFlag()
    {
        return flag;
    }
    public byte getReserve3()
    {
        return reserve3;
    }
    public byte getReserve4()
    {
        return reserve4;
    }
    public byte getReserve5()
    {
        return reserve5;
    }
    public byte getReserve6()
    {
        return reserve6;
    }
    public byte getReserve7()
    {
        return reserve7;
    }
    public byte getReserve8()
    {
        return reserve8;
    }

    public int getModuleIndex()
    {
        return moduleIndex;
    }
    
    /**
     * new String uses the platform default charset, and trim strips leading and trailing
     * characters up to space, which includes zero bytes.
     */
    public String getModelName()
    {
        String buf = "";
        if (modelName.length == 0)
        {
            return buf;
        }

        buf = new String(modelName).trim();
        
        
        return buf;
    }
    
    /**
     * Column widths and order match the format in toFormatedString, so data rows line up under
     * these two header lines.
     */
    public String toFormatedHeader()
    {
        final StringBuffer result = new StringBuffer();
        final String norm = " %-6s | %-5s | %-5s | %-4s | %8s | %6s | %6s | %-10s\n";
        final String line = " %-6s | %-5s | %-5s | %-4s | %8s | %6s | %6s | %-10s\n";

        result.append(String.format(norm, "GBSW", "Power", "Error", "Init",
            "Switch", "2.5V", "1.25V", "Type"));
        result.append(String.format(line, "----", "-----", "-----", "----",
            "------", "----", "-----", "----------"));
        return result.toString();
    }
    
    /**
     * Returns "" when no model name was decoded, so callers can append it unconditionally.
     */
    public String toFormatedHeaderLine2()
    {
        if (!showModelName){
            return "";
        }
        
        final StringBuffer result = new StringBuffer();
        final String norm = " %-6s | %-25s\n";
        final String line = " %-6s | %-25s\n";

        result.append(String.format(norm, "", "Model Name"));
        result.append(String.format(line, "----", "-------------------------"));
        return result.toString();
        
    }

    /**
     * Produces no row for an absent module (present 0) or when initialized is not exactly 1. When
     * voltage-checked power is off, only the name, "Off" and the type are filled and the other
     * columns are blank. An unknown flag gives a blank type.
     */
    public String toFormatedString()
    {
        String powerOnOff;
        String errorNoError;
        String initOffOn;
        String SwitchTemperature;
        String p2v5Voltage;
        String p1v25Voltage;
        String typeGB;

        final StringBuffer result = new StringBuffer();

        if (getPresent() == 0)
        {
            return "";
        }
        if (getInitialized() != 1)
        {
            return "";
        }

        
        String moduleName = "GBSW " + moduleIndex;
        powerOnOff = isPowerOnCheckedByVoltage() ? "On" : "Off";
        errorNoError = isPowerOnCheckedByVoltage() && isError() ? "Error" : "";
        initOffOn = isPowerOnCheckedByVoltage() ? (isGBInitialized() ? "OK" : "Not") : "";
        SwitchTemperature = isPowerOnCheckedByVoltage() ? showCandF(getSwitchTemperature()) : "";
        // The voltage is the plain Double.toString text with no rounding; %6s is only a minimum
        // width, so longer text widens the row.
        p2v5Voltage = isPowerOnCheckedByVoltage() ? p2v5Formula() + "V" : "";
        p1v25Voltage = isPowerOnCheckedByVoltage() ? p1v25Formula() + "V" : "";
        typeGB = "";
        switch (getFlag())
        {
            case GB_SWITCH:
                typeGB = "GB Switch";
                break;
            case GB_PASSTHRU:
                typeGB = "Pass Thru";
                break;
            case GB_L3_SWITCH:
                typeGB = "L3 Switch";
                break;
            case GB_20X_PASSTHRU:
                typeGB = "20x Pass Thru";
                break;
            case GB_SWITCH_3_AND_4:
                typeGB = "GB Switch";
                break;
            default:
                typeGB = "";
        }

        final String line = " %-6s | %-5s | %-5s | %-4s | %8s | %6s | %6s | %-10s\n";

        result.append(String.format(line, moduleName, powerOnOff, errorNoError,
            initOffOn, SwitchTemperature, p2v5Voltage, p1v25Voltage, typeGB));
        return result.toString();
    }

    /**
     * Same presence checks as toFormatedString, plus showModelName; unlike the header lines, the
     * result has no trailing newline.
     */
    public String toFormatedStringLine2()
    {
        if (getPresent() == 0)
        {
            return "";
        }
        if (getInitialized() != 1)
        {
            return "";
        }
        if (!showModelName){
            return "";
        }
        
        final StringBuffer result = new StringBuffer();

        String moduleName = "GBSW " + moduleIndex;
        final String norm = " %-6s | %-25s";
        
        result.append(String.format(norm, moduleName, getModelName()));
        return result.toString();
        
    }
    /**
     * Switch types need initOK, the power bit and a positive present; pass-through types count as
     * initialized with no further check; any other flag gives false. present is a signed byte, so
     * 0x80 to 0xFF fail the > 0 test.
     */
    private boolean isGBInitialized()
    {
        boolean gbInit = false;

        if (getFlag() == GB_SWITCH ||
            getFlag() == GB_L3_SWITCH ||
            getFlag() == GB_SWITCH_3_AND_4)
        {
            if ((isInitOK()) &&
                (isPowerOn()) &&
                (getPresent() > 0))
            {
                gbInit = true;
            }
        }
        else if (getFlag() == GB_PASSTHRU ||
            getFlag() == GB_20X_PASSTHRU)
        {
            gbInit = true;
        }
        return gbInit;
    }

    /**
     * A byte of 0x81 prints "N/A"; otherwise the signed Celsius value is converted and rounded,
     * e.g. 40 gives 104 and "40C/104F", and 25 gives 77 and "25C/ 77F", padded to keep the width.
     */
    protected String showCandF(final byte tempAsByte)
    {
        if (tempAsByte == (byte)0x81)
        {
            return "N/A";
        }
        long lF = Math.round((tempAsByte * 1.8) + 32);
        String buf = "" + tempAsByte + "C/" + (lF < 100 ? " " : "") + lF + "F";
        return buf;

    }
}
