package com.sybase.treeTable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 *  <p>An AbstractTreeTableModel keeps the root and the listeners of a
 *  TreeTableModel and fires its events.  Subclasses give the children and
 *  the column values.</p>
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {
	/**
	 *  The root node; subclasses may set it later.
	 */
	protected Object root;

	/**
	 *  The TreeModelListeners.
	 */
	protected EventListenerList listenerList = new EventListenerList();


	/**
	 *  Constructor for the AbstractTreeTableModel object.
	 *
	 *@param  root  the root node, may be null and set later
	 */
	public AbstractTreeTableModel( Object root ) {
		this.root = root;
	}


	public Object getRoot() {
		return root;
	}


	public boolean isLeaf( Object node ) {
		return getChildCount( node ) == 0;
	}


	public void valueForPathChanged( TreePath path, Object newValue ) {
	}


	public int getIndexOfChild( Object parent, Object child ) {
		for( int i = 0; i < getChildCount( parent ); i++ ) {
			if( getChild( parent, i ).equals( child ) ) {
				return i;
			}
		}
		return -1;
	}


	public void addTreeModelListener( TreeModelListener l ) {
		listenerList.add( TreeModelListener.class, l );
	}


	public void removeTreeModelListener( TreeModelListener l ) {
		listenerList.remove( TreeModelListener.class, l );
	}


	/**
	 *  Tells the listeners that nodes changed.
	 */
	protected void fireTreeNodesChanged( Object source, Object[] path, int[] childIndices, Object[] children ) {
		fire( 0, source, path, childIndices, children );
	}


	/**
	 *  Tells the listeners that nodes were inserted.
	 */
	protected void fireTreeNodesInserted( Object source, Object[] path, int[] childIndices, Object[] children ) {
		fire( 1, source, path, childIndices, children );
	}


	/**
	 *  Tells the listeners that nodes were removed.
	 */
	protected void fireTreeNodesRemoved( Object source, Object[] path, int[] childIndices, Object[] children ) {
		fire( 2, source, path, childIndices, children );
	}


	private void fire( int kind, Object source, Object[] path, int[] childIndices, Object[] children ) {
		Object[] listeners = listenerList.getListenerList();
		TreeModelEvent e = null;
		for( int i = listeners.length - 2; i >= 0; i -= 2 ) {
			if( listeners[ i ] == TreeModelListener.class ) {
				if( e == null ) {
					e = new TreeModelEvent( source, path, childIndices, children );
				}
				TreeModelListener l = ( TreeModelListener )listeners[ i + 1 ];
				switch( kind ) {
					case 0: l.treeNodesChanged( e ); break;
					case 1: l.treeNodesInserted( e ); break;
					default: l.treeNodesRemoved( e );
				}
			}
		}
	}
}
