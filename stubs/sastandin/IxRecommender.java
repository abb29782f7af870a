/*
 * Stand-in for the SQL Anywhere 9 server's index recommender, sa_recommend_indexes (SQL Anywhere's
 * what-if optimizer): a small optimizer over the catalog and the tables' real sizes.
 */
package sastandin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  <p>sa_recommend_indexes( master_id, phase, clustered, keep_existing ).</p>
 *
 *  <p>Phase 1 gives each distinct statement of the analysis' workload a text id and a type
 *  (S, U, I, D), finds the user tables it reads and the columns its WHERE clause, join conditions
 *  and ORDER BY use, and proposes, per statement and table, an index on those columns. Later phases
 *  use the virtual indexes the connection created since sa_stop_index_consultant instead. In every
 *  phase each statement is scored with the physical indexes (less the disabled ones) and the
 *  proposed or virtual indexes, taking for each table the cheapest access; the rows tell the
 *  index consultant the statement's score and the indexes its plan uses.</p>
 *
 *  <p>The cost of a statement is the pages and rows it reads: a table scan reads all pages and
 *  rows; an index reads its levels and the rows its leading columns select (an equality on a
 *  column selects 1 / its distinct values, counted in the table; a range a third; a clustered index
 *  fetches the rows a quarter as dearly); an ORDER BY no index serves adds n log n; an update,
 *  insert or delete adds each changed row once per index it changes.</p>
 */
public class IxRecommender {
	/** The score of a statement the recommender can't analyze (IxtInstance.UNUSABLE_COST). */
	static final double UNUSABLE = 1.0E32;
	/** Index ids of proposed and virtual indexes start here, away from the physical ones. */
	static final long VIRTUAL_ID_BASE = 100000;
	/**
	 * A range always selects a fixed third of the rows in this stub. SQL Anywhere's optimizer
	 * estimates a range's selectivity from the column statistics it keeps.
	 */
	static final double RANGE_SELECTIVITY = 1.0 / 3;
	static final double CLUSTERED_FETCH = 0.25;
	static final int FANOUT = 100;

	static final int EQ = 0;
	static final int RANGE = 1;
	static final int JOIN = 2;

	private static final Set<String> KEYWORDS = new HashSet<>( Arrays.asList( "where", "on", "join", "inner", "left", "right",
		"full", "outer", "cross", "natural", "key", "group", "order", "having", "union", "except", "intersect", "set", "values",
		"select", "as", "limit", "top", "for", "with", "using", "from", "and", "or", "not", "by", "into", "fetch", "offset" ) );

	// ---------------------------------------------------------------- catalog

	/** A user table of the catalog with its size. */
	static final class Table {
		final long _id;
		final String _name;
		final String _owner;
		final int _creator;
		long _rows;
		long _pages;
		long _clusterId;
		final Map<String, Long> _columnIds = new HashMap<>();
		final Map<Long, String> _columnNames = new HashMap<>();
		final List<Index> _physical = new ArrayList<>();
		final Map<Long, Long> _distinct = new HashMap<>();

		Table( long id, String name, String owner, int creator ) {
			_id = id;
			_name = name;
			_owner = owner;
			_creator = creator;
		}
	}

	/** A physical, proposed or virtual index. */
	static final class Index {
		final Table _table;
		final long _id;
		final boolean _virtual;
		final boolean _clustered;
		String _name;
		/** false for the primary key, which SQL Anywhere does not list as an index */
		boolean _reported = true;
		final List<Long> _columns = new ArrayList<>();
		final List<Character> _orders = new ArrayList<>();

		Index( Table table, long id, boolean virtual, boolean clustered ) {
			_table = table;
			_id = id;
			_virtual = virtual;
			_clustered = clustered;
		}

		void add( long column, char order ) {
			_columns.add( column );
			_orders.add( order );
		}

		/** pages of a B-tree of 8 bytes per key column and row pointer */
		int pages( int pageSize ) {
			return (int) Math.max( 1, Math.ceil( (double) _table._rows * ( 8 * _columns.size() + 8 ) / pageSize ) );
		}
	}

	/** The user tables (creator not SYS or dbo), their columns and their physical indexes. */
	static final class Catalog {
		final Connection _c;
		final Map<Long, Table> _tables = new LinkedHashMap<>();
		int _pageSize = 4096;

