/*
 * Reads or sets the maximum allowed T-state. With exactly one argument it sends that value as the
 * new limit; otherwise it reads and prints the current limit and the T-state count. Failed calls
 * print the message and set status 148, and an unparsable argument sets 147.
 */
package com.velvera.ipmi.text;

public class NM20TStateCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {

		if (parameters == null || parameters.length != 1) {
			try {
				byte[] maxAllowedCPU_P_T_State = ipmiNM20Command.getMaxAllowedCPU_P_T_State( (byte)0 );
				byte[] numberOf_P_T_StateRequest = ipmiNM20Command.getNumberOf_P_T_StateRequest((byte)0);
				
				MOut.G(this)
						.println(
								"Current max allowed T-State   = "
										+ (((maxAllowedCPU_P_T_State[1] != (byte) 0x0FF) ? (maxAllowedCPU_P_T_State[1])
												+ ""
												: "value is unavailable")));
				MOut.G(this)
						.println(
								"Number of T-State = "
										+ (((numberOf_P_T_StateRequest[1] != (byte) 0x0FF) ? (numberOf_P_T_StateRequest[1])
												+ ""
												: "value is unavailable")));
				
			} catch (Exception e) {
				MOut.G(this).println(e.getMessage());
				statusCode = 148;
				return;
			}
			statusCode = 0;
			return;
		} else if( parameters.length == 1 ) {

			String tStateString = parameters[0];
			byte tState;
			try {
				// The parsed int is cast to byte, so only its low eight bits are sent; for
				// example, 5 stays 5.
				tState = (byte)Integer.parseInt(tStateString);
			} catch( NumberFormatException e ) {
				MOut.G(this).print(e.getMessage());
				statusCode = 147;
				return;
			}
			try {
				ipmiNM20Command.setMaxAllowedCPU_P_T_State( (byte)0, (byte)0x0FF, tState );
				MOut.G(this).print("Done");
			} catch (Exception e) {
				MOut.G(this).println(e.getMessage());
				statusCode = 148;
				return;
			}
			statusCode = 0;
			return;
		}
	}
}
