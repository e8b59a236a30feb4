/*
 * Reads the SEL info record over IPMI and prints its entry count, version, free space, and the
 * most recent add and erase times, then sets status 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.SELInfo;

public class SELInfoCommand extends SuperBladeCommand {
  public void runCommand() throws Exception {
    IPMISELCommand ipmiSELCommand = new IPMISELCommand(null);
    ipmiSELCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    
    SELInfo selInfoModal = ipmiSELCommand.getSELInfoModal();
    
    MOut.getForCommand((Command)this).println("Total Entries:\t\t" + selInfoModal.getLogEntries());
    MOut.getForCommand((Command)this).println("SEL Version:\t\t" + selInfoModal.getSELVersionString());
    MOut.getForCommand((Command)this).println("Free Space:\t\t" + selInfoModal.getFreeSpace() + "bytes");
    // Both timestamps are raw four-byte SEL times converted to text by `fourByteToDateFormat2`,
    // the same conversion the CSV export uses for entry times.
    MOut.getForCommand((Command)this).println("Recent Entry Added:\t" + ByteUtility.fourByteToDateFormat2(selInfoModal.getMostRecentAdditionTimeStamp()));
    MOut.getForCommand((Command)this).println("Recent Entry Erased:\t" + ByteUtility.fourByteToDateFormat2(selInfoModal.getMostRecentEraseTimeStamp()));    
    
    statusCode = 0;
  }
}
