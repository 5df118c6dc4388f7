/*
 * Exercises the JNDI entry point and the JMS objects it hands out. context builds an
 * InitialContext whose factory class, and optionally a config file name, go in through the
 * environment, and each test looks names up in it. The tests check four things. Names come from
 * the configured XML file. A missing file fails with its name in the message and does not break
 * later lookups. Two threads reading different files at once each see their own topics. A
 * connection yields sessions and topics that carry the file's connection string and prefetch, and
 * refuses work once it is closed.
 */
package com.zensavik.dataserver.jmsxla;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.junit.Test;

/** The JNDI lookup, and the connection, session and topic. */
public class JndiConnectionTest {

    /**
     * A null file name leaves the key out of the environment, so the factory uses its default
     * file. The tests expect that default file to define TopicA, TopicB and TopicA2.
     */
    static Context context(String configFileName) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.zensavik.dataserver.jmsxla.SimpleInitialContextFactory");
        if (configFileName != null)
            env.put("com.zensavik.dataserver.jmsxla.configFileName", configFileName);
        return new InitialContext(env);
    }

    @Test
    public void looksUpFactoryAndTopicsOfTheConfigFile() throws Exception {
        Context ctx = context(null);
        assertTrue(ctx.lookup("TopicConnectionFactory") instanceof TopicConnectionFactory);
        assertEquals("TopicB", ((Topic) ctx.lookup("TopicB")).getTopicName());
        try {
            ctx.lookup("NoSuchTopic");
            fail();
        } catch (NameNotFoundException expected) {
        }
    }

    @Test
    public void missingConfigFileFailsEvenAfterAGoodOne() throws Exception {
        // The order is good file, then missing file, then default. It checks that a failed load
        // does not quietly succeed from the earlier file, and that it leaves later contexts
        // working.
        context("jmsxla.xml").lookup("TopicA");
        try {
            context("no-such-jmsxla.xml");
            fail();
        } catch (NamingException expected) {
            assertTrue(expected.getMessage().contains("no-such-jmsxla.xml"));
        }
        context(null).lookup("TopicA");
    }

    @Test
    public void concurrentContextsKeepTheirOwnConfigFiles() throws Exception {
        // The second file defines only OtherTopic. A context that picked up the wrong file would
        // throw NameNotFoundException inside its worker, and get() below would rethrow it as an
        // ExecutionException.
        File other = File.createTempFile("jmsxla", ".xml");
        other.deleteOnExit();
        Files.write(other.toPath(), ("<xlaconfig><topics><topic name=\"OtherTopic\" connectionString=\"DSN=o\""
            + " xlaPrefetch=\"1\"/></topics></xlaconfig>").getBytes("UTF-8"));
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            Future a = pool.submit(lookups(null, "TopicA"));
            Future b = pool.submit(lookups(other.getPath(), "OtherTopic"));
            // get() is what carries a worker's exception back to the test thread; without these
            // calls a failure in the pool would go unnoticed.
            a.get();
            b.get();
        } finally {
            pool.shutdown();
        }
    }

    static Callable<Object> lookups(String configFileName, String topicName) {
        return () -> {
            // Two hundred rounds per thread widen the window in which both threads build contexts
            // at the same time.
            for (int i = 0; i < 200; i++) context(configFileName).lookup(topicName);
            return null;
        };
    }

    @Test
    public void namesAndValuesOfTextNodesArePairs() throws Exception {
        // getNamesAndValues on a text() node pairs the parent element's name with the node's text.
        XMLConfig config = new XMLConfig("<xlaconfig><topic name=\"T\">text</topic></xlaconfig>");
        NameValuePair nv = (NameValuePair) config.getNamesAndValues("//topic/text()").get(0);
        assertEquals("topic", nv.getName());
        assertEquals("text", nv.getValue());
    }

    @Test
    public void connectionMakesSessionsAndConfiguredTopics() throws Exception {
        TopicConnectionFactory factory = (TopicConnectionFactory) context(null).lookup("TopicConnectionFactory");
        TopicConnection conn = factory.createTopicConnection();
        conn.start();
        TopicSession session = conn.createTopicSession(false, Session.CLIENT_ACKNOWLEDGE);
        assertEquals(Session.CLIENT_ACKNOWLEDGE, session.getAcknowledgeMode());
        // TopicA2 is expected to have datastore A's connection string but a prefetch of 2, so
        // topic attributes are read per topic element.
        DestinationImpl topic = (DestinationImpl) session.createTopic("TopicA2");
        assertEquals("DSN=testA;DataStore=A", topic.getConnectionString());
        assertEquals(2, topic.getXlaPrefetch());
        try {
            session.createTopic("NoSuchTopic");
            fail();
        } catch (InvalidDestinationException expected) {
        }
        try {
            // A transacted session is expected to be refused with a JMSException.
            conn.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);
            fail();
        } catch (JMSException expected) {
        }
        conn.stop();
        conn.close();
        // Once the connection is closed, the session it made must refuse createTopic with the JMS
        // IllegalStateException, not the java.lang one.
        try {
            session.createTopic("TopicA");
            fail();
        } catch (javax.jms.IllegalStateException expected) {
        }
    }
}
