package stub.bmc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Part of the BMC stand-in (not of the product): plays a SuperBlade chassis management module
 * (CMM) plainly. A CMM commands other machines and is not rebuilt; this handler answers the OEM
 * requests (netFn 0x30) of the superblade status and control commands from the "cmm" section of the
 * data file (stubs/bmc/cmm.json): blade, CMM, power supply, switch and motherboard sensor records
 * laid out as BladeSystemEntity and its entity classes read them, computed from that state on
 * each request. Blade power, UID, reset, name and power supply controls change the state (in
 * memory only). It also plays the blade side of a chassis for bladePosition/bladeCmmInfo when the
 * data file of a blade BMC has a "chassisSlot" section (stubs/bmc/cmmblade.json). Requests it
 * does not know get null, so the stand-in answers them with C1.
 */
public final class CmmHandler {

    static final int NETFN_OEM = 0x30;

    private static final String CMM_LAYOUT = "present@0 masterSlave@1 status@2 slot@3";
    private static final String PS_LAYOUT = "present@0 temperature@1 fan1Speed@2 fan2Speed@3 status@4"
            + " temperatureHighLimit@5 fan1SpeedLowLimit@6 fan2SpeedLowLimit@7 fan3Speed@8 fan4Speed@9"
            + " fan3SpeedLowLimit@10 fan4SpeedLowLimit@11 acRMSCurrent@12 dcOutputCurrent@13"
            + " firmwareVersion@14 fruVersion@15 acCurrentLimit@16 dcCurrentLimit@17 watts@18:2"
            + " busNumber@20 channel@21 fanSpeed@22 i2cError@23 initialized@24 numOfFans@30 acInputVolt@33";
    private static final String GB_LAYOUT = "flags@0 present@1 p2v5@2 p1v25@3 switchTemperature@4"
            + " boardTemperature@5 i2cError@6 busNumber@7 channel@8 initialized@9 flag@12 modelName@19:21";
    // a plain InfiniBand module names bytes 3-8 v33Aux..temperature, the other modules of the slot p3v3..boardTemperature
    private static final String IB_LAYOUT = "flags@0 present@2 p3v3@3 p1v25@4 switchTemperature@5"
            + " boardTemperature@6 v33Aux@3 vvdd@4 v12@5 v18@6 v33@7 temperature@8 i2cError@9 initialized@12"
            + " flag@14 type@16 modelName@22:21";
    private static final String SENSOR_LAYOUT = "pollCount@0 flag@1 isPECI@2 cpu1Temp@3 cpu2Temp@4 cpu3Temp@5"
            + " cpu4Temp@6 systemTemp@7 cpu1Vcore@8 cpu2Vcore@9 v1p2@10 v1p8@11 v1p5@12 v3p3@13 v12@14"
            + " v5@15 v5sb@16 vbat@17 cpuTempHighLimit@27 systemTempHighLimit@28";

    private static final String HW_LAYOUT = "ready@0 signature@1 powerSteps@2 cpuId@3:2 cpus@5 cpuSpeed@6"
            + " memory@7 dimms@8 memorySpeed@9 lans@10 mac@11:6 serial@17:10";

    static final int BLADE_SIZE = 19, CMM_SIZE = 11, PS_SIZE = 34, SENSOR_SIZE = 35, NAME_SIZE = 17;

    private final JsonNode cmm;
    private final JsonNode chassisSlot;

    private CmmHandler(JsonNode cmm, JsonNode chassisSlot) {
        this.cmm = cmm;
        this.chassisSlot = chassisSlot;
    }

    /** A handler for the data file's "cmm" or "chassisSlot" section, or null when it has neither. */
    static CmmHandler fromData(JsonNode root) {
        JsonNode c = root.get("cmm");
        JsonNode s = root.get("chassisSlot");
        return c == null && s == null ? null : new CmmHandler(c, s);
    }

