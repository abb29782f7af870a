package com.sybase.asa.QueryEditor;

import com.sybase.util.DialogUtils;
import com.sybase.util.SybCheckBox;
import com.sybase.util.SybLabel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 *  <p>The INTO page of the query editor: whether the query selects INTO
 *  variables, and for each selected column the variable's name.</p>
 */
class IntoPage extends JPanel
{
	private QueryEditor __parentForm = null;

	SybCheckBox _includeIntoVariables = new SybCheckBox();
	SybLabel _selectedColumnsLabel = new SybLabel();
	JTable _selectedColumns = new JTable( new IntoTableModel( QueryEditor._intoColumnNames ) );
	JScrollPane _selectedColumnsScrollPane = ColumnPage.newScrollPane( _selectedColumns );
	/** the editor of the variable names */
	JTextField _intoText = new JTextField();

	/** shows a cell's text as its tooltip too */
	TableCellRenderer _tipRenderer = new DefaultTableCellRenderer()
	{
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
		{
			super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
			String text = value == null ? "" : value.toString();
			setToolTipText( text.length() == 0 ? null : text );
			return this;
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
		GridBagLayout layout = new GridBagLayout();
		setLayout( layout );
		add( _includeIntoVariables );
		add( _selectedColumnsLabel );
		add( _selectedColumnsScrollPane );

		_includeIntoVariables.setText( QueryEditor.getI18NMessage( "intopage.include_into_variables" ) );
		_selectedColumnsLabel.setText( QueryEditor.getI18NMessage( "intopage.selected_columns" ) );
		_selectedColumnsLabel.setLabelFor( _selectedColumns );
		_selectedColumnsScrollPane.getViewport().setBackground( _selectedColumns.getBackground() );
		_selectedColumns.getTableHeader().setReorderingAllowed( false );
		_selectedColumns.setSurrendersFocusOnKeystroke( true );

		boolean include = _includeIntoVariables.isSelected();
		_selectedColumnsLabel.setEnabled( include );
		_selectedColumns.setEnabled( include );
		_selectedColumnsScrollPane.setEnabled( include );

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.insets = QueryEditor._insets_5_5_0_5;
		layout.setConstraints( _includeIntoVariables, c );
		c.gridy = 1;
		layout.setConstraints( _selectedColumnsLabel, c );
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 2;
		c.weighty = 1.0;
		c.ipadx = 200;
		c.ipady = 100;
		c.insets = QueryEditor._insets_0_5_5_5;
		layout.setConstraints( _selectedColumnsScrollPane, c );
		setUpColumns();
	}

	/**
	 *  Destroys this page.
	 */
	void destroy()
	{
		DialogUtils.removeComponents( this );
		__parentForm = null;
	}

	/**
	 *  Sizes the column and variable columns to their contents.
	 */
	void setUpColumns()
	{
		TableColumnModel columns = _selectedColumns.getColumnModel();
		for( int column = 0; column < columns.getColumnCount(); column++ )
		{
			int width = 75;
			for( int row = 0; row < _selectedColumns.getRowCount(); row++ )
			{
				Component cell = _selectedColumns.prepareRenderer( _selectedColumns.getCellRenderer( row, column ), row, column );
				width = Math.max( width, cell.getPreferredSize().width + 4 );
			}
			columns.getColumn( column ).setPreferredWidth( width );
		}
	}

	/**
	 *  Shows the query's INTO variables: fills in the variable names and ticks
	 *  the check box when there are any.
	 */
	void updateIntoDisplay()
	{
		List intoList = __parentForm._model.getIntoList();
		for( int row = 0; intoList != null && row < intoList.size() && row < _selectedColumns.getRowCount(); row++ )
		{
			_selectedColumns.getModel().setValueAt( intoList.get( row ), row, 1 );
		}
		_includeIntoVariables.setSelected( intoList != null && intoList.size() > 0 );
	}

	/**
	 *  Gives the query the variable names of all rows.
	 */
	void updateIntoList()
	{
		ColumnPage.stopEditing( _selectedColumns );
		List intoList = new ArrayList();
		for( int row = 0; row < _selectedColumns.getRowCount(); row++ )
		{
			Object name = _selectedColumns.getModel().getValueAt( row, 1 );
			intoList.add( name == null ? "" : name.toString() );
		}
		__parentForm._model.setIntoList( intoList );
	}

	/**
	 *  Removes the rows of a table's columns (when the table or its "*" goes).
	 *
	 *@param  table  the table
	 */
	void removeColumns( TableModel table )
	{
		IntoTableModel model = (IntoTableModel)_selectedColumns.getModel();
		boolean removed = false;
		for( int row = model.getRowCount() - 1; row > -1; row-- )
		{
			if( ( (ColumnModel)model.getValueAt( row, 0 ) ).getTableModel() == table )
			{
				model.removeRow( row );
				removed = true;
			}
		}
		if( removed && _includeIntoVariables.isSelected() )
		{
			updateIntoList();
		}
	}

	/**
	 *  Removes the row of a column and its variable.
	 *
	 *@param  column  the column
	 */
	void removeColumn( ColumnModel column )
	{
		IntoTableModel model = (IntoTableModel)_selectedColumns.getModel();
		for( int row = 0; row < model.getRowCount(); row++ )
		{
			if( model.getValueAt( row, 0 ) == column )
			{
				ColumnPage.stopEditing( _selectedColumns );
				Object name = model.getValueAt( row, 1 );
				model.removeRow( row );
				if( _includeIntoVariables.isSelected() && name != null )
				{
					__parentForm._model.removeIntoVariable( name.toString() );
				}
				return;
			}
		}
	}
}
