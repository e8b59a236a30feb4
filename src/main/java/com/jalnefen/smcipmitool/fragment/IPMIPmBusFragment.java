package com.jalnefen.smcipmitool.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnefen.smcipmitool.GlobalVariable;
import com.jalnefen.smcipmitool.R;

/**
 * Power supply screen: tabs of PMBus information, power supply FRU and battery backup power.
 */
public class IPMIPmBusFragment extends Fragment {
	private Context mContext = null;
	private String mIp = null;
	private GlobalVariable globalVariable = new GlobalVariable();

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

		actionBar.addTab(actionBar.newTab().setText(R.string.pmbus).setTabListener(new TabListener(new IPMIPrefPmInfoFragment(), 0)), 0);
		actionBar.addTab(actionBar.newTab().setText(R.string.common_fru).setTabListener(new TabListener(new IPMIPrefPsFruInfoFragment(), 1)), 1);
		actionBar.addTab(actionBar.newTab().setText(R.string.bbp).setTabListener(new TabListener(new IPMIPrefPsBbpInfoFragment(), 2)), 2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.common_container_2, container, false);

		if (null == savedInstanceState) {
			((TextView) v.findViewById(R.id.txtInfoBar)).setText(mIp);
		}

		return v;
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
			switch (mPosition) {
			case 0:
				return globalVariable.isPmbusFetched();
			case 1:
				return globalVariable.isFruFetched();
			case 2:
				return globalVariable.isBbpFetched();
			default:
				return false;
			}
		}

		private void setFetched()
		{
			switch (mPosition) {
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
