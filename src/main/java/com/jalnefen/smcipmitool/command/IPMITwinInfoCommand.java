/*
 * Reads TwinPro multi-node chassis data from the MCU over the connection interface shared by the
 * superclass's mIpmiCMMOEMCommand and maps it into IPMITypeTwinPro objects. isTwinProType checks
 * support, getTwinProInfo builds one chassis-level record, and getTwinProHealth and getTwinProSNPN
 * build one record per node. Each public method sets the shared interface first and fetches fresh
 * MCU data, so the calls do not depend on one another's order. Errors from the MCU reads reach the
 * caller.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeAten;
import com.jalnefen.smcipmitool.type.IPMITypeTwinPro;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMITwinProCommand;

import java.util.ArrayList;

public class IPMITwinInfoCommand extends IPMICommand {

    private static final String PREFIX = "[IPMITwinProInfoCommand]";

    private IPMITwinProCommand mIpmiTwinProCommand = new IPMITwinProCommand(null);

    public IPMITwinInfoCommand(Context context, String ip, String user, String password, String port, boolean smcRAKP) {
        super(context, ip, user, password, port, smcRAKP);
    }

    /**
     * Chassis fields that are all 0xFF become empty strings. Otherwise 0xFF bytes are replaced,
     * the bytes are decoded and the result is trimmed. A null nodeID would throw when it is
     * unboxed on the next-but-one line.
     */
    public IPMITypeTwinPro getTwinProInfo() throws Exception {
        final IPMITypeTwinPro info = new IPMITypeTwinPro();

        mIpmiTwinProCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        IPMITwinProCommand.TwinProMCU mcuData = mIpmiTwinProCommand.getTwinProMCU();
        Byte nodeID = mcuData.nodeID;

        info.setConfigID(Integer.toString(mcuData.configID));
        info.setID(mcuData.presentNodeID(nodeID.byteValue()));

        info.setSysName(mcuData.stringIs0xFF(mcuData.userDefineSystemName) ? "": new String(mcuData.replace0xFF(mcuData.userDefineSystemName)).trim());
        info.setSysPN(mcuData.stringIs0xFF(mcuData.systemPN) ? "": new String(mcuData.replace0xFF(mcuData.systemPN)).trim());
        info.setSysSN(mcuData.stringIs0xFF(mcuData.systemSN) ? "": new String(mcuData.replace0xFF(mcuData.systemSN)).trim());

        info.setChassisPN(mcuData.stringIs0xFF(mcuData.chassisPN) ? "": new String(mcuData.replace0xFF(mcuData.chassisPN)).trim());
        info.setChassisSN(mcuData.stringIs0xFF(mcuData.chassisSN) ? "": new String(mcuData.replace0xFF(mcuData.chassisSN)).trim());

        info.setBackPN(mcuData.stringIs0xFF(mcuData.backplanePN) ? "": new String(mcuData.replace0xFF(mcuData.backplanePN)).trim());
        info.setBackSN(mcuData.stringIs0xFF(mcuData.backplaneSN) ? "": new String(mcuData.replace0xFF(mcuData.backplaneSN)).trim());


        // The chassis location is shown as hex, not decoded as text.
        info.setChassisLocation(ByteUtility.bytesToHex(mcuData.chassisLocation).trim());
        info.setBPLocation(mcuData.displayBPLocation());
        info.setBPNRev(mcuData.displayBPNRevision());
        info.setMCUVer(mcuData.displayMCUVersion());

        return info;
    }

    /**
     * Builds one record per node, in node order. The HDD and NVMe helpers are created with this
     * object's credentials but are pointed at the shared interface, so their checks use the
     * current session.
     */
    public ArrayList<IPMITypeTwinPro> getTwinProHealth() throws Exception {
        final ArrayList<IPMITypeTwinPro> list = new ArrayList<IPMITypeTwinPro>();
        IPMIPhyHddCommand ipmiPhyHddCommand = new IPMIPhyHddCommand(mContext, mConfig.getIp(), mConfig.getUserName(),
                mConfig.getPassword(), String.valueOf(mConfig.getPort()), mConfig.isSmcRAKP());
        IPMINvmeStorageCommand ipmiNvmeStorageCommand = new IPMINvmeStorageCommand(mContext, mConfig.getIp(), mConfig.getUserName(),
                mConfig.getPassword(), String.valueOf(mConfig.getPort()), mConfig.isSmcRAKP());

        ipmiPhyHddCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        mIpmiTwinProCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        ipmiNvmeStorageCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());

        IPMITwinProCommand.TwinProMCU mcuData = mIpmiTwinProCommand.getTwinProMCU();
        int configID = mcuData.configID;
        int size = mcuData.nodeSize;

        // The byte index is passed straight to the per-node display methods as a 0-based index,
        // while presentNodeID gets the 1-based number i + 1.
        for (byte i = 0; i < size; i += 1) {
            IPMITypeTwinPro info = new IPMITypeTwinPro();
            info.setConfigID(Integer.toString(configID));
            info.setID(mcuData.presentNodeID(i + 1));

            // For config 2 and 5 the present/power bits of later nodes are shifted by one
            byte bit = i;
            // In configs 2 and 5, node 0 uses bit 0 and each later node skips one bit: node 1
            // tests bit 2 and node 2 tests bit 3. In other configs, node i tests bit i.
            if (i > 0 && (configID == 2 || configID == 5)) {
                bit = (byte) (i + 1);
            }

            if ((mcuData.present & (1 << bit)) > 0) {
                info.setExist(true);
                // Power is shown as off unless the node's pson bit is set.
                info.setPowerStatus(false);

                if ((mcuData.pson & (1 << bit)) > 0) {
                    info.setPowerStatus(true);
                }
                info.setIP(mcuData.displayIP((byte) i).trim());
                info.setIPv6(mcuData.displayIPv6IP((byte) i).trim());
                info.setWatt(mcuData.displayWatts((byte) i).trim());
                info.setCurrent(mcuData.displayCurrent((byte) i).trim());


                String CPU1Temp = mcuData.displayCPU1Temp((byte) i).trim();
                String CPU2Temp = mcuData.displayCPU2Temp((byte) i).trim();
                String sysTemp = mcuData.displaySystemTemp((byte) i).trim();

                info.setCPU1Temp(CPU1Temp);
                info.setCPU2Temp(CPU2Temp);
                info.setSysTemp(sysTemp);

                // The HDD, KVM and NVMe support checks are repeated for every present node. The
                // KVM check fetches the GUID by IP each time.
                info.setHDD(ipmiPhyHddCommand.isSupport());
                info.setKVM(isATENKVMSupported());
                info.setNVMe(ipmiNvmeStorageCommand.isSupport());
            } else {
                info.setExist(false);
                // Absent nodes get only the localized "not available" text as IP; their other
                // fields keep the IPMITypeTwinPro defaults.
                info.setIP(mContext.getResources().getString(R.string.common_not_available));
            }

            list.add(info);
        }

        return list;
    }

    public boolean isTwinProType() throws Exception {
        mIpmiTwinProCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        return mIpmiTwinProCommand.isSupportTwinProCommand();
    }

    /**
     * Lists each node's part and serial numbers, decoded and trimmed, with no 0xFF handling. IPv6
     * is filled only when configID is 8 or 12.
     */
    public ArrayList<IPMITypeTwinPro> getTwinProSNPN() throws Exception {
        final ArrayList<IPMITypeTwinPro> list = new ArrayList<IPMITypeTwinPro>();

        mIpmiTwinProCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        IPMITwinProCommand.TwinProMCU mcuData = mIpmiTwinProCommand.getTwinProMCU();
        int size = mcuData.nodeSize;

        for (int i = 0; i < size; i += 1) {
            IPMITypeTwinPro info = new IPMITypeTwinPro();
            info.setNodePN(new String(mcuData.nodePN[i]).trim());
            info.setNodeSN(new String(mcuData.nodeSN[i]).trim());
            if(mcuData.configID == 8 || mcuData.configID == 12){
                info.setIPv6(mcuData.displayIPv6IP((byte) i).trim());
            }
            info.setID(mcuData.presentNodeID(i + 1));
            list.add(info);
        }

        return list;
    }

    /**
     * Returns false when there is no config or no GUID comes back for the configured IP and port;
     * otherwise IPMITypeAten decides from the GUID.
     */
    private boolean isATENKVMSupported() {
        if (mConfig != null) {
            byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(mConfig.getIp(), mConfig.getPort());
            return guid == null ? false : IPMITypeAten.isAten(guid);
        }

        return false;
    }
}
