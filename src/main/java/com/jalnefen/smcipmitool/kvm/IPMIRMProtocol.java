/*
 * Base class for remote-management protocols. _init records the connection and user details,
 * builds the VNC stream with a 10-second timeout and opens it at once. _destroy closes that
 * stream. Subclasses supply the handshake, authentication and message handling that run over
 * mIpmiVncStream.
 */
package com.jalnefen.smcipmitool.kvm;

import android.content.Context;

import java.net.InetSocketAddress;

public abstract class IPMIRMProtocol {
	protected Context mContext;
	/**
	 * Stays null until _init runs, so every stream user and _destroy depends on _init having run
	 * first.
	 */
	protected IPMIVNCStream mIpmiVncStream;
	protected IPMIInfoRepository mInfoRepository;

	public IPMIRMProtocol(Context context) {
		mContext = context;
	}

	/**
	 * open connects immediately, so an unreachable host or a failed TLS setup throws from here.
	 */
	public void _init(Context context, String ip, int port, String username, String password, boolean bStunnel, boolean bIsCAEnable, int certificateType) throws Exception {
		mIpmiVncStream = new IPMIVNCStream();
		mInfoRepository = new IPMIInfoRepository();
		mInfoRepository.getConnInfo().setIp(ip);
		mInfoRepository.getConnInfo().setPort(port);
		mInfoRepository.getUserInfo().setPassword(password);
		mInfoRepository.getUserInfo().setUserName(username);
		InetSocketAddress isa = new InetSocketAddress(mInfoRepository.getConnInfo().getIp(),
				mInfoRepository.getConnInfo().getPort());
		mIpmiVncStream.setConfig(context, isa, 10000, bStunnel, bIsCAEnable, certificateType);
		this.mIpmiVncStream.open();
	}
	public boolean _destroy() throws Exception {
		return this.mIpmiVncStream.close();
	}

	protected abstract void protocolHandler() throws Exception;
	public abstract boolean initHandShaking() throws Exception;	
	public abstract boolean authentication() throws Exception;	
}
