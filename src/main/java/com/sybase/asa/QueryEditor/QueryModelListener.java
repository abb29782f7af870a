package com.sybase.asa.QueryEditor;

import java.util.EventListener;

/**
 *  <p>A QueryModelListener is told of every change of a QueryModel.</p>
 */
public interface QueryModelListener extends EventListener {
	/**
	 *  Called after the query model changed.
	 */
	public void queryChanged( QueryModelEvent event );
}