		Catalog( Connection c ) throws SQLException {
			_c = c;
			try ( Statement s = c.createStatement() ) {
				try ( ResultSet rs = s.executeQuery( "select t.table_id, t.table_name, u.user_name, t.creator, t.count, "
					+ "t.table_page_count + t.ext_page_count from SYS.SYSTABLE t join SYS.SYSUSERPERM u on u.user_id = t.creator "
					+ "where t.creator <> 0 and t.creator <> 3 and t.table_type = 'BASE'" ) ) {
					while ( rs.next() ) {
						Table t = new Table( rs.getLong( 1 ), rs.getString( 2 ), rs.getString( 3 ), rs.getInt( 4 ) );
						t._rows = rs.getLong( 5 );
						t._pages = rs.getLong( 6 );
						_tables.put( t._id, t );
					}
				}
				try ( ResultSet rs = s.executeQuery( "select db_property( 'PageSize' )" ) ) {
					if ( rs.next() && rs.getInt( 1 ) > 0 ) {
						_pageSize = rs.getInt( 1 );
					}
				}
				catch ( SQLException e ) {
					// the default page size
				}
				try ( ResultSet rs = s.executeQuery( "select object_id, attribute_value from SYS.SYSATTRIBUTE where attribute_id = 2" ) ) {
					while ( rs.next() ) {
						Table t = _tables.get( rs.getLong( 1 ) );
						if ( t != null ) {
							t._clusterId = Long.parseLong( rs.getString( 2 ).trim() );
						}
					}
				}
				Map<Long, Index> primary = new HashMap<>();
				try ( ResultSet rs = s.executeQuery( "select table_id, column_id, column_name, pkey from SYS.SYSCOLUMN order by table_id, column_id" ) ) {
					while ( rs.next() ) {
						Table t = _tables.get( rs.getLong( 1 ) );
						if ( t != null ) {
							t._columnIds.put( rs.getString( 3 ).toLowerCase(), rs.getLong( 2 ) );
							t._columnNames.put( rs.getLong( 2 ), rs.getString( 3 ) );
							if ( "Y".equals( rs.getString( 4 ) ) ) {
								primary.computeIfAbsent( t._id, k -> unreported( t ) ).add( rs.getLong( 2 ), 'A' );
							}
						}
					}
				}
				for ( Table t : _tables.values() ) {
					// The row count comes from a count(*) over the whole table and replaces the
					// count read from SYSTABLE. SQL Anywhere's optimizer estimates from the row
					// count and statistics it keeps and does not read the table to score a plan.
					t._rows = count( t );
					long rowBytes = 16L * Math.max( 1, t._columnIds.size() );
					t._pages = Math.max( Math.max( 1, t._pages ), (long) Math.ceil( (double) t._rows * rowBytes / _pageSize ) );
				}
				Map<String, Index> physical = new LinkedHashMap<>();
				try ( ResultSet rs = s.executeQuery( "select i.table_id, i.index_id, i.index_name, c.column_id, c.\"order\" from SYS.SYSINDEX i "
					+ "join SYS.SYSIXCOL c on c.table_id = i.table_id and c.index_id = i.index_id "
					+ "where i.creator <> 0 and i.creator <> 3 order by i.table_id, i.index_id, c.sequence" ) ) {
					while ( rs.next() ) {
						Table t = _tables.get( rs.getLong( 1 ) );
						if ( t != null ) {
							long id = rs.getLong( 2 );
							Index x = physical.computeIfAbsent( "i" + t._id + "." + id, k -> new Index( t, id, false, t._clusterId == id ) );
							x._name = rs.getString( 3 );
							String order = rs.getString( 5 );
							x.add( rs.getLong( 4 ), order != null && order.trim().equals( "D" ) ? 'D' : 'A' );
						}
					}
				}
				try ( ResultSet rs = s.executeQuery( "select k.foreign_table_id, k.foreign_key_id, k.role, c.foreign_column_id "
					+ "from SYS.SYSFOREIGNKEY k join SYS.SYSFKCOL c on c.foreign_table_id = k.foreign_table_id "
					+ "and c.foreign_key_id = k.foreign_key_id order by k.foreign_table_id, k.foreign_key_id, c.primary_column_id" ) ) {
					while ( rs.next() ) {
						Table t = _tables.get( rs.getLong( 1 ) );
						long id = rs.getLong( 2 );
						if ( t != null && !physical.containsKey( "i" + t._id + "." + id ) ) {
							Index x = physical.computeIfAbsent( "k" + t._id + "." + id, k -> new Index( t, id, false, false ) );
							x._name = rs.getString( 3 );
							x.add( rs.getLong( 4 ), 'A' );
						}
					}
				}
				for ( Index x : physical.values() ) {
					x._table._physical.add( x );
				}
				for ( Index pk : primary.values() ) {
					pk._table._physical.add( pk );
				}
			}
		}

		private static Index unreported( Table t ) {
			Index pk = new Index( t, -1, false, false );
			pk._reported = false;
			return pk;
		}

