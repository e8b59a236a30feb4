/*
 * Drives the app's activities under Robolectric through whole user jobs: the welcome hand-off to
 * the main screen, adding and deleting groups, a one-address device search answered by a
 * BmcStandIn, default credentials saved in encoded form, backup to a zip in Downloads and restore
 * from it, and passcode locking on return to the foreground. Robolectric only records the
 * activities a screen asks to start, so the tests read each Intent from the shadow and launch the
 * next screen themselves with start. Results that appear later, such as list rows or a restored
 * preference, are awaited with waitFor and a condition rather than asserted at once.
 */
package com.jalnefen.smcipmitool;

import static com.jalnefen.smcipmitool.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.jalnefen.smcipmitool.util.IPMIAesCbc128;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.bmc.BmcStandIn;

/**
 * The app's own jobs, from the launcher: the main screen, groups, settings with default
 * credentials, backup and restore, passcode.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /** a loopback address of its own: the other tests' stand-ins are on 127.0.0.1 */
    static final String SEARCH_IP = "127.0.0.23";

    /**
     * Runs before each test, so every case starts from the app state that setUpApp prepares.
     */
    @Before
    public void setUp() {
        setUpApp();
    }

    /**
     * JUnit runs this after failed tests too, so screens left open by one case do not carry into
     * the next.
     */
    @After
    public void tearDown() {
        finishAll();
    }

    /**
     * The welcome screen must start the main screen by itself after a delay and then finish. The
     * main screen must show two action bar tabs, group first and search second.
     */
    @Test
    public void welcomeOpensMainScreenWithGroupAndSearchTabs() throws Exception {
        ActivityController<IPMIWelcomeActivity> welcome = Robolectric.buildActivity(IPMIWelcomeActivity.class).setup();
        idle();
        // Moves the main looper clock three seconds ahead so a delayed hand-off posted by the
        // welcome screen gets to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(3, java.util.concurrent.TimeUnit.SECONDS);
        // This Intent is only recorded, not carried out, so the test launches the main screen from
        // it below.
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(IPMIMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());

        IPMIMainActivity main = start(IPMIMainActivity.class, next);
        ActionBar bar = main.getActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals(main.getString(R.string.menu_group), bar.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.menu_search), bar.getTabAt(1).getText().toString());
    }

    /**
     * Pressing Back on the welcome screen must cancel its hand-off, so no main screen is started.
     */
    @Test
    public void welcomeLeftByBackOpensNoMainScreen() throws Exception {
        ActivityController<IPMIWelcomeActivity> welcome = Robolectric.buildActivity(IPMIWelcomeActivity.class).setup();
        idle();
        welcome.get().onBackPressed();
        // The activity is destroyed before the clock moves, so a hand-off still pending at that
        // point must not start anything.
        welcome.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(3, java.util.concurrent.TimeUnit.SECONDS);
        // Null means no Intent was recorded at all, not even one started late.
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    /**
     * Creates a group through the add menu and its dialog. The test then checks the list row and
     * that tapping the row opens the group screen titled with the group's name.
     */
    @Test
    public void createdGroupIsListedAndOpensItsScreen() throws Exception {
        IPMIMainActivity main = start(IPMIMainActivity.class, new Intent());
        // The main screen may show a hint dialog on start. It is closed so it cannot cover the add
        // dialog, and it is passed to waitForDialog below as the last dialog seen.
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        if (hint != null && hint.isShowing())
            hint.dismiss();

        shadowOf(main).clickMenuItem(R.id.menu_add_group);
        AlertDialog add = waitForDialog(hint, 5);
        // getRootView gives the dialog's whole view tree, so setText can find the name field by
        // its id.
        setText(add.findViewById(R.id.txtGroupName).getRootView(), R.id.txtGroupName, "lab");
        clickPositive(add);

        final ListView list = (ListView) main.findViewById(R.id.group_list);
        // The adapter may still be null or empty at first, so the test waits for exactly one row
        // before reading it.
        waitFor("group row", 10, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView with no recycled view builds a fresh row for position 0, so its text can be
        // read.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("lab", text(row, R.id.group_info_detail));

        idle();
        row.findViewById(R.id.group_info_detail).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(IPMIGroupActivity.class.getName(), open.getComponent().getClassName());
        IPMIGroupActivity group = start(IPMIGroupActivity.class, open);
        assertEquals("lab", group.getActionBar().getTitle().toString());
    }

    /**
     * Seeds two groups straight into the XML store, ticks both rows, deletes them from the menu
     * and confirms the store ends up empty.
     */
    @Test
    public void deletedGroupsStayDeleted() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"lab", "rack"}) {
            com.jalnefen.smcipmitool.type.IPMITypeGroup group = new com.jalnefen.smcipmitool.type.IPMITypeGroup();
            group.createGroup(name);
            // The groups are written before the main screen starts, so its list should load both
            // on first display.
            new com.jalnefen.smcipmitool.util.IPMIXmlFacade(app).addGroupXml(app, group);
        }
        IPMIMainActivity main = start(IPMIMainActivity.class, new Intent());
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        if (hint != null && hint.isShowing())
            hint.dismiss();
        final ListView list = (ListView) main.findViewById(R.id.group_list);
        waitFor("group rows", 10, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Ticks the check box of every row, so the delete covers both groups.
        for (int i = 0; i < 2; i++)
            list.getAdapter().getView(i, null, list).findViewById(R.id.chk_group).performClick();

        shadowOf(main).clickMenuItem(R.id.menu_del_group);
        clickPositive(waitForDialog(hint, 5));
        // Reads the store again rather than the list, so the delete must reach the saved XML and
        // not only the screen.
        waitFor("groups deleted", 10, () -> new com.jalnefen.smcipmitool.util.IPMIXmlFacade(app).loadGroupsXml().isEmpty());
    }

    /**
     * Searches a single address served by a BmcStandIn. It expects exactly one row, carrying that
     * address and a firmware text that contains 1.74.
     */
    @Test
    public void searchFindsTheBmcOnTheRmcpPortAndShowsItsStatus() throws Exception {
        // the search asks for a connected Wi-Fi or mobile network by type name; Robolectric's have none
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // mTypeName is set through reflection because it is a private field. Wi-Fi networks get
        // WIFI and every other type gets MOBILE.
        for (android.net.NetworkInfo ni : cm.getAllNetworkInfo())
            org.robolectric.util.ReflectionHelpers.setField(ni, "mTypeName",
                    ni.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        saveDefaultCredentials();
        // the search probes UDP 623 only: a stand-in of its own on a loopback address
        BmcStandIn bmc = BmcStandIn.start(SEARCH_IP, 623, 0, dataFileWithFreeKvmPort());
        // The finally block stops the BmcStandIn even when a wait or an assertion fails, so that
        // address and port are free again for later runs.
        try {
            IPMIMainActivity main = start(IPMIMainActivity.class, new Intent());
            // Tab 1 is the search tab, by the tab order checked in the first test.
            main.getActionBar().getTabAt(1).select();
            idle();
            View root = null;
            // Looks for the search fragment's view among the attached fragments. If none is found,
            // root stays null and the setText below throws.
            for (android.app.Fragment f : main.getFragmentManager().getFragments())
                if (f instanceof com.jalnefen.smcipmitool.fragment.IPMIDeviceSearchFragment)
                    root = f.getView();
            // Giving the same start and end address limits the scan to exactly one host.
            setText(root, R.id.txtStartIP, SEARCH_IP);
            setText(root, R.id.txtEndIP, SEARCH_IP);
            root.findViewById(R.id.btnSearch).performClick();
            final ListView list = (ListView) root.findViewById(R.id.list);
            // The row appears first and its firmware text fills in later, so the two are awaited
            // separately.
            waitFor("found BMC", 60, () -> list.getAdapter().getCount() == 1);
            waitFor("its status", 60, () -> text(list.getAdapter().getView(0, null, list), R.id.txtFwVer).contains("1.74"));
            assertEquals(SEARCH_IP, text(list.getAdapter().getView(0, null, list), R.id.txtIp));
        } finally {
            finishAll();
            bmc.stop();
        }
    }

    /**
     * Enters a user name in the UserPref dialog. The saved value must differ from the plain text
     * yet decode back to it, while the preference summary shows the plain name.
     */
    @Test
    public void defaultCredentialsAreStoredEncoded() throws Exception {
        IPMISetPrefActivity settings = start(IPMISetPrefActivity.class, new Intent());
        clickPreference(settings, "UserPref");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        setText(dialog.findViewById(R.id.txtUser).getRootView(), R.id.txtUser, "ADMIN");
        clickPositive(dialog);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        String stored = prefs.getString("UserPref", "");
        assertFalse("ADMIN".equals(stored));
        assertEquals("ADMIN", new IPMIAesCbc128().decode("KEY_PLACEHOLDER_", stored).trim());
        assertEquals("ADMIN", preference(settings, "UserPref").getSummary().toString());
    }

    /**
     * Backs up, changes the preference, then restores from the zip through the file browser's
     * result, and expects the value from before the change.
     */
    @Test
    public void backupToStorageThenRestoreBringsBackTheCredentials() throws Exception {
        IPMISetPrefActivity settings = start(IPMISetPrefActivity.class, new Intent());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        prefs.edit().putString("UserPref", "saved-user").commit();

        clickPreference(settings, "BackupPref");
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the entry at position 1 with id 1 in the backup choice list. The zip is then
        // expected under Downloads.
        choice.getListView().performItemClick(null, 1, 1);
        clickPositive(choice);
        AlertDialog done = waitForDialog(choice, 20);
        assertEquals(settings.getString(R.string.backup_done), shadowOf(done).getMessage().toString());
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Velvera/IPMIView_Backup.zip");
        assertTrue(backup.isFile());

        // Changing the value after the backup makes the restore visible, because only the zip
        // still holds saved-user.
        prefs.edit().putString("UserPref", "changed").commit();
        clickPreference(settings, "RestorePref");
        // Returns the recorded request for a result. receiveResult below answers it the way the
        // browser would, with the zip's path as data.
        Intent browse = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(IPMIFileBrowserActivity.class.getName(), browse.getComponent().getClassName());
        shadowOf(settings).receiveResult(browse, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse(backup.getAbsolutePath())));
        waitFor("restore", 20, () -> "saved-user".equals(prefs.getString("UserPref", "")));
    }

    /**
     * Sets the passcode 2468 through the passcode screen, then checks that the app asks for it
     * when it returns from the background.
     */
    @Test
    public void newPasscodeLocksTheAppOnReturn() throws Exception {
        IPMISetPrefActivity settings = start(IPMISetPrefActivity.class, new Intent());
        clickPreference(settings, "SecurityPref");
        Intent passIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        // This extra tells the passcode screen which mode to run in. From settings it must be the
        // new passcode mode.
        assertEquals("new passcode", passIntent.getStringExtra("passcode action"));

        IPMIPassCodeActivity pass = start(IPMIPassCodeActivity.class, passIntent);
        // The code goes in twice. After the second Continue the screen is expected to have
        // finished.
        for (int i = 0; i < 2; i++) {
            setText(pass.findViewById(R.id.txtPW).getRootView(), R.id.txtPW, "2468");
            pass.findViewById(R.id.btnContinue).performClick();
            idle();
        }
        assertTrue(pass.isFinishing());
        SharedPreferences passPref = settings.getSharedPreferences("passcode_pref", Context.MODE_PRIVATE);
        assertTrue(passPref.getBoolean("enable passcode", false));

        // back from the background: the next screen asks for the passcode
        settings.getSharedPreferences("session_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("AppInBackground", true).putBoolean("AppSessionActive", false).commit();
        // The session marks written just above make this start look like a return from the
        // background.
        IPMIMainActivity main = start(IPMIMainActivity.class, new Intent());
        Intent unlock = null;
        // Drains every recorded start and keeps the first one aimed at the passcode screen,
        // because other screens may be started too. Intents without a component are skipped.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            if (unlock == null && i.getComponent() != null && IPMIPassCodeActivity.class.getName().equals(i.getComponent().getClassName()))
                unlock = i;
        assertNotNull(unlock);
        assertEquals("unlock passcode", unlock.getStringExtra("passcode action"));
    }

    /**
     * Enables the passcode directly, then plays a Home press and a return through shadowed task
     * and process info, and expects the unlock screen on resume.
     */
    @Test
    public void homeLocksTheAppOnReturn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("passcode_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("enable passcode", true).commit();
        ActivityController<IPMIMainActivity> main = Robolectric.buildActivity(IPMIMainActivity.class).setup();
        idle();
        // Discards every Intent recorded during setup, so the check after resume sees only what
        // the resume starts.
        while (shadowOf(main.get()).getNextStartedActivity() != null) { }

        // Home: the app's own task still has this screen on top, and the process leaves the foreground
        android.app.ActivityManager am = (android.app.ActivityManager) main.get().getSystemService(Context.ACTIVITY_SERVICE);
        // The app's task reports this screen as its top activity, as it would after Home, when the
        // task stays intact.
        android.app.ActivityManager.RecentTaskInfo top = new android.app.ActivityManager.RecentTaskInfo();
        top.topActivity = main.get().getComponentName();
        android.app.ActivityManager.AppTask task = org.robolectric.shadows.ShadowAppTask.newInstance();
        shadowOf(task).setTaskInfo(top);
        shadowOf(am).setAppTasks(java.util.Collections.singletonList(task));
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        // Cached importance while paused tells the app that its process has left the foreground.
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(java.util.Collections.singletonList(process));
        main.pause().stop();

        // Importance is raised to foreground before restart, so resume sees a return and should
        // start the unlock screen.
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        main.restart().resume();
        Intent unlock = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(unlock);
        assertEquals("unlock passcode", unlock.getStringExtra("passcode action"));
        // This controller was built here rather than through start, so the test takes its activity
        // down itself.
        main.pause().stop().destroy();
    }
}
