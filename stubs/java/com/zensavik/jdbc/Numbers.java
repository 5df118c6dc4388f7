/*
 * Stand-in for the ZensaVik datastore (not the product): the Oracle NUMBER
 * and DATE/TIMESTAMP byte formats.
 */
package com.zensavik.jdbc;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

public class Numbers {

    /** The NUMBER bytes of v: the exponent byte and the base-100 digits (no count byte) */
    static byte[] encode(BigDecimal v) {
        if (v.signum() == 0) return new byte[] { (byte) 0x80 };
        BigDecimal a = v.abs().stripTrailingZeros();
        String digits = a.unscaledValue().toString();
        int intDigits = digits.length() - a.scale();
        if ((intDigits & 1) != 0) {
            digits = "0" + digits;
            intDigits++;
        }
        if ((digits.length() & 1) != 0) digits = digits + "0";
        int e = intDigits / 2 - 1;
        int n = digits.length() / 2;
        boolean negative = v.signum() < 0;
        // Digits are neither rounded nor capped, unlike Oracle NUMBER, which keeps at most 20
        // digit bytes, so long values encode to more bytes here.
        byte[] b = new byte[1 + n + (negative && n < 20 ? 1 : 0)];
        b[0] = (byte) (negative ? 0x3E - e : 0xC1 + e);
        for (int i = 0; i < n; i++) {
            int d = Integer.parseInt(digits.substring(2 * i, 2 * i + 2));
            b[1 + i] = (byte) (negative ? 101 - d : d + 1);
        }
        if (negative && n < 20) b[1 + n] = 102;
        return b;
    }

    /** The value of NUMBER bytes (no count byte) */
    public static BigDecimal decode(byte[] b) {
        int exp = b[0] & 0xff;
        if (exp == 0x80) return BigDecimal.ZERO;
        boolean negative = (exp & 0x80) == 0;
        int e = negative ? 0x3E - exp : exp - 0xC1;
        StringBuilder digits = new StringBuilder();
        int n = 0;
        for (int i = 1; i < b.length; i++) {
            int d = b[i] & 0xff;
            if (negative && d == 102) break;
            d = negative ? 101 - d : d - 1;
            digits.append(d < 10 ? "0" : "").append(d);
            n++;
        }
        BigDecimal v = new BigDecimal(new java.math.BigInteger(digits.toString()), 2 * (n - 1 - e));
        return (negative ? v.negate() : v).stripTrailingZeros();
    }

    /** Read a DATE (7 bytes) or TIMESTAMP (11 bytes) at pos: year, month, day, hour, minute, second, nanoseconds */
    public static void oraDate(ByteBuffer bb, int pos, int[] ts, boolean timestamp) {
        ts[0] = ((bb.get(pos) & 0xff) - 100) * 100 + (bb.get(pos + 1) & 0xff) - 100;
        ts[1] = bb.get(pos + 2);
        ts[2] = bb.get(pos + 3);
        ts[3] = bb.get(pos + 4) - 1;
        ts[4] = bb.get(pos + 5) - 1;
        ts[5] = bb.get(pos + 6) - 1;
        ts[6] = 0;
        for (int i = 0; timestamp && i < 4; i++) ts[6] = (ts[6] << 8) | (bb.get(pos + 7 + i) & 0xff);
    }
}
