/*
 * Burst reset: requires index arguments, parses them according to the chassis kind found from the
 * GUID, and sets an operation code that differs by path, 3 on MicroBlade chassis and 2 otherwise.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

public class BladeBurstResetCommand extends BladeBurstAbstractCommand {

	@Override
	public boolean preValidate() {

		if (parameters == null) {
			MOut.getForCommand(this).println("index(es) required");
			statusCode = 147;
			return false;
		}

		byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config
				.getIp());

		if (IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID)
				|| IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID)
				|| IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(systemGUID)) {
			if (!getMicroBladeIndexes()) {
				MOut.getForCommand(this).println("index(es) invalid");
				this.statusCode = 147;
				return false;
			}

			type = 3;

			return true;

		}

		// Only indexes that survive filtering reach bladeIndexes; if none do, status 147 is set
		// and false returned.
		if (!getBladeIndexes()) {
			MOut.getForCommand(this).println("index(es) invalid");
			this.statusCode = 147;
			return false;
		}

		type = 2;

		return true;

	}

}
