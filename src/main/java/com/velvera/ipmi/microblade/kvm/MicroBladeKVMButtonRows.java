package com.velvera.ipmi.microblade.kvm;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.microblade.MicroBladeInfoManager;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * The KVM buttons of all blade slots of a MicroCMM, one MicroBladeKVMButtons column per slot, in
 * two rows: A1..A14 above B1..B14. Only the slots that the info manager has read get a column.
 */
public class MicroBladeKVMButtonRows extends JPanel {

	static final int SLOTS_PER_ROW = MicroBladeInfoManager.BLADE_COUNT / 2;

	MicroBladeKVMButtons[] bladeButtons;

	public MicroBladeKVMButtonRows(MicroBladeKVMMediator mediator, MicroBladeInfoManager infoManager, IPMIInterfaceConfig config) {
		setLayout(new GridLayout(2, SLOTS_PER_ROW, 2, 2));
		int slots = Math.min(MicroBladeInfoManager.BLADE_COUNT, infoManager.bladeRemoteInfos.length);
		bladeButtons = new MicroBladeKVMButtons[slots];
		for (int i = 0; i < slots; i++) {
			String bladeName = (i < SLOTS_PER_ROW ? "A" : "B") + (i % SLOTS_PER_ROW + 1);
			bladeButtons[i] = new MicroBladeKVMButtons(mediator, bladeName, i, 4, 40, 90, infoManager);
			add(bladeButtons[i]);
		}
	}
}
