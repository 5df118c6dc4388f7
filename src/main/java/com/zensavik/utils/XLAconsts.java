/*
 * Holds the numeric codes and byte layouts needed to read XLA records from raw bytes. It declares
 * flag bits, record-kind and data-type codes, and single-character node and index tags. For each
 * native structure it gives the total size, then the offset, C type name and byte size of each
 * listed field. A field is found by adding its _OFF to the start of its enclosing structure and
 * reading _SIZE bytes. Embedded structures such as the 8-byte node header or the 16-byte tt_LSN_t
 * follow the same rule, so an inner field's absolute position is the sum of both offsets.
 */
package com.zensavik.utils;

/**
 * Declares only constants and no methods. Every field is a compile-time constant, so Java copies
 * its value into each class that uses it; changing a value here takes effect only after those
 * classes are recompiled too.
 */
public interface XLAconsts {
	// enum consts
    public final static int TTXLA_tt_NameLenMax = 31;
    /**
     * Sets the slot count of the four column-number arrays: 16 slots of 4-byte sb_uint4 give the
     * 64-byte _SIZE of primColsSys, primColsUser, ixColsSys and ixColsUser. The counts nPrimCols
     * and nixcols sit just before those arrays, at offset 96.
     */
    public final static int TTXLA_tt_ixColsMax = 16;
    
    /**
     * Each of these ten values is a distinct single bit, from 0x0001 up to 0x0200, so they can be
     * OR-ed together and tested with (value & bit) != 0. The highest, 0x0200, still fits a 16-bit
     * field such as the sb_uint2 flags at offset 10 of the update descriptor.
     */
    public final static int TTXLA_TT_UPDCOMMIT = 0x0001;
    public final static int TTXLA_TT_UPDFIRST = 0x0002;
    public final static int TTXLA_TT_UPDREPL = 0x0004;
    public final static int TTXLA_TT_UPDCOLS = 0x0008;
    public final static int TTXLA_TT_UPDINT1 = 0x0010;
    public final static int TTXLA_TT_UPDINT2 = 0x0020;
    public final static int TTXLA_TT_UPDDEFAULT = 0x0040;
    public final static int TTXLA_TT_UPDINT3 = 0x0080;
    public final static int TTXLA_TT_CASCDEL = 0x0100;
    public final static int TTXLA_TT_AGING = 0x0200;
    
    
    /**
     * Record-kind codes, numbered consecutively from 1 to 18 with no gaps or repeats, so a switch
     * over them needs one case per code. Unlike the flag groups, these are plain values and must
     * be compared with ==, not masked.
     */
    public final static int TTXLA_CREATAB = 1;
    public final static int TTXLA_DROPTAB = 2;
    public final static int TTXLA_CREAIND = 3;
    public final static int TTXLA_DROPIND = 4;
    public final static int TTXLA_ADDCOLS = 5;
    public final static int TTXLA_DRPCOLS = 6;
    public final static int TTXLA_SETREPL = 7;
    public final static int TTXLA_SETTBLI = 8;
    public final static int TTXLA_SETCOLI = 9;
    public final static int TTXLA_INSERTTUP = 10;
    public final static int TTXLA_UPDATETUP = 11;
    public final static int TTXLA_DELETETUP = 12;
    public final static int TTXLA_COMMITONLY = 13;
    public final static int TTXLA_CREATVIEW = 14;
    public final static int TTXLA_DROPVIEW = 15;
    public final static int TTXLA_CREATSEQ = 16;
    public final static int TTXLA_DROPSEQ = 17;
    public final static int TTXLA_TRUNCATE = 18;
    
    /**
     * Three separate bits (1, 2, 4), so they can be tested independently with a mask.
     */
    public final static int TTXLA_XLANONE = 0x0001;
    public final static int TTXLA_XLACREAT = 0x0002;
    public final static int TTXLA_XLAREUSE = 0x0004;
    
    /**
     * Bits tested against the sb_uint4 flags at offset 68 of a column description. COLOUTOFLINE
     * and COLVARYING share the bit 0x0002, so a mask test for either one also matches the other.
     * CHARLEN (0x0100) and BYTELEN (0x0200) are separate bits, so both can be tested
     * independently.
     */
    public final static int TTXLA_TT_COLPRIMKEY = 0x0001;
    public final static int TTXLA_TT_COLOUTOFLINE = 0x0002;
    public final static int TTXLA_TT_COLVARYING = 0x0002;
    public final static int TTXLA_TT_COLNULLABLE= 0x0004;
    public final static int TTXLA_TT_COLUNIQUE  = 0x0008;
    public final static int TTXLA_TT_COLCHARLEN = 0x0100;
    public final static int TTXLA_TT_COLBYTELEN = 0x0200;
    
    /**
     * The only status bit declared here. As a single bit it can be tested with a mask against a
     * 4-byte flags word, such as the sb_uint4 flags at offset 72 of ttXlaStatus_t.
     */
    public final static int TTXLA_TTXLASTAT_STALLED = 0x0001;
    
    /**
     * First group of data-type codes, running consecutively from 13 to 20.
     */
    public final static int TTXLA_NUMBER = 13;
    public final static int TTXLA_DATE = 14;
    public final static int TTXLA_TIMESTAMP = 15;
    public final static int TTXLA_CHAR = 16;
    public final static int TTXLA_NCHAR = 17;
    public final static int TTXLA_VARCHAR = 18;
    public final static int TTXLA_NVARCHAR = 19;
    public final static int TTXLA_FLOAT = 20;
    
