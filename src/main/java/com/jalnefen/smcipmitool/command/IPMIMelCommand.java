/*
 * Collects MEL entries over Redfish from the Log1 entries endpoint of the configured host and
 * turns each entry map into an IPMITypeMel. A GET request fills the entry list of the
 * RedfishHttpUtils instance first, and the parse loop then reads that list. The result is reversed
 * before it is returned. A short IPMI session also reads the system GUID to compute isBeforeX12,
 * which appears only in the debug output.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.type.IPMITypeMel;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class IPMIMelCommand extends IPMICommand {
	private static final String PREFIX = "[IPMIMelCommand]";

	public IPMIMelCommand(Context context, String ip, String username,
			String password, String channelMapUid, boolean useMapUid) {
		super(context, ip, username, password, channelMapUid, useMapUid);
	}

	public ArrayList<IPMITypeMel> getMelItems() {
		IPMILog.LogD(PREFIX, "[getMelItems]");
		return getMelCommand();
	}

	private ArrayList<IPMITypeMel> getMelCommand() {
		IPMILog.LogD(PREFIX, "[getMelCommand]");
		// Opens and closes its own IPMI session. The flag only affects the debug log below, not
		// which field becomes the description.
		boolean isBeforeX12 = isBeforeX12(mConfig);

		ArrayList<IPMITypeMel> listMel = new ArrayList<IPMITypeMel>();
		RedfishHttpUtils redfishHttpUtils = new RedfishHttpUtils();

		// The URL uses the configured IP over HTTPS and does not include mConfig's port.
		String url = "https://" + mConfig.getIp() + "/redfish/v1/Managers/1/LogServices/Log1/Entries/";
		try {
			//send get request only to refresh entryList data
			redfishHttpUtils.sendRedfishGet(mConfig, url, "");
		} catch (Exception e) {
			// A failed request is only printed. The code still goes on to read getEntryList.
			e.printStackTrace();
		}

		IPMILog.LogD(PREFIX,"Getting MEL records ...");
	
		try {
			// Each entry is a map keyed by property paths, with nested names joined by "/".
			List<HashMap<String, String>> entryList = redfishHttpUtils.getEntryList();
			for(int i = 0; i < entryList.size(); i++) {
				IPMITypeMel iPMITypeMel = new IPMITypeMel();
				iPMITypeMel.setId(entryList.get(i).get("Id"));

				String interfaceStr = entryList.get(i).get("Oem/Velvera/Interface");
				if (!StringUtils.isBlank(interfaceStr)) {
					// A non-blank interface gets " - " appended, so "Web" becomes "Web - ". Null
					// or blank values are stored unchanged.
					interfaceStr += " - ";
				}
				iPMITypeMel.setInterface(interfaceStr);
				iPMITypeMel.setUser(entryList.get(i).get("Oem/Velvera/User"));

				String createdTime = redfishHttpUtils.convertDatetimeFormat(entryList.get(i).get("Created"));
				iPMITypeMel.setDatetime(createdTime);
				iPMITypeMel.setSource(entryList.get(i).get("Oem/Velvera/Source"));
				iPMITypeMel.setSeverity(entryList.get(i).get("Severity"));

				String msg = entryList.get(i).get("Message");
				// The Message field wins whenever it is non-null, even if it is empty. Description
				// is used only when Message is absent.
				if (msg != null) {
					msg = entryList.get(i).get("Message");
				} else {
					msg = entryList.get(i).get("Description");
				}
				iPMITypeMel.setDescription(msg);

				iPMITypeMel.setIP(mConfig.getIp());
				// The configured port is stored as text, even though the request URL above does
				// not use it.
				iPMITypeMel.setPort(Integer.toString(mConfig.getPort()));
				iPMITypeMel.setRecordType("MEL");

				listMel.add(iPMITypeMel);
				IPMILog.LogD(PREFIX,"id: " + entryList.get(i).get("Id") + "\ninterface: " + entryList.get(i).get("Oem/Velvera/Interface") + "\nuser: " +
				entryList.get(i).get("Oem/Velvera/User") + "\nsource: " + entryList.get(i).get("Oem/Velvera/Source") + "\nseverity: " + 
				entryList.get(i).get("Severity") + "\nisBeforeX12: " + isBeforeX12 + "\ndescription: " + (isBeforeX12 ? entryList.get(i).get("Description") : entryList.get(i).get("Message")) + "\ndatetime: " + redfishHttpUtils.convertDatetimeFormat(entryList.get(i).get("Created")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			IPMILog.LogD(PREFIX,"MEL parser get error");
			// Any exception while building the list throws away the partial list, so callers get
			// null rather than some of the entries.
			return null;
		}

		// Reverses the order in which the server listed the entries, so the last entry returned
		// becomes the first.
		Collections.reverse(listMel);
		return listMel;
	}

	private boolean isBeforeX12(final IPMIInterfaceConfig config) {
		IPMIMessagingCommand ipmiMessaging = new IPMIMessagingCommand(null);
		// If no session can be created even after retries, the result falls back to false without
		// reading the GUID.
		ISessionController sessionController = SessionControllerFactory.createSessionControllerWithRetry(
				config,
				ipmiMessaging);
		if (sessionController == null) 
			return false;

		boolean isBeforeX12;
		try {
			byte[] systemGUID = ipmiMessaging.getSystemGUID();
			isBeforeX12 = IPMIMessagingCommand.isBeforeX12(systemGUID);
		} finally {
			// The session is closed after the GUID is read, even if reading it throws.
			sessionController.closeSession();
		}

		return isBeforeX12;
	}
}
