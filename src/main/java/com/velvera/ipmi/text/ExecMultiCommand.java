/*
 * Runs shell commands from a file the same way as exec, but each instance owns its ShellCommand
 * and execution is not synchronized, so several runs can proceed at once. It never checks for
 * interrupts, so each pass reads the file to its end. With loop 0 it repeats until a read error.
 */
package com.velvera.ipmi.text;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ExecMultiCommand extends Command
{
  String filename;
  /**
   * Created on the first execute and kept for later executes of this instance.
   */
  ShellCommand shell = null;
  int loop = 1;
  int delay = 0;

  public void execute() {
    if (!preValidate()) {
      this.statusCode = 147;
      return;
    }
    int i = 0;

    if (this.shell == null) {
      this.shell = new ShellCommand();
      this.shell.newParser();
    }
    this.shell.setConfig(getConfig());
    try {
      do {
        BufferedReader br = new BufferedReader(new FileReader(this.filename));
        try {
        while (true) {
          String line = br.readLine();
          if (line == null) {
            break;
          }
          if ((line.length() == 0) || (line.startsWith("#")))
            continue;
          String s1 = this.loop == 0 ? "" : new StringBuilder().append("/").append(this.loop).toString();
          MOut.getForCommand(this).println("exec[" + (i + 1) + s1 + "][" + 
            this.delay + "]>" + line);
          this.shell.processCommand(line);
          delay();
        }
        } finally {
          br.close();
        }
        ++i;
      }
      while (i != this.loop);
    }
    catch (FileNotFoundException e) {
      MOut.getForCommand(this).println(e.getMessage());
      this.statusCode = 149;
      return;
    } catch (IOException e) {
      this.statusCode = 148;
      MOut.getForCommand(this).println(e.getMessage());
      return;
    }
    this.statusCode = 0;
  }

  private void delay() {
    if (this.delay == 0)
      return;
    try {
      // An interrupt only cuts this sleep short. The flag is not restored, so the run goes on with
      // the next line.
      Thread.sleep(this.delay * 1000);
    }
    catch (InterruptedException localInterruptedException) {
    }
  }

  private void initVariable() {
    this.loop = 1;
    this.delay = 0;
  }

  private boolean preValidate() {
    // Defaults are reset before parsing, and the same rules as exec apply: loop and delay must be
    // non-negative integers.
    initVariable();

    if ((this.parameters == null) || (this.parameters.length < 1)) {
      MOut.getForCommand(this).println("Usage: exec < file> [loop] [delay]");
      MOut.getForCommand(this).println("       file = file name");
      MOut.getForCommand(this).println("       loop = 0 infinite loop");
      MOut.getForCommand(this).println("       delay in second");
      return false;
    }
    if (this.parameters.length >= 1) {
      this.filename = this.parameters[0];
    }
    if (this.parameters.length >= 2)
      try {
        this.loop = Integer.parseInt(this.parameters[1]);
      } catch (NumberFormatException e) {
        MOut.getForCommand(this).println(e.getMessage());
        return false;
      }
    if (this.loop < 0) {
      MOut.getForCommand(this).println("loop cannot less then 0");
      return false;
    }
    if (this.parameters.length >= 3) {
      try {
        this.delay = Integer.parseInt(this.parameters[2]);
      } catch (NumberFormatException e) {
        MOut.getForCommand(this).println(e.getMessage());
        return false;
      }
    }
    if (this.delay < 0) {
      MOut.getForCommand(this).println("delay cannot less then 0");
      return false;
    }
    return true;
  }
}
