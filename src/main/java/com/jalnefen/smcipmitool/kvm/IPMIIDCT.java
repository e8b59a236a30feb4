/*
 * Turns one 8x8 block of quantized DCT coefficients into 64 pixel samples in 0..255, using a
 * fixed-point separable inverse DCT of the AAN kind. initJpegDecode must run first: it records the
 * scale factors and table selectors, then fills four dequantization tables in mQT (luma, chroma,
 * advance luma, advance chroma) from base tables in IPMIJTable, writing its shared static
 * std_luminance_qt and std_chrominance_qt fields along the way. idctTransform then picks one table
 * by its Selector, dequantizes and transforms columns into a work array, transforms rows, and maps
 * each result through a range-limit table built once in the constructor.
 */
package com.jalnefen.smcipmitool.kvm;

public class IPMIIDCT 
{
	  /**
	   * Never assigned, so it stays 0 and the final descale in idctTransform shifts by 3 bits.
	   */
	  private static int PASS1_BITS;
	  /**
	   * The four FIX constants are multipliers with 8 fraction bits for MULTIPLY; for example 362
	   * / 256 = 1.4140625, close to the square root of 2.
	   */
	  private static int FIX_1_082392200 = 277;
	  private static int FIX_1_414213562 = 362;
	  private static int FIX_1_847759065 = 473;
	  private static int FIX_2_613125930 = 669;
	  private int mScaleFactor;
	  private int mScaleFactorUV;
	  private int mAdvanceScaleFactor;
	  private int mAdvanceScaleFactorUV;
	  /**
	   * Selectors choose which IPMIJTable base table each load method uses; a value with no
	   * matching case leaves the previous static table in place.
	   */
	  private int mY_selector;
	  private int mUV_selector;
	  private int mAdvance_selector;
	  /**
	   * When 1, the chroma loaders draw on the Y base tables instead of the UV ones.
	   */
	  private int mMapping;
	  /**
	   * Four 64-entry dequantization tables in row-major order, each entry scaled by 65536 so a
	   * coefficient times an entry shifted right 16 gives the dequantized value; the index 0..3 is
	   * the Selector passed to idctTransform.
	   */
	  private long[][] mQT;
	  /**
	   * Lookup that adds the 128 level shift and clamps to 0..255; idctTransform reads it from
	   * offset 128.
	   */
	  private int[] mRLimit_table;

	  public IPMIIDCT()
	  {
		this.mRLimit_table = new int[1408];
	    this.mQT = new long[4][64];
	    prepare_range_limit_table();
	  }

	  /**
	   * Layout: 0..255 hold their own index, 256..639 hold 255, 640..1023 are zero (640..895 from
	   * allocation), 1024..1151 hold 0..127 and the rest are zero. Read from offset 128 with a
	   * 10-bit index, a value v in -128..127 yields v + 128, larger values up to 511 yield 255 and
	   * smaller ones down to -512 yield 0.
	   */
	  private void prepare_range_limit_table()
	  {
	    for (int i = 0; i < 256; i++) {
	      this.mRLimit_table[i] = (i & 0xFF);
	    }
	    for (int i = 256; i < 640; i++) {
	      this.mRLimit_table[i] = 255;
	    }
	    for (int i = 0; i < 384; i++) {
	      this.mRLimit_table[(i + 896)] = 0;
	    }
	    // Runs after the zero fill above, so it overwrites the 1024..1151 range that loop had
	    // cleared.
	    for (int i = 0; i < 128; i++)
	      this.mRLimit_table[(i + 1024)] = (i & 0xFF);
	  }

