/*
 * Reads, and may first set, the display name of one blade by index through CMM OEM commands.
 * preValidate checks the index and keeps the optional new name. runCommand writes that name,
 * waits, then reads it back and prints it.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

/**
 * Get or set display name of a blade
 * 
 * 
 */
public class BladeAliasCommand extends SuperBladeCommand {
	/**
	 * Null means read only; it is reset on each preValidate.
	 */
	String name = null;

	@Override
	public boolean preValidate() {
		name = null;
		int maxSize = getBladeMaxSize();
		
		// Byte.parseByte throws NumberFormatException for text that is not a number from -128 to
		// 127; valid indexes are 1 to getBladeMaxSize() inclusive.
		byte index = Byte.parseByte((String) preParameters.get(1));
		if (index >= 1 && index <= maxSize) {
			if(parameters != null) {
				name = parameters[0];
			}
			return true;
		}
		MOut.getForCommand(this).println("blade Index out of range");
		return false;
	}

	@Override
	public void runCommand() throws Exception {
		byte index = Byte.parseByte((String) preParameters.get(1));

		if (null != name)
		{
			// A name over 20 characters ends the run before any set or read, leaving statusCode
			// unchanged.
			if(name.length() > 20)
			{
				MOut.getForCommand(this).println("20 characters limited");
				return;
			}
		}
		if (name != null) {
			try {
				
				// A failed set is only printed and the name is still read back; on success the 2 s
				// sleep comes before that read.
				ipmiCMMOEMCommand.setBladeName(index, name);
				MOut.getForCommand(this).println("Done");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			} catch (IPMIException ie) {
				ie.printStackTrace();
			}
		}
		// A failed read is printed and rethrown, so statusCode 0 is not set.
		try {
			String string = ipmiCMMOEMCommand.getBladeName(index);
			MOut.getForCommand(this).println("Blade " + index + " : " + string);
		} catch (IPMIException ie) {
			ie.printStackTrace();
			throw ie;
		}
		statusCode = 0;
	}

}
