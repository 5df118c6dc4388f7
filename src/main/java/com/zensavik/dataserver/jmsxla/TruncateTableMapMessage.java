package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;

/** Map message wrapping a truncate table DDL descriptor. 
*/
class TruncateTableMapMessage extends BasicStaticDDLMapMessage 
{
    /* Fields. */
    private static XlaFields xlaFields = new XlaFields();

    /* Initialize fields (name, type, length). */
    static {
	xlaFields.add ( "OWNER", 1004,  31 );
	xlaFields.add ( "NAME" , 1004,  0  );
    }

    public static XlaFields getXlaFields()
    {
        return xlaFields;
    }

    TruncateTableMapMessage( ByteBuffer updDesc,XlaSubscriber sub ) {
	super( xlaFields,updDesc,sub );
    }

}
