/*
 * Shows the tag information through the inherited showTagInfo.
 */
package com.velvera.ipmi.text;

public class TagLocInfoCommand extends TagLocAbstractCommand
{
	@Override
	public void runCommand() throws Exception
	{
		showTagInfo();
	}
}
