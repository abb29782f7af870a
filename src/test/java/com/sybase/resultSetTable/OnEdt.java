package com.sybase.resultSetTable;

import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/**
 *  Runs test steps on the event dispatch thread.
 */
public class OnEdt {
	/**
	 *  Runs the task on the event dispatch thread and waits for it.
	 *
	 *@param  task       the task
	 *@return            what the task returns
	 *@exception  Exception  what the task throws
	 */
	public static <T> T call( Callable<T> task ) throws Exception {
		// The one-element arrays carry the task's result and exception out of the lambda, so the
		// caller gets the task's own exception instead of an InvocationTargetException.
		Object[] result = new Object[ 1 ];
		Exception[] failure = new Exception[ 1 ];
		SwingUtilities.invokeAndWait( () -> {
			try {
				result[ 0 ] = task.call();
			} catch( Exception e ) {
				failure[ 0 ] = e;
			}
		} );
		if( failure[ 0 ] != null ) {
			throw failure[ 0 ];
		}
		@SuppressWarnings( "unchecked" )
		T t = (T) result[ 0 ];
		return t;
	}
}
