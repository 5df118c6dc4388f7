/*
 * Provides a read-only JNDI context over the map of administered topics. Only lookup resolves
 * names: the fixed factory name yields a new TopicConnectionFactoryImpl given the same map, and
 * any key of the map yields a new DestinationImpl, so each call builds a fresh object. The link
 * lookups delegate to lookup. Binding, renaming, listing, subcontext, parser and compose methods
 * throw OperationNotSupportedException. The environment is a Hashtable that callers may edit, but
 * lookup never reads it.
 */
package com.zensavik.dataserver.jmsxla;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
    Implementation of the JNDI Context interface. Looks up the
    TopicConnectionFactory and the administered topics of the JMS/XLA
    configuration file; the context is read-only.
 */
public class SimpleContext implements Context {

    /** Name under which the topic connection factory is looked up. */
    static final String TOPIC_CONNECTION_FACTORY = "TopicConnectionFactory";

    static Logger log = 
	Logger.getLogger("com.zensavik.dataserver.jmsxla");

    /**
     * The map is handed on to each factory and destination as is, not copied. It maps topic names
     * to the Properties that DestinationImpl reads.
     */
    Map administeredTopics;
    Hashtable environment = new Hashtable();

    public SimpleContext(Map administeredTopics) {
	this.administeredTopics = administeredTopics;
    }

    public Object lookup(String name) throws NamingException {
	log.finer("lookup " + name);
	// The factory name is tested first, so a topic keyed under that same name could never be
	// looked up. Calling equals on the constant also makes a null name safe here.
	if (TOPIC_CONNECTION_FACTORY.equals(name))
	    return(new TopicConnectionFactoryImpl(administeredTopics));
	// A null name skips the map and ends in NameNotFoundException. For example, lookup("TopicA")
	// with a TopicA key returns a DestinationImpl, while an unknown name falls through to the
	// throw below.
	if (name != null && administeredTopics.containsKey(name)) {
	    try {
		return(new DestinationImpl(name, administeredTopics));
	    } catch (JMSException ex) {
		// A key mapped to null passes containsKey, but the DestinationImpl constructor throws
		// InvalidDestinationException for it. That exception is rethrown here as a NamingException
		// whose root cause is the JMS error.
		NamingException namingException = new NamingException(ex.getMessage());
		namingException.setRootCause(ex);
		throw(namingException);
	    }
	}
	throw new NameNotFoundException("Name '" + name + "' not found");
    }

    public Object lookup(Name name) throws NamingException {
	// A Name is resolved through its string form, so the same single-string rules apply.
	return(lookup(name.toString()));
    }

    /**
     * The context holds no links, so resolving a link is the same as an ordinary lookup.
     */
    public Object lookupLink(String name) throws NamingException {
	return(lookup(name));
    }

    public Object lookupLink(Name name) throws NamingException {
	return(lookup(name));
    }

    /**
     * Every binding change is rejected, which keeps the contents fixed to the map given at
     * construction.
     */
    public void bind(Name name, Object obj) throws NamingException {
	throw new OperationNotSupportedException("bind not supported");
    }

    public void bind(String name, Object obj) throws NamingException {
	throw new OperationNotSupportedException("bind not supported");
    }

    public void rebind(Name name, Object obj) throws NamingException {
	throw new OperationNotSupportedException("rebind not supported");
    }

    public void rebind(String name, Object obj) throws NamingException {
	throw new OperationNotSupportedException("rebind not supported");
    }

    public void unbind(Name name) throws NamingException {
	throw new OperationNotSupportedException("unbind not supported");
    }

    public void unbind(String name) throws NamingException {
	throw new OperationNotSupportedException("unbind not supported");
    }

    public void rename(Name oldName, Name newName) throws NamingException {
	throw new OperationNotSupportedException("rename not supported");
    }

    public void rename(String oldName, String newName) throws NamingException {
	throw new OperationNotSupportedException("rename not supported");
    }

    /**
     * Enumerating names is not offered, so callers must know the factory name or a topic name.
     */
    public NamingEnumeration list(Name name) throws NamingException {
	throw new OperationNotSupportedException("list not supported");
    }

    public NamingEnumeration list(String name) throws NamingException {
	throw new OperationNotSupportedException("list not supported");
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
	throw new OperationNotSupportedException("listBindings not supported");
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
	throw new OperationNotSupportedException("listBindings not supported");
    }

    public void destroySubcontext(Name name) throws NamingException {
	throw new OperationNotSupportedException("destroySubcontext not supported");
    }

    public void destroySubcontext(String name) throws NamingException {
	throw new OperationNotSupportedException("destroySubcontext not supported");
    }

    public Context createSubcontext(Name name) throws NamingException {
	throw new OperationNotSupportedException("createSubcontext not supported");
    }

    public Context createSubcontext(String name) throws NamingException {
	throw new OperationNotSupportedException("createSubcontext not supported");
    }

    public NameParser getNameParser(Name name) throws NamingException {
	throw new OperationNotSupportedException("getNameParser not supported");
    }

    public NameParser getNameParser(String name) throws NamingException {
	throw new OperationNotSupportedException("getNameParser not supported");
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
	throw new OperationNotSupportedException("composeName not supported");
    }

    public String composeName(String name, String prefix) throws NamingException {
	throw new OperationNotSupportedException("composeName not supported");
    }

    /**
     * Like Hashtable.put, this returns the previous value of the property, or null if it had none.
     */
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
	return(environment.put(propName, propVal));
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
	return(environment.remove(propName));
    }

    /**
     * The table itself is returned, not a copy, so changes made by the caller show up in this
     * context.
     */
    public Hashtable getEnvironment() throws NamingException {
	return(environment);
    }

    /**
     * Nothing is held that needs releasing.
     */
    public void close() throws NamingException {
    }

    /**
     * The context has no place in a wider namespace, so its full name is empty.
     */
    public String getNameInNamespace() throws NamingException {
	return("");
    }
}
