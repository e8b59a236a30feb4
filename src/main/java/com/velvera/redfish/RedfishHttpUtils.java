/*
 * Sends Redfish GET, PATCH and probe requests through client objects and reads or rewrites the
 * JSON bodies they return. Each send method keeps the latest non-null response text in
 * responseStr, and getEntry, getEntryList and getEntryListCount later parse that stored text into
 * flat maps whose keys are slash-joined field paths. The map and list fields are reused and
 * refilled on each call, and the paged list getters return views bounded by leftIndex and
 * rightIndex, which reviseIndex sets. The update, append, replace and remove helpers take a JSON
 * string, edit one field or array found by a slash path, and return the new text. getPatchBody
 * GETs a resource, PATCHes the same body back, and removes every property the service rejects,
 * giving a body that can be sent.
 */
package com.velvera.redfish;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.text.MOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.regex.Pattern;

public class RedfishHttpUtils
{
	/**
	 * The Java literal is one backslash character, used as the default separator when
	 * getJsonStringValue joins array values.
	 */
	public static final String DEFAULT_ENUM_SPLIT_SYMBOL = "\\";
	public static final int UNDEFINE_INDEX = -1;
	/**
	 * With null, array elements are joined only with the minor symbol. When set, it is placed
	 * between elements, and the first field of each object element follows it directly.
	 */
	private String enumSplitMajorSymbol = null;
	private String enumSplitMinorSymbol = DEFAULT_ENUM_SPLIT_SYMBOL;
	
	/**
	 * Holds the last non-null body stored by a send method or a paged getEntryList, and the
	 * collect methods parse it. It becomes null only through clearRedfishResponse.
	 */
	private String responseStr;
	/**
	 * getEntry returns this same instance, so a later getEntry clears and refills the map a caller
	 * already holds.
	 */
	private HashMap<String,String> entryMap = new HashMap<String,String>();
	/**
	 * The paged getEntryList methods return subList views of this list, and those views follow any
	 * later change to it.
	 */
	private List<HashMap<String, String>> entryMapList = new ArrayList<HashMap<String, String>>();
	/**
	 * Half-open bounds for subList, set only by reviseIndex.
	 */
	private int leftIndex;
	private int rightIndex;

	/**
	 * Appends ":port" when GlobalDefine.HTTPSPort is positive, and adds brackets only when the
	 * text has no dot and matches an IPv6 form. For example, with port 8443, "fe80::1" gives
	 * "[fe80::1]:8443", while "bmc" and dotted names get only the port suffix.
	 */
	public static String getUrlIP(String rIP)
	{
		String white = "";
		if(GlobalDefine.HTTPSPort > 0)
	    {
	        int uPort = GlobalDefine.HTTPSPort;
	        white = ":" + String.valueOf(uPort);
	    }

		if(rIP != null && !rIP.contains("."))
		{
			if(isIPv6(rIP))
				return "[" + rIP + "]" + white;
			else
				return rIP + white;
		}
		else
		{
			return rIP + white;
		}
	}

	/**
	 * Accepts the full eight-group form, the "::" compressed form, or six groups with a leading or
	 * trailing "::". Because matches() is used, the whole token must fit. The patterns are
	 * compiled again on every call.
	 */
	public static boolean isIPv6(String token)
	{
		Pattern IPv6_STD_PATTERN =
				Pattern.compile(
						"^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$");

		Pattern IPv6_HEX_COMPRESSED_PATTERN =
				Pattern.compile(
						"^((?:[0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4})*)?)" +
								"::((?:([0-9a-fA-F]{1,4}:)*[0-9a-fA-F]{1,4})?)$");

		Pattern IPv6_COMPRESSED_MIX_PATTERN =
				Pattern.compile(
						"^(::(?:[0-9a-fA-F]{1,4})(?::[0-9a-fA-F]{1,4}){5})" +
								"|((?:[0-9a-fA-F]{1,4})(?::[0-9a-fA-F]{1,4}){5}::)$");

        return (IPv6_STD_PATTERN.matcher(token).matches() ||
                IPv6_HEX_COMPRESSED_PATTERN.matcher(token).matches() ||
                IPv6_COMPRESSED_MIX_PATTERN.matcher(token).matches());
	}

