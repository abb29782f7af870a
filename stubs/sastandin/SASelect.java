/*
 * Stand-in for the SQL Anywhere 9 server's SELECT forms that H2 lacks and the query editor writes:
 * FIRST / TOP n [START AT m], KEY JOIN, GROUP BY ALL, and GROUP BY CUBE / ROLLUP / GROUPING SETS.
 * Part of SADialect's rewrite.
 */
package sastandin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import sastandin.SADialect.Kind;
import sastandin.SADialect.Token;

/**
 *  <p>Rewrites of a single SELECT statement's tokens or text.</p>
 */
class SASelect {
	/**
	 * Rewrites one SELECT statement's SQL Anywhere forms into forms H2 accepts, either by editing
	 * lexed tokens in place or by building new text. topRows blanks the FIRST or TOP n [START AT
	 * m] tokens and appends OFFSET and FETCH FIRST clauses after the statement's last token.
	 * keyJoins collects the FROM clause's table references. For each KEY, it then asks H2's
	 * information_schema for a foreign key between the table after the join and each earlier
	 * table, nearest first, and appends that key's column equalities as the ON condition.
	 * groupingSets expands CUBE, ROLLUP and GROUPING SETS into plain grouping sets and emits one
	 * SELECT per set, joined by UNION ALL. Select items grouped only in other sets become NULL,
	 * and ORDER BY keys become select-list ordinals.
	 */
	private static final String[] NOT_ALIAS = { "key", "join", "natural", "inner", "left", "right", "full", "outer", "cross",
		"on", "where", "group", "having", "order", "union", "except", "intersect", "into", "for", "with" };

	/** SELECT [DISTINCT] FIRST | TOP n [START AT m] becomes OFFSET m-1 ROWS FETCH FIRST n ROWS ONLY at the end. */
	static void topRows( List<Token> t ) {
		int select = SADialect.next( t, 0 );
		if ( !SADialect.at( t, select, "select" ) ) {
			return;
		}
		int i = SADialect.next( t, select + 1 );
		if ( SADialect.at( t, i, "distinct" ) || SADialect.at( t, i, "all" ) ) {
			i = SADialect.next( t, i + 1 );
		}
		String rows;
		String offset = null;
		int after = SADialect.next( t, i + 1 );
		if ( SADialect.at( t, i, "first" ) && !SADialect.at( t, after, "from" ) && !SADialect.at( t, after, "," ) && !SADialect.at( t, after, "as" ) ) {
			rows = "1";
			t.get( i ).text = "";
		}
		else if ( SADialect.at( t, i, "top" ) && after < t.size() && ( t.get( after ).kind == Kind.NUMBER
			|| t.get( after ).kind == Kind.WORD && !t.get( after ).is( "from" ) && !t.get( after ).is( "as" ) ) ) {
			rows = t.get( after ).text;
			t.get( i ).text = "";
			t.get( after ).text = "";
			int start = SADialect.next( t, after + 1 );
			int at = SADialect.next( t, start + 1 );
			int m = SADialect.next( t, at + 1 );
			if ( SADialect.at( t, start, "start" ) && SADialect.at( t, at, "at" ) && m < t.size() ) {
				String v = t.get( m ).text;
				offset = t.get( m ).kind == Kind.NUMBER ? String.valueOf( Long.parseLong( v ) - 1 ) : "( " + v + " - 1 )";
				t.get( start ).text = "";
				t.get( at ).text = "";
				t.get( m ).text = "";
			}
		}
		else {
			return;
		}
		int last = SADialect.previous( t, t.size() - 1 );
		t.get( last ).text += ( offset == null ? "" : " OFFSET " + offset + " ROWS" ) + " FETCH FIRST " + rows + " ROWS ONLY";
	}

	/** A table reference in FROM: name parts and alias, token range. */
	private static final class TableRef {
		final List<String> parts = new ArrayList<>();
		String alias;
		int start;
		int end;
	}

	/** A KEY JOIN B becomes A JOIN B ON <the foreign key's columns>. */
	static void keyJoins( List<Token> t, Connection h2 ) throws SQLException {
		boolean any = false;
		for ( Token k : t ) {
			any |= k.is( "key" );
		}
		if ( !any || !SADialect.at( t, SADialect.next( t, 0 ), "select" ) ) {
			return;
		}
		List<TableRef> refs = tableRefs( t );
		for ( int i = 0; i < t.size(); i++ ) {
			if ( !t.get( i ).is( "key" ) ) {
				continue;
			}
			int j = SADialect.next( t, i + 1 );
			while ( j < t.size() && !t.get( j ).is( "join" ) && t.get( j ).kind == Kind.WORD ) {
				j = SADialect.next( t, j + 1 );
			}
			TableRef right = null;
			List<TableRef> left = new ArrayList<>();
			for ( TableRef r : refs ) {
				if ( r.end <= i ) {
					left.add( 0, r );
				}
				else if ( right == null && r.start > j ) {
					right = r;
				}
			}
			String on = right == null ? null : condition( h2, left, right );
			if ( on != null ) {
				t.get( i ).text = "";
				t.get( right.end - 1 ).text += " ON " + on;
			}
		}
	}

