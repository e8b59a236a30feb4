package com.jalnefen.smcipmitool.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;

/**
 * NVMe screen: tabs of the drive information and the SMART data.
 */
public class IPMINvmeFragment extends Fragment {
	private Context mContext = null;
	private String mIp = null;
	private final boolean[] mAdded = new boolean[2];

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (null == mContext)
			mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		Intent intent = ((Activity)mContext).getIntent();
		ActionBar actionBar = ((Activity)mContext).getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		if (null != intent) {
			mIp = intent.getStringExtra("ip");
		}

		actionBar.addTab(actionBar.newTab().setText(R.string.common_information).setTabListener(new TabListener(new IPMINvmeInfoFragment(), 0)), 0);
		actionBar.addTab(actionBar.newTab().setText(R.string.nvme_smart).setTabListener(new TabListener(new IPMINvmeSmartFragment(), 1)), 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.common_container_2, container, false);

		if (null == savedInstanceState) {
			((TextView) v.findViewById(R.id.txtInfoBar)).setText(mIp);
		}

		return v;
	}

	/**
	 * The children read the items of this menu by position, so the host inflates it.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.nvme_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private class TabListener implements ActionBar.TabListener
	{
		private final Fragment mFragment;
		private final int mPosition;

		public TabListener(Fragment fragment, int position)
		{
			mFragment = fragment;
			mPosition = position;
		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
		{
			// Only the first selection adds the child; later selections show it again.
			if (!isFetched()) {
				ft.add(R.id.bmc_setting_container, mFragment);
				setFetched();
			} else {
				ft.show(mFragment);
			}
		}

		private boolean isFetched()
		{
			return mAdded[mPosition];
		}

		private void setFetched()
		{
			mAdded[mPosition] = true;
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
		{
			ft.hide(mFragment);
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
		{
			/* Nothing */
		}
	}
}
