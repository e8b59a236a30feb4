package com.velvera.ipmi.trap;

import com.velvera.ipmi.trap.traps.BaseTrap;

/**
 * Told of every trap the receiver collects.
 */
public interface TrapReceiverListener {
	void action(BaseTrap baseTrap);
}
