/*
 * CA mode whose file list is null, so getCASource returns null.
 */
package com.velvera.ipmi.stunnel;

public class CAModeNone extends CAModeInterface{

    public CAModeNone(int mode) {
        super(mode);
    }

    @Override
    String[] CASource() {

        return null;
    }

}
