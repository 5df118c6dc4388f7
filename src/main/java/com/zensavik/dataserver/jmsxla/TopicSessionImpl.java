/*
 * Topic session that hands its transacted flag, acknowledge mode and connection to SessionImpl. It
 * only consumes: it refuses non-durable subscribers, subscribers with selectors or a noLocal flag,
 * and publishers, each time by throwing a JMSException.
 */
package com.zensavik.dataserver.jmsxla;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class TopicSessionImpl extends SessionImpl	implements TopicSession {
    
    /** Constructor. */
    public TopicSessionImpl(boolean transacted,int acknowledgeMode,ConnectionImpl connection)
	throws JMSException
    {
	super(transacted,acknowledgeMode,connection);
    }
    
    /* (Non-Javadoc) See corresponding method in TopicSession interface. */
    public TopicSubscriber createSubscriber(Topic topic) throws JMSException
    {
	// Fails for every topic, so topic consumers from this session come only through the
	// createDurableSubscriber path that the message names.
	throw new JMSException
	    ( "createSubscriber(Topic topic) not implemented - Non-durable subscriptions are not supported. Use createDurableSubscriber() instead." );
    }
    
    /* (Non-Javadoc) See corresponding method in TopicSession interface. */
    public TopicSubscriber createSubscriber(Topic topic, String messageSelector, boolean NoLocal)
	throws JMSException
    {
	// Fails even when the selector is null and noLocal is false.
	throw new JMSException
	    ( "createSubscrber(Topic topic, String messageSelector, boolean NoLocal) not implemented - Message selectors are not supported." );
    }
    
    /* (Non-Javadoc) See corresponding method in TopicSession interface. */
    public TopicPublisher createPublisher(Topic topic) throws JMSException
    {
	// Publishing is refused for any topic, including null.
	throw new JMSException( "createPublisher(Topic topic) not implemented - Publishers are not supported." );
    }	
}
