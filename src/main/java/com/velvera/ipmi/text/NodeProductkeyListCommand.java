/*
 * Lists the node product keys reported by LicenseManager, one line per key with its software name
 * and the word Activated. When there are none, a single message is printed instead. A failed query
 * prints the exception message with statusCode 148. getKeyDisplayName is a separate lookup from a
 * numeric software id to a display name.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.activation.CSWProductKey;

import java.util.ArrayList;

public class NodeProductkeyListCommand extends BIOSAbstractCommand {
	
	public NodeProductkeyListCommand(){
	}
	
	@Override
	public void runCommand() throws Exception {
		LicenseManager licenseManager = new LicenseManager(ipmiCMMOEMCommand.getIPMIInterface(),config);
		
		StringBuffer nodeProductKeyListSB = new StringBuffer();
		try{
			ArrayList<CSWProductKey> CSWProductKeyArray = licenseManager.getProductKeyList();

			if (CSWProductKeyArray != null && CSWProductKeyArray.size() > 0) {
				for (int i=0; i<CSWProductKeyArray.size(); i++) {
					// Columns: the name left-aligned in 20 characters, a two-character blank
					// column, then Activated right-aligned in 15.
					nodeProductKeyListSB.append(String.format(" %-20s %2s %15s\n",
							CSWProductKeyArray.get(i).getSwName(), "",
							"Activated"));
				}
				MOut.getForCommand(this).println(nodeProductKeyListSB.toString());
			} else {
				MOut.getForCommand(this).println("No Node product key activated");
			}
			statusCode = 0;
		}catch(Exception e){
			MOut.getForCommand(this).println("Query productKey fail..   " + e.getMessage());
			statusCode = 148;
		}
	}
	
	/**
	 * Ids 0 to 8 map to fixed names, for example 6 gives SFT-DCMS-Single; any other id, such as 9,
	 * gives "Unsupported SWID:9".
	 */
	public String getKeyDisplayName(int swid){
		String type = "";
		
		switch (swid) {
			case 0:
				type = "Reserved";
				break;
			case 1:
				type = "SFT-SSM-LIC";
				break;
			case 2:
				type = "SFT-SD5-LIC";
				break;
			case 3:
				type = "SFT-SUM-LIC";
				break;
			case 4:
				type = "SFT-SPM-LIC";
				break;
			case 5:
				type = "SFT-SCM-LIC";
				break;
			case 6:
				type = "SFT-DCMS-Single";
				break;
			case 7:
				type = "SFT-SITE-LIC";
				break;
			case 8:
				type = "DCMS-CALL-HOME";
				break;
			default:
				type = "Unsupported SWID:" + swid;
				break;
		}
		return type;
	}
}
