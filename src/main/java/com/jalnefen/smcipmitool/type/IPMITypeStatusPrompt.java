/*
 * Queries one BMC over IPMI on a background thread and reports a status snapshot to a single
 * observer. The constructor builds the connection config and resolves credentials. Then run calls
 * updateStatus, which first probes the system GUID to label the firmware type and decide whether
 * the BMC exists. It then opens a session and fills in the name, ACPI state, chassis power, power
 * draw, firmware version and twin support, each from its own guarded query. When updateStatus
 * returns true, the nested observable decrements a count shared by all instances and hands this
 * object to the observer, and getRefreshStatus reports when no constructed instance is still
 * outstanding.
 */
package com.jalnefen.smcipmitool.type;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnefen.smcipmitool.GlobalVariable;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMITwinProCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.util.StringUtil;

import java.util.Observable;
import java.util.Observer;

public class IPMITypeStatusPrompt extends Thread {

    private final static String PREFIX = "[IPMITypeStatusPrompt]";
    /**
     * Timeout and retry count go both into the session config and into the GUID probe in
     * getFWType.
     */
    private final int mTimeout = 5;
    private final int mRetry = 2;

    private String mIp;
    private String mbName;
    private String acpi;
    private String powerW;
    private String fwVer;
    private String fwType;
    private boolean bExist;
    private boolean bOnLine;
    private boolean bTwin;
    private boolean bChassisStatus;
    private StatusObservable mStatusObservable;
    /**
     * Shared by every instance under the class lock: each constructor with arguments increments it
     * and updateFinish decrements it; the no-argument constructor does not touch it.
     */
    private static int mObserverCount = 0;
    private Context mContext;
    /**
     * updateStatus writes the resolved board name into this shared singleton's systemName.
     */
    private final GlobalVariable globalVariable = GlobalVariable.getInstance();

    // IPMI define for configuration file
    IPMIInterfaceConfig mConfig;

    public IPMITypeStatusPrompt() {

    }

    /**
     * Precondition: the unit's port must parse as a decimal int, otherwise Integer.parseInt throws
     * NumberFormatException once the config holds only its IP.
     */
    public IPMITypeStatusPrompt(Context mContext, IPMITypeGroup mGroupUnit,
                                IPMITypeBmcUnit mBmcUnit, Observer mObserver) {
        // Key for decoding group-level and preference credentials; credentials stored on the unit
        // itself are decoded with the unit's trimmed IP instead.
        String encode = "KEY_PLACEHOLDER_";
        mConfig = new IPMIInterfaceConfig();
        mConfig.setIp(mBmcUnit.getIP());
        mConfig.setPort(Integer.parseInt(mBmcUnit.getPort()));
        mConfig.setTimeout(mTimeout);
        mConfig.setRetry(mRetry);
        mConfig.setSmcRAKP(mBmcUnit.isRAKP());
        mIp = mBmcUnit.getIP();
        this.mContext = mContext;
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Fallback credentials from the default shared preferences, defaulting to an empty string
        // when the key is absent.
        String gUser = mPreferences.getString("UserPref", "");
        String gPW = mPreferences.getString("PWPref", "");
        //user
        if (mBmcUnit.getUser() != null && !mBmcUnit.getUser().isEmpty()) {
            // Precedence for the user name, and likewise below for the password: a non-empty value
            // on the unit, then a non-empty value on the group (the group may be null), then the
            // preference value even if it is empty.
            mConfig.setUserName(mConfig.decode(mBmcUnit.getIP().trim(), mBmcUnit.getUser()));
        } else if (mGroupUnit != null && mGroupUnit.getUser() != null && !mGroupUnit.getUser().isEmpty()) {
            mConfig.setUserName(mConfig.decode(encode, mGroupUnit.getUser()));
        } else {
            mConfig.setUserName(mConfig.decode(encode, gUser));
        }
        //password
        if (mBmcUnit.getPW() != null && !mBmcUnit.getPW().isEmpty()) {
            mConfig.setPassword(mConfig.decode(mBmcUnit.getIP().trim(), mBmcUnit.getPW()));
        } else if (mGroupUnit != null && mGroupUnit.getPW() != null && !mGroupUnit.getPW().isEmpty()) {
            mConfig.setPassword(mConfig.decode(encode, mGroupUnit.getPW()));
        } else {
            mConfig.setPassword(mConfig.decode(encode, gPW));
        }
        // Defaults reported when a query fails or the BMC is unreachable; the getters return these
        // until updateStatus replaces them.
        mbName = "";
        acpi = "";
        powerW = "";
        fwVer = "";
        fwType = "";
        bOnLine = false;
        bExist = false;
        bTwin = false;
        bChassisStatus = false;
        // The observable holds the only reference to the observer and notifies it once.
        mStatusObservable = new StatusObservable(mObserver, this);
        // Counted under the class lock so concurrent constructors and finishing threads update the
        // shared count consistently.
        synchronized (IPMITypeStatusPrompt.class) {
            mObserverCount++;
        }
    }

