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
	// The order of these calls is the order of the field names the message reports.
	xlaFields.add ( "OWNER", TT_NAME,  TTXLA_ttXlaDropIndexTup_t_tblOwner_OFF );
	xlaFields.add ( "TABLE_NAME", TT_NAME,  TTXLA_ttXlaDropIndexTup_t_tblName_OFF  );
	xlaFields.add ( "INDEX_NAME", TT_NAME,  TTXLA_ttXlaDropIndexTup_t_ixName_OFF );
    }

    /**
     * Every instance shares the one static field table.
     */
    DropIndexMapMessage( ByteBuffer updDesc,XlaSubscriber sub ) {
	super( xlaFields,updDesc,sub );
    }

}
