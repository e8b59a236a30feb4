package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

/**
 * Power burst of all blades. On a MicroBlade CMM the index -1 makes runCommand pick every present
 * blade; on a SuperBlade CMM every slot up to the chassis size is sent. The two CMMs number the
 * burst types apart, so each subclass gives both.
 */
public abstract class BladeBurstAllAbstractCommand extends BladeBurstAbstractCommand {
	private final byte microBladeType;
	private final byte superBladeType;

	protected BladeBurstAllAbstractCommand(int microBladeType, int superBladeType) {
		this.microBladeType = (byte) microBladeType;
		this.superBladeType = (byte) superBladeType;
	}

	@Override
	public boolean preValidate() {

		byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config
				.getIp());

		if (IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID)
				|| IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID)
				|| IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(systemGUID)) {
			bladeIndexes = new byte[] { -1 };
			type = microBladeType;
			return true;
		}

		int maxSize = getBladeMaxSize();
		if (maxSize <= 0) {
			MOut.getForCommand(this).println("index(es) invalid");
			this.statusCode = IPMIExitCode.ParameterError;
			return false;
		}
		bladeIndexes = new byte[maxSize];
		for (int i = 0; i < maxSize; i++) {
			bladeIndexes[i] = (byte) (i + 1);
		}

		type = superBladeType;

		return true;
	}
}