    /**
     * Second group of data-type codes, including negative values such as -8 and -9. All sixteen
     * are distinct, and all lie between -9 and 12, so none collides with the 13 to 20 range above.
     * One switch can therefore classify a code from either group. The negative codes fit only a
     * signed field, such as the sb_int4 dataType at offset 48 of a column description.
     */
    public final static int TTXLA_CHAR_TT = 1;
    public final static int TTXLA_NCHAR_TT = -8;
    public final static int TTXLA_VARCHAR_TT = 12;
    public final static int TTXLA_NVARCHAR_TT = -9;
    public final static int TTXLA_TINYINT = -6 ;
    public final static int TTXLA_SMALLINT = 5;
    public final static int TTXLA_INTEGER = 4 ;
    public final static int TTXLA_BIGINT = -5;
    public final static int TTXLA_BINARY_FLOAT = 7;
    public final static int TTXLA_BINARY_DOUBLE = 6;
    public final static int TTXLA_DECIMAL_TT = 3;
    public final static int TTXLA_TIME = 10;
    public final static int TTXLA_DATE_TT = 9;
    public final static int TTXLA_TIMESTAMP_TT = 11;
    public final static int TTXLA_BINARY = -2;
    public final static int TTXLA_VARBINARY = -3;
    
    // Node type char constants
    public final static char TTXLA_TTXLANHVERSION_CH = 'V';            // Version
    /**
     * Each node tag is declared twice: as a char, and as an int equal to that char's code point
     * ('V' widens to 86). The int form can be compared directly with a byte read from the 1-byte
     * nodeType field at header offset 0, or used as a switch label next to other int values.
     */
    public final static int TTXLA_TTXLANHVERSION = TTXLA_TTXLANHVERSION_CH;
    public final static char TTXLA_TTXLANHUPDATE_CH = 'U';    		// Update
    public final static int TTXLA_TTXLANHUPDATE = TTXLA_TTXLANHUPDATE_CH;
    public final static char TTXLA_TTXLANHTABLEDESC_CH = 'T';         // Table description
    public final static int TTXLA_TTXLANHTABLEDESC = TTXLA_TTXLANHTABLEDESC_CH;
    public final static char TTXLA_TTXLANHCOLDESC_CH = 'C';           // Column description
    public final static int TTXLA_TTXLANHCOLDESC = TTXLA_TTXLANHCOLDESC_CH;
    public final static char TTXLA_TTXLANHSTATUS_CH = 'S';            // Status
    public final static int TTXLA_TTXLANHSTATUS = TTXLA_TTXLANHSTATUS_CH;
    public final static char TTXLA_TTXLANHINVALID_CH = 'X';           // Invalid
    public final static int TTXLA_TTXLANHINVALID = TTXLA_TTXLANHINVALID_CH;
    
    // Index-Type char constants
    public final static char  TTXLA_TTXLAPRIMINDEX_CH = 'P';
    /**
     * Index-kind tags, again with an int twin for each char. 'C' here is the same character as the
     * column-description node tag, so a value read as one kind of tag must never be compared
     * against the other set.
     */
    public final static int   TTXLA_TTXLAPRIMINDEX = TTXLA_TTXLAPRIMINDEX_CH;
    public final static char  TTXLA_TTXLAFORINDEX_CH = 'F';
    public final static int   TTXLA_TTXLAFORINDEX = TTXLA_TTXLAFORINDEX_CH;
    public final static char  TTXLA_TTREGULARINDEX_CH = 'R';
    public final static int   TTXLA_TTREGULARINDEX = TTXLA_TTREGULARINDEX_CH;
    public final static char  TTXLA_TTUNICONSTINDEX_CH = 'C';
    public final static int   TTXLA_TTUNICONSTINDEX = TTXLA_TTUNICONSTINDEX_CH;
    public final static char  TTXLA_TTPRIMKEYCONSTINDEX_CH = 'K';
    public final static int   TTXLA_TTPRIMKEYCONSTINDEX = TTXLA_TTPRIMKEYCONSTINDEX_CH;
    
    // ttXlaNodeHdr_t
    // 00000-7
		public final static int TTXLA_ttXlaNodeHdr_t_SIZE = 8;
		public final static int TTXLA_ttXlaNodeHdr_t_nodeType_OFF = 0;
		public final static String TTXLA_ttXlaNodeHdr_t_nodeType_TYPE = "char";
		public final static int TTXLA_ttXlaNodeHdr_t_nodeType_SIZE = 1;
		public final static int TTXLA_ttXlaNodeHdr_t_byteOrder_OFF = 1;
		public final static String TTXLA_ttXlaNodeHdr_t_byteOrder_TYPE = "char";
		public final static int TTXLA_ttXlaNodeHdr_t_byteOrder_SIZE = 1;
		/**
		 * These two pad bytes push length to offset 4, a multiple of its 4-byte size. Without
		 * them, length would start at byte 2.
		 */
		public final static int TTXLA_ttXlaNodeHdr_t_pad0_OFF = 2;
		public final static String TTXLA_ttXlaNodeHdr_t_pad0_TYPE = "char";
		public final static int TTXLA_ttXlaNodeHdr_t_pad0_SIZE = 2;
		/**
		 * An sb_uint4 read into a Java int turns negative for values of 2^31 and above. Widening
		 * with (v & 0xFFFFFFFFL) keeps it unsigned; the same applies to every sb_uint4 field
		 * below.
		 */
		public final static int TTXLA_ttXlaNodeHdr_t_length_OFF = 4;
		public final static String TTXLA_ttXlaNodeHdr_t_length_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaNodeHdr_t_length_SIZE = 4;
		