		private long count( Table t ) {
			try ( Statement s = _c.createStatement();
				ResultSet rs = s.executeQuery( "select count(*) from " + IxConsultant.quote( t._owner ) + "." + IxConsultant.quote( t._name ) ) ) {
				rs.next();
				return rs.getLong( 1 );
			}
			catch ( SQLException e ) {
				return Math.max( 0, t._rows );
			}
		}

		/** The number of distinct values of a column, counted in its table. */
		long distinct( Table t, long column ) {
			// This stub counts distinct values with a query over the whole table and keeps the
			// result for the rest of this catalog. SQL Anywhere's optimizer estimates equality
			// selectivity from its column statistics instead.
			return t._distinct.computeIfAbsent( column, k -> {
				try ( Statement s = _c.createStatement();
					ResultSet rs = s.executeQuery( "select count( distinct " + IxConsultant.quote( t._columnNames.get( k ) ) + " ) from "
						+ IxConsultant.quote( t._owner ) + "." + IxConsultant.quote( t._name ) ) ) {
					rs.next();
					return Math.max( 1, rs.getLong( 1 ) );
				}
				catch ( SQLException e ) {
					return Math.max( 1, t._rows / 10 );
				}
			} );
		}

		/**
		 *  A user table by name.
		 *
		 *@param  owner  its owner, or null for any
		 *@param  name   its name
		 *@return        the table, or null
		 */
		Table table( String owner, String name ) {
			for ( Table t : _tables.values() ) {
				if ( t._name.equalsIgnoreCase( name ) && ( owner == null || t._owner.equalsIgnoreCase( owner ) ) ) {
					return t;
				}
			}
			return null;
		}
	}

	// ---------------------------------------------------------------- statements

	/** A condition on a column that an index can use. */
	static final class Predicate {
		final int _kind;
		final int _values;

		Predicate( int kind, int values ) {
			_kind = kind;
			_values = values;
		}
	}

	/** One table a statement reads, with the conditions on its columns. */
	static final class Access {
		final Table _table;
		final Map<Long, Predicate> _predicates = new LinkedHashMap<>();
		List<Long> _order;
		List<Character> _orderDirections;

		Access( Table table ) {
			_table = table;
		}

		void add( long column, Predicate p ) {
			Predicate old = _predicates.get( column );
			if ( old == null || old._kind == RANGE && p._kind != RANGE ) {
				_predicates.put( column, p );
			}
		}
	}

	/** A statement of the workload, parsed against the catalog. */
	static final class Query {
		final long _textId;
		final String _text;
		final char _type;
		final Map<Table, Access> _accesses = new LinkedHashMap<>();
		final Map<String, Access> _names = new HashMap<>();
		Access _target;
		final List<Long> _setColumns = new ArrayList<>();
		final List<long[]> _order = new ArrayList<>();
		int _insertRows = 1;

		Query( long textId, String text, char type ) {
			_textId = textId;
			_text = text;
			_type = type;
		}
	}

	/**
	 *  The type of a statement the recommender scores.
	 *
	 *@param  sql  the statement
	 *@return      "S", "U", "I", "D", or null for any other statement
	 */
	static String typeOf( String sql ) {
		List<SADialect.Token> t = significant( sql );
		String first = t.isEmpty() ? "" : t.get( 0 ).text.toLowerCase();
		switch ( first ) {
		case "select":
		case "with":
			return "S";
		case "update":
			return "U";
		case "insert":
			return "I";
		case "delete":
			return "D";
		default:
			return null;
		}
	}

	static List<SADialect.Token> significant( String sql ) {
		List<SADialect.Token> out = new ArrayList<>();
		for ( SADialect.Token t : SADialect.lex( sql ) ) {
			if ( t.kind != SADialect.Kind.SPACE && t.kind != SADialect.Kind.COMMENT ) {
				out.add( t );
			}
		}
		return out;
	}

	private static boolean isName( List<SADialect.Token> t, int i ) {
		if ( i >= t.size() ) {
			return false;
		}
		SADialect.Token k = t.get( i );
		return k.kind == SADialect.Kind.QUOTED || k.kind == SADialect.Kind.WORD && !KEYWORDS.contains( k.text.toLowerCase() );
	}

	private static boolean is( List<SADialect.Token> t, int i, String word ) {
		return i >= 0 && i < t.size() && t.get( i ).is( word );
	}

