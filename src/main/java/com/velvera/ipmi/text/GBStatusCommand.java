/*
 * Prints the status of one switch in one of two chassis families, chosen in preValidate from the
 * system GUID found for the configured IP. On the MicroBlade path, the switch argument is resolved
 * by SwitchInfo and read through a MicroBlade OEM command; this path skips the master check. On
 * the other path, runCommand requires the master, loads the switch entities through
 * BladeSystemEntity, and prints the gigabit or 10G entry that matches the index. preValidate must
 * run before runCommand, because it sets the field that picks the path.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.GigabitSwitchEntity;
import com.velvera.ipmi.blade.TenGSwitchEntity;
import com.velvera.ipmi.microblade.SwitchInfo;

public class GBStatusCommand extends SuperBladeCommand
{
	/**
	 * Set only by preValidate and read by runCommand; it stays false if preValidate has not run.
	 */
	boolean isMicroBlade = false;
    public GBStatusCommand()
	{
		super.setMasterCheckingRequired(true);
    }

    public boolean preValidate()
	{
        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		
        if(IPMIMessagingCommand.isMicroBladeCMMGUID(guid) || 
			IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid) ||
			IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid)) {
            isMicroBlade = true; 
            // getIndex returns -1 for an unrecognised switch name, so here the argument need not
            // be a number.
            if(SwitchInfo.getIndex((String) preParameters.get(1)) == -1) {
                MOut.getForCommand(this).println("Gigabit switch Index out of range");
                return false;
            } else{
                return true;
            }            
        }
		// This path accepts only numeric indices 1 through 4; other text makes parseByte throw.
		byte index = Byte.parseByte((String)preParameters.get(1));
		if ((index < 1) || (index > 4))
		{
			MOut.getForCommand(this).println("Gigabit switch Index out of range");
			return false;
		}
		
		return true;
	}

	public void runCommand() throws Exception
	{
        if(isMicroBlade) {
            // The new OEM command reuses the open IPMI interface of the existing one, so no second
            // connection is made.
            IPMIMicroBladeOEMCommand oemCmd = new IPMIMicroBladeOEMCommand(null);
            oemCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
            int index = SwitchInfo.getIndex((String)preParameters.get(1));
            StringBuffer sb = new StringBuffer();
            StringBuffer sb2 = new StringBuffer();
            SwitchInfo switchInfo = oemCmd.getSwitch((byte)index, (byte)1);
            // The headers are printed even when the switch is absent and only the data rows stay
            // empty, so this path always ends with status 0.
            if (switchInfo.isPresent()){
                sb.append(switchInfo.to7UStatusFormatedString1());
                sb2.append(switchInfo.to7UStatusFormatedStringLine2());
            }
            MOut.getForCommand(this).print(switchInfo.to7UStatusFormatedHeader1());
            MOut.getForCommand(this).print(sb.toString());
            MOut.getForCommand(this).println("");
            MOut.getForCommand(this).print(switchInfo.to7UStatusFormatedHeaderLine2());
            MOut.getForCommand(this).print(sb2.toString());
            statusCode = 0;
            return;
        }
		// Only the non-MicroBlade path reaches this master check, because the branch above always
		// returns first.
		if (!isMaster)
		{
			printSlaveCMMUnavailableMessage(); 
			statusCode = 0x96;
			return;
		}		
		BladeSystemEntity bse = new BladeSystemEntity(config);
		// All queries are switched off, and then only the gigabit switch and InfiniBand queries
		// are switched back on, which keeps getData to what this command prints.
		bse.setEnableAllQuery(false);
		bse.setIsQueryGigabitSwitchEntity(true);
		bse.setIsQueryInfiniBandEntity(true);
		bse.getData();
		// getData reports a failed login through this flag rather than by throwing, so it is
		// checked before any entity is read.
		if (!bse.isLoginSuccessful)
		{
			MOut.getForCommand(this).println("Login error!");
			statusCode = 0x92;
			return;
		}
		byte index = Byte.parseByte((String)preParameters.get(1));
		if(index == 1 || index == 2)
		{
			// Indices 1 and 2 always come from the gigabit array, at slots 0 and 1.
			GigabitSwitchEntity gbsw = bse.getGigabitSwitchs()[index-1];
			if (gbsw.getPresent() == 0)
			{
				MOut.getForCommand(this).println("Gigabit Switch " + index + " is not presented");
				statusCode = 0x97;
				return;
			}
			MOut.getForCommand(this).print(gbsw.toFormatedHeader());
			MOut.getForCommand(this).print(gbsw.toFormatedString());
			if(gbsw.showModelName)
			{
				MOut.getForCommand(this).print(gbsw.toFormatedHeaderLine2());
				MOut.getForCommand(this).print(gbsw.toFormatedStringLine2());
			}
		}
		else if(index == 3 || index == 4)
		{
			// A four-entry gigabit array holds switches 3 and 4 directly; otherwise they are read
			// from the 10G array.
			if(bse.getGigabitSwitchs().length == 4)
			{
				GigabitSwitchEntity gbsw = bse.getGigabitSwitchs()[index-1];
				if (gbsw.getPresent() == 0)
				{
					MOut.getForCommand(this).println("Gigabit Switch " + index + " is not presented");
					statusCode = 0x97;
					return;
				}
				MOut.getForCommand(this).print(gbsw.toFormatedHeader());
				MOut.getForCommand(this).print(gbsw.toFormatedString());
				if(gbsw.showModelName)
				{
					MOut.getForCommand(this).print(gbsw.toFormatedHeaderLine2());
					MOut.getForCommand(this).print(gbsw.toFormatedStringLine2());
				}
			}
			else
			{
				// switches 3 and 4 map onto the 10G switch slots
				TenGSwitchEntity gbsw = bse.getTenGSwitches()[index-1-2];
				// A zero or negative present value, or an entry that is not a 10G switch, counts
				// as absent.
				if (gbsw.getPresent() <= 0 || !gbsw.is10GSwitch())
				{
					MOut.getForCommand(this).println("10 Gigabit Switch " + index + " is not presented");
					statusCode = 0x97;
					return;
				}
				MOut.getForCommand(this).print(gbsw.toFormatedHeader());
				MOut.getForCommand(this).print(gbsw.toFormatedString());
				if(gbsw.showModelName)
				{
					MOut.getForCommand(this).print(gbsw.toFormatedHeaderLine2());
					MOut.getForCommand(this).print(gbsw.toFormatedStringLine2());
				}
			}
		}
		// Reached only after a switch was printed; every absent or failed case returned earlier
		// with its own code.
		statusCode = 0;
	}
}
