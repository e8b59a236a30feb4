/*
 * Saves the collected SNMPv1 traps as text to the file named by the first parameter. execute
 * checks for traps before it checks for a name, so with no traps a missing name goes unreported.
 * statusCode is 0x93 only when the name is missing and 0 otherwise, including when save returns
 * false.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.trap.Receiver;
import com.velvera.ipmi.trap.traps.SNMPv1Trap;

import java.io.FileNotFoundException;
import java.io.PrintStream;

public class TrapSaveCommand extends Command
{
  public void execute() throws Exception
  {
    int totalTrap = Receiver.getInstance().getTrapCollector().getTrapV1Count();

    if (totalTrap == 0)
    {
      MOut.G(this).println("No SNMPv1 trap received");
      statusCode = 0;
      return;
    }

    if (parameters == null || parameters.length < 1)
    {
      MOut.G(this).print("Filename required");
      statusCode = 0x93;
      return;
    }

    String filename = parameters[0];
    if (save(filename))
    {
      MOut.G(this).print("\"" + filename + "\" file saved");
    }
    else
    {
      MOut.G(this).print("save \"" + filename + "\" file failed");

    }

    statusCode = 0;
  }

  /**
   * Writes the same text layout that TrapListCommand prints. Returns false when the file cannot
   * be opened or written. PrintStream(String) truncates an existing file.
   */
  public boolean save(String filename)
  {
    PrintStream p;
    try
    {
      p = new PrintStream(filename);
    }
    catch (FileNotFoundException e)
    {
      return false;
    }

    for (int i = 0; i < Receiver.getInstance().getTrapCollector().getTrapV1Count(); i++)
    {
      SNMPv1Trap trap = (SNMPv1Trap) Receiver.getInstance().getTrapCollector().getSNMPv1Traps().get(i);
      p.println("\n-------------------------------------------------------------------------");
      p.print("Trap (" + (i + 1) + ")");
      p.print(trap.dumpFormatTrap());
    }

    p.close();

    // PrintStream does not throw IOException on writes, so its error flag is the only sign that a
    // print or the close failed.
    return !p.checkError();
  }
}