    /**
     * Plug-in entry named in the data file's "plugins": answers netFn 0x30 (OEM) when the data
     * file has a "cmm" or "chassisSlot" section.
     */
    public static void register(BmcStandIn bmc) {
        CmmHandler h = fromData(bmc.data());
        if (h == null) {
            return;
        }
        for (int cmd : new int[] {0x28, 0x30, 0x31, 0x32, 0x33, 0x34, 0x36, 0x37, 0x70, 0x71}) {
            bmc.register(NETFN_OEM, cmd, r -> h.handle(r.netFn, r.cmd, r.data));
        }
    }

    synchronized byte[] handle(int netFn, int cmd, byte[] req) {
        if (netFn != NETFN_OEM) {
            return null;
        }
        if (chassisSlot != null && (cmd == 0x70 || cmd == 0x71)) {
            return slotInfo(cmd, req);
        }
        if (cmm == null) {
            return null;
        }
        if (cmd == 0x28) {
            // configuration backup and restore (and so the CMM configuration sync) is there
            return req.length == 0 ? CmmRecords.ok() : null;
        }
        if (req.length == 0) {
            return null;
        }
        switch (cmd) {
        case 0x30:
            return bladeControl(req);
        case 0x31:
            return powerSupplyControl(req);
        case 0x34:
            return cmmInfo(req);
        case 0x32:
            return infinibandControl(req);
        case 0x33:
            return gigabitControl(req);
        case 0x36:
            return systemInfo(req);
        case 0x37:
            return midplaneFru(req);
        default:
            return null;
        }
    }

    // ---------------------------------------------------------------- state

    private JsonNode blades() {
        return cmm.path("blades");
    }

    private JsonNode powerSupplies() {
        return cmm.path("powerSupplies");
    }

    /** 1-based slot of a present blade, or null. */
    private ObjectNode blade(int slot) {
        JsonNode b = blades().get(slot - 1);
        return slot >= 1 && b instanceof ObjectNode && CmmRecords.flag(b, "present") ? (ObjectNode) b : null;
    }

    private static boolean powered(JsonNode blade) {
        return CmmRecords.flag(blade, "present") && CmmRecords.flag(blade, "power");
    }

    /** Watts drawn by the powered blades. */
    private int bladeLoad() {
        int load = 0;
        for (JsonNode b : blades()) {
            if (powered(b)) {
                load += b.path("watts").asInt();
            }
        }
        return load;
    }

    /** Watts the power supplies that are on can give. */
    private int capacity() {
        int cap = 0;
        for (JsonNode ps : powerSupplies()) {
            if (ps.path("present").asInt() != 0 && ps.path("status").asInt() == 1) {
                cap += ps.path("capacity").asInt();
            }
        }
        return cap;
    }

    private int suppliesOn() {
        int on = 0;
        for (JsonNode ps : powerSupplies()) {
            if (ps.path("present").asInt() != 0 && ps.path("status").asInt() == 1) {
                on++;
            }
        }
        return on;
    }

    /** Powers a blade on (0: done, 1: not enough power) or off. */
    private int setPower(ObjectNode blade, boolean on) {
        if (on && !powered(blade) && bladeLoad() + blade.path("watts").asInt() > capacity()) {
            return 1;
        }
        blade.put("power", on);
        return 0;
    }

    // ---------------------------------------------------------------- records

    private byte[] bladeRecord(JsonNode b, int slot) {
        byte[] r = new byte[BLADE_SIZE];
        if (!CmmRecords.flag(b, "present")) {
            return r;
        }
        boolean power = powered(b);
        // bit 0 BMC (SIMBL) card detect pin, low while a card sits in the slot; bit 1 3.3 V
        // standby good, bit 2 I2C enabled, bit 3 12 V on
        r[0] = (byte) ((CmmRecords.flag(b, "bmc") ? 0 : 0x01) | 0x02 | 0x04 | (power ? 0x08 : 0));
        // bit 5 error LED, bit 6 UID LED
        r[1] = (byte) ((CmmRecords.flag(b, "error") ? 0x20 : 0) | (CmmRecords.flag(b, "uid") ? 0x40 : 0));
        r[3] = 1;
        r[4] = (byte) (CmmRecords.flag(b, "kvm") ? 1 : 0);
        r[5] = (byte) (CmmRecords.flag(b, "uid") ? 1 : 0);
        int watts = power ? b.path("watts").asInt() : 0;
        r[6] = (byte) watts;
        r[7] = (byte) (watts >> 8);
        r[8] = 1;
        r[9] = (byte) slot;
        r[11] = (byte) (power ? 1 : 0);
        r[18] = (byte) b.path("mbModel").asInt();
        return r;
    }

