/*
 * Turns one SDR sensor record into a text table row. It reads the sensor's current value through
 * IPMISDRCommand, grades the row OK, Fail or blank, and prints it through MOut. print first checks
 * the event/reading type code: discrete codes produce a value-only row and end by throwing
 * IPMIException. Otherwise it branches on sensor type, builds a reading string and threshold
 * strings, and blanks any threshold that the record's readable-threshold mask leaves unset. The
 * threshold flag picks the layout: a wide row with record ID, hex sensor number and four
 * thresholds, or a compact "(id) name" row with only low and high. Thermal mode
 * (GlobalDefine.THERMAL_TEAM_SCRIPT) rewrites the shared format-template fields, adds a duty-cycle
 * column and prints bare Celsius values. getSDR runs print and captures its output as a string.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMICommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.util.StringUtil;

import java.io.IOException;

/**
 * Each instance holds mutable template strings and the hasSensorData flag across calls, so one
 * instance used for many records carries state from earlier print calls into later ones.
 */
public class IPMISensorDisplay extends IPMICommand {

    /**
     * Status codes passed to the addRaw and addRawValueOnly methods and returned by
     * checkSensorValue; SAFE prints "OK", UNSAFE prints "Fail", UNKNOWN leaves the status column
     * blank.
     */
    static final int READING_SAFE = 0;
    static final int READING_UNSAFE = 1;
    static final int READING_UNKNOWN = 2;
    private IPMIInterfaceConfig config;
    /**
     * Field initializers run after the super(i) call, so both command helpers are built on
     * whatever interface the superclass constructor has stored.
     */
    IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(this.getIPMIInterface());
    IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(this.getIPMIInterface());
    /**
     * Column widths must stay in step with the padding passed to StringUtil.center below: 37 in
     * the value-only row and 58 in the non-threshold row fill the space taken by the reading and
     * threshold columns of the wider layouts.
     */
    String formatTemplate = "  %-6s | %-24s | %12s | %9s | %10s |\n";
    String formatTemplateValueOnly = "  %-6s | %-24s | %37s |\n";
    String formatTemplateThreshold = "  %-6s | %6s | %8s | %-24s | %12s | %8s | %8s | %9s | %9s |\n";
    String formatTemplateNonThreshold = "  %-6s | %6s | %8s | %-24s | %58s |\n";
    /**
     * Only written by print and never read here; it records the layout flag of the last call.
     */
    boolean threshold;
    /**
     * Set to true by the threshold, state-byte and F0h–F3h branches of print and returned by it;
     * nothing here resets it to false, so one true result makes every later call on the same
     * instance return true.
     */
    boolean hasSensorData = false;

    public IPMISensorDisplay(IPMIInterface i) {
        super(i);
    }

    /**
     * Captures the row that print would write to the screen and returns it prefixed by the sensor
     * type and " | ". Any IPMIException or IOException from print is dropped here. A discrete
     * sensor therefore still yields its row, because print writes that row before it throws.
     */
    public String getSDR(SDRRecord r, boolean threshold, boolean timeout, byte[] GUID)
            throws IOException, IPMIException {
        // Output is switched to the buffer and the buffer cleared before printing, so the result
        // holds only this record's row.
        MOut.G().enableBufferOutput();
        MOut.G().resetBuffer();
        MOut.G().isPrintToScreen = false;
        try {
            print(r, threshold, timeout, GUID);
        } catch (IPMIException | IOException e) {
        } finally {
            // Runs even when print throws, so screen output and unbuffered mode are restored for
            // the next caller.
            MOut.G().isPrintToScreen = true;
            MOut.G().disableBufferOutput();
        }

        // The buffer is read after buffering was disabled; the content printed during print is
        // still there because only resetBuffer clears it.
        return r.getSensorType() + " | " + MOut.G().getBufferContent();
    }

    /**
     * Returns the hasSensorData field, not a per-call result. For event/reading types 03h, 06h,
     * 09h and 6Fh it prints a value-only row and then always throws IPMIException. The 0Dh drive
     * branch and the 23h branch print a row but leave hasSensorData unchanged. A sensor type
     * matching no branch prints nothing.
     */
    public boolean print(SDRRecord r, boolean threshold, boolean timeout, byte[] GUID)
            throws IOException, IPMIException {

        // These assignments change instance fields, so once thermal mode runs they stay in effect
        // for every later call on this object.
        if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
            if (threshold)
                formatTemplateThreshold = "  %-6s | %6s | %8s | %8s | %-24s | %12s | %8s | %8s | %9s | %9s |\n";
            // The thermal threshold template adds an %8s duty-cycle column before the name. 8 + 3
            // + 24 = 35 and the remaining columns add up to 58, which is why the name and reading
            // are centred at 35 and 58 in thermal mode.
            formatTemplateNonThreshold = "  %-6s | %6s | %8s | %-35s | %58s |\n";
        }

        // Stored only; the local parameter is what steers the layout choices below.
        this.threshold = threshold;

        String reading = null;
        String low = null;
        String high = null;
        String lowCT = null;
        String highCT = null;
        String lowNR = null;
        String highNR = null;
        // Stays UNKNOWN (blank status) unless a branch below assigns it. In the discrete and
        // state-byte paths this is how a suppressed or unrecognised reading ends up with no
        // OK/Fail mark.
        int ReadingStatus = READING_UNKNOWN;
        // Holds the raw reading byte, because checkSensorValue needs it after the switch to grade
        // the row.
        byte value = 0;

        boolean isCMMGUID = IPMIMessagingCommand.isCMMGUID(GUID);
        // True only when the GUID matches none of the listed controller families; the noReading
        // rule further down applies only in that case.
        boolean isStandardGUID = !(isCMMGUID || IPMIMessagingCommand.isOfficeBladeCMMGUID(GUID)
                || IPMIMessagingCommand.isTwinBladeCMMGUID(GUID) || IPMIMessagingCommand.isNormalBladeCMMGUID(GUID)
                || IPMIMessagingCommand.isSIMBL(GUID) || IPMIMessagingCommand.isPepperconGUID(GUID)
                || IPMIMessagingCommand.isPepperconNoneKVMGUID(GUID) || IPMIMessagingCommand.isOSAGUID(GUID)
                || IPMIMessagingCommand.isAMIGUID(GUID) || IPMIMessagingCommand.isAMISIMBLGUID(GUID)
                || IPMIMessagingCommand.isAMIX9GUID(GUID) || IPMIMessagingCommand.isAMIAspeedGUID(GUID)
                || IPMIMessagingCommand.isCB3GUID(GUID) || IPMIMessagingCommand.isAMIOnBoardGUID(GUID)
                || IPMIMessagingCommand.isAMIAddOnGUID(GUID) || IPMIMessagingCommand.isRenesasATENGUID(GUID));
        boolean isMicroBladeNodeGUID = IPMIMessagingCommand.isMicroBladeNodeGUID(GUID);

