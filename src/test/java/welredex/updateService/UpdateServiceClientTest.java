package welredex.updateService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import com.sybase.customization.Customizable;
import com.sybase.customization.CustomizeDialog;

import updatestandin.UpdateServer;

/**
 *  The update service client through its factory, against the update server
 *  stand-in.  Surefire keeps java.util.prefs in target/prefs (see pom.xml).
 */
class UpdateServiceClientTest {
	static final String URL_PROPERTY = "welredex.updateService.url";

	@TempDir
	static Path folder;
	static Path published;
	static UpdateServer server;
	static String downURL;


	@BeforeAll
	static void startServers() throws Exception {
		assertTrue( System.getProperty( "java.util.prefs.userRoot", "" ).contains( "target" ), "prefs must not go to the user's own" );
		published = folder.resolve( "published-updates.txt" );
		server = new UpdateServer( published ).start( 0 );
		UpdateServer down = new UpdateServer( published ).start( 0 );
		downURL = down.getURL();
		down.stop();
	}


	@AfterAll
	static void stopServer() {
		server.stop();
		System.clearProperty( URL_PROPERTY );
	}


	/** The outcomes of this test's checks, in order. */
	final LinkedBlockingQueue<Integer> outcomes = new LinkedBlockingQueue<>();


	/**
	 *  A client from the factory, its preferences cleared, pointed at url, its
	 *  outcomes going to outcomes.
	 */
	UpdateServiceClient client( String app, String url, boolean showUI ) throws Exception {
		Preferences node = Preferences.userRoot().node( UpdateServiceClient._preferenceID + "/" + app );
		node.clear();
		System.setProperty( URL_PROPERTY, url );
		UpdateServiceClient client = ASAUpdateServiceClientFactory.getInstance( app, showUI );
		// with a UI, outcomes arrive on the event dispatch thread (else -1)
		client.addUpdateServiceClientListener( e -> outcomes.add( showUI && !SwingUtilities.isEventDispatchThread() ? -1 : e.getStatus() ) );
		return client;
	}


	int outcome() throws InterruptedException {
		Integer status = outcomes.poll( 30, TimeUnit.SECONDS );
		assertTrue( status != null, "no outcome within 30 s" );
		return status;
	}


	/**
	 *  Job A: checking now.  9.0.2.3599 gets UPDATES and, without a UI, prints the
	 *  page's lines, none of a kind it does not ask for.  Once it is the newest,
	 *  NO_UPDATES and the dialog's text says so.  A server that is down gives ERROR
	 *  and the dialog's button turns to OK.  Without a UI too, no updates and a
	 *  server that is down or fails to send the page are reported.
	 */
	@Test
	void checkNow() throws Exception {
		Files.write( published, List.of( "# kind\tproduct\tversion\tos\ttext",
			"ebf\tSQL Anywhere\t9.0.2.3601\t*\tnewer fix",
			"info\tSQL Anywhere\t9.0.3.3700\t*\tnewer news",
			"maint\tSQL Anywhere\t9.0.3.3700\t*\tnewer release" ) );
		UpdateServiceClient client = client( "update_test", server.getURL(), false );
		client._preferences.putBoolean( UpdateServiceClient.MAINTENANCE_RELEASE, false );
		PrintStream out = System.out;
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		System.setOut( new PrintStream( page, true ) );
		try {
			client.checkForUpdates( true );
			assertEquals( UpdateServiceClient.UPDATES, outcome() );
		} finally {
			System.setOut( out );
		}
		String lines = page.toString();
		assertTrue( lines.contains( "<li>Express bug fix 9.0.2.3601: newer fix</li>" ), lines );
		assertTrue( lines.contains( "<li>Information 9.0.3.3700: newer news</li>" ), lines );
		assertFalse( lines.contains( "newer release" ), lines );

		HttpServer halfway = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		halfway.createContext( "/", exchange -> {
			exchange.sendResponseHeaders( exchange.getRequestURI().getQuery().contains( "confirm=true" ) ? 200 : 500, 0 );
			exchange.getResponseBody().write( "hasMessages\n".getBytes() );
			exchange.close();
		} );
		halfway.start();
		client( "update_test", "http://127.0.0.1:" + halfway.getAddress().getPort() + "/", false ).checkForUpdates( true );
		assertEquals( UpdateServiceClient.ERROR, outcome() );
		halfway.stop( 0 );
		client( "update_test", downURL, false ).checkForUpdates( true );
		assertEquals( UpdateServiceClient.ERROR, outcome() );

		Files.write( published, List.of( "ebf\tSQL Anywhere\t9.0.2.3599\t*\tthe installed build" ) );
		client( "update_test", server.getURL(), false ).checkForUpdates( true );
		assertEquals( UpdateServiceClient.NO_UPDATES, outcome() );
		client = client( "update_test", server.getURL(), true );
		UpdateServiceClient.UpdateComponent component = (UpdateServiceClient.UpdateComponent) client.getCheckForUpdatesComponent();
		client.checkForUpdates( true );
		assertEquals( UpdateServiceClient.NO_UPDATES, outcome() );
		assertEquals( UpdateServiceClient.getI18NMessage( UpdateServiceClient.THERE_ARE_NO_UPDATES_AVAILABLE_AT_THIS_TIME ),
			component.getDetailsLabel().getText() );
		assertTrue( client._preferences.getLong( UpdateServiceClient.LAST_CHECK_DATE, 0 ) > 0 );

		client = client( "update_test", downURL, true );
		Frame owner = new Frame();
		client.showCheckForUpdatesDialog( owner );
		assertEquals( UpdateServiceClient.ERROR, outcome() );
		String ok = UpdateServiceClient.getI18NMessage( UpdateServiceClient.OK_BUTTON );
		assertNotNull( button( owner.getOwnedWindows()[ 0 ], ok ), "the dialog's button reads " + ok );
		owner.dispose();
	}


