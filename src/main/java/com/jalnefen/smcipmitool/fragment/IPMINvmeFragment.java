package com.jalnefen.smcipmitool.fragment;

import android.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;

import com.jalnefen.smcipmitool.R;

/**
 * NVMe screen: tabs of the drive information and the SMART data.
 */
public class IPMINvmeFragment extends IPMITabHostFragment {
	private final boolean[] mAdded = new boolean[2];

	@Override
	protected void addTabs(ActionBar actionBar) {
		actionBar.addTab(actionBar.newTab().setText(R.string.common_information).setTabListener(tab(new IPMINvmeInfoFragment(), 0)), 0);
		actionBar.addTab(actionBar.newTab().setText(R.string.nvme_smart).setTabListener(tab(new IPMINvmeSmartFragment(), 1)), 1);
	}

	/**
	 * The children read the items of this menu by position, so the host inflates it.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.nvme_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected boolean isFetched(int position) {
		return mAdded[position];
	}

	@Override
	protected void setFetched(int position) {
		mAdded[position] = true;
	}
}
