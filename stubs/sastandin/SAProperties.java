/*
 * Stand-in for the SQL Anywhere 9 server's property functions: property(), db_property(),
 * connection_property(), next_connection(), next_database(), db_name(), property_name(),
 * property_description() and graphical_plan(), as H2 functions (install.sql creates the aliases).
 * Values are read from H2's live state.
 */
package sastandin;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.engine.SessionLocal;
import org.h2.expression.aggregate.AggregateType;
import org.h2.jdbc.JdbcConnection;

/**
 *  <p>The properties the stand-in server knows, one list: each has a name, a description, the
 *  kinds it belongs to (server, database, connection) and how its value is computed. The
 *  property number is the position in the list.</p>
 */
public class SAProperties {
	/** What a property describes. */
	public enum Kind { SERVER, DATABASE, CONNECTION }

	/** How a property's value is computed. */
	interface Value {
		/**
		 *@param  c       the caller's H2 connection
		 *@param  kind    the kind asked for
		 *@param  target  connection number for CONNECTION, database number for DATABASE
		 *@param  index   the second argument of property( name, n ), or -1
		 *@return         the value, null when unknown
		 */
		Object get( Connection c, Kind kind, int target, int index ) throws SQLException;
	}

	/** One property. */
	static final class Property {
		final String _name;
		final String _description;
		final EnumSet<Kind> _kinds;
		final Value _value;

		Property( String name, String description, EnumSet<Kind> kinds, Value value ) {
			_name = name;
			_description = description;
			_kinds = kinds;
			_value = value;
		}
	}

	/** The database number of the only database. */
	static final int DB_NUMBER = 0;

	private static final EnumSet<Kind> SERVER = EnumSet.of( Kind.SERVER );
	private static final EnumSet<Kind> DATABASE = EnumSet.of( Kind.DATABASE );
	private static final EnumSet<Kind> CONNECTION = EnumSet.of( Kind.CONNECTION );

	/** temporary options per connection number: option name (lower case) -> value */
	static final Map<Integer, Map<String, String>> _options = new ConcurrentHashMap<>();

	static final List<Property> PROPERTIES = new ArrayList<>();

