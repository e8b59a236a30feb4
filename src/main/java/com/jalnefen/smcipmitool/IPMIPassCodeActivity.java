/*
 * Hosts the passcode fragment in the shared container and picks the action bar title from the
 * "enable passcode" flag in the "passcode_pref" preferences: the confirm title when a passcode is
 * enabled, the setup title otherwise. The fragment is stored under a tag so the Back handler can
 * find it again. Home finishes the screen at once, while Back is first offered to the fragment.
 */
package com.jalnefen.smcipmitool;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.jalnefen.smcipmitool.fragment.IPMIPassCodeFragment;

public class IPMIPassCodeActivity extends IPMIApplicationSessionActivity {

	private static final String TAG_PASSCODE = "PASSCODE_FRAGMENT";

	private ActionBar mActionBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_container_1);

		// The tag lets onBackPressed find this fragment, and addToBackStack records the
		// transaction on the fragment back stack.
		FragmentTransaction ft = getFragmentManager().beginTransaction().replace(R.id.ipmi_detail_container, new IPMIPassCodeFragment(), TAG_PASSCODE);
		ft.addToBackStack(null);
		ft.commit();

		mActionBar = getActionBar();

		SharedPreferences passcodePref = getSharedPreferences("passcode_pref", MODE_PRIVATE);
		// Defaults to false, so without a stored value the setup title is shown.
		boolean isEnabled = passcodePref.getBoolean("enable passcode", false);

		if (isEnabled)
			mActionBar.setTitle(getText(R.string.common_pw_confirm));
		else
			mActionBar.setTitle(getText(R.string.passcode_title));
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


	@Override
	public void onBackPressed() {
		// The activity finishes only when the fragment's onBackPressed returns true; on false the
		// fragment has handled Back itself and the screen stays open.
		IPMIPassCodeFragment fragment = (IPMIPassCodeFragment) getFragmentManager().findFragmentByTag(TAG_PASSCODE);

		if (fragment.onBackPressed())
			finish();
    }

}
