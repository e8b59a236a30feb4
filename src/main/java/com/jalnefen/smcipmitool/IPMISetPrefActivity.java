/*
 * App-wide settings screen: it hosts IPMIPrefSettingFragment in the shared container and shows an
 * up arrow with the settings title. The up arrow finishes with RESULT_OK and an empty intent,
 * while the system Back key finishes with the default RESULT_CANCELED.
 */
package com.jalnefen.smcipmitool;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.jalnefen.smcipmitool.fragment.IPMIPrefSettingFragment;

public class IPMISetPrefActivity extends IPMIApplicationSessionActivity {

	private ActionBar mActionBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_container_1);

		// replace rather than add keeps a single settings fragment in the container when onCreate
		// runs again.
		getFragmentManager().beginTransaction().replace(R.id.ipmi_detail_container, new IPMIPrefSettingFragment()).commit();

		mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(true);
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

		switch (item.getItemId()) {
		case android.R.id.home:

			Intent result = new Intent();

			// The result only reaches callers that used startActivityForResult; IPMIMainActivity
			// uses startActivity, so there it is not delivered.
			setResult(RESULT_OK, result);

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
