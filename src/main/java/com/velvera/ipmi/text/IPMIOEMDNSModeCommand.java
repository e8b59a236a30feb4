/*
 * Reports or switches between automatic and manual DNS for IPv4 or IPv6 through
 * NetworkInterfaceHelper, built from the command's config. preValidate parses the protocol and
 * mode into fields, and runCommand uses them when parameters are present. With no parameters,
 * runCommand fetches the interface info once and reads each protocol's mode in its own try block,
 * so one failure does not hide the other result. statusCode is 0 on success, 153 when unsupported
 * and 149 when a read or set throws.
 */
package com.velvera.ipmi.text;

import com.velvera.redfish.text.NetworkInterfaceHelper;

import java.util.HashMap;

public class IPMIOEMDNSModeCommand extends IPMIX10OEMWebSettingAbstractCommand
{

    /**
     * Sentinel for "not given or not a number"; the fields start at this value whenever no
     * parameters are supplied.
     */
    private static final int UNDEFINED = -1;
    private int protocol;
    private int mode;

    @Override
    public boolean preValidate()
    {

        mode = UNDEFINED;
        protocol = UNDEFINED;
        String[] params = super.getParameters();

        if (params != null)
        {
            // More than two parameters are accepted, and the extras are ignored.
            if (params.length < 2)
            {
                MOut.getForCommand(this).println("Insufficient parameters");
                usage();
                return false;
            }

            protocol = convertStrToInt(params[0]);
            mode = convertStrToInt(params[1]);

            // Only non-numeric input is rejected here; any integer passes. For example, protocol 5
            // later takes the IPv6 branch, and mode 7 selects manual.
            if (protocol == UNDEFINED || mode == UNDEFINED)
            {
                MOut.getForCommand(this).println("Invalid parameters");
                usage();
                return false;
            }
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception
    {
        if (!this.isX10CFGSupported())
        {
            MOut.getForCommand(this).println("This device is not supported");
            
            statusCode = 153;
            return;
        }

        NetworkInterfaceHelper helper = new NetworkInterfaceHelper(super.getConfig());

        String[] params = super.getParameters();

        if (params == null)
        {

            HashMap<String, String> info = null;
            try
            {
                // Any exception while fetching is swallowed, so it leads to the same "not
                // supported" result as a null info map.
                info = helper.fetchNetworkInterfaceInfo();
            }
            catch (Exception e)
            {
            }

            if (info == null)
            {
                MOut.getForCommand(this).println("This device is not supported");
                statusCode = 153;
                return;
            }

            StringBuilder errBuilder = new StringBuilder();
            int ipv4Mode = UNDEFINED;
            int ipv6Mode = UNDEFINED;
            // 0 = auto, 1 = manually
            try
            {
                // true maps to 0 (auto) and false to 1 (manual), matching the numbering shown by
                // usage().
                ipv4Mode = helper.isUseAutoDNS(info, true) ? 0 : 1;
                MOut.getForCommand(this).println("IPv4 DNS mode: " + convertEnumToString(ipv4Mode));
            }
            catch (Exception e)
            {
                // Each failure message is collected and printed only when the other protocol's
                // read succeeded.
                errBuilder.append(e.getLocalizedMessage() + System.lineSeparator());

            }

            try
            {
                ipv6Mode = helper.isUseAutoDNS(info, false) ? 0 : 1;
                MOut.getForCommand(this).println("IPv6 DNS mode: " + convertEnumToString(ipv6Mode));
            }
            catch (Exception e)
            {
                errBuilder.append(e.getLocalizedMessage() + System.lineSeparator());
            }

            // Both reads succeeded: usage is printed after the modes and status is 0. Both failed:
            // the device is reported unsupported with 153. Exactly one failed: the collected
            // messages are shown with 149.
            if (ipv4Mode >= 0 && ipv6Mode >= 0)
            {
                usage();
                statusCode = 0;
            }
            else
            {
                if (ipv4Mode < 0 && ipv6Mode < 0)
                {
                    MOut.getForCommand(this).println("This device is not supported");
                    statusCode = 153;
                }
                else
                {
                    MOut.getForCommand(this).println(errBuilder.toString());
                    statusCode = 149;
                }
            }
        }
        else
        {
            boolean result = false;
            try
            {

                // Protocol 0 selects IPv4; every other value takes the IPv6 branch.
                if (protocol == 0)
                {
                    // Mode 0 enables auto DNS, and any other mode value disables it, which means
                    // manual.
                    result = helper.enableIPv4AutoDNS(
                            mode != 0 ? false : true);
                }
                else
                {
                    result = helper.enableIPv6AutoDNS(
                            mode != 0 ? false : true);
                }

            }
            catch (Exception e)
            {
                MOut.getForCommand(this).println(e.getLocalizedMessage());
                statusCode = 149;
                return;
            }

            if (result)
            {
                MOut.getForCommand(this).println("Done");
                statusCode = 0;
            }
            else
            {
                // A false result is reported as unsupported (153), unlike a thrown exception,
                // which gives 149.
                MOut.getForCommand(this).println("This device is not supported");
                statusCode = 153;
            }
        }
    }

    /**
     * Non-numeric text and null both end in NumberFormatException and return UNDEFINED. The
     * literal input "-1" also equals UNDEFINED, so preValidate rejects it too.
     */
    private int convertStrToInt(String input)
    {
        int result = UNDEFINED;
        try
        {
            result = Integer.parseInt(input);
        }
        catch (NumberFormatException e)
        {

        }

        return result;
    }

    private String convertEnumToString(int item)
    {
        // Any value other than 0 prints as "Manually".
        return item == 0 ? "Auto" : "Manually";
    }

    private void usage()
    {
        String usage = "\nUsage: ipmi oem x10cfg dnsMode [<protocol> <mode>]" + "\nProtocol:" + "\n IPv4 : 0"
                + "\n IPv6 : 1" + "\nMode:"
                + "\n auto     : 0" + "\n manually : 1";

        MOut.getForCommand(this).println(usage);
    }

}
