/*
 * Runs chassis power actions, boot device selection and power cycling through IPMI chassis calls.
 * preValidate turns the arguments into a SubCommand plus, where needed, a boot device and a cycle
 * interval held in fields, printing usage and returning false on any bad form; runCommand then
 * dispatches on those fields. Validation runs in three steps: choosing the subcommand, a first
 * switch checking argument counts for down, softshutdown, reset and bootoption, and a second
 * switch parsing the cycle arguments. Each action reports Done with status 0 or Failed with 0x95.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine.BootDevice;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIOEMCommand;

public class IPMIPowerCommand extends SuperBladeCommand {
	/**
	 * The user words differ from these names: up maps to ON, down to OFF and softshutdown to
	 * GRACEFULSHUTDOWN.
	 */
	enum SubCommand {
		STATUS,
		ON,
		OFF,
		GRACEFULSHUTDOWN,
		RESET,
		BOOTOPTION,
		CYCLE,
		NO_COMMAND,
		DIAG
	};

	/**
	 * Set by preValidate and read by runCommand; NO_COMMAND when no arguments are given.
	 */
	private SubCommand subCommand = SubCommand.NO_COMMAND;
	/**
	 * Target for bootoption and for cycle PXE; in the cycle path only PXE causes a boot setting,
	 * so this BIOS default means no boot change there.
	 */
	private BootDevice bootDevice = BootDevice.BIOS;
	/**
	 * Interval in seconds per the usage text; 0 means the interval is not sent, as runCommand only
	 * sends values above 0.
	 */
	private byte cycleInterval = 0;

	@Override
	public String[] getSubCommandsForTabCompletion() {
		String[] cmds = {"status", "up", "down", "softshutdown", "reset", "bootoption", "cycle", "diag"};
		return cmds;
	}

	@Override
	public boolean preValidate(){
		// Starts true so that use without arguments and subcommands with no checks below (status,
		// up, diag) pass.
		boolean success_subCmd = true;
		if (parameters != null){
			// get sub command
			if (parameters[0].equalsIgnoreCase("status")){
				subCommand = SubCommand.STATUS;
			} else if ((parameters[0].equalsIgnoreCase("up"))){
				subCommand = SubCommand.ON;
			} else if ((parameters[0].equalsIgnoreCase("down"))){
				subCommand = SubCommand.OFF;
			} else if ((parameters[0].equalsIgnoreCase("softshutdown"))){
				subCommand = SubCommand.GRACEFULSHUTDOWN;
			} else if ((parameters[0].equalsIgnoreCase("reset"))){
				subCommand = SubCommand.RESET;
			} else if ((parameters[0].equalsIgnoreCase("bootoption"))){
				subCommand = SubCommand.BOOTOPTION;
			} else if ((parameters[0].equalsIgnoreCase("cycle"))){
				subCommand = SubCommand.CYCLE;
			} else if ((parameters[0].equalsIgnoreCase("diag"))) {
				subCommand = SubCommand.DIAG;
			} else {
				// An unknown word leaves subCommand at NO_COMMAND for a fresh instance, neither
				// switch touches it, and usage is printed at the end.
				success_subCmd = false;
			}

		} else {
			subCommand = SubCommand.NO_COMMAND;
			success_subCmd = true;
		}


		// Checks argument counts: down, softshutdown and reset take no extra words, so "down now"
		// fails.
		switch (subCommand) {
			case OFF:
			case GRACEFULSHUTDOWN:
			case RESET:
				// ipmi power down/softshutdown/reset
				// user may add extra parameter for this command
				if (parameters != null && parameters.length != 1)
					success_subCmd = false;
				break;
			case BOOTOPTION:
				// ipmi power bootoption [option] {persistent}

				if (parameters != null && parameters.length == 1) {
					success_subCmd = true;
				} else if (parameters != null && (parameters.length == 2 || parameters.length == 3)) {

					// Index words 1..14 and 0 map to boot devices in the same order that
					// printBootOptionIndex shows; "bootoption 9" selects UEFI_HD.
					if (parameters[1].equalsIgnoreCase("1")) {
						bootDevice = BootDevice.PXE;
					} else if (parameters[1].equalsIgnoreCase("2")) {
						bootDevice = BootDevice.HD_DEFAULT;
					} else if (parameters[1].equalsIgnoreCase("3")) {
						bootDevice = BootDevice.CD_DVD;
					} else if (parameters[1].equalsIgnoreCase("4")) {
						bootDevice = BootDevice.BIOS;
					} else if (parameters[1].equalsIgnoreCase("5")) {
						bootDevice = BootDevice.USB_KEY;
					} else if (parameters[1].equalsIgnoreCase("6")) {
						bootDevice = BootDevice.USB_HDD;
					} else if (parameters[1].equalsIgnoreCase("7")) {
						bootDevice = BootDevice.USB_FLOPPY;
					} else if (parameters[1].equalsIgnoreCase("8")) {
						bootDevice = BootDevice.USB_CD_DVD;
					} else if (parameters[1].equalsIgnoreCase("9")) {
						bootDevice = BootDevice.UEFI_HD;
					} else if (parameters[1].equalsIgnoreCase("10")) {
						bootDevice = BootDevice.UEFI_CD_DVD;
					} else if (parameters[1].equalsIgnoreCase("11")) {
						bootDevice = BootDevice.UEFI_USB_KEY;
					} else if (parameters[1].equalsIgnoreCase("12")) {
						bootDevice = BootDevice.UEFI_USB_HDD;
					} else if (parameters[1].equalsIgnoreCase("13")) {
						bootDevice = BootDevice.UEFI_USB_CDDVD;
					} else if (parameters[1].equalsIgnoreCase("14")) {
						bootDevice = BootDevice.UEFI_PXE;
					} else if (parameters[1].equalsIgnoreCase("0")) {
						bootDevice = BootDevice.NONE;
					} else {
						success_subCmd = false;
					}

					// The optional third word is the persistent flag and must parse to 0 or 1, so
					// "bootoption 1 2" is rejected.
					if(parameters.length==3){
						try {
							int intValue = Integer.valueOf(parameters[2]);
							if(intValue < 0 || intValue > 1){
								success_subCmd = false;
							}
						}catch (NumberFormatException e) {
							success_subCmd = false;
						}
					}
				} else {
					success_subCmd = false;
				}

				break;
		}

		// Cycle is checked only here, since the first switch has no case for it.
		if (parameters != null) {
			switch (subCommand) {
				case CYCLE:
					// ipmi power cycle {interval | PXE} or ipmi power cycle PXE {interval}
					// for example: ipmi power cycle 60
                    if (parameters.length == 1){
                        cycleInterval = 0;
                        success_subCmd = true;
                    }else if(parameters.length == 2){
                        if(ByteUtility.isNumeric(parameters[1])){
                            try {
                                cycleInterval = Byte.valueOf(parameters[1]);
                            } catch (NumberFormatException e) {
                                printUsage();
                                return false;
                            }
                            success_subCmd = true;
                        }else{
                            if (parameters[1].equalsIgnoreCase("PXE")) {
                                bootDevice = BootDevice.PXE;
                                success_subCmd = true;
                            }else{
                                printUsage();
                                return false;
                            }
                        }
                    }
					else if (parameters.length == 3) {
						// With three words the second must be PXE and the third the interval, so
						// "cycle 10 PXE" is rejected.
						if (parameters[1].equalsIgnoreCase("PXE")) {
							bootDevice = BootDevice.PXE;
							if(ByteUtility.isNumeric(parameters[2])){
								try {
									cycleInterval = Byte.valueOf(parameters[2]);
								} catch (NumberFormatException e) {
									printUsage();
									return false;
								}
								success_subCmd = true;
							}
							else{
								printUsage();
								return false;
							}
						}
						else {
							printUsage();
							return false;
						}
					}
					else {
						printUsage();
						return false;
					}
					break;
			}
		}

		// Failures from the subcommand word or the first switch are reported here; cycle errors
		// have already returned.
		if (success_subCmd){
			return true;
		}else{
			printUsage();
			return false;
		}
	}

	public void printUsage(){
		MOut.getForCommand(this).println("Available commands:");
		MOut.getForCommand(this).println("status                           power status");
		MOut.getForCommand(this).println("up                               power up system");
		MOut.getForCommand(this).println("down                             power down system");
		MOut.getForCommand(this).println("softshutdown                     power soft shutdown");
		MOut.getForCommand(this).println("reset                            power reset");
		MOut.getForCommand(this).println("bootoption [Index][Persistent]   Force a boot device in next boot only");
		MOut.getForCommand(this).println("cycle [interval]                 power cycle");
		MOut.getForCommand(this).println("diag                             pulse diagnostic interrupt");
		MOut.getForCommand(this).println("");
		MOut.getForCommand(this).println("");
		MOut.getForCommand(this).println("Ex: set power cycle interval as 10 seconds and execute power cycle");
		MOut.getForCommand(this).println("IPMI>ipmi power cycle 10");
		MOut.getForCommand(this).println("");
		printBootOptionIndex();
	}


	/**
	 * The numbers printed here have to match the index parsing in preValidate.
	 */
	public void printBootOptionIndex(){
		MOut.getForCommand(this).println("For bootoption index :");
		MOut.getForCommand(this).println("1: PXE              2:  Hard-drive");
		MOut.getForCommand(this).println("3: CD/DVD           4:  Bios");
		MOut.getForCommand(this).println("5: USB KEY          6:  USB HDD");
		MOut.getForCommand(this).println("7: USB Floppy       8:  USB CD/DVD");
		MOut.getForCommand(this).println("9: UEFI Hard-drive  10: UEFI CD/DVD");
		MOut.getForCommand(this).println("11: UEFI USB KEY    12: UEFI USB HDD");
		MOut.getForCommand(this).println("13: UEFI USB CD/DVD 14: UEFI PXE");
		MOut.getForCommand(this).println("0: NONE");
		MOut.getForCommand(this).println("Options requested to be persistent :");
		MOut.getForCommand(this).println("0: Disable. Options apply to next boot only [Default]");
		MOut.getForCommand(this).println("1: Enable. Options requested to be persistent for all future boots");
	}



	@Override
	public void runCommand() throws Exception {
		IPMIChassisCommand cmd = new IPMIChassisCommand(ipmiCMMOEMCommand.getIPMIInterface());
		IPMIGlobalCommand globalCmd = new IPMIGlobalCommand(ipmiCMMOEMCommand.getIPMIInterface());

		switch (subCommand) {
			case ON:
				if (cmd.powerUp()) {
					MOut.getForCommand(this).println("Done");
					statusCode = 0;
				} else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 0x95;
				}
				break;
			case OFF:
				if (cmd.powerDown()) {
					MOut.getForCommand(this).println("Done");
					statusCode = 0;
				} else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 0x95;
				}
				break;
			case GRACEFULSHUTDOWN:
				if (cmd.softShutdown()) {
					MOut.getForCommand(this).println("Done");
					statusCode = 0;
				} else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 0x95;
				}
				break;
			case RESET:
				if (cmd.reset()) {
					MOut.getForCommand(this).println("Done");
					statusCode = 0;
				} else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 0x95;
				}
				break;
			case BOOTOPTION:
				IPMIOEMCommand oemCmd = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
				// The result is passed to the chassis calls that read and write the boot device
				// option.
				boolean is7049bl2Support = oemCmd.isOlderBootOptionDevice();

				// Query path: a single response from getBootOptionsParameter is decoded three ways
				// into one table.
				if (parameters != null && parameters.length == 1) {									
					byte[] response = cmd.getBootOptionsParameter();
					StringBuffer strb = new StringBuffer();
					strb.append(String.format(" %-15s | %15s %n", "Option", "Value"));
					strb.append(String.format(" %-15s | %15s %n", "------", "-----"));
					strb.append(String.format(" %-15s | %15s %n", "Next boot", cmd.getBootDeviceOption(response, is7049bl2Support)));
					strb.append(String.format(" %-15s | %15s %n", "Boot flag", ((cmd.isBootDeviceOptionFlagValid(response)) ? "Valid" : "Invalid")));
					strb.append(String.format(" %-15s | %15s %n", "Persistent", ((cmd.isBootDeviceOptionPersistent(response)) ? "True" : "False")));					
					MOut.getForCommand(this).println(strb.toString());
					MOut.getForCommand(this).println("");
					printBootOptionIndex();
					statusCode = 0;
				}
				else {
					// When checkIfSystemLockdown() returns true the set is skipped and statusCode
					// is left unchanged.
					if (checkIfSystemLockdown()) {
						break;
					}
					
					// optional persistent flag
					boolean persistent = false;
					if (parameters != null && parameters.length > 2) {					
						// preValidate already limited this word to 0 or 1, so only 1 makes the
						// option persistent.
						persistent = (Integer.valueOf(parameters[2]) == 1) ? true : false;
					}
					// A set counts as done only when both setBootDeviceOption and
					// keepBootFlagValidBit succeed.
					if (cmd.setBootDeviceOption(bootDevice, is7049bl2Support, persistent)) {
						if (cmd.keepBootFlagValidBit()) {
							MOut.getForCommand(this).println("Set boot device done");
							statusCode = 0;
						}
						else {
							MOut.getForCommand(this).println("Can't keep boot flag valid bit");
							statusCode = 0x95;
							break;
						}
					} else {
						MOut.getForCommand(this).println("Set boot device failed");
						statusCode = 0x95;
					}
				}
				break;
			case CYCLE:		
				// The interval is sent first; if that fails the cycle is not attempted and
				// statusCode is left unchanged.
				if(cycleInterval > 0){
                	if(!cmd.setPowerCycleInterval(cycleInterval)){
						MOut.getForCommand(this).println("Set power cycle interval fail");
						break;
					}
                }
				// For cycle PXE the next boot is set to PXE, non-persistent, before cycling; a
				// failure here stops the cycle with 0x95.
				if (bootDevice == BootDevice.PXE) {
					IPMIOEMCommand cycleOemCmd = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
					if (!cmd.setBootDeviceOption(bootDevice, cycleOemCmd.isOlderBootOptionDevice(), false)) {
						MOut.getForCommand(this).println("Set boot device failed");
						statusCode = 0x95;
						break;
					}
				}
                if (cmd.powerCycle()) {
                    MOut.getForCommand(this).println("Done");
                    statusCode = 0;
                } else {
                    MOut.getForCommand(this).println("Failed");
                    statusCode = 0x95;
                }
				break;
			case STATUS:
				// Reports on or off from isPowerOn; the status is 0 in both cases.
				boolean isPowerOn = cmd.isPowerOn();
				if (isPowerOn) {
					MOut.getForCommand(this).println("Power is currently on.");
				} else {
					MOut.getForCommand(this).println("Power is currently off.");
				}
				statusCode = 0;
				break;
			case DIAG:
				// diag calls injectNMI, in line with the usage line about pulsing a diagnostic
				// interrupt.
				if (cmd.injectNMI()) {
					MOut.getForCommand(this).println("Done");
					statusCode = 0;
				} else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 0x95;
				}
				break;
			case NO_COMMAND:
				// With no subcommand the ACPI power state is printed ahead of the usage text.
				ACPIInfo acpi = globalCmd.getACPI();
				MOut.getForCommand(this).println("ACPI Power Status: " + acpi.getSystemStateInfo() + " (" + acpi.getSystemStateDescription() + ")");
				printUsage();
				statusCode = 0;
				break;
		}
	}
}
