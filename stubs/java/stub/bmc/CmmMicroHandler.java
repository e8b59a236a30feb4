package stub.bmc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;

/**
 * Part of the BMC stand-in (not of the product): plays a MicroBlade chassis management module
 * (MicroCMM) plainly. A MicroCMM commands other machines and is not rebuilt; this handler answers
 * the OEM requests (netFn 0x30) of the microblade commands from the "microcmm" section of the data
 * file (stubs/bmc/microcmm.json): blade slots A1..A14 and B1..B14 with their nodes, switches,
 * power supplies, fans, system misc and CMM records, laid out as IPMIMicroBladeOEMCommand and the
 * microblade info classes read them, computed from that state on each request. Node power
 * and UID controls change the state (in memory only). Node BMC credentials are sent Blowfish-encrypted
 * with the data file's credentialKey. Requests it does not know get null, so the stand-in answers
 * them with C1.
 */
public final class CmmMicroHandler {

    static final int NETFN_OEM = 0x30;
    static final int BLADE_SLOTS = 28;
    static final int NODE_RECORD = 54, NODE_SENSOR_HEADER = 225, SENSOR_RECORD = 12, DEFAULT_SENSORS = 14;

    private static final String NODE_SENSOR_LAYOUT = "maxPower@2:2 boardId@4:2 curPower@6:2 dimmSize@8:4"
            + " dimmSpeed@12:4 dimmCount@16 cpuCount@17 cpuId@18:2 cpuSpeed@20:4 bmcIp@28:4 bmcMask@32:4"
            + " bmcGateway@36:4 bmcMac@89:6 hostMac@95:6 serverName@101:17 modelName@118:17 biosVer@135:8"
            + " biosDate@143:16 lanCount@159 bmcVer@212:4 postCode@216 nodeCount@217";
    private static final String SENSOR_LAYOUT = "reading@0 m@1:2 b@3:2 k@5 min@6 max@7 type@8";
    private static final String SWITCH_LAYOUT = "present@0 switchType@1 status@2 temp@3 error@8 modelName@9:17"
            + " ipSrc@31 ip@32:4 netmask@36:4 gateway@40:4 boardTemp@168 swFabricTemp@169 boardFrontTemp@170"
            + " boardBackTemp@171 port1Mac@184:6 port2Mac@190:6 productName@264:28";
    private static final String PSU_LAYOUT = "present@0 psType@1 temp@2 tempHLimit@3 fan1Speed@4:4 fan2Speed@12:4"
            + " powerStatus@24 firmwareVer@26 fruVer@27 watts@32:4 initialized@41 numOfFans@50 ambientTemp@54"
            + " modelName@55:17 curPower@72:4 acInputVolt@88:2";
    private static final String MISC_LAYOUT = "fanMode@0 userFanSpeed@1 curFanSpeed@2 totalPwrWatt@4:2"
            + " remainPwrWatt@6:2 curNumPS@8 fpPwrLed@9 maxTemp@11 maxSystemTemp@12 maxCPUTemp@13";
    private static final String CMM2CMM_LAYOUT = "master@0 otherPresent@1 otherAlive@2";
    private static final String REDUNDANT_LAYOUT = "location@0 fwRevision@1:2 mac@14:6";

    private final JsonNode mcmm;

    private CmmMicroHandler(JsonNode mcmm) {
        this.mcmm = mcmm;
    }

    /** A handler for the data file's "microcmm" section, or null when it has none. */
    static CmmMicroHandler fromData(JsonNode root) {
        JsonNode m = root.get("microcmm");
        return m == null ? null : new CmmMicroHandler(m);
    }

    /**
     * Plug-in entry named in the data file's "plugins": answers netFn 0x30 (OEM) when the data
     * file has a "microcmm" section.
     */
    public static void register(BmcStandIn bmc) {
        CmmMicroHandler h = fromData(bmc.data());
        if (h == null) {
            return;
        }
        for (int cmd : new int[] {0x30, 0x31, 0x33, 0x36}) {
            bmc.register(NETFN_OEM, cmd, r -> h.handle(r.netFn, r.cmd, r.data));
        }
    }

