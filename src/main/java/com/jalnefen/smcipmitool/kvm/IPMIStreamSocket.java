/*
 * Base class for a byte-stream connection. It holds the target address, a timeout in milliseconds,
 * the TLS flag and certificate options that subclasses read in connect. It declares connect, read,
 * write, send and disconnect.
 */
package com.jalnefen.smcipmitool.kvm;

import android.content.Context;

import java.net.InetSocketAddress;

abstract public class IPMIStreamSocket {
	protected Context mContext;
	public InetSocketAddress mIsa;
	public int mTimeout;
	public boolean bStunnel;
	public boolean bEnableCA;
	public int caType;

	/**
	 * The address is rebuilt from its numeric host string and port, so isa must carry a resolved
	 * address. The defaults set first are overwritten by the arguments.
	 */
	public IPMIStreamSocket(Context context,InetSocketAddress isa, int timeout, boolean stunnel, boolean bIsCAEnable, int certificateType) {
		bStunnel = false;
		bEnableCA = false;
		caType = 0;
		mIsa = new InetSocketAddress(isa.getAddress().getHostAddress(),
				isa.getPort());
		mTimeout = timeout;
		bStunnel = stunnel;
		mContext = context;
		bEnableCA = bIsCAEnable;
		caType = certificateType;
	}

	protected abstract boolean disconnect() throws Exception;

	protected abstract void connect() throws Exception;

	protected abstract void write(byte[] b, int len) throws Exception;

	protected abstract int read(byte[] b, int len) throws Exception;

	protected abstract void send() throws Exception;

}
