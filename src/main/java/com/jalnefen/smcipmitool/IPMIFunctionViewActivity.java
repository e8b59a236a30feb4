/*
 * Hosts a single IPMI function screen chosen by the caller. The intent carries the command enum, a
 * title and an optional icon resource. IPMITypeEnum.getCommandClass maps the command to a
 * fragment, which is placed in the detail container. The action bar title joins the group and
 * system names held in GlobalVariable with the function title, and Home closes the activity.
 */
package com.jalnefen.smcipmitool;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.util.IPMILog;

public class IPMIFunctionViewActivity extends IPMIApplicationSessionActivity {

    private final String PREFIX = "[IPMIFunctionViewActivity]";

    private ActionBar mActionBar;
    /**
     * Read in onCreate for the title; if groupName or systemName is unset, string concatenation
     * puts "null" into the title.
     */
    private GlobalVariable globalVariable = GlobalVariable.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_container_1);

        mActionBar = getActionBar();
        mActionBar.setHomeButtonEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            IPMITypeEnum.COMMAND command = (IPMITypeEnum.COMMAND) intent
                    .getSerializableExtra("IPMIFunction");
            String title = intent.getStringExtra("IPMIFunctionTitle");
            // Example: group G, system S and title T give "G \ S \ T", since the Java literal \\
            // is a single backslash.
            String wsTitle = globalVariable.groupName + " \\ "
                    + globalVariable.systemName + " \\ " + title;
            mActionBar.setTitle(wsTitle);
            // Falls back to the ipmiview drawable when no icon extra was sent.
            mActionBar.setIcon(intent.getIntExtra("IPMIFunctionImage",
                    R.drawable.ipmiview));

            IPMILog.LogD(PREFIX, "Title = " + title);

            setFragmentView(command);
        }

        mActionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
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

    private void setFragmentView(IPMITypeEnum.COMMAND command) {
        // replace swaps out any fragment the container already holds. It is called only when the
        // activity has an intent.
        getFragmentManager().beginTransaction()
                .replace(R.id.ipmi_detail_container, IPMITypeEnum.getCommandClass(command))
                .commit();
    }

}
