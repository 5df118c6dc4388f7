package com.zensavik.dataserver.jmsxla;

import com.zensavik.utils.XLAconsts;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.ShortBuffer;
import java.nio.charset.Charset;
import java.sql.Types;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

/**
 * Read-only map view of one XLA record held in a ByteBuffer. Every reader moves the buffer's
 * shared position to the field before it reads, so the position left by an earlier call does not
 * matter. Concurrent reads on one message would move each other's position. On update records, a
 * name with a leading underscore selects the old value in the first tuple, and a plain name
 * selects the new value in the second tuple.
 */
public class MapMessageImpl extends BaseMapMessage implements MapMessage,XLAconsts, SQLExtendedTypes, XlaConstants 
{
    static Logger log = Logger.getLogger("com.zensavik.dataserver.jmsxla");
    Charset databaseCharset;
    
    /**
     * Construct a MapMessage from the message buffer.
     */
    public MapMessageImpl(XlaMetadata meta, ByteBuffer buf, XlaSubscriber subscriber)
    {
        super(buf, subscriber); 
        this.metadata = meta;
        this.databaseCharset = subscriber.getDatabaseCharset(); 
        
        // update messages carry a second tuple right after the first one
        if ( type == TTXLA_UPDATETUP ) {            
            // Only update records have a second tuple, which starts tuple1Len bytes after the
            // first. For example, a first tuple at 200 with length 64 puts the second at 264.
            buf.position(TTXLA_ttXlaUpdateDesc_t_tuple1_OFF);        
            tuple1Len = buf.getInt();
            tuple2BeginPos = tuple1BeginPos + tuple1Len;
        }                
        // The flags short is read for every record type, not just updates.
        buf.position(TTXLA_ttXlaUpdateDesc_t_flags_OFF);
        flags = buf.getShort();
        colDescs = meta.getColDesc();
    }
    
    void prepare() {}

    
    /**
     * Covers both the TT and non-TT variants of the fixed and variable character types.
     */
    static boolean isStringType(int xlaType)
    {
        boolean ret = false;
        
        switch (xlaType) {
            case TTXLA_NVARCHAR_TT:
            case TTXLA_NCHAR_TT:
            case TTXLA_CHAR_TT:
            case TTXLA_VARCHAR_TT:
            case TTXLA_CHAR:
            case TTXLA_NCHAR:
            case TTXLA_VARCHAR:
            case TTXLA_NVARCHAR:
            ret = true;
            break;
            default:
            break;
        }
            
        return ret;
    }

    /** 
     * Return field as a boolean. 
     * @param name Field name.
     * @exception JMSException Something appropriate happened.
     */
    public boolean getBoolean(String name) throws JMSException
    {
        if ( isSpecialBooleanField(name) ) return getSpecialBooleanField(name);

        checkForNullPrimitiveValue(name);

        String origName = removeUnderscore(name);
        int xlaType = colDescs.getXlaDataType(origName);
        if ( xlaType == TTXLA_TINYINT ) {
            // TINYINT is unsigned, so any nonzero byte, including 255, is true.
            if ( getUnsignedByteValue(name)==0 ) {
                return false;
            } else {
                return true;
            }
        } else if ( isStringType(xlaType) ) {
            String stringValue = getString(name);
            // Boolean parsing gives true only for "true" in any letter case. Any other text, and
            // null, gives false.
            return (new Boolean(stringValue)).booleanValue(); 
        } else {
            throw new MessageFormatException("Cannot read value of type " +
                xlaType + " as a boolean.");
        }        
    }
    
    /**
     * Return field as a byte.
     * @param name Field name
     * @exception JMSException Something appropriate happened.
     */
    public byte getByte(String name) throws JMSException 
    {
        byte ret;

        checkForNullPrimitiveValue(name);

        String origName = removeUnderscore(name);
        int xlaType = colDescs.getXlaDataType(origName);
        if ( xlaType == TTXLA_TINYINT ) {
            this.setPositionInTuple(name);
            ret = buf.get();
        } else if ( isStringType(xlaType) ) {
            String stringValue = getString(name);
            // Text that is not a number in byte range throws NumberFormatException, not
            // JMSException. The other string paths behave the same way for their ranges.
            ret = (new Byte(stringValue)).byteValue();
        } else {
            throw new MessageFormatException("Cannot read value of type " +
                xlaType + " as a byte.");
        }
        
        return ret;
    }
    
    /**
     * Return field as a short. 
     * @param name Field name
     * @exception JMSException Something appropriate happened.
     * @return short full representation of field value.
     */
    public short getShort(String name) throws JMSException 
    {
        short ret;

        checkForNullPrimitiveValue(name);

        String origName = removeUnderscore(name);
        int xlaType = colDescs.getXlaDataType(origName);
        if ( xlaType == TTXLA_TINYINT ) {
            // Unsigned byte is promoted to short
            ret = getUnsignedByteValue(name);
        } else if ( xlaType == TTXLA_SMALLINT ) {
            this.setPositionInTuple(name);
            ret = buf.getShort();
        } else if ( isStringType(xlaType) ) {
            String stringValue = getString(name);
            ret = (new Short(stringValue)).shortValue();
        } else {
            throw new MessageFormatException("Cannot read value of type " +
                xlaType + " as a short.");
        }
        
        return ret;
    }