    // ttXlaVersion_t
    // 00000-64
		public final static int TTXLA_ttXlaVersion_t_SIZE = 64;
		public final static int TTXLA_ttXlaVersion_t_header_OFF = 0;
		public final static String TTXLA_ttXlaVersion_t_header_TYPE = "ttXlaNodeHdr_t";
		public final static int TTXLA_ttXlaVersion_t_header_SIZE = 8;
		public final static int TTXLA_ttXlaVersion_t_hardware_OFF = 8;
		public final static String TTXLA_ttXlaVersion_t_hardware_TYPE = "sb_char";
		public final static int TTXLA_ttXlaVersion_t_hardware_SIZE = 16;
		public final static int TTXLA_ttXlaVersion_t_wordSize_OFF = 24;
		public final static String TTXLA_ttXlaVersion_t_wordSize_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaVersion_t_wordSize_SIZE = 4;
		public final static int TTXLA_ttXlaVersion_t_TTMajor_OFF = 28;
		public final static String TTXLA_ttXlaVersion_t_TTMajor_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaVersion_t_TTMajor_SIZE = 4;
		public final static int TTXLA_ttXlaVersion_t_TTMinor_OFF = 32;
		public final static String TTXLA_ttXlaVersion_t_TTMinor_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaVersion_t_TTMinor_SIZE = 4;
		public final static int TTXLA_ttXlaVersion_t_TTPatch_OFF = 36;
		public final static String TTXLA_ttXlaVersion_t_TTPatch_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaVersion_t_TTPatch_SIZE = 4;
		public final static int TTXLA_ttXlaVersion_t_OS_OFF = 40;
		public final static String TTXLA_ttXlaVersion_t_OS_TYPE = "sb_char";
		public final static int TTXLA_ttXlaVersion_t_OS_SIZE = 16;
		public final static int TTXLA_ttXlaVersion_t_OSMajor_OFF = 56;
		public final static String TTXLA_ttXlaVersion_t_OSMajor_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaVersion_t_OSMajor_SIZE = 4;
		public final static int TTXLA_ttXlaVersion_t_OSMinor_OFF = 60;
		public final static String TTXLA_ttXlaVersion_t_OSMinor_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaVersion_t_OSMinor_SIZE = 4;
		
    
   // tt_LSN_t
    // 00000-16
		public final static int TTXLA_tt_LSN_t_SIZE = 16;
		public final static int TTXLA_tt_LSN_t_logFile_OFF = 0;
		/**
		 * sb_uint8 fits a Java long bit for bit. Values of 2^63 and above read as negative unless
		 * they are compared or printed with the unsigned helpers of Long.
		 */
		public final static String TTXLA_tt_LSN_t_logFile_TYPE = "sb_uint8";
		public final static int TTXLA_tt_LSN_t_logFile_SIZE = 8;
		public final static int TTXLA_tt_LSN_t_logOffset_OFF = 8;
		public final static String TTXLA_tt_LSN_t_logOffset_TYPE = "sb_uint8";
		public final static int TTXLA_tt_LSN_t_logOffset_SIZE = 8;
		
   // tt_XlaLsn_t
    // 00000-24
		public final static int TTXLA_tt_XlaLsn_t_SIZE = 24;
		public final static int TTXLA_tt_XlaLsn_t_checksum_OFF = 0;
		public final static String TTXLA_tt_XlaLsn_t_checksum_TYPE = "sb_uint4";
		public final static int TTXLA_tt_XlaLsn_t_checksum_SIZE = 4;
		public final static int TTXLA_tt_XlaLsn_t_xid_OFF = 4;
		public final static String TTXLA_tt_XlaLsn_t_xid_TYPE = "sb_uint2";
		public final static int TTXLA_tt_XlaLsn_t_xid_SIZE = 2;
		public final static int TTXLA_tt_XlaLsn_t_logFile_OFF = 8;
		public final static String TTXLA_tt_XlaLsn_t_logFile_TYPE = "sb_uint8";
		public final static int TTXLA_tt_XlaLsn_t_logFile_SIZE = 8;
		public final static int TTXLA_tt_XlaLsn_t_logOffset_OFF = 16;
		public final static String TTXLA_tt_XlaLsn_t_logOffset_TYPE = "sb_uint8";
		public final static int TTXLA_tt_XlaLsn_t_logOffset_SIZE = 8;
		
   // ttXlaUpdateDesc_t
    // 00000-72
		public final static int TTXLA_ttXlaUpdateDesc_t_SIZE = 72;
		public final static int TTXLA_ttXlaUpdateDesc_t_header_OFF = 0;
		public final static String TTXLA_ttXlaUpdateDesc_t_header_TYPE = "ttXlaNodeHdr_t";
		public final static int TTXLA_ttXlaUpdateDesc_t_header_SIZE = 8;
		public final static int TTXLA_ttXlaUpdateDesc_t_type_OFF = 8;
		public final static String TTXLA_ttXlaUpdateDesc_t_type_TYPE = "sb_uint2";
		public final static int TTXLA_ttXlaUpdateDesc_t_type_SIZE = 2;
		public final static int TTXLA_ttXlaUpdateDesc_t_flags_OFF = 10;
		public final static String TTXLA_ttXlaUpdateDesc_t_flags_TYPE = "sb_uint2";
		public final static int TTXLA_ttXlaUpdateDesc_t_flags_SIZE = 2;
		public final static int TTXLA_ttXlaUpdateDesc_t_contextOffset_OFF = 12;
		public final static String TTXLA_ttXlaUpdateDesc_t_contextOffset_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaUpdateDesc_t_contextOffset_SIZE = 4;
		public final static int TTXLA_ttXlaUpdateDesc_t_connID_OFF = 16;
		public final static String TTXLA_ttXlaUpdateDesc_t_connID_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaUpdateDesc_t_connID_SIZE = 8;
		public final static int TTXLA_ttXlaUpdateDesc_t_sysTableID_OFF = 24;
		public final static String TTXLA_ttXlaUpdateDesc_t_sysTableID_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaUpdateDesc_t_sysTableID_SIZE = 8;
		public final static int TTXLA_ttXlaUpdateDesc_t_userTableID_OFF = 32;
		public final static String TTXLA_ttXlaUpdateDesc_t_userTableID_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaUpdateDesc_t_userTableID_SIZE = 8;
		public final static int TTXLA_ttXlaUpdateDesc_t_tranID_OFF = 40;
		public final static String TTXLA_ttXlaUpdateDesc_t_tranID_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaUpdateDesc_t_tranID_SIZE = 8;
		/**
		 * Embedded tt_LSN_t, so its inner offsets add to 48. For example, logOffset (inner offset
		 * 8) is at byte 56 of the descriptor, and logFile at byte 48.
		 */
		public final static int TTXLA_ttXlaUpdateDesc_t_LSN_OFF = 48;
		public final static String TTXLA_ttXlaUpdateDesc_t_LSN_TYPE = "tt_LSN_t";
		public final static int TTXLA_ttXlaUpdateDesc_t_LSN_SIZE = 16;
		/**
		 * tuple1 and tuple2 close the descriptor. 68 + 4 = 72 matches the total size, so nothing
		 * trails them.
		 */
		public final static int TTXLA_ttXlaUpdateDesc_t_tuple1_OFF = 64;
		public final static String TTXLA_ttXlaUpdateDesc_t_tuple1_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaUpdateDesc_t_tuple1_SIZE = 4;
		public final static int TTXLA_ttXlaUpdateDesc_t_tuple2_OFF = 68;
		public final static String TTXLA_ttXlaUpdateDesc_t_tuple2_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaUpdateDesc_t_tuple2_SIZE = 4;
		
