/*
 * Toggles a recursive flag on the "redfish biosConfiguration menu" argument node of the original
 * parser. When the flag turns on, the node's children are rebuilt from the device's attributes and
 * sorted. The same command line, plus any parameters, is then parsed again and executed. When the
 * flag turns off, the commands available under the node are printed instead. Either way, the
 * parser's argument tree is changed in place.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.Argument;
import com.velvera.ipmi.text.Command;
import com.velvera.ipmi.text.CommandIncompleteException;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.Parser;

import java.util.ArrayList;

public class BIOSConfigurationMenuCommand extends BIOSConfigurationBaseCommand {
    private static final String level1Name = "redfish";
    private static final String level2Name = "biosConfiguration";
    private static final String level3Name = "menu";

    @Override
    public void runCommand() throws Exception {
        if (!super.isCommandAvailable()) {
            return;
        }
        BIOSConfigurationHelper tmpHelper = new BIOSConfigurationHelper(super.getConfig());
        Argument arg = getOriginalParser().getArgumentRoot().getArgument("redfish");
        Argument argMenu = null;
        if (arg != null) arg = arg.getArgument("biosConfiguration");
        if (arg != null) argMenu = arg.getArgument("menu");
        if (argMenu == null) {
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
            return;
        }
        // A non-recursive node is reset to 0 first, so the XOR below flips between 0 and 1. From 0
        // it becomes 1 and the menu is filled; from 1 it becomes 0 and help is printed.
        if (argMenu.isNonRecursiveType())
            argMenu.setRecursiveType(0);
        argMenu.setRecursiveType(argMenu.getRecursiveType() ^ 1); //toggle the recursive flag

        if (argMenu.getRecursiveType() == 1) {
            //biosMenu now in recursive type, try to fill in the argument
            Argument.clearNextArgument(argMenu);
            if (!tmpHelper.setAttributeMenu(argMenu)) {
                MOut.getForCommand(this).println("Failed");
                statusCode = 149;
                return;
            }
            //biosMenu get all the options (redfish biosConfiguration), run parse/command it.
            Argument.sort(argMenu);
            ArrayList<String> biosMenuCommandLine = new ArrayList<>();
            biosMenuCommandLine.add(level1Name);
            biosMenuCommandLine.add(level2Name);
            biosMenuCommandLine.add(level3Name);
            if (parameters != null) {
                for (String commandArgs : parameters) {
                    biosMenuCommandLine.add(commandArgs);
                }
            }
            if (getOriginalParser().getArgumentRoot() != null) {
                Parser tmpParser = getOriginalParser();
                Command tmpCommand = null;
                try {
                    // An incomplete command line leaves tmpCommand null, and the method returns
                    // without setting statusCode.
                    tmpCommand = tmpParser.parse(getOriginalParser().getArgumentRoot(), biosMenuCommandLine.stream().toArray(String[]::new));
                } catch (CommandIncompleteException e) {
                }
                if (tmpCommand == null) {
                    return;
                }
                try {
                    // The parsed command gets this command's config and parser, so it runs against
                    // the same target and argument tree.
                    tmpCommand.setConfig(this.config);
                    tmpCommand.setOriginalParser(tmpParser);
                    tmpCommand.execute();
                } catch (Exception e) {
                    MOut.getForParser(tmpParser).println(e.getMessage());
                    statusCode = 149;
                    return;
                }
            }
        }else {
            ArrayList<String> prePara = new ArrayList<>();
            prePara.add(level1Name);
            prePara.add(level2Name);
            prePara.add(level3Name);
            getOriginalParser().printPreParameter(prePara);
            getOriginalParser().helpPrintAvailableCommand(argMenu);
        }
        // Reached after the help branch, or after the parsed command runs without throwing.
        statusCode = 0;
    }
}
