/*
 * Stand-in for the ZensaVik in-memory datastore (not the product): one per
 * connection string, keyed by its DataStore= attribute (else DSN=), alive
 * for the life of the JVM. Holds tables, indexes, views, sequences, the log
 * of committed XLA records and the bookmarks.
 */
package com.zensavik.jdbc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.i18n.text.OraCharsetProvider;

public class DataStore {
    static final int COMMIT = 0x01, FIRST = 0x02, REPL = 0x04, UPDCOLS = 0x08;

    private static final Map<String, DataStore> STORES = new HashMap<>();
    /** Table id to {owner, name}, for every table ever made */
    private static final Map<Long, String[]> TABLE_NAMES = new HashMap<>();

    public final String charsetName;
    public final Charset charset;
    final Map<String, Table> tables = new HashMap<>();
    /** Index name to the name of its table */
    final Map<String, String> indexes = new HashMap<>();
    final Set<String> views = new HashSet<>();
    final Set<String> sequences = new HashSet<>();
    public final List<Rec> log = new ArrayList<>();
    public final Map<String, Bookmark> bookmarks = new HashMap<>();
    private long lastTxId;
    private long lastConnId;

    /** A committed (or pending) XLA record */
    public static class Rec {
        int type;
        long tableId;
        int flags;
        byte[] tuple1 = new byte[0];
        byte[] tuple2 = new byte[0];
        short[] updCols;
        public byte[] tblDesc;
        public byte[] colDescs;
        long txId;
        public byte[] bytes;

        Rec(int type, long tableId) {
            this.type = type;
            this.tableId = tableId;
        }

        /** Lay out the whole record (ttXlaUpdateDesc_t, tuples, updated columns, context) */
        void finish(int moreFlags, long txId, long connId, long lsn, byte[] context) {
            this.txId = txId;
            int len = 72 + tuple1.length + tuple2.length + (updCols == null ? 0 : 2 + 2 * updCols.length);
            int contextOffset = context == null ? 0 : len;
            if (context != null) len += 4 + context.length;
            ByteBuffer bb = ByteBuffer.allocate(len).order(ByteOrder.nativeOrder());
            bb.put(0, (byte) 'U');
            bb.putInt(4, len);
            bb.putShort(8, (short) type);
            bb.putShort(10, (short) (flags | moreFlags));
            bb.putInt(12, contextOffset);
            bb.putLong(16, connId);
            bb.putLong(24, tableId);
            bb.putLong(40, txId);
            bb.putLong(48, 1);
            bb.putLong(56, lsn);
            bb.putInt(64, tuple1.length);
            bb.putInt(68, tuple2.length);
            bb.position(72);
            bb.put(tuple1).put(tuple2);
            if (updCols != null) {
                bb.putShort((short) updCols.length);
                for (short c : updCols) bb.putShort(c);
            }
            if (context != null) bb.putInt(context.length).put(context);
            bytes = bb.array();
        }
    }

    /** A bookmark: its acknowledged position in the log and its subscribed tables */
    public static class Bookmark {
        public int position;
        public final Set<Long> tables = new HashSet<>();
        public boolean inUse;

        Bookmark(int position) { this.position = position; }
    }

    /** The work of one connection: records and undo actions not yet committed */
    public class Txn {
        final long connId = ++lastConnId;
        final List<Rec> pending = new ArrayList<>();
        final List<Runnable> undo = new ArrayList<>();
        byte[] context;
        /** Records of this transaction are replicated changes (REPL) */
        public boolean repl;

        public DataStore store() { return DataStore.this; }
    }

    private DataStore(Map<String, String> attrs) throws SQLException {
        String cs = attrs.getOrDefault("DATABASECHARACTERSET", "ZENSAVIK8").toUpperCase();
        charsetName = cs;
        charset = cs.equals("ZENSAVIK8") ? Charset.forName("ISO-8859-1")
            : new OraCharsetProvider().charsetForName("X-ORACLE-" + cs);
        if (charset == null) throw new SQLException("Unknown DatabaseCharacterSet " + cs);
    }

