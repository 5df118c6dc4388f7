/*
 * Sets up two datastores with the same demo.items table and a bookmark subscribed to it, then
 * commits an insert, update and delete on the first. It reads the resulting change messages from a
 * durable JMS subscription and applies the raw record of each to the second store, then reads the
 * change messages the second store produced. JNDI is configured from example/jmsxla.xml, where the
 * topic factory is looked up. The subscription names "items" and "copies" are the names given to
 * the bookmarks created for each store. Each loop drains messages with one-second receive timeouts
 * and so ends after a second with nothing new.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.MapMessage;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

import com.zensavik.dataserver.jmsxla.TargetDataStore;
import com.zensavik.dataserver.jmsxla.TargetDataStoreImpl;

/**
 * Example: receives the changes of one datastore as JMS messages, applies
 * them to a second datastore, and receives what the second one logs.
 * Runs on the datastore stand-in of stubs/ (see the README).
 */
public class ReplicationExample {

    public static void main(String[] args) throws Exception {
        String source = "DSN=exampleA;DataStore=exampleA", target = "DSN=exampleB;DataStore=exampleB";
        Class.forName("com.zensavik.jdbc.ZensaVikDriver");
        // This source connection stays open for the whole run; it makes the tracked changes after
        // the subscriptions exist.
        Connection db = DriverManager.getConnection("jdbc:zensavik:direct:" + source);
        Statement stmt = db.createStatement();
        // Each pair is a connection string and a bookmark name. Creating the same table on both
        // sides lets records taken from the source be applied to the target.
        for (String[] store : new String[][] { { source, "items" }, { target, "copies" } }) {
            Connection c = DriverManager.getConnection("jdbc:zensavik:direct:" + store[0]);
            Statement s = c.createStatement();
            s.execute("CREATE TABLE demo.items (id INTEGER NOT NULL PRIMARY KEY, name VARCHAR2(20))");
            // The bookmark is created before the subscribe call that names it.
            s.execute("call ttXlaBookmarkCreate('" + store[1] + "')");
            s.execute("call ttXlaSubscribe('demo.items', '" + store[1] + "')");
            c.close();
        }

        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.zensavik.dataserver.jmsxla.SimpleInitialContextFactory");
        env.put("com.zensavik.dataserver.jmsxla.configFileName", "example/jmsxla.xml");
        TopicConnectionFactory factory = (TopicConnectionFactory) new InitialContext(env).lookup("TopicConnectionFactory");
        TopicConnection connection = factory.createTopicConnection();
        // Starting the connection starts every session on it, and ConnectionImpl also starts any
        // session created afterwards, so receive below can deliver.
        connection.start();
        TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        TopicSubscriber fromSource = session.createDurableSubscriber(session.createTopic("SourceTopic"), "items");

        // With autocommit off, the three changes are committed together by the commit below.
        db.setAutoCommit(false);
        stmt.execute("INSERT INTO demo.items VALUES (1, 'apple')");
        stmt.execute("UPDATE demo.items SET name = 'pear' WHERE id = 1");
        stmt.execute("DELETE FROM demo.items WHERE id = 1");
        db.commit();

        TargetDataStore store = new TargetDataStoreImpl(target);
        MapMessage msg;
        // receive(1000) returns null once a second passes with no message, which ends the loop;
        // every message is cast to MapMessage.
        while ((msg = (MapMessage) fromSource.receive(1000)) != null) {
            print("source", msg);
            // __UPDESC returns the whole record from offset 0, so the target store gets the source
            // change byte for byte.
            store.apply(msg.getBytes("__UPDESC"));
        }
        store.close();

        // The target subscription is opened only after all source records have been applied and
        // the target store closed.
        TopicSubscriber fromTarget = session.createDurableSubscriber(session.createTopic("TargetTopic"), "copies");
        while ((msg = (MapMessage) fromTarget.receive(1000)) != null)
            print("target", msg);
        connection.close();
        db.close();
    }

    /** Print the type and the fields of a message. */
    static void print(String from, MapMessage msg) throws Exception {
        // __TYPE is printed first; the loop skips it and any byte[] values such as __UPDESC and
        // __CONTEXT, which would print only as array references.
        StringBuilder sb = new StringBuilder(from + ": __TYPE=" + msg.getInt("__TYPE"));
        for (Enumeration names = msg.getMapNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            Object value = msg.getObject(name);
            if (!name.equals("__TYPE") && !(value instanceof byte[]))
                sb.append(' ').append(name).append('=').append(value);
        }
        System.out.println(sb);
    }
}