    @Override
    public void run() {
        // updateStatus returns true on every path, so each run notifies the observer, including
        // for unreachable or absent BMCs; a false return would leave mObserverCount raised.
        if (updateStatus()) {
            mStatusObservable.updateFinish();
        }
    }

    /**
     * When called directly it runs on the caller's thread and sends no notification; only run adds
     * that.
     */
    public boolean updateStatus() {

        // The GUID probe sets bExist as a side effect, so it must run before this check; a BMC
        // with no GUID reply is reported as not existing, stays offline, and never gets a session.
        fwType = getFWType();
        if (!bExist) {
            IPMILog.LogD(PREFIX, "not exist");
            return true;
        }

        // These command objects are constructed with a null interface; only sOEMObject is wired by
        // the session factory, and the others borrow its interface below.
        IPMIOEMCommand sOEMObject = new IPMIOEMCommand(null);
        IPMIGlobalCommand sGlobalObject = new IPMIGlobalCommand(null);
        IPMINM20Command sNM20Object = new IPMINM20Command(null);
        IPMIChassisCommand sCSObject = new IPMIChassisCommand(null);
        IPMITwinProCommand sTwinProObject = new IPMITwinProCommand(null);
        IPMIFRUCommand sFRUObject = new IPMIFRUCommand(null);

        ISessionController sessionController;
        try {
            // A failure here leaves the BMC reported as existing but offline; the message text
            // only selects which warning is logged.
            sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(mConfig, sOEMObject);
        } catch (Exception e) {
            String es = e.getMessage();
            if (es != null && es.contains("connect"))
                IPMILog.LogW(PREFIX, mConfig.getIp() + " Connect fail");
            else if (es != null && es.contains("login"))
                IPMILog.LogW(PREFIX, mConfig.getIp() + " Login fail");
            bOnLine = false;
            return true;
        }

        if (sessionController == null) {
            bOnLine = false;
            return true;
        } else {
            bOnLine = true;
        }

        // Must follow successful session creation so the other commands share the OEM object's
        // logged-in interface instead of the null one they were built with.
        sGlobalObject.setIPMIInterface(sOEMObject.getIPMIInterface());
        sNM20Object.setIPMIInterface(sOEMObject.getIPMIInterface());
        sCSObject.setIPMIInterface(sOEMObject.getIPMIInterface());
        sTwinProObject.setIPMIInterface(sOEMObject.getIPMIInterface());
        sFRUObject.setIPMIInterface(sOEMObject.getIPMIInterface());

        // mbName
        try {
            // Prefers the FRU product part/model number; a blank value falls back to the OEM board
            // model, and any exception (including a null FRU reply) leaves the name empty.
            FRUInfo fruInfo = sFRUObject.getFRUData();
            String getName = new String(fruInfo.fru.product.productPartModelNumber);
            if (StringUtil.isNotBlank(getName)) {
                mbName = getName;
            } else {
                mbName = sOEMObject.getBoardModel();
            }
            if (mbName == null) {
                mbName = "";
            }
            // Each successful read overwrites the shared name, so with several prompts the value
            // depends on which one writes last.
            globalVariable.systemName = mbName;
        } catch (Exception e) {
            mbName = "";
            IPMILog.LogD(PREFIX, "updateStatus(): " + e.getMessage());
        }

        // ACPI
        try {
            // A null reply keeps the previous acpi value instead of clearing it, while an
            // exception empties it.
            ACPIInfo acpiInfo = sGlobalObject.getACPI();
            if (acpiInfo != null) {
                acpi = acpiInfo.getSystemStateInfo();
            }
        } catch (Exception e) {
            acpi = "";
        }

        // chassis status (is power on?)
        try {
            IPMIMessage ipmiMessage = sCSObject.getChassisStatusCommand();
            if (ipmiMessage != null) {
                if (ipmiMessage.completionCode == 0) {
                    // Bit 0 of the first response byte decides power: data[0]=0x21 gives 1 (on),
                    // 0x20 gives 0 (off); a non-zero completion code or an exception leaves
                    // bChassisStatus unchanged.
                    setChassisState(ipmiMessage.data[0] & 0x01);
                }
            }
        } catch (Exception e) {
        }

        // Power Consumption
        try {
            // Accepts only 1..65534: for example 350 becomes "350w", while 0 or 0xFFFF (65535)
            // leaves powerW as it was.
            int getPowerW = sNM20Object.oemGetPowerConsumption();
            if (getPowerW > 0 && getPowerW < Integer.parseInt("FFFF", 16)) {
                powerW = getPowerW + "w";
            }
        } catch (Exception e) {
            powerW = "";
            IPMILog.LogD(PREFIX, "oemGetPowerConsumption(): " + e.getMessage());
        }

        // FW Version
        try {
            // The GUID is fetched again here, with only IP and port, to choose the version layout.
            DeviceInfo m_DeviceInfo = sGlobalObject.getDevice();
            byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(mConfig.getIp(), mConfig.getPort());
            if (m_DeviceInfo != null) {
                // Without auxiliary info the version is the major number in decimal followed by
                // the minor byte via byteToHex; with it, one or two auxiliary bytes are appended,
                // chosen by GUID family and device revision.
                if (m_DeviceInfo.usingAuxiliaryFWVesion) {
                    // These three GUID families append auxiliary bytes 0 and 2.
                    if (IPMIMessagingCommand.isR12OpenBMCGUID(guid) || IPMIMessagingCommand.isR12OpenBMCRoTGUID(guid) || IPMIMessagingCommand.isR13OpenBMCGUID(guid)) {
                        fwVer = "v" + (int) m_DeviceInfo.firmwareRevision1 + "." + ByteUtility.byteToHex(m_DeviceInfo.firmwareRevision2) + "." + ByteUtility.byteToHex(m_DeviceInfo.auxiliaryFirmwareRevisionInfo[0]) + "." + ByteUtility.byteToHex(m_DeviceInfo.auxiliaryFirmwareRevisionInfo[2]);
                    } else {
                        // For other families, device revision 1 appends only auxiliary byte 0, and
                        // any other revision appends bytes 0 and 3.
                        if (m_DeviceInfo.deviceRevision == 1) {
                            fwVer = "v" + (int) m_DeviceInfo.firmwareRevision1 + "." + ByteUtility.byteToHex(m_DeviceInfo.firmwareRevision2) + "." + ByteUtility.byteToHex(m_DeviceInfo.auxiliaryFirmwareRevisionInfo[0]);
                        } else {
                            fwVer = "v" + (int) m_DeviceInfo.firmwareRevision1 + "." + ByteUtility.byteToHex(m_DeviceInfo.firmwareRevision2) + "." + ByteUtility.byteToHex(m_DeviceInfo.auxiliaryFirmwareRevisionInfo[0]) + "." + ByteUtility.byteToHex(m_DeviceInfo.auxiliaryFirmwareRevisionInfo[3]);
                        }
                    }
                } else {
                    fwVer = "v" + (int) m_DeviceInfo.firmwareRevision1 + "." + ByteUtility.byteToHex(m_DeviceInfo.firmwareRevision2);
                }
            }
        } catch (Exception e) {
            fwVer = "";
        }

        // isTwinPro
        try {
            // Any failure counts as no twin support.
            bTwin = sTwinProObject.isSupportTwinProCommand();
        } catch (Exception e) {
            bTwin = false;
        }

        // Each query catches its own exception, so one failing query skips neither the later
        // queries nor this close.
        sessionController.closeSession();
        return true;
    }

