package com.sybase.asa.QueryEditor;

/**
 *  <p>An IntoTableModel holds the rows of the INTO page: a selected column
 *  (a ColumnModel) and the name of the variable it is selected into.  Only
 *  the variable name can be edited.</p>
 */
class IntoTableModel extends javax.swing.table.DefaultTableModel
{
	/**
	 *  Constructor for the IntoTableModel object, with no rows.
	 *
	 *@param  columnNames  the two column titles (column, variable)
	 */
	IntoTableModel( Object[] columnNames )
	{
		super( columnNames, 0 );
	}

	/**
	 *  Only the variable name (column 1) is editable.
	 *
	 *@param  row     the row
	 *@param  column  the column
	 *@return         true for column 1
	 */
	public boolean isCellEditable( int row, int column )
	{
		return column == 1;
	}
}
