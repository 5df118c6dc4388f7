package com.zensavik.dataserver.jmsxla;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a DDL message: for each, its name, its type
 * (SQLExtendedTypes) and its offset in the DDL tuple.
 */
class XlaFields
{
    /**
     * Three parallel lists: index i in each describes the same field. Only add keeps them in step.
     */
    private List names = new ArrayList();
    private List types = new ArrayList();
    private List offsets = new ArrayList();

    /** Add a field. */
    void add( String name, int type, int offset )
    {
	names.add( name );
	types.add( new Integer( type ) );
	offsets.add( new Integer( offset ) );
    }

    /** Return the index of the field, -1 if there is none. */
    int indexOf( String name )
    {
	// Linear search; with duplicate names, the first one added wins.
	return names.indexOf( name );
    }

    /** Return the field names, in the order they were added. */
    List getNames()
    {
	// This is the live list, not a copy. Changing it puts the names out of step with the types and
	// offsets.
	return names;
    }

    int getType( int index )
    {
	// An index of -1 from indexOf makes ArrayList.get throw IndexOutOfBoundsException.
	return ((Integer) types.get( index )).intValue();
    }

    int getOffset( int index )
    {
	return ((Integer) offsets.get( index )).intValue();
    }
}
