/*
 * Shared base for BIOS configuration commands. It checks that the connected device can run them
 * and hands out a helper tied to the current target address. isCommandAvailable opens a session
 * only for these checks, closes it again, and sets statusCode when a check fails. getHelper reuses
 * one BIOSConfigurationHelper until the configured IP changes.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.text.LicenseManager;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishCommand;

import java.util.HashMap;

/**
 * @ClassName BIOSConfigurationBaseCommand
 **/

public abstract class BIOSConfigurationBaseCommand extends RedfishCommand {
    private String backupSessionIP = null;
    private BIOSConfigurationHelper helper = null;
    /**
     * Maps the second product ID byte to the first byte it must pair with for a device to count as
     * legacy. The map is static and is refilled by each constructor.
     */
    private static HashMap<Byte, Byte> legacySupportedMap;

    public BIOSConfigurationBaseCommand() {
        legacySupportedMap = new HashMap<>();
        legacySupportedMap.put((byte)0x1b, (byte)0x2b);
    }

    protected boolean isCommandAvailable() {
        boolean isAvailable = false;
        ISessionController controller = null;
        IPMIMessagingCommand tmpCommand = new IPMIMessagingCommand(null);
        try {
            // If the session cannot be opened, the check ends at once with status 145, before any
            // device query.
            controller = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(config, tmpCommand);
        } catch (IPMIException e) {
            MOut.getForCommand(this).println("Failed to establish connection");
            statusCode = 145;
            return isAvailable;
        }

        boolean isLegacy = isLegacySupport(tmpCommand.getIPMIInterface());
        byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDbyConfig(config);
        // A device passes this step if it is legacy or its GUID is not before X12, and it then
        // still needs the license. The session is closed on every path that opened one.
        if (!isLegacy && IPMIMessagingCommand.isBeforeX12(systemGUID)) {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
        }else {
            if (!new LicenseManager(tmpCommand.getIPMIInterface(), config).checkIfDCMSLicenseExist()) {
                MOut.getForCommand(this).println("DCMS-single needs to be activated for this device");
                statusCode = 155;
            }else {
                isAvailable = true;
            }
        }
        if (controller != null)
            controller.closeSession();
        return isAvailable;
    }

    /**
     * compareToSessionIP records the new IP as it compares, and its result decides whether the
     * cached helper is dropped. IP A builds a helper, A again reuses it, and B builds a fresh one.
     * A null IP builds a new helper on every call.
     */
    protected BIOSConfigurationHelper getHelper() {
        if (!compareToSessionIP())
            helper = null;
        if (helper == null)
            helper = new BIOSConfigurationHelper(super.getConfig());
        return helper;
    }

    private boolean compareToSessionIP() {
        if (backupSessionIP != null) {
            if (backupSessionIP.equals(super.getConfig().getIp()))
                return true;
        }
        backupSessionIP = super.getConfig().getIp();
        return false;
    }

    /**
     * Legacy only when the product ID has at least two bytes and the map's entry for the second
     * byte equals the first byte. A short or missing ID is not legacy.
     */
    private boolean isLegacySupport(IPMIInterface tmpInterefce) {
        byte[] buf = new IPMIOEMCommand(tmpInterefce).getProductID();
        if(buf == null || buf.length < 2)
            return false;

        Byte tmpValue = legacySupportedMap.get(buf[1]);
        if (tmpValue != null && tmpValue.byteValue() == buf[0]) {
            return true;
        }
        return false;
    }
}
