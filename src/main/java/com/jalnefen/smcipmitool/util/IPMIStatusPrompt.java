/*
 * Starts a status check for one BMC and passes its result to the search fragment: getStatusPrompt
 * launches an IPMITypeStatusPrompt with this object as observer, and update forwards what arrives.
 */
package com.jalnefen.smcipmitool.util;

import android.content.Context;

import com.jalnefen.smcipmitool.fragment.IPMISearchFragment;
import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
import com.jalnefen.smcipmitool.type.IPMITypeStatusPrompt;

import java.util.Observable;
import java.util.Observer;

public class IPMIStatusPrompt implements Observer {
	private final static String PREFIX = "[IPMIStatusPrompt]";

	private IPMITypeGroup mIpmiGroup;
	private IPMITypeBmcUnit mIpmiBmcUnit;
	private IPMISearchFragment mClass;
	private Context mContext;
	
	public IPMIStatusPrompt(Context context, IPMITypeGroup ipmiGroup, IPMITypeBmcUnit ipmiBmcUnit, IPMISearchFragment pclass) {
		mIpmiGroup = ipmiGroup;
		mIpmiBmcUnit = ipmiBmcUnit;
		mClass = pclass;
		mContext = context;
	}
	
	/**
	 * Does nothing without a BMC unit; an interrupted 10 ms pause is ignored and the launch still
	 * happens.
	 */
	public void getStatusPrompt() {
		if (mIpmiBmcUnit == null) {
			return;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		
		}
		
		(new IPMITypeStatusPrompt(mContext, mIpmiGroup, mIpmiBmcUnit, this)).start();
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		// arg1 must be an IPMITypeStatusPrompt or the cast throws ClassCastException; this runs on
		// whichever thread notifies.
		mClass.updateStatusPrompt((IPMITypeStatusPrompt) arg1);
	}
}