	private static List<TableRef> tableRefs( List<Token> t ) {
		List<TableRef> refs = new ArrayList<>();
		for ( int i = 0; i < t.size(); i++ ) {
			int p = SADialect.previous( t, i - 1 );
			if ( t.get( i ).identifier() == null || p < 0 || !( t.get( p ).is( "from" ) || t.get( p ).is( "join" ) || t.get( p ).is( "," )
				|| t.get( p ).is( "(" ) ) ) {
				continue;
			}
			TableRef r = new TableRef();
			r.start = i;
			int k = i;
			while ( true ) {
				r.parts.add( t.get( k ).identifier() );
				int dot = SADialect.next( t, k + 1 );
				if ( !SADialect.at( t, dot, "." ) || SADialect.next( t, dot + 1 ) >= t.size() ) {
					break;
				}
				k = SADialect.next( t, dot + 1 );
			}
			r.end = k + 1;
			int a = SADialect.next( t, k + 1 );
			if ( SADialect.at( t, a, "as" ) ) {
				a = SADialect.next( t, a + 1 );
			}
			if ( a < t.size() && t.get( a ).identifier() != null && !SADialect.isWord( t.get( a ), NOT_ALIAS ) ) {
				r.alias = t.get( a ).text;
				r.end = a + 1;
			}
			if ( !SADialect.at( t, SADialect.next( t, r.end ), "(" ) ) {
				refs.add( r );
			}
			i = r.end - 1;
		}
		return refs;
	}

	/** The ON condition for right key-joined to the nearest of left that shares a foreign key with it. */
	private static String condition( Connection h2, List<TableRef> left, TableRef right ) throws SQLException {
		for ( TableRef l : left ) {
			String on = foreignKey( h2, right, l );
			on = on != null ? on : foreignKey( h2, l, right );
			if ( on != null ) {
				return on;
			}
		}
		return null;
	}

	/** "f.c = p.c AND …" when the table of f has a foreign key to the table of p, else null. */
	private static String foreignKey( Connection h2, TableRef f, TableRef p ) throws SQLException {
		String sql = "select fk.constraint_name, fk.column_name, pk.column_name from information_schema.referential_constraints rc "
			+ "join information_schema.key_column_usage fk on fk.constraint_schema = rc.constraint_schema and fk.constraint_name = rc.constraint_name "
			+ "join information_schema.key_column_usage pk on pk.constraint_schema = rc.unique_constraint_schema "
			+ "and pk.constraint_name = rc.unique_constraint_name and pk.ordinal_position = fk.position_in_unique_constraint "
			+ "where lower( fk.table_name ) = lower( ? ) and lower( pk.table_name ) = lower( ? ) "
			+ "and ( ? is null or lower( fk.table_schema ) = lower( ? ) ) and ( ? is null or lower( pk.table_schema ) = lower( ? ) ) "
			+ "order by fk.constraint_name, fk.ordinal_position";
		try ( PreparedStatement ps = h2.prepareStatement( sql ) ) {
			ps.setString( 1, table( f ) );
			ps.setString( 2, table( p ) );
			ps.setString( 3, owner( f ) );
			ps.setString( 4, owner( f ) );
			ps.setString( 5, owner( p ) );
			ps.setString( 6, owner( p ) );
			StringBuilder on = new StringBuilder();
			String constraint = null;
			try ( ResultSet rs = ps.executeQuery() ) {
				// When the two tables are linked by more than one foreign key, this stub builds
				// the ON condition from the first constraint in name order only, unlike SQL
				// Anywhere, which rejects such a KEY JOIN with an error.
				while ( rs.next() && ( constraint == null || constraint.equals( rs.getString( 1 ) ) ) ) {
					constraint = rs.getString( 1 );
					on.append( on.length() == 0 ? "" : " AND " ).append( qualifier( f ) ).append( ".\"" ).append( rs.getString( 2 ) )
						.append( "\" = " ).append( qualifier( p ) ).append( ".\"" ).append( rs.getString( 3 ) ).append( '"' );
				}
			}
			return constraint == null ? null : on.toString();
		}
	}

	private static String table( TableRef r ) {
		return r.parts.get( r.parts.size() - 1 );
	}

