/*
 * Walks a String array in order as an Enumeration; a null array counts as empty, and calling
 * nextElement past the end throws ArrayIndexOutOfBoundsException.
 */
package com.zensavik.dataserver.jmsxla;

import java.util.Enumeration;

/**
   Helper class used to represent a string enumeration.
 */
public class StringEnumeration implements Enumeration {

    String[] elements;
    int curPos=0;

    StringEnumeration(String[] elements) {
	this.elements = elements;
    }

    public boolean hasMoreElements() {
	if (elements == null)
	    return(false);

	return(curPos < elements.length);
    }

    public Object nextElement() {
	return(elements[curPos++]);
    }

}
