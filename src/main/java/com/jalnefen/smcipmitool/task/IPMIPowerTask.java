/*
 * Fires the power command chosen at construction at one BMC on a background thread. It stores a
 * success or fail string under the IP in IPMIMessageCenter, then calls finish() to notify
 * observers.
 */
package com.jalnefen.smcipmitool.task;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.command.IPMIIpmDeviceCommand;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.velvera.ipmi.IPMIInterface;

public class IPMIPowerTask extends IPMIAbstractTask {
	private final IPMITypeEnum.POWER mPower;


	public IPMIPowerTask(Context context, String ip, String port, String username, String password, IPMITypeEnum.POWER power, boolean rakp) {
		super(context, ip, port, username, password, rakp);
		mPower = power;
		new Thread(this).start();
	}

    @Override
	public void doTask() {
        // This return comes before the try, so on interrupt finish() is skipped and observers are
        // not notified.
        if (IPMIConnectionManager.getInstance().isInterrupted())
            return;

		IPMIInterface ii;

        try {
            ii = IPMIConnectionManager.getInstance().getInterface(mIP);

            // With no cached interface no message is stored, but finish() in the finally block
            // still notifies observers, and they find whatever entry the map already holds for
            // this IP.
            if (ii != null) {
                IPMIIpmDeviceCommand cmd = new IPMIIpmDeviceCommand(mContext, mIP, null, null, mPort, mRAKP);
                cmd.setIPMIInterface(ii);

                if (cmd.firePowerCommand(mPower)) {
                    IPMIMessageCenter.getInstance().addMessage(mIP, mContext.getString(R.string.common_success));
                } else{
                    IPMIMessageCenter.getInstance().addMessage(mIP, mContext.getString(R.string.common_fail));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IPMIMessageCenter.getInstance().finish();
        }
    }
}
