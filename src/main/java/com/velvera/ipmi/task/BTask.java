package com.velvera.ipmi.task;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.task.mbtauto.MBTConfig;
import com.velvera.ipmi.text.Command;
import com.velvera.ipmi.text.CommandIncompleteException;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.MOutFactory;
import com.velvera.ipmi.text.Parser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * One command run against one BMC with fixed credentials. Status moves WAIT, RUNNING, END once per
 * run, and all output goes to a buffered MOut registered under this task's parser.
 */
public class BTask implements Runnable {
    public static final int STATE_WAIT = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_END = 2;
    public String[] cmdString;
    public long startTime = 0;
    public long endTime = 0;
    protected Parser parser;
    public int status = STATE_WAIT;
    public String taskID;
    public int exitCode;
    public String ip;
    public String id;
    public String pw;
    public ArrayList<MBTConfig.IPMIAccount> ipmiAccounts;
    protected MOut aMout;


    public BTask() {

    }

    public BTask(String ip, String id, String pw, String[] cmdString) {
        this.ip = ip;
        this.id = id;
        this.pw = pw;
        this.cmdString = cmdString;
    }

    public MOut getMOut() {
        return aMout;
    }

    public void run() {
        beforeRunTask();
        // startTime is set before status becomes RUNNING, and endTime before END. A reader that
        // sees END can therefore compute elapsed time from both stamps. The hooks run outside the
        // timed span.
        startTime = Calendar.getInstance().getTime().getTime();
        status = STATE_RUNNING;
        runTask();
        endTime = Calendar.getInstance().getTime().getTime();
        status = STATE_END;
        afterRunTask();
    }

    public void runTask() {
        parser = new Parser();
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(ip);
        config.setUserName(id);
        config.setPassword(pw);
        aMout = MOutFactory.createMOutInstanceWtihBufferOutput();
        // Ties this parser to the task's own buffer so command output lands here.
        // clearMessageLinkForGC undoes this registration.
        MOut.addMOut(parser, aMout);

        Command command = null;
        try {
            // An incomplete command leaves command null and is reported as exit code 180, the same
            // as an unparsable one.
            command = parser.parse(parser.getArgumentRoot(), cmdString);
        } catch (CommandIncompleteException e) {
        }
        if (command == null) {
            exitCode = 180;
            return;
        }
        // Commands not flagged for background mode are never executed and end with 154.
        if (command.isSupportBackgroundModeForTaskRunCommand == false) {
            exitCode = 154;
            return;
        }

        command.setConfig(config);
        command.setOriginalParser(parser);
        try {
            command.execute();
        } catch (Exception e) {
            // The exception text goes to the task's output. The exit code still comes from the
            // command's own status.
            MOut.getForCommand(command).println(e.getMessage());
        }
        exitCode = command.getStatusCode();
    }

    /**
     * The password is shown as asterisks of the same length, and any key-like argument is masked.
     * A null cmdString gives an empty string even though ip and id are set.
     */
    public String getCommandString() {
        if (cmdString == null) return "";
        String s = "";
        s = ip + " " + id + " " + helpHidePW(pw) + " ";
        for (int i = 0; i < cmdString.length; i++) {
            String leftword = isOOBKey(cmdString[i]) ? helpHideOOBKey(cmdString[i]) : cmdString[i];
            s += leftword + " ";
        }
        return s;
    }

    public String getShortCommandString() {
        String s = "";
        if (cmdString == null) return "";
        for (int i = 0; i < cmdString.length; i++) {
            String leftword = isOOBKey(cmdString[i]) ? helpHideOOBKey(cmdString[i]) : cmdString[i];
            s += leftword + " ";
        }
        return s;
    }

    /**
     * Gives one asterisk per character, so "abc" becomes "***". pw must not be null.
     */
    public String helpHidePW(String pw) {
        String s = "";
        for (int i = 0; i < pw.length(); i++) {
            s += "*";
        }
        return s;
    }

    private String helpHideOOBKey(String key) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < key.length(); i++) {
            sb.append("*");
        }
        return sb.toString();
    }

    /**
     * Matches anywhere in the argument: six word groups joined by hyphens, such as "a-b-c-d-e-f",
     * or any braces pair. A match masks the whole argument.
     */
    private boolean isOOBKey(String s) {
        Pattern kp1 = Pattern.compile("\\w+-\\w+-\\w+-\\w+-\\w+-\\w+");
        Pattern kp2 = Pattern.compile("\\{.*\\}");

        return kp1.matcher(s).find() || kp2.matcher(s).find();
    }

    public String getStateString() {
        String s = "";
        switch (status) {
            case BTask.STATE_WAIT:
                s = "WAIT";
                break;
            case BTask.STATE_RUNNING:
                s = "RUNNING";
                break;
            case BTask.STATE_END:
                s = "END";
                break;
        }
        return s;
    }

    public String getMessageDisplay(boolean withTitle) {
        String mOutString;
        // No MOut exists until runTask has started, so a waiting task shows "No Message".
        if (getMOut() != null) {
            mOutString = getMOut().getBufferContent();
        } else {
            mOutString = "No Message";
        }
        String s = "";
        if (withTitle) {
            s += "TaskID : " + taskID + " [Status = " + getStateString() + "] [Command : " + getCommandString() + "]\n";
        }
        s += mOutString + "\n";
        if (withTitle) {
            s += "TaskID : " + taskID + " [STatus = " + getStateString() + "]" + "\n";
        }
        return s;
    }

    public void saveMessageToFile(String path) throws Exception {
        // Valid only after runTask has created the buffer.
        getMOut().bufferToFile(path);
    }

    /**
     * A finished task shows end minus start and a running one shows now minus start. A task that
     * never started shows "".
     */
    public String getElapseTimeDisplay() {
        String s = "";
        if (endTime != 0) {
            s = BTaskManager.printTimeString(endTime - startTime);
        } else if (startTime != 0) {
            s = BTaskManager.printTimeString(Calendar.getInstance().getTime().getTime() - startTime);
        }
        return s;
    }

    public String getStartTimeDisplay() {
        if (startTime == 0) return "no start time";
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
        return sdf.format(new Date(startTime));
    }

    public String getEndTimeDisplay() {
        if (endTime == 0) return "no end time";
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
        return sdf.format(new Date(endTime));
    }

    public String getExitCodeDisplay() {
        // exitCode defaults to 0, so it is shown only once the task has ended.
        if (status != BTask.STATE_END) return "No Exit Code";
        else return "" + exitCode;
    }

    /**
     * Drops the parser-to-buffer registration so the buffered output can be collected.
     * BTaskManager.removeBTask calls this.
     */
    public void clearMessageLinkForGC() {
        if (parser != null) {
            MOut.removeMOut(parser);
        }
    }

    //Subclass override
    public void afterRunTask() {
    }

    //Subclass override
    public void beforeRunTask() {
    }
}
