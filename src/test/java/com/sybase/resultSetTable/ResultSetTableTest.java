/*
 * Drives ResultSetTable in a visible frame as a user would: through key bindings, a right-clicked
 * context menu and the clipboard. Each test gets rst_t (300 rows with nulls, numerics and binary)
 * and rst_u. show() builds a fresh table over a query. The Host listener saves edits by calling
 * back into the table's update, insert and deleteRows, and records exceptions in failures and
 * event types in notified for the assertions. Every Swing call goes through edt(), and waitFor()
 * polls a condition on the event dispatch thread, because rows and menus appear after the call
 * that asks for them.
 */
package com.sybase.resultSetTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sastandin.SAServer;

/**
 *  The ResultSetTable on a stand-in connection, in a frame, driven through its
 *  key bindings and context menu, with a host listener that saves the way
 *  the example does.
 */
class ResultSetTableTest {
	private Connection connection;
	private JFrame frame;
	private ResultSetTable rst;
	private JPopupMenu menu;
	/**
	 * Event types from Host.notify, cleared by each show().
	 */
	private final List<Integer> notified = new ArrayList<Integer>();
	/**
	 * Exceptions from Host, whether passed in an event or caught from a save.
	 */
	private final List<Exception> failures = new ArrayList<Exception>();

	@BeforeEach
	void open() throws Exception {
		connection = SAServer.connect( "rst" );
		sql( "CREATE TABLE rst_t ( ID INT PRIMARY KEY, NAME VARCHAR(20) NOT NULL, CITY VARCHAR(20) DEFAULT 'Waterloo',"
			+ " NOTE VARCHAR(20), AMOUNT NUMERIC(8,2), DATA VARBINARY(4) )" );
		// For X = 2, for example: NAME 'n2', CITY NULL (X is even), AMOUNT 3.00; odd X gets CITY
		// 'c' || X.
		sql( "INSERT INTO rst_t SELECT X, 'n' || X, CASE WHEN MOD(X, 2) = 0 THEN NULL ELSE 'c' || X END, NULL, X * 1.5, X'0a0b'"
			+ " FROM SYSTEM_RANGE(1, 300)" );
		// Second table, used for the join that must stay read-only and for the replacement result
		// set.
		sql( "CREATE TABLE rst_u ( ID INT PRIMARY KEY, T_ID INT )" );
		sql( "INSERT INTO rst_u VALUES ( 1, 1 )" );
	}

	@AfterEach
	void close() throws Exception {
		// rst and frame are null when show() did not get as far, so each is checked before
		// teardown.
		edt( () -> {
			if( rst != null ) {
				rst.destroy();
			}
			if( frame != null ) {
				frame.dispose();
			}
			return null;
		} );
		sql( "DROP TABLE rst_u" );
		sql( "DROP TABLE rst_t" );
		connection.close();
	}

