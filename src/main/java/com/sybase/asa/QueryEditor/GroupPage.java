package com.sybase.asa.QueryEditor;

import com.sybase.util.DialogUtils;
import com.sybase.util.SybButton;
import com.sybase.util.SybCheckBox;

import java.awt.FlowLayout;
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
 *  <p>The GROUP BY page of the query editor: the available columns in a tree,
 *  the GROUP BY elements (columns, computed columns, CUBE, ROLLUP and sets of
 *  columns, the last three through the group dialog), GROUPING SETS and
 *  ALL.</p>
 */
class GroupPage extends JPanel implements ActionListener
{
	private QueryEditor __parentForm = null;

	JTree _availableColumns = new JTree();
	JTable _selectedColumns = new JTable( new QueryEditorTableModel( 0, 1 ) );
	SybCheckBox _groupingSets = new SybCheckBox();
	SybCheckBox _groupByAll = new SybCheckBox();

	SybButton _addButton = ColumnPage.newButton( QueryEditor.ADD_ICON, QueryEditor.ADD_ROLLOVER_ICON, null,
			"grouppage.add_>>_mnemonic", "grouppage.add_the_selected_column_to_the_list", this );
	SybButton _deleteButton = ColumnPage.newButton( QueryEditor.DELETE_ICON, QueryEditor.DELETE_ROLLOVER_ICON, null,
			"grouppage.<<_delete_mnemonic", "grouppage.delete_the_selected_column_from_the_list", this );
	SybButton _moveUpButton = ColumnPage.newButton( QueryEditor.MOVE_UP_ICON, QueryEditor.MOVE_UP_ROLLOVER_ICON, null,
			"grouppage.move_up_mnemonic", "grouppage.move_the_selected_column_up_one_in_the_list", this );
	SybButton _moveDownButton = ColumnPage.newButton( QueryEditor.MOVE_DOWN_ICON, QueryEditor.MOVE_DOWN_ROLLOVER_ICON, null,
			"grouppage.move_down_mnemonic", "grouppage.move_the_selected_column_down_one", this );
	SybButton _computeButton = ColumnPage.newButton( QueryEditor.COMPUTED_ICON, QueryEditor.COMPUTED_ROLLOVER_ICON,
			"grouppage.compute_column", "grouppage.compute_column_mnemonic", "grouppage.add_a_computed_column", this );
	SybButton _cubeButton = ColumnPage.newButton( QueryEditor.CUBE_ICON, QueryEditor.CUBE_ROLLOVER_ICON,
			"grouppage.cube", null, "grouppage.cube_accessible", this );
	SybButton _rollupButton = ColumnPage.newButton( QueryEditor.ROLLUP_ICON, QueryEditor.ROLLUP_ROLLOVER_ICON,
			"grouppage.rollup", null, "grouppage.rollup_accessible", this );
	SybButton _setButton = ColumnPage.newButton( QueryEditor.SET_ICON, QueryEditor.SET_ROLLOVER_ICON,
			"grouppage.set", null, "grouppage.add_a_set_of_columns_to_the_GROUP_BY", this );

	private MouseAdapter _treeMouseListener = new MouseAdapter()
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
	 *  Builds the page's components and lays them out.
	 *
	 *@param  parentForm  the query editor
	 */
	void create( QueryEditor parentForm )
	{
		__parentForm = parentForm;

		_groupingSets.setText( QueryEditor.getI18NMessage( "grouppage.grouping_sets" ) );
		_groupingSets.getAccessibleContext().setAccessibleDescription( QueryEditor.getI18NMessage( "grouppage.grouping_sets_accessible" ) );
		_groupByAll.setText( QueryEditor.getI18NMessage( "grouppage.all" ) );
		JPanel options = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		options.add( _groupingSets );
		options.add( _groupByAll );

		ColumnPage.layoutPicker( this, "grouppage.available_columns", _availableColumns, __parentForm._queryEditorTreeCellRenderer,
				new SybButton[] { _addButton, _deleteButton, _moveUpButton, _moveDownButton, _computeButton, _cubeButton, _rollupButton, _setButton },
				"grouppage.group_by_columns", _selectedColumns, options );
		_availableColumns.addMouseListener( _treeMouseListener );
		layoutPage();
	}

