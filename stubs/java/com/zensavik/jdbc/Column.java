/*
 * Stand-in for the ZensaVik datastore (not the product): a column of an
 * in-memory table, and the codec of its values in the XLA tuple formats.
 */
package com.zensavik.jdbc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

public class Column {
    static final LocalDateTime BASE = LocalDateTime.of(1, 1, 1, 0, 0);

    public String name;
    public int xlaType;
    /** n of CHAR(n) and the like, precision of DECIMAL and NUMBER (0 = none) */
    int length;
    int scale;
    boolean scaleGiven;
    boolean notNull;
    boolean primaryKey;
    /** Set by Table.layout() */
    int offset;
    int nullOffset;

    Column(String name, String type, int length, int scale, boolean scaleGiven) throws SQLException {
        this.name = name;
        this.length = length;
        this.scale = scale;
        this.scaleGiven = scaleGiven;
        switch (type) {
            case "TINYINT": xlaType = -6; break;
            case "SMALLINT": xlaType = 5; break;
            case "INT": case "INTEGER": xlaType = 4; break;
            case "BIGINT": xlaType = -5; break;
            case "BINARY_FLOAT": xlaType = 7; break;
            case "BINARY_DOUBLE": xlaType = 6; break;
            case "DECIMAL": xlaType = 3; break;
            case "NUMBER": xlaType = 13; break;
            case "CHAR": xlaType = 16; break;
            case "NCHAR": xlaType = 17; break;
            case "VARCHAR": case "VARCHAR2": xlaType = 18; break;
            case "NVARCHAR2": xlaType = 19; break;
            case "BINARY": xlaType = -2; break;
            case "VARBINARY": xlaType = -3; break;
            case "TT_DATE": xlaType = 9; break;
            case "TIME": xlaType = 10; break;
            case "TT_TIMESTAMP": xlaType = 11; break;
            case "DATE": xlaType = 14; break;
            case "TIMESTAMP": xlaType = 15; break;
            default: throw new SQLException("Unknown type " + type);
        }
    }

    boolean nullable() { return !notNull && !primaryKey; }

    boolean varying() { return xlaType == 18 || xlaType == 19 || xlaType == -3; }

    boolean outOfLine() { return varying() && size() > 128; }

    int flags() { return (primaryKey ? 1 : 0) | (outOfLine() ? 2 : 0) | (nullable() ? 4 : 0); }

    /** The size of the column (ttXlaColDesc_t.size) */
    int size() {
        switch (xlaType) {
            case -6: return 1;
            case 5: return 2;
            case 4: case 7: case 9: return 4;
            case -5: case 6: case 10: case 11: return 8;
            case 3: return 19;
            case 13: return 22;
            case 14: return 7;
            case 15: return 11;
            case 17: case 19: return 2 * length;
            default: return length;
        }
    }

    /** The bytes the column takes in the fixed part of the tuple */
    int slotSize() { return varying() ? (outOfLine() ? 4 : 4 + size()) : size(); }

    /** Turn a literal (BigDecimal, String, byte[] or null) into the column's value */
    Object parse(Object v) throws SQLException {
        if (v == null) {
            if (!nullable()) throw new SQLException("Column " + name + " cannot be NULL");
            return null;
        }
        try {
            String s = v instanceof BigDecimal ? ((BigDecimal) v).toPlainString()
                : v instanceof String ? ((String) v).trim() : null;
            switch (xlaType) {
                case -6: case 5: case 4: case -5:
                    return new BigDecimal(s).longValueExact();
                case 7: return (double) Float.parseFloat(s);
                case 6: return Double.parseDouble(s);
                case 3: return new BigDecimal(s).setScale(scale, RoundingMode.HALF_UP);
                case 13: return scaleGiven ? new BigDecimal(s).setScale(scale, RoundingMode.HALF_UP) : new BigDecimal(s);
                case 16: case 17: return pad((String) (v instanceof String ? v : s), length);
                case 18: case 19: return v instanceof String ? v : s;
                case -2: return Arrays.copyOf((byte[]) v, length);
                case -3: return (byte[]) v;
                case 9: return LocalDate.parse(s);
                case 10: return LocalTime.parse(s);
                default: return LocalDateTime.parse(s.length() == 10 ? s + "T00:00" : s.replace(' ', 'T'))
                    .truncatedTo(xlaType == 14 ? ChronoUnit.SECONDS : xlaType == 11 ? ChronoUnit.MICROS : ChronoUnit.NANOS);
            }
        } catch (RuntimeException e) {
            throw new SQLException("Bad value for column " + name + ": " + e);
        }
    }