	/**
	 *  Parses a statement: the user tables it reads or changes, and the columns it filters, joins,
	 *  sorts and sets.
	 */
	static Query parse( Catalog catalog, long textId, String text ) {
		List<SADialect.Token> t = significant( text );
		Query q = new Query( textId, text, typeOf( text ).charAt( 0 ) );
		for ( int i = 0; i < t.size(); i++ ) {
			boolean from = t.get( i ).is( "from" );
			if ( from || t.get( i ).is( "join" ) || i == 0 && t.get( i ).is( "update" ) || t.get( i ).is( "into" ) && is( t, i - 1, "insert" )
				|| i == 0 && t.get( i ).is( "delete" ) && !is( t, 1, "from" ) ) {
				boolean target = i <= 2 && q._type != 'S';
				i = tables( catalog, q, t, i + 1, from, target ) - 1;
			}
		}
		Deque<Integer> modes = new ArrayDeque<>();
		final int none = 0, where = 1, order = 2, set = 3;
		int mode = none;
		for ( int i = 0; i < t.size(); i++ ) {
			SADialect.Token k = t.get( i );
			if ( k.is( "(" ) ) {
				modes.push( mode );
			}
			else if ( k.is( ")" ) ) {
				mode = modes.isEmpty() ? none : modes.pop();
			}
			else if ( k.is( "where" ) || k.is( "on" ) ) {
				mode = where;
			}
			else if ( k.is( "order" ) && is( t, i + 1, "by" ) ) {
				mode = order;
				i++;
			}
			else if ( k.is( "set" ) && q._type == 'U' ) {
				mode = set;
			}
			else if ( k.kind == SADialect.Kind.WORD && KEYWORDS.contains( k.text.toLowerCase() ) && !k.is( "and" ) && !k.is( "or" )
				&& !k.is( "not" ) ) {
				mode = none;
			}
			else if ( k.is( "values" ) ) {
				mode = none;
			}
			else if ( isName( t, i ) && mode != none ) {
				int end = i;
				while ( is( t, end + 1, "." ) && isName( t, end + 2 ) ) {
					end += 2;
				}
				if ( is( t, end + 1, "(" ) ) {
					i = end;
					continue;
				}
				long[] ref = resolve( q, t, i, end );
				if ( ref != null ) {
					Access a = q._accesses.get( catalog._tables.get( ref[ 0 ] ) );
					if ( mode == where ) {
						predicate( q, a, ref[ 1 ], t, i, end );
					}
					else if ( mode == order ) {
						q._order.add( new long[] { ref[ 0 ], ref[ 1 ], is( t, end + 1, "desc" ) ? 1 : 0 } );
					}
					else if ( is( t, end + 1, "=" ) && ( is( t, i - 1, "set" ) || is( t, i - 1, "," ) ) && a == q._target ) {
						q._setColumns.add( ref[ 1 ] );
					}
				}
				i = end;
			}
		}
		if ( q._type == 'I' ) {
			int rows = 0;
			int depth = 0;
			boolean values = false;
			for ( SADialect.Token k : t ) {
				values |= depth == 0 && k.is( "values" );
				if ( k.is( "(" ) && depth++ == 0 && values ) {
					rows++;
				}
				else if ( k.is( ")" ) ) {
					depth--;
				}
			}
			q._insertRows = Math.max( 1, rows );
		}
		Set<Long> orderTables = new HashSet<>();
		for ( long[] o : q._order ) {
			orderTables.add( o[ 0 ] );
		}
		if ( orderTables.size() == 1 ) {
			Access a = q._accesses.get( catalog._tables.get( orderTables.iterator().next() ) );
			a._order = new ArrayList<>();
			a._orderDirections = new ArrayList<>();
			for ( long[] o : q._order ) {
				a._order.add( o[ 1 ] );
				a._orderDirections.add( o[ 2 ] == 1 ? 'D' : 'A' );
			}
		}
		return q;
	}

	/** Reads a FROM list, a JOIN operand or the target of UPDATE / INSERT INTO / DELETE; returns the index after it. */
	private static int tables( Catalog catalog, Query q, List<SADialect.Token> t, int i, boolean list, boolean target ) {
		while ( i < t.size() ) {
			if ( is( t, i, "(" ) ) {
				int depth = 0;
				do {
					depth += is( t, i, "(" ) ? 1 : is( t, i, ")" ) ? -1 : 0;
					i++;
				} while ( i < t.size() && depth > 0 );
			}
			else if ( isName( t, i ) ) {
				List<String> parts = new ArrayList<>();
				parts.add( t.get( i ).identifier() );
				while ( is( t, i + 1, "." ) && isName( t, i + 2 ) ) {
					parts.add( t.get( i + 2 ).identifier() );
					i += 2;
				}
				i++;
				Table table = catalog.table( parts.size() > 1 ? parts.get( parts.size() - 2 ) : null, parts.get( parts.size() - 1 ) );
				if ( is( t, i, "as" ) ) {
					i++;
				}
				String alias = null;
				if ( isName( t, i ) && !is( t, i + 1, "(" ) ) {
					alias = t.get( i ).identifier();
					i++;
				}
				if ( table != null ) {
					Access a = q._accesses.computeIfAbsent( table, Access::new );
					q._names.put( table._name.toLowerCase(), a );
					if ( alias != null ) {
						q._names.put( alias.toLowerCase(), a );
					}
					if ( target && q._target == null ) {
						q._target = a;
					}
				}
			}
			else {
				return i;
			}
			if ( !list || !is( t, i, "," ) ) {
				return i;
			}
			i++;
		}
		return i;
	}

