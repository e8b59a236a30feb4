package com.jalnefen.smcipmitool;

import static com.jalnefen.smcipmitool.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalnefen.smcipmitool.util.IPMIAesCbc128;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.jalnefen.smcipmitool.util.IPMIXmlFacade;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stub.bmc.BmcStandIn;

/**
 * The function list of one BMC and its function screens, against the BMC stand-in on loopback.
 * The stand-in is a BMC of a group whose port field points at it, and the app's default
 * credentials are the stand-in's administrator.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionJobsTest {

    static final String IP = "127.0.0.1";
    private BmcStandIn bmc;
    /**
     * Kept as text because the intents and the group's BMC entry carry the port as a string;
     * restarts reuse it so the stored entry stays valid.
     */
    private String port;

    @Before
    public void setUp() throws Exception {
        // Runs first so the clock is past the screens' one-second tap guard; otherwise the first
        // preference click would be ignored.
        setUpApp();
        bmc = BmcStandIn.start(IP, 0, 0, dataFileWithFreeKvmPort());
        port = Integer.toString(bmc.getPort());

        addLabGroup(IP, port);
    }

    @After
    public void tearDown() throws Exception {
        finishAll();
        waitFor("connections released", 30, () -> !IPMIConnectionManager.getInstance().bAlive);
        // Stopped only after the connections are released, so no read is cut off halfway.
        bmc.stop();
    }

    /**
     * The usual path: log in with the ADMIN default and wait until the list is ready.
     */
    private IPMIFunctionListActivity openFunctionList() throws Exception {
        return openFunctionList(true);
    }

    /**
     * With asAdmin false the list returns as soon as it starts, because the ready checks below
     * expect the administrator's enabled entry and an idle connection.
     */
    private IPMIFunctionListActivity openFunctionList(boolean asAdmin) throws Exception {
        // These extras name the loopback BMC, its port and group "lab"; they are the same extras
        // that functionView gives a function screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IPMIFunctionListActivity.class)
                .putExtra("ip", IP).putExtra("rmcp plus port", port).putExtra("is rakp", false)
                .putExtra("group name", "lab");
        // Started through start so finishAll closes it at tearDown.
        final IPMIFunctionListActivity list = start(IPMIFunctionListActivity.class, intent);
        if (!asAdmin)
            return list;
        // The ipm_device entry gets its description as summary and becomes enabled only after the
        // login finishes; this polls for up to 60 seconds.
        waitFor("function list", 60, () -> {
            Fragment f = list.getFragmentManager().findFragmentById(R.id.ipmi_detail_container);
            Preference p = f == null ? null : ((PreferenceFragment) f).findPreference("ipm_device");
            return p != null && p.isEnabled() && p.getSummary() != null
                    && p.getSummary().toString().equals(list.getString(R.string.ipm_device_desc));
        });
        // the summary and the function checks have both given back the shared connection
        waitFor("function checks", 60, () -> IPMIConnectionManager.getInstance().getCount() == 0);
        // The count is back at 0 here, so a function screen opened next gets a connection of its
        // own.
        return list;
    }

    /** Taps a function of the list and starts the screen it asks for. */
    /** The intent the function list starts a function screen with, as ADMIN with this password. */
    private Intent functionView(com.jalnefen.smcipmitool.type.IPMITypeEnum.COMMAND function, String password) {
        // Builds the intent without tapping, for tests that start the function screen directly: to
        // recreate it, pause it during a read, or log in with a wrong password.
        return new Intent(RuntimeEnvironment.getApplication(), IPMIFunctionViewActivity.class)
                .putExtra("IPMIFunction", function)
                .putExtra("ip", IP).putExtra("rmcp plus port", port).putExtra("is rakp", false)
                .putExtra("user", "ADMIN").putExtra("password", password);
    }

    /**
     * clickPreference calls the entry's click listener. The activity the list tried to start is
     * taken from the shadow's queue and started for real through start, so finishAll closes it.
     */
    private Activity openFunction(IPMIFunctionListActivity list, String key) throws Exception {
        clickPreference(list, key);
        Intent next = shadowOf(list).getNextStartedActivity();
        // A null intent means the tap started nothing, for example because the entry was still
        // disabled.
        assertNotNull(key, next);
        // The function screen must get the list's login and port; without them it would log in
        // elsewhere or as someone else.
        assertEquals("ADMIN", next.getStringExtra("user"));
        assertEquals(port, next.getStringExtra("rmcp plus port"));
        // The class comes from the intent because entries start different activities, such as the
        // KVM console or the function view.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /**
     * Returns 0 while the adapter is unset, so waitFor conditions can poll before the screen has
     * loaded anything.
     */
    private static int rows(View root, int listId) {
        ListAdapter a = ((ListView) root.findViewById(listId)).getAdapter();
        return a == null ? 0 : a.getCount();
    }

    @Test
    public void functionListLogsInAndShowsTheSummary() throws Exception {
        IPMIFunctionListActivity list = openFunctionList();
        // The privilege line begins with the account name once the login has succeeded.
        assertTrue(text(list.getWindow().getDecorView(), R.id.txtAccountPrivilege).startsWith("ADMIN"));
        // The summary fragment fills in on its own thread, so both data-file values are polled for
        // instead of read once.
        final Fragment summary = list.getFragmentManager().findFragmentById(R.id.ipmi_summary);
        waitFor("summary", 30, () -> preferenceTexts(summary).contains("3C:EC:EF:0A:0B:0C")
                && preferenceTexts(summary).contains("2026/05/20"));
    }

    @Test
    public void sensorsScreenListsTheStandInSensors() throws Exception {
        IPMIFunctionListActivity list = openFunctionList();
        final Activity screen = openFunction(list, "sensors");
        final View root = screen.getWindow().getDecorView();
        // Five rows are enough to show that the sensor records were read and rendered.
        waitFor("sensor rows", 60, () -> rows(root, R.id.group_list) >= 5);
        ListView lv = (ListView) root.findViewById(R.id.group_list);
        // A null convertView makes the adapter inflate a fresh row, so the check covers the row
        // layout itself.
        View row = lv.getAdapter().getView(0, null, lv);
        assertNotNull(row.findViewById(R.id.txtSensor));
    }

    @Test
    public void sensorsShownAgainWithoutATypeAreComparedWithTheirOwnPreviousReadings() throws Exception {
        // After two reads, each sensor row has a previous reading to compare with.
        final ListView lv = sensorsReadTwice();
        android.widget.Filter filter = ((android.widget.Filterable) lv.getAdapter()).getFilter();
        // Filtering by the fan type's name leaves 2 of the 8 rows; filtering by an empty string
        // brings all 8 back.
        filter.filter(com.jalnefen.smcipmitool.type.IPMITypeEnum.SDRTYPE.fan.toString());
        waitFor("fan rows", 30, () -> lv.getAdapter().getCount() == 2);
        filter.filter("");
        // Once the rows are shown again without a type, none of them may be compared with another
        // sensor's reading.
        waitFor("all rows", 30, () -> lv.getAdapter().getCount() == 8);
        // the readings are unchanged, so no row offers a changed previous record
        for (int i = 0; i < 8; i++)
            assertFalse(lv.getAdapter().getView(i, null, lv).findViewById(R.id.detail_relativeLayout).hasOnClickListeners());
    }

    /** Android's own filtering: on the filter's thread, the result handed to the UI thread (Robolectric's does both at once). */
    @Implements(android.widget.Filter.class)
    public static class WorkerThreadFilter {
        /**
         * The real Filter this shadow is attached to, whose own code the override calls.
         */
        @RealObject private android.widget.Filter filter;

        /**
         * Replaces Robolectric's filter(constraint, listener), which filters and publishes in one
         * step, with the framework's own method.
         */
        @Implementation
        protected void filter(CharSequence constraint, android.widget.Filter.FilterListener listener) {
            // @Direct skips the shadow, so filtering runs on the filter's worker thread and the
            // result is posted to the main looper.
            reflector(AndroidFilter.class, filter).filter(constraint, listener);
        }

        @ForType(android.widget.Filter.class)
        interface AndroidFilter {
            @Direct
            void filter(CharSequence constraint, android.widget.Filter.FilterListener listener);
        }
    }

    /**
     * The shadow applies only to this test, so the other filter test keeps Robolectric's
     * synchronous filtering.
     */
    @Test
    @Config(shadows = WorkerThreadFilter.class)
    public void sensorRowsStillDrawWhileATypeIsBeingFiltered() throws Exception {
        // Starts from a list with 8 rows, each with a previous reading.
        final ListView lv = sensorsReadTwice();
        ((android.widget.Filterable) lv.getAdapter()).getFilter().filter(com.jalnefen.smcipmitool.type.IPMITypeEnum.SDRTYPE.fan.toString());
        // the filter's thread is done; its result waits for the UI thread, which still draws the eight rows
        Thread.sleep(1000);
        // Draws all eight old positions before the looper delivers the result; an exception from
        // getView here fails the test.
        for (int i = 0; i < 8; i++)
            lv.getAdapter().getView(i, null, lv);
        // The count drops to 2 only after waitFor idles the looper and the filter result is
        // published.
        waitFor("fan rows", 30, () -> lv.getAdapter().getCount() == 2);
    }

    @Test
    public void sensorRowsDrawnAgainAfterAFailedRefreshNoLongerOfferAPreviousRecord() throws Exception {
        final Activity screen = openFunction(openFunctionList(), "sensors");
        // Taken from the activity, so lv stays the same ListView across the refreshes below.
        final ListView lv = (ListView) screen.findViewById(R.id.group_list);
        waitFor("sensor rows", 60, () -> lv.getAdapter().getCount() == 8);
        // FAN1 changes before the refresh, so its row is bold and opens the previous record
        java.lang.reflect.Field sensors = bmc.device().getClass().getDeclaredField("sensors");
        sensors.setAccessible(true);
        Object fan1 = ((java.util.List<?>) sensors.get(bmc.device())).get(2);
        java.lang.reflect.Field value = fan1.getClass().getDeclaredField("value");
        value.setAccessible(true);
        // 300 differs from the reading already shown, so the next refresh gives FAN1 a changed
        // previous record.
        value.setDouble(fan1, 300);
        // The refresh item comes from the shadow's options menu and goes to the detail fragment,
        // which handles the refresh.
        android.view.MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.menu_refresh);
        detail(screen).onOptionsItemSelected(refresh);
        waitFor("sensor rows again", 60, () -> lv.getAdapter().getCount() == 8);
        View changed = lv.getAdapter().getView(2, null, lv);
        // A click listener on the row's detail layout means the row offers its previous record.
        assertTrue(changed.findViewById(R.id.detail_relativeLayout).hasOnClickListeners());

        // the BMC does not answer one refresh, so the next one has no previous records
        bmc.stop();
        detail(screen).onOptionsItemSelected(refresh);
        // The refresh item is enabled again when the refresh has ended, here after the failure; up
        // to 120 seconds are allowed for retries.
        waitFor("failed refresh", 120, refresh::isEnabled);
        // Restarted on the same port with the same data file, so the screen's stored port reaches
        // it again.
        bmc = BmcStandIn.start(IP, Integer.parseInt(port), 0, bmc.dataFile());
        detail(screen).onOptionsItemSelected(refresh);
        waitFor("sensor rows after the failure", 60, () -> lv.getAdapter().getCount() == 8);
        // Passing the old bold row as convertView means a bold typeface or click listener left on
        // it would show, unless getView resets both.
        View row = lv.getAdapter().getView(2, changed, lv);
        // performClick returns false when the row has no click listener.
        assertFalse(row.findViewById(R.id.detail_relativeLayout).performClick());
        android.graphics.Typeface name = ((android.widget.TextView) row.findViewById(R.id.txtSensor)).getTypeface();
        // A null typeface means the default, which is not bold.
        assertTrue(name == null || !name.isBold());
    }

    /** The sensors screen's list after its readings are fetched a second time, so each row has a previous reading. */
    private ListView sensorsReadTwice() throws Exception {
        // Opens the sensors screen as the administrator through the list.
        final Activity screen = openFunction(openFunctionList(), "sensors");
        final ListView lv = (ListView) screen.findViewById(R.id.group_list);
        waitFor("sensor rows", 60, () -> lv.getAdapter().getCount() == 8);
        // The second read runs through the same refresh path a user would take.
        detail(screen).onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_refresh));
        waitFor("sensor rows again", 60, () -> lv.getAdapter().getCount() == 8);
        return lv;
    }

    /**
     * The fragment in the detail container holds each screen's content and handles its options
     * menu.
     */
    private static Fragment detail(Activity screen) {
        return screen.getFragmentManager().findFragmentById(R.id.ipmi_detail_container);
    }

    @Test
    public void eventLogShowsTheHealthEvents() throws Exception {
        Activity screen = openFunction(openFunctionList(), "event_log");
        // The event log's first tab is the health event list.
        assertEquals("Health Event", screen.getActionBar().getTabAt(0).getText().toString());
        final View root = screen.getWindow().getDecorView();
        waitFor("SEL rows", 60, () -> rows(root, R.id.group_list) == 4);
    }

    @Test
    public void recreatedEventLogKeepsTwoTabsAndCloses() throws Exception {
        // Built with its own controller instead of start, so this test destroys it itself and
        // finishAll never sees it.
        Intent intent = functionView(com.jalnefen.smcipmitool.type.IPMITypeEnum.COMMAND.event_log, "ADMIN");
        org.robolectric.android.controller.ActivityController<IPMIFunctionViewActivity> screen =
                org.robolectric.Robolectric.buildActivity(IPMIFunctionViewActivity.class, intent).setup();
        idle();
        // Recreating runs the save and restore path; the tab count must stay at 2 and not grow
        // with each restore.
        screen.recreate();
        idle();
        assertEquals(2, screen.get().getActionBar().getTabCount());
        // Destroyed here because STARTED does not hold this controller.
        screen.pause().stop().destroy();
    }

    @Test
    public void lanSettingShowsTheBmcAddress() throws Exception {
        final Activity screen = openFunction(openFunctionList(), "lan_setting");
        // The IPv4 and IPv6 values arrive from separate reads, so each gets its own wait.
        waitFor("LAN values", 60, () -> preferenceTexts(detail(screen)).contains("192.0.2.20"));
        assertTrue(preferenceTexts(detail(screen)).contains("255.255.255.0"));
        waitFor("IPv6 values", 60, () -> preferenceTexts(detail(screen)).contains("2001:0db8::0020/64"));
    }

    @Test
    public void fruShowsTheBoardAndProduct() throws Exception {
        final Activity screen = openFunction(openFunctionList(), "fru");
        // Board and product values come from the same read, so once one shows, the other is
        // checked directly.
        waitFor("FRU values", 60, () -> preferenceTexts(detail(screen)).contains("SIM-MB-X12"));
        assertTrue(preferenceTexts(detail(screen)).contains("SIM-SYS-1U"));
    }

    @Test
    public void rawCommandGetDeviceIdReturnsTheDeviceId() throws Exception {
        Activity screen = openFunction(openFunctionList(), "raw_command");
        final View root = screen.getWindow().getDecorView();
        // The raw command is typed as space-separated hex bytes, as a user would enter them.
        setText(root, R.id.editRawCommand, "06 01");
        root.findViewById(R.id.btnSend).performClick();
        // Each sent command adds one response row, so one row means this command has been
        // answered.
        waitFor("raw response", 30, () -> rows(root, R.id.commandResList) == 1);
        ListView lv = (ListView) root.findViewById(R.id.commandResList);
        String res = lv.getAdapter().getItem(0).toString();
        // The first row must contain the hex form of the two expected bytes, trimmed of
        // surrounding whitespace.
        assertTrue(res, res.contains(com.velvera.ipmi.ByteUtility.bytesToHex(new byte[] {0x20, 0x01}).trim()));
    }

    @Test
    public void usersListsTheAccountsAndAddsOne() throws Exception {
        Activity screen = openFunction(openFunctionList(), "user");
        final View root = screen.getWindow().getDecorView();
        // At least three account rows must show before a free slot is looked for.
        waitFor("user rows", 60, () -> rows(root, R.id.group_list) >= 3);
        ListView lv = (ListView) root.findViewById(R.id.group_list);
        // Holds the first row named with the no_user text, or stays -1 if every slot is taken,
        // which the assert rejects.
        int free = -1;
        for (int i = 0; i < lv.getAdapter().getCount() && free < 0; i++)
            if (text(lv.getAdapter().getView(i, null, lv), R.id.user_name).equals(screen.getString(R.string.no_user)))
                free = i;
        assertTrue(free >= 0);
        // Tapping a free slot's name opens the add-user dialog, which latestDialog then returns.
        lv.getAdapter().getView(free, null, lv).findViewById(R.id.user_name).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) latestDialog();
        // The root view of a dialog field reaches the whole form, so setText finds each field by
        // id.
        View form = dialog.findViewById(R.id.txtUser).getRootView();
        setText(form, R.id.txtUser, "tester");
        setText(form, R.id.txtPW, "tester123");
        ((android.widget.RadioGroup) form.findViewById(R.id.mSegmentedGroup)).check(R.id.mRadioOperator);
        // clickPositive also idles, so the add request is posted before the wait below.
        clickPositive(dialog);
        // Copied into a final local so the lambda can use it.
        final int slot = free;
        waitFor("new user", 60, () -> {
            ListView l = (ListView) root.findViewById(R.id.group_list);
            return text(l.getAdapter().getView(slot, null, l), R.id.user_name).equals("tester");
        });
    }

    private boolean standIn(String field) throws Exception {
        java.lang.reflect.Field f = bmc.device().getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.getBoolean(bmc.device());
    }

    /** Presses the IPM device entry with this text, confirms it and returns the result message. */
    private static String pressIpmEntry(Activity screen, int text) throws Exception {
        // The entries are rendered from the adapter, so an entry counts even if its row is off
        // screen.
        View root = screen.getWindow().getDecorView();
        ListView lv = (ListView) root.findViewById(R.id.ipmFunctionList);
        View button = null;
        // Stops at the first button whose label matches the given string resource.
        for (int i = 0; i < lv.getAdapter().getCount() && button == null; i++) {
            View b = lv.getAdapter().getView(i, null, lv).findViewById(R.id.btnPower);
            if (b != null && ((android.widget.Button) b).getText().toString().equals(screen.getString(text)))
                button = b;
        }
        // The failure message is the label that was not found.
        assertNotNull(screen.getString(text), button);
        // The dialog shown before the press is recorded so waitForDialog only accepts a newer one.
        android.app.Dialog before = latestDialog();
        button.performClick();
        // The confirmation must appear within 10 seconds of the press.
        android.app.AlertDialog confirm = waitForDialog(before, 10);
        clickPositive(confirm);
        // The result dialog is the next one after the confirmation; the command may take up to 60
        // seconds.
        android.app.AlertDialog result = waitForDialog(confirm, 60);
        String message = shadowOf(result).getMessage().toString();
        // Dismissed so the next press in the same test starts with no result dialog showing.
        result.dismiss();
        return message;
    }

    @Test
    public void ipmDevicePowerDownTurnsTheStandInOff() throws Exception {
        Activity screen = openFunction(openFunctionList(), "ipm_device");
        final View root = screen.getWindow().getDecorView();
        waitFor("power entries", 60, () -> rows(root, R.id.ipmFunctionList) > 0);
        assertTrue(standIn("power"));
        assertEquals(screen.getString(R.string.common_success), pressIpmEntry(screen, R.string.common_power_down));
        assertTrue(!standIn("power"));
    }

    @Test
    public void ipmDeviceShowsTheAcpiStateAndSetsUidAndIntrusion() throws Exception {
        // Intrusion is set before the screen opens, so the reset below is seen clearing it.
        java.lang.reflect.Field intrusion = bmc.device().getClass().getDeclaredField("intrusion");
        intrusion.setAccessible(true);
        intrusion.setBoolean(bmc.device(), true);
        Activity screen = openFunction(openFunctionList(), "ipm_device");
        final View root = screen.getWindow().getDecorView();
        // the BMC gives no fan mode capability: the ACPI state read before it still shows
        waitFor("ACPI state", 60, () -> text(root, R.id.txtAcpiValue).equals("S0/G0"));
        assertEquals(screen.getString(R.string.common_success), pressIpmEntry(screen, R.string.uid_blinking_on));
        assertTrue(standIn("identify"));
        assertEquals(screen.getString(R.string.common_success), pressIpmEntry(screen, R.string.uid_blinking_off));
        assertTrue(!standIn("identify"));
        assertEquals(screen.getString(R.string.common_success), pressIpmEntry(screen, R.string.intrusion_reset));
        assertTrue(!standIn("intrusion"));
    }

    @Test
    public void ipmDeviceOfAUserLevelAccountListsTheWebViewAfterItsStatusIsRead() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode data = (ObjectNode) mapper.readTree(bmc.dataFile());
        ((com.fasterxml.jackson.databind.node.ArrayNode) data.path("users")).addObject()
                .put("id", 4).put("name", "viewer").put("password", "viewer123").put("privilege", 2);
        mapper.writeValue(bmc.dataFile(), data);
        bmc.stop();
        bmc = BmcStandIn.start(IP, Integer.parseInt(port), 0, bmc.dataFile());
        // The default credentials become that account, encoded with the same key the settings
        // screen uses.
        IPMIAesCbc128 aes = new IPMIAesCbc128();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("UserPref", aes.encode("KEY_PLACEHOLDER_", "viewer"))
                .putString("PWPref", aes.encode("KEY_PLACEHOLDER_", "viewer123")).commit();
        // The administrator's ready checks do not apply to this account, so the list is only
        // started.
        final IPMIFunctionListActivity list = openFunctionList(false);
        waitFor("user login", 60, () -> text(list.getWindow().getDecorView(), R.id.txtAccountPrivilege).startsWith("viewer"));

        // as a node's grid opens it, at any privilege
        final Activity screen = start(IPMIFunctionViewActivity.class,
                functionView(com.jalnefen.smcipmitool.type.IPMITypeEnum.COMMAND.ipm_device, "viewer123").putExtra("user", "viewer"));
        // The screen is started directly with the viewer's user and password, as a node's grid
        // starts it.
        final View root = screen.getWindow().getDecorView();
        // The ACPI value leaves the refresh text once the status read has passed.
        waitFor("status pass", 60, () -> !text(root, R.id.txtAcpiValue).equals(screen.getString(R.string.common_refresh)));
        // An account at this level gets exactly two entries once its status is known.
        assertEquals(2, rows(root, R.id.ipmFunctionList));
    }

    @Test
    public void ipmDevicePausedDuringAStatusReadReadsNoMoreUntilItResumes() throws Exception {
        // Counts the status reads the screen starts.
        final java.util.concurrent.atomic.AtomicInteger reads = new java.util.concurrent.atomic.AtomicInteger();
        // Keeps the first read inside the handler until the screen is paused.
        final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        // Get ACPI Power State opens each status read; the first one waits until the screen is paused
        bmc.register(0x06, 0x07, r -> {
            if (reads.incrementAndGet() == 1)
                try {
                    release.await(10, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            return null;
        });
        // Built directly so the finally block can pause and destroy it even if an assert fails.
        org.robolectric.android.controller.ActivityController<IPMIFunctionViewActivity> screen = org.robolectric.Robolectric
                .buildActivity(IPMIFunctionViewActivity.class, functionView(com.jalnefen.smcipmitool.type.IPMITypeEnum.COMMAND.ipm_device, "ADMIN")).setup();
        try {
            final View root = screen.get().getWindow().getDecorView();
            waitFor("a status read", 30, () -> reads.get() == 1);
            // The screen pauses while the first read is still held, and only then is the read
            // released.
            screen.pause();
            release.countDown();
            // The result of the read already in progress is still shown after the pause.
            waitFor("the read's result", 30, () -> text(root, R.id.txtAcpiValue).equals("S0/G0"));
            // Four rounds of 1.1 seconds of looper time plus 0.3 seconds of real sleep give about
            // 5.6 seconds in which a polling screen would start another read.
            for (int i = 0; i < 4; i++) {
                idle();
                Thread.sleep(300);
            }
            // Exactly one read means the pause stopped the polling.
            assertEquals(1, reads.get());
            screen.resume();
            // Resuming must start the polling again.
            waitFor("polling again", 30, () -> reads.get() > 1);
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void healthCheckListsTheComponents() throws Exception {
        Activity screen = openFunction(openFunctionList(), "health_check");
        final View root = screen.getWindow().getDecorView();
        // The health check reads many components, so it gets 90 seconds.
        waitFor("health rows", 90, () -> {
            android.widget.ExpandableListView l = (android.widget.ExpandableListView) root.findViewById(R.id.expandListView);
            return l.getExpandableListAdapter() != null && l.getExpandableListAdapter().getGroupCount() > 0;
        });
    }

    /** The screen shows its tabs, and its first tab shows these values of the data file. */
    private void assertTabScreen(final Activity screen, int[] tabs, String... values) throws Exception {
        // The tab labels are compared in order with the given string resources.
        assertEquals(tabs.length, screen.getActionBar().getTabCount());
        for (int i = 0; i < tabs.length; i++)
            assertEquals(screen.getString(tabs[i]), screen.getActionBar().getTabAt(i).getText().toString());
        final View root = screen.getWindow().getDecorView();
        // texts renders each list's rows from its adapter, so values in rows off screen also
        // count.
        waitFor("first tab's values", 60, () -> {
            String shown = texts(root);
            for (String v : values)
                if (!shown.contains(v))
                    return false;
            return true;
        });
    }

    @Test
    public void powerSupplyScreenShowsTheSupplies() throws Exception {
        Activity screen = openFunction(openFunctionList(), "power_supply");
        // The first tab must show these values from the data file.
        assertTabScreen(screen, new int[] {R.string.pmbus, R.string.common_fru, R.string.bbp},
                "Addr label: B2", "229.5", "24.75", "P16A0000001");
    }

    @Test
    public void hddScreenShowsTheDrives() throws Exception {
        Activity screen = openFunction(openFunctionList(), "hdd_info");
        assertTabScreen(screen, new int[] {R.string.common_phy_tab, R.string.common_log_tab},
                "SIM-HDD-1000", "SIM-SSD-480", "931 GB", "41C/106F");
    }

    @Test
    public void nvmeScreenShowsTheDrivesWithTheLocateMenu() throws Exception {
        Activity screen = openFunction(openFunctionList(), "nvme");
        assertTabScreen(screen, new int[] {R.string.common_information, R.string.nvme_smart},
                "SNV0000001", "SNV0000002", "SIM-NVME-1600");
        android.view.Menu menu = shadowOf(screen).getOptionsMenu();
        // The locate item is first and the refresh item third in the options menu.
        assertEquals(R.id.menu_locate, menu.getItem(0).getItemId());
        assertEquals(R.id.menu_refresh, menu.getItem(2).getItemId());
    }

    @Test
    public void multiNodeScreenShowsTheMcuAndNodes() throws Exception {
        Activity screen = openFunction(openFunctionList(), "twin");
        assertTabScreen(screen, new int[] {R.string.twin_pro_info, R.string.common_health_check},
                "SIM-TWIN", "SIM-SYS-TWIN-SN", "SIM-NODE-PN-4");
        // On this screen the refresh item is the first menu item.
        assertEquals(R.id.menu_refresh, shadowOf(screen).getOptionsMenu().getItem(0).getItemId());
    }

    @Test
    public void nodeHealthLeftDuringAFailingLoginShowsNoDialogAfterwards() throws Exception {
        Intent intent = functionView(com.jalnefen.smcipmitool.type.IPMITypeEnum.COMMAND.twin, "wrong-password");
        android.app.Dialog before;
        // the stand-in answers nothing until the screen is gone, so the login fails after that
        synchronized (bmc) {
            org.robolectric.android.controller.ActivityController<IPMIFunctionViewActivity> screen =
                    org.robolectric.Robolectric.buildActivity(IPMIFunctionViewActivity.class, intent).setup();
            // Tab 1 starts the node health read.
            screen.get().getActionBar().getTabAt(1).select();
            idle();
            // The last dialog before the failure; any dialog the failure shows would replace it.
            before = latestDialog();
            screen.pause().stop().destroy();
        }
        // The node health read runs on a thread named Twin Pro; the wait ends when no such thread
        // is left.
        waitFor("node health read ended", 60, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("Twin Pro")));
        idle();
        // The destroyed screen must not show a dialog for the failed login.
        assertTrue(latestDialog() == before);
    }

    @Test
    public void multiNodeFunctionOfANodeGetsTheUserAndPassword() throws Exception {
        // The default credentials become an operator account for the list and its node functions.
        IPMIAesCbc128 aes = new IPMIAesCbc128();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("UserPref", aes.encode("KEY_PLACEHOLDER_", "operator"))
                .putString("PWPref", aes.encode("KEY_PLACEHOLDER_", "operator1")).commit();
        final IPMIFunctionListActivity list = openFunctionList(false);
        // Waits until the multi-node entry is enabled, which shows that the operator login worked.
        waitFor("multi node entry", 60, () -> {
            Fragment f = list.getFragmentManager().findFragmentById(R.id.ipmi_detail_container);
            Preference p = f == null ? null : ((PreferenceFragment) f).findPreference("twin");
            return p != null && p.isEnabled();
        });
        clickPreference(list, "twin");
        Intent twin = shadowOf(list).getNextStartedActivity();
        Activity screen = start(Class.forName(twin.getComponent().getClassName()).asSubclass(Activity.class), twin);
        // Tab 1 lists the nodes.
        screen.getActionBar().getTabAt(1).select();
        final View root = screen.getWindow().getDecorView();
        waitFor("node rows", 60, () -> rows(root, R.id.twin_list) == 4);
        ListView nodes = (ListView) root.findViewById(R.id.twin_list);
        // Tapping the first node opens a dialog holding the function grid.
        nodes.getAdapter().getView(0, null, nodes).findViewById(R.id.detail_relativeLayout).performClick();
        android.widget.GridView grid = (android.widget.GridView) latestDialog().findViewById(R.id.main_page_gridview);
        // Tapping grid position 1 makes the screen start a function for that node.
        grid.performItemClick(null, 1, 1);
        Intent sensors = shadowOf(screen).getNextStartedActivity();
        // The node's function screen must get the operator's user and password, not the
        // administrator's.
        assertEquals("operator", sensors.getStringExtra("user"));
        assertEquals("operator1", sensors.getStringExtra("password"));
    }

    @Test
    public void kvmConsoleShowsTheHostScreenAndNoSignalWhenTheHostIsOff() throws Exception {
        IPMIFunctionListActivity list = openFunctionList();
        clickPreference(list, "kvm_console");
        Intent kvm = shadowOf(list).getNextStartedActivity();
        assertEquals(IPMIKvmActivity.class.getName(), kvm.getComponent().getClassName());
        // The console's port extra must equal the KVM port in the data file, as text.
        assertEquals(bmc.data().path("portService").path("kvm").asText(), kvm.getStringExtra("kvm port"));
        final IPMIKvmActivity screen = start(IPMIKvmActivity.class, kvm);
        // The KVM view's private list of update blocks is read by reflection to see the decoded
        // frames.
        java.lang.reflect.Field pool = com.jalnefen.smcipmitool.kvm.IPMIKvmView.class.getDeclaredField("mIpmiTypeUpdateBlocks");
        pool.setAccessible(true);
        final java.util.List<?> blocks = (java.util.List<?>) pool.get(screen.findViewById(R.id.kvm_view));
        waitFor("a frame", 60, () -> !blocks.isEmpty());
        com.jalnefen.smcipmitool.type.IPMITypeUpdateBlock frame = (com.jalnefen.smcipmitool.type.IPMITypeUpdateBlock) blocks.get(0);
        // The first block is a whole 640 by 480 frame.
        assertEquals(640, frame.w);
        assertEquals(480, frame.h);
        // Index 640 * 480 - 1 = 307199 is the frame's last pixel.
        assertEquals(0xFF183878, frame.rgb[640 * 480 - 1]); // 1a3f7a in RGB555

        java.lang.reflect.Field power = bmc.device().getClass().getDeclaredField("power");
        power.setAccessible(true);
        power.setBoolean(bmc.device(), false);
        waitFor("no signal", 60, () -> screen.getString(R.string.system_off_no_signal)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the stand-in again at its port, its data reporting the given stunnel version and holding the console's files. */
    private void restartWithStunnel(int version) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        File copy = dataFileWithFreeKvmPort();
        ObjectNode data = (ObjectNode) mapper.readTree(copy);
        ((ObjectNode) data.path("portService")).put("stunnel", version);
        ((ObjectNode) data.path("fileTransfer").path("files")).put("14", "certificate").put("16", "CA certificate").put("17", "key");
        mapper.writeValue(copy, data);
        int rmcpPort = bmc.getPort();
        bmc.stop();
        bmc = BmcStandIn.start(IP, rmcpPort, 0, copy);
    }

    /** Opens the KVM console, which over TLS gets no further than the stand-in's plain console port. */
    private void openKvmUntilItFails() throws Exception {
        // The console is opened from the list, like a user would open it.
        IPMIFunctionListActivity list = openFunctionList();
        clickPreference(list, "kvm_console");
        // The dialog shown before the console starts, so only a newer failure dialog ends the
        // wait.
        android.app.Dialog before = latestDialog();
        start(IPMIKvmActivity.class, shadowOf(list).getNextStartedActivity());
        waitForDialog(before, 60);
    }

    @Test
    public void kvmConsoleKeepsTheBmcKeyFilesInTheAppsOwnStorage() throws Exception {
        restartWithStunnel(0x07);
        openKvmUntilItFails();
        // The key must end up under the app's files directory and not under the public Downloads
        // folder.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Velvera/key.pem").isFile());
        assertFalse(new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "Velvera/key.pem").exists());
    }

    /**
     * Taps the setting, types the value into the dialog's field and confirms it, which also idles
     * the looper.
     */
    private void setGroupCredential(Activity settings, String key, int field, String value) throws Exception {
        clickPreference(settings, key);
        android.app.AlertDialog dialog = (android.app.AlertDialog) latestDialog();
        setText(dialog.findViewById(field).getRootView(), field, value);
        clickPositive(dialog);
    }

    @Test
    public void groupCredentialsSavedInGroupSettingsLogTheFunctionListIn() throws Exception {
        // The extra names the group whose settings are edited.
        Activity settings = start(IPMISetGroupPrefActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IPMISetGroupPrefActivity.class).putExtra("IPMIGroup", "lab"));
        // The settings fragment adds its preferences after it starts, so the wait runs until the
        // user setting exists.
        waitFor("group settings", 10, () -> preference(settings, "UserPref") != null);
        setGroupCredential(settings, "UserPref", R.id.txtUser, "operator");
        setGroupCredential(settings, "PWPref", R.id.txtPW, "operator1");
        // The group is saved once its stored password is no longer empty.
        waitFor("group saved", 10, () -> !new IPMIXmlFacade(settings).loadGroupXml("lab").getPW().isEmpty());
        // The settings screen closes before the list opens, and STARTED is cleared, so tearDown
        // only closes the list.
        finishAll();

        // The default credentials are still ADMIN, so an operator login shows the group's own
        // credentials were used.
        IPMIFunctionListActivity list = openFunctionList(false);
        waitFor("operator login", 30, () -> text(list.getWindow().getDecorView(), R.id.txtAccountPrivilege).startsWith("operator"));
    }

    @Test
    public void wrongCredentialsDisableTheFunctions() throws Exception {
        // Only the password is replaced; the default user stays ADMIN from setUp.
        IPMIAesCbc128 aes = new IPMIAesCbc128();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PWPref", aes.encode("KEY_PLACEHOLDER_", "wrong-password")).commit();
        final IPMIFunctionListActivity list = openFunctionList(false);
        // A failed login leaves the sensors entry disabled.
        waitFor("login failure", 60, () -> {
            Fragment f = list.getFragmentManager().findFragmentById(R.id.ipmi_detail_container);
            Preference p = f == null ? null : ((PreferenceFragment) f).findPreference("sensors");
            return p != null && !p.isEnabled();
        });
    }
}