    synchronized byte[] handle(int netFn, int cmd, byte[] req) {
        if (netFn != NETFN_OEM || req.length == 0) {
            return null;
        }
        if (cmd == 0x36 && (req[0] & 0xFF) == 0xF1 && req.length >= 6) {
            return object(req[1] & 0xFF, req[2] & 0xFF, req[4] & 0xFF);
        }
        if (cmd == 0x31) {
            return powerSupplyControl(req);
        }
        if (cmd == 0x33) {
            return switchControl(req);
        }
        if (cmd == 0x30 && (req[0] == 0x17 || req[0] == 0x18 || req[0] == 0x1C || req[0] == 0x1D) && req.length >= 3) {
            ObjectNode node = node(req[1] & 0xFF, req[2] & 0xFF);
            if (node == null) {
                return BmcStandIn.cc(BmcStandIn.CC_CANNOT_EXECUTE);
            }
            switch (req[0]) {
            case 0x18:
                return CmmRecords.reply(0, node.path("serverName").asText().getBytes(StandardCharsets.US_ASCII));
            case 0x17:
                node.put("serverName", new String(req, 3, req.length - 3, StandardCharsets.US_ASCII).trim());
                return CmmRecords.ok();
            default:
                return nodeLan(node, req);
            }
        }
        if (cmd == 0x30 && (req[0] == 0x02 || req[0] == 0x03 || req[0] == 0x0D || req[0] == 0x0E) && req.length >= 3) {
            ObjectNode node = node(req[1] & 0xFF, req[2] & 0xFF);
            if (node == null) {
                return BmcStandIn.cc(BmcStandIn.CC_CANNOT_EXECUTE);
            }
            if (req[0] == 0x0E) {
                return CmmRecords.ok(CmmRecords.flag(node, "uid") ? 1 : 0);
            }
            if (req[0] == 0x0D) {
                if (req.length < 4) {
                    return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
                }
                node.put("uid", req[3] != 0);
                return CmmRecords.ok();
            }
            if (req[0] == 0x02) {
                return CmmRecords.ok(CmmRecords.flag(node, "power") ? 1 : 0);
            }
            if (req.length < 4) {
                return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
            }
            switch (req[3]) {
            case 0:
            case 5:
                node.put("power", false);
                break;
            case 1:
            case 2:
            case 24:
                node.put("power", true);
                break;
            case 3:
                // a reset keeps the power state
                break;
            default:
                return BmcStandIn.cc(BmcStandIn.CC_PARAM_OUT_OF_RANGE);
            }
            return CmmRecords.ok();
        }
        return null;
    }

    /** Node BMC LAN parameter (03 IP, 04 source 1 static 2 DHCP, 05 MAC, 06 netmask, 0C gateway): 1D gets, 1C sets. */
    private static byte[] nodeLan(ObjectNode node, byte[] req) {
        if (req.length < 4) {
            return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
        }
        String field;
        int width;
        switch (req[3]) {
        case 0x03: field = "bmcIp"; width = 4; break;
        case 0x04: field = "bmcIpSrc"; width = 1; break;
        case 0x05: field = "bmcMac"; width = 6; break;
        case 0x06: field = "bmcMask"; width = 4; break;
        case 0x0C: field = "bmcGateway"; width = 4; break;
        default: return BmcStandIn.cc(BmcStandIn.CC_INVALID_DATA);
        }
        if (req[0] == 0x1D) {
            return CmmRecords.reply(0, CmmRecords.record(width, node, field + "@0:" + width));
        }
        if (req.length != 4 + width) {
            return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
        }
        StringBuilder v = new StringBuilder();
        for (int i = 4; i < req.length; i++) {
            v.append(i == 4 ? "" : width == 6 ? ":" : ".").append(width == 6 ? String.format("%02x", req[i]) : req[i] & 0xFF);
        }
        if (width == 1) {
            node.put(field, req[4]);
        } else {
            node.put(field, v.toString());
        }
        return CmmRecords.ok();
    }

