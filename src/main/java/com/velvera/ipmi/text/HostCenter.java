/*
 * Holds two host buffers for the whole process: managed hosts from hosts.ser and found hosts from
 * found.ser. The constructor loads both, and curr selects the buffer that most other methods
 * delegate to. switchToDefault and switchToFound reselect, while load(String) points curr at a new
 * buffer that is neither. When isFindAvailable is true, next/previous navigation skips hosts whose
 * fwType is null.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;

import java.io.IOException;
import java.io.Serializable;

public class HostCenter implements Serializable {
  public static final String CURRENT_HOSTS_FILENAME = "hosts.ser";
  public static final String FOUND_HOSTS_FILENAME = "found.ser";
  /**
   * Created during class initialization, so both file reads run the first time the class is used.
   */
  public static HostCenter instance = new HostCenter();
  
  HostBuffer hosts;
  HostBuffer found;
  /**
   * Is neither hosts nor found after load(String), in which case isDefault and isFound both return
   * false.
   */
  HostBuffer curr;
  /**
   * No method here sets this flag.
   */
  boolean isFindAvailable=false;
  
  
  /**
   * Each file loads in its own try, so a missing hosts.ser does not stop found.ser from loading; a
   * failed load leaves that buffer empty.
   */
  public HostCenter(){
    try {
      hosts = new HostBuffer();
      found = new HostBuffer();
      curr = hosts;
      hosts.setFilename(CURRENT_HOSTS_FILENAME);
      hosts.load();
      MOut.G().println("Managed hosts loaded");
    } catch (ClassNotFoundException | IOException e) {
      // no saved managed hosts: start empty
    }

    try {
      found.setFilename(FOUND_HOSTS_FILENAME);
      found.load();
      MOut.G().println("Found hosts loaded");
    } catch (ClassNotFoundException | IOException e) {
      // no saved found hosts: start empty
    }
    
    
  }
  
  public static HostCenter getInstance(){
    return instance;
  }
  
  public HostBuffer getDefaultHostBuffer(){
    return this.hosts;
  }
  
  public HostBuffer getCurrHostBuffer(){
    return this.curr;
  }
  
  public HostBuffer getFoundHostBuffer(){
    return this.found;
  }
  

  public int size() {
    return curr.getHosts().size();
  }
 

  public IPMIInterfaceConfig getHost(int i) {
    return curr.getHosts().get(i);
  }

  /**
   * Unlike HostBuffer.removeHostByIndex, Math.max keeps the cursor at 0 rather than -1 when the
   * list becomes empty.
   */
  public void removeHostByIndex(int i) {
    curr.getHosts().remove(i);
    if (curr.currentHostIndex >= curr.getHosts().size()) {
      curr.currentHostIndex = Math.max(0, curr.getHosts().size() - 1);
    }
  }
  
 
  public void addHost(IPMIInterfaceConfig configInfo) {
    curr.addHost(configInfo);
  }

  public void removeHost(IPMIInterfaceConfig configInfo) {
    curr.removeHost(configInfo);
  }

  public IPMIInterfaceConfig findbyIP(String ip) {
    return curr.findbyIP(ip);
  }

  public IPMIInterfaceConfig PreviousHost() {
    if(!isFindAvailable){
      return curr.PreviousHost();
    }else{
      return PreviousAvailableHost();
    }
  }

  /**
   * Requires a non-empty curr with a valid cursor, because it reads the host at the cursor first.
   * It then steps backward until it finds a host with fwType or comes back to that starting host
   * (by equals). For example, with 3 hosts, cursor 1 and only index 0 having fwType, it returns
   * index 0.
   */
  public IPMIInterfaceConfig PreviousAvailableHost() {
    IPMIInterfaceConfig service;
    IPMIInterfaceConfig serviceTmp = curr.getHost(curr.currentHostIndex);
    while(true){
      service=curr.PreviousHost();
      if (service!=null && service.fwType!=null ) {
        return service;
      }
      if(serviceTmp.equals(service)){
        return service;
      }            
    } 
  }

  public IPMIInterfaceConfig nextHost() {
    if(!isFindAvailable){
      return curr.nextHost();
    }else{
      return nextAvailableHost();
    }
  }

  /**
   * Same search as PreviousAvailableHost, moving forward.
   */
  public IPMIInterfaceConfig nextAvailableHost() {
    IPMIInterfaceConfig service;
    IPMIInterfaceConfig serviceTmp = curr.getHost(curr.currentHostIndex);
    while(true){
      service=curr.nextHost();
      if (service!=null && service.fwType!=null ) {
        return service;
      }
      if(serviceTmp.equals(service)){
        return service;
      }            
    } 
  }
  
  

  public String toFormatedString(){
    
    return curr.toFormatedString();    
  }
  
  
  public String toFormatedStringWithTagLoc(){
    
    return curr.toFormatedStringWithTagLoc();
  }
  
  
  

  @Override
  public String toString() {
    return curr.toString();
  }

  public void save() throws IOException {
    curr.save();
  }

  public void saveAs(String fileNameInfo) throws IOException {
    curr.saveAs(fileNameInfo);
  }

  /**
   * curr is replaced before reading, so a failed read leaves curr as an empty buffer bound to that
   * file name.
   */
  public void load(String fileNameInfo)  throws IOException, ClassNotFoundException{
    curr = new HostBuffer();
    curr.setFilename(fileNameInfo);
    curr.load();
  }

  public void clear() {
    curr.clear();
  }
  
  public void switchToDefault(){
    this.curr=hosts;
  }
  
  public void switchToFound(){
    this.curr=found;
  }
  
  public boolean isDefault(){
    return (this.curr==hosts);
  }
  
  public boolean isFound(){
    return (this.curr==found);
  }

  public void sort() {
    this.curr.sort();
  }
}
