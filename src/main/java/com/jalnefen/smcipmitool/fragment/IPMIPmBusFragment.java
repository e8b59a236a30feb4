/*
 * Positions 0, 1 and 2 hold the PMBus, FRU and battery backup power tabs, and each maps onto its
 * own flag of a GlobalVariable. The tab host reads that flag to add a child on its first selection
 * and only show it later.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.ActionBar;

import com.jalnefen.smcipmitool.GlobalVariable;
import com.jalnefen.smcipmitool.R;

/**
 * Power supply screen: tabs of PMBus information, power supply FRU and battery backup power.
 */
public class IPMIPmBusFragment extends IPMITabHostFragment {
	private GlobalVariable globalVariable = new GlobalVariable();

	@Override
	protected void addTabs(ActionBar actionBar) {
		actionBar.addTab(actionBar.newTab().setText(R.string.pmbus).setTabListener(tab(new IPMIPrefPmInfoFragment(), 0)), 0);
		actionBar.addTab(actionBar.newTab().setText(R.string.common_fru).setTabListener(tab(new IPMIPrefPsFruInfoFragment(), 1)), 1);
		actionBar.addTab(actionBar.newTab().setText(R.string.bbp).setTabListener(tab(new IPMIPrefPsBbpInfoFragment(), 2)), 2);
	}

	@Override
	protected boolean isFetched(int position) {
		switch (position) {
		case 0:
			return globalVariable.isPmbusFetched();
		case 1:
			return globalVariable.isFruFetched();
		case 2:
			return globalVariable.isBbpFetched();
		// Any other position reads as not added, and setting it does nothing.
		default:
			return false;
		}
	}

	@Override
	protected void setFetched(int position) {
		switch (position) {
		case 0:
			globalVariable.setPmbusFetched(true);
			break;
		case 1:
			globalVariable.setFruFetched(true);
			break;
		case 2:
			globalVariable.setBbpFetched(true);
			break;
		default:
			break;
		}
	}
}
