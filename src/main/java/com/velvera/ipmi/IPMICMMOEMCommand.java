package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * These are OEM commands for the chassis management module. Every request uses network function
 * 0xC0 with a command byte, and for most commands data[0] is a sub-function selector. The
 * ...Command methods only build and send the request and return whatever send gives back. The
 * wrappers after them turn a null reply into IPMIException, and on a non-zero completion code they
 * either return false or throw, which differs from method to method.
 */
public class IPMICMMOEMCommand extends IPMICommand
{
    //<editor-fold defaultstate="collapsed" desc="Constant____________________">
    public static final byte CMM_TIME_MODE_LOCAL_TIME = (byte) 0;
    public static final byte CMM_TIME_MODE_NTP = (byte) 1;

    /**
     * These are the values for the mode byte of setFanControlModeCommand, matching its automatic /
     * manual description.
     */
    public static final byte FAN_CONTROL_MODE_AUTOMATIC = (byte) 0;
    public static final byte FAN_CONTROL_MODE_MANUAL = (byte) 1;

    public static final byte BLADE_MODE_ENTERPRISE = (byte) 0;
    public static final byte BLADE_MODE_OFFICE = (byte) 1;

    public static final byte BURST_POWER_DOWN = (byte) 0;
    public static final byte BURST_POWER_UP = (byte) 1;
    public static final byte BURST_POWER_RESET = (byte) 2;
    public static final byte BURST_POWER_GRACEFUL_POWER_DOWN = (byte) 3;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Constructor / Variable">
    public IPMICMMOEMCommand(IPMIInterface ipmi)
    {
        // ipmiInterface may be null at this point, as in the main methods. It must be set before
        // any command is sent.
        super(ipmi);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="COMMAND____________________">
    public void COMMAND____________________()
    {
    }

    //<editor-fold defaultstate="collapsed" desc="Command 0x30">
    /**
     * This command used to detect if it is a SIM.
     *
     * @return The response message.
     */
    public IPMIMessage detectSIMCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        // This is sub-function 0x01 of command 0x30. detectSIM expects the reply to hold at least
        // four data bytes.
        data[0] = (byte) 0x01;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to check if the power is on.
     *
     * @return The response message.
     */
    public IPMIMessage is3VPowerGoodCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x02;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to turn on/off the power for the given slot.
     *
     * @param slot The slot number for turn on/off the power
     * @param action turn on/off the power
     * @return 1 byte completion code.
     */
    public IPMIMessage enableP12VCommand(byte slot, byte action)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x03;
        data[1] = slot;
        data[2] = action;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to get the power request.
     *
     * @param slot The slot number for getting the power request
     * @return 1 byte completion code.
     */
    public IPMIMessage getPowerRequestCommand(byte slot)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x04;
        data[1] = slot;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command is used to remove the power request.
     *
     * @param slot The slot number for removing the power request
     * @param powerData The same power data in response of getPowerRequest.
     * @return 1 byte completion code.
     */
    public IPMIMessage clearPowerRequestCommand(byte slot, byte powerData)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x05;
        data[1] = slot;
        data[2] = powerData;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command is used to get the KVM request.
     *
     * @param slot The slot number for getting the KVM request
     * @return 1 byte completion code.
     */
    public IPMIMessage getKVMRequestCommand(byte slot)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x06;
        data[1] = slot;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command is used to clear the KVM request.
     *
     * @param slot The slot number for getting the KVM request
     * @param kvmData The same KVM data in response of getKVMRequest
     * @return 1 byte completion code.
     */
    public IPMIMessage clearKVMRequestCommand(byte slot, byte kvmData)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x07;
        data[1] = slot;
        data[2] = kvmData;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to configure M1 share KVM with update to the BMC
     * controller.
     *
     * @return 1 byte completion code.
     */
    public IPMIMessage enableM1KVMCommand(byte slot, byte enable)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x08;
        data[1] = slot;
        data[2] = enable;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to configure M2 share KVM with update to the BMC
     * controller.
     *
     * @return 1 byte completion code.
     */
    public IPMIMessage enableM2KVMCommand(byte slot, byte enable)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x09;
        data[1] = slot;
        data[2] = enable;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to reset blade.
     *
     * @return 1 byte completion code.
     */
    public IPMIMessage resetBladeCommand(byte slot)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x0A;
        data[1] = slot;
        // For this sub-function the third byte is always zero.
        data[2] = (byte) 0x00;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to check if power supply on for blade.
     *
     * @return 1 byte completion code.
     */
    public IPMIMessage isPowerSupplyOnForBladeCommand(byte slot)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x0B;
        data[1] = slot;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to get overheat.
     *
     * @return 1 byte completion code.
     */
    public IPMIMessage getOverheatCommand(byte slot)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x0C;
        data[1] = slot;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to change the connected blade UID LED to given state.
     *
     * @param slot slot number
     * @param uidState UID state
     * @return 1 byte completion code.
     */
    public IPMIMessage setBladeUIDCommand(byte slot, byte uidState)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x0D;
        data[1] = slot;
        data[2] = uidState;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    
    /**
     * This command used to request remote KVM for the given blade.
     *
     * @param slot slot number
     * @return 1 byte completion code.
     */
    public IPMIMessage requestRemoteKVMCommand(byte slot)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x0E;
        data[1] = slot;
        // For this sub-function the third byte is always zero.
        data[2] = (byte) 0x00;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    
    /**
     * This command is used to set the blade(s) power as the reduced power state
     * or full power state.
     *
     * @param mode
     * @return
     */
    public IPMIMessage setBladeReduceOrFullPowerCommand(byte mode)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[4];
        data[0] = (byte) 0x12;
        // Two fixed ASCII bytes, 'F' and then 'R', sit between the sub-function and the mode, so
        // the request is always four bytes long.
        data[1] = (byte)'F';
        data[2] = (byte)'R';
        data[3] = mode;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command is used to check if there is enough power for blades
     * according to the blade type and blade number.
     *
     * @param params
     * @return
     */
    public IPMIMessage checkIfEnoughPowerForBladesCommand(byte[] params)
    {
        IPMIMessage msg = new IPMIMessage();
        // Only params[0] and params[1] are sent. The array must hold at least two bytes, and
        // anything after them is ignored.
        byte[] data = new byte[3];
        data[0] = (byte) 0x13;
        data[1] = params[0];    //blade installed
        data[2] = params[1];    //blade type
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command is used to check current power consumption status
     *
     * @return
     */
    public IPMIMessage getPowerConsumptionStatusCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x14;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Gets the hardware information of the given blade.
     *
     * @param slot Blade Slot
     * @return
     */
    public IPMIMessage getBladeHWInfoCommand(byte slot)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x15;
        data[1] = slot;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Command 0x31">
    /**
     * This command uses to detect the power supplies installed in the chassis
     *
     * @return 1 byte power supply mask (1: installed, 0: other)
     */
    public IPMIMessage detectPowerSupplyCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x01;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x31, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * AC power alert command.
     *
     * @return 1 byte alert code (1: on, 0: off(alert))
     */
    public IPMIMessage getPowerSupplyStatusCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x02;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x31, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command uses to set speed of the given PS fan.
     *
     * @return 1 byte completion code.
     */
    public IPMIMessage setPowerSupplyFanSpeedCommand(byte powerRequest, byte fanSpeed)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x03;
        data[1] = powerRequest;
        data[2] = fanSpeed;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x31, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command is used to test power Supply FAN speed.Call to set fan speed
     * in test mode.
     *
     * @return 1 byte completion code.
     */
    public IPMIMessage testPowerSupplyFanSpeedCommand(byte powerRequest, byte fanSpeed)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        // This is sub-function 0x02 of command 0x37, not of command 0x31 like
        // setPowerSupplyFanSpeedCommand. The payload layout after it is the same.
        data[0] = (byte) 0x02;
        data[1] = powerRequest;
        data[2] = fanSpeed;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x37, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to enable or disable the power for the given PS.
     *
     * @return 1 byte completion code.
     */
    public IPMIMessage enablePowerSupplyCommand(byte powerNumber, byte enable)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x04;
        data[1] = powerNumber;
        data[2] = enable;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x31, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to get total remaining power.
     *
     * @return Two bytes
     */
    public IPMIMessage getTotalRemainingPowerCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x06;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x31, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command uses to set speed of all PS fans.
     *
     * @return 1 byte completion code.
     */
    public IPMIMessage setAllPowerSupplyFanSpeedCommand(byte fanSpeed)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x07;
        data[1] = fanSpeed;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x31, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to get power policy.
     *
     * @return 1 byte power policy
     */
    public IPMIMessage getPowerPolicyCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x0E;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x31, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to set power policy.
     *
     * @param policy
     * @return 1 byte completion code.
     */
    public IPMIMessage setPowerPolicyCommand(byte policy)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x0D;
        data[1] = policy;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x31, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Sets the CMM fan control mode.
     *
     * @param mode CMM Fan Control Mode ( automatic / manual ).
     * @return Response data.
     */
    public IPMIMessage setFanControlModeCommand(byte mode)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x09;
        data[1] = mode;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x31, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Gets the CMM fan control mode.
     *
     * @return Response data.
     */
    public IPMIMessage getFanControlModeCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x0A;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x31, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Command 0x32">
    /**
     * This command used to set infiniband power for blade.
     *
     * @param bladeMask bit 0 for blade1, bit1 for blade2...
     * @param bladeOn 0: set off,1: set on
     * @return 1 byte completion code.
     */
    public IPMIMessage enableInfiniBandPowerCommand(byte bladeMask, byte bladeOn)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x01;
        data[1] = bladeMask;
        data[2] = bladeOn;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x32, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to reset infiniband for blade.
     *
     * @param bladeMask bit 0 for blade1, bit1 for blade2...
     * @return 1 byte completion code.
     */
    public IPMIMessage resetInfiniBandCommand(byte bladeMask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x02;
        data[1] = bladeMask;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x32, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to get infiniband present status.
     *
     * @return 1 byte present status. bit 0 for blade1, bit 1 for blade2...
     *
     */
    public IPMIMessage getInfiniBandPresentCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x03;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x32, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command used to get all infiniband sensors.
     *
     * @param bladeIndex
     * @return The response is 6 bytes. byte 0: vvdd, byte1: 3.3v_AUX, byte2:
     * 1.8v, byte3: 3.3v, byte4: 1.2v, and byte5: Temperature
     */
    public IPMIMessage getInfiniBandAllSensorsCommand(byte bladeIndex)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x04;
        data[1] = bladeIndex;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x32, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Command 0x33">
    /**
     * Resets the given gigabit switch.
     *
     * @param resetIndex
     * @return
     */
    public IPMIMessage resetGigabitSwitchCommand(byte resetIndex)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x01;
        data[1] = resetIndex;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Turns the power of the given gigabit switch on or off.
     *
     * @param resetIndex
     * @param onOff
     * @return
     */
    public IPMIMessage enableGigabitSwitchPowerCommand(byte resetIndex, byte onOff)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x02;
        data[1] = resetIndex;
        data[2] = onOff;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This command is used to get the status of given GB switch. The status is
     * the GPIO status of that GB switch.
     *
     * @param resetIndex
     * @return 1 byte status. (1: on, 0: off)
     */
    public IPMIMessage getGigabitSwitchStatusCommand(byte resetIndex)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x03;
        data[1] = resetIndex;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Command 0x36">
    /**
     * This command used to get system information.
     *
     * @param infoType
     * @return
     */
    public IPMIMessage getSystemInfoCommand(byte infoType)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        // infoType itself is data[0], with no separate sub-function byte. The second byte is
        // always zero.
        data[0] = infoType;
        data[1] = (byte) 0x00;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x36, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Command 0x37">
    /**
     * This command is used to test Blade error LED. Call to reply the ERROR LED
     * to "blinking" or "display the real status".
     *
     * @return 1 byte completion code.
     */
    public IPMIMessage testBladeErrorLEDCommand(byte mask, byte action)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x01;
        data[1] = mask;
        data[2] = action;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x37, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Command 0x34">
    /**
     * Gets CMM slot.
     *
     * @return
     */
    public IPMIMessage getCMMSlotCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x01;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Updates Date and Time to CMM
     *
     * @param year Year
     * @param month Month
     * @param day Day
     * @param dayofWeek Day of week
     * @param hours Hours in BCD-encoded byte
     * @param minutes Minutes in BCD-encoded byte
     * @param seconds Seconds in BCD-encoded byte
     * @return
     */
    public IPMIMessage SetCMMTimeCommand(byte year, byte month, byte day, byte dayofWeek, byte hours, byte minutes, byte seconds)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[8];
        // The bytes go out in the reverse of the parameter order, seconds first and year last,
        // after the sub-function byte. getCMMTime reads them back in this same order.
        data[0] = (byte) 0x02;
        data[1] = seconds;
        data[2] = minutes;
        data[3] = hours;
        data[4] = dayofWeek;
        data[5] = day;
        data[6] = month;
        data[7] = year;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Gets Time from CMM
     *
     * @return
     */
    public IPMIMessage getCMMTimeCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x03;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Command 0x33 (GB switch settings)">
    public IPMIMessage setGBIPCommand(byte mask, byte[] ip)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[6];
        data[0] = (byte) 0x05;
        data[1] = mask;
        // ip is copied as raw address bytes, and data has room for exactly four after the
        // sub-function and mask. A longer array makes arraycopy throw IndexOutOfBoundsException,
        // and a shorter one leaves zero bytes at the end.
        System.arraycopy(ip, 0, data, 2, ip.length);
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This has the same six-byte layout as setGBIPCommand, under sub-function 0x06.
     */
    public IPMIMessage setGBNetMaskCommand(byte mask, byte[] netMask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[6];
        data[0] = (byte) 0x06;
        data[1] = mask;
        // netMask must hold at most four bytes, for the same reason as in setGBIPCommand.
        System.arraycopy(netMask, 0, data, 2, netMask.length);
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This has the same six-byte layout as setGBIPCommand, under sub-function 0x07.
     */
    public IPMIMessage setGBGateWayCommand(byte mask, byte[] gateway)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[6];
        data[0] = (byte) 0x07;
        data[1] = mask;
        // gateway must hold at most four bytes, for the same reason as in setGBIPCommand.
        System.arraycopy(gateway, 0, data, 2, gateway.length);
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setGBUsernameCommand(byte mask, byte[] username)
    {
        IPMIMessage msg = new IPMIMessage();
        // The layout is sub-function, mask, a length byte, then the name bytes with no terminator.
        // A five-byte name gives an eight-byte request.
        byte[] data = new byte[username.length + 3];
        data[0] = (byte) 0x08;
        data[1] = mask;
        data[2] = (byte) username.length;
        System.arraycopy(username, 0, data, 3, username.length);
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setGBPasswordCommand(byte mask, byte[] password)
    {
        IPMIMessage msg = new IPMIMessage();
        // This has the same length-prefixed layout as setGBUsernameCommand, under sub-function
        // 0x09.
        byte[] data = new byte[password.length + 3];
        data[0] = (byte) 0x09;
        data[1] = mask;
        data[2] = (byte) password.length;
        System.arraycopy(password, 0, data, 3, password.length);
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setGBTimeCommand(byte mask, byte second, byte minute, byte hour, byte weekday, byte day, byte month, byte year, byte century)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[10];
        // The layout after the sub-function and mask is second, minute, hour, weekday, day, month,
        // two-digit year and century, ten bytes in all.
        data[0] = (byte) 0x0A;
        data[1] = mask;
        data[2] = second;
        data[3] = minute;
        data[4] = hour;
        data[5] = weekday;
        data[6] = day;
        data[7] = month;
        data[8] = year;
        data[9] = century;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Sub-function 0x11 carries only the mask.
     */
    public IPMIMessage setGBCommitCommand(byte mask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x11;
        data[1] = mask;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setGBIPModeCommand(byte mask, byte ipMode)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x13;
        data[1] = mask;
        data[2] = ipMode;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setGBResetToDefaultCommand(byte mask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x14;
        data[1] = mask;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setGBBootUpImageCommand(byte mask, byte bootupImage)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[3];
        data[0] = (byte) 0x15;
        data[1] = mask;
        data[2] = bootupImage;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setGBRestartCommand(byte mask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x16;
        data[1] = mask;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * getGBIPMode reads the mode from the second reply byte of this command.
     */
    public IPMIMessage getGBIPModeCommand(byte mask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x17;
        data[1] = mask;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getGBBootUpImageCommand(byte mask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x18;
        data[1] = mask;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * getGBIP reads the reply as a status byte followed by four address bytes.
     */
    public IPMIMessage getGBIPCommand(byte mask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x0B;
        data[1] = mask;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getGBNetMaskCommand(byte mask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x0C;
        data[1] = mask;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getGBGatewayCommand(byte mask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x0D;
        data[1] = mask;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * getGBUsername reads the reply as a length byte followed by the name bytes.
     */
    public IPMIMessage getGBUsernameCommand(byte mask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x0E;
        data[1] = mask;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getGBPasswordCommand(byte mask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x0F;
        data[1] = mask;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * getGBTime reads the reply as a modify count followed by eight binary time fields.
     */
    public IPMIMessage getGBTimeCommand(byte mask)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x10;
        data[1] = mask;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x33, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Command 0x34 (CMM)">
    /**
     * Gets other CMM's IP.
     *
     * @return
     */
    public IPMIMessage getOtherCMMIPCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x06;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Gets CMM time synchronization mode.
     *
     * @return
     */
    public IPMIMessage getCMMTimeSyncModeCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x09;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Checks if it supports IPMB.
     *
     * @return
     */
    public IPMIMessage isCMMSupportIPMBCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x0A;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Other commands">
    /**
     * This command is used to graceful shutdown OS of the specific blade.
     *
     * @return
     */
    public IPMIMessage gracefulPowerDownBladeCommand(byte slot)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x10;
        data[1] = slot;
        // This is sent under command 0x30 with sub-function 0x10, alongside the other per-slot
        // blade commands.
        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Tests reply.
     *
     * @param data
     * @return
     */
    public IPMIMessage testReplyCommand(byte[] data)
    {
        IPMIMessage msg = new IPMIMessage();
        // data is prefixed with sub-function 0x08 and sent unchanged, so the request is
        // data.length + 1 bytes.
        byte buffer[] = new byte[data.length + 1];
        buffer[0] = (byte) 0x08;
        System.arraycopy(data, 0, buffer, 1, data.length);
        msg.setCommandAndData((byte) 0xC0, (byte) 0x37, buffer);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getBIOSFirmwareStateCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        // This command carries no request data at all.
        msg.setCommandAndData((byte) 0xC0, (byte) 0x66, null);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Changes Slave address of PCA9xxx.
     *
     * @param slave
     * @return
     */
    public IPMIMessage getPCA9xxxSlaveAddrCommand(byte slave)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = slave;
        // This overload sends the slave address as the only byte of command 0x67. The no-argument
        // overload below uses command 0x37 with sub-function 0x3C instead.
        msg.setCommandAndData((byte) 0xC0, (byte) 0x67, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getPCA9xxxSlaveAddrCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x3C;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x37, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getPCA9xxxInfoCommand(byte slaveAddress, byte register)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[5];
        // The request is five bytes: sub-function 0x09, slave address, register, and then two
        // fixed bytes that are the same on every call.
        data[0] = (byte) 0x09;
        data[1] = slaveAddress;
        data[2] = register;
        data[3] = 0x00;
        data[4] = 0x08;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x37, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Gets PCA9557 Statistic.
     *
     * @return
     */
    public IPMIMessage getPCA955StatisticCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x0C;

        msg.setCommandAndData((byte) 0xC0, (byte) 0x37, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Write Middle plane FRU to BMC.
     *
     * @param offset
     * @param fruData
     * @return
     */
    public IPMIMessage writeMiddlePlaneFRUCommand(byte[] offset, byte[] fruData)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[fruData.length + 3];//add 3 bytes (FRU option, offsetHigh, offsetLow)
        data[0] = (byte) 0x40; //FRU option
        // offset is high byte first and must hold at least two bytes. fruData follows with no
        // length byte, so the request is fruData.length + 3 bytes.
        data[1] = offset[0];
        data[2] = offset[1];
        System.arraycopy(fruData, 0, data, 3, fruData.length);//the content to write.
        msg.setCommandAndData((byte) 0xC0, (byte) 0x37, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage readMiddlePlaneFRUCommand(byte[] offset, byte length)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[4];
        data[0] = (byte) 0x3F; //FRU option
        data[1] = offset[0];//offset high
        data[2] = offset[1];//offset low
        data[3] = length;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x37, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getKeyboardMouseSettingCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x01;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x38, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setKeyboardMouseSettingCommand(byte[] options)
    {
        IPMIMessage msg = new IPMIMessage();
        // options are appended after sub-function 0x02 unchanged. Their layout comes from
        // KeyBoardMouseSetting.toRaw.
        byte[] data = new byte[options.length + 1];
        data[0] = (byte) 0x02;
        System.arraycopy(options, 0, data, 1, options.length);
        msg.setCommandAndData((byte) 0xC0, (byte) 0x38, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getUTCOffsetCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x0C;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * offset is sent as one raw byte without conversion. getUTCOffset returns it the same way.
     */
    public IPMIMessage setUTCOffsetCommand(byte offset)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[2];
        data[0] = (byte) 0x0D;
        data[1] = offset;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getNTPServerPrimaryCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x0E;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getNTPServerSecondaryCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x0F;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setNTPServerPrimaryCommand(String serverURL)
    {
        IPMIMessage msg = new IPMIMessage();
        // The name is sent without a length byte or terminator and simply ends with the request.
        // getBytes uses the platform default charset.
        byte[] data = new byte[serverURL.getBytes().length + 1];
        data[0] = (byte) 0x10;
        System.arraycopy(serverURL.getBytes(), 0, data, 1, serverURL.getBytes().length);
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setNTPServerSecondaryCommand(String serverURL)
    {
        IPMIMessage msg = new IPMIMessage();
        // This has the same layout as the primary server request, under sub-function 0x11.
        byte[] data = new byte[serverURL.getBytes().length + 1];
        data[0] = (byte) 0x11;
        System.arraycopy(serverURL.getBytes(), 0, data, 1, serverURL.getBytes().length);
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Only the sub-function is sent. The server names are set by their own requests.
     */
    public IPMIMessage setNTPModeCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = (byte) 0x14;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * Both NTP server names are sent in one request under sub-function 0x15.
     */
    public IPMIMessage setAllNTPServerCommand(String ntpServer1, String ntpServer2)
    {
        IPMIMessage msg = new IPMIMessage();
        // A null server name is sent as an empty name, so its length byte is 0.
        if (ntpServer1 == null)
        {
            ntpServer1 = "";
        }
        if (ntpServer2 == null)
        {
            ntpServer2 = "";
        }

        // The lengths are character counts cast to a byte.
        byte Length1 = (byte)ntpServer1.length();
        byte Length2 = (byte)ntpServer2.length();

        //sub-command + length of server 1 + both server names
        byte data[] = new byte[Length1 + Length2 + 2];
        // The layout is sub-function, length of the first name, first name, second name. The
        // second name has no length byte and runs to the end of the request. Example: "a.b" and
        // "cd" give 2 + 3 + 2 = 7 bytes.
        data[0] = (byte) 0x15;
        data[1] = Length1;
        System.arraycopy(ntpServer1.getBytes(), 0, data, 2, Length1);
        // The second name starts right after the first one, at offset Length1 + 2.
        System.arraycopy(ntpServer2.getBytes(), 0, data, Length1 + 2, Length2); 
        
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**
     * This works like the two-name form, with an interval byte inserted after the sub-function.
     * Every offset moves up by one, so "a.b" and "cd" give 8 bytes.
     */
    public IPMIMessage setAllNTPServerCommand(byte interval, String ntpServer1, String ntpServer2)
    {
        IPMIMessage msg = new IPMIMessage();
        if (ntpServer1 == null)
        {
            ntpServer1 = "";
        }
        if (ntpServer2 == null)
        {
            ntpServer2 = "";
        }

        byte Length1 = (byte)ntpServer1.length();
        byte Length2 = (byte)ntpServer2.length();

        //sub-command + interval + length of server 1 + both server names
        byte data[] = new byte[Length1 + Length2 + 3];
        // The interval byte is sent unchanged, with no unit conversion.
        data[0] = (byte) 0x15;
        data[1] = interval;
        data[2] = Length1;
        System.arraycopy(ntpServer1.getBytes(), 0, data, 3, Length1);
        System.arraycopy(ntpServer2.getBytes(), 0, data, Length1 + 3, Length2); 
        
        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setBladeModeCommand(byte bladeMode)
    {
        IPMIMessage msg = new IPMIMessage();
        byte data[] = new byte[2];
        data[0] = (byte) 0x19;
        data[1] = bladeMode;

        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getBladeModeCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte data[] = new byte[1];
        data[0] = (byte) 0x1A;

        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage sendMessageOEMCommand(byte sensorNumber, byte[] payload)
    {
        IPMIMessage msg = new IPMIMessage();

        // The payload follows the sensor byte unchanged. An empty payload gives a one-byte
        // request.
        byte data[] = new byte[payload.length + 1];
        data[0] = sensorNumber;

        // Bit 7 of the first byte is always set, whatever sensorNumber holds. 0x05 goes out as
        // 0x85, and a value already at 0x80 or above is left unchanged.
        data[0] |= 0x80;

        System.arraycopy(payload, 0, data, 1, payload.length);
        msg.setCommandAndData((byte) 0xC0, (byte) 0x42, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage clearBusyFlagCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte data[] = new byte[1];
        data[0] = (byte) 0x12;

        msg.setCommandAndData((byte) 0xC0, (byte) 0x34, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setEnabledNormalFunctionCommand(boolean enable)
    {
        IPMIMessage msg = new IPMIMessage();
        byte data[] = new byte[1];
        // Enable and disable are two different sub-functions of command 0x40, not a flag byte.
        data[0] = enable ? (byte) 0x05 : (byte) 0x06;

        msg.setCommandAndData((byte) 0xC0, (byte) 0x40, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage setBladeNameCommand(byte slot, byte[] name)
    {
        IPMIMessage msg = new IPMIMessage();
        // The layout is 0x17, slot, then the name bytes with no length byte or terminator.
        byte data[] = new byte[2 + name.length];
        data[0] = (byte) 0x17;
        data[1] = slot;
        System.arraycopy(name, 0, data, 2, name.length);

        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    
    public IPMIMessage getBladeNameCommand(byte slot)
    {
        IPMIMessage msg = new IPMIMessage();
        byte data[] = new byte[2];
        data[0] = (byte) 0x18;
        data[1] = slot;

        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage burstPowerControlCommand(byte mode, byte[] bladeMask)
    {
        IPMIMessage msg = new IPMIMessage();
        // The layout is sub-function 0x1C, mode, then the mask bytes as given. An empty mask gives
        // a two-byte request.
        byte data[] = new byte[bladeMask.length + 2];
        data[0] = (byte) 0x1C;
        data[1] = mode;
        System.arraycopy(bladeMask, 0, data, 2, bladeMask.length);

        msg.setCommandAndData((byte) 0xC0, (byte) 0x30, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    /**This command is used to get the SDR structure Data from CMM
     * @return 
     */
    public IPMIMessage getStructureMetaDataCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        // This is sub-function 0xF0 of command 0x36. getStructureMetaData accepts only a 40-byte
        // reply.
        data[0] = (byte) 0xF0;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x36, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }    

    public IPMIMessage getSystemInfoByBatchCommand(byte type, byte[] offset, byte[] len)
    {
        IPMIMessage msg = new IPMIMessage();
        // The layout is 0xF1, type, two offset bytes, then two length bytes, six in all. offset
        // and len must each hold at least two bytes.
        byte[] data = new byte[1 + 5];
        int i = -1;

        data[++i] = (byte) 0xF1;
        data[++i] = type;
        data[++i] = offset[0];
        data[++i] = offset[1];
        data[++i] = len[0];
        data[++i] = len[1];
        msg.setCommandAndData((byte) 0xC0, (byte) 0x36, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }

    public IPMIMessage getMidPlaneFRUCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[6];
        int i = -1;

        // All six bytes are fixed, so nothing varies between calls.
        data[++i] = (byte) 0x31;
        data[++i] = (byte) 0xA0;
        data[++i] = (byte) 0x03;
        data[++i] = (byte) 0x04;
        data[++i] = (byte) 0x00;
        data[++i] = (byte) 0xFF;
        msg.setCommandAndData((byte) 0xC0, (byte) 0x37, data);

        msg = ipmiInterface.send(msg);
        return msg;
    }
    //</editor-fold>
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="API____________________">
    public void API_________________________________()
    {
    }

    /**
     * Detect if this server is SIM or not
     *
     * @return a byte array which has at least 4 bytes.
     */
    public byte[] detectSIM() throws IPMIException
    {
        IPMIMessage msg = null;
        byte[] simInfo;

        //1. re-new the message
        msg = detectSIMCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call detectSIMCommand failed");
        }

        //3. check if completion code is function define
        if (msg.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
        }

        //4. return result
        simInfo = new byte[4];
        // Only the first four reply bytes are returned. A shorter reply makes arraycopy throw
        // IndexOutOfBoundsException rather than IPMIException.
        System.arraycopy(msg.data, 0, simInfo, 0, 4);
        return simInfo;
    }

    /**
     * Calls is3VPowerGood Command and gets the return data.
     *
     * @return All return data
     * @throws IPMIException
     */
    public byte[] is3VPowerGood() throws IPMIException
    {
        IPMIMessage msg = null;
        byte[] retData;

        //1. re-new the message
        msg = is3VPowerGoodCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call is3VPowerGoodCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
        }

        //4. return result
        retData = new byte[4];
        // Only the first four reply bytes are returned. A shorter reply makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(msg.data, 0, retData, 0, 4);
        return retData;
    }

    /**
     * Calls the enableP12VCommand command.
     *
     * @param bladeMask
     * @param bladeOn
     * @return
     * @throws IPMIException
     */
    public int enableP12V(byte bladeMask, byte bladeOn) throws IPMIException
    {
        IPMIMessage msg = null;
        // The method returns 99 whenever the completion code is non-zero or the first reply byte
        // is neither 0 nor 1. It never throws because of a completion code.
        int retValue = 99;

        //1. re-new the message
        msg = enableP12VCommand(bladeMask, bladeOn);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call enableP12VCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode == 0)
        {
            // A zero completion code is expected to come with at least one data byte.
            switch (msg.data[0])
            {
                case (byte) 0x00:
                    retValue = 0;
                    break;

                case (byte) 0x01:
                    retValue = 1;
                    break;
            }
        }

        return retValue;
    }

    /**
     * Calls the getPowerRequestCommand command.
     *
     * @param mask
     * @return
     * @throws IPMIException
     */
    public byte getPowerRequest(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getPowerRequestCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getPowerRequestCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        // The first reply byte is returned as it is, with no decoding.
        return msg.data[0];
    }

    /**
     * Calls the clearPowerRequestCommand command.
     *
     * @param edge
     * @param data
     * @return
     * @throws IPMIException
     */
    public boolean clearPowerRequest(byte edge, byte data) throws IPMIException
    {
        // A non-zero completion code gives false. Only a missing reply throws.
        IPMIMessage msg = null;

        //1. re-new the message
        msg = clearPowerRequestCommand(edge, data);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call clearPowerRequestCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the getKVMRequestCommand command.
     *
     * @param mask
     * @return The value which has 1 byte.
     * @throws IPMIException
     */
    public byte getKVMRequest(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getKVMRequestCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getKVMRequestCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        return msg.data[0];
    }

    /**
     * Calls the clearKVMRequestCommand command.
     *
     * @param mask
     * @param data
     * @return boolean
     * @throws IPMIException
     */
    public boolean clearKVMRequest(byte mask, byte data) throws IPMIException
    {
        // A non-zero completion code gives false. Only a missing reply throws.
        IPMIMessage msg = null;

        //1. re-new the message
        msg = clearKVMRequestCommand(mask, data);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call clearKVMRequestCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the enableM1KVMCommand command.
     *
     * @param mask
     * @param action
     * @return
     * @throws IPMIException
     */
    public boolean enableM1KVM(byte mask, byte action) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = enableM1KVMCommand(mask, action);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call enableM1KVMCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the enableM2KVMCommand command.
     *
     * @param mask
     * @param action
     * @return
     * @throws IPMIException
     */
    public boolean enableM2KVM(byte mask, byte action) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = enableM2KVMCommand(mask, action);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call enableM2KVMCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the resetBladeCommand command.
     *
     * @param mask
     * @return
     * @throws IPMIException
     */
    public boolean resetBlade(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = resetBladeCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call resetBladeCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the requestRemoteKVMCommand command.
     *
     * @param mask
     * @return
     * @throws IPMIException
     */
    public boolean requestKVM(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = requestRemoteKVMCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call requestKVM failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls isPowerSupplyOnForBladeCommand command.
     *
     * @param mask
     * @return
     * @throws IPMIException
     */
    public byte isPowerSupplyOnForBlade(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = isPowerSupplyOnForBladeCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call isPowerSupplyOnForBladeCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        return msg.data[0];
    }

    /**
     * Calls the getOverheatCommand command.
     *
     * @param mask
     * @return
     * @throws IPMIException
     */
    public byte getOverheat(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getOverheatCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getOverheatCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        return msg.data[0];
    }

    /**
     * Calls the setBladeUIDCommand command.
     *
     * @param mask
     * @return
     * @throws IPMIException
     */
    public boolean setBladeUID(byte mask, byte uidState) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setBladeUIDCommand(mask, uidState);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setBladeUIDCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the detectPowerSupplyCommand command.
     *
     * @return
     * @throws IPMIException
     */
    public byte detectPowerSupply() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = detectPowerSupplyCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call detectPowerSupplyCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        return msg.data[0];
    }

    /**
     * Calls the getPowerSupplyStatusCommand command.
     *
     * @return
     * @throws IPMIException
     */
    public byte getPowerSupplyStatus() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getPowerSupplyStatusCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getPowerSupplyStatusCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        return msg.data[0];
    }

    /**
     * Calls the setPowerSupplyFanSpeedCommand command.
     *
     * @param powerRequest
     * @param fanSpeed
     * @return
     * @throws IPMIException
     */
    public boolean setPowerSupplyFanSpeed(byte powerRequest, byte fanSpeed) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setPowerSupplyFanSpeedCommand(powerRequest, fanSpeed);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setPowerSupplyFanSpeedCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the testPowerSupplyFanSpeedCommand command to test fan speed.
     *
     * @param powerRequest
     * @param fanSpeed
     * @return
     * @throws IPMIException
     */
    public boolean testPowerSupplyFanSpeed(byte powerRequest, byte fanSpeed) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = testPowerSupplyFanSpeedCommand(powerRequest, fanSpeed);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setPowerSupplyFanSpeedCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the enablePowerSupplyCommand command.
     *
     * @param powerRequest
     * @param action
     * @return
     * @throws IPMIException
     */
    public boolean enablePowerSupply(byte powerRequest, byte action) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = enablePowerSupplyCommand(powerRequest, action);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call enablePowerSupplyCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the getTotalRemainingPowerCommand command.
     *
     * @return
     * @throws IPMIException
     */
    public int getTotalRemainingPower() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getTotalRemainingPowerCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getTotalRemainingPowerCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call getTotalRemainingPowerCommand failed");
        }

        // The remaining power is the first two reply bytes, combined by twoBytesToIntMSB.
        return ByteUtility.twoBytesToIntMSB(msg.data);
    }

    /**
     * Calls the setAllPowerSupplyFanSpeedCommand command.
     *
     * @param fanSpeed
     * @return
     * @throws IPMIException
     */
    public boolean setAllPowerSupplyFanSpeed(byte fanSpeed) throws IPMIException
    {
        // A non-zero completion code throws here rather than returning false, so this method only
        // ever returns true.
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setAllPowerSupplyFanSpeedCommand(fanSpeed);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setAllPowerSupplyFanSpeedCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call setAllPowerSupplyFanSpeedCommand failed");
        }
        return true;
    }

    /**
     * Calls the enableInfiniBandPowerCommand command.
     *
     * @param bladeMask
     * @param bladeOn
     * @return
     * @throws IPMIException
     */
    public boolean enableInfinibandPower(byte bladeMask, byte bladeOn) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = enableInfiniBandPowerCommand(bladeMask, bladeOn);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setInfiniBandPowerCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the resetInfiniBandCommand command.
     *
     * @param bladeMask
     * @return
     * @throws IPMIException
     */
    public boolean resetInfiniband(byte bladeMask) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = resetInfiniBandCommand(bladeMask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call resetInfiniBandCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the getInfiniBandPresentCommand command.
     *
     * @return
     * @throws IPMIException
     */
    public byte getInfinibandPresent() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getInfiniBandPresentCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getInfiniBandPresentCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        return msg.data[0];
    }

    /**
     * Calls the getInfiniBandAllSensorsCommand command.
     *
     * @param bladeIndex
     * @return
     * @throws IPMIException
     */
    public byte[] getInfinibandAllSensors(byte bladeIndex) throws IPMIException
    {
        IPMIMessage msg = null;
        byte[] result;

        //1. re-new the message
        msg = getInfiniBandAllSensorsCommand(bladeIndex);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getInfiniBandAllSensorsCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
        }

        //4. return result
        result = new byte[6];
        // The first six bytes are copied in the order given in the command's javadoc. A shorter
        // reply throws IndexOutOfBoundsException.
        System.arraycopy(msg.data, 0, result, 0, 6);
        return result;
    }

    /**
     * Calls the resetGigabitSwitchCommand command.
     *
     * @param resetIndex
     * @return
     * @throws IPMIException
     */
    public boolean resetGigabitSwitch(byte resetIndex) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = resetGigabitSwitchCommand(resetIndex);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call resetGigabitSwitchCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the enableGigabitSwitchPowerCommand command.
     *
     * @param resetIndex
     * @param onOff
     * @return
     * @throws IPMIException
     */
    public boolean enableGigabitSwitchPower(byte resetIndex, byte onOff) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = enableGigabitSwitchPowerCommand(resetIndex, onOff);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call enableGigabitSwitchPower failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Calls the getGigabitSwitchStatusCommand command.
     *
     * @param resetIndex
     * @return 1 byte status. (1: on, 0: off)
     * @throws IPMIException
     */
    public byte getGigabitSwitchStatus(byte resetIndex) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getGigabitSwitchStatusCommand(resetIndex);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getGigabitSwitchStatusCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        return msg.data[0];
    }

    /**
     * Calls the getInfiniBandAllSensorsCommand command. and gets InfiniBand
     * Sensors data.
     *
     * @param bladeIndex
     * @return
     * @throws IPMIException
     */
    public InfiniBandSensors getInfiniBandSensors(byte bladeIndex) throws IPMIException
    {
        IPMIMessage msg = null;
        InfiniBandSensors result;

        //1. re-new the message
        msg = getInfiniBandAllSensorsCommand(bladeIndex);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getInfiniBandAllSensorsCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
        }

        //4. return result
        result = new InfiniBandSensors();
        // The reply must be exactly six bytes. Any other length is reported as "Raw data error".
        if (result.fromRaw(msg.data) == false)
        {
            throw new IPMIException("Raw data error");
        }
        return result;
    }

    /**
     * Call the testBladeErrorLED command.
     *
     * @param mask
     * @param action
     * @return
     * @throws IPMIException
     */
    public boolean testBladeErrorLED(byte mask, byte action) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = testBladeErrorLEDCommand(mask, action);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call testBladeErrorLEDCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Gets CMM slot.
     *
     * @return
     * @throws IPMIException
     */
    public int getCMMSlot() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getCMMSlotCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getCMMSlot failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("return an error data from getCMMSlot");
        }
        //4. return result
        return (int) msg.data[0];
    }

    /**
     * Gets Time from CMM
     *
     * @return
     */
    public String getCMMTime() throws IPMIException
    {
        IPMIMessage msg = null;
        String retStr;

        //1. re-new the message
        msg = getCMMTimeCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getCMMTime failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("return an error data from getCMMTime");
        }

        //4. return result
        if (msg.data.length == 8 && msg.data[7] == 0x01) //CMM is busy for time synchronization.
        {
            throw new IPMIException("Cannot get CMM time! CMM is busy for time synchronization. \nPlease retry later.");
        }

        // The reply holds seconds, minutes, hours, day of week, day, month and two-digit year, in
        // that order, each passed through bcdToInt. An eighth byte, when present, is the busy flag
        // tested above.
        int sec = ByteUtility.bcdToInt(msg.data[0]);
        int min = ByteUtility.bcdToInt(msg.data[1]);
        int hrs = ByteUtility.bcdToInt(msg.data[2]);
        int dOW = ByteUtility.bcdToInt(msg.data[3]);
        int dd = ByteUtility.bcdToInt(msg.data[4]);
        int mm = ByteUtility.bcdToInt(msg.data[5]);
        int yy = ByteUtility.bcdToInt(msg.data[6]);

        Calendar cal = Calendar.getInstance();
        // Calendar months count from 0, so the month from the module is lowered by one: a month of
        // 12 becomes index 11. The year byte holds only the digits after 2000, so it is added to
        // 2000. The day of week is decoded but not passed to the Calendar.
        cal.set(yy + 2000, mm - 1, dd, hrs, min, sec);
        // The text is month/day/four-digit year followed by a 24-hour time, formatted in the
        // default time zone.
        retStr = (new SimpleDateFormat("MM/dd/yyyy HH:mm:ss")).format(cal.getTime());
        return retStr;
    }

    public Calendar getCMMTimeByCalendar() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getCMMTimeCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getCMMTime failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("return an error data from getCMMTime");
        }

        //4. return result
        int sec = ByteUtility.bcdToInt(msg.data[0]);
        int min = ByteUtility.bcdToInt(msg.data[1]);
        int hrs = ByteUtility.bcdToInt(msg.data[2]);
        int dOW = ByteUtility.bcdToInt(msg.data[3]);
        int dd = ByteUtility.bcdToInt(msg.data[4]);
        int mm = ByteUtility.bcdToInt(msg.data[5]);
        int yy = ByteUtility.bcdToInt(msg.data[6]);

        // The field order and decoding are the same as in getCMMTime. Any eighth byte is ignored
        // here, and there is no busy check.
        Calendar cal = Calendar.getInstance();
        cal.set(yy + 2000, mm - 1, dd, hrs, min, sec);

        return cal;
    }

    /**
     * Update Date and Time to CMM
     *
     * @param cal Calendar time
     * @return
     */
    public boolean setCMMTime(Calendar cal) throws IPMIException
    {
        IPMIMessage msg = null;
        byte year, month, date, dayOfWeek, hour, min, sec;

        //0. Parsing date and time
        int y = cal.get(Calendar.YEAR);
        // Every field is converted to BCD before it is sent, to match the decoding in getCMMTime.
        sec = ByteUtility.intToBCD(cal.get(Calendar.SECOND));
        min = ByteUtility.intToBCD(cal.get(Calendar.MINUTE));
        hour = ByteUtility.intToBCD(cal.get(Calendar.HOUR_OF_DAY));
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is sent with that
        // numbering.
        dayOfWeek = ByteUtility.intToBCD(cal.get(Calendar.DAY_OF_WEEK));
        date = ByteUtility.intToBCD(cal.get(Calendar.DAY_OF_MONTH));
        month = ByteUtility.intToBCD(cal.get(Calendar.MONTH) + 1); //Cal's month starting from 0 to 11
        // Only the two digits after 2000 are sent. A byte holds two BCD digits, so years from 2000
        // to 2099 are the ones that fit.
        year = ByteUtility.intToBCD(cal.get(Calendar.YEAR) - 2000);

        //1. re-new the message
        msg = SetCMMTimeCommand(year, month, date, dayOfWeek, hour, min, sec);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setCMMTime failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("return an error data from setCMMTime");
        }

        //4. return result
        return true;
    }

    /**
     * Change Gigabit switch IP task to CMM.
     */
    public boolean setGBIP(byte mask, String ip) throws IPMIException
    {
        IPMIMessage msg = null;
        byte[] ipByte = new byte[4];
        StringTokenizer token;

        //0. Convert from IP string to Byte Array
        if (!IPMILanCommand.isIPAddress(ip))
        {
            throw new IPMIException("IP format error!");
        }
        // isIPAddress has already accepted the text, so the tokenizer is expected to yield four
        // decimal parts. Each part is cast to a byte, so "192" becomes 0xC0.
        token = new StringTokenizer(ip, ".");

        // Only the first four parts are used. Fewer than four raise "IP format error!".
        for (int i = 0; i < 4; i++)
        {
            if (token.hasMoreTokens())
            {
                ipByte[i] = (byte) Integer.parseInt(token.nextToken());
            }
            else
            {
                throw new IPMIException("IP format error!");
            }
        }

        //1. re-new the message
        msg = setGBIPCommand(mask, ipByte);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call Set GB IP failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Change Gigabit switch NetMask task to CMM.
     */
    public boolean setGBNetMask(byte mask, String netMask) throws IPMIException
    {
        IPMIMessage msg = null;
        byte[] Bytes = new byte[4];
        StringTokenizer token;

        //0. Convert from IP string to Byte Array
        if (!IPMILanCommand.isIPAddress(netMask))
        {
            throw new IPMIException("netmask format error!");
        }
        // The netmask is converted the same way as the address in setGBIP: four decimal parts,
        // each cast to a byte.
        token = new StringTokenizer(netMask, ".");

        for (int i = 0; i < 4; i++)
        {
            if (token.hasMoreTokens())
            {
                Bytes[i] = (byte) Integer.parseInt(token.nextToken());
            }
            else
            {
                throw new IPMIException("netmask format error!");
            }
        }

        //1. re-new the message
        msg = setGBNetMaskCommand(mask, Bytes);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call Set GB Netmask failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Change Gigabit switch GateWay task to CMM.
     */
    public boolean setGBGateway(byte mask, String gateWay) throws IPMIException
    {
        IPMIMessage msg = null;
        byte[] Bytes = new byte[4];
        StringTokenizer token;

        //0. Convert from IP string to Byte Array
        if (!IPMILanCommand.isIPAddress(gateWay))
        {
            throw new IPMIException("gateway format error!");
        }
        // The gateway is converted the same way as the address in setGBIP: four decimal parts,
        // each cast to a byte.
        token = new StringTokenizer(gateWay, ".");

        for (int i = 0; i < 4; i++)
        {
            if (token.hasMoreTokens())
            {
                Bytes[i] = (byte) Integer.parseInt(token.nextToken());
            }
            else
            {
                throw new IPMIException("gateway format error!");
            }
        }

        //1. re-new the message
        msg = setGBGateWayCommand(mask, Bytes);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call Set GB gateway failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Change Gigabit switch UserName task to CMM.
     */
    public boolean setGBUsername(byte mask, String userName) throws IPMIException
    {
        // The name bytes come from the platform default charset, and a null name throws
        // NullPointerException at getBytes.
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setGBUsernameCommand(mask, userName.getBytes());

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call Set GB username failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Change Gigabit switch Password task to CMM.
     */
    public boolean setGBPassword(byte mask, String password) throws IPMIException
    {
        // The password bytes come from the platform default charset, and a null password throws
        // NullPointerException at getBytes.
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setGBPasswordCommand(mask, password.getBytes());
        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call Set GB password failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Change Gigabit switch Time task to CMM.(Same with CMM)
     */
    public boolean setGBTime(byte mask, Calendar cal) throws IPMIException
    {
        IPMIMessage msg = null;
        byte year, month, date, dayOfWeek, hour, min, sec, century;

        //0. Parsing date and time
        sec = (byte) cal.get(Calendar.SECOND);
        min = (byte) cal.get(Calendar.MINUTE);
        hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        dayOfWeek = (byte) cal.get(Calendar.DAY_OF_WEEK);
        date = (byte) cal.get(Calendar.DAY_OF_MONTH);
        month = (byte) (cal.get(Calendar.MONTH));
        month++; //Cal's month starting from 0 to 11
        int y = cal.get(Calendar.YEAR);
        // The year is split into a century and a two-digit year. For example, 2015 gives year 15
        // and century 20, and 1999 gives year 99 and century 19.
        if (y >= 2000)
        {
            year = (byte) (y - 2000);
            century = (byte) 20;
        }
        else
        {
            y -= 1900;
            year = (byte) (y);
            century = (byte) 19;
        }

        //1. re-new the message
        msg = setGBTimeCommand(mask, sec, min, hour, dayOfWeek, date, month, year, century);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call Set GB time failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Set Gigabit switch Commit task to CMM.(Same with CMM)
     */
    public boolean setGBCommit(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setGBCommitCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call set GB Commit failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Set Gigabit switch IP Mode task to CMM.(Same with CMM)
     */
    public boolean setGBIPMode(byte mask, byte IPMode) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setGBIPModeCommand(mask, IPMode);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call set GB IP Mode failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Set Gigabit switch Reset to default task.
     */
    public boolean setGBResetToDefault(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setGBResetToDefaultCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call set GB reset to default failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Set Gigabit switch Boot Up Image task. Switch to Primary or Secondary
     * image.
     */
    public boolean setGBBootUpImage(byte mask, byte image) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setGBBootUpImageCommand(mask, image);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call set GB Boot Up Image failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Set Gigabit switch Restart task.
     */
    public boolean setGBRestart(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setGBRestartCommand(mask);
        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call set GB Restart failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Get Gigabit switch IP Mode.
     */
    public byte getGBIPMode(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;
        byte IPMode;
        //1. re-new the message
        msg = getGBIPModeCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call get GB IP Mode failed 1");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call get GB IP Mode failed 2");
        }
        else
        {
            // The mode is taken from the second reply byte, so the reply must hold at least two
            // bytes.
            IPMode = (byte) msg.data[1];
        }
        return IPMode;
    }

    /**
     * Get Gigabit switch Boot Up Image.(After set)
     */
    public byte getGBBootUpImage(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;
        byte Image;
        //1. re-new the message
        msg = getGBBootUpImageCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call get GB Boot Up Image failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call get GB Boot Up Image failed");
        }
        else
        {
            // The image is taken from the second reply byte, so the reply must hold at least two
            // bytes.
            Image = (byte) msg.data[1];
        }
        return Image;
    }

    /**
     * Get Gigabit switch IP. (After set)
     */
    public String getGBIP(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;
        byte[] ip = new byte[4];

        //1. re-new the message
        msg = getGBIPCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call get GB IP failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call get GB IP failed");
        }
        else //complete normal
        {
            byte status;
            status = (byte) msg.data[0];
            // The address is read from data[1] to data[4], after the status byte. The status does
            // not affect the returned text.
            ip[0] = (byte) msg.data[1];
            ip[1] = (byte) msg.data[2];
            ip[2] = (byte) msg.data[3];
            ip[3] = (byte) msg.data[4];
        }
        // Masking with 0xff prints each byte in the range 0 to 255, so a byte of 0xC0 prints as
        // 192 instead of -64.
        return ((ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff));
    }

    /**
     * Get Gigabit switch NetMask.(After set)
     */
    public String getGBNetMask(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;
        byte[] ip = new byte[4];

        //1. re-new the message
        msg = getGBNetMaskCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call get GB NetMask failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call get GB NetMask failed");
        }
        else
        {
            byte status;
            status = (byte) msg.data[0];
            ip[0] = (byte) msg.data[1];
            ip[1] = (byte) msg.data[2];
            ip[2] = (byte) msg.data[3];
            ip[3] = (byte) msg.data[4];
        }

        return ((ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff));
    }

    /**
     * Get Gigabit switch Gateway.(After set)
     */
    public String getGBGateway(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;
        byte[] ip = new byte[4];

        //1. re-new the message
        msg = getGBGatewayCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call get GB Gateway failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call get GB Gateway failed");
        }
        else
        {
            byte status;
            status = (byte) msg.data[0];
            ip[0] = (byte) msg.data[1];
            ip[1] = (byte) msg.data[2];
            ip[2] = (byte) msg.data[3];
            ip[3] = (byte) msg.data[4];
        }

        return ((ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff));
    }

    /**
     * Get Gigabit switch username.(After set)
     */
    public String getGBUsername(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getGBUsernameCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call get GB username failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call get GB username failed");
        }
        else
        {
            byte userLen;
            byte[] userName;
            // The reply is a length byte followed by that many name bytes. A length of 0 gives an
            // empty string.
            userLen = (byte) msg.data[0];
            userName = new byte[userLen];
            System.arraycopy(msg.data, 1, userName, 0, userLen);
            return new String(userName);
        }
    }

    /**
     * Get Gigabit switch password.(After set)
     */
    public String getGBPassword(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getGBPasswordCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call get GB password failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call get GB password failed");
        }
        else
        {
            byte pwdLen;
            byte[] pwd;
            pwdLen = (byte) msg.data[0];
            // The reply is a length byte followed by that many password bytes, decoded with the
            // platform default charset.
            pwd = new byte[pwdLen];
            System.arraycopy(msg.data, 1, pwd, 0, pwdLen);
            return new String(pwd);
        }
    }

    /**
     * Get Gigabit switch time.(After set)
     */
    public Calendar getGBTime(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;
        byte year, month, date, dayOfWeek, hour, min, sec, modifyCount, century;

        //1. re-new the message
        msg = getGBTimeCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call get GB time failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call get GB time failed");
        }
        else
        {
            // Only an empty reply is rejected here. Any other reply must still hold nine bytes, or
            // the reads below throw ArrayIndexOutOfBoundsException.
            if (msg.data.length == 0)
            {
                throw new IPMIException("GB Time data error. Length = 0");
            }

            // The first byte is a modify count and is not part of the returned time.
            modifyCount = (byte) msg.data[0];
            sec = (byte) msg.data[1];
            min = (byte) msg.data[2];
            hour = (byte) msg.data[3];
            dayOfWeek = (byte) msg.data[4];
            date = (byte) msg.data[5];
            month = (byte) msg.data[6];
            year = (byte) msg.data[7];
            century = (byte) msg.data[8];

            Calendar cal = Calendar.getInstance();
            // The fields are plain binary, as written by setGBTime, so century 20 and year 15 give
            // 2015. The month is lowered by one for Calendar.
            cal.set(century * 100 + year, month - 1, date, hour, min, sec);
            return cal;
        }
    }

    /**
     * Gets the other CMM's IP.
     */
    public String getCMMOtherIP() throws IPMIException
    {
        IPMIMessage msg = null;
        byte[] ip = new byte[4];

        //1. re-new the message
        msg = getOtherCMMIPCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call get CMM other IP failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call get CMM other IP failed");
        }
        else
        {
            for (int i = 0; i < 4; i++)
            {
                // Here the address starts at data[0], with no status byte in front as in the
                // switch replies. The reply must hold four bytes.
                ip[i] = msg.data[i];
            }
        }
        return ((ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff));
    }

    /**
     * switch OS System off.
     *
     */
    public boolean gracefulPowerDownBlade(byte mask) throws IPMIException
    {
        // A non-zero completion code throws, so a return value of true is the only result.
        IPMIMessage msg = null;

        //1. re-new the message
        msg = gracefulPowerDownBladeCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call graceful shutdown failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call graceful shutdown failed");
        }
        return true;
    }

    /**
     * Get PS Power Policy
     */
    public byte getPSPowerPolicy() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getPowerPolicyCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call get Power Policy failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call get Power Policy failed");
        }
        else
        {
            return msg.data[0];
        }
    }

    /**
     * Set PS Power Policy
     */
    public boolean setPSPowerPolicy(byte policy) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setPowerPolicyCommand(policy);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call set Power Policy failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call set Power Policy failed");
        }

        return true;
    }

    /**
     * Sets Fan control mode.
     */
    public boolean setFanControlMode(byte mode) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setFanControlModeCommand(mode);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call set Fan Control Mode failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call set Fan Control Mode failed");
        }

        return true;
    }

    /**
     * Gets Fan control mode.
     */
    public byte getFanControlMode() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getFanControlModeCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call get Fan Control Mode failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call get Fan Control Mode failed");
        }
        else
        {
            return msg.data[0];
        }
    }

    /**
     * Gets CMM time synchronization mode.
     */
    public byte getCMMTimeSyncMode() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getCMMTimeSyncModeCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getCMMTimeSyncModeCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call getCMMTimeSyncModeCommand failed");
        }

        //4. return result
        return msg.data[0];
    }

    /**
     * Checks if it supports IPMB.
     *
     * @return
     * @throws IPMIException
     */
    public boolean isCMMSupportIPMB() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = isCMMSupportIPMBCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call isCMMSupportIPMB failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call isCMMSupportIPMB failed");
        }

        //4. return result
        if (msg.data[0] == (byte) 0x01)
        {
            return true;
        }

        // Any first byte other than 0x01 counts as not supported.
        return false;
    }

    public boolean checkIfEnoughPowerForBlades(byte[] params) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = checkIfEnoughPowerForBladesCommand(params);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call checkIfEnoughPowerForBlades failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call checkIfEnoughPowerForBlades failed");
        }

        //4. return result
        if (msg.data[0] == (byte) 0x01)
        {
            return true;
        }
        // Any first byte other than 0x01 counts as not enough power.
        return false;

    }

    /**
     * This is an inner class, so an instance needs an enclosing IPMICMMOEMCommand. Its fields are
     * filled only by getPowerConsumptionStatus.
     */
    public class PowerConsumptionStatus
    {
        public int totalPower;
        public int peripheralPowerReserved;
        public int serverBladePowerReserved;

        public PowerConsumptionStatus()
        {
        }
    }

    public PowerConsumptionStatus getPowerConsumptionStatus() throws IPMIException
    {
        IPMIMessage msg = null;
        PowerConsumptionStatus status = null;

        //1. re-new the message
        msg = getPowerConsumptionStatusCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call readPowerConsumptionStatusCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode == 0)
        {
            // The reply holds three two-byte values in this order: total power, peripheral
            // reserve, blade reserve. It must hold at least six bytes.
            byte[] totalPowerBytes = new byte[]{msg.data[0], msg.data[1]};
            byte[] powerReservedBytes = new byte[]{msg.data[2], msg.data[3]};
            byte[] bPowerReservedBytes = new byte[]{msg.data[4], msg.data[5]};

            status = new PowerConsumptionStatus();
            status.totalPower = ByteUtility.twoBytesToIntMSB(totalPowerBytes);
            status.peripheralPowerReserved = ByteUtility.twoBytesToIntMSB(powerReservedBytes);
            status.serverBladePowerReserved = ByteUtility.twoBytesToIntMSB(bPowerReservedBytes);
        }

        // status stays null when the completion code is non-zero. Only a missing reply throws.
        return status;
    }

    /**
     * These are scaled readings from the six-byte reply of getInfiniBandAllSensorsCommand, in its
     * javadoc order: vvdd, 3.3 V AUX, 1.8 V, 3.3 V, 1.2 V and temperature.
     */
    class InfiniBandSensors
    {
        byte[] raw;
        public double temperature;
        public double v1_2v;
        public double v1_8v;
        public double v3_3v;
        public double v3_3v_AUX;
        public double vvdd;

        public InfiniBandSensors()
        {
        }

        public boolean fromRaw(byte[] raw)
        {
            // The sensor reply must be exactly six bytes. Any other length returns false before
            // any field is touched, so the fields keep their earlier values.
            if (raw.length != 6)
            {
                return false;
            }
            // The array passed in is kept as the same reference, not a copy.
            this.raw = raw;
            // Each voltage is the raw count times its full-scale value divided by 256. raw[0] = 64
            // gives 64 * 3.333 / 256 = 0.833.
            vvdd = (raw[0] & 0xFF) * 3.333 / 256.0;
            v3_3v_AUX = (raw[1] & 0xFF) * 3.333 / 256.0;
            // This line uses the same scaling with a full scale of 6.66, so 64 gives 1.665.
            v1_8v = (raw[2] & 0xFF) * 6.66 / 256.0;
            // This line uses a full scale of 16, so 64 gives 4.0.
            v3_3v = (raw[3] & 0xFF) * 16 / 256.0;
            // This line uses a full scale of 3.6, so 64 gives 0.9.
            v1_2v = (raw[4] & 0xFF) * 3.6 / 256.0;
            // The temperature byte is stored without any scaling.
            temperature = raw[5];
            return true;
        }
    }

    /**
     * This is a view over the reply of getBladeHWInfoCommand, and each getter reads fixed offsets
     * from it. The offsets are: 0 flags, 1 signature, 2 power, 3-4 CPU pair, 5 CPU count, 6 speed,
     * 7 memory size, 8 DIMMs, 9 memory speed code, 10 LAN count and flag, 11-16 base address,
     * 17-26 serial, 27 memory high byte, 28-30 memory speed, 31-48 extra addresses.
     */
    public class BladeHWInfo
    {
        byte[] raw;

        public BladeHWInfo(byte[] data)
        {
            raw = data;
        }

        public boolean isDataReady()
        {
            // Bit 0 of raw[0] marks the reply as filled in. Every getter except getMBSerialNumber
            // checks it first and answers "unknown" (or 0 for the numeric LAN count) when it is
            // clear. The raw array therefore needs at least one byte.
            if ((raw[0] & 0x01) == 0x01)
            {
                return true;
            }
            return false;
        }

        public String getSignature()
        {
            if (!isDataReady())
            {
                return "unknown";
            }
            return ByteUtility.byteToHex(raw[1]);
        }

        public String getPowerConsumption()
        {
            if (!isDataReady())
            {
                return "unknown";
            }
            // raw[2] counts 25 W steps, so a value of 12 is reported as "300W".
            int w = raw[2] * 25;
            return w + "W";
        }

        public String getCPUID()
        {
            if (!isDataReady())
            {
                return "unknown";
            }

            String strMB = "undefined";
            // The signature byte raw[1] is checked before the raw[3]/raw[4] pair. For the three
            // signatures listed here, the pair is never looked at.
            if (raw[1] == (byte) 0xB2 ||
                    raw[1] == (byte) 0xB6 ||
                    raw[1] == (byte) 0xBC) 
            {
                return "AMD Opteron";
            }

            else if (raw[3] == (byte) 0x061 && raw[4] == (byte) 0x0F)
            {
                return "Dempsey B0";
            }
            else if (raw[3] == (byte) 0x062 && raw[4] == (byte) 0x0F)
            {
                return "Dempsey B1";
            }
            else if (raw[3] == (byte) 0x063 && raw[4] == (byte) 0x0F)
            {
                return "Dempsey B2";
            }
            else if (raw[3] == (byte) 0x064 && raw[4] == (byte) 0x0F)
            {
                return "Dempsey C1";
            }
            else if (raw[3] == (byte) 0x065 && raw[4] == (byte) 0x0F)
            {
                return "Dempsey D0";
            }
            else if (raw[3] == (byte) 0xF6 && raw[4] == (byte) 0x06)
            {
                return "Woodcrest B2";
            }
            else if (raw[3] == (byte) 0xFB && raw[4] == (byte) 0x06)
            {
                return "Woodcrest/Clovertown G0";
            }
            else if (raw[3] == (byte) 0xF7 && raw[4] == (byte) 0x06)
            {
                return "Clovertown B3";
            }
            else if (raw[3] == (byte) 0x76 && raw[4] == (byte) 0x06)
            {
                return "Harpertown/Wolfdale-DP C0";
            }
            else if (raw[3] == (byte) 0x7A && raw[4] == (byte) 0x06)
            {
                return "Harpertown/Wolfdale-DP E0";
            }
            else if (raw[3] == (byte) 0xA4 && raw[4] == (byte) 0x06)
            {
                return "Nehalem-EP C1";
            }
            else if (raw[3] == (byte) 0xA5 && raw[4] == (byte) 0x06)
            {
                return "Nehalem-EP D0";
            }
            else if (raw[3] == (byte) 0xC0 && raw[4] == (byte) 0x06)
            {
                return "Westmere";
            }
            else if (raw[3] == (byte) 0xC1 && raw[4] == (byte) 0x06)
            {
                return "Westmere";
            }
            else if (raw[3] == (byte) 0xC2 && raw[4] == (byte) 0x06)
            {
                return "Westmere";
            }
            else if (raw[3] == (byte) 0xC3 && raw[4] == (byte) 0x06)
            {
                return "Westmere";
            }
            else if (raw[3] == (byte) 0xA0 && raw[4] == (byte) 0x06)
            {
                return "Nehalem-EP";
            }
            else if (raw[3] == (byte) 0xA1 && raw[4] == (byte) 0x06)
            {
                return "Nehalem-EP";
            }
            else if (raw[3] == (byte) 0xA2 && raw[4] == (byte) 0x06)
            {
                return "Nehalem-EP";
            }
            else if (raw[3] == (byte) 0xA3 && raw[4] == (byte) 0x06)
            {
                return "Nehalem-EP";
            }
            else if (raw[3] == (byte) 0x90 && raw[4] == (byte) 0x0F)
            {
                return "AMD G34";
            }
            else if (raw[3] == (byte) 0x91 && raw[4] == (byte) 0x0F)
            {
                return "AMD G34";
            }
            else if (raw[3] == (byte) 0xD1 && raw[4] == (byte) 0x06)
            {
                return "Sandy Bridge";
            }
            else if (raw[3] == (byte) 0xD2 && raw[4] == (byte) 0x06)
            {
                return "Sandy Bridge";
            }
            else if (raw[3] == (byte) 0xD3 && raw[4] == (byte) 0x06)
            {
                return "Sandy Bridge";
            }
            else if (raw[3] == (byte) 0xD4 && raw[4] == (byte) 0x06)
            {
                return "Sandy Bridge";
            }
            else if (raw[3] == (byte) 0xD5 && raw[4] == (byte) 0x06)
            {
                return "Sandy Bridge";
            }
            else if (raw[3] == (byte) 0xD6 && raw[4] == (byte) 0x06)
            {
                return "Sandy Bridge";
            }
            else if (raw[3] == (byte) 0xD7 && raw[4] == (byte) 0x06)
            {
                return "Sandy Bridge";
            }
            else if (raw[3] == (byte) 0xD8 && raw[4] == (byte) 0x06)
            {
                return "Sandy Bridge";
            }
            else if (raw[3] == (byte) 0xD9 && raw[4] == (byte) 0x06)
            {
                return "Sandy Bridge";
            }
            else if (raw[3] == (byte) 0xDA && raw[4] == (byte) 0x06)
            {
                return "Sandy Bridge";
            }
            else if(raw[3] == (byte) 0xE0 && raw[4] == (byte) 0x06)
            {
                return "Ivy Bridge";
            }
            else if (raw[3] == (byte) 0xE1 && raw[4] == (byte) 0x06)
            {
                return "Ivy Bridge";
            }
            else if (raw[3] == (byte) 0xE2 && raw[4] == (byte) 0x06)
            {
                return "Ivy Bridge";
            }
            else if (raw[3] == (byte) 0xE3 && raw[4] == (byte) 0x06)
            {
                return "Ivy Bridge";
            }
            else if (raw[3] == (byte) 0xE4 && raw[4] == (byte) 0x06)
            {
                return "Ivy Bridge";
            }
            else if (raw[3] == (byte) 0xE5 && raw[4] == (byte) 0x06)
            {
                return "Ivy Bridge";
            }
            else if (raw[3] == (byte) 0xE6 && raw[4] == (byte) 0x06)
            {
                return "Ivy Bridge";
            }
            else if (raw[3] == (byte) 0xE7 && raw[4] == (byte) 0x06)
            {
                return "Ivy Bridge";
            }
            else if (raw[3] == (byte) 0xE8 && raw[4] == (byte) 0x06)
            {
                return "Ivy Bridge";
            }
            else if (raw[3] == (byte) 0xE9 && raw[4] == (byte) 0x06)
            {
                return "Ivy Bridge";
            }
            else if (raw[3] == (byte) 0xEA && raw[4] == (byte) 0x06)
            {
                return "Ivy Bridge";
            }
            else if (raw[3] == (byte) 0xF0 && raw[4] == (byte) 0x06)
            {
                return "Haswell";
            }
            else if (raw[3] == (byte) 0xF1 && raw[4] == (byte) 0x06)
            {
                return "Haswell";
            }
            else if (raw[3] == (byte) 0xF2 && raw[4] == (byte) 0x06)
            {
                return "Haswell";
            }
            else if (raw[3] == (byte) 0xF3 && raw[4] == (byte) 0x06)
            {
                return "Haswell";
            }
            else if (raw[3] == (byte) 0xF4 && raw[4] == (byte) 0x06)
            {
                return "Haswell";
            }
            else if (raw[3] == (byte) 0xF5 && raw[4] == (byte) 0x06)
            {
                return "Haswell";
            }
            else if (raw[3] == (byte) 0xF8 && raw[4] == (byte) 0x06)
            {
                return "Haswell";
            }
            else if (raw[3] == (byte) 0xF9 && raw[4] == (byte) 0x06)
            {
                return "Haswell";
            }
            else if (raw[3] == (byte) 0xFA && raw[4] == (byte) 0x06)
            {
                return "Haswell";
            }
            else if (raw[3] == (byte) 0x6F && raw[4] == (byte) 0x30)
            {
                return "Haswell";
            }
            else if (raw[3] == (byte) 0x6F && raw[4] == (byte) 0x40)
            {
                return "Broadwell";
            }
            // A pair not listed above gives "undefined". Several pairs share one label, so the
            // label alone does not tell which pair the module sent.
            return strMB;
        }

        public String getNumberOfCPUInstalled()
        {
            if (!isDataReady())
            {
                return "unknown";
            }
            return "" + (int) raw[5];
        }

        public String getCPUSpeeed()
        {
            if (!isDataReady())
            {
                return "unknown";
            }

            DecimalFormat df = new DecimalFormat("#.##");
            df.setMinimumFractionDigits(2);

            // raw[6] is in tenths of a gigahertz. The pattern allows at most two decimals and
            // setMinimumFractionDigits(2) forces exactly two, so 25 prints as "2.50Ghz" and 30 as
            // "3.00Ghz".
            return df.format(raw[6] / 10.0) + "Ghz";
        }

        public String getMemorySize()
        {
            if (!isDataReady())
            {
                return "unknown";
            }

            String sResult = "unknown";
                    
            // Boards whose signature byte raw[1] is one of 0xB1 through 0xB8 report memory in
            // raw[7] as a count of 256 MB units. This test runs first, so the layout flag in
            // raw[10] is never consulted for those boards.
            if (raw[1] == (byte) 0xB1 ||
                    raw[1] == (byte) 0xB2 ||
                    raw[1] == (byte) 0xB3 ||
                    raw[1] == (byte) 0xB4 ||
                    raw[1] == (byte) 0xB5 ||
                    raw[1] == (byte) 0xB6 ||
                    raw[1] == (byte) 0xB7 ||
                    raw[1] == (byte) 0xB8) 
            {
                // Masking with 0xFF reads raw[7] as an unsigned count from 0 to 255. For example,
                // 0x80 gives 128 * 256 = 32768MB.
                sResult = ((int) raw[7] & 0xFF) * 256 + "MB";
            }
            else if ((byte) (raw[10] & 0x80) == (byte) 0x80)
            {
                // For every other board, bit 7 of raw[10] selects the extended layout. That layout
                // needs the reply to reach index 27.
                try
                {
                    // size in 0.5 GB units, high byte in raw[27]
                    double ddd = ((int) raw[7] & 0xFF) + (((int) raw[27] & 0xFF) << 8);
                    // Example: raw[7] = 0x40 and raw[27] = 0x00 give 64 half gigabytes, which is
                    // 32.0 and prints as "32GB". raw[7] = 0x03 gives 1.5 and prints as "1.5GB".
                    ddd *= 0.5;

                    // A whole number is printed through an int so that double concatenation does
                    // not add a trailing ".0".
                    if (Math.floor(ddd) == ddd)
                    {
                        sResult = (int) ddd + "GB";
                    }
                    else
                    {
                        sResult = ddd + "GB";
                    }
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                    // A reply too short to hold raw[27] falls back to the plain layout below
                    // instead of failing.
                    sResult = ((int) raw[7] & 0xFF) * 512 + "MB";
                }
            }
            else
            {
                // Plain layout: raw[7] counts 512 MB units, so a value of 8 gives 4096MB.
                sResult = ((int) raw[7] & 0xFF) * 512 + "MB";
            }

            return sResult;
        }

        public String getNumberOfDIMMsInstalled()
        {
            if (!isDataReady())
            {
                return "unknown";
            }
            return "" + (int) raw[8];
        }

        public String getMemorySpeed()
        {
            if (!isDataReady())
            {
                return "unknown";
            }

            String strMB = "undefined";
            // raw[9] is a code, not a speed. Codes 0x00 to 0x06 map to the fixed table below, 0x5A
            // means the speed is carried elsewhere in the reply, and any other value gives
            // "undefined".
            switch (raw[9])
            {
                case (byte) 0x00:
                    strMB = "533Mhz";
                    break;
                case (byte) 0x01:
                    strMB = "667Mhz";
                    break;
                case (byte) 0x02:
                    strMB = "800Mhz";
                    break;
                case (byte) 0x03:
                    strMB = "1066Mhz";
                    break;
                case (byte) 0x04:
                    strMB = "1333Mhz";
                    break;
                case (byte) 0x05:
                    strMB = "1600Mhz";
                    break;
                case (byte) 0x06:
                    strMB = "1866Mhz";
                    break;
                case (byte) 0x5A:
                    // For code 0x5A the speed is taken from raw[28], raw[29] and raw[30] with a
                    // zero fourth byte added, so only those three bytes feed the four-byte helper.
                    // The reply must hold at least 31 bytes in this case.
                    byte[] data4 = new byte[4];
                    data4[0] = raw[28];
                    data4[1] = raw[29];
                    data4[2] = raw[30];
                    data4[3] = 0;
                    strMB = Integer.toString(ByteUtility.fourBytesToIntByLSBFirst(data4)) + "Mhz";
                    break;
                default:
                    strMB = "undefined";
                    break;
            }

            return strMB;
        }

        public String getNumberOfOnboardLan()
        {
            if (isDataReady() && raw[10] != 0)
            {
                // Bit 7 of raw[10] is the memory-layout flag used by getMemorySize, so only the
                // low seven bits hold the port count. For example, 0x82 reports 2. A zero byte is
                // reported as "unknown" instead of "0".
                return "" + (int) (byte) (raw[10] & 0x7F);
            }

            return "unknown";
        }

        public int getNumberOfOnboardLanValue()
        {
            if (isDataReady())
            {
                // This returns 0 both when the reply is not ready and when the count is zero.
                // toFormatString treats both cases the same and lists no LAN lines.
                if ((byte) (raw[10] & 0x7F) > 0)
                {
                    return (byte) (raw[10] & 0x7F);
                }
            }

            return 0;
        }

        public String getMAC(int index)
        {
            if (!isDataReady())
            {
                return "unknown"; //can't distinguish the format of MAC
            }
            // The first five address bytes, raw[11] to raw[15], are shared by every onboard port.
            // Only the last byte changes with the port index.
            String strMB = ByteUtility.byteToHex(raw[11]) + ":"
                    + ByteUtility.byteToHex(raw[12]) + ":"
                    + ByteUtility.byteToHex(raw[13]) + ":"
                    + ByteUtility.byteToHex(raw[14]) + ":"
                    + ByteUtility.byteToHex(raw[15]) + ":";

            // The last byte is raw[16] plus index, cut to eight bits by the cast. raw[16] = 0x1A
            // with index 1 gives 0x1B. raw[16] = 0xFF with index 1 gives 0x00, and raw[15] is left
            // as it is.
            strMB += ByteUtility.byteToHex((byte) (raw[16] + index));
            return strMB;
        }

        public String getMBSerialNumber()
        {
            // A reply shorter than 27 bytes gives null. This getter does not look at the ready
            // bit, so it can return bytes from a reply whose bit 0 is clear.
            if (raw.length < 27)
            {
                return null;
            }
            byte[] bytetMBSerial = new byte[10];
            // Ten bytes starting at raw[17] are copied. The string is decoded with the platform
            // default charset.
            System.arraycopy(raw, 17, bytetMBSerial, 0, 10);
            return new String(bytetMBSerial);
        }

        public String getMAC3()
        {
            if (!isDataReady())
            {
                return "unknown";//can't distinguish the format of MAC
            }
            //Check if it's null. If it's null, return "not presented"
            if (raw[31] == (byte) 0x00 && raw[32] == (byte) 0x00 && raw[33] == (byte) 0x00
                    && raw[34] == (byte) 0x00 && raw[35] == (byte) 0x00 && raw[36] == (byte) 0x00)
            {
                return "not presented";
            }
            // An all-0xFF address is treated the same as an all-zero one. Both leave the port out
            // of the listing.
            if (raw[31] == (byte) 0xFF && raw[32] == (byte) 0xFF && raw[33] == (byte) 0xFF
                    && raw[34] == (byte) 0xFF && raw[35] == (byte) 0xFF && raw[36] == (byte) 0xFF)
            {
                return "not presented";
            }

            // The third address is held in raw[31] to raw[36]. The reply must reach index 36, or
            // the checks above throw ArrayIndexOutOfBoundsException.
            String strMB = ByteUtility.byteToHex(raw[31]) + ":"
                    + ByteUtility.byteToHex(raw[32]) + ":"
                    + ByteUtility.byteToHex(raw[33]) + ":"
                    + ByteUtility.byteToHex(raw[34]) + ":"
                    + ByteUtility.byteToHex(raw[35]) + ":"
                    + ByteUtility.byteToHex(raw[36]);
            return strMB;
        }

        public String getMAC4()
        {
            if (!isDataReady())
            {
                return "unknown";//can't distinguish the format of MAC
            }
            //Check if it's null. If it's null, return "not presented"
            if (raw[37] == (byte) 0x00 && raw[38] == (byte) 0x00 && raw[39] == (byte) 0x00
                    && raw[40] == (byte) 0x00 && raw[41] == (byte) 0x00 && raw[42] == (byte) 0x00)
            {
                return "not presented";
            }
            if (raw[37] == (byte) 0xFF && raw[38] == (byte) 0xFF && raw[39] == (byte) 0xFF
                    && raw[40] == (byte) 0xFF && raw[41] == (byte) 0xFF && raw[42] == (byte) 0xFF)
            {
                return "not presented";
            }

            // The fourth address is held in raw[37] to raw[42]. The reply must reach index 42, or
            // the checks above throw ArrayIndexOutOfBoundsException.
            String strMB = ByteUtility.byteToHex(raw[37]) + ":"
                    + ByteUtility.byteToHex(raw[38]) + ":"
                    + ByteUtility.byteToHex(raw[39]) + ":"
                    + ByteUtility.byteToHex(raw[40]) + ":"
                    + ByteUtility.byteToHex(raw[41]) + ":"
                    + ByteUtility.byteToHex(raw[42]);
            return strMB;
        }

        public String getMAC5()
        {
            // The fifth address is held in raw[43] to raw[48]. A reply shorter than 49 bytes is
            // reported as "unknown" instead of being read.
            if (!isDataReady() || raw.length < 49)
            {
                return "unknown";//can't distinguish the format of MAC
            }
            //Check if it's null. If it's null, return "not presented"
            if (raw[43] == (byte) 0x00 && raw[44] == (byte) 0x00 && raw[45] == (byte) 0x00
                    && raw[46] == (byte) 0x00 && raw[47] == (byte) 0x00 && raw[48] == (byte) 0x00)
            {
                return "not presented";
            }
            if (raw[43] == (byte) 0xFF && raw[44] == (byte) 0xFF && raw[45] == (byte) 0xFF
                    && raw[46] == (byte) 0xFF && raw[47] == (byte) 0xFF && raw[48] == (byte) 0xFF)
            {
                return "not presented";
            }

            String strMB = ByteUtility.byteToHex(raw[43]) + ":"
                    + ByteUtility.byteToHex(raw[44]) + ":"
                    + ByteUtility.byteToHex(raw[45]) + ":"
                    + ByteUtility.byteToHex(raw[46]) + ":"
                    + ByteUtility.byteToHex(raw[47]) + ":"
                    + ByteUtility.byteToHex(raw[48]);
            return strMB;
        }

        public String toFormatString()
        {
            // The header lines are always written. Getters that need the ready bit show "unknown"
            // in place of their values.
            String str = "MB ID           = " + this.getSignature() + "\n"
                    + "Pwr Consumption = " + this.getPowerConsumption() + "\n"
                    + "CPUs            = " + this.getNumberOfCPUInstalled() + "\n"
                    + "CPU Type        = " + this.getCPUID() + "\n"
                    + "CPU Speed       = " + this.getCPUSpeeed() + "\n"
                    + "DIMMs           = " + this.getNumberOfDIMMsInstalled() + "\n"
                    + "Memory Size     = " + this.getMemorySize() + "\n"
                    + "Memory Speed    = " + this.getMemorySpeed() + "\n";

            // lanCount starts from the onboard count in raw[10] and goes up by one for each extra
            // address that is present.
            int lanCount = this.getNumberOfOnboardLanValue();
            String strMAC3 = this.getMAC3();
            String strMAC4 = this.getMAC4();
            String strMAC5 = this.getMAC5();

            // With two onboard ports, the addresses from getMAC3 and getMAC4 are listed as LAN 3
            // and LAN 4.
            if (this.getNumberOfOnboardLanValue() == 2) {
                if (!strMAC3.contains("not presented")) {
                    lanCount = lanCount + 1;  // LAN3 Count
                }
                if (!strMAC4.contains("not presented")) {
                    lanCount = lanCount + 1;  // LAN4 Count
                }
                // If MAC3 is the same as LAN 2 MAC, don't count it twice
                if (strMAC3.equalsIgnoreCase(this.getMAC(1))) {
                    // Example: two onboard ports, MAC3 and MAC4 both present, and MAC3 equal to
                    // the LAN 2 address. The count is 2 + 1 + 1 - 1 = 3 LANs, and the LAN 3 line
                    // is then left out.
                    lanCount -= 1;
                    strMAC3 = "not presented";
                }
                str += "LANs            = " + lanCount + "\n";
                // Onboard addresses come from getMAC(index), that is, the shared prefix with the
                // last byte raised by the port index.
                for (int index = 0; index < this.getNumberOfOnboardLanValue(); index++) {
                    str += "LAN " + (index + 1) + " MAC       = " + this.getMAC(index) + "\n";
                }
                if (!strMAC3.contains("not presented")) {
                    str += "LAN 3 MAC       = " + strMAC3 + "\n";
                }
                if (!strMAC4.contains("not presented")) {
                    str += "LAN 4 MAC       = " + strMAC4 + "\n";
                }
            }
            else if (this.getNumberOfOnboardLanValue() == 1) {
                // With one onboard port the extra addresses shift down one place: getMAC3 is
                // listed as LAN 2, getMAC4 as LAN 3 and getMAC5 as LAN 4. In this branch nothing
                // is compared against the onboard address.
                if (!strMAC3.contains("not presented")) {
                    lanCount = lanCount + 1;  // LAN2 Count
                }
                 if (!strMAC4.contains("not presented")) {
                    lanCount = lanCount + 1;  // LAN3 Count
                }
                if (!strMAC5.contains("not presented")) {
                    lanCount = lanCount + 1;  // LAN4 Count
                }
                str += "LANs            = " + lanCount + "\n";
                str += "LAN 1 MAC       = " + this.getMAC(0) + "\n";
                if (!strMAC3.contains("not presented")) {
                    str += "LAN 2 MAC       = " + strMAC3 + "\n";
                }
                if (!strMAC4.contains("not presented")) {
                    str += "LAN 3 MAC       = " + strMAC4 + "\n";
                }
                if (!strMAC5.contains("not presented")) {
                    str += "LAN 4 MAC       = " + strMAC5 + "\n";
                }
            }
            // For any other onboard count, including 0 when the reply is not ready, no LAN count
            // or address lines are appended.
            return str;
        }

        @Override
        public String toString()
        {
            // This lists exactly two onboard addresses whatever the LAN count, followed by the
            // serial number and the raw reply in hex. A missing serial number prints as "null"
            // through string concatenation.
            String str = "Signature       = " + this.getSignature() + "\n"
                    + "Pwr Consumption = " + this.getPowerConsumption() + "\n"
                    + "CPUID           = " + this.getCPUID() + "\n"
                    + "CPUs            = " + this.getNumberOfCPUInstalled() + "\n"
                    + "CPU Speed       = " + this.getCPUSpeeed() + "\n"
                    + "Memory Size     = " + this.getMemorySize() + "\n"
                    + "DIMMs           = " + this.getNumberOfDIMMsInstalled() + "\n"
                    + "Memory Speed    = " + this.getMemorySpeed() + "\n"
                    + "LANs            = " + this.getNumberOfOnboardLan() + "\n"
                    + "LAN 1 MAC       = " + this.getMAC(0) + "\n"
                    + "LAN 2 MAC       = " + this.getMAC(1) + "\n"
                    + "MB serial No    = " + this.getMBSerialNumber();
            str += ("\nRaw             = " + ByteUtility.bytesToHex(raw));
            return str;
        }
    }

    /**
     * The reply is wrapped without a length check. A getter whose offsets lie beyond the reply
     * throws ArrayIndexOutOfBoundsException when it is called.
     */
    public BladeHWInfo getBladeHWInfo(byte slot) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getBladeHWInfoCommand(slot);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getBladeHWInfoCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call getBladeHWInfoCommand failed");
        }

        return new BladeHWInfo(msg.data);
    }

    public boolean setBladeReduceOrFullPower(byte mode) throws IPMIException
    {
        // A non-zero completion code gives false. Only a missing reply throws.
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setBladeReduceOrFullPowerCommand(mode);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setReduceOrFullPower failed");
        }

        //3.return the result
        if (msg.completionCode == 0)
        {
            return true;
        }
        return false;
    }

    public KeyBoardMouseSetting getKeyBoardMouseSetting() throws IPMIException
    {
        IPMIMessage msg = null;
        KeyBoardMouseSetting setting;

        //1. re-new the message
        msg = getKeyboardMouseSettingCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getKeyboardMouseSettingCommand failed");
        }

        //3. check if completion code is function defined
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call getKeyboardMouseSettingCommand failed");
        }

        setting = new KeyBoardMouseSetting();
        // A reply that KeyBoardMouseSetting.fromRaw rejects is reported with the same message as a
        // failed call.
        if (setting.fromRaw(msg.data) == true)
        {
            return setting;
        }
        throw new IPMIException("call getKeyboardMouseSettingCommand failed");
    }

