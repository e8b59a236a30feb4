/*
 * Sets the minimum and maximum power draw for one domain. preValidate parses exactly three
 * integers into fields and range-checks them, and runNM20Command encodes each limit as two bytes
 * before sending. Failures while sending print the exception message and set status 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.nm.SetNodeManagerPowerDrawRange;

public class NM20SetPowerDrawRangeCommand extends NM20AbstractCommand {
	/**
	 * The largest value accepted for either limit is 32767, so each limit fits in two bytes with
	 * the top bit clear.
	 */
	private final static int POWER_DRAW_MAX = 0x00007fff;

	private int domainId;
	private int minPowerDraw;
	private int maxPowerDraw;

	@Override
	public boolean preValidate() {
		if (parameters == null || parameters.length != 3) {
			help();
			return false;
		}
		try {
			domainId = Integer.parseInt(parameters[0]);
			minPowerDraw = Integer.parseInt(parameters[1]);
			maxPowerDraw = Integer.parseInt(parameters[2]);
			// domainId is only checked for being non-negative; it is cast to byte when sent.
			if (domainId < 0 || minPowerDraw < 0
					|| minPowerDraw > POWER_DRAW_MAX || maxPowerDraw < 0
					|| maxPowerDraw > POWER_DRAW_MAX) {
				help();
				return false;
			}

		} catch (NumberFormatException ex) {
			MOut.G(this).println(ex.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public void runNM20Command() throws Exception {
		try {
			byte[] minPower = new byte[2];
			byte[] maxPower = new byte[2];
			// Each limit gets its own two-byte array, filled by intTo2Bytes.
			ByteUtility.intTo2Bytes(minPower, 0, minPowerDraw);
			ByteUtility.intTo2Bytes(maxPower, 0, maxPowerDraw);
			new SetNodeManagerPowerDrawRange(ipmiNM20Command, (byte) domainId,
					minPower, maxPower).execute();
			MOut.G(this).println("Done");
			statusCode = 0;
		} catch (Exception e) {
			MOut.G(this).print(e.getMessage());
			statusCode = 148;
		}
	}

	private void help() {
		MOut.G(this).println("setPowerDrawRange <domain ID> <min> <max>");
		MOut.G(this).println("Domain ID:");
		MOut.G(this).println("0 \u00a1V Entire platform");
		MOut.G(this).println("1 \u00a1V CPU subsystem");
		MOut.G(this).println("2 \u00a1V Memory subsystem");
		MOut.G(this).println("3 \u00a1V HW Protection (NM3.0)");
		MOut.G(this).println("4 \u00a1V High Power I/O subsystem");
		MOut.G(this).println("min/max: 0~32767");

	}
}
