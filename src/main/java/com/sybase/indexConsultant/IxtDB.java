package com.sybase.indexConsultant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;

/**
 * Creates index information set for Index Tool & 
 * Handles various canned queries made by tuner model
 */
public class IxtDB {
	//shared statement used by the canned queries
	static Statement _stmt = null;
	//set by setMasterID and getNewMasterID;
	//kept as a String since it is only used to build SQL
	static String _masterIDString;

	

	/**
	 * This or getNewMasterID must run before any query filtering on master_id, because
	 * _masterIDString is appended as is. If it was never set, StringBuffer writes the text "null"
	 * into the SQL.
	 */
	public static void setMasterID(long newID){
		_masterIDString = String.valueOf(newID);
	}
	
	
	public static void setStatement( Statement stmt )
	{
		// The statement being replaced is closed first. Passing in the statement already held
		// therefore closes it before it is stored again.
		if( _stmt != null )
			try { _stmt.close(); } catch( SQLException e ) {}
		_stmt = stmt;
	}
	public static Statement getStatement()
	{
		return _stmt;
	}
	
	public static ResultSet runTableQuery() throws SQLException
	{
		// The outer join keeps tables that have no attribute 2 row, leaving attribute_value null.
		// The last column is table pages plus extension pages.
		String TABLE_QUERY =
			"select distinct table_id, table_name, user_name, attribute_value, "+ 
		    "table_page_count + ext_page_count " +
		    " from SYS.SYSTABLE st join SYS.SYSUSERPERM sup on st.creator=sup.user_id " +
		    "left outer join SYS.SYSATTRIBUTE sa on sa.object_id = st.table_id and " +
		    "attribute_id = 2 order by table_id";
		
		return _stmt.executeQuery( TABLE_QUERY );

	}
	
	
	public static ResultSet runTableSizeQuery( long tableID ) throws SQLException
	{
		String TABLE_QUERY =
			new StringBuffer( "select \"table_page_count\" + \"ext_page_count\" \"npages\" from SYS.SYSTABLE where table_id = " ).append( tableID ).toString();

		return _stmt.executeQuery( TABLE_QUERY );

	}

	/**
	 * Lists the indexes and foreign keys whose creator is neither 0 nor 3.
	 */
	public static ResultSet runPhysicalIndexesQuery() throws SQLException
	{
		// Column 4 tells the two kinds apart: 0 for an index, 1 for a foreign key. UNION also
		// drops duplicate rows.
		final String INDEX_QUERY =
	     "select index_id, table_id, index_name, 0 " +
	     "from SYS.SYSINDEX si " +
	     "where si.creator <> 0 and si.creator <> 3 " +
	     "UNION " +
	     "select fk.foreign_key_id, fk.foreign_table_id, fk.role, 1 " +
	     "from SYS.SYSFOREIGNKEY fk, SYS.SYSTABLE st " +
	     "where fk.foreign_table_id = st.table_id and st.creator <> 0 and st.creator <> 3";
	
		return _stmt.executeQuery( INDEX_QUERY );			
	}
	
	public static ResultSet runVirtualIndexesQuery() throws SQLException
	{
		final String virtualIndQuery = "call dbo.sa_virtual_sysindex()";
		return _stmt.executeQuery( virtualIndQuery );			
	}
	
