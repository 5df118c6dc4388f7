package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;

/** Map message wrapping a create view DDL descriptor: its OWNER and NAME
 *  stand where they stand in a truncate table descriptor. 
*/
class CreateViewMapMessage extends BasicStaticDDLMapMessage 
{
    CreateViewMapMessage( ByteBuffer updDesc,XlaSubscriber sub ) {
	// Uses the truncate table field table, since both descriptors place OWNER and NAME at the same
	// offsets.
	super( TruncateTableMapMessage.getXlaFields(),updDesc,sub );
    }

}
