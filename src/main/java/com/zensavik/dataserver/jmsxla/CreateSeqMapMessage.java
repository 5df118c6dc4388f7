package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;

/** Map message wrapping a create sequence DDL descriptor. 
*/
class CreateSeqMapMessage extends BasicStaticDDLMapMessage 
{
    /* Fields. */
    private static XlaFields xlaFields = new XlaFields();

    /* Initialize fields (name, type, offset). */
    static {
	xlaFields.add ( "OWNER", 1004,  31 );
	xlaFields.add ( "NAME" , 1004,  0  );
	xlaFields.add ( "CYCLE", 1006,  62 );
	xlaFields.add ( "INCREMENT", 1008,  80 );
	xlaFields.add ( "MIN_VALUE", 1008,  64 );
	xlaFields.add ( "MAX_VALUE", 1008,  72 );
    }

    CreateSeqMapMessage( ByteBuffer updDesc,XlaSubscriber sub ) {
	super( xlaFields,updDesc,sub );
    }

}
