package com.sybase.util;

import java.util.Arrays;

/**
 *  <p>Dbg writes debug output to System.err.  Message types (channels) are
 *  switched on with the system property <code>com.sybase.util.Dbg</code>,
 *  a comma separated list of type names; all types are off by default.</p>
 */
public class Dbg {
	/**
	 *  The system property that lists the enabled message types.
	 */
	public static final String PROPERTY = "com.sybase.util.Dbg";


	/**
	 *  Tells whether a message type is enabled.
	 *
	 *@param  type  the message type, e.g. a class name
	 *@return       true when the type is listed in the system property
	 */
	public static boolean isMessageTypeEnabled( String type ) {
		String types = System.getProperty( PROPERTY );
		return types != null && Arrays.asList( types.split( "\\s*,\\s*" ) ).contains( type );
	}


	/**
	 *  Writes a debug line.
	 *
	 *@param  message  the text
	 */
	public static void println( String message ) {
		System.err.println( message );
	}


	/**
	 *  Writes a debug line that says which thread wrote it and when.
	 *
	 *@param  message  the text
	 */
	public static void printlnEx( String message ) {
		println( "[" + System.currentTimeMillis() + " " + Thread.currentThread().getName() + "] " + message );
	}


	/**
	 *  Writes a debug line and the stack trace of a Throwable.
	 *
	 *@param  t        the Throwable
	 *@param  message  the text
	 */
	public static void printlnEx( Throwable t, String message ) {
		printlnEx( message );
		t.printStackTrace();
	}
}
