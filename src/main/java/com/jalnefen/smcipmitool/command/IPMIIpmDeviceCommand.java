/*
 * Drives one management controller over IPMI and Redfish. It covers power and UID LED actions, the
 * ACPI string and chassis power state, fan mode, and the boot device choice. Each IPMI method
 * builds new chassis, global or OEM command objects on the IPMI interface taken from the inherited
 * mIpmiCMMOEMCommand. AC cycle alone goes over HTTPS to the Redfish service at the configured
 * address, using Basic credentials from mConfig. Boot devices cross the public API as int
 * BOOTOPTION_* indices, which two private helpers map to and from GlobalDefine.BootDevice. The one
 * mutable field, bChassisStatus, is refreshed only by getAcpi.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.kvm.TLSConnection;
import com.jalnefen.smcipmitool.type.IPMITypeAcpi;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIOEMCommand;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Most failures become a Toast on mContext plus a false or default return instead of an exception;
 * getFanMode and getFanModeCapability are the two methods that let errors propagate to the caller.
 */
public class IPMIIpmDeviceCommand extends IPMICommand {
    private static final String PREFIX = "[IPMIIpmDeviceCommand]";

    /**
     * Boot option indices run from 0, with 0 to 7 legacy and 8 to 13 UEFI, and 14 is the fallback
     * for anything unmapped; getBootDeviceIndex and getBootDeviceEnum must stay in step with these
     * values.
     */
    public static final int BOOTOPTION_PXE = 0;
    public static final int BOOTOPTION_HD = 1;
    public static final int BOOTOPTION_CDDVD = 2;
    public static final int BOOTOPTION_BIOS = 3;
    public static final int BOOTOPTION_USB_KEY = 4;
    public static final int BOOTOPTION_USB_HDD = 5;
    public static final int BOOTOPTION_USB_FLOPPY = 6;
    public static final int BOOTOPTION_USB_CDDVD = 7;

    public static final int BOOTOPTION_UEFI_USB_KEY = 8;
    public static final int BOOTOPTION_UEFI_CD_DVD = 9;
    public static final int BOOTOPTION_UEFI_HD = 10;
    public static final int BOOTOPTION_UEFI_USB_HDD = 11;
    public static final int BOOTOPTION_UEFI_USB_CDDVD = 12;
    public static final int BOOTOPTION_UEFI_PXE = 13;

    public static final int BOOTOPTION_NONE = 14;
    // Fan Mode Setting
    private final static byte STANDARD = 0;
    private final static byte FULL = 1;
    private final static byte OPTIMAL = 2;
    private final static byte PUE2_OPTIMAL = 3;
    private final static byte HEAVY_IO = 4;
    private final static byte PUE3_OPTIMAL = 5;
    private final static byte LIQUID_COOLING = 6;
    private final static byte SMART_SPEED = 7;

    /**
     * Last power state seen by getAcpi; a null reply or non-zero completion code leaves the
     * earlier value in place, so it reads false until one query succeeds.
     */
    private boolean bChassisStatus = false;

    public IPMIIpmDeviceCommand(Context context, String ip,
                                String userName, String passWord, String sKeyword, boolean bNeedKeyword) {
        super(context, ip, userName, passWord, sKeyword, bNeedKeyword);
    }

    /**
     * Returns whether the requested action succeeded, logging Done or Failed either way; enum
     * values with no case below leave ret false without sending anything.
     */
    public boolean firePowerCommand(IPMITypeEnum.POWER power) {
        IPMILog.LogD(PREFIX, power.name());

        // All three objects share one IPMI interface, and only the one matching the requested
        // action is used.
        IPMIChassisCommand chassisCmd = new IPMIChassisCommand(mIpmiCMMOEMCommand.getIPMIInterface());
        IPMIGlobalCommand globalCmd = new IPMIGlobalCommand(mIpmiCMMOEMCommand.getIPMIInterface());
        IPMIOEMCommand oemCmd = new IPMIOEMCommand(mIpmiCMMOEMCommand.getIPMIInterface());
        boolean ret = false;        // for log
        switch(power) {
            case reset:
                ret = chassisCmd.reset();
                break;
            case power_up:
                ret =chassisCmd.powerUp();
                break;
            case power_down:
                ret = chassisCmd.powerDown();
                break;
            case shutdown:
                ret = chassisCmd.softShutdown();
                break;
            case power_cycle:
                ret = chassisCmd.powerCycle();
                break;
            // AC cycle makes no IPMI call; it goes through the Redfish POST in setToACCycle, so it
            // depends on HTTPS reaching the host with the stored user name and password.
            case ac_cycle:
                ret = setToACCycle();
                break;
            case cold_reset:
                ret = globalCmd.coldReset();
                break;
            case blinking_on:
                ret = oemCmd.enableUIDLED();
                break;
            case blinking_off:
                ret = oemCmd.disableUIDLED();
                break;
            // Reaching default from here only breaks, so ret keeps the result of clearing the
            // intrusion flag.
            case intrusion_reset:
                ret = oemCmd.clearChassisIntrusion();
            default:
                break;
        }
        if(ret) {
            IPMILog.LogD(PREFIX, "Done");
        } else {
            IPMILog.LogD(PREFIX, "Failed");
        }
        return ret;
    }

