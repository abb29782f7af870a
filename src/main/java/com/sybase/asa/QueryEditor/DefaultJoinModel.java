package com.sybase.asa.QueryEditor;

import com.sybase.treeTable.AbstractTreeTableModel;
import com.sybase.treeTable.TreeTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Default implementation of the JoinModel.
 *
 */
public class DefaultJoinModel extends AbstractTreeTableModel implements JoinModel {

    /**
     * Tree shape: the root is a placeholder, its children are the comma-separated top-level
     * chains, and nesting always follows the first child only. getLastNode, getJoinStatement, copy
     * and clear all rely on this.
     */
    protected static String[] cNames =
            { " ",
              QueryEditor.getI18NMessage( "joinpage.leftTableExpression" ),
              QueryEditor.getI18NMessage( "joinpage.joinType" ),
              QueryEditor.getI18NMessage( "joinpage.rightTableExpression" ),
              QueryEditor.getI18NMessage( "joinpage.condition" ) };
    /**
     * Column 0 has the TreeTableModel type so the tree is drawn there; isCellEditable never lets
     * it be edited.
     */
    protected static Class[] cTypes =
            { TreeTableModel.class, String.class, String.class, DefaultTableModel.class, String.class };
    protected static final ImageIcon TABLE_JOIN_TABLE = QueryEditorImageLoader.getImageIcon( "table_join_table",
                                                                                             1001 );
    protected QueryModel _queryModel = null;
    protected boolean _nested; //indicates nested joins
    protected boolean _ignoreSetValue;

    /**
     * Create a JoinModel for the query using the default SqlTableModel as the root
     */
    public DefaultJoinModel( QueryModel model ) {
        this( false, model );
    }


    DefaultJoinModel( boolean nested, QueryModel model ) {
        super( null ); // It should be ok to set root later
        _nested = nested;
        _queryModel = model;
        // The root carries a "FROM" label only for a top-level model and an empty one for a nested
        // model. It is marked as root and never shows as a join row.
        root = new JoinNode( this, _queryModel.newTableModel( _nested ? "" : "FROM" ), -1, _queryModel.newTableModel( "" ), -1, "", "", true );
    }

    /**
     * Returns the number of children of <code>parent</code>.
     */
    public int getChildCount( Object parent ) {
        Object[] children = getChildren( parent );

        return ( children == null ? 0 : children.length );
    }

    /**
     * Returns the child of <code>parent</code> at index <code>index</code>
     * in the parent's child array.
     */
    public Object getChild( Object parent, int index ) {
        // index must be below getChildCount(parent).
        return getChildren( parent )[ index ];
    }

    /**
     * Returns the number of columns in the model.
     */
    public int getColumnCount() {
        return cNames.length;
    }

    /**
     * Returns the name for column <code>column</code>.
     */
    public String getColumnName( int column ) {
        return cNames[ column ];
    }

    /**
     * Returns the type for column <code>column</code>.
     */
    public Class getColumnClass( int column ) {
        return cTypes[ column ];
    }

    /**
     * Returns the value to be displayed for node <code>treeNode</code>,
     * at column number <code>column</code>.
     */
    public Object getValueAt( Object treeNode, int column ) {
        JoinNode node = ( JoinNode ) treeNode;

        switch ( column ) {
        case 0:
            // Left table in root node
            if ( node.isRoot() ) {
                return node.getLeftTable();
            } else {
                // Nothing in column 0 for other nodes
                return "";
            }
            // Left/Right table column
        case 1:

            if ( node.isRoot() ) {
                return null;
            }
            // top-level nodes show their left table
            else if ( !node.isRoot() && node.getParent().isRoot() ) {
                return ( node.getLeftTable() );
            } else {
                // nested nodes show the join icon

                return ( TABLE_JOIN_TABLE);
            }
        case 2:
            return node.getJoinType();
        case 3:
            return node.getRightTable();
        case 4:
            return node.getCondition();
        default:
            // this should never be hit but needs to return something
            return null;
        }
    }

    // When set, the next call to setValueAt is ignored.
    void setIgnoreValue( boolean ignoreSetValue ) {
        _ignoreSetValue = ignoreSetValue;
    }