   // ttXlaTblDesc_t
    // 00000-228
		public final static int TTXLA_ttXlaTblDesc_t_SIZE = 228;
		public final static int TTXLA_ttXlaTblDesc_t_header_OFF = 0;
		public final static String TTXLA_ttXlaTblDesc_t_header_TYPE = "ttXlaNodeHdr_t";
		public final static int TTXLA_ttXlaTblDesc_t_header_SIZE = 8;
		public final static int TTXLA_ttXlaTblDesc_t_tblName_OFF = 8;
		public final static String TTXLA_ttXlaTblDesc_t_tblName_TYPE = "char";
		public final static int TTXLA_ttXlaTblDesc_t_tblName_SIZE = 31;
		public final static int TTXLA_ttXlaTblDesc_t_tblOwner_OFF = 39;
		public final static String TTXLA_ttXlaTblDesc_t_tblOwner_TYPE = "char";
		public final static int TTXLA_ttXlaTblDesc_t_tblOwner_SIZE = 31;
		public final static int TTXLA_ttXlaTblDesc_t_pad0_OFF = 70;
		public final static String TTXLA_ttXlaTblDesc_t_pad0_TYPE = "char";
		public final static int TTXLA_ttXlaTblDesc_t_pad0_SIZE = 2;
		public final static int TTXLA_ttXlaTblDesc_t_sysTableID_OFF = 72;
		public final static String TTXLA_ttXlaTblDesc_t_sysTableID_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaTblDesc_t_sysTableID_SIZE = 8;
		public final static int TTXLA_ttXlaTblDesc_t_userTableID_OFF = 80;
		public final static String TTXLA_ttXlaTblDesc_t_userTableID_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaTblDesc_t_userTableID_SIZE = 8;
		public final static int TTXLA_ttXlaTblDesc_t_columns_OFF = 88;
		public final static String TTXLA_ttXlaTblDesc_t_columns_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaTblDesc_t_columns_SIZE = 4;
		public final static int TTXLA_ttXlaTblDesc_t_width_OFF = 92;
		public final static String TTXLA_ttXlaTblDesc_t_width_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaTblDesc_t_width_SIZE = 4;
		public final static int TTXLA_ttXlaTblDesc_t_nPrimCols_OFF = 96;
		public final static String TTXLA_ttXlaTblDesc_t_nPrimCols_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaTblDesc_t_nPrimCols_SIZE = 4;
		/**
		 * For arrays, _TYPE names the element type and _SIZE is the whole array in bytes. Slot i
		 * is therefore at 100 + 4*i: slot 15 is at 160, and the next array starts at 164.
		 */
		public final static int TTXLA_ttXlaTblDesc_t_primColsSys_OFF = 100;
		public final static String TTXLA_ttXlaTblDesc_t_primColsSys_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaTblDesc_t_primColsSys_SIZE = 64;
		/**
		 * Ends at 164 + 64 = 228, the full size of the table description.
		 */
		public final static int TTXLA_ttXlaTblDesc_t_primColsUser_OFF = 164;
		public final static String TTXLA_ttXlaTblDesc_t_primColsUser_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaTblDesc_t_primColsUser_SIZE = 64;
		
   // ttXlaTblVerDesc_t
    // 00000-236
		public final static int TTXLA_ttXlaTblVerDesc_t_SIZE = 236;
		public final static int TTXLA_ttXlaTblVerDesc_t_tblDesc_OFF = 0;
		public final static String TTXLA_ttXlaTblVerDesc_t_tblDesc_TYPE = "ttXlaTblDesc_t";
		public final static int TTXLA_ttXlaTblVerDesc_t_tblDesc_SIZE = 228;
		public final static int TTXLA_ttXlaTblVerDesc_t_tblVer_OFF = 228;
		/**
		 * Signed sb_int8 maps straight onto a Java long with no unsigned handling needed.
		 */
		public final static String TTXLA_ttXlaTblVerDesc_t_tblVer_TYPE = "sb_int8";
		public final static int TTXLA_ttXlaTblVerDesc_t_tblVer_SIZE = 8;
		
