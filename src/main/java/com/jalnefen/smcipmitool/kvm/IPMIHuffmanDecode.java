package com.jalnefen.smcipmitool.kvm;

import com.jalnefen.smcipmitool.type.IPMITypeHuffmanTableAst2100;

import java.util.Vector;

public class IPMIHuffmanDecode
{
	private IPMIAst2100Decode 				mDecode;
	private Vector<IPMITypeHuffmanTableAst2100> 	mHTDC; //DC tables
	private Vector<IPMITypeHuffmanTableAst2100> 	mHTAC; //AC tables
	
	public IPMIHuffmanDecode(IPMIRMDecode rffect)
	{
		// The argument must be an IPMIAst2100Decode, or this cast throws ClassCastException.
		this.mDecode = (IPMIAst2100Decode)rffect;
		mHTDC = new Vector<IPMITypeHuffmanTableAst2100>();
		mHTAC = new Vector<IPMITypeHuffmanTableAst2100>();
		
		// Four DC and four AC slots are allocated, but initHuffmanTable fills only slots 0 and 1.
		for (int i = 0; i < 4; i++)
		{
			mHTDC.add(new IPMITypeHuffmanTableAst2100());
			mHTAC.add(new IPMITypeHuffmanTableAst2100());
		}
		
		initHuffmanTable();
	}  
	
	/*
	* Build a huffman decoding table.
	* 
	* hufftab: ac/dc tables
	* bt: index of the table to fill, [0, 4)
	* bits: number of codes per code length
	* val: symbol values
	* htc: code length lookup data
	*/
	
	protected void 	load_Huffman_table(Vector<IPMITypeHuffmanTableAst2100> hufftab, int bt, int[] bits, int[] val, int[] htc)	
	{
    	int 	i = 0, j = 0, k = 0;  
    	int 	code = 0;
    	int 	si = 1;

		/* Get the length table */
		for (i = 1; i <= 16; i++) {
			hufftab.get(bt).Length[i] =  bits[i]&0xff;
		}

		k = 0;

		/* get value table */
		for (j = 1; j <= 16; j++) {
			for (i = 0; i < hufftab.get(bt).Length[j]; i++) {
				// V is keyed by word_hi_lo(length, rank within that length). For example, the
				// third 3-bit code lands at (2<<8)+3 = 515.
				hufftab.get(bt).V[word_hi_lo(j, i)] = val[k]&0xff;
				k++;
			}
		}

		
		code = 0;

		/* get minor code and major code */
		for (j = 1; j <= 16; j++) {
			hufftab.get(bt).minor_code[j] = (code&0xffff);
			for (i = 1; i <= hufftab.get(bt).Length[j]; i++)
				code =code + 1;
			hufftab.get(bt).major_code[j]= (code - 1)&0xffff;
			code = code <<1;
			// An empty length gets minor 0xFFFF and major 0, so no code can fall in its range.
			if (hufftab.get(bt).Length[j] == 0) {
				hufftab.get(bt).minor_code[j] = 0xFFFF;
				hufftab.get(bt).major_code[j] = 0;
			}
		}
		
		/* get the Lenght Table */
		k = 2;
		hufftab.get(bt).Len[0] = 2;
		// Len maps every 16-bit prefix to its code length. htc holds (bound, length) pairs from
		// index 2 on, and prefix 0 is set above.
		while (si < 0xFFFF) {
			if (si < (htc[k]&0xffff))
				hufftab.get(bt).Len[si] = htc[k + 1]&0xff;
			else
				hufftab.get(bt).Len[si] = htc[(k = k + 2) + 1]&0xff;
			si++;
		}

	}
    	