        // Discrete sensors are taken here before any sensor-type test, so a type such as 05h, 07h,
        // 08h or 0Dh that carries one of these four codes never reaches the state-byte or drive
        // branches further down.
        if ((r.getEventReadingTypeCode() == (byte) 0x03) || (r.getEventReadingTypeCode() == (byte) 0x06)
                || (r.getEventReadingTypeCode() == (byte) 0x09) || (r.getEventReadingTypeCode() == (byte) 0x6F)) {

            // index of the highest asserted offset bit, -1 if none or the reading failed
            int i = -1;
            // A failed read gives -1, which is also the byte 0xFF. An offset with all eight bits
            // set therefore takes the same path and leaves i at -1.
            byte offset = getDiscreteOffset(r.getSensorNumber());
            if (offset != -1) {
                // Keeps the highest set bit, because later bits overwrite i. Example: offset 0x22
                // has bits 1 and 5 set, so i ends as 5. Shifting the sign-extended byte does not
                // change bits 0 to 7.
                for (int k = 0; k < 8; k++) {
                    if (((offset >> k) & 1) == 1) {
                        i = k;
                    }
                }
            }

            /* description of the asserted offset, "N/A" when no offset is asserted */
            String discreteReadingDescription = "N/A";
            // The lookup is keyed on event/reading type, sensor type and the chosen bit index.
            if (i != -1) {
                discreteReadingDescription = GlobalDefine.getDiscreteSensorReading(r.getEventReadingTypeCode(), r.getSensorType(), (byte) i);
            }
            /*
             * decide the sensor status
             * 0: safe
             * 1: unsafe
             * 2: unknown
             */
            int discreteStatus = READING_SAFE;
            // For generic codes only bits 0, 1 and 5 are graded: bit 0 is safe for 03h and 06h,
            // bit 1 is safe for 03h and 09h and unsafe for 06h, bit 5 is unsafe for 09h. Every
            // other combination, including i == -1, is unknown.
            if (r.getEventReadingTypeCode() != (byte) 0x6F) {
                if (i == 0) {
                    if ((r.getEventReadingTypeCode() == (byte) 0x03) || (r.getEventReadingTypeCode() == (byte) 0x06)) {
                        discreteStatus = READING_SAFE;
                    } else {
                        discreteStatus = READING_UNKNOWN;
                    }
                } else if (i == 1) {
                    if (r.getEventReadingTypeCode() == (byte) 0x03) {
                        discreteStatus = READING_SAFE;
                    } else if (r.getEventReadingTypeCode() == (byte) 0x06) {
                        discreteStatus = READING_UNSAFE;
                    } else if (r.getEventReadingTypeCode() == (byte) 0x09) {
                        discreteStatus = READING_SAFE;
                    } else {
                        discreteStatus = READING_UNKNOWN;
                    }
                } else if (i == 5) {
                    if (r.getEventReadingTypeCode() == (byte) 0x09) {
                        discreteStatus = READING_UNSAFE;
                    } else {
                        discreteStatus = READING_UNKNOWN;
                    }
                } else {
                    discreteStatus = READING_UNKNOWN;
                }
            } else {//discrete, 6Fh Sensor-specific Discrete
                //it depends on sensor type now
                if (r.getSensorType() == 0x05) {
                    // With no bit asserted the text becomes "OK" and the status stays SAFE; any
                    // asserted bit marks the row Fail.
                    if (i == -1) {
                        discreteReadingDescription = "OK";
                    } else {
                        discreteStatus = READING_UNSAFE;
                    }
                } else if (r.getSensorType() == 0x07) {//07h Processor
                    // Only offset 07h counts as healthy for a processor; no asserted bit gives a
                    // blank status, and every other bit gives Fail.
                    if (i == 0x07) {
                        discreteStatus = READING_SAFE;
                    } else if (i == -1) {
                        discreteStatus = READING_UNKNOWN;
                    } else {
                        discreteStatus = READING_UNSAFE;
                    }
                } else if (r.getSensorType() == 0x08) {//08h power supply
                    // Only offset 0 is safe. i == -1 also falls to Fail here, unlike the processor
                    // and 0Ch cases.
                    if (i == 0x00) {//00h Power Supply Presence
                        discreteStatus = READING_SAFE;
                    } else {
                        discreteStatus = READING_UNSAFE;
                    }
                } else if (r.getSensorType() == 0xC) {
                    // Offset 06h is the only healthy state; no asserted bit gives a blank status.
                    if (i == 0x06) {
                        discreteStatus = READING_SAFE;
                    } else if (i == -1) {
                        discreteStatus = READING_UNKNOWN;
                    } else {
                        discreteStatus = READING_UNSAFE;
                    }
                } else if (r.getSensorType() == 0x0D) {
                    // Offsets 00h and 04h count as healthy; no asserted bit gives a blank status,
                    // and the other bits give Fail.
                    if (i == 0x00 || i == 0x04) {
                        discreteStatus = READING_SAFE;
                    } else if (i == -1) {
                        discreteStatus = READING_UNKNOWN;
                    } else {
                        discreteStatus = READING_UNSAFE;
                    }
                } else if (r.getSensorType() == (byte) 0x29) {
                    // Offset 02h is safe and 01h unsafe; anything else, including no asserted bit,
                    // is unknown.
                    if (i == 0x02) {
                        discreteStatus = READING_SAFE;
                    } else if (i == 0x01) {
                        discreteStatus = READING_UNSAFE;
                    } else {
                        discreteStatus = READING_UNKNOWN;
                    }
                } else if (r.getSensorType() == (byte) 0xC3) {
                    // Shows the whole offset byte in signed decimal instead of a looked-up text,
                    // e.g. 0x10 becomes "16" and 0xF0 becomes "-16".
                    discreteReadingDescription = Byte.toString(offset);
                    discreteStatus = READING_UNKNOWN;
                } else if (r.getSensorType() == (byte) 0xC4) {
                    // 0xC4 is graded on the whole offset byte, not on the bit index. 0x00 keeps
                    // SAFE with "Normal". 0x01 and 0x02 are Fail. 0x04 and 0x05 get their text but
                    // keep the UNKNOWN set just above. Any other value keeps the looked-up
                    // description with a blank status.
                    if (offset == 0x00) {// Normal
                        discreteReadingDescription = "Normal";
                    } else {
                        discreteStatus = READING_UNKNOWN;
                    }

                    if (offset == 0x01) {//warning
                        discreteReadingDescription = "Warning";
                        discreteStatus = READING_UNSAFE;
                    } else if (offset == 0x02) {// Critical
                        discreteReadingDescription = "Critical";
                        discreteStatus = READING_UNSAFE;
                    } else if (offset == 0x04) {//Flashing
                        discreteReadingDescription = "Flashing";
                    } else if (offset == 0x05) {//Initializing
                        discreteReadingDescription = "Initializing";
                    }

                } else {
                    // Other sensor-specific types keep their looked-up description, but the status
                    // column stays blank.
                    discreteStatus = READING_UNKNOWN;
                }
            }

            // When timeout is false no reading is shown, and ReadingStatus below stays UNKNOWN.
            if (timeout == false) {
                discreteReadingDescription = "N/A"; // skip "Discrete Reading" Field
            }

            //then calculate the status
            if (discreteReadingDescription != "N/A") {
                // Status is only taken from discreteStatus when a description survived; an "N/A"
                // row keeps a blank status even if discreteStatus was Fail.
                ReadingStatus = discreteStatus;
            }

            //display format
            if (threshold) {
                // The wide layout takes the record so it can fill the record ID and hex sensor
                // number columns; the compact layout uses the "(id) name" label.
                this.addRawValueOnly(ReadingStatus, r, discreteReadingDescription);
            } else {
                this.addRawValueOnly(ReadingStatus, getSensornameAndNumber(r), discreteReadingDescription);
            }

            // Thrown after the row is printed. Callers must expect this exception for every
            // discrete sensor and must not treat it as "nothing printed"; hasSensorData is not set
            // on this path.
            throw new IPMIException();
        }


