package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;

/** Map message wrapping a truncate table DDL descriptor. 
*/
class TruncateTableMapMessage extends BasicStaticDDLMapMessage 
{
    /* Fields. */
    private static XlaFields xlaFields = new XlaFields();

    /* Initialize fields (name, type, offset). */
    static {
	// Registered once per class. Every instance shares these two name fields, read at the given
	// offsets of the descriptor.
	xlaFields.add ( "OWNER", TT_NAME,  TTXLA_ttXlaTruncateTableTup_t_tblOwner_OFF );
	xlaFields.add ( "NAME" , TT_NAME,  TTXLA_ttXlaTruncateTableTup_t_tblName_OFF  );
    }

    public static XlaFields getXlaFields()
    {
        return xlaFields;
    }

    TruncateTableMapMessage( ByteBuffer updDesc,XlaSubscriber sub ) {
	super( xlaFields,updDesc,sub );
    }

}