	/** A column reference as (table id, column id), or null when it names no column of the statement's tables. */
	private static long[] resolve( Query q, List<SADialect.Token> t, int start, int end ) {
		String column = t.get( end ).identifier().toLowerCase();
		if ( end > start ) {
			Access a = q._names.get( t.get( end - 2 ).identifier().toLowerCase() );
			Long id = a == null ? null : a._table._columnIds.get( column );
			return id == null ? null : new long[] { a._table._id, id };
		}
		for ( Access a : q._accesses.values() ) {
			Long id = a._table._columnIds.get( column );
			if ( id != null ) {
				return new long[] { a._table._id, id };
			}
		}
		return null;
	}

	private static String operator( List<SADialect.Token> t, int i ) {
		StringBuilder op = new StringBuilder();
		while ( i < t.size() && t.get( i ).kind == SADialect.Kind.OTHER && "<>=!".contains( t.get( i ).text ) && op.length() < 2 ) {
			op.append( t.get( i++ ).text );
		}
		return op.toString();
	}

	/** Records the condition the column at [start, end] is part of, looking at what follows it, else at what precedes it. */
	private static void predicate( Query q, Access a, long column, List<SADialect.Token> t, int start, int end ) {
		String op = operator( t, end + 1 );
		int rhs = end + 1 + op.length();
		if ( op.equals( "=" ) ) {
			int rend = rhs;
			while ( is( t, rend + 1, "." ) && isName( t, rend + 2 ) ) {
				rend += 2;
			}
			long[] other = isName( t, rhs ) && !is( t, rend + 1, "(" ) ? resolve( q, t, rhs, rend ) : null;
			if ( other == null ) {
				a.add( column, new Predicate( EQ, 1 ) );
			}
			else if ( other[ 0 ] != a._table._id ) {
				a.add( column, new Predicate( JOIN, 1 ) );
				for ( Access b : q._accesses.values() ) {
					if ( b._table._id == other[ 0 ] ) {
						b.add( other[ 1 ], new Predicate( JOIN, 1 ) );
					}
				}
			}
		}
		else if ( op.equals( "<" ) || op.equals( ">" ) || op.equals( "<=" ) || op.equals( ">=" ) || is( t, end + 1, "between" ) ) {
			a.add( column, new Predicate( RANGE, 1 ) );
		}
		else if ( is( t, end + 1, "like" ) ) {
			SADialect.Token pattern = end + 2 < t.size() ? t.get( end + 2 ) : null;
			if ( pattern != null && pattern.kind == SADialect.Kind.STRING && !pattern.text.startsWith( "'%" ) && !pattern.text.startsWith( "'_" ) ) {
				a.add( column, new Predicate( RANGE, 1 ) );
			}
		}
		else if ( is( t, end + 1, "in" ) && is( t, end + 2, "(" ) ) {
			int values = 1;
			int depth = 0;
			for ( int i = end + 2; i < t.size(); i++ ) {
				depth += is( t, i, "(" ) ? 1 : is( t, i, ")" ) ? -1 : 0;
				if ( depth == 0 ) {
					break;
				}
				values += depth == 1 && is( t, i, "," ) ? 1 : 0;
			}
			a.add( column, new Predicate( EQ, is( t, end + 3, "select" ) ? 1 : values ) );
		}
		else if ( op.isEmpty() && start >= 2 ) {
			int p = start - 1;
			String before = t.get( p ).text;
			if ( before.equals( "=" ) && ( is( t, p - 1, "<" ) || is( t, p - 1, ">" ) || is( t, p - 1, "!" ) ) ) {
				before = t.get( --p ).text + before;
			}
			SADialect.Token value = p >= 1 ? t.get( p - 1 ) : null;
			boolean constant = value != null && ( value.kind == SADialect.Kind.STRING || value.kind == SADialect.Kind.NUMBER || value.is( "?" ) );
			if ( constant && before.equals( "=" ) ) {
				a.add( column, new Predicate( EQ, 1 ) );
			}
			else if ( constant && ( before.equals( "<" ) || before.equals( ">" ) || before.equals( "<=" ) || before.equals( ">=" ) ) ) {
				a.add( column, new Predicate( RANGE, 1 ) );
			}
		}
	}

