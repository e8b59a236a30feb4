/*
 * Reads the ACPI/chassis state of one BMC over the cached connection and feeds the diagnostic
 * sink. It opens a diagnostic step, posts the raw ACPI data, adds an information-level finding
 * when chassis status is false, then closes the step. The constructor starts the thread, so
 * creating the object runs the check.
 */
package com.jalnefen.smcipmitool.task;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.command.IPMIAcpiCommand;
import com.jalnefen.smcipmitool.doctor.IPMIDiagnosticMessage;
import com.jalnefen.smcipmitool.type.IPMITypeAcpi;
import com.jalnefen.smcipmitool.type.IPMITypeDiagnosticResult;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.velvera.ipmi.IPMIInterface;

public class IPMIAcpiDiagnosticTask extends IPMIAbstractTask {

    public IPMIAcpiDiagnosticTask(Context context, String ip, String port, String username, String password, boolean rakp) {
        super(context, ip, port, username, password, rakp);
        new Thread(this).start();
    }

    @Override
    public void doTask() {
        // On interrupt the method returns before start(), so the sink gets neither start() nor
        // finish() for this step.
        if (IPMIConnectionManager.getInstance().isInterrupted())
            return;

        try {
            IPMIInterface ii = IPMIConnectionManager.getInstance().getInterface(mIP);

            IPMIDiagnosticMessage.getInstance().start(mContext.getString(R.string.common_get_acpi), null);
            // With no cached interface for this IP, start() is still paired with finish(), and the
            // step closes with no reports.
            if (ii != null) {
                IPMIAcpiCommand cmd = new IPMIAcpiCommand(mContext, mIP, null, null, mPort, mRAKP);
                cmd.setIPMIInterface(ii);
                IPMITypeAcpi typeAcpi = cmd.getACPI();

                IPMITypeDiagnosticResult.Report report = new IPMITypeDiagnosticResult.Report();
                report.type = "ACPI";
                // bReport false marks the raw data record; findings built in setDetail carry
                // bReport true.
                report.bReport = false;
                report.ip = mIP;
                report.port = mPort;
                report.timestamp = IPMICommonFunction.getCurrentDateTimeString();
                report.ipmiTypeAcpi = typeAcpi;
                IPMIDiagnosticMessage.getInstance().put(report);

                getResult(typeAcpi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish() sits after the try/catch, so it is reached even when the command throws.
        IPMIDiagnosticMessage.getInstance().finish();
    }

    private void getResult(IPMITypeAcpi ipmiTypeAcpi) {
        // A true chassis status adds no finding.
        if (!ipmiTypeAcpi.getChassisStatus())
            setDetail(mContext.getString(R.string.acpi_close));
    }

    private void setDetail(String msg) {
        IPMITypeDiagnosticResult.Report report = new IPMITypeDiagnosticResult.Report();
        report.lv = "information";
        report.type = "ACPI";
        report.ip = mIP;
        report.port = mPort;
        report.bReport = true;
        report.msg = msg;
        report.timestamp = IPMICommonFunction.getCurrentDateTimeString();
        IPMIDiagnosticMessage.getInstance().put(report);
    }
}