	public static void printFailMessage(int statusCode, String responseBody)
	{
		if(statusCode >= 400 && statusCode < 500)
		{
			if(statusCode == 404)
			{
				MOut.G().println("404...Failed to execute command. Index or action not found.");
			}
			else
			{
				ObjectMapper mapper = new ObjectMapper();
				try
				{
					JsonNode extendedInfo = mapper.readTree(responseBody).path("error").path("@Message.ExtendedInfo");
					if(extendedInfo.isArray() && extendedInfo.size() > 0)
					{
						for(JsonNode info : extendedInfo)
						{
							JsonNode messageArgs = info.path("MessageArgs");
							JsonNode message = info.findPath("Message");
							MOut.G().println("Error: " + message.asText());
							if(messageArgs.isArray())
							{
								for(JsonNode messageArg : messageArgs)
									MOut.G().println("Error  Argument: " + messageArg.asText());
							}
						}
					}
					else
						MOut.G().println("...Failed to execute command, completion code " + statusCode);
				}
				catch(Exception ex)
				{
					MOut.G().println("...Failed to execute command, completion code " + statusCode);
				}
			}
		}
		else
		{
			MOut.G().println("...Failed to execute command, completion code " + statusCode);
		}
	}
	
	/**
	 * Uses a new BasicAuthClient for each call. A null body leaves the previous responseStr in
	 * place, so a later getEntry reads that older response.
	 */
	public int sendRedfishGet(IPMIInterfaceConfig rConfig, String token) throws Exception
	{
		int statusCode;
		BasicAuthClient ba = new BasicAuthClient(rConfig);
		statusCode = ba.send_https_get(token);
		setRedfishResponse(ba.getResponseString());
		
		return statusCode;
	}

	/**
	 * Same flow as the single-token GET, but through BasicAuthForAndroid, and only token1 is sent.
	 */
	public int sendRedfishGet(IPMIInterfaceConfig rConfig, String token1, String token2) throws Exception
	{
		int statusCode;
		BasicAuthForAndroid ba = new BasicAuthForAndroid(rConfig);
		statusCode = ba.send_https_get(token1);
		setRedfishResponse(ba.getResponseString());
		
		return statusCode;
	}

	/**
	 * Dispatches on the runtime client type. Any other AuthClient sends nothing, leaves
	 * responseStr unchanged and returns 405.
	 */
	public int sendRedfishGet(AuthClient AuthC, String token) throws Exception
	{
		int statusCode;

		if(AuthC instanceof BasicAuthClient)
		{
			BasicAuthClient ba = (BasicAuthClient)AuthC;
			statusCode = ba.send_https_get(token);
			setRedfishResponse(ba.getResponseString());
		}
		else if(AuthC instanceof SessionLoginClient)
		{
			SessionLoginClient sess = (SessionLoginClient)AuthC;
			statusCode = sess.send_https_get(token);
			setRedfishResponse(sess.getResponseString());
		}
		else
		{
			statusCode = 405;
		}

		return statusCode;
	}
	
	public int sendRedfishPatch(IPMIInterfaceConfig rConfig, String token, String body) throws Exception
	{
		int statusCode;
		BasicAuthClient ba = new BasicAuthClient(rConfig);
		statusCode = ba.send_https_patch(token, body);
		setRedfishResponse(ba.getResponseString());
		
		return statusCode;
	}
	
	/**
	 * Dispatches like the session-aware GET: only BasicAuthClient and SessionLoginClient send, and
	 * any other type gets 405.
	 */
	public int sendRedfishPatch(AuthClient AuthC, String token, String body) throws Exception
	{
		int statusCode;

		if(AuthC instanceof BasicAuthClient)
		{
			BasicAuthClient ba = (BasicAuthClient)AuthC;
			statusCode = ba.send_https_patch(token, body);
			setRedfishResponse(ba.getResponseString());
		}
		else if(AuthC instanceof SessionLoginClient)
		{
			SessionLoginClient sess = (SessionLoginClient)AuthC;
			statusCode = sess.send_https_patch(token, body);
			setRedfishResponse(sess.getResponseString());
		}
		else
		{
			statusCode = 405;
		}

		return statusCode;
	}
	