    // ttXlaColDesc_t
    // 00000-72
		public final static int TTXLA_ttXlaColDesc_t_SIZE = 72;
		public final static int TTXLA_ttXlaColDesc_t_header_OFF = 0;
		public final static String TTXLA_ttXlaColDesc_t_header_TYPE = "ttXlaNodeHdr_t";
		public final static int TTXLA_ttXlaColDesc_t_header_SIZE = 8;
		public final static int TTXLA_ttXlaColDesc_t_colName_OFF = 8;
		public final static String TTXLA_ttXlaColDesc_t_colName_TYPE = "char";
		public final static int TTXLA_ttXlaColDesc_t_colName_SIZE = 31;
		public final static int TTXLA_ttXlaColDesc_t_pad0_OFF = 39;
		public final static String TTXLA_ttXlaColDesc_t_pad0_TYPE = "char";
		public final static int TTXLA_ttXlaColDesc_t_pad0_SIZE = 1;
		public final static int TTXLA_ttXlaColDesc_t_sysColNum_OFF = 40;
		public final static String TTXLA_ttXlaColDesc_t_sysColNum_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaColDesc_t_sysColNum_SIZE = 4;
		public final static int TTXLA_ttXlaColDesc_t_userColNum_OFF = 44;
		public final static String TTXLA_ttXlaColDesc_t_userColNum_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaColDesc_t_userColNum_SIZE = 4;
		/**
		 * Unlike its unsigned neighbours, dataType is a signed sb_int4, so a plain int read gives
		 * the correct sign for codes such as -9.
		 */
		public final static int TTXLA_ttXlaColDesc_t_dataType_OFF = 48;
		public final static String TTXLA_ttXlaColDesc_t_dataType_TYPE = "sb_int4";
		public final static int TTXLA_ttXlaColDesc_t_dataType_SIZE = 4;
		public final static int TTXLA_ttXlaColDesc_t_size_OFF = 52;
		public final static String TTXLA_ttXlaColDesc_t_size_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaColDesc_t_size_SIZE = 4;
		/**
		 * offset and nullOffset are 4-byte unsigned numbers at 56 and 60. Their meaning depends on
		 * structures not described in this interface.
		 */
		public final static int TTXLA_ttXlaColDesc_t_offset_OFF = 56;
		public final static String TTXLA_ttXlaColDesc_t_offset_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaColDesc_t_offset_SIZE = 4;
		public final static int TTXLA_ttXlaColDesc_t_nullOffset_OFF = 60;
		public final static String TTXLA_ttXlaColDesc_t_nullOffset_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaColDesc_t_nullOffset_SIZE = 4;
		/**
		 * precision and scale are signed 2-byte values, so a Java short holds them with their
		 * sign.
		 */
		public final static int TTXLA_ttXlaColDesc_t_precision_OFF = 64;
		public final static String TTXLA_ttXlaColDesc_t_precision_TYPE = "sb_int2";
		public final static int TTXLA_ttXlaColDesc_t_precision_SIZE = 2;
		public final static int TTXLA_ttXlaColDesc_t_scale_OFF = 66;
		public final static String TTXLA_ttXlaColDesc_t_scale_TYPE = "sb_int2";
		public final static int TTXLA_ttXlaColDesc_t_scale_SIZE = 2;
		/**
		 * Ends at 68 + 4 = 72, the column description's full size. This 4-byte word is the one the
		 * TT_COL bit constants are tested against by name.
		 */
		public final static int TTXLA_ttXlaColDesc_t_flags_OFF = 68;
		public final static String TTXLA_ttXlaColDesc_t_flags_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaColDesc_t_flags_SIZE = 4;
		
   // ttXlaStatus_t
    // 00000-76
		public final static int TTXLA_ttXlaStatus_t_SIZE = 76;
		public final static int TTXLA_ttXlaStatus_t_header_OFF = 0;
		public final static String TTXLA_ttXlaStatus_t_header_TYPE = "ttXlaNodeHdr_t";
		public final static int TTXLA_ttXlaStatus_t_header_SIZE = 8;
		public final static int TTXLA_ttXlaStatus_t_xlabuffree_OFF = 8;
		public final static String TTXLA_ttXlaStatus_t_xlabuffree_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaStatus_t_xlabuffree_SIZE = 8;
		public final static int TTXLA_ttXlaStatus_t_xlabufminfree_OFF = 16;
		public final static String TTXLA_ttXlaStatus_t_xlabufminfree_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaStatus_t_xlabufminfree_SIZE = 8;
		public final static int TTXLA_ttXlaStatus_t_xlabufalloc_OFF = 24;
		public final static String TTXLA_ttXlaStatus_t_xlabufalloc_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaStatus_t_xlabufalloc_SIZE = 8;
		public final static int TTXLA_ttXlaStatus_t_xlabuftran_OFF = 32;
		public final static String TTXLA_ttXlaStatus_t_xlabuftran_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaStatus_t_xlabuftran_SIZE = 8;
		public final static int TTXLA_ttXlaStatus_t_xlabufrec_OFF = 40;
		public final static String TTXLA_ttXlaStatus_t_xlabufrec_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaStatus_t_xlabufrec_SIZE = 8;
		public final static int TTXLA_ttXlaStatus_t_logbuffree_OFF = 48;
		public final static String TTXLA_ttXlaStatus_t_logbuffree_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaStatus_t_logbuffree_SIZE = 8;
		public final static int TTXLA_ttXlaStatus_t_logbufminfree_OFF = 56;
		public final static String TTXLA_ttXlaStatus_t_logbufminfree_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaStatus_t_logbufminfree_SIZE = 8;
		public final static int TTXLA_ttXlaStatus_t_logbufalloc_OFF = 64;
		public final static String TTXLA_ttXlaStatus_t_logbufalloc_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaStatus_t_logbufalloc_SIZE = 8;
		public final static int TTXLA_ttXlaStatus_t_flags_OFF = 72;
		public final static String TTXLA_ttXlaStatus_t_flags_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaStatus_t_flags_SIZE = 4;
		
