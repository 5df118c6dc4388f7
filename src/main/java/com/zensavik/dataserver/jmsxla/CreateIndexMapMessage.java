/*
 * Decodes a create-index record. Six fields are read at fixed tuple offsets through one static
 * XlaFields table shared by all instances. prepare then adds HASH_PAGES when INDEX_METHOD is "H",
 * and builds COLUMNS from the index column numbers. The table metadata given to the constructor
 * turns those numbers into names.
 */
package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;

/** Map message wrapping a create index DDL descriptor. 
*/
class CreateIndexMapMessage extends BasicStaticDDLMapMessage 
{
    /* Fields. */
    private static XlaFields xlaFields = new XlaFields();

    /* Initialize fields (name, type, offset). */
    static {
	xlaFields.add ( "TBLOWNER", TT_NAME,  TTXLA_ttXlaCreateIndexTup_t_tblOwner_OFF );
	xlaFields.add ( "TBLNAME" , TT_NAME,  TTXLA_ttXlaCreateIndexTup_t_tblName_OFF  );
	xlaFields.add ( "IXNAME" , TT_NAME,  TTXLA_ttXlaCreateIndexTup_t_ixName_OFF );
	xlaFields.add ( "INDEX_TYPE" , TT_CHAR1,  TTXLA_ttXlaCreateIndexTup_t_ixType_OFF );
	xlaFields.add ( "INDEX_METHOD" , TT_CHAR1,  TTXLA_ttXlaCreateIndexTup_t_flag_OFF );
	xlaFields.add ( "UNIQUE" , TT_BOOLEAN1,  TTXLA_ttXlaCreateIndexTup_t_ixUnique_OFF );
    }

    CreateIndexMapMessage( XlaMetadata meta,ByteBuffer updDesc,XlaSubscriber sub ) {
	super( xlaFields,updDesc,sub );
	this.metadata = meta;
    }

    /** Add HASH_PAGES for a hash index, and the COLUMNS of the index. */
    void prepare() throws JMSException {
	if ("H".equals( fields.get( "INDEX_METHOD" ) ))
	    fields.put( "HASH_PAGES", new Integer( buf.getInt( tuple1BeginPos + TTXLA_ttXlaCreateIndexTup_t_pages_OFF ) ) );
	int nixcols = buf.getInt( tuple1BeginPos + TTXLA_ttXlaCreateIndexTup_t_nixcols_OFF );
	List names = new ArrayList();
	for (int i = 0; i < nixcols; i++) {
	    // Column numbers are 1-based 4-byte ints in sequence; number 3 at i = 1 is read at
	    // ixColsSys_OFF + 4 and named by descriptor index 2.
	    int colNum = buf.getInt( tuple1BeginPos + TTXLA_ttXlaCreateIndexTup_t_ixColsSys_OFF + 4 * i );
	    names.add( metadata.getColDesc().getColName( colNum - 1 ) );
	}
	fields.put( "COLUMNS", joinNames( names ) );
    }
}
