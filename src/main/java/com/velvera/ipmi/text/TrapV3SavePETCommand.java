/*
 * Writes every collected SNMPv3 trap as raw bytes to a binary file named by the first parameter.
 * execute stops early when no traps exist or no filename is given. save writes a fixed ASCII
 * header string followed by one record per trap.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.trap.Receiver;
import com.velvera.ipmi.trap.traps.SNMPv3Trap;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TrapV3SavePETCommand extends Command {

	@Override
	public void execute() throws Exception {
		String filename;

		if(Receiver.getInstance().getTrapCollector().getTrapV3Count() == 0){
			MOut.getForCommand(this).println("No SNMPv3 trap received");
			statusCode = 0;
			return;
		}
			
		if(parameters != null && parameters.length >= 1){
			filename = parameters[0];
			if(save(filename))
				MOut.getForCommand(this).print("\"" + filename + "\" file saved");
			else
				MOut.getForCommand(this).print("save \"" + filename + "\" file failed");
			// The status stays 0 whether save succeeded or not, and only the printed text differs;
			// a missing filename gives 147.
			statusCode = 0;
		}else
		{
			MOut.getForCommand(this).print("Filename required");
			statusCode = 147;
		}

		return;
	}
	
	public boolean save (String filename) {
		File savefile; 
		FileOutputStream fos;
		DataOutputStream dos;

		savefile = new File(filename);
		try {
			fos = new FileOutputStream(savefile);
		} catch (FileNotFoundException e1) {
			return false; 
		}
		dos = new DataOutputStream(fos);
		try {
			dos.writeBytes("velvera-trap-v3");
			// Each record is big-endian: a 4-byte trap number, one byte for the source IP string
			// length (11 for an 11-character string), the IP bytes, a 4-byte message length, then
			// that many message bytes.
			for(int iTrapCounter = 0 ; iTrapCounter < Receiver.getInstance().getTrapCollector().getTrapV3Count(); iTrapCounter++) {
				SNMPv3Trap trap = (SNMPv3Trap) Receiver.getInstance().getTrapCollector().getSNMPv3Traps().get(iTrapCounter);
				dos.writeInt(trap.getNum());
				dos.writeByte(trap.getTrapSourceIP().length());
				dos.write(trap.getTrapSourceIP().getBytes(), 0, trap.getTrapSourceIP().length());
				dos.writeInt(trap.getWholeMsgLength());
				dos.write(trap.getMsgWholeMsg(), 0, trap.getWholeMsgLength());
			}
			dos.close();
			fos.close();
		} catch (IOException e) {
			// On a write error the file stream is closed quietly so the handle is released before
			// false is returned.
			try { fos.close(); } catch (IOException e2) { }
			return false;
		}

		// A file that cannot be opened, written or closed returns false.
		return true;
	}
}
