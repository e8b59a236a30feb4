/*
 * Decodes a fixed-layout record for a redundant CMM into location, firmware revision, build time,
 * MAC and update progress, and renders the revision, build time and MAC as text; fromRaw must run
 * first, since the arrays stay null until then.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

public class RedundantCMMInfo extends AbstractModuleInfo {

    public byte location;
    public byte[] fwRevision;
    public byte[] fwBuiltTime;
    public byte[] mac;
    public byte fwUpdateStatus;
    public byte flashingPercent;

    @Override
    public void fromRaw(byte[] data) {
        super.fromRaw(data);
        location = data[0];
        fwRevision = ByteUtility.getBytes(data, 1, 2);
        fwBuiltTime = ByteUtility.getBytes(data, 3, 11);
        mac = ByteUtility.getBytes(data, 14, 6);
        fwUpdateStatus = data[20];
        flashingPercent = data[21];
    }

    public String getVersion() {
        // Each byte prints as signed decimal: 1 and 5 give "1.5".
        return Byte.toString(fwRevision[0]) + "." + Byte.toString(fwRevision[1]);
    }

    public String getFWbuildTime() {
        String version = "";
        // Joins the decimal values of the 11 bytes with no separator.
        for (int i = 0; i < 11; i++) {
           version += Byte.toString(fwBuiltTime[i]);
        }
        return version;
    }

    public String getMac() {
        String mac2 = "";
        // Two hex characters per byte, with colons between the six.
        for (int i = 0; i < 6; i++) {
           mac2 += ByteUtility.byteToHex(mac[i]);
           if ( i != 5 ) {
               mac2 += ":";
           }
        }
        return mac2;
    }
}
