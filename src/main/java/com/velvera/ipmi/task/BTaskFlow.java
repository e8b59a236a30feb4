package com.velvera.ipmi.task;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.task.mbtauto.MBTConfig;
import com.velvera.ipmi.text.Command;
import com.velvera.ipmi.text.CommandIncompleteException;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.MOutFactory;
import com.velvera.ipmi.text.Parser;

import java.util.ArrayList;

/**
 * Runs a list of commands in order on one parser and one output buffer. It stops at the first
 * parse failure (180), non-background command (154) or nonzero status.
 */
public class BTaskFlow extends BTask {

    private String[][] cmdStringArray;

    static final int LOGIN_RETRY_COUNT_LIMIT = 3;
    private int loginRetryIndex = 1;
    private int loginRetryCount = 0;


    public BTaskFlow(String ip, String id, String pw, String[][] cmdStringArray) {
        this.ip = ip;
        this.id = id;
        this.pw = pw;
        this.cmdStringArray = cmdStringArray;
    }

    /**
     * The first account supplies the initial credentials, so the list must not be empty.
     * retryLogin starts from index 1.
     */
    public BTaskFlow(String ip, String[][] cmdStringArray, ArrayList<MBTConfig.IPMIAccount> ipmiAccounts) {
        this.ip = ip;
        this.id = ipmiAccounts.get(0).getUsername();
        this.pw = ipmiAccounts.get(0).getPassword();
        this.ipmiAccounts = ipmiAccounts;
        this.cmdStringArray = cmdStringArray;
    }

    public void runTask() {
        parser = new Parser();
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(ip);
        config.setUserName(id);
        config.setPassword(pw);
        aMout = MOutFactory.createMOutInstanceWtihBufferOutput();
        MOut.addMOut(parser, aMout);
        for (int i = 0; i < cmdStringArray.length; i++) {
            // Substitutes in place in the caller's array, so the logged line and the parsed
            // command both carry the replaced values.
            replaceVariable(cmdStringArray[i]);
            cmdString = cmdStringArray[i];
            aMout.println("\n" + (i + 1) + " >" + getCommandString());
            Command command = null;
            try {
                command = parser.parse(parser.getArgumentRoot(), cmdStringArray[i]);
            } catch (CommandIncompleteException e) {
            }
            if (command == null) {
                exitCode = 180;
                return;
            }
            if (command.isSupportBackgroundModeForTaskRunCommand == false) {
                exitCode = 154;
                return;
            }
            int statusCode;
            try {
                // Re-run the same command with the next account while login fails
                while (true) {
                    // The config is reapplied on every pass because retryLogin rewrites the
                    // username and password on this same object.
                    command.setConfig(config);
                    command.setOriginalParser(parser);
                    try {
                        command.execute();
                    } catch (Exception e) {
                        throw e;
                    }
                    statusCode = command.getStatusCode();
                    // Only status 146 causes another attempt with the next stored account. Any
                    // other status ends the loop.
                    if (statusCode == 146 && retryLogin(config)) {
                        continue;
                    }
                    aMout.println("[Exit Code =" + statusCode + "]");
                    break;
                }
            } catch (Exception e) {
                MOut.getForCommand(command).println(e.getMessage());
                return;
            }
            if (statusCode != 0) {
                exitCode = statusCode;
                return;
            }
        }
    }

    // Replaces $DATETIME, $DATE, $TIME and the task's variables in the given arguments
    public void replaceVariable(String[] s) {
        BTaskVariable var = BTaskManager.getInstance().getBTaskVariable(taskID);
        if (var == null) return;
        // putBTaskVariable always adds $TASKID, so names is never empty. The date substitutions
        // inside the inner loop therefore still run.
        String[] names = var.getNames();

        for (int i = 0; i < s.length; i++) {
            for (int j = 0; j < names.length; j++) {

                if (s[i].indexOf("$DATETIME") != -1) {
                    String v = s[i].replace("$DATETIME", ByteUtility.getDateTimeShortString());
                    s[i] = v;
                }

                // $DATETIME has already been replaced above, so this only sees a standalone $DATE.
                // Swapping the two blocks would leave "TIME" behind the date.
                if (s[i].indexOf("$DATE") != -1) {
                    String v = s[i].replace("$DATE", ByteUtility.getDateShortString());
                    s[i] = v;
                }

                if (s[i].indexOf("$TIME") != -1) {
                    String v = s[i].replace("$TIME", ByteUtility.getTimeShortString());
                    s[i] = v;
                }

                // Names are plain substrings taken in sorted order, so a shorter name is replaced
                // inside a longer one that it prefixes.
                if (s[i].indexOf(names[j]) != -1) {
                    String v = s[i].replace(names[j], var.get(names[j]));
                    s[i] = v;
                }
            }
        }
    }

    public String getMessageDisplay(boolean withTitle) {
        String mOutString;
        if (getMOut() != null) {
            mOutString = getMOut().getBufferContent();
        } else {
            mOutString = "No Message";
        }
        String s = "";
        if (withTitle) s += "TaskID : " + taskID + " [" + getStateString() + "]" + "\n";
        s += mOutString + "\n";
        if (withTitle) s += "TaskID : " + taskID + " [" + getStateString() + "]" + "\n";
        return s;
    }

    /**
     * Shows plain substring replacement: it prints "TODAY_CC_DDD_BBBB".
     */
    public static void main(String[] args) {
        String s1 = "$AAA_CC_DDD_BBBB";
        String s2 = "$AAA";
        String tmp = s1.replace(s2, "TODAY");
        System.out.println(tmp);
    }

    /**
     * The index and count carry over across all commands of the flow. With two accounts the
     * retries go account 1, 0, 1, 0, 1, 0, which is six retries after the first attempt. After
     * that every call returns false for the rest of the task.
     */
    private boolean retryLogin(IPMIInterfaceConfig config) {
        if (ipmiAccounts == null || ipmiAccounts.size() <= 0) return false;
        if (loginRetryIndex > ipmiAccounts.size() || loginRetryCount >= LOGIN_RETRY_COUNT_LIMIT) {
            loginRetryIndex = 0;
            return false;
        } else {
            if (loginRetryIndex == ipmiAccounts.size()) {
                loginRetryCount++;
                loginRetryIndex = 0;
            }
            config.setUserName(ipmiAccounts.get(loginRetryIndex).getUsername());
            config.setPassword(ipmiAccounts.get(loginRetryIndex).getPassword());
            // id and pw follow the current account so getCommandString shows which one is in use.
            id = ipmiAccounts.get(loginRetryIndex).getUsername();
            pw = ipmiAccounts.get(loginRetryIndex).getPassword();
            loginRetryIndex++;
            return true;
        }
    }
}
