package com.jalnefen.smcipmitool;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jalnefen.smcipmitool.fragment.IPMIDeviceGroupFragment;

/**
 * Screen of one group: the BMC list of IPMIDeviceGroupFragment. The group name comes from the
 * intent extra "IPMIGroup" and is set as the action-bar title before the fragment is created,
 * because the fragment reads the group name from the title. The fragment uses the menu items by
 * position, so the activity inflates group_menu in that order.
 */
public class IPMIGroupActivity extends IPMIApplicationSessionActivity {

	private ActionBar mActionBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_container_1);

		Intent intent = getIntent();

		mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setTitle(intent.getStringExtra("IPMIGroup"));
		mActionBar.setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.ipmi_detail_container, new IPMIDeviceGroupFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		mActionBar = null;
	}
}
