/*
 * Sleeps for the whole number of seconds in the first parameter; a missing or non-integer
 * parameter, or an interrupt, returns without setting statusCode.
 */
package com.velvera.ipmi.text;

public class SleepCommand extends Command
{
	@Override
	public void execute() throws Exception
	{
		if (parameters == null || parameters.length == 0)
			return;

		int sec = 0;
		try
		{
			sec = Integer.parseInt(parameters[0]);
		}
		catch (NumberFormatException e)
		{
			return;
		}

		try
		{
			MOut.G(this).println("Wait " + sec + " second(s)...");
			Thread.sleep(sec * 1000);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return;
		}
		statusCode = 0;
	}
}
