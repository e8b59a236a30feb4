package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends Command rather than MicroBladeCommand, so execute does its own CMM check, session
 * handling and argument parsing.
 */
public class MicroBladeBiosCommand extends Command {
    @Override
    public void execute() throws Exception {
        if (!validateForCMM()) {
            statusCode = 153; // CMM_COMMAND
            return;
        }
        // No arguments is treated as a help request and ends with status 0.
        if (getParameters() == null || getParameters().length < 1) {
            MOut.getForCommand(this).println("[<blade index> [node index]] <BIOSFilename> is required");
            MOut.getForCommand(this).println("");
            MOut.getForCommand(this).println("Ex: Update the bios of b1 node 3.");
            MOut.getForCommand(this).println("IPMI>microblade bios b1 3 C:\\bios100.bin");
            MOut.getForCommand(this).println("Ex: Update the bios of all nodes of b12.");
            MOut.getForCommand(this).println("IPMI>microblade bios b12 C:\\bios100.bin");
            MOut.getForCommand(this).println("Ex: Update the bios of all nodes.");
            MOut.getForCommand(this).println("IPMI>microblade bios C:\\bios100.bin");
            MOut.getForCommand(this).println("");
            MOut.getForCommand(this).println("Please use \"task\" command to manage the BIOS update tasks.");
            statusCode = 0;
        } else {
            IPMIMicroBladeOEMCommand c = new IPMIMicroBladeOEMCommand(null);
            ISessionController ss = SessionControllerFactory.createSessionController(this.config, c);
            // When no session can be created, execute returns without setting statusCode here.
            if (ss == null) {
                return;
            }
            String fPath = null;
            BladeRemoteInfo[] infos = null;
            int nn = 0;
            // The argument count selects the scope. One argument updates every node of all blades,
            // two target all nodes of one blade, and three or more target one node of one blade,
            // with extra arguments ignored. nn stays 0 for the first two forms, which later
            // selects the all-nodes loop.
            if (getParameters().length == 1) {
                fPath = getParameters()[0];
                infos = c.getAllBladeRemoteInfo(28);
                nn = 0;
            } else if (getParameters().length == 2) {
                String idx = getParameters()[0];
                fPath = getParameters()[1];
                // A negative index is treated as an unrecognised blade name.
                byte ii = (byte) NodeSensorInfo.getBladeIndex(idx);
                if (ii < 0) {
                    MOut.getForCommand(this).println("The blade index must be A1-A14 or B1-B14");
                    statusCode = 147; // INVALID_COMMAND_LINE
                    ss.closeSession();
                    return;
                }
                infos = new BladeRemoteInfo[1];
                infos[0] = c.getBladeRemoteInfo(ii);
                // Only blade presence is checked here; this blade info later supplies each node's
                // address and credentials.
                if (!infos[0].isPresent()) {
                    MOut.getForCommand(this).println("Blade " + idx + " is not presented");
                    statusCode = 151; // NODE_NOT_A_FOUND
                    ss.closeSession();
                    return;
                }
            } else {
                String idx = getParameters()[0];
                try {
                    // A non-numeric node index closes the session before the NumberFormatException
                    // propagates.
                    nn = Integer.parseInt(getParameters()[1]);
                } catch (NumberFormatException e) {
                    ss.closeSession();
                    throw e;
                }
                fPath = getParameters()[2];
                byte ii = (byte) NodeSensorInfo.getBladeIndex(idx);
                if (ii < 0) {
                    MOut.getForCommand(this).println("The blade index must be A1-A14 or B1-B14");
                    statusCode = 147; // INVALID_COMMAND_LINE
                    ss.closeSession();
                    return;
                }
                // The node index is 1-based on the command line; e.g. "b1 3 file" gives nn = 3 and
                // later reads node info at index 2.
                if (nn < 1 || nn > 4) {
                    MOut.getForCommand(this).println("The node index must be 1-4");
                    statusCode = 147; // INVALID_COMMAND_LINE
                    ss.closeSession();
                    return;
                }
                infos = new BladeRemoteInfo[1];
                infos[0] = c.getBladeRemoteInfo(ii);
                if (!infos[0].isPresent()) {
                    MOut.getForCommand(this).println("Blade " + idx + " Node " + nn + " is not presented");
                    statusCode = 151; // NODE_NOT_A_FOUND
                    ss.closeSession();
                    return;
                }
            }
            // The CMM session is needed only for the blade queries above, so it is closed before
            // the image check and before any task is dispatched.
            ss.closeSession();
            IPMIX9BIOSOEMCommand bios = new IPMIX9BIOSOEMCommand(c.getIPMIInterface());
            IPMIX9BIOSOEMCommand.BIOSInfo info = bios.checkBIOSImage(fPath);
            // An image that checkBIOSImage rejects aborts everything before any task starts, by
            // throwing rather than by setting a status code.
            if (info == null) {
                throw new Exception("BIOS File invalid");
            }
            MOut.getForCommand(this).println(info.toStringFromBIOSImage());
            for (int i = 0; i < infos.length; i++) {
                BladeRemoteInfo infoTmp = infos[i];
                // nn > 0 means a single node: infos holds one blade, and the loop breaks after
                // dispatching node nn-1.
                if (nn > 0) {
                	NodeRemoteInfo nodeInfo = infoTmp.getNodeRemoteInfo(nn-1);
                	
                    // The command line that is actually run carries the decrypted username and
                    // password as plain arguments.
                    String cmd = "task run " + nodeInfo.getBMCPIP() + " " + nodeInfo.getDecryptedUsername() + " " + nodeInfo.getDecryptedPassword() + " bios update " + fPath;
                    // the node password is masked in the echoed command
                    MOut.getForCommand(this).println("task run " + nodeInfo.getBMCPIP() + " " + nodeInfo.getDecryptedUsername() + " ******** bios update " + fPath);
                    // The line is split by getCommandArray and parsed from the original parser's
                    // root, the same as if it had been typed at the prompt.
                    Command subCommand = getOriginalParser().parse(getOriginalParser().argumentRoot, getCommandArray(cmd));
                    // A line that fails to parse (status 180), or a command that cannot run as a
                    // background task (status 154), stops dispatching. Tasks already started for
                    // earlier nodes keep running.
                    if (subCommand == null) {
                        this.statusCode = 180;
            			return;
                    }
                    if (!subCommand.isSupportBackgroundModeForTaskRunCommand) {
                        this.statusCode = 154;
        				return;
                    } else {
                    	// The sub-command gets this command's config and parser before execute, so
                    	// it runs with the same settings and parser.
                    	subCommand.setConfig(config);
                    	subCommand.setOriginalParser(getOriginalParser());
                        subCommand.execute();
                        break;
                    }
                } else {
                    // All-nodes mode walks nodeCount nodes of every blade in infos, blade by
                    // blade.
                    for (int j = 0; j < infoTmp.nodeCount; j++) {
                        NodeRemoteInfo nodeInfo = infoTmp.getNodeRemoteInfo(j);
                        String cmd = "task run " + nodeInfo.getBMCPIP() + " " + nodeInfo.getDecryptedUsername() + " " + nodeInfo.getDecryptedPassword() + " bios update " + fPath;
                        // the node password is masked in the echoed command
                        MOut.getForCommand(this).println("task run " + nodeInfo.getBMCPIP() + " " + nodeInfo.getDecryptedUsername() + " ******** bios update " + fPath);
                        Command subCommand = getOriginalParser().parse(getOriginalParser().argumentRoot, getCommandArray(cmd));
                        if (subCommand == null) {
                            this.statusCode = 180;
                			return;
                        }
                        if (!subCommand.isSupportBackgroundModeForTaskRunCommand) {
                            this.statusCode = 154;
            				return;
                        } else {
                        	subCommand.setConfig(config);
                        	subCommand.setOriginalParser(getOriginalParser());
                            subCommand.execute();
                        }
                    }
                }
            }
            // Status 0 is set only after every selected node's task has been dispatched.
            statusCode = 0;
        }
    }
    
