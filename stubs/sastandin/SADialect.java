/*
 * Stand-in for the SQL Anywhere 9 server's SQL dialect: turns the SQL Anywhere-only forms the
 * components send into H2's SQL. Every SQL text of a stand-in connection passes rewrite().
 */
package sastandin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  <p>The rewrite of SQL Anywhere SQL into H2 SQL: a small lexer and a list of rules over its
 *  tokens. Other stand-in classes add rules with {@link #addRule}.</p>
 */
public class SADialect {
	/** A token's kind. */
	public enum Kind { SPACE, COMMENT, STRING, QUOTED, WORD, NUMBER, OTHER }

	/** One token of SQL text. */
	public static final class Token {
		/** the kind */
		public final Kind kind;
		/** the text as written */
		public String text;

		/**
		 *@param  kind  the kind
		 *@param  text  the text
		 */
		public Token( Kind kind, String text ) {
			this.kind = kind;
			this.text = text;
		}

		/**
		 *@param  word  a word
		 *@return       whether this is that word or quoted identifier, case ignored
		 */
		public boolean is( String word ) {
			return ( kind == Kind.WORD || kind == Kind.OTHER ) && text.equalsIgnoreCase( word );
		}

		/**
		 *@return    the identifier this word or quoted identifier names, or null
		 */
		public String identifier() {
			return kind == Kind.WORD ? text : kind == Kind.QUOTED ? text.substring( 1, text.length() - 1 ).replace( "\"\"", "\"" ) : null;
		}

		public String toString() {
			return text;
		}
	}

	/** A rewrite rule added by another stand-in class. */
	public interface Rule {
		/**
		 *@param  sql               the text after the earlier rules
		 *@param  h2                the connection the text will run on
		 *@return                   the rewritten text
		 *@exception  SQLException  when the text can't be rewritten
		 */
		String apply( String sql, Connection h2 ) throws SQLException;
	}

	private static final List<Rule> _rules = new CopyOnWriteArrayList<>();

	/**
	 *  Adds a rule applied, after the built-in ones, to every SQL text.
	 *
	 *@param  rule  the rule
	 */
	public static void addRule( Rule rule ) {
		_rules.add( rule );
	}

	/**
	 *  Turns SQL Anywhere SQL into H2 SQL.
	 *
	 *@param  sql               SQL Anywhere SQL
	 *@param  h2                the connection it will run on
	 *@return                   H2 SQL
	 *@exception  SQLException  when a rule fails
	 */
	public static String rewrite( String sql, Connection h2 ) throws SQLException {
		if ( sql == null ) {
			return null;
		}
		List<Token> all = lex( sql );
		literals( all );
		ifExpressions( all );
		currentSpecials( all );
		all = stringFunctions( all );
		StringBuilder b = new StringBuilder();
		int depth = 0;
		int start = 0;
		for ( int i = 0; i <= all.size(); i++ ) {
			Token t = i < all.size() ? all.get( i ) : null;
			depth = t == null ? depth : t.is( "(" ) ? depth + 1 : t.is( ")" ) ? depth - 1 : depth;
			if ( t == null || depth == 0 && t.is( ";" ) ) {
				List<Token> piece = new ArrayList<>( all.subList( start, i ) );
				SASelect.topRows( piece );
				SASelect.keyJoins( piece, h2 );
				b.append( SASelect.groupingSets( statement( aliases( piece ), h2 ) ) ).append( t == null ? "" : t.text );
				start = i + 1;
			}
		}
		String out = b.toString();
		for ( Rule r : _rules ) {
			out = r.apply( out, h2 );
		}
		return out;
	}

	// ---------------------------------------------------------------- lexer

	/**
	 *  Splits SQL text into tokens; joining their texts gives the text back.
	 *
	 *@param  sql  the text
	 *@return      the tokens
	 */
	public static List<Token> lex( String sql ) {
		List<Token> tokens = new ArrayList<>();
		int i = 0;
		int n = sql.length();
		while ( i < n ) {
			char c = sql.charAt( i );
			int j = i + 1;
			Kind kind;
			if ( Character.isWhitespace( c ) ) {
				while ( j < n && Character.isWhitespace( sql.charAt( j ) ) ) {
					j++;
				}
				kind = Kind.SPACE;
			}
			else if ( ( c == '-' || c == '/' ) && sql.startsWith( c == '-' ? "--" : "//", i ) ) {
				while ( j < n && sql.charAt( j ) != '\n' ) {
					j++;
				}
				kind = Kind.COMMENT;
			}
			else if ( c == '/' && sql.startsWith( "/*", i ) ) {
				int end = sql.indexOf( "*/", i + 2 );
				j = end < 0 ? n : end + 2;
				kind = Kind.COMMENT;
			}
			else if ( c == '\'' || c == '"' ) {
				while ( j < n ) {
					if ( sql.charAt( j ) == c ) {
						if ( j + 1 < n && sql.charAt( j + 1 ) == c ) {
							j += 2;
							continue;
						}
						j++;
						break;
					}
					j++;
				}
				kind = c == '\'' ? Kind.STRING : Kind.QUOTED;
			}
			else if ( Character.isDigit( c ) ) {
				while ( j < n && ( Character.isLetterOrDigit( sql.charAt( j ) ) || sql.charAt( j ) == '.' ) ) {
					j++;
				}
				kind = Kind.NUMBER;
			}
			else if ( Character.isLetter( c ) || c == '_' || c == '@' || c == '#' || c == '$' ) {
				while ( j < n && ( Character.isLetterOrDigit( sql.charAt( j ) ) || "_@#$".indexOf( sql.charAt( j ) ) >= 0 ) ) {
					j++;
				}
				kind = Kind.WORD;
			}
			else {
				kind = Kind.OTHER;
			}
			tokens.add( new Token( kind, sql.substring( i, j ) ) );
			i = j;
		}
		return tokens;
	}

	/**
	 *  Joins tokens back into text.
	 *
	 *@param  tokens  the tokens
	 *@return         the text
	 */
	public static String join( List<Token> tokens ) {
		StringBuilder b = new StringBuilder();
		for ( Token t : tokens ) {
			b.append( t.text );
		}
		return b.toString();
	}

	/**
	 *  The index of the next token at or after i that is not space or comment, or tokens.size().
	 *
	 *@param  tokens  the tokens
	 *@param  i       where to start
	 *@return         the index
	 */
	public static int next( List<Token> tokens, int i ) {
		while ( i < tokens.size() && ( tokens.get( i ).kind == Kind.SPACE || tokens.get( i ).kind == Kind.COMMENT ) ) {
			i++;
		}
		return i;
	}

	static int previous( List<Token> tokens, int i ) {
		while ( i >= 0 && ( tokens.get( i ).kind == Kind.SPACE || tokens.get( i ).kind == Kind.COMMENT ) ) {
			i--;
		}
		return i;
	}

	static boolean at( List<Token> tokens, int i, String word ) {
		return i < tokens.size() && tokens.get( i ).is( word );
	}

	// ---------------------------------------------------------------- rules

	/** 0x… binary literals become X'…'; SA's backslash escapes in strings are resolved. */
	private static void literals( List<Token> tokens ) {
		for ( int i = 0; i < tokens.size(); i++ ) {
			Token t = tokens.get( i );
			if ( t.kind == Kind.NUMBER && ( t.text.startsWith( "0x" ) || t.text.startsWith( "0X" ) ) ) {
				String hex = t.text.substring( 2 );
				t.text = "X'" + ( hex.length() % 2 == 1 ? "0" : "" ) + hex + "'";
			}
			else if ( t.kind == Kind.STRING && t.text.indexOf( '\\' ) >= 0
				&& !( i > 0 && tokens.get( i - 1 ).kind == Kind.WORD && tokens.get( i - 1 ).text.equalsIgnoreCase( "X" ) ) ) {
				t.text = unescape( t.text );
			}
		}
	}

	private static String unescape( String literal ) {
		String s = literal.substring( 1, literal.length() - 1 );
		StringBuilder b = new StringBuilder( "'" );
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			if ( c == '\\' && i + 1 < s.length() ) {
				char e = s.charAt( i + 1 );
				if ( e == '\\' ) {
					b.append( '\\' );
					i++;
					continue;
				}
				if ( e == 'n' ) {
					b.append( '\n' );
					i++;
					continue;
				}
				if ( ( e == 'x' || e == 'X' ) && i + 3 < s.length() && isHex( s.charAt( i + 2 ) ) && isHex( s.charAt( i + 3 ) ) ) {
					char x = (char) Integer.parseInt( s.substring( i + 2, i + 4 ), 16 );
					b.append( x == '\'' ? "''" : String.valueOf( x ) );
					i += 3;
					continue;
				}
			}
			b.append( c );
		}
		return b.append( '\'' ).toString();
	}

	private static boolean isHex( char c ) {
		return Character.digit( c, 16 ) >= 0;
	}

	/** if c then a else b endif becomes CASE WHEN c THEN a ELSE b END. */
	private static void ifExpressions( List<Token> tokens ) {
		boolean any = false;
		for ( Token t : tokens ) {
			any |= t.is( "endif" );
		}
		if ( !any ) {
			return;
		}
		for ( int i = 0; i < tokens.size(); i++ ) {
			Token t = tokens.get( i );
			if ( t.is( "endif" ) ) {
				t.text = "END";
			}
			else if ( t.is( "if" ) && !at( tokens, next( tokens, i + 1 ), "exists" ) && !at( tokens, next( tokens, i + 1 ), "not" ) ) {
				t.text = "CASE WHEN";
			}
		}
	}

	/** current user / date / time / timestamp / database. */
	private static void currentSpecials( List<Token> tokens ) {
		for ( int i = 0; i < tokens.size(); i++ ) {
			if ( !tokens.get( i ).is( "current" ) || previous( tokens, i - 1 ) >= 0 && tokens.get( previous( tokens, i - 1 ) ).is( "." ) ) {
				continue;
			}
			int j = next( tokens, i + 1 );
			if ( j >= tokens.size() ) {
				continue;
			}
			String w = tokens.get( j ).text.toLowerCase();
			String by;
			switch ( tokens.get( j ).kind == Kind.WORD ? w : "" ) {
			case "user":
				by = "connection_property( 'Userid' )";
				break;
			case "database":
				by = "db_name()";
				break;
			case "date":
			case "time":
			case "timestamp":
				by = "CURRENT_" + w.toUpperCase();
				break;
			default:
				continue;
			}
			tokens.get( i ).text = by;
			for ( int k = i + 1; k <= j; k++ ) {
				tokens.get( k ).text = "";
			}
		}
	}

	/** The index of the ")" that closes the "(" at open, or tokens.size(). */
	static int close( List<Token> tokens, int open ) {
		int depth = 0;
		for ( int i = open; i < tokens.size(); i++ ) {
			depth = tokens.get( i ).is( "(" ) ? depth + 1 : tokens.get( i ).is( ")" ) ? depth - 1 : depth;
			if ( depth == 0 ) {
				return i;
			}
		}
		return tokens.size();
	}

	/**
	 *  list( [distinct] x [, sep] [order by …] ) becomes LISTAGG; STRING( a, … ) becomes CONCAT; + next to
	 *  a string literal or such a call becomes ||; NaN and [-]Infinity become DOUBLE values.
	 */
	private static List<Token> stringFunctions( List<Token> tokens ) {
		List<Token> out = new ArrayList<>();
		for ( int i = 0; i < tokens.size(); i++ ) {
			Token t = tokens.get( i );
			int open = next( tokens, i + 1 );
			boolean call = t.kind == Kind.WORD && at( tokens, open, "(" ) && !( i > 0 && tokens.get( i - 1 ).is( "." ) );
			if ( call && t.is( "list" ) ) {
				int end = close( tokens, open );
				List<Token> inner = stringFunctions( tokens.subList( open + 1, Math.min( end, tokens.size() ) ) );
				int order = -1;
				int comma = -1;
				int depth = 0;
				for ( int k = 0; k < inner.size(); k++ ) {
					Token u = inner.get( k );
					depth = u.is( "(" ) ? depth + 1 : u.is( ")" ) ? depth - 1 : depth;
					if ( depth == 0 && u.is( "order" ) && order < 0 ) {
						order = k;
					}
					else if ( depth == 0 && u.is( "," ) && order < 0 ) {
						comma = k;
					}
				}
				int argEnd = order < 0 ? inner.size() : order;
				out.add( new Token( Kind.WORD, "LISTAGG" ) );
				out.add( new Token( Kind.OTHER, "(" ) );
				out.addAll( inner.subList( 0, comma < 0 ? argEnd : comma ) );
				out.add( new Token( Kind.OTHER, comma < 0 ? ", ','" : "," ) );
				if ( comma >= 0 ) {
					out.addAll( inner.subList( comma + 1, argEnd ) );
				}
				out.add( new Token( Kind.OTHER, ")" ) );
				if ( order >= 0 ) {
					out.add( new Token( Kind.OTHER, " WITHIN GROUP " ) );
					out.add( new Token( Kind.OTHER, "(" ) );
					out.addAll( inner.subList( order, inner.size() ) );
					out.add( new Token( Kind.OTHER, ")" ) );
				}
				i = end;
				continue;
			}
			if ( call && t.is( "string" ) ) {
				out.add( new Token( Kind.WORD, "CONCAT" ) );
				out.add( new Token( Kind.OTHER, "(" ) );
				out.add( new Token( Kind.STRING, "''" ) );
				out.add( new Token( Kind.OTHER, "," ) );
				i = open;
				continue;
			}
			if ( t.kind == Kind.WORD && ( t.is( "NaN" ) || t.is( "Infinity" ) ) && !call
				&& !( i > 0 && tokens.get( i - 1 ).is( "." ) ) && !at( tokens, next( tokens, i + 1 ), "." ) ) {
				out.add( new Token( Kind.OTHER, "CAST( '" + t.text + "' AS DOUBLE PRECISION )" ) );
				continue;
			}
			if ( t.is( "+" ) && ( stringValued( out, previous( out, out.size() - 1 ) ) || stringStart( tokens, next( tokens, i + 1 ) ) ) ) {
				out.add( new Token( Kind.OTHER, "||" ) );
				continue;
			}
			out.add( t );
		}
		return out;
	}

	/** Whether out[i] ends a string literal or a CONCAT/LISTAGG call. */
	private static boolean stringValued( List<Token> out, int i ) {
		if ( i < 0 ) {
			return false;
		}
		if ( out.get( i ).kind == Kind.STRING ) {
			return true;
		}
		if ( !out.get( i ).is( ")" ) ) {
			return false;
		}
		int depth = 0;
		for ( int k = i; k >= 0; k-- ) {
			depth = out.get( k ).is( ")" ) ? depth + 1 : out.get( k ).is( "(" ) ? depth - 1 : depth;
			if ( depth == 0 ) {
				int p = previous( out, k - 1 );
				return p >= 0 && ( out.get( p ).is( "CONCAT" ) || out.get( p ).is( "LISTAGG" ) || out.get( p ).is( " WITHIN GROUP " ) );
			}
		}
		return false;
	}

	/** Whether tokens[i] starts a string literal or a STRING/LIST call. */
	private static boolean stringStart( List<Token> tokens, int i ) {
		return i < tokens.size() && ( tokens.get( i ).kind == Kind.STRING
			|| ( tokens.get( i ).is( "string" ) || tokens.get( i ).is( "list" ) ) && at( tokens, next( tokens, i + 1 ), "(" ) );
	}

	private static final String[] CLAUSE_END = { "group", "order", "having", "union", "except", "intersect", "limit", "for", "window", "offset", "fetch" };

	/**
	 *  Select-list aliases used in the WHERE clause or in other select-list items (SA allows both) are
	 *  replaced by their expressions.
	 */
	private static List<Token> aliases( List<Token> tokens ) {
		int select = next( tokens, 0 );
		if ( !at( tokens, select, "select" ) ) {
			return tokens;
		}
		Map<String, List<Token>> aliases = new HashMap<>();
		List<int[]> items = new ArrayList<>();
		int depth = 0;
		int itemStart = select + 1;
		int from = -1;
		for ( int i = select + 1; i < tokens.size() && from < 0; i++ ) {
			Token t = tokens.get( i );
			depth = t.is( "(" ) ? depth + 1 : t.is( ")" ) ? depth - 1 : depth;
			if ( depth == 0 && ( t.is( "," ) || t.is( "from" ) ) ) {
				items.add( new int[] { itemStart, alias( tokens, itemStart, i, aliases ), i } );
				itemStart = i + 1;
				from = t.is( "from" ) ? i : -1;
			}
		}
		if ( from < 0 || aliases.isEmpty() ) {
			return tokens;
		}
		depth = 0;
		int where = -1;
		int whereEnd = tokens.size();
		for ( int i = from + 1; i < tokens.size() && whereEnd == tokens.size(); i++ ) {
			Token t = tokens.get( i );
			depth = t.is( "(" ) ? depth + 1 : t.is( ")" ) ? depth - 1 : depth;
			if ( depth == 0 && t.is( "where" ) ) {
				where = i;
			}
			else if ( where >= 0 && ( depth == 0 && isWord( t, CLAUSE_END ) || depth < 0 ) ) {
				whereEnd = i;
			}
		}
		List<Token> out = new ArrayList<>( tokens.subList( 0, select + 1 ) );
		int done = select + 1;
		for ( int[] item : items ) {
			out.addAll( tokens.subList( done, item[ 0 ] ) );
			String own = item[ 1 ] < item[ 2 ] ? tokens.get( previous( tokens, item[ 2 ] - 1 ) ).identifier() : null;
			substitute( tokens, item[ 0 ], item[ 1 ], aliases, own, out );
			done = item[ 1 ];
		}
		out.addAll( tokens.subList( done, where < 0 ? tokens.size() : where ) );
		if ( where >= 0 ) {
			substitute( tokens, where, whereEnd, aliases, null, out );
			out.addAll( tokens.subList( whereEnd, tokens.size() ) );
		}
		return out;
	}

	/** Whether t is a (unquoted) word of the list. */
	static boolean isWord( Token t, String[] words ) {
		for ( String w : words ) {
			if ( t.kind == Kind.WORD && t.is( w ) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 *  Records the alias of a select-list item.
	 *
	 *@return    where the item's expression ends (its AS, or end)
	 */
	private static int alias( List<Token> tokens, int start, int end, Map<String, List<Token>> aliases ) {
		int last = previous( tokens, end - 1 );
		int as = previous( tokens, last - 1 );
		String name = last > start ? tokens.get( last ).identifier() : null;
		if ( name == null || as < start || !tokens.get( as ).is( "as" ) ) {
			return end;
		}
		List<Token> expression = new ArrayList<>( tokens.subList( start, as ) );
		for ( Token t : expression ) {
			if ( t.is( "?" ) ) {
				return as; // copying it would add a parameter
			}
		}
		aliases.put( name.toLowerCase(), expression );
		return as;
	}

	/** Copies tokens[from, to) to out, each unqualified reference to an alias replaced by ( expression ). */
	private static void substitute( List<Token> tokens, int from, int to, Map<String, List<Token>> aliases, String own, List<Token> out ) {
		for ( int i = from; i < to; i++ ) {
			Token t = tokens.get( i );
			String name = t.identifier();
			int p = previous( tokens, i - 1 );
			int q = next( tokens, i + 1 );
			List<Token> expression = name == null || name.equalsIgnoreCase( own ) ? null : aliases.get( name.toLowerCase() );
			if ( expression != null && ( p < 0 || !tokens.get( p ).is( "." ) ) && !at( tokens, q, "." ) && !at( tokens, q, "(" ) ) {
				Map<String, List<Token>> inner = new HashMap<>( aliases );
				inner.remove( name.toLowerCase() );
				out.add( new Token( Kind.OTHER, "(" ) );
				substitute( expression, 0, expression.size(), inner, own, out );
				out.add( new Token( Kind.OTHER, ")" ) );
			}
			else {
				out.add( t );
			}
		}
	}

	/**
	 *  Whole-statement forms: DROP CONNECTION, SET [TEMPORARY] OPTION, CALL with named arguments,
	 *  DROP INDEX [owner.]table.index, CREATE CLUSTERED INDEX, REORGANIZE TABLE.
	 */
	private static String statement( List<Token> tokens, Connection h2 ) throws SQLException {
		int first = next( tokens, 0 );
		int second = next( tokens, first + 1 );
		if ( at( tokens, first, "drop" ) && at( tokens, second, "connection" ) ) {
			return "CALL sa_drop_connection( " + join( tokens.subList( second + 1, tokens.size() ) ).trim() + " )";
		}
		if ( at( tokens, first, "set" ) && ( at( tokens, second, "option" )
			|| at( tokens, second, "temporary" ) && at( tokens, next( tokens, second + 1 ), "option" ) ) ) {
			return setOption( tokens, first, second );
		}
		if ( at( tokens, first, "call" ) ) {
			return call( tokens, second, h2 );
		}
		if ( at( tokens, first, "drop" ) && at( tokens, second, "index" ) ) {
			List<Integer> parts = new ArrayList<>();
			for ( int i = next( tokens, second + 1 ); i < tokens.size() && tokens.get( i ).identifier() != null; i = next( tokens, next( tokens, i + 1 ) + 1 ) ) {
				parts.add( i );
				if ( !at( tokens, next( tokens, i + 1 ), "." ) ) {
					break;
				}
			}
			if ( parts.size() > 1 ) {
				String index = tokens.get( parts.get( parts.size() - 1 ) ).text;
				String owner = parts.size() == 3 ? tokens.get( parts.get( 0 ) ).text + "." : "";
				return join( tokens.subList( 0, parts.get( 0 ) ) ) + owner + index + join( tokens.subList( parts.get( parts.size() - 1 ) + 1, tokens.size() ) );
			}
		}
		if ( at( tokens, first, "create" ) ) {
			boolean isVirtual = false;
			for ( int i = second; i < tokens.size() && !tokens.get( i ).is( "index" ); i = next( tokens, i + 1 ) ) {
				isVirtual |= tokens.get( i ).is( "virtual" );
				if ( tokens.get( i ).is( "clustered" ) && !isVirtual ) {
					tokens.get( i ).text = "";
				}
			}
		}
		if ( at( tokens, first, "reorganize" ) && at( tokens, second, "table" ) ) {
			tokens.get( first ).text = "ANALYZE";
		}
		return join( tokens );
	}

	private static String setOption( List<Token> tokens, int first, int second ) {
		boolean temporary = tokens.get( second ).is( "temporary" );
		int i = next( tokens, temporary ? next( tokens, second + 1 ) + 1 : second + 1 );
		int eq = i;
		while ( eq < tokens.size() && !tokens.get( eq ).is( "=" ) ) {
			eq++;
		}
		List<Token> name = tokens.subList( i, eq );
		String option = null;
		for ( Token t : name ) {
			option = t.identifier() != null ? t.identifier() : option;
		}
		StringBuilder value = new StringBuilder();
		for ( int k = eq + 1; k < tokens.size(); k++ ) {
			Token t = tokens.get( k );
			if ( !t.is( ";" ) ) {
				value.append( t.kind == Kind.STRING ? t.text.substring( 1, t.text.length() - 1 ).replace( "''", "'" ) : t.kind == Kind.QUOTED ? t.identifier() : t.text );
			}
		}
		String v = value.toString().trim();
		return "CALL sa_set_option( '" + option.replace( "'", "''" ) + "', " + ( v.isEmpty() ? "NULL" : "'" + v.replace( "'", "''" ) + "'" )
			+ ", " + ( temporary ? "TRUE" : "FALSE" ) + " )";
	}

	/** CALL p( "a" = v, … ) becomes CALL p( v, … ) in the procedure's parameter order; CALL p() gives NULL for each. */
	private static String call( List<Token> tokens, int nameStart, Connection h2 ) throws SQLException {
		List<String> name = new ArrayList<>();
		int i = nameStart;
		while ( i < tokens.size() && tokens.get( i ).identifier() != null ) {
			name.add( tokens.get( i ).identifier() );
			int dot = next( tokens, i + 1 );
			if ( !at( tokens, dot, "." ) ) {
				i = dot;
				break;
			}
			i = next( tokens, dot + 1 );
		}
		if ( name.isEmpty() || !at( tokens, i, "(" ) ) {
			return join( tokens );
		}
		Map<String, String> named = new HashMap<>();
		List<String> positional = new ArrayList<>();
		int depth = 0;
		int start = i + 1;
		int close = -1;
		for ( int k = i + 1; k < tokens.size() && close < 0; k++ ) {
			Token t = tokens.get( k );
			if ( t.is( "(" ) ) {
				depth++;
			}
			else if ( t.is( ")" ) && depth > 0 ) {
				depth--;
			}
			else if ( depth == 0 && ( t.is( "," ) || t.is( ")" ) ) ) {
				int a = next( tokens, start );
				int eq = next( tokens, a + 1 );
				if ( a < k && tokens.get( a ).identifier() != null && at( tokens, eq, "=" ) && eq < k ) {
					named.put( tokens.get( a ).identifier().toLowerCase(), join( tokens.subList( eq + 1, k ) ).trim() );
				}
				else {
					positional.add( join( tokens.subList( start, k ) ) );
				}
				start = k + 1;
				if ( t.is( ")" ) ) {
					close = k;
				}
			}
		}
		boolean noArguments = positional.size() == 1 && positional.get( 0 ).isBlank();
		if ( named.isEmpty() && !noArguments || close < 0 ) {
			return join( tokens );
		}
		List<String> parameters = parameters( h2, name );
		StringBuilder args = new StringBuilder();
		for ( int p = 0; p < parameters.size(); p++ ) {
			String v = p < positional.size() ? positional.get( p ).trim() : named.get( parameters.get( p ).toLowerCase() );
			args.append( p == 0 ? " " : ", " ).append( v == null || v.isEmpty() ? "NULL" : v );
		}
		return join( tokens.subList( 0, i + 1 ) ) + args + " )" + join( tokens.subList( close + 1, tokens.size() ) );
	}

	/**
	 *  A procedure's parameter names in order: the names sys.sa_parameter_names gives, else H2's.
	 *
	 *@param  h2                a connection
	 *@param  name              [schema.]procedure
	 *@return                   the parameter names
	 *@exception  SQLException  when H2 fails
	 */
	static List<String> parameters( Connection h2, List<String> name ) throws SQLException {
		String proc = name.get( name.size() - 1 );
		String schema = name.size() > 1 ? name.get( name.size() - 2 ) : null;
		List<String> result = new ArrayList<>();
		try ( PreparedStatement ps = h2.prepareStatement( "select coalesce( n.parameter_name, p.parameter_name ) from information_schema.parameters p "
			+ "join information_schema.routines r on r.specific_schema = p.specific_schema and r.specific_name = p.specific_name "
			+ "left join sys.sa_parameter_names n on n.proc_schema = p.specific_schema and lower( n.proc_name ) = lower( r.routine_name ) "
			+ "and n.ordinal_position = p.ordinal_position "
			+ "where lower( r.routine_name ) = lower( ? ) and ( ? is null and r.routine_schema in ( 'dba', 'dbo', 'sys', 'public' ) "
			+ "or lower( r.routine_schema ) = lower( ? ) ) "
			+ "order by case r.routine_schema when 'dba' then 1 when 'dbo' then 2 when 'sys' then 3 else 4 end, "
			+ "( select count(*) from information_schema.parameters q where q.specific_schema = r.specific_schema and q.specific_name = r.specific_name ) desc, "
			+ "p.ordinal_position" ) ) {
			ps.setString( 1, proc );
			ps.setString( 2, schema );
			ps.setString( 3, schema );
			try ( ResultSet rs = ps.executeQuery() ) {
				while ( rs.next() ) {
					if ( result.contains( rs.getString( 1 ) ) ) {
						break;
					}
					result.add( rs.getString( 1 ) );
				}
			}
		}
		return result;
	}
}
