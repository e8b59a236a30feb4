package stub.bmc;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the BMC stand-in (not of the product): the Serial-over-LAN side of a BMC, plainly. It
 * answers SOL configuration (Get/Set SOL Configuration Parameters, netFn 0x0C), Activate and
 * Deactivate Payload for the SOL payload and Get/Set User Payload Access (netFn 0x06) from its own
 * state, per the IPMI 2.0 specification. The host's serial port behind it is a loopback: each SOL
 * data packet that the console sends is acknowledged and its characters come back in a SOL packet
 * of the stand-in's own, as a host that echoes what is typed. The payload belongs to the session
 * that activated it until it is deactivated or that session ends. Other requests get null (C1).
 * The data file names it in "plugins" (stubs/bmc/bmc.json).
 */
public final class SolPayload {

    static final int NETFN_APP = 0x06, NETFN_TRANSPORT = 0x0C;
    static final int PAYLOAD_SOL = 0x01;

    /** SOL configuration parameters 0..8 with their defaults (enabled, 115200 bps). */
    private final byte[][] params = {
            { 0 }, { 1 }, { (byte) 0x02 }, { 12, 96 }, { 7, 50 }, { 10 }, { 10 }, { 1 }, { 0x6F, 0x02 } };
    private final Map<Integer, byte[]> userPayloadAccess = new HashMap<>();
    private final BmcStandIn bmc;
    /** the session that activated the payload, or null */
    private BmcStandIn.Session owner;
    private int outSequence;

    private SolPayload(BmcStandIn bmc) {
        this.bmc = bmc;
    }

    /** Plugs the SOL commands and the SOL payload into the stand-in's dispatcher. */
    public static void register(BmcStandIn bmc) {
        SolPayload sol = new SolPayload(bmc);
        for (int cmd : new int[] { 0x48, 0x49, 0x4C, 0x4D }) {
            bmc.register(NETFN_APP, cmd, r -> sol.handle(r.netFn, r.cmd, r.data, r.session));
        }
        for (int cmd : new int[] { 0x21, 0x22 }) {
            bmc.register(NETFN_TRANSPORT, cmd, r -> sol.handle(r.netFn, r.cmd, r.data, r.session));
        }
        bmc.registerPayload(PAYLOAD_SOL, sol::packet);
    }

    private boolean active() {
        return owner != null && bmc.session(owner.id) == owner;
    }

    synchronized byte[] handle(int netFn, int cmd, byte[] req, BmcStandIn.Session session) {
        if (netFn == NETFN_TRANSPORT && cmd == 0x21 && req.length >= 3) {
            return setParameter(req[1] & 0xFF, req);
        }
        if (netFn == NETFN_TRANSPORT && cmd == 0x22 && req.length >= 2) {
            int p = req[1] & 0xFF;
            if (p >= params.length) {
                return new byte[] { (byte) 0x80 };
            }
            byte[] r = new byte[2 + ((req[0] & 0x80) != 0 ? 0 : params[p].length)];
            r[1] = 0x11;
            System.arraycopy(params[p], 0, r, 2, r.length - 2);
            return r;
        }
        if (netFn != NETFN_APP || req.length < 2) {
            return null;
        }
        switch (cmd) {
        case 0x48: // Activate Payload
            if ((req[0] & 0x3F) != PAYLOAD_SOL) {
                return new byte[] { (byte) 0x81 };
            }
            if (params[1][0] == 0) {
                return new byte[] { (byte) 0x81 };
            }
            if (active()) {
                return new byte[] { (byte) 0x80 };
            }
            owner = session;
            outSequence = 0;
            return new byte[] { 0, 0, 0, 0, 0, (byte) 0xFF, 0, (byte) 0xFF, 0, params[8][0], params[8][1], (byte) 0xFF, (byte) 0xFF };
        case 0x49: // Deactivate Payload
            if ((req[0] & 0x3F) != PAYLOAD_SOL) {
                return new byte[] { (byte) 0x81 };
            }
            if (!active()) {
                return new byte[] { (byte) 0x80 };
            }
            owner = null;
            return new byte[] { 0 };
        case 0x4C: // Set User Payload Access
            if (req.length < 6) {
                return new byte[] { (byte) BmcStandIn.CC_LENGTH };
            }
            byte[] access = userPayloadAccess.computeIfAbsent(req[1] & 0x3F, k -> new byte[4]);
            boolean disable = (req[1] & 0x40) != 0;
            for (int i = 0; i < 4; i++) {
                access[i] = (byte) (disable ? access[i] & ~req[2 + i] : access[i] | req[2 + i]);
            }
            return new byte[] { 0 };
        case 0x4D: // Get User Payload Access
            byte[] a = userPayloadAccess.getOrDefault(req[1] & 0x3F, new byte[4]);
            return new byte[] { 0, a[0], a[1], a[2], a[3] };
        default:
            return null;
        }
    }

    private byte[] setParameter(int p, byte[] req) {
        if (p >= params.length) {
            return new byte[] { (byte) 0x80 };
        }
        if (p == 7 || p == 8) {
            return new byte[] { (byte) 0x82 }; // read-only
        }
        if (req.length - 2 < params[p].length) {
            return new byte[] { (byte) BmcStandIn.CC_LENGTH };
        }
        if ((p == 5 || p == 6) && (req[2] < 6 || req[2] > 10) && req[2] != 0) {
            return new byte[] { (byte) BmcStandIn.CC_INVALID_DATA };
        }
        System.arraycopy(req, 2, params[p], 0, params[p].length);
        return new byte[] { 0 };
    }

    /**
     * One SOL payload from the console: a data packet is acknowledged and its characters are sent
     * back in a packet of the stand-in's own. Acknowledgements from the console need no reply.
     */
    synchronized void packet(BmcStandIn bmc, BmcStandIn.Session session, byte[] sol) throws Exception {
        if (session != owner || !active() || sol.length < 4 || sol[0] == 0) {
            return;
        }
        int count = sol.length - 4;
        bmc.sendPayload(session, PAYLOAD_SOL, new byte[] { 0, sol[0], (byte) count, 0 });
        if (count > 0) {
            outSequence = outSequence % 15 + 1;
            byte[] echo = new byte[4 + count];
            echo[0] = (byte) outSequence;
            System.arraycopy(sol, 4, echo, 4, count);
            bmc.sendPayload(session, PAYLOAD_SOL, echo);
        }
    }
}
