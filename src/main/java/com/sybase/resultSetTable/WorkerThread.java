package com.sybase.resultSetTable;

/**
 * Interface to a worker that fetches rows in the background.
 * 
 */
public interface WorkerThread {
	/**
	 * A request is to stop reading, if possible.
	 * <p>
	 * The implementation needs to properly handle this request.
	 * 
	 */
	void abortFetch();

	/**
	 * A request is made to fetch the first (upto) <code>toRow</code> rows.
	 * 
	 */
	void fetchRows(int toRow);

	/**
	 * @return the number of rows read so far.
	 */
	int getFetchCount();

	void terminate();

}
