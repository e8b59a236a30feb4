/*
 * Part of the BMC stand-in (not of the product): the BMC web pages that the web firmware update
 * (`ipmi flasha`, `ipmi flashh`) posts to, on the stand-in's HTTPS port beside Redfish. A BMC is not
 * rebuilt: the image is taken into memory and "updated" over two progress reads.
 *  POST /cgi/login.cgi (name, pwd: an account of the Redfish side) -> SID cookie and the main menu link
 *  GET  /cgi/url_redirect.cgi?url_name=sys_info -> a page with the CSRF_TOKEN of the session
 *  GET  /cgi/url_redirect.cgi?url_name=main_fw_upload -> update mode
 *  POST /cgi/firmware_upload.cgi (multipart FileType, preserve_config, FS_Whatever), CSRF_TOKEN header
 *       -> 403 without the token; "Update package type mismatch!" unless FileType is 3 (a BMC image),
 *       "Update package verification failed!" for an empty image or outside update mode
 *  GET  /cgi/upgrade_process.cgi -> <percent>, 50 more on each read up to 100
 * Anything else without a session: the login page.
 */
package stub.bmc;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class WebFlashCgi {

	private final RedfishService redfish;
	private final SecureRandom random = new SecureRandom();
	/** SID -> CSRF token of the logged-in sessions */
	private final Map<String, String> sessions = new HashMap<>();
	private String updating;
	private int imageSize = -1, percent;

	WebFlashCgi(RedfishService redfish) {
		this.redfish = redfish;
	}

	void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
		String page;
		int status = 200;
		synchronized (this) {
			String sid = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
			if (path.equals("/cgi/login.cgi")) {
				Map<String, String> form = form(new String(body, StandardCharsets.ISO_8859_1));
				page = "<html><body>Login failed</body></html>";
				synchronized (redfish) {
					if (redfish.account(form.get("name"), form.get("pwd")) != null) {
						sid = token();
						sessions.put(sid, token());
						exchange.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; path=/");
						page = "<html><body><script>location='../cgi/url_redirect.cgi?url_name=mainmenu'</script></body></html>";
					}
				}
			} else if (!sessions.containsKey(sid)) {
				page = "<html><body><form action=\"/cgi/login.cgi\" method=\"post\"></form></body></html>";
			} else if (path.equals("/cgi/url_redirect.cgi") && "url_name=main_fw_upload".equals(query)) {
				updating = sid;
				imageSize = -1;
				page = "<html><body>Firmware update mode</body></html>";
			} else if (path.equals("/cgi/url_redirect.cgi")) {
				page = "<html><head><script>SmcCsrfInsert (\"CSRF_TOKEN\", \"" + sessions.get(sid) + "\");</script></head></html>";
			} else if (path.equals("/cgi/firmware_upload.cgi")) {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				Map<String, String> parts = RedfishService.parts(type, body);
				if (!sessions.get(sid).equals(exchange.getRequestHeaders().getFirst("CSRF_TOKEN"))) {
					status = 403;
					page = "Forbidden";
				} else if (!"3".equals(parts.get("FileType"))) {
					page = "Update package type mismatch!";
				} else if (!sid.equals(updating) || parts.getOrDefault("FS_Whatever", "").isEmpty()) {
					page = "Update package verification failed!";
				} else {
					imageSize = parts.get("FS_Whatever").length();
					percent = 0;
					page = "<html><body>OK</body></html>";
				}
			} else if (path.equals("/cgi/upgrade_process.cgi") && imageSize > 0) {
				percent = Math.min(100, percent + 50);
				page = "<?xml version=\"1.0\"?><IPMI><percent>" + percent + "</percent></IPMI>";
			} else {
				status = 404;
				page = "Not found";
			}
		}
		byte[] out = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private String token() {
		byte[] b = new byte[12];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	static String cookie(String header) {
		if (header != null)
			for (String c : header.split(";\\s*"))
				if (c.startsWith("SID="))
					return c.substring(4);
		return null;
	}

	static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

}
