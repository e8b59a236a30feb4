/*
 * Runs a shell command line while its printed output is collected in a buffer, then writes that
 * buffer to a file, either replacing the file or appending to it. execute first calls preValidate,
 * which puts the option letter, the file name and the remaining words into fields. It then creates
 * any missing parent directories, attaches a buffering MOut to a new ShellCommand parser, runs the
 * commands and writes the buffer out. statusCode ends as 0 on success, 147 on bad arguments and
 * 148 when writing the file throws IOException.
 */
package com.velvera.ipmi.text;

import java.io.File;
import java.io.IOException;

public class ToLogCommand extends Command
{
  String commands;

  String filename;

  int option;

  ShellCommand shell = null;

  public ToLogCommand()
  {
  }

  public void execute()
  {
    if ( !preValidate() )
    {
      statusCode = 147;
      return;
    }

    File file = new File(filename);
    File parent = file.getParentFile();

    // a bare file name has no parent directory to create
    if ( parent != null && !parent.exists() )
    {
      parent.mkdirs();
    }


    shell = new ShellCommand();
    shell.newParser();

    shell.setConfig(this. getConfig());

    MOut out = MOutFactory.createMOutInstanceWtihBufferOutput();

    // The buffer has to be attached before processCommand runs, or the command's output would go
    // elsewhere and the file would get none of it.
    MOut.addMOut(shell.getParser(), out);

    shell.processCommand(commands);

    try
    {
      switch(option)
      {
        case 0:
         out.bufferToFile(filename);
          break;
        case 1:
          out.bufferAppendFile(filename);
      }

      statusCode = 0;
      MOut.G(this).println("Write to " + filename + " Done");
    } catch (IOException e)
    {
      e.printStackTrace();
      statusCode = 148;
    }

    // Reached after both a successful write and a caught IOException, so the parser stops feeding
    // this buffer either way.
    MOut.removeMOut(shell.getParser());

  }


  private boolean preValidate()
  {
    if ( parameters == null || parameters.length < 3)
    {
      usage();
      return false;
    }


    String str = parameters[0];

    if ( str.equalsIgnoreCase("n") )
    {
      option = 0;
    }
    else if ( str.equalsIgnoreCase("a") )
    {
      option = 1;
    }
    else
    {
      usage();
      return false;
    }


    filename = parameters[1];

    commands = "";
    // Every word from index 2 on is joined with a leading space, so "toLog a out.txt sel list"
    // gives commands " sel list".
    for ( int i = 2; i < parameters.length; i++)
    {
      commands += " "  + parameters[i];
    }

    return true;
  }

  public void usage()
  {
    MOut.G(this).println("Usage: toLog <option> <filename> <commands...>");
    MOut.G(this).println("       option");
    MOut.G(this).println("        n: new to file");
    MOut.G(this).println("        a: append to file");
  }

  public static void main(String[] args) throws Exception
  {
    File f = new File("c:\\x1\\x2\\x3\\x4\\x5.txt");

    System.out.println(f.getAbsolutePath());
    System.out.println(f.getCanonicalPath());
    System.out.println(f.getPath());
    System.out.println(f.getParent());
    System.out.println(new File(f.getParent()).mkdirs());

    f.mkdirs();

  }

}
