package com.zensavik.dataserver.jmsxla;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;

/**
 * Conversion of DECIMAL values: precision (1 byte), scale (1 byte), sign
 * (1 byte, 1 = not negative) and the 16-byte little-endian magnitude of
 * the unscaled value.
 */
public class DecimalConverter {

    /** Return the decimal value at the buffer's position as a string. */
    public static String convertDecimalToString(short precision, short scale, ByteBuffer buf) {
        // The reads below are absolute, so the buffer's position does not move.
        int pos = buf.position();
        // The scale is taken from the value's own second byte.
        int valueScale = buf.get(pos + 1);
        boolean negative = buf.get(pos + 2) != 1;
        byte[] magnitude = new byte[16];
        // BigInteger wants the magnitude big-endian, so the little-endian bytes are reversed.
        for (int i = 0; i < 16; i++)
            magnitude[15 - i] = buf.get(pos + 3 + i);
        // Any sign byte other than 1 makes the value negative.
        BigInteger unscaled = new BigInteger(negative ? -1 : 1, magnitude);
        return new BigDecimal(unscaled, valueScale).toPlainString();
    }
}
