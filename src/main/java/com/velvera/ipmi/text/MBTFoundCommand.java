/*
 * Prints what MBTAutomation.getFoundString returns, then sets NoError.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.task.mbtauto.MBTAutomation;

public class MBTFoundCommand extends Command
{
    @Override
    public void execute() throws Exception
    {
        MOut.getForCommand(this).println(MBTAutomation.getInstance().getFoundString());
        statusCode = IPMIExitCode.NoError;
    }
}
