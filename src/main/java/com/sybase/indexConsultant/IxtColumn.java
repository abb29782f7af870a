/*
 * Represents one table column, identified by id and name, and keeps two growing lists: the queries
 * that touch it and the candidate indexes built on it. Callers add to these lists and read them
 * directly, and clearIndexes empties the index list while leaving the queries in place.
 */
package com.sybase.indexConsultant;

import java.util.Vector;

// A column of a table that will be indexed
public class IxtColumn {
    long _id;
    String _name;
    IxtTable _table;
    Vector _queries;
    Vector _indexes;
    
    public IxtColumn(long id, String name, IxtTable table) {
        _id = id;
        _name = name;
        _table = table;
        _queries = new Vector();
        _indexes = new Vector();
    }
    
    public long getID() {
        return _id;
    }
    
    public String getName() {
        return _name;
    }
    
    public IxtTable getTable() {
        return _table; 
    }
    
    public void addAffectedQuery(IxtQuery query) {
        _queries.add(query);
    }
    
    /**
     * Returns the live Vector, so any change a caller makes shows up in this column.
     */
    public Vector getQueries() {
        return _queries;
    }
    
    public Vector getIndexes() {
        return _indexes;
    }
    
    public void addIndex(IxtIndex index) {
        _indexes.add(index);
    }
    
    public void clearIndexes() {
        _indexes.clear();
    }


    /**
     * Two columns match by name and table alone, so ids are ignored; obj must be a non-null
     * IxtColumn, since it is cast without a check.
     */
    public boolean equals(Object obj)
    {
        IxtColumn col = (IxtColumn)obj;
        return ((col.getName().equals(_name) && col.getTable().equals(_table)));
    }

    public String toString() {
        return new StringBuffer("ID: ")
            .append(_id)
            .append(" Table: ")
            .append(_table.getName())
            .append(" Name: ")
            .append(_name).toString();
    }

}
