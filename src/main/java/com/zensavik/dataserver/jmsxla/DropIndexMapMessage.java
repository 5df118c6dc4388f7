package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;

/** Map message wrapping a drop index DDL descriptor. 
*/
class DropIndexMapMessage extends BasicStaticDDLMapMessage 
{
    /* Fields. */
    private static XlaFields xlaFields = new XlaFields();

    /* Initialize fields (name, type, offset). */
    static {
	xlaFields.add ( "OWNER", 1004,  31 );
	xlaFields.add ( "TABLE_NAME", 1004,  0  );
	xlaFields.add ( "INDEX_NAME", 1004,  62 );
    }

    DropIndexMapMessage( ByteBuffer updDesc,XlaSubscriber sub ) {
	super( xlaFields,updDesc,sub );
    }

}