    // ttXlaDropTableTup_t
    // 00000-64
		public final static int TTXLA_ttXlaDropTableTup_t_SIZE = 64;
		public final static int TTXLA_ttXlaDropTableTup_t_tblName_OFF = 0;
		public final static String TTXLA_ttXlaDropTableTup_t_tblName_TYPE = "char";
		public final static int TTXLA_ttXlaDropTableTup_t_tblName_SIZE = 31;
		public final static int TTXLA_ttXlaDropTableTup_t_tblOwner_OFF = 31;
		public final static String TTXLA_ttXlaDropTableTup_t_tblOwner_TYPE = "char";
		public final static int TTXLA_ttXlaDropTableTup_t_tblOwner_SIZE = 31;
		public final static int TTXLA_ttXlaDropTableTup_t_align_OFF = 62;
		public final static String TTXLA_ttXlaDropTableTup_t_align_TYPE = "char";
		public final static int TTXLA_ttXlaDropTableTup_t_align_SIZE = 2;
		
		// ttXlaTruncateTableTup_t
	    // 00000-64
			public final static int TTXLA_ttXlaTruncateTableTup_t_SIZE = 64;
			public final static int TTXLA_ttXlaTruncateTableTup_t_tblName_OFF = 0;
			public final static String TTXLA_ttXlaTruncateTableTup_t_tblName_TYPE = "char";
			public final static int TTXLA_ttXlaTruncateTableTup_t_tblName_SIZE = 31;
			public final static int TTXLA_ttXlaTruncateTableTup_t_tblOwner_OFF = 31;
			public final static String TTXLA_ttXlaTruncateTableTup_t_tblOwner_TYPE = "char";
			public final static int TTXLA_ttXlaTruncateTableTup_t_tblOwner_SIZE = 31;
			public final static int TTXLA_ttXlaTruncateTableTup_t_align_OFF = 62;
			public final static String TTXLA_ttXlaTruncateTableTup_t_align_TYPE = "char";
			public final static int TTXLA_ttXlaTruncateTableTup_t_align_SIZE = 2;
			
    // ttXlaCreateIndexTup_t
    // 00000-236
		public final static int TTXLA_ttXlaCreateIndexTup_t_SIZE = 236;
		public final static int TTXLA_ttXlaCreateIndexTup_t_tblName_OFF = 0;
		public final static String TTXLA_ttXlaCreateIndexTup_t_tblName_TYPE = "char";
		public final static int TTXLA_ttXlaCreateIndexTup_t_tblName_SIZE = 31;
		public final static int TTXLA_ttXlaCreateIndexTup_t_tblOwner_OFF = 31;
		public final static String TTXLA_ttXlaCreateIndexTup_t_tblOwner_TYPE = "char";
		public final static int TTXLA_ttXlaCreateIndexTup_t_tblOwner_SIZE = 31;
		public final static int TTXLA_ttXlaCreateIndexTup_t_ixName_OFF = 62;
		public final static String TTXLA_ttXlaCreateIndexTup_t_ixName_TYPE = "char";
		public final static int TTXLA_ttXlaCreateIndexTup_t_ixName_SIZE = 31;
		public final static int TTXLA_ttXlaCreateIndexTup_t_flag_OFF = 93;
		public final static String TTXLA_ttXlaCreateIndexTup_t_flag_TYPE = "char";
		public final static int TTXLA_ttXlaCreateIndexTup_t_flag_SIZE = 1;
		public final static int TTXLA_ttXlaCreateIndexTup_t_nixcols_OFF = 96;
		public final static String TTXLA_ttXlaCreateIndexTup_t_nixcols_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaCreateIndexTup_t_nixcols_SIZE = 4;
		/**
		 * Same array geometry as the table description's primary-column arrays: 16 four-byte
		 * slots, with slot i of ixColsSys at 100 + 4*i.
		 */
		public final static int TTXLA_ttXlaCreateIndexTup_t_ixColsSys_OFF = 100;
		public final static String TTXLA_ttXlaCreateIndexTup_t_ixColsSys_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaCreateIndexTup_t_ixColsSys_SIZE = 64;
		public final static int TTXLA_ttXlaCreateIndexTup_t_ixColsUser_OFF = 164;
		public final static String TTXLA_ttXlaCreateIndexTup_t_ixColsUser_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaCreateIndexTup_t_ixColsUser_SIZE = 64;
		/**
		 * A single byte, the width of the 'P', 'F', 'R', 'C' and 'K' index tags. A Java byte read
		 * from here compares directly with their int twins.
		 */
		public final static int TTXLA_ttXlaCreateIndexTup_t_ixType_OFF = 228;
		public final static String TTXLA_ttXlaCreateIndexTup_t_ixType_TYPE = "char";
		public final static int TTXLA_ttXlaCreateIndexTup_t_ixType_SIZE = 1;
		public final static int TTXLA_ttXlaCreateIndexTup_t_ixUnique_OFF = 229;
		public final static String TTXLA_ttXlaCreateIndexTup_t_ixUnique_TYPE = "char";
		public final static int TTXLA_ttXlaCreateIndexTup_t_ixUnique_SIZE = 1;
		public final static int TTXLA_ttXlaCreateIndexTup_t_pages_OFF = 232;
		public final static String TTXLA_ttXlaCreateIndexTup_t_pages_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaCreateIndexTup_t_pages_SIZE = 4;
		
