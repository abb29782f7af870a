package com.sybase.asa.QueryEditor;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 *  A tree node that also records whether it is a primary key column.
 */
class QueryEditorMutableTreeNode extends DefaultMutableTreeNode {

    /** 
     * Constructor.
     * @param userObject information about our node
     * @param allowsChildren whether this node may have children
     * @param primaryKey is this column the primaryKey or not
     */
    public QueryEditorMutableTreeNode(Object userObject, boolean allowsChildren, boolean primaryKey) {
        // The primary-key flag is fixed at construction; this class offers no setter.
        super(userObject, allowsChildren);
        _primaryKey = primaryKey;
    }

    boolean isPrimaryKey() { return _primaryKey; }

    /**
     * Package-private, so code in this package can also read the field directly.
     */
    boolean _primaryKey;

}