    private byte[] powerSupplyRecord(JsonNode ps) {
        ObjectNode v = ps.deepCopy();
        // The chassis load is shared by the supplies that are on.
        int on = suppliesOn();
        boolean isOn = ps.path("present").asInt() != 0 && ps.path("status").asInt() == 1;
        int watts = isOn && on > 0 ? (cmm.path("chassisWatts").asInt() + bladeLoad()) / on : 0;
        v.put("watts", watts);
        if (ps.has("acInputVolt")) {
            // AC current (1/8 A) that gives these watts at the input voltage (code * 1.3662 + 4.1428 V)
            v.put("acRMSCurrent", Math.round(watts * 8 / (ps.path("acInputVolt").asInt() * 1.3662 + 4.1428)));
        }
        return CmmRecords.record(PS_SIZE, v, PS_LAYOUT);
    }

    private static byte[] switchRecord(JsonNode sw, int size, String layout, int powerBit) {
        ObjectNode v = sw.deepCopy();
        boolean power = CmmRecords.flag(sw, "power");
        int flags = power ? powerBit : 0;
        if (powerBit == 0x20 && sw.path("type").asInt() == 0) {
            // type 0 holds an InfiniBand module: a QDR/FDR or pass-through one (flag bit 1 or 2)
            // has power at bit 1, a plain one has bit 0 set while it is off
            flags = (sw.path("flag").asInt() & 0x06) != 0 ? (power ? 0x02 : 0) : (power ? 0 : 0x01);
        }
        if (powerBit == 0x02) {
            // gigabit switch: bit 5 is set while there is no error, bit 6 while init has not
            // gone well
            flags |= (CmmRecords.flag(sw, "error") ? 0 : 0x20) | (sw.path("initOk").asBoolean(true) ? 0 : 0x40);
        }
        v.put("flags", flags);
        return CmmRecords.record(size, v, layout);
    }

    private byte[] nameRecord(JsonNode b) {
        byte[] r = new byte[NAME_SIZE];
        if (CmmRecords.flag(b, "present") && b.hasNonNull("name")) {
            byte[] name = b.get("name").asText().getBytes(StandardCharsets.US_ASCII);
            int len = Math.min(name.length, NAME_SIZE - 1);
            r[0] = (byte) len;
            System.arraycopy(name, 0, r, 1, len);
        }
        return r;
    }

    private static boolean anyHas(JsonNode array, String field) {
        for (JsonNode n : array) {
            if (n.hasNonNull(field)) {
                return true;
            }
        }
        return false;
    }

    private int gbSize() {
        return anyHas(cmm.path("gigabitSwitches"), "modelName") ? 45 : 19;
    }

    /** a CMM firmware with longer blade sensor records gives their size as "sensorSize" */
    private int sensorSize() {
        return cmm.path("sensorSize").asInt(SENSOR_SIZE);
    }

    private int ibSize() {
        return anyHas(cmm.path("infinibandSlots"), "modelName") ? 48 : 22;
    }

