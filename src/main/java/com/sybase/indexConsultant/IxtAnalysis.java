/*
 * Represents one stored index-tuning run, identified by its master id, and turns that run's
 * database rows into in-memory tables, columns, indexes and queries, plus result views built from
 * them. loadDB fills the static table, column and index collections, and loadQueries fills the
 * static query map. Every instance shares these collections, and the result getters look up
 * tables, columns and queries there, so both loaders must have run for this analysis first. Each
 * result getter fills a per-instance Vector on first use and returns that cached Vector
 * afterwards; its data comes from the latest phase stored in the database or, once sendPhase has
 * been called, from the supplied IxtPhase. The remaining methods issue SQL to delete or rename the
 * run, build index scripts, create and drop virtual indexes, fetch plans, remove phases and
 * compute linear coefficients for rating scores.
 */
package com.sybase.indexConsultant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/** An Analysis represents the results of a tuning analysis done by the index
 * tuner.
 */

public class IxtAnalysis {
    /** Construct an Analysis.  Each Analysis represents the results of a single
    * run of the index tuner
    * @param conn the connection to the database
    * @param name the name of the Analysis
    * @param id the ID of this object - a unique number
    * @param timestamp the timestamp of the Analysis
    */
    public IxtAnalysis(Connection conn, String name, long id, String timestamp) {
        _name = name;
        _timestamp = timestamp;
        _id = id;
        _wasSaved = false;
        _conn = conn;
        // Every result cache starts empty, and the getters treat an empty Vector as not yet
        // computed, so a result that is really empty is queried again on each call.
        _indexesUsed = new Vector();
        _uselessIndexes = new Vector();
        _queriesUsed = new Vector();
        _queriesDiscarded = new Vector();
        _logResults = new Vector();
        _affectedResults = new Vector();
        // _columns is static, so this assignment replaces the column list shared by all analyses,
        // not only this instance's.
        _columns = new Vector();
        _max_table_size = 0;
        // Per-index query configurations are loaded lazily by _loadConfigs, the first time
        // getAffectedQueries or getIndexesUsed needs them.
        _configsLoaded = false;
    }
    
    /**
     * Once a phase is set, getIndexResults, getPhysicalResults and getQueryResults build from it
     * instead of querying the database, and the lazy configuration load is skipped. Results
     * already cached stay as they are, so the phase has to be set before the first of those calls.
     */
    public void sendPhase(IxtPhase phase) {
        _lastPhase = phase;
    }
    
    /** Return the name of the Analysis
    *
    */
    public String getName() { return _name; }

    /** Same as getName() - this is used to show the name in the GUI
    *
    */
    public String toString() {
        return getName();
    }

    /** Set the analysis' internal saved flag, indicating that it was created this
    * run of the index tuner.
    *
    */
    public void setSaved(boolean saved) { _wasSaved = saved; }

    /** Check the analysis' internal saved flag, indicating whether it was created
    * this run of the index tuner.
    *
    */
    public boolean isSaved() { return _wasSaved; }

    /** Delete the given analysis (as well as all associated data) from the
    * database
    */
    public void delete() throws SQLException {
        // The analysis id is concatenated into the call text. If execute throws, neither the
        // commit nor the close runs.
        Statement stmt = _conn.createStatement();
        StringBuffer sql = new StringBuffer();
        sql.append("call dbo.sa_remove_index_consultant_analysis( ");
        sql.append(_id);
        sql.append(" )");
        stmt.execute(sql.toString());
        _conn.commit();
        stmt.close();
    }

    /** Change the name of the Analysis, updating the database as well
    */
	public void updateName(String newName) throws SQLException {
        // Rows are matched on the current name rather than on the id, so every master row carrying
        // that name is renamed.
        PreparedStatement stmt = _conn.prepareStatement("update dbo.ix_consultant_master set name = ? where name = ?");
        stmt.setString(1, newName);
        stmt.setString(2, getName());
        stmt.execute();
        _conn.commit();
        stmt.close();

        // The in-memory name changes only after the update and commit succeed, so a failing update
        // leaves both sides on the old name.
        _name = newName;
    }
    
    /** Find a table given its table id
    * @param id the id of the table to find
    * @return the found table, else null
    */
    public IxtTable findTable(long id) {
        // Keys are boxed Long table ids filled by loadTablesColumns; an unknown id, or a lookup
        // before loadDB, returns null.
        return (IxtTable) _tables.get(new Long(id));
    }
    
    /** Do a tuning analysis on the given query
    * @param queryText text of the query
    */
    public void populateAnalysisFromSingleQuery(String queryText) throws SQLException { 
        // makeCanonical turns the text into one quoted literal, which is spliced into the call
        // after the id. For example, id 7 and the text select 'a' give call
        // dbo.sa_create_analysis_from_query( 7, 'select ''a''' ).
        String canonicalQueryText = makeCanonical(queryText);

        StringBuffer sql = new StringBuffer();

        sql.append("call dbo.sa_create_analysis_from_query( ");
        sql.append(_id);
        sql.append(", ");
        sql.append(canonicalQueryText);
        sql.append(" )");
        	
        Statement stmt = _conn.createStatement();
        stmt.execute(sql.toString());
        _conn.commit();
        stmt.close();  
    }
    
    /** Convert the query text to a quoted SQL string literal, collapsing
    * whitespace runs into single spaces and doubling single quotes
    *
    * @param query the query text
    * @return the quoted string literal
    */
    private String makeCanonical(String query) {

        // Starting as if a space had just been seen drops all leading whitespace, while a trailing
        // run still leaves one space. Example: the text "  select  x\n where a='b'" becomes
        // 'select x where a=''b''' including the surrounding quotes.
        boolean previousCharIsSpace = true;

        int len = query.length();

        // len*2 is only a capacity hint; the buffer still grows when the quotes push the length
        // past it.
        StringBuffer result = new StringBuffer(len*2);
        result.append("'");

        for (int i=0; i < len; i++) {
            char ch = query.charAt(i);
            
            // Any whitespace character, including tabs and line breaks, is turned into a plain
            // space before the run check, so a mixed run such as a newline followed by spaces
            // collapses to one space.
            if (Character.isWhitespace(ch)==true) {
                ch = ' ';
                
                if (previousCharIsSpace==true) {
                    continue;
                }
                
                previousCharIsSpace = true;
            } else {
                previousCharIsSpace = false;
            }
    
            result.append( ch );
            
            // Each quote is doubled right after the original is appended, so the text stays inside
            // the single literal opened above.
            if (ch=='\'') {
                result.append( ch );
            }
        }

        result.append('\'');

        return result.toString();
    }
    /**
     * Get the timestamp of the analysis
     * 
     */
    public String getTimestamp() {
        return _timestamp;
    }

    /**
     * Set the id of this analysis
     * 
     * @param id the id of the analysis
     */
    public void setID(long id) {
        // Changes only the in-memory id; every later query, call and delete uses the new value.
        _id = id;
    }
    
    /**
     * Get the id of this analysis
     * 
     * @return the id of the analysis
     */
    public long getID() {
        return _id;
    }
    
    /** Get the map of all Tables defined in the database, keyed by table id
    *
    */
    public HashMap getTables() {
        // Returns the static map itself, not a copy, so any change made through it is seen by
        // every analysis.
        return _tables;
    }

    /** Clear the cached virtual index data for each table
    *
    */
    public void clearTableVirtIndexes() {
        // Acts on every table in the shared map, that is, on the tables of whichever analysis
        // loaded them most recently.
        Collection tables = _tables.values();
        Iterator it = tables.iterator();
        while (it.hasNext()) {
            ((IxtTable) it.next()).clearVirtIndexes();
        }
    }

    /** Return the maximum size (in pages) of a table defined in the database
    *
    */
    public int getMaxTableSize() { return _max_table_size; }
    
    /** Get an Iterator which iterates through all Queries defined for this Analysis
    *
    */
    public Iterator getQueryIterator() { 
        // Iterates the shared map filled by loadQueries, in HashMap order rather than database
        // order.
        return _queries.values().iterator(); 
    }
    
    /** Get an Iterator which iterates through all physical indexes
    *
    */
    public Iterator getPhysicalIndexIterator() {
        // The list holds the indexes read by loadIndexes together with the PKEY indexes built by
        // loadTablesColumns.
        return getPhysicalIndexes().iterator();
    }

    /**
     * Returns the shared static list itself, so callers see later loads and clears.
     */
    public Vector getPhysicalIndexes() {
        return _physicalindexes;
    }