	/**
	 * Estimates the number of physical pages of the index.
	 * 
	 * @param nrows
	 *            The number of rows in the table.
	 * @param npages
	 *            The number of physical pages of the leaf pages of an index.
	 * @param nlevels
	 *            The depth of the index tree.
	 * @return The number of physical pages used by the index.
	 */
	public static int estimateNumberPages( int nrows, int npages, int nlevels )
	{
		// Worked example: nrows 10000, npages 100, nlevels 3 gives a ratio of 100. The loop adds
		// 100 and drops to 1 page with i = 2. Adding the root makes 101, and scaling by nlevels /
		// i = 3/2 returns 151. i counts the levels walked, including the root.
		int i = 1;
		int allpages = 0;
		int intpages = npages;

		// A single-level index, or one with no leaf pages, is returned unchanged, so npages 0
		// yields 0.
		if( ( nlevels == 1 ) || ( npages == 0 ) ) {
			return intpages;
		}

		/* Estimate the average ratio of nodes to parents */
		double ratio = (double) nrows / npages;
		

		// With a ratio of 1 or less, dividing never shrinks intpages, so the loop below would not
		// end. The leaf page count is returned instead.
		if( ratio <= 1 ) {
			return intpages;
		}

		// Each pass estimates the next level up by dividing by the ratio. The int cast truncates,
		// so the walk stops once a level reaches 1 or 0 pages.
		while( intpages > 1 ) {
			allpages += intpages;
			intpages = (int) ( intpages / ratio );
			i++;
		}

		/* Add in the root node */
		allpages++;

		/* If the index is too deep then adjust for the error */
		int realpages = (int) ( allpages * ( (double) nlevels / (double) i ) );

		return realpages;
	}
	
	
	/**
	 * returns index stats: number of pages
	 * 
	 * @param index_name
	 *            The name of the index.
	 * @return The estimated number of pages, or 1 if no statistics were found.
	 * @throws SQLException
	 */
	public static int getPhysicalIndexStats( String index_name )
		throws SQLException
	{
		// 1 is the result when no statistics pair is found.
		int npages = 1;
		
		ResultSet rs = _stmt.executeQuery(
					  new StringBuffer( "select st.count,sa.attribute_value from " )
					 .append( "(SYS.SYSATTRIBUTE sa " )
					 .append( "join SYS.SYSINDEX si on " )
					 .append( "sa.object_id = si.table_id and " )
					 .append( "sa.sub_object_id1 = si.index_id) " )
					 .append( "join " )
					 .append( "SYS.SYSTABLE st on " )
					 .append( "st.table_id = si.table_id " )
					 .append( "where sa.object_type = 'I' " )
					 .append( "and (sa.attribute_id = 4 " )
					 .append( "or sa.attribute_id = 5) " )
					 .append( "and si.index_name = '" ).append( escapeSql( index_name ) ).append( "' " )
					 .append( "order by st.table_id,si.index_id,sa.attribute_id" )
					 .toString());

		// Rows are ordered by attribute_id, so the first row's value (attribute 4) is passed as
		// leaf pages and the second's (attribute 5) as the level count. A name with no match, or
		// with only one row, keeps the default of 1. Only the first two rows are read, so when
		// several tables hold an index of this name the lowest table_id wins.
		if( rs.next() ) {
			int rows = rs.getInt( 1 );
			int leafPages = rs.getInt( 2 );

			if( rs.next() ) {
				npages = estimateNumberPages( rows, leafPages, rs.getInt( 2 ) );
			}

		}
		rs.close();

		return npages;
	}
	
