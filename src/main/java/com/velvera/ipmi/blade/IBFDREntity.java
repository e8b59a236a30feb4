/*
 * Decodes a status record for a module into typed fields and formats it as rows of a text table,
 * in the same style as the gigabit switch entity. fromRaw accepts two lengths from
 * BladeSystemEntity, reads power bits from byte 0 and readings from byte 2 onward, and the longer
 * length adds a 21-byte model name. Voltages combine a main byte with the top two bits of pvlsb,
 * and temperatures add a fraction taken from trlsb. isIBFDR classifies the module from its type
 * and flag bytes.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.Observable;

public class IBFDREntity extends Observable
{
    private boolean powerOn;
    private boolean powerReset;
    private byte present;   // 0 if no module present
    private byte p3v3;
    private byte p1v25;
    private byte switchTemp;
    private byte boardTemp;
    private byte p0v9;
    private byte pvlsb;
    private byte i2cError;  // i2c error
    private byte busNumber; // i2c bus number
    private byte channel;   // i2c channel number
    private byte initialized;
    private byte pollCount;
    private byte flag;
    private byte reserve2;
    private byte type;
    private byte i2cResetCount;
    private byte trlsb;
    private byte reserve6;
    private byte reserve7;
    private byte reserve8;
    private int moduleIndex; // index of module
    /**
     * The caller's array from fromRaw or setRaw, printed in hex by toString.
     */
    private byte raw[];
    
    private byte[] modelName;
    public boolean showModelName = false;
    /**
     * Bytes print as signed decimals, followed by the two computed voltages.
     */
    public String toString()
    {
        return new StringBuffer().append("\npowerOn =" + powerOn)
               .append("\npowerReset =" + powerReset)
               .append("\npresent =" + present)
               .append("\np3v3 =" + p3v3)
               .append("\np1v25 =" + p1v25)
               .append("\nvswitchTemp =" + switchTemp)
               .append("\nvboardTemp =" + boardTemp)
               .append("\ni2cError =" + i2cError)
               .append("\nbusNumber =" + busNumber)
               .append("\nchannel =" + channel)
               .append("\ninitialized =" + initialized)
               .append("\npollCount =" + pollCount)
               .append("\nflag =" + flag)
               .append("\nreserve2 =" + reserve2)
               .append("\ntype* =" + type)
               .append("\ni2cResetCount =" + i2cResetCount)
               .append("\trlsb =" + trlsb)
               .append("\nreserve6 =" + reserve6)
               .append("\nreserve7 =" + reserve7)
               .append("\nreserve8 =" + reserve8)
               .append("\np0v9 =" + p0v9)
               .append("\npvlsb =" + pvlsb)
               .append("\nRAW =" + ByteUtility.bytesToHex(raw))
               .append("\n3.3V = " + getP3v3Formula())
               .append("\n1.25V = " + getP1v25Formula()).toString();
    }

    public boolean fromRaw(byte[] raw)
    {
        // A length matching neither size returns false before any field is touched.
        if (raw.length != BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE &&
               raw.length != BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE2 )
            return false;
        
        showModelName = raw.length == BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE2;
        
        try
        {
            // Bit 5 is power and bit 4 is reset, e.g. raw[0] = 0x30 sets both; byte 1 is not read.
            powerOn = (raw[0] & 0x20) == 0x20;
            powerReset = (raw[0] & 0x10) == 0x10;
            present = raw[2];
            p3v3 = raw[3];
            p1v25 = raw[4];
            switchTemp = raw[5];
            boardTemp = raw[6];
            p0v9 = raw[7];
            pvlsb = raw[8];
            i2cError = raw[9];
            busNumber = raw[10];
            channel = raw[11]; // i2c channel number
            initialized = raw[12];
            pollCount = raw[13];
            flag = raw[14];
            reserve2 = raw[15];
            type = raw[16];
            i2cResetCount = raw[17];
            trlsb =raw[18];
            reserve6 = raw[19];
            reserve7 = raw[20];
            reserve8 = raw[21];

            // A fresh array on each accepted call; name bytes sit at offsets 22 to 42, and a
            // shorter array lands in the catch with the fields already assigned kept.
            modelName = new byte[21];
            if (showModelName){
                for(int i=0;i<21;i++){
                    modelName[i]=raw[i+22];
                }
            }
            

            this.raw = raw;
        }
        catch (ArrayIndexOutOfBoundsException aioobe)
        {
            return false;
        }

        return true;
    }

    /**
     * Builds a 10-bit value: the unsigned byte times 4 plus bits 7 and 6 of pvlsb (the mask
     * divided by 64 gives 0 to 3), times 0.004; e.g. 0xCE = 206 with pvlsb 0x80 gives (824 + 2) *
     * 0.004 = 3.304.
     */
    public double getP3v3Formula()
    {
        return (((p3v3 & 0xFF) * 4 + (pvlsb & 0xC0) / 64) * 0.004);
    }

    /**
     * Same 10-bit build with scale 0.002, e.g. 0x9C = 156 with pvlsb 0x40 gives 625 * 0.002 =
     * 1.25; all three voltage formulas share the same two pvlsb bits.
     */
    public double getP1v25Formula()
    {
        return (((p1v25 & 0xFF) * 4 + (pvlsb & 0xC0) / 64) * 0.002);
    }

    public double getP0v9Formula()
    {
        return (((p0v9 & 0xFF) * 4 + (pvlsb & 0xC0) / 64) * 0.002);
    }

    public byte getBusNumber()
    {
        return busNumber;
    }

    public byte getChannel()
    {
        return channel;
    }

    public byte getFlag()
    {
        return flag;
    }

    public byte getI2cError()
    {
        return i2cError;
    }

    public byte getInitialized()
    {
        return initialized;
    }

    public int getModuleIndex()
    {
        return moduleIndex;
    }

    public byte getPollCount()
    {
        return pollCount;
    }

    public boolean isPowerOn()
    {
        return powerOn;
    }

    public boolean isPowerReset()
    {
        return powerReset;
    }

    public byte getPresent()
    {
        return present;
    }

    public byte[] getRaw()
    {
        return raw;
    }

    public byte getReserve2()
    {
        return reserve2;
    }

    public byte getReserve6()
    {
        return reserve6;
    }

    public byte getReserve7()
    {
        return reserve7;
    }

    public byte getSwitchTemp()
    {
        return switchTemp;
    }

    public byte getType()
    {
        return type;
    }
    
    public byte getBoardTemp()
    {
        return boardTemp;
    }

    /**
     * Adds trlsb eighths to the signed whole degrees and truncates toward zero, e.g. 40 + 4 *
     * 0.125 = 40.5 gives 40; trlsb is signed, so values above 0x7F lower the result.
     */
    public int getSwitchTempFormula()
    {
        return (int)(switchTemp + (trlsb * 0.125));
    }
    public int getBoardTempFormula()
    {
            return (int)(boardTemp + (trlsb * 0.125));

    }

    public byte getP1v25()
    {
        return p1v25;
    }

    public byte getP3v3()
    {
        return p3v3;
    }
    public byte getReserve8()
    {
        return reserve8;
    }

    /**
     * Decodes with the platform default charset; trim strips leading and trailing characters up to
     * space, zero bytes included.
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

    public void setBusNumber(byte busNumber)
    {
        this.busNumber = busNumber;
    }

    public void setChannel(byte channel)
    {
        this.channel = channel;
    }

    public void setFlag(byte flag)
    {
        this.flag = flag;
    }

    public void setI2cError(byte i2cError)
    {
        this.i2cError = i2cError;
    }

    public void setModuleIndex(int moduleIndex)
    {
        this.moduleIndex = moduleIndex;
    }

    public void setInitialized(byte initialized)
    {
        this.initialized = initialized;
    }

    public void setPollCount(byte pollCount)
    {
        this.pollCount = pollCount;
    }

    public void setPowerOn(boolean powerOn)
    {
        this.powerOn = powerOn;
    }

    public void setPowerReset(boolean powerReset)
    {
        this.powerReset = powerReset;
    }

    public void setPresent(byte present)
    {
        this.present = present;
    }

    public void setRaw(byte[] raw)
    {
        this.raw = raw;
    }

    public void setReserve2(byte reserve2)
    {
        this.reserve2 = reserve2;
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

    public void setSwitchTemp(byte switchTemp)
    {
        this.switchTemp = switchTemp;
    }
    public void setBoardTemp(byte boardTemp)
    {
        this.boardTemp = boardTemp;
    }
    public void setType(byte type)
    {
        this.type = type;
    }

    public void setP1v25(byte p1v25)
    {
        this.p1v25 = p1v25;
    }

    public void setP3v3(byte p3v3)
    {
        this.p3v3 = p3v3;
    }

    public String toFormatedHeader()
    {
        final StringBuffer result = new StringBuffer();
        final String norm = " %-7s | %-5s | %13s | %13s | %6s | %6s | %6s\n";
        final String line = " %-7s | %-5s | %13s | %13s | %6s | %6s | %6s\n";

        result.append(String.format(norm, "IBFDR", "Power", "Temp. Switch",
            "Temp. Board", "3.3V", "1.25V", "0.9V"));
        result.append(String.format(line, "-----", "-----", "------------",
            "-----------", "----", "-----", "----"));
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
        final String norm = " %-7s | %-25s\n";
        final String line = " %-7s | %-25s\n";

        result.append(String.format(norm, "", "Model Name"));
        result.append(String.format(line, "-----", "-------------------------"));
        return result.toString();
        
    }

    /**
     * Same presence and initialized rules as the gigabit row, but here temperatures and voltages
     * print whatever the power bit says.
     */
    public String toFormatedString()
    {
        if (getPresent() == 0)
        {
            return "";
        }
        if (getInitialized() != 1)
        {
            return "";
        }
        
        final StringBuffer result = new StringBuffer();
        final String norm = " %-7s | %-5s | %13s | %13s | %6s | %6s | %6s\n";

        result.append(String.format(norm, "IBFDR " + moduleIndex,
            isPowerOn() ? "On" : "Off", ""+showCandF(getSwitchTempFormula()), ""+showCandF(getBoardTempFormula()),
            d2StrV(getP3v3Formula()), d2StrV(getP1v25Formula()),
            d2StrV(getP0v9Formula())));

        return result.toString();
    }
    
    /**
     * Adds the showModelName check to the presence checks; the row has no trailing newline.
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
        final String norm = " %-7s | %-25s";
        result.append(String.format(norm, "IBFDR " + moduleIndex,
            getModelName()));
        return result.toString();
        
    }

    /**
     * Takes an int, so the check matches -127, the value of (byte)0x81; otherwise e.g. 40 gives
     * "40C/104F", with no padding for two-digit Fahrenheit.
     */
    protected String showCandF(final int tempAsInt)
    {
        if (tempAsInt == (byte)0x81)
        {
            return "N/A";
        }
        long lF = Math.round((tempAsInt * 1.8) + 32);
        String buf = "" + tempAsInt + "C/" + lF + "F";
        return buf;
    }
    /**
     * Truncates toward zero to two decimals, and trailing zeros are dropped: 3.304 becomes 330,
     * then 3.3, then "3.3V".
     */
    public String d2StrV(double d) {
        int i=(int)(d*100);
        double k=i/100.0;
        return k+"V";
    }

    /**
     * True only when type is zero and bit 3 of flag is set, e.g. flag 0x08 or 0x0C.
     */
    public boolean isIBFDR()
    {
        //check  infiniband flag
        if( type!=0)
            return false;
        
        return (getFlag()&8)==8;
    }

}
