/*
 * Switches a blade's power up or down, asks for a soft shutdown or reset, or reports the power
 * state when no subcommand is given. preValidate must run first on the same instance. It decides
 * from the CMM's system GUID whether the chassis is MicroBlade, checks the blade argument in the
 * form that chassis uses (a label such as "A3" or a number), and stores the parsed subcommand.
 * runCommand then branches on isMicroBlade. The MicroBlade path drives node 0 through node-status
 * calls. The other path loads chassis inventory through BladeSystemEntity and calls the CMM's 12V,
 * graceful power-down and reset commands. Every outcome is printed as text and stored in
 * statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class BladePowerCommand extends SuperBladeCommand{
	/**
	 * These subcommand codes are local to this class; NO_COMMAND means a bare status query.
	 */
	public final static int ON = 0;
	public final static int OFF = 1;
	public final static int GRACEFULSHUTDOWN = 2;
	public final static int RESET = 3;
	public final static int NO_COMMAND = 99;
	/**
	 * Stays -1 until preValidate assigns it. A -1 reaches the default branches in runCommand,
	 * which send nothing.
	 */
	private int subCommand = -1;
	/**
	 * Written by preValidate and read by runCommand, so the two calls must share one instance.
	 */
	boolean isMicroBlade = false;
	public BladePowerCommand() {
		super();
		super.setMasterCheckingRequired(true);
	}

	public String[] getSubCommandsForTabCompletion() {
		return new String[] { "up", "down", "softshutdown", "reset", };
	}

	public boolean preValidate() {
		int maxSize = getBladeMaxSize();
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
		// Any of the three MicroBlade CMM GUID variants selects label-based blade addressing.
		if ( IPMIMessagingCommand.isMicroBladeCMMGUID(guid) || IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid) || IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid)) 
		{
			isMicroBlade = true;
			// preParameters index 1 holds the blade argument; a negative index from getBladeIndex
			// rejects the label.
			if ((byte) NodeSensorInfo.getBladeIndex(preParameters.get(1)) < 0) 
			{
				MOut.getForCommand(this).println("The blade index must be A1-A14 or B1-B14");
				return false;
			}
		}
		else
		{
			// The numeric form must lie in 1..getBladeMaxSize(). Text that is not a number, or a
			// number outside the byte range, throws NumberFormatException, and nothing here
			// catches it.
			byte number = Byte.parseByte(preParameters.get(1));
			if (number < 1 || number > maxSize) {
				MOut.getForCommand(this).println("blade Index out of range");
				return false;
			}
		}
		// Only the first parameter is read, without regard to case; any further words are ignored.
		if (parameters != null) {
			if (parameters[0].equalsIgnoreCase("up")) {
				subCommand = ON;
			} else if (parameters[0].equalsIgnoreCase("down")) {
				subCommand = OFF;
			} else if (parameters[0].equalsIgnoreCase("softshutdown")) {
				subCommand = GRACEFULSHUTDOWN;
			} else if (parameters[0].equalsIgnoreCase("reset")) {
				subCommand = RESET;
			} else {
				printUsage();
				return false;
			}
		} else {
			subCommand = NO_COMMAND;
		}
		return true;
	}
	
	public void printUsage()
	{
		MOut.getForCommand(this).println("Available commands: up, down, softshutdown, reset");	
	}
	

	public void runCommand() throws Exception {
		if( isMicroBlade )
		{
			// Built with null and then given the CMM command's interface, so it reuses that
			// connection.
			IPMIMicroBladeOEMCommand microBladeOemCommand = new IPMIMicroBladeOEMCommand(null);
			microBladeOemCommand.setIPMIInterface(this.ipmiCMMOEMCommand
					.getIPMIInterface());
			String bladeIndex = preParameters.get(1);
			byte bladeIndexValue = (byte) NodeSensorInfo.getBladeIndex(bladeIndex);
			BladeRemoteInfo bladeRemoteInfo = microBladeOemCommand.getBladeRemoteInfo(bladeIndexValue);
			// The blade must report an initialized node 0 and be present in its remote info;
			// otherwise the command stops with 151.
			if (  microBladeOemCommand.getNodeStatus(bladeIndexValue, (byte) 0 ) .initialized() && bladeRemoteInfo.isPresent())
			{
				switch (subCommand) {
				case ON:
					// The third argument encodes the action as this switch uses it: 1 up, 0 down,
					// 5 soft shutdown, 3 reset.
					microBladeOemCommand.setNodeStatus(bladeIndexValue, 0, 1 );
					super.statusCode = 0;
					MOut.getForCommand(this).println("Done");
					break;
				case OFF:
					microBladeOemCommand.setNodeStatus(bladeIndexValue, 0, 0 );
					super.statusCode = 0;
					MOut.getForCommand(this).println("Done");
					break;
				case GRACEFULSHUTDOWN:
					microBladeOemCommand.setNodeStatus(bladeIndexValue, 0, 5 );
					super.statusCode = 0;
					MOut.getForCommand(this).println("Done");
					break;
				case RESET:
					microBladeOemCommand.setNodeStatus(bladeIndexValue, 0, 3 );
					super.statusCode = 0;
					MOut.getForCommand(this).println("Done");
					break;
				case NO_COMMAND:
					String powerString;
					// The state shows "On" only when this status value equals 1; any other value
					// shows "Off".
					if (microBladeOemCommand.getNodeStatus(bladeIndexValue, 0) == 1 ) {
						powerString = "On";
					} else {
						powerString = "Off";
					}
					MOut.getForCommand(this).println("Power: " + powerString);
					printUsage();
					super.statusCode = 0;
					break;

				default:
					break;
				}
				// This overwrites statusCode with 0 after every branch, including the default
				// branch.
				super.statusCode = 0;
			}
			else
			{
				MOut.getForCommand(this).println("Blade " + bladeIndex + " is not presented");
				super.statusCode = 151;
				return;
			}
		}
		else
		{
			// The master check applies only to the non-MicroBlade path.
			if (!isMaster) {
				printSlaveCMMUnavailableMessage();
				super.statusCode = 150;
				return;
			}
			byte bladeIndex = Byte.parseByte(preParameters.get(1));
	
			BladeSystemEntity bse = new BladeSystemEntity(config);
			// Turning off the all-query and turning on only the blade and motherboard-sensor
			// entities limits what getData fetches.
			bse.setEnableAllQuery(false);
			bse.setIsQueryBladeEntity(true);
			bse.setIsQueryMBSensorEntity(true);
			bse.getData();
			if (!bse.isLoginSuccessful) {
				MOut.getForCommand(this).println("Login error!");
				super.statusCode = 146;
				return;
			}
	
			BladeEntity blades[] = bse.getBlades();
			// Blade numbers are 1-based, so blade 3 reads blades[2].
			BladeEntity blade = blades[bladeIndex - 1];
	
			if (blade.getPresent() == 0) {
				MOut.getForCommand(this).println("Blade " + bladeIndex + " is not presented");
				super.statusCode = 151;
				return;
			}
	
			switch (subCommand) {
			case ON: {
				// enableP12V returns 0 for success (status 0), 1 for insufficient power (status
				// 215), and any other value for failure (status 149).
				int powerRet = ipmiCMMOEMCommand.enableP12V(bladeIndex,
						(byte) 1);
				if (powerRet == 0) {
					MOut.getForCommand(this).println("Done");
					super.statusCode = 0;
				} else if (powerRet == 1) {
					MOut.getForCommand(this).println("No enough power");
					super.statusCode = 215;
				} else {
					MOut.getForCommand(this).println("Failed");
					super.statusCode = 149;
				}
				break;
			}
	
			case OFF: {
				int powerRet = ipmiCMMOEMCommand.enableP12V(bladeIndex, (byte) 0);
				if (powerRet == 0) {
					MOut.getForCommand(this).println("Done");
					super.statusCode = 0;
				} else if (powerRet == 1) {
					MOut.getForCommand(this).println("No enough power");
					super.statusCode = 215;
				} else {
					MOut.getForCommand(this).println("Failed");
					super.statusCode = 149;
				}
				break;
			}
	
			case GRACEFULSHUTDOWN:
				if (ipmiCMMOEMCommand.gracefulPowerDownBlade(bladeIndex)) {
					MOut.getForCommand(this).println("Done");
					super.statusCode = 0;
				} else {
					MOut.getForCommand(this).println("Failed");
					super.statusCode = 149;
				}
				break;
	
			case RESET:
				if (ipmiCMMOEMCommand.resetBlade(bladeIndex)) {
					MOut.getForCommand(this).println("Done");
					super.statusCode = 0;
				} else {
					MOut.getForCommand(this).println("Failed");
					super.statusCode = 149;
				}
				break;
	
			case NO_COMMAND:
				String powerString;
				// Power counts as on only when the 12V enable and the 3.3V flags are both set.
				if (blade.isV12vEnable() && blade.isV3_3v()) {
					powerString = "On";
				} else {
					powerString = "Off";
				}
				MOut.getForCommand(this).println("Power: " + powerString);
				printUsage();
				super.statusCode = 0;
				break;
	
			default:
				break;
			}
		}
	}
}
