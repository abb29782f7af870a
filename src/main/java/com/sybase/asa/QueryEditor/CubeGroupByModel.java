package com.sybase.asa.QueryEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a GROUP BY CUBE clause in a query.
 *
 */
class CubeGroupByModel implements GroupByModel {

    /**
     * Creates a cube group by item with an empty list of columns.
     */
    CubeGroupByModel(){ _columnList = new ArrayList(); }

    /**
     * The set of columns in the cube / rollup expression.
     */
    void setColumns(List columns){
        // A null list is replaced by an empty one, so the formatting methods never see null.
        if ( columns == null ) {
            // null means no columns
            _columnList = new ArrayList();
        } else {
            // The caller's list is kept, not copied, so later changes to it show up in the output.
            _columnList = columns;
        }
    }

    /**
     * The set of columns in the cube / rollup expression.
     */
    List getColumns(){ return _columnList; }

    /**
     * Format the group by clause quoting the names.
     *
     */
    public String getQuotedName(){

        // Example: columns a and b give "CUBE( a, b )". No columns give "CUBE(  )".
        StringBuffer cube = new StringBuffer(100);
        cube.append("CUBE( ");

        ColumnModel column;
        int size = _columnList.size();

        for ( int i = 0; i < size; i++ ) {
            if ( i > 0 ) {
                cube.append(", ");
            }

            // Every element must be a ColumnModel, or the cast throws ClassCastException.
            column = (ColumnModel)_columnList.get(i);
            cube.append(column.getQuotedName());
        }

        cube.append(" )");

        return cube.toString();
    }

    /**
     * Format the group by clause without quoting.
     */
    public String toString() {

        StringBuffer cube = new StringBuffer(100);
        cube.append("CUBE( ");

        int size = _columnList.size();

        for ( int i = 0; i < size; i++ ) {
            if ( i > 0 ) {
                cube.append(", ");
            }
            cube.append(_columnList.get(i).toString());
        }

        cube.append(" )");
        return cube.toString();
    }

    List _columnList;
}
