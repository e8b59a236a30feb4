package com.velvera.ipmi.microblade.kvm;

import com.velvera.ipmi.IPMIInterfaceConfig;

import javax.swing.JDialog;

/**
 * The window of the MicroBlade KVM switch (MicroBladeKVMMain): a MicroBladeKVMSwitch2 for the
 * MicroCMM at config's address, whose node buttons launch each node's KVM.
 */
public class MicroBladeKVMSwitchDialog2 extends JDialog {

	MicroBladeKVMSwitch2 microBladeKVMSwitch;

	public MicroBladeKVMSwitchDialog2(IPMIInterfaceConfig config) {
		setTitle("MicroBlade KVM " + config.getIp());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		microBladeKVMSwitch = new MicroBladeKVMSwitch2(this, config);
		getContentPane().add(microBladeKVMSwitch);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
