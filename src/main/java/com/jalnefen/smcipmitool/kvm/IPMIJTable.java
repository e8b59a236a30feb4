/*
 * Only static data: the quantisation tables are built once by scaled when the class loads, and the
 * decoder reads every array by name. Each quality level has a luminance and a chrominance table;
 * std_luminance_qt and std_chrominance_qt point at the same arrays as level 0. The Huffman arrays
 * pair a list of code counts per length with the symbols, in the order the codes are assigned.
 */
package com.jalnefen.smcipmitool.kvm;

/**
 * The JPEG tables of the video decoder: the zigzag orders, the Huffman table specifications and
 * the quantisation tables (ITU-T T.81, Annex K). The decoder picks one of twelve quality levels
 * for luminance (Y) and chrominance (UV). The video engine's own tables for those levels are not
 * known here, so level n is the Annex K table scaled to JPEG quality 50 + 4 * n (the usual
 * libjpeg scaling), in natural order.
 */
public class IPMIJTable {

	/** Natural position to zigzag position. */
	public static int[] zigzag = {
		0, 1, 5, 6, 14, 15, 27, 28, 2, 4, 7, 13, 16, 26, 29, 42,
		3, 8, 12, 17, 25, 30, 41, 43, 9, 11, 18, 24, 31, 40, 44, 53,
		10, 19, 23, 32, 39, 45, 52, 54, 20, 22, 33, 38, 46, 51, 55, 60,
		21, 34, 37, 47, 50, 56, 59, 61, 35, 36, 48, 49, 57, 58, 62, 63
	};

	/** Zigzag position to natural position; padded, since a run can pass 63 before the loop test. */
	public static int[] dezigzag = {
		0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
		12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
		35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
		58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63,
		63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63
	};

	/**
	 * Base luminance table in natural row-by-row order; at level 0 it is used unchanged.
	 */
	private static final int[] K_LUMINANCE = {
		16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
		14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
		18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
		49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99
	};

	/**
	 * Base chrominance table in the same layout; most entries are 99.
	 */
	private static final int[] K_CHROMINANCE = {
		17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99,
		24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99
	};

	/**
	 * Maps the level to a quality and the quality to a percentage scale, then rounds each entry to
	 * the nearest integer. Level 0 gives quality 50 and scale 100, so 16 becomes (1600 + 50) / 100
	 * = 16. Level 11 gives quality 94 and scale 12, so 16 becomes (192 + 50) / 100 = 2.
	 */
	private static int[] scaled(int[] base, int level) {
		int quality = 50 + 4 * level;
		int scale = quality < 50 ? 5000 / quality : 200 - quality * 2;
		int[] table = new int[64];
		for (int i = 0; i < 64; i++) {
			int v = (base[i] * scale + 50) / 100;
			// Clamped to 1..255: a zero entry would wipe out its coefficient, and 255 is the
			// largest 8-bit table value. At level 11 the luminance entry 10 gives (120 + 50) / 100
			// = 1, right at the floor.
			table[i] = Math.max(1, Math.min(255, v));
		}
		return table;
	}

