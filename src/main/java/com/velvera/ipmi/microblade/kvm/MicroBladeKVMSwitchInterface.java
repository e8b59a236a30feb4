/*
 * Declares message and KVM-button enable/disable callbacks for a switch view.
 */
package com.velvera.ipmi.microblade.kvm;

public interface MicroBladeKVMSwitchInterface {

	void setMessage(String msg);
	void setKVMButtonEnable();
	void setKVMButtonDisable();
}
