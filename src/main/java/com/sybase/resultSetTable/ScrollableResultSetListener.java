package com.sybase.resultSetTable;

import java.util.EventListener;

/**
 * 
 * The ScrollableResultSetListener interface for receiving ScrollableResultSetEvents. When the result set runs into an exception,
 * a ScrollableResultSetEvent is generated and the event handler exception() is invoked.
 * 
 * 
 * @see ScrollableResultSetEvent
 */

public interface ScrollableResultSetListener extends EventListener {

	/**
	 * This method is invoked when an exception is thrown during a resultSet request
	 * 
	 * @param event
	 *            holds the scrollable result set and the exception thrown.
	 * @see ScrollableResultSetEvent
	 */
	public void exception(ScrollableResultSetEvent event);

}
