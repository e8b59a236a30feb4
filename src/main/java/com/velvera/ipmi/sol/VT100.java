/*
 * Emulates a VT100-style terminal inside a Swing JTextPane. Byte arrays arrive through the
 * Observer update hook and pass one byte at a time through a table-driven state machine. Each
 * action method either consumes the byte, collects a numeric parameter of an ESC [ sequence, or
 * returns a code that VTe_InParse turns into a cursor move, a scroll or a drawn character. The
 * screen is held twice, as the ScreenMap byte grid and as the styled document, where row r starts
 * at offset r * (MaxCol + 1) because each row is MaxCol characters plus a newline. The
 * InvalidateRect and line helpers keep the two in step, sharing the cursor xp/yp, the params array
 * and the attribute set sat. Keys, typed characters, pasted text and status replies go out as
 * bytes through Storage, and fsminit must build vtfsm in the constructor before any input is
 * parsed.
 */
package com.velvera.ipmi.sol;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * VT100 Emulator
 */
public class VT100 implements Observer {

	/**
	 * Each byte is one character cell of the screen
	 */
	byte[][] ScreenMap;	

	/**
	 * Default and current colours; curFG and curBK are copied into sat each time a single cell is
	 * drawn, so a colour change affects only characters written after it.
	 */
	Color defFG;
	Color defBK;
	Color curFG;
	Color curBK;

	/**
	 * Keys are the decimal KeyEvent key code as a String, values are the bytes sent for that key;
	 * an empty array makes the key send nothing while still suppressing its typed character.
	 */
	HashMap javaKeyCodeToSOLKeyCode;

	/**
	 * Byte values matched against incoming data in vtstab; each is used as a column index into
	 * vtfsm, so it must lie in 0..255.
	 */
	byte VTCESC = 0x1b;
	byte VTBEL = 0x7;
	byte VTBS = 0x08;
	byte VTHT = 0x09;
	byte VTLF = 0x0a;
	byte VT0B = 0x0a;
	byte VT0C = 0x0a;
	byte VTCR = 0x0d;
	byte VTG1 = 0x0e;
	byte VTG0 = 0x0f;
	byte VTVT = 0x0b;
	byte VTFF = 0x0c;
	byte VTCQ = 0x11;
	byte VTCS = 0x13;
	byte VTCX = 0x18;
	byte VTCZ = 0x1a;
	byte VTEBS = 0x8;
	byte VTELS = 0x5B;
	byte VTEPD = 0x23;
	byte VTELP = 0x28;
	byte VTERP = 0x29;
	byte VTEEQ = 0x3D;
	byte VTEGT = 0x3E;
	byte VTESAVE = 0x37;
	byte VTERESTR = 0x38;
	byte VTERIS = 0x63;
	byte VTEIND = 0x44;
	byte VTENEL = 0x45;
	byte VTEHTS = 0x48;
	byte VTERI = 0x4D;
	byte VTCBS = 0x08;
	byte VTCL0 = 0x30;
	byte VTCL1 = 0x31;
	byte VTCL2 = 0x32;
	byte VTCL3 = 0x33;
	byte VTCL4 = 0x34;
	byte VTCL5 = 0x35;
	byte VTCL6 = 0x36;
	byte VTCL7 = 0x37;
	byte VTCL8 = 0x38;
	byte VTCL9 = 0x39;
	byte VTCLC = 0x3B;
	byte VTCQM = 0x3F;
	byte VTCSS = 0x61;
	byte VTCSM = 0x68;
	byte VTCRSM = 0x6C;
	byte VTCSGR = 0x6D;
	byte VTCCUP = 0x48;
	byte VTCCUPf = 0x66;
	byte VTCCUU = 0x41;
	byte VTCCUD = 0x42;
	byte VTCCUF = 0x43;
	byte VTCCUB = 0x44;
	byte VTCEL = 0x4B;
	byte VTCED = 0x4A;
	byte VTCSTBM = 0x72;
	byte VTCDCH = 0x50;
	byte VTCDA = 0x63;
	byte VTCIL = 0x4C;
	byte VTREP = 0x6E;
	
	/**
	 * Parser states, used as row indexes of vtfsm; VTSTATES is the number of rows and must exceed
	 * the largest state number.
	 */
	int VTDATA = 0;
	int VTESC = 1;
	int VTCURSOR = 2;
	int VTSCRADJ	= 3;
	int VTCSET	= 4;
	byte VTSTATES	= 5;

	/**
	 * Action numbers stored in the fourth column of vtstab; they must match the case labels of the
	 * switch in VTe_InParse. vtputc also doubles as the return code meaning the byte was consumed
	 * and nothing is drawn.
	 */
	int no_op = 0;
	int vtputc = 1;
	int Xabort = 2;
	int vtbell = 3;
	int vtht = 4;
	int vtsave = 5;
	int vtrestr = 6;
	int vtinde = 7;
	int vtnel =	8;
	int vthts =	9;
	int vtulne = 10;
	int vtbs =	11;
	int vtsin =	12;
	int vtsout = 13;
	
	int vtlsinit = 14;
	int vtclset	= 15;
	int vtcrset	= 16;
	int vtpos =	17;
	int vtsm =	18;
	int vtrsm =	19;
	int vt2ndp = 20;
	int vtmovcur = 21;
	int vteol =	22;
	int vtclrscr = 23;
	int vtcolor	= 24;
	int vtss = 	25;
	int vtcstbm	= 26;
	int vtcdch =  27;
	int vtcda =	28;
	int vtcil =	29;
	int vtstatusRep = 30;
	
	/**
	 * Attribute bits OR-ed into curAtt by SGR and shift-in/shift-out handling.
	 */
	byte Underline = 0x01;
	byte Blinking = 0x02;
	byte Highlight = 0x04;
	byte Reverse = 0x08;
	byte ShiftG = 0x10;

	/**
	 * Return codes of action methods; VTe_InParse acts on C_CURABS and C_0D0A, and any other
	 * non-zero return leaves the screen untouched.
	 */
	byte C_CURABS = 11;
	byte C_CUROFF = 12;
	byte C_COLOR = 13;
	byte C_BELL = 15;
	byte C_EOL = 14;
	byte C_CLRSCR = 16;
	byte C_0D0A = 17;
	
	/**
	 * FSINVALID marks an empty vtfsm slot and the last row of vtstab. VTCANY (257) lies outside
	 * 0..255, so it can only mean any byte not listed for that state. The ft_ values are the
	 * column indexes of a vtstab row.
	 */
	int FSINVALID = -1;
	int NCHRS = 0x100;
	int VTCANY = NCHRS + 1;
	int KCANY = NCHRS + 1;
	int ft_state = 0;
	int ft_char = 1;
	int ft_next = 2;
	int ft_action = 3;

