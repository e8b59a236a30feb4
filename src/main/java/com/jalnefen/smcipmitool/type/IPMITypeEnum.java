/*
 * Defines the enumerations the tool uses for sensor kinds, fan speeds, power actions, reading
 * states and top-level commands. It also maps each command to the fragment that shows it. Adding a
 * COMMAND constant also needs a case in getCommandClass, or that command gets no screen.
 */
package com.jalnefen.smcipmitool.type;

import android.app.Fragment;

import com.jalnefen.smcipmitool.fragment.IPMIEventLogFragment;
import com.jalnefen.smcipmitool.fragment.IPMIPrefFruSettingFragment;
import com.jalnefen.smcipmitool.fragment.IPMIHddFragment;
import com.jalnefen.smcipmitool.fragment.IPMIHealthCheckFragment;
import com.jalnefen.smcipmitool.fragment.IPMIIpmDeviceFragment;
import com.jalnefen.smcipmitool.fragment.IPMIPrefLanSettingFragment;
import com.jalnefen.smcipmitool.fragment.IPMINvmeFragment;
import com.jalnefen.smcipmitool.fragment.IPMIPmBusFragment;
import com.jalnefen.smcipmitool.fragment.IPMIRawFragment;
import com.jalnefen.smcipmitool.fragment.IPMISdrFragment;
import com.jalnefen.smcipmitool.fragment.IPMITwinFragment;
import com.jalnefen.smcipmitool.fragment.IPMIUserFragment;

public class IPMITypeEnum {

    /**
     * SDRTYPE.sensors and COMMAND.sensors are separate constants in separate enums; they are not
     * interchangeable.
     */
    public enum SDRTYPE {
        allsensors,
        fan,
        temp,
        volt,
        sensors,
    }

    public enum FANSPEED {
        standard,
        full,
        optimal,
        pue2_optimal,
        heavy_io,
        pue3_optimal,
        liquid,
        smart,
    }

    /**
     * The closing semicolon here and the trailing commas in the other enums are both valid Java;
     * neither adds a member.
     */
    public enum POWER {
        reset,
        power_up,
        power_down,
        shutdown,
        power_cycle,
        ac_cycle,
        cold_reset,
        fan_control,
        intrusion_reset,
        blinking_on,
        blinking_off,
        boot_control,
        web_view;
    }

    public enum READING {
        safe,
        unsafe,
        unknown;
    }

    public enum COMMAND {
        event_log,
        sensors,
        ipm_device,
        lan_setting,
        fru,
        user,
        power_supply,
        hdd_info,
        nvme,
        raw_command,
        kvm_console,
        twin,
        health_check,
    }

    /**
     * Builds a new fragment on each call, so callers always get a fresh instance. A null cmd
     * throws NullPointerException from the switch itself.
     */
    public static Fragment getCommandClass(COMMAND cmd) {
        switch (cmd) {
            case event_log:
                return new IPMIEventLogFragment();
            case sensors:
                return new IPMISdrFragment();
            case ipm_device:
                return new IPMIIpmDeviceFragment();
            case lan_setting:
                return new IPMIPrefLanSettingFragment();
            case fru:
                return new IPMIPrefFruSettingFragment();
            case user:
                return new IPMIUserFragment();
            case power_supply:
                return new IPMIPmBusFragment();
            case hdd_info:
                return new IPMIHddFragment();
            case raw_command:
                return new IPMIRawFragment();
            case twin:
                return new IPMITwinFragment();
            case health_check:
                return new IPMIHealthCheckFragment();
            case nvme:
                return new IPMINvmeFragment();
            // Only kvm_console reaches this branch, since it is the one COMMAND constant without a
            // case. Callers must handle the null result, for example by opening that screen
            // another way.
            default:
                return null;
        }
    }
}
