/*
 * Turns one SDR record into a formatted text row for a sensor table and appends it to the caller's
 * list. print reads the record's event/reading type and sensor type and picks one of several
 * branches. Each branch reads the live value through IPMISDRCommand, maps it to one of the three
 * READING_* status codes and a reading string, then passes them to one of the
 * addRaw/addRawValueOnly helpers, which turn the status into "OK"/"Fail"/blank and fill a
 * String.format template. When GlobalDefine.THERMAL_TEAM_SCRIPT is set, print replaces the
 * template fields, so every later call on the instance uses the wider layouts. print returns a
 * Discrete only for a discrete "systemstatus" sensor in non-threshold mode.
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
import com.velvera.ipmi.microblade.cmmdiag.Discrete;
import com.velvera.ipmi.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

public class IPMISensorDisplayForCMMDiag extends IPMICommand {

	/**
	 * Status codes used inside this class; each addRaw helper prints SAFE as "OK", UNSAFE as
	 * "Fail", UNKNOWN as an empty cell and any other int as "Unknown".
	 */
	static final int READING_SAFE = 0;
	static final int READING_UNSAFE = 1;
	static final int READING_UNKNOWN = 2;

    boolean threshold;
        
	/**
	 * Field initializers run after the super constructor, so getIPMIInterface() here returns
	 * whatever IPMICommand's constructor stored for the interface passed to this class.
	 */
	IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(this.getIPMIInterface());
	IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(this.getIPMIInterface());

	/**
	 * Column widths are chosen so the rows line up: the value-only reading cell of 37 equals
	 * 12+3+9+3+10 from this template, and the non-threshold reading cell of 58 equals the reading
	 * plus four limit columns of the threshold template (12+3+8+3+8+3+9+3+9).
	 */
	String formatTemplate = "  %-6s | %-24s | %12s | %9s | %10s |\n";
	String formatTemplateValueOnly = "  %-6s | %-24s | %37s |\n";
	String formatTemplateThreshold = "  %-6s | %6s | %8s | %-24s | %12s | %8s | %8s | %9s | %9s |\n";
	String formatTemplateNonThreshold = "  %-6s | %6s | %8s | %-24s | %58s |\n";

	/**
	 * Set to true by the numeric, state-byte and 0xF0–0xF3 branches of print; the discrete,
	 * drive-slot and 0x23 branches leave it as it is.
	 */
	boolean hasSensorData = false;

	public IPMISensorDisplayForCMMDiag(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	private IPMIInterfaceConfig config;

	/**
	 * threshold picks the wide layout (record ID, sensor number, four limit columns) or the short
	 * layout (name with record ID, two limits); isStandardIPMI false blanks readings to "N/A";
	 * guid picks controller-specific rules; the row is appended to list rather than returned.
	 */
	public Discrete print(SDRRecord sdrRecord, boolean threshold,boolean isStandardIPMI, byte[] guid, ArrayList<String> list) throws IOException, IPMIException {

		// These assignments change instance fields, so they persist for the rest of this object's
		// life; the extra column in the threshold template is the duty-cycle value that addRaw
		// fetches in this mode.
		if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
			if (threshold) formatTemplateThreshold = "  %-6s | %6s | %8s | %8s | %-24s | %12s | %8s | %8s | %9s | %9s |\n";
			formatTemplateNonThreshold = "  %-6s | %6s | %8s | %-35s | %46s |\n";
		}
		
		this.threshold = threshold;

		// true when the controller GUID is none of the known types
		boolean isGUID_OK = !(IPMIMessagingCommand.isCMMGUID(guid) || IPMIMessagingCommand.isOfficeBladeCMMGUID(guid)
				|| IPMIMessagingCommand.isTwinBladeCMMGUID(guid) || IPMIMessagingCommand.isNormalBladeCMMGUID(guid) 
				|| IPMIMessagingCommand.isSIMBL(guid) || IPMIMessagingCommand.isPepperconGUID(guid)
				|| IPMIMessagingCommand.isPepperconNoneKVMGUID(guid) 
				|| IPMIMessagingCommand.isOSAGUID(guid) 
				|| IPMIMessagingCommand.isAMIGUID(guid) || IPMIMessagingCommand.isAMISIMBLGUID(guid) || IPMIMessagingCommand.isAMIX9GUID(guid) || IPMIMessagingCommand.isAMIAspeedGUID(guid)
				|| IPMIMessagingCommand.isCB3GUID(guid) || IPMIMessagingCommand.isAMIOnBoardGUID(guid) || IPMIMessagingCommand.isAMIAddOnGUID(guid) 
				|| IPMIMessagingCommand.isRenesasATENGUID(guid));
		
		// Used only to hide the upper thresholds of VBAT sensors in the voltage case.
		boolean isCMM = IPMIMessagingCommand.isMicroBladeNodeGUID(guid);

		// Records with these event/reading type codes take this branch whatever their sensor type,
		// so a 0x05, 0x07 or 0x0D sensor with code 0x6f never reaches the later type-specific
		// branches.
		if (sdrRecord.getEventReadingTypeCode() == (byte) 0x03 || sdrRecord.getEventReadingTypeCode() == (byte) 0x06 || sdrRecord.getEventReadingTypeCode() == (byte) 0x09 || sdrRecord.getEventReadingTypeCode() == (byte) 0x6f) {

			int status = READING_SAFE;
			// A failed Get Sensor Reading comes back as -1, and so does a genuine reading of 0xFF;
			// both skip the bit scan and leave position at -1.
			byte discreteOffset = getDiscreteOffset(sdrRecord.getSensorNumber());
			Discrete discrete = new Discrete(discreteOffset);
			// position of the highest bit set in the offset
			byte position = -1;
			if (discreteOffset != -1) {
				// The loop keeps overwriting position, so the highest set bit wins: an offset of
				// 0x12 has bits 1 and 4 set and yields position 4.
				for (int i = 0; i < 8; i++) {
					byte j = (byte) (discreteOffset >> i & 1);
					if (j == 1)
						position = (byte) i;
				}
			}
			String desc = null;
			if (position == -1)	desc = "N/A";
			else desc = GlobalDefine.getDiscreteSensorReading(sdrRecord.getEventReadingTypeCode(), sdrRecord.getSensorType(), position);
			// For the generic codes the status comes from the bit position alone; for 0x6f it
			// depends on the sensor type in the else branch.
			if (sdrRecord.getEventReadingTypeCode() != (byte) 0x6f) {

				// Bit 0 is SAFE for codes 0x03 and 0x06 but UNKNOWN for 0x09; bit 1 is SAFE for
				// 0x03 and 0x09 and UNSAFE for 0x06; bit 5 is UNSAFE only for 0x09.
				if (position == 0) {
					if (sdrRecord.getEventReadingTypeCode() == (byte) 0x03 || sdrRecord.getEventReadingTypeCode() == (byte) 0x6)//Assert
						status = READING_SAFE;
					else
						status = READING_UNKNOWN;
				} else if (position == 1) {
					if (sdrRecord.getEventReadingTypeCode() == (byte) 0x03)//Assert
						status = READING_SAFE;
					else if (sdrRecord.getEventReadingTypeCode() == (byte) 0x6)//Deassert
						status = READING_UNSAFE;
					else if (sdrRecord.getEventReadingTypeCode() == (byte) 0x9)
						status = READING_SAFE;
					else
						status = READING_UNKNOWN;
				} else {
					if (position == 5){
						if(sdrRecord.getEventReadingTypeCode() == (byte) 0x9)
							status = READING_UNSAFE;
						else
							status = READING_UNKNOWN;
					}else {
						status = READING_UNKNOWN;
					}

				}

			} else {
				// With no bit set the description becomes "OK" and status keeps its initial SAFE
				// value; any set bit makes it UNSAFE.
				if (sdrRecord.getSensorType() == (byte) 0x05) {
					if (position == -1)
						desc = "OK";
					else
						status = READING_UNSAFE;
				} else if (sdrRecord.getSensorType() == (byte) 0x07) {
					// processor
					if (position == 7)
						status = READING_SAFE;
					else if (position == -1)
						status = READING_UNKNOWN;
					else
						status = READING_UNSAFE;
				} else if (sdrRecord.getSensorType() == (byte) 0x08) {
					// power
					if (position == 0)
						status = READING_SAFE;
					else
						status = READING_UNSAFE;
				} else if (sdrRecord.getSensorType() == (byte) 0x0C) {
					// memory
					if (position == 6)
						status = READING_SAFE;
					else if (position == -1)
						status = READING_UNKNOWN;
					else
						status = READING_UNSAFE;
				} else if (sdrRecord.getSensorType() == (byte) 0x0D) {
					// drive slot
					if (position == 0)
						status = READING_SAFE;
					else if (position == 4)
						status = READING_SAFE;
					else if (position == -1)
						status = READING_UNKNOWN;
					else
						status = READING_UNSAFE;
				} else if (sdrRecord.getSensorType() == (byte) 0x29) {
					// Only bits 2 (SAFE) and 1 (UNSAFE) are classified; a missing offset or any
					// other bit is UNKNOWN.
					if (position == 2)
						status = READING_SAFE;
					else if (position == 1)
						status = READING_UNSAFE;
					else
						status = READING_UNKNOWN;
				} else {
					// sensor type 0xC3 shows the raw offset
					if (sdrRecord.getSensorType() == (byte) 0xc3)
						desc = Byte.toString(discreteOffset);
					// Every sensor type not listed above is UNKNOWN; only 0xC3 replaces the table
					// description with the signed decimal offset, e.g. "-1" or "18".
					status = READING_UNKNOWN;
				}
			}
			// A non-standard controller always gets "N/A", which the next check also turns into
			// UNKNOWN status.
			if (!isStandardIPMI)
				desc = "N/A";

			if (desc == "N/A")
				status = READING_UNKNOWN;

			// separate the system status from the other sensors when not using threshold output
			if (!threshold) {
				// In non-threshold mode a sensor named "systemstatus" (any case) returns its
				// Discrete so the caller can handle it separately; it is still added to the list
				// first.
				if ("systemstatus".equalsIgnoreCase(getSensorname(sdrRecord))) {
					discrete.setSystemStatus(true);
					list.add(addRawValueOnly(status, getSensornameAndNumber(sdrRecord), desc));
					return discrete;
				}
				else {
					list.add(addRawValueOnly(status, getSensornameAndNumber(sdrRecord), desc));
				}
			}
			else {
				// The threshold layout uses the SDR overload, which adds record ID and sensor
				// number columns to the row.
				list.add(addRawValueOnly(status, sdrRecord, desc));
			}

			throw new IPMIException();
		} else if (sdrRecord.getSensorType() == (byte) 0x01
				|| sdrRecord.getSensorType() == (byte) 0x02
				|| sdrRecord.getSensorType() == (byte) 0x03
				|| sdrRecord.getSensorType() == (byte) 0x04
				|| (sdrRecord.getSensorType() == (byte) 0x08 && sdrRecord.getUnit().equals("Watts"))
				|| sdrRecord.getSensorType() == (byte) 0x09
				|| sdrRecord.getSensorType() == (byte) 0x0a
				|| sdrRecord.getSensorType() == (byte) 0x0b
				|| sdrRecord.getSensorType() == (byte) 0xc0
				|| sdrRecord.getSensorType() == (byte) 0xc2 
				|| sdrRecord.getSensorType() == (byte) 0xc1) {
			// Status stays UNKNOWN unless the "N/A" rule below makes it UNSAFE; otherwise the
			// printed status comes from checkSensorValue.
			int status = READING_UNKNOWN;

			// The raw byte is kept here and reused by checkSensorValue; the 0xC0 case overwrites
			// it with a state byte.
			byte sensorValue = ipmiSDRCommand.getSensorReading(
						sdrRecord.getSensorNumber(), sdrRecord.getSensorType());
	
			// Empty defaults so every column has a string even for a type whose case sets nothing.
			String sensorReading = "";
			String upperNonRecoverable = "";
			String upperCritical = "";
			String upperNonCritical = "";
			String lowerNonRecoverable = "";
			String lowerCritical = "";
			String lowerNonCritical = "";
			switch (sdrRecord.getSensorType()) {
			case 0x01:
				// For this type the byte is treated as signed and -128 (0x80) marks a missing
				// reading, so all seven columns become "N/A".
				if (sensorValue == -128) {
					sensorReading = "N/A";
					upperNonCritical = "N/A";
					lowerNonCritical = "N/A";
					lowerNonRecoverable = "N/A";
					lowerCritical = "N/A";
					upperCritical = "N/A";
					upperNonRecoverable = "N/A";
				} else {
					// Values are cut to whole degrees before showCandF, e.g. 24.7 becomes 24 and
					// is shown as "24C/75F".
					sensorReading = showCandF((int) sdrRecord.calSensorReading(sensorValue));
					upperNonCritical = showCandF((int) sdrRecord.getHiLimit());
					lowerNonCritical = showCandF((int) sdrRecord.getLowLimit());
					lowerNonRecoverable = showCandF((int) sdrRecord.getLowNR());
					lowerCritical = showCandF((int) sdrRecord.getLowCT());
					upperCritical = showCandF((int) sdrRecord.getHighCT());
					upperNonRecoverable = showCandF((int) sdrRecord.getHighNR());
				}
				// Byte 0 of the readable-threshold mask decides which limits are shown: bit value
				// 2 controls both lower non-critical and lower critical, 4 lower non-recoverable,
				// 16 both upper non-critical and upper critical, 32 upper non-recoverable.
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 2) != 2) {
					lowerNonCritical = "N/A";
					lowerCritical = "N/A";
				}
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 4) != 4) {
					lowerNonRecoverable = "N/A";
				}
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 16) != 16) {
					upperNonCritical = "N/A";
					upperCritical = "N/A";
				}
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 32) != 32) {
					upperNonRecoverable = "N/A";
				}
				break;

			case 0x2:
				// Both 0xFF and 0 count as no reading here; the limits are still formatted because
				// they come from the SDR record, not from the live value.
				if (sensorValue == -1 || sensorValue == 0)
					sensorReading = "N/A";
				else
					sensorReading = sdrRecord.doubleToString(sdrRecord.calSensorReading(sensorValue & 0xff))
							+ " V";
				upperNonCritical = sdrRecord.doubleToString(sdrRecord.getHiLimit()) + " V";
				lowerNonCritical = sdrRecord.doubleToString(sdrRecord.getLowLimit()) + " V";
				lowerNonRecoverable = sdrRecord.doubleToString(sdrRecord.getLowNR()) + " V";
				lowerCritical = sdrRecord.doubleToString(sdrRecord.getLowCT()) + " V";
				upperCritical = sdrRecord.doubleToString(sdrRecord.getHighCT()) + " V";
				upperNonRecoverable = sdrRecord.doubleToString(sdrRecord.getHighNR()) + " V";
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 2) != 2) {
					lowerNonCritical = "N/A";
					lowerCritical = "N/A";
				}
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 4) != 4) {
					lowerNonRecoverable = "N/A";
				}
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 16) != 16) {
					upperNonCritical = "N/A";
					upperCritical = "N/A";
				}
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 32) != 32) {
					upperNonRecoverable = "N/A";
				}
				
				// on a MicroBlade node the VBAT sensor shows no upper thresholds
				if (isCMM && sdrRecord.getSensorName().contains("VBAT") ) {
					upperCritical = "N/A";					
					upperNonCritical = "N/A";
					upperNonRecoverable = "N/A";
				}
				
				break;

			case 0x3:
				if (sensorValue == -1 || sensorValue == 0)
					sensorReading = "N/A";
				else
					sensorReading = sdrRecord.doubleToString(sdrRecord.calSensorReading(sensorValue & 0xff)) + " A";
				upperNonCritical = sdrRecord.doubleToString(sdrRecord.getHiLimit()) + " A";
				lowerNonCritical = sdrRecord.doubleToString(sdrRecord.getLowLimit()) + " A";
				lowerNonRecoverable = sdrRecord.doubleToString(sdrRecord.getLowNR()) + " A";
				lowerCritical = sdrRecord.doubleToString(sdrRecord.getLowCT()) + " A";
				upperCritical = sdrRecord.doubleToString(sdrRecord.getHighCT()) + " A";
				upperNonRecoverable = sdrRecord.doubleToString(sdrRecord.getHighNR()) + " A";
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 2) != 2) {
					lowerNonCritical = "N/A";
					lowerCritical = "N/A";
				}
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 4) != 4) {
					lowerNonRecoverable = "N/A";
				}
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 16) != 16) {
					upperNonCritical = "N/A";
					upperCritical = "N/A";
				}
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 32) != 32) {
					upperNonRecoverable = "N/A";
				}
				break;

			case 0x4:
				if (sensorValue == -1 || sensorValue == 0)
					sensorReading = "N/A";
				else
					sensorReading = (int) sdrRecord.calSensorReading(sensorValue & 0xff) + " RPM";
				// Fan limits and readings are cast to int, so 1575.6 RPM prints as "1575 RPM".
				upperNonCritical = (int) sdrRecord.getHiLimit() + " RPM";
				lowerNonCritical = (int) sdrRecord.getLowLimit() + " RPM";
				lowerNonRecoverable = (int) sdrRecord.getLowNR() + " RPM";
				lowerCritical = (int) sdrRecord.getLowCT() + " RPM";
				upperCritical = (int) sdrRecord.getHighCT() + " RPM";
				upperNonRecoverable = (int) sdrRecord.getHighNR() + " RPM";
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 2) != 2) {
					lowerNonCritical = "N/A";
					lowerCritical = "N/A";
				}
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 4) != 4) {
					lowerNonRecoverable = "N/A";
				}
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 16) != 16) {
					upperNonCritical = "N/A";
					upperCritical = "N/A";
				}
				if (((sdrRecord.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask())[0] & 32) != 32) {
					upperNonRecoverable = "N/A";
				}
				break;

			// This group ignores the readable-threshold mask; a limit of exactly 0.0 counts as not
			// set, and set limits print as raw doubles with the unit, e.g. "12.0 Watts".
			case 0x9:
			case 0x0a:
			case 0x0b:
			case (byte) 0xc2:
			case 0x8:{
					// Only 0xFF means no reading for this group; a raw 0 is converted like any
					// other value.
					if (sensorValue == -1)
						sensorReading = "N/A";
					else
						sensorReading = (int) sdrRecord.calSensorReading(sensorValue & 0xff) + " "
								+ sdrRecord.getUnit();
					if (sdrRecord.getHiLimit() == 0.0)
						upperNonCritical = "N/A";
					else
						upperNonCritical = sdrRecord.getHiLimit() + " " + sdrRecord.getUnit();

					if (sdrRecord.getLowLimit() == 0.0)
					    lowerNonCritical = "N/A";
					else
						lowerNonCritical = sdrRecord.getLowLimit() + " " + sdrRecord.getUnit();

					if (sdrRecord.getLowNR() == 0.0)
                        lowerNonRecoverable = "N/A";
					else
                        lowerNonRecoverable = sdrRecord.getLowNR() + " " + sdrRecord.getUnit();

					if (sdrRecord.getLowCT() == 0.0)
                        lowerCritical = "N/A";
					else
                        lowerCritical = sdrRecord.getLowCT() + " " + sdrRecord.getUnit();

					if (sdrRecord.getHighCT() == 0.0)
                        upperCritical = "N/A";
					else
                        upperCritical = sdrRecord.getHighCT() + " " + sdrRecord.getUnit();

					if (sdrRecord.getHighNR() == 0.0)
                        upperNonRecoverable = "N/A";
					else
                        upperNonRecoverable = sdrRecord.getHighNR() + " " + sdrRecord.getUnit();
				}
				break;
			case (byte) 0xc0: 
			{
				// For 0xC0 the reading is not the converted byte but byte 2 of the full Get Sensor
				// Reading response.
				byte[] fullsensor = ipmiSDRCommand.getFullSensorValue(sdrRecord.getSensorNumber());
				if (fullsensor == null)
					throw new IPMIException();
				if (fullsensor != null) {
					sensorValue = fullsensor[2];
					// When bit 0x20 of byte 1 is set, the value is replaced by 7, which none of
					// the names below match, so the reading prints "N/A" and checkSensorValue
					// returns UNKNOWN.
					if ((fullsensor[1] & 0x20) > 0) {
						sensorValue = (byte) 0x07;
					}
					if (sensorValue == (byte) 0x00)
						sensorReading = "Low";
					else if (sensorValue == (byte) 0x01)
						sensorReading = "Medium";
					else if (sensorValue == (byte) 0x02)
						sensorReading = "High";
					else if (sensorValue == (byte) 0x04)
						sensorReading = "Overheat";
					else
						sensorReading = "N/A";
				} else
					sensorReading = "N/A";
			
				// Limits for 0xC0 print as bare numbers with no unit, and 0.0 again counts as not
				// set.
				if (sdrRecord.getHiLimit() == 0.0)
					upperNonCritical = "N/A";
				else
					upperNonCritical = "" + sdrRecord.getHiLimit();

				if (sdrRecord.getLowLimit() == 0.0)
					lowerNonCritical = "N/A";
				else
					lowerNonCritical = "" + sdrRecord.getLowLimit();

				if (sdrRecord.getLowNR() == 0.0)
					lowerNonRecoverable = "N/A";
				else
					lowerNonRecoverable = "" + sdrRecord.getLowNR();

				if (sdrRecord.getLowCT() == 0.0)
					lowerCritical = "N/A";
				else
					lowerCritical = "" + sdrRecord.getLowCT();

				if (sdrRecord.getHighCT() == 0.0)
					upperCritical = "N/A";
				else
					upperCritical = "" + sdrRecord.getHighCT();

				if (sdrRecord.getHighNR() == 0.0)
					upperNonRecoverable = "N/A";
				else
					upperNonRecoverable = "" + sdrRecord.getHighNR();
			}
			break;
			case (byte) 0xc1: {
				if (sensorValue == -1 || sensorValue == 0)
					sensorReading = "N/A";
				else
					sensorReading = (int) sdrRecord.calSensorReading(sensorValue & 0xff) + " " + sdrRecord.getUnit();
				
				// All limit columns are blank for 0xC1; checkSensorValue only looks at whether the
				// raw byte is 0 or 0xFF.
				upperNonCritical = "N/A";
				lowerNonCritical = "N/A";
				lowerNonRecoverable = "N/A";
				lowerCritical = "N/A";
				upperCritical = "N/A";
				upperNonRecoverable = "N/A";
				break;
			}
			default:
				break;
			}
			
			// Overrides whatever the switch produced, so a non-standard controller shows "N/A" in
			// every column.
			if (!isStandardIPMI) {
				sensorReading = "N/A";
				lowerNonCritical = "N/A";
				upperNonCritical = "N/A";
				upperNonRecoverable = "N/A";
				lowerNonRecoverable = "N/A";
				lowerCritical = "N/A";
				upperCritical = "N/A";
			}
			
			// A missing reading becomes UNSAFE only for standard IPMI on a controller matching
			// none of the listed GUIDs, when the record reports a value as available and has a
			// non-zero high or low limit; -63 is the signed byte 0xC1, so that type is never
			// forced to UNSAFE here.
			if (sensorReading.equalsIgnoreCase("N/A") && isGUID_OK && isStandardIPMI && (sdrRecord.isIsValueAvailable()) &&
					(sdrRecord.getHiLimit() != 0.0 || sdrRecord.getLowLimit() != 0.0) && sdrRecord.getSensorType() != -63) {
				status = READING_UNSAFE;				
			}

			// An UNSAFE row shows "0" in the reading cell. The wide layout gets the two
			// non-recoverable and two critical limits in position order; the short layout gets the
			// two non-critical limits.
			if (threshold) {
				if (status == READING_UNSAFE)
					list.add(addRaw(status, sdrRecord, "0", lowerNonRecoverable, lowerCritical, upperCritical, upperNonRecoverable));
				else
					list.add(addRaw(checkSensorValue(sensorValue, sdrRecord), sdrRecord, sensorReading, lowerNonRecoverable, lowerCritical, upperCritical, upperNonRecoverable));
			} else {
				if (status == READING_UNSAFE)
					list.add(addRaw(status ,getSensornameAndNumber(sdrRecord), "0", lowerNonCritical, upperNonCritical));
				else
					list.add(addRaw(checkSensorValue(sensorValue,sdrRecord), getSensornameAndNumber(sdrRecord), sensorReading, lowerNonCritical, upperNonCritical));
			}
			
			hasSensorData = true;
			return null;
		} else if (sdrRecord.getSensorType() == (byte) 0x05
				|| sdrRecord.getSensorType() == (byte) 0x08
				|| sdrRecord.getSensorType() == (byte) 0x15
				|| sdrRecord.getSensorType() == (byte) 0x07) {
			// Reached only by types 0x05, 0x07, 0x08 and 0x15 with other event/reading codes, and
			// by 0x08 without the "Watts" unit.
			int status = READING_UNKNOWN;
			byte[] fullSensorValue = ipmiSDRCommand.getFullSensorValue(sdrRecord.getSensorNumber());
			if (fullSensorValue != null && isStandardIPMI) {
				// Byte 2 of the response is the state: 0 is SAFE and anything else UNSAFE, except
				// that a 0x08 sensor with value 1 is also SAFE.
				int state = fullSensorValue[2] == 0 ? READING_SAFE : READING_UNSAFE;
				if (sdrRecord.getSensorType() == (byte) 0x08 && fullSensorValue[2] == 1)
					state = READING_SAFE;
				// On a controller matching isOSAGUID, 0x08 uses its own rule: 2 is SAFE, 0 is
				// UNSAFE and any other value leaves status at UNKNOWN, ignoring the state computed
				// above.
				if (sdrRecord.getSensorType() == (byte) 0x08 && guid != null && IPMIMessagingCommand.isOSAGUID(guid)) {
					if (fullSensorValue[2] == 2)
						status = READING_SAFE;
					else if (fullSensorValue[2] == 0)
						status = READING_UNSAFE;
				} else
					status = state;
				// The reading cell shows the whole response as hex, because there is no single
				// value to convert.
				if (threshold)
					list.add(addRaw(status, sdrRecord, ByteUtility.bytesToHex(fullSensorValue), "N/A", "N/A", "N/A", "N/A"));
				else
					list.add(addRaw(status, getSensornameAndNumber(sdrRecord), ByteUtility.bytesToHex(fullSensorValue), "N/A", "N/A"));
			} else if (threshold)
				list.add(addRaw(READING_UNKNOWN, sdrRecord, "N/A", "N/A", "N/A", "N/A", "N/A"));
			else
				list.add(addRaw(READING_UNKNOWN, getSensornameAndNumber(sdrRecord), "N/A", "N/A", "N/A"));
			hasSensorData = true;
		} else if (sdrRecord.getSensorType() == (byte) 0xf0
				|| sdrRecord.getSensorType() == (byte) 0xf1
				|| sdrRecord.getSensorType() == (byte) 0xf2
				|| sdrRecord.getSensorType() == (byte) 0xf3) {
			// This call uses the overload without a sensor type.
			byte sensorValue = ipmiSDRCommand.getSensorReading(sdrRecord.getSensorNumber());
			int status;
			String desc;
			// Each type maps 0 and 1 to fixed texts and prints any other byte in hex with UNKNOWN
			// status; for 0xF1, 0 is UNKNOWN and 1 SAFE, the reverse of the others.
			switch (sdrRecord.getSensorType()) {
			case (byte) 0xf0:
				if (sensorValue == 0) {
					status = READING_SAFE;
					desc = "OK";
				} else if (sensorValue == 1) {
					status = READING_UNSAFE;
					desc = "Error";
				} else {
					status = READING_UNKNOWN;
					desc = ByteUtility.byteToHex(sensorValue);
				}
				break;
			case (byte) 0xf1:
				if (sensorValue == 0) {
					status = READING_UNKNOWN;
					desc = "Not Presence";
				} else if (sensorValue == 1) {
					status = READING_SAFE;
					desc = "Presence";
				} else {
					status = READING_UNKNOWN;
					desc = ByteUtility.byteToHex(sensorValue);
				}
				break;
			case (byte) 0xf2:
				if (sensorValue == 0) {
					status = READING_SAFE;
					desc = "OK";
				} else if (sensorValue == 1) {
					status = READING_UNSAFE;
					desc = "Over Temp";
				} else {
					status = READING_UNKNOWN;
					desc = ByteUtility.byteToHex(sensorValue);
				}
				break;
			case (byte) 0xf3:
				if (sensorValue == 0) {
					status = READING_SAFE;
					desc = "OK";
				} else if (sensorValue == 1) {
					status = READING_UNKNOWN;
					desc = "Warp around";
				} else {
					status = READING_UNKNOWN;
					desc = ByteUtility.byteToHex(sensorValue);
				}
				break;
			default:
				status = READING_SAFE;
				desc = ByteUtility.byteToHex(sensorValue);
				break;
			}
			if (threshold)
				list.add(addRaw(status, sdrRecord, desc, "N/A", "N/A", "N/A", "N/A"));
			else
				list.add(addRaw(status, getSensornameAndNumber(sdrRecord), desc, "N/A", "N/A"));
			hasSensorData = true;
		} else if (sdrRecord.getSensorType() == (byte) 0x0D) // Drive slot / Peripheral bay
		{
			// Byte 3 is read below, so a shorter or null response is reported as "No reading" with
			// UNKNOWN status.
			byte[] fullSensorValue = ipmiSDRCommand.getFullSensorValue(sdrRecord.getSensorNumber());
			String desc;
			int status;
			if (fullSensorValue != null && fullSensorValue.length >= 4) {
				byte state = fullSensorValue[2];
				// Bits are tested from the lowest up and the first match wins: a state of 0x03
				// prints "Drive Presence" as SAFE even though bit 0x02 is also set.
				if ((state & 0x01) == 0x01) {
					desc = "Drive Presence";
					status = READING_SAFE;
				} else if ((state & 0x02) == 0x02) {
					desc = "Drive Fault";
					status = READING_UNSAFE;
				} else if ((state & 0x04) == 0x04) {
					desc = "Predictive Failure";
					status = READING_UNSAFE;
				} else if ((state & 0x08) == 0x08) {
					desc = "Hot Spare";
					status = READING_UNSAFE;
				} else if ((state & 0x10) == 0x10) {
					desc = "Consistency Check/Parity Check in progress";
					status = READING_SAFE;
				} else if ((state & 0x20) == 0x20) {
					desc = "In Critical Array";
					status = READING_UNSAFE;
				} else if ((state & 0x40) == 0x40) {
					desc = "In Failed Array";
					status = READING_UNSAFE;
				} else if ((state & 0x80) == 0x80) {
					desc = "Rebuild/Remap in progress";
					status = READING_UNSAFE;
				} else {
					// Byte 3 is checked only when no bit of byte 2 is set; both bytes zero means
					// the slot is empty (UNKNOWN), and any other leftover bit is UNSAFE.
					byte extendedState = fullSensorValue[3];
					if ((extendedState & 0x01) == 0x01) {
						desc = "Rebuild/Remap Aborted (was not completed normally)";
						status = READING_UNSAFE;
					} else if (state == 0 && extendedState == 0) {
						desc = "Not Present";
						status = READING_UNKNOWN;
					} else {
						desc = "Unknown";
						status = READING_UNSAFE;
					}
				}
			} else {
				desc = "No reading";
				status = READING_UNKNOWN;
			}
			if (threshold) {
				// The threshold layout here uses the three-argument addRaw, which leaves the
				// record ID and sensor number cells empty.
				list.add(addRaw(status, sdrRecord.getSensorName(), desc));
			} else {
				list.add(addRawValueOnly(status, getSensornameAndNumber(sdrRecord), desc));
			}
		} else if (sdrRecord.getSensorType() == (byte) 0x23)
		{
			// Only the exact values 1, 2 and 4 are named; any other byte, including two bits set
			// at once, falls to "N/A".
			byte sensorValue = ipmiSDRCommand.getSensorReading(sdrRecord.getSensorNumber());
			String desc;
			switch (sensorValue) {
			case (byte) 0x01:
				desc = "Tr. to Idle";
				break;
			case (byte) 0x02:
				desc = "Tr. to Active";
				break;
			case (byte) 0x04:
				desc = "Tr. to Busy";
				break;
			default:
				desc = "N/A";
				break;
			}
			// A named state is always SAFE and "N/A" is UNKNOWN; limit columns are always "N/A".
			if (threshold) {
				if (desc.equalsIgnoreCase("N/A"))
					list.add(addRaw(READING_UNKNOWN, sdrRecord, desc, "N/A", "N/A", "N/A", "N/A"));
				else
					list.add(addRaw(READING_SAFE, sdrRecord, desc, "N/A", "N/A", "N/A", "N/A"));
			} else {
				if (desc.equalsIgnoreCase("N/A"))
					list.add(addRaw(READING_UNKNOWN, getSensornameAndNumber(sdrRecord), desc, "N/A", "N/A"));
				else
					list.add(addRaw(READING_SAFE, getSensornameAndNumber(sdrRecord), desc, "N/A", "N/A"));
			}
		}
		// Records whose type matches no branch add nothing to the list.
		return null;
	}

	/**
	 * Returns byte 2 of a successful Get Sensor Reading response; any non-zero completion code or
	 * a null message posts a text to MessageCenter and returns -1, which callers cannot tell apart
	 * from a real 0xFF.
	 */
	public byte getDiscreteOffset(byte sensorNumber) {
		byte offset = -1;
		IPMIMessage msg = ipmiSDRCommand.getSensorReadingCommand(sensorNumber);
		if (msg != null) {
			if (msg.completionCode == 0x00)
				return msg.data[2];
			else {
				MessageCenter.getInstance().put(this,
						GlobalDefine.getCompletionCodeString(msg.completionCode));
				offset = -1;
			}
		} else {
			MessageCenter.getInstance().put(this, "Cannot execute Get Sensor Reading.");
			offset = -1;
		}
		return offset;
	}

	private String getSensornameAndNumber(SDRRecord sdrRecord) {

		// For record ID 12 and name "CPU Temp" this yields "(12) CPU Temp".
		String sensorname = "(" + sdrRecord.getRecordID() + ") " + getSensorname(sdrRecord);
		return sensorname;
	}

	private String getSensorname(SDRRecord sdrRecord) {
		return sdrRecord.getSensorName();
	}

	/**
	 * Returns a status for the threshold branch of print; it converts the raw byte with the
	 * record's own formula and compares it with the record's high and low limits.
	 */
	public int checkSensorValue(byte sensorReading, SDRRecord sdrRecord) {
		// discrete sensor
		if (sdrRecord.getSensorType() == (byte) 0xc0) {
			// Types 0xC0 and 0xC1 skip the limit check entirely: for 0xC0 the byte is the state
			// byte that print stored, for 0xC1 anything except 0 and 0xFF is SAFE.
			if (sensorReading == 0x00 || sensorReading == 0x01 || sensorReading == 0x02) //Low, Medium, High
				return READING_SAFE;
			else if (sensorReading == 0x04)	//Overheat
				return READING_UNSAFE;
			else
				return READING_UNKNOWN;
		}else if (sdrRecord.getSensorType() == (byte) 0xc1) {
			if (sensorReading == (byte) 0xff || sensorReading == 0x00)
				return READING_UNKNOWN;
			return READING_SAFE;
		}

		// check if out of range
		double value;
		// Type 0x01 converts the byte as signed and uses -128 as missing; other types convert it
		// as unsigned and use 0xFF (-1) as missing; 0 is UNKNOWN for both.
		if (sdrRecord.getSensorType() == 0x01) {
			if (sensorReading == -128)
				return READING_UNKNOWN;
			else if (sensorReading == 0)
				return READING_UNKNOWN;
			else
				value = sdrRecord.calSensorReading(sensorReading);
		} else {
			// sensor doesn't exist
			if (sensorReading == -1)
				return READING_UNKNOWN;
			else if (sensorReading == 0)
				return READING_UNKNOWN;
			else
				value = sdrRecord.calSensorReading(sensorReading & 0xff);
		}
		double upperLimit = sdrRecord.getHiLimit();
		double lowLimit = sdrRecord.getLowLimit();

		// Both limits at 0.0 means no limits and counts as SAFE; otherwise the value must lie
		// strictly between them, so with limits 5 and 95 a value of 95 is UNSAFE and 50 is SAFE.
		if (upperLimit == 0.0 && lowLimit == 0.0)
			return READING_SAFE;
		else if (value < upperLimit && value > lowLimit)
			return READING_SAFE;
		else
			return READING_UNSAFE;
	}

	// STATUS | SENSOR_NAME | SENSOR_READING
	protected String addRaw(int status, String sensorName,
			String sensorReading) {
		// The "N/A" start value is always replaced by the switch.
		String newline = "N/A";
		switch (status) {
		case READING_UNSAFE:
			newline = "Fail";
			break;
		case READING_SAFE:
			newline = "OK";
			break;
		case READING_UNKNOWN:
			newline = "";
			break;
		default:
			newline = "Unknown";
			break;
		}

		// Both variants leave the record ID and sensor number cells empty and center the name and
		// reading; the widths 35 and 46 match the template print installs in thermal mode.
		if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
			newline = String.format(formatTemplateNonThreshold, newline, "", "",
					StringUtil.center(sensorName, 35), StringUtil.center(sensorReading, 46));
		} else {
			newline = String.format(formatTemplateNonThreshold, newline, "", "",
					sensorName, StringUtil.center(sensorReading, 58));
		}

		return newline;
	}

	// STATUS | SENSOR_NAME | SENSOR_READING | LOW_NON_CRIT. | UPP_NON_CRIT.
	protected String addRaw(int status, String sensorName,
			String sensorReading, String lowerNonCritical,
			String upperNonCritical) {
		String newline;
		switch (status) {
		case READING_UNSAFE:
			newline = "Fail";
			break;
		case READING_SAFE:
			newline = "OK";
			break;
		case READING_UNKNOWN:
			newline = "";
			break;
		default:
			newline = "Unknown";
			break;
		}
		// The short layout has one template for both modes; the name is the "(id) name" text print
		// builds.
		return String.format(formatTemplate, newline, sensorName,
				sensorReading, lowerNonCritical, upperNonCritical);
	}

	// STATUS | REC_ID | SENS_ID | SENSOR_NAME | SENSOR_READING | LOW_NON_REC. | LOW_CRIT. | UPP_CRIT. |
	// UPP_NON_REC. |
	protected String addRaw(int status, SDRRecord sdrRecord,
			String sensorReading, String lowerNonCritical, String upperNonCritical,
			String upperCritical, String upperNonRecoverable) {
		// Despite the parameter names, the four limits are printed in position order; print passes
		// lower non-recoverable, lower critical, upper critical and upper non-recoverable, which
		// matches the header above.
		String newline = "N/A";
		switch (status) {
		case READING_UNSAFE:
			newline = "Fail";
			break;
		case READING_SAFE:
			newline = "OK";
			break;
		case READING_UNKNOWN:
			newline = "";
			break;
		default:
			newline = "Unknown";
			break;
		}

		if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
			byte[] value = null;
			try {
				// Any exception while reading the duty cycle is dropped and the cell shows "N/A".
				value = ipmiSDRCommand.getDutyCycle(sdrRecord.getSensorNumber());
			} catch (Exception ignored) {
			}

			// Byte 1 of the duty-cycle response fills the extra column that print adds to
			// formatTemplateThreshold in this mode; it prints as a signed decimal.
			newline = String.format(formatTemplateThreshold, newline, sdrRecord.getRecordID(),
					ByteUtility.byteToHex(sdrRecord.getSensorNumber()),
					value==null ? "N/A" : value[1],
					sdrRecord.getSensorName(), sensorReading, lowerNonCritical,
					upperNonCritical, upperCritical, upperNonRecoverable);
		} else {
			newline = String.format(formatTemplateThreshold, newline, sdrRecord.getRecordID(),
					ByteUtility.byteToHex(sdrRecord.getSensorNumber()),
					sdrRecord.getSensorName(), sensorReading, lowerNonCritical,
					upperNonCritical, upperCritical, upperNonRecoverable);
		}
		return newline;
	}

	// STATUS | SENSOR_NAME | SENSOR_READING |
	protected String addRawValueOnly(int status, String sensorName,
			String sensorReading) {
		String newline = "N/A";
		switch (status) {
		case READING_UNSAFE:
			newline = "Fail";
			break;
		case READING_SAFE:
			newline = "OK";
			break;
		case READING_UNKNOWN:
			newline = "";
			break;
		default:
			newline = "Unknown";
			break;
		}
		// The reading is centered in the 37-character cell that spans the reading and two limit
		// columns of formatTemplate.
		newline = String.format(formatTemplateValueOnly, newline, sensorName,
				StringUtil.center(sensorReading, 37));
		return newline;
	}

	protected String addRawValueOnly(int status, SDRRecord sdrRecord,
			String sensorReading) {
		String newline;
		switch (status) {
		case READING_UNSAFE:
			newline = "Fail";
			break;
		case READING_SAFE:
			newline = "OK";
			break;
		case READING_UNKNOWN:
			newline = "";
			break;
		default:
			newline = "Unknown";
			break;
		}

		// Unlike the three-argument addRaw, this fills the record ID and sensor number cells.
		if (GlobalDefine.THERMAL_TEAM_SCRIPT) {
			newline = String.format(formatTemplateNonThreshold, newline, sdrRecord.getRecordID(),
					ByteUtility.byteToHex(sdrRecord.getSensorNumber()),
					StringUtil.center(sdrRecord.getSensorName(), 35), StringUtil.center(sensorReading, 46));
		}
		else {
			newline = String.format(formatTemplateNonThreshold, newline, sdrRecord.getRecordID(),
					ByteUtility.byteToHex(sdrRecord.getSensorNumber()),
					sdrRecord.getSensorName(), StringUtil.center(sensorReading, 58));
		}
		return newline;
	}

	protected String showCandF(int value) {
		// Converts Celsius to Fahrenheit and rounds: 25 gives 1.8*25+32 = 77 and prints "25C/77F",
		// while thermal mode prints only "25".
		long convert = Math.round(1.8 * (double) value + 32D);
		if (GlobalDefine.THERMAL_TEAM_SCRIPT) return value + "";
		else return value + "C/" + convert + "F";
	}
}
