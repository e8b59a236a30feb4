/*
 * Decodes a fixed-layout byte record for one power supply into public fields, then turns those
 * fields into numbers and text for several console layouts. fromRaw must run first. It hands the
 * record to the parent, then copies single bytes and multi-byte slices out by fixed offset. Every
 * getter and formatter reads these fields, and the array fields stay null until fromRaw fills
 * them. The getters decode the slices into ints or a float, and toString, the 7U header and row,
 * the item/value table and the fan table are built on those getters. Static helpers map slot
 * labels to indexes and back.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;

public class PowerSupplyInfo extends AbstractModuleInfo {

    /**
     * Degree sign followed by C, appended to temperatures in the item/value table.
     */
    public static final String CELSIUS_UNIT = "\u00B0C";
    
    /**
     * Only bit 0 is tested, by isPresent; the other bits play no part there.
     */
    public byte present;
    public byte psType;
    /**
     * Signed byte, so raw values above 127 read as negative; showCandF treats 0x81 as unavailable,
     * and toFormatedString shows N/A for zero or below.
     */
    public byte temp;
    public byte tempHLimit;
    /**
     * Four-byte slices like this one are kept raw and decoded again on each getter call.
     */
    public byte[] fan1Speed;
    public byte[] fan1SpeedLLimit;
    public byte[] fan2Speed;
    public byte[] fan2SpeedLLimit;
    public byte powerStatus;
    /**
     * Four bytes that getACRMSCur reads as a little-endian IEEE float.
     */
    public byte[] acRMSCur;
    public byte dcOutputCur;
    public byte firmwareVer;
    public byte fruVer;
    public byte acCurLimit;
    public byte dcCurLimit;
    public byte[] psWatt;
    public byte[] fanSpeed;
    public byte i2CError;
    public byte initialized;
    public byte pollCount;
    public byte psStatusCnt;
    public byte selReportError;
    public byte error;
    public byte lastPwrOnState;
    public byte numOfFans;
    public byte pollFanCount;
    public byte i2CResetCount;
    public byte[] PIN;
    public byte[] POUT;
    public byte[] acInputVolt;
    public byte ambientTemp;
    /**
     * 17 bytes of text, decoded and trimmed by getModelName.
     */
    public byte[] modelName;
    public byte[] CurPowerConsumption;
    public byte fan3Speed[];

    public PowerSupplyInfo() {
	}

	/**
	 * Direct index reads go up to data[54] and the last slice starts at offset 88 with length 2,
	 * so a full record spans at least 90 bytes; an array too short for a direct read throws
	 * ArrayIndexOutOfBoundsException. Offsets 30–31, 45–47 and 53 are not read.
	 */
	@Override
    public void fromRaw(byte[] data) {
        // The parent receives the whole record before any field below is filled.
        super.fromRaw(data);
        present = data[0];
        psType = data[1];
        temp = data[2];
        tempHLimit = data[3];
        fan1Speed = ByteUtility.getBytes(data, 4, 4);
        fan1SpeedLLimit = ByteUtility.getBytes(data, 8, 4);
        fan2Speed = ByteUtility.getBytes(data, 12, 4);
        fan2SpeedLLimit = ByteUtility.getBytes(data, 16, 4);
        acRMSCur = ByteUtility.getBytes(data, 20, 4);
        powerStatus = data[24];
        dcOutputCur = data[25];
        firmwareVer = data[26];
        fruVer = data[27];
        acCurLimit = data[28];
        dcCurLimit = data[29];
        psWatt = ByteUtility.getBytes(data, 32, 4);
        fanSpeed = ByteUtility.getBytes(data, 36, 4);
        i2CError = data[40];
        initialized = data[41];
        pollCount = data[42];
        psStatusCnt = data[43];
        selReportError = data[44];
        error = data[48];
        lastPwrOnState = data[49];
        numOfFans = data[50];
		pollFanCount = data[51];
		i2CResetCount = data[52];
		ambientTemp = data[54];
		modelName = ByteUtility.getBytes(data, 55, 17);
		CurPowerConsumption = ByteUtility.getBytes(data, 72, 4);
		PIN = ByteUtility.getBytes(data, 76, 4);
		POUT = ByteUtility.getBytes(data, 80, 4);
		fan3Speed = ByteUtility.getBytes(data, 84, 4);
		acInputVolt = ByteUtility.getBytes(data, 88, 2);
    }

    @Override
    public String toString(){
    	// present and firmwareVer each appear twice, first as the raw byte and then as the decoded
    	// value.
    	StringBuffer st = new StringBuffer();
    	st.append("present =" + present);
    	st.append("\npresent =" + isPresent());
    	st.append("\npsType =" + psType);
    	st.append("\ntemp =" + temp);
    	st.append("\ntempHLimit =" + tempHLimit);
    	st.append("\nfan1Speed =" + getFan1Speed());
    	st.append("\nfan1SpeedLimit =" + getFan1SpeedLimit());
    	st.append("\nfan2Speed =" + getFan2Speed());
    	st.append("\nfan2SpeedLimit =" + getFan2SpeedLimit());
    	st.append("\npowerStatus =" + powerStatus);
    	st.append("\nacRMSCur =" + getACRMSCur());
    	st.append("\ndcOutputCur =" + dcOutputCur);
    	st.append("\nfirmwareVer =" + firmwareVer);
    	st.append("\nfirmwareVer =" + getfirmwareVer());
    	st.append("\nfruVer =" + fruVer);
    	st.append("\nacCurLimit =" + acCurLimit);
    	st.append("\ndcCurLimit =" + dcCurLimit);
    	st.append("\npsWatt =" + getPSWatt());
    	st.append("\nfanSpeed =" + getFanSpeed());
    	st.append("\ni2CError =" + i2CError);
    	st.append("\ninitialized =" + initialized);
    	st.append("\npollCount =" + pollCount);
    	st.append("\npsStatusCnt =" + psStatusCnt);
    	st.append("\nselReportError =" + selReportError);
    	st.append("\nerror =" + error);
    	st.append("\nlastPwrOnState =" + lastPwrOnState);
    	st.append("\nnumOfFans =" + numOfFans);
    	st.append("\npollFanCount =" + pollFanCount);
    	st.append("\ni2CResetCount =" + i2CResetCount);
    	st.append("\nacInputVolt =" + getAcInputVolt());
    	st.append("\nmodelName =" + getModelName());
    	st.append("\nPowerConsumption =" + getCurPowerConsumption());
    	return st.toString();
    }
	public boolean isPresent() {
        // Masks bit 0 only: present 0x03 gives true, 0x02 gives false.
        return (byte) (present & 0x01) == (byte) 0x01;
    }

    public String getfirmwareVer() {
        // Takes the first and second characters of the byte's hex text and puts a dot between
        // them; if byteToHex yields "12", the result is "1.2".
        String _firmwareVer = ByteUtility.byteToHex(firmwareVer);
        return _firmwareVer.substring(0, 1) + "." + _firmwareVer.substring(1, 2);
    }

    public int getFan1Speed() {
        // Decodes the slice on each call; it is null until fromRaw has run.
        return ByteUtility.fourBytesToIntByLSBFirst(fan1Speed);
    }

    public int getFan1SpeedLimit() {
        return ByteUtility.fourBytesToIntByLSBFirst(fan1SpeedLLimit);
    }

    public int getFan2Speed() {
        return ByteUtility.fourBytesToIntByLSBFirst(fan2Speed);
    }

    public int getFan2SpeedLimit() {
        return ByteUtility.fourBytesToIntByLSBFirst(fan2SpeedLLimit);
    }

    public float getACRMSCur() {
        // wrap shares the four bytes, and getFloat reads them least significant first; an array
        // shorter than four bytes throws BufferUnderflowException.
        return ByteBuffer.wrap(acRMSCur).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    public int getPSWatt() {
        return ByteUtility.fourBytesToIntByLSBFirst(psWatt);
    }

    public int getFanSpeed() {
        return ByteUtility.fourBytesToIntByLSBFirst(fanSpeed);
    }

    public int getAcInputVolt() {
        return (int) ByteUtility.twoBytesToIntLSB(acInputVolt);
    }

    public int getDCOutputCurr() {
        // Masking with 0xFF reads the byte as unsigned, so 0xC8 gives 200 rather than -56.
        return (int) (dcOutputCur & 0xFF);
    }

    public String getModelName() {
        // Decodes with the platform default charset; trim then drops leading and trailing
        // characters up to U+0020, which includes NUL bytes.
        String temp = new String(modelName);
        return temp.trim();
    }

    public int getCurPowerConsumption(){
    	return ByteUtility.fourBytesToIntByLSBFirst(CurPowerConsumption);
    }
    
    public int getFan3Speed() {
        return ByteUtility.fourBytesToIntByLSBFirst(fan3Speed);
    }
    
    /**
     * Case-insensitive, so "b2" gives 5; any other label gives -1, and a null label throws
     * NullPointerException.
     */
    public static final int getIndex(String index) {
        return (index.equalsIgnoreCase("A1"))
            ? 0
            : (index.equalsIgnoreCase("A2"))
            ? 1
            : (index.equalsIgnoreCase("A3"))
            ? 2
            : (index.equalsIgnoreCase("A4"))
            ? 3
            : (index.equalsIgnoreCase("B1"))
            ? 4
            : (index.equalsIgnoreCase("B2"))
            ? 5
            : (index.equalsIgnoreCase("B3"))
            ? 6
            : (index.equalsIgnoreCase("B4"))
            ? 7
            : -1;
    }

    /**
     * Inverse of the String overload for 0–7; any other value returns null.
     */
    public static final String getIndex(int index) {
        switch (index) {
            case 0:
                return "A1";
            case 1:
                return "A2";
            case 2:
                return "A3";
            case 3:
                return "A4";
            case 4:
                return "B1";
            case 5:
                return "B2";
            case 6:
                return "B3";
            case 7:
                return "B4";
            default:
                return null;
        }
    }

    /**
     * Knows three fan labels only: "c3" gives 2, anything else gives -1.
     */
    public static final int getFanIndex(String index) {
        return (index.equalsIgnoreCase("C1"))
            ? 0
            : (index.equalsIgnoreCase("C2"))
            ? 1
            : (index.equalsIgnoreCase("C3"))
            ? 2
            : -1;
    }

    /**
     * Returns null outside 0–2, which string concatenation in toFanFormatedString prints as
     * "null".
     */
    public static final String getFanIndex(int index) {
        switch (index) {
            case 0:
                return "C1";
            case 1:
                return "C2";
            case 2:
                return "C3";
            default:
                return null;
        }
    }

    public String to7UFormatedHeader() {
        // Uses the same format string as to7UFormatedString, so the header, the separator and each
        // row line up column for column.
        StringBuffer sb = new StringBuffer()
            .append(String.format(" %-8s | %-5s | %5s | %5s | %5s | %5s | %-8s | %5s | %6s | %6s | %3s | %3s\n", "PS", "Power", "Fan 1", "Fan 2", "Fan 3", "Fan 4", "Temp.", "Watts", "DC", "AC", "F/W", "FRU"))
            .append(String.format(" %-8s | %-5s | %5s | %5s | %5s | %5s | %-8s | %5s | %6s | %6s | %3s | %3s\n", "--", "-----", "-----", "-----", "-----", "-----", "-----", "-----", "--", "--", "---", "---"));
        return sb.toString();
    }

    public String to7UFormatedString() {
        StringBuffer sb = new StringBuffer();
        // Only exactly 1 counts as On; any other byte reads Off.
        String _powerStatus = (powerStatus == 1) ? "On" : "Off";
        // A speed of 0 is shown as N/A rather than as 0 RPM.
        String _fan1Speed = (this.getFan1Speed() == 0) ? "N/A" : this.getFan1Speed() + "";
        String _fan2Speed = (this.getFan2Speed() == 0) ? "N/A" : this.getFan2Speed() + "";
        // "#.##" keeps up to two decimals, so 3.456 A prints as "3.46".
        DecimalFormat df = new DecimalFormat("#.##");
        // Zero or negative DC current, AC current or watts print N/A; DC goes through the unsigned
        // getter, so every nonzero byte counts as positive.
        String _dcOut = (this.getDCOutputCurr() > 0) ? this.getDCOutputCurr() + " A" : "N/A";
        String _acOut = (this.getACRMSCur() > 0) ? df.format(this.getACRMSCur()) + " A" : "N/A";
        String _watt = (this.getPSWatt() > 0) ? this.getPSWatt() + "" : "N/A";
        // The Fan 3 and Fan 4 columns are always N/A; the slot label comes from the inherited
        // getIndex() mapped through the static getIndex(int).
        Object[] args = new Object[]{
            "PS " + PowerSupplyInfo.getIndex(this.getIndex()), 
            _powerStatus, 
            _fan1Speed,
            _fan2Speed,
            "N/A",
            "N/A",
            showCandF(this.temp),
            _watt,
            _dcOut,
            _acOut,
            this.getfirmwareVer(),            
            ByteUtility.byteToHex(this.fruVer)
        };
        sb.append(String.format(" %-8s | %-5s | %5s | %5s | %5s | %5s | %-8s | %5s | %6s | %6s | %3s | %3s\n", args));
        return sb.toString();
    }
    public String toFormatedHeader() {
        // Two-column header matching the item/value rows of toFormatedString and
        // toFanFormatedString.
        StringBuffer sb = new StringBuffer()
            .append(String.format(" %-30s | %20s \n", "Item", "Value"))
            .append(String.format(" %-30s | %20s \n", "----", "-----"));
        return sb.toString();
    }

    public String toFormatedString() {
        // A supply with bit 0 clear yields an empty string, so no rows are printed for it.
        if (!isPresent()) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-30s | %20s \n", "Power Supply", "Power Supply " + getIndex(getIndex())));
        DecimalFormat df = new DecimalFormat("#.##");
        sb.append(String.format(" %-30s | %20s \n", "Model Name", getModelName()));
        sb.append(String.format(" %-30s | %20s \n", "Power Status",  this.powerStatus == 1 ? "On" : "Off"));        
        // temp is signed, so only 1 to 127 are shown with the unit; 0, negative values and 0x81
        // show N/A.
        sb.append(String.format(" %-30s | %20s \n", "Temperature",  this.temp > 0 ? this.temp + CELSIUS_UNIT : "N/A"));
        sb.append(String.format(" %-30s | %20s \n", "Fan1 Speed (RPM)", getFan1Speed()));
        // numOfFans gates the extra rows: 1 or less shows Fan1 only, 2 adds Fan2, and 3 or more
        // adds Fan3.
        if(numOfFans > 1){
        	sb.append(String.format(" %-30s | %20s \n", "Fan2 Speed (RPM)", getFan2Speed()));
        }
        if(numOfFans > 2){
        	sb.append(String.format(" %-30s | %20s \n", "Fan3 Speed (RPM)", getFan3Speed()));
        }
        sb.append(String.format(" %-30s | %20s \n", "AC Input Voltage",  getAcInputVolt() > 0 ? getAcInputVolt() + " V" : "N/A"));
        sb.append(String.format(" %-30s | %20s \n", "Max Watt",  this.getPSWatt() > 0 ? this.getPSWatt() + " W" : "N/A"));
        sb.append(String.format(" %-30s | %20s \n", "AC Input Current",  this.getACRMSCur() > 0 ? df.format(this.getACRMSCur()) + " A" : "N/A"));
        sb.append(String.format(" %-30s | %20s \n", "DC Output Current",  this.getDCOutputCurr() > 0 ? this.getDCOutputCurr() + " A" : "N/A"));
        // The 1200f forces float division: DC 50 A with 2000 W gives 50*1200/2000 = 30, shown as
        // "30%". Requiring both values to be positive also rules out dividing by zero.
        String value = getDCOutputCurr() > 0 && getPSWatt() > 0 ? df.format(getDCOutputCurr() * 1200f/getPSWatt()) + "%" : "N/A";
        
        sb.append(String.format(" %-30s | %20s \n", "Current Power Usage",  value));
        sb.append(String.format(" %-30s | %20s \n", "FW Version",  getfirmwareVer()));
        // Printed as the signed decimal byte, unlike the hex form used in the 7U row.
        sb.append(String.format(" %-30s | %20s \n", "FRU Version",  this.fruVer));
        // Zero reads Normal; any other value prints the raw signed byte.
        sb.append(String.format(" %-30s | %20s \n", "Error",  this.error==(byte)0?"Normal":this.error));

        return sb.toString();
    }
    
    /**
     * Follows the same presence rule and fan rows as toFormatedString, headed by the C label from
     * getFanIndex.
     */
    public String toFanFormatedString(){
    	if (!isPresent()) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-30s | %20s \n", "Fan", "Fan " + getFanIndex(getIndex())));
        sb.append(String.format(" %-30s | %20s \n", "Model Name", getModelName()));
        sb.append(String.format(" %-30s | %20s \n", "Power Status",  this.powerStatus == 1 ? "On" : "Off"));
        sb.append(String.format(" %-30s | %20s \n", "Fan1 Speed (RPM)", getFan1Speed()));
        if(numOfFans > 1){
        	sb.append(String.format(" %-30s | %20s \n", "Fan2 Speed (RPM)", getFan2Speed()));
        }
        if(numOfFans > 2){
        	sb.append(String.format(" %-30s | %20s \n", "Fan3 Speed (RPM)", getFan3Speed()));
        }
        return sb.toString();
    }
    protected String showCandF(byte temp) {
        // 0x81 marks an unavailable reading
        if (temp == (byte) 0x81) {
            return "N/A";
        }
        // Fahrenheit is rounded to a whole number: 25 gives 1.8*25+32 = 77, so "25C/ 77F"; the pad
        // space makes two-digit results as wide as three-digit ones such as 40 giving "40C/104F".
        long f = Math.round(1.8 * temp + 32);
        return "" + temp + "C" + "/" + ((f < 100) ? " " : "") + f + "F";
    }
}
