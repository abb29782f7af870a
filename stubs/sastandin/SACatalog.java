/*
 * Stand-in for the SQL Anywhere 9 server's catalog numbers: table, index, key and user ids and the
 * page counts the SYS views of install.sql show, read from H2's own objects and B-trees.
 */
package sastandin;

import java.sql.Connection;
import java.sql.SQLException;

import org.h2.engine.DbObject;
import org.h2.engine.SessionLocal;
import org.h2.index.Index;
import org.h2.mvstore.MVMap;
import org.h2.mvstore.Page;
import org.h2.mvstore.db.MVIndex;
import org.h2.schema.Schema;
import org.h2.table.Table;
import org.h2.table.TableType;

/**
 *  <p>Functions behind the SYS catalog views (install.sql creates the aliases).</p>
 */
public class SACatalog {
	/**
	 *  The user id SQL Anywhere gives a schema's owner: SYS 0, DBA 1, PUBLIC 2, dbo 3, others 100 + H2's id.
	 *
	 *@param  c                 the caller's connection
	 *@param  schema            schema name
	 *@return                   the user id
	 *@exception  SQLException  when H2 fails
	 */
	public static Integer userId( Connection c, String schema ) throws SQLException {
		if ( schema == null ) {
			return null;
		}
		switch ( schema.toLowerCase() ) {
		case "sys":
		case "information_schema":
			return 0;
		case "dba":
			return 1;
		case "public":
			return 2;
		case "dbo":
			return 3;
		default:
			Schema s = SAProperties.session( c ).getDatabase().findSchema( schema );
			return s == null ? null : 100 + s.getId();
		}
	}

	/**
	 *  H2's id of a table or view ('T'), index ('I'), constraint ('C') or routine ('R').
	 *
	 *@param  c                 the caller's connection
	 *@param  schema            schema name
	 *@param  name              object name
	 *@param  type              T, I, C or R
	 *@return                   the id, null when there is no such object
	 *@exception  SQLException  when H2 fails
	 */
	public static Integer objectId( Connection c, String schema, String name, String type ) throws SQLException {
		SessionLocal session = SAProperties.session( c );
		Schema s = session.getDatabase().findSchema( schema );
		if ( s == null ) {
			return null;
		}
		DbObject o;
		switch ( type ) {
		case "T":
			o = s.findTableOrView( session, name );
			break;
		case "I":
			o = s.findIndex( session, name );
			break;
		case "C":
			o = s.findConstraint( session, name );
			break;
		default:
			o = s.findFunctionOrAggregate( name );
		}
		return o == null ? null : o.getId();
	}

	/**
	 *  A table's pages: the pages of its rows' B-tree (at least 1 for a base table), 0 for a view.
	 *
	 *@param  c                 the caller's connection
	 *@param  schema            schema name
	 *@param  table             table name
	 *@return                   pages
	 *@exception  SQLException  when H2 fails
	 */
	public static Integer tablePages( Connection c, String schema, String table ) throws SQLException {
		SessionLocal session = SAProperties.session( c );
		Schema s = session.getDatabase().findSchema( schema );
		Table t = s == null ? null : s.findTableOrView( session, table );
		if ( t == null || t.getTableType() != TableType.TABLE || t.getIndexes().isEmpty() ) {
			return 0;
		}
		return Math.max( 1, pages( t.getIndexes().get( 0 ), false ) );
	}

	/**
	 *  A table's rows (SYS.SYSTABLE.count); for the SYS catalog views their rows, 0 for other views.
	 *
	 *@param  c                 the caller's connection
	 *@param  schema            schema name
	 *@param  table             table name
	 *@return                   rows
	 *@exception  SQLException  when H2 fails
	 */
	public static Long rowCount( Connection c, String schema, String table ) throws SQLException {
		SessionLocal session = SAProperties.session( c );
		Schema s = session.getDatabase().findSchema( schema );
		Table t = s == null ? null : s.findTableOrView( session, table );
		if ( t != null && t.getTableType() == TableType.VIEW && schema.equals( "sys" ) && !_counting.get() ) {
			_counting.set( true );
			try ( java.sql.Statement st = c.createStatement();
				java.sql.ResultSet rs = st.executeQuery( "select count(*) from sys.\"" + table.replace( "\"", "\"\"" ) + "\"" ) ) {
				rs.next();
				return rs.getLong( 1 );
			}
			finally {
				_counting.set( false );
			}
		}
		return t == null || t.getTableType() != TableType.TABLE ? 0L : t.getRowCount( session );
	}

	/** set while a catalog view's rows are counted, so that a view over SYSTABLE is not counted again */
	private static final ThreadLocal<Boolean> _counting = ThreadLocal.withInitial( () -> Boolean.FALSE );

	/**
	 *  An index's leaf pages (attribute 4) or levels (attribute 5), from its B-tree.
	 *
	 *@param  c                 the caller's connection
	 *@param  schema            schema name
	 *@param  index             index name
	 *@param  attribute         4 or 5
	 *@return                   the count as text
	 *@exception  SQLException  when H2 fails
	 */
	public static String indexAttribute( Connection c, String schema, String index, Integer attribute ) throws SQLException {
		SessionLocal session = SAProperties.session( c );
		Schema s = session.getDatabase().findSchema( schema );
		Index i = s == null ? null : s.findIndex( session, index );
		if ( i == null ) {
			return null;
		}
		return String.valueOf( Math.max( 1, pages( i, attribute.intValue() == 5 ) ) );
	}

	private static int pages( Index index, boolean levels ) {
		if ( !( index instanceof MVIndex ) ) {
			return 1;
		}
		MVMap<?, ?> map = ( (MVIndex<?, ?>) index ).getMVMap();
		Page<?, ?> root = map.getRootPage();
		if ( levels ) {
			int depth = 1;
			for ( Page<?, ?> p = root; !p.isLeaf(); p = p.getChildPage( 0 ) ) {
				depth++;
			}
			return depth;
		}
		return leaves( root );
	}

	private static int leaves( Page<?, ?> p ) {
		if ( p.isLeaf() ) {
			return p.getKeyCount() == 0 ? 0 : 1;
		}
		int n = 0;
		for ( int i = 0; i < p.getRawChildPageCount(); i++ ) {
			n += leaves( p.getChildPage( i ) );
		}
		return n;
	}
}
