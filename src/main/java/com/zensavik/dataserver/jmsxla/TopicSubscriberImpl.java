package com.zensavik.dataserver.jmsxla;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class TopicSubscriberImpl extends MessageConsumerImpl	implements TopicSubscriber 
{
    /** Constructor. */
    public TopicSubscriberImpl(DestinationImpl destination,	SessionImpl session,	String name)
	throws JMSException
    {
	super(destination,session,name);
    }
    
    /* (Non-Javadoc) See corresponding method in TopicSubscriber interface. */
    public Topic getTopic()
    {
	// Throws ClassCastException if the subscriber was built with a destination that is not a
	// Topic.
	return (Topic) destination;
    }
    
    /* (Non-Javadoc) See corresponding method in TopicSubscriber interface. */
    public boolean getNoLocal()
	throws JMSException
    {	
	// Always false; noLocal is not supported.
	return false;
    }
}
