/*
 * Prints a summary of the board's NTP configuration: state, time zone, both server names and the
 * daylight-saving flag. It reads the three NTP setting selectors over IPMI. On boards whose GUID
 * is not before X12, it also asks Redfish whether time zone and auto DST can be read there, and
 * prefers the Redfish values when they can.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.text.NTPRedfishService;

public class IPMIOEMNTPListCommand extends IPMIX10OEMWebSettingAbstractCommand
										implements NTPRedfishService
{
	private final static byte NTPSetting = 0x00;
	private final static byte PrimaryNTP = 0x01;
	private final static byte SecondaryNTP = 0x02;

	@Override
	public void runCommand() throws Exception
	{
		byte[] data0x00;
		byte[] data0x01;
		byte[] data0x02;

		/* check if device is supported */
		if (!isX10CFGSupported()) {
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = 153;
			return;
		}

		IPMIOEMWebSettingCommand oemCommand =
				new IPMIOEMWebSettingCommand(this.ipmiCMMOEMCommand.getIPMIInterface());

		data0x00 = oemCommand.getNTPDateTime(NTPSetting);
		data0x01 = oemCommand.getNTPDateTime(PrimaryNTP);
		data0x02 = oemCommand.getNTPDateTime(SecondaryNTP);

		boolean bIsB3GUID = IPMIMessagingCommand.isBeforeX12(IPMIMessagingCommand.getSystemGUIDByIP(config.getIp()));

		boolean timezoneSupported = false;
		boolean autoDaylightSavingSupported = false;
		if (!bIsB3GUID) {
			timezoneSupported = isNTPRedfishTimezoneSupported(super.getConfig());
			autoDaylightSavingSupported = isNTPRedfishAutoDSTSupported(super.getConfig());
		}

		String format2;
		String ntpState;
		String primaryNTP;
		String secondaryNTP;
		String timeZone;
		String daylightSaving;

		ntpState = (data0x00[0] == 0) ? "Disable" : "Enable";
		// Server names are decoded from the raw reply bytes without trimming.
		primaryNTP = new String(data0x01);
		secondaryNTP = new String(data0x02);
		timeZone = null;
		// Time zone sources are tried in order: Redfish first, then characters 1 to 5 of a reply
		// of seven or more bytes shown after "UTC ", then a 1-based table index at byte 1 of a
		// four-to-six-byte reply. If none applies, timeZone stays null and String.format prints
		// "null".
		if (timezoneSupported) {
			timeZone = getNTPRedfishTimezone(super.getConfig());
		} else if (data0x00.length >= 7) {
			timeZone = "UTC " + new String(data0x00).substring(1, 6);
		}
		else if (data0x00.length >= 4) {
			int tzIndex = data0x00[1] & 0xFF;
			if (tzIndex >= 1 && tzIndex <= IPMIOEMWebSettingCommand.getNTPTimeZoneNameArrayList().size()) {
				timeZone = IPMIOEMWebSettingCommand.getNTPTimeZoneNameArrayList().get(tzIndex - 1);
			}
		}

		boolean daylightSavingEnable = false;
		if (autoDaylightSavingSupported) {
			daylightSavingEnable = isNTPRedfishAutoDSTEnabled(super.getConfig());
		} else if (data0x00.length >= 7) {
			if (data0x00[6] == 1) {
				daylightSavingEnable = true;
			}
		}
		else if (data0x00.length >= 4) {
			daylightSavingEnable = (data0x00[3] == 1);
			// A four-to-six-byte reply means the board has an auto DST flag, so the label gains
			// "Auto".
			autoDaylightSavingSupported = true;
		}
		daylightSaving = daylightSavingEnable ? "Yes" : "No";

		StringBuilder sb = new StringBuilder();
		// A width of 25 fits "Auto Daylight Saving Time", which is 25 characters, and 20 fits
		// "Daylight Saving Time".
		format2 = "%-" + (autoDaylightSavingSupported ? "25" : "20") + "s : %-60s" + System.lineSeparator();
		sb.append(String.format(format2, "NTP State", ntpState));
		sb.append(String.format(format2, "Time Zone", timeZone));
		sb.append(String.format(format2, "Primary NTP Server", primaryNTP));
		sb.append(String.format(format2, "Secondary NTP Server", secondaryNTP));
		sb.append(String.format(format2, ((autoDaylightSavingSupported ? "Auto " : "") + "Daylight Saving Time"), daylightSaving));

		MOut.getForCommand(this).print(sb.toString());

		statusCode = 0;
	}
}
