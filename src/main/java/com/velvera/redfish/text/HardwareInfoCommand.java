/*
 * Prints a hardware inventory of a Redfish-managed server by reading five areas from the
 * management controller in a fixed order: processors, memory, PCIe devices, power supplies and
 * storage. preValidate must run before runCommand, because it sets the isMore flag. That flag
 * chooses, for every section, between a compact table with one row per item and a detailed
 * label/value block per item. For each section except power supplies, runCommand first GETs the
 * collection and then GETs each member by its "@odata.id" through the inherited
 * sessionLoginClient, parsing every body with Jackson; power supplies are read inline from the
 * single Power resource. A 404 on the processor or memory collection stops the run with statusCode
 * 153; a run that reaches the end sets statusCode 0.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

import java.util.Iterator;

/**
 * Relies on the inherited members parameters, config, sessionLoginClient and statusCode, none of
 * which are declared in this class; it issues only GET requests.
 */
public class HardwareInfoCommand extends RedfishTokenCommand {

	/**
	 * Written by preValidate and read by every section of runCommand on the same instance: false
	 * selects the compact tables, true the detailed per-item blocks.
	 */
	boolean isMore = false;

	@Override
	public boolean preValidate() {
		// Reset first so that a reused instance does not keep --more from an earlier set of
		// parameters.
		isMore = false;
		// A null parameter array means no options, so the compact layout stays selected.
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				// Exact, case-sensitive match anywhere in the list; repeats are harmless and other
				// arguments are ignored. equals is called on the element, so a null element would
				// throw here.
				if (parameters[i].equals("--more")) {
					isMore = true;
				}
			}
		}
		// Validation always passes; no argument combination is rejected.
		return true;
	}

    /**
     * Exceptions from the client or from Jackson propagate; for example, a body that is not JSON
     * makes readTree throw and ends the run before statusCode is set to 0.
     */
    @Override
    public void runCommand() throws Exception {

        // Every URL in this method is built from this one host value, so each request goes to the
        // same controller.
        String bmcIP = RedfishHttpUtils.getUrlIP(config.getIp());

        // The system id is fixed at 1; no other system is queried.
        String url = "https://" + bmcIP + "/redfish/v1/Systems/1/Processors";
        // Returns only the HTTP status. The body is read afterwards through getResponseString, so
        // each parse must follow its own send before the next request is made.
        int ret = sessionLoginClient.send_https_get(url);

        // A missing processor collection ends the whole command here, so the memory, PCIe, power
        // and storage sections are never tried.
        if (ret == 404) {
            MOut.getForCommand(this).println("404 not found");
            statusCode = 153;
            return;
        }

        // Statuses 200 through 210 inclusive count as success. Any other status, such as 401 or
        // 500, silently skips the processor section, moves on to memory and leaves statusCode
        // untouched.
        if (ret >= 200 && ret <= 210) {

            ObjectMapper mapper = new ObjectMapper();
            JsonNode responseJson = mapper.readTree(sessionLoginClient.getResponseString());

            // path never returns null. If "Members" is absent, the node is missing, isArray is
            // false, and no header or rows are printed for this section.
            JsonNode nodes = responseJson.path("Members");
            if (isMore) {
                if (nodes.isArray()) {
                    MOut.getForCommand(this).println("\n  Processors");
                    MOut.getForCommand(this).println("---------------------------------------------------------------------------");
                    // An empty collection still prints its header, followed by the single line "
                    // None".
                    if (nodes.size() == 0) {
                        MOut.getForCommand(this).println(" None");
                    }
                    // nodes keeps a reference to the collection's array, so reassigning
                    // responseJson inside the loop does not disturb the iteration.
                    for (JsonNode node : nodes) {
                        url = "https://" + bmcIP + node.path("@odata.id").asText();
                        ret = sessionLoginClient.send_https_get(url);
                        // A member whose fetch returns a non-success status is dropped without any
                        // message.
                        if (ret >= 200 && ret <= 210) {
                            responseJson = mapper.readTree(sessionLoginClient.getResponseString());

                            JsonNode nodeSocket = responseJson.path("Socket");
                            JsonNode nodeProcessorType = responseJson.path("ProcessorType");
                            JsonNode nodeProcessorArchitecture = responseJson.path("ProcessorArchitecture");
                            JsonNode nodeManufacturer = responseJson.path("Manufacturer");
                            JsonNode nodeModel = responseJson.path("Model");
                            JsonNode nodeMaxSpeedMHz = responseJson.path("MaxSpeedMHz");
                            JsonNode nodeMaxTDPWatts = responseJson.path("MaxTDPWatts");
                            // Unlike path, findPath searches nested objects as well and returns
                            // the first TotalCores found at any depth. Fields that are missing
                            // print as empty text.
                            JsonNode nodeTotalCores = responseJson.findPath("TotalCores");
                            JsonNode nodeTotalThreads = responseJson.findPath("TotalThreads");

                            // Each line pads the label to 25 columns and the value to 45. Longer
                            // values are not cut, so they push the closing bar to the right.
                            StringBuffer sbInfo = new StringBuffer();
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "ProcessorType", nodeProcessorType.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Socket", nodeSocket.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "ProcessorArchitecture", nodeProcessorArchitecture.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Manufacturer", nodeManufacturer.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Model", nodeModel.asText()));
                            // The unit is appended even when the speed is missing, which prints "
                            // MHz" on its own.
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Speed", nodeMaxSpeedMHz.asText() + " MHz"));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "TDP Watts", nodeMaxTDPWatts.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "TotalCores", nodeTotalCores.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "TotalThreads", nodeTotalThreads.asText()));

                            // The block already ends with a newline, and println adds another, so
                            // a blank line appears before the separator.
                            MOut.getForCommand(this).println(sbInfo.toString());
                            MOut.getForCommand(this).println("---------------------------------------------------------------------------");
                        }
                    }
                }
            } else {
                if (nodes.isArray()) {
                    MOut.getForCommand(this).println("\n  Processors");
                    MOut.getForCommand(this).println("-----------------------------------------------------------------------------------------------------------");
                    // These header widths must match the row format in the loop below, or the
                    // columns will not line up.
                    MOut.getForCommand(this).println(String.format(" %-6s | %-20s | %-46s | %-10s | %-10s |", "Socket", "Manufacturer", "Model", "MaxSpeed", "TotalCores"));
                    MOut.getForCommand(this).println("-----------------------------------------------------------------------------------------------------------");

                    if (nodes.size() == 0) {
                        MOut.getForCommand(this).println(" None");
                    }
                    for (JsonNode node : nodes) {
                        url = "https://" + bmcIP + node.path("@odata.id").asText();
                        ret = sessionLoginClient.send_https_get(url);
                        // As in the detailed layout, a processor whose fetch fails is left out of
                        // the table without notice.
                        if (ret >= 200 && ret <= 210) {
                            responseJson = mapper.readTree(sessionLoginClient.getResponseString());

                            JsonNode nodeSocket = responseJson.path("Socket");
                            JsonNode nodeProcessorType = responseJson.path("ProcessorType");
                            JsonNode nodeProcessorArchitecture = responseJson.path("ProcessorArchitecture");
                            JsonNode nodeManufacturer = responseJson.path("Manufacturer");
                            JsonNode nodeModel = responseJson.path("Model");
                            JsonNode nodeMaxSpeedMHz = responseJson.path("MaxSpeedMHz");
                            JsonNode nodeMaxTDPWatts = responseJson.path("MaxTDPWatts");
                            JsonNode nodeTotalCores = responseJson.findPath("TotalCores");
                            JsonNode nodeTotalThreads = responseJson.findPath("TotalThreads");

                            StringBuffer sbInfo = new StringBuffer();
                            // Manufacturer and model go through cutString; a 50-character model
                            // becomes its first 45 characters, one fewer than the 46-wide column,
                            // and is then trimmed. Socket, speed and cores are not cut and can
                            // overflow their columns.
                            sbInfo.append(String.format(" %-6s | %-20s | %-46s | %-10s | %-10s |", nodeSocket.asText(), cutString(nodeManufacturer.asText(), 20), cutString(nodeModel.asText(), 46).trim(), nodeMaxSpeedMHz.asText() + " MHz", nodeTotalCores.asText()));
                            MOut.getForCommand(this).println(sbInfo.toString());
                        }
                    }
                }
            }
        }

        // Runs whatever the processor section's outcome was, except after a processor 404, which
        // has already returned.
        url = "https://" + bmcIP + "/redfish/v1/Systems/1/Memory";
        ret = sessionLoginClient.send_https_get(url);

        // Same rule as for processors: a 404 here ends the run with statusCode 153, and the PCIe,
        // power and storage sections are skipped.
        if (ret == 404) {
            MOut.getForCommand(this).println("404 not found");
            statusCode = 153;
            return;
        }

        if (ret >= 200 && ret <= 210) {

            ObjectMapper mapper = new ObjectMapper();
            JsonNode responseJson = mapper.readTree(sessionLoginClient.getResponseString());

            // Same missing-node behaviour as for processors: without a "Members" array, nothing is
            // printed for memory.
            JsonNode nodes = responseJson.path("Members");
            if (isMore) {
                if (nodes.isArray()) {
                    MOut.getForCommand(this).println("\n  Memory");
                    MOut.getForCommand(this).println("---------------------------------------------------------------------------");
                    if (nodes.size() == 0) {
                        MOut.getForCommand(this).println(" None");
                    }
                    // Each memory member is fetched separately; a failed fetch drops that module
                    // without notice.
                    for (JsonNode node : nodes) {
                        url = "https://" + bmcIP + node.path("@odata.id").asText();
                        ret = sessionLoginClient.send_https_get(url);
                        if (ret >= 200 && ret <= 210) {
                            responseJson = mapper.readTree(sessionLoginClient.getResponseString());

                            JsonNode nodeDeviceLocator = responseJson.path("DeviceLocator");
                            JsonNode nodeDeviceType = responseJson.path("MemoryDeviceType");
                            JsonNode nodeMemoryType = responseJson.path("MemoryType");
                            JsonNode nodeECC = responseJson.path("ErrorCorrection");
                            // The key is matched exactly as "OperatingSpeedMhz", so a body that
                            // spells it differently leaves the speed empty and prints only " MHz".
                            JsonNode nodeSpeedMHz = responseJson.path("OperatingSpeedMhz");
                            JsonNode nodeCapacityMiB = responseJson.path("CapacityMiB");
                            JsonNode nodeManufacturer = responseJson.path("Manufacturer");
                            JsonNode nodeSerialNumber = responseJson.path("SerialNumber");
                            JsonNode nodePartNumber = responseJson.path("PartNumber");
                            JsonNode nodeBaseModuleType = responseJson.path("BaseModuleType");
                            JsonNode nodeDataWidthBits = responseJson.path("DataWidthBits");
                            JsonNode nodeBusWidthBits = responseJson.path("BusWidthBits");

                            StringBuffer sbInfo = new StringBuffer();
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Locator", nodeDeviceLocator.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "MemoryType", nodeMemoryType.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "DeviceType", nodeDeviceType.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Operating Speed", nodeSpeedMHz.asText() + " MHz"));
                            // CapacityMiB is printed unchanged with " MB" appended; a value of
                            // 16384 prints as "16384 MB".
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Size", nodeCapacityMiB.asText() + " MB"));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "ErrorCorrection", nodeECC.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "ModuleType", nodeBaseModuleType.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "DataWidthBits", nodeDataWidthBits.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "BusWidthBits", nodeBusWidthBits.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "SerialNumber", nodeSerialNumber.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "PartNumber", nodePartNumber.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Manufacturer", nodeManufacturer.asText()));
                            MOut.getForCommand(this).println(sbInfo.toString());
                            MOut.getForCommand(this).println("---------------------------------------------------------------------------");
                        }
                    }
                }
            } else {
                if (nodes.isArray()) {
                    MOut.getForCommand(this).println("\n  Memory");
                    MOut.getForCommand(this).println("-----------------------------------------------------------------------------------------------------------");
                    // These widths must match the row format in the loop below.
                    MOut.getForCommand(this).println(String.format(" %-10s | %-15s | %-15s | %-8s | %-21s | %-20s |", "Locator", "MemoryType", "OperatingSpeed", "Size", "Manufacturer", "SerialNumber"));
                    MOut.getForCommand(this).println("-----------------------------------------------------------------------------------------------------------");

                    if (nodes.size() == 0) {
                        MOut.getForCommand(this).println(" None");
                    }
                    for (JsonNode node : nodes) {
                        url = "https://" + bmcIP + node.path("@odata.id").asText();
                        ret = sessionLoginClient.send_https_get(url);
                        if (ret >= 200 && ret <= 210) {
                            responseJson = mapper.readTree(sessionLoginClient.getResponseString());

                            JsonNode nodeDeviceLocator = responseJson.path("DeviceLocator");
                            JsonNode nodeDeviceType = responseJson.path("MemoryDeviceType");
                            JsonNode nodeECC = responseJson.path("ErrorCorrection");
                            JsonNode nodeSpeedMHz = responseJson.path("OperatingSpeedMhz");
                            JsonNode nodeCapacityMiB = responseJson.path("CapacityMiB");
                            JsonNode nodeManufacturer = responseJson.path("Manufacturer");
                            JsonNode nodeSerialNumber = responseJson.path("SerialNumber");
                            JsonNode nodePartNumber = responseJson.path("PartNumber");
                            JsonNode nodeMemoryType = responseJson.path("MemoryType");
                            JsonNode nodeBaseModuleType = responseJson.path("BaseModuleType");

                            StringBuffer sbInfo = new StringBuffer();
                            // Only MemoryType is truncated: a value longer than 15 characters
                            // keeps its first 14. Locator, speed, size and serial can overflow
                            // their columns, and the manufacturer is trimmed but not cut.
                            sbInfo.append(String.format(" %-10s | %-15s | %-15s | %-8s | %-21s | %-20s |", nodeDeviceLocator.asText(), cutString(nodeMemoryType.asText(), 15), nodeSpeedMHz.asText() + " MHz", nodeCapacityMiB.asText() + " MB", nodeManufacturer.asText().trim(), nodeSerialNumber.asText()));
                            MOut.getForCommand(this).println(sbInfo.toString());
                        }
                    }
                }
            }
        }

        // PCIe devices are read from Chassis 1, not Systems 1. This section has no 404 branch, so
        // any non-success status, 404 included, just skips it and leaves statusCode unchanged.
        url = "https://" + bmcIP + "/redfish/v1/Chassis/1/PCIeDevices";
        ret = sessionLoginClient.send_https_get(url);
        if (ret >= 200 && ret <= 210) {

            ObjectMapper mapper = new ObjectMapper();
            JsonNode responseJson = mapper.readTree(sessionLoginClient.getResponseString());

            JsonNode nodes = responseJson.path("Members");
            if (isMore) {
                if (nodes.isArray()) {
                    // The header prints only when "Members" is an array; otherwise the section
                    // produces no output.
                    MOut.getForCommand(this).println("\n  PCIeDevices");
                    MOut.getForCommand(this).println("---------------------------------------------------------------------------");
                    if (nodes.size() == 0) {
                        MOut.getForCommand(this).println(" None");
                    }
                    for (JsonNode node : nodes) {

                        url = "https://" + bmcIP + node.path("@odata.id").asText();
                        // A device whose fetch fails is omitted without notice.
                        ret = sessionLoginClient.send_https_get(url);
                        if (ret >= 200 && ret <= 210) {
                            StringBuffer sbInfo = new StringBuffer();

                            responseJson = mapper.readTree(sessionLoginClient.getResponseString());
                            JsonNode nodeId = responseJson.path("Id");
                            JsonNode nodeManufacturer = responseJson.path("Manufacturer");
                            JsonNode nodeGPUVendor =responseJson.path("GPUVendor");
                            JsonNode nodeModel = responseJson.path("Model");
                            JsonNode nodeSerialNumber = responseJson.path("SerialNumber");
                            JsonNode nodePartNumber = responseJson.path("PartNumber");
                            JsonNode nodeFirmwareVersion = responseJson.path("FirmwareVersion");
                            JsonNode nodePCIeInterface = responseJson.path("PCIeInterface");
                            // Link details sit inside the nested PCIeInterface object. If that
                            // object is missing, path on the missing node gives missing nodes, and
                            // the four link rows print empty.
                            JsonNode nodePCIeType = nodePCIeInterface.path("PCIeType");
                            JsonNode nodeMaxPCIeType = nodePCIeInterface.path("MaxPCIeType");
                            JsonNode nodeLanesInUse = nodePCIeInterface.path("LanesInUse");
                            JsonNode nodeMaxLanes = nodePCIeInterface.path("MaxLanes");

                            // Vendor fallback order: "Manufacturer", then top-level "GPUVendor",
                            // then "Oem"."Velvera"."GPUVendor". path() never returns null, so
                            // when all three are absent the vendor ends up "".
                            String vendor = nodeManufacturer.asText();
                            if("".equals(vendor) && !"".equals(nodeGPUVendor.asText()) ){
                                vendor =  nodeGPUVendor.asText();
                            }else if ("".equals(vendor) && "".equals(nodeGPUVendor.asText())){
                                JsonNode oemNode= responseJson.path("Oem");
                                if(oemNode!= null){
                                    JsonNode velveraNode= oemNode.path("Velvera");
                                    if(velveraNode!= null){
                                        vendor=velveraNode.path("GPUVendor").asText();
                                    }
                                }
                            }
                            // The Item row shows the device's Id field.
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Item", nodeId.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Manufacturer", vendor));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Model", nodeModel.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "SerialNumber", nodeSerialNumber.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "PartNumber", nodePartNumber.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "FirmwareVersion", nodeFirmwareVersion.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "PCIeType", nodePCIeType.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "MaxPCIeType", nodeMaxPCIeType.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "LanesInUse", nodeLanesInUse.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "MaxLanes", nodeMaxLanes.asText()));
                            MOut.getForCommand(this).println(sbInfo.toString());
                            MOut.getForCommand(this).println("---------------------------------------------------------------------------");
                        }
                    }
                }
            } else {
                if (nodes.isArray()) {
                    MOut.getForCommand(this).println("\n  PCIeDevices");
                    MOut.getForCommand(this).println("-----------------------------------------------------------------------------------------------------------");
                    MOut.getForCommand(this).println(String.format(" %-10s | %-20s | %-20s | %-27s | %-15s |", "Item", "Manufacturer", "Model", "SerialNumber", "FirmwareVersion"));
                    MOut.getForCommand(this).println("-----------------------------------------------------------------------------------------------------------");
                    // An empty device list prints " None" under the table header.
                    if (nodes.size() == 0) {
                        MOut.getForCommand(this).println(" None");
                    }
                    for (JsonNode node : nodes) {

                        url = "https://" + bmcIP + node.path("@odata.id").asText();
                        ret = sessionLoginClient.send_https_get(url);
                        if (ret >= 200 && ret <= 210) {
                            StringBuffer sbInfo = new StringBuffer();

                            responseJson = mapper.readTree(sessionLoginClient.getResponseString());
                            JsonNode nodeId = responseJson.path("Id");
                            JsonNode nodeManufacturer = responseJson.path("Manufacturer");
                            JsonNode nodeGPUVendor =responseJson.path("GPUVendor");
                            JsonNode nodeModel = responseJson.path("Model");
                            JsonNode nodeSerialNumber = responseJson.path("SerialNumber");
                            JsonNode nodeFirmwareVersion = responseJson.path("FirmwareVersion");

                            // Uses the same three-step vendor fallback as the detailed layout
                            // above.
                            String vendor = nodeManufacturer.asText();
                            if("".equals(vendor) && !"".equals(nodeGPUVendor.asText()) ){
                                vendor =  nodeGPUVendor.asText();
                            }else if ("".equals(vendor) && "".equals(nodeGPUVendor.asText())){
                                JsonNode oemNode= responseJson.path("Oem");
                                if(oemNode!= null){
                                    JsonNode velveraNode= oemNode.path("Velvera");
                                    if(velveraNode!= null){
                                        vendor=velveraNode.path("GPUVendor").asText();
                                    }
                                }
                            }
                            // Each value is cut to one less than its limit when it exceeds that
                            // limit. A 10-character Id such as "PCIeCard10" shows as "PCIeCard" (8
                            // characters), and a 25-character vendor shows as its first 19. Model
                            // and serial are trimmed before cutting, so surrounding spaces do not
                            // use up width.
                            sbInfo.append(String.format(" %-10s | %-20s | %-20s | %-27s | %-15s |", cutString(nodeId.asText(), 9), cutString(vendor, 20),cutString(nodeModel.asText().trim(), 20), cutString(nodeSerialNumber.asText().trim(), 27), cutString(nodeFirmwareVersion.asText(), 15)));
                            MOut.getForCommand(this).println(sbInfo.toString());
                        }
                    }

                }
            }
        }

        // Power supplies are listed inline in the Power resource, so this section makes a single
        // request and no per-member fetches. There is no 404 branch here either.
        url = "https://" + bmcIP + "/redfish/v1/Chassis/1/Power";
        ret = sessionLoginClient.send_https_get(url);
        if (ret >= 200 && ret <= 210) {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode responseJson = mapper.readTree(sessionLoginClient.getResponseString());
            // Each supply comes straight from the "PowerSupplies" array of this one response.
            JsonNode nodes = responseJson.path("PowerSupplies");
            if (isMore) {
                // The header is printed only when "PowerSupplies" is an array.
                if (nodes.isArray()) {
                    MOut.getForCommand(this).println("\n  PSU");
                    MOut.getForCommand(this).println("---------------------------------------------------------------------------");
                    if (nodes.size() == 0) {
                        MOut.getForCommand(this).println(" None");
                    }

                }
                // Unlike the other detailed sections, iteration here is not inside the isArray
                // check. A missing "PowerSupplies" node has no elements, so nothing is printed.
                Iterator<JsonNode> iter = nodes.iterator();
                while (iter.hasNext()) {
                    JsonNode node = iter.next();
                    StringBuffer sbInfo = new StringBuffer();

                    JsonNode nodeMemberId = node.path("SensorNumber");
                    JsonNode nodeModel = node.path("Model");
                    JsonNode nodeFirmwareVersion = node.path("FirmwareVersion");
                    JsonNode nodeSerialNumber = node.path("SerialNumber");
                    JsonNode nodePowerSupplyType = node.path("PowerSupplyType");
                    JsonNode nodePowerCapacityWatts = node.path("PowerCapacityWatts");

                    sbInfo.append(String.format(" %-25s | %-45s |\n", "Model", nodeModel.asText().trim()));
                    sbInfo.append(String.format(" %-25s | %-45s |\n", "SerialNumber", nodeSerialNumber.asText().trim()));
                    sbInfo.append(String.format(" %-25s | %-45s |\n", "Type", nodePowerSupplyType.asText()));
                    // An empty capacity prints as empty text instead of a bare " W"; a capacity of
                    // "800" prints as "800 W".
                    sbInfo.append(String.format(" %-25s | %-45s |\n", "CapacityWatts", nodePowerCapacityWatts.asText().length() == 0 ? "" : nodePowerCapacityWatts.asText() + " W"));
                    // A leading "REV" is stripped, so "REV1.05" prints "1.05". "1.05REV" and
                    // "rev1.05" print unchanged, because only an exact, case-sensitive prefix at
                    // index 0 matches.
                    sbInfo.append(String.format(" %-25s | %-45s |\n", "FirmwareVersion", nodeFirmwareVersion.asText().indexOf("REV") == 0 ? nodeFirmwareVersion.asText().substring(3) : nodeFirmwareVersion.asText()));
                    // The SensorNumber row shows the value read from each supply's "SensorNumber"
                    // field.
                    sbInfo.append(String.format(" %-25s | %-45s |\n", "SensorNumber", nodeMemberId.asText()));
                    MOut.getForCommand(this).println(sbInfo.toString());
                    MOut.getForCommand(this).println("---------------------------------------------------------------------------");
                }
            } else {
                if (nodes.isArray()) {
                    MOut.getForCommand(this).println("\n  PSU");
                    MOut.getForCommand(this).println("-----------------------------------------------------------------------------------------------------------");
                    MOut.getForCommand(this).println(String.format(" %-25s | %-27s | %-10s | %-15s | %-15s |", "Model", "SerialNumber", "Type", "CapacityWatts", "FirmwareVersion"));
                    MOut.getForCommand(this).println("-----------------------------------------------------------------------------------------------------------");
                    // An empty supply list prints " None" under the table header.
                    if (nodes.size() == 0) {
                        MOut.getForCommand(this).println(" None");
                    }
                    Iterator<JsonNode> iter = nodes.iterator();
                    while (iter.hasNext()) {
                        JsonNode node = iter.next();
                        StringBuffer sbInfo = new StringBuffer();

                        JsonNode nodeModel = node.path("Model");
                        JsonNode nodeFirmwareVersion = node.path("FirmwareVersion");
                        JsonNode nodeSerialNumber = node.path("SerialNumber");
                        JsonNode nodePowerSupplyType = node.path("PowerSupplyType");
                        JsonNode nodePowerCapacityWatts = node.path("PowerCapacityWatts");

                        // Applies the same capacity and REV rules as the detailed block. Model and
                        // serial are trimmed but not cut, so long values overflow their columns.
                        sbInfo.append(String.format(" %-25s | %-27s | %-10s | %-15s | %-15s |", nodeModel.asText().trim(), nodeSerialNumber.asText().trim(), nodePowerSupplyType.asText(), nodePowerCapacityWatts.asText().length() == 0 ? "" : nodePowerCapacityWatts.asText() + " W", nodeFirmwareVersion.asText().indexOf("REV") == 0 ? nodeFirmwareVersion.asText().substring(3) : nodeFirmwareVersion.asText()));
                        MOut.getForCommand(this).println(sbInfo.toString());
                    }
                }
            }
        }

        // Unlike the other collection URLs, this one ends in "/". Member URLs still come from each
        // "@odata.id".
        url = "https://" + bmcIP + "/redfish/v1/Systems/1/Storage/";
        ret = sessionLoginClient.send_https_get(url);

        if (ret >= 200 && ret <= 210) {

            ObjectMapper mapper = new ObjectMapper();
            JsonNode responseJson = mapper.readTree(sessionLoginClient.getResponseString());

            // Members here are storage controllers. Their drives are fetched one level further
            // down, and only for some controllers.
            JsonNode nodes = responseJson.path("Members");
            if (isMore) {
                if (nodes.isArray()) {
                    MOut.getForCommand(this).println("\n  Storage");
                    MOut.getForCommand(this).println("---------------------------------------------------------------------------");
                    if (nodes.size() == 0) {
                        MOut.getForCommand(this).println(" None");
                    }
                    for (JsonNode node : nodes) {
                        url = "https://" + bmcIP + node.path("@odata.id").asText();
                        ret = sessionLoginClient.send_https_get(url);

                        if (ret >= 200 && ret <= 210) {
                            responseJson = mapper.readTree(sessionLoginClient.getResponseString());

                            JsonNode nodeId = responseJson.path("Id");
                            JsonNode nodeManufacturer = responseJson.path("Manufacturer");
                            JsonNode nodeModel = responseJson.path("Model");
                            // findPath returns the first FirmwareVersion anywhere in the
                            // controller body, including nested objects.
                            JsonNode nodeFirmwareVersion = responseJson.findPath("FirmwareVersion");

                            StringBuffer sbInfo = new StringBuffer();
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "ID", nodeId.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Manufacturer", nodeManufacturer.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "Model", nodeModel.asText()));
                            sbInfo.append(String.format(" %-25s | %-45s |\n", "FirmwareVersion", nodeFirmwareVersion.asText()));
                            MOut.getForCommand(this).println(sbInfo.toString());
                            MOut.getForCommand(this).println("---------------------------------------------------------------------------");

                            // url still holds this controller's address at this point. Drives are
                            // listed only when that address contains "NVMeSSD" or "HA-RAID"
                            // (exact, case-sensitive substrings); other controllers show only
                            // their own block.
                            if (url.contains("NVMeSSD") || url.contains("HA-RAID")) {
                                JsonNode storageDrives = responseJson.path("Drives");
                                for (JsonNode n : storageDrives) {

                                    // Overwriting url and responseJson here is harmless:
                                    // storageDrives was captured before the overwrite, and the
                                    // outer loop rebuilds url from its own nodes reference on its
                                    // next pass.
                                    url = "https://" + bmcIP + n.path("@odata.id").asText();
                                    ret = sessionLoginClient.send_https_get(url);
                                    if (ret >= 200 && ret <= 210) {

                                        responseJson = mapper.readTree(sessionLoginClient.getResponseString());
                                        JsonNode nodeDriveId = responseJson.path("Id");
                                        JsonNode nodeStatus = responseJson.path("Status");

                                        JsonNode nodeState = nodeStatus.path("State");
                                        JsonNode nodeHealth = nodeStatus.path("Health");
                                        JsonNode nodeDriveManufacturer = responseJson.path("Manufacturer");
                                        JsonNode nodeSerialNumber = responseJson.path("SerialNumber");
                                        JsonNode nodeIndicatorLED = responseJson.path("IndicatorLED");
                                        JsonNode nodeMediaType = responseJson.path("MediaType");
                                        JsonNode nodeCapacityBytes = responseJson.path("CapacityBytes");

                                        sbInfo = new StringBuffer();
                                        sbInfo.append(String.format(" %-25s | %-45s |\n", "ID", nodeDriveId.asText()));
                                        sbInfo.append(String.format(" %-25s | %-45s |\n", "State", nodeState.asText()));
                                        sbInfo.append(String.format(" %-25s | %-45s |\n", "Health", nodeHealth.asText()));
                                        sbInfo.append(String.format(" %-25s | %-45s |\n", "Manufacturer", nodeDriveManufacturer.asText()));
                                        sbInfo.append(String.format(" %-25s | %-45s |\n", "SerialNumber", nodeSerialNumber.asText()));
                                        sbInfo.append(String.format(" %-25s | %-45s |\n", "IndicatorLED", nodeIndicatorLED.asText()));
                                        sbInfo.append(String.format(" %-25s | %-45s |\n", "MediaType", nodeMediaType.asText()));
                                        sbInfo.append(String.format(" %-25s | %-45s |\n", "CapacityBytes", nodeCapacityBytes.asText()));
                                        // Uses print rather than println because the block already
                                        // ends with a newline. Unlike the controller block above,
                                        // no blank line appears before the separator.
                                        MOut.getForCommand(this).print(sbInfo.toString());
                                        MOut.getForCommand(this).println("---------------------------------------------------------------------------");
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (nodes.isArray()) {
                    MOut.getForCommand(this).println("\n  Storage");
                    MOut.getForCommand(this).println("-----------------------------------------------------------------------------------------------------------");
                    // The columns describe drives, not controllers, because the compact layout
                    // prints only drive rows.
                    MOut.getForCommand(this).println(String.format(" %-17s | %-23s | %-17s | %-15s | %-20s |", "ID", "Manufacturer", "SerialNumber", "Type", "CapacityBytes"));
                    MOut.getForCommand(this).println("-----------------------------------------------------------------------------------------------------------");
                    // " None" appears only for an empty controller collection. If controllers
                    // exist but none has a matching URL, the table stays empty with no " None".
                    if (nodes.size() == 0) {
                        MOut.getForCommand(this).println(" None");
                    }
                    for (JsonNode node : nodes) {
                        url = "https://" + bmcIP + node.path("@odata.id").asText();
                        ret = sessionLoginClient.send_https_get(url);

                        if (ret >= 200 && ret <= 210) {
                            responseJson = mapper.readTree(sessionLoginClient.getResponseString());

                            // Same URL filter as the detailed layout: controllers whose address
                            // contains neither "NVMeSSD" nor "HA-RAID" contribute no rows at all.
                            if (url.contains("NVMeSSD") || url.contains("HA-RAID")) {
                                JsonNode storageDrives = responseJson.path("Drives");
                                for (JsonNode n : storageDrives) {

                                    url = "https://" + bmcIP + n.path("@odata.id").asText();
                                    ret = sessionLoginClient.send_https_get(url);
                                    if (ret >= 200 && ret <= 210) {

                                        responseJson = mapper.readTree(sessionLoginClient.getResponseString());
                                        JsonNode nodeDriveId = responseJson.path("Id");
                                        JsonNode nodeManufacturer = responseJson.path("Manufacturer");
                                        JsonNode nodeSerialNumber = responseJson.path("SerialNumber");
                                        JsonNode nodeMediaType = responseJson.path("MediaType");
                                        JsonNode nodeCapacityBytes = responseJson.path("CapacityBytes");

                                        StringBuffer sbInfo = new StringBuffer();
                                        // Every value is trimmed but none is cut, so long values
                                        // overflow. CapacityBytes is shown as the raw byte count,
                                        // without any unit conversion.
                                        sbInfo.append(String.format(" %-17s | %-23s | %-17s | %-15s | %-20s |", nodeDriveId.asText().trim(), nodeManufacturer.asText().trim(), nodeSerialNumber.asText().trim(), nodeMediaType.asText().trim(), nodeCapacityBytes.asText().trim()));
                                        MOut.getForCommand(this).println(sbInfo.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when neither 404 return has fired. Skipped sections and dropped members do
        // not change this result.
        statusCode = 0;
    }

    /**
     * When str is longer than length, it returns the first length-1 characters:
     * cutString("ABCDEFGHIJ", 5) returns "ABCD". A string of at most length characters comes back
     * unchanged. str must not be null, and length must be at least 1 whenever truncation happens,
     * or substring throws.
     */
    public String cutString(String str , int length) {
       if(str.length() > length) {
           return str.substring(0, length-1);
       }
       return str;
    }
}