	  /**
	   * Must run before idctTransform: until then every mQT entry is zero, so every block decodes
	   * to 128. The four loads fill mQT in the order the Selector argument expects, and the method
	   * always returns 1.
	   */
	  protected int initJpegDecode(int scalefactor, int scalefactoruv, int advsf, int advsfuv, int y_selector, int uv_selector, int adv_selector, int mapping)
	  {
	    this.mScaleFactor = scalefactor;
	    this.mScaleFactorUV = scalefactoruv;
	    this.mAdvanceScaleFactor = advsf;
	    this.mAdvanceScaleFactorUV = advsfuv;
	    this.mY_selector = y_selector;
	    this.mUV_selector = uv_selector;
	    this.mAdvance_selector = adv_selector;
	    this.mMapping = mapping;
	    load_quant_table(this.mQT[0]);
	    load_quant_tableCb(this.mQT[1]);
	    load_advance_quant_table(this.mQT[2]);
	    load_advance_quant_tableCb(this.mQT[3]);
	    return 1;
	  }

	  /**
	   * Reads 64 coefficients from DCTData starting at Idx in row-major order and writes 64
	   * samples to dataOut at the same Idx, row by row. Selector must be 0..3 or the mQT lookup
	   * throws, and the input needs at least 64 entries past Idx.
	   */
	  protected void idctTransform(int Idx, int[] dataOut, byte Selector, short[] DCTData)
	  {
	    int z5;
	    int z10;
	    int z11;
	    int z12;
	    int z13;
	    int tmp10;
	    int tmp11;
	    int tmp12;
	    int tmp13;
	    int tmp0;
	    int tmp1;
	    int tmp2;
	    int tmp3;
	    int tmp4;
	    int tmp5;
	    int tmp6;
	    int tmp7;
	    int z1;
	    int z2;
	    int z3;
	    int z4;

	    // Copying from Idx lets both passes index the block from 0.
	    short[] DCTData2 = new short[DCTData.length - Idx];
	    int[] wk = new int[64];

	    // Copying from offset 128 makes a result of 0 map to 128; for example -5 masks to 1019 and
	    // reads full-table entry 1147, which holds 123.
	    int[] LimitRangeLimit = new int[this.mRLimit_table.length - 128];
	    System.arraycopy(this.mRLimit_table, 128, LimitRangeLimit, 0, LimitRangeLimit.length);

	    System.arraycopy(DCTData, Idx, DCTData2, 0, DCTData2.length);
	    long[] QT = this.mQT[Selector];

	    // First pass: dequantize and transform each column into wk
	    for (int ctr = 0; ctr < 8; ctr++)
	    {
	      // When every AC term in the column is zero its inverse transform is constant, so the
	      // dequantized DC term is copied to all eight rows without the arithmetic below.
	      if (((DCTData2[(ctr + 8)] | DCTData2[(ctr + 16)] | DCTData2[(ctr + 24)] | DCTData2[(ctr + 32)] | DCTData2[(ctr + 40)] | DCTData2[(ctr + 48)] | DCTData2[(ctr + 56)]) == 0))
	      {
	        // Entries of QT carry 16 fraction bits, so shifting right 16 removes them: coefficient
	        // 3 with table entry 1048576 gives 48.
	        int dcval = (int)(DCTData2[ctr] * QT[ctr] >> 16);
	        wk[ctr] = dcval;
	        wk[(ctr + 8)] = dcval;
	        wk[(ctr + 16)] = dcval;
	        wk[(ctr + 24)] = dcval;
	        wk[(ctr + 32)] = dcval;
	        wk[(ctr + 40)] = dcval;
	        wk[(ctr + 48)] = dcval;
	        wk[(ctr + 56)] = dcval;
	      }
	      else
	      {
	        // Even part: rows 0, 2, 4 and 6 of the column.
	        z2 = (int)(DCTData2[ctr] * QT[ctr] >> 16);
	        z3 = (int)(DCTData2[(ctr + 16)] * QT[(ctr + 16)]) >> 16;
	        z1 = (int)(DCTData2[(ctr + 32)] * QT[(ctr + 32)]) >> 16;
	        z4 = (int)(DCTData2[(ctr + 48)] * QT[(ctr + 48)]) >> 16;

	        tmp2 = z2 + z1;
	        tmp3 = z2 - z1;

	        z1 = z3 + z4;
	        tmp0 = MULTIPLY(z3 - z4, FIX_1_414213562) - z1;

	        tmp1 = tmp2 + z1;
	        z1 = tmp2 - z1;
	        tmp2 = tmp3 + tmp0;
	        tmp3 -= tmp0;
	        tmp0 = z1;

	        // Odd part: rows 1, 3, 5 and 7, combined through the rotation constants.
	        z2 = (int)(DCTData2[(ctr + 8)] * QT[(ctr + 8)]) >> 16;
	        z3 = (int)(DCTData2[(ctr + 24)] * QT[(ctr + 24)]) >> 16;
	        z1 = (int)(DCTData2[(ctr + 40)] * QT[(ctr + 40)]) >> 16;
	        z4 = (int)(DCTData2[(ctr + 56)] * QT[(ctr + 56)]) >> 16;

	        z11 = z2 + z4;
	        z13 = z2 - z4;

	        z12 = z3 + z1;
	        z10 = z1 - z3;

	        tmp7 = z11 + z12;
	        tmp11 = MULTIPLY(z11 - z12, FIX_1_414213562);

	        z5 = MULTIPLY(z10 + z13, FIX_1_847759065);

	        tmp10 = MULTIPLY(z10, -FIX_2_613125930) + z5;

	        tmp12 = MULTIPLY(z13, FIX_1_082392200) - z5;

	        tmp6 = tmp10 - tmp7;
	        tmp5 = tmp11 - tmp6;
	        tmp4 = tmp12 + tmp5;

	        // Each output pair is the sum and difference of matching even and odd terms, written
	        // back to the same column of wk.
	        wk[ctr] = (tmp1 + tmp7);
	        wk[(ctr + 56)] = (tmp1 - tmp7);
	        wk[(ctr + 8)] = (tmp2 + tmp6);
	        wk[(ctr + 48)] = (tmp2 - tmp6);
	        wk[(ctr + 16)] = (tmp3 + tmp5);
	        wk[(ctr + 40)] = (tmp3 - tmp5);
	        wk[(ctr + 32)] = (tmp0 + tmp4);
	        wk[(ctr + 24)] = (tmp0 - tmp4);
	      }
	    }

	    // Second pass: transform each row and range-limit into dataOut
	    int wkIndex = 0;
	    // The row pass has no zero shortcut; every row of wk goes through the full arithmetic.
	    for (int ctr = 0; ctr < 8; ctr++)
	    {
	      z2 = wk[(wkIndex + 0)];
	      z3 = wk[(wkIndex + 4)];

	      tmp13 = z2 + z3;
	      tmp11 = z2 - z3;

	      z2 = wk[(wkIndex + 2)];
	      z3 = wk[(wkIndex + 6)];

	      z1 = z2 + z3;
	      tmp10 = MULTIPLY(z2 - z3, FIX_1_414213562) - z1;

	      tmp3 = tmp13 + z1;
	      tmp2 = tmp13 - z1;
	      tmp0 = tmp11 + tmp10;
	      tmp1 = tmp11 - tmp10;

	      z2 = wk[(wkIndex + 5)];
	      z3 = wk[(wkIndex + 3)];

	      tmp6 = z2 + z3;
	      z1 = z2 - z3;

	      z2 = wk[(wkIndex + 1)];
	      z3 = wk[(wkIndex + 7)];

	      tmp7 = z2 + z3;
	      tmp4 = z2 - z3;

	      z2 = tmp7 + tmp6;

	      tmp7 = MULTIPLY(tmp7 - tmp6, FIX_1_414213562);

	      z5 = MULTIPLY(z1 + tmp4, FIX_1_847759065);

	      tmp10 = MULTIPLY(tmp4, FIX_1_082392200) - z5;

	      tmp12 = MULTIPLY(z1, -FIX_2_613125930) + z5 - z2;

	      tmp6 = tmp7 - tmp12;
	      tmp5 = tmp10 + tmp6;

	      // Descaling shifts right by PASS1_BITS + 3, which divides by 8; masking to 10 bits then
	      // indexes LimitRangeLimit, so a descaled 200 reads full-table entry 328 and yields 255.
	      dataOut[(Idx + wkIndex)] = 
	        (LimitRangeLimit[(int)(IDESCALE(tmp3 + z2, PASS1_BITS + 3) & 0x3FF)] & 0xFF);

	      dataOut[(Idx + 7 + wkIndex)] = 
	        (LimitRangeLimit[(int)(IDESCALE(tmp3 - z2, PASS1_BITS + 3) & 0x3FF)] & 0xFF);

	      dataOut[(Idx + 1 + wkIndex)] = 
	        (LimitRangeLimit[(int)(IDESCALE(tmp0 + tmp12, PASS1_BITS + 3) & 0x3FF)] & 0xFF);

	      dataOut[(Idx + 6 + wkIndex)] = 
	        (LimitRangeLimit[(int)(IDESCALE(tmp0 - tmp12, PASS1_BITS + 3) & 0x3FF)] & 0xFF);

	      dataOut[(Idx + 2 + wkIndex)] = 
	        (LimitRangeLimit[(int)(IDESCALE(tmp1 + tmp6, PASS1_BITS + 3) & 0x3FF)] & 0xFF);

	      dataOut[(Idx + 5 + wkIndex)] = 
	        (LimitRangeLimit[(int)(IDESCALE(tmp1 - tmp6, PASS1_BITS + 3) & 0x3FF)] & 0xFF);

	      // Column 4 takes the sum and column 3 the difference of tmp2 and tmp5.
	      dataOut[(Idx + 4 + wkIndex)] = 
	        (LimitRangeLimit[(int)(IDESCALE(tmp2 + tmp5, PASS1_BITS + 3) & 0x3FF)] & 0xFF);

	      dataOut[(Idx + 3 + wkIndex)] = 
	        (LimitRangeLimit[(int)(IDESCALE(tmp2 - tmp5, PASS1_BITS + 3) & 0x3FF)] & 0xFF);

	      wkIndex += 8;
	    }
	  }

