/*
 * Reads the device ID and the SEL time once, at construction, and prints a centred heading with
 * the Node Manager version, firmware version and SEL time. The firmware string and the NM version
 * are decoded from fixed offsets in the raw Get Device ID reply. A failure anywhere in getInfo
 * prints an error and leaves the later fields at their defaults. display checks nmVersion to
 * choose between the full heading and a "not implemented/enabled" line.
 */
package com.velvera.ipmi.text.nm.summary;

import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.Common;
import com.velvera.ipmi.util.StringUtil;

/**
 * ME basic information. It include platform, ME FW, NM mode.
 *
 */
public class MEBasicInfo {

    private String platform = "Undefined";
    /**
     * 0 means no NM version was read, either because the reply's low nibble was 0 or because
     * getInfo failed first. display then prints only the not-implemented line.
     */
    private double nmVersion = 0;
    private String fwVersion = null;
    private String time = null;

    //
    // Get Device ID response offsets
    //
    private static final int OFF_PRODUCT_ID_MINOR = 9;
    private static final int OFF_MAJOR_FW_REV = 2;
    private static final int OFF_MINOR_FW_REV = 3;
    private static final int OFF_IMPL_FW_VER = 11;

    // Auxiliary Firmware Revision Information
    private static final int OFF_FW_BUILD = 12;
    private static final int OFF_FW_BUILD_PATCH = 13;

    private IPMINM20Command ipmiCommand;

    public MEBasicInfo(IPMINM20Command cmd) {
        this.ipmiCommand = cmd;
        try {
            getInfo();
        } catch (IPMIException ie) {
            System.out.format("[Error] Get ME Basic Information %s",
                    (ie.getMessage() == null ? "" : ":" + ie.getMessage()));
        }
    }

    private void getInfo() throws IPMIException {
        // The steps run in order, so if getSELTime throws, platform, firmware and NM version are
        // already set while time stays null.
        DeviceInfo di = this.ipmiCommand.getDeviceID();
        this.platform = Common.PRODUCT_NAME.get(di.raw[OFF_PRODUCT_ID_MINOR] & 0xFF);
        this.fwVersion = getFwVersion(di.raw);
        this.nmVersion = getNmVersion(di.raw[OFF_IMPL_FW_VER] & 0x0F);
        this.time = this.ipmiCommand.getSELTime();
    }

    private static String getFwVersion(byte[] rawDeviceID) {
        StringBuilder sb = new StringBuilder();

        sb.append((byte)(rawDeviceID[OFF_MAJOR_FW_REV] & 0x7F));
        sb.append(".");
        sb.append((byte)((rawDeviceID[OFF_MINOR_FW_REV]&0xF0) >> 4));
        sb.append(".");
        sb.append((byte)(rawDeviceID[OFF_MINOR_FW_REV]&0x0F));
        sb.append(".");
        //BCD to BIN
        sb.append((byte)((rawDeviceID[OFF_FW_BUILD] & 0xFF) >> 4) == 0
                ? "" : Byte.valueOf((byte)((rawDeviceID[OFF_FW_BUILD] & 0xFF) >> 4)));
        // The low nibble of the build byte and the high nibble of the patch byte are appended with
        // no separator, so 0x12 and 0x30 give "123".
        sb.append((byte)(rawDeviceID[OFF_FW_BUILD] & 0x0F));
        sb.append((byte)((rawDeviceID[OFF_FW_BUILD_PATCH] & 0xFF) >> 4));

        return sb.toString();
    }

    public double getNmVersion() {
        return this.nmVersion;
    }

    /**
     * Display ME basic information.
     *
     * @param width
     *            the string width.
     */
    public void display(int width) {

        System.out.println();

        /*
         * NM not available.
         */
        if (this.nmVersion == 0) {
            System.out.println(StringUtil.center("Intel NM not implemented/enabled", width));
            return;
        }

        String nm =
                "Intel Intelligent Power Node Manager %s (%s)";

        nm = String.format(nm, this.nmVersion, this.fwVersion);

        System.out.println(StringUtil.center(nm, width));
        System.out.println(StringUtil.center("SEL Time - " + this.time, width));
    }

    /**
     * Maps the implementation nibble to a version: 1 becomes 1.5, and any other value is returned
     * unchanged as a double, e.g. 4 becomes 4.0, which display prints as "4.0".
     */
    private static double getNmVersion(int implFwVersion) {
        double majorV;

        switch(implFwVersion) {
        case 1:
            majorV = 1.5;
            break;
        default:
            majorV = implFwVersion;
        }

        return majorV;
    }

}