    /** The datastore of a connection string; made at its first use */
    public static DataStore open(String connStr) throws SQLException {
        Map<String, String> attrs = new HashMap<>();
        for (String a : connStr.split(";")) {
            int eq = a.indexOf('=');
            if (eq > 0) attrs.put(a.substring(0, eq).trim().toUpperCase(), a.substring(eq + 1).trim());
        }
        String key = attrs.containsKey("DATASTORE") ? attrs.get("DATASTORE") : attrs.get("DSN");
        if (key == null) throw new SQLException("No DataStore or DSN in " + connStr);
        synchronized (STORES) {
            DataStore ds = STORES.get(key);
            if (ds == null) STORES.put(key, ds = new DataStore(attrs));
            return ds;
        }
    }

    public synchronized Txn begin() { return new Txn(); }

    public static String[] tableName(long id) {
        synchronized (STORES) {
            return TABLE_NAMES.get(id);
        }
    }

    Table table(String q) throws SQLException {
        Table t = tables.get(q);
        if (t == null) throw new SQLException("Table " + q + " not found");
        return t;
    }

    public Table tableById(long id) {
        for (Table t : tables.values()) if (t.id == id) return t;
        return null;
    }

    private static String[] split(String q) { return q.split("\\.", 2); }

    /** Add a record to the transaction, with the table's descriptors as they are now */
    private Rec record(Txn tx, int type, Table t, long id) {
        Rec r = new Rec(type, t == null ? id : t.id);
        if (t != null) {
            r.tblDesc = t.tblDesc();
            r.colDescs = t.colDescs(t.columns);
        }
        tx.pending.add(r);
        return r;
    }

    /** A DDL tuple of the given size with a name at 0 and an owner at 31 */
    private static ByteBuffer ddl(Rec r, int size, String q) {
        r.tuple1 = new byte[size];
        ByteBuffer bb = ByteBuffer.wrap(r.tuple1).order(ByteOrder.nativeOrder());
        Table.putName(bb, 0, split(q)[1]);
        Table.putName(bb, 31, split(q)[0]);
        return bb;
    }

    // DDL

    public synchronized void createTable(Txn tx, String q, List<Column> cols) throws SQLException {
        if (tables.containsKey(q)) throw new SQLException("Table " + q + " already exists");
        Table t = new Table(split(q)[0], split(q)[1], cols);
        tables.put(q, t);
        synchronized (STORES) {
            TABLE_NAMES.put(t.id, new String[] { t.owner, t.name });
        }
        tx.undo.add(() -> tables.remove(q));
        Rec r = record(tx, 1, t, 0);
        r.tuple1 = new byte[r.tblDesc.length + r.colDescs.length];
        System.arraycopy(r.tblDesc, 0, r.tuple1, 0, r.tblDesc.length);
        System.arraycopy(r.colDescs, 0, r.tuple1, r.tblDesc.length, r.colDescs.length);
    }

    public synchronized void dropTable(Txn tx, String q) throws SQLException {
        Table t = table(q);
        tables.remove(q);
        tx.undo.add(() -> tables.put(q, t));
        ddl(record(tx, 2, t, 0), 64, q);
    }

    public synchronized void truncate(Txn tx, String q) throws SQLException {
        Table t = table(q);
        List<Object[]> old = t.rows;
        t.rows = new ArrayList<>();
        tx.undo.add(() -> t.rows = old);
        ddl(record(tx, 18, t, 0), 64, q);
    }

    public synchronized void createIndex(Txn tx, String q, String tq, List<String> cols, boolean unique, boolean hash)
        throws SQLException {
        Table t = table(tq);
        if (indexes.containsKey(q)) throw new SQLException("Index " + q + " already exists");
        indexes.put(q, tq);
        tx.undo.add(() -> indexes.remove(q));
        ByteBuffer bb = ddl(record(tx, 3, t, 0), 236, tq);
        Table.putName(bb, 62, split(q)[1]);
        bb.put(93, (byte) (hash ? 'H' : 'T'));
        bb.putInt(96, cols.size());
        for (int i = 0; i < cols.size(); i++) {
            bb.putInt(100 + 4 * i, t.column(cols.get(i)) + 1);
            bb.putInt(164 + 4 * i, t.column(cols.get(i)) + 1);
        }
        bb.put(228, (byte) 'R');
        bb.put(229, (byte) (unique ? 1 : 0));
        bb.putInt(232, hash ? t.rows.size() / 256 + 1 : 0);
    }

