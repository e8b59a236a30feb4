/*
 * CA mode that takes CAModeOne's three file names, puts a timestamp in front of each, and carries
 * a fixed array of option code bytes.
 */
package com.velvera.ipmi.stunnel;

public class CAModeTwo extends CAModeOne{

    public static byte[] optionCode = {(byte)0x0E, (byte)0x0F ,(byte)0x10};
    
    public CAModeTwo(int mode) {
        super(mode);
    }

    @Override
    String[] CASource() {
        // CASource is still null during construction, so the names are built once: "client.crt"
        // becomes a 14-digit yyyyMMddHHmmss stamp, then "_", then "client.crt". Later calls return
        // the stored array.
        if (CASource == null) {
            String[] legalCAFileName;
            String[] sourceCAName = super.CASource();
            legalCAFileName = new String[sourceCAName.length];
            for (int x = 0; x < sourceCAName.length; x++) {
                legalCAFileName[x] = timeFormat() + "_" + sourceCAName[x];
            }
            return legalCAFileName;
        }else{
            return CASource;
        }
    }
    
    public byte[] getOptionCode() {
        return optionCode;
    }
    
    public String[] getCAModeOneSource() {
        // Gives the plain names without the timestamp prefix.
        return super.CASource();
    }
}
