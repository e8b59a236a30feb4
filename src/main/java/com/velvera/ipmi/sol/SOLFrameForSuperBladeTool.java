package com.velvera.ipmi.sol;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The SOL window that the command-line tool's "sol window" opens in shell mode: a frame around one
 * SOLPanel. Closing it stops an active SOL session and leaves the shell running.
 */
public class SOLFrameForSuperBladeTool extends JFrame {

    SOLPanel solPanel = new SOLPanel();

    public SOLFrameForSuperBladeTool() {
        super("SOL");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        getContentPane().add(solPanel);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (solPanel.isSOLActivated) {
                    solPanel.stopSOL();
                }
            }
        });
        pack();
    }

    public void setIP(String ip) {
        solPanel.setIP(ip);
    }

    public void setUsername(String username) {
        solPanel.setUsername(username);
    }

    public void setPassword(String password) {
        solPanel.setPassword(password);
    }

    public void removeToolBar() {
        solPanel.removeToolBar();
    }

    public boolean startSOLNoThread() {
        return solPanel.startSOLNoThread();
    }
}
