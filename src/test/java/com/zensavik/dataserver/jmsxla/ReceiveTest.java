/*
 * Checks the MapMessages a durable subscriber receives for changes committed to a table in
 * datastore A. Each test creates a table, creates and subscribes an XLA bookmark through SQL,
 * opens a durable subscriber named after that bookmark, commits changes and reads them back. Data
 * columns appear under their upper-case names, old update values under the same name with a
 * leading underscore, and record context under double-underscore fields such as __TYPE, __FIRST,
 * __COMMIT and __NULLS. Other tests cover decoding in a UTF-8 datastore, receive timeouts, and
 * refusing a second live subscriber on one bookmark.
 */
package com.zensavik.dataserver.jmsxla;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.junit.Test;

/** Receive the committed changes of a subscribed table. */
public class ReceiveTest extends XlaTestSupport {

    /**
     * The bookmark and the table subscription are committed through JDBC before the subscriber
     * opens. The subscriber's name must equal the bookmark name so that it reads from that
     * bookmark.
     */
    TopicSubscriber subscribe(String table, String bookmark) throws Exception {
        sql(A, "call ttXlaBookmarkCreate('" + bookmark + "')", "call ttXlaSubscribe('" + table + "', '" + bookmark + "')");
        TopicSession session = session();
        return session.createDurableSubscriber(session.createTopic("TopicA"), bookmark);
    }

    @Test
    public void receivesTwoInsertsOfOneTransaction() throws Exception {
        sql(A, "CREATE TABLE app.orders (id INTEGER NOT NULL PRIMARY KEY, item VARCHAR2(20))");
        TopicSubscriber sub = subscribe("app.orders", "orders_bm");
        // Both inserts go through one sql call, which commits them as a single transaction. That
        // is why only the first record has __FIRST set and only the second has __COMMIT set.
        sql(A, "INSERT INTO app.orders VALUES (1, 'apple')", "INSERT INTO app.orders VALUES (2, 'pear')");
        MapMessage m1 = (MapMessage) sub.receive(5000);
        MapMessage m2 = (MapMessage) sub.receive(5000);
        assertEquals(10, m1.getInt("__TYPE"));
        assertEquals("ORDERS", m1.getString("__TBLNAME"));
        assertEquals(1, m1.getInt("ID"));
        assertEquals("apple", m1.getString("ITEM"));
        assertEquals(2, m2.getInt("ID"));
        assertEquals("pear", m2.getObject("ITEM"));
        assertTrue(m1.getBoolean("__FIRST") && !m1.getBoolean("__COMMIT"));
        assertTrue(!m2.getBoolean("__FIRST") && m2.getBoolean("__COMMIT"));
    }

