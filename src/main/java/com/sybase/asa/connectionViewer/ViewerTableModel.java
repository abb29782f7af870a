package com.sybase.asa.connectionViewer;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * The model of the DBConnectionViewer's table: a DefaultTableModel whose
 * column classes are set along with the data, so that numeric connection
 * properties sort as numbers.
 *
 * @see com.sybase.asa.connectionViewer.DBConnectionViewer
 */
class ViewerTableModel extends DefaultTableModel {

    /**
     * Create a new ViewerTableModel with the given data and column names.
     *
     * @param data Vector of Vector Objects to initialize the model with.
     * @param columnNames Vector of column names to initialize the model with.
     */
    ViewerTableModel(Vector data, Vector columnNames) {
        super(data, columnNames);
    }

    /**
     * Set the class of each column's values.
     *
     * @param classes One class per column; a null entry (a column holding
     *        only nulls) stands for Object.
     */
    void setColumnClasses(Class[] classes) {
        _columnClasses = classes;
    }

    /**
     * Return the class set for the column, or Object if none is set.
     */
    public Class getColumnClass(int column) {
        if (_columnClasses != null && column < _columnClasses.length && _columnClasses[column] != null) {
            return _columnClasses[column];
        }
        return Object.class;
    }

    /**
     * The viewer only shows the connections: no cell is editable.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /** The class of each column's values, as last set. */
    private Class[] _columnClasses;
}
