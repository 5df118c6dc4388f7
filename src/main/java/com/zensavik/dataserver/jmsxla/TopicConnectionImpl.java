/*
 * Creates topic connections over a map of administered topics, which is handed to the
 * ConnectionImpl superclass. Sessions are built as TopicSessionImpl objects tied to this
 * connection, while connection consumers are refused.
 */
package com.zensavik.dataserver.jmsxla;

import java.util.Map;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

/** 
 * Internal implementation of TopicConnection.
 */
public class TopicConnectionImpl extends ConnectionImpl
    implements TopicConnection
{
    /** Constructor. */
    TopicConnectionImpl( Map administeredTopics ) throws JMSException {
	super( administeredTopics );
    }

    /* (Non-Javadoc) See corresponding method in TopicConnection interface. */
    public TopicSession createTopicSession( boolean transacted, int acknowledgeMode )
	throws JMSException
    {
	// The session gets this connection and the caller's transacted flag and acknowledge mode.
	TopicSessionImpl impl = new TopicSessionImpl( transacted, 
						      acknowledgeMode, this );
	// The session is passed to initializeSession before it is returned, so callers only ever
	// receive it after that step.
	initializeSession( impl );
	return impl;
    }
    
    /* (Non-Javadoc) See corresponding method in TopicConnection interface.*/
    public ConnectionConsumer createConnectionConsumer(Topic topic,String messageSelector,
						       ServerSessionPool sessionPool,
						       int maxMessages)
	throws JMSException
    {
	// Server-session-pool delivery is not offered, so every call fails whatever the arguments.
	throw new JMSException("not implemented"); 
    }
}
