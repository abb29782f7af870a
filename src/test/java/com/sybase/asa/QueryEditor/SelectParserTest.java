/*
 * Checks that SELECT statements read into DefaultQueryModel, or DefaultASEQueryModel in the ASE
 * dialect, and that the model writes them back as SQL. roundTrip is the common step: it parses,
 * writes, parses the written text again and requires the second writing to equal the first. Each
 * test then inspects what the model built: its tables and aliases, its select list columns, its
 * order items and its join tree. Statements the parser does not read must raise ParseException in
 * both models.
 */
package com.sybase.asa.QueryEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 *  Reads SELECT statements into the query models and writes them back.
 */
class SelectParserTest {
	/** Parses sql, checks that the written SQL reads back to itself, returns the model. */
	private static DefaultQueryModel roundTrip( String sql, boolean ase ) throws ParseException {
		// Only the written form is compared with itself, never with the input, because the writer
		// rewrites case, quoting and layout; the fixed point is the property being tested.
		DefaultQueryModel model = ase ? new DefaultASEQueryModel( sql ) : new DefaultQueryModel( sql );
		String written = model.getSQLQuery();
		String again = ( ase ? new DefaultASEQueryModel( written ) : new DefaultQueryModel( written ) ).getSQLQuery();
		// The input SQL is the assertion message, so a failure names the statement that broke.
		assertEquals( written, again, sql );
		return model;
	}

