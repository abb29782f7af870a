package com.sybase.resultSetTable;

import java.util.EventObject;

/**
 *  <p>An event of a ResultSetTable, delivered to its ResultSetTableListeners.
 *  Its source is the table; it carries an exception, a row, a notification
 *  type or the text of an executed SQL statement, depending on what
 *  happened.</p>
 *
 * @see  ResultSetTableListener
 */
public class ResultSetTableEvent extends EventObject {
	/**
	 *  Notification types (see getType()).
	 */
	public static final int COPY = 0;
	public static final int EDIT = 1;
	public static final int INSERT = 2;
	public static final int DELETE = 3;
	public static final int UPDATE = 4;
	public static final int CANCEL = 5;
	public static final int CHANGES_CANCELLED = 6;
	public static final int END_OF_RESULT_SET = 7;
	public static final int FETCH_REQUESTED = 8;
	public static final int FETCHER_IDLE = 9;
	public static final int INTERRUPTED = 10;
	public static final int ROW_NOT_REREAD = 11;
	public static final int SQL_EXECUTED = 12;

	/**
	 *  The type of an event that is not a notification.
	 */
	public static final int NONE = -1;

	private Exception _exception = null;
	private int _type = NONE;
	private int _row = -1;
	private String _sql = null;

	/**
	 *  An event for the delete and cancel requests.
	 *
	 * @param  source  the table
	 */
	public ResultSetTableEvent(ResultSetTable source) {
		super(source);
	}

	/**
	 *  An event for an exception.
	 *
	 * @param  source     the table
	 * @param  exception  the exception
	 */
	public ResultSetTableEvent(ResultSetTable source, Exception exception) {
		super(source);
		_exception = exception;
	}

	/**
	 *  An event for the update and insert requests.
	 *
	 * @param  source  the table
	 * @param  row     the row to save
	 */
	public ResultSetTableEvent(ResultSetTable source, int row) {
		super(source);
		_row = row;
	}

	/**
	 *  A notification.
	 *
	 * @param  source  the table
	 * @param  type    one of the notification types
	 * @param  row     the selected row, -1 when none
	 */
	public ResultSetTableEvent(ResultSetTable source, int type, int row) {
		super(source);
		_type = type;
		_row = row;
	}

	/**
	 *  The notification that a statement has been executed.
	 *
	 * @param  source  the table
	 * @param  sql     the statement's text
	 */
	public ResultSetTableEvent(ResultSetTable source, String sql) {
		super(source);
		_type = SQL_EXECUTED;
		_sql = sql;
	}

	/**
	 * @return    the exception, or null
	 */
	public Exception getException() {
		return _exception;
	}

	/**
	 * @return    the notification type, NONE when the event is no notification
	 */
	public int getType() {
		return _type;
	}

	/**
	 * @return    the row, or -1
	 */
	public int getRow() {
		return _row;
	}

	/**
	 * @return    the text of the executed statement, or null
	 */
	public String getSQL() {
		return _sql;
	}
}