    /**
     * Sets the value for node <code>treeNode</code>,
     * at column number <code>column</code>
     */
    public void setValueAt( Object value, Object treeNode, int column ) {

        if ( _ignoreSetValue ) {
            _ignoreSetValue = false;
            return;
        }
        JoinNode node = ( JoinNode ) treeNode;
        switch ( column ) {
        case 1: // expression column, could be a table or the join model

            node.setLeftTable( value );

            break;
        case 2:
            node.setJoinType( value.toString() );

            break;
        case 3:

            node.setRightTable( value );

            break;
        case 4:
            node.setCondition( value.toString() );
            // the query model writes the ON condition into the SQL
            fireTreeNodesChanged( this, node.getPath(), null, null );

            break;
        }
    }

    /**
     * Returns the children of the node <code>treeNode</code>.
     */
    protected Object[] getChildren( Object treeNode ) {
        return ( ( JoinNode ) treeNode ).getChildren();
    }

    /**
     * Inserts <code>newChild</code> at location <code>index</code> in the
     * children of <code>parent</code> and notifies the listeners.  A null
     * <code>parent</code> means the root node.
     */
    public void insertNodeInto( JoinNode newChild, JoinNode parent, int index ) {
        // If the parent is null, insert under the root node.

        if ( parent == null ) {
            parent = ( JoinNode ) root;
        }

        // The parent is set on the child before it is inserted, so listeners see a linked node.
        newChild.setParent( parent );
        parent.insert( newChild, index );
        fireTreeNodesInserted( this, parent.getPath(), new int[] { index }, new Object[] { newChild } );
    }

    /**
     * Adds a new node to the current structure.  The new node contains the
     * given table name, joins it to the last node with the specified join
     * type and condition.  The given table is added to the rightTable side of
     * the new node.
     *
     * @param table       Name of table to be joined
     * @param leftTableType one of JoinModel.TABLE or JoinModel.JOIN
     * @param joinType    type of join
     * @param condition   conditional expression of the join
     */
    public void appendTable( final TableModel table, final int leftTableType, final String joinType,
                             final String condition ) {
        appendTable( getLastNode(), table, leftTableType, joinType, condition );
    }

    public void appendTable( TableModel table ) {
        appendTable( getLastNode(), table );
    }

    /**
     * The join type depends on the tables already in the last chain. With none it stays "" and the
     * condition stays empty; otherwise it is "CROSS JOIN" unless some other table has a non-empty
     * join condition with this one. The first match wins and sets "JOIN" with that condition, so
     * with tables [C, B] and a condition only to B the result is "JOIN" plus that condition.
     */
    public JoinNode appendTable( JoinNode parent, TableModel table ) {
        int size;
        List _tables = getTableList();

        size = _tables.size();
        String joinType = "";
        String condition = "";

        if ( size > 0 ) {
            joinType = "CROSS JOIN";
            // use a plain JOIN when a join condition to an existing table is found
            for ( int ii = 0; ii < size; ++ii ) {
                TableModel _tm = ( TableModel ) _tables.get( ii );

                // Comparison is by identity, so the same table object is never joined to itself.
                if ( table == _tm ) {
                    continue;
                }

                condition = table.getJoinCondition( _tm );

                if ( condition.length() > 0 ) {
                    joinType = "JOIN";
                    break;
                }
            }
        }

        // Type 0 marks a plain table side, as opposed to 1 for a nested join model.
        return appendTable( parent, table, 0, joinType, condition );
    }

    /**
     * Fills the first free slot before growing the tree. A top-level node with empty left text
     * takes the table on its left and drops the join type and condition, since the first table of
     * a chain has no join. Otherwise a node with empty right text takes it on the right. Otherwise
     * a new child with an empty left is inserted at index 0. A null parent starts a new top-level
     * node with the table on the left.
     */
    private JoinNode appendTable( JoinNode parent, Object table, int leftTableType, final String joinType,
                                  final String condition ) {
        JoinNode newNode;

        // If the parent is null, create a new top-level node.
        if ( parent != null ) {
            if ( parent.getParent() == ( JoinNode ) root && parent.getLeftTable().toString().length() == 0 ) {
                parent.setLeftTable( table );
                parent.setLeftTableType( leftTableType );
                parent.setJoinType( "" );
                parent.setCondition( "" );
                fireTreeNodesChanged( this, parent.getPath(), new int[] { getIndexOfChild( ( JoinNode ) root, parent ) }, new Object[] { parent } );
                return parent;
            } else if ( parent.getRightTable().toString().length() == 0 ) {
                parent.setRightTable( table );
                parent.setRightTableType( leftTableType );
                parent.setJoinType( joinType );
                parent.setCondition( condition );
                fireTreeNodesChanged( this, parent.getPath(), new int[] { getIndexOfChild( ( JoinNode ) root, parent ) }, new Object[] { parent } );
                return parent;
            } else {
                newNode = new JoinNode( this, _queryModel.newTableModel( "" ), 0, table, 0, joinType, condition );
                insertNodeInto( newNode, parent, 0 );
            }
        } else
        {
            newNode = new JoinNode( this, table, 0, _queryModel.newTableModel( "" ), 0, joinType, condition );
            insertNodeInto( newNode, parent, 0 );
        }

        return newNode;
    }

