/*
 * Builds chassis-related IPMI request messages and sends them through the interface inherited from
 * IPMICommand. Each low-level *Command method packs a leading 0x00 byte, a per-command byte and a
 * data array into a fresh IPMIMessage and returns the reply from send, which callers treat as
 * failure when null. The boolean helpers call one builder and count a non-null reply with
 * completion code 0 as success; otherwise they post a text to the MessageCenter singleton and
 * return false. The readers, isPowerOn and the boot-option getters, throw instead of returning
 * false, and boot device selection is written and decoded with matching byte tables.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

public class IPMIChassisCommand extends IPMICommand {
	
	/**
	 * main shows that null is accepted here when the interface is attached afterwards through
	 * setIPMIInterface, before any command is sent.
	 */
	public IPMIChassisCommand(IPMIInterface connection) {
		super(connection);
	}

	/**
	 * Sends command byte 0x01 with an empty payload; isPowerOn reads bit 0 of the first reply byte
	 * from this call.
	 */
	public IPMIMessage getChassisStatusCommand() {
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte) 0x00,
				(byte) 0x01, new byte[] {});
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * Sends command byte 0x07 with no data; only main uses it, printing the reply bytes as hex.
	 */
	public IPMIMessage getSystemRestartCauseCommand() {
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte) 0x00,
				(byte) 0x07, new byte[] {});
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * The three selectors go out in this order; the getters below always ask for parameter 0x05
	 * with set and block selectors 0.
	 */
	public IPMIMessage getSystemBootOptionsCommand(byte parameterSelector, byte setSelector, byte blockSelector) {
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte) 0x00,
				(byte) 0x09, new byte[] {
					parameterSelector, setSelector, blockSelector
				});
		
		return ipmiInterface.send(message);
	}
	
	public IPMIMessage setSystemBootOptionsCommand(byte parameterSelector, byte[] data) {
		IPMIMessage message = new IPMIMessage();
		// The request is the selector followed by data, so two data bytes give a three-byte
		// request; a null data array throws NullPointerException at data.length.
		byte[] request = new byte[1 + data.length];
		request[0] = parameterSelector;
		System.arraycopy(data, 0, request, 1, data.length);
		
		message.setCommandAndData((byte) 0x00,
				(byte) 0x08,
				request
				);
		
		return ipmiInterface.send(message);
	}
	
	public IPMIMessage setPowerCycleIntervalCommand(byte interval) {
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte) 0x00,
				(byte) 0x0B,
				new byte[] {interval});
		
		return ipmiInterface.send(message);
	}

	/**
	 * The control byte picks the action; the wrappers use 0x00 power down, 0x01 power up, 0x02
	 * power cycle, 0x03 reset, 0x04 NMI and 0x05 soft shutdown.
	 */
	public IPMIMessage chassisControlCommand(byte control) {
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte) 0x00,
				(byte) 0x02,
				new byte[] { control });

		return ipmiInterface.send(message);
	}

	/**
	 * Interval is sent before force; setChassisIdentify always passes interval 0 and varies only
	 * the force byte.
	 */
	public IPMIMessage setChassisIdentifyCommand(byte interval, byte force) {
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte) 0x00,
				(byte) 0x04,
				new byte[] { interval, force });
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * A reply with a nonzero code posts the decoded completion code text; a null reply posts a
	 * generic text and falls through to the final return false.
	 */
	public boolean powerDown() {
		IPMIMessage chassisControlMessage = chassisControlCommand((byte) 0x00);
		if (chassisControlMessage != null) {
			if (chassisControlMessage.completionCode == 0) {
				return true;
			} else {						
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(chassisControlMessage.completionCode));
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute Chassis controls");    
		}
		
		return false;
	}

	/**
	 * Same flow as powerDown with control byte 0x01.
	 */
	public boolean powerUp() {
		IPMIMessage chassisControlMessage = chassisControlCommand((byte) 0x01);
		if (chassisControlMessage != null) {
			if (chassisControlMessage.completionCode == 0) {
				return true;
			} else {						
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(chassisControlMessage.completionCode));
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute Chassis controls");
		}
		
		return false;
	}

	/**
	 * Same flow as powerDown with control byte 0x02.
	 */
	public boolean powerCycle() {
		IPMIMessage chassisControlMessage = chassisControlCommand((byte) 0x02);
		if (chassisControlMessage != null) {
			if (chassisControlMessage.completionCode == 0) {
				return true;
			} else {		
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(chassisControlMessage.completionCode));
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute Chassis controls");
		}
		
		return false;
	}
	
	/**
	 * Same flow as powerDown with control byte 0x03.
	 */
	public boolean reset() {
		IPMIMessage chassisControlMessage = chassisControlCommand((byte) 0x03);
		if (chassisControlMessage != null) {
			if (chassisControlMessage.completionCode == 0) {
				return true;
			} else {						
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(chassisControlMessage.completionCode));
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute Chassis controls");
		}
		
		return false;
	}
	
	/**
	 * Unlike the other control wrappers, the null branch returns directly and posts its own soft
	 * shutdown text.
	 */
	public boolean softShutdown() {
		IPMIMessage chassisControlMessage = chassisControlCommand((byte) 0x05);
		if (chassisControlMessage != null) {
			if (chassisControlMessage.completionCode == 0) {
				return true;
			} else {						
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(chassisControlMessage.completionCode));
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute soft shut down");
			return false;
		}
	}
	
	/**
	 * A null reply and a nonzero code post the same fixed text; the completion code is not decoded
	 * here.
	 */
	public boolean setPowerCycleInterval(byte interval) {
		IPMIMessage message = setPowerCycleIntervalCommand(interval);
		if (message != null && message.completionCode == 0) {
			return true;
		} else {
			MessageCenter.getInstance().put(this, "Can't set power cycle interval");
			return false;
		}
	}
	
	/**
	 * Sets the boot flag valid bit clearing option and then the boot info
	 * acknowledge option.
	 * 
	 * @return true if setting effected
	 */
	public boolean keepBootFlagValidBit() {
		// Parameter 0x04 is written with 0x01 0x01 first, and parameter 0x03 with 0x1f only if
		// that step succeeds; failure at either step reaches the single message below.
		IPMIMessage message = setSystemBootOptionsCommand((byte) 0x04,new byte[] { 0x01, 0x01 });
		if (message != null && message.completionCode == 0) {
			message = setSystemBootOptionsCommand((byte) 0x03,new byte[] { 0x1f });
		    if (message != null && message.completionCode == 0) {
		    	return true;
		    }
		}
		
		MessageCenter.getInstance().put(this, "Can't keep boot flag valid bit");    	
		return false;
	}
	
	public boolean setChassisIdentify(boolean enable) {
		IPMIMessage message;
		if (enable) {
			message = setChassisIdentifyCommand((byte) 0x0, (byte)1);
		} else {
			message = setChassisIdentifyCommand((byte) 0, (byte)0);
		}
		if (message != null && message.completionCode == 0) {
			return true;
		} else {
			MessageCenter.getInstance().put(this, "Can't set chassis identify");
			return false;
		}	
	}
	
	public boolean setBootDeviceOption(GlobalDefine.BootDevice bootDevice) {
		return setBootDeviceOption(bootDevice, false);
	}
		
	public boolean setBootDeviceOption(GlobalDefine.BootDevice bootDevice, boolean turnOnUSBOrder) {
		return setBootDeviceOption(bootDevice, turnOnUSBOrder, false);
	}
	
	/**
	 * Writes parameter 0x04 as keepBootFlagValidBit does, then a five-byte parameter 0x05 value
	 * whose byte 0 holds flags and byte 1 the device selector, the rest zero. Example: UEFI_HD
	 * with turnOnUSBOrder and persistent gives byte 0 = 0xA0 | 0x40 = 0xE0 and byte 1 = 0x24.
	 */
	public boolean setBootDeviceOption(GlobalDefine.BootDevice bootDevice, boolean turnOnUSBOrder, boolean persistent) {
		try {
			IPMIMessage message = setSystemBootOptionsCommand((byte) 0x04,new byte[] { 0x01, 0x01 });
			if (message != null && message.completionCode == 0) {
				byte[] data = new byte[5];				
				data[0] = (byte) 0x80;
				data[2] = 0x00;
				data[3] = 0x00;
				data[4] = 0x00;
				switch (bootDevice) {
					case PXE:
						data[1] = 0x04;
						break;
					case HD_DEFAULT:
						data[1] = 0x08;
						break;
					case CD_DVD:
						data[1] = 0x14;
						break;
					case BIOS:
						data[1] = 0x18;
						break;
					case FLOPPY_REMOVABLE_MEDIA:
						data[1] = 0x3C;
						break;
					case USB_KEY:
						data[1] = 0x24;
						break;
					case USB_HDD:
						data[1] = 0x2C;
						break;
					case USB_FLOPPY:
						data[1] = 0x1C;
						break;
					case USB_CD_DVD:
						data[1] = 0x20;
						break;
	//                    UEFI Boot Target Device Selectors
					case UEFI_CD_DVD:
						data[1] = 0x14;
						data[0] = (byte) 0xA0;
						break;
					case UEFI_HD:
						// turnOnUSBOrder swaps the UEFI_HD and UEFI_USB_KEY selectors 0x08 and
						// 0x24; getBootDeviceOption applies the same swap, so reading back with
						// the same flag returns the device that was set.
						data[1] =(byte)( turnOnUSBOrder ? 0x24 : 0x8 );
						data[0] = (byte) 0xA0;
						break;
					case UEFI_USB_HDD:
						data[1] = 0x2C;
						data[0] = (byte) 0xA0;
						break;
					case UEFI_USB_KEY:
						data[1] =(byte)( turnOnUSBOrder ? 0x8 : 0x24 );
						data[0] = (byte) 0xA0;
						break;
					case UEFI_USB_CDDVD:
						data[1] = 0x20;
						data[0] = (byte) 0xA0;
						break;
					case UEFI_PXE:
						data[1] = 0x4;
						data[0] = (byte) 0xA0;
						break;
					// Covers NONE and any constant not listed: both bytes become 0, though
					// persistent can still OR 0x40 into byte 0.
					default://No Override
						data[1] = 0;//No Override
						data[0] = 0x0;//Do Not Set xEFI
						break;
				}
				
				if (persistent) {
					// 0x40 is the bit isBootDeviceOptionPersistent later tests in the read-back
					// flags byte.
					data[0] = (byte)(data[0] | 0x40);
				}
				
				message = setSystemBootOptionsCommand((byte) 0x05, data);
				if (message != null && message.completionCode == 0) {
					return true;
				} 
			}
		} catch (Exception ex) {			
			// Any exception from the sends is caught here and execution continues to the posting
			// and false return below.
			MessageCenter.getInstance().put(this, "Can't execute set boot device option");
		}

		MessageCenter.getInstance().put(this, "Can't execute set boot device option");
		return false;
	}
	
	/**
	 * A nonzero completion code throws IPMIException with its decoded text and a null reply throws
	 * a plain Exception; otherwise the result comes from the byte overload, which returns null for
	 * fewer than four data bytes.
	 */
	public GlobalDefine.BootDevice getBootDeviceOption(boolean turnOnUSBOrder) throws Exception {
		GlobalDefine.BootDevice bootDevice =  GlobalDefine.BootDevice.NONE; 
		IPMIMessage message = getSystemBootOptionsCommand((byte) 0x05, (byte)0, (byte)0);
		
		if (message != null) {
			if (message.completionCode == 0) {
				bootDevice = getBootDeviceOption(message.data, turnOnUSBOrder);				
			} else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(message.completionCode));
			}
		} else {
			throw new Exception("Can't execute get boot device option");
		}
		
		return bootDevice;
	}
	
	/**
	 * Expects the flags byte at index 2 and the selector at index 3, two positions later than
	 * setBootDeviceOption writes them; bit 0x20 of the flags picks the UEFI table. Example: flags
	 * 0xA0 with selector 0x14 gives UEFI_CD_DVD, flags 0x80 with 0x14 gives CD_DVD. A selector
	 * missing from the chosen table, such as 0x3C under UEFI, leaves NONE, while short or null
	 * data returns null instead.
	 */
	public GlobalDefine.BootDevice getBootDeviceOption(byte[] data, boolean turnOnUSBOrder) {
		GlobalDefine.BootDevice bootDevice = GlobalDefine.BootDevice.NONE;
		if (data == null || data.length < 4)
            return (GlobalDefine.BootDevice) null;

        //Regular (Legacy) Boot Target Device Selectors
        if ((data[2] & 0x20) != 0x20) {
            switch (data[3]) {
                case 0x4:
                    bootDevice = GlobalDefine.BootDevice.PXE;
                    break;
                case 0x8:
                    bootDevice = GlobalDefine.BootDevice.HD_DEFAULT;
                    break;
                case 0x14:
                    bootDevice = GlobalDefine.BootDevice.CD_DVD;
                    break;
                case 0x18:
                    bootDevice = GlobalDefine.BootDevice.BIOS;
                    break;
                case 0x3C:
                    bootDevice = GlobalDefine.BootDevice.FLOPPY_REMOVABLE_MEDIA;
                    break;
                case 0x24:
                	bootDevice = GlobalDefine.BootDevice.USB_KEY;
                    break;
                case 0x2C:
                    bootDevice = GlobalDefine.BootDevice.USB_HDD;
                    break;
                case 0x1C:
                    bootDevice = GlobalDefine.BootDevice.USB_FLOPPY;
                    break;
                case 0x20:
                	bootDevice = GlobalDefine.BootDevice.USB_CD_DVD;
                    break;
            }
        } else {
        	//UEFI Boot Target Device Selectors
            switch (data[3]) {
                case 0x4:
                    bootDevice = GlobalDefine.BootDevice.UEFI_PXE;
                    break;
                case 0x8:
                    bootDevice = turnOnUSBOrder ? GlobalDefine.BootDevice.UEFI_USB_KEY : GlobalDefine.BootDevice.UEFI_HD;
                    break;
                case 0x14:
                    bootDevice = GlobalDefine.BootDevice.UEFI_CD_DVD;
                    break;
                case 0x24:
                	bootDevice = turnOnUSBOrder ? GlobalDefine.BootDevice.UEFI_HD : GlobalDefine.BootDevice.UEFI_USB_KEY;
                    break;
                case 0x2C:
                    bootDevice = GlobalDefine.BootDevice.UEFI_USB_HDD;
                    break;
                case 0x20:
                	bootDevice = GlobalDefine.BootDevice.UEFI_USB_CDDVD;
                    break;
            }
        }
		return bootDevice;
	}
	
	/**
	 * Returns the raw parameter 0x05 reply for the caller to hand to the isBootDeviceOption checks
	 * or the byte overload of getBootDeviceOption, with the same exceptions as
	 * getBootDeviceOption(boolean).
	 */
	public byte[] getBootOptionsParameter() throws Exception {
		IPMIMessage message = getSystemBootOptionsCommand((byte) 0x05, (byte)0, (byte)0);
		
		byte[] data;
		if (message != null) {
			if (message.completionCode == 0) {
				data = message.data;				
			} else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(message.completionCode));
			}
		} else {
			throw new Exception("Can't execute get boot device option");
		}
		
		return data;
	}
	
	/**
	 * Tests bit 0x80 of the flags byte at index 2; null or fewer than three bytes count as false.
	 */
	public boolean isBootDeviceOptionFlagValid(byte[] data) {
		if (data != null && data.length >= 3) {
            return (data[2] & 0x80) != 0;
        }
		return false;
	}
	
	/**
	 * Same layout and length rule as isBootDeviceOptionFlagValid, testing bit 0x40 instead.
	 */
	public boolean isBootDeviceOptionPersistent(byte[] data) {
		if (data != null && data.length >= 3) {
            return (data[2] & 0x40) != 0;
        }
		return false;
	}
	
	/**
	 * Same flow as powerDown with control byte 0x04.
	 */
	public boolean injectNMI() {
		IPMIMessage chassisControlMessage = chassisControlCommand((byte) 0x04);
		if (chassisControlMessage != null) {
			if (chassisControlMessage.completionCode == 0) {
				return true;
			} else {						
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(chassisControlMessage.completionCode));
				return false;
			}
		} else {
			MessageCenter.getInstance().put(this, "Can't execute Chassis controls");
		}
		
		return false;
	}
	
	/**
	 * Example: a first status byte 0x41 has bit 0 set and gives true, while 0x40 gives false; a
	 * null reply or nonzero completion code throws instead of returning false.
	 */
	public boolean isPowerOn() throws IPMIException {
		boolean ret = false;
		IPMIMessage message = getChassisStatusCommand();	
				
		if (message != null) {
			if (message.completionCode == 0) {
				ret = ((message.data[0] & 0x01) == 0x01) ? true : false; 
			} else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(message.completionCode));
			}
		} else {
			throw new IPMIException("call getChassisStatusCommand failed");
		}
		
		return ret;		
	}
	
	/**
	 * Demonstrates the call order: build the config, get a session controller for it, start up to
	 * obtain a network interface, attach it, run a status read, a restart-cause read and a soft
	 * shutdown, then close the session.
	 */
	public static void main(String[] args) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.92");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte) 0x04);
		
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		final IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);
		
		IPMINetworkInterface ipmiInterface = sessionController.startup(config);
		if (ipmiInterface != null) {
			MessageCenter.getInstance().put("RMCP Login successfully");
			ipmiChassisCommand.setIPMIInterface(ipmiInterface);
			
			IPMIMessage message = ipmiChassisCommand.getChassisStatusCommand();
			if (message != null) {
				if (message.completionCode == 0) {
					MessageCenter.getInstance().put(ByteUtility.bytesToHex(message.data));					
				}
			}

			message = ipmiChassisCommand.getSystemRestartCauseCommand();
			if (message != null) {
				if (message.completionCode == 0) {
					MessageCenter.getInstance().put(ByteUtility.bytesToHex(message.data));					
				}
			}
			
			if (ipmiChassisCommand.softShutdown()) {
				MessageCenter.getInstance().put("ok");
			} else {
				MessageCenter.getInstance().put("failed");
			}			
			
			// closeSession is only reached on the branch where startup returned an interface.
			sessionController.closeSession();
		} else {
			MessageCenter.getInstance().put("Network error");
		}
	}
}
