/*
 * Decodes a virtual media reply for one device into fields and renders them as text. fromRaw reads
 * the byte array in order and stops early when the array holds only the device count or when the
 * device status is zero, leaving the later fields at their defaults. toString and toFormatedString
 * build the same multi-line text, and getImageSizeString and getAccessModeString give the size and
 * the access mode alone. The constant groups below supply the codes these switches compare
 * against.
 */
package com.velvera.ipmi;

public class VirtualMediaInfo {
	
	/**
	 * Device status codes for deviceStatus. The size-unit and access-mode groups reuse the same
	 * values from 0x00 up, so which group applies depends on the field being switched on.
	 */
	public final static byte EMPTY 				= 0x00;
	public final static byte FLOPPY 			= 0x01;
	public final static byte ISO_IMAGE 			= 0x02;
	public final static byte DRIVE_REDIRECTION 	= 0x03;
	
	public final static byte BYTE 	= 0x00;
	public final static byte KBYTE 	= 0x01;
	public final static byte MBYTE 	= 0x02;
	public final static byte GBYTE 	= 0x03;
	
	public final static byte READONLY 	= 0x00;
	public final static byte WRITABLE 	= 0x01;
	
	public final static byte ACTIVE_RESERVATION_FOR_THIS_DEVICE = 0x01;
	public final static byte SMB_IMAGE_MOUNT_IN_PROGRESS 		= 0x02;
	
	byte deviceID;					/* 1byte */
	byte numberOfDevices;			/* 1byte */
	byte virtualMediaStatus;		/* 1byte */
	byte deviceStatus;				/* 1byte */
	/**
	 * Stays null when fromRaw stops early, and getImageSizeString then reports 0.
	 */
	byte [] imageSize;				/* 4byte */
	byte imageSizeUnit;				/* 1byte */
	byte accessMode;				/* 1byte */
	/**
	 * Built from the bytes after offset 8 using the platform default charset.
	 */
	String imageSource;				/* nbyte */
	
	/**
	 * Layout of data: [0] device count, [1] media status, [2] device status, [3..6] size, [7]
	 * unit, [8] access mode, [9..] image source text. A one-byte array or a zero device status
	 * ends parsing early. A 12-byte array with a nonzero status yields a 3-byte source string.
	 */
	public static VirtualMediaInfo fromRaw(byte deviceID, byte [] data) {
		VirtualMediaInfo info = new VirtualMediaInfo();
		info.deviceID = deviceID;
		info.numberOfDevices = data[0]; 
		if(data.length == 1) {
			return info;
		}
		
		info.virtualMediaStatus = data[1];
		info.deviceStatus = data[2];
		
		if(info.deviceStatus == 0) {
			return info;
		}
		
		info.imageSize = new byte [4];
		
		System.arraycopy(data, 3, info.imageSize, 0, 4);
		info.imageSizeUnit = data[7];
		info.accessMode = data[8];
		
		byte [] r = new byte [data.length - 9];
		System.arraycopy(data, 9, r, 0, (data.length - 9));
		info.imageSource = new String (r);
		
		return info;
	}
	
	public String toFormatedString() {
		// A device ID of zero yields only the device count.
		if(this.deviceID == 0) {
			return "numberOfDevices =" + this.numberOfDevices;
		}
		
		StringBuffer s = new StringBuffer();
		s.append("\nDrive " + this.deviceID);
		s.append("\nDevice Status = ");
		switch(this.deviceStatus) {
			case EMPTY:
				s.append("empty");
				break;
			case FLOPPY:
				s.append("Internal image set");
				break;
			case ISO_IMAGE:
				s.append("CD-ROM image on Windows share set");
				break;
			case DRIVE_REDIRECTION:
				s.append("Mass storage device redirection active");
				break;
			default:
				break;
		}
		
		// Status zero stops after the status line, because in that case fromRaw left imageSize
		// null.
		if(this.deviceStatus == 0) {
			return s.toString() ;
		}
		
		// An unrecognised unit or access-mode code adds no label, but the number is still printed.
		s.append("\nImage Size = " + ByteUtility.fourBytesToLongByLSBFirst(this.imageSize));
		switch(this.imageSizeUnit) {
		case BYTE:
			s.append(" (bytes)");
			break;
		case KBYTE:
			s.append(" (K bytes)");
			break;
		case MBYTE:
			s.append(" (M bytes)");
			break;
		case GBYTE:
			s.append(" (G bytes)");
			break;
		default:
			break;
		}
		
		s.append("\nAccess Mode = ");
		switch(this.accessMode) {
		case READONLY:
			s.append("Read-Only");
			break;
		case WRITABLE:
			s.append("Writable");
			break;
		default:
			break;
		}
		s.append("\nImage source = " + this.imageSource);

		return s.toString();
	}
	
