/*
 * Reads the Node Manager version code and prints it as a dotted version string, using a different
 * table depending on the inherited NMType. A failed fetch or a null result prints a message and
 * sets status 148. Every version line printed, including "unknown", ends with status 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINM20Command;

public class NM20VerCommand extends NM20AbstractCommand
{
  public void runNM20Command() throws Exception
  {
    IPMINM20Command.NodeManagerVersion nodeManagerVersion;
    try
    {
      nodeManagerVersion = this.ipmiNM20Command.getNodeManagerVersion();
    }
    catch (Exception e)
    {
      MOut.getForCommand(this).println(e.getMessage());
      this.statusCode = 148;
      return;
    }

    if (nodeManagerVersion == null)
    {
      MOut.getForCommand(this).println("Call getNodeManagerVersion failed");
      this.statusCode = 148;
      return;
    }

    // Under SPS_NM, codes 1 through 8 map in order to 1.0, 1.5, 2.0, 2.5, 3.0, 4.0, 5.0 and 6.0,
    // so code 3 prints 2.0. Any other code prints unknown.
    if (this.NMType == SPS_NM)
    {
      if (nodeManagerVersion.nodeManagerVersion == 1)
      {
        MOut.getForCommand(this).println("Node Manager Version = 1.0");
      }
      else if (nodeManagerVersion.nodeManagerVersion == 2)
      {
        MOut.getForCommand(this).println("Node Manager Version = 1.5");
      }
      else if (nodeManagerVersion.nodeManagerVersion == 3)
      {
        MOut.getForCommand(this).println("Node Manager Version = 2.0");
      }
      else if (nodeManagerVersion.nodeManagerVersion == 4)
      {
        MOut.getForCommand(this).println("Node Manager Version = 2.5");
      }
      else if (nodeManagerVersion.nodeManagerVersion == 5)
      {
        MOut.getForCommand(this).println("Node Manager Version = 3.0");
      }
      else if (nodeManagerVersion.nodeManagerVersion == 6)
      {
        MOut.getForCommand(this).println("Node Manager Version = 4.0");
      }
      else if (nodeManagerVersion.nodeManagerVersion == 7)
      {
        MOut.getForCommand(this).println("Node Manager Version = 5.0");
      }
      else if (nodeManagerVersion.nodeManagerVersion == 8)
      {
        MOut.getForCommand(this).println("Node Manager Version = 6.0");
      }
      else
      {
        MOut.getForCommand(this).println("Node Manager Version = unknown");
      }
    }
    else if (nodeManagerVersion.nodeManagerVersion == 16)
      MOut.getForCommand(this).println("Node Manager Version = 1.0");
    else {
      MOut.getForCommand(this).println("Node Manager Version = unknown");
    }
    this.statusCode = 0;
  }
}
