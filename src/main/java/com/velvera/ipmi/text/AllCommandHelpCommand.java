package com.velvera.ipmi.text;

/**
 * Lists every command of the tree, or only those whose name or description holds the keyword.
 */
public class AllCommandHelpCommand extends Command {
	@Override
	public void execute() throws Exception {
		Parser parser = getOriginalParser();
		if (parameters == null) {
			parser.printAllCommandsHelp(parser.argumentRoot);
		} else {
			parser.printAllCommandsHelpByKeyword(parser.argumentRoot, parameters[0]);
		}
		statusCode = IPMIExitCode.NoError;
	}
}