	/**
	 *  The schedule of checkForUpdates(): never (the default) and a daily check
	 *  already made today skip the server (NO_UPDATES); a daily check last made
	 *  two days ago and a check on start-up go to it (here down, so ERROR).
	 */
	@Test
	void schedule() throws Exception {
		long now = System.currentTimeMillis();
		Object[][] cases = {
			{ null, 0L, UpdateServiceClient.NO_UPDATES },
			{ UpdateServiceClient.DAILY, now, UpdateServiceClient.NO_UPDATES },
			{ UpdateServiceClient.DAILY, now - 2 * 24 * 3600 * 1000L, UpdateServiceClient.ERROR },
			{ UpdateServiceClient.ON_STARTUP, now, UpdateServiceClient.ERROR } };
		for( Object[] c : cases ) {
			UpdateServiceClient client = client( "schedule_test", downURL, true );
			if( c[ 0 ] != null ) {
				client._preferences.putInt( UpdateServiceClient.FREQUENCY, (Integer) c[ 0 ] );
			}
			client._preferences.putLong( UpdateServiceClient.LAST_CHECK_DATE, (Long) c[ 1 ] );
			client.checkForUpdates();
			assertEquals( c[ 2 ], outcome(), "frequency " + c[ 0 ] );
		}
	}


	/**
	 *  Job B: the options page in the customize dialog.  OK keeps what the user
	 *  chose (with nothing to check for it checks for everything); Cancel
	 *  restores what was kept before, also when nothing was kept yet, and keeps
	 *  the date of the last check.
	 */
	@Test
	void options() throws Exception {
		Preferences node = Preferences.userRoot().node( UpdateServiceClient._preferenceID + "/options_test" );
		node.clear();
		Customizable options = UpdateServiceClient.getCustomizable( "options test" );
		String[] boxes = { "Express Bug Fix", "Maintenance Release", "Other Information (May include product or other news.)" };

		customize( options, "Cancel", "Daily", boxes[ 1 ] );
		assertEquals( "[4, true, true, true]", kept( node ) );
		customize( options, "OK", "Daily", boxes[ 1 ] );
		assertEquals( "[1, true, false, true]", kept( node ) );
		node.putLong( UpdateServiceClient.LAST_CHECK_DATE, 1234 );
		customize( options, "Cancel", "Weekly", boxes[ 0 ], boxes[ 2 ] );
		assertEquals( "[1, true, false, true]", kept( node ) );
		assertEquals( 1234, node.getLong( UpdateServiceClient.LAST_CHECK_DATE, 0 ) );
		customize( options, "OK", "Monthly", boxes[ 0 ], boxes[ 2 ] );
		assertEquals( "[3, true, true, true]", kept( node ) );
	}


	static String kept( Preferences node ) {
		return List.of( node.getInt( UpdateServiceClient.FREQUENCY, UpdateServiceClient.NEVER ),
			node.getBoolean( UpdateServiceClient.EXPRESS_BUG_FIX, true ), node.getBoolean( UpdateServiceClient.MAINTENANCE_RELEASE, true ),
			node.getBoolean( UpdateServiceClient.INFORMATION, true ) ).toString();
	}


	/**
	 *  Shows a customize dialog on options, clicks the buttons named clicks,
	 *  then the one named close, and waits until it is gone.
	 */
	static void customize( Customizable options, String close, String... clicks ) throws Exception {
		CustomizeDialog[] dialog = new CustomizeDialog[ 1 ];
		SwingUtilities.invokeAndWait( () -> {
			dialog[ 0 ] = new CustomizeDialog( (Frame) null );
			dialog[ 0 ].addCustomizationPages( options );
		} );
		SwingUtilities.invokeLater( () -> dialog[ 0 ].setVisible( true ) );
		waitFor( dialog[ 0 ], true );
		SwingUtilities.invokeAndWait( () -> {
			for( String click : clicks ) {
				button( dialog[ 0 ], click ).doClick();
			}
			button( dialog[ 0 ], close ).doClick();
		} );
		waitFor( dialog[ 0 ], false );
		SwingUtilities.invokeAndWait( dialog[ 0 ]::destroy );
	}


	static void waitFor( Component window, boolean showing ) throws InterruptedException {
		for( int i = 0; i < 300 && window.isShowing() != showing; i++ ) {
			Thread.sleep( 100 );
		}
		assertEquals( showing, window.isShowing() );
	}


	static AbstractButton button( Container container, String text ) {
		for( Component child : container.getComponents() ) {
			if( child instanceof AbstractButton && text.equals( ( (AbstractButton) child ).getText() ) ) {
				return (AbstractButton) child;
			}
			AbstractButton found = child instanceof Container ? button( (Container) child, text ) : null;
			if( found != null ) {
				return found;
			}
		}
		return null;
	}
}
