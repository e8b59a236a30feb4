package com.velvera.ipmi.microblade;

/**
 * Static description of one node as the MicroCMM reports it (object 0x32): the ASCII product
 * name, padded with zeros or spaces.
 */
public class NodeStaticInfo extends AbstractModuleInfo {

    private String productName = "";

    @Override
    public void fromRaw(byte[] raw) {
        super.fromRaw(raw);
        productName = new String(raw).trim();
    }

    public String getProductName() {
        return productName;
    }
}