    /** Records of one device type, in slot order. */
    private byte[] records(int type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonNode list;
        switch (type) {
        case 0x01:
            list = blades();
            for (int i = 0; i < list.size(); i++) {
                out.writeBytes(bladeRecord(list.get(i), i + 1));
            }
            break;
        case 0x02:
            for (JsonNode c : cmm.path("cmms")) {
                out.writeBytes(CmmRecords.record(CMM_SIZE, c, CMM_LAYOUT));
            }
            break;
        case 0x03:
            for (JsonNode ps : powerSupplies()) {
                out.writeBytes(powerSupplyRecord(ps));
            }
            break;
        case 0x04:
            for (JsonNode sw : cmm.path("gigabitSwitches")) {
                out.writeBytes(switchRecord(sw, gbSize(), GB_LAYOUT, 0x02));
            }
            break;
        case 0x05:
            for (JsonNode sw : cmm.path("infinibandSlots")) {
                out.writeBytes(switchRecord(sw, ibSize(), IB_LAYOUT, 0x20));
            }
            break;
        case 0x06:
            for (JsonNode b : blades()) {
                ObjectNode v = null;
                if (CmmRecords.flag(b, "present") && b.get("sensors") instanceof ObjectNode) {
                    // the flag byte is 1 while the readings are valid, that is while the blade runs
                    v = b.get("sensors").deepCopy();
                    v.put("flag", powered(b) ? 1 : 0);
                }
                out.writeBytes(CmmRecords.record(sensorSize(), v, SENSOR_LAYOUT));
            }
            break;
        case 0x09:
            for (JsonNode b : blades()) {
                out.writeBytes(nameRecord(b));
            }
            break;
        default:
            return null;
        }
        return out.toByteArray();
    }

    private int recordSize(int type) {
        switch (type) {
        case 0x01: return BLADE_SIZE;
        case 0x02: return CMM_SIZE;
        case 0x03: return PS_SIZE;
        case 0x04: return gbSize();
        case 0x05: case 0x08: return ibSize();
        case 0x06: return sensorSize();
        case 0x09: return NAME_SIZE;
        default: return 0;
        }
    }

    private int recordCount(int type) {
        switch (type) {
        case 0x01: case 0x06: case 0x09: return blades().size();
        case 0x02: return cmm.path("cmms").size();
        case 0x03: return powerSupplies().size();
        case 0x04: return cmm.path("gigabitSwitches").size();
        case 0x05: case 0x08: return cmm.path("infinibandSlots").size();
        default: return 0;
        }
    }

    // ---------------------------------------------------------------- requests

