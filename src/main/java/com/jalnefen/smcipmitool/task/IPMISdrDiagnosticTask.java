/*
 * Reads every sensor data record from one BMC and posts them as one raw "Sensor" report to the
 * diagnostic sink. It then posts an error-level finding for each sensor whose status is unsafe,
 * labelled by sensor type. It runs on a thread started in the constructor, between the sink's
 * start() and finish() calls.
 */
package com.jalnefen.smcipmitool.task;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.command.IPMISdrCommand;
import com.jalnefen.smcipmitool.doctor.IPMIDiagnosticMessage;
import com.jalnefen.smcipmitool.type.IPMITypeDiagnosticResult;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.type.IPMITypeSdr;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.velvera.ipmi.IPMIInterface;

import java.util.ArrayList;
import java.util.List;

public class IPMISdrDiagnosticTask extends IPMIAbstractTask {

    public IPMISdrDiagnosticTask(Context context, String ip, String port, String username, String password, boolean rakp) {
        super(context, ip, port, username, password, rakp);
        new Thread(this).start();
    }

    @Override
    public void doTask() {
        if (IPMIConnectionManager.getInstance().isInterrupted())
            return;

        try {
            IPMIInterface ii = IPMIConnectionManager.getInstance().getInterface(mIP);

            IPMIDiagnosticMessage.getInstance().start(mContext.getString(R.string.common_get_sdr), null);
            if (ii != null) {
                IPMISdrCommand cmd = new IPMISdrCommand(mContext, mIP, null, null, mPort, mRAKP);
                cmd.setIPMIInterface(ii);

                List<IPMITypeSdr> ret = new ArrayList<>();
                // addAll returns false when getSdrItems gives an empty list, so no report and no
                // findings are posted; finish() still runs.
                boolean b = ret.addAll(cmd.getSdrItems());
                if (b) {
                    IPMITypeDiagnosticResult.Report report = new IPMITypeDiagnosticResult.Report();
                    report.type = "Sensor";
                    report.bReport = false;
                    report.ip = mIP;
                    report.port = mPort;
                    report.ipmiTypeSdrs.addAll(ret);
                    report.timestamp = IPMICommonFunction.getCurrentDateTimeString();
                    IPMIDiagnosticMessage.getInstance().put(report);

                    getResult(ret);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        IPMIDiagnosticMessage.getInstance().finish();
    }

    private void getResult(List<IPMITypeSdr> list) {
        // Each unsafe sensor yields one finding, and the first matching test wins. Example: a
        // sensor of type 0x02 with event reading type 0x6F is labelled "Voltage", not "Sensor",
        // because the voltage test comes first.
        for (IPMITypeSdr ipmiTypeSdr : list) {
            if (ipmiTypeSdr.getStatus().equals(IPMITypeEnum.READING.unsafe)) {
                // The cast turns 0xC0 into -64, so this matches only when the getter yields that
                // signed byte value.
                if (ipmiTypeSdr.getSensorType() == 0x01 || ipmiTypeSdr.getSensorType() == (byte) 0xC0) {
                    setDetail("Temperature", ipmiTypeSdr.getSensorName() + " " + mContext.getString(R.string.common_out_of_range));
                } else if (ipmiTypeSdr.getSensorType() == 0x02) {
                    setDetail("Voltage", ipmiTypeSdr.getSensorName() + " " + mContext.getString(R.string.common_out_of_range));
                } else if (ipmiTypeSdr.getSensorType() == 0x04) {
                    setDetail("Fan", ipmiTypeSdr.getSensorName() + " " + mContext.getString(R.string.common_out_of_range));
                } else if (ipmiTypeSdr.getSensorType() == 0x05 || ipmiTypeSdr.getSensorType() == 0x08 ||
                        ipmiTypeSdr.getEventReadingType() == 0x03 || ipmiTypeSdr.getEventReadingType() == 0x06 ||
                        ipmiTypeSdr.getEventReadingType() == 0x09 || ipmiTypeSdr.getEventReadingType() == 0x6F) {
                    // Reached for sensor types 0x05 or 0x08, or for any of the listed event
                    // reading type codes, once the earlier type tests have failed.
                    setDetail("Sensor", ipmiTypeSdr.getSensorName() + " " + mContext.getString(R.string.common_fail));
                } else {
                    // Any other unsafe sensor is reported by its name alone under "Other".
                    setDetail("Other", ipmiTypeSdr.getSensorName());
                }
            }
        }
    }

    /**
     * The sensorName parameter holds the full message text, such as the name plus an out-of-range
     * or fail string.
     */
    private void setDetail(String sensorType, String sensorName) {
        IPMITypeDiagnosticResult.Report report = new IPMITypeDiagnosticResult.Report();
        report.lv = "error";
        report.type = sensorType;
        report.ip = mIP;
        report.port = mPort;
        report.bReport = true;
        report.msg = sensorName;
        report.timestamp = IPMICommonFunction.getCurrentDateTimeString();
        IPMIDiagnosticMessage.getInstance().put(report);
    }
}
