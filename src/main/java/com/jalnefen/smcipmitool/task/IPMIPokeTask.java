/*
 * Sends a single Get Device ID command over the cached interface for one IP, on a background
 * thread. The response is discarded and errors are only printed, so the sole effect is traffic on
 * the session.
 */
package com.jalnefen.smcipmitool.task;

import android.content.Context;

import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterface;

public class IPMIPokeTask extends IPMIAbstractTask {

	public IPMIPokeTask(Context context, String ip) {
		super(context, ip);
		new Thread(this).start();
	}

	@Override
	public void doTask() {
        if (IPMIConnectionManager.getInstance().isInterrupted())
            return;

		IPMIInterface ii;

        try {
            ii = IPMIConnectionManager.getInstance().getInterface(mIP);

            // Nothing is sent when no interface is cached.
            if (ii != null) {
                IPMIGlobalCommand cmd = new IPMIGlobalCommand(null);
                cmd.setIPMIInterface(ii);
                cmd.getDeviceIDCommand();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