    /**
     * Reads every remaining row of rs into a Vector of row Vectors, each holding the column
     * objects in column order. rs is left after its last row and is not closed here, so callers
     * close it. A result with no rows gives an empty Vector.
     */
    static Vector getVectorFromResultSet(ResultSet rs) throws SQLException {
        Vector result = new Vector();
        int colcnt = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            Vector v = new Vector();
            // Vector column numbers are 0 based, JDBC column numers are 1 based!
            for (int i = 1; i <= colcnt; i++)
                v.add(rs.getObject(i));
            result.add(v);
        }
        return result;
    }

    /**
     * Builds a header Vector of column names in column order from metadata alone, so no rows are
     * consumed.
     */
    static Vector getColumnNamesFromResultSet(ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        Vector v = new Vector();
        
        for (int i = 1; i <= rsmd.getColumnCount(); i++)
            v.add(rsmd.getColumnName(i));
        
        return v;
    }

    /**
     * Rebuilds the shared schema collections for this analysis. The query map is not touched here;
     * loadQueries clears and refills it separately.
     */
    public void loadDB() throws SQLException {
        
        // loadIndexes runs its queries through IxtDB, which receives this analysis id first.
        IxtDB.setMasterID(_id);
        
        // clear the hashmaps/vectors that need to be cleared
        _tables.clear();
        // Clearing before reloading keeps the shared lists from piling up duplicates when loadDB
        // runs again for the same or another analysis.
        _columns.clear();
        _physicalindexes.clear(); 
        _virtualindexes.clear();

        // Tables and columns must exist before loadIndexes runs, since it resolves each index row
        // through findTable and findColumn.
        loadTablesColumns();
        loadIndexes();
    }
    
    /**
     * True both before getIndexResults has run and after it ran but returned no virtual indexes.
     */
    public boolean indexesEmpty() {
        return _indexesUsed.isEmpty();
    }

    /** Get the Vector of virtual indexes recommended by the analysis.
    *
    */
	public Vector getIndexResults() throws SQLException {

        PreparedStatement stmt;
        Vector values;
        
        String rowid;
        int srow;
        IxtIndex index;
        ResultSet rs;
        
        String name, icolstr, coltoken, creator, element, clustered;
        
        long colid, iid, tid;
        
        StringTokenizer colstoken, elementtoken;
        
        Vector result = new Vector();

        // The result is computed once. Later calls return the cached _indexesUsed unless it came
        // out empty.
        if (_indexesUsed.isEmpty()) {

            // Without a phase, the recommendations of the latest stored phase are read with
            // GET_INDEXES_SQL, and each of its four placeholders takes this analysis id.
            if (_lastPhase == null) {
                stmt = _conn.prepareStatement(GET_INDEXES_SQL);
                stmt.setString(1, Long.toString(_id));
                stmt.setString(2, Long.toString(_id));
                stmt.setString(3, Long.toString(_id));
                stmt.setString(4, Long.toString(_id));
                rs = stmt.executeQuery();
                values = getVectorFromResultSet(rs);
                rs.close();
                stmt.close();

                // Row layout follows GET_INDEXES_SQL: 0 owner name, 2 column list, 3 clustered
                // text, 5 page count, 6 relative benefit, 8 update cost, 9 total cost benefit, 10
                // table id, 11 index id.
                int size5 = values.size();
                for(srow = 0; srow < size5; srow++ ) {
                    Vector row = (Vector) values.get(srow);

                    iid = ((Number) row.get(11)).longValue();
                    tid = ((Number) row.get(10)).longValue();

                    // An index already in the shared lists is reused, so the benefit figures land
                    // on that shared object. Otherwise a new index is created with a generated
                    // name, such as VirtIndex4 for the fifth row, and appended to the shared
                    // virtual list.
                    index = findIndex(iid, tid);

                    if (index == null) {
                        rowid = new StringBuffer("VirtIndex").append(srow).toString();

                        index = new IxtIndex(iid, 
                                             findTable(tid),
                                             ((Number) row.get(5)).longValue(),
                                             true,
                                             rowid,
                                             false);

                        _virtualindexes.add( index );
                    }

                    // Elements are cleared first because a reused index already holds columns from
                    // loadIndexes, which the loop below would otherwise append a second time.
                    index.clearElements();

                    // The list is comma separated, with entries of the form id|name|DESC or
                    // id|name|. StringTokenizer drops the empty last field, so
                    // '5|price|DESC,2|id|' yields price with direction -1, then id with direction
                    // 1.
                    icolstr = (String) row.get(2);
                    
                    for(colstoken = new StringTokenizer(icolstr, ","); colstoken.hasMoreTokens(); )
                    {
                        coltoken = colstoken.nextToken();
                        
                        elementtoken = new StringTokenizer(coltoken, "|");
                        
                        element = elementtoken.nextToken();
                        
                        colid = Long.valueOf(element).longValue();
                        
                        name = elementtoken.nextToken();

                        // The column is found by comparing this probe against the shared _columns
                        // list, so IxtColumn.equals decides the match. The column must be present,
                        // because indexOf returns -1 otherwise and elementAt then throws.
                        IxtColumn colFixed = new IxtColumn(colid, name, index.getTable());
                        IxtColumn col = (IxtColumn) _columns.elementAt(_columns.indexOf(colFixed));

                        if (elementtoken.hasMoreTokens()) 
                            index.addElement(new IxtElement(col, -1));
                        else index.addElement(new IxtElement(col, 1));
                                    
                        // getAffectedQueries later walks col.getIndexes() to reach indexes by
                        // column name.
                        col.addIndex( index );
                    }

                    creator = (String) row.get(0);
                    index.setCreator(creator);

                    // Only the exact text CLUSTERED sets the flag; the query yields an empty
                    // string for other indexes.
                    clustered = (String) row.get(3);

                    index.setIsClustered(clustered.equals("CLUSTERED"));

                    // The casts expect the driver to return these columns as Double. Total benefit
                    // comes from the total cost benefit column and the penalty from the update
                    // cost column.
                    index.setRelativeBenefit((Double) row.get(6));
                    index.setTotalBenefit((Double) row.get(9));
                    index.setDUIPenalty((Double) row.get(8));

                    // Every row updates its index's elements and figures, but only indexes
                    // reporting isVirtual are returned.
                    if (index.isVirtual() == true)
                        result.add(index);
                }
            } else {
                // With a phase, the phase's index list supplies the results and no SQL runs.
                Vector indexes = _lastPhase.retrieveIndexes();
                Iterator indexIterator = indexes.iterator();

                while(indexIterator.hasNext()) {
                    index = (IxtIndex) indexIterator.next();
                    // Relative benefit and penalty are written back with their current values, and
                    // total benefit is set from getBenefitSum.
                    index.setRelativeBenefit(index.getRelativeBenefit());
                    index.setTotalBenefit(index.getBenefitSum());
                    index.setDUIPenalty(index.getDUIPenalty());

                    // Each element's column records the index, which is what column-based lookups
                    // in getAffectedQueries walk.
                    Iterator elementIt = index.getElementIterator();

                    while (elementIt.hasNext()) {
                        IxtElement elem = (IxtElement) elementIt.next();
                        elem.getColumn().addIndex(index);
                    }
                    if (index.isVirtual() == true)
                        result.add(index);
                }
            }
            
            // Callers receive this same cached Vector on every call, not a copy.
            _indexesUsed = result;
        }

        return _indexesUsed;
    }

	/**
	 * Removes the first value of every non-null row in place; each such row must hold at least one
	 * value.
	 */
	private void _removeID(Vector results) {
		int rows = results.size();
		int row;
		
		Vector currrow;
		
		for(row = 0; row < rows; row++) {
			currrow = (Vector)results.get(row);
			
			if(currrow != null) {
				currrow.remove(0);
			}
		}
	}
	
	/**
	 * Removes the last value of every non-null row in place; each such row must hold at least one
	 * value.
	 */
	private void _trimEnd(Vector results) {
		int rows = results.size();
		int row;
		
		Vector currrow;
		
		for(row = 0; row < rows; row++) {
			currrow = (Vector)results.get(row);

			if(currrow != null) {
				currrow.remove(currrow.size() - 1);
			}
		}
	}
	
    /** Find the the IxtIndex object that represents the specified (physical or virtual) index
    *
    * @return the found index, else null
    */
	private IxtIndex findIndex(long indexid, long tableid) {
		IxtIndex result = null;
		
		// The probe exists only to be compared against the shared lists, so IxtIndex.equals
		// decides which entry matches the requested ids.
		IxtIndex index = new IxtIndex(indexid, findTable(tableid), 0, false, "", false);
		
		// Physical indexes are searched first, so when both lists hold an equal entry the physical
		// one is returned.
		if(_physicalindexes.contains(index) == true) {
			result = (IxtIndex) _physicalindexes.elementAt(_physicalindexes.indexOf(index));
		}
		else if(_virtualindexes.contains(index) == true) {
			result = (IxtIndex) _virtualindexes.elementAt(_virtualindexes.indexOf(index));
		}
		
		return result;
	}
	
    /** Get the Vector containing result rows for the execution of some sort of SQL query
    * that finds useless physical indexes.
    *
    */
	public Vector getPhysicalResults() throws SQLException {

		Vector result = new Vector();
		Vector results;

		PreparedStatement pstmt;
        ResultSet rs;
        
		// Computed once and cached; an empty result is computed again on the next call.
		if (_uselessIndexes.isEmpty()) {

            // Without a phase, GET_USELESS_PHYSICAL_SQL lists the indexes on tables the analysis
            // touched, minus those the latest phase kept. Each of its three placeholders takes
            // this analysis id.
            if (_lastPhase == null) {
                pstmt = _conn.prepareStatement(GET_USELESS_PHYSICAL_SQL);
                pstmt.setString(1, Long.toString(_id));
                pstmt.setString(2, Long.toString(_id));
                pstmt.setString(3, Long.toString(_id));
                rs = pstmt.executeQuery();
                results = getVectorFromResultSet(rs);
                rs.close();
                pstmt.close();
    
                Iterator resultsIterator = results.iterator();
    
                while (resultsIterator.hasNext()) {
                    Vector curResult = (Vector) resultsIterator.next();
                    // Row layout: 2 owner name, 3 index id, 4 table id. The index is expected in
                    // the shared lists loaded by loadDB, since findIndex returns null otherwise.
                    IxtIndex index = findIndex(((Number) curResult.get(3)).longValue(), ((Number) curResult.get(4)).longValue());
                    index.setCreator((String) curResult.get(2));
                    result.add(index);
                }
            } else {
                // With a phase, a physical index counts as removable when the phase's list does
                // not contain it, it is neither the PKEY index nor a key index, and some phase
                // index is on a table of the same name. Example: if the phase keeps ix2 on table
                // t, an unused ix1 on t is listed, but an unused index on table u with no phase
                // index is not.
                Vector lastPhaseIndexes;
                lastPhaseIndexes = _lastPhase.retrieveIndexes();
                Iterator physicalIt = _physicalindexes.iterator();
                
                while (physicalIt.hasNext()) {
                    IxtIndex physicalIndex = (IxtIndex) physicalIt.next();

                    if ((lastPhaseIndexes.contains(physicalIndex) == false) &&
                         !physicalIndex.getName().equals("PKEY") &&
                         !physicalIndex.isKey()) {

                        // Tables are compared by name, not by id, and the scan stops at the first
                        // phase index on the same table.
                        Iterator thisIt = lastPhaseIndexes.iterator();
                        boolean tableFound = false;

                        while (thisIt.hasNext()) {
                            IxtIndex thisIndex = (IxtIndex) thisIt.next();
                            tableFound = physicalIndex.getTable().getName().equals(thisIndex.getTable().getName());

                            if (tableFound == true)
                                break;
                        }
                        if (tableFound)
                            result.add(physicalIndex);
                    }
                }
            }

			// Cached for later calls; getUselessPhysicalIndexes and getUserScript read through
			// this cache.
			_uselessIndexes = result;
		}
		
		return _uselessIndexes;
	}
	
    /** Get a vector containing results for the log entries for the instance
    *
    * @param omit_workloadid true indicates that the workload ID should not be displayed
    *
    * @return Vector containing results
    */
    public Vector getLogResults(boolean omit_workloadid) throws SQLException { 

        PreparedStatement pstmt;
        
        ResultSet rs;
        
        StringBuffer sql;
        
        // The first call fixes the cached rows and their columns; later calls return them whatever
        // omit_workloadid says.
        if (_logResults.isEmpty()) {
            sql = new StringBuffer("select message_time, msg_type as \"Message Type\", ");
            
            // Leaving out workload_id moves log_message from the fourth to the third position of
            // each row.
            if (!omit_workloadid) {
                sql.append("workload_id, ");
            }
            
            sql.append("log_message");
    
            sql.append(" from dbo.ix_consultant_log where master_id = ? ");
            // DEBUG messages are excluded, and rows come back in message time order.
            sql.append(" and msg_type != 'DEBUG'");
            sql.append(" order by message_time ");
    
            pstmt = _conn.prepareStatement(sql.toString());
    
            // The id is bound as a string, as in the other prepared queries of this class.
            pstmt.setString(1, Long.toString(_id));
    
            rs = pstmt.executeQuery();
    
            Vector results = getVectorFromResultSet(rs);
    
            rs.close();
            pstmt.close();
            
            _logResults = results;
        }
        
        return _logResults;
    }

    /** Get the Vector containing result rows for the execution of some sort of SQL query
    * that finds queries used in the analysis.
    *
    */
	public Vector getQueryResults() throws SQLException {

        IxtQuery query;
        IxtConfiguration config;
        PreparedStatement pstmt;
        
        double afterCost;
        
        ResultSet rs;
        
		Vector result = new Vector(), results, discardedResults;
		
        // Computed once and cached; an empty result is computed again on the next call.
        if (_queriesUsed.isEmpty()) {
    
            // Without a phase, GET_QUERIES_SQL gives before and after costs for the latest phase,
            // and each of its three placeholders takes this analysis id.
            if (_lastPhase == null) {
                pstmt = _conn.prepareStatement(GET_QUERIES_SQL);
                pstmt.setString(1, Long.toString(_id));
                pstmt.setString(2, Long.toString(_id));
                pstmt.setString(3, Long.toString(_id));
                rs = pstmt.executeQuery();
                results = getVectorFromResultSet(rs);
                rs.close();
                pstmt.close();
                
                Iterator resultIt = results.iterator();
    
                while (resultIt.hasNext()) {
                    Vector curResult = (Vector) resultIt.next();
    
                    // Row layout: 0 text, 3 after cost, 6 phase id. Rows whose text has no loaded
                    // query are skipped.
                    query = findQuery((String) curResult.get(0));
                    
                    if (query == null) {
                        continue;
                    }
                    
                    afterCost = ((Double) curResult.get(3)).doubleValue();
                    
                    // The configuration holds only the after cost and an empty index list.
                    // setConfig receives it together with the phase id from the row.
                    config = new IxtConfiguration(query, afterCost, new Vector());
    
                    query.setConfig(((Number) curResult.get(6)).intValue(), config);
                }
                
                // The result holds every loaded query except the discarded ones, not only those
                // the SQL returned. removeAll matches entries through IxtQuery.equals.
                discardedResults = getDiscardedQueryResults();
                result = new Vector(_queries.values());
                result.removeAll(discardedResults);
            } else {
                // With a phase, queries come from the phase's instance, and discarded queries are
                // still left out.
                Iterator queryIt = _lastPhase.getInstance().getQueryIterator();
                discardedResults = getDiscardedQueryResults();

                while (queryIt.hasNext()) {
                    query = (IxtQuery) queryIt.next();

                    if (discardedResults.contains(query) == false) {
                        // Removing before adding keeps one copy of a query that the iterator
                        // yields twice, placed at its last position.
                        result.remove(query);
                        result.add(query);
                    }
                }
            }
            
            _queriesUsed = result;
        }
        	
		return _queriesUsed;
	}

    /** Get the Vector containing result rows for the execution of some sort of SQL query
    * that finds queries deleted from analysis.
    *
    */
	public Vector getDiscardedQueryResults() throws SQLException {
		
        PreparedStatement pstmt;
		Vector result = new Vector(), results;
		String text;
		
        ResultSet rs;
        
        IxtQuery query;
        
        // The discarded list always comes from the database, with or without a phase, and it is
        // cached once it is non-empty.
        if (_queriesDiscarded.isEmpty()) {

            pstmt = _conn.prepareStatement(GET_DISCARDED_QUERIES_SQL);
            pstmt.setString(1, Long.toString(_id));
            rs = pstmt.executeQuery();
            results = getVectorFromResultSet(rs);
            rs.close();
            pstmt.close();
            
            Iterator resultsIt = results.iterator();
            
            while (resultsIt.hasNext()) {
                Vector curResult = (Vector) resultsIt.next();
                // Row layout: 0 text, 1 text id. Texts that findQuery cannot match are skipped.
                text = (String) curResult.get(0);
                query = findQuery(text);
    
                if (query == null) {
                    continue;
                }
                
                // The query's text is set from the row, which is the same text whose hash found
                // it.
                query.setText(text);
                result.add(query);
            }
            
            _queriesDiscarded = result;
        }
        
		return _queriesDiscarded;
	}

    /** Get the Vector containing all IxtQuery objects representing data change queries (insert,
    * update, delete).
    *
    */
	public Vector getAffectedResults() {
        Vector queries;

        String type;
        
        IxtQuery query;

        Iterator queryIt;

        Vector dataChangeQueries = null;

        // Built once from the shared query map, with no database access, so loadQueries must run
        // first. Called earlier, it returns an empty Vector and tries again on the next call.
        if (_affectedResults.isEmpty()) {
            queries = new Vector(_queries.values());

            queryIt = queries.iterator();

            while (queryIt.hasNext()) {
                query = (IxtQuery) queryIt.next();

                type = query.getType();
                
                // Every query whose type is not SELECT is kept, for instance the UPDATE, INSERT
                // and DELETE types set by loadQueries.
                if (type.equals("SELECT") == false)
                    _affectedResults.add(query);
            }
        }
        
        return _affectedResults;
    }

    /** Get a vector of index names - these physical indexes were not chosen and
    * can be dropped
    *
    */
    public Vector getUselessPhysicalIndexes() throws SQLException {
        
        Vector vector = new Vector();
        
        // Names come from getPhysicalResults, so its phase-or-database choice and its cache apply
        // here too.
        Vector physicalResults = getPhysicalResults();

        Iterator physicalIt = physicalResults.iterator();

        while (physicalIt.hasNext()) {
            IxtIndex index = (IxtIndex) physicalIt.next();
            vector.add(index.getName());
        }

        return vector;
    }

    /** Get the number of analyzed queries for this analysis
     *
     */
     public int getNumberOfAnalyzedQueries() throws SQLException {

        // Sums getCount over the used queries, which exclude discarded ones, so the total reflects
        // the counts IxtQuery reports rather than the number of distinct queries.
        int count = 0;

        Vector queries = getQueryResults();
        
        Iterator iterator = queries.iterator();
        
        while (iterator.hasNext()) {
            IxtQuery query = (IxtQuery) iterator.next();
            count += query.getCount();
        }
        
        return count;
    }
    
    /** Get the SQL script needed to perform the analysis results - always empty,
    * see getUserScript()
    *
    */
	public String getScript() {
	
		return "";
	}

    /** Get the user-readable SQL script needed to perform the analysis results - this returns the
    * entire script - that is, it eliminates useless physical indexes as well as
    * creates the virtual indexes
    *
    */
    public String getUserScript(boolean promptDelete) throws SQLException {
        
        IxtElement element;
        IxtIndex index;

        String comment = new StringBuffer("/* Results of automatic index tuning for analysis ").append(_name).append(" */\n").toString();

        Iterator uselessIt, physicalIt, elementIt;
        
        StringBuffer sql = new StringBuffer(1000);
        
        sql.append(comment);
        
        // Physical results are fetched even when promptDelete is true, so their cache fills either
        // way; DROP statements are written only when promptDelete is false.
        uselessIt = getPhysicalResults().iterator();

        if (promptDelete==false) {
            while (uselessIt.hasNext()) {
    
                index = (IxtIndex) uselessIt.next();
    
                // Each useless index gives a blank line and then a statement such as DROP INDEX
                // "u"."t"."ix1"; where u is the owner and t the table.
                sql.append(new StringBuffer("\nDROP INDEX \"")
                           .append(index.getCreator())
                           .append("\".\"")
                           .append(index.getTable().getName())
                           .append("\".\"")
                           .append(index.getName())
                           .append("\";\n").toString());
            }
        }
        
        // Numbers start at 1 and advance only when a CREATE statement is written, giving names
        // such as ixc_a1_1 and ixc_a1_2 for analysis a1.
        int counter = 1;

        physicalIt = getIndexResults().iterator();

        while (physicalIt.hasNext()) {

            index = (IxtIndex) physicalIt.next();

            if (index.isVirtual() == false)
                continue;
                    
            sql.append("\nCREATE ");

            if (index.isClustered() == true)
                sql.append("CLUSTERED ");
            
            // For analysis a1, owner u, table t and elements c1 descending then c2, this writes
            // CREATE INDEX "ixc_a1_1" ON "u"."t" ( c1 DESC,c2 ); and CLUSTERED is placed before
            // INDEX when the index is clustered.
            sql.append(new StringBuffer("INDEX \""+"ixc_")
                                         .append(_name)
                                         .append("_")
                                         .append(Integer.toString(counter))
                                         .append("\" ON \"")
                                         .append(index.getCreator())
                                         .append("\".\"")
                                         .append(index.getTable().getName())
                                         .append("\" ( ")
                                         .toString());

            elementIt = index.getElementIterator();

            while (elementIt.hasNext()) {
                element = (IxtElement) elementIt.next();
                // Column names are written without quotes, and only a direction of -1 adds DESC.
                sql.append(element.getColumn().getName());
                if (element.getDirection() == -1)
                    sql.append(" DESC");
                if (elementIt.hasNext())
                    sql.append(",");
            }

            sql.append(" );\n");

            // A clustered index is followed by a REORGANIZE TABLE statement for its table.
            if (index.isClustered() == true)
                sql.append(new StringBuffer("REORGANIZE TABLE \"")
                                            .append(index.getCreator())
                                            .append("\".\"")
                                            .append(index.getTable().getName())
                                            .append("\";\n").toString());

            counter++;
        } 

        return new String(sql);
    }
    
    /** Fill in the cost data structures related to this analysis.
    *
    */
    private void _loadConfigs() throws SQLException {

        String sql;

        PreparedStatement pstmt;
        ResultSet rs;
        StringBuffer tempsql = new StringBuffer();
        Vector<IxtIndex> indexes;
        Iterator it;
        IxtIndex index;
        IxtConfiguration config;
        IxtQuery query;
        Vector result;
        Vector<IxtIndex> indexList;
        double cost;
        String text;

        // The analysis id is concatenated into the text, while the index id and table id are bound
        // once for each index. Each row links a query text to that query's score in the latest
        // phase.
        tempsql.append("select distinct qi.index_id, qi.table_id, current_score, qi.text_id, w.text from dbo.ix_consultant_query_phase qp, dbo.ix_consultant_query_index qi, dbo.ix_consultant_workload w ")
               .append(" where qi.phase_id = (select max(phase_id) from dbo.ix_consultant_query_phase where master_id = ")
               .append(Long.toString(_id)).append(" ) ")
               .append(" and qi.master_id = ").append(Long.toString(_id))
               .append(" and qi.text_id = qp.text_id ")
               .append(" and qi.text_id = w.text_id ")
               .append(" and qi.index_id = ? ")
               .append(" and qi.table_id = ? ");

        sql = tempsql.toString();

        // Configurations are attached only to the indexes returned by getIndexResults, so that
        // list is built first if needed.
        indexes = getIndexResults();
        it = indexes.iterator();

        while (it.hasNext()) {
            index = (IxtIndex) it.next();
            // Clearing first makes a reload replace the configurations rather than add to them.
            index.clearConfigurations();

            // A statement is prepared for each index and closed once its rows are read into
            // memory.
            pstmt = _conn.prepareStatement(sql);
            pstmt.setString(1, Long.toString(index.getID()));
            pstmt.setString(2, Long.toString(index.getTable().getID()));
            rs = pstmt.executeQuery();
            
            result = getVectorFromResultSet(rs);
            
            pstmt.close();

            Iterator resultIt = result.iterator();
            
            while (resultIt.hasNext()) {
                Vector curResult = (Vector) resultIt.next();

                // Row layout: 2 current score, 4 query text. The score must come back as a Double.
                cost = ((Double) curResult.get(2)).doubleValue();

                text = (String) curResult.get(4);
                query = findQuery(text);

                if (query == null) {
                    continue;
                }

                // Each configuration pairs the query and its score with a list holding only this
                // index.
                indexList = new Vector();
                indexList.add(index);
                                
                config = new IxtConfiguration(query, cost, indexList);

                index.addConfiguration(config);
            }
        }
        
        // Set only after every index is processed, so an exception part way leaves it false and
        // the next caller loads again.
        _configsLoaded = true;
    }
    
    /** Find all queries affected by creation of the specified virtual index
    * @param tableName the name of the table on whom the index is defined
    * @param columnString a comma delimited list of the columns that make up the index key
    * @return a Vector containing a list of all IxtQuery objects which may be affected by creation of the index
    */
    public Vector getAffectedQueries(String tableName, String columnString) throws SQLException {

        IxtQuery query;
        
        // Configurations load from the database only once and only when no phase is set; with a
        // phase, indexes keep whatever configurations they already hold.
        if ((_lastPhase == null) && (_configsLoaded == false)) {
            _loadConfigs();
        }

        Vector result = new Vector();
        // The table exists only to give the column probes a table with the requested name; its id
        // and other values are zero or empty.
        IxtTable table = new IxtTable(0, tableName, "", 0, 0);

        StringTokenizer token = new StringTokenizer(columnString, ",");

        while (token.hasMoreTokens()) {
            String colName = token.nextToken();
            // Each comma-separated name is matched through IxtColumn.equals against _columns. A
            // name not found there makes indexOf return -1, and elementAt then throws.
            IxtColumn InputColumn = new IxtColumn(0, colName, table);
            IxtColumn col = (IxtColumn) _columns.elementAt(_columns.indexOf(InputColumn));
            Iterator indexIt = col.getIndexes().iterator();

            while (indexIt.hasNext()) {
                IxtIndex index = (IxtIndex) indexIt.next();
                Iterator configIt = index.getConfigurations().iterator();

                while (configIt.hasNext()) {
                    IxtConfiguration config = (IxtConfiguration) configIt.next();
                    query = config.getQuery();
                    
                    // Removing then adding keeps one copy of each query, placed at its last
                    // occurrence across all columns and indexes.
                    result.remove(query);
                    result.add(query);
                }
            }
        } 

        return result;
    }

    /** Return the position of a given table/index pair in an vector containing all indexes ordered by table ID then internal index ID
    * @param tableid the ID of the table to find
    * @param indexid the ID of the index to find
    * @return the position of the specified index in the vector
    */
	private int getPositionInIndexList(Integer tableid, Integer indexid) throws SQLException {

        // The position is 1-based, and -1 means the pair was not found.
        int result = -1;
        
        StringBuffer stmt = new StringBuffer();
        stmt.append("select table_id, index_id from ix_consultant_index ");
        stmt.append(" where master_id = ").append(Long.toString(_id));
        stmt.append(" and phase_id = ( select max(phase_id) from ix_consultant_query_phase where master_id = ").append(Long.toString(_id)).append(" ) ");
        // Rows are ordered by table id, then index id, so the counter gives the pair's rank in
        // that order. Example: rows (3,1), (3,2), (5,1) give 2 for table 3, index 2.
        stmt.append(" order by table_id, index_id ");
        
        String sql = stmt.toString();
        Statement statement = _conn.createStatement();
        ResultSet rs = statement.executeQuery(sql);        
        
        int cntr = 0;

        while (rs.next()) {
            cntr++;
            
            if ((rs.getInt(1) == tableid.intValue()) &&
                (rs.getInt(2) == indexid.intValue())) {

                result = cntr;
                break;
            }
        }

        // Closing the Statement also closes its ResultSet under JDBC rules.
        statement.close();

		return result;
	}

    /** Find all indexes used by the specified query
    * @param query a String representing the SQL text of the query
    * @return a Vector containing a list of all IxtIndex objects used in the specified query
    */
    public Vector getIndexesUsed(String query) throws SQLException {

        // Same lazy configuration load as in getAffectedQueries, skipped when a phase is set.
        if ((_lastPhase == null) && (_configsLoaded == false)) {
            _loadConfigs();
        }
        
        IxtIndex index;

        Vector result = new Vector();
        
        Vector indexVector = getIndexResults();
        Iterator indexIt = indexVector.iterator();
        
        while (indexIt.hasNext()) {
            index = (IxtIndex) indexIt.next();
            
            Iterator configIt = index.getConfigurations().iterator();

            while (configIt.hasNext()) {
                IxtConfiguration config = (IxtConfiguration) configIt.next();
                // The match is by exact text equality with each configuration's query, so
                // whitespace differences prevent a match.
                if (config.getQuery().getText().equals(query)) {
                    // Removing then adding keeps one copy of an index that several configurations
                    // of the same query point to.
                    result.remove(index);
                    result.add(index);
                }
            }
        }

        return result;
    }
    
    /**
     * Creates one virtual index for each entry of indexes, using the entry at the same position of
     * types as the text between VIRTUAL and INDEX, so types must be at least as long as indexes.
     * It returns the matching DROP statements in the same order, ready for dropVirtualIndexes.
     */
    public Vector createVirtualIndexes(Vector indexes, Vector types, int maxNumConnections) throws SQLException {
        Statement stmt;
        Vector vec = new Vector();

        int size = indexes.size();

        for (int i = 0; i < size; i++) {
            String type = types.get(i).toString();
            IxtIndex index = (IxtIndex) indexes.get(i);
            // The analysis name passes through IxtIndex.identifierSubstring, and the index name
            // follows after an underscore, giving names of the form ixc_<shortened analysis
            // name>_<index name>.
            String name = new StringBuffer("ixc_").append(IxtIndex.identifierSubstring(this.toString())).append("_").append(index.getName()).toString();
            String creator = index.getCreator();
            String tableName = index.getTable().getName();
            String elements = index.elementsString();
            
            stmt = _conn.createStatement();
            // With type CLUSTERED, owner u and table t this runs CREATE VIRTUAL CLUSTERED INDEX
            // "name" ON "u"."t" ( elements ), where the elements come from elementsString.
            stmt.execute(new StringBuffer("CREATE VIRTUAL ").append(type).append(" INDEX \"").append(name).append("\" ON \"").append(creator).append("\".\"").append(tableName).append("\" ( ").append(elements).append(" )").toString());
            stmt.close();

            // If a CREATE throws, the exception propagates and the DROP statements gathered so far
            // are not returned.
            vec.add(new StringBuffer("DROP INDEX \"").append(creator).append("\".\"").append(tableName).append("\".\"").append(name).append("\"").toString());
        }
                    
        return vec;
    }

    /**
     * Runs each stored DROP text in order over one shared Statement; a null list does nothing.
     */
    public void dropVirtualIndexes(Vector indexes) throws SQLException {

        if (indexes == null)
            return;
        
        Statement stmt = _conn.createStatement();

        int size = indexes.size();
        
        for (int i=0; i<size; i++) {                    
            String sql = (indexes.get(i)).toString();

            // A failing drop is skipped so the remaining statements still run.
            try {
                stmt.execute(sql);
            } catch (SQLException e) {
                // a failure to drop a virtual index is ignored
            }
        }

        stmt.close();
        	
		return;
    }

    /**
     * Returns the plan as its non-blank text lines, or null when the plan is null or has no such
     * lines, so callers have to check for null rather than for an empty Vector.
     */
    public Vector getPlan(String queryText) throws SQLException {
        Vector planRows = null;

        Statement stmt = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();

        sql.append("select graphical_plan( '");
        int len = queryText.length();
        char ch;

        // Single quotes are doubled so the text stays inside the literal; whitespace is kept as
        // given, unlike in makeCanonical.
        for (int i = 0; i < len; i++) {
            ch = queryText.charAt(i);
            sql.append(ch);
            if (ch == '\'')
                sql.append(ch);
        }

        sql.append("'");
        sql.append(",1");
        sql.append(")");
            
        stmt = _conn.createStatement();
        rs = stmt.executeQuery(sql.toString());

        rs.next();
        Object graphicalPlanObj = rs.getObject(1);
        if(graphicalPlanObj != null) {
            String graphicalPlan = graphicalPlanObj.toString();
            // Splitting on both CR and LF means CRLF line ends add no extra tokens between lines.
            StringTokenizer tokenizer = new StringTokenizer(graphicalPlan, "\n\r");
            String nextToken;
            while(tokenizer.hasMoreTokens()) {
                nextToken = tokenizer.nextToken();
                // Lines holding only whitespace are dropped, and the Vector is created only when
                // the first real line is found.
                if (nextToken == null || nextToken.trim().length() == 0) continue;
                if (planRows == null) {
                    planRows = new Vector();
                }
                planRows.addElement(nextToken);
            }
        }
        if(rs != null) {
            try {rs.close();} catch(SQLException ex) {}
            rs = null;
        }
        stmt.close();
        return planRows;
    }

    /** Given the rating range, return a Vector containing two doubles - first
    * is the linear coefficient, second is the linear offset for computing
    * the table size score from the number of table pages.
    *
    */
    public Vector getTableSizeRatingLine(double min, double max) throws SQLException {
        
        ResultSet rs;

        PreparedStatement stmt;
        Vector v = new Vector();

        // Without a result row, coefficient 0 and offset max give every table the maximum score.
        double coeff = 0.0;
        double offset = max;

        stmt = _conn.prepareStatement(GET_MAXTABLEPAGES_SQL);
        stmt.setString(1, Long.toString(_id));
        stmt.setString(2, Long.toString(_id));
        rs = stmt.executeQuery();

        // The minimum is fixed at 0 pages, so the line runs from (0, min) to (largest page count,
        // max). Example: min 0, max 10 and 500 pages give coefficient 0.02 and offset 0, so a
        // 250-page table scores 5.
        if (rs.next()) {
            long mintablepages = 0;
            long maxtablepages = rs.getLong(1);
            
            // A largest page count of 0, which getLong also returns for a NULL maximum, leaves the
            // coefficient at 0 and makes the offset max.
            if ((maxtablepages - mintablepages) != 0)
                coeff = (max - min) / (maxtablepages - mintablepages);

            offset = max - (coeff * maxtablepages);
        }

        rs.close();

        stmt.close();

        v.add(new Double(coeff));
        v.add(new Double(offset));

        return v;
    }
    
    /**
     * Each row of currrow gives a table name at position 0 and a comma-separated column list at
     * position 1. The line maps 0 affected queries to min and the largest count to max.
     */
    public Vector getQueriesAffectedRatingLine(double min, double max, Vector currrow) throws SQLException {
        
        int numqueriesaffected = 0;

        int rows = currrow.size();
        int row;

        double mincost, maxcost, coeff, offset;

        Vector affectedqueries, result = new Vector();
        
        // Starting maxcost at -1 keeps the denominator non-zero even for an empty currrow, which
        // gives coefficient min-max and offset min.
        maxcost = -1.0;
        mincost = 0.0;

        coeff = 0.0;
        offset = max;

        for(row = 0; row < rows; row++) {

            // Each row calls getAffectedQueries, which may load configurations on its first use.
            affectedqueries = getAffectedQueries(((Vector)currrow.get(row)).get(0).toString(), ((Vector)currrow.get(row)).get(1).toString());
            
            if(affectedqueries != null) {
                numqueriesaffected = affectedqueries.size();
                if(numqueriesaffected > maxcost) {
                    maxcost = numqueriesaffected;
                }
            }
        }

        if(maxcost - mincost != 0)
            coeff = (max - min) / (maxcost - mincost);

        // Example: min 0, max 10 and a largest count of 4 give coefficient 2.5 and offset 0, so a
        // row affecting 2 queries scores 5.
        offset = max - (coeff * maxcost);

        result.add(new Double(coeff));
        result.add(new Double(offset));
        
        return result;
    }
    
    /**
     * Reads each row's update cost at position 7 and builds a falling line: cost 0 scores max, and
     * the largest cost scores min.
     */
    public Vector getUpdateCostRatingLine(double min, double max, Vector currrow) {
        double cost;

        int rows = currrow.size();
        int row;
        
        double mincost, maxcost, coeff, offset;

        Vector result = new Vector();
        
        maxcost = -1.0;
        mincost = 0.0;

        coeff = 0.0;
        offset = max;

        for(row = 0; row < rows; row++) {
            cost = ((Number) ((Vector)currrow.get(row)).get(7)).doubleValue();
            if(cost > maxcost) {
                maxcost = cost;
            }
        }

        // Dividing by mincost minus maxcost makes the coefficient negative. Example: min 0, max 10
        // and a largest cost of 5 give coefficient -2, so cost 2 scores 6.
        if(mincost - maxcost != 0)
            coeff = (max - min) / (mincost - maxcost);

        // With mincost fixed at 0 the offset is always max; when every cost is 0 the coefficient
        // stays 0 and all rows score max.
        offset = max - (coeff * mincost);

        result.add(new Double(coeff));
        result.add(new Double(offset));

        return result;
    }
    
    /**
     * Maps the range of benefits at position 6 onto min to max; null benefits are ignored.
     */
    public Vector getBenefitRatingLine(double min, double max, Vector currrow) {
        
        Object cost;

        int rows = currrow.size();
        int row;
            
        double mincost, maxcost, coeff, offset;

        Vector result = new Vector();
        
        maxcost = -1.0;
        mincost = 0.0;
        
        // true until the first non-null benefit has been taken as the maximum
        boolean keepgoing = true;

        coeff = 0.0;
        offset = max;

        for(row = 0; row < rows; row++) {
            cost = (Number) ((Vector)currrow.get(row)).get(6);

            if (cost != null) {
                double costd;
                
                costd = ((Number) cost).doubleValue();
                
                // The first non-null benefit always becomes the maximum, even below the starting
                // -1, so rows holding only large negative benefits still get their real maximum.
                if ((costd > maxcost) || keepgoing) {
                    maxcost = costd;
                    keepgoing = false;
                }
                
                // The minimum starts at 0 and only negative benefits lower it, so the lower end of
                // the line is never above 0.
                if ((costd) < mincost) {
                    mincost = costd;
                }
            }
        }

        // Example: benefits -20 and 30 with min 0 and max 10 give coefficient 0.2 and offset 4, so
        // -20 scores 0, 0 scores 4 and 30 scores 10. Equal extremes leave coefficient 0 and offset
        // max.
        if(maxcost - mincost != 0)
            coeff = (max - min) / (maxcost - mincost);

        offset = max - (coeff * maxcost);

        result.add(new Double(coeff));
        result.add(new Double(offset));
        
        return result;
    }
    
    /**
     * Deletes the given phase's rows of this analysis from the log, index column, query index,
     * index and query phase tables, then commits once. The id and phase number are concatenated
     * into each statement.
     */
    public void removePartialPhase(int phase) throws SQLException {
        Statement stmt;
        StringBuffer sql;

        stmt = _conn.createStatement();

        sql = new StringBuffer("delete from dbo.ix_consultant_log where master_id = ")
                                .append(this.getID())
                                .append(" and phase_id = ")
                                .append(phase);

        stmt.execute(sql.toString());

        sql = new StringBuffer("delete from dbo.ix_consultant_ixcol where master_id = ")
                                .append(this.getID())
                                .append(" and phase_id = ")
                                .append(phase);

        stmt.execute(sql.toString());

        sql = new StringBuffer("delete from dbo.ix_consultant_query_index where master_id = ")
                                .append(this.getID())
                                .append(" and phase_id = ")
                                .append(phase);

        stmt.execute(sql.toString());
        
        sql = new StringBuffer("delete from dbo.ix_consultant_index where master_id = ")
                                .append(this.getID())
                                .append(" and phase_id = ")
                                .append(phase);

        stmt.execute(sql.toString());

        sql = new StringBuffer("delete from dbo.ix_consultant_query_phase where master_id = ")
                                .append(this.getID())
                                .append(" and phase_id = ")
                                .append(phase);

        stmt.execute(sql.toString());

        _conn.commit();
        stmt.close();

    }
    
    /**
     * Counts phases through the highest phase id that has an INFO log entry reading Completed
     * phase.
     */
    public int getNumPhasesCompleted() throws SQLException {
        String sql = "select max(phase_id) from dbo.ix_consultant_log where master_id = ? and \"msg_type\" = 'INFO' and log_message = 'Completed phase'";
        ResultSet rs;
        PreparedStatement pstmt = _conn.prepareStatement(sql);
        pstmt.setString(1, Long.toString(_id));

        rs = pstmt.executeQuery();

        if (!rs.next()) {
            rs.close();
            pstmt.close();
            return 0;
        }
        
        // MAX over no matching rows still yields one row holding NULL, which getInt reads as 0, so
        // an analysis with no completed phase returns 0 here rather than through the branch above.
        int result = rs.getInt(1);
        
        rs.close();
        pstmt.close();
        
        return result;
    }
    
    /**
     * Returns the constant 0 and does not read _id; getID returns the analysis id.
     */
    public long getId() {
    
        return 0;
    }

    /**
     * Pairs a header Vector with a data Vector and keeps the given references without copying
     * them.
     */
    static public class TableDescriptor {

        Vector _data, _header;

        public TableDescriptor(Vector header, Vector data) {
            _data = data;
            _header = header;
        }
        
        public Vector getHeader() {
            return _header;
        }
        
        public Vector getData() {
            return _data;
        }
    }
    
    /**
     * Reads one row per column of every table from GET_TABLESCOLUMNS_SQL and builds tables,
     * columns and a PKEY index for each table. Row layout: 0 table id, 1 table name, 2 owner, 3
     * attribute value, 4 page count, 5 column id, 6 column name, 7 primary-key flag.
     */
    public void loadTablesColumns() throws SQLException {
        IxtIndex pkeyindex = null;
        HashMap pkeyindexes = new HashMap();
        IxtTable table;
        PreparedStatement pstmt;
        ResultSet rs;
        Vector result;

        pstmt = _conn.prepareStatement(GET_TABLESCOLUMNS_SQL);
        rs = pstmt.executeQuery();
        result = getVectorFromResultSet(rs);
        rs.close();
        pstmt.close();
        
        Iterator resultIt = result.iterator();
        
        while (resultIt.hasNext()) {
            Vector curResult = (Vector) resultIt.next();
            
            long tableID = ((Number) curResult.get(0)).longValue();
        
            // Rows repeat the table data for each column, so a table is created on its first row
            // and reused afterwards.
            table = findTable(tableID);

            // The attribute value arrives as text and is parsed into the minimum rows, 0 when
            // absent; a non-numeric value throws NumberFormatException.
            String minrows = (String) curResult.get(3);
            int minimumRows = minrows == null ? 0 : Integer.valueOf(minrows).intValue();

            if(table == null) {
                int rowcount = ((Number) curResult.get(4)).intValue();
                table = new IxtTable(tableID,
                                     (String) curResult.get(1),
                                     (String) curResult.get(2),
                                     minimumRows,
                                     rowcount);
                
                _tables.put(new Long(tableID), table);
                
                // Primary-key columns are appended to this PKEY index as their rows arrive.
                pkeyindex = new IxtIndex(0, table, 0, false, "PKEY", true);
                pkeyindexes.put(new Long(tableID), pkeyindex);
                
                // Tracks the largest page count seen, which getMaxTableSize reports.
                if(rowcount > _max_table_size) {
                    _max_table_size = rowcount;
                }
            }
                
            long columnID = ((Number) curResult.get(5)).longValue();
            String columnName = (String) curResult.get(6);
            boolean pkey = (((Number) curResult.get(7)).intValue() == 1);
            
            IxtColumn col = new IxtColumn(columnID, columnName, table);
            
            // Columns also go into the shared _columns list, which later lookups search through
            // IxtColumn.equals.
            _columns.add(col);
            table.addColumn(col);

            if(pkey)
                ((IxtIndex) pkeyindexes.get(new Long(tableID))).addElement( new IxtElement(col, 1));
        }

        Iterator pkeyIt = pkeyindexes.values().iterator();

        while (pkeyIt.hasNext()) {
            pkeyindex = (IxtIndex) pkeyIt.next();

            // Only tables with at least one primary-key column get their PKEY index registered,
            // both on the table and in the shared physical list.
            if(pkeyindex.getNumElements() > 0) {
                pkeyindex.getTable().addPhysicalIndex( pkeyindex );
                _physicalindexes.add( pkeyindex );
            }
        }
    }
    
    /**
     * Loads physical indexes with their columns, then virtual indexes with theirs, and flags the
     * clustered index of each kind per table. loadTablesColumns has to run first, since tables and
     * columns are looked up by id.
     */
    public void loadIndexes() throws SQLException {
        IxtTable table;
        
        IxtIndex index;

        ResultSet rs = IxtDB.runPhysicalIndexesQuery();
        
        while (rs.next()) {

            table = findTable(rs.getLong(2));
            // Physical rows: 1 index id, 2 table id, 3 index name; the last constructor argument
            // is true when column 4 equals 1.
            index = new IxtIndex(rs.getLong(1),
                                 table,
                                 0,
                                 false,
                                 rs.getString(3),
                                 rs.getInt(4)==1);
            
            table.addPhysicalIndex(index);
            _physicalindexes.add(index);
        }

        rs.close();

        // This pass also covers the PKEY indexes added by loadTablesColumns, since they sit in the
        // same shared list.
        Iterator indexIt = _physicalindexes.iterator();

        while (indexIt.hasNext()) {
            index = (IxtIndex) indexIt.next();

            rs = null;

            // Key indexes and other physical indexes read their columns through different IxtDB
            // queries; each result row gives the column id, then the direction.
            if(index.isKey() == true)                
                rs = IxtDB.runKeyIndexColumnsQuery(index.getTable().getID(), index.getID());
            else rs = IxtDB.runPhysicalIndexColumnsQuery(index.getTable().getID(), index.getID());
            
            while(rs.next()) {
                index.addElement(new IxtElement(index.getTable().findColumn(rs.getLong(1)), rs.getInt(2)));
            }

            rs.close();
        }
        
        Collection tables = _tables.values();

        Iterator tableIt = tables.iterator();

        while (tableIt.hasNext()) {
            table = (IxtTable) tableIt.next();

            // A table's cluster id names the index to flag as clustered; a zero id is skipped, and
            // an id with no matching index is ignored.
            if( table.getClusterID() != 0 ) {
                index = table.findPhysicalIndex( table.getClusterID() );
                if(index != null) {
                    index.setIsClustered( true );
                }
            }
        }

        rs = IxtDB.runVirtualIndexesQuery();
        
        while (rs.next()) {
            table = findTable(rs.getLong(1));
            // Virtual rows: 1 table id, 2 index id, 7 index name.
            index = new IxtIndex(rs.getLong(2),
                                 table,
                                 0,
                                 true,
                                 rs.getString(7),
                                 false);
            
            table.addVirtualIndex( index );
            _virtualindexes.add( index );
        }

        rs.close();
        
        indexIt = _virtualindexes.iterator();

        while (indexIt.hasNext()) {
            index = (IxtIndex) indexIt.next();
            
            rs = IxtDB.runVirtualIndexColumnsQuery(index.getTable().getID(), index.getID());
            
            while(rs.next()) {
                
                int direction = 0;
                // The column order arrives as a byte: 'A' gives ascending (1) and any other value
                // descending (-1). The column id is at position 4.
                if (rs.getByte(5) == 'A') {
                    direction = 1;
                } else {
                    direction = -1;
                }

                index.addElement(new IxtElement(index.getTable().findColumn(rs.getLong(4)), direction));
            }

            rs.close();
        }
        
        tables = _tables.values();

        tableIt = tables.iterator();

        while (tableIt.hasNext()) {
            table = (IxtTable) tableIt.next();

            // The same cluster id is also looked up among virtual indexes, so a table can have a
            // flagged index in each list.
            if( table.getClusterID() != 0 ) {
                index = table.findVirtualIndex( table.getClusterID() );
                if(index != null) {
                    index.setIsClustered( true );
                }
            }
        }
    }

    /**
     * Queries are keyed by the hash of their exact text, so texts differing in whitespace or case
     * do not match, and two texts with equal hashes share one key.
     */
    public IxtQuery findQuery(String text) {

        return (IxtQuery) _queries.get(new Integer(text.hashCode()));
    }

    /**
     * Runs once per instance, yet _queries is static, so loading for one analysis replaces the map
     * that every analysis sees.
     */
    public void loadQueries() throws SQLException {

        if (_queriesLoaded == true)
            return;

        IxtDB.setMasterID(_id);
        
        IxtQuery query;
        
        int numDuplicates=0, numQueries=0;

        // Single-letter type codes become type names; a code not listed here leaves the type null.
        HashMap types = new HashMap();
        
        types.put("S", "SELECT");
        types.put("U", "UPDATE");
        types.put("I", "INSERT");
        types.put("D", "DELETE");
        
        _queries.clear();

        ResultSet rs = IxtDB.runQueriesQuery();
        String text;
        String type;
        
        while (rs.next()) {
            // Query rows: 1 id, 2 type code, 3 and 4 doubles passed to IxtQuery, 5 text, 6
            // discarded flag.
            type = (String) types.get(rs.getString(2));
            text = rs.getString(5);

            query = new IxtQuery(rs.getLong(1),
                                 type,
                                 rs.getDouble(3),
                                 rs.getDouble(4),
                                 text);
            
            query.setDiscarded(rs.getBoolean(6));
            
            // A later query whose text has the same hash replaces the earlier one in the map, and
            // that replacement is counted in numDuplicates.
            if ((_queries.put(new Integer(text.hashCode()), query)) != null) {
                numDuplicates++;
            }
            
            numQueries++;
        }
        
        rs.close();
        
        // Workload rows: 2 id, 3 count, 4 text. Rows whose text has no loaded query are skipped.
        rs = IxtDB.runWorkloadQuery();

        while(rs.next()) {
            
            long queryID = rs.getLong(2);
            long counter = rs.getLong(3);
            
            query = findQuery(rs.getString(4));
            
            if (query == null) {
                continue;
            }
            
            query.addWorkloadItem(queryID, counter);
        }

        rs.close();

        // The flag is set before loadAffected runs, so if that throws, a repeated call does not
        // reload the queries.
        _queriesLoaded = true;

        loadAffected();    
    }

    /**
     * Links queries to the tables and columns they affect. Consecutive rows with the same text
     * reuse the previous lookup instead of hashing again.
     */
    void loadAffected() throws SQLException {
        IxtQuery query = null;
        
        ResultSet rs = IxtDB.runAffectedColumnsQuery();

        String text;

        while (rs.next()) {
            text = rs.getString(3);
            
            if ((query == null) ||
                (text.equals(query.getText()) == false)) {

                query = findQuery(text);
            }
            
            if (query == null) {
                continue;
            }
            
            IxtTable table = findTable(rs.getLong(1));
            long columnID = rs.getLong(2);
            // A column id of 0 marks a whole-table row; otherwise the column and the query are
            // linked in both directions.
            if (columnID == 0) {
                query.addAffectedTable(table);
            } else {
                IxtColumn col = table.findColumn(columnID);
                query.addAffectedColumn(col);
                col.addAffectedQuery( query );

                // The column is appended to _columns again, even when it is already listed there.
                _columns.add(col);
            }
        }

        rs.close();
    }

    // the ID of this analysis
    long _id;
    
    /**
     * Used for every statement; several methods commit on it after their updates.
     */
    Connection _conn;

    // List of virtual indexes recommended by the analysis
    Vector _indexesUsed;
    
    /**
     * Static, so all analyses share one map from Long table id to IxtTable.
     */
    static HashMap _tables = new HashMap();
    
    /**
     * Static list searched through IxtColumn.equals; the constructor and loadDB both reset it.
     */
    static Vector _columns = new Vector();

    /**
     * Static map from the Integer hash of a query's text to its IxtQuery, shared by all analyses.
     */
    static HashMap _queries = new HashMap();

    /**
     * Static lists searched by findIndex, physical before virtual.
     */
    static Vector _physicalindexes = new Vector(); 
    static Vector _virtualindexes = new Vector();
    
    // List of useless physical indexes found by the analysis
    Vector _uselessIndexes;
    
    // List of queries used in the analysis
    Vector _queriesUsed;
    
    // List of queries deleted from the analysis
    Vector _queriesDiscarded;

    // List of data-changing queries in the analysis
    Vector _affectedResults;

    // Log entries of the analysis
    Vector _logResults;

    // the name of this analysis
    String _name;
    
    // true if this analysis was generated during this invocation of IC
    boolean _wasSaved;

    /**
     * Kept exactly as the string passed to the constructor.
     */
    String _timestamp;
    
    /**
     * Largest page count seen by loadTablesColumns; starts at 0 and only grows.
     */
    int _max_table_size;
    
    /**
     * True once _loadConfigs has finished for this instance.
     */
    boolean _configsLoaded;
    
    /**
     * Guards loadQueries so that it runs once per instance.
     */
    private boolean _queriesLoaded;
    /**
     * Set by sendPhase; null means the result getters read from the database.
     */
    private IxtPhase _lastPhase;

    // index recommendations of the latest phase of an analysis
    private static final String GET_INDEXES_SQL = 
        "select sup.user_name, "
                + "st.table_name as \"Table\", "
                        + "list( STRING(sc.column_id) + '|' + sc.column_name + '|' + if iix.column_order = 'D' then 'DESC' else '' endif order by iix.sequence ) as \"Columns\", "
                        + "if is_clustered = 2 then 'CLUSTERED' else '' endif as \"Clustered\", "
                        + "if is_virtual = 1 then 'VIRTUAL' else 'PHYSICAL' endif as \"Type\", "
                        + "num_pages as \"Pages\", "
                        + "round(tool_relative_benefit, 0) as \"Relative Benefit\", "
                        + "\"Total Cost Benefit\" - \"Update Cost\" as \"Total Benefit\", "
                        + "round(tool_update_cost, 2) as \"Update Cost\", "
                        + "round(tool_total_benefit, 2) as \"Total Cost Benefit\", "
                        + "ii.table_id, "
                        + "ii.index_id "
                        + "from dbo.ix_consultant_index ii "
                        + "natural join "
                        + "(select index_id,table_id,column_id,column_order,sequence "
                        + "from dbo.ix_consultant_ixcol ic "
                        + "where ic.master_id = ? "
                        + "and ic.phase_id = ( select max(phase_id) from dbo.ix_consultant_query_phase where master_id = ? ) "
                        + "UNION "
                        + "select index_id,table_id,column_id,\"order\",sequence "
                        + "from SYS.SYSIXCOL) as iix "
                        + "join SYS.SYSTABLE st on ii.table_id = st.table_id "
                        + "join SYS.SYSUSERPERM sup on sup.user_id = st.creator "
                        + "join SYS.SYSCOLUMN sc on ii.table_id = sc.table_id and iix.column_id = sc.column_id "
                        + "where ii.master_id = ? "
                        + "and \"Total Cost Benefit\" is not NULL "
                        + "and ii.phase_id = ( select max(phase_id) from dbo.ix_consultant_query_phase where master_id = ? ) "
                        + "group by sup.user_name, \"table\", ii.table_id, ii.index_id, \"clustered\", \"Type\", num_pages, \"Relative Benefit\", \"Total Cost Benefit\", \"Update Cost\", \"Total Benefit\" "
        + " order by ii.table_id, ii.index_id; ";

    // physical indexes on the analyzed tables that the latest phase did not keep
    private static final String GET_USELESS_PHYSICAL_SQL = " select distinct table_name as \"Table\", index_name as \"Secondary Index\", sup.user_name, SYS.SYSINDEX.index_id, SYS.SYSINDEX.table_id " +
    " from SYS.SYSINDEX " +
    " join SYS.SYSTABLE on SYS.SYSINDEX.table_id = SYS.SYSTABLE.table_id " +
    " join SYS.SYSUSERPERM sup on sup.user_id = SYS.SYSTABLE.creator " +
    " where SYS.SYSINDEX.table_id in (select table_id from dbo.ix_consultant_query_index " + 
    " where master_id = ?) " +
    " and SYS.SYSTABLE.creator <> 3 and SYS.SYSTABLE.creator <> 0 " +
    

    " except " +

    " select distinct SYS.SYSTABLE.table_name as \"Table\", " +
    " SYS.SYSINDEX.index_name as \"Secondary Index\", " +
    " sup.user_name, " +
    " dbo.ix_consultant_index.index_id, " +
    " dbo.ix_consultant_index.table_id " +
    " from dbo.ix_consultant_index natural join SYS.SYSINDEX " +
    " join SYS.SYSTABLE on SYS.SYSINDEX.table_id = SYS.SYSTABLE.table_id " +
    " join SYS.SYSUSERPERM sup on sup.user_id = SYS.SYSTABLE.creator " +
    " where master_id = ? and phase_id = (select max(phase_id) from dbo.ix_consultant_query_phase where master_id = ?) ";
    
    // query costs before and after the latest phase of an analysis
    private static final String GET_QUERIES_SQL =
        " select text as \"Text\", iw.\"count\" * dt.\"count\" as \"Count\", \"Before\", \"After\", " +
        " \"Before\" - \"After\" as \"Difference\", dt.text_id, dt.phase_id" +
        " from ( " +
        " select iqt.text_id, count(iqt.text_id) as \"count\", iqt.no_tuner_score as \"Before\", iqp.current_score as \"After\", iqp.phase_id" +
        " from dbo.ix_consultant_query_phase iqp, dbo.ix_consultant_query_text iqt, dbo.ix_consultant_query_index iqi " +
        " where iqp.master_id = ? " +
        " and iqp.master_id = iqt.master_id " +
        " and iqp.text_id = iqt.text_id " +
        " and iqp.text_id = iqi.text_id " +
        " and iqp.phase_id = iqi.phase_id " +
        " and iqp.phase_id = (select max(phase_id) from dbo.ix_consultant_query_phase where master_id = ? ) " +
        " group by iqt.text_id, \"Before\", \"After\", iqp.phase_id" +
        " ) dt, dbo.ix_consultant_workload iw " +
        " where dt.text_id = iw.text_id " +
        " and iw.master_id = ? ";

    // discarded queries of an analysis
    private static final String GET_DISCARDED_QUERIES_SQL =
        " select text as \"Text\", text_id " +
        " from dbo.ix_consultant_workload iw " +
        " where iw.master_id = ? and iw.\"discarded\" is not NULL ";

    /**
     * Largest data plus extension page count among base tables that have an index with a total
     * benefit in the latest phase. Both placeholders take the analysis id, and MAX returns one row
     * even when no table qualifies.
     */
    private static final String GET_MAXTABLEPAGES_SQL = "select MAX(dt.\"TablePages\") " +
    "from (" +
        "select st.\"table_page_count\" + st.\"ext_page_count\" \"TablePages\" " +
        "from SYS.SYSTABLE st " + 
        "where st.table_type = 'BASE' and st.table_id " +
        "IN (" +
            "select DISTINCT ii.table_id " +
            "from dbo.ix_consultant_index ii " +
            "where master_id = ? " +
            "and ii.tool_total_benefit is not NULL " +
            "and ii.phase_id = ( select max(phase_id) from dbo.ix_consultant_query_phase where master_id = ? )" +
            ")" +
        " ) dt";

    /**
     * Returns one row per column of each table, with an optional attribute row joined on, leaving
     * out tables owned by two excluded user ids; loadTablesColumns lists the column positions.
     */
    private static final String GET_TABLESCOLUMNS_SQL = "" + 
        "SELECT t.table_id, " + 
			"t.table_name, " + 
			"u.user_name, " + 
			"a.attribute_value, " + 
			"t.table_page_count + t.ext_page_count, " + 
			"c.column_id, " + 
			"c.column_name, " + 
			"if c.pkey = 'Y' then 1 else 0 endif " + 
        "FROM SYS.SYSTABLE t left outer join SYS.SYSATTRIBUTE a on a.object_id = t.table_id and a.attribute_id = 2 " + 
        		"join SYS.SYSCOLUMN c on c.table_id = t.table_id " + 
        		"join SYS.SYSUSERPERM u on u.user_id = t.creator and u.user_id <> 0 and u.user_id <> 3";
}
