package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;

/** Map message wrapping an add columns or a drop columns DDL descriptor:
 *  the number of columns followed by their descriptors. 
*/
class AddOrDropColumnsMapMessage extends BasicStaticDDLMapMessage 
{
    /**
     * This message has no static fields; OWNER, NAME and COLUMNS are all computed in prepare().
     */
    AddOrDropColumnsMapMessage( ByteBuffer updDesc,XlaSubscriber sub ) {
	super( new XlaFields(),updDesc,sub );
    }

    /** Add the OWNER and NAME of the table, and the COLUMNS added or dropped. */
    void prepare() throws JMSException {
	long sysTableID = buf.getLong( TTXLA_ttXlaUpdateDesc_t_sysTableID_OFF );
	long userTableID = buf.getLong( TTXLA_ttXlaUpdateDesc_t_userTableID_OFF );
	fields.put( "OWNER", subscriber.getTableOwner( sysTableID, userTableID ) );
	fields.put( "NAME", subscriber.getTableName( sysTableID, userTableID ) );
	// The column count is the first int of the tuple, and the column descriptors start
	// TTXLA_ttXlaAddColumnTup_t_SIZE bytes later.
	int ncols = buf.getInt( tuple1BeginPos );
	buf.position( tuple1BeginPos + TTXLA_ttXlaAddColumnTup_t_SIZE );
	// slice() starts at the position just set, so descriptor offsets count from the first
	// descriptor.
	XlaColDescs cols = new XlaColDescs( buf.slice(), ncols );
	List names = new ArrayList();
	for (int i = 0; i < ncols; i++)
	    names.add( cols.getColName( i ) );
	fields.put( "COLUMNS", joinNames( names ) );
    }
}