    /**
     * Builds the ACPI view from two separate queries: the ACPI system state string, and the power
     * bit from the chassis status.
     */
    public IPMITypeAcpi getAcpi() {
        IPMIGlobalCommand globalCmd = new IPMIGlobalCommand(mIpmiCMMOEMCommand.getIPMIInterface());
        IPMIChassisCommand chassisCommand = new IPMIChassisCommand(mIpmiCMMOEMCommand.getIPMIInterface());

        // Stays empty when getACPI returns null, so callers get an empty string rather than null.
        String acpiString = "";
        ACPIInfo acpiInfo = globalCmd.getACPI();
        if(acpiInfo != null)
            acpiString = acpiInfo.getSystemStateInfo();
        IPMIMessage message = chassisCommand.getChassisStatusCommand();
        if (message != null) {
            // 0xC1, the IPMI invalid-command completion code, is handled like every other non-zero
            // code: bChassisStatus is not touched.
            switch (message.completionCode) {
                case 0:
                    // In the IPMI Get Chassis Status reply, bit 0 of the first data byte is the
                    // power-on flag; for example 0x61 & 0x01 gives 1, so setChassisStatus stores
                    // true.
                    int chassisStatus = message.data[0] & 0x01;
                    this.setChassisStatus(chassisStatus);
                    break;
                case (byte) 0xc1:
                    break;
                default:
                    break;
            }
        }
        IPMITypeAcpi acpi = new IPMITypeAcpi();
        acpi.setAcpi(acpiString);
        acpi.setChassisStatus(bChassisStatus);
        acpi.setIP(mConfig.getIp());
        return acpi;
    }

    /**
     * Any exception from the OEM call reaches the caller unchanged, unlike setFanMode, which turns
     * failures into a toast.
     */
    public byte getFanMode() throws Exception {
        IPMIOEMCommand oemCmd = new IPMIOEMCommand(mIpmiCMMOEMCommand.getIPMIInterface());
        return oemCmd.getFANSpeedMode();
    }

    public byte getFanModeCapability() throws IPMIException {
        IPMIOEMCommand oemCmd = new IPMIOEMCommand(mIpmiCMMOEMCommand.getIPMIInterface());
        return oemCmd.getFANSpeedModeCapability();
    }

