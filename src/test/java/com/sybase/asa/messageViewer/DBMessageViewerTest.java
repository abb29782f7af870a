/*
 * Drives the message viewer against a running server, listing server messages as table rows, with
 * or without their times, and copying them to a Writer. A dynamic proxy around the viewer's
 * connection opens another connection in the middle of one refresh. The first test can then check
 * that refreshes neither repeat nor lose lines, in the table and in the writer. The second test
 * accepts and then rejects customization page changes, checking the viewer, the properties and the
 * .DBMessageViewer9 file.
 */
package com.sybase.asa.messageViewer;

import static com.sybase.asa.common.ViewerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sybase.asa.common.ViewerTestSupport;
import com.sybase.resultSetTable.OnEdt;

import sastandin.SAServer;

class DBMessageViewerTest {
	/**
	 * Matches a row that starts with a date and time in yyyy-mm-dd hh:mm:ss form.
	 */
	static final Pattern TIME = Pattern.compile( "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*" );
	static File home;
	DBMessageViewer viewer;

	@BeforeAll
	static void redirectHome() throws Exception {
		home = ViewerTestSupport.home();
	}

	@AfterEach
	void destroy() throws Exception {
		OnEdt.call( () -> { viewer.destroy(); return null; } );
	}

	/** The rows of the viewer that mention the text. */
	List<String> rows( String text ) throws Exception {
		return OnEdt.call( () -> {
			// An empty text matches every row, since every string contains "".
			List<String> rows = new ArrayList<>();
			for( int r = 0; r < viewer._messages.getRowCount(); r++ ) {
				String row = (String) viewer._messages.getValueAt( r, 0 );
				if( row.contains( text ) ) {
					rows.add( row );
				}
			}
			return rows;
		} );
	}

	@Test
	void showsTheServerMessagesInOrderWithOrWithoutTimes() throws Exception {
		Connection own = SAServer.connect();
		// once armed, a connection opens between the viewer's reading MaxMessage and its reading the messages
		boolean[] armed = new boolean[ 1 ];
		Connection[] opened = new Connection[ 1 ];
		// Forwards every Connection call to own. On the first armed call whose first argument
		// mentions sa_get_server_messages, it disarms and then opens the "Interleaved" connection
		// before running that call. The a != null test skips calls that take no arguments.
		Connection interleaving = (Connection) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[] { Connection.class }, ( p, m, a ) -> {
			if( armed[ 0 ] && a != null && String.valueOf( a[ 0 ] ).contains( "sa_get_server_messages" ) ) {
				armed[ 0 ] = false;
				opened[ 0 ] = SAServer.connect( "Interleaved" );
			}
			return m.invoke( own, a );
		} );
		viewer = OnEdt.call( () -> new DBMessageViewer( interleaving, 600000, true ) );
		StringWriter log = new StringWriter();
		OnEdt.call( () -> { viewer.setWriter( log ); return null; } );
		// Armed only after construction, so the viewer's first load runs without the extra
		// connection.
		armed[ 0 ] = true;

		Connection other = SAServer.connect( "MessageTest" );
		int n = number( other );
		// Opening and dropping a named connection produces its opened and dropped lines.
		own.createStatement().execute( "DROP CONNECTION " + n );
		OnEdt.call( () -> { viewer.refresh(); return null; } );
		// The first refresh triggers the interleaved connection; the second must list its line
		// without repeating earlier ones.
		OnEdt.call( () -> { viewer.refresh(); return null; } );

		// the connection's two lines, once each, in order, after their times
		List<String> rows = rows( "\"MessageTest\" (" + n + ")" );
		assertEquals( 2, rows.size(), rows.toString() );
		assertTrue( rows.get( 0 ).contains( "opened" ) && rows.get( 1 ).contains( "dropped" ), rows.toString() );
		assertTrue( TIME.matcher( rows.get( 0 ) ).matches() && TIME.matcher( rows.get( 1 ) ).matches(), rows.toString() );
		// lines listed before are not listed again
		assertEquals( 1, rows( "(" + number( own ) + ") opened" ).size() );
		// the writer got every message in the window with its time, each once
		String written = log.toString();
		assertTrue( written.indexOf( rows.get( 0 ) ) >= 0 && written.indexOf( rows.get( 0 ) ) < written.indexOf( rows.get( 1 ) ) );
		// Equal first and last positions mean the dropped line was written exactly once.
		assertEquals( written.lastIndexOf( rows.get( 1 ) ), written.indexOf( rows.get( 1 ) ) );
		assertTrue( written.contains( "\"" + SAServer.DATABASE_NAME + "\"" ), written );
		// a line logged while the viewer refreshed is listed and written once
		assertEquals( 1, rows( "\"Interleaved\"" ).size() );
		assertEquals( written.lastIndexOf( "\"Interleaved\"" ), written.indexOf( "\"Interleaved\"" ) );

