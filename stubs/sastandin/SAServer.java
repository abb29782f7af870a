/*
 * Stand-in for the SQL Anywhere 9 (Adaptive Server Anywhere) database server.
 *
 * The SQL engine is H2 (in memory, one database that lives as long as the JVM). SAServer hands out
 * connections to it wrapped in java.lang.reflect.Proxy objects, so that the components' own SQL
 * Anywhere SQL runs unchanged (SADialect rewrites it) and the metadata names the product Adaptive
 * Server Anywhere 9.0.2.
 *
 * Extension points for other stand-in classes (e.g. the index consultant's):
 *  - addStatementListener( listener ): every SQL text executed on any stand-in connection, before it
 *    is rewritten, is passed to each listener with the connection's number, name and user.
 *  - SADialect.addRule( rule ): more rewrite rules, applied after the built-in ones to every SQL text.
 *  - addInstallScript( resource ): .sql resources (classpath paths) run once, after install.sql and
 *    sample.sql, when the database is created.
 *  - INSTALLERS: names of stand-in classes loaded before the database is created, so that their static
 *    initializers register rules, listeners and scripts; add yours there.
 *  - internalConnection(): a raw H2 connection to the same database (not wrapped, not captured), e.g.
 *    for a listener that records statements.
 */
package sastandin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  <p>The SQL Anywhere server stand-in: one in-memory H2 database named {@link #DATABASE_NAME}
 *  holding the stand-in's catalog, functions and procedures and a small sample database.</p>
 */
public class SAServer {
	/** The database (and server) name. */
	public static final String DATABASE_NAME = "asademo";
	/** The product name the metadata and property('ProductName') report. */
	public static final String PRODUCT_NAME = "Adaptive Server Anywhere";
	/** The product version the metadata and property('ProductVersion') report. */
	public static final String PRODUCT_VERSION = "9.0.2.3599";
	/** The user every stand-in connection logs in as. */
	public static final String USER = "DBA";

	static final String URL = "jdbc:h2:mem:" + DATABASE_NAME
		+ ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
	static final String PASSWORD = "sql";

	/**
	 *  Told about every SQL text executed on a stand-in connection.
	 */
	public interface StatementListener {
		/**
		 *@param  connectionNumber  the connection's number (connection_property('Number'))
		 *@param  connectionName    the connection's name (connection_property('Name'))
		 *@param  user              the connection's user
		 *@param  sql               the SQL text as the caller sent it
		 */
		void statementExecuted( int connectionNumber, String connectionName, String user, String sql );
	}

	/** Stand-in classes loaded before installing (see the comment at the top). */
	private static final String[] INSTALLERS = { "sastandin.IxConsultant" };

	private static final List<StatementListener> _listeners = new CopyOnWriteArrayList<>();
	private static final List<String> _installScripts = new CopyOnWriteArrayList<>();
	/** connection number -> connection name, for the connections this stand-in opened */
	static final Map<Integer, String> _names = new ConcurrentHashMap<>();
	private static volatile boolean _installed;
	private static boolean _installing;
	static final long START_TIME = System.currentTimeMillis();
	private static int _unnamed;

	static {
		_installScripts.add( "/sastandin/install.sql" );
		_installScripts.add( "/sastandin/sample.sql" );
	}

	/**
	 *  Opens a connection named like SQL Anywhere names unnamed JDBC connections.
	 *
	 *@return                   the wrapped connection
	 *@exception  SQLException  when H2 fails
	 */
	public static Connection connect() throws SQLException {
		String name;
		synchronized ( SAServer.class ) {
			name = "SQL_DBC_" + Integer.toHexString( 0x4a3b0 + ++_unnamed );
		}
		return connect( name );
	}

	/**
	 *  Opens a connection with the given name.
	 *
	 *@param  connectionName    what connection_property('Name') answers
	 *@return                   the wrapped connection
	 *@exception  SQLException  when H2 fails
	 */
	public static Connection connect( String connectionName ) throws SQLException {
		install();
		Connection h2 = open();
		int number = sessionId( h2 );
		_names.put( number, connectionName );
		SAMessages.log( "Connection \"" + connectionName + "\" (" + number + ") opened by user " + USER );
		return wrapConnection( h2, number, connectionName );
	}

	/**
	 *  A raw H2 connection to the stand-in database, for other stand-in classes.
	 *
	 *@return                   an unwrapped connection; its statements are not rewritten or captured
	 *@exception  SQLException  when H2 fails
	 */
	public static Connection internalConnection() throws SQLException {
		install();
		return open();
	}

	/**
	 *  Adds a listener told about every SQL text run on a stand-in connection.
	 *
	 *@param  listener  the listener
	 */
	public static void addStatementListener( StatementListener listener ) {
		_listeners.add( listener );
	}

	/**
	 *  Adds a .sql resource run once when the database is created (before the first connect()).
	 *
	 *@param  resource  classpath path, e.g. "/sastandin/ixcons.sql"
	 */
	public static void addInstallScript( String resource ) {
		_installScripts.add( resource );
	}

	private static Connection open() throws SQLException {
		Connection h2 = DriverManager.getConnection( URL, USER, PASSWORD );
		try ( Statement s = h2.createStatement() ) {
			s.execute( "set schema dba" );
			s.execute( "set schema_search_path dba, dbo, sys, public" );
		}
		return h2;
	}

	static int sessionId( Connection h2 ) throws SQLException {
		try ( Statement s = h2.createStatement(); ResultSet rs = s.executeQuery( "select session_id()" ) ) {
			rs.next();
			return rs.getInt( 1 );
		}
	}

	private static synchronized void install() throws SQLException {
		if ( _installed || _installing ) {
			return;
		}
		_installing = true;
		for ( String name : INSTALLERS ) {
			try {
				Class.forName( name );
			}
			catch ( ClassNotFoundException e ) {
				throw new SQLException( "stand-in installer not found: " + name, e );
			}
		}
		SAMessages.log( "Adaptive Server Anywhere stand-in (H2) version " + PRODUCT_VERSION );
		SAMessages.log( "Starting database \"" + DATABASE_NAME + "\" at " + new Timestamp( START_TIME ) );
		try ( Connection h2 = DriverManager.getConnection( URL, USER, PASSWORD ) ) {
			for ( String script : _installScripts ) {
				runScript( h2, script );
			}
		}
		SAMessages.log( "Database server started at " + new Timestamp( System.currentTimeMillis() ) );
		_installed = true;
	}

	/**
	 *  Runs a .sql resource: statements end with a line holding only ';' or with ';' at a line's end.
	 *
	 *@param  h2                a raw connection
	 *@param  resource          classpath path
	 *@exception  SQLException  when a statement fails or the resource is missing
	 */
	public static void runScript( Connection h2, String resource ) throws SQLException {
		String text;
		try ( InputStream in = SAServer.class.getResourceAsStream( resource ) ) {
			if ( in == null ) {
				throw new SQLException( "stand-in script not found: " + resource );
			}
			text = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
		}
		catch ( IOException e ) {
			throw new SQLException( e );
		}
		StringBuilder statement = new StringBuilder();
		try ( Statement s = h2.createStatement() ) {
			for ( String line : text.split( "\n" ) ) {
				if ( line.trim().startsWith( "--" ) && statement.length() == 0 ) {
					continue;
				}
				statement.append( line ).append( '\n' );
				if ( line.trim().endsWith( ";" ) ) {
					String sql = statement.toString().trim();
					sql = sql.substring( 0, sql.length() - 1 ).trim();
					statement.setLength( 0 );
					if ( sql.length() > 0 ) {
						try {
							s.execute( sql );
						}
						catch ( SQLException e ) {
							throw new SQLException( resource + ": " + e.getMessage(), e.getSQLState(), e );
						}
					}
				}
			}
		}
	}

	static void fireExecuted( int number, String name, String sql ) {
		for ( StatementListener l : _listeners ) {
			l.statementExecuted( number, name, USER, sql );
		}
	}

	// ---------------------------------------------------------------- wrapping

	private static Connection wrapConnection( Connection h2, int number, String name ) {
		ConnectionHandler handler = new ConnectionHandler( h2, number, name );
		handler._proxy = (Connection) Proxy.newProxyInstance( SAServer.class.getClassLoader(),
			new Class<?>[] { Connection.class }, handler );
		return handler._proxy;
	}

	static Object call( Object target, Method m, Object[] args ) throws Throwable {
		try {
			return m.invoke( target, args );
		}
		catch ( InvocationTargetException e ) {
			throw e.getCause();
		}
	}

	/** What every wrapper does with the methods it doesn't change: identity is the proxy's, the rest goes to H2. */
	private static Object forward( Object proxy, Object target, Method m, Object[] args ) throws Throwable {
		switch ( m.getName() ) {
		case "unwrap":
			return ( (Class<?>) args[ 0 ] ).isInstance( proxy ) ? proxy : call( target, m, args );
		case "isWrapperFor":
			return ( (Class<?>) args[ 0 ] ).isInstance( proxy ) || (Boolean) call( target, m, args );
		case "equals":
			return proxy == args[ 0 ];
		case "hashCode":
			return System.identityHashCode( proxy );
		default:
			return call( target, m, args );
		}
	}

	/** The connection's side: rewrites SQL text and wraps what it hands out. */
	static class ConnectionHandler implements InvocationHandler {
		final Connection _h2;
		final int _number;
		final String _name;
		Connection _proxy;
		private boolean _closed;

		ConnectionHandler( Connection h2, int number, String name ) {
			_h2 = h2;
			_number = number;
			_name = name;
		}

		String rewrite( String sql ) throws SQLException {
			return SADialect.rewrite( sql, _h2 );
		}

		public Object invoke( Object proxy, Method m, Object[] args ) throws Throwable {
			String n = m.getName();
			switch ( n ) {
			case "createStatement":
				return wrapStatement( Statement.class, (Statement) SAServer.call( _h2, m, args ), null );
			case "prepareStatement":
			case "prepareCall": {
				String original = (String) args[ 0 ];
				args[ 0 ] = rewrite( original );
				Statement st = (Statement) SAServer.call( _h2, m, args );
				return wrapStatement( n.equals( "prepareCall" ) ? CallableStatement.class : PreparedStatement.class, st, original );
			}
			case "nativeSQL":
				return rewrite( (String) args[ 0 ] );
			case "getMetaData":
				return Proxy.newProxyInstance( SAServer.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
					new MetaDataHandler( _h2.getMetaData(), _proxy ) );
			case "close":
				synchronized ( this ) {
					if ( !_closed && !_h2.isClosed() ) {
						SAMessages.log( "Connection \"" + _name + "\" (" + _number + ") closed" );
					}
					_closed = true;
				}
				_names.remove( _number );
				SAProperties._options.remove( _number );
				return SAServer.call( _h2, m, args );
			case "toString":
				return "SA stand-in connection " + _number + " \"" + _name + "\"";
			default:
				return forward( proxy, _h2, m, args );
			}
		}

		Statement wrapStatement( Class<? extends Statement> type, Statement st, String original ) {
			return (Statement) Proxy.newProxyInstance( SAServer.class.getClassLoader(), new Class<?>[] { type },
				new StatementHandler( this, st, original ) );
		}
	}

	/** A statement's side: SQL text passes the listeners and the rewrite; results point back at the proxy. */
	static class StatementHandler implements InvocationHandler {
		final ConnectionHandler _conn;
		final Statement _st;
		final String _prepared;

		StatementHandler( ConnectionHandler conn, Statement st, String prepared ) {
			_conn = conn;
			_st = st;
			_prepared = prepared;
		}

		public Object invoke( Object proxy, Method m, Object[] args ) throws Throwable {
			String n = m.getName();
			boolean sqlArg = args != null && args.length > 0 && args[ 0 ] instanceof String;
			switch ( n ) {
			case "execute":
			case "executeQuery":
			case "executeUpdate":
			case "executeLargeUpdate":
			case "addBatch":
				if ( sqlArg ) {
					String original = (String) args[ 0 ];
					fireExecuted( _conn._number, _conn._name, original );
					args[ 0 ] = _conn.rewrite( original );
				}
				else if ( !n.equals( "addBatch" ) ) {
					fireExecuted( _conn._number, _conn._name, _prepared );
				}
				Object r = SAServer.call( _st, m, args );
				return r instanceof ResultSet ? wrapResultSet( (ResultSet) r, proxy ) : r;
			case "getResultSet":
			case "getGeneratedKeys": {
				ResultSet rs = (ResultSet) SAServer.call( _st, m, args );
				return rs == null ? null : wrapResultSet( rs, proxy );
			}
			case "getConnection":
				return _conn._proxy;
			default:
				return forward( proxy, _st, m, args );
			}
		}
	}

	static ResultSet wrapResultSet( ResultSet rs, Object statement ) {
		return (ResultSet) Proxy.newProxyInstance( SAServer.class.getClassLoader(), new Class<?>[] { ResultSet.class },
			( proxy, m, args ) -> {
				switch ( m.getName() ) {
				case "getStatement":
					return statement;
				case "getMetaData":
					return bitColumns( rs.getMetaData() );
				default:
					return forward( proxy, rs, m, args );
				}
			} );
	}

	/** SQL Anywhere's BIT columns, which H2 holds as BOOLEAN, report their type as BIT. */
	static ResultSetMetaData bitColumns( ResultSetMetaData md ) {
		return (ResultSetMetaData) Proxy.newProxyInstance( SAServer.class.getClassLoader(), new Class<?>[] { ResultSetMetaData.class },
			( proxy, m, args ) -> {
				Object r = forward( proxy, md, m, args );
				return m.getName().equals( "getColumnType" ) && Integer.valueOf( Types.BOOLEAN ).equals( r ) ? Integer.valueOf( Types.BIT ) : r;
			} );
	}

	/**
	 *  getProcedureColumns' rows with the parameter names of sys.sa_parameter_names in place of H2's
	 *  P1, P2, ... (column 4, COLUMN_NAME).
	 */
	static ResultSet parameterNames( ResultSet rs, Connection h2 ) throws SQLException {
		Map<String, String> names = new java.util.HashMap<>();
		try ( Statement s = h2.createStatement();
			ResultSet n = s.executeQuery( "select proc_schema, proc_name, ordinal_position, parameter_name from sys.sa_parameter_names" ) ) {
			while ( n.next() ) {
				names.put( ( n.getString( 1 ) + "." + n.getString( 2 ) + "." + n.getInt( 3 ) ).toLowerCase(), n.getString( 4 ) );
			}
		}
		return (ResultSet) Proxy.newProxyInstance( SAServer.class.getClassLoader(), new Class<?>[] { ResultSet.class },
			( proxy, m, args ) -> {
				String renamed = reads( m, args, 4, "COLUMN_NAME" ) ? names.get( ( rs.getString( 2 ) + "." + rs.getString( 3 ) + "." + rs.getInt( 18 ) ).toLowerCase() ) : null;
				return renamed != null ? renamed : forward( proxy, rs, m, args );
			} );
	}

	/** Whether a ResultSet call is getString or getObject of the column given by its number or label. */
	static boolean reads( Method m, Object[] args, int column, String label ) {
		return ( m.getName().equals( "getString" ) || m.getName().equals( "getObject" ) ) && args.length == 1
			&& ( Integer.valueOf( column ).equals( args[ 0 ] ) || label.equalsIgnoreCase( String.valueOf( args[ 0 ] ) ) );
	}

	/**
	 *  getTables' rows with SQL Anywhere's table types (column 4, TABLE_TYPE) in place of H2's: SYSTEM TABLE for
	 *  the tables and views of sys, dbo and H2's information_schema, VIEW for another view, TABLE for another table;
	 *  only the rows of the types asked for (all when null).
	 */
	static ResultSet tableTypes( ResultSet rs, String[] types ) {
		return (ResultSet) Proxy.newProxyInstance( SAServer.class.getClassLoader(), new Class<?>[] { ResultSet.class },
			( proxy, m, args ) -> {
				if ( m.getName().equals( "next" ) ) {
					boolean more = rs.next();
					while ( more && types != null && !List.of( types ).contains( tableType( rs ) ) ) {
						more = rs.next();
					}
					return more;
				}
				return reads( m, args, 4, "TABLE_TYPE" ) ? tableType( rs ) : forward( proxy, rs, m, args );
			} );
	}

	static String tableType( ResultSet rs ) throws SQLException {
		return List.of( "sys", "dbo", "information_schema" ).contains( rs.getString( 2 ) ) ? "SYSTEM TABLE"
			: rs.getString( 4 ).equals( "VIEW" ) ? "VIEW" : "TABLE";
	}

	/** The metadata's side: the product is Adaptive Server Anywhere 9.0.2, the table types SQL Anywhere's. */
	static class MetaDataHandler implements InvocationHandler {
		final DatabaseMetaData _md;
		final Connection _proxy;

		MetaDataHandler( DatabaseMetaData md, Connection proxy ) {
			_md = md;
			_proxy = proxy;
		}

		public Object invoke( Object proxy, Method m, Object[] args ) throws Throwable {
			switch ( m.getName() ) {
			case "getDatabaseProductName":
				return PRODUCT_NAME;
			case "getDatabaseProductVersion":
				return PRODUCT_VERSION;
			case "getDatabaseMajorVersion":
				return Integer.valueOf( 9 );
			case "getDatabaseMinorVersion":
				return Integer.valueOf( 0 );
			case "getConnection":
				return _proxy;
			case "getProcedureColumns":
				return parameterNames( (ResultSet) SAServer.call( _md, m, args ), _md.getConnection() );
			case "getTableTypes":
				return _md.getConnection().createStatement().executeQuery( "select * from ( values ( 'SYSTEM TABLE' ), ( 'TABLE' ), ( 'VIEW' ) ) t( table_type )" );
			case "getTables":
				return tableTypes( _md.getTables( (String) args[ 0 ], (String) args[ 1 ], (String) args[ 2 ], null ), (String[]) args[ 3 ] );
			default:
				return forward( proxy, _md, m, args );
			}
		}
	}

	/**
	 *  The procedure behind DROP CONNECTION n: ends that H2 session and logs it.
	 *
	 *@param  c                 the caller's connection
	 *@param  number            the connection number
	 *@exception  SQLException  when there is no such connection
	 */
	public static void dropConnection( Connection c, Integer number ) throws SQLException {
		if ( number == null || !sessions( c ).contains( number ) ) {
			throw new SQLException( "Connection " + number + " not found", "08W01", -603 );
		}
		String name = _names.getOrDefault( number, "" );
		try ( PreparedStatement ps = c.prepareStatement( "call abort_session( ? )" ) ) {
			ps.setInt( 1, number.intValue() );
			ps.execute();
		}
		_names.remove( number );
		SAProperties._options.remove( number );
		SAMessages.log( "Connection \"" + name + "\" (" + number + ") dropped" );
	}

	/**
	 *  The numbers of the open H2 sessions, in order.
	 *
	 *@param  h2                any connection to the database
	 *@return                   session ids
	 *@exception  SQLException  when H2 fails
	 */
	static List<Integer> sessions( Connection h2 ) throws SQLException {
		List<Integer> ids = new ArrayList<>();
		try ( Statement s = h2.createStatement();
			ResultSet rs = s.executeQuery( "select session_id from information_schema.sessions order by session_id" ) ) {
			while ( rs.next() ) {
				ids.add( rs.getInt( 1 ) );
			}
		}
		return ids;
	}
}
