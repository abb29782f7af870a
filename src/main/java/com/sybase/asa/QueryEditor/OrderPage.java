package com.sybase.asa.QueryEditor;

import com.sybase.util.SybButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 *  <p>The ORDER BY page of the query editor: the available columns in a tree
 *  and the ORDER BY columns, each with a button in the first column that
 *  toggles ascending and descending order.</p>
 */
class OrderPage extends PickerPage
{
	static final ImageIcon ASCENDING_ICON = QueryEditorImageLoader.getImageIcon( QueryEditorImageLoader.ASCENDING, 1001 );
	static final ImageIcon DESCENDING_ICON = QueryEditorImageLoader.getImageIcon( QueryEditorImageLoader.DESCENDING, 1001 );

	/** shows the direction of an ORDER BY column (the OrderModel in column 0) */
	TableCellRenderer _directionButtonCellRenderer = new DefaultTableCellRenderer()
	{
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
		{
			super.getTableCellRendererComponent( table, "", isSelected, false, row, column );
			boolean ascending = !( value instanceof OrderModel ) || ( (OrderModel)value ).getDirection();
			setIcon( ascending ? ASCENDING_ICON : DESCENDING_ICON );
			setHorizontalAlignment( JLabel.CENTER );
			setToolTipText( QueryEditor.getI18NMessage( ascending ? "orderpage.orderAscending" : "orderpage.orderDescending" ) );
			return this;
		}
	};

	SybButton _computeButton = ColumnPage.newButton( QueryEditor.COMPUTED_ICON, QueryEditor.COMPUTED_ROLLOVER_ICON,
			"orderpage.compute_column", "orderpage.compute_column_mnemonic", "orderpage.add_a_computed_column", this );

	private MouseAdapter _mouseListener = new MouseAdapter()
	{
		public void mouseClicked( MouseEvent e )
		{
			if( _selectedColumns.columnAtPoint( e.getPoint() ) == 0 )
			{
				invertDirection( _selectedColumns.rowAtPoint( e.getPoint() ) );
			}
		}
	};

	private KeyAdapter _keyListener = new KeyAdapter()
	{
		public void keyPressed( KeyEvent e )
		{
			if( e.getKeyCode() == KeyEvent.VK_SPACE && _selectedColumns.getSelectedColumn() == 0 )
			{
				invertDirection( _selectedColumns.getSelectedRow() );
				e.consume();
			}
		}
	};

	/**
	 *  Constructor for the OrderPage object.
	 */
	OrderPage()
	{
		super( "orderpage", new JTable( new OrderTableModel( 0, 2 ) ) );
	}

	/**
	 *  Builds the page's components and lays them out.
	 *
	 *@param  parentForm  the query editor
	 */
	void create( QueryEditor parentForm )
	{
		__parentForm = parentForm;
		ColumnPage.layoutPicker( this, "orderpage.available_columns", _availableColumns, __parentForm._queryEditorTreeCellRenderer,
				_buttons = new SybButton[] { _addButton, _deleteButton, _moveUpButton, _moveDownButton, _computeButton },
				"orderpage.order_by_columns", _selectedColumns, null );
		_availableColumns.addMouseListener( _treeMouseListener );
		_selectedColumns.addMouseListener( _mouseListener );
		_selectedColumns.addKeyListener( _keyListener );
	}

	/**
	 *  Destroys this page.
	 */
	void destroy()
	{
		_selectedColumns.removeMouseListener( _mouseListener );
		_selectedColumns.removeKeyListener( _keyListener );
		super.destroy();
	}

	/**
	 *  Removes an ORDER BY column from the page and from the query.
	 *
	 *@param  row  the row of the column
	 */
	void removeOrderColumn( int row )
	{
		if( row < 0 || row >= _selectedColumns.getRowCount() )
		{
			return;
		}
		ColumnPage.stopEditing( _selectedColumns );
		OrderModel order = (OrderModel)_selectedColumns.getValueAt( row, 0 );
		( (OrderTableModel)_selectedColumns.getModel() ).removeRow( row );
		__parentForm._model.removeOrderColumn( order );
	}

	// switches an ORDER BY column between ascending and descending
	private void invertDirection( int row )
	{
		if( row > -1 && row < _selectedColumns.getRowCount() )
		{
			__parentForm._model.invertOrderDirection( (OrderModel)_selectedColumns.getValueAt( row, 0 ) );
			_selectedColumns.repaint();
		}
	}

	void removeColumn( int row )
	{
		removeOrderColumn( row );
	}

	void moveColumn( int from, int to )
	{
		ColumnPage.moveRow( _selectedColumns, from, to );
		__parentForm._model.setOrderColumns( ColumnPage.firstColumn( _selectedColumns ) );
	}

	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == _computeButton )
		{
			ColumnModel column = ColumnPage.newComputedColumn( __parentForm, "queryeditor.order_by" );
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

	void addPickedColumn( ColumnModel column )
	{
		__parentForm.addColumn( this, column );
	}

	/**
	 *  <p>The rows of the ORDER BY columns: the same OrderModel in both
	 *  columns, shown as the direction button and as the column.</p>
	 */
	static class OrderTableModel extends javax.swing.table.DefaultTableModel
	{
		/**
		 *  Constructor for the OrderTableModel object.
		 *
		 *@param  rows  the number of rows
		 *@param  cols  the number of columns
		 */
		OrderTableModel( int rows, int cols )
		{
			super( rows, cols );
		}

		/**
		 *  Only a computed column can be edited (through its "..." button).
		 *
		 *@param  row     the row
		 *@param  column  the column
		 *@return         true for column 1 of a computed column
		 */
		public boolean isCellEditable( int row, int column )
		{
			Object value = getValueAt( row, 0 );
			return column == 1 && value instanceof OrderModel && ( (OrderModel)value ).getColumnModel().isComputed();
		}

		/**
		 *  Tells whether a column is already ordered by.
		 *
		 *@param  column  the column
		 *@return         true when a row's OrderModel holds the column
		 */
		boolean contains( ColumnModel column )
		{
			for( int i = 0; i < getRowCount(); i++ )
			{
				Object value = getValueAt( i, 0 );
				if( value instanceof OrderModel && ( (OrderModel)value ).getColumnModel() == column )
				{
					return true;
				}
			}
			return false;
		}
	}
}
