/*
 * Feeds hand-built BER byte arrays to BerDecoder and checks the Object[] each parse returns: index
 * 0 is the offset just past what was read, which the next parse starts from, and index 2 is the
 * decoded value. Covers long-form lengths, signed and unsigned integers, object identifiers, and
 * truncated input that must raise AsnDecodingException.
 */
package com.velvera.ipmi.trap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import org.junit.Test;

public class BerDecodingTest {

	private final BerDecoder ber = new BerDecoder();

	@Test
	public void longFormLengthIsReadFromItsLengthBytes() throws Exception {
		byte[] data = new byte[4 + 300];
		data[0] = 0x04;
		// 0x82 says two length bytes follow, and 0x01 0x2C read big-endian gives 300, so the
		// header is 4 bytes and the contents span offsets 4 to 303.
		data[1] = (byte) 0x82;
		data[2] = 0x01;
		data[3] = 0x2C;
		data[4 + 299] = 0x55;

		Object[] header = ber.parseHeader(data, 0);
		assertEquals(4, header[0]);
		assertEquals(300, header[2]);

		Object[] string = ber.parseString(data, 0);
		assertEquals(304, string[0]);
		assertEquals(0x55, ((byte[]) string[2])[299]);
	}

	@Test
	public void integersAreTwosComplementAndCountersUnsigned() throws Exception {
		byte[] data = { 0x02, 0x01, (byte) 0xFF, 0x02, 0x02, (byte) 0xFF, 0x7F, 0x02, 0x02, 0x00, (byte) 0x80,
				0x43, 0x05, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		// 0xFF 0x7F reads as -129 because the top bit of 0xFF is set, while 0x00 0x80 keeps its
		// leading zero to stay +128; the five bytes under tag 0x43 read unsigned give 2^32-1.
		Object[] r = ber.parseInteger32(data, 0);
		assertEquals(-1, r[2]);
		r = ber.parseInteger32(data, (Integer) r[0]);
		assertEquals(-129, r[2]);
		r = ber.parseInteger32(data, (Integer) r[0]);
		assertEquals(128, r[2]);
		r = ber.parseUInteger64(data, (Integer) r[0]);
		assertEquals(new BigInteger("4294967295"), r[2]);
	}

	@Test
	public void objectIdSplitsTheFirstByteAndJoinsBase128Digits() throws Exception {
		// 1.3.6.1.4.1.3183
		byte[] data = { 0x06, 0x07, 0x2B, 0x06, 0x01, 0x04, 0x01, (byte) 0x98, 0x6F };
		// 0x2B splits as 1*40+3, and 0x98 0x6F joins as 24*128+111 = 3183.
		Object[] r = ber.parseObjectId(data, 0);
		assertArrayEquals(new int[] { 1, 3, 6, 1, 4, 1, 3183 }, (int[]) r[2]);
		assertEquals(9, r[0]);
	}

	@Test
	public void truncatedElementsAreRejected() {
		byte[][] truncated = {
				{ 0x30 },                                   // no length byte
				{ 0x04, (byte) 0x82, 0x01 },                // long-form length cut short
				{ 0x04, 0x05, 'a', 'b' },                   // contents shorter than the length
				{ 0x06, 0x02, 0x2B, (byte) 0x98 },          // last sub-identifier still continues
		};
		for (byte[] data : truncated) {
			try {
				// Tag 0x06 goes to the OID parser; the other cases go through parseString.
				if (data[0] == 0x06)
					ber.parseObjectId(data, 0);
				else
					ber.parseString(data, 0);
				fail("decoded a truncated element");
			} catch (AsnDecodingException expected) {
			}
		}
	}
}
