/*
 * Stand-in for the SQL Anywhere 9 server's index consultant side: workload capture, the
 * dbo.ix_consultant_* bookkeeping procedures, virtual indexes (CREATE VIRTUAL INDEX, the 3-part
 * DROP INDEX) and sa_disable_index. The tables and the procedure names are made by ixcons.sql;
 * sa_recommend_indexes is IxRecommender.
 */
package sastandin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.tools.SimpleResultSet;

/**
 *  <p>The server side of the index consultant that is not the recommender: the capture of
 *  statements into dbo.ix_consultant_capture while a workload is being captured, the procedures
 *  that keep the analyses and workloads, and each connection's virtual indexes and disabled
 *  physical indexes, which live until sa_stop_index_consultant.</p>
 */
public class IxConsultant {
	/** SQL Anywhere's default Optimization_goal, Optimization_level and User_estimates, recorded with each capture. */
	static final String OPTIMIZATION_GOAL = "All-rows";
	/**
	 * Each capture records these fixed values whatever options the connection has set. SQL
	 * Anywhere records the option settings in effect for the captured statement.
	 */
	static final int OPTIMIZATION_LEVEL = 9;
	static final String USER_ESTIMATES = "Override-magic";

	/** The workload being captured, or null. */
	static volatile String _capturing;
	static volatile boolean _paused;
	private static Connection _captureConnection;
	private static boolean _registered;

	/** H2 session id -> what the index consultant did on that connection */
	static final Map<Integer, Session> _sessions = new ConcurrentHashMap<>();

	static {
		register();
	}

	/** One connection's what-if state. */
	static final class Session {
		final List<VirtualIndex> _virtual = new ArrayList<>();
		final Set<String> _disabled = new HashSet<>();
		long _nextId = IxRecommender.VIRTUAL_ID_BASE;
	}

	/** A virtual index: known to the recommender, not built. */
	static final class VirtualIndex {
		final IxRecommender.Index _index;
		final String _name;

		VirtualIndex( IxRecommender.Index index, String name ) {
			_index = index;
			_name = name;
		}
	}

	/**
	 *  Registers the consultant's tables and procedures (ixcons.sql), the capture and the rewrite of
	 *  CREATE VIRTUAL INDEX and of DROP INDEX of a virtual index with SAServer, which loads this class
	 *  (its INSTALLERS) before it creates the database.
	 */
	public static synchronized void register() {
		if ( _registered ) {
			return;
		}
		_registered = true;
		SAServer.addInstallScript( "/sastandin/ixcons.sql" );
		SAServer.addStatementListener( ( number, name, user, sql ) -> capture( user, sql ) );
		SADialect.addRule( IxConsultant::rewrite );
	}

	// ---------------------------------------------------------------- capture

	static void capture( String user, String sql ) {
		String workload = _capturing;
		if ( workload == null || _paused || sql == null || IxRecommender.typeOf( sql ) == null
			|| sql.toLowerCase().contains( "ix_consultant_" ) ) {
			return;
		}
		synchronized ( IxConsultant.class ) {
			try {
				if ( _captureConnection == null || _captureConnection.isClosed() ) {
					_captureConnection = SAServer.internalConnection();
				}
				Connection c = _captureConnection;
				int uid = userId( c, user );
				try ( PreparedStatement ps = c.prepareStatement( "update dbo.ix_consultant_capture set count = count + 1, "
					+ "capture_time = current_timestamp where workload_name = ? and user_id = ? and query_text = ?" ) ) {
					ps.setString( 1, workload );
					ps.setInt( 2, uid );
					ps.setString( 3, sql );
					if ( ps.executeUpdate() > 0 ) {
						return;
					}
				}
				try ( PreparedStatement ps = c.prepareStatement( "insert into dbo.ix_consultant_capture( workload_name, user_id, count, "
					+ "cache_size, optimization_goal, optimization_level, user_estimates, query_text ) values ( ?, ?, 1, "
					+ "( select cast( setting_value as int ) from information_schema.settings where setting_name = 'CACHE_SIZE' ), "
					+ "?, ?, ?, ? )" ) ) {
					ps.setString( 1, workload );
					ps.setInt( 2, uid );
					ps.setString( 3, OPTIMIZATION_GOAL );
					ps.setInt( 4, OPTIMIZATION_LEVEL );
					ps.setString( 5, USER_ESTIMATES );
					ps.setString( 6, sql );
					ps.executeUpdate();
				}
			}
			catch ( SQLException e ) {
				SAMessages.log( "Workload capture failed: " + e.getMessage() );
			}
		}
	}