	@Test
	void asaSelectReadsIntoTheModelAndWritesBack() throws ParseException {
		// One statement covers DISTINCT, TOP with START AT, aliases with and without AS, an
		// owner.table.column reference, KEY JOIN, a line comment inside WHERE, GROUP BY with
		// HAVING, ORDER BY by number, by alias and by column, and a trailing semicolon followed by
		// a block comment.
		DefaultQueryModel m = roundTrip( "select distinct top 10 start at 5 e.emp_id, e.surname as \"Last Name\","
			+ " salary * 12 yearly, \"DBA\".employee.dept_id\n"
			+ "from \"DBA\".\"employee\" as e key join department d\n"
			+ "where e.salary > 1000 -- high\n and d.dept_name like 'R%'\n"
			+ "group by e.emp_id, e.surname having count( * ) > 1 order by 2 desc, \"Last Name\", e.emp_id; /* done */", false );
		// Identifiers come back quoted and keywords upper case, with one list item per line.
		// "DBA".employee.dept_id becomes "e"."dept_id" because the table has alias e. WHERE and
		// HAVING text is kept verbatim, comment included. Order items gain an explicit ASC, and
		// the trailing comment moves before the semicolon.
		assertEquals( "SELECT DISTINCT TOP 10 START AT 5 \"e\".\"emp_id\",\n\"e\".\"surname\" AS \"Last Name\",\n"
			+ "salary * 12 AS \"yearly\",\n\"e\".\"dept_id\"\n"
			+ "FROM \"DBA\".\"employee\" AS \"e\" KEY JOIN \"department\" AS \"d\"\n"
			+ "WHERE e.salary > 1000 -- high\n and d.dept_name like 'R%'\n"
			+ "GROUP BY \"e\".\"emp_id\",\n\"e\".\"surname\"\nHAVING count( * ) > 1\n"
			+ "ORDER BY 2 DESC ,\n\"Last Name\" ASC ,\n\"e\".\"emp_id\" ASC \n/* done */;", m.getSQLQuery() );
		// Tables are listed in FROM order, so index 0 is employee/e and index 1 is department/d.
		List tables = m.getTables();
		TableModel e = ( TableModel ) tables.get( 0 );
		assertEquals( "DBA.employee/e, department/d", e.getFullName() + "/" + e.getAlias() + ", "
			+ ( ( TableModel ) tables.get( 1 ) ).getFullName() + "/" + ( ( TableModel ) tables.get( 1 ) ).getAlias() );
		List columns = m.getColumns();
		// Index 1 is e.surname and index 2 is salary * 12; index 0 is e.emp_id.
		ColumnModel surname = ( ColumnModel ) columns.get( 1 ), yearly = ( ColumnModel ) columns.get( 2 );
		assertEquals( "surname|Last Name|e", surname.getName() + "|" + surname.getAlias() + "|" + surname.getTableModel().getAlias() );
		assertTrue( yearly.isComputed() && !surname.isComputed() );
		assertEquals( "salary * 12|yearly", yearly.getName() + "|" + yearly.getAlias() );
		assertEquals( e, ( ( ColumnModel ) columns.get( 3 ) ).getTableModel(), "owner.table.column links to its table" );
		List order = m.getOrderColumns();
		OrderModel byNumber = ( OrderModel ) order.get( 0 ), byColumn = ( OrderModel ) order.get( 2 );
		// getDirection is false for DESC, as here for the first item "2 desc", and true for the
		// default ascending order checked at index 2.
		assertTrue( byNumber.isInt() && byNumber.getInt() == 2 && !byNumber.getDirection() );
		assertEquals( surname, ( ( OrderModel ) order.get( 1 ) ).getColumnModel(), "an alias names its select list column" );
		assertTrue( byColumn.getDirection() && byColumn.getTableModel() == e );
		// The first child of the join model's root holds the KEY JOIN, with employee as its left
		// table.
		JoinNode node = ( JoinNode ) m.getJoinModel().getChild( m.getJoinModel().getRoot(), 0 );
		assertEquals( "KEY JOIN", node.getJoinType() );
		assertEquals( e, node.getLeftTable() );

		// The other clauses, each read back to the same SQL.
		String[] others = {
			"SELECT * FROM T",
			"SELECT FIRST T.*, x INTO @a, @b FROM T, U",
			"SELECT a FROM A JOIN B ON A.x = B.x LEFT OUTER JOIN C ON B.y = C.y, D CROSS JOIN E NATURAL FULL OUTER JOIN F",
			"SELECT a FROM A KEY LEFT OUTER JOIN ( B JOIN C ON B.x = C.x JOIN D ON C.y = D.y ) ON A.x = B.x",
			"SELECT a FROM ( A, B ) RIGHT OUTER JOIN C ON A.x = C.x",
			"SELECT dt.a FROM ( SELECT a FROM T UNION SELECT b FROM U ) AS dt ( a )",
			"SELECT a, b, c FROM T GROUP BY ALL GROUPING SETS ( ( a, b ), CUBE( a, b ), ROLLUP( c ), ( ), a )",
			"SELECT a FROM db.o.T WHERE a IN ( 1, 2 ) AND EXISTS ( SELECT 1 FROM U WHERE U.a = T.a ) AND b NOT BETWEEN 1 AND 2",
			"SELECT CASE WHEN a IS NOT NULL THEN CAST( a AS varchar( 10 ) ) ELSE 'x' END c, CURRENT DATE, ( SELECT MAX( b ) FROM U ) m FROM T",
		};
		// These are checked only for the fixed point, not for the model's contents.
		for ( String sql : others ) {
			roundTrip( sql, false );
		}
	}

