package com.velvera.ipmi.trap;

import java.math.BigInteger;

/**
 * Decodes the BER elements of an SNMP message. Every parse method reads one element at offset
 * and returns { next offset (Integer), tag (Byte), value }. parseHeader leaves the offset at the
 * start of the contents and gives their length; the others skip the contents and give the value.
 * Tags are not checked: the caller knows which element it expects.
 */
public class BerDecoder {

	/**
	 * Tag and length of an element: { offset of its contents, tag, contents length }.
	 */
	public Object[] parseHeader(byte[] data, int offset) throws AsnDecodingException {
		if (data == null || offset < 0 || offset + 2 > data.length)
			throw new AsnDecodingException("Truncated header at offset " + offset);
		byte tag = data[offset];
		int pos = offset + 1;
		int length = data[pos++] & 0xFF;
		if ((length & 0x80) != 0) {
			// long form: the low 7 bits give the number of length bytes that follow
			int count = length & 0x7F;
			if (count == 0 || count > 4)
				throw new AsnDecodingException("Unsupported length form 0x" + Integer.toHexString(length) + " at offset " + offset);
			if (pos + count > data.length)
				throw new AsnDecodingException("Truncated length at offset " + offset);
			long value = 0;
			for (int i = 0; i < count; i++)
				value = (value << 8) | (data[pos++] & 0xFF);
			if (value > Integer.MAX_VALUE)
				throw new AsnDecodingException("Length too large at offset " + offset);
			length = (int) value;
		}
		return new Object[] { Integer.valueOf(pos), Byte.valueOf(tag), Integer.valueOf(length) };
	}

	/**
	 * A signed integer of up to 32 bits (an unsigned 32-bit value may carry one leading zero byte).
	 */
	public Object[] parseInteger32(byte[] data, int offset) throws AsnDecodingException {
		Object[] header = parseHeader(data, offset);
		int start = (Integer) header[0];
		int length = (Integer) header[2];
		byte[] content = contents(data, start, length, offset);
		if (length == 0 || length > 5 || (length == 5 && content[0] != 0))
			throw new AsnDecodingException("Integer of " + length + " bytes at offset " + offset);
		int value = content[0] < 0 ? -1 : 0;
		for (byte b : content)
			value = (value << 8) | (b & 0xFF);
		return new Object[] { Integer.valueOf(start + length), header[1], Integer.valueOf(value) };
	}

	/**
	 * An unsigned integer of up to 64 bits (Counter64, TimeTicks).
	 */
	public Object[] parseUInteger64(byte[] data, int offset) throws AsnDecodingException {
		Object[] header = parseHeader(data, offset);
		int start = (Integer) header[0];
		int length = (Integer) header[2];
		byte[] content = contents(data, start, length, offset);
		if (length == 0 || length > 9 || (length == 9 && content[0] != 0))
			throw new AsnDecodingException("Unsigned integer of " + length + " bytes at offset " + offset);
		return new Object[] { Integer.valueOf(start + length), header[1], new BigInteger(1, content) };
	}

	/**
	 * The contents as bytes (OCTET STRING, or any value kept raw).
	 */
	public Object[] parseString(byte[] data, int offset) throws AsnDecodingException {
		Object[] header = parseHeader(data, offset);
		int start = (Integer) header[0];
		int length = (Integer) header[2];
		return new Object[] { Integer.valueOf(start + length), header[1], contents(data, start, length, offset) };
	}

	/**
	 * An OBJECT IDENTIFIER as its sub-identifiers; the first byte holds the first two.
	 */
	public Object[] parseObjectId(byte[] data, int offset) throws AsnDecodingException {
		Object[] header = parseHeader(data, offset);
		int start = (Integer) header[0];
		int length = (Integer) header[2];
		byte[] content = contents(data, start, length, offset);
		if (length == 0)
			throw new AsnDecodingException("Empty object id at offset " + offset);

		int[] ids = new int[length + 1];
		int count = 0;
		long value = 0;
		boolean pending = false;
		for (byte b : content) {
			value = (value << 7) | (b & 0x7F);
			if (value > 0xFFFFFFFFL)
				throw new AsnDecodingException("Object id component too large at offset " + offset);
			pending = (b & 0x80) != 0;
			if (!pending) {
				if (count == 0) {
					int first = value < 80 ? (int) (value / 40) : 2;
					ids[count++] = first;
					ids[count++] = (int) (value - first * 40);
				} else {
					ids[count++] = (int) value;
				}
				value = 0;
			}
		}
		if (pending)
			throw new AsnDecodingException("Truncated object id at offset " + offset);

		int[] oid = new int[count];
		System.arraycopy(ids, 0, oid, 0, count);
		return new Object[] { Integer.valueOf(start + length), header[1], oid };
	}

	private byte[] contents(byte[] data, int start, int length, int offset) throws AsnDecodingException {
		if (length > data.length - start)
			throw new AsnDecodingException("Truncated element at offset " + offset + ": " + length + " bytes expected, "
					+ (data.length - start) + " left");
		byte[] content = new byte[length];
		System.arraycopy(data, start, content, 0, length);
		return content;
	}
}
