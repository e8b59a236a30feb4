package com.velvera.ipmi;

import java.util.Observable;
import java.util.Observer;

/**
 * An IPMI interface over the LAN (RMCP or RMCP+ over UDP). While listening it hands the
 * packets the BMC sends unasked (SOL data) to update(), and passes what they carry on to its
 * own observers.
 */
public abstract class IPMINetworkInterface extends Observable implements IPMIInterface, Observer {

	public abstract void stopProxy();

	public abstract void startListen();

	public abstract void stopListen();
}
