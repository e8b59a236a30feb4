/*
 * Decodes one compressed video frame from a byte array into a list of rectangular ARGB pixel
 * blocks. decode optionally RC4-decrypts the data, reads a 4-byte header (selectors and chroma
 * mode) through setOptions, then runs a 32-bit bit reader (mCodebuf, mNewBuf, mNewBits, refilled
 * by nextWord from mBuffer) over the rest. Each block starts with a four-bit type that picks
 * either a JPEG-style block, Huffman-decoded by IPMIHuffmanDecode and transformed by IPMIIDCT, or
 * a palette block drawn from the color cache mDecodeColor; both kinds end in yuvToRGB. Block
 * position, DC values, the color cache and the bit reader are shared instance state, so one
 * instance must decode frames one at a time and in stream order.
 */
package com.jalnefen.smcipmitool.kvm;

import com.jalnefen.smcipmitool.type.IPMITypeAstDecodeInfo;
import com.jalnefen.smcipmitool.type.IPMITypeColorCache;
import com.jalnefen.smcipmitool.type.IPMITypeDecodeInfo;
import com.jalnefen.smcipmitool.type.IPMITypeUpdateBlock;
import com.jalnefen.smcipmitool.util.IPMIConstKVM;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class IPMIAst2100Decode extends IPMIRMDecode {
   private static final String PREFIX = "[IPMIAst2100Decode]";
   /**
    * RC4 cipher built from IPMIConstKVM.DECODEKEYS; decode only applies it while mbRC4Enable is
    * true.
    */
   private IPMIRC4 mIpmiRc4 = new IPMIRC4(IPMIConstKVM.DECODEKEYS);
   private IPMIIDCT mIpmiIdct = new IPMIIDCT();
   /**
    * Index of the next 32-bit word nextWord will take from mBuffer; reset to 0 at the start of
    * each frame.
    */
   private int mIndex;
   private int mWidth;
   private int mHeight;
   private int mScaleFactor;
   private int mScaleFactorUV;
   private int mAdvanceScaleFactor;
   private int mAdvanceScaleFactorUV;
   private int mY_selector;
   private int mUV_selector;
   private int mAdvance_selector;
   private int mMapping;
   /**
    * Width and height rounded up by decode to whole 8- or 16-pixel blocks; moveBlockIndex wraps on
    * these.
    */
   private long mTmpWidth;
   private long mTmpHeight;
   /**
    * Y selector the IPMIIDCT tables were last built for; decode rebuilds them when mY_selector
    * differs.
    */
   private int mOld_Y_Selector;
   private int mOld_mode_420;
   /**
    * 1 for the 16x16 layout with four luma and two chroma units per block, 0 for the 8x8 layout
    * with one of each.
    */
   private int mMode_420;
   private int mYuvMode;
   /**
    * Current block column and row, in block units, not pixels.
    */
   private int mTxb;
   private int mTyb;
   private int mBlock_w;
   private int mBlock_h;
   /**
    * The frame body as unsigned 32-bit words, filled by setOptions.
    */
   private long[] mBuffer;
   /**
    * mCodebuf holds the next 32 stream bits left-aligned, mNewBuf the bits after them, and
    * mNewBits how many valid bits remain in mNewBuf; each is a one-element array so update_buf can
    * take them as parameters and write them back.
    */
   private long[] mCodebuf = null;
   private long[] mNewBuf = null;
   private int[] mNewBits = null;
   /**
    * Chroma and luma contribution tables in integer pixel units, indexed by the raw 0-255 sample
    * and built by init_color_table.
    */
   private int[] m_CrToR = new int[256];
   private int[] m_CbToB = new int[256];
   private int[] m_CrToG = new int[256];
   private int[] m_CbToG = new int[256];
   private int[] m_Y = new int[256];
   /**
    * mNeg_pow2[n] is -(2^n - 1), used by getKbits to give a value its sign; index 16 stays 0.
    */
   private short[] mNeg_pow2 = new short[17];
   private int[] mRLimit_table = new int[1408];
   private static IPMIKvmUpdateReq mUpdateReq = IPMIKvmUpdateReq.getInstance();
   /**
    * Running DC values per component, one-element arrays so the Huffman decoder can write a new
    * value back; decode zeroes them at each frame start.
    */
   private short[] mDCY = new short[1];
   private short[] mDCCb = new short[1];
   private short[] mDCCr = new short[1];
   /**
    * Table numbers handed to the Huffman decoder: 0 for luma, 1 for both chroma components.
    */
   private byte mYDC_nr = 0;
   private byte mCbDC_nr = 1;
   private byte mCrDC_nr = 1;
   private byte mYAC_nr = 0;
   private byte mCbAC_nr = 1;
   private byte mCrAC_nr = 1;
   private long mGreyMode = 0L;
   private IPMIHuffmanDecode mIpmiHuffmanDecode = null;
   /**
    * Four-entry palette for VQ blocks; rebuilt by VQ_Initialize each frame and edited by the block
    * headers in decode.
    */
   IPMITypeColorCache mDecodeColor = null;
   private boolean mbRC4Enable = false;

   public IPMIAst2100Decode() {
      // Entry i is -(2^i - 1); for example i = 3 gives -7.
      short[] jecx = new short[]{0, -1, -3, -7, -15, -31, -63, -127, -255, -511, -1023, -2047, -4095, -8191, -16383, -32767};

      for(int i = 0; i < 16; ++i) {
         this.mNeg_pow2[i] = jecx[i];
      }

      this.init_jpg_table();
      // The Huffman decoder receives this instance, which exposes its bit reader through
      // getCodeBuf, skipKbits and getKbits.
      this.mIpmiHuffmanDecode = new IPMIHuffmanDecode(this);
   }

   /**
    * Header layout: byte 0 is the Y selector, byte 1 the UV selector, bytes 2-3 the chroma mode
    * big-endian (bytes 0x01 0xBC give 444). decode has already checked that data holds at least
    * these 4 bytes.
    */
   private void setOptions(byte[] data, IPMITypeDecodeInfo decodeInfo) {
      IPMITypeAstDecodeInfo astDecodeInfo = new IPMITypeAstDecodeInfo();
      int index = 0;
      astDecodeInfo.y_sel = data[index++];
      astDecodeInfo.uv_sel = data[index++];
      astDecodeInfo.mode = (data[index++] << 8 & '\uff00') | data[index++] & 255;
      // One slot per whole 4-byte word; 1 to 3 trailing bytes are dropped, so 4 + 10 bytes give 2
      // words.
      this.mBuffer = new long[(data.length - 4) / 4];
      index = 0;
      // The 4-byte header is followed by little-endian 32-bit words
      int index1 = 4;

      while(index1 + 3 < data.length) {
         // Bytes 0x78 0x56 0x34 0x12 give 0x12345678; Java evaluates the increments left to right,
         // which keeps the byte order.
         long low = (long)(data[index1++] & 255 | (data[index1++] & 255) << 8);
         long high = (long)(data[index1++] & 255 | (data[index1++] & 255) << 8);
         this.mBuffer[index++] = this.getUnsignedInt(low | high << 16);
      }

      this.mYuvMode = astDecodeInfo.mode;
      // initParameter must run before setBuffer: it presets the selectors for 422 and 444, and
      // setBuffer then overwrites them with the header values.
      this.initParameter(decodeInfo);
      this.setBuffer(decodeInfo.w, decodeInfo.h, astDecodeInfo.y_sel, astDecodeInfo.uv_sel);
   }

   /**
    * Index 0-255 maps to itself and 256-639 to 255, so a non-negative color sum up to 639 clamps
    * into 0-255 (300 gives 255). Entries 640-1023 and 1152-1407 are 0 and 1024-1151 hold 0-127.
    */
   private void prepare_range_limit_table() {
      int i = 0;

      for(; i < 256; ++i) {
         this.mRLimit_table[i] = i & 255;
      }

      for(; i < 640; ++i) {
         this.mRLimit_table[i] = 255;
      }

      for(int j = 0; j < 384; ++j) {
         this.mRLimit_table[j + 896] = 0;
      }

      for(int j = 0; j < 128; ++j) {
         this.mRLimit_table[j + 1024] = j & 255;
      }

   }

   /**
    * Peeks at the top bits of mCodebuf without consuming them; the result is masked to 16 bits, so
    * a width above 16 loses its high part.
    */
   private int LookKbits(int bits) {
      long jecx = this.getUnsignedInt(this.mCodebuf[0]);
      jecx = jecx >> 32 - bits;
      return (int)(jecx & 65535L);
   }

   /**
    * Consumes bits: mCodebuf shifts left and its low end is filled from the top of mNewBuf. When
    * mNewBuf would run dry (mNewBits - bits <= 0), a fresh word is merged in behind the remaining
    * mNewBits bits and mNewBits becomes mNewBits + 32 - bits. Example: with mNewBits 32, skipping
    * 4 takes the else path and leaves 28; with mNewBits 3, skipping 4 loads a word and leaves 31.
    */
   public void skipKbits(int bits) {
      if (this.mNewBits[0] - bits <= 0) {
         long i0 = this.nextWord();
         this.mCodebuf[0] = this.getUnsignedInt(this.getUnsignedInt(this.mCodebuf[0]) << bits | (this.getUnsignedInt(this.mNewBuf[0]) | this.getUnsignedInt(i0) >> this.mNewBits[0]) >> 32 - bits);
         this.mNewBuf[0] = this.getUnsignedInt(this.getUnsignedInt(i0) << bits - this.mNewBits[0]);
         this.mNewBits[0] += 32 - bits;
      } else {
         this.mCodebuf[0] = this.getUnsignedInt(this.getUnsignedInt(this.mCodebuf[0] << bits) | this.getUnsignedInt(this.mNewBuf[0]) >> 32 - bits);
         this.mNewBuf[0] = this.getUnsignedInt(this.getUnsignedInt(this.mNewBuf[0]) << bits);
         this.mNewBits[0] -= bits;
      }

   }

   /**
    * Reads and consumes a value of the given width: a set top bit keeps it positive, otherwise
    * mNeg_pow2 moves it below zero, so 3 bits 010 give 2 - 7 = -5 while 110 give 6.
    */
   public short getKbits(int bits) {
      short jecx = (short)((int)(this.getUnsignedInt(this.mCodebuf[0]) >> 32 - bits));
      // A value without its top bit set is negative
      if (bits < 17 && (1L << bits - 1 & (long)jecx) == 0L) {
         jecx += this.mNeg_pow2[bits];
      }

      this.skipKbits(bits);
      return jecx;
   }

   private void init_jpg_table() {
      this.init_color_table();
      this.prepare_range_limit_table();
   }

   /**
    * Builds 16.16 fixed-point tables, adding 32768 for rounding before the shift. Chroma index 128
    * means offset 0, so every chroma table is 0 there; m_CrToR[255] = (104704 * 127 + 32768) >> 16
    * = 203. Luma is offset by 16: m_Y[16] = 0, m_Y[235] = 255, and m_Y[0] = -19 because the shift
    * floors negatives, which is why yuvToRGB clamps at zero.
    */
   private void init_color_table() {
      int i = (int)Math.pow(2.0D, 16.0D) >> 1;
      int chroma = -128;

      for(int ecx = 0; ecx < 256; ++ecx) {
         this.m_CrToR[ecx] = this.FIX(1.597656D) * chroma + i >> 16;
         this.m_CbToB[ecx] = this.FIX(2.015625D) * chroma + i >> 16;
         this.m_CrToG[ecx] = -this.FIX(0.8125D) * chroma + i >> 16;
         this.m_CbToG[ecx] = -this.FIX(0.390625D) * chroma + i >> 16;
         ++chroma;
      }

      int luma = -16;

      for(int ecx = 0; ecx < 256; ++ecx) {
         this.m_Y[ecx] = this.FIX(1.164D) * luma + i >> 16;
         ++luma;
      }

   }

   /**
    * Converts to 16.16 fixed point with rounding; FIX(0.8125) = 53248.
    */
   private int FIX(double x) {
      return (int)(x * (double)((int)Math.pow(2.0D, 16.0D)) + 0.5D);
   }

   /**
    * Same bit advance as skipKbits but on the buffers passed in; decode passes the shared
    * mCodebuf, mNewBuf and mNewBits, so both methods move one reader. Skipping 20 with 12 bits
    * left in buf2 loads a word and leaves 24.
    */
   private void update_buf(long[] buf1, long[] buf2, int bits, int[] buf3) {
      if (buf3[0] - bits <= 0) {
         long i0 = this.nextWord();
         buf1[0] = this.getUnsignedInt(this.getUnsignedInt(buf1[0]) << bits | (this.getUnsignedInt(buf2[0]) | this.getUnsignedInt(i0) >> (int)this.getUnsignedInt(buf3[0])) >> 32 - bits);
         buf2[0] = this.getUnsignedInt(this.getUnsignedInt(i0) << (int)((long)bits - this.getUnsignedInt(buf3[0])));
         buf3[0] = (int)(this.getUnsignedInt(buf3[0]) + 32L - (long)bits);
      } else {
         buf1[0] = this.getUnsignedInt(this.getUnsignedInt(buf1[0]) << bits | this.getUnsignedInt(buf2[0]) >> 32 - bits);
         buf2[0] = this.getUnsignedInt(this.getUnsignedInt(buf2[0]) << bits);
         buf3[0] = (int)(this.getUnsignedInt(buf3[0]) - (long)bits);
      }

   }

   /**
    * Turns decoded planes into opaque ARGB pixels (alpha 0xFF) in row order. Each channel is
    * scaled luma plus chroma terms, clamped at zero and then passed through mRLimit_table into
    * 0-255.
    */
   private int[] yuvToRGB(int[] indata) {
      Vector yuv = new Vector();
      int[] outdata;
      int plus;
      if (this.mMode_420 == 0) {
         int[] Y = new int[64];
         int[] Cb = new int[64];
         int[] Cr = new int[64];
         outdata = new int[64];
         // 8x8 layout: Y at 0-63, Cb at 64-127, Cr at 128-191, each row-major.
         System.arraycopy(indata, 0, Y, 0, 64);
         System.arraycopy(indata, 64, Cb, 0, 64);
         System.arraycopy(indata, 128, Cr, 0, 64);
         int r = 0;

         for(int g = 0; g < 8; ++g) {
            for(int b = 0; b < 8; ++b) {
               int i = (g << 3) + b;
               if (this.mGreyMode == 0L) {
                  plus = Y[i] & 255;
                  // Here Y2 holds the Cb sample, Cb2 the Cr sample and Cr2 the scaled luma.
                  int Y2 = Cb[i] & 255;
                  int Cb2 = Cr[i] & 255;
                  int Cr2 = this.m_Y[plus];
                  int totalRed = Cr2 + this.m_CrToR[Cb2];
                  int totalGreen = Cr2 + this.m_CbToG[Y2] + this.m_CrToG[Cb2];
                  int totalBlue = Cr2 + this.m_CbToB[Y2];
                  if (totalRed < 0) {
                     totalRed = 0;
                  }

                  if (totalGreen < 0) {
                     totalGreen = 0;
                  }

                  if (totalBlue < 0) {
                     totalBlue = 0;
                  }

                  totalBlue = this.mRLimit_table[totalBlue] & 255;
                  totalGreen = this.mRLimit_table[totalGreen] & 255;
                  totalRed = this.mRLimit_table[totalRed] & 255;
                  outdata[r] = -16777216 | totalRed << 16 | totalGreen << 8 | totalBlue;
               } else {
                  // Grey mode fixes both chroma samples at 128, whose table entries are 0, so R, G
                  // and B all equal the clamped luma.
                  plus = Y[i] & 255;
                  int Y1 = 128;
                  int Cr1 = 128;
                  int totalY1 = this.m_Y[plus];
                  int totalRed1 = totalY1 + this.m_CrToR[Cr1];
                  int totalGreen1 = totalY1 + this.m_CbToG[Y1] + this.m_CrToG[Cr1];
                  int totalBlue1 = totalY1 + this.m_CbToB[Y1];
                  if (totalRed1 < 0) {
                     totalRed1 = 0;
                  }

                  if (totalGreen1 < 0) {
                     totalGreen1 = 0;
                  }

                  if (totalBlue1 < 0) {
                     totalBlue1 = 0;
                  }

                  totalBlue1 = this.mRLimit_table[totalBlue1] & 255;
                  totalGreen1 = this.mRLimit_table[totalGreen1] & 255;
                  totalRed1 = this.mRLimit_table[totalRed1] & 255;
                  outdata[r] = -16777216 | totalRed1 << 16 | totalGreen1 << 8 | totalBlue1;
               }

               ++r;
            }
         }
      } else {
         int[] Cb = new int[256];
         int[] Cr = new int[256];
         outdata = new int[256];

         // The four luma blocks sit at 0, 64, 128 and 192, and only the first 64 entries of each
         // copy are read; Cb starts at 256 and Cr at 320.
         for(int g = 0; g < 4; ++g) {
            int[] temp = new int[256];
            System.arraycopy(indata, g * 64, temp, 0, 256);
            yuv.add(temp);
         }

         System.arraycopy(indata, 256, Cb, 0, 256);
         System.arraycopy(indata, 320, Cr, 0, 256);
         int k0 = 0;
         int k1 = 0;
         int k2 = 0;
         int k3 = 0;
         int yValue = 0;
         int r = 0;

         for(plus = 0; plus < 16; ++plus) {
            for(int k = 0; k < 16; ++k) {
               // Pick the 8x8 luminance block this pixel lies in
               int Y = (plus >> 3) * 2 + (k >> 3);
               // Blocks 0-3 are top-left, top-right, bottom-left and bottom-right, each with its
               // own counter; a raster scan of the 16x16 square visits each block's pixels in that
               // block's own raster order, so the counters stay in step. Row 5, column 11 gives (5
               // >> 3) * 2 + (11 >> 3) = block 1.
               switch(Y) {
               case 0:
                  yValue = ((int[])yuv.get(Y))[k0];
                  ++k0;
                  break;
               case 1:
                  yValue = ((int[])yuv.get(Y))[k1];
                  ++k1;
                  break;
               case 2:
                  yValue = ((int[])yuv.get(Y))[k2];
                  ++k2;
                  break;
               case 3:
                  yValue = ((int[])yuv.get(Y))[k3];
                  ++k3;
               }

               int Y_;
               int Cby;
               int Cry;
               if (this.mGreyMode == 0L) {
                  // One chroma sample covers a 2x2 pixel square; row 5, column 11 reads chroma
                  // entry 2 * 8 + 5 = 21.
                  int i = (plus >> 1) * 8 + (k >> 1);
                  Cby = Cb[i] & 255;
                  Cry = Cr[i] & 255;
                  Y_ = this.m_Y[yValue];
                  int totalRed = Y_ + this.m_CrToR[Cry];
                  int totalGreen = Y_ + this.m_CbToG[Cby] + this.m_CrToG[Cry];
                  int totalBlue = Y_ + this.m_CbToB[Cby];
                  if (totalRed < 0) {
                     totalRed = 0;
                  }

                  if (totalGreen < 0) {
                     totalGreen = 0;
                  }

                  if (totalBlue < 0) {
                     totalBlue = 0;
                  }

                  totalBlue = this.mRLimit_table[totalBlue] & 255;
                  totalGreen = this.mRLimit_table[totalGreen] & 255;
                  totalRed = this.mRLimit_table[totalRed] & 255;
                  outdata[r] = -16777216 | totalRed << 16 | totalGreen << 8 | totalBlue;
               } else {
                  Cby = 128;
                  Cry = 128;
                  Y_ = this.m_Y[yValue];
                  int blmth_totalRed = Y_ + this.m_CrToR[Cry];
                  int blmth_totalGreen = Y_ + this.m_CbToG[Cby] + this.m_CrToG[Cry];
                  int blmth_totalBlue = Y_ + this.m_CbToB[Cby];
                  if (blmth_totalRed < 0) {
                     blmth_totalRed = 0;
                  }

                  if (blmth_totalGreen < 0) {
                     blmth_totalGreen = 0;
                  }

                  if (blmth_totalBlue < 0) {
                     blmth_totalBlue = 0;
                  }

                  blmth_totalBlue = this.mRLimit_table[blmth_totalBlue] & 255;
                  blmth_totalGreen = this.mRLimit_table[blmth_totalGreen] & 255;
                  blmth_totalRed = this.mRLimit_table[blmth_totalRed] & 255;
                  outdata[r] = -16777216 | blmth_totalRed << 16 | blmth_totalGreen << 8 | blmth_totalBlue;
               }

               ++r;
            }
         }
      }

      return outdata;
   }

   /**
    * Decodes one block's coefficient units and writes each unit's 64 IDCT samples into dctbuf at
    * the same offset. Luma units use table set nt and chroma units nt + 1; decode passes 0 or 2.
    * The 8x8 layout has three units, the 16x16 layout six, and the calls must stay in this order:
    * luma first, then Cb, then Cr.
    */
   private int[] jpeg_decompress(int x, int y, byte nt) {
      int[] dctbuf = new int[768];
      short[] block = new short[384];
      if (this.mGreyMode == 0L) {
         this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mYDC_nr, this.mYAC_nr, this.mDCY, 0, block);
         this.mIpmiIdct.idctTransform(0, dctbuf, nt, block);
         if (this.mMode_420 == 1) {
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mYDC_nr, this.mYAC_nr, this.mDCY, 64, block);
            this.mIpmiIdct.idctTransform(64, dctbuf, nt, block);
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mYDC_nr, this.mYAC_nr, this.mDCY, 128, block);
            this.mIpmiIdct.idctTransform(128, dctbuf, nt, block);
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mYDC_nr, this.mYAC_nr, this.mDCY, 192, block);
            this.mIpmiIdct.idctTransform(192, dctbuf, nt, block);
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mCbDC_nr, this.mCbAC_nr, this.mDCCb, 256, block);
            this.mIpmiIdct.idctTransform(256, dctbuf, (byte)(nt + 1), block);
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mCrDC_nr, this.mCrAC_nr, this.mDCCr, 320, block);
            this.mIpmiIdct.idctTransform(320, dctbuf, (byte)(nt + 1), block);
         } else {
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mCbDC_nr, this.mCbAC_nr, this.mDCCb, 64, block);
            this.mIpmiIdct.idctTransform(64, dctbuf, (byte)(nt + 1), block);
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mCrDC_nr, this.mCrAC_nr, this.mDCCr, 128, block);
            this.mIpmiIdct.idctTransform(128, dctbuf, (byte)(nt + 1), block);
         }
      } else {
         this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mYDC_nr, this.mYAC_nr, this.mDCY, 0, block);
         this.mIpmiIdct.idctTransform(0, dctbuf, nt, block);
         if (this.mMode_420 == 1) {
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mYDC_nr, this.mYAC_nr, this.mDCY, 64, block);
            this.mIpmiIdct.idctTransform(64, dctbuf, nt, block);
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mYDC_nr, this.mYAC_nr, this.mDCY, 128, block);
            this.mIpmiIdct.idctTransform(128, dctbuf, nt, block);
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mYDC_nr, this.mYAC_nr, this.mDCY, 192, block);
            this.mIpmiIdct.idctTransform(192, dctbuf, nt, block);
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mCbDC_nr, this.mCbAC_nr, this.mDCCb, 256, block);
            this.mIpmiIdct.idctTransform(256, dctbuf, (byte)(nt + 1), block);
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mCrDC_nr, this.mCrAC_nr, this.mDCCr, 320, block);
            this.mIpmiIdct.idctTransform(320, dctbuf, (byte)(nt + 1), block);
         } else {
            // In grey mode the chroma units still go through the Huffman decoder but not the IDCT,
            // so their dctbuf slots stay zero; yuvToRGB ignores chroma in grey mode.
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mCbDC_nr, this.mCbAC_nr, this.mDCCb, 64, block);
            this.mIpmiHuffmanDecode.process_Huffman_data_unit(this.mCrDC_nr, this.mCrAC_nr, this.mDCCr, 128, block);
         }
      }

      int[] rgb = this.yuvToRGB(dctbuf);
      return rgb;
   }

   /**
    * Fills an 8x8 block from the color cache. Each 24-bit entry is split into three bytes placed
    * in the planes at 0, 64 and 128, which yuvToRGB reads as Y, Cb and Cr. With BitMapBits 0 every
    * pixel uses Index[0] and no bits are read; with 1 or 2 each pixel takes that many bits from
    * the stream as its slot in Index.
    */
   private int[] vq_decompress(int x, int y, byte nt) {
      int[] rgb = new int[192];
      int value;
      int count;
      int pos;
      int component;
      if (this.mDecodeColor.BitMapBits == 0) {
         pos = 0;

         for(count = 0; count < 64; ++pos) {
            value = (int)((this.mDecodeColor.Color[this.mDecodeColor.Index[0]] & 16711680L) >> 16);
            component = (int)((long)value & 255L);
            rgb[pos] = component;
            value = (int)((this.mDecodeColor.Color[this.mDecodeColor.Index[0]] & 65280L) >> 8);
            component = (int)((long)value & 255L);
            rgb[pos + 64] = component;
            value = (int)(this.mDecodeColor.Color[this.mDecodeColor.Index[0]] & 255L);
            component = (int)((long)value & 255L);
            rgb[pos + 128] = component;
            ++count;
         }
      } else {
         pos = 0;

         for(count = 0; count < 64; ++pos) {
            int colorIndex = this.LookKbits(this.mDecodeColor.BitMapBits);
            // Masked to 2 bits so the value stays within the four Index slots; with BitMapBits 1 a
            // pixel bit of 1 selects Index[1].
            colorIndex &= 3;
            value = (int)((this.mDecodeColor.Color[this.mDecodeColor.Index[colorIndex]] & 16711680L) >> 16);
            component = (int)((long)value & 255L);
            rgb[pos] = component;
            value = (int)((this.mDecodeColor.Color[this.mDecodeColor.Index[colorIndex]] & 65280L) >> 8);
            component = (int)((long)value & 255L);
            rgb[pos + 64] = component;
            value = (int)(this.mDecodeColor.Color[this.mDecodeColor.Index[colorIndex]] & 255L);
            component = (int)((long)value & 255L);
            rgb[pos + 128] = component;
            ++count;
            this.skipKbits(this.mDecodeColor.BitMapBits);
         }
      }

      return this.yuvToRGB(rgb);
   }

   /**
    * Advances to the next block in raster order, wrapping to the next row and from the last row
    * back to row 0. A 1024-pixel-wide frame in the 8x8 layout has 128 columns, so after column 127
    * the position becomes column 0 of the next row.
    */
   private void moveBlockIndex() {
      if (this.mMode_420 == 0) {
         ++this.mTxb;
         if (this.mTxb >= (int)(this.mTmpWidth / 8L)) {
            ++this.mTyb;
            if (this.mTyb >= (int)(this.mTmpHeight / 8L)) {
               this.mTyb = 0;
            }

            this.mTxb = 0;
         }
      } else {
         ++this.mTxb;
         if (this.mTxb >= (int)(this.mTmpWidth / 16L)) {
            ++this.mTyb;
            if (this.mTyb >= (int)(this.mTmpHeight / 16L)) {
               this.mTyb = 0;
            }

            this.mTxb = 0;
         }
      }

   }

   /**
    * x and y are block coordinates from decode, except for the full-frame black block placed at
    * -1, -1.
    */
   private IPMITypeUpdateBlock addBlocks(int[] rgb, int x, int y, int width, int height) {
      IPMITypeUpdateBlock block = new IPMITypeUpdateBlock();
      block.rgb = rgb;
      block.x = x;
      block.y = y;
      block.w = width;
      block.h = height;
      return block;
   }

   /**
    * Resets the palette at the start of each frame: Index maps slots 0-3 to entries 0-3 and the
    * four entries take fixed 24-bit defaults, which a VQ block sending no new colors will use.
    */
   private void VQ_Initialize() {
      this.mDecodeColor = new IPMITypeColorCache();

      for(int i = 0; i < 4; ++i) {
         this.mDecodeColor.Index[i] = i & 255;
      }

      this.mDecodeColor.Color[0] = 32896L;
      this.mDecodeColor.Color[1] = 16744576L;
      this.mDecodeColor.Color[2] = 8421504L;
      this.mDecodeColor.Color[3] = 12615808L;
   }

   /**
    * Returns null when the data is shorter than the header; otherwise returns the blocks in stream
    * order, possibly none. Every call recreates the bit-reader arrays, and freeMemory clears them
    * and mBuffer before a list is returned.
    */
   @Override
   public List<IPMITypeUpdateBlock> decode(byte[] data, IPMITypeDecodeInfo decodeInfo) {
      this.mCodebuf = new long[1];
      this.mNewBuf = new long[1];
      this.mNewBits = new int[1];
      if (this.mbRC4Enable) {
         // Decryption comes first because the header itself lies inside the decrypted bytes.
         data = this.mIpmiRc4.decrypt(data);
      }

      if (data == null || data.length < 4) {
         return null;
      }

      this.setOptions(data, decodeInfo);
      this.VQ_Initialize();
      int index;
      long remainder;
      // Round the working size up to whole blocks
      if (this.mMode_420 == 1) {
         // For example a 1000-pixel width in the 16x16 layout has remainder 8 and becomes 1008.
         remainder = this.mTmpWidth % 16L;
         if (remainder > 0L) {
            this.mTmpWidth += 16L - remainder;
         }

         remainder = this.mTmpHeight % 16L;
         if (remainder > 0L) {
            this.mTmpHeight += 16L - remainder;
         }
      } else {
         remainder = this.mTmpWidth % 8L;
         if (remainder > 0L) {
            this.mTmpWidth += 8L - remainder;
         }

         remainder = this.mTmpHeight % 8L;
         if (remainder > 0L) {
            this.mTmpHeight += 8L - remainder;
         }
      }

      if (this.mMode_420 == 0) {
         this.mBlock_w = 8;
         this.mBlock_h = 8;
      } else {
         this.mBlock_w = 16;
         this.mBlock_h = 16;
      }

      // Upper bound on blocks per frame, width * height / 64 with a floor of 4096; 1024x768 gives
      // 12288.
      long maxBlocks = (long)((long)this.mWidth * (long)this.mHeight / 64L);
      if (maxBlocks < 4096L) {
         maxBlocks = 4096L;
      }

      if (this.mOld_mode_420 != this.mMode_420) {
         this.mOld_mode_420 = this.mMode_420;
         return null;
      } else {
         // initJpegDecode below receives 16 for all four scale factors regardless of these fields.
         this.mScaleFactor = 16;
         this.mScaleFactorUV = 16;
         this.mAdvanceScaleFactor = 16;
         this.mAdvanceScaleFactorUV = 16;
         this.mAdvance_selector = 0;
         this.mMapping = 0;

         // initParameter sets mOld_Y_Selector to 255 in 422 and 444 modes, and a selector read
         // from a signed header byte lies in -128..127, so in those modes the IDCT tables are
         // rebuilt on every frame.
         if (this.mOld_Y_Selector != this.mY_selector) {
            this.mIpmiIdct.initJpegDecode(16, 16, 16, 16, this.mY_selector, this.mUV_selector, 0, 0);
            this.mOld_Y_Selector = this.mY_selector;
         }

         this.mIndex = 0;
         // Prime the reader: mCodebuf gets word 0 and mNewBuf word 1 with all 32 of its bits
         // unread, leaving mIndex at 2.
         this.mCodebuf[0] = this.nextWord();
         this.mNewBuf[0] = this.nextWord();
         this.mTyb = 0;
         this.mTxb = 0;
         this.mNewBits[0] = 32;
         this.mDCCr[0] = this.mDCCb[0] = this.mDCY[0] = 0;
         int count = 0;
         List<IPMITypeUpdateBlock> updateList = new ArrayList<>();
         // While the shared request object's flag is set, the list opens with an opaque black
         // full-frame block at -1, -1; the size check keeps width * height within one int array.
         // The flag is cleared even when the block is skipped.
         if(mUpdateReq.getX10Flag()){
             if (this.mWidth > 0 && this.mHeight > 0 && (long)this.mWidth * (long)this.mHeight <= (long)Integer.MAX_VALUE) {
            	 int[] argb = new int[this.mWidth * this.mHeight];
                 for(int i=0; i<argb.length; i++){
                	 argb[i] = 0xFF000000;
                 }
                 updateList.add(this.addBlocks(argb, -1, -1, this.mWidth, this.mHeight));
             }
             mUpdateReq.setX10Flag(false);
         }
         
         // The top four bits of the code buffer select the block type
         while(true) {
            // Type 0: JPEG block with table set 0 at the current position; only the 4 type bits
            // are consumed before the coefficients.
            if ((this.mCodebuf[0] >> 28 & 15L) == 0L) {
               this.update_buf(this.mCodebuf, this.mNewBuf, 4, this.mNewBits);
               updateList.add(this.addBlocks(this.jpeg_decompress(this.mTxb, this.mTyb, (byte)0), this.mTxb, this.mTyb, this.mBlock_w, this.mBlock_h));
            } else if ((this.mCodebuf[0] >> 28 & 15L) == 9L) {
               break;
            } else if ((this.mCodebuf[0] >> 28 & 15L) == 8L) {
               // Types 8, 12, 13, 14 and 15 carry a position: bits 20-27 are the column and 12-19
               // the row, and 20 bits (type plus position) are consumed. A header of 0x83005000
               // sets column 0x30 = 48 and row 5.
               this.mTxb = (int)((this.mCodebuf[0] & 267386880L) >> 20);
               this.mTyb = (int)((this.mCodebuf[0] & 1044480L) >> 12);
               this.update_buf(this.mCodebuf, this.mNewBuf, 20, this.mNewBits);
               updateList.add(this.addBlocks(this.jpeg_decompress(this.mTxb, this.mTyb, (byte)0), this.mTxb, this.mTyb, this.mBlock_w, this.mBlock_h));
            } else if ((this.mCodebuf[0] >> 28 & 15L) == 5L) {
               // Types 5 and 13: single-color VQ block. After the type bits the top bit says
               // whether a new color follows and the next two bits pick the cache slot; without a
               // color 3 bits are consumed, with one the 24 bits below are stored and 27 consumed.
               // For 0xC1234560 the flag is 1, the slot 2 and the color 0x091A2B.
               this.update_buf(this.mCodebuf, this.mNewBuf, 4, this.mNewBits);
               this.mDecodeColor.BitMapBits = 0;
               this.mDecodeColor.Index[0] = (int)(this.mCodebuf[0] >> 29 & 3L);
               if ((this.mCodebuf[0] >> 31 & 1L) == 0L) {
                  this.update_buf(this.mCodebuf, this.mNewBuf, 3, this.mNewBits);
               } else {
                  this.mDecodeColor.Color[this.mDecodeColor.Index[0]] = this.mCodebuf[0] >> 5 & 16777215L;
                  this.update_buf(this.mCodebuf, this.mNewBuf, 27, this.mNewBits);
               }

               updateList.add(this.addBlocks(this.vq_decompress(this.mTxb, this.mTyb, (byte)0), this.mTxb, this.mTyb, this.mBlock_w, this.mBlock_h));
            } else if ((this.mCodebuf[0] >> 28 & 15L) == 13L) {
               this.mTxb = (int)((this.mCodebuf[0] & 267386880L) >> 20);
               this.mTyb = (int)((this.mCodebuf[0] & 1044480L) >> 12);
               this.update_buf(this.mCodebuf, this.mNewBuf, 20, this.mNewBits);
               this.mDecodeColor.BitMapBits = 0;
               this.mDecodeColor.Index[0] = (int)(this.mCodebuf[0] >> 29 & 3L);
               if ((this.mCodebuf[0] >> 31 & 1L) == 0L) {
                  this.update_buf(this.mCodebuf, this.mNewBuf, 3, this.mNewBits);
               } else {
                  this.mDecodeColor.Color[this.mDecodeColor.Index[0]] = this.mCodebuf[0] >> 5 & 16777215L;
                  this.update_buf(this.mCodebuf, this.mNewBuf, 27, this.mNewBits);
               }

               updateList.add(this.addBlocks(this.vq_decompress(this.mTxb, this.mTyb, (byte)0), this.mTxb, this.mTyb, this.mBlock_w, this.mBlock_h));
            } else if ((this.mCodebuf[0] >> 28 & 15L) == 6L) {
               this.update_buf(this.mCodebuf, this.mNewBuf, 4, this.mNewBits);
               // Types 6 and 14: two color headers, then one bit per pixel.
               this.mDecodeColor.BitMapBits = 1;

               for(index = 0; index < 2; ++index) {
                  this.mDecodeColor.Index[index] = (int)(this.mCodebuf[0] >> 29 & 3L);
                  if ((this.mCodebuf[0] >> 31 & 1L) == 0L) {
                     this.update_buf(this.mCodebuf, this.mNewBuf, 3, this.mNewBits);
                  } else {
                     this.mDecodeColor.Color[this.mDecodeColor.Index[index]] = this.mCodebuf[0] >> 5 & 16777215L;
                     this.update_buf(this.mCodebuf, this.mNewBuf, 27, this.mNewBits);
                  }
               }

               updateList.add(this.addBlocks(this.vq_decompress(this.mTxb, this.mTyb, (byte)0), this.mTxb, this.mTyb, this.mBlock_w, this.mBlock_h));
            } else if ((this.mCodebuf[0] >> 28 & 15L) == 14L) {
               this.mTxb = (int)((this.mCodebuf[0] & 267386880L) >> 20);
               this.mTyb = (int)((this.mCodebuf[0] & 1044480L) >> 12);
               this.update_buf(this.mCodebuf, this.mNewBuf, 20, this.mNewBits);
               this.mDecodeColor.BitMapBits = 1;

               for(index = 0; index < 2; ++index) {
                  this.mDecodeColor.Index[index] = (int)(this.mCodebuf[0] >> 29 & 3L);
                  if ((this.mCodebuf[0] >> 31 & 1L) == 0L) {
                     this.update_buf(this.mCodebuf, this.mNewBuf, 3, this.mNewBits);
                  } else {
                     this.mDecodeColor.Color[this.mDecodeColor.Index[index]] = this.mCodebuf[0] >> 5 & 16777215L;
                     this.update_buf(this.mCodebuf, this.mNewBuf, 27, this.mNewBits);
                  }
               }

               updateList.add(this.addBlocks(this.vq_decompress(this.mTxb, this.mTyb, (byte)0), this.mTxb, this.mTyb, this.mBlock_w, this.mBlock_h));
            } else if ((this.mCodebuf[0] >> 28 & 15L) == 7L) {
               this.update_buf(this.mCodebuf, this.mNewBuf, 4, this.mNewBits);

               // Types 7 and 15: four color headers, then two bits per pixel.
               this.mDecodeColor.BitMapBits = 2;

               for(index = 0; index < 4; ++index) {
                  this.mDecodeColor.Index[index] = (int)(this.mCodebuf[0] >> 29 & 3L);
                  if ((this.mCodebuf[0] >> 31 & 1L) == 0L) {
                     this.update_buf(this.mCodebuf, this.mNewBuf, 3, this.mNewBits);
                  } else {
                     this.mDecodeColor.Color[this.mDecodeColor.Index[index]] = this.mCodebuf[0] >> 5 & 16777215L;
                     this.update_buf(this.mCodebuf, this.mNewBuf, 27, this.mNewBits);
                  }
               }

               updateList.add(this.addBlocks(this.vq_decompress(this.mTxb, this.mTyb, (byte)0), this.mTxb, this.mTyb, this.mBlock_w, this.mBlock_h));
            } else if ((this.mCodebuf[0] >> 28 & 15L) == 15L) {
               this.mTxb = (int)((this.mCodebuf[0] & 267386880L) >> 20);
               this.mTyb = (int)((this.mCodebuf[0] & 1044480L) >> 12);
               this.update_buf(this.mCodebuf, this.mNewBuf, 20, this.mNewBits);
               this.mDecodeColor.BitMapBits = 2;

               for(index = 0; index < 4; ++index) {
                  this.mDecodeColor.Index[index] = (int)(this.mCodebuf[0] >> 29 & 3L);
                  if ((this.mCodebuf[0] >> 31 & 1L) == 0L) {
                     this.update_buf(this.mCodebuf, this.mNewBuf, 3, this.mNewBits);
                  } else {
                     this.mDecodeColor.Color[this.mDecodeColor.Index[index]] = this.mCodebuf[0] >> 5 & 16777215L;
                     this.update_buf(this.mCodebuf, this.mNewBuf, 27, this.mNewBits);
                  }
               }

               updateList.add(this.addBlocks(this.vq_decompress(this.mTxb, this.mTyb, (byte)0), this.mTxb, this.mTyb, this.mBlock_w, this.mBlock_h));
            } else if ((this.mCodebuf[0] >> 28 & 15L) == 4L) {
               // Types 4 and 12: JPEG block decoded with table set 2.
               this.update_buf(this.mCodebuf, this.mNewBuf, 4, this.mNewBits);
               updateList.add(this.addBlocks(this.jpeg_decompress(this.mTxb, this.mTyb, (byte)2), this.mTxb, this.mTyb, this.mBlock_w, this.mBlock_h));
            } else if ((this.mCodebuf[0] >> 28 & 15L) == 12L) {
               this.mTxb = (int)((this.mCodebuf[0] & 267386880L) >> 20);
               this.mTyb = (int)((this.mCodebuf[0] & 1044480L) >> 12);
               this.update_buf(this.mCodebuf, this.mNewBuf, 20, this.mNewBits);
               updateList.add(this.addBlocks(this.jpeg_decompress(this.mTxb, this.mTyb, (byte)2), this.mTxb, this.mTyb, this.mBlock_w, this.mBlock_h));
            }

            // Every block advances the position, including a type with no branch, which consumes
            // no bits; a block that set an explicit position therefore leaves the next block right
            // after it.
            this.moveBlockIndex();
            ++count;
            // mIndex runs two words ahead of mCodebuf and nextWord returns zeros past the end of
            // mBuffer, so the word limit stops the frame once the reader has moved beyond the
            // data; the count limit bounds the loop when no type 9 end marker arrives.
            if (count > maxBlocks || this.mIndex >= this.mBuffer.length + 2) {
               this.freeMemory();
               return updateList;
            }
         }

         // Reached only through the type 9 end marker.
         this.freeMemory();
         return updateList;
      }
   }

   /**
    * Drops the per-frame buffers; getCodeBuf, skipKbits and getKbits cannot be used again until
    * the next decode call recreates them.
    */
   private void freeMemory() {
      this.mBuffer = null;
      this.mCodebuf = null;
      this.mNewBuf = null;
      this.mNewBits = null;
   }

   /**
    * 422 selects the 16x16 layout with Y selector 4, and 444 the 8x8 layout with Y selector 7; any
    * other mode value leaves the layout fields as they were.
    */
   private void initParameter(IPMITypeDecodeInfo decodeInfo) {
      if (this.mYuvMode == 422) {
         this.mY_selector = 4;
         this.mUV_selector = 7;
         this.mMapping = 0;
         this.mOld_mode_420 = 1;
         this.mMode_420 = 1;
         this.mOld_Y_Selector = 255;
      } else if (this.mYuvMode == 444) {
         this.mY_selector = 7;
         this.mUV_selector = 7;
         this.mMapping = 0;
         this.mOld_mode_420 = 0;
         this.mMode_420 = 0;
         this.mOld_Y_Selector = 255;
      }

      this.mWidth = decodeInfo.w;
      this.mHeight = decodeInfo.h;
      this.mTmpWidth = (long)decodeInfo.w;
      this.mTmpHeight = (long)decodeInfo.h;
      this.mScaleFactor = 16;
      this.mScaleFactorUV = 16;
      this.mAdvanceScaleFactor = 16;
      this.mAdvanceScaleFactorUV = 16;
      this.mAdvance_selector = 7;
      this.mMapping = 0;
   }

   private void setBuffer(int width, int height, int y_selector, int uv_selector) {
      this.mWidth = width;
      this.mHeight = height;
      this.mTmpWidth = (long)width;
      this.mTmpHeight = (long)height;
      this.mUV_selector = uv_selector;
      this.mY_selector = y_selector;
   }

   /**
    * Packs the Y selector into the high byte and the UV selector into the low byte: 4 and 7 give
    * 0x0407.
    */
   public int get_selector() {
      return this.mY_selector << 8 & '\uff00' | this.mUV_selector & 255;
   }

   /**
    * Valid only during decode, while mCodebuf exists.
    */
   protected long getCodeBuf() {
      return this.mCodebuf[0];
   }

   /**
    * Keeps the low 32 bits so a long can hold an unsigned 32-bit word.
    */
   private long getUnsignedInt(long b) {
      return b & 4294967295L;
   }

   /**
    * Returns the next buffered word, or 0 once mIndex is past the end; mIndex advances either way,
    * which decode's end check counts on.
    */
   private long nextWord() {
      long word = this.mIndex >= 0 && this.mIndex < this.mBuffer.length ? this.getUnsignedInt(this.mBuffer[this.mIndex]) : 0L;
      ++this.mIndex;
      return word;
   }
}
