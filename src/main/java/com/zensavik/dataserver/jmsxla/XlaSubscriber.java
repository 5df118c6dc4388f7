package com.zensavik.dataserver.jmsxla;

import com.zensavik.utils.XLAconsts;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

import oracle.i18n.text.OraCharsetProvider;

/**
 * Class to interact with the native JMS-XLA JNI library.
 */
class XlaSubscriber implements XLAconsts {
    /**
     * Set only after System.loadLibrary succeeds; once true, later calls to loadSharedLibrary
     * return early.
     */
    static boolean libraryLoaded = false;

    /** Native library version-related static stuff */
    private static final String JNILIB_SUFFIX_KEY = "com.zensavik.dataserver.jmsxla.jnilibsuffix"; 
    private static final String FULLDOTPRODVER_KEY = "com.zensavik.dataserver.jmsxla.fulldotprodver";
    static Logger log = Logger.getLogger("com.zensavik.dataserver.jmsxla");

    /** Default XLA wait time */
    private static final int DEFAULT_XLA_WAIT_TIME = 5;
    
    /**
     * Read once at class load from the system property; falls back to 5 when the property is
     * missing or not an integer.
     */
    private static int xlaWaitTime = 
            Integer.getInteger("com.zensavik.dataserver.jmsxla.internal.xlaWaitTime", DEFAULT_XLA_WAIT_TIME);  
    
    static final String DEFAULT_CHARACTER_SET = "ISO-8859-1";
    static final String GDK_CHARACTER_SET_PREFIX = "X-ORACLE-";
    
    static CharsetProvider oracleCharsetProvider;
    
    private static Properties RELEASE_PROPERTIES;
    
    /** Subscriber state */
    private int subscriberState;
    private Object subscriberStateObject = new Object(); // used for waiting/synchronizing around subscriberState
    private static final int SUBSCRIBER_OPEN = 0;  // the initial state
    private static final int SUBSCRIBER_CLOSING = 1; // a transitory state, set from within close()
    private static final int SUBSCRIBER_CLOSED = 2; // the final state
    String connStr;
    String bookmark;
    int ackMode;
    int xlaPrefetch;
    String databaseCharacterSet;
    Charset databaseCharset;
    static Charset defaultCharset;
    
    /** Metadata table: HashMap (key: table ID, value: XlaMetadata instance) */
    private Map metadataMap = new HashMap();
    /**
     * Keyed by table name, while metadataMap is keyed by system table ID; closing unsubscribes
     * from every name held here.
     */
    private Map name2metadata  = new HashMap();
    /** The MessageConsumer */
    private MessageConsumerImpl messageConsumer;
    /** Initially false, true once all metadata has been cached */
    private boolean readyForMessages = false;
    
    /**
     * Static, so it counts batches across every subscriber in the process; it only feeds the
     * missing-metadata warning.
     */
    private static int updateCounter;
    
    /** Native buffer */
    private ByteBuffer nativeBuf;
    private Destination destination;
    private ReferenceWatcher refWatcher;

    /**
     * Native structure sizes, filled once in the static block after the library is loaded.
     */
    public static int TTXlaUpdateDescSize;
    public static int TTXlaTblDescSize;
    public static int TTXlaColDescSize;
    
    static {    
        // The library must be loaded before any native call below, including the structure-size
        // lookups.
        loadSharedLibrary();
        oracleCharsetProvider = new OraCharsetProvider();
        defaultCharset = Charset.forName(DEFAULT_CHARACTER_SET);
        updateCounter = 0;
        TTXlaUpdateDescSize = ttXlaUpdateDescSize();
        TTXlaTblDescSize = ttXlaTblDescSize();
        TTXlaColDescSize = ttXlaColDescSize();
    }
    
    static native void initIDs();
    
    private native java.nio.ByteBuffer initBuffer();
    