	private static String owner( TableRef r ) {
		return r.parts.size() > 1 ? r.parts.get( r.parts.size() - 2 ) : null;
	}

	private static String qualifier( TableRef r ) {
		return r.alias != null ? r.alias : "\"" + table( r ).replace( "\"", "\"\"" ) + "\"";
	}

	// ---------------------------------------------------------------- GROUP BY

	/**
	 *  GROUP BY ALL becomes GROUP BY; GROUP BY with CUBE, ROLLUP or GROUPING SETS becomes a UNION ALL of
	 *  one plain GROUP BY per grouping set, where the select-list items grouped by in other sets only are NULL.
	 */
	static String groupingSets( String sql ) {
		List<Token> t = SADialect.lex( sql );
		if ( !SADialect.at( t, SADialect.next( t, 0 ), "select" ) ) {
			return sql;
		}
		int select = SADialect.next( t, 0 );
		int from = -1;
		int group = -1;
		int groupEnd = -1;
		int having = -1;
		int order = -1;
		int depth = 0;
		for ( int i = select + 1; i < t.size(); i++ ) {
			Token k = t.get( i );
			depth = k.is( "(" ) ? depth + 1 : k.is( ")" ) ? depth - 1 : depth;
			if ( depth != 0 || k.kind != Kind.WORD ) {
				continue;
			}
			if ( k.is( "from" ) && from < 0 ) {
				from = i;
			}
			else if ( k.is( "group" ) && SADialect.at( t, SADialect.next( t, i + 1 ), "by" ) ) {
				group = i;
				groupEnd = SADialect.next( t, i + 1 ) + 1;
			}
			else if ( k.is( "having" ) && group >= 0 ) {
				having = i;
			}
			else if ( k.is( "order" ) && group >= 0 ) {
				order = i;
			}
		}
		if ( group < 0 ) {
			return sql;
		}
		int g = SADialect.next( t, groupEnd );
		if ( SADialect.at( t, g, "all" ) ) {
			t.get( g ).text = "";
			g = SADialect.next( t, g + 1 );
		}
		int listEnd = having >= 0 ? having : order >= 0 ? order : t.size();
		boolean sets = SADialect.at( t, g, "grouping" ) && SADialect.at( t, SADialect.next( t, g + 1 ), "sets" );
		List<List<Token>> elements = new ArrayList<>();
		int listStart = g;
		int listStop = listEnd;
		if ( sets ) {
			int open = SADialect.next( t, SADialect.next( t, g + 1 ) + 1 );
			listStart = open + 1;
			listStop = SADialect.close( t, open );
		}
		split( t, listStart, listStop, elements );
		boolean special = sets;
		for ( List<Token> e : elements ) {
			int f = SADialect.next( e, 0 );
			special |= ( SADialect.at( e, f, "cube" ) || SADialect.at( e, f, "rollup" ) ) && SADialect.at( e, SADialect.next( e, f + 1 ), "(" );
		}
		if ( !special ) {
			return SADialect.join( t );
		}
		// the grouping sets, each a list of expressions
		List<List<String>> result = new ArrayList<>();
		if ( !sets ) {
			result.add( new ArrayList<>() );
		}
		for ( List<Token> e : elements ) {
			List<List<String>> alternatives = alternatives( e );
			if ( sets ) {
				result.addAll( alternatives );
				continue;
			}
			List<List<String>> product = new ArrayList<>();
			for ( List<String> r : result ) {
				for ( List<String> a : alternatives ) {
					List<String> c = new ArrayList<>( r );
					c.addAll( a );
					product.add( c );
				}
			}
			result = product;
		}
		List<String> all = new ArrayList<>();
		for ( List<String> r : result ) {
			for ( String x : r ) {
				if ( !contains( all, x ) ) {
					all.add( x );
				}
			}
		}
		// the select list's items
		List<List<Token>> items = new ArrayList<>();
		split( t, select + 1, from < 0 ? group : from, items );
		String tail = SADialect.join( t.subList( from < 0 ? group : from, group ) );
		String havingText = having >= 0 ? SADialect.join( t.subList( having, order >= 0 ? order : t.size() ) ) : "";
		StringBuilder out = new StringBuilder();
		for ( List<String> r : result ) {
			out.append( out.length() == 0 ? "" : "\nUNION ALL\n" ).append( "SELECT " );
			for ( int i = 0; i < items.size(); i++ ) {
				String item = SADialect.join( items.get( i ) ).trim();
				String expression = expression( items.get( i ) );
				boolean away = contains( all, expression ) && !contains( r, expression );
				out.append( i == 0 ? "" : ", " ).append( away ? "NULL AS \"" + name( items.get( i ) ) + "\"" : item );
			}
			out.append( " " ).append( tail.trim() );
			if ( !r.isEmpty() ) {
				out.append( " GROUP BY " ).append( String.join( ", ", r ) );
			}
			out.append( " " ).append( havingText.trim() );
		}
		if ( order >= 0 ) {
			out.append( "\nORDER BY " ).append( orderBy( t, SADialect.next( t, SADialect.next( t, order + 1 ) + 1 ), items ) );
		}
		return out.toString();
	}