	  /**
	   * Builds the luma table: mY_selector picks one of twelve base tables, set_quant_table scales
	   * it, then each entry gets the AAN factors for its row and column and is scaled by 65536.
	   */
	  private void load_quant_table(long[] QTval)
	  {
	    float[] AAN_scalefactor = { 1.0F, 1.3870399F, 1.306563F, 1.1758755F, 1.0F, 0.78569496F, 0.5411961F, 0.27589938F };

	    int[] IntQTval = new int[64];
	    // Writes the static IPMIJTable.std_luminance_qt, which all instances share; a selector
	    // outside 0..11 reuses whatever table it held last.
	    switch (this.mY_selector) {
	    case 0:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_000Y; break;
	    case 1:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_014Y; break;
	    case 2:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_029Y; break;
	    case 3:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_043Y; break;
	    case 4:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_057Y; break;
	    case 5:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_071Y; break;
	    case 6:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_086Y; break;
	    case 7:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_100Y; break;
	    case 8:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_Q08Y; break;
	    case 9:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_Q09Y; break;
	    case 10:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_Q10Y; break;
	    case 11:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_Q11Y;
	    }

	    set_quant_table(IPMIJTable.std_luminance_qt, this.mScaleFactor, IntQTval);

	    // Reading back through zigzag undoes the zigzag placement made in set_quant_table, so when
	    // zigzag is a permutation QTval[i] is the scaled value of base entry i.
	    byte ctr = 0;
	    for (; ctr <= 63; ctr = (byte)(ctr + 1)) {
	      QTval[ctr] = (IntQTval[IPMIJTable.zigzag[ctr]] & 0xFF);
	    }
	    int k = 0;
	    for (byte i = 0; i <= 7; i = (byte)(i + 1)) {
	      for (byte j = 0; j <= 7; j = (byte)(j + 1)) {
	        // Row i and column j factors combine: entry 0 with quantizer 16 becomes 16 x 1 x 1 x
	        // 65536 = 1048576.
	        QTval[k] = ((long)(QTval[k] * AAN_scalefactor[i] * 
	          AAN_scalefactor[j] * 65536.0F));

	        // k reaches at most 64, which fits the byte cast.
	        k = (byte)(k + 1);
	      }

	    }

	  }