	// ---------------------------------------------------------------- costs

	static double selectivity( Catalog catalog, Access a, long column, Predicate p ) {
		if ( p._kind == RANGE ) {
			return RANGE_SELECTIVITY;
		}
		return Math.min( 1.0, (double) p._values / catalog.distinct( a._table, column ) );
	}

	static double rows( Access a ) {
		return Math.max( 1, a._table._rows );
	}

	/** The rows of the table that the statement's conditions on it select. */
	static double selected( Catalog catalog, Access a ) {
		double rows = rows( a );
		for ( Map.Entry<Long, Predicate> e : a._predicates.entrySet() ) {
			rows *= selectivity( catalog, a, e.getKey(), e.getValue() );
		}
		return rows;
	}

	static double sort( double rows ) {
		return rows * Math.log( rows + 1 ) / Math.log( 2 );
	}

	static int levels( Access a ) {
		return 1 + (int) Math.ceil( Math.log( rows( a ) + 1 ) / Math.log( FANOUT ) );
	}

	/** The cost of reading the table through the index, or infinity when the index is of no use to the statement. */
	static double indexCost( Catalog catalog, Access a, Index x ) {
		double selectivity = 1;
		int used = 0;
		int equal = 0;
		for ( long column : x._columns ) {
			Predicate p = a._predicates.get( column );
			if ( p == null ) {
				break;
			}
			selectivity *= selectivity( catalog, a, column, p );
			used++;
			if ( p._kind == RANGE ) {
				break;
			}
			equal++;
		}
		boolean serves = a._order != null && x._columns.size() - equal >= a._order.size()
			&& x._columns.subList( equal, equal + a._order.size() ).equals( a._order );
		if ( used == 0 && !serves ) {
			return Double.POSITIVE_INFINITY;
		}
		double fetched = rows( a ) * selectivity * ( x._clustered ? CLUSTERED_FETCH : 1 );
		return levels( a ) + fetched + ( a._order != null && !serves ? sort( selected( catalog, a ) ) : 0 );
	}

	static double scanCost( Catalog catalog, Access a ) {
		return a._table._pages + rows( a ) + ( a._order != null ? sort( selected( catalog, a ) ) : 0 );
	}

	/**
	 *  Scores a statement with the given indexes: per table the cheapest access.
	 *
	 *@param  used   receives the reported indexes the plan uses, with what clustering saves with each
	 *@return        the cost, UNUSABLE when the statement reads no user table
	 */
	static double score( Catalog catalog, Query q, List<Index> indexes, Map<Index, Double> used ) {
		if ( q._accesses.isEmpty() || q._type != 'S' && q._target == null ) {
			return UNUSABLE;
		}
		double total = 0;
		if ( q._type != 'I' ) {
			for ( Access a : q._accesses.values() ) {
				double best = scanCost( catalog, a );
				Index chosen = null;
				for ( Index x : indexes ) {
					if ( x._table == a._table ) {
						double c = indexCost( catalog, a, x );
						if ( c < best || c == best && chosen != null && chosen._virtual && !x._virtual ) {
							best = c;
							chosen = x;
						}
					}
				}
				total += best;
				if ( chosen != null && chosen._reported && used != null ) {
					used.put( chosen, selected( catalog, a ) * ( 1 - CLUSTERED_FETCH ) );
				}
			}
			if ( q._order.size() > 0 && q._accesses.values().stream().allMatch( a -> a._order == null ) ) {
				double rows = 0;
				for ( Access a : q._accesses.values() ) {
					rows = Math.max( rows, selected( catalog, a ) );
				}
				total += sort( rows );
			}
		}
		if ( q._type != 'S' ) {
			int maintained = 1;
			for ( Index x : indexes ) {
				if ( x._table == q._target._table && ( q._type != 'U' || x._columns.stream().anyMatch( q._setColumns::contains ) ) ) {
					maintained++;
				}
			}
			total += changed( catalog, q ) * maintained;
		}
		return total;
	}

	static double changed( Catalog catalog, Query q ) {
		return q._type == 'S' ? 0 : q._type == 'I' ? q._insertRows : selected( catalog, q._target );
	}

