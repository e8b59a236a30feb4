/*
 * Stand-in for a BMC's Redfish service: NOT part of the product. It is the HTTPS side of the stand-in BMC
 * (stub.bmc.BmcStandIn starts it when given an HTTPS port) that the README's runs and the tests talk to.
 *
 * A plain resource store, not a rebuilt BMC: the documents come from a JSON data file (by default
 * stubs/bmc/redfish.json), keyed by their path under /redfish/v1. GET returns a document (a collection
 * lists the stored documents below it as Members), PATCH merges into it, POST to a collection adds a
 * member, DELETE removes one (or clears a fixed slot), and POST to an action that the resource declares
 * changes the state it names.
 * Requests authenticate with HTTP Basic or with an X-Auth-Token from a session login, against the accounts
 * in AccountService/Accounts (the IPMI side's users). TLS uses the self-signed certificate in
 * stubs/bmc/redfish.p12 (keytool -genkeypair -keyalg RSA -validity 3650 -ext SAN=ip:127.0.0.1,dns:localhost
 * -storetype PKCS12 -storepass stand-in). The HTTPS server sits behind PlainHttpRedirect, which holds the web
 * port and answers a plain HTTP request there with a 301 to HTTPS, as a BMC does.
 */
package stub.bmc;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RedfishService {
	static final String ROOT = "/redfish/v1";
	static final String SESSIONS = ROOT + "/SessionService/Sessions";
	static final String ACCOUNTS = ROOT + "/AccountService/Accounts";
	static final String TASKS = ROOT + "/TaskService/Tasks";
	static final String KEYSTORE_PASSWORD = "stand-in";

	private final ObjectMapper mapper = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true);
	/** path (no trailing slash) -> document, as loaded and as changed by requests */
	private final TreeMap<String, ObjectNode> store = new TreeMap<>();
	/** the documents as the data file holds them, for the actions that restore defaults */
	private final Map<String, ObjectNode> initial = new HashMap<>();
	/** session id -> token */
	private final Map<String, String> tokens = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpsServer server;
	private PlainHttpRedirect web;

	/**
	 * Starts the service on host:httpsPort. dataFile is the stand-in's data file (bmc.json); the documents
	 * are read from the file that its "redfish" field names, or else from redfish.json beside it, and the
	 * key store is redfish.p12 beside the documents.
	 */
	public static RedfishService start(String host, int httpsPort, File dataFile) throws Exception {
		RedfishService service = new RedfishService();
		File documents = redfishFile(service.mapper, dataFile);
		service.load(documents);
		service.loadAccounts(dataFile);
		service.loadHostPower(dataFile);
		service.listen(host, httpsPort, new File(documents.getAbsoluteFile().getParentFile(), "redfish.p12"));
		return service;
	}

	public void stop() {
		web.stop();
		server.stop(0);
	}

	public int getPort() {
		return web.getPort();
	}

	/** {@code <host> <httpsPort> <dataFile>}: runs the Redfish side alone until stopped. */
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("Usage: RedfishService <host> <httpsPort> <dataFile>");
			System.exit(1);
		}
		RedfishService service = start(args[0], Integer.parseInt(args[1]), new File(args[2]));
		System.out.println("Redfish stand-in on https://" + args[0] + ":" + service.getPort() + ROOT);
	}

	static File redfishFile(ObjectMapper mapper, File dataFile) throws IOException {
		File dir = dataFile.getAbsoluteFile().getParentFile();
		if (dataFile.getName().endsWith(".json") && dataFile.isFile()) {
			JsonNode data = mapper.readTree(dataFile);
			if (data.has(ROOT))
				return dataFile;
			if (data.path("redfish").isTextual()) {
				File named = new File(data.path("redfish").asText());
				return named.isAbsolute() ? named : new File(dir, named.getPath());
			}
		}
		return new File(dir, "redfish.json");
	}

	void load(File file) throws IOException {
		JsonNode data = mapper.readTree(file);
		Iterator<Map.Entry<String, JsonNode>> fields = data.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			if (!field.getKey().startsWith(ROOT) || !field.getValue().isObject())
				continue;
			String path = normalize(field.getKey());
			ObjectNode doc = (ObjectNode) field.getValue();
			if (!doc.has("@odata.id"))
				doc.put("@odata.id", path);
			store.put(path, doc);
			initial.put(path, doc.deepCopy());
		}
	}

	/**
	 * The accounts are the IPMI side's users (the data file's "users"), under the same ids, so that both
	 * sides log in with the same names and passwords.
	 */
	void loadAccounts(File dataFile) throws IOException {
		if (!dataFile.isFile())
			return;
		for (JsonNode user : mapper.readTree(dataFile).path("users")) {
			ObjectNode account = mapper.createObjectNode();
			String path = ACCOUNTS + "/" + user.path("id").asText();
			account.put("@odata.id", path);
			account.put("@odata.type", "#ManagerAccount.v1_4_0.ManagerAccount");
			account.put("Id", user.path("id").asText());
			account.put("Name", "User Account");
			account.put("UserName", user.path("name").asText());
			account.put("Password", user.path("password").asText());
			int privilege = user.path("privilege").asInt(4);
			account.put("RoleId", privilege >= 1 && privilege <= 4 ? ROLES[privilege] : "NoAccess");
			account.put("Enabled", user.path("enabled").asBoolean(true));
			account.put("Locked", false);
			account.putArray("AccountTypes").add("Redfish");
			account.putObject("SNMP").put("AuthenticationProtocol", "HMAC_SHA96").put("EncryptionProtocol", "CFB128_AES128")
					.putNull("AuthenticationKey").putNull("EncryptionKey");
			store.put(path, account);
			initial.put(path, account.deepCopy());
		}
	}

	/** The system's PowerState starts as the IPMI side's host power (the data file's "chassis" "power"). */
	void loadHostPower(File dataFile) throws IOException {
		ObjectNode system = store.get(ROOT + "/Systems/1");
		JsonNode power = dataFile.isFile() ? mapper.readTree(dataFile).path("chassis").path("power") : null;
		if (system != null && power != null && power.isBoolean())
			system.put("PowerState", power.asBoolean() ? "On" : "Off");
	}

	/** Redfish roles by IPMI privilege level (1 callback, 2 user, 3 operator, 4 administrator). */
	static final String[] ROLES = { "NoAccess", "NoAccess", "ReadOnly", "Operator", "Administrator" };

	void listen(String host, int port, File keyStoreFile) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, random);
		server = HttpsServer.create(new InetSocketAddress(host, 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.createContext("/cgi/", new WebFlashCgi(this)::handle);
		server.createContext(LicenseService.PATH, new LicenseService(this)::handle);
		web = new PlainHttpRedirect(host, port, server.getAddress());
		server.start();
	}

	/** An answer: status, JSON body (or raw bytes) and extra headers. */
	static class Reply {
		int status;
		JsonNode body;
		byte[] raw;
		Map<String, String> headers = new HashMap<>();

		Reply(int status, JsonNode body) {
			this.status = status;
			this.body = body;
		}
	}

	void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			// the path as sent, without the query
			String target = exchange.getRequestURI().toString().replaceFirst("[?#].*", "");
			String path = normalize(URLDecoder.decode(target, "UTF-8"));
			byte[] body = exchange.getRequestBody().readAllBytes();
			synchronized (this) {
				reply = dispatch(exchange.getRequestMethod().toUpperCase(), path, exchange, body);
			}
		} catch (Exception e) {
			reply = error(500, "InternalError", "The request failed due to an internal service error: " + e);
		}
		byte[] out = reply.raw != null ? reply.raw : mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(reply.body);
		exchange.getResponseHeaders().set("Content-Type", reply.raw != null ? "application/octet-stream" : "application/json; charset=utf-8");
		exchange.getResponseHeaders().set("OData-Version", "4.0");
		for (Map.Entry<String, String> header : reply.headers.entrySet())
			exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		exchange.sendResponseHeaders(reply.status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	Reply dispatch(String method, String path, HttpExchange exchange, byte[] body) throws IOException {
		if (method.equals("POST") && path.equals(SESSIONS))
			return login(body);
		if (!authorized(exchange)) {
			Reply reply = error(401, "NoValidSession", "There is no valid session established with the implementation.");
			reply.headers.put("WWW-Authenticate", "Basic realm=\"Redfish\"");
			return reply;
		}
		if (path.contains("/Actions/") && method.equals("POST"))
			return action(path, body);
		ObjectNode doc = store.get(path);
		if (doc == null)
			return error(404, "ResourceMissingAtURI", "The resource at the URI " + path + " was not found.", path);
		switch (method) {
		case "GET":
			return new Reply(200, render(path));
		case "PATCH":
			return patch(path, doc, body);
		case "POST":
			JsonNode updateService = store.getOrDefault(ROOT + "/UpdateService", doc);
			if (path.equals(normalize(updateService.path("MultipartHttpPushUri").asText()))
					|| path.equals(normalize(updateService.path("HttpPushUri").asText())))
				return upload(doc, exchange.getRequestHeaders().getFirst("Content-Type"), body);
			if (!isCollection(doc))
				return error(405, "ActionNotSupported", "The action POST is not supported by the resource.", "POST");
			JsonNode member = parse(body);
			if (member == null || !member.isObject())
				return error(400, "MalformedJSON", "The request body submitted was malformed JSON and could not be parsed by the receiving service.");
			return create(path, (ObjectNode) member);
		case "DELETE":
			if (!isCollection(store.get(parent(path))))
				return error(405, "ActionNotSupported", "The action DELETE is not supported by the resource.", "DELETE");
			if (fixedSlot(path))
				store.put(path, initial.get(path).deepCopy());
			else
				remove(path);
			return success(200);
		default:
			return error(405, "ActionNotSupported", "The action " + method + " is not supported by the resource.", method);
		}
	}

	// ---- authentication

	boolean authorized(HttpExchange exchange) {
		String token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
		if (token != null && tokens.containsValue(token))
			return true;
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
			return false;
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return false;
		}
		int colon = pair.indexOf(':');
		return colon >= 0 && account(pair.substring(0, colon), pair.substring(colon + 1)) != null;
	}

	/** The enabled account with this user name and password, or null. */
	ObjectNode account(String user, String password) {
		for (ObjectNode doc : children(ACCOUNTS)) {
			if (doc.path("UserName").asText().equals(user) && doc.path("Password").asText().equals(password)
					&& doc.path("Enabled").asBoolean(true))
				return doc;
		}
		return null;
	}

	Reply login(byte[] body) {
		JsonNode credentials = parse(body);
		if (credentials == null)
			return error(400, "MalformedJSON", "The request body submitted was malformed JSON and could not be parsed by the receiving service.");
		String user = credentials.path("UserName").asText();
		if (account(user, credentials.path("Password").asText()) == null)
			return error(401, "ResourceAtUriUnauthorized", "While accessing the resource at " + SESSIONS
					+ ", the service received an authorization error unauthorized.", SESSIONS, "unauthorized");
		ObjectNode session = mapper.createObjectNode();
		session.put("@odata.type", "#Session.v1_3_0.Session");
		session.put("Name", "User Session");
		session.put("UserName", user);
		Reply reply = create(SESSIONS, session);
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes)
			token.append(String.format("%02x", b));
		tokens.put(session.path("Id").asText(), token.toString());
		reply.headers.put("X-Auth-Token", token.toString());
		return reply;
	}

	// ---- documents

	static String normalize(String path) {
		String p = path.replaceAll("/+", "/");
		while (p.length() > 1 && p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p;
	}

	static String parent(String path) {
		int slash = path.lastIndexOf('/');
		return slash > 0 ? path.substring(0, slash) : "/";
	}

	static boolean isCollection(JsonNode doc) {
		return doc != null && doc.has("Members");
	}

	/** The stored documents one level below path, in member order (numeric ids by value). */
	List<ObjectNode> children(String path) {
		List<String> keys = new ArrayList<>();
		for (String key : store.subMap(path + "/", path + "0").keySet()) {
			if (key.indexOf('/', path.length() + 1) < 0)
				keys.add(key);
		}
		keys.sort((a, b) -> {
			String x = a.substring(path.length() + 1), y = b.substring(path.length() + 1);
			if (x.matches("\\d+") && y.matches("\\d+"))
				return Long.compare(Long.parseLong(x), Long.parseLong(y));
			return x.compareTo(y);
		});
		List<ObjectNode> docs = new ArrayList<>();
		for (String key : keys)
			docs.add(store.get(key));
		return docs;
	}

	/** The document as a client sees it: members listed, passwords and keys never shown. */
	JsonNode render(String path) {
		ObjectNode doc = store.get(path).deepCopy();
		if (isCollection(doc)) {
			boolean expand = doc.path("@odata.type").asText().contains("LogEntryCollection");
			ArrayNode members = doc.putArray("Members");
			for (ObjectNode member : children(path)) {
				if (expand)
					members.add(hideSecrets(member.deepCopy()));
				else
					members.addObject().put("@odata.id", member.path("@odata.id").asText());
			}
			doc.put("Members@odata.count", members.size());
		}
		return hideSecrets(doc);
	}

	static JsonNode hideSecrets(JsonNode node) {
		if (node.isObject()) {
			ObjectNode object = (ObjectNode) node;
			Iterator<Map.Entry<String, JsonNode>> fields = object.fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				String name = field.getKey();
				if (name.equals("Password") || name.endsWith("Secret") || name.endsWith("Key") && !name.contains("@"))
					field.setValue(object.nullNode());
				else
					hideSecrets(field.getValue());
			}
		} else if (node.isArray()) {
			for (JsonNode element : node)
				hideSecrets(element);
		}
		return node;
	}

	JsonNode parse(byte[] body) {
		try {
			return body.length == 0 ? mapper.createObjectNode() : mapper.readTree(body);
		} catch (IOException e) {
			return null;
		}
	}

	/** Adds a member under a collection with the next free numeric id; 201 with its Location. */
	Reply create(String collection, ObjectNode member) {
		long id = 1;
		for (ObjectNode sibling : children(collection)) {
			String siblingId = sibling.path("Id").asText();
			if (siblingId.matches("\\d+"))
				id = Math.max(id, Long.parseLong(siblingId) + 1);
		}
		String path = collection + "/" + id;
		member.put("@odata.id", path);
		member.put("Id", String.valueOf(id));
		store.put(path, member);
		Reply reply = new Reply(201, render(path));
		reply.headers.put("Location", path);
		return reply;
	}

	/**
	 * A member that the data file's collection document lists by name is a fixed slot (such as the 16
	 * event subscriptions): DELETE clears it back to the data file's document instead of removing it.
	 */
	boolean fixedSlot(String path) {
		ObjectNode collection = initial.get(parent(path));
		for (JsonNode member : collection == null ? mapper.createArrayNode() : collection.path("Members")) {
			if (normalize(member.path("@odata.id").asText()).equals(path))
				return initial.containsKey(path);
		}
		return false;
	}

	/** Removes a document and everything stored below it; a session also loses its token. */
	void remove(String path) {
		store.keySet().removeIf(key -> key.equals(path) || key.startsWith(path + "/"));
		if (parent(path).equals(SESSIONS))
			tokens.remove(path.substring(SESSIONS.length() + 1));
	}

	/**
	 * Merges the body into the document. Properties the document doesn't hold are unknown; @odata
	 * annotations, Id, Members and Actions are not writable. The others are applied; the reply lists those
	 * that weren't, and is 400 when nothing was applied.
	 */
	Reply patch(String path, ObjectNode doc, byte[] body) {
		JsonNode changes = parse(body);
		if (changes == null || !changes.isObject())
			return error(400, "MalformedJSON", "The request body submitted was malformed JSON and could not be parsed by the receiving service.");
		if (isCollection(doc))
			return error(405, "ActionNotSupported", "The action PATCH is not supported by the resource.", "PATCH");
		ArrayNode messages = mapper.createArrayNode();
		int applied = merge(doc, (ObjectNode) changes, messages);
		if (applied == 0 && messages.size() > 0) {
			Reply reply = error(400, "GeneralError", "A general error has occurred. See ExtendedInfo for more information.");
			((ObjectNode) reply.body.path("error")).set("@Message.ExtendedInfo", messages);
			return reply;
		}
		ObjectNode result = (ObjectNode) render(path);
		if (messages.size() > 0)
			result.set("@Message.ExtendedInfo", messages);
		return new Reply(200, result);
	}

	int merge(ObjectNode target, ObjectNode changes, ArrayNode messages) {
		int applied = 0;
		Iterator<Map.Entry<String, JsonNode>> fields = changes.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			String name = field.getKey();
			JsonNode value = field.getValue(), current = target.get(name);
			if (name.startsWith("@odata") || name.equals("Id") || name.startsWith("Members") || name.equals("Actions"))
				messages.add(message("PropertyNotWritable", "The property " + name + " is a read only property and cannot be assigned a value.", name));
			else if (current == null)
				messages.add(message("PropertyUnknown", "The property " + name + " is not in the list of valid properties for the resource.", name));
			else if (current.isObject() && value.isObject())
				applied += merge((ObjectNode) current, (ObjectNode) value, messages);
			else if (current.isArray() && value.isArray()) {
				target.set(name, mergeArray((ArrayNode) current, (ArrayNode) value));
				applied++;
			}
			else if (!current.isNull() && !value.isNull() && (current.getNodeType() != value.getNodeType()))
				messages.add(message("PropertyValueTypeError", "The value " + text(value) + " for the property " + name + " is of a different type than the property can accept.", text(value), name));
			else {
				target.set(name, value);
				applied++;
			}
		}
		return applied;
	}

	/**
	 * An array in a PATCH replaces the stored one element by element: {} keeps the element at its
	 * place, null drops it, an object merges into it, and elements past the request's end are dropped.
	 */
	ArrayNode mergeArray(ArrayNode current, ArrayNode changes) {
		ArrayNode result = mapper.createArrayNode();
		for (int i = 0; i < changes.size(); i++) {
			JsonNode change = changes.get(i), old = current.get(i);
			if (change.isNull())
				continue;
			if (change.isObject() && old != null && old.isObject()) {
				ObjectNode merged = old.deepCopy();
				merged.setAll((ObjectNode) change);
				result.add(merged);
			} else
				result.add(change);
		}
		return result;
	}

	/** The parts of a multipart/form-data body by name, as ISO-8859-1 text. */
	static Map<String, String> parts(String contentType, byte[] body) {
		Map<String, String> parts = new HashMap<>();
		String boundary = contentType == null ? null : contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : boundary == null ? new String[0] : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			String name = part.replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1");
			if (head >= 0 && !name.equals(part))
				parts.put(name, part.substring(head + 4, Math.max(head + 4, part.length() - 2)));
		}
		return parts;
	}

	/**
	 * A firmware image posted (multipart) to the update service's MultipartHttpPushUri: its
	 * UpdateParameters must name stored Targets. The upload document records them, the image size and a
	 * finished task, and the answer points at it (202, Location).
	 */
	Reply upload(ObjectNode doc, String contentType, byte[] body) {
		Map<String, String> parts = parts(contentType, body);
		JsonNode params = parse(parts.getOrDefault("UpdateParameters", "").getBytes(StandardCharsets.UTF_8));
		if (!parts.containsKey("UpdateFile") || params == null)
			return error(400, "ActionParameterMissing", "The action Upload requires the parameter UpdateFile to be present in the request body.", "Upload", "UpdateFile");
		ArrayNode targets = mapper.createArrayNode();
		for (JsonNode target : params.path("Targets")) {
			if (!store.containsKey(normalize(target.asText())))
				return error(400, "ActionParameterValueNotInList", "The value " + text(target) + " for the parameter Targets is not in the list of acceptable values.", text(target), "Targets");
			targets.add(target.asText());
		}
		doc.set("Targets", targets);
		doc.put("ImageSizeBytes", parts.get("UpdateFile").length());
		doc.put("Task", task("Firmware update", targets.size() > 0 ? targets.get(0).asText() : null).headers.get("Location"));
		Reply reply = new Reply(202, render(doc.path("@odata.id").asText()));
		reply.headers.put("Location", doc.path("@odata.id").asText());
		return reply;
	}

	// ---- actions

	/**
	 * POST to an action: the resource before "/Actions/" must declare it (a "target" equal to the path),
	 * and this service must know what it changes; otherwise 400, as a service does for an action it lacks.
	 */
	Reply action(String path, byte[] body) {
		String resource = path.substring(0, path.indexOf("/Actions/"));
		String name = path.substring(path.lastIndexOf('/') + 1);
		ObjectNode doc = store.get(resource);
		if (doc == null)
			return error(404, "ResourceMissingAtURI", "The resource at the URI " + resource + " was not found.", resource);
		JsonNode declared = declaration(doc.path("Actions"), path);
		JsonNode params = parse(body);
		if (declared == null || params == null)
			return error(400, "ActionNotSupported", "The action " + name + " is not supported by the resource.", name);
		String verb = name.substring(name.lastIndexOf('.') + 1);
		switch (verb) {
		case "Reset":
			return reset(doc, declared, params, name);
		case "ClearLog":
			for (ObjectNode entry : children(resource + "/Entries"))
				remove(entry.path("@odata.id").asText());
			return success(200);
		case "ResetBios":
			doc.set("Attributes", initial.get(resource).path("Attributes").deepCopy());
			return success(200);
		case "SubmitTestEvent":
			return success(200);
		case "Install":
			for (JsonNode target : params.path("Targets")) {
				if (!store.containsKey(normalize(target.asText())))
					return error(400, "ActionParameterValueNotInList", "The value " + text(target) + " for the parameter Targets is not in the list of acceptable values.", text(target), "Targets");
			}
			return allowed(declared, "InstallOptions", params.path("InstallOptions"), name) ? task(name, null) : invalid(params.path("InstallOptions"), "InstallOptions", name);
		case "CreateDump":
			return createDump(resource, declared, params, name);
		case "Download":
			if (doc.path("Created").isNull())
				return error(404, "ResourceMissingAtURI", "The dump at the URI " + resource + " has not been created.", resource);
			Reply file = new Reply(200, null);
			file.raw = gzip(render(resource).toString());
			return file;
		default:
			return error(400, "ActionNotSupported", "The action " + name + " is not supported by the resource.", name);
		}
	}

	/** The object in a resource's Actions whose target is this path. */
	static JsonNode declaration(JsonNode actions, String path) {
		for (JsonNode node : actions) {
			if (node.isObject() && normalize(node.path("target").asText()).equals(path))
				return node;
			JsonNode nested = node.isObject() && !node.has("target") ? declaration(node, path) : null;
			if (nested != null)
				return nested;
		}
		return null;
	}

	/**
	 * A value (or each value of an array) is allowed when the declaration, or the ActionInfo it names,
	 * lists no allowable values for the parameter or lists this one.
	 */
	boolean allowed(JsonNode declared, String parameter, JsonNode value, String action) {
		JsonNode allowable = declared.path(parameter + "@Redfish.AllowableValues");
		ObjectNode info = store.get(normalize(declared.path("@Redfish.ActionInfo").asText()));
		if (info != null) {
			for (JsonNode p : info.path("Parameters")) {
				if (p.path("Name").asText().equals(parameter))
					allowable = p.path("AllowableValues");
			}
		}
		if (!allowable.isArray())
			return true;
		for (JsonNode one : value.isArray() ? value : List.of(value)) {
			boolean found = false;
			for (JsonNode ok : allowable)
				found |= ok.asText().equals(one.asText());
			if (!found)
				return false;
		}
		return value.size() > 0 || !value.isArray() && !value.isMissingNode();
	}

	Reply invalid(JsonNode value, String parameter, String action) {
		if (value.isMissingNode())
			return error(400, "ActionParameterMissing", "The action " + action + " requires the parameter " + parameter + " to be present in the request body.", action, parameter);
		return error(400, "ActionParameterValueNotInList", "The value " + text(value) + " for the parameter " + parameter + " is not in the list of acceptable values.", text(value), parameter);
	}

	/** A reset sets the PowerState of a resource that has one: off for the shutdowns, on for the rest. */
	Reply reset(ObjectNode doc, JsonNode declared, JsonNode params, String action) {
		JsonNode type = params.path("ResetType");
		if (!allowed(declared, "ResetType", type, action))
			return invalid(type, "ResetType", action);
		if (doc.has("PowerState")) {
			String t = type.asText("On");
			boolean off = t.equals("ForceOff") || t.equals("GracefulShutdown")
					|| t.equals("PushPowerButton") && doc.path("PowerState").asText().equals("On");
			doc.put("PowerState", off ? "Off" : "On");
		}
		return success(200);
	}

	/** A finished task in TaskService/Tasks; 202 with its Location. */
	Reply task(String action, String payload) {
		return task(action, payload, null);
	}

	/** A task that ended: Completed, or, given a failure, Exception with that message. */
	Reply task(String action, String payload, String failure) {
		ObjectNode task = mapper.createObjectNode();
		task.put("@odata.type", "#Task.v1_4_3.Task");
		task.put("Name", action);
		task.put("TaskState", failure == null ? "Completed" : "Exception");
		task.put("TaskStatus", failure == null ? "OK" : "Critical");
		task.put("PercentComplete", failure == null ? 100 : 0);
		if (failure != null)
			task.putArray("Messages").add(message("GeneralError", failure));
		if (payload != null)
			task.putObject("Payload").put("TargetUri", payload);
		Reply reply = create(TASKS, task);
		reply.status = 202;
		return reply;
	}

	/**
	 * CreateDump fills the member of the service's Dumps whose DumpType is asked for: a finished task and
	 * the time it was made, which Download needs; 201 with its Location. A host dump is read from the
	 * running host, so while the system is off its task ends in Exception and no dump is made.
	 */
	Reply createDump(String service, JsonNode declared, JsonNode params, String action) {
		if (!allowed(declared, "DumpType", params.path("DumpType"), action))
			return invalid(params.path("DumpType"), "DumpType", action);
		for (ObjectNode dump : children(service + "/Dumps")) {
			if (dump.path("DumpType").asText().equals(params.path("DumpType").asText())) {
				boolean hostOff = dump.path("DumpType").asText().equals("Host Dump")
						&& store.getOrDefault(ROOT + "/Systems/1", mapper.createObjectNode()).path("PowerState").asText().equals("Off");
				dump.put("Task", task(action, dump.path("@odata.id").asText(), hostOff ? "The host is powered off." : null).headers.get("Location"));
				if (!hostOff)
					dump.put("Created", java.time.OffsetDateTime.now().withNano(0).toString());
				Reply reply = new Reply(201, render(dump.path("@odata.id").asText()));
				reply.headers.put("Location", dump.path("@odata.id").asText());
				return reply;
			}
		}
		return invalid(params.path("DumpType"), "DumpType", action);
	}

	static byte[] gzip(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	// ---- messages

	static String text(JsonNode value) {
		return value.isTextual() ? value.asText() : value.toString();
	}

	ObjectNode message(String id, String text, String... args) {
		ObjectNode message = mapper.createObjectNode();
		message.put("@odata.type", "#Message.v1_1_1.Message");
		message.put("MessageId", "Base.1.10." + id);
		message.put("Message", text);
		ArrayNode array = message.putArray("MessageArgs");
		for (String arg : args)
			array.add(arg);
		message.put("Severity", "Warning");
		return message;
	}

	Reply error(int status, String id, String text, String... args) {
		ObjectNode body = mapper.createObjectNode();
		ObjectNode error = body.putObject("error");
		error.put("code", "Base.1.10." + id);
		error.put("message", text);
		error.putArray("@Message.ExtendedInfo").add(message(id, text, args));
		return new Reply(status, body);
	}

	Reply success(int status) {
		ObjectNode body = mapper.createObjectNode();
		ObjectNode message = message("Success", "Successfully Completed Request");
		message.put("Severity", "OK");
		body.putArray("@Message.ExtendedInfo").add(message);
		return new Reply(status, body);
	}
}