    /**
     * Return char value. 
     * @param name Column name
     * @exception JMSException Something appropriate happened.
     * @return char full representation of field value.
     */
    public char getChar(String name) throws JMSException 
    {
        char ret;

        String origName = removeUnderscore(name);
        int colSize = colDescs.getSize(origName);
        // The size is checked before the null flag, so a CHAR column wider than 1 throws even when
        // its value is NULL.
        if ( colSize > 1 ) {
            throw new JMSException("Cannot read char."+colSize+ 
                " column "+origName+" using getChar because size is greater than 1. Use getString instead.");
        }
        checkForNullPrimitiveValue(name);

        int xlaType = colDescs.getXlaDataType(origName);
        switch (xlaType) {
            case TTXLA_NCHAR_TT :
            case TTXLA_NCHAR : 
            setPositionInTuple(name);
            // NCHAR holds one 2-byte char in the buffer's byte order. CHAR holds one byte decoded
            // with the database charset.
            ret = buf.getChar();
            break;
            
            case TTXLA_CHAR_TT :
            case TTXLA_CHAR : 
            setPositionInTuple(name);
            ret = StringUtils.getUTFStringFixedLen(databaseCharset, buf, 1,true).charAt(0);
            break;
            
            default:
            throw new MessageFormatException("Cannot read value of type " +
                xlaType + " as a char");
        }
        
        return ret;
    }

    /**
     * Return char value with fixed length. 
     * @param name Column name
     * @param expectedLen expected length of ENTIRE data part of the column.
     * @exception JMSException Something appropriate happened.
     * @return String value representation of char(n) field.
     */
    String getCharN(String name, int expectedLen) throws JMSException 
    {
        String ret;
        String origName = removeUnderscore(name);

        // NULL comes back as null here instead of throwing, unlike the primitive getters.
        if (isNull(name)) return null;

        int xlaType = colDescs.getXlaDataType(origName);
        switch (xlaType) {
            case TTXLA_NCHAR_TT :
            case TTXLA_NCHAR : 
            setPositionInTuple(name);
	    // The char view starts at the field position, and the limit caps it at expectedLen/2
	    // chars. For example, 20 bytes give 10 chars, and an odd length drops the last byte.
	    CharBuffer charBuf = buf.asCharBuffer();
	    // apparently expectedLen is size in bytes as opposed to number of characters
            charBuf.limit(expectedLen/2);
            char c[] = new char[expectedLen/2];
            charBuf.get(c, 0, c.length);
            ret = new String(c);
            break;
            
            case TTXLA_CHAR_TT :
            case TTXLA_CHAR : 
            setPositionInTuple(name);
            ret = StringUtils.getUTFStringFixedLen(databaseCharset,
		    buf, expectedLen, true);
            break;
            
            default:
            throw new MessageFormatException("Cannot read value of type " +
                xlaType + " as a char");
        }
        
        return ret;
    }


    /**
     * True if the field represents a special field. 
     */
    boolean isSpecialStringField(String name)
    {
        return ( name.equals("__UPDCOLS") ||
            name.equals("__NULLS") );
    }
        
    /**
     * Get the String representation of a field. 
     * 
     * @param name Field name.
     * @return string full representation of field value.
     * @exception JMSException Something went wrong.
     */
    String getSpecialStringField(String name) throws JMSException
    {
        if ( name.equals("__UPDCOLS") ) {            
            // Without the update-columns flag there is no list, so null is returned and itemExists
            // reports the field as absent.
            if (! flagSet(TTXLA_TT_UPDCOLS)) return null;
            
            // The int in the tuple2 offset slot is taken as the offset of the updated-column list,
            // counted from the start of the second tuple. The list is shorts in the buffer's byte
            // order: a count, then 1-based column numbers. For example, 2, 1, 3 gives the names of
            // columns 0 and 2 joined with ';'. A count of 0 gives "".
            buf.position(TTXLA_ttXlaUpdateDesc_t_tuple2_OFF);
            int updcolsOffset = buf.getInt();
            int updcolsPos = tuple2BeginPos + updcolsOffset;
            buf.position(updcolsPos);
            ShortBuffer b = buf.asShortBuffer();
            short numPos = b.get(0);
            StringBuffer sb = new StringBuffer();
            for (short i=1; i<=numPos; i++) {
                short pos= b.get(i);
                sb.append(colDescs.getColName(pos-1));
                if ( i < numPos ) sb.append(";");
            }            
            return sb.toString();
        } else if ( name.equals("__NULLS") ) {
            return constructListOfNulls();
        } else {
            return super.getSpecialStringField(name);
        }
    }

    /**
     * Construct a list of nulls given this message.
     */
    String constructListOfNulls() throws JMSException
    {
        // Only row records carry tuples, so any other type gives an empty list.
        if ( this.type != TTXLA_UPDATETUP &&
            this.type != TTXLA_INSERTTUP &&
            this.type != TTXLA_DELETETUP ) return "";

        StringBuffer sb = new StringBuffer();
        for (int i=0; i<colDescs.getNumCols(); i++) {
            String name = colDescs.getColName(i);
            // A missing column name abandons the whole list and returns null, not a partial list.
            if (name==null) {
                log.fine("Error: MapMessageImpl.constructListOfNulls got null name for column i="+i+" of "+
                    colDescs.getNumCols());
                return null;
            }
            int nullOffset = colDescs.getNullOffset(i);
            // A null offset of 0 means the column is not nullable, so it is never listed.
            if ( nullOffset==0 ) {
                ;
            } else {
                // has a null flag.
                if ( this.type == TTXLA_UPDATETUP ) {
                    buf.position(this.tuple1BeginPos+nullOffset);
                    // Only a flag byte of exactly 1 counts as null.
                    if ( buf.get() == 1 ) {
                        // null, add _name
                        sb.append('_');
                        sb.append(name);
                        sb.append(';');
                    }
                    buf.position(this.tuple2BeginPos+nullOffset);
                    if ( buf.get() == 1 ) {
                        // null, add name
                        sb.append(name);
                        sb.append(';');
                    }
                    
                } else if (this.type == TTXLA_INSERTTUP || this.type==TTXLA_DELETETUP) {
                    buf.position(this.tuple1BeginPos+nullOffset);
                    if ( buf.get() == 1 ) {
                        // null, add name
                       sb.append(name);
                        sb.append(';');
                    }
                }                    
            }                
        }
        
        // trim last ';'
        int len = sb.length();
        // The trailing separator is dropped, so a single null column yields "a", not "a;".
        if ( len > 0 && sb.charAt(len-1) == ';' ) sb.setLength(len-1);
        return sb.toString();
    }

