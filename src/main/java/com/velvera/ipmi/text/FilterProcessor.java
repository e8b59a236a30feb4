/*
 * Splits a command line at its first "|" into a trimmed command part and filter part, keeping the
 * raw input in orginal. A single shared instance holds the last result, so callers read command
 * and filter right after check.
 */
package com.velvera.ipmi.text;

class FilterProcessor
{
  public String orginal;
  public String command;
  public String filter;
  public static FilterProcessor instance = new FilterProcessor();

  public static FilterProcessor getInstance() {
    return instance;
  }

  public boolean check(String cmd) {
    this.orginal = cmd;
    // Only the first bar splits, so "a | b | c" gives command "a" and filter "b | c". With no bar
    // it returns false, and command and filter keep their previous values.
    if (cmd.indexOf("|") != -1) {
      int index = cmd.indexOf("|");
      this.command = cmd.substring(0, index);
      this.filter = cmd.substring(index + 1, cmd.length());
      this.command = this.command.trim();
      this.filter = this.filter.trim();

      return true;
    }
    return false;
  }
}
