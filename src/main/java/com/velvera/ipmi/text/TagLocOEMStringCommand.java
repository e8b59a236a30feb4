/*
 * Sets the tag-location OEM string to the first parameter, then shows the tag info so the new
 * value appears. Without a parameter it prints a notice.
 */
package com.velvera.ipmi.text;

public class TagLocOEMStringCommand extends TagLocAbstractCommand
{
	@Override
	public void runCommand() throws Exception
	{
		createIPMIOEMLocCommandObject();
		if (this.parameters == null || this.parameters.length < 1) {
			MOut.getForCommand(this).println("OEM string required");
			return;
		}
		this.ipmiOEMLocCommand.setTagLocOEMString(this.parameters[0]);
		showTagInfo();
	}
}