	/**
	 *  Proposes, per statement and table, an index on the columns its conditions and ORDER BY use:
	 *  equality columns first, then the first range column, then the ORDER BY columns; and one on
	 *  the join columns.
	 */
	static List<Index> propose( List<Query> queries ) {
		Map<String, Index> proposed = new LinkedHashMap<>();
		for ( Query q : queries ) {
			for ( Access a : q._accesses.values() ) {
				Index local = new Index( a._table, 0, true, false );
				Index join = new Index( a._table, 0, true, false );
				for ( Map.Entry<Long, Predicate> e : a._predicates.entrySet() ) {
					if ( e.getValue()._kind == EQ ) {
						local.add( e.getKey(), 'I' );
					}
					else if ( e.getValue()._kind == JOIN ) {
						join.add( e.getKey(), 'I' );
					}
				}
				boolean range = false;
				for ( Map.Entry<Long, Predicate> e : a._predicates.entrySet() ) {
					if ( e.getValue()._kind == RANGE && !range ) {
						local.add( e.getKey(), 'I' );
						range = true;
					}
				}
				if ( a._order != null && !range ) {
					for ( int i = 0; i < a._order.size(); i++ ) {
						if ( !local._columns.contains( a._order.get( i ) ) ) {
							local.add( a._order.get( i ), a._orderDirections.get( i ) );
						}
					}
				}
				for ( Index x : new Index[] { local, join } ) {
					String key = x._table._id + ":" + x._columns + x._orders;
					if ( !x._columns.isEmpty() && !proposed.containsKey( key ) ) {
						Index p = new Index( x._table, VIRTUAL_ID_BASE - 1 - proposed.size(), true, false );
						for ( int i = 0; i < x._columns.size(); i++ ) {
							p.add( x._columns.get( i ), x._orders.get( i ) );
						}
						proposed.put( key, p );
					}
				}
			}
		}
		return new ArrayList<>( proposed.values() );
	}

	// ---------------------------------------------------------------- the procedure

	/**
	 *  sa_recommend_indexes( master_id, phase, clustered, keep_existing ).
	 *
	 *@param  c                 the caller's connection (H2 passes it)
	 *@param  masterId          the analysis
	 *@param  phase             1 for the first phase, which also types the statements
	 *@param  clustered         1 when clustered indexes may be recommended
	 *@param  keepExisting      1 when the physical indexes stay
	 *@exception  SQLException  when H2 fails
	 */
	public static void recommend( Connection c, long masterId, int phase, int clustered, int keepExisting ) throws SQLException {
		Catalog catalog = new Catalog( c );
		IxConsultant.Session session = IxConsultant._sessions.get( SAServer.sessionId( c ) );
		List<Index> indexes = new ArrayList<>();
		for ( Table t : catalog._tables.values() ) {
			for ( Index x : t._physical ) {
				if ( session == null || !session._disabled.contains( IxConsultant.key( t._owner, t._name, x._name ) ) ) {
					indexes.add( x );
				}
			}
		}
		List<Query> queries = phase == 1 ? typeStatements( c, catalog, masterId, new ArrayList<>( indexes ) ) : statements( c, catalog, masterId );
		if ( phase == 1 ) {
			indexes.addAll( propose( queries ) );
		}
		else if ( session != null ) {
			for ( IxConsultant.VirtualIndex v : session._virtual ) {
				Table t = catalog._tables.get( v._index._table._id );
				if ( t != null ) {
					Index x = new Index( t, v._index._id, true, v._index._clustered );
					x._columns.addAll( v._index._columns );
					x._orders.addAll( v._index._orders );
					indexes.add( x );
				}
			}
		}
		for ( String table : new String[] { "query_phase", "query_index", "index", "ixcol" } ) {
			IxConsultant.update( c, "delete from dbo.ix_consultant_" + table + " where master_id = ? and phase_id = ?", masterId, phase );
		}
		Map<Index, Double> clusterScores = new LinkedHashMap<>();
		for ( Query q : queries ) {
			Map<Index, Double> used = new LinkedHashMap<>();
			IxConsultant.update( c, "insert into dbo.ix_consultant_query_phase( master_id, phase_id, text_id, current_score ) values ( ?, ?, ?, ? )",
				masterId, phase, q._textId, score( catalog, q, indexes, used ) );
			for ( Map.Entry<Index, Double> e : used.entrySet() ) {
				Index x = e.getKey();
				IxConsultant.update( c, "insert into dbo.ix_consultant_query_index( master_id, phase_id, text_id, table_id, index_id ) "
					+ "values ( ?, ?, ?, ?, ? )", masterId, phase, q._textId, x._table._id, x._id );
				clusterScores.merge( x, e.getValue(), Math::max );
			}
		}
		for ( Map.Entry<Index, Double> e : clusterScores.entrySet() ) {
			Index x = e.getKey();
			boolean cluster = x._clustered || phase == 1 && x._virtual && clustered == 1 && x._table._clusterId == 0 && e.getValue() >= 1;
			IxConsultant.update( c, "insert into dbo.ix_consultant_index( master_id, phase_id, table_id, index_id, num_pages, is_clustered, "
				+ "cluster_score, is_virtual ) values ( ?, ?, ?, ?, ?, ?, ?, ? )", masterId, phase, x._table._id, x._id,
				x.pages( catalog._pageSize ), cluster ? 1 : 0, e.getValue(), x._virtual ? 1 : 0 );
			for ( int i = 0; x._virtual && i < x._columns.size(); i++ ) {
				IxConsultant.update( c, "insert into dbo.ix_consultant_ixcol( master_id, phase_id, table_id, index_id, column_id, column_order, "
					+ "sequence ) values ( ?, ?, ?, ?, ?, ?, ? )", masterId, phase, x._table._id, x._id, x._columns.get( i ),
					String.valueOf( phase == 1 ? x._orders.get( i ) : 'I' ), i + 1 );
			}
		}
		IxConsultant.update( c, "insert into dbo.ix_consultant_log( phase_id, master_id, sql_code, msg_type, log_message ) "
			+ "values ( ?, ?, 0, 'INFO', 'Completed phase' )", phase, masterId );
	}

