/*
 * Reads the Redfish resource for system 1 and prints its status, boot override settings and
 * identity fields in one table. The check fails with statusCode 149 when the request fails or when
 * the UUID is null or empty, and succeeds with 0 otherwise.
 */
package com.velvera.redfish.text.scc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class SCCCheckingSystemCommand extends RedfishTokenCommand {

	@Override
	public void runCommand() throws Exception {
		String url = "https://"+RedfishHttpUtils.getUrlIP(config.getIp()) +"/redfish/v1/Systems/1/";
		int ret = this.sessionLoginClient.send_https_get(url);
		// Statuses 200 to 210 count as success; other codes print the failure message and set 149.
		if (ret >= 200 && ret <= 210) {
			ObjectMapper objectMapper = new ObjectMapper();
			String strJson = sessionLoginClient.getResponseString();
			JsonNode jsonRoot = objectMapper.readTree(strJson);
			JsonNode jsonHealth = jsonRoot.path("Status");
			JsonNode jsonHealthState = jsonHealth.path("State");
			JsonNode jsonHealthHealth = jsonHealth.path("Health");
			JsonNode jsonSystemType = jsonRoot.path("SystemType");
			JsonNode jsonBoot = jsonRoot.path("Boot");
			// These come from the nested Boot object; without Boot, path yields missing nodes and
			// all three print as empty.
			JsonNode jsonBootSourceOverrideEnabled = jsonBoot.path("BootSourceOverrideEnabled");
			JsonNode jsonBootSourceOverrideTarget = jsonBoot.path("BootSourceOverrideTarget");
			JsonNode jsonBootSourceOverrideMode = jsonBoot.path("BootSourceOverrideMode");
			JsonNode jsonBiosVersion = jsonRoot.path("BiosVersion");
			JsonNode jsonManufacturer = jsonRoot.path("Manufacturer");
			JsonNode jsonModel = jsonRoot.path("Model");
			JsonNode jsonSerialNumber = jsonRoot.path("SerialNumber");
			JsonNode jsonPartNumber = jsonRoot.path("PartNumber");
			JsonNode jsonSKU = jsonRoot.path("SKU");
			JsonNode jsonIndicatorLED = jsonRoot.path("IndicatorLED");
			JsonNode jsonUUID = jsonRoot.path("UUID");

			MOut.getForCommand(this).println("---------------------------------------------------------------------------");
			StringBuffer sb = new StringBuffer();
			sb.append(String.format(" %-25s | %-45s |\n", "State", jsonHealthState.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "Health", jsonHealthHealth.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "SystemType", jsonSystemType.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "BootSourceOverrideEnabled", jsonBootSourceOverrideEnabled.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "BootSourceOverrideTarget", jsonBootSourceOverrideTarget.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "BootSourceOverrideMode", jsonBootSourceOverrideMode.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "BiosVersion", jsonBiosVersion.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "Manufacturer", jsonManufacturer.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "Model", jsonModel.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "SerialNumber", jsonSerialNumber.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "PartNumber", jsonPartNumber.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "SKU", jsonSKU.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "IndicatorLED", jsonIndicatorLED.asText()));
			sb.append(String.format(" %-25s | %-45s |\n", "UUID", jsonUUID.asText()));

			// The table is printed before the UUID test, so it is shown even when the check then
			// fails.
			MOut.getForCommand(this).print(sb.toString());

			MOut.getForCommand(this).println("---------------------------------------------------------------------------");
			// A missing or empty system UUID fails the check
			if(jsonUUID.isNull() || jsonUUID.asText().length()==0) {
				// isNull catches an explicit JSON null; an absent UUID field is a missing node
				// whose text is empty, so the length test catches that case too.
				MOut.getForCommand(this).println("Fail. System UUID missing in redfish/v1/Systems/1");
				statusCode = 149;
			}else{
				statusCode = 0;
			}
		}else{
			MOut.getForCommand(this).println("redfish/v1/Systems/1 connection failed");
			statusCode = 149;
		}
	}

}
