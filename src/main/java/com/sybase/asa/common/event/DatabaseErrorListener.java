package com.sybase.asa.common.event;

import java.util.EventListener;

/**
 *  <p>A DatabaseErrorListener is told when a component fails to talk to
 *  its database.</p>
 */
public interface DatabaseErrorListener extends EventListener {
	/**
	 *  Called when a database error happened.
	 *
	 *@param  event  the event, carrying the exception
	 */
	void databaseError( DatabaseErrorEvent event );
}
