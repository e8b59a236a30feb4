/*
 * Builds Node Manager and management-engine IPMI requests, sends them through the inherited
 * ipmiInterface, and turns the replies into exceptions, raw bytes or small decoded inner classes.
 * Most features come in pairs. A ...Command method packs the request body and returns the raw
 * reply. A wrapper treats a null reply as a failed call, gives selected non-zero completion codes
 * their own messages and passes the rest to ccode2Exception. For requests that start with the
 * three-byte manufacturer ID, the reply decoders store or skip bytes 0-2 and read the payload from
 * index 3. FirmwareFile parses and verifies an image's manifest headers, and flashFlow then
 * uploads the image in 16-byte chunks through the ou* update sequence, reporting through the
 * optional Progress callback.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Transport comes only from the inherited ipmiInterface and unexpected completion codes from the
 * inherited ccode2Exception. Replacing the interface with setIPMIInterface redirects every later
 * call made through this instance, as the main methods do when they switch to an IPMB bridge.
 */
public class IPMINM20Command extends IPMICommand {
    /**
     * Completion codes are held as signed bytes, so an unsigned 0x81 reads as -127, 0x82 as -126,
     * 0xCD as -51 and 0x80 as Byte.MIN_VALUE. Compare against these signed forms, or mask with 255
     * first as getImageInventory does.
     */
    public static final byte CCODE_FLASH_ERROR = -127;
    public static final byte CCODE_INVALID_FIELD = -51;
    public static final byte CCODE_OPERATION_IN_PROGRESS = -126;
    public static final byte CCODE_OPERATION_REFUSED = Byte.MIN_VALUE;
    public static final byte CCODE_SUCCESS = 0;
    /**
     * These equal the literals 4 and 32902 that verifyMfMHeader checks the manifest header type
     * and vendor fields against.
     */
    public static final long DEFAULT_HEADER_TYPE = 4;
    public static final long DEFAULT_VENDOR = 32902;
    public static final int SMCIPMITOOL_CORRECTION_TIME = 60000;
    public static final byte SMCIPMITOOL_POLICY_ID = 32;
    /**
     * Optional sink for flashFlow's status text, percentage and remaining-time estimate. While it
     * is null, the private setValue, message and left helpers do nothing, so flashing also runs
     * without a listener.
     */
    Progress progress;
    /**
     * Expected values for the manifest header ID and version, the module header struct ID and
     * version, and each module entry header. The FirmwareFile verify methods compare the decoded
     * four-byte fields to these and reject the image on any mismatch.
     */
    public static final long MANIFEST_HDR = 1312902436L;
    public static final long MANIFEST_VER_1_0 = 65536L;
    public static final long MODULE_STRUCT_ID = 1146047780L;
    public static final long MODULE_STRUCT_VER = 0L;
    public static final long MANIFEST_MODULE_HDR = 1162693924L;
    /**
     * Copied to the front of each request body that carries a manufacturer ID. Replies to those
     * requests echo it in data[0..2], which is why most decoders below begin reading at index 3.
     * Callers share this one array, and builders copy from it on every call, so writing into it
     * would change what all later requests send.
     */
    public static final byte[] INTEL_MANUFACTURERS_ID = {87, 1, 0};

    /**
     * The interface may be null at construction, as in the main methods, provided one is set
     * before any command is sent.
     */
    public IPMINM20Command(IPMIInterface i) {
        super(i);
    }

