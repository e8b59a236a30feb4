/*
 * Sets the data center number in the tag-location record and prints the updated record. Arguments
 * after the first are ignored.
 */
package com.velvera.ipmi.text;

public class TagLocDataCenterCommand extends TagLocAbstractCommand{

    public TagLocDataCenterCommand(){
    }

    @Override
    public void runCommand() throws Exception{
        createIPMIOEMLocCommandObject();
        if(parameters != null && parameters.length >= 1){
            int dataCenterNumber;
            try{
                dataCenterNumber = Integer.parseInt(parameters[0]);
            }
            catch(NumberFormatException e){
                MOut.getForCommand(this).print(e.getMessage());
                return;
            }

            // The accepted range is 0..65535 (0xFFFF). A non-numeric argument prints the parser's
            // message and returns without a device call.
            if(dataCenterNumber < 0 || dataCenterNumber > 0xFFFF){
                MOut.getForCommand(this).print("Data Center ID out of range");
                return;
            }

            ipmiOEMLocCommand.setTagLocDataCenter(dataCenterNumber);
            showTagInfo();
        }
        else{
            MOut.getForCommand(this).println("Data Center ID required");
        }
    }
}
