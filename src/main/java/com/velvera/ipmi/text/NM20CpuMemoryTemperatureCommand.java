/*
 * Reads CPU and memory temperatures for two CPU sets and prints them as one sorted CPU list
 * followed by one sorted memory list. For each set it takes one reading through
 * getCPUandMemoryTemperature with first argument false, and one with first argument true. It fills
 * in per-socket Tjmax values on the false-argument reading, from a sensor read or a raw PECI
 * request. If set 0's false-argument reading fails, the command stops with an error status. The
 * other three readings are optional and are left null when they fail. Each non-null reading's
 * lists are concatenated and re-sorted in a fixed order: set 0 first, then set 1.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NM20CpuMemoryTemperatureCommand extends NM20AbstractCommand {

    @Override
    public void runNM20Command() throws Exception {
        // get CPU temperature first
        IPMINM20Command.CpuMemoryTemperature cpuTemperatrueForIME = null, cpuTemperatrueForCUPS = null;
        // The ...ForIME and ...ForCups1 readings use first argument false for sets 0 and 1, while
        // the ...ForCUPS and ...ForCUPS1 readings use true; the two result lists start null so the
        // merge code can tell "nothing yet" from "empty".
        IPMINM20Command.CpuMemoryTemperature cpuTemperatureForCups1 = null, cpuTemperatrueForCUPS1 = null;
        List<String> cpuTempResult1 = null, memTempResult = null;
        try {
            // The third argument is tried as true first, and only on an IPMIException is the call
            // repeated with false.
            cpuTemperatrueForIME = ipmiNM20Command.getCPUandMemoryTemperature(false, 0, true);
        } catch (IPMIException e) {
            try {
                cpuTemperatrueForIME = ipmiNM20Command.getCPUandMemoryTemperature(false, 0, false);
            } catch (IPMIException ie) {
                // The set-0 retry failure is fatal: completion code 0xC1 ends with status 153, any
                // other code or a missing message ends with 148, and the exception message is
                // printed in both cases.
                if (ie.getIPMIMessage() != null && ie.getIPMIMessage().completionCode == (byte) (0xC1 & 0xFF)) {
                    MOut.getForCommand(NM20CpuMemoryTemperatureCommand.this).println(ie.getMessage());
                    statusCode = 153;
                    return;
                } else {
                    MOut.getForCommand(NM20CpuMemoryTemperatureCommand.this).println(ie.getMessage());
                    statusCode = 148;
                    return;
                }
            }
        }
        try {
            // Optional reading: any IPMIException is swallowed, the value stays null, and it adds
            // nothing to the memory list.
            cpuTemperatrueForCUPS = ipmiNM20Command.getCPUandMemoryTemperature(true, 0, true);
        } catch (IPMIException e) {
        }
        for (int i = 0; i < 4; i++) {
            try {
                // Sensor numbers run 0x30 to 0x33 for sockets 0 to 3. A reading of 0 is skipped,
                // and since no exception is thrown, the PECI fallback is not tried for it.
                byte tjMaxValue = ipmiNM20Command.getSensorReading((byte) (0x30 + i));
                if (tjMaxValue != 0) {
                    cpuTemperatrueForIME.setTjmaxValue((byte) i, tjMaxValue);
                }
            } catch (IPMIException e) {
                // fall back to reading Tjmax over raw PECI
                try {
                    // A new request array is built on each pass so the target byte set on the next
                    // line never carries over; byte 6 of the reply is stored as Tjmax, and a PECI
                    // failure leaves that socket unchanged.
                    byte[] sendRaw = {0x30, 0x05, 0x05, (byte) 0xA1, 0x00, 0x10, 0x00, 0x00};
                    sendRaw[0] = (byte) (0x30 + i);
                    byte tjMaxValue = ipmiNM20Command.sendRawPECI(sendRaw)[6];
                    cpuTemperatrueForIME.setTjmaxValue((byte) i, tjMaxValue);
                } catch (IPMIException ie) {
                }
            }
        }
        // second CPU set
        try {
            // Unlike set 0, a failed set-1 reading is fatal only when no set-0 reading exists.
            cpuTemperatureForCups1 = ipmiNM20Command.getCPUandMemoryTemperature(false, 1, true);
        } catch (IPMIException e) {
            if (cpuTemperatrueForIME != null) {
                // With set 0 present, any exception from the retry just leaves set 1 absent.
                try {
                    cpuTemperatureForCups1 = ipmiNM20Command.getCPUandMemoryTemperature(false, 1, false);
                } catch (Exception ex) {
                    cpuTemperatureForCups1 = null;
                }
            } else {
                try {
                    cpuTemperatureForCups1 = ipmiNM20Command.getCPUandMemoryTemperature(false, 1, false);
                } catch (IPMIException ie) {
                    // Without set 0, the retry failure is mapped to status 153 or 148 in the same
                    // way as for set 0.
                    if (ie.getIPMIMessage() != null && ie.getIPMIMessage().completionCode == (byte) (0xC1 & 0xFF)) {
                        MOut.getForCommand(NM20CpuMemoryTemperatureCommand.this).println(ie.getMessage());
                        statusCode = 153;
                        return;
                    } else {
                        MOut.getForCommand(NM20CpuMemoryTemperatureCommand.this).println(ie.getMessage());
                        statusCode = 148;
                        return;
                    }
                }
            }
        }
        try {
            cpuTemperatrueForCUPS1 = ipmiNM20Command.getCPUandMemoryTemperature(true, 1, true);
        } catch (IPMIException e) {
        }
        if (cpuTemperatureForCups1 != null) {
            for (int i = 0; i < 4; i++) {
                try {
                    // Set 1 uses sensor numbers 0xF7 to 0xFA for sockets 0 to 3, with the same
                    // zero-skip and PECI fallback rule as set 0.
                    byte tjMaxValue = ipmiNM20Command.getSensorReading((byte) (0xF7 + i));
                    if (tjMaxValue != 0) {
                        cpuTemperatureForCups1.setTjmaxValue((byte) i, tjMaxValue);
                    }
                } catch (IPMIException e) {
                    // fall back to reading Tjmax over raw PECI
                    try {
                        byte[] sendRaw = {0x30, 0x05, 0x05, (byte) 0xA1, 0x00, 0x10, 0x00, 0x00};
                        sendRaw[0] = (byte) (0xF7 + i);
                        byte tjMaxValue = ipmiNM20Command.sendRawPECI(sendRaw)[6];
                        cpuTemperatureForCups1.setTjmaxValue((byte) i, tjMaxValue);
                    } catch (IPMIException ie) {
                    }
                }
            }
        }

        if (cpuTemperatrueForIME != null) {
            // sorted() uses natural String order, which is lexicographic, so an entry starting
            // "10" sorts before one starting "2".
            cpuTempResult1 = cpuTemperatrueForIME.getCPUList().stream().sorted().collect(Collectors.toList());
            memTempResult = cpuTemperatrueForIME.getMemoryList(false).stream().sorted().collect(Collectors.toList());
        }

        if (cpuTemperatrueForCUPS != null) {
            if (memTempResult == null) {
                // The ...CUPS readings ask getMemoryList for true, while the ...ForIME and
                // ...Cups1 readings ask for false; each merge re-sorts the whole combined list.
                memTempResult = cpuTemperatrueForCUPS.getMemoryList(true).stream().sorted().collect(Collectors.toList());
            } else {
                memTempResult = Stream.concat(memTempResult.stream(), cpuTemperatrueForCUPS.getMemoryList(true).stream()).sorted().collect(Collectors.toList());
            }
        }

        if (cpuTemperatureForCups1 != null) {
            // setCpuSet(1) is called on each set-1 reading before any list is taken from it.
            cpuTemperatureForCups1.setCpuSet(1);
            if (cpuTempResult1 == null) {
                cpuTempResult1 = cpuTemperatureForCups1.getCPUList().stream().sorted().collect(Collectors.toList());
            } else {
                cpuTempResult1 = Stream.concat(cpuTempResult1.stream(), cpuTemperatureForCups1.getCPUList().stream()).sorted().collect(Collectors.toList());
            }
            if (memTempResult == null) {
                memTempResult = cpuTemperatureForCups1.getMemoryList(false).stream().sorted().collect(Collectors.toList());
            } else {
                memTempResult = Stream.concat(memTempResult.stream(), cpuTemperatureForCups1.getMemoryList(false).stream()).sorted().collect(Collectors.toList());
            }
        }
        if (cpuTemperatrueForCUPS1 != null) {
            cpuTemperatrueForCUPS1.setCpuSet(1);
            if (memTempResult == null) {
                memTempResult = cpuTemperatrueForCUPS1.getMemoryList(true).stream().sorted().collect(Collectors.toList());
            } else {
                memTempResult = Stream.concat(memTempResult.stream(), cpuTemperatrueForCUPS1.getMemoryList(true).stream()).sorted().collect(Collectors.toList());
            }
        }
        // An empty combined CPU list prints "Not available" with status 0, and the memory list is
        // then not printed.
        if (cpuTempResult1 != null && cpuTempResult1.size() == 0) {
            MOut.getForCommand(NM20CpuMemoryTemperatureCommand.this).println("Not available");
            statusCode = 0;
            return;
        }
        // All CPU lines are printed before any memory line.
        cpuTempResult1.forEach((s) -> {
            MOut.getForCommand(NM20CpuMemoryTemperatureCommand.this).println(s);
        });
        if (memTempResult != null) {
            for (int i = 0; i < memTempResult.size(); i++) {
                MOut.getForCommand(NM20CpuMemoryTemperatureCommand.this).println(memTempResult.get(i));
            }
        }

        statusCode = 0;

    }
}