	/**
	 * returns total number of physical index pages created
	 * 
	 * @param aConn
	 *            Connection needs to be in unchained mode and an open
	 *            connection to use
	 * @throws SQLException
	 */
	public static int getNumberPhysicalIndexPages( Connection aConn )
		throws SQLException
	{
		Statement stmt = aConn.createStatement();

		int sumUsed = 0;
		int indexCount = 0;
		int sysIndexExtra = 0;

		ResultSet rs_pages = stmt.executeQuery(
						  new StringBuffer( "select st.count,sa.attribute_value from " )
						 .append( "(SYS.SYSATTRIBUTE sa " )
						 .append( "join SYS.SYSINDEX si on " )
						 .append( "sa.object_id = si.table_id and " )
						 .append( "sa.sub_object_id1 = si.index_id) " )
						 .append( "join " )
						 .append( "SYS.SYSTABLE st on " )
						 .append( "st.table_id = si.table_id " )
						 .append( "where sa.object_type = 'I' " )
						 .append( "and (sa.attribute_id = 4 " )
						 .append( "or sa.attribute_id = 5) " )
						 .append( "order by st.table_id,si.index_id,sa.attribute_id" )
						 .toString());

		int rows, npages;
		// Rows are consumed in pairs, attribute 4 then attribute 5 of the same index, relying on
		// the ORDER BY. A trailing unpaired row ends the loop without being counted.
		while( rs_pages.next() ) {
			rows = rs_pages.getInt( 1 );
			npages = rs_pages.getInt( 2 );

			if( !rs_pages.next() )
				break;

			sumUsed += estimateNumberPages( rows, npages, rs_pages.getInt( 2 ) );
			indexCount++;
		}
		rs_pages.close();

		rs_pages = stmt.executeQuery( "select count from SYS.SYSTABLE where table_name = 'SYSINDEX'" );

		// Each SYSINDEX entry beyond the paired indexes adds one page; for example, a count of 12
		// with 9 paired indexes adds 3. A count at or below indexCount adds nothing.
		if( rs_pages.next() ) {
			npages = rs_pages.getInt( 1 );
			if( npages > indexCount )
				sumUsed += npages - indexCount;
		}
		rs_pages.close();

		stmt.close();

		return sumUsed;
	}
	
	
	/**
	 * returns database page size
	 * 
	 * @param aConnection
	 *            Connection needs to be in unchained mode and an open
	 *            connection to use
	 * @throws SQLException
	 */
	public static int getPageSize( Connection aConnection )
	throws SQLException
		{
	  Statement stmt = aConnection.createStatement();
	  PreparedStatement ps = null;
	  final String PAGESIZE_QUERY = "SELECT db_property( 'PageSize' )";
	  final String PAGESIZE_PARM_QUERY = "SELECT db_property( 'PageSize', ? )";
	  final String SHORT_NAME_QUERY = "SELECT property('name')";
	
	  /* Use the short name if available */
	  boolean fetchedShortName = true;
	  String shortName = null;
	  ResultSet rs = null;
	  try {
			rs = stmt.executeQuery(SHORT_NAME_QUERY);
			rs.next();
			shortName = getColumnString(rs, 1);
			rs.close();
	  } catch (SQLException e) {
			/* Cannot fetch short name */
			fetchedShortName = false;
	  }
	
	  // The name is bound as a parameter, so it needs no quoting. If fetching it threw, the page
	  // size is asked for without a name.
	  if (fetchedShortName && (shortName != null)) {
			ps = aConnection.prepareStatement(PAGESIZE_PARM_QUERY);
			ps.setString(1, shortName);
			rs = ps.executeQuery();
	  } else {
			rs = stmt.executeQuery(PAGESIZE_QUERY);
	  }
	
	  rs.next();
	  int pageSize = rs.getInt(1);
	  rs.close();
	  stmt.close();
	  if (ps != null) ps.close();
	
	  return pageSize;
	}
    
    
	
	/**
	 * returns database total table pages
	 * 
	 * @param aConnection
	 *            Connection needs to be in unchained mode and an open
	 *            connection to use
	 * @throws SQLException
	 */
	public static int getNumberTablePages( Connection aConnection )
		throws SQLException
	{
		Statement stmt = aConnection.createStatement();
		ResultSet rs_pages = stmt.executeQuery( "SELECT sum(table_page_count) FROM SYS.SYSTABLE" );

		// -1 is returned only when the query yields no row.
		int tablePages = -1;
		if( rs_pages.next() ) {
			tablePages = rs_pages.getInt( 1 );
		}
		rs_pages.close();
		stmt.close();

		return tablePages;
	}

