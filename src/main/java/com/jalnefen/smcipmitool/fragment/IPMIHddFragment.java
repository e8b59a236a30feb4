/*
 * Tab position 0 holds the physical drives and 1 the logical drives. isFetched and setFetched map
 * those positions onto two flags of a GlobalVariable, which the tab host checks so each child is
 * added once and afterwards only shown or hidden.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.ActionBar;

import com.jalnefen.smcipmitool.GlobalVariable;
import com.jalnefen.smcipmitool.R;

/**
 * HDD screen: tabs of the physical and the logical drives.
 */
public class IPMIHddFragment extends IPMITabHostFragment {
	private GlobalVariable globalVariable = new GlobalVariable();

	@Override
	protected void addTabs(ActionBar actionBar) {
		actionBar.addTab(actionBar.newTab().setText(R.string.common_phy_tab).setTabListener(tab(new IPMIPhyHddFragment(), 0)), 0);
		actionBar.addTab(actionBar.newTab().setText(R.string.common_log_tab).setTabListener(tab(new IPMILogHddFragment(), 1)), 1);
	}

	@Override
	protected boolean isFetched(int position) {
		switch (position) {
		case 0:
			return globalVariable.isPhysicalFetched();
		case 1:
			return globalVariable.isLogicalFetched();
		// Any other position counts as not yet added.
		default:
			return false;
		}
	}

	@Override
	protected void setFetched(int position) {
		switch (position) {
		case 0:
			globalVariable.setPhysicalFetched(true);
			break;
		case 1:
			globalVariable.setLogicalFetched(true);
			break;
		default:
			break;
		}
	}
}