    /**
     * Adds a condition the to last node.  This condition can be an expression
     * or parameter.
     *
     * @param condition The join condition
     */
    public void appendCondition( final String condition ) {
        JoinNode node = getLastNode();
        if ( node != null ) {
            node.setCondition( condition );
        }
    }

    /**
     * This will make the last node nested with the previous node.  This is accomplished by
     * wrapping this table's join in a model of its own.
     */
    // join model must be nested so we know how to build the string
    public void makeLastNodeNested( final String direction ) {
        JoinNode node = getLastNode();
        if ( node != null ) {
            Object left = node.getLeftTable();
            boolean emptyNode = false;
            boolean nestedParent = false;
            JoinNode stopNode = node;
            if ( left instanceof TableModel ) {
                if ( left.toString().length() == 0 ) {
                    emptyNode = true;
                    stopNode = (JoinNode)node.getParent();
                    left = stopNode.getRightTable();
                } else {
                    if ( node.getParent() != root ) {
                        nestedParent = true;
                        stopNode = (JoinNode)node.getParent();
                    }
                }
            }
            Object right = node.getRightTable();
            // Side types follow the contents: 1 for a nested join model, 0 for a table.
            JoinNode lastNode = new JoinNode( this, left, left instanceof JoinModel ? 1 : 0, right, right instanceof JoinModel ? 1 : 0, node.getJoinType(), node.getCondition() );
            JoinModel rightModel = _queryModel.newJoinModel( true, _queryModel );

            rightModel.insertNodeInto( lastNode, null, 0 );

            if ( emptyNode ) {
                stopNode.remove( 0 );
                lastNode = null;
                stopNode.setRightTable( rightModel );
                stopNode.setRightTableType( 1 );
            } else if ( nestedParent ) {
                node.setLeftTable( _queryModel.newTableModel( "" ) );
                node.setLeftTableType( 0 );
                node.setJoinType( direction );
                node.setRightTable( rightModel);
                node.setRightTableType( 1 );
                node.setCondition( "" );
            }
        }
    }

    /**
     * This utility method abstracts from the other operations the quest
     * for finding the node that traversed to last in the tree.
     *
     * @return JoinNode last node in the tree.
     */
    public JoinNode getLastNode() {
        JoinNode currentNode = ( JoinNode ) root;
        int childCount = currentNode.getChildCount();

        if ( childCount > 0 ) {
            currentNode = ( JoinNode ) currentNode.getChildren()[ childCount - 1 ];
            while ( currentNode.getChildren().length > 0 ) {
                currentNode = ( JoinNode ) currentNode.getChildren()[ 0 ];
            }
            return currentNode;
        } else {
            return null;
        }
    }


    /**
     * Removes <code>node</code> from its parent and notifies the listeners.
     *
     * @see JoinNode
     */
    public void removeNodeFromParent( JoinNode node ) {
        // The index must be read before removal, since the event reports where the node was. A
        // node without a parent is rejected.
        JoinNode oldParent = node.getParent();

        if ( oldParent == null ) {
            throw new IllegalArgumentException( "Node does not have a parent." );
        }
        // finds the index so the event can be fired
        int[] changeIndxs = new int[ 1 ];
        changeIndxs[ 0 ] = oldParent.getIndex( node );
        // removes the node from the tree
        oldParent.remove( changeIndxs[0] );
        Object[] objects = new Object[ 1 ];
        objects[ 0 ] = node;
        // inform the model that this action has occurred
        super.fireTreeNodesRemoved( this, oldParent.getPath(), changeIndxs, objects );
    }

