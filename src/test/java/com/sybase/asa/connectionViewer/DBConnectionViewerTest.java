/*
 * Drives the connection viewer against a running server reached through SAServer, with every call
 * on the viewer made through OnEdt.call. The first test opens named connections and finds them as
 * rows in the viewer's table model. Columns follow the chosen connection properties, and Drop
 * Connection must end the connection under the clicked row even after sorting and a refresh have
 * moved it. The second test accepts and then rejects changes on the customization page, checking
 * the viewer, the shared property list and the settings file kept in the test home folder.
 */
package com.sybase.asa.connectionViewer;

import static com.sybase.asa.common.ViewerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sybase.asa.common.ViewerTestSupport;
import com.sybase.resultSetTable.OnEdt;

import sastandin.SAServer;

class DBConnectionViewerTest {
	/**
	 * Set once per class by ViewerTestSupport.home, which also points user.home there, so the
	 * .DBConnectionViewer9 settings file lands under target/.
	 */
	static File home;
	/**
	 * Created by each test and destroyed after it, so every test must assign it.
	 */
	DBConnectionViewer viewer;

	/**
	 * Runs before any viewer is built, so the properties classes read the redirected home.
	 */
	@BeforeAll
	static void redirectHome() throws Exception {
		home = ViewerTestSupport.home();
	}

	@AfterEach
	void destroy() throws Exception {
		OnEdt.call( () -> { viewer.destroy(); return null; } );
	}

	/** The row of the connection with this name, -1 if none. */
	int row( String name ) throws Exception {
		// Scans model rows, not view rows, so the index stays valid whatever sort order the table
		// shows.
		return OnEdt.call( () -> {
			TableModel m = viewer._connections.getModel();
			// The column for a property is its index in _propertyList; model columns follow that
			// list in order, as asserted below.
			int column = viewer._propertyList.indexOf( "name" );
			for( int r = 0; r < m.getRowCount(); r++ ) {
				if( name.equals( m.getValueAt( r, column ) ) ) {
					return r;
				}
			}
			return -1;
		} );
	}

	Object value( int row, String property ) throws Exception {
		return OnEdt.call( () -> viewer._connections.getModel().getValueAt( row, viewer._propertyList.indexOf( property ) ) );
	}

	@Test
	void listsTheConnectionsAndDropsTheSelectedOne() throws Exception {
		Connection own = SAServer.connect();
		Connection first = SAServer.connect( "ViewerTest1" );
		Connection second = SAServer.connect( "ViewerTest2" );
		viewer = OnEdt.call( () -> new DBConnectionViewer( own, 600000 ) );

		// one column a chosen property (the defaults), one row a connection
		assertEquals( DBConnectionViewerProperties.getConnectionPropertyList(), viewer._propertyList );
		assertEquals( viewer._propertyList.size(), viewer._connections.getColumnCount() );
		for( int i = 0; i < viewer._propertyList.size(); i++ ) {
			// headed by the property's description
			assertNotEquals( viewer._propertyList.get( i ), viewer._connections.getColumnName( i ).toLowerCase() );
		}
		int r = row( "ViewerTest1" );
		assertTrue( r >= 0 && row( "ViewerTest2" ) >= 0 );
		assertEquals( SAServer.USER, value( r, "userid" ) );
		assertEquals( SAServer.DATABASE_NAME, value( r, "dbname" ) );
		// _connectionIDs is indexed by model row and holds each connection's number as a string.
		assertEquals( String.valueOf( number( first ) ), viewer._connectionIDs.get( r ) );
		assertEquals( "Database name", viewer._connections.getColumnName( viewer._propertyList.indexOf( "dbname" ) ) );

		// Drop Connection on the row clicked, once sorted by name (descending), ends that connection only,
		// also when a refresh between the click and the drop moved the rows
		int clicked = row( "ViewerTest2" );
		OnEdt.call( () -> {
			viewer._connections.getRowSorter().setSortKeys( List.of( new RowSorter.SortKey( viewer._propertyList.indexOf( "name" ), SortOrder.DESCENDING ) ) );
			int viewRow = viewer._connections.convertRowIndexToView( clicked );
			assertNotEquals( clicked, viewRow );
			Rectangle cell = viewer._connections.getCellRect( viewRow, 0, true );
			// The press lands inside the first cell of the clicked view row.
			viewer.mousePressed( new MouseEvent( viewer._connections, MouseEvent.MOUSE_PRESSED, 0, 0, cell.x + 1, cell.y + 1, 1, false ) );
			return null;
		} );
		// ViewerTest4 sorts above ViewerTest2 in descending order, so refreshing after this
		// connection opens shifts the rows under the earlier click; the drop must still end
		// ViewerTest2.
		Connection above = SAServer.connect( "ViewerTest4" );
		OnEdt.call( () -> { viewer.refresh(); return null; } );
		OnEdt.call( () -> { viewer._disconnectSelectedConnectionAction.actionPerformed( new ActionEvent( viewer, 0, "drop" ) ); return null; } );
		assertEquals( -1, row( "ViewerTest2" ) );
		assertTrue( row( "ViewerTest1" ) >= 0 && row( "ViewerTest4" ) >= 0 );
		// The dropped connection's session is gone, so its next statement fails.
		assertThrows( SQLException.class, () -> second.createStatement().executeQuery( "select 1" ) );
		first.close();
		above.close();
		// After first closes, a refresh removes its row.
		OnEdt.call( () -> { viewer.refresh(); return null; } );
		assertEquals( -1, row( "ViewerTest1" ) );
	}

