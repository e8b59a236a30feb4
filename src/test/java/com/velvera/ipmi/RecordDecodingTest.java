/*
 * Tests the library's decoders on hand-built bytes: SEL records become event text, full sensor
 * records become a name, type and scaled reading, discrete readings name their state bit, FRU
 * images round-trip, a response header gets its checksum, and completion codes become text. Each
 * test builds its own input, so no state is shared between tests. The one exception is the static
 * sensor-number map that SDRRecord.fromRaw fills.
 */
package com.velvera.ipmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * SEL, SDR and FRU records decoded by the library, and the completion code text that the
 * commands report (IPMI 2.0 tables 5-2, 42-2, 42-3, 43-1; FRU storage spec).
 */
public class RecordDecodingTest {

	/**
	 * Each record is 16 bytes. The record ID is read little-endian, so bytes 0x02, 0x01 give
	 * 0x0102.
	 */
	@Test
	public void selRecordsReadAsEventText() {
		// record 0x0102, system event, temperature sensor 0x30, threshold event, upper critical going high
		SELRecord threshold = SELRecord.fromRaw(new byte[] {0x02, 0x01, 0x02, 0, 0, 0, 0, 0x20, 0, 0x04,
				0x01, 0x30, 0x01, 0x59, 0x5A, 0x50});
		assertEquals(0x0102, threshold.getRecordID());
		assertEquals("Assertion: Temperature| Event = Upper Critical - going high", eventText(threshold));

		// deassertion (bit 7) of a sensor-specific memory event, offset 1: uncorrectable ECC
		SELRecord memory = SELRecord.fromRaw(new byte[] {0x03, 0x00, 0x02, 0, 0, 0, 0, 0x20, 0, 0x04,
				0x0C, 0x41, (byte) 0xEF, (byte) 0xA1, 0x00, 0x01});
		assertEquals("Deassertion: Memory| Event = Uncorrectable ECC", eventText(memory));

		// An array one byte shorter than a SEL record is rejected with null rather than read.
		assertEquals(null, SELRecord.fromRaw(new byte[15]));
	}

	/**
	 * getEventType takes direction and type as one byte, so the two getters are ORed back together
	 * before the call.
	 */
	private static String eventText(SELRecord r) {
		return GlobalDefine.getEventType((byte) (r.getEventDir() | r.getEventType()), r.getSensorType(),
				r.getEventData1(), r.getEventData2(), r.getEventData3());
	}

	@Test
	public void fullSensorRecordGivesNameAndScaledReading() {
		// The sensor name is stored at offset 48, so 8 more bytes hold "12V" and its padding.
		byte[] d = new byte[48 + 8];
		d[0] = 0x05; d[1] = 0x00; d[3] = 0x01;           // record 5, full sensor record
		d[7] = 0x31;                                     // sensor number
		d[12] = 0x02; d[13] = 0x01;                      // voltage, threshold
		d[24] = 0x02; d[25] = 0x00;                      // M = 2
		d[26] = 0x00; d[27] = 0x00;                      // B = 0
		// The upper nibble 0xE is -2 in 4-bit two's complement, giving Rexp. The lower nibble 0 is
		// Bexp.
		d[29] = (byte) 0xE0;                             // Rexp = -2, Bexp = 0
		System.arraycopy("12V     ".getBytes(), 0, d, 48, 8);
		SDRRecord r = SDRRecord.fromRaw(d);

		assertEquals(5, r.getRecordID());
		// The trailing spaces of the 8-byte name field are dropped.
		assertEquals("12V", r.getSensorName());
		assertEquals("Voltage", r.getSensorTypeName());
		// Raw reading 600 times M = 2 is 1200, and scaling by 10^-2 gives 12.0.
		assertEquals(12.0, r.calSensorReading(600), 1e-9);
		// fromRaw also registers the name under the sensor number as a decimal string: 0x31 is
		// "49".
		assertEquals("12V", SDRRecord.sensorNumberToSensorName.get("49"));
	}

	@Test
	public void linearizationAppliesTenToTheXAndCube() {
		// M = 1 and B = 0 let the raw value pass unchanged, so only the linearization shapes the
		// result. The same array is re-read after byte 23 changes: 10^2 = 100 and 3^3 = 27.
		byte[] d = new byte[48 + 8];
		d[0] = 0x06; d[3] = 0x01;                        // record 6, full sensor record
		d[24] = 0x01;                                    // M = 1, B = 0, Rexp = 0, Bexp = 0
		d[23] = 0x05;                                    // linearization 10^x
		assertEquals(100.0, SDRRecord.fromRaw(d).calSensorReading(2), 1e-9);
		d[23] = 0x09;                                    // linearization cube(x)
		assertEquals(27.0, SDRRecord.fromRaw(d).calSensorReading(3), 1e-9);
	}

