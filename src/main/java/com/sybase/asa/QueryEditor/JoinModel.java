package com.sybase.asa.QueryEditor;

import com.sybase.treeTable.TreeTableModel;

import java.util.List;

/**
 *  <p>A JoinModel holds the FROM clause of a query as a tree of JoinNodes.
 *  Each child of the root starts one comma separated element of the FROM
 *  clause; a node's first child continues the join of its parent.  A side
 *  of a node is a TableModel (TABLE) or a nested JoinModel (JOIN).</p>
 */
public interface JoinModel extends TreeTableModel {
	/**
	 *  The side of a node is a TableModel.
	 */
	public static final int TABLE = 0;

	/**
	 *  The side of a node is a nested JoinModel.
	 */
	public static final int JOIN = 1;

	/**
	 *  Joins a table to the last node, picking the join type and condition
	 *  from the keys of the tables.
	 */
	public void appendTable( TableModel table );

	/**
	 *  Joins a table to the last node with the given join type and condition.
	 */
	public void appendTable( TableModel table, int leftTableType, String joinType, String condition );

	/**
	 *  Sets the condition of the last node.
	 */
	public void appendCondition( String condition );

	/**
	 *  Returns the tables from the last node up to the root.
	 */
	public List getTableList();

	/**
	 *  Replaces a table name in the ON conditions.
	 */
	public void changeTableNameInOnCondition( String oldName, String newName );

	/**
	 *  Empties the model.
	 */
	public void clear();

	/**
	 *  Returns the FROM clause.
	 */
	public String getJoinStatement();

	/**
	 *  Returns the node that was joined last.
	 */
	public JoinNode getLastNode();

	/**
	 *  Inserts a node; a null parent means the root.
	 */
	public void insertNodeInto( JoinNode child, JoinNode parent, int index );

	/**
	 *  Removes a node from its parent.
	 */
	public void removeNodeFromParent( JoinNode node );

	/**
	 *  Removes a table and joins the tables that joined with it again.
	 */
	public void removeTable( TableModel table );

	/**
	 *  Tells whether the model is a nested join.
	 */
	public boolean isNested();

	/**
	 *  Sets whether the model is a nested join.
	 */
	public void setNested( boolean nested );

	/**
	 *  Sets the root node.
	 */
	public void setRoot( Object root );
}