	/**
	 * Get the connection id
	 * 
	 * @param aConn
	 *            The connection.
	 * @return The connection number.
	 * @throws SQLException
	 */
	public static long getConnectionId( Connection aConn ) throws SQLException
	{
		Statement stmt = aConn.createStatement();
		ResultSet rs = stmt.executeQuery( "SELECT connection_property( 'Number' )" );
		rs.next();
		long id = rs.getLong( 1 );
		rs.close();
		stmt.close();
		return id;
	}
	
	
	/**
	 * Run a script. Need to commit before executing the script since the script
	 * might do a rollback and we do not want this to rollback any previous
	 * statements.
	 * 
	 * @param aConn
	 *            The connection.
	 * @param script
	 *            The script to run.
	 * @throws SQLException
	 */
	public static void runScript( Connection aConn, String script ) throws SQLException
	{
		// commit since don't want to rollback any previous statements
		aConn.commit();

		Statement stmt = aConn.createStatement();
		stmt.execute( script );

		// make sure the commit/rollback go through
		aConn.commit();

	}
	
	
	public static boolean runIndexConsultantTablesCheck( Connection aConn ) throws SQLException
	{
		ResultSet rs =
			aConn.createStatement().executeQuery(
										  "select table_name from " +
										  "SYS.SYSTABLE where " +
										  " (table_name = 'ix_consultant_affected_columns' or " +
										  "\ttable_name = 'ix_consultant_index' or " +
										  "\ttable_name = 'ix_consultant_ixcol' or " +
										  "\ttable_name = 'ix_consultant_log' or " +
										  "\ttable_name = 'ix_consultant_master' or " +
										  " table_name = 'ix_consultant_query_index' or " +
										  " table_name = 'ix_consultant_query_phase' or " +
										  " table_name = 'ix_consultant_query_text' or " +
										  " table_name = 'ix_consultant_capture' or " +
										  " table_name = 'ix_consultant_workload') and " +
										  " creator = (select user_id from SYS.SYSUSERPERM where user_name = 'dbo') " );
		int count = 0;
		while( rs.next() )
			count++;

		// True only when all ten tables exist with dbo as creator.
		return ( count == 10 );
	}
	
	
	/**
	 * Get the physical index columns.
	 * 
	 * @param tableID
	 *            The table id.
	 * @param indexID
	 *            The index id.
	 * @return The ResultSet.
	 * @throws SQLException
	 */
	public static ResultSet runPhysicalIndexColumnsQuery( long tableID, long indexID ) throws SQLException
	{
		// 'A' maps to 1 and every other order to -1.
		String INDEX_COLUMNS_QUERY =
			new StringBuffer( "select column_id, if \"order\" = 'A' then 1 else -1 endif from SYS.SYSIXCOL where table_id = " )
				.append( Long.toString( tableID ) )
					.append( " and index_id = " )
						.append( Long.toString( indexID ) )
							.append( " order by sequence" )
						.toString();
		return _stmt.executeQuery( INDEX_COLUMNS_QUERY );
	}
	
	/**
	 * Get the virtual index columns.
	 * 
	 * @param tableID
	 *            The table ID.
	 * @param indexID
	 *            The index ID.
	 * @return The ResultSet.
	 * @throws SQLException
	 */
	public static ResultSet runVirtualIndexColumnsQuery( long tableID, long indexID ) throws SQLException
	{
		final String virtualIndColQuery = "call dbo.sa_virtual_sysixcol()";
		return _stmt.executeQuery( virtualIndColQuery );
	}
	
	
	/**
	 * Get the columns of the key constraint.
	 * 
	 * @param foreignTableID
	 *            The foreign table ID.
	 * @param foreignKeyID
	 *            The foreign key ID.
	 * @return The ResultSet.
	 * @throws SQLException
	 */
	public static ResultSet runKeyIndexColumnsQuery( long foreignTableID, long foreignKeyID ) throws SQLException
	{
		// Every key column is reported with order 1, sorted by the primary column it refers to.
		String KEY_COLUMNS_QUERY =
			new StringBuffer( "select foreign_column_id, 1 " )
				.append( " from SYS.SYSFKCOL where foreign_table_id = " )
					.append( Long.toString( foreignTableID ) )
						.append( " and foreign_key_id = " )
							.append( Long.toString( foreignKeyID ) )
								.append( " order by primary_column_id " )
							.toString();
		return _stmt.executeQuery( KEY_COLUMNS_QUERY );
	}
	
	
	public static ResultSet runColumnsQuery( long tableID ) throws SQLException
	{
		String COLUMNS_QUERY =
			new StringBuffer( "select column_id, column_name, if pkey = 'Y' then 1 else 0 endif " )
				.append( " from SYS.SYSCOLUMN where table_id = " )
					.append( Long.toString( tableID ) )
						.append( " order by column_id" )
					.toString();

		return _stmt.executeQuery( COLUMNS_QUERY );
	}
	
	/**
	 * Get a list of queries from Index Consultant
	 * 
	 * @return A query ResultSet
	 */
	public static ResultSet runQueriesQuery() throws SQLException
	{
		String QUERIES_QUERY =
			new StringBuffer( "select qt.text_id, query_type, no_tuner_score, " )
				.append( " num_rows_affected, text, discarded from dbo.ix_consultant_query_text qt, dbo.ix_consultant_workload w where qt.master_id = ")
					.append( _masterIDString )
						.append( " and w.master_id = " )
							.append( _masterIDString )
								.append( " and qt.text_id = w.text_id ")
									.append( " order by qt.text_id")
						.toString();

		return _stmt.executeQuery( QUERIES_QUERY );
	}
	
