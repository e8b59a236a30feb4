package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMICommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;
import com.velvera.ipmi.activation.CSWProductKey;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishActAPI;
import com.velvera.redfish.RedfishGlobalDefine;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.ArrayList;

/**
 * Licence checks against one BMC. The node product key (SFT-OOB-LIC) is asked over IPMI on the
 * open session; the DCMS-single licence through the BMC's Redfish activation service. Nothing is
 * assumed: a BMC that does not answer holds no licence.
 */
public class LicenseManager extends IPMICommand {
	public static final String OOB_LICENSE = "SFT-OOB-LIC";
	public static final String DCMS_SINGLE_LICENSE = "SFT-DCMS-Single";
	/** Licence id of DCMS-single in the BMC's licence collection. */
	public static final int DCMS_SINGLE_ID = 1;

	private IPMIInterfaceConfig config;
	private IPMIX9BIOSOEMCommand biosCommand;

	public LicenseManager(IPMIInterface ipmiInterface, IPMIInterfaceConfig config) {
		super(ipmiInterface);
		this.config = config;
		this.biosCommand = new IPMIX9BIOSOEMCommand(ipmiInterface);
	}

	/**
	 * True when the node product key is activated. An IPMI error counts as not activated.
	 */
	public boolean checkIfOOBLicenseExist() {
		try {
			return !biosCommand.checkIfProductNotActivated();
		} catch (IPMIException e) {
			return false;
		}
	}

	/**
	 * A node product key or a DCMS-single licence: either one unlocks the node-key commands.
	 */
	public boolean checkIfLicenseExist() {
		return checkIfOOBLicenseExist() || checkIfDCMSLicenseExist();
	}

	public boolean checkIfDCMSLicenseExist() {
		return new RedfishActAPI(config).checkIfDCMSSingleExist();
	}

	public ArrayList<CSWProductKey> getProductKeyList() {
		ArrayList<CSWProductKey> list = new ArrayList<CSWProductKey>();
		if (checkIfOOBLicenseExist())
			list.add(new CSWProductKey(OOB_LICENSE));
		if (checkIfDCMSLicenseExist())
			list.add(new CSWProductKey(DCMS_SINGLE_LICENSE));
		return list;
	}

	/**
	 * A dashed key (0000-0000-0000-0000-0000-0000) goes to the BMC over IPMI; a JSON key, as the
	 * licence server issues it, is posted to the BMC's licence collection. True when the BMC takes
	 * it.
	 */
	public boolean activateLicense(String key) throws Exception {
		if (ByteUtility.validateKeyFormat(key))
			return biosCommand.biosSetProductKey(ByteUtility.fromFormatKey(key));
		BasicAuthClient client = new BasicAuthClient(config);
		int httpCode = client.send_https_post(RedfishGlobalDefine.HTTPS + RedfishHttpUtils.getUrlIP(config.getIp())
				+ RedfishActAPI.LICENSES, key);
		return httpCode >= 200 && httpCode <= 204;
	}

	/**
	 * Removes the node product key: the same OEM request as raw 30 70 f2.
	 */
	public void clearOOBLicense() throws IPMIException {
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData((byte) 0xC0, (byte) 0x70, new byte[] { (byte) 0xF2 });
		IPMIMessage rmsg = ipmiInterface.send(msg);
		if (rmsg == null)
			throw new IPMIException("Call clearOOBLicense failed");
		if (rmsg.completionCode != 0)
			throw ccode2Exception(rmsg);
	}

	public void clearDCMSLicense() throws Exception {
		new RedfishActAPI(config).ClearLicense(DCMS_SINGLE_ID);
	}
}
