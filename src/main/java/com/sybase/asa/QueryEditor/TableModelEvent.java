/*
 * Holds an integer change type with the event source; the type is -1 until the constructor sets
 * it.
 */
package com.sybase.asa.QueryEditor;

import java.util.EventObject;

public
class TableModelEvent
    extends EventObject
{
    protected int _type = -1;
    
    TableModelEvent( Object source, int type/*make type an object?*/ )
    {
        super( source );
        _type = type;
    }

    public int getType()       { return _type; }
}
