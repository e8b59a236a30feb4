package com.velvera.ipmi.sol;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The SOL window of the group tool: a frame around one SOLPanel, centred on the screen. The caller
 * fills the panel's login and starts SOL; closing the window stops an active SOL session. Without
 * a display only the panel is built, so startSOL still runs.
 */
public class SOLApp {

    public SOLPanel solFrame = new SOLPanel();
    JFrame frame;

    public SOLApp() {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        frame = new JFrame("SOL");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(solFrame);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (solFrame.isSOLActivated) {
                    solFrame.stopSOL();
                }
            }
        });
        frame.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        frame.setLocation(Math.max(0, (screenSize.width - frameSize.width) / 2),
                Math.max(0, (screenSize.height - frameSize.height) / 2));
        frame.setVisible(true);
    }
}