	@Override
	public String toString() {
		if(this.deviceID == 0) {
			return "numberOfDevices =" + this.numberOfDevices;
		}
		
		StringBuffer s = new StringBuffer();
		s.append("\nDrive " + this.deviceID);
		s.append("\nDevice Status = ");
		switch(this.deviceStatus) {
			case EMPTY:
				s.append("empty");
				break;
			case FLOPPY:
				s.append("Internal image set");
				break;
			case ISO_IMAGE:
				s.append("CD-ROM image on Windows share set");
				break;
			case DRIVE_REDIRECTION:
				s.append("Mass storage device redirection active");
				break;
			default:
				break;
		}
		
		if(this.deviceStatus == 0) {
			return s.toString() ;
		}
		
		s.append("\nImage Size = " + ByteUtility.fourBytesToLongByLSBFirst(this.imageSize));
		switch(this.imageSizeUnit) {
		case BYTE:
			s.append(" (bytes)");
			break;
		case KBYTE:
			s.append(" (K bytes)");
			break;
		case MBYTE:
			s.append(" (M bytes)");
			break;
		case GBYTE:
			s.append(" (G bytes)");
			break;
		default:
			break;
		}
		s.append("\nAccess Mode = ");
		switch(this.accessMode) {
		case READONLY:
			s.append("Read-Only");
			break;
		case WRITABLE:
			s.append("Writable");
			break;
		default:
			break;
		}
		s.append("\nImage source = " + this.imageSource);

		return s.toString();
	}
	
	public String getAccessModeString() {
		// When fromRaw stopped early, the field keeps its default 0x00, which reads as Read-Only;
		// any code other than 0x00 or 0x01 returns null.
		switch(this.accessMode) {
		case READONLY:
			return "Read-Only";
		case WRITABLE:
			return "Writable";
		default:
			break;
		}
		return null;
	}
	
	public String getImageSizeString() {
		StringBuffer s = new StringBuffer();
		// A null imageSize prints 0, and the default unit 0x00 then adds " (byte)". These labels
		// are singular, unlike the plural ones in toString.
		s.append(this.imageSize == null ? 0 : ByteUtility.fourBytesToLongByLSBFirst(this.imageSize) );
		switch(this.imageSizeUnit) {
		case BYTE:
			s.append(" (byte)");
			break;
		case KBYTE:
			s.append(" (K byte)");
			break;
		case MBYTE:
			s.append(" (M byte)");
			break;
		case GBYTE:
			s.append(" (G byte)");
			break;
		default:
			break;
		}
		return s.toString();
	}
	

	public byte getAccessMode() {
		return accessMode;
	}
	public byte getDeviceID() {
		return deviceID;
	}
	public byte getDeviceStatus() {
		return deviceStatus;
	}
	/**
	 * Returns the stored array itself, which is null when parsing stopped before the size.
	 */
	public byte[] getImageSize() {
		return imageSize;
	}
	public byte getImageSizeUnit() {
		return imageSizeUnit;
	}
	public String getImageSource() {
		return imageSource;
	}
	public byte getNumberOfDevices() {
		return numberOfDevices;
	}
	public byte getVirtualMediaStatus() {
		return virtualMediaStatus;
	}
}
