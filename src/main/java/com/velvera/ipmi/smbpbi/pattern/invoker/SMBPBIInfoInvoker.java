/*
 * Runs a list of SMBPBI info commands in insertion order and hands the strings they produce to a
 * display listener. Each command appends to one results vector shared by all commands, and display
 * only sees what the last sendCommand call left there.
 */
package com.velvera.ipmi.smbpbi.pattern.invoker;

import com.velvera.ipmi.smbpbi.pattern.OnHandleDisplayEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;

import java.util.Collection;
import java.util.Vector;

public class SMBPBIInfoInvoker {

    private int displayCount = 0;
    private Vector<SMBPBIInfoCommand> commands;
    private Vector<String> results;
    
    public SMBPBIInfoInvoker() {
        commands = new Vector<SMBPBIInfoCommand>();
        results = new Vector<String>();
    }
    
    public void addCommand(SMBPBIInfoCommand command) {
        this.commands.add(command);
    }
    
    public void addCommands(Collection<SMBPBIInfoCommand> commands) {
        this.commands.addAll(commands);
    }
    
    /**
     * Clears the earlier results first, then runs commands in order and stops at the first one
     * that returns false, so later commands are skipped and results keep only what ran before the
     * stop.
     */
    public void sendCommand() {
        results.removeAllElements();
        for (int i = 0; i < this.commands.size(); ++i) {
            if (!this.commands.elementAt(i).execute(results)) {
                break;
            }
        }
    }
    
    /**
     * Counts only the calls where the listener reports it handled the results.
     */
    public void display(OnHandleDisplayEventListenser listener, Vector<Integer> handleInfo) {
        if (listener.onDisplayHandleEvent(results, handleInfo)) {
            ++displayCount;
        }
    }
    
    public int getDisplayCount() {
        return displayCount;
    }

}
