package com.sybase.sortableTable;

import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.RowSorterEvent;
import javax.swing.table.TableModel;

/**
 *  <p>A SortableTable is a JTable that sorts its rows when a column header
 *  is clicked; a second click on the same header reverses the order, and
 *  the header shows an arrow for the sort column.  The model keeps its
 *  order; row indexes of the table are view indexes.</p>
 */
public class SortableTable extends JTable {
	/**
	 *  The last sort column (a model index) and order, kept when the model's
	 *  structure changes so that setSortColumn can sort the same way again.
	 */
	private RowSorter.SortKey _lastSortKey;


	/**
	 *  Constructor for the SortableTable object.
	 *
	 *@param  dm  the table model
	 */
	public SortableTable( TableModel dm ) {
		super( dm );
		setAutoCreateRowSorter( true );
	}


	/**
	 *  Gives the column the rows are sorted by.
	 *
	 *@return  the model index of the column, -1 when the rows are not sorted
	 */
	public int getSortColumn() {
		List<? extends RowSorter.SortKey> keys = ( getRowSorter() == null )
			? Collections.<RowSorter.SortKey>emptyList() : getRowSorter().getSortKeys();
		return keys.isEmpty() ? -1 : keys.get( 0 ).getColumn();
	}


	/**
	 *  Sorts the rows by a column, in the order it was last sorted in
	 *  (ascending at first), e.g. again after the model's data changed.
	 *
	 *@param  viewColumn  the view index of the column, -1 for no sorting
	 */
	public void setSortColumn( int viewColumn ) {
		if( getRowSorter() == null ) {
			return;
		}
		if( viewColumn < 0 ) {
			getRowSorter().setSortKeys( null );
			return;
		}
		int column = convertColumnIndexToModel( viewColumn );
		SortOrder order = ( _lastSortKey != null && _lastSortKey.getColumn() == column )
			? _lastSortKey.getSortOrder() : SortOrder.ASCENDING;
		getRowSorter().setSortKeys( Collections.singletonList( new RowSorter.SortKey( column, order ) ) );
	}


	/**
	 *  Remembers the sort column and order when the sorting changed.
	 *
	 *@param  e  the row sorter event
	 */
	public void sorterChanged( RowSorterEvent e ) {
		if( e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED && !e.getSource().getSortKeys().isEmpty() ) {
			_lastSortKey = e.getSource().getSortKeys().get( 0 );
		}
		super.sorterChanged( e );
	}
}
