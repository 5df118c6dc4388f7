/*
 * Decodes the header of one change record held in a ByteBuffer and exposes it as a read-only JMS
 * message. The constructor reads the type, the flags and the tuple 1 length once. The special
 * fields (__TYPE, the flag booleans, __mver, __mtyp, __CONTEXT, __UPDESC) are read from the buffer
 * on demand through paired is/get methods, which subclasses dispatch on by name.
 * getSpecialFieldNames gives the names a map message lists before its own fields. Only the JMS
 * header fields can be set: body and property writes throw MessageNotWriteableException, and
 * acknowledgement is passed to the subscriber together with this record.
 */
package com.zensavik.dataserver.jmsxla;

import com.zensavik.utils.XLAconsts;

import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Vector;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageNotWriteableException;

/**
 * Base of the messages made from an XLA record (ttXlaUpdateDesc_t).
 * Gives the special fields that every message has, and the JMS header
 * fields; the message is read-only.
 */
public abstract class BaseMapMessage implements Message, XLAconsts
{
    /** The XLA record */
    ByteBuffer buf;
    /** The subscriber that received the record */
    XlaSubscriber subscriber;
    /** The update type */
    int type;
    /** The update flags */
    int flags;
    /** Position of tuple 1 in the record */
    int tuple1BeginPos = TTXLA_ttXlaUpdateDesc_t_SIZE;
    /**
     * Length in bytes of tuple 1, read from the record header; it fixes where tuple 2 begins.
     */
    int tuple1Len;
    /** Position of tuple 2 (new values of an update) in the record */
    int tuple2BeginPos;
    /** Metadata of the table (row messages) */
    XlaMetadata metadata;
    /**
     * Column descriptors; when non-null, getSpecialFieldNames also lists the row fields
     * __TBLOWNER, __TBLNAME, __NULLS and possibly __UPDCOLS.
     */
    XlaColDescs colDescs;
    /** The batch of records the record came with */
    ByteBuffer[] aggregateBuffer;

    /**
     * JMS header fields are plain settable state, unlike the body, with JMS defaults of PERSISTENT
     * delivery and DEFAULT_PRIORITY.
     */
    private Destination destination;
    private String messageID;
    private long timestamp;
    private String correlationID;
    private Destination replyTo;
    private int deliveryMode = javax.jms.DeliveryMode.PERSISTENT;
    private boolean redelivered;
    private String jmsType;
    private long expiration;
    private int priority = javax.jms.Message.DEFAULT_PRIORITY;

    /**
     * Construct a message from the XLA record.
     */
    BaseMapMessage(ByteBuffer buf, XlaSubscriber subscriber)
    {
        this.buf = buf;
        this.subscriber = subscriber;
        // The mask reads the 16-bit values as unsigned: a stored 0xFFFF becomes 65535 rather than
        // -1.
        type = buf.getShort(TTXLA_ttXlaUpdateDesc_t_type_OFF) & 0xffff;
        flags = buf.getShort(TTXLA_ttXlaUpdateDesc_t_flags_OFF) & 0xffff;
        tuple1Len = buf.getInt(TTXLA_ttXlaUpdateDesc_t_tuple1_OFF);
        // Tuple 2 directly follows tuple 1; for a 40-byte tuple 1 it begins 40 bytes after
        // tuple1BeginPos.
        tuple2BeginPos = tuple1BeginPos + tuple1Len;
    }

    /** Compute the fields of the message before they are read. */
    void prepare() throws JMSException {}

    /** True if the given update flag is set. */
    boolean flagSet(int flag)
    {
        // Any overlap counts: flags 0x0005 tested with flag 0x0004 give 0x0004, so true.
        return (flags & flag) != 0;
    }

    /** Read len bytes at the current position of the record. */
    byte[] getByteArray(int len)
    {
        // Reads relative to the buffer position and advances it by len, so callers must position
        // the buffer first; ByteBuffer.get throws BufferUnderflowException if fewer than len bytes
        // remain.
        byte[] bytes = new byte[len];
        buf.get(bytes);
        return bytes;
    }

    /**
     * Each isSpecialXField names the fields its getSpecialXField can read, so getObject can pick
     * the right getter and Java type before falling back to the map fields.
     */
    boolean isSpecialBooleanField(String name)
    {
        return name.equals("__FIRST") || name.equals("__COMMIT") || name.equals("__REPL")
            || name.equals("__AGING") || name.equals("__CASCDEL");
    }

