/*
 * A Swing table model whose rows each hold a query-editor model object in column 0. It decides
 * which cells can be edited from that object's kind and the table's column count. It also finds
 * rows by the column-0 object's text, by a column object itself, or by the column behind a simple
 * group-by entry.
 */
package com.sybase.asa.QueryEditor;

import java.util.Vector;
import javax.swing.table.DefaultTableModel;

class QueryEditorTableModel extends DefaultTableModel {
    
    QueryEditorTableModel( Vector data, Vector columnNames ) {
	super( data, columnNames );
    }
    
    QueryEditorTableModel( int rows, int columns ) {
	super( rows, columns );
    }
    
    /**
     * Computed entries and every cube, rollup or set group-by row allow editing of column 0. Table
     * rows also make their last column editable when the table has three or four columns. For
     * example, a non-computed table row in a 4-column table allows only column 3.
     */
    public boolean isCellEditable( int row, int column ) {
	boolean rc = false;
	Object value = getValueAt( row, 0 );
	if ( value instanceof TableModel ) {
	    int columnCount = getColumnCount();
	    if (( ((TableModel)value).isComputed() && column == 0 ) ||
		( columnCount == 3 && column == 2 ) ||
		( columnCount == 4 && column == 3 )) {
		rc = true;
	    }
	} else if ( value instanceof ColumnModel ) {
	    if ( ((ColumnModel)value).isComputed() && column == 0 ) {
		rc = true;
	    }
	} else if (  value instanceof SimpleGroupByModel ) {
	    if ( ((SimpleGroupByModel)value).getColumnModel().isComputed() && column == 0 ) {
		rc = true;
	    }
	} else if ( value instanceof CubeGroupByModel ) {
            if ( column == 0 )
                rc = true;
	} else if ( value instanceof RollupGroupByModel ) {
            if ( column == 0 )
                rc = true;
	} else if ( value instanceof SetGroupByModel ) {
            if ( column == 0 )
                rc = true;
	}
	return rc;
    }
    
    /**
     * Returns the index of the first row whose column-0 text matches ignoring case, or -1 if no
     * row matches.
     */
    public int contains( String name ) {
        int retVal = -1;
        int size = dataVector.size();
        Vector rowVector;
        
        for ( int i = 0; i < size; ++i ) {
            rowVector = (Vector)dataVector.get( i );
            if ( rowVector.get( 0 ).toString().equalsIgnoreCase( name )) {
                retVal = i;
                break;
            }
        }
        
        return retVal;
    }
    
    public boolean contains( ColumnModel theColumn ) {
	boolean retVal = false;
	int size = dataVector.size();
	Vector rowVector;
	
	for ( int i = 0; i < size; ++i ) {
	    rowVector = (Vector)dataVector.get( i );
	    // Compares by reference, so an equal but distinct ColumnModel instance is not found.
	    if ( rowVector.size() > 0 && rowVector.get( 0 ) == theColumn ) {
		retVal = true;
		break;
	    }
	}
	
	return retVal;
    }

    /**
     * Only simple group-by entries can match, by sharing the same ColumnModel instance; any other
     * GroupByModel kind gives false.
     */
    public boolean contains( GroupByModel theModel ) {
        boolean retVal = false;
        
	if ( theModel instanceof SimpleGroupByModel ) {
	    int size = dataVector.size();
	    Vector rowVector;
	    
	    for ( int i = 0; i < size; ++i ) {
		rowVector = (Vector)dataVector.get( i );
		if ( rowVector.size() > 0 && rowVector.get( 0 ) instanceof SimpleGroupByModel ) {
		    SimpleGroupByModel foundModel = (SimpleGroupByModel)rowVector.get( 0 );		
		    if ( foundModel.getColumnModel() == ((SimpleGroupByModel)theModel).getColumnModel() ) {
			retVal = true;
			break;
		    }
		}
	    }
	}
	
	return retVal;
    }
}
