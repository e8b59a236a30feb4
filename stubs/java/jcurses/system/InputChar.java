/*
 * Stand-in for the console-input class of a curses library for Java (jcurses.system), which no
 * package registry here serves. One key read by Toolkit.readCharacter: a plain character code,
 * or one of the KEY_* codes (the curses key numbers) for a special key.
 */
package jcurses.system;

public class InputChar {
	public static final int KEY_DOWN = 258;
	public static final int KEY_UP = 259;
	public static final int KEY_LEFT = 260;
	public static final int KEY_RIGHT = 261;
	public static final int KEY_HOME = 262;
	public static final int KEY_F1 = 265;
	public static final int KEY_F2 = 266;
	public static final int KEY_F3 = 267;
	public static final int KEY_F4 = 268;
	public static final int KEY_F5 = 269;
	public static final int KEY_F6 = 270;
	public static final int KEY_F7 = 271;
	public static final int KEY_F8 = 272;
	public static final int KEY_F9 = 273;
	public static final int KEY_F10 = 274;
	public static final int KEY_F11 = 275;
	public static final int KEY_F12 = 276;
	public static final int KEY_DC = 330;
	public static final int KEY_IC = 331;
	public static final int KEY_NPAGE = 338;
	public static final int KEY_PPAGE = 339;
	public static final int KEY_END = 360;

	private final int code;

	InputChar(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
