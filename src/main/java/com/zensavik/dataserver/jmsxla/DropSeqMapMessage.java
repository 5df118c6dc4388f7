package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;

/** Map message wrapping a drop sequence DDL descriptor: its OWNER and NAME
 *  stand where they stand in a truncate table descriptor. 
*/
class DropSeqMapMessage extends BasicStaticDDLMapMessage 
{
    /**
     * Shares the truncate table field table, so a change there changes this message too.
     */
    DropSeqMapMessage( ByteBuffer updDesc,XlaSubscriber sub ) {
	super( TruncateTableMapMessage.getXlaFields(),updDesc,sub );
    }

}
