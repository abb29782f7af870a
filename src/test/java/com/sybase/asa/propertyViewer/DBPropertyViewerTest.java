/*
 * Checks DBPropertyViewer against a live connection. Before each test, the property lists are set
 * through system properties and DBPropertyViewerProperties.reset(). open() then builds the viewer
 * and its frame on the event dispatch thread and refreshes it. Each shown value is compared with
 * what the server returns for the same property through a query of the property function. The
 * customization page is driven to check two things: accepted changes reach the viewer and the
 * settings file, and rejected ones leave both untouched. After each test, destroy() tears down the
 * viewer and frame, so every test must call open() first.
 */
package com.sybase.asa.propertyViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sybase.asa.common.ViewerTestSupport;
import com.sybase.resultSetTable.OnEdt;

import sastandin.SAServer;

class DBPropertyViewerTest {
	/**
	 * Directory from ViewerTestSupport.home(); the customization test looks in it for the settings
	 * file the viewer writes on accept.
	 */
	static File home;
	Connection own;
	DBPropertyViewer viewer;
	JFrame frame;

	/** Settings as a user left them, before each test: one server property the server doesn't know. */
	@BeforeEach
	void storedSettings() throws Exception {
		home = ViewerTestSupport.home();
		// Names are given in mixed case and include NoSuchProperty; the tests expect the viewer's
		// lists in lower case with that unknown name dropped, while the stored setting keeps it.
		System.setProperty( "DBPropertyViewer.serverProperties", "Name,ProductName,ProductVersion,NoSuchProperty,Platform" );
		System.setProperty( "DBPropertyViewer.databaseProperties", "name,pagesize,charset,file" );
		// Called after both system properties are set; the viewer built later in open() is
		// expected to show exactly these lists.
		DBPropertyViewerProperties.reset();
	}

	@AfterEach
	void destroy() throws Exception {
		// Both calls touch Swing components, so they run on the event dispatch thread.
		OnEdt.call( () -> { viewer.destroy(); frame.dispose(); return null; } );
	}

	void open() throws Exception {
		own = SAServer.connect();
		// The same connection is later used by value(), so the expected values come from the
		// session the viewer reads.
		viewer = OnEdt.call( () -> new DBPropertyViewer( own, 600000 ) );
		frame = OnEdt.call( () -> {
			JFrame f = new JFrame();
			f.add( viewer );
			f.pack();
			// Refreshing inside the same event-thread task as pack means the tables hold their
			// values before any assertion reads them.
			viewer.refresh();
			return f;
		} );
	}

	String value( String function, String property, String dbId ) throws Exception {
		// The function name is concatenated because it cannot be a parameter. With function
		// db_property and dbId "0", the text is "select db_property( ?, ? )", with 0 bound as an
		// int. With a null dbId, it is "select property( ? )".
		try( PreparedStatement ps = own.prepareStatement( "select " + function + "( ?" + ( dbId == null ? " )" : ", ? )" ) ) ) {
			ps.setString( 1, property );
			if( dbId != null ) {
				ps.setInt( 2, Integer.parseInt( dbId ) );
			}
			try( ResultSet rs = ps.executeQuery() ) {
				// The query yields one scalar row, so only the first row is read.
				rs.next();
				return rs.getString( 1 );
			}
		}
	}

	/** The table holds the server's value of each listed property; its row header has one row a property. */
	void assertValues( JTable table, JTable header, List properties, String function, String dbId ) throws Exception {
		assertEquals( properties.size(), table.getRowCount() );
		assertEquals( properties.size(), header.getRowCount() );
		for( int i = 0; i < properties.size(); i++ ) {
			// The property name is the failure message, so a mismatch names the row that differs.
			assertEquals( value( function, (String) properties.get( i ), dbId ), table.getValueAt( i, 0 ), (String) properties.get( i ) );
		}
	}

