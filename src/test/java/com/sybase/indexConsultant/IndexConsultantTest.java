/*
 * Tests the index consultant end to end on two connections. conn owns the workloads and analyses,
 * while app runs the statements being captured. setUp fills dba.ixt_orders from dbo.RowGenerator
 * with columns derived from row_num, and tearDown drops it. In the test flow, capture() records a
 * workload, and tune() applies it to a new IxtAnalysis and runs IxtDriver until done.
 * recommended() and result() then read the outcome back as sorted strings or single queries. Each
 * test deletes the workloads and analyses it creates.
 */
package com.sybase.indexConsultant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sastandin.SAServer;

/**
 *  The index consultant on a stand-in connection: workload capture, a tuning run and its results,
 *  and the phase rules of IxtDriver. The statements read dba.ixt_orders, a table of 255 rows that
 *  has no index but its primary key.
 */
class IndexConsultantTest {
	/**
	 * Connection that creates, captures, tunes and saves.
	 */
	static Connection conn;
	/**
	 * Connection whose statements are captured; the capture runs on conn.
	 */
	static Connection app;

	/**
	 * Each of the three statements filters a different column, so each can lead to its own
	 * recommended index.
	 */
	static final String BY_REGION = "select id, amount from dba.ixt_orders where region = 3";
	static final String BY_STATUS = "select id from dba.ixt_orders where status = 2 and amount > 100";
	static final String BY_CUSTOMER = "select * from dba.ixt_orders where customer = 7 order by amount";

	@BeforeAll
	static void setUp() throws Exception {
		conn = SAServer.connect( "index consultant" );
		app = SAServer.connect( "application" );
		run( conn, "create table dba.ixt_orders( id int not null primary key, region int not null, status int not null, "
			+ "amount int not null, customer int not null )" );
		// Row 20, for example, gets region 3, status 0, amount 60 and customer 20.
		run( conn, "insert into dba.ixt_orders select row_num, mod( row_num, 17 ), mod( row_num, 5 ), row_num * 3, mod( row_num, 40 ) "
			+ "from dbo.RowGenerator" );
	}

	@AfterAll
	static void tearDown() throws Exception {
		run( conn, "drop table dba.ixt_orders" );
		conn.close();
		app.close();
	}

	static void run( Connection c, String sql ) throws Exception {
		try ( Statement s = c.createStatement() ) {
			// execute returns true only when a result set was produced; that set is closed before
			// the statement.
			if ( s.execute( sql ) ) {
				s.getResultSet().close();
			}
		}
	}

	/**
	 * The set must be opened before it is enumerated and closed afterwards; each element is cast
	 * to Workload.
	 */
	static List<String> workloads() throws Exception {
		List<String> names = new ArrayList<>();
		WorkloadSet set = WorkloadSet.getWorkloads( conn );
		set.open();
		while ( set.hasMoreElements() ) {
			names.add( ( (Workload) set.nextElement() ).getName() );
		}
		set.close();
		return names;
	}

	/**
	 * Same open, enumerate and close order as workloads(), here for saved analyses.
	 */
	static List<IxtAnalysis> analyses() throws Exception {
		List<IxtAnalysis> list = new ArrayList<>();
		IxtAnalysisSet set = IxtAnalysisSet.getIxtAnalyses( conn );
		set.open();
		while ( set.hasMoreElements() ) {
			list.add( (IxtAnalysis) set.nextElement() );
		}
		set.close();
		return list;
	}

	static List<String> analysisNames() throws Exception {
		List<String> names = new ArrayList<>();
		for ( IxtAnalysis a : analyses() ) {
			names.add( a.getName() );
		}
		return names;
	}

	/** The statements on dba.ixt_orders captured (other connections may run statements meanwhile). */
	static List<String> captured( String workload ) throws Exception {
		List<String> texts = new ArrayList<>();
		// The like filter drops statements of other connections and tables that land in the same
		// workload.
		try ( PreparedStatement ps = conn.prepareStatement( "select query_text from dbo.ix_consultant_capture where workload_name = ? "
			+ "and query_text like '%ixt_orders%'" ) ) {
			ps.setString( 1, workload );
			try ( ResultSet rs = ps.executeQuery() ) {
				while ( rs.next() ) {
					texts.add( rs.getString( 1 ) );
				}
			}
		}
		// Sorted so the tests can compare against a fixed list whatever the capture order.
		Collections.sort( texts );
		return texts;
	}

	/** Captures the statements, each run as often as given, on the application's connection. */
	static Workload capture( String name, Object... statementsAndCounts ) throws Exception {
		Workload w = new Workload( conn, name );
		w.startCapturing();
		// Arguments come in pairs of statement and count. For example, BY_REGION, 3 runs that
		// statement three times.
		for ( int i = 0; i < statementsAndCounts.length; i += 2 ) {
			for ( int n = 0; n < (Integer) statementsAndCounts[ i + 1 ]; n++ ) {
				// Run on app so the capture on conn records another connection's work.
				run( app, (String) statementsAndCounts[ i ] );
			}
		}
		w.stopCapturing();
		return w;
	}

