package com.jalnefen.smcipmitool;

import static com.jalnefen.smcipmitool.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
import com.jalnefen.smcipmitool.util.IPMIAesCbc128;
import com.jalnefen.smcipmitool.util.IPMIXmlFacade;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    private String port;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        bmc = BmcStandIn.start(IP, 0, 0, new File("stubs/bmc/bmc.json"));
        port = Integer.toString(bmc.getPort());

        android.content.Context app = RuntimeEnvironment.getApplication();
        IPMIAesCbc128 aes = new IPMIAesCbc128();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("UserPref", aes.encode("KEY_PLACEHOLDER_", "ADMIN"))
                .putString("PWPref", aes.encode("KEY_PLACEHOLDER_", "ADMIN")).commit();
        IPMIXmlFacade facade = new IPMIXmlFacade(app);
        IPMITypeGroup group = new IPMITypeGroup();
        group.createGroup("lab");
        facade.addGroupXml(app, group);
        IPMITypeBmcUnit unit = new IPMITypeBmcUnit();
        unit.setIP(IP);
        facade.addBMCToGroupXml(app, unit, group);
        IPMITypeBmcUnit withPort = new IPMITypeBmcUnit();
        withPort.setIP(IP);
        withPort.setPort(port);
        facade.updateBMC(app, group, unit, withPort);
    }

    @After
    public void tearDown() {
        bmc.stop();
    }

    private IPMIFunctionListActivity openFunctionList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IPMIFunctionListActivity.class)
                .putExtra("ip", IP).putExtra("rmcp plus port", port).putExtra("is rakp", false)
                .putExtra("group name", "lab");
        final IPMIFunctionListActivity list = start(IPMIFunctionListActivity.class, intent);
        waitFor("function list", 60, () -> {
            Fragment f = list.getFragmentManager().findFragmentById(R.id.ipmi_detail_container);
            Preference p = f == null ? null : ((PreferenceFragment) f).findPreference("ipm_device");
            return p != null && p.isEnabled() && p.getSummary() != null
                    && p.getSummary().toString().equals(list.getString(R.string.ipm_device_desc));
        });
        return list;
    }

    /** Taps a function of the list and starts the screen it asks for. */
    private Activity openFunction(IPMIFunctionListActivity list, String key) throws Exception {
        clickPreference(list, key);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertNotNull(key, next);
        assertEquals("ADMIN", next.getStringExtra("user"));
        assertEquals(port, next.getStringExtra("rmcp plus port"));
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    private static int rows(View root, int listId) {
        ListAdapter a = ((ListView) root.findViewById(listId)).getAdapter();
        return a == null ? 0 : a.getCount();
    }

    @Test
    public void functionListLogsInAndShowsTheSummary() throws Exception {
        IPMIFunctionListActivity list = openFunctionList();
        assertTrue(text(list.getWindow().getDecorView(), R.id.txtAccountPrivilege).startsWith("ADMIN"));
        final Fragment summary = list.getFragmentManager().findFragmentById(R.id.ipmi_summary);
        waitFor("summary", 30, () -> preferenceTexts(summary).contains("3c:ec:ef:0a:0b:0c".toUpperCase())
                || preferenceTexts(summary).contains("3c:ec:ef:0a:0b:0c"));
    }

    @Test
    public void sensorsScreenListsTheStandInSensors() throws Exception {
        IPMIFunctionListActivity list = openFunctionList();
        final Activity screen = openFunction(list, "sensors");
        final View root = screen.getWindow().getDecorView();
        waitFor("sensor rows", 60, () -> rows(root, R.id.group_list) >= 5);
        ListView lv = (ListView) root.findViewById(R.id.group_list);
        View row = lv.getAdapter().getView(0, null, lv);
        assertNotNull(row.findViewById(R.id.txtSensor));
    }
}
