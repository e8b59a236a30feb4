/*
 * Builds a summary of one BMC by sending IPMI requests over the connection interface held in the
 * superclass's mIpmiCMMOEMCommand. Each helper command object here is pointed at that shared
 * interface before use, so requests go over the existing session rather than opening new ones.
 * getBMCSummary fills an IPMITypeSummary step by step: device and LAN data, then firmware and BIOS
 * strings, then a firmware revision and CPLD version chosen by system GUID, then MAC and IPv6
 * lists. Any failure stops the steps, and the fields set up to that point are returned.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.type.IPMITypeSummary;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;

import java.util.ArrayList;
import java.util.LinkedList;

public class IPMISummaryCommand extends IPMICommand {

    private static final String PREFIX = "[IPMISummaryCommand]";

    private final IPMILanCommand mIpmiLanCommand = new IPMILanCommand(null);
    private final IPMIOEMCommand mIpmiOEMCommand = new IPMIOEMCommand(null);
    private final IPMIGlobalCommand mIpmiGlobalCommand = new IPMIGlobalCommand(null);
    private final IPMIMessagingCommand mIpmiMessagingCommand = new IPMIMessagingCommand(null);
    private final IPMII2CPMBusCommand mIpmii2cPMBusCommand = new IPMII2CPMBusCommand(null);

    public IPMISummaryCommand(Context context, String ip, String user, String password, String port, boolean smcRAKP) {
        super(context, ip, user, password, port, smcRAKP);
    }

    /**
     * Lends the shared interface to the messaging command, reads the system GUID over it, and
     * leaves the yes/no decision to the static GUID check.
     */
    public boolean isSupportedIPMISummary() {
        mIpmiMessagingCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        byte[] guid = mIpmiMessagingCommand.getSystemGUID();
        return IPMIMessagingCommand.isSupportedIPMISummary(guid);
    }

    /**
     * Builds the summary in a fixed order. Any exception is logged by the catch below, and the
     * partly filled info is still returned, so callers may get the IP but no CPLD or MACs. The
     * system GUID is fetched by IP and port from mConfig, not through the shared interface.
     */
    public IPMITypeSummary getBMCSummary() {
        IPMITypeSummary info = new IPMITypeSummary();
        ArrayList<String> macs = new ArrayList<>();

        // Each helper must share the session's interface before any request; mIpmiOEMCommand, for
        // one, is used for several of the calls below.
        mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        mIpmiOEMCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        mIpmiGlobalCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        mIpmii2cPMBusCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());

        try {
            DeviceInfo dev = mIpmiGlobalCommand.getDevice();
            info.setIP(mIpmiLanCommand.getIP());
            info.setMAC(mIpmiLanCommand.getMAC());

            // getSummaryValue turns an empty or zero-led reply into null before the date and BIOS
            // fields are set.
            info.setFMBuildDate(ByteUtility.transferDateFormat(getSummaryValue(mIpmiOEMCommand.getFirmwareBuild())));
            info.setBiosVersion(getSummaryValue(mIpmiOEMCommand.getBiosVer()));
            info.setBiosDate(getSummaryValue(mIpmiOEMCommand.getBiosDate()));

            byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(mConfig.getIp(), mConfig.getPort());

            // firmwareRevision1 is joined by plain string conversion, while the later parts go
            // through byteToHex. Which auxiliary bytes are added depends first on the OpenBMC
            // GUIDs and then on deviceRevision.
            if (dev != null) {
                if (dev.usingAuxiliaryFWVesion) {

                    // OpenBMC GUIDs add auxiliary bytes 0 and 2.
                    if (IPMIMessagingCommand.isR12OpenBMCGUID(guid) || IPMIMessagingCommand.isR12OpenBMCRoTGUID(guid) || IPMIMessagingCommand.isR13OpenBMCGUID(guid)) {
                        info.setFMRevision(dev.firmwareRevision1 + "." + ByteUtility.byteToHex(dev.firmwareRevision2) + "." + ByteUtility.byteToHex(dev.auxiliaryFirmwareRevisionInfo[0]) + "." + ByteUtility.byteToHex(dev.auxiliaryFirmwareRevisionInfo[2]));
                    } else {
                        // Device revision 1 adds only auxiliary byte 0; any other revision adds
                        // bytes 0 and 3.
                        if (dev.deviceRevision == 1) {
                            info.setFMRevision(dev.firmwareRevision1 + "." + ByteUtility.byteToHex(dev.firmwareRevision2) + "." + ByteUtility.byteToHex(dev.auxiliaryFirmwareRevisionInfo[0]));
                        } else {

                            info.setFMRevision(dev.firmwareRevision1 + "." + ByteUtility.byteToHex(dev.firmwareRevision2) + "." + ByteUtility.byteToHex(dev.auxiliaryFirmwareRevisionInfo[0]) + "." + ByteUtility.byteToHex(dev.auxiliaryFirmwareRevisionInfo[3]));

                        }
                    }
                } else {
                    // Without auxiliary firmware data the revision has only the two main parts.
                    info.setFMRevision(dev.firmwareRevision1 + "." + ByteUtility.byteToHex(dev.firmwareRevision2));
                }
            }

            // GUIDs in this exclusion list always use the 2500 PLL version read in the else
            // branch. Every other GUID goes through the chain below, where the first matching
            // branch wins, so a GUID matching two tests takes the earlier source.
            if (!IPMIMessagingCommand.isAST2500GUID(guid)
                    && !IPMIMessagingCommand.isAST2500HW1GUID(guid)
                    && !IPMIMessagingCommand.is8USuperBladeGUID(guid)
                    && !IPMIMessagingCommand.isH11GUID(guid)
                    && !IPMIMessagingCommand.isH12GUID(guid)
                    && !IPMIMessagingCommand.isNuvotonGUID(guid)
                    && !IPMIMessagingCommand.isX12GUID(guid)
                    && !IPMIMessagingCommand.isJBOF2500GUID(guid)
                    && !IPMIMessagingCommand.isJBOD2500GUID(guid)
                    && !IPMIMessagingCommand.isB3ST1GUID(guid)) {
                if (IPMIMessagingCommand.isX11RotGUID(guid)
                        || IPMIMessagingCommand.isH12RoTGUID(guid)
                        || IPMIMessagingCommand.isX12RoTGUID(guid)
                        || IPMIMessagingCommand.isX12RoTHW1GUID(guid)
                        || IPMIMessagingCommand.isX12RoTHW2GUID(guid)
                        || IPMIMessagingCommand.isAST2600GUID(guid)
                        || IPMIMessagingCommand.isAST2600HW1GUID(guid)
                        || IPMIMessagingCommand.isB12RoTHW1GUID(guid)
                        || IPMIMessagingCommand.isB12AST2600GUID(guid)
                        || IPMIMessagingCommand.isX12DGOGUID(guid)
                        || IPMIMessagingCommand.isH12SSFFGUID(guid)
                        || IPMIMessagingCommand.isH12SSFRGUID(guid)
                        || IPMIMessagingCommand.isB12AST2600MAC1GUID(guid)
                        || IPMIMessagingCommand.isAST2600HW1ROT20GUID(guid)
                        || IPMIMessagingCommand.isX12DSCGUID(guid)
                        || IPMIMessagingCommand.isH12SSGGUID(guid)
                        || IPMIMessagingCommand.isX12DGQGUID(guid)
                        || IPMIMessagingCommand.isH12DSGGUID(guid)
                        || IPMIMessagingCommand.isX13ROTGUID(guid)
                        || IPMIMessagingCommand.isX13ROTHW1GUID(guid)
                        || IPMIMessagingCommand.isX13ROTMAC1GUID(guid)
                        || IPMIMessagingCommand.isX13ROT8WAYSGUID(guid)
                        || IPMIMessagingCommand.isX12SPTGUID(guid)
                        || IPMIMessagingCommand.isB13AST2600RoTGUID(guid)
                        || IPMIMessagingCommand.isB14AST2600RoT20GUID(guid)
                        || IPMIMessagingCommand.isH13ROTMAC12GUID(guid)
                        || IPMIMessagingCommand.isH13ROTMAC34GUID(guid)
                        || IPMIMessagingCommand.isR12OpenBMCGUID(guid)
                        || IPMIMessagingCommand.isR12OpenBMCRoTGUID(guid)
                        || IPMIMessagingCommand.isR13OpenBMCGUID(guid)
                        || IPMIMessagingCommand.isX12DGUGUID(guid)
                        || IPMIMessagingCommand.isB3SD1GUID(guid)
                        || IPMIMessagingCommand.isB4SA1GUID(guid)
                        || IPMIMessagingCommand.isX13DeltaNextGUID(guid)
                        || IPMIMessagingCommand.isH13DeltaNextGUID(guid)
                        || IPMIMessagingCommand.isH13DeltaNextHW1GUID(guid)
                        || IPMIMessagingCommand.isH13AST2600HW1Rot20GUID(guid)
                        || IPMIMessagingCommand.isH14AST2600ROT20HW2GUID(guid)
                        || IPMIMessagingCommand.isX13AST2600ROT20LegoGUID(guid)
                        || IPMIMessagingCommand.isX13AST2600RoTSBBGUID(guid)
                        || IPMIMessagingCommand.isG1AST2600ROT20LegoGUID(guid)
                        || IPMIMessagingCommand.isX14AST2600ROT20HW1GUID(guid)
                        || IPMIMessagingCommand.isX14AST2600RoT20HW2GUID(guid)
                        || IPMIMessagingCommand.isX14AST2600RoT20GD3GUID(guid)
                        || IPMIMessagingCommand.isX14AST2600RoT20DCMHSGUID(guid)
                        || IPMIMessagingCommand.isX14AST2600RoT20MAC1GUID(guid)
                        || IPMIMessagingCommand.isJBOF2600GUID(guid)
                        ) {
                    // GUIDs in the long list above read the version through the RoT CPLD command.
                    info.setCPLD(mIpmiOEMCommand.getRotCPLDversion());
                } else if (IPMIMessagingCommand.isX12AST2600NonRoT(guid) || IPMIMessagingCommand.isH13GUID(guid)) {
                    // X12 AST2600 non-RoT and H13 boards read the Tatlow CPLD version over the
                    // I2C/PMBus command.
                    info.setCPLD(mIpmii2cPMBusCommand.getTatlowCPLDVersion());
                } else if (IPMIMessagingCommand.isHGIMEZZGUID(guid)) {
                    String cpldVersion = mIpmii2cPMBusCommand.getHGICarrierBoardCPLDVersion();
                    info.setCPLD(cpldVersion);
                } else {
                    // Any GUID not matched above falls back to the generic CPLD read.
                    String cpldVersion = mIpmii2cPMBusCommand.getCPLDversion();
                    info.setCPLD(cpldVersion);
                }
            } else {
                String sasPLLversion = mIpmii2cPMBusCommand.getPLLDversion2500();
                info.setCPLD(sasPLLversion);
            }

            // The MAC count picks the path. A count of 0 returns now, with no MAC or IPv6 lists
            // set. A count of 2 to 4 derives the extra MACs from the system MAC and returns before
            // the IPv6 step. Any other count, including 1 and negative byte values, goes on to the
            // "other system MACs" read.
            byte macNumber = mIpmiOEMCommand.getNumberOfMacBy3021();

            if (macNumber == 0) {
                return info;
            }

            //System
            byte[] systemMAC = mIpmiOEMCommand.getSystemMACAddress();

            if (systemMAC != null) {
                // Formats the first six bytes as colon-separated hex pairs.
                macs.add(ByteUtility.byteToHex(systemMAC[0]) + ":" + ByteUtility.byteToHex(systemMAC[1])
                        + ":" + ByteUtility.byteToHex(systemMAC[2]) + ":" + ByteUtility.byteToHex(systemMAC[3])
                        + ":" + ByteUtility.byteToHex(systemMAC[4]) + ":" + ByteUtility.byteToHex(systemMAC[5]));
            }

            // Further MACs follow the system MAC by incrementing its last byte
            if (macNumber > 1 && macNumber <= 4) {
                byte[] others = new byte[1];

                // A null system MAC skips the loop, so the list is set empty.
                for (int i = 0; systemMAC != null && i < macNumber - 1; i++) {
                    // Adds i + 1 to the last byte, and the byte cast wraps without carrying into
                    // byte 4. With a last byte of 0x10 and macNumber 3, this yields 0x11 and 0x12.
                    // With 0xFE it yields 0xFF and then 0x00.
                    others[0] = (byte) (systemMAC[5] + i + 1);
                    macs.add(ByteUtility.byteToHex(systemMAC[0]) + ":" + ByteUtility.byteToHex(systemMAC[1])
                            + ":" + ByteUtility.byteToHex(systemMAC[2]) + ":" + ByteUtility.byteToHex(systemMAC[3])
                            + ":" + ByteUtility.byteToHex(systemMAC[4]) + ":" + ByteUtility.byteToHex(others[0]));
                }

                info.setSystemMACs(macs);
                return info;
            }

            // Other system MACs, 6 bytes each
            byte ketValue = mIpmiOEMCommand.getOtherSystemMacNumber();

            // Zero or negative counts add nothing, but the list is still set and IPv6 is still
            // read.
            if (ketValue > 0) {
                byte[] macAddress = mIpmiOEMCommand.getOtherSystemMacAddress();

                if (macAddress != null) {
                    for (int i = 0; i < ketValue; i += 1) {
                        // MAC i starts at byte 6 * i, so with ketValue 3 it reads bytes 0–5, 6–11
                        // and 12–17. A reply shorter than 6 * ketValue bytes throws inside the
                        // loop and ends in the outer catch before the MACs are set.
                        final int offset = 6 * i;
                        macs.add(ByteUtility.byteToHex(macAddress[offset]) + ":" + ByteUtility.byteToHex(macAddress[1 + offset])
                                + ":" + ByteUtility.byteToHex(macAddress[2 + offset]) + ":" + ByteUtility.byteToHex(macAddress[3 + offset])
                                + ":" + ByteUtility.byteToHex(macAddress[4 + offset]) + ":" + ByteUtility.byteToHex(macAddress[5 + offset]));
                    }
                }
            }

            info.setSystemMACs(macs);

            final LinkedList<String> ipv6s = mIpmiOEMCommand.getIPv6Address();
            // Copies the linked list into an ArrayList for the summary. A null list would throw
            // here, after the MACs are already stored.
            info.setIPv6s(new ArrayList<>(ipv6s));
        } catch (Exception e) {
            IPMILog.LogW(PREFIX, "[getBMCSummary] " + e);
        }

        return info;
    }

    /**
     * Returns null when data is null, empty or starts with a zero byte. Otherwise the whole array
     * is decoded with the platform default charset, trailing bytes included. Because data[0] is a
     * signed byte, a first byte of 0x80 or above gives a negative code point, Character.toChars
     * throws, and the catch returns null. An empty array also ends in the catch.
     */
    private String getSummaryValue(byte[] data) {
        String item = null;

        try {
            char[] ch;

            if (data != null) {
                ch = Character.toChars(data[0]);

                if (ch[0] != 0) {
                    item = new String(data);
                }
            }
        } catch (Exception e) {
            item = null;
            IPMILog.LogW(PREFIX, "[getSummaryValue] " + e);
        }

        return item;
    }
}