    /** Constructor */
    XlaSubscriber(String connStr, String bookmark, int xlaPrefetch, int ackMode, 
                  MessageConsumerImpl messageConsumer, Destination destination, 
                  ReferenceWatcher refWatcher) throws JMSException {

        // A null bookmark is rejected before anything is stored or the native buffer is allocated.
        if (bookmark == null) {
            log.warning("No bookmark specified");
            throw new JMSException("No bookmark specified");
        }

        log.fine("Making XLA subscription, connstr="+connStr+", bookmark="+bookmark+
                 ", prefetch="+xlaPrefetch+", ackMode="+ ackMode);
        this.connStr = connStr;
        this.bookmark = bookmark;
        this.xlaPrefetch = xlaPrefetch;
        this.ackMode = ackMode;
        this.messageConsumer = messageConsumer;
        this.destination = destination;
        this.refWatcher = refWatcher;
        
        subscriberState = SUBSCRIBER_OPEN;
        
        // Allocate the buffer
        nativeBuf = initBuffer();
        
        // databaseCharacterSet must be non-null here, or equalsIgnoreCase throws
        // NullPointerException. ZENSAVIK8 maps to ISO-8859-1 without going through the Oracle
        // provider.
        if (databaseCharacterSet.equalsIgnoreCase("ZENSAVIK8")) {
            databaseCharacterSet = DEFAULT_CHARACTER_SET;
            databaseCharset = defaultCharset;
        } else {        
            // GDK charset names are the database name with the prefix added, e.g. a set named ABC
            // is looked up as X-ORACLE-ABC.
            databaseCharset = oracleCharsetProvider.charsetForName(GDK_CHARACTER_SET_PREFIX + databaseCharacterSet);
        }
        
        // charsetForName yields null for a name the provider does not know; construction then
        // fails instead of leaving a null charset.
        if (databaseCharset == null) {
            throw new JMSException("Cannot get CharsetProvider for " + databaseCharacterSet);        
        } else {
            if (log.isLoggable(Level.FINE)) {
                log.fine("Got a provider for database character set " + databaseCharacterSet);
            }
        }
    }
    
    /*
     *  Native methods
     */
    public native void waitAndProcessEvents() throws Exception;
    public native void doExit(Thread t) throws Exception;
    private native void doClose(boolean delete) throws JMSException;
    private native void doGetXlaUpdates(long xlaEpoch) throws JMSException;
    void getXlaUpdates(long xlaEpoch) throws JMSException {
        doGetXlaUpdates(xlaEpoch);
    }
    
    /** close the native XLA subscriber */
    public void close() throws JMSException {
    	closeMaybeDelete(false);
    }

    protected void closeAndDelete() throws JMSException {
    	closeMaybeDelete(true);
    }

    private void closeMaybeDelete(boolean deleteSubId) throws JMSException {
    	// Checking the state and moving to CLOSING under one lock means only one thread ever
    	// reaches doClose; the others either return or wait.
    	synchronized (subscriberStateObject) {
    		if (subscriberState == SUBSCRIBER_CLOSED) {
                log.info("Subscriber already closed.");
    			return;
    		}

    		if (subscriberState == SUBSCRIBER_CLOSING) {
    			// Loop rather than a single wait: wait can return on interruption or spuriously,
    			// so the state is re-checked each time.
    			while (subscriberState != SUBSCRIBER_CLOSED) {
    				log.info("Subscriber is already being closed (by another thread), waiting for close to complete.");
    				try {
    					subscriberStateObject.wait();  // simply wait for the other thread to finish close()
    				} catch (InterruptedException e) {
    					// Note: we loop because the InterruptedException can happen for other reasons!
    					log.log(Level.SEVERE, "Unexpected interruption, continuing", e);
    				}
    			}
                log.info("Subscriber is closed.");    			
    			return;
    		}

    		log.info("Closing subscriber");
    		setSubscriberState(SUBSCRIBER_CLOSING); // indicate that we're in the process of closing
    	}
        
        try {
            // Runs outside the lock, so isClosed and getSubscriberState do not block for the
            // length of the native close.
            doClose(deleteSubId);
        } finally {
            // In finally so waiters are woken and the state ends CLOSED even when doClose throws;
            // in that case the table loop below is skipped.
            setSubscriberState(SUBSCRIBER_CLOSED);
        }
        
        // Iterate over a copy because tableUnsubscribe removes from name2metadata; walking the
        // live key set would throw ConcurrentModificationException. A failing unsubscribe stops
        // the loop and leaves the remaining names.
        ArrayList keys = new ArrayList(name2metadata.keySet());
        for (int i = 0; i < keys.size(); i++) {
            tableUnsubscribe((String) keys.get(i));
        }
    }
    
