package com.zensavik.dataserver.jmsxla;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.jms.MapMessage;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

import org.junit.After;

/** What the subscriber tests share: the stand-in datastores A and B of the test jmsxla.xml, and a started connection. */
public abstract class XlaTestSupport {
    static final String A = "DSN=testA;DataStore=A";
    static final String B = "DSN=testB;DataStore=B";

    TopicConnection connection;

    /** Run the statements through the JDBC driver, in one transaction. */
    static void sql(String connStr, String... statements) throws Exception {
        // Loading the driver class lets DriverManager find it for the URL below.
        Class.forName("com.zensavik.jdbc.ZensaVikDriver");
        try (Connection conn = DriverManager.getConnection("jdbc:zensavik:direct:" + connStr)) {
            // With autocommit off, all statements of one call commit together and arrive as one
            // transaction with __FIRST and __COMMIT at its ends.
            conn.setAutoCommit(false);
            try (Statement stmt = conn.createStatement()) {
                for (String s : statements) stmt.execute(s);
            }
            conn.commit();
        }
    }

    /** A session on a started connection. */
    TopicSession session(int ackMode) throws Exception {
        // One connection per test instance, created and started on first use and closed after each
        // test.
        if (connection == null) {
            connection = ((TopicConnectionFactory) JndiConnectionTest.context(null).lookup("TopicConnectionFactory"))
                .createTopicConnection();
            connection.start();
        }
        return connection.createTopicSession(false, ackMode);
    }

    TopicSession session() throws Exception {
        return session(Session.AUTO_ACKNOWLEDGE);
    }

    /** The sorted field names of a message. */
    static List<String> names(MapMessage m) throws Exception {
        List<String> names = new ArrayList<>();
        for (Enumeration e = m.getMapNames(); e.hasMoreElements(); ) names.add((String) e.nextElement());
        // Sorted so lists compare regardless of the map's enumeration order.
        Collections.sort(names);
        return names;
    }

    @After
    public void closeConnection() throws Exception {
        if (connection != null) connection.close();
    }
}
