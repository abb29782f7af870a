package com.sybase.treeTable;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 *  <p>A JTreeTable is a JTable whose tree column (the column whose class
 *  is TreeTableModel) draws a JTree.  The tree and the table share the
 *  TreeTableModel: the table's rows are the tree's visible rows, and they
 *  follow the tree's expansion and the model's events.  Selecting table
 *  rows selects the tree paths of those rows.</p>
 */
public class JTreeTable extends JTable {
	private final TreeTableCellRenderer _tree = new TreeTableCellRenderer();
	private final TreeTableModelAdapter _adapter = new TreeTableModelAdapter();
	private TreeTableModel _treeTableModel;


	/**
	 *  Constructor for the JTreeTable object.
	 *
	 *@param  treeTableModel  the model of the tree and the table
	 */
	public JTreeTable( TreeTableModel treeTableModel ) {
		super();
		TreeSelectionWrapper selection = new TreeSelectionWrapper();
		_tree.setSelectionModel( selection );
		setSelectionModel( selection.getListSelectionModel() );
		_tree.addTreeExpansionListener( _adapter );
		_tree.setRowHeight( getRowHeight() );
		setDefaultRenderer( TreeTableModel.class, _tree );
		setTreeTableModel( treeTableModel );
	}


	/**
	 *  Gives the tree that draws the tree column.
	 *
	 *@return  the tree; its model is the TreeTableModel
	 */
	public JTree getTree() {
		return _tree;
	}


	/**
	 *  Gives the model of the tree and the table.
	 *
	 *@return  the TreeTableModel
	 */
	public TreeTableModel getTreeTableModel() {
		return _treeTableModel;
	}


	/**
	 *  Sets the model of the tree and the table.
	 *
	 *@param  treeTableModel  the TreeTableModel
	 */
	public void setTreeTableModel( TreeTableModel treeTableModel ) {
		if( _treeTableModel != null ) {
			_treeTableModel.removeTreeModelListener( _adapter );
		}
		_treeTableModel = treeTableModel;
		// added before the tree's own listeners, so that it hears the events
		// after them (listeners hear in reverse order) and the tree's rows
		// are up to date when the table asks for them
		treeTableModel.addTreeModelListener( _adapter );
		_tree.setModel( treeTableModel );
		if( getModel() != _adapter ) {
			setModel( _adapter );
		}
		else {
			_adapter.fireTableStructureChanged();
		}
	}


	/**
	 *  Sets the row height of the table and of the tree.
	 *
	 *@param  rowHeight  the row height
	 */
	public void setRowHeight( int rowHeight ) {
		super.setRowHeight( rowHeight );
		if( _tree != null && _tree.getRowHeight() != rowHeight ) {
			_tree.setRowHeight( rowHeight );
		}
	}


	/**
	 *  Updates the look and feel of the table and of the tree.
	 */
	public void updateUI() {
		super.updateUI();
		if( _tree != null ) {
			_tree.updateUI();
		}
	}


	/**
	 *  The tree, drawn one row at a time as the renderer of the tree column.
	 */
	private class TreeTableCellRenderer extends JTree implements TableCellRenderer {
		private int _visibleRow;

		TreeTableCellRenderer() {
			super( ( TreeModel ) null );
		}

		public void setBounds( int x, int y, int w, int h ) {
			super.setBounds( x, 0, w, JTreeTable.this.getHeight() );
		}

		public void paint( Graphics g ) {
			g.translate( 0, -_visibleRow * getRowHeight() );
			super.paint( g );
		}

		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
														boolean hasFocus, int row, int column ) {
			setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
			_visibleRow = row;
			return this;
		}
	}


	/**
	 *  The table model over the tree's visible rows.
	 */
	private class TreeTableModelAdapter extends AbstractTableModel implements TreeModelListener, TreeExpansionListener {
		private Object nodeForRow( int row ) {
			TreePath path = _tree.getPathForRow( row );
			return ( path == null ) ? null : path.getLastPathComponent();
		}

		public int getRowCount() {
			return _tree.getRowCount();
		}

		public int getColumnCount() {
			return _treeTableModel.getColumnCount();
		}

		public String getColumnName( int column ) {
			return _treeTableModel.getColumnName( column );
		}

		public Class getColumnClass( int column ) {
			return _treeTableModel.getColumnClass( column );
		}

		public Object getValueAt( int row, int column ) {
			return _treeTableModel.getValueAt( nodeForRow( row ), column );
		}

		public boolean isCellEditable( int row, int column ) {
			return _treeTableModel.isCellEditable( nodeForRow( row ), column );
		}

		public void setValueAt( Object value, int row, int column ) {
			_treeTableModel.setValueAt( value, nodeForRow( row ), column );
		}

		public void treeExpanded( TreeExpansionEvent e ) {
			fireTableDataChanged();
		}

		public void treeCollapsed( TreeExpansionEvent e ) {
			fireTableDataChanged();
		}

		public void treeNodesChanged( TreeModelEvent e ) {
			fireTableDataChanged();
		}

		public void treeNodesInserted( TreeModelEvent e ) {
			fireTableDataChanged();
		}

		public void treeNodesRemoved( TreeModelEvent e ) {
			fireTableDataChanged();
		}

		public void treeStructureChanged( TreeModelEvent e ) {
			fireTableDataChanged();
		}
	}


	/**
	 *  The tree's selection model; its list selection model is the table's,
	 *  and a change of the table's selected rows selects their tree paths.
	 */
	private class TreeSelectionWrapper extends DefaultTreeSelectionModel implements ListSelectionListener {
		private boolean _updating;

		TreeSelectionWrapper() {
			listSelectionModel.addListSelectionListener( this );
		}

		javax.swing.DefaultListSelectionModel getListSelectionModel() {
			return listSelectionModel;
		}

		public void resetRowSelection() {
			if( !_updating ) {
				_updating = true;
				try {
					super.resetRowSelection();
				}
				finally {
					_updating = false;
				}
			}
		}

		public void valueChanged( ListSelectionEvent e ) {
			if( _updating ) {
				return;
			}
			_updating = true;
			try {
				clearSelection();
				int min = listSelectionModel.getMinSelectionIndex();
				int max = listSelectionModel.getMaxSelectionIndex();
				for( int row = min; row >= 0 && row <= max; row++ ) {
					if( listSelectionModel.isSelectedIndex( row ) ) {
						TreePath path = _tree.getPathForRow( row );
						if( path != null ) {
							addSelectionPath( path );
						}
					}
				}
			}
			finally {
				_updating = false;
			}
		}
	}
}