    /** netFn 0x30 cmd 0x36: system information. */
    private byte[] systemInfo(byte[] req) {
        int type = req[0] & 0xFF;
        switch (type) {
        case 0x07:
            byte[] led = new byte[2];
            CmmRecords.put(led, 0, 2, cmm.get("frontLed"));
            return CmmRecords.reply(0, led);
        case 0x09: {
            // header: record size (LSB first) and version 1.0, then one name record per blade
            byte[] names = records(0x09);
            byte[] data = new byte[4 + names.length];
            data[0] = NAME_SIZE;
            data[2] = 1;
            System.arraycopy(names, 0, data, 4, names.length);
            return CmmRecords.reply(0, data);
        }
        case 0xF0: {
            // structure table: type, record size and record count (both LSB first) of 8 types
            int[] types = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x08, 0x09};
            byte[] data = new byte[5 * types.length];
            for (int i = 0; i < types.length; i++) {
                int size = recordSize(types[i]), count = recordCount(types[i]);
                data[5 * i] = (byte) types[i];
                data[5 * i + 1] = (byte) size;
                data[5 * i + 2] = (byte) (size >> 8);
                data[5 * i + 3] = (byte) count;
                data[5 * i + 4] = (byte) (count >> 8);
            }
            return CmmRecords.reply(0, data);
        }
        case 0xF1: {
            // batch read: type, first record and record count (both LSB first)
            if (req.length < 6) {
                return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
            }
            byte[] all = records(req[1] & 0xFF);
            if (all == null) {
                return BmcStandIn.cc(BmcStandIn.CC_PARAM_OUT_OF_RANGE);
            }
            int size = recordSize(req[1] & 0xFF);
            int first = (req[2] & 0xFF) | (req[3] & 0xFF) << 8;
            int count = (req[4] & 0xFF) | (req[5] & 0xFF) << 8;
            int from = Math.min(all.length, first * size), to = Math.min(all.length, (first + count) * size);
            byte[] part = new byte[to - from];
            System.arraycopy(all, from, part, 0, part.length);
            return CmmRecords.reply(0, part);
        }
        default:
            byte[] data = records(type);
            return data == null ? BmcStandIn.cc(BmcStandIn.CC_PARAM_OUT_OF_RANGE) : CmmRecords.reply(0, data);
        }
    }

    /** netFn 0x30 cmd 0x30: per-blade controls and chassis power. */
    private byte[] bladeControl(byte[] req) {
        int sub = req[0] & 0xFF;
        if (sub == 0x14) {
            // total power, peripheral reserve and blade reserve, each two bytes MSB first
            int total = capacity(), peripheral = cmm.path("chassisWatts").asInt(), bladesW = bladeLoad();
            return CmmRecords.ok(total >> 8, total, peripheral >> 8, peripheral, bladesW >> 8, bladesW);
        }
        if (sub == 0x1C) {
            return burst(req);
        }
        if (sub != 0x03 && sub != 0x0A && sub != 0x0D && sub != 0x0E && sub != 0x10 && sub != 0x15 && sub != 0x17
                && sub != 0x18) {
            return null;
        }
        if (req.length < 2) {
            return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
        }
        int slot = req[1] & 0xFF;
        if (slot < 1 || slot > blades().size()) {
            return BmcStandIn.cc(BmcStandIn.CC_PARAM_OUT_OF_RANGE);
        }
        ObjectNode blade = blade(slot);
        if (blade == null) {
            return BmcStandIn.cc(BmcStandIn.CC_CANNOT_EXECUTE);
        }
        switch (sub) {
        case 0x03:
            return CmmRecords.ok(setPower(blade, req.length > 2 && req[2] != 0));
        case 0x0A:
            // a reset keeps the blade's power state
            return powered(blade) ? CmmRecords.ok() : BmcStandIn.cc(BmcStandIn.CC_CANNOT_EXECUTE);
        case 0x0D:
            blade.put("uid", req.length > 2 && req[2] != 0);
            return CmmRecords.ok();
        case 0x0E:
            // the chassis KVM switches to this blade
            for (JsonNode b : blades()) {
                if (b instanceof ObjectNode && b.has("kvm")) {
                    ((ObjectNode) b).put("kvm", b == blade);
                }
            }
            blade.put("kvm", true);
            return CmmRecords.ok();
        case 0x10:
            blade.put("power", false);
            return CmmRecords.ok();
        case 0x15: {
            // hardware of the blade: ready flag, board signature, power in 25 W steps, CPUs,
            // memory (512 MB units), DIMMs, memory speed code, onboard LANs, first MAC, serial
            ObjectNode hw = blade.has("hardware") ? blade.get("hardware").deepCopy() : null;
            if (hw != null) {
                hw.put("ready", 1);
                hw.put("powerSteps", blade.path("watts").asInt() / 25);
            }
            return CmmRecords.reply(0, CmmRecords.record(49, hw, HW_LAYOUT));
        }
        case 0x17:
            blade.put("name", new String(req, 2, req.length - 2, StandardCharsets.US_ASCII).trim());
            return CmmRecords.ok();
        default: {
            byte[] name = nameRecord(blade);
            byte[] data = new byte[1 + name[0]];
            System.arraycopy(name, 0, data, 0, data.length);
            return CmmRecords.reply(0, data);
        }
        }
    }

    /** Burst power control: mode (0 down, 1 up, 2 reset, 3 graceful down), then blade slots. */
    private byte[] burst(byte[] req) {
        if (req.length < 3) {
            return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
        }
        int mode = req[1];
        if (mode == 1) {
            int need = bladeLoad();
            for (int i = 2; i < req.length; i++) {
                ObjectNode b = blade(req[i] & 0xFF);
                if (b != null && !powered(b)) {
                    need += b.path("watts").asInt();
                }
            }
            if (need > capacity()) {
                return CmmRecords.ok(1);
            }
        }
        for (int i = 2; i < req.length; i++) {
            ObjectNode b = blade(req[i] & 0xFF);
            if (b != null && (mode == 0 || mode == 1 || mode == 3)) {
                b.put("power", mode == 1);
            }
        }
        return CmmRecords.ok(0);
    }

    /** netFn 0x30 cmd 0x31: power supplies and fans. */
    private byte[] powerSupplyControl(byte[] req) {
        int sub = req[0] & 0xFF;
        if (sub == 0x0A) {
            return CmmRecords.ok(cmm.path("fanControlMode").asInt());
        }
        if (sub == 0x0E) {
            return CmmRecords.ok(cmm.path("powerPolicy").asInt());
        }
        if (sub == 0x0D && req.length >= 2) {
            // 0 max power, 1 redundancy N+1, 2 redundancy N+N
            if (req[1] < 0 || req[1] > 2) {
                return BmcStandIn.cc(BmcStandIn.CC_INVALID_DATA);
            }
            ((ObjectNode) cmm).put("powerPolicy", req[1]);
            return CmmRecords.ok();
        }
        if ((sub == 0x03 || sub == 0x04) && req.length >= 3) {
            int index = req[1] & 0xFF;
            JsonNode ps = powerSupplies().get(index - 1);
            if (index < 1 || !(ps instanceof ObjectNode) || ps.path("present").asInt() == 0) {
                return BmcStandIn.cc(BmcStandIn.CC_PARAM_OUT_OF_RANGE);
            }
            if (sub == 0x03) {
                ((ObjectNode) ps).put("fanSpeed", req[2] & 0xFF);
            } else {
                ((ObjectNode) ps).put("status", req[2] != 0 ? 1 : 0);
            }
            return CmmRecords.ok();
        }
        return null;
    }

    /** netFn 0x30 cmd 0x34: this CMM. */
    private byte[] cmmInfo(byte[] req) {
        switch (req[0] & 0xFF) {
        case 0x01:
            return CmmRecords.ok(cmm.path("connectedSlot").asInt());
        case 0x06:
            return CmmRecords.reply(0, CmmRecords.record(4, cmm, "otherCmmIp@0:4"));
        case 0x0A:
            return CmmRecords.ok(CmmRecords.flag(cmm, "ipmbSupported") ? 1 : 0);
        case 0x02:
            // second, minute, hour, weekday, day, month, year after 2000, all BCD
            if (req.length < 8) {
                return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
            }
            setClock((ObjectNode) cmm, LocalDateTime.of(2000 + bcd(req[7]), bcd(req[6]), bcd(req[5]), bcd(req[3]),
                    bcd(req[2]), bcd(req[1])));
            return CmmRecords.ok();
        case 0x03: {
            LocalDateTime t = clock(cmm);
            return CmmRecords.ok(toBcd(t.getSecond()), toBcd(t.getMinute()), toBcd(t.getHour()),
                    toBcd(t.getDayOfWeek().getValue() % 7 + 1), toBcd(t.getDayOfMonth()), toBcd(t.getMonthValue()),
                    toBcd(t.getYear() - 2000));
        }
        case 0x0C:
            return CmmRecords.ok(cmm.path("utcOffset").asInt());
        case 0x0D:
            ((ObjectNode) cmm).put("utcOffset", req.length > 1 ? req[1] : 0);
            return CmmRecords.ok();
        case 0x0E:
        case 0x0F:
            return CmmRecords.reply(0, cmm.path(req[0] == 0x0E ? "ntpPrimary" : "ntpSecondary").asText()
                    .getBytes(StandardCharsets.US_ASCII));
        case 0x10:
        case 0x11:
            ((ObjectNode) cmm).put(req[0] == 0x10 ? "ntpPrimary" : "ntpSecondary", text(req, 1, req.length - 1));
            return CmmRecords.ok();
        case 0x15: {
            // UTC offset, length of the first server, the first and the second server
            int len = req.length > 2 ? req[2] & 0xFF : -1;
            if (len < 0 || 3 + len > req.length) {
                return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
            }
            ObjectNode c = (ObjectNode) cmm;
            c.put("utcOffset", req[1]);
            c.put("ntpPrimary", text(req, 3, len));
            c.put("ntpSecondary", text(req, 3 + len, req.length - 3 - len));
            return CmmRecords.ok();
        }
        case 0x12: // clear the busy flag
        case 0x14: // synchronize with the NTP server
        case 0x16: // copy the configuration to the other CMM
        case 0x17: // ... and that copy is done
            return CmmRecords.ok();
        case 0x19:
            if (req.length < 2) {
                return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
            }
            ((ObjectNode) cmm).put("opMode", req[1]);
            return CmmRecords.ok();
        case 0x1A:
            return CmmRecords.ok(cmm.path("opMode").asInt());
        default:
            return null;
        }
    }

    private static String text(byte[] b, int from, int len) {
        return new String(b, from, Math.max(0, len), StandardCharsets.US_ASCII);
    }

    private static int bcd(byte b) {
        return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
    }

    private static int toBcd(int n) {
        return n / 10 << 4 | n % 10;
    }

    /** The clock of a module: this machine's time plus the module's "timeOffset" (seconds). */
    private static LocalDateTime clock(JsonNode module) {
        return LocalDateTime.now(ZoneOffset.UTC).plusSeconds(module.path("timeOffset").asLong());
    }

    private static void setClock(ObjectNode module, LocalDateTime t) {
        module.put("timeOffset", Duration.between(LocalDateTime.now(ZoneOffset.UTC), t).getSeconds());
    }

    /** netFn 0x30 cmd 0x32: InfiniBand module power [01 index on] and reset [02 index]. */
    private byte[] infinibandControl(byte[] req) {
        int sub = req[0] & 0xFF;
        if ((sub != 0x01 && sub != 0x02) || req.length < 2) {
            return null;
        }
        JsonNode ib = cmm.path("infinibandSlots").get((req[1] & 0xFF) - 1);
        if (!(ib instanceof ObjectNode) || ib.path("present").asInt() == 0) {
            return BmcStandIn.cc(BmcStandIn.CC_PARAM_OUT_OF_RANGE);
        }
        if (sub == 0x01) {
            ((ObjectNode) ib).put("power", req.length > 2 && req[2] != 0);
        }
        return CmmRecords.ok();
    }

    /** The gigabit switch with this index: 1 and 2 the gigabit switches, 3 and 4 the 10G switches of the InfiniBand slots. */
    private ObjectNode gigabitSwitch(int index) {
        int gb = cmm.path("gigabitSwitches").size();
        JsonNode sw = index <= gb ? cmm.path("gigabitSwitches").get(index - 1) : cmm.path("infinibandSlots").get(index - 1 - gb);
        return sw instanceof ObjectNode && sw.path("present").asInt() != 0 ? (ObjectNode) sw : null;
    }

    /** netFn 0x30 cmd 0x33: gigabit switch power and its web settings, each after sub-function and switch index. */
    private byte[] gigabitControl(byte[] req) {
        if (req.length < 2) {
            return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
        }
        ObjectNode sw = gigabitSwitch(req[1] & 0xFF);
        return sw == null ? BmcStandIn.cc(BmcStandIn.CC_PARAM_OUT_OF_RANGE) : switchControl(sw, req);
    }

    /** The switch settings of netFn 0x30 cmd 0x33 that the SuperBlade and MicroBlade CMMs share, for this switch. */
    static byte[] switchControl(ObjectNode sw, byte[] req) {
        int sub = req[0] & 0xFF;
        switch (sub) {
        case 0x01: // reset
        case 0x11: // commit the settings
        case 0x14: // factory default
        case 0x16: // restart
            return CmmRecords.ok();
        case 0x02:
            sw.put("power", req.length > 2 && req[2] != 0);
            return CmmRecords.ok();
        case 0x03:
            return CmmRecords.ok(CmmRecords.flag(sw, "power") ? 1 : 0);
        case 0x05:
        case 0x06:
        case 0x07: {
            if (req.length < 6) {
                return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
            }
            String[] names = {"ip", "netmask", "gateway"};
            sw.put(names[sub - 5], (req[2] & 0xFF) + "." + (req[3] & 0xFF) + "." + (req[4] & 0xFF) + "." + (req[5] & 0xFF));
            return CmmRecords.ok();
        }
        case 0x0B:
        case 0x0C:
        case 0x0D: {
            byte[] a = CmmRecords.record(4, sw, new String[] {"ip", "netmask", "gateway"}[sub - 0x0B] + "@0:4");
            return CmmRecords.reply(0, new byte[] {0, a[0], a[1], a[2], a[3]});
        }
        case 0x08:
        case 0x09:
            if (req.length < 3 || req.length < 3 + (req[2] & 0xFF)) {
                return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
            }
            sw.put(sub == 0x08 ? "userName" : "password", text(req, 3, req[2] & 0xFF));
            return CmmRecords.ok();
        case 0x0E:
        case 0x0F: {
            byte[] t = sw.path(sub == 0x0E ? "userName" : "password").asText().getBytes(StandardCharsets.US_ASCII);
            byte[] r = new byte[1 + t.length];
            r[0] = (byte) t.length;
            System.arraycopy(t, 0, r, 1, t.length);
            return CmmRecords.reply(0, r);
        }
        case 0x0A:
            // second, minute, hour, weekday, day, month, year in the century, century, in binary
            if (req.length < 10) {
                return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
            }
            setClock(sw, LocalDateTime.of(req[9] * 100 + req[8], req[7], req[6], req[4], req[3], req[2]));
            sw.put("timeModified", sw.path("timeModified").asInt() + 1);
            return CmmRecords.ok();
        case 0x10: {
            LocalDateTime t = clock(sw);
            return CmmRecords.ok(sw.path("timeModified").asInt(), t.getSecond(), t.getMinute(), t.getHour(),
                    t.getDayOfWeek().getValue() % 7 + 1, t.getDayOfMonth(), t.getMonthValue(), t.getYear() % 100,
                    t.getYear() / 100);
        }
        case 0x13:
        case 0x15:
            if (req.length < 3) {
                return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
            }
            sw.put(sub == 0x13 ? "ipSrc" : "bootImage", req[2]);
            return CmmRecords.ok();
        case 0x17:
            return CmmRecords.ok(0, sw.path("ipSrc").asInt());
        case 0x18:
            return CmmRecords.ok(0, sw.path("bootImage").asInt());
        default:
            return null;
        }
    }

    /** netFn 0x30 cmd 0x37 [31 A0 03 04 00 FF]: the midplane FRU image, from the "midplaneFru" section as BmcDevice writes a FRU. */
    private byte[] midplaneFru(byte[] req) {
        if (req.length != 6 || (req[0] & 0xFF) != 0x31 || !cmm.has("midplaneFru")) {
            return null;
        }
        return CmmRecords.reply(0, BmcDevice.fruImage(cmm.get("midplaneFru")));
    }

    /** netFn 0x30 cmd 0x70 (slot and CMM address) and 0x71 sub 0x0E (CMM version), asked of a blade BMC. */
    private byte[] slotInfo(int cmd, byte[] req) {
        if (cmd == 0x70) {
            return CmmRecords.reply(0, CmmRecords.record(46, chassisSlot, "cmmIp@28:4 slot@44 node@45"));
        }
        if (req.length > 0 && req[0] == 0x0E) {
            return CmmRecords.reply(0, CmmRecords.record(2, chassisSlot, "cmmVersion@0:2"));
        }
        return null;
    }
}
