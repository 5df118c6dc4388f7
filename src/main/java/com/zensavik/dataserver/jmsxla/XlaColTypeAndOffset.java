package com.zensavik.dataserver.jmsxla;

/**
 * The JDBC type of a column and the offset of its value in a tuple.
 */
class XlaColTypeAndOffset {

    private int type;
    private int offset;

    /**
     * Holds a java.sql.Types value and a tuple offset; neither can be changed afterwards.
     */
    XlaColTypeAndOffset(int type, int offset) {
        this.type = type;
        this.offset = offset;
    }

    /** return the column type (java.sql.Types) */
    public int getType() {
        return type;
    }

    /** return the offset of the value in the tuple */
    public int getOffset() {
        return offset;
    }
}
