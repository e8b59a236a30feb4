/*
 * Prints a table of every logical disk that the logical disk map marks present, followed by a
 * legend for the RAID columns. A null map or an IPMIException sets statusCode 153, and otherwise
 * statusCode is 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.HDDStatusLogical;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIHDDOEMCommand;

public class HDDInfoLogicalCommand extends SuperBladeCommand {
	public void runCommand() throws Exception {
		IPMIHDDOEMCommand oemCMD = new IPMIHDDOEMCommand(null);
		oemCMD.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		try {
			IPMIHDDOEMCommand.HDDLogicalMap hddMap = oemCMD.getLogicalHDDMap();
			if (hddMap == null) {
				MOut.G(this).println("This device does not support HDD interface");
				statusCode = 153;
				return;
			}
			// The index range follows the raw map length constant: 0x20 gives 256 indexes, and any
			// other value gives 64.
			int maxIndex = IPMIHDDOEMCommand.HDD_LOGICAL_MAP_RAW_LENGTH == 0x20 ? 256 : 64;
			
			boolean anyData = false;
			for (int i=0; i<maxIndex; i++) {
				if (hddMap.isExist(i)) {
					// anyData turns true at the first present index even if its info lookup then
					// returns null, so a header with no rows still suppresses the empty message.
					if(anyData == false){
						MOut.G(this).print(HDDStatusLogical.toTableFormatedHeader());
						anyData = true;
					}
					HDDStatusLogical status = oemCMD.getLogicalHDDInfoStructureNew((byte) i);
					if(status != null){
						status.setIndex(i);
						MOut.G(this).print(status.toTableFormatedString());
					}
				}
			}
			
			// The legend is printed whether or not any disk was found, and it comes before the
			// empty message.
			MOut.G(this).println();
			MOut.G(this).println("PRL: Primary Raid Level");
			MOut.G(this).println("SRL: Secondary Raid Level");
			MOut.G(this).println("RLQ: Raid Level Qualifier");
			if(anyData == false){
				MOut.G(this).println("Empty HDD Info");
			}
		} catch (IPMIException e) {
			MOut.G(this).println("This device does not support HDD interface");
			statusCode = 153;
			return;
		}
		statusCode = 0;
	}
}
