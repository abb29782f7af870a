package com.sybase.treeTable;

import javax.swing.tree.TreeModel;

/**
 *  <p>A TreeTableModel is a TreeModel whose nodes also have column values, so
 *  that a JTreeTable can show the tree in its first column and the values of
 *  each node in the other columns.  The column whose class is
 *  <code>TreeTableModel.class</code> is the tree column.</p>
 */
public interface TreeTableModel extends TreeModel {
	/**
	 *  Returns the number of columns.
	 */
	public int getColumnCount();

	/**
	 *  Returns the name of a column.
	 */
	public String getColumnName( int column );

	/**
	 *  Returns the class of a column's values.
	 */
	public Class getColumnClass( int column );

	/**
	 *  Returns the value of a node in a column.
	 */
	public Object getValueAt( Object node, int column );

	/**
	 *  Tells whether the value of a node in a column can be edited.
	 */
	public boolean isCellEditable( Object node, int column );

	/**
	 *  Sets the value of a node in a column.
	 */
	public void setValueAt( Object value, Object node, int column );
}