	static IxtAnalysis tune( String name, Workload w, boolean clustered, long sizeConstraint, DefaultTableModel phases ) throws Exception {
		IxtAnalysis a = new IxtAnalysis( conn, name, 0, null );
		IxtDriver d = new IxtDriver( clustered, true, sizeConstraint, a, conn );
		// The workload is applied to the analysis before the driver tunes it.
		w.applyWorkload( a );
		d.setFeedbackControl( new IxtFeedback( new JProgressBar(), new JLabel(), new JLabel(), phases ) );
		// tune() must return 0 and leave the driver done; otherwise the test fails here.
		assertEquals( 0, d.tune() );
		assertTrue( d.isDone() );
		return a;
	}

	/** table.columns[ CLUSTERED] of each index recommended on dba.ixt_orders */
	static List<String> recommended( IxtAnalysis a ) throws Exception {
		List<String> out = new ArrayList<>();
		for ( Object o : a.getIndexResults() ) {
			// Elements 1, 2 and 3 of this vector are read as table name, column list and the
			// clustered marker. This builds strings such as "ixt_orders.region CLUSTERED".
			Vector v = ( (IxtIndex) o ).convertToFullIDXVector();
			if ( v.get( 1 ).equals( "ixt_orders" ) ) {
				out.add( v.get( 1 ) + "." + v.get( 2 ) + ( v.get( 3 ).equals( "CLUSTERED" ) ? " CLUSTERED" : "" ) );
			}
		}
		Collections.sort( out );
		return out;
	}

	/** The query of the analysis's results whose text is given, or null. */
	static IxtQuery result( IxtAnalysis a, String text ) throws Exception {
		IxtQuery q = null;
		for ( Object o : a.getQueryResults() ) {
			// Keeps the last query whose text matches exactly, so the result is null when none
			// does.
			q = text.equals( ( (IxtQuery) o ).getText() ) ? (IxtQuery) o : q;
		}
		return q;
	}

	@Test
	void captureRecordsStatementsWhileCapturingAndNotPaused() throws Exception {
		Workload w = new Workload( conn, "ixt capture" );
		w.startCapturing();
		run( app, BY_REGION );
		run( app, BY_REGION );
		// BY_STATUS runs while paused and is expected to be missing from the capture.
		w.pauseCapturing();
		assertEquals( "Paused", w.statusCapturing().get( 0 ) );
		run( app, BY_STATUS );
		w.resumeCapturing();
		run( app, "update dba.ixt_orders set amount = amount where customer = 39" );
		Vector status = w.statusCapturing();
		// Element 0 of the status vector is the state and element 2 the workload name; element 1
		// is checked as a count below.
		assertEquals( List.of( "Capturing", "ixt capture" ), List.of( status.get( 0 ), status.get( 2 ) ) );
		// At least three, since the two region queries and the update ran while capturing; other
		// connections may add more.
		assertTrue( (Integer) status.get( 1 ) >= 3, status.toString() );
		w.stopCapturing();
		// Run after stopping, so it must not appear in the capture.
		run( app, BY_CUSTOMER );
		assertEquals( "Stopped", w.statusCapturing().get( 0 ) );

		// BY_REGION ran twice but is listed once, and the paused and stopped statements are
		// absent.
		assertEquals( List.of( BY_REGION, "update dba.ixt_orders set amount = amount where customer = 39" ), captured( "ixt capture" ) );
		assertTrue( w.getNumberOfQueries() >= 2 );
		assertTrue( "DBA".equalsIgnoreCase( w.getUserOfLastRecordedQuery() ) );
		assertTrue( "DBA".equalsIgnoreCase( w.getUserName() ) );
		assertNotNull( w.getTimestampOfLastQuery() );
		assertTrue( workloads().contains( "ixt capture" ) );

		// Renaming must replace the old name in the workload list, not add a second entry.
		w.updateName( "ixt renamed" );
		assertTrue( workloads().contains( "ixt renamed" ) );
		assertFalse( workloads().contains( "ixt capture" ) );
		assertTrue( w.workloadExists( "ixt renamed" ) );
		w.delete();
		assertFalse( workloads().contains( "ixt renamed" ) );
		assertFalse( w.workloadExists( "ixt renamed" ) );
	}