	@Test
	void rowsArriveAsTheyAreFetchedAndShowThroughTheirRenderers() throws Exception {
		show( "SELECT * FROM rst_t ORDER BY ID", "rst_t" );
		// FETCHER_IDLE marks the end of the first fetch.
		waitFor( () -> notified.contains( ResultSetTableEvent.FETCHER_IDLE ) );
		int first = edt( () -> rst.getRowCount() );
		// Fewer than 300 rows after the first fetch shows rows come in batches, so the count is
		// still an estimate.
		assertTrue( first > 0 && first < 300, "first fetch " + first );
		assertTrue( rst.isRowCountAnEstimate() );

		// scrolling to the last rows asks for more until the end of the result
		while( !edt( () -> notified.contains( ResultSetTableEvent.END_OF_RESULT_SET ) ) ) {
			int shown = edt( () -> rst.getRowCount() );
			edt( () -> {
				rst._table.scrollRectToVisible( rst._table.getCellRect( shown - 1, 0, true ) );
				return null;
			} );
			// Waiting for either condition keeps the loop from hanging when the final batch adds
			// no rows.
			waitFor( () -> rst.getRowCount() > shown || notified.contains( ResultSetTableEvent.END_OF_RESULT_SET ) );
		}
		assertEquals( 300, (int) edt( () -> rst.getRowCount() ) );
		assertFalse( rst.isRowCountAnEstimate() );

		// NULL, NUMERIC and binary cells
		assertEquals( "(NULL)", cellText( 1, 2 ) );
		assertEquals( "c1", cellText( 0, 2 ) );
		// AMOUNT for ID 2 is 2 * 1.5, shown with both decimals of NUMERIC(8,2) and right-aligned.
		assertEquals( "3.00", cellText( 1, 4 ) );
		assertEquals( SwingConstants.RIGHT, edt( () -> ( (JLabel) renderer( 1, 4 ) ).getHorizontalAlignment() ) );
		assertEquals( "0x0a0b", cellText( 0, 5 ) );
		edt( () -> {
			// Changing the null display string changes how the already-fetched NULL cell renders.
			rst.setNullDisplayString( "-" );
			return null;
		} );
		assertEquals( "-", cellText( 1, 2 ) );

		// a scrollable result set given next replaces the table shown, and the new table takes the clicks
		ResultSet more = connection.createStatement().executeQuery( "SELECT * FROM rst_u" );
		edt( () -> { rst.setResultSet( connection, new ScrollableResultSet( more, 1000, 0 ) ); return null; } );
		waitFor( () -> rst.getRowCount() == 1 );
		// The viewport must show the new inner table, and rst must listen to its mouse events, or
		// the context menu would stop working.
		assertTrue( edt( () -> rst._scrollPane.getViewport().getView() == rst._table && List.of( rst._table.getMouseListeners() ).contains( rst ) ) );
	}

	@Test
	void editedInsertedAndDeletedRowsAreSaved() throws Exception {
		show( "SELECT * FROM rst_t ORDER BY ID", "rst_t" );

		// F2, type, Enter
		edit( 0, 1, "edited" );
		// Enter ends the edit; Host.update writes the row, so both the database and the model show
		// the new name.
		press( editor(), KeyEvent.VK_ENTER, 0 );
		assertEquals( "edited", value( "SELECT NAME FROM rst_t WHERE ID = 1" ) );
		assertEquals( "edited", edt( () -> rst.getValueAt( 0, 1 ) ) );

		// F2, type, Esc: nothing is written
		edit( 0, 1, "dropped" );
		// Escape cancels, so neither the database nor the model takes "dropped".
		press( editor(), KeyEvent.VK_ESCAPE, 0 );
		assertEquals( "edited", value( "SELECT NAME FROM rst_t WHERE ID = 1" ) );
		assertEquals( "edited", edt( () -> rst.getValueAt( 0, 1 ) ) );

		// context menu Insert, type the key, Tab, the name, Enter; CITY gets its default
		edt( () -> {
			// A row is selected first so the context menu's Insert has a position to work from.
			rst._table.changeSelection( 0, 0, false, false );
			return null;
		} );
		// Insert opens an editor in a new row at its first column, the key.
		menuItem( 0, "Insert" ).doClick();
		edt( () -> {
			( (JTextField) rst._table.getEditorComponent() ).setText( "301" );
			return null;
		} );
		// Tab commits the key cell and moves the editor to NAME; CITY is left untouched.
		press( editor(), KeyEvent.VK_TAB, 0 );
		edt( () -> {
			( (JTextField) rst._table.getEditorComponent() ).setText( "new" );
			return null;
		} );
		press( editor(), KeyEvent.VK_ENTER, 0 );
		// CITY was never typed, so the column default fills it.
		assertEquals( "new Waterloo", value( "SELECT NAME || ' ' || CITY FROM rst_t WHERE ID = 301" ) );
		// The new row's position is not assumed; it is found by its ID, or -1.
		int row = edt( () -> {
			for( int r = 0; r < rst.getRowCount(); r++ ) {
				if( Integer.valueOf( 301 ).equals( rst.getValueAt( r, 0 ) ) ) {
					return r;
				}
			}
			return -1;
		} );
		// The model shows the default, which only the database supplied, so the row was read back.
		assertEquals( "Waterloo", edt( () -> rst.getValueAt( row, 2 ) ), "the row is read back after the insert" );

		// select the row of ID 3, Delete
		edt( () -> {
			// Row 2 is ID 3.
			rst._table.changeSelection( 2, 0, false, false );
			return null;
		} );
		// Delete goes through Host.delete to deleteRows.
		press( rst._table, KeyEvent.VK_DELETE, 0 );
		assertEquals( "0", value( "SELECT COUNT(*) FROM rst_t WHERE ID = 3" ) );
		// After ID 3 is removed, ID 4 moves up into row 2.
		assertEquals( 4, (int) edt( () -> rst.getValueAt( 2, 0 ) ) );
		assertTrue( failures.isEmpty(), failures.toString() );
	}

