package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;

/**
 * Metadata of a table: its table descriptor and its column descriptors.
 * Made by the native library from the descriptors of an XLA record.
 */
class XlaMetadata {

    XlaTblDesc tableDesc;
    XlaColDescs colDescs;

    /**
     * Create the metadata of a table.
     * @param tblDesc buffer holding a ttXlaTblDesc_t
     * @param colDescs buffer holding the table's ttXlaColDesc_t entries
     */
    XlaMetadata(ByteBuffer tblDesc, ByteBuffer colDescs) {
        // The table descriptor is built first, because its column count sizes the column
        // descriptors.
        this.tableDesc = new XlaTblDesc(tblDesc);
        // The colDescs buffer must hold at least getNumColumns() entries.
        this.colDescs = new XlaColDescs(colDescs, tableDesc.getNumColumns());
    }

    /** return the table descriptor */
    public XlaTblDesc getTableDesc() {
        return tableDesc;
    }

    /** return the column descriptors */
    public XlaColDescs getColDesc() {
        return colDescs;
    }
}
