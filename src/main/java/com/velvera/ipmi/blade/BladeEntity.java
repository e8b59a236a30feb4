/*
 * Holds one blade's status, decoded from a fixed-size byte record, and renders it as a text table
 * row. fromRaw picks a byte layout from the static flag BladeSystemEntity.isVersionBefore2588 and
 * hands off to fromRawbyOption. That method unpacks two bit-field bytes into booleans and copies
 * the remaining bytes into fields. getWattByFormula reads the same flag, so a power value must be
 * read under the flag setting it was parsed with. toFormatedHeader and toFormatedString share one
 * column format, and a blade whose present byte is zero produces no row.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.Observable;

public class BladeEntity extends Observable {

    /**
     * Codes compared with mbModel in getMBModelName, running 0 through 37 with no gaps; any other
     * byte falls through to the hex form there.
     */
    public static final byte MB_B7DBE = 0;
    public static final byte MB_BHQME = 1;
    public static final byte MB_B7DW3 = 2;
    public static final byte MB_B7DCE = 3;
    public static final byte MB_B7DC3 = 4;
    public static final byte MB_BHDME = 5;
    public static final byte MB_B7DC3_IB = 6;
    public static final byte MB_B7DCL = 7;
    public static final byte MB_B8DT6E = 8;
    public static final byte MB_B8DTLE = 9;
    public static final byte MB_B8DTLL = 10;
    public static final byte MB_BHQIE = 11;
    public static final byte MB_B8DTT = 12;
    public static final byte MB_B8DTP = 13;
    public static final byte MB_B8DT6_ACER = 14;
    public static final byte MB_B8DTT_ACER = 15;
    public static final byte MB_BHDGT = 16;
    public static final byte MB_BHQG6 = 17;
    public static final byte MB_B8DTG = 18;
    public static final byte MB_B9DR6 = 19;
    public static final byte MB_B9DRT = 20;
    public static final byte MB_B9DRG = 21;
    public static final byte MB_B9DRGX = 22;
    public static final byte MB_B9DR7 = 23;
    public static final byte MB_B9DRP = 24;
    public static final byte MB_B9DRGE = 25;
    public static final byte MB_B9DRG3M = 26;
    public static final byte MB_B10DRI = 27;
    public static final byte MB_B9QR7 = 28;
    public static final byte MB_B10DRC = 29;
    public static final byte MB_B10DRT_TP = 30;
    public static final byte MB_B10DRT_IBF = 31;
    public static final byte MB_B10DRT_IBF2 = 32;
    public static final byte MB_B10DRI_N = 33;
    public static final byte MB_B10DRC_N = 34;
    public static final byte MB_B10DRG_TP = 35;
    public static final byte MB_B10DRG_IBF = 36;
    public static final byte MB_B10DRG_IBF2 = 37;
    /**
     * Set to the very array given to a successful parse or to setRaw, not a copy; it stays null
     * until one of those runs, and toString passes it to bytesToHex.
     */
    private byte[] raw;
    /**
     * Set only through setModuleIndex and never by parsing; it becomes the number in the "Blade n"
     * label of toFormatedString.
     */
    private int moduleIndex; // UI index
    // 0
    private boolean simCardDetectPin;
    /**
     * These booleans come from bits 0x02 through 0x80 of byte 0, in declaration order, after
     * simCardDetectPin at bit 0x01.
     */
    private boolean v3_3v;
    private boolean i2cSMBEnable;
    private boolean v12vEnable;
    private boolean powerReqeust;
    private boolean clearPowerRequest;
    private boolean kvmRequest;
    private boolean clearKVMRequest;
    // 1
    private boolean m1KVMEnable;
    private boolean m2KVMEnable;
    private boolean resetButton;
    private boolean powerButton;
    private boolean reducedPower;
    private boolean error1LED;
    private boolean uid_kvm_LED;
    private boolean error2LED;
    // 2
    private byte i2cError;
    // 3
    private byte present;
    // 4
    private byte kvmEnable;
    // 5
    private byte uidEnable;
    // 6-7
    private short powerWatt;
    // 8
    private byte initialized;
    // 9
    private byte channel;
    // 10
    private byte busNumber;
    // 11
    private byte pwrState;
    // 12
    private byte miscFlag;
    /**
     * These six bytes have no offset marks because their index depends on the layout: bytes 12 to
     * 17 in layout 0, and bytes 13 to 18 otherwise, after the two-byte power value.
     */
    private byte selReportError1;
    private byte selReportError2;
    private byte biosUpCountDown;
    private byte simblTimeFlag1;
    private byte simblTimeFlag2;
    /**
     * Byte 17 in layout 0 and byte 18 in layout 1; getMBModelName maps it to a label.
     */
    private byte mbModel;
    /**
     * Created with the entity and replaced by no shown code; toFormatedString shows its blade name
     * only when its isIsAvailable returns true.
     */
    private BladeMiscEntity miscEntity = new BladeMiscEntity();

    @Override
    public String toString() {

        // Dumps every decoded field, one per line, with bytes printed as signed decimals. Some
        // labels differ from the field names: reducedPower prints as "ReducePower" and error2LED
        // as "OVT".
        return new StringBuffer()
                .append("\nsimCardDetectPin =" + simCardDetectPin)
                .append("\nv3_3v =" + v3_3v)
                .append("\ni2cSMBEnable =" + i2cSMBEnable)
                .append("\nv12vEnable =" + v12vEnable)
                .append("\npowerReqeust =" + powerReqeust)
                .append("\nclearPowerRequest =" + clearPowerRequest)
                .append("\nkvmRequest =" + kvmRequest)
                .append("\nclearKVMRequest =" + clearKVMRequest)
                .append("\nm1KVMEnable =" + m1KVMEnable)
                .append("\nm2KVMEnable =" + m2KVMEnable)
                .append("\nresetButton =" + resetButton)
                .append("\npowerButton =" + powerButton)
                .append("\nReducePower =" + reducedPower)
                .append("\nerror1LED =" + error1LED)
                .append("\nuid_kvm_LED =" + uid_kvm_LED)
                .append("\nOVT =" + error2LED)
                .append("\ni2cError =" + i2cError)
                .append("\npresent =" + present)
                .append("\nkvmEnable =" + kvmEnable)
                .append("\nuidEnable =" + uidEnable)
                .append("\npowerWatt =" + powerWatt)
                .append("\ninitialized =" + initialized)
                .append("\nchannel =" + channel)
                .append("\nbusNumber =" + busNumber)
                .append("\nPwrState =" + pwrState)
                .append("\nmiscFlag =" + miscFlag)
                .append("\nSELReportError =" + selReportError1 + " " + selReportError2)
                .append("\nbiosUpCountDown =" + biosUpCountDown)
                .append("\nsimblTimeFlag =" + simblTimeFlag1 + " " + simblTimeFlag2)
                .append("\nmbModel =" + mbModel)
                .append("\nRAW =" + ByteUtility.bytesToHex(raw))
                .toString();

    }

    /**
     * Get blade board watt by formula, depending on the BMC version.<br/>
     * isVersionBefore2588 is false: the power value as read.<br/>
     * isVersionBefore2588 is true: the low byte of the power value times 25.
     */
    public int getWattByFormula() {
        // The flag is static, so one setting applies to every blade. In layout 0, powerWatt was
        // sign-extended from a single byte; masking with 0xFF undoes that. Example: raw byte 0xC8
        // is stored as -56, masks back to 200, and 200 * 25 gives 5000.
        if (BladeSystemEntity.isVersionBefore2588) {
            return ((powerWatt) & 0xFF) * 25;
        } else {
            // In layout 1 the stored short already holds the full two-byte value, so it is
            // returned unscaled.
            return powerWatt;
        }
    }

    /**
     * Set the binary data, using the layout that matches the BMC version.
     */
    public boolean fromRaw(byte[] raw) {
        // Layout 0 has a single power byte at index 6. Layout 1 has two power bytes at indices 6
        // and 7, which moves every later field up by one.
        if (BladeSystemEntity.isVersionBefore2588) {
            return fromRawbyOption(raw, 0);
        } else {
            return fromRawbyOption(raw, 1);
        }
    }

    /**
     * Option 0 selects the single-byte power layout, and any other value selects the two-byte
     * layout. It returns false without changing any field when the length differs from
     * BladeSystemEntity.BLADE_DATA_SIZE. Both layouts are checked against that same constant.
     */
    public boolean fromRawbyOption(byte[] bytes, int option) {
        if (option == 0) {
            byte symbol;
            // A null array throws NullPointerException here, before any field is touched.
            if (bytes.length != BladeSystemEntity.BLADE_DATA_SIZE) {
                return false;
            }
            // Fields are assigned one by one, so an index failure inside this block leaves the
            // earlier fields updated. In that case raw still points at the previous array.
            try {
                byte subject = bytes[0];
                // bytes promotes to int with sign extension. That does not change bits 0 to 6, so
                // masks 0x01 through 0x40 test the same bit either way.
                simCardDetectPin = ((subject & (byte) 0x01) == 0x01);
                v3_3v = ((subject & (byte) 0x02) == 0x02);
                i2cSMBEnable = ((subject & (byte) 0x04) == 0x04);
                v12vEnable = ((subject & (byte) 0x08) == 0x08);
                powerReqeust = ((subject & (byte) 0x10) == 0x10);
                clearPowerRequest = ((subject & (byte) 0x20) == 0x20);
                kvmRequest = ((subject & (byte) 0x40) == 0x40);
                // The mask is the int 0x80, not (byte) 0x80. A cast mask would be -128 and could
                // never equal 128. Example: byte 0x81 widens to 0xFFFFFF81, and & 0x80 gives 0x80,
                // so the flag is true.
                clearKVMRequest = ((subject & 0x80) == 0x80);

                // Byte 1 uses the same bit order as byte 0, and again bit 7 needs the int mask.
                symbol = bytes[1];
                m1KVMEnable = ((symbol & (byte) 0x01) == 0x01);
                m2KVMEnable = ((symbol & (byte) 0x02) == 0x02);
                resetButton = ((symbol & (byte) 0x04) == 0x04);
                powerButton = ((symbol & (byte) 0x08) == 0x08);
                reducedPower = ((symbol & (byte) 0x10) == 0x10);
                error1LED = ((symbol & (byte) 0x20) == 0x20);
                uid_kvm_LED = ((symbol & (byte) 0x40) == 0x40);
                error2LED = ((symbol & 0x80) == 0x80);

                // From here, single bytes are stored as they arrive, with no range checks.
                i2cError = bytes[2];
                present = bytes[3];
                kvmEnable = bytes[4];
                uidEnable = bytes[5];
                // Casting a byte to short sign-extends it, so power bytes above 0x7F are stored as
                // negative values. getWattByFormula masks them back.
                powerWatt = (short) bytes[6];
                initialized = bytes[7];
                channel = bytes[8];
                busNumber = bytes[9];
                pwrState = bytes[10];

                // Indices 11 to 17 in this layout correspond to 12 to 18 in the other branch.
                miscFlag = bytes[11];

                selReportError1 = bytes[12];
                selReportError2 = bytes[13];

                biosUpCountDown = bytes[14];

                simblTimeFlag1 = bytes[15];
                simblTimeFlag2 = bytes[16];

                mbModel = bytes[17];
                // Stores the caller's array itself, so later writes to that array show up in
                // getRaw and toString.
                raw = bytes;
                return true;
            } catch (ArrayIndexOutOfBoundsException ex) {
                return false;
            }
        } else {
            // Layout 1 (any option other than 0): the power value spans bytes 6 and 7.
            byte symbol;
            if (bytes.length != BladeSystemEntity.BLADE_DATA_SIZE) {
                return false;
            }
            // This pair is read before the try. An array too short for index 7 throws
            // ArrayIndexOutOfBoundsException here to the caller instead of returning false.
            byte[] powerWattBytes = {bytes[6], bytes[7]};
            try {
                byte subject = bytes[0];
                // Bytes 0 and 1 decode exactly as in layout 0.
                simCardDetectPin = ((subject & (byte) 0x01) == 0x01);
                v3_3v = ((subject & (byte) 0x02) == 0x02);
                i2cSMBEnable = ((subject & (byte) 0x04) == 0x04);
                v12vEnable = ((subject & (byte) 0x08) == 0x08);
                powerReqeust = ((subject & (byte) 0x10) == 0x10);
                clearPowerRequest = ((subject & (byte) 0x20) == 0x20);
                kvmRequest = ((subject & (byte) 0x40) == 0x40);
                clearKVMRequest = ((subject & 0x80) == 0x80);

                symbol = bytes[1];
                m1KVMEnable = ((symbol & (byte) 0x01) == 0x01);
                m2KVMEnable = ((symbol & (byte) 0x02) == 0x02);
                resetButton = ((symbol & (byte) 0x04) == 0x04);
                powerButton = ((symbol & (byte) 0x08) == 0x08);
                reducedPower = ((symbol & (byte) 0x10) == 0x10);
                error1LED = ((symbol & (byte) 0x20) == 0x20);
                uid_kvm_LED = ((symbol & (byte) 0x40) == 0x40);
                error2LED = ((symbol & 0x80) == 0x80);

                i2cError = bytes[2];
                present = bytes[3];
                kvmEnable = bytes[4];
                uidEnable = bytes[5];
                // twoBytesToInt combines the pair. The cast to short keeps only its low 16 bits,
                // and getWattByFormula returns that short unscaled in this layout.
                powerWatt = (short) ByteUtility.twoBytesToInt(powerWattBytes);
                // Everything after the power bytes sits one index higher than in layout 0.
                initialized = bytes[8];
                channel = bytes[9];
                busNumber = bytes[10];
                pwrState = bytes[11];

                miscFlag = bytes[12];

                selReportError1 = bytes[13];
                selReportError2 = bytes[14];

                biosUpCountDown = bytes[15];

                simblTimeFlag1 = bytes[16];
                simblTimeFlag2 = bytes[17];

                // Index 18 is the last byte read, so this layout needs at least 19 bytes.
                mbModel = bytes[18];
                raw = bytes;
                return true;
            } catch (ArrayIndexOutOfBoundsException ex) {
                // Same partial-update rule as layout 0, except that failures on bytes 6 and 7
                // happen before the try.
                return false;
            }
        }
    }

    /**
     * @return the busNumber
     */
    public byte getBusNumber() {
        return busNumber;
    }

    /**
     * @return the channel
     */
    public byte getChannel() {
        return channel;
    }

    /**
     * @return the clearKVMRequest
     */
    public boolean isClearKVMRequest() {
        return clearKVMRequest;
    }

    /**
     * @return the clearPowerRequest
     */
    public boolean isClearPowerRequest() {
        return clearPowerRequest;
    }

    /**
     * @return the error1LED
     */
    public boolean isError1LED() {
        return error1LED;
    }

    /**
     * @return the error2LED
     */
    public boolean isError2LED() {
        return error2LED;
    }

    /**
     * @return the i2cSMBEnable
     */
    public boolean isI2cSMBEnable() {
        return i2cSMBEnable;
    }

    /**
     * @return the Initialized
     */
    public byte getInitialized() {
        return initialized;
    }

    /**
     * @return the i2cError
     */
    public byte getI2cError() {
        return i2cError;
    }

    /**
     * @return the kvmEnable
     */
    public byte getKvmEnable() {
        return kvmEnable;
    }

    /**
     * @return the kvmRequest
     */
    public boolean isKvmRequest() {
        return kvmRequest;
    }

    /**
     * @return the m1KVMEnable
     */
    public boolean isM1KVMEnable() {
        return m1KVMEnable;
    }

    /**
     * @return the m2KVMEnable
     */
    public boolean isM2KVMEnable() {
        return m2KVMEnable;
    }

    /**
     * @return the powerButton
     */
    public boolean isPowerButton() {
        return powerButton;
    }

    /**
     * @return the powerReqeust
     */
    public boolean isPowerReqeust() {
        return powerReqeust;
    }

    /**
     * @return the powerWatt
     */
    public short getPowerWatt() {
        return powerWatt;
    }

    /**
     * @return the present
     */
    public byte getPresent() {
        return present;
    }

    /**
     * @return the raw
     */
    public byte[] getRaw() {
        // Returns the stored array itself, so a caller that modifies it changes what toString
        // prints.
        return raw;
    }

    /**
     * @return the reducedPower
     */
    public boolean isReducedPower() {
        return reducedPower;
    }

    /**
     * @return the resetButton
     */
    public boolean isResetButton() {
        return resetButton;
    }

    /**
     * The stored pin bit has inverted logic, so it is reversed here.
     *
     * @return the simCardDetectPin
     */
    public boolean isSimCardDetectPin() {
        // The field holds the bit as parsed, and this getter inverts it. A raw bit of 0 reads as
        // true, and toFormatedString then shows "Yes" in the BMC column.
        return !simCardDetectPin;
    }

    /**
     * @return the uid_kvm_LED
     */
    public boolean isUid_kvm_LED() {
        return uid_kvm_LED;
    }

    /**
     * @return the uidEnable
     */
    public byte getUidEnable() {
        return uidEnable;
    }

    /**
     * @return the v12vEnable
     */
    public boolean isV12vEnable() {
        return v12vEnable;
    }

    /**
     * @return the v3_3v
     */
    public boolean isV3_3v() {
        return v3_3v;
    }

    /**
     * @return the mbModel
     */
    public byte getMBModel() {
        return mbModel;
    }

    /**
     * @return the MB model name
     */
    public String getMBModelName() {
        // Lookup from the mbModel code to a display label. Unknown codes fall to the hex form in
        // the default branch.
        String name = null;
        // Labels are display text and do not all match their constant's name; some differ in
        // letters or end in a space. Compare the codes, not the returned strings.
        switch (mbModel) {
            case MB_B7DBE:
                name = "B7DBE";
                break;
            case MB_BHQME:
                name = "BHQME";
                break;
            case MB_B7DW3:
                name = "B7DW3";
                break;
            case MB_B7DCE:
                name = "B7DCE";
                break;
            case MB_B7DC3:
                name = "B7DC3";
                break;
            case MB_BHDME:
                name = "BHDME";
                break;
            case MB_B7DC3_IB:
                name = "B7DC3-IB";
                break;
            case MB_B7DCL:
                name = "B7DCL";
                break;
            case MB_B8DT6E:
                name = "B8DT6/E";
                break;
            case MB_B8DTLE:
                name = "B8DTL-E";
                break;
            case MB_B8DTLL:
                name = "B8DTL-L";
                break;
            case MB_BHQIE:
                name = "BHQIE";
                break;
            case MB_B8DTT:
                name = "B8DTT";
                break;
            case MB_B8DTP:
                name = "B8DTP";
                break;
            case MB_B8DT6_ACER:
                name = "B8DT6 ";
                break;
            case MB_B8DTT_ACER:
                name = "B8DTT ";
                break;
            case MB_BHDGT:
                name = "BHDGT";
                break;
            case MB_BHQG6:
                name = "BHQG6/E";
                break;
            case MB_B8DTG:
                name = "B8DTG";
                break;
            case MB_B9DR6:
                name = "B9DRI";
                break;
            case MB_B9DRT:
                name = "B9DRT";
                break;
            case MB_B9DRG:
                name = "B9DRG";
                break;
            case MB_B9DRGX:
                name = "B9DRGX";
                break;
            case MB_B9DR7:
                name = "B9DR7";
                break;
            case MB_B9DRP:
                name = "B9DRP";
                break;
            case MB_B9DRGE:
                name = "B9DRG-E";
                break;
            case MB_B9DRG3M:
                name = "B9DRG-3M";
                break;
            case MB_B10DRI:
                name = "B10DRI";
                break;
            case MB_B9QR7:
                name = "B9QR7";
                break;
            case MB_B10DRC:
                name = "B10DRC";
                break;
            case MB_B10DRT_TP:
                name = "B10DRT-TP";
                break;
            case MB_B10DRT_IBF:
                name = "B10DRT-IBF";
                break;
            case MB_B10DRT_IBF2:
                name = "B10DRT-IBF2";
                break;
            case MB_B10DRI_N:
                name = "B10DRI-N";
                break;
            case MB_B10DRC_N:
                name = "B10DRC-N";
                break;
            case MB_B10DRG_TP:
                name = "B10DRG-TP";
                break;
            case MB_B10DRG_IBF:
                name = "B10DRG-IBF";
                break;
            case MB_B10DRG_IBF2:
                name = "B10DRG-IBF2";
                break;
            default:
                // Unknown codes are shown in hex inside parentheses with an "h" suffix, so a new
                // model still renders instead of showing null.
                name = "(" + ByteUtility.byteToHex(mbModel) + "h)";
        }
        return name;
    }

    /**
     * @return the moduleIndex
     */
    public int getModuleIndex() {
        return moduleIndex;
    }

    /**
     * @return the biosUpCountDown
     */
    public byte getBiosUpCountDown() {
        return biosUpCountDown;
    }

    /**
     * @return the miscFlag
     */
    public byte getMiscFlag() {
        return miscFlag;
    }

    /**
     * @return the pwrState
     */
    public byte getPwrState() {
        return pwrState;
    }

    /**
     * @return the selReportError1
     */
    public byte getSelReportError1() {
        return selReportError1;
    }

    /**
     * @return the selReportError2
     */
    public byte getSelReportError2() {
        return selReportError2;
    }

    /**
     * @return the simblTimeFlag1
     */
    public byte getSimblTimeFlag1() {
        return simblTimeFlag1;
    }

    /**
     * @return the simblTimeFlag2
     */
    public byte getSimblTimeFlag2() {
        return simblTimeFlag2;
    }

    /**
     * @return the miscEntity
     */
    public BladeMiscEntity getMiscEntity() {
        return miscEntity;
    }

    /**
     * @param v3_3v the v3_3v to set
     */
    public void setV3_3v(boolean v3_3v) {
        this.v3_3v = v3_3v;
    }

    /**
     * @param v12vEnable the v12vEnable to set
     */
    public void setV12vEnable(boolean v12vEnable) {
        this.v12vEnable = v12vEnable;
    }

    /**
     * @param uidEnable the uidEnable to set
     */
    public void setUidEnable(byte uidEnable) {
        this.uidEnable = uidEnable;
    }

    /**
     * @param uid_kvm_LED the uid_kvm_LED to set
     */
    public void setUid_kvm_LED(boolean uid_kvm_LED) {
        this.uid_kvm_LED = uid_kvm_LED;
    }

    /**
     * @param simCardDetectPin the simCardDetectPin to set
     */
    public void setSimCardDetectPin(boolean simCardDetectPin) {
        // Stores the raw, uninverted bit. Calling setSimCardDetectPin(true) makes
        // isSimCardDetectPin() return false.
        this.simCardDetectPin = simCardDetectPin;
    }

    /**
     * @param resetButton the resetButton to set
     */
    public void setResetButton(boolean resetButton) {
        this.resetButton = resetButton;
    }

    /**
     * @param reducedPower the reducedPower to set
     */
    public void setReducedPower(boolean reducedPower) {
        this.reducedPower = reducedPower;
    }

    /**
     * @param raw the raw to set
     */
    public void setRaw(byte[] raw) {
        // Only replaces the stored array; no field is re-decoded from it.
        this.raw = raw;
    }

    /**
     * @param present the present to set
     */
    public void setPresent(byte present) {
        this.present = present;
    }

    /**
     * @param watt the powerWatt to set
     */
    public void setPowerWatt(byte watt) {
        // Sign-extends like a layout 0 parse, so (byte) 0xC8 is stored as -56. Only
        // getWattByFormula's older-version branch masks that back to 200 and scales it.
        this.powerWatt = (short) watt;
    }

    /**
     * @param powerReqeust the powerReqeust to set
     */
    public void setPowerReqeust(boolean powerReqeust) {
        this.powerReqeust = powerReqeust;
    }

    /**
     * @param powerButton the powerButton to set
     */
    public void setPowerButton(boolean powerButton) {
        this.powerButton = powerButton;
    }

    /**
     * @param m2KVMEnable the m2KVMEnable to set
     */
    public void setM2KVMEnable(boolean m2KVMEnable) {
        this.m2KVMEnable = m2KVMEnable;
    }

    /**
     * @param m1KVMEnable the m1KVMEnable to set
     */
    public void setM1KVMEnable(boolean m1KVMEnable) {
        this.m1KVMEnable = m1KVMEnable;
    }

    /**
     * @param kvmRequest the kvmRequest to set
     */
    public void setKvmRequest(boolean kvmRequest) {
        this.kvmRequest = kvmRequest;
    }

    /**
     * @param kvmEnable the kvmEnable to set
     */
    public void setKvmEnable(byte kvmEnable) {
        this.kvmEnable = kvmEnable;
    }

    /**
     * @param initialized the Initialized to set
     */
    public void setInitialized(byte initialized) {
        this.initialized = initialized;
    }

    /**
     * @param i2cSMBEnable the i2cSMBEnable to set
     */
    public void setI2cSMBEnable(boolean i2cSMBEnable) {
        this.i2cSMBEnable = i2cSMBEnable;
    }

    /**
     * @param i2cError the i2cError to set
     */
    public void setI2cError(byte i2cError) {
        this.i2cError = i2cError;
    }

    /**
     * @param error1LED the error1LED to set
     */
    public void setError1LED(boolean error1LED) {
        this.error1LED = error1LED;
    }

    /**
     * @param error2LED the error2LED to set
     */
    public void setError2LED(boolean error2LED) {
        this.error2LED = error2LED;
    }

    /**
     * @param clearPowerRequest the clearPowerRequest to set
     */
    public void setClearPowerRequest(boolean clearPowerRequest) {
        this.clearPowerRequest = clearPowerRequest;
    }

    /**
     * @param clearKVMRequest the clearKVMRequest to set
     */
    public void setClearKVMRequest(boolean clearKVMRequest) {
        this.clearKVMRequest = clearKVMRequest;
    }

    /**
     * @param channel the channel to set
     */
    public void setChannel(byte channel) {
        this.channel = channel;
    }

    /**
     * @param busNumber the busNumber to set
     */
    public void setBusNumber(byte busNumber) {
        this.busNumber = busNumber;
    }

    /**
     * @param mbModel the mbModel to set
     */
    public void setMbModel(byte mbModel) {
        // No range check, so codes outside 0 to 37 are accepted and rendered in hex by
        // getMBModelName.
        this.mbModel = mbModel;
    }

    /**
     * @param moduleIndex the moduleIndex to set
     */
    public void setModuleIndex(int moduleIndex) {
        this.moduleIndex = moduleIndex;
    }

    /**
     * @param biosUpCountDown the biosUpCountDown to set
     */
    public void setBiosUpCountDown(byte biosUpCountDown) {
        this.biosUpCountDown = biosUpCountDown;
    }

    /**
     * @param miscFlag the miscFlag to set
     */
    public void setMiscFlag(byte miscFlag) {
        this.miscFlag = miscFlag;
    }

    /**
     * @param pwrState the pwrState to set
     */
    public void setPwrState(byte pwrState) {
        this.pwrState = pwrState;
    }

    /**
     * @param selReportError1 the selReportError1 to set
     */
    public void setSelReportError1(byte selReportError1) {
        this.selReportError1 = selReportError1;
    }

    /**
     * @param selReportError2 the selReportError2 to set
     */
    public void setSelReportError2(byte selReportError2) {
        this.selReportError2 = selReportError2;
    }

    /**
     * @param simblTimeFlag1 the simblTimeFlag1 to set
     */
    public void setSimblTimeFlag1(byte simblTimeFlag1) {
        this.simblTimeFlag1 = simblTimeFlag1;
    }

    /**
     * @param simblTimeFlag2 the simblTimeFlag2 to set
     */
    public void setSimblTimeFlag2(byte simblTimeFlag2) {
        this.simblTimeFlag2 = simblTimeFlag2;
    }

    /**
     * Column widths match the format string in toFormatedString. Change both together or the rows
     * will not line up under this header.
     */
    public String toFormatedHeader() {
        StringBuffer sb = new StringBuffer();
        // Watt is the only right-aligned column (%5s); all the others are left-aligned.
        sb.append(String.format(" %-8s | %-6s | %-8s | %-3s | %-5s | %-3s | %5s | %-9s | %-10s\n",
                "Blade", "Power", "KVM", "UID", "Error", "BMC", "Watt", "MB", "Name"));
        sb.append(String.format(" %-8s | %-6s | %-8s | %-3s | %-5s | %-3s | %5s | %-9s | %-10s\n",
                "-----", "-----", "---", "---", "-----", "---", "----", "--", "----"));
        return sb.toString();
    }

    /**
     * Builds one table row. It returns an empty string for an absent blade, so callers can
     * concatenate rows for all blades without filtering.
     */
    public String toFormatedString() {
        String name = "";
        // The present byte is tested only for zero; any nonzero value, including negative ones,
        // counts as present.
        if (getPresent() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // Power reads "On" only when both the 12 V and 3.3 V bits are set. KVM and UID test byte >
        // 0, and since Java bytes are signed, raw values 0x80 to 0xFF leave those cells blank.
        // Error reflects error1LED only. BMC uses the inverted pin getter, and Watt uses the
        // version-dependent formula.
        sb.append(String.format(" %-8s | %-6s | %-8s | %-3s | %-5s | %-3s | %5s | %-9s | %-10s\n",
                "Blade " + moduleIndex,
                isV12vEnable() && isV3_3v() ? "On" : "Off",
                getKvmEnable() > 0 ? "Selected" : "",
                getUidEnable() > 0 ? "On" : "",
                isError1LED() ? "Error" : "",
                isSimCardDetectPin() ? "Yes" : "",
                getWattByFormula() + "W",
                getMBModelName(),
                miscEntity.isIsAvailable() ? miscEntity.getBladeName() : name));
        // Each row ends in a newline, like each header line.
        return sb.toString();
    }
}
