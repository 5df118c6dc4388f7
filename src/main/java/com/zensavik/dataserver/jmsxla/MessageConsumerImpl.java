/*
 * Connects one XLA subscriber, which reads a bookmark, to the JMS receive and listener calls. The
 * constructor builds the subscriber from the topic's connection string and prefetch, the session's
 * acknowledge mode and a new ReferenceWatcher, then wraps it in a SyncReceiveHelper. The
 * subscriber calls back onMessage, which hands each message to the listener if one is set and
 * otherwise queues it for receive. start and stop gate a daemon listener thread that runs the
 * subscriber's event loop. Closing stops that thread, closes the helper and the subscriber, and
 * releases the bookmark name in the session.
 */
package com.zensavik.dataserver.jmsxla;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

/** 
   Implementation of the JMS MessageConsumer interface. A consumer owns
   an XLA subscriber on a bookmark; messages are received synchronously
   through a SyncReceiveHelper, or handed to a MessageListener on a
   delivery thread.
 */
public class MessageConsumerImpl implements MessageConsumer {

    static Logger log = 
	Logger.getLogger("com.zensavik.dataserver.jmsxla");

    DestinationImpl destination;
    SessionImpl session;
    /** Name of the bookmark (durable subscription). */
    String name;
    XlaSubscriber subscriber;
    private SyncReceiveHelper receiveHelper;
    private ReferenceWatcher refWatcher;
    private MessageListener messageListener = null;
    private Thread listenerThread = null;
    /**
     * started and closed are only read or written while holding this object's monitor, either
     * through isStarted and isClosed or inside synchronized blocks.
     */
    private boolean started = false;
    private boolean closed = false;

    /**
     * Constructor.
     * @param destination The topic.
     * @param session The session owning the consumer.
     * @param name The bookmark (subscription) name.
     */
    public MessageConsumerImpl(DestinationImpl destination, SessionImpl session,
			       String name)
	throws JMSException {
	this.destination = destination;
	this.session = session;
	this.name = name;
	this.refWatcher = new ReferenceWatcher();
	// The consumer passes itself so that the subscriber can call onMessage on it.
	this.subscriber = new XlaSubscriber(getConnstr(), name, 
					    destination.getXlaPrefetch(),
					    session.acknowledgeMode, this,
					    destination, refWatcher);
	this.receiveHelper = new SyncReceiveHelper(subscriber);
    }

    /** Return the connection string of the topic. */
    String getConnstr() {
	return(destination.getConnectionString());
    }

    public String getMessageSelector() throws JMSException {
	checkClosed();
	// Message selectors are not supported, so an open consumer always reports null.
	return(null);
    }

    public synchronized MessageListener getMessageListener() {
	return(messageListener);
    }

    public void setMessageListener(MessageListener listener) 
	throws JMSException {
	checkClosed();
	// The old thread is stopped before the listener changes. With a null listener, no listener
	// thread remains afterwards.
	stopListenerThread();
	synchronized (this) {
	    messageListener = listener;
	}
	if (listener != null && isStarted())
	    startListenerThread();
    }

    public Message receive() throws JMSException {
	checkClosed();
	return(receiveHelper.receive());
    }

    public Message receive(long timeout) throws JMSException {
	checkClosed();
	return(receiveHelper.receive(timeout));
    }

    public Message receiveNoWait() throws JMSException {
	checkClosed();
	// The helper gets -1 rather than 0, because in JMS a receive timeout of 0 means wait without
	// limit.
	return(receiveHelper.receive(-1));
    }

    /** Hand a message to the listener, or queue it for receive(). */
    void onMessage(Message msg) {
	// The listener is read once under the lock, so a concurrent setMessageListener cannot change
	// it between the null test and the call.
	MessageListener listener = getMessageListener();
	if (listener != null)
	    listener.onMessage(msg);
	else
	    receiveHelper.deliverMessage(msg);
    }

    /** Start delivery of messages. */
    void start() throws JMSException {
	if (isClosed())
	    return;
	subscriber.start();
	synchronized (this) {
	    started = true;
	}
	// The listener thread starts only if a listener is set. Otherwise messages reach receive
	// through the helper.
	if (getMessageListener() != null)
	    startListenerThread();
    }

    /** Stop delivery of messages. */
    void stop() throws JMSException {
	if (isClosed())
	    return;
	synchronized (this) {
	    // The flag is cleared first, so a concurrent setMessageListener sees the consumer as
	    // stopped and does not start a new thread while this one is being stopped.
	    started = false;
	}
	stopListenerThread();
	subscriber.stop();
    }

    public void close() throws JMSException {
	closeMaybeDelete(false);
    }

    /** Close the consumer and delete its bookmark. */
    void closeAndDelete() throws JMSException {
	closeMaybeDelete(true);
    }

    private void closeMaybeDelete(boolean delete) throws JMSException {
	// closed is tested and set under one lock, so a repeated or concurrent close returns at once
	// and the cleanup below runs only once.
	synchronized (this) {
	    if (closed)
		return;
	    closed = true;
	}
	// The listener thread stops before the subscriber is closed, so its event loop never runs on a
	// closed subscriber.
	stopListenerThread();
	receiveHelper.close();
	if (delete)
	    subscriber.closeAndDelete();
	else
	    subscriber.close();
	// The bookmark name is released in the session whether or not the bookmark was deleted.
	session.markBookmarkUnused(name);
    }

    private synchronized void startListenerThread() {
	// This check keeps at most one listener thread per consumer.
	if (listenerThread != null)
	    return;
	listenerThread = new Thread("XLA listener " + name) {
		public void run() {
		    try {
			// A failure of the event loop is logged and ends the thread. It does not reach the
			// caller.
			subscriber.waitAndProcessEvents();
		    } catch (Exception ex) {
			log.log(Level.SEVERE, "XLA listener of bookmark " + name + " failed", ex);
		    }
		}
	    };
	// As a daemon, the thread does not keep the JVM alive.
	listenerThread.setDaemon(true);
	listenerThread.start();
    }

    private void stopListenerThread() throws JMSException {
	Thread thread;
	synchronized (this) {
	    // The field is swapped under the lock, but the join runs outside it. The thread's
	    // onMessage calls the synchronized getMessageListener, so joining while holding the
	    // monitor could deadlock.
	    thread = listenerThread;
	    listenerThread = null;
	}
	if (thread == null)
	    return;
	try {
	    subscriber.doExit(thread);
	    // A listener that stops or closes its own consumer runs on this thread, and joining itself
	    // would never return.
	    if (thread != Thread.currentThread())
		thread.join();
	} catch (Exception ex) {
	    JMSException e = new JMSException("Cannot stop the XLA listener: " + ex);
	    e.setLinkedException(ex);
	    throw e;
	}
    }

    private synchronized boolean isStarted() {
	return(started);
    }

    private synchronized boolean isClosed() {
	return(closed);
    }

    private void checkClosed() throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Consumer is closed");
    }
}