	@Test
	void copiesRowsAndCellsInTheClipboardFormat() throws Exception {
		// The doubled quote stores O'Neil, used to test how quotes are copied.
		sql( "UPDATE rst_t SET NAME = 'O''Neil' WHERE ID = 2" );
		show( "SELECT * FROM rst_t ORDER BY ID", "rst_t" );
		ClipboardFormat format = new ClipboardFormat();
		format.columnDelimiter = "\t";
		format.quoteString = "\"";
		edt( () -> {
			rst.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
			rst.setClipboardFormat( format );
			rst.selectRows( 0, 1 );
			return null;
		} );
		// The platform's menu shortcut plus C triggers the copy binding.
		press( rst._table, KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
		// With header on, names come lower case. Strings are quoted but numbers and binary are
		// not, and NULL cells are empty. The single quote in O'Neil passes unchanged under a
		// double-quote quoteString.
		assertEquals( "id\tname\tcity\tnote\tamount\tdata\n"
			+ "1\t\"n1\"\t\"c1\"\t\t1.50\t0x0a0b\n"
			+ "2\t\"O'Neil\"\t\t\t3.00\t0x0a0b\n", clipboard() );

		format.copyWithHeader = false;
		format.quoteAllValues = true;
		format.quoteString = "'";
		format.formatBinaryAsHex = false;
		format.maxValueLength = 3;
		edt( () -> {
			rst._table.clearSelection();
			rst.selectRow( 1 );
			rst.copy();
			return null;
		} );
		// With quoteString "'" and quoteAllValues, every value is quoted and the quote in O'Neil
		// doubled. maxValueLength 3 cuts values: "O'Neil" to O'N and "3.00" to 3.0. NULL cells
		// stay empty.
		assertEquals( "'2'\t'O''N'\t\t\t'3.0'\t'\\x0a\\x0b'\n", clipboard() );

		edt( () -> {
			rst._table.changeSelection( 1, 2, false, false );
			rst.copyCell();
			return null;
		} );
		// Row 1 column 2 is ID 2's NULL CITY; copyCell gives the display string, not an empty
		// value.
		assertEquals( "(NULL)", clipboard() );
	}

	@Test
	void emptyTextIsWrittenAsNullWhereAllowedAndFailuresReachTheHost() throws Exception {
		show( "SELECT * FROM rst_t ORDER BY ID", "rst_t" );

		// "" in a nullable column becomes NULL, in a NOT NULL column it stays ''
		edit( 0, 1, "" );
		press( editor(), KeyEvent.VK_TAB, 0 );
		edt( () -> {
			( (JTextField) rst._table.getEditorComponent() ).setText( "" );
			return null;
		} );
		press( editor(), KeyEvent.VK_ENTER, 0 );
		// NAME is stored as an empty string and CITY as NULL, shown as '' and null.
		assertEquals( "''|null", value( "SELECT '''' || NAME || '''|' || COALESCE(CITY, 'null') FROM rst_t WHERE ID = 1" ) );
		assertNull( edt( () -> rst.getValueAt( 0, 2 ) ) );

		// failures reach the host and write nothing: an insert leaving the NOT NULL
		// NAME empty, an update to a duplicate key
		edt( () -> {
			rst._table.changeSelection( 0, 0, false, false );
			return null;
		} );
		// The insert sets only ID 0, so NAME stays empty, which is expected to fail as an
		// SQLException reported to Host.
		menuItem( 0, "Insert" ).doClick();
		edt( () -> {
			( (JTextField) rst._table.getEditorComponent() ).setText( "0" );
			return null;
		} );
		press( editor(), KeyEvent.VK_ENTER, 0 );
		// Row 2 is ID 3; changing its key to 4 duplicates an existing key.
		edit( 2, 0, "4" );
		press( editor(), KeyEvent.VK_ENTER, 0 );
		// One failure each from the insert and the update; Host cancelled both changes.
		assertEquals( 2, failures.size() );
		assertTrue( failures.get( 0 ) instanceof SQLException && failures.get( 1 ) instanceof SQLException );
		// No row with ID 0 exists, and ID 3 is still there.
		assertEquals( "0 1", value( "SELECT COUNT(CASE WHEN ID = 0 THEN 1 END) || ' ' || COUNT(CASE WHEN ID = 3 THEN 1 END) FROM rst_t" ) );
		// The cancelled update leaves the model showing the old key.
		assertEquals( 3, (int) edt( () -> rst.getValueAt( 2, 0 ) ) );
	}

	@Test
	void resultsFromTwoTablesOrWithoutTheKeyAreReadOnly() throws Exception {
		// A join of two tables, a select without the key, and one with a computed column; all
		// three are expected to be read-only.
		for( String select : new String[] { "SELECT rst_t.ID, rst_t.NAME, rst_u.ID FROM rst_t JOIN rst_u ON rst_u.T_ID = rst_t.ID",
				"SELECT NAME, CITY FROM rst_t", "SELECT ID, NAME, 1 + 1 AS TWO FROM rst_t" } ) {
			show( select, null );
			assertFalse( rst.isEditable(), select );
			// A read-only table offers only the copy items.
			assertEquals( "Copy Copy Cell", menuTexts( 0 ), select );
			edt( () -> {
				rst._table.changeSelection( 0, 1, false, false );
				return null;
			} );
			press( rst._table, KeyEvent.VK_F2, 0 );
			// F2 must not start an editor on a read-only table.
			assertFalse( edt( () -> rst.isEditing() ), select );
			// Each pass builds a new table and frame in show(), so the previous ones are torn down
			// here.
			edt( () -> {
				rst.destroy();
				frame.dispose();
				return null;
			} );
		}
		// The key with a plain column from one table is editable, and the menu gains Edit, Insert
		// and Delete.
		show( "SELECT ID, NAME FROM rst_t", null );
		assertTrue( rst.isEditable() );
		assertEquals( "Copy Copy Cell Edit Insert Delete", menuTexts( 0 ) );
	}

	// --- the host and the user

	private void show( String select, String table ) throws Exception {
		ResultSet rs = connection.createStatement().executeQuery( select );
		notified.clear();
		edt( () -> {
			rst = new ResultSetTable() {
				// The override keeps the popup that is about to show; openMenu waits for it to be
				// set.
				public void popupMenuWillBecomeVisible( PopupMenuEvent event ) {
					menu = (JPopupMenu) event.getSource();
				}
			};
			// Editing is requested before the result set is given; the table name is null for the
			// read-only queries.
			rst.setEditable( true );
			rst.addResultSetTableListener( new Host() );
			rst.setResultSet( connection, rs, select, table );
			frame = new JFrame();
			frame.getContentPane().add( rst );
			frame.setSize( 600, 400 );
			frame.setVisible( true );
			return null;
		} );
		// Waits for the first rows and for the table to stop being busy before the test acts.
		waitFor( () -> rst.getRowCount() > 0 && !rst.isBusy() );
	}

	/**
	 *  Saves like the example's host and records what it is told.
	 */
	private class Host implements ResultSetTableListener {
		public void exception( ResultSetTableEvent event ) {
			failures.add( event.getException() );
		}

		/**
		 * Always returns true after trying to save; on failure, cancelChanges puts the row back to
		 * its stored values.
		 */
		public boolean update( ResultSetTableEvent event ) {
			try {
				rst.update( event.getRow() );
			} catch( SQLException e ) {
				failures.add( e );
				rst.cancelChanges();
			}
			return true;
		}

		public boolean insert( ResultSetTableEvent event ) {
			try {
				rst.insert();
			} catch( SQLException e ) {
				failures.add( e );
				rst.cancelChanges();
			}
			return true;
		}

		/**
		 * A failed delete is recorded but not cancelled.
		 */
		public boolean delete( ResultSetTableEvent event ) {
			try {
				rst.deleteRows();
			} catch( SQLException e ) {
				failures.add( e );
			}
			return true;
		}

		public boolean cancel( ResultSetTableEvent event ) {
			rst.cancelChanges();
			return true;
		}

		public void notify( ResultSetTableEvent event ) {
			notified.add( event.getType() );
		}

		public void selectionChanged( ListSelectionEvent event ) {
		}
	}

	/**
	 *  Selects the cell, presses F2 and types the text into the editor.
	 */
	private void edit( int row, int column, String text ) throws Exception {
		edt( () -> {
			rst._table.changeSelection( row, column, false, false );
			return null;
		} );
		press( rst._table, KeyEvent.VK_F2, 0 );
		edt( () -> {
			( (JTextField) rst._table.getEditorComponent() ).setText( text );
			return null;
		} );
	}

	private Component editor() throws Exception {
		return edt( () -> rst._table.getEditorComponent() );
	}

	/**
	 *  A key press on the component as if it had the focus: its own bindings,
	 *  then those of its ancestors.
	 */
	private void press( Component focused, int key, int modifiers ) throws Exception {
		// processKeyBindings tries the component's own bindings and then its ancestors', so no
		// real focus is needed.
		edt( () -> SwingUtilities.processKeyBindings( new KeyEvent( focused, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED ) ) );
	}

	/**
	 *  Right-clicks the row and returns the context menu's item of that text.
	 */
	private JMenuItem menuItem( int row, String text ) throws Exception {
		openMenu( row );
		return edt( () -> {
			for( MenuElement item : menu.getSubElements() ) {
				if( ( (JMenuItem) item ).getText().equals( text ) ) {
					// The menu is hidden before returning the item; doClick is called by the
					// caller afterwards.
					menu.setVisible( false );
					return (JMenuItem) item;
				}
			}
			throw new AssertionError( text + " not in the menu" );
		} );
	}

	/**
	 *  Right-clicks the row and returns the texts of the context menu's enabled
	 *  items that have an icon.
	 */
	private String menuTexts( int row ) throws Exception {
		openMenu( row );
		return edt( () -> {
			StringBuilder texts = new StringBuilder();
			for( MenuElement item : menu.getSubElements() ) {
				JMenuItem menuItem = (JMenuItem) item;
				// Only enabled items whose icon is 16 pixels wide are listed, joined by single
				// spaces.
				if( menuItem.isEnabled() && menuItem.getIcon().getIconWidth() == 16 ) {
					texts.append( texts.length() > 0 ? " " : "" ).append( menuItem.getText() );
				}
			}
			menu.setVisible( false );
			return texts.toString();
		} );
	}

	private void openMenu( int row ) throws Exception {
		// Cleared so waitFor sees the menu opened by this click, not an earlier one.
		menu = null;
		edt( () -> {
			Rectangle cell = rst._table.getCellRect( row, 0, true );
			// A right-button press 2 pixels inside the row's first cell, passed straight to rst's
			// mousePressed.
			rst.mousePressed( new MouseEvent( rst._table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3 ) );
			return null;
		} );
		waitFor( () -> menu != null );
	}

	// --- helpers

	private Component renderer( int row, int column ) {
		// prepareRenderer returns the component configured for that cell, so its text and
		// alignment can be read.
		return rst._table.prepareRenderer( rst._table.getCellRenderer( row, column ), row, column );
	}

	private String cellText( int row, int column ) throws Exception {
		return edt( () -> ( (JLabel) renderer( row, column ) ).getText() );
	}

	private static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData( DataFlavor.stringFlavor );
	}

	private void sql( String statement ) throws SQLException {
		try( Statement stmt = connection.createStatement() ) {
			stmt.execute( statement );
		}
	}

	private String value( String select ) throws SQLException {
		try( Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery( select ) ) {
			rs.next();
			return rs.getString( 1 );
		}
	}

	private static <T> T edt( Callable<T> task ) throws Exception {
		return OnEdt.call( task );
	}

	private static void waitFor( BooleanSupplier condition ) throws Exception {
		// Gives up after 20 seconds, checking every 20 milliseconds.
		long end = System.currentTimeMillis() + 20000;
		// The condition is evaluated on the event dispatch thread, where the table's state is
		// changed.
		while( !edt( () -> condition.getAsBoolean() ) ) {
			assertTrue( System.currentTimeMillis() < end, "timed out" );
			Thread.sleep( 20 );
		}
	}
}
