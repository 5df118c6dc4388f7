/*
 * A JMS session that supports only durable topic subscribers: most factory, transaction and
 * listener methods check the closed flag and then throw JMSException. Subscriptions live in the
 * static name2sub map, which every session shares and which is keyed by subscription name; each
 * value is a three-slot array holding the subscriber, the connection string and the topic name.
 * createDurableSubscriber registers subscribers, and unsubscribe removes them, either by closing
 * the live subscriber or by deleting the database bookmark over JDBC. start, stop and close pass
 * through to the consumers held by weak reference. Methods that take both locks take this before
 * name2sub.
 */
package com.zensavik.dataserver.jmsxla;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

/** 
   Implementation of the JMS Session interface.
 */
public class SessionImpl implements Session {
    
    /**
     * Logger under the package name, so one logging level setting covers the whole package.
     */
    static Logger log = 
	Logger.getLogger("com.zensavik.dataserver.jmsxla");

    /**
     * Owning connection; createTopic reads its administeredTopics map to build destinations.
     */
    ConnectionImpl connection;
    // XLA subscriber owned by this session
    private XlaSubscriber xlaSubscriber;
    /**
     * Stored as given by the constructor and returned unchanged by getAcknowledgeMode.
     */
    int acknowledgeMode;
    /**
     * Set by start and cleared by stop; createDurableSubscriber reads it to decide whether a new
     * subscriber must be started at once.
     */
    private boolean started = false;
    /**
     * Only setClosed(true) writes it, so a closed session stays closed; afterwards most methods
     * throw IllegalStateException, while start, stop and close return quietly.
     */
    boolean closed = false;
    // list of consumers for this session
    private Vector consumers;
    // message listener holder (listeners are not supported)
    MessageListener messageListener = null;

    /**
     * Static, so a subscription name is looked up across every session in the JVM, not just this
     * one; all access synchronizes on the map itself.
     */
    static Map name2sub = new HashMap();
    /**
     * Slot indexes into each name2sub array; a null in slot 0 means a bookmark is still recorded
     * but has no live subscriber.
     */
    private static final int IDX_SUBSCRIPTION = 0;
    private static final int IDX_CONNSTR      = 1;
    private static final int IDX_TOPIC        = 2;

    /**
     * Transacted sessions are refused before any field is set; a new session starts with no
     * consumers and stays stopped until start is called.
     */
    public SessionImpl(boolean transacted, int acknowledgeMode, 
		       ConnectionImpl conn)
	   throws JMSException {
	if (transacted == true)
	    throw new JMSException("Transacted sessions not supported.");
	this.acknowledgeMode = acknowledgeMode;
	this.connection = conn;
	this.consumers = new Vector();
    }