    /** Set subscriberState and notify any threads waiting for a state change */
    private void setSubscriberState(int newState) {
        synchronized (subscriberStateObject) {
            subscriberState = newState;
            // notifyAll, since several closers may be waiting on the same state change.
            subscriberStateObject.notifyAll(); // wake-up anyone waiting in close()
        }
    }

    /** Return subscriberState */
    private int getSubscriberState() {
        synchronized (subscriberStateObject) {
            return subscriberState;
        }
    }


    /** Start the native subscription */
    private native void doStart() throws JMSException;
    public void start() throws JMSException {
        log.fine("Starting XLA subscription");
        doStart();
    }
    
    /** Stop the native subscription */
    private native void doStop() throws JMSException;
    public void stop() throws JMSException {
        log.fine("Stopping XLA subscription");
        doStop();
    }
    
    /** Destroy the native subscription */
    public native void destroy() throws Exception;
    
    /** Fetch the metadata */
    public native XlaMetadata getMetadata(java.nio.ByteBuffer ptr)
                                        throws JMSException;
    
    /*
     * Mark the subscriber ready for messages and wake up a waiting update
     */
    protected void setReady() {
        // metadataMap is also the monitor preUpdate waits on. notify wakes one waiter; any other
        // waiter sees the flag within its 500 ms timed wait.
        synchronized (metadataMap) {
            readyForMessages = true;  // set to true once metadata cache is populated
            metadataMap.notify();
        }
    }

    private void addToMetadataMap(XlaMetadata meta, String tblName) throws JMSException {
        // Indexed by system table ID here and by name below; when tblName is null, the
        // descriptor's own name is used.
        Long key = new Long(meta.getTableDesc().getSysTableID());
        metadataMap.put(key, meta);
        log.info("Adding metadata for table <" + tblName + ">");
        if (tblName == null) {
            tblName = meta.tableDesc.getName();
        }
        name2metadata.put(tblName, meta);        
    }
    
    /*
     * Add the given metadata to the metadata map, if it has a table name
     */
    private void refreshMetadata(XlaMetadata meta, long origTblId) {
        // A JMSException from the name lookup or the map update is swallowed; the entry is simply
        // not cached.
        try {
            if ((meta == null) || (meta.tableDesc == null)) 
                return;
            String tname = meta.tableDesc.getName();
            if (tname != null) 
                addToMetadataMap(meta, tname);
        } catch (JMSException e) { }
    }

    /**
     * Returns null on any JMSException, and the caller then drops the record. The result is cached
     * only for updates with a non-null table name; otherwise it is returned uncached and fetched
     * again next time.
     */
    XlaMetadata getMissingMetadata(ByteBuffer nativeBuf, boolean bFromUpdate) {
        XlaMetadata metadata;
        try {
            metadata = getMetadata(nativeBuf);
            String tname = metadata.tableDesc.getName();
            if (bFromUpdate && (tname != null)) 
                addToMetadataMap(metadata, tname);
        } catch (JMSException e) { return null; }
        return metadata;
    }

    /*
     *  Subscribe to a table
     */
    private native void doTableSubscribe(String tableName) throws Exception;

    /**
     * Unsubscribe from a table.
     * @param name name of the table to unsubscribe from
     */
    private void tableUnsubscribe(String name) throws JMSException {
        log.fine("Unsubscribing from table " + name);
        doTableUnsubscribe(name);
        name2metadata.remove(name);
    }
    
    /**
     * Native method to actually do the management of unsubscribing from a table.
     */
    private native void doTableUnsubscribe(String name) throws JMSException;
    
