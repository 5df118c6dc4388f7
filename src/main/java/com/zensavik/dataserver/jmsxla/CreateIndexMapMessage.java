package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;

/** Map message wrapping a create index DDL descriptor. 
*/
class CreateIndexMapMessage extends BasicStaticDDLMapMessage 
{
    /* Fields. */
    private static XlaFields xlaFields = new XlaFields();

    /* Initialize fields (name, type, offset). */
    static {
	xlaFields.add ( "TBLOWNER", 1004,  31 );
	xlaFields.add ( "TBLNAME" , 1004,  0  );
	xlaFields.add ( "IXNAME" , 1004,  62 );
	xlaFields.add ( "INDEX_TYPE" , 1005,  228 );
	xlaFields.add ( "INDEX_METHOD" , 1005,  93 );
	xlaFields.add ( "UNIQUE" , 1006,  229 );
    }

    CreateIndexMapMessage( XlaMetadata meta,ByteBuffer updDesc,XlaSubscriber sub ) {
	super( xlaFields,updDesc,sub );
	this.metadata = meta;
    }

    /** Add HASH_PAGES for a hash index, and the COLUMNS of the index. */
    void prepare() throws JMSException {
	if ("H".equals( fields.get( "INDEX_METHOD" ) ))
	    fields.put( "HASH_PAGES", new Integer( buf.getInt( tuple1BeginPos + 232 ) ) );
	int nixcols = buf.getInt( tuple1BeginPos + 96 );
	List names = new ArrayList();
	for (int i = 0; i < nixcols; i++) {
	    int colNum = buf.getInt( tuple1BeginPos + 100 + 4 * i );
	    names.add( metadata.getColDesc().getColName( colNum - 1 ) );
	}
	fields.put( "COLUMNS", joinNames( names ) );
    }
}