	// state transition table, one row per transition: { state, character, next state, action }
	int [][] vtstab = 
	{
		{ VTDATA, VTCESC, VTESC, no_op },
		{ VTDATA, VTBS, VTDATA, vtbs },
		{ VTDATA, VTHT, VTDATA, vtht },
		{ VTDATA, VTBEL, VTDATA, vtbell },
		{ VTDATA, VTG1, VTDATA, vtsin },
		{ VTDATA, VTG0, VTDATA, vtsout },
		{ VTDATA, VTCANY, VTDATA, vtputc },
		{ VTESC, VTELS, VTCURSOR, vtlsinit },
		{ VTESC, VTEPD, VTSCRADJ, no_op },
		{ VTESC, VTELP, VTCSET, vtclset },
		{ VTESC, VTERP, VTCSET, vtcrset },
		{ VTESC, VTEEQ, VTDATA, no_op },
		{ VTESC, VTEGT, VTDATA, no_op },
		{ VTESC, VTESAVE, VTDATA, vtsave },
		{ VTESC, VTERESTR, VTDATA, vtrestr },
		{ VTESC, VTERIS, VTDATA, no_op },
		{ VTESC, VTEIND, VTDATA, vtinde },
		{ VTESC, VTENEL, VTDATA, vtnel },
		{ VTESC, VTEHTS, VTDATA, vthts },
		{ VTESC, VTERI, VTDATA, vtulne },
		{ VTESC, VTCANY, VTDATA, vtputc },
		{ VTCURSOR, VTCL0, VTCURSOR, vtpos }, { VTCURSOR, VTCL1, VTCURSOR, vtpos },
		{ VTCURSOR, VTCL2, VTCURSOR, vtpos }, { VTCURSOR, VTCL3, VTCURSOR, vtpos },
		{ VTCURSOR, VTCL4, VTCURSOR, vtpos }, { VTCURSOR, VTCL5, VTCURSOR, vtpos },
		{ VTCURSOR, VTCL6, VTCURSOR, vtpos }, { VTCURSOR, VTCL7, VTCURSOR, vtpos },
		{ VTCURSOR, VTCL8, VTCURSOR, vtpos }, { VTCURSOR, VTCL9, VTCURSOR, vtpos },
		{ VTCURSOR, VTCQM, VTCURSOR, vtpos },
		{ VTCURSOR, VTCLC, VTCURSOR, vt2ndp },
		{ VTCURSOR, VTCSM, VTDATA, vtsm },
		{ VTCURSOR, VTCRSM, VTDATA, vtrsm },
		{ VTCURSOR, VTCSGR, VTDATA, vtcolor },
		{ VTCURSOR, VTCCUP, VTDATA, vtmovcur },
		{ VTCURSOR, VTCCUPf, VTDATA, vtmovcur },
		{ VTCURSOR, VTCCUU, VTDATA, vtmovcur },
		{ VTCURSOR, VTCCUD, VTDATA, vtmovcur },
		{ VTCURSOR, VTCCUF, VTDATA, vtmovcur },
		{ VTCURSOR, VTCCUB, VTDATA, vtmovcur },
		{ VTCURSOR, VTCEL, VTDATA, vteol },
		{ VTCURSOR, VTCED, VTDATA, vtclrscr },
		{ VTCURSOR, VTCSTBM, VTDATA, vtcstbm },
		{ VTCURSOR, VTCDCH, VTDATA, vtcdch },
		{ VTCURSOR, VTCDA, VTDATA, vtcda },
		{ VTCURSOR, VTCIL, VTDATA, vtcil },
		{ VTCURSOR, VTREP, VTDATA, vtstatusRep },
		{ VTCURSOR, VTCSS, VTDATA, vtss },
		{ VTCURSOR, VTCBS, VTCURSOR, vtbs },
		{ VTCURSOR, VTCANY, VTDATA, vtputc },
		{ VTCSET, VTCANY, VTDATA, no_op },
		{ FSINVALID, VTCANY, FSINVALID, Xabort },
	};

	/**
	 * Indexed [state][byte]; each entry is the vtstab row index to apply. The table has 54 rows,
	 * so the index fits in a byte.
	 */
	byte[][] vtfsm ;
	boolean isEnableUTF8 = false;

	/**
	 * The document always aims at MaxRow rows of MaxCol + 1 characters, here 31 * 101 = 3131, and
	 * every offset calculation below relies on that.
	 */
	int MaxRow = 31; //records how many rows in the screen
	int MaxCol = 100; //records how many cols in the screen
	int VTstate = 0; // current state of the parser
	int xp = 0; // records relative location in cols (starting from 0)
	int yp = 0; // records relative location in rows (starting from 0)
	int savex = 0; // records relative location in cols (for saving)
	int savey = 0; // records relative location in rows (for saving)
	boolean isSetScrollingRegion = false; // enable scrolling or not

	int scrollingRegionTop = 0; // scrolling top row
	int scrollingRegionBottom = 0; // scrolling bottom row

	byte curAtt = 0; // currently attributes - underline etc.
	
	/**
	 * 0 = no pending bytes, 1 and 2 = one or two high-bit bytes stored in threeByte, 3 = a
	 * three-byte character was just decoded.
	 */
	int state = 0; // UTF-8 3-byte state machine
	byte[] threeByte = new byte[3]; // UTF-8 3-byte state machine. max size is 3

	/**
	 * Numeric parameters of the current ESC [ sequence, filled by vtpos and vt2ndp; -2 marks a '?'
	 * private-mode prefix.
	 */
	int[] params = { 0, 0, 0, 0, 0 }; // 5 parameters
	int paramindex = 0; // index of the parameter being collected

	/**
	 * Set by vtsm and vtrsm from modes 20/25 and private mode 1.
	 */
	boolean CRLF = false;
	boolean DECCKM = false;

	/**
	 * One blank document row, MaxCol spaces and a newline, built in the constructor and appended
	 * by newLine.
	 */
	public String xString = "";

	public JTextPane Console; 			//Console 	- Display well for VT100 - the result all display here
	public DefaultStyledDocument doc; 	//doc 		- document of Console
	SimpleAttributeSet sat;           	//sat 		- the attributes of texts inserted in the Console
	JCheckBoxMenuItem linuxFunctionKey; //linuxFunctionKey - for using linux function key
	public JPopupMenu popup;

	private int consoleWidth;
	private int consoleHeight;


	Storage storage;		// receives the bytes sent to the remote side
	/**
	 * Set when keyPressed already sent a mapped sequence, so the keyTyped event that follows is
	 * dropped instead of sending the character twice.
	 */
	boolean keyPressed = false; // if any key is presed, it'll be marked as true