	@Test
	void tuningRecommendsAnIndexOnTheFilteredColumnAndScriptsIt() throws Exception {
		// Three runs of BY_REGION; the matching result query is expected to report a count of 3.
		Workload w = capture( "ixt tuning", BY_REGION, 3 );
		// Five-column model that the feedback fills with phase rows; at least two are expected.
		DefaultTableModel phases = new DefaultTableModel( 0, 5 );
		IxtAnalysis a = tune( "ixt_b", w, false, 1000, phases );
		w.delete();

		assertEquals( List.of( "ixt_orders.region" ), recommended( a ) );
		assertTrue( phases.getRowCount() >= 2 );
		IxtQuery q = result( a, BY_REGION );
		assertNotNull( q );
		assertEquals( 3, q.getCount() );
		// The work cost with the recommended index must be below the cost without it.
		assertTrue( q.getWorkCost() < q.getVanillaCost(), q.getWorkCost() + " < " + q.getVanillaCost() );

		String script = a.getUserScript( true );
		// The index name is built from the analysis name: analysis ixt_b gives "ixc_ixt_b_1".
		assertTrue( script.contains( "CREATE INDEX \"ixc_ixt_b_1\" ON \"dba\".\"ixt_orders\" ( region );" ), script );
		// Running the script really creates the index, which is checked in SYS.SYSINDEX and then
		// dropped so later tests start without it.
		IxtDB.runScript( conn, script );
		try ( Statement s = conn.createStatement();
			ResultSet rs = s.executeQuery( "select count(*) from SYS.SYSINDEX where index_name = 'ixc_ixt_b_1'" ) ) {
			rs.next();
			assertEquals( 1, rs.getInt( 1 ) );
		}
		run( conn, "DROP INDEX \"dba\".\"ixt_orders\".\"ixc_ixt_b_1\"" );

		// the analysis as saved: listed, its recommendation read back, renamed, deleted
		IxtAnalysis saved = analyses().stream().filter( x -> x.getName().equals( "ixt_b" ) ).findFirst().get();
		assertEquals( a.getID(), saved.getID() );
		// loadDB must run before findTable.
		saved.loadDB();
		// each table with a primary key holds it as a physical index, the table read last too
		try ( Statement s = conn.createStatement(); ResultSet rs = s.executeQuery( "select distinct table_id from SYS.SYSCOLUMN where pkey = 'Y'" ) ) {
			while ( rs.next() ) {
				IxtTable table = saved.findTable( rs.getLong( 1 ) );
				assertTrue( table == null || table.findPhysicalIndex( 0 ) != null, String.valueOf( table ) );
			}
		}
		// Queries and recommendations are loaded separately; recommended() and result() need this
		// call first.
		saved.loadQueries();
		assertEquals( List.of( "ixt_orders.region" ), recommended( saved ) );
		assertEquals( q.getWorkCost(), result( saved, BY_REGION ).getWorkCost() );
		saved.updateName( "ixt_b renamed" );
		assertTrue( analysisNames().contains( "ixt_b renamed" ) );
		assertFalse( analysisNames().contains( "ixt_b" ) );
		saved.delete();
		assertFalse( analysisNames().contains( "ixt_b renamed" ) );
	}

	@Test
	void phasesTrimToTheSizeConstraintAndClusterOneIndexPerTable() throws Exception {
		// BY_REGION five times, the other two once each, so the region index carries the most
		// benefit.
		Workload w = capture( "ixt rules", BY_REGION, 5, BY_STATUS, 1, BY_CUSTOMER, 1 );

		IxtAnalysis free = tune( "ixt_free", w, false, 1000, null );
		// The filter and order-by columns give composite indexes (customer,amount and
		// status,amount) alongside the single region index.
		assertEquals( List.of( "ixt_orders.customer,amount", "ixt_orders.region", "ixt_orders.status,amount" ), recommended( free ) );
		// Without a tight size constraint, the run completes two phases.
		assertEquals( 2, free.getNumPhasesCompleted() );

		// each index takes one page: a constraint of one page trims two indexes, the least beneficial first
		IxtAnalysis trimmed = tune( "ixt_trimmed", w, false, 1, null );
		assertEquals( List.of( "ixt_orders.region" ), recommended( trimmed ) );
		// Trimming to the one-page constraint takes more than the two phases of the unconstrained
		// run.
		assertTrue( trimmed.getNumPhasesCompleted() > 2 );

		IxtAnalysis clustered = tune( "ixt_clustered", w, true, 1000, null );
		List<String> indexes = recommended( clustered );
		assertEquals( 3, indexes.size() );
		// With clustering allowed, exactly one of the three indexes on the table is clustered.
		assertEquals( 1, indexes.stream().filter( s -> s.endsWith( " CLUSTERED" ) ).count(), indexes.toString() );
		String script = clustered.getUserScript( true );
		// A clustered recommendation makes the script both create the clustered index and
		// reorganize the table.
		assertTrue( script.contains( "CREATE CLUSTERED INDEX" ) && script.contains( "REORGANIZE TABLE \"dba\".\"ixt_orders\";" ), script );
		w.delete();
		for ( IxtAnalysis a : new IxtAnalysis[] { free, trimmed, clustered } ) {
			a.delete();
		}
	}
}
