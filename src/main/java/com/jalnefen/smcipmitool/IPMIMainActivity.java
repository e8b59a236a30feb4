/*
 * Main screen of the app: two action-bar tabs, group and search, each switch a fragment in and out
 * of the shared container R.id.ipmi_detail_container. On create it builds the tabs and shows the
 * first-launch hint unless the "Hint" preference is true. It then asks for external storage write
 * permission, with an explanatory dialog first when the platform asks for a rationale, and on
 * Android 11 or later sends the user to the all-files-access settings page. Each resume releases
 * the shared IPMIRawCache. The options menu opens the settings screen or the about dialog, and
 * Back asks for confirmation before finishing.
 */
package com.jalnefen.smcipmitool;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalnefen.smcipmitool.fragment.IPMIDeviceSearchFragment;
import com.jalnefen.smcipmitool.fragment.IPMIGroupFragment;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.jalnefen.smcipmitool.util.IPMIRawCache;

import java.util.Objects;

public class IPMIMainActivity extends IPMIApplicationSessionActivity {

	private final static String PREFIX = "[IPMIMainActivity]";

	private Context mContext = null;

	private ActionBar mActionBar = null;

	private static final int TAB_GROUP = 0;
	private static final int TAB_SEARCH= 1;

	/**
	 * Ties one fragment to one tab for the activity's lifetime; the fragment is added on first
	 * selection and afterwards only shown or hidden, so its view and state survive tab switches
	 * instead of being rebuilt.
	 */
	private static class TabFragmentListener implements ActionBar.TabListener {
		private final Fragment mFragment;

		public TabFragmentListener(Fragment fragment) {
			mFragment = fragment;
		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Adding an already added fragment again throws IllegalStateException, so later
			// selections only show it.
			if (mFragment.isAdded())
				ft.show(mFragment);
			else
				ft.add(R.id.ipmi_detail_container, mFragment);
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Hide rather than remove, keeping the fragment attached for the next onTabSelected.
			ft.hide(mFragment);
		}

		/**
		 * The fragment is already visible, so there is nothing to do.
		 */
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		Resources resource = getResources();

		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Each fragment instance is created once per onCreate and kept by its listener.
		TabFragmentListener groupTab = new TabFragmentListener(new IPMIGroupFragment());
		TabFragmentListener searchTab = new TabFragmentListener(new IPMIDeviceSearchFragment());

		mActionBar = getActionBar();
		// Fails fast with NullPointerException when the theme supplies no action bar, since every
		// later step uses it.
		Objects.requireNonNull(mActionBar);

		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setTitle(R.string.app_name);

		// The explicit positions keep group first and search second, whatever order tabs are added
		// in.
		mActionBar.addTab(mActionBar.newTab().setText(resource.getText(R.string.menu_group)).setTabListener(groupTab), TAB_GROUP);
		mActionBar.addTab(mActionBar.newTab().setText(resource.getText(R.string.menu_search)).setTabListener(searchTab), TAB_SEARCH);

		setContentView(R.layout.common_container_1);

		// Defaults to false and becomes true only when the user ticks the checkbox in showHint, so
		// the hint repeats on every launch until then.
		boolean hintFlag = mPreferences.getBoolean("Hint", false);
		if (!hintFlag)
			showHint();

