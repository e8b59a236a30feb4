/*
 * Hosts an IPMIFileBrowser view and acts as its listener. When the user taps a file, the activity
 * returns that file's name as the result intent's data URI with RESULT_OK and closes. Tapping a
 * directory triggers no action here, and the home button closes the screen without setting a
 * result.
 */
package com.jalnefen.smcipmitool;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.jalnefen.smcipmitool.util.IPMIFileBrowser;
import com.jalnefen.smcipmitool.util.IPMIOnFileBrowserListener;

public class IPMIFileBrowserActivity extends IPMIApplicationSessionActivity implements IPMIOnFileBrowserListener {

    private ActionBar mActionBar;

    @Override
    public void onFileItemClick(String filename) {
        // The filename string is parsed as a URI as given, so the caller reads the chosen path
        // from getData.
        Intent i = new Intent();
        Uri uri = Uri.parse(filename);
        i.setData(uri);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Intentionally empty; the listener interface requires this method.
     */
    @Override
    public void onDirItemClick(String path) {
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_browser);
		IPMIFileBrowser fileBrowser = (IPMIFileBrowser)findViewById( R.id.filebrowser );
        // Registers this activity so that file taps reach onFileItemClick.
        fileBrowser.setOnFileBrowserListener(this);

        mActionBar = getActionBar();
        mActionBar.setHomeButtonEnabled(true);

        mActionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
		}else{
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up/home button finishes without calling setResult.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mActionBar != null)
            mActionBar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
