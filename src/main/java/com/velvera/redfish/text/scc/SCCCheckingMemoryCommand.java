/*
 * Reads the Redfish memory collection of system 1 from the BMC, then requests each member resource
 * in turn and prints a labelled table for each module whose MemoryType is DRAM, ending with a
 * total count. Every request goes through the inherited sessionLoginClient, and each response
 * string is read right after its request and before the next one is sent. statusCode is 0 when the
 * collection request succeeds, whatever happens to single members, and 149 when it does not.
 */
package com.velvera.redfish.text.scc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class SCCCheckingMemoryCommand extends RedfishTokenCommand {

	@Override
	public void runCommand() throws Exception {
		// The host part computed here is reused for the collection URL and for every member URL
		// built in the loop.
		String urlIP = RedfishHttpUtils.getUrlIP(config.getIp());

		String url = "https://" + urlIP + "/redfish/v1/Systems/1/Memory";
		int ret = this.sessionLoginClient.send_https_get(url);
		// Any HTTP status from 200 to 210 counts as success; anything else, such as 302 or 404,
		// takes the failure branch.
		if (ret >= 200 && ret <= 210) {
			ObjectMapper objectMapper = new ObjectMapper();
			String strJson = sessionLoginClient.getResponseString();
			JsonNode jsonRoot = objectMapper.readTree(strJson);
			// path never returns null: without a Members field it yields a missing node, isArray
			// is false, no table is printed, and the count line still shows 0.
			JsonNode jsonArray = jsonRoot.path("Members");

			int nOnBoarddimmCnt = 0;
			if(jsonArray.isArray()) {
				MOut.getForCommand(this).println("\n  Memory");
				MOut.getForCommand(this).println("---------------------------------------------------------------------------");
				if (jsonArray.size() == 0)
					MOut.getForCommand(this).println(" None");
				for (JsonNode json : jsonArray) {
					// Each @odata.id is a path from the host root, so it is appended straight
					// after urlIP.
					String memoryUrl = json.path("@odata.id").asText();
					url = "https://" + urlIP
							+ memoryUrl;
					ret = this.sessionLoginClient.send_https_get(url);
					// A member whose request fails is skipped without a message and is not
					// counted.
					if (ret < 200 || ret > 210)
						continue;

					strJson = sessionLoginClient.getResponseString();
					jsonRoot = objectMapper.readTree(strJson);
					// A missing MemoryType reads as an empty string, which does not match DRAM, so
					// that module is left out.
					String memoryType = jsonRoot.path("MemoryType").asText();

					// Only DRAM modules are listed and counted
					if (memoryType.equalsIgnoreCase("DRAM")) {
						JsonNode dimmLoc = jsonRoot.path("DeviceLocator");
						JsonNode devType = jsonRoot.path("MemoryDeviceType");
						JsonNode errCorrect = jsonRoot.path("ErrorCorrection");
						JsonNode memOpSpeed = jsonRoot.path("OperatingSpeedMhz");
						JsonNode memSize = jsonRoot.path("CapacityMiB");
						JsonNode memMfr = jsonRoot.path("Manufacturer");
						JsonNode memSN = jsonRoot.path("SerialNumber");
						JsonNode memPN = jsonRoot.path("PartNumber");
						JsonNode memBaseModType = jsonRoot.path("BaseModuleType");
						JsonNode memDataWide = jsonRoot.path("DataWidthBits");
						JsonNode memBusWide = jsonRoot.path("BusWidthBits");

						StringBuffer sb = new StringBuffer();
						// Labels are padded to 25 characters and values to 45; longer values are
						// not cut but push the closing bar to the right, and missing fields print
						// as blanks.
						sb.append(String.format(" %-25s | %-45s |\n", "Locator", dimmLoc.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "DeviceType", devType.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "Operating Speed", memOpSpeed.asText() + " MHz"));
						// The CapacityMiB number is shown with an MB suffix as is, e.g. 16384
						// prints as "16384 MB"; a missing field prints as " MB".
						sb.append(String.format(" %-25s | %-45s |\n", "Size", memSize.asText() + " MB"));
						sb.append(String.format(" %-25s | %-45s |\n", "ErrorCorrection", errCorrect.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "ModuleType", memBaseModType.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "DataWidthBits", memDataWide.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "BusWidthBits", memBusWide.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "SerialNumber", memSN.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "PartNumber", memPN.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "Manufacturer", memMfr.asText()));

						// The buffer already ends in a newline, so println leaves a blank line
						// before the separator.
						MOut.getForCommand(this).println(sb.toString());
						MOut.getForCommand(this).println("---------------------------------------------------------------------------");
						nOnBoarddimmCnt++;
					}
				}
			}

			MOut.getForCommand(this).println("Total Dimm count: " + nOnBoarddimmCnt);
			// Zero even when some member requests failed, since only the collection request
			// decides the status.
			statusCode = 0;
		}else{
			MOut.getForCommand(this).println("redfish/v1/Systems/1/Memory connection failed");
			statusCode = 149;
		}
	}

}
