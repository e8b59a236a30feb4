/*
 * Settings screen for a single group: it hosts IPMIGroupPrefSettingFragment in the shared
 * container and titles the action bar with the settings label and the group name from the
 * "IPMIGroup" intent extra. The up arrow is enabled, and pressing it finishes the activity without
 * setting a result.
 */
package com.jalnefen.smcipmitool;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.jalnefen.smcipmitool.fragment.IPMIGroupPrefSettingFragment;

public class IPMISetGroupPrefActivity extends IPMIApplicationSessionActivity {

	private ActionBar mActionBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_container_1);

		// replace keeps one settings fragment in the container, even when onCreate runs again.
		FragmentTransaction ft = getFragmentManager().beginTransaction().replace(R.id.ipmi_detail_container, new IPMIGroupPrefSettingFragment());
		ft.commit();

		Intent intent = getIntent();

		mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(true);

		// With an "IPMIGroup" extra of "Rack A" the title reads "<settings label> - Rack A".
		if (intent != null)
			mActionBar.setTitle(getText(R.string.common_menu_settings) + " - " + intent.getStringExtra("IPMIGroup"));
		else
			mActionBar.setTitle(getText(R.string.common_menu_settings));

		mActionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// horizontal
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// vertical
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the home button is handled; other items go to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if(mActionBar != null)
		{
			mActionBar = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
