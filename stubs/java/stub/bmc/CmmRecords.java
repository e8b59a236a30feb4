package stub.bmc;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;

/**
 * Part of the BMC stand-in (not of the product): writes the module records that the CMM stand-in
 * handlers (CmmHandler, CmmMicroHandler) answer with. A record is built from one object of the
 * data file and a layout that names, for each field, its offset and width in the byte layout the
 * project's parsing code reads ("name@offset" or "name@offset:width").
 * Numbers are written least significant byte first, text as ASCII padded with zeros, "a.b.c.d"
 * as four bytes, "aa:bb:cc:dd:ee:ff" as six bytes and arrays as their bytes.
 */
final class CmmRecords {

    private CmmRecords() {
    }

    static byte[] record(int size, JsonNode values, String layout) {
        byte[] rec = new byte[size];
        if (values == null) {
            return rec;
        }
        for (String field : layout.trim().split("\\s+")) {
            int at = field.indexOf('@');
            int colon = field.indexOf(':', at);
            String name = field.substring(0, at);
            int offset = Integer.parseInt(field.substring(at + 1, colon < 0 ? field.length() : colon));
            int width = colon < 0 ? 1 : Integer.parseInt(field.substring(colon + 1));
            put(rec, offset, width, values.get(name));
        }
        return rec;
    }

    static void put(byte[] rec, int offset, int width, JsonNode v) {
        if (v == null || v.isNull()) {
            return;
        }
        if (v.isBoolean()) {
            rec[offset] = (byte) (v.asBoolean() ? 1 : 0);
        } else if (v.isNumber()) {
            long n = v.asLong();
            for (int i = 0; i < width; i++) {
                rec[offset + i] = (byte) (n >> (8 * i));
            }
        } else if (v.isArray()) {
            for (int i = 0; i < width && i < v.size(); i++) {
                rec[offset + i] = (byte) v.get(i).asInt();
            }
        } else {
            String s = v.asText();
            if (width == 4 && s.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
                String[] p = s.split("\\.");
                for (int i = 0; i < 4; i++) {
                    rec[offset + i] = (byte) Integer.parseInt(p[i]);
                }
            } else if (width == 6 && s.matches("(\\p{XDigit}{2}:){5}\\p{XDigit}{2}")) {
                String[] p = s.split(":");
                for (int i = 0; i < 6; i++) {
                    rec[offset + i] = (byte) Integer.parseInt(p[i], 16);
                }
            } else {
                byte[] b = s.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(b, 0, rec, offset, Math.min(width, b.length));
            }
        }
    }

    /** Joins reply pieces: a completion code followed by data. */
    static byte[] reply(int completionCode, byte[] data) {
        byte[] r = new byte[1 + data.length];
        r[0] = (byte) completionCode;
        System.arraycopy(data, 0, r, 1, data.length);
        return r;
    }

    static byte[] ok(int... data) {
        byte[] r = new byte[1 + data.length];
        for (int i = 0; i < data.length; i++) {
            r[i + 1] = (byte) data[i];
        }
        return r;
    }

    static int count(JsonNode array) {
        return array == null ? 0 : array.size();
    }

    static boolean flag(JsonNode obj, String name) {
        return obj != null && obj.path(name).asBoolean(false);
    }
}
