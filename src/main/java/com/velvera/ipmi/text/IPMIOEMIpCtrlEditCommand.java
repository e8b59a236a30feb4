/*
 * Edits one existing entry in a ten-slot IP access rule table over IPMI. preValidate parses the
 * rule number, address, netmask and policy into fields. runCommand relies on those fields being
 * set. It checks device support, product key and lockdown, confirms the slot holds a rule, and
 * then writes a ten-byte record.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.nio.ByteBuffer;
import java.util.regex.Pattern;

public class IPMIOEMIpCtrlEditCommand extends IPMIX10OEMWebSettingAbstractCommand{

	/**
	 * The one-based rule number typed by the user. runCommand decrements it in place to the
	 * zero-based slot index.
	 */
	private byte  id; 
	private byte[] ip;
	private byte[] netmask;
	private byte  policy;
	
	@Override
	public boolean preValidate() {

		// Exactly four arguments are required; null or any other count prints the usage text and
		// returns false.
		if(this.parameters != null && this.parameters.length == 4) {
			
			try {
				id = Byte.parseByte(parameters[0]);
			}catch(NumberFormatException e) {
				MOut.G(this).println("rule no should be number");
				MOut.G(this).println(
						"Usage: ipmi oem x10cfg ipCtrl edit <rule no> <ip address> <netmask> <policy> \n\n"
								+ "For Policy:\n"
								+ "Accept : 1\n"
								+ "Drop   : 0\n"
								);
				return false;
			}
			// Byte.parseByte accepts -128 to 127, so this check is what limits input to the ten
			// slots; 0 or 11 is rejected.
			if(id <1 || id > 10) {
				MOut.G(this).println("rule no should be 1-10");
				MOut.G(this).println(
						"Usage: ipmi oem x10cfg ipCtrl edit <rule no> <ip address> <netmask> <policy> \n\n"
								+ "For Policy:\n"
								+ "Accept : 1\n"
								+ "Drop   : 0\n"
								);
				return false;
			}
			try {
				// A regex mismatch is rethrown as NumberFormatException so one catch block handles
				// both bad patterns and conversion failures.
				String IpRegex = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";
				Pattern IpPattern = Pattern.compile(IpRegex);
				if (!IpPattern.matcher(parameters[1]).matches()) {
					throw new NumberFormatException();
				}
				ip = ByteUtility.ipToBytes(parameters[1]);
			} catch (NumberFormatException ne) {
				MOut.G(this).println("ip address should be ###.###.###.###");
				MOut.G(this).println(
						"Usage: ipmi oem x10cfg ipCtrl edit <rule no> <ip address> <netmask> <policy> \n\n"
								+ "For Policy:\n"
								+ "Accept : 1\n"
								+ "Drop   : 0\n"
								);
				return false;
			}
			try {
				String IpRegex = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";
				Pattern IpPattern = Pattern.compile(IpRegex);
				if (!IpPattern.matcher(parameters[2]).matches()) {
					throw new NumberFormatException();
				}
				netmask = ByteUtility.ipToBytes(parameters[2]);
			} catch (NumberFormatException ne) {
				MOut.G(this).println("netmask should be ###.###.###.###");
				MOut.G(this).println(
						"Usage: ipmi oem x10cfg ipCtrl edit <rule no> <ip address> <netmask> <policy> \n\n"
								+ "For Policy:\n"
								+ "Accept : 1\n"
								+ "Drop   : 0\n"
								);
				return false;
			}
			try {
				policy = Byte.parseByte(parameters[3]);
			}catch(NumberFormatException e) {
				MOut.G(this).println("policy should be number");
				MOut.G(this).println(
						"Usage: ipmi oem x10cfg ipCtrl edit <rule no> <ip address> <netmask> <policy> \n\n"
								+ "For Policy:\n"
								+ "Accept : 1\n"
								+ "Drop   : 0\n"
								);
				return false;
			}
			if(policy <0 || policy >1) {
				MOut.G(this).println("Policy error");
				MOut.G(this).println("Accept : 1");
				MOut.G(this).println("Drop   : 0");
				return false;
			}
			return true;
		}
		MOut.G(this).println("Usage: ipmi oem x10cfg ipCtrl edit <rule no> <ip address> <netmask> <policy> \n\n"
						+ "For Policy:\n"
						+ "Accept : 1\n"
						+ "Drop   : 0\n"
						);
		return false;
	}

	@Override
	public void runCommand() throws Exception {
		if (!isX10CFGSupported()) {
			MOut.G(this).println("This device is not supported ");
			this.statusCode = 153;
			return;
		}
		if (!isBeforeX12()) {
			MOut.G(this).println("IPCtrl command is not supported on this device, you may try redfish ipctrl command instead.");
			this.statusCode = 153;
			return;
		}
		if (checkIfSWProductKeyNotActivated()) {
			return;
		}

		if (checkIfSystemLockdown()) {
			return;
		}
		IPMIOEMWebSettingCommand ipmiOEMWebSetting = new IPMIOEMWebSettingCommand(null);
		ipmiOEMWebSetting.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		// The pre-decrement changes the field, so rule number 3 reads slot 2, and
		// buff.put(this.id) below also writes 2.
		byte rule[] = ipmiOEMWebSetting.getIpCtrlRule(--id);
		// A nine-byte reply (address, mask, policy) means the slot is in use; an empty or missing
		// slot is refused with status 149.
		if(rule != null  && rule.length == 9) {
			// Ten bytes hold the index, the address, the mask and the policy; ip or netmask arrays
			// longer than four bytes would make put throw BufferOverflowException.
			ByteBuffer buff = ByteBuffer.allocate(10);
			buff.put(this.id);
			buff.put(this.ip);
			buff.put(this.netmask);
			buff.put(this.policy);
			
			// Selector 1 writes a rule record; the status command uses selector 0 for the on/off
			// switch.
			if(!ipmiOEMWebSetting.setIpCtrl((byte) 1,buff.array())) {
				MOut.G(this).println("Set ip access rule failed");
				this.statusCode = 149;
				return ;
			}
			MOut.G(this).println("Done");
			this.statusCode = 0;
			return;
		}else {
			MOut.G(this).println("The ip access rule is empty");
			this.statusCode = 149;
		}

	}

}
