/*
 * Command-line entry point: takes address, username and password, builds an IPMI config, and opens
 * the KVM switch dialog on the Swing thread.
 */
package com.velvera.ipmi.microblade.kvm;

import com.velvera.ipmi.IPMIInterfaceConfig;

import javax.swing.SwingUtilities;

public class MicroBladeKVMMain implements Runnable {

	MicroBladeKVMSwitchDialog2 microBladeKVMSwitchDialog;
	IPMIInterfaceConfig config;

	/**
	 * args must hold address, username and password at indexes 0 to 2; main checks the count
	 * first.
	 */
	public MicroBladeKVMMain(String[] args) {
		config = initIPMIInterfaceConfig(args[0], args[1], args[2]);
	}

	public static void main(String[] args) {
		if(args.length < 3){
			System.out.print("Usange: java -jar microbladeKVM.jar IP UserName Password");
			return;
		}

		// The dialog is built later on the Swing event thread, through run.
		SwingUtilities.invokeLater(new MicroBladeKVMMain(args));

	}

	public IPMIInterfaceConfig initIPMIInterfaceConfig(String ip, String username, String password){
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);
		config.setRetry(2);
		config.setTimeout(5);
		config.setCipherSuiteID((byte) 3);		
		return config;
	}

	@Override
	public void run() {
		microBladeKVMSwitchDialog = new MicroBladeKVMSwitchDialog2(config);
	}

}
