/*
 * Saves the collected SNMPv1 traps to a binary file made of a fixed ASCII header string followed
 * by one record per trap. Each record is the trap's raw data length and then its data bytes.
 * execute uses the same checks, messages and status codes as TrapSaveCommand; only the file format
 * differs.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.trap.Receiver;
import com.velvera.ipmi.trap.traps.SNMPv1Trap;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TrapSavePETCommand extends Command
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

  public boolean save(String filename)
  {
    File file = new File(filename);
    FileOutputStream f;
    try
    {
      f = new FileOutputStream(file);
    }
    catch (FileNotFoundException e)
    {
      // Returns false when the file cannot be opened.
      return false;
    }

    DataOutputStream out = new DataOutputStream(f);
    try
    {
      // Write the File Header
      out.writeBytes("velvera-trap-v1");

      // Write the Trap Data
      for (int i = 0; i < Receiver.getInstance().getTrapCollector().getTrapV1Count(); i++)
      {
        SNMPv1Trap trap = (SNMPv1Trap) Receiver.getInstance().getTrapCollector().getSNMPv1Traps().get(i);
        // Each record is one length byte followed by that many data bytes; writeByte stores only
        // the low eight bits of getDataLength().
        out.writeByte(trap.getDataLength());
        out.write(trap.getDataBuff(), 0, trap.getDataLength());
      }

      out.close();
      f.close();
    }
    catch (IOException e)
    {
      // On a write failure only the file stream is closed, and whatever was already written stays
      // in the file.
      try
      {
        f.close();
      }
      catch (IOException e2)
      {
      }
      return false;
    }
    return true;
  }
}
