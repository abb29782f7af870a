package com.sybase.asa.QueryEditor;

import com.sybase.asa.common.IntegerTextField;
import com.sybase.util.Platform;
import com.sybase.util.SybButton;
import com.sybase.util.SybCheckBox;
import com.sybase.util.SybLabel;
import com.sybase.util.SybRadioButton;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 *  <p>The Columns page of the query editor: the columns of the query's tables
 *  in a tree, the selected columns with their aliases, computed columns,
 *  DISTINCT and the FIRST / TOP n START AT m row limitation.</p>
 *
 *  <p>Its static helpers build the pick-columns layout that the GROUP BY and
 *  ORDER BY pages share.</p>
 */
class ColumnPage extends PickerPage implements javax.swing.event.TableModelListener
{
	SybCheckBox _distinct = new SybCheckBox();
	SybCheckBox _limitRows = new SybCheckBox();
	SybRadioButton _first = new SybRadioButton();
	SybRadioButton _top = new SybRadioButton();
	IntegerTextField _topRows = new IntegerTextField( "1", 5 );
	IntegerTextField _startAtRow = new IntegerTextField( "1", 5 );
	SybLabel _rowsLabel = new SybLabel();
	SybLabel _startAtRowLabel = new SybLabel();

	SybButton _computeButton;

	/**
	 *  Constructor for the ColumnPage object.
	 */
	ColumnPage()
	{
		super( "columnpage", new JTable() );
	}

	/**
	 *  Builds the page's components and lays them out.
	 *
	 *@param  parentForm  the query editor
	 */
	void create( QueryEditor parentForm )
	{
		__parentForm = parentForm;

		_computeButton = newButton( QueryEditor.COMPUTED_ICON, QueryEditor.COMPUTED_ROLLOVER_ICON,
				"columnpage.compute_column", "columnpage.compute_column_mnemonic", "columnpage.add_a_computed_column", this );

		// the DISTINCT and row limitation options
		JPanel options = new JPanel();
		GridBagLayout optionsLayout = new GridBagLayout();
		options.setLayout( optionsLayout );
		_distinct.setText( QueryEditor.getI18NMessage( "columnpage.distinct" ) );
		_distinct.getAccessibleContext().setAccessibleDescription( QueryEditor.getI18NMessage( "columnpage.distinct_accessible" ) );
		_limitRows.setText( QueryEditor.getI18NMessage( "columnpage.limit" ) );
		_first.setText( QueryEditor.getI18NMessage( "columnpage.first" ) );
		_top.setText( QueryEditor.getI18NMessage( "columnpage.top" ) );
		_rowsLabel.setText( QueryEditor.getI18NMessage( "columnpage.rows" ) );
		_startAtRowLabel.setText( QueryEditor.getI18NMessage( "columnpage.startAtRow" ) );
		_startAtRowLabel.setLabelFor( _startAtRow );
		setTip( _distinct, "columnpage.distinctTip" );
		setTip( _limitRows, "columnpage.limitTip" );
		setTip( _first, "columnpage.firstTip" );
		setTip( _top, "columnpage.topTip" );
		setTip( _rowsLabel, "columnpage.rowsTip" );
		setTip( _startAtRowLabel, "columnpage.startAtRowTip" );
		setTip( _topRows, "columnpage.topRowsTip" );
		setTip( _startAtRow, "columnpage.startAtRowFieldTip" );
		ButtonGroup group = new ButtonGroup();
		group.add( _first );
		group.add( _top );
		_first.setSelected( true );
		boolean limit = _limitRows.isSelected();
		_first.setEnabled( limit );
		_top.setEnabled( limit );
		_topRows.setEnabled( limit );
		_rowsLabel.setEnabled( limit );
		_startAtRow.setEnabled( limit );
		_startAtRowLabel.setEnabled( limit );

		Component[] row = { _distinct, _limitRows, _first, _top, _topRows, _rowsLabel, _startAtRowLabel, _startAtRow };
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = QueryEditor._insets_0_5_0_0;
		for( int i = 0; i < row.length; i++ )
		{
			c.gridx = i;
			c.insets = i == 1 ? QueryEditor._insets_0_10_0_0 : QueryEditor._insets_0_5_0_0;
			options.add( row[i] );
			optionsLayout.setConstraints( row[i], c );
		}
		JPanel filler = new JPanel();
		c.gridx = row.length;
		c.weightx = 1.0;
		options.add( filler );
		optionsLayout.setConstraints( filler, c );

		layoutPicker( this, "columnpage.available_columns", _availableColumns, __parentForm._queryEditorTreeCellRenderer,
				_buttons = new SybButton[] { _addButton, _deleteButton, _moveUpButton, _moveDownButton, _computeButton },
				"columnpage.selected_columns", _selectedColumns, options );
		_availableColumns.addMouseListener( _treeMouseListener );
		layoutPage();
	}