	@Test
	void customizationPageAcceptsAndRejects() throws Exception {
		Connection own = SAServer.connect( "ViewerTest3" );
		viewer = OnEdt.call( () -> new DBConnectionViewer( own, 600000 ) );
		File file = new File( home, ".DBConnectionViewer9" );
		// Deleting the file ensures the file read below was written by this accept.
		file.delete();

		// accept: a ticked property becomes a column, the refresh rate is the page's, both are stored
		OnEdt.call( () -> {
			DBConnectionViewerCustomizationPage p = (DBConnectionViewerCustomizationPage) viewer.getCustomizationPages()[ 0 ];
			p.initialize();
			for( int i = 0; i < p._propertyTable.getRowCount(); i++ ) {
				String name = (String) p._propertyTable.getValueAt( i, 1 );
				// Column 0 ticks exactly the properties already in the viewer's list; column 1
				// holds the property name.
				assertEquals( DBConnectionViewerProperties.checkConnectionProperty( name ) > -1, p._propertyTable.getValueAt( i, 0 ) );
				if( name.equalsIgnoreCase( "Number" ) ) {
					p._propertyTable.setValueAt( Boolean.TRUE, i, 0 );
				}
			}
			// The page takes seconds, and 9 is stored as 9000, as checked after the accept.
			p._refreshRate.setText( "9" );
			assertTrue( p.validateChanges() );
			viewer.acceptChanges();
			p.destroy();
			return null;
		} );
		assertEquals( 9000, viewer.getRefreshRate() );
		// The new number column shows this connection's own number.
		assertEquals( String.valueOf( number( own ) ), String.valueOf( value( row( "ViewerTest3" ), "number" ) ) );
		Properties stored = new Properties();
		try( FileInputStream in = new FileInputStream( file ) ) {
			stored.load( in );
		}
		// The accepted property is appended to the stored list in lower case.
		assertTrue( stored.getProperty( "DBConnectionViewer.connectionProperties" ).endsWith( ",number" ) );
		assertEquals( "9000", stored.getProperty( "DBConnectionViewer.refreshRate" ) );

		// reject: an unticked property stays, nothing is stored
		long written = file.lastModified();
		OnEdt.call( () -> {
			DBConnectionViewerCustomizationPage p = (DBConnectionViewerCustomizationPage) viewer.getCustomizationPages()[ 0 ];
			p.initialize();
			for( int i = 0; i < p._propertyTable.getRowCount(); i++ ) {
				if( "number".equalsIgnoreCase( (String) p._propertyTable.getValueAt( i, 1 ) ) ) {
					p._propertyTable.setValueAt( Boolean.FALSE, i, 0 );
				}
			}
			// Unticking has already taken number out of the shared property list before the
			// reject.
			assertFalse( DBConnectionViewerProperties.checkConnectionProperty( "number" ) > -1 );
			viewer.rejectChanges();
			p.destroy();
			return null;
		} );
		// rejectChanges puts the removed property back into the list and leaves the file
		// untouched.
		assertTrue( DBConnectionViewerProperties.checkConnectionProperty( "number" ) > -1 );
		assertEquals( written, file.lastModified() );
		assertNotEquals( -1, viewer._propertyList.indexOf( "number" ) );
	}
}
