/*
 * Defines the editable state behind one SQL SELECT: the query text, distinct and grouping flags,
 * top-row and start-row counts, and lists of tables, columns, INTO variables, GROUP BY entries and
 * ORDER BY entries, plus a join model and WHERE and HAVING text. Listeners register for changes.
 * fireQueryChanged takes the same source, numeric type and triggering event that a QueryModelEvent
 * carries. Factory methods create the table, column, join and order objects through the model
 * itself.
 */
package com.sybase.asa.QueryEditor;

import java.util.EventObject;
import java.util.List;

public interface QueryModel
{
	/**
	 * The SQL page puts this text into its editor when the page is built and on each refresh.
	 */
	public String getSQLQuery();

	public void setSQLQuery(String newModel);

	public boolean isGroupingSets();

	public void setGroupingSets(boolean b);

	public boolean isGroupByAll();

	public void setGroupByAll(boolean b);

	public boolean isDistinct();

	public void setDistinct(boolean b);

	public int getTopRows();

	public void setTopRows(int num);

	public int getStartAtRow();

	public void setStartAtRow(int num);

	public void setQuietMode(boolean b);

	public String getWhereClause();

	public void setWhereClause(String where);

	public TableModel getTable(String tableName);

	/**
	 * Looks up by alias rather than by table name. The tree renderer passes a node's text here and
	 * treats null as no matching table.
	 */
	public TableModel getTableFromAlias(String alias);

	public List getTables();

	public void setTables(List tableList);

	public void addTable(TableModel table);

	public void removeTable(TableModel table);

	public void removeTable(String tableName);

	public ColumnModel getColumn(String tableName, String columnName);

	public List getColumns();

	public void setColumns(List colList);

	public void addColumn(ColumnModel col);

	public void addColumns(List colList);

	public boolean removeColumn(String tableName, String colName);

	public boolean removeColumn(ColumnModel col);

	public void moveColumnUp(int index);

	public void moveColumnDown(int index);

	public boolean tableExists(TableModel table);

	public ColumnModel matchColumnAlias(String alias);

	public List getIntoList();

	public void setIntoList(List intoList);

	public void changeIntoVariable(String oldVarName, int colIndex);

	public void removeIntoVariable(String oldVarName);

	public List getGroupBy();

	public void setGroupBy(List groupByList);

	/**
	 * Takes any GroupByModel, such as a single column, a parenthesised set or a ROLLUP of columns,
	 * each of which renders itself through getQuotedName.
	 */
	public void addGroupBy(GroupByModel col);

	public void updateGroupBy(GroupByModel col);

	public boolean groupByExists(GroupByModel col);

	public void removeGroupBy(GroupByModel col);

	public List getOrderColumns();

	public void setOrderColumns(List orderList);

	public void addOrderColumn(OrderModel o);

	public boolean orderColumnExists(OrderModel o);

	public void removeOrderColumn(OrderModel o);

	public void removeOrderColumn(String tableName, String colName);

	public void invertOrderDirection(OrderModel o);

	public OrderModel getOrderModel(ColumnModel col);

	public void selectAllColumns(boolean b);

	public boolean isSelectAllColumnsSet();

	public String getHavingClause();

	public void setHavingClause(String having);

	public void addQueryModelListener(QueryModelListener listener);

	public void removeQueryModelListener(QueryModelListener listener);

	public JoinModel getJoinModel();

	public void setJoinModel(JoinModel newJoinModel);

	boolean isAliasInUse(String alias);

	/**
	 * The table combo box calls this with the model itself as source, type 22 and the ActionEvent
	 * that caused the change.
	 */
	void fireQueryChanged(Object source, int id, EventObject event);

	String generateColumnAlias(String columnName);

	boolean columnExists(ColumnModel col);

	String generateTableAlias(String baseName);

	void setAppendSemicolon(boolean flag);

	public TableModel newTableModel(String tableName);

	public TableModel newTableModel(String tableName, String owner, String alias);

	public TableModel newTableModel(String tableName, List colList);

	public JoinModel newJoinModel(boolean useAliases, QueryModel baseJoin);

	public ColumnModel newColumnModel(TableModel newTable, String expr, List paramList, boolean isComp);

	public ColumnModel newColumnModel(TableModel newTable, String expr, boolean isComp);

	public ColumnModel newColumnModel(TableModel newTable, String expr);

	public OrderModel newOrderModel(ColumnModel col, boolean isAscending);

	public OrderModel newOrderModel(int ordinalPos, boolean isAscending);
}
