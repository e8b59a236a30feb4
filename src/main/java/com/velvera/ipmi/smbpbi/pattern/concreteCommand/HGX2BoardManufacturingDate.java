/*
 * Reads 3 bytes using type 1, opcode 0x05 and argument 0xC3, and renders them as a timestamp
 * counted in minutes from a fixed base.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.OnHandleStringEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.time.LocalDateTime;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.util.Vector;

public class HGX2BoardManufacturingDate extends SMBPBIInfoCommand {

	private final byte opCode = 0x05;
	private final byte argument1 = (byte) 0xC3;
	private final int length = 3;

	private final OnHandleStringEventListenser listener = new OnHandleStringEventListenser() {
		// The base instant is 1996-01-01 00:00, and the decoded count is added to it as minutes.
		private final int BEGIN_YEAR = 1996;
		private final Month BEGIN_MON = Month.JANUARY;
		private final int BEGIN_DAY = 1;
		private final int BEGIN_HOUR = 0;
		private final int BEGIN_MIN = 0;
		private final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

		@Override
		public String onResultPostHandleEvent(byte[] data) {
			// Little-endian unsigned 24-bit value: {0x3C,0x00,0x00} is 60 minutes, giving
			// "1996/01/01 01:00:00". The largest value, 16777215 minutes, lands about 31.9 years
			// after the base.
			long rawdata = byteToInt(data[0]) + (((long)byteToInt(data[1])) << 8) + (((long)byteToInt(data[2])) << 16);
			LocalDateTime base = LocalDateTime.of(BEGIN_YEAR, BEGIN_MON, BEGIN_DAY, BEGIN_HOUR, BEGIN_MIN);
			base = base.plusMinutes(rawdata);
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_TIME_FORMAT);
			return base.format(formatter).toString();
		}

		// Maps a signed byte into 0..255, so -1 becomes 255.
		private int byteToInt(byte b) {
			int result = b >= 0 ? b: b + 256; // for negative 
			return result;
		}
	};

	public HGX2BoardManufacturingDate(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}

	public boolean execute(Vector<String> outputBuffer) {

		return (receiver.setType(1) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, listener));
	}
}
