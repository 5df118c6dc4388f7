package com.zensavik.dataserver.jmsxla;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

/** A Utility class used for traversing "XLA configuration" document, using XPATH query 
 * language.
 *	
 */
public class XMLConfig
{
    Document doc;

    static Class xpathAPIClass=null;
    Object xpathAPI;

    static {
	try {
	    // Any failure here moves on to the fallback, not only ClassNotFoundException. Only a
	    // missing fallback aborts class initialization with a RuntimeException.
	    xpathAPIClass=Class.forName("org.apache.xpath.XPathAPI");
	} catch (Exception e) {
	    try {
		// Fall back to the JDK-internal copy of the class
		xpathAPIClass=Class.forName("com.sun.org.apache.xpath.internal.XPathAPI");
	    } catch (ClassNotFoundException e1) {
		throw new RuntimeException("Internal error: unable to get Apache XPath class (org.apache.xpath.XPathAPI - try adding xalan.jar to the CLASSPATH. Error: "+e1);
	    }
	}
    }

    /** Create a new XMLConfig from a string containing the XML document.
     *  @param docString An XML document.
     */
    public XMLConfig( String docString )
	throws Exception
    {
	doc = parseXML( docString );
	// One XPathAPI instance per config; callSelectNodeIterator invokes its methods by reflection.
	xpathAPI = xpathAPIClass.newInstance();
	if (xpathAPI == null) {
	    String msg = "Error creating Apache XPath API object";
	    System.err.println( msg); 
	    throw new Exception( msg );
	}
    }

    /** Turn a document string into an actual starting point for XPATH traversal.
     *  @param xmlText String containing XML document.
     *  @return A document ready for searching for XPATHs.
     */
    protected Document parseXML( String xmlText ) throws Exception {
	InputSource is 	= new InputSource( new StringReader( xmlText ) );
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	// Namespace awareness is needed for getLocalName in getNamesAndValues. Without it, DOM returns
	// null local names.
	factory.setNamespaceAware( true );
	// Do not resolve external entities or load external DTDs
	factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
	factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
	factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
	DocumentBuilder xdb = factory.newDocumentBuilder();
	Document doc = xdb.parse( is );
	return doc;
    }

    /**
     * Does the supplied node have a text node type?
     * @param n The node to check.
     * @return <code>true</code>, iff the node is of text node type, <code>false</code> otherwise.
     */
    static boolean isTextNode( Node n ) {
	if (n == null)
	    return false;
	short nodeType = n.getNodeType();
	// CDATA sections count as text, so a value written as CDATA reads the same as plain text.
	return nodeType == Node.CDATA_SECTION_NODE || nodeType == Node.TEXT_NODE;
    }

    /**
     * Does the supplied node have a attribute node type?
     * @param n The node to check.
     * @return <code>true</code>, iff the node is of attribute node type, <code>false</code> otherwise.
     */
    static boolean isAttributeNode( Node n ) {
	if (n == null)
	    return false;
	else 
	    return n.getNodeType() == Node.ATTRIBUTE_NODE;
    }

    /** Make call to
     * <code>NodeIterator selectNodeIterator(Node contextNode, String str) throws TransformerException
     * </code>
     * method using reflection (to avoid static linking), and return results.
     * @param doc Document
     * @param expr Expression
     */
    NodeIterator callSelectNodeIterator( Document doc, String expr ) 
	throws Exception 
    {
	Class [] argClasses = {Node.class,String.class};
	// The method is looked up again on every call. Exceptions thrown inside it arrive wrapped in
	// InvocationTargetException.
	Method selectNodeIterator=xpathAPIClass.getMethod("selectNodeIterator", argClasses);
	Object [] argObjs = {doc,expr};
	NodeIterator iterator = (NodeIterator) selectNodeIterator.invoke(xpathAPI,argObjs); 
	return iterator;
    }


    /** Get String by path/to/nodes. Non-text and non-attribute nodes are skipped;
     * the value of the last matching node is returned, joined with any
     * consecutive text siblings.
     * @param xpathExpr 	Apache XPath expression for the nodes.
     * @return String field.
     */
    public String getStringValue( String xpathExpr ) throws Exception {
        StringBuffer sb = null;
	NodeIterator iterator = callSelectNodeIterator( doc, xpathExpr );
	Node n;
	// Each match replaces sb. For text matches "x" then "y" the result is "y", and with no match
	// it is null.
	while ( (n = iterator.nextNode() ) != null) {
	    if (isTextNode( n ) ||
		 isAttributeNode( n )
		) {
		sb = new StringBuffer (n.getNodeValue());
		Node next = n.getNextSibling();
		// Rejoins text split across adjacent nodes. For example, text "ab" followed by CDATA "cd"
		// gives "abcd".
		while (isTextNode( next )) {
		    sb.append( next.getNodeValue() );
		    next = next.getNextSibling();
		}
	    } else {
		continue;
	    }
	}
	if (sb != null)
	    return sb.toString();
	else return null;
    }

    /** Get list path/to/nodes.
     * @param xpathExpr Apache XPath expression for the nodes.
     * @return List of values.
     */
    public List getListValue( String xpathExpr ) throws Exception {
	List ll = new LinkedList();
	NodeIterator iterator = callSelectNodeIterator( doc, xpathExpr );
	Node n;
	while ( (n = iterator.nextNode() ) != null) {
	    // Unlike getStringValue, every match is kept in document order, and each adjacent text
	    // sibling becomes its own entry. No match gives an empty list.
	    if (isTextNode( n )) {
		ll.add( n.getNodeValue() );
		Node next = n.getNextSibling();
		while (isTextNode( next )) {
		    ll.add( next.getNodeValue() );
		    next = next.getNextSibling();
		}
	    } else if (isAttributeNode( n )) {
		ll.add( n.getNodeValue() );
	    } else {
		continue;
	    }
	}
	return ll;
    }

    /** Get list path/to/nodes.
     * @param xpathExpr Apache XPath expression for the nodes.
     * @return List of values.
     */
    public List getNamesAndValues( String xpathExpr ) throws Exception {
	List ll = new LinkedList();
	NodeIterator iterator = callSelectNodeIterator( doc, xpathExpr );
	Node n;
	while ( (n = iterator.nextNode() ) != null) {
	    if (isTextNode( n )) {
		// Text values are named by the local name of their parent element, attributes by their
		// own. Both <port>80</port> and port="80" give the pair (port, 80).
		ll.add( new NameValuePair( n.getParentNode().getLocalName(), n.getNodeValue() ) );
		Node next = n.getNextSibling();
		while (isTextNode( next )) {
		    ll.add( new NameValuePair( n.getParentNode().getLocalName(), next.getNodeValue() ) );
		    next = next.getNextSibling();
		}
	    } else if (isAttributeNode( n )) {
		ll.add( new NameValuePair( n.getLocalName(), n.getNodeValue() ) );
	    } else {
		continue;
	    }
	}
	return ll;
    }
}