    // firmware
    private String getFWType() {
        // A null GUID, whether from an exception or from the reply, is the only signal that the
        // BMC does not exist.
        byte[] mGUID;
        try {
            mGUID = IPMIMessagingCommand.getSystemGUIDByIP(mConfig.getIp(), mTimeout, mRetry, mConfig.getPort());
        } catch (Exception e) {
            mGUID = null;
            IPMILog.LogW(PREFIX, e.toString());
        }
        bExist = mGUID != null;
        return getFWTypeLabel(mGUID);
    }

    /**
     * Null maps to the localized unknown-status string; otherwise the first matching GUID check
     * wins, so branch order decides the label when a GUID satisfies more than one check.
     */
    private String getFWTypeLabel(byte[] mGUID) {
        if (mGUID == null) {
            return mContext.getString(R.string.common_unknow_status);
        }

        // CMM GUIDs are refined by sub-type, with plain "CMM" when none of the three sub-checks
        // match.
        if (IPMIMessagingCommand.isCMMGUID(mGUID)) {
            if (IPMIMessagingCommand.isOfficeBladeCMMGUID(mGUID)) {
                return "SuperBlade OfficeBlade CMM";
            } else if (IPMIMessagingCommand.isTwinBladeCMMGUID(mGUID)) {
                return "SuperBlade TwinBlade CMM";
            } else if (IPMIMessagingCommand.isNormalBladeCMMGUID(mGUID)) {
                return "SuperBlade CMM";
            } else {
                return "CMM";
            }
        } else if (IPMIMessagingCommand.isSIMBL(mGUID)) {
            return "SIMBL";
        } else if (IPMIMessagingCommand.isPepperconGUID(mGUID) || IPMIMessagingCommand.isPepperconNoneKVMGUID(mGUID)) {
            return "SIM IPMI+KVM";
        } else if (IPMIMessagingCommand.isOSAGUID(mGUID)) {
            return "SUPERO IPMI";
        } else if (IPMIMessagingCommand.isAMIGUID(mGUID)) {
            return "SIM(W) IPMI+KVM";
        } else if (IPMIMessagingCommand.isAMISIMBLGUID(mGUID)) {
            return "SIMBL(W) IPMI+KVM";
        } else if (IPMIMessagingCommand.isATENGUID(mGUID)) {
            return "SIM(WA) IPMI+KVM";
        } else if (IPMIMessagingCommand.isAMIX9GUID(mGUID)) {
            return "SIM(X9) IPMI+KVM";
        } else if (IPMIMessagingCommand.isATENAspeedGUID(mGUID)) {
            return "ASPD_T IPMI+KVM";
        } else if (IPMIMessagingCommand.isAMIAspeedGUID(mGUID)) {
            return "ASPD_M IPMI+KVM";
        } else if (IPMIMessagingCommand.isMicroBladeCMMGUID(mGUID) || IPMIMessagingCommand.isMicroBladeCMM64MBGUID(mGUID) || IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(mGUID)) {
            return "MicroCMM";
        } else if (IPMIMessagingCommand.isMicroBladeNodeGUID(mGUID)) {
            return "MicroNode";
        } else if (IPMIMessagingCommand.isCB3GUID(mGUID)) {
            return "CSE-PTJBOD-CB3";
        } else if (IPMIMessagingCommand.isATENSuperBladeGUID(mGUID)) {
            return "SuperBlade";
        } else if (IPMIMessagingCommand.isSAS3_946E90GUID(mGUID)) {
            return "SAS3_946E90";
        } else if (IPMIMessagingCommand.isAST2400GUID(mGUID)) {
            return "AST2400";
        } else if (IPMIMessagingCommand.isAST2500GUID(mGUID) || IPMIMessagingCommand.is8USuperBladeGUID(mGUID) || IPMIMessagingCommand.isAST2500HW1GUID(mGUID) || IPMIMessagingCommand.isX11RotGUID(mGUID)) {
            return "AST2500";
        } else if (IPMIMessagingCommand.isAST2600GUID(mGUID) || IPMIMessagingCommand.isAST2600HW1GUID(mGUID) || IPMIMessagingCommand.isAST2600HW1ROT20GUID(mGUID) || IPMIMessagingCommand.isX12DSCGUID(mGUID) || IPMIMessagingCommand.isX12DGQGUID(mGUID) || IPMIMessagingCommand.isX12SPTGUID(mGUID) || IPMIMessagingCommand.isX12DGUGUID(mGUID) || IPMIMessagingCommand.isX12RoTHW2GUID(mGUID)) {
            return "X12 AST2600RoT";
        } else if (IPMIMessagingCommand.isX12AST2600NonRoT(mGUID) || IPMIMessagingCommand.isX12AST2600NonRoTHW1(mGUID)) {
            return "X12 AST2600NonRoT";
        } else if (IPMIMessagingCommand.isAST2600NonRoTGUID(mGUID)) {
            return "AST2600NonRoT";
        } else if (IPMIMessagingCommand.isX12GUID(mGUID) || IPMIMessagingCommand.isX12RoTGUID(mGUID) || IPMIMessagingCommand.isX12RoTHW1GUID(mGUID)) {
            return "X12 AST2500";
        } else if (IPMIMessagingCommand.isH11GUID(mGUID)) {
            return "H11";
        } else if (IPMIMessagingCommand.isP8DTUGUID(mGUID)) {
            return "Power8";
        } else if (IPMIMessagingCommand.isPOWER9GUID(mGUID)) {
            return "Power9";
        } else if (IPMIMessagingCommand.isH12GUID(mGUID)) {
            return "H12";
        } else if (IPMIMessagingCommand.isH12RoTGUID(mGUID) || IPMIMessagingCommand.isH12SSFFGUID(mGUID) || IPMIMessagingCommand.isH12SSFRGUID(mGUID) || IPMIMessagingCommand.isH12SSGGUID(mGUID)) {
            return "H12RoT";
        } else if (IPMIMessagingCommand.isH13ROTMAC12GUID(mGUID) || IPMIMessagingCommand.isH13ROTMAC34GUID(mGUID) || IPMIMessagingCommand.isH13DeltaNextGUID(mGUID) || IPMIMessagingCommand.isH13DeltaNextHW1GUID(mGUID) || IPMIMessagingCommand.isH13AST2600HW1Rot20GUID(mGUID)) {
            return "H13RoT";
        } else if (IPMIMessagingCommand.isH14AST2600ROT20HW2GUID(mGUID)) {
            return "H14RoT";
        } else if (IPMIMessagingCommand.isB12RoTHW1GUID(mGUID)) {
            return "B12RoT";
        } else if (IPMIMessagingCommand.isB12AST2600GUID(mGUID) || IPMIMessagingCommand.isB12AST2600MAC1GUID(mGUID)) {
            return "B12 AST2600RoT";
        } else if (IPMIMessagingCommand.isJBOF2500GUID(mGUID)) {
            return "AST2500 JBOF";
        } else if (IPMIMessagingCommand.isJBOF2600GUID(mGUID)) {
            return "AST2600 JBOF";
        } else if (IPMIMessagingCommand.isJBOD2500GUID(mGUID)) {
            return "AST2500 JBOD";
        } else if (IPMIMessagingCommand.isX12DGOGUID(mGUID)) {
            return "X12DGO";
        } else if (IPMIMessagingCommand.isNuvotonGUID(mGUID)) {
            return "Nuvoton";
        } else if (IPMIMessagingCommand.isM12GUID(mGUID)) {
            return "M12";
        } else if (IPMIMessagingCommand.isH13GUID(mGUID) || IPMIMessagingCommand.isH13AST2600NonRoTGUID(mGUID)) {
            return "H13";
        } else if (IPMIMessagingCommand.isB3ST1GUID(mGUID)) {
            return "B3 AST2500";
        } else if (IPMIMessagingCommand.isB3SD1GUID(mGUID)) {
            return "B3 AST2600";
        } else if (IPMIMessagingCommand.isB4SA1GUID(mGUID)) {
            return "B4 AST2600";
        } else if (IPMIMessagingCommand.isHGIMEZZGUID(mGUID)) {
            return "HGI-MEZZ AST2500";
        } else if (IPMIMessagingCommand.isX13ROTGUID(mGUID) || IPMIMessagingCommand.isX13ROTHW1GUID(mGUID) || IPMIMessagingCommand.isX13ROTMAC1GUID(mGUID) || IPMIMessagingCommand.isX13ROT8WAYSGUID(mGUID) || IPMIMessagingCommand.isX13DeltaNextGUID(mGUID) || IPMIMessagingCommand.isX13AST2600ROT20LegoGUID(mGUID) || IPMIMessagingCommand.isX13AST2600RoTSBBGUID(mGUID)) {
            return "X13 AST2600RoT";
        } else if (IPMIMessagingCommand.isX13AST2600NonRoTGUID(mGUID) || IPMIMessagingCommand.isX13AST2600NonRoTHW1GUID(mGUID)) {
            return "X13 AST2600NonRoT";
        } else if (IPMIMessagingCommand.isR12OpenBMCGUID(mGUID)) {
            return "R12 OpenBMC";
        } else if (IPMIMessagingCommand.isR12OpenBMCRoTGUID(mGUID)) {
            return "R12 OpenBMC RoT";
        } else if (IPMIMessagingCommand.isR13OpenBMCGUID(mGUID)) {
            return "R13 OpenBMC";
        } else if (IPMIMessagingCommand.isX13OpenBMCGUID(mGUID)) {
            return "X13 OpenBMC";
        } else if (IPMIMessagingCommand.isG1AST2600ROT20LegoGUID(mGUID)) {
            return "G1 AST2600RoT";
        } else if (IPMIMessagingCommand.isX14AST2600ROT20HW1GUID(mGUID) || IPMIMessagingCommand.isX14AST2600RoT20HW2GUID(mGUID) || IPMIMessagingCommand.isX14AST2600RoT20GD3GUID(mGUID) || IPMIMessagingCommand.isX14AST2600RoT20DCMHSGUID(mGUID) || IPMIMessagingCommand.isX14AST2600RoT20MAC1GUID(mGUID)) {
            return "X14 AST2600RoT";
        }

        // Generic fallback for GUIDs that no check above recognizes.
        return "IPMI";
    }

