/*
 * Times the getACPI request over the interface taken from ipmiCMMOEMCommand. It runs one call,
 * then ten and then a hundred in a row, and prints each total and the per-call average in
 * milliseconds.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIGlobalCommand;

public class TestTimeCommand extends SuperBladeCommand {

  public void runCommand() throws Exception {
	IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(ipmiCMMOEMCommand.getIPMIInterface());
    
    MOut.G(this).println("1 command");
    long t1 = System.currentTimeMillis();
        ipmiGlobalCommand.getACPI();
    long t2 = System.currentTimeMillis();
    System.out.println("time = "+(t2-t1)+"ms");

    MOut.G(this).println("10 commands");  
	t1 = System.currentTimeMillis();
    for(int i=0; i<10; i++){
        ipmiGlobalCommand.getACPI();
	}
    t2 = System.currentTimeMillis();
    // The average uses integer division, so 1234 ms over 10 calls prints avg = 123ms.
    System.out.println("time = "+(t2-t1)+"ms,avg = "+(t2-t1)/10+"ms");

    MOut.G(this).println("100 commands");  
	t1 = System.currentTimeMillis();
    for(int i=0; i<100; i++){
        ipmiGlobalCommand.getACPI();
	}
    t2 = System.currentTimeMillis();
    System.out.println("time = "+(t2-t1)+"ms,avg = "+(t2-t1)/100+"ms");
  }

}