	/**
	 *  Shows the CUBE, ROLLUP, set and GROUPING SETS choices and ALL where the
	 *  server supports them.
	 */
	void layoutPage()
	{
		boolean cubeRollupSet = __parentForm != null && __parentForm.showCubeRollupSet();
		_cubeButton.setVisible( cubeRollupSet );
		_rollupButton.setVisible( cubeRollupSet );
		_setButton.setVisible( cubeRollupSet );
		_groupingSets.setVisible( cubeRollupSet );
		_groupByAll.setVisible( __parentForm != null && __parentForm.showGroupByAll() );
	}

	/**
	 *  Destroys this page.
	 */
	void destroy()
	{
		SybButton[] buttons = { _addButton, _deleteButton, _moveUpButton, _moveDownButton, _computeButton, _cubeButton, _rollupButton, _setButton };
		for( int i = 0; i < buttons.length; i++ )
		{
			buttons[i].removeActionListener( this );
		}
		_availableColumns.removeMouseListener( _treeMouseListener );
		// the query editor's tree renderer is already destroyed
		_availableColumns.setCellRenderer( null );
		DialogUtils.removeComponents( this );
		__parentForm = null;
	}

	/**
	 *  Selects a row of the GROUP BY elements.
	 *
	 *@param  row  the row
	 */
	void selectRow( int row )
	{
		ColumnPage.selectRow( _selectedColumns, row );
	}

	/**
	 *  Removes a GROUP BY element from the page and from the query.
	 *
	 *@param  row  the row of the element
	 */
	void removeGroupColumn( int row )
	{
		if( row < 0 || row >= _selectedColumns.getRowCount() )
		{
			return;
		}
		ColumnPage.stopEditing( _selectedColumns );
		GroupByModel group = (GroupByModel)_selectedColumns.getValueAt( row, 0 );
		( (QueryEditorTableModel)_selectedColumns.getModel() ).removeRow( row );
		__parentForm._model.removeGroupBy( group );
	}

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
			removeGroupColumn( row );
			selectRow( Math.min( row, _selectedColumns.getRowCount() - 1 ) );
		}
		else if( ( source == _moveUpButton && row > 0 ) || ( source == _moveDownButton && row != -1 && row < _selectedColumns.getRowCount() - 1 ) )
		{
			ColumnPage.moveRow( _selectedColumns, row, source == _moveUpButton ? row - 1 : row + 1 );
			__parentForm._model.setGroupBy( ColumnPage.firstColumn( _selectedColumns ) );
		}
		else if( source == _computeButton )
		{
			ColumnModel column = ColumnPage.newComputedColumn( __parentForm, "queryeditor.group_by" );
			if( column != null )
			{
				__parentForm.addGroupByColumn( new SimpleGroupByModel( column ) );
			}
		}
		else if( source == _cubeButton )
		{
			__parentForm.getGroupDialog().showGroupDialog( GroupDialog.CUBE );
		}
		else if( source == _rollupButton )
		{
			__parentForm.getGroupDialog().showGroupDialog( GroupDialog.ROLLUP );
		}
		else if( source == _setButton )
		{
			__parentForm.getGroupDialog().showGroupDialog( GroupDialog.SET );
		}
	}

	// adds the columns selected in the tree; a table adds all its columns
	private void addSelectedColumns()
	{
		TreePath[] paths = _availableColumns.getSelectionPaths();
		for( int i = 0; paths != null && i < paths.length; i++ )
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
			if( node.getUserObject() instanceof ColumnModel )
			{
				__parentForm.addGroupByColumn( new SimpleGroupByModel( (ColumnModel)node.getUserObject() ) );
			}
			else
			{
				for( Enumeration children = node.children(); children.hasMoreElements(); )
				{
					Object column = ( (DefaultMutableTreeNode)children.nextElement() ).getUserObject();
					__parentForm.addGroupByColumn( new SimpleGroupByModel( (ColumnModel)column ) );
				}
			}
		}
	}
}