    	/*
	 * Decode every 8*8 picture.
	 * 
	 * dc: DC table of huffman code[0, 4)
	 * ac: AC table of huffman code[0, 4)
	 * dc_predictor: DC coeff previous value.
	 * cj: the start position of every 8*8 picture
	 * cjlen: the coefficient output buffer.
	 * */
	protected void 	process_Huffman_data_unit(byte dc, byte ac, short[] dc_predictor, int cj, short[] cjlen)  
	{
		int 	k, r, cbl, s;
		int 	code;
		int[]  minor_code, v ;

		minor_code = mHTDC.get(dc).minor_code;
		v = mHTDC.get(dc).V;
		
		// The top 16 bits of the 32-bit bit window select the code length.
		cbl = mHTDC.get(dc).Len[(int) ((getUnsignedInt(mDecode.getCodeBuf()) >> 16) & 0xFFFF)]&0xFF;
	 	code = (int) ((getUnsignedInt(mDecode.getCodeBuf()) >> (32 - cbl)) & 0xFFFF);
		
		mDecode.skipKbits( cbl);
		
		int mv = word_hi_lo(cbl, ((code&0xffff) - (minor_code[cbl]&0xffff)));
		s = (v[mv&0xffff]&0xFF);
		
		// Size 0 means a zero DC difference, so the predictor carries over unchanged.
		if (s == 0) 			/* Is the table value 0? */
			cjlen[cj&0xffff] = dc_predictor[0];
		else 
		{
			cjlen[cj] =  (short) (dc_predictor[0] + mDecode.getKbits( s));
			dc_predictor[0] = cjlen[cj&0xffff];
		}

		k = 1;

		minor_code = mHTAC.get(ac).minor_code;
		v = mHTAC.get(ac).V;
		do{
			cbl = mHTAC.get(ac).Len[(int) ((getUnsignedInt(mDecode.getCodeBuf()) >> 16) & 0xFFFF)]&0xFF;
			
		 	code = (int) ((getUnsignedInt(mDecode.getCodeBuf()) >> (32 - cbl)) & 0xFFFF);
		 	mDecode.skipKbits( cbl);

		 	mv = word_hi_lo(cbl, ((code&0xffff) - (minor_code[cbl]&0xffff)));
			s = v[mv&0xffff];
			// The low nibble is the coefficient size and the high nibble is the zero run before
			// it.
			int s1 = (s&0xF);
			int s2 = ((s&0xFF)>>4);
			
			if (s1 == 0)  //zero size: 0xF skips 16 coefficients, otherwise end of block
			{
			 	if (s2 == 0xF)
				{
				 	k += 16;
				 	// In a do-while, continue still checks k<64, so a run of zeros cannot overrun
				 	// the block.
				 	continue;
				}
				else
					break;
			}
			
			k += s2;
			r = IPMIJTable.dezigzag[k&0xffff];
			cjlen[(cj&0xffff) + (r&0xff)] = mDecode.getKbits( s1);
		
			
			k++;
		}while(k<64);
		
	}
    
	
	private void initHuffmanTable()
	{
		load_Huffman_table(mHTDC, 0, IPMIJTable.std_dc_luminance_nrcodes, IPMIJTable.std_dc_luminance_values, IPMIJTable2100.DC_LUMINANCE_HUFFMANCODE);
		load_Huffman_table(mHTAC, 0, IPMIJTable.std_ac_luminance_nrcodes, IPMIJTable.std_ac_luminance_values, IPMIJTable2100.AC_LUMINANCE_HUFFMANCODE);
		load_Huffman_table(mHTDC, 1, IPMIJTable.std_dc_chrominance_nrcodes, IPMIJTable.std_dc_chrominance_values, IPMIJTable2100.DC_CHROMINANCE_HUFFMANCODE);
		load_Huffman_table(mHTAC, 1, IPMIJTable.std_ac_chrominance_nrcodes, IPMIJTable.std_ac_chrominance_values, IPMIJTable2100.AC_CHROMINANCE_HUFFMANCODE);
	}
	
	private long getUnsignedInt(long x){return x&0xffffffffL;}

	private  int word_hi_lo(int x, int y)
	{
		return ((y & 0xFF) << 8) + (x & 0xFF) & 0xFFFF;
	}
}
