package com.velvera.ipmi;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The FRU multi record area: its records one after another, each with its 5-byte header.
 */
public class FRU_MultiRecord {

	public List<FRU_MultiRecordData> multiRecordData = new ArrayList<FRU_MultiRecordData>();

	public byte[] toRaw() {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (FRU_MultiRecordData record : multiRecordData) {
			byte[] r = record.toRaw();
			raw.write(r, 0, r.length);
		}
		return raw.toByteArray();
	}
}
