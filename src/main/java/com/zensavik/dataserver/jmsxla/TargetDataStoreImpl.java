package com.zensavik.dataserver.jmsxla;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/** 
 * Class representing ZensaVik in-memory data store. Through this class
 * XLA apply, commit and rollback operations can be performed directly on a
 * ZensaVik target data store via native XLA functions.
 */
public class TargetDataStoreImpl implements TargetDataStore
{
    
    static Logger theLogger = Logger.getLogger ("com.zensavik.dataserver.jmsxla");
    
    /** Connection string used to initialize this target data store. */
    private final String theConnectionString;
    
    /** XLA handle(info) associated with this target data store. */
    private long theXlaHandleInfo;
    
    /** Cache containing metadata information for changed tables. */
    private Map theXlaMetadataCache = Collections.synchronizedMap (new HashMap (32));
    
    /** State of the TargetDataStore. */
    private int theState;
    
    /** The TargetDataStore is out of service */
    private static final int TDS_OUT_OF_SERVICE = 0;
    
    /** The TargetDataStore is in service */
    private static final int TDS_IN_SERVICE = 1;
    
    /** The TargetDataStore close is in progress (have not finished). */
    private static final int TDS_CLOSING = 2;
    
    /** The TargetDataStore is closed */
    private static final int TDS_CLOSED = 4;
       
    /** Manager for the TargetDataStore references.*/ 
    private static final ReferenceManager theReferenceManager;
    
    static {
	
	// Load shared library
	//====================
	XlaSubscriber.loadSharedLibrary ();
	
	// Create a reference manager
	//===========================
	theReferenceManager = ReferenceManager.getInstance ();
    }
    
    /** Flag used to determine if updates should be check for conflicts when applied to this target data store */
    private boolean theUpdateConflictCheckFlag = true;
    
    /** Flag used to determine if updates should be committed when applied to this target data store */
    private boolean theAutoCommitFlag = true;
    
    /** Reference to detect the finalization event */
    private final PhantomReference thePhantomReference;
    
    // native methods
    //=======================
    
    /** Method to get the table metadata for a give table */
    private native long getTableMetadata (long theXlaHandleInfo, String theOwnerName, String theTableName) 
	throws JMSException;
    
    /** ZensaVik XLA function */
    private static native int  xlaApply (byte[] theDescriptor, long theXlaHandleInfo, boolean theAutoCommitFlag,boolean theUpdateConflictCheckFlag)
	throws JMSException;
    
    /** ZensaVik XLA function */
    private static native int  xlaCommit (long theXlaHandleInfo) throws JMSException;
    
    /** ZensaVik XLA function */
    private static native int  xlaRollBack (long theXlaHandleInfo) throws JMSException;
    
    /** ZensaVik XLA function */
    private static native long xlaInit (String theConnectionString) throws JMSException;
    
    /** ZensaVik XLA function */
    private static native void xlaClose (long theXlaHandleInfo) throws JMSException;
    
    /** Checks if this data store is valid for use */
    private static native boolean isDataStoreValid (long theXlaHandleInfo)  throws JMSException;
    
    /** Constructor */
    public TargetDataStoreImpl (String theConnectionString) throws JMSException
    {
	
	this.theConnectionString = theConnectionString;
	
	// xlaInit runs before the state is set and the reference is registered. If it throws, no store
	// exists and no handle is tracked.
	theXlaHandleInfo = TargetDataStoreImpl.xlaInit (this.theConnectionString);
	
	// Set state of the target data store
	//===================================================
	theState = TDS_IN_SERVICE;
	
	// Add this object to the reference manager
	//======================================================================
	thePhantomReference = theReferenceManager.addReference (this, theXlaHandleInfo);
	
	theLogger.info ("Created a TargetDataStore for " + this.theConnectionString + " Xla handle = " + theXlaHandleInfo);
    }
    
    /* (Non-Javadoc) See corresponding method in TargetDataStore interface. */
    public synchronized int commit () throws JMSException
    {
	// commit and rollback need the IN_SERVICE state; after close they throw JMSException.
	checkState ();
	
	return TargetDataStoreImpl.xlaCommit (theXlaHandleInfo);
    }
    
    /* (Non-Javadoc) See corresponding method in TargetDataStore interface. */
    public synchronized int rollback () throws JMSException
    {
	checkState ();
	
	return TargetDataStoreImpl.xlaRollBack (theXlaHandleInfo);
    }
    
