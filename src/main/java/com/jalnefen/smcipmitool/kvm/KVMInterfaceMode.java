/*
 * Maps the integers 0 and 1 to the two KVM interface modes. getModeNameValue looks a mode up in a
 * map filled once when the enum loads, and returns null for any other value.
 */
package com.jalnefen.smcipmitool.kvm;

import java.util.HashMap;
import java.util.Map;

enum KVMInterfaceMode
{
  JavaPlugIn (0x00),
  HTML5 (0x01);

  private final int value;
  private static final Map<Integer, KVMInterfaceMode> modeMap = new HashMap<Integer, KVMInterfaceMode>();
  static {
    for (KVMInterfaceMode mode : KVMInterfaceMode.values()) {
      modeMap.put(mode.getValue(), mode);
    }
  }

  KVMInterfaceMode(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  public static KVMInterfaceMode getModeNameValue(int mode){
    return modeMap.get(mode);
  }
}
