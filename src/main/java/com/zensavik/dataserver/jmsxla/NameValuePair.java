package com.zensavik.dataserver.jmsxla;

/**
   Helper class holding the name and the value of an XML attribute.
 */
public class NameValuePair {

    private String name;
    private String value;

    /**
     * No setters exist, so name and value are fixed at construction.
     */
    NameValuePair(String name, String value) {
	this.name = name;
	this.value = value;
    }

    public String getName() {
	return(name);
    }

    public String getValue() {
	return(value);
    }
}