        //handle standard thresholds sensor reading
        if (r.getSensorType() == 0x01 || r.getSensorType() == 0x02 || r.getSensorType() == 0x03
                || r.getSensorType() == 0x04 || (r.getSensorType() == 0x08 && r.getUnit().equals("Watts"))
                || r.getSensorType() == 0x09 || r.getSensorType() == 0x0A || r.getSensorType() == 0x0B
                || r.getSensorType() == (byte) 0xC0 || r.getSensorType() == (byte) 0xC2
                || r.getSensorType() == (byte) 0xC1) {
            // One reading byte is fetched for all threshold types. The 0xC0 case below replaces it
            // from the full response, and it is reused for grading after the switch.
            value = ipmiSDRCommand.getSensorReading(r.getSensorNumber(), r.getSensorType());
            switch (r.getSensorType()) {
                case (byte) 0x1:
                    // For this type 0x80 marks an unavailable reading; the other types use 0x00
                    // and 0xFF instead.
                    if (value == (byte) 0x80) {
                        reading = "N/A";
                        high = "N/A";
                        low = "N/A";
                        lowNR = "N/A";
                        lowCT = "N/A";
                        highCT = "N/A";
                        highNR = "N/A";
                    } else {
                        // The raw byte is passed without & 0xFF, unlike the cases below, so its
                        // sign is kept: 0xF6 reaches calSensorReading as -10.
                        reading = showCandF((int) r.calSensorReading(value));
                        high = showCandF((int) r.getHiLimit());
                        low = showCandF((int) r.getLowLimit());
                        lowNR = showCandF((int) r.getLowNR());
                        lowCT = showCandF((int) r.getLowCT());
                        highCT = showCandF((int) r.getHighCT());
                        highNR = showCandF((int) r.getHighNR());
                    }
                    // Readable-threshold mask: bit 0x02 controls low and lowCT, 0x04 lowNR, 0x10
                    // high and highCT, 0x20 highNR. A clear bit forces "N/A" even over a computed
                    // value. Each threshold case below repeats this block.
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x02) != 0x02) {
                        low = "N/A";
                        lowCT = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x04) != 0x04) {
                        lowNR = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x10) != 0x10) {
                        high = "N/A";
                        highCT = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x20) != 0x20) {
                        highNR = "N/A";
                    }
                    break;
                case (byte) 0x2:
                    // Both 0x00 and 0xFF count as no reading here, so a raw value of zero can
                    // never be displayed for voltage, current or fan sensors.
                    if (value != (byte) 0xFF && value != 0) {
                        // Masking with 0xFF turns the signed byte into 0–255, e.g. (byte) 0xC8
                        // becomes 200 before conversion.
                        reading = r.doubleToString(r.calSensorReading(value & 0xFF)) + " V";
                        high = r.doubleToString(r.getHiLimit()) + " V";
                        low = r.doubleToString(r.getLowLimit()) + " V";
                        lowNR = r.doubleToString(r.getLowNR()) + " V";
                        lowCT = r.doubleToString(r.getLowCT()) + " V";
                        highCT = r.doubleToString(r.getHighCT()) + " V";
                        highNR = r.doubleToString(r.getHighNR()) + " V";
                    } else {
                        reading = "N/A";
                        high = "N/A";
                        low = "N/A";
                        lowNR = "N/A";
                        lowCT = "N/A";
                        highCT = "N/A";
                        highNR = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x02) != 0x02) {
                        low = "N/A";
                        lowCT = "N/A";
                    }

                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x04) != 0x04) {
                        lowNR = "N/A";
                    }

                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x10) != 0x10) {
                        high = "N/A";
                        highCT = "N/A";
                    }

                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x20) != 0x20) {
                        highNR = "N/A";
                    }

                    // On MicroBlade nodes the upper thresholds of any voltage sensor whose name
                    // contains "VBAT" are always hidden, whatever the mask says.
                    if (isMicroBladeNodeGUID && r.getSensorName().contains("VBAT")) {
                        highNR = "N/A";
                        high = "N/A";
                        highCT = "N/A";
                    }

                    break;
                case (byte) 0x3:
                    if (value != (byte) 0xFF && value != 0) {
                        reading = r.doubleToString(r.calSensorReading(value & 0xFF)) + " A";
                        high = r.doubleToString(r.getHiLimit()) + " A";
                        low = r.doubleToString(r.getLowLimit()) + " A";
                        lowNR = r.doubleToString(r.getLowNR()) + " A";
                        lowCT = r.doubleToString(r.getLowCT()) + " A";
                        highCT = r.doubleToString(r.getHighCT()) + " A";
                        highNR = r.doubleToString(r.getHighNR()) + " A";
                    } else {
                        reading = "N/A";
                        high = "N/A";
                        low = "N/A";
                        lowNR = "N/A";
                        lowCT = "N/A";
                        highCT = "N/A";
                        highNR = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x02) != 0x02) {
                        low = "N/A";  //lowCT
                        lowCT = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x04) != 0x04) {
                        lowNR = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x10) != 0x10) {
                        high = "N/A"; //highCT
                        highCT = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x20) != 0x20) {
                        highNR = "N/A";
                    }
                    break;
                case (byte) 0x4:
                    if (value != (byte) 0xFF && value != 0) {
                        // Fan readings and thresholds are cast to int, so fractional RPM values
                        // are truncated, not rounded.
                        reading = (int) r.calSensorReading(value & 0xFF) + " RPM";
                        high = (int) r.getHiLimit() + " RPM";
                        low = (int) r.getLowLimit() + " RPM";
                        lowNR = (int) r.getLowNR() + " RPM";
                        lowCT = (int) r.getLowCT() + " RPM";
                        highCT = (int) r.getHighCT() + " RPM";
                        highNR = (int) r.getHighNR() + " RPM";
                    } else {
                        reading = "N/A";
                        high = "N/A";
                        low = "N/A";
                        lowNR = "N/A";
                        lowCT = "N/A";
                        highCT = "N/A";
                        highNR = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x02) != 0x02) {
                        low = "N/A";
                        lowCT = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x04) != 0x04) {
                        lowNR = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x10) != 0x10) {
                        high = "N/A";
                        highCT = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x20) != 0x20) {
                        highNR = "N/A";
                    }
                    break;
                case (byte) 0xC0:
                    // Uses the full response instead of the single byte read above; without it
                    // there is nothing to grade, so a null result ends the call by throwing.
                    byte[] FullValue = ipmiSDRCommand.getFullSensorValue(r.getSensorNumber());
                    if (FullValue == null) {
                        throw new IPMIException();
                    }
                    if (FullValue != null) {
                        // The state byte replaces value, so checkSensorValue grades this sensor on
                        // FullValue[2] rather than on the earlier single-byte read.
                        value = FullValue[2];
                        // When bit 0x20 of the second response byte is set, the state is forced to
                        // 7. No label matches 7, so the reading is "N/A" and checkSensorValue
                        // returns UNKNOWN.
                        if (((byte) FullValue[1] & 0x20) > 0) {
                            value = 7;
                        }
                        switch (value) {
                            case (byte) 0x0:
                                reading = "Low";
                                break;
                            case (byte) 0x1:
                                reading = "Medium";
                                break;
                            case (byte) 0x2:
                                reading = "High";
                                break;
                            case (byte) 0x4:
                                reading = "Overheat";
                                break;
                            default:
                                reading = "N/A";
                                break;
                        }
                    } else {
                        reading = "N/A";
                    }
                    // For this type a threshold of exactly 0 is shown as "N/A", and a non-zero one
                    // is printed with no unit.
                    if (r.getHiLimit() == 0) {
                        high = "N/A";
                    } else {
                        high = "" + r.getHiLimit();
                    }
                    if (r.getLowLimit() == 0) {
                        low = "N/A";
                    } else {
                        low = "" + r.getLowLimit();
                    }
                    if (r.getLowNR() == 0) {
                        lowNR = "N/A";
                    } else {
                        lowNR = "" + r.getLowNR();
                    }
                    if (r.getLowCT() == 0) {
                        lowCT = "N/A";
                    } else {
                        lowCT = "" + r.getLowCT();
                    }
                    if (r.getHighCT() == 0) {
                        highCT = "N/A";
                    } else {
                        highCT = "" + r.getHighCT();
                    }
                    if (r.getHighNR() == 0) {
                        highNR = "N/A";
                    } else {
                        highNR = "" + r.getHighNR();
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x02) != 0x02) {
                        low = "N/A";  //low critical
                        lowCT = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x04) != 0x04) {
                        lowNR = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x10) != 0x10) {
                        high = "N/A"; //upper critical
                        highCT = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x20) != 0x20) {
                        highNR = "N/A";
                    }
                    break;
                case (byte) 0xC1:
                    if (value != (byte) 0xFF && value != 0) {
                        reading = (int) r.calSensorReading(value & 0xFF) + " " + r.getUnit();
                    } else {
                        reading = "N/A";
                    }
                    // Thresholds are never shown for 0xC1, and checkSensorValue only checks that
                    // the raw byte is neither 0x00 nor 0xFF.
                    highNR = "N/A";
                    high = "N/A";
                    low = "N/A";
                    lowNR = "N/A";
                    lowCT = "N/A";
                    highCT = "N/A";
                    break;
                case (byte) 0x8:
                case (byte) 0x9:
                case (byte) 0xA:
                case (byte) 0xB:
                case (byte) 0xC2:
                    // Only 0xFF counts as no reading in this group, so a raw 0 is displayed.
                    // checkSensorValue still grades a raw 0 as UNKNOWN, though, so such a row gets
                    // a blank status. Type 0x08 gets here only when the unit is "Watts".
                    if (value != (byte) 0xFF) {
                        reading = (int) r.calSensorReading(value & 0xFF) + " " + r.getUnit();
                        high = r.getHiLimit() + " " + r.getUnit();
                        if (r.getHiLimit() == 0) {
                            high = "N/A";
                        }
                        low = r.getLowLimit() + " " + r.getUnit();
                        if (r.getLowLimit() == 0) {
                            low = "N/A";
                        }
                        lowNR = r.getLowNR() + " " + r.getUnit();
                        if (r.getLowNR() == 0) {
                            lowNR = "N/A";
                        }
                        lowCT = r.getLowCT() + " " + r.getUnit();
                        if (r.getLowCT() == 0) {
                            lowCT = "N/A";
                        }
                        highCT = r.getHighCT() + " " + r.getUnit();
                        if (r.getHighCT() == 0) {
                            highCT = "N/A";
                        }
                        highNR = r.getHighNR() + " " + r.getUnit();
                        if (r.getHighNR() == 0) {
                            highNR = "N/A";
                        }
                    } else {
                        reading = "N/A";
                        high = "N/A";
                        low = "N/A";
                        lowNR = "N/A";
                        lowCT = "N/A";
                        highCT = "N/A";
                        highNR = "N/A";
                    }

                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x02) != 0x02) {
                        low = "N/A";
                        lowCT = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x04) != 0x04) {
                        lowNR = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x10) != 0x10) {
                        high = "N/A";
                        highCT = "N/A";
                    }
                    if ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                            & 0x20) != 0x20) {
                        highNR = "N/A";
                    }
                    break;
                default:
                    reading = "";
                    high = "";
                    low = "";
                    lowNR = "";
                    lowCT = "";
                    highCT = "";
                    highNR = "";
                    break;
            }

            // Applied after the switch, so it overrides every case. The status still comes from
            // checkSensorValue on the raw byte read above, so a row full of "N/A" can still show
            // OK or Fail.
            if (timeout == false) {
                reading = "N/A";
                low = "N/A";
                high = "N/A";
                lowNR = "N/A";
                highNR = "N/A";
                lowCT = "N/A";
                highCT = "N/A";
            }

            // a sensor without a reading but with assigned thresholds is reported as failed
            boolean noReading = false;
            // A standard-GUID sensor that is marked value-available and has a non-zero high or low
            // limit, yet shows "N/A", is reported as Fail with reading "0". Type 0xC1 is excluded,
            // and so is any row hidden because timeout was false.
            if (reading.equalsIgnoreCase("N/A") && isStandardGUID && timeout && r.isIsValueAvailable()
                    && (r.getHiLimit() != 0 || r.getLowLimit() != 0) && r.getSensorType() != (byte) 0xC1) {
                noReading = true;
            }

            if (threshold) {
                if (noReading) {
                    // The wide layout fills its four threshold columns with lowNR, lowCT, highCT
                    // and highNR, in that order; low and high are not shown.
                    this.addRaw(READING_UNSAFE, r, "0", lowNR, lowCT, highCT, highNR);
                } else {
                    this.addRaw(checkSensorValue(value, r), r, reading, lowNR, lowCT, highCT, highNR);
                }
            } else {
                if (noReading) {
                    this.addRaw(READING_UNSAFE, getSensornameAndNumber(r), "0", low, high);
                } else {
                    this.addRaw(checkSensorValue(value, r), getSensornameAndNumber(r), reading, low, high);
                }
            }
            hasSensorData = true;
        } else if (r.getSensorType() == 0x05 || r.getSensorType() == 0x08 || r.getSensorType() == 0x15
                || r.getSensorType() == 0x07) {
            // Handles 05h, 07h, 08h and 15h sensors that are not discrete and not a "Watts" 08h.
            // The reading column shows the whole response in hex rather than a decoded state.
            byte[] fullSensorValue = ipmiSDRCommand.getFullSensorValue(r.getSensorNumber());
            if (fullSensorValue != null && timeout) {
                // The third response byte is the state: 0 is safe and anything else is a Fail. For
                // 08h the value 1 is also safe.
                int state = fullSensorValue[2] == 0 ? READING_SAFE : READING_UNSAFE;
                if (r.getSensorType() == 0x08 && fullSensorValue[2] == 1) {
                    state = READING_SAFE;
                }
                // For 08h on an OSA GUID the rule changes: 2 is safe and 0 is a Fail. Any other
                // value leaves ReadingStatus UNKNOWN, so the status column is blank.
                if (r.getSensorType() == 0x08 && GUID != null && IPMIMessagingCommand.isOSAGUID(GUID)) {
                    if (fullSensorValue[2] == 2) {
                        ReadingStatus = READING_SAFE;
                    } else if (fullSensorValue[2] == 0) {
                        ReadingStatus = READING_UNSAFE;
                    }
                } else {
                    ReadingStatus = state;
                }
                if (threshold) {
                    this.addRaw(ReadingStatus, r, ByteUtility.bytesToHex(fullSensorValue), "N/A", "N/A", "N/A", "N/A");
                } else {
                    this.addRaw(ReadingStatus, getSensornameAndNumber(r), ByteUtility.bytesToHex(fullSensorValue), "N/A", "N/A");
                }
            } else if (threshold) {
                // A null response and a false timeout both land here with a blank status and all
                // fields "N/A".
                this.addRaw(READING_UNKNOWN, r, "N/A", "N/A", "N/A", "N/A", "N/A");
            } else {
                this.addRaw(READING_UNKNOWN, getSensornameAndNumber(r), "N/A", "N/A", "N/A");
            }
            hasSensorData = true;
        } else if (r.getSensorType() == (byte) 0xF0 || r.getSensorType() == (byte) 0xF1
                || r.getSensorType() == (byte) 0xF2 || r.getSensorType() == (byte) 0xF3) {
            // Uses the single-argument reading call; F0h to F3h are each decoded from this byte
            // alone, with 0x00 and 0x01 as the only named values.
            value = ipmiSDRCommand.getSensorReading(r.getSensorNumber());
            switch (r.getSensorType()) {
                case (byte) 0xF0:
                    // For F0h, F2h and F3h a zero byte means healthy. For F1h, below, 1 means
                    // present and 0 gives a blank status. Any other byte is printed as hex with a
                    // blank status.
                    if (value == (byte) 0x0) {
                        if (threshold) {
                            this.addRaw(READING_SAFE, r, "OK", "N/A", "N/A", "N/A", "N/A");
                        } else {
                            this.addRaw(READING_SAFE, getSensornameAndNumber(r), "OK", "N/A", "N/A");
                        }
                    } else if (value == (byte) 0x1) {
                        if (threshold) {
                            this.addRaw(READING_UNSAFE, r, "Error", "N/A", "N/A", "N/A", "N/A");
                        } else {
                            this.addRaw(READING_UNSAFE, getSensornameAndNumber(r), "Error", "N/A", "N/A");
                        }
                    } else {
                        if (threshold) {
                            this.addRaw(READING_UNKNOWN, r, ByteUtility.byteToHex(value), "N/A", "N/A", "N/A", "N/A");
                        } else {
                            this.addRaw(READING_UNKNOWN, getSensornameAndNumber(r), ByteUtility.byteToHex(value), "N/A", "N/A");
                        }
                    }
                    break;
                case (byte) 0xF1:
                    if (value == (byte) 0x0) {
                        if (threshold) {
                            this.addRaw(READING_UNKNOWN, r, "Not Presence", "N/A", "N/A", "N/A", "N/A");
                        } else {
                            this.addRaw(READING_UNKNOWN, getSensornameAndNumber(r), "Not Presence", "N/A", "N/A");
                        }
                    } else if (value == (byte) 0x1) {
                        if (threshold) {
                            this.addRaw(READING_SAFE, r, "Presence", "N/A", "N/A", "N/A", "N/A");
                        } else {
                            this.addRaw(READING_SAFE, getSensornameAndNumber(r), "Presence", "N/A", "N/A");
                        }
                    } else {
                        if (threshold) {
                            this.addRaw(READING_UNKNOWN, r, ByteUtility.byteToHex(value), "N/A", "N/A", "N/A", "N/A");
                        } else {
                            this.addRaw(READING_UNKNOWN, getSensornameAndNumber(r), ByteUtility.byteToHex(value), "N/A", "N/A");
                        }
                    }
                    break;
                case (byte) 0xF2:
                    if (value == (byte) 0x0) {
                        if (threshold) {
                            this.addRaw(READING_SAFE, r, "OK", "N/A", "N/A", "N/A", "N/A");
                        } else {
                            this.addRaw(READING_SAFE, getSensornameAndNumber(r), "OK", "N/A", "N/A");
                        }
                    } else if (value == (byte) 0x1) {
                        if (threshold) {
                            this.addRaw(READING_UNSAFE, r, "Over Temp", "N/A", "N/A", "N/A", "N/A");
                        } else {
                            this.addRaw(READING_UNSAFE, getSensornameAndNumber(r), "Over Temp", "N/A", "N/A");
                        }
                    } else {
                        if (threshold) {
                            this.addRaw(READING_UNKNOWN, r, ByteUtility.byteToHex(value), "N/A", "N/A", "N/A", "N/A");
                        } else {
                            this.addRaw(READING_UNKNOWN, getSensornameAndNumber(r), ByteUtility.byteToHex(value), "N/A", "N/A");
                        }
                    }
                    break;
                case (byte) 0xF3:
                    if (value == (byte) 0x0) {
                        if (threshold) {
                            this.addRaw(READING_SAFE, r, "OK", "N/A", "N/A", "N/A", "N/A");
                        } else {
                            this.addRaw(READING_SAFE, getSensornameAndNumber(r), "OK", "N/A", "N/A");
                        }
                    } else if (value == (byte) 0x1) {
                        if (threshold) {
                            this.addRaw(READING_UNKNOWN, r, "Warp around", "N/A", "N/A", "N/A", "N/A");
                        } else {
                            this.addRaw(READING_UNKNOWN, getSensornameAndNumber(r), "Warp around", "N/A", "N/A");
                        }
                    } else {
                        if (threshold) {
                            this.addRaw(READING_UNKNOWN, r, ByteUtility.byteToHex(value), "N/A", "N/A", "N/A", "N/A");
                        } else {
                            this.addRaw(READING_UNKNOWN, getSensornameAndNumber(r), ByteUtility.byteToHex(value), "N/A", "N/A");
                        }
                    }
                    break;
                default:
                    if (threshold) {
                        this.addRaw(READING_SAFE, r, ByteUtility.byteToHex(value), "N/A", "N/A", "N/A", "N/A");
                    } else {
                        this.addRaw(READING_SAFE, getSensornameAndNumber(r), ByteUtility.byteToHex(value), "N/A", "N/A");
                    }
                    break;
            }
            hasSensorData = true;
        } else if (r.getSensorType() == 0x0D) {
            // Starts as Fail, so a drive state without an explicit safe or unknown outcome (fault,
            // predictive failure, hot spare, array or rebuild states) prints as Fail.
            int driveStatus = READING_UNSAFE;
            byte[] fullSensorValue = ipmiSDRCommand.getFullSensorValue(r.getSensorNumber());
            // At least four bytes are needed because the extended state in index 3 is read below.
            if (fullSensorValue != null && fullSensorValue.length >= 4) {
                byte state = fullSensorValue[2];
                // Bits are tested from lowest to highest and the first match wins. Example: state
                // 0x03 has both presence and fault bits set, but prints "Drive Presence" with
                // status OK.
                if ((byte) (state & 0x01) == 1) {
                    reading = "Drive Presence";
                    driveStatus = READING_SAFE;
                } else if ((byte) (state & 0x02) == 2) {
                    reading = "Drive Fault";
                } else if ((byte) (state & 0x04) == 4) {
                    reading = "Predictive Failure";
                } else if ((byte) (state & 0x08) == 8) {
                    reading = "Hot Spare";
                } else if ((byte) (state & 0x10) == 0x10) {
                    reading = "Consistency Check/Parity Check in progress";
                    driveStatus = READING_SAFE;

                } else if ((byte) (state & 0x20) == 0x20) {
                    reading = "In Critical Array";

                } else if ((byte) (state & 0x40) == 0x40) {
                    reading = "In Failed Array";

                } else if ((byte) (state & 0x80) == (byte) 0x80) {
                    reading = "Rebuild/Remap in progress";

                } else {
                    // Reached only when state has no bits set, so "Unknown" is printed only when
                    // the extended state is non-zero without its 0x01 bit.
                    byte extendedState = fullSensorValue[3];
                    if ((byte) (extendedState & 0x01) == 1) {
                        reading = "Rebuild/Remap Aborted (was not completed normally)";

                    } else if (state == 0 && extendedState == 0) {
                        // The empty state with no extended bits is read as an absent drive, with a
                        // blank status rather than a Fail.
                        reading = "Not Present";
                        driveStatus = READING_UNKNOWN;
                    } else {
                        reading =
                                "Unknown";
                    }
                }
            } else {
                reading = "No reading";
                driveStatus = READING_UNKNOWN;
            }
            if (threshold) {
                // Unlike the other branches, the wide layout here uses the three-argument addRaw,
                // so the record ID and sensor number columns are printed empty.
                this.addRaw(driveStatus, r.getSensorName(), reading);
            } else {
                this.addRawValueOnly(driveStatus, getSensornameAndNumber(r), reading);
            }
        } else if (r.getSensorType() == 0x23) {   //watchdog 2
            // Only 1, 2 and 4 map to a transition label with status OK; any other byte gives "N/A"
            // with a blank status.
            value = ipmiSDRCommand.getSensorReading(r.getSensorNumber());
            switch (value) {
                case (byte) 0x4:
                    reading = "Tr. to Busy";
                    break;
                case (byte) 0x1:
                    reading = "Tr. to Idle";
                    break;
                case (byte) 0x2:
                    reading = "Tr. to Active";
                    break;
                default:
                    reading = "N/A";
                    break;
            }
            if (threshold) {
                if (reading.equalsIgnoreCase("N/A")) {
                    this.addRaw(READING_UNKNOWN, r, reading, "N/A", "N/A", "N/A", "N/A");
                } else {
                    this.addRaw(READING_SAFE, r, reading, "N/A", "N/A", "N/A", "N/A");
                }
            } else {
                if (reading.equalsIgnoreCase("N/A")) {
                    this.addRaw(READING_UNKNOWN, getSensornameAndNumber(r), reading, "N/A", "N/A");
                } else {
                    this.addRaw(READING_SAFE, getSensornameAndNumber(r), reading, "N/A", "N/A");
                }
            }
        }
        // False when no branch set the flag on this or any earlier call, including for the drive
        // and 23h branches that did print a row.
        return hasSensorData;
    }

    /**
     * get the assertion offset byte of a discrete sensor.
     *
     * @param bySensorNumber (AKA. sensor id)
     * @return the offset byte, or -1 if the reading failed
     */
    public byte getDiscreteOffset(byte bySensorNumber) {
        // Stays -1 on a non-zero completion code; the message center gets the decoded
        // completion-code text in that case.
        byte offset = -1;
        IPMIMessage message = ipmiSDRCommand.getSensorReadingCommand(bySensorNumber);
        if (message != null) {
            if (message.completionCode == 0) {
                // The offset is taken from the third data byte of the response and returned
                // unchanged, all eight bits.
                offset = message.data[2];
            } else {
                MessageCenter.getInstance().put(this,
                        GlobalDefine.getCompletionCodeString(message.completionCode));
            }
        } else {
            // The early return gives the same -1 as the completion-code failure path, so callers
            // cannot tell the two apart.
            MessageCenter.getInstance().put(this, "Cannot execute Get Sensor Reading.");
            return (byte) -1;
        }
        return offset;
    }

    /**
     * make the name format consistently.
     *
     * @param r SDRRecord
     * @return String the sensor's ID + Name
     */
    private String getSensornameAndNumber(SDRRecord r) {
        // Example: record ID 12 with sensor name "CPU Temp" gives "(12) CPU Temp", the label used
        // by the compact layouts.
        return "(" + r.getRecordID() + ") " + r.getSensorName();
    }

    /*
     * 0: safe
     * 1: unsafe
     * 2: unknown
     */
    public int checkSensorValue(byte value, SDRRecord r) {
        // The two constants are the raw bytes treated as "no reading" for every type other than
        // 01h, 0xC0 and 0xC1.
        byte big5 = (byte) 0xFF;
        byte zero = 0;
        // For 0xC0, value is the state byte that print has already replaced: 0–2 are safe, 4 is
        // unsafe, and everything else, including the forced 7, is unknown.
        if (r.getSensorType() == (byte) 0xC0) {
            if (value == 0x00 || value == 0x01 || value == 0x02) {
                return READING_SAFE;
            } else if (value == 0x04) {
                return READING_UNSAFE;
            } else {
                return READING_UNKNOWN;
            }
        } else if (r.getSensorType() == (byte) 0xC1) {
            // A 0xC1 sensor is never graded against thresholds; only the two no-reading bytes make
            // it unknown.
            if (value == 0x00 || value == (byte) 0xFF) {
                return READING_UNKNOWN;
            } else {
                return READING_SAFE;
            }
        } else {
            double r1 = 0, high = 0, low = 0;
            if (r.getSensorType() == 0x01) {
                // Temperature follows the same rules as print: 0x80 is unavailable, and the byte
                // keeps its sign when converted.
                if (value == (byte) 0x80) {
                    return READING_UNKNOWN;
                } else {
                    r1 = r.calSensorReading(value);
                }
            } else if (value == big5 || value == zero) {
                // This branch catches both 0xFF and 0x00, which is why a raw 0 in the
                // 08h/09h/0Ah/0Bh/C2h group prints a value but gets a blank status.
                return READING_UNKNOWN;
            } else {
                r1 = r.calSensorReading(value & 0xFF);
            }

            // Only the getHiLimit and getLowLimit values are compared; the non-recoverable and
            // separate critical values shown in the wide layout play no part here.
            high = r.getHiLimit();
            low = r.getLowLimit();
            //there is no Threshold
            if (high == 0 && low == 0) {
                // Both limits at 0 is read as "no thresholds configured", so any reading counts as
                // safe.
                return READING_SAFE;
            }

            // A limit is enforced only when its readable-mask bit is set: 0x02 for the low side,
            // 0x10 for the high side.
            boolean lowCT = ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                    & 0x02) != 0x02) ? false : true;
            boolean highCT = ((r.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0]
                    & 0x10) != 0x10) ? false : true;

            // Limits are inclusive. Example: with high 90 and mask bit 0x10 set, a reading of
            // exactly 90.0 returns UNSAFE, and 89.5 returns SAFE unless the low side trips.
            if ((lowCT && (r1 <= low)) || (highCT && (r1 >= high))) {
                return READING_UNSAFE;
            }
        }
        return READING_SAFE;
    }

    /**
     * Writes a row into the non-threshold template with empty record ID and sensor number columns;
     * it is used only by the drive branch.
     */
    protected void addRaw(int type, String sensorName,
                          String reading) {

        // Any int outside the three known codes prints the word "Unknown", which is different from
        // UNKNOWN's blank status.
        String status = "";
        switch (type) {
            case READING_SAFE:
                status = "OK";
                break;
            case READING_UNSAFE:
                status = "Fail";
                break;
            case READING_UNKNOWN:
                status = "";
                break;
            default:
                status = "Unknown";
                break;
        }

        // The name is centred to 35 characters to fill the wider thermal-mode name column.
        if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
            MOut.G().print(String.format(formatTemplateNonThreshold,
                    status,
                    "",
                    "",
                    StringUtil.center(sensorName, 35),
                    StringUtil.center(reading, 58)));
        } else {
            // The name is passed unpadded; %-24s left-justifies it to 24 characters and does not
            // cut longer names.
            MOut.G().print(String.format(formatTemplateNonThreshold,
                    status,
                    "",
                    "",
                    sensorName,
                    StringUtil.center(reading, 58)));
        }

    }

    /**
     * Compact threshold row: status, "(id) name" label, reading and only the low and high
     * thresholds.
     */
    protected void addRaw(int type, String sensorName,
                          String reading, String low, String high) {

        String status = "";
        switch (type) {
            case READING_SAFE:
                status = "OK";
                break;
            case READING_UNSAFE:
                status = "Fail";
                break;
            case READING_UNKNOWN:
                status = "";
                break;
            default:
                status = "Unknown";
                break;
        }
        // Uses formatTemplate, which print never rewrites, so this row keeps the same shape in
        // thermal mode.
        MOut.G().print(String.format(formatTemplate, status, sensorName, reading, low, high));

    }

    /**
     * Wide threshold row. The four trailing parameters are printed in the order given, and print
     * passes lowNR, lowCT, highCT, highNR into them.
     */
    protected void addRaw(int type, SDRRecord record,
                          String reading, String low, String high, String lowCT, String highCT) {
        String status = "";
        switch (type) {
            case READING_SAFE:
                status = "OK";
                break;
            case READING_UNSAFE:
                status = "Fail";
                break;
            case READING_UNKNOWN:
                status = "";
                break;
            default:
                status = "Unknown";
                break;
        }

        // The thermal template has one more column, holding the duty cycle, so the argument list
        // below must match formatTemplateThreshold as rewritten in print.
        if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
            byte[] dutyCycleBytes = null;
            try {
                // Any failure of the duty-cycle query is ignored and shown as "N/A" rather than
                // stopping the row.
                dutyCycleBytes = ipmiSDRCommand.getDutyCycle(record.getSensorNumber());
            } catch (Exception e) {
            }
            // dutyCycleBytes[1] is boxed as a Byte, so %8s prints it in signed decimal, e.g. 0x64
            // as "100".
            MOut.G().print(String.format(formatTemplateThreshold,
                    status,
                    record.getRecordID(),
                    ByteUtility.byteToHex(record.getSensorNumber()),
                    dutyCycleBytes == null ? "N/A" : dutyCycleBytes[1],
                    record.getSensorName(),
                    reading,
                    low, high, lowCT, highCT));
        } else {
            // Nine arguments for the standard nine-column threshold template.
            MOut.G().print(String.format(formatTemplateThreshold,
                    status,
                    record.getRecordID(),
                    ByteUtility.byteToHex(record.getSensorNumber()),
                    record.getSensorName(),
                    reading,
                    low, high, lowCT, highCT));
        }
    }

    /**
     * Value-only compact row: the reading is centred to 37 characters to span the space the
     * reading and two threshold columns take in formatTemplate.
     */
    protected void addRawValueOnly(int type, String sensorName, String reading) {
        String status = "";
        switch (type) {
            case READING_SAFE:
                status = "OK";
                break;
            case READING_UNSAFE:
                status = "Fail";
                break;
            case READING_UNKNOWN:
                status = "";
                break;
            default:
                status = "Unknown";
                break;
        }
        // formatTemplateValueOnly is never rewritten, so thermal mode does not change this row.
        MOut.G().print(String.format(formatTemplateValueOnly, status, sensorName, StringUtil.center(reading, 37)));

    }

    /**
     * Wide value-only row for discrete sensors, printed through formatTemplateNonThreshold so it
     * lines up with the drive rows.
     */
    protected void addRawValueOnly(int type, SDRRecord record, String reading) {
        String status = "";
        switch (type) {
            case READING_SAFE:
                status = "OK";
                break;
            case READING_UNSAFE:
                status = "Fail";
                break;
            case READING_UNKNOWN:
                status = "";
                break;
            default:
                status = "Unknown";
                break;
        }

        // In thermal mode the template fields were rewritten in print and the name is centred to
        // 35; otherwise the name is left to the template's 24-character column.
        if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
            MOut.G().print(String.format(formatTemplateNonThreshold,
                    status,
                    record.getRecordID(),
                    ByteUtility.byteToHex(record.getSensorNumber()),
                    StringUtil.center(record.getSensorName(), 35),
                    StringUtil.center(reading, 58)));
        } else {
            MOut.G().print(String.format(formatTemplateNonThreshold,
                    status,
                    record.getRecordID(),
                    ByteUtility.byteToHex(record.getSensorNumber()),
                    record.getSensorName(),
                    StringUtil.center(reading, 58)));
        }
    }

    /**
     * Takes a whole-degree Celsius value that print got by truncating the converted reading.
     */
    protected String showCandF(int Celsius) {
        long Fahrenheit = 0;
        // Rounded to the nearest whole degree: 21 gives 69.8 and becomes 70, and -40 stays -40.
        Fahrenheit = Math.round(Celsius * 1.8 + 32);
        // Thermal mode shows only the Celsius number, e.g. "25", while the standard output gives
        // "25C/77F".
        if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
            return "" + Celsius;
        } else {
            return Celsius + "C/" + Fahrenheit + "F";
        }
    }
}
