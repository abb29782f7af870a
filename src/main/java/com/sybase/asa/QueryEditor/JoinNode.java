package com.sybase.asa.QueryEditor;

import java.util.ArrayList;
import java.util.List;

/**
 *  <p>A JoinNode is a node of a JoinModel's tree: a left side joined to a
 *  right side by a join type and an ON condition.  A side is a TableModel
 *  (JoinModel.TABLE) or a nested JoinModel (JoinModel.JOIN); an empty side is
 *  a TableModel whose <code>toString()</code> is "".  A node whose left side
 *  is empty continues the join of its parent.</p>
 */
public class JoinNode {
	private Object    _leftTable;
	private int       _leftTableType;
	private Object    _rightTable;
	private int       _rightTableType;
	private String    _joinType;
	private String    _condition;
	private boolean   _isRoot;
	private JoinNode  _parent;
	private List      _children = new ArrayList();

	/**
	 *  Constructor for a node that is not the root.
	 */
	public JoinNode( JoinModel owner, Object left, int leftType, Object right, int rightType,
					 String joinType, String condition ) {
		this( owner, left, leftType, right, rightType, joinType, condition, false );
	}

	/**
	 *  Constructor for a node.
	 *
	 *@param  owner      the JoinModel the node belongs to
	 *@param  left       the left side, a TableModel or JoinModel
	 *@param  leftType   JoinModel.TABLE or JoinModel.JOIN (-1 for the root)
	 *@param  right      the right side, a TableModel or JoinModel
	 *@param  rightType  JoinModel.TABLE or JoinModel.JOIN (-1 for the root)
	 *@param  joinType   the join keywords, e.g. "LEFT OUTER JOIN" or ","
	 *@param  condition  the ON condition, or ""
	 *@param  isRoot     true for the root node
	 */
	public JoinNode( JoinModel owner, Object left, int leftType, Object right, int rightType,
					 String joinType, String condition, boolean isRoot ) {
		_leftTable = left;
		_leftTableType = leftType;
		_rightTable = right;
		_rightTableType = rightType;
		_joinType = joinType;
		_condition = condition;
		_isRoot = isRoot;
	}

	public int getChildCount() {
		return _children.size();
	}

	/**
	 *  Returns the children; an empty array for a leaf.
	 */
	public Object[] getChildren() {
		return _children.toArray();
	}

	public JoinNode getParent() {
		return _parent;
	}

	public void setParent( JoinNode parent ) {
		_parent = parent;
	}

	public void insert( JoinNode child, int index ) {
		_children.add( index, child );
	}

	public void remove( int index ) {
		_children.remove( index );
	}

	public int getIndex( JoinNode child ) {
		return _children.indexOf( child );
	}

	/**
	 *  Returns the nodes from the root down to this node.
	 */
	public Object[] getPath() {
		List path = new ArrayList();
		for ( JoinNode node = this; node != null; node = node.getParent() ) {
			path.add( 0, node );
		}
		return path.toArray();
	}

	public boolean isRoot() {
		return _isRoot;
	}

	public Object getLeftTable() {
		return _leftTable;
	}

	public void setLeftTable( Object left ) {
		_leftTable = left;
	}

	public int getLeftTableType() {
		return _leftTableType;
	}

	public void setLeftTableType( int type ) {
		_leftTableType = type;
	}

	public Object getRightTable() {
		return _rightTable;
	}

	public void setRightTable( Object right ) {
		_rightTable = right;
	}

	public int getRightTableType() {
		return _rightTableType;
	}

	public void setRightTableType( int type ) {
		_rightTableType = type;
	}

	public String getJoinType() {
		return _joinType;
	}

	public void setJoinType( String joinType ) {
		_joinType = joinType;
	}

	public String getCondition() {
		return _condition;
	}

	public void setCondition( String condition ) {
		_condition = condition;
	}

	/**
	 *  Writes the node's piece of the FROM clause: "left JT right [ON cond]",
	 *  or " JT right [ON cond]" when the left side is empty (a node that
	 *  continues its parent's join).  A nested JoinModel side is written in
	 *  parentheses; the ASA model writes them itself, for the others this
	 *  method adds them.
	 *
	 *@param  nestedWritesParens  true if a nested JoinModel writes its own parentheses
	 */
	public String toJoin( boolean nestedWritesParens ) {
		String left = sideText( _leftTable, nestedWritesParens );
		String right = sideText( _rightTable, nestedWritesParens );
		StringBuffer sb = new StringBuffer( 100 ).append( left );
		if ( right.length() > 0 ) {
			if ( !",".equals( _joinType ) ) {
				sb.append( " " );
			}
			sb.append( _joinType ).append( " " ).append( right );
			if ( _condition != null && _condition.length() > 0 ) {
				sb.append( " ON " ).append( _condition );
			}
		}
		return sb.toString();
	}

	/**
	 *  Returns a side as it is written in the FROM clause.
	 */
	private static String sideText( Object side, boolean nestedWritesParens ) {
		if ( side instanceof JoinModel ) {
			String join = ( ( JoinModel ) side ).getJoinStatement();
			return nestedWritesParens ? join : "( " + join + " )";
		}
		if ( !( side instanceof TableModel ) || side.toString().length() == 0 ) {
			return "";
		}
		TableModel table = ( TableModel ) side;
		String alias = table.getAlias();
		if ( alias == null || alias.length() == 0 ) {
			return table.getQuotedName();
		}
		return table.getQuotedName() + " AS " + table.getTableAsPrefix();
	}

	/**
	 *  Returns the text shown in the tree: the root's left side, else "".
	 */
	public String toString() {
		return _isRoot && _leftTable != null ? _leftTable.toString() : "";
	}
}