	/** Phase 1: gives the workload's distinct statements text ids, types and scores, and records what they change. */
	private static List<Query> typeStatements( Connection c, Catalog catalog, long masterId, List<Index> physical ) throws SQLException {
		for ( String table : new String[] { "query_text", "affected_columns" } ) {
			IxConsultant.update( c, "delete from dbo.ix_consultant_" + table + " where master_id = ?", masterId );
		}
		IxConsultant.update( c, "update dbo.ix_consultant_workload set text_id = null where master_id = ?", masterId );
		Map<String, Query> texts = new LinkedHashMap<>();
		List<Query> queries = new ArrayList<>();
		List<long[]> rows = new ArrayList<>();
		try ( PreparedStatement ps = c.prepareStatement( "select workload_id, text from dbo.ix_consultant_workload where master_id = ? order by workload_id" ) ) {
			ps.setLong( 1, masterId );
			try ( ResultSet rs = ps.executeQuery() ) {
				while ( rs.next() ) {
					String text = rs.getString( 2 );
					if ( text == null || typeOf( text ) == null ) {
						continue;
					}
					Query q = texts.get( text );
					if ( q == null ) {
						q = parse( catalog, texts.size() + 1, text );
						texts.put( text, q );
						queries.add( q );
					}
					rows.add( new long[] { rs.getLong( 1 ), q._textId } );
				}
			}
		}
		for ( long[] r : rows ) {
			IxConsultant.update( c, "update dbo.ix_consultant_workload set text_id = ? where workload_id = ?", r[ 1 ], r[ 0 ] );
		}
		for ( Query q : queries ) {
			IxConsultant.update( c, "insert into dbo.ix_consultant_query_text( master_id, text_id, query_type, no_tuner_score, num_rows_affected ) "
				+ "values ( ?, ?, ?, ?, ? )", masterId, q._textId, String.valueOf( q._type ), score( catalog, q, physical, null ),
				changed( catalog, q ) );
			if ( q._target != null && q._type == 'U' ) {
				for ( long column : q._setColumns ) {
					IxConsultant.update( c, "insert into dbo.ix_consultant_affected_columns( master_id, text_id, table_id, column_id ) "
						+ "values ( ?, ?, ?, ? )", masterId, q._textId, q._target._table._id, column );
				}
			}
			else if ( q._target != null && q._type != 'S' ) {
				IxConsultant.update( c, "insert into dbo.ix_consultant_affected_columns( master_id, text_id, table_id, column_id ) "
					+ "values ( ?, ?, ?, NULL )", masterId, q._textId, q._target._table._id );
			}
		}
		return queries;
	}

	/** Later phases: the statements phase 1 typed. */
	private static List<Query> statements( Connection c, Catalog catalog, long masterId ) throws SQLException {
		List<Query> queries = new ArrayList<>();
		try ( PreparedStatement ps = c.prepareStatement( "select text_id, min( text ) from dbo.ix_consultant_workload "
			+ "where master_id = ? and text_id is not null group by text_id order by text_id" ) ) {
			ps.setLong( 1, masterId );
			try ( ResultSet rs = ps.executeQuery() ) {
				while ( rs.next() ) {
					queries.add( parse( catalog, rs.getLong( 1 ), rs.getString( 2 ) ) );
				}
			}
		}
		return queries;
	}
}
