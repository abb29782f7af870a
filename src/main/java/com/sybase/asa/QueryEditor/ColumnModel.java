package com.sybase.asa.QueryEditor;

/**
 *  <p>A ColumnModel is one column of a query: a column of a table, or a
 *  computed expression, in the select list, GROUP BY or ORDER BY clause.
 *  <code>toString()</code> supplies the display text.</p>
 */
public interface ColumnModel {
	/**
	 *  Returns the column name, or the expression text of a computed column.
	 */
	public String getName();

	/**
	 *  Sets the column name.
	 */
	public void setName( String name );

	/**
	 *  Returns the unquoted alias, or "" if the column has none.
	 */
	public String getAlias();

	/**
	 *  Sets the unquoted alias.
	 */
	public void setAlias( String alias );

	/**
	 *  Returns the column as it is written in SQL.
	 */
	public String getQuotedName();

	/**
	 *  Returns the table of the column; its name is "" while unresolved.
	 */
	public TableModel getTableModel();

	/**
	 *  Sets the table of the column.
	 */
	public void setTableModel( TableModel tableModel );

	/**
	 *  Returns the display name of the column's table.
	 */
	public String getTableName();

	/**
	 *  Tells whether the column is a computed expression.
	 */
	public boolean isComputed();

	/**
	 *  Sets whether the column is a computed expression.
	 */
	public void setComputed( boolean computed );

	/**
	 *  Returns the table part of the column's written name, or null.
	 */
	public String getPrefixTableName();

	/**
	 *  Returns the owner part of the column's written name, or null.
	 */
	public String getPrefixOwnerName();

	/**
	 *  Returns the database part of the column's written name, or null.
	 */
	public String getPrefixDatabaseName();
}