    boolean getSpecialBooleanField(String name) throws JMSException
    {
        if ( name.equals("__FIRST") ) return flagSet(TTXLA_TT_UPDFIRST);
        if ( name.equals("__COMMIT") ) return flagSet(TTXLA_TT_UPDCOMMIT);
        if ( name.equals("__REPL") ) return flagSet(TTXLA_TT_UPDREPL);
        if ( name.equals("__AGING") ) return flagSet(TTXLA_TT_AGING);
        if ( name.equals("__CASCDEL") ) return flagSet(TTXLA_TT_CASCDEL);
        // Reached only for a name outside the list in isSpecialBooleanField.
        throw new JMSException("Unknown boolean field " + name);
    }

    boolean isSpecialIntField(String name)
    {
        return name.equals("__TYPE");
    }

    int getSpecialIntField(String name) throws JMSException
    {
        if ( name.equals("__TYPE") ) return type;
        throw new JMSException("Unknown int field " + name);
    }

    boolean isSpecialLongField(String name)
    {
        return name.equals("__mver");
    }

    /** The LSN offset of the record. */
    long getSpecialLongField(String name) throws JMSException
    {
        // An absolute read inside the LSN structure; it leaves the buffer position unchanged.
        if ( name.equals("__mver") ) return buf.getLong(TTXLA_ttXlaUpdateDesc_t_LSN_OFF + TTXLA_tt_LSN_t_logOffset_OFF);
        throw new JMSException("Unknown long field " + name);
    }

    boolean isSpecialStringField(String name)
    {
        return name.equals("__mtyp");
    }

    /** The node type letter of the record. */
    String getSpecialStringField(String name) throws JMSException
    {
        // A single byte from the node header, cast to char and returned as a one-letter String.
        if ( name.equals("__mtyp") ) return String.valueOf((char) buf.get(TTXLA_ttXlaNodeHdr_t_nodeType_OFF));
        throw new JMSException("Unknown string field " + name);
    }

    boolean isSpecialBinaryField(String name)
    {
        return name.equals("__CONTEXT") || name.equals("__UPDESC");
    }

    /** The application context, or the whole record. */
    byte[] getSpecialBinaryField(String name) throws JMSException
    {
        if ( name.equals("__UPDESC") ) {
            // Rewinding to 0 makes the copy start at the record header; the length is taken from
            // the header's length field. This moves the buffer position, so later relative reads
            // must set their own.
            buf.position(0);
            return getByteArray(buf.getInt(TTXLA_ttXlaNodeHdr_t_length_OFF));
        }
        if ( name.equals("__CONTEXT") ) {
            // The context is stored as a 4-byte length followed by its bytes; offset 0 means no
            // context and gives null. For example, offset 100 holding length 8 yields bytes 104 to
            // 111.
            int contextOffset = buf.getInt(TTXLA_ttXlaUpdateDesc_t_contextOffset_OFF);
            if (contextOffset == 0) return null;
            buf.position(contextOffset + 4);
            return getByteArray(buf.getInt(contextOffset));
        }
        throw new JMSException("Unknown binary field " + name);
    }

    /** Return the names of the special fields this message has. */
    Vector getSpecialFieldNames() throws JMSException
    {
        // Order matters to getMapNames, which appends the map field names after these. __FIRST,
        // __COMMIT and __REPL are always listed, while __AGING and __CASCDEL appear only when
        // their flag is set and __CONTEXT only when there is a context.
        Vector names = new Vector();
        names.add("__TYPE");
        names.add("__FIRST");
        names.add("__COMMIT");
        names.add("__REPL");
        if (flagSet(TTXLA_TT_AGING)) names.add("__AGING");
        if (flagSet(TTXLA_TT_CASCDEL)) names.add("__CASCDEL");
        if (buf.getInt(TTXLA_ttXlaUpdateDesc_t_contextOffset_OFF) != 0) names.add("__CONTEXT");
        names.add("__UPDESC");
        if (colDescs != null) {
            names.add("__TBLOWNER");
            names.add("__TBLNAME");
            names.add("__NULLS");
            if (flagSet(TTXLA_TT_UPDCOLS)) names.add("__UPDCOLS");
        }
        return names;
    }

