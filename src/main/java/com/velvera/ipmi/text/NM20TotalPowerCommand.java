/*
 * Reads or sets the total power budget of a domain in watts, printing usage when no domain ID is
 * given. With exactly two arguments the second is sent as the new budget. With one argument, or
 * more than two, the current budget is read and printed.
 */
package com.velvera.ipmi.text;

public class NM20TotalPowerCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {

		if (parameters == null || parameters.length < 1) {
			MOut.G(this).println("totalPower <domainID> [watts]");
			MOut.G(this).println("Domain ID:");
			MOut.G(this).println(" 0 - Entire platform");
			MOut.G(this).println(" 1 - CPU subsystem");
			MOut.G(this).println(" 2 - Memory subsystem");
			MOut.G(this).println(" 4 - High Power I/O subsystem");
			statusCode = 0;
			return;
		}

		byte domainID;
		try {
			// The domain ID must parse as a byte, from -128 to 127; otherwise the status is 147.
			domainID = Byte.parseByte(parameters[0]);
		} catch (NumberFormatException e) {
			MOut.G(this).print(e.getMessage());
			statusCode = 147;
			return;
		}

		// Only exactly two arguments select the set path; a third argument falls through to
		// reading.
		if (parameters != null && parameters.length == 2) {
			String watts = parameters[1];
			int wattsValue;
			try {
				wattsValue = Integer.parseInt(watts);
			} catch (NumberFormatException e) {
				MOut.G(this).print(e.getMessage());
				statusCode = 147;
				return;
			}
			try {
				this.ipmiNM20Command.setTotalPowerBudgetRequest(domainID,
						wattsValue);
				MOut.G(this).print("Done");
				return;
			} catch (Exception e) {
				MOut.G(this).println(e.getMessage());
				statusCode = 148;
				return;
			}
		} else {
			try {
				int totalPowerBudgetRequest = this.ipmiNM20Command
						.getTotalPowerBudgetRequest(domainID);
				MOut.G(this).println(
						"Total Power Budget in [Watts] = "
								+ totalPowerBudgetRequest);
			} catch (Exception e) {
				MOut.G(this).println(e.getMessage());
				statusCode = 148;
				return;
			}
		}
		statusCode = 0;
	}
}