    public BytesMessage createBytesMessage() throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("Session.createBytesMessage() not" +
			       " implemented");
    }

    public MapMessage createMapMessage() throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("Session.createMapMessage() not" +
			       " implemented");
    }

    public Message createMessage() throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("Session.createMessage() not" +
			       " implemented");
    }

    public ObjectMessage createObjectMessage() throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("Session.createObjectMessage() not" +
			       " implemented");
    }

    public ObjectMessage createObjectMessage(Serializable object) 
	throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("Session.createObjectMessage() not" +
			       " implemented");
    }

    public StreamMessage createStreamMessage() throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("Session.createStreamMessage() not" +
			       " implemented");
    }

    public TextMessage createTextMessage() throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("Session.createTextMessage() not" +
			       " implemented");
    }

    public TextMessage createTextMessage(String text) 
	throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("Session.createTextMessage() not" +
			       " implemented");
    }

    /**
     * Always false, because the constructor refuses transacted sessions.
     */
    public boolean getTransacted() throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	return(false);
    }

    public int getAcknowledgeMode() throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	return(acknowledgeMode);
    }

    public void commit() throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("commit() not implemented");
    }

    public void rollback() throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("rollback() not implemented");
    }

    /**
     * Starts each consumer that is still reachable; references whose consumer has been collected
     * are skipped but stay in the vector.
     */
    protected synchronized void start() throws JMSException {
	if (isClosed())
	    return;

	// start all consumers in session
	for (Enumeration n=consumers.elements(); n.hasMoreElements(); ) {
	    WeakReference ref = (WeakReference) n.nextElement();
	    MessageConsumerImpl consumer 
		= (MessageConsumerImpl) ref.get();

	    if (consumer != null)
		consumer.start();
	}
	setStarted(true);
    }

    /**
     * Clears the flag before stopping consumers; because stop and createDurableSubscriber both
     * lock this, no subscriber can be created and started in between.
     */
    protected synchronized void stop() throws JMSException {
	if (isClosed())
	    return;

	setStarted(false);

	// stop all consumers in session
	for (Enumeration n=consumers.elements(); n.hasMoreElements(); ) {
	    WeakReference ref = (WeakReference) n.nextElement();
	    MessageConsumerImpl consumer 
		= (MessageConsumerImpl) ref.get();

	    if (consumer != null)
		consumer.stop();
	}
    }

    /**
     * Closes every consumer that is still reachable and then marks the session closed; a second
     * call returns at once; entries in name2sub are left in place.
     */
    public synchronized void close() throws JMSException {
	if (isClosed())
	    return;

	// close all consumers in session
	for (Enumeration n=consumers.elements(); n.hasMoreElements(); ) {
	    WeakReference ref = (WeakReference) n.nextElement();
	    MessageConsumerImpl consumer 
		= (MessageConsumerImpl) ref.get();

	    if (consumer != null)
		consumer.close();
	}
	setClosed(true);
    }

    public void recover() throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("recover() not implemented");
    }

    public MessageListener getMessageListener() 
	throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("Session.getMessageListener() not" +
			       " implemented");
    }

    public void setMessageListener(MessageListener listener) 
	throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("Session.setMessageListener() not" +
			       " implemented");
    }

    public void run() {
	throw new RuntimeException("Session.run not implemented.");
    }

    public MessageProducer createProducer(Destination destination) 
	throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("Session.createProducer() not" +
			       " implemented");
    }

    /**
     * Does not check the closed flag; it throws in every case.
     */
    public MessageConsumer createConsumer(Destination destination) 
	throws JMSException {

	throw new JMSException("createConsumer(Destination destination)" +
			       " not implemented - Non-durable subscriptions are" +
			       " not supported. Use" +
			       " createDurableSubscriber() instead.");
    }

    public MessageConsumer createConsumer(Destination destination, String messageSelector) 
	throws JMSException {

	throw new JMSException("createConsumer(Destination destination, String messageSelector)" +
			       " not implemented");
    }

    public MessageConsumer createConsumer(Destination destination, 
					  String messageSelector,		   
					  boolean NoLocal) 
	throws JMSException {

	throw new JMSException("createConsumer(Destination destination," +
			       " String messageSelector, boolean NoLocal)" +
			       " not implemented - Message selectors are not supported.");
    }

    public Queue createQueue(String queueName) throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("createQueue(String queueName)" +
			       " not implemented - Queues are not supported.");
    }

    /**
     * Builds a DestinationImpl from the name and the connection's administered-topic map.
     */
    public Topic createTopic(String topicName) throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	return(new DestinationImpl(topicName, this.connection.administeredTopics));
    }

    /**
     * Array order must match the IDX_ constants; put replaces any earlier entry under the same
     * name.
     */
    private void putSubscription(String subscription, 
				 TopicSubscriber subscriber,
				 String connstr, String topicName) {
	Object[] subscriptionObj = new Object[] 
	    { subscriber, connstr, topicName };
	synchronized (name2sub) {
	    name2sub.put(subscription, subscriptionObj);
	}
    }

    /**
     * Holds this and then name2sub, so creation and unsubscription of the same name are
     * serialized. Example: "b1" is live on topic T; a request for T throws a duplicate error, and
     * a request for U first unsubscribes "b1" and then registers a new subscriber. If "b1" was
     * marked unused and the request is for T again, no unsubscribe happens and the recorded
     * bookmark name is reused.
     */
    public synchronized TopicSubscriber createDurableSubscriber(Topic topic, String name) 
	throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");


	// A null topic raises InvalidDestinationException, while a null name raises a plain
	// JMSException.
	if (topic == null) {
	    throw new InvalidDestinationException("null topic given");
	}
	if (name == null) {
	    throw new javax.jms.JMSException("null name given");
	}
	TopicSubscriberImpl subscriber = null;

	// sync against subscription store
	synchronized(name2sub) {
	    // lookup to see if name already exists
	    Object[] existingSubscription = 
		(Object[]) name2sub.get(name);
	    if (existingSubscription == null) {
		// new subscription
		subscriber = new TopicSubscriberImpl((DestinationImpl) topic,
						     this,
						     name);
		addConsumer(subscriber);
		putSubscription(name, subscriber, 
				subscriber.getConnstr(),
				topic.getTopicName());
	    } else {
		TopicSubscriberImpl existingSubscriber = (TopicSubscriberImpl) existingSubscription[IDX_SUBSCRIPTION];
		String existingTopicName = (String)
		    existingSubscription[IDX_TOPIC];
		// The duplicate check applies only when a live subscriber already holds the name on the
		// same topic.
		if (existingSubscriber != null &&
		    topic.getTopicName().equals(existingTopicName)) {
		    throw new javax.jms.JMSException
			("Duplicate bookmark name '" +
			 name + "' with same topic '" +
			 existingTopicName + "'");
		}
		// unsubscribe locks this and name2sub again; Java monitors are reentrant, so this thread
		// can take them again without deadlocking.
		if (!topic.getTopicName().equals(existingTopicName)) {
		    // remove existing subscription
		    log.info("Unsubscribing to <" + name + ">");
		    unsubscribe(name);
		}
		subscriber = 
		    new TopicSubscriberImpl((DestinationImpl) topic,
					    this, 
					    name);
		addConsumer(subscriber);
		putSubscription(name, subscriber,
				subscriber.getConnstr(), 
				topic.getTopicName());
	    }
	}
	// need to start newly added TopicSubscriberImpl
	if (isStarted()) {
	    // If the session is not yet started, the subscriber is started later by start(), which
	    // walks the consumers vector.
	    if (subscriber != null)
		subscriber.start();
	}
	return(subscriber);
    }

    /**
     * A WeakReference keeps the session from holding the subscriber reachable;
     * createDurableSubscriber already holds this, so this lock is taken again.
     */
    private void addConsumer(TopicSubscriberImpl consumer) {
	synchronized(this) {
	    consumers.add(new WeakReference(consumer));
	}
    }

    public TopicSubscriber createDurableSubscriber(Topic topic, String name, 
						   String messageSelector, boolean noLocal) 
	throws JMSException {

	// Message selectors not supported 
	throw new JMSException("createDurableSubscriber(Topic, String, String, boolean)" +
			       " not implemented");
    }

    public QueueBrowser createBrowser(Queue queue) 
	throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("createBrowser(Queue)" +
			       " not implemented");
    }

    public QueueBrowser createBrowser(Queue queue, String messageSelector) 
	throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("createBrowser(Queue, String)" +
			       " not implemented");
    }

    DestinationImpl createTemporaryDestination() 
	throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("createTemporaryDestination()" +
			       " not implemented");
    }

    public TemporaryQueue createTemporaryQueue() 
	throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("createTemporaryQueue()" +
			       " not implemented");
    }

    public TemporaryTopic createTemporaryTopic() 
	throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	throw new JMSException("createTemporaryTopic()" +
			       " not implemented");
    }

    /**
     * Clears only the subscriber slot and keeps the connection string and topic, so unsubscribe
     * can later delete the bookmark directly and createDurableSubscriber can reuse the name for
     * the same topic.
     */
    protected void markBookmarkUnused(String bookmark) {
	synchronized(name2sub) {
	    Object obj = name2sub.get(bookmark);
	    if (obj != null) {
		Object[] existingSubscription = (Object[]) obj;
		existingSubscription[IDX_SUBSCRIPTION] = null;
		name2sub.put(bookmark, existingSubscription);
	    }
	}
    }
    /**
     * Loads the JDBC driver by class name, opens a direct connection from connstr, calls the
     * bookmark-deletion procedure and commits. Doubling quotes keeps the name a single literal, so
     * O'Neil becomes 'O''Neil'.
     */
    private void deleteBookmark(String subscriptionName, String connstr) 
	throws JMSException {
	final String jdbcXlaDriver = 
	    "com.zensavik.jdbc.ZensaVikDriver";
	// escape quotes so the name stays a single SQL string literal
	String quotedName = (subscriptionName == null)
	    ? null : subscriptionName.replace("'", "''");
	Connection conn = null;
	try {
	    Class.forName(jdbcXlaDriver);
	    String url = "jdbc:zensavik:direct:" + connstr;
	    conn = 
		DriverManager.getConnection(url);
	    PreparedStatement dbXlaBookmarkStmt = 
		conn.prepareStatement(
				      "call ttXlaDeleteBookmark(" 
				      + "'" + quotedName + "'" + ")");
	    dbXlaBookmarkStmt.execute();
	    conn.commit();
	    dbXlaBookmarkStmt.close();
	    conn.close();
	} catch (ClassNotFoundException ex) {
	    throw new JMSException("Can't find ZensaVik driver (" + jdbcXlaDriver + ")");
	} catch (SQLException ex) {
	    throw new JMSException("Got JDBC exception when trying to delete bookmark '" +
				   subscriptionName + "':\n" + ex);
	} finally {
	    try {
		if (conn != null) conn.close();
	    } catch (SQLException ex) { }
	}
    }

    /**
     * An unknown name throws. When no live subscriber exists, the bookmark is deleted and any
     * failure is ignored; otherwise the subscriber's closeAndDelete is called. Both paths remove
     * the map entry, even when the bookmark deletion failed.
     */
    public synchronized void unsubscribe(String name) throws JMSException {
	if (isClosed())
	    throw new javax.jms.IllegalStateException("Session is closed");

	synchronized(name2sub) {
	    // find the subscriber object with that name
	    Object[] subscription = (Object[]) name2sub.get(name);
	    if (subscription == null) {
		throw new JMSException("Unknown subscription '" 
				       + name + "'");
	    }
	    TopicSubscriberImpl subscriber = 
		(TopicSubscriberImpl) subscription[IDX_SUBSCRIPTION];
	    if (subscriber == null) {
		// unused subscription - directly delete bookmark...
		String connstr = (String) subscription[IDX_CONNSTR];
		try{	    
		    deleteBookmark(name, connstr);
		} catch(Exception e) {
		    // failure to delete the bookmark is ignored
		}
	    } else {
		// subscriber exists, need to shut it down first
		subscriber.closeAndDelete();
	    }
	    name2sub.remove(name);
	}
    }

    /**
     * Synchronized, so the flag written under the session lock is read here.
     */
    private synchronized boolean isClosed() {
	return(closed);
    }

    private synchronized void setClosed(boolean closed) {
	this.closed = closed;
    }

    /**
     * Closes the session when it is garbage-collected; close does nothing if the session is
     * already closed.
     */
    public void finalize() throws Throwable {
	try {
	    close();
	} finally {
	    super.finalize();
	}
    }

    private synchronized boolean isStarted() {
	return(started);
    }

    private synchronized void setStarted(boolean started) {
	this.started = started;
    }
}
