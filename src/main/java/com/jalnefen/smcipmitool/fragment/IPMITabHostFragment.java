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

import com.jalnefen.smcipmitool.R;

import java.util.ArrayList;

/**
 * A function screen laid out as IPMIEventLogFragment is: action-bar tabs over child fragments, the
 * BMC's address in the info bar. A tab's child is added on its first selection, then shown and
 * hidden.
 */
public abstract class IPMITabHostFragment extends Fragment {
	private Context mContext = null;
	private String mIp = null;
	private final ArrayList<ActionBar.Tab> mTabs = new ArrayList<ActionBar.Tab>();

	/** Adds the screen's tabs, each with tab(child, position). */
	protected abstract void addTabs(ActionBar actionBar);

	/** Whether the child at this position was added already. */
	protected abstract boolean isFetched(int position);

	protected abstract void setFetched(int position);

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

		// The screens add their tabs at the first positions.
		int before = actionBar.getTabCount();
		addTabs(actionBar);
		for (int i = 0; i < actionBar.getTabCount() - before; i++)
			mTabs.add(actionBar.getTabAt(i));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.common_container_2, container, false);

		((TextView) v.findViewById(R.id.txtInfoBar)).setText(mIp);

		return v;
	}

	@Override
	public void onDestroy() {
		// When the activity itself is destroyed its action bar goes with it, and the tab change
		// could no longer commit the child fragment's hide. Only this fragment's own tabs go, as
		// a new instance replacing it may have added its tabs already.
		if (!((Activity)mContext).isDestroyed()) {
			ActionBar actionBar = ((Activity)mContext).getActionBar();
			for (ActionBar.Tab tab : mTabs)
				actionBar.removeTab(tab);
			if (actionBar.getTabCount() == 0)
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		super.onDestroy();
	}

	protected ActionBar.TabListener tab(Fragment fragment, int position) {
		return new TabListener(fragment, position);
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
			if (!isFetched(mPosition)) {
				ft.add(R.id.bmc_setting_container, mFragment);
				setFetched(mPosition);
			} else {
				ft.show(mFragment);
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
