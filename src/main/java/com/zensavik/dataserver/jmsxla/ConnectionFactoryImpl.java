package com.zensavik.dataserver.jmsxla;

import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

/** 
 * Internal implementation of ConnectionFactory. Hands the administered
 * topics of the JMS/XLA configuration file on to its connections.
 */
public class ConnectionFactoryImpl implements ConnectionFactory {

    /** Administered topics: topic name to topic properties. */
    Map administeredTopics;

    /** Constructor. */
    ConnectionFactoryImpl( Map administeredTopics ) {
	// Connections share this map; it is not copied.
	this.administeredTopics = administeredTopics;
    }

    /* (Non-Javadoc) See corresponding method in ConnectionFactory interface. */
    public Connection createConnection()
        throws JMSException
    {
	// Every call makes a new connection with the same topics, and the variant with credentials
	// ignores them.
	return new ConnectionImpl( administeredTopics );
    }

    /* (Non-Javadoc) See corresponding method in ConnectionFactory interface. */
    public Connection createConnection( String username, String password )
        throws JMSException
    {
	// ignored
	return new ConnectionImpl( administeredTopics );
    }

}