    /**
     * Removes the passed in table from the join.
     *
     * @param table The table to remove
     */
    public void removeTable( final TableModel table ) {
        Object[] children = ( ( JoinNode ) root ).getChildren();
        JoinNode node;
        JoinNode parent;
        boolean stop;
        int childCount = ( ( JoinNode ) root ).getChildCount();
        List _moveList;
        // if the table is found, the remaining tables of its chain are
        // collected and appended again after the node is removed
        for ( int kk = childCount - 1; kk > -1; --kk ) {
            node = ( JoinNode ) children[ kk ];
            stop = false;
            _moveList = new ArrayList();
            // moves at least one time for every node
            do {
                if ( !stop ) {
                    // if found check for the remaining part of its sub tree
                    Object leftObject = node.getLeftTable();
                    if ( leftObject instanceof TableModel ) {
                        if ( leftObject == table ) {
                            stop = true;
                            // grab the right hand one only when the node has no children
                            if ( node.getChildCount() == 0 &&
                                    node.getRightTable().toString().length() > 0 &&
                                    node.getRightTable() != table ) {

                                _moveList.add( node.getRightTable() );
                            }

                            // gets all of a subTrees left and right for the move
                            // this should only be when there is a child
                            if ( node.getChildCount() > 0 ) {
                                JoinNode nn = node;

                                do {

                                    if ( nn.getLeftTable().toString().length() > 0 &&
                                            nn.getLeftTable() != table ) {
                                        _moveList.add( nn.getLeftTable() );
                                    }

                                    if ( nn.getRightTable().toString().length() > 0 &&
                                            nn.getRightTable() != table ) {

                                        _moveList.add( nn.getRightTable() );
                                    }
                                } while ( ( nn.getChildren() != null && nn.getChildren().length > 0 ) &&
                                        ( nn = ( JoinNode ) nn.getChildren()[ 0 ] ) != null );
                            }
                        }
                    } else if ( leftObject instanceof JoinModel ) {
                        ( ( JoinModel ) leftObject ).removeTable( table );
                    }
                }

                if ( !stop ) {

                    Object rightObject = node.getRightTable();
                    if ( rightObject instanceof TableModel ) {
                        if ( rightObject == table ) {
                            stop = true;
                            // only get this when no children
                            if ( node.getChildCount() == 0 &&
                                    node.getLeftTable().toString().length() > 0 &&
                                    node.getLeftTable() != table ) {

                                _moveList.add( node.getLeftTable() );
                            }

                            // gets any children for moving
                            if ( node.getChildCount() > 0 ) {
                                JoinNode nn = node;

                                do {

                                    if ( nn.getLeftTable().toString().length() > 0 &&
                                            nn.getLeftTable() != table ) {
                                        _moveList.add( nn.getLeftTable() );
                                    }

                                    if ( nn.getRightTable().toString().length() > 0 &&
                                            nn.getRightTable() != table ) {

                                        _moveList.add( nn.getRightTable() );
                                    }
                                } while ( ( nn.getChildren() != null && nn.getChildren().length > 0 ) &&
                                        ( nn = ( JoinNode ) nn.getChildren()[ 0 ] ) != null );
                            }
                        }
                    } else if ( rightObject instanceof JoinModel ) {
                        ( ( JoinModel ) rightObject ).removeTable( table );
                    }

                }

                // should remove the condition
                if ( !stop && node.getCondition().indexOf( table.toString() ) != -1 ) {
                    node.setCondition( "" );
                }


                if ( stop ) {
                    parent = node.getParent();
                    removeNodeFromParent( node );

                    // a null parent makes the moved tables be added as a new top-level node
                    if ( parent.isRoot() ) {
                        parent = null;
                    }
                    int _moveSize = _moveList.size();
                    for ( int mm = 0; mm < _moveSize; ++mm ) {
                        if ( _moveList.get( mm ) instanceof TableModel ) {
                            // Each append returns the node it filled, so the moved tables build
                            // one chain in order.
                            parent = appendTable( parent, ( TableModel ) _moveList.get( mm ) );
                        } else {
                            parent = appendTable( parent, _moveList.get( mm ), 1, "CROSS JOIN", "" );
                        }
                    }
                } else if ( node.getChildren().length > 0 ) {
                    // there are children so keep going
                    node = ( JoinNode ) node.getChildren()[ 0 ];
                } else {
                    // no more data to process
                    stop = true;
                }
            } while ( !stop ); // moves at least one time for every node
        } // for each node
    }