	static {
		add( "Name", "Name of the server, database or connection", EnumSet.allOf( Kind.class ), ( c, k, t, i ) ->
			k == Kind.CONNECTION ? session( c, t, "session_id" ) == null ? null : SAServer._names.getOrDefault( t, "" )
				: databaseName( c ) );
		add( "ProductName", "Name of the database server software", SERVER, ( c, k, t, i ) -> SAServer.PRODUCT_NAME );
		add( "ProductVersion", "Version of the database server software", SERVER, ( c, k, t, i ) -> SAServer.PRODUCT_VERSION );
		add( "EngineVersion", "Version of the SQL engine behind the stand-in", SERVER, ( c, k, t, i ) ->
			c.getMetaData().getDatabaseProductVersion() );
		add( "StartTime", "Time the server started", SERVER, ( c, k, t, i ) -> format( new Timestamp( SAServer.START_TIME ) ) );
		add( "ConnCount", "Number of connections", EnumSet.of( Kind.SERVER, Kind.DATABASE ), ( c, k, t, i ) ->
			SAServer.sessions( c ).size() );
		add( "Platform", "Operating system the server runs on", SERVER, ( c, k, t, i ) -> setting( c, "property.os.name" ) );
		add( "PlatformVer", "Operating system version", SERVER, ( c, k, t, i ) -> setting( c, "property.os.version" ) );
		add( "MachineName", "Name of the computer the server runs on", SERVER, ( c, k, t, i ) ->
			InetAddress.getLoopbackAddress().getHostName() );
		add( "NumProcessorsAvail", "Number of processors the server may use", SERVER, ( c, k, t, i ) ->
			Runtime.getRuntime().availableProcessors() );
		// The three cache-size properties here report the Java heap (totalMemory, maxMemory and
		// freeMemory, divided by 1024) rather than a database cache. For example, a 268435456-byte
		// heap total gives 262144.
		add( "CurrentCacheSize", "Current cache size in kilobytes", SERVER, ( c, k, t, i ) ->
			Runtime.getRuntime().totalMemory() / 1024 );
		add( "MaxCacheSize", "Largest cache size in kilobytes", SERVER, ( c, k, t, i ) -> Runtime.getRuntime().maxMemory() / 1024 );
		add( "FreeCacheSize", "Free cache in kilobytes", SERVER, ( c, k, t, i ) -> Runtime.getRuntime().freeMemory() / 1024 );
		add( "Language", "Language of the server's messages", SERVER, ( c, k, t, i ) -> setting( c, "property.user.language" ) );
		add( "MaxMessage", "Number of the line the next server message gets", SERVER, ( c, k, t, i ) -> SAMessages.maxMessage() );
		add( "MessageWindowSize", "Number of server message lines kept", SERVER, ( c, k, t, i ) -> SAMessages.WINDOW_SIZE );
		add( "MessageText", "Text of server message line n", SERVER, ( c, k, t, i ) -> i < 0 ? null : SAMessages.text( i ) );
		add( "MessageTime", "Time of server message line n", SERVER, ( c, k, t, i ) ->
			i < 0 || SAMessages.time( i ) == null ? null : format( SAMessages.time( i ) ) );
		add( "Message", "Server message line n with its time", SERVER, ( c, k, t, i ) -> i < 0 ? null : SAMessages.message( i ) );
		// The list comes from H2's metadata, the sys routines and H2's aggregate names, sorted
		// without regard to case. Numbers therefore index H2's functions, not SQL Anywhere's
		// built-ins.
		add( "FunctionName", "Name of built-in function n", SERVER, ( c, k, t, i ) -> {
			List<String> names = functionNames( c );
			return i >= 0 && i < names.size() ? names.get( i ) : null;
		} );
		add( "AggregateFunctions", "Names of the aggregate functions", SERVER, ( c, k, t, i ) -> aggregateFunctions() );
		add( "PageSize", "Page size in bytes", EnumSet.of( Kind.SERVER, Kind.DATABASE ), ( c, k, t, i ) ->
			session( c ).getDatabase().getPageSize() );
		add( "File", "Location of the database", DATABASE, ( c, k, t, i ) -> c.getMetaData().getURL() );
		add( "Compression", "Whether the database is compressed (On/Off)", DATABASE, ( c, k, t, i ) ->
			onOff( Boolean.parseBoolean( setting( c, "COMPRESS" ) ) ) );
		add( "CaseSensitive", "Whether identifiers are case sensitive (On/Off)", DATABASE, ( c, k, t, i ) ->
			onOff( !Boolean.parseBoolean( setting( c, "CASE_INSENSITIVE_IDENTIFIERS" ) ) ) );
		add( "CharSet", "Character set of the database", DATABASE, ( c, k, t, i ) ->
			query( c, "select default_character_set_name from information_schema.schemata where schema_name = 'dba'" ) );
		add( "TableCount", "Number of tables and views in the database", DATABASE, ( c, k, t, i ) ->
			query( c, "select count(*) from information_schema.tables" ) );
		add( "LockCount", "Number of locks held", DATABASE, ( c, k, t, i ) ->
			query( c, "select count(*) from information_schema.locks" ) );
		add( "Number", "Connection number", CONNECTION, ( c, k, t, i ) -> session( c, t, "session_id" ) );
		add( "Userid", "User ID of the connection", CONNECTION, ( c, k, t, i ) -> session( c, t, "user_name" ) );
		add( "DBNumber", "Number of the connection's database", CONNECTION, ( c, k, t, i ) ->
			session( c, t, "session_id" ) == null ? null : DB_NUMBER );
		add( "LoginTime", "Time the connection was opened", CONNECTION, ( c, k, t, i ) ->
			formatObject( session( c, t, "session_start" ) ) );
		add( "LastReqTime", "Time the connection's last request started", CONNECTION, ( c, k, t, i ) ->
			formatObject( session( c, t, "coalesce( executing_statement_start, sleep_since, session_start )" ) ) );
		add( "ReqType", "State of the connection's current request", CONNECTION, ( c, k, t, i ) -> session( c, t, "session_state" ) );
		add( "LastStatement", "The connection's current or last statement", CONNECTION, ( c, k, t, i ) ->
			session( c, t, "coalesce( executing_statement, '' )" ) );
		add( "BlockedOn", "Connection this one waits for, 0 if none", CONNECTION, ( c, k, t, i ) ->
			session( c, t, "coalesce( blocker_id, 0 )" ) );
		add( "CommLink", "Communication link of the connection", CONNECTION, ( c, k, t, i ) ->
			session( c, t, "case when server is null then 'local' else 'TCPIP' end" ) );
		add( "NodeAddress", "Client address of the connection", CONNECTION, ( c, k, t, i ) ->
			session( c, t, "coalesce( client_addr, '' )" ) );
		add( "AppInfo", "Information the client sent", CONNECTION, ( c, k, t, i ) -> session( c, t, "coalesce( client_info, '' )" ) );
		add( "IsolationLevel", "Isolation level of the connection", CONNECTION, ( c, k, t, i ) ->
			session( c, t, "case isolation_level when 'READ UNCOMMITTED' then '0' when 'READ COMMITTED' then '1' "
				+ "when 'REPEATABLE READ' then '2' when 'SERIALIZABLE' then '3' else lower( isolation_level ) end" ) );
		add( "UncommitOp", "Whether the connection has uncommitted changes (1/0)", CONNECTION, ( c, k, t, i ) ->
			session( c, t, "case when contains_uncommitted then 1 else 0 end" ) );
	}

