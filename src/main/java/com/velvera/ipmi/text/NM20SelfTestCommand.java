/*
 * Fetches the ME self-test result bytes and prints them as text built by selfTestResultToString,
 * then reports success.
 */
package com.velvera.ipmi.text;

public class NM20SelfTestCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {
		
		byte[] result = ipmiNM20Command.getSelfTestResults();
		MOut.G(this).println(
				ipmiNM20Command.selfTestResultToString(result));
		statusCode = 0;

	}
}
