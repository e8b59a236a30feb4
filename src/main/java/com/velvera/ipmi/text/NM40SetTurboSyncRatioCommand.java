/*
 * Sets the turbo synchronization ratio limit for one CPU socket, or for all sockets, through Node
 * Manager. preValidate must run first: it parses and bounds the two arguments into the socket and
 * limit fields, which runNM40Command reads later. For a nonzero limit, runNM40Command first reads
 * the socket's allowed range from the device and stops on an out-of-range value before it sends
 * the set request. The outcome is reported through statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.GetTurboSynchronizationRatio;
import com.velvera.ipmi.nm.SetTurboSynchronizationRatio;
import com.velvera.ipmi.nm.TurboRatio;

public class NM40SetTurboSyncRatioCommand extends NM40AbstractCommand {

	private IPMINM20Command ipmiNM20Command;
	
	private int socket;
	private int limit;
	
	static final private int MAX_BYTE_VALUE = 0xff;
	
	@Override
	public boolean preValidate(){
		// Exactly two arguments are accepted; any other count prints usage and fails validation.
		if (this.parameters == null || this.parameters.length != 2) {
			help();
			return false;
		}
		try {
			this.socket = Integer.parseInt(this.parameters[0]);
			this.limit = Integer.parseInt(this.parameters[1]);
			
			// Both values must fit one unsigned byte, 0..255, because they are later cast to byte.
			// For example, socket 255 becomes 0xff, the all-sockets value in the usage text, while
			// 256 is refused here.
			if (this.socket < 0 || this.socket > MAX_BYTE_VALUE || this.limit < 0
					|| this.limit > MAX_BYTE_VALUE) {
				help();
				return false;
			}
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			return false;
		}
		return true;
	}
	
	@Override
	public void runNM40Command() throws Exception {
		try {
			this.ipmiNM20Command = new IPMINM20Command(getNMInterface());

			// A zero limit skips the range check because the usage text gives 0 as the request to
			// restore defaults, not as a ratio.
			if (this.limit != 0){
				this.checkLimitRange();
			}
			SetTurboSynchronizationRatio setTurboSyncRatio = 
				new SetTurboSynchronizationRatio(ipmiNM20Command, (byte)this.socket, (byte)0xff, (byte)this.limit); 
			setTurboSyncRatio.execute();
			MOut.getForCommand(this).println("Done.");
			statusCode = 0;
			
		} catch(Exception e) {
			// Range errors thrown by checkLimitRange also land here. Their message lacks the
			// unsupported-command text, so they end with 0x94.
			MOut.getForCommand(this).println(e.getMessage());
			// Return 0x99 if command is unsupported by platform
			if (e.getMessage().contains("Used to indicate an unrecognized or unsupported command")) {
				statusCode = 0x99;  
			} else {
				statusCode = 0x94;
			}
		}
	}

	/**
	 * Reads the device's min and max turbo ratio for the same socket and throws IPMIException when
	 * limit falls outside that inclusive range. For example, a range of 10-30 accepts 10 and 30
	 * but rejects 31. ipmiNM20Command must be set before this is called.
	 */
	private void checkLimitRange() throws IPMIException {
		GetTurboSynchronizationRatio getTurboSyncRatio = 
			new GetTurboSynchronizationRatio(ipmiNM20Command, (byte)this.socket, (byte)0xff);
		TurboRatio tr  = getTurboSyncRatio.execute();

		if (this.limit > tr.maxTurboRatioLimit ||
				this.limit < tr.minTurboRatioLimit) {
			throw new IPMIException("Turbo Ration limit exceeds vaild range (" + tr.minTurboRatioLimit +
					"-" + tr.maxTurboRatioLimit + ").\n");
		}
	}
	
	private void help(){
		MOut.getForCommand(this).println("setTurboSyncRatio <socket> <limit>");
		MOut.getForCommand(this).println("socket: CPU socket number");
		MOut.getForCommand(this).println("\t0~7       ¡V CPU socket number that configuration should be applied to");
		MOut.getForCommand(this).println("\t            (Supported value depends on system configuration)");
		MOut.getForCommand(this).println("\t255 (FFh) ¡V Apply configuration to all present sockets");
		MOut.getForCommand(this).println("limit: Turbo Ratio Limit");
		MOut.getForCommand(this).println("\t0         ¡V Restore default settings");
		MOut.getForCommand(this).println("\tOthers    ¡V Turbo Ratio Limit to set");
	}
}
