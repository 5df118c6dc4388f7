/*
 * Decodes a create-sequence record through the inherited static reading alone. It yields owner and
 * name strings, a cycle flag, and increment, minimum and maximum read as 8-byte Long fields at
 * their tuple offsets.
 */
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
	xlaFields.add ( "OWNER", TT_NAME,  TTXLA_ttXlaCreateSeqTup_t_sqOwner_OFF );
	xlaFields.add ( "NAME" , TT_NAME,  TTXLA_ttXlaCreateSeqTup_t_sqName_OFF  );
	xlaFields.add ( "CYCLE", TT_BOOLEAN1,  TTXLA_ttXlaCreateSeqTup_t_cycle_OFF );
	xlaFields.add ( "INCREMENT", TT_INT8,  TTXLA_ttXlaCreateSeqTup_t_incr_OFF );
	xlaFields.add ( "MIN_VALUE", TT_INT8,  TTXLA_ttXlaCreateSeqTup_t_minval_OFF );
	xlaFields.add ( "MAX_VALUE", TT_INT8,  TTXLA_ttXlaCreateSeqTup_t_maxval_OFF );
    }

    CreateSeqMapMessage( ByteBuffer updDesc,XlaSubscriber sub ) {
	super( xlaFields,updDesc,sub );
    }

}
