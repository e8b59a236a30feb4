package com.jalnefen.smcipmitool;

import static com.jalnefen.smcipmitool.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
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
import org.robolectric.shadows.ShadowDialog;

import stub.bmc.BmcStandIn;

/**
 * Group jobs against the BMC stand-in: adding its address with its port, the status row, group
 * power control, and the group diagnosis with its report pages and export.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    static final String IP = "127.0.0.1";
    static final String IP2 = "127.0.0.2";
    private BmcStandIn bmc;
    /**
     * Stays null unless a test starts it, and tearDown stops it only when set.
     */
    private BmcStandIn second;
    /**
     * Kept as text because a unit's port is set and compared as a string and typed into the update
     * form.
     */
    private String port;
    private Context app;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        // The data file is resolved against the basedir system property, or the working directory
        // when that property is absent; the port actually used is read back below.
        bmc = BmcStandIn.start(IP, 0, 0, new File(System.getProperty("basedir", "."), "stubs/bmc/bmc.json"));
        port = Integer.toString(bmc.getPort());
        app = RuntimeEnvironment.getApplication();
        IPMIAesCbc128 aes = new IPMIAesCbc128();
        // commit writes synchronously, so the encoded user and password are in place before the
        // first activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("UserPref", aes.encode("KEY_PLACEHOLDER_", "ADMIN"))
                .putString("PWPref", aes.encode("KEY_PLACEHOLDER_", "ADMIN")).commit();
        IPMITypeGroup group = new IPMITypeGroup();
        group.createGroup("lab");
        // The empty group is saved by name so that addToGroup and the screens can load it as
        // "lab".
        new IPMIXmlFacade(app).addGroupXml(app, group);
    }

    @After
    public void tearDown() throws Exception {
        finishAll();
        waitFor("connections released", 30, () -> !IPMIConnectionManager.getInstance().bAlive);
        bmc.stop();
        if (second != null)
            second.stop();
        // the app keeps a group's last diagnosis for the whole process; each test's "lab" is new
        com.jalnefen.smcipmitool.doctor.IPMIDiagnosticMessage.getInstance().clear();
    }

    private void addStandInToGroup() {
        addToGroup(IP, port);
    }

    /**
     * Adds a unit in two steps: it saves a unit holding only the address, then updateBMC replaces
     * it with a copy that also carries the port, using the first unit to find the entry.
     */
    private void addToGroup(String ip, String bmcPort) {
        IPMIXmlFacade facade = new IPMIXmlFacade(app);
        IPMITypeGroup group = facade.loadGroupXml("lab");
        IPMITypeBmcUnit unit = new IPMITypeBmcUnit();
        unit.setIP(ip);
        facade.addBMCToGroupXml(app, unit, group);
        IPMITypeBmcUnit withPort = new IPMITypeBmcUnit();
        withPort.setIP(ip);
        withPort.setPort(bmcPort);
        facade.updateBMC(app, group, unit, withPort);
    }

    /** A second stand-in, on 127.0.0.2, saved in the group with its port. */
    private void addSecondStandIn() throws Exception {
        second = BmcStandIn.start(IP2, 0, 0, new File(System.getProperty("basedir", "."), "stubs/bmc/bmc.json"));
        addToGroup(IP2, Integer.toString(second.getPort()));
    }

    private IPMIGroupActivity openGroup() {
        return start(IPMIGroupActivity.class, new Intent(app, IPMIGroupActivity.class).putExtra("IPMIGroup", "lab"));
    }

    private static View row(View root) {
        return row(root, 0);
    }

    /**
     * Builds the i-th row straight from the adapter with no convert view, so it reflects current
     * data even if the ListView has not laid that row out.
     */
    private static View row(View root, int i) {
        ListView list = (ListView) root.findViewById(R.id.list);
        return list.getAdapter().getView(i, null, list);
    }

    private static int rows(View root) {
        ListView list = (ListView) root.findViewById(R.id.list);
        // Returns 0 while no adapter is set, so waits can poll before the list has loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void addedBmcWithItsPortShowsItsStatusRowAndStandsInTheGroupOnce() throws Exception {
        addSecondStandIn();
        IPMIGroupActivity group = openGroup();
        final View root = group.getWindow().getDecorView();
        waitFor("first BMC row", 30, () -> rows(root) == 1);
        setText(root, R.id.txtStartIP, IP);
        root.findViewById(R.id.btnAdd).performClick();
        waitFor("BMC row", 30, () -> rows(root) == 2);
        assertEquals(IP, text(row(root, 1), R.id.txtIp));

        View r = row(root, 1);
        // The row from getView has no parent, so it is put into a throwaway FrameLayout before the
        // long click opens the update dialog.
        new android.widget.FrameLayout(group).addView(r);
        r.findViewById(R.id.relativeLayout).performLongClick();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        View form = update.findViewById(R.id.txtNewPort).getRootView();
        setText(form, R.id.txtNewPort, port);
        clickPositive(update);

        // The refresh goes through the detail fragment's own option handler, fed the item from the
        // activity's options menu.
        group.getFragmentManager().findFragmentById(R.id.ipmi_detail_container).onOptionsItemSelected(
                shadowOf(group).getOptionsMenu().findItem(R.id.menu_refresh));
        waitFor("status rows", 60, () -> rows(root) >= 2 && text(row(root, 0), R.id.txtFwVer).contains("1.74")
                && text(row(root, 1), R.id.txtFwVer).contains("1.74"));
        java.util.List<IPMITypeBmcUnit> stored = new IPMIXmlFacade(app).loadGroupXml("lab").getAllBMCUnit();
        // Adding an address already in the group leaves two units in the stored group and two rows
        // on screen.
        assertEquals(2, stored.size());
        assertEquals(2, rows(root));
        for (IPMITypeBmcUnit unit : stored)
            assertEquals(IP.equals(unit.getIP()) ? port : Integer.toString(second.getPort()), unit.getPort());
    }

    @Test
    public void groupPowerControlPowersDownTheCheckedBmc() throws Exception {
        addStandInToGroup();
        IPMIGroupActivity group = openGroup();
        final View root = group.getWindow().getDecorView();
        waitFor("BMC row", 30, () -> rows(root) == 1);
        // Select all checks the single row, and idle lets that settle before the power menu reads
        // the selection.
        root.findViewById(R.id.btnSelAll).performClick();
        idle();
        shadowOf(group).clickMenuItem(R.id.menu_power_control);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the choice list is the action the wait below proves to be power down.
        shadowOf(choose).clickOnItem(2);
        AlertDialog confirm = waitForDialog(choose, 10);
        clickPositive(confirm);
        waitFor("power down", 60, () -> !standInPowerOn());
        // Waits for a dialog newer than the confirmation, which is the job's result.
        waitForDialog(confirm, 60);
    }

    private boolean standInPowerOn() throws Exception {
        java.lang.reflect.Field power = bmc.device().getClass().getDeclaredField("power");
        power.setAccessible(true);
        return power.getBoolean(bmc.device());
    }

    private static void powerOff(BmcStandIn standIn) throws Exception {
        java.lang.reflect.Field power = standIn.device().getClass().getDeclaredField("power");
        power.setAccessible(true);
        power.setBoolean(standIn.device(), false);
    }

    /** Presses the group row's diagnose button on the main screen and confirms; returns the report screen's intent. */
    private static Intent diagnose() throws Exception {
        // The main screen lists the saved groups; the wait needs exactly one row, "lab".
        IPMIMainActivity main = start(IPMIMainActivity.class, new Intent());
        final ListView groups = (ListView) main.findViewById(R.id.group_list);
        waitFor("group row", 30, () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        idle();
        // Remembers the newest dialog so waitForDialog can pick out the confirmation the button
        // opens.
        android.app.Dialog before = latestDialog();
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.btnDiagnose).performClick();
        clickPositive(waitForDialog(before, 10));
        final Intent[] report = new Intent[1];
        // Polls started intents, ignoring any not aimed at the diagnostic screen; the one-slot
        // array lets the lambda keep the match.
        waitFor("diagnosis", 120, () -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i != null && i.getComponent() != null && IPMIDiagnosticActivity.class.getName().equals(i.getComponent().getClassName()))
                report[0] = i;
            return report[0] != null;
        });
        return report[0];
    }

    @Test
    public void groupDiagnosisShowsEachBmcsFindingsAndExportsThem() throws Exception {
        addStandInToGroup();
        addSecondStandIn();
        // With the second BMC off, it gets a finding and the first has none.
        powerOff(second);
        Intent report = diagnose();
        assertEquals("lab", report.getStringExtra("IPMIGroup"));

        IPMIDiagnosticActivity pages = start(IPMIDiagnosticActivity.class, report);
        com.jalnefen.smcipmitool.util.IPMIViewPager pager = (com.jalnefen.smcipmitool.util.IPMIViewPager) pages.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(pages.getString(R.string.common_summary), pager.getAdapter().getPageTitle(0).toString());
        // the Summary page: the second BMC (powered off) lists its own finding, the first has none
        android.widget.ExpandableListAdapter summary = ((android.widget.ExpandableListView) pages.findViewById(R.id.expandListView)).getExpandableListAdapter();
        assertEquals(2, summary.getGroupCount());
        assertEquals(0, summary.getChildrenCount(0));
        assertEquals(1, summary.getChildrenCount(1));
        com.jalnefen.smcipmitool.type.IPMITypeDiagnosticResult.Report finding = (com.jalnefen.smcipmitool.type.IPMITypeDiagnosticResult.Report)
                ((java.util.Map<?, ?>) summary.getChild(1, 0)).values().iterator().next();
        assertEquals(IP2, finding.ip);
        assertEquals("ACPI", finding.type);

        shadowOf(pages).clickMenuItem(R.id.menu_export);
        AlertDialog export = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the export list is chosen before confirming; the file goes to a folder under
        // the public Downloads directory.
        export.getListView().performItemClick(null, 1, 1);
        clickPositive(export);
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Velvera");
        // Ready once exactly one file whose name starts with the group name exists and is not
        // empty.
        waitFor("exported workbook", 60, () -> {
            File[] files = dir.listFiles((d, n) -> n.startsWith("lab"));
            return files != null && files.length == 1 && files[0].length() > 0;
        });
        waitForDialog(export, 30);
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook(dir.listFiles((d, n) -> n.startsWith("lab"))[0])) {
            // the event log sheet: each BMC's address, then its SEL entries
            org.apache.poi.ss.usermodel.Sheet sel = book.getSheet(pages.getString(R.string.common_event_log));
            // Row 1 holds the first BMC's address and row 2 its first SEL entry, with the sensor
            // name in column 1.
            assertEquals(IP, sel.getRow(1).getCell(0).getStringCellValue());
            assertEquals("CPU Temp", sel.getRow(2).getCell(1).getStringCellValue());
            org.apache.poi.ss.usermodel.Sheet sums = book.getSheet(pages.getString(R.string.common_summary));
            // A header row plus one row, so only the powered-off BMC has a summary line: count 0
            // and a state ending in the off text.
            assertEquals(2, sums.getPhysicalNumberOfRows());
            assertEquals(IP2, sums.getRow(1).getCell(0).getStringCellValue());
            assertEquals(0, (int) sums.getRow(1).getCell(1).getNumericCellValue());
            assertTrue(sums.getRow(1).getCell(3).getStringCellValue().endsWith(pages.getString(R.string.common_state_off)));
        }
    }

    @Test
    public void exportedSensorsSheetListsFansThenTemperaturesThenVoltagesThenTheRest() throws Exception {
        // a BMC whose intrusion sensor comes first in its SDR repository
        File copy = com.velvera.ipmi.text.ToolRun.dataWith("bmc.json", data -> {
            com.fasterxml.jackson.databind.node.ArrayNode sensors = (com.fasterxml.jackson.databind.node.ArrayNode) data.path("sensors");
            // remove(size - 1) takes the last sensor and insert(0) puts it first, so the
            // repository order no longer matches the order the sheet must show.
            sensors.insert(0, sensors.remove(sensors.size() - 1));
        });
        second = BmcStandIn.start(IP2, 0, 0, copy);
        addToGroup(IP2, Integer.toString(second.getPort()));

        IPMIDiagnosticActivity pages = start(IPMIDiagnosticActivity.class, diagnose());
        shadowOf(pages).clickMenuItem(R.id.menu_export);
        AlertDialog export = (AlertDialog) ShadowDialog.getLatestDialog();
        export.getListView().performItemClick(null, 1, 1);
        clickPositive(export);
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Velvera");
        // Waits for the result dialog, not the file, before opening the workbook.
        waitForDialog(export, 60);
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook(dir.listFiles((d, n) -> n.startsWith("lab"))[0])) {
            org.apache.poi.ss.usermodel.Sheet sheet = book.getSheet(pages.getString(R.string.common_sensors));
            assertEquals(IP2, sheet.getRow(1).getCell(0).getStringCellValue());
            // The intrusion sensor is expected last even though it is first in the repository;
            // fans, temperatures and voltages come ahead of it.
            String[] names = {"FAN1", "FAN2", "CPU Temp", "System Temp", "12V", "3.3VCC", "5VCC", "Chassis Intru"};
            for (int i = 0; i < names.length; i++)
                assertEquals(names[i], sheet.getRow(2 + i).getCell(0).getStringCellValue());
        }
    }
}
