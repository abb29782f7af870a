package com.sybase.asa.QueryEditor;

import com.sybase.util.SybButton;
import com.sybase.util.SybCheckBox;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JTable;

/**
 *  <p>The GROUP BY page of the query editor: the available columns in a tree,
 *  the GROUP BY elements (columns, computed columns, CUBE, ROLLUP and sets of
 *  columns, the last three through the group dialog), GROUPING SETS and
 *  ALL.</p>
 */
class GroupPage extends PickerPage
{
	SybCheckBox _groupingSets = new SybCheckBox();
	SybCheckBox _groupByAll = new SybCheckBox();

	SybButton _computeButton = ColumnPage.newButton( QueryEditor.COMPUTED_ICON, QueryEditor.COMPUTED_ROLLOVER_ICON,
			"grouppage.compute_column", "grouppage.compute_column_mnemonic", "grouppage.add_a_computed_column", this );
	SybButton _cubeButton = ColumnPage.newButton( QueryEditor.CUBE_ICON, QueryEditor.CUBE_ROLLOVER_ICON,
			"grouppage.cube", null, "grouppage.cube_accessible", this );
	SybButton _rollupButton = ColumnPage.newButton( QueryEditor.ROLLUP_ICON, QueryEditor.ROLLUP_ROLLOVER_ICON,
			"grouppage.rollup", null, "grouppage.rollup_accessible", this );
	SybButton _setButton = ColumnPage.newButton( QueryEditor.SET_ICON, QueryEditor.SET_ROLLOVER_ICON,
			"grouppage.set", null, "grouppage.add_a_set_of_columns_to_the_GROUP_BY", this );

	/**
	 *  Constructor for the GroupPage object.
	 */
	GroupPage()
	{
		super( "grouppage", new JTable( new QueryEditorTableModel( 0, 1 ) ) );
	}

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
				_buttons = new SybButton[] { _addButton, _deleteButton, _moveUpButton, _moveDownButton, _computeButton, _cubeButton, _rollupButton, _setButton },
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

	void removeColumn( int row )
	{
		removeGroupColumn( row );
	}

	void moveColumn( int from, int to )
	{
		ColumnPage.moveRow( _selectedColumns, from, to );
		__parentForm._model.setGroupBy( ColumnPage.firstColumn( _selectedColumns ) );
	}

	public void actionPerformed( ActionEvent e )
	{
		Object source = e.getSource();
		if( source == _computeButton )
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
		else
		{
			super.actionPerformed( e );
		}
	}

	void addPickedColumn( ColumnModel column )
	{
		__parentForm.addGroupByColumn( new SimpleGroupByModel( column ) );
	}
}
