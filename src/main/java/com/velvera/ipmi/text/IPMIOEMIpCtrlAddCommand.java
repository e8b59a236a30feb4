/*
 * Adds an IP access rule (address, netmask and an accept or drop policy) to the first free slot of
 * a ten-slot table. preValidate requires exactly three parameters and stores them in the ip,
 * netmask and policy fields. runCommand checks device support, board generation, product key and
 * lockdown, in that order, then scans slots 0 to 9 with getIpCtrlRule and writes a 10-byte record
 * with setIpCtrl operation 1. statusCode is 153 when unsupported, 149 when the table is full or
 * the write fails, and 0 on success.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPMIOEMIpCtrlAddCommand extends IPMIX10OEMWebSettingAbstractCommand
{
    @Override
    public boolean preValidate()
    {
        if (parameters != null && parameters.length == 3)
        {
            try
            {
                String regex=  "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(parameters[0]);
                if(!m.matches())
                {
                    // A failed match is raised as NumberFormatException so it shares the catch
                    // with conversion failures from ipToBytes.
                    throw new NumberFormatException();
                }
                
                ip = ByteUtility.ipToBytes(parameters[0]);
            }
            catch (NumberFormatException e)
            {
                MOut.getForCommand(this).println("ip address should be ###.###.###.###");
                MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ipCtrl add <ip address> <netmask> <policy> \n\nFor Policy:\nAccept : 1\nDrop   : 0\n");
                return false;
            }
            
            try
            {
                // The netmask is checked only against the same address pattern, so any four octets
                // are accepted, including ones that are not contiguous masks.
                String regex=  "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(parameters[1]);
                if(!m.matches())
                {
                    throw new NumberFormatException();
                }
                
                netmask = ByteUtility.ipToBytes(parameters[1]);
            }
            catch (NumberFormatException e)
            {
                MOut.getForCommand(this).println("netmask should be ###.###.###.###");
                MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ipCtrl add <ip address> <netmask> <policy> \n\nFor Policy:\nAccept : 1\nDrop   : 0\n");
                return false;
            }
            
            try
            {
                // parseByte accepts -128 to 127, and the check below narrows this to 0 (drop) or 1
                // (accept).
                policy = Byte.parseByte(parameters[2]);
            }
            catch (NumberFormatException e)
            {
                MOut.getForCommand(this).println("policy should be number" );
                MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ipCtrl add <ip address> <netmask> <policy> \n\nFor Policy:\nAccept : 1\nDrop   : 0\n");
                return false;
            }
            
            if(policy < 0 || policy > 1) {
                MOut.getForCommand(this).println("Policy error");
                MOut.getForCommand(this).println("Accept : 1");
                MOut.getForCommand(this).println("Drop   : 0");
                
                return false;
            }
        }
        else
        {
            MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ipCtrl add <ip address> <netmask> <policy> \n\nFor Policy:\nAccept : 1\nDrop   : 0\n");
            return false;
        }
          
        return true;
    }

    @Override
    public void runCommand() throws Exception
    {

        if(!this.isX10CFGSupported())
        {
            MOut.getForCommand(this).println("This device is not supported ");
            statusCode = 153;
            return;
        }
        // Only boards that report isBeforeX12 can use this command; newer ones are sent to the
        // Redfish command.
        if (!this.isBeforeX12())
        {
            MOut.getForCommand(this).println("IPCtrl command is not supported on this device, you may try redfish ipctrl command instead.");
            statusCode = 153;
            return;
        }
        if(this.checkIfSWProductKeyNotActivated())
        {            
            return;
        }
        
        if(this.checkIfSystemLockdown())
        {            
            return;
        }
    
        IPMIOEMWebSettingCommand cmd = new IPMIOEMWebSettingCommand( null );
        cmd.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
        
        byte id;
        // The scan stops at the first slot whose rule is not exactly 9 bytes, including a null
        // rule. If none is free, id ends at 10.
        for(id = 0; id < 10; id++)
        {
            byte[] ruleValue = cmd.getIpCtrlRule(id);

            if(ruleValue != null && ruleValue.length == 9) // a used rule is 9 bytes
            {
                continue;
            }

            break;
        }

        // All ten slots hold 9-byte rules, so nothing is written.
        if (id >= 10)
        {
            MOut.getForCommand(this).println("The ip access rule is full");
            statusCode = 149;
            return;
        }
        
        // add the new rule into the first free id
        ByteBuffer allocate = ByteBuffer.allocate(10);
        // The record is 1 byte of slot id, 4 address bytes, 4 mask bytes and 1 policy byte, which
        // fills the 10-byte buffer exactly when ipToBytes yields 4 bytes each.
        allocate.put(id).put(ip).put(netmask).put(policy);

        // Operation code 1 adds a rule here; the delete command sends code 2 with just a slot id.
        if (!cmd.setIpCtrl((byte) 1, allocate.array()))
        {
            MOut.getForCommand(this).println("Set ip access rule failed");
            statusCode = 149;
            return;
        }

        MOut.getForCommand(this).println("Done");
        statusCode = 0;
    }

    /**
     * These three fields are filled only by preValidate, and runCommand reads them without
     * checking them again.
     */
    private byte policy;
    private byte[] netmask;
    private byte[] ip;
}
