/*
 * Integration tests that run SQL on datastore A through the XlaTestSupport helpers and read, on
 * TopicA, the map messages delivered to a durable subscriber. Each test creates a bookmark,
 * subscribes through it and runs DDL and DML. It then reads the messages strictly in statement
 * order through next, which checks each __TYPE against the XlaConstants numbers.
 */
package com.zensavik.dataserver.jmsxla;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.jms.MapMessage;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.junit.Test;

/** One message for each DDL statement, and COMMIT_ONLY. */
public class DdlTest extends XlaTestSupport {

    /**
     * Each test sets this before its first call to next.
     */
    TopicSubscriber sub;

    MapMessage next(int type) throws Exception {
        // On timeout, receive returns null and getInt then throws, so a missing message fails the
        // test instead of hanging it.
        MapMessage m = (MapMessage) sub.receive(5000);
        assertEquals(type, m.getInt("__TYPE"));
        return m;
    }

    @Test
    public void tableIndexAndColumnChanges() throws Exception {
        TopicSession session = session();
        // The bookmark is created before the durable subscriber that uses its name.
        sql(A, "call ttXlaBookmarkCreate('ddl_bm')");
        sub = session.createDurableSubscriber(session.createTopic("TopicA"), "ddl_bm");
        sql(A, "CREATE TABLE app.ddl (id INTEGER NOT NULL, name VARCHAR2(10), PRIMARY KEY (id))");
        sql(A, "call ttXlaSubscribe('app.ddl', 'ddl_bm')");
        sql(A, "CREATE UNIQUE INDEX app.ix1 ON app.ddl (name)");
        sql(A, "CREATE HASH INDEX app.ix2 ON app.ddl (id, name)");
        sql(A, "DROP INDEX app.ix1");
        sql(A, "ALTER TABLE app.ddl ADD (extra BIGINT)");
        sql(A, "INSERT INTO app.ddl VALUES (1, 'a', 42)");
        sql(A, "ALTER TABLE app.ddl DROP (name)");
        sql(A, "INSERT INTO app.ddl VALUES (2, 43)");
        sql(A, "TRUNCATE TABLE app.ddl");
        sql(A, "DROP TABLE app.ddl");

        // The expected order is: create table (1), two create index (3), drop index (4), add
        // columns (5), insert (10), drop columns (6), insert (10), truncate (18) and drop table
        // (2).
        MapMessage create = next(1);
        assertEquals("APP", create.getString("OWNER"));
        assertEquals("DDL", create.getString("NAME"));
        // Column lists are expected joined by semicolons, in declaration order.
        assertEquals("ID;NAME", create.getString("COLUMNS"));
        assertEquals("ID", create.getString("PK_COLUMNS"));
        MapMessage unique = next(3);
        assertEquals("APP.DDL.IX1", unique.getString("TBLOWNER") + "." + unique.getString("TBLNAME") + "."
                     + unique.getString("IXNAME"));
        assertEquals("R", unique.getString("INDEX_TYPE"));
        assertEquals("T", unique.getString("INDEX_METHOD"));
        assertTrue(unique.getBoolean("UNIQUE"));
        assertEquals("NAME", unique.getString("COLUMNS"));
        // Fields that do not apply are left out, so the unique index carries no HASH_PAGES field.
        assertFalse(unique.itemExists("HASH_PAGES"));
        MapMessage hash = next(3);
        assertEquals("H", hash.getString("INDEX_METHOD"));
        assertFalse(hash.getBoolean("UNIQUE"));
        assertTrue(hash.getInt("HASH_PAGES") > 0);
        assertEquals("ID;NAME", hash.getString("COLUMNS"));
        MapMessage drop = next(4);
        // Drop index messages name their fields OWNER, TABLE_NAME and INDEX_NAME, unlike the
        // TBLOWNER, TBLNAME and IXNAME fields of create index.
        assertEquals("APP DDL IX1", drop.getString("OWNER") + " " + drop.getString("TABLE_NAME") + " "
                     + drop.getString("INDEX_NAME"));
        MapMessage add = next(5);
        assertEquals("APP.DDL", add.getString("OWNER") + "." + add.getString("NAME"));
        assertEquals("EXTRA", add.getString("COLUMNS"));
        MapMessage row = next(10);
        assertEquals("a", row.getString("NAME"));
        assertEquals(42, row.getLong("EXTRA"));
        assertEquals("NAME", next(6).getString("COLUMNS"));
        row = next(10);
        assertEquals(43, row.getLong("EXTRA"));
        // After the column is dropped, row messages no longer carry a NAME field.
        assertFalse(row.itemExists("NAME"));
        assertEquals("DDL", next(18).getString("NAME"));
        assertEquals("DDL", next(2).getString("NAME"));
    }

    @Test
    public void viewsSequencesAndCommitOnly() throws Exception {
        TopicSession session = session();
        // The insert into the unsubscribed table is expected to give no row message. After the
        // watched insert, whose __COMMIT is false, the test expects a COMMIT_ONLY message with
        // __COMMIT true.
        sql(A, "CREATE TABLE app.watched (id INTEGER)", "CREATE TABLE app.unwatched (id INTEGER)");
        sql(A, "call ttXlaBookmarkCreate('views_bm')", "call ttXlaSubscribe('app.watched', 'views_bm')");
        sub = session.createDurableSubscriber(session.createTopic("TopicA"), "views_bm");
        sql(A, "CREATE VIEW app.v1 AS SELECT id FROM app.watched");
        sql(A, "DROP VIEW app.v1");
        sql(A, "CREATE SEQUENCE app.s1 INCREMENT BY 5 MINVALUE 10 MAXVALUE 1000 CYCLE");
        sql(A, "DROP SEQUENCE app.s1");
        sql(A, "INSERT INTO app.watched VALUES (1)", "INSERT INTO app.unwatched VALUES (2)");

        // Java evaluates operands left to right, so next(14) is received before next(15). The
        // string joins the owner from create view with the name from drop view.
        assertEquals("APP.V1", next(14).getString("OWNER") + "." + next(15).getString("NAME"));
        MapMessage seq = next(16);
        assertEquals("S1", seq.getString("NAME"));
        assertTrue(seq.getBoolean("CYCLE"));
        assertEquals(5, seq.getLong("INCREMENT"));
        assertEquals(10, seq.getLong("MIN_VALUE"));
        assertEquals(1000, seq.getLong("MAX_VALUE"));
        // The expected names are in sorted order. Uppercase letters sort before the
        // underscore-prefixed special fields.
        assertEquals(Arrays.asList("CYCLE", "INCREMENT", "MAX_VALUE", "MIN_VALUE", "NAME", "OWNER", "__COMMIT",
                                   "__FIRST", "__REPL", "__TYPE", "__UPDESC"), names(seq));
        assertEquals("S1", next(17).getString("NAME"));
        MapMessage insert = next(10);
        assertFalse(insert.getBoolean("__COMMIT"));
        MapMessage commitOnly = next(13);
        assertTrue(commitOnly.getBoolean("__COMMIT"));
        assertEquals(Arrays.asList("__COMMIT", "__FIRST", "__REPL", "__TYPE", "__UPDESC"), names(commitOnly));
        // A short receive that returns null shows that no further message was delivered.
        assertNull(sub.receive(100));
    }
}
