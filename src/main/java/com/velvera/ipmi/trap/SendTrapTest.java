/*
 * Replays recorded trap datagrams from a capture file to a fixed remote host on UDP port 162, for
 * exercising a trap receiver. The file starts with a header as long as fileVersion, followed by
 * records of one unsigned length byte and that many payload bytes. Each record goes out in its own
 * datagram until reading fails.
 */
package com.velvera.ipmi.trap;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SendTrapTest {

	public static void test() {
		String fileVersion = "velvera-trap-v1";
		File f = new File("c:\\snmp.pet");

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException ex) {
			System.out.println(ex.toString());
			return;
		}
		DataInputStream dis = new DataInputStream(fis);

		boolean eof = false;

		// read version header
		byte[] fileVersionBytes = new byte[fileVersion.length()];

		try {
			dis.read(fileVersionBytes);
		} catch (IOException ioe) {
			System.out.println(ioe.toString());
		}

		String fVersion = new String(fileVersionBytes);

		fileVersion.equals(fVersion);

		int count = 0;
		do {
			try {
				// readByte is signed, so lengths above 127 come back negative; for example 0xC8
				// reads as -56, and adding 0x100 gives 200.
				int length = (int) dis.readByte();
				if (length < 0)
					length = length + 0x100;

				byte buff[] = new byte[length];

				dis.read(buff);

				InetAddress address;

				address = InetAddress.getByName("203.0.113.86");

				DatagramSocket socket = new DatagramSocket();
				try {
					DatagramPacket packet = new DatagramPacket(buff, buff.length, address, 162);
					socket.send(packet);
				} finally {
					socket.close();
				}

				System.out.println("count =" + count++);
				try {
					Thread.sleep(0);
				} catch (InterruptedException ex) {
					System.out.println(ex.toString());
				}

			} catch (IOException e) {
				System.out.println(e.toString());
				// End of file surfaces as an EOFException from readByte and ends the loop; any
				// other I/O error ends it too.
				eof = true;
			}
		}
		while (!eof);

		try {
			dis.close();
		} catch (IOException ioe) {
			System.out.println(ioe.toString());
		}
	}

	public static void main(String[] args) {

		int i = 0;
		while (i < 100) {
			// Each pass reopens the file and replays every record, 100 passes in all.
			test();
			i++;
		}
	}
}
