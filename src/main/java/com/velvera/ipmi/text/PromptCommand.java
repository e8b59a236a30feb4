/*
 * Switches single fields of the status prompt on or off through the StatusPrompt singleton. It
 * takes exactly two parameters, a field type and on or off, and both are matched ignoring case.
 * Each recognised type maps to one setter. A bad on/off value, or any parameter count other than
 * two, prints the usage text instead.
 */
package com.velvera.ipmi.text;

public class PromptCommand extends SuperBladeCommand {

    public PromptCommand() {
        super();
    }

    /**
     * Called both for a wrong parameter count and for a second word that is neither on nor off.
     */
    public void printUsage() {
        MOut.getForCommand(this).println("Usage: prompt <type> <on|off>");
        MOut.getForCommand(this).println("  username <on|off> : show/hide username");
        MOut.getForCommand(this).println("  ip <on|off>       : show/hide IP address");
        MOut.getForCommand(this).println("  mb <on|off>       : show/hide Motherboard product Model");
        MOut.getForCommand(this).println("  acpi <on|off>     : show/hide ACPI status");
        MOut.getForCommand(this).println("  power <on|off>    : show/hide power watts");
        MOut.getForCommand(this).println("  fwver <on|off>    : show/hide BMC firmware ver");
        MOut.getForCommand(this).println("  time <on|off>     : show/hide Current time");
        MOut.getForCommand(this).println("  all <on|off>      : show/hide all information");
        MOut.getForCommand(this).println("  * The change will be stored to config file");
    }

    @Override
    public void runCommand() throws Exception {
        // Exactly two parameters are needed, so "prompt ip" alone or "prompt ip on now" goes to
        // the usage branch.
        if (parameters != null && parameters.length == 2) {
            String t = parameters[0];
            String p = parameters[1];

            // The type checks are separate ifs rather than else-ifs. Because the names differ, at
            // most one of them matches. An unrecognised type such as "prompt host on" matches none
            // and prints nothing.
            if (t.equalsIgnoreCase("username")) {
                if (p.equalsIgnoreCase("on")) {
                    StatusPrompt.getInstance().setFlag_username(true);
                } else if (p.equalsIgnoreCase("off")) {
                    StatusPrompt.getInstance().setFlag_username(false);
                } else {
                    // For example, "prompt username yes" prints usage and leaves the username flag
                    // as it was.
                    this.printUsage();
                }

            }

            if (t.equalsIgnoreCase("ip")) {
                if (p.equalsIgnoreCase("on")) {
                    StatusPrompt.getInstance().setFlag_ip(true);
                } else if (p.equalsIgnoreCase("off")) {
                    StatusPrompt.getInstance().setFlag_ip(false);
                } else {
                    this.printUsage();
                }

            }

            // The short type mb drives the mbName flag, shown as the motherboard model.
            if (t.equalsIgnoreCase("mb")) {
                if (p.equalsIgnoreCase("on")) {
                    StatusPrompt.getInstance().setFlag_mbName(true);
                } else if (p.equalsIgnoreCase("off")) {
                    StatusPrompt.getInstance().setFlag_mbName(false);
                } else {
                    this.printUsage();
                }

            }

            // The acpi type drives the ACPI flag.
            if (t.equalsIgnoreCase("acpi")) {
                if (p.equalsIgnoreCase("on")) {
                    StatusPrompt.getInstance().setFlag_ACPI(true);
                } else if (p.equalsIgnoreCase("off")) {
                    StatusPrompt.getInstance().setFlag_ACPI(false);
                } else {
                    this.printUsage();
                }

            }

            // The power type drives the powerW flag, shown as power in watts.
            if (t.equalsIgnoreCase("power")) {
                if (p.equalsIgnoreCase("on")) {
                    StatusPrompt.getInstance().setFlag_powerW(true);
                } else if (p.equalsIgnoreCase("off")) {
                    StatusPrompt.getInstance().setFlag_powerW(false);
                } else {
                    this.printUsage();
                }

            }

            // The fwver type drives the fwVer flag.
            if (t.equalsIgnoreCase("fwver")) {
                if (p.equalsIgnoreCase("on")) {
                    StatusPrompt.getInstance().setFlag_fwVer(true);
                } else if (p.equalsIgnoreCase("off")) {
                    StatusPrompt.getInstance().setFlag_fwVer(false);
                } else {
                    this.printUsage();
                }

            }

            if (t.equalsIgnoreCase("time")) {
                if (p.equalsIgnoreCase("on")) {
                    StatusPrompt.getInstance().setFlag_time(true);
                } else if (p.equalsIgnoreCase("off")) {
                    StatusPrompt.getInstance().setFlag_time(false);
                } else {
                    this.printUsage();
                }

            }

            // all goes through its own setter, setFlag_All, rather than calling the seven setters
            // above one by one.
            if (t.equalsIgnoreCase("all")) {
                if (p.equalsIgnoreCase("on")) {
                    StatusPrompt.getInstance().setFlag_All(true);
                } else if (p.equalsIgnoreCase("off")) {
                    StatusPrompt.getInstance().setFlag_All(false);
                } else {
                    this.printUsage();
                }

            }

        } else {

            this.printUsage();
            // The usage branch still reports status 0.
            statusCode = 0;


        }

    }
}
