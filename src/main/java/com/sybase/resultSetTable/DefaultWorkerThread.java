package com.sybase.resultSetTable;

import com.sybase.util.Dbg;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class handles the interaction between the ResultSetTable and the
 * database connection.
 * <p>
 * This class has a default implementation that copies in the data
 * directly from the database.
 */

public class DefaultWorkerThread extends Thread implements WorkerThread {

	/**
	 * The ResultSetTable that uses this thread.
	 */
	protected ResultSetTable _resultSetTable = null;

	/**
	 * Should the thread quit?
	 * See {@link WorkerThread#terminate()}. Should be synchronized on 'this'.
	 */
	protected boolean _quit;

	/**
	 * Number of rows to be fetched from the JDBC result set.
	 * When the thread is woken up with a positive value, that number of rows
	 * get fetched after which the thread goes to sleep again.
	 * Must be accessed in synchronized code on 'this'.
	 */
	protected int _rowsToFetch;

	/**
	 * Should the fetch be aborted?
	 * Must be accessed in synchronized code on 'this'.
	 */
	protected boolean _abort;
	
	/**
	 * Lock used for thread notification
	 */
	protected Object _wakeup = new Object();


	/**
	 * Create and start a new DefaultWorkerThread.
	 * The thread is started after it is created and will sleep until fetch requests
	 * are received.
	 *
	 * @param data	ResultSetTable that creates the thread. May not be null.
	 *
	 * @return		a newly created DefaultWorkerThread
	 *
	 * @exception IllegalArgumentException raised when param data is null.
	 */
	public static WorkerThread create(ResultSetTable data) {

		if (data==null)
			throw new IllegalArgumentException("ResultSetTable cannot be null");

		// Fields are set before start(), so the new thread sees them.
		DefaultWorkerThread this_ = new DefaultWorkerThread();

		this_._resultSetTable = data;
		this_.setName("DefaultWorkerThread for ResultSetTable");
		this_.start();

		return this_;
	}
	

	/**
	 * Called when the Thread.start method is invoked.
	 * Participates with the ResultSetTable to fetch rows from the database
	 * and copy the value into the cache.
	 * This method handles all the thread's idle time, using the wait and notify
	 * methods of the JDK Object class.
	 * <p>
	 * Shared fields are accessed in code synchronized on 'this'.
	 */
	public void run() {

		if (0 != 0 && dbgEnabled())
			Dbg.printlnEx("(starting)");

		while (true) {
			int rows;

			synchronized (this) {
				rows = _rowsToFetch;
			}

			// The 5 second timeout only re-checks the flags. It also bounds the delay when a
			// notify arrives before this wait begins.
			if (rows==0) {
				if (0 != 0 && dbgEnabled())
					Dbg.printlnEx("Going to sleep as there are no more rows to fetch");
				try {
					// Wait for 5 secs, unless there is notification
					synchronized (_wakeup) {
						_wakeup.wait(5000);
					}

				} catch (InterruptedException e) {
					// Continue
				}
			}

			synchronized (this) {
				if (_quit) {
					if (0 != 0 && dbgEnabled())
						Dbg.printlnEx("Shutdown requested");
					break;
				}
			}

			// Fetch rows until the requested count is reached, the end of the
			// result set is hit or the fetch is aborted.
			while (true) {
				boolean rowsLeft;

				synchronized (this) {
					// Re-checked for every row, so abortFetch() or terminate() stop the loop
					// between rows.
					if (_rowsToFetch == 0 || _quit) {
						if (0 != 0 && dbgEnabled())
							Dbg.printlnEx("No more rows to fetch");
						break;
					}
				}

				try {
					rowsLeft = moveNext();
				}
				catch (SQLException e) {
					// SQL error occurred while trying to fetch. Forward the report to
					// the ResultSetTable.
					rowsLeft = false;
					// A fetch error is treated as the end of the result set, so the table gets
					// both the exception and the end notice.
					_resultSetTable.notifyFetcherException(e);
				}

				// End of result set reached?
				if (!rowsLeft) {
					synchronized (this) {
						// Reset so the outer loop goes back to waiting.
						_rowsToFetch = 0;
					}
					// Notify the ResultSetTable object that all rows have been read.
					_resultSetTable.notifyEndOfResultSet();
					if (0 != 0 && dbgEnabled())
						Dbg.printlnEx("End of result set");
					break;
				}

				// A new row has been fetched.
				// Get out if abort is requested.
				synchronized (this) {
					// Checked after the row is fetched but before it is copied, so an aborted row
					// is never stored. Clearing the flag keeps it from stopping the next request.
					if (_abort) {
						_abort = false;
						break;
					}
				}

				// Copy the data in the new row to the cache/table.
				_resultSetTable.readRowData();

				// Decrement the row count. When it reaches zero, notify
				// the table and go back to sleep.
				boolean fetchDone = false;
				synchronized (this) {
					_rowsToFetch -= 1;
					// Clamped so the pending count never goes negative.
					if (_rowsToFetch <= 0) {
						_rowsToFetch = 0;
						fetchDone = true;
					}
				}

				if (fetchDone) {
					if (0 != 0 && dbgEnabled())
						Dbg.printlnEx("End of result set");
					_resultSetTable.notifyFetcherIdle();
					break;
				}
			}

			synchronized (this) {
				if (_quit) {
					if (0 != 0 && dbgEnabled())
						Dbg.printlnEx("Shutdown requested (2)");
					break;
				}
			}

		}

		// Cleared on exit so a later interruptFetch() cancels nothing.
		_resultSetTable = null;
	}

	
	/**
	 * Move the result set to the next row.
	 * 
	 * @return	true if there is a next row and false if there are no more rows.
	 * @exception SQLException, if the result set refused the fetch.
	 */
	protected boolean moveNext() throws SQLException {

		boolean hasMore;
		
		// A missing result set counts as the end of the rows.
		ScrollableResultSet resultSet = _resultSetTable.getScrollableResultSet();
		
		if (resultSet != null)
			hasMore = resultSet.next();
		else
			hasMore = false;
		
		return hasMore;
	}