	@Test
	void nestedJoinsBuildTheJoinTree() throws ParseException {
		// The right side of the outer join is a parenthesized chain of two joins.
		DefaultQueryModel m = roundTrip( "SELECT a FROM A JOIN ( B JOIN C ON B.x = C.x JOIN D ON C.y = D.y ) ON A.x = B.x", false );
		// The chain B JOIN C JOIN D nests to the left, as ( ( B JOIN C ) JOIN D ), and the group
		// keeps its own parentheses.
		assertEquals( "FROM \"A\" JOIN ( ( \"B\" JOIN \"C\" ON B.x = C.x ) JOIN \"D\" ON C.y = D.y ) ON A.x = B.x",
			m.getJoinModel().getJoinStatement() );
		JoinNode node = ( JoinNode ) m.getJoinModel().getChild( m.getJoinModel().getRoot(), 0 );
		assertEquals( JoinModel.JOIN, node.getRightTableType() );
		assertEquals( "A.x = B.x", node.getCondition() );
		// A parenthesized join becomes its own JoinModel, whose root has a single child for the
		// whole chain.
		JoinModel nested = assertInstanceOf( JoinModel.class, node.getRightTable() );
		assertEquals( 1, ( ( JoinNode ) nested.getRoot() ).getChildCount() );
		// All four tables, nested ones included, reach the outer model's table list.
		assertEquals( 4, m.getTables().size() );

		// A chain nests to the left; a one-element group is the element itself.
		m = roundTrip( "SELECT a FROM ( A JOIN B ON A.x = B.x ) JOIN C ON B.y = C.y, D", false );
		// The comma-separated D goes on its own line after the join chain.
		assertEquals( "FROM ( \"A\" JOIN \"B\" ON A.x = B.x ) JOIN \"C\" ON B.y = C.y,\n\"D\"", m.getJoinModel().getJoinStatement() );
		// The root has two children: the parenthesized join chain and the table D.
		assertEquals( 2, m.getJoinModel().getChildCount( m.getJoinModel().getRoot() ) );
	}

	@Test
	void aseSelectWithAseJoins() throws ParseException {
		// Three-part table name, LEFT and RIGHT JOIN, a parenthesized join and the *= operator in
		// WHERE, all read by the ASE model.
		DefaultQueryModel m = roundTrip( "SELECT t.a, u.b FROM pubs.dbo.titles t LEFT JOIN authors u ON t.id = u.id"
			+ " RIGHT JOIN ( x JOIN y ON x.k = y.k ) ON x.a = t.a WHERE t.a *= u.b ORDER BY u.b DESC", true );
		// In the ASE form, identifiers stay unquoted as written, AS is added before table aliases,
		// and the WHERE text with *= is kept as is.
		assertEquals( "SELECT t.a,\nu.b\nFROM pubs.dbo.titles AS t LEFT JOIN authors AS u ON t.id = u.id"
			+ " RIGHT JOIN ( x JOIN y ON x.k = y.k ) ON x.a = t.a\nWHERE t.a *= u.b\nORDER BY u.b DESC ", m.getSQLQuery() );
		// The ASE query model builds ASE-specific table and column models.
		assertInstanceOf( DefaultASETableModel.class, m.getTables().get( 0 ) );
		assertInstanceOf( DefaultASEColumnModel.class, m.getColumns().get( 0 ) );
		// A comma list mixed with JOIN and INNER JOIN under TOP must also reach a fixed point.
		roundTrip( "SELECT TOP 5 a FROM A, B JOIN C ON B.x = C.x INNER JOIN D ON D.x = C.x", true );
	}

	@Test
	void unreadableStatementsGiveParseException() {
		// Rejected in turn: a top-level UNION (UNION is read only inside a derived table), WITH,
		// FOR UPDATE, a misspelled keyword, an unterminated string, a stray operator, an
		// unterminated comment, an empty select item, a four-part name (three parts are read) and
		// empty input.
		String[] bad = {
			"SELECT a FROM T UNION SELECT b FROM U",
			"WITH x AS ( SELECT 1 ) SELECT * FROM x",
			"SELECT a FROM T FOR UPDATE",
			"SELECT a FRM T",
			"SELECT 'abc FROM T",
			"SELECT a FROM T WHERE a = !",
			"SELECT a FROM T /* open",
			"SELECT a, FROM T",
			"SELECT a FROM a.b.c.d",
			"",
		};
		for ( String sql : bad ) {
			// Both dialects must reject each statement in their constructors.
			assertThrows( ParseException.class, () -> new DefaultQueryModel( sql ), sql );
			assertThrows( ParseException.class, () -> new DefaultASEQueryModel( sql ), sql );
		}
	}
}
