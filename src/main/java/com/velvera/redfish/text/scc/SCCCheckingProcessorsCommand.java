/*
 * Reads the Redfish processor collection of system 1, requests each member resource and prints a
 * labelled table for each member whose ProcessorType is CPU, followed by a total count. All
 * requests share the inherited sessionLoginClient, with each response string read before the next
 * request. statusCode is 0 once the collection request succeeds, and 149 when it fails.
 */
package com.velvera.redfish.text.scc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class SCCCheckingProcessorsCommand extends RedfishTokenCommand {

	@Override
	public void runCommand() throws Exception {
		String urlIP = RedfishHttpUtils.getUrlIP(config.getIp());

		String url = "https://" + urlIP + "/redfish/v1/Systems/1/Processors";
		int ret = this.sessionLoginClient.send_https_get(url);
		// Statuses 200 to 210 count as success; any other code prints the failure message and sets
		// 149.
		if (ret >= 200 && ret <= 210) {
			ObjectMapper objectMapper = new ObjectMapper();
			String strJson = sessionLoginClient.getResponseString();
			JsonNode jsonRoot = objectMapper.readTree(strJson);
			// A response without Members gives a missing node, so no table is printed and the
			// total shows 0.
			JsonNode jsonArray = jsonRoot.path("Members");
			int nOnBoardCpuCnt = 0;
			if(jsonArray.isArray()) {
				MOut.getForCommand(this).println("\n  Processors");
				MOut.getForCommand(this).println("---------------------------------------------------------------------------");

				if (jsonArray.size() == 0)
					MOut.getForCommand(this).println(" None");
				for (JsonNode json : jsonArray) {
					String cpuUrl = json.path("@odata.id").asText();
					url = "https://" + urlIP
							+ cpuUrl;
					ret = this.sessionLoginClient.send_https_get(url);
					// A failed member request is skipped silently and leaves the CPU count
					// unchanged.
					if (ret < 200 || ret > 210)
						continue;

					strJson = sessionLoginClient.getResponseString();
					jsonRoot = objectMapper.readTree(strJson);
					// The match ignores case, so "cpu" also passes; a missing ProcessorType reads
					// as empty text and is excluded.
					String processorType = jsonRoot.path("ProcessorType").asText();
					// Only CPU processors are listed and counted
					if (processorType.equalsIgnoreCase("CPU")) {
						JsonNode cpuStatus = jsonRoot.path("Status");
						JsonNode state = cpuStatus.path("State");
						JsonNode health = cpuStatus.path("Health");
						JsonNode socket = jsonRoot.path("Socket");
						// This is the same field tested above, so the printed value always matches
						// CPU apart from letter case.
						JsonNode cpuProcType = jsonRoot.path("ProcessorType");
						JsonNode cpuProcArch = jsonRoot.path("ProcessorArchitecture");
						JsonNode cpuMfr = jsonRoot.path("Manufacturer");
						JsonNode cpuModel = jsonRoot.path("Model");
						JsonNode cpuMaxSpeedMHz = jsonRoot.path("MaxSpeedMHz");
						JsonNode cpuInstructionSet = jsonRoot.path("InstructionSet");
						// findPath searches the whole tree and returns the first TotalCores found
						// at any depth, unlike path, which only looks at direct children; if none
						// exists the value prints as empty.
						JsonNode cpuTotalCores = jsonRoot.findPath("TotalCores");
						JsonNode cpuTotalThreads = jsonRoot.findPath("TotalThreads");


						StringBuffer sb = new StringBuffer();
						sb.append(String.format(" %-25s | %-45s |\n", "ProcessorType", cpuProcType.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "State", state.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "Health", health.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "Socket", socket.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "ProcessorArchitecture", cpuProcArch.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "Manufacturer", cpuMfr.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "Model", cpuModel.asText()));
						// MaxSpeedMHz is printed with a MHz suffix, e.g. 3500 becomes "3500 MHz".
						sb.append(String.format(" %-25s | %-45s |\n", "Speed", cpuMaxSpeedMHz.asText() + " MHz"));
						sb.append(String.format(" %-25s | %-45s |\n", "InstructionSet", cpuInstructionSet.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "TotalCores", cpuTotalCores.asText()));
						sb.append(String.format(" %-25s | %-45s |\n", "TotalThreads", cpuTotalThreads.asText()));

						// print rather than println, because the buffer already ends in a newline
						// and no blank line is wanted here.
						MOut.getForCommand(this).print(sb.toString());
						MOut.getForCommand(this).println("---------------------------------------------------------------------------");
						nOnBoardCpuCnt++;
					}
				}
			}

			MOut.getForCommand(this).println("Total CPU count: " + nOnBoardCpuCnt);
			statusCode = 0;
		} else {
			MOut.getForCommand(this).println("redfish/v1/Systems/1/Processors connection failed");
			statusCode = 149;
		}
	}

}
