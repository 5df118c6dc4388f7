/*
 * Stand-in for the ZensaVik native XLA library (not the product): the Java
 * side that stubs/native/ttjmsxla.c forwards every native method to, over
 * the in-memory datastores of com.zensavik.jdbc.
 * It sits in the library's package to reach the members that the native
 * library reaches through JNI.
 */
package com.zensavik.dataserver.jmsxla;

import com.zensavik.jdbc.DataStore;
import com.zensavik.jdbc.Numbers;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.jms.JMSException;
import javax.jms.Session;

class XlaHost {

    /** The state of an XLA subscriber */
    static class Sub {
        DataStore ds;
        DataStore.Bookmark bookmark;
        String bookmarkName;
        /** Position of the next record to read */
        int readPos;
        boolean enabled;
        boolean closed;
        int stops;
        Thread exitThread;
        long epoch;
    }

    private static final Map<XlaSubscriber, Sub> SUBS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Long, DataStore.Txn> TARGETS = new HashMap<>();
    private static long lastHandle;

    static JMSException jms(SQLException e) {
        JMSException j = new JMSException(e.getMessage());
        j.setLinkedException(e);
        return j;
    }

    static void initIDs() {
    }

    static ByteBuffer initBuffer(XlaSubscriber xs) throws JMSException {
        Sub s = new Sub();
        try {
            s.ds = DataStore.open(xs.connStr);
        } catch (SQLException e) {
            throw jms(e);
        }
        synchronized (s.ds) {
            s.bookmark = s.ds.bookmarks.get(xs.bookmark);
            if (s.bookmark == null) {
                try {
                    s.ds.createBookmark(xs.bookmark);
                } catch (SQLException e) {
                    throw jms(e);
                }
                s.bookmark = s.ds.bookmarks.get(xs.bookmark);
            } else if (s.bookmark.inUse) {
                throw new JMSException("Bookmark " + xs.bookmark + " is in use");
            }
            s.bookmark.inUse = true;
            s.bookmarkName = xs.bookmark;
            s.readPos = s.bookmark.position;
        }
        xs.databaseCharacterSet = s.ds.charsetName;
        SUBS.put(xs, s);
        return ByteBuffer.allocateDirect(XlaSubscriber.TTXlaUpdateDescSize).order(ByteOrder.nativeOrder());
    }

    static void doStart(XlaSubscriber xs) {
        Sub s = SUBS.get(xs);
        synchronized (s.ds) {
            s.enabled = true;
            s.ds.notifyAll();
        }
        xs.setReady();
    }

    static void doStop(XlaSubscriber xs) {
        Sub s = SUBS.get(xs);
        synchronized (s.ds) {
            s.enabled = false;
            s.stops++;
            s.ds.notifyAll();
        }
    }

    static void doClose(XlaSubscriber xs, boolean delete) throws JMSException {
        Sub s = SUBS.get(xs);
        synchronized (s.ds) {
            s.closed = true;
            s.bookmark.inUse = false;
            if (delete && s.ds.bookmarks.get(s.bookmarkName) == s.bookmark) {
                try {
                    s.ds.deleteBookmark(s.bookmarkName);
                } catch (SQLException e) {
                    throw jms(e);
                }
            }
            s.ds.notifyAll();
        }
    }

    static void doExit(XlaSubscriber xs, Thread t) {
        Sub s = SUBS.get(xs);
        synchronized (s.ds) {
            s.exitThread = t;
            s.ds.notifyAll();
        }
    }

    /**
     * Wait up to ms for records (0: until there are some, or stop or close;
     * negative: not at all) and hand them to the subscriber. Unless the
     * records are refused, the read position moves past them, and without
     * CLIENT_ACKNOWLEDGE the bookmark too.
     */
    private static void deliver(XlaSubscriber xs, Sub s, long ms, boolean checkListener) throws Exception {
        List<byte[]> records;
        int[] next = new int[1];
        synchronized (s.ds) {
            long deadline = System.currentTimeMillis() + ms;
            int stops = s.stops;
            while (true) {
                if (s.closed || s.exitThread == Thread.currentThread() || stops != s.stops) return;
                if (s.enabled) {
                    records = s.ds.fetch(s.bookmark, s.readPos, xs.xlaPrefetch, next);
                    if (!records.isEmpty()) break;
                    s.readPos = next[0];
                }
                long wait = ms == 0 ? 0 : deadline - System.currentTimeMillis();
                if (ms < 0 || wait <= 0 && ms > 0) return;
                s.ds.wait(wait);
            }
        }
        ByteBuffer[] buffers = new ByteBuffer[records.size()];
        for (int i = 0; i < buffers.length; i++) {
            byte[] r = records.get(i);
            buffers[i] = ByteBuffer.allocateDirect(r.length).order(ByteOrder.nativeOrder());
            buffers[i].put(r).clear();
        }
        if (xs.onXlaUpdate(buffers, ++s.epoch, checkListener) == -1) {
            synchronized (s.ds) {
                s.ds.wait(20);
            }
            return;
        }
        synchronized (s.ds) {
            s.readPos = next[0];
            if (xs.ackMode != Session.CLIENT_ACKNOWLEDGE) s.bookmark.position = next[0];
        }
    }

