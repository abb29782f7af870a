import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.sybase.util.SybSplitPane;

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
			case "query-editor":
			case "ase-query-editor":
				queryEditor( component.equals( "ase-query-editor" ), args.length > 1 ? args[ 1 ] : null );
				break;
			default:
				System.err.println( "usage: Example split-pane | query-editor [sql] | ase-query-editor [sql]" );
				System.exit( 2 );
		}
	}

	/**
	 *  Opens the query editor dialog (ASA, or ASE with ASEQueryEditor.class) on a stand-in
	 *  connection, preloaded with the SQL when given, and prints the SQL built (or "cancelled").
	 */
	static void queryEditor( boolean ase, String sql ) throws Exception {
		java.sql.Connection connection = sastandin.SAServer.connect();
		String[] result = new String[ 1 ];
		SwingUtilities.invokeAndWait( () -> {
			com.sybase.asa.QueryEditor.QueryEditorDialog dialog = ase
				? new com.sybase.asa.QueryEditor.QueryEditorDialog( ( java.awt.Frame ) null, connection, null,
					com.sybase.asa.QueryEditor.ASEQueryEditor.class )
				: new com.sybase.asa.QueryEditor.QueryEditorDialog( ( java.awt.Frame ) null, connection, null );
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
