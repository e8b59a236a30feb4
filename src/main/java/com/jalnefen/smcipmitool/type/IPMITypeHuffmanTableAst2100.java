/*
 * Public preallocated int arrays, three of length 17 and two of length 65536, filled and read by
 * callers.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeHuffmanTableAst2100 {
    public int[] Length = new int[17];
    public int[] minor_code = new int[17];
    public int[] major_code = new int[17];
    public int[] V = new int[65536];
    public int[] Len = new int[65536];
}
