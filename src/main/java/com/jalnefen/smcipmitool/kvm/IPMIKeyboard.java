package com.jalnefen.smcipmitool.kvm;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * One layout of the KVM soft keyboard (IPMIKeyboardView), read from an XML keyboard resource.
 */
public class IPMIKeyboard extends Keyboard {

	public IPMIKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}
}
