/*
 * Stand-in for the SQL Anywhere 9 server: its server message log (the console window's lines), read
 * through property('MaxMessage' / 'MessageWindowSize' / 'MessageText' / 'MessageTime' / 'Message')
 * and the procedure sa_get_server_messages.
 */
package sastandin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.SimpleResultSet;

/**
 *  <p>The server's message log: numbered lines, each with the time it was written.</p>
 */
public class SAMessages {
	/** How many of the last lines the server keeps readable (property('MessageWindowSize')). */
	public static final int WINDOW_SIZE = 500;

	private static final List<String> _text = new ArrayList<>();
	private static final List<Timestamp> _time = new ArrayList<>();

	/**
	 *  Writes a line to the log.
	 *
	 *@param  text  the message
	 */
	public static synchronized void log( String text ) {
		_text.add( text );
		_time.add( new Timestamp( System.currentTimeMillis() ) );
	}

	/**
	 *  The number of lines written so far (property('MaxMessage')).
	 *
	 *@return    line count
	 */
	static synchronized int maxMessage() {
		return _text.size();
	}

	private static boolean inWindow( int line ) {
		return line >= 0 && line < _text.size() && line >= _text.size() - WINDOW_SIZE;
	}

	/**
	 *  A line's text, or null when the line is not in the window.
	 *
	 *@param  line  line number, 0 first
	 *@return       text or null
	 */
	static synchronized String text( int line ) {
		return inWindow( line ) ? _text.get( line ) : null;
	}

	/**
	 *  A line's time, or null when the line is not in the window.
	 *
	 *@param  line  line number, 0 first
	 *@return       time or null
	 */
	static synchronized Timestamp time( int line ) {
		return inWindow( line ) ? _time.get( line ) : null;
	}

	/**
	 *  A line as time and text (property('Message', n)), or null.
	 *
	 *@param  line  line number, 0 first
	 *@return       the line or null
	 */
	static synchronized String message( int line ) {
		return inWindow( line ) ? SAProperties.format( _time.get( line ) ) + " " + _text.get( line ) : null;
	}

	/**
	 *  The procedure sa_get_server_messages( first_line ): the window's lines from first_line on.
	 *
	 *@param  conn        the caller's connection
	 *@param  firstLine   first line wanted
	 *@return             (line_num, message_text, message_time)
	 */
	public static ResultSet serverMessages( Connection conn, Integer firstLine ) {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn( "line_num", Types.INTEGER, 10, 0 );
		rs.addColumn( "message_text", Types.VARCHAR, 255, 0 );
		rs.addColumn( "message_time", Types.TIMESTAMP, 26, 6 );
		synchronized ( SAMessages.class ) {
			int max = _text.size();
			int ln = firstLine == null ? -1 : firstLine.intValue();
			if ( ln < 0 || ln <= max - WINDOW_SIZE ) {
				ln = Math.max( 0, max - WINDOW_SIZE + 1 );
			}
			for ( ; ln < max; ln++ ) {
				rs.addRow( Integer.valueOf( ln ), text( ln ), time( ln ) );
			}
		}
		return rs;
	}
}
