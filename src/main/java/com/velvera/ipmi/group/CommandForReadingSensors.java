/*
 * Reads sensor values over IPMI, updates the host's cached SDR records and writes a text report in
 * description. It logs in, fetches and caches the SDR repository on the host the first time, and
 * then walks every cached record. Records pass a filter based on an optional Byte sensor type.
 * Most sensors are read as a single byte and shown with limits. The types listed in the inner
 * comment are read as full values and decoded into status bytes. Each matched SDRRecord keeps its
 * current value and, except for text temperature, an availability flag.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.lang.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class CommandForReadingSensors extends Command {

    /**
     * Command input : a Byte sensor type whose sensors you want to read.
     * If nothing is given, all sensors are read.
     */

    public static String SENSOR_RESULTS = "SENSOR_RESULTS";

    @Override
    public Result execute(Host host) {
        ArrayList result = new ArrayList();
        // 0 means no filter. A non-Byte option also leaves 0 here, so every sensor is read.
        byte typeValue = 0;
        ArrayList sdrs = null;
        if (option != null && option instanceof Byte) {
            typeValue = ((Byte) option).byteValue();
        }

        IPMISDRCommand sdrCommand = new IPMISDRCommand(null);
        IPMIGlobalCommand globalCommand = new IPMIGlobalCommand(null);
        Result ret = new Result(this, host);

        ISessionController controller = IPMIVersion.getSessionController(host.config);
        if (controller == null) {
            ret.booleanResult = false;
            ret.description = L.t("group.Cannot_connect_to_the_host");
            return ret;
        }

        // This early return does not set booleanResult, so it keeps the Result constructor's
        // value.
        IPMINetworkInterface networkInterface = controller.startup(host.config);
        if (networkInterface == null) {
            ret.description = L.t("group.Cannot_login_to") + host.getIp();
            return ret;
        }

        sdrCommand.setIPMIInterface(networkInterface);
        globalCommand.setIPMIInterface(networkInterface);

        // The SDR info and records are cached on the host, so later calls reuse them and skip the
        // fetch. Both fields are set together only on success.
        if (host.sdrInfo == null) {
            SDRInfo dataInfo = sdrCommand.getSDRRepositoryInfoModal();
            if (dataInfo == null) {
                ret.booleanResult = false;
                ret.description = L.t("group.Cannot_execute_get_SDR_info_command");
                controller.closeSession();
                return ret;
            }

            host.sdrInfo = dataInfo;
            try {
                // Either exception is only printed. sdrs stays null and takes the failure path
                // below.
                sdrs = sdrCommand.getSDRsEx(host.sdrInfo.getRecordCount());
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (IPMIException e) {
                e.printStackTrace();
            }
            if (sdrs == null) {
                ret.booleanResult = false;
                ret.description = L.t("group.Cannot_execute_get_SDR_Records_command");
                controller.closeSession();
                return ret;
            }
            host.sdrRecords = sdrs;
        }

        ret.description += "\n";

        Iterator it = host.sdrRecords.iterator();
        SDRRecord aSensor;
        byte aSensorType;
        boolean isValueAvailable;
        while (it.hasNext()) {
            aSensor = (SDRRecord) it.next();
            // A record passes when there is no filter, or when its type equals the filter. A
            // temperature filter also matches text-temperature records. The combined
            // power-supply-and-intrusion filter matches records of either of those two types
            // instead of its own value.
            if (option == null || (typeValue == 0) ||
                    (typeValue != SDRRecord.SENSOR_TYPE_POWER_SUPPLY_AND_INTRUSION && typeValue == aSensor.getSensorType()) ||
                    (typeValue != SDRRecord.SENSOR_TYPE_POWER_SUPPLY_AND_INTRUSION && (typeValue == SDRRecord.SENSOR_TYPE_TEMPERATURE) && (aSensor.getSensorType() == SDRRecord.SENSOR_TYPE_TEXT_TEMPERATURE)) ||
                    (typeValue == SDRRecord.SENSOR_TYPE_POWER_SUPPLY_AND_INTRUSION && (aSensor.getSensorType() == SDRRecord.SENSOR_TYPE_INTRUSION || aSensor.getSensorType() == SDRRecord.SENSOR_TYPE_POWER_SUPPLY))
                    ) {

                // sensor types 0x05, 0x08 and 0xC0 are read as full sensor values, all others as a reading
                if ((aSensor.getSensorType() != 5) &&
                        (aSensor.getSensorType() != 8) &&
                    (aSensor.getSensorType() != -64)
                ) {
                    // The reading is one raw byte. The sensor type is passed along with the sensor
                    // number.
                    byte value = sdrCommand.getSensorReading(aSensor.getSensorNumber(), aSensor.getSensorType());
                    aSensorType = aSensor.getSensorType();
                    isValueAvailable = true;
                    String valueStr = "?";
                    // For type 1 the byte is converted signed, and -128 marks no value. Other
                    // types are widened unsigned with & 0xFF, and -1 (0xFF) marks no value. For
                    // example, the byte -56 becomes 200 before calSensorReading.
                    if (aSensorType == 1) {
                        if (value != -128) {
                            valueStr = aSensor.doubleToString(aSensor.calSensorReading(value));
                        } else {
                            isValueAvailable = false;
                        }
                    } else {
                        if (value != -1) {
                            valueStr = aSensor.doubleToString(aSensor.calSensorReading(value & 0xFF));
                        } else {
                            isValueAvailable = false;
                        }
                    }
                    // The limits come from the SDR record itself, not from this reading.
                    String hiLimit = aSensor.doubleToString(aSensor.getHiLimit());
                    String lowLimit = aSensor.doubleToString(aSensor.getLowLimit());
                    ret.description += aSensor.getSensorName() + " \t"
                            + "value" + " = " + valueStr + "(" + aSensor.getUnit() + ") \t"
                            + " Low = " + lowLimit + " \t"
                            + " Hi = " + hiLimit + "\n";

                    // The raw byte is stored, not the converted number. An unavailable reading
                    // still stores its marker byte.
                    aSensor.setCurrentValue(value);
                    aSensor.setIsValueAvailable(isValueAvailable);
                } else {
                    // The full value is indexed as a byte array, and a null result means the read
                    // failed.
                    byte[] fullValue = sdrCommand.getFullSensorValue(aSensor.getSensorNumber());
                    if (aSensor.getSensorType() == SDRRecord.SENSOR_TYPE_TEXT_TEMPERATURE) {
                        if (fullValue != null) {
                            // Byte 2 holds the status. If bit 0x20 of byte 1 is set, the status
                            // becomes 0x07 instead. Availability is not updated for this type.
                            byte temperatureStatus = fullValue[2];
                            if ((fullValue[1] & 0x20) > 0)
                                temperatureStatus = 0x07;
                            aSensor.setCurrentValue(temperatureStatus);
                        }
                    } else if (aSensor.getSensorType() == SDRRecord.SENSOR_TYPE_INTRUSION) {
                        if (fullValue != null) {
                            // Bit 0 of byte 2 set means the chassis was opened. The whole byte 2
                            // is stored as the value.
                            if ((fullValue[2] & 0x01) == (0x01)) {
                                ret.description += "Chassis Opened ! \n";
                            } else {
                                ret.description += "Chassis OK \n";
                            }
                            aSensor.setCurrentValue(fullValue[2]);
                            aSensor.setIsValueAvailable(true);
                        } else {
                            ret.description += "Chassis Intrusion state unknown ! \n";
                            // -1 with availability false marks an unknown state.
                            aSensor.setCurrentValue((byte) -1);
                            aSensor.setIsValueAvailable(false);
                        }
                    } else if (aSensor.getSensorType() == SDRRecord.SENSOR_TYPE_POWER_SUPPLY) {
                        if (fullValue != null) {
                            // Under isOSA, bit 1 of byte 2 set means OK and the raw byte is
                            // stored. Otherwise only a zero byte 2 means OK and is stored as 0x02,
                            // while a failure is stored as 0x00.
                            if (globalCommand.isOSA()) {
                                if ((fullValue[2] & 0x02) == 0x00) // if bit 1 is 0b , a error is come
                                {
                                    ret.description += "Power Supply Failed !\n";
                                } else {
                                    ret.description += "Power Supply OK\n";
                                }
                                aSensor.setCurrentValue(fullValue[2]);
                            } else {
                                // For example, a byte 2 of 0x00 is reported OK and stored as 0x02,
                                // and a byte 2 of 0x05 is reported failed and stored as 0x00.
                                if (fullValue[2] == 0x00)
                                {
                                    ret.description += "Power Supply OK !\n";
                                } else {
                                    ret.description += "Power Supply Failed\n";
                                }
                                aSensor.setCurrentValue(fullValue[2] == 0x00 ? (byte) 0x02 : (byte) 0x00);
                            }
                            aSensor.setIsValueAvailable(true);
                        } else {
                            ret.description += "Power Supply state unknown ! \n";
                            aSensor.setCurrentValue((byte) -1);
                            aSensor.setIsValueAvailable(false);
                        }
                    }
                }


            }
        }
        // Success is set once the walk finishes, whatever the individual sensor reads returned.
        ret.booleanResult = true;
        controller.closeSession();
        return ret;

    }

    @Override
    public String toString() {
        return "Get Sensors Reading";
    }
}
