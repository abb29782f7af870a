package com.sybase.resultSetTable;

import java.util.EventObject;

/**
 * 
 * <p>
 * Class describes an exception raised by a scrollable result set.
 * <b>ScrollableResultSetEvent</b>s are delivered to a
 * <b>ScrollableResultSetListener</b>.
 * </p>
 * 
 */
public class ScrollableResultSetEvent extends EventObject {
	/** the exception thrown by the resultSet during the event */
	protected Exception _exception;

	/**
	 * ScrollableResultSetEvent constructor. Creates a ScrollableResultSetEvent and initializes the source and exception.
	 * 
	 * @param source
	 *            the result set which initiated the event
	 * @param e
	 *            the exception that was thrown
	 */
	public ScrollableResultSetEvent(ScrollableResultSet source,
			Exception e) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
		// May be null; getException() then returns null and toString() falls back.
		_exception = e;
	}

	/**
	 * This method returns the exception that was fired by the resultSet
	 * 
	 * @return exception if there was one or null if there was no exception
	 */

	public Exception getException() {
		return _exception;
	}

	/**
	 * This method overrides the toString method in the Object class
	 * 
	 * @return exception localized message to be displayed if available, else super.toString().
	 */

	public String toString() {
		if (_exception != null) {
			// This can be null when the exception carries no message.
			return _exception.getLocalizedMessage();
		} else {
			return super.toString();
		}
	}
}