    @Test
    public void everyColumnTypeIsReadableAndNullsAreListed() throws Exception {
        StringBuilder longText = new StringBuilder();
        while (longText.length() < 200) longText.append("long text ");
        // There is one column per type under test. The second row sets every column except ID to
        // NULL.
        sql(A, "CREATE TABLE app.alltypes (id INTEGER NOT NULL PRIMARY KEY, ti TINYINT, si SMALLINT, bi BIGINT,"
            + " bf BINARY_FLOAT, bd BINARY_DOUBLE, de DECIMAL(10,2), nu NUMBER, n3 NUMBER(8,3), ch CHAR(5), c1 CHAR(1),"
            + " nc NCHAR(3), vc VARCHAR2(20), vl VARCHAR2(300), nv NVARCHAR2(10), bn BINARY(4), vb VARBINARY(10),"
            + " td TT_DATE, tm TIME, ts TT_TIMESTAMP, od DATE, ot TIMESTAMP)");
        TopicSubscriber sub = subscribe("app.alltypes", "alltypes_bm");
        sql(A, "INSERT INTO app.alltypes VALUES (1, 200, -300, 9000000000, 1.5, -2.25, -12.5, -123.45, 0.5,"
            + " 'abc', 'x', 'n\u00e4', 'hello', '" + longText + "', '\u00fcber', x'0102', x'0a0b0c',"
            + " '2024-02-29', '13:45:10', '2024-02-29 13:45:10.123456', '1999-12-31 23:59:58', '2024-02-29 13:45:10.123456789')",
            "INSERT INTO app.alltypes VALUES (2, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL,"
            + " NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
        MapMessage m = (MapMessage) sub.receive(5000);
        assertEquals(1, m.getInt("ID"));
        // TINYINT 200 comes back as a Short, because the value does not fit in a signed byte.
        assertEquals(new Short((short) 200), m.getObject("TI"));
        assertEquals(-300, m.getShort("SI"));
        assertEquals(9000000000L, m.getLong("BI"));
        assertEquals(1.5f, m.getFloat("BF"), 0);
        assertEquals(-2.25, m.getDouble("BD"), 0);
        // DECIMAL and NUMBER values come back as strings. DECIMAL(10,2) keeps its scale, so -12.5
        // reads as "-12.50", and NUMBER(8,3) still converts through getDouble.
        assertEquals("-12.50", m.getString("DE"));
        assertEquals("-123.45", m.getObject("NU"));
        assertEquals(0.5, m.getDouble("N3"), 0);
        // Fixed-width CHAR and NCHAR are padded with spaces to the column length, so 'abc' in
        // CHAR(5) gives "abc  ". CHAR(1) comes back as a Character.
        assertEquals("abc  ", m.getString("CH"));
        assertEquals(new Character('x'), m.getObject("C1"));
        assertEquals("n\u00e4 ", m.getString("NC"));
        assertEquals("hello", m.getString("VC"));
        assertEquals(longText.toString(), m.getString("VL"));
        assertEquals("\u00fcber", m.getString("NV"));
        // BINARY(4) is zero-padded to four bytes, while VARBINARY keeps the length that was
        // inserted.
        assertArrayEquals(new byte[] { 1, 2, 0, 0 }, m.getBytes("BN"));
        assertArrayEquals(new byte[] { 10, 11, 12 }, (byte[]) m.getObject("VB"));
        // TT_DATE, TIME and TT_TIMESTAMP read as strings, and TT_TIMESTAMP and TT_DATE can also be
        // read as longs with getLong.
        assertEquals("2024-02-29", m.getString("TD"));
        assertEquals("13:45:10", m.getString("TM"));
        assertEquals("2024-02-29 13:45:10.123456", m.getString("TS"));
        assertEquals(1709214310123456L, m.getLong("TS"));
        assertEquals(1709164800000000L, m.getLong("TD"));
        // Oracle DATE and TIMESTAMP are checked only at their start or end, so the separator
        // between date and time is left open. TIMESTAMP keeps all nine fractional digits.
        assertTrue(m.getString("OD").startsWith("1999-12-31") && m.getString("OD").endsWith("23:59:58"));
        assertTrue(m.getString("OT").endsWith("13:45:10.123456789"));
        // A row with no NULL columns still carries __NULLS, as an empty string.
        assertEquals("", m.getString("__NULLS"));
        // A name that is not in the map gives null from getObject rather than an exception.
        assertTrue(m.itemExists("VL") && !m.itemExists("NOSUCH") && m.getObject("NOSUCH") == null);

        MapMessage nulls = (MapMessage) sub.receive(5000);
        // For a NULL column, getObject, getString and getBytes give null and the column is not a
        // map item. A primitive getter such as getInt throws NullPointerException instead.
        assertNull(nulls.getObject("TI"));
        assertNull(nulls.getString("VL"));
        assertNull(nulls.getBytes("VB"));
        assertFalse(nulls.itemExists("NU"));
        try {
            nulls.getInt("SI");
            fail();
        } catch (NullPointerException expected) {
        }
        // __NULLS lists the NULL columns in table order, separated by semicolons.
        assertTrue(nulls.getString("__NULLS").startsWith("TI;SI;BI;"));
        // names sorts the map names, so this list shows that ID is the only data column present,
        // next to the context fields.
        assertEquals(Arrays.asList("ID", "__COMMIT", "__FIRST", "__NULLS", "__REPL", "__TBLNAME", "__TBLOWNER",
                                   "__TYPE", "__UPDESC"), names(nulls));
    }

    @Test
    public void updatesCarryOldValuesChangedColumnsAndContext() throws Exception {
        sql(A, "CREATE TABLE app.stock (id INTEGER NOT NULL PRIMARY KEY, qty BIGINT, note NCHAR(6))",
            "INSERT INTO app.stock VALUES (1, 5, 'five')");
        TopicSubscriber sub = subscribe("app.stock", "stock_bm");
        // ttApplicationContext runs in the same transaction as the UPDATE, so the update record
        // carries __CONTEXT. The DELETE commits in a later transaction and gets none.
        sql(A, "call ttApplicationContext(x'cafe')", "UPDATE app.stock SET qty = NULL, note = 'six' WHERE id = 1");
        sql(A, "DELETE FROM app.stock WHERE id = 1");
        MapMessage up = (MapMessage) sub.receive(5000);
        assertEquals(11, up.getInt("__TYPE"));
        // The old value is in _QTY (5). QTY itself is absent because its new value is NULL, which
        // is why it is named in __NULLS. __UPDCOLS names the changed columns in table order.
        assertEquals(5, up.getLong("_QTY"));
        assertNull(up.getObject("QTY"));
        assertEquals("five  ", up.getString("_NOTE"));
        assertEquals("six   ", up.getString("NOTE"));
        assertEquals("QTY;NOTE", up.getString("__UPDCOLS"));
        assertEquals("QTY", up.getString("__NULLS"));
        assertArrayEquals(new byte[] { (byte) 0xca, (byte) 0xfe }, up.getBytes("__CONTEXT"));
        assertTrue(names(up).containsAll(Arrays.asList("_ID", "ID", "_QTY", "_NOTE", "NOTE", "__CONTEXT", "__UPDCOLS")));
        assertFalse(names(up).contains("QTY"));
        MapMessage del = (MapMessage) sub.receive(5000);
        assertEquals(12, del.getInt("__TYPE"));
        // A delete carries the deleted row's values under the plain column names.
        assertEquals("six   ", del.getString("NOTE"));
        assertNull(del.getBytes("__CONTEXT"));
    }

    @Test
    public void textIsDecodedInTheDatastoreCharacterSet() throws Exception {
        String utf8 = "DSN=testU;DataStore=U;DatabaseCharacterSet=AL32UTF8";
        // This datastore is reached by its own connection string, and TopicU is expected to point
        // the subscriber at the same datastore.
        sql(utf8, "CREATE TABLE app.words (word VARCHAR2(20), fixed CHAR(6))");
        sql(utf8, "call ttXlaBookmarkCreate('words_bm')", "call ttXlaSubscribe('app.words', 'words_bm')");
        TopicSession session = session();
        TopicSubscriber sub = session.createDurableSubscriber(session.createTopic("TopicU"), "words_bm");
        // These characters take two or three bytes each in UTF-8, so decoding in a single-byte
        // character set would not give them back.
        sql(utf8, "INSERT INTO app.words VALUES ('\u0436\u20ac', '\u00e9t\u00e9')");
        MapMessage m = (MapMessage) sub.receive(5000);
        assertEquals("\u0436\u20ac", m.getString("WORD"));
        // CHAR(6) is padded, so the value is trimmed before the comparison.
        assertEquals("\u00e9t\u00e9", m.getString("FIXED").trim());
    }

    @Test
    public void timeoutsNoWaitAndASecondLiveSubscriber() throws Exception {
        sql(A, "CREATE TABLE app.quiet (id INTEGER)");
        TopicSubscriber sub = subscribe("app.quiet", "quiet_bm");
        // With no change pending, both a timed receive and receiveNoWait return null rather than
        // block.
        assertNull(sub.receive(100));
        assertNull(sub.receiveNoWait());
        sql(A, "INSERT INTO app.quiet VALUES (7)");
        // receive() without a timeout blocks until the insert arrives.
        assertEquals(7, ((MapMessage) sub.receive()).getInt("ID"));
        TopicSession other = session();
        try {
            // The open subscriber still holds quiet_bm, so a second durable subscriber on it is
            // refused.
            other.createDurableSubscriber(other.createTopic("TopicA"), "quiet_bm");
            fail();
        } catch (JMSException expected) {
        }
    }
}