	/** Splits tokens[from, to) at depth-0 commas. */
	private static void split( List<Token> t, int from, int to, List<List<Token>> parts ) {
		int depth = 0;
		int start = from;
		for ( int i = from; i <= to; i++ ) {
			Token k = i < to ? t.get( i ) : null;
			depth = k == null ? depth : k.is( "(" ) ? depth + 1 : k.is( ")" ) ? depth - 1 : depth;
			if ( k == null || depth == 0 && k.is( "," ) ) {
				if ( !SADialect.join( t.subList( start, i ) ).trim().isEmpty() ) {
					parts.add( new ArrayList<>( t.subList( start, i ) ) );
				}
				start = i + 1;
			}
		}
	}

	/** The grouping sets one GROUP BY element stands for. */
	private static List<List<String>> alternatives( List<Token> e ) {
		int f = SADialect.next( e, 0 );
		boolean cube = SADialect.at( e, f, "cube" );
		boolean rollup = SADialect.at( e, f, "rollup" );
		int open = cube || rollup ? SADialect.next( e, f + 1 ) : f;
		List<List<String>> result = new ArrayList<>();
		if ( !SADialect.at( e, open, "(" ) ) {
			List<String> one = new ArrayList<>();
			one.add( SADialect.join( e ).trim() );
			result.add( one );
			return result;
		}
		List<List<Token>> columns = new ArrayList<>();
		split( e, open + 1, SADialect.close( e, open ), columns );
		List<String> c = new ArrayList<>();
		for ( List<Token> x : columns ) {
			c.add( SADialect.join( x ).trim() );
		}
		if ( cube ) {
			for ( int mask = ( 1 << c.size() ) - 1; mask >= 0; mask-- ) {
				List<String> s = new ArrayList<>();
				for ( int i = 0; i < c.size(); i++ ) {
					if ( ( mask & ( 1 << ( c.size() - 1 - i ) ) ) != 0 ) {
						s.add( c.get( i ) );
					}
				}
				result.add( s );
			}
		}
		else if ( rollup ) {
			for ( int n = c.size(); n >= 0; n-- ) {
				result.add( new ArrayList<>( c.subList( 0, n ) ) );
			}
		}
		else {
			result.add( c );
		}
		return result;
	}

	private static String normal( String s ) {
		return s.replace( "\"", "" ).replaceAll( "\\s+", "" ).toLowerCase();
	}

	private static boolean contains( List<String> list, String x ) {
		for ( String s : list ) {
			if ( normal( s ).equals( normal( x ) ) ) {
				return true;
			}
		}
		return false;
	}

	/** A select-list item's expression, without AS alias. */
	private static String expression( List<Token> item ) {
		int last = SADialect.previous( item, item.size() - 1 );
		int as = SADialect.previous( item, last - 1 );
		return as >= 0 && item.get( as ).is( "as" ) ? SADialect.join( item.subList( 0, as ) ).trim() : SADialect.join( item ).trim();
	}

	/** A select-list item's column name: its alias, else its last identifier. */
	private static String name( List<Token> item ) {
		String n = item.get( SADialect.previous( item, item.size() - 1 ) ).identifier();
		return n == null ? "expression" : n.replace( "\"", "\"\"" );
	}

	/** ORDER BY items of the union: ordinals of the select-list items they name. */
	private static String orderBy( List<Token> t, int from, List<List<Token>> items ) {
		List<List<Token>> order = new ArrayList<>();
		split( t, from, t.size(), order );
		StringBuilder b = new StringBuilder();
		for ( List<Token> o : order ) {
			int last = SADialect.previous( o, o.size() - 1 );
			String direction = o.get( last ).is( "asc" ) || o.get( last ).is( "desc" ) ? " " + o.get( last ).text : "";
			String key = SADialect.join( direction.isEmpty() ? o : o.subList( 0, last ) ).trim();
			for ( int i = 0; i < items.size(); i++ ) {
				String n = name( items.get( i ) );
				if ( normal( expression( items.get( i ) ) ).equals( normal( key ) ) || normal( n ).equals( normal( key ) ) ) {
					key = String.valueOf( i + 1 );
					break;
				}
			}
			b.append( b.length() == 0 ? "" : ", " ).append( key ).append( direction );
		}
		return b.toString();
	}
}