    /**
     * Sends an empty body and returns the reply as is. The wrapper treats a null return as a
     * failed call before looking at the completion code.
     */
    public IPMIMessage getSELTimeCommand() {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) 40, (byte) 72, new byte[0]);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Converts the first four reply bytes to a formatted date string through ByteUtility. The
     * arraycopy needs at least four reply bytes.
     */
    public String getSELTime() throws IPMIException {
        IPMIMessage response = getSELTimeCommand();
        if (response == null) {
            throw new IPMIException("Call getSELTimeCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        byte[] b4 = new byte[4];
        System.arraycopy(response.data, 0, b4, 0, 4);
        return ByteUtility.fourByteToDateFormat2(b4);
    }

    /**
     * Uses the same empty-body pattern as getSELTimeCommand, with a different command byte pair;
     * the coldReset wrapper below checks the reply.
     */
    public IPMIMessage coldResetCommand() {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) 24, (byte) 2, new byte[0]);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Device ID request with no body; getDeviceID parses the reply through DeviceInfo.fromRaw.
     */
    public IPMIMessage getDeviceIDCommand() {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) 24, (byte) 1, new byte[0]);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Self-test request with no body; the reply goes to getSelfTestResults unparsed.
     */
    public IPMIMessage getSelfTestResultsCommand() {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) 24, (byte) 4, new byte[0]);
        return this.ipmiInterface.send(msg);
    }

    /**
     * The sensor number is the only data byte. getCoreCUPSSensor and the other sensor helpers
     * below reuse this builder with fixed numbers.
     */
    public IPMIMessage getSensorReadingCommand(byte number) {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) 16, (byte) 45, new byte[]{number});
        return this.ipmiInterface.send(msg);
    }

    /**
     * Returns normally only on completion code 0. Any other code becomes an exception through
     * ccode2Exception, and no reply data is read.
     */
    public void coldReset() throws IPMIException {
        IPMIMessage response = coldResetCommand();
        if (response == null) {
            throw new IPMIException("Call coldResetCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
    }

    /**
     * Passes the whole reply body to DeviceInfo.fromRaw with nothing trimmed off.
     */
    public DeviceInfo getDeviceID() throws IPMIException {
        IPMIMessage response = getDeviceIDCommand();
        if (response == null) {
            throw new IPMIException("Call getDeviceIDCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        return DeviceInfo.fromRaw(response.data);
    }

    /**
     * Returns the raw body. main_nm20_dev passes it straight to selfTestResultToString, which
     * reads its first two bytes.
     */
    public byte[] getSelfTestResults() throws IPMIException {
        IPMIMessage response = getSelfTestResultsCommand();
        if (response == null) {
            throw new IPMIException("Call getSelfTestResultsCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        return response.data;
    }

    /**
     * b[0] selects the headline and b[1] adds detail in brackets, and the result ends with the hex
     * of the whole array. The negative cases are the unsigned codes 0x80 to 0x83, where b[1] holds
     * a single value. Codes 85 to 88 reach the inner switch, where only 87 reads b[1] as a bit
     * mask. The branches that read b[1] need at least two bytes.
     */
    public String selfTestResultToString(byte[] b) {
        String temp = "";
        String out = "";
        switch (b[0]) {
            case -128:
                out = "PSU Monitoring service error";
                temp = " [Error bit " + ByteUtility.byteToHex(b[1]) + "]";
                break;
            case -127:
                // The b[1] values are exclusive, so at most one bracketed note is added. Any other
                // value gives the headline alone.
                if (b[1] == 0) {
                    temp = " [Recovery entered due to recovery jumper being asseted]";
                }
                if (b[1] == 1) {
                    temp = temp + " [Recovery entered due to Security strap override jumper being asseted]";
                }
                if (b[1] == 2) {
                    temp = temp + " [Recovery entered by IPMI command \"Force ME Recovery\"]";
                }
                if (b[1] == 3) {
                    temp = temp + " [Invalid flash configuration]";
                }
                if (b[1] == 4) {
                    temp = temp + " [ME internal error. ME could not start operational mode]";
                }
                out = "Firmware entered Recovery boot-loader mode";
                break;
            case -126:
                out = "HSC Monitoring service error";
                temp = "[Error bit " + ByteUtility.byteToHex(b[1]) + "]";
                break;
            case -125:
                if (b[1] == 0) {
                    temp = " [3 consecutive UMA errors]";
                }
                if (b[1] == 1) {
                    temp = temp + " [DWR flow]";
                }
                if (b[1] == 2) {
                    temp = temp + " [Pre-Go-S1 flow]";
                }
                out = "Firmware entered non-UMA restricted mode of operation";
                break;
            default:
                switch (b[0]) {
                    case 85:
                        out = "No error";
                        break;
                    case 86:
                        out = "Self Test function not implemented in this controller";
                        break;
                    // For code 87, each set bit of b[1] from bit 1 to bit 7 adds its own note, and
                    // bit 0 is not checked. Example: b[1] = 0x06 sets bits 1 and 2, giving "
                    // [Firmware boot error] [SDR repository empty]".
                    case 87:
                        if ((b[1] & 2) == 2) {
                            temp = " [Firmware boot error]";
                        }
                        if ((b[1] & 4) == 4) {
                            temp = temp + " [SDR repository empty]";
                        }
                        if ((b[1] & 8) == 8) {
                            temp = temp + " [PIA access error]";
                        }
                        if ((b[1] & 16) == 16) {
                            temp = temp + " [SEL access error]";
                        }
                        if ((b[1] & 32) == 32) {
                            temp = temp + " [FRU access error]";
                        }
                        if ((b[1] & 64) == 64) {
                            temp = temp + " [SDR access error]";
                        }
                        if ((b[1] & 128) == 128) {
                            temp = temp + " [Factory Presets checksum error]";
                        }
                        out = "Corrupted or inaccessible data or devices";
                        break;
                    case 88:
                        out = "Fatal hardware error";
                        break;
                    default:
                        out = "Unknown error";
                        break;
                }
        }
        // In every branch the hex dump of the full input is appended, so unknown codes can still
        // be read from the output.
        return out + temp + " ( " + ByteUtility.bytesToHex(b) + ")";
    }

    /**
     * Returns only the first reply byte; any further bytes in the sensor reading are dropped.
     */
    public byte getSensorReading(byte number) throws IPMIException {
        IPMIMessage response = getSensorReadingCommand(number);
        if (response == null) {
            throw new IPMIException("Call getSensorReading(04 2d **) failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        return response.data[0];
    }

    /**
     * The body is the manufacturer ID followed by the requested state byte, four bytes in all.
     */
    public IPMIMessage setMEPowerStateCommand(byte powerstate) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[4];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = powerstate;
        msg.setCommandAndData((byte) -72, (byte) -36, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Uses the same four-byte layout as setMEPowerStateCommand, with the reason byte last.
     * enterToUpdateMode sends reason 1 and resetToDefault sends reason 2.
     */
    public IPMIMessage forceMERecoveryCommand(byte reason) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[4];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = reason;
        msg.setCommandAndData((byte) -72, (byte) -33, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * A plain success check with no reply data; a non-zero code goes to ccode2Exception.
     */
    public void setMEPowerState(byte state) throws IPMIException {
        IPMIMessage response = setMEPowerStateCommand(state);
        if (response == null) {
            throw new IPMIException("Call setMEPowerStateCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
    }

    /**
     * Forces recovery with reason 1. It returns once the request is accepted and does not wait for
     * the device to change state.
     */
    public void enterToUpdateMode() throws IPMIException {
        IPMIMessage response = forceMERecoveryCommand((byte) 1);
        if (response == null) {
            throw new IPMIException("Call forceMERecoveryCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
    }

    public void resetToDefault() throws IPMIException {
        IPMIMessage response = forceMERecoveryCommand((byte) 2);
        if (response == null) {
            throw new IPMIException("Call forceMERecoveryCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
    }

    /**
     * The selector byte picks which image to report. main_nm20_dev asks for 0, 1 and 2 and labels
     * them recovery, first operational and second operational.
     */
    public IPMIMessage getImageInventoryCommand(byte selector) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[4];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = selector;
        msg.setCommandAndData((byte) -72, (byte) -88, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Unlike most wrappers here, only a missing reply throws. A non-zero completion code returns
     * an ImageInventory flagged isCreateFail with a message. Callers must check that flag before
     * using the version fields, which then stay at zero, and raw, which stays null.
     */
    public ImageInventory getImageInventory(byte selector) throws IPMIException {
        IPMIMessage response = getImageInventoryCommand(selector);
        if (response == null) {
            throw new IPMIException("Call getImageInventoryCommand failed");
        }
        if (response.completionCode == 0) {
            ImageInventory inventory = new ImageInventory();
            inventory.fromRaw(response.data);
            return inventory;
        }
        // completionCode is a signed byte, so it is masked with 255 before comparing with unsigned
        // values. For example, 0x80 arrives as -128, and -128 & 255 is 128.
        if ((response.completionCode & 255) == 128) {
            ImageInventory inventory = new ImageInventory();
            inventory.isCreateFail = true;
            inventory.setFailString("Operation refused (too many requests)");
            return inventory;
        }
        if ((response.completionCode & 255) == 129) {
            ImageInventory inventory = new ImageInventory();
            inventory.isCreateFail = true;
            inventory.setFailString("Flash error)");
            return inventory;
        }
        if ((response.completionCode & 255) == 130) {
            ImageInventory inventory = new ImageInventory();
            inventory.isCreateFail = true;
            inventory.setFailString("Operation in progress (flash erase)");
            return inventory;
        }
        if ((response.completionCode & 255) == 131) {
            ImageInventory inventory = new ImageInventory();
            inventory.isCreateFail = true;
            inventory.setFailString("Operation not supported for specific Image ID");
            return inventory;
        }
        if ((response.completionCode & 255) == 132) {
            ImageInventory inventory = new ImageInventory();
            inventory.isCreateFail = true;
            inventory.setFailString("Area not present");
            return inventory;
        }
        if ((response.completionCode & 255) == 201) {
            ImageInventory inventory = new ImageInventory();
            inventory.isCreateFail = true;
            inventory.setFailString("Parameter out of range. Image ID out of range");
            return inventory;
        }
        // Any code not listed above also returns a failed inventory rather than throwing.
        ImageInventory inventory = new ImageInventory();
        inventory.isCreateFail = true;
        inventory.setFailString("Unknown error");
        return inventory;
    }

    /**
     * Holds one image's decoded revision fields. raw keeps the whole reply so toString can print
     * it as hex.
     */
    public class ImageInventory {
        public byte[] auxRev = new byte[4];
        public byte[] manufacturersID = new byte[3];
        public byte firmwareRevision1 = 0;
        public byte firmwareRevision2 = 0;
        public byte[] raw = null;
        public boolean isCreateFail = false;
        public String failString = new String();

        public ImageInventory() {
        }

        /**
         * Needs at least nine bytes: the ID at 0-2, two revision bytes at 3-4 and four aux bytes
         * at 5-8. b is stored by reference in raw, not copied.
         */
        public void fromRaw(byte[] b) {
            this.manufacturersID[0] = b[0];
            this.manufacturersID[1] = b[1];
            this.manufacturersID[2] = b[2];
            this.firmwareRevision1 = b[3];
            this.firmwareRevision2 = b[4];
            this.auxRev[0] = b[5];
            this.auxRev[1] = b[6];
            this.auxRev[2] = b[7];
            this.auxRev[3] = b[8];
            this.raw = b;
        }

        @Override
        public String toString() {
            StringBuffer s = new StringBuffer();
            String f = "";
            // Bit 2 of the last aux byte marks the running image, and bits 0-1 give the image
            // type. Example: auxRev[3] = 0x05 has bit 2 set and type 1, giving "operational image
            // 1 (This Image is currently running)". Type 3 prints unspecified and leaves out the
            // running note.
            if ((byte) (this.auxRev[3] & 4) == 4) {
                f = "(This Image is currently running)";
            }
            switch (this.auxRev[3] & 3) {
                case 0:
                    s.append("Image Type = recovery image " + f + "\n");
                    break;
                case 1:
                    s.append("Image Type = operational image 1 " + f + "\n");
                    break;
                case 2:
                    s.append("Image Type = operational image 2 " + f + "\n");
                    break;
                default:
                    s.append("Image Type = unspecified \n");
                    break;
            }
            s.append("raw  = " + ByteUtility.bytesToHex(this.raw) + "\n");
            // Casting the masked value back to byte turns 128 into -128, so this test is true
            // exactly when bit 7 of firmwareRevision1 is set.
            if ((byte) (this.firmwareRevision1 & 128) == -128) {
                s.append("\n!!! Firmware is in following status !!!\n1. Device firmware update or self-initialization in progress \n2. Firmware in the recovery boot-loader mode \n");
            }
            return s.toString();
        }

        public void setFailString(String failString) {
            this.failString = failString;
        }

        public String getFailString() {
            return this.failString;
        }
    }

    /**
     * The reading type goes in the first of three data bytes, and the other two are zero.
     * oemGetPowerConsumption sends type 0 and oemGetInletTemperature sends type 16.
     */
    public IPMIMessage oemGetReadingCommand(byte type) {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) -64, (byte) -30, new byte[]{type, 0, 0});
        return this.ipmiInterface.send(msg);
    }

    /**
     * The value is in reply bytes 1 and 2, and byte 0 is skipped. The byte order is whatever
     * ByteUtility.twoBytesToInt applies.
     */
    public int oemGetPowerConsumption() throws IPMIException {
        IPMIMessage response = oemGetReadingCommand((byte) 0);
        if (response == null) {
            throw new IPMIException("Call oemGetReadingCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        int power = ByteUtility.twoBytesToInt(new byte[]{response.data[1], response.data[2]});
        return power;
    }

    /**
     * Same reply layout as oemGetPowerConsumption; only the type byte in the request differs.
     */
    public int oemGetInletTemperature() throws IPMIException {
        IPMIMessage response = oemGetReadingCommand((byte) 16);
        if (response == null) {
            throw new IPMIException("Call oemGetReadingCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        int temp = ByteUtility.twoBytesToInt(new byte[]{response.data[1], response.data[2]});
        return temp;
    }

    /**
     * Six bytes: manufacturer ID, domain, policy, then the control byte.
     * enableDisableNodeManagerPolicyControl maps the replies.
     */
    public IPMIMessage enableDisableNodeManagerPolicyControlCommand(byte domainId, byte policyId, byte control) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[6];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        data[4] = policyId;
        data[5] = control;
        msg.setCommandAndData((byte) -72, (byte) -64, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Builds a 17-byte body: ID 0-2, domain 3, policy 4, config action 5, exception 6, power limit
     * 7-8, correction time 9-12, trigger 13-14 and reporting period 15-16. The array arguments
     * need at least 2, 4, 2 and 2 bytes, and only those leading bytes are sent.
     * NodeManagerPolicySetting.toRaw uses the same order.
     */
    public IPMIMessage setNodeManagerPolicyCommand(byte domainId, byte policyId, byte policyConfigAction, byte policyException, byte[] powerLimit, byte[] correctionTimeLimit, byte[] trigger, byte[] statisticsReportingPeriod) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[17];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        data[4] = policyId;
        data[5] = policyConfigAction;
        data[6] = policyException;
        data[7] = powerLimit[0];
        data[8] = powerLimit[1];
        data[9] = correctionTimeLimit[0];
        data[10] = correctionTimeLimit[1];
        data[11] = correctionTimeLimit[2];
        data[12] = correctionTimeLimit[3];
        data[13] = trigger[0];
        data[14] = trigger[1];
        data[15] = statisticsReportingPeriod[0];
        data[16] = statisticsReportingPeriod[1];
        msg.setCommandAndData((byte) -72, (byte) -63, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Five bytes: ID, then domain and policy. getNodeManagerPolicy decodes the reply through
     * NodeManagerPolicy.fromRaw.
     */
    public IPMIMessage getNodeManagerPolicyCommand(byte domainId, byte policyId) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[5];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        data[4] = policyId;
        msg.setCommandAndData((byte) -72, (byte) -62, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Variable length: a six-byte header ending with the alertThreshold byte, followed by all of
     * data unchanged. Example: three payload bytes give a nine-byte body.
     */
    public IPMIMessage setNodeManagerAlertThresholdsCommand(byte domainId, byte policyId, byte alertThreshold, byte[] data) {
        IPMIMessage msg = new IPMIMessage();
        byte[] input = new byte[data.length + 6];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, input, 0, manufacturerId.length);
        input[3] = domainId;
        input[4] = policyId;
        input[5] = alertThreshold;
        System.arraycopy(data, 0, input, 6, data.length);
        msg.setCommandAndData((byte) -72, (byte) -61, input);
        return this.ipmiInterface.send(msg);
    }

    public IPMIMessage getNodeManagerAlertThresholdsCommand(byte domainId, byte policyId) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[5];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        data[4] = policyId;
        msg.setCommandAndData((byte) -72, (byte) -60, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Uses the same header-plus-payload scheme as the alert thresholds request. The type byte sits
     * at index 5, and data follows from index 6.
     */
    public IPMIMessage setNodeManagerPolicySuspendPeriodsCommand(byte domainId, byte policyId, byte type, byte[] data) {
        IPMIMessage msg = new IPMIMessage();
        byte[] input = new byte[data.length + 6];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, input, 0, manufacturerId.length);
        input[3] = domainId;
        input[4] = policyId;
        input[5] = type;
        System.arraycopy(data, 0, input, 6, data.length);
        msg.setCommandAndData((byte) -72, (byte) -59, input);
        return this.ipmiInterface.send(msg);
    }

    public IPMIMessage getNodeManagerPolicySuspendPeriodsCommand(byte domainId, byte policyId) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[5];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        data[4] = policyId;
        msg.setCommandAndData((byte) -72, (byte) -58, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * The type byte chooses what to reset. The layout matches getNodeManagerStatisticsCommand, and
     * only the command byte differs.
     */
    public IPMIMessage resetNodeManagerStatisticsCommand(byte domainId, byte policyId, byte type) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[6];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        data[4] = policyId;
        data[5] = type;
        msg.setCommandAndData((byte) -72, (byte) -57, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * getNodeManagerStatistics decodes the reply with NodeManagerStatistics.fromRaw.
     */
    public IPMIMessage getNodeManagerStatisticsCommand(byte domainId, byte policyId, byte type) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[6];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        data[4] = policyId;
        data[5] = type;
        msg.setCommandAndData((byte) -72, (byte) -56, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Same five-byte layout as getNodeManagerPolicyCommand; getNodeManagerCapabilities decodes the
     * reply.
     */
    public IPMIMessage getNodeManagerCapabilitiesCommand(byte domainId, byte policyId) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[5];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        data[4] = policyId;
        msg.setCommandAndData((byte) -72, (byte) -55, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Only the manufacturer ID is sent. NodeManagerVersion.fromRaw reads the reply from index 3.
     */
    public IPMIMessage getNodeManagerVersionCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        msg.setCommandAndData((byte) -72, (byte) -54, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Eight bytes: ID, domain, then two bytes each for minimum and maximum power. Arrays shorter
     * than two bytes throw ArrayIndexOutOfBoundsException.
     */
    public IPMIMessage setNodeManagerPowerDrawRangeCommand(byte domainId, byte[] minimumPower, byte[] maximumPower) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[8];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        data[4] = minimumPower[0];
        data[5] = minimumPower[1];
        data[6] = maximumPower[0];
        data[7] = maximumPower[1];
        msg.setCommandAndData((byte) -72, (byte) -53, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Arrays.copyOf pads the three-byte ID with zeros up to length 6. This gives the same prefix
     * as the arraycopy pattern used elsewhere and leaves the shared ID array untouched.
     */
    public IPMIMessage setTurboSynchronizationRatioCommand(byte domainId, byte policyId, byte TSR) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = Arrays.copyOf(INTEL_MANUFACTURERS_ID, 6);
        data[3] = domainId;
        data[4] = policyId;
        data[5] = TSR;
        msg.setCommandAndData((byte) -72, (byte) -52, data);
        return this.ipmiInterface.send(msg);
    }

    public IPMIMessage getTurboSynchronizationRatioCommand(byte domainId, byte policyId) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = Arrays.copyOf(INTEL_MANUFACTURERS_ID, 5);
        data[3] = domainId;
        data[4] = policyId;
        msg.setCommandAndData((byte) -72, (byte) -51, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * The three selector values follow the ID in the same order that
     * NodeManagerAlertDestination.fromRaw reads them back.
     */
    public IPMIMessage setNodeManagerAlertDestinationCommand(byte channelNumber, byte destinationSelector, byte alertStringSelector) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[6];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = channelNumber;
        data[4] = destinationSelector;
        data[5] = alertStringSelector;
        msg.setCommandAndData((byte) -72, (byte) -50, data);
        return this.ipmiInterface.send(msg);
    }

    public IPMIMessage getNodeManagerAlertDestinationCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        msg.setCommandAndData((byte) -72, (byte) -49, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * The two budget bytes follow the domain; setTotalPowerBudgetRequest fills them with
     * ByteUtility.intTo2Bytes.
     */
    public IPMIMessage setTotalPowerBudgetRequestCommand(byte domainId, byte[] budget) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[6];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        data[4] = budget[0];
        data[5] = budget[1];
        msg.setCommandAndData((byte) -72, (byte) -48, data);
        return this.ipmiInterface.send(msg);
    }

    public IPMIMessage getTotalPowerBudgetRequestCommand(byte domainId) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[4];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        msg.setCommandAndData((byte) -72, (byte) -47, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * The P-state and T-state limits share command byte -46 with
     * setMaxAllowedCPUCoresStateCommand. Here the domain byte is sent as given, with bit 4 left as
     * the caller set it.
     */
    public IPMIMessage setMaxAllowedCPU_P_T_StateCommand(byte domainId, byte PState, byte TState) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[6];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        data[4] = PState;
        data[5] = TState;
        msg.setCommandAndData((byte) -72, (byte) -46, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Sets bit 4 of the domain byte, the only difference in data layout from the P/T-state request
     * that shares this command byte. Example: domain 0 goes out as 16 and domain 2 as 18. The two
     * size bytes follow.
     */
    public IPMIMessage setMaxAllowedCPUCoresStateCommand(byte domainId, byte[] size) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[6];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = (byte) (domainId | 16);
        data[4] = size[0];
        data[5] = size[1];
        msg.setCommandAndData((byte) -72, (byte) -46, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Read counterpart of the P/T-state set, on command byte -45; getMaxAllowedCPUCoresCommand
     * shares that byte.
     */
    public IPMIMessage getMaxAllowedCPU_P_T_StateCommand(byte domainId) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[4];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        msg.setCommandAndData((byte) -72, (byte) -45, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Same command byte as the P/T-state read; only bit 4 of the domain byte tells the two apart,
     * as with the matching set pair.
     */
    public IPMIMessage getMaxAllowedCPUCoresCommand(byte domainId) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[4];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = (byte) (domainId | 16);
        msg.setCommandAndData((byte) -72, (byte) -45, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * getNumberOfCPUCoresRequest reuses this builder with bit 4 set on the domain byte.
     */
    public IPMIMessage getNumberOf_P_T_StateRequestCommand(byte domainId) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[4];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = domainId;
        msg.setCommandAndData((byte) -72, (byte) -44, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Sent with no body, not even the manufacturer ID, so getCurrentNMStatus reads its result from
     * reply byte 0.
     */
    public IPMIMessage getCurrentNMStatusCommand() {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) -72, (byte) -2, new byte[0]);
        return this.ipmiInterface.send(msg);
    }

    public IPMIMessage getHostCPUDataCommand(byte index) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[4];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = index;
        msg.setCommandAndData((byte) -72, (byte) -22, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Only the ID is sent. CUPSCapabilities.fromRaw reads the reply from index 3.
     */
    public IPMIMessage getCUPSCapabilitiesCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        msg.setCommandAndData((byte) -72, (byte) 100, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * The CUPS index follows the ID. getCUPSData stores the same index in the result so that
     * CUPSData.toString can pick the matching layout.
     */
    public IPMIMessage getCUPSDataCommand(byte CUPSIndex) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[4];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = CUPSIndex;
        msg.setCommandAndData((byte) -72, (byte) 101, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Twelve bytes: ID, status, config, the byte passed as r, then two bytes each for the core,
     * memory and IO factors.
     */
    public IPMIMessage setCUPSConfigCommand(byte status, byte config, byte r, byte[] coreFactor, byte[] memoryFactor, byte[] ioFactor) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[12];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = status;
        data[4] = config;
        data[5] = r;
        data[6] = coreFactor[0];
        data[7] = coreFactor[1];
        data[8] = memoryFactor[0];
        data[9] = memoryFactor[1];
        data[10] = ioFactor[0];
        data[11] = ioFactor[1];
        msg.setCommandAndData((byte) -72, (byte) 102, data);
        return this.ipmiInterface.send(msg);
    }

    public IPMIMessage getCUPSConfigCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        msg.setCommandAndData((byte) -72, (byte) 103, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Byte 3 is fixed at 0. Byte 4 packs the policy into the low nibble and the target into the
     * high nibble. Example: policyID 2 with target 1 gives 0x12, which is 18. The two window-size
     * bytes finish the body.
     */
    public IPMIMessage setCUPSPolicyCommand(byte policyID, byte target, byte status, byte type, byte action, byte threshold, byte[] wincowSize) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[11];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = 0;
        data[4] = (byte) (policyID | (target << 4));
        data[5] = status;
        data[6] = type;
        data[7] = action;
        data[8] = threshold;
        data[9] = wincowSize[0];
        data[10] = wincowSize[1];
        msg.setCommandAndData((byte) -72, (byte) 104, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Uses the same packing as setCUPSPolicyCommand with the operands written in the other order.
     * OR is commutative, so the byte is identical.
     */
    public IPMIMessage getCUPSPolicyCommand(byte policyID, byte target) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[5];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[3] = 0;
        data[4] = (byte) ((target << 4) | policyID);
        msg.setCommandAndData((byte) -72, (byte) 105, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Eleven bytes, of which only the ID and data[7] = 2 are set; bytes 3-6 and 8-10 stay zero.
     */
    public IPMIMessage getMEFWCapabilitiesCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[11];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        data[7] = 2;
        msg.setCommandAndData((byte) -72, (byte) -34, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Returns the whole reply, ID echo included, without parsing.
     */
    public byte[] getMEFWCapabilities() throws IPMIException {
        IPMIMessage response = getMEFWCapabilitiesCommand();
        if (response == null) {
            throw new IPMIException("Call getMEFWCapabilitiesCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        return response.data;
    }

    /**
     * The Boot Guard version, capability and health requests differ only in command byte:
     * Byte.MIN_VALUE (0x80), -127 (0x81) and -126 (0x82).
     */
    public IPMIMessage getBootGuardVersionCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        msg.setCommandAndData((byte) -72, Byte.MIN_VALUE, data);
        return this.ipmiInterface.send(msg);
    }

    public IPMIMessage getBootGuardCapabilityCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        msg.setCommandAndData((byte) -72, (byte) -127, data);
        return this.ipmiInterface.send(msg);
    }

    public IPMIMessage getBootGuardHealthCommand() {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        msg.setCommandAndData((byte) -72, (byte) -126, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Reads two flag bytes after the ID echo, and each text line is added only when its byte
     * equals 1. The newline between them is added unconditionally, so the result is at least a
     * single newline.
     */
    public String getBootGuardVersion() throws IPMIException {
        IPMIMessage response = getBootGuardVersionCommand();
        if (response == null) {
            throw new IPMIException("Call getBootGuardVersionCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        StringBuffer v = new StringBuffer();
        byte b = response.data[3];
        if (b == 1) {
            v.append("Supported Intel BootGuard: 1.0");
        }
        v.append("\n");
        byte b2 = response.data[4];
        if (b2 == 1) {
            v.append("Intel Boot Guard IPMI version: 1.0");
        }
        return v.toString();
    }

    public byte[] getBootGuardHealth() throws IPMIException {
        IPMIMessage response = getBootGuardHealthCommand();
        if (response == null) {
            throw new IPMIException("Call getBootGuardHealthCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        return response.data;
    }

    /**
     * Returns reply byte 3, the first byte after the ID echo.
     */
    public byte getBootGuardCapability() throws IPMIException {
        IPMIMessage response = getBootGuardCapabilityCommand();
        if (response == null) {
            throw new IPMIException("Call getBootGuardCapabilityCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        return response.data[3];
    }

    /**
     * The ou* builders use request byte -64 and send no manufacturer ID. flashFlow calls their
     * wrappers in a fixed order: prepare, open area, repeated writes, close, register.
     */
    public IPMIMessage ouPrepareForUpdateCommand() {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) -64, (byte) -96, new byte[0]);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Two bytes: the area code and a trailing zero.
     */
    public IPMIMessage ouOpenAreaCommand(byte areaCode) {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) -64, (byte) -95, new byte[]{areaCode, 0});
        return this.ipmiInterface.send(msg);
    }

    /**
     * The body is the area code followed by the content. flashFlow passes its running chunk
     * counter as this first byte.
     */
    public IPMIMessage ouWriteAreaCommand(byte areaCode, byte[] areaContent) {
        byte[] b = new byte[areaContent.length + 1];
        b[0] = areaCode;
        System.arraycopy(areaContent, 0, b, 1, areaContent.length);
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) -64, (byte) -94, b);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Concatenates size and then CRC with nothing between. flashFlow sends four size bytes
     * followed by two CRC bytes.
     */
    public IPMIMessage ouCloseAreaCommand(byte[] areaSize, byte[] areaCRC) {
        IPMIMessage msg = new IPMIMessage();
        byte[] b = new byte[areaSize.length + areaCRC.length];
        System.arraycopy(areaSize, 0, b, 0, areaSize.length);
        System.arraycopy(areaCRC, 0, b, areaSize.length, areaCRC.length);
        msg.setCommandAndData((byte) -64, (byte) -93, b);
        return this.ipmiInterface.send(msg);
    }

    /**
     * ouRegisterNormalUpdate, ouRegisterManualRollbackUpdate and ouRegisterAbortUpdate send types
     * 1, 3 and 4, each with options 0.
     */
    public IPMIMessage ouRegisterUpdateCommand(byte updateType, byte options) {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) -64, (byte) -92, new byte[]{updateType, options});
        return this.ipmiInterface.send(msg);
    }

    public IPMIMessage ouGetStatusCommand() {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) -64, (byte) -90, new byte[0]);
        return this.ipmiInterface.send(msg);
    }

    public IPMIMessage ouGetCapabilitiesCommand() {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) -64, (byte) -89, new byte[0]);
        return this.ipmiInterface.send(msg);
    }

    /**
     * The reply is never read, so a refused or lost request does not surface as an exception from
     * dropForceMEResetToRecoveryMode or dropForceMEReset.
     */
    public void dropForceMEResetCommand(byte code) {
        IPMIMessage msg = new IPMIMessage();
        msg.setCommandAndData((byte) -64, (byte) -33, new byte[]{code});
        this.ipmiInterface.send(msg);
    }

    /**
     * Decoded reply of getNodeManagerStatistics. Fields stay as raw byte groups, and their numeric
     * order is left to the caller.
     */
    public class NodeManagerStatistics {
        public byte domainIdAndPolicyState;
        public byte[] manufacturersID = new byte[3];
        public byte[] current = new byte[2];
        public byte[] minimum = new byte[2];
        public byte[] maximum = new byte[2];
        public byte[] average = new byte[2];
        public byte[] timeStamp = new byte[4];
        public byte[] statisticsReportingPeriod = new byte[4];
        public byte[] raw = null;

        public NodeManagerStatistics() {
        }

        /**
         * Needs at least 20 bytes: ID 0-2, then current, minimum, maximum and average as two-byte
         * pairs at 3-10. A four-byte timestamp sits at 11-14 and a four-byte reporting period at
         * 15-18, with the combined domain and policy-state byte last, at 19.
         */
        public void fromRaw(byte[] b) {
            this.manufacturersID[0] = b[0];
            this.manufacturersID[1] = b[1];
            this.manufacturersID[2] = b[2];
            this.current[0] = b[3];
            this.current[1] = b[4];
            this.minimum[0] = b[5];
            this.minimum[1] = b[6];
            this.maximum[0] = b[7];
            this.maximum[1] = b[8];
            this.average[0] = b[9];
            this.average[1] = b[10];
            this.timeStamp[0] = b[11];
            this.timeStamp[1] = b[12];
            this.timeStamp[2] = b[13];
            this.timeStamp[3] = b[14];
            this.statisticsReportingPeriod[0] = b[15];
            this.statisticsReportingPeriod[1] = b[16];
            this.statisticsReportingPeriod[2] = b[17];
            this.statisticsReportingPeriod[3] = b[18];
            this.domainIdAndPolicyState = b[19];
            this.raw = b;
        }
    }

    public class NodeManagerVersion {
        public byte ipmiInterfaceVersion;
        public byte majorFirmwareRevision;
        public byte minorFirmwareRevision;
        public byte nodeManagerVersion;
        public byte patchVersion;
        public byte[] manufacturersID = new byte[3];

        public NodeManagerVersion() {
        }

        /**
         * Offsets are relative to manufacturersID.length, so the five fields come from indexes 3
         * to 7 and the reply needs at least eight bytes.
         */
        public void fromRaw(byte[] b) {
            System.arraycopy(b, 0, this.manufacturersID, 0, this.manufacturersID.length);
            this.nodeManagerVersion = b[this.manufacturersID.length];
            this.ipmiInterfaceVersion = b[this.manufacturersID.length + 1];
            this.patchVersion = b[this.manufacturersID.length + 2];
            this.majorFirmwareRevision = b[this.manufacturersID.length + 3];
            this.minorFirmwareRevision = b[this.manufacturersID.length + 4];
        }

        /**
         * Each byte is printed through byteToHex, so the values appear in hex rather than decimal.
         */
        @Override
        public String toString() {
            String s = "manufacturersID = " + ByteUtility.bytesToHex(this.manufacturersID) + "\n";
            s += "ipmiInterfaceVersion = " + ByteUtility.byteToHex(this.ipmiInterfaceVersion) + "\n";
            s += "patchVersion = " + ByteUtility.byteToHex(this.patchVersion) + "\n";
            s += "majorFirmwareRevision = " + ByteUtility.byteToHex(this.majorFirmwareRevision) + "\n";
            return s + "minorFirmwareRevision = " + ByteUtility.byteToHex(this.minorFirmwareRevision) + "\n";
        }
    }

    public class NodeManagerPolicy {
        public byte domainIDAndPolicyState;
        public byte policyAndTriggerType;
        public byte policyException;
        public byte[] manufacturersID = new byte[3];
        public byte[] powerLimit = new byte[2];
        public byte[] correctionTimeLimit = new byte[4];
        public byte[] policyTriggerLimit = new byte[2];
        public byte[] statisticsReportingPeriod = new byte[2];
        public byte[] raw = null;

        public NodeManagerPolicy() {
        }

        /**
         * Needs 16 bytes: domain and state 3, policy and trigger type 4, exception 5, power limit
         * 6-7, correction time 8-11, trigger limit 12-13, reporting period 14-15.
         */
        public void fromRaw(byte[] b) {
            this.manufacturersID[0] = b[0];
            this.manufacturersID[1] = b[1];
            this.manufacturersID[2] = b[2];
            this.domainIDAndPolicyState = b[3];
            this.policyAndTriggerType = b[4];
            this.policyException = b[5];
            this.powerLimit[0] = b[6];
            this.powerLimit[1] = b[7];
            this.correctionTimeLimit[0] = b[8];
            this.correctionTimeLimit[1] = b[9];
            this.correctionTimeLimit[2] = b[10];
            this.correctionTimeLimit[3] = b[11];
            this.policyTriggerLimit[0] = b[12];
            this.policyTriggerLimit[1] = b[13];
            this.statisticsReportingPeriod[0] = b[14];
            this.statisticsReportingPeriod[1] = b[15];
            this.raw = b;
        }
    }

    public class NodeManagerCapabilities {
        public byte domainLimitingScope;
        public byte maxCurrentSettings;
        public byte[] raw = null;
        public byte[] manufacturersID = new byte[3];
        public byte[] maxValue = new byte[2];
        public byte[] minValue = new byte[2];
        public byte[] minCorrectionTime = new byte[4];
        public byte[] maxCorrectionTime = new byte[4];
        public byte[] minStatisticsReportingPeriod = new byte[2];
        public byte[] maxStatisticsReportingPeriod = new byte[2];

        public NodeManagerCapabilities() {
        }

        /**
         * Needs 21 bytes: max settings 3, max and min value 4-7, min and max correction time 8-15,
         * min and max reporting period 16-19, and the limiting scope last, at 20.
         */
        public void fromRaw(byte[] b) {
            this.manufacturersID[0] = b[0];
            this.manufacturersID[1] = b[1];
            this.manufacturersID[2] = b[2];
            this.maxCurrentSettings = b[3];
            this.maxValue[0] = b[4];
            this.maxValue[1] = b[5];
            this.minValue[0] = b[6];
            this.minValue[1] = b[7];
            this.minCorrectionTime[0] = b[8];
            this.minCorrectionTime[1] = b[9];
            this.minCorrectionTime[2] = b[10];
            this.minCorrectionTime[3] = b[11];
            this.maxCorrectionTime[0] = b[12];
            this.maxCorrectionTime[1] = b[13];
            this.maxCorrectionTime[2] = b[14];
            this.maxCorrectionTime[3] = b[15];
            this.minStatisticsReportingPeriod[0] = b[16];
            this.minStatisticsReportingPeriod[1] = b[17];
            this.maxStatisticsReportingPeriod[0] = b[18];
            this.maxStatisticsReportingPeriod[1] = b[19];
            this.domainLimitingScope = b[20];
            this.raw = b;
        }
    }

    public class NodeManagerAlertDestination {
        public byte alertStringSelector;
        public byte channelNumber;
        public byte destinationSelector;
        public byte[] manufacturersID = new byte[3];

        public NodeManagerAlertDestination() {
        }

        /**
         * Needs six bytes: ID 0-2, then channel, destination and alert string selectors at 3-5.
         */
        public void fromRaw(byte[] b) {
            this.manufacturersID[0] = b[0];
            this.manufacturersID[1] = b[1];
            this.manufacturersID[2] = b[2];
            this.channelNumber = b[3];
            this.destinationSelector = b[4];
            this.alertStringSelector = b[5];
        }
    }

    /**
     * The inner classes are non-static, so outside code needs an IPMINM20Command instance to
     * create them. This factory and createNodeManagerPolicySetting provide that.
     */
    public NodeManagerAlertDestination createNodeManagerAlertDestination() {
        return new NodeManagerAlertDestination();
    }

    /**
     * Mutable request form whose fields default to zero. setNodeManagerPolicy reads the fields one
     * by one rather than calling toRaw.
     */
    public class NodeManagerPolicySetting {
        public byte PolicyException;
        public byte domainID;
        public byte policyConfig;
        public byte policyID;
        public byte[] manufacturersID = new byte[3];
        public byte[] powerLimit = new byte[2];
        public byte[] correctionTimeLimit = new byte[4];
        public byte[] policyTriggerLimit = new byte[2];
        public byte[] statisticsReportingPeriod = new byte[2];

        public NodeManagerPolicySetting() {
        }

        /**
         * Produces the same 17-byte order as setNodeManagerPolicyCommand. It takes the ID from the
         * shared constant, so the manufacturersID field has no effect.
         */
        public byte[] toRaw() {
            byte[] manufacturerId = IPMINM20Command.INTEL_MANUFACTURERS_ID;
            return new byte[]{manufacturerId[0], manufacturerId[1], manufacturerId[2], this.domainID, this.policyID,
                    this.policyConfig, this.PolicyException, this.powerLimit[0], this.powerLimit[1],
                    this.correctionTimeLimit[0], this.correctionTimeLimit[1], this.correctionTimeLimit[2],
                    this.correctionTimeLimit[3], this.policyTriggerLimit[0], this.policyTriggerLimit[1],
                    this.statisticsReportingPeriod[0], this.statisticsReportingPeriod[1]};
        }
    }

    public class NodeManagerSuspendPerioids {
        /**
         * toRaw writes this field, but fromRaw never fills it, so it stays 0 after decoding unless
         * set separately.
         */
        byte domainID;
        public byte periodLength;
        public NodeManagerSuspendPerioid[] periods;
        public byte policyID;
        public byte[] manufacturersID = new byte[3];

        public NodeManagerSuspendPerioids() {
        }

        /**
         * Reply layout: ID 0-2, policy 3, count 4, then count three-byte periods from index 5.
         * Example: period 1 reads bytes 8, 9 and 10. The count sizes the array, so the reply must
         * hold 5 + 3 × count bytes.
         */
        public void fromRaw(byte[] b) {
            int i = 0;
            this.manufacturersID[0] = b[0];
            this.manufacturersID[1] = b[1];
            this.manufacturersID[2] = b[2];
            this.policyID = b[3];
            this.periodLength = b[4];
            this.periods = new NodeManagerSuspendPerioid[this.periodLength];
            while (true) {
                if (i < this.periods.length) {
                    this.periods[i] = new NodeManagerSuspendPerioid();
                    this.periods[i].startTime = b[(i * 3) + 5];
                    this.periods[i].stopTime = b[(i * 3) + 6];
                    this.periods[i].pattern = b[(i * 3) + 7];
                    i++;
                } else {
                    return;
                }
            }
        }

        /**
         * The request is one byte longer than the reply. The domain at index 3 shifts the policy
         * to 4 and the count to 5, and periods start at 6. Example: two periods make a 12-byte
         * array, with the second at 9-11. periods must not exceed periodLength entries; fewer
         * entries leave trailing zeros.
         */
        public byte[] toRaw() {
            byte[] raw = new byte[(this.periodLength * 3) + 6];
            raw[0] = this.manufacturersID[0];
            raw[1] = this.manufacturersID[1];
            raw[2] = this.manufacturersID[2];
            raw[3] = this.domainID;
            raw[4] = this.policyID;
            raw[5] = this.periodLength;
            int i = 0;
            while (true) {
                if (i < this.periods.length) {
                    raw[(i * 3) + 6] = this.periods[i].startTime;
                    raw[(i * 3) + 7] = this.periods[i].stopTime;
                    raw[(i * 3) + 8] = this.periods[i].pattern;
                    i++;
                } else {
                    return raw;
                }
            }
        }
    }

    public class NodeManagerSuspendPerioid {
        public byte pattern;
        public byte startTime;
        public byte stopTime;

        public NodeManagerSuspendPerioid() {
        }
    }

    /**
     * Validates the file headers, drops the ME into recovery, prepares an update and streams the
     * file in 16-byte writes. It then closes the area with the length and a CRC-8, registers a
     * normal update and cold-resets. Each ouGetStatus call throws on a non-zero completion code,
     * so it acts as a checkpoint between steps, and its returned status is not inspected. Any
     * exception stops the flow at that step.
     */
    public void flashFlow(String filename) throws Exception {
        // Filled from index 4 down to 0 as calCounter counts down, with each value in milliseconds
        // between two Calendar readings.
        long[] calTimes = new long[5];
        FirmwareFile fw = new FirmwareFile(filename);
        // Opened before header parsing so the finally block closes it whatever fails. getAllHeader
        // and getCRC8 open their own handles on the same file.
        RandomAccessFile f = new RandomAccessFile(fw.firmware, "r");
        try {
        fw.getAllHeader();
        message("Firmware File verified");
        printVersion(fw);
        message("Entering Recovery mode");
        dropForceMEResetToRecoveryMode();
        try {
            // Waits five seconds after the recovery request before the first status poll. An
            // interrupt is swallowed, and the flow goes on without restoring the interrupt flag.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }
        ouGetStatus();
        ouPrepareForUpdate();
        ouGetStatus();
        // Area 1 is the area that every chunk below is written into.
        ouOpenOperationCodeArea();
        ouGetStatus();
        message("Flashing started");
        int calCounter = 5;
        long restTimes = 0;
        int uploadedSize = 0;
        byte areaNumber = 0;
        // uploadedSize is compared with the long file length. Absolute seeks make each read start
        // exactly at uploadedSize, independent of earlier reads.
        while (uploadedSize < fw.fileSize()) {
            Calendar aTime = Calendar.getInstance();
            byte[] readData = new byte[16];
            f.seek(uploadedSize);
            // Each pass uses a fresh zeroed buffer, so a short final read still sends 16 bytes
            // padded with zeros. The read count is not checked.
            f.read(readData);
            // areaNumber is sent as the first byte of each write, before the 16 data bytes.
            ouWriteArea(areaNumber, readData);
            if (fw.fileSize() != 0) {
                // The percentage is computed before this chunk is counted, so the values stay
                // between 0 and 99. Example: for a 1600-byte file, the write starting at 64
                // reports 64 × 100 / 1600 = 4.
                setValue((int) (uploadedSize * 100 / fw.fileSize()));
            }
            uploadedSize += 16;
            // Byte arithmetic wraps, so after 127 the counter becomes -128 and then keeps rising.
            areaNumber = (byte) (areaNumber + 1);
            Calendar bTime = Calendar.getInstance();
            // calCounter runs 4, 3, 2, 1, 0 over the first five writes, then turns negative and
            // switches to reporting estimates.
            calCounter--;
            if (calCounter >= 0) {
                // the first five writes are timed; their average estimates the remaining time
                calTimes[calCounter] = bTime.getTime().getTime() - aTime.getTime().getTime();
                if (calCounter == 0) {
                    for (int i = 0; i < 5; i++) {
                        restTimes += calTimes[i];
                    }
                    // The sum of the five samples is divided with integer division, so the average
                    // per write is truncated to whole milliseconds.
                    restTimes /= 5;
                }
            } else {
                // The estimate is remaining chunks times the average. Example: for a 1600-byte
                // file with a 20 ms average, the sixth write leaves uploadedSize at 96, so (1504 /
                // 16) × 20 = 94 × 20 = 1880 ms.
                left(((fw.fileSize() - uploadedSize) / 16) * restTimes);
            }
        }
        } finally {
            f.close();
        }
        // The close request carries the file length in four bytes and a two-byte CRC field whose
        // second byte stays 0.
        byte[] readData2 = new byte[4];
        ByteUtility.intTo4Bytes(readData2, 0, (int) fw.fileSize());
        byte[] crc = new byte[2];
        // getCRC8 reopens the file and reads all of it into memory; the chunk handle above is
        // already closed by now.
        crc[0] = fw.getCRC8();
        ouCloseArea(readData2, crc);
        ouGetStatus();
        ouRegisterNormalUpdate();
        ouGetStatus();
        // The cold reset goes through IPMIGlobalCommand on the same interface, and "Done" is
        // reported only after it succeeds.
        new IPMIGlobalCommand(this.ipmiInterface).coldReset();
        message("Done");
    }

    /**
     * Reports the running ME version when the query works; a failed query is swallowed so the file
     * version still prints. The image minor version and hotfix share one hex byte: minor 2 and
     * hotfix 3 give (2 << 4) + 3 = 0x23. The build prints build[1]'s hex before build[0]'s.
     * moduleEntryTypes must already hold at least one entry from getAllHeader.
     */
    public void printVersion(FirmwareFile fw) throws IPMIException {
        try {
            NodeManagerVersion version = getNodeManagerVersion();
            message("ME Version : " + (int) version.majorFirmwareRevision + "."
                    + ByteUtility.byteToHex(version.minorFirmwareRevision));
        } catch (Exception e) {
        }
        message("Image File Version : " + (int) fw.moduleEntryTypes[0].majorVersion[0] + "."
                + ByteUtility.byteToHex((byte) ((fw.moduleEntryTypes[0].minorVersion[0] << 4)
                + fw.moduleEntryTypes[0].hotfix[0])) + " Build: "
                + ByteUtility.byteToHex(fw.moduleEntryTypes[0].build[1])
                + ByteUtility.byteToHex(fw.moduleEntryTypes[0].build[0]));
    }

    /**
     * Console variant of printVersion that prints both version parts as decimals and also dumps
     * raw header fields. Headers must be loaded first, or the field accesses throw
     * NullPointerException.
     */
    public void printVersionTest(FirmwareFile fw) throws IPMIException {
        try {
            NodeManagerVersion version = getNodeManagerVersion();
            System.out.println("ME version : " + (int) version.majorFirmwareRevision + "."
                    + (int) version.minorFirmwareRevision);
        } catch (Exception e) {
        }
        System.out.println("Image version : " + (int) fw.moduleEntryTypes[0].majorVersion[0] + "."
                + (int) fw.moduleEntryTypes[0].hotfix[0]);
        System.out.println(ByteUtility.bytesToHex(fw.mfmHeader.headerVersion));
        System.out.println(ByteUtility.bytesToHex(fw.moduleHeader.majorVersion));
        System.out.println(ByteUtility.bytesToHex(fw.moduleHeader.minorVersion));
    }

    public FirmwareFile createFirmwareFile(String filename) {
        return new FirmwareFile(filename);
    }

    /**
     * Parses the headers of a fixed local path, then prints the Node Manager version; any
     * exception propagates.
     */
    public void test() throws Exception {
        new FirmwareFile("c:\\SPSOperational.bin").getAllHeader();
        NodeManagerVersion version = getNodeManagerVersion();
        System.out.println(version.toString());
    }

    /**
     * Code 1 is the value flashFlow sends before it starts the update.
     */
    public void dropForceMEResetToRecoveryMode() throws IPMIException {
        dropForceMEResetCommand((byte) 1);
    }

    public void dropForceMEReset(byte code) throws IPMIException {
        dropForceMEResetCommand(code);
    }

    /**
     * Needs nine reply bytes: six single status bytes, then a three-byte free area size from index
     * 6. This request carries no ID, so decoding starts at 0.
     */
    public OUStatus ouGetStatus() throws IPMIException {
        IPMIMessage response = ouGetStatusCommand();
        if (response == null) {
            throw new IPMIException("Call ouGetStatusCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        OUStatus s = new OUStatus();
        s.imageStatus = response.data[0];
        s.updateSatatus = response.data[1];
        s.updateAttemptStatus = response.data[2];
        s.rollbackAttemptStatus = response.data[3];
        s.updateType = response.data[4];
        s.dependentFlags = response.data[5];
        System.arraycopy(response.data, 6, s.freeAreaSize, 0, 3);
        return s;
    }

    /**
     * Two bytes from index 0; the result's fields are package-private and have no printer.
     */
    public OUCapabilities ouGetCapabilities() throws IPMIException {
        IPMIMessage response = ouGetCapabilitiesCommand();
        if (response == null) {
            throw new IPMIException("Call ouGetCapabilitiesCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        OUCapabilities c = new OUCapabilities();
        c.areasSupported = response.data[0];
        c.specialCapabilities = response.data[1];
        return c;
    }

    public void ouPrepareForUpdate() throws IPMIException {
        IPMIMessage response = ouPrepareForUpdateCommand();
        if (response == null) {
            throw new IPMIException("Call OUPrepareForUpdateCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
    }

    public void ouOpenArea(byte areaCode) throws IPMIException {
        IPMIMessage response = ouOpenAreaCommand(areaCode);
        if (response == null) {
            throw new IPMIException("Call OUOpenAreaCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
    }

    /**
     * Area 1 is the area flashFlow opens and then fills chunk by chunk.
     */
    public void ouOpenOperationCodeArea() throws IPMIException {
        ouOpenArea((byte) 1);
    }

    public void ouWriteArea(byte areaCode, byte[] areaContent) throws IPMIException {
        IPMIMessage response = ouWriteAreaCommand(areaCode, areaContent);
        if (response == null) {
            throw new IPMIException("Call OUWriteAreaCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
    }

    public void ouCloseArea(byte[] areaSize, byte[] areaCRC) throws IPMIException {
        IPMIMessage response = ouCloseAreaCommand(areaSize, areaCRC);
        if (response == null) {
            throw new IPMIException("Call OUCloseAreaCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
    }

    public void ouRegisterUpdate(byte updateType, byte options) throws IPMIException {
        IPMIMessage response = ouRegisterUpdateCommand(updateType, options);
        if (response == null) {
            throw new IPMIException("Call OURegisterUpdateCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
    }

    public void ouRegisterNormalUpdate() throws IPMIException {
        ouRegisterUpdate((byte) 1, (byte) 0);
    }

    public void ouRegisterManualRollbackUpdate() throws IPMIException {
        ouRegisterUpdate((byte) 3, (byte) 0);
    }

    public void ouRegisterAbortUpdate() throws IPMIException {
        ouRegisterUpdate((byte) 4, (byte) 0);
    }

    /**
     * Fields are package-private and filled only by ouGetStatus; toString prints each in hex.
     */
    public class OUStatus {
        byte dependentFlags;
        byte imageStatus;
        byte rollbackAttemptStatus;
        byte updateAttemptStatus;
        byte updateSatatus;
        byte updateType;
        byte[] freeAreaSize = new byte[3];

        @Override
        public String toString() {
            String s = "";
            s += "imageStatus = " + ByteUtility.byteToHex(this.imageStatus) + "\n";
            s += "updateSatatus = " + ByteUtility.byteToHex(this.updateSatatus) + "\n";
            s += "updateAttemptStatus = " + ByteUtility.byteToHex(this.updateAttemptStatus) + "\n";
            s += "rollbackAttemptStatus = " + ByteUtility.byteToHex(this.rollbackAttemptStatus) + "\n";
            s += "updateType = " + ByteUtility.byteToHex(this.updateType) + "\n";
            s += "dependentFlags = " + ByteUtility.byteToHex(this.dependentFlags) + "\n";
            return s + "freeAreaSize = " + ByteUtility.bytesToHex(this.freeAreaSize) + "\n";
        }

        /**
         * Bits 3-4 of imageStatus name the running area: 0 is recovery, 8 is COD1 and 16 is COD2.
         * The remaining value, 24, leaves area null, which prints as "null". Update status values
         * 0 to 7 map to text, and anything else prints null. Example: imageStatus 0x0A & 24 = 8,
         * which gives COD1.
         */
        public String getStatusInfo() {
            String s;
            String area = null;
            if ((this.imageStatus & 24) == 0) {
                area = "CODE (Recovery mode)";
            } else if ((this.imageStatus & 24) == 8) {
                area = "COD1";
            } else if ((this.imageStatus & 24) == 16) {
                area = "COD2";
            }
            switch (this.updateSatatus) {
                case 0:
                    s = "Idle";
                    break;
                case 1:
                    s = "update requested";
                    break;
                case 2:
                    s = "update in progress";
                    break;
                case 3:
                    s = "update success";
                    break;
                case 4:
                    s = "update failed";
                    break;
                case 5:
                    s = "update rolled back";
                    break;
                case 6:
                    s = "update aborted";
                    break;
                case 7:
                    s = "update initialization failed";
                    break;
                default:
                    s = null;
                    break;
            }
            return "Running Area = " + area + ", UpdateStatus = " + s;
        }

        public void printStatusInfo() {
            System.out.println(getStatusInfo());
        }
    }

    public class OUCapabilities {
        byte areasSupported;
        byte specialCapabilities;
    }

    public NodeManagerVersion getNodeManagerVersion() throws IPMIException {
        IPMIMessage response = getNodeManagerVersionCommand();
        if (response == null) {
            throw new IPMIException("Call getNodeManagerVersionCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        NodeManagerVersion version = new NodeManagerVersion();
        version.fromRaw(response.data);
        return version;
    }

    /**
     * Specific codes get their own messages before the fallback to ccode2Exception: -128 (0x80)
     * invalid policy, -127 (0x81) invalid domain and -120 (0x88) invalid mode.
     */
    public NodeManagerStatistics getNodeManagerStatistics(byte domainId, byte policyId, byte type) throws IPMIException {
        IPMIMessage response = getNodeManagerStatisticsCommand(domainId, policyId, type);
        if (response == null) {
            throw new IPMIException("Call getNodeManagerStatisticsCommand failed");
        }
        if (response.completionCode == 0) {
            NodeManagerStatistics statistics = new NodeManagerStatistics();
            statistics.fromRaw(response.data);
            return statistics;
        }
        if (response.completionCode == -128) {
            throw new IPMIException(response, "Invalid Policy Id");
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        if (response.completionCode == -120) {
            throw new IPMIException(response, "Invalid mode");
        }
        throw ccode2Exception(response);
    }

    /**
     * Uses the same completion-code mapping as getNodeManagerStatistics, and success returns
     * nothing.
     */
    public void resetNodeManagerStatistics(byte domainId, byte policyId, byte type) throws IPMIException {
        IPMIMessage response = resetNodeManagerStatisticsCommand(domainId, policyId, type);
        if (response == null) {
            throw new IPMIException("Call resetNodeManagerStatisticsCommand failed");
        }
        if (response.completionCode == 0) {
            return;
        }
        if (response.completionCode == -128) {
            throw new IPMIException(response, "Invalid Policy Id");
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        if (response.completionCode == -120) {
            throw new IPMIException(response, "Invalid mode");
        }
        throw ccode2Exception(response);
    }

    /**
     * Maps only 0x80 and 0x81 to their own messages; other non-zero codes go to ccode2Exception.
     */
    public void enableDisableNodeManagerPolicyControl(byte domainId, byte policyId, byte control) throws IPMIException {
        IPMIMessage response = enableDisableNodeManagerPolicyControlCommand(domainId, policyId, control);
        if (response == null) {
            throw new IPMIException("Call enableDisableNodeManagerPolicyControlCommand failed");
        }
        if (response.completionCode == 0) {
            return;
        }
        if (response.completionCode == -128) {
            throw new IPMIException(response, "Invalid Policy Id");
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        throw ccode2Exception(response);
    }

    /**
     * Here 0x81 to 0x83 map to domain, trigger type and policy type errors. 0x80 has no message of
     * its own and goes to ccode2Exception.
     */
    public NodeManagerCapabilities getNodeManagerCapabilities(byte domainId, byte policyId) throws IPMIException {
        IPMIMessage response = getNodeManagerCapabilitiesCommand(domainId, policyId);
        if (response == null) {
            throw new IPMIException("Call getNodeManagerCapabilitiesCommand failed");
        }
        if (response.completionCode == 0) {
            NodeManagerCapabilities capabilities = new NodeManagerCapabilities();
            capabilities.fromRaw(response.data);
            return capabilities;
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Domain ID Invalid");
        }
        if (response.completionCode == -126) {
            throw new IPMIException(response, "unknown Policy Trigger Type");
        }
        if (response.completionCode == -125) {
            throw new IPMIException(response, "unknown Policy Type");
        }
        throw ccode2Exception(response);
    }

    /**
     * Copies each field of setting into the request. The codes checked are 0x80-0x86, 0x89, 0x8B,
     * 0xD4 and 0xD5, each with its own message; any other non-zero code goes to ccode2Exception.
     */
    public void setNodeManagerPolicy(NodeManagerPolicySetting setting) throws IPMIException {
        IPMIMessage response = setNodeManagerPolicyCommand(setting.domainID, setting.policyID, setting.policyConfig,
                setting.PolicyException, setting.powerLimit, setting.correctionTimeLimit, setting.policyTriggerLimit,
                setting.statisticsReportingPeriod);
        if (response == null) {
            throw new IPMIException("Call setNodeManagerPolicyCommand failed");
        }
        if (response.completionCode == 0) {
            return;
        }
        if (response.completionCode == -128) {
            throw new IPMIException(response, "Invalid Policy Id");
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        if (response.completionCode == -126) {
            throw new IPMIException(response, "unknown or unsupported Policy Trigger type");
        }
        if (response.completionCode == -125) {
            throw new IPMIException(response, "unknown or unsupported Policy Configuration Action");
        }
        if (response.completionCode == -124) {
            throw new IPMIException(response, "Power limit out of range");
        }
        if (response.completionCode == -123) {
            throw new IPMIException(response, "Correction Time out of range");
        }
        if (response.completionCode == -122) {
            throw new IPMIException(response, "Policy Trigger value out of range");
        }
        if (response.completionCode == -119) {
            throw new IPMIException(response, "Statistics Reporting Period out of range");
        }
        if (response.completionCode == -117) {
            throw new IPMIException(response, "Invalid value of Aggressive CPU Power Correction field");
        }
        if (response.completionCode == -44) {
            throw new IPMIException(response, "Insufficient privilege level due wrong responder LUN");
        }
        if (response.completionCode == -43) {
            throw new IPMIException(response, "Policy could not be updated since PolicyId already exists and is enabled");
        }
        throw ccode2Exception(response);
    }

    /**
     * On 0x80 or 0x81 the error reply still carries data. Bytes 3 and 4 give the next valid ID and
     * a count, which go into the message, so that reply must hold at least five bytes.
     */
    public NodeManagerPolicy getNodeManagerPolicy(byte domainId, byte policyId) throws IPMIException {
        IPMIMessage response = getNodeManagerPolicyCommand(domainId, policyId);
        if (response == null) {
            throw new IPMIException("Call getNodeManagerPolicyCommand failed");
        }
        if (response.completionCode == 0) {
            NodeManagerPolicy policy = new NodeManagerPolicy();
            policy.fromRaw(response.data);
            return policy;
        }
        if (response.completionCode == -128) {
            byte nextId = response.data[3];
            byte count = response.data[4];
            throw new IPMIException(response,
                    "Invalid Policy Id (Next Valid Policy ID = " + (int) nextId + "),Number of Policies = " + (int) count);
        }
        if (response.completionCode == -127) {
            byte nextId = response.data[3];
            byte count = response.data[4];
            throw new IPMIException(response,
                    "Invalid Domain Id (Next Valid Domain ID = " + (int) nextId + "),Number of available domains = "
                    + (int) count);
        }
        throw ccode2Exception(response);
    }

    /**
     * powerPercent is packed into two bytes by intTo2Bytes before sending. 0x84 is reported as out
     * of range, 0x81 as a bad domain and 0x80 as a bad component.
     */
    public void setTotalPowerBudgetRequest(byte domain, int powerPercent) throws IPMIException {
        byte[] p = new byte[2];
        ByteUtility.intTo2Bytes(p, 0, powerPercent);
        IPMIMessage response = setTotalPowerBudgetRequestCommand(domain, p);
        if (response == null) {
            throw new IPMIException("Call setTotalPowerBudgetRequestCommand failed");
        }
        if (response.completionCode == 0) {
            return;
        }
        if (response.completionCode == -124) {
            throw new IPMIException(response, "Power Budget out of range");
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        if (response.completionCode == -128) {
            throw new IPMIException(response, "Invalid Component Identifier");
        }
        throw ccode2Exception(response);
    }

    /**
     * Returns the two bytes after the ID echo as one int; 0x81 maps to an invalid domain.
     */
    public int getTotalPowerBudgetRequest(byte domain) throws IPMIException {
        IPMIMessage response = getTotalPowerBudgetRequestCommand(domain);
        if (response == null) {
            throw new IPMIException("Call getTotalPowerBudgetRequestCommand failed");
        }
        if (response.completionCode == 0) {
            return ByteUtility.twoBytesToInt(new byte[]{response.data[3], response.data[4]});
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        throw ccode2Exception(response);
    }

    /**
     * -118 (0x8A) means a P-state or T-state out of range.
     */
    public void setMaxAllowedCPU_P_T_State(byte domain, byte PState, byte TState) throws IPMIException {
        IPMIMessage response = setMaxAllowedCPU_P_T_StateCommand(domain, PState, TState);
        if (response == null) {
            throw new IPMIException("Call setMaxAllowedCPU_P_T_StateCommand failed");
        }
        if (response.completionCode == 0) {
            return;
        }
        if (response.completionCode == -118) {
            throw new IPMIException(response, "P-State or T-State out of range");
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        throw ccode2Exception(response);
    }

    /**
     * The size is packed into two bytes and sent through the core-count form of the command, which
     * sets domain bit 4 inside the builder.
     */
    public void setMaxAllowedCPUCores(byte domain, int size) throws IPMIException {
        byte[] p = new byte[2];
        ByteUtility.intTo2Bytes(p, 0, size);
        IPMIMessage response = setMaxAllowedCPUCoresStateCommand(domain, p);
        if (response == null) {
            throw new IPMIException("Call setMaxAllowedCPUCoresStateCommand failed");
        }
        if (response.completionCode == 0) {
            return;
        }
        if (response.completionCode == -118) {
            throw new IPMIException(response, "P-State,T-State or value out of range");
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        throw ccode2Exception(response);
    }

    /**
     * Returns bytes 3 and 4 unconverted, as a new two-byte array.
     */
    public byte[] getMaxAllowedCPU_P_T_State(byte domain) throws IPMIException {
        IPMIMessage response = getMaxAllowedCPU_P_T_StateCommand(domain);
        if (response == null) {
            throw new IPMIException("Call getMaxAllowedCPU_P_T_StateCommand failed");
        }
        if (response.completionCode == 0) {
            return new byte[]{response.data[3], response.data[4]};
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        throw ccode2Exception(response);
    }

    /**
     * Same reply position as the P/T-state read, but the two bytes are combined into one number.
     */
    public int getMaxAllowedCPUCores(byte domain) throws IPMIException {
        IPMIMessage response = getMaxAllowedCPUCoresCommand(domain);
        if (response == null) {
            throw new IPMIException("Call getMaxAllowedCPU_P_T_StateCommand failed");
        }
        if (response.completionCode == 0) {
            return ByteUtility.twoBytesToInt(new byte[]{response.data[3], response.data[4]});
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        throw ccode2Exception(response);
    }

    public byte[] getNumberOf_P_T_StateRequest(byte domain) throws IPMIException {
        IPMIMessage response = getNumberOf_P_T_StateRequestCommand(domain);
        if (response == null) {
            throw new IPMIException("Call getNumberOf_P_T_StateRequestCommand failed");
        }
        if (response.completionCode == 0) {
            return new byte[]{response.data[3], response.data[4]};
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        throw ccode2Exception(response);
    }

    /**
     * Passes domain | 16 so the shared request returns core-count data. Example: domain 1 goes out
     * as 17.
     */
    public byte[] getNumberOfCPUCoresRequest(byte domain) throws IPMIException {
        IPMIMessage response = getNumberOf_P_T_StateRequestCommand((byte) (domain | 16));
        if (response == null) {
            throw new IPMIException("Call getNumberOf_P_T_StateRequestCommand failed");
        }
        if (response.completionCode == 0) {
            return new byte[]{response.data[3], response.data[4]};
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        throw ccode2Exception(response);
    }

    public NodeManagerAlertDestination getNodeManagerAlertDestination() throws IPMIException {
        IPMIMessage response = getNodeManagerAlertDestinationCommand();
        if (response == null) {
            throw new IPMIException("Call getNodeManagerAlertDestinationCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        NodeManagerAlertDestination i = new NodeManagerAlertDestination();
        i.fromRaw(response.data);
        return i;
    }

    /**
     * Sends the three selector fields of i. The builder adds the shared ID, so i.manufacturersID
     * is not used.
     */
    public void setNodeManagerAlertDestination(NodeManagerAlertDestination i) throws IPMIException {
        IPMIMessage response = setNodeManagerAlertDestinationCommand(i.channelNumber, i.destinationSelector, i.alertStringSelector);
        if (response == null) {
            throw new IPMIException("Call setNodeManagerAlertDestinationCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
    }

    public NodeManagerPolicySetting createNodeManagerPolicySetting() {
        return new NodeManagerPolicySetting();
    }

    public HostCpuData getHostCPUData(byte index) throws IPMIException {
        IPMIMessage response = getHostCPUDataCommand(index);
        if (response == null) {
            throw new IPMIException("Call getHostCPUDataCommand failed");
        }
        if (response.completionCode == 0) {
            HostCpuData i = new HostCpuData();
            i.fromRaw(response.data);
            return i;
        }
        if (response.completionCode == -127) {
            throw new IPMIException(response, "Invalid Domain Id");
        }
        throw ccode2Exception(response);
    }

    /**
     * Returns reply byte 0; nothing is echoed ahead of the status because the request sends no ID.
     */
    public byte getCurrentNMStatus() throws IPMIException {
        IPMIMessage response = getCurrentNMStatusCommand();
        if (response == null) {
            throw new IPMIException("Call getCurrentNMStatusCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        return response.data[0];
    }

    /**
     * CUPSCapabilities.fromRaw decodes the reply from byte 3 onward.
     */
    public CUPSCapabilities getCUPSCapabilities() throws IPMIException {
        IPMIMessage response = getCUPSCapabilitiesCommand();
        if (response == null) {
            throw new IPMIException("Call getNodeManagerVersionCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        CUPSCapabilities c = new CUPSCapabilities();
        c.fromRaw(response.data);
        return c;
    }

    /**
     * Unlike most wrappers, the null check comes last, with the success and known-error paths
     * nested inside. The index is stored before decoding because CUPSData.toString chooses its
     * layout by it. 0x80, 0x81 and 0x82 get their own messages.
     */
    public CUPSData getCUPSData(byte CUPSIndex) throws IPMIException {
        IPMIMessage response = getCUPSDataCommand(CUPSIndex);
        if (response != null) {
            if (response.completionCode == 0) {
                CUPSData i = new CUPSData();
                i.setParameter(CUPSIndex);
                i.fromRaw(response.data);
                return i;
            }
            if (response.completionCode == Byte.MIN_VALUE) {
                throw new IPMIException(response, "Internal error");
            }
            if (response.completionCode == -127) {
                throw new IPMIException(response, "Hardware resources not available");
            }
            if (response.completionCode == -126) {
                throw new IPMIException(response, "Not initialized");
            }
            throw ccode2Exception(response);
        }
        throw new IPMIException("Call getCUPSDataCommand failed");
    }

    public CUPSConfiguration getCUPSConfig() throws IPMIException {
        IPMIMessage response = getCUPSConfigCommand();
        if (response != null) {
            if (response.completionCode == 0) {
                CUPSConfiguration i = new CUPSConfiguration();
                i.fromRaw(response.data);
                return i;
            }
            if (response.completionCode == Byte.MIN_VALUE) {
                throw new IPMIException(response, "Internal error");
            }
            if (response.completionCode == -127) {
                throw new IPMIException(response, "Hardware resources not available");
            }
            if (response.completionCode == -126) {
                throw new IPMIException(response, "Not initialized");
            }
            throw ccode2Exception(response);
        }
        throw new IPMIException("Call getCUPSConfigCommand failed");
    }

    /**
     * The result keeps the packed policy and target byte so that toString can decode both. Only
     * 0x80 has its own message.
     */
    public CUPSPolicy getCUPSPolicy(byte policyID, byte target) throws IPMIException {
        IPMIMessage response = getCUPSPolicyCommand(policyID, target);
        if (response == null) {
            throw new IPMIException("Call getCUPSPolicyCommand failed");
        }
        if (response.completionCode == 0) {
            CUPSPolicy i = new CUPSPolicy();
            i.setPolicyID((byte) (policyID | (target << 4)));
            i.fromRaw(response.data);
            return i;
        }
        if (response.completionCode == Byte.MIN_VALUE) {
            throw new IPMIException(response, "Policy ID Invalid");
        }
        throw ccode2Exception(response);
    }

    /**
     * Sensor numbers -66, -65, -64 and -62 are 0xBE, 0xBF, 0xC0 and 0xC2 unsigned. Each of these
     * four helpers returns the whole reply body unparsed.
     */
    public byte[] getCoreCUPSSensor() throws IPMIException {
        IPMIMessage response = getSensorReadingCommand((byte) -66);
        if (response == null) {
            throw new IPMIException("Call getSensorReadingCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        return response.data;
    }

    public byte[] getIOCUPSSensor() throws IPMIException {
        IPMIMessage response = getSensorReadingCommand((byte) -65);
        if (response == null) {
            throw new IPMIException("Call getSensorReadingCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        return response.data;
    }

    public byte[] getMemoryCUPSSensor() throws IPMIException {
        IPMIMessage response = getSensorReadingCommand((byte) -64);
        if (response == null) {
            throw new IPMIException("Call getSensorReadingCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        return response.data;
    }

    public byte[] getBMCFanSpeed() throws IPMIException {
        IPMIMessage response = getSensorReadingCommand((byte) -62);
        if (response == null) {
            throw new IPMIException("Call getSensorReadingCommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        return response.data;
    }

    /**
     * Sets byte 3 to 79 or 15 and the eight following bytes to -1. The three-argument overload
     * with cpuSet 0 and allDimms true sends the same bytes.
     */
    @Deprecated
    public IPMIMessage getCPUandMemoryTemperatureCommand(boolean extendChannel) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[12];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        if (extendChannel) {
            data[3] = 79;
        } else {
            data[3] = 15;
        }
        data[4] = -1;
        data[5] = -1;
        data[6] = -1;
        data[7] = -1;
        data[8] = -1;
        data[9] = -1;
        data[10] = -1;
        data[11] = -1;
        msg.setCommandAndData((byte) -72, (byte) 75, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Example: extendChannel true with cpuSet 2 gives "0" + "1" + "10" + "1111" = 01101111, which
     * is 111. With cpuSet 0 the result is 79, or 15 without extension. %2s pads a one-digit binary
     * string with a space that replace turns into 0, so cpuSet 1 becomes "01". cpuSet must stay
     * within 0-3 for the string to keep eight characters.
     */
    public IPMIMessage getCPUandMemoryTemperatureCommand(boolean extendChannel, int cpuSet, boolean allDimms) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[12];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        // bit 6: extended channels, bits 5-4: CPU set, bits 3-0: all four CPUs
        data[3] = ByteUtility.binToByte("0" + (extendChannel ? "1" : "0")
                + String.format("%2s", Integer.toBinaryString(cpuSet)).replace(' ', '0') + "1111");
        // Bytes 4 to 11 are either all -1, every bit set, or all 0.
        for (int i = 4; i < 12; i++) {
            data[i] = allDimms ? (byte) -1 : (byte) 0;
        }
        msg.setCommandAndData((byte) -72, (byte) 75, data);
        return this.ipmiInterface.send(msg);
    }

    /**
     * Appends the caller's PECI bytes unchanged after the ID, with no length check.
     */
    public IPMIMessage sendRawPECICommand(byte[] peciData) {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[peciData.length + 3];
        byte[] manufacturerId = INTEL_MANUFACTURERS_ID;
        System.arraycopy(manufacturerId, 0, data, 0, manufacturerId.length);
        System.arraycopy(peciData, 0, data, 3, peciData.length);
        msg.setCommandAndData((byte) -72, (byte) 64, data);
        return this.ipmiInterface.send(msg);
    }

    public CpuMemoryTemperature getCPUandMemoryTemperature() throws IPMIException {
        return getCPUandMemoryTemperature(false);
    }

    /**
     * The defaults are CPU set 0 and all DIMMs; the no-argument overload also sets extendChannel
     * to false.
     */
    public CpuMemoryTemperature getCPUandMemoryTemperature(boolean extendChannel) throws IPMIException {
        return getCPUandMemoryTemperature(extendChannel, 0, true);
    }

    /**
     * The result's cpuSet stays 0 whatever set was requested. Callers that want CPU labels offset
     * by the set call setCpuSet on it. Codes 0xA1, 0xC1, 0xD5 and 0xFF get their own messages, and
     * three of those are built without the response object.
     */
    public CpuMemoryTemperature getCPUandMemoryTemperature(boolean extendChannel, int cpuSet, boolean allDimms) throws IPMIException {
        IPMIMessage response = getCPUandMemoryTemperatureCommand(extendChannel, cpuSet, allDimms);
        if (response == null) {
            throw new IPMIException("Call getCPUandMemoryTemperatureCommand failed");
        }
        if (response.completionCode == 0) {
            CpuMemoryTemperature temperature = new CpuMemoryTemperature();
            temperature.fromRaw(response.data);
            return temperature;
        }
        if (response.completionCode == -95) {
            throw new IPMIException("Wrong CPU number");
        }
        if (response.completionCode == -63) {
            throw new IPMIException(response, "This device is not supported");
        }
        if (response.completionCode == -43) {
            throw new IPMIException("Platform not in S0/S1 state");
        }
        if (response.completionCode == -1) {
            throw new IPMIException("Other error encountered");
        }
        throw ccode2Exception(response);
    }

    public byte[] sendRawPECI(byte[] peciData) throws IPMIException {
        IPMIMessage response = sendRawPECICommand(peciData);
        if (response == null) {
            throw new IPMIException("Call sendRawPECICommand failed");
        }
        if (response.completionCode != 0) {
            throw ccode2Exception(response);
        }
        return response.data;
    }

    /**
     * Reads four bytes from index 3, so at least seven are needed.
     */
    public class CUPSCapabilities {
        public byte cupsCapabilities;
        public byte cupsPolicy;
        public byte cupsVersion;
        public byte reserved;
        public byte[] raw = null;

        public CUPSCapabilities() {
        }

        public void fromRaw(byte[] b) {
            this.cupsCapabilities = b[3];
            this.cupsPolicy = b[4];
            this.cupsVersion = b[5];
            this.reserved = b[6];
            this.raw = b;
        }

        /**
         * Only bit 0 of the capabilities byte and bit 0 of the policy byte are read; the version
         * prints as a signed decimal.
         */
        @Override
        public String toString() {
            String s;
            if ((this.cupsCapabilities & 1) == 1) {
                s = "CUPS Capabilities: CUPS feature is enabled\n";
            } else {
                s = "CUPS Capabilities: CUPS feature is disabled\n";
            }
            s += "CUPS Policy      : ";
            if ((this.cupsPolicy & 1) == 1) {
                s += "CUPS policies configuration available\n";
            } else {
                s += "CUPS policies configuration not available\n";
            }
            return s + "CUPS version     : " + this.cupsVersion + "\n";
        }
    }

    /**
     * data holds the reply minus the three-byte ID echo, and parameter records which index was
     * requested.
     */
    public class CUPSData {
        public byte[] data;
        public byte parameter;
        public byte[] raw = null;

        public CUPSData() {
        }

        public void setParameter(byte CUPSIndex) {
            this.parameter = CUPSIndex;
        }

        /**
         * Needs at least three bytes; a three-byte reply gives an empty data array.
         */
        public void fromRaw(byte[] b) {
            this.data = new byte[b.length - 3];
            System.arraycopy(b, 3, this.data, 0, this.data.length);
            this.raw = b;
        }

        /**
         * Renders by parameter. 1 prints an index computed from data. 3, 4 and 5 print 8-byte
         * groups for core, then memory and IO. 2 prints three two-byte load factors. Any other
         * parameter, or a payload shorter than its layout needs, returns an empty string.
         */
        @Override
        public String toString() {
            String s = "";
            String s2 = "";
            String s3 = "";
            String s4 = "";
            String out = "";
            String s6 = "";
            if (this.parameter == 1) {
                s6 = "CUPS Index: " + ByteUtility.twoBytesToInt(this.data) + "\n";
            }
            // An 8-byte payload shows only the first group. A 24-byte payload shows all three,
            // taken from offsets 0, 8 and 16.
            if (this.parameter == 4 && this.data.length >= 8) {
                byte[] value = new byte[8];
                System.arraycopy(this.data, 0, value, 0, 8);
                s = s + "Aggregate utilization values:\n  Aggregate CPU CUPS utilization value    : " + ByteUtility.bytesToHex(value) + "\n";
                if (this.data.length > 8 && this.data.length <= 24) {
                    System.arraycopy(this.data, 8, value, 0, 8);
                    s += "  Aggregate Memory CUPS utilization value : " + ByteUtility.bytesToHex(value) + "\n";
                    System.arraycopy(this.data, 16, value, 0, 8);
                    s += "  Aggregate IO CUPS utilization value     : " + ByteUtility.bytesToHex(value) + "\n";
                }
                s6 = s;
            }
            if (this.parameter == 3 && this.data.length >= 8) {
                byte[] value = new byte[8];
                System.arraycopy(this.data, 0, value, 0, 8);
                s2 = s2 + "Base Utilization:\n  Base CPU CUPS utilization value    : " + ByteUtility.bytesToHex(value) + "\n";
                if (this.data.length > 8 && this.data.length <= 24) {
                    System.arraycopy(this.data, 8, value, 0, 8);
                    s2 += "  Base Memory CUPS utilization value : " + ByteUtility.bytesToHex(value) + "\n";
                    System.arraycopy(this.data, 16, value, 0, 8);
                    s2 += "  Base IO CUPS utilization value     : " + ByteUtility.bytesToHex(value) + "\n";
                }
                s6 = s2;
            }
            if (this.parameter == 5 && this.data.length >= 8) {
                byte[] value = new byte[8];
                System.arraycopy(this.data, 0, value, 0, 8);
                // Parameter 5 also prints each group as a number through
                // eightBytesToLongByLSBFirst, followed by a percent sign and the raw hex.
                s3 = s3 + "Utilization Average:\n  Utilization average for the core domain   : " + ByteUtility.eightBytesToLongByLSBFirst(value) + "% (" + ByteUtility.bytesToHex(value) + ")\n";
                if (this.data.length > 8 && this.data.length <= 24) {
                    System.arraycopy(this.data, 8, value, 0, 8);
                    s3 += "  Utilization average for the memory domain : " + ByteUtility.eightBytesToLongByLSBFirst(value) + "% (" + ByteUtility.bytesToHex(value) + ")\n";
                    System.arraycopy(this.data, 16, value, 0, 8);
                    s3 += "  Utilization average for the IO domain     : " + ByteUtility.eightBytesToLongByLSBFirst(value) + "% (" + ByteUtility.bytesToHex(value) + ")\n";
                }
                s6 = s3;
            }
            // The load factors sit at offsets 0, 2 and 4, so at least six bytes are needed.
            if (this.parameter == 2 && this.data.length >= 6) {
                byte[] value = new byte[2];
                System.arraycopy(this.data, 0, value, 0, 2);
                s4 = s4 + "CUPS Dynamic Load Factors:\n  CPU CUPS dynamic Load factor    : " + ByteUtility.twoBytesToInt(value) + "\n";
                System.arraycopy(this.data, 2, value, 0, 2);
                s4 += "  Memory CUPS dynamic Load factor : " + ByteUtility.twoBytesToInt(value) + "\n";
                System.arraycopy(this.data, 4, value, 0, 2);
                s6 = s4 + "  IO CUPS dynamic Load factor     : " + ByteUtility.twoBytesToInt(value) + "\n";
            }
            // Both branches just append s6, which holds the text built for the parameter.
            if (this.parameter == 1 || this.parameter == 4 || this.parameter == 3 || this.parameter == 5) {
                out = out + s6;
            }
            if (this.parameter == 2) {
                out = out + s6;
            }
            return out;
        }
    }

    public class HostCpuData {
        byte hostCpuData;
        byte numberOfInstalledCPU;
        byte numberOfPStates;
        byte numberOfTStates;
        byte reserved;
        byte[] processorDiscoveryData = new byte[8];
        byte[] processorDiscoveryData2 = new byte[8];

        public HostCpuData() {
        }

        /**
         * Needs 24 bytes: flags 3, P-state count 4, T-state count 5, CPU count 6, two 8-byte
         * discovery blocks at 7-14 and 15-22, and the reserved byte at 23.
         */
        public void fromRaw(byte[] b) {
            this.hostCpuData = b[3];
            this.numberOfPStates = b[4];
            this.numberOfTStates = b[5];
            this.numberOfInstalledCPU = b[6];
            System.arraycopy(b, 7, this.processorDiscoveryData, 0, this.processorDiscoveryData.length);
            System.arraycopy(b, 15, this.processorDiscoveryData2, 0, this.processorDiscoveryData2.length);
            this.reserved = b[23];
        }

        /**
         * Bit 7 of the flags reports end of POST. Bit 4 gates the rest, so when it is clear the
         * counts and discovery data are not printed. Bit 3 is read only when bit 4 is set.
         * Example: flags 0x90 prints POST received and valid data, without the activation line.
         */
        @Override
        public String toString() {
            String s;
            if ((this.hostCpuData & 128) == 128) {
                s = "Host CPU data:\nEnd of POST notification was received\n";
            } else {
                s = "Host CPU data:\nEnd of POST notification was NOT received\n";
            }
            if ((this.hostCpuData & 16) == 16) {
                s += "Host CPU discovery data is valid\n";
                if ((this.hostCpuData & 8) == 8) {
                    s += "Node Manager already activated regular power limiting policies after Host startup\n";
                }
                s += "Number of P-States = " + this.numberOfPStates + "\n";
                if (this.numberOfPStates == 0) {
                    s += "(P-states are disabled by the user)\n";
                } else if (this.numberOfPStates == 1) {
                    s += "(CPU does not support more P-states)\n";
                }
                s += "Number of T-States = " + this.numberOfTStates + "\n";
                if (this.numberOfTStates == 0) {
                    s += "(T-states are disabled by the user)\n";
                }
                s += "Number of installed CPUs/socket = " + this.numberOfInstalledCPU + "\n";
                s += "Processor Discovery Data-1 = " + ByteUtility.bytesToHex(this.processorDiscoveryData) + "\n";
                return s + "Processor Discovery Data-2 = " + ByteUtility.bytesToHex(this.processorDiscoveryData2) + "\n";
            }
            return s + "Host CPU discovery data is NOT valid\n";
        }

        public int getNumberOfInstalledCPU() {
            return this.numberOfInstalledCPU;
        }
    }

    /**
     * Holds one reply for up to four CPUs, with four channels of four DIMMs each. cpuSet offsets
     * CPU numbers in the printed labels.
     */
    public class CpuMemoryTemperature {
        boolean NotSupportMemory;
        int cpuSet;
        byte[] cpuTemp;
        byte[] tJmax;
        byte[][][] memoryTemp;

        /**
         * tJmax starts at 100 for each CPU. fromRaw never sets it, so setTjmaxValue is the only
         * way to change it.
         */
        public CpuMemoryTemperature() {
            this.NotSupportMemory = false;
            this.cpuSet = 0;
            this.cpuTemp = new byte[4];
            this.tJmax = new byte[4];
            this.memoryTemp = new byte[4][4][4];
            for (int i = 0; i < this.tJmax.length; i++) {
                this.tJmax[i] = 100;
            }
        }

        public byte[] getTjmaxValue() {
            return this.tJmax;
        }

        public byte[] getCpuTemp() {
            return this.cpuTemp;
        }

        /**
         * cpu must be 0 to 3; other values throw ArrayIndexOutOfBoundsException, as in setCpuTemp.
         */
        public void setTjmaxValue(byte cpu, byte value) {
            this.tJmax[cpu] = value;
        }

        public void setCpuTemp(byte cpu, byte temp) {
            this.cpuTemp[cpu] = temp;
        }

        /**
         * CPU readings come from bytes 3-6. A reply longer than seven bytes is treated as carrying
         * memory data and then needs 64 more bytes, 7 to 70, read in CPU, channel, DIMM order. A
         * seven-byte reply marks memory as unsupported.
         */
        public void fromRaw(byte[] b) {
            int index = 3;
            for (int cpu = 0; cpu < 4; cpu++) {
                this.cpuTemp[cpu] = b[index];
                index++;
            }
            if (b.length > 7) {
                for (int cpu = 0; cpu < 4; cpu++) {
                    for (int channel = 0; channel < 4; channel++) {
                        for (int dimm = 0; dimm < 4; dimm++) {
                            this.memoryTemp[cpu][channel][dimm] = b[index];
                            index++;
                        }
                    }
                }
            } else {
                this.NotSupportMemory = true;
            }
        }

        /**
         * The printed temperature is tJmax minus the raw reading. Example: tJmax 100 with reading
         * 35 gives 65(c), and cpuSet 1 with cpu 2 is labelled CPU#6. A reading of -1 (0xFF) hides
         * that CPU.
         */
        public List<String> getCPUList() {
            List<String> list = new ArrayList<>();
            for (int cpu = 0; cpu < 4; cpu++) {
                if (this.cpuTemp[cpu] != -1) {
                    String detail = " (TJmax = " + this.tJmax[cpu] + ",DTS = " + this.cpuTemp[cpu] + ")";
                    list.add("CPU#" + (this.cpuSet * 4 + cpu) + " = " + (this.tJmax[cpu] - this.cpuTemp[cpu]) + "(c)" + detail);
                }
            }
            return list;
        }

        /**
         * Readings -1, -2 and -3 (0xFF, 0xFE, 0xFD) are skipped. extendChannel shifts channel
         * labels by 4, so that half reads as channels 4 to 7.
         */
        public List<String> getMemoryList(boolean extendChannel) {
            List<String> list = new ArrayList<>();
            if (this.NotSupportMemory) {
                return list;
            }
            int channelOffset = extendChannel ? 4 : 0;
            for (int cpu = 0; cpu < 4; cpu++) {
                for (int channel = 0; channel < 4; channel++) {
                    for (int dimm = 0; dimm < 4; dimm++) {
                        byte temp = this.memoryTemp[cpu][channel][dimm];
                        if (temp != -1 && temp != -2 && temp != -3) {
                            list.add("[CPU#" + (this.cpuSet * 4 + cpu) + "]CHANNEL#" + (channel + channelOffset) + ", DIMM#" + dimm + " = "
                                    + this.memoryTemp[cpu][channel][dimm] + "(c)");
                        }
                    }
                }
            }
            return list;
        }

        /**
         * Returns "Not available" only when no CPU reading is present and cpuSet is 0. Otherwise
         * it prints the CPU lines, then the memory lines with unshifted channel numbers.
         */
        @Override
        public String toString() {
            String s = "";
            boolean hasCpu = false;
            for (int cpu = 0; cpu < 4; cpu++) {
                if (this.cpuTemp[cpu] != -1) {
                    String detail = " (TJmax = " + this.tJmax[cpu] + ",DTS = " + this.cpuTemp[cpu] + ")";
                    s = s + "CPU#" + (this.cpuSet * 4 + cpu) + " = " + (this.tJmax[cpu] - this.cpuTemp[cpu]) + "(c)" + detail + "\n";
                    hasCpu = true;
                }
            }
            if (!hasCpu && this.cpuSet == 0) {
                return "Not available";
            }
            if (this.NotSupportMemory) {
                return s;
            }
            for (int cpu = 0; cpu < 4; cpu++) {
                for (int channel = 0; channel < 4; channel++) {
                    for (int dimm = 0; dimm < 4; dimm++) {
                        byte temp = this.memoryTemp[cpu][channel][dimm];
                        if (temp != -1 && temp != -2 && temp != -3) {
                            s = s + "[CPU#" + (this.cpuSet * 4 + cpu) + "]CHANNEL#" + channel + ", DIMM#" + dimm + " = "
                                    + this.memoryTemp[cpu][channel][dimm] + "(c)\n";
                        }
                    }
                }
            }
            return s;
        }

        /**
         * Like the memory part of toString, but the channel labels are shifted by 4 and
         * NotSupportMemory is not checked.
         */
        public String getExtendChannelString() {
            String s = "";
            for (int cpu = 0; cpu < 4; cpu++) {
                for (int channel = 0; channel < 4; channel++) {
                    for (int dimm = 0; dimm < 4; dimm++) {
                        byte temp = this.memoryTemp[cpu][channel][dimm];
                        if (temp != -1 && temp != -2 && temp != -3) {
                            s = s + "[CPU#" + (this.cpuSet * 4 + cpu) + "]CHANNEL#" + (channel + 4) + ", DIMM#" + dimm + " = "
                                    + this.memoryTemp[cpu][channel][dimm] + "(c)\n";
                        }
                    }
                }
            }
            return s;
        }

        public void setCpuSet(int cpuSet) {
            this.cpuSet = cpuSet;
        }
    }

    public class CUPSConfiguration {
        public byte CPUSStatus;
        public byte loadFactorConfig;
        public byte[] raw = null;
        public byte[] staticCoreLoadFactor;
        public byte[] staticMemoryLoadFactor;
        public byte[] staticIOLoadFactor;

        public CUPSConfiguration() {
        }

        /**
         * Needs eleven bytes: status 3, load factor config 4, then the core, memory and IO static
         * factors at 5-6, 7-8 and 9-10.
         */
        public void fromRaw(byte[] b) {
            this.staticCoreLoadFactor = new byte[2];
            this.staticMemoryLoadFactor = new byte[2];
            this.staticIOLoadFactor = new byte[2];
            this.CPUSStatus = b[3];
            this.loadFactorConfig = b[4];
            this.staticCoreLoadFactor[0] = b[5];
            this.staticCoreLoadFactor[1] = b[6];
            this.staticMemoryLoadFactor[0] = b[7];
            this.staticMemoryLoadFactor[1] = b[8];
            this.staticIOLoadFactor[0] = b[9];
            this.staticIOLoadFactor[1] = b[10];
            this.raw = b;
        }

        /**
         * Bit 0 of loadFactorConfig set means static and clear means dynamic; only bit 0 of the
         * status is read.
         */
        @Override
        public String toString() {
            String s;
            if ((this.CPUSStatus & 1) == 1) {
                s = "CUPS Feature Enabled Status : CUPS feature is enabled\n";
            } else {
                s = "CUPS Feature Enabled Status : CUPS feature is disabled\n";
            }
            s += "Load Factor Configuration   : ";
            if ((this.loadFactorConfig & 1) == 1) {
                s += "Static\n";
            } else {
                s += "Dynamic\n";
            }
            s += "Static Core Load Factor     : " + ByteUtility.twoBytesToInt(this.staticCoreLoadFactor) + "\n";
            s += "Static Memory Load Factor   : " + ByteUtility.twoBytesToInt(this.staticMemoryLoadFactor) + "\n";
            return s + "Static IO Load Factor       : " + ByteUtility.twoBytesToInt(this.staticIOLoadFactor) + "\n";
        }
    }

    public class CUPSPolicy {
        public byte[] avgWindowInSec;
        public byte cupsThreshold;
        public byte policyAction;
        public byte policyID;
        public byte policyStatus;
        public byte policyType;
        public byte[] raw = null;

        public CUPSPolicy() {
        }

        public void setPolicyID(byte policyID) {
            this.policyID = policyID;
        }

        /**
         * Needs nine bytes. policyID is not read from the reply and must be set separately, as
         * getCUPSPolicy does.
         */
        public void fromRaw(byte[] b) {
            this.avgWindowInSec = new byte[2];
            this.policyStatus = b[3];
            this.policyType = b[4];
            this.policyAction = b[5];
            this.cupsThreshold = b[6];
            this.avgWindowInSec[0] = b[7];
            this.avgWindowInSec[1] = b[8];
            this.raw = b;
        }

        /**
         * Decodes the packed policyID. Bits with values 1, 2 and 4 name core, memory and IO,
         * checked in that order so the lowest set bit wins, and 16 marks the target. Example: 0x12
         * has 2 and 16 set, giving Memory Domain and Remote Console. Bit 7 of policyType marks
         * volatile storage.
         */
        @Override
        public String toString() {
            String s;
            if ((this.policyID & 1) == 1) {
                s = "CUPS Policy ID           : Core Domain\n";
            } else if ((this.policyID & 2) == 2) {
                s = "CUPS Policy ID           : Memory Domain\n";
            } else if ((this.policyID & 4) == 4) {
                s = "CUPS Policy ID           : IO Domain\n";
            } else {
                s = "CUPS Policy ID           : Unknown\n";
            }
            s += "Target identifier        : ";
            if ((this.policyID & 16) == 16) {
                s += "Remote Console\n";
            } else {
                s += "BMC\n";
            }
            s += "Policy Status            : ";
            if ((this.policyStatus & 1) == 1) {
                s += "Policy Enabled\n";
            } else {
                s += "Policy Disabled\n";
            }
            s += "Policy Storage           : ";
            if ((this.policyType & 128) == 128) {
                s += "Volatile memory\n";
            } else {
                s += "Persistent storage\n";
            }
            s += "Policy Excursion Actions : ";
            if ((this.policyAction & 1) == 1) {
                s += "Sending of alert enabled\n";
            } else {
                s += "Alerting disabled\n";
            }
            s += "CUPS Threshold           : " + this.cupsThreshold + "\n";
            return s + "Averaging Window in sec  : " + ByteUtility.twoBytesToInt(this.avgWindowInSec) + "\n";
        }
    }

    /**
     * Wraps the image file on disk. The headers stay null until getAllHeader succeeds. fileSize
     * reads the length on every call and, per File.length, gives 0 for a missing file.
     */
    public class FirmwareFile {
        MfmHeader mfmHeader;
        public ModuleEntryType[] moduleEntryTypes;
        ModuleHeader moduleHeader;
        String filename;
        File firmware;

        public FirmwareFile(String fn) {
            this.filename = fn;
            this.firmware = new File(this.filename);
        }

        public FirmwareFile() {
        }

        public long fileSize() {
            return this.firmware.length();
        }

        /**
         * Reads the 128-byte MfM header at offset 0, then an 80-byte module header, then
         * numModuleEntiries 80-byte entries starting at byte 656. Each part is verified before the
         * next is read, and the first failure throws its own message. The finally block closes the
         * file in every case.
         */
        public void getAllHeader() throws Exception {
            byte[] b = new byte[128];
            RandomAccessFile f = new RandomAccessFile(this.firmware, "r");
            try {
            f.seek(0L);
            if (f.read(b) != 128) {
                throw new Exception("File error");
            }
            this.mfmHeader = new MfmHeader();
            this.mfmHeader.fromRaw(b);
            if (!verifyMfMHeader(this.mfmHeader)) {
                throw new Exception("Image currupted. MfMHeader error !");
            }
            byte[] bm = new byte[80];
            // The size field is scaled by 4 to give the byte offset of the module header.
            f.seek(ByteUtility.fourBytesToLongByLSBFirst(this.mfmHeader.size) * 4);
            f.read(bm);
            this.moduleHeader = new ModuleHeader();
            this.moduleHeader.fromRaw(bm);
            if (!verifyModuleHeader(this.moduleHeader)) {
                throw new Exception("Image currupted. Module Header error !");
            }
            int size = (int) ByteUtility.fourBytesToLongByLSBFirst(this.mfmHeader.numModuleEntiries);
            this.moduleEntryTypes = new ModuleEntryType[size];
            for (int i = 0; i < size; i++) {
                byte[] bet = new byte[80];
                // Entry i starts at 656 + 80 × i, so entry 2 starts at 816. The entry count comes
                // from the header as a four-byte value cast to int.
                f.seek((i * 80) + 656);
                f.read(bet);
                this.moduleEntryTypes[i] = new ModuleEntryType();
                this.moduleEntryTypes[i].fromRaw(bet);
                if (!verifyModuleEntryType(this.moduleEntryTypes[i])) {
                    throw new Exception("Image currupted. Module Entry type error !");
                }
            }
            } finally {
                f.close();
            }
        }

        /**
         * All four fields must match: header ID, vendor 32902, header type 4 and version.
         */
        private boolean verifyMfMHeader(MfmHeader mfmHeader) {
            if (ByteUtility.fourBytesToLongByLSBFirst(mfmHeader.headerID) != IPMINM20Command.MANIFEST_HDR || ByteUtility.fourBytesToLongByLSBFirst(mfmHeader.manifestVendor) != 32902 || ByteUtility.fourBytesToLongByLSBFirst(mfmHeader.headerType) != 4 || ByteUtility.fourBytesToLongByLSBFirst(mfmHeader.headerVersion) != IPMINM20Command.MANIFEST_VER_1_0) {
                return false;
            }
            return true;
        }

        private boolean verifyModuleHeader(ModuleHeader moduleHeader) {
            if (ByteUtility.fourBytesToLongByLSBFirst(moduleHeader.structId) != IPMINM20Command.MODULE_STRUCT_ID || ByteUtility.fourBytesToLongByLSBFirst(moduleHeader.structVer) != IPMINM20Command.MODULE_STRUCT_VER) {
                return false;
            }
            return true;
        }

        /**
         * Besides the header check, an entry whose name contains "Recovery", decoded with the
         * platform charset, is rejected. A recovery image therefore makes getAllHeader throw.
         */
        private boolean verifyModuleEntryType(ModuleEntryType moduleEntryType) {
            if (ByteUtility.fourBytesToLongByLSBFirst(moduleEntryType.header) != IPMINM20Command.MANIFEST_MODULE_HDR) {
                return false;
            }
            return new String(moduleEntryType.name).indexOf("Recovery") == -1;
        }

        /**
         * Loads the whole file into one array sized by the file length and passes it to CRC8.crc8.
         * A read shorter than that length throws.
         */
        public byte getCRC8() throws Exception {
            new CRC8();
            RandomAccessFile f = new RandomAccessFile(this.firmware, "r");
            byte[] input = new byte[(int) this.firmware.length()];
            f.seek(0L);
            if (f.read(input) != ((int) this.firmware.length())) {
                throw new Exception("File read error");
            }
            byte crcResult = CRC8.crc8(input);
            f.close();
            return crcResult;
        }

        /**
         * Prints the file as hex in 16-byte lines. A final chunk shorter than 16 bytes throws, so
         * only files whose length is a multiple of 16 print in full.
         */
        public void openFileTest() throws Exception {
            RandomAccessFile f = new RandomAccessFile(this.firmware, "r");
            long times = 0;
            byte[] b = new byte[16];
            while (times < this.firmware.length()) {
                f.seek(times);
                if (f.read(b) != 16) {
                    throw new Exception("File read error");
                }
                System.out.println(ByteUtility.bytesToHex(b));
                times += 16;
            }
            f.close();
        }
    }

    /**
     * 128 bytes in all: nine 4-byte fields, then 92 reserved. Offsets are type 0, length 4,
     * version 8, vendor 16, size 24, ID 28 and entry count 32, with reserved bytes from 36.
     */
    public class MfmHeader {
        byte[] headerType = new byte[4];
        byte[] headerLen = new byte[4];
        byte[] headerVersion = new byte[4];
        byte[] reserved1 = new byte[4];
        byte[] manifestVendor = new byte[4];
        byte[] reserved2 = new byte[4];
        byte[] size = new byte[4];
        byte[] headerID = new byte[4];
        byte[] numModuleEntiries = new byte[4];
        byte[] reserved3 = new byte[92];

        /**
         * Copies each field in declaration order and advances index by that field's length.
         * Reordering a field or changing a length shifts every later offset.
         */
        public void fromRaw(byte[] b) {
            System.arraycopy(b, 0, this.headerType, 0, this.headerType.length);
            int index = this.headerType.length;
            System.arraycopy(b, index, this.headerLen, 0, this.headerLen.length);
            index += this.headerLen.length;
            System.arraycopy(b, index, this.headerVersion, 0, this.headerVersion.length);
            index += this.headerVersion.length;
            System.arraycopy(b, index, this.reserved1, 0, this.reserved1.length);
            index += this.reserved1.length;
            System.arraycopy(b, index, this.manifestVendor, 0, this.manifestVendor.length);
            index += this.manifestVendor.length;
            System.arraycopy(b, index, this.reserved2, 0, this.reserved2.length);
            index += this.reserved2.length;
            System.arraycopy(b, index, this.size, 0, this.size.length);
            index += this.size.length;
            System.arraycopy(b, index, this.headerID, 0, this.headerID.length);
            index += this.headerID.length;
            System.arraycopy(b, index, this.numModuleEntiries, 0, this.numModuleEntiries.length);
            index += this.numModuleEntiries.length;
            System.arraycopy(b, index, this.reserved3, 0, this.reserved3.length);
        }

        @Override
        public String toString() {
            String s = "";
            s += "headerType = " + ByteUtility.bytesToHex(this.headerType) + "\n";
            s += "headerLen = " + ByteUtility.bytesToHex(this.headerLen) + "\n";
            s += "headerVersion = " + ByteUtility.bytesToHex(this.headerVersion) + "\n";
            s += "reserved1 = " + ByteUtility.bytesToHex(this.reserved1) + "\n";
            s += "manifestVendor = " + ByteUtility.bytesToHex(this.manifestVendor) + "\n";
            s += "reserved2 = " + ByteUtility.bytesToHex(this.reserved2) + "\n";
            s += "size = " + ByteUtility.bytesToHex(this.size) + "\n";
            s += "headerID = " + ByteUtility.bytesToHex(this.headerID) + "\n";
            s += "numModuleEntiries = " + ByteUtility.bytesToHex(this.numModuleEntiries) + "\n";
            return s + "reserved3 = " + ByteUtility.bytesToHex(this.reserved3) + "\n";
        }
    }

    /**
     * 80 bytes: struct ID 0, struct version 4, flags 8, major 12, minor 14, hotfix 16, build 18,
     * reserved 20, size 24, reserved 28-47, name 48-63 and reserved 64-79.
     */
    public class ModuleHeader {
        byte[] structId = new byte[4];
        byte[] structVer = new byte[4];
        byte[] flags = new byte[4];
        byte[] majorVersion = new byte[2];
        byte[] minorVersion = new byte[2];
        byte[] hotfix = new byte[2];
        byte[] build = new byte[2];
        byte[] reserved = new byte[4];
        byte[] size = new byte[4];
        byte[] reserved2 = new byte[20];
        byte[] name = new byte[16];
        byte[] reserved3 = new byte[16];

        public void fromRaw(byte[] b) {
            System.arraycopy(b, 0, this.structId, 0, this.structId.length);
            int index = this.structId.length;
            System.arraycopy(b, index, this.structVer, 0, this.structVer.length);
            index += this.structVer.length;
            System.arraycopy(b, index, this.flags, 0, this.flags.length);
            index += this.flags.length;
            System.arraycopy(b, index, this.majorVersion, 0, this.majorVersion.length);
            index += this.majorVersion.length;
            System.arraycopy(b, index, this.minorVersion, 0, this.minorVersion.length);
            index += this.minorVersion.length;
            System.arraycopy(b, index, this.hotfix, 0, this.hotfix.length);
            index += this.hotfix.length;
            System.arraycopy(b, index, this.build, 0, this.build.length);
            index += this.build.length;
            System.arraycopy(b, index, this.reserved, 0, this.reserved.length);
            index += this.reserved.length;
            System.arraycopy(b, index, this.size, 0, this.size.length);
            index += this.size.length;
            System.arraycopy(b, index, this.reserved2, 0, this.reserved2.length);
            index += this.reserved2.length;
            System.arraycopy(b, index, this.name, 0, this.name.length);
            index += this.name.length;
            System.arraycopy(b, index, this.reserved3, 0, this.reserved3.length);
        }

        @Override
        public String toString() {
            String s = "";
            s += "structId = " + ByteUtility.bytesToHex(this.structId) + "\n";
            s += "structVer = " + ByteUtility.bytesToHex(this.structVer) + "\n";
            s += "flags = " + ByteUtility.bytesToHex(this.flags) + "\n";
            s += "majorVersion = " + ByteUtility.bytesToHex(this.majorVersion) + "\n";
            s += "minorVersion = " + ByteUtility.bytesToHex(this.minorVersion) + "\n";
            s += "hotfix = " + ByteUtility.bytesToHex(this.hotfix) + "\n";
            s += "build = " + ByteUtility.bytesToHex(this.build) + "\n";
            s += "reserved = " + ByteUtility.bytesToHex(this.reserved) + "\n";
            s += "size = " + ByteUtility.bytesToHex(this.size) + "\n";
            s += "reserved2 = " + ByteUtility.bytesToHex(this.reserved2) + "\n";
            s += "name = " + ByteUtility.bytesToHex(this.name) + "(" + new String(this.name) + ")\n";
            return s + "reserved3 = " + ByteUtility.bytesToHex(this.reserved3) + "\n";
        }
    }

    /**
     * Uses 72 of the 80 bytes read per entry: header 0, reserved 4-19, major 20, minor 22, hotfix
     * 24, build 26, name 28-43, hash 44-63, length 64 and flags 68-71. Bytes 72 to 79 are ignored.
     */
    public class ModuleEntryType {
        byte[] header = new byte[4];
        byte[] reserved = new byte[16];
        public byte[] majorVersion = new byte[2];
        public byte[] minorVersion = new byte[2];
        byte[] hotfix = new byte[2];
        byte[] build = new byte[2];
        byte[] name = new byte[16];
        byte[] hash = new byte[20];
        byte[] moduleLen = new byte[4];
        byte[] moduleFlags = new byte[4];

        public void fromRaw(byte[] b) {
            System.arraycopy(b, 0, this.header, 0, this.header.length);
            int index = this.header.length;
            System.arraycopy(b, index, this.reserved, 0, this.reserved.length);
            index += this.reserved.length;
            System.arraycopy(b, index, this.majorVersion, 0, this.majorVersion.length);
            index += this.majorVersion.length;
            System.arraycopy(b, index, this.minorVersion, 0, this.minorVersion.length);
            index += this.minorVersion.length;
            System.arraycopy(b, index, this.hotfix, 0, this.hotfix.length);
            index += this.hotfix.length;
            System.arraycopy(b, index, this.build, 0, this.build.length);
            index += this.build.length;
            System.arraycopy(b, index, this.name, 0, this.name.length);
            index += this.name.length;
            System.arraycopy(b, index, this.hash, 0, this.hash.length);
            index += this.hash.length;
            System.arraycopy(b, index, this.moduleLen, 0, this.moduleLen.length);
            index += this.moduleLen.length;
            System.arraycopy(b, index, this.moduleFlags, 0, this.moduleFlags.length);
        }

        @Override
        public String toString() {
            String s = "";
            s += "header = " + ByteUtility.bytesToHex(this.header) + "\n";
            s += "reserved = " + ByteUtility.bytesToHex(this.reserved) + "\n";
            s += "majorVersion = " + ByteUtility.bytesToHex(this.majorVersion) + "\n";
            s += "minorVersion = " + ByteUtility.bytesToHex(this.minorVersion) + "\n";
            s += "hotfix = " + ByteUtility.bytesToHex(this.hotfix) + "\n";
            s += "build = " + ByteUtility.bytesToHex(this.build) + "\n";
            s += "name = " + ByteUtility.bytesToHex(this.name) + "(" + new String(this.name) + ")\n";
            s += "hash = " + ByteUtility.bytesToHex(this.hash) + "\n";
            s += "moduleLen = " + ByteUtility.bytesToHex(this.moduleLen) + "\n";
            return s + "moduleFlags = " + ByteUtility.bytesToHex(this.moduleFlags) + "\n";
        }
    }

    /**
     * Callbacks from flashFlow: left gets an estimated remaining time in milliseconds, message
     * gets status text and setValue gets a percentage from 0 to 99.
     */
    public interface Progress {
        void left(long time);

        void message(String text);

        void setValue(int value);
    }

    public void setProgress(Progress p) {
        this.progress = p;
    }

    public Progress getProgress() {
        return this.progress;
    }

    /**
     * These three helpers drop the call when no Progress is set, so flashFlow needs no listener.
     */
    private void setValue(int number) {
        if (this.progress != null) {
            this.progress.setValue(number);
        }
    }

    private void message(String msg) {
        if (this.progress != null) {
            this.progress.message(msg);
        }
    }

    private void left(long left) {
        if (this.progress != null) {
            this.progress.left(left);
        }
    }

    private void ENTITY____________() {
    }

    private void FLASH_API____________() {
    }

    private void FUNC____________() {
    }

    private void FW_HEADER____________() {
    }

    private void MAIN____________() {
    }

    private void NM30_CUPS_IPMI_API____________() {
    }

    private void NM30_CUPS_IPMI_CMD____________() {
    }

    private void NM40_BOOTGUARD_API____________() {
    }

    private void NM40_BOOTGUARD_CMD____________() {
    }

    private void NM_1_5_FLASH_CMD____________() {
    }

    private void NM_CONTROL_IPMI_API____________() {
    }

    private void NM_CONTROL_IPMI_CMD____________() {
    }

    private void NM_DCMI_IPMI_CMD____________() {
    }

    private void NM_IPMI_DEVICE_GLOBAL_API____________() {
    }

    private void NM_IPMI_DEVICE_GLOBAL_CMD____________() {
    }

    private void NM_IPMI_OEM_DEVICE_API____________() {
    }

    private void NM_IPMI_OEM_DEVICE_CMD____________() {
    }

    private void NM_IPMI_OEM_IMAGE_INVENTORY_API____________() {
    }

    private void NM_IPMI_OEM_IMAGE_INVENTORY_CMD____________() {
    }

    private void NM_PECI_PROXY_API____________() {
    }

    private void NM_PECI_PROXY_CMD____________() {
    }

    private void NM_POLICY_IPMI_API____________() {
    }

    private void NM_POLICY_IPMI_CMD____________() {
    }

    private void NM_SEL_DEVICE_API____________() {
    }

    private void NM_SEL_DEVICE_CMD____________() {
    }

    private void OEM_FOR_ME_API____________() {
    }

    private void OEM_FOR_ME_CMD____________() {
    }

    public IPMIMessage sendRawPMBUSCommand() {
        return null;
    }

    public IPMIMessage activateOrDeactivatePowerLimitCommand() {
        return null;
    }

    public IPMIMessage getDCMICapabilityInfoCommand() {
        return null;
    }

    public IPMIMessage getPowerLimitCommand() {
        return null;
    }

    public IPMIMessage getPowerReadingCommand() {
        return null;
    }

    public IPMIMessage setPowerLimitCommand() {
        return null;
    }

    public IPMIMessage getPSUConfigurationRequestCommand() {
        return null;
    }

    public IPMIMessage setPSUConfigurationRequestCommand() {
        return null;
    }

    public IPMIMessage setHostCPUDataCommand() {
        return null;
    }

    public static void main(String[] args) {
        main_nm30_cups(args);
    }

    /**
     * Opens a session, then routes nmCommand and globalcmd through an IPMB bridge at address 44 on
     * channel 0, while sdrCmd keeps the direct interface. Returns without output when no session
     * is created.
     */
    public static void main_nm20_dev(String[] args) {
        IPMIInterfaceConfig iic = new IPMIInterfaceConfig();
        iic.setIp("2.2.2.2");
        iic.setUserName(StunnelUtility.testADMIN());
        iic.setPassword(StunnelUtility.testADMIN());
        iic.setPrivilege((byte) 4);
        IPMISDRCommand sdrCmd = new IPMISDRCommand(null);
        IPMINM20Command nmCommand = new IPMINM20Command(null);
        IPMIGlobalCommand globalcmd = new IPMIGlobalCommand(null);
        // nmCommand starts with a null interface; the code relies on this factory call to give it
        // one before getIPMIInterface is read below.
        ISessionController sc = SessionControllerFactory.createSessionController(iic, nmCommand);
        if (sc == null) {
            return;
        }
        // interface1 is captured before the bridge replaces nmCommand's interface, so the power
        // reading through test uses the direct interface, not IPMB.
        IPMIInterface interface1 = nmCommand.getIPMIInterface();
        sdrCmd.setIPMIInterface(nmCommand.getIPMIInterface());
        // The bridge wraps the direct interface, so nmCommand must read that interface before
        // setIPMIInterface replaces it.
        IPMB IPMB = new IPMB(nmCommand.getIPMIInterface());
        nmCommand.setIPMIInterface(IPMB);
        globalcmd.setIPMIInterface(IPMB);
        IPMB.setAddress((byte) 44);
        IPMB.setChannel((byte) 0);
        try {
            IPMINM20Command test = new IPMINM20Command(interface1);
            System.out.println(test.oemGetPowerConsumption() + " watts");
            System.out.println("NM SDR ==================");
            SDRRecordC0h_NMOEMSDR sDRCmd = sdrCmd.getNMSDR();
            if (sDRCmd != null) {
                System.out.println(sDRCmd.toString());
            }
            System.out.println("Get Device ID (Orignal)==================");
            DeviceInfo deviceID = globalcmd.getDevice();
            System.out.println(deviceID.toString());
            System.out.println("Get SEL TIME ==================");
            System.out.println("Get Device ID (NM Ver) ==================");
            DeviceInfo deviceID2 = nmCommand.getDeviceID();
            System.out.println(deviceID2.toNM20ReadableString());
            System.out.println("Get Self Test ==================");
            byte[] st = nmCommand.getSelfTestResults();
            System.out.println(nmCommand.selfTestResultToString(st));
            System.out.println("Get Image Inventory ==================");
            ImageInventory i = nmCommand.getImageInventory((byte) 0);
            System.out.println("Recvoery Image:");
            System.out.println(i.toString());
            ImageInventory i2 = nmCommand.getImageInventory((byte) 1);
            System.out.println("1st opertational Image:");
            System.out.println(i2.toString());
            ImageInventory i3 = nmCommand.getImageInventory((byte) 2);
            System.out.println("2nd opertational Image:");
            System.out.println(i3.toString());
            CpuMemoryTemperature c = nmCommand.getCPUandMemoryTemperature();
            System.out.println(c.toString());
            HostCpuData hc = nmCommand.getHostCPUData((byte) 0);
            System.out.println(hc.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        sc.closeSession();
    }

    /**
     * Same setup as main_nm20_dev. It then queries CUPS capabilities, data indexes 1 to 4, the
     * configuration, policies for each domain bit against both targets, and three CUPS sensors.
     */
    public static void main_nm30_cups(String[] args) {
        IPMIInterfaceConfig iic = new IPMIInterfaceConfig();
        iic.setIp("2.2.2.2");
        iic.setUserName(StunnelUtility.testADMIN());
        iic.setPassword(StunnelUtility.testADMIN());
        iic.setPrivilege((byte) 4);
        IPMISDRCommand sdrCmd = new IPMISDRCommand(null);
        IPMINM20Command nmCommand = new IPMINM20Command(null);
        IPMIGlobalCommand globalcmd = new IPMIGlobalCommand(null);
        ISessionController sc = SessionControllerFactory.createSessionController(iic, nmCommand);
        if (sc == null) {
            return;
        }
        nmCommand.getIPMIInterface();
        sdrCmd.setIPMIInterface(nmCommand.getIPMIInterface());
        IPMB IPMB = new IPMB(nmCommand.getIPMIInterface());
        nmCommand.setIPMIInterface(IPMB);
        globalcmd.setIPMIInterface(IPMB);
        IPMB.setAddress((byte) 44);
        IPMB.setChannel((byte) 0);
        try {
            CUPSCapabilities d = nmCommand.getCUPSCapabilities();
            System.out.println(d.toString());
            CUPSData cupsData = nmCommand.getCUPSData((byte) 1);
            System.out.println(cupsData.toString());
            CUPSData cupsData2 = nmCommand.getCUPSData((byte) 2);
            System.out.println(cupsData2.toString());
            CUPSData cupsData3 = nmCommand.getCUPSData((byte) 3);
            System.out.println(cupsData3.toString());
            CUPSData cupsData4 = nmCommand.getCUPSData((byte) 4);
            System.out.println(cupsData4.toString());
            CUPSConfiguration n = nmCommand.getCUPSConfig();
            System.out.println(n.toString());
            // Policy IDs 1, 2 and 4 with targets 0 and 1 give the packed bytes 0x01, 0x02, 0x04,
            // 0x11, 0x12 and 0x14.
            CUPSPolicy p = nmCommand.getCUPSPolicy((byte) 1, (byte) 0);
            System.out.println(p.toString());
            CUPSPolicy p1 = nmCommand.getCUPSPolicy((byte) 2, (byte) 0);
            System.out.println(p1.toString());
            CUPSPolicy p2 = nmCommand.getCUPSPolicy((byte) 4, (byte) 0);
            System.out.println(p2.toString());
            CUPSPolicy p3 = nmCommand.getCUPSPolicy((byte) 1, (byte) 1);
            System.out.println(p3.toString());
            CUPSPolicy p4 = nmCommand.getCUPSPolicy((byte) 2, (byte) 1);
            System.out.println(p4.toString());
            CUPSPolicy p5 = nmCommand.getCUPSPolicy((byte) 4, (byte) 1);
            System.out.println(p5.toString());
            System.out.println("Core CUPS     : " + ByteUtility.bytesToHex(nmCommand.getCoreCUPSSensor()));
            System.out.println("IO CUPS       : " + ByteUtility.bytesToHex(nmCommand.getIOCUPSSensor()));
            System.out.println("Memory CUPS   : " + ByteUtility.bytesToHex(nmCommand.getMemoryCUPSSensor()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sc.closeSession();
    }
}
