import java.awt.BorderLayout;
import java.awt.Component;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

import com.sybase.asa.QueryEditor.ASEQueryEditor;
import com.sybase.asa.QueryEditor.QueryEditorDialog;
import com.sybase.asa.common.event.DatabaseErrorEvent;
import com.sybase.asa.common.event.DatabaseErrorListener;
import com.sybase.asa.connectionViewer.DBConnectionViewer;
import com.sybase.asa.messageViewer.DBMessageViewer;
import com.sybase.asa.propertyViewer.DBPropertyViewer;
import com.sybase.customization.Customizable;
import com.sybase.customization.CustomizeDialog;
import com.sybase.indexConsultant.IxtAnalysis;
import com.sybase.indexConsultant.IxtDriver;
import com.sybase.indexConsultant.IxtFeedback;
import com.sybase.indexConsultant.IxtIndex;
import com.sybase.indexConsultant.IxtQuery;
import com.sybase.indexConsultant.Workload;
import com.sybase.resultSetTable.ResultSetTable;
import com.sybase.resultSetTable.ResultSetTableEvent;
import com.sybase.resultSetTable.ResultSetTableListener;
import com.sybase.storedProcedureParameterTable.StoredProcedureParameterTable;
import com.sybase.util.SybSplitPane;
import com.sybase.util.UIUtils;

import updatestandin.UpdateServer;
import welredex.updateService.ASAUpdateServiceClientFactory;
import welredex.updateService.UpdateServiceClient;

import sastandin.SAServer;

/**
 *  The one short example: it does the host's part for the component named by
 *  its first argument (a frame, a stand-in connection where the component
 *  needs one, the component) and prints what the component returns.
 *
 *  mvn -q exec:java -Dexec.args="<component> ..."
 */
