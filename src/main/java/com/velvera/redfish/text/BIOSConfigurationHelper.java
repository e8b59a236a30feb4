/*
 * Wraps a server's Redfish BIOS endpoints for a command-line tool: it reads the BIOS attribute
 * registry, reads and lists current values, and writes new ones. The registry is found through
 * three chained GETs (registry list, BIOS registry resource, registry file). Its entries fill a
 * schema map keyed by attribute name and a map from short command names to attribute names.
 * Current values come from the Bios resource, pending values from Bios/SD, and writes go out as
 * PATCH bodies built for one attribute or accumulated in a caller-supplied buffer. Several public
 * methods load the schema lazily when its map is empty. Names containing ® are stored with "(R)"
 * and converted back before being matched against live data or sent.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.text.Argument;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishHttpUtils;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class BIOSConfigurationHelper {
    /**
     * The first registry-list entry whose values contain this text is taken as the BIOS attribute
     * registry.
     */
    public static final String BIOS_ATTRIBUTE_REGISTRY_PREFIX = "BiosAttributeRegistry";
    public static final String BIOS_REGISTRIES_URL_SUFFIX = "/redfish/v1/Registries";
    public static final String BIOS_NODE_REGISTY_VER_URI = "Members";
    /**
     * Key looked up in the BIOS registry resource's entries; its value is the path of the registry
     * file that is downloaded.
     */
    public static final String BIOS_NODE_REGISTY_OEM_URI = "Uri";
    /**
     * Current values are read here with GET, and single or batch writes go here with PATCH.
     */
    public static final String BIOS_ATTRIBUTE_URL_SUFFIX = "/redfish/v1/Systems/1/Bios";
    /**
     * Pending values, shown next to current ones in getAttribute, are read from this resource.
     */
    public static final String BIOS_ATTRIBUTE_SD_URL_SUFFIX = "/redfish/v1/Systems/1/Bios/SD";
    public static final String BIOS_ATTRIBUTE_RESET_URL_SUFFIX = "/redfish/v1/Systems/1/Bios/Actions/Bios.ResetBios";
    /**
     * Caps both the value column width and the length of shortened values in unfiltered listings;
     * a 50-character value prints as 37 characters plus "...".
     */
    public static final int BIOS_VALUE_MAX_LENGTH = 40;
    /**
     * Display names listed here mark a schema entry protected; they are compared with the
     * whitespace-stripped display name.
     */
    private final String PROTECTED_ATTRIBUTE_PASSWORD_ADMIN = "AdministratorPassword";
    private final String PROTECTED_ATTRIBUTE_PASSWORD_USER = "UserPassword";

    /**
     * Replaced as a whole by each successful getAttributeCollection call and null until the first
     * one; keys are the raw Redfish names, so they may contain ®.
     */
    private Map<String, String> attributeHashMap; // Map to store Attribute Name and Value
    /**
     * Cleared and refilled on each schema load; a later registry entry with the same command name
     * replaces the earlier one.
     */
    private Map<String, String> commandNameHashMap; // Map to store CommandName and Attribute Name
    /**
     * Keyed by normalised attribute name ("(R)" instead of ®); an empty map is what callers treat
     * as "schema not loaded yet".
     */
    private Map<String, BIOSAttributeSchema> schemaHashMap; // Map to store Attirbute Name and BIOSAttributeSchema
    private List<String> attributeProtectedList;
    private IPMIInterfaceConfig ipmiInterfaceConfig;

    /**
     * No request is made here; the schema and value maps are filled on first use.
     */
    public BIOSConfigurationHelper(IPMIInterfaceConfig ipmiInterfaceConfig) {
        this.ipmiInterfaceConfig = ipmiInterfaceConfig;
        this.commandNameHashMap  = new HashMap<String, String>();
        this.schemaHashMap       = new HashMap<String, BIOSAttributeSchema>();
        this.attributeProtectedList = new ArrayList<>();
        this.attributeProtectedList.add(PROTECTED_ATTRIBUTE_PASSWORD_ADMIN);
        this.attributeProtectedList.add(PROTECTED_ATTRIBUTE_PASSWORD_USER);
    }

    /**
     * Display attribute by Attribute Name or Command Name
     * @param attributeName name of attribute or command
     * @return string
     * @throws Exception
     */
    public String getAttribute(String attributeName) throws Exception {
        // The name is tried first as a schema key, then as a command name; the result lists help
        // text, type rules, the current value and, if Bios/SD holds an entry, the pending value.
        // Null means a fetch failed or the name is unknown.
        String commandName = null;
        String platformAttribute = null;
        StringBuffer outputBuffer = new StringBuffer();

        // The schema is fetched only once per instance, while the value collection below is
        // fetched on every call so the current value is fresh.
        if(schemaHashMap.isEmpty()) {
            if(!getAttributeSchema()) {
                return null;
            }
        }

        if(!getAttributeCollection()) {
            return null;
        }

        // Get platform attribute
        if(schemaHashMap.containsKey(attributeName)) {
            platformAttribute = attributeName;
        } else {
            platformAttribute = commandNameHashMap.get(attributeName);
        }

        if(platformAttribute == null) {
            return null;
        }

        outputBuffer.append("Description : " + this.getAttributeHelpText(platformAttribute)).append("\n");
        outputBuffer.append(this.getAttributeValueRules(platformAttribute)).append("\n--------------------------------\n");

        // The live value map is keyed by the server's own spelling. A name keeps "(R)" only when
        // the stored display name, which is never converted, also contains "(R)"; otherwise "(R)"
        // is turned back into ®, so schema key "Intel(R)VT" with display name "IntelVT" is looked
        // up as "Intel®VT".
        platformAttribute = platformAttribute.contains("(R)") && schemaHashMap.get(platformAttribute).getDisplayName().contains("(R)") ?
                            platformAttribute : revertNonAsciiSymbol(platformAttribute);

        // Despite its name, this holds the pending value for the attribute, or null when Bios/SD
        // has no entry or its GET fails; each call costs one extra request.
        commandName = getAttributeSD(platformAttribute);
        if(null != commandName) {
            outputBuffer.append("Current value : " + attributeHashMap.get(platformAttribute));
            outputBuffer.append("\nPending value : " + commandName);
        } else {
            outputBuffer.append("Current value : " + attributeHashMap.get(platformAttribute));
        }

        return outputBuffer.toString();
    }

    /**
     * Display all attribute and value
     */
    public String getAllAttributes() throws Exception {
        // A null filter lists every attribute and shortens long values to the column cap.
        return getAllAttributes(null);
    }

    /**
     * Display all attribute and value
     * @param filter String
     * @return attribute list
     * @throws Exception
     */
    public String getAllAttributes(String filter) throws Exception {
        // Schema failures and collection failures both return null; the reason is printed only
        // when the debug level is above zero.
        if (schemaHashMap.isEmpty()) {
            // Get Attributes Schema
            if (!getAttributeSchema()) {
                if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                    System.out.println("Get attribute schema failed");
                }
                return null;
            }
        }

        // Get Attributes Collection
        if (!getAttributeCollection()) {
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                System.out.println("Get attributes failed");
            }
            return null;
        }

        // Display all attribute and value
        return outputAttributeHashMap(attributeHashMap, filter);
    }

    /**
     * Refresh attribute value
     * @return attribute and value map
     */
    public Map<String, String> getAttributeMap() throws Exception {
        // Always re-fetches, then returns the field itself, so the caller holds the same map
        // object until the next fetch replaces it.
        if(!getAttributeCollection()) {
            return null;
        }
        return this.attributeHashMap;
    }

    /**
     * Get schema map, loading it when empty
     * @return map
     */
    public Map<String, BIOSAttributeSchema> getSchemaHashMap() throws Exception {
        // Returns the internal schema map, loading it first if empty, or null when the load fails.
        if(schemaHashMap.isEmpty()) {
            if(!getAttributeSchema()) {
                return null;
            }
        }
        return this.schemaHashMap;
    }

    /**
     * Set attributes by command name
     * @param commandName
     * @param commandValue
     * @return True for setting successfully, False for error
     * @throws Exception
     */
    public boolean setAttribute(String commandName, String commandValue) throws Exception {
        // After resolving the name as in getAttribute, the checks run in a fixed order (protected,
        // grayed out, read-only, value validity); the first failing one prints its reason with
        // help text and rules and the method returns false. Only a value that passes all of them
        // is sent.
        BIOSAttributeSchema attributeSchema;

        if(schemaHashMap.isEmpty()) {
            // Get Attributes Schema
            if(!getAttributeSchema()) {
                return false;
            }
        }

        // Nothing to do here: the input is already a schema key and is used unchanged.
        if(schemaHashMap.containsKey(commandName)) {
            // attribute name in schema hashmap
        } else {
            // command name in schema hashmap
            commandName = commandNameHashMap.get(commandName);
        }

        // Null here means the input was neither an attribute name nor a known command name.
        if(commandName == null) {
            System.out.println("Command is not found");
            return false;
        }

        // Guards against a command name whose mapped attribute is missing from the schema.
        attributeSchema = schemaHashMap.get(commandName);
        if(attributeSchema == null) {
            System.out.println("Cannot find attribute in schema");
            return false;
        }

        if(attributeSchema.isProtected()) {
            System.out.println("Protected value");
            System.out.println(this.getAttributeHelpText(commandName));
            System.out.println(this.getAttributeValueRules(commandName));
        } else if(attributeSchema.isGrayOut()) {
            System.out.println("GrayOut attribute value");
            System.out.println(this.getAttributeHelpText(commandName));
            System.out.println(this.getAttributeValueRules(commandName));
        } else if(attributeSchema.isReadOnly()) {
            System.out.println("ReadOnly attribute value");
            System.out.println(this.getAttributeHelpText(commandName));
            System.out.println(this.getAttributeValueRules(commandName));
        } else if(!attributeSchema.isValidAttribute(commandValue)) {
            System.out.println("Invalid attribute value");
            System.out.println(this.getAttributeHelpText(commandName));
            System.out.println(this.getAttributeValueRules(commandName));
        } else {
            return setAttributeCollection(commandName, commandValue);
        }

        return false;
    }

    /**
     * Set attribute in buffer
     * @param attributeCommandName
     * @param commandValue
     * @param attributeBuffer
     * @throws Exception
     */
    public void setAttributeBatch(String attributeCommandName, String commandValue, StringBuffer attributeBuffer) throws Exception {
        // Validates one attribute given by command name and appends a "name": value member to the
        // caller's buffer, separated from earlier members by ", ". The buffer is sent unchanged by
        // setAttributeCollectionBuffer, and this method never adds enclosing braces.
        String key = "";
        String convertedCommandName = "";

        // Also reloads when only the command map is empty; only command names are accepted here,
        // not attribute names.
        if(schemaHashMap.isEmpty() || commandNameHashMap.isEmpty()) {
            // Get Attributes Schema
            if(!getAttributeSchema()) {
                return;
            }
        }

        convertedCommandName = commandNameHashMap.get(attributeCommandName);
        if(convertedCommandName == null || convertedCommandName.isEmpty()) {
            System.out.println("invalid command name[" + attributeCommandName + "]");
            return;
        }

        // Check attribute is exist or not
        if(!schemaHashMap.containsKey(convertedCommandName)) {
            System.out.println("invalid attribute name[" + convertedCommandName + "]");
            return;
        }

        // Check attribute is valid or not
        if(!schemaHashMap.get(convertedCommandName).isValidAttribute(commandValue)) {
            System.out.println("invalid attribute value[" + commandValue + "] of " + convertedCommandName);
            System.out.println(this.getAttributeHelpText(convertedCommandName));
            System.out.println(this.getAttributeValueRules(convertedCommandName));
            return;
        }

        // Check attribute is protected or not
        if(schemaHashMap.get(convertedCommandName).isProtected()) {
            return;
        }

        // Check attribute is read only or not
        if(schemaHashMap.get(convertedCommandName).isReadOnly()) {
            return;
        }

        // Check attribute is grayout or not
        if(schemaHashMap.get(convertedCommandName).isGrayOut()) {
            return;
        }

        // The same ® rule as in getAttribute picks the name sent; embedded double quotes are
        // escaped and a %s placeholder is left for the value, so name Quiet"Boot gives
        // "Quiet\"Boot": %s.
        key = convertedCommandName.contains("(R)") && schemaHashMap.get(convertedCommandName).getDisplayName().contains("(R)") ?
             "\"" +  replaceDoubleQuoteSymbol(convertedCommandName) + "\": %s" :
             "\"" +  replaceDoubleQuoteSymbol(revertNonAsciiSymbol(convertedCommandName)) + "\": %s";
        BIOSAttributeSchema bIOSAttributeSchema = schemaHashMap.get(convertedCommandName);
        // Type codes come from BIOSAttributeSchema. Enumerations and passwords are quoted as
        // typed, strings are quoted with backslashes and quotes escaped, booleans use the schema's
        // conversion, and integers are inserted bare.
        switch(bIOSAttributeSchema.getValueType()) {
            case 0: // enumeration
                commandValue = "\"" + commandValue + "\"";
                break;
            case 1: // boolean
                commandValue = bIOSAttributeSchema.getConvertedBoolString(commandValue);
                break;
            case 2: // string
                // Backslashes are escaped before quotes so the quote escapes are not doubled;
                // input a"b becomes "a\"b".
                commandValue = "\"" + commandValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
                break;
            // Integers go in unquoted, so 100 yields "Name": 100.
            case 3: // integer
                break;
            case 4: // password
                commandValue = "\"" + commandValue + "\"";
                break;
            default:
                commandValue = null;
        }

        if(commandValue != null) {
            commandValue = String.format(key, commandValue);
        }
        // A separator is added only when the buffer already holds something, so the first member
        // has no leading comma.
        if(attributeBuffer.length() != 0) {
            attributeBuffer.append(", ");
        }
        attributeBuffer.append(commandValue);
    }

    /**
     * Build BIOS setting commands under parent
     * @param parent Argument
     * @return success
     * @throws Exception
     */
    public boolean setAttributeMenu(Argument parent) throws Exception {
        // Always reloads the schema and values, then walks the live attributes in sorted key
        // order. Each attribute's menu path finds or creates nodes under parent, and the
        // attribute's command is attached to the deepest one. Returns false when a fetch fails or
        // a path yields no node.
        Argument leaf;
        Argument targetArgument = null;
        String commandPath = null;

        // Get Attributes Schema
        if(!getAttributeSchema()) {
            return false;
        }

        // Get Attributes Collection
        if(!getAttributeCollection()) {
            return false;
        }

        // Sorting by raw attribute name fixes the order in which path nodes and commands are added
        // under parent.
        List<Entry<String, String>> entryList = new ArrayList<Entry<String, String>>(this.attributeHashMap.entrySet());
        Collections.sort(entryList, Entry.comparingByKey());

        for(Entry<String, String> entry : entryList) {
            // Live keys may contain ®, so they are normalised before the schema lookup.
            commandPath = convertNonAsciiSymbol(schemaHashMap.get(convertNonAsciiSymbol(entry.getKey())).getPath());
            leaf = findLeafArgument(parent, splitPath(commandPath));

            if(leaf != null) {
                targetArgument = createTargetArgument(schemaHashMap.get(convertNonAsciiSymbol(entry.getKey())));
                leaf.addNextArgument(targetArgument);
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Reset BIOS
     * @return HTTP RESPONSE CODE
     */
    public int resetBIOS() {
        // Returned unchanged if the POST throws, because the exception is discarded; the POST
        // carries an empty body.
        int httpResponseCode = HttpURLConnection.HTTP_BAD_REQUEST;
        BasicAuthClient bac = new BasicAuthClient(ipmiInterfaceConfig);
        String commandValue = "";
        String url = "https://" + RedfishHttpUtils.getUrlIP(ipmiInterfaceConfig.getIp()) + BIOS_ATTRIBUTE_RESET_URL_SUFFIX;

        try {
            httpResponseCode = bac.send_https_post(url, commandValue);
        } catch (Exception ex) {

        }

        return httpResponseCode;
    }

    /**
     * Returns "" when the schema cannot be loaded and "invalid attribute name" for anything that
     * is not a schema key, including command names.
     */
    private String getAttributeHelpText(String commandName) throws Exception {
        if(schemaHashMap.isEmpty()) {
            if(!getAttributeSchema()) {
                return "";
            }
        }

        if(!schemaHashMap.containsKey(commandName)) {
            return "invalid attribute name";
        }

        return schemaHashMap.get(commandName).getDescription();
    }

    /**
     * Produces "Type: <kind>" followed by the schema's rule text; passwords show no rules, and an
     * unrecognised type code leaves just "Type: ".
     */
    private String getAttributeValueRules(String commandName) throws Exception {
        if(schemaHashMap.isEmpty()) {
            if(!getAttributeSchema()) {
                return "";
            }
        }

        if(!schemaHashMap.containsKey(commandName)) {
            return "invalid attribute name";
        }

        StringBuffer sb = new StringBuffer("Type: ");
        BIOSAttributeSchema attributeSchema = schemaHashMap.get(commandName);

        if(attributeSchema.getValueType() == 0) {
            sb.append("Enumeration\n");
            sb.append(attributeSchema.getValueRulesDescription());
        } else if(attributeSchema.getValueType() == 3) {
            sb.append("Integer\n");
            sb.append(attributeSchema.getValueRulesDescription());
        } else if(attributeSchema.getValueType() == 2) {
            sb.append("String\n");
            sb.append(attributeSchema.getValueRulesDescription());
        } else if(attributeSchema.getValueType() == 1) {
            sb.append("Boolean\n");
            sb.append(attributeSchema.getValueRulesDescription());
        } else if(attributeSchema.getValueType() == 4) {
            sb.append("Password");
        }

        return sb.toString();
    }

     /**
      * Three requests run in order on one utility object: the registry list yields the BIOS
      * registry resource path, that resource yields the registry file path, and the file fills the
      * maps. A missing path returns false, and any exception while reading the file is reported as
      * false.
      */
     private boolean getAttributeSchema() throws Exception {
        String registriesOEMURLSuffix;
        String registriesVerURLSuffix;
        RedfishHttpUtils utils = new RedfishHttpUtils();

        // Both symbols are set before any request, on the same object that is passed to all three
        // registry requests below.
        utils.setEnumMajorSymbol("~");
        utils.setEnumMinorSymbol("`");

        registriesVerURLSuffix = getRegistriesVersionURI(utils);
        if(registriesVerURLSuffix == null) {
            return false;
        }
        
        registriesOEMURLSuffix = getRegisteriesOEMURI(utils, registriesVerURLSuffix);

        if(registriesOEMURLSuffix == null) {
            return false;
        }

        try {
            setAttributeSchema(utils, registriesOEMURLSuffix);
        } catch (Exception e) {
            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0) {
                System.out.println("Get attribute schema failed");
            }
            return false;
        }

        return true;
    }

    /**
     * Any status from 200 to 206 counts as success. The first entry whose values, rendered as
     * "[...]", contain the registry prefix is returned with the square brackets removed.
     */
    private String getRegistriesVersionURI(RedfishHttpUtils utils) throws Exception {
        String url = "https://" + RedfishHttpUtils.getUrlIP(ipmiInterfaceConfig.getIp())
                + BIOS_REGISTRIES_URL_SUFFIX;

        int httpResponseCode = utils.sendRedfishGet(ipmiInterfaceConfig, url);

        if (HttpURLConnection.HTTP_OK <= httpResponseCode && httpResponseCode <= HttpURLConnection.HTTP_PARTIAL) {
            for (HashMap<String, String> hashMap : utils.getEntryList()) {
                if ((hashMap != null) && hashMap.values().toString().contains(BIOS_ATTRIBUTE_REGISTRY_PREFIX)) {
                    return hashMap.values().toString().replace("[", "").replace("]", "");
                }
            }
        }

        return null;
    }

    /**
     * Returns the "Uri" value of the first entry that has one, or null on a non-2xx status or when
     * no entry has that key.
     */
    private String getRegisteriesOEMURI(RedfishHttpUtils utils, String registriesVerURLSuffix) throws Exception {
        String url = "https://" + RedfishHttpUtils.getUrlIP(ipmiInterfaceConfig.getIp())
                + registriesVerURLSuffix;

        int httpResponseCode = utils.sendRedfishGet(ipmiInterfaceConfig, url);

        if (HttpURLConnection.HTTP_OK <= httpResponseCode && httpResponseCode <= HttpURLConnection.HTTP_PARTIAL) {
            for (HashMap<String, String> hashMap : utils.getEntryList()) {
                if ((hashMap != null) && hashMap.containsKey(BIOS_NODE_REGISTY_OEM_URI)) {
                    return hashMap.get(BIOS_NODE_REGISTY_OEM_URI);
                }
            }
        }

        return null;
    }

    /**
     * Display names are counted across the registry first, so each entry's command name can tell
     * whether its display name is shared. Each entry with an AttributeName becomes one schema
     * object and one command-name mapping. DisplayName, MenuPath, GrayOut and HelpText must be
     * present, because a missing one throws, and getAttributeSchema reports that as a failed load.
     */
    private void setAttributeSchema(RedfishHttpUtils utils, String registriesOEMURLSuffix) throws Exception {
        String url = "https://" + RedfishHttpUtils.getUrlIP(ipmiInterfaceConfig.getIp())
                     + registriesOEMURLSuffix;

        int httpResponseCode = utils.sendRedfishGet(ipmiInterfaceConfig, url);

        if (HttpURLConnection.HTTP_OK <= httpResponseCode && httpResponseCode <= HttpURLConnection.HTTP_PARTIAL) {
            ObjectMapper mapper = new ObjectMapper().configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
            JsonNode attributeNode = mapper.readTree(utils.getRedfishResponse()).path("RegistryEntries");
            List<HashMap<String, String>> entryList = utils.getEntryListInNode(attributeNode);
            Map<String, Integer> counterMap = getDisplayNameCounterMap(entryList);

            // Only the command map is cleared; schema entries are overwritten by key.
            this.commandNameHashMap.clear();
            for (HashMap<String, String> hashMap : entryList) {
                String attributeName = hashMap.get("AttributeName");

                if (attributeName == null) {
                    continue;
                }

                attributeName = convertNonAsciiSymbol(attributeName);
                // Whitespace is stripped so "Quiet Boot" becomes command name "QuietBoot",
                // matching the keys of the counter map.
                String displayName = hashMap.get("DisplayName").replaceAll("\\s", "");
                Integer displayNameCounter = counterMap.get(displayName);
                String commandName = convertNonAsciiSymbol(getCommandName(attributeName, displayName, (displayNameCounter != null) && (displayNameCounter > 1)));

                BIOSAttributeSchema attributeSchema = new BIOSAttributeSchema();
                attributeSchema.setAttributeName(attributeName);
                attributeSchema.setDisplayName(displayName);
                attributeSchema.setCommandName(commandName);
                attributeSchema.setPath(convertNonAsciiSymbol(hashMap.get("MenuPath")).replaceAll("\\s", ""));
                // A missing ReadOnly flag makes the attribute read-only, and a missing Hidden flag
                // makes it visible.
                attributeSchema.setReadOnly(hashMap.get("ReadOnly") != null ? hashMap.get("ReadOnly").equals("true") : true);
                attributeSchema.setHidden(hashMap.get("Hidden") != null ? hashMap.get("Hidden").equals("true") : false);
                attributeSchema.setGrayOuty(hashMap.get("GrayOut").equals("true"));
                attributeSchema.setValueType(hashMap.get("Type"));
                attributeSchema.setProtected(attributeProtectedList != null? attributeProtectedList.contains(displayName) : false);
                attributeSchema.setDescription(convertNonAsciiSymbol(hashMap.get("HelpText")));

                // Rules depend on the type: enumerations keep the raw Value text, strings parse
                // MinLength and MaxLength, and integers parse their bounds as BigDecimal plus an
                // integer increment. Malformed numbers throw and fail the whole load.
                if (attributeSchema.getValueType() == 0) {
                    attributeSchema.setValueRules(hashMap.get("Value"));
                } else if (attributeSchema.getValueType() == 2) {
                    attributeSchema.setValueRules(Integer.valueOf(hashMap.get("MinLength")), Integer.valueOf(hashMap.get("MaxLength")));
                } else if (attributeSchema.getValueType() == 3) {
                    attributeSchema.setValueRules(new BigDecimal(hashMap.get("LowerBound")), new BigDecimal(hashMap.get("UpperBound")), Integer.valueOf(hashMap.get("ScalarIncrement")));
                }

                commandNameHashMap.put(commandName, attributeName);
                schemaHashMap.put(attributeName, attributeSchema);
            }
        }
    }

    /**
     * On success the value map is replaced; on a non-2xx status the previous map is kept and false
     * is returned.
     */
    private boolean getAttributeCollection() throws Exception {
        RedfishHttpUtils utils = new RedfishHttpUtils();
        String url = "https://" + RedfishHttpUtils.getUrlIP(ipmiInterfaceConfig.getIp())
                     + BIOS_ATTRIBUTE_URL_SUFFIX;

        int httpResponseCode = utils.sendRedfishGet(ipmiInterfaceConfig, url);

        if (HttpURLConnection.HTTP_OK <= httpResponseCode && httpResponseCode <= HttpURLConnection.HTTP_PARTIAL) {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode attributeNode = mapper.readTree(utils.getRedfishResponse()).path("Attributes");
            this.attributeHashMap = utils.getEntry(attributeNode);
            return true;
        }

        return false;
    }

    /**
     * The key must be spelled as the server spells it, which is why getAttribute converts "(R)"
     * back first.
     */
    private String getAttributeSD(String commandName) throws Exception {
        HashMap<String, String> attributeSDHashMap = getAttributeSDCollection();

        if((attributeSDHashMap != null) && attributeSDHashMap.containsKey(commandName)) {
            return attributeSDHashMap.get(commandName);
        }

        return null;
    }

    /**
     * Returns the Attributes object of Bios/SD as a map, or null on a non-2xx status.
     */
    public HashMap<String, String> getAttributeSDCollection() throws Exception {
        RedfishHttpUtils utils = new RedfishHttpUtils();
        String url = "https://" + RedfishHttpUtils.getUrlIP(ipmiInterfaceConfig.getIp())
                     + BIOS_ATTRIBUTE_SD_URL_SUFFIX;

        int httpResponseCode = utils.sendRedfishGet(ipmiInterfaceConfig, url);

        if (HttpURLConnection.HTTP_OK <= httpResponseCode && httpResponseCode <= HttpURLConnection.HTTP_PARTIAL) {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode attributeNode = mapper.readTree(utils.getRedfishResponse()).path("Attributes");
            return utils.getEntry(attributeNode);
        }

        return null;
    }

    /**
     * Column widths are measured over every attribute, not just those that match the filter.
     * Matching is case-insensitive against the command name or the value. Filtered output keeps
     * full values with an uncapped width, while unfiltered output shortens values and caps the
     * width at 40. Rows are keyed by command name, so identical command names share one row.
     */
    private String outputAttributeHashMap(Map<String, String> attrubuteHashMap, String filter) {
        List<Entry<String, String>> entryList = new ArrayList<Entry<String, String>>(attrubuteHashMap.entrySet());
        String attributeName = "";
        String commandName = "";
        String attributeValue = "";
        BIOSAttributeSchema attributeSchema;
        int nameLength = 0;
        int valueLength = 0;
        Map<String, String> command2ValueHashMap = new HashMap<>();
        StringBuffer stringBuffer = new StringBuffer();

        for(int index = 0; index < entryList.size(); index++) {
            attributeName = entryList.get(index) != null ? entryList.get(index).getKey() : "";
            // Live keys may contain ®, while schema keys hold "(R)".
            attributeSchema = schemaHashMap.get(convertNonAsciiSymbol(attributeName));

            commandName = attributeSchema.getCommandName() != null? attributeSchema.getCommandName(): "";
            attributeValue = attributeHashMap.get(attributeName) != null ? attributeHashMap.get(attributeName): "";

            nameLength = Math.max(nameLength, commandName.length());
            valueLength = Math.max(valueLength, attributeValue.length());

            if(filter != null) {
                if(commandName.toLowerCase().contains(filter.toLowerCase()) ||
                   attributeValue.toLowerCase().contains(filter.toLowerCase())) {
                    command2ValueHashMap.put(convertNonAsciiSymbol(commandName), attributeValue);
                }
            } else {
                command2ValueHashMap.put(convertNonAsciiSymbol(commandName), getShortenValue(attributeValue));
            }
        }

        valueLength = filter == null ? Math.min(valueLength, BIOS_VALUE_MAX_LENGTH) : valueLength;
        if(command2ValueHashMap.size() > 0) {
            List<Entry<String, String>> entryList2 = new ArrayList<Entry<String, String>>(command2ValueHashMap.entrySet());
            Collections.sort(entryList2, Entry.comparingByKey());

            // With nameLength 12 and valueLength 8 the pattern is " %-12s | %-8s |\n", which pads
            // each cell to its column width.
            String formatString = " %-" + nameLength + "s | %-" + valueLength + "s |\n";
            String commandTitle = "";
            String valueTitle = "";

            for(int index = 0; index < nameLength; index++) {
                commandTitle += "-";
            }

            for(int index = 0; index < valueLength; index++) {
                valueTitle += "-";
            }

            stringBuffer.append(String.format(formatString, commandTitle, valueTitle));
            stringBuffer.append(String.format(formatString, "Command name", "Current value"));
            stringBuffer.append(String.format(formatString, commandTitle, valueTitle));
            for(Entry<String, String> entry : entryList2) {
                // The format has two placeholders, so the third argument is ignored.
                stringBuffer.append(String.format(formatString, entry.getKey(), entry.getValue(), ""));
            }
            stringBuffer.append(String.format(formatString, commandTitle, valueTitle));
            // The total is the number of rows shown, not the number of attributes fetched.
            stringBuffer.append(String.format(formatString, "Total attributes", entryList2.size()));
        } else {
            stringBuffer.append("No attributes match your search.");
        }
        return stringBuffer.toString();
    }

    /**
     * Sends the buffer unchanged as the PATCH body. Statuses 200 to 206 return true, 404 prints a
     * short message, and any other status prints the server's error details.
     */
    public boolean setAttributeCollectionBuffer(StringBuffer inputAttribute) throws Exception {
        String url = "https://" + RedfishHttpUtils.getUrlIP(ipmiInterfaceConfig.getIp())
                + BIOS_ATTRIBUTE_URL_SUFFIX;
        BasicAuthClient bac = new BasicAuthClient(ipmiInterfaceConfig);

        String errorInfo = "";
        int status_codes = bac.send_https_patch(url, inputAttribute.toString(), "UTF-8");
        if (HttpURLConnection.HTTP_OK <= status_codes && status_codes <= HttpURLConnection.HTTP_PARTIAL) {
            return true;
        } else if (status_codes == HttpURLConnection.HTTP_NOT_FOUND) {
            System.out.println("404 not found");
            return false;
        } else {
            errorInfo = bac.getResponseString();
            printExtendedInfo(status_codes, errorInfo);
        }

        return false;
    }

    /**
     * For 4xx statuses the body is parsed as a Redfish error, and each ExtendedInfo entry's
     * message and arguments are printed. If parsing fails, or the status is outside 4xx, only the
     * completion code is printed.
     */
    private void printExtendedInfo(int status_codes, String errorInfo) {
        if (HttpURLConnection.HTTP_BAD_REQUEST <= status_codes
                && status_codes < HttpURLConnection.HTTP_INTERNAL_ERROR) {
            ObjectMapper jsonMapper = new ObjectMapper();
            try {
                JsonNode errorJsonNode = jsonMapper.readTree(errorInfo).path("error")
                        .path("@Message.ExtendedInfo");
                if (errorJsonNode.isArray()) {
                    for (JsonNode jsonNode : errorJsonNode) {
                        JsonNode errJsonNode = jsonNode.path("MessageArgs");
                        // findPath searches this element and its descendants for the first Message
                        // field.
                        JsonNode jnode = jsonNode.findPath("Message");
                        System.out.println("Error: " + jnode.asText());
                        if (errJsonNode.isArray()) {
                            for (JsonNode node : errJsonNode) {
                                System.out.println("Error  Argument: " + node.asText());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("...Failed to execute command, completion code " + status_codes);
            }
        } else {
            System.out.println("...Failed to execute command, completion code " + status_codes);
        }
    }

    /**
     * Builds a complete body {"Attributes":{"name": value}} for one attribute and PATCHes it. Name
     * selection and value quoting follow setAttributeBatch, except for enumerations.
     */
    private boolean setAttributeCollection(String commandName, String commandValue) throws Exception {
        String key = "";
        String url = "https://" + RedfishHttpUtils.getUrlIP(ipmiInterfaceConfig.getIp())
                     + BIOS_ATTRIBUTE_URL_SUFFIX;

        key = "{\"Attributes\":{\""
                 + ((commandName.contains("(R)") && schemaHashMap.get(commandName).getDisplayName().contains("(R)")) ? replaceDoubleQuoteSymbol(commandName) : replaceDoubleQuoteSymbol(this.revertNonAsciiSymbol(commandName)))
                 + "\": %s}}";
        BIOSAttributeSchema bIOSAttributeSchema = schemaHashMap.get(commandName);
        switch (bIOSAttributeSchema.getValueType()) {
        case 0: // enumeration
            // Input that parses as an integer is passed through the schema's
            // getConvertedEnumString; other input, or any exception from that call, sends the text
            // as typed.
            try {
                Integer.valueOf(commandValue);
                commandValue = "\"" + bIOSAttributeSchema.getConvertedEnumString(commandValue) + "\"";
            } catch (Exception e) {
                commandValue = "\"" + commandValue + "\"";
            }
            break;
        case 1: // boolean
            commandValue = bIOSAttributeSchema.getConvertedBoolString(commandValue);
            break;
        case 2: // string
            commandValue = "\"" + commandValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            break;
        case 3: // integer
            break;
        case 4: // password
            commandValue = "\"" + commandValue + "\"";
            break;
        default:
            commandValue = null;
            System.out.println("Value type " + bIOSAttributeSchema.getValueType() + " is undefined");
            break;
        }

        BasicAuthClient bac = new BasicAuthClient(ipmiInterfaceConfig);
        // Stays 406 when the type is undefined, so no request is sent and false is returned.
        int httpResponseCode = HttpURLConnection.HTTP_NOT_ACCEPTABLE;
        if (commandValue != null) {
            commandValue = String.format(key, commandValue);
            httpResponseCode = bac.send_https_patch(url, commandValue, "UTF-8");
        }

        // Only success prints anything here; a failed PATCH returns false without showing the
        // server's error body.
        if (HttpURLConnection.HTTP_OK <= httpResponseCode && httpResponseCode <= HttpURLConnection.HTTP_PARTIAL) {
            System.out.println("Done");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the path components from parent, reusing a child with the same name or adding a new
     * Argument built from that name, and returns the deepest node. An empty path returns parent
     * itself.
     */
    private Argument findLeafArgument(final Argument parent, String[] commandArrayPath) {
        Argument leaf = parent;
        Argument target;
        String commandName = "";

        for(String command : commandArrayPath) {
            // "|" becomes "/" only after the path has been split, so it never creates an extra
            // level.
            commandName = replaceOrSymbol(command);
            target = leaf.getArgument(commandName);

            if(target == null) {
                leaf.addNextArgument(new Argument(commandName, commandName, ""));
                leaf = leaf.getArgument(commandName);
            } else {
                leaf = target;
            }
        }

        return leaf;
    }

    /**
     * The command node is named by command name, uses the help text, and runs a
     * BIOSConfigurationGeneralCommand bound to the normalised attribute name.
     */
    private Argument createTargetArgument(BIOSAttributeSchema attributeSchema) {
        String attributeCommandName = attributeSchema.getCommandName();
        String attributeName = attributeSchema.getAttributeName();
        String attributeDescription = attributeSchema.getDescription();

        return new Argument(attributeCommandName, attributeCommandName, attributeDescription, new BIOSConfigurationGeneralCommand(attributeName));
    }

    /*
     * Replaces the registered sign with "(R)" and drops any other non-ASCII characters
     */
    public String convertNonAsciiSymbol(String value) {
        // Text without ® is returned as is, even if it holds other non-ASCII characters, so
        // "Intel® VT" becomes "Intel(R) VT" while "café" is unchanged.
        return value.contains("\u00ae") ?
               value.replaceAll("\u00ae", "(R)").replaceAll("[^\\p{ASCII}]", "") : value;
    }

    /**
     * Every literal "(R)" is converted, including ones the registry spelled that way, which is why
     * callers also check the display name first.
     */
    public String revertNonAsciiSymbol(String value) {
        return value.contains("(R)") ?
               value.replaceAll("\\(R\\)", "\u00ae") : value;
    }

    /**
     * Values shorter than 40 characters are kept; longer ones keep 37 characters plus "...", so a
     * 45-character value comes back 40 characters long.
     */
    public String getShortenValue(String attributeValue) {
        if(attributeValue.length() < BIOS_VALUE_MAX_LENGTH) {
            return attributeValue;
        }
        return attributeValue.substring(0, BIOS_VALUE_MAX_LENGTH - 3) + "...";
    }

    private String replaceDoubleQuoteSymbol(String value) {
        // Each double quote gets a backslash in front, so a"b becomes a\"b for use inside a JSON
        // string.
        return value.replaceAll("\"", "\\\\\"");
    }

    private String replaceOrSymbol(String value) {
        return value.replaceAll("\\|", "/");
    }

    /**
     * The prefix pattern's dot matches any character, so the first character and the separator
     * after it are removed, and the rest is split on "/" or on backslashes. "./Main/Boot" gives
     * [Main, Boot].
     */
    private String[] splitPath(String path) {
        if (path.contains("./")) {
            return path.replaceFirst("./", "").split("/");
        } else {
            return path.replaceFirst(".\\\\", "").split("\\\\");
        }
    }

    /**
     * Counts only entries that have an AttributeName, DisplayName and Type and are not SubTitle,
     * Goto or Text items, keyed by the whitespace-stripped display name as setAttributeSchema keys
     * it.
     */
    private Map<String,Integer> getDisplayNameCounterMap(List<HashMap<String,String>> entryList) {
        HashMap<String,Integer> displayNameCounterMap = new HashMap<>();

        for (HashMap<String, String> hashMap : entryList) {
            if(hashMap.get("AttributeName") != null) {
                String displayName = hashMap.get("DisplayName");
                String type = hashMap.get("Type");
                if(!((displayName == null) || (type == null)) &&
                   !(type.equals("SubTitle") || type.equals("Goto") || type.equals("Text"))) {
                    String key = displayName.replaceAll("\\s", "");
                    Integer value = displayNameCounterMap.get(key);
                    if(value != null) {
                        displayNameCounterMap.put(key, value + 1);
                    } else {
                        displayNameCounterMap.put(key, 1);
                    }
                }
            }
        }

        return displayNameCounterMap;
    }

    /**
     * A display name used once becomes the command name by itself. A shared one uses the attribute
     * name when that starts with the display name, and otherwise joins them with "_". So display
     * name "BootMode" with attribute "BootMode01" gives "BootMode01", and with attribute "BM01"
     * gives "BootMode_BM01".
     */
    private String getCommandName(String attributeName, String displayName, boolean hasNumber) {
        String commandName;

        if(hasNumber) {
            if(attributeName.startsWith(displayName)) {
                commandName = attributeName;
            } else {
                commandName = displayName + "_" + attributeName;
            }
        } else {
            commandName = displayName;
        }

        return commandName;
    }
}