		// messages only
		OnEdt.call( () -> { viewer.setShowTimeAndMessage( false ); viewer.refresh(); return null; } );
		List<String> bare = rows( "\"MessageTest\" (" + n + ")" );
		assertEquals( 2, bare.size() );
		// Each bare row is the tail of its timed row after a space, so only the time prefix was
		// removed.
		assertTrue( rows.get( 0 ).endsWith( " " + bare.get( 0 ) ) && rows.get( 1 ).endsWith( " " + bare.get( 1 ) ) );
		assertFalse( TIME.matcher( bare.get( 0 ) ).matches() );

		// Select All
		OnEdt.call( () -> {
			viewer._selectAllMessagesAction.actionPerformed( null );
			assertEquals( viewer._messages.getRowCount(), viewer._messages.getSelectedRowCount() );
			return null;
		} );
	}

	@Test
	void customizationPageAcceptsAndRejects() throws Exception {
		// This viewer reads through its own new connection.
		viewer = OnEdt.call( () -> new DBMessageViewer( SAServer.connect(), 600000, true ) );
		File file = new File( home, ".DBMessageViewer9" );

		// accept: the page's choices reach the viewer and the file
		OnEdt.call( () -> {
			DBMessageViewerCustomizationPage page = (DBMessageViewerCustomizationPage) viewer.getCustomizationPages()[ 0 ];
			page.initialize();
			// The page opens showing the stored setting; it is then forced to time-and-messages,
			// so the click on messages-only is a real change.
			assertEquals( DBMessageViewerProperties.getShowTimeAndMessage(), page._timeAndMessages.isSelected() );
			page._timeAndMessages.setSelected( true );
			page._messagesOnly.doClick();
			// Seconds on the page; 7 becomes 7000.
			page._refreshRate.setText( "7" );
			assertTrue( page.validateChanges() );
			viewer.acceptChanges();
			page.destroy();
			return null;
		} );
		assertFalse( viewer.getShowTimeAndMessage() );
		assertEquals( 7000, viewer.getRefreshRate() );
		assertTrue( rows( "" ).size() > 0 );
		// Accepting rebuilds the rows without times.
		assertFalse( TIME.matcher( rows( "" ).get( 0 ) ).matches() );
		Properties stored = new Properties();
		try( FileInputStream in = new FileInputStream( file ) ) {
			stored.load( in );
		}
		assertEquals( "7000", stored.getProperty( "DBMessageViewer.refreshRate" ) );
		assertEquals( "false", stored.getProperty( "DBMessageViewer.showTimeAndMessage" ) );

		// reject: the page's changes are dropped, the viewer and the file keep theirs
		long written = file.lastModified();
		OnEdt.call( () -> {
			DBMessageViewerCustomizationPage page = (DBMessageViewerCustomizationPage) viewer.getCustomizationPages()[ 0 ];
			page.initialize();
			// The reopened page shows what was accepted.
			assertTrue( page._messagesOnly.isSelected() );
			assertEquals( "7", page._refreshRate.getText() );
			page._timeAndMessages.doClick();
			page._refreshRate.setText( "3" );
			viewer.rejectChanges();
			page.destroy();
			return null;
		} );
		// After the reject, the properties, the viewer and the file keep the accepted values, not
		// the page's edits.
		assertFalse( DBMessageViewerProperties.getShowTimeAndMessage() );
		assertEquals( 7000, DBMessageViewerProperties.getRefreshRate() );
		assertFalse( viewer.getShowTimeAndMessage() );
		assertEquals( 7000, viewer.getRefreshRate() );
		assertEquals( written, file.lastModified() );
	}
}
