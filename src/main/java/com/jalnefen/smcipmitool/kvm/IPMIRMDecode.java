/*
 * Base type for screen decoders: decode turns one frame's payload bytes and its position and size
 * into the update blocks that observers receive.
 */
package com.jalnefen.smcipmitool.kvm;

import com.jalnefen.smcipmitool.type.IPMITypeDecodeInfo;
import com.jalnefen.smcipmitool.type.IPMITypeUpdateBlock;

import java.util.List;

public abstract class IPMIRMDecode {
	public abstract List<IPMITypeUpdateBlock> decode(byte[] src, IPMITypeDecodeInfo decodeInfo);
}