   // ttXlaDropIndexTup_t
    // 00000-96
		public final static int TTXLA_ttXlaDropIndexTup_t_SIZE = 96;
		public final static int TTXLA_ttXlaDropIndexTup_t_tblName_OFF = 0;
		public final static String TTXLA_ttXlaDropIndexTup_t_tblName_TYPE = "char";
		public final static int TTXLA_ttXlaDropIndexTup_t_tblName_SIZE = 31;
		public final static int TTXLA_ttXlaDropIndexTup_t_tblOwner_OFF = 31;
		public final static String TTXLA_ttXlaDropIndexTup_t_tblOwner_TYPE = "char";
		public final static int TTXLA_ttXlaDropIndexTup_t_tblOwner_SIZE = 31;
		public final static int TTXLA_ttXlaDropIndexTup_t_ixName_OFF = 62;
		public final static String TTXLA_ttXlaDropIndexTup_t_ixName_TYPE = "char";
		public final static int TTXLA_ttXlaDropIndexTup_t_ixName_SIZE = 31;
		public final static int TTXLA_ttXlaDropIndexTup_t_uniqConstIdx_OFF = 93;
		public final static String TTXLA_ttXlaDropIndexTup_t_uniqConstIdx_TYPE = "char";
		public final static int TTXLA_ttXlaDropIndexTup_t_uniqConstIdx_SIZE = 1;
		public final static int TTXLA_ttXlaDropIndexTup_t_align_OFF = 94;
		public final static String TTXLA_ttXlaDropIndexTup_t_align_TYPE = "char";
		public final static int TTXLA_ttXlaDropIndexTup_t_align_SIZE = 2;
		
   // ttXlaCreateSeqTup_t
    // 00000-88
		public final static int TTXLA_ttXlaCreateSeqTup_t_SIZE = 88;
		public final static int TTXLA_ttXlaCreateSeqTup_t_sqName_OFF = 0;
		public final static String TTXLA_ttXlaCreateSeqTup_t_sqName_TYPE = "char";
		public final static int TTXLA_ttXlaCreateSeqTup_t_sqName_SIZE = 31;
		public final static int TTXLA_ttXlaCreateSeqTup_t_sqOwner_OFF = 31;
		public final static String TTXLA_ttXlaCreateSeqTup_t_sqOwner_TYPE = "char";
		public final static int TTXLA_ttXlaCreateSeqTup_t_sqOwner_SIZE = 31;
		public final static int TTXLA_ttXlaCreateSeqTup_t_cycle_OFF = 62;
		public final static String TTXLA_ttXlaCreateSeqTup_t_cycle_TYPE = "char";
		public final static int TTXLA_ttXlaCreateSeqTup_t_cycle_SIZE = 1;
		/**
		 * minval, maxval and incr are signed sb_int8, so each maps onto a Java long with its sign
		 * intact.
		 */
		public final static int TTXLA_ttXlaCreateSeqTup_t_minval_OFF = 64;
		public final static String TTXLA_ttXlaCreateSeqTup_t_minval_TYPE = "sb_int8";
		public final static int TTXLA_ttXlaCreateSeqTup_t_minval_SIZE = 8;
		public final static int TTXLA_ttXlaCreateSeqTup_t_maxval_OFF = 72;
		public final static String TTXLA_ttXlaCreateSeqTup_t_maxval_TYPE = "sb_int8";
		public final static int TTXLA_ttXlaCreateSeqTup_t_maxval_SIZE = 8;
		public final static int TTXLA_ttXlaCreateSeqTup_t_incr_OFF = 80;
		public final static String TTXLA_ttXlaCreateSeqTup_t_incr_TYPE = "sb_int8";
		public final static int TTXLA_ttXlaCreateSeqTup_t_incr_SIZE = 8;
		
    // ttXlaDropSeqTup_t
    // 00000-64
		public final static int TTXLA_ttXlaDropSeqTup_t_SIZE = 64;
		public final static int TTXLA_ttXlaDropSeqTup_t_sqName_OFF = 0;
		public final static String TTXLA_ttXlaDropSeqTup_t_sqName_TYPE = "char";
		public final static int TTXLA_ttXlaDropSeqTup_t_sqName_SIZE = 31;
		public final static int TTXLA_ttXlaDropSeqTup_t_sqOwner_OFF = 31;
		public final static String TTXLA_ttXlaDropSeqTup_t_sqOwner_TYPE = "char";
		public final static int TTXLA_ttXlaDropSeqTup_t_sqOwner_SIZE = 31;
		public final static int TTXLA_ttXlaDropSeqTup_t_align_OFF = 62;
		public final static String TTXLA_ttXlaDropSeqTup_t_align_TYPE = "char";
		public final static int TTXLA_ttXlaDropSeqTup_t_align_SIZE = 2;
		
    // ttXlaViewDesc_t
    // 00000-72
		public final static int TTXLA_ttXlaViewDesc_t_SIZE = 72;
		public final static int TTXLA_ttXlaViewDesc_t_vwName_OFF = 0;
		public final static String TTXLA_ttXlaViewDesc_t_vwName_TYPE = "char";
		public final static int TTXLA_ttXlaViewDesc_t_vwName_SIZE = 31;
		public final static int TTXLA_ttXlaViewDesc_t_vwOwner_OFF = 31;
		public final static String TTXLA_ttXlaViewDesc_t_vwOwner_TYPE = "char";
		public final static int TTXLA_ttXlaViewDesc_t_vwOwner_SIZE = 31;
		public final static int TTXLA_ttXlaViewDesc_t_sysTableID_OFF = 64;
		public final static String TTXLA_ttXlaViewDesc_t_sysTableID_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaViewDesc_t_sysTableID_SIZE = 8;
		
