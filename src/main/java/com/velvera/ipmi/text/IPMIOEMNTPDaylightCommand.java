/*
 * Reads or sets the automatic daylight-saving flag in the board's NTP settings. runCommand takes
 * the IPMI web-setting path when the system GUID is before X12 or when Redfish reports no auto-DST
 * support, and uses the NTPRedfishService methods otherwise. On the IPMI path, where the flag sits
 * depends on the length of the NTP setting reply.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.text.NTPRedfishService;

import java.util.ArrayList;

public class IPMIOEMNTPDaylightCommand extends IPMIX10OEMWebSettingAbstractCommand
											implements NTPRedfishService
{
	private final static byte NTPSetting = 0x00;

	@Override
	public boolean preValidate()
	{
		// Only the first argument is checked, case-insensitively; any further arguments are
		// ignored.
		if ((parameters != null) &&
				(parameters[0].equalsIgnoreCase("yes") == false) &&
				(parameters[0].equalsIgnoreCase("no") == false)) {
			MOut.getForCommand(this).println("Parameter error!");
			MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ntp daylight [yes|no]");
			return false;
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception
	{
		int bOn;

		/* check if device is supported */
		if (!isX10CFGSupported()) {
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = 153;
			return;
		}

		boolean bIsB3GUID = IPMIMessagingCommand.isBeforeX12(IPMIMessagingCommand.getSystemGUIDByIP(config.getIp()));
		if (bIsB3GUID || !isNTPRedfishAutoDSTSupported(super.getConfig())) {
			IPMIOEMWebSettingCommand oemCommand =
					new IPMIOEMWebSettingCommand(this.ipmiCMMOEMCommand.getIPMIInterface());

			byte[] dateTime = oemCommand.getNTPDateTime(NTPSetting);

			if (parameters == null) {
				// A reply of seven or more bytes keeps the flag at index 6, and a reply of four to
				// six bytes keeps it at index 3; anything shorter is reported as failure.
				if (dateTime.length >= 7) {
					bOn = dateTime[6] == 1 ? 1 : 0;
					MOut.getForCommand(this).println(bOn == 0 ? "No" : "Yes");
					statusCode = 0;
				}
				else if (dateTime.length >= 4) {
					bOn = dateTime[3] == 1 ? 1 : 0;
					MOut.getForCommand(this).println(bOn == 0 ? "No" : "Yes");
					statusCode = 0;
				}
				else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 149;
				}
			}
			else {
				/* check if system in lock down */
				if (checkIfSystemLockdown()) {
					return;
				}

				if (dateTime.length >= 7) {
					dateTime[6] = parameters[0].equalsIgnoreCase("yes") ? (byte)0x01 : (byte)0x00;
					// The whole reply is written back with only the flag byte changed, so the
					// other NTP settings stay as read.
					oemCommand.setNTPDateTime(NTPSetting, dateTime);
					MOut.getForCommand(this).println("Done");
					statusCode = 0;
				}
				else if (dateTime.length >= 4) {
					// Index 1 holds a 1-based time zone number, masked to be unsigned. For
					// example, 5 selects entry 4 of the support list, while 0 or an out-of-range
					// value fails.
					int timeZone = dateTime[1] & 0xff;
					ArrayList<Boolean> supportAutoList = IPMIOEMWebSettingCommand.getNTPTimeZoneSupportAutoList();
					if ((timeZone > 0) && (timeZone <= supportAutoList.size())) {
						if (supportAutoList.get(timeZone - 1)) {
							dateTime[3] = parameters[0].equalsIgnoreCase("yes") ? (byte)0x01 : (byte)0x00;
							oemCommand.setNewNTPSettings(dateTime);
							MOut.getForCommand(this).println("Done");
							statusCode = 0;
						}
						else {
							MOut.getForCommand(this).println("This timezone does not support auto DST setting");
							statusCode = 149;
						}
					}
					else {
						MOut.getForCommand(this).println("Failed");
						statusCode = 149;
					}
				}
				else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 149;
				}
			}
		} else {
			if (parameters == null) {
				try {
					bOn = isNTPRedfishAutoDSTEnabled(super.getConfig()) ? 1 : 0;
					MOut.getForCommand(this).println(bOn == 0 ? "No" : "Yes");
					statusCode = 0;
				} catch (IPMIException e) {
					MOut.getForCommand(this).println("Failed");
					statusCode = 149;
				}
			} else {
				/* check if system in lock down */
				if (checkIfSystemLockdown()) {
					return;
				}
				boolean autoDaylightSaving = parameters[0].equalsIgnoreCase("yes") ? true : false;
				// Result 0 means success and 1 means the time zone lacks auto DST; any other value
				// is reported as failure.
				int verifyCode = setNTPRedfishAutoDSTEnable(super.getConfig(), autoDaylightSaving);
				if (verifyCode == 0) {
					MOut.getForCommand(this).println("Done");
					statusCode = 0;
				} else if (verifyCode == 1) {
					MOut.getForCommand(this).println("This timezone does not support auto DST");
					statusCode = 149;
				} else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 149;
				}
			}
		}
	}
}