	  /**
	   * Chroma counterpart of load_quant_table, driven by mUV_selector and mScaleFactorUV and
	   * filling mQT[1].
	   */
	  private void load_quant_tableCb(long[] QTval)
	  {
	    float[] AAN_scalefactor = { 1.0F, 1.3870399F, 1.306563F, 1.1758755F, 1.0F, 0.78569496F, 0.5411961F, 0.27589938F };

	    int[] IntQTval = new int[64];

	    // With mapping 1 only selectors 0..7 match, taken from the Y tables; otherwise 0..11 match
	    // from the UV tables. An unmatched selector reuses the last static chroma table.
	    if (this.mMapping == 1)
	      switch (this.mUV_selector) {
	      case 0:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_000Y; break;
	      case 1:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_014Y; break;
	      case 2:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_029Y; break;
	      case 3:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_043Y; break;
	      case 4:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_057Y; break;
	      case 5:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_071Y; break;
	      case 6:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_086Y; break;
	      case 7:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_100Y;
	      }
	    else { switch (this.mUV_selector) {
	      case 0:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_000UV; break;
	      case 1:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_014UV; break;
	      case 2:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_029UV; break;
	      case 3:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_043UV; break;
	      case 4:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_057UV; break;
	      case 5:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_071UV; break;
	      case 6:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_086UV; break;
	      case 7:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_100UV; break;
	      case 8:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_Q08UV; break;
	      case 9:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_Q09UV; break;
	      case 10:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_Q10UV; break;
	      case 11:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_Q11UV;
	      }

	    }

	    set_quant_table(IPMIJTable.std_chrominance_qt, this.mScaleFactorUV, IntQTval);

	    byte ctr = 0;
	    for (; ctr <= 63; ctr = (byte)(ctr + 1)) {
	      QTval[ctr] = (IntQTval[(IPMIJTable.zigzag[ctr] & 0xFF)] & 0xFF);
	    }
	    int k = 0;
	    for (byte i = 0; i <= 7; i = (byte)(i + 1)) {
	      for (byte j = 0; j <= 7; j = (byte)(j + 1)) {
	        QTval[k] = ((long)(QTval[k] * AAN_scalefactor[i] * 
	          AAN_scalefactor[j] * 65536.0F));

	        k = (byte)(k + 1);
	      }

	    }

	  }