    static String pad(String s, int n) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < n) sb.append(' ');
        return sb.toString();
    }

    /** The bytes of a varying value */
    byte[] varyingBytes(Object v, Charset charset) throws SQLException {
        byte[] b;
        if (xlaType == 19) {
            String s = (String) v;
            ByteBuffer bb = ByteBuffer.allocate(2 * s.length()).order(java.nio.ByteOrder.nativeOrder());
            bb.asCharBuffer().put(s);
            b = bb.array();
        } else {
            b = xlaType == -3 ? (byte[]) v : ((String) v).getBytes(charset);
        }
        if (b.length > size()) throw new SQLException("Value too long for column " + name);
        return b;
    }

    /** Write value v of this column in the tuple at base; out-of-line data goes at extra. Returns the new extra. */
    int write(ByteBuffer bb, int base, Object v, Charset charset, int extra) throws SQLException {
        int pos = base + offset;
        if (nullable()) bb.put(base + nullOffset, (byte) (v == null ? 1 : 0));
        if (v == null) return extra;
        switch (xlaType) {
            case -6: bb.put(pos, (byte) (long) (Long) v); break;
            case 5: bb.putShort(pos, (short) (long) (Long) v); break;
            case 4: bb.putInt(pos, (int) (long) (Long) v); break;
            case -5: bb.putLong(pos, (Long) v); break;
            case 7: bb.putFloat(pos, (float) (double) (Double) v); break;
            case 6: bb.putDouble(pos, (Double) v); break;
            case 3: {
                BigDecimal d = (BigDecimal) v;
                bb.put(pos, (byte) length);
                bb.put(pos + 1, (byte) scale);
                bb.put(pos + 2, (byte) (d.signum() < 0 ? 0 : 1));
                byte[] mag = d.unscaledValue().abs().toByteArray();
                for (int i = 0; i < 16; i++)
                    bb.put(pos + 3 + i, i < mag.length ? mag[mag.length - 1 - i] : 0);
                break;
            }
            case 13: {
                byte[] num = Numbers.encode((BigDecimal) v);
                bb.put(pos, (byte) num.length);
                for (int i = 0; i < num.length; i++) bb.put(pos + 1 + i, num[i]);
                break;
            }
            case 16: {
                byte[] b = ((String) v).getBytes(charset);
                for (int i = 0; i < length; i++) bb.put(pos + i, i < b.length ? b[i] : (byte) ' ');
                break;
            }
            case 17: {
                String s = (String) v;
                for (int i = 0; i < length; i++) bb.putChar(pos + 2 * i, s.charAt(i));
                break;
            }
            case -2: {
                byte[] b = (byte[]) v;
                for (int i = 0; i < length; i++) bb.put(pos + i, b[i]);
                break;
            }
            case 18: case 19: case -3: {
                byte[] b = varyingBytes(v, charset);
                int at = pos;
                if (outOfLine()) {
                    bb.putInt(pos, extra - pos);
                    at = extra;
                    extra += 4 + b.length;
                }
                bb.putInt(at, b.length);
                for (int i = 0; i < b.length; i++) bb.put(at + 4 + i, b[i]);
                break;
            }
            case 9: bb.putInt(pos, (int) ChronoUnit.DAYS.between(BASE.toLocalDate(), (LocalDate) v)); break;
            case 10: bb.putLong(pos, ((LocalTime) v).toSecondOfDay()); break;
            case 11: bb.putLong(pos, ChronoUnit.MICROS.between(BASE, (LocalDateTime) v)); break;
            default: {
                LocalDateTime t = (LocalDateTime) v;
                byte[] d = { (byte) (t.getYear() / 100 + 100), (byte) (t.getYear() % 100 + 100), (byte) t.getMonthValue(),
                    (byte) t.getDayOfMonth(), (byte) (t.getHour() + 1), (byte) (t.getMinute() + 1), (byte) (t.getSecond() + 1) };
                for (int i = 0; i < 7; i++) bb.put(pos + i, d[i]);
                if (xlaType == 15)
                    for (int i = 0; i < 4; i++) bb.put(pos + 7 + i, (byte) (t.getNano() >>> (24 - 8 * i)));
            }
        }
        return extra;
    }

    /** Read the value of this column from the tuple at base */
    Object read(ByteBuffer bb, int base, Charset charset) {
        int pos = base + offset;
        if (nullable() && bb.get(base + nullOffset) == 1) return null;
        switch (xlaType) {
            case -6: return (long) (bb.get(pos) & 0xff);
            case 5: return (long) bb.getShort(pos);
            case 4: return (long) bb.getInt(pos);
            case -5: return bb.getLong(pos);
            case 7: return (double) bb.getFloat(pos);
            case 6: return bb.getDouble(pos);
            case 3: {
                byte[] mag = new byte[16];
                for (int i = 0; i < 16; i++) mag[15 - i] = bb.get(pos + 3 + i);
                return new BigDecimal(new BigInteger(bb.get(pos + 2) == 1 ? 1 : -1, mag), bb.get(pos + 1));
            }
            case 13: {
                byte[] num = new byte[bb.get(pos)];
                for (int i = 0; i < num.length; i++) num[i] = bb.get(pos + 1 + i);
                return Numbers.decode(num);
            }
            case 16: {
                byte[] b = new byte[length];
                for (int i = 0; i < length; i++) b[i] = bb.get(pos + i);
                return new String(b, charset);
            }
            case 17: {
                char[] c = new char[length];
                for (int i = 0; i < length; i++) c[i] = bb.getChar(pos + 2 * i);
                return new String(c);
            }
            case -2: {
                byte[] b = new byte[length];
                for (int i = 0; i < length; i++) b[i] = bb.get(pos + i);
                return b;
            }
            case 18: case 19: case -3: {
                int at = outOfLine() ? pos + bb.getInt(pos) : pos;
                byte[] b = new byte[bb.getInt(at)];
                for (int i = 0; i < b.length; i++) b[i] = bb.get(at + 4 + i);
                if (xlaType == -3) return b;
                if (xlaType == 18) return new String(b, charset);
                ByteBuffer chars = ByteBuffer.wrap(b).order(bb.order());
                return chars.asCharBuffer().toString();
            }
            case 9: return BASE.toLocalDate().plusDays(bb.getInt(pos));
            case 10: return LocalTime.ofSecondOfDay(bb.getLong(pos));
            case 11: return BASE.plus(bb.getLong(pos), ChronoUnit.MICROS);
            default: {
                int[] ts = new int[7];
                Numbers.oraDate(bb, pos, ts, xlaType == 15);
                return LocalDateTime.of(ts[0], ts[1], ts[2], ts[3], ts[4], ts[5], ts[6]);
            }
        }
    }

    /** True if two values of this column are equal */
    static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof BigDecimal) return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        if (a instanceof byte[]) return Arrays.equals((byte[]) a, (byte[]) b);
        return a.equals(b);
    }
}