    private void setChassisState(int serverState) {
        // Any non-zero bit value means powered on.
        bChassisStatus = serverState != 0/* Chassis On is True */;
    }

    // return
    public String getMbName() {
        return mbName;
    }

    public String getACPI() {
        return acpi;
    }

    public String getPowerW() {
        return powerW;
    }

    public String getFwVer() {
        return fwVer;
    }

    public String getFwType() {
        return fwType;
    }

    public String getIP() {
        return mIp;
    }

    public boolean getOnline() {
        return bOnLine;
    }

    public boolean getExist() {
        return bExist;
    }

    public boolean getChassisStatus() {
        return bChassisStatus;
    }

    /**
     * True once every constructed prompt across all instances has finished; because updateFinish
     * decrements before notifying, the observer of the last prompt already sees true.
     */
    public boolean getRefreshStatus() {
        synchronized (IPMITypeStatusPrompt.class) {
            return mObserverCount <= 0;
        }
    }

    public boolean isTwin() {
        return bTwin;
    }


    /**
     * One-shot bridge to java.util.Observable that holds one observer and the prompt it reports.
     */
    private static class StatusObservable extends Observable {

        private final IPMITypeStatusPrompt ipmiTypeStatusPrompt;

        private StatusObservable(Observer observer, IPMITypeStatusPrompt ipmiTypeStatusPrompt) {
            this.addObserver(observer);
            this.ipmiTypeStatusPrompt = ipmiTypeStatusPrompt;
        }

        public void updateFinish() {
            // notifyObservers does nothing unless the changed flag is set first.
            setChanged();
            synchronized (IPMITypeStatusPrompt.class) {
                mObserverCount--;
            }
            notifyObservers(ipmiTypeStatusPrompt);
            // Drops the observer afterwards so that a repeated call notifies no one.
            deleteObservers();
        }
    }
}
