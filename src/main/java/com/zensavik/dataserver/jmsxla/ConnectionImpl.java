package com.zensavik.dataserver.jmsxla;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;

/** 
 * Internal implementation of Connection. Starts, stops and closes
 * the sessions made on it.
 */
public class ConnectionImpl implements Connection
{
    /** Administered topics: topic name to topic properties. */
    Map administeredTopics;

    /** Sessions made on this connection. */
    private Vector sessions = new Vector();

    /**
     * The client ID is only stored; nothing here uses it.
     */
    private String clientID;
    private ExceptionListener exceptionListener;
    private boolean started = false;
    /**
     * Once closed, start, stop and new sessions throw, and a further close does nothing.
     */
    private boolean closed = false;

    /** Constructor. */
    ConnectionImpl( Map administeredTopics ) throws JMSException {
	this.administeredTopics = administeredTopics;
    }

    /** Register a new session; it starts if this connection is started. */
    synchronized void initializeSession( SessionImpl session ) throws JMSException
    {
	if (closed)
	    throw new javax.jms.IllegalStateException("Connection is closed");
	sessions.add( session );
	// A session made on a started connection starts at once; otherwise it waits for start().
	if (started)
	    session.start();
    }

    /* (Non-Javadoc) See corresponding method in Connection interface. */
    public Session createSession( boolean transacted, int acknowledgeMode )
	throws JMSException
    {
	// Registration may start the session, so it must go through initializeSession.
	SessionImpl impl = new SessionImpl( transacted, acknowledgeMode, this );
	initializeSession( impl );
	return impl;
    }

    /* (Non-Javadoc) See corresponding method in Connection interface. */
    public String getClientID() throws JMSException
    {
	return clientID;
    }

    /* (Non-Javadoc) See corresponding method in Connection interface. */
    public void setClientID( String clientID ) throws JMSException
    {
	this.clientID = clientID;
    }

    /* (Non-Javadoc) See corresponding method in Connection interface. */
    public ConnectionMetaData getMetaData() throws JMSException
    {
	throw new JMSException("getMetaData() not implemented");
    }

    /* (Non-Javadoc) See corresponding method in Connection interface. */
    public ExceptionListener getExceptionListener() throws JMSException
    {
	return exceptionListener;
    }

    /* (Non-Javadoc) See corresponding method in Connection interface. */
    public void setExceptionListener( ExceptionListener listener ) throws JMSException
    {
	this.exceptionListener = listener;
    }

    /* (Non-Javadoc) See corresponding method in Connection interface. */
    public synchronized void start() throws JMSException
    {
	if (closed)
	    throw new javax.jms.IllegalStateException("Connection is closed");
	// The flag is set only after every session has started, so if one start throws, the connection
	// stays not started.
	for (Enumeration n = sessions.elements(); n.hasMoreElements(); )
	    ((SessionImpl) n.nextElement()).start();
	started = true;
    }

    /* (Non-Javadoc) See corresponding method in Connection interface. */
    public synchronized void stop() throws JMSException
    {
	if (closed)
	    throw new javax.jms.IllegalStateException("Connection is closed");
	// The flag is cleared before the sessions stop, so a session registered later does not start.
	started = false;
	for (Enumeration n = sessions.elements(); n.hasMoreElements(); )
	    ((SessionImpl) n.nextElement()).stop();
    }

    /* (Non-Javadoc) See corresponding method in Connection interface. */
    public synchronized void close() throws JMSException
    {
	// Closing twice is allowed; the second call returns at once.
	if (closed)
	    return;
	for (Enumeration n = sessions.elements(); n.hasMoreElements(); )
	    ((SessionImpl) n.nextElement()).close();
	// After close, the connection keeps no sessions.
	sessions.clear();
	started = false;
	closed = true;
    }

    /* (Non-Javadoc) See corresponding method in Connection interface. */
    public ConnectionConsumer createConnectionConsumer( Destination destination, String messageSelector,
							ServerSessionPool sessionPool, int maxMessages )
	throws JMSException
    {
	throw new JMSException("not implemented");
    }

    /* (Non-Javadoc) See corresponding method in Connection interface. */
    public ConnectionConsumer createDurableConnectionConsumer( Topic topic, String subscriptionName,
							       String messageSelector,
							       ServerSessionPool sessionPool, int maxMessages )
	throws JMSException
    {
	throw new JMSException("not implemented");
    }
}