	public static ResultSet runWorkloadQuery() throws SQLException
	{
		String WORKLOAD_QUERY =
			new StringBuffer( "select text_id, workload_id, count, text from dbo.ix_consultant_workload" )
				.append( " where discarded is null and text_id is not null " )
					.append( " and master_id = " )
						.append( _masterIDString )
				.toString();

		return _stmt.executeQuery( WORKLOAD_QUERY );
	}
	
	
	/**
	 * Get a list of configurations from Index Consultant
	 * 
	 * @param phaseID
	 *            The phase ID.
	 * @param textID
	 *            The query text ID.
	 * @return A query ResultSet
	 */
	public static ResultSet runConfigurationsQuery( int phaseID, long textID ) throws SQLException
	{
		String CONFIGURATIONS_QUERY =
			new StringBuffer( "select distinct qi.index_id, qi.table_id, num_pages, qp.current_score, is_clustered, cluster_score, is_virtual" )
				.append( " from dbo.ix_consultant_query_phase qp " )
					.append( " natural join dbo.ix_consultant_query_index qi " )
						.append( " natural join dbo.ix_consultant_index i " )
							.append( " left outer join SYS.SYSINDEX s " )
								.append( " on s.table_id = qi.table_id " )
									.append( " and s.index_id = qi.index_id " )
										.append( " where qi.phase_id = " )
											.append( Integer.toString( phaseID ) )
												.append( " and qi.text_id = " )
													.append( Long.toString( textID ) )
														.append( " and qi.master_id = " )
															.append( _masterIDString )
																.toString();

		return _stmt.executeQuery( CONFIGURATIONS_QUERY );
	}
	
	public static ResultSet runIndexColumnsQuery( int phaseID, long tableID, long indexID ) throws SQLException
	{
		// 'A' maps to 1, 'I' to 0 and anything else to -1. The physical column query has no 0
		// case.
		String INDEX_COLUMNS_QUERY =
			new StringBuffer( "select column_id, " )
				.append( "if column_order = 'A' then 1 " )
					.append( " else if column_order = 'I' then 0 else -1 endif endif" )
						.append(  " from dbo.ix_consultant_ixcol i " )
							.append( " where phase_id = " )
								.append( Integer.toString( phaseID ) )
									.append( " and i.table_id = " )
											.append( Long.toString( tableID ) )
											.append( " and index_id = " )
												.append( Long.toString( indexID ) )
													.append( " and master_id = " )
														.append( _masterIDString )
														.append( " order by sequence" )
														
					.toString();
		return _stmt.executeQuery( INDEX_COLUMNS_QUERY );
	}
	
	
	/**
	 * Get a list of table columns from Index Consultant
	 * 
	 * @return A ResultSet.
	 */
	public static ResultSet runAffectedColumnsQuery() throws SQLException
	{
		// A null column_id is reported as 0.
		String AFFECTED_COLUMNS_QUERY =
			new StringBuffer( "select ac.table_id, " )
				.append( " if ac.column_id is NULL then 0 else column_id endif, " )
					.append( " w.text " )
						.append( " from dbo.ix_consultant_affected_columns ac, dbo.ix_consultant_workload w " )
							.append( " where ac.master_id = " )
								.append( _masterIDString )
									.append( " and ac.text_id = w.text_id " )
										.toString();

		return _stmt.executeQuery( AFFECTED_COLUMNS_QUERY );
	}
	
	public static ResultSet runLogQuery() throws SQLException
	{
		// DEBUG entries, such as those written by debug(), are filtered out here.
		String LOG_QUERY =
			new StringBuffer( "select message_time, phase_id, workload_id, msg_type, sql_code, log_message" )
				.append( " from dbo.ix_consultant_log where msg_type != 'DEBUG' and master_id = " )
					.append( _masterIDString )
						.append( " order by message_time" )
		.toString();

		return _stmt.executeQuery( LOG_QUERY );
	}
	