public class Example {
	public static void main( String[] args ) throws Exception {
		String component = args.length > 0 ? args[ 0 ] : "";
		switch( component ) {
			case "split-pane":
				show( "SybSplitPane", new SybSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, new JLabel( "left" ),
					new SybSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, new JLabel( "middle" ), new JLabel( "right" ) ) ) );
				break;
			case "query-editor":
			case "ase-query-editor":
				queryEditor( component.equals( "ase-query-editor" ), args.length > 1 ? args[ 1 ] : null );
				break;
			case "connection-viewer":
				connectionViewer();
				break;
			case "message-viewer":
				messageViewer();
				break;
			case "property-viewer":
				propertyViewer();
				break;
			case "update-check":
				updateCheck();
				break;
			case "update-options":
				updateOptions();
				break;
			case "result-set":
				resultSet( args.length > 1 ? args[ 1 ] : "product" );
				break;
			case "procedure-parameters":
				procedureParameters( args.length > 1 ? args[ 1 ] : "sp_customer_orders" );
				break;
			case "index-consultant":
				indexConsultant( args );
				break;
			default:
				System.err.println( "usage: Example split-pane | update-check | update-options | result-set [table] | procedure-parameters [procedure]"
					+ " | connection-viewer | message-viewer | property-viewer | index-consultant [size-pages [clustered]]"
					+ " | query-editor [sql] | ase-query-editor [sql]" );
				System.exit( 2 );
		}
	}

	/**
	 *  Opens the query editor dialog (ASA, or ASE with ASEQueryEditor.class) on a stand-in
	 *  connection, preloaded with the SQL when given, and prints the SQL built (or "cancelled").
	 */
	static void queryEditor( boolean ase, String sql ) throws Exception {
		Connection connection = SAServer.connect();
		String[] result = new String[ 1 ];
		SwingUtilities.invokeAndWait( () -> {
			QueryEditorDialog dialog = ase
				? new QueryEditorDialog( ( java.awt.Frame ) null, connection, null, ASEQueryEditor.class )
				: new QueryEditorDialog( ( java.awt.Frame ) null, connection, null );
			try {
				if( sql != null ) {
					dialog.setModel( dialog.getQueryEditor().newQueryModel( sql ) );
				}
			} catch( Exception e ) {
				System.err.println( "cannot parse the SQL: " + e.getMessage() );
			}
			result[ 0 ] = dialog.open() == 0 ? dialog.getModel().getSQLQuery() : "cancelled";
			dialog.destroy();
			dialog.dispose();
		} );
		System.out.println( result[ 0 ] );
		System.exit( 0 );
	}

	/**
	 *  The connection viewer on a stand-in connection, with two more named
	 *  connections open so that there is something to list and to drop.
	 */
	static void connectionViewer() throws Exception {
		Connection connection = SAServer.connect();
		Connection[] others = { SAServer.connect( "Accounting" ), SAServer.connect( "Reports" ) };
		DBConnectionViewer viewer = new DBConnectionViewer( connection );
		// referenced by the viewer, so that they stay open for the life of the frame
		viewer.putClientProperty( "others", others );
		viewer.addDatabaseErrorListener( PRINT_ERROR );
		show( "DBConnectionViewer", viewer );
	}

	/**
	 *  The message viewer on a stand-in connection; its writer prints every
	 *  server message.  A connection opened and closed after it is shown
	 *  adds two lines at the next refresh.
	 */
	static void messageViewer() throws Exception {
		DBMessageViewer viewer = new DBMessageViewer( SAServer.connect() );
		viewer.setWriter( new PrintWriter( System.out ) );
		viewer.addDatabaseErrorListener( PRINT_ERROR );
		show( "DBMessageViewer", viewer );
		SAServer.connect( "Accounting" ).close();
	}

	/**
	 *  The property viewer on a stand-in connection.
	 */
	static void propertyViewer() throws Exception {
		DBPropertyViewer viewer = new DBPropertyViewer( SAServer.connect() );
		viewer.addDatabaseErrorListener( PRINT_ERROR );
		show( "DBPropertyViewer", viewer );
	}

	/**
	 *  Prints the database errors the viewers report.
	 */
	static final DatabaseErrorListener PRINT_ERROR = new DatabaseErrorListener() {
		public void databaseError( DatabaseErrorEvent e ) {
			System.out.println( "database error: " + e.getException() );
		}
	};


	/**
	 *  update-check: starts the update server stand-in on a free local port, points
	 *  the update service client at it and checks for updates now, with the
	 *  dialog.  Prints the outcome.
	 */
	static void updateCheck() throws Exception {
		JFrame frame = show( "Update service", new JLabel( startUpdateServer() ) );
		UpdateServiceClient client = updateServiceClient();
		SwingUtilities.invokeLater( () -> client.showCheckForUpdatesDialog( frame ) );
	}


	/**
	 *  update-options: the customize dialog on the update service client's page.
	 *  Prints the options kept after OK or Cancel, then checks for updates on the
	 *  schedule they name, against the stand-in server, and prints the outcome.
	 */
	static void updateOptions() throws Exception {
		JFrame frame = show( "Update service", new JLabel( startUpdateServer() ) );
		Customizable options = UpdateServiceClient.getCustomizable( "Example" );
		SwingUtilities.invokeAndWait( () -> {
			CustomizeDialog dialog = new CustomizeDialog( frame );
			dialog.addCustomizationPages( options );
			dialog.selectComponent( options );
			UIUtils.ensureWindowIsVisible( dialog );
			dialog.setVisible( true );
		} );
		Preferences kept = Preferences.userRoot().node( "ianywhere/updateService/9/Example" );
		String[] when = { "on start-up", "daily", "weekly", "monthly", "never" };
		System.out.println( "check for updates: " + when[ kept.getInt( "frequency", 4 ) ]
			+ ", express bug fixes " + kept.getBoolean( "expressBugFix", true )
			+ ", maintenance releases " + kept.getBoolean( "maintenanceRelease", true )
			+ ", other information " + kept.getBoolean( "information", true ) );
		updateServiceClient().checkForUpdates();
	}


	/**
	 *  Starts the update server stand-in on a free local port and points the
	 *  update service client's factory at it.
	 */
	static String startUpdateServer() throws Exception {
		UpdateServer server = new UpdateServer( UpdateServer.PUBLISHED_UPDATES ).start( 0 );
		System.setProperty( "welredex.updateService.url", server.getURL() );
		return "update server stand-in: " + server.getURL();
	}


	/**
	 *  The factory's update service client for "Example", with the UI, printing
	 *  each outcome.
	 */
	static UpdateServiceClient updateServiceClient() {
		UpdateServiceClient client = ASAUpdateServiceClientFactory.getInstance( "Example", true );
		String[] outcomes = { "UPDATES", "NO_UPDATES", "CANCELLED", "ERROR" };
		client.addUpdateServiceClientListener( e -> System.out.println( "check for updates: " + outcomes[ e.getStatus() ] ) );
		return client;
	}


	/**
	 *  index-consultant [size-pages [clustered]]: captures a workload of queries
	 *  run on the sample database by another connection (some filter on columns
	 *  that have no index), tunes it with the index consultant, whose phases show
	 *  in the frame, and prints the recommended indexes, each query's cost before
	 *  and after, and the index script.
	 */
	static void indexConsultant( String[] args ) throws Exception {
		long size = args.length > 1 ? Long.parseLong( args[ 1 ] ) : 1000;
		boolean clustered = args.length > 2 && args[ 2 ].equals( "clustered" );
		JProgressBar progress = new JProgressBar();
		progress.setStringPainted( true );
		JLabel status = new JLabel( " " );
		JLabel substatus = new JLabel( " " );
		DefaultTableModel phases = new DefaultTableModel( new Object[] { "Phase", "Cost", "Size", "Improvement", "Time" }, 0 );
		JPanel labels = new JPanel( new BorderLayout() );
		labels.add( status, BorderLayout.NORTH );
		labels.add( substatus, BorderLayout.SOUTH );
		JPanel panel = new JPanel( new BorderLayout() );
		panel.add( labels, BorderLayout.NORTH );
		panel.add( new JScrollPane( new JTable( phases ) ), BorderLayout.CENTER );
		panel.add( progress, BorderLayout.SOUTH );
		show( "Index Consultant", panel );

		Connection application = SAServer.connect( "application" );
		Connection consultant = SAServer.connect( "index consultant" );
		Workload workload = new Workload( consultant, "example workload" );
		workload.startCapturing();
		String[] queries = {
			"select id, lname, company_name from customer where city = 'Rutherford'",
			"select id, lname, company_name from customer where city = 'Rutherford'",
			"select id, lname, company_name from customer where city = 'Rutherford'",
			"select id, name, prod_size from product where color = 'White' order by name",
			"select emp_fname, emp_lname from employee where salary > 60000 order by salary",
			"select o.id, o.order_date, c.lname from sales_order o join customer c on c.id = o.cust_id where o.region = 'Eastern'",
			"select id, line_id from sales_order_items where ship_date between '2000-04-01' and '2000-04-30'",
			"update product set quantity = quantity where color = 'Black'" };
		try ( Statement s = application.createStatement() ) {
			for ( String q : queries ) {
				s.execute( q );
			}
		}
		workload.stopCapturing();
		System.out.println( "workload \"" + workload.getName() + "\": " + workload.getNumberOfQueries() + " statements" );

		IxtAnalysis analysis = new IxtAnalysis( consultant, "example", 0, null );
		IxtDriver driver = new IxtDriver( clustered, true, size, analysis, consultant );
		workload.applyWorkload( analysis );
		driver.setFeedbackControl( new IxtFeedback( progress, status, substatus, phases ) );
		driver.tune();

		System.out.println( "recommended indexes (owner, table, columns, clustered, type, pages, relative benefit, benefit, update cost, total benefit):" );
		for ( Object index : analysis.getIndexResults() ) {
			System.out.println( "  " + ( (IxtIndex) index ).convertToFullIDXVector() );
		}
		System.out.println( "queries (count, cost before, cost after):" );
		for ( Object query : analysis.getQueryResults() ) {
			IxtQuery q = (IxtQuery) query;
			System.out.println( "  " + q.getCount() + "  " + new IxtFeedback.IxtDecimal( q.getVanillaCost() ) + "  "
				+ new IxtFeedback.IxtDecimal( q.getWorkCost() ) + "  " + q.getText() );
		}
		System.out.println( "index script:" );
		System.out.println( analysis.getUserScript( false ) );
	}

	/**
	 *  An editable ResultSetTable on SELECT * FROM table of the stand-in's sample
	 *  database.  The host saves: its listener runs the table's update, insert,
	 *  deleteRows and cancelChanges, shows exceptions and prints the SQL run.
	 */
	static void resultSet( String table ) throws Exception {
		Connection connection = SAServer.connect();
		String sql = "SELECT * FROM " + table;
		ResultSet rs = connection.createStatement().executeQuery( sql );
		ResultSetTable[] rst = new ResultSetTable[ 1 ];
		SwingUtilities.invokeAndWait( () -> {
			rst[ 0 ] = new ResultSetTable();
			rst[ 0 ].setEditable( true );
			rst[ 0 ].showRowHeader( true );
			rst[ 0 ].addResultSetTableListener( new ResultSetTableListener() {
				public void exception( ResultSetTableEvent event ) {
					showError( rst[ 0 ], event.getException() );
				}

				public boolean update( ResultSetTableEvent event ) {
					try {
						rst[ 0 ].update( event.getRow() );
					} catch( SQLException e ) {
						showError( rst[ 0 ], e );
						rst[ 0 ].resumeUpdate();
					}
					return true;
				}

				public boolean insert( ResultSetTableEvent event ) {
					try {
						rst[ 0 ].insert();
					} catch( SQLException e ) {
						showError( rst[ 0 ], e );
						rst[ 0 ].resumeInsertion();
					}
					return true;
				}

				public boolean delete( ResultSetTableEvent event ) {
					try {
						rst[ 0 ].deleteRows();
					} catch( SQLException e ) {
						showError( rst[ 0 ], e );
					}
					return true;
				}

				public boolean cancel( ResultSetTableEvent event ) {
					rst[ 0 ].cancelChanges();
					return true;
				}

				public void notify( ResultSetTableEvent event ) {
					if( event.getType() == ResultSetTableEvent.SQL_EXECUTED ) {
						System.out.println( event.getSQL() );
					}
				}

				public void selectionChanged( ListSelectionEvent event ) {
				}
			} );
			rst[ 0 ].setResultSet( connection, rs, sql, table );
		} );
		show( "ResultSetTable: " + sql, rst[ 0 ] );
	}

	static void showError( Component parent, Exception e ) {
		JOptionPane.showMessageDialog( parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
	}

	/**
	 *  The StoredProcedureParameterTable of a procedure of the stand-in's sample
	 *  database, and a button that prints the CALL statement, runs it and prints
	 *  the rows it returns.
	 */
	static void procedureParameters( String procedure ) throws Exception {
		Connection connection = SAServer.connect();
		StoredProcedureParameterTable[] table = new StoredProcedureParameterTable[ 1 ];
		JPanel panel = new JPanel( new BorderLayout() );
		SwingUtilities.invokeAndWait( () -> {
			try {
				table[ 0 ] = new StoredProcedureParameterTable( connection, null, null, procedure );
			} catch( SQLException e ) {
				throw new RuntimeException( e );
			}
			JButton call = new JButton( "Call" );
			call.addActionListener( event -> {
				String statement = table[ 0 ].getCallStatement();
				System.out.println( statement );
				try( Statement stmt = connection.createStatement() ) {
					if( stmt.execute( statement ) ) {
						printRows( stmt.getResultSet() );
					}
				} catch( SQLException e ) {
					showError( panel, e );
				}
			} );
			panel.add( new JScrollPane( table[ 0 ] ), BorderLayout.CENTER );
			panel.add( call, BorderLayout.SOUTH );
		} );
		show( "StoredProcedureParameterTable: " + procedure, panel );
	}

	static void printRows( ResultSet rs ) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		while( rs.next() ) {
			StringBuilder line = new StringBuilder();
			for( int i = 1; i <= meta.getColumnCount(); i++ ) {
				line.append( i > 1 ? "\t" : "" ).append( meta.getColumnLabel( i ) ).append( '=' ).append( rs.getString( i ) );
			}
			System.out.println( line );
		}
	}

	/**
	 *  Shows a component in a frame of its own.
	 */
	static JFrame show( String title, Component component ) throws Exception {
		JFrame[] frame = new JFrame[ 1 ];
		SwingUtilities.invokeAndWait( () -> {
			frame[ 0 ] = new JFrame( title );
			frame[ 0 ].setDefaultCloseOperation( WindowConstants.EXIT_ON_CLOSE );
			frame[ 0 ].getContentPane().add( component, BorderLayout.CENTER );
			frame[ 0 ].setSize( 640, 480 );
			frame[ 0 ].setVisible( true );
		} );
		return frame[ 0 ];
	}
}
