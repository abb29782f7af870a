package com.sybase.asa.QueryEditor;

import java.io.StringReader;
import java.util.List;

/**
 * DefaultASEQuery model will create instances of DefaultASE objects instead of the
 *   default implementation.
 */
public class DefaultASEQueryModel extends DefaultQueryModel {

    /**
     * Create a DefaultASEQueryModel from a String that is an SQL SELECT statement.
     * @param sqlQuery  an SQL SELECT statement.
     * @exception ParseException if the String is malformed.
     */
    public DefaultASEQueryModel(String sqlQuery) throws ParseException {
        // Parse failures propagate to the caller.
        init(sqlQuery);
    }

    /**
     * Create an empty DefaultASEQueryModel
     */
    public DefaultASEQueryModel() {
        try {
            // With null there is nothing to parse, so the exception is ignored.
            init(null);
        }
        catch (ParseException ex) {
        }
    }

    /**
     * called internally to initialize the QueryModel with the input sqlQuery.
     */
    protected void init(String sqlQuery) throws ParseException {
        // Each init replaces the join model before any parsing takes place.
        _joinModel = new DefaultASEJoinModel(this);

        if (sqlQuery != null)     // provide a non-empty statement to parse
        {
            String query = sqlQuery.trim() + '\n';
            StringReader reader = new StringReader(query + ' ');
            SelectParser parser = new SelectParser(reader);
            try {
                parse(parser);
            }
            catch (ParseException pEx) {
                // Only the message carries over to the new exception.
                throw new ParseException(pEx.getMessage());
            }
        }

        // The listener is added after parsing, so changes made while parsing are not delivered
        // here. If parsing fails, no listener is added.
        _joinModel.addTreeModelListener(this);
    }
    //-------------------------QueryModel Model construction methods-------------------
    // These functions construct ASE specific model objects.

    /**
     * Override to generate a DefaultASETableModel object.
     * @param tableName a String that contains the name of the table.
     * @return a new ASETableModel object.
     */
    public TableModel newTableModel(String tableName) {
        return new DefaultASETableModel(tableName);
    }

    /**
     * Override to generate a DefaultASETableModel object.
     * @param tableName a String that contains the name of the database table.
     * @param ownerName a String that contains the owner of the database table.
     * @param databaseName a String that contains the database of the table.
     * @return a new DefaultASETableModel object.
     */
    public TableModel newTableModel(String tableName, String ownerName,
            String databaseName) {
        return new DefaultASETableModel(tableName, ownerName, databaseName);
    }

    /**
     * Override to generate a DefaultASETableModel object.
     * @param tableName a String that contains the name of the database table.
     * @param columnList a List containing ColumnModel objects corresponding
     *  to the columns in the table.
     * @return a new DefaultASETableModel object.
     */
    public TableModel newTableModel(String tableName, List columnList) {
        return new DefaultASETableModel(tableName, columnList);
    }

    /**
     * Override to generate a DefaultASEJoinModel object.
     * @param isNested  a boolean, true if the object is to hold a nested join.
     * @param qm        the QueryModel object containing the new JoinModel.
     * @return a new DefaultASEJoinModel object.
     */
    public JoinModel newJoinModel(boolean isNested, QueryModel qm) {
        // DefaultASEJoinModel.makeLastNodeNested creates its nested models through this method.
        return new DefaultASEJoinModel(isNested, qm);
    }

    /**
     * Override to generate a new DefaultASEColumnModel object.
     * @param prefix    the TableModel object supplying this column.
     * @param columnName a String containing the name of the column.
     * @param expr      a List of Strings to be parsed as a qualified column name.
     * @param isComputed a boolean, true if the column is computed.
     * @return a new DefaultASEColumnModel object.
     */
    public ColumnModel newColumnModel(TableModel prefix, String columnName,
            List expr, boolean isComputed) {
        return new DefaultASEColumnModel(prefix, columnName, expr, isComputed);
    }

    /**
     * Override to generate a new DefaultASEColumnModel object.
     * @param prefix    the TableModel object supplying this column.
     * @param columnName a String containing the name of the column.
     * @param isComputed a boolean, true if the column is not a physical column in
     *      the database, but is computed from other columns.
     * @return a new DefaultASEColumnModel object.
     */
    public ColumnModel newColumnModel(TableModel prefix, String columnName,
            boolean isComputed) {
        return new DefaultASEColumnModel(prefix, columnName, isComputed);
    }

    /**
     * Override to generate a new DefaultASEColumnModel object.
     * @param prefix    the TableModel object supplying this column.
     * @param columnName a String containing the name of the column.
     * @return a new DefaultASEColumnModel object.
     */
    public ColumnModel newColumnModel(TableModel prefix, String columnName) {
        return new DefaultASEColumnModel(prefix, columnName);
    }

    /**
     * Override to generate a DefaultOrderModel object.
     * @param column    the column that will be ordered.
     * @param desc      a boolean, true if the order should be descending.
     * @return a new DefaultOrderModel object.
     */
    public OrderModel newOrderModel(ColumnModel column, boolean desc) {
        // Order models have no ASE-specific type, so the default is used.
        return new DefaultOrderModel(column, desc);
    }

    /**
     * Override to generate a DefaultOrderModel object.
     * @param ordinate  the column number to be ordered.
     * @param desc      a boolean, true if the order should be descending.
     * @return a new DefaultOrderModel
     */
    public OrderModel newOrderModel(int ordinate, boolean desc) {
        return new DefaultOrderModel(ordinate, desc);
    }
}
