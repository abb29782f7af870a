package com.sybase.asa.QueryEditor;

import com.sybase.util.DialogUtils;
import com.sybase.util.SybButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 *  <p>What the Columns, GROUP BY and ORDER BY pages share: the tree of the
 *  available columns, where a double click adds, the table of the picked
 *  ones with its add, delete, move up and move down buttons, and
 *  destroy().</p>
 */
abstract class PickerPage extends JPanel implements ActionListener
{
	QueryEditor __parentForm = null;

	JTree _availableColumns = new JTree();
	JTable _selectedColumns;

	SybButton _addButton;
	SybButton _deleteButton;
	SybButton _moveUpButton;
	SybButton _moveDownButton;
	/** all the page's buttons, set by create() */
	SybButton[] _buttons;

	MouseAdapter _treeMouseListener = new MouseAdapter()
	{
		public void mouseClicked( MouseEvent e )
		{
			if( e.getClickCount() == 2 && _availableColumns.getRowForLocation( e.getX(), e.getY() ) != -1 )
			{
				addSelectedColumns();
			}
		}
	};

	/**
	 *  Constructor for the PickerPage object.
	 *
	 *@param  page             the page's prefix of the buttons' keys, e.g. "grouppage"
	 *@param  selectedColumns  the table of the picked columns
	 */
	PickerPage( String page, JTable selectedColumns )
	{
		_selectedColumns = selectedColumns;
		_addButton = ColumnPage.newButton( QueryEditor.ADD_ICON, QueryEditor.ADD_ROLLOVER_ICON, null,
				page + ".add_>>_mnemonic", page + ".add_the_selected_column_to_the_list", this );
		_deleteButton = ColumnPage.newButton( QueryEditor.DELETE_ICON, QueryEditor.DELETE_ROLLOVER_ICON, null,
				page + ".<<_delete_mnemonic", page + ".delete_the_selected_column_from_the_list", this );
		_moveUpButton = ColumnPage.newButton( QueryEditor.MOVE_UP_ICON, QueryEditor.MOVE_UP_ROLLOVER_ICON, null,
				page + ".move_up_mnemonic", page + ".move_the_selected_column_up_one_in_the_list", this );
		_moveDownButton = ColumnPage.newButton( QueryEditor.MOVE_DOWN_ICON, QueryEditor.MOVE_DOWN_ROLLOVER_ICON, null,
				page + ".move_down_mnemonic", page + ".move_the_selected_column_down_one", this );
	}

	/**
	 *  Adds the columns selected in the tree; a table adds all its columns.
	 */
	void addSelectedColumns()
	{
		TreePath[] paths = _availableColumns.getSelectionPaths();
		for( int i = 0; paths != null && i < paths.length; i++ )
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
			if( node.getUserObject() instanceof ColumnModel )
			{
				addPickedColumn( (ColumnModel)node.getUserObject() );
			}
			else
			{
				for( Enumeration children = node.children(); children.hasMoreElements(); )
				{
					addPickedColumn( (ColumnModel)( (DefaultMutableTreeNode)children.nextElement() ).getUserObject() );
				}
			}
		}
	}

	/**
	 *  Adds a column picked in the tree to the page and to the query.
	 *
	 *@param  column  the column
	 */
	abstract void addPickedColumn( ColumnModel column );

	/**
	 *  Removes a picked column from the page and from the query.
	 *
	 *@param  row  the row of the column
	 */
	abstract void removeColumn( int row );

	/**
	 *  Moves a picked column to another row, on the page and in the query.
	 *
	 *@param  from  the row of the column
	 *@param  to    its new row
	 */
	abstract void moveColumn( int from, int to );

	/**
	 *  Destroys this page.
	 */
	void destroy()
	{
		for( int i = 0; _buttons != null && i < _buttons.length; i++ )
		{
			_buttons[i].removeActionListener( this );
		}
		_availableColumns.removeMouseListener( _treeMouseListener );
		// the query editor's tree renderer is already destroyed
		_availableColumns.setCellRenderer( null );
		DialogUtils.removeComponents( this );
		__parentForm = null;
	}

	/**
	 *  Selects a row of the picked columns.
	 *
	 *@param  row  the row
	 */
	void selectRow( int row )
	{
		ColumnPage.selectRow( _selectedColumns, row );
	}

	/**
	 *  Acts on the add, delete, move up and move down buttons.
	 *
	 *@param  e  the event
	 */
	public void actionPerformed( ActionEvent e )
	{
		Object source = e.getSource();
		int row = _selectedColumns.getSelectedRow();
		if( source == _addButton )
		{
			addSelectedColumns();
		}
		else if( source == _deleteButton && row != -1 )
		{
			removeColumn( row );
			selectRow( Math.min( row, _selectedColumns.getRowCount() - 1 ) );
		}
		else if( ( source == _moveUpButton && row > 0 ) || ( source == _moveDownButton && row != -1 && row < _selectedColumns.getRowCount() - 1 ) )
		{
			moveColumn( row, source == _moveUpButton ? row - 1 : row + 1 );
		}
	}
}