    public void acknowledge() throws JMSException
    {
        // Acknowledgement is handled by the subscriber that received the record, identified by
        // this buffer.
        subscriber.acknowledge(buf);
    }

    public void clearBody() throws JMSException
    {
        // Messages are read-only, so clearing the body or the properties throws as any setter
        // does.
        notWriteable();
    }

    public void clearProperties() throws JMSException
    {
        notWriteable();
    }

    // JMS header fields

    public String getJMSMessageID() throws JMSException { return messageID; }
    public void setJMSMessageID(String id) throws JMSException { messageID = id; }
    public long getJMSTimestamp() throws JMSException { return timestamp; }
    public void setJMSTimestamp(long timestamp) throws JMSException { this.timestamp = timestamp; }
    public byte[] getJMSCorrelationIDAsBytes() throws JMSException
    {
        // The String conversions use the platform default charset in both directions.
        return correlationID == null ? null : correlationID.getBytes();
    }
    public void setJMSCorrelationIDAsBytes(byte[] id) throws JMSException
    {
        correlationID = id == null ? null : new String(id);
    }
    public String getJMSCorrelationID() throws JMSException { return correlationID; }
    public void setJMSCorrelationID(String id) throws JMSException { correlationID = id; }
    public Destination getJMSReplyTo() throws JMSException { return replyTo; }
    public void setJMSReplyTo(Destination replyTo) throws JMSException { this.replyTo = replyTo; }
    public Destination getJMSDestination() throws JMSException { return destination; }
    public void setJMSDestination(Destination destination) throws JMSException { this.destination = destination; }
    public int getJMSDeliveryMode() throws JMSException { return deliveryMode; }
    public void setJMSDeliveryMode(int mode) throws JMSException { deliveryMode = mode; }
    public boolean getJMSRedelivered() throws JMSException { return redelivered; }
    public void setJMSRedelivered(boolean redelivered) throws JMSException { this.redelivered = redelivered; }
    public String getJMSType() throws JMSException { return jmsType; }
    public void setJMSType(String type) throws JMSException { jmsType = type; }
    public long getJMSExpiration() throws JMSException { return expiration; }
    public void setJMSExpiration(long expiration) throws JMSException { this.expiration = expiration; }
    public int getJMSPriority() throws JMSException { return priority; }
    public void setJMSPriority(int priority) throws JMSException { this.priority = priority; }

    // Properties: XLA messages have none

    public boolean propertyExists(String name) throws JMSException { return false; }
    /**
     * With no properties, propertyExists and the boolean getter report false and the String and
     * Object getters report null.
     */
    public boolean getBooleanProperty(String name) throws JMSException { return false; }
    public byte getByteProperty(String name) throws JMSException { return Byte.parseByte(null); }
    public short getShortProperty(String name) throws JMSException { return Short.parseShort(null); }
    public int getIntProperty(String name) throws JMSException { return Integer.parseInt(null); }
    public long getLongProperty(String name) throws JMSException { return Long.parseLong(null); }
    public float getFloatProperty(String name) throws JMSException { return Float.parseFloat(null); }
    public double getDoubleProperty(String name) throws JMSException { return Double.parseDouble(null); }
    public String getStringProperty(String name) throws JMSException { return null; }
    public Object getObjectProperty(String name) throws JMSException { return null; }
    public Enumeration getPropertyNames() throws JMSException { return new StringEnumeration(null); }

    public void setBooleanProperty(String name, boolean value) throws JMSException { notWriteable(); }
    public void setByteProperty(String name, byte value) throws JMSException { notWriteable(); }
    public void setShortProperty(String name, short value) throws JMSException { notWriteable(); }
    public void setIntProperty(String name, int value) throws JMSException { notWriteable(); }
    public void setLongProperty(String name, long value) throws JMSException { notWriteable(); }
    public void setFloatProperty(String name, float value) throws JMSException { notWriteable(); }
    public void setDoubleProperty(String name, double value) throws JMSException { notWriteable(); }
    public void setStringProperty(String name, String value) throws JMSException { notWriteable(); }
    public void setObjectProperty(String name, Object value) throws JMSException { notWriteable(); }

    void notWriteable() throws JMSException
    {
        // MessageNotWriteableException is the JMS exception for writes to a read-only message.
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
    }
}