    /* (Non-Javadoc) See corresponding method in TargetDataStore interface. */
    public synchronized boolean isDataStoreValid () throws JMSException
    {
	// Unlike commit and rollback, this does not call checkState, and it passes the stored handle
	// in any state.
	return TargetDataStoreImpl.isDataStoreValid (theXlaHandleInfo);
    }
    
    /* (Non-Javadoc) See corresponding method in TargetDataStore interface. */
    public synchronized void close () throws JMSException
    {
	
	// A second close returns here, so xlaClose is called once per store by this method.
	if (isClosed ()) return;
	
	// The handle is released before the state changes. If xlaClose throws, the state stays
	// IN_SERVICE and the reference stays registered.
	TargetDataStoreImpl.xlaClose (theXlaHandleInfo);
	
	// CLOSED makes checkState reject later apply, commit and rollback calls. Removing the
	// reference below keeps reap from closing this handle again when the object is collected.
	setTheState (TDS_CLOSED); 
	
	// Now remove this object from the reference queue
	//================================================
	theReferenceManager.removeReference (thePhantomReference); 
    }
    
    /* (Non-Javadoc) See corresponding method in TargetDataStore interface. */
    public String getConnectionString () { return theConnectionString; }
    
    /* (Non-Javadoc) See corresponding method in TargetDataStore interface. */
    public synchronized int apply (byte[] theDescriptor, boolean theAutoCommitFlag, boolean theUpdateConflictCheckFlag)
	throws JMSException
    {
	// First clean up dead objects
	//============================
	theReferenceManager.reap ();
	
	// Check for NULLness of the descriptor 
	//=====================================
	if (theDescriptor == null)
	    throw new JMSException ("updateDescriptor=" + theDescriptor + " cannot be null");
	
	// The null check comes first, so a null descriptor throws the null message even on a closed
	// store. reap also runs on every apply, before either check.
	checkState ();
	
	// The flags come from the arguments, not the fields; the shorter overloads pass the field
	// values.
	return TargetDataStoreImpl.xlaApply (theDescriptor, theXlaHandleInfo, 
					     theAutoCommitFlag, theUpdateConflictCheckFlag);
    }
    
    /* (Non-Javadoc) See corresponding method in TargetDataStore interface. */
    public synchronized int apply (byte[] theDescriptor, boolean theAutoCommitFlag) throws JMSException
    {
	// Use the default conflict flag
	//==============================
	return apply (theDescriptor, theAutoCommitFlag, theUpdateConflictCheckFlag); 
    }
    
    /* (Non-Javadoc) See corresponding method in TargetDataStore interface. */
    public synchronized int apply (byte[] theDescriptor) throws JMSException
    {
	// Use the default autocommit and conflict flags
	//==============================================
	return apply (theDescriptor, theAutoCommitFlag, theUpdateConflictCheckFlag); 
    }
    
    /* (Non-Javadoc) See corresponding method in TargetDataStore interface. */
    public synchronized boolean getAutoCommitFlag () { return theAutoCommitFlag; }
    
    /* (Non-Javadoc) See corresponding method in TargetDataStore interface. */
    public synchronized boolean getUpdateConflictCheckFlag () { return theUpdateConflictCheckFlag; }
    
    /* (Non-Javadoc) See corresponding method in TargetDataStore interface. */
    public synchronized void setAutoCommitFlag (boolean theAutoCommitFlag) { this.theAutoCommitFlag = theAutoCommitFlag; }
    
    /* (Non-Javadoc) See corresponding method in TargetDataStore interface. */
    public synchronized void setUpdateConflictCheckFlag (boolean theUpdateConflictCheckFlag) 
    { 
	this.theUpdateConflictCheckFlag = theUpdateConflictCheckFlag; 
    }
    
    /** Query the closed state of this target data store. */
    public synchronized boolean isClosed () { return getTheState () == TDS_CLOSED; }
    
    /**
     * Both state accessors are synchronized, so a state written by close is seen by other threads.
     */
    private synchronized int getTheState () { return theState; }
    
    private synchronized void setTheState (int theState) { this.theState = theState; }
    