	public static void runDiscardWorkloadItemsStatement( Iterator aDiscardedQueryIt ) throws SQLException
	{
		StringBuffer queryList = new StringBuffer( "" );
		int num = 0;
		
		// first build the list of text ids
		queryList.append( "(" );
		while( aDiscardedQueryIt.hasNext() ) {
			// A comma goes before every ID but the first, giving for example (3,7,9).
			if( num > 0 ) {
				queryList.append( "," );
			}
	
			IxtQuery ixtq = (IxtQuery) aDiscardedQueryIt.next();
			
			queryList.append( ixtq.getID() );
			num++;
		}
		queryList.append( ")" );
	
		String DISCARD_WORKLOAD_ITEMS_STATEMENT =
			
			new StringBuffer( "update dbo.ix_consultant_workload set discarded = 1 " )
				.append( " where text_id in " )
					.append( new String( queryList ) )
						.append( " and master_id = " )
							.append( _masterIDString )
				.toString();
	
		_stmt.execute( DISCARD_WORKLOAD_ITEMS_STATEMENT );
	}
	
	public static void runRecommendIndexesStatement( long minimalImpact, int analysisTimeH, boolean includeExistingIndexes, boolean resumeLastAnalysis ) throws SQLException
	{
		String includeExistingIndexesFlag = "0";
		String resumeLastAnalysisFlag = "0";
	
		// The procedure receives these flags as 1 or 0.
		if( includeExistingIndexes ) {
			includeExistingIndexesFlag = "1";
		}
		if( resumeLastAnalysis ) {
			resumeLastAnalysisFlag = "1";
		}
	
		String RECOMMEND_INDEXES =
			new StringBuffer( "call dbo.sa_recommend_indexes( " )
				.append( Long.toString( minimalImpact ) )
					.append( ", " )
						.append( Integer.toString( analysisTimeH ) )
							.append( ", " )
								.append( includeExistingIndexesFlag )
									.append( ", " )
										.append( resumeLastAnalysisFlag )
											.append( " )" )
										.toString();

		// record the call in the log
		debug( new StringBuffer( "Executing: " ).append( RECOMMEND_INDEXES ).toString() );
		// The call is logged, and that log entry committed by putMessage, before the procedure
		// runs.
		_stmt.execute( RECOMMEND_INDEXES );
	}
	
	public static void runTruncateStatement() throws SQLException
	{
		String TRUNCATE_STATEMENT =
			new StringBuffer( "call dbo.sa_remove_index_consultant_analysis( ")
			.append( _masterIDString )
			.append( ")" )
			.toString();
	
		_stmt.execute( TRUNCATE_STATEMENT );
	}
	
	public static void runStopIndexTuningStatement() throws SQLException
	{
		String STOP_INDEX_TUNING_STATEMENT = "call dbo.sa_stop_index_consultant()";
		
		_stmt.execute( STOP_INDEX_TUNING_STATEMENT );
	}
	
	public static void runDisableIndexStatement( String ownerName, String tableName, String indexName ) throws SQLException
	{
		String DISABLE_INDEX_STATEMENT =
			new StringBuffer( "call dbo.sa_disable_index( '" )
				.append( escapeSql( ownerName ) )
					.append( "', '" )
						.append( escapeSql( tableName ) )
							.append( "', '" )
								.append( escapeSql( indexName ) )
									.append( "' )" )
									.toString();
		_stmt.execute( DISABLE_INDEX_STATEMENT );
	}
	
	public static void runUpdateIndexTable( int phaseID, long tableID,
										long indexID, boolean clustered, double totalBenefit, double updateCosts )
		throws SQLException
	{
		// Only a clustered index touches is_clustered, setting it to 2. Otherwise the column keeps
		// its current value.
		String clusteredUpdate = "";
		if( clustered ) {
			clusteredUpdate = ", is_clustered = 2";
		}

		// Relative benefit is set to 1 here; runRelativeBenefitUpdateIndexTable can overwrite it
		// for the same master, phase, table and index.
		String UPDATE_INDEX_TABLE =
			new StringBuffer( "update dbo.ix_consultant_index set tool_total_benefit = " )
				.append( Double.toString( totalBenefit ) )
					.append( ", tool_update_cost = " )
						.append( Double.toString( updateCosts ) )
							.append( ", tool_relative_benefit = 1" )
								.append( clusteredUpdate )
									.append( " where master_id = " )
										.append( _masterIDString )
											.append( " and phase_id = " )
												.append( Integer.toString( phaseID ) )
													.append( " and table_id = " )
														.append( Long.toString( tableID ) )
															.append( " and index_id = " )
																.append( Long.toString( indexID ) )
																.toString();
		_stmt.execute( UPDATE_INDEX_TABLE );
		// Each update is committed at once, so every index row is saved independently of the
		// others.
		_stmt.getConnection().commit();
	}
	
