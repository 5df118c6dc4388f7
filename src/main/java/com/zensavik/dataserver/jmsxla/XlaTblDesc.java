package com.zensavik.dataserver.jmsxla;

import com.zensavik.utils.XLAconsts;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.jms.JMSException;

class XlaTblDesc implements XLAconsts {

    protected long peer;
    ByteBuffer byteBuf;
    long systemTableID;
    /**
     * -1 marks a count not yet read; each count is read from the buffer once and then cached.
     */
    int numCols = -1; // the number of columns
    int numIndexedCols = -1; // the number of indexed columns
    
    /** Create a table descriptor with the given system table ID */
    public XlaTblDesc(ByteBuffer nativeBuf, long systemTableID) {
        // Byte order belongs to the buffer object, so this changes the order seen by every holder
        // of nativeBuf.
        nativeBuf.order(ByteOrder.nativeOrder());
        this.byteBuf = nativeBuf;
        this.systemTableID = systemTableID;
    }

    /** Create a table descriptor, reading the system table ID from the buffer */
    public XlaTblDesc(ByteBuffer nativeBuf) {
        nativeBuf.order(ByteOrder.nativeOrder());
        this.byteBuf = nativeBuf;
        // The relative getLong reads the 8-byte ID at this offset and moves the position past it.
        nativeBuf.position(TTXLA_ttXlaTblDesc_t_sysTableID_OFF);
        this.systemTableID = byteBuf.getLong();
    }

    /** return name of the table */
    public String getName() throws JMSException {
        // Every getter moves byteBuf's position, so calls on one descriptor must not overlap
        // across threads.
        byteBuf.position(TTXLA_ttXlaTblDesc_t_tblName_OFF);        
        return StringUtils.getUTFStringNullTerminated(byteBuf);
    }

    /** return the owner of the table */
    public String getOwner() throws JMSException {
        byteBuf.position(TTXLA_ttXlaTblDesc_t_tblOwner_OFF);        
        return StringUtils.getUTFStringNullTerminated(byteBuf);
    }

    /** return system table ID */
    public long getSysTableID() {
        return systemTableID;
    }
    
    /** return user table ID (always 0) */
    public long getUserTableID() {
        return 0L;
    }
    
    /** return the number of columns */
    public int getNumColumns() {
        if (numCols >= 0)
            return numCols;
        byteBuf.position(TTXLA_ttXlaTblDesc_t_columns_OFF);
        numCols = byteBuf.getInt(); 
        return numCols;
    }
    
    /** return the row width of the table (always 0) */
    public int getWidth() {
        return 0;
    }
    
    /** return the number of indexed columns */
    public int getNumIndexColumns() {
        if (numIndexedCols >= 0)
            return numIndexedCols;
        byteBuf.position(TTXLA_ttXlaTblDesc_t_nPrimCols_OFF);
        numIndexedCols = byteBuf.getInt();
        return numIndexedCols;
    }
    
    /** return an array of the integer indexed column IDs/numbers */
    public int[] getIndexedColumnsSys() {
        byteBuf.position(TTXLA_ttXlaTblDesc_t_primColsSys_OFF);
        // The view starts at the current position and takes byteBuf's byte order. It keeps its own
        // position, so getNumIndexColumns moving byteBuf afterwards does not disturb it. For
        // example, 3 indexed columns read 12 bytes from the primColsSys offset.
        IntBuffer intBuf = byteBuf.asIntBuffer();
        int numIndexedCols = getNumIndexColumns();
        int[] result = new int[numIndexedCols];
        // Throws BufferUnderflowException if the buffer holds fewer ints than the count.
        intBuf.get(result, 0, numIndexedCols);
        return result;
    }

    /** Not implemented; always returns null */
    public int[] getIndexedColumnsUser() {
        return null;
    }
    
    public synchronized native void free();

    /**
     * Native resources are released when the descriptor is finalized; super.finalize runs even if
     * free throws.
     */
    protected void finalize() throws Throwable {
        try {
            free();
        } finally {
            super.finalize();
        }
    }
}
