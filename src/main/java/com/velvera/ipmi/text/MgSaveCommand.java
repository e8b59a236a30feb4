/*
 * Saves the current host list to the file named by the first argument.
 */
package com.velvera.ipmi.text;

import java.io.IOException;

public class MgSaveCommand extends SuperBladeCommand {
	@Override
	public void runCommand() throws Exception {
		String filename;
		// An empty list returns status 0 before the filename is checked, so no file is written
		// even without arguments.
		if (HostCenter.getInstance().size() == 0) {
			MOut.G(this).println("Empty IPMI devices");
			this.statusCode = 0;
			return;
		}
		if (parameters != null && parameters.length >= 1) {
			filename = parameters[0];
		}
		else {
			// A missing filename gives 147; a failed save gives 149.
			MOut.G(this).print("Filename required");
			this.statusCode = 147;
			return;
		}
		try {
			HostCenter.getInstance().saveAs(filename);
			MOut.G(this).print("\"" + filename + "\" file saved");
		}
		catch (IOException e) {
			MOut.G(this).print("save \"" + filename + "\" file failed");
			this.statusCode = 149;
			return;
		}
		this.statusCode = 0;
	}
}
