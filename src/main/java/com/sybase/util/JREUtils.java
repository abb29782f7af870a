package com.sybase.util;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 *  <p>JREUtils answers questions whose answer depends on the Java runtime.</p>
 */
public class JREUtils {
	/**
	 *  Gives the renderer that draws a column's header: the column's own
	 *  header renderer, else the table header's default renderer (older
	 *  runtimes filled in the first, newer ones leave it null).  It also
	 *  renders without a table, as used to size columns.
	 *
	 *@param  table   the table
	 *@param  column  the view index of the column
	 *@return         the renderer, never null
	 */
	public static TableCellRenderer getTableCellRenderer( JTable table, int column ) {
		TableCellRenderer renderer = table.getColumnModel().getColumn( column ).getHeaderRenderer();
		if( renderer == null ) {
			renderer = table.getTableHeader().getDefaultRenderer();
		}
		return renderer;
	}


	/**
	 *  Gives the version of the running Java as one number: the first four
	 *  numbers of java.version weighted 10000, 1000, 100 and 1, so 1.3.1
	 *  gives 13100, 1.4.2_05 gives 14205 and 17.0.2 gives 170200.
	 *
	 *@return  the version number
	 */
	public static int getFullJDKVersion() {
		String[] parts = System.getProperty( "java.version", "" ).split( "[._-]" );
		int[] weights = { 10000, 1000, 100, 1 };
		int version = 0;
		for( int i = 0; i < parts.length && i < weights.length; i++ ) {
			try {
				version += Integer.parseInt( parts[ i ] ) * weights[ i ];
			}
			catch( NumberFormatException e ) {
				break;
			}
		}
		return version;
	}
}
