/*
 * Gives implementers default methods that each build a new NTPConfigurationHelper from the passed
 * config and forward to one of its time zone or DST calls, so nothing is kept between calls.
 * Results pass through unchanged: setNTPRedfishAutoDSTEnable keeps the helper's 0, 1 and 2 codes,
 * and getNTPRedfishTimezone yields null on failure even though it declares IPMIException. The
 * version checks and the DST state read propagate the helper's IPMIException instead.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;

public interface NTPRedfishService {
    default boolean isNTPRedfishTimezoneSupported(IPMIInterfaceConfig ipmiConfig) throws IPMIException {
        NTPConfigurationHelper ntpHelper = new NTPConfigurationHelper(ipmiConfig);
        return ntpHelper.isTimeZoneNameSupported();
    }

    default boolean isNTPRedfishAutoDSTSupported(IPMIInterfaceConfig ipmiConfig) throws IPMIException {
        NTPConfigurationHelper ntpHelper = new NTPConfigurationHelper(ipmiConfig);
        return ntpHelper.isAutoDstSupported();
    }

    default boolean isNTPRedfishAutoDSTEnabled(IPMIInterfaceConfig ipmiConfig) throws IPMIException {
        NTPConfigurationHelper ntpHelper = new NTPConfigurationHelper(ipmiConfig);
        return ntpHelper.isAutoDstEnabled();
    }

    default int setNTPRedfishAutoDSTEnable(IPMIInterfaceConfig ipmiConfig, boolean isEnabled) throws IPMIException {
        NTPConfigurationHelper ntpHelper = new NTPConfigurationHelper(ipmiConfig);
        return ntpHelper.setAutoDstEnable(isEnabled);
    }

    default String getNTPRedfishTimezone(IPMIInterfaceConfig ipmiConfig) throws IPMIException {
        NTPConfigurationHelper ntpHelper = new NTPConfigurationHelper(ipmiConfig);
        return ntpHelper.getTimeZoneName();
    }

    default boolean setNTPRedfishTimezone(IPMIInterfaceConfig ipmiConfig, String timezone) throws IPMIException {
        NTPConfigurationHelper ntpHelper = new NTPConfigurationHelper(ipmiConfig);
        return ntpHelper.setTimeZoneName(timezone);
    }
}
