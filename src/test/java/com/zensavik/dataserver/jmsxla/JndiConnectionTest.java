package com.zensavik.dataserver.jmsxla;

import static org.junit.Assert.*;

import java.util.Hashtable;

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

/** J1 (JNDI) and J2 (connection, session, topic). */
public class JndiConnectionTest {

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
    public void connectionMakesSessionsAndConfiguredTopics() throws Exception {
        TopicConnectionFactory factory = (TopicConnectionFactory) context(null).lookup("TopicConnectionFactory");
        TopicConnection conn = factory.createTopicConnection();
        conn.start();
        TopicSession session = conn.createTopicSession(false, Session.CLIENT_ACKNOWLEDGE);
        assertEquals(Session.CLIENT_ACKNOWLEDGE, session.getAcknowledgeMode());
        DestinationImpl topic = (DestinationImpl) session.createTopic("TopicA2");
        assertEquals("DSN=testA;DataStore=A", topic.getConnectionString());
        assertEquals(2, topic.getXlaPrefetch());
        try {
            session.createTopic("NoSuchTopic");
            fail();
        } catch (InvalidDestinationException expected) {
        }
        try {
            conn.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);
            fail();
        } catch (JMSException expected) {
        }
        conn.stop();
        conn.close();
        try {
            session.createTopic("TopicA");
            fail();
        } catch (javax.jms.IllegalStateException expected) {
        }
    }
}