	public int sendRedfishProbe(IPMIInterfaceConfig rConfig, String url, boolean rSetup) throws Exception
	{
		int statusCode;
		BasicAuthClient ba = new BasicAuthClient(rConfig);
		statusCode = ba.send_https_probe(url, rSetup);
		setRedfishResponse(ba.getResponseString());
		
		return statusCode;
	}
	
	/**
	 * Flattens the stored response. For example, {"Status":{"State":"Enabled"},"Name":"x"} gives
	 * {"Status/State":"Enabled","Name":"x"}. Throws when nothing non-empty is stored.
	 */
	public HashMap<String,String> getEntry() throws Exception
	{
		return collect();
	}
	
	/**
	 * Key paths are relative to the given node, and responseStr is not read.
	 */
	public HashMap<String,String> getEntry(JsonNode description) throws Exception
	{
		return collect(description);
	}

	/**
	 * Builds one map per object element of each array field directly under the root. For example,
	 * {"Members":[{"Id":"1"},{"Id":"2"}],"Count":2} gives two maps.
	 */
	public List<HashMap<String,String>> getEntryList() throws Exception
	{
		return collectList();
	}

	public List<HashMap<String,String>> getEntryListInNode(JsonNode description) throws Exception
	{
		return collectList(description);
	}

	public List<HashMap<String,String>> getEntryListInNode(String key) throws Exception
	{
		return getEntryListInNode(responseStr, key);
	}

	/**
	 * This responseStr parameter hides the field. A null text or key returns null. Each slash
	 * segment is walked with path(), so an absent name gives a missing node and then an empty
	 * list. The key must name an object whose direct fields hold the arrays.
	 */
	public List<HashMap<String,String>> getEntryListInNode(String responseStr, String key) throws Exception
	{
		List<HashMap<String,String>> entryMapList = null;
		if(responseStr != null && key != null)
		{
			ObjectMapper mapper = new ObjectMapper();
			String[] splitkey = key.split("/");
			JsonNode descNode = mapper.readTree(responseStr);
			for(String str : splitkey)
			{
				if(descNode != null)
					descNode = descNode.path(str);
				else
					break;
			}
			if(descNode != null)
				entryMapList = getEntryListInNode(descNode);
		}
		return entryMapList;
	}

	/**
	 * Keeps the last countNumber entries. With 10 entries and a count of 3, reviseIndex gives the
	 * bounds 7 and 10. Passing null text reuses the stored response.
	 */
	public List<HashMap<String, String>> getEntryList(int countNumber) throws Exception {
		return getEntryList(null, countNumber);
	}

	public List<HashMap<String, String>> getEntryList(String responseStr, int countNumber) throws Exception {
		setRedfishResponse(responseStr);
		collectList();
		reviseIndex(-1, -1, countNumber);
		return entryMapList.subList(getLeftIndex(), getRightIndex());
	}

	/**
	 * Bounds are 1-based and inclusive. With 10 entries, a start of 2 and an end of 5 give
	 * subList(1,5), which is entries 2 to 5. An end above the count is clamped, and a negative end
	 * means the last entry. If the start lies past the end, as with 6 and 3, subList throws
	 * IllegalArgumentException.
	 */
	public List<HashMap<String, String>> getEntryList(int startNumber, int endNumber) throws Exception {
		return getEntryList(null, startNumber, endNumber);
	}

	public List<HashMap<String, String>> getEntryList(String responseStr, int startNumber, int endNumber) throws Exception {
		setRedfishResponse(responseStr);
		collectList();
		reviseIndex(startNumber, endNumber, -1);
		return entryMapList.subList(getLeftIndex(), getRightIndex());
	}

	/**
	 * Parses the stored response again to count the array elements.
	 */
	public int getEntryListCount() throws Exception
	{
		getEntryList();
		return entryMapList.size();
	}

	public String getRedfishResponse()
	{
		return responseStr;
	}

