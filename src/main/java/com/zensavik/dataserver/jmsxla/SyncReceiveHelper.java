package com.zensavik.dataserver.jmsxla;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;

/** 
 * For the JMS synchronous receive method. 
 *	
 */
public class SyncReceiveHelper
{

    /** Logger handle. */
    static Logger log = Logger.getLogger ("com.zensavik.dataserver.jmsxla");

    /** Queue to hold the updates produced by the Reader thread. */
    List queue = new ArrayList ();

    /** Handle to the subscriber - for proxying the calls. */
    XlaSubscriber subscriber;

    /** Last message delivered. */
    private Message lastMessage;

    /** Indication that the subscriber has been closed. */
    private boolean closed = false;

    /** Exception - if reported by the readerthread. */
    private JMSException except = null;

    /** The current message. */
    Message currentReceivedMessage ;

    /**
     * Create a helper for the given consumer. Note - a consumer may
     * have its own helper!
     * @param subscriber - the XLA subscriber/consumer.
     */
    public SyncReceiveHelper (XlaSubscriber subscriber)
    {
	this.subscriber = subscriber;
    }

    /** Put the latest message in the queue for use by a consumer's receive() method.
     * @param msg Message to deliver to the consumers.
     */
    void deliverMessage (Message msg)
    {
	queue.add (msg);
    }
    
    /** Note an exception.
     * @param except Exception being delivered to the consumers.
     */
    protected void gotException (JMSException except)
    {
	this.except = except;
    }

    /** Indicate that the consumer has been closed. */
    void close()
    {
	
	// Clearing drops undelivered messages. From now on every receive call returns null.
	setClosed( true );
	queue.clear();
    }

    /** Receive a message. */
    Message receive() throws JMSException
    {
	return receive (0);
    }

    /** Receive a message. */
    Message receive (long timeout) throws JMSException
    {
	if (isClosed())
	    return null;
	
	// Only an empty queue triggers a fetch from the subscriber, so messages already queued are
	// handed out first, without waiting.
	if (queue.isEmpty())
	    subscriber.getXlaUpdates (timeout);

	// Closed is checked again after the fetch, because close may run on another thread while it
	// waits. A close takes precedence over a stored exception.
	if (isClosed())
	    return null; // we have been asynchronously closed!
	else if (except != null)
	    throw new JMSException (except.getMessage());
	else if (queue.isEmpty())  // either no messages, or a timeout
	    return null;
	else
	{
	    // Messages leave in the order they were added; the one removed is kept for getLastMessage.
	    lastMessage = (Message) queue.remove (0);
	    return lastMessage;
	}
    }

    // The following instances are synchronized as they may be 
    // called also from the Reader thread. 
    //

    private synchronized boolean isClosed()
    {
	return closed;
    }

    private synchronized void setClosed( boolean closed )
    {
	this.closed = closed;
    }

    synchronized Message getLastMessage()
    {
	return lastMessage;
    }
    
}