    public boolean setKeyBoardMouseSetting(KeyBoardMouseSetting setting) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setKeyboardMouseSettingCommand(setting.toRaw());

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setKeyboardMouseSettingCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call setKeyboardMouseSettingCommand failed");
        }
        return true;
    }

    public byte getUTCOffset() throws IPMIException
    {
        IPMIMessage msg = null;
        byte utcOffset;

        //1. re-new the message
        msg = getUTCOffsetCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getUTCOffsetCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call getUTCOffsetCommand failed");
        }

        // The offset is returned as the raw signed byte the module sent.
        utcOffset = msg.data[0];
        return utcOffset;
    }

    public boolean setUTCOffset(byte utcOffset) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setUTCOffsetCommand(utcOffset);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setUTCOffsetCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call setUTCOffsetCommand failed");
        }
        return true;
    }

    public String getNTPServerPrimary() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getNTPServerPrimaryCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getNTPServerPrimaryCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call getNTPServerPrimaryCommand failed");
        }

        //4. return result
        if (msg.data.length == 1 && msg.data[0] == 0x01) //CMM is busy for time synchronization
        {
            throw new IPMIException("CMM is busy for time synchronization. Please retry later.");
        }

        // A one-byte reply of 0x01 is the busy marker checked above. Any other reply is taken
        // whole as the server name in the platform default charset, and an empty reply gives an
        // empty string.
        return new String(msg.data);
    }

    public String getNTPServerSecondary() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getNTPServerSecondaryCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getNTPServerSecondaryCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call getNTPServerSecondaryCommand failed");
        }

        //4. return result
        if (msg.data.length == 1 && msg.data[0] == 0x01) //CMM is busy for time synchronization
        {
            throw new IPMIException("CMM is busy for time synchronization. Please retry later.");
        }

        // The busy marker and the decoding are the same as in getNTPServerPrimary.
        return new String(msg.data);
    }

    public boolean setNTPServerPrimary(String serverURL) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setNTPServerPrimaryCommand(serverURL);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setNTPServerPrimaryCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call setNTPServerPrimaryCommand failed");
        }
        return true;
    }

    public boolean setNTPServerSecondary(String serverURL) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setNTPServerSecondaryCommand(serverURL);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setNTPServerSecondaryCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call setNTPServerSecondaryCommand failed");
        }
        return true;
    }

    public boolean setNTPMode() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setNTPModeCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setNTPModeCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call setNTPModeCommand failed");
        }
        return true;
    }

    public boolean setAllNTPServer(byte interval, String ntpServer1, String ntpServer2) throws IPMIException
    {
        IPMIMessage msg = null;

        msg = setAllNTPServerCommand(interval, ntpServer1, ntpServer2);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setAllNTPServerCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call setAllNTPServerCommand failed");
        }
        return true;
    }

    public boolean clearBusyFlag() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = clearBusyFlagCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call clearBusyFlagCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call clearBusyFlagCommand failed");
        }
        return true;
    }

    public boolean setBladeMode(byte mode) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setBladeModeCommand(mode);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setBladeModeCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call setBladeModeCommand failed");
        }
        return true;
    }

    public byte getBladeMode() throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = getBladeModeCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getBladeModeCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call getBladeModeCommand failed");
        }
        return msg.data[0];
    }

    public void setEnabledNormalFunction(boolean enable) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setEnabledNormalFunctionCommand(enable);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setEnabledNormalFunction failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw new IPMIException("call setEnabledNormalFunction failed");
        }
    }

    public void setBladeName(byte mask, String name) throws IPMIException
    {
        IPMIMessage msg = null;

        //1. re-new the message
        msg = setBladeNameCommand(mask, name.getBytes());

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call setBladeNameCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw ccode2Exception(msg);
        }
    }

    public String getBladeName(byte mask) throws IPMIException
    {
        IPMIMessage msg = null;
        String name = null;

        //1. re-new the message
        msg = getBladeNameCommand(mask);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getBladeNameCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw ccode2Exception(msg);
        }

        //4. return result
        if (msg.data.length != 0)
        {
            // data[0] is the name length and the name follows it. trim() removes spaces and
            // control characters at both ends.
            byte len = msg.data[0];
            byte[] nameBytes = new byte[len];
            System.arraycopy(msg.data, 1, nameBytes, 0, len);
            name = new String(nameBytes).trim();
        }

        return name;
    }

    public byte burstPowerControl(byte bladeMask, byte[] delayedMsec) throws IPMIException
    {
        // The first argument goes into the mode byte and the array is appended after it. The first
        // reply byte is returned as it is.
        IPMIMessage msg = null;

        //1. re-new the message
        msg = burstPowerControlCommand(bladeMask, delayedMsec);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call burstPowerControlCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw ccode2Exception(msg);
        }
        return msg.data[0];
    }

    /**
     * This is one five-byte record of the table returned by getStructureMetaDataCommand.
     */
    public class DeviceStructureInfo
    {
        public byte type;
        public int structureLength;
        public int structureNumber;

        @Override
        public String toString()
        {
            String str = "type =" + type + "\n";
            str += "structureLength =" + structureLength + "\n";
            str += "structureNumber =" + structureNumber + "\n";
            return str;
        }

        public void fromRaw(byte[] data)
        {
            // A record is the type byte, then the structure length and the structure count, each
            // two bytes read with twoBytesToIntLSB. data must hold at least five bytes.
            type = data[0];

            byte[] b = new byte[]{data[1], data[2]};
            structureLength = ByteUtility.twoBytesToIntLSB(b);

            // The same two-byte buffer is reused for the count, after the length has already been
            // converted.
            b[0] = data[3];
            b[1] = data[4];
            structureNumber = ByteUtility.twoBytesToIntLSB(b);
        }
    }

    /**
     * This holds the eight records of the structure table. The constants are the type bytes passed
     * to getDeviceStructureInfo.
     */
    public class DeviceStructureInfoManager
    {
        public static final byte DEVICE_TYPE_BLADE_SERVER = 0x01;
        public static final byte DEVICE_TYPE_CMM = 0x02;
        public static final byte DEVICE_TYPE_PS = 0x03;
        public static final byte DEVICE_TYPE_GB = 0x04;
        public static final byte DEVICE_TYPE_IB = 0x05;
        public static final byte DEVICE_TYPE_BLADESENSOR = 0x06;
        public static final byte DEVICE_TYPE_10GPASS = 0x08;
        public static final byte DEVICE_TYPE_BLADE = 0x09;

        /**
         * The list is filled only through fromRaw or addDeviceStructureInfo, in the order the
         * records arrive.
         */
        ArrayList<DeviceStructureInfo> deviceStructureInfos = new ArrayList<DeviceStructureInfo>();

        public boolean fromRaw(byte[] data)
        {
            // A null reply, and any length other than 40 bytes, are rejected before anything is
            // added.
            if (data == null)
            {
                return false;
            }
            if (data.length != (5 * 8))//8 entries of 1 byte type + 2 bytes length + 2 bytes number
            {
                return false;
            }

            // Records are appended without clearing the list, so calling fromRaw twice on one
            // manager holds each type twice.
            for (int i = 0; i < 8; i++)
            {
                byte[] temp = new byte[5];
                System.arraycopy(data, 5 * i, temp, 0, 5);
                DeviceStructureInfo structure = new DeviceStructureInfo();
                structure.fromRaw(temp);
                addDeviceStructureInfo(structure);
            }
            return true;
        }

        public void addDeviceStructureInfo(DeviceStructureInfo info)
        {
            deviceStructureInfos.add(info);
        }

        public DeviceStructureInfo getDeviceStructureInfo(byte type)
        {
            // This returns the first record with the given type, or null when none matches. With
            // duplicate types the earliest record wins.
            for (DeviceStructureInfo info : deviceStructureInfos)
            {
                if (info.type == type)
                {
                    return info;
                }
            }
            return null;
        }
    }

    /** This command is used to get the SDR structure Data from CMM. 
     * @return
     * @throws IPMIException 
     */
    public DeviceStructureInfoManager getStructureMetaData() throws IPMIException
    {
        IPMIMessage msg = null;
        DeviceStructureInfoManager sdrManager;

        //1. re-new the message
        msg = getStructureMetaDataCommand();

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getStructureMetaData failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw ccode2Exception(msg);
        }

        //4. return result
        sdrManager = new DeviceStructureInfoManager();
        // A reply that is not exactly 40 bytes fails here with "data invalid".
        if (sdrManager.fromRaw(msg.data))
        {
            return sdrManager;
        }
        throw new IPMIException("call getStructureMetaData failed (data invalid)");
    }

    public byte[] getSystemInfoByBatch(byte subFuncType, int startOffset, int dataLength) throws IPMIException
    {
        IPMIMessage msg = null;

        byte[] startOffsetBytes = new byte[2];
        byte[] dataLengthBytes = new byte[2];

        // intTo2Bytes packs the offset and the length into two bytes each.
        ByteUtility.intTo2Bytes(startOffsetBytes, 0, startOffset);
        ByteUtility.intTo2Bytes(dataLengthBytes, 0, dataLength);

        //1. re-new the message
        msg = getSystemInfoByBatchCommand(subFuncType, startOffsetBytes, dataLengthBytes);

        //2. check if message be responded
        if (msg == null)
        {
            throw new IPMIException("call getSystemInfoByBatchCommand failed");
        }

        //3. check if completion code is normal
        if (msg.completionCode != 0)
        {
            throw ccode2Exception(msg);
        }

        //4. return result
        return msg.data;
    }

    public FRUInfo getMidPlaneFRUData()
    {
        // This method never throws. A missing reply and a non-zero completion code both give null,
        // and only the second case is reported through MessageCenter.
        IPMIMessage msg = getMidPlaneFRUCommand();
        FRUInfo fruInfo = null;
        if (msg != null)
        {
            if (msg.completionCode == 0)
            {
                fruInfo = FRUInfo.fromRaw(msg.data);
            }
            else
            {
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
            }
        }
        return fruInfo;
    }

    public static void main(String[] args)
    {
        main_baldeName(args);
    }

    public static void main_baldeName(String[] args)
    {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp("203.0.113.2");
        config.setUserName(StunnelUtility.testADMIN());
        config.setPassword(StunnelUtility.testADMIN());
        config.setPrivilege((byte) 4);

        ISessionController sessionController = IPMIVersion.getSessionController(config);
        // The interface starts out null and is attached with setIPMIInterface only after the
        // session is up. No command may be sent before that.
        IPMICMMOEMCommand oemCommand = new IPMICMMOEMCommand(null);

        IPMINetworkInterface ipmi = sessionController.startup(config);
        if (ipmi != null)
        {
            MessageCenter.getInstance().put("RMCP Login successfully");

            oemCommand.setIPMIInterface(ipmi);

            try
            {
                IPMICMMOEMCommand.DeviceStructureInfoManager sdrManager = oemCommand.getStructureMetaData();
                IPMICMMOEMCommand.DeviceStructureInfo info = sdrManager.getDeviceStructureInfo(IPMICMMOEMCommand.DeviceStructureInfoManager.DEVICE_TYPE_BLADESENSOR);
                if (info != null)
                {
                    System.out.println(info.type);
                    System.out.println(info.structureNumber);
                    System.out.println(info.structureLength);
                }
            }
            catch (IPMIException e)
            {
                e.printStackTrace();
            }

            // Any IPMIException is caught above, so the session is closed whether or not the query
            // failed.
            sessionController.closeSession();
        }
        else
        {
            MessageCenter.getInstance().put("Network error");
        }
    }

    public static void main_test(String[] args)
    {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp("203.0.113.216");
        config.setUserName("xxx");
        config.setPassword("xxx");
        config.setPrivilege((byte) 4);

        ISessionController sessionController = IPMIVersion.getSessionController(config);
        IPMICMMOEMCommand oemCommand = new IPMICMMOEMCommand(null);

        IPMINetworkInterface ipmi = sessionController.startup(config);
        if (ipmi != null)
        {
            MessageCenter.getInstance().put("RMCP Login successfully");

            oemCommand.setIPMIInterface(ipmi);

            try
            {
                IPMICMMOEMCommand.PowerConsumptionStatus status = oemCommand.getPowerConsumptionStatus();
                if (status != null)
                {
                    System.out.println("totalPower = " + status.totalPower);
                    System.out.println("serverBladePowerReserved = " + status.serverBladePowerReserved);
                    System.out.println("peripheralPowerReserved = " + status.peripheralPowerReserved);
                }
                IPMICMMOEMCommand.BladeHWInfo hWInfo = oemCommand.getBladeHWInfo((byte) 0x08);
                System.out.println(hWInfo.toString());
            }
            catch (IPMIException e)
            {
                e.printStackTrace();
            }

            sessionController.closeSession();
        }
        else
        {
            MessageCenter.getInstance().put("Network error");
        }
    }

    public static void main_fanCtrl(String[] args) throws Exception
    {
        String address = "";
        String username = "";
        String password = "";
        int number = 0;
        byte speed = 0;

        // Exactly ten arguments, that is five flag/value pairs, are required. A repeated flag
        // overwrites the earlier value, and a flag that never appears keeps its empty or zero
        // default.
        if (args.length == 10)
        {
            for (int i = 0; i < args.length; i += 2)
            {
                if (args[i].equals("-ip"))
                {
                    address = args[i + 1];
                }
                else if (args[i].equals("-u"))
                {
                    username = args[i + 1];
                }
                else if (args[i].equals("-p"))
                {
                    password = args[i + 1];
                }
                else if (args[i].equals("-n"))
                {
                    // A non-numeric -n value throws NumberFormatException out of main.
                    number = Integer.parseInt(args[i + 1]);
                }
                else if (args[i].equals("-s"))
                {
                    // The speed must be written as four characters, such as 0x05. The first two
                    // characters are dropped without being checked and the rest is parsed as hex,
                    // so 0xFF gives 255, which the cast turns into the byte -1. Text that is not
                    // hex throws NumberFormatException.
                    if (args[i + 1].length() == 4)
                    {
                        BigInteger bigInteger = new BigInteger(args[i + 1].substring(2), 16);
                        speed = (byte) bigInteger.intValue();
                    }
                    else
                    {
                        System.out.println("Incorrect fan speed value (0x00 -- 0xFF)!");
                        System.exit(0);
                    }
                }
                else
                {
                    System.out.println("Unknown command: " + args[i]);
                    usage();
                    System.exit(0);
                }
            }
        }
        else
        {
            usage();
            System.exit(0);
        }


        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(address);
        config.setUserName(username);
        config.setPassword(password);
        config.setPrivilege((byte) 4);

        IPMICMMOEMCommand oemCommand = new IPMICMMOEMCommand(null);
        // The factory receives oemCommand, and the command below depends on it having attached an
        // interface. A null controller ends the run without any message.
        ISessionController sessionController = SessionControllerFactory.createSessionController(config, oemCommand);
        if (sessionController == null)
        {
            return;
        }


        // This sends the test sub-function under command 0x37, not setPowerSupplyFanSpeedCommand.
        // Only a missing reply is reported.
        IPMIMessage msg = oemCommand.testPowerSupplyFanSpeedCommand((byte) number, (byte) speed);
        if (msg == null)
        {
            System.out.println("Set power supply fan speed command failed!");
        }

        sessionController.closeSession();
    }

    private static void usage()
    {
        System.out.println("Usage: PSFANCTRL -ip 192.168.1.115 -u ADMIN -p ADMIN -n 1 -s 0x05");
        System.out.println("-ip\tThe IP address of a CMM to connect.");
        System.out.println("-u\tA valid username which has the administration privilege.");
        System.out.println("-p\tPassword.");
        System.out.println("-n\tThe Power Supply number.");
        System.out.println("-s\tThe fan speed value (0x00 -- 0xFF).");
    }
    //</editor-fold>
}
