/*
 * Decodes an 11-byte logical-drive record into size, RAID levels, stripe code, drive count, span
 * depth and state, then renders it as a field listing or as a table row. fromRaw reads size from
 * bytes 0 to 3 and one byte for each remaining field at offsets 4 to 10. The display methods look
 * up stripe and state text in the static tables and show size in bytes.
 */
package com.velvera.ipmi;

public class HDDStatusLogical {

	public long size;
	public byte prl;
	public byte rlq;
	public byte srl;
	public byte stripeSize;
	public byte numDrives;
	public byte spanDepth;
	public byte state;
	
	byte[] raw;

	int index;
	
	byte[] sizeBytes = new byte[4];
	
	public static byte MR_LD_STATE_OFFLINE = 0x00;
	public static byte MR_LD_STATE_PARTIALLY_DEGRADED = 0x01;
	public static byte MR_LD_STATE_DEGRADED = 0x02;
	public static byte MR_LD_STATE_OPTIMAL = 0x03;
	

	// For Striped Size
	public static String stripeSizeDescription[][]= {{"04","8K"},{"05","16K"},{"07","64K"},{"08","128K"},{"09","256K"},{"0A","512K"},{"0B","1MB"}};
	
	/**
	 * Keyed by decimal text, in step with the MR_LD_STATE codes; for example, 3 is OPTIMAL.
	 */
	public static String stateDescription[][]= {{"0","OFFLINE"},{"1","PARTIALLY_DEGRADED"},{"2","DEGRADED"},{"3","OPTIMAL"}};

	
	
	public void setIndex(int idx){this.index = idx;} 
	
	/*
	 *  return True, if all fields are read
	 *  return False, if the record is too short.
	 */
	public boolean fromRaw(byte[] raw){
		int offset = 0;
		// Needs the 11 bytes that are read.
		if(raw.length < 11)
			return false;
		
		//size
		System.arraycopy(raw, offset, sizeBytes, 0, sizeBytes.length);
		offset += sizeBytes.length;
		// Assembles the bytes least significant first, each masked with 0xFFL so the result stays
		// unsigned; the bytes 00 00 01 00 give 65536.
		size = (sizeBytes[0] & 0xFFL) | ((sizeBytes[1] & 0xFFL) << 8) | ((sizeBytes[2] & 0xFFL) << 16) | ((sizeBytes[3] & 0xFFL) << 24);
		
		prl = raw[offset];
		offset++;

		rlq = raw[offset];
		offset++;

		srl = raw[offset];
		offset++;

		stripeSize = raw[offset];
		offset++;

		numDrives = raw[offset];
		offset++;

		spanDepth = raw[offset];
		offset++;

		state = raw[offset];
		offset++;
		this.raw = raw;
		return true;
	}

	
	

	/**
	 * Matches ByteUtility.byteToHex of the code against column 0, so the table's text form, such
	 * as "0A" for 512K, has to equal that helper's output. Unlisted codes such as 6 give
	 * "undefined".
	 */
	public String getStripeSizeLabel(byte stripeSize){
		String str = ByteUtility.byteToHex(stripeSize);
		for(int i=0;i< stripeSizeDescription.length;i++){
			if(str.equals( stripeSizeDescription[i][0] ) ){
				return stripeSizeDescription[i][1];
			}
		}
		return "undefined";
	}

	
	/**
	 * A negative state byte becomes text such as "-1" and so returns "UNDEFINED".
	 */
	public String getStateShortLabel(int state){
		String str = ""+state;
		for(int i=0;i< stateDescription.length;i++){
			if(str.equals( stateDescription[i][0] ) ){
				return stateDescription[i][1];
			}
		}
		return "UNDEFINED";
	}
	
	
	public String toFormatedHeader(){
		StringBuffer buf = new StringBuffer();
		buf.append( String.format(" %-20s | %-20s\n", "Field", "Value") );
		buf.append(String.format(" %-20s | %-20s\n", "-----", "-----"));
		return buf.toString();
	}
	public String toFormatedString(){
		StringBuffer buf = new StringBuffer();
		// size is treated as 2^30-byte units and the long shift turns it into bytes; 100 becomes
		// 107374182400.
		buf.append( String.format(" %-20s | %-20s\n", "Size", ByteUtility.readableFileSize((this.size<<30))) );
		buf.append( String.format(" %-20s | %-20s\n", "Primary RAID Level", this.prl) );
		// Printed as primary, secondary, then qualifier, which differs from the record order prl,
		// rlq, srl.
		buf.append( String.format(" %-20s | %-20s\n", "Secondary RAID Level", this.srl) );
		buf.append( String.format(" %-20s | %-20s\n", "RAID Level Qualifier", this.rlq) );				
		buf.append( String.format(" %-20s | %-20s\n", "Strip Size", getStripeSizeLabel(this.stripeSize)) );		
		buf.append( String.format(" %-20s | %-20s\n", "Number of Drives", this.numDrives)  );
		buf.append( String.format(" %-20s | %-20s\n", "Span Depth", this.spanDepth)  );
		buf.append( String.format(" %-20s | %-20s\n", "State", getStateShortLabel(this.state)) );		
		return buf.toString();
	}
	
	public static String toTableFormatedHeader(){
		StringBuffer buf = new StringBuffer();
		buf.append( String.format(" %8s | %8s | %3s | %3s | %3s | %10s | %9s | %9s | %-6s \n", "TargetID", "Size",  "PRL", "SRL", "RLQ", "Stripe",  "NumDrives","SpanDepth", "State") );
		buf.append( String.format(" %8s | %8s | %3s | %3s | %3s | %10s | %9s | %9s | %-6s \n", "--------", "----", "---", "---", "---", "------",  "---------","---------", "-----"));
		return buf.toString();
	}

	public String toTableFormatedString(){
		StringBuffer buf = new StringBuffer();
		// The TargetID column is the index field set by setIndex.
		buf.append( String.format(" %8s | %8s | %3s | %3s | %3s | %10s | %9s | %9s | %-6s \n", index+"", ByteUtility.readableFileSize((this.size<<30)), this.prl, this.srl, this.rlq, getStripeSizeLabel(this.stripeSize), this.numDrives, this.spanDepth, getStateShortLabel(this.state)) );
		return buf.toString();
	}

	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append(toFormatedHeader());
		buf.append(toFormatedString());
		return buf.toString();
	}
}
