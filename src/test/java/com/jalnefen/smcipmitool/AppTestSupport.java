package com.jalnefen.smcipmitool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
import com.jalnefen.smcipmitool.util.IPMIAesCbc128;
import com.jalnefen.smcipmitool.util.IPMIXmlFacade;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app's screens under Robolectric: waits for the worker threads while running the main
 * looper, answers dialogs and clicks preferences.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The package of the app under test is the only one of its uid. */
    static void setUpApp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setPackagesForUid(RuntimeEnvironment.getApplication().getApplicationInfo().uid, RuntimeEnvironment.getApplication().getPackageName());
        // the all-files-access check reads the first external storage volume
        if (Environment.getExternalStorageDirectory() == null || org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard") == null)
            throw new IllegalStateException("no external storage");
        // taps closer than a second to the clock's start are ignored by the screens
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** Saves ADMIN/ADMIN as the default credentials, encoded as the settings screen saves them. */
    static void saveDefaultCredentials() {
        IPMIAesCbc128 aes = new IPMIAesCbc128();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("UserPref", aes.encode("KEY_PLACEHOLDER_", "ADMIN"))
                .putString("PWPref", aes.encode("KEY_PLACEHOLDER_", "ADMIN")).commit();
    }

    /**
     * Saves ADMIN/ADMIN as the default credentials, encoded as the settings screen saves them, and a
     * group "lab" holding the stand-in at ip with its port in the BMC's port field.
     */
    static void addLabGroup(String ip, String port) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        saveDefaultCredentials();
        IPMIXmlFacade facade = new IPMIXmlFacade(app);
        IPMITypeGroup group = new IPMITypeGroup();
        group.createGroup("lab");
        facade.addGroupXml(app, group);
        IPMITypeBmcUnit unit = new IPMITypeBmcUnit();
        unit.setIP(ip);
        facade.addBMCToGroupXml(app, unit, group);
        IPMITypeBmcUnit withPort = new IPMITypeBmcUnit();
        withPort.setIP(ip);
        withPort.setPort(port);
        facade.updateBMC(app, group, unit, withPort);
    }

    /** A copy of the stand-in's data file whose KVM port (reported by Get Port Service) is a free port here. */
    static java.io.File dataFileWithFreeKvmPort() throws Exception {
        com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
        com.fasterxml.jackson.databind.node.ObjectNode data = (com.fasterxml.jackson.databind.node.ObjectNode)
                mapper.readTree(new java.io.File(System.getProperty("basedir", "."), "stubs/bmc/bmc.json"));
        try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            ((com.fasterxml.jackson.databind.node.ObjectNode) data.path("portService")).put("kvm", free.getLocalPort());
        }
        java.io.File copy = java.io.File.createTempFile("bmc", ".json");
        copy.deleteOnExit();
        mapper.writeValue(copy, data);
        return copy;
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog other than the given one to be shown and returns it. */
    static AlertDialog waitForDialog(final Dialog before, int seconds) throws Exception {
        waitFor("a dialog", seconds, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void setText(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static Preference preference(Activity activity, String key) {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.ipmi_detail_container)).findPreference(key);
    }

    static void clickPreference(Activity activity, String key) {
        Preference p = preference(activity, key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        idle();
    }

    /** The titles and summaries of every preference on the screen, one a line. */
    static String preferenceTexts(Fragment f) {
        StringBuilder sb = new StringBuilder();
        addTexts(((PreferenceFragment) f).getPreferenceScreen(), sb);
        return sb.toString();
    }

    private static void addTexts(Preference p, StringBuilder sb) {
        if (p == null)
            return;
        sb.append(p.getTitle()).append(": ").append(p.getSummary()).append('\n');
        if (p instanceof android.preference.PreferenceGroup) {
            android.preference.PreferenceGroup g = (android.preference.PreferenceGroup) p;
            for (int i = 0; i < g.getPreferenceCount(); i++)
                addTexts(g.getPreference(i), sb);
        }
    }

    /** The texts under the view, each list's rows rendered from its adapter, " | " between texts. */
    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        addTexts(root, sb);
        return sb.toString();
    }

    private static void addTexts(View v, StringBuilder sb) {
        if (v instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                addTexts(list.getAdapter().getView(i, null, list), sb);
        } else if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                addTexts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Finds a visible text anywhere under the view. */
    static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text))
            return true;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++)
                if (showsText(g.getChildAt(i), text))
                    return true;
        }
        return false;
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> STARTED = new java.util.ArrayList<>();

    static <T extends Activity> T start(Class<T> cls, android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        STARTED.add(c);
        idle();
        return c.get();
    }

    /** Closes the screens a test opened, newest first, so their worker threads end with them. */
    static void finishAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try {
                STARTED.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself is already destroyed
            }
        }
        STARTED.clear();
        idle();
    }

    static long now() {
        return SystemClock.elapsedRealtime();
    }
}