	private static void add( String name, String description, EnumSet<Kind> kinds, Value value ) {
		PROPERTIES.add( new Property( name, description, kinds, value ) );
	}

	private static Property find( String name, Kind kind ) {
		if ( name != null ) {
			for ( Property p : PROPERTIES ) {
				if ( p._kinds.contains( kind ) && p._name.equalsIgnoreCase( name.trim() ) ) {
					return p;
				}
			}
		}
		return null;
	}

	private static String value( Connection c, String name, Kind kind, int target, int index ) throws SQLException {
		Property p = find( name, kind );
		if ( p == null ) {
			return kind == Kind.CONNECTION ? option( c, target, name ) : null;
		}
		Object v = p._value.get( c, kind, target, index );
		return v == null ? null : v.toString();
	}

	// ---------------------------------------------------------------- the functions

	/** property( name ) */
	public static String property( Connection c, String name ) throws SQLException {
		return value( c, name, Kind.SERVER, 0, -1 );
	}

	/** property( name, n ) */
	public static String property( Connection c, String name, Integer n ) throws SQLException {
		return value( c, name, Kind.SERVER, 0, n == null ? -1 : n.intValue() );
	}

	/** db_property( name ): the caller's database */
	public static String dbProperty( Connection c, String name ) throws SQLException {
		return value( c, name, Kind.DATABASE, DB_NUMBER, -1 );
	}

	/** db_property( name, db ): db is the database number or name */
	public static String dbProperty( Connection c, String name, String db ) throws SQLException {
		// The db argument is only checked against database number 0 or the current catalog name,
		// and any other value gives null. The property is then always read from that single
		// database, whereas a SQL Anywhere server can run several databases with their own
		// numbers.
		return databaseNumber( c, db ) == null ? null : value( c, name, Kind.DATABASE, DB_NUMBER, -1 );
	}

	/** connection_property( name ): the caller's connection */
	public static String connectionProperty( Connection c, String name ) throws SQLException {
		return value( c, name, Kind.CONNECTION, SAServer.sessionId( c ), -1 );
	}

	/** connection_property( name, connection number ) */
	public static String connectionProperty( Connection c, String name, Integer number ) throws SQLException {
		return number == null ? null : value( c, name, Kind.CONNECTION, number.intValue(), -1 );
	}

	/** next_connection( previous, db ): connection numbers in order, NULL after the last */
	public static Integer nextConnection( Connection c, Integer previous, String db ) throws SQLException {
		if ( db != null && databaseNumber( c, db ) == null ) {
			return null;
		}
		for ( int id : SAServer.sessions( c ) ) {
			if ( previous == null || id > previous.intValue() ) {
				return id;
			}
		}
		return null;
	}

	/** next_database( previous ): the only database's number first, NULL after it */
	public static Integer nextDatabase( Connection c, String previous ) {
		// This stub knows only one database. Null gives 0 and any other argument gives null, so
		// iterating with next_database ends after one step.
		return previous == null ? Integer.valueOf( DB_NUMBER ) : null;
	}

	/** db_name( id ): the database's name, id = number; db_name() the caller's */
	public static String dbName( Connection c, String id ) throws SQLException {
		return id == null || databaseNumber( c, id ) != null ? databaseName( c ) : null;
	}

	/** db_name(): the caller's database */
	public static String dbName( Connection c ) throws SQLException {
		return databaseName( c );
	}

	/** property_name( n ): ids start at 1, as the connection viewer enumerates 1…510 and the property viewer 0…509 */
	public static String propertyName( Integer n ) {
		return n == null || n < 1 || n > PROPERTIES.size() ? null : PROPERTIES.get( n - 1 )._name;
	}

	/** property_description( n ) */
	public static String propertyDescription( Integer n ) {
		return n == null || n < 1 || n > PROPERTIES.size() ? null : PROPERTIES.get( n - 1 )._description;
	}

	/** graphical_plan( query, level ): H2's plan of the query */
	public static String graphicalPlan( Connection c, String query, Integer level ) throws SQLException {
		// The level argument is ignored, and the result is the first row of H2's EXPLAIN for the
		// rewritten query rather than a SQL Anywhere plan.
		try ( Statement s = c.createStatement(); ResultSet rs = s.executeQuery( "explain " + SADialect.rewrite( query, c ) ) ) {
			return rs.next() ? rs.getString( 1 ) : null;
		}
	}

