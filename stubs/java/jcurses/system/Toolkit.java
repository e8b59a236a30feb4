/*
 * Stand-in for the terminal toolkit of a curses library for Java (jcurses.system), which no
 * package registry here serves. It hands on to jline 2: init puts the terminal into raw mode
 * without echo, readCharacter reads one key and turns the terminal's escape sequences for the
 * arrow, editing and function keys into InputChar's KEY_* codes, shutdown puts the terminal back
 * as it was before init (the shell's own line editor keeps its mode).
 * The end of input (keys piped in) reads as KEY_F12, the key that ends a console session, a second
 * later, so that the answer to the last keys still shows.
 */
package jcurses.system;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jline.Terminal;
import jline.TerminalFactory;
import jline.UnixTerminal;

public class Toolkit {

	private static final Map<String, Integer> SEQUENCES = new HashMap<String, Integer>();
	static {
		String[][] keys = {
				{ "[A", "" + InputChar.KEY_UP }, { "[B", "" + InputChar.KEY_DOWN },
				{ "[C", "" + InputChar.KEY_RIGHT }, { "[D", "" + InputChar.KEY_LEFT },
				{ "[H", "" + InputChar.KEY_HOME }, { "[F", "" + InputChar.KEY_END },
				{ "OH", "" + InputChar.KEY_HOME }, { "OF", "" + InputChar.KEY_END },
				{ "[1~", "" + InputChar.KEY_HOME }, { "[4~", "" + InputChar.KEY_END },
				{ "[2~", "" + InputChar.KEY_IC }, { "[3~", "" + InputChar.KEY_DC },
				{ "[5~", "" + InputChar.KEY_PPAGE }, { "[6~", "" + InputChar.KEY_NPAGE },
				{ "OP", "" + InputChar.KEY_F1 }, { "OQ", "" + InputChar.KEY_F2 },
				{ "OR", "" + InputChar.KEY_F3 }, { "OS", "" + InputChar.KEY_F4 },
				{ "[11~", "" + InputChar.KEY_F1 }, { "[12~", "" + InputChar.KEY_F2 },
				{ "[13~", "" + InputChar.KEY_F3 }, { "[14~", "" + InputChar.KEY_F4 },
				{ "[15~", "" + InputChar.KEY_F5 }, { "[17~", "" + InputChar.KEY_F6 },
				{ "[18~", "" + InputChar.KEY_F7 }, { "[19~", "" + InputChar.KEY_F8 },
				{ "[20~", "" + InputChar.KEY_F9 }, { "[21~", "" + InputChar.KEY_F10 },
				{ "[23~", "" + InputChar.KEY_F11 }, { "[24~", "" + InputChar.KEY_F12 } };
		for (String[] key : keys) {
			SEQUENCES.put(key[0], Integer.valueOf(key[1]));
		}
	}

	private static Terminal terminal;
	/** the terminal's stty settings before init, or null */
	private static String savedSettings;
	private static InputStream in = System.in;

	public static synchronized void init() {
		try {
			terminal = TerminalFactory.get();
			savedSettings = null;
			if (terminal instanceof UnixTerminal) {
				savedSettings = ((UnixTerminal) terminal).getSettings().get("-g").trim();
			}
			terminal.init();
			terminal.setEchoEnabled(false);
			in = terminal.wrapInIfNeeded(System.in);
		} catch (Exception e) {
			in = System.in;
		}
	}

	public static InputChar readCharacter() {
		try {
			int c = in.read();
			if (c < 0) {
				Thread.sleep(1000);
				return new InputChar(InputChar.KEY_F12);
			}
			if (c != 27) {
				return new InputChar(c);
			}
			// An escape sequence arrives at once; a lone ESC has nothing behind it.
			StringBuilder seq = new StringBuilder();
			for (int i = 0; i < 5; i++) {
				if (in.available() == 0) {
					Thread.sleep(30);
					if (in.available() == 0) {
						break;
					}
				}
				seq.append((char) in.read());
				Integer key = SEQUENCES.get(seq.toString());
				if (key != null) {
					return new InputChar(key);
				}
			}
			return new InputChar(27);
		} catch (IOException | InterruptedException e) {
			return new InputChar(InputChar.KEY_F12);
		}
	}

	public static synchronized void shutdown() {
		try {
			if (savedSettings != null) {
				((UnixTerminal) terminal).getSettings().set(savedSettings);
			} else if (terminal != null) {
				terminal.restore();
			}
		} catch (Exception e) {
		}
	}
}
