/*
 * Adds nothing to ViewPager: both constructors pass straight to it, and the AttributeSet one is
 * what layout inflation calls.
 */
package com.jalnefen.smcipmitool.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the diagnostic report pages.
 */
public class IPMIViewPager extends ViewPager {

	public IPMIViewPager(Context context) {
		super(context);
	}

	public IPMIViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
