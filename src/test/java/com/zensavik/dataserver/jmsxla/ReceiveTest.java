package com.zensavik.dataserver.jmsxla;

import static org.junit.Assert.*;

import javax.jms.MapMessage;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.junit.Test;

/** J3: receive the committed changes of a subscribed table. */
public class ReceiveTest extends XlaTestSupport {

    @Test
    public void receivesTwoInsertsOfOneTransaction() throws Exception {
        sql(A, "CREATE TABLE app.orders (id INTEGER NOT NULL PRIMARY KEY, item VARCHAR2(20))");
        sql(A, "call ttXlaBookmarkCreate('orders_bm')", "call ttXlaSubscribe('app.orders', 'orders_bm')");
        TopicSession session = session();
        TopicSubscriber sub = session.createDurableSubscriber(session.createTopic("TopicA"), "orders_bm");
        sql(A, "INSERT INTO app.orders VALUES (1, 'apple')", "INSERT INTO app.orders VALUES (2, 'pear')");
        MapMessage m1 = (MapMessage) sub.receive(5000);
        MapMessage m2 = (MapMessage) sub.receive(5000);
        assertEquals(10, m1.getInt("__TYPE"));
        assertEquals("ORDERS", m1.getString("__TBLNAME"));
        assertEquals(1, m1.getInt("ID"));
        assertEquals("apple", m1.getString("ITEM"));
        assertEquals(2, m2.getInt("ID"));
        assertEquals("pear", m2.getObject("ITEM"));
        sub.close();
    }
}
