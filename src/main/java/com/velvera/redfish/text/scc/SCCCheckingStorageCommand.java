/*
 * Lists storage from the Redfish storage collection of system 1: each member resource is requested
 * and its ID, manufacturer, model and firmware version printed. For members whose URL names an
 * NVMe, RAID or SATA controller, each linked drive is requested in turn and its own table printed.
 * All requests share the inherited sessionLoginClient, and url and jsonRoot are reused across the
 * nested loops. statusCode is 0 once the collection request succeeds and 149 if it fails; no count
 * is printed.
 */
package com.velvera.redfish.text.scc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class SCCCheckingStorageCommand extends RedfishTokenCommand {

	@Override
	public void runCommand() throws Exception {
		String urlIP = RedfishHttpUtils.getUrlIP(config.getIp());

		//http://<bmc-ip-address>/redfish/v1/Systems/1/Storage
		String url = "https://" + urlIP + "/redfish/v1/Systems/1/Storage/";
		// Statuses 200 to 210 count as success; anything else goes to the failure branch.
		int ret = this.sessionLoginClient.send_https_get(url);
		if (ret >= 200 && ret <= 210) {
			ObjectMapper objectMapper = new ObjectMapper();
			String strJson = sessionLoginClient.getResponseString();
			JsonNode jsonRoot = objectMapper.readTree(strJson);
			JsonNode jsonArray = jsonRoot.path("Members");
			// Unlike the memory and processor listings, no title line is printed above the table.
			if(jsonArray.isArray()) {
				MOut.getForCommand(this).println("---------------------------------------------------------------------------");
				if (jsonArray.size() == 0)
					MOut.getForCommand(this).println(" None");
				for (JsonNode json : jsonArray) {
					String storageUrl = json.path("@odata.id").asText();
					url = "https://" + urlIP
							+ storageUrl;
					ret = this.sessionLoginClient.send_https_get(url);
					// A controller whose request fails is skipped silently, along with its drives.
					if (ret < 200 || ret > 210)
						continue;

					strJson = sessionLoginClient.getResponseString();
					jsonRoot = objectMapper.readTree(strJson);
					JsonNode storInfoId = jsonRoot.path("Id");
					JsonNode storInfoMfr = jsonRoot.path("Manufacturer");
					JsonNode storInfoType = jsonRoot.path("Model");
					// findPath returns the first FirmwareVersion found anywhere in the resource,
					// which may sit inside a nested object or array rather than at the top level;
					// if none exists it prints as empty.
					JsonNode storInfoFWVer = jsonRoot.findPath("FirmwareVersion");

					StringBuffer sb = new StringBuffer();
					sb.append(String.format(" %-25s | %-45s |\n", "ID", storInfoId.asText()));
					sb.append(String.format(" %-25s | %-45s |\n", "Manufacturer", storInfoMfr.asText()));
					sb.append(String.format(" %-25s | %-45s |\n", "Model", storInfoType.asText()));
					sb.append(String.format(" %-25s | %-45s |\n", "FirmwareVersion", storInfoFWVer.asText()));

					// The buffer ends in a newline, so println leaves a blank line before the
					// separator.
					MOut.getForCommand(this).println(sb.toString());
					MOut.getForCommand(this).println("---------------------------------------------------------------------------");

					// Drive details are listed for NVMe, RAID and SATA storage controllers
					if(url.contains("NVMeSSD") || url.contains("HA-RAID") || url.contains("RAIDIntegrated") || url.contains("SATAEmbedded")) {
						// At this point url still holds the controller URL, so the substring test
						// above matched on the member path; a missing Drives field is a missing
						// node and the loop body never runs.
						JsonNode driveArray = jsonRoot.path("Drives");
						for (JsonNode jsonDrive : driveArray) {
							String driveUrl = jsonDrive.path("@odata.id").asText();
							// url is reassigned per drive only after the controller test has been
							// made, so the test is not affected.
							url = "https://" + urlIP
									+ driveUrl;
							// A failed drive request is skipped silently and the next drive is
							// tried.
							ret = this.sessionLoginClient.send_https_get(url);
							if (ret >= 200 && ret <= 210) {
								strJson = sessionLoginClient.getResponseString();
								// Replacing jsonRoot here does not disturb the loop, because
								// driveArray still refers to the node taken from the controller
								// tree.
								jsonRoot = objectMapper.readTree(strJson);
								JsonNode driveInfoId = jsonRoot.path("Id");
								JsonNode driveStatus = jsonRoot.path("Status");
								JsonNode driveState = driveStatus.path("State");
								JsonNode driveHealth = driveStatus.path("Health");
								JsonNode driveMfr = jsonRoot.path("Manufacturer");
								JsonNode driveSN = jsonRoot.path("SerialNumber");
								JsonNode driveIndicatorLED = jsonRoot.path("IndicatorLED");
								JsonNode driveMediaType = jsonRoot.path("MediaType");
								JsonNode driveCapacityByte = jsonRoot.path("CapacityBytes");

								StringBuffer sb_drive = new StringBuffer();
								sb_drive.append(String.format(" %-25s | %-45s |\n", "ID", driveInfoId.asText()));
								sb_drive.append(String.format(" %-25s | %-45s |\n", "State", driveState.asText()));
								sb_drive.append(String.format(" %-25s | %-45s |\n", "Health", driveHealth.asText()));
								sb_drive.append(String.format(" %-25s | %-45s |\n", "Manufacturer", driveMfr.asText()));
								sb_drive.append(String.format(" %-25s | %-45s |\n", "SerialNumber", driveSN.asText()));
								sb_drive.append(String.format(" %-25s | %-45s |\n", "IndicatorLED", driveIndicatorLED.asText()));
								sb_drive.append(String.format(" %-25s | %-45s |\n", "MediaType", driveMediaType.asText()));
								// CapacityBytes is printed as the raw number with no unit
								// conversion.
								sb_drive.append(String.format(" %-25s | %-45s |\n", "CapacityBytes", driveCapacityByte.asText()));

								MOut.getForCommand(this).print(sb_drive.toString());
								MOut.getForCommand(this).println("---------------------------------------------------------------------------");

							}
						}
					}
				}
			}
			// Zero even if some controllers or drives could not be read.
			statusCode = 0;
		} else {
			MOut.getForCommand(this).println("redfish/v1/Systems/1/Storage connection failed");
			statusCode = 149;
		}
	}

}
