/*
 * Shows or sets the NTP time zone through one of two backends. Devices whose GUID marks them as
 * before X12, or that lack Redfish time-zone support, use the OEM NTP settings block. In that
 * block, a length of 7 or more bytes holds the offset as five text bytes at positions 1..5, such
 * as "+0800". A shorter block of at least 4 bytes holds a 1-based index into the shared zone-name
 * list at byte 1. Other devices exchange zone names through the Redfish service, converting
 * between names and list indexes. Setting is refused under lockdown and, on the OEM path, when NTP
 * is off.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.text.NTPRedfishService;

import java.util.ArrayList;

public class IPMIOEMNTPTimeZoneCommand extends IPMIX10OEMWebSettingAbstractCommand implements NTPRedfishService {

	private final static byte NTPSetting = 0x00;

	@Override
	public void runCommand() throws Exception {
		if (!isX10CFGSupported()) {
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = IPMIExitCode.NotSupportedModel;
			return;
		}
		if (IPMIMessagingCommand.isBeforeX12(IPMIMessagingCommand.getSystemGUIDByIP(config.getIp()))
				|| !isNTPRedfishTimezoneSupported(super.getConfig())) {

			IPMIOEMWebSettingCommand x10CfgCommand = new IPMIOEMWebSettingCommand(
					ipmiCMMOEMCommand.getIPMIInterface());

			byte[] ntpSettingResult = x10CfgCommand.getNTPDateTime(NTPSetting);

			if (parameters == null) {
				if (ntpSettingResult.length >= 7) {
					// Prints characters 1..5 of the block; a block starting with the flag byte
					// followed by "+0800" prints "+0800".
					MOut.getForCommand(this).println(new String(ntpSettingResult).substring(1, 6));
					statusCode = IPMIExitCode.NoError;
				} else {
					if (ntpSettingResult.length >= 4) {
						int id = ntpSettingResult[1] & 0xff;

						ArrayList<String> ntpTimeZoneNameArrayList = IPMIOEMWebSettingCommand
								.getNTPTimeZoneNameArrayList();
						// An index of 0, or one past the list size, matches no known zone and is
						// reported as out of range.
						if (id > 0 && id <= ntpTimeZoneNameArrayList.size()) {
							String name = IPMIOEMWebSettingCommand.getNTPTimeZoneNameArrayList().get(id - 1);
							printTimeZoneNameFormat();
							MOut.getForCommand(this).println("----------------------");
							MOut.getForCommand(this).println("Time Zone[" + id + "]: " + name);
							statusCode = IPMIExitCode.NoError;
						} else {
							MOut.getForCommand(this).println("Time Zone index is out of range: " + id);
							statusCode = IPMIExitCode.CommandExecuteFailed;
						}
					} else {
						MOut.getForCommand(this).println("Failed");
						statusCode = IPMIExitCode.CommandExecuteFailed;
					}
				}
			} else {
				if (checkIfSystemLockdown())
					return;

				// Byte 0 of the block must be 1, meaning NTP is enabled, before any write.
				if (ntpSettingResult == null || ntpSettingResult[0] != 1) {
					MOut.getForCommand(this)
							.println("Setting NTP timezone failed, because NTP status is disabled.");
					statusCode = IPMIExitCode.CommandExecuteFailed;
					return;
				}
				if (ntpSettingResult.length >= 7) {
					if (isNTPValidParams() == false)
						return;

					// Overwrites exactly bytes 1..5 with the first five bytes of the argument,
					// which isNTPValidParams guarantees exist. For example "-0530" replaces the
					// old offset, and the rest of the block is sent back unchanged.
					System.arraycopy(parameters[0].getBytes(), 0, ntpSettingResult, 1, 5);
					x10CfgCommand.setNTPDateTime(NTPSetting, ntpSettingResult);
					MOut.getForCommand(this).println("Done");
					statusCode = IPMIExitCode.NoError;
				} else {
					if (ntpSettingResult.length < 4) {
						MOut.getForCommand(this)
								.println("Setting NTP timezone failed, because unexpected response length");
						statusCode = IPMIExitCode.CommandExecuteFailed;
						return;
					}
					int id = 0;
					try {
						// In the shorter layout the argument is a 1-based list index; for example
						// "3" selects the third name.
						id = Integer.parseInt(parameters[0]);
					} catch (NumberFormatException e) {
						statusCode = IPMIExitCode.ParameterError;
						MOut.getForCommand(this).println("Invalid index");
						return;
					}

					ArrayList<Boolean> timeZoneSupportAutoList = IPMIOEMWebSettingCommand
							.getNTPTimeZoneSupportAutoList();
					ArrayList<String> ntpTimeZoneNameArrayList = IPMIOEMWebSettingCommand
							.getNTPTimeZoneNameArrayList();
					if (id > 0 && id <= ntpTimeZoneNameArrayList.size()) {
						ntpSettingResult[1] = (byte) id;
						// The second argument is the negation of the chosen zone's auto-support
						// flag, so a zone flagged false passes true.
						x10CfgCommand.setNewNTPSettings(ntpSettingResult, !timeZoneSupportAutoList.get(id - 1));
						MOut.getForCommand(this).println("Done");
						statusCode = IPMIExitCode.NoError;
					} else {
						statusCode = IPMIExitCode.ParameterError;
						MOut.getForCommand(this).println("Invalid index");
					}
				}

			}
		} else {
			// On the Redfish path the device works with zone names, and this list maps them to the
			// 1-based indexes users see.
			ArrayList<String> ntpTimeZoneNameArrayList = IPMIOEMWebSettingCommand.getNTPTimeZoneNameArrayList();
			if (parameters == null) {
				String item = getNTPRedfishTimezone(super.getConfig());
				if (item == null || item.isEmpty()) {
					statusCode = IPMIExitCode.CommandExecuteFailed;
					MOut.getForCommand(this).println("Failed");
				} else {
					// indexOf returns -1 for a name not in the list, so such a zone is printed as
					// index 0.
					int index = ntpTimeZoneNameArrayList.indexOf(item) + 1;
					printTimeZoneNameFormat();
					MOut.getForCommand(this).println("----------------------");
					MOut.getForCommand(this).println("Time Zone[" + index + "]: " + item);
					statusCode = IPMIExitCode.NoError;
				}
			} else {
				// stays 144 unless a valid index has been applied
				statusCode = 144;
				// The labelled block lets any rejected index jump straight to the shared error
				// report below.
				setTimezone: {
					if (!checkIfSystemLockdown()) {
						int index = 0;
						try {
							String parameterStr = parameters[0];
							// Leading zeros and plus signs are rejected before parsing, so "03"
							// and "+3" are invalid even though parseInt would accept them. Values
							// below 1 or above the list size raise the same exception.
							if(!parameterStr.startsWith("0") && !parameterStr.contains("+")) {
								index = Integer.parseInt(parameterStr);
								if(index<1) {
									throw new NumberFormatException();
								}
								if(ntpTimeZoneNameArrayList.size() < index) {
									throw new NumberFormatException();
								}
							} else {
								throw new NumberFormatException();
							}
						} catch (NumberFormatException e) {
							break setTimezone;
						}
						String name = ntpTimeZoneNameArrayList.get(index - 1);
						if (!setNTPRedfishTimezone(super.getConfig(), name)) {
							statusCode = IPMIExitCode.CommandExecuteFailed;
							MOut.getForCommand(this).println("Failed");
						} else {
							statusCode = IPMIExitCode.NoError;
							MOut.getForCommand(this).println("Done");
						}
					}
				}
				// Turns the sentinel into ParameterError and prints the accepted index range.
				if (statusCode == 144) {
					statusCode = IPMIExitCode.ParameterError;
					MOut.getForCommand(this).println("Invalid index");
					printTimeZoneVaildIndex();
				}
			}

		}
	}

    /**
     * Accepts "-HH…" with HH 1-12 or "+HH…" with HH 0-14, checking the sign, two hour digits and
     * a length of at least five bytes. Anything else, including strings too short to cut, prints
     * the range and sets ParameterError.
     */
    private boolean isNTPValidParams() {
    	try {
    		if (parameters[0].getBytes().length < 5) {
    			throw new IllegalArgumentException();
    		}
    		if(parameters[0].substring(0, 1).equals("-")){
    			if (Integer.parseInt(parameters[0].substring(1,3)) > 12 ||
    					Integer.parseInt(parameters[0].substring(1,3)) < 1){
    				MOut.getForCommand(this).println("Parameter error!\n");
    				printTimeZoneFormat();
    				statusCode = IPMIExitCode.ParameterError;
    				return false;			
    			}
    		}else if(parameters[0].substring(0, 1).equals("+")){
    			// With a plus sign, hours 00..14 pass; "+1400" is accepted and "+1500" is not.
    			// Only the two hour digits are checked.
    			if (Integer.parseInt(parameters[0].substring(1,3)) > 14 ||
    					Integer.parseInt(parameters[0].substring(1,3)) < 0){
    				MOut.getForCommand(this).println("Parameter error!\n");
    				printTimeZoneFormat();
    				statusCode = IPMIExitCode.ParameterError;
    				return false;			
    			}
    		}else{
    			MOut.getForCommand(this).println("Parameter error!\n");
    			printTimeZoneFormat();
    			statusCode = IPMIExitCode.ParameterError;
    			return false;
    		}
    	}catch (Exception e){
    		MOut.getForCommand(this).println("Parameter error!\n");
    		printTimeZoneFormat();
    		statusCode = IPMIExitCode.ParameterError;
    		return false;
    	}

    	return true;
    }

	/**
	 * The upper bound shown comes from the size of the auto-support list, while selection checks
	 * the size of the name list.
	 */
	private void printTimeZoneVaildIndex() {
		MOut.getForCommand(this).println(
				"Time Zone Index: 1 ~ " + IPMIOEMWebSettingCommand.getNTPTimeZoneSupportAutoList().size());
	}

	private void printTimeZoneNameFormat() throws IPMIException {

		// Each row is a 3-wide right-aligned field, an 11-wide right-aligned field and a 55-wide
		// left-aligned field, ending with the platform line separator.
		String format = "%3s %11s %-55s" + System.lineSeparator();

		MOut.getForCommand(this).print(IPMIOEMWebSettingCommand.getNTPTimeZoneNameList(format));
	}

    void printTimeZoneFormat() {
        MOut.getForCommand(this).println("Time Zone Range: -1200 ~ +1400");
    }
}