	  /**
	   * Same steps as load_quant_table but driven by mAdvance_selector, limited to 0..7, and
	   * mAdvanceScaleFactor, filling mQT[2].
	   */
	  private void load_advance_quant_table(long[] QTval)
	  {
	    float[] AAN_scalefactor = { 1.0F, 1.3870399F, 1.306563F, 1.1758755F, 1.0F, 0.78569496F, 0.5411961F, 0.27589938F };

	    int[] IntQTval = new int[64];
	    switch (this.mAdvance_selector) {
	    case 0:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_000Y; break;
	    case 1:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_014Y; break;
	    case 2:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_029Y; break;
	    case 3:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_043Y; break;
	    case 4:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_057Y; break;
	    case 5:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_071Y; break;
	    case 6:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_086Y; break;
	    case 7:
	      IPMIJTable.std_luminance_qt = IPMIJTable.Tbl_100Y;
	    }

	    set_quant_table(IPMIJTable.std_luminance_qt, this.mAdvanceScaleFactor, IntQTval);

	    byte ctr = 0;
	    for (; ctr <= 63; ctr = (byte)(ctr + 1)) {
	      QTval[ctr] = (IntQTval[IPMIJTable.zigzag[ctr]] & 0xFF);
	    }
	    int k = 0;
	    for (byte i = 0; i <= 7; i = (byte)(i + 1)) {
	      for (byte j = 0; j <= 7; j = (byte)(j + 1)) {
	        QTval[k] = ((long)(QTval[k] * AAN_scalefactor[i] * 
	          AAN_scalefactor[j] * 65536.0F));

	        k = (byte)(k + 1);
	      }

	    }

	  }

