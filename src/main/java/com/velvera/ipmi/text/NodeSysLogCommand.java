/*
 * Prints the node's system event log text file fetched through BladeFileDumpCommand. The file is
 * opened and its length polled until it is non-zero. It is then read and printed in 512-byte
 * chunks, and closed on the busy, error and normal exits.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.BladeFileDumpCommand;

public class NodeSysLogCommand extends SuperBladeCommand {
	
	String path = "/nv/system_elog";
	int readableSize = 512;
	
	@Override
	public void runCommand() throws Exception {
		BladeFileDumpCommand bladeFileDumpCommand = new BladeFileDumpCommand(null);
		bladeFileDumpCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		long fileLength = 0;
		int offset = 0;
		
		bladeFileDumpCommand.openTextFile(path.getBytes());
		try {

		int isBusyCount=0;
		// A zero length is treated as the file still being generated; after three zero readings
		// and about 9 s of waits, the file is closed and the command stops with statusCode 0.
		while(fileLength == 0) {
			fileLength = bladeFileDumpCommand.getFileLength();
			
			if (fileLength == 0) {
				isBusyCount++;
				Thread.sleep(3000);
			}
			
			if (isBusyCount > 2) {
				bladeFileDumpCommand.closeFile();
				MOut.getForCommand(this).print("File is busy by generating.");
				statusCode = 0;
				return;
			}
		}

		while (fileLength > 0) {
			
			// The last chunk reads only what remains: a 1200-byte file is read as 512, 512 and 176
			// bytes, and fileLength goes 1200, 688, 176, then -336, which ends the loop.
			byte[] data = fileLength > readableSize ? bladeFileDumpCommand.readFile(offset, readableSize) : bladeFileDumpCommand.readFile(offset, (int)fileLength);

			String log = new String(data);
			
			// the first chunk starts with a header line that is skipped
			if (offset == 0) {
				// If the chunk has no newline, indexOf gives -1 and the whole chunk is kept.
				log = log.substring(log.indexOf(0x0a)+1);
			}
			
			MOut.getForCommand(this).print(log);

			fileLength -= readableSize;
			offset += readableSize;
		}
		} catch (Exception e) {
			bladeFileDumpCommand.closeFile();
			throw e;
		}
		
		bladeFileDumpCommand.closeFile();
		statusCode = 0;
	}
}