	/** The procedure behind set [temporary] option: keeps the value per connection. */
	public static void setOption( Connection c, String name, String value, Boolean temporary ) throws SQLException {
		if ( Boolean.TRUE.equals( temporary ) ) {
			Map<String, String> own = _options.computeIfAbsent( SAServer.sessionId( c ), k -> new ConcurrentHashMap<>() );
			if ( value == null ) {
				own.remove( name.toLowerCase() );
			}
			else {
				own.put( name.toLowerCase(), value );
			}
			return;
		}
		try ( PreparedStatement ps = c.prepareStatement( "merge into sys.sysoption key( user_id, \"option\" ) values ( 2, ?, ? )" ) ) {
			ps.setString( 1, name );
			ps.setString( 2, value );
			ps.executeUpdate();
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String option( Connection c, int number, String name ) throws SQLException {
		Map<String, String> own = _options.get( number );
		if ( own != null && own.containsKey( name.toLowerCase() ) ) {
			return own.get( name.toLowerCase() );
		}
		try ( PreparedStatement ps = c.prepareStatement( "select setting from sys.sysoption where user_id = 2 and lower( \"option\" ) = lower( ? )" ) ) {
			ps.setString( 1, name );
			try ( ResultSet rs = ps.executeQuery() ) {
				return rs.next() ? rs.getString( 1 ) : null;
			}
		}
	}

	static SessionLocal session( Connection c ) throws SQLException {
		return (SessionLocal) c.unwrap( JdbcConnection.class ).getSession();
	}

	private static Object session( Connection c, int number, String expression ) throws SQLException {
		try ( PreparedStatement ps = c.prepareStatement( "select " + expression + " from information_schema.sessions where session_id = ?" ) ) {
			ps.setInt( 1, number );
			try ( ResultSet rs = ps.executeQuery() ) {
				return rs.next() ? rs.getObject( 1 ) : null;
			}
		}
	}

	private static Object query( Connection c, String sql ) throws SQLException {
		try ( Statement s = c.createStatement(); ResultSet rs = s.executeQuery( sql ) ) {
			return rs.next() ? rs.getObject( 1 ) : null;
		}
	}

	private static String setting( Connection c, String name ) throws SQLException {
		try ( PreparedStatement ps = c.prepareStatement( "select setting_value from information_schema.settings where setting_name = ?" ) ) {
			ps.setString( 1, name );
			try ( ResultSet rs = ps.executeQuery() ) {
				return rs.next() ? rs.getString( 1 ) : null;
			}
		}
	}

	static String databaseName( Connection c ) throws SQLException {
		return c.getCatalog();
	}

	private static Integer databaseNumber( Connection c, String db ) throws SQLException {
		String d = db.trim();
		return d.equals( String.valueOf( DB_NUMBER ) ) || d.equalsIgnoreCase( databaseName( c ) ) ? Integer.valueOf( DB_NUMBER ) : null;
	}

	private static String onOff( boolean on ) {
		return on ? "On" : "Off";
	}

	static String format( Timestamp t ) {
		return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" ).format( t );
	}

	private static String formatObject( Object o ) {
		if ( o instanceof java.time.OffsetDateTime ) {
			return format( Timestamp.valueOf( ( (java.time.OffsetDateTime) o ).atZoneSameInstant( java.time.ZoneId.systemDefault() ).toLocalDateTime() ) );
		}
		return o == null ? null : o.toString();
	}

	/** the built-in functions' names, found once after the install */
	private static volatile List<String> _functionNames;

	private static List<String> functionNames( Connection c ) throws SQLException {
		if ( _functionNames != null ) {
			return _functionNames;
		}
		TreeSet<String> names = new TreeSet<>( String.CASE_INSENSITIVE_ORDER );
		DatabaseMetaData md = c.getMetaData();
		for ( String list : new String[] { md.getNumericFunctions(), md.getStringFunctions(), md.getSystemFunctions(), md.getTimeDateFunctions() } ) {
			for ( String f : list.split( "," ) ) {
				if ( f.trim().length() > 0 ) {
					names.add( f.trim().toLowerCase() );
				}
			}
		}
		try ( Statement s = c.createStatement();
			ResultSet rs = s.executeQuery( "select distinct routine_name from information_schema.routines where routine_schema = 'sys' and data_type is not null" ) ) {
			while ( rs.next() ) {
				names.add( rs.getString( 1 ) );
			}
		}
		for ( String a : aggregateFunctions().split( "," ) ) {
			names.add( a );
		}
		_functionNames = new ArrayList<>( names );
		return _functionNames;
	}

	private static String aggregateFunctions() {
		StringBuilder b = new StringBuilder();
		for ( AggregateType t : AggregateType.values() ) {
			if ( t != AggregateType.COUNT_ALL ) {
				b.append( b.length() == 0 ? "" : "," ).append( t.name().toLowerCase() );
			}
		}
		return b.toString();
	}
}