    static void doGetXlaUpdates(XlaSubscriber xs, long ms) throws Exception {
        deliver(xs, SUBS.get(xs), ms, false);
    }

    static void waitAndProcessEvents(XlaSubscriber xs) throws Exception {
        Sub s = SUBS.get(xs);
        while (true) {
            synchronized (s.ds) {
                if (s.closed || s.exitThread == Thread.currentThread()) return;
            }
            deliver(xs, s, 100, true);
        }
    }

    static void doAcknowledge(XlaSubscriber xs, ByteBuffer record) {
        Sub s = SUBS.get(xs);
        synchronized (s.ds) {
            s.bookmark.position = Math.max(s.bookmark.position, (int) record.getLong(56) + 1);
        }
    }

    static XlaMetadata getMetadata(XlaSubscriber xs, ByteBuffer record) throws JMSException {
        Sub s = SUBS.get(xs);
        DataStore.Rec r;
        synchronized (s.ds) {
            r = s.ds.log.get((int) record.getLong(56));
        }
        if (r.tblDesc == null) throw new JMSException("No table metadata in the record");
        return new XlaMetadata(direct(r.tblDesc), direct(r.colDescs));
    }

    private static ByteBuffer direct(byte[] b) {
        ByteBuffer buf = ByteBuffer.allocateDirect(b.length).order(ByteOrder.nativeOrder());
        buf.put(b).clear();
        return buf;
    }

    static void doTableUnsubscribe(XlaSubscriber xs, String name) {
    }

    static String getTableName(XlaSubscriber xs, long sysTableID, long userTableID) {
        String[] name = DataStore.tableName(sysTableID);
        return name == null ? null : name[1];
    }

    static String getTableOwner(XlaSubscriber xs, long sysTableID, long userTableID) {
        String[] name = DataStore.tableName(sysTableID);
        return name == null ? null : name[0];
    }

    static int ttXlaUpdateDescSize() {
        return 72;
    }

    static int ttXlaTblDescSize() {
        return 228;
    }

    static int ttXlaColDescSize() {
        return 72;
    }

    static String convertNumberToString(XlaSubscriber xs, ByteBuffer number) {
        byte[] b = new byte[number.get(0)];
        for (int i = 0; i < b.length; i++) b[i] = number.get(1 + i);
        return Numbers.decode(b).toPlainString();
    }

    static void ttXlaOraDateToODBCTimeStamp(ByteBuffer value, int[] ts) {
        Numbers.oraDate(value, 0, ts, false);
    }

    static void ttXlaOraTimeStampToODBCTimeStamp(ByteBuffer value, int[] ts) {
        Numbers.oraDate(value, 0, ts, true);
    }

    static String getFullDotProdVer() throws Exception {
        Properties release = new Properties();
        try (InputStream in = XlaHost.class.getResourceAsStream("/release.properties")) {
            release.load(in);
        }
        return release.getProperty("com.zensavik.dataserver.jmsxla.fulldotprodver");
    }

    static void free(XlaTblDesc desc) {
    }

    // Target datastores

    static long xlaInit(String connStr) throws JMSException {
        try {
            DataStore.Txn tx = DataStore.open(connStr).begin();
            tx.repl = true;
            synchronized (TARGETS) {
                TARGETS.put(++lastHandle, tx);
                return lastHandle;
            }
        } catch (SQLException e) {
            throw jms(e);
        }
    }

    private static DataStore.Txn target(long handle) throws JMSException {
        synchronized (TARGETS) {
            DataStore.Txn tx = TARGETS.get(handle);
            if (tx == null) throw new JMSException("Invalid XLA handle " + handle);
            return tx;
        }
    }

    static int xlaApply(byte[] record, long handle, boolean autoCommit, boolean conflictCheck) throws JMSException {
        DataStore.Txn tx = target(handle);
        try {
            tx.store().apply(tx, record, conflictCheck);
        } catch (SQLException e) {
            throw jms(e);
        }
        if (autoCommit && (ByteBuffer.wrap(record).order(ByteOrder.nativeOrder()).getShort(10) & 0x01) != 0)
            tx.store().commit(tx);
        return 0;
    }

    static int xlaCommit(long handle) throws JMSException {
        DataStore.Txn tx = target(handle);
        tx.store().commit(tx);
        return 0;
    }

    static int xlaRollBack(long handle) throws JMSException {
        DataStore.Txn tx = target(handle);
        tx.store().rollback(tx);
        return 0;
    }

    static void xlaClose(long handle) throws JMSException {
        DataStore.Txn tx = target(handle);
        tx.store().rollback(tx);
        synchronized (TARGETS) {
            TARGETS.remove(handle);
        }
    }

    static boolean isDataStoreValid(long handle) {
        synchronized (TARGETS) {
            return TARGETS.containsKey(handle);
        }
    }
}
