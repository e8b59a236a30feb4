package com.velvera.ipmi.text;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * Runs a program's main (the tool's shell, whose lines come from this process's input as typed
 * ones do, or the MicroBlade KVM program) in a JVM of its own on an X display (the test starts it
 * under xvfb-run) and looks at the window that it opens. With "sol" it types keys into the SOL
 * window's console as a user does, prints the console's rows and closes the window as a user
 * does. With "list" it prints the texts of the window's buttons and labels.
 * Arguments: sol|list, the main class, its arguments.
 */
public class WindowRun {

	public static void main(String[] args) throws Exception {
		String[] mainArgs = java.util.Arrays.copyOfRange(args, 2, args.length);
		java.lang.reflect.Method main = Class.forName(args[1]).getMethod("main", String[].class);
		Thread tool = new Thread(() -> {
			try {
				main.invoke(null, (Object) mainArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		tool.setDaemon(true);
		tool.start();
		Window window = waitForWindow(60000);
		Thread.sleep(2000);
		if (args[0].equals("sol"))
			typeAndRead(window);
		else
			for (String text : texts(window))
				System.out.println("TEXT " + text);
		System.out.flush();
		System.exit(0);
	}

	static Window waitForWindow(long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(200))
			for (Window w : Window.getWindows())
				if (w.isShowing())
					return w;
		throw new IllegalStateException("no window opened");
	}

	/** Types "ab", Enter, Down, "c", Up, "d", Left, "e", Right, "f" into the console. */
	static void typeAndRead(Window window) throws Exception {
		AtomicReference<JTextPane> console = new AtomicReference<JTextPane>();
		SwingUtilities.invokeAndWait(() -> console.set(find(window, JTextPane.class)));
		Point p = console.get().getLocationOnScreen();
		Robot robot = new Robot();
		robot.setAutoDelay(150);
		robot.mouseMove(p.x + 20, p.y + 20);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		for (int key : new int[] { KeyEvent.VK_A, KeyEvent.VK_B, KeyEvent.VK_ENTER, KeyEvent.VK_DOWN, KeyEvent.VK_C,
				KeyEvent.VK_UP, KeyEvent.VK_D, KeyEvent.VK_LEFT, KeyEvent.VK_E, KeyEvent.VK_RIGHT, KeyEvent.VK_F }) {
			robot.keyPress(key);
			robot.keyRelease(key);
			Thread.sleep(300);
		}
		Thread.sleep(2000);
		AtomicReference<String> text = new AtomicReference<String>();
		SwingUtilities.invokeAndWait(() -> text.set(console.get().getText()));
		String[] rows = text.get().split("\n");
		for (int i = 0; i < 3 && i < rows.length; i++)
			System.out.println("ROW" + i + " [" + rows[i].replaceAll("\\s+$", "") + "]");
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		Thread.sleep(3000);
	}

	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	static ArrayList<String> texts(Component c) {
		ArrayList<String> r = new ArrayList<String>();
		if (c instanceof javax.swing.AbstractButton)
			r.add(((javax.swing.AbstractButton) c).getText() + (c.isEnabled() ? "" : " (off)"));
		else if (c instanceof javax.swing.JLabel)
			r.add(((javax.swing.JLabel) c).getText());
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				r.addAll(texts(child));
		return r;
	}
}