    public synchronized void dropIndex(Txn tx, String q) throws SQLException {
        String tq = indexes.remove(q);
        if (tq == null) throw new SQLException("Index " + q + " not found");
        tx.undo.add(() -> indexes.put(q, tq));
        Table.putName(ddl(record(tx, 4, table(tq), 0), 96, tq), 62, split(q)[1]);
    }

    public synchronized void alterTable(Txn tx, String q, List<Column> add, List<String> drop) throws SQLException {
        Table t = table(q);
        List<Column> oldCols = t.columns;
        List<Object[]> oldRows = t.rows;
        tx.undo.add(() -> {
            t.columns = oldCols;
            t.rows = oldRows;
            t.layout();
        });
        List<Column> changed = new ArrayList<>();
        List<Column> cols = new ArrayList<>(oldCols);
        if (add != null) {
            cols.addAll(add);
            changed.addAll(add);
        } else {
            for (String c : drop) changed.add(oldCols.get(t.column(c)));
            cols.removeAll(changed);
        }
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : oldRows) {
            Object[] n = new Object[cols.size()];
            for (int i = 0; i < n.length; i++) {
                int old = oldCols.indexOf(cols.get(i));
                n[i] = old < 0 ? null : row[old];
            }
            rows.add(n);
        }
        Rec r = record(tx, add != null ? 5 : 6, t, 0);
        byte[] descs = t.colDescs(changed);
        t.columns = cols;
        t.rows = rows;
        t.layout();
        if (add != null) descs = t.colDescs(changed);
        r.tuple1 = new byte[4 + descs.length];
        ByteBuffer.wrap(r.tuple1).order(ByteOrder.nativeOrder()).putInt(changed.size()).put(descs);
        r.tblDesc = t.tblDesc();
        r.colDescs = t.colDescs(t.columns);
    }

    public synchronized void createView(Txn tx, String q) throws SQLException {
        if (!views.add(q)) throw new SQLException("View " + q + " already exists");
        tx.undo.add(() -> views.remove(q));
        long id = Table.idOf(split(q)[0], split(q)[1]);
        ddl(record(tx, 14, null, id), 72, q).putLong(64, id);
    }

    public synchronized void dropView(Txn tx, String q) throws SQLException {
        if (!views.remove(q)) throw new SQLException("View " + q + " not found");
        tx.undo.add(() -> views.add(q));
        ddl(record(tx, 15, null, Table.idOf(split(q)[0], split(q)[1])), 64, q);
    }

    public synchronized void createSequence(Txn tx, String q, long incr, long min, long max, boolean cycle)
        throws SQLException {
        if (!sequences.add(q)) throw new SQLException("Sequence " + q + " already exists");
        tx.undo.add(() -> sequences.remove(q));
        ByteBuffer bb = ddl(record(tx, 16, null, 0), 88, q);
        bb.put(62, (byte) (cycle ? 1 : 0));
        bb.putLong(64, min);
        bb.putLong(72, max);
        bb.putLong(80, incr);
    }

    public synchronized void dropSequence(Txn tx, String q) throws SQLException {
        if (!sequences.remove(q)) throw new SQLException("Sequence " + q + " not found");
        tx.undo.add(() -> sequences.add(q));
        ddl(record(tx, 17, null, 0), 64, q);
    }

    // DML

    private int find(Table t, Object[] key, List<Integer> cols) {
        for (int r = 0; r < t.rows.size(); r++) {
            boolean match = true;
            for (int c : cols) match &= Column.same(t.rows.get(r)[c], key[c]);
            if (match) return r;
        }
        return -1;
    }

    private List<Integer> allColumns(Table t) {
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < t.columns.size(); i++) all.add(i);
        return all;
    }

    /** Insert a row; a row with the same primary key -> SQLException, unless replace */
    public synchronized void insert(Txn tx, Table t, Object[] row, boolean replace) throws SQLException {
        List<Integer> pk = t.primaryKey();
        int at = pk.isEmpty() ? -1 : find(t, row, pk);
        if (at >= 0 && !replace) throw new SQLException("Unique constraint violated in " + t.owner + "." + t.name);
        if (at >= 0) {
            update(tx, t, at, row, allColumns(t));
            return;
        }
        t.rows.add(row);
        tx.undo.add(() -> t.rows.remove(row));
        record(tx, 10, t, 0).tuple1 = t.encode(row, charset);
    }

    /** Give row r of the table the new values; cols are the changed columns */
    synchronized void update(Txn tx, Table t, int r, Object[] row, List<Integer> cols) throws SQLException {
        Object[] old = t.rows.get(r);
        List<Integer> pk = t.primaryKey();
        int other = pk.isEmpty() ? -1 : find(t, row, pk);
        if (other >= 0 && other != r) throw new SQLException("Unique constraint violated in " + t.owner + "." + t.name);
        t.rows.set(r, row);
        tx.undo.add(() -> t.rows.set(t.rows.indexOf(row), old));
        Rec rec = record(tx, 11, t, 0);
        rec.tuple1 = t.encode(old, charset);
        rec.tuple2 = t.encode(row, charset);
        rec.flags = UPDCOLS;
        rec.updCols = new short[cols.size()];
        for (int i = 0; i < cols.size(); i++) rec.updCols[i] = (short) (cols.get(i) + 1);
    }

    synchronized void delete(Txn tx, Table t, int r) throws SQLException {
        Object[] old = t.rows.remove(r);
        tx.undo.add(() -> t.rows.add(r, old));
        record(tx, 12, t, 0).tuple1 = t.encode(old, charset);
    }

    /** UPDATE t SET cols = values WHERE whereCol = whereValue */
    public synchronized int update(Txn tx, String q, List<String> cols, List<Object> values, String whereCol,
                                   Object whereValue) throws SQLException {
        Table t = table(q);
        int w = t.column(whereCol);
        Object key = t.columns.get(w).parse(whereValue);
        List<Integer> changed = new ArrayList<>();
        for (String c : cols) changed.add(t.column(c));
        int n = 0;
        for (int r = 0; r < t.rows.size(); r++) {
            if (!Column.same(t.rows.get(r)[w], key)) continue;
            Object[] row = t.rows.get(r).clone();
            for (int i = 0; i < changed.size(); i++)
                row[changed.get(i)] = t.columns.get(changed.get(i)).parse(values.get(i));
            update(tx, t, r, row, changed);
            n++;
        }
        return n;
    }

    /** DELETE FROM t WHERE whereCol = whereValue */
    public synchronized int delete(Txn tx, String q, String whereCol, Object whereValue) throws SQLException {
        Table t = table(q);
        int w = t.column(whereCol);
        Object key = t.columns.get(w).parse(whereValue);
        int n = 0;
        for (int r = t.rows.size() - 1; r >= 0; r--) {
            if (!Column.same(t.rows.get(r)[w], key)) continue;
            delete(tx, t, r);
            n++;
        }
        return n;
    }

    public synchronized void setContext(Txn tx, byte[] context) { tx.context = context; }

    /** Apply an XLA record of another datastore; a conflict -> SQLException */
    public synchronized void apply(Txn tx, byte[] record, boolean conflictCheck) throws SQLException {
        ByteBuffer bb = ByteBuffer.wrap(record).order(ByteOrder.nativeOrder());
        int type = bb.getShort(8);
        if (type < 10 || type > 12) return;
        Table t = tableById(bb.getLong(24));
        if (t == null) throw new SQLException("No table with id " + bb.getLong(24));
        Object[] row1 = t.decode(bb, 72, charset);
        List<Integer> key = t.primaryKey().isEmpty() || conflictCheck ? allColumns(t) : t.primaryKey();
        if (type == 10) {
            insert(tx, t, row1, !conflictCheck);
            return;
        }
        int at = find(t, row1, key);
        if (at < 0 && conflictCheck)
            throw new SQLException("Conflict: the row to " + (type == 11 ? "update" : "delete") + " is not in "
                                   + t.owner + "." + t.name);
        if (type == 12) {
            if (at >= 0) delete(tx, t, at);
        } else {
            Object[] row2 = t.decode(bb, 72 + bb.getInt(64), charset);
            if (at < 0) insert(tx, t, row2, true);
            else update(tx, t, at, row2, allColumns(t));
        }
    }

    // Transactions

    public synchronized void commit(Txn tx) {
        if (!tx.pending.isEmpty()) {
            long txId = ++lastTxId;
            for (int i = 0; i < tx.pending.size(); i++) {
                int flags = (i == 0 ? FIRST : 0) | (i == tx.pending.size() - 1 ? COMMIT : 0) | (tx.repl ? REPL : 0);
                tx.pending.get(i).finish(flags, txId, tx.connId, log.size(), tx.context);
                log.add(tx.pending.get(i));
            }
            notifyAll();
        }
        tx.pending.clear();
        tx.undo.clear();
        tx.context = null;
    }

    public synchronized void rollback(Txn tx) {
        for (int i = tx.undo.size() - 1; i >= 0; i--) tx.undo.get(i).run();
        tx.pending.clear();
        tx.undo.clear();
        tx.context = null;
    }

    // Bookmarks

    public synchronized void createBookmark(String name) throws SQLException {
        if (bookmarks.containsKey(name)) throw new SQLException("Bookmark " + name + " already exists");
        bookmarks.put(name, new Bookmark(log.size()));
    }

    public synchronized void deleteBookmark(String name) throws SQLException {
        Bookmark b = bookmarks.get(name);
        if (b == null) throw new SQLException("Bookmark " + name + " not found");
        if (b.inUse) throw new SQLException("Bookmark " + name + " is in use");
        bookmarks.remove(name);
    }

    public synchronized void subscribe(String q, String bookmark, boolean subscribe) throws SQLException {
        Bookmark b = bookmarks.get(bookmark);
        if (b == null) throw new SQLException("Bookmark " + bookmark + " not found");
        if (subscribe) b.tables.add(table(q).id);
        else b.tables.remove(table(q).id);
    }

    private static boolean forEveryBookmark(int type) {
        return type == 1 || type == 14 || type == 15 || type == 16 || type == 17;
    }

    /**
     * The records for a bookmark from log position from, at most max of them:
     * those of its subscribed tables, the DDL that goes to every bookmark, and
     * a COMMIT_ONLY record where a transaction it took part in commits elsewhere.
     * next[0] gets the position after the last record looked at.
     */
    public synchronized List<byte[]> fetch(Bookmark b, int from, int max, int[] next) {
        List<byte[]> out = new ArrayList<>();
        int i = from;
        for (; i < log.size() && out.size() < max; i++) {
            Rec r = log.get(i);
            if (forEveryBookmark(r.type) || b.tables.contains(r.tableId)) {
                out.add(r.bytes);
            } else if ((ByteBuffer.wrap(r.bytes).order(ByteOrder.nativeOrder()).getShort(10) & COMMIT) != 0) {
                boolean tookPart = false;
                for (int j = i - 1; j >= 0 && log.get(j).txId == r.txId; j--)
                    tookPart |= forEveryBookmark(log.get(j).type) || b.tables.contains(log.get(j).tableId);
                if (tookPart) {
                    Rec commitOnly = new Rec(13, 0);
                    ByteBuffer h = ByteBuffer.wrap(r.bytes).order(ByteOrder.nativeOrder());
                    commitOnly.finish(COMMIT | (h.getShort(10) & REPL), r.txId, h.getLong(16), i, null);
                    out.add(commitOnly.bytes);
                }
            }
        }
        next[0] = i;
        return out;
    }
}
