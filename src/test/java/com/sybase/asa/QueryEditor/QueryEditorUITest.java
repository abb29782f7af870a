/*
 * Tests a QueryEditorDialog opened on a connection from SAServer.connect by driving its pages the
 * way clicks would, then checking the SQL the model writes or what the pages show. Widget work
 * runs on the event thread through OnEdt.call, and values come back as its result. editor stores
 * the dialog in _dialog, and destroy tears it down after each test. pick, find and click reach
 * into the page trees, the component hierarchy and table cells. Checks that wait on the dialog or
 * the database poll every 100 ms up to a 20-second deadline.
 */
package com.sybase.asa.QueryEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sybase.resultSetTable.OnEdt;

import sastandin.SAServer;

/**
 *  The query editor dialog on the stand-in database, driven through its pages
 *  the way the user's clicks drive them.
 */
class QueryEditorUITest {
	/** the options files (~/.QueryEditor9, ~/.ASEQueryEditor9) go to target/test-home (pom.xml) */
	static final File HOME = new File( System.getProperty( "user.home" ) );
	static {
		// Runs once when the class loads, so the directory exists before test D reads
		// .QueryEditor9 from it; when the directory already exists, mkdirs returns false, which is
		// ignored.
		HOME.mkdirs();
	}

	/**
	 * JUnit Jupiter makes a new instance for each test by default, so this holds only the running
	 * test's dialog.
	 */
	private QueryEditorDialog _dialog;

	@AfterEach
	void destroy() throws Exception {
		// Stays null when a test fails before editor builds the dialog, for example when
		// SAServer.connect throws.
		if( _dialog != null ) {
			// The block returns null only because OnEdt.call takes a value-returning block.
			OnEdt.call( () -> {
				_dialog.destroy();
				_dialog.dispose();
				return null;
			} );
		}
	}

	/** A dialog on a stand-in connection holding the tables named (ASA, or the class given). */
	QueryEditor editor( Class qeClass, String... tables ) throws Exception {
		// The connection is opened on the calling thread, before the event-thread block, and is
		// captured by it; it is effectively final, as the lambda requires.
		Connection connection = SAServer.connect();
		return OnEdt.call( () -> {
			// The cast gives the null owner the Frame type, which picks the constructor that takes
			// a Frame.
			_dialog = new QueryEditorDialog( ( Frame ) null, connection, null, qeClass );
			QueryEditor qe = _dialog.getQueryEditor();
			for( String table : tables ) {
				// Tables are added in argument order, each under owner "dba" with null as the
				// third argument.
				qe.addTable( table, "dba", null );
			}
			return qe;
		} );
	}

