/*
 * Part of the BMC stand-in (not of the product): the BMC's licence collection on the Redfish side
 * (/redfish/v1/Managers/1/Oem/Velvera/Licenses). A licence service is not rebuilt and this BMC holds
 * no licence: the collection is empty, every key posted to it is refused (400) and there is nothing
 * to remove (404).
 */
package stub.bmc;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class LicenseService {
	static final String PATH = RedfishService.ROOT + "/Managers/1/Oem/Velvera/Licenses";

	private final RedfishService redfish;

	LicenseService(RedfishService redfish) {
		this.redfish = redfish;
	}

	void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String path = RedfishService.normalize(exchange.getRequestURI().getPath());
		String method = exchange.getRequestMethod().toUpperCase();
		int status;
		String body;
		boolean authorized;
		synchronized (redfish) {
			authorized = redfish.authorized(exchange);
		}
		if (!authorized) {
			status = 401;
			body = error("NoValidSession", "There is no valid session established with the implementation.");
		} else if (path.equals(PATH) && method.equals("GET")) {
			status = 200;
			body = "{\"@odata.id\": \"" + PATH + "\", \"@odata.type\": \"#LicenseCollection.LicenseCollection\","
					+ " \"Name\": \"License Collection\", \"Members\": [], \"Members@odata.count\": 0}";
		} else if (path.equals(PATH) && method.equals("POST")) {
			status = 400;
			body = error("LicenseKeyInvalid", "The license key is not valid for this system.");
		} else {
			status = 404;
			body = error("ResourceMissingAtURI", "The resource at the URI " + path + " was not found.");
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	static String error(String id, String message) {
		return "{\"error\": {\"code\": \"Base.1.4.GeneralError\", \"message\": \"A general error has occurred.\","
				+ " \"@Message.ExtendedInfo\": [{\"MessageId\": \"Base.1.4." + id + "\", \"Message\": \"" + message + "\"}]}}";
	}
}