	/**
	 * Signal the worker thread to start fetching rows from the database.
	 *
	 * @param count	the number of rows to fetch.
	 */
	public void fetchRows(int count) {
		if (0 != 0 && dbgEnabled())
			Dbg.printlnEx("count="+count);

		// Save the requested number of rows to fetch for the worker thread.
		// A smaller request does not lower a pending one.
		synchronized (this) {
			// Example: with 50 pending, a request for 20 leaves 50 and a request for 100 sets 100.
			// Clearing _abort stops an earlier abort from cutting the new fetch short.
			if (count>_rowsToFetch)
				_rowsToFetch = count;
			_abort = false;
		}

		// Wake up the thread if it's waiting for requests.
		synchronized (_wakeup) {
			_wakeup.notify();
		}
	}

	/**
	 * Returns the number of rows left to fetch.
	 */
	public int getFetchCount() {
		int result;
		
		synchronized (this) {
			result = _rowsToFetch;
		}
		
		return result;
	}
	
	/**
	 * Abort any pending fetch operation.
	 */
	public void abortFetch() {
		int pendingRows;
		
		synchronized (this) {
			_abort = true;
			pendingRows = _rowsToFetch;
			_rowsToFetch = 0;
		}
		
		// The statement is cancelled only if rows were pending. An idle thread just keeps _abort
		// set until the next fetchRows().
		if (pendingRows != 0)
			// A fetch was in progress, so cancel it.
			interruptFetch();
	}
	
	/**
	 * Interrupt fetches in progress.
	 * <p>
	 * The statement of the result set is cancelled on a separate thread.
	 */
	protected void interruptFetch(){
		
		if (_resultSetTable != null) {
			ResultSet resultSet = _resultSetTable.getResultSet();
			
			try {
				final Statement statement = resultSet.getStatement();
				
				if (statement != null) {
					// Cancel runs on its own thread so the caller never blocks on
					// statement.cancel(). Failures to reach the statement are ignored.
					Thread aborter = new Thread () {
						public final void run() {
							try {
								statement.cancel();
							} catch (SQLException e) {
								Dbg.printlnEx(e, "Could not cancel statement "+
										Integer.toHexString(statement.hashCode()));
							}
						}
					};
					aborter.start();
				}
			} catch (Exception e) {}
		}
		
		return;
	}
	

	/**
	 * Stop the thread at the next convenient moment.
	 */
	public void terminate() {

		// Tell the thread to stop and wake it up if needed.
		synchronized (this) {
			// The thread leaves at its next flag check, never in the middle of copying a row.
			_quit = true;
		}
		
		synchronized (_wakeup) {
			_wakeup.notify();
		}
	}
	
	
	/**
	 * Check whether debugging is enabled for this class.
	 *
	 * @return		true if debugging is enabled for this class, false otherwise.
	 */
	private boolean dbgEnabled() {
		return
		ResultSetTable.dbgEnabled("+WorkerThread") ||
		Dbg.isMessageTypeEnabled(getClass().getName());
	}

}
