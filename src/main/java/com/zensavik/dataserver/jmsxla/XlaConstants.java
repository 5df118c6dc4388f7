/*
 * Holds the numbers carried in the __TYPE field of each XLA message, one for each kind of change,
 * and the names of the fields that messages add beside table columns.
 */
package com.zensavik.dataserver.jmsxla;

/**
 * The XLA update types (field __TYPE) and the names of the special
 * fields of XLA messages.
 */
public interface XlaConstants
{
    /* Update types */
    int CREATE_TABLE = 1;
    int DROP_TABLE = 2;
    int CREATE_INDEX = 3;
    int DROP_INDEX = 4;
    int ADD_COLUMNS = 5;
    int DROP_COLUMNS = 6;
    int SET_REPLICATION = 7;
    int SET_TABLE_ID = 8;
    int SET_COLUMN_ID = 9;
    /**
     * Values 10 to 12 mark row changes. DdlTest expects 10 for each inserted row.
     */
    int INSERT = 10;
    int UPDATE = 11;
    int DELETE = 12;
    int COMMIT_ONLY = 13;
    int CREATE_VIEW = 14;
    int DROP_VIEW = 15;
    int CREATE_SEQ = 16;
    int DROP_SEQ = 17;
    int TRUNCATE = 18;

    /* Special fields */
    String TYPE_FIELD = "__TYPE";
    /**
     * For the sequence and commit-only messages, DdlTest expects __COMMIT, __FIRST, __REPL, __TYPE
     * and __UPDESC among the fields.
     */
    String FIRST_FIELD = "__FIRST";
    String COMMIT_FIELD = "__COMMIT";
    String REPL_FIELD = "__REPL";
    String AGING_FIELD = "__AGING";
    String CASCDEL_FIELD = "__CASCDEL";
    String CONTEXT_FIELD = "__CONTEXT";
    String UPDESC_FIELD = "__UPDESC";
    String TBLOWNER_FIELD = "__TBLOWNER";
    String TBLNAME_FIELD = "__TBLNAME";
    String NULLS_FIELD = "__NULLS";
    String UPDCOLS_FIELD = "__UPDCOLS";
    String MTYP_FIELD = "__mtyp";
    String MVER_FIELD = "__mver";
}
