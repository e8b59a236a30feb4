/*
 * Saves the device configuration to a local file and can list the file afterwards. The first
 * argument is the file name, an optional second argument noenc turns encryption off, and a third
 * argument list prints the saved file instead of the done message. runCommand first asks the
 * device whether backup and restore are supported, and it treats an exception as a no. It then
 * calls backupConfiguration and sets status 0 or 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class IPMIOEMBackupCommand extends SuperBladeCommand {

	String filename;

	@Override
	public boolean preValidate() {
		if (this.parameters == null) {
			MOut.getForCommand(this).println("Please specify filename");
			return false;
		} else {
			filename = this.parameters[0];
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		boolean encrypt = true;
		boolean listonly = false;
		
		// Options are positional and list only counts in third place, so listing needs a second
		// argument too, e.g. "cfg.bin noenc list" or "cfg.bin x list".
		if ((parameters.length >= 2) && (parameters[1].equalsIgnoreCase("noenc")))
			encrypt = false;
		
		if ((parameters.length >= 3) && (parameters[2].equalsIgnoreCase("list")))
			listonly = true;

		// The command is built without an interface and given one afterwards, before the support
		// check uses it.
		IPMIOEMCommand cmd = new IPMIOEMCommand(null);
		cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		try {
			if (!cmd.isBackupAndRestoreFuncExist()) {
				MOut.getForCommand(this).println("Not a supported command");
				statusCode = 150;
				return;
			}
		}catch(Exception ex) {
			// An error while probing is reported the same way as a missing feature, with status
			// 150.
			MOut.getForCommand(this).println("Not a supported command");
			statusCode = 150;
			return;			
		}

		boolean ret = cmd.backupConfiguration(new File(filename), encrypt);

		if(ret==true) {
			if (listonly)
			{
				printContent();
			} else
			{
				if (encrypt)
					MOut.getForCommand(this).println("done");
				else
					MOut.getForCommand(this).println("done (non-encrypt)");
			}
			
		}else
		{
			MOut.getForCommand(this).println("failed");
		}

		statusCode = ( ret )? 0 : 149 ;
	}

	public void printContent()
	{
		try {
			FileReader freader = new FileReader(filename);
			BufferedReader reader = new BufferedReader(freader);
			try {

			String sline;
			while ( true )
			{
				sline = reader.readLine();
				// Output stops at end of file or at the first empty line, so lines after a blank
				// line are not shown.
				if (( sline == null ) || (sline.length() == 0))
					break;
				// Each line is printed with a CRLF ending whatever the platform.
				MOut.getForCommand(this).print( sline + "\r\n");
			}
			} finally {
				reader.close();
				freader.close();
			}
		}
		catch (FileNotFoundException ex)
		{
			MOut.getForCommand(this).println(ex.toString());
		}
		catch (IOException ex)
		{
			MOut.getForCommand(this).println(ex.toString());
		}
	}
}
