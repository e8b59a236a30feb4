/*
 * Holds one 12-byte sensor record and converts its raw bytes to engineering values. fromRaw splits
 * the record into the reading, 10-bit signed M and B, a shared exponent byte, low and high
 * thresholds and a type byte. calSensorReading applies the formula above with the decoded M, B, K1
 * and K2, and the reading, formatting and status methods all pass through it.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

import java.text.DecimalFormat;

public class Sensor extends AbstractModuleInfo  {
	public byte reading;
	public byte[] m;
	public byte[] b;
	public byte k1;
	public byte k2;
	public byte min;
	public byte max;
	public byte readingType;
	public byte[] reserved;

	@Override
	public void fromRaw(byte[] raw) {
		super.fromRaw(raw);
		this.reading = raw[0];
		this.m = ByteUtility.getBytes(raw, 1, 2);
		this.b = ByteUtility.getBytes(raw, 3, 2);
		// Both exponents come from byte 5: k1() keeps the low nibble and k2() the high one.
		this.k1 = this.k2 = raw[5];
		this.min = raw[6];
		this.max = raw[7];
		this.readingType = raw[8];
		this.reserved = ByteUtility.getBytes(raw, 9, 3);
	}
	
	public String toString(){
       	StringBuffer sb = new StringBuffer();
        sb.append("reading =" + this.reading + "(" + ByteUtility.byteToHex(this.reading) + "h)").append("\n");
        sb.append("m =" + this.m() + "(" + ByteUtility.bytesToHex(this.m) + "h)").append("\n");
        sb.append("b =" + this.b() + "(" + ByteUtility.bytesToHex(this.b) + "h)").append("\n");
        sb.append("k1 =" + this.k1 + "(" + ByteUtility.byteToHex(this.k1) + "h)").append("\n");
        sb.append("k1 =" + this.k1()).append("\n");
        sb.append("k2 =" + this.k2()).append("\n");
        sb.append("min =" + this.min + "(" + ByteUtility.byteToHex(this.min) + "h)").append("\n");
        sb.append("max =" + this.max + "(" + ByteUtility.byteToHex(this.max) + "h)").append("\n");
        sb.append("reserved =" + ByteUtility.bytesToHex(this.reserved)).append("\n");
        sb.append("RAW =" + ByteUtility.bytesToHex(this.raw));
        return sb.toString();
	}
	
	//-- Formula for Calculating Sensor Reading 
	//-- Sensor Value = ((M x R) + (B x 10^K1)) x 10^K2
	
    //-- Multiplier M: 10 bits (Signed)
    public int m(){
		int k = ByteUtility.twoBytesToInt(this.m);
		// Keeps the low 10 bits; for example 0x3FE is 1022, which is at least 512, so the result
		// is -(512 - 510) = -2.
		int i = k & 0x3FF;
		if(i >= 512){
			return -(512 - (k & 0x1FF));
		}
    	return i;
    }

    //-- Offset B: 10 bits (Signed)
	public int b(){
		int k = ByteUtility.twoBytesToInt(this.b);
		int i = k & 0x3FF;
		if(i >= 512){
			return -(512 - (k & 0x1FF));
		}
    	return i;
    }
	
    //-- Exponent K1: low 4 bits (Signed)
	public byte k1(){
		byte v = (byte)(this.k1 & 0x0F);
		if(v >= 8){
			// A nibble of 0xF gives -(8 - 7) = -1, and 0x8 gives -8.
			return (byte)-(8 - (v & 0x07));
		}
    	return v;
    }

    //-- Exponent K2: high 4 bits (Signed)
	public byte k2(){
		byte v = (byte)((this.k2 & 0xF0) >> 4);
		if(v >= 8){
			return (byte)-(8 - (v & 0x07));
		}
    	return v;
    }
	
	public String getHumanReading(int rawNumeric){
		// Masking treats the byte as unsigned, so byte -56 becomes 200.
		return new DecimalFormat("#.###").format(calSensorReading(rawNumeric & 0xFF));
	}
	
	/**
	 * Matches the bytes 0-11 that fromRaw reads.
	 */
	public static final int SENSOR_LENGTH = 12;

	public String getHumanReadingWithSign(int rawNumeric){
		return new DecimalFormat("#.###").format(calSensorReading(rawNumeric));
	}
	
	public double calSensorReading(int v){
		// For example M=16, B=0, K2=-3 and v=200 give 16 x 200 x 0.001 = 3.2.
		return (this.m() * v + (this.b() * Math.pow(10, this.k1())))* Math.pow(10, this.k2());
	}

	public String getStatusString(boolean isTemp) {
		double reading = 0;
		double threshold = 0;
		double maxThreshold = 0;
		reading = calSensorReading(this.reading & 0xFF);
		if(isTemp){
			// Temperature thresholds are converted as signed and voltage thresholds as unsigned,
			// matching how SB_B2SS2_MTF prints them.
			threshold = calSensorReading(this.min);
			maxThreshold = calSensorReading(this.max);
		}else{
			threshold = calSensorReading(this.min & 0xff);
			maxThreshold = calSensorReading(this.max & 0xff);
		}
		if (reading == 0) {
				return "N/A";
		}else if (reading > maxThreshold && maxThreshold != 0) {
			return "Higher High CT";
		} else if (reading < threshold) {
			return "Lower Low CT";
		} else {
			return "Normal";
		}
	}

	/**
	 * Code 2, and any value other than 0, 1 and 3, falls through to Unknown.
	 */
	public String getSSDStatusString(int data) {
		if(data == 0x00) {
			return "N/A";
		} else if(data == 0x01) {
			return "Present";
		} else if(data == 0x03) {
			return "Error";
		} else {
			return "Unknown";
		}
	}
}
