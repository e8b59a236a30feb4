/*
 * Keeps an ordered list of IPMI host configurations, matched by IP, plus a cursor
 * (currentHostIndex) that adds, removals and wrap-around next/previous navigation all move. The
 * whole list is persisted as one Java-serialized object: save writes to filename, saveAs writes to
 * a given path, and load reads filename back through a class filter. Three text renderings print
 * the list as 1-based numbered rows.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.loc.TagLocSDR;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.LinkedList;

public class HostBuffer {

  /**
   * Reading accepts only classes under com.velvera and in java.lang, java.util and java.math.
   * The trailing "!*" rejects every other class, which fails the whole read.
   */
  private static final ObjectInputFilter HOSTS_FILTER = ObjectInputFilter.Config
      .createFilter("com.velvera.**;java.lang.*;java.util.*;java.math.*;!*");

  /**
   * Public and replaced outright by load, so a reference taken earlier from getHosts keeps
   * pointing at the old list after a load.
   */
  public LinkedList<IPMIInterfaceConfig> hosts;

  public HostBuffer() {
    this.hosts = new LinkedList<IPMIInterfaceConfig>();
  }

  /**
   * Target of save and load; set it with setFilename before calling either. saveAs neither uses
   * nor changes it.
   */
  public String filename;
  /**
   * Cursor into hosts, starting at 0 even while the list is empty. addHost points it at the added
   * or updated entry, removals pull it back to the last index (so emptying the list leaves -1),
   * and nextHost/PreviousHost wrap it around.
   */
  public int currentHostIndex;

  /**
   * Uses the Comparable ordering of IPMIInterfaceConfig and leaves the cursor alone, so afterwards
   * it may name a different host.
   */
  public void sort() {
    Collections.sort(this.hosts);
  }

  public void setFilename(String str) {
    filename = str;
  }

  public int size() {
    return hosts.size();
  }

  public void clear() {
    hosts.clear();
  }

  public LinkedList<IPMIInterfaceConfig> getHosts() {
    return hosts;
  }

  public IPMIInterfaceConfig getHost(int i) {
    return hosts.get(i);
  }

  /**
   * The cursor is only clamped, not shifted. With 3 hosts and cursor 1, removing index 0 leaves
   * cursor 1, which now points at the host that was at index 2.
   */
  public void removeHostByIndex(int i) {
    hosts.remove(i);
    if (currentHostIndex > hosts.size() - 1) {
      currentHostIndex = hosts.size() - 1;
    }
  }
  
  /**
   * Goes through addHost so hosts whose IP is already here update the existing credentials instead
   * of duplicating; the cursor ends on the last merged host.
   */
  public void appendHost(HostBuffer b){
    for(IPMIInterfaceConfig ipmi : b.getHosts()){
      addHost(ipmi);
    }
  }
  

  /**
   * Matches on IP only. A new entry is a fresh object holding just IP, user name and password, so
   * other fields of the argument are not carried over.
   */
  public void addHost(IPMIInterfaceConfig configInfo) {
    int foundPosition;
    foundPosition = find(configInfo);

    if (foundPosition != -1) {
      // already present: update the existing entry
      currentHostIndex = foundPosition;
      // The IPs already compare equal, so in effect only the user name and password change.
      IPMIInterfaceConfig info = hosts.get(foundPosition);
      info.setIp(configInfo.getIp());
      info.setUserName(configInfo.getUserName());
      info.setPassword(configInfo.getPassword());
      return;

    }

    IPMIInterfaceConfig hostNew = new IPMIInterfaceConfig();
    hostNew.setIp(configInfo.getIp());
    hostNew.setUserName(configInfo.getUserName());
    hostNew.setPassword(configInfo.getPassword());
    hosts.add(hostNew);
    currentHostIndex = hosts.size() - 1;
  }

  /**
   * Removes the stored entry with the same IP, not necessarily the same object; an IP not present
   * changes nothing.
   */
  public void removeHost(IPMIInterfaceConfig configInfo) {
    int foundPosition;
    foundPosition = find(configInfo);

    if (foundPosition != -1) {
      hosts.remove(foundPosition);
      if (currentHostIndex > hosts.size() - 1) {
        currentHostIndex = hosts.size() - 1;
      }
    }
  }

  /**
   * Returns the stored instance itself, so changes to it show in the buffer. A null ip throws
   * NullPointerException from ip.equals.
   */
  public IPMIInterfaceConfig findbyIP(String ip) {
    for (int i = 0; i < hosts.size(); i++) {
      IPMIInterfaceConfig host = hosts.get(i);
      if (ip.equals(host.getIp())) {
        return host;
      }
    }
    return null;
  }

  // index of the host with the same IP, or -1
  public int find(IPMIInterfaceConfig configInfo) {
    for (int i = 0; i < hosts.size(); i++) {
      IPMIInterfaceConfig host = hosts.get(i);
      // The first match wins; a stored host with a null IP never matches.
      if (configInfo.getIp().equals(host.getIp())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Steps backward with wrap-around. For example, with 3 hosts and cursor 0, the cursor becomes 2.
   */
  public IPMIInterfaceConfig PreviousHost() {
    if (hosts.size() == 0)
      return null;
    if (currentHostIndex == 0)
      currentHostIndex = hosts.size() - 1;
    else
      currentHostIndex--;

    return hosts.get(currentHostIndex);
  }

  /**
   * Steps forward with wrap-around. For example, with 3 hosts and cursor 2, the cursor becomes 0.
   */
  public IPMIInterfaceConfig nextHost() {
    if (hosts.size() == 0)
      return null;
    if (currentHostIndex == hosts.size() - 1)
      currentHostIndex = 0;
    else
      currentHostIndex++;
    return hosts.get(currentHostIndex);
  }

  public void save() throws IOException {

    try (FileOutputStream fos = new FileOutputStream(filename);
        ObjectOutputStream oos = new ObjectOutputStream(fos)) {

      oos.writeObject(hosts);
    }
  }

  /**
   * Writes the same single-list format as save, but to the given path.
   */
  public void saveAs(String fileNameInfo) throws IOException {
    FileOutputStream fos = new FileOutputStream(fileNameInfo);

    ObjectOutputStream oos = new ObjectOutputStream(fos);

    oos.writeObject(hosts);

    oos.close();
  }

  /**
   * hosts is assigned only after readObject returns, so a read that the filter rejects or that
   * fails leaves the current list intact. The cursor is not reset to match the new list.
   */
  @SuppressWarnings("unchecked")
  public void load() throws IOException, ClassNotFoundException {

    try (FileInputStream fis = new FileInputStream(filename);
        ObjectInputStream ois = new ObjectInputStream(fis)) {
      ois.setObjectInputFilter(HOSTS_FILTER);
      hosts = (LinkedList<IPMIInterfaceConfig>) ois.readObject();
    }
  }

  public void getTagLocInBackGround() {
    for (int i = 0; i < hosts.size(); i++) {
      IPMIInterfaceConfig host = hosts.get(i);
      host.getTagLocInBackGround();
    }
  }

  /**
   * The widths are minimums, so entries longer than 6 characters push their row wider instead of
   * being cut.
   */
  public String toFormatedString() {
    StringBuffer s = new StringBuffer();

    String title = String.format(" %5s | %-6s \n", "Index", "IP");
    s.append(title);
    title = String.format(" %5s | %-6s \n", "-----", "----------------------");
    s.append(title);

    for (int i = 0; i < hosts.size(); i++) {
      IPMIInterfaceConfig host = hosts.get(i);
      String lineInfo = String.format(" %5s | %-6s \n", (i + 1), host.getUserName() + "@" + host.getIp());
      s.append(lineInfo);
    }
    return s.toString();
  }

  public String toFormatedStringWithTagLoc() {
    StringBuffer s = new StringBuffer();

    // The header, separator and data rows all share one format string, so the columns line up
    // wherever values fit their widths.
    String title = String.format(" %5s | %-16s %-14s %4s %4s %4s %4s %4s %-11s | %-10s\n", "Index", "IP", "Board", "DC", "Room",
        "Row", "Rack", "Num", "Type", "BMC");
    s.append(title);
    title = String.format(" %5s | %-16s %-14s %4s %4s %4s %4s %4s %-11s | %-10s\n", "-----", "----------------", "-----", "----",
        "----", "----", "----", "----", "----", "-------");
    s.append(title);

    for (int i = 0; i < hosts.size(); i++) {
      IPMIInterfaceConfig host = hosts.get(i);
      String lineInfo;
      // A host without tagLocSDR gets blank location columns; a null mbName or fwType prints as
      // empty.
      if (host.tagLocSDR != null) {
        lineInfo = String.format(" %5s | %-16s %-14s %4s %4s %4s %4s %4s %-11s | %-10s\n", (i + 1), host.getIp(),
            host.mbName == null ? "" : host.mbName, host.tagLocSDR.tagLoc.dataCenter, host.tagLocSDR.tagLoc.room, host.tagLocSDR.tagLoc.row,
            host.tagLocSDR.tagLoc.rack, host.tagLocSDR.tagLoc.getNumberString(), host.tagLocSDR.tagLoc.getChassisTypeString(), (host.fwType == null) ? "" : host.fwType);
      } else {
        lineInfo = String.format(" %5s | %-16s %-14s %4s %4s %4s %4s %4s %-11s | %-10s\n", (i + 1), host.getIp(),
            host.mbName == null ? "" : host.mbName, "", "", "", "", "",  "",(host.fwType==null)?"":host.fwType);
      }
      s.append(lineInfo);
    }
    return s.toString();
  }

  @Override
  public String toString() {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < hosts.size(); i++) {
      IPMIInterfaceConfig host = hosts.get(i);
      s.append((i + 1) + ":" + host.getUserName() + "@" + host.getIp() + "\n");
    }
    return s.toString();
  }

}
