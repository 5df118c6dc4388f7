/*
 * Stand-in for the ZensaVik datastore (not the product): an in-memory
 * table, its row tuples and its XLA descriptors (ttXlaTblDesc_t,
 * ttXlaColDesc_t) as laid out in com.zensavik.utils.XLAconsts.
 */
package com.zensavik.jdbc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Table {
    public final String owner;
    public final String name;
    public final long id;
    public List<Column> columns;
    public List<Object[]> rows = new ArrayList<>();
    /** Bytes of the fixed part of a tuple: the column slots, then the null flags */
    int width;

    Table(String owner, String name, List<Column> columns) {
        this.owner = owner;
        this.name = name;
        this.id = idOf(owner, name);
        this.columns = columns;
        layout();
    }

    /** The table id: derived from OWNER.NAME alone, the same in every datastore */
    static long idOf(String owner, String name) {
        long h = 0xcbf29ce484222325L;
        for (char c : (owner + "." + name).toCharArray()) h = (h ^ c) * 0x100000001b3L;
        return h & Long.MAX_VALUE;
    }

    void layout() {
        int off = 0;
        for (Column c : columns) {
            c.offset = off;
            off += c.slotSize();
        }
        for (Column c : columns) c.nullOffset = c.nullable() ? off++ : 0;
        width = off;
    }

    int column(String col) throws SQLException {
        for (int i = 0; i < columns.size(); i++)
            if (columns.get(i).name.equals(col)) return i;
        throw new SQLException("Unknown column " + col + " in " + owner + "." + name);
    }

    List<Integer> primaryKey() {
        List<Integer> pk = new ArrayList<>();
        for (int i = 0; i < columns.size(); i++)
            if (columns.get(i).primaryKey) pk.add(i);
        return pk;
    }

    /** The row in the tuple format */
    byte[] encode(Object[] row, Charset cs) throws SQLException {
        int size = width;
        for (int i = 0; i < columns.size(); i++)
            if (columns.get(i).outOfLine() && row[i] != null) size += 4 + columns.get(i).varyingBytes(row[i], cs).length;
        ByteBuffer bb = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
        int extra = width;
        for (int i = 0; i < columns.size(); i++) extra = columns.get(i).write(bb, 0, row[i], cs, extra);
        return bb.array();
    }

    Object[] decode(ByteBuffer bb, int base, Charset cs) {
        Object[] row = new Object[columns.size()];
        for (int i = 0; i < row.length; i++) row[i] = columns.get(i).read(bb, base, cs);
        return row;
    }

    static void putName(ByteBuffer bb, int pos, String name) {
        byte[] b = name.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < b.length && i < 30; i++) bb.put(pos + i, b[i]);
    }

    /** The ttXlaTblDesc_t of the table */
    byte[] tblDesc() {
        ByteBuffer bb = ByteBuffer.allocate(228).order(ByteOrder.nativeOrder());
        bb.put(0, (byte) 'T');
        bb.putInt(4, 228);
        putName(bb, 8, name);
        putName(bb, 39, owner);
        bb.putLong(72, id);
        bb.putInt(88, columns.size());
        bb.putInt(92, width);
        List<Integer> pk = primaryKey();
        bb.putInt(96, pk.size());
        for (int i = 0; i < pk.size(); i++) {
            bb.putInt(100 + 4 * i, pk.get(i) + 1);
            bb.putInt(164 + 4 * i, pk.get(i) + 1);
        }
        return bb.array();
    }

    /** The ttXlaColDesc_t entries of the given columns */
    byte[] colDescs(List<Column> cols) {
        ByteBuffer bb = ByteBuffer.allocate(72 * cols.size()).order(ByteOrder.nativeOrder());
        for (int i = 0; i < cols.size(); i++) {
            Column c = cols.get(i);
            int p = 72 * i;
            bb.put(p, (byte) 'C');
            bb.putInt(p + 4, 72);
            putName(bb, p + 8, c.name);
            int num = columns.indexOf(c) + 1;
            bb.putInt(p + 40, num);
            bb.putInt(p + 44, num);
            bb.putInt(p + 48, c.xlaType);
            bb.putInt(p + 52, c.size());
            bb.putInt(p + 56, c.offset);
            bb.putInt(p + 60, c.nullOffset);
            bb.putShort(p + 64, (short) (c.xlaType == 3 || c.xlaType == 13 ? c.length : 0));
            bb.putShort(p + 66, (short) c.scale);
            bb.putInt(p + 68, c.flags());
        }
        return bb.array();
    }
}
