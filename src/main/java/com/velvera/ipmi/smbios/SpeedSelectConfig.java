/*
 * Decodes a structure that lists per-socket speed configurations and renders it as a two-column
 * text table. The header fields are filled by field initializers, which run in declaration order
 * right after super(raw) returns and before the constructor body. The header count is therefore
 * already set when the constructor's loop reads one 32-byte block per configuration into a
 * Configuration and keeps it in configs. toFormatedHeader prints column titles whose widths match
 * the rows that toFormatedString writes for the header and for each configuration.
 */
package com.velvera.ipmi.smbios;

import com.velvera.ipmi.ByteUtility;

import java.util.ArrayList;

public class SpeedSelectConfig extends TypeStruct {

  /**
   * Inner class, so each instance belongs to the enclosing SpeedSelectConfig. Its getters return
   * zero until fromRaw has filled the fields.
   */
  public class Configuration {
    
    public byte configControl;
    public byte highPriorityCoreCount;
    public byte highPriorityFrequency;
    public byte lowPriorityCoreCount;
    public byte lowPriorityFrequency;
    public int tdp;
    public byte maxJunctionTemp;
    public byte highPrioriyAPICIDIndex;
    
    /**
     * Reads fixed offsets from one 32-byte block and skips bytes 1 to 3 and 12 onward. Values stay
     * signed, so a core-count byte of 0xC8 reads back as -56.
     */
    public void fromRaw(byte[] raw) {
      this.configControl = raw[0];
      this.highPriorityCoreCount = raw[4];
      this.highPriorityFrequency = raw[5];
      this.lowPriorityCoreCount = raw[6];
      this.lowPriorityFrequency = raw[7];
      byte[] tdpRaw = new byte[2];
      // TDP comes from the two bytes at offsets 8 and 9, copied into their own array for
      // twoBytesToInt.
      System.arraycopy(raw, 8, tdpRaw, 0, 2);
      this.tdp = ByteUtility.twoBytesToInt(tdpRaw);
      this.maxJunctionTemp = raw[10];
      this.highPrioriyAPICIDIndex = raw[11];
    }
    
    public byte getConfigControl() {
      return configControl;
    }
    public byte getHighPriorityCoreCount() {
      return highPriorityCoreCount;
    }
    public byte getHighPriorityFrequency() {
      return highPriorityFrequency;
    }
    public byte getLowPriorityCoreCount() {
      return lowPriorityCoreCount;
    }
    public byte getLowPriorityFrequency() {
      return lowPriorityFrequency;
    }
    public int getTdp() {
      return tdp;
    }
    public byte getMaxJunctionTemp() {
      return maxJunctionTemp;
    }
    
  }
  
  /**
   * Filled only by the constructor, in stored order, so index i holds configuration i as printed
   * by toFormatedString.
   */
  ArrayList<Configuration> configs = new ArrayList<>();
  
  byte[] socketNumber = getTypeLength(BYTE);
  byte[] structureVersion = getTypeLength(BYTE);
  byte[] numberOfConfigurations = getTypeLength(BYTE);
  byte[] currentActiveConfiguration = getTypeLength(BYTE);
  /**
   * Eight-byte field read last among the initializers, before the constructor requests the 32-byte
   * configuration blocks.
   */
  byte[] reserve1 = getTypeLength(8);
  
  public SpeedSelectConfig(byte[] raw) {
    super(raw);
    
    // The count is a signed byte: 0x02 gives two 32-byte blocks, while any byte of 0x80 or above
    // is negative and yields no configurations.
    for (int i = 0; i < numberOfConfigurations[0]; i++) {
      byte[] configRaw = getTypeLength(32);
      
      Configuration config = new Configuration();
      config.fromRaw(configRaw);
      configs.add(config);
    }
    
  }

  int getSocketNumber() {
    return socketNumber[0];
  }
  
  int getStructureVersion() {
    return structureVersion[0];
  }
  
  int getNumberOfConfigurations() {
    return numberOfConfigurations[0];
  }
  
  int getCurrentActiveConfiguration() {
    return currentActiveConfiguration[0];
  }
  

  @Override
  public String toFormatedHeader() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(String.format("\n"));
    buffer.append(String.format(" %-30s | %40s \n", "Item", "Value"));
    buffer.append(String.format(" %-30s | %40s \n", "-------------------------", "------------------------------------"));
    return buffer.toString();
  }
  
  @Override
  public String toFormatedString() {
    StringBuffer buffer = new StringBuffer();

    buffer.append(String.format(" %-30s | %40s \n", "SocketNumber", getSocketNumber()));
    buffer.append(String.format(" %-30s | %40s \n", "numberOfConfigurations", getNumberOfConfigurations()));
    buffer.append(String.format(" %-30s | %40s \n", "currentActiveConfiguration", getCurrentActiveConfiguration()));
    
    // Uses the same signed count as the constructor, so i stays within the entries added to
    // configs.
    for (int i = 0; i < getNumberOfConfigurations(); i++) {
      buffer.append(String.format("\n"));
      buffer.append("--------------------------------------------------------------------------\n");
      buffer.append("Configuration " + i + "\n");
      buffer.append("--------------------------------------------------------------------------\n");
      
      Configuration conf = configs.get(i);
      buffer.append(String.format(" %-30s | %40s \n", "Control Value", conf.getConfigControl()));
      buffer.append(String.format(" %-30s | %40s \n", "High Priority Core Count", conf.getHighPriorityCoreCount()));
      buffer.append(String.format(" %-30s | %40s \n", "High Priority Base Frequency", conf.getHighPriorityFrequency()));
      buffer.append(String.format(" %-30s | %40s \n", "Low Priority Core Count", conf.getLowPriorityCoreCount()));
      buffer.append(String.format(" %-30s | %40s \n", "Low Priority Base Frequency", conf.getLowPriorityFrequency()));
      buffer.append(String.format(" %-30s | %40s \n", "TDP", conf.getTdp()));
      buffer.append(String.format(" %-30s | %40s \n", "Max Junction Temp", conf.getMaxJunctionTemp()));
      
    }
    
    return buffer.toString();
  }
}