		// Requesting WRITE_EXTERNAL_STORAGE permission
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// True when the user has denied before without choosing not to be asked again; the
			// dialog cannot be cancelled, so the request is made only after OK.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.permission_request_title)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setMessage(R.string.external_storage_access_notify)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions((Activity)mContext, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1024);
					}
				})
				.setCancelable(false)
				.show();

			} else {
				ActivityCompat.requestPermissions((Activity)mContext, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1024);
			}
		}

		// requesting MANAGE_EXTERNAL_STORAGE permission for Android 11 or later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// The write permission alone does not give broad file access here, so without
			// all-files access the system settings page for this package is opened.
			if (!Environment.isExternalStorageManager()) {
				Uri uri = Uri.parse("package:com.jalnefen.smcipmitool");
				Intent intent = new Intent (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
				// Needed because the intent is started from the application context, not from an
				// activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.getApplicationContext().startActivity(intent);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume, including the return from settings, so the cache is released each
		// time this screen comes back.
		IPMIRawCache.getInstance()._release();
	}

	// Create the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu mMenu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, mMenu);

		return super.onCreateOptionsMenu(mMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handled items return true; any other item falls through to the superclass.
		switch (item.getItemId()) {
			case R.id.menu_setting:
				Intent intent = new Intent(this, IPMISetPrefActivity.class);
				// If the settings activity is already in the task, the activities above it are
				// cleared and it is reused instead of stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
	            return true;
			case R.id.menu_about:
				showAbout();
	            return true;
	    }

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (mActionBar != null) {
			mActionBar = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds an HTML about message with the installed version name and code, puts it in the about
	 * layout's TextView and shows it in a dialog.
	 */
	private void showAbout()
	{
		String title = mContext.getString(R.string.app_name);
		String version = "";
		String buildNumber = "";
		String authorInfo = mContext.getString(R.string.inc_name);
		String messageInfo;

		// If the package lookup fails, version and build stay empty, giving "<app name>  (build
		// )".
		try
		{
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = "v" + info.versionName;
			buildNumber = Integer.toString(info.versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			IPMILog.LogW(PREFIX, "showAbout: " + e);
		}

		// &emsp; indents each line. For example, versionName "2.5" and versionCode 31 give "<app
		// name> v2.5 (build 31)".
		title = "&emsp;" + title + " " + version + " (build " + buildNumber + ")";
		authorInfo = "&emsp;Copyright ©2024 " + authorInfo;
		messageInfo = "<br>" + title + "<br>" + authorInfo
			+ "<br>&emsp;All rights reserved.<br>&emsp;Use is subject to license terms.<br><br>"
			+ "&emsp;Refer to the <a href='http://www.vendor.example/manuals/other/"
			+ "IPMIView_UserGuide_Android.pdf'>User Guide</a> for details.<br>";

		// Turns the <br>, &emsp; and anchor tags into styled text spans.
		Spanned messageView = Html.fromHtml(messageInfo);

		Activity mainContext = (Activity) mContext;
		LayoutInflater inflater = mainContext.getLayoutInflater();
		final View convertView = inflater.inflate(R.layout.about_ipmi, null);

		TextView textView = (TextView) convertView.findViewById(R.id.hint);
		textView.setText(messageView);
		// Without LinkMovementMethod the link is drawn but tapping it does nothing.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		new AlertDialog.Builder(mContext)
			.setTitle(" ")
			.setView(convertView)
			.setIcon(R.drawable.super_logo)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
	}

	/**
	 * Shows the first-launch hint with a checkbox; "Hint" is saved only when the box is ticked and
	 * OK is pressed, so cancelling or leaving it unticked brings the hint back next launch.
	 */
	private void showHint() {

		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = mPreferences.edit();

		Activity mainContext = (Activity) mContext;
		LayoutInflater inflater = mainContext.getLayoutInflater();
		final View convertView = inflater.inflate(R.layout.first_launch_hint, null);

		final CheckBox chkHint = (CheckBox)convertView.findViewById(R.id.chkHint);

		TextView hint = (TextView)convertView.findViewById(R.id.txtHint);
		hint.setText(R.string.introduction_hint);

		new AlertDialog.Builder(mContext)
			.setTitle(mContext.getString(R.string.common_tips_help))
			.setView(convertView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (chkHint.isChecked())
					{
						// apply() writes asynchronously, so the dialog is not blocked by the disk
						// write.
						editor.putBoolean("Hint", true).apply();
					}
					dialog.dismiss();
				}
			})
			.show();
	}

	@Override
	public void onBackPressed() {

		// Back never leaves directly: Yes finishes the activity, while No has a null listener and
		// only dismisses the dialog.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.exit)
		.setMessage(R.string.confirm_exit)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.setNegativeButton(R.string.no, null)
		.show();
	}
}
