/*
 * Static helpers convert between byte arrays and numbers, hex and binary text, BCD, dotted IPv4
 * strings and date strings. Multi-byte conversions use one of two byte orders: twoBytesToInt, the
 * LSB and LSBFirst readers and the intTo/longTo writers put the least significant byte at index 0,
 * while fourBytesToLong, fourBytesToInt, eightBytesToLong and twoBytesToIntMSB put the most
 * significant byte there. Hex text with separators is joined into one string and decoded by
 * toBinArray, which relies on hexCharToNibble. The static state is a hex digit table and one
 * SecureRandom.
 */
package com.velvera.ipmi;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class ByteUtility {
	/**
	 * Uppercase digits indexed by nibble value, used by the bytesToHex variants.
	 */
	public static final char[] hex = "0123456789ABCDEF".toCharArray();
	
	static SecureRandom random = new SecureRandom();
	
	public static byte[] hexToBytes(String hex)
	{
		// Reads two characters per byte; an odd-length string drops its last character, and a
		// non-hex pair throws NumberFormatException.
		byte [] byteArray = new byte[hex.length() / 2];
		for (int i = 0; i < byteArray.length; i++) {
			int val = Integer.parseInt(hex.substring(2*i, 2*i+2), 16);
			byteArray[i] = (byte)val;
		}
		return byteArray;
	}
	public static byte[] hexToBytesWithSpace(String hex)
	{
		Scanner scan = new Scanner(hex);
		// Tokens split on single spaces are joined, so "0A 1B" becomes "0A1B" and decodes to
		// {0x0A, 0x1B}; the joined text must be of even length.
		scan.useDelimiter(" ");
		String temp = "";
		while(scan.hasNext()){
			temp += scan.next();
		}
		scan.close();
		return toBinArray(temp);
	}

	public static String bytesToHex(byte[] inArray) 
	{
		if(inArray == null)
			return "";
		
        // Each byte takes three characters, two digits and a space, so the result ends with a
        // space, e.g. {0x0A, 0xFF} gives "0A FF ".
        char[] chars = new char[inArray.length * 3];
        for (int i = 0, j = 0; i < inArray.length; i++) 
        {
            chars[j++] = hex[(inArray[i] & 0xF0) >> 4];
            chars[j++] = hex[inArray[i] & 0x0F];
            chars[j++] = ' ';
        }
        return new String(chars);
	}
	
	public static String bytesToHex(byte[] inArray, int len) 
	{
		if(inArray == null)
			return "";

		// Only the first len bytes are formatted; len must not exceed the array length.
		char[] chars = new char[len * 3];
        for (int i = 0, j = 0; i < len; i++) 
        {
            chars[j++] = hex[(inArray[i] & 0xF0) >> 4];
            chars[j++] = hex[inArray[i] & 0x0F];
            chars[j++] = ' ';
        }
        return new String(chars);
	}

	public static String byteToHex(byte b) 
	{
		// Masking with 0xFF keeps negative bytes from sign-extending, so (byte)0xC9 yields "c9"
		// before uppercasing rather than "ffffffc9".
		String res = Integer.toHexString(b & 0xFF);
		if(res.length() == 1) 
			res = "0" + res;
		if(res.length() > 2) 
			res = res.substring(res.length() - 1, res.length());
		return res.toUpperCase();
	}
	
	public static String bytesToBin(byte[] inArray) {
		String res = "";
		if(inArray == null)
			return "";
		
		for(int i = 0;i < inArray.length;i++){
        	// Bits are tested from most to least significant, then the hex value is appended, so
        	// 0xA5 gives "10100101(A5h) ".
        	for(int j = 0;j<8;j++){
        		res +=   (0 < (inArray[i] & (0x80>>j)))?"1":"0";
        	}
            res +=  "("+byteToHex(inArray[i])+"h) ";
        }
		return res;
	}
	
	public static void intTo4Bytes(byte[] output, int offset, int val) {
		// Little-endian: 0x12345678 is written as 78 56 34 12 starting at offset; four bytes from
		// offset must fit.
		output[offset++] =  (byte) (val);
		output[offset++] = (byte) (val >> 8);
		output[offset++] = (byte) (val >> 16);
		output[offset] = (byte) (val >> 24);
	}
	public static void longTo4Bytes(byte[] output, int offset, long val) {
		output[offset++] =  (byte) (val);
		output[offset++] = (byte) (val >> 8);
		output[offset++] = (byte) (val >> 16);
		output[offset] = (byte) (val >> 24);
	}
	public static byte[] longToBytes(long val) {
		// The hex text is left-padded to 16 digits and read two at a time into
		// most-significant-first bytes, so 1 yields seven zero bytes followed by 0x01.
		String hexVal = Long.toHexString(val);
		
		byte[] p = new byte[8];
		String b = "0";
		if(hexVal.length() < 16)
		{
			int iAddCount=16-hexVal.length();
			for(int i=0;i<iAddCount;i++)
				hexVal=b + hexVal;
		
		}
		for(int i=0; i<16;i=i+2)
		{
			String sizepart = hexVal.substring(i, i+2);

			int byteSizepart = Integer.parseInt(sizepart, 16);

			Integer byteSizepartInt = new Integer(byteSizepart);

			p[i/2] = byteSizepartInt.byteValue();
		}
		return p;
	}

	public static void intTo2Bytes(byte[] output, int offset, int val) {
		// Low byte first, e.g. 0x1234 is written as 34 12.
		output[offset++] =  (byte) (val);
		output[offset++] = (byte) (val >> 8);
	}

	public static byte[] getBytes(byte[] input, int start, int len) {	
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++) {
			b[i] = input[i + start];
		}
		return b;
	}
	
	public static int twoBytesToInt(byte[] input) {
		// Index 1 is the high byte, so {0x9A, 0x00} gives 154.
		int result = (0xFF & input[1]) << 8 |
				(0xFF & input[0]);
		return result;
	}
	
	public static int twoBytesToIntLSB(byte[] input) {
		int result = ((0xFF & input[1])) << 8 | 
				(0xFF & input[0]);
		return result;
	}

	public static int twoBytesToIntLSB(byte[] input,int offset) {
		int result = ((0xFF & input[offset+1])) << 8 |
				(0xFF & input[offset]);
		return result;
	}
	
	public static int twoBytesToIntLSBSigned(byte[] input) {
		int highByte = (0xFF & input[1]);
		int lowByte = (0xFF & input[0]);
		// When bit 7 of the high byte is set the upper 16 bits are filled with ones to
		// sign-extend, e.g. {0x00, 0x80} gives 0xFFFF8000, which is -32768.
		byte msb = (byte) (highByte & 0x80);
		if (msb == (byte) 0x80) {
			int result = ((0xFFFF << 16)) | (highByte << 8) | lowByte;
			return result;
		}
		else {
			int result = ((highByte << 8)) | lowByte;
			return result;
		}
	}
	
	public static int twoBytesToIntMSB(byte[] input) {
		// Index 0 is the high byte here, so {0x01, 0x02} gives 0x0102 = 258.
		int result = (0xFF & input[1])  |
				((0xFF & input[0]) << 8);
		return result;
	}

	public static long fourBytesToLong(byte[] input) {
		// Big-endian and unsigned: long masks keep {0xFF,0xFF,0xFF,0xFF} at 4294967295 rather than
		// -1.
		long result = (0xFFl & input[3])  | ((0xFFl & input[2]) << 8) |
				((0xFFl & input[1]) << 16) | ((0xFFl & input[0]) << 24);
		return result;
	}

	public static long eightBytesToLong(byte[] input) {
		long result = (0xFFl & input[7]) | ((0xFFl & input[6]) << 8) |
				((0xFFl & input[5]) << 16) | ((0xFFl & input[4]) << 24) |
				((0xFFl & input[3]) << 32) | ((0xFFl & input[2]) << 40) |
				((0xFFl & input[1]) << 48) | ((0xFFl & input[0]) << 56);
		return result;
	}
	
	public static long eightBytesToLongByLSBFirst(byte[] input) {
		long result = ((0xFFl & input[7]) << 56l) + ((0xFFl & input[6]) << 48l) +
				((0xFFl & input[5]) << 40l) + ((0xFFl & input[4]) << 32l) +
				((0xFFl & input[3]) << 24l) + ((0xFFl & input[2]) << 16l) +
				((0xFFl & input[1]) << 8l) + (0xFFl & input[0]);

		return result;
	}

	public static int fourBytesToInt(byte[] input) {
		// Big-endian into an int, so a first byte of 0x80 or more gives a negative value.
		int result = (0xFF & input[3]) |  ((0xFF & input[2]) << 8) |
				((0xFF & input[1]) << 16) | ((0xFF & input[0]) << 24);
		return result;
	}
	
	public static long fourBytesToLongByLSBFirst(byte[] in) {
		long result = ((0xFFl & in[3]) << 24l) + ((0xFFl & in[2]) << 16l) +
				((0xFFl & in[1]) << 8l) + (0xFFl & in[0]);
		
		return result;
	}
	public static int fourBytesToIntByLSBFirst(byte in[]) {
		// The sum is built as a long and then cast, so {0xFF,0xFF,0xFF,0xFF} ends as -1.
		int result = (int) (((0xFFl & in[3]) << 24l) + ((0xFFl & in[2]) << 16l) +
				((0xFFl & in[1]) << 8l) + (0xFFl & in[0]));
		return result;
	}
	public static long fourBytesToUnsignedLongByLSBFirst(byte[] in) {
		long result = ((0xFFl & in[3]) << 24l) + ((0xFFl & in[2]) << 16l) + 
				((0xFFl & in[1]) << 8l) + (0xFFl & in[0]);

		return result;
	}

	public static byte[] random16Bytes() {
		byte[] rand = new byte[16];
		random.nextBytes(rand);
		return rand;
	}	
	
	public static String fourByteToDate(byte[] inpBytes) {
		// Four 0xFF bytes mark a missing timestamp and give an empty string instead of a date.
		if(!isLostDateFormat(inpBytes))
			return fourByteToDateFormatSpecific(inpBytes, "MM/dd/yyyy HH:mm:ss");
		return "";
	}
	
	public static boolean isLostDateFormat(byte[] inpBytes)
	{
		byte[] allFF={(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
		return Arrays.equals(inpBytes,allFF);
	}

	public static String fourByteToDateFormat2(byte[] input) {
		if(!isLostDateFormat(input))
			return fourByteToDateFormatSpecific(input, "yyyy/MM/dd HH:mm:ss");
		return "";
	}

	public static String fourByteToDateFormatSpecific(byte[] input, String formatStr) {
		// The four bytes are little-endian seconds since the Unix epoch, shown in GMT; {0,0,0,0}
		// gives the epoch itself, e.g. "01/01/1970 00:00:00" with the format used by
		// fourByteToDate.
		long time = fourBytesToLongByLSBFirst(input);
		
		SimpleDateFormat f = new SimpleDateFormat(formatStr);
		f.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return f.format(new Date(time*1000l));
	}

	private static long addTimeZoneOffset(long timestamp) {
		TimeZone tz = TimeZone.getDefault();
		GregorianCalendar clnd_old = new GregorianCalendar(tz);
		clnd_old.setTimeInMillis(timestamp);
		int tzoff = clnd_old.get(Calendar.ZONE_OFFSET)
				+ clnd_old.get(Calendar.DST_OFFSET);
		return timestamp-tzoff;
	}
	
	public static byte[] toBinArray(String s) {
		char ca[] = s.toCharArray();
		int len = s.length();
		// Length must be even
		if ((len & 0x01) != 0) {
			throw new IllegalArgumentException("Length must be even");
		}

		len >>>= 1;
		byte[] ret = new byte[len];
		int i = 0;
		int j = 0;
		while (i < len) {
			// The first character of each pair is the high nibble, e.g. "1F" gives 1*16+15 = 31.
			ret[i++] = (byte) (hexCharToNibble(ca[j++]) * 16 + hexCharToNibble(ca[j++]));
		}
		return ret;
	}
	
	public static boolean isNumeric(String str)
	{
	  // An empty string returns true because no character is checked.
	  for (char c : str.toCharArray())
	  {
	    if (c < '0' || c > '9') return false;
	  }
	  return true;
	}
	
	private static int hexCharToNibble(char ch) {
        if (ch >= '0' && ch <= '9') {
            return ch - '0';
        } else if (ch >= 'a' && ch <= 'f') {
            return ch - 'a' + 10;
        } else if(ch >= 'A' && ch <= 'F') {
            return ch - 'A' + 10;
        }
        throw new IllegalArgumentException("Not a hex char - \'" + ch + "\'");
    }

	public static byte intToBCD(int i) {
		// Decimal digits become nibbles, e.g. 21 gives (2<<4)+1 = 0x21; inputs are meant to be
		// 0..99.
		return (byte) (((i / 10) << 4) + i % 10);
	}
	
	public static int ipToInt(String ip) {	
		StringTokenizer stk = new StringTokenizer(ip, ".");
		return (Integer.parseInt(stk.nextToken()) << 24) + (Integer.parseInt(stk.nextToken()) << 16) + 
				(Integer.parseInt(stk.nextToken()) << 8) + Integer.parseInt(stk.nextToken());
	}
	
	public static byte[] ipToBytes(String ip) throws NumberFormatException {	
		byte[] input = new byte[4];
		StringTokenizer stk = new StringTokenizer(ip, ".");
		
		// The cast keeps the low 8 bits, so "192" is stored as (byte)0xC0.
		input[0] = ((byte) Integer.parseInt(stk.nextToken()));
		input[1] = ((byte) Integer.parseInt(stk.nextToken()));
		input[2] = ((byte) Integer.parseInt(stk.nextToken()));
		input[3] = ((byte) Integer.parseInt(stk.nextToken()));
		
		return input;
	}

	public static String bytesToHexNoSpace(byte[] inArray) {
		if(inArray == null || inArray.length == 0)
			return "";

		char[] chars = new char[inArray.length * 2];
		for (int i = 0, j = 0; i < inArray.length; i++) {
			chars[j++] = hex[(inArray[i] & 0xF0) >> 4];
			chars[j++] = hex[inArray[i] & 0x0F];
		}
		return new String(chars);
	}
	
	public static boolean validateKeyFormat(String key)
	{
		//0000-0000-0000-0000-0000-0000
		String regKey = "[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}";
		Pattern patternKey = Pattern.compile(regKey);
		return patternKey.matcher(key).matches();
	}
	
	public static boolean validateHSMKeyFormat(String regHSMKey)
	{
		// True only when none of the quoted-brace or escaped-quote sequences occur and either all
		// of ProductKey, Node, Signature, LicenseID, LicenseName and CreateDate appear or not all
		// of ProductKey, Node, DateTime, SwName, MAC and SwType appear.
		if((regHSMKey.contains("ProductKey")&&regHSMKey.contains("Node")&&regHSMKey.contains("Signature")&&regHSMKey.contains("LicenseID")&&regHSMKey.contains("LicenseName")&&regHSMKey.contains("CreateDate"))
				||!(regHSMKey.contains("ProductKey")&&regHSMKey.contains("Node")&&regHSMKey.contains("DateTime")&&regHSMKey.contains("SwName")&&regHSMKey.contains("MAC")&&regHSMKey.contains("SwType")))
			return (!regHSMKey.contains("\"{")&&!regHSMKey.contains("}\"")&&!regHSMKey.contains("\\\""));
		return false;
	}

	public static byte[] fromFormatKey(String format) throws Exception {
		if(!validateKeyFormat(format))
			throw new Exception("Node product Key format error");
		
		Scanner scan = new Scanner(format);
		// Removing the hyphens leaves 24 hex digits, which decode to 12 bytes.
		scan.useDelimiter("-");
		String temp = "";
		while(scan.hasNext()){
			temp += scan.next();
		}
		scan.close();
		return toBinArray(temp);
	}
	
	public static byte[] getSubBytes(byte[] input, int iStart, int iEnd)
	{
		return Arrays.copyOfRange(input, iStart, iEnd);
	}
	public static void main(String[] args) {
		byte[] in = {(byte)0x9A, 0};
		System.out.println(twoBytesToInt(in));
		byte[] ab = new byte[20];
		System.out.println(bytesToHex(ab));
		System.out.println(byteToHex(intToBCD(0x21)));
		System.out.println(Calendar.getInstance().get(Calendar.YEAR));
		
		int ip = ipToInt("2.168.1.1");
		int gw = ipToInt("2.168.127.254");
		int nm = ipToInt("255.255.128.0");
		System.out.println("ip =" + ip);
		System.out.println("gw =" + gw);
		System.out.println("nm =" + nm);
		if((ip & nm) == (gw & nm))
		{
			System.out.println("yes");
		}else
		{
			System.out.println("no");
		}
		
		System.out.println(bytesToHex(random16Bytes()));
		
		// 0xC9 is 11001001, so bits 0 to 7 print 1,0,0,1,0,0,1,1.
		byte b = (byte) 0xc9;
		System.out.println(checkBit(b, 0));
		System.out.println(checkBit(b, 1));
		System.out.println(checkBit(b, 2));
		System.out.println(checkBit(b, 3));
		System.out.println(checkBit(b, 4));
		System.out.println(checkBit(b, 5));
		System.out.println(checkBit(b, 6));
		System.out.println(checkBit(b, 7));
	}
	
	public static String readableFileSize(long size) {
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    // The exponent is the floor of log base 1024, e.g. 1536 gives 1 and prints "1.5 KB"; the
	    // unit table reaches TB.
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	
	public static String getDateTimeShortString() {
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		// Current time in the JVM default time zone, e.g. "20240102-030405" for that instant.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String time = sdf.format(d);
		return time;
	}
	
	public static String getDateShortString() {
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String time = sdf.format(d);
		return time;
	}
	
	public static String getTimeShortString() {
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		String time = sdf.format(d);
		return time;
	}
	
	public static String getDateTimeString() {
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss EEE");
		String time = sdf.format(d);
		return time;
		
	}

	public static String transferDateFormat(String strDate){
		SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy/MM/dd");
		DateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing; unparsable text returns null.
			date = sourceFormat.parse(strDate);
		} catch (ParseException e) {
			return null;
		}
		return targetFormat.format(date);
	}
	public static String transferDateFormatFromBiosFormat(String strDate){
		//MM/dd/yyyy
		SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy/MM/dd");
		DateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date date;
		try {
			date = sourceFormat.parse(strDate);
		} catch (ParseException e) {
			return null;
		}
		return targetFormat.format(date);
	}
	public static String getTimeString() {
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String time = sdf.format(d);
		return time;
	}
	
	public static byte[] arrayTrimZero(byte[] input) {
			byte[] temp = new byte[input.length];
			int j = 0;
			// Every zero byte is dropped wherever it sits, keeping the order of the rest, e.g.
			// {0,5,0,7} gives {5,7}.
			for(byte i: input){
				if(i != 0){
					temp[j] = i;
					j++;
				}
			}
			byte[] result = new byte[j];
			for(int i = 0; i < j; i++){
				result[i] = temp[i];
			} 
			return result;
	}

	public static byte binToByte( String bin ) {
        BigInteger bi = new BigInteger( bin, 2 );
        // The value is printed in hex and left-padded to two characters, e.g. "1010" becomes "0a";
        // values above 0xFF give three or more digits and end in an exception.
        byte[] tmp = toBinArray(String.format( "%2s", bi.toString( 16 ) ).replace( ' ', '0' ));
        if(tmp.length !=1)
			throw new IllegalArgumentException("Transform format incorrect");
        
        return tmp[0];
    }
	public static int bcdToInt(byte bcd)
	{
		// High nibble is tens, low nibble is units, e.g. 0x21 gives 21.
		return  ((bcd&0xFF)>>4)*10+(bcd&0x0F);
	}
	public static int checkBit(byte b,int pos){
		// Bit 0 is the least significant, so pos runs 0 to 7.
		return (0 < (b & (0x1<<pos)))?1:0;
	}

	public static int byteToIntUnSigned(byte b) {
		return b & 0xFF;
	}
}
