/*
 * Opens the TCP connection behind the VNC stream, either plain or wrapped in TLS, and exposes
 * buffered read, write and flush on it. With TLS on, connect builds an SSL socket factory from the
 * certificate source chosen by bEnableCA and caType. It then connects a plain socket, layers TLS
 * over it, enables every supported protocol and finishes the handshake before creating the
 * buffered streams. After disconnect, read returns -1, and write and send do nothing.
 */
package com.jalnefen.smcipmitool.kvm;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.jalnefen.smcipmitool.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.ByteOrder;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class IPMITCPSocket extends IPMIStreamSocket {
	private BufferedInputStream mBis;
	private BufferedOutputStream mBos;
	private java.net.Socket mSocket;
	private final String PREFIX = "[IPMITCPSocket]";

	public IPMITCPSocket(Context context, InetSocketAddress isa, int timeout, boolean stunnel, boolean bIsCAEnable,
						 int certificateType) {
		super(context, isa, timeout, stunnel, bIsCAEnable, certificateType);
	}

	protected void connect() throws Exception {

		if (bStunnel) {
				SSLSocketFactory sf = null;
				String keyStoreType = KeyStore.getDefaultType();
				if(bEnableCA) {
					// caType 0 loads a trust store and a key store from raw app resources. Load
					// errors are only logged, and the factory is built from whatever loaded.
					if(caType == 0) {
						TrustManagerFactory tmf = null;
						KeyStore trustKS = null;
						InputStream trustStream = mContext.getResources().openRawResource(R.raw.truststore);
						try {
							trustKS = KeyStore.getInstance(keyStoreType);
							trustKS.load(trustStream, "KEYSTORE_PASSWORD".toCharArray());
							String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
							tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
							tmf.init(trustKS);
							Log.d(PREFIX, "trust store created");
						} catch (Exception e) {
							Log.d(PREFIX, "trust manager error =" + e.getMessage());
						} finally {
							trustStream.close();
						}


						KeyManagerFactory kmf = null;
						KeyStore KS = null;

						InputStream pfxstream = mContext.getResources().openRawResource(R.raw.keystore);
						try {
							KS = KeyStore.getInstance(keyStoreType);
							KS.load(pfxstream, "KEYSTORE_PASSWORD".toCharArray());

							String kmfAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
							kmf = KeyManagerFactory.getInstance(kmfAlgorithm);
							kmf.init(KS, "KEYSTORE_PASSWORD".toCharArray());
							Log.d(PREFIX, "key store created");
						} catch (Exception e) {
							Log.d(PREFIX, "key manager error =" + e.getMessage());
						} finally {
							pfxstream.close();
						}
						sf = new SSLSocketFactory("TLS", KS, "KEYSTORE_PASSWORD", trustKS, null,
								(org.apache.http.conn.scheme.HostNameResolver) null);
					}
					else if(caType == 1) {
						try {
							File dirPath = mContext.getFilesDir();
							String directoryName = "Velvera";
							File newFolder = new File(dirPath, directoryName);
							sf = IPMISSLUtil.getSocketFactory(newFolder.getAbsolutePath() + "/caCrtFile.crt", newFolder.getAbsolutePath() + "/crtFile.crt", newFolder.getAbsolutePath() + "/key.pem", "KEYSTORE_PASSWORD");
						} catch (Exception e) {
							Log.d(PREFIX, "dynamic ca error =" + e.getMessage());
							throw e;
						}

					}
					else if(caType == 2) {
						File dirPath = mContext.getFilesDir();
						String directoryName = "Velvera";
						File newFolder = new File(dirPath, directoryName);
						sf = IPMISSLUtil.getSocketFactory(newFolder.getAbsolutePath() + "/caCrtFile.crt", null, null, "KEYSTORE_PASSWORD");
					}
				} else {
					KeyStore trustStore = KeyStore.getInstance(keyStoreType);
					trustStore.load(null, null);
					sf = new IPMISSLSocketFactory(trustStore);
				}


				// sf stays null when bEnableCA is set with a caType other than 0, 1 or 2.
				if(sf != null) {
					sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
				}

				// A colon in the host string marks an IPv6 literal. The scope comes from the
				// network interface that owns the Wi-Fi IPv4 address.
				if (mIsa.getHostName().contains(":")) {
					/* IPv6 needs a scope (zone) ID so the kernel knows which interface to use locally */
					WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wm.getConnectionInfo();
					int ip = info.getIpAddress();
					// WifiInfo packs the address so that the first octet is the int's low byte.
					// Reversing the bytes puts it in the high byte, so toByteArray yields the
					// octets in network order.
					if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
						ip = Integer.reverseBytes(ip);
					InetAddress addr = InetAddress.getByAddress(BigInteger.valueOf(ip).toByteArray());
					NetworkInterface iface = NetworkInterface.getByInetAddress(addr);
					Inet6Address ipv6local = Inet6Address.getByAddress(null, mIsa.getAddress().getAddress(), iface);
					mSocket = sf.createSocket(new Socket(ipv6local, mIsa.getPort()), ipv6local.getHostAddress(),
							mIsa.getPort(), false);
				} else {
					mSocket = sf.createSocket(new Socket(mIsa.getAddress(), mIsa.getPort()), mIsa.getHostName(),
							mIsa.getPort(), false);
				}
			((SSLSocket) mSocket).setEnabledProtocols(((SSLSocket) mSocket).getSupportedProtocols());
		} else {
			mSocket = new Socket();
			mSocket.connect(mIsa, mTimeout);
		}
		// Nagle's algorithm stays on. setSoTimeout makes a blocking read throw
		// SocketTimeoutException after mTimeout milliseconds.
		mSocket.setTcpNoDelay(false);
		mSocket.setSendBufferSize(64000);
		mSocket.setReceiveBufferSize(9437184); //9MB
		mSocket.setSoTimeout(mTimeout);
		// An explicit handshake makes TLS failures surface inside connect, before any stream is
		// created.
		if (bStunnel) {
			((SSLSocket) mSocket).startHandshake();
		}

		mBis = new BufferedInputStream(mSocket.getInputStream());
		mBos = new BufferedOutputStream(mSocket.getOutputStream());
	}

	/**
	 * Closes output, then input, then the socket, and nulls each one, so repeated calls are
	 * no-ops. It always returns true.
	 */
	protected synchronized boolean disconnect() throws Exception {
		if (mBos != null) {
			mBos.close();
			mBos = null;
		}
		if (mBis != null) {
			mBis.close();
			mBis = null;
		}
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
		return true;
	}

	/**
	 * May return fewer than len bytes, which is why readStream loops. Returns -1 once the socket
	 * is closed or disconnect has cleared the streams.
	 */
	protected int read(byte[] b, int len) throws Exception {
		return (mBis != null && mSocket.isConnected() && !mSocket.isClosed()) ? mBis.read(b, 0, len) : -1;
	}

	protected void write(byte[] b, int len) throws Exception {
		if (mBos != null && mSocket.isConnected() && !mSocket.isClosed()) {
			mBos.write(b, 0, len);
		}
	}

	protected void send() throws Exception {
		if (mBos != null && mSocket.isConnected() && !mSocket.isClosed()) {
			mBos.flush();
		}
	}

}