    /** return size of the ttXlaUpdate structure */
    public static native int ttXlaUpdateDescSize();
    
    /** return size of the ttXlaTblDesc structure */
    public static native int ttXlaTblDescSize();
    
    /** return size of the ttXlaColDesc structure */
    public static native int ttXlaColDescSize();
    
    /** acknowledge a record and all previous records */
    private native void doAcknowledge(ByteBuffer nativeBuf) throws JMSException;
    
    /** acknowledge a record and all previous records */
    protected void acknowledge(ByteBuffer record) throws JMSException {
        // Native acknowledgement happens only under CLIENT_ACKNOWLEDGE; other modes only reap.
        refWatcher.reap();
        if (ackMode == Session.CLIENT_ACKNOWLEDGE) {
            doAcknowledge(record);
        }
    }

    /*
     * Handle the message: check for metadata, create the message object, 
     * hand it off to the message listener.
     */
    private void handleRecord(ByteBuffer record, ByteBuffer[] records) {
        XlaMetadata meta;
           
        // Offsets are absolute and assume the caller has set native byte order; with the default
        // big-endian order, type and ID would be misread on little-endian hosts.
        record.position(TTXLA_ttXlaUpdateDesc_t_type_OFF); // record type
        short stype = record.getShort();
        if (log.isLoggable(Level.FINEST)) {
            log.finest("Got XLA message of type " + stype);
        }

        // First check for metadata
        record.position(TTXLA_ttXlaUpdateDesc_t_sysTableID_OFF); // system table ID
        long metaId = record.getLong();
        meta = null;
        
        // The types listed first carry no row data and skip the metadata lookup; every other type,
        // including index creation, row changes and unknown types, needs cached or fetched
        // metadata.
        switch (stype) {
            case TTXLA_CREATAB:
            case TTXLA_DROPTAB:
            case TTXLA_DROPIND:
            case TTXLA_COMMITONLY:
            case TTXLA_CREATVIEW:
            case TTXLA_DROPVIEW:
            case TTXLA_CREATSEQ:
            case TTXLA_DROPSEQ:
            case TTXLA_TRUNCATE:
                break; // No metadata needed for these
            case TTXLA_ADDCOLS:
            case TTXLA_DRPCOLS:
                // Column changes alter the row layout, so the cached entry is evicted and the next
                // row event for that table fetches fresh metadata.
                log.info("Removing metadata for an ADD|DROP TABLE " + metaId);
                metadataMap.remove(new Long(metaId));
                break;
            default:
                meta = (XlaMetadata)metadataMap.get(new Long(metaId));
                if (meta == null) {
                    log.info("Cache metadata for table w/ SYSTEM ID" + metaId);
                    // A record whose metadata cannot be fetched is logged and dropped: no message
                    // is built or delivered.
                    meta = getMissingMetadata(record, true);
                    if (meta == null) {
                        log.warning("============== Error: Received XLA update "
                                + updateCounter + 
                                " with no metadata entry; table ID=" + metaId + ", type " + stype);
                        return;
                    }
                }
        }

        BaseMapMessage msg = null;
        switch (stype) {
            case TTXLA_CREATAB:
                msg = new CreateTableMapMessage(record, this);
                break;
            case TTXLA_DROPTAB:
                msg = new DropTableMapMessage(record, this);
                break;
            case TTXLA_CREAIND:
                msg = new CreateIndexMapMessage(meta, record, this);
                break;
            case TTXLA_DROPIND:
                msg = new DropIndexMapMessage(record, this);
                break;
            case TTXLA_ADDCOLS:
                msg = new AddOrDropColumnsMapMessage(record, this);
                break;
            case TTXLA_DRPCOLS:
                msg = new AddOrDropColumnsMapMessage(record, this);
                break;
            case TTXLA_INSERTTUP:
            case TTXLA_UPDATETUP:     
            case TTXLA_DELETETUP:
                msg = new MapMessageImpl(meta, record, this);
                break;
            case TTXLA_COMMITONLY:
                msg = new CommitOnlyMapMessage(record, this);
                break;
            case TTXLA_CREATVIEW:
                msg = new CreateViewMapMessage(record, this);
                break;
            case TTXLA_DROPVIEW:
                msg = new DropViewMapMessage(record, this);
                break;
            case TTXLA_CREATSEQ:
                msg = new CreateSeqMapMessage(record, this);
                break;
            case TTXLA_DROPSEQ:
                msg = new DropSeqMapMessage(record, this); 
                break;
            case TTXLA_TRUNCATE:
                msg = new TruncateTableMapMessage(record, this);
                break;
            // Unknown types reach here only after the metadata lookup above, so they may already
            // have triggered a metadata fetch.
            default:
                log.warning("----- Error: Received XLA event with unknown type " + stype);
                return;
        }

        try {
            // A failure to set the destination is ignored; the message is still delivered.
            msg.setJMSDestination(this.destination);
        }
        catch (JMSException e) {
            // ignored
        }
        refWatcher.reap();
        // Each message carries the whole batch, not just its own record.
        msg.aggregateBuffer = records;
        this.messageConsumer.onMessage(msg);
        msg = null;
        refWatcher.reap();
    }

