/*
 * Applies records received from datastore A to datastore B through TargetDataStoreImpl, and
 * watches B through its own subscriber to see when the changes commit there. desc takes the raw
 * __UPDESC bytes of the next message, which is the form apply takes. The test walks through
 * autocommit, explicit commit and rollback, conflict checks and use after close.
 */
package com.zensavik.dataserver.jmsxla;

import static org.junit.Assert.*;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.junit.Test;

/** Changes received from datastore A are applied to datastore B. */
public class TargetDataStoreTest extends XlaTestSupport {

    /**
     * Creates the same table and a subscribed bookmark on the given datastore, so that A produces
     * records and B reports what the target applied.
     */
    TopicSubscriber subscriber(String connStr, String topic, String bookmark) throws Exception {
        sql(connStr, "CREATE TABLE app.repl (id INTEGER NOT NULL PRIMARY KEY, val VARCHAR2(10))");
        sql(connStr, "call ttXlaBookmarkCreate('" + bookmark + "')", "call ttXlaSubscribe('app.repl', '" + bookmark + "')");
        TopicSession session = session();
        return session.createDurableSubscriber(session.createTopic(topic), bookmark);
    }

    static byte[] desc(TopicSubscriber sub) throws Exception {
        return ((MapMessage) sub.receive(5000)).getBytes("__UPDESC");
    }

    static void assertApplyFails(TargetDataStore target, byte[] desc, boolean conflictCheck) {
        try {
            target.apply(desc, true, conflictCheck);
            fail();
        } catch (JMSException expected) {
        }
    }

    @Test
    public void appliesCommitsRollsBackAndChecksConflicts() throws Exception {
        TopicSubscriber fromA = subscriber(A, "TopicA", "repl_a_bm");
        TopicSubscriber onB = subscriber(B, "TopicB", "repl_b_bm");
        TargetDataStore target = new TargetDataStoreImpl(B);

        sql(A, "INSERT INTO app.repl VALUES (1, 'x')", "INSERT INTO app.repl VALUES (2, 'y')");
        byte[] insert1 = desc(fromA);
        // Both inserts were one transaction on A. After the first one alone B shows nothing,
        // because autocommit commits only at the record that ends the source transaction.
        target.apply(insert1);
        assertNull(onB.receive(100));
        target.apply(desc(fromA));
        MapMessage m = (MapMessage) onB.receive(5000);
        assertEquals(1, m.getInt("ID"));
        // Rows written by the target have __REPL set.
        assertTrue(m.getBoolean("__REPL"));
        assertEquals("y", ((MapMessage) onB.receive(5000)).getString("VAL"));

        sql(A, "UPDATE app.repl SET val = 'z' WHERE id = 1");
        // With autocommit off, the update stays pending until commit().
        target.apply(desc(fromA), false);
        assertNull(onB.receive(100));
        target.commit();
        m = (MapMessage) onB.receive(5000);
        assertEquals("x", m.getString("_VAL"));
        assertEquals("z", m.getString("VAL"));
        sql(A, "DELETE FROM app.repl WHERE id = 2");
        byte[] delete2 = desc(fromA);
        target.apply(delete2, false);
        // Rollback discards the pending delete, so the same bytes can be applied again.
        target.rollback();
        assertNull(onB.receive(100));
        target.apply(delete2);
        assertEquals(12, ((MapMessage) onB.receive(5000)).getInt("__TYPE"));

        sql(A, "INSERT INTO app.repl VALUES (3, 'w')", "UPDATE app.repl SET val = 'v' WHERE id = 3");
        // The insert record of row 3 is read and dropped, so row 3 never exists on B.
        desc(fromA);
        byte[] update3 = desc(fromA);
        // With conflict checks on, reapplying insert 1 (the row exists) and update 3 (the row is
        // missing) both fail. A null record fails even without checks.
        assertApplyFails(target, insert1, true);
        assertApplyFails(target, update3, true);
        assertApplyFails(target, null, false);
        // Without checks, the update of missing row 3 shows up on B with its new values, and the
        // duplicate insert of row 1 is also accepted.
        target.apply(update3, true, false);
        m = (MapMessage) onB.receive(5000);
        assertEquals(3, m.getInt("ID"));
        assertEquals("v", m.getString("VAL"));
        target.apply(insert1, true, false);
        target.commit();
        assertEquals("x", ((MapMessage) onB.receive(5000)).getString("VAL"));

        assertTrue(target.isDataStoreValid());
        // After close, the datastore reports itself invalid, and both apply and commit throw
        // JMSException.
        target.close();
        assertTrue(target.isClosed());
        assertFalse(target.isDataStoreValid());
        assertApplyFails(target, update3, false);
        try {
            target.commit();
            fail();
        } catch (JMSException expected) {
        }
    }
}
