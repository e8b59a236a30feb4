/*
 * Supplies the macro names from the app's string-array resource and, for a position in that list,
 * the key codes to send. Names and codes are matched only by index. Reordering or extending the
 * resource needs matching switch cases, or a name gets the wrong codes or none.
 */
package com.jalnefen.smcipmitool.type;

import android.content.Context;

import com.jalnefen.smcipmitool.R;

public class IPMITypeMacro {
    private String[] mMacroItems;

    public IPMITypeMacro(Context context) {
        // Loaded once at construction; getMacroStrings returns this same array.
        mMacroItems = context.getResources().getStringArray(R.array.macro);
    }

    public String[] getMacroStrings() {
        return mMacroItems;
    }

    /*
     * Key codes sent for the macro at the given position, or null if unknown.
     */
    public int[] getMacroKeycode(int position) {
        int[] keycodes = null;
        // Positions 0 to 11 have codes. Any other position, including a negative one, leaves
        // keycodes null. Nine cases send two codes, case 0 sends three, and cases 9 and 11 send
        // one.
        switch (position) {
            case 0:
                // Each call builds a new array, so callers may change the result without affecting
                // later calls.
                keycodes = new int[] {
                        0xE0, 0xE2, 0x4C
                };
                break;
            case 1:
                keycodes = new int[] {
                        0xE2, 0x2B
                };
                break;
            case 2:
                keycodes = new int[] {
                        0xE2, 0x29
                };
                break;
            case 3:
                keycodes = new int[] {
                        0xE0, 0x29
                };
                break;
            case 4:
                keycodes = new int[] {
                        0xE2, 0x2C
                };
                break;
            case 5:
                keycodes = new int[] {
                        0xE2, 0x28
                };
                break;
            case 6:
                keycodes = new int[] {
                        0xE2, 0x2D
                };
                break;
            case 7:
                keycodes = new int[] {
                        0xE2, 0x3D
                };
                break;
            case 8:
                keycodes = new int[] {
                        0xE2, 0x46
                };
                break;
            case 9:
                keycodes = new int[] {
                        0x46
                };
                break;
            case 10:
                keycodes = new int[] {
                        0xE2, 0x3A
                };
                break;
            case 11:
                keycodes = new int[] {
                        0x48
                };
                break;
        }
        return keycodes;
    }
}