	/** The user's uid in dbo.sysusers. */
	static int userId( Connection c, String user ) throws SQLException {
		try ( PreparedStatement ps = c.prepareStatement( "select uid from dbo.sysusers where lower( name ) = lower( ? )" ) ) {
			ps.setString( 1, user );
			try ( ResultSet rs = ps.executeQuery() ) {
				return rs.next() ? rs.getInt( 1 ) : 0;
			}
		}
	}

	/** sa_start_workload_capture( name ) */
	public static void startCapture( Connection c, String name ) {
		_capturing = name;
		_paused = false;
		SAMessages.log( "Started capturing workload \"" + name + "\"" );
	}

	/** sa_stop_workload_capture() */
	public static void stopCapture( Connection c ) {
		if ( _capturing != null ) {
			SAMessages.log( "Stopped capturing workload \"" + _capturing + "\"" );
		}
		_capturing = null;
		_paused = false;
	}

	/** sa_pause_workload_capture() */
	public static void pauseCapture( Connection c ) {
		_paused = _capturing != null;
	}

	/** sa_resume_workload_capture() */
	public static void resumeCapture( Connection c ) {
		_paused = false;
	}

	/** sa_get_workload_capture_status(): (status, number of statements captured, workload name) */
	public static ResultSet captureStatus( Connection c ) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn( "property", Types.VARCHAR, 128, 0 );
		rs.addColumn( "value", Types.VARCHAR, 128, 0 );
		if ( columnList( c ) ) {
			return rs;
		}
		String workload = _capturing;
		int count = 0;
		if ( workload != null ) {
			try ( PreparedStatement ps = c.prepareStatement( "select coalesce( sum( count ), 0 ) from dbo.ix_consultant_capture where workload_name = ?" ) ) {
				ps.setString( 1, workload );
				try ( ResultSet r = ps.executeQuery() ) {
					r.next();
					count = r.getInt( 1 );
				}
			}
		}
		rs.addRow( "Status", workload == null ? "Stopped" : _paused ? "Paused" : "Capturing" );
		rs.addRow( "Captured", String.valueOf( count ) );
		rs.addRow( "Workload", workload == null ? "" : workload );
		return rs;
	}

	/** H2 calls a procedure that returns a result set once more, at prepare time, for its columns. */
	static boolean columnList( Connection c ) throws SQLException {
		return c.getMetaData().getURL().equals( "jdbc:columnlist:connection" );
	}

	/** SYS.sa_remove_index_consultant_workload( name ) */
	public static void removeWorkload( Connection c, String name ) throws SQLException {
		update( c, "delete from dbo.ix_consultant_capture where workload_name = ?", name );
	}

	/** SYS.sa_update_index_consultant_workload( old, new ) */
	public static void renameWorkload( Connection c, String oldName, String newName ) throws SQLException {
		update( c, "update dbo.ix_consultant_capture set workload_name = ? where workload_name = ?", newName, oldName );
		if ( oldName != null && oldName.equals( _capturing ) ) {
			_capturing = newName;
		}
	}

	static int update( Connection c, String sql, Object... args ) throws SQLException {
		try ( PreparedStatement ps = c.prepareStatement( sql ) ) {
			for ( int i = 0; i < args.length; i++ ) {
				ps.setObject( i + 1, args[ i ] );
			}
			return ps.executeUpdate();
		}
	}

	// ---------------------------------------------------------------- analyses

	/** sa_add_index_consultant_analysis( name ): a new master row; one row, its master_id */
	public static ResultSet addAnalysis( Connection c, String name ) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn( "master_id", Types.BIGINT, 19, 0 );
		if ( columnList( c ) ) {
			return rs;
		}
		try ( PreparedStatement ps = c.prepareStatement( "insert into dbo.ix_consultant_master( name ) values ( ? )",
			Statement.RETURN_GENERATED_KEYS ) ) {
			ps.setString( 1, name );
			ps.executeUpdate();
			try ( ResultSet keys = ps.getGeneratedKeys() ) {
				keys.next();
				rs.addRow( keys.getLong( 1 ) );
			}
		}
		return rs;
	}

	/** sa_create_analysis_from_query( master_id, text ): the analysis' workload is that one statement */
	public static void analysisFromQuery( Connection c, long masterId, String text ) throws SQLException {
		int uid;
		try ( Statement s = c.createStatement(); ResultSet rs = s.executeQuery( "select current_user" ) ) {
			rs.next();
			uid = userId( c, rs.getString( 1 ) );
		}
		update( c, "insert into dbo.ix_consultant_workload( master_id, user_id, count, optimization_goal, optimization_level, "
			+ "user_estimates, text ) values ( ?, ?, 1, ?, ?, ?, ? )", masterId, uid, OPTIMIZATION_GOAL, OPTIMIZATION_LEVEL,
			USER_ESTIMATES, text );
	}

	/** sa_remove_index_consultant_analysis( master_id ) */
	public static void removeAnalysis( Connection c, long masterId ) throws SQLException {
		for ( String table : new String[] { "log", "affected_columns", "ixcol", "query_index", "index", "query_phase",
			"query_text", "workload", "master" } ) {
			update( c, "delete from dbo.ix_consultant_" + table + " where master_id = ?", masterId );
		}
	}

	// ---------------------------------------------------------------- what-if state

	static Session session( Connection c ) throws SQLException {
		return _sessions.computeIfAbsent( SAServer.sessionId( c ), k -> new Session() );
	}

	/** sa_stop_index_consultant(): the connection's virtual indexes and disabled indexes are forgotten */
	public static void stopConsultant( Connection c ) throws SQLException {
		_sessions.remove( SAServer.sessionId( c ) );
	}

	/** sa_disable_index( owner, table, index ): the recommender no longer uses that physical index */
	public static void disableIndex( Connection c, String owner, String table, String index ) throws SQLException {
		session( c )._disabled.add( key( owner, table, index ) );
	}

	static String key( String owner, String table, String index ) {
		return ( owner + "." + table + "." + index ).toLowerCase();
	}

	/** CREATE VIRTUAL [CLUSTERED] INDEX name ON [owner.]table ( columns ), after the rewrite */
	public static void createVirtualIndex( Connection c, String name, String owner, String table, String columns,
		boolean clustered ) throws SQLException {
		IxRecommender.Catalog catalog = new IxRecommender.Catalog( c );
		IxRecommender.Table t = catalog.table( owner, table );
		if ( t == null ) {
			throw new SQLException( "Table '" + table + "' not found", "42S02" );
		}
		Session s = session( c );
		for ( VirtualIndex v : s._virtual ) {
			if ( v._name.equalsIgnoreCase( name ) && v._index._table == t ) {
				throw new SQLException( "Item '" + name + "' already exists", "52010" );
			}
		}
		IxRecommender.Index index = new IxRecommender.Index( t, s._nextId++, true, clustered );
		for ( String column : columns.split( "," ) ) {
			String[] words = column.trim().split( "\\s+" );
			Long id = t._columnIds.get( words[ 0 ].toLowerCase() );
			if ( id == null ) {
				throw new SQLException( "Column '" + words[ 0 ] + "' not found", "42S22" );
			}
			index.add( id, words.length > 1 && words[ 1 ].equalsIgnoreCase( "desc" ) ? 'D' : 'A' );
		}
		s._virtual.add( new VirtualIndex( index, name ) );
	}

	/** DROP INDEX [owner.]index of a virtual index, after the rewrite: the connection forgets it */
	public static void dropIndex( Connection c, String owner, String index ) throws SQLException {
		Session s = _sessions.get( SAServer.sessionId( c ) );
		VirtualIndex v = s == null ? null : virtual( s, owner, index );
		if ( v == null ) {
			throw new SQLException( "Index \"" + index + "\" not found", "42S12" );
		}
		s._virtual.remove( v );
	}

	/** The connection's virtual index of that name and owner (null: any), or null. */
	static VirtualIndex virtual( Session s, String owner, String index ) {
		for ( VirtualIndex v : s._virtual ) {
			if ( v._name.equalsIgnoreCase( index ) && ( owner == null || v._index._table._owner.equalsIgnoreCase( owner ) ) ) {
				return v;
			}
		}
		return null;
	}

	static String quote( String identifier ) {
		return "\"" + identifier.replace( "\"", "\"\"" ) + "\"";
	}

	/** sa_virtual_sysindex(): the connection's virtual indexes in SYSINDEX's column order */
	public static ResultSet virtualSysindex( Connection c ) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		String[] names = { "table_id", "index_id", "root", "file_id", "unique", "creator", "index_name", "remarks", "hash_limit" };
		int[] types = { Types.BIGINT, Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.CHAR, Types.INTEGER, Types.VARCHAR,
			Types.VARCHAR, Types.SMALLINT };
		for ( int i = 0; i < names.length; i++ ) {
			rs.addColumn( names[ i ], types[ i ], 128, 0 );
		}
		if ( columnList( c ) ) {
			return rs;
		}
		Session s = _sessions.get( SAServer.sessionId( c ) );
		for ( VirtualIndex v : s == null ? new ArrayList<VirtualIndex>() : s._virtual ) {
			rs.addRow( v._index._table._id, v._index._id, 0, 0, "N", v._index._table._creator, v._name, null, 0 );
		}
		return rs;
	}

	/** sa_virtual_sysixcol(): the columns of the connection's virtual indexes in SYSIXCOL's column order */
	public static ResultSet virtualSysixcol( Connection c ) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn( "table_id", Types.BIGINT, 19, 0 );
		rs.addColumn( "index_id", Types.BIGINT, 19, 0 );
		rs.addColumn( "sequence", Types.INTEGER, 10, 0 );
		rs.addColumn( "column_id", Types.BIGINT, 19, 0 );
		rs.addColumn( "order", Types.CHAR, 1, 0 );
		if ( columnList( c ) ) {
			return rs;
		}
		Session s = _sessions.get( SAServer.sessionId( c ) );
		for ( VirtualIndex v : s == null ? new ArrayList<VirtualIndex>() : s._virtual ) {
			for ( int i = 0; i < v._index._columns.size(); i++ ) {
				rs.addRow( v._index._table._id, v._index._id, i, v._index._columns.get( i ), String.valueOf( v._index._orders.get( i ) ) );
			}
		}
		return rs;
	}

	// ---------------------------------------------------------------- rewrite

	/**
	 *  The what-if statements, statement by statement, after SADialect's rules: CREATE VIRTUAL
	 *  [CLUSTERED|UNIQUE] INDEX, and DROP INDEX of one of the connection's virtual indexes (SADialect
	 *  has made owner.table.index owner.index), become calls of the procedures above.
	 */
	static String rewrite( String sql, Connection h2 ) throws SQLException {
		String lower = sql.toLowerCase();
		Session session = lower.contains( "drop" ) ? _sessions.get( SAServer.sessionId( h2 ) ) : null;
		if ( !lower.contains( "virtual" ) && ( session == null || session._virtual.isEmpty() ) ) {
			return sql;
		}
		List<SADialect.Token> tokens = SADialect.lex( sql );
		StringBuilder out = new StringBuilder();
		int start = 0;
		for ( int i = 0; i <= tokens.size(); i++ ) {
			if ( i == tokens.size() || tokens.get( i ).is( ";" ) ) {
				out.append( statement( tokens.subList( start, i ), session ) );
				if ( i < tokens.size() ) {
					out.append( ';' );
				}
				start = i + 1;
			}
		}
		return out.toString();
	}

	private static String statement( List<SADialect.Token> tokens, Session session ) {
		List<Integer> words = new ArrayList<>();
		for ( int i = SADialect.next( tokens, 0 ); i < tokens.size(); i = SADialect.next( tokens, i + 1 ) ) {
			words.add( i );
		}
		if ( words.size() < 3 ) {
			return SADialect.join( tokens );
		}
		String lead = SADialect.join( tokens.subList( 0, words.get( 0 ) ) );
		if ( is( tokens, words, 0, "create" ) && is( tokens, words, 1, "virtual" ) ) {
			int w = 2;
			boolean clustered = is( tokens, words, w, "clustered" );
			w += clustered ? 1 : 0;
			w += is( tokens, words, w, "unique" ) ? 1 : 0;
			if ( !is( tokens, words, w, "index" ) ) {
				return SADialect.join( tokens );
			}
			String name = tokens.get( words.get( w + 1 ) ).identifier();
			List<String> table = new ArrayList<>();
			int k = w + 3;
			for ( ; k < words.size() && !is( tokens, words, k, "(" ); k++ ) {
				if ( !is( tokens, words, k, "." ) ) {
					table.add( tokens.get( words.get( k ) ).identifier() );
				}
			}
			StringBuilder columns = new StringBuilder();
			for ( k++; k < words.size() && !is( tokens, words, k, ")" ); k++ ) {
				SADialect.Token t = tokens.get( words.get( k ) );
				columns.append( t.is( "," ) ? "," : " " + ( t.identifier() != null ? t.identifier() : t.text ) );
			}
			return lead + "CALL dbo.sa_ixcons_create_virtual_index( " + literal( name ) + ", "
				+ literal( table.size() > 1 ? table.get( table.size() - 2 ) : null ) + ", " + literal( table.get( table.size() - 1 ) )
				+ ", " + literal( columns.toString() ) + ", " + ( clustered ? "TRUE" : "FALSE" ) + " )";
		}
		if ( session != null && is( tokens, words, 0, "drop" ) && is( tokens, words, 1, "index" ) ) {
			String index = tokens.get( words.get( words.size() - 1 ) ).identifier();
			String owner = words.size() == 5 && is( tokens, words, 3, "." ) ? tokens.get( words.get( 2 ) ).identifier() : null;
			if ( index != null && ( words.size() == 3 || owner != null ) && virtual( session, owner, index ) != null ) {
				return lead + "CALL dbo.sa_ixcons_drop_index( " + literal( owner ) + ", " + literal( index ) + " )";
			}
		}
		return SADialect.join( tokens );
	}

	private static boolean is( List<SADialect.Token> tokens, List<Integer> words, int w, String word ) {
		return w < words.size() && tokens.get( words.get( w ) ).is( word );
	}

	private static String literal( String s ) {
		return s == null ? "NULL" : "'" + s.replace( "'", "''" ) + "'";
	}
}
