package com.sybase.asa.common.event;

import java.util.EventObject;

/**
 *  <p>A DatabaseErrorEvent carries the exception (an SQLException or an
 *  IOException) a component got from its database.</p>
 */
public class DatabaseErrorEvent extends EventObject {
	private final Exception _exception;


	/**
	 *  Constructor for the DatabaseErrorEvent object.
	 *
	 *@param  source     the component the error happened in
	 *@param  exception  the exception
	 */
	public DatabaseErrorEvent( Object source, Exception exception ) {
		super( source );
		_exception = exception;
	}


	/**
	 *  Gives the exception.
	 *
	 *@return  the exception
	 */
	public Exception getException() {
		return _exception;
	}
}
