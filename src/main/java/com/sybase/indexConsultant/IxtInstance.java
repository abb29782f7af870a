package com.sybase.indexConsultant;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class IxtInstance {
	static final double UNUSABLE_COST = 1.0E32;
	static final double MINIMUM_RELEVANCE_RATIO = 0.01;

	// Database tables
	// Map tableIDs to IxtTables
	HashMap _tables; // owns

	// all columns in the database
	Vector _columns; // owns

	// Queries extracted from db
	// Mapping from query "text" (the command) to IxtQuery
	HashMap _queries; // owns
	Vector _physicalindexes; // owns. physical indexes of application

	// discardable queries
	Vector _discardablequeries; // does not own

	// maximum table size
	int _max_table_size;

	// analysis object
	IxtAnalysis _analysis; // owns

	/**
	 * Queries must be loaded before selectDiscardableQueries runs, because it reads them through
	 * the analysis object.
	 */
	public IxtInstance(IxtAnalysis analysis) throws SQLException {

		_tables = new HashMap();
		_queries = new HashMap();
		_physicalindexes = new Vector();
		_discardablequeries = new Vector();
		_max_table_size = 0;
		_analysis = analysis;

		_analysis.loadDB();

		_analysis.loadQueries();

		selectDiscardableQueries();
	}

	// find the query by the original sql text
	public IxtQuery findQuery(String text) {
		return _analysis.findQuery(text);

	}

	public IxtTable findTable(long ID) {
		return _analysis.findTable(ID);
	}

	public void clearTableVirtIndexes() {
		_analysis.clearTableVirtIndexes();
	}

	public HashMap getTables() {
		return _analysis.getTables();
	}

	public int getMaxTableSize() {
		return _analysis.getMaxTableSize();
	}

	public Iterator getQueryIterator() {
		return _analysis.getQueryIterator();
	}

	// getter and setters
	public Iterator getDiscardableIterator() {
		return _discardablequeries.iterator();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public Vector getDiscardableQueries() {
		return _discardablequeries;
	}

	public Iterator getPhysicalIndexIterator() {
		return _analysis.getPhysicalIndexIterator();
	}

	public Vector getPhysicalIndexes() {
		return _analysis.getPhysicalIndexes();
	}

	public void loadQueries() throws SQLException {
		_analysis.loadQueries();
	}

	//
	// After loading workload, collect any with the cost
	// of UNUSABLE_COST
	//
	void selectDiscardableQueries() {
		// Run through each query and collect unusable ones,
		// tracking max cost in passing
		double max = 0.0;
		Iterator iter = getQueryIterator();
		while (iter.hasNext()) {
			IxtQuery workitem = (IxtQuery) iter.next();
			// Any query whose vanilla cost reaches 1.0E32 is treated as unusable and is queued for
			// discarding.
			if (workitem.getVanillaCost() < UNUSABLE_COST)
				max = Math.max(workitem.getVanillaCost() * workitem.getCount(),
						max);
			else {
				_discardablequeries.add(workitem);
			}
		}
	}

	public double getTotalVanillaCost() {
		// Adds each query's vanilla cost once, without multiplying by its count.
		double sum = 0.0;
		Iterator qiter = getQueryIterator();
		IxtQuery q;
		while (qiter.hasNext()) {
			q = (IxtQuery) qiter.next();
			sum += q.getVanillaCost();
		}
		return sum;
	}

	//
	// Throw out any queries that are no longer usable
	//
	public void discardQueries() throws SQLException {
		// An empty discard list skips the database call.
		if (_discardablequeries.size() > 0)
			IxtDB.runDiscardWorkloadItemsStatement(getDiscardableIterator());
	}
}
