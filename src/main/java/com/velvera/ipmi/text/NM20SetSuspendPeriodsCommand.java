/*
 * Adds, updates, deletes or clears the suspend periods of a policy, with the action fixed at
 * construction. preValidate turns the arguments into an AbstractSuspenPeriodCommand, and it must
 * run before runNM20Command because that object supplies the domain, the policy and the new period
 * list. The run reads the current periods, has the helper derive the new raw list from them,
 * writes that list back, then reads and prints the result.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.nm.GetNodeManagerPolicySuspendPeriods;
import com.velvera.ipmi.nm.PolicySuspendPeriods;
import com.velvera.ipmi.nm.SetNodeManagerPolicySuspendPeriods;
import com.velvera.ipmi.text.nm.suspendperiod.AbstractSuspenPeriodCommand;

public class NM20SetSuspendPeriodsCommand extends NM20AbstractCommand {

	public enum ACTION{
		ADD, UPDATE, DELETE, CLEAR;
	}
	
	private AbstractSuspenPeriodCommand spc;
	private ACTION act;

	
	public NM20SetSuspendPeriodsCommand(ACTION action) {
		this.act = action;
	}
	@Override
	public boolean preValidate() {
		try {
			spc = AbstractSuspenPeriodCommand.getCommand(act, parameters);
			return true;
		} catch(NumberFormatException e) {
			if( e.getMessage() != null ) {
				MOut.G(this).println(e.getMessage());
			}
			return false;
		} catch(IllegalArgumentException e) {
			if( e.getMessage() != null ) {
				MOut.G(this).println(e.getMessage());
			}
			return false;
		}
	}

	@Override
	public void runNM20Command() throws Exception {
		try {
			PolicySuspendPeriods ps = getSuspendPeriod();
			
			if( act == ACTION.ADD ) {
				// Adding is refused once five periods exist, and the status stays 0.
				if( ps.numOfPeriods == 5 ) {
					MOut.G(this).println("The number of periods has reached to maximum.(5)");
					statusCode = 0;
					return;
				}
			}
			
			byte[] rawOfPeriods = spc.getNewPeriod( ps.getRawOfPeriods() );
			
			// The period count is the raw length divided by three, so 9 bytes send 3 periods.
			new SetNodeManagerPolicySuspendPeriods(ipmiNM20Command, (byte)spc.getDomainId(), (byte)spc.getPolicyId(), rawOfPeriods.length/3, rawOfPeriods).execute();
			MOut.G(this).println("Done");
			MOut.G(this).println(
					"=============================================");
			MOut.G(this).println(
					"Domain ID = " + spc.getDomainId() + " , Policy ID = "
							+ spc.getPolicyId());
			MOut.G(this).println(
					"=============================================");
			getSuspendPeriod().toReadableString();
			statusCode = 0;
		} catch (Exception e) {
			MOut.G(this).println(e.getMessage());
			statusCode = 148;
		}
	}

	
	private PolicySuspendPeriods getSuspendPeriod() throws IPMIException {
		GetNodeManagerPolicySuspendPeriods getSP = new GetNodeManagerPolicySuspendPeriods(
				ipmiNM20Command);
		return getSP.execute((byte)spc.getDomainId(), (byte)spc.getPolicyId());
	}

}