	@Test
	public void discreteReadingNamesTheStateBit() {
		// The first call uses the sensor-specific reading type 0x6F, where the text depends on
		// sensor type 0x08 and offset 0. The second uses reading type 0x08 with offset 1.
		assertEquals("Presence detected", GlobalDefine.getDiscreteSensorReading((byte) 0x6F, (byte) 0x08, (byte) 0));
		assertEquals("Device Inserted / Device Present", GlobalDefine.getDiscreteSensorReading((byte) 0x08, (byte) 0x25, (byte) 1));
	}

	@Test
	public void fruImageRoundTripsBoardAndMultiRecords() {
		FRUInfo built = new FRUInfo();
		built.fru.isBoardExist = true;
		built.fru.board.boardManufacturer = "Velvera".getBytes();
		// The top two bits 11 mark 8-bit ASCII, and the low six bits hold the length: 7 for
		// "Velvera".
		built.fru.board.boardManufacturerLength = (byte) (0xC0 | 7);
		built.fru.board.boardProductName = "X1".getBytes();
		built.fru.board.boardProductNameLength = (byte) (0xC0 | 2);
		built.fru.isMultiRecordExist = true;
		FRU_MultiRecordData power = new FRU_MultiRecordData();
		power.recordTypeID = 0x00;
		// Bit 7 marks the end of the multi-record list. The low bits give record format 2.
		power.flag = (byte) 0x82;                        // last record
		power.data = new byte[] {1, 2, 3, 4};
		power.recordLength = 4;
		built.fru.multiRecord.multiRecordData.add(power);

		byte[] image = built.fru.toRaw();
		// FRU areas are sized in 8-byte units, so the whole image is too.
		assertEquals(0, image.length % 8);
		FRUInfo read = FRUInfo.fromRaw(image);

		assertArrayEquals("Velvera".getBytes(), read.fru.board.boardManufacturer);
		assertArrayEquals("X1".getBytes(), read.fru.board.boardProductName);
		assertTrue(read.fru.isMultiRecordExist);
		assertEquals(1, read.fru.multiRecord.multiRecordData.size());
		assertArrayEquals(new byte[] {1, 2, 3, 4}, read.fru.multiRecord.multiRecordData.get(0).data);
	}

	/**
	 * toFRU1Raw and fromFRU1Raw must be used as a pair. The product name only comes back if the
	 * header offset written for the product area is the one read.
	 */
	@Test
	public void fru1ImageHeaderPointsAtTheProductArea() {
		FRUInfo built = new FRUInfo();
		built.fru.isBoardExist = true;
		built.fru.board.boardProductName = "X1".getBytes();
		built.fru.isProductExist = true;
		built.fru.product.productName = "SYS-1".getBytes();

		FRUInfo read = FRUInfo.fromFRU1Raw(built.fru.toFRU1Raw());

		assertArrayEquals("X1".getBytes(), read.fru.board.boardProductName);
		assertArrayEquals("SYS-1".getBytes(), read.fru.product.productName);
	}

	@Test
	public void responseHeaderChecksumCoversTheRequesterAddressGiven() {
		IPMIMessage reply = new IPMIMessage();
		reply.setResponse();
		// The third argument lands as the first raw byte, the requester address that the header
		// checksum covers.
		reply.setCommandAndData((byte) 0x1C, (byte) 0x3B, (byte) 0x81, new byte[] {0x04});

		byte[] raw = reply.raw();
		assertEquals((byte) 0x81, raw[0]);
		// The checksum byte makes the first three bytes sum to zero mod 256. For example, with
		// 0x81 and 0x1C the checksum is 0x63, since 0x81 + 0x1C + 0x63 = 0x100.
		assertEquals(0, (raw[0] + raw[1] + raw[2]) & 0xFF);
	}

	@Test
	public void completionCodesBecomeText() {
		assertEquals("Invalid Command", GlobalDefine.getCompletionCodeString((byte) 0xC1));
		assertEquals("Command Completed Normally", GlobalDefine.getCompletionCodeString(0));
		// Code 0x85 falls in the command-specific range, so only the prefix of its text is fixed.
		assertTrue(GlobalDefine.getCompletionCodeString(0x85).startsWith("Command specific"));

		IPMIMessage reply = new IPMIMessage();
		reply.completionCode = (byte) 0xCC;
		// The IPMICommand has no interface here and is used only to turn a reply into an
		// exception. The message carries the code in hex within parentheses.
		IPMIException e = new IPMICommand(null).ccode2Exception(reply);
		assertEquals("Invalid data field in Request(CCh)", e.getMessage());
		assertEquals(reply, e.getIPMIMessage());
	}
}
