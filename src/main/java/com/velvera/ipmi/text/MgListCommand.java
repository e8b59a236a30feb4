/*
 * Prints which host group is current, then the host table.
 */
package com.velvera.ipmi.text;

public class MgListCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		list();
	}
	
  public void list() {
	String type;
	// Reference comparisons pick the label: the default group, the found group, or otherwise a
	// buffer loaded from a file, shown by its filename.
	if (HostCenter.getInstance().getCurrHostBuffer() == HostCenter.getInstance().getDefaultHostBuffer()) {
		type = "Default Group";
	}
	else if (HostCenter.getInstance().getCurrHostBuffer() == HostCenter.getInstance().getFoundHostBuffer()) {
		type = "Found Group";
	}
	else {
		type = "File :" + HostCenter.getInstance().getCurrHostBuffer().filename;
	}
	MOut.G(this).println("Current managed system(s): (" + type +") ");
	MOut.G(this).println("");
	MOut.G(this).println(HostCenter.getInstance().toFormatedStringWithTagLoc());
  }
}