    /**
     *  pre-update processing - wait for metadata to be received
     */
    private void preUpdate() {
        updateCounter++;
        if (!readyForMessages) {
            synchronized (metadataMap) {
                while (!readyForMessages) {
                    try {
                        metadataMap.wait(500);
                    } catch (InterruptedException e) {
                        // fall thru and try again
                    }
                }
            }
        }
    }
    
    /**
     * Performs some checks, and if all's OK, processes a batch of records.
     * 
     * @param records the XLA records
     * @param epoch the epoch of the records
     * @param checkListener true to check for a MessageListener; false to skip this check.
     * @return -1 if checkListener is true and there is no MessageListener; otherwise 0 is eventually returned
     * @throws Exception
     */
    public int onXlaUpdate(ByteBuffer[] records, long epoch, boolean checkListener) throws Exception {
        
        // A null batch returns 0, not -1, so callers cannot tell it from a processed batch.
        if (records == null) {
            log.severe("onXlaUpdate Error: records is null");
            return 0;
        }
        
        // Without a MessageListener the records are discarded; unacknowledged
        // messages kept around too long can lead to log exhaustion.
        if (checkListener) {
            // Checked before preUpdate, so a batch with no listener is neither counted, waited on
            // nor registered with the watcher.
            if (messageConsumer.getMessageListener() == null) {
                log.log(Level.SEVERE, "Discarding " + records.length + " XLA records since there is no MessageListener.");
                if (this.ackMode == Session.CLIENT_ACKNOWLEDGE) {
                    log.log(Level.SEVERE, "Session is using CLIENT_ACKNOWLEDGE, " +
                            "this can lead to log space exhaustion and severe performance degradation.");
                }
                return -1;
            }
        }
        
        // Blocks until setReady has run; interruption does not end the wait.
        preUpdate();

        // Register the records with the reference watcher
        refWatcher.add(records, epoch);
        // The batch is registered before any of its records is handled.
        refWatcher.reap();

        for (int i = 0; i < records.length; i++) {
            ByteBuffer record = records[i];
            // A null slot is skipped; the rest of the batch is still handled.
            if (record == null) {
                log.severe("onXlaUpdate Error: record " + i + " is null, ignore and continue processing");
                continue;
            }
            // Must come before handleRecord, which reads multi-byte fields at fixed offsets.
            record.order(ByteOrder.nativeOrder());
            handleRecord(record, records);
        }

        refWatcher.reap();

        return 0;
    }
    
    /** Gets the table name */
    native String getTableName(long systemTblId, long userTblId);
    
    /** Gets the table owner */
    native String getTableOwner(long systemTblId, long userTblId);
    
    public String getDatabaseCharacterSetName() {
        return databaseCharacterSet;
    }
    
    public Charset getDatabaseCharset() {
        return databaseCharset;
    }
    
