package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;

/** Map message wrapping a create table DDL descriptor: a table
 *  descriptor followed by the descriptors of its columns. 
*/
class CreateTableMapMessage extends BasicStaticDDLMapMessage 
{
    /* Fields. */
    private static XlaFields xlaFields = new XlaFields();

    /* Initialize fields (name, type, offset). */
    static {
	xlaFields.add ( "OWNER", TT_NAME,  TTXLA_ttXlaTblDesc_t_tblOwner_OFF );
	xlaFields.add ( "NAME" , TT_NAME,  TTXLA_ttXlaTblDesc_t_tblName_OFF  );
    }

    CreateTableMapMessage( ByteBuffer updDesc,XlaSubscriber sub ) {
	super( xlaFields,updDesc,sub );
    }

    /** Add the COLUMNS and, if the table has a primary key, PK_COLUMNS. */
    void prepare() throws JMSException {
	// The table descriptor starts at tuple 1, and the column descriptors follow TTXlaTblDescSize
	// bytes later. Each slice starts at the position just set.
	buf.position( tuple1BeginPos );
	ByteBuffer tblDesc = buf.slice();
	buf.position( tuple1BeginPos + XlaSubscriber.TTXlaTblDescSize );
	XlaMetadata table = new XlaMetadata( tblDesc, buf.slice() );
	XlaColDescs cols = table.getColDesc();
	List names = new ArrayList();
	for (int i = 0; i < cols.getNumCols(); i++)
	    names.add( cols.getColName( i ) );
	fields.put( "COLUMNS", joinNames( names ) );
	// Key column numbers are 1-based, so column 1 names descriptor index 0. PK_COLUMNS is added
	// only when the array is not empty.
	int[] pkCols = table.getTableDesc().getIndexedColumnsSys();
	if (pkCols.length > 0) {
	    // The names list is reused for the key columns after COLUMNS has been stored.
	    names.clear();
	    for (int i = 0; i < pkCols.length; i++)
		names.add( cols.getColName( pkCols[i] - 1 ) );
	    fields.put( "PK_COLUMNS", joinNames( names ) );
	}
    }
}