	public static void runRelativeBenefitUpdateIndexTable( int phaseID,
										long tableID, long indexID, double relativeBenefit )
		throws SQLException
	{	
		String UPDATE_INDEX_TABLE =
			new StringBuffer( "update dbo.ix_consultant_index set tool_relative_benefit = " )
				.append( Double.toString( relativeBenefit ) )
					.append( " where master_id = " )
						.append( _masterIDString )
							.append( " and phase_id = " )
								.append( Integer.toString( phaseID ) )
									.append( " and table_id = " )
										.append( Long.toString( tableID ) )
											.append( " and index_id = " )
												.append( Long.toString( indexID ) )
													.toString();
		_stmt.execute( UPDATE_INDEX_TABLE );
		_stmt.getConnection().commit();
	}
	
	/**
	 * Get the String from the ResultSet.
	 * 
	 * @param resultSet
	 *            The ResultSet.
	 * @param column
	 *            The column containing the text.
	 * @return A String, empty if the value is null.
	 * @throws SQLException
	 */
	public static String getColumnString( ResultSet resultSet, int column )
		throws SQLException
	{
		String label = resultSet.getString( column );
	
		if( label != null ) {
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
			// trim CHAR columns, or any column when no metadata is available
			if( ( resultSetMetaData == null ) || ( resultSetMetaData.getColumnType( column ) == Types.CHAR ) ) {
				label = label.trim();
			}
		}
		else
			label = "";
		return label;
	}
	
	/**
	 * Retrieves master ID to use in Index Consultant tables
	 * 
	 * @param masterNameData
	 *            The name of the analysis.
	 * @return The new master ID.
	 * @throws SQLException 
	 */
	public static long getNewMasterID( String masterNameData ) throws SQLException
	{
		ResultSet rs =
			_stmt.executeQuery( new StringBuffer( "call dbo.sa_add_index_consultant_analysis('" )
				.append( escapeSql( masterNameData ) )
					.append( "')" ).toString() );

		rs.next();
		// The string kept for later SQL and the returned ID both come from column 1 of the
		// procedure's first row.
		_masterIDString = rs.getString( 1 );
		long mid = rs.getInt( 1 );
		rs.close();
		
		return mid;
	}
	
	/**for Putting information in the log in the pull model
	 * 
	 * @param errorNum error number
	 * @param messageType message type
	 * @param log_message message contents
	 * @throws SQLException 
	 */
	public static void putMessage( int errorNum, String messageType, String log_message ) throws SQLException
	{
		// Values are given by position, so their order must match the column order of
		// ix_consultant_log.
		String INSERT_LOG_MESSAGE =
			new StringBuffer( "insert into dbo.ix_consultant_log values ( " )
			//message_time default
			.append( "default, " )
			  //phase_id default
			.append( "default, " )
			  //master_id
			.append( _masterIDString )
			.append( ", " )
			//sql_code
			.append( Integer.toString( errorNum ) )
			.append( ", " )
			//query_type: not important
			.append( "0" )
			//, msg_type
			.append( ", '" )
			.append( escapeSql( messageType ) )
			.append( "', " )
			//workload Id: not important
			.append( "0" )
			//log_message
			.append( ", '" )
			.append( escapeSql( log_message ) )
				.append( "' )").toString();
		
		_stmt.execute( INSERT_LOG_MESSAGE );
		// The commit makes each log entry permanent at once, together with any uncommitted work on
		// the shared statement's connection.
		_stmt.execute( "commit" );
	}
	
	
	// writes a DEBUG entry to the log
	public static void debug( String explanation ) throws SQLException
	{
		putMessage( 0, "DEBUG", explanation );
	}
	
	// doubles single quotes for use inside a SQL string literal
	private static String escapeSql( String value )
	{
		// Doubling each quote keeps the value inside its SQL string literal. A null value stays
		// null, and StringBuffer appends it as the text "null".
		return value == null ? null : value.replace( "'", "''" );
	}
	
}
