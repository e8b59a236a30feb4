/*
 * Loads the system event log into the host. The path is chosen by a GUID probe made over a short
 * IPMI session. On older systems it uses IPMI: it logs in, records the OEM product ID, loads and
 * caches the SDR repository on the host if it is not already there, and then reads every SEL
 * entry. On newer systems it issues a Redfish GET and turns each entry into a row of strings. Both
 * paths set host.selRecords and host.isBeforeX12, and the IPMI path also closes its session.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.SELInfo;
import com.velvera.ipmi.SELRecord;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.lang.L;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CommandForGettingSELRecords extends Command {

    @Override
    public Result execute(Host host) {
        // First, to check this server is X12 or older
        if (isBeforeX12(host.config)) {
            // All three command objects share the one network interface attached below, so they
            // send over the same session.
            IPMISELCommand selCommand = new IPMISELCommand(null);
            IPMISDRCommand sdrCommand = new IPMISDRCommand(null);
            IPMIOEMCommand oemCommand = new IPMIOEMCommand(null);
            Result ret = new Result(this, host);

            ISessionController controller = IPMIVersion.getSessionController(host.config);
            if (controller == null) {
                ret.booleanResult = false;
                ret.description = L.t("group.Cannot_connect_to_the_host");
                return ret;
            }

            IPMINetworkInterface networkInterface = controller.startup(host.config);
            if (networkInterface == null) {
                ret.booleanResult = false;
                ret.description = L.t("group.Cannot_login_to") + host.getIp();
                return ret;
            }

            selCommand.setIPMIInterface(networkInterface);
            sdrCommand.setIPMIInterface(networkInterface);
            oemCommand.setIPMIInterface(networkInterface);

            // If the product ID cannot be read, two zero bytes are stored, so host.productID is
            // never null after this path.
            byte[] productID = oemCommand.getProductID();
            if (productID == null) {
                productID = new byte[]{0, 0};
            }
            host.productID = productID;

            // SDRs are fetched only when the host has none cached. A failed repository-info read
            // leaves sdrInfo null and sdrRecords unset, and the SEL read still goes ahead.
            if (host.sdrRecords == null) {
                host.sdrInfo = sdrCommand.getSDRRepositoryInfoModal();
                if (host.sdrInfo != null) {
                    host.sdrRecords = sdrCommand.getSDRs(host.sdrInfo.getRecordCount());
                }
            }

            SELInfo selInfo = selCommand.getSELInfoModal();
            // The SEL info's log-entry count sets how many entries are requested. With no SEL info
            // the records stay null and the result is failure.
            ArrayList records = selInfo == null ? null : selCommand.getSELEntries(selInfo.getLogEntries());

            if (records != null && records.size() != 0) {
                Iterator it = records.iterator();

                while (it.hasNext()) {
                    SELRecord each = (SELRecord) it.next();
                }

            } else {
                // A null or empty list posts a message to the MessageCenter singleton. An empty
                // list is still treated as success below.
                MessageCenter.getInstance().put(L.t("group.Get_SEL_Entry_failed"));
            }

            // Only a null list fails. host.selRecords is then left as it was rather than cleared.
            if (records != null) {
                ret.booleanResult = true;
                ret.description += "ok";
                host.selRecords = records;
            } else {
                ret.booleanResult = false;
                ret.description = L.t("group.Get_SEL_Info_failed");
            }

            host.isBeforeX12 = true;
            controller.closeSession();
            return ret;
        } else {
            // Redfish path, used both when the GUID probe says newer and when no IPMI session
            // could be made.
            Result ret = new Result(this, host);
            RedfishHttpUtils redfishHttpUtils = new RedfishHttpUtils();
            ArrayList result = new ArrayList();

            String urlString =
                "https://" + RedfishHttpUtils.getUrlIP(host.config.getIp()) + "/redfish/v1/Systems/1/LogServices/Log1/Entries/";

            // The status stays 0 if the GET throws, and 0 is then reported as a failure below.
            int status = 0;
            try {
                status = redfishHttpUtils.sendRedfishGet(host.config, urlString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                List<HashMap<String, String>> selRecords = redfishHttpUtils.getEntryList();
                for (int i = 0; i < selRecords.size(); i++) {
                    List<String> selData = new ArrayList<>();
                    selData.add(host.getHostname());
                    selData.add(host.getIp());
                    selData.add((selRecords.get(i)).get("Severity"));
                    selData.add(
                        (redfishHttpUtils.convertDatetimeFormat((selRecords.get(i)).get("Created"))));
                    // Uses SensorType when the entry has that key, and otherwise OemSensorType,
                    // which may be null.
                    selData.add(
                        (selRecords.get(i)).containsKey("SensorType") ?
                            (selRecords.get(i)).get("SensorType") :
                            (selRecords.get(i)).get("OemSensorType"));
                    // An empty string fills the sixth column, and Message goes in the seventh,
                    // giving seven columns per row.
                    selData.add("");
                    selData.add((selRecords.get(i)).get("Message"));
                    result.add(selData);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure forces the status to 0, so a 200 reply with an unreadable body
                // is still reported as failed.
                status = 0;
            }

            // A GET that failed or did not answer 200, or a reply that could not be parsed, is
            // reported as a failure; the list may then be empty or partial.
            ret.booleanResult = status == 200;
            ret.description += status == 200 ? "ok" : L.t("group.Get_SEL_Info_failed");
            host.selRecords = result;
            host.isBeforeX12 = false;
            return ret;
        }
    }

    @Override
    public String toString() {
        return "Get SEL Records";
    }

    /**
     * Returns false if no session could be made, which sends an unreachable IPMI host down the
     * Redfish path.
     */
    private boolean isBeforeX12(IPMIInterfaceConfig config) {
        IPMIMessagingCommand command = new IPMIMessagingCommand(null);
        ISessionController controller =
            SessionControllerFactory.createSessionControllerWithRetry(config, command);
        boolean isBeforeX12 = false;

        if (controller != null) {
            isBeforeX12 = IPMIMessagingCommand.isBeforeX12(command.getSystemGUID());
            controller.closeSession();
        }

        return isBeforeX12;
    }
}
