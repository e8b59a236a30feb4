/*
 * A task flow that, after its run, reads the IP and MAC variables stored for its task ID and
 * appends "ip-mac" to the automation's working-list log. Both constructors pass straight to
 * BTaskFlow, and the second also passes an IPMI account list.
 */
package com.velvera.ipmi.task.mbtauto;

import com.velvera.ipmi.task.BTaskFlow;
import com.velvera.ipmi.task.BTaskManager;
import com.velvera.ipmi.task.BTaskVariable;

import java.util.ArrayList;

public class MBTTaskFlow extends BTaskFlow {

	public MBTTaskFlow(String itemName, String group, String description, String[][] stack) {
		super(itemName, group, description, stack);
	}
	
	public MBTTaskFlow(String name, String[][] stack, ArrayList<MBTConfig.IPMIAccount> ipmiAccounts) {
		super(name, stack, ipmiAccounts);
	}
	
	@Override
	public void afterRunTask() {
		BTaskVariable bTaskVar = BTaskManager.getInstance().getBTaskVariable(this.taskID);
		String ip = bTaskVar.get("$IP_ADDRESS");
		String mac = bTaskVar.get("$MAC_ADDRESS");
		// Any exception from writing the log is printed here and is not passed out of
		// afterRunTask.
		try {
			MBTAutomation.getInstance().writeWorkingListLog(ip + "-" + mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
