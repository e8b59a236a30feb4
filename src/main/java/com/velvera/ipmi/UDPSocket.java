package com.velvera.ipmi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Observable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * UDP endpoint towards one remote host and port (the BMC, or the UDP proxy when a ProxyConfig
 * is set). sendPacket sends and waits up to timeout seconds for the reply, sending again up to
 * retry times; the reply is left in result. While listening, a daemon thread takes every packet
 * that arrives and hands it to the observers (and to a sendPacket that waits for its reply).
 */
public class UDPSocket extends Observable {

	private static final int BUFFER_SIZE = 65536;

	public DatagramSocket socket;
	/** Bytes of the last packet received, null after a timeout. */
	public byte[] result;
	public UDPDaemon udpDaemon;

	private InetAddress address;
	private int port;
	private double timeout;
	private int retry;
	private ProxyConfig proxyConfig;

	private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
	private volatile boolean waitingReply = false;

	/**
	 * @param timeout seconds to wait for a reply
	 * @param retry how many times a request is sent again when no reply comes
	 */
	public UDPSocket(String ip, int port, int timeout, int retry) throws UnknownHostException {
		this.address = InetAddress.getByName(ip);
		this.port = port;
		this.timeout = timeout;
		this.retry = retry;
		try {
			socket = new DatagramSocket();
		} catch (SocketException e) {
			throw new RuntimeException(e);
		}
	}

	public double getTimeout() {
		return timeout;
	}

	public void setTimeout(double timeout) {
		this.timeout = timeout;
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	/** Packets go to the proxy, which forwards them to the BMC. */
	public void setProxyConfig(ProxyConfig proxyConfig) {
		this.proxyConfig = proxyConfig;
	}

	private DatagramPacket packetTo(byte[] data) throws UnknownHostException {
		if (proxyConfig != null && proxyConfig.isProxyEnabled)
			return new DatagramPacket(data, data.length, InetAddress.getByName(proxyConfig.proxyIP), proxyConfig.proxyPort);
		return new DatagramPacket(data, data.length, address, port);
	}

	private int timeoutMillis() {
		return (int) Math.max(1, Math.round(timeout * 1000));
	}

	/** Sends without waiting for a reply. */
	public void dropPacket(byte[] data) {
		try {
			socket.send(packetTo(data));
		} catch (IOException e) {
			MessageCenter.getInstance().put(this, "UDP send failed: " + e.getMessage());
		}
	}

	/** Sends data and waits for the reply; false when none came after all retries. */
	public synchronized boolean sendPacket(byte[] data) {
		result = null;
		replies.clear();
		for (int i = 0; i <= retry; i++) {
			try {
				waitingReply = true;
				socket.send(packetTo(data));
			} catch (IOException e) {
				waitingReply = false;
				MessageCenter.getInstance().put(this, "UDP send failed: " + e.getMessage());
				return false;
			}
			if (receivePacket())
				return true;
		}
		return false;
	}

	/** Waits up to the timeout for the next packet and leaves it in result. */
	public synchronized boolean receivePacket() {
		result = null;
		try {
			if (isListening()) {
				waitingReply = true;
				result = replies.poll(timeoutMillis(), TimeUnit.MILLISECONDS);
			} else {
				DatagramPacket p = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
				socket.setSoTimeout(timeoutMillis());
				socket.receive(p);
				result = Arrays.copyOf(p.getData(), p.getLength());
			}
		} catch (SocketTimeoutException e) {
			// no reply in time
		} catch (IOException e) {
			MessageCenter.getInstance().put(this, "UDP receive failed: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			waitingReply = false;
		}
		return result != null;
	}

	private boolean isListening() {
		return udpDaemon != null && udpDaemon.isAlive();
	}

	/** Listens for the packets the remote side sends on this socket. */
	public void startListen() {
		if (isListening())
			return;
		udpDaemon = new UDPDaemon();
		udpDaemon.start();
	}

	/** Binds a new socket to the local port and listens on it (server side). */
	public boolean startListen(int localPort) {
		stopListen();
		try {
			socket.close();
			socket = new DatagramSocket(localPort);
		} catch (SocketException e) {
			MessageCenter.getInstance().put(this, "Can't listen on UDP port " + localPort + ": " + e.getMessage());
			return false;
		}
		startListen();
		return true;
	}

	public void stopListen() {
		UDPDaemon daemon = udpDaemon;
		if (daemon == null)
			return;
		daemon.running = false;
		if (daemon != Thread.currentThread()) {
			try {
				daemon.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		udpDaemon = null;
	}

	public void closeSocket() {
		stopListen();
		socket.close();
	}

	/** Receives packets while listening; receivePacket holds the last one with its sender. */
	public class UDPDaemon extends Thread {
		volatile boolean running = true;
		public DatagramPacket receivePacket;

		UDPDaemon() {
			super("UDPSocket listener");
			setDaemon(true);
		}

		@Override
		public void run() {
			while (running && !socket.isClosed()) {
				DatagramPacket p = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
				try {
					socket.setSoTimeout(200);
					socket.receive(p);
				} catch (SocketTimeoutException e) {
					continue;
				} catch (IOException e) {
					break;
				}
				receivePacket = p;
				byte[] data = Arrays.copyOf(p.getData(), p.getLength());
				if (waitingReply)
					replies.offer(data);
				setChanged();
				notifyObservers(data);
			}
		}
	}
}
