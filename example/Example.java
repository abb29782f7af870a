import java.awt.BorderLayout;
import java.awt.Component;
import java.io.PrintWriter;
import java.sql.Connection;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.sybase.asa.common.event.DatabaseErrorEvent;
import com.sybase.asa.common.event.DatabaseErrorListener;
import com.sybase.asa.connectionViewer.DBConnectionViewer;
import com.sybase.asa.messageViewer.DBMessageViewer;
import com.sybase.asa.propertyViewer.DBPropertyViewer;
import com.sybase.util.SybSplitPane;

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
					new SybSplitPane( JSplitPane.VERTICAL_SPLIT, true, new JLabel( "top right" ), new JLabel( "bottom right" ) ) ) );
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
			default:
				System.err.println( "usage: Example split-pane" );
				System.exit( 2 );
		}
	}

	/**
	 *  The connection viewer on a stand-in connection, with two more named
	 *  connections open so that there is something to list and to drop.
	 */
	static void connectionViewer() throws Exception {
		Connection connection = SAServer.connect();
		SAServer.connect( "Accounting" );
		SAServer.connect( "Reports" );
		DBConnectionViewer viewer = new DBConnectionViewer( connection );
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