	/** Selects the tree node whose path of names is given and clicks the page's add button. */
	static void pick( JTree tree, javax.swing.AbstractButton add, String... names ) {
		DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) tree.getModel().getRoot();
		for( String name : names ) {
			DefaultMutableTreeNode found = null;
			// Every child is tested and the loop never breaks, so when several children match, the
			// last one wins.
			for( Enumeration e = node.children(); e.hasMoreElements(); ) {
				DefaultMutableTreeNode child = ( DefaultMutableTreeNode ) e.nextElement();
				// A ColumnModel node matches by its alias, or by its name when the alias is empty;
				// any other node matches by its user object's toString.
				String text = child.getUserObject() instanceof ColumnModel ? ( ( ColumnModel ) child.getUserObject() ).getAlias() : "";
				if( text.length() == 0 ) {
					text = child.getUserObject() instanceof ColumnModel ? ( ( ColumnModel ) child.getUserObject() ).getName()
						: child.getUserObject().toString();
				}
				// The suffix test lets a short name match a qualified text: "employee" matches
				// "dba.employee", and "last" matches "x.last".
				if( text.equals( name ) || text.endsWith( "." + name ) ) {
					found = child;
				}
			}
			// When no child matches, node becomes null, and the next lookup or getPath throws
			// NullPointerException, which fails the test.
			node = found;
		}
		tree.setSelectionPath( new TreePath( node.getPath() ) );
		// The add button is clicked after the selection is set, as a user would do it.
		add.doClick();
	}

	/** The first component of a class among a container's descendants. */
	static <T> T find( Container container, Class<T> type ) {
		// Depth-first: each child is tested before its own descendants, and a match deep in an
		// earlier child beats later siblings.
		for( Component c : container.getComponents() ) {
			if( type.isInstance( c ) ) {
				return type.cast( c );
			}
			if( c instanceof Container ) {
				T found = find( ( Container ) c, type );
				if( found != null ) {
					return found;
				}
			}
		}
		return null;
	}

	static void click( JTable table, int row, int column ) {
		// The true argument includes the intercell spacing, and the click lands at the centre of
		// that rectangle.
		Rectangle r = table.getCellRect( row, column, true );
		// No modifiers, one click and no popup trigger; dispatchEvent delivers the event to the
		// table's listeners at once, on this thread.
		table.dispatchEvent( new MouseEvent( table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
			r.x + r.width / 2, r.y + r.height / 2, 1, false ) );
	}

	/**
	 * The FROM clause written for employee joined to department, with quoted and fully qualified
	 * names.
	 */
	static final String EMPLOYEE_JOIN_DEPARTMENT = "FROM \"dba\".\"employee\" JOIN \"dba\".\"department\" "
		+ "ON \"dba\".\"employee\".\"dept_id\" = \"dba\".\"department\".\"dept_id\"\n";

	// A: tables, a join, columns with an alias and a computed column, WHERE, GROUP BY and ORDER BY
	@Test
	void buildsASelectThroughThePages() throws Exception {
		QueryEditor qe = editor( null, "employee", "department" );
		String sql = OnEdt.call( () -> {
			ColumnPage columns = qe._columnPage;
			pick( columns._availableColumns, columns._addButton, "dba.employee", "emp_lname" );
			// The expected SQL still has emp_lname in the first select row, so the row deleted
			// here is not the column just picked.
			columns.selectRow( 0 );
			columns._deleteButton.doClick();
			// Column 1 of the selected-columns table is the alias, which shows up as AS "last".
			columns._selectedColumns.setValueAt( "last", 0, 1 );
			qe.addColumn( columns, qe.getModel().newColumnModel( null, "salary * 2", true ) );
			columns._selectedColumns.setValueAt( "twice", 1, 1 );
			find( qe, WherePage.class )._criteria.setText( "salary > 50000" );
			// GROUP BY is picked by the alias "last", yet the expected SQL groups by the full
			// column name.
			pick( qe._groupPage._availableColumns, qe._groupPage._addButton, "last" );
			pick( qe._orderPage._availableColumns, qe._orderPage._addButton, "twice" );
			// The expected SQL orders by "twice" DESC after this click on the order row's first
			// cell.
			click( qe._orderPage._selectedColumns, 0, 0 );
			return qe.getModel().getSQLQuery();
		} );
		// a condition typed on the Joins page reaches the SQL page
		String shown = OnEdt.call( () -> {
			// Row 1, column 4 of the Joins tree table takes the ON condition, and the SQL page
			// shows it as typed, with unqualified names.
			qe._joinPage._treeTable.setValueAt( "employee.dept_id = department.dept_id AND salary > 1", 1, 4 );
			return qe._sqlPage._resultingSQL.getText();
		} );
		assertTrue( shown.contains( " ON employee.dept_id = department.dept_id AND salary > 1\n" ), shown );
		// sql was read before the Joins edit, so it still holds the ON clause in
		// EMPLOYEE_JOIN_DEPARTMENT.
		assertEquals( "SELECT \"dba\".\"employee\".\"emp_lname\" AS \"last\",\nsalary * 2 AS \"twice\"\n"
			+ EMPLOYEE_JOIN_DEPARTMENT + "WHERE salary > 50000\nGROUP BY \"dba\".\"employee\".\"emp_lname\"\n"
			+ "ORDER BY \"twice\" DESC ", sql );
	}

	// B: a model parsed from SQL fills the Columns, GROUP BY and ORDER BY pages
	@Test
	void parsedSqlFillsThePages() throws Exception {
		QueryEditor qe = editor( null );
		String sql = "SELECT DISTINCT TOP 3 e.emp_lname AS last, salary * 2 AS twice FROM dba.employee e "
			+ "JOIN dba.department d ON e.dept_id = d.dept_id GROUP BY e.emp_lname, salary ORDER BY twice DESC, last";
		OnEdt.call( () -> {
			// The parsed model replaces the dialog's model, and the pages are read back after the
			// event-thread call returns.
			_dialog.setModel( qe.newQueryModel( sql ) );
			return null;
		} );
		JTable columns = qe._columnPage._selectedColumns;
		assertEquals( 2, columns.getRowCount() );
		assertEquals( "emp_lname last", ( ( ColumnModel ) columns.getValueAt( 0, 0 ) ).getName() + " " + columns.getValueAt( 0, 1 ) );
		assertEquals( "salary * 2 twice", ( ( ColumnModel ) columns.getValueAt( 1, 0 ) ).getName() + " " + columns.getValueAt( 1, 1 ) );
		// DISTINCT sets one checkbox, and TOP 3 sets both the limit and the top checkboxes.
		assertTrue( qe._columnPage._distinct.isSelected() && qe._columnPage._limitRows.isSelected() && qe._columnPage._top.isSelected() );
		assertEquals( 3, qe._columnPage._topRows.getValue() );
		assertEquals( 2, qe._groupPage._selectedColumns.getRowCount() );
		JTable order = qe._orderPage._selectedColumns;
		assertEquals( 2, order.getRowCount() );
		// getDirection is true for ascending, so "last", which has no direction in the SQL, reads
		// ASC.
		assertEquals( "twice DESC, last ASC", ( ( OrderModel ) order.getValueAt( 0, 0 ) ).getColumnModel().getAlias()
			+ ( ( ( OrderModel ) order.getValueAt( 0, 0 ) ).getDirection() ? " ASC" : " DESC" ) + ", "
			+ ( ( OrderModel ) order.getValueAt( 1, 0 ) ).getColumnModel().getAlias()
			+ ( ( ( OrderModel ) order.getValueAt( 1, 0 ) ).getDirection() ? " ASC" : " DESC" ) );
		assertEquals( 2, qe._intoPage._selectedColumns.getRowCount(), "one INTO row per column" );
	}

	// C: the Results page shows the sample rows, or the error text of a broken query
	@Test
	void resultsPageShowsRowsOrTheError() throws Exception {
		QueryEditor qe = editor( null );
		// The expected count is read from the database itself, so the check does not rest on a
		// fixed number of departments.
		java.sql.ResultSet count = SAServer.connect().createStatement().executeQuery( "SELECT count( * ) FROM department" );
		count.next();
		int departments = count.getInt( 1 );
		ResultsPage results = OnEdt.call( () -> {
			qe.addTable( "department", "dba", null );
			qe.executeQuery();
			return find( qe, ResultsPage.class );
		} );
		// Rows reach the results table after executeQuery returns; a timeout shows up as a wrong
		// count in the assertion below.
		long end = System.currentTimeMillis() + 20000;
		while( OnEdt.call( () -> results._queryResults.getRowCount() ) < departments && System.currentTimeMillis() < end ) {
			Thread.sleep( 100 );
		}
		// With one department or fewer, the row check could pass on a single row.
		assertTrue( departments > 1 );
		assertEquals( departments, ( int ) OnEdt.call( () -> results._queryResults.getRowCount() ), "the sample departments" );
		assertEquals( "", results._errorMessage.getText() );
		String error = OnEdt.call( () -> {
			// The error text is read in the same event-thread call, so it must be set by the time
			// executeQuery returns.
			qe.executeQuery( "SELECT nothing FROM nowhere" );
			return results._errorMessage.getText();
		} );
		assertTrue( error.toLowerCase().contains( "nowhere" ), error );

		// SQL typed in the SQL tab that the parser rejects is not run (the editor names each query it runs)
		OnEdt.call( () -> { qe._sqlPage._resultingSQL.setText( "DELETE FROM department" ); return null; } );
		// Gives the editor two seconds to react to the typed DELETE before the property is
		// checked.
		Thread.sleep( 2000 );
		// The property still names the failed SELECT, showing that the DELETE was never run.
		assertEquals( "SELECT nothing FROM nowhere", System.getProperty( "com.sybase.asa.QueryEditor.query" ) );
		assertTrue( OnEdt.call( () -> results._errorMessage.getText() ).contains( "DELETE" ) );
	}

	// D: the options page changes the SQL written and is kept in ~/.QueryEditor9
	@Test
	void optionsChangeTheSql() throws Exception {
		QueryEditor qe = editor( null, "employee" );
		String[] stored = new String[ 1 ];
		String sql = OnEdt.call( () -> {
			pick( qe._columnPage._availableColumns, qe._columnPage._addButton, "dba.employee", "emp_lname" );
			QueryEditorCustomizationPage page = new QueryEditorCustomizationPage();
			page.quoteNames.setSelected( false );
			page.fullyQualifyNames.setSelected( false );
			try {
				// validateChanges writes the options file, which is read straight after;
				// acceptChanges then rebuilds the SQL text.
				page.validateChanges();
				stored[ 0 ] = new String( Files.readAllBytes( new File( HOME, ".QueryEditor9" ).toPath() ) );
				qe.acceptChanges();
				return qe._sqlPage._resultingSQL.getText();
			} finally {
				page.quoteNames.setSelected( true );
				page.fullyQualifyNames.setSelected( true );
				page.validateChanges();
			}
		} );
		assertEquals( "SELECT emp_lname\nFROM employee", sql );
		assertTrue( stored[ 0 ].contains( "QueryEditor.quoteNames=false" ) && stored[ 0 ].contains( "QueryEditor.fullyQualifyNames=false" ), stored[ 0 ] );
	}

	// E: the ASE editor: ASE joins, no INTO page, GROUP BY ALL
	@Test
	void aseEditorWritesAseJoins() throws Exception {
		// Three tables, so the expected SQL chains two JOINs.
		QueryEditor qe = editor( ASEQueryEditor.class, "employee", "department", "sales_order" );
		String sql = OnEdt.call( () -> {
			// destroyed with the Joins page showing
			find( qe, javax.swing.JTabbedPane.class ).setSelectedComponent( qe._joinPage );
			qe._groupPage._groupByAll.setSelected( true );
			pick( qe._groupPage._availableColumns, qe._groupPage._addButton, "dba.department", "dept_name" );
			return qe.getModel().getSQLQuery();
		} );
		// The INTO page is never displayable, because this editor does not place it.
		assertFalse( qe._intoPage.isDisplayable(), "no INTO page" );
		// its derived-table editor and that one's sub-query editor are ASE editors too
		assertTrue( OnEdt.call( () -> qe.getDerivedTableEditor( "" ).getQueryEditor().getSubQueryEditor().getQueryEditor() ) instanceof ASEQueryEditor );
		// GROUP BY ALL is offered, and grouping sets are hidden.
		assertTrue( qe._groupPage._groupByAll.isVisible() && !qe._groupPage._groupingSets.isVisible() );
		// the ASE options (~/.ASEQueryEditor9, not the ASA ones) do not quote; the joins are not nested
		assertEquals( "SELECT *\nFROM dba.employee JOIN dba.department ON dba.employee.dept_id = dba.department.dept_id"
			+ " JOIN dba.sales_order ON dba.employee.emp_id = dba.sales_order.sales_rep\n"
			+ "GROUP BY ALL dba.department.dept_name", sql );
	}

	// The page rules: moving and removing columns, INTO variables, removing GROUP BY and ORDER BY rows
	@Test
	void pagesKeepTheModelInStep() throws Exception {
		QueryEditor qe = editor( null, "employee" );
		OnEdt.call( () -> {
			ColumnPage columns = qe._columnPage;
			pick( columns._availableColumns, columns._addButton, "dba.employee", "emp_lname" );
			pick( columns._availableColumns, columns._addButton, "dba.employee", "salary" );
			columns.selectRow( 1 );
			// Row 1 is salary, so moving it up puts salary first in the SELECT list.
			columns._moveUpButton.doClick();
			assertTrue( qe.getModel().getSQLQuery().startsWith( "SELECT \"dba\".\"employee\".\"salary\",\n\"dba\".\"employee\".\"emp_lname\"\n" ) );

			IntoPage into = qe._intoPage;
			into._includeIntoVariables.setSelected( true );
			into._selectedColumns.setValueAt( "@pay", 0, 1 );
			// Row 0, now salary, gets "@pay"; emp_lname keeps the default variable name, owner,
			// table and column joined by underscores.
			into.updateIntoList();
			assertTrue( qe.getModel().getSQLQuery().contains( "\nINTO @pay, dba_employee_emp_lname\n" ), qe.getModel().getSQLQuery() );

			// a table removed on the Tables page takes its columns' INTO variables along
			qe.addTable( "department", "dba", null );
			pick( columns._availableColumns, columns._addButton, "dba.department", "dept_name" );
			into.updateIntoList();
			assertTrue( qe.getModel().getSQLQuery().contains( ", dba_department_dept_name\n" ), qe.getModel().getSQLQuery() );
			qe._tablePage._selectedTables.setRowSelectionInterval( 1, 1 );
			// The Tables page's remove button is read by reflection under this field name.
			java.lang.reflect.Field remove = TablePage.class.getDeclaredField( "__deleteButton" );
			remove.setAccessible( true );
			( ( javax.swing.AbstractButton ) remove.get( qe._tablePage ) ).doClick();
			// Removing department leaves the salary and emp_lname rows.
			assertEquals( 2, into._selectedColumns.getRowCount() );
			assertTrue( qe.getModel().getSQLQuery().contains( "\nINTO @pay, dba_employee_emp_lname\n" ), qe.getModel().getSQLQuery() );

			columns.selectRow( 0 );
			// Deleting row 0 twice removes both picked columns.
			columns._deleteButton.doClick();
			columns.selectRow( 0 );
			columns._deleteButton.doClick();
			assertEquals( "dba.employee.*", columns._selectedColumns.getValueAt( 0, 0 ).toString(), "the last column gives way to *" );

			pick( qe._groupPage._availableColumns, qe._groupPage._addButton, "dba.employee", "dept_id" );
			pick( qe._orderPage._availableColumns, qe._orderPage._addButton, "dba.employee", "dept_id" );
			// dept_id is picked twice on the ORDER BY page, yet only one row results.
			pick( qe._orderPage._availableColumns, qe._orderPage._addButton, "dba.employee", "dept_id" );
			assertEquals( 1, qe._orderPage._selectedColumns.getRowCount(), "a column is ordered by once" );
			qe._groupPage.removeGroupColumn( 0 );
			qe._orderPage.removeOrderColumn( 0 );
			// Removing the single GROUP BY row and the single ORDER BY row empties both lists in
			// the model.
			assertEquals( 0, qe.getModel().getGroupBy().size() + qe.getModel().getOrderColumns().size() );
			return null;
		} );
	}

	// Closing the dialog with the window's close box is Cancel
	@Test
	void closeBoxCancels() throws Exception {
		editor( null );
		AtomicInteger result = new AtomicInteger( -1 );
		// open runs as a later event and stores its result; the test thread polls instead of
		// waiting on it, since the result arrives only once the dialog closes.
		SwingUtilities.invokeLater( () -> result.set( _dialog.open() ) );
		long end = System.currentTimeMillis() + 20000;
		while( !OnEdt.call( () -> _dialog.isShowing() ) && System.currentTimeMillis() < end ) {
			Thread.sleep( 100 );
		}
		OnEdt.call( () -> {
			// WINDOW_CLOSING is the event the close box sends.
			_dialog.dispatchEvent( new WindowEvent( _dialog, WindowEvent.WINDOW_CLOSING ) );
			return null;
		} );
		while( result.get() == -1 && System.currentTimeMillis() < end ) {
			Thread.sleep( 100 );
		}
		// 1 is the result expected for Cancel; -1 would mean open never returned before the
		// deadline.
		assertEquals( 1, result.get() );
	}

	// A table name two owners hold: the table chooser takes the row the user picked in the sorted list
	@Test
	void tableChooserTakesThePickedRowOfTheSortedList() throws Exception {
		QueryEditor qe = editor( null );
		Connection connection = SAServer.connect();
		// A second employee table, owned by dbo, makes the name "employee" ambiguous, so parsing
		// shows the chooser.
		connection.createStatement().execute( "create table dbo.employee ( id int primary key )" );
		try {
			String[] sql = new String[ 1 ];
			// Posted with invokeLater rather than OnEdt.call, so the test thread stays free to
			// find and answer the chooser while setModel waits on it.
			SwingUtilities.invokeLater( () -> {
				try {
					_dialog.setModel( qe.newQueryModel( "SELECT * FROM employee" ) );
					sql[ 0 ] = _dialog.getModel().getSQLQuery();
				} catch( Exception e ) {
					sql[ 0 ] = e.toString();
				}
			} );
			long end = System.currentTimeMillis() + 20000;
			TableChooserDialog chooser = null;
			while( chooser == null && System.currentTimeMillis() < end ) {
				Thread.sleep( 100 );
				chooser = OnEdt.call( () -> {
					for( java.awt.Window w : java.awt.Window.getWindows() ) {
						if( w instanceof TableChooserDialog && w.isShowing() ) {
							return ( TableChooserDialog ) w;
						}
					}
					return null;
				} );
			}
			TableChooserDialog shown = chooser;
			OnEdt.call( () -> {
				shown._matchingTables.getRowSorter().toggleSortOrder( 1 );
				// The first toggle sorts the owner column ascending and the second descending, so
				// "dbo" sorts before "dba" and lands on view row 0.
				shown._matchingTables.getRowSorter().toggleSortOrder( 1 );
				shown._matchingTables.setRowSelectionInterval( 0, 0 );
				// JTable.getValueAt takes view indices, so this reads the sorted order.
				assertEquals( "dbo", shown._matchingTables.getValueAt( 0, 1 ) );
				shown._okButton.doClick();
				return null;
			} );
			while( sql[ 0 ] == null && System.currentTimeMillis() < end ) {
				Thread.sleep( 100 );
			}
			// The SQL names the dbo table, so the chooser took the row picked in the sorted view,
			// not model row 0.
			assertTrue( sql[ 0 ].contains( "\"dbo\".\"employee\"" ), sql[ 0 ] );
		} finally {
			// Dropped in finally so that later tests see only the dba table.
			connection.createStatement().execute( "drop table dbo.employee" );
		}
	}
}
