/*
 * Frames VNC messages over one IPMITCPSocket. It reads and writes big-endian 8-, 16- and 32-bit
 * values and raw byte runs. A writer calls writeStreamStart to take a lock, writes the message,
 * then calls flushStream, which sends and releases the lock even if sending throws, so messages
 * from different threads don't interleave. Reads take no lock and block until the requested count
 * arrives or the stream ends. setConfig must precede open.
 */
package com.jalnefen.smcipmitool.kvm;

import android.content.Context;

import com.jalnefen.smcipmitool.util.IPMILog;

import java.io.EOFException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class IPMIVNCStream {
	private IPMITCPSocket mIpmiTcpSocket;
	private final static String PREFIX = "[IPMIVNCStream]";
	/**
	 * A non-fair reentrant lock. flushStream and close release at most one hold, so a thread that
	 * starts twice without flushing stays locked.
	 */
	private final ReentrantLock lock = new ReentrantLock(false);

	protected synchronized void setConfig(Context context, InetSocketAddress isa, int time, boolean stunnel, boolean bIsCAEnabled, int certificateType) {
		mIpmiTcpSocket = new IPMITCPSocket(context,isa, time, stunnel, bIsCAEnabled, certificateType);
	}

	protected synchronized void open() throws Exception {
		mIpmiTcpSocket.connect();
	}

	/**
	 * Releases the lock only if this thread holds it, then closes the socket.
	 */
	protected synchronized boolean close() throws Exception {
		if(lock != null && lock.isLocked()
			&& lock.isHeldByCurrentThread()) {
			lock.unlock();
			IPMILog.LogD(PREFIX, "[close]unlock");
		}
		return mIpmiTcpSocket.disconnect();
	}

	/**
	 * Blocks until no other thread is in the middle of a message.
	 */
	protected void writeStreamStart() {
		try {
			if(lock != null) {
				lock.lock();
				IPMILog.LogD(PREFIX, "[writeStreamStart]lock");
			}
		} catch (Exception e) {
			e.printStackTrace();
			lock.unlock();
			IPMILog.LogD(PREFIX, "[writeStreamStart]unlock");
		}
	}

	protected void writeStream(byte[] b, int len) throws Exception {
		mIpmiTcpSocket.write(b, len);
	}

	protected void writeStream8(char ch) throws Exception {
		byte[] buffer = new byte[1];
		buffer[0] = (byte) ch;
		writeStream(buffer, buffer.length);
	}

	/**
	 * Writes big-endian bytes; for example, 639 goes out as 0x02 then 0x7F.
	 */
	protected void writeStream16(short ch16) throws Exception {
		ByteBuffer buff = ByteBuffer.allocate(4);
		buff.putShort(ch16);
		buff.rewind();
		final byte[] array = new byte[2];
		array[0] = buff.get();
		array[1] = buff.get();
		writeStream(array, array.length);
	}

	protected void writeStream32(int ch32) throws Exception {
		ByteBuffer buff = ByteBuffer.allocate(8);
		buff.putInt(ch32);
		buff.rewind();
		final byte[] array = new byte[4];
		array[0] = buff.get();
		array[1] = buff.get();
		array[2] = buff.get();
		array[3] = buff.get();
		writeStream(array, array.length);
	}

	/**
	 * Writes len zero bytes.
	 */
	protected void writeSkip(int len) throws Exception {
		byte[] array = new byte[len];
		writeStream(array, array.length);
	}

	protected void flushStream() throws Exception {
		try {
			mIpmiTcpSocket.send();

		} finally {
			if(lock != null && lock.isLocked()
					&& lock.isHeldByCurrentThread()) {
				lock.unlock();
				IPMILog.LogD(PREFIX, "[flushStream]unlock");
			}
		}
	}

	/**
	 * Loops until len bytes arrive, appending each partial read at oldindex. For example, 10 bytes
	 * arriving as 6 and then 4 fill b[0..5] and then b[6..9]. It throws EOFException if the socket
	 * reports the end, and b must hold at least len bytes.
	 */
	protected void readStream(byte[] b, int len) throws Exception {
		byte[] tmp = new byte[len];
		int ret = 0;
		int oldindex = 0;
		while (len > 0 && ret >= 0) {
			ret = mIpmiTcpSocket.read(tmp, len);
			if (ret < 0) {
				throw new EOFException("Stream closed before " + len + " remaining bytes were read");
			}
			len -= ret;
			for (int i = 0; i < ret; i++) {
				b[oldindex++] = tmp[i];
			}
		}
	}

	/**
	 * Masking gives 0 to 255 instead of a negative char.
	 */
	protected char readStream8() throws Exception {
		byte[] buf = new byte[1];
		readStream(buf, buf.length);
		return (char) (buf[0] & 0xFF);
	}

	/**
	 * Returns a signed value: bytes 0xFF 0xFF become -1, so sizes above 32767 read as negative.
	 */
	protected short readStream16() throws Exception {
		byte[] packet = new byte[2];
		readStream(packet, packet.length);
		byte[] packet2 = new byte[2];
		packet2[0] = packet[0];
		packet2[1] = packet[1];

		ByteBuffer buff = ByteBuffer.wrap(packet2);
		short ch16 = buff.getShort();
		return ch16;
	}

	protected int readStream32() throws Exception {
		byte[] packet = new byte[4];
		readStream(packet, packet.length);
		ByteBuffer buff = ByteBuffer.wrap(packet);
		int ch32 = buff.getInt();
		return ch32;
	}

	protected void readSkip(int len) throws Exception {
		byte[] array = new byte[len];
		readStream(array, array.length);
	}

}