	/**
	 * Luminance levels 0 to 11 in declaration order. Level 7, for example, is quality 78 with
	 * scale 44, turning 16 into (704 + 50) / 100 = 7.
	 */
	public static int[] Tbl_000Y = scaled(K_LUMINANCE, 0);
	public static int[] Tbl_014Y = scaled(K_LUMINANCE, 1);
	public static int[] Tbl_029Y = scaled(K_LUMINANCE, 2);
	public static int[] Tbl_043Y = scaled(K_LUMINANCE, 3);
	public static int[] Tbl_057Y = scaled(K_LUMINANCE, 4);
	public static int[] Tbl_071Y = scaled(K_LUMINANCE, 5);
	public static int[] Tbl_086Y = scaled(K_LUMINANCE, 6);
	public static int[] Tbl_100Y = scaled(K_LUMINANCE, 7);
	public static int[] Tbl_Q08Y = scaled(K_LUMINANCE, 8);
	public static int[] Tbl_Q09Y = scaled(K_LUMINANCE, 9);
	public static int[] Tbl_Q10Y = scaled(K_LUMINANCE, 10);
	public static int[] Tbl_Q11Y = scaled(K_LUMINANCE, 11);
	/**
	 * Chrominance levels 0 to 11 likewise; at level 7 the entry 99 becomes (4356 + 50) / 100 = 44.
	 */
	public static int[] Tbl_000UV = scaled(K_CHROMINANCE, 0);
	public static int[] Tbl_014UV = scaled(K_CHROMINANCE, 1);
	public static int[] Tbl_029UV = scaled(K_CHROMINANCE, 2);
	public static int[] Tbl_043UV = scaled(K_CHROMINANCE, 3);
	public static int[] Tbl_057UV = scaled(K_CHROMINANCE, 4);
	public static int[] Tbl_071UV = scaled(K_CHROMINANCE, 5);
	public static int[] Tbl_086UV = scaled(K_CHROMINANCE, 6);
	public static int[] Tbl_100UV = scaled(K_CHROMINANCE, 7);
	public static int[] Tbl_Q08UV = scaled(K_CHROMINANCE, 8);
	public static int[] Tbl_Q09UV = scaled(K_CHROMINANCE, 9);
	public static int[] Tbl_Q10UV = scaled(K_CHROMINANCE, 10);
	public static int[] Tbl_Q11UV = scaled(K_CHROMINANCE, 11);

	/**
	 * Aliases, not copies: writing into std_luminance_qt changes Tbl_000Y as well.
	 */
	public static int[] std_luminance_qt = Tbl_000Y;
	public static int[] std_chrominance_qt = Tbl_000UV;

	/* Huffman specifications: code counts per length at indices 1..16, then the symbols. */
	public static int[] std_dc_luminance_nrcodes = { 0, 0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Twelve DC symbols, the size categories 0 to 11; the counts in std_dc_luminance_nrcodes also
	 * add up to 12 (1 + 5 + six 1s).
	 */
	public static int[] std_dc_luminance_values = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	/**
	 * Chrominance DC counts: three 2-bit codes, then one code per length from 3 to 11, again 12 in
	 * all.
	 */
	public static int[] std_dc_chrominance_nrcodes = { 0, 0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0 };
	public static int[] std_dc_chrominance_values = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	/**
	 * The AC counts at lengths 1..16 sum to 162, the length of std_ac_luminance_values; 0x7d, or
	 * 125, of them have length 16.
	 */
	public static int[] std_ac_luminance_nrcodes = { 0, 0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d };
	/**
	 * Each AC symbol carries the zero run in its high nibble and the coefficient size in its low
	 * nibble; 0x00 ends a block and 0xf0 stands for sixteen zeros.
	 */
	public static int[] std_ac_luminance_values = {
		0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06,
		0x13, 0x51, 0x61, 0x07, 0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08,
		0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0, 0x24, 0x33, 0x62, 0x72,
		0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
		0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45,
		0x46, 0x47, 0x48, 0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59,
		0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x73, 0x74, 0x75,
		0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
		0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3,
		0xa4, 0xa5, 0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6,
		0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9,
		0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
		0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4,
		0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0xfa
	};
	/**
	 * The chrominance AC counts also sum to 162, with 0x77, or 119, codes of length 16.
	 */
	public static int[] std_ac_chrominance_nrcodes = { 0, 0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77 };
	public static int[] std_ac_chrominance_values = {
		0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41,
		0x51, 0x07, 0x61, 0x71, 0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91,
		0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0, 0x15, 0x62, 0x72, 0xd1,
		0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
		0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44,
		0x45, 0x46, 0x47, 0x48, 0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58,
		0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x73, 0x74,
		0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
		0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a,
		0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4,
		0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0xc7,
		0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
		0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4,
		0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0xfa
	};
}
