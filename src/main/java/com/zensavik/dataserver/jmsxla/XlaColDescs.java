package com.zensavik.dataserver.jmsxla;

import com.zensavik.utils.XLAconsts;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;

/**
 * The column descriptors (ttXlaColDesc_t) of a table, looked up by
 * column name or by column index.
 */
class XlaColDescs implements XLAconsts {

    ByteBuffer byteBuf;
    int numCols;
    String[] colNames;
    /** Column name to column index */
    private Map name2index = new HashMap();

    /**
     * Create the column descriptors.
     * @param nativeBuf buffer holding numCols ttXlaColDesc_t entries
     * @param numCols the number of columns
     */
    XlaColDescs(ByteBuffer nativeBuf, int numCols) {
        // Descriptors are read in native byte order. This changes the order of the caller's buffer
        // too.
        nativeBuf.order(ByteOrder.nativeOrder());
        this.byteBuf = nativeBuf;
        this.numCols = numCols;
        this.colNames = new String[numCols];
        for (int i = 0; i < numCols; i++) {
            // Entry i starts at i * TTXLA_ttXlaColDesc_t_SIZE; the name sits at a fixed offset
            // within the entry.
            byteBuf.position(i * TTXLA_ttXlaColDesc_t_SIZE + TTXLA_ttXlaColDesc_t_colName_OFF);
            try {
                // This relative read moves the position. The other getters use absolute reads, so
                // they do not depend on it.
                colNames[i] = StringUtils.getUTFStringNullTerminated(byteBuf);
            } catch (JMSException e) {
                // An unreadable name becomes null and is still mapped, under a null key.
                colNames[i] = null;
            }
            // If two columns share a name, the later index wins.
            name2index.put(colNames[i], new Integer(i));
        }
    }

    /** return the number of columns */
    public int getNumCols() {
        return numCols;
    }

    /** return the name of the column at the given index */
    public String getColName(int index) {
        return colNames[index];
    }

    /** true if the field names a column, also as old value (_COL) */
    public boolean fieldExists(String name) {
        if (name2index.containsKey(name))
            return true;
        // "_COL" names the old value of column COL; for example, "_PRICE" exists whenever "PRICE"
        // does. getIndex accepts only the plain name.
        return name.startsWith("_") && name2index.containsKey(name.substring(1));
    }

    private int getIndex(String name) throws JMSException {
        Integer index = (Integer) name2index.get(name);
        // Unknown names, including the "_" forms, throw here.
        if (index == null)
            throw new JMSException("Unknown column " + name);
        return index.intValue();
    }

    private int getInt(int index, int off) {
        // Absolute read at the entry's offset; the buffer position is left alone.
        return byteBuf.getInt(index * TTXLA_ttXlaColDesc_t_SIZE + off);
    }

    private short getShort(String name, int off) throws JMSException {
        return byteBuf.getShort(getIndex(name) * TTXLA_ttXlaColDesc_t_SIZE + off);
    }

    /** return the XLA data type of the column */
    public int getXlaDataType(String name) throws JMSException {
        return getInt(getIndex(name), TTXLA_ttXlaColDesc_t_dataType_OFF);
    }

    /** return the JDBC data type (java.sql.Types) of the column */
    public int getDataType(String name) throws JMSException {
        int xlaType = getXlaDataType(name);
        // Several XLA types fold into one JDBC type. All char kinds give CHAR. TTXLA_DATE gives
        // TIMESTAMP; only TTXLA_DATE_TT gives DATE.
        switch (xlaType) {
            case TTXLA_TINYINT:
                return Types.TINYINT;
            case TTXLA_SMALLINT:
                return Types.SMALLINT;
            case TTXLA_INTEGER:
                return Types.INTEGER;
            case TTXLA_BIGINT:
                return Types.BIGINT;
            case TTXLA_BINARY_FLOAT:
                return Types.REAL;
            case TTXLA_BINARY_DOUBLE:
                return Types.DOUBLE;
            case TTXLA_DECIMAL_TT:
                return Types.DECIMAL;
            case TTXLA_NUMBER:
                return Types.NUMERIC;
            case TTXLA_CHAR_TT:
            case TTXLA_CHAR:
            case TTXLA_NCHAR_TT:
            case TTXLA_NCHAR:
                return Types.CHAR;
            case TTXLA_VARCHAR_TT:
            case TTXLA_VARCHAR:
            case TTXLA_NVARCHAR_TT:
            case TTXLA_NVARCHAR:
                return Types.VARCHAR;
            case TTXLA_BINARY:
                return Types.BINARY;
            case TTXLA_VARBINARY:
                return Types.VARBINARY;
            case TTXLA_DATE_TT:
                return Types.DATE;
            case TTXLA_TIME:
                return Types.TIME;
            case TTXLA_TIMESTAMP_TT:
            case TTXLA_DATE:
            case TTXLA_TIMESTAMP:
                return Types.TIMESTAMP;
            default:
                // An unmapped type fails here instead of falling back to some default.
                throw new JMSException("Unknown XLA data type " + xlaType + " of column " + name);
        }
    }

    /** return the size of the column */
    public int getSize(String name) throws JMSException {
        return getInt(getIndex(name), TTXLA_ttXlaColDesc_t_size_OFF);
    }

    /** return the offset of the column value in the tuple */
    public int getFieldOffset(String name) throws JMSException {
        return getInt(getIndex(name), TTXLA_ttXlaColDesc_t_offset_OFF);
    }

    /** return the offset of the null flag in the tuple, 0 if not nullable */
    public int getNullOffset(String name) throws JMSException {
        return getNullOffset(getIndex(name));
    }

    /** return the offset of the null flag in the tuple, 0 if not nullable */
    public int getNullOffset(int index) {
        // Takes the index directly and skips the name lookup; the index is not range-checked here.
        return getInt(index, TTXLA_ttXlaColDesc_t_nullOffset_OFF);
    }

    /** return the JDBC type and the offset of the column */
    public XlaColTypeAndOffset getColTypeAndOffset(String name) throws JMSException {
        return new XlaColTypeAndOffset(getDataType(name), getFieldOffset(name));
    }

    /** return the column flags */
    public int getFlags(String name) throws JMSException {
        return getInt(getIndex(name), TTXLA_ttXlaColDesc_t_flags_OFF);
    }

    /** return the precision of the column */
    public short getPrecision(String name) throws JMSException {
        // Precision and scale are 2-byte fields, unlike the 4-byte ones above.
        return getShort(name, TTXLA_ttXlaColDesc_t_precision_OFF);
    }

    /** return the scale of the column */
    public short getScale(String name) throws JMSException {
        return getShort(name, TTXLA_ttXlaColDesc_t_scale_OFF);
    }
}
