package com.zensavik.dataserver.jmsxla;

/**
 * Types of the fields of DDL messages (XlaFields), beside java.sql.Types.
 */
public interface SQLExtendedTypes
{
    /** A name in a fixed char array, null terminated */
    int TT_NAME = 1004;
    /** A single character */
    int TT_CHAR1 = 1005;
    /** A boolean held in one byte (0 = false) */
    int TT_BOOLEAN1 = 1006;
    /** A 4-byte integer */
    int TT_INT4 = 1007;
    /** An 8-byte integer */
    int TT_INT8 = 1008;
}
