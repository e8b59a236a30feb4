/*
 * Decodes one screen-update packet into IPMITypeUpdateBlock items that hold ARGB pixels. A 10-byte
 * header chooses the layout: byte 0 equal to 1 means one full w x h frame, and any other value
 * means a run of 16x16 tiles. Byte 1 picks two-byte 15-bit pixels when it is 0 and one-byte 6-bit
 * pixels otherwise, and bytes 2 to 5 carry the tile count. createBitmap splits the payload and
 * convertByteToColor expands each piece. A null result means the packet was too short, the frame
 * size was unusable or a conversion failed.
 */
package com.jalnefen.smcipmitool.kvm;

import com.jalnefen.smcipmitool.type.IPMITypeDecodeInfo;
import com.jalnefen.smcipmitool.type.IPMITypeUpdateBlock;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;
import java.util.List;

public class IPMIHermonDecode extends IPMIRMDecode {
    private static final String PREFIX = "[IPMIHermonDecode]";
    /**
     * Chosen by header byte 1; an RGB_555 tile takes 512 bytes (16x16x2) and an RGB_222 tile takes
     * 256.
     */
    private final static int RGB_555 = 0;
    private final static int RGB_222 = 1;

    /**
     * Only the width and height of the decode info are used.
     */
    public List<IPMITypeUpdateBlock> decode(byte[] rmData, IPMITypeDecodeInfo mRMDecodeInfo) {
        return createBitmap (rmData, mRMDecodeInfo.w, mRMDecodeInfo.h);
    }

    private List<IPMITypeUpdateBlock> createBitmap(byte[] rawData, int w, int h) {
        List<IPMITypeUpdateBlock> nBlocks = new ArrayList<IPMITypeUpdateBlock>();

        int colorMode;
        int blockSize;
        long blockNum;
        int len = rawData.length;

        // len becomes the payload length after the 10-byte header, so a packet of 10 bytes or
        // fewer yields null.
        len = len - 10;
        if (len <= 0) {
            return null;
        }

        if (rawData[1] == 0) {
            colorMode = RGB_555;
            blockSize = 512;
        }
        else {
            colorMode = RGB_222;
            blockSize = 256;
        }

        // Tile count from bytes 2 to 5, byte 2 most significant, kept as an unsigned 32-bit value
        // in a long.
        blockNum = ((rawData[2]<<24) | (rawData[3]<<16) | (rawData[4]<<8) | rawData[5]) & 0xffffffffL;

        // A count larger than the payload is replaced by the number of whole tile records (a
        // 6-byte header plus pixel data) that fit; for example, 5180 RGB_555 payload bytes give
        // 5180/518 = 10.
        if (blockNum > len)
            blockNum = len / (blockSize + 6);

        IPMILog.LogD(PREFIX, " block count =" + blockNum);

        if (rawData[0] == 1) {
            if (w <= 0 || h <= 0 || (long) w * h * 2 > Integer.MAX_VALUE) {
                return null;
            }
            // The payload is copied into a w*h*2 buffer: extra bytes are dropped, and a short
            // payload leaves the rest zero.
            byte[] tempData = new byte[w * h * 2];

            for (int j = 0; j < len && j < tempData.length; j++) {
                tempData[j] = rawData[j + 10];
            }
            int[] rgbData = convertByteToColor(tempData, colorMode);
            if (rgbData == null) {
                return null;
            }
            IPMITypeUpdateBlock nBlock = new IPMITypeUpdateBlock();
            nBlock.rgb = rgbData;
            // x and y of -1 mark a full-frame block rather than a tile position.
            nBlock.x = -1;
            nBlock.y = -1;
            nBlock.w = w;
            nBlock.h = h;
            nBlocks.add(nBlock);
        } else {
            int mark = 10;
            if (len == 0) {
                return null;
            }
            for (int i = 0; i < blockNum; i++) {
                // Stops at the first tile record that would run past the end of the array and
                // keeps the tiles already decoded.
                if ((long) mark + 6 + blockSize > rawData.length) {
                    break;
                }
                // Of each 6-byte tile header, only byte 4 (taken as y) and byte 5 (taken as x) are
                // read, and both are stored as given.
                byte yValue = rawData[mark + 4];
                byte xValue = rawData[mark + 5];

                mark += 6;
                byte[] tempData = new byte[blockSize];
                for (int j = 0; j < blockSize; j++) {
                    tempData[j] = rawData[j + mark];
                }
                int[] rgbData = convertByteToColor(tempData, colorMode);
                // One failed conversion discards the whole packet, including tiles already built.
                if (rgbData == null) {
                    return null;
                }
                mark = mark + blockSize;

                IPMITypeUpdateBlock nBlock = new IPMITypeUpdateBlock();
                nBlock.rgb = rgbData;
                nBlock.x = (float)xValue;
                nBlock.y = (float)yValue;
                nBlock.w = 16;
                nBlock.h = 16;
                nBlocks.add(nBlock);
            }
        }

        return nBlocks;
    }

    /**
     * Returns null for empty input; any exception is printed, and the array as filled so far is
     * returned.
     */
    private int[] convertByteToColor(byte[] inputRGB, int colorMode) {
        int[] colorEncode = null;

        int red, green, blue;
        int b1, b2;

        if (inputRGB.length == 0) {
            return null;
        }

        try {
            // Each pixel is a little-endian 16-bit value with the first byte low: blue comes from
            // bits 0-4, green from bits 5-9 and red from bits 10-14, each moved to the top five
            // bits of its channel. Example: bytes 0xE0, 0x03 give green 0xF8 and the pixel
            // 0xFF00F800.
            if (colorMode == RGB_555) {
                int index = 0;
                colorEncode = new int[inputRGB.length / 2];
                for (int i = 0; i < inputRGB.length; i += 2) {
                    b1 = inputRGB[i];
                    b2 = inputRGB[i + 1];
                    blue = (b1 & 0x1F) << 3;
                    green = ((b1 & 0xE0) >> 2) | ((b2 & 0x03) << 6);
                    red = (b2 & 0x7C) << 1;
                    colorEncode[index] = (0xFF << 24) | (red << 16) | (green << 8) | blue;
                    index++;
                }
            } else { //RGB_222
                // One byte per pixel: bits 4-5 are red, 2-3 green and 0-1 blue, each placed in the
                // top two bits of its channel, so 0x3F becomes 0xFFC0C0C0.
                int index = 0;
                colorEncode = new int[inputRGB.length];

                for (int i = 0; i < inputRGB.length; i++) {
                    b1 = inputRGB[i];
                    red = (b1 & 0x30) << 18;
                    green = (b1 & 0xc) << 12;
                    blue = (b1 & 0x3) << 6;
                    colorEncode[index] = (0xFF << 24) | red | green | blue;
                    index = index + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return colorEncode;
    }
}
