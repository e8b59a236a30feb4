/*
 * Wraps one shared IPMIInterfaceConfig and forwards encode and decode calls to it; the field is
 * static, so each new instance replaces the config that every instance uses.
 */
package com.jalnefen.smcipmitool.util;

import com.velvera.ipmi.IPMIInterfaceConfig;

public class IPMIAesCbc128 {
    private static transient IPMIInterfaceConfig mConfig;


    public IPMIAesCbc128() {
        mConfig = new IPMIInterfaceConfig();
    }

    public String decode(String shadowType, String source)
    {
    	return mConfig.decode(shadowType, source);
    }

    public String encode(String shadowType, String source) {
    	return mConfig.encode(shadowType, source);
    }
}
