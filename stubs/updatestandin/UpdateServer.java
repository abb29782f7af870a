/*
 *  Stand-in for the vendor's update server (the host the update service client
 *  asks whether updates exist; it can't be had here).  A small HTTP server on
 *  this machine (127.0.0.1) that answers the client's exchange from a data file
 *  of published updates, stubs/updatestandin/published-updates.txt by default.
 *  Point the client at it with -Dwelredex.updateService.url=<getURL()>.
 */
package updatestandin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 *  <p>An UpdateServer answers <code>GET &lt;path&gt;?vendor=..&amp;product=..&amp;version_major=..
 *  &amp;version_minor=..&amp;version_patch=..&amp;version_build=..&amp;operating_system=..
 *  [&amp;show_ebf=false][&amp;show_vbf=false][&amp;show_maint=false][&amp;show_info=false]
 *  [&amp;confirm=true]</code>.  The published updates that match are those of the
 *  request's product, newer than its version, for its operating system (or for
 *  any, <code>*</code>), of a kind the request does not turn off.  With
 *  <code>confirm=true</code> the answer's first line is <code>hasMessages</code>
 *  when any match, else <code>noMessages</code>; without it, an HTML page lists
 *  them.  A request without the vendor, product or version gets status 400.</p>
 *
 *  <p>The data file has one update a line, its fields separated by tabs:
 *  kind (ebf, vbf, maint or info), product, version (major.minor.patch.build),
 *  operating system and text.  Empty lines and lines starting with # are
 *  skipped.  The file is read for every request.</p>
 */
public class UpdateServer {
	/**
	 *  The path the client's coded URL uses, kept here too.
	 */
	public static final String PATH = "/update_checker/updateservice";

	/**
	 *  The data file this server uses when it is given none.
	 */
	public static final Path PUBLISHED_UPDATES = Paths.get( "stubs", "updatestandin", "published-updates.txt" );

	private static final String[] KINDS = { "ebf", "vbf", "maint", "info" };
	private static final String[] KIND_TITLES = { "Express bug fix", "Verified bug fix", "Maintenance release", "Information" };

	private final Path _dataFile;
	private HttpServer _server;


	/**
	 *  Constructor for an UpdateServer that answers from the given data file.
	 *
	 *@param  dataFile  the file of published updates
	 */
	public UpdateServer( Path dataFile ) {
		_dataFile = dataFile;
	}


	/**
	 *  Starts the server on 127.0.0.1.
	 *
	 *@param  port             the port, 0 for a free one
	 *@return                  this server
	 *@exception  IOException  when the port can't be had
	 */
	public UpdateServer start( int port ) throws IOException {
		_server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
		_server.createContext( PATH, this::answer );
		_server.start();
		return this;
	}


	/**
	 *  Stops the server at once.
	 */
	public void stop() {
		_server.stop( 0 );
	}


	/**
	 *  The URL to give the client (no query string).
	 *
	 *@return    http://127.0.0.1:port/update_checker/updateservice
	 */
	public String getURL() {
		return "http://127.0.0.1:" + _server.getAddress().getPort() + PATH;
	}


	private void answer( HttpExchange exchange ) throws IOException {
		String reply;
		int status = 200;
		String type = "text/plain";
		try {
			Map<String, String> query = parseQuery( exchange.getRequestURI().getRawQuery() );
			String product = required( query, "product" );
			String vendor = required( query, "vendor" );
			int[] version = new int[ 4 ];
			String[] parts = { "version_major", "version_minor", "version_patch", "version_build" };
			for( int i = 0; i < parts.length; i++ ) {
				version[ i ] = Integer.parseInt( required( query, parts[ i ] ) );
			}
			List<String[]> updates = findUpdates( product, version, query.getOrDefault( "operating_system", "" ), query );
			if( "true".equals( query.get( "confirm" ) ) ) {
				reply = updates.isEmpty() ? "noMessages\n" : "hasMessages\n";
			} else {
				type = "text/html; charset=UTF-8";
				reply = page( String.format( "%s %s %d.%d.%d.%d", vendor, product, version[ 0 ], version[ 1 ], version[ 2 ], version[ 3 ] ), updates );
			}
		} catch( IllegalArgumentException e ) {
			status = 400;
			reply = e.getMessage() + "\n";
		}
		byte[] body = reply.getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", type );
		exchange.sendResponseHeaders( status, body.length );
		try( OutputStream out = exchange.getResponseBody() ) {
			out.write( body );
		}
	}


	private List<String[]> findUpdates( String product, int[] version, String os, Map<String, String> query ) throws IOException {
		List<String[]> found = new ArrayList<>();
		for( String line : Files.readAllLines( _dataFile, StandardCharsets.UTF_8 ) ) {
			if( line.isBlank() || line.startsWith( "#" ) ) {
				continue;
			}
			String[] update = line.split( "\t", 5 );
			String[] published = update[ 2 ].split( "\\." );
			int newer = 0;
			for( int i = 0; i < 4 && newer == 0; i++ ) {
				newer = Integer.compare( Integer.parseInt( published[ i ] ), version[ i ] );
			}
			if( update[ 1 ].equals( product ) && newer > 0
				&& ( update[ 3 ].equals( "*" ) || update[ 3 ].equals( os ) )
				&& !"false".equals( query.get( "show_" + update[ 0 ] ) ) ) {
				found.add( update );
			}
		}
		return found;
	}


	private static String page( String installed, List<String[]> updates ) {
		StringBuilder html = new StringBuilder( "<html><head><title>Updates for " + escape( installed ) + "</title></head><body>\n" );
		html.append( "<h2>Updates for " + escape( installed ) + "</h2>\n" );
		if( updates.isEmpty() ) {
			html.append( "<p>No updates.</p>\n" );
		} else {
			html.append( "<ul>\n" );
			for( String[] update : updates ) {
				int kind = List.of( KINDS ).indexOf( update[ 0 ] );
				html.append( "<li>" + ( kind < 0 ? escape( update[ 0 ] ) : KIND_TITLES[ kind ] ) + " " + update[ 2 ]
					+ ": " + escape( update[ 4 ] ) + "</li>\n" );
			}
			html.append( "</ul>\n" );
		}
		return html.append( "</body></html>\n" ).toString();
	}


	private static Map<String, String> parseQuery( String rawQuery ) {
		Map<String, String> query = new HashMap<>();
		if( rawQuery != null ) {
			for( String pair : rawQuery.split( "&" ) ) {
				int equals = pair.indexOf( '=' );
				if( equals > 0 ) {
					query.put( URLDecoder.decode( pair.substring( 0, equals ), StandardCharsets.UTF_8 ),
						URLDecoder.decode( pair.substring( equals + 1 ), StandardCharsets.UTF_8 ) );
				}
			}
		}
		return query;
	}


	private static String required( Map<String, String> query, String name ) {
		String value = query.get( name );
		if( value == null || value.isEmpty() ) {
			throw new IllegalArgumentException( "missing " + name );
		}
		return value;
	}


	private static String escape( String text ) {
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}


	/**
	 *  Runs the server until the process is stopped.
	 *
	 *@param  args             [port [data file]]; port 0 (the default) takes a free one
	 *@exception  IOException  when the port or the file can't be had
	 */
	public static void main( String[] args ) throws IOException {
		UpdateServer server = new UpdateServer( args.length > 1 ? Paths.get( args[ 1 ] ) : PUBLISHED_UPDATES )
			.start( args.length > 0 ? Integer.parseInt( args[ 0 ] ) : 0 );
		System.out.println( "-Dwelredex.updateService.url=" + server.getURL() );
	}
}
