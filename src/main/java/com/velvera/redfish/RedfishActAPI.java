package com.velvera.redfish;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIInterfaceConfig;

/**
 * The BMC's licence (activation) service over Redfish: which licences are activated, and removal
 * of one. Licences live in a collection under the manager's OEM resource; each member names its
 * licence type.
 */
public class RedfishActAPI {
	public static final String LICENSES = RedfishGlobalDefine.MANAGERS + RedfishGlobalDefine.OEM
			+ RedfishGlobalDefine.VELVERA + "Licenses/";
	public static final String DCMS_SINGLE = "DCMS-single";

	private IPMIInterfaceConfig config;

	public RedfishActAPI(IPMIInterfaceConfig config) {
		this.config = config;
	}

	private String url(String path) {
		return RedfishGlobalDefine.HTTPS + RedfishHttpUtils.getUrlIP(config.getIp()) + path;
	}

	/**
	 * True only when the BMC lists an activated DCMS-single licence. A failed login, a service
	 * without licences or no answer all give false.
	 */
	public boolean checkIfDCMSSingleExist() {
		try {
			BasicAuthClient client = new BasicAuthClient(config);
			if (client.send_https_get(url(LICENSES)) != 200)
				return false;
			ObjectMapper mapper = new ObjectMapper();
			for (JsonNode member : mapper.readTree(client.getResponseString()).path("Members")) {
				String id = member.path("@odata.id").asText();
				if (id.isEmpty() || client.send_https_get(url(id)) != 200)
					continue;
				JsonNode license = mapper.readTree(client.getResponseString());
				if (DCMS_SINGLE.equalsIgnoreCase(license.path("LicenseType").asText())
						&& license.path("Activated").asBoolean(false))
					return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Removes the licence with the given id; throws with the BMC's answer when it is refused.
	 */
	public void ClearLicense(int index) throws Exception {
		BasicAuthClient client = new BasicAuthClient(config);
		int httpCode = client.send_https_delete(url(LICENSES + index));
		if (httpCode < 200 || httpCode > 204)
			throw new Exception("Remove license " + index + " failed, http status " + httpCode);
	}
}
