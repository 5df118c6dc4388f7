package com.zensavik.dataserver.jmsxla;

import javax.jms.JMSException;

/** 
 * Interface representing ZensaVik in-memory data store. See the Javadoc of
 * TargetDataStoreImpl class for more details. 
 *
 * 
 */
public interface TargetDataStore
{
    
    /** 
     * Get the connection string that was used to initialize this target data store. 
     * 
     * @return The connection string.
     */
    String getConnectionString ();

    /** 
     * Set the update conflict check flag to the given value. The value of this flag 
     * is used to determine whether or not XLA conflict checking should be used 
     * when applying updates to this target data store.
     * <p>
     * Note: The default value of this flag is set to <code> true</code>.
     * 
     * @param theUpdateConflictCheckFlag If set to <code> true</code>, then XLA conflict
     *		checking is enabled, otherwise it is disabled.
     */
    void setUpdateConflictCheckFlag (boolean theUpdateConflictCheckFlag);
    
    /** 
     * Get the value of the update conflict check flag. The value of this flag 
     * is used to determine whether or not XLA conflict checking should be used 
     * when applying updates to this target data store.
     * <p>
     * Note: The default value of this flag is set to <code> true</code>.
     * 
     * @return theUpdateConflictCheckFlag If set to <code> true</code>, then XLA conflict
     *		checking is enabled, otherwise it is disabled.
     */
    boolean getUpdateConflictCheckFlag ();
    
    /** 
     * Set the autocommit flag to the given value. The value of this flag 
     * is used to determine whether or not updates should be automatically
     * committed by the target data store.
     * <p>
     * Note: The default value of this flag is set to <code> true</code>.
     * 
     * @param theAutoCommitFlag If set to <code> true</code> then updates are 
     *		applied in autocommit mode to this target data store, otherwise 
     *		they are applied in manual commit mode.
     */
    void setAutoCommitFlag (boolean theAutoCommitFlag);
    
    /** 
     * Get the value of the autocommit flag. The value of this flag 
     * is used to determine whether or not updates should be automatically
     * committed by the target data store.
     * <p>
     * Note: The default value of this flag is set to <code> true</code>.
     * 
     * @return theAutoCommitFlag If set to <code> true</code> then updates are 
     *		applied in autocommit mode to this target data store, otherwise 
     *		they are applied in manual commit mode.
     */
    boolean getAutoCommitFlag ();
    
    /** 
     * Apply XLA updates to this target data store, using the current autocommit
     * and update conflict check flags.
     * 
     * @param updateDescriptor Buffer containing XLA updates.
     * 
     * @return The status code returned by XLA.
     */
    int apply (byte[] updateDescriptor) throws JMSException;
    
    /** 
     * Apply XLA updates to this target data store. Updates are applied to this 
     * target data store in autocommit mode (if parameter <code> autoCommit</code>
     * is set to <code> true</code>). The current update conflict check flag is used.
     * 
     * @param updateDescriptor Buffer containing XLA updates.
     * @param autoCommit If set to <code> true</code> then XLA updates are 
     *		applied in autocommit mode to this target data store, otherwise 
     *		XLA updates are applied in manual commit mode.
     * 
     * @return The status code returned by XLA.
     */	       
    int apply (byte[] updateDescriptor, boolean autoCommit) throws JMSException;
    
    /** 
     * Apply XLA updates to this target data store. This method provides ability
     * to set the autocommit mode and to use or not to use XLA update conflict 
     * checking. Updates are applied to this target data store in autocommit 
     * mode (if parameter <code> autoCommit</code> is set to <code> true</code>). 
     * 
     * @param updateDescriptor Buffer containing XLA updates.
     * @param autoCommit If set to <code> true</code> then updates are 
     *		applied in autocommit mode to this target data store, otherwise 
     *		they are applied in manual commit mode.
     * @param updateConflictCheck If set to <code> true</code>, then XLA conflict
     *		checking is enabled for applied updates to this target data store,
     *		otherwise it is disabled.
     * 
     * @return The status code returned by XLA.
     */
    int apply (byte[] updateDescriptor, boolean autoCommit, boolean updateConflictCheck) 
	throws JMSException;
    
    /**
     * Commit (write) the modified data that was applied in the manual commit 
     * mode (i.e. autocommit flag is set to <code>false</code>.)
     * 
     * @return The status code returned by XLA.
     */
    int commit() throws JMSException;
    
    /**
     * Discards the modified data that was applied in the manual commit mode (i.e. auto
     * commit flag is set to <code>false</code>.)
     * 
     * @return The status code returned by XLA.
     */
    int rollback() throws JMSException;
    
    /**
     * Determines if this target data store is valid for use.
     *
     * @throws javax.jms.JMSException A Java Message Service failure has 
     *			occurred.
     *
     * @return true if this target data store is still valid for use.
     */
    boolean isDataStoreValid() throws JMSException;
    
    /** 
     * Close this target data store. Calling this method on a closed target
     * data store has no effect.
     *
     * @exception javax.jms.JMSException A Java Message Service failure has 
     *			occurred.
     */
    void close() throws JMSException;
    
    /** 
     * Query the closed state of this target data store.
     * 
     * @return a boolean representing the closed state of this target data store.
     */
    boolean isClosed();
}
