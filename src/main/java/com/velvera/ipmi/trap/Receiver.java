/*
 * Receives IPMI platform event traps over UDP port 162 on a background thread, decodes each
 * datagram and hands the result to a collector and to registered listeners. getInstance exposes
 * one shared Receiver. startReceiver binds the socket and starts a TrapListener that shares this
 * object's listener list and collector. stopReceiver ends it by sending a one-byte zero datagram
 * from the loopback address. Decoded type-0 traps that carry a PET acknowledgement get that
 * acknowledgement sent back over RMCP before they are stored and broadcast; type-0 traps without
 * one are dropped.
 */
package com.velvera.ipmi.trap;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIPEFCommand;
import com.velvera.ipmi.RMCP;
import com.velvera.ipmi.trap.parser.BaseParser;
import com.velvera.ipmi.trap.parser.ParserFactory;
import com.velvera.ipmi.trap.traps.BaseTrap;
import com.velvera.ipmi.trap.traps.SNMPv1Trap;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

public class Receiver {

	private static Receiver instance = new Receiver();

	GlobalDefine gd = new GlobalDefine();

	/**
	 * Set true once the listener thread starts and set false only after the stop datagram is sent;
	 * the thread's own exit is not reflected here.
	 */
	public boolean isStart = false;

	/**
	 * Handed by reference to the listener thread at start, so additions and removals made under
	 * its lock reach a running listener.
	 */
	ArrayList trapReceiverListeners = new ArrayList();
	TrapCollector trapCollector = new TrapCollector();

	public static Receiver getInstance() {
		return instance;
	}

	public void addTrapReceiverListener(TrapReceiverListener l) {
		synchronized (this.trapReceiverListeners) {
			this.trapReceiverListeners.add(l);
		}
	}

	public void removeTrapReceiverListener(TrapReceiverListener l) {
		synchronized (this.trapReceiverListeners) {
			this.trapReceiverListeners.remove(l);
		}
	}

	public TrapCollector getTrapCollector() {
		return trapCollector;
	}

	public ArrayList getTrapReceiverListeners() {
		return trapReceiverListeners;
	}

	/**
	 * Replacing the collector or the list affects only listeners started afterwards, because a
	 * running TrapListener keeps the references it was given.
	 */
	public void setTrapCollector(TrapCollector trapCollector) {
		this.trapCollector = trapCollector;
	}

	public void setTrapReceiverListeners(ArrayList trapReceiverListeners) {
		this.trapReceiverListeners = trapReceiverListeners;
	}

	/**
	 * Returns false when the socket on port 162 cannot be created, so a second call while a
	 * listener still holds the port normally fails.
	 */
	public boolean startReceiver() {
		try {
			TrapListener trapListener = new TrapListener();
			trapListener.setTrapCollector(this.trapCollector);
			trapListener.setTrapReceiverListeners(this.trapReceiverListeners);
			trapListener.start();
			isStart = true;
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void stopReceiver() {
		// a single zero byte sent to the local trap port signals the listener to stop
		byte buff[] = new byte[1];
		buff[0] = 0;
		InetAddress ia = null;

		try {
			ia = InetAddress.getByName("127.0.0.1");

		} catch (UnknownHostException e) {

		}
		// Port 162 matches the listener's bound port; if the send fails, isStart stays true and
		// the listener keeps running.
		DatagramPacket dp = new DatagramPacket(buff, buff.length, ia, 162);
		DatagramSocket socket;
		try {
			socket = new DatagramSocket();
			try {
				socket.send(dp);
				isStart = false;
			} finally {
				socket.close();
			}
		} catch (SocketException e) {

		} catch (IOException e) {

		}

	}

	/**
	 * Opens an RMCP session to the trap's source address, sends the acknowledgement and closes the
	 * socket even on failure; a thrown exception reaches run, which then neither stores nor
	 * broadcasts that trap.
	 */
	private void sendAcknowledge(String ip, PETAcknowledge petAck) throws Exception {
		IPMIInterfaceConfig rmcpConfig = new IPMIInterfaceConfig();
		rmcpConfig.setIp(ip);
		rmcpConfig.setTimeout(3);
		rmcpConfig.setRetry(3);

		RMCP rmcp = new RMCP();
		rmcp.initialize(rmcpConfig);
		try {
			IPMIPEFCommand ipmiPEFCommand = new IPMIPEFCommand(rmcp);
			ipmiPEFCommand.sendPETAcknowledge(petAck);

		} finally {
			rmcp.closeSocket();
		}
	}

	private class TrapListener extends Thread {
		protected DatagramSocket socket = null;

		protected BufferedReader in = null;

		protected boolean KeepWaiting = true;

		ArrayList trapReceiverListeners = null;

		TrapCollector trapCollector = null;

		public TrapListener() throws IOException {
			InetAddress ip = InetAddress.getByName("0.0.0.0");
			socket = new DatagramSocket(162, ip);

			trapReceiverListeners = new ArrayList();

			trapCollector = new TrapCollector();
		}

		public void setTrapReceiverListeners(ArrayList trapReceiverListeners) {
			this.trapReceiverListeners = trapReceiverListeners;
		}

		public void setTrapCollector(TrapCollector trapCollector) {
			this.trapCollector = trapCollector;
		}

		public void run() {
			byte bufin[] = new byte[1024];
			try {
				// The 5000 ms timeout makes receive throw periodically, and the IOException
				// handler loops again so KeepWaiting is rechecked.
				socket.setSoTimeout(5000);
			} catch (SocketException e1) {
				e1.printStackTrace();
			}

			while (KeepWaiting) {
				try {
					// Receive a packet
					DatagramPacket packet = new DatagramPacket(bufin, bufin.length);
					socket.receive(packet);

					// check is stopping signal
					int dataLength = packet.getLength();
					InetAddress sender = packet.getAddress();
					// Requiring a loopback sender keeps a one-byte zero datagram from another host
					// from stopping the listener.
					if ((dataLength == 1) && (bufin[0] == 0)
							&& (sender != null) && sender.isLoopbackAddress()) {
						break;
					}

					BaseParser parser = ParserFactory.getTrapParser(bufin);
					BaseTrap baseTrap = parser.decode(bufin, dataLength);
					if (baseTrap.getTrapType() == 0) {
						SNMPv1Trap trapV1 = (SNMPv1Trap) baseTrap;
						if (trapV1.getPETAck() != null) {
							sendAcknowledge(trapV1.getIp(), trapV1.getPETAck());
						} else {
							continue;
						}
					}

					this.trapCollector.put(packet, baseTrap);

					// Notify the registered listeners
					Iterator iter;
					synchronized (trapReceiverListeners) {
						// Iterating a copy lets listeners be added or removed, even from inside
						// action, without holding the lock during callbacks.
						iter = new ArrayList(trapReceiverListeners).iterator();
					}
					while (iter.hasNext()) {
						TrapReceiverListener item = (TrapReceiverListener) iter.next();
						item.action(baseTrap);
					}

				} catch (java.io.IOException e) {

					// Timeouts, decode errors and failed acknowledgements all drop the current
					// datagram and keep the loop alive.
					continue;
				} catch (AsnDecodingException e) {

					continue;
				} catch (Exception e) {

					continue;
				}

			}

			// Reached after the stop datagram breaks the loop, or after stopTR clears KeepWaiting,
			// which takes effect within one receive timeout.
			socket.close();
		}

		public void stopTR() {
			KeepWaiting = false;
		}
	}

}
