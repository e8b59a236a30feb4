/*
 * Sends vendor-specific IPMI requests about physical and logical disks and turns the replies into
 * status objects, bit maps and text drawings. Each CMD method builds a request with the same two
 * leading bytes and a subcommand byte, and returns the raw reply from ipmiInterface.send. Each API
 * method calls one of them, throws IPMIException on a missing reply or a nonzero completion code,
 * and then returns the data or parses it. The inner HDDMap and HDDLogicalMap classes decode the
 * bit-map replies; HDDLogicalMap reads the static HDD_LOGICAL_MAP_RAW_LENGTH, so the reply length
 * must be stored there before its fromRaw is called. The static main methods open a session and
 * print results.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

public class IPMIHDDOEMCommand extends IPMICommand {

	/**
	 * Device id used by the one-argument getHDDInfoStructure and by main_status; it is static, so
	 * a change affects every instance.
	 */
	public static byte devId = 0x00;

	public IPMIHDDOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);

	}

	/**
	 * Length of the last accepted logical-map reply, 8 or 32; static and mutable, written by
	 * getLogicalHDDMap and drawLogicalHDDTargetIdExistBitMap and read by HDDLogicalMap to choose
	 * its row count and column width.
	 */
	public static int HDD_LOGICAL_MAP_RAW_LENGTH = 8;
	/**
	 * The only reply length HDDMap.fromRaw accepts; any other length makes getHDDMap return null
	 * and drawExistAndErriBitMap throw.
	 */
	public static final int HDD_MAP_RAW_LENGTH = 80;

	// region CMD
	public IPMIMessage getHDDExistAndErrBitMapCommand() {
		IPMIMessage request = new IPMIMessage();
		// The payload holds only the subcommand byte; the overload below appends an index byte.
		request.setCommandAndData((byte) 0xC0, (byte) 0x70,
				new byte[] { 0x4C });

		// May return null; the API methods turn a null reply into an IPMIException.
		return ipmiInterface.send(request);
	}

	public IPMIMessage getHDDExistAndErrBitMapCommand(int index) {
		IPMIMessage request = new IPMIMessage();
		// The byte cast keeps only the low 8 bits of index, so 256 is sent as 0.
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, new byte[] {
				0x4C, (byte) index });

		return ipmiInterface.send(request);
	}

	public IPMIMessage getHDDInfoStructureCommand(byte targetId, byte devId) {
		IPMIMessage request = new IPMIMessage();
		// Payload order is subcommand, target id, device id.
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, new byte[] { 0x4D,
				targetId, devId });
		return ipmiInterface.send(request);
	}

	public IPMIMessage getAllHDDInfoStructureCommand(byte targetLSB[], byte targetMSB[]) {
		IPMIMessage request = new IPMIMessage();
		// Both arrays need at least two elements, else ArrayIndexOutOfBoundsException; payload
		// order is LSB[0], LSB[1], MSB[0], MSB[1].
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, new byte[] { 0x4E,
				targetLSB[0], targetLSB[1], targetMSB[0], targetMSB[1] });
		return ipmiInterface.send(request);
	}

	public IPMIMessage getLogicalHDDTargetIdExistBitMapCommand() {
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) 0xC0, (byte) 0x70,
				new byte[] { 0x51 });

		return ipmiInterface.send(request);
	}

	public IPMIMessage getLogicalHDDInfoStructureCommand(byte targetId) {
		IPMIMessage request = new IPMIMessage();
		request.setCommandAndData((byte) 0xC0, (byte) 0x70,
				new byte[] { 0x52, targetId });
		return ipmiInterface.send(request);
	}

	public IPMIMessage getLogicalAllHDDInfoStructureCommand(byte targetLSB[], byte targetMSB[]) {
		IPMIMessage request = new IPMIMessage();
		// Same payload layout as getAllHDDInfoStructureCommand, with a different subcommand byte.
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, new byte[] {
				0x53, targetLSB[0], targetLSB[1], targetMSB[0], targetMSB[1] });
		return ipmiInterface.send(request);
	}

	public IPMIMessage setSensorPollingFlagCommand(byte status) {
		IPMIMessage request = new IPMIMessage();
		// status is sent as given; setSensorPollingFlag passes 0x01 or 0x00.
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, new byte[] { (byte) 0xDF, status });

		return ipmiInterface.send(request);
	}

	public IPMIMessage getVDInfoStructureByIndexCommand(byte vdIndex) {
		IPMIMessage request = new IPMIMessage();
		// Used by getLogicalHDDInfoStructureNew, whose reply is parsed as HDDStatusLogical.
		request.setCommandAndData((byte) 0xC0, (byte) 0x70,
				new byte[] { (byte) 0xA8, vdIndex });
		return ipmiInterface.send(request);
	}

	// end region CMD

	// region API
	public byte[] getHDDExistAndErrBitMap() throws IPMIException {
		// A null reply and a nonzero completion code both become IPMIException; on success the raw
		// data is returned with no length check, so callers check it.
		IPMIMessage hddStatus = getHDDExistAndErrBitMapCommand();
		if (hddStatus == null) {
			throw new IPMIException("call getHDDExistAndErrBitMap failed");
		} else if (hddStatus.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(hddStatus.completionCode));
		}
		return hddStatus.data;
	}

	/**
	 * Same checks as the no-argument form; only the request payload differs.
	 */
	public byte[] getHDDExistAndErrBitMap(int index) throws IPMIException {
		IPMIMessage hddStatus = getHDDExistAndErrBitMapCommand(index);
		if (hddStatus == null) {
			throw new IPMIException("call getHDDExistAndErrBitMap failed");
		} else if (hddStatus.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(hddStatus.completionCode));
		}
		return hddStatus.data;
	}

	public void setSensorPollingFlag(boolean disablePolling) throws IPMIException {
		// true maps to 0x01 and false to 0x00.
		byte status = 0x00;
		if (disablePolling) {
			status = 0x01;
		}
		IPMIMessage hddStatus = setSensorPollingFlagCommand(status);
		if (hddStatus == null) {
			throw new IPMIException("call getHDDExistAndErrBitMap failed");
		} else if (hddStatus.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(hddStatus.completionCode));
		}
	}

	/**
	 * The reply is expected to be 8 or 32 bytes; the map methods below enforce that.
	 */
	public byte[] getLogicalHDDTargetIdExistBitMap() throws IPMIException {
		IPMIMessage hddStatus = getLogicalHDDTargetIdExistBitMapCommand();
		if (hddStatus == null) {
			throw new IPMIException("call getLogicalHDDTargetIdExistBitMapCommand failed");
		} else if (hddStatus.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(hddStatus.completionCode));
		}

		return hddStatus.data;
	}

	public HDDStatusLogical getLogicalHDDInfoStructure(byte targetId) throws IPMIException {
		IPMIMessage hddStatus = getLogicalHDDInfoStructureCommand((byte) targetId);
		if (hddStatus == null) {
			throw new IPMIException("call getHDDInfoStructureCommand failed");
		} else if (hddStatus.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(hddStatus.completionCode));
		}

		HDDStatusLogical status = new HDDStatusLogical();
		// A parse failure returns null instead of throwing, so callers must check for null, as
		// main_logical_status does.
		boolean isSuccess = status.fromRaw(hddStatus.data);
		if (isSuccess == true) {
			return status;
		} else {
			return null;
		}

	}

	public HDDStatusLogical getLogicalHDDInfoStructureNew(byte targetId) throws IPMIException {
		// Same as getLogicalHDDInfoStructure except the request is the VD-by-index command; the
		// reply is decoded with the same HDDStatusLogical parser.
		IPMIMessage hddStatus = getVDInfoStructureByIndexCommand((byte) targetId);
		if (hddStatus == null) {
			throw new IPMIException("call getHDDInfoStructureCommand failed");
		} else if (hddStatus.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(hddStatus.completionCode));
		}

		HDDStatusLogical status = new HDDStatusLogical();
		boolean isSuccess = status.fromRaw(hddStatus.data);
		if (isSuccess == true) {
			return status;
		} else {
			return null;
		}

	}

	public String drawExistAndErriBitMap() throws IPMIException {
		byte[] data = getHDDExistAndErrBitMap();
		// A wrong length throws here, whereas getHDDMap returns null for the same case.
		if (data.length != HDD_MAP_RAW_LENGTH) {
			throw new IPMIException("call getHDDExistAndErrBitMap failed");
		}

		HDDMap map = new HDDMap();
		map.fromRaw(data);

		return map.drawAllMap();
	}

	public String drawLogicalHDDTargetIdExistBitMap() throws IPMIException {
		byte[] data = getLogicalHDDTargetIdExistBitMap();
		// Only 8-byte and 32-byte replies are accepted; a 16-byte reply, for example, throws.
		if (data.length != 8 && data.length != 32) {
			throw new IPMIException("call getLogicalHDDTargetIdExistBitMapCommand failed");
		}
		// Must be stored before map.fromRaw, which rejects any raw length differing from this
		// value and sizes its rows from it.
		HDD_LOGICAL_MAP_RAW_LENGTH = data.length;

		HDDLogicalMap map = new HDDLogicalMap();
		map.fromRaw(data);

		return map.drawAllMap();
	}

	public HDDMap getHDDMap() throws IPMIException {
		byte[] data = getHDDExistAndErrBitMap();
		if (data.length != HDD_MAP_RAW_LENGTH) {
			// null here means the reply was not 80 bytes; IPMI failures still throw from
			// getHDDExistAndErrBitMap.
			return null;
		}
		HDDMap map = new HDDMap();
		map.fromRaw(data);
		return map;
	}

	public HDDMap getHDDMap(int index) throws IPMIException {
		byte[] data = getHDDExistAndErrBitMap(index);
		if (data.length != HDD_MAP_RAW_LENGTH) {
			return null;
		}

		// Query target 0x79; its result and any failure are ignored
		try {
			getHDDInfoStructure((byte) 0x79);
		} catch (IPMIException ex) {
		}

		HDDMap map = new HDDMap();
		map.fromRaw(data);
		return map;
	}

	public HDDLogicalMap getLogicalHDDMap() throws IPMIException {
		byte[] data = getLogicalHDDTargetIdExistBitMap();
		if (data.length != 8 && data.length != 32) {
			return null;
		}

		// Same order as in drawLogicalHDDTargetIdExistBitMap: set the shared length first, then
		// parse.
		HDD_LOGICAL_MAP_RAW_LENGTH = data.length;

		HDDLogicalMap map = new HDDLogicalMap();
		map.fromRaw(data);
		return map;
	}

	public HDDStatus getHDDInfoStructure(byte targetId) throws IPMIException {
		// Uses the static devId field, 0x00 unless it has been changed.
		IPMIMessage hddStatus = getHDDInfoStructureCommand((byte) targetId, devId);
		if (hddStatus == null) {
			throw new IPMIException("call getHDDExistAndErrBitMap failed");
		} else if (hddStatus.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(hddStatus.completionCode));
		}

		HDDStatus status = new HDDStatus();
		boolean isSuccess = status.fromRaw(hddStatus.data);
		if (isSuccess == true) {
			return status;
		} else {
			// A parse failure yields null, not an exception.
			return null;
		}

	}

	/**
	 * The devId parameter shadows the static field, so the caller's value is sent.
	 */
	public HDDStatus getHDDInfoStructure(byte targetId, byte devId) throws IPMIException {
		IPMIMessage hddStatus = getHDDInfoStructureCommand((byte) targetId, devId);
		if (hddStatus == null) {
			throw new IPMIException("call getHDDExistAndErrBitMap failed");
		} else if (hddStatus.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(hddStatus.completionCode));
		}

		HDDStatus status = new HDDStatus();
		boolean isSuccess = status.fromRaw(hddStatus.data);
		if (isSuccess == true) {
			return status;
		} else {
			return null;
		}

	}

	// end region API

	// region ENTITY

	public class HDDLogicalMap {
		/**
		 * One row of two bytes per 16 ids: 16 rows for a 32-byte reply, 4 for an 8-byte one; stays
		 * null if fromRaw rejected its input.
		 */
		byte hddExistMap[][];

		public void fromRaw(byte[] raw) {
			// Compares against the shared static length, so that field must already hold raw's
			// length; on a mismatch the previous rows are kept.
			if (raw.length != HDD_LOGICAL_MAP_RAW_LENGTH) {
				return;
			}

			if (HDD_LOGICAL_MAP_RAW_LENGTH == 32) {
				hddExistMap = new byte[16][2];
				int offset = 0;
				for (int i = 0; i < 16; i++) {
					for (int j = 0; j < 2; j++) {
						// Copies bytes in order, so row i holds raw[2i] and raw[2i+1]; row 3, for
						// example, is raw[6] and raw[7].
						hddExistMap[i][j] = raw[offset];
						offset += 1;
					}
				}
			} else {
				hddExistMap = new byte[4][2];
				int offset = 0;
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 2; j++) {
						hddExistMap[i][j] = raw[offset];
						offset += 1;
					}
				}
			}

		}

		public String drawAllMap() {
			StringBuffer sb = new StringBuffer();

			// Draws one block per row; calling this before a successful fromRaw throws
			// NullPointerException because hddExistMap is still null.
			for (int i = 0; i < hddExistMap.length; i++) {
				String map = drawMap(hddExistMap[i], i);
				sb.append(map + "\n");
			}

			sb.append("O: Present\n-: Not Present");
			return sb.toString();
		}

		public String drawMap(byte[] data, int block) {

			StringBuffer sb = new StringBuffer();

			String formatString = " %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s\n";
			String line = "--------------------------------------------------------------------------------\n";
			String recordFormat = " %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s  %3s";

			// Narrow columns for the 8-byte layout: 4 rows cover ids 0 to 63, which fit in two
			// characters, while 16 rows reach 255 and need three.
			if (HDD_LOGICAL_MAP_RAW_LENGTH != 32) {
				formatString = " %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s\n";
				line = "---------------------------------------------------------------\n";
				recordFormat = " %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s  %2s";
			}

			String[] s = new String[16];
			// Labels are absolute ids, so block 2 is labelled 32 through 47.
			int offset = block * 16;
			s[0] = (offset + 0) + "";
			s[1] = (offset + 1) + "";
			s[2] = (offset + 2) + "";
			s[3] = (offset + 3) + "";
			s[4] = (offset + 4) + "";
			s[5] = (offset + 5) + "";
			s[6] = (offset + 6) + "";
			s[7] = (offset + 7) + "";
			s[8] = (offset + 8) + "";
			s[9] = (offset + 9) + "";
			s[10] = (offset + 10) + "";
			s[11] = (offset + 11) + "";
			s[12] = (offset + 12) + "";
			s[13] = (offset + 13) + "";
			s[14] = (offset + 14) + "";
			s[15] = (offset + 15) + "";

			sb.append(String.format(formatString, s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10],
					s[11], s[12], s[13], s[14], s[15]));
			sb.append(line);

			sb.append(String.format(recordFormat, presenceSymbol(data, 0), presenceSymbol(data, 1),
					presenceSymbol(data, 2), presenceSymbol(data, 3), presenceSymbol(data, 4), presenceSymbol(data, 5),
					presenceSymbol(data, 6), presenceSymbol(data, 7), presenceSymbol(data, 8), presenceSymbol(data, 9),
					presenceSymbol(data, 10), presenceSymbol(data, 11), presenceSymbol(data, 12), presenceSymbol(data, 13),
					presenceSymbol(data, 14), presenceSymbol(data, 15)));

			return sb.toString();
		}

		public String presenceSymbol(byte[] data, int n) {
			// Rebuilds the 16-bit value from the two row bytes with ByteUtility.twoBytesToIntLSB
			// on every call, then tests bit n.
			int map = ByteUtility.twoBytesToIntLSB(data);

			if ((map & (1 << n)) > 0) {
				return "O";
			} else {
				return "-";
			}
		}

		public boolean isExist(int n) {
			if (n < 0 || n > 0xff) {
				return false;
			}
			// Row and bit come from the id: n = 37 gives row 2, bit 5.
			int index = n / 16;
			int offset = n & 15;
			// In the 4-row layout, ids 64 and above fall past the last row and report false.
			if (index >= hddExistMap.length) {
				return false;
			}
			if ((ByteUtility.twoBytesToIntLSB(hddExistMap[index]) & (1 << offset)) > 0) {
				return true;
			}

			return false;
		}

		@Override
		public String toString() {
			return null;

		}

	};

	/**
	 * Decodes the 80-byte bit-map reply into per-enclosure present and error masks of four bytes
	 * each, then draws or queries them.
	 */
	public class HDDMap {
		byte hddExistMap[][];
		byte hddErrorMap[][];
		int maxEnclosureSize;
		/**
		 * The default true selects 5 enclosures with a 20-byte gap between the two maps, and false
		 * reads 10 enclosures back to back; set it before fromRaw.
		 */
		boolean isHddMapReturnLength120 = true;

		public void fromRaw(byte[] raw) {
			if (raw.length != HDD_MAP_RAW_LENGTH) {
				return;
			}

			// With false, 40 present bytes are read and then 40 error bytes, using all 80; with
			// true, bytes 0 to 19 are read, 20 to 39 skipped, 40 to 59 read and 60 to 79 left
			// unread.
			if (isHddMapReturnLength120 == false) {
				maxEnclosureSize = 10;
			} else {
				maxEnclosureSize = 5;
			}

			hddExistMap = new byte[maxEnclosureSize][4];
			hddErrorMap = new byte[maxEnclosureSize][4];

			int offset = 0;
			for (int i = 0; i < maxEnclosureSize; i++) {
				for (int j = 0; j < 4; j++) {
					hddExistMap[i][j] = raw[offset];
					offset += 1;
				}
			}

			if (isHddMapReturnLength120 == true) {
				// Skips the gap, moving offset from 20 to 40.
				offset += 20;
			}

			for (int i = 0; i < maxEnclosureSize; i++) {
				for (int j = 0; j < 4; j++) {
					hddErrorMap[i][j] = raw[offset];
					offset += 1;
				}
			}

		}

		public boolean isHddMapReturnLength120() {
			return isHddMapReturnLength120;
		}

		public void setHddMapReturnLength120(boolean isHddMapReturnLength120) {
			this.isHddMapReturnLength120 = isHddMapReturnLength120;
		}

		public String drawAllMap() {
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < hddExistMap.length; i++) {
				byte[] b = hddExistMap[i];
				// All four bytes are tested, so an enclosure with any present slot is drawn.
				if (b[0] == 0 && b[1] == 0 && b[2] == 0 && b[3] == 0) {
					continue;
				}

				// Enclosure numbers are printed 1-based, so row 0 appears as Enclosure Set 1.
				String map = drawMap(hddExistMap[i], hddErrorMap[i]);
				sb.append("\nDevice: Enclosure Set: " + (i + 1) + "\n");
				sb.append(map + "\n");
			}

			sb.append("\nX: Error\nO: Present\n-: Not Present");
			return sb.toString();
		}

		/**
		 * Same as drawAllMap but tags each enclosure with the given device id and adds no legend
		 * and no newline after each map.
		 */
		public String drawAllMap(int devId) {
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < hddExistMap.length; i++) {
				byte[] b = hddExistMap[i];
				if (b[0] == 0 && b[1] == 0 && b[2] == 0 && b[3] == 0) {
					continue;
				}

				String map = drawMap(hddExistMap[i], hddErrorMap[i]);
				sb.append("\nDevice: " + devId + ", Enclosure Set: " + (i + 1) + "\n");
				sb.append(map);
			}

			return sb.toString();
		}

		public String drawMap(byte[] existMap, byte[] errorMap) {
			StringBuffer sb = new StringBuffer();
			// The header labels the 32 slots by their last digit, 0 to 9 repeating.
			String formatStr = "0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1\n";
			formatStr += "---------------------------------------------------------------\n";
			formatStr += "%s %s %s %s %s %s %s %s %s %s %s %s %s %s %s %s ";
			formatStr += "%s %s %s %s %s %s %s %s %s %s %s %s %s %s %s %s";
			String s = String.format(formatStr, cellSymbol(existMap, errorMap, 0), cellSymbol(existMap, errorMap, 1),
					cellSymbol(existMap, errorMap, 2), cellSymbol(existMap, errorMap, 3), cellSymbol(existMap, errorMap, 4),
					cellSymbol(existMap, errorMap, 5), cellSymbol(existMap, errorMap, 6), cellSymbol(existMap, errorMap, 7),
					cellSymbol(existMap, errorMap, 8), cellSymbol(existMap, errorMap, 9), cellSymbol(existMap, errorMap, 10),
					cellSymbol(existMap, errorMap, 11), cellSymbol(existMap, errorMap, 12), cellSymbol(existMap, errorMap, 13),
					cellSymbol(existMap, errorMap, 14), cellSymbol(existMap, errorMap, 15), cellSymbol(existMap, errorMap, 16),
					cellSymbol(existMap, errorMap, 17), cellSymbol(existMap, errorMap, 18), cellSymbol(existMap, errorMap, 19),
					cellSymbol(existMap, errorMap, 20), cellSymbol(existMap, errorMap, 21), cellSymbol(existMap, errorMap, 22),
					cellSymbol(existMap, errorMap, 23), cellSymbol(existMap, errorMap, 24), cellSymbol(existMap, errorMap, 25),
					cellSymbol(existMap, errorMap, 26), cellSymbol(existMap, errorMap, 27), cellSymbol(existMap, errorMap, 28),
					cellSymbol(existMap, errorMap, 29), cellSymbol(existMap, errorMap, 30), cellSymbol(existMap, errorMap, 31),
					cellSymbol(existMap, errorMap, 32));

			sb.append(s);
			return sb.toString();
		}

		public String cellSymbol(byte[] existMap, byte[] errorMap, int n) {
			// Both 4-byte masks are rebuilt on every call with
			// ByteUtility.fourBytesToIntByLSBFirst, and the slot's bit is tested in each.
			long map = ByteUtility.fourBytesToIntByLSBFirst(existMap);
			long error = ByteUtility.fourBytesToIntByLSBFirst(errorMap);

			long bitook = 1 << n;

			long errorBit = error & bitook;

			// The error bit counts only for a present slot: present with error gives X, present
			// alone O, and absent gives - whatever the error bit.
			if ((map & bitook) > 0) {
				if (errorBit > 0)
					return "X";
				else
					return "O";
			} else {
				return "-";
			}
		}

		public boolean isExist(int n) {
			if (n < 0 || n > 0x78) {
				return false;
			}
			// Enclosure and slot come from the id: n = 45 gives enclosure 1, slot 13.
			int index = n / 32;
			int offset = n % 32;
			if (((long) ByteUtility.fourBytesToIntByLSBFirst(hddExistMap[index]) & (1 << offset)) > 0) {
				return true;
			}

			return false;
		}

		/**
		 * Same indexing as isExist, applied to the error mask; the slot does not need to be
		 * present.
		 */
		public boolean isError(int n) {
			if (n < 0 || n > 0x78) {
				return false;
			}
			int index = n / 32;
			int offset = n % 32;
			if (((long) ByteUtility.fourBytesToIntByLSBFirst(hddErrorMap[index]) & (1 << offset)) > 0) {
				return true;
			}

			return false;
		}

		@Override
		public String toString() {
			return null;
		}

	};

	// end region ENTITY

	// region MAIN

	public static void main(String[] args) {
		// Runs the physical-disk demo, then the logical-disk demo, each with its own session.
		main_status(args);
		main_logical_status(args);
	}

	public static void main_status(String[] args) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.2");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte) 4);

		// Starts with no interface; the check after the session factory call treats a still-null
		// interface as a failed login.
		IPMIHDDOEMCommand ipmiCommand = new IPMIHDDOEMCommand(null);

		ISessionController sessionController = SessionControllerFactory
				.createSessionControllerWithAutomaticllyCheckPrivilege(config, ipmiCommand);
		if (ipmiCommand.getIPMIInterface() == null) {
			System.out.println("ip or password error");
			// Returns without calling closeSession.
			return;
		}

		try {
			String w = ipmiCommand.drawExistAndErriBitMap();
			System.out.println(w);

			byte[] data = ipmiCommand.getHDDExistAndErrBitMap();

			System.out.println("map =" + ByteUtility.bytesToHex(data));

			// Probes target ids 0 to 99 with the static devId and prints only those that parse;
			// the first IPMIException ends the loop and goes on to closeSession.
			for (int i = 0; i < 100; i++) {
				byte targetId = (byte) i;
				HDDStatus status = ipmiCommand.getHDDInfoStructure(targetId, devId);
				if (status != null) {
					System.out.println("i = " + i);
					System.out.println(status.toString());
				}
			}
		} catch (IPMIException e) {

		}

		// Reached both after success and after any IPMIException in the block above.
		sessionController.closeSession();
	}

	public static void main_logical_status(String[] args) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.122");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte) 4);

		IPMIHDDOEMCommand ipmiCommand = new IPMIHDDOEMCommand(null);

		ISessionController sessionController = SessionControllerFactory
				.createSessionControllerWithAutomaticllyCheckPrivilege(config, ipmiCommand);
		if (ipmiCommand.getIPMIInterface() == null) {
			System.out.println("ip or password error");
			return;
		}

		try {
			String w = ipmiCommand.drawLogicalHDDTargetIdExistBitMap();
			System.out.println(w);

			byte[] data = ipmiCommand.getLogicalHDDTargetIdExistBitMap();

			System.out.println("map =" + ByteUtility.bytesToHex(data));

			// Probes logical target ids 0 to 4; failures behave as in main_status.
			for (byte i = 0; i < 5; i++) {
				byte targetId = (byte) i;
				HDDStatusLogical status = ipmiCommand.getLogicalHDDInfoStructure(targetId);

				if (status != null) {
					System.out.println("i = " + i);
					System.out.println(status.toString());
				}
			}
		} catch (IPMIException e) {

		}

		sessionController.closeSession();
	}

	public static void main_testDrawMap(String[] args) {

	}
	// end region MAIN

	public void API_______________________() {
	}

	public void CMD_______________________() {
	}

	public void ENTITY____________________() {
	}

	public void MAIN______________________() {
	}

	public HDDStatus getAllHDDInfoStructure(byte targetId, byte maxTarget) throws IPMIException {

		return null;
	}

}
