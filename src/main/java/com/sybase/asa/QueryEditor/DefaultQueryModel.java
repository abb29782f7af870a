package com.sybase.asa.QueryEditor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * <p> This class contains representation of the whole query.</p>
 * The query is represented by:
 *  <UL>
 *  <LI> list of columns
 *  <LI> list of tables
 *  <LI> where clause
 *  <LI> order by clause
 *      </UL>
 */


public class DefaultQueryModel
    implements QueryModel, TableModelListener, TreeModelListener
{
    /**
     * query if it was typed in by and it needs to be used
     * as is
     */
    String _sqlQuery = "";

    /**
     * Comments appended to the generated query.
     */
    String _comments = "";

    /**
     * if user wants to get distinct values only.
     */
    boolean _distinct;

    /**
     * if use wants to get all columns from the table
     */
    boolean _allColumns;

    /**
     * If top rows is set it is a positive number, otherwise is -1
     */
    int _topRows = -1;

    /**
     * If start rows is set it is a positive number, otherwise is -1
     */
    int _startAtRow = -1;

    /**
     * A string representing HAVING clause
     */
    String _havingClause = "";

    /**
     * List of INTO variable names
     */
    List _intoList = new ArrayList();

    /**
     * List of GroupByModel
     */
    List _groupByList = new ArrayList();

    /**
     * If using GROUP BY GROUPING SETS.
     */
    boolean _groupingSets;

    /**
     * If using GROUP BY ALL.
     */
    boolean _groupByAll;

    /**
     * List of OrderModel
     */
    List _orderList = new ArrayList();

    /**
     * List of TableModel
     */
    List _tableList = new ArrayList();

    /**
     * List of ColumnModel
     */
    List _columnList = new ArrayList();

    /**
     * A string representing WHERE clause
     */
    String _whereClause = "";

    /**
     * Used to hold list of event listeners
     */
    EventListenerList _listenerList = new EventListenerList();

    /**
     * Used to suppress events
     */
    boolean _quietMode = false;

    /**
     * Used to suppress queryChange events
     */
    boolean _ignoreQueryChanged = false;

    /**
     * if the query has been cancelled
     */
    boolean _cancelled = false;

    /**
     * Holds join nodes
     */
    JoinModel _joinModel = null;

    /**
     * whether to append ";" to SQL string
     */
    boolean _appendSemicolon;

    /**
     * Only useful constructor is the one that takes SQL query as
     * a parameter.
     * Constructs <code>DefaultQueryModel</code> from the query string.
     *
     * @param query String SQL Select statement
     */
    public DefaultQueryModel(String query) throws ParseException
    {
        init(query);
    } // end
    /**
     * Creates an empty query model.
     */
    public DefaultQueryModel()
    {
        // With a null query init never parses, so this catch is never entered; the model starts
        // empty with a listened-to join model.
        try {
            init(null);
        } catch (ParseException ex) {
            // no query specified, nothing to parse
        }
    } // end
    /////////////////////////     init     ///////////////////////////////////////
    /**
     * Creates the join model and parses the query, if one is given.
     */
    protected void init(String query)
        throws ParseException
    {
        // The join model must exist before parsing, because the parser works through this model.
        // Its tree listener is attached only after parsing, so tree events raised while the query
        // is being read are not forwarded as query changes.
        _joinModel = new DefaultJoinModel(this);
        if (query != null) {
            // trim the query and append a newline
            query = query.trim() + "\n";
            StringReader reader = new StringReader(query + " ");
            SelectParser parser = new SelectParser(reader);
            try {
                parse(parser);
            } catch (ParseException ex) {
                // Only the message is carried over to the new exception.
                throw new ParseException(ex.getMessage());
            }
        }
        // This is reached only when parsing did not throw, so a model that failed to parse never
        // listens to its join tree.
        _joinModel.addTreeModelListener(this);
    } // end
    /////////////////////////   parse   //////////////////////////////////////////////

    /**
     * Parses SQL statement.
     *
     * @param   parser  SelectParser
     * @throws  ParseException
     */
    protected void parse(SelectParser parser)
        throws ParseException
    {
        try {
            // The parser fills this model's lists first. The link steps run afterwards because
            // linkColumn searches the complete table list; each step reads only _tableList, so
            // their order among themselves does not affect the result.
            parser.input(this);
            // Link column models to table models
            linkColumns(_columnList);
            // Link group by columns to tables
            linkGroupByColumns();
            // Link order by columns to columns
            linkOrderColumns(_orderList);
        } catch (ParseException ex) {
            throw new ParseException(ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } // end
    /////////////////////////   linkGroupByColumns   /////////////////////////////
    /**
     * Tries to match GROUP BY columns with columns.
     * If a match occurs in the query, set the table model
     * on the ColumnModel.
     *
     *
     */
    private void linkGroupByColumns()
    {
        GroupByModel model;
        int size = _groupByList.size();

        for (int i = 0; i < size; i++) {
            model = (GroupByModel) _groupByList.get(i);
            // Only these four kinds are linked; any other GroupByModel subtype is skipped.
            if (model instanceof SimpleGroupByModel) {
                linkColumn(((SimpleGroupByModel) model).getColumnModel());
            } else if (model instanceof CubeGroupByModel) {
                List columns = ((CubeGroupByModel) model).getColumns();
                int size2 = columns.size();
                for (int j = 0; j < size2; j++) {
                    linkColumn((ColumnModel) columns.get(j));
                }
            } else if (model instanceof RollupGroupByModel) {
                List columns = ((RollupGroupByModel) model).getColumns();
                int size2 = columns.size();
                for (int j = 0; j < size2; j++) {
                    linkColumn((ColumnModel) columns.get(j));
                }
            } else if (model instanceof SetGroupByModel) {
                List columns = ((SetGroupByModel) model).getColumns();
                int size2 = columns.size();
                for (int j = 0; j < size2; j++) {
                    linkColumn((ColumnModel) columns.get(j));
                }
            }
        }

    } // end
    /////////////////////////   linkColumns   /////////////////////////////////////////////
    /**
     * Tries to link the listed columns to table models.
     * If a match occurs in the query, set the table model
     * on the ColumnModel.
     *
     
     */
    private void linkColumns(List columnList)
    {
        Object object;
        int size = columnList.size();

        for (int i = 0; i < size; i++) {
            object = columnList.get(i);
            // Entries that are not column models are skipped.
            if (object instanceof ColumnModel) {
                linkColumn((ColumnModel) columnList.get(i));
            }
        }
    } // end
    ////////////////////////  linkOrderColumns   /////////////////////////////
    /**
     * Tries to match ORDER BY columns with columns.
     * If a match occurs in the query, set the table model
     * on the ColumnModel.
     *
     
     */
    private void linkOrderColumns(List orderList)
    {
        Object object;
        int columnCount = orderList.size();

        for (int i = 0; i < columnCount; i++) {
            object = orderList.get(i);
            // Only DefaultOrderModel entries are linked; other order model kinds are skipped.
            if (object instanceof DefaultOrderModel) {
                linkColumn(((DefaultOrderModel) orderList.get(i)).getColumnModel());
            }
        }
    } // end
    /////////////////////////   linkColumn   //////////////////////////////
    /**
     * If column has a table name specified in the query,
     * link the column model to the table
     */
    private void linkColumn(ColumnModel columnModel)
    {
        // A column is left as is when it is null, computed, or already tied to a table with a
        // non-empty name. Every non-computed column must have a table model here, since its name
        // is read without a null check.
        if (columnModel == null) {
            return;
        }
        if ( (columnModel.isComputed())
                || (columnModel.getTableModel().getName().length() > 0)) {
            return;
        }
        String prefix = columnModel.getPrefixTableName();

        // Columns without a table prefix are never linked here.
        if ( (prefix != null) && (prefix.length() > 0)) {
            String ownerName = columnModel.getPrefixOwnerName();
            boolean ownerSet = false;
            if ( (ownerName != null) && (ownerName.length() > 0)) {
                ownerSet = true;
            }
            int count = _tableList.size();
            TableModel tableModel;
            for (int j = 0; j < count; j++) {
                tableModel = (TableModel) _tableList.get(j);
                // With an owner prefix only tables of that owner are candidates; without one,
                // tables of any owner are.
                if ( (ownerSet) && (!ownerName.equals(tableModel.getOwner()))) {
                    continue;
                }
                // For each table the name is tried before the alias, and the first table in list
                // order wins. Both comparisons are case-sensitive, unlike getTable.
                if (prefix.equals(tableModel.getName())) {
                    columnModel.setTableModel(tableModel);
                    return;
                } // end
                if (prefix.equals(tableModel.getAlias())) {
                    columnModel.setTableModel(tableModel);
                    return;
                }
            } // end
        } // end
    } // end

    ////////////// Setters and Getters /////////////////////////

    /**
     * Sets whether ";" is appended to the generated SQL.
     */
    public void setAppendSemicolon(boolean flag)
    {
        _appendSemicolon = flag;
    } // end

    /**
     * <p> Specifies SQL Select query.
     *
     * @return String SQL query
     */
    public String getSQLQuery()
    {
        // A cancelled model returns the stored text unchanged, with no semicolon even when one is
        // requested.
        if (_cancelled) {
            // All changes have been canceled.  Use the original SQL.
            return _sqlQuery;
        } else {
            // The semicolon comes after the comments. Example: comments "-- x" give "...\n-- x;".
            return calculateQuery() + (_appendSemicolon ? ";" : "");
        }
    } // end

    /**
     * Sets the query to the sqlQuery.
     */
    public void setSQLQuery(String sqlQuery)
    {
        // An empty string is ignored and fires no event; null must not be passed.
        if (sqlQuery.length() > 0) {
            _sqlQuery = sqlQuery;
            fireQueryChanged(this, 7, null);
        }
    } // end

    /**
     * If using GROUP BY GROUPING SETS.
     *
     */
    public boolean isGroupingSets()
    {
        return _groupingSets;
    } // end

    /**
     * Set if using GROUP BY GROUPING SETS.
     */
    public void setGroupingSets(boolean flag)
    {
        // setGroupingSets, setGroupByAll and updateGroupBy all fire the same id.
        _groupingSets = flag;
        fireQueryChanged(this, 13, null);
    } // end

    /**
     * if the query should return distinct values
     */
    public boolean isDistinct()
    {
        return _distinct;
    } // end

    /**
     * Sets distinct to true if the query should return distinct values
     */
    public void setDistinct(boolean distinct)
    {
        _distinct = distinct;
        fireQueryChanged(this, 8, null);
    } // end

    /**
     * Gets top rows of the query
     */
    public int getTopRows()
    {
        return _topRows;
    } // end

    /**
     * Sets top rows
     */
    public void setTopRows(int rows)
    {
        // Any int is stored as given; calculateQuery decides how 0 and negative values are
        // written.
        _topRows = rows;
        fireQueryChanged(this, 9, null);
    } // end

    /**
     * Gets startAtRow number
     */
    public int getStartAtRow()
    {
        return _startAtRow;
    } // end

    /**
     * Sets starAtRow number
     */
    public void setStartAtRow(int row)
    {
        _startAtRow = row;
        fireQueryChanged(this, 29, null);
    } // end

    /**
     * Gets List of INTO variable names
     */
    public List getIntoList()
    {
        return _intoList;
    } // end

    /**
     * Sets List of INTO variable names
     */
    public void setIntoList(List intoList)
    {
        // Null becomes an empty list; any other list is kept by reference.
        if (intoList == null) {
            intoList = new ArrayList();
        }
        _intoList = intoList;
        fireQueryChanged(this, 10, null);
    } // end

    /**
     * Change an into Variable
     *
     
     */
    public void changeIntoVariable(String str, int indexChangedColumn)
    {
        // An out-of-range index leaves the list unchanged, but the event is fired anyway.
        if ( (indexChangedColumn < _intoList.size()) && (indexChangedColumn > -1)) {
            _intoList.remove(indexChangedColumn);
            _intoList.add(indexChangedColumn, str);
        }
        fireQueryChanged(this, 10, null);
    }

    /**
     * Remove an into Variable
     *
     
     */
    public void removeIntoVariable(String score)
    {

        // Only the first equal string is removed, and the event fires even when none was found.
        _intoList.remove(score);
        fireQueryChanged(this, 10, null);
    }

    /**
     * Gets List of GroupByModels
     */
    public List getGroupBy()
    {
        return _groupByList;
    } // end

    /**
     * Sets List of GroupByModels
     */
    public void setGroupBy(List groupByList)
    {
        if (groupByList == null) {
            groupByList = new ArrayList();
        }
        _groupByList = groupByList;
        fireQueryChanged(this, 11, null);
    } // end

    /**
     * Adds groupBy element uniquely.
     */
    public void addGroupBy(GroupByModel groupByModel)
    {
        // Only simple GROUP BY entries are checked for duplicates, so cube, rollup and grouping
        // set entries are always appended.
        if (!groupByExists(groupByModel)) {
            _groupByList.add(groupByModel);
            fireQueryChanged(this, 11, null);
        }
    } // end

    /**
     * Notifies listeners that a GROUP BY element was updated.
     *
   
     */
    public void updateGroupBy(GroupByModel oldGroupByModel)
    {
        // The argument is not read; this only notifies listeners.
        fireQueryChanged(this, 13, null);
    } // end

    /**
     * Returns true if a simple GROUP BY on the same column and table already exists.
     */
    public boolean groupByExists(GroupByModel model)
    {
        if ( (model == null) || !(model instanceof SimpleGroupByModel)) {
            return false;
        }
        ColumnModel cm = ((SimpleGroupByModel) model).getColumnModel();
        GroupByModel gbm;
        ColumnModel tmpCM;
        int size = _groupByList.size();

        for (int i = 0; i < size; i++) {
            gbm = (GroupByModel) _groupByList.get(i);
            if (gbm instanceof SimpleGroupByModel) {
                tmpCM = ((SimpleGroupByModel) gbm).getColumnModel();
                // Two entries match on column name and table name only; aliases are not compared.
                if ( (cm.getName().equals(tmpCM.getName()))
                        && (cm.getTableName().equals(tmpCM.getTableName()))) {
                    return true;
                }
            }
        }
        return false;
    } // end

    /**
     * Removes a GROUP BY element.
     */
    public void removeGroupBy(GroupByModel groupByModel)
    {
        _groupByList.remove(groupByModel);
        groupByModel = null;
        // Skipped while removeTable is running, which fires its own single event.
        if (!_ignoreQueryChanged) {
            fireQueryChanged(this, 12, null);
        }
    } // end

    /**
     * If using GROUP BY ALL
     */
    public boolean isGroupByAll()
    {
        return _groupByAll;
    } // end

    /**
     * Set if using GROUP BY ALL
     */
    public void setGroupByAll(boolean flag)
    {
        _groupByAll = flag;
        fireQueryChanged(this, 13, null);
    } // end

    /**
     * Gets HAVING clause.
     *
     * @return String
     */
    public String getHavingClause()
    {
        // Callers always get a non-null string.
        if (_havingClause == null) {
            return "";
        }
        return _havingClause;
    } // end

    /**
     * Sets HAVING clause.
     */
    public void setHavingClause(String havingClause)
    {
        if (havingClause == null) {
            _havingClause = "";
        } else {
            _havingClause = havingClause;
        }
        fireQueryChanged(this, 14, null);
    } // end

    /**
     * Gets WHERE clause.
     *
     * @return String
     */
    public String getWhereClause()
    {
        if (_whereClause == null) {
            return "";
        }
        return _whereClause;
    } // end

    /**
     * Sets WHERE clause.
     */
    public void setWhereClause(String whereClause)
    {
        if (whereClause == null) {
            _whereClause = "";
        } else {
            _whereClause = whereClause;
        }
        fireQueryChanged(this, 4, null);
    } // end

    /**
     * Gets List of<code>OrderModel</code>
     *
     * @return List of <code>OrderModel</code>
     */
    public List getOrderColumns()
    {
        return _orderList;
    } // end

    /**
     * Sets List of <code>OrderModel</code>
     */
    public void setOrderColumns(List orderColumns)
    {
        if (orderColumns == null) {
            orderColumns = new ArrayList();
        }
        _orderList = orderColumns;
        fireQueryChanged(this, 15, null);
    } // end

    /**
     * Indicates whether the current query should use 'Select *'.
     */
    public void selectAllColumns(boolean value)
    {
        _allColumns = value;
        fireQueryChanged(this, 18, null);
    }

    /**
     * Indicates whether the current query should use 'Select *'.
     */
    public boolean isSelectAllColumnsSet()
    {
        return _allColumns;
    }

    /////////////////////////      other      ////////////////////////////////////////////
    /**
     * Gets TableModel object with sepcified name.
     *
     * @return TableModel TableModel object which name equals to the
     *  specified name
     */
    public TableModel getTable(String name)
    {
        // Lookup order is full name, then plain name, both ignoring case, then alias. A full name
        // match beats an alias match on another table. The name must not be null, since the alias
        // lookup trims it.
        TableModel tableModel;
        int size = _tableList.size();
        int i;

        // If there's a match for full table name that takes precedence over
        // alias.
        for (i = 0; i < size; i++) {
            tableModel = (TableModel) _tableList.get(i);
            if (tableModel.getFullName().equalsIgnoreCase(name)) {
                return tableModel;
            }
        }
        for (i = 0; i < size; i++) {
            tableModel = (TableModel) _tableList.get(i);
            if (tableModel.getName().equalsIgnoreCase(name)) {
                return tableModel;
            }
        }
        tableModel = getTableFromAlias(name);
        return tableModel;
    } // end

    /**
     * Gets a list of <code>TableModel</code>
     *
     * @return List of <code>TableModel</code> Objects
     */
    public List getTables()
    {
        return _tableList;
    } // end

    /**
     * Sets a list of <code>TableModel</code>
     */
    public void setTables(List tableList)
    {
        if (tableList == null) {
            tableList = new ArrayList();
        }
        // Listeners move from the old tables to the new ones, so table events come only from
        // tables in the current list.
        TableModel tableModel;
        int size = _tableList.size();
        for (int i = 0; i < size; i++) {
            tableModel = (TableModel) _tableList.get(i);
            tableModel.removeTableModelListener(this);
            tableModel = null;
        }
        // The caller's list itself is kept, not a copy, so later changes to it bypass events and
        // listener registration.
        _tableList = tableList;
        size = _tableList.size();
        for (int i = 0; i < size; i++) {
            tableModel = (TableModel) _tableList.get(i);
            tableModel.addTableModelListener(this);
        }
        fireQueryChanged(this, 2, null);
    } // end

    /**
     * Adds TableModel to the query model
     */
    public void addTable(TableModel tableModel)
    {
        TableModel tm;

        // A table equal in full name and alias is ignored with no event. The same table under a
        // different alias is added again.
        if (!tableExists(tableModel)) {
            _tableList.add(tableModel);
            tm = tableModel;
            tm.addTableModelListener(this);
            fireQueryChanged(this, 2, null);
        }
    } // end

    /**
     * returns true if both name and alias of tableModel
     * match to name and alias of the current tableModel
     * in the List. Otherwise returns false
     */
    public boolean tableExists(TableModel tableModel)
    {
        if (tableModel == null) {
            return false;
        }
        TableModel tm;
        int size = _tableList.size();
        for (int i = 0; i < size; i++) {
            tm = (TableModel) _tableList.get(i);
            // Comparison is case-sensitive, and every table alias must be non-null.
            if ( (tableModel.getFullName().equals(tm.getFullName()))
                    && (tableModel.getAlias().equals(tm.getAlias()))
                  ) {
                return true;
            }
        } // end
        return false;
    } // end

    /**
     * Removes TableModel from the query model
     *
     */
    public void removeTable(TableModel tableModel)
    {
        if (tableModel == null) {
            return;
        }
        ColumnModel cm;
        TableModel tm;

        // Suppress query changed events while the table's columns, GROUP BY
        // and ORDER BY elements are removed.
        _ignoreQueryChanged = true;
        _joinModel.removeTable(tableModel);

        // Remove the columns.
        for (int i = _columnList.size() - 1; i > -1; i--) {
            cm = (ColumnModel) _columnList.get(i);
            if (cm.getTableModel() == tableModel) {
                removeColumn(cm);
            }
        } // end loop
        // Remove the group by.
        GroupByModel groupByModel;
        for (int i = _groupByList.size() - 1; i > -1; i--) {
            groupByModel = (GroupByModel) _groupByList.get(i);
            // Only simple GROUP BY entries are matched against the table; cube, rollup and
            // grouping set entries stay in the list.
            if ( (groupByModel instanceof SimpleGroupByModel) &&
                 (((SimpleGroupByModel) groupByModel).getColumnModel().getTableModel()
                  == tableModel)) {
                removeGroupBy(groupByModel);
            }
        } // end loop
        // Remove the order by.
        OrderModel om;
        for (int i = _orderList.size() - 1; i > -1; i--) {
            om = (OrderModel) _orderList.get(i);
            if (om.getTableModel() == tableModel) {
                removeOrderColumn(om);
            }
        } // end loop
        // Enable the query changed events.
        _ignoreQueryChanged = false;
        // Remove the table.
        _tableList.remove(tableModel);
        tm = tableModel;
        tm.removeTableModelListener(this);
        tm = null;
        tableModel = null;
        fireQueryChanged(this, 3, null);
    } // end

    /**
     * Removes table and fires <code>tableRemoved</code>
     *
     */
    public void removeTable(String name)
    {
        TableModel tm = getTable(name);

        if (tm != null) {
            removeTable(tm);
        }
    } // end

    /**
     * Gets specific column using column name
     * and table name.
     * The returned column model belongs to table model
     */
    public ColumnModel getColumn(String name, String tableName)
    {
        ColumnModel cm;
        int size = _columnList.size();

        for (int i = 0; i < size; i++) {
            cm = (ColumnModel) _columnList.get(i);
            // First match in list order wins: an exact table name, or a non-empty tableName equal
            // to the column's table alias. tableName must not be null.
            if (cm.getName().equals(name)) {
                if (cm.getTableName().equals(tableName)) {
                    return cm;
                }
                // If tableName has length, but doesn't equal table name, table name
                // may be an alias
                if ( (tableName.length() > 0) &&
                     (tableName.equals(cm.getTableModel().getAlias()))) {
                    return cm;
                }
            }
        } // end loop
        return null;
    }

    /**
     * Gets list of ColumnModel
     *
     
     */
    public List getColumns()
    {
        return _columnList;
    } // end

    /**
     * Sets a list of columns
     *
     
     */
    public void setColumns(List columnList)
    {
        if (columnList == null) {
            columnList = new ArrayList();
        }
        _columnList = columnList;
        fireQueryChanged(this, 0, null);
    }

    /**
     * <p> Adds ColumnModel to the query model if it does not
     * already exist.
     *
     *
     */
    public void addColumn(ColumnModel columnModel)
    {
        if (!columnExists(columnModel)) {
            _columnList.add(columnModel);
            fireQueryChanged(this, 0, null);
        }
    } // end

    /**
     * Adds a list of ColumnModel to the query model
     *
     
     */
    public void addColumns(List columnList)
    {
        ColumnModel cm;
        int size = columnList.size();

        for (int i = 0; i < size; i++) {
            cm = (ColumnModel) columnList.get(i);
            addColumn(cm);
        } // end
    } // end

    /**
     * Detects if the column exists by name, table and alias, not by reference.
     * This is important since the alias may have changed, thus a reference compare
     * would not be correct..
     *
     
     */
    public boolean columnExists(ColumnModel columnModel)
    {
        if (columnModel == null) {
            return false;
        }
        ColumnModel cm;
        int size = _columnList.size();

        for (int i = 0; i < size; i++) {
            cm = (ColumnModel) _columnList.get(i);
            // The same column under two different aliases counts as two columns and both are kept.
            if ( (columnModel.getName().equals(cm.getName()))
                    && (columnModel.getTableName().equals(cm.getTableName()))
                    && (columnModel.getAlias().equals(cm.getAlias()))
               ) {
                return true;
            }
        } // end
        return false;
    } // end

    /**
     * Removes specific column from the query model
     *
     
     */
    public boolean removeColumn(ColumnModel columnModel)
    {
        // Removal uses equals, and the event fires even when nothing was removed, unless
        // removeTable is running.
        boolean success = _columnList.remove(columnModel);
        columnModel = null;
        if (!_ignoreQueryChanged) {
            fireQueryChanged(this, 1, null);
        }
        return success;
    } // end

    /**
     * Removes column from the table model
     * @see ColumnModel, DefaultQueryModel
     */
    public boolean removeColumn(String columnName, String tableName)
    {
        ColumnModel cm = getColumn(columnName, tableName);
        boolean success = false;
        if (cm != null) {
            success = removeColumn(cm);
        }
        return success;
    } // end

    /**
     * Moves the column at the given index one position up.
     */
    public void moveColumnUp(int index)
    {
        // The index must be at least 1; index 0 makes the insert at -1 throw
        // IndexOutOfBoundsException after the column was already removed.
        ColumnModel cm = (ColumnModel) _columnList.get(index);
        _columnList.remove(index);
        _columnList.add(index - 1, cm);
        fireQueryChanged(this, 28, null);
    } // end

    /**
     * Moves the column at the given index one position down.
     */
    public void moveColumnDown(int index)
    {
        // The index must be below size - 1. Example: with 3 columns, index 2 is removed and then
        // inserted at 3 into a 2-element list, which throws.
        ColumnModel cm = (ColumnModel) _columnList.get(index);
        _columnList.remove(index);
        _columnList.add(index + 1, cm);
        fireQueryChanged(this, 28, null);
    } // end

    /**
     * Compares alias name to the column alias names.
     * If alias is found, returns ColumnModel
     *
     */
    public ColumnModel matchColumnAlias(String alias)
    {
        int size = _columnList.size();
        ColumnModel cm;

        for (int i = 0; i < size; i++) {
            cm = (ColumnModel) _columnList.get(i);
            if (alias.equals(cm.getAlias())) {
                return cm;
            }
        } // end

        return null;
    } // end

    /**
     * If alias is found among table aliases
     * returns table model with the given
     * alias, otherwise returns null
     */
    public TableModel getTableFromAlias(String alias)
    {
        // The alias is also tried wrapped in double quotes, e.g. x matches a table aliased x or
        // "x". A value already quoted after trimming is used as it stands.
        String quotedAlias = alias.trim();
        if (!quotedAlias.startsWith("\"") || !quotedAlias.endsWith("\"")) {
            quotedAlias = "\"" + alias + "\"";
        }
        TableModel tableModel;
        int size = _tableList.size();
        for (int i = 0; i < size; i++) {
            tableModel = (TableModel) _tableList.get(i);
            if (alias.equals(tableModel.getAlias()) || quotedAlias.equals(tableModel.getAlias())) {
                return tableModel;
            }
        }
        return null;
    } // end

    /**
     * <p> Adds order model to the list of order columns.
     *
     
     */
    public void addOrderColumn(OrderModel orderModel)
    {
        if (!orderColumnExists(orderModel)) {
            _orderList.add(orderModel);
            fireQueryChanged(this, 15, null);
        }
    } // end

    /**
     * <p> Returns true if an equal OrderModel already exists.
     * Compares column name, column alias, table name and table alias.
     *
     
     */
    public boolean orderColumnExists(OrderModel orderModel)
    {
        if (orderModel == null) {
            return false;
        }
        OrderModel om;
        int size = _orderList.size();
        for (int i = 0; i < size; i++) {
            om = (OrderModel) _orderList.get(i);
            // Column name, column alias, table name and table alias must all match. Every entry
            // needs non-null column and table models.
            if (
                (orderModel.getName().equals(om.getName()))
                &&
                (orderModel.getColumnModel().getAlias().equals(om.getColumnModel().getAlias()))
                &&
                (orderModel.getTableName().equals(om.getTableName()))
                &&
                (orderModel.getTableModel().getAlias().equals(om.getTableModel().getAlias()))
            ) {
                return true;
            }
        } // end
        return false;
    } // end
    /**
     * <p> Removes order model from the list of order columns.
     *
     
     */
    public void removeOrderColumn(OrderModel orderModel)
    {
        _orderList.remove(orderModel);
        orderModel = null;
        if (!_ignoreQueryChanged) {
            fireQueryChanged(this, 16, null);
        }
    } // end

    /**
     * Removes the ORDER BY element for the given column and table
     * @see ColumnModel, DefaultQueryModel
     */
    public void removeOrderColumn(String columnName, String tableName)
    {
        OrderModel om = getOrderModel(columnName, tableName);
        if (om != null) {
            removeOrderColumn(om);
        }
    } // end

    /**
     * <p> Returns order model for the passed in column if it exists in the order by models
     *
     *
     * @see OrderModel
     */
    public OrderModel getOrderModel(ColumnModel cm)
    {
        OrderModel oModel;
        int size = _orderList.size();

        for (int i = 0; i < size; i++) {
            oModel = (OrderModel) _orderList.get(i);
            // Matches by reference, not by name as the other lookups do.
            if (cm == oModel.getColumnModel()) {
                return oModel;
            }
        } // end

        return null;
    } // end

    /**
     * <p> Inverts the direction of orderModel.
     */
    public void invertOrderDirection(OrderModel orderModel)
    {
        // true means ASC, as calculateQuery writes it.
        orderModel.setDirection(!orderModel.getDirection());
        fireQueryChanged(this, 17, null);
    } // end

    /**
     * Gets OrderModel element by name and table name.
     * Names of columns in tables must be unique.
     *
     * @return OrderModel
     */
    public OrderModel getOrderModel(String columnName, String tableName)
    {
        OrderModel oModel;
        int size = _orderList.size();
        int i;

        for (i = 0; i < size; i++) {
            oModel = (OrderModel) _orderList.get(i);
            // Matches the stored table name exactly, with no alias fallback as in getColumn.
            if ( (columnName.equals(oModel.getName())) &&
                 (tableName.equals(oModel.getTableName()))) {
                return oModel;
            }
        } // end
        return null;
    } // end

    /**
     * <p> Sets query comments.
     *
     * @param comments String comments about query
     */
    public void setComments(String comments)
    {
        // No event is fired. The value must not be null, because calculateQuery reads its length.
        _comments = comments;
    } // end

    /**
     * <p> Gets query comments.
     *
     * @return String query comments
     */
    public String getComments()
    {
        return _comments;
    } // end

/////////////////    Event Handling Functions    //////////////////////////


    /**
     * <p> Adds a listener.
     *
     * @param listener QueryModelListener
     */
    public void addQueryModelListener(QueryModelListener listener)
    {
        _listenerList.add(QueryModelListener.class, listener);
    } // end

    /**
     * <p> Removes a listener.
     *
     * @param listener QueryModelListener
     */
    public void removeQueryModelListener(QueryModelListener listener)
    {
        _listenerList.remove(QueryModelListener.class, listener);
    } // end

    /**
     * <p> Notifies listeners the QueryModel Object had changed.
     *
     */
    public void fireQueryChanged(Object source, int id, EventObject dataEvent)
    {
        // In quiet mode events are dropped, not queued, so nothing is replayed when quiet mode is
        // turned off.
        if (_quietMode) {
            return;
        }
        // Guaranteed to return a non-null array
        Object[] listeners = _listenerList.getListenerList();

        QueryModelEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == QueryModelListener.class) {
                // Lazily create the event:
                if (e == null) {
                    e = new QueryModelEvent(source, id, dataEvent);
                }
                ( (QueryModelListener) listeners[i + 1]).queryChanged(e);
            }
        } // end loop
    } // end

    /**
     * Forwards table changes to the query model listeners.
     */
    public void tableChanged(TableModelEvent tableModelEvent)
    {
        // The table event's own type is passed on as the query event id, so table ids and query
        // ids share one range.
        fireQueryChanged(this, tableModelEvent.getType(), tableModelEvent);
    } // end

    /**
     * Set quiet mode to prevent events from being fired.
     */

    public void setQuietMode(boolean quietMode)
    {
        _quietMode = quietMode;
    }

    /**
     * Get the quiet mode.
     */
    public boolean isQuietMode()
    {
        return _quietMode;
    }

    /////////  dump   ////////////////////////////////////////////////////////

    /**
     * <p> Dumps content of the database model on the STDOUT
     */


    public void dump()
    {
        System.out.println("Query:");
        if (_distinct) {
            System.out.println("Distinct");
        }
        if (_topRows != -1) {
            System.out.println("Top " + _topRows);
        }
        if (_startAtRow != -1) {
            System.out.println("Start at " + _startAtRow);
        }
        DefaultColumnModel cm;

        System.out.println("number of Columns: " + _columnList.size());

        int size = _columnList.size();
        for (int i = 0; i < size; i++) {
            cm = (DefaultColumnModel) _columnList.get(i);
            System.out.print("\tColumn: ");

            System.out.println(cm.getName() + "\t" +
                               "Alias: " + cm.getAlias() +
                               "\tComputed?: " + cm.isComputed());
            String cmTableName = cm.getTableName();
            if (cmTableName != null) {
                System.out.print("\t\tBelongs to table: " + cmTableName);
            } else {
                // Get the prefix.
                String prefix = cm.getPrefix();
                if (prefix.length() > 0) {
                    System.out.println("Table Name found from prefix: " + prefix);
                }
            }
            System.out.println();
        } // end loop

        System.out.println("Into: number of variables: " + _intoList.size());
        String str;
        int intoCount = _intoList.size();
        for (int i = 0; i < intoCount; i++) {
            str = (String) _intoList.get(i);
            System.out.println(str);
        }

        System.out.println("number of Tables: " + _tableList.size());
        DefaultTableModel tb;
        size = _tableList.size();
        for (int i = 0; i < size; i++) {
            tb = (DefaultTableModel) _tableList.get(i);
            if (tb == null) {
                System.out.println("Table " + i + " is null");
            } else {
                System.out.println("\tTable: " + tb.getFullName());
                System.out.println("\t\tAlias: " + tb.getAlias());
            }

            List aliases = tb.getColumnAliases();
            if (aliases.size() > 0) {
                System.out.print("\t\tAliases for the columns: ");
                int aliasCount = aliases.size();
                for (int j = 0; j < aliasCount; j++) {
                    System.out.print((String) aliases.get(j) + ",  ");
                }
                System.out.println();
            }

        } // end loop

        System.out.println("Join: ");
        System.out.println("\t" + _joinModel.getJoinStatement());

        System.out.println("Where: " + getWhereClause());
        System.out.println("Group By: number of elements: " + _groupByList.size());
        int groupBySize = _groupByList.size();
        for (int i = 0; i < groupBySize; i++) {
            GroupByModel model = (GroupByModel) _groupByList.get(i);
            System.out.println("\tGroup By Element: " + model);
        }

        System.out.println("Having: " + getHavingClause());
        System.out.println("Order By: number of elements: " + _orderList.size());
        DefaultOrderModel om;

        int orderByCount = _orderList.size();
        for (int i = 0; i < orderByCount; i++) {
            om = (DefaultOrderModel) _orderList.get(i);
            System.out.print("\tOrder By Element: ");
            System.out.print(om.getName() + " ");
            if (om.getDirection()) {
                System.out.println("ASC");
            } else {
                System.out.println("DESC");
            }
        }

        System.out.println(getSQLQuery());
    } // end

    /**
     * <p> Constructs SQL query from the QueryModel
     * information.
     *
     * @return String SQL query
     */
    private String calculateQuery()
    {
        ColumnModel cm;

        StringBuffer sb = new StringBuffer();
        String str = "";
        // With no columns nothing but the comments is produced, even when tables, WHERE or ORDER
        // BY are set.
        if (_columnList.size() > 0) {
            sb.append("SELECT ");
            if (_distinct) {
                sb.append("DISTINCT ");
            }
            // A top row count of 0 gives FIRST and ignores the start row; a negative count adds
            // neither.
            if (_topRows == 0) {
                sb.append("FIRST ");
            } else if (_topRows > 0) {
                sb.append("TOP ").append(_topRows).append(" ");
                // START AT is written only together with TOP and only above 1. Example: top 10,
                // start 1 gives "TOP 10 "; start 5 gives "TOP 10 START AT 5 ".
                if (_startAtRow > 1) {
                    sb.append("START AT ").append(_startAtRow).append(" ");
                }
            }
            // The star is used only when every column name ends in "*" and there are at least as
            // many columns as tables. Example: tables t1 and t2 with the single column "t1.*"
            // gives 1 < 2, so the column is listed by name instead. The _allColumns flag is not
            // read here.
            boolean selectAll = true;
            int size = _columnList.size();
            // Loop to see if the select * is correct.  Only do the selectAll if all the
            // columns add up to * and the number of columns (including *) is >= the number of tables
            // Otherwise we will only select out the * and not the joined tables.
            for (int i = 0; i < size; i++) {
                if (!((DefaultColumnModel) _columnList.get(i)).getName().endsWith("*")) {
                    selectAll = false;
                    break;
                }
            }
            if (selectAll && _columnList.size() >= _tableList.size()) {
                sb.append("*");
            } else {
                str = "";
                size = _columnList.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        cm = (DefaultColumnModel) _columnList.get(i);
                        // Computed columns are written exactly as stored; all others go through
                        // getQuotedName.
                        sb.append(cm.isComputed() ? cm.getName() : cm.getQuotedName());

                        String str2 = cm.getAlias();
                        if ( (str2 != null) && (str2.length() > 0)) {
                            sb.append(" AS \"").append(str2).append("\"");
                        } // end ?

                        if (i < size - 1) {
                            sb.append(",\n");
                        }
                    } // end loop
                } // end ?
            } // end else: !selectAll
            // Append INTO ()
            int intoCount = _intoList.size();
            if (intoCount > 0) {
                sb.append("\nINTO ");
                for (int i = 0; i < intoCount; i++) {
                    sb.append( (String) _intoList.get(i));
                    if (i < intoCount - 1) {
                        sb.append(", ");
                    }
                }
            }
            // Append inner/outer join text.
            str = _joinModel.getJoinStatement().trim();
            if (str.length() > 0) {
                sb.append("\n").append(str);
            }
            // Append WHERE clause.
            if (_whereClause.length() > 0) {
                sb.append("\nWHERE ").append(_whereClause);
            }
            int groupBySize = _groupByList.size();
            if (groupBySize > 0) {
                // Append GROUP BY.
                sb.append("\nGROUP BY ");
                // If GROUP BY ALL.
                if (_groupByAll) {
                    sb.append("ALL ");
                }
                // If GROUP BY GROUPING SETS.
                if (_groupingSets) {
                    sb.append("GROUPING SETS (");
                }
                // Append list of GROUP BY elements.
                for (int i = 0; i < groupBySize; i++) {
                    GroupByModel gbm = (GroupByModel) _groupByList.get(i);
                    sb.append(gbm.getQuotedName());
                    if (i < groupBySize - 1) {
                        sb.append(",\n");
                    }
                }
                // If GROUP BY GROUPING SETS.
                if (_groupingSets) {
                    sb.append(")");
                }
            } // end ?
            // Append HAVING clause.
            if (_havingClause.length() > 0) {
                sb.append("\nHAVING ").append(_havingClause);
            }
            // Append ORDER BY.
            DefaultOrderModel dom;
            int orderSize = _orderList.size();
            if (orderSize > 0) {
                sb.append("\nORDER BY ");
                for (int i = 0; i < orderSize; i++) {
                    dom = (DefaultOrderModel) _orderList.get(i);
                    // Every element ends with a space after its direction, e.g. "a ASC ,\nb DESC
                    // ".
                    sb.append(dom.getQuotedName()).append(" ");
                    if (dom.getDirection()) {
                        sb.append("ASC ");
                    } else {
                        sb.append("DESC ");
                    }
                    if (i < orderSize - 1) {
                        sb.append(",\n");
                    }
                } // end ?
            }
        } // end ?
        // Append comments.
        if (_comments.length() > 0) {
            sb.append("\n").append(_comments);
        }
        return sb.toString();
    } // end

    /**
     * Check to see if a table alias or name is in use
     */
    public boolean isAliasInUse(String alias)
    {
        int i;
        TableModel tableModel;
        String tableName;
        ColumnModel columnModel;
        String columnName;
        boolean aliasWasUsed;
        String strippedAlias;

        strippedAlias = alias.trim();

        // One surrounding pair of double quotes or square brackets is stripped before comparing,
        // e.g. "[x]" is compared as x. The same stripping is applied to table and column aliases
        // below.
        if (  ( (strippedAlias.startsWith("\"")) &&
                (strippedAlias.endsWith("\"")))
              ||
              ( (strippedAlias.startsWith("[")) &&
                (strippedAlias.endsWith("]")))
           ) {
            strippedAlias = strippedAlias.substring(1, strippedAlias.length() - 1);
        }

        // An alias that is empty after stripping, such as "\"\"", is reported as not in use.
        if (strippedAlias.length() == 0) {
            return false;
        }

        aliasWasUsed = false;
        for (i = 0; i < _tableList.size(); ++i) {
            tableModel = (TableModel) _tableList.get(i);
            tableName = tableModel.getAlias();
            if (  ( (tableName.startsWith("\"")) &&
                    (tableName.endsWith("\"")))
                  ||
                  ( (tableName.startsWith("[")) &&
                    (tableName.endsWith("]")))
               ) {
                // Strip off the quotes.
                tableName = tableName.substring(1, tableName.length() - 1);
            }
            // A match on either the table name or its stripped alias counts; comparisons are
            // case-sensitive. Every table and column alias must be non-null.
            if (tableModel.getName().equals(strippedAlias) ||
                tableName.equals(strippedAlias)) {
                aliasWasUsed = true;
                break;
            }
        }

        // No need to go through the columns if a table alias with that name
        // already exists.
        if (!aliasWasUsed) {
            // Check to see if any column aliases have the same alias.
            for (i = 0; i < _columnList.size(); ++i) {
                columnModel = (ColumnModel) _columnList.get(i);
                columnName = columnModel.getAlias();
                if (  ( (columnName.startsWith("\"")) &&
                        (columnName.endsWith("\"")))
                      ||
                      ( (columnName.startsWith("[")) &&
                        (columnName.endsWith("]")))
                   ) {
                    // Strip off the quotes.
                    columnName = columnName.substring(1, columnName.length() - 1);
                }
                if (columnModel.getName().equals(strippedAlias) ||
                    columnName.equals(strippedAlias)) {
                    aliasWasUsed = true;
                    break;
                }
            }
        }
        return aliasWasUsed;
    }

    /**
     * Generate an unused, quoted alias for a table name
     */
    public String generateTableAlias(String alias)
    {
        int id = 0;
        String candidate = "";
        boolean addedID = false;
        // Append a number and increment until there's an unused alias.
        while (!addedID) {
            // Numbering starts at 0. Example: with t0 already used as an alias, "t" yields
            // "\"t1\"". Quoted results stay detectable later because isAliasInUse strips quotes
            // from existing aliases.
            candidate = alias + String.valueOf(id++);
            if (!isAliasInUse(candidate)) {
                addedID = true;
            }
        }
        return "\"" + candidate + "\"";
    }

    /**
     * Generate a column alias
     */
    public String generateColumnAlias(String alias)
    {
        int id = 0;
        String candidate = "";
        boolean addedID = false;
        // Append a number and increment until there's an unused alias.
        while (!addedID) {
            // The same search as for tables, so a column alias also avoids table names and
            // aliases. The result is returned without quotes.
            candidate = alias + String.valueOf(id++);
            if (!isAliasInUse(candidate)) {
                addedID = true;
            }
        }
        return candidate;
    }

    /**
     * Gets the join model
     * @return the join model
     */
    public JoinModel getJoinModel()
    {
        return _joinModel;
    }

    /**
     * Sets the join model
     * @param model the new join model
     */
    public void setJoinModel(JoinModel model)
    {
        // The old join model is detached so its events stop reaching listeners. The new model must
        // not be null.
        if (_joinModel != null) {
            _joinModel.removeTreeModelListener(this);
        }
        _joinModel = model;
        _joinModel.addTreeModelListener(this);
    }

    /**
     * When the join tree nodes change notify the query model changed
     */
    public void treeNodesChanged(TreeModelEvent event)
    {
        // Node changes and structure changes are reported with the same id.
        fireQueryChanged(this, 22, event);
    }

    /**
     * When the join tree nodes changed notify the query model changed
     */
    public void treeNodesInserted(TreeModelEvent event)
    {
        fireQueryChanged(this, 19, event);
    }

    /**
     * When the join tree nodes changed notify the query model changed
     */
    public void treeNodesRemoved(TreeModelEvent event)
    {
        fireQueryChanged(this, 20, event);
    }

    /**
     * When the join tree nodes changed notify the query model changed
     */
    public void treeStructureChanged(TreeModelEvent event)
    {
        fireQueryChanged(this, 22, event);
    }

    /**
     * Creates a new table model
     */
    public TableModel newTableModel(String name)
    {
        return new DefaultTableModel(name);
    }

    /**
     * Creates a new table model
     */
    public TableModel newTableModel(String name, String fullName, String correlation)
    {
        return new DefaultTableModel(name, fullName, correlation);
    }

    /**
     * Creates a new table model
     */
    public TableModel newTableModel(String name, List columns)
    {
        return new DefaultTableModel(name, columns);
    }

    /**
     * Create a new instance of a Join Model
     */
    public JoinModel newJoinModel(boolean sameNameColumnList, QueryModel queryModel)
    {
        return new DefaultJoinModel(sameNameColumnList, queryModel);
    }

    /**
     * Creates a new column model
     */
    public ColumnModel newColumnModel(TableModel tableModel, String columnName,
                                      List hostModels, boolean canJoin)
    {
        return new DefaultColumnModel(tableModel, columnName, hostModels, canJoin);
    }

    /**
     * Creates a new column model
     */
    public ColumnModel newColumnModel(TableModel tableModel, String columnName,
                                      boolean computed)
    {
        return new DefaultColumnModel(tableModel, columnName, computed);
    }

    /**
     * Creates a new column model
     */
    public ColumnModel newColumnModel(TableModel tableModel, String columnName)
    {
        return new DefaultColumnModel(tableModel, columnName);
    }
    /**
     * Creates a new order model
     */
    public OrderModel newOrderModel(ColumnModel columnModel, boolean direction)
    {
        return new DefaultOrderModel(columnModel, direction);
    }
    /**
     * Creates a new order model
     */
    public OrderModel newOrderModel(int columnNumber, boolean direction)
    {
        return new DefaultOrderModel(columnNumber, direction);
    }
}