    /**
     * Empties the join model.
     */
    public void clear() {
        // Nested join models on either side are cleared before their node is detached.
        Object[] children = ( ( JoinNode ) root ).getChildren();
        JoinNode node = null;

        int childCount = ( ( JoinNode ) root ).getChildCount();

        if ( childCount > 0 ) {
            for ( int kk = childCount - 1; kk > -1; --kk ) {
                node = ( JoinNode ) children[ kk ];
                do {
                    // clear nested join models first
                    Object leftTable = node.getLeftTable();
                    if ( leftTable instanceof JoinModel ) {
                        ( ( JoinModel ) leftTable ).clear();
                    }

                    Object rightTable = node.getRightTable();
                    if ( rightTable instanceof JoinModel ) {
                        ( ( JoinModel ) rightTable ).clear();
                    }

                    if ( node.getParent() == root ) {
                        node.getParent().remove( kk );
                        node.setParent( null );
                    } else {
                        // nested nodes are always the first child
                        node.getParent().remove( 0 );
                        node.setParent( null );
                    }

                    if ( node.getChildren().length > 0 ) {
                        node = ( JoinNode ) node.getChildren()[ 0 ];
                    }

                } while ( node.getChildren().length > 0 );
            }
        }
    }

    /**
     * The toString method returns a text representation of the model.
     *
     */
    public String toString() {

        // An empty nested model shows a placeholder instead of an empty string.
        if ( isNested() && ( ( JoinNode ) root ).getChildCount() == 0 ) {
            return "Nested Join";
        } else {
            return getJoinStatement();
        }

    }

    /**
     * Builds the clause text. An empty model gives "" with no FROM; a top-level model starts with
     * "FROM ", a nested one is wrapped in "( " and " )". Each top-level chain becomes one
     * comma-separated entry, so a chain of node A with child B gives "( " + A + " )" + B.
     */
    public String getJoinStatement() {
        StringBuffer retString = new StringBuffer( 200 );
        StringBuffer tempString = new StringBuffer( 100 );
        StringBuffer parens = new StringBuffer();

        int size = ( ( JoinNode ) root ).getChildCount();
        if ( size == 0 ) {
            return "";
        }

        // if this join is not within a query
        if ( !isNested() ) {
            retString.append( "FROM " );
        } else {
            retString.append( "( " );
        }

        Object[] children = ( ( JoinNode ) root ).getChildren();

        int kk = 0;
        for ( ; kk < size; ++kk ) {
            JoinNode node = ( JoinNode ) children[ kk ];

            // adds parens to handle nesting
            while ( node.getChildren().length > 0 ) {
                tempString.append( node.toJoin( true ) );
                tempString.append( " )" );
                parens.append( "( " );
                node = ( JoinNode ) node.getChildren()[ 0 ];
            }
            tempString.append( node.toJoin( true ) );

            if ( kk < ( ( JoinNode ) root ).getChildCount() - 1 ) {
                retString.append( parens ).append( tempString ).append( ",\n" );
                tempString = new StringBuffer( 100 );
                parens = new StringBuffer();
            } else {
                retString.append( parens ).append( tempString );
            }
        } // for each node

        if ( isNested() ) {
            retString.append( " )" );
        }

        return retString.toString();
    }

    /**
     * Node 0 is skipped, and each later node adds one "( " prefix and its text plus " )". With
     * three nodes this gives "( ( " + n1 + " )" + n2 + " )"; an empty or one-element array gives
     * "".
     */
    String getJoinStatement( JoinNode[] nodeArray ) {

        StringBuffer retString = new StringBuffer( 200 );
        StringBuffer tempString = new StringBuffer( 100 );
        StringBuffer parens = new StringBuffer();

        int size = nodeArray.length;
        int kk = 1;

        // the first node is skipped
        for ( ; kk < size; ++kk ) {
            parens.append( "( " );
            tempString.append( nodeArray[ kk ].toJoin( true ) );
            tempString.append( " )" );
        }

        return retString.append( parens ).append( tempString ).toString();
    }


    /**
     * Returns true if the cell at <code>node</code>/<code>column</code>
     * is editable.  Otherwise, invoking <code>setValueAt</code> on the cell
     * will have no effect.
     */
    public boolean isCellEditable( Object treeNode, int column ) {
        JoinNode aNode = ( JoinNode ) treeNode;

        if ( aNode.isRoot() ) {
            return false;
        }

        // model case
        Class type = getColumnClass( column );
        if ( type == TreeTableModel.class ) {
            // special case, this is the model for the treeTable
            return false;
        }

        // the left table can only be edited in top-level nodes
        if ( column == 1 && !aNode.getParent().isRoot() ) {
            return false;
        }

        return true;
    }

