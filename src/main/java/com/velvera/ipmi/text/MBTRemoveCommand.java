/*
 * Removes the MBTAutomation working-list entry whose task id is the first parameter. A missing id
 * is a parameter error. Any exception from the removal prints its message and sets
 * CommandExecuteFailed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.task.mbtauto.MBTAutomation;

public class MBTRemoveCommand extends Command
{
    @Override
    public void execute() throws Exception
    {
        if ( this.parameters == null || this.parameters.length < 1 )
        {
            MOut.getForCommand(this).println("TaskID is required");
            statusCode = IPMIExitCode.ParameterError;
            return;
        }
        try
        {
            MBTAutomation.getInstance().getTaskTargetWorkingList().removeByTaskID(this.parameters[0]);
            MOut.getForCommand(this).println("Done");
            statusCode = IPMIExitCode.NoError;
        }
        catch (Exception e)
        {
            MOut.getForCommand(this).println(e.getMessage());
            statusCode = IPMIExitCode.CommandExecuteFailed;
        }
    }
}
