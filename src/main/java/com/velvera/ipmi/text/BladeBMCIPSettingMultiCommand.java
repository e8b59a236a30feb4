package com.velvera.ipmi.text;

public class BladeBMCIPSettingMultiCommand extends SuperBladeMultiCommand {

    public BladeBMCIPSettingMultiCommand()
    {
        singleCommand =  new BladeBMCIPSettingCommand();
    }

    /**
     * The star form expands to every blade index up to the maximum size reported by a
     * BladePowerCommand that shares this config.
     */
    @Override
    public void processStar() {
        // based on PowerCommand for the max blade size
        BladePowerCommand cmd = new BladePowerCommand();
        cmd.setConfig(config);
        helpGenIntArray(cmd.getBladeMaxSize());
    }

    @Override
    public boolean preValidate() {

        //Setting is not allowed on multiple blades
        if(parameters != null && parameters.length == 1 && (getType() == 2 || getType() == 1) )
        {
            MOut.getForCommand(this).println("This command does not support multiple set");
            return false;
        }
        return true;
    }
}
