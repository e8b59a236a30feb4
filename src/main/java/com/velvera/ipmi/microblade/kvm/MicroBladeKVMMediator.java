/*
 * Passes status text from the button columns to the switch panel's selectedLabel, so columns need
 * no reference to the panel.
 */
package com.velvera.ipmi.microblade.kvm;

import javax.swing.JDialog;

public class MicroBladeKVMMediator {

	JDialog parent;
	MicroBladeKVMSwitch2 microBladeKVMSwitch;
	
	public MicroBladeKVMMediator(JDialog parent, MicroBladeKVMSwitch2 microBladeKVMSwitch){
		this.parent = parent;
		this.microBladeKVMSwitch = microBladeKVMSwitch;
	}
	
	public void showSelectedInfo(String str){
		microBladeKVMSwitch.selectedLabel.setText(str);
	}
}
