package com.sybase.asa.QueryEditor;

/**
 * Default implementation of the OrderModel.
 *
 */
public class DefaultOrderModel implements OrderModel {

    protected ColumnModel _orderColumn = null;
    protected int _orderInt;
    /**
     * true means ascending.
     */
    protected boolean _direction = true;

    /**
     * Constructs a new default order model.
     *
     * @param column    the column used in the ORDER BY clause
     * @param direction <code>true</code> for ascending order
     */
    public DefaultOrderModel( ColumnModel column, boolean direction ) {
        _orderColumn = column;
        _direction = direction;
    }

    /**
     * Constructs a new default order model.
     *
     * @param column    the column number used in the ORDER BY clause
     * @param direction <code>true</code> for ascending order
     */
    public DefaultOrderModel( int column, boolean direction ) {
        _orderInt = column;
        _direction = direction;
    }

    public ColumnModel getColumnModel() {
        return _orderColumn;
    }

    /**
     * Sets the order by column for this model.
     *
     * @param model the column used in the ORDER BY clause
     */
    public void setColumnModel( final ColumnModel model ) {
        _orderColumn = model;
    }

    /**
     * Returns order by column name for this model
     */
    public String getName() {
        if ( _orderColumn == null ) {
            return "";
        }
        return _orderColumn.getName();
    }

    /**
     * Returns the table model of the order column.
     */
    public TableModel getTableModel() {
        if ( _orderColumn == null ) {
            return null;
        } else {
            return _orderColumn.getTableModel();
        }
    }

    /**
     * Returns the full table name of the order column.
     */
    public String getTableName() {
        if ( _orderColumn == null ) {
            return "";
        } else {
            return _orderColumn.getTableModel().getFullName();
        }
    }

    /**
     * Returns the quoted column name of this order model
     */
    public String getQuotedName() {
        if ( _orderColumn == null ) {
            return Integer.toString( _orderInt );
        }

        if ( _orderColumn.getAlias().length() > 0 ) {
            return new StringBuffer( "\"" ).append( _orderColumn.getAlias() ).append( "\"" ).toString();
        } else {
            return _orderColumn.getQuotedName();
        }
    }


    public boolean isInt() {
        // if the order column is null, then this returns the index
        if ( _orderColumn == null ) {
            return true;
        }
        return false;
    }

    /**
     * Returns the value of the int.
     */
    public int getInt() {
        return _orderInt;
    }

    /**
     * Sets the order by int for this model.
     *
     * @param intMod the column used in the ORDER BY clause
     */
    public void setInt( final int intMod ) {
        _orderInt = intMod;
    }


    /**
     * Returns the order column name.
     */
    public String toString() {
        if ( _orderColumn == null ) {
            return Integer.toString( _orderInt );
        } else {
            return _orderColumn.toString();
        }
    }

    /**
     * Positional orders have no table to notify. For a column order, its table is told to change
     * so views showing the direction refresh.
     */
    public void setDirection( boolean direction ) {
        _direction = direction;
        //need to fire change event for the associated column.
        if ( _orderColumn != null ) {
            _orderColumn.getTableModel().fireTableChanged( this, 17 );
        }
    }

    public boolean getDirection() {
        return _direction;
    }
}