	/**
	 * Builds the state table, a blank screen and its document, the popup menu, the key table and
	 * the console size; storage is assigned last, so keyboard output relies on no key event
	 * arriving before construction ends.
	 */
	public VT100(Storage storage, double xScale, double yScale)
	{
		ScreenMap = new byte[MaxRow][MaxCol];
		defFG = Color.LIGHT_GRAY;
		defBK = Color.black;
		curFG = Color.LIGHT_GRAY;
		curBK = Color.black;
		javaKeyCodeToSOLKeyCode = new HashMap();

		//init MaxCol DS
		for (int i = 0; i < MaxCol; i++)
			xString += " ";
		// The trailing newline makes xString exactly MaxCol + 1 characters, the width of one
		// document row.
		xString += "\n";

		doc = (DefaultStyledDocument) (Console = new JTextPane())
		.getStyledDocument(); //initial doc
		sat = new SimpleAttributeSet(); //initial sat template
		BoldCaret caret = new BoldCaret();
		caret.setBlinkRate(500);
		Console.setCaret(caret);
		Console.setVisible(true);
		//VT100's FOREGROUND color
		StyleConstants.setForeground(
				sat, Color.black);
		// The state table must be built before VTstate is used, because every parsed byte is
		// looked up in vtfsm.
		fsminit(vtfsm = new byte[VTSTATES][NCHRS], vtstab, VTSTATES);
		VTstate = VTDATA;
		// Starting with spaces, not zeros, keeps the first full redraw from writing NUL bytes into
		// the document.
		for (int i = 0; i < MaxRow; i++) {
			for (int j = 0; j < MaxCol; j++)
				ScreenMap[i][j] = 0x20;
		}
		// The document is empty here; this first full redraw fills it with 31 blank rows.
		InvalidateRect(); // update Console

		JMenuItem copySelectedItem = new JMenuItem();
		copySelectedItem.setText("copy selected");
		copySelectedItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copySelectedContent();
			}
		});

		JMenuItem copyAllItem = new JMenuItem();
		copyAllItem.setText("copy all");
		copyAllItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyAllContent();
			}
		});

		JMenuItem pasteItem = new JMenuItem();
		pasteItem.setText("paste");
		pasteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pasteClipperboard();
			}
		});

		linuxFunctionKey = new JCheckBoxMenuItem("simulate Linux function key");
		linuxFunctionKey.addActionListener(new ActionListener( ) {
			@Override
			public void actionPerformed(ActionEvent e) {
				setLinuxFunctionKey();
			}
		});

		popup = new JPopupMenu();
		popup.add(copySelectedItem);
		popup.add(copyAllItem);
		popup.add(pasteItem);
		popup.add(new JSeparator());
		popup.add(linuxFunctionKey);

		Console.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent evt) {

				// Only a release with the third (right) mouse button opens the copy/paste popup at
				// the pointer.
				if ((evt.getModifiers() & java.awt.event.InputEvent.BUTTON3_MASK ) == java.awt.event.InputEvent.BUTTON3_MASK){
					popup.show(evt.getComponent(), evt.getX(), evt.getY());
				}
			}

		});

		//java key code mapping to SOL key code
		javaKeyCodeToSOLKeyCode.put("38", new byte[] {0x1B, 0x5B, 0x41}); //key code 38 -> up
		javaKeyCodeToSOLKeyCode.put("40", new byte[] {0x1B, 0x5B, 0x42}); //key code 40 -> down
		javaKeyCodeToSOLKeyCode.put("37", new byte[] {0x1B, 0x5B, 0x44});
		javaKeyCodeToSOLKeyCode.put("39", new byte[] {0x1B, 0x5B, 0x43});
		// Enter sends a bare carriage return (0x0D); since the key is mapped, its typed character
		// is not sent as well.
		javaKeyCodeToSOLKeyCode.put("10", new byte[] {0x0D});
		// F1 to F4 (key codes 112 to 115) send ESC O P to ESC O S unless the Linux function-key
		// option replaces them.
		javaKeyCodeToSOLKeyCode.put("112", new byte[] {0x1B, 0x4F, 0x50});
		javaKeyCodeToSOLKeyCode.put("113", new byte[] {0x1B, 0x4F, 0x51});
		javaKeyCodeToSOLKeyCode.put("114", new byte[] {0x1B, 0x4F, 0x52});
		javaKeyCodeToSOLKeyCode.put("115", new byte[] {0x1B, 0x4F, 0x53});
		// F5 to F12 and the editing keys map to empty arrays, so pressing them sends nothing until
		// setLinuxFunctionKey fills some of them in.
		javaKeyCodeToSOLKeyCode.put("116", new byte[] {});
		javaKeyCodeToSOLKeyCode.put("117", new byte[] {});
		javaKeyCodeToSOLKeyCode.put("118", new byte[] {});
		javaKeyCodeToSOLKeyCode.put("119", new byte[] {});
		javaKeyCodeToSOLKeyCode.put("120", new byte[] {});
		javaKeyCodeToSOLKeyCode.put("121", new byte[] {});
		javaKeyCodeToSOLKeyCode.put("122", new byte[] {});
		javaKeyCodeToSOLKeyCode.put("123", new byte[] {});
		javaKeyCodeToSOLKeyCode.put("155", new byte[] {});  //key code 155 -> INS
		javaKeyCodeToSOLKeyCode.put("127", new byte[] {});  //key code 127 -> DEL
		javaKeyCodeToSOLKeyCode.put("36", new byte[] {}); //key code 36 -> HOME
		javaKeyCodeToSOLKeyCode.put("35", new byte[] {}); //key code 35 -> END
		javaKeyCodeToSOLKeyCode.put("33", new byte[] {}); //key code 33 -> PAGE_UP
		javaKeyCodeToSOLKeyCode.put("34", new byte[] {}); //key code 34 -> PAGE_DOWN
			
		Font font = new Font("Courier New", Font.PLAIN, 12);
		FontMetrics metrics = Console.getFontMetrics(font);
		// If 'i' and 'W' have different widths the font is not monospaced here, so plain Courier
		// is used instead; the metrics of the first font are still used for sizing below.
		int charWith  =  metrics.charWidth('i');
		int charWith2 = metrics.charWidth('W');
		if(charWith != charWith2 ){
			font = new Font("Courier", Font.PLAIN, 12);
		}
		
		Console.setFont(font);
		Console.requestFocus();
		Console.setBackground(new Color(0, 0, 0));

		/**
		 * adds etched border for nice drawing
		 * */
		Console.setBorder(new EtchedBorder());

		// Outside Windows the width of a character cell is fixed at 7 pixels instead of being
		// measured.
		int charwidth = metrics.stringWidth("W");
		String OS = System.getProperty("os.name"); 
		if (!((OS != null) && (OS.startsWith("Windows")))){
			charwidth = 7;
		}
		// One extra column plus 5 pixels of margin; with 7-pixel cells the width is 7 * 101 + 5 =
		// 712.
		consoleWidth = charwidth * (MaxCol + 1) + 5 ;
		consoleHeight = metrics.getHeight() * MaxRow + 5;
		// every 0.125 of scale above 1.0 grows the console by one percent
		if(xScale > 1.0 || yScale > 1.0) {
			// Each scale axis grows its dimension by one percent per 0.125 above 1.0; for example
			// xScale 1.5 gives (0.5 / 0.125 + 100) / 100 = 1.04, so 712 becomes 740.
			consoleWidth = (int) (consoleWidth * (((xScale - 1.0) / 0.125 + 100.0) / 100.0));
			consoleHeight =(int) (consoleHeight * (((yScale - 1.0) / 0.125 + 100.0) / 100.0));
		}
		Console.setPreferredSize(new Dimension(consoleWidth, consoleHeight));

		//add key listener
		Console.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				ConsoleKeyPressed(evt);
			}

			@Override
			public void keyReleased(KeyEvent evt) {
				ConsoleKeyReleased(evt);
			}

			@Override
			public void keyTyped(KeyEvent evt) {
				ConsoleKeyTyped(evt);
			}
		});
		this.storage = storage;
	}

	/**
	 * Fills fsm[state][byte] with the index of the vtstab row to apply. Rows are read in order
	 * until the FSINVALID sentinel, and a VTCANY row only fills slots still empty, so it must
	 * follow the specific rows of its state. Slots still empty at the end get the state number
	 * itself as a row index. For example, after ESC # the parser is in VTSCRADJ (3), which has no
	 * rows, so the next byte uses row 3 (a bell action leading to VTDATA) and is consumed.
	 */
	private void fsminit(byte fsm[][], int tab[][], int nstates)
	{
		int i;
		int st;
		/* Clear all transitions		 */
		for (i = 0; i < NCHRS; i++)
		{
			for (st = 0; st < nstates; st++)
				fsm[st][i] = (byte) FSINVALID;
		}
		/* On each row, set individual characters	 */
		for (i = 0; tab[i][ft_state] != FSINVALID; i++)
		{
			// VTCANY covers every byte that earlier rows of the same state left unassigned, giving
			// a default transition for that state.
			if (tab[i][ft_char] == VTCANY)
			{
				int ch;
				for (ch = 0; ch < NCHRS; ch++)
					if (fsm[tab[i][ft_state]][ch] == FSINVALID)
						fsm[tab[i][ft_state]][ch] = (byte) i;
			}
			else
				fsm[tab[i][ft_state]][tab[i][ft_char]] = (byte) i;
		}
		/* On each row, set all "other" transitions	 */
		for (i = 0; i < NCHRS; i++)
		{
			// Any slot still empty falls back to the vtstab row whose index equals the state
			// number.
			for (st = 0; st < nstates; st++)
			{
				if (fsm[st][i] == (byte) FSINVALID)
					fsm[st][i] = (byte) st;
			}
		}
	}


	/**
	 * Parses incoming terminal data and updates the screen.
	 * @param buf received bytes
	 * @param count number of bytes to parse
	 */
	public void VTe_InParse(byte[] buf, int count) {
		int act;	
		int ret;

		int char1;
		for (int pos = 0; pos < count; pos++) {
			char1 = buf[pos];
			// Java bytes are signed; masking to 0..255 makes bytes 0x80 and above valid column
			// indexes into vtfsm.
			char1 = char1 & 0xff;
			act = vtfsm[VTstate][char1];

			// The action runs before VTstate moves to the row's next state, so an action sees the
			// state the byte arrived in.
			switch (vtstab[act][ft_action]) {
			case 0:
				ret = no_op((byte)char1);
				break;
			case 1:
				ret = vtputc((byte)char1);
				break;
			case 2:
				ret = Xabort((byte)char1);
				break;
			case 3:
				ret = vtbell((byte)char1);
				break;
			case 4:
				ret = vtht((byte)char1);
				break;
			case 5:
				ret = vtsave((byte)char1);
				break;
			case 6:
				ret = vtrestr((byte)char1);
				break;
			case 7:
				ret = vtinde((byte)char1);
				break;
			case 8:
				ret = vtnel((byte)char1);
				break;
			case 9:
				ret = vthts((byte)char1);
				break;
			case 10:
				ret = vtulne((byte)char1);
				break;
			case 11:
				ret = vtbs((byte)char1);
				break;
			case 12:
				ret = vtsin((byte)char1);
				break;
			case 13:
				ret = vtsout((byte)char1);
				break;
			case 14:
				ret = (vtlsinit((byte)char1));
				break;
			case 15:
				ret = vtclset((byte)char1);
				break;
			case 16:
				ret = vtcrset((byte)char1);
				break;
			case 17:
				ret = vtpos((byte)char1);
				break;
			case 18:
				ret = vtsm((byte)char1);
				break;
			case 19:
				ret = vtrsm((byte)char1);
				break;
			case 20:
				ret = vt2ndp((byte)char1);
				break;
			case 21:
				ret = vtmovcur((byte)char1);
				break;
			case 22:
				ret = vteol((byte)char1);
				break;
			case 23:
				ret = vtclrscr((byte)char1);
				break;
			case 24:
				ret = vtcolor((byte)char1);
				break;
			case 25:
				ret = vtss((byte)char1);
				break;
			case 26:
				ret = vtcstbm((byte)char1);
				break;
			case 27:
				ret = vtcdch((byte)char1);
				break;
			case 28:
				ret = vtcda((byte)char1);
				break;
			case 29:
				ret = vtcil((byte)char1);
				break;
			case 30:
				ret = vtstatusRep((byte)char1);
				break;
			default:
				ret = 0;
				break;
			}
			// Taken from the same row whose action just ran, e.g. ESC then '[' moves VTESC to
			// VTCURSOR, and a final letter such as 'H' returns to VTDATA.
			VTstate = vtstab[act][ft_next];

			/**
			 * Handle parameterized outcomes first
			 */
			if (ret != 0) {
				// params hold a 1-based row and column; both are converted to 0-based and clamped
				// to the screen, so a zero or omitted value lands on row or column 0.
				if (ret == C_CURABS) {
					int col,
					row;
					col = params[1] - 1;
					if (col < 0){
						col = 0;
					}	
					if (col > MaxCol - 1){
						col = MaxCol - 1;
					}
					row = params[0] - 1;
					if (row < 0){
						row = 0;
					}	
					if (row > MaxRow - 1){
						row = MaxRow - 1;
					}
					xp = col;
					yp = row;
					try {	
						// Each document row is MaxCol + 1 characters long, so ESC [ 3 ; 5 H puts
						// the caret at 2 * 101 + 4 = 206.
						Console.setCaretPosition(row * (MaxCol + 1) + col);
					} catch (IllegalArgumentException e) {} ; // sets the caret location (drawn by BoldCaret)
				} else if (ret == C_0D0A) {
					// carriage return and line feed
					xp = 0;
					// Past the last row the whole ScreenMap scrolls up one line, the bottom row is
					// blanked and the document is fully redrawn.
					++yp;
					if (yp >= MaxRow) {
						for (int i = 1; i < MaxRow; i++) {
							System.arraycopy(ScreenMap[i], 0, ScreenMap[i - 1], 0, MaxCol);
						}

						for (int k = 0; k < MaxCol; k++) {
							ScreenMap[MaxRow - 1][k] = 0x20;
						}
						yp = MaxRow - 1;
						InvalidateRect();
					}
				}
			} else {

				// A zero return means the byte is data or a control character handled here: CR,
				// LF/VT/FF, backspace, or anything else drawn at the cursor.
				switch (char1) {
				case 0x0d: //CR
					xp = 0;
					break;

				case 0x0a: //LF
				case 0x0b: //VT
				case 0x0c: // FF
					// With a scrolling region set and the cursor on its bottom row, only rows
					// top+1..bottom move up one and the bottom row becomes blank; the cursor row
					// does not change.
					if (isSetScrollingRegion && yp == scrollingRegionBottom) {
						for (int i = scrollingRegionTop; i < scrollingRegionBottom; i++) {
	
							System.arraycopy(ScreenMap[i + 1], 0, ScreenMap[i], 0, MaxCol);
						}
						// The replacement row also carries a trailing newline byte, one longer
						// than MaxCol; only the first MaxCol bytes are ever copied or drawn.
						byte[] outLine = new byte[MaxCol + 1];
						for (int k = 0; k < MaxCol; k++) {
							outLine[k] = 0x20;
						}
						outLine[MaxCol] = 0x0a;
						ScreenMap[yp] = outLine;
						// Mirrors the ScreenMap shift in the document: a blank row goes in below
						// the region and the region's top row is removed.
						newLineWithRegion(yp + 1);
	
					} else {
						// Outside a region the cursor moves down, and only at the bottom of the
						// screen does the whole grid scroll, with newLine doing the same to the
						// document.
						++yp;
						if (yp >= MaxRow) {
							for (int i = 1; i < MaxRow; i++) {
								System.arraycopy(ScreenMap[i], 0, ScreenMap[i - 1], 0, MaxCol);
							}
	
							for (int k = 0; k < MaxCol; k++) {
								ScreenMap[MaxRow - 1][k] = 0x20;
							}
							yp = MaxRow - 1;
							newLine();
						}
					}
					break;

				case 0x08: // backspace
					// Backspace moves one column left and stops at column 0; it does not erase the
					// character.
					xp--;
					if (xp < 0) {
						xp = 0;
	
					}
					break;
				default: {

					// normal state, program output char out to console
					if (this.yp > MaxRow - 1)
						this.yp = MaxRow - 1;
					if (this.yp < 0)
						this.yp = 0;

					// The cursor is clamped first because a restore or direct assignment can leave
					// xp or yp out of range.
					if (this.xp > MaxCol - 1)
						this.xp = MaxCol - 1;
					if (this.xp < 0)
						this.xp = 0;
	
					// The raw byte is stored and only this cell is repainted, in the current
					// colours.
					ScreenMap[this.yp][this.xp] = (byte) char1;
					this.InvalidateRect(this.xp, this.yp);
					xp++;
					// At the right edge the cursor stays on the last column, so further characters
					// overwrite it instead of wrapping.
					if (this.xp >= MaxCol) 
						this.xp = MaxCol - 1;

					break;
				}
				}
			}
		}
	}

	/**
	 *  save and restore the cursor position
	 */
	private int vtsave(byte C_char) {
		// ESC 7 and ESC 8 copy xp/yp to and from savex/savey; returning vtputc consumes the byte
		// without drawing.
		savex = xp;
		savey = yp;
		return vtputc;
	}
	private int vtrestr(byte C_char) {
		xp = savex;
		yp = savey;
		return vtputc;
	}
	/**
	 * CURSOR and CURSOR adjustment
	 */
	private int vtinde(byte C_char) {
		// ESC D moves one row down in the same column by returning an absolute position; at the
		// bottom row 31 + 1 is clamped back to 31, so it does not scroll.
		params[0] = yp + 2;
		params[1] = xp + 1;
		if (params[0] > MaxRow)
			params[0] = MaxRow;
		return C_CURABS;
	}
	private int vtnel(byte C_char) {
		// ESC E returns C_0D0A, giving column 0 of the next row with a full-screen scroll at the
		// bottom.
		return C_0D0A;
	}
	private int vthts(byte C_char) {
		// This action homes the cursor to row 0, column 0 without drawing anything.
		xp = 0;
		yp = 0;
		return vtputc;
	}
	private int vtulne(byte C_char) {
		// ESC M targets the row above: yp is the 1-based number of that row, clamped to 1 so the
		// top row stays put without scrolling.
		params[0] = yp;
		params[1] = xp + 1;
		if (params[0] < 1){
			params[0] = 1;
		}
		return C_CURABS;
	}
	private int vtht(byte C_char) {
		// Computes a 1-based target column; for xp 3 this gives (4 / 8) * 8 + 9 = 9, so xp becomes
		// 8, and for xp 10 it gives 17, so xp becomes 16, capped at the last column.
		params[1] = ((int) (xp + 1) / 8) * 8 + 9;
		params[0] = yp + 1;
		if (params[1] > MaxCol)
			params[1] = MaxCol;
		return C_CURABS;
	}
	private int vtbs(byte C_char) {
		// Returning 0 lets VTe_InParse handle the 0x08 byte as a backspace; inside an ESC [
		// sequence the state stays VTCURSOR, so parsing continues.
		return (0);
	}
	/**
	 * shift in and shift out
	 */
	private int vtsin(byte C_char) {
		// Shift-in (0x0E) sets and shift-out (0x0F) clears the ShiftG bit in curAtt.
		curAtt |= ShiftG;
		return (vtputc);
	}
	private int vtsout(byte C_char) {
		curAtt &= ~ShiftG;
		return (vtputc);
	}
	/**
	 * CHARACTER Setting
	 */
	private int vtclset(byte C_char) {
		// ESC ( and ESC ) are consumed here, and the following charset byte is consumed by the
		// VTCSET row.
		return vtputc;
	}
	private int vtcrset(byte C_char) {
		return vtputc;
	}
	/**
	 * starts collecting the parameters of a control sequence
	 */
	private int vtlsinit(byte C_char) {
		// Runs on ESC [ so every sequence starts with all five parameters at zero and collection
		// at the first one.
		paramindex = 0;
		for (int i = 0; i < 5; i++) {
			params[i] = 0;
		}
		return vtputc;
	}
	/**
	 * relative cursor movement (up, down, right, left)
	 */
	private int vtmovcur(byte C_char) {
		// Converts a relative move into an absolute 1-based row and column and returns C_CURABS.
		// For ESC [ 5 A with yp 2 the row is 2 + 1 - 5 = -2, clamped to 1. Final bytes 'H' and 'f'
		// hit the default case, so their collected row;column is used as given.
		if (params[0] == 0) // an omitted or zero count moves by one (VT100)
			params[0] = 1;
		int count = params[0];
		switch (C_char) {
		case 'A':
			params[0] = yp + 1 - params[0];
			params[1] = xp + 1;
			if (params[0] < 1){
				params[0] = 1;
			}
			break;
		case 'B':
			params[0] = params[0] + yp + 1;
			params[1] = xp + 1;
			if (params[0] > MaxRow)
				params[0] = MaxRow;
			break;
		case 'C':
			params[0] = yp + 1;
			params[1] = count + xp + 1;
			if (params[1] > MaxCol)
				params[1] = MaxCol;
			break;
		case 'D':
			params[0] = yp + 1;
			params[1] = xp + 1 - count;
			if (params[1] < 1) {
				params[1] = 1;
			}
			break;
		default:
			break;
		}
		return C_CURABS;

	}
	private int vteol(byte C_char) {
		// EL: erase in line
		int j,i;

		// params[0] picks the span (0 cursor to end, 1 start through cursor, 2 whole line); any
		// other value erases nothing. Each cell is repainted one by one in the current colours.
		switch (params[0]) {
		case 1: // from the start of the line to the cursor
			for (j = 0; j <= (xp * 1); j++) {
				ScreenMap[yp][j] = 0x20;
				this.InvalidateRect(j, yp);
			}
			break;
		case 0: // from the cursor to the end of the line
			for (j = xp; j < MaxCol; j++) {
				ScreenMap[yp][j] = 0x20;
				this.InvalidateRect(j, yp);
			}
			break;
		case 2: // the whole line
			for (i = 0; i < MaxCol; i++) {
				ScreenMap[yp][i] = 0x20;
				this.InvalidateRect(i, yp);
			}

			break;
		}
		return (vtputc);
	}
	/**
	 * ED: erase in display
	 */
	private int vtclrscr(byte C_char) {
		int row = 0, col = 0, i = 0;

		// Mode 0 clears from the cursor to the end of the screen, mode 1 from the top to just
		// before the cursor cell, and mode 2 clears everything with one full redraw instead of
		// per-cell updates.
		switch (params[0]) {
		case 0:
			row = yp;
			col = xp;
			for (i = row; i < MaxRow; i++) {
				for (int j = col; j < MaxCol; j++) {
					ScreenMap[i][j] = 0x20;
					this.InvalidateRect(j, i);
				}
				col = 0;

			}
			break;

		case 1:
			row = 0;
			col = MaxCol;
			for (i = row; i <= yp; i++) {
				if(i == yp){
					col = xp;
				}
				for (int j = 0; j < col; j++) {
					ScreenMap[i][j] = 0x20;
					this.InvalidateRect(j, i); 
				}

			}
			break;

		case 2:
			for (int k = 0; k < MaxRow; k++) {
				for (int j = 0; j < MaxCol; j++) {
					ScreenMap[k][j] = 0x20;
				}
			}
			InvalidateRect();
			break;

		}
		return (vtputc);
	}

	private int vtcstbm(byte C_char) {
		// ESC [ top ; bottom r uses 1-based rows; ESC [ 2 ; 20 r sets rows 1 to 19, while missing
		// or out-of-range values, such as a bare ESC [ r giving top -1, switch the region off.
		int top = (int) params[0];
		int bottom = (int) params[1];
		top = top - 1;
		bottom = bottom - 1;
		if (top >= 0 && top <= bottom && bottom < MaxRow) {
			scrollingRegionTop = top;
			scrollingRegionBottom = bottom;
			isSetScrollingRegion = true;
		} else {
			isSetScrollingRegion = false;
		}
		return vtputc;
	}
	private int vtpos(byte C_char) {
		// Collect parameter for cursor position
		if (paramindex >= params.length)
			return vtputc;
		// '?' stores -2 and moves to the next slot. Digits build a decimal number, so "12" gives 1
		// then 12, and once five parameters are used further digits are ignored.
		if (C_char == '?') 
			params[paramindex++] = -2;
		else
			params[paramindex] = (params[paramindex] * 10) + C_char - 0x30;
		return vtputc;
	}
	private int vt2ndp(byte C_char) {
		// to next param
		if (paramindex < params.length)
			paramindex++;
		return vtputc;
	}
	private int vtrsm(byte C_char) {
		int p,restore = 0;
		// Scans every collected parameter: -2 (a '?' prefix) turns on private mode for the rest,
		// 20 or 25 without it sets CRLF, and private 1 sets DECCKM; other values are skipped.
		for (int i = 0; i <= paramindex && i < params.length; i++)
		{
			p = (int) params[i];
			if (p == -2)  restore = 1;
			else if (p == 12) { /* SRM -- local echo no transmit */ continue; }
			else if (p == 20) { if (restore == 0) CRLF = true; continue; }
			else if (p == 25) { if (restore == 0) CRLF = true; continue; } 
			else if (p != 1) continue;
			if (restore != 0) DECCKM = true;
		}
		return vtputc;

	}
	private int vtsm(byte C_char) {
		int p, restore = 0;
		// Same scan as vtrsm but without mode 25, so ESC [ ? 1 h gives params {-2, 1} and sets
		// DECCKM.
		for (int i = 0; i <= paramindex && i < params.length; i++)
		{
			p = (int) params[i];
			if (p == -2)  restore = 1;
			else if (p == 12) { /* SRM -- local echo no transmit */ continue; }
			else if (p == 20) { if (restore == 0) CRLF = true; continue; }
			else if (p != 1) continue;
			if (restore != 0) DECCKM = true;
		}

		return vtputc;
	}
	/**
	 * text type settings, such as BOLD,...
	 */
	private int vtcolor(byte C_char) {	
		/* Attributes for next character	 */
		Color fgTemp = curFG;
		Color bkTemp = curBK;
		// Each collected parameter is applied in order to temporary colours, so ESC [ 0 ; 31 m
		// first resets and then selects red. Code 0 also replaces sat, dropping bold and
		// underline.
		for (int i = 0; i <= paramindex && i < params.length; i++)

			switch (params[i]) {
			case 0:// End of attributes on this character
				fgTemp = defFG;
				bkTemp = defBK;
				curAtt = (byte) 0x00;
				sat = new SimpleAttributeSet();
				break;
			case 1:// BOLD character
				curAtt |= Highlight;
				fgTemp = Color.WHITE;
				StyleConstants.setBold(sat,true);
				break;
			case 4: // Underline
				curAtt |= Underline;
				StyleConstants.setUnderline(sat,true);
				break;

			case 5: // BLINK
				curAtt |= Blinking;
				break;

			case 7:// REVERT COLOR
				Color fore = bkTemp;
				Color back = fgTemp;
				fgTemp = fore;
				bkTemp = back;
				break;

			case 30: // BLACK FORE
				fgTemp = Color.black;
				break;
			case 31: //RED FORE
				fgTemp = Color.red;
				break;
			case 32: // GREEN FORE
				fgTemp = new Color(0, 255, 0);
				break;
			case 33://YELLOW FORE
				fgTemp = new Color(255, 255, 0);
				break;
			case 34: //BLUE FORE
				fgTemp = new Color(0, 0, 255);
				break;
			case 35: // MAGENTA FORE
				fgTemp = new Color(255, 0, 255);
				break;
			case 36: // CYAN FORE
				fgTemp = new Color(0, 255, 255);
				break;
			case 37: // WHITE FORE 
				fgTemp = Color.LIGHT_GRAY;
				break;
			case 40: // BLACK BACK
				bkTemp = new Color(0, 0, 0);
				break;
			case 41: // RED BACK
				bkTemp = new Color(255, 0, 00);
				break;
			case 42: // GREEN BACK
				bkTemp = new Color(0, 255, 0);
				break;
			case 43: // YELLOW BACK
				bkTemp = new Color(255, 255, 0);
				break;
			case 44: // BLUE BACK
				bkTemp = new Color(0, 0, 255);
				break;
			case 45: // MAGENTA BACK
				bkTemp = new Color(255, 0, 255);
				break;
			case 46: // CYAN BACK  
				bkTemp = new Color(0, 255, 255);
				break;
			case 47: // WHITE BACK
				bkTemp = Color.LIGHT_GRAY;
				break;
			}


		curFG = fgTemp;
		curBK = bkTemp;

		// Foreground equal to background would make text invisible, e.g. ESC [ 30 ; 40 m, so the
		// foreground becomes white instead.
		if (curFG.equals(curBK)) {
			curFG = Color.WHITE;
		}

		return vtputc;
	}

	/**
	 * resizes the console to the current font
	 * @param C_char
	 * @return
	 */
	private int vtss(byte C_char) {
			// Recomputes the console's preferred and minimum size from the current font, with the
			// same 7-pixel cell outside Windows used by the constructor, but without the scale
			// factors.
			JTextPane textPane = Console;
			FontMetrics metrics = textPane.getFontMetrics(textPane.getFont());
			int charwidth = metrics.charWidth('W');
			String OS = System.getProperty("os.name");
			if (!((OS != null) && (OS.startsWith("Windows")))) {
				charwidth = 7;
			}
			Console.setPreferredSize(new Dimension(charwidth * (MaxCol + 1) + 5, metrics.getHeight() * MaxRow + 5));
			Console.setMinimumSize(new Dimension(charwidth * (MaxCol + 1) + 5, metrics.getHeight() * MaxRow + 5));
		return vtputc;
	}
	/**
	 * 
	 * @param C_char
	 * @return
	 */
	private int vtstatusRep(byte C_char) {
		// ESC [ n answers with the four bytes ESC [ 0 n, the VT100 device-status reply, written
		// straight to storage.
		byte[] r = new byte[]{0x1B, 0x5B, 0x30, 0x6E};

		storage.puts(r);
		return (vtputc);
	}
	/**
	 * Defined functions
	 * @param C_char
	 * @return
	 */
	private int no_op(byte C_char) {
		// Consumes the byte without drawing it, because a non-zero return skips the data path in
		// VTe_InParse.
		return (vtputc);
	}
	private int Xabort(byte C_char) {
		// Returning 0 sends the byte down the data path, where it is drawn like ordinary text.
		return (0);
	}

	private int vtbell(byte C_char) {
		return (vtputc);
	}
	private int vtputc(byte C_char) {   
		// A NUL byte is consumed and any other byte returns 0, so it is drawn at the cursor.
		if(C_char == 0) 
			return vtputc;
		else return 0; 
	}
	private int tcdm(byte C_char) {  
		return (0);
	}
	private int recopt(byte C_char) {  
		return (0);
	}
	private int vtcda(byte C_char) {  
		return (vtputc);
	}

	private int vtcdch(byte C_char) {  
		return (vtputc);
	}

	/**
	 * Insert Lines to screenMap
	 * @param C_char
	 * @return
	 */
	private int vtcil(byte C_char) {

		// Only with a scrolling region set does this insert one blank line at the cursor row: rows
		// from yp to bottom-1 move down one, the bottom row is dropped, and the document follows
		// through insertLineWithRegion. Without a region it changes nothing.
		if(isSetScrollingRegion == true){
			//shifting strings from up to down
			for (int i2 = scrollingRegionBottom; i2 > yp ; i2--) {
				System.arraycopy(ScreenMap[i2-1], 0, ScreenMap[i2], 0, MaxCol);
			}
			byte[] outLine = new byte[MaxCol + 1];
			for (int k = 0; k < MaxCol; k++) {
				outLine[k] = 0x20;
			}
			outLine[MaxCol] = 0x0a;
			ScreenMap[yp] = outLine;
			this.insertLineWithRegion(yp);
		}
		return (vtputc);
	}

	/**
	 * Display Refresh - each time update the whole MaxRows text in the Console.
	 */	
	void InvalidateRect() {	
		int  i;
		// For each of the MaxRow rows this inserts the new row text at the row's offset and then
		// removes the old row that now follows it. On the first call the document is empty, so
		// each remove fails, is swallowed, and the rows simply accumulate.
		byte[] outLine = new byte[MaxCol + 1];

		for(i = 0; i < MaxRow; i++) {
			System.arraycopy(ScreenMap[i], 0, outLine, 0, MaxCol);
			outLine[MaxCol] = 0x0a; 
			String xien = null;
			try {

				if(isEnableUTF8){
					xien = new String(outLine,  "utf-8");
					// Multi-byte UTF-8 decodes to fewer characters, which would shift every later
					// row offset. The newline byte is therefore turned into a space, the row
					// padded with spaces and a newline appended, keeping it MaxCol + 1 characters
					// long.
					if(xien.length() < MaxCol){
						outLine[MaxCol]=0x20;  
						xien = new String(outLine,  "utf-8");	
						while (xien.length() < MaxCol){	
							xien = xien + " ";	
						}	
						xien = xien + "\n";	
					}	
				}else{
					xien = new String(outLine,  "");
				}	

			} catch (UnsupportedEncodingException e1) {
				xien = new String(outLine);
			}
			// the row is written now, as each character is, so that no character printed after it is overwritten later
			try{
				doc.insertString(i * (MaxCol + 1), xien, sat);
				doc.remove((i + 1) * (MaxCol + 1), MaxCol + 1);
			}catch (Exception e){    

			}
		}	
		// Anything past 31 * 101 characters is cut off so the document holds exactly MaxRow rows.
		if(doc.getLength() > MaxRow * (MaxCol + 1)){   	
			try {	
				doc.remove(MaxRow * (MaxCol + 1), doc.getLength() - (MaxRow * (MaxCol + 1)));
			} catch (BadLocationException e) {	
			}	
		}
	}
	void InvalidateRect(int yw) {	
		int  i;
		byte[] outLine = new byte[MaxCol + 1];

		i = yw;
		// Redraws one row the same way, with no UTF-8 padding.
		System.arraycopy(ScreenMap[i], 0, outLine, 0, MaxCol);
		outLine[MaxCol] = 0x0a; 
		String xien = null;
		try {
			xien = new String(outLine,  "");
		} catch (UnsupportedEncodingException e1) {
			xien = new String(outLine);
		}

		try{
			doc.insertString(i * (MaxCol + 1) , xien, sat);
			doc.remove((i + 1) * (MaxCol + 1), MaxCol + 1);   

		}catch (BadLocationException e){    

		}
		if(doc.getLength() > MaxRow * (MaxCol + 1)){   	
			try {	
				doc.remove(MaxRow * (MaxCol + 1), doc.getLength() - (MaxRow * (MaxCol + 1)));
			} catch (BadLocationException e) {	
			}	
		}
	}
	void insertLineWithRegion(int yp){
		byte[] outLine = new byte[MaxCol + 1];
		String test = "";
		for(int k =0; k < MaxCol; k++){
			test = test + " ";
		}
		test = test + "\n";

		try { 
			// Inserts a blank row at the cursor row, then removes the row pushed to just below the
			// region bottom, matching vtcil's ScreenMap shift.
			doc.insertString(yp * (MaxCol + 1), test , sat);
			doc.remove((scrollingRegionBottom + 1) * (MaxCol + 1),(MaxCol + 1));
			System.out.println("insertLineWithRegion(int yp) remove");
		} catch (BadLocationException e1) { 
		}

	}
	void newLineWithRegion(int yp){
		byte[] outLine = new byte[MaxCol + 1];
		String test = "";
		for(int k =0; k < MaxCol; k++){
			test = test + " ";
		}
		test = test + "\n";

		try {
			// Called with the row after the region bottom: a blank row goes in there and the
			// region's top row is removed, so rows inside the region move up by one.
			doc.insertString(yp * (MaxCol + 1), test , sat);
			doc.remove((scrollingRegionTop) * (MaxCol + 1), MaxCol + 1); 
			System.out.println("newLineWithRegion(int yp) remove");
		} catch (BadLocationException e1) { 
		}

	}
	/**
	 * appends an empty line to the document and drops the first one
	 */
	void newLine() {
		final byte[] outLine = new byte[MaxCol + 1];
		try {    
			// The edit runs on the event dispatch thread and the caller waits for it, so the
			// document has scrolled before the next byte is drawn.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						// Offset 31 * 101 is the end of a full document; appending a blank row
						// there and removing the first row scrolls the text up one line.
						doc.insertString(MaxRow * (MaxCol + 1), xString , sat);
						doc.remove(0, MaxCol + 1);
					} catch (BadLocationException e) {
					}
				}    });
		}catch (InvocationTargetException e) {    

		}catch (InterruptedException e) {

		}
	} 
	void InvalidateRect(int col, int row) {	
		byte[] outLine = new byte[1];
		String xien = null;
		// Offset of the cell in the document, e.g. column 4 of row 2 is 101 * 2 + 4 = 206.
		int i = (int)((MaxCol + 1) * row + col);
		System.arraycopy(ScreenMap[row], col, outLine, 0, 1);
		if(isEnableUTF8){
			// With UTF-8 enabled, high-bit bytes (negative as Java bytes) are collected. The first
			// two are stored and not drawn, and the third completes threeByte and is decoded as
			// one character (state 3). A plain byte resets the state and is drawn as is.
			switch(state){
			case 0:
				if (outLine[0] < 0) {
					state = 1;
					threeByte[0] = outLine[0];
					return;	
				} else {
					try {
						xien = new String(outLine,  "utf-8");
					} catch (UnsupportedEncodingException e1) {
					}
				}
				break;
			case 1:
				if (outLine[0] < 0) {
					state = 2;
					threeByte[1] = outLine[0];
					return;
				} else {
					state = 0;
					xien = new String(outLine, StandardCharsets.UTF_8);
				}
				break;
			case 2:
				if (outLine[0] < 0) {
					state = 3;
					threeByte[2] = outLine[0];
					try{
						xien = new String(threeByte,  "utf-8");
					}catch (UnsupportedEncodingException e1) {
						xien = new String(outLine);
					}
				} else {
					state = 0;
					xien = new String(outLine, StandardCharsets.UTF_8);
				}
				break;
			case 3:
				if (outLine[0] < 0) {
					state = 1;
					threeByte[0] = outLine[0];	
					return;
				} else {
					state = 0;
					xien = new String(outLine, StandardCharsets.UTF_8);
				}		
			}
		}else{
			try {
				xien = new String(outLine,  "");
			} catch (UnsupportedEncodingException e1) {
				xien = new String(outLine);
			}
		}	

		try {
			// The shared sat takes the current colours just before the write, which is how SGR
			// colours reach each character.
			StyleConstants.setForeground(sat, curFG);	
			StyleConstants.setBackground(sat, curBK);

			/*then setting the character*/	

			if(doc.getText(i, 1).equals("\n")){	
				return;
			}
			// After a three-byte character, two document characters at this offset are replaced by
			// one, making the row a character shorter; the length check below then schedules a
			// full redraw to rebuild it.
			if ( state == 3) {
				doc.remove(i, 2);
				doc.insertString(i, xien , sat);
			} else {
				doc.replace(i, 1, xien, sat);
			}

		} catch (BadLocationException e) {
		}	

		// A document shorter than MaxRow full rows is rebuilt later on the event dispatch thread.
		if (doc.getLength() < (MaxCol + 1) * MaxRow) {
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					InvalidateRect();
				}
			});

		}

	}
	public void copySelectedContent() {
		Console.copy();
	}

	public void copyAllContent() {
		Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringBuffer content = new StringBuffer();
		for (int i = 0; i < MaxRow; i++) {
			// Rows come from ScreenMap, not the document, decoded with the platform default
			// charset, one line per row.
			content.append((new String(ScreenMap[i])) + "\n");
		}
		StringSelection transferable = new StringSelection(content.toString());
		systemClipboard.setContents(transferable, transferable);

	}

	public void pasteClipperboard() {
		Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable transferable = systemClipboard.getContents(null);
		// Only text content is pasted, and it is sent one byte at a time through storage as the
		// platform-default encoding of the string; it is also printed to standard output.
		if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {

			try {
				final String s= (String) transferable.getTransferData(DataFlavor.stringFlavor);
				final String pasted = new String(s);
				javax.swing.SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						System.out.println(pasted);

					} 
				});
				byte[] b = s.getBytes();
				for (int i = 0; i < b.length; i++) {
					storage.put(b[i]);
				}

			} catch (UnsupportedFlavorException e) {
			} catch (IOException e) {
			}
		}
	}

	public void setLinuxFunctionKey() {
		// When checked, F1 to F4 send ESC [ [ A to D and the editing keys send ESC [ n ~
		// sequences; when unchecked, the constructor's table is restored.
		if(linuxFunctionKey.isSelected()){
			//java key code mapping to SOL key code
			javaKeyCodeToSOLKeyCode.put("112", new byte[] {0x1B, 0x5B, 0x5B, 0x41});
			javaKeyCodeToSOLKeyCode.put("113", new byte[] {0x1B, 0x5B, 0x5B, 0x42});
			javaKeyCodeToSOLKeyCode.put("114", new byte[] {0x1B, 0x5B, 0x5B, 0x43});
			javaKeyCodeToSOLKeyCode.put("115", new byte[] {0x1B, 0x5B, 0x5B, 0x44});
			javaKeyCodeToSOLKeyCode.put("155", new byte[] {0x1B, 0x5B, 0x32, 0x7E});  //key code 155 -> INS
			javaKeyCodeToSOLKeyCode.put("127", new byte[] {0x1B, 0x5B, 0x33, 0x7E});  //key code 127 -> DEL
			javaKeyCodeToSOLKeyCode.put("36", new byte[] {0x1B, 0x5B, 0x31, 0x7E}); //key code 36 -> HOME
			javaKeyCodeToSOLKeyCode.put("35", new byte[] {0x1B, 0x5B, 0x34, 0x7E}); //key code 35 -> END
			javaKeyCodeToSOLKeyCode.put("33", new byte[] {0x1B, 0x5B, 0x35, 0x7E}); //key code 33 -> PAGE_UP
			javaKeyCodeToSOLKeyCode.put("34", new byte[] {0x1B, 0x5B, 0x36, 0x7E}); //key code 34 -> PAGE_DOWN
		}else{
			javaKeyCodeToSOLKeyCode.put("112", new byte[] {0x1B, 0x4F, 0x50});
			javaKeyCodeToSOLKeyCode.put("113", new byte[] {0x1B, 0x4F, 0x51});
			javaKeyCodeToSOLKeyCode.put("114", new byte[] {0x1B, 0x4F, 0x52});
			javaKeyCodeToSOLKeyCode.put("115", new byte[] {0x1B, 0x4F, 0x53});
			javaKeyCodeToSOLKeyCode.put("116", new byte[] {});
			javaKeyCodeToSOLKeyCode.put("117", new byte[] {});
			javaKeyCodeToSOLKeyCode.put("118", new byte[] {});
			javaKeyCodeToSOLKeyCode.put("119", new byte[] {});
			javaKeyCodeToSOLKeyCode.put("120", new byte[] {});
			javaKeyCodeToSOLKeyCode.put("121", new byte[] {});
			javaKeyCodeToSOLKeyCode.put("122", new byte[] {});
			javaKeyCodeToSOLKeyCode.put("123", new byte[] {});
			javaKeyCodeToSOLKeyCode.put("155", new byte[] {});  //key code 155 -> INS
			javaKeyCodeToSOLKeyCode.put("127", new byte[] {});  //key code 127 -> DEL
			javaKeyCodeToSOLKeyCode.put("36", new byte[] {}); //key code 36 -> HOME
			javaKeyCodeToSOLKeyCode.put("35", new byte[] {}); //key code 35 -> END
			javaKeyCodeToSOLKeyCode.put("33", new byte[] {}); //key code 33 -> PAGE_UP
			javaKeyCodeToSOLKeyCode.put("34", new byte[] {}); //key code 34 -> PAGE_DOWN
		}
	}

	/**
	 * keyTyped
	 * @param evt
	 */
	@SuppressWarnings("unused")
	private void ConsoleKeyTyped(KeyEvent evt) {


		// A key already sent by ConsoleKeyPressed is not sent again here; otherwise the typed
		// character goes out as its low eight bits.
		if (keyPressed == true){
			keyPressed = false;
			return;
		}
		{
			evt.consume();
			storage.put((byte)evt.getKeyChar()); 
		}  
	}

	/**
	 * keyRelease
	 * @param evt
	 */
	@SuppressWarnings("unused")
	private void ConsoleKeyReleased(KeyEvent evt){
		// Clearing the flag on release keeps a mapped key from suppressing the next, unrelated
		// typed character.
		keyPressed = false;
		return;
	}

	/**
	 * keyPressed
	 * @param evt
	 */
	@SuppressWarnings("unused")
	private void ConsoleKeyPressed(KeyEvent evt){
		// The lookup uses the key code as a decimal string, e.g. "38" for the up arrow, giving ESC
		// [ A. Every key event is consumed, so the text pane never edits its own document from the
		// keyboard.
		byte[] b = (byte[])javaKeyCodeToSOLKeyCode.get("" +evt.getKeyCode());

		if(b != null) {
			storage.puts(b);
			evt.consume(); 
			keyPressed = true;
			return;
		}
		evt.consume();
	}


	@Override
	public void update(Observable o, Object arg) {

		byte[] bufTXT;

		// Received data must come as a byte array; any other argument is ignored.
		if (arg instanceof byte[]) {
			bufTXT = (byte[])arg;
			VTe_InParse(bufTXT, bufTXT.length);
		}
	}
	public void setEnableUTF8(boolean state) {
		// Affects only how InvalidateRect() and InvalidateRect(int, int) decode ScreenMap bytes.
		this.isEnableUTF8 = state;
	}

	/**
	 * Draws the caret as a one-pixel-wide light gray bar at the caret position; each paint also
	 * resets curAtt to 0.
	 */
	class BoldCaret extends DefaultCaret {

		public BoldCaret() {
			super();
		}

		@Override
		public void paint(Graphics g) {
			if (isVisible()) {

				JTextComponent c = getComponent();
				TextUI mapper = c.getUI();
				try {
					curAtt = 0;
					Rectangle r = mapper.modelToView(c, getDot());
					g.setColor(Color.lightGray);
					g.fillRect(r.x, r.y, 1, r.height);
				} catch (BadLocationException e) {
					return;
				}

			}
		}
	}



}