    /**
     * Construct a list of non-null columns.
     * @param ret Column names are put here.
     */    
    void constructListOfNonNullColumns(Vector ret) throws JMSException
    {
        // Builds names in the same form getObject accepts: on updates, '_'-prefixed old values and
        // plain new values. Columns without a null flag are always added. Only a flag byte of 0
        // counts as not null, while the null list counts only 1, so any other flag value appears
        // in neither list.
        for (int i=0; i<colDescs.getNumCols(); i++) {
            String name = colDescs.getColName(i);
            // Stops at the first missing column name and leaves the names added so far in ret.
            if (name == null) return;
            int nullOffset = colDescs.getNullOffset(i);
            boolean hasNullFlag = false;
            if ( nullOffset==0 ) {
                hasNullFlag = false;
            } else {
                hasNullFlag = true;
            }
            if ( this.type == TTXLA_UPDATETUP ) {
                byte flag1 = 0;
                if (hasNullFlag) {
                    buf.position(tuple1BeginPos+nullOffset);
                    flag1 = buf.get();
                }
                if ( flag1 == 0 ) {
                    // not null, add _name
                    ret.add("_" + name);
                } 
                flag1 = 0;
                if (hasNullFlag) {
                    buf.position(tuple2BeginPos+nullOffset);
                    flag1 = buf.get();
                }
                if ( flag1 == 0 ) {
                    // not null, add name
                    ret.add(name);
                }                    
            } else if (this.type == TTXLA_INSERTTUP || this.type==TTXLA_DELETETUP) {
                byte flag1 = 0;
                if (hasNullFlag) {
                    buf.position(tuple1BeginPos+nullOffset);
                    flag1 = buf.get();
                }
                if ( flag1 == 0 ) {
                    // not null, add name
                    ret.add(name);
                }                    
            }                
        }
        
    }

