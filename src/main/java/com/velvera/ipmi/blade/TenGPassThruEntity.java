/*
 * Decodes a fixed-layout status frame for a 10G pass-through module into separate byte fields,
 * then renders them as a debug dump or as rows of a fixed-width table. fromRaw must run first. It
 * accepts only the two frame lengths defined on BladeSystemEntity and copies bytes 0 and 2–21 into
 * fields. For the longer frame it also copies a 21-byte model name starting at byte 22. The
 * voltage getters scale the stored bytes on each call, and the table methods combine them with
 * temperatures and the showModelName flag that fromRaw sets.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.Observable;

public class TenGPassThruEntity extends Observable{
    
	/**
	 * Treats byte 17 of the frame, stored as reserve4, as the pass-through marker; true only when
	 * it equals exactly 1.
	 */
	public boolean is10GPassthru(){
		return reserve4 == 1;
	}
	
    @Override
    public String toString()
    {
        // Dumps every decoded byte, the raw frame in hex and both scaled voltages; the appended
        // note marks the starred names as the fields holding real readings.
        return new StringBuffer()
        .append( "\npowerOn =" + powerOn )
        .append( "\npowerReset =" + powerReset )
        .append( "\npresent =" + present )
        .append( "\nv33Aux =" + v33Aux )
        .append( "\nvvdd =" + vvdd )
        .append( "\nvram_3v3* =" + vram_3v3 )
        .append( "\nvcore_1v2* =" + vcore_1v2 )
        .append( "\ntemp_1v25* =" + temp_1v25 )
        .append( "\ntemp3v3* =" + temp_3v3 )
        .append( "\ni2cError =" + i2cError )
        .append( "\nbusNumber =" + busNumber )
        .append( "\nchannel =" + channel )
        .append( "\ninitialized =" + initialized )
        .append( "\npollCount =" + pollCount )
        .append( "\nflag =" + flag )
        .append( "\nreserve2 =" + reserve2 )
        .append( "\ntype* =" + type )  
        .append( "\nreserve4 =" + reserve4 )
        .append( "\nreserve5 =" + reserve5 )
        .append( "\nreserve6 =" + reserve6 )
        .append( "\nreserve7 =" + reserve7 )
        .append( "\nreserve8 =" + reserve8 )
        .append( "\nRAW =" + ByteUtility.bytesToHex( raw ) )
        .append( "\n* Only end of (*) is validate field. Others is dummy field")
        .append( "\nVram 3v3 = " + getVram_3v3Formula() ) 
        .append( "\nVcore 1v2 = " + getVcore_1v2Formula() ) 
        .toString();
    }
    
    /**
     * Bits 0 and 1 of frame byte 0, as decoded by fromRaw.
     */
    private boolean          powerOn;
    private boolean          powerReset;
    /**
     * This field and those below it up to reserve8 take frame bytes 2 to 21 in declaration order,
     * kept as signed Java bytes.
     */
    private byte             present;
    private byte             v33Aux;
    private byte             vvdd;
    private byte             vram_3v3;
    private byte             vcore_1v2;
    private byte             temp_1v25;
    private byte             temp_3v3;
    private byte             i2cError;
    private byte             busNumber;
    private byte             channel;
    private byte             initialized;
    private byte             pollCount;
    private byte             flag;
    private byte             reserve2;
    private byte             type;
    private byte             reserve4;
    private byte             reserve5;
    private byte             reserve6;
    private byte             reserve7;
    private byte             reserve8;
    /**
     * Holds 21 bytes copied from frame offset 22 when the longer frame arrives; otherwise holds 21
     * zero bytes.
     */
    private byte[]           modelName;
    /**
     * The very array passed to fromRaw, stored by reference.
     */
    private byte[]           raw;
    
    private double vram_3v3Formula;
    private double vcore_1v2Formula;
    
    /**
     * Set by the caller and shown in the first column of both table rows.
     */
    private int moduleIndex;
    
    /**
     * Each successful fromRaw resets this to whether the longer frame arrived; it gates the
     * model-name header and row.
     */
    public boolean showModelName = false;
    
    public boolean fromRaw( byte[] rawBytes )
    {
    	
        // Rejects any length other than the two frame sizes before reading anything, so all fields
        // stay untouched.
        if ( rawBytes.length != BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE &&
        		rawBytes.length != BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE2)
        {
            return false;
        }
        
        showModelName = rawBytes.length == BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE2;
        
        // If the array is shorter than the indices read, the catch returns false, but fields
        // assigned before the failing index keep their new values.
        try{
        		byte powerOnByte = rawBytes[ 0 ];
        		
                // Bit 0 is inverted, so clear means powered on: byte 0x02 gives powerOn true and
                // powerReset true, and byte 0x01 gives both false.
                this.powerOn = ( powerOnByte & 0x01 ) != 0x01;
                this.powerReset = ( powerOnByte & 0x02 ) == 0x02;
                // Byte 1 is skipped; from byte 2 onward each byte maps to the next field in order.
                this.present = rawBytes[ 2 ];
                this.v33Aux = rawBytes[ 3 ];
                this.vvdd = rawBytes[ 4 ];
                this.vram_3v3 = rawBytes[ 5 ];
                this.vcore_1v2 = rawBytes[ 6 ];
                this.temp_1v25 = rawBytes[ 7 ];
                this.temp_3v3 = rawBytes[ 8 ];
                this.i2cError = rawBytes[ 9 ];
                this.busNumber = rawBytes[ 10 ];
                this.channel = rawBytes[ 11 ];
                this.initialized = rawBytes[ 12 ];
                this.pollCount = rawBytes[ 13 ];
                this.flag = rawBytes[ 14 ];
                this.reserve2 = rawBytes[ 15 ];
                this.type = rawBytes[ 16 ];
                this.reserve4 = rawBytes[ 17 ];
                this.reserve5 = rawBytes[ 18 ];
                this.reserve6 = rawBytes[ 19 ];
                this.reserve7 = rawBytes[ 20 ];
                this.reserve8 = rawBytes[ 21 ];
                
                // A fresh array on each call, so a shorter frame after a longer one leaves zeros
                // rather than the earlier name.
                modelName = new byte[ 21 ];
                if ( showModelName ){
                    for(int ii=0;ii< modelName.length; ii++){
                        // Reads offsets 22 to 42 of the longer frame.
                        modelName[ii] = rawBytes[ii + 22 ];
                    }
                    
                }
                
                
                this.raw = rawBytes;
                return true;
        }
        catch(ArrayIndexOutOfBoundsException e){
            return false;
        }
        
    }
    
    public double getVram_3v3Formula()
    {
        // Masks to an unsigned value, multiplies by 0.008, then doubles: raw 0xCE is 206, 206 ×
        // 0.008 = 1.648, doubled to about 3.296.
        return ((vram_3v3 & 0xFF) * 0.008d) * 2d;
    }

    
    public double getVcore_1v2Formula()
    {
    	// Same 0.008 scale as the 3.3V rail but without doubling; raw 0x96 (150) gives about 1.2.
    	return ((vcore_1v2 & 0xFF) * 0.008d);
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

    public  byte getTemp_1v25()
    {
        return temp_1v25;
    }

    public byte getType()
    {
        return type;
    }

    public  byte getTemp_3v3()
    {
        return temp_3v3;
    }

    public byte getV33Aux()
    {
        return v33Aux;
    }

    public byte getVcore_1v2()
    {
        return vcore_1v2;
    }

    public byte getVram_3v3()
    {
        return vram_3v3;
    }

    public  byte getVvdd()
    {
        return vvdd;
    }
    
    public byte getReserve8()
    {
    	return reserve8;
    }
    
    /**
     * Decodes the bytes with the platform default charset and trims leading and trailing
     * whitespace and control characters.
     */
    public String getModelName()
    {
    	if( modelName.length == 0 ){
    		return "";
    	}
    	
        return new String(modelName).trim();
    }

    public  void setBusNumber(byte busNumber)
    {
        this.busNumber = busNumber;
    }

    public  void setChannel(byte channel)
    {
        this.channel = channel;
    }

    public  void setFlag(byte flag)
    {
        this.flag = flag;
    }

    public  void setI2cError(byte error)
    {
        i2cError = error;
    }

    public void setModuleIndex(int moduleIndex)
    {
        this.moduleIndex = moduleIndex;
    }

    public  void setInitialized(byte initialized)
    {
        this.initialized = initialized;
    }

    public  void setPollCount(byte pollCount)
    {
        this.pollCount = pollCount;
    }

    public  void setPowerOn(boolean powerOn)
    {
        this.powerOn = powerOn;
    }

    public  void setPowerReset(boolean powerReset)
    {
        this.powerReset = powerReset;
    }

    public  void setPresent(byte present)
    {
        this.present = present;
    }

    /**
     * Replaces only the stored frame; the decoded fields keep their values until fromRaw runs
     * again.
     */
    public  void setRaw(byte[] raw)
    {
        this.raw = raw;
    }

    public  void setReserve2(byte reserve2)
    {
        this.reserve2 = reserve2;
    }

    public  void setReserve4(byte reserve4)
    {
        this.reserve4 = reserve4;
    }

    public  void setReserve5(byte reserve5)
    {
        this.reserve5 = reserve5;
    }

    public void setReserve6(byte reserve6)
    {
        this.reserve6 = reserve6;
    }

    public  void setReserve7(byte reserve7)
    {
        this.reserve7 = reserve7;
    }

    public  void setReserve8(byte reserve8)
    {
    	this.reserve8 = reserve8;
    }
    
    public void setTemp_1v25(byte temp1v25)
    {
        temp_1v25 = temp1v25;
    }

    public  void setTemp_3v3(byte temp_3v3)
    {
        this.temp_3v3 = temp_3v3;
    }

    public  void setType(byte type)
    {
        this.type = type;
    }

    public void setV33Aux(byte v33Aux)
    {
        this.v33Aux = v33Aux;
    }

    public  void setVcore_1v2(byte vcore_1v2)
    {
        this.vcore_1v2 = vcore_1v2;
    }

    public  void setVcore_1v2Formula(double vcore_1v2Formula)
    {
        this.vcore_1v2Formula = vcore_1v2Formula;
    }

    public  void setVram_3v3(byte vram_3v3)
    {
        this.vram_3v3 = vram_3v3;
    }

    public  void setVram_3v3Formula(double vram_3v3Formula)
    {
        this.vram_3v3Formula = vram_3v3Formula;
    }

    public  void setVvdd(byte vvdd)
    {
        this.vvdd = vvdd;
    }
    
    /**
     * Two header lines, titles then dashes, built with the exact format string of
     * toFormatedString: 14 and 5 columns left-aligned, then 13, 13, 6 and 6 right-aligned.
     */
    public String toFormatedHeader()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append( String.format( " %-14s | %-5s | %13s | %13s | %6s | %6s\n" 
                , "10G Pass Thru"
                , "Power"
                , "Temp. VR3.3V"
                , "Temp. VR1.25V"
                , "3.3V"  
                , "1.2V"
                ) );
        
        sb.append( String.format( " %-14s | %-5s | %13s | %13s | %6s | %6s\n" 
                , "-------------"
                , "-----"
                , "------------"
                , "-------------"
                , "----"  
                , "----"
                ) );
        
        return sb.toString();
    }
    
    /**
     * Returns an empty string unless the last fromRaw saw the longer frame; the column widths
     * match toFormatedStringLine2.
     */
    public String toFormatedHeaderLine2(){
    	
    	if( showModelName == false ){
    		return "";
    	}
    	
    	StringBuffer sb = new StringBuffer();
    	
    	 sb.append( String.format( " %-14s | %-25s\n" 
                 , ""
                 , "Model Name"
                 ) );
    	 
    	 sb.append( String.format( " %-14s | %-25s\n" 
                 , "-------------"
                 , "-------------------------"
                 ) );
    	
    	 return sb.toString();
    }
    
    /**
     * Returns an empty string unless present is nonzero and initialized is exactly 1, so absent or
     * unready modules add no row.
     */
    public String toFormatedString(){
    	
    	if( getPresent() == 0 ){
    		return "";
    	}
    	if( getInitialized() != 1 ){
    		return "";
    	}
        StringBuffer sb = new StringBuffer();
        
        // The power column is always the literal On; temperatures pass through showCandF and
        // voltages through d2StrV.
        sb.append( String.format( " %-14s | %-5s | %13s | %13s | %6s | %6s\n" 
                , "10G Pass" + moduleIndex
                , "On"
                , "" + showCandF(getTemp_3v3())
                , "" + showCandF(getTemp_1v25())
                , d2StrV(getVram_3v3Formula())
                , d2StrV(getVcore_1v2Formula())
                ) );

        
        return sb.toString();
    }
    
    /**
     * Applies the same presence and initialization checks, and also needs the longer frame; unlike
     * the other rows it ends without a newline.
     */
    public String toFormatedStringLine2(){

        if( getPresent() == 0 ){
            return "";
        }
        if( getInitialized() != 1 ){
            return "";
        }
        if( showModelName == false ){
        	return "";
        }
        
        StringBuffer sb = new StringBuffer();
        
        sb.append( String.format( " %-14s | %-25s" 
                , "10G Pass " + moduleIndex
                , getModelName()
                ) );

        return sb.toString();
    }

    /**
     * Treats byte 0x81 (-127 as signed) as no reading. Any other value prints Celsius and
     * Fahrenheit rounded to the nearest degree: 40 gives 40C/104F, and -10 gives -10C/14F.
     */
    protected String showCandF(byte degC){
        
        if( degC == (byte)0x81){
            return "N/A";
        }
        
        return degC + "C" + "/" + Math.round(degC*1.8+32) + "F";
    }
    
    /**
     * Truncates toward zero to two decimals instead of rounding: 3.296 × 100 = 329.6, which casts
     * to 329 and gives 3.29V.
     */
    public String d2StrV(double val){
        
        return ((int)(val * 100.0)) / 100.0 + "V";
    }

}
