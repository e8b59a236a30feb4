/*
 * Reads a set of PMBus status registers through PMBusHealth and turns their set bits into text,
 * keyed by register title. getAllStatusFromPMBus builds one instance per register, reads each byte
 * into it and returns the map; the description methods then start from Status Byte and Status Word
 * and, for chosen set bits, add the decoded maps of the registers those bits point to. Results
 * collect in the shared allMsgMap, and statusInsts must be filled, by reading or through
 * setStatusInsts, before any description method runs.
 */
package com.velvera.ipmi.text.pmbusStatus;

import com.velvera.ipmi.IPMII2CPMBusCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class StatusManager {
	/**
	 * Sorted by title and never cleared, so entries from earlier calls on the same instance remain
	 * in later results.
	 */
	private Map<String, Map<Integer, String>> allMsgMap = new TreeMap<String, Map<Integer, String>>();
	public Map<String, Status> statusInsts;
	public IPMII2CPMBusCommand.PMBusHealth pmBusHealth;

	public StatusManager() {
	}

	public StatusManager(IPMII2CPMBusCommand.PMBusHealth pmBusHealth) {
		this.pmBusHealth = pmBusHealth;
	}

	public void setStatusInsts(Map<String, Status> statusInsts) {
		this.statusInsts = statusInsts;
	}

	/**
	 * 取得所有的 狀態描述
	 * 
	 * @return Map<String,Map<Integer,String>> Map 的 Key 為狀態說明，
	 *         另一個Map資料為該狀態的狀態位置及說明
	 */
	public Map<String, Map<Integer, String>> getStatusDescription(boolean simple) {
		if (simple)
			return getSimpleStatusDescription();
		else
			return getAllStatusDescription();
	}

	public Map<String, Map<Integer, String>> getAllStatusDescription() {
		// statusInsts must hold the STATUS_BYTE and STATUS_WORD entries; a missing one makes the
		// check below throw a NullPointerException.
		Status statusByte = statusInsts.get(Status.STATUS_BYTE);
		Status statusWord = statusInsts.get(Status.STATUS_WORD);

		// Both summary registers at zero means nothing to report, and the caller gets null rather
		// than an empty map.
		if (statusByte.statusByte == 0x0 && statusWord.statusByte == 0x0) {
			return null;
		} else {
			if (statusByte.statusByte != 0) {
				Map<Integer, String> map = statusByte.getStatusDescription();
				if (map != null && map.size() > 0)
					allMsgMap.put(statusByte.getStatusMsgTittle(), map);

				// Each set bit of Status Byte is passed on, and the detail method adds the
				// register that bit points to, if any.
				int[] statusByteArr = statusByte.toStatusBinArr(statusByte.statusByte);

				for (int i = 0; i < statusByteArr.length; i++) {
					if (statusByteArr[i] == 1) {
						setStatusByteDetailDesc(i, false);
					}
				}
			}

			if (statusWord.statusByte != 0) {
				Map<Integer, String> map = statusWord.getStatusDescription();
				if (map != null && map.size() > 0)
					allMsgMap.put(statusWord.getStatusMsgTittle(), map);

				int[] statusWordArr = statusWord.toStatusBinArr(statusWord.statusByte);

				for (int i = 0; i < statusWordArr.length; i++) {
					if (statusWordArr[i] == 1) {
						setStatusWordDetailDesc(i, false);
					}
				}
			}
			return allMsgMap;
		}
	}

	/**
	 * Same flow as getAllStatusDescription, but every map keeps only the lowest bit that has a
	 * simple name.
	 */
	public Map<String, Map<Integer, String>> getSimpleStatusDescription() {
		Status statusByte = statusInsts.get(Status.STATUS_BYTE);
		Status statusWord = statusInsts.get(Status.STATUS_WORD);

		if (statusByte.statusByte == 0x0 && statusWord.statusByte == 0x0) {
			return null;
		} else {
			if (statusByte.statusByte != 0) {
				Map<Integer, String> map = statusByte.getSimpleStatusDescription();
				if (map != null && map.size() > 0)
					allMsgMap.put(statusByte.getStatusMsgTittle(), map);

				int[] statusByteArr = statusByte.toStatusBinArr(statusByte.statusByte);

				for (int i = 0; i < statusByteArr.length; i++) {
					if (statusByteArr[i] == 1) {
						setStatusByteDetailDesc(i, true);
					}
				}
			}
			if (statusWord.statusByte != 0) {
				Map<Integer, String> map = statusWord.getSimpleStatusDescription();
				if (map != null && map.size() > 0)
					allMsgMap.put(statusWord.getStatusMsgTittle(), map);

				int[] statusWordArr = statusWord.toStatusBinArr(statusWord.statusByte);

				for (int i = 0; i < statusWordArr.length; i++) {
					if (statusWordArr[i] == 1) {
						setStatusWordDetailDesc(i, true);
					}
				}
			}

			return allMsgMap;
		}
	}

	public Map<String, Status> getAllStatusFromPMBus() throws Exception {
		createStatusInsts();
		for (Status status : statusInsts.values()) {
			// Every register other than Status Word is read with mode 1 and no swap.
			byte rmode = 1;
			int swap = 0;
			// Status Word is read with mode 2 and swapped bytes
			if (status.getStatusCode() == StatusWord.STATUS_CODE) {
				rmode = 2;
				swap = 1;
			}

			// A failed read leaves that instance's statusByte at 0, so it later reports nothing.
			try {
				status.statusByte = pmBusHealth.getStatusDetailByte(rmode, status.getStatusCode(), swap);
			} catch (Exception ex) {
				// skip not supported status
			}
		}
		return statusInsts;
	}

	/**
	 * 接續處理 StatusByte 的 detail description
	 */
	private void setStatusByteDetailDesc(int index, Boolean simple) {
		Status status = null;
		// Only bits 1 and 2 of Status Byte lead to a detail register, CML and temperature; other
		// bits add nothing here.
		switch (index) {
		case 1:
			status = statusInsts.get(Status.STATUS_CML);
			break;
		case 2:
			status = statusInsts.get(Status.STATUS_TEMPERTURE);
			break;
		}

		if (status != null) {
			Map<Integer, String> map = null;
			if (simple)
				map = status.getSimpleStatusDescription();
			else
				map = status.getStatusDescription();
			if (map != null && !map.isEmpty()) {
				// Keyed by the instance's title, so a register reached twice just replaces its
				// earlier map.
				allMsgMap.put(status.getStatusMsgTittle(), map);
			}
		}
	}

	/**
	 * 接續處理 StatusWord 的 detail description
	 */
	private void setStatusWordDetailDesc(int index, Boolean simple) {
		Status status1 = null, status2 = null;
		// Status Word bit 2 points to two fan registers, while bits 0, 3 and 4 have no detail
		// register. Lookups give null for keys not in statusInsts, e.g. STATUS_OTHER after
		// createStatusInsts, and are then skipped.
		switch (index) {
		case 1:
			status1 = statusInsts.get(Status.STATUS_OTHER);
			break;
		case 2:
			status1 = statusInsts.get(Status.STATUS_FAN_1_2);
			status2 = statusInsts.get(Status.STATUS_FAN_3_4);
			break;
		case 5:
			status1 = statusInsts.get(Status.STATUS_INPUT);
			break;
		case 6:
			status1 = statusInsts.get(Status.STATUS_IOUT);
			break;
		case 7:
			status1 = statusInsts.get(Status.STATUS_VOUT);
			break;
		}

		if (status1 != null) {
			Map<Integer, String> map = null;
			if (simple)
				map = status1.getSimpleStatusDescription();
			else
				map = status1.getStatusDescription();
			if (map != null && !map.isEmpty()) {
				allMsgMap.put(status1.getStatusMsgTittle(), map);
			}
		}

		if (status2 != null) {
			Map<Integer, String> map = null;
			if (simple)
				map = status2.getSimpleStatusDescription();
			else
				map = status2.getStatusDescription();
			if (map != null && !map.isEmpty()) {
				allMsgMap.put(status2.getStatusMsgTittle(), map);
			}
		}
	}

	private void createStatusInsts() {
		// A new HashMap replaces any map given through setStatusInsts; eight registers are
		// created, and Other, FAN_3_4 and MFR are not among them.
		statusInsts = new HashMap<String, Status>();
		Status statusByte = StatusFactory.createStatusByte();
		Status statusWord = StatusFactory.createStatusWord();
		Status statusCML = StatusFactory.createStatusCML();
		Status statusIout = StatusFactory.createStatusIout();
		Status statusVout = StatusFactory.createStatusVout();
		Status statusInput = StatusFactory.createStatusInput();
		Status statusFan12 = StatusFactory.createStatusFan12();
		Status statusTemperture = StatusFactory.createStatusTemperture();

		statusInsts.put(Status.STATUS_BYTE, statusByte);
		statusInsts.put(Status.STATUS_WORD, statusWord);
		statusInsts.put(Status.STATUS_CML, statusCML);
		statusInsts.put(Status.STATUS_IOUT, statusIout);
		statusInsts.put(Status.STATUS_VOUT, statusVout);
		statusInsts.put(Status.STATUS_INPUT, statusInput);
		statusInsts.put(Status.STATUS_FAN_1_2, statusFan12);
		statusInsts.put(Status.STATUS_TEMPERTURE, statusTemperture);
	}
}