	/**
	 * After this, the collect paths throw until a send stores a new non-null body.
	 */
	public void clearRedfishResponse()
	{
		responseStr = null;
	}

	public String updateEntryValue(String responseStr, String key, String value) throws Exception {
		return updateEntryValue(responseStr, key, (Object)value);
	}

	public String updateEntryValue(String responseStr, String key, Integer value) throws Exception {
		return updateEntryValue(responseStr, key, (Object)value);
	}

	public String updateEntryValue(String responseStr, String key, Boolean value) throws Exception {
		return updateEntryValue(responseStr, key, (Object)value);
	}

	/**
	 * getTargetNode finds the object holding the last path segment, and the field is removed
	 * before it is put back. A value that is not a String, Integer or Boolean leaves the field
	 * removed. If no object holds the name, findParent gives null and the cast call throws
	 * NullPointerException.
	 */
	public String updateEntryValue(String responseStr, String key, Object value) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode descNode = mapper.readTree(responseStr);
		JsonNode targetNode = getTargetNode(descNode, key);
		String nodeName = getNodeKey(key);
		((ObjectNode)targetNode).remove(nodeName);
		if(value instanceof String)
			((ObjectNode)targetNode).put(nodeName, (String)value);
		else if(value instanceof Integer)
			((ObjectNode)targetNode).put(nodeName, (Integer)value);
		else if(value instanceof Boolean)
			((ObjectNode)targetNode).put(nodeName, (Boolean)value);
		return descNode.toString();
	}

	/**
	 * Each key is resolved from the root on its own, so the order of the entries matters only when
	 * two keys reach the same field.
	 */
	public String updateEntryValue(String responseStr, HashMap<String, Object> entryMap) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode descNode = mapper.readTree(responseStr);
		entryMap.forEach((key,value) -> {
			JsonNode node = getTargetNode(descNode, key);
			String nodeName = getNodeKey(key);
			((ObjectNode)node).remove(nodeName);
			if(value instanceof String)
				((ObjectNode)node).put(nodeName, (String)value);
			else if(value instanceof Integer)
				((ObjectNode)node).put(nodeName, (Integer)value);
			else if(value instanceof Boolean)
				((ObjectNode)node).put(nodeName, (Boolean)value);
		});
		return descNode.toString();
	}

	/**
	 * The named field must already be an array, or the cast throws ClassCastException.
	 */
	public String appendEntryArray(String responseStr, String key, String pointValue) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode descNode = mapper.readTree(responseStr);
		JsonNode targetNode = getTargetNode(descNode, key);
		String nodeName = getNodeKey(key);
		JsonNode arrayContent = ((ObjectNode)targetNode).get(nodeName);
		((ArrayNode)arrayContent).add(pointValue);
		return descNode.toString();
	}

	/**
	 * Matches elements by their asText value and changes only the first match. ["a","b","c"] with
	 * point "b" and replace "x" gives ["a","x","c"]. A null replaceValue removes the element, and
	 * no match leaves the array unchanged.
	 */
	public String replaceEntryArray(String responseStr, String key, String pointValue, String replaceValue) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode descNode = mapper.readTree(responseStr);
		JsonNode targetNode = getTargetNode(descNode, key);
		String nodeName = getNodeKey(key);
		JsonNode arrayContent = ((ObjectNode)targetNode).get(nodeName);
		List<JsonNode> listArray = new ArrayList<JsonNode>();
		List<String> arrayContentString = new ArrayList<String>();
		arrayContent.iterator().forEachRemaining(listArray::add);
		listArray.forEach(node -> arrayContentString.add(node.asText()));
		int position = arrayContentString.indexOf(pointValue);
		if(position >= 0) {
			((ArrayNode)arrayContent).remove(position);
			if(replaceValue != null)
				((ArrayNode)arrayContent).insert(position, replaceValue);
		}
		return descNode.toString();
	}

	public String removeEntryArray(String responseStr, String key, String removeValue) throws Exception {
		return replaceEntryArray(responseStr, key, removeValue, null);
	}

	/**
	 * The new element is an object whose fields all hold string values, added at the end of the
	 * named array.
	 */
	public String appendEntryObject(String responseStr, String key, HashMap<String, String> entryMap) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode descNode = mapper.readTree(responseStr);
		JsonNode targetNode = getTargetNode(descNode, key);
		String nodeName = getNodeKey(key);
		ObjectNode appendNode = JsonNodeFactory.instance.objectNode();
		entryMap.keySet().forEach(objectNode -> {appendNode.put(objectNode, entryMap.get(objectNode));});
		((ArrayNode)targetNode.get(nodeName)).add(appendNode);
		return descNode.toString();
	}

	/**
	 * An element matches only when it has as many fields as pointEntryMap and each field's text
	 * equals the map value for that name. So {"Name":"x","Id":"1"} matches regardless of field
	 * order. Only the first match is replaced, or removed when replaceEntryMap is null.
	 */
	public String replaceEntryObject(String responseStr, String key, HashMap<String, String> pointEntryMap, HashMap<String, String> replaceEntryMap) throws Exception {
		boolean update = false;
		ObjectMapper mapper = new ObjectMapper();
		JsonNode descNode = mapper.readTree(responseStr);
		JsonNode targetNode = getTargetNode(descNode, key);
		String nodeName = getNodeKey(key);
		JsonNode arrayContent = targetNode.get(nodeName);
		for(int position = 0; position < arrayContent.size(); position++) {
			Iterator<?> iterator =  arrayContent.get(position).fields();
			List<Entry<String,JsonNode>> listEntry = new ArrayList<Entry<String,JsonNode>>();
			iterator.forEachRemaining(listNode -> listEntry.add((Entry<String,JsonNode>)listNode));
			// The size check stops a map that is only a subset of the element's fields from
			// matching.
			if(listEntry.size() == pointEntryMap.size()) {
				for(Entry<String,JsonNode> entry : listEntry) {
					String name = (String)((Entry)entry).getKey();
					String value = ((JsonNode)((Entry)entry).getValue()).asText();
					if(value.equals(pointEntryMap.get(name))) {
						update = true;
					} else {
						update = false;
						break;
					}
				}
				// Inserting at the index just removed keeps the new object in the same place in
				// the array.
				if(update) {
					((ArrayNode)arrayContent).remove(position);
					if(replaceEntryMap != null) {
						ObjectNode replaceNodeObject = JsonNodeFactory.instance.objectNode();
						replaceEntryMap.keySet().forEach(objectNode -> {replaceNodeObject.put(objectNode, replaceEntryMap.get(objectNode));});
						((ArrayNode)arrayContent).insert(position, replaceNodeObject);
					}
					break;
				}
			}
		}
		return descNode.toString();
	}

	public String removeEntryObject(String responseStr, String key, HashMap<String, String> removeEntryMap) throws Exception {
		return replaceEntryObject(responseStr, key, removeEntryMap, null);
	}

	public String getPatchBody(IPMIInterfaceConfig rConfig, String url) throws Exception
	{
		return getPatchBody(rConfig, url, null, false);
	}

	public String getPatchBody(IPMIInterfaceConfig rConfig, String url, List<String> ignoreProperty) throws Exception
	{
		return getPatchBody(rConfig, url, ignoreProperty, false);
	}

	/**
	 * Only a 2xx GET gives a body, and any other code returns null. For example, GET
	 * {"HostName":"h","Id":"1"} with a PATCH reply listing "Id" under PropertyNotWritable gives
	 * {"HostName":"h"}. With ignoreTypeError, names rejected for type errors stay in the body.
	 */
	public String getPatchBody(IPMIInterfaceConfig rConfig, String url, List<String> ignoreProperty, boolean ignoreTypeError) throws Exception
	{
		String getResponse, postBody = null;
		int statusCode;
		BasicAuthClient ba = new BasicAuthClient(rConfig);
		statusCode = ba.send_https_get(url);
		if(statusCode >= 200 && 300 > statusCode) {
			getResponse = ba.getResponseString();
			// patch back the current values to find out which properties the service rejects
			ba.send_https_patch(url, getResponse);
			// The property names come from the MessageArgs of the PATCH reply, not of the GET.
			List<String> invalidProperty = getInvalidProperty(ba.getResponseString(), ignoreTypeError);
			// Names listed here stay in the body even if the service rejected them. Every copy
			// of each name is dropped.
			if(ignoreProperty != null) {
				for(String search : ignoreProperty)
					invalidProperty.removeIf(search::equals);
			}
			// Names are removed from the original GET text, at every depth, wherever they occur.
			postBody = getJsonBody(invalidProperty, getResponse);
		}
		return postBody;
	}

	public String getPatchBody(SessionLoginClient sess, String url) throws Exception
	{
		return getPatchBody(sess, url, false);
	}

	/**
	 * Same sequence through an existing session, without a list of names to keep.
	 */
	public String getPatchBody(SessionLoginClient sess, String url, boolean ignoreTypeError) throws Exception
	{
		String getResponse, postBody = null;
		int statusCode;
		statusCode = sess.send_https_get(url);
		if(statusCode >= 200 && 300 > statusCode) {
			getResponse = sess.getResponseString();
			sess.send_https_patch(url, getResponse);
			List<String> invalidProperty = getInvalidProperty(sess.getResponseString(), ignoreTypeError);
			postBody = getJsonBody(invalidProperty, getResponse);
		}
		return postBody;
	}
	
	/**
	 * Splits at "T" and cuts the time part at the first '-', '+', 'Z' or '|'. For example,
	 * "YYYY-MM-DDThh:mm:ss+hh:mm" gives "YYYY-MM-DD hh:mm:ss". Text without a T comes back
	 * unchanged. A time part of only "Z" splits into no pieces, so the whole part is kept.
	 */
	public String convertDatetimeFormat(String data)
	{
		String date = null, time = null;
		if(data != null)
		{
			String[] dataContent = data.split("T");
			date = dataContent.length > 0? dataContent[0] : null;
			if(dataContent.length > 1)
			{
				String[] timeContent = dataContent[1].split("[-|+|Z]");
				time = timeContent.length > 0? timeContent[0] : dataContent[1];
			}
			data = time != null? date + " " + time : date;
		}
		return data;
	}

	/**
	 * A negative countNumber selects the start/end mode. For example, reviseIndex(-1,-1,-1) sets
	 * left to 0 and right to the size, which is the whole list.
	 */
	public void reviseIndex(int startNumber, int endNumber, int countNumber) {
		int listCount = entryMapList.size();
		int left = 0, right = 0;
		if(countNumber < 0) {
			left = startNumber <= listCount? startNumber - 1 : listCount;
			left = left >= 0? left : 0;
			right = endNumber > listCount? listCount : endNumber;
			right = right >= 0? right : (listCount);
		} else {
			left = listCount >= countNumber? listCount - countNumber : 0;
			right = listCount;
		}
		leftIndex = left;
		rightIndex = right;
	}

	public int getLeftIndex() {
		return leftIndex;
	}

	public int getRightIndex() {
		return rightIndex;
	}

	/**
	 * Takes effect on the next collect, because getJsonStringValue reads the symbols each time it
	 * runs.
	 */
	public void setEnumMajorSymbol(String enumMajorSymbol) {
		this.enumSplitMajorSymbol = enumMajorSymbol;
	}

	public void setEnumMinorSymbol(String enumMinorSymbol) {
		this.enumSplitMinorSymbol = enumMinorSymbol;
	}

	/**
	 * Parses responseStr again on every call, so the map reflects the latest stored body.
	 */
	private HashMap<String,String> collect() throws Exception
	{
		if(responseStr == null || responseStr.isEmpty())
			throw new Exception("Response buffer cannot be empty.");

		ObjectMapper mapper = new ObjectMapper();
		JsonNode firstNode = mapper.readTree(responseStr);
		entryMap.clear();
		entryMap.putAll(collectEntry(firstNode));

		return entryMap;
	}

	private HashMap<String,String> collect(JsonNode node) throws Exception
	{
		entryMap.clear();
		entryMap.putAll(collectEntry(node));

		return entryMap;
	}

	private List<HashMap<String, String>> collectList() throws Exception
	{
		if(responseStr == null || responseStr.isEmpty())
			throw new Exception("Response buffer cannot be empty.");

		ObjectMapper mapper = new ObjectMapper();
		JsonNode firstNode = mapper.readTree(responseStr);
		entryMapList.clear();
		entryMapList.addAll(collectEntryList(firstNode));

		return entryMapList;
	}

	private List<HashMap<String, String>> collectList(JsonNode node) throws Exception
	{
		entryMapList.clear();
		entryMapList.addAll(collectEntryList(node));

		return entryMapList;
	}

	private HashMap<String,String> collectEntry(JsonNode firstNode) throws Exception
	{
		HashMap<String,String> entry = new HashMap<String,String>();
		return collectJsonNode(entry, firstNode, null);
	}

	/**
	 * Only arrays directly under firstNode are read, and arrays nested deeper are skipped. A
	 * non-object element such as a string has no fields, so it adds an empty map.
	 */
	private List<HashMap<String, String>> collectEntryList(JsonNode firstNode) throws Exception
	{
		List<HashMap<String, String>> entryList = new ArrayList<>();
		for(JsonNode arrayNode : firstNode)
		{
			if(!arrayNode.isArray())
				continue;

			for(JsonNode objectNode : arrayNode)
			{
				HashMap<String,String> entryNode = new HashMap<String,String>();
				entryNode = collectJsonNode(entryNode, objectNode, null);
				entryList.add(entryNode);
			}
		}
		return entryList;
	}

	/**
	 * Object values recurse with the path extended. Arrays and scalars become one string entry
	 * each, and an empty object adds no key. When two paths flatten to the same text, the later
	 * one replaces the earlier.
	 */
	private HashMap<String,String> collectJsonNode(HashMap<String,String> hmNode, JsonNode jsonNode, String keyPath)
	{
		Iterator<Entry<String, JsonNode>> fields = jsonNode.fields();
		while (fields.hasNext()) {
			Entry<String, JsonNode> field = fields.next();
			if(field.getValue().isContainerNode() && !field.getValue().isArray())
				hmNode = collectJsonNode(hmNode, field.getValue(), updateKeyPath(keyPath, field.getKey()));
			else
				hmNode.put(updateKeyPath(keyPath, field.getKey()), getJsonStringValue(field.getValue()));
		}
		return hmNode;
	}

	/**
	 * Ignoring null keeps the earlier body, so a failed send does not erase data that was already
	 * collected.
	 */
	private void setRedfishResponse(String responseStr)
	{
		if(responseStr != null)
			this.responseStr = responseStr;
	}

	/**
	 * Int values go through asInt, and other numbers keep their JSON text. JSON null and an empty
	 * array give null. Objects never reach here, because collectJsonNode recurses into them.
	 */
	private String getJsonStringValue(JsonNode jsonNode)
	{
		String value = null;
		if(jsonNode.isTextual())
			value = jsonNode.textValue();
		else if(jsonNode.isBoolean())
			value = String.valueOf(jsonNode.asBoolean());
		else if(jsonNode.isInt())
			value = String.valueOf(jsonNode.asInt());
		else if(jsonNode.isNumber())
			value = jsonNode.asText();
		else if(jsonNode.isArray())
		{
			Iterator<JsonNode> elements = jsonNode.iterator();
			while(elements.hasNext())
			{
				JsonNode objectNode = elements.next();
				if(objectNode.isObject())
				{
					Iterator<Entry<String, JsonNode>> iterator = objectNode.fields();
					boolean majorNode = true;
					while(iterator.hasNext())
					{
						Entry<String, JsonNode> listEntry = iterator.next();
						if(value == null)
							value = listEntry.getValue().textValue();
						else
							if(enumSplitMajorSymbol == null || !majorNode)
								value = value + enumSplitMinorSymbol + listEntry.getValue().textValue();
							else
								value = value + listEntry.getValue().textValue();
						majorNode = false;
					}
				}
				else if(objectNode.isTextual())
				{
					if(value == null)
						value = objectNode.textValue();
					else
						value = value + enumSplitMinorSymbol + objectNode.textValue();
				}

				// The major symbol goes only between elements, never after the last one.
				if(enumSplitMajorSymbol != null && elements.hasNext())
					value = value + enumSplitMajorSymbol;
			}
		}
		return value;
	}
	/**
	 * A null path means the top level, so the bare field name is used.
	 */
	private String updateKeyPath(String keyPath, String keyName)
	{
		String nodeName;
		if(keyPath != null)
			nodeName = keyPath + "/" + keyName;
		else
			nodeName = keyName;
		return nodeName;
	}

	private List<String> getInvalidProperty(String responseBody, boolean ignoreTypeError) throws Exception
	{
		ObjectMapper mapper = new ObjectMapper();
		JsonNode descNode = mapper.readTree(responseBody);
		descNode = descNode.findPath("@Message.ExtendedInfo");
		List<String> invalidProperty = new ArrayList<String>();
		if(descNode.isArray()) {
			for(int position = 0; position < descNode.size(); position++) {
				JsonNode getError = descNode.get(position);
				String invalidTypeInfo = getError.findValue("MessageId").asText();
				if(invalidTypeInfo.contains("PropertyUnknown") || invalidTypeInfo.contains("PropertyNotWritable") ||
						invalidTypeInfo.contains("PortInUse") || invalidTypeInfo.contains("IllegalDomainName") ||
						(!ignoreTypeError && invalidTypeInfo.contains("PropertyValueTypeError"))) {
					JsonNode objectNode = getError.path("MessageArgs");
					if(objectNode.isArray()) {
						for(JsonNode getMessageArg : objectNode) {
							if(getMessageArg != null)
								invalidProperty.add(getMessageArg.asText());
						}
					} else if(objectNode.isTextual())
						invalidProperty.add(objectNode.asText());
				}
			}
		}
		return invalidProperty;
	}
	
	private String getJsonBody(List<String> removeNode, String getResponse) throws Exception
	{
		ObjectMapper mapper = new ObjectMapper();
		JsonNode descNode = mapper.readTree(getResponse);
		for(String nodeName : removeNode)
		{
			removeNode(descNode, nodeName);
		}
		return descNode.toString();
	}

	/**
	 * Walks objects and arrays recursively and removes every field with this name at any depth.
	 * Value nodes end the walk.
	 */
	private void removeNode(JsonNode descNode, String nodeName) {
		if(descNode.isObject()) {
			ObjectNode getNodeName = (ObjectNode)descNode;
			Iterator<Entry<String, JsonNode>> getIterator = getNodeName.fields();
			while(getIterator.hasNext()) {
				Entry<String, JsonNode> trunNode = getIterator.next();
				// Removing through the iterator keeps the walk over the remaining fields valid,
				// so later siblings are still searched.
				if(nodeName.equals(trunNode.getKey())) {
					getIterator.remove();
				}
				else
					removeNode(trunNode.getValue(), nodeName);
			};
		} else if(descNode.isArray()) {
			ArrayNode arrayNode = (ArrayNode)descNode;
			for(int position = 0; position < arrayNode.size(); position++) {
				removeNode(arrayNode.get(position), nodeName);
			}
		} else if(descNode.isValueNode()) {
		}
	}

	/**
	 * Every segment except the last goes through findPath, which searches depth-first anywhere
	 * below the current node, not only its direct children. findParent then returns the object
	 * that holds the last segment. For "Oem/Vendor/Mode", Oem is found first, then Vendor inside
	 * it, then the object that has Mode.
	 */
	private JsonNode getTargetNode(JsonNode descNode, String key) {
		if(key.contains("/")) {
			String[] splitKey = key.split("/");
			for(int position = 0; position < splitKey.length - 1; position++) {
				descNode = descNode.findPath(splitKey[position]);
			}
			key = splitKey[splitKey.length - 1];
		}
		descNode = descNode.findParent(key);
		return descNode;
	}

	/**
	 * Returns the last slash segment, or the whole key when it has no slash.
	 */
	private String getNodeKey(String key) {
		String[] keyArray = key.split("/");
		key = keyArray[keyArray.length - 1];
		return key;
	}
}
