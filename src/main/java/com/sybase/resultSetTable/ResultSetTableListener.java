package com.sybase.resultSetTable;

import java.util.EventListener;

import javax.swing.event.ListSelectionEvent;

/**
 *  <p>The listener interface of a ResultSetTable's host.  The table never
 *  writes to the database on its own: when the user finishes editing a row,
 *  inserts a row, deletes rows or cancels, the table asks its listeners, and
 *  the host does the work with <code>update(row)</code>, <code>insert()</code>,
 *  <code>deleteRows()</code> or <code>cancelChanges()</code> of the table.</p>
 *
 *  <p>Listeners are called in the reverse order of registration; for
 *  update, insert, delete and cancel the first one returning true ends the
 *  call.</p>
 *
 * @see  ResultSetTable#addResultSetTableListener
 * @see  ResultSetTableEvent
 */
public interface ResultSetTableListener extends EventListener {
	/**
	 *  Called when an exception occurred in the table, e.g. while rows were
	 *  fetched.
	 *
	 * @param  event  carries the exception
	 */
	public void exception(ResultSetTableEvent event);

	/**
	 *  Called when the row being edited is to be saved.
	 *
	 * @param  event  carries the row
	 * @return        true when the event has been handled
	 */
	public boolean update(ResultSetTableEvent event);

	/**
	 *  Called when the row being inserted is to be saved.
	 *
	 * @param  event  carries the row
	 * @return        true when the event has been handled
	 */
	public boolean insert(ResultSetTableEvent event);

	/**
	 *  Called when the selected rows are to be deleted.
	 *
	 * @param  event  the event
	 * @return        true when the event has been handled
	 */
	public boolean delete(ResultSetTableEvent event);

	/**
	 *  Called when the user cancels the edit or the insertion of a row.
	 *
	 * @param  event  the event
	 * @return        true when the event has been handled
	 */
	public boolean cancel(ResultSetTableEvent event);

	/**
	 *  Called for notifications: a user action, the end of the result set,
	 *  a fetch, an executed SQL statement, ...
	 *
	 * @param  event  carries the type (see the constants of
	 *      ResultSetTableEvent), the selected row or the SQL text
	 */
	public void notify(ResultSetTableEvent event);

	/**
	 *  Called when the row selection of the table changes.
	 *
	 * @param  event  the selection event; its source is the ResultSetTable
	 */
	public void selectionChanged(ListSelectionEvent event);
}
