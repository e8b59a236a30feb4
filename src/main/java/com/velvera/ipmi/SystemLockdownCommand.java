/*
 * Reads and sets a lockdown state held in a system-info parameter. The two request builders send
 * fixed command bytes with parameter byte 53 and return the raw reply. isSystemLocked and
 * setSystemLocked turn that reply into a boolean or an exception.
 */
package com.velvera.ipmi;

public class SystemLockdownCommand extends IPMICommand
{

    public SystemLockdownCommand(IPMIInterface ipmiInterface)
    {
        super(ipmiInterface);
    }

    public void API_______________________()
    {
    }

    public IPMIMessage getSystemInfoParametersCommand()
    {
        IPMIMessage request = new IPMIMessage();
        byte dataBytes[] = {
            53, 0
        };
        request.setCommandAndData((byte)-64, (byte)-96, dataBytes);
        IPMIMessage response = ipmiInterface.send(request);
        return response;
    }

    public IPMIMessage setSystemInfoParametersCommand(byte state)
    {
        IPMIMessage request = new IPMIMessage();
        byte dataBytes[] = {
            53, 1, state
        };
        request.setCommandAndData((byte)-64, (byte)-96, dataBytes);
        IPMIMessage response = ipmiInterface.send(request);
        return response;
    }

    public void CMD_______________________()
    {
    }

    /**
     * Reports locked only when a reply arrived with completion code 0 and its first data byte is
     * 1. A missing reply or an error code reads as unlocked.
     */
    public boolean isSystemLocked()
    {
        IPMIMessage request = getSystemInfoParametersCommand();
        boolean locked = false;
        if(request != null && request.completionCode == 0)
            locked = request.data[0] == 1;
        return locked;
    }

    /**
     * Throws on a missing reply or a nonzero completion code, taking the error text from
     * GlobalDefine; otherwise it returns true, so it never returns false.
     */
    public boolean setSystemLocked(byte state)
        throws Exception
    {
        IPMIMessage request = setSystemInfoParametersCommand(state);
        if(request == null)
            throw new Exception((new StringBuilder()).append("get system lockdown status failed").toString());
        if(request.completionCode != 0)
            throw new Exception((new StringBuilder()).append(GlobalDefine.getCompletionCodeString(request.completionCode)).toString());
        else
            return true;
    }

    /**
     * These are the values for the state argument, and isSystemLocked compares the reply against
     * 1.
     */
    public static final byte SYSTEMLOCK = 1;
    public static final byte SYSTEMUNLOCK = 0;

}
