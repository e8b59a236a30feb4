/*
 * Fetches the management event log over Redfish and stores it on the host as rows of strings. A
 * short IPMI session first reads the system GUID to decide which entry field holds the message
 * text. The Redfish GET's reply is then parsed by getEntryList into one map per entry. Each map
 * becomes a row, and the rows and the probe result are written to the host.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * get all the MEL entries from host and save into
 * this.host object
 */
public class CommandForGettingMELRecords extends Command {

  @Override
  public Result execute(Host host) {
    // The probe opens and closes its own IPMI session. It is separate from the Redfish request
    // below.
    boolean isBeforeX12 = isBeforeX12(host.config);
    Result ret = new Result(this, host);

    RedfishHttpUtils redfishHttpUtils = new RedfishHttpUtils();
    ArrayList result = new ArrayList();

    String urlString =
        "https://" + RedfishHttpUtils.getUrlIP(host.config.getIp()) + "/redfish/v1/Managers/1/LogServices/Log1/Entries/";

    // An exception from the GET is only printed. Parsing still runs and reports its own failure.
    try {
      redfishHttpUtils.sendRedfishGet(host.config, urlString);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      List<HashMap<String, String>> melRecords = redfishHttpUtils.getEntryList();
      for (int i = 0; i < melRecords.size(); i++) {

        // Row columns in order: hostname, IP, severity, reformatted Created time, then the Oem
        // Velvera Interface, User and Source fields, then Description on older systems or Message
        // otherwise. Missing keys add null.
        List<String> selData = new ArrayList<>();
        selData.add(host.getHostname());
        selData.add(host.getIp());
        selData.add((melRecords.get(i)).get("Severity"));

        selData.add((redfishHttpUtils.convertDatetimeFormat((melRecords.get(i)).get("Created"))));
        selData.add((melRecords.get(i)).get("Oem/Velvera/Interface"));
        selData.add((melRecords.get(i)).get("Oem/Velvera/User"));
        selData.add((melRecords.get(i)).get("Oem/Velvera/Source"));
        selData.add((melRecords.get(i)).get(isBeforeX12 ? "Description" : "Message"));
        result.add(selData);
      }
      ret.booleanResult = true;
      ret.description += "ok";
    } catch (Exception e) {
      e.printStackTrace();
      ret.booleanResult = false;
      ret.description += e.getMessage();
    }
    // Both host fields are set even after a failure, so melRecords may then hold an empty or
    // partial list.
    host.melRecords = result;
    host.isBeforeX12 = isBeforeX12;

    return ret;
  }

  /**
   * Gives false when no session could be made, so an unreachable IPMI host is treated as newer.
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