    // ttXlaDropViewTup_t
    // 00000-64
		public final static int TTXLA_ttXlaDropViewTup_t_SIZE = 64;
		public final static int TTXLA_ttXlaDropViewTup_t_vwName_OFF = 0;
		public final static String TTXLA_ttXlaDropViewTup_t_vwName_TYPE = "char";
		public final static int TTXLA_ttXlaDropViewTup_t_vwName_SIZE = 31;
		public final static int TTXLA_ttXlaDropViewTup_t_vwOwner_OFF = 31;
		public final static String TTXLA_ttXlaDropViewTup_t_vwOwner_TYPE = "char";
		public final static int TTXLA_ttXlaDropViewTup_t_vwOwner_SIZE = 31;
		public final static int TTXLA_ttXlaDropViewTup_t_align_OFF = 62;
		public final static String TTXLA_ttXlaDropViewTup_t_align_TYPE = "char";
		public final static int TTXLA_ttXlaDropViewTup_t_align_SIZE = 2;
		
    // ttXlaAddColumnTup_t
    // 00000-4
		public final static int TTXLA_ttXlaAddColumnTup_t_SIZE = 4;
		public final static int TTXLA_ttXlaAddColumnTup_t_ncols_OFF = 0;
		public final static String TTXLA_ttXlaAddColumnTup_t_ncols_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaAddColumnTup_t_ncols_SIZE = 4;
		
    // ttXlaDropColumnTup_t
    // 00000-4
		public final static int TTXLA_ttXlaDropColumnTup_t_SIZE = 4;
		public final static int TTXLA_ttXlaDropColumnTup_t_ncols_OFF = 0;
		public final static String TTXLA_ttXlaDropColumnTup_t_ncols_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaDropColumnTup_t_ncols_SIZE = 4;
		
    // ttXlaSetTableTup_t
    // 00000-8
		public final static int TTXLA_ttXlaSetTableTup_t_SIZE = 8;
		public final static int TTXLA_ttXlaSetTableTup_t_newID_OFF = 0;
		public final static String TTXLA_ttXlaSetTableTup_t_newID_TYPE = "sb_uint8";
		public final static int TTXLA_ttXlaSetTableTup_t_newID_SIZE = 8;
		
    // ttXlaSetColumnTup_t
    // 00000-12
		public final static int TTXLA_ttXlaSetColumnTup_t_SIZE = 12;
		public final static int TTXLA_ttXlaSetColumnTup_t_oldUserColID_OFF = 0;
		public final static String TTXLA_ttXlaSetColumnTup_t_oldUserColID_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaSetColumnTup_t_oldUserColID_SIZE = 4;
		public final static int TTXLA_ttXlaSetColumnTup_t_newUserColID_OFF = 4;
		public final static String TTXLA_ttXlaSetColumnTup_t_newUserColID_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaSetColumnTup_t_newUserColID_SIZE = 4;
		public final static int TTXLA_ttXlaSetColumnTup_t_sysColID_OFF = 8;
		public final static String TTXLA_ttXlaSetColumnTup_t_sysColID_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaSetColumnTup_t_sysColID_SIZE = 4;
		
    // ttXlaSetStatusTup_t
    // 00000-8
		public final static int TTXLA_ttXlaSetStatusTup_t_SIZE = 8;
		public final static int TTXLA_ttXlaSetStatusTup_t_oldStatus_OFF = 0;
		public final static String TTXLA_ttXlaSetStatusTup_t_oldStatus_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaSetStatusTup_t_oldStatus_SIZE = 4;
		public final static int TTXLA_ttXlaSetStatusTup_t_newStatus_OFF = 4;
		public final static String TTXLA_ttXlaSetStatusTup_t_newStatus_TYPE = "sb_uint4";
		public final static int TTXLA_ttXlaSetStatusTup_t_newStatus_SIZE = 4;
		

    // type definitions

    public final static int TT_TYPE_SQLBIGINT_SIZE = 8;
    public final static int TT_TYPE_SQLCHAR_SIZE = 1;
    public final static int TT_TYPE_SQLDOUBLE_SIZE = 8;
    public final static int TT_TYPE_SQLFLOAT_SIZE = 8;
    /**
     * Handles, pointers and length types (SQLLEN, SQLULEN, SQLPOINTER, row counts) are all given 4
     * bytes here. Any layout computed from these constants therefore assumes 4-byte pointers and
     * lengths.
     */
    public final static int TT_TYPE_SQLHDBC_SIZE = 4;
    public final static int TT_TYPE_SQLHENV_SIZE = 4;
    public final static int TT_TYPE_SQLHSTMT_SIZE = 4;
    public final static int TT_TYPE_SQLHWND_SIZE = 4;
    public final static int TT_TYPE_SQLINTEGER_SIZE = 4;
    public final static int TT_TYPE_SQLLEN_SIZE = 4;
    public final static int TT_TYPE_SQLPOINTER_SIZE = 4;
    public final static int TT_TYPE_SQLREAL_SIZE = 4;
    /**
     * SQLRETURN, SQLSMALLINT, SQLUSMALLINT and SQLSETPOSIROW are all 2 bytes wide, so they read
     * into a Java short.
     */
    public final static int TT_TYPE_SQLRETURN_SIZE = 2;
    public final static int TT_TYPE_SQLROWCOUNT_SIZE = 4;
    public final static int TT_TYPE_SQLROWOFFSET_SIZE = 4;
    public final static int TT_TYPE_SQLROWSETSIZE_SIZE = 4;
    public final static int TT_TYPE_SQLSCHAR_SIZE = 1;
    public final static int TT_TYPE_SQLSETPOSIROW_SIZE = 2;
    public final static int TT_TYPE_SQLSMALLINT_SIZE = 2;
    public final static int TT_TYPE_SQLUBIGINT_SIZE = 8;
    public final static int TT_TYPE_SQLUINTEGER_SIZE = 4;
    public final static int TT_TYPE_SQLULEN_SIZE = 4;
    public final static int TT_TYPE_SQLUSMALLINT_SIZE = 2;
    /**
     * Wide characters take 2 bytes each, so a text of n wide characters occupies 2*n bytes; for
     * example, 31 characters take 62.
     */
    public final static int TT_TYPE_SQLWCHAR_SIZE = 2;
    

}