    /**
     * Returns true on success, and also for any index outside 0 to 7, which sends nothing and only
     * logs. An exception from the BMC becomes false plus a toast naming the mode.
     */
    public boolean setFanMode(byte index) {
        IPMILog.LogD(PREFIX, "[setFanMode] " + index);

        IPMIOEMCommand oemCmd = new IPMIOEMCommand(mIpmiCMMOEMCommand.getIPMIInterface());
        boolean ret = true;

        // The index is sent as the raw mode byte; for example 2 matches OPTIMAL and calls
        // setFANSpeedMode(2). Adding a mode needs both a constant above and a case here.
        switch(index) {
            case STANDARD:
                try {
                    oemCmd.setFANSpeedMode(STANDARD);
                } catch (Exception e) {
                    ret = false;
                    Toast.makeText(mContext, mContext.getString(R.string.standard_speed_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            case FULL:
                try {
                    oemCmd.setFANSpeedMode(FULL);
                } catch (Exception e) {
                    ret = false;
                    Toast.makeText(mContext, mContext.getString(R.string.full_speed_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            case OPTIMAL:
                try {
                    oemCmd.setFANSpeedMode(OPTIMAL);
                } catch (Exception e) {
                    ret = false;
                    Toast.makeText(mContext, mContext.getString(R.string.optimal_speed_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            case PUE2_OPTIMAL:
                try {
                    oemCmd.setFANSpeedMode(PUE2_OPTIMAL);
                } catch (Exception e) {
                    ret = false;
                    Toast.makeText(mContext, mContext.getString(R.string.pue2_optimal_speed_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            case HEAVY_IO:
                try {
                    oemCmd.setFANSpeedMode(HEAVY_IO);
                } catch (Exception e) {
                    ret = false;
                    Toast.makeText(mContext, mContext.getString(R.string.heavy_io_speed_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            case PUE3_OPTIMAL:
                try {
                    oemCmd.setFANSpeedMode(PUE3_OPTIMAL);
                } catch (Exception e) {
                    ret = false;
                    Toast.makeText(mContext, mContext.getString(R.string.pue3_optimal_speed_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            case LIQUID_COOLING:
                try {
                    oemCmd.setFANSpeedMode(LIQUID_COOLING);
                } catch (Exception e) {
                    ret = false;
                    Toast.makeText(mContext, mContext.getString(R.string.liquid_cooling_speed_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            case SMART_SPEED:
                try {
                    oemCmd.setFANSpeedMode(SMART_SPEED);
                } catch (Exception e) {
                    ret = false;
                    Toast.makeText(mContext, mContext.getString(R.string.smart_speed_speed_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                IPMILog.LogD(PREFIX, "nothing change");
                break;
        }
        return ret;
    }

    /**
     * Returns a BOOTOPTION_* index; if either query throws, bootDevice stays NONE and the result
     * is BOOTOPTION_NONE (14).
     */
    public int getBootDeviceOption() {
        IPMIOEMCommand oemCmd = new IPMIOEMCommand(mIpmiCMMOEMCommand.getIPMIInterface());
        IPMIChassisCommand chassisCommand = new IPMIChassisCommand(mIpmiCMMOEMCommand.getIPMIInterface());
        GlobalDefine.BootDevice bootDevice= GlobalDefine.BootDevice.NONE;

        try {
            // The result of the OEM isOlderBootOptionDevice query is passed straight through to
            // the chassis read; an exception from either call lands in the catch.
            bootDevice = chassisCommand.getBootDeviceOption(oemCmd.isOlderBootOptionDevice());
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.bootoption_get_fail), Toast.LENGTH_SHORT).show();
        }

        int ret = getBootDeviceIndex(bootDevice);

        return ret;
    }

    /**
     * The index goes through getBootDeviceEnum, so an unknown index such as 99 is sent to the
     * chassis as NONE rather than rejected here.
     */
    public boolean setBootDeviceOption(int index) {
        IPMIOEMCommand oemCmd = new IPMIOEMCommand(mIpmiCMMOEMCommand.getIPMIInterface());
        IPMIChassisCommand chassisCommand = new IPMIChassisCommand(mIpmiCMMOEMCommand.getIPMIInterface());
        boolean ret = false;

        ret = chassisCommand.setBootDeviceOption(getBootDeviceEnum(index), oemCmd.isOlderBootOptionDevice());
        if(!ret) {
            Toast.makeText(mContext, mContext.getString(R.string.bootoption_set_fail), Toast.LENGTH_SHORT).show();
        } else {
            // keepBootFlagValidBit runs only after the set succeeds. Both failures show the same
            // toast and return false, so the caller cannot tell which step failed.
            ret = chassisCommand.keepBootFlagValidBit();
            if(!ret) {
                Toast.makeText(mContext, mContext.getString(R.string.bootoption_set_fail), Toast.LENGTH_SHORT).show();
            }
        }
        return ret;
    }

    /**
     * Fetches Redfish ResetActionInfo and returns true only if some entry in Parameters lists
     * ACCycle among its AllowableValues. Any error, non-200 status or missing field yields false.
     */
    public boolean isACCycleSupported() {
        String ps;
        HttpURLConnection u = null;

        // An address containing a colon is taken as IPv6, so it is bracketed for the URL and given
        // a %wlan zone suffix; an IPv4 address or host name is used as is.
        if (mConfig.getIp().contains(":")) { // IPv6
            ps = "https://" + "[" + mConfig.getIp() + "%wlan]";
        } else {
            ps = "https://" + mConfig.getIp();
        }

        try {
                // TLSConnection.build() is called before the HTTPS connection is opened.
                TLSConnection.build();
                URL url = new URL(ps + "/redfish/v1/Systems/1/Actions/Oem/OemSystemExtensions/ResetActionInfo");
                u = (HttpURLConnection) url.openConnection();
                u.setRequestMethod("GET");

                String userName = mConfig.getUserName().trim();
                String upassword = mConfig.getPassword().trim();
                String mLoginString =  userName + ":" + upassword;
                // NO_WRAP keeps the Base64 output on one line; a line break would corrupt the
                // Authorization header. Credentials are trimmed, so leading or trailing spaces are
                // never sent.
                byte[] mByte = Base64.encode(mLoginString.getBytes(), Base64.NO_WRAP);

                u.setRequestProperty("Authorization", "Basic " + new String(mByte));

                StringBuilder response = new StringBuilder();
                // For an error status, HttpURLConnection.getInputStream throws IOException. It is
                // logged here and the body stays empty, and the status check below then skips
                // parsing.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(u.getInputStream()))) {
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                } catch (IOException e) {
                    IPMILog.LogD(PREFIX, "BufferedReader: " + e);
                }
                if (u.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ObjectMapper mapper = new ObjectMapper();
                    JsonNode rootNode = mapper.readTree(response.toString());
                    // path returns a missing node rather than null when Parameters is absent, so
                    // the isArray test just fails and no null check is needed.
                    JsonNode params = rootNode.path("Parameters");

                    if (params.isArray()) {
                        for (JsonNode param : params) {
                            JsonNode allowableValues = param.path("AllowableValues");
                            if (allowableValues.isArray()) {
                                Iterator<JsonNode> iter = allowableValues.elements();
                                while (iter.hasNext()) {
                                    String value = iter.next().asText();
                                    // The match is exact and case sensitive: "ACCycle" counts, but
                                    // "AcCycle" or a value with spaces around it does not.
                                    if (value.equals("ACCycle"))
                                        return true;
                                }
                            }
                        }
                    }
                }
        } catch (Exception e) {
            IPMILog.LogD(PREFIX, "isACCycleSupported(): " + e);
        } finally {
            // The finally block runs even on the early return true, so the connection is released
            // on every path.
            closeConnection(u);
        }
        return false;
    }

    /**
     * Posts ResetType ACCycle to the Redfish OEM reset action and treats any 2xx status as
     * success; every exception gives false.
     */
    public boolean setToACCycle() {
        String ps;
        HttpURLConnection u = null;

        if (mConfig.getIp().contains(":")) { // IPv6
            ps = "https://" + "[" + mConfig.getIp() + "%wlan]";
        } else {
            ps = "https://" + mConfig.getIp();
        }

        try {
                TLSConnection.build();

                URL url = new URL(ps + "/redfish/v1/Systems/1/Actions/Oem/OemSystemExtensions.Reset");
                u = (HttpURLConnection) url.openConnection();
                u.setRequestMethod("POST");
                String userName = mConfig.getUserName().trim();
                String upassword = mConfig.getPassword().trim();
                String mLoginString =  userName + ":" + upassword;
                byte[] mByte = Base64.encode(mLoginString.getBytes(), Base64.NO_WRAP);

                u.setRequestProperty("Authorization", "Basic " + new String(mByte));

            /* Set content-type, accept-type */
                u.setRequestProperty("Content-Type", "application/json");
                u.setRequestProperty("Accept", "application/json");
                // Without setDoOutput(true), getOutputStream would throw and no JSON body could be
                // sent.
                u.setDoOutput(true);
                try (DataOutputStream wr = new DataOutputStream(u.getOutputStream())) {
                    String body = "{\"ResetType\":\"ACCycle\"}";
                    wr.writeBytes(body);
                    wr.flush();
                } catch (Exception e) {
                    IPMILog.LogD(PREFIX, "DataOutputStream: " + e);
                }

                StringBuilder response = new StringBuilder();
                // The response body is read to the end but never inspected; only the status code
                // below matters.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(u.getInputStream()))) {
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                } catch (IOException e) {
                    IPMILog.LogD(PREFIX, "BufferedReader: " + e);
                }
                int statusCode = u.getResponseCode();
                // Any 2xx status counts, so 200, 202 and 204 from the BMC all return true.
                if (statusCode >= 200 && statusCode < 300) {
                    return true;
                }
        } catch (Exception e) {
           // Exceptions here are not logged, unlike in isACCycleSupported, so the caller only sees
           // false.
           return false;
        } finally {
            closeConnection(u);
        }
        return false;
    }

    /**
     * Null arrives when an exception came before openConnection assigned the connection, so there
     * is nothing to release.
     */
    private void closeConnection(HttpURLConnection u) {
        if (u == null) {
            return;
        }
        try {
            // The error stream, present after an error status, is closed before disconnect; a
            // failed close is logged and disconnect still runs.
            InputStream es = u.getErrorStream();
            if (es != null) {
                es.close();
            }
        } catch (IOException e) {
            IPMILog.LogD(PREFIX, "closeConnection: " + e);
        }
        u.disconnect();
    }

    /**
     * Maps a device read from the chassis to its BOOTOPTION_* index. NONE, null and any value
     * without a branch all give BOOTOPTION_NONE (14).
     */
    private int getBootDeviceIndex(GlobalDefine.BootDevice bootDevice) {
        int ret = BOOTOPTION_NONE;

        if(bootDevice == GlobalDefine.BootDevice.PXE)
            ret = BOOTOPTION_PXE;
        else if(bootDevice == GlobalDefine.BootDevice.HD_DEFAULT)
            ret = BOOTOPTION_HD;
        else if(bootDevice == GlobalDefine.BootDevice.CD_DVD)
           ret = BOOTOPTION_CDDVD;
        else if(bootDevice == GlobalDefine.BootDevice.BIOS)
            ret = BOOTOPTION_BIOS;
        else if(bootDevice == GlobalDefine.BootDevice.USB_KEY)
            ret = BOOTOPTION_USB_KEY;
        else if(bootDevice == GlobalDefine.BootDevice.USB_HDD)
            ret = BOOTOPTION_USB_HDD;
        else if(bootDevice == GlobalDefine.BootDevice.USB_FLOPPY)
            ret = BOOTOPTION_USB_FLOPPY;
        else if(bootDevice == GlobalDefine.BootDevice.USB_CD_DVD)
            ret = BOOTOPTION_USB_CDDVD;
        else if (bootDevice == GlobalDefine.BootDevice.UEFI_USB_KEY)
            ret = BOOTOPTION_UEFI_USB_KEY;
        else if (bootDevice == GlobalDefine.BootDevice.UEFI_CD_DVD)
            ret = BOOTOPTION_UEFI_CD_DVD;
        else if (bootDevice == GlobalDefine.BootDevice.UEFI_HD)
            ret = BOOTOPTION_UEFI_HD;
        else if (bootDevice == GlobalDefine.BootDevice.UEFI_USB_HDD)
            ret = BOOTOPTION_UEFI_USB_HDD;
        else if (bootDevice == GlobalDefine.BootDevice.UEFI_USB_CDDVD)
            ret = BOOTOPTION_UEFI_USB_CDDVD;
        else if (bootDevice == GlobalDefine.BootDevice.UEFI_PXE)
            ret = BOOTOPTION_UEFI_PXE;
        return ret;
    }

    /**
     * Inverse of getBootDeviceIndex: for example index 10 becomes UEFI_HD, while 14 or any value
     * outside 0 to 13 becomes NONE.
     */
    private GlobalDefine.BootDevice getBootDeviceEnum(int index) {
        GlobalDefine.BootDevice ret = GlobalDefine.BootDevice.NONE;

        if(index == BOOTOPTION_PXE)
            ret = GlobalDefine.BootDevice.PXE;
        else if(index == BOOTOPTION_HD)
            ret = GlobalDefine.BootDevice.HD_DEFAULT;
        else if(index == BOOTOPTION_CDDVD)
            ret = GlobalDefine.BootDevice.CD_DVD;
        else if(index == BOOTOPTION_BIOS)
            ret = GlobalDefine.BootDevice.BIOS;
        else if(index == BOOTOPTION_USB_KEY)
            ret = GlobalDefine.BootDevice.USB_KEY;
        else if(index == BOOTOPTION_USB_HDD)
            ret = GlobalDefine.BootDevice.USB_HDD;
        else if(index == BOOTOPTION_USB_FLOPPY)
            ret = GlobalDefine.BootDevice.USB_FLOPPY;
        else if(index == BOOTOPTION_USB_CDDVD)
            ret = GlobalDefine.BootDevice.USB_CD_DVD;
        else if (index == BOOTOPTION_UEFI_USB_KEY)
            ret = GlobalDefine.BootDevice.UEFI_USB_KEY;
        else if (index == BOOTOPTION_UEFI_CD_DVD)
            ret = GlobalDefine.BootDevice.UEFI_CD_DVD;
        else if (index == BOOTOPTION_UEFI_HD)
            ret = GlobalDefine.BootDevice.UEFI_HD;
        else if (index == BOOTOPTION_UEFI_USB_HDD)
            ret = GlobalDefine.BootDevice.UEFI_USB_HDD;
        else if (index == BOOTOPTION_UEFI_USB_CDDVD)
            ret = GlobalDefine.BootDevice.UEFI_USB_CDDVD;
        else if (index == BOOTOPTION_UEFI_PXE)
            ret = GlobalDefine.BootDevice.UEFI_PXE;

        return ret;
    }

    /**
     * Any non-zero value counts as powered on; getAcpi passes only the masked bit, so in practice
     * the value is 0 or 1.
     */
    private void setChassisStatus(int power) {
        if (power != 0) {
            bChassisStatus = true;
        } else {
            bChassisStatus = false;
        }
    }
}
