package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;

/** Map message wrapping a commit-only descriptor: it has the special
 *  fields only. 
*/
class CommitOnlyMapMessage extends BasicStaticDDLMapMessage 
{
    CommitOnlyMapMessage( ByteBuffer updDesc,XlaSubscriber sub ) {
	// With no static fields, this message has only the special fields.
	super( new XlaFields(),updDesc,sub );
    }

}
