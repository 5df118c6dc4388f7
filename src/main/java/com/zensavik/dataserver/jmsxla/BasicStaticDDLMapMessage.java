/*
 * Decodes a DDL record into a read-only JMS MapMessage. Static fields are read from tuple 1 at the
 * offsets and types listed in an XlaFields table, then prepare lets a subclass add computed fields
 * to the same ordered map. The map is built lazily on the first read that needs it. getObject
 * checks the special header fields of BaseMapMessage before the map, and the typed getters convert
 * from that Object with a narrow set of allowed conversions.
 */
package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;

/** 
 * Map message wrapping a DDL descriptor. Its fields are read from the
 * DDL tuple at the offsets given by its XlaFields; subclasses add the
 * fields they compute in prepare().
 */
class BasicStaticDDLMapMessage extends BaseMapMessage implements MapMessage, SQLExtendedTypes
{
    /** The static fields of the message */
    XlaFields xlaFields;
    /** Field values, in the order of getMapNames(); null until read */
    Map fields;

    /**
     * Each subclass passes its own field table, which may be shared between its instances or empty
     * for messages with only special fields.
     */
    BasicStaticDDLMapMessage( XlaFields xlaFields, ByteBuffer updDesc, XlaSubscriber sub )
    {
	super( updDesc, sub );
	this.xlaFields = xlaFields;
    }

    /** Read the static fields, then let the subclass compute its own. */
    synchronized Map getFields() throws JMSException
    {
	// The map is built once, under the object's lock; LinkedHashMap keeps the table order,
	// followed by the order in which prepare adds fields.
	if (fields == null) {
	    fields = new LinkedHashMap();
	    List names = xlaFields.getNames();
	    for (int i = 0; i < names.size(); i++) {
		// Offsets are relative to the start of tuple 1. Every type is read absolutely except
		// TT_NAME, which sets the position because the string helper reads from it.
		int pos = tuple1BeginPos + xlaFields.getOffset( i );
		Object value;
		switch (xlaFields.getType( i )) {
		    case TT_NAME:
			buf.position( pos );
			value = StringUtils.getUTFStringNullTerminated( buf );
			break;
		    case TT_CHAR1:
			value = String.valueOf( (char) buf.get( pos ) );
			break;
		    case TT_BOOLEAN1:
			// Any non-zero byte reads as true.
			value = Boolean.valueOf( buf.get( pos ) != 0 );
			break;
		    case TT_INT4:
			value = new Integer( buf.getInt( pos ) );
			break;
		    case TT_INT8:
			value = new Long( buf.getLong( pos ) );
			break;
		    default:
			// A type missing from this switch fails the whole map with a JMSException naming the
			// field.
			throw new JMSException( "Unknown type " + xlaFields.getType( i ) + " of field " + names.get( i ) );
		}
		fields.put( names.get( i ), value );
	    }
	    // prepare runs after the static fields are stored, so subclasses can read them from
	    // fields, as CreateIndexMapMessage does with INDEX_METHOD.
	    prepare();
	}
	return fields;
    }

    /** Join the given column names with ';'. */
    static String joinNames( List names )
    {
	// ["A","B","C"] becomes "A;B;C"; an empty list gives "".
	StringBuffer sb = new StringBuffer();
	for (Iterator it = names.iterator(); it.hasNext(); ) {
	    sb.append( it.next() );
	    if (it.hasNext()) sb.append( ';' );
	}
	return sb.toString();
    }

    public Object getObject( String name ) throws JMSException
    {
	// Special names are checked first, so a map field with the same name would be hidden; names
	// found nowhere give null from Map.get.
	if ( isSpecialIntField( name ) ) return new Integer( getSpecialIntField( name ) );
	if ( isSpecialBooleanField( name ) ) return Boolean.valueOf( getSpecialBooleanField( name ) );
	if ( isSpecialLongField( name ) ) return new Long( getSpecialLongField( name ) );
	if ( isSpecialStringField( name ) ) return getSpecialStringField( name );
	if ( isSpecialBinaryField( name ) ) return getSpecialBinaryField( name );
	return getFields().get( name );
    }

