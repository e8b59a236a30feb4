/*
 * Sets the chassis type in the tag-location record, then prints the record read back. With no
 * argument it lists the chassis type IDs with their names instead.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.loc.TagLoc;

public class TagLocChassisTypeCommand extends TagLocAbstractCommand{

    public TagLocChassisTypeCommand(){

    }

    @Override
    public void runCommand() throws Exception    {
        createIPMIOEMLocCommandObject();
        if(parameters != null && parameters.length >= 1)
        {
            int chassisType;
            try{
                chassisType = Integer.parseInt(parameters[0]);
            }
            catch(NumberFormatException e)
            {
                MOut.getForCommand(this).print(e.getMessage());
                return;
            }

            // Values outside 0..255 are refused before the byte cast, so 200 is sent as 0xC8 and
            // 300 never reaches the device.
            if(chassisType < 0 || chassisType > 0xFF)
            {
                MOut.getForCommand(this).print("Chassis type ID out of range");
                return;
            }

            ipmiOEMLocCommand.setTagLocChassisType((byte)chassisType);
            showTagInfo();
        }
        else{
            MOut.getForCommand(this).println("Chassis type ID required");
            MOut.getForCommand(this).println("Chassis Type IDs:");
            // Each array index is the ID printed beside its name; for example, index 3 prints as "
            // 3 :" followed by that entry.
            for(int i = 0 ;i < TagLoc.CHASSIS_TYPE.length ; i++)
                MOut.getForCommand(this).printf("%2d :%s\n", i , TagLoc.CHASSIS_TYPE[i]);
        }
    }
}
