/*
 * Sets or reports the maximum number of CPU cores that Node Manager allows, always for domain 0.
 * One argument sets the count; any other argument count prints the current limit along with
 * processor counts.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;

public class NM20CPUCoreCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {
		if(parameters != null && parameters.length == 1) {//set
			//1.Check the argument
			String arg1 = parameters[0];
			int cores = 0;
			try {
				cores = Integer.parseInt(arg1);
			} catch(NumberFormatException e) {
				MOut.G(this).print(e.getMessage());
				statusCode = 147;
				return;
			}
			try {
				//2.setMaxAllowedCPUCores
				ipmiNM20Command.setMaxAllowedCPUCores((byte) 0, cores);
				//3.Print results
				MOut.G(this).print("Done");
			} catch (Exception e) {
				MOut.G(this).println(e.getMessage());
				MOut.G(this).println("(Node Manager should be disabled for setting CPU cores)");
				statusCode = 148;
				return;
			}
			statusCode = 0;
		} else {//get
			try {
				//1.getMaxAllowedCPUCores
				int nodeManagerSetCPUCores = ipmiNM20Command.getMaxAllowedCPUCores((byte) 0);
				// The two-byte response is decoded with twoBytesToIntLSB as the platform's logical
				// processor count.
				byte[] resp_data5 = ipmiNM20Command.getNumberOfCPUCoresRequest((byte) 0);
				int installedCPU = ipmiNM20Command.getHostCPUData((byte) 0).getNumberOfInstalledCPU();
				//2.Print results
				MOut.G(this).println("Current Max allowed cores   = " + nodeManagerSetCPUCores);
				MOut.G(this).println("Number of logical processors on the platform = " + ByteUtility.twoBytesToIntLSB(resp_data5));
				MOut.G(this).println("Number of installed processor packages    = " + installedCPU);
				// Skipping the per-processor line when no packages are reported avoids dividing by
				// zero. Otherwise integer division is used, so 32 logical processors over 2
				// packages print 16.
				if(installedCPU != 0)
					MOut.G(this).println("Number of logical cores on each processor = " + (ByteUtility.twoBytesToIntLSB(resp_data5)/installedCPU));
			} catch (Exception e) {
				MOut.G(this).println(e.getMessage());
				statusCode = 148;
				return;
			}
			statusCode = 0;
		}
	}

}