	@Test
	void showsTheDatabaseAndServerProperties() throws Exception {
		open();
		// Databases tab: one column a database
		String dbId = (String) viewer._databaseList.get( 0 );
		assertEquals( 1, viewer._databaseProperties.getColumnCount() );
		assertEquals( SAServer.DATABASE_NAME, viewer._databaseProperties.getColumnName( 0 ) );
		assertEquals( Arrays.asList( "name", "pagesize", "charset", "file" ), viewer._databasePropertyList );
		assertValues( viewer._databaseProperties, viewer._databasePropertyHeader, viewer._databasePropertyList, "db_property", dbId );

		// Server tab: the property the server doesn't know is left out
		OnEdt.call( () -> { viewer._propertyTabPane.setSelectedIndex( 1 ); return null; } );
		// The server tab's single column takes its heading from the server's own "name" property.
		assertEquals( value( "property", "name", null ), viewer._serverProperties.getColumnName( 0 ) );
		assertEquals( Arrays.asList( "name", "productname", "productversion", "platform" ), viewer._serverPropertyList );
		assertValues( viewer._serverProperties, viewer._serverPropertyHeader, viewer._serverPropertyList, "property", null );
	}

	@Test
	void customizationPageAcceptsAndRejects() throws Exception {
		open();
		// Settings file the viewer writes when changes are accepted; it is read back below to
		// check what was stored.
		File file = new File( home, ".DBPropertyViewer9" );
		OnEdt.call( () -> { viewer._propertyTabPane.setSelectedIndex( 1 ); return null; } );

		// accept: ticked properties are shown, unticked ones not, the refresh rate is the page's; all are stored
		OnEdt.call( () -> {
			DBPropertyViewerCustomizationPage page = (DBPropertyViewerCustomizationPage) viewer.getCustomizationPages()[ 0 ];
			page.initialize();
			// tick finds the row whose column 1 equals the name, ignoring case, and sets its
			// column 0 check box.
			tick( page._serverPropertyTable, "MachineName", true );
			tick( page._serverPropertyTable, "Platform", false );
			tick( page._databasePropertyTable, "TableCount", true );
			// The page takes seconds: "5" here makes getRefreshRate return 5000 and is stored as
			// "5000".
			page._refreshRate.setText( "5" );
			assertTrue( page.validateChanges() );
			// Accepted only after validateChanges returns true; accepting updates the shown lists
			// and writes the file.
			viewer.acceptChanges();
			page.destroy();
			return null;
		} );
		assertEquals( 5000, viewer.getRefreshRate() );
		assertEquals( Arrays.asList( "name", "productname", "productversion", "machinename" ), viewer._serverPropertyList );
		assertValues( viewer._serverProperties, viewer._serverPropertyHeader, viewer._serverPropertyList, "property", null );
		Properties stored = new Properties();
		try( FileInputStream in = new FileInputStream( file ) ) {
			stored.load( in );
		}
		// The stored list keeps nosuchproperty, although it is not shown. Unticked platform is
		// gone, and machinename is appended at the end.
		assertEquals( "name,productname,productversion,nosuchproperty,machinename", stored.getProperty( "DBPropertyViewer.serverProperties" ) );
		assertEquals( "name,pagesize,charset,file,tablecount", stored.getProperty( "DBPropertyViewer.databaseProperties" ) );
		assertEquals( "5000", stored.getProperty( "DBPropertyViewer.refreshRate" ) );

		// reject: the page's changes are dropped
		long written = file.lastModified();
		OnEdt.call( () -> {
			DBPropertyViewerCustomizationPage page = (DBPropertyViewerCustomizationPage) viewer.getCustomizationPages()[ 0 ];
			page.initialize();
			// A fresh page opens with MachineName ticked, so it reflects the accepted state.
			assertEquals( Boolean.TRUE, page._serverPropertyTable.getValueAt( find( page._serverPropertyTable, "MachineName" ), 0 ) );
			tick( page._serverPropertyTable, "MachineName", false );
			viewer.rejectChanges();
			page.destroy();
			return null;
		} );
		// After rejecting, MachineName is still a listed server property: the check must return
		// more than -1.
		assertTrue( DBPropertyViewerProperties.checkServerProperty( "MachineName" ) > -1 );
		assertEquals( written, file.lastModified() );
	}

	/**
	 * Case-insensitive match on column 1; an AssertionError naming the property is thrown if no
	 * row offers it.
	 */
	static int find( JTable table, String property ) {
		for( int i = 0; i < table.getRowCount(); i++ ) {
			if( property.equalsIgnoreCase( (String) table.getValueAt( i, 1 ) ) ) {
				return i;
			}
		}
		throw new AssertionError( property + " not offered" );
	}

	static void tick( JTable table, String property, boolean on ) {
		table.setValueAt( Boolean.valueOf( on ), find( table, property ), 0 );
	}
}