    /**
     * Only the chain ending at getLastNode() is searched, not every top-level chain.
     */
    public List getTableList() {
        return getTableList( getLastNode() );
    }

    /**
     * Collects the tables from <code>node</code> up to the root, recursing
     * into nested join models.
     */
    protected List getTableList( JoinNode node ) {
        List _tables = new ArrayList();

        for ( ; node != null && node != root; node = node.getParent() ) {
            if ( node.getRightTable().toString().length() > 0 ) {
                if ( node.getRightTable() instanceof TableModel ) {
                    _tables.add( node.getRightTable() );
                } else {
                    _tables.addAll( getTableList( ( ( JoinModel ) node.getRightTable() ).getLastNode() ) );
                }
            }

            if ( node.getLeftTable().toString().length() > 0 ) {
                if ( node.getLeftTable() instanceof TableModel ) {
                    _tables.add( node.getLeftTable() );
                } else {
                    _tables.addAll( getTableList( ( ( JoinModel ) node.getLeftTable() ).getLastNode() ) );
                }
            }
        }

        return _tables;
    }

    /**
     * shallow copy of two joinModels so that the clone method can work in
     * DefaultSqlModel.
     */
    public static void copy( JoinModel src, JoinModel dst ) {
        dst.setNested( src.isNested() );
        JoinNode srcRoot = ( JoinNode ) src.getRoot();
        dst.setRoot( new JoinNode( dst, srcRoot.getLeftTable(), srcRoot.getLeftTableType(), srcRoot.getRightTable(), srcRoot.getRightTableType(), srcRoot.getJoinType(), srcRoot.getCondition(), true ) );

        // need to do node for node
        Object[] children = srcRoot.getChildren();
        JoinNode newParent;
        int childrenSize = srcRoot.getChildCount();

        for ( int ii = 0; ii < childrenSize; ++ii ) {
            JoinNode ll = ( JoinNode ) children[ ii ];
            newParent = new JoinNode( dst, ll.getLeftTable(), ll.getLeftTableType(), ll.getRightTable(), ll.getRightTableType(), ll.getJoinType(), ll.getCondition() );
            dst.insertNodeInto( newParent, null, ii );

            // if there are children we can handle them here
            do {
                if ( ll.getChildren().length > 0 ) {
                    ll = ( JoinNode ) ll.getChildren()[ 0 ];
                    JoinNode newNode = new JoinNode( dst, ll.getLeftTable(), ll.getLeftTableType(), ll.getRightTable(), ll.getRightTableType(), ll.getJoinType(), ll.getCondition() );
                    dst.insertNodeInto( newNode, newParent, 0 );
                    newParent = newNode;
                }
            } while ( ll.getChildren().length > 0 );
        }
    }

    // Replaces oldName with newName in the join conditions of every node.
    public void changeTableNameInOnCondition( String oldName, String newName ) {
        JoinNode node;
        node = ( JoinNode ) root;
        int size = node.getChildCount();
        for ( int ii = 0; ii < size; ++ii ) {
            node = ( JoinNode ) root;
            node = ( JoinNode ) node.getChildren()[ ii ];
            if ( node.getCondition().length() > 0 ) {
                String temp = ( QueryEditor.replaceString( node.getCondition(), oldName, newName ) );
                node.setCondition( temp );
            }
            while ( node.getChildren().length > 0 ) {
                node = ( JoinNode ) node.getChildren()[ 0 ];
                if ( node.getCondition().length() > 0 ) {
                    String temp = ( QueryEditor.replaceString( node.getCondition(), oldName, newName ) );
                    node.setCondition( temp );
                }
            }
        }
    }



    public boolean isNested() {
        return _nested;
    }

    /**
     * Switches between the "FROM " prefix and parenthesised output in getJoinStatement, and
     * enables the empty placeholder in toString.
     */
    public void setNested( boolean nested ) {
        _nested = nested;
    }

    /**
     * Method used for cloning a model.
     *
     * @param node the node to set as root
     */
    public void setRoot( Object node ) {
        root = node;
    }
}
