package com.velvera.ipmi.trap.parser;

import com.velvera.ipmi.trap.BerDecoder;
import com.velvera.ipmi.trap.traps.BaseTrap;

/**
 * Base trap parser class.
 */
public abstract class BaseParser
{
    protected BerDecoder berDecoder;
    
    public BaseParser()
    {
        // Each parser builds its own decoder on construction for subclasses to use.
        berDecoder = new BerDecoder();
    }

    /**
     * Decode a trap packet.
     * 
     * @param trapData byte array of the packet.
     * @param length length of the packet.
     * @return a trap instance.
     */
    public abstract BaseTrap decode(byte[] trapData, int length);
}