    /** Return the value if it is null or a String, else throw. */
    private String convertible( String name, Object value, String typeName ) throws JMSException
    {
	// Typed getters accept only a String or null. Any other stored type throws
	// MessageFormatException, which names the field and the target type.
	if (value == null || value instanceof String)
	    return (String) value;
	throw new MessageFormatException( "Cannot read field " + name + " as " + typeName + "." );
    }

    public boolean getBoolean( String name ) throws JMSException
    {
	Object value = getObject( name );
	if (value instanceof Boolean) return ((Boolean) value).booleanValue();
	// A Boolean is returned as is; a missing field reads as false, since Boolean.valueOf(null) is
	// false.
	return Boolean.valueOf( convertible( name, value, "a boolean" ) ).booleanValue();
    }

    public byte getByte( String name ) throws JMSException
    {
	return Byte.parseByte( convertible( name, getObject( name ), "a byte" ) );
    }

    public short getShort( String name ) throws JMSException
    {
	return Short.parseShort( convertible( name, getObject( name ), "a short" ) );
    }

    public char getChar( String name ) throws JMSException
    {
	// Always throws, even for TT_CHAR1 fields, which are stored as one-letter Strings.
	throw new MessageFormatException( "Cannot read field " + name + " as a char." );
    }

    public int getInt( String name ) throws JMSException
    {
	Object value = getObject( name );
	if (value instanceof Integer) return ((Integer) value).intValue();
	// An Integer is returned directly and a String is parsed, so "12" gives 12; a Long value
	// throws MessageFormatException.
	return Integer.parseInt( convertible( name, value, "an int" ) );
    }

    public long getLong( String name ) throws JMSException
    {
	Object value = getObject( name );
	// TT_INT4 fields arrive as Integer and TT_INT8 fields as Long; both widen to long, so Integer
	// 7 gives 7L.
	if (value instanceof Integer || value instanceof Long) return ((Number) value).longValue();
	return Long.parseLong( convertible( name, value, "a long" ) );
    }

    public float getFloat( String name ) throws JMSException
    {
	return Float.parseFloat( convertible( name, getObject( name ), "a float" ) );
    }

    public double getDouble( String name ) throws JMSException
    {
	return Double.parseDouble( convertible( name, getObject( name ), "a double" ) );
    }

    public String getString( String name ) throws JMSException
    {
	Object value = getObject( name );
	if (value instanceof byte[])
	    throw new MessageFormatException( "Cannot read field " + name + " as a String." );
	// toString turns any value except byte[] into text: Integer 5 gives "5" and Boolean true gives
	// "true".
	return value == null ? null : value.toString();
    }

    public byte[] getBytes( String name ) throws JMSException
    {
	Object value = getObject( name );
	// Only the binary special fields __UPDESC and __CONTEXT hold byte arrays.
	if (value == null || value instanceof byte[]) return (byte[]) value;
	throw new MessageFormatException( "Cannot read field " + name + " as a byte array." );
    }

    public boolean itemExists( String name ) throws JMSException
    {
	// False for unknown names, and for __CONTEXT when the record has no context.
	return getObject( name ) != null;
    }

    /** Return the special field names followed by the names of the fields. */
    public Enumeration getMapNames() throws JMSException
    {
	Vector names = getSpecialFieldNames();
	// Reading the keys builds the map, so this runs prepare on first use.
	names.addAll( getFields().keySet() );
	return names.elements();
    }

    /**
     * Every setter throws, keeping the body read-only.
     */
    public void setBoolean( String name, boolean value ) throws JMSException { notWriteable(); }
    public void setByte( String name, byte value ) throws JMSException { notWriteable(); }
    public void setShort( String name, short value ) throws JMSException { notWriteable(); }
    public void setChar( String name, char value ) throws JMSException { notWriteable(); }
    public void setInt( String name, int value ) throws JMSException { notWriteable(); }
    public void setLong( String name, long value ) throws JMSException { notWriteable(); }
    public void setFloat( String name, float value ) throws JMSException { notWriteable(); }
    public void setDouble( String name, double value ) throws JMSException { notWriteable(); }
    public void setString( String name, String value ) throws JMSException { notWriteable(); }
    public void setBytes( String name, byte[] value ) throws JMSException { notWriteable(); }
    public void setBytes( String name, byte[] value, int offset, int length ) throws JMSException { notWriteable(); }
    public void setObject( String name, Object value ) throws JMSException { notWriteable(); }
}