    /**
     * Splits a command line into arguments on whitespace, keeping a double-quoted run as one
     * argument and dropping its surrounding quotes. E.g. task run "a b" c gives [task, run, a b,
     * c], while a token such as x"y" is kept as it is.
     */
    public static final String[] getCommandArray(String line){
		String[] arrString;
		List<String> list = new ArrayList<String>();
		// The lazy quoted alternative is tried first at each position, so a quoted run containing
		// spaces is matched before \S+ could split it.
		Matcher m = Pattern.compile("\".*?\"|\\S+").matcher(line);
		while (m.find())
			list.add(m.group());
		for (int i=0; i<list.size(); i++){
			if(list.get(i).startsWith("\"") && list.get(i).endsWith("\"")){
				String str = list.get(i).substring(1,list.get(i).length()-1);
				list.set(i, str);
			}
		}
		arrString = list.toArray(new String[list.size()]);
		return arrString;
	}

    /**
     * Accepts the configured IP only if its system GUID matches any of the three MicroBlade CMM
     * GUID kinds; otherwise it prints a message and returns false.
     */
    public boolean validateForCMM() {
        // Validation
        byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
        if (!IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID) &&
        	!IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID) &&
        	!IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(systemGUID)) {
            MOut.getForCommand(this).println("This command only supports MicroCMM devices.");
            return false;
        }
        return true;
    }
}
