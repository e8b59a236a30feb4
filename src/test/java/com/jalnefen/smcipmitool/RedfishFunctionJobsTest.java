package com.jalnefen.smcipmitool;

import static com.jalnefen.smcipmitool.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalnefen.smcipmitool.fragment.IPMIMelFragment;
import com.jalnefen.smcipmitool.fragment.IPMISelFragment;
import com.jalnefen.smcipmitool.type.IPMITypeMel;
import com.jalnefen.smcipmitool.type.IPMITypeSel;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.bmc.BmcStandIn;

/**
 * The function screens that read or change the BMC's Redfish side, against an X12-class stand-in
 * whose Redfish service listens on 127.0.0.1:443 (the app's URLs carry no port).
 */
@RunWith(RobolectricTestRunner.class)
public class RedfishFunctionJobsTest {

    static final String IP = "127.0.0.1";
    /**
     * One mapper is shared for every read of the data file.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * The file the expected log entries are read from.
     */
    private final File redfish = new File(System.getProperty("basedir", "."), "stubs/bmc/redfish.json");
    private BmcStandIn bmc;
    private String port;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        bmc = BmcStandIn.start(IP, 0, 443, com.velvera.ipmi.text.StandInToolRun.x12Data());
        port = Integer.toString(bmc.getPort());

