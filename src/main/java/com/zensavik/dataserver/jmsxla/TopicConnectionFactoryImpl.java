package com.zensavik.dataserver.jmsxla;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

/** 
 * Internal implementation of TopicConnectionFactory.
 */
public class TopicConnectionFactoryImpl extends ConnectionFactoryImpl implements TopicConnectionFactory {

    /** Constructor. */
    TopicConnectionFactoryImpl( Map administeredTopics ) {
	// The superclass keeps the map; every connection made below receives that same map.
	super( administeredTopics );
    }

    /* (Non-Javadoc) See corresponding method in TopicConnectionFactory interface. */
    public TopicConnection createTopicConnection()
        throws JMSException
    {
	// Each call builds a new connection over the shared administered topics.
	return new TopicConnectionImpl( administeredTopics );
    }

    /* (Non-Javadoc) See corresponding method in TopicConnectionFactory interface. */
    public TopicConnection createTopicConnection( String username, String password )
        throws JMSException
    {
	// ignored
	return new TopicConnectionImpl( administeredTopics );
    }

}