    /** netFn 0x30 cmd 0x31: fan speed [08 s] and mode [0A m] of the power supply fans, remaining power [06]. */
    private byte[] powerSupplyControl(byte[] req) {
        ObjectNode misc = (ObjectNode) mcmm.get("systemMisc");
        switch (req[0]) {
        case 0x06: {
            int w = misc.path("remainPwrWatt").asInt();
            return CmmRecords.ok(w >> 8, w);
        }
        case 0x08:
        case 0x0A:
            if (req.length < 2) {
                return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
            }
            misc.put(req[0] == 0x08 ? "userFanSpeed" : "fanMode", req[1]);
            return CmmRecords.ok();
        default:
            return null;
        }
    }

    /** netFn 0x30 cmd 0x33: the switch modules, by index 1-4, as the SuperBlade CMM's switches plus power status and UID. */
    private byte[] switchControl(byte[] req) {
        if (req.length < 2) {
            return BmcStandIn.cc(BmcStandIn.CC_LENGTH);
        }
        JsonNode sw = mcmm.path("switches").get((req[1] & 0xFF) - 1);
        if (!(sw instanceof ObjectNode) || sw.path("present").asInt() == 0) {
            return BmcStandIn.cc(BmcStandIn.CC_PARAM_OUT_OF_RANGE);
        }
        switch (req[0]) {
        case 0x1B:
            return CmmRecords.ok(CmmRecords.flag(sw, "power") ? 1 : 0);
        case 0x1A:
            ((ObjectNode) sw).put("uid", req.length > 2 && req[2] != 0);
            return CmmRecords.ok();
        case 0x23: // graceful power down
            ((ObjectNode) sw).put("power", false);
            return CmmRecords.ok();
        default:
            return CmmHandler.switchControl((ObjectNode) sw, req);
        }
    }

    // ---------------------------------------------------------------- state

    /** A1..A14 are slots 0..13, B1..B14 slots 14..27. */
    static String label(int slot) {
        return (slot < 14 ? "A" : "B") + (slot % 14 + 1);
    }

    private JsonNode blade(int slot) {
        return slot < BLADE_SLOTS ? mcmm.path("blades").get(label(slot)) : null;
    }

    private ObjectNode node(int slot, int node) {
        JsonNode b = blade(slot);
        JsonNode n = b == null ? null : b.path("nodes").get(node);
        return n instanceof ObjectNode ? (ObjectNode) n : null;
    }

    // ---------------------------------------------------------------- records

    private byte[] object(int type, int index, int sub) {
        switch (type) {
        case 0x26:
            return CmmRecords.reply(0, bladeRemote(index));
        case 0x29: {
            ObjectNode n = node(index, sub);
            boolean init = n != null && n.path("initialized").asBoolean(true);
            return CmmRecords.ok(n == null ? 0 : 0x01 | (init ? 0x02 : 0), n != null && !init ? 1 : 0);
        }
        case 0x2A:
            return CmmRecords.reply(0, nodeSensor(node(index, sub)));
        case 0x2D: {
            // a node's CPLD version, the four bytes of its "cpldVer", by slot id as cmmdiag sends it
            // (A1h..AEh for A1..A14, B1h..BEh for B1..B14); a node without one isn't read
            int low = index & 0x0F;
            boolean slotId = low >= 1 && low <= 14 && ((index & 0xF0) == 0xA0 || (index & 0xF0) == 0xB0);
            ObjectNode n = slotId ? node(((index & 0xF0) == 0xA0 ? 0 : 14) + low - 1, sub) : null;
            return n == null || !n.has("cpldVer") ? null : CmmRecords.reply(0, CmmRecords.record(4, n, "cpldVer@0:4"));
        }
        case 0x32:
            return CmmRecords.reply(0, CmmRecords.record(32, node(index, sub), "productName@0:32"));
        case 0x24: {
            JsonNode sw = mcmm.path("switches").get(index);
            ObjectNode v = sw == null ? null : sw.deepCopy();
            if (v != null) {
                // bit 0 initialized, bit 1 power, bit 4 system OK
                boolean power = CmmRecords.flag(sw, "power");
                v.put("status", 0x01 | (power ? 0x02 : 0) | (power && sw.path("sysOk").asBoolean(true) ? 0x10 : 0));
            }
            return CmmRecords.reply(0, CmmRecords.record(292, v, SWITCH_LAYOUT));
        }
        case 0x23:
            return CmmRecords.reply(0, CmmRecords.record(90, mcmm.path("powerSupplies").get(index), PSU_LAYOUT));
        case 0x2E:
            return CmmRecords.reply(0, CmmRecords.record(90, mcmm.path("fans").get(index), PSU_LAYOUT));
        case 0x22:
            return CmmRecords.reply(0, CmmRecords.record(67, mcmm.get("systemMisc"), MISC_LAYOUT));
        case 0x2B:
            return CmmRecords.reply(0, CmmRecords.record(3, mcmm.get("cmm2cmm"), CMM2CMM_LAYOUT));
        case 0x2C:
            return CmmRecords.reply(0, CmmRecords.record(22, mcmm.get("redundantCmm"), REDUNDANT_LAYOUT));
        default:
            return null;
        }
    }