    /**
     * The cache key is "owner.table", or just the table name when the owner is null. For example,
     * owner APP and table T1 give "APP.T1". The metadata handle is fetched once per key.
     */
    private MapMessage createMapMessage (String theOwnerName, String theTableName, 
					 byte[] theDescriptor)
	throws JMSException
    {
	MapMessage mapMessage = null; 
	
	// Check for invalid arguments 
	//============================
	if (theDescriptor == null)
	    throw new JMSException ("updateDescriptor=" + theDescriptor + " cannot be null");
	
	checkState ();
	
	StringBuffer sb = new StringBuffer (128);
	
	if (theOwnerName != null)
	{
	    sb.append (theOwnerName); 
	    sb.append (".");
	}
	
	sb.append (theTableName);
	String theFullName = sb.toString (); 
	theLogger.finest ("Apply to table " + theFullName);
	
	// Find the metadata for this table
	//=================================
	Long theTableMetadata = (Long) theXlaMetadataCache.get (theFullName); // Metadata for the given table object
	
	// Table metadata for the given table doesn't exist
	//=================================================
	if (theTableMetadata == null)
	{
	    // Obtain the metadata  for this table from tds
	    //=============================================
	    theLogger.finest ("Get metadata for " + theFullName + " handle " + theXlaHandleInfo);
	    
	    long theMetadataHandle = getTableMetadata (theXlaHandleInfo, theOwnerName, theTableName);
	    
	    // A zero handle counts as failure and is not cached, so the next call for the same table
	    // asks again.
	    if (theMetadataHandle == 0) throw new JMSException ("Cannot get metadata for " + theFullName);
	    
	    // Put it on the cache for further use
	    //====================================
	    theTableMetadata = new Long (theMetadataHandle);
	    // Entries are only ever added to this cache, so each full name keeps one handle for the
	    // life of the store.
	    theXlaMetadataCache.put (theFullName, theTableMetadata);
	}
	else
	{
	    theLogger.finest ("Metadata already available for " + theFullName);
	}
	
	// All done
	//=========
	return mapMessage;
    }
    
    /**
     * Any state other than IN_SERVICE is rejected, including CLOSING and OUT_OF_SERVICE. The
     * message carries the number, e.g. 4 for a closed store.
     */
    private synchronized void checkState () throws JMSException
    {
	int theCurrentState = getTheState (); 
	
	if (theCurrentState != TDS_IN_SERVICE)
	    throw new JMSException ("TargetDataStore is in invalid state " + theCurrentState);
    }
    
    /** Internal utility class to handle finalization of the outstanding XLA xlaHandles */
    private static class ReferenceManager
    {
	
	/**
	 * Phantom references of collected stores are enqueued here. The cache maps each reference to
	 * its native handle, because a phantom reference cannot return its referent.
	 */
	private ReferenceQueue theReferenceQueue;
	
	private static ReferenceManager theInstance;
	
	private  Map theReferenceCache;
	
	private ReferenceManager ()
	{
	    theReferenceQueue = new ReferenceQueue ();
	    theReferenceCache = Collections.synchronizedMap (new HashMap ());
	}
	
	/**
	 * One manager is shared by all stores. The static synchronized method keeps two first callers
	 * from creating two instances.
	 */
	private synchronized static ReferenceManager getInstance ()
	{
	    if (theInstance == null)
		theInstance = new ReferenceManager ();
	    
	    return theInstance;
	}
	
	/**
	 * Drains every enqueued reference and closes its handle. References removed by close() are
	 * missing from the cache and are skipped, so this loop does not close them a second time. A
	 * failure is printed and the loop goes on.
	 */
	private synchronized void reap ()
	{
	    Reference theReference; 
	    
	    // Process objects in the reference queue and release XLA xlaHandles
	    //==================================================================
	    while ((theReference = theReferenceQueue.poll ()) != null)
	    {
		try 
		{
		    Long theXlaHandleRef = null; 
		    
		    if ((theXlaHandleRef = (Long) theReferenceCache.remove (theReference)) == null)
			continue;
		    
		    long theHandle = theXlaHandleRef.longValue ();
		    
		    // Kill this handle
		    //=================
		    theLogger.info ("Collecting a target data store.");
		    TargetDataStoreImpl.xlaClose (theHandle);
		}
		catch (Exception t) {t.printStackTrace ();}
	    }
	}
	
	private PhantomReference addReference (TargetDataStore theStore, long theHandle)
	{
	    // The handle is stored as a separate Long so it is still available after the store is
	    // collected. Keeping the reference as a cache key keeps it reachable, which it must be to
	    // be enqueued.
	    PhantomReference theReference = new PhantomReference (theStore, theReferenceQueue);
	    
	    theReferenceCache.put (theReference, new Long (theHandle));
	    
	    return theReference;
	}
	
	private void removeReference (PhantomReference theReference)
	{
	    theLogger.info ("Removing TargetDataStore.");
	    // Only the cache entry goes. If the reference is enqueued later, reap finds no handle and
	    // skips it.
	    theReferenceCache.remove (theReference);
	}
	
    }
    
}