        // Saves the group named in openFunction's extras with this address and port.
        addLabGroup(IP, port);
    }

    @After
    public void tearDown() throws Exception {
        finishAll();
        waitFor("connections released", 30, () -> !IPMIConnectionManager.getInstance().bAlive);
        bmc.stop();
    }

    /** Opens the function list as the group screen does, then the function screen behind the key. */
    private Activity openFunction(String key) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IPMIFunctionListActivity.class)
                .putExtra("ip", IP).putExtra("rmcp plus port", port).putExtra("is rakp", false)
                .putExtra("group name", "lab");
        final IPMIFunctionListActivity list = start(IPMIFunctionListActivity.class, intent);
        waitFor("function list", 60, () -> {
            Fragment f = list.getFragmentManager().findFragmentById(R.id.ipmi_detail_container);
            // The device preference showing its description summary marks the list's checks as
            // done.
            Preference p = f == null ? null : ((PreferenceFragment) f).findPreference("ipm_device");
            return p != null && p.isEnabled() && p.getSummary() != null
                    && p.getSummary().toString().equals(list.getString(R.string.ipm_device_desc));
        });
        // Then waits until the connection manager counts zero connections, so the click does not
        // race those checks.
        waitFor("function checks", 60, () -> IPMIConnectionManager.getInstance().getCount() == 0);
        clickPreference(list, key);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertNotNull(key, next);
        // The started intent names its class, which is loaded by name and started as an Activity.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** The list of the first fragment of that class on the screen. */
    private static ListAdapter list(Activity screen, Class<?> fragment) {
        // Yields null while no matching fragment has a view, which the waits treat as not ready.
        for (Fragment f : screen.getFragmentManager().getFragments())
            if (fragment.isInstance(f) && f.getView() != null)
                return ((ListView) f.getView().findViewById(R.id.group_list)).getAdapter();
        return null;
    }

    /** The log entries of a Redfish log service in the data file, newest (last listed) first. */
    private List<JsonNode> entries(String service) throws Exception {
        List<JsonNode> entries = new ArrayList<>();
        // fields() is adapted to Iterable by a method reference. Each key under service +
        // "/Entries/" is inserted at index 0, so entries listed 1, 2, 3 come back as 3, 2, 1.
        for (Map.Entry<String, JsonNode> doc : (Iterable<Map.Entry<String, JsonNode>>) MAPPER.readTree(redfish)::fields)
            if (doc.getKey().startsWith(service + "/Entries/"))
                entries.add(0, doc.getValue());
        return entries;
    }

    @Test
    public void maintenanceEventTabListsTheMelEntries() throws Exception {
        final Activity screen = openFunction("event_log");
        // Tab 1 must be selected for maintenance events; the screen opens on the health event tab,
        // which the next test reads without selecting.
        assertEquals("Maintenance Event", screen.getActionBar().getTabAt(1).getText().toString());
        screen.getActionBar().getTabAt(1).select();
        List<JsonNode> expected = entries("/redfish/v1/Managers/1/LogServices/Log1");
        waitFor("MEL rows", 60, () -> list(screen, IPMIMelFragment.class) != null
                && list(screen, IPMIMelFragment.class).getCount() == expected.size());
        ListAdapter rows = list(screen, IPMIMelFragment.class);
        for (int i = 0; i < expected.size(); i++) {
            IPMITypeMel mel = (IPMITypeMel) rows.getItem(i);
            // Rows match entries by position: Id, Message, and the user under the Oem path.
            assertEquals(expected.get(i).path("Id").asText(), mel.getId());
            assertEquals(expected.get(i).path("Message").asText(), mel.getDescription());
            assertEquals(expected.get(i).path("Oem").path("Velvera").path("User").asText(), mel.getUser());
        }
    }

    @Test
    public void healthEventTabReadsTheRedfishSelOnX12() throws Exception {
        final Activity screen = openFunction("event_log");
        List<JsonNode> expected = entries("/redfish/v1/Systems/1/LogServices/Log1");
        waitFor("SEL rows", 60, () -> list(screen, IPMISelFragment.class) != null
                && list(screen, IPMISelFragment.class).getCount() == expected.size());
        ListAdapter rows = list(screen, IPMISelFragment.class);
        for (int i = 0; i < expected.size(); i++) {
            IPMITypeSel sel = (IPMITypeSel) rows.getItem(i);
            // The record id is numeric and Severity lands in the event direction.
            assertEquals(expected.get(i).path("Id").asInt(), sel.getRecordId());
            assertEquals(expected.get(i).path("Severity").asText(), sel.getEventDir());
            String direction = expected.get(i).path("EntryCode").asText().equals("Deassert") ? "Deassertion" : "Assertion";
            // The event type is a space, the message, " - ", then Deassertion when EntryCode is
            // Deassert and Assertion otherwise; message "X" with Deassert gives " X -
            // Deassertion".
            assertEquals(" " + expected.get(i).path("Message").asText() + " - " + direction, sel.getEventType());
        }
    }

    @Test
    public void healthEventTabListsAnEntryWhoseMessageIsOnlyTheSensorName() throws Exception {
        // A copy of the newest entry, given Id 4 and a message of only a bracketed name; stored
        // under Entries/4, the wait expects four rows with it.
        ObjectNode entry = (ObjectNode) entries("/redfish/v1/Systems/1/LogServices/Log1").get(0).deepCopy();
        entry.put("Id", "4").put("Message", "[Fan1]");
        java.lang.reflect.Field service = BmcStandIn.class.getDeclaredField("redfish");
        service.setAccessible(true);
        Object redfishService = service.get(bmc);
        java.lang.reflect.Field store = redfishService.getClass().getDeclaredField("store");
        store.setAccessible(true);
        ((Map<String, ObjectNode>) store.get(redfishService)).put("/redfish/v1/Systems/1/LogServices/Log1/Entries/4", entry);
        final Activity screen = openFunction("event_log");
        waitFor("SEL rows", 60, () -> list(screen, IPMISelFragment.class) != null
                && list(screen, IPMISelFragment.class).getCount() == 4);
        ListAdapter rows = list(screen, IPMISelFragment.class);
        boolean listed = false;
        for (int i = 0; i < rows.getCount(); i++)
            listed |= ((IPMITypeSel) rows.getItem(i)).getSensorName().equals("Fan1");
        assertTrue(listed);
    }

    /** The stand-in's Redfish computer system document. */
    private ObjectNode system() throws Exception {
        java.lang.reflect.Field service = BmcStandIn.class.getDeclaredField("redfish");
        service.setAccessible(true);
        Object redfishService = service.get(bmc);
        java.lang.reflect.Field store = redfishService.getClass().getDeclaredField("store");
        store.setAccessible(true);
        return (ObjectNode) ((Map<?, ?>) store.get(redfishService)).get("/redfish/v1/Systems/1");
    }

    @Test
    public void ipmDeviceAcCycleResetsTheRedfishSystem() throws Exception {
        // The screen's status pass reads the OEM fan mode before it asks Redfish for the AC cycle; the
        // plain stand-in answers that with C1 (as a board without it), so this board gets the command.
        final byte[] fanMode = {0};
        // A request longer than one byte sets the mode from data[1]; every call answers completion
        // 0 and the current mode.
        bmc.register(0x30, 0x45, r -> {
            if (r.data.length > 1)
                fanMode[0] = r.data[1];
            return new byte[] {0, fanMode[0]};
        });
        // Starting from Off lets the AC cycle's effect show as On at the end.
        system().put("PowerState", "Off");
        final Activity screen = openFunction("ipm_device");
        final View root = screen.getWindow().getDecorView();
        final String acCycle = screen.getString(R.string.common_ac_cycle);
        // the row stays once the first status pass has found the action in the Redfish action info
        waitFor("status", 60, () -> !text(root, R.id.txtAcpiValue).equals(screen.getString(R.string.common_refresh)));
        ListView lv = (ListView) root.findViewById(R.id.ipmFunctionList);
        Button button = null;
        // Scans the rows for the first power button labelled with the AC cycle text.
        for (int i = 0; i < lv.getAdapter().getCount() && button == null; i++) {
            View b = lv.getAdapter().getView(i, null, lv).findViewById(R.id.btnPower);
            if (b != null && ((Button) b).getText().toString().equals(acCycle))
                button = (Button) b;
        }
        assertNotNull(button);
        android.app.Dialog before = latestDialog();
        button.performClick();
        AlertDialog confirm = waitForDialog(before, 10);
        clickPositive(confirm);
        // The dialog newer than the confirmation is the result, expected to read success.
        AlertDialog result = waitForDialog(confirm, 60);
        assertEquals(screen.getString(R.string.common_success), shadowOf(result).getMessage().toString());
        assertEquals("On", system().path("PowerState").asText());
    }
}
