/*
 * Part of the BMC stand-in (see RedfishService): NOT part of the product. The front of the stand-in's web port.
 * A BMC's web server answers plain HTTP on its web port too, with a 301 to the same path over https://, and the
 * web firmware update (`ipmi flashh`, `ipmi flasha` without -ssl) starts over plain HTTP and goes on over HTTPS
 * on that 301. This front holds the web port, one thread per connection: a connection whose first byte is 16h
 * (a TLS handshake record) is relayed both ways to the HTTPS server behind it on a loopback port of its own; a
 * plain HTTP request is read (request line, headers, Content-Length body) and answered 301 with Location
 * https://<Host header><path>, then closed.
 */
package stub.bmc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PlainHttpRedirect {

	private final ServerSocket server;
	private final InetSocketAddress https;

	PlainHttpRedirect(String host, int port, InetSocketAddress https) throws IOException {
		this.https = https;
		server = new ServerSocket(port, 50, InetAddress.getByName(host));
		start(this::accept, "bmc-stand-in-web-" + server.getLocalPort());
	}

	int getPort() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// closed already
		}
	}

	private static void start(Runnable run, String name) {
		Thread t = new Thread(run, name);
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				start(() -> serve(client), "bmc-stand-in-web-connection");
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket client) {
		try (Socket c = client) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			in.mark(1);
			int first = in.read();
			in.reset();
			if (first == 0x16) {
				try (Socket tls = new Socket(https.getAddress(), https.getPort())) {
					start(() -> relay(in, tls), "bmc-stand-in-web-relay");
					relay(tls.getInputStream(), c);
				}
			} else if (first >= 0) {
				redirect(in, c.getOutputStream());
			}
		} catch (IOException e) {
			// the client or the HTTPS server closed the connection
		}
	}

	/** Copies in to the socket's output until in ends, then ends that output. */
	private static void relay(InputStream in, Socket to) {
		byte[] b = new byte[65536];
		try {
			OutputStream out = to.getOutputStream();
			for (int n; (n = in.read(b)) >= 0;)
				out.write(b, 0, n);
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side closed
		}
	}

	private static void redirect(InputStream in, OutputStream out) throws IOException {
		String[] request = line(in).split(" ");
		String host = "";
		long length = 0;
		for (String header = line(in); !header.isEmpty(); header = line(in)) {
			int colon = header.indexOf(':');
			String name = colon < 0 ? header : header.substring(0, colon).trim();
			if (name.equalsIgnoreCase("Host"))
				host = header.substring(colon + 1).trim();
			else if (name.equalsIgnoreCase("Content-Length"))
				length = Long.parseLong(header.substring(colon + 1).trim());
		}
		in.skipNBytes(length);
		String location = "https://" + host + (request.length > 1 ? request[1] : "/");
		byte[] page = ("<html><body>Moved to <a href=\"" + location + "\">" + location + "</a></body></html>")
				.getBytes(StandardCharsets.ISO_8859_1);
		out.write(("HTTP/1.1 301 Moved Permanently\r\nLocation: " + location + "\r\nContent-Type: text/html\r\nContent-Length: "
				+ page.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(page);
		out.flush();
	}

	/** One header line without its CR LF; "" at the end of the input. */
	private static String line(InputStream in) throws IOException {
		StringBuilder s = new StringBuilder();
		for (int b; (b = in.read()) >= 0 && b != '\n';)
			if (b != '\r')
				s.append((char) b);
		return s.toString();
	}
}
