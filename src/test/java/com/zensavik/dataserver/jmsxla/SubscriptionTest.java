/*
 * Covers listener delivery, acknowledgement and unsubscribe for durable subscribers on TopicA,
 * checking each message by its ID column. subscribe creates the table, creates and subscribes the
 * bookmark through SQL, then calls subscriber. subscriber only opens a durable subscriber named
 * after the bookmark, so a test can call it again to reopen a bookmark that already exists.
 */
package com.zensavik.dataserver.jmsxla;

import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.junit.Test;

/** The message listener, acknowledge and unsubscribe. */
public class SubscriptionTest extends XlaTestSupport {

    TopicSubscriber subscriber(TopicSession session, String table, String bookmark) throws Exception {
        return session.createDurableSubscriber(session.createTopic("TopicA"), bookmark);
    }

    TopicSubscriber subscribe(TopicSession session, String table, String bookmark) throws Exception {
        sql(A, "CREATE TABLE " + table + " (id INTEGER NOT NULL PRIMARY KEY)");
        sql(A, "call ttXlaBookmarkCreate('" + bookmark + "')", "call ttXlaSubscribe('" + table + "', '" + bookmark + "')");
        return subscriber(session, table, bookmark);
    }

    static int id(Message m) throws Exception {
        return ((MapMessage) m).getInt("ID");
    }

    @Test
    public void listenerGetsChangesOnADeliveryThreadUntilRemovedOrClosed() throws Exception {
        TopicSubscriber sub = subscribe(session(), "app.events", "events_bm");
        LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();
        // The listener queues the message and then its own thread, so the second poll can check
        // that delivery ran off the test thread.
        sub.setMessageListener(m -> {
            got.add(m);
            got.add(Thread.currentThread());
        });
        sql(A, "INSERT INTO app.events VALUES (1)");
        assertEquals(1, id((Message) got.poll(5, TimeUnit.SECONDS)));
        assertNotSame(Thread.currentThread(), got.poll(5, TimeUnit.SECONDS));
        // Removing the listener hands delivery back to receive, and nothing more may reach the
        // queue.
        sub.setMessageListener(null);
        sql(A, "INSERT INTO app.events VALUES (2)");
        assertEquals(2, id(sub.receive(5000)));
        assertTrue(got.isEmpty());
        sub.setMessageListener(got::add);
        sql(A, "INSERT INTO app.events VALUES (3)");
        assertEquals(3, id((Message) got.poll(5, TimeUnit.SECONDS)));
        // After close, nothing may reach the listener. The test waits 300 ms for a stray delivery.
        sub.close();
        sql(A, "INSERT INTO app.events VALUES (4)");
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void clientAcknowledgeRedeliversWhatWasNotAcknowledged() throws Exception {
        TopicSubscriber sub = subscribe(session(Session.CLIENT_ACKNOWLEDGE), "app.acks", "acks_bm");
        // Each insert is committed as its own transaction.
        for (int i = 1; i <= 3; i++) sql(A, "INSERT INTO app.acks VALUES (" + i + ")");
        Message first = sub.receive(5000);
        assertEquals(2, id(sub.receive(5000)));
        assertEquals(3, id(sub.receive(5000)));
        // Only message 1 is acknowledged. Reopening the bookmark therefore redelivers 2 and 3,
        // which shows that receiving alone does not advance it in CLIENT_ACKNOWLEDGE mode.
        first.acknowledge();
        sub.close();
        sub = subscriber(session(Session.CLIENT_ACKNOWLEDGE), "app.acks", "acks_bm");
        assertEquals(2, id(sub.receive(5000)));
        assertEquals(3, id(sub.receive(5000)));
        assertNull(sub.receive(100));
        sub.close();

        // An AUTO_ACKNOWLEDGE subscriber gets 2 and 3 again and acknowledges them by receiving
        // them, so the next subscriber on the bookmark finds nothing.
        sub = subscriber(session(Session.AUTO_ACKNOWLEDGE), "app.acks", "acks_bm");
        assertEquals(2, id(sub.receive(5000)));
        assertEquals(3, id(sub.receive(5000)));
        sub.close();
        sub = subscriber(session(Session.AUTO_ACKNOWLEDGE), "app.acks", "acks_bm");
        assertNull(sub.receive(100));
    }

    @Test
    public void unsubscribeDeletesTheBookmarkOpenOrClosed() throws Exception {
        TopicSession session = session();
        TopicSubscriber sub = subscribe(session, "app.subs", "subs_bm");
        sql(A, "INSERT INTO app.subs VALUES (1)");
        assertEquals(1, id(sub.receive(5000)));
        // Unsubscribing while the subscriber is open deletes the bookmark, so the insert of 2 is
        // never delivered. Reopening the subscriber creates a fresh bookmark, which must be
        // subscribed to the table again before 3 arrives.
        session.unsubscribe("subs_bm");
        sql(A, "INSERT INTO app.subs VALUES (2)");
        sub = subscriber(session, "app.subs", "subs_bm");
        sql(A, "call ttXlaSubscribe('app.subs', 'subs_bm')");
        sql(A, "INSERT INTO app.subs VALUES (3)");
        assertEquals(3, id(sub.receive(5000)));

        sub.close();
        // Unsubscribing after close also deletes the bookmark, which is why ttXlaBookmarkCreate
        // can create it again. Unsubscribing an unknown name fails.
        session.unsubscribe("subs_bm");
        sql(A, "call ttXlaBookmarkCreate('subs_bm')");
        try {
            session.unsubscribe("no_such_bm");
            fail();
        } catch (JMSException expected) {
        }
    }

    @Test
    public void sameNameOnAnotherTopicReplacesTheBookmark() throws Exception {
        TopicSession session = session();
        TopicSubscriber sub = subscribe(session, "app.moves", "moves_bm");
        // Opening the same name on TopicB takes the bookmark over. The old subscriber is left
        // unusable and throws IllegalStateException.
        TopicSubscriber moved = session.createDurableSubscriber(session.createTopic("TopicB"), "moves_bm");
        try {
            sub.receiveNoWait();
            fail();
        } catch (javax.jms.IllegalStateException expected) {
        }
        // The bookmark can be created again on datastore A, which shows the old one there is gone.
        sql(A, "call ttXlaBookmarkCreate('moves_bm')");
        sql(B, "CREATE TABLE app.moves (id INTEGER)");
        sql(B, "call ttXlaSubscribe('app.moves', 'moves_bm')", "INSERT INTO app.moves VALUES (5)");
        assertEquals(1, ((MapMessage) moved.receive(5000)).getInt("__TYPE"));
        // The insert arrives as the moved subscriber's second record, after the record with __TYPE
        // 1.
        assertEquals(5, id(moved.receive(5000)));
    }
}
