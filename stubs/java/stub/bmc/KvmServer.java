/*
 * Part of the BMC stand-in (see BmcStandIn): NOT part of the product. A BMC is a device and is not rebuilt; this
 * plug-in is the plain KVM console port of one, so that the app's KVM screen has something to connect to. It serves
 * TCP on the stand-in's address at the port that Get Port Service reports for the KVM service (the data file's
 * "portService" "kvm"), one thread per console:
 *  - version "RFB 003.008", one security type, a 24-byte challenge; the console answers with a 24-byte user name, a
 *    24-byte password and a flag, checked against the stand-in's users (status 0, or 1 and a reason code 0);
 *  - the client init byte, then the server init: screen size, 16-bit true colour (RGB555), the name, viewer config;
 *  - a full-screen update request gets one raw frame (message 0, encoding 89: header 01h 00h, block count, pad,
 *    then width x height RGB555 pixels, low byte first) of the screen in the data file's "kvm" section (width,
 *    height, color as rrggbb) while the host is on; with the host off there is no video and no frame is sent;
 *  - each keep-alive (16h 01h) of the console is answered with one of the server's own.
 * Mouse, keyboard, cursor and screen-setting messages are read and have no further effect.
 */
package stub.bmc;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KvmServer implements BmcStandIn.Service {

	/** the only security type offered (the console takes the last one offered) */
	static final int SECURITY_TYPE = 16;
	/** the frame encoding that the console decodes as plain RGB (raw frames and 16x16 blocks) */
	static final int ENCODING_RAW = 89;
	/** bytes that follow the message type of each console message, by type; -1 = unknown */
	static final int[] CLIENT_MESSAGE_LENGTH = new int[256];
	static {
		Arrays.fill(CLIENT_MESSAGE_LENGTH, -1);
		CLIENT_MESSAGE_LENGTH[0x03] = 9;  // frame buffer update request: incremental, x, y, w, h
		CLIENT_MESSAGE_LENGTH[0x04] = 17; // key event
		CLIENT_MESSAGE_LENGTH[0x05] = 17; // pointer event
		CLIENT_MESSAGE_LENGTH[0x07] = 2;  // mouse resync
		CLIENT_MESSAGE_LENGTH[0x08] = 1;  // mouse mode reset
		CLIENT_MESSAGE_LENGTH[0x16] = 1;  // keep-alive
		CLIENT_MESSAGE_LENGTH[0x19] = 0;  // cursor position request
		CLIENT_MESSAGE_LENGTH[0x32] = 4;  // screen setting: quality level, mode
		CLIENT_MESSAGE_LENGTH[0x35] = 0;  // keyboard info request
		CLIENT_MESSAGE_LENGTH[0x36] = 2;  // mouse pointer type
		CLIENT_MESSAGE_LENGTH[0x37] = 0;  // mouse info request
	}

	private final BmcStandIn bmc;
	private final int port;
	private final List<Socket> consoles = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private ServerSocket server;

	private KvmServer(BmcStandIn bmc, int port) {
		this.bmc = bmc;
		this.port = port;
	}

	public static void register(BmcStandIn bmc) {
		int port = bmc.data().path("portService").path("kvm").asInt(0);
		if (port > 0)
			bmc.addService(new KvmServer(bmc, port));
	}

	@Override
	public void start(InetAddress host) {
		try {
			server = new ServerSocket(port, 4, host);
		} catch (IOException e) {
			// the stand-in still answers IPMI without its KVM port
			System.err.println("BMC stand-in: KVM port " + host.getHostAddress() + ":" + port + " not served: " + e);
			return;
		}
		Thread t = new Thread(this::accept, "bmc-stand-in-kvm-" + port);
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void stop() {
		try {
			if (server != null)
				server.close();
			synchronized (consoles) {
				for (Socket s : consoles)
					s.close();
				consoles.clear();
			}
		} catch (IOException e) {
			System.err.println("BMC stand-in: KVM port: " + e);
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				synchronized (consoles) {
					consoles.add(s);
				}
				Thread t = new Thread(() -> console(s), "bmc-stand-in-kvm-console");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void console(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.write("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			in.readFully(new byte[12]);
			out.write(new byte[] {1, SECURITY_TYPE});
			out.flush();
			in.readUnsignedByte();
			byte[] challenge = new byte[24];
			random.nextBytes(challenge);
			out.write(challenge);
			out.flush();
			byte[] name = new byte[24], password = new byte[24];
			in.readFully(name);
			in.readFully(password);
			in.readUnsignedByte();
			if (!loginOk(text(name), text(password))) {
				out.writeInt(1);
				out.writeInt(0);
				out.flush();
				return;
			}
			out.writeInt(0);
			out.flush();
			in.readUnsignedByte(); // client init: shared flag
			serverInit(out);
			messages(in, out);
		} catch (IOException e) {
			// the console closed the connection, or the stand-in stopped
		} finally {
			synchronized (consoles) {
				consoles.remove(s);
			}
		}
	}

	private boolean loginOk(String name, String password) {
		BmcDevice.User u = bmc.device().userByName(name);
		return u != null && text(u.password()).equals(password);
	}

	private JsonNode screen() {
		return bmc.data().path("kvm");
	}

	private void serverInit(DataOutputStream out) throws IOException {
		byte[] desktop = "BMC stand-in".getBytes(StandardCharsets.US_ASCII);
		out.writeShort(screen().path("width").asInt(640));
		out.writeShort(screen().path("height").asInt(480));
		out.write(new byte[] {16, 15, 0, 1});       // bits per pixel, depth, big endian, true colour
		out.writeShort(31);
		out.writeShort(31);
		out.writeShort(31);                          // red, green, blue max
		out.write(new byte[] {10, 5, 0, 0, 0, 0});   // red, green, blue shift, padding
		out.writeInt(desktop.length);
		out.write(desktop);
		out.write(new byte[4]);
		out.writeInt(0);
		out.write(new byte[] {0, 0, 0, 0});          // viewer config
		out.flush();
	}

	private void messages(DataInputStream in, DataOutputStream out) throws IOException {
		while (true) {
			int type = in.readUnsignedByte();
			int length = CLIENT_MESSAGE_LENGTH[type];
			if (length < 0)
				throw new IOException("KVM console message " + Integer.toHexString(type) + " unknown");
			byte[] body = new byte[length];
			in.readFully(body);
			if (type == 0x03 && body[0] == 0 && bmc.device().powerOn())
				frame(out);
			else if (type == 0x16) {
				out.write(new byte[] {0x16, 0x01});
				out.flush();
			}
		}
	}

	/** One full frame of the screen, raw RGB555. */
	private void frame(DataOutputStream out) throws IOException {
		int w = screen().path("width").asInt(640), h = screen().path("height").asInt(480);
		int rgb = Integer.parseInt(screen().path("color").asText("000000"), 16);
		int v = ((rgb >> 19) & 0x1F) << 10 | ((rgb >> 11) & 0x1F) << 5 | (rgb >> 3) & 0x1F;
		byte[] data = new byte[10 + w * h * 2];
		data[0] = 1; // a whole frame, RGB555
		for (int i = 10; i < data.length; i += 2) {
			data[i] = (byte) v;
			data[i + 1] = (byte) (v >> 8);
		}
		out.write(new byte[4]); // message 0, padding
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(w);
		out.writeShort(h);
		out.writeInt(ENCODING_RAW);
		out.writeInt(0); // no quick cursor
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	private static String text(byte[] b) {
		int end = 0;
		while (end < b.length && b[end] != 0)
			end++;
		return new String(b, 0, end, StandardCharsets.ISO_8859_1);
	}
}