	  /**
	   * Advance chroma table for mQT[3]: mAdvance_selector picks among Y tables when mMapping is
	   * 1, otherwise among UV tables, both limited to 0..7, scaled by mAdvanceScaleFactorUV.
	   */
	  private void load_advance_quant_tableCb(long[] QTval)
	  {
	    float[] AAN_scalefactor = { 1.0F, 1.3870399F, 1.306563F, 1.1758755F, 1.0F, 0.78569496F, 0.5411961F, 0.27589938F };

	    int[] IntQTval = new int[64];

	    if (this.mMapping == 1)
	      switch (this.mAdvance_selector) {
	      case 0:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_000Y; break;
	      case 1:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_014Y; break;
	      case 2:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_029Y; break;
	      case 3:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_043Y; break;
	      case 4:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_057Y; break;
	      case 5:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_071Y; break;
	      case 6:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_086Y; break;
	      case 7:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_100Y;
	      }
	    else { switch (this.mAdvance_selector) {
	      case 0:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_000UV; break;
	      case 1:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_014UV; break;
	      case 2:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_029UV; break;
	      case 3:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_043UV; break;
	      case 4:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_057UV; break;
	      case 5:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_071UV; break;
	      case 6:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_086UV; break;
	      case 7:
	        IPMIJTable.std_chrominance_qt = IPMIJTable.Tbl_100UV;
	      }

	    }

	    set_quant_table(IPMIJTable.std_chrominance_qt, this.mAdvanceScaleFactorUV, IntQTval);

	    byte ctr = 0;
	    for (; ctr <= 63; ctr = (byte)(ctr + 1)) {
	      QTval[ctr] = (IntQTval[IPMIJTable.zigzag[ctr]] & 0xFF);
	    }
	    int k = 0;
	    for (byte i = 0; i <= 7; i = (byte)(i + 1)) {
	      for (byte j = 0; j <= 7; j = (byte)(j + 1)) {
	        QTval[k] = ((long)(QTval[k] * AAN_scalefactor[i] * 
	          AAN_scalefactor[j] * 65536.0F));

	        k = (byte)(k + 1);
	      }

	    }

	  }

	  /**
	   * Each quantizer is base * 16 / scale, using the low byte of each, clamped to 1..255: base
	   * 16 with scale 8 gives 32, base 200 with scale 8 gives 400 and clamps to 255. A scale whose
	   * low byte is zero makes the division throw ArithmeticException. Results land at zigzag
	   * positions in newTable.
	   */
	  private void set_quant_table(int[] basic_table, int scale_factor, int[] newTable)
	  {
	    for (int i = 0; i < 64; i++)
	    {
	      int quantval;
	      long tail = (long)((basic_table[i] & 0xFF) * 16) / (scale_factor & 0xFF);
	      if (tail <= 0L) tail = 1L;
	      if (tail > 255L) tail = 255L;
	      quantval = (int)(tail & 0xFF);
	      newTable[(IPMIJTable.zigzag[i] & 0xFF)] = (quantval & 0xFF);
	    }
	  }

	  /**
	   * Arithmetic shift, so negative values round toward negative infinity: -5 >> 3 is -1.
	   */
	  private int IDESCALE(int x, int n)
	  {
	    return x >> n;
	  }

	  /**
	   * Multiplies by a constant with 8 fraction bits: 100 * 362 >> 8 gives 141.
	   */
	  private int MULTIPLY(int value, int factor)
	  {
	    return value * factor >> 8;
	  }
}
