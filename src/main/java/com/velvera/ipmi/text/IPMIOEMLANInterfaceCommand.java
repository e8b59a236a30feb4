/*
 * Reads or sets the LAN interface mode through AMI OEM IPMI calls. preValidate maps the optional
 * first argument to a mode code. runCommand first fetches the capability bitmask, then prints the
 * current mode, sets the requested mode if the mask allows it, or reports invalid input.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIAMIOEMCommand;
import com.velvera.ipmi.IPMIException;

public class IPMIOEMLANInterfaceCommand extends SuperBladeCommand{

	/**
	 * Mode codes double as bit positions in the capability mask, so mode n is allowed when bit 1
	 * << n is set; 0xFF is the query marker.
	 */
	public static final byte GET_LAN_MODE = (byte) 0xFF;
	public static final byte DEDICATED = 0;
	public static final byte SHARE = 1;
	public static final byte FAILOVER = 2;
	public static final byte SHARE_AIOM = 3;
	public static final byte SHARE_AOC = 4;
	public static final byte FAILOVER_AIOM = 5;
	public static final byte FAILOVER_AOC = 6;
	public static final byte SHARE_ONBOARD = 7;
	public static final byte FAILOVER_ONBOARD = 8;
	
	private byte commandArgs;	
	
	@Override
	public boolean preValidate() {
		// 0xFE marks an argument matching none of 0-8; it reaches the default branch in
		// runCommand.
		commandArgs = (byte)0xFE;
		//Without any option only the current mode is queried
		if(parameters!=null){
			if (parameters[0].equalsIgnoreCase("0")) {
				this.commandArgs = DEDICATED;
			} else if (parameters[0].equalsIgnoreCase("1")) {
				this.commandArgs = SHARE;
			} else if (parameters[0].equalsIgnoreCase("2")) {
				this.commandArgs = FAILOVER;
			} else if (parameters[0].equalsIgnoreCase("3")) {
				this.commandArgs = SHARE_AIOM;
			} else if (parameters[0].equalsIgnoreCase("4")) {
				this.commandArgs = SHARE_AOC;
			} else if (parameters[0].equalsIgnoreCase("5")) {
				this.commandArgs = FAILOVER_AIOM;
			} else if (parameters[0].equalsIgnoreCase("6")) {
				this.commandArgs = FAILOVER_AOC;
			} else if (parameters[0].equalsIgnoreCase("7")) {
				this.commandArgs = SHARE_ONBOARD;
			} else if (parameters[0].equalsIgnoreCase("8")) {
				this.commandArgs = FAILOVER_ONBOARD;
			} 
		}else {
			this.commandArgs = (byte)0xFF;
		}
		// Always returns true, so invalid input is reported in runCommand, where the capability
		// list can be printed.
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		IPMIAMIOEMCommand amiOEM = new IPMIAMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
		// A failed capability read gives null and then mask 0, which the code below treats as no
		// restriction.
		int registerValue = getIntegerMask(getLANModeMask(amiOEM));

		switch (commandArgs) {
		case GET_LAN_MODE:
			statusCode = getLANMode(amiOEM, registerValue);
			break;
		case DEDICATED:
		case SHARE:
		case FAILOVER:
		case SHARE_AIOM:
		case SHARE_AOC:
		case FAILOVER_AIOM:
		case FAILOVER_AOC:
		case SHARE_ONBOARD:
		case FAILOVER_ONBOARD:
			statusCode = setLANMode(amiOEM, registerValue);
			break;
		default:
			statusCode = errorHandle(registerValue);
		}
	}

	private byte[] getLANModeMask(IPMIAMIOEMCommand amiOEM) {
		try {
			return amiOEM.getLANModeCap();
		} catch (IPMIException e) {
			return null;
		}
	}

	private int getLANMode(IPMIAMIOEMCommand amiOEM, int registerValue) throws IPMIException {
		try {
			printUsage(amiOEM.getLANMode(), registerValue);
			return 0;
		} catch (IPMIException e) {
			MOut.G(this).println(e.getMessage());
			return 149;
		}
	}

	private int setLANMode(IPMIAMIOEMCommand amiOEM, int registerValue) throws IPMIException {
		try {
			//If mask return = 0x0 , means that no support this feature
			if (registerValue == 0 || ((1 << commandArgs & registerValue)) != 0) {
				amiOEM.setLANMode(commandArgs);
				MOut.G(this).println("done");
				return 0;
			} else {
				MOut.G(this).println("This mode is not supported\n");
				// The return code is discarded, so a refusal returns 153 even if this query fails.
				getLANMode(amiOEM, registerValue);
				return 153;
			}
		} catch (IPMIException e) {
			MOut.G(this).println(e.getMessage());
			return 149;
		}
	}

	private int getIntegerMask(byte[] registerByte) {
		int mask = 0;
		if (registerByte != null) {
			// The low byte is taken unsigned and the second byte fills bits 8 and up; for example,
			// {0x87, 0x01} gives 0x187, which allows modes 0, 1, 2, 7 and 8.
			mask = registerByte[0] & 0xFF;
			if (registerByte.length > 1)
				mask = mask | (registerByte[1] << 8);
		}
		return mask;
	}

	private int errorHandle(int mask) {
		MOut.G(this).println("Invalid parameters");
		// GET_LAN_MODE is passed as the mode value, so the current-mode line shows the text for
		// 0xFF rather than a queried mode.
		printUsage(GET_LAN_MODE, mask);
		return 147;
	}

	private void printUsage(byte lanMode, int mask) {
		MOut.G(this)
				.println("Current LAN interface is [ " + IPMIAMIOEMCommand.getLanModeText(lanMode) + " ]");
		MOut.G(this).println("\n" + ((mask != 0)? "Supported parameter " : "Parameter ") + "for setting:");
		// With mask 0 only modes 0-2 are listed; modes 3-8 appear only when their bit is set.
		if (mask == 0 || ((mask & 0x01) != 0))
			MOut.G(this).println("0:Dedicated");
		if (mask == 0 || ((mask & 0x02) != 0))
			MOut.G(this).println("1:Shared");
		if (mask == 0 || ((mask & 0x04) != 0))
			MOut.G(this).println("2:Failover");
		if ((mask & 0x08) != 0)
			MOut.G(this).println("3:Share-AIOM");
		if ((mask & 0x10) != 0)
			MOut.G(this).println("4:Share-AOC");
		if ((mask & 0x20) != 0)
			MOut.G(this).println("5:Failover-AIOM");
		if ((mask & 0x40) != 0)
			MOut.G(this).println("6:Failover-AOC");
		if ((mask & 0x80) != 0)
			MOut.G(this).println("7:Share-Onboard");
		if ((mask & 0x100) != 0)
			MOut.G(this).println("8:Failover-Onboard");
	}
}