    /** Present flag, node count, then per node its BMC address and encrypted credentials. */
    private byte[] bladeRemote(int slot) {
        JsonNode b = blade(slot);
        int nodes = b == null ? 0 : Math.min(4, b.path("nodes").size());
        byte[] r = new byte[2 + nodes * NODE_RECORD];
        r[0] = (byte) (b == null ? 0 : 1);
        r[1] = (byte) nodes;
        for (int i = 0; i < nodes; i++) {
            JsonNode n = b.path("nodes").get(i);
            int at = 2 + i * NODE_RECORD;
            CmmRecords.put(r, at, 4, n.get("bmcIp"));
            System.arraycopy(encrypt(n.path("user").asText()), 0, r, at + 4, 24);
            System.arraycopy(encrypt(n.path("password").asText()), 0, r, at + 29, 24);
        }
        return r;
    }

    /** The node status block followed by its board's sensor records. */
    private byte[] nodeSensor(ObjectNode n) {
        JsonNode sensors = n == null ? null : n.get("sensors");
        // An empty slot still answers a full block of the default board (14 sensors), as the
        // node sensor parser reads one whatever the slot holds.
        int count = n == null ? DEFAULT_SENSORS : n.path("sensorCount").asInt(Math.max(DEFAULT_SENSORS, CmmRecords.count(sensors)));
        byte[] r = CmmRecords.record(NODE_SENSOR_HEADER + count * SENSOR_RECORD, n, NODE_SENSOR_LAYOUT);
        if (n == null) {
            return r;
        }
        // byte 0: bit 0 sensors readable, bits 1-2 error; byte 1: bit 0 power, bit 1 UID
        r[0] = (byte) (0x01 | (n.path("error").asInt() & 0x03) << 1);
        r[1] = (byte) ((CmmRecords.flag(n, "power") ? 0x01 : 0) | (CmmRecords.flag(n, "uid") ? 0x02 : 0));
        byte[] user = encrypt(n.path("user").asText());
        byte[] password = encrypt(n.path("password").asText());
        System.arraycopy(user, 0, r, 160, 24);
        System.arraycopy(password, 0, r, 185, 24);
        for (int i = 0; i < CmmRecords.count(sensors) && i < count; i++) {
            byte[] s = CmmRecords.record(SENSOR_RECORD, sensors.get(i), SENSOR_LAYOUT);
            System.arraycopy(s, 0, r, NODE_SENSOR_HEADER + i * SENSOR_RECORD, SENSOR_RECORD);
        }
        return r;
    }

    /** 24 bytes: the text zero-padded, Blowfish ECB with the data file's credential key. */
    private byte[] encrypt(String text) {
        try {
            byte[] plain = new byte[24];
            byte[] t = text.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(t, 0, plain, 0, Math.min(t.length, 23));
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                    mcmm.path("credentialKey").asText().getBytes(StandardCharsets.US_ASCII), "Blowfish"));
            return cipher.doFinal(plain);
        } catch (Exception e) {
            throw new IllegalStateException("credential cipher: " + e.getMessage(), e);
        }
    }
}