	/**
	 *  Shows the row limitation options the server supports.
	 */
	void layoutPage()
	{
		boolean limit = __parentForm == null || __parentForm.showRowLimitation();
		boolean startAt = __parentForm == null || __parentForm.showStartAtRow();
		_limitRows.setVisible( limit );
		_first.setVisible( limit );
		_top.setVisible( limit );
		_topRows.setVisible( limit );
		_rowsLabel.setVisible( limit );
		_startAtRowLabel.setVisible( limit && startAt );
		_startAtRow.setVisible( limit && startAt );
	}

	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == _computeButton )
		{
			ColumnModel column = newComputedColumn( __parentForm, "queryeditor.columns" );
			if( column != null )
			{
				__parentForm.addColumn( this, column );
			}
		}
		else
		{
			super.actionPerformed( e );
		}
	}

	void removeColumn( int row )
	{
		stopEditing( _selectedColumns );
		ColumnModel column = (ColumnModel)_selectedColumns.getValueAt( row, 0 );
		( (javax.swing.table.DefaultTableModel)_selectedColumns.getModel() ).removeRow( row );
		__parentForm.removeColumn( column );
	}

	// moves a selected column (and its INTO variable) to another row
	void moveColumn( int from, int to )
	{
		moveRow( _selectedColumns, from, to );
		if( __parentForm.showIntoTab() )
		{
			JTable into = __parentForm._intoPage._selectedColumns;
			if( into.getRowCount() == _selectedColumns.getRowCount() )
			{
				moveRow( into, from, to );
				if( __parentForm._intoPage._includeIntoVariables.isSelected() )
				{
					__parentForm._intoPage.updateIntoList();
				}
			}
		}
		if( to < from )
		{
			__parentForm._model.moveColumnUp( from );
		}
		else
		{
			__parentForm._model.moveColumnDown( from );
		}
	}

	void addPickedColumn( ColumnModel column )
	{
		__parentForm.addColumn( this, column );
	}

	// adds the columns selected in the tree; a table adds all its columns
	void addSelectedColumns()
	{
		TreePath[] paths = _availableColumns.getSelectionPaths();
		if( paths == null )
		{
			return;
		}
		for( int i = 0; i < paths.length; i++ )
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
			Object object = node.getUserObject();
			if( object instanceof ColumnModel )
			{
				addPickedColumn( (ColumnModel)object );
			}
			else if( object instanceof TableModel )
			{
				__parentForm.addColumn( this, "*", (TableModel)object );
			}
			else if( node.getParent() != null )
			{
				Object table = ( (DefaultMutableTreeNode)node.getParent() ).getUserObject();
				if( table instanceof TableModel )
				{
					__parentForm.addColumn( this, object.toString(), (TableModel)table );
				}
			}
		}
	}

	/**
	 *  Takes over an alias typed into the selected columns: rejects one that is
	 *  in use, renames the column in the WHERE and HAVING clauses.
	 *
	 *@param  e  the event
	 */
	public void tableChanged( TableModelEvent e )
	{
		if( e.getType() != TableModelEvent.UPDATE || e.getColumn() != 1 || __parentForm == null )
		{
			return;
		}
		int row = e.getFirstRow();
		javax.swing.table.TableModel model = _selectedColumns.getModel();
		if( row < 0 || row >= model.getRowCount() )
		{
			return;
		}
		ColumnModel column = (ColumnModel)model.getValueAt( row, 0 );
		Object value = model.getValueAt( row, 1 );
		String newAlias = value == null ? "" : value.toString().trim();
		String oldAlias = column.getAlias();
		if( newAlias.equals( oldAlias ) )
		{
			return;
		}
		if( __parentForm._model.isAliasInUse( newAlias ) )
		{
			JOptionPane.showMessageDialog( this, newAlias + QueryEditor.getI18NMessage( "columnpage.aliasErrorMessage" ),
					QueryEditor.getI18NMessage( "columnpage.aliasErrorTitle" ), JOptionPane.ERROR_MESSAGE );
			model.setValueAt( oldAlias, row, 1 );
			return;
		}
		column.setAlias( newAlias );
		if( oldAlias.length() > 0 && newAlias.length() > 0 )
		{
			__parentForm.renameColumn( oldAlias, newAlias );
		}
		else if( oldAlias.length() == 0 && !column.isComputed() )
		{
			__parentForm.addColumnToTrees( column );
		}
		__parentForm._sqlPage.updateResultingSQL();
	}

	private static void setTip( JComponent component, String key )
	{
		String tip = QueryEditor.getI18NMessage( key );
		if( tip.length() > 0 )
		{
			component.setToolTipText( QueryEditor.toHTML( tip ) );
		}
	}

	/**
	 *  Creates one of the pages' buttons.
	 *
	 *@param  icon         the icon
	 *@param  rollover     the rollover icon
	 *@param  textKey      the key of the button's text, or null for an icon only
	 *@param  mnemonicKey  the key of the mnemonic
	 *@param  tipKey       the key of the tooltip and accessible description
	 *@param  listener     the listener of the button
	 *@return              the button
	 */
	static SybButton newButton( Icon icon, Icon rollover, String textKey, String mnemonicKey, String tipKey, ActionListener listener )
	{
		SybButton button = new SybButton( icon );
		if( textKey != null )
		{
			button.setText( QueryEditor.getI18NMessage( textKey ) );
		}
		button.addActionListener( listener );
		button.setRolloverIcon( rollover );
		if( mnemonicKey != null )
		{
			button.setMnemonic( QueryEditor.getI18NMessage( mnemonicKey ).charAt( 0 ) );
		}
		button.setToolTipText( QueryEditor.toHTML( QueryEditor.getI18NMessage( tipKey ) ) );
		button.getAccessibleContext().setAccessibleDescription( QueryEditor.getI18NMessage( tipKey ) );
		return button;
	}

	/**
	 *  Lays out a page that picks columns from a tree into a table: the tree
	 *  on the left, the buttons in the middle, the table on the right and an
	 *  optional row of options below.
	 *
	 *@param  page              the page
	 *@param  availableKey      the key of the tree's label
	 *@param  tree              the tree of available columns
	 *@param  renderer          the tree's renderer
	 *@param  buttons           the buttons, top to bottom
	 *@param  selectedKey       the key of the table's label
	 *@param  table             the table of selected columns
	 *@param  bottom            the options below, or null
	 */
	static void layoutPicker( JPanel page, String availableKey, JTree tree, javax.swing.tree.TreeCellRenderer renderer,
			SybButton[] buttons, String selectedKey, JTable table, JComponent bottom )
	{
		GridBagLayout layout = new GridBagLayout();
		page.setLayout( layout );

		SybLabel availableLabel = new SybLabel();
		availableLabel.setText( QueryEditor.getI18NMessage( availableKey ) );
		availableLabel.setLabelFor( tree );
		SybLabel selectedLabel = new SybLabel();
		selectedLabel.setText( QueryEditor.getI18NMessage( selectedKey ) );
		selectedLabel.setLabelFor( table );

		tree.setRootVisible( false );
		tree.setShowsRootHandles( true );
		tree.setCellRenderer( renderer );
		table.setShowHorizontalLines( false );
		table.setShowVerticalLines( false );
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		if( table.getTableHeader() != null )
		{
			table.getTableHeader().setReorderingAllowed( false );
		}
		JScrollPane treeScrollPane = newScrollPane( tree );
		JScrollPane tableScrollPane = newScrollPane( table );
		tableScrollPane.getViewport().setBackground( table.getBackground() );

		JPanel buttonPanel = new JPanel();
		GridBagLayout buttonLayout = new GridBagLayout();
		buttonPanel.setLayout( buttonLayout );
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.insets = QueryEditor._insets_2_2_2_2;
		for( int i = 0; i < buttons.length; i++ )
		{
			c.gridy = i;
			buttonPanel.add( buttons[i] );
			buttonLayout.setConstraints( buttons[i], c );
		}

		page.add( availableLabel );
		page.add( treeScrollPane );
		page.add( buttonPanel );
		page.add( selectedLabel );
		page.add( tableScrollPane );

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = QueryEditor._insets_5_5_0_5;
		layout.setConstraints( availableLabel, c );
		c.gridx = 2;
		layout.setConstraints( selectedLabel, c );

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.ipadx = 100;
		c.ipady = 100;
		c.insets = QueryEditor._insets_0_5_5_5;
		layout.setConstraints( treeScrollPane, c );
		c.gridx = 2;
		layout.setConstraints( tableScrollPane, c );

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 1;
		c.weightx = 0.0;
		c.ipadx = 0;
		c.ipady = 0;
		layout.setConstraints( buttonPanel, c );

		if( bottom != null )
		{
			page.add( bottom );
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 3;
			c.weighty = 0.0;
			layout.setConstraints( bottom, c );
		}
	}

	/**
	 *  Puts a component in a scroll pane with the platform's scroll bar policy.
	 *
	 *@param  view  the component
	 *@return       the scroll pane
	 */
	static JScrollPane newScrollPane( Component view )
	{
		JScrollPane scrollPane = new JScrollPane( view );
		if( Platform.isMacOS() )
		{
			scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
			scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
		}
		else
		{
			scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
			scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		}
		return scrollPane;
	}

	/**
	 *  Asks for an expression in the expression editor and makes it a computed
	 *  column.
	 *
	 *@param  parentForm  the query editor
	 *@param  titleKey    the key of the expression editor's title
	 *@return             the computed column, or null when cancelled or empty
	 */
	static ColumnModel newComputedColumn( QueryEditor parentForm, String titleKey )
	{
		ExpressionEditor editor = parentForm.getExpressionEditor();
		if( editor.showExpressionEditor( QueryEditor.getI18NMessage( titleKey ) ) != 1 )
		{
			return null;
		}
		String expression = editor.getExpression();
		if( expression == null || expression.trim().length() == 0 )
		{
			return null;
		}
		return parentForm._model.newColumnModel( null, expression, true );
	}

	/**
	 *  Ends an edit in progress in a table.
	 *
	 *@param  table  the table
	 */
	static void stopEditing( JTable table )
	{
		if( table.isEditing() )
		{
			table.getCellEditor().stopCellEditing();
		}
	}

	/**
	 *  Selects a row of a table and scrolls it into view.
	 *
	 *@param  table  the table
	 *@param  row    the row; nothing happens when it is out of range
	 */
	static void selectRow( JTable table, int row )
	{
		if( row > -1 && row < table.getRowCount() )
		{
			table.setRowSelectionInterval( row, row );
			table.scrollRectToVisible( table.getCellRect( row, 0, true ) );
		}
	}

	/**
	 *  Moves a row of a table's DefaultTableModel and keeps it selected.
	 *
	 *@param  table  the table
	 *@param  from   the row to move
	 *@param  to     its new index
	 */
	static void moveRow( JTable table, int from, int to )
	{
		stopEditing( table );
		( (javax.swing.table.DefaultTableModel)table.getModel() ).moveRow( from, from, to );
		selectRow( table, to );
	}

	/**
	 *  Lists the values of a table's first column.
	 *
	 *@param  table  the table
	 *@return        the values, top to bottom
	 */
	static List firstColumn( JTable table )
	{
		List values = new ArrayList();
		for( int i = 0; i < table.getRowCount(); i++ )
		{
			values.add( table.getModel().getValueAt( i, 0 ) );
		}
		return values;
	}
}
