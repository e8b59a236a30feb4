/*
 * Clears the MEL through an OEM command bound to the current IPMI interface.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.IPMIOEMCommand;

public class IPMIMelInfoCommand extends IPMICommand {
	private static final String PREFIX = "[IPMIMelInfoCommand]";

	public IPMIMelInfoCommand(Context context, String ip, String username,
			String password, String channelMapUid, boolean useMapUid) {
		super(context, ip, username, password, channelMapUid, useMapUid);
	}
	
	public boolean clearMelInfo() {
		IPMILog.LogD(PREFIX, "[clearMelInfo]");
		// A new command object is bound to whatever interface mIpmiCMMOEMCommand holds now. The
		// library's boolean result is passed straight back to the caller.
		final IPMIOEMCommand infoCommand = new IPMIOEMCommand(mIpmiCMMOEMCommand.getIPMIInterface());
		return infoCommand.clearSyslogWithLog();
	}

}
