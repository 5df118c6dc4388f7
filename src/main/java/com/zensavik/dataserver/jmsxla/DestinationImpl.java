package com.zensavik.dataserver.jmsxla;

import java.util.Map;
import java.util.Properties;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Topic;

/** 
 * Implementation of the JMS Topic interface. A topic is an administered
 * object of the JMS/XLA configuration file; it carries the connection
 * string of its datastore and the XLA prefetch count.
 */
public class DestinationImpl implements Topic
{
    /** Number of XLA records fetched at a time when the topic sets none. */
    static final int DEFAULT_XLA_PREFETCH = 100;

    private String topicName;
    private Properties properties;

    /** 
     * Constructor.
     * @param topicName Name of the topic.
     * @param administeredTopics Administered topics: topic name to topic properties.
     * @exception InvalidDestinationException The topic is not administered.
     */
    public DestinationImpl( String topicName, Map administeredTopics ) throws JMSException
    {
	// A null map makes every topic unknown.
	properties = (administeredTopics == null) ? null 
	    : (Properties) administeredTopics.get( topicName );
	// Throws before the name is set, so no half-built destination escapes.
	if (properties == null)
	    throw new InvalidDestinationException("Unknown topic '" + topicName + "'");
	this.topicName = topicName;
    }

    /* (Non-Javadoc) See corresponding method in Topic interface. */
    public String getTopicName() throws JMSException
    {
	return topicName;
    }

    /** Return the connection string of the topic's datastore. */
    public String getConnectionString()
    {
	// Null when the topic's properties have no connectionString entry.
	return properties.getProperty( "connectionString" );
    }

    /** Return the number of XLA records fetched at a time. */
    public int getXlaPrefetch()
    {
	String prefetch = properties.getProperty( "xlaPrefetch" );
	// A missing xlaPrefetch gives 100. Surrounding blanks are trimmed; any other non-numeric text
	// makes parseInt throw NumberFormatException.
	return (prefetch == null) ? DEFAULT_XLA_PREFETCH : Integer.parseInt( prefetch.trim() );
    }

    public String toString()
    {
	return topicName;
    }
}
