package com.sybase.asa.QueryEditor;

import java.util.List;

/**
 *  This interface is used by the QueryEditor to abstract the elements of
 *  a table that it needs.
 *
 *  This Interface is used as the arguments to TableChooserDialog
 */
public interface TableModel
{
    /**
     * Table description the query editor works with. TableChooserDialog shows getFullName() and
     * indexes entries of this type.
     */
    public String getName();
    public void   setName( String s );
    public String getQuotedName();
    public String getFullName();
    public String getTableAsPrefix();
    public String getOwner();
    public void   setOwner( String s );
    public String getDatabase();
    public void   setDatabase( String s );
    public void   setComputed( boolean b );
    public boolean isComputed();
    public void   setAlias( String s );
    /**
     * Must not return null; an empty string means no alias. TableChooserDialog calls length() on
     * it.
     */
    public String getAlias();
    public void   setColumnAliases( List l );
    public List   getColumnAliases();
    /**
     * These are this package's TableModelListener, not the Swing interface.
     */
    public void   addTableModelListener( TableModelListener l );
    public void   removeTableModelListener( TableModelListener l );
    public void   addImportedKey( String keyName, String pkTableName, String fkTableName,
                             String pkColumnName, String fkColumnName );
    public void   addExportedKey( String keyName, String pkTableName, String fkTableName,
                             String pkColumnName, String fkColumnName );
    public String getJoinCondition( TableModel m );
    public void   fireTableChanged( Object source, int typeFlag );
    public void   destroy();
}
