/*
 * Holds the codes, bit masks, buffer sizes, resolution limits and port strings for the KVM
 * connection as public static final fields, with no methods. Every int and String field here is a
 * compile-time constant that is inlined into the classes that use it. The one exception is the
 * char array at the end, which is not a compile-time constant.
 */
package com.jalnefen.smcipmitool.util;

public class IPMIConstKVM {
	public final static String KEYSTORE_PASS = "KEYSTORE_PASSWORD";
	public final static String CA_CERT_FILE = "";
	public final static String CERT_FILE = "";
	public final static String KEY_FILE = "";
	
	public final static int DEFAULT_FPS = 60;

	public final static int MAX_RES_WIDTH = 1920;
	public final static int MAX_RES_HEIGHT = 1200;

	public final static int MAX_HERMON_WIDTH = 1280;
	public final static int MAX_HERMON_HEIGHT = 1024;

	public final static int TCP_TIMEOUT     =  10000; //10 seconds
	public final static int KVM_CONST_CA_TYPE = 0;
	public final static int KVM_DYNAMIC_CA_TYPE = 1;
	public final static int KVM_DYNAMIC_CA_TYPE_JNLP = 2;
	
	public final static int DEFAULT_SEND_SIZE  =    64000;
	public final static int DEFAULT_RCV_SIZE    = 9437184;  // 9437184 (9 MB)
	/**
	 * Masking with 0x0f keeps the low four bits, giving 0 to 15. That range holds every VQ, JPEG
	 * and frame-end code below; for example, 0x1D & 0x0f is 0x0D, which is VQ_SKIP_1_COLOR_CODE
	 * (13).
	 */
	public final static int BLOCK_HEADER_MASK  =          0x0f;

	/**
	 * VQ_INDEX_MASK keeps two bits, so an index runs from 0 to 3, while VQ_COLOR_MASK keeps the
	 * low 24 bits of a value.
	 */
	public final static int VQ_HEADER_MASK         =          0x01;
	public final static int VQ_INDEX_MASK          =          0x03;
	public final static int VQ_UPDATE_HEADER       =          0x01;
	public final static int VQ_UPDATE_LENGTH       =          27;
	public final static int VQ_NO_UPDATE_HEADER    =          0x00;
	public final static int VQ_NO_UPDATE_LENGTH    =          3;

	public final static int VQ_COLOR_MASK          =          0xffffff;

	public final static int VQ_NO_SKIP_1_COLOR_CODE=          5;
	public final static int VQ_NO_SKIP_2_COLOR_CODE=          6;
	public final static int VQ_NO_SKIP_4_COLOR_CODE=          7;

	/**
	 * Each skip code is its no-skip counterpart plus 8 (5→13, 6→14, 7→15), so bit 0x08 alone tells
	 * skip from no-skip.
	 */
	public final static int VQ_SKIP_1_COLOR_CODE      =       13;
	public final static int VQ_SKIP_2_COLOR_CODE      =       14;
	public final static int VQ_SKIP_4_COLOR_CODE      =       15;
	
	public final static int JPEG_NO_SKIP_CODE   =    0x00;
	/**
	 * The same 0x08 bit separates the JPEG pairs: 0x00→0x08, 0x02→0x0A and 0x04→0x0C.
	 */
	public final static int JPEG_SKIP_CODE      =    0x08;
	public final static int JPEG_PASS2_CODE	    =    0x02;
	public final static int JPEG_SKIP_PASS2_CODE=    0x0A;

	public final static int LOW_JPEG_NO_SKIP_CODE=   0x04;
	public final static int LOW_JPEG_SKIP_CODE  =    0x0C;

	public final static int FRAME_END_CODE      = 0x09;
	public final static int BLOCK_AST2100_SKIP_LENGTH    =       20;
	public final static int BLOCK_AST2100_START_LENGTH   =        4;
	public final static int UPDATE_FRAME_WIDTH  =         639;
	public final static int UPDATE_FRAME_HEIGHT =         479;
	
	/**
	 * Some codes share a value: FULL_FRAME_REQ and FRAME_UPDATE_MSG are 0, CUR_POS_MSG and
	 * KEY_EVENT are 4, UPDATE_KEYBOARD_REQ and KEY_INFO_MSG are 53, and UPDATE_MOUSE_REQ and
	 * MOUSE_INFO_MSG are 55. Java rejects duplicate case labels, so one switch can't list both
	 * members of a pair.
	 */
	public final static int FULL_FRAME_REQ     =          0;
	public final static int MOTION_FRAME_REQ   =          1;
	public final static int UPDATE_FRAME_REQ   =          3;
	public final static int CURSOR_POS_REQ     =          25;
	public final static int VQ_LEVEL_REQ       =          50;
	public final static int	FRAME_UPDATE_MSG   =          0;
	public final static int CUR_POS_MSG        =          4;
	public final static int UPDATE_KEYBOARD_REQ=          53;
	public final static int UPDATE_MOUSE_REQ   =          55;
	public final static int SET_MOUSE_INFO     =          54;
	public final static int KEY_INFO_MSG       =          53;
	public final static int LANG_INFO_MSG      =          60;
	public final static int MOUSE_INFO_MSG     =          55;
	public final static int PRIV_INFO_MSG      =          57;
	public final static int RESET_MOUSE_REQ    =          8;
	public final static int RESYNC_MOUSE_REQ   =          7;
	public final static int KEEP_ALIVE_MSG     =          22;
	public final static int KEY_EVENT          =          4;
	public final static int POINTER_EVENT      =          5;

	public final static int JPEG_DECODE        =          88;
	public final static int HERMON_DECODE      =          89;
	public final static int AST2100_DECODE      =         87;

	public final static int YUV422 = 422;
	public final static int YUV444 = 444;

	/**
	 * The four modifier codes run consecutively from 0xE0 to 0xE3.
	 */
	public final static int KEYCODE_CTRL = 0xE0;
	public final static int KEYCODE_SHIFT = 0xE1;
	public final static int KEYCODE_ALT = 0xE2;
	public final static int KEYCODE_WIN = 0xE3;
	
	/**
	 * The ports are strings, so a numeric use needs a parse; for example, Integer.parseInt("5900")
	 * gives 5900.
	 */
	public final static String KVM_PORT = "5900";
	public final static String KVM_TLS_PORT = "3520";
	
	/**
	 * final fixes only the array reference, not its elements, and every reader shares the same
	 * array object.
	 */
	public final static char[] DECODEKEYS = {
		};
}