    public static Charset getDefaultCharset() {
        return defaultCharset;
    }

    private static String getJNIlibSuffix() {
        return getReleaseProperty(JNILIB_SUFFIX_KEY);		
    }
	
    private static String getFULLDOTPRODVER() {
        return getReleaseProperty(FULLDOTPRODVER_KEY);		
    }

    private static String getReleaseProperty(String key) {
        // Loaded lazily on first use and kept for the life of the class.
        if (RELEASE_PROPERTIES == null) {
            getReleaseProperties();
        }
        String value = RELEASE_PROPERTIES.getProperty(key);
        if (value == null) {
            // When thrown during class initialization, this surfaces as
            // ExceptionInInitializerError and the class cannot be used.
            throw new RuntimeException("Cannot assess property " + key);
        }
        return value;
    }
	
    /**
     * Loads RELEASE_PROPERTIES
     */
    private static void getReleaseProperties() {
        // Looked up at the classpath root; a missing resource fails the same way as a missing key.
        InputStream input = XlaSubscriber.class.getResourceAsStream("/release.properties");
        if (input == null)
            throw new RuntimeException("Cannot load release.properties file.");
        
        try {
            RELEASE_PROPERTIES = new Properties();
            RELEASE_PROPERTIES.load(input);
        } catch (IOException e) {
            throw new RuntimeException("Cannot load release.properties file", e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static void verifyNativeLibraryVersion(String jniLibName) {
        // The versions must match exactly as strings.
        final String expVer = getFULLDOTPRODVER();
        try {
            // getFullDotProdVer is native: a library lacking it throws UnsatisfiedLinkError here,
            // which is rethrown as RuntimeException with the original stack trace.
            final String jniVer = getFullDotProdVer();
            if (!jniVer.equals(expVer)) {
                StringBuffer msg = new StringBuffer(128);
                msg.append("Required native library [");
                msg.append(jniLibName);
                msg.append("] could not be loaded due to version mismatch; Required version=");
                msg.append(expVer);
                msg.append("; loaded version=");
                msg.append(jniVer);
                throw new RuntimeException(msg.toString());
            }
            else
                log.info("Loaded shared library version " + jniVer);
        }
        catch (UnsatisfiedLinkError ule) {
            // Rethrow as a RuntimeException carrying the link error's message and stack trace
            RuntimeException wrapper = new RuntimeException("Cannot load native library/missing functions: " + ule.getMessage());
            wrapper.setStackTrace(ule.getStackTrace());
            throw wrapper;
        }
    }    

    /**
     * Loads the native code library, only if
     * necessary, i.e., if it has not already been loaded.
     * On Windows the library name gets the release's JNI library suffix.
     */
    static void loadSharedLibrary() {
        if (libraryLoaded) {
            log.info("JMS/XLA library already loaded.");
            return;
        }

        String osname = System.getProperty("os.name");
        log.info("os.name " + osname);
        String libname = "ttjmsxla";
        // Only Windows names carry the release suffix, e.g. suffix S gives ttjmsxlaS;
        // System.loadLibrary adds the platform prefix and extension.
        if (osname.startsWith("Windows") || osname.startsWith("windows")) {
            libname = libname + getJNIlibSuffix();
        }
        log.info("Loading JMS/XLA JNI library " + libname);
        System.loadLibrary(libname);
        libraryLoaded = true;
        verifyNativeLibraryVersion(libname);
        // Runs only after the version check passes, so IDs are never bound against a mismatched
        // library.
        initIDs();
    }

    private boolean isClosed() {
        synchronized (subscriberStateObject) {
            return subscriberState == SUBSCRIBER_CLOSED;
        }
    }
    
    native String convertNumberToString(ByteBuffer nativeBuf) throws JMSException;
    static native void ttXlaOraDateToODBCTimeStamp(ByteBuffer value, int[] tempTimeStamp) throws JMSException;
    static native void ttXlaOraTimeStampToODBCTimeStamp(ByteBuffer value, int[] tempTimeStamp) throws JMSException;
    static native String getFullDotProdVer();
}
