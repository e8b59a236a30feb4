/*
 * Deletes an IP access rule by its user-facing number from 1 to 10. preValidate parses the single
 * parameter into id. runCommand repeats the add command's checks for support, board generation,
 * product key and lockdown, then sends setIpCtrl operation 2 with a one-byte, 0-based slot.
 * statusCode is 153 when unsupported, 149 when the delete fails and 0 on success.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.nio.ByteBuffer;

public class IPMIOEMIpCtrlDeleteCommand extends IPMIX10OEMWebSettingAbstractCommand
{
    @Override
    public boolean preValidate()
    {
        // Exactly one parameter is required; zero or several print the short usage line.
        if (parameters != null && parameters.length == 1)
        {
            try
            {                    
                id = Byte.parseByte(parameters[0]);
            }
            catch (NumberFormatException e)
            {
                MOut.getForCommand(this).println("rule no should be number" );
                MOut.getForCommand(this).println("delete <rule no>" );
                return false;
            }
            
            // parseByte already limits input to -128 to 127; this check narrows it to 1 to 10.
            if(id < 1 || id > 10) {
                MOut.getForCommand(this).println("rule no should be 1-10" );
                MOut.getForCommand(this).println("delete <rule no>" );
                return false;
            }
        }
        else
        {
            MOut.getForCommand(this).println("delete <rule no>" );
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
        
        // rule numbers are 1-based for the user, 0-based on the device
        ByteBuffer allocate = ByteBuffer.allocate(1);
        // Rule 1 goes out as slot 0 and rule 10 as slot 9, the same slot ids the add command
        // scans. The pre-decrement also lowers the field itself.
        allocate.put(--id);

        if (!cmd.setIpCtrl((byte) 2, allocate.array()))
        {
            MOut.getForCommand(this).println("Delete ip access rule failed");
            statusCode = 149;
            return;
        }

        MOut.getForCommand(this).println("Done");
        statusCode = 0;
    }

    /**
     * Holds the 1-based rule number from preValidate until runCommand converts it.
     */
    private byte id;
}
