/*
 * Reads the BMC's network protocol settings and prints one row saying whether SSDP is enabled,
 * setting statusCode 0 on a successful request and 149 otherwise.
 */
package com.velvera.redfish.text.scc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class SCCCheckingSSDPCommand extends RedfishTokenCommand {

	@Override
	public void runCommand() throws Exception {
		String url = "https://"+ RedfishHttpUtils.getUrlIP(config.getIp()) +"/redfish/v1/Managers/1/NetworkProtocol";
		int ret = this.sessionLoginClient.send_https_get(url);
		if (ret >= 200 && ret <= 210) {
			ObjectMapper objectMapper = new ObjectMapper();
			String strJson = sessionLoginClient.getResponseString();
			JsonNode jsonRoot = objectMapper.readTree(strJson);
			JsonNode jsonNode = jsonRoot.path("SSDP");
			JsonNode jsonSSDP = jsonNode.path("ProtocolEnabled");
			// asBoolean gives false for a missing or non-boolean node, so an absent
			// ProtocolEnabled shows "Disabled"; only an explicit JSON null passes isNull and shows
			// "N/A".
			String ssdpProtocolEnabled = jsonSSDP.asBoolean() ? "Enabled" : "Disabled";
			ssdpProtocolEnabled = jsonSSDP.isNull() ? "N/A" : ssdpProtocolEnabled;

			MOut.getForCommand(this).println("---------------------------------------------------------------------------");
			StringBuffer sb = new StringBuffer();
			sb.append(String.format(" %-25s | %-45s |\n", "SSDP", ssdpProtocolEnabled));
			MOut.getForCommand(this).print(sb.toString());
			MOut.getForCommand(this).println("---------------------------------------------------------------------------");

			statusCode = 0;
		}else{
			// The message names the manager resource rather than its NetworkProtocol child that
			// was requested.
			MOut.getForCommand(this).println("redfish/v1/Managers/1 connection failed");
			statusCode = 149;
		}
	}

}
