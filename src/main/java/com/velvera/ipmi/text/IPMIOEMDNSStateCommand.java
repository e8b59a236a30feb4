/*
 * Shows the DNS servers for IPv4 and IPv6 in slots 1 and 2, or sets one of them. preValidate
 * decides the protocol from the format of the address and takes the slot from an optional second
 * parameter, defaulting to 1, storing both in fields for the set path. Setting requires that
 * lockdown is off and that DNS for the chosen protocol is not in auto mode, as reported by the
 * Redfish checks inherited through DNSRedfishService. Reads go through getDNS, which turns an
 * IPMIException into null, and statusCode ends as 0 on success or 149 on any get or set failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.text.DNSRedfishService;

public class IPMIOEMDNSStateCommand extends IPMIX10OEMWebSettingAbstractCommand implements DNSRedfishService
{
    public static final byte DNS_IPV4 = 0;
    public static final byte DNS_IPV6 = 1;
    /**
     * Slot numbers are 1-based and are also the only values preValidate accepts for the index.
     */
    public static final byte DNS_INDEX1 = 1;
    public static final byte DNS_INDEX2 = 2;
    private byte dnsProtocol;
    private byte dnsIndex;

    @Override
    public boolean preValidate()
    {
        if (getParameters() != null)
        {
            // The address itself decides the protocol; there is no separate protocol argument.
            if (IPMILanCommand.isIPAddress(getParameters()[0]))
            {
                dnsProtocol = IPMIOEMDNSStateCommand.DNS_IPV4;
            }
            else if (RedfishHttpUtils.isIPv6(getParameters()[0]))
            {
                dnsProtocol = IPMIOEMDNSStateCommand.DNS_IPV6;
            }
            else
            {
                MOut.getForCommand(this).println("Invalid IP format");
                printUsage();
                return false;
            }

            dnsIndex = IPMIOEMDNSStateCommand.DNS_INDEX1;

            if (getParameters().length > 1)
            {
                try
                {
                    // Non-numeric text maps to 0, which the range check below then rejects.
                    dnsIndex = Integer.valueOf(getParameters()[1]).byteValue();
                }
                catch (NumberFormatException e)
                {
                    dnsIndex = 0;
                }
            }

            // Only slots 1 and 2 pass.
            if (dnsIndex < IPMIOEMDNSStateCommand.DNS_INDEX1 || IPMIOEMDNSStateCommand.DNS_INDEX2 < dnsIndex)
            {
                MOut.getForCommand(this).println("Invalid DNS index");
                printUsage();
                return false;
            }
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception
    {
        // The helper prints the message and sets statusCode 153 itself before returning true.
        if(this.checkIfX10CFGNotSupported())
        {
            return ;
        }

        IPMIOEMWebSettingCommand cmd = new IPMIOEMWebSettingCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
        boolean result = false;

        if (getParameters() == null)
        {
            result = getDNSAction(cmd);
        }
        else
        {
            // Lockdown is checked only before a write; reading DNS stays available.
            if(checkIfSystemLockdown())
            {                
                return;
            }
            result = setDNSAction(cmd);
        }

        statusCode = result ? 0 : 149;
    }

    private void printUsage()
    {
        MOut.getForCommand(this).println("Usage: ipmi oem x10cfg dns [<ip> [number]] ");
        MOut.getForCommand(this).println("IP: ");
        MOut.getForCommand(this).println(" IPv4/IPv6");
        MOut.getForCommand(this).println("Number: ");
        MOut.getForCommand(this).println(" DNS1 : " + IPMIOEMDNSStateCommand.DNS_INDEX1);
        MOut.getForCommand(this).println(" DNS2 : " + IPMIOEMDNSStateCommand.DNS_INDEX2);
    }
    
    private boolean checkIfX10CFGNotSupported()
    {
        if(!this.isX10CFGSupported())
        {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return true;
        }

        return false;
    }

    /**
     * Returns null when the IPMI call throws IPMIException, and prints the message only at debug
     * level 1. Unchecked exceptions are not caught here.
     */
    private String getDNS(IPMIOEMWebSettingCommand cmd, byte protocol, byte type)
    {
        String value = null;

        try
        {
            value = cmd.getDNS(protocol, type);
        }
        catch (IPMIException e)
        {
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL == 1) {
                MOut.getForCommand(this).println(e.getMessage());
            }
        }

        return value;
    }

    private boolean getDNSAction(IPMIOEMWebSettingCommand cmd)
    {
        // All four entries are read separately, so one failing read leaves the others usable.
        String dns1v4 = getDNS(cmd, IPMIOEMDNSStateCommand.DNS_IPV4, IPMIOEMDNSStateCommand.DNS_INDEX1);
        String dns1v6 = getDNS(cmd, IPMIOEMDNSStateCommand.DNS_IPV6, IPMIOEMDNSStateCommand.DNS_INDEX1);
        String dns2v4 = getDNS(cmd, IPMIOEMDNSStateCommand.DNS_IPV4, IPMIOEMDNSStateCommand.DNS_INDEX2);
        String dns2v6 = getDNS(cmd, IPMIOEMDNSStateCommand.DNS_IPV6, IPMIOEMDNSStateCommand.DNS_INDEX2);

        // The read fails only when both slot-1 entries are missing. If just one is null,
        // String.format prints it as "null".
        if (dns1v4 == null && dns1v6 == null)
        {
            MOut.getForCommand(this).println("Get DNS failed");
            return false;
        }

        StringBuffer buffer = new StringBuffer("--------------------------------------------------\n");
        buffer.append(String.format(" %10s: %-20s \n", "IPv4 DNS1", dns1v4));
        // Slot-2 lines appear only for entries that were read successfully.
        if (dns2v4 != null)
        {
            buffer.append(String.format(" %10s: %-20s \n", "DNS2", dns2v4));
        }

        buffer.append("--------------------------------------------------\n");
        buffer.append(String.format(" %10s: %-20s \n", "IPv6 DNS1", dns1v6));
        if (dns2v6 != null)
        {
            buffer.append(String.format(" %10s: %-20s \n", "DNS2", dns2v6));
        }

        MOut.getForCommand(this).print(buffer.toString());
        return true;
    }

    private boolean setDNSAction(IPMIOEMWebSettingCommand cmd) throws IPMIException
    {
        // A manual address is written only when that protocol's DNS is not in auto mode according
        // to the Redfish configuration.
        if(dnsProtocol == IPMIOEMDNSStateCommand.DNS_IPV4)
        {
            if(isRedfishDNSIPv4AutoMode(super.getConfig()))
            {
                MOut.getForCommand(this).println("Unable to set DNS in IPv4 auto mode");
                return false;
            }
        }
        else if(dnsProtocol == IPMIOEMDNSStateCommand.DNS_IPV6)
        {
            if(isRedfishDNSIPv6AutoMode(super.getConfig()))
            {
                MOut.getForCommand(this).println("Unable to set DNS in IPv6 auto mode");
                return false;
            }
        }
        else
        {
            MOut.getForCommand(this).println("Undefine protocol");
            return false;
        }

        // The raw address text from the command line is passed along with the protocol and slot
        // chosen in preValidate.
        boolean result = cmd.setDNS(getParameters()[0], dnsProtocol, dnsIndex);        
        if(result)
        {
            MOut.getForCommand(this).println("Done");
        }
        else
        {
            MOut.getForCommand(this).println("Set DNS failed");
        }
        return result;
    }
}
