/*
 * Hosts two event-log child fragments as action-bar tabs on the host activity and shows the BMC's
 * IP in an info bar. onCreate switches the action bar to tab navigation and creates one ListenerA
 * per tab, each wrapping its own new child fragment. On its first selection a tab adds its child
 * to the container; on later selections it shows the same child again, and it hides the child when
 * the tab is unselected. onDestroy removes only these two tabs and returns to standard navigation
 * when no tabs remain.
 */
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnefen.smcipmitool.GlobalVariable;
import com.jalnefen.smcipmitool.R;

/**
 * It contains Tabs of SEL/MEL
 */
public class IPMIEventLogFragment extends Fragment {
	private final static String PREFIX = "[IPMIEventLogFragment]";
	private Context mContext = null;
	private String mIp = null;
	private GlobalVariable globalVariable = new GlobalVariable();
	/**
	 * Tab references are kept so that onDestroy can remove exactly these two tabs and leave any
	 * others in place.
	 */
	private ActionBar.Tab mSelTab, mMelTab;
	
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

		mContext.getResources();
		Intent intent = ((Activity)mContext).getIntent();
		ActionBar actionBar = ((Activity)mContext).getActionBar();
		// Switching the action bar to tab mode is what makes the tabs added below visible.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		if (null != intent) {
			mIp = intent.getStringExtra("ip");
		}

		ListenerA cha = new ListenerA(new IPMISelFragment());
		ListenerA chb = new ListenerA(new IPMIMelFragment());
		mSelTab = actionBar.newTab().setText(R.string.sel).setTabListener(cha);
		mMelTab = actionBar.newTab().setText(R.string.mel).setTabListener(chb);
		// When this is the first tab added to an empty action bar, it becomes selected, which
		// triggers its onTabSelected and adds its fragment.
		actionBar.addTab(mSelTab, 0);
		actionBar.addTab(mMelTab, 1);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_container_2, container, false);
        
        // The info bar is filled on every creation, including when restoring from saved state.
        ((TextView) v.findViewById(R.id.txtInfoBar)).setText(mIp);
        
        return v;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
    public void onDestroy() {
        // When the activity itself is destroyed its action bar goes with it, and the tab change
        // could no longer commit the child fragment's hide. Only this fragment's own tabs go, as
        // a new instance replacing it may have added its tabs already.
        if (!((Activity)mContext).isDestroyed()) {
            ActionBar actionBar = ((Activity)mContext).getActionBar();
            actionBar.removeTab(mSelTab);
            actionBar.removeTab(mMelTab);
            // Standard navigation is restored only when no other tabs remain.
            if (actionBar.getTabCount() == 0)
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        super.onDestroy();
    }
	
	private class ListenerA implements ActionBar.TabListener
	{
		/**
		 * The same child instance is kept for the listener's lifetime, so later show and hide
		 * calls act on the fragment that was first added.
		 */
		private Fragment mFragment;

		public ListenerA(Fragment _fragment)
		{
			mFragment = _fragment;
		}

		public void onTabSelected(ActionBar.Tab _tab, FragmentTransaction _ft)
		{    		
        	String title = _tab.getText().toString();
            // The match uses the tab's displayed text, so the cases apply only when the tab labels
            // are exactly these strings. A tab with any other label adds or shows nothing.
            switch (title) {
            case "Health Event":
            	// The first selection adds the child to bmc_setting_container and sets the flag.
            	// Later selections only show it, so the child is not added a second time.
            	if (!globalVariable.isSelFetched()) {
            		_ft.add(R.id.bmc_setting_container, mFragment);
            		globalVariable.setSelFetched(true);
            	} else {
            		_ft.show(mFragment);
            	}
                break;
            case "Maintenance Event":
            	if (!globalVariable.isMelFetched()) {
            		_ft.add(R.id.bmc_setting_container, mFragment);
            		globalVariable.setMelFetched(true);
            	} else {
            		_ft.show(mFragment);
            	}
                break;
            }
		}

		public void onTabUnselected(ActionBar.Tab _tab, FragmentTransaction _ft)
		{
			// Hiding on unselect pairs with the show call on reselection, so only the selected
			// tab's child is visible in the shared container.
			if (mFragment != null)
				_ft.hide(mFragment);
		}

		public void onTabReselected(ActionBar.Tab _tab, FragmentTransaction _ft)
		{
			/* Nothing */
		}
		
	}
}
