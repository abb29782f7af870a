package com.sybase.resultSetTable;

/**
 *  <p>Thrown, and reported to the listeners of the ScrollableResultSet, when
 *  memory runs low while rows are read; no further rows are read.</p>
 */
public class OutOfMemoryException extends Exception {
	/**
	 *  An exception with the localized "out of memory" message.
	 */
	public OutOfMemoryException() {
		super(ResultSetTableResourcesBase.getBundle().get(ResultSetTableResourcesBase.OUT_OF_MEMORY));
	}
}
