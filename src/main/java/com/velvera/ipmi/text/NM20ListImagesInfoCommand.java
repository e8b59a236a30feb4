/*
 * Prints the inventory of three images, queried in order as IDs 0, 1 and 2 and labelled as
 * recovery, first operational and second operational. A reply flagged isCreateFail prints its
 * failure text instead of its fields. Exceptions from getImageInventory are not caught here, so a
 * failure on a later image leaves the earlier ones printed and statusCode unset by this method.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINM20Command;

public class NM20ListImagesInfoCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {
		
		
		IPMINM20Command.ImageInventory image0 = this.ipmiNM20Command.getImageInventory((byte) 0);
		MOut.getForCommand(this).println("Recovery Image:");
		
		if (image0.isCreateFail){
			MOut.getForCommand(this).println(image0.getFailString());
		}else 
			MOut.getForCommand(this).println(image0.toString());
		
		IPMINM20Command.ImageInventory image1 = this.ipmiNM20Command.getImageInventory((byte) 1);
		MOut.getForCommand(this).println("1st operational Image:");
		
		if (image1.isCreateFail){
			MOut.getForCommand(this).println(image1.getFailString());
		}else 
			MOut.getForCommand(this).println(image1.toString());
		
		IPMINM20Command.ImageInventory image2 = this.ipmiNM20Command.getImageInventory((byte) 2);
		MOut.getForCommand(this).println("2nd operational Image:");
		
		if (image2.isCreateFail){
			MOut.getForCommand(this).println(image2.getFailString());
		}else 
			MOut.getForCommand(this).println(image2.toString());
		
		statusCode = 0;
		
	}

}
