package com.sybase.asa.QueryEditor;

import java.util.List;

/**
 * Column model for ASE that takes its quoting and qualification options
 * from ASEQueryEditorProperties.
 *
 * @see ColumnModel
 */
public class DefaultASEColumnModel extends DefaultColumnModel {

    /**
     * Constructs a new column model.
     *
     * @param table the table or query that owns this column.
     * @param name the column name.
     * @param isCalculated true if the column is a calculation.
     */
    public DefaultASEColumnModel(TableModel table, String name, boolean isCalculated) {
        // A calculated column, or one given a null table, gets a placeholder table with an empty
        // name instead of the given one.
        super(table != null && !isCalculated ? table : new DefaultASETableModel(""), name, isCalculated);
    }

    /**
     * Constructs a new column model.
     *
     * @param table the table or query that owns this column.
     * @param name the column name.
     */
    DefaultASEColumnModel(TableModel table, String name){
        this(table,name,false);
    }

    /**
     *  Constructor to allow specification of underlying columns.
     **/
    DefaultASEColumnModel(TableModel table, String name, List underlyingColumns, boolean isCalculated){
        // Here only a null table is replaced, so a calculated column keeps the table it was given.
        super(table == null ? new DefaultASETableModel("") : table, name, underlyingColumns, isCalculated);
    }

    /**
    * Indicates if object names created by the query editor should be quoted.
    */
    protected boolean getQuoteNames() {
        // Read on each call, so a changed option applies to existing columns the next time they
        // are formatted.
        return ASEQueryEditorProperties.getQuoteNames();
    }

    /**
    * Indicates if the query editor should fully qualify names.
    */
    protected boolean getFullyQualifyNames() {
        return ASEQueryEditorProperties.getFullyQualifyNames();
    }

}
