package com.zensavik.dataserver.jmsxla;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/** 
 * Watches the batches of XLA records handed up by the native library:
 * once no message refers to a batch any more, the batch is reaped.
 */
class ReferenceWatcher
{
    static Logger log = Logger.getLogger ("com.zensavik.dataserver.jmsxla");

    /**
     * A batch's PhantomReference is enqueued here once the record array is no longer reachable.
     */
    private ReferenceQueue theReferenceQueue = new ReferenceQueue ();

    /** Watched batches: reference to the epoch of the batch. */
    private Map theReferenceCache = Collections.synchronizedMap (new HashMap ());

    /** Watch a batch of records. */
    void add (ByteBuffer[] records, long epoch)
    {
	// The map keeps each PhantomReference reachable. Otherwise the reference itself could be
	// collected and never enqueued.
	theReferenceCache.put (new PhantomReference (records, theReferenceQueue), new Long (epoch));
    }

    /** Forget the batches that are no longer referenced. */
    synchronized void reap ()
    {
	Reference theReference;

	// poll never blocks, so reap drains only what the garbage collector has already enqueued.
	while ((theReference = theReferenceQueue.poll ()) != null)
	{
	    Long epoch = (Long) theReferenceCache.remove (theReference);
	    log.finest ("Reaped XLA records of epoch " + epoch);
	}
    }
}
