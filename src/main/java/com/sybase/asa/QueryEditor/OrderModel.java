package com.sybase.asa.QueryEditor;

/**
 *  <p>An OrderModel is one element of the ORDER BY clause: a column or a
 *  select list position, with its direction.</p>
 */
public interface OrderModel {
	/**
	 *  Returns the ordering column, or null for a select list position.
	 */
	public ColumnModel getColumnModel();

	/**
	 *  Sets the ordering column.
	 */
	public void setColumnModel( ColumnModel columnModel );

	/**
	 *  Returns true for ascending, false for descending order.
	 */
	public boolean getDirection();

	/**
	 *  Sets the direction: true for ascending, false for descending order.
	 */
	public void setDirection( boolean ascending );

	/**
	 *  Tells whether the element is a select list position.
	 */
	public boolean isInt();

	/**
	 *  Returns the select list position (1 based).
	 */
	public int getInt();

	/**
	 *  Returns the name of the ordering column, or "".
	 */
	public String getName();

	/**
	 *  Returns the table of the ordering column, or null.
	 */
	public TableModel getTableModel();

	/**
	 *  Returns the full name of the ordering column's table, or "".
	 */
	public String getTableName();
}
