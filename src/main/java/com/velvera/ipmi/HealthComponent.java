package com.velvera.ipmi;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of the health check (CPU, DIMM, fan, power supply, power state): its name, its
 * HealthState code with a message, and the SDR and SEL records that concern it.
 */
public class HealthComponent {
	private String name;
	private int state = HealthState.UNKNOWN;
	private String msg = "";
	private List<SDRRecord> sdrRecordList = new ArrayList<SDRRecord>();
	private List<SELRecord> selRecordList = new ArrayList<SELRecord>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<SDRRecord> getSdrRecordList() {
		return sdrRecordList;
	}

	public void addSdrRecord(SDRRecord sdrRecord) {
		sdrRecordList.add(sdrRecord);
	}

	public List<SELRecord> getSelRecordList() {
		return selRecordList;
	}

	public void addSelRecord(SELRecord selRecord) {
		selRecordList.add(selRecord);
	}
}
