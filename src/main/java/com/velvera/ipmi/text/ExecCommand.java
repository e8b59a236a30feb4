/*
 * Runs shell commands read line by line from a file, repeating the whole file loop times and
 * sleeping delay seconds after each command. Execution goes through a static synchronized method
 * that shares one ShellCommand across all instances, so only one exec runs at a time, and the
 * shared shell takes each caller's config before use. An interrupt stops both the line reading and
 * the repetition.
 */
package com.velvera.ipmi.text;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ExecCommand extends Command
{
  String filename;
  int loop = 1;
  int delay = 0;
  /**
   * Created lazily on the first run and reused by every later run of any instance.
   */
  static ShellCommand shell;

  public void execute()
  {
    if (!preValidate())
    {
      this.statusCode = 147;
      return;
    }
    executeInternal(this);
  }

  private static synchronized void executeInternal(ExecCommand command)
  {
    int i = 0;

    if (shell == null) {
      shell = new ShellCommand();
      shell.newParser();
    }
    // Set on each run because the shell is shared and may still hold another caller's config.
    shell.setConfig(command.getConfig());
    try
    {
      do
      {
        BufferedReader br = new BufferedReader(new FileReader(command.filename));
        try
        {
        // Checked before each line. Because delay() restores the interrupt flag, an interrupted
        // sleep ends the run after the current command.
        while (!Thread.currentThread().isInterrupted())
        {
          String line = br.readLine();
          if (line == null) {
            break;
          }
          // Blank lines and lines starting with "#" are skipped without a delay.
          if ((line.length() == 0) || (line.startsWith("#")))
            continue;
          // Loop 0 shows no total. For example, pass 2 of 3 with a 5 s delay prints
          // "exec[2/3][5]>cmd".
          String s1 = command.loop == 0 ? "" : new StringBuilder().append("/").append(command.loop).toString();
          MOut.getForCommand(command).println("exec[" + (i + 1) + s1 + "][" + 
            command.delay + "]>" + line);
          shell.processCommand(line);
          command.delay();
        }
        }
        finally
        {
        br.close();
        }
        // With loop 0, i is at least 1 here and never equals 0, so the loop only ends on an I/O
        // error or an interrupt.
        ++i;
      }
      while (i != command.loop && !Thread.currentThread().isInterrupted());
    }
    catch (FileNotFoundException e)
    {
      MOut.getForCommand(command).println(e.getMessage());
      // A missing file gives 149 and other read errors give 148. A run stopped by interrupt still
      // ends with 0.
      command.statusCode = 149;
      return;
    } catch (IOException e) {
      command.statusCode = 148;
      MOut.getForCommand(command).println(e.getMessage());
      return;
    }
    command.statusCode = 0;
  }

  private void delay()
  {
    if (this.delay == 0)
      return;
    try
    {
      Thread.sleep(this.delay * 1000);
    }
    catch (InterruptedException localInterruptedException)
    {
      // The flag is restored so the line loop and the pass loop both see the interrupt and stop.
      Thread.currentThread().interrupt();
    }
  }

  private void initVariable() {
    this.loop = 1;
    this.delay = 0;
  }

  private boolean preValidate() {
    // Defaults are restored before each parse so loop and delay values from an earlier call don't
    // carry over.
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
    // Zero is accepted and means repeat until interrupted or until a read error.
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