    /**
     * Return true if the field name has a leading underscore.
     */
    boolean isOldValueName(String name) {
        // An empty name throws StringIndexOutOfBoundsException, here and in removeUnderscore.
        if ( name.charAt(0) == '_' ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Remove leading underscore from the name.
     */
    String removeUnderscore(String name) {
        if ( name.charAt(0) == '_' ) { 
            return name.substring(1);
        } else {
            return name;
        }
    }

    /**
     * set in the buffer current pos to the tuple begin pos + value offset for the column.
     * @param name Field name.
     * @exception JMSException Something bad occured.
     * @return int The new field position.
     */
    int setPositionInTuple(String name) throws JMSException 
    {
        int tupleBeginPos;
        int offset;
        String origName = name;

        // Only update records strip the '_' and use the first tuple. On other records the name is
        // looked up as given, so "_a" means a column called "_a".
        if ( type == TTXLA_UPDATETUP ) {
            if (isOldValueName(name)) {
                tupleBeginPos = this.tuple1BeginPos;
                origName = removeUnderscore(name);
            } else {
                tupleBeginPos = this.tuple2BeginPos;
            }
        } else {
            tupleBeginPos = this.tuple1BeginPos; 
        }

        offset = colDescs.getFieldOffset(origName);
        buf.position(tupleBeginPos+offset);
        return tupleBeginPos + offset;
    }
    
    /**
     * Return true if the field value is NULL.
     */
    boolean isNull(String name) throws JMSException 
    {
        int tupleBeginPos;
        String origName = name;

        if ( type == TTXLA_UPDATETUP ) {
            if (isOldValueName(name)) {
                tupleBeginPos = this.tuple1BeginPos;
                origName = removeUnderscore(name);
            } else {
                tupleBeginPos = this.tuple2BeginPos;
            }
        } else {
            tupleBeginPos = this.tuple1BeginPos;
        }
        
        // A negative start means the tuple position was never set, and a flag read there would
        // mean nothing.
        if (tupleBeginPos < 0)
            throw new JMSException("Internal error: invalid tuple begin position "+tupleBeginPos);

        int nullOffset = colDescs.getNullOffset(origName);
        // Only a flag byte of 1 means NULL; any other value reads as not null.
        if (nullOffset == 0) {
            // not nullable, return false
            return false;
        } else {
            buf.position(tupleBeginPos+nullOffset);
            byte b = buf.get();
            if ( b == 1 ) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * If the field has NULL value, throw null-pointer exception.
     * @param name Field name.
     * @exception JMSException The null flag could not be read.
     */
    void checkForNullPrimitiveValue(String name) throws JMSException
    {
        if (isNull(name)) {
            // uses NullPointerException as the message spec specifies
            throw new NullPointerException("Field "+name + " has no value");
        }        
    }
    
    /** 
     * Return the field value as an Int. 
     */
    public int getInt(String name) throws JMSException 
    {
        if ( isSpecialIntField(name) ) return getSpecialIntField(name);

        checkForNullPrimitiveValue(name);
        
        String origName = removeUnderscore(name);
        int xlaType = colDescs.getXlaDataType(origName);
        if ( xlaType == TTXLA_TINYINT ) {
            return getUnsignedByteValue(name);
        } else if ( xlaType == TTXLA_SMALLINT ) {
            this.setPositionInTuple(name);
            return buf.getShort();
        } else if ( xlaType == TTXLA_INTEGER ) {
            this.setPositionInTuple(name);
            return buf.getInt();
        } else if (xlaType == TTXLA_NUMBER || isStringType(xlaType) ) {
            // NUMBER goes through its text form, so a value with a fraction or outside int range
            // throws NumberFormatException.
            String stringValue = getString(name);
            return (new Integer(stringValue)).intValue();
        } else {
            throw new MessageFormatException("Cannot read value of type " +
                xlaType + " as an int.");
        }
    }

    /**
     * Return the field value as a long. 
     */
    public long getLong(String name) throws JMSException 
    {
        // Special int fields are checked before special long fields, so a name matching both is
        // read as an int.
        if ( isSpecialIntField(name) ) return getSpecialIntField(name);
        if ( isSpecialLongField(name) ) return getSpecialLongField(name);
        
        checkForNullPrimitiveValue(name);

        String origName = removeUnderscore(name);
        int xlaType = colDescs.getXlaDataType(origName);
        if ( xlaType == TTXLA_TINYINT ) {
            return getUnsignedByteValue(name);
        } else if ( xlaType == TTXLA_SMALLINT ) {
            this.setPositionInTuple(name);
            return buf.getShort();
        } else if ( xlaType == TTXLA_INTEGER ) {
            this.setPositionInTuple(name);
            return buf.getInt();
        } else if ( xlaType == TTXLA_BIGINT ) {
            this.setPositionInTuple(name);
            return buf.getLong();
        } else if ( xlaType == TTXLA_TIMESTAMP_TT ) {
            this.setPositionInTuple(name);
            long timestampValue = buf.getLong();
            return DateTime.convertTimestampToLong(timestampValue);
        } else if ( xlaType == TTXLA_DATE_TT ) {
            this.setPositionInTuple(name);
            int dateValue = buf.getInt();
            return DateTime.convertDateToLong(dateValue);
        } else if ( xlaType == TTXLA_TIMESTAMP ) {
            return getOraTimestampAsLong(name);
      } else if ( xlaType == TTXLA_DATE ) {
          return getOraDateAsLong(name);
        } else if ( isStringType(xlaType) ) {
            String stringValue = getString(name);
            return (new Long(stringValue)).longValue();
        } else {
            throw new MessageFormatException("Cannot read value of type " +
                xlaType + " as a long.");
        }        
    }
    
    /**
     * Return stored float value for a float column. 
     */
    public float getFloat(String name) throws JMSException 
    {
        checkForNullPrimitiveValue(name);
        
        String origName = removeUnderscore(name);
        int xlaType = colDescs.getXlaDataType(origName);
        // The double is narrowed, so it loses precision and becomes infinity beyond float range.
        if ( xlaType == TTXLA_BINARY_DOUBLE ) {            
            this.setPositionInTuple(name);
            double val = buf.getDouble();
            return (float) val;
        } else if ( xlaType == TTXLA_BINARY_FLOAT ) {            
            this.setPositionInTuple(name);
            return buf.getFloat();
        } else if ( xlaType == TTXLA_DECIMAL_TT || xlaType == TTXLA_NUMBER || isStringType(xlaType) ) {
            String stringValue = getString(name);
            return (new Float(stringValue)).floatValue();
        } else {
            throw new MessageFormatException("Cannot read value of type " +
                xlaType + " as a float.");
        }        
    }
    
    /**
     * Return a stored double value as double. 
     */
    public double getDouble(String name) throws JMSException 
    {
        checkForNullPrimitiveValue(name);

        String origName = removeUnderscore(name);
        int xlaType = colDescs.getXlaDataType(origName);
        if ( xlaType == TTXLA_BINARY_FLOAT ) {            
            this.setPositionInTuple(name);
            return buf.getFloat();
        } else if ( xlaType == TTXLA_BINARY_DOUBLE ) {            
            this.setPositionInTuple(name);
            return buf.getDouble();
        } else if ( xlaType == TTXLA_DECIMAL_TT || xlaType == TTXLA_NUMBER || isStringType(xlaType) ) {
            String stringValue = getString(name);
            return (new Double(stringValue)).doubleValue();
        } else {
            throw new MessageFormatException("Cannot read value of type " +
                xlaType + " as a double.");
        }        
    }

    
    /** 
     * Return the value of the field as a string representation.
     * Returns null if the field value is null. 
     */
    public String getString(String name) throws JMSException 
    {
        String ret = null;
        
        if ( name.equals("__mver") ) {
            ret = Long.toString(getSpecialLongField(name));
            
        } else if ( name.equals("__mtyp") ) {
            ret = getSpecialStringField(name);
            
        } else if ( name.equals("__CONTEXT") ) {
	    // __CONTEXT has no text form and always throws.
	    throw new MessageFormatException(
		"Invalid conversion of field '"+name+"' to String");
            
        } else if ( name.equals("__TBLOWNER") ) {
            ret = metadata.getTableDesc().getOwner();
            
        } else if ( name.equals("__TBLNAME") ) {
            ret = metadata.getTableDesc().getName();
        } else {
            // Passing false makes binary columns throw MessageFormatException instead of being
            // turned into text.
            Object obj = getObject(name, false);
            if ( obj != null ) {
                ret = obj.toString();
            }
        }

        return ret;
    }

    /** 
     * Return the value of a variable length character field as a string.
     * @param name Field name.
     */
    String doGetString(String name) throws JMSException 
    {
        String ret;
        int tupleBeginPos;
        String origName = name;

        if ( type == TTXLA_UPDATETUP ) {
            if (isOldValueName(name)) {
                tupleBeginPos = this.tuple1BeginPos;
                origName = removeUnderscore(name);
            } else {
                tupleBeginPos = this.tuple2BeginPos;
            }
        } else {
            tupleBeginPos = this.tuple1BeginPos; 
        }
        
        int offset = colDescs.getColTypeAndOffset(origName).getOffset();
        buf.position(tupleBeginPos+offset);
        int xlaType = colDescs.getXlaDataType(origName);
        switch (xlaType) {
            case TTXLA_NVARCHAR_TT: 
            case TTXLA_VARCHAR_TT:
            case TTXLA_VARCHAR: 
            case TTXLA_NVARCHAR: 
            {
                // An out-of-line value stores an int offset to where the data lies, relative to
                // the field's own offset. For example, field offset 16 and stored offset 40 put
                // the data 56 bytes past the tuple start.
                if (getOutOfLineFlag(removeUnderscore(name))) {
		    // out of line: the field holds the offset of the data
                    int realOffset = buf.getInt();
		    int realPosition = offset+realOffset;
                    buf.position(tupleBeginPos+ realPosition);
                }
		// NVARCHAR is read without the database charset; VARCHAR is decoded with it.
		switch (xlaType) 
		{
		  case TTXLA_NVARCHAR_TT:
		  case TTXLA_NVARCHAR:
		      ret = StringUtils.getNVarCharString(buf);
		      break;
		  case TTXLA_VARCHAR_TT:
		  case TTXLA_VARCHAR:
		      ret = StringUtils.getUTFString(databaseCharset, buf, true);
		      break;
		  default:
		      // we checked earlier but for emphasis
		      throw new JMSException("Cannot get field " + name +
			                     " because it is not a CHAR family field. Its type is "+xlaType);
		}
		break;
	    }
            default:
            {
                throw new JMSException("Cannot get field " + name + 
                    " because it is not a CHAR family field. Its type is "+xlaType);
            }
        }
        
        return ret;
    }


    //
    // =============================BINARY==========================================
    //


    /**
     * Return if a variable length value is stored out of line.
     * @param name Name of the column
     */
    private boolean getOutOfLineFlag(String name) throws JMSException 
    {
        int flag = colDescs.getFlags(name);
        if ((flag & TTXLA_TT_COLOUTOFLINE) != 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Return binary value. 
     */
    public byte[] getBytes(String name) throws JMSException 
    {
        if ( isSpecialBinaryField(name) ) return getSpecialBinaryField(name);

        // A missing field makes isNull throw. That is reported as null, the same as a NULL value.
        try {
            if (isNull(name)) {
                return null;
            }
        } catch (Exception e) {
            // isNull throws if the field does not exist
            return null;
        }

        int tupleBeginPos;
        String origName = name;

        if ( this.type == TTXLA_UPDATETUP ) {
            if (isOldValueName(name)) {
                tupleBeginPos = this.tuple1BeginPos;
                origName = removeUnderscore(name);
            } else {
                tupleBeginPos = this.tuple2BeginPos;
            }
        } else {
            tupleBeginPos = this.tuple1BeginPos; 
        }
        
        String nameWithoutUnderscore = removeUnderscore(name);
        XlaColTypeAndOffset colTypeAndOffset = colDescs.getColTypeAndOffset(origName);
        int colType = colTypeAndOffset.getType();
        // The JDBC type, not the XLA type, decides whether the column can be read as bytes.
        if (colType != Types.BINARY && colType !=Types.VARBINARY ) {
            throw new  JMSException("Cannot get field " + name + 
                " as byte array because its type is not binary. Its type is "+colTypeAndOffset.getType());
        }
        int offset = colTypeAndOffset.getOffset();
        buf.position(tupleBeginPos+offset);
        if (colType == Types.BINARY ) {
            // BINARY is fixed length, so the column size is the number of bytes read.
            return getByteArray(colDescs.getSize(removeUnderscore(name)));
        } else if (colType == Types.VARBINARY ) {
            // For out-of-line VARBINARY the stored int is an offset from the field, as in
            // doGetString. In both layouts an int length comes before the bytes.
            if (getOutOfLineFlag(nameWithoutUnderscore)) {
                int realOffset = buf.getInt();
                buf.position(tupleBeginPos+offset+realOffset);
            }
            int numBytes = buf.getInt();
            return getByteArray(numBytes);
        } else {
            throw new  JMSException("Cannot get field " + name + 
                " as byte array because its type is not binary. Its type is "+colTypeAndOffset.getType());
        }
    }
      

    //
    // =============================SIMPLE TYPES==========================================
    //

    
    /** 
     * Read 'days' at the field position
     */
    String getDate(String name) throws JMSException 
    {
        setPositionInTuple(name);
        int days = buf.getInt();
        try {
            return DateTime.convertDateToString(days);
        } catch (Exception e) {
            JMSException e2 = new JMSException(e.getMessage());
            // The original exception stays linked, so its type and stack trace are kept.
            e2.setLinkedException(e);
            throw e2;
        }
    }


    //
    // =============================TIME STAMP ==========================================
    //



    /**
     * Return an ORA date field formatted as a string.
     */ 
    String getOraDate(String name) throws JMSException {
        int[] ts = new int[7];

        setPositionInTuple(name);
        // The slice starts at the field, so the converter sees it at index 0 and the buffer's own
        // position is not moved. ts receives year, 1-based month, day, hour, minute and second,
        // and for timestamps the nanoseconds in ts[6].
        XlaSubscriber.ttXlaOraDateToODBCTimeStamp(buf.slice(), ts);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd G HH:mm:ss");

        // negative years are BC dates
        Calendar calendar = format.getCalendar();
        if (ts[0] < 0) {
            calendar.set(Calendar.ERA, GregorianCalendar.BC);
            ts[0] = -ts[0];
        }
        // Calendar months count from 0, so month 1 becomes JANUARY.
        calendar.set(ts[0], ts[1]-1, ts[2], ts[3], ts[4], ts[5]);
       
        String result = format.format(new Date(calendar.getTimeInMillis()));
        return result;
    }	

    /**
     * Return an ORA timestamp field formatted as a string with nanoseconds.
     */ 
    String getOraTimestamp(String name) throws JMSException {
        int[] ts = new int[7];

        setPositionInTuple(name);
        XlaSubscriber.ttXlaOraTimeStampToODBCTimeStamp(buf.slice(), ts);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd G HH:mm:ss");
	// negative years are BC dates
	Calendar calendar = format.getCalendar();
	if (ts[0] < 0) {
	    calendar.set(Calendar.ERA, GregorianCalendar.BC);
	    ts[0] = -ts[0];
	}
	calendar.set(ts[0], ts[1]-1, ts[2], ts[3], ts[4], ts[5]);
	// The pattern stops at seconds, so the nanosecond fraction is appended separately. For
	// example, ts[6] of 5000000 gives ".005000000".
	DecimalFormat fformat = new DecimalFormat(".000000000");
	calendar.set(Calendar.MILLISECOND, ts[6]/1000000);
	Date t = new Date(calendar.getTimeInMillis());
	String result = format.format(t) + fformat.format((double)ts[6]/1000000000);
	return result;
    }	

    /**
     * Return an ORA timestamp field as microseconds.
     */ 
    private long getOraTimestampAsLong(String name) throws JMSException {
        int[] ts = new int[7];

        setPositionInTuple(name);
        XlaSubscriber.ttXlaOraTimeStampToODBCTimeStamp(buf.slice(), ts);
	// clear() zeroes the milliseconds and any other field the calendar would otherwise take from
	// the current time. The fields are interpreted in the JVM's default time zone.
	Calendar calendar = Calendar.getInstance();
	calendar.clear();
	if (ts[0] < 0) {
	    calendar.set(Calendar.ERA, GregorianCalendar.BC);
	    ts[0] = -ts[0];
	    // For BC dates the fraction is negated too, so it is subtracted from the epoch
	    // milliseconds.
	    ts[6] = -ts[6];
	}
	calendar.set(ts[0], ts[1]-1, ts[2], ts[3], ts[4], ts[5]);
	long millis = calendar.getTimeInMillis();
	// ts[6] is in nanoseconds. For example, millis 1000 and ts[6] 123456789 give 1000123456
	// microseconds.
	long micros = millis*1000+ts[6]/1000;
	return micros;
    }


    /**
     * Return an ORA date field as microseconds.
     */ 
    private long getOraDateAsLong(String name) throws JMSException {
        int[] ts = new int[7];

        setPositionInTuple(name);
        XlaSubscriber.ttXlaOraDateToODBCTimeStamp(buf.slice(), ts);
	Calendar calendar = Calendar.getInstance();
	calendar.clear();
	if (ts[0] < 0) {
	    calendar.set(Calendar.ERA, GregorianCalendar.BC);
	    ts[0] = -ts[0];
	}
	calendar.set(ts[0], ts[1]-1, ts[2], ts[3], ts[4], ts[5]);
	long millis = calendar.getTimeInMillis();
	// Dates carry no fraction, so the result is always a multiple of 1000.
	long micros = millis*1000;
	return micros;
    }

    /**
     * Read time value at the field position and return it as a string.
     */
    String getTime(String name) throws JMSException 
    {
        setPositionInTuple(name);
        long timestampValue = buf.getLong();
        try {
            return DateTime.convertTimeToString(timestampValue);
        } catch (Exception e) {
            JMSException e2 = new JMSException(e.getMessage());
            e2.setLinkedException(e);
            throw e2;
        }
    }
      
    /**
     * Read timestamp value at the field position and return it as a string. 
     * The field shall be of timestamp data type.
     */
    String getTimestamp(String name) throws JMSException 
    {
        setPositionInTuple(name);
        long timestampValue = buf.getLong();
        try {
            return DateTime.convertTimestampToString(timestampValue);
        } catch (Exception e) {
            JMSException e2 = new JMSException(e.getMessage());
            e2.setLinkedException(e);
            throw e2;
        }
    }
      

    //
    // =============================DECIMAL==========================================
    //


    /**
     * Read (variable length) decimal value at the field position. 
     * The field shall be of decimal data type.
     */
    String getDecimal(String name) throws JMSException 
    {
        String origName = removeUnderscore(name);

        // Precision and scale come from the column description, because the stored decimal is
        // variable length.
        short scale = colDescs.getScale(origName);
        short precision = colDescs.getPrecision(origName);
        setPositionInTuple(name);
        try
	{
            return DecimalConverter.convertDecimalToString(precision, scale, buf);
        } 
	catch (Exception e) {
            JMSException e2 = new JMSException(e.getMessage());
            e2.setLinkedException(e);
            throw e2;
        }
    }
      


    //
    // =============================NUMBER==========================================
    //

    /**
     * Read (variable length) number value at the field position. 
     * The field shall be of NUMBER data type. return the result as a string.
     */
    String getNumber(String name) throws JMSException 
    {
        // return null for a null field (similar to getBytes)
        try {
            if (isNull(name)) {
                return null;
            }
        } catch (Exception e) {
            // isNull throws if the field does not exist
            return null;
        }
        
        setPositionInTuple(name);
        // The converter gets a slice starting at the field, so reading the number does not move
        // the buffer's position.
        ByteBuffer slice = buf.slice();
        return subscriber.convertNumberToString(slice);
    }
      

    //
    // =============================UNSIGNED TYPES==========================================
    //
    
    /** 
     * Unsigned byte value shall be promoted to short
     * @param name Field name
     */
    short getUnsignedByteValue(String name) throws JMSException
    {   
        // getByte returns the raw signed byte. Adding 256 to negatives restores 0..255, so -1
        // becomes 255 and -128 becomes 128.
        byte b = getByte(name);
        
        short val;
        if (b<0) {
            val = (short)(b+256);
        } else {
            val = (short)b;
        }
        return val;        
        
    }



    //
    // =============================GET OBJECT, GET NAMES, and CHECK EXISTS==========================================
    //


    /**
     * Get an object that represents the value of the field.
     * Binary fields are returned as byte[].
     * @param name Name of the field to get the object for.
     * @exception JMSException 
     */
    public Object getObject(String name) throws JMSException 
    {
        return getObject(name, true);
    }


    /**
     * Get an object that represents the value of the field.
     * Binary fields are returned as byte[] if allowBinaryField is true.
     * @param name Name of the field to get the object for.
     * @exception JMSException 
     */
    public Object getObject(String name, boolean allowBinaryField) throws JMSException 
    {
        // Special fields first.
        if ( name.equals("__mver") )
            return new Long(getSpecialLongField(name));
        
        if ( name.equals("__mtyp") )
            return getSpecialStringField(name);
        
        if ( name.equals("__TBLOWNER") ) {
            return metadata.getTableDesc().getOwner();
        }

        if ( name.equals("__TBLNAME") ) {
            return metadata.getTableDesc().getName();
        }

        if ( isSpecialStringField(name) )
            return getSpecialStringField(name);

        if ( isSpecialIntField(name) ) {
            int ival = getSpecialIntField(name);
            return new Integer(ival);
        }

        if ( isSpecialBooleanField(name) ) {
            boolean bval = getSpecialBooleanField(name);
            return new Boolean(bval);
        }
        
        if ( isSpecialBinaryField(name) ) {
            return getSpecialBinaryField(name);
        }
                
        // real fields
        try 
	{ 
	    // NULL fields return null before any type dispatch.
	    if ( isNull(name) )
		return null;

        Object value = null;
        String origName = removeUnderscore(name);
        int jdbcType = colDescs.getDataType(origName);
	int xlaType = colDescs.getXlaDataType(origName);
  
        switch ( jdbcType ) {  
            case Types.BIGINT :
                value =  new Long(getLong(name));
                break;  
            case Types.DATE:
                value = this.getDate(name);
                break;                  
            case 10 :
            case Types.TIME :
                value = this.getTime(name);
                break;  
            case Types.TIMESTAMP : 
		// TIMESTAMP covers three XLA encodings, and TTXLA_DATE is formatted with getOraDate. An
		// unknown encoding returns a message string rather than throwing.
		if (xlaType == TTXLA_TIMESTAMP_TT) {
		    value = this.getTimestamp(name);
		} else if (xlaType == TTXLA_TIMESTAMP) {
		    value = this.getOraTimestamp(name);
		} else if (xlaType == TTXLA_DATE) {
		    value = this.getOraDate(name);
		} else {		   
		    value = "Internal error, unknown XLA type "+xlaType;
		}
                break;
            case Types.BINARY :
            case Types.VARBINARY:
                if ( allowBinaryField ) {
                    value = this.getBytes(name);
                } else {
                    throw new MessageFormatException("Cannot get binary field with this call. Use getBytes() instead.");
                }
                break;
            case Types.BOOLEAN :
                value =  new Boolean(this.getBoolean(name));  
                break;
            case Types.TINYINT :
                value =  new Short(this.getUnsignedByteValue(name));    
                break;
            case Types.SMALLINT :
                value =  new Short(this.getShort(name));    
                break;
            case Types.INTEGER :
                value =  new Integer(this.getInt(name));
                break;
            case Types.REAL :
                value =  new Float(this.getFloat(name));
                break;
            case Types.FLOAT :
            case Types.DOUBLE:
                value =  new Double(this.getDouble(name));
                break;
            case Types.NUMERIC :
            case Types.DECIMAL :
		if (xlaType == TTXLA_DECIMAL_TT) {
		    value =  this.getDecimal(name); 
		} else if (xlaType == TTXLA_NUMBER) {
		    value =  this.getNumber(name); 
		} else {
		    value = "Internal error, unknown XLA type "+xlaType;
		}
		break;
            case Types.CHAR :
                // A CHAR(1) column comes back as a Character, and a wider CHAR column as a String.
                int fixedLen = colDescs.getSize(removeUnderscore(name));
		if ( fixedLen == 1 ) {
		    value =  new Character(this.getChar(name));
		} else {
		    value =  this.getCharN(name, fixedLen);
		}
                break;
            case Types.VARCHAR :
                value =  this.doGetString(name);
                break;    
            case Types.ARRAY :
                value =  "Unsupported type: ARRAY";
                break;
            case Types.LONGVARCHAR :
                value =  "Unsupported type: LONGVARCHAR";
                break;
            case Types.NULL :
                return null;
            default :
                value = "Unknown type "+jdbcType;
                break;
        } 
   
        return value;
	} 
	catch ( MessageFormatException e ) 
	{
	    throw e;
	}
	catch ( JMSException e ) 
	{
	    // the column is not there; a column that is there but cannot be read fails
	    if (colDescs.fieldExists(name) && (type == TTXLA_UPDATETUP || !isOldValueName(name))) throw e;
            // Reached for an unknown field, or for a '_' name on a record that is not an update.
            return null;
	}
    }


    /**
     * Return the special field names followed by the names of the non-null columns.
     */
    Vector getSpecialFieldNames() throws JMSException
    {
        // Special names come first, followed by the non-null columns in column order.
        Vector names = super.getSpecialFieldNames();
        constructListOfNonNullColumns(names);
        return names;
    }
        

    /** 
     * Return the names of all non-null fields.
     */
    public Enumeration getMapNames() throws JMSException
    {
        return getSpecialFieldNames().elements();
    }
    
    /** 
     * Put the boolean value with the given name into the Map.
     * Since message cannot be written, this method always throws exception.
     */
    public void setBoolean(String name, boolean value) throws JMSException 
    {                
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
    }
    
    /** 
     * Put the byte value with the given name into the Map.
     * Since message cannot be written, this method always throws exception.
     */
    public void setByte(String name, byte value) throws JMSException 
    {
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
    }
    
    /** 
     * Put the short value with the given name into the Map.
     * Since message cannot be written, this method always throws exception.
     */
    public void setShort(String name, short value) throws JMSException 
    {
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
    }
    
    /** 
     * Put the char value with the given name into the Map.
     * Since message cannot be written, this method always throws exception.
     */
    public void setChar(String name, char value) throws JMSException 
    {
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
    }
    
    /** 
     * Put the int value with the given name into the Map.
     * Since message cannot be written, this method always throws exception.
     */
    public void setInt(String name, int value) throws JMSException 
    {
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
    }
    
    /** 
     * Put the long value with the given name into the Map.
     * Since message cannot be written, this method always throws exception.
     */
    public void setLong(String name, long value) throws JMSException 
    {
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
    }
    
    /** 
     * Put the float value with the given name into the Map.
     * Since message cannot be written, this method always throws exception.
     */
    public void setFloat(String name, float value) throws JMSException 
    {
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
    }
    
    /** 
     * Put the double value with the given name into the Map.
     * Since message cannot be written, this method always throws exception.
     */
    public void setDouble(String name, double value) throws JMSException 
    {
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
    }
    
    /** 
     * Put the String value with the given name into the Map.
     * Since message cannot be written, this method always throws exception.
     */
    public void setString(String name, String value) throws JMSException 
    {
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
    }
    
    /** 
     * Put the byte array value with the given name into the Map.
     * Since message cannot be written, this method always throws exception.
     */
    public void setBytes(String name, byte[] value) throws JMSException 
    {
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
    }
    
    /** 
     * Put the byte array value with the given name into the Map.
     * Since message cannot be written, this method always throws exception.
     */
    public void setBytes(String name, byte[] value, int offset, int length) throws JMSException 
    {
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
        
    }
    
    /** 
     * Put the Object value with the given name into the Map.
     * Since message cannot be written, this method always throws exception.
     */
    public void setObject(String name, Object value) throws JMSException 
    {
        throw new MessageNotWriteableException("XLA messages cannot be modified.");
    }
    
    /** 
     * Check if item exists.
     * Returns false for fields with NULL values and for fields that cannot be read.
     */
    public boolean itemExists(String name) throws JMSException
    {
        // A special string field exists only when its value is non-null, so __UPDCOLS is absent
        // without the update-columns flag.
        if ( isSpecialStringField(name) )  {
            return getSpecialStringField(name) != null;
        }

        if ( isSpecialIntField(name) ) {
            try {
                getSpecialIntField(name);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        if ( isSpecialBooleanField(name) ) {
            try {
                getSpecialBooleanField(name);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        try 
	{
	    // A field whose null flag cannot be read counts as absent rather than throwing.
	    if ( isNull(name) )
		return false;
	} 
	catch ( Exception e) 
	{
	    // the field cannot be read
            return false;
	}

        return colDescs.fieldExists(name);
    }

    public void acknowledge() throws JMSException
    {
        // call XlaSubscriber.acknowledge 
        subscriber.acknowledge(buf);
    }
    
    /** 
     * Returns an empty string.
     */
    public String toString() { return ""; }
    
    
}
