/*
 * Shows the tag label through the inherited showTagLabel.
 */
package com.velvera.ipmi.text;

public class TagLocLabelCommand extends TagLocAbstractCommand
{
	@Override
	public void runCommand() throws Exception
	{
		showTagLabel();
	}
}
