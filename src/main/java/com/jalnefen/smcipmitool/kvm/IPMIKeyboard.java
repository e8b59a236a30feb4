package com.jalnefen.smcipmitool.kvm;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * A soft keyboard layout of the KVM console; its key codes are USB HID usages.
 */
public class IPMIKeyboard extends Keyboard {

	public IPMIKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}
}
